package com.google.android.material.snackbar;

import android.app.Activity;
import android.view.View;

import app.widget.ActionRunner;

/**
 * The app's own click listener, named in this library package. Kind 1: the main screen's close
 * confirmation (second = the activity), which closes it. Kind 4: a dialog button (first = the
 * button's action, second = its ActionRunner), which runs the action and closes the dialog.
 */
public final class a_2 implements View.OnClickListener {

    private final Object first;
    private final Object second;
    private final int kind;

    public a_2(Object first, Object second, int kind) {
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
