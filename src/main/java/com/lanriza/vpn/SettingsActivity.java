/*
 * Builds one settings screen that shows either the app options panel or the connection options
 * panel, chosen by the boolean GENERAL_ENTER intent extra. onCreate inflates the legacy layout and
 * looks up every required child view by ID, throwing a NullPointerException that names the missing
 * resource. It wraps the views in binding objects and sets the content view. It then creates the
 * SecureSettings and the MMKV store, which the two build methods read, so those methods must run
 * after that point. Row taps go to SettingsClickListener instances told apart by an integer.
 * reopenSettings relaunches MainActivity and then this screen in the same mode.
 */
package com.lanriza.vpn;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.mmkv.MMKV;

import app.vpn.api.SecureSettings;
import app.widget.ActionRunner;
import app.widget.ApiSaveClickListener;
import com.lanriza.vpn.ui.activities.MainActivity;
import java.util.function.Consumer;
import ui.listeners.BaseActivity;
import e.SettingsClickListener;
import app.vpn.api.VpnProtocol;

import g.EmailLayoutBinding;
import g.RoutingLayoutBinding;
import g.SettingRowBinding;
import g.SettingsBinding;
import app.binding.ToolbarBinding;

import n.LocalizedNameHelper;

public class SettingsActivity extends BaseActivity {
    /**
     * Assigned once in onCreate before either build method runs; both methods reach every view
     * only through it.
     */
    public SettingsBinding binding;

    /**
     * Source of the user, language, protocol and stored values read by the build methods; it is
     * null until onCreate has passed setContentView.
     */
    public SecureSettings prefs;
    /**
     * Opened with ID SETTING in multi-process mode; buildConnectionSetting reads the routing-mode
     * key pref_routing_mode from it.
     */
    public MMKV settingsStore;
    /**
     * Created only in buildAppSetting; its context supplies the language-name strings, so it stays
     * null in connection mode.
     */
    public LocalizedNameHelper nameHelper;
    /**
     * Index 0 is light, 1 dark and 2 system. The theme row shows index 0 for MODE_NIGHT_NO, 1 for
     * MODE_NIGHT_YES and 2 for any other default night mode. Filled only by buildAppSetting.
     */
    public String[] themeNames;
    public int selectedIndex = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any view is inflated or string is loaded.
        MainActivity.applyLocale(this);
        super.onCreate(savedInstanceState);

        // Inflated without a parent and not attached; setContentView below attaches the root,
        // which is cast to ConstraintLayout there and in the binding.
        View root = getLayoutInflater().inflate(R.layout.activity_settings_legacy, null, false);

        // Each lookup fails fast: a null view ends onCreate with the exception from missingView,
        // instead of failing later on a cast or a listener call.
        ScrollView appSettingsView = (ScrollView) ViewBindings.findChildViewById(root, R.id.app_settings_view);
        if (appSettingsView == null) {
            throw missingView(root, R.id.app_settings_view);
        }
        TextView btnDeactivate = (TextView) ViewBindings.findChildViewById(root, R.id.btn_deactivate);
        if (btnDeactivate == null) {
            throw missingView(root, R.id.btn_deactivate);
        }
        ScrollView conSettingsView = (ScrollView) ViewBindings.findChildViewById(root, R.id.con_settings_view);
        if (conSettingsView == null) {
            throw missingView(root, R.id.con_settings_view);
        }

