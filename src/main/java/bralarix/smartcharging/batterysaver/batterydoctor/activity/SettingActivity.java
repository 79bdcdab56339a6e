/*
 * Runs the settings screen and keeps its controls in step with flags held in a BatteryDatabase
 * store. onCreate inflates the layout, builds the helpers and binds one shared click listener plus
 * the switch listeners; onResume re-reads the flags into the switches and reapplies the stored
 * language. Each row click flips or sets a stored flag and redraws its control, or starts another
 * screen. Launches that leave the app clear the application's canShowOpenAd flag, which the result
 * callback and onDestroy set back. When the starting intent carries extras, one row is flashed a
 * second later, and HighlightAnimationListener fades it out through the package-private highlight
 * fields.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.kyleduo.switchbutton.SwitchButton;
import com.safedk.android.utils.Logger;

import app.battery.BatteryDatabase;
import app.battery.rate.AppDialogs;
import app.battery.rate.FontManager;
import app.battery.rate.RateAppDialog;
import app.battery.rate.SystemUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMAXApp;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.fullalerts.AlarmSettingActivity;

import java.util.Locale;

public class SettingActivity extends AppCompatActivity {
    private TextView temperatureCelsiusLabel;
    private TextView temperatureFahrenheitLabel;
    private FrameLayout temperatureCelsiusCard;
    private FrameLayout temperatureFahrenheitCard;
    private SwitchButton monitorChargingSwitch;
    private SwitchButton chargingHistorySwitch;
    private SwitchButton fontSwitch;
    /**
     * Package-private so HighlightAnimationListener can clear and fade these rows once the
     * highlight ends.
     */
    FrameLayout chargingHistoryHighlight;
    FrameLayout monitorChargingHighlight;
    /**
     * Which row to flash: 0 is monitor charging and 1 is charging history. It stays -1 until
     * onCreate reads the extra, and both playHighlightAnimation and HighlightAnimationListener
     * read it.
     */
    int highlightTarget = -1;
    private FontManager textStyler;
    private BatteryDatabase settings;
    private RateAppDialog rateHelper;
    private AppDialogs monitorController;
    /**
     * A separate preferences file, FONT_CONFIG, that mirrors the KEY_SYSTEM_FONT flag also kept in
     * settings; both are written on every font toggle.
     */
    private SharedPreferences fontPrefs;
    private SharedPreferences.Editor fontPrefsEditor;
    /**
     * One listener serves every clickable row and picks the action by view id; ids it doesn't know
     * fall to default and do nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @SuppressLint("NonConstantResourceId")
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    SettingActivity.this.finish();
                    return;
                case R.id.btn_battery_alarm:
                    openAlarmSettings();
                    return;
                case R.id.btn_card_feed_back:
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:support@feedback.example"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feed_back_string));
                    resultLauncher.launch(intent);
                    // Cleared while the outside app is in front; onResultReturned sets it back
                    // when the launched screen returns.
                    setAppActive(false);
                    return;
                case R.id.btn_card_rate_app:
                    rateHelper.showDialog(true);
                    setAppActive(false);
                    return;
                case R.id.btn_charging_history:
                    // Row clicks flip the switch by hand: the current state is read, its inverse
                    // stored, then shown with setCheckedNoEvent so the switch's change listener
                    // doesn't save and notify a second time. Example: with the switch off, a click
                    // stores true, turns it on and shows the notice with false.
                    boolean historyOn = chargingHistorySwitch.isChecked();
                    settings.saveStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE", !historyOn);
                    chargingHistorySwitch.setCheckedNoEvent(!historyOn);
                    if (!historyOn) {
                        monitorController.showFeatureNotice(false);
                        return;
                    }
                    return;
                case R.id.btn_font:
                    boolean fontOn = fontSwitch.isChecked();
                    // Same toggle pattern, but the flag is also written to FONT_CONFIG before the
                    // font manager reloads and every label is restyled.
                    settings.saveStaticBoolean("KEY_SYSTEM_FONT", !fontOn);
                    fontSwitch.setCheckedNoEvent(!fontOn);
                    fontPrefsEditor = fontPrefs.edit();
                    fontPrefsEditor.putBoolean("KEY_SYSTEM_FONT", !fontOn);
                    fontPrefsEditor.apply();
                    applyFontChange();
                    return;
                case R.id.btn_monitor_charging:
                    boolean monitorOn = monitorChargingSwitch.isChecked();
                    // Turning monitoring on (the switch was off) shows the notice with true;
                    // turning it off shows nothing.
                    settings.saveStaticBoolean("KEY_CHARGING_MONITOR_ENABLE", !monitorOn);
                    monitorChargingSwitch.setCheckedNoEvent(!monitorOn);
                    if (!monitorOn) {
                        monitorController.showFeatureNotice(true);
                        return;
                    }
                    return;
                case R.id.btn_privacy_policy:
                    Intent policyIntent = new Intent(getApplicationContext(), PolicyViewActivity.class);
                    startActivitySafely(SettingActivity.this, policyIntent);
                    return;
                case R.id.btn_setting_language:
                    Intent languageIntent = new Intent(getApplicationContext(), LanguageActivity.class);
                    startActivitySafely(SettingActivity.this, languageIntent);
                    return;
                case R.id.btn_setting_more_best_apps:
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                    resultLauncher.launch(storeIntent);
                    setAppActive(false);
                    return;
                case R.id.btn_setting_temperature:
                    // The row itself toggles the unit: stored true (Celsius) becomes false and
                    // back, then the two unit cards are redrawn.
                    settings.saveStaticBoolean("KEY_TEMP_UNIT_C", !settings.getStaticBoolean("KEY_TEMP_UNIT_C"));
                    updateTemperatureUnitUi();
                    return;
                case R.id.btn_share_app:
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "I love this app");
                    // The link is built from this app's own package name, so it follows whatever
                    // id the app is installed under.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                    resultLauncher.launch(shareIntent);
                    setAppActive(false);
                    return;
                case R.id.view_temperature_unit_c:
                    // The two unit cards set the unit outright, so tapping the one already chosen
                    // only redraws and rebroadcasts.
                    settings.saveStaticBoolean("KEY_TEMP_UNIT_C", true);
                    updateTemperatureUnitUi();
                    return;
                case R.id.view_temperature_unit_f:
                    settings.saveStaticBoolean("KEY_TEMP_UNIT_C", false);
                    updateTemperatureUnitUi();
                    return;
                default:
                    return;
            }
        }
    };
    private final ActivityResultLauncher<Intent> resultLauncher;

    public SettingActivity() {
        // Registration has to happen before the activity is started, so it is done here at
        // construction. Every result, whatever its code, only re-enables canShowOpenAd.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onResultReturned(result));
    }

    private void onResultReturned(ActivityResult result) {
        setAppActive(true);
    }

    /**
     * Change listener for a tap or drag on the switch itself: it stores the new state and shows
     * the monitoring notice only when the switch turns on.
     */
    private void onMonitorChargingToggled(CompoundButton button, boolean isChecked) {
        settings.saveStaticBoolean("KEY_CHARGING_MONITOR_ENABLE", isChecked);
        if (isChecked) {
            monitorController.showFeatureNotice(true);
        }

    }

    private void onChargingHistoryToggled(CompoundButton button, boolean isChecked) {
        settings.saveStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE", isChecked);
        if (isChecked) {
            monitorController.showFeatureNotice(false);
        }

    }

    /**
     * Writes the flag to both stores, then reloads the font preference and restyles labels, just
     * as the row click does.
     */
    private void onFontToggled(CompoundButton button, boolean isChecked) {
        settings.saveStaticBoolean("KEY_SYSTEM_FONT", isChecked);
        fontPrefsEditor = fontPrefs.edit();
        fontPrefsEditor.putBoolean("KEY_SYSTEM_FONT", isChecked);
        fontPrefsEditor.apply();
        applyFontChange();

    }

    private void playHighlightAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_highlight);
        // Only this listener hides the row again, so without it the flashed row would stay visible
        // after the highlight ends.
        animation.setAnimationListener(new HighlightAnimationListener(this));

        // 0 selects the monitor-charging row and 1 the charging-history row. The default -1, or
        // any other value, shows nothing. When extras exist but lack the key, getInt returns -1, so
        // no row is highlighted.
        switch (highlightTarget) {
            case 0:
                monitorChargingHighlight.setVisibility(View.VISIBLE);
                monitorChargingHighlight.startAnimation(animation);
                break;
            case 1:
                chargingHistoryHighlight.setVisibility(View.VISIBLE);
                chargingHistoryHighlight.startAnimation(animation);
                break;
        }

    }

    /**
     * Sets canShowOpenAd on the application object. If the application isn't a BatteryMAXApp, the
     * cast throws and the exception is swallowed, leaving the flag as it was.
     */
    private void setAppActive(boolean isActive) {
        try {
            ((BatteryMAXApp) getApplicationContext()).canShowOpenAd = isActive;
        } catch (Exception e) {
        }

    }

    private void scheduleHighlight() {
        // Fires 1000 ms after onCreate schedules it, so the flash plays once the screen is up
        // rather than during setup.
        new Handler().postDelayed(() -> playHighlightAnimation(), 1000);
    }

    private void openAlarmSettings() {
        Intent intent = new Intent(this, AlarmSettingActivity.class);
        startActivitySafely(this, intent);
        // Replaces the default transition with a slide-in and fade-out pair for the alarm screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
    }

    private void applyFontChange() {
        textStyler.loadPreference();
        refreshTextStyles();
    }

    // Logs the call and ignores a null intent.
    public static void startActivitySafely(Context context, Intent intent) {
        // The log line is written before the null check, so it appears even when nothing is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    public void applyLanguage(String languageTag) {
        // The default is read before the check even when unused; only a tag equal to NA, in any
        // letter case, is replaced by it.
        String defaultPackage = settings.getStaticString("KEY_LANGUAGE_LOCATION_DEFAULT");
        if (languageTag.equalsIgnoreCase("NA")) {
            languageTag = defaultPackage;
        }

        // Tags hold a language and an optional country separated by a space: "pt BR" gives
        // Locale(pt, BR) and "en" gives Locale(en). Any parts past the second are dropped.
        String[] parts = languageTag.split(" ");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        // The process default and this activity's base resources both switch, but views already
        // inflated keep their old text, which is why each label below is set again from its string
        // id.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        ((TextView) findViewById(R.id.title_actionbar)).setText(R.string.menu_setting);
        ((TextView) findViewById(R.id.tv_monitor_charging)).setText(R.string.monitor_charging_process);
        ((TextView) findViewById(R.id.tv_charging_history)).setText(R.string.show_charging_history);
        ((TextView) findViewById(R.id.tv_battery_alert)).setText(R.string.battery_alarm);
        ((TextView) findViewById(R.id.tv_setting_language_name)).setText(R.string.language);
        ((TextView) findViewById(R.id.tv_setting_language)).setText(R.string.language_name);
        ((TextView) findViewById(R.id.tv_setting_temperature)).setText(R.string.temp_unit);
        ((TextView) findViewById(R.id.tv_setting_rate_app)).setText(R.string.rate_us_five_star);
        ((TextView) findViewById(R.id.tv_setting_rate_app_content)).setText(R.string.rate_content);
        ((TextView) findViewById(R.id.tv_setting_more_best_apps)).setText(R.string.more_apps);
        ((TextView) findViewById(R.id.tv_setting_more_best_apps_content)).setText(R.string.find_more_app_in_categories);
        ((TextView) findViewById(R.id.tv_setting_share)).setText(R.string.share_to_a_friend);
        ((TextView) findViewById(R.id.tv_setting_feed_back)).setText(R.string.feedback);
        ((TextView) findViewById(R.id.tv_setting_privacy_policy)).setText(R.string.about_privacy);

    }

    public void verifyStateOrReset() {
        // When the app may not draw over other apps, the permission dialog opens and canShowOpenAd
        // is cleared; when the permission is granted, nothing happens.
        if (!SystemUtils.canDrawOverlaysNow(this)) {
            monitorController.showOverlayPermissionRequest(null, null);
            setAppActive(false);

        }
    }

    /**
     * Applies bold or regular type to each label through the font manager. It runs on creation and
     * after every font toggle.
     */
    public void refreshTextStyles() {
        textStyler.applyBold((TextView) findViewById(R.id.title_actionbar));
        textStyler.applyRegular((TextView) findViewById(R.id.tv_setting_language_name));
        textStyler.applyRegular((TextView) findViewById(R.id.tv_setting_language));
        textStyler.applyRegular((TextView) findViewById(R.id.tv_font));
        textStyler.applyRegular((TextView) findViewById(R.id.tv_setting_temperature));
        textStyler.applyBold((TextView) findViewById(R.id.tv_temperature_unit_f));
        textStyler.applyBold((TextView) findViewById(R.id.tv_temperature_unit_c));
        textStyler.applyRegular((TextView) findViewById(R.id.tv_monitor_charging));
        textStyler.applyRegular((TextView) findViewById(R.id.tv_charging_history));
        textStyler.applyRegular((TextView) findViewById(R.id.tv_battery_alert));
        textStyler.applyRegular((TextView) findViewById(R.id.tv_setting_rate_app));
        textStyler.applyRegular((TextView) findViewById(R.id.tv_setting_rate_app_content));
        textStyler.applyRegular((TextView) findViewById(R.id.tv_setting_more_best_apps));
        textStyler.applyRegular((TextView) findViewById(R.id.tv_setting_more_best_apps_content));
        textStyler.applyRegular((TextView) findViewById(R.id.tv_setting_share));
        textStyler.applyRegular((TextView) findViewById(R.id.tv_setting_feed_back));
        textStyler.applyRegular((TextView) findViewById(R.id.tv_setting_privacy_policy));

        // onCreate calls this before rateHelper is built, so the first pass skips the rate
        // dialog's labels.
        if (rateHelper != null) {
            rateHelper.bindTextViews(textStyler);
        }

    }

    /**
     * Copies stored flags into the switches without firing their listeners, so a resume doesn't
     * re-save values or show notices. The unit cards are redrawn and rebroadcast too.
     */
    public void syncSwitches() {
        monitorChargingSwitch.setCheckedNoEvent(settings.getStaticBoolean("KEY_CHARGING_MONITOR_ENABLE"));
        chargingHistorySwitch.setCheckedNoEvent(settings.getStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE"));
        fontSwitch.setCheckedNoEvent(settings.getStaticBoolean("KEY_SYSTEM_FONT"));
        updateTemperatureUnitUi();

    }

    /**
     * Needs settings built first. It binds every row to clickListener, looks up the switches
     * before bindSwitchListeners uses them, and stores the highlight rows for later animation.
     */
    public void initViews() {
        FrameLayout backButton = findViewById(R.id.btn_back);
        View languageButton = findViewById(R.id.btn_setting_language);
        View temperatureButton = findViewById(R.id.btn_setting_temperature);
        View monitorChargingButton = findViewById(R.id.btn_monitor_charging);
        View chargingHistoryButton = findViewById(R.id.btn_charging_history);
        View batteryAlarmButton = findViewById(R.id.btn_battery_alarm);
        View fontButton = findViewById(R.id.btn_font);
        View rateAppButton = findViewById(R.id.btn_card_rate_app);
        View moreAppsButton = findViewById(R.id.btn_setting_more_best_apps);
        View shareButton = findViewById(R.id.btn_share_app);
        View feedbackButton = findViewById(R.id.btn_card_feed_back);
        View privacyPolicyButton = findViewById(R.id.btn_privacy_policy);
        temperatureCelsiusLabel = findViewById(R.id.tv_temperature_unit_c);
        temperatureFahrenheitLabel = findViewById(R.id.tv_temperature_unit_f);
        temperatureCelsiusCard = findViewById(R.id.view_temperature_unit_c);
        temperatureFahrenheitCard = findViewById(R.id.view_temperature_unit_f);
        temperatureCelsiusCard.setOnClickListener(clickListener);
        temperatureFahrenheitCard.setOnClickListener(clickListener);
        monitorChargingSwitch = findViewById(R.id.sw_monitor_charging);
        chargingHistorySwitch = findViewById(R.id.sw_charging_history);
        fontSwitch = findViewById(R.id.sw_font);
        backButton.setOnClickListener(clickListener);
        monitorChargingButton.setOnClickListener(clickListener);
        chargingHistoryButton.setOnClickListener(clickListener);
        batteryAlarmButton.setOnClickListener(clickListener);
        languageButton.setOnClickListener(clickListener);
        temperatureButton.setOnClickListener(clickListener);
        fontButton.setOnClickListener(clickListener);
        rateAppButton.setOnClickListener(clickListener);
        moreAppsButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        feedbackButton.setOnClickListener(clickListener);
        privacyPolicyButton.setOnClickListener(clickListener);
        bindSwitchListeners();
        chargingHistoryHighlight = findViewById(R.id.view_highlight_charging_history);
        monitorChargingHighlight = findViewById(R.id.view_highlight_monitor_charging);
        settings.getStaticBoolean("KEY_SHOW_RATE_DIALOG");
        // The rate card stays hidden whatever the stored flag says.
        rateAppButton.setVisibility(View.GONE);
    }

    public void loadLanguage() {
        // Loads the stored language tag; the value NA makes applyLanguage fall back to the stored
        // default.
        String languageType = settings.getStaticString("KEY_LANGUAGE_LOCATION");
        applyLanguage(languageType);
    }


    public void bindSwitchListeners() {
        // These fire on switch changes made by the user; the code's own updates go through
        // setCheckedNoEvent, which skips them.
        monitorChargingSwitch.setOnCheckedChangeListener((button, isOn) -> onMonitorChargingToggled(button, isOn));
        chargingHistorySwitch.setOnCheckedChangeListener((button, isOn) -> onChargingHistoryToggled(button, isOn));
        fontSwitch.setOnCheckedChangeListener((button, isOn) -> onFontToggled(button, isOn));
    }


    public void updateTemperatureUnitUi() {
        // The chosen unit gets white text on the green rounded card, and the other gets grey text
        // on the state background. For example, false (Fahrenheit) greens the F card.
        boolean isCelsius = settings.getStaticBoolean("KEY_TEMP_UNIT_C");
        if (isCelsius) {
            temperatureCelsiusLabel.setTextColor(getResources().getColor(R.color.color_white));
            temperatureFahrenheitLabel.setTextColor(getResources().getColor(R.color.color_text_item_sub));
            temperatureCelsiusCard.setBackgroundResource(R.drawable.bg_button_round_green);
            temperatureFahrenheitCard.setBackgroundResource(R.drawable.bg_button_state);
        } else {
            temperatureCelsiusLabel.setTextColor(getResources().getColor(R.color.color_text_item_sub));
            temperatureFahrenheitLabel.setTextColor(getResources().getColor(R.color.color_white));
            temperatureCelsiusCard.setBackgroundResource(R.drawable.bg_button_state);
            temperatureFahrenheitCard.setBackgroundResource(R.drawable.bg_button_round_green);
        }

        temperatureFahrenheitCard.invalidate();
        temperatureCelsiusCard.invalidate();
        // Sent with only an action, so any receiver registered for BM_TOOLBAR_NOTIFICATION_UPDATE
        // is told the unit may have changed. Through syncSwitches it also goes out on every
        // resume.
        Intent intent = new Intent();
        intent.setAction("BM_TOOLBAR_NOTIFICATION_UPDATE");
        sendBroadcast(intent);
    }

    public void applyWindowTheme() {
        // The status bar and navigation bar take the app background colour, and the back icon is
        // tinted white.
        int backgroundColor = getResources().getColor(R.color.color_app_bg);
        SystemUtils.setStatusBarColor(getWindow(), backgroundColor);
        getWindow().setNavigationBarColor(backgroundColor);
        ((ImageView) findViewById(R.id.img_btn_back)).setColorFilter(getResources().getColor(R.color.color_white));

    }

    public void finish() {
        super.finish();

    }

    /**
     * Order matters: the layout must be set before views are looked up, settings and textStyler
     * must exist before initViews and refreshTextStyles read them, and AppDialogs needs
     * textStyler.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        settings = new BatteryDatabase(getApplicationContext());
        textStyler = new FontManager(getApplicationContext());
        fontPrefs = getSharedPreferences("FONT_CONFIG", MODE_PRIVATE);
        monitorController = new AppDialogs(this, textStyler);
        initViews();
        refreshTextStyles();
        applyWindowTheme();
        Bundle extra = getIntent().getExtras();
        // Any extras at all schedule the flash; if the key is absent, highlightTarget is -1 and
        // the delayed call shows nothing.
        if (extra != null) {
            highlightTarget = extra.getInt("EXTRA_SETTING_HIGHLIGHT", -1);
            scheduleHighlight();
        }

        // Created after refreshTextStyles, so the first styling pass skips it; later restyles
        // include it.
        rateHelper = new RateAppDialog(this);
        rateHelper.initDialog(false, settings, textStyler);

    }

    public void onDestroy() {
        // Sets canShowOpenAd back before teardown, so it isn't left cleared if this screen closes
        // while an outside launch never reported back.
        setAppActive(true);
        super.onDestroy();

    }

    public void onPause() {
        super.onPause();

    }

    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so values stored meanwhile show up. An exception in
        // syncSwitches skips loadLanguage, and any exception from either step is swallowed,
        // leaving the screen as it was.
        try {
            syncSwitches();
            loadLanguage();
        } catch (Exception e) {
        }

    }


}
