/*
 * Creates objects for StartActivity on demand: kind 0 inflates the start layout and returns an
 * EmptyBinding that keeps only the root, and any other value returns a new SecureSettings.
 */
package app.callbacks;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.vpn.api.SecureSettings;
import app.binding.EmptyBinding;
import com.lanriza.vpn.R;
import com.lanriza.vpn.ui.activities.StartActivity;

import kotlin.jvm.functions.Function0;

public final class StartViewFactory implements Function0 {
    // Selects which object invoke() creates.
    public final int kind;
    public final com.lanriza.vpn.ui.activities.StartActivity activity;

    public StartViewFactory(StartActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        Activity activity = this.activity;
        switch (this.kind) {
            case 0: {
                // A null parent with attachToRoot false returns the layout root itself, not
                // attached to any parent.
                View view = activity.getLayoutInflater().inflate(R.layout.activity_start, null, false);
                ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.app_logo);
                // The logo is required even though the binding does not hold it, so a layout
                // without app_logo fails here.
                if (imageView != null) {
                    return new EmptyBinding((ConstraintLayout) view);
                }
                // The id is fixed because app_logo is the only view this path checks.
                String resourceName = view.getResources().getResourceName(R.id.app_logo);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
            default: {
                return new SecureSettings(activity);
            }
        }
    }
}
