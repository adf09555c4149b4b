/*
 * Closes the progress dialog it was built with when run, and does nothing if the dialog is no
 * longer showing.
 */
package com.velnovan.ihapp.services;

import android.app.ProgressDialog;

/**
 * Dismisses a progress dialog that is still showing
 */
public class DialogCanceler implements Runnable {
    private ProgressDialog dialog;

    public DialogCanceler(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (dialog.isShowing())
            dialog.dismiss();
    }
}
