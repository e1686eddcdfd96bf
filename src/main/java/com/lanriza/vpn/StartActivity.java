/*
 * Launcher screen that applies the saved theme and language, shows a logo and a progress bar, and
 * decides where to go next. onCreate sets the night mode and DialogX theme before super.onCreate,
 * checks the two required views and registers RescheduleReceiver. It then opens MainActivity
 * directly when a VPN service runs and a token exists, and otherwise posts SplashDelayThread.
 * routeToNextScreen picks the next screen from stored values, and the activity finishes whenever
 * it pauses.
 */
package com.lanriza.vpn;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBindings;

import com.kongzue.dialogx.DialogX;
import com.lanriza.vpn.receivers.RescheduleReceiver;
import com.lanriza.vpn.ui.activities.InitialActivity;
import com.lanriza.vpn.ui.activities.MainActivity;
import com.lanriza.vpn.v2ray.service.V2RayVpnService;
import com.lanriza.vpn.wireguard.WgVpnService;

import app.vpn.api.SecureSettings;
import app.callbacks.SplashDelayThread;
import app.callbacks.StartupCallback;
import util.ServiceUtils;

import io.sentry.Sentry;

import java.util.Locale;

public class StartActivity extends AppCompatActivity {
    public SecureSettings prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Sentry.init(options -> options.setDsn(""));
        prefs = new SecureSettings(this);

        /** handle Theme */
        int theme = -1;
        // The value -1 is MODE_NIGHT_FOLLOW_SYSTEM, so a failure before the read falls back to
        // following the system. A failure in the locale steps keeps the value already read.
        try {
            theme = prefs.preferences.getInt("theme", AppCompatDelegate.MODE_NIGHT_YES);
            Locale locale = new Locale(prefs.getLanguage());
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.setLocale(locale);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        } catch (Exception e) {
            Sentry.captureException(e);
        }
        AppCompatDelegate.setDefaultNightMode(theme);

        // A stored mode outside these three cases leaves DialogX.globalTheme unchanged.
        switch (theme) {
            case AppCompatDelegate.MODE_NIGHT_YES:
                DialogX.globalTheme = DialogX.THEME.DARK;
                break;
            case AppCompatDelegate.MODE_NIGHT_NO:
                DialogX.globalTheme = DialogX.THEME.LIGHT;
                break;
            case AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM:
                DialogX.globalTheme = DialogX.THEME.AUTO;
                break;
        }

        // Theme and locale are applied before super.onCreate, so the activity is created with
        // them.
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.activity_start, null, false);
        // missingId starts at app_logo and moves to progressBar once the logo is found, so
        // reaching the throw names whichever view was null.
        int missingId = R.id.app_logo;
        if (ViewBindings.findChildViewById(root, R.id.app_logo) != null) {
            missingId = R.id.progressBar;
            View progressView = ViewBindings.findChildViewById(root, R.id.progressBar);
            if (progressView != null) {
                setContentView((ConstraintLayout) root);

                // Registered on the application context so it is not tied to this short-lived
                // activity; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
                ContextCompat.registerReceiver(getApplicationContext(), new RescheduleReceiver(), new IntentFilter("ACTION_ALLOW_ALARMS_PERMISSION"), ContextCompat.RECEIVER_NOT_EXPORTED);

                boolean isVpnRunning = ServiceUtils.isServiceRunning(this, V2RayVpnService.class) || ServiceUtils.isServiceRunning(this, WgVpnService.class);

                // A running service alone is not enough: a null token falls through to the splash
                // path.
                if (isVpnRunning && prefs.getToken() != null) {
                    startActivity(new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

                } else {
                    runOnUiThread(new SplashDelayThread(this));
                }
                // Returning here skips the missing-view throw below.
                return;
            }
        }
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static void routeToNextScreen(StartActivity activity) {
        RescheduleReceiver.scheduleReschedule(activity.getApplicationContext());
        // An activation code takes precedence over an access token. With neither, InitialActivity
        // opens without clearing the task.
        if(!TextUtils.isEmpty(activity.prefs.getActivationCode())) {
            ServiceUtils.checkAccess(activity, new StartupCallback(activity, 0));
        } else if (!TextUtils.isEmpty(activity.prefs.getAccessToken())) {
            activity.startActivity(new Intent(activity.getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } else {
            activity.startActivity(new Intent(activity, InitialActivity.class));
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Because the activity finishes on pause, it leaves the back stack as soon as any activity
        // started above covers it.
        finish();
    }
}
