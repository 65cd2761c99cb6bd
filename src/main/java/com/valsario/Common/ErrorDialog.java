package com.valsario.Common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;

/** Shows a server's failure message over the given screen as soon as it is built. */
public class ErrorDialog {

    public ErrorDialog(Context context, Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(Html.fromHtml(message == null ? "" : message))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
