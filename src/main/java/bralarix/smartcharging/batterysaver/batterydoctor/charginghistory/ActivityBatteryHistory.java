/*
 * Shows a battery history screen. The top part shows live battery level, health, voltage,
 * temperature and plug state from the sticky ACTION_BATTERY_CHANGED broadcast. Below it are
 * figures for the last charge, status counts drawn as a pie chart, and a newest-first list of
 * charge and discharge records, all read from BatteryDatabase. refreshAll rereads the stored
 * figures at creation and one second after the plug state changes, while a one-second Handler loop
 * counts the time since the stored charge end. Tapping a tile sets cardType and goes through
 * showDetailAd, which may first try an interstitial before opening the matching detail card in
 * HistoryInfoPanel or BatteryHistoryPanel. Back presses close those layers one at a time before
 * the screen finishes and hands back its ad tap counter.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.charginghistory;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.safedk.android.utils.Logger;

import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMaxActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.SettingActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.NativeAdsView;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.AdsConfig;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.smartcharging.batterysaver.batterydoctor.battery.BatteryMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.view.ProgressWaveView;
import bralarix.smartcharging.batterysaver.batterydoctor.view.RoundCornerProgressBar;

import app.history.info.HistoryInfoPanel;
import app.history.info.BatteryHistoryPanel;

import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.adapter.ChargingHistoryAdapter;

import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryUseHistoryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import bralarix.smartcharging.batterysaver.batterydoctor.compare.HistorySortByTimeDecrease;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.battery.BatteryDatabase;

import sdkinit.SdkInitHelper;

import app.ads2.InterstitialAdManager;
import app.ads2.InterstitialDisplayListener;

import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;

/**
 * Also acts as the pie chart's selection listener: onValueSelected and onNothingSelected switch
 * the centre text between the total charge count and the percentage of the tapped slice.
 */
public class ActivityBatteryHistory extends AppCompatActivity implements OnChartValueSelectedListener {
    /**
     * Number of the detail card chosen last, -1 until the first tap. 0 to 11 are single-value
     * cards, 12 to 16 are record cards, 17 is the record detail panel and 18 is the history list,
     * as dispatched in showSelectedCard. The update methods compare this value with their own card
     * number and push fresh text only into the card that matches.
     */
    public int cardType = -1;
    private final String tag = "BM_History";
    private BatteryDatabase preferenceStore;
    private PieChart batteryPieChart;

    private TextView lastChargeValueText;
    private ProgressWaveView batteryWaveView;
    private TextView batteryLevelText;
    private TextView batteryHealthText;
    private TextView voltageValueText;
    private TextView temperatureValueText;
    private ImageView chargingIcon;
    private TextView healthyCountText;
    private TextView normalCountText;
    private TextView overCountText;
    /**
     * Highest total status count already drawn. updatePieChart rebuilds the chart only when the
     * new total is larger, so the starting value of 0 makes the first nonzero total draw.
     */
    private int lastTotalCount = 0;
    /**
     * The three status counts come from the KEY_STATUS_* entries in updateChargeStats.
     * updatePieChart and both chart listener methods reuse them, so updateChargeStats has to run
     * before the chart is rebuilt.
     */
    private int healthyCount = 0;
    private int normalCount = 0;
    private int overCount = 0;
    private TextView lastChargeTimeText;
    private TextView lastChargeDateText;
    private TextView lastChargeStatusText;
    private TextView chargerModeText;
    private ImageView chargerModeIcon;
    private TextView quantityFromText;
    private TextView quantityToText;
    private TextView chargeStartTimeText;
    private TextView chargeEndTimeText;
    private RoundCornerProgressBar chargeProgressBar;
    private TextView fullChargeTimeText;
    private TextView overchargedTimeText;
    private TextView durationValueText;
    private TextView chargedQuantityText;
    private TextView chargedRateText;
    private RecyclerView historyRecyclerView;
    /**
     * Gate for the ad flow: tryShowAd does nothing while this is false. It starts true, the launch
     * extras can clear it, and UserPresentReceiver sets it again on unlock.
     */
    private boolean isPhoneUnlocked;
    private TextView chargeCountText;
    private ImageView chartItemColorIcon;
    /**
     * Stays null until a refresh first finds a stored charge. The null check in updateChargeStats
     * is what keeps the elapsed-time loop from being started twice.
     */
    private Handler timerHandler;
    private final Runnable timerRunnable;
    private NativeAdsView nativeAdsView;
    /**
     * Read from EXTRA_SHOW_BUTTON_SETTING. Besides showing the settings button, loadRemoteConfig
     * uses it to decide whether a remote config fetch runs before the native ad loads.
     */
    private boolean showSettingButton = false;
    private UserPresentReceiver userPresentReceiver;
    private float batteryTemperature = 0;
    private int batteryLevel = 0;
    /**
     * Last EXTRA_PLUGGED value seen. 0 means running on battery, and the receiver compares each
     * new value with this one to detect plugging and unplugging.
     */
    private int pluggedState = 0;
    /**
     * Raw EXTRA_VOLTAGE value. updateBatteryInfo treats numbers above 100 as millivolts.
     */
    private int batteryVoltage = 0;
    private int batteryHealth = 0;
    /**
     * Read from EXTRA_IS_CAN_CALL_BACK_HOME and true by default. When it is false, the live
     * battery panel is hidden and the receiver stops updating it. The home button then also
     * finishes without opening BatteryMaxActivity.
     */
    private boolean showBatteryInfo = true;
    /**
     * Refilled in place by loadChargeRecords. This instance is the one passed to the adapter, and
     * notifyDataSetChanged follows each refill.
     */
    private final ArrayList<BatteryUseHistoryItem> chargeRecords = new ArrayList<>();
    private ChargingHistoryAdapter historyAdapter;
    /**
     * Taps counted since the last ad attempt. It can arrive in the launch extras, grows by 1 per
     * detail tap and by 2 when the monitor opens, and is returned from finish so the caller can go
     * on counting.
     */
    private long adCounter = 0;
    /**
     * Number of taps between ad attempts. It is 3 until updateAdThreshold reads a value from
     * AdsConfig.
     */
    private long adThreshold = 3L;
    private AdsConfig adManager;
    private FirebaseRemoteConfig remoteConfig;
    private int appVersionCode;
    /**
     * Time of the last accepted click. onButtonClick drops clicks that come within 500 ms of it.
     */
    private long lastClickTime;
    View.OnClickListener clickListener;
    Runnable adRunnable;
    long lastBackTime;
    private InterstitialAdManager nativeAdLoader;
    private final AppLovinSdk.SdkInitializationListener sdkListener;
    /**
     * True once the ad SDK reports that it is initialized, or after an exception while checking.
     * tryShowAd needs it together with isPhoneUnlocked.
     */
    private boolean sdkReady;
    /**
     * Set while an interstitial opened from showDetailAd is on screen, and cleared in onDismissed.
     * handleBack ignores back presses while it is set.
     */
    private boolean adLoading;
    private FontManager fontManager;
    private BatteryHistoryPanel chargeEventTracker;
    private HistoryInfoPanel historyPresenter;
    /**
     * This field and the text, color and resource fields after it cache the last computed display
     * values. The send*Card methods can then open a card without recomputing, so each card is only
     * as fresh as the last updateBatteryInfo or updateChargeStats call.
     */
    private int batteryColor;
    private String healthText;
    private int healthColor;
    private Handler refreshHandler;
    private Handler adHandler;
    /**
     * Set by the receiver when the plug state differs from the stored one, and cleared again on
     * the same broadcast once the delayed refresh is scheduled.
     */
    private boolean pluggedChanged;
    private final BroadcastReceiver batteryReceiver;
    private String voltageText;
    private String temperatureText;
    private int temperatureColor;
    /**
     * Stored end time of the last charge in milliseconds. The timer reads it on every tick, and a
     * value of 0 or less means no charge is recorded.
     */
    private long lastChargeEndTime;
    private String levelText;
    private String elapsedTimeText;
    private String lastChargeStartText;
    private String modeText;
    private int modeIconRes;
    private int chargeRateColor;
    private String chargeQuantityText;
    private String chargeRateText;
    private String chargeDurationText;
    private int statusIconRes;
    private int statusDescRes;
    private String statusText;
    private int statusColor;
    private ImageView batteryStatusIcon;
    private View noItemImageView;
    private View noItemTextView;
    private ImageView chargingCountIcon;
    private View usageMainView;
    private View recyclerContainerView;
    private View chargeSubInfoView;

