package e;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.lanriza.vpn.R;
import com.lanriza.vpn.SettingsActivity;
import com.lanriza.vpn.ui.activities.PerAppProxyActivity;
import com.lanriza.vpn.ui.activities.RoutingSettingsActivity;

import java.util.function.IntConsumer;

import app.binding.ViewBindingCallback;
import app.callbacks.ApiUrlConsumer;
import app.callbacks.DeactivationCallback;
import app.vpn.api.ApiClient;
import app.vpn.api.VpnProtocol;
import app.widget.ActionRunner;
import retrofit2.Call;

/**
 * Clicks of the Java settings screen, by code: 0 and 6 close, 1 deactivate all devices, 2 language,
 * 3 theme, 4 API endpoint, 5 version (only shown), 7 protocol, 8 per-app proxy, 9 routing rules,
 * 10 routing mode. A chosen value is stored and the screen reopens to show it.
 */
public final class SettingsClickListener implements View.OnClickListener {

    // In the order of the language names and of activity.themeNames.
    private static final String[] LANGUAGES = {"en", "ru"};
    private static final int[] THEMES = {AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES,
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM};

    private final SettingsActivity activity;
    private final int code;

    public SettingsClickListener(SettingsActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick(View view) {
        switch (code) {
            case 1:
                new ActionRunner(activity).showConfirmDialog(R.string.settings_deactivate_confirm, v -> {
                    activity.showLoading();
                    Call<?> call = ApiClient.getApiService(activity).disconnectAll(activity.prefs.getToken());
                    ((Call<Object>) call).enqueue(new ViewBindingCallback(new DeactivationCallback(activity, 8), activity, 8));
                });
                break;
            case 2:
                choose(new String[] {activity.getString(R.string.settings_language_en),
                        activity.getString(R.string.settings_language_ru)}, i -> activity.prefs.setLanguage(LANGUAGES[i]));
                break;
            case 3:
                choose(activity.themeNames, i -> {
                    // "theme" is what the Java start screen applies on the next launch.
                    activity.prefs.preferences.edit().putInt("theme", THEMES[i]).apply();
                    AppCompatDelegate.setDefaultNightMode(THEMES[i]);
                });
                break;
            case 4:
                // The endpoint is checked with the server before ApiUrlConsumer saves it.
                SettingsActivity.showPointDialog(activity, new ApiUrlConsumer(activity, 0).andThen(url -> activity.reopenSettings()));
                break;
            case 5:
                break;
            case 7:
                VpnProtocol[] protocols = VpnProtocol.values();
                String[] names = new String[protocols.length];
                for (int i = 0; i < protocols.length; i++) {
                    names[i] = protocols[i] == VpnProtocol.Auto ? activity.getString(R.string.settings_protocol_auto) : protocols[i].toString();
                }
                choose(names, i -> activity.prefs.setProtocol(protocols[i].getValue()));
                break;
            case 8:
                activity.startActivity(new Intent(activity, PerAppProxyActivity.class));
                break;
            case 9:
                activity.startActivity(new Intent(activity, RoutingSettingsActivity.class));
                break;
            case 10:
                // The mode is stored as the index of its label, as the Kotlin settings screen stores it.
                String[] modes = activity.getResources().getStringArray(R.array.routing_mode);
                choose(modes, i -> activity.settingsStore.encode("pref_routing_mode", String.valueOf(i)));
                break;
            default:
                activity.finish();
        }
    }

    private void choose(String[] items, IntConsumer store) {
        new AlertDialog.Builder(activity).setItems(items, (dialog, which) -> {
            store.accept(which);
            activity.reopenSettings();
        }).show();
    }
}
