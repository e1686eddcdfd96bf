package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanriza.vpn.ui.activities.MainActivity;
import com.lanriza.vpn.ui.activities.MainSettingsActivity;
import com.lanriza.vpn.ui.activities.SubscriptionActivity;

import java.util.ArrayList;

/**
 * Click handler: kind 0 opens MainSettingsActivity, any other value opens SubscriptionActivity.
 */
public final class MainNavClickListener implements View.OnClickListener {
    // Selects which screen a click opens.
    public final int kind;
    public final MainActivity activity;

    public MainNavClickListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Context context = this.activity;
        switch (this.kind) {
            case 0: {
                ArrayList arrayList = MainActivity.savedItems;
                context.startActivity(new Intent(context, (Class<?>) MainSettingsActivity.class));
                return;
            }
            default: {
                ArrayList arrayList2 = MainActivity.savedItems;
                context.startActivity(new Intent(context, (Class<?>) SubscriptionActivity.class));
                return;
            }
        }
    }
}
