/*
 * A plain dialog whose only content is a padded TextView with the message. Its show and hide calls
 * check the current state first, so repeated calls do nothing.
 */
package com.melsavio.gameassistant.homepage.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * A dialog that shows a message while something loads.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        TextView text = new TextView(context);
        // 24 dp turned into pixels. At a density of 2.0 this gives 48 px on each side.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(message);
        setContentView(text);
    }

    /** Whether back and a touch outside close the dialog. */
    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
    }

    public void showLoading() {
        // Showing again while already shown would be a wasted call, so it is skipped.
        if (!isShowing()) {
            show();
        }
    }

    public void hideLoading() {
        // Dismiss runs only while the dialog is shown.
        if (isShowing()) {
            dismiss();
        }
    }
}
