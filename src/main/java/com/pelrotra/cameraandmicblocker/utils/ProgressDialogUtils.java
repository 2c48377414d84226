/*
 * Shows at most one "please wait" ProgressDialog at a time through a shared instance. showDialog
 * first dismisses any dialog still open, so repeated calls never stack dialogs, and dismissDialog
 * clears the reference, so a second call in a row does nothing.
 */
package com.pelrotra.cameraandmicblocker.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.pelrotra.cameraandmicblocker.R;

public class ProgressDialogUtils {

    /**
     * Holds the dialog shown last, tied to the context passed to showDialog; it is null when no
     * dialog is open.
     */
    private ProgressDialog dialog = null;
    private static ProgressDialogUtils instance = null;

    private ProgressDialogUtils() {

    }

    public static ProgressDialogUtils getInstance() {

        if (instance == null) {
            instance = new ProgressDialogUtils();
        }
        return instance;
    }

    public void showDialog(final Context context) {
        if (dialog != null) {
            dismissDialog();
        }
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.msg_plz_wait));
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
