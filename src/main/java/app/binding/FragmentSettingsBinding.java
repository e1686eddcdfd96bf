/*
 * Binds the Settings tab once, at inflation. inflate inflates fragment_settings, and the private
 * constructor looks up every field by id through RequiredView.required. That lookup throws a
 * NullPointerException naming the resource of the first id it cannot find. So a layout variant
 * that lacks any of these eighteen views fails as soon as it is inflated, not later when a field
 * is used. getRoot hands back the ScrollView for the fragment to return as its view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.lanriza.vpn.R;

import static app.binding.RequiredView.required;

/**
 * Holds the Settings tab's views (layout fragment_settings): the account row, the premium block,
 * the rows that open the settings screens and the four links.
 */
public final class FragmentSettingsBinding implements ViewBinding {

    public final ScrollView rootView;

    public final View imgUserEmail;

    public final TextView textUserEmailFirst;

    public final TextView textUserEmailTitle;

    public final TextView textUserEmail;

    public final View layoutUserInfo;

    public final View layoutPremium;

    public final TextView textUserSubExpired;

    public final View btnPremium;

    public final View btnGetPremium;

    public final View btnSettingsApp;

    public final View btnSettingsConnection;

    public final View btnSettingsDirect;

    public final View btnCheckLeak;

    public final View btnPolicy;

    public final View btnLinkProfile;

    public final View btnLinkSupport;

    public final View btnLinkTelegram;

    public final View btnLinkStatus;

    /**
     * Private, so inflate is the only way to build one, and view is always the freshly inflated
     * layout.
     */
    private FragmentSettingsBinding(View view) {
        // The cast needs the layout's top element to be a ScrollView; any other root throws
        // ClassCastException before a single child lookup runs.
        this.rootView = (ScrollView) view;
        // required infers its type from the field it is assigned to, so a view of an incompatible
        // class under this id fails with ClassCastException here.
        this.imgUserEmail = required(view, R.id.img_user_email);
        this.textUserEmailFirst = required(view, R.id.text_user_email_first);
        this.textUserEmailTitle = required(view, R.id.text_user_email_title);
        this.textUserEmail = required(view, R.id.text_user_email);
        this.layoutUserInfo = required(view, R.id.layout_user_info);
        this.layoutPremium = required(view, R.id.layout_premium);
        this.textUserSubExpired = required(view, R.id.text_user_sub_expired);
        this.btnPremium = required(view, R.id.btn_premium);
        this.btnGetPremium = required(view, R.id.btn_get_premium);
        this.btnSettingsApp = required(view, R.id.btn_settings_app);
        this.btnSettingsConnection = required(view, R.id.btn_settings_connection);
        this.btnSettingsDirect = required(view, R.id.btn_settings_direct);
        this.btnCheckLeak = required(view, R.id.btn_check_leak);
        this.btnPolicy = required(view, R.id.btn_policy);
        this.btnLinkProfile = required(view, R.id.btn_link_profile);
        this.btnLinkSupport = required(view, R.id.btn_link_support);
        this.btnLinkTelegram = required(view, R.id.btn_link_telegram);
        this.btnLinkStatus = required(view, R.id.btn_link_status);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params and an optional attachment; every field still comes
        // from the inflated tree.
        return new FragmentSettingsBinding(inflater.inflate(R.layout.fragment_settings, parent, attachToParent));
    }
}
