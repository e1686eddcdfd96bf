/*
 * Holds the views of a settings screen: two scroll views, two clickable rows, five buttons, three
 * spinners, three switches, three text views, a point row and a nested toolbar binding. No inflate
 * or bind exists here. The caller supplies every view, the constructor stores each under a renamed
 * field, and getRoot returns rootView.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

public final class SettingsBinding implements ViewBinding {

    public final ConstraintLayout rootView;

    /**
     * Filled from svRoot. advancedScroll holds the second scroll view, svGroup2, and the two are
     * told apart only by argument position.
     */
    public final NestedScrollView scrollView;

    /**
     * Typed as LinearLayout despite the button-like name, as is rulesButton, so only View and
     * LinearLayout methods are available on them.
     */
    public final LinearLayout appProxyButton;

    /**
     * backFirstButton and backSecondButton are separate Button references, taken from btnBackFirst
     * and btnBackSecond in that order.
     */
    public final Button backFirstButton;

    public final Button backSecondButton;

    public final Button deactivateButton;

    public final Button deleteButton;

    public final Button logoutButton;

    public final LinearLayout rulesButton;

    public final NestedScrollView advancedScroll;

    public final LinearLayout pointLayout;

    public final Spinner languageSpinner;

    public final Spinner protocolSpinner;

    public final Spinner routingSpinner;

    public final SwitchCompat fragmentSwitch;

    public final SwitchCompat greenButtonSwitch;

    public final SwitchCompat muxSwitch;

    public final TextView deviceIdText;

    public final TextView pointText;

    public final TextView versionText;

    public final ToolbarBinding toolbar;

    /**
     * All twenty-one parameters are assigned by position, and many names change on the way. For
     * example, llPoint becomes pointLayout and swGreenButton becomes greenButtonSwitch, so check
     * every pairing when adding or reordering views.
     */
    public SettingsBinding(ConstraintLayout rootView,
                           NestedScrollView svRoot,
                           LinearLayout llAppProxy,
                           Button btnBackFirst,
                           Button btnBackSecond,
                           Button btnDeactivate,
                           Button btnDelete,
                           Button btnLogout,
                           LinearLayout llRules,
                           NestedScrollView svGroup2,
                           LinearLayout llPoint,
                           Spinner spLanguage,
                           Spinner spProtocol,
                           Spinner spRouting,
                           SwitchCompat swFragment,
                           SwitchCompat swGreenButton,
                           SwitchCompat swMux,
                           TextView tvDeviceId,
                           TextView tvPoint,
                           TextView tvVersion,
                           ToolbarBinding toolbar) {
        this.rootView = rootView;
        this.scrollView = svRoot;
        this.appProxyButton = llAppProxy;
        this.backFirstButton = btnBackFirst;
        this.backSecondButton = btnBackSecond;
        this.deactivateButton = btnDeactivate;
        this.deleteButton = btnDelete;
        this.logoutButton = btnLogout;
        this.rulesButton = llRules;
        this.advancedScroll = svGroup2;
        this.pointLayout = llPoint;
        this.languageSpinner = spLanguage;
        this.protocolSpinner = spProtocol;
        this.routingSpinner = spRouting;
        this.fragmentSwitch = swFragment;
        this.greenButtonSwitch = swGreenButton;
        this.muxSwitch = swMux;
        this.deviceIdText = tvDeviceId;
        this.pointText = tvPoint;
        this.versionText = tvVersion;
        this.toolbar = toolbar;
    }

    @Override
    public View getRoot() {
        return rootView;
    }


}
