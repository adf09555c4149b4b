/*
 * Runnable that updates a progress dialog from the value fixed at construction: while the dialog
 * still shows, a value of zero hides the counter text and dismisses the dialog, and any other
 * value is displayed.
 */
package com.velnovan.ihapp.services;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a counter value in a progress dialog and dismisses the dialog once the value is zero
 */

public class DialogCounter implements Runnable {
    private int Value;
    private int Counter;
    private ProgressDialog dialog;
    private TextView tV_Counter;
    public DialogCounter(ProgressDialog dialog, TextView tV_Counter, int v) {
        this.Value = v;
        this.dialog = dialog;
        this.tV_Counter = tV_Counter;
    }

    @Override
    public void run() {
        if (dialog.isShowing()) {
            switch (Value) {
                case 0:
                    tV_Counter.setVisibility(View.INVISIBLE);
                    dialog.dismiss();
                    break;
                default:
                    tV_Counter.setVisibility(View.VISIBLE);
                    // A value of 3 is shown as "(3)"; negative values are shown too, since only
                    // zero dismisses.
                    tV_Counter.setText("(" + Value + ")");
                    break;
            }
        }
    }
}
