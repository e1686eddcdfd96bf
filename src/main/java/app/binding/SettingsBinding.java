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

/**
 * Holds the settings screen's views; many parameters share a type, so each one is matched by
 * position only.
 */
public final class SettingsBinding implements ViewBinding {

    public final ConstraintLayout rootView;

    public final NestedScrollView scrollView;

    public final LinearLayout generalSection;

    public final Button buttonOne;

    public final Button proxyButton;

    public final Button dnsButton;

    public final Button routeButton;

    public final Button logButton;

    public final LinearLayout advancedSection;

    public final NestedScrollView advancedScroll;

    public final LinearLayout footerSection;

    public final Spinner protocolSpinner;

    public final Spinner portSpinner;

    public final Spinner regionSpinner;

    public final SwitchCompat autoConnectSwitch;

    public final SwitchCompat killSwitch;

    public final SwitchCompat ipv6Switch;

    public final TextView statusText;

    public final TextView speedText;

    public final TextView ipText;

    public final ToolbarBinding toolbar;

    public SettingsBinding(ConstraintLayout rootView,
                           NestedScrollView svRoot,
                           LinearLayout llGroup1,
                           Button btnRouting,
                           Button btnProxy,
                           Button btnDns,
                           Button btnTun,
                           Button btnLogs,
                           LinearLayout llGroup2,
                           NestedScrollView svGroup2,
                           LinearLayout llGroup3,
                           Spinner spProtocol,
                           Spinner spPort,
                           Spinner spRegion,
                           SwitchCompat swAuto,
                           SwitchCompat swTun,
                           SwitchCompat swIpv6,
                           TextView tvStatus,
                           TextView tvSpeed,
                           TextView tvIpAddress,
                           ToolbarBinding toolbar) {
        this.rootView = rootView;
        this.scrollView = svRoot;
        this.generalSection = llGroup1;
        // btnRouting is stored as buttonOne while btnTun is stored as routeButton; keep this
        // mapping when adding buttons.
        this.buttonOne = btnRouting;
        this.proxyButton = btnProxy;
        this.dnsButton = btnDns;
        this.routeButton = btnTun;
        this.logButton = btnLogs;
        this.advancedSection = llGroup2;
        this.advancedScroll = svGroup2;
        this.footerSection = llGroup3;
        this.protocolSpinner = spProtocol;
        this.portSpinner = spPort;
        this.regionSpinner = spRegion;
        this.autoConnectSwitch = swAuto;
        // swTun is stored as killSwitch, so code reading killSwitch reads the view passed as
        // swTun.
        this.killSwitch = swTun;
        this.ipv6Switch = swIpv6;
        this.statusText = tvStatus;
        this.speedText = tvSpeed;
        this.ipText = tvIpAddress;
        this.toolbar = toolbar;
    }

    @Override
    public View getRoot() {
        return rootView;
    }


}
