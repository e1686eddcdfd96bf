/*
 * Closes the subscription screen on any click of the view it is set on, by finishing the activity
 * given at construction.
 */
package com.google.android.material.datepicker;

import android.view.View;

import com.lanriza.vpn.ui.activities.SubscriptionActivity;

/**
 * The subscription screen's back button, which closes the screen.
 */
public final class BackClickListener implements View.OnClickListener {

    private final SubscriptionActivity activity;

    public BackClickListener(SubscriptionActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
