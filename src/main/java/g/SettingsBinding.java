package g;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.binding.ToolbarBinding;

/**
 * The views of the Java settings screen (com.lanriza.vpn.SettingsActivity, layout
 * activity_settings_legacy), which looks them up itself: the app settings and connection settings
 * scroll views, with their rows.
 */
public final class SettingsBinding implements ViewBinding {

    public final ConstraintLayout rootView;
    public final ScrollView appSettingsView;
    public final TextView btnDeactivate;
    public final ScrollView conSettingsView;
    public final EmailLayoutBinding layoutEmail;
    public final SettingRowBinding layoutLocale;
    public final SettingRowBinding layoutPoint;
    public final SettingRowBinding layoutProtocol;
    public final RoutingLayoutBinding layoutRouting;
    public final SettingRowBinding layoutRoutingMode;
    public final SettingRowBinding layoutTheme;
    public final TextView textVersion;
    public final ToolbarBinding toolbar;

    public SettingsBinding(ConstraintLayout rootView, ScrollView appSettingsView, TextView btnDeactivate,
                           ScrollView conSettingsView, EmailLayoutBinding layoutEmail, SettingRowBinding layoutLocale,
                           SettingRowBinding layoutPoint, SettingRowBinding layoutProtocol,
                           RoutingLayoutBinding layoutRouting, SettingRowBinding layoutRoutingMode,
                           SettingRowBinding layoutTheme, TextView textVersion, ToolbarBinding toolbar) {
        this.rootView = rootView;
        this.appSettingsView = appSettingsView;
        this.btnDeactivate = btnDeactivate;
        this.conSettingsView = conSettingsView;
        this.layoutEmail = layoutEmail;
        this.layoutLocale = layoutLocale;
        this.layoutPoint = layoutPoint;
        this.layoutProtocol = layoutProtocol;
        this.layoutRouting = layoutRouting;
        this.layoutRoutingMode = layoutRoutingMode;
        this.layoutTheme = layoutTheme;
        this.textVersion = textVersion;
        this.toolbar = toolbar;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
