package app.callbacks;

import android.app.Activity;
import android.view.View;

import com.lanriza.vpn.ui.activities.PerAppProxyActivity;

/**
 * Click handler whose kinds 0 and other both finish the activity.
 */
public final class PerAppProxyClickListener implements View.OnClickListener {
    // Selects which click action this listener performs.
    public final int kind;
    public final PerAppProxyActivity activity;

    public PerAppProxyClickListener(PerAppProxyActivity perAppProxyActivity, int i) {
        this.kind = i;
        this.activity = perAppProxyActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Activity activity = this.activity;
        switch (this.kind) {
            case 0: {
                int i = PerAppProxyActivity.NONE;
                activity.finish();
                return;
            }
            default: {
                int i2 = PerAppProxyActivity.NONE;
                activity.finish();
                return;
            }
        }
    }
}
