/*
 * Runs a live battery monitor screen. It plays a scanning animation first, then registers a
 * receiver for battery broadcasts, reads BatteryManager properties, fills the dashboard views and
 * three rolling line charts, and runs a one-second session timer measured from start and end
 * timestamps held in BatteryDatabase. The receiver, the timer and the panel helpers share the
 * cached battery fields and formatted strings on the activity. Each detail card is chosen by the
 * integer currentPanel. Switching panels may first show an interstitial ad, counted against a
 * frequency threshold that is passed in and handed back through the activity result.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.battery;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.safedk.android.utils.Logger;

import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMAXApp;
import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMaxActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.NativeAdsView;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.AdsConfig;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.smartcharging.batterysaver.batterydoctor.view.ArcProgress;
import bralarix.smartcharging.batterysaver.batterydoctor.view.ProgressWaveView;

import battery.info.BatteryInfoPanel;

import app.history.info.HistoryInfoPanel;

import app.battery.BatteryDatabase;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;

import app.ads2.AdEventListener;
import app.ads2.InterstitialAdManager;
import app.ads2.InterstitialDisplayListener;

import app.nortatix.BatteryResultsView;

import app.battery.rate.AppConstants;
import app.battery.rate.AppDialogs;
import app.battery.rate.BatteryInfoUtil;
import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;
import app.battery.rate.TimeRemainingEstimator;

import app.chart.ChartDataListener;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Almost every method reads or writes the shared fields below on the main thread. The receiver and
 * the timer refresh the cached values, and whichever card matches currentPanel is redrawn from
 * those same fields.
 */
public class BatteryMonitorActivity extends AppCompatActivity {

    private ImageView chargingIcon;
    private String healthText;
    private TextView dischargeMaxText;
    private int healthColor;
    private TextView enterMaxText;
    private TextView averageCurrentStatus;
    private String batteryStatusText;
    private int batteryStatusIcon;
    private String technology;
    private String chargerTypeText;
    private int chargerIcon;
    private long lastClickTime;
    private String averageCurrentText;
    private int averageCurrentColor;
    private String currentText;
    private int currentColor;
    private BatteryDatabase prefs;
    private String powerText;
    private AppDialogs navigator;
    private int powerColor;
    private LineChart tempChart;
    private AdsConfig adManager;
    private String capacityText;
    private LineData tempData;
    private InterstitialAdManager interstitialAd;
    private View scanningView;
    private TextView tempMaxText;
    private LottieAnimationView scanAnimation;
    private TextView tempMinText;
    private TextView scanningLabel;
    /**
     * Level change since the session started, in percent. timerTask recomputes it each tick
     * against the start level stored for charging or for discharging.
     */
    private int levelDelta;
    private LineChart voltChart;
    private View monitorView;
    /**
     * Charge-counter change in mAh since the session started, computed the same way as levelDelta
     * from a stored capacity.
     */
    private long capacityDelta;
    private LineData voltData;
    private BatteryResultsView scanController;
    /**
     * Per-hour rate of levelDelta over the whole session. It is paired with capacityRateSession
     * below and both come from SystemUtils.ratePerHour.
     */
    private double levelRateSession;
    private long sessionStart;
    private double capacityRateSession;
    private TextView voltMaxText;
    private Handler timeHandler;
    private TextView voltMinText;
    private Handler sessionHandler;
    private int levelUsedScreenOff;
    private LineChart currentChart;
    private Handler chartHistoryHandler;
    private long capacityUsedScreenOff;
    private LineData currentData;
    private Handler scanHandler;
    private double levelRateScreenOff;
    private Handler placeholderHandler;
    private double capacityRateScreenOff;
    private TextView currentMaxText;
    private long screenOffDuration;
    private TextView currentMinText;
    private ProgressWaveView batteryWave;
    private long idleTime;
    /**
     * Last min and max current range. configureCurrentAxis writes it from the whole
     * average-current history, then createCurrentDataSet overwrites it with the range of the last
     * 30 samples.
     */
    private long[] currentRange;
    private TextView levelView;
    private Handler panelHandler;
    private int idleLevel;
    private TextView chargingTypeText;
    /**
     * Set whenever the plugged type changes and cleared only when updateRemainingText recomputes
     * the estimate. It therefore survives the one-second placeholder that a plug change triggers.
     */
    private boolean statusChanged;
    private long idleCapacity;
    /**
     * While true, updateRemainingText returns at once, so the "_ _ _ _" placeholder stays on
     * screen until placeholderDoneTask clears it.
     */
    private boolean placeholderShowing;
    private TextView remainingTimeText;
    private int levelDeltaScreenOn;
    private TextView remainingTimeLabel;
    private long capacityDeltaScreenOn;
    private TextView healthValueText;
    private boolean adShown;
    private double levelRateScreenOn;
    private double capacityRateScreenOn;
    private TextView voltageText;
    private NativeAdsView nativeAdsView;
    private TextView temperatureText;
    private FontManager fontHelper;
    private HistoryInfoPanel historyPanel;
    private TextView timeStatusText;
    private TextView speedLabel;
    /**
     * Becomes true once the scan animation has ended. From then on onStart re-registers the
     * battery receivers.
     */
    private boolean monitorStarted;
    private TextView usedText;
    private TextView speedValueText;
    private TextView usedLabel;
    ArcProgress currentArc;
    private TimeRemainingEstimator timeEstimator;
    private ImageView usedIcon;
    ArcProgress capacityArc;
    private TextView elapsedText;
    private TextView screenOnText;
    /**
     * True only for the broadcast in which the plugged type differs from the previous one. Labels,
     * icons and colors that depend on charging or discharging are rewritten only when it is set.
     */
    private boolean pluggedChanged;
    private TextView screenOffText;
    private ImageView chargingBlinkIcon;
    /**
     * Set when the level changes and cleared by updateRemainingText after it recomputes the
     * remaining time.
     */
    private boolean levelChanged;
    private BatteryManager batteryManager;
    private TextView capacityValueText;
    private TextView typeText;
    private BatteryInfoPanel infoPanel;
    private TextView chargeCountText;
    private String levelPercentText;
    private TextView maxPowerText;
    private int levelColor;
    private TextView statusText;
    private String temperatureString;
    private ImageView statusIcon;
    private int temperatureColor;
    private TextView chargingStatusText;
    private String voltageString;
    private final String logTag = "BM_Monitor";
    /**
     * Design capacity in mAh, loaded in findViews. It is the denominator of the capacity arc
     * percentage and the base for estimating the charge counter.
     */
    private double batteryCapacity = 0.0;
    /**
     * Charge counter in mAh: BatteryManager reports microampere-hours and readBatteryProperties
     * divides by 1000.
     */
    private long chargeCounter = 0L;
    private long averageCurrent = 0L;
    private long currentNow = 0L;
    /**
     * Stays -1 unless computeChargeTimeRemaining was available (API 28 and later). It is passed to
     * the remaining-time estimator.
     */
    private long chargeTimeRemaining = -1L;
    private boolean useCelsius = true;
    /**
     * Timer tick counter cycling 0..refreshInterval-1. Battery properties and the capacity and
     * current views are refreshed only on tick 0, so with the 1-second timer that is once every 5
     * seconds.
     */
    private int refreshTicks = 0;
    private final int refreshInterval = 5;
    private boolean canCallBackHome = true;
    /**
     * Controls what back does: 0 while scanning (back ignored), 1 after the scan view fades out
     * (back asks to cancel), 2 after the notice is dismissed (back finishes).
     */
    public int finishAction = 0;
    /**
     * Set once the first native ad reports loaded, so that a results view created later can
     * refresh its ads straight away.
     */
    boolean adLoaded = false;
    /**
     * When true, the current readings are sign-inverted. It is loaded from, and saved to, the
     * KEY_CHECK_OPPOSITE_VALUE preference.
     */
    boolean oppositeValue = false;
    /**
     * Enables sign-inversion detection. initData sets it from SystemUtils.isOppoDevice.
     */
    boolean checkOpposite = false;
    /**
     * When true, current readings are divided by 1000. It is loaded from preferences and also
     * switched on at runtime when a reading exceeds 30000 in magnitude.
     */
    boolean microAmpUnit = false;
    /**
     * Plugged type seen on the previous property read during sign detection. Detection needs two
     * unplugged reads in a row.
     */
    private int lastPluggedCheck = -1;
    /**
     * Counts unplugged reads that showed positive current. It is reset only when a charger is
     * connected.
     */
    private int oppositeCount = 0;
    /**
     * Text shown on the session-count card. It comes from a device file or from the sum of stored
     * status counters.
     */
    private String cableCount = "";
    /**
     * String resource for the charging or discharging label. It stays 0 until the first tick that
     * sees a known plugged type.
     */
    private int statusLabelResId = 0;
    private String elapsedString = "";
    private String deltaText = "";
    private String screenOffString = "";
    private String screenOnTimeString = "";
    /**
     * Every distinct instantaneous-current sample in mA. updateChartValues appends only when the
     * value changes. It feeds the electric-current card chart and the min/max labels.
     */
    public final ArrayList<Long> currentNowHistory = new ArrayList<>();
    public double designCapacityMah = 0.0;
    /**
     * Both start at -1 so that the first broadcast with a real level or plugged value counts as a
     * change.
     */
    private int lastPlugged = -1;
    private int lastLevel = -1;
    public int batteryLevel = 0;
    /**
     * -1 until the first broadcast arrives, 0 when unplugged, and a positive BatteryManager plug
     * constant when connected. Many branches test > 0 for charging and == 0 for discharging.
     */
    public int pluggedType = -1;
    public int batteryStatus = 0;
    public float temperature = 0.0F;
    public float voltage = 0.0F;
    public int health = 0;
    /**
     * Number of panel switches since the last ad attempt. It is received as an intent extra and
     * returned in finish so that the ad cadence carries across screens.
     */
    private long screenAdCount = 0L;
    /**
     * Panel switches per ad cycle. loadAdFrequency replaces the default of 3 from AdsConfig.
     */
    private long fullAdThreshold = 3L;

    /**
     * Once the ad SDK finishes initialising, the native ad is loaded.
     */
    private final AppLovinSdk.SdkInitializationListener sdkInitListener =
            configuration -> onSdkInitialized(configuration);