        // The views inside a section are searched within that section's view rather than root, and
        // the same pattern repeats for each section below.
        View emailView = ViewBindings.findChildViewById(root, R.id.layout_email);
        if (emailView == null) {
            throw missingView(root, R.id.layout_email);
        }
        ImageView emailCheck = (ImageView) ViewBindings.findChildViewById(emailView, R.id.email_check);
        if (emailCheck == null) {
            throw missingView(emailView, R.id.email_check);
        }
        ConstraintLayout emailLayout = (ConstraintLayout) ViewBindings.findChildViewById(emailView, R.id.email_layout);
        if (emailLayout == null) {
            throw missingView(emailView, R.id.email_layout);
        }
        TextView etEmail = (TextView) ViewBindings.findChildViewById(emailView, R.id.et_email);
        if (etEmail == null) {
            throw missingView(emailView, R.id.et_email);
        }
        TextView textUserEmail = (TextView) ViewBindings.findChildViewById(emailView, R.id.text_user_email);
        if (textUserEmail == null) {
            throw missingView(emailView, R.id.text_user_email);
        }
        LinearLayout userEmailLayout = (LinearLayout) ViewBindings.findChildViewById(emailView, R.id.user_email_layout);
        if (userEmailLayout == null) {
            throw missingView(emailView, R.id.user_email_layout);
        }
        EmailLayoutBinding layoutEmail = new EmailLayoutBinding((LinearLayout) emailView, emailCheck, emailLayout,
                etEmail, textUserEmail, userEmailLayout);

        View localeView = ViewBindings.findChildViewById(root, R.id.layout_locale);
        if (localeView == null) {
            throw missingView(root, R.id.layout_locale);
        }
        ConstraintLayout languageLayout = (ConstraintLayout) ViewBindings.findChildViewById(localeView, R.id.language_layout);
        if (languageLayout == null) {
            throw missingView(localeView, R.id.language_layout);
        }
        TextView textLanguage = (TextView) ViewBindings.findChildViewById(localeView, R.id.text_language);
        if (textLanguage == null) {
            throw missingView(localeView, R.id.text_language);
        }
        // The trailing integers 0 to 3 passed to SettingRowBinding differ for each row.
        SettingRowBinding layoutLocale = new SettingRowBinding((LinearLayout) localeView, languageLayout, textLanguage, 0);

        View pointView = ViewBindings.findChildViewById(root, R.id.layout_point);
        if (pointView == null) {
            throw missingView(root, R.id.layout_point);
        }
        ConstraintLayout pointLayout = (ConstraintLayout) ViewBindings.findChildViewById(pointView, R.id.point_layout);
        if (pointLayout == null) {
            throw missingView(pointView, R.id.point_layout);
        }
        TextView textPoint = (TextView) ViewBindings.findChildViewById(pointView, R.id.text_point);
        if (textPoint == null) {
            throw missingView(pointView, R.id.text_point);
        }
        SettingRowBinding layoutPoint = new SettingRowBinding((LinearLayout) pointView, pointLayout, textPoint, 1);

        View protocolView = ViewBindings.findChildViewById(root, R.id.layout_protocol);
        if (protocolView == null) {
            throw missingView(root, R.id.layout_protocol);
        }
        ConstraintLayout connectionLayout = (ConstraintLayout) ViewBindings.findChildViewById(protocolView, R.id.connection_layout);
        if (connectionLayout == null) {
            throw missingView(protocolView, R.id.connection_layout);
        }
        TextView textConnection = (TextView) ViewBindings.findChildViewById(protocolView, R.id.text_connection);
        if (textConnection == null) {
            throw missingView(protocolView, R.id.text_connection);
        }
        SettingRowBinding layoutProtocol = new SettingRowBinding((LinearLayout) protocolView, connectionLayout, textConnection, 2);

        View routingView = ViewBindings.findChildViewById(root, R.id.layout_routing);
        if (routingView == null) {
            throw missingView(root, R.id.layout_routing);
        }
        LinearLayout btnAppProxy = (LinearLayout) ViewBindings.findChildViewById(routingView, R.id.btn_app_proxy);
        if (btnAppProxy == null) {
            throw missingView(routingView, R.id.btn_app_proxy);
        }
        LinearLayout btnRules = (LinearLayout) ViewBindings.findChildViewById(routingView, R.id.btn_rules);
        if (btnRules == null) {
            throw missingView(routingView, R.id.btn_rules);
        }
        // The argument order differs from the row bindings: the rules button comes first, then the
        // integer 4, then the app-proxy button and the container.
        RoutingLayoutBinding layoutRouting = new RoutingLayoutBinding(btnRules, 4, btnAppProxy, (LinearLayout) routingView);

