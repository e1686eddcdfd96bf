/*
 * Starts a screen from MainActivity when clicked: kind 0 opens MainSettingsActivity and any other
 * kind opens SubscriptionActivity.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanriza.vpn.ui.activities.MainActivity;
import com.lanriza.vpn.ui.activities.MainSettingsActivity;
import com.lanriza.vpn.ui.activities.SubscriptionActivity;

public final class MainNavClickListener implements View.OnClickListener {
    // Selects which screen a click opens.
    public final int kind;
    public final MainActivity activity;

    public MainNavClickListener(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        // The activity serves as the Context both for building the Intent and for starting it.
        Context context = this.activity;
        switch (this.kind) {
            case 0: {
                context.startActivity(new Intent(context, MainSettingsActivity.class));
                return;
            }
            default: {
                // Every non-zero kind lands here, so kind 1 and any stray value open the same
                // screen.
                context.startActivity(new Intent(context, SubscriptionActivity.class));
                return;
            }
        }
    }
}
