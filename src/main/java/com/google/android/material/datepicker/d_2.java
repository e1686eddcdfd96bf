package com.google.android.material.datepicker;

import android.view.View;

import com.lanriza.vpn.ui.activities.SubscriptionActivity;

/**
 * The app's own click listener, named in this library package: the subscription screen's back
 * button, which closes the screen.
 */
public final class d_2 implements View.OnClickListener {

    private final SubscriptionActivity activity;

    public d_2(SubscriptionActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
