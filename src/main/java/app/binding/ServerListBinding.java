/*
 * Holds a list screen's retry button, progress bar, list, two switches and nested toolbar binding,
 * and returns rootView as its root. There is no factory method. The caller looks up each view and
 * passes it in, and the constructor only stores it.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class ServerListBinding implements ViewBinding {

    public final ConstraintLayout rootView;

    public final Button retryButton;

    public final ProgressBar progressBar;

    public final RecyclerView itemsList;

    public final SwitchCompat enabledSwitch;

    public final SwitchCompat autoSwitch;

    public final ToolbarBinding toolbar;

    /**
     * Both switches share a type and are assigned by position, so passing them in the wrong order
     * silently swaps enabledSwitch and autoSwitch.
     */
    public ServerListBinding(ConstraintLayout rootView,
                             Button btnRetry,
                             ProgressBar progress,
                             RecyclerView recycler,
                             SwitchCompat switchEnabled,
                             SwitchCompat switchAuto,
                             ToolbarBinding toolbar) {
        this.rootView = rootView;
        this.retryButton = btnRetry;
        this.progressBar = progress;
        this.itemsList = recycler;
        this.enabledSwitch = switchEnabled;
        this.autoSwitch = switchAuto;
        this.toolbar = toolbar;
    }

    @Override
    public View getRoot() {
        return rootView;
    }


}