    public ActivityBatteryHistory() {
        // Callback handed to initializeSdk. It marks the SDK ready and retries the ad path.
        this.sdkListener = configuration -> onSdkInitialized(configuration);
        this.sdkReady = false;
        this.timerRunnable = new Runnable() {
            @Override
            public void run() {
                // lastChargeEndTime holds KEY_HISTORY_CHARGING_TIME_END, so this counts the time
                // since that stored moment. Example: 3725 s gives 01:02:05.
                int totalSeconds = (int) ((System.currentTimeMillis() - lastChargeEndTime) / 1000);
                int minutes = totalSeconds / 60;
                int seconds = totalSeconds % 60;
                int hours = minutes / 60;
                minutes = minutes % 60;
                elapsedTimeText = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
                lastChargeValueText.setText(elapsedTimeText);
                // Card 8 shows the same elapsed time, so an open card ticks along with the main
                // view.
                if (cardType == 8) {
                    historyPresenter.setValue(elapsedTimeText);
                }
                // Reposts itself every second. The loop stops only when onDestroy removes the
                // callback.
                timerHandler.postDelayed(this, 1000);
            }
        };
        this.clickListener = view -> onButtonClick(view);
        // Opens the card for the current cardType. refreshWithDelay posts it 200 ms after an
        // interstitial closes.
        this.adRunnable = () -> showSelectedCard();
        this.isPhoneUnlocked = true;
        this.batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Drops broadcasts that have no extras or no action, so the getIntExtra reads
                // below always have a bundle to read from.
                if (context == null || getApplicationContext() == null || intent.getExtras() == null || intent.getAction() == null) {
                    return;
                }
                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    // -1 is only the fallback for a missing extra. Any difference from the stored
                    // state raises pluggedChanged; for example, plugging into AC turns 0 into
                    // BATTERY_PLUGGED_AC and schedules one refresh.
                    final int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    if (pluggedState != plugged) {
                        pluggedChanged = true;
                        pluggedState = plugged;
                    }
                    batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so a reading of 312
                    // becomes 31.2.
                    batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f;
                    batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                    batteryHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                }

