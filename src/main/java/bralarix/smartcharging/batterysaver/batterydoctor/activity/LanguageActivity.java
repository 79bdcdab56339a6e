/*
 * Lets the user pick the app's display language from a fixed list of rows and stores the choice
 * under KEY_LANGUAGE_LOCATION in BatteryDatabase. onCreate reads the stored code and a
 * first-launch flag, wires the views, applies the stored locale and highlights the matching row. A
 * row click only changes the pending selectedLanguage and the highlight. Done saves it, reapplies
 * the locale if it changed, and closes the screen only in the first-launch flow. Codes are a
 * language, optionally followed by a space and a country, and "NA" means the stored default. When
 * ads are enabled, a native ad card loads once the AppLovin SDK finishes initializing.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.NativeAdsView;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;

import java.util.Locale;

import app.battery.BatteryDatabase;

import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;

public class LanguageActivity extends AppCompatActivity {
    /**
     * Assigned in loadSettings. Every method that reads it relies on onCreate calling loadSettings
     * before them.
     */
    private BatteryDatabase prefs;
    private final String logTag = "BH_Language";
    private View doneButton;
    private View backButton;
    /**
     * Pending choice, starting as the stored code, which may be empty. Row clicks overwrite it,
     * and it is persisted only when done is pressed.
     */
    private String selectedLanguage = "";
    private NativeAdsView adsView;
    /**
     * Read from the EXTRA_SETTING_FIRST_LANGUAGE intent extra. When true, the back row is hidden,
     * done stays visible, system back does nothing, and done finishes the activity.
     */
    private boolean firstLanguageSetup = false;
    private View marginStartView;
    /**
     * Runs once the SDK reports initialization and hands off to onAppLovinInitialized, which loads
     * the ad.
     */
    private final AppLovinSdk.SdkInitializationListener sdkInitListener = config -> onAppLovinInitialized(config);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_language);
        applyWindowStyle();
        // Must precede applyLocale and updateSelection, which both read prefs and the pending
        // code.
        loadSettings();
        initAdsView();
        // Assigns doneButton, backButton and marginStartView, which updateSelection dereferences,
        // so it has to run before it.
        bindClickListeners();
        setupTextViews();
        // Called after setContentView because it rewrites the title, default and confirm labels in
        // the inflated layout.
        applyLocale();
        updateSelection(selectedLanguage);
        registerBackCallback();
    }

    /**
     * saveLanguage persists the pending code, so the value read back matches it. updateSelection
     * then hides done outside the first-launch flow, since the choice and the stored code no
     * longer differ.
     */
    private void applySavedLanguage() {
        saveLanguage(selectedLanguage);
        updateSelection(prefs.getStaticString("KEY_LANGUAGE_LOCATION"));
    }

    /**
     * With ads enabled, reserves the card_view_margin_top height above the card and starts SDK
     * initialization; the listener loads the ad afterwards. Otherwise it hides the card and
     * shrinks the margin to margin_6dp.
     */
    private void initAdsView() {
        adsView = (NativeAdsView) findViewById(R.id.card_native_ad);
        View marginView = findViewById(R.id.view_ads_margin);
        ViewGroup.LayoutParams marginLayoutParams = marginView.getLayoutParams();
        if (BillingDataSource.ShowAdsPrefs.shouldShowAds(this)) {
            int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.card_view_margin_top);
            marginLayoutParams.height = dimensionPixelSize;
            marginView.setLayoutParams(marginLayoutParams);
            try {
                AppLovinSdk.getInstance(this);
                if (0 == 0) {
                    AppLovinSdk.getInstance(this).setMediationProvider("max");
                    AppLovinSdk.SdkInitializationListener listener = sdkInitListener;
                    AppLovinSdk.getInstance(this).initializeSdk(listener);
                } else {
                    showAd();
                }
            } catch (Exception e) {
                // Any exception while setting up the SDK falls back to requesting the ad directly;
                // showAd swallows its own failures.
                showAd();
            }
            // Leaves early so the hide-and-shrink branch below runs only when ads are off.
            return;
        }
        View adsView = this.adsView;
        if (adsView != null) {
            adsView.setVisibility(View.GONE);
        }
        marginLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.margin_6dp);
    }

    /**
     * Resolves the stored code in three steps: empty becomes "NA", "NA" becomes the stored
     * default, and an empty default becomes "NA" again. For example, stored "" with default "es
     * US" goes "NA" → "es US" → Locale("es", "US"), while stored "fr" gives Locale("fr").
     */
    public void applyLocale() {
        String languageLocation = prefs.getStaticString("KEY_LANGUAGE_LOCATION");
        if (languageLocation.isEmpty()) {
            languageLocation = "NA";
        }
        String defaultLanguageLocation = prefs.getStaticString("KEY_LANGUAGE_LOCATION_DEFAULT");
        if (languageLocation.equalsIgnoreCase("NA")) {
            languageLocation = defaultLanguageLocation;
        }
        if (languageLocation.isEmpty()) {
            languageLocation = "NA";
        }
        // A space separates language and country, so "zh TW" splits into two parts and a plain
        // code into one.
        String[] split = languageLocation.split(" ");
        Locale locale;
        if (split.length > 1) {
            locale = new Locale(split[0], split[1]);
        } else {
            locale = new Locale(split[0]);
        }
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        // Changes the base context's resources in place, so the getString lookups made through
        // this activity use the new language without recreating it. The three labels below are set
        // again to pick up the new strings.
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.language);
        ((TextView) findViewById(R.id.tv_default)).setText(R.string.language_default);
        ((TextView) findViewById(R.id.tv_confirm)).setText(R.string.confirm);
    }

    /**
     * Same locale switch as applyLocale, but for a given code. Here "NA" is replaced before the
     * empty check, so an empty argument ends up as the literal "NA" rather than the default.
     */
    public void applyLocaleForCode(String code) {
        String defaultLanguageLocation = prefs.getStaticString("KEY_LANGUAGE_LOCATION_DEFAULT");
        if (code.equalsIgnoreCase("NA")) {
            code = defaultLanguageLocation;
        }
        if (code.isEmpty()) {
            code = "NA";
        }
        String[] split = code.split(" ");
        Locale locale;
        if (split.length > 1) {
            locale = new Locale(split[0], split[1]);
        } else {
            locale = new Locale(split[0]);
        }
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.language);
        ((TextView) findViewById(R.id.tv_default)).setText(R.string.language_default);
        ((TextView) findViewById(R.id.tv_confirm)).setText(R.string.confirm);
    }

    /**
     * Gives back, done and all 21 language rows, including the default row, one shared listener.
     * onLanguageClick tells them apart by view id.
     */
    public void bindClickListeners() {
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);
        marginStartView = findViewById(R.id.view_margin_start);
        doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(clickListener);
        RelativeLayout defaultBtn = (RelativeLayout) findViewById(R.id.btn_default);
        RelativeLayout enBtn = (RelativeLayout) findViewById(R.id.btn_en);
        RelativeLayout viBtn = (RelativeLayout) findViewById(R.id.btn_vi);
        RelativeLayout jaBtn = (RelativeLayout) findViewById(R.id.btn_ja);
        RelativeLayout deBtn = (RelativeLayout) findViewById(R.id.btn_de);
        RelativeLayout zhCnBtn = (RelativeLayout) findViewById(R.id.btn_zh_cn);
        RelativeLayout zhTwBtn = (RelativeLayout) findViewById(R.id.btn_zh_tw);
        RelativeLayout frBtn = (RelativeLayout) findViewById(R.id.btn_fr);
        RelativeLayout ruBtn = (RelativeLayout) findViewById(R.id.btn_ru);
        RelativeLayout esBtn = (RelativeLayout) findViewById(R.id.btn_es);
        RelativeLayout esUsBtn = (RelativeLayout) findViewById(R.id.btn_es_us);
        RelativeLayout hiBtn = (RelativeLayout) findViewById(R.id.btn_hi);
        RelativeLayout ptBtn = (RelativeLayout) findViewById(R.id.btn_pt);
        RelativeLayout inBtn = (RelativeLayout) findViewById(R.id.btn_in);
        RelativeLayout thBtn = (RelativeLayout) findViewById(R.id.btn_th);
        RelativeLayout koBtn = (RelativeLayout) findViewById(R.id.btn_ko);
        RelativeLayout trBtn = (RelativeLayout) findViewById(R.id.btn_tr);
        RelativeLayout arBtn = (RelativeLayout) findViewById(R.id.btn_ar);
        RelativeLayout itBtn = (RelativeLayout) findViewById(R.id.btn_it);
        RelativeLayout msBtn = (RelativeLayout) findViewById(R.id.btn_ms);
        RelativeLayout bnBtn = (RelativeLayout) findViewById(R.id.btn_bn);
        defaultBtn.setOnClickListener(clickListener);
        enBtn.setOnClickListener(clickListener);
        viBtn.setOnClickListener(clickListener);
        jaBtn.setOnClickListener(clickListener);
        deBtn.setOnClickListener(clickListener);
        zhCnBtn.setOnClickListener(clickListener);
        zhTwBtn.setOnClickListener(clickListener);
        frBtn.setOnClickListener(clickListener);
        ruBtn.setOnClickListener(clickListener);
        esBtn.setOnClickListener(clickListener);
        esUsBtn.setOnClickListener(clickListener);
        hiBtn.setOnClickListener(clickListener);
        ptBtn.setOnClickListener(clickListener);
        inBtn.setOnClickListener(clickListener);
        thBtn.setOnClickListener(clickListener);
        koBtn.setOnClickListener(clickListener);
        trBtn.setOnClickListener(clickListener);
        arBtn.setOnClickListener(clickListener);
        itBtn.setOnClickListener(clickListener);
        msBtn.setOnClickListener(clickListener);
        bnBtn.setOnClickListener(clickListener);
    }

    /**
     * The field is initialized when the activity is constructed, so it is already non-null when
     * bindClickListeners runs inside onCreate.
     */
    @SuppressLint("NonConstantResourceId")
    View.OnClickListener clickListener = v -> onLanguageClick(v);

    /**
     * The configuration is not inspected; initialization finishing is the only trigger to load the
     * ad.
     */
    private void onAppLovinInitialized(AppLovinSdkConfiguration config) {
        showAd();
    }

    /**
     * Language rows set the pending code and refresh the highlight without saving or changing the
     * locale. Done stores KEY_SHOWED_LANGUAGE_FIRST as true on every press, persists the choice,
     * and finishes only in the first-launch flow. Elsewhere the screen stays open with the new
     * language applied.
     */
    private void onLanguageClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ar:
                selectedLanguage = "ar";
                updateSelection("ar");
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_bn:
                selectedLanguage = "bn";
                updateSelection("bn");
                break;
            case R.id.btn_de:
                selectedLanguage = "de";
                updateSelection("de");
                break;
            case R.id.btn_default:
                // The default row stores "NA", which the locale methods replace with
                // KEY_LANGUAGE_LOCATION_DEFAULT.
                selectedLanguage = "NA";
                updateSelection("NA");
                break;
            case R.id.btn_done:
                prefs.saveStaticBoolean("KEY_SHOWED_LANGUAGE_FIRST", true);
                applySavedLanguage();
                if (firstLanguageSetup) {
                    finish();
                }
                break;
            case R.id.btn_en:
                selectedLanguage = "en";
                updateSelection("en");
                break;
            case R.id.btn_es:
                selectedLanguage = "es";
                updateSelection("es");
                break;
            case R.id.btn_es_us:
                // The space matters: the locale split reads "es US" as language es with country
                // US.
                selectedLanguage = "es US";
                updateSelection("es US");
                break;
            case R.id.btn_fr:
                selectedLanguage = "fr";
                updateSelection("fr");
                break;
            case R.id.btn_hi:
                selectedLanguage = "hi";
                updateSelection("hi");
                break;
            case R.id.btn_in:
                selectedLanguage = "in";
                updateSelection("in");
                break;
            case R.id.btn_it:
                selectedLanguage = "it";
                updateSelection("it");
                break;
            case R.id.btn_ja:
                selectedLanguage = "ja";
                updateSelection("ja");
                break;
            case R.id.btn_ko:
                selectedLanguage = "ko";
                updateSelection("ko");
                break;
            case R.id.btn_ms:
                selectedLanguage = "ms";
                updateSelection("ms");
                break;
            case R.id.btn_pt:
                selectedLanguage = "pt";
                updateSelection("pt");
                break;
            case R.id.btn_ru:
                selectedLanguage = "ru";
                updateSelection("ru");
                break;
            case R.id.btn_th:
                selectedLanguage = "th";
                updateSelection("th");
                break;
            case R.id.btn_tr:
                selectedLanguage = "tr";
                updateSelection("tr");
                break;
            case R.id.btn_vi:
                selectedLanguage = "vi";
                updateSelection("vi");
                break;
            case R.id.btn_zh_cn:
                selectedLanguage = "zh CN";
                updateSelection("zh CN");
                break;
            case R.id.btn_zh_tw:
                selectedLanguage = "zh TW";
                updateSelection("zh TW");
                break;
        }
    }

    /**
     * Builds BatteryDatabase from the application context. The pending code starts as the stored
     * one, and updateSelection treats an empty value as "NA". firstLanguageSetup stays false when
     * there are no extras or the key is absent.
     */
    private void loadSettings() {
        BatteryDatabase batteryDatabase = new BatteryDatabase(getApplicationContext());
        prefs = batteryDatabase;
        selectedLanguage = batteryDatabase.getStaticString("KEY_LANGUAGE_LOCATION");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            firstLanguageSetup = extras.getBoolean("EXTRA_SETTING_FIRST_LANGUAGE", false);
        }
    }

    /**
     * The callback is created enabled, so it always intercepts system back. During first-launch
     * setup it consumes the press without finishing, which leaves done as the only way out.
     */
    public void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!firstLanguageSetup) {
                    finish();
                }
            }
        });
    }

    /**
     * Releases the native ad before the activity's own teardown, then requests a garbage
     * collection.
     */
    @Override
    public void onDestroy() {
        NativeAdsView nativeAdsView = this.adsView;
        if (nativeAdsView != null) {
            nativeAdsView.destroyAd();
        }
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    /**
     * Paints the status and navigation bars with the app background colour.
     */
    public void applyWindowStyle() {
        SystemUtils.setStatusBarColor(getWindow(), getResources().getColor(R.color.color_app_bg));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));
    }

    /**
     * Bold for the title and confirm labels, regular for the default label and every language
     * label.
     */
    private void setupTextViews() {
        FontManager fontHelper = new FontManager(this);
        fontHelper.applyBold((TextView) findViewById(R.id.tv_title));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_confirm));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_default));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_en));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_vi));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_ja));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_de));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_zh_cn));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_zh_tw));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_fr));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_ru));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_es));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_es_us));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_hi));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_pt));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_in));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_th));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_ko));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_tr));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_ar));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_it));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_ms));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_bn));
    }

    /**
     * Reapplies the locale only when the lowercased new code differs from the stored string, then
     * always stores the code exactly as given. Because the stored value keeps its case, choosing
     * "zh CN" again compares "zh cn" with "zh CN" and still reapplies the locale.
     */
    public void saveLanguage(String str) {
        String staticString = prefs.getStaticString("KEY_LANGUAGE_LOCATION");
        if (!str.toLowerCase().equals(staticString)) {
            applyLocaleForCode(str);
        }
        prefs.saveStaticString("KEY_LANGUAGE_LOCATION", str);
    }

    /**
     * Failures while loading the ad are swallowed, so a broken ad never takes the language screen
     * down.
     */
    public void showAd() {
        try {
            adsView.loadAd(logTag, false, false);
        } catch (Exception unused) {

        }
    }

    /**
     * Both the argument and the stored code are normalized from empty to "NA" before comparing.
     * Outside first-launch setup, done shows only when they differ ignoring case: with "fr"
     * stored, clicking en shows done and clicking fr hides it.
     */
    public void updateSelection(String savedLanguage) {
        // "NA" selects the stored default language
        if (savedLanguage.isEmpty()) {
            savedLanguage = "NA";
        }
        String saved = prefs.getStaticString("KEY_LANGUAGE_LOCATION");
        if (saved.isEmpty()) {
            saved = "NA";
        }
        if (firstLanguageSetup) {
            doneButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            marginStartView.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            marginStartView.setVisibility(View.GONE);
            if (saved.equalsIgnoreCase(savedLanguage)) {
                doneButton.setVisibility(View.GONE);
            } else {
                doneButton.setVisibility(View.VISIBLE);
            }
        }
        // Every row is cleared first, so at most one stays highlighted after the match below.
        findViewById(R.id.btn_default).setSelected(false);
        findViewById(R.id.btn_en).setSelected(false);
        findViewById(R.id.btn_vi).setSelected(false);
        findViewById(R.id.btn_ja).setSelected(false);
        findViewById(R.id.btn_de).setSelected(false);
        findViewById(R.id.btn_zh_cn).setSelected(false);
        findViewById(R.id.btn_zh_tw).setSelected(false);
        findViewById(R.id.btn_fr).setSelected(false);
        findViewById(R.id.btn_ru).setSelected(false);
        findViewById(R.id.btn_es).setSelected(false);
        findViewById(R.id.btn_es_us).setSelected(false);
        findViewById(R.id.btn_hi).setSelected(false);
        findViewById(R.id.btn_pt).setSelected(false);
        findViewById(R.id.btn_in).setSelected(false);
        findViewById(R.id.btn_th).setSelected(false);
        findViewById(R.id.btn_ko).setSelected(false);
        findViewById(R.id.btn_tr).setSelected(false);
        findViewById(R.id.btn_ar).setSelected(false);
        findViewById(R.id.btn_it).setSelected(false);
        findViewById(R.id.btn_ms).setSelected(false);
        findViewById(R.id.btn_bn).setSelected(false);

        // Matching ignores case, so "zh cn" selects the same row as "zh CN". A code outside the
        // list leaves every row unselected.
        if (savedLanguage.equalsIgnoreCase("NA")) {
            findViewById(R.id.btn_default).setSelected(true);
        } else if (savedLanguage.equalsIgnoreCase("en")) {
            findViewById(R.id.btn_en).setSelected(true);
        } else if (savedLanguage.equalsIgnoreCase("vi")) {
            findViewById(R.id.btn_vi).setSelected(true);
        } else if (savedLanguage.equalsIgnoreCase("ja")) {
            findViewById(R.id.btn_ja).setSelected(true);
        } else if (savedLanguage.equalsIgnoreCase("de")) {
            findViewById(R.id.btn_de).setSelected(true);
        } else if (savedLanguage.equalsIgnoreCase("zh CN")) {
            findViewById(R.id.btn_zh_cn).setSelected(true);
        } else if (savedLanguage.equalsIgnoreCase("zh TW")) {
            findViewById(R.id.btn_zh_tw).setSelected(true);
        } else if (savedLanguage.equalsIgnoreCase("fr")) {
            findViewById(R.id.btn_fr).setSelected(true);
        } else if (savedLanguage.equalsIgnoreCase("ru")) {
            findViewById(R.id.btn_ru).setSelected(true);
        } else if (savedLanguage.equalsIgnoreCase("es")) {
            findViewById(R.id.btn_es).setSelected(true);
        } else if (savedLanguage.equalsIgnoreCase("es US")) {
            findViewById(R.id.btn_es_us).setSelected(true);
        } else if (savedLanguage.equalsIgnoreCase("hi")) {
            findViewById(R.id.btn_hi).setSelected(true);
        } else if (savedLanguage.equalsIgnoreCase("pt")) {
            findViewById(R.id.btn_pt).setSelected(true);
        } else if (savedLanguage.equalsIgnoreCase("in")) {
            findViewById(R.id.btn_in).setSelected(true);
        } else if (savedLanguage.equalsIgnoreCase("th")) {
            findViewById(R.id.btn_th).setSelected(true);
        } else if (savedLanguage.equalsIgnoreCase("ko")) {
            findViewById(R.id.btn_ko).setSelected(true);
        } else if (savedLanguage.equalsIgnoreCase("ar")) {
            findViewById(R.id.btn_ar).setSelected(true);
        } else if (savedLanguage.equalsIgnoreCase("tr")) {
            findViewById(R.id.btn_tr).setSelected(true);
        } else if (savedLanguage.equalsIgnoreCase("it")) {
            findViewById(R.id.btn_it).setSelected(true);
        } else if (savedLanguage.equalsIgnoreCase("ms")) {
            findViewById(R.id.btn_ms).setSelected(true);
        } else if (savedLanguage.equalsIgnoreCase("bn")) {
            findViewById(R.id.btn_bn).setSelected(true);
        }
    }
}
