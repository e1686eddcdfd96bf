package com.google.android.material.snackbar;

import android.app.Activity;
import android.view.View;

import app.widget.ActionRunner;

/**
 * The app's dialog button listener. Kind 1: the main screen's close confirmation (second = the
 * activity), which closes it. Kind 4: a dialog button (first = the button's action, second = its
 * ActionRunner), which runs the action and closes the dialog.
 */
public final class DialogActionClickListener implements View.OnClickListener {

    private final Object first;
    private final Object second;
    private final int kind;

    public DialogActionClickListener(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 1) {
            ((Activity) second).finish();
        } else {
            ((View.OnClickListener) first).onClick(view);
            ((ActionRunner) second).dismiss();
        }
    }
}
