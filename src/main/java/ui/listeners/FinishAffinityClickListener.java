package ui.listeners;

import android.view.View;

/**
 * Finishes the activity and all activities below it in the task, but only while index is less than
 * count.
 */
public final class FinishAffinityClickListener implements View.OnClickListener {

    public final int index;

    public final int count;

    public final BaseActivity activity;

    public FinishAffinityClickListener(int index,
                                       int count,
                                       BaseActivity activity) {
        this.index = index;
        this.count = count;
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        // When index equals or exceeds count the click does nothing.
        if (index < count) {
            activity.finishAffinity();
        }
    }
}
