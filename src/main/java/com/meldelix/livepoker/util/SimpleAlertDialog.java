package com.meldelix.livepoker.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A modal error dialog: a title, a message and one button, which the user must press.
 */
public class SimpleAlertDialog {

    private final AlertDialog dialog;

    public SimpleAlertDialog(Context context, int titleRes, int messageRes, int buttonRes,
                             DialogInterface.OnClickListener onButton) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setNeutralButton(buttonRes, onButton)
                .setCancelable(false)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