                // Skipped when the battery panel is hidden, though the fields above are still kept
                // current for any later use.
                if (showBatteryInfo) {
                    updateBatteryInfo();
                }
                // One second after a plug change is seen, refreshAll rereads the stored
                // statistics, the chart and the record list. The Handler is created on first need.
                if (pluggedChanged) {
                    pluggedChanged = false;
                    if (refreshHandler == null) {
                        refreshHandler = new Handler();
                    }
                    refreshHandler.postDelayed(refreshRunnable, 1000);
                }
            }
        };
        // Assigned here in the constructor, before onStart registers the receiver, so the receiver
        // always has a runnable to post.
        this.refreshRunnable = () -> refreshAll();
    }

    /**
     * Starts the given intent from the given context. A null intent is ignored rather than passed
     * on.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Shared click handler for every tile and button. A click less than 500 ms after the last
     * accepted one is dropped. Otherwise the ad preference is read once, and each tile id is
     * mapped to a card number for showDetailAd. Any exception is caught and ignored, which leaves
     * the screen as it was.
     */
    private void onButtonClick(View view) {
        try {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime < 500) {
                return;
            }
            lastClickTime = currentTime;
            boolean enableAd = BillingDataSource.ShowAdsPrefs.shouldShowAds(this);
            int viewId = view.getId();
            switch (viewId) {
                case R.id.btn_back:
                    handleBack();
                    break;
                // The card numbers used here must match the cases in showSelectedCard and the
                // cardType checks in the update methods. For example, battery health is 2 here, in
                // updateBatteryInfo and in the dispatcher.
                case R.id.btn_battery_health:
                    showDetailAd(enableAd, 2);
                    break;
                case R.id.btn_battery_information:
                    showDetailAd(enableAd, 1);
                    break;
                case R.id.btn_battery_monitor:
                    openBatteryMonitor();
                    break;
                case R.id.btn_battery_temp:
                    showDetailAd(enableAd, 3);
                    break;
                case R.id.btn_battery_volt:
                    showDetailAd(enableAd, 4);
                    break;
                case R.id.btn_charging_rate:
                    showDetailAd(enableAd, 11);
                    break;
                case R.id.btn_last_charge_time:
                    showDetailAd(enableAd, 8);
                    break;
                case R.id.btn_results_home:
                    // With the battery panel enabled, the home button also opens
                    // BatteryMaxActivity before closing this screen.
                    if (showBatteryInfo) {
                        startActivitySafely(this, new Intent(this, BatteryMaxActivity.class));
                    }
                    finish();
                    break;
                case R.id.btn_charge_duration:
                    showDetailAd(enableAd, 9);
                    break;
                case R.id.btn_charge_history:
                    showDetailAd(enableAd, 18);
                    break;
                // Both quantity buttons open the same card, 10.
                case R.id.btn_charge_quantity:
                case R.id.btn_charge_quantity_2:
                    showDetailAd(enableAd, 10);
                    break;
                case R.id.btn_charge_status:
                    showDetailAd(enableAd, 5);
                    break;
                case R.id.btn_charge_time:
                    showDetailAd(enableAd, 7);
                    break;
                case R.id.btn_charger_type:
                    showDetailAd(enableAd, 6);
                    break;
                case R.id.btn_charging_count:
                    showDetailAd(enableAd, 0);
                    break;
                case R.id.btn_history_charge_status:
                    showDetailAd(enableAd, 12);
                    break;
                case R.id.btn_history_charge_total_info:
                    showDetailAd(enableAd, 14);
                    break;
                case R.id.btn_history_charger_type:
                    showDetailAd(enableAd, 13);
                    break;
                case R.id.btn_history_info_screen_off:
                    showDetailAd(enableAd, 16);
                    break;
                case R.id.btn_history_info_screen_on:
                    showDetailAd(enableAd, 15);
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_battery_usage);
        isPhoneUnlocked = true;
        adManager = new AdsConfig(this);
        fontManager = new FontManager(getApplicationContext());

        // The extras must be read before initViews, which uses them to show or hide the settings
        // button and the battery panel. They must also be read before initAds, whose ad path
        // checks isPhoneUnlocked.
        readIntentExtras();
        // refreshAll and updateBatteryInfo's temperature unit lookup both read this store, so it
        // is created before either runs.
        preferenceStore = new BatteryDatabase(getApplicationContext());
        initViews();
        applyFonts();
        setupWindowColors();
        setupPieChart();

        initAds();
        // refreshAll runs before the two panels below are created. cardType is still -1 at this
        // point, so none of its panel calls are reached.
        refreshAll();
        setupBackCallback();

        // The panels exist by the time onStart registers the battery receiver, whose updates can
        // call historyPresenter.
        chargeEventTracker = new BatteryHistoryPanel(this, fontManager);
        historyPresenter = new HistoryInfoPanel(this, fontManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // ACTION_BATTERY_CHANGED is a sticky broadcast. Registering for it delivers the current
        // battery state at once, so the live panel fills without waiting for a change.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Paired with the registration in onStart. A failure to unregister, such as for a
            // receiver that is not registered, is ignored.
            unregisterReceiver(batteryReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        // Releases resources in this order: the database, then any pending runnable on each of the
        // three handlers so none runs after destruction, then the native ad view and the unlock
        // receiver.
        if (preferenceStore != null) {
            preferenceStore.closeDatabase();
            preferenceStore = null;
        }

        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
        timerHandler = null;

        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
        refreshHandler = null;

        if (adHandler != null) {
            adHandler.removeCallbacks(adRunnable);
        }
        adHandler = null;

        if (nativeAdsView != null) {
            nativeAdsView.destroyAd();
        }

        if (userPresentReceiver != null) {
            try {
                unregisterReceiver(userPresentReceiver);
            } catch (Exception ignored) {
            }
            userPresentReceiver = null;
        }

        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    public void initViews() {
        Intent intent = new Intent();
        intent.setAction("BM_HIDE_FULL_DIALOG");
        sendBroadcast(intent);

        batteryPieChart = findViewById(R.id.chart_battery_charge_count);
        chargeCountText = findViewById(R.id.tv_chart_battery_charge_count);
        chartItemColorIcon = findViewById(R.id.img_chart_item_color);
        chargingCountIcon = findViewById(R.id.img_charging_count);

        RelativeLayout btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(clickListener);

        FrameLayout btnSetting = findViewById(R.id.btn_setting);
        btnSetting.setOnClickListener(view -> openSettings(view));
        // showSettingButton was already read from the launch extras by the time this runs.
        btnSetting.setVisibility(showSettingButton ? View.VISIBLE : View.GONE);

        batteryWaveView = findViewById(R.id.pb_battery_progressbar);
        batteryLevelText = findViewById(R.id.tv_battery_level);
        batteryHealthText = findViewById(R.id.tv_battery_healthy_value);
        voltageValueText = findViewById(R.id.tv_battery_voltage_value);
        temperatureValueText = findViewById(R.id.tv_battery_temperature_value);
        chargingIcon = findViewById(R.id.ic_charging);

        healthyCountText = findViewById(R.id.value_info_healthy);
        normalCountText = findViewById(R.id.value_info_normal);
        overCountText = findViewById(R.id.value_info_over);

        lastChargeTimeText = findViewById(R.id.last_charge_time);
        lastChargeDateText = findViewById(R.id.last_charge_date);
        lastChargeValueText = findViewById(R.id.value_last_charge);
        lastChargeStatusText = findViewById(R.id.last_charge_status);
        batteryStatusIcon = findViewById(R.id.img_battery_status);

        chargerModeText = findViewById(R.id.tv_charger_mode);
        chargerModeIcon = findViewById(R.id.img_charger_mode);

        quantityFromText = findViewById(R.id.value_quantity_from);
        quantityToText = findViewById(R.id.value_quantity_to);

        chargeStartTimeText = findViewById(R.id.tv_charging_time_start);
        chargeEndTimeText = findViewById(R.id.tv_charging_time_end);

        chargeProgressBar = findViewById(R.id.prg_charging_time_info);
        fullChargeTimeText = findViewById(R.id.value_full_charging_time);
        overchargedTimeText = findViewById(R.id.value_overcharged_charging_time);
        chargeSubInfoView = findViewById(R.id.view_charge_sub_info);

        durationValueText = findViewById(R.id.value_duration);
        chargedQuantityText = findViewById(R.id.charged_quantity_value);
        chargedRateText = findViewById(R.id.charged_rate_value);

        findViewById(R.id.btn_battery_monitor).setOnClickListener(clickListener);
        findViewById(R.id.btn_charge_history).setOnClickListener(clickListener);
        findViewById(R.id.btn_results_home).setOnClickListener(clickListener);

        View batteryInfoView = findViewById(R.id.view_battery_info);
        if (showBatteryInfo) {
            batteryInfoView.setVisibility(View.VISIBLE);
        } else {
            batteryInfoView.setVisibility(View.GONE);
        }

        usageMainView = findViewById(R.id.view_usage_main);
        recyclerContainerView = findViewById(R.id.view_recycler_view);
        historyRecyclerView = findViewById(R.id.recycler_view_charging_history);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The adapter is given the chargeRecords list that loadChargeRecords refills.
        historyAdapter = new ChargingHistoryAdapter(this, fontManager, chargeRecords);
        historyRecyclerView.setLayoutManager(layoutManager);
        historyRecyclerView.setAdapter(historyAdapter);
        // Tapping a row stores its position and then asks for record card 17 through the same ad
        // gate as the tiles.
        historyAdapter.setAdapterPosClickCallback(index -> onRecordSelected(index));

        noItemImageView = findViewById(R.id.img_no_item);
        noItemTextView = findViewById(R.id.tv_no_item);

        findViewById(R.id.btn_charging_count).setOnClickListener(clickListener);
        findViewById(R.id.btn_charge_status).setOnClickListener(clickListener);
        findViewById(R.id.btn_charger_type).setOnClickListener(clickListener);
        findViewById(R.id.btn_charge_time).setOnClickListener(clickListener);
        findViewById(R.id.btn_last_charge_time).setOnClickListener(clickListener);
        findViewById(R.id.btn_battery_information).setOnClickListener(clickListener);
        findViewById(R.id.btn_battery_health).setOnClickListener(clickListener);
        findViewById(R.id.btn_battery_volt).setOnClickListener(clickListener);
        findViewById(R.id.btn_battery_temp).setOnClickListener(clickListener);
        findViewById(R.id.btn_charge_duration).setOnClickListener(clickListener);

        View btnQuantity1 = findViewById(R.id.btn_charge_quantity);
        View btnQuantity2 = findViewById(R.id.btn_charge_quantity_2);
        btnQuantity1.setOnClickListener(clickListener);
        btnQuantity2.setOnClickListener(clickListener);

        findViewById(R.id.btn_charging_rate).setOnClickListener(clickListener);

        findViewById(R.id.btn_history_charge_status).setOnClickListener(clickListener);
        findViewById(R.id.btn_history_charger_type).setOnClickListener(clickListener);
        findViewById(R.id.btn_history_charge_total_info).setOnClickListener(clickListener);
        findViewById(R.id.btn_history_info_screen_on).setOnClickListener(clickListener);
        findViewById(R.id.btn_history_info_screen_off).setOnClickListener(clickListener);
    }

    @Override
    public void finish() {
        try {
            Intent resultIntent = new Intent();
            // Returns the tap counter with RESULT_OK so the caller can keep counting toward the
            // next ad. Every path that closes the screen, back or home, passes through here.
            resultIntent.putExtra("EXTRA_COUNT_SHOW_FULL_AD", adCounter);
            setResult(Activity.RESULT_OK, resultIntent);
        } catch (Exception ignored) {
        }
        super.finish();
    }

    public void setupBackCallback() {
        // Sends system back through handleBack so the layered closing and the debounce apply to it
        // too.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack();
            }
        });
    }

    /**
     * Shapes the chart as a thin ring: an 80% hole and transparent circles, with entry labels, the
     * description and the legend all turned off. Rotation is disabled, and a tap highlights a
     * slice and calls onValueSelected on this activity.
     */
    public void setupPieChart() {
        batteryPieChart.setUsePercentValues(true);

        Description description = batteryPieChart.getDescription();
        description.setEnabled(false);

        batteryPieChart.setExtraOffsets(0, 0, 0, 0);
        batteryPieChart.setDragDecelerationFrictionCoef(0.95f);

        batteryPieChart.setDrawHoleEnabled(true);
        batteryPieChart.setHoleColor(Color.TRANSPARENT);
        batteryPieChart.setTransparentCircleColor(Color.TRANSPARENT);
        batteryPieChart.setTransparentCircleAlpha(110);

        batteryPieChart.setHoleRadius(80f);
        batteryPieChart.setTransparentCircleRadius(80f);

        batteryPieChart.setDrawCenterText(false);

        batteryPieChart.setDrawEntryLabels(false);
        batteryPieChart.setRotationAngle(0);

        batteryPieChart.setRotationEnabled(false);
        batteryPieChart.setHighlightPerTapEnabled(true);

        batteryPieChart.setOnChartValueSelectedListener(this);

        batteryPieChart.setNoDataTextTypeface(fontManager.getRegularTypeface());

        Legend legend = batteryPieChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setEnabled(false);
    }

    private void openBatteryMonitor() {
        // Opening the monitor counts as two taps toward the next ad. The updated count goes along
        // in the extras, and the monitor gets EXTRA_IS_CAN_CALL_BACK_HOME set to false.
        adCounter += 2L;
        Intent intent = new Intent(this, BatteryMonitorActivity.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_COUNT_SHOW_FULL_AD", adCounter);
        startActivitySafely(this, intent);
    }

    /**
     * Applies FontManager's regular or bold typeface to the labels and values by view id. It
     * relies on fontManager, which onCreate creates first.
     */
    public void applyFonts() {
        fontManager.applyRegular(chargeCountText);

        fontManager.applyBold(findViewById(R.id.title_actionbar));

        fontManager.applyRegular(findViewById(R.id.tv_disable));
        fontManager.applyRegular(findViewById(R.id.tv_ad_loading));

        fontManager.applyBold(findViewById(R.id.last_charge));
        fontManager.applyBold(findViewById(R.id.tv_charging_history));
        fontManager.applyBold(findViewById(R.id.last_charge_time));
        fontManager.applyRegular(findViewById(R.id.last_charge_date));
        fontManager.applyRegular(findViewById(R.id.label_last_charge_status));
        fontManager.applyBold(findViewById(R.id.last_charge_status));
        fontManager.applyRegular(findViewById(R.id.label_last_charge));
        fontManager.applyBold(findViewById(R.id.value_last_charge));

        fontManager.applyRegular(findViewById(R.id.tv_charger_label_mode));
        fontManager.applyBold(findViewById(R.id.tv_charger_mode));

        fontManager.applyRegular(findViewById(R.id.label_quantity));
        fontManager.applyBold(findViewById(R.id.charged_quantity_value));
        fontManager.applyBold(findViewById(R.id.value_quantity_from));
        fontManager.applyBold(findViewById(R.id.value_quantity_to));

        fontManager.applyRegular(findViewById(R.id.label_duration));
        fontManager.applyBold(findViewById(R.id.value_duration));

        fontManager.applyRegular(findViewById(R.id.label_full_charging_time));
        fontManager.applyBold(findViewById(R.id.value_full_charging_time));
        fontManager.applyRegular(findViewById(R.id.label_overcharged_charging_time));
        fontManager.applyBold(findViewById(R.id.value_overcharged_charging_time));

        fontManager.applyRegular(findViewById(R.id.tv_charging_time_start));
        fontManager.applyRegular(findViewById(R.id.tv_charging_time_end));

        fontManager.applyBold(findViewById(R.id.charged_rate_value));

        fontManager.applyRegular(findViewById(R.id.label_rate));

        fontManager.applyRegular(findViewById(R.id.label_info_healthy));
        fontManager.applyRegular(findViewById(R.id.label_info_full));
        fontManager.applyRegular(findViewById(R.id.label_info_over));

        fontManager.applyBold(findViewById(R.id.value_info_healthy));
        fontManager.applyBold(findViewById(R.id.value_info_normal));
        fontManager.applyBold(findViewById(R.id.value_info_over));

        fontManager.applyBold(findViewById(R.id.tv_battery_level));
        fontManager.applyRegular(findViewById(R.id.tv_battery));
        fontManager.applyRegular(findViewById(R.id.tv_battery_healthy_value));
        fontManager.applyRegular(findViewById(R.id.tv_battery_voltage_value));
        fontManager.applyRegular(findViewById(R.id.tv_battery_temperature_value));
        fontManager.applyBold(findViewById(R.id.tv_battery_monitor));

        fontManager.applyRegular(findViewById(R.id.tv_no_item));
    }

    private void setupWindowColors() {
        // The status bar and navigation bar both take the app background color.
        SystemUtils.setStatusBarColor(getWindow(), getResources().getColor(R.color.color_app_bg));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));
    }

    private void openSettings(View view) {
        Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
        intent.putExtra("EXTRA_SETTING_HIGHLIGHT", 1);
        startActivitySafely(this, intent);
    }

    /**
     * Decides whether the phone counts as unlocked. A false from EXTRA_IS_PHONE_UNLOCKED is
     * checked again against the keyguard, and becomes true when the keyguard is not restricting
     * input. Only if it stays false is a USER_PRESENT receiver registered to enable ads later.
     */
    private void readIntentExtras() {
        final KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        //noinspection deprecation
        final boolean locked = keyguardManager.inKeyguardRestrictedInputMode();
        final Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            isPhoneUnlocked = bundle.getBoolean("EXTRA_IS_PHONE_UNLOCKED", true);
            showSettingButton = bundle.getBoolean("EXTRA_SHOW_BUTTON_SETTING", false);
            showBatteryInfo = bundle.getBoolean("EXTRA_IS_CAN_CALL_BACK_HOME", true);
            // Carries the ad tap count over from the launching screen.
            adCounter = bundle.getLong("EXTRA_COUNT_SHOW_FULL_AD", 0);
        }
        if (!isPhoneUnlocked) isPhoneUnlocked = !locked;
        if (!isPhoneUnlocked) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            userPresentReceiver = new UserPresentReceiver();
            registerReceiver(userPresentReceiver, intentFilter);
        }
    }

    /**
     * The unlock receiver and the SDK callback set the two conditions at different times, and each
     * of them calls here, so the ad flow starts from whichever happens last.
     */
    private void tryShowAd() {
        if (isPhoneUnlocked && sdkReady) {
            loadRemoteConfig();
        }
    }

    /**
     * With a delay, the card opens 200 ms later on a Handler that is created on first use. Without
     * one, the card opens at once.
     */
    private void refreshWithDelay(boolean delay) {
        if (delay) {
            if (adHandler == null) {
                adHandler = new Handler();
            }
            adHandler.postDelayed(adRunnable, 200);
        } else {
            showSelectedCard();
        }
    }

    /**
     * Formats the cached battery fields for the live panel. When the open card shows one of them
     * (1 level, 2 health, 3 temperature, 4 voltage), it updates that card too.
     */
    private void updateBatteryInfo() {
        levelText = String.format(Locale.getDefault(), "%d%%", batteryLevel);
        // 20% and below uses the warning color, so 20 shows in that color while 21 uses the wave
        // color.
        if (batteryLevel <= 20) {
            batteryColor = getResources().getColor(R.color.color_battery_charge_over);
        } else {
            batteryColor = getResources().getColor(R.color.color_progress_wave_battery_info);
        }
        batteryLevelText.setText(levelText);
        batteryWaveView.setProgress(batteryLevel);
        batteryWaveView.setWaveColor(batteryColor);

        if (cardType == 1) {
            historyPresenter.setValueColor(levelText, batteryColor);
        }

        // A health code not listed below leaves healthText and healthColor as the previous call
        // set them.
        switch (batteryHealth) {
            case BatteryManager.BATTERY_HEALTH_COLD:
                healthText = getString(R.string.battery_health_Cold);
                healthColor = getResources().getColor(R.color.color_green);
                break;

            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthText = getString(R.string.battery_health_dead);
                healthColor = getResources().getColor(R.color.color_tv_model_value_warning);
                break;

            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthText = getString(R.string.battery_health_good);
                healthColor = getResources().getColor(R.color.color_green);
                break;

            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthText = getString(R.string.battery_health_overheat);
                healthColor = getResources().getColor(R.color.color_tv_model_value_warning);
                break;

            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthText = getString(R.string.battery_health_over_voltage);
                healthColor = getResources().getColor(R.color.color_tv_model_value_warning);
                break;

            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                healthText = getString(R.string.health_unknown);
                healthColor = getResources().getColor(R.color.color_green);
                break;

            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthText = getString(R.string.health_failure);
                healthColor = getResources().getColor(R.color.color_tv_model_value_warning);
                break;
        }
        batteryHealthText.setText(healthText);
        batteryHealthText.setTextColor(healthColor);

        if (cardType == 2) {
            historyPresenter.setValueColor(healthText, healthColor);
        }

        // Values above 100 are taken as millivolts and divided by 1000, so 4200 shows as 4.2 with
        // the unit. Smaller values are printed as they are.
        if (batteryVoltage > 100) {
            voltageText = String.format(Locale.getDefault(),
                    "%.1f" + getString(R.string.voltage_unit), batteryVoltage / 1000f);
        } else {
            voltageText = String.format(Locale.getDefault(),
                    "%.1f" + getString(R.string.voltage_unit), (float) batteryVoltage);
        }
        voltageValueText.setText(voltageText);

        if (cardType == 4) {
            historyPresenter.setValue(voltageText);
        }

        // The stored KEY_TEMP_UNIT_C flag chooses Celsius or Fahrenheit for display. The warning
        // threshold below always compares the Celsius value.
        if (preferenceStore.getStaticBoolean("KEY_TEMP_UNIT_C")) {
            temperatureText = String.format(Locale.getDefault(), getString(R.string.temperature_c_f), (double) batteryTemperature);
        } else {
            temperatureText = String.format(Locale.getDefault(), getString(R.string.temperature_f_f),
                    SystemUtils.celsiusToFahrenheit(batteryTemperature));
        }
        // Below 45 °C shows green, and 45 °C or more uses the warning color.
        if (batteryTemperature < 45) {
            temperatureColor = getResources().getColor(R.color.color_green);
        } else {
            temperatureColor = getResources().getColor(R.color.color_tv_model_value_warning);
        }
        temperatureValueText.setText(temperatureText);

        if (cardType == 3) {
            historyPresenter.setValueColor(temperatureText, temperatureColor);
        }

        // A value above 0 means a power source is attached, and the -1 fallback counts as
        // unplugged. The blink animation is reloaded and restarted on each broadcast while
        // plugged.
        if (pluggedState > 0) {
            chargingIcon.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_blink);
            chargingIcon.startAnimation(animation);
        } else {
            chargingIcon.clearAnimation();
            chargingIcon.setVisibility(View.INVISIBLE);
        }
    }

    private final Runnable refreshRunnable;

    /**
     * The order matters: updateChargeStats fills the counts that updatePieChart reads. Any
     * exception stops the remaining steps and is ignored.
     */
    private void refreshAll() {
        try {
            this.updateChargeStats();

            this.updatePieChart();

            this.loadChargeRecords();
        } catch (Exception e) {
        }
    }

    /**
     * Merges up to 100 charging and 100 discharging records and orders them with
     * HistorySortByTimeDecrease (newest first).
     */
    private void loadChargeRecords() {
        // Cleared before refilling, so repeated refreshes do not duplicate rows.
        chargeRecords.clear();
        chargeRecords.addAll(preferenceStore.getChargingHistory(100));
        chargeRecords.addAll(preferenceStore.getDischargingHistory(100));
        Collections.sort(chargeRecords, new HistorySortByTimeDecrease());

        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The remote config fetch runs only when the settings button is shown and AdsConfig does not
     * yet report smart charging. In every other case the native ad loads directly.
     */
    private void loadRemoteConfig() {
        if (showSettingButton && !adManager.isShowSmartCharging()) {
            try {
                SdkInitHelper.initialize(this);
                try {
                    // The installed versionCode is compared later with key_update_version_code. If
                    // the lookup fails it stays 0.
                    appVersionCode = getApplicationContext().getPackageManager()
                            .getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
                remoteConfig = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(3600L).build();
                remoteConfig.setConfigSettingsAsync(settings);
                // Passes a zero minimum interval for this one fetch and activates what it got. The
                // result is handled on this activity's lifecycle.
                remoteConfig.fetch(0L).onSuccessTask(fetched -> remoteConfig.activate()).addOnCompleteListener(this, task -> onRemoteConfigFetched(task));
            } catch (Exception ignored) {
            }
        } else {
            loadNativeAd();
        }
    }

    /**
     * Copies the fetched values into AdsConfig and decides whether the native ad appears. A failed
     * task changes nothing, and so does any exception inside.
     */
    private void onRemoteConfigFetched(Task task) {
        try {
            if (task.isSuccessful()) {
                boolean showSmartCharging = remoteConfig.getBoolean("show_smart_charging");
                boolean limitAdFrequency = remoteConfig.getBoolean("LIMIT_AD_FREQUENCY");
                long limitedAdFrequency = remoteConfig.getLong("LIMIT_AD_FREQUENCY_MAIN");
                long updateVersionCode = remoteConfig.getLong("key_update_version_code");
                long adFrequencyDelay = remoteConfig.getLong("LIMIT_AD_FREQUENCY_MAIN_DELAY");
                long openAdTimeDistance = remoteConfig.getLong("LIMIT_AD_OPEN_TIME_DISTANCE");
                long adTimeDistance = remoteConfig.getLong("LIMIT_AD_TIME_DISTANCE");
                long mainReloadLimit = remoteConfig.getLong("LIMIT_RELOAD_ADMOB_MAIN");
                long subReloadLimit = remoteConfig.getLong("LIMIT_RELOAD_ADMOB_SUB");
                boolean admobNoLimit = remoteConfig.getBoolean("ENABLE_ADMOB_NO_LIMIT");
                boolean giftAdsEnabled = remoteConfig.getBoolean("ENABLE_GIFT_ADS");
                // Current means the installed versionCode equals key_update_version_code. For
                // example, installed 41 against 42 is not current: smart charging is forced on and
                // frequency limiting is forced off.
                boolean isCurrentVersion = appVersionCode == updateVersionCode;
                if (adManager != null) {
                    adManager.setShowSmartCharging(showSmartCharging || !isCurrentVersion);
                    adManager.setLimitAdFrequency(limitAdFrequency && isCurrentVersion);
                    adManager.setMainFrequencyLimit(limitedAdFrequency);
                    adManager.setMainFrequencyDelay(adFrequencyDelay);
                    adManager.setOpenAdTimeDistance(openAdTimeDistance);
                    adManager.setAdTimeDistance(adTimeDistance);
                    // Reload limits below 1 are raised to 1, so a 0 from the config becomes 1.
                    adManager.setAdMobMainReloadLimit(mainReloadLimit > 0L ? mainReloadLimit : 1L);
                    adManager.setAdMobSubReloadLimit(subReloadLimit > 0L ? subReloadLimit : 1L);
                    adManager.setAdMobNoLimit(admobNoLimit);
                    adManager.setGiftAdsEnabled(giftAdsEnabled);
                }
                // On a newer published version, switch on the new features once
                if (!isCurrentVersion && preferenceStore != null && !preferenceStore.getStaticBoolean("KEY_CHECK_NEW_FEATURE")) {
                    if (adManager != null && adManager.isShowSmartCharging()) {
                        preferenceStore.saveStaticBoolean("KEY_CHECK_NEW_FEATURE", true);
                        preferenceStore.saveStaticBoolean("KEY_CHARGING_MONITOR_ENABLE", true);
                        preferenceStore.saveStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE", true);
                    }
                }
                // The native ad is hidden only when smart charging is off and the version is
                // current. Otherwise it loads.
                if (!showSmartCharging && isCurrentVersion) {
                    if (nativeAdsView != null) {
                        nativeAdsView.setVisibility(View.GONE);
                    }
                } else {
                    loadNativeAd();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the last charge's stored figures and fills the status counts, last status, time,
     * charger type, quantity, rate, progress bar and duration. Each value is pushed to the open
     * card when cardType matches (0, 5, 6, 7, 9, 10, 11). It also starts the elapsed-time loop the
     * first time a charge is found.
     */
    private void updateChargeStats() {
        healthyCount = preferenceStore.getStaticInt("KEY_STATUS_HEALTHY");
        normalCount = preferenceStore.getStaticInt("KEY_STATUS_NORMAL");
        overCount = preferenceStore.getStaticInt("KEY_STATUS_OVER");
        healthyCountText.setText(String.format(Locale.getDefault(), "%d", healthyCount));
        normalCountText.setText(String.format(Locale.getDefault(), "%d", normalCount));
        overCountText.setText(String.format(Locale.getDefault(), "%d", overCount));

        if (cardType == 0) {
            historyPresenter.showChargeCounts(normalCount, healthyCount, overCount);
        }

        // Stored status 0, 1 and 2 map to healthy, normal and overcharged. Any other value shows
        // the no-record text with the worried icon.
        int lastStatus = preferenceStore.getStaticInt("KEY_HISTORY_LAST_CHARGING_STATUS");
        switch (lastStatus) {
            case 0:
                statusText = getString(R.string.charge_record_healthy);
                statusColor = getResources().getColor(R.color.color_green);
                statusIconRes = R.drawable.ic_mood;
                statusDescRes = R.string.state_healthy_description;
                break;
            case 1:
                statusText = getString(R.string.charge_record_normal);
                statusColor = getResources().getColor(R.color.color_battery_charge_normal);
                statusIconRes = R.drawable.ic_sentiment_neutral;
                statusDescRes = R.string.state_normal_description;
                break;
            case 2:
                statusText = getString(R.string.charge_record_overcharged);
                statusColor = getResources().getColor(R.color.color_battery_charge_over);
                statusIconRes = R.drawable.ic_sentiment_very_dissatisfied;
                statusDescRes = R.string.state_overcharged_description;
                break;
            default:
                statusText = getString(R.string.no_charger_record);
                statusColor = getResources().getColor(R.color.color_green);
                statusIconRes = R.drawable.ic_sentiment_worried;
                statusDescRes = R.string.no_charger_record;
                break;
        }

        batteryStatusIcon.setImageResource(statusIconRes);
        lastChargeStatusText.setText(statusText);
        lastChargeStatusText.setTextColor(statusColor);
        if (cardType == 5) {
            historyPresenter.showIconValueStyled(statusIconRes, statusText, statusColor, statusDescRes);
        }

        long startTimestamp, duration, endTimestamp;
        int startLevel, endLevel;
        startLevel = preferenceStore.getStaticInt("KEY_HISTORY_LAST_LEVEL_START_CHARGE");
        endLevel = preferenceStore.getStaticInt("KEY_HISTORY_LEVEL_END_CHARGE");
        lastChargeEndTime = preferenceStore.getStaticLong("KEY_HISTORY_CHARGING_TIME_END");
        duration = preferenceStore.getStaticLong("KEY_HISTORY_DURATION");
        endTimestamp = lastChargeEndTime;
        // The start time is derived as end minus duration. An end at 10:00 with a 90-minute
        // duration gives a start of 8:30.
        startTimestamp = endTimestamp - duration;

        if (endTimestamp > 0 && startLevel >= 0 && endLevel >= 0) {
            // The elapsed timer starts once, the first time a record exists. Later refreshes only
            // change lastChargeEndTime, which the timer reads on each tick.
            if (timerHandler == null) {
                timerHandler = new Handler();
                timerHandler.postDelayed(timerRunnable, 0);
            }

            lastChargeTimeText.setText(SystemUtils.formatTime(startTimestamp));
            lastChargeDateText.setText(SystemUtils.formatFullDate(startTimestamp));
            lastChargeStartText = SystemUtils.formatWeekdayDateTime(startTimestamp);
        } else {
            elapsedTimeText = getString(R.string.no_charger_record);
            lastChargeValueText.setText(elapsedTimeText);
            lastChargeTimeText.setText(R.string.no_charger_record);
            lastChargeDateText.setText(R.string.no_charger_record);
            lastChargeStartText = getString(R.string.no_charger_record);
        }

        if (cardType == 7) {
            historyPresenter.setValue(lastChargeStartText);
        }

        // Charger type
        int finalMode = preferenceStore.getStaticInt("KEY_HISTORY_LAST_CHARGING_MODE");
        // The cases are the BatteryManager plug constants. A stored 0, or any value not listed,
        // shows the no-record text with the power icon.
        switch (finalMode) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                modeText = "AC";
                modeIconRes = R.drawable.ic_electrical_services;
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                modeText = "USB";
                modeIconRes = R.drawable.ic_usb;
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                modeText = "WIRELESS";
                modeIconRes = R.drawable.ic_lightning_stand;
                break;
            case BatteryManager.BATTERY_PLUGGED_DOCK:
                modeText = "DOCK";
                modeIconRes = R.drawable.ic_dock;
                break;
            default:
                modeText = getString(R.string.no_charger_record);
                modeIconRes = R.drawable.ic_settings_power;
                break;
        }

        chargerModeIcon.setImageResource(modeIconRes);
        chargerModeText.setText(modeText);
        if (cardType == 6) {
            historyPresenter.showIconAndValue(modeIconRes, modeText);
        }

        // The result is negative when the battery ended lower than it started. In that case the
        // format keeps the minus sign and leaves out the plus.
        int quantityInt = endLevel - startLevel;
        if (startLevel < 0 || endLevel < 0) {
            quantityFromText.setText(R.string.no_charger_record);
            quantityToText.setText(R.string.no_charger_record);
            chargeQuantityText = getString(R.string.no_charger_record);
            chargeRateText = getString(R.string.no_charger_record);
            chargeRateColor = getResources().getColor(R.color.color_green);
        } else {
            // A charge from 20 to 80 shows +60%, and a drop from 80 to 30 shows -50%.
            chargeQuantityText = String.format(Locale.getDefault(), quantityInt < 0 ? "%d%%" : "+%d%%", quantityInt);
            // The rate comes from SystemUtils.ratePerHour and gets the same sign handling as the
            // quantity.
            double rate = SystemUtils.ratePerHour(quantityInt, duration);
            chargeRateText = String.format(Locale.getDefault(), rate < 0 ? "%.1f%% /h" : "+%.1f%% /h", rate);

            quantityFromText.setText(String.format(Locale.getDefault(), "%d%%", startLevel));
            quantityToText.setText(String.format(Locale.getDefault(), "%d%%", endLevel));
            chargeProgressBar.setProgress(startLevel);
            chargeProgressBar.setSecondaryProgress(endLevel);
            // The branches below set all three segments of the bar, which add up to 100. Charging
            // from 20 to 80 gives base 20, charged 60 and rest 20. Discharging from 80 to 30 gives
            // base 30, lost 50 and rest 20, with the discharge color on the labels and rate.
            if (quantityInt < 0) {
                chargeProgressBar.setProgress(endLevel);
                chargeProgressBar.setProgressColor(getResources().getColor(R.color.color_prb_battery_bg));
                chargeProgressBar.setSecondaryProgress(-quantityInt);
                chargeProgressBar.setSecondaryProgressColor(getResources().getColor(R.color.color_prb_battery_discharging));
                chargeProgressBar.setThreeProgress(100 - startLevel);
                quantityFromText.setTextColor(getResources().getColor(R.color.color_prb_battery_discharging));
                quantityToText.setTextColor(getResources().getColor(R.color.color_prb_battery_discharging));
                chargeRateColor = (getResources().getColor(R.color.color_prb_battery_discharging));
            } else {
                chargeProgressBar.setProgress(startLevel);
                chargeProgressBar.setProgressColor(getResources().getColor(R.color.color_prb_battery_bg));
                chargeProgressBar.setSecondaryProgress(quantityInt);
                chargeProgressBar.setSecondaryProgressColor(getResources().getColor(R.color.color_prb_battery_charging));
                chargeProgressBar.setThreeProgress(100 - endLevel);
                quantityFromText.setTextColor(getResources().getColor(R.color.color_green));
                quantityToText.setTextColor(getResources().getColor(R.color.color_green));
                chargeRateColor = (getResources().getColor(R.color.color_green));
            }
        }

        chargedQuantityText.setText(chargeQuantityText);
        chargedRateText.setText(chargeRateText);
        chargedQuantityText.setTextColor(chargeRateColor);
        chargedRateText.setTextColor(chargeRateColor);

        if (cardType == 10) {
            historyPresenter.setValueColor(chargeQuantityText, chargeRateColor);
        }

        if (cardType == 11) {
            historyPresenter.setValueColor(chargeRateText, chargeRateColor);
        }


        // Uses the same no-record test as above, here for the time range, the bar and the sub-info
        // row. With no record the bar is reset to empty.
        if (lastChargeEndTime <= 0 || startLevel < 0 || endLevel < 0) {
            chargeStartTimeText.setText(R.string.no_charger_record);
            chargeEndTimeText.setText(R.string.no_charger_record);
            chargeProgressBar.setProgress(0);
            chargeProgressBar.setSecondaryProgress(0);
            chargeProgressBar.setThreeProgress(100);
            chargeSubInfoView.setVisibility(View.GONE);

            chargeDurationText = getString(R.string.no_charger_record);
        } else {
            chargeDurationText = SystemUtils.formatDuration(duration);
            // When SystemUtils.isSameDay accepts the current time together with both ends, only
            // clock times are shown. Otherwise each end also shows its weekday.
            if (SystemUtils.isSameDay(System.currentTimeMillis(), lastChargeEndTime, startTimestamp)) {
                chargeStartTimeText.setText(SystemUtils.formatTime(startTimestamp));
                chargeEndTimeText.setText(SystemUtils.formatTime(lastChargeEndTime));
            } else {
                chargeStartTimeText.setText(SystemUtils.formatWeekdayTime(startTimestamp));
                chargeEndTimeText.setText(SystemUtils.formatWeekdayTime(lastChargeEndTime));
            }

            long durationFullCharge = preferenceStore.getStaticLong("KEY_HISTORY_DURATION_FULL_CHARGE");
            long durationOvercharged = preferenceStore.getStaticLong("KEY_HISTORY_TIME_OVERCHARGED");
            // The full-charge and overcharged row appears only when either stored duration is
            // positive.
            if (durationFullCharge > 0 || durationOvercharged > 0) {
                chargeSubInfoView.setVisibility(View.VISIBLE);
            } else {
                chargeSubInfoView.setVisibility(View.GONE);
            }
            fullChargeTimeText.setText(SystemUtils.formatDuration(durationFullCharge));
            overchargedTimeText.setText(SystemUtils.formatDuration(durationOvercharged));
        }

        durationValueText.setText(chargeDurationText);
        if (cardType == 9) {
            historyPresenter.setValue(chargeDurationText);
        }
    }

    private void updatePieChart() {
        // Percentages are truncated to whole numbers, and healthy takes the remainder so the three
        // add to 100 before clamping. For 3 normal, 5 healthy and 2 over: normal 30, over 20,
        // healthy 100 - 20 - 30 = 50.
        int totalCount = healthyCount + normalCount + overCount;

        if (totalCount == 0) {
            chargingCountIcon.setVisibility(View.INVISIBLE);
            chargeCountText.setVisibility(View.INVISIBLE);
        } else {
            // The chart is redrawn only when the total has grown past the last drawn one. An equal
            // or smaller total leaves both the chart and the centre text as they were.
            if (totalCount > lastTotalCount) {
                chargingCountIcon.setVisibility(View.VISIBLE);
                chargeCountText.setVisibility(View.VISIBLE);
                lastTotalCount = totalCount;
                chargeCountText.setText(String.format(Locale.getDefault(), "%d", totalCount));
                float normalPercent = (normalCount * 100.0f) / totalCount;
                float overPercent = (overCount * 100.0f) / totalCount;
                float healthyPercent = 100.0f - (int) overPercent - (int) normalPercent;
                // Keep every slice at least 2% so it stays visible
                if ((int) healthyPercent < 2) {
                    // For 1 normal, 99 healthy and 0 over, normal 1 and over 0 are raised to 2
                    // while healthy stays 99, so the values add to 103.
                    healthyPercent = 2;
                }
                if ((int) normalPercent < 2) {
                    normalPercent = 2;
                }
                if ((int) overPercent < 2) {
                    overPercent = 2;
                }

                ArrayList<PieEntry> entries = new ArrayList<>();

                // X values 0, 1 and 2 tag the normal, healthy and over slices. onValueSelected
                // switches on them, and the color list below follows the same order.
                PieEntry normalEntry = new PieEntry((int) normalPercent);
                normalEntry.setX(0);

                PieEntry healthyEntry = new PieEntry((int) healthyPercent);
                healthyEntry.setX(1);

                PieEntry overEntry = new PieEntry((int) overPercent);
                overEntry.setX(2);

                entries.add(normalEntry);
                entries.add(healthyEntry);
                entries.add(overEntry);

                PieDataSet dataSet = new PieDataSet(entries, "");

                dataSet.setSliceSpace(3f);
                dataSet.setSelectionShift(5f);

                ArrayList<Integer> colors = new ArrayList<>();
                colors.add(getResources().getColor(R.color.color_battery_charge_normal));
                colors.add(getResources().getColor(R.color.color_battery_charge_healthy));
                colors.add(getResources().getColor(R.color.color_battery_charge_over));


                dataSet.setColors(colors);
                dataSet.setDrawValues(false);

                PieData data = new PieData(dataSet);
                batteryPieChart.setData(data);
                // Clears any highlighted slice because the data was replaced, then animates the
                // ring in over 1500 ms.
                batteryPieChart.highlightValues(null);
                batteryPieChart.animateY(1500, Easing.EaseInOutQuad);
                batteryPieChart.invalidate();
            }
        }
    }

    /**
     * Uses the limited frequency when AdsConfig has limiting on, and the normal frequency
     * otherwise.
     */
    public void updateAdThreshold() {
        if (adManager.isLimitAdFrequency()) {
            this.adThreshold = adManager.getMainFrequencyLimit();
        } else {
            this.adThreshold = adManager.getMainNormalFrequencyLimit();
        }
    }

    /**
     * When the ad preference says no ads, only hides the native view. Otherwise it loads the
     * threshold, then either continues at once if the SDK is already initialized or starts
     * initialization with sdkListener as the callback. An exception during the check is treated as
     * ready. UserPresentReceiver calls this again after unlock.
     */
    private void initAds() {
        this.nativeAdsView = findViewById(R.id.card_native_ad);

        if (!BillingDataSource.ShowAdsPrefs.shouldShowAds(this)) {
            final NativeAdsView nativeAdsView = this.nativeAdsView;
            if (null != nativeAdsView) {
                nativeAdsView.setVisibility(View.GONE);
            }
            return;
        }

        updateAdThreshold();
        sdkReady = false;
        try {
            final boolean success = AppLovinSdk.getInstance(this).isInitialized();
            AppLovinSdk.getInstance(this);
            if (success) {
                sdkReady = true;
                tryShowAd();
            } else {
                sdkReady = false;
                final AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(this);
                appLovinSdk.setMediationProvider("max");
                final AppLovinSdk.SdkInitializationListener appLovinSdkConfiguration = this.sdkListener;
                appLovinSdk.initializeSdk(appLovinSdkConfiguration);
            }

        } catch (Exception e) {
            sdkReady = true;
            tryShowAd();
        }
    }


    private void onSdkInitialized(final AppLovinSdkConfiguration appLovinSdkConfiguration) {
        sdkReady = true;
        tryShowAd();
    }

    /**
     * Creates the interstitial manager for this screen and then loads the native view.
     * showDetailAd tries this interstitial. When it closes, onDismissed preloads the next one,
     * opens the chosen card after 200 ms and releases the back lock.
     */
    private void loadNativeAd() {
        if (!BillingDataSource.ShowAdsPrefs.shouldShowAds(this)) {
            final NativeAdsView nativeAdsView = this.nativeAdsView;
            if (null != nativeAdsView) {
                nativeAdsView.setVisibility(View.GONE);
            }
            return;
        }
        try {
            this.nativeAdLoader = new InterstitialAdManager(this, adManager, false, "BM_History");
            this.nativeAdLoader.initAds();
            // The reload limit comes from AdsConfig, and onRemoteConfigFetched sets it to at least
            // 1.
            this.nativeAdLoader.setMaxLoadCount(adManager.getAdMobSubReloadLimit());
            this.nativeAdLoader.setDisplayListener(new InterstitialDisplayListener() {
                @Override
                public void onDismissed(boolean isOpenSubscription) {
                    // When the ad led to the subscription screen, the counter is set to the
                    // threshold. The next tap then wraps it back to 0 and becomes an ad attempt
                    // again.
                    if (isOpenSubscription) {
                        adCounter = adThreshold;
                        if (null != nativeAdLoader) {
                            nativeAdLoader.resetFullShowTime();
                        }
                    }
                    if (null != nativeAdLoader) {
                        nativeAdLoader.preloadAds();
                    }
                    refreshWithDelay(true);
                    adLoading = false;
                }

                @Override
                public void onAdShowed() {
                }
            });

            if (null != this.nativeAdsView) {
                this.nativeAdsView.loadAd("BM_History", false, false);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A back press within 500 ms of the last accepted one, or while an interstitial is up, is
     * ignored. Layers close one per press, topmost first: the info card, the record panel, the
     * history list, and only then the screen.
     */
    private void handleBack() {
        if (System.currentTimeMillis() - lastBackTime < 500) return;
        if (adLoading) return;
        lastBackTime = System.currentTimeMillis();
        // hidePanel returning true means a panel was open and is now closed, which uses up this
        // press.
        if (historyPresenter.hidePanel()) return;
        if (chargeEventTracker.hidePanel()) return;
        if (hideRecyclerView()) return;
        finish();
    }

    /**
     * With threshold 3, a tap at count 0 tries the interstitial. If the ad shows, the count
     * becomes 1 and the card opens after it is dismissed. If not, the card opens now and the count
     * stays 0, so the next tap tries again. Taps at counts 1 and 2 open the card and count up, and
     * at 3 the count wraps to 0. With ads off or no loader yet, every tap simply opens the card
     * and counts.
     */
    private void showDetailAd(boolean enableAd, int newCardType) {
        if (adCounter >= adThreshold) {
            adCounter = 0;
        }
        // Set before the ad attempt so the delayed open after dismissal shows this card.
        this.cardType = newCardType;
        if (enableAd && adCounter == 0) {
            if (null != nativeAdLoader) {
                if (nativeAdLoader.isAdReady() && nativeAdLoader.showIfCooldownPassed()) {
                    this.adLoading = true;
                    adCounter += 1;
                    return;
                }
                refreshWithDelay(false);
                return;
            }
        }
        refreshWithDelay(false);
        adCounter += 1;
    }

    /**
     * Returns true when the list was open and is now hidden. The main view is shown at once while
     * the list fades out over it.
     */
    private boolean hideRecyclerView() {
        if (recyclerContainerView.getVisibility() == View.VISIBLE) {
            usageMainView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    recyclerContainerView.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            recyclerContainerView.setVisibility(View.GONE);
            recyclerContainerView.startAnimation(animation);
            return true;
        }
        return false;
    }

    // Shows the detail card chosen by cardType
    private void showSelectedCard() {
        switch (cardType) {
            case 0:
                sendCountCard();
                break;
            case 1:
                sendLevelCard();
                break;
            case 2:
                sendHealthCard();
                break;
            case 3:
                sendTemperatureCard();
                break;
            case 4:
                sendVoltageCard();
                break;
            case 5:
                sendStatusCard();
                break;
            case 6:
                sendModeCard();
                break;
            case 7:
                sendTimeCard();
                break;
            case 8:
                sendSinceLastChargeCard();
                break;
            case 9:
                sendDurationCard();
                break;
            case 10:
                sendQuantityCard();
                break;
            case 11:
                sendRateCard();
                break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                // The five history info buttons share one record card, which receives the card
                // number to choose its content.
                sendRecordCard();
                break;
            case 17:
                showRecordDetail();
                break;
            case 18:
                showRecyclerView();
                break;
            default:
                break;
        }
    }

    private void sendHealthCard() {
        historyPresenter.showSimpleInfo(R.drawable.ic_ecg_heart_main, R.string.healthy, healthText,
                healthColor, R.string.healthy_description);
    }

    private void sendLevelCard() {
        historyPresenter.showSimpleInfo(R.drawable.ic_battery, R.string.battery_level, levelText,
                batteryColor, R.string.battery_level_description);
    }

    private void sendTemperatureCard() {
        historyPresenter.showSimpleInfo(R.drawable.ic_thermostat_main, R.string.temperature, temperatureText,
                temperatureColor, R.string.battery_temp_description);
    }

    private void sendVoltageCard() {
        historyPresenter.showSimpleInfo(R.drawable.ic_electric_meter_main, R.string.voltage, voltageText,
                getResources().getColor(R.color.color_green), R.string.battery_volt_description);
    }

    private void sendDurationCard() {
        historyPresenter.showSimpleInfo(R.drawable.ic_schedule, R.string.charge_duration, chargeDurationText,
                getResources().getColor(R.color.color_green), R.string.charging_time_description);
    }

    private void sendQuantityCard() {
        historyPresenter.showSimpleInfo(R.drawable.ic_battery_plus, R.string.charge_quantity, chargeQuantityText,
                chargeRateColor, R.string.charging_quantity_description);
    }

    private void sendStatusCard() {
        historyPresenter.showSimpleInfo(statusIconRes, R.string.charging_status, statusText,
                statusColor, statusDescRes);
    }

    private void sendTimeCard() {
        historyPresenter.showSimpleInfo(R.drawable.ic_calendar_clock, R.string.time, lastChargeStartText,
                getResources().getColor(R.color.color_green), R.string.time_description);
    }

    private void sendModeCard() {
        historyPresenter.showSimpleInfo(modeIconRes, R.string.charger_type, modeText,
                getResources().getColor(R.color.color_green), R.string.charging_status_description);
    }

    private void sendSinceLastChargeCard() {
        historyPresenter.showSimpleInfo(R.drawable.ic_timer, R.string.since_last_charge, elapsedTimeText,
                getResources().getColor(R.color.color_green), R.string.last_discharging_time_description);
    }

    private void sendRateCard() {
        historyPresenter.showSimpleInfo(R.drawable.ic_speed, R.string.charging_rate, chargeRateText,
                chargeRateColor, R.string.charging_rate_description);
    }

    private void sendCountCard() {
        historyPresenter.showChargeCounts(normalCount, healthyCount, overCount);
    }

    /**
     * Uses selectedIndex, which the row callback sets. Cards 12 to 16 reuse the last index set, 0
     * by default.
     */
    private void sendRecordCard() {
        historyPresenter.bindRecord(cardType, chargeRecords.get(selectedIndex));
    }

    private int selectedIndex;

    private void showRecordDetail() {
        chargeEventTracker.showRecord(chargeRecords.get(selectedIndex));
    }

    private void onRecordSelected(int position) {
        this.selectedIndex = position;
        showDetailAd(BillingDataSource.ShowAdsPrefs.shouldShowAds(this), 17);
    }

    /**
     * Shows the empty placeholder when there are no records. The list is made visible before the
     * slide-in so it draws during the animation, and the main view is hidden only when the slide
     * ends. The list then scrolls back to its first row, the newest record.
     */
    private void showRecyclerView() {
        if (chargeRecords.isEmpty()) {
            noItemImageView.setVisibility(View.VISIBLE);
            noItemTextView.setVisibility(View.VISIBLE);
        } else {
            noItemImageView.setVisibility(View.GONE);
            noItemTextView.setVisibility(View.GONE);
        }

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_from_right_300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                usageMainView.setVisibility(View.GONE);
                recyclerContainerView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        recyclerContainerView.setVisibility(View.VISIBLE);
        recyclerContainerView.startAnimation(animation);
        historyRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * Shows the tapped slice's true share instead of the clamped chart value, with healthy again
     * taking the remainder so the three add to 100. For counts 1, 1 and 1, normal and over show
     * 33% and healthy shows 34%.
     */
    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {
        if (entry == null) return;

        float total = healthyCount + normalCount + overCount;
        float normalPercent = normalCount * 100.0f / total;
        float overPercent = overCount * 100.0f / total;
        chartItemColorIcon.setVisibility(View.VISIBLE);
        switch ((int) entry.getX()) {
            case 0:
                chargeCountText.setText(String.format(Locale.getDefault(), "%d%%", (int) normalPercent));
                chartItemColorIcon.setImageResource(R.drawable.shape_status_normal);
                break;
            case 1:
                chargeCountText.setText(String.format(Locale.getDefault(), "%d%%", 100 - (int) overPercent - (int) normalPercent));
                chartItemColorIcon.setImageResource(R.drawable.shape_status_healthy);
                break;
            case 2:
                chargeCountText.setText(String.format(Locale.getDefault(), "%d%%", (int) overPercent));
                chartItemColorIcon.setImageResource(R.drawable.shape_status_over);
                break;
        }
    }

    @Override
    public void onNothingSelected() {
        chargeCountText.setText(String.format(Locale.getDefault(), "%d", healthyCount + normalCount + overCount));
        chartItemColorIcon.setVisibility(View.GONE);
    }

    /**
     * Registered only when the phone was locked at launch. On unlock it marks the phone unlocked
     * and runs initAds again, which reaches the ad flow once the SDK is ready.
     */
    public class UserPresentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent || null == intent.getAction() || !intent.getAction().equals(Intent.ACTION_USER_PRESENT)) return;
            isPhoneUnlocked = true;
            initAds();
        }
    }
}