    /**
     * Chooses the session start time, then restarts timerTask with no delay. It is posted with a
     * 500 ms delay by restartSessionTimer, so bursts of broadcasts collapse into one restart.
     */
    private final Runnable sessionStartTask = new Runnable() {
        @Override
        public void run() {
            // While charging, the stored charge-start time is used; while unplugged, the stored
            // charge-end time. When pluggedType is still -1, the previous sessionStart is kept.
            if (pluggedType > 0) {
                sessionStart = prefs.getStaticLong("KEY_HISTORY_CHARGING_TIME_START");
            } else if (pluggedType == 0) {
                sessionStart = prefs.getStaticLong("KEY_HISTORY_CHARGING_TIME_END");
            }
            // With no stored timestamp, the session counts from now, so the elapsed time starts at
            // 00:00:00.
            if (sessionStart <= 0L) {
                sessionStart = System.currentTimeMillis();
            }
            if (timeHandler == null) {
                timeHandler = new Handler();
            }
            // Resetting the counter makes the first tick of the restarted timer re-read battery
            // properties and refresh the capacity and current views.
            refreshTicks = 0;
            timeHandler.postDelayed(timerTask, 0L);
        }
    };

    /**
     * One-second loop that derives every session statistic from stored totals and the cached
     * battery fields, then pushes them to the views.
     */
    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            long elapsed = System.currentTimeMillis() - sessionStart;
            // Splits milliseconds into h:m:s. For example, 3,725,000 ms gives 3725 s, which is 62
            // min 5 s, then 1 h 2 min, so the text is "01:02:05". Hours are not capped at 24.
            int seconds = (int) (elapsed / 1000L);
            int totalMinutes = seconds / 60;
            int remainder = seconds % 60;
            int hours = totalMinutes / 60;
            int minutes = totalMinutes % 60;
            elapsedString = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, remainder);
            // Total screen-off time is kept in preferences by other code. Here it is only read and
            // formatted.
            screenOffDuration = prefs.getStaticLong("KEY_TOTAL_TIME_SCREEN_OFF");
            int off = (int) (screenOffDuration / 1000L);
            int offTotalMinutes = off / 60;
            int offRemainder = off % 60;
            int offHours = offTotalMinutes / 60;
            int offMinutes = offTotalMinutes % 60;
            screenOffString = String.format(Locale.getDefault(), "%02d:%02d:%02d", offHours, offMinutes, offRemainder);
            // Screen-on time is what remains of the session after the screen-off total is
            // subtracted.
            long screenOnMs = elapsed - screenOffDuration;
            int on = (int) (screenOnMs / 1000L);
            int onTotalMinutes = on / 60;
            int onRemainder = on % 60;
            int onHours = onTotalMinutes / 60;
            int onMinutes = onTotalMinutes % 60;
            screenOnTimeString = String.format(Locale.getDefault(), "%02d:%02d:%02d", onHours, onMinutes, onRemainder);
            // The baseline depends on the direction. Charging compares against the level and
            // capacity stored when charging started; discharging compares against those stored
            // when charging ended. With pluggedType -1, the deltas keep their previous values.
            if (pluggedType > 0) {
                statusLabelResId = R.string.battery_charging;
                int startLevel = prefs.getStaticInt("KEY_HISTORY_LEVEL_START_CHARGE");
                levelDelta = batteryLevel - startLevel;
                long startCapacity = prefs.getStaticLong("KEY_HISTORY_CAPACITY_START_CHARGE");
                capacityDelta = chargeCounter - startCapacity;
            } else if (pluggedType == 0) {
                statusLabelResId = R.string.battery_discharging;
                int endLevel = prefs.getStaticInt("KEY_HISTORY_LEVEL_END_CHARGE");
                levelDelta = batteryLevel - endLevel;
                long endCapacity = prefs.getStaticLong("KEY_HISTORY_CAPACITY_END_CHARGE");
                capacityDelta = chargeCounter - endCapacity;
            }
            // A negative delta prints its own sign. Zero or positive gets "+", so 12 while
            // charging shows "+12%".
            deltaText = String.format(Locale.getDefault(),
                    levelDelta < 0 ? "%d%%" : "+%d%%", levelDelta);
            // Rates for the whole session, the screen-off part and the screen-on part each come
            // from SystemUtils.ratePerHour, using the matching delta and duration.
            levelRateSession = SystemUtils.ratePerHour(levelDelta, elapsed);
            capacityRateSession = SystemUtils.ratePerHour(capacityDelta, elapsed);
            // Screen-off and idle totals are read fresh on every tick so the panels follow updates
            // written elsewhere.
            levelUsedScreenOff = prefs.getStaticInt("KEY_TOTAL_LEVEL_USED_SCREEN_OFF");
            capacityUsedScreenOff = prefs.getStaticLong("KEY_TOTAL_CAPACITY_USED_SCREEN_OFF");
            idleTime = prefs.getStaticLong("KEY_TOTAL_TIME_IDLE_MODE");
            idleLevel = prefs.getStaticInt("KEY_TOTAL_LEVEL_IDLE_MODE");
            idleCapacity = prefs.getStaticLong("KEY_TOTAL_CAPACITY_IDLE_MODE");
            levelRateScreenOff = SystemUtils.ratePerHour(levelUsedScreenOff, screenOffDuration);
            capacityRateScreenOff = SystemUtils.ratePerHour(capacityUsedScreenOff, screenOffDuration);
            // The screen-on share is the session delta minus what was used with the screen off.
            // For example, with a delta of -12% and 5% used screen-off, the screen-on delta is
            // -7%.
            levelDeltaScreenOn = levelDelta - levelUsedScreenOff;
            capacityDeltaScreenOn = capacityDelta - capacityUsedScreenOff;
            levelRateScreenOn = SystemUtils.ratePerHour(levelDeltaScreenOn, screenOnMs);
            capacityRateScreenOn = SystemUtils.ratePerHour(capacityDeltaScreenOn, screenOnMs);
            // Properties are read with chart refresh only on tick 0 of each 5-tick cycle. The
            // other ticks reuse the cached values.
            if (refreshTicks == 0) {
                readBatteryProperties(true);
            }
            refreshTicks++;
            if (refreshTicks >= refreshInterval) {
                refreshTicks = 0;
            }
            updateScreenStats();
            // onDestroy sets timeHandler to null, which ends this self-rescheduling loop after the
            // current tick.
            if (timeHandler != null) {
                timeHandler.postDelayed(this, 1000L);
            }
        }
    };

    /**
     * Posted 300 ms after the scan animation ends to hide the scanning view.
     */
    private final Runnable fadeOutTask = () -> fadeOutPanel();

    /**
     * Registered as a field initialiser so that registration happens before the activity is
     * started, as the Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onSettingsReturned(result)
    );

    /**
     * Index of the open detail card, -1 for none. dispatchPanel maps 0 to 16 to the card builders,
     * and the update methods redraw the open card only when the index matches.
     */
    public int currentPanel = -1;

    @SuppressLint("NonConstantResourceId")
    View.OnClickListener clickListener = view -> onViewClicked(view);

    /**
     * Posted 200 ms after an interstitial is dismissed so that the chosen panel opens after the
     * ad.
     */
    Runnable refreshPanelAction = () -> dispatchPanel();

    /**
     * Ends the one-second remaining-time placeholder. It refreshes the cable count and then the
     * remaining time.
     */
    private final Runnable placeholderDoneTask = new Runnable() {
        @Override
        public void run() {
            // This flag must be cleared first, otherwise updateRemainingText would return without
            // recomputing.
            placeholderShowing = false;
            updateCableCount();
            updateRemainingText();
            placeholderHandler.removeCallbacks(BatteryMonitorActivity.this.placeholderDoneTask);
        }
    };

    /**
     * Receives the system battery broadcast and the app's own BM_UPDATE_TIME_COUNT_CHARGING
     * action. Battery updates refresh every cached field, view and chart.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without extras or an action, or a call with no application context, are
            // ignored.
            if (context != null && BatteryMonitorActivity.this.getApplicationContext() != null
                    && intent.getExtras() != null && intent.getAction() != null) {
                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    pluggedType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    // The temperature extra is in tenths of a degree Celsius, so 312 becomes 31.2.
                    temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0F;
                    // The raw voltage extra is kept as it comes. The display code treats values
                    // above 100 as millivolts.
                    voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                    health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                    batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                    technology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
                    // pluggedChanged is true only for this one broadcast. statusChanged stays set
                    // until the remaining time is recomputed.
                    if (lastPlugged != pluggedType) {
                        pluggedChanged = true;
                        statusChanged = true;
                        lastPlugged = pluggedType;
                    } else {
                        pluggedChanged = false;
                    }
                    if (lastLevel != batteryLevel) {
                        levelChanged = true;
                        lastLevel = batteryLevel;
                    }
                    // Order matters. Properties are read without chart refresh, the timer restart
                    // re-reads them with refresh 500 ms later, the history load is debounced, and
                    // only then are the views and the three charts redrawn from the fresh fields.
                    readBatteryProperties(false);
                    restartSessionTimer();
                    scheduleChartHistoryLoad(500L);
                    updateBatteryViews();
                    updateTempChart();
                    updateVoltChart();
                    updateCurrentChart();
                } else if (intent.getAction().equals("BM_UPDATE_TIME_COUNT_CHARGING")) {
                    restartSessionTimer();
                }
            }
        }
    };

    /**
     * Debounced through scheduleChartHistoryLoad so that several quick requests cause one database
     * read.
     */
    private final Runnable loadChartHistoryTask = () -> loadChartHistory();

    /**
     * Rolling per-sample histories behind the three small charts. Temperature is in Celsius,
     * voltage in volts, and average current in mA. They are seeded from stored live history and
     * grow with each broadcast.
     */
    private final ArrayList<Float> tempHistory = new ArrayList<>();
    private final ArrayList<Float> voltHistory = new ArrayList<>();
    private final ArrayList<Long> currentHistory = new ArrayList<>();

    /**
     * Every addXCard method opens the info panel for currentPanel using values cached earlier by
     * updateBatteryViews, updateChartValues or updateCableCount. If no broadcast has arrived yet,
     * those values may still be null or 0.
     */
    private void addSessionCountCard() {
        infoPanel.showBatteryInfo(currentPanel, R.drawable.ic_charger, R.string.session_count, cableCount,
                R.color.color_green, R.string.session_count_description);
    }

    private void addBatteryStatusCard() {
        infoPanel.showBatteryInfo(currentPanel, batteryStatusIcon, R.string.battery_status, batteryStatusText,
                R.color.color_green, R.string.battery_status_description);
    }

    private void addTemperatureCard() {
        infoPanel.showBatteryInfo(currentPanel, 0, R.string.temperature, temperatureString, temperatureColor,
                R.string.battery_temp_description);
        // Cards with a history chart also schedule a chart data reload, so the panel receives
        // daily series shortly after it opens.
        scheduleChartHistoryLoad(300L);
    }

    private void addBatteryTypeCard() {
        infoPanel.showBatteryInfo(currentPanel, R.drawable.ic_manufacturing, R.string.battery_type, technology,
                R.color.color_green, R.string.type_description);
    }

    private void addVoltageCard() {
        infoPanel.showBatteryInfo(currentPanel, 0, R.string.voltage, voltageString, R.color.color_green,
                R.string.battery_volt_description);
        scheduleChartHistoryLoad(300L);
    }

    /**
     * The title follows the charging direction at the moment the card opens. updateBatteryViews
     * retitles it if the plug state changes while it is open.
     */
    private void addChargingSpeedCard() {
        infoPanel.showBatteryInfo(currentPanel, 0,
                pluggedType > 0 ? R.string.charging_speed : R.string.discharging_speed, powerText, powerColor,
                R.string.capacity_description);
        scheduleChartHistoryLoad(300L);
    }

    private void addChargerTypeCard() {
        infoPanel.showBatteryInfo(currentPanel, chargerIcon, R.string.charger_type, chargerTypeText,
                R.color.color_green, R.string.charging_status_description);
    }

    private void addAverageCurrentCard() {
        infoPanel.showBatteryInfo(currentPanel, 0, R.string.current_average, averageCurrentText,
                averageCurrentColor, R.string.current_average_description);
        scheduleChartHistoryLoad(300L);
    }

    /**
     * Used for panels 13 to 15. The history panel picks what to show from currentPanel. With first
     * true it is an initial display; with false it is a per-second refresh from updateScreenStats.
     */
    private void updateSessionView(boolean first) {
        historyPanel.showDetails(first, currentPanel, pluggedType, elapsedString, screenOnTimeString,
                screenOffString, levelDelta, levelRateSession, levelUsedScreenOff, levelRateScreenOff,
                levelDeltaScreenOn, levelRateScreenOn, screenOffDuration, idleTime);
    }

    private void addElectricCurrentCard() {
        infoPanel.showBatteryInfo(currentPanel, 0, R.string.electric_current, currentText, currentColor,
                R.string.electric_current_description);
        // The card chart receives the shared currentNowHistory list itself. updateChartValues
        // passes it again after each new sample while panel 9 is open.
        infoPanel.setChartData(currentNowHistory);
    }

    /**
     * Ends the scanning phase. After this, back asks the user to confirm cancelling instead of
     * being ignored.
     */
    private void fadeOutPanel() {
        finishAction = 1;
        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                scanningView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        // The view is set to GONE before the fade starts. The fade is then played on the hidden
        // view, and its end listener clears the animation.
        scanningView.setVisibility(View.GONE);
        scanningView.startAnimation(fadeOut);
    }

    /**
     * Shows the estimated time to full or to empty. The estimate is recomputed only after a level,
     * plug or status change and kept otherwise.
     */
    private void updateRemainingText() {
        if (placeholderShowing) {
            return;
        }
        // A full battery shows "fully charged" and hides the label, whatever the change flags say.
        if (batteryStatus == BatteryManager.BATTERY_STATUS_FULL) {
            remainingTimeText.setText(R.string.fully_charged);
            remainingTimeLabel.setVisibility(View.INVISIBLE);
        } else {
            remainingTimeLabel.setVisibility(View.VISIBLE);
            if (levelChanged || pluggedChanged || statusChanged) {
                // pluggedChanged is not cleared here. The next broadcast resets it.
                levelChanged = false;
                statusChanged = false;
                long remainingTime = timeEstimator.getRemainingTimeMs(batteryLevel, designCapacityMah,
                        chargeTimeRemaining, pluggedType, batteryStatus);
                // Splits milliseconds into hours and minutes. For example, 95,400,000 ms is 26 h
                // 30 min; since 26 > 24 it is shown as 1 day 2 h and the minutes are dropped.
                // Exactly 24 h still uses the hour/minute format.
                long hours = remainingTime / 3600000L;
                long minutes = remainingTime % 3600000L / 60000L;
                if (hours > 24L) {
                    remainingTimeText.setText(String.format(Locale.getDefault(), getString(R.string.day_hour_abb),
                            hours / 24L, hours % 24L));
                } else {
                    remainingTimeText.setText(String.format(Locale.getDefault(), getString(R.string.hour_min_abb),
                            hours, minutes));
                }
            }
        }
    }

    /**
     * Panel 16: the results view displays the "completed" text.
     */
    private void showCompleted() {
        scanController.showResults(getString(R.string.completed));
    }

    /**
     * Shared style for the temperature and voltage charts: a smooth bezier line with no points or
     * values and a green gradient fill.
     */
    private LineDataSet createLineDataSet(ArrayList<Entry> entries) {
        LineDataSet dataSet = new LineDataSet(entries, "Battery Info");
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        dataSet.setColor(AppConstants.colorPrimary);
        dataSet.setCircleColor(AppConstants.colorPrimary);
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setLineWidth(1.5f);
        dataSet.setFormLineWidth(1.5f);
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(true);
        dataSet.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.gradient_green));
        return dataSet;
    }

    /**
     * Starts the startup scan animation. Its end triggers the real monitoring, so no receiver is
     * registered before it finishes.
     */
    private void startScanAnimation() {
        scanAnimation.setImageAssetsFolder("power_clean");
        scanAnimation.setRenderMode(RenderMode.SOFTWARE);
        scanAnimation.setVisibility(View.VISIBLE);
        scanAnimation.playAnimation();
        scanAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                // The null check makes the startup run once, even if the animator reports end more
                // than once.
                if (scanHandler == null) {
                    scanHandler = new Handler();
                    scanHandler.postDelayed(fadeOutTask, 300L);
                    monitorStarted = true;
                    // Controllers and charts must exist before the receiver is registered, because
                    // the first broadcast redraws the chart views that initControllers creates.
                    initControllers();
                    registerBatteryReceivers();
                }
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                // The scanning label fades in together with the animation.
                Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in);
                scanningLabel.setVisibility(View.VISIBLE);
                scanningLabel.startAnimation(fadeInAnimation);
            }
        });
    }

    /**
     * Builds the card for currentPanel. 12 is the ongoing session summary, 13 to 15 are the total,
     * screen-on and screen-off history panels, 16 is the completed results view, and any other
     * value does nothing.
     */
    private void dispatchPanel() {
        switch (currentPanel) {
            case 0:
                addHealthCard();
                break;
            case 1:
                addBatteryTypeCard();
                break;
            case 2:
                addSessionCountCard();
                break;
            case 3:
                addBatteryStatusCard();
                break;
            case 4:
                addChargerTypeCard();
                break;
            case 5:
                addCapacityCard();
                break;
            case 6:
                addTemperatureCard();
                break;
            case 7:
                addVoltageCard();
                break;
            case 8:
                addAverageCurrentCard();
                break;
            case 9:
                addElectricCurrentCard();
                break;
            case 10:
                addChargingSpeedCard();
                break;
            case 11:
                addBatteryLevelCard();
                break;
            case 12:
                updateInfoPanel(true);
                break;
            case 13:
            case 14:
            case 15:
                updateSessionView(true);
                break;
            case 16:
                showCompleted();
                break;
            default:
                break;
        }
    }

    /**
     * Back does nothing while an interstitial is showing or during the scan (finishAction 0).
     * Otherwise the history panel is asked to close first, then the info panel; only when both
     * calls return false does back finish or show the cancel notice.
     */
    private void handleBackPress() {
        if (!adShown && finishAction != 0 && !historyPanel.hidePanel() && !infoPanel.hideInfoPanel()) {
            if (finishAction == 2) {
                finish();
            } else if (finishAction == 1) {
                navigator.showCancelProgressNotice();
            }
        }
    }

    /**
     * With delayed true, the panel opens 200 ms later through panelHandler, which is the path used
     * after an ad is dismissed. With false, it opens at once.
     */
    private void scheduleDisplayUpdate(boolean delayed) {
        if (delayed) {
            if (panelHandler == null) {
                panelHandler = new Handler();
            }
            panelHandler.postDelayed(refreshPanelAction, 200L);
        } else {
            dispatchPanel();
        }
    }

    /**
     * Opens a panel, maybe after an ad. With a threshold of 3: count 0 tries an ad and becomes 1;
     * the next two switches open directly (1 to 2, 2 to 3); the fourth resets to 0 and tries
     * again.
     */
    private void switchPanel(boolean showAds, int panel) {
        if (screenAdCount >= fullAdThreshold) {
            screenAdCount = 0;
        }
        currentPanel = panel;
        // With ads disabled, mid-cycle, or no interstitial manager (no network at start or no
        // ads), the panel opens immediately and the cycle counter still advances.
        if (!showAds || screenAdCount != 0 || interstitialAd == null) {
            scheduleDisplayUpdate(false);
            screenAdCount++;
            return;
        }
        // If the ad is shown, the panel opens from onDismissed. If it is not ready or still
        // cooling down, the panel opens now and the counter stays 0, so the next switch tries
        // again.
        if (interstitialAd.isAdReady() && interstitialAd.showIfCooldownPassed()) {
            adShown = true;
            screenAdCount++;
        } else {
            scheduleDisplayUpdate(false);
        }
    }

    /**
     * Formats every broadcast value into views and cached strings. Each open card that shows one
     * of these values is updated in place, matched by its currentPanel index.
     */
    private void updateBatteryViews() {
        levelView.setText(String.format(Locale.getDefault(), getString(R.string.available), batteryLevel));
        levelPercentText = String.format(Locale.getDefault(), "%d%%", batteryLevel);
        batteryWave.setProgress(batteryLevel);
        // A level of 20% or lower switches the wave and the level card to the low-charge color.
        if (batteryLevel <= 20) {
            levelColor = R.color.color_battery_charge_over;
            batteryWave.setWaveColor(getResources().getColor(R.color.color_battery_charge_over));
        } else {
            levelColor = R.color.color_progress_wave_battery_info;
            batteryWave.setWaveColor(getResources().getColor(R.color.color_progress_wave_battery_info));
        }
        if (currentPanel == 11) {
            infoPanel.setValueColored(levelPercentText, levelColor);
        }

        // Maps the health extra to text and color. Overheat, dead, over-voltage and unspecified
        // failure use the warning color; good, cold and unknown use green.
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthText = getString(R.string.battery_health_good);
                healthColor = R.color.color_green;
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthText = getString(R.string.battery_health_overheat);
                healthColor = R.color.color_tv_model_value_warning;
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthText = getString(R.string.battery_health_dead);
                healthColor = R.color.color_tv_model_value_warning;
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthText = getString(R.string.battery_health_over_voltage);
                healthColor = R.color.color_tv_model_value_warning;
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthText = getString(R.string.health_failure);
                healthColor = R.color.color_tv_model_value_warning;
                break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                healthText = getString(R.string.battery_health_Cold);
                healthColor = R.color.color_green;
                break;
            default:
                healthText = getString(R.string.health_unknown);
                healthColor = R.color.color_green;
                break;
        }
        healthValueText.setText(healthText);
        healthValueText.setTextColor(getResources().getColor(healthColor));
        if (currentPanel == 0) {
            infoPanel.setValueColored(healthText, healthColor);
        }

        // Voltage above 100 is reported in millivolts
        voltageString = String.format(Locale.getDefault(), "%.1f" + getString(R.string.voltage_unit),
                voltage > 100.0F ? voltage / 1000.0F : voltage);
        voltageText.setText(voltageString);
        if (currentPanel == 7) {
            infoPanel.setValue(voltageString);
        }
        // Thresholds in Celsius, applied before any unit conversion: below 45 green, 45 up to 55
        // yellow, 55 and above warning.
        if (temperature < 45.0F) {
            temperatureColor = R.color.color_green;
        } else if (temperature < 55.0F) {
            temperatureColor = R.color.color_yellow;
        } else {
            temperatureColor = R.color.color_warning;
        }
        if (useCelsius) {
            temperatureString = String.format(Locale.getDefault(), getString(R.string.temperature_c_f),
                    Double.valueOf(temperature));
        } else {
            temperatureString = String.format(Locale.getDefault(), getString(R.string.temperature_f_f),
                    Float.valueOf(SystemUtils.celsiusToFahrenheit(temperature)));
        }
        temperatureText.setText(temperatureString);
        temperatureText.setTextColor(getResources().getColor(temperatureColor));
        if (currentPanel == 6) {
            infoPanel.setValueColored(temperatureString, temperatureColor);
        }

        // Blink animation, labels and speed title change only on a plug transition, so an
        // animation that is already running is not restarted on every broadcast.
        if (pluggedChanged) {
            if (pluggedType > 0) {
                chargingBlinkIcon.setVisibility(View.VISIBLE);
                Animation blink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_blink);
                chargingBlinkIcon.startAnimation(blink);
                remainingTimeLabel.setText(R.string.estimated_time_remaining_battery);
                speedLabel.setText(R.string.charging_speed);
                if (currentPanel == 10) {
                    infoPanel.setTitle(R.string.charging_speed);
                }
            } else {
                chargingBlinkIcon.clearAnimation();
                chargingBlinkIcon.setVisibility(View.GONE);
                remainingTimeLabel.setText(R.string.circle_container_top_description);
                speedLabel.setText(R.string.discharging_speed);
                if (currentPanel == 10) {
                    infoPanel.setTitle(R.string.discharging_speed);
                }
            }
        }

        // The charger text and icon are recomputed only on a transition. Between transitions the
        // cached values are written back to the views unchanged.
        if (pluggedChanged) {
            String connectionLabel;
            switch (pluggedType) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    connectionLabel = "(" + getString(R.string.charger_connected) + ")";
                    chargingTypeText.setText(connectionLabel);
                    chargingTypeText.setVisibility(View.VISIBLE);
                    chargerTypeText = getString(R.string.ac_charging);
                    chargerIcon = R.drawable.ic_electrical_services;
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    connectionLabel = "(" + getString(R.string.usb_connected) + ")";
                    chargingTypeText.setText(connectionLabel);
                    chargingTypeText.setVisibility(View.VISIBLE);
                    chargerTypeText = getString(R.string.usb_charging);
                    chargerIcon = R.drawable.ic_usb;
                    break;
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    connectionLabel = "(" + getString(R.string.charging_wirelessly) + ")";
                    chargingTypeText.setText(connectionLabel);
                    chargingTypeText.setVisibility(View.VISIBLE);
                    chargerTypeText = getString(R.string.charging_wirelessly);
                    chargerIcon = R.drawable.ic_lightning_stand;
                    break;
                case BatteryManager.BATTERY_PLUGGED_DOCK:
                    connectionLabel = "(" + getString(R.string.dock_charging) + ")";
                    chargingTypeText.setText(connectionLabel);
                    chargingTypeText.setVisibility(View.VISIBLE);
                    chargerTypeText = getString(R.string.dock_charging);
                    chargerIcon = R.drawable.ic_dock;
                    break;
                default:
                    chargingTypeText.setVisibility(View.INVISIBLE);
                    chargerTypeText = getString(R.string.battery_un_charged);
                    chargerIcon = R.drawable.ic_power_off;
                    break;
            }
        }
        chargingStatusText.setText(chargerTypeText);
        chargingIcon.setImageResource(chargerIcon);
        if (currentPanel == 4) {
            infoPanel.setIconAndValue(chargerIcon, chargerTypeText);
        }
        // Maps the status extra to text and icon. Full and charging share the charging icon;
        // discharging and not charging share the discharging icon.
        switch (batteryStatus) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                batteryStatusText = getString(R.string.battery_charging);
                batteryStatusIcon = R.drawable.ic_battery_charging;
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                batteryStatusText = getString(R.string.battery_discharging);
                batteryStatusIcon = R.drawable.ic_discharging;
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                batteryStatusText = getString(R.string.battery_not_charging);
                batteryStatusIcon = R.drawable.ic_discharging;
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                batteryStatusText = getString(R.string.fully_charged);
                batteryStatusIcon = R.drawable.ic_battery_charging;
                break;
            default:
                batteryStatusText = getString(R.string.battery_unknown);
                batteryStatusIcon = R.drawable.ic_battery_unknown;
                break;
        }
        statusText.setText(batteryStatusText);
        statusIcon.setImageResource(batteryStatusIcon);
        if (currentPanel == 3) {
            infoPanel.setIconAndValue(batteryStatusIcon, batteryStatusText);
        }
        typeText.setText(technology);
        // Must follow the plug-change handling, because refreshRemainingTime reads pluggedChanged
        // to decide whether to show the placeholder.
        refreshRemainingTime();
    }

    /**
     * Refreshes the capacity arc, the current arc and the power figure. It does nothing when the
     * instantaneous current equals the last recorded sample, so each distinct reading is recorded
     * once.
     */
    private void updateChartValues() {
        try {
            if (currentNowHistory.isEmpty()
                    || currentNow != currentNowHistory.get(currentNowHistory.size() - 1).longValue()) {
                currentNowHistory.add(currentNow);
                String chargeText = String.format(Locale.getDefault(), "%d" + getString(R.string.capacity_unit),
                        chargeCounter);
                String designText = String.format(Locale.getDefault(), "%d" + getString(R.string.capacity_unit),
                        (int) batteryCapacity);
                capacityText = chargeText + " / " + designText;
                // Percent of design capacity. For example, 2500 of 5000 mAh gives 50, which is
                // drawn on the capacity arc.
                float percent = (float) (chargeCounter / batteryCapacity) * 100.0F;
                long[] range = SystemUtils.minAndMaxSigned(currentNowHistory);
                // The current arc scale is the tiered magnitude of the larger of the most negative
                // and most positive samples, with a floor of 1000 mA. A value that fills the scale
                // gives progress 50. For example, 1000 mA on a 2000 tier gives 25.
                float tier = SystemUtils.roundToTier(Math.max(Math.abs(range[0]), range[1]));
                float progress = currentNow / Math.max(tier, 1000.0F) * 50.0F;
                currentText = String.format(Locale.getDefault(), "%dmA", currentNow);
                if (currentNow < 0L) {
                    currentColor = R.color.color_warning;
                } else {
                    currentColor = R.color.color_green;
                }
                // Power uses the average current, not the instantaneous one. For example, 4180 mV
                // is 4.18 V; multiplied by 1500 mA and divided by 1000 that is 6.27, shown as "6.3
                // W". Negative current gives negative watts and the warning color.
                float watts = (voltage > 100.0F ? voltage / 1000.0F : voltage) * averageCurrent / 1000.0F;
                powerText = String.format(Locale.getDefault(), "%.1f W", watts);
                if (watts < 0.0F) {
                    powerColor = R.color.color_warning;
                } else {
                    powerColor = R.color.color_green;
                }
                capacityValueText.setText(chargeText);
                maxPowerText.setText(designText);
                capacityArc.setProgress(percent);
                if (currentPanel == 5) {
                    infoPanel.setValue(capacityText);
                }
                dischargeMaxText.setText(String.format(Locale.getDefault(), "%dmA", range[0]));
                enterMaxText.setText(String.format(Locale.getDefault(), "%dmA", range[1]));
                currentArc.setRealValueMax(Math.max(tier, 1000.0F));
                currentArc.setProgress(progress);
                if (currentPanel == 9) {
                    infoPanel.setValueColored(currentText, currentColor);
                    infoPanel.setChartData(currentNowHistory);
                }
                speedValueText.setTextColor(getResources().getColor(powerColor));
                speedValueText.setText(powerText);
                if (currentPanel == 10) {
                    infoPanel.setValueColored(powerText, powerColor);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Used both when the scan ends and on every later onStart. It rebuilds all histories from
     * stored live data, reads properties with chart refresh, then listens for broadcasts until
     * onStop.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void registerBatteryReceivers() {
        tempHistory.clear();
        voltHistory.clear();
        currentHistory.clear();
        currentNowHistory.clear();
        loadLiveHistory();
        readBatteryProperties(true);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current state is delivered right
        // after registration and the views fill without waiting for a change.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // From API 33 the custom action is registered with the exported flag so it can also be
        // received from other senders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(batteryReceiver, new IntentFilter("BM_UPDATE_TIME_COUNT_CHARGING"), RECEIVER_EXPORTED);
        } else {
            registerReceiver(batteryReceiver, new IntentFilter("BM_UPDATE_TIME_COUNT_CHARGING"));
        }
    }

    /**
     * Debounces chart reloads. A pending load is cancelled before the new one is posted, so only
     * the last request within the delay runs.
     */
    private void scheduleChartHistoryLoad(long delayMs) {
        if (chartHistoryHandler != null) {
            chartHistoryHandler.removeCallbacks(loadChartHistoryTask);
        } else {
            chartHistoryHandler = new Handler();
        }
        chartHistoryHandler.postDelayed(loadChartHistoryTask, delayMs);
    }

    /**
     * Reads the history of today, yesterday and the day before and merges their ranges. The
     * ranges go to every attached fragment that implements ChartDataListener, and the averages go
     * to the info panel. Any exception is swallowed, so a failed read leaves the charts as they
     * were.
     */
    private void loadChartHistory() {
        try {
            ArrayList<BatteryHistoryItem> todayHistory = prefs.getBatteryHistoryByDay(AppConstants.TYPE_TODAY);
            ArrayList<BatteryHistoryItem> yesterdayHistory = prefs.getBatteryHistoryByDay(AppConstants.TYPE_YESTERDAY);
            ArrayList<BatteryHistoryItem> beforeYesterdayHistory = prefs.getBatteryHistoryByDay(AppConstants.TYPE_BEFORE_YESTERDAY);
            // Yesterday's and the day before's lists with fewer than two records are emptied before
            // their ranges are computed; today's list is used as is.
            if (yesterdayHistory.size() < 2) {
                yesterdayHistory.clear();
            }
            if (beforeYesterdayHistory.size() < 2) {
                beforeYesterdayHistory.clear();
            }
            // Each range array holds temperature min/max at indexes 0 and 1, voltage at 2 and 3,
            // and current at 4 and 5. Minimums are merged over the three days with minNonZero and
            // maximums with max3.
            float[] todayRanges = SystemUtils.computeRanges(todayHistory);
            float[] yesterdayRanges = SystemUtils.computeRanges(yesterdayHistory);
            float[] beforeYesterdayRanges = SystemUtils.computeRanges(beforeYesterdayHistory);
            float minTemp = SystemUtils.minNonZero(todayRanges[0], yesterdayRanges[0], beforeYesterdayRanges[0]);
            float maxTemp = SystemUtils.max3(todayRanges[1], yesterdayRanges[1], beforeYesterdayRanges[1]);
            float minVolt = SystemUtils.minNonZero(todayRanges[2], yesterdayRanges[2], beforeYesterdayRanges[2]);
            float maxVolt = SystemUtils.max3(todayRanges[3], yesterdayRanges[3], beforeYesterdayRanges[3]);
            float minCurrent = SystemUtils.minNonZero(todayRanges[4], yesterdayRanges[4], beforeYesterdayRanges[4]);
            float maxCurrent = SystemUtils.max3(todayRanges[5], yesterdayRanges[5], beforeYesterdayRanges[5]);
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ChartDataListener) {
                    ((ChartDataListener) fragment).onDataUpdated(useCelsius, minTemp, maxTemp, minVolt, maxVolt,
                            minCurrent, maxCurrent, todayHistory, yesterdayHistory, beforeYesterdayHistory);
                }
            }
            float[] todayAverages = SystemUtils.computeAverages(todayHistory);
            float[] yesterdayAverages = SystemUtils.computeAverages(yesterdayHistory);
            float[] beforeYesterdayAverages = SystemUtils.computeAverages(beforeYesterdayHistory);
            if (infoPanel != null) {
                infoPanel.setSeries(todayRanges, yesterdayRanges, beforeYesterdayRanges, todayAverages,
                        yesterdayAverages, beforeYesterdayAverages, useCelsius);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes the timer's formatted strings to the session card. Text and colors that depend on
     * direction change only in a tick that falls on a plug transition.
     */
    private void updateScreenStats() {
        if (pluggedChanged) {
            timeStatusText.setText(statusLabelResId);
        }
        elapsedText.setText(elapsedString);
        if (pluggedChanged) {
            elapsedText.setTextColor(getResources().getColor(
                    pluggedType > 0 ? R.color.color_green : R.color.color_prb_battery_discharging));
        }
        screenOnText.setText(screenOnTimeString);
        if (!screenOffString.equalsIgnoreCase(screenOffText.toString())) {
            screenOffText.setText(screenOffString);
        }
        if (!deltaText.equalsIgnoreCase(usedText.toString())) {
            usedText.setText(deltaText);
        }
        if (pluggedChanged) {
            usedLabel.setText(pluggedType > 0 ? R.string.charged : R.string.battery_used);
            usedIcon.setImageResource(pluggedType > 0 ? R.drawable.ic_battery_charging : R.drawable.ic_battery_change);
        }
        // The ongoing summary and the history panels refresh each second only after a known
        // plugged type has been received.
        if (pluggedType >= 0 && currentPanel == 12) {
            updateInfoPanel(false);
        }
        if (pluggedType >= 0) {
            int panel = currentPanel;
            if (panel == 13 || panel == 14 || panel == 15) {
                updateSessionView(false);
            }
        }
    }

    /**
     * Reads charge counter and currents from BatteryManager and normalises them to mAh and mA with
     * a consistent sign. With updateCharts true it then refreshes the capacity and current views.
     */
    private void readBatteryProperties(boolean updateCharts) {
        chargeCounter = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER) / 1000;
        averageCurrent = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
        currentNow = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        // Readings above 30000 are taken as microamperes
        if (!microAmpUnit && Math.abs(currentNow) > 30000L) {
            microAmpUnit = true;
            tempHistory.clear();
            voltHistory.clear();
            currentHistory.clear();
            currentNowHistory.clear();
        }
        if (microAmpUnit) {
            averageCurrent /= 1000L;
            currentNow /= 1000L;
        }
        // With no charge counter, it is estimated from design capacity and level. For example,
        // 4000 mAh at 55% gives 2200 mAh.
        if (chargeCounter <= 0L) {
            chargeCounter = (long) ((float) (batteryCapacity * batteryLevel) / 100.0F);
        }
        if (checkOpposite) {
            // Devices reporting the current with the opposite sign while discharging
            if (!oppositeValue && lastPluggedCheck == 0 && pluggedType == 0 && currentNow > 0L) {
                if (oppositeCount > 5) {
                    oppositeValue = true;
                    prefs.saveStaticBoolean("KEY_CHECK_OPPOSITE_VALUE", true);
                }
                oppositeCount++;
            }
            if (pluggedType > 0) {
                oppositeCount = 0;
            }
            if (oppositeValue) {
                currentNow = -currentNow;
                averageCurrent = -averageCurrent;
            }
            lastPluggedCheck = pluggedType;
        }
        // An implausible average (over 30000 in magnitude after scaling) is replaced by
        // SystemUtils.averageOfLast10 of the instantaneous samples.
        if (Math.abs(averageCurrent) > 30000L) {
            averageCurrent = SystemUtils.averageOfLast10(currentNowHistory);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            chargeTimeRemaining = batteryManager.computeChargeTimeRemaining();
        }
        if (updateCharts) {
            updateChartValues();
        }
    }

    /**
     * Appends the average current to its history and redraws the current chart. The
     * average-current text and color are set first, so they update even when drawing fails later,
     * since exceptions are swallowed.
     */
    private void updateCurrentChart() {
        try {
            averageCurrentText = String.format(Locale.getDefault(), "%dmA", averageCurrent);
            averageCurrentStatus.setText(averageCurrentText);
            if (averageCurrent < 0L) {
                averageCurrentColor = R.color.color_warning;
            } else {
                averageCurrentColor = R.color.color_green;
            }
            averageCurrentStatus.setTextColor(getResources().getColor(averageCurrentColor));
            if (currentPanel == 8) {
                infoPanel.setValueColored(averageCurrentText, averageCurrentColor);
            }
            // The first sample fills 30 slots so the chart starts with a full-width flat line
            // instead of a single point.
            if (currentHistory.isEmpty()) {
                for (int i = 0; i < 30; i++) {
                    currentHistory.add(averageCurrent);
                }
            } else {
                currentHistory.add(averageCurrent);
            }
            // The axis is set before the data set is built, and both write currentRange. The axis
            // uses the whole history and the data set the last 30 samples, so the data set's range
            // is the one left.
            configureCurrentAxis();
            // The existing LineData is reused by clearing and refilling it, so the chart keeps the
            // same data object.
            if (currentData != null) {
                currentData.clearValues();
                currentData.addDataSet(createCurrentDataSet(buildCurrentEntries()));
            } else {
                currentData = new LineData(createCurrentDataSet(buildCurrentEntries()));
            }
            currentChart.setData(currentData);
            currentChart.notifyDataSetChanged();
            currentChart.invalidate();
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the last 30 samples, padding with the current average if fewer exist. X values are
     * absolute indexes: with 75 samples the entries run from x 45 to 74, so the line keeps moving
     * along the axis.
     */
    private ArrayList<Entry> buildCurrentEntries() {
        if (currentHistory.size() < 30) {
            for (int i = currentHistory.size(); i < 30; i++) {
                currentHistory.add(averageCurrent);
            }
        }
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = currentHistory.size() - 30; i < currentHistory.size(); i++) {
            entries.add(new BarEntry(i, currentHistory.get(i)));
        }
        return entries;
    }

    private void updateTempChart() {
        try {
            // A zero reading is stored and plotted as 20 degrees. The field itself is overwritten,
            // so later readers of temperature see 20 too.
            if (temperature == 0.0F) {
                temperature = 20.0F;
            }
            if (tempHistory.isEmpty()) {
                for (int i = 0; i < 30; i++) {
                    tempHistory.add(temperature);
                }
            } else {
                tempHistory.add(temperature);
            }
            if (tempData != null) {
                tempData.clearValues();
                tempData.addDataSet(createLineDataSet(buildTempEntries()));
            } else {
                tempData = new LineData(createLineDataSet(buildTempEntries()));
            }
            configureTempAxis();
            tempChart.setData(tempData);
            tempChart.notifyDataSetChanged();
            tempChart.invalidate();
        } catch (Exception ignored) {
        }
    }

    private ArrayList<Entry> buildTempEntries() {
        if (tempHistory.size() < 30) {
            for (int i = tempHistory.size(); i < 30; i++) {
                tempHistory.add(temperature);
            }
        }
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = tempHistory.size() - 30; i < tempHistory.size(); i++) {
            entries.add(new BarEntry(i, tempHistory.get(i)));
        }
        return entries;
    }

    /**
     * Voltage samples are stored in volts, using the same rule as the display: values above 100
     * are divided by 1000.
     */
    private void updateVoltChart() {
        try {
            if (!voltHistory.isEmpty()) {
                voltHistory.add(voltage > 100.0F ? voltage / 1000.0F : voltage);
            } else {
                for (int i = 0; i < 30; i++) {
                    voltHistory.add(voltage > 100.0F ? voltage / 1000.0F : voltage);
                }
            }
            if (voltData != null) {
                voltData.clearValues();
                voltData.addDataSet(createLineDataSet(buildVoltEntries()));
            } else {
                voltData = new LineData(createLineDataSet(buildVoltEntries()));
            }
            configureVoltAxis();
            voltChart.setData(voltData);
            voltChart.notifyDataSetChanged();
            voltChart.invalidate();
        } catch (Exception ignored) {
        }
    }

    private ArrayList<Entry> buildVoltEntries() {
        if (voltHistory.size() < 30) {
            for (int i = voltHistory.size(); i < 30; i++) {
                voltHistory.add(voltage > 100.0F ? voltage / 1000.0F : voltage);
            }
        }
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = voltHistory.size() - 30; i < voltHistory.size(); i++) {
            entries.add(new BarEntry(i, voltHistory.get(i)));
        }
        return entries;
    }

    /**
     * Reads the session count from a device file. When that read yields an empty string, it shows
     * the sum of the healthy, normal and over status counters kept in preferences.
     */
    private void updateCableCount() {
        cableCount = BatteryInfoUtil.readFileText("/efs/FactoryApp/batt_cable_count");
        if (cableCount.isEmpty()) {
            int healthyCount = prefs.getStaticInt("KEY_STATUS_HEALTHY");
            int normalCount = prefs.getStaticInt("KEY_STATUS_NORMAL");
            int overCount = prefs.getStaticInt("KEY_STATUS_OVER");
            cableCount = String.format(Locale.getDefault(), "%d", healthyCount + normalCount + overCount);
        }
        chargeCountText.setText(cableCount);
        if (currentPanel == 2) {
            infoPanel.setValue(cableCount);
        }
    }

    /**
     * Sets up ads only when the user should see them. Otherwise the native card is hidden and no
     * interstitial manager is created, so switchPanel always opens panels directly.
     */
    private void initAds() {
        nativeAdsView = (NativeAdsView) findViewById(R.id.card_native_ad_main);
        if (!BillingDataSource.ShowAdsPrefs.shouldShowAds(this)) {
            if (nativeAdsView != null) {
                nativeAdsView.setVisibility(View.GONE);
            }
            return;
        }
        initInterstitialAd();
        try {
            AppLovinSdk.getInstance(this);
            if (false) {
                loadNativeAd();
            } else {
                AppLovinSdk.getInstance(this).setMediationProvider("max");
                AppLovinSdk.SdkInitializationListener listener = sdkInitListener;
                // The native ad loads from sdkInitListener once initialisation completes. If setup
                // throws, the catch below tries to load it straight away.
                AppLovinSdk.getInstance(this).initializeSdk(listener);
            }
        } catch (Exception e) {
            loadNativeAd();
        }
    }

    /**
     * Stops the running timer and schedules sessionStartTask in 500 ms, cancelling any restart
     * already pending. Repeated calls within that window cause one restart.
     */
    private void restartSessionTimer() {
        if (timeHandler != null) {
            timeHandler.removeCallbacks(timerTask);
        }
        if (sessionHandler != null) {
            sessionHandler.removeCallbacks(sessionStartTask);
        } else {
            sessionHandler = new Handler();
        }
        sessionHandler.postDelayed(sessionStartTask, 500L);
    }

    /**
     * Configures the average-current chart as a static strip: no touch, no legend, no right axis,
     * no x labels, and at most 30 points visible.
     */
    private void setupCurrentChart() {
        currentChart = (LineChart) findViewById(R.id.real_time_current_average_chart);
        currentMaxText = (TextView) findViewById(R.id.tv_current_average_max);
        currentMinText = (TextView) findViewById(R.id.tv_current_average_min);
        fontHelper.applyRegular(currentMaxText);
        fontHelper.applyRegular(currentMinText);
        currentChart.setViewPortOffsets(0, 0, 0, 0);
        currentChart.setDescription(null);
        currentChart.getXAxis().setDrawLabels(false);
        currentChart.getXAxis().setDrawGridLines(false);
        currentChart.getAxisLeft().setDrawGridLines(true);
        currentChart.getAxisLeft().setDrawLabels(true);
        currentChart.getAxisRight().setEnabled(false);
        currentChart.getLegend().setEnabled(false);
        currentChart.setDrawGridBackground(false);
        currentChart.setTouchEnabled(false);
        currentChart.setNoDataText(getString(R.string.no_chart_data_available));
        currentChart.setVisibleXRangeMaximum(30);
        XAxis xAxis = currentChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(false);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(getResources().getColor(R.color.axis_line_color));
    }

    private void setupTempChart() {
        tempChart = (LineChart) findViewById(R.id.real_time_temp_chart);
        tempMaxText = (TextView) findViewById(R.id.tv_temp_max);
        tempMinText = (TextView) findViewById(R.id.tv_temp_min);
        fontHelper.applyRegular(tempMaxText);
        fontHelper.applyRegular(tempMinText);
        tempChart.setViewPortOffsets(0, 0, 0, 0);
        tempChart.setDescription(null);
        tempChart.getXAxis().setDrawLabels(false);
        tempChart.getXAxis().setDrawGridLines(false);
        tempChart.getAxisLeft().setDrawGridLines(true);
        tempChart.getAxisLeft().setDrawLabels(true);
        tempChart.getAxisRight().setEnabled(false);
        tempChart.getLegend().setEnabled(false);
        tempChart.setDrawGridBackground(false);
        tempChart.setTouchEnabled(false);
        tempChart.setNoDataText(getString(R.string.no_chart_data_available));
        tempChart.setVisibleXRangeMaximum(30);
        XAxis xAxis = tempChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(false);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(getResources().getColor(R.color.axis_line_color));
    }

    private void setupVoltChart() {
        voltChart = (LineChart) findViewById(R.id.real_time_volt_chart);
        voltMaxText = (TextView) findViewById(R.id.tv_volt_max);
        voltMinText = (TextView) findViewById(R.id.tv_volt_min);
        fontHelper.applyRegular(voltMaxText);
        fontHelper.applyRegular(voltMinText);
        voltChart.setViewPortOffsets(0, 0, 0, 0);
        voltChart.setDescription(null);
        voltChart.getXAxis().setDrawLabels(false);
        voltChart.getXAxis().setDrawGridLines(false);
        voltChart.getAxisLeft().setDrawGridLines(true);
        voltChart.getAxisLeft().setDrawLabels(true);
        voltChart.getAxisRight().setEnabled(false);
        voltChart.getLegend().setEnabled(false);
        voltChart.setDrawGridBackground(false);
        voltChart.setTouchEnabled(false);
        voltChart.setNoDataText(getString(R.string.no_chart_data_available));
        voltChart.setVisibleXRangeMaximum(30);
        XAxis xAxis = voltChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(false);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(getResources().getColor(R.color.axis_line_color));
    }

    /**
     * Creates the dialogs, the results view, both detail panels and the three charts, then loads
     * the daily history once. It runs a single time, at the end of the scan animation and before
     * any receiver is registered.
     */
    private void initControllers() {
        navigator = new AppDialogs(this, fontHelper);
        BatteryResultsView resultsView = scanController = new BatteryResultsView(this, prefs, fontHelper, 1);
        if (adLoaded) {
            resultsView.refreshNativeAds(false, false);
        }
        scanController.setResultsListener(() -> openMainActivity());
        // The info panel and the history panel share fontHelper. The history panel's listener
        // switches to the ongoing summary, panel 12.
        infoPanel = new BatteryInfoPanel(this, fontHelper);
        (historyPanel = new HistoryInfoPanel(this, fontHelper)).setListener(() -> showOngoingPanel());
        setupTempChart();
        setupVoltChart();
        setupCurrentChart();
        loadChartHistory();
    }

    /**
     * When the results view asks to go on, the main screen is opened only if the caller allowed it
     * through the extra, and this activity always finishes.
     */
    private void openMainActivity() {
        if (canCallBackHome) {
            startActivitySafely(this, new Intent(this, BatteryMaxActivity.class));
        }
        finish();
    }

    /**
     * Panel 12 is the ongoing session summary. It is opened as a refresh (first = false) rather
     * than as a first display.
     */
    private void showOngoingPanel() {
        currentPanel = 12;
        updateInfoPanel(false);
    }

    private void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        loadNativeAd();
    }

    /**
     * Coming back from any settings screen turns the application's open-ad flag back on, after it
     * was turned off when the settings screen was launched.
     */
    private void onSettingsReturned(ActivityResult result) {
        setAdFlag(true);
    }

    @SuppressLint("NonConstantResourceId")
    private void onViewClicked(View view) {
        try {
            // Taps less than 500 ms after the previous accepted tap are dropped. Any exception in
            // a handler is swallowed.
            if (System.currentTimeMillis() - lastClickTime < 500L) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            boolean showAds = BillingDataSource.ShowAdsPrefs.shouldShowAds(this);

            int viewId = view.getId();
            // Maps each button to a panel index for switchPanel. The settings buttons launch
            // system screens instead, and "got it" dismisses the notice.
            if (viewId == R.id.btn_back) {
                handleBackPress();
            } else if (viewId == R.id.btn_battery_capacity) {
                switchPanel(showAds, 5);
            } else if (viewId == R.id.btn_battery_healthy) {
                switchPanel(showAds, 0);
            } else if (viewId == R.id.btn_battery_info) {
                switchPanel(showAds, 11);
            } else if (viewId == R.id.btn_battery_more) {
                openPowerUsageSettings();
            } else if (viewId == R.id.btn_battery_profile || viewId == R.id.btn_battery_profile_2) {
                openBatterySaverSettings();
            } else if (viewId == R.id.btn_battery_session_count) {
                switchPanel(showAds, 2);
            } else if (viewId == R.id.btn_battery_status) {
                switchPanel(showAds, 3);
            } else if (viewId == R.id.btn_battery_type) {
                switchPanel(showAds, 1);
            } else if (viewId == R.id.btn_charging_speed) {
                switchPanel(showAds, 10);
            } else if (viewId == R.id.btn_charging_status) {
                switchPanel(showAds, 4);
            } else if (viewId == R.id.btn_chart_current_average) {
                switchPanel(showAds, 8);
            } else if (viewId == R.id.btn_electric_current) {
                switchPanel(showAds, 9);
            } else if (viewId == R.id.btn_got_it) {
                dismissNotice();
            } else if (viewId == R.id.btn_info_screen_off) {
                switchPanel(showAds, 15);
            } else if (viewId == R.id.btn_info_screen_on) {
                switchPanel(showAds, 14);
            } else if (viewId == R.id.btn_info_total) {
                switchPanel(showAds, 13);
            } else if (viewId == R.id.btn_live_temp) {
                switchPanel(showAds, 6);
            } else if (viewId == R.id.btn_live_volt) {
                switchPanel(showAds, 7);
            } else if (viewId == R.id.btn_ongoing) {
                switchPanel(showAds, 12);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The interstitial manager is created only if the network is connected at this moment.
     * Otherwise it stays null for the life of the activity. Linkage errors from the ad library are
     * caught along with exceptions.
     */
    private void initInterstitialAd() {
        try {
            if (SystemUtils.isNetworkConnected(this)) {
                (interstitialAd = new InterstitialAdManager(this, adManager, true, logTag))
                        .setMaxLoadCount(adManager.getAdMobSubReloadLimit());
                interstitialAd.setDisplayListener(new InterstitialDisplayListener() {
                    @Override
                    public void onDismissed(boolean displayed) {
                        // After an ad was displayed the counter is set to the threshold, so the
                        // next switchPanel resets it to 0 and tries an ad again, subject to the
                        // manager's ready and cooldown checks.
                        if (displayed) {
                            screenAdCount = fullAdThreshold;
                            if (interstitialAd != null) {
                                interstitialAd.resetFullShowTime();
                            }
                        }
                        if (interstitialAd != null) {
                            interstitialAd.preloadAds();
                        }
                        // The panel picked before the ad opens 200 ms after dismissal. Clearing
                        // adShown lets back work again.
                        scheduleDisplayUpdate(true);
                        adShown = false;
                    }

                    @Override
                    public void onAdShowed() {
                    }
                });
            }
        } catch (Exception | NoClassDefFoundError | VerifyError ignored) {
        }
    }

    /**
     * Starts interstitial loading and requests the native ad for this screen.
     */
    private void loadNativeAd() {
        try {
            if (interstitialAd != null) {
                interstitialAd.initAds();
            }
            if (nativeAdsView != null) {
                nativeAdsView.loadAd(logTag, false, false);
                new AdEventListener() {
                    @Override
                    public void onAdLoaded() {
                        // Only the first load event is handled, so the results view refreshes its
                        // ads once.
                        if (adLoaded) {
                            return;
                        }
                        adLoaded = true;
                        if (scanController != null) {
                            scanController.refreshNativeAds(false, false);
                        }
                    }

                    @Override
                    public void onAdFailed() {
                    }

                    @Override
                    public void onAdClicked() {
                    }
                };
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads caller extras and creates the helpers that initAds, findViews and the receivers rely
     * on. It must run before them.
     */
    private void initData() {
        finishAction = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            canCallBackHome = extras.getBoolean("EXTRA_IS_CAN_CALL_BACK_HOME", true);
            // The ad cycle continues from the caller's count, and finish hands the updated count
            // back.
            screenAdCount = extras.getLong("EXTRA_COUNT_SHOW_FULL_AD", 0L);
        }
        batteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
        prefs = new BatteryDatabase(getApplicationContext());
        adManager = new AdsConfig(this);
        fontHelper = new FontManager(this);
        timeEstimator = new TimeRemainingEstimator(prefs);
        useCelsius = prefs.getStaticBoolean("KEY_TEMP_UNIT_C");
        // Sign inversion is checked only when SystemUtils.isOppoDevice returns true, and it starts
        // from the persisted result.
        checkOpposite = SystemUtils.isOppoDevice();
        oppositeValue = prefs.getStaticBoolean("KEY_CHECK_OPPOSITE_VALUE");
        microAmpUnit = prefs.getStaticBoolean("KEY_MICRO_AMPE_UNIT");
        designCapacityMah = SystemUtils.getBatteryCapacity(getApplicationContext());
        loadAdFrequency();
    }

    /**
     * Seeds the four histories from stored live records, padded to at least 60 points. For
     * example, 20 records give 40 copies of the first record followed by the 20 records; no
     * records give 60 zeros.
     */
    private void loadLiveHistory() {
        ArrayList<BatteryHistoryItem> history = prefs.getLiveHistory();
        if (history.size() < 60) {
            int size = history.size();
            // Pad the charts up to 60 points with the first recorded sample
            for (int i = size; i < 60; i++) {
                tempHistory.add(size == 0 ? 0.0F : history.get(0).historyTemp);
                voltHistory.add(size == 0 ? 0.0F : history.get(0).historyVolt);
                currentHistory.add(size == 0 ? 0L : history.get(0).historyCurrentAvg);
                currentNowHistory.add(size == 0 ? 0L : history.get(0).historyCurrent);
            }
        }
        for (BatteryHistoryItem record : history) {
            tempHistory.add(record.historyTemp);
            voltHistory.add(record.historyVolt);
            currentHistory.add(record.historyCurrentAvg);
            currentNowHistory.add(record.historyCurrent);
        }
    }

    /**
     * On a plug change, a placeholder is shown for one second and the estimate is computed
     * afterwards. Otherwise the estimate is recomputed at once if a change flag is set.
     */
    private void refreshRemainingTime() {
        if (pluggedChanged) {
            placeholderShowing = true;
            if (placeholderHandler == null) {
                placeholderHandler = new Handler();
            }
            // A pending placeholder task is cancelled first, so quick plug toggles restart the
            // one-second window instead of stacking.
            placeholderHandler.removeCallbacks(placeholderDoneTask);
            remainingTimeText.setText("_ _ _ _");
            placeholderHandler.postDelayed(placeholderDoneTask, 1000L);
        } else {
            updateRemainingText();
        }
    }

    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Sets a symmetric y-axis around zero from the full average-current history. For example, with
     * a tiered magnitude of 1500 the axis runs from -1505 to 1505. The min and max labels show the
     * raw extremes.
     */
    private void configureCurrentAxis() {
        YAxis leftAxis = currentChart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLabels(false);
        currentRange = SystemUtils.minAndMaxSigned(currentHistory);
        float range = SystemUtils.roundToTier(Math.max(Math.abs(currentRange[0]), currentRange[1]));
        leftAxis.setAxisMaximum(range + 5.0F);
        leftAxis.setAxisMinimum(-range - 5.0F);
        currentMinText.setText(String.format(Locale.getDefault(), "%dmA", currentRange[0]));
        currentMaxText.setText(String.format(Locale.getDefault(), "%dmA", currentRange[1]));
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLinesBehindData(false);
        leftAxis.setTextColor(getResources().getColor(R.color.color_text_chart));
        leftAxis.setTypeface(fontHelper.getRegularTypeface());
    }

    /**
     * The y-axis spans the min and max of the last 30 temperature samples, padded by 0.02 in
     * Celsius or 0.1 after conversion to Fahrenheit. The labels use the same unit.
     */
    private void configureTempAxis() {
        YAxis leftAxis = tempChart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLabels(false);
        float[] minMax = SystemUtils.minMaxLast30(tempHistory);
        if (useCelsius) {
            leftAxis.setAxisMaximum(minMax[1] + 0.02f);
            leftAxis.setAxisMinimum(minMax[0] - 0.02f);
        } else {
            leftAxis.setAxisMaximum(SystemUtils.celsiusToFahrenheit(minMax[1]) + 0.1f);
            leftAxis.setAxisMinimum(SystemUtils.celsiusToFahrenheit(minMax[0]) - 0.1f);
        }
        tempMaxText.setText(String.format(Locale.getDefault(), useCelsius ? "%.2f\u00b0C" : "%.2f\u00b0F",
                useCelsius ? minMax[1] : SystemUtils.celsiusToFahrenheit(minMax[1])));
        tempMinText.setText(String.format(Locale.getDefault(), !useCelsius ? "%.2f\u00b0F" : "%.2f\u00b0C",
                useCelsius ? minMax[0] : SystemUtils.celsiusToFahrenheit(minMax[0])));
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLinesBehindData(false);
        leftAxis.setTextColor(getResources().getColor(R.color.color_text_chart));
        leftAxis.setTypeface(fontHelper.getRegularTypeface());
    }

    /**
     * The y-axis spans the last 30 voltage samples padded by 0.01 V, with the min and max shown to
     * two decimals.
     */
    private void configureVoltAxis() {
        YAxis leftAxis = voltChart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLabels(false);
        float[] minMax = SystemUtils.minMaxLast30(voltHistory);
        leftAxis.setAxisMaximum(minMax[1] + 0.01f);
        leftAxis.setAxisMinimum(minMax[0] - 0.01f);
        voltMaxText.setText(String.format(Locale.getDefault(), "%.2fV", minMax[1]));
        voltMinText.setText(String.format(Locale.getDefault(), "%.2fV", minMax[0]));
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLinesBehindData(false);
        leftAxis.setTextColor(getResources().getColor(R.color.color_text_chart));
        leftAxis.setTypeface(fontHelper.getRegularTypeface());
    }

    private void addCapacityCard() {
        infoPanel.showBatteryInfo(currentPanel, R.drawable.ic_deployed_code, R.string.current_capacity, capacityText,
                R.color.color_green, R.string.battery_capacity_description);
    }

    /**
     * Uses the health text and color cached by the last updateBatteryViews call.
     */
    private void addHealthCard() {
        infoPanel.showBatteryInfo(currentPanel, R.drawable.ic_ecg_heart_main, R.string.healthy, healthText,
                healthColor, R.string.healthy_description);
    }

    private void addBatteryLevelCard() {
        infoPanel.showBatteryInfo(currentPanel, 0, R.string.battery_level, levelPercentText, levelColor,
                R.string.battery_level_description);
        scheduleChartHistoryLoad(300L);
    }

    /**
     * Sends every session value from timerTask to the ongoing summary. With first true it is an
     * initial display; otherwise it is the per-second refresh.
     */
    private void updateInfoPanel(boolean first) {
        infoPanel.showOngoingInfo(first, pluggedType, elapsedString, screenOnTimeString, screenOffString,
                levelDelta, capacityDelta, levelRateSession, capacityRateSession,
                levelUsedScreenOff, capacityUsedScreenOff, levelRateScreenOff, capacityRateScreenOff,
                levelDeltaScreenOn, capacityDeltaScreenOn, levelRateScreenOn, capacityRateScreenOn,
                screenOffDuration, idleTime, idleLevel, idleCapacity);
    }

    /**
     * Builds the average-current line and picks the fill gradient from the sign of the last 30
     * samples. Mixed signs use the centered gradient, negatives only the bottom one, positives
     * only the top one, and all zeros a transparent fill.
     */
    public LineDataSet createCurrentDataSet(ArrayList<Entry> entries) {
        LineDataSet dataSet = new LineDataSet(entries, "Battery Info");
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        dataSet.setColor(AppConstants.colorPrimary);
        dataSet.setCircleColor(AppConstants.colorPrimary);
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setLineWidth(1.5f);
        dataSet.setFormLineWidth(1.5f);
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(true);
        long[] range = SystemUtils.minMaxLast30(currentHistory);
        currentRange = range;
        long minValue = range[0];
        // Fill gradient follows the sign of the plotted values
        dataSet.setFillDrawable(minValue < 0L && range[1] > 0L
                ? ContextCompat.getDrawable(this, R.drawable.gradient_green_center)
                : minValue < 0L
                ? ContextCompat.getDrawable(this, R.drawable.gradient_green_center_bottom)
                : range[1] > 0L
                ? ContextCompat.getDrawable(this, R.drawable.gradient_green_center_top)
                : ContextCompat.getDrawable(this, R.drawable.gradient_transparent));
        return dataSet;
    }

    /**
     * Hides the monitor view with a fade. When the fade ends, back now finishes the activity and
     * panel 16, the results view, opens, maybe after an ad.
     */
    public void dismissNotice() {
        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                finishAction = 2;
                boolean showAds = BillingDataSource.ShowAdsPrefs.shouldShowAds(getApplicationContext());
                switchPanel(showAds, 16);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        monitorView.setVisibility(View.GONE);
        monitorView.startAnimation(fadeOut);
    }

    /**
     * The threshold comes from the limited or the normal frequency setting, as AdsConfig decides.
     */
    public void loadAdFrequency() {
        if (adManager.isLimitAdFrequency()) {
            fullAdThreshold = adManager.getMainFrequencyLimit();
        } else {
            fullAdThreshold = adManager.getMainNormalFrequencyLimit();
        }
    }

    /**
     * Sends system back presses through handleBackPress, so the scan state and open panels decide
     * what back does.
     */
    public void initBackPressHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress();
            }
        });
    }

    /**
     * Applies fonts to labels found by id and to fields set in findViews, so it must run after
     * findViews.
     */
    public void applyFonts() {
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_battery_scanning));
        fontHelper.applyBold((TextView) findViewById(R.id.title_actionbar));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_battery_usage));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_ad_loading));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_got_it));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_battery_temperature));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_battery_temperature_value));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_battery_volt));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_battery_volt_value));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_battery_time));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_battery_time_left));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_battery_level));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_charging_type));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_battery_healthy));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_battery_healthy_value));
        fontHelper.applyBold(elapsedText);
        fontHelper.applyBold(statusText);
        fontHelper.applyBold(chargingStatusText);
        fontHelper.applyBold(maxPowerText);
        fontHelper.applyBold(chargeCountText);
        fontHelper.applyBold(averageCurrentStatus);
        fontHelper.applyBold(capacityValueText);
        fontHelper.applyBold(typeText);
        fontHelper.applyRegular(timeStatusText);
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_charge_count_name));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_battery_status_name));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_charging_status_name));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_current_average));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_battery_type));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_battery_capacity));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_battery_used));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_battery_used_value));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_screen_off));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_screen_off_value));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_screen_on));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_screen_on_value));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_current_discharging));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_current_entering));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_current_discharging_max_value));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_current_discharging_max));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_current_entering_max_value));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_current_entering_max));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_charging_speed));
        fontHelper.applyBold((TextView) findViewById(R.id.tv_charging_speed_value));
        fontHelper.applyRegular((TextView) findViewById(R.id.tv_y_0));
    }

    /**
     * Finds all views and attaches clickListener to every interactive control. It also loads the
     * design capacity used by the capacity arc.
     */
    public void findViews() {
        scanningView = findViewById(R.id.sub_view_battery_scanning);
        scanAnimation = (LottieAnimationView) findViewById(R.id.anim_battery_scanning);
        scanningLabel = (TextView) findViewById(R.id.tv_battery_scanning);
        monitorView = findViewById(R.id.sub_view_battery_monitor);
        findViewById(R.id.btn_got_it).setOnClickListener(clickListener);
        ((RelativeLayout) findViewById(R.id.btn_back)).setOnClickListener(clickListener);
        batteryWave = (ProgressWaveView) findViewById(R.id.pb_battery_progressbar);
        levelView = (TextView) findViewById(R.id.tv_battery_level);
        remainingTimeText = (TextView) findViewById(R.id.tv_battery_time);
        remainingTimeLabel = (TextView) findViewById(R.id.tv_battery_time_left);
        remainingTimeLabel.setSelected(true);
        chargingTypeText = (TextView) findViewById(R.id.tv_charging_type);
        chargingIcon = (ImageView) findViewById(R.id.img_charging_status);
        healthValueText = (TextView) findViewById(R.id.tv_battery_healthy_value);
        voltageText = (TextView) findViewById(R.id.tv_battery_volt_value);
        temperatureText = (TextView) findViewById(R.id.tv_battery_temperature_value);
        elapsedText = (TextView) findViewById(R.id.chronometer_monitor);
        screenOnText = (TextView) findViewById(R.id.tv_screen_on_value);
        screenOffText = (TextView) findViewById(R.id.tv_screen_off_value);
        timeStatusText = (TextView) findViewById(R.id.tv_battery_time_status);
        usedText = (TextView) findViewById(R.id.tv_battery_used_value);
        usedLabel = (TextView) findViewById(R.id.tv_battery_used);
        usedIcon = (ImageView) findViewById(R.id.ic_battery_used);
        batteryCapacity = SystemUtils.getBatteryCapacity(getApplicationContext());
        View infoButton = findViewById(R.id.btn_battery_info);
        View profileButton = findViewById(R.id.btn_battery_profile);
        View profileButton2 = findViewById(R.id.btn_battery_profile_2);
        View moreButton = findViewById(R.id.btn_battery_more);
        infoButton.setOnClickListener(clickListener);
        profileButton.setOnClickListener(clickListener);
        profileButton2.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        maxPowerText = (TextView) findViewById(R.id.tv_max_power);
        chargeCountText = (TextView) findViewById(R.id.tv_charge_count);
        statusText = (TextView) findViewById(R.id.tv_battery_status);
        statusIcon = (ImageView) findViewById(R.id.img_battery_status);
        chargingStatusText = (TextView) findViewById(R.id.tv_charging_status);
        capacityValueText = (TextView) findViewById(R.id.tv_battery_capacity_value);
        typeText = (TextView) findViewById(R.id.tv_battery_type_value);
        chargingBlinkIcon = (ImageView) findViewById(R.id.ic_charging);
        dischargeMaxText = (TextView) findViewById(R.id.tv_current_discharging_max_value);
        enterMaxText = (TextView) findViewById(R.id.tv_current_entering_max_value);
        averageCurrentStatus = (TextView) findViewById(R.id.tv_current_average_status);
        capacityArc = (ArcProgress) findViewById(R.id.arc_progress_capacity);
        capacityArc.setTypeface(fontHelper.getRegularTypeface());
        currentArc = (ArcProgress) findViewById(R.id.arc_progress_electric_current);
        currentArc.setTypeface(fontHelper.getRegularTypeface());
        // The current arc draws both ways so negative (discharging) and positive (charging)
        // currents go in opposite directions.
        currentArc.setTwoDirections(true);
        speedLabel = (TextView) findViewById(R.id.tv_charging_speed);
        speedValueText = (TextView) findViewById(R.id.tv_charging_speed_value);
        findViewById(R.id.btn_battery_healthy).setOnClickListener(clickListener);
        findViewById(R.id.btn_battery_type).setOnClickListener(clickListener);
        findViewById(R.id.btn_battery_session_count).setOnClickListener(clickListener);
        findViewById(R.id.btn_battery_status).setOnClickListener(clickListener);
        findViewById(R.id.btn_charging_status).setOnClickListener(clickListener);
        findViewById(R.id.btn_battery_capacity).setOnClickListener(clickListener);
        findViewById(R.id.btn_live_temp).setOnClickListener(clickListener);
        findViewById(R.id.btn_live_volt).setOnClickListener(clickListener);
        findViewById(R.id.btn_chart_current_average).setOnClickListener(clickListener);
        findViewById(R.id.btn_electric_current).setOnClickListener(clickListener);
        findViewById(R.id.btn_charging_speed).setOnClickListener(clickListener);
        findViewById(R.id.btn_ongoing).setOnClickListener(clickListener);
        findViewById(R.id.btn_info_total).setOnClickListener(clickListener);
        findViewById(R.id.btn_info_screen_on).setOnClickListener(clickListener);
        findViewById(R.id.btn_info_screen_off).setOnClickListener(clickListener);
    }

    /**
     * Returns the ad counter to the caller before finishing, whichever path finishes the activity.
     */
    @Override
    public void finish() {
        try {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_COUNT_SHOW_FULL_AD", screenAdCount);
            setResult(RESULT_OK, intent);
        } catch (Exception ignored) {
        }
        super.finish();
    }

    /**
     * Tries battery saver settings first and falls back to the power usage summary if that launch
     * throws. A toast is shown when neither works. The open-ad flag is turned off only after a
     * successful launch.
     */
    public void openBatterySaverSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_BATTERY_SAVER_SETTINGS);
            settingsLauncher.launch(intent);
            setAdFlag(false);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                if (getPackageManager().resolveActivity(intent, 0) != null) {
                    settingsLauncher.launch(intent);
                    setAdFlag(false);
                } else {
                    Toast.makeText(this, getString(R.string.no_working_notice), Toast.LENGTH_LONG).show();
                }
            } catch (Exception exception1) {
                Toast.makeText(this, getString(R.string.no_working_notice), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Tries the power usage summary first if some activity resolves it, and otherwise battery
     * saver settings. Any exception shows the toast.
     */
    public void openPowerUsageSettings() {
        try {
            Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
            if (getPackageManager().resolveActivity(intent, 0) != null) {
                settingsLauncher.launch(intent);
                setAdFlag(false);
            } else {
                Intent fallback = new Intent();
                fallback.setAction(Settings.ACTION_BATTERY_SAVER_SETTINGS);
                settingsLauncher.launch(fallback);
                setAdFlag(false);
            }
        } catch (Exception ignored) {
            Toast.makeText(this, getString(R.string.no_working_notice), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Order matters. initData creates prefs, adManager and fontHelper, which initAds, findViews
     * and applyFonts use. The scan animation comes last and starts monitoring when it ends.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_monitor);
        setupWindowColors();
        initData();
        initAds();
        findViews();
        applyFonts();
        startScanAnimation();
        initBackPressHandler();
    }

    @Override
    public void onDestroy() {
        // Every handler has its pending runnables removed and is then nulled. A null timeHandler
        // also stops timerTask from rescheduling itself.
        if (timeHandler != null) {
            timeHandler.removeCallbacks(timerTask);
        }
        timeHandler = null;
        if (sessionHandler != null) {
            sessionHandler.removeCallbacks(sessionStartTask);
        }
        sessionHandler = null;
        if (chartHistoryHandler != null) {
            chartHistoryHandler.removeCallbacks(loadChartHistoryTask);
        }
        chartHistoryHandler = null;
        if (scanHandler != null) {
            scanHandler.removeCallbacks(fadeOutTask);
        }
        scanHandler = null;
        if (placeholderHandler != null) {
            placeholderHandler.removeCallbacks(placeholderDoneTask);
        }
        placeholderHandler = null;
        if (panelHandler != null) {
            panelHandler.removeCallbacks(refreshPanelAction);
        }
        panelHandler = null;
        if (scanController != null) {
            scanController.resumeAds();
        }
        if (nativeAdsView != null) {
            nativeAdsView.destroyAd();
        }
        // Two of the chart histories are emptied before the activity is torn down.
        voltHistory.clear();
        tempHistory.clear();
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Before the scan finishes, the animation end does the first registration. After that, every
     * onStart re-registers and reloads the histories.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (monitorStarted) {
            registerBatteryReceivers();
        }
    }

    /**
     * The receiver stops while the activity is not visible. The catch absorbs the exception
     * unregisterReceiver throws when nothing was registered, such as a stop during the scan.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes the application-wide canShowOpenAd flag. Any failure, such as a different Application
     * class, is ignored.
     */
    public void setAdFlag(boolean enabled) {
        try {
            ((BatteryMAXApp) getApplication()).canShowOpenAd = enabled;
        } catch (Exception ignored) {
        }
    }

    /**
     * Status and navigation bars take the app background color.
     */
    public void setupWindowColors() {
        SystemUtils.setStatusBarColor(getWindow(), getResources().getColor(R.color.color_app_bg));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));
    }
}
