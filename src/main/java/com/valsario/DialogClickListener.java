/*
 * Empty abstract class implementing DialogInterface.OnClickListener; subclasses must supply
 * onClick.
 */
package com.valsario;

import android.content.DialogInterface;

abstract class DialogClickListener implements DialogInterface.OnClickListener {

}
