/*
 * Holder for one server row. The adapter constructs it with views it has already found, so this
 * class performs no lookups and no null checks. getRoot returns the CornerView root. Each field is
 * only a reference into that row's view tree.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.lanriza.vpn.ui.CornerView;

/**
 * Holds a server row's views (layout mtrl_item_server); built by ServerListAdapter.
 */
public final class ServerItemBinding implements ViewBinding {

    public final CornerView rootView;
    /**
     * Three image views declared together: the lock icon, the ping icon and the flag.
     */
    public final ImageView imageLock, imgPing, itemFlagImage;
    public final LinearLayout layoutRoot;
    public final ViewBindingCallback layoutWorkload;
    public final RadioButton radioBtn;
    /**
     * Three text views declared together: the ping value, the server name and the workload text.
     */
    public final AppCompatTextView textPing, textServerName, textWorkload;

    /**
     * Arguments are stored in the order given; the three ImageViews and the three text views share
     * types, so swapped arguments would compile.
     */
    public ServerItemBinding(CornerView rootView, ImageView imageLock, ImageView imgPing, ImageView itemFlagImage,
                             LinearLayout layoutRoot, ViewBindingCallback layoutWorkload, RadioButton radioBtn,
                             AppCompatTextView textPing, AppCompatTextView textServerName, AppCompatTextView textWorkload) {
        this.rootView = rootView;
        this.imageLock = imageLock;
        this.imgPing = imgPing;
        this.itemFlagImage = itemFlagImage;
        this.layoutRoot = layoutRoot;
        this.layoutWorkload = layoutWorkload;
        this.radioBtn = radioBtn;
        this.textPing = textPing;
        this.textServerName = textServerName;
        this.textWorkload = textWorkload;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
