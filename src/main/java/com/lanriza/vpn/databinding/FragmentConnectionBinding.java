package com.lanriza.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.lanriza.vpn.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import app.binding.ViewBindingCallback;
import eightbitlab.com.blurview.BlurView;

import static app.binding.RequiredView.required;

/**
 * Binding of the connection page (fragment_connection), with the server panel it includes
 * (layout_server_control) as its own binding.
 */
public final class FragmentConnectionBinding implements ViewBinding {

    public final LinearLayout rootView;
    public final ImageView btnSwitchBackground, btnSwitchOff, btnSwitchOn, imgPlus;
    public final ProgressBar pbConnection;
    public final View layoutInfoTraffic, layoutInfoTrafficPremium, layoutServerInfo;
    public final TextView textUserSubExpired, textUserTrafficInfo, textUserTraffic, textUserTrafficLeft, textUserTrafficTotal;
    public final CircularProgressBar progressUserTraffic;
    public final BlurView viewTrafficBlur, viewServerInfoBlur, viewControlBlur;
    public final SwitchCompat switchDirectSocialMedia;
    public final LayoutServerControlBinding layoutServerControl;

    private FragmentConnectionBinding(LinearLayout rootView) {
        this.rootView = rootView;
        btnSwitchBackground = required(rootView, R.id.btn_switch_background);
        btnSwitchOff = required(rootView, R.id.btn_switch_off);
        btnSwitchOn = required(rootView, R.id.btn_switch_on);
        imgPlus = required(rootView, R.id.img_plus);
        pbConnection = required(rootView, R.id.pb_connection);
        layoutInfoTraffic = required(rootView, R.id.layout_info_traffic);
        layoutInfoTrafficPremium = required(rootView, R.id.layout_info_traffic_premium);
        layoutServerInfo = required(rootView, R.id.layout_server_info);
        textUserSubExpired = required(rootView, R.id.text_user_sub_expired);
        textUserTrafficInfo = required(rootView, R.id.text_user_traffic_info);
        textUserTraffic = required(rootView, R.id.text_user_traffic);
        textUserTrafficLeft = required(rootView, R.id.text_user_traffic_left);
        textUserTrafficTotal = required(rootView, R.id.text_user_traffic_total);
        progressUserTraffic = required(rootView, R.id.progress_user_traffic);
        viewTrafficBlur = required(rootView, R.id.view_traffic_blur);
        viewServerInfoBlur = required(rootView, R.id.view_server_info_blur);
        viewControlBlur = required(rootView, R.id.view_control_blur);
        switchDirectSocialMedia = required(rootView, R.id.switch_direct_social_media);
        layoutServerControl = new LayoutServerControlBinding(required(rootView, R.id.layout_server_control));
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentConnectionBinding inflate(LayoutInflater inflater) {
        return new FragmentConnectionBinding((LinearLayout) inflater.inflate(R.layout.fragment_connection, null, false));
    }

    /** The selected server's panel: flag, name, and its ping and workload. */
    public static final class LayoutServerControlBinding implements ViewBinding {
        public final LinearLayout rootView;
        public final ImageView itemFlagImage, imgPing;
        public final TextView textServerName, textServerCity, textPing, textWorkload;
        public final View layoutInfo;
        public final ViewBindingCallback layoutWorkload;

        LayoutServerControlBinding(LinearLayout rootView) {
            this.rootView = rootView;
            itemFlagImage = required(rootView, R.id.item_flag_image);
            imgPing = required(rootView, R.id.img_ping);
            textServerName = required(rootView, R.id.text_server_name);
            textServerCity = required(rootView, R.id.text_server_city);
            textPing = required(rootView, R.id.text_ping);
            textWorkload = required(rootView, R.id.text_workload);
            layoutInfo = required(rootView, R.id.layout_info);
            layoutWorkload = ViewBindingCallback.bindProgressWorkload(required(rootView, R.id.layout_workload));
        }

        @Override
        public View getRoot() {
            return rootView;
        }
    }
}
