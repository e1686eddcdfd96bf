package ui.listeners;

import android.view.View;

/**
 * Finishes the activity and all activities below it in the task, but only while installedVersion
 * is less than minVersion.
 */
public final class FinishAffinityClickListener implements View.OnClickListener {

    public final int installedVersion;

    public final int minVersion;

    public final BaseActivity activity;

    public FinishAffinityClickListener(int installedVersion,
                                       int minVersion,
                                       BaseActivity activity) {
        this.installedVersion = installedVersion;
        this.minVersion = minVersion;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // When installedVersion equals or exceeds minVersion the click does nothing.
        if (installedVersion < minVersion) {
            activity.finishAffinity();
        }
    }
}
