package g;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

/** The routing block of the Java settings screen: the per-app proxy and routing rules buttons. */
public final class RoutingLayoutBinding implements ViewBinding {

    public final LinearLayout root;
    public final LinearLayout btnAppProxy;
    public final LinearLayout btnRules;
    public final int kind;

    public RoutingLayoutBinding(LinearLayout btnRules, int kind, LinearLayout btnAppProxy, LinearLayout root) {
        this.btnRules = btnRules;
        this.kind = kind;
        this.btnAppProxy = btnAppProxy;
        this.root = root;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