        View routingModeView = ViewBindings.findChildViewById(root, R.id.layout_routing_mode);
        if (routingModeView == null) {
            throw missingView(root, R.id.layout_routing_mode);
        }
        ConstraintLayout routingLayout = (ConstraintLayout) ViewBindings.findChildViewById(routingModeView, R.id.routing_layout);
        if (routingLayout == null) {
            throw missingView(routingModeView, R.id.routing_layout);
        }
        TextView textRouting = (TextView) ViewBindings.findChildViewById(routingModeView, R.id.text_routing);
        if (textRouting == null) {
            throw missingView(routingModeView, R.id.text_routing);
        }
        SettingRowBinding layoutRoutingMode = new SettingRowBinding((LinearLayout) routingModeView, routingLayout, textRouting, 3);

        View themeView = ViewBindings.findChildViewById(root, R.id.layout_theme);
        if (themeView == null) {
            throw missingView(root, R.id.layout_theme);
        }
        TextView textTheme = (TextView) ViewBindings.findChildViewById(themeView, R.id.text_theme);
        if (textTheme == null) {
            throw missingView(themeView, R.id.text_theme);
        }
        ConstraintLayout themeLayout = (ConstraintLayout) ViewBindings.findChildViewById(themeView, R.id.theme_layout);
        if (themeLayout == null) {
            throw missingView(themeView, R.id.theme_layout);
        }
        // Unlike the other rows, the theme row passes the TextView before the ConstraintLayout and
        // passes no integer, so it uses a different SettingRowBinding constructor.
        SettingRowBinding layoutTheme = new SettingRowBinding((LinearLayout) themeView, textTheme, themeLayout);

        TextView textVersion = (TextView) ViewBindings.findChildViewById(root, R.id.text_version);
        if (textVersion == null) {
            throw missingView(root, R.id.text_version);
        }
        View toolbarView = ViewBindings.findChildViewById(root, R.id.toolbar);
        if (toolbarView == null) {
            throw missingView(root, R.id.toolbar);
        }
        // Bound by a static helper rather than a constructor; both build methods use its textTitle
        // and imageBtnClose.
        ToolbarBinding toolbar = ToolbarBinding.bindWithImage(toolbarView);

        binding = new SettingsBinding((ConstraintLayout) root, appSettingsView, btnDeactivate, conSettingsView,
                layoutEmail, layoutLocale, layoutPoint, layoutProtocol, layoutRouting, layoutRoutingMode,
                layoutTheme, textVersion, toolbar);
        // The content is set only after every required view was found, so a missing ID never
        // leaves a partly bound screen showing.
        setContentView((ConstraintLayout) root);

