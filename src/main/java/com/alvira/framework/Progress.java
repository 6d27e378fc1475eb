/*
 * Holds one ProgressDialog: show creates and displays a new one and keeps it, and close dismisses
 * the kept dialog if show has run.
 */
package com.alvira.framework;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress Dialog의 interface를 구성한다.
 * */
public class Progress {
    private ProgressDialog dialog;

    public Progress() {
    }

    public void show(Context context, String title, String message) {
        dialog = ProgressDialog.show(context, title, message);
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
