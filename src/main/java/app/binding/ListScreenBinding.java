/*
 * Groups the views of a list screen so callers reach them through typed fields: buttons, a search
 * field, two RecyclerViews, an empty-state panel, text views, a footer object and a nested toolbar
 * binding. There is no inflate or bind method here. The caller finds each view and passes it in,
 * the constructor stores the references, and getRoot returns rootView.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class ListScreenBinding implements ViewBinding {

    public final ConstraintLayout rootView;

    public final Button saveButton;

    public final Button cancelButton;

    public final EditText searchInput;

    public final RecyclerView listView;

    public final LinearLayout emptyState;

    /**
     * Not a looked-up view but a MultiCallback object that the caller supplies, held alongside the
     * views.
     */
    public final MultiCallback footer;

    public final RecyclerView secondaryList;

    public final TextView titleText;

    public final TextView subtitleText;

    public final TextView statusText;

    public final TextView hintText;

    /**
     * The included toolbar is kept as its own binding rather than as a raw view.
     */
    public final ToolbarBinding toolbar;

    /**
     * Arguments are assigned by position, and most parameter names differ from their fields. For
     * example, rvSource becomes secondaryList, so check the pairing when reordering.
     */
    public ListScreenBinding(ConstraintLayout rootView,
                             Button btnSave,
                             Button btnCancel,
                             EditText etSearch,
                             RecyclerView rvMain,
                             LinearLayout llEmpty,
                             MultiCallback footer,
                             RecyclerView rvSource,
                             TextView tvTitle,
                             TextView tvSubtitle,
                             TextView tvStatus,
                             TextView tvHint,
                             ToolbarBinding toolbar) {
        this.rootView = rootView;
        this.saveButton = btnSave;
        this.cancelButton = btnCancel;
        this.searchInput = etSearch;
        this.listView = rvMain;
        this.emptyState = llEmpty;
        this.footer = footer;
        this.secondaryList = rvSource;
        this.titleText = tvTitle;
        this.subtitleText = tvSubtitle;
        this.statusText = tvStatus;
        this.hintText = tvHint;
        this.toolbar = toolbar;
    }

    @Override
    public View getRoot() {
        return rootView;
    }


}
