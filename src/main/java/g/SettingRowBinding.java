package g;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * One row of the Java settings screen: a clickable layout and the text showing the row's value.
 * kind tells the rows apart: 0 locale, 1 point, 2 protocol, 3 routing mode, 4 theme.
 */
public final class SettingRowBinding implements ViewBinding {

    public final LinearLayout root;
    public final ConstraintLayout rowLayout;
    public final TextView valueText;
    public final int kind;

    public SettingRowBinding(LinearLayout root, ConstraintLayout rowLayout, TextView valueText, int kind) {
        this.root = root;
        this.rowLayout = rowLayout;
        this.valueText = valueText;
        this.kind = kind;
    }

    /** The theme row. */
    public SettingRowBinding(LinearLayout root, TextView valueText, ConstraintLayout rowLayout) {
        this(root, rowLayout, valueText, 4);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