        prefs = new SecureSettings(this);
        // MULTI_PROCESS_MODE lets other processes that open the SETTING ID read and write the same
        // data.
        settingsStore = MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE);

        // A missing extra defaults to false, which selects the app settings panel.
        boolean generalEnter = getIntent().getBooleanExtra("GENERAL_ENTER", false);

        if(generalEnter) {
            buildConnectionSetting();
        } else {
            buildAppSetting();
        }
    }

    /**
     * Builds the exception but does not throw it; callers write throw missingView(...) so each
     * branch plainly ends. getResourceName throws Resources.NotFoundException if the ID is
     * unknown.
     */
    private static NullPointerException missingView(View parent, int id) {
        String resourceName = parent.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Shows the app panel and hides the connection panel. It then fills the email, language,
     * theme, point and version rows and attaches their click handlers. It needs binding and prefs
     * from onCreate.
     */
    private void buildAppSetting() {
        nameHelper = new LocalizedNameHelper(this);

        themeNames = new String[] {
                getString(R.string.settings_theme_light),
                getString(R.string.settings_theme_dark),
                getString(R.string.settings_theme_system)
        };

        ((ScrollView) binding.appSettingsView).setVisibility(View.VISIBLE);
        ((ScrollView) binding.conSettingsView).setVisibility(View.GONE);
        ((TextView) ((ToolbarBinding) binding.toolbar).textTitle).setText(getString(R.string.settings_app));
        ((TextView) ((ToolbarBinding) binding.toolbar).textTitle).setSelected(true);

        ((ImageView) ((ToolbarBinding) binding.toolbar).imageBtnClose).setOnClickListener(new SettingsClickListener(this, 0));

        // With no user, the email section and the deactivate button are both hidden. Otherwise the
        // email text is read directly from the user preference key.
        if(prefs.getUser() == null) {
            // Hide the whole email section
            EmailLayoutBinding emailBinding = (EmailLayoutBinding) binding.layoutEmail;
            View emailRoot;
            // Chooses which container to hide by kind: 2 selects altContainer, and any other value
            // selects container.
            switch (emailBinding.kind) {
                case 2:
                    emailRoot = (LinearLayout) emailBinding.altContainer;
                    break;
                default:
                    emailRoot = (LinearLayout) emailBinding.container;
                    break;
            }
            emailRoot.setVisibility(View.GONE);
            binding.btnDeactivate.setVisibility(View.GONE);
        } else {
            ((EmailLayoutBinding) binding.layoutEmail).emailText.setText(prefs.preferences.getString("user", null));
            ((EmailLayoutBinding) binding.layoutEmail).emailText.setSelected(true);
            // The deactivate handler is attached only when a user exists, since the button is
            // hidden otherwise.
            binding.btnDeactivate.setOnClickListener(new SettingsClickListener(this, 1));
        }

        // Only en and ru map to a name; any other code leaves the label empty.
        String language = prefs.getLanguageOrDefault();
        Context helperContext = nameHelper.context;
        String languageName = "";
        if (language.equals("en")) {
            languageName = helperContext.getString(R.string.settings_language_en);
        } else if (language.equals("ru")) {
            languageName = helperContext.getString(R.string.settings_language_ru);
        }
        // Empty names are skipped because substring(0, 1) would throw on them. Otherwise the first
        // letter is upper-cased, so a name such as english becomes English.
        if (languageName != null && languageName.length() != 0) {
            languageName = languageName.substring(0, 1).toUpperCase() + languageName.substring(1);
        }
        ((SettingRowBinding) binding.layoutLocale).valueText.setText(languageName);
        ((SettingRowBinding) binding.layoutLocale).rowLayout.setOnClickListener(new SettingsClickListener(this, 2));

        ((SettingRowBinding) binding.layoutTheme).valueText.setText(themeNames[AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO ? 0 : AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES ? 1 : 2]);
        ((SettingRowBinding) binding.layoutTheme).rowLayout.setOnClickListener(new SettingsClickListener(this, 3));

        // TextUtils.isEmpty covers both null and empty, and both show the default label. Any other
        // value is shown through LocalizedNameHelper.formatPoint.
        String point = SecureSettings.getPoint(this);
        if (TextUtils.isEmpty(point)) {
            ((SettingRowBinding) binding.layoutPoint).valueText.setText(getString(R.string.settings_point_default));
        } else {
            ((SettingRowBinding) binding.layoutPoint).valueText.setText(LocalizedNameHelper.formatPoint(point));
        }

        ((SettingRowBinding) binding.layoutPoint).rowLayout.setOnClickListener(new SettingsClickListener(this, 4));

        // The version text is a fixed literal appended to the app name, not read from the
        // installed package.
        binding.textVersion.setText(getString(R.string.app_name) + " v3.5.38 (2738)");
        binding.textVersion.setOnClickListener(new SettingsClickListener(this, 5));
    }

    /**
     * Counterpart of buildAppSetting for the connection panel: it fills the protocol,
     * routing-button and routing-mode rows and attaches their handlers.
     */
    private void buildConnectionSetting() {
        ((ScrollView) binding.appSettingsView).setVisibility(View.GONE);
        ((ScrollView) binding.conSettingsView).setVisibility(View.VISIBLE);
        ((TextView) ((ToolbarBinding) binding.toolbar).textTitle).setText(getString(R.string.settings_connection));
        ((TextView) ((ToolbarBinding) binding.toolbar).textTitle).setSelected(true);

        ((ImageView) ((ToolbarBinding) binding.toolbar).imageBtnClose).setOnClickListener(new SettingsClickListener(this, 6));

        VpnProtocol vpnProtocol = VpnProtocol.getByValue(prefs.getProtocol());

        // Auto shows a localized label; any other protocol shows the enum's toString.
        if(vpnProtocol.value.equalsIgnoreCase(VpnProtocol.Auto.value)) {
            ((SettingRowBinding) binding.layoutProtocol).valueText.setText(getString(R.string.settings_protocol_auto));
        } else {
            ((SettingRowBinding) binding.layoutProtocol).valueText.setText(vpnProtocol.toString());
        }

        // Compared case-insensitively with the literal WIREGUARD. For it, the routing buttons and
        // the routing-mode row are hidden, but their click listeners are still attached below.
        if(vpnProtocol.value.equalsIgnoreCase("WIREGUARD")) {
            ((LinearLayout) ((RoutingLayoutBinding) binding.layoutRouting).root).setVisibility(View.GONE);
            ((SettingRowBinding) binding.layoutRoutingMode).root.setVisibility(View.GONE);
        }

        ((SettingRowBinding) binding.layoutProtocol).rowLayout.setOnClickListener(new SettingsClickListener(this, 7));

        ((LinearLayout) ((RoutingLayoutBinding) binding.layoutRouting).btnAppProxy).setOnClickListener(new SettingsClickListener(this, 8));
        ((LinearLayout) ((RoutingLayoutBinding) binding.layoutRouting).btnRules).setOnClickListener(new SettingsClickListener(this, 9));

        String[] itemValues = getResources().getStringArray(R.array.routing_mode);
        // The stored mode is a decimal index into the routing_mode array, and an empty or missing
        // value becomes 0. For example, a stored "2" shows itemValues[2]. A non-numeric value
        // makes parseInt throw NumberFormatException, and an index past the array end throws
        // ArrayIndexOutOfBoundsException.
        String selectedValue = settingsStore.decodeString("pref_routing_mode", "");

        if (TextUtils.isEmpty(selectedValue)) {
            selectedValue = "0";
        }

        ((SettingRowBinding) binding.layoutRoutingMode).valueText.setText(itemValues[Integer.parseInt(selectedValue)]);
        ((SettingRowBinding) binding.layoutRoutingMode).rowLayout.setOnClickListener(new SettingsClickListener(this, 10));
    }

    /**
     * Starts MainActivity and finishes this activity. finish does not return early, so a new
     * SettingsActivity with the current GENERAL_ENTER value is still started afterward. The new
     * settings screen then sits above the main screen in the same mode.
     */
    public final void reopenSettings() {
        this.startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();

        this.startActivity(new Intent(getApplicationContext(), SettingsActivity.class).putExtra("GENERAL_ENTER", getIntent().getBooleanExtra("GENERAL_ENTER", false)));
    }

    /**
     * Shows a bottom sheet for editing the point, prefilled with the formatted current value.
     * ApiSaveClickListener gets that starting value, so it can compare it with the edited text,
     * and the callback that saves it.
     */
    public static void showPointDialog(final AppCompatActivity activity, Consumer<String> save) {
        String point = SecureSettings.getPoint(activity);
        String pointType = LocalizedNameHelper.formatPoint(point);

        // The runner owns the dialog, and the same runner is passed to the save listener.
        ActionRunner runner = new ActionRunner(activity);
        BottomSheetDialog mBottomSheetDialog = runner.getDialog();
        mBottomSheetDialog.setContentView(R.layout.design_layout_bottom_input);
        // Makes the window background transparent so only the inflated layout's own background is
        // drawn.
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The dialog's findViewById works only after setContentView. If either ID is absent from
        // design_layout_bottom_input, the calls that follow throw NullPointerException.
        EditText editText = mBottomSheetDialog.findViewById(R.id.et_point);
        Button saveButton = mBottomSheetDialog.findViewById(R.id.btn_save);

        editText.setText(pointType);
        saveButton.setOnClickListener(new ApiSaveClickListener(editText, save, runner, pointType, saveButton));

        mBottomSheetDialog.show();
    }
}
