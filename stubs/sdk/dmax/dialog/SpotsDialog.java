// Stand-in for dmax.dialog.SpotsDialog (com.github.d-max:spots-dialog, not served): a plain progress dialog.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A non-cancelable dialog with a spinner and the message "Loading...". */
public class SpotsDialog extends AlertDialog {

    public SpotsDialog(Context context, int theme) {
        super(context, theme);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        // Shows a plain ProgressBar spinner and fixed text, unlike the library's dialog, which
        // animates a row of spots.
        layout.addView(new ProgressBar(getContext()));
        TextView message = new TextView(getContext());
        message.setText("Loading...");
        message.setPadding(padding, 0, 0, 0);
        layout.addView(message);
        setView(layout);
        super.onCreate(savedInstanceState);
    }
}
