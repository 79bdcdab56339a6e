/*
 * Shows live battery state on the host screen. A receiver for the system battery-changed broadcast
 * copies level, plug source, temperature, voltage, status and health into fields and calls
 * refresh, which redraws the percent and wave, the detail rows and the remaining-time estimate. A
 * change of plug source first shows a loading animation, then reveals the new estimate. It also
 * posts a delayed task that reloads the charge or discharge start point from the settings store
 * and restarts a one-second elapsed-time ticker. When the host is the main screen, the panel also
 * shows memory use, processor model and clock range, and system and installed app counts and sizes
 * reported by two calculators. The owner must call registerBatteryReceiver to start updates, and
 * unregisterBatteryReceiver and release to stop them.
 */
package app.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMaxActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.view.ProgressWaveView;

import java.util.Locale;

import app.battery.BatteryDatabase;

import app.storage.size.SizeListener;
import app.storage.size.SystemSizeCalculator;
import app.storage.size.UserSizeCalculator;

import app.battery.rate.AppConstants;
import app.battery.rate.BatteryInfoUtil;
import app.battery.rate.FontManager;
import app.battery.rate.SizeFormatter;
import app.battery.rate.SystemUtils;
import app.battery.rate.TimeRemainingEstimator;

public class BatteryInfoPanel {
    private final Activity activity;
    private final BatteryDatabase settings;
    private final BatteryManager batteryManager;
    private final TimeRemainingEstimator estimator;
    /**
     * Fixed at construction; it gates binding and updating of the memory, processor and app views,
     * which stay null on other screens, so any new use of those fields must check it first.
     */
    private final boolean isMainActivity;
    private final String TAG = "BM_InfoControl";
    private TextView systemCount, installedCount, appSize;
    private View timeLeftContainer;
    private TextView timeLeft, timeHours, timeMinutes, hoursUnit, minutesUnit, elapsedTime, levelChange, batteryUsed, historyTitle, historyValue, tempValue, voltageValue, healthValue,
            ramInfo, ramFree, cpuModel, cpuRange;
    private LottieAnimationView loadingAnimation;
    private TextView batteryPercent, chargingTypeText;
    private ProgressWaveView waveView;
    private ImageView chargingTypeIcon, changeIcon;
    private RoundCornerProgressBar ramProgress;
    private UserSizeCalculator installedAppStats;
    private SystemSizeCalculator systemAppStats;
    /**
     * The receiver sets levelChanged and plugStateChanged; refreshTimeText clears levelChanged and
     * needsRefresh once it recomputes the estimate. plugStateChanged is recomputed on every
     * broadcast, so needsRefresh is what carries a plug change past the loading animation. While
     * animating is true, time text updates are skipped. useCelsius is overwritten from settings on
     * each registration.
     */
    private boolean levelChanged, plugStateChanged, animating, useCelsius = true, needsRefresh;
    /**
     * chargeStartTime is the epoch-millisecond point the elapsed timer counts from.
     * chargeTimeRemaining stays -1 unless the platform estimate is read on API 28 and later.
     */
    private long chargeStartTime, chargeTimeRemaining = -1L;
    private Handler timerHandler, stateHandler, animationHandler;
    /**
     * Starting at -1 makes the first broadcast that carries a plug value count as a plug change,
     * which starts the animation and the timer, and always marks the first level as changed.
     */
    private int lastPlugged = -1, lastLevel = -1;
    /**
     * Latest broadcast values: plugged is -1 before any broadcast is read, 0 on battery, and a
     * positive charger source while plugged in. Temperature is in degrees Celsius and voltage in
     * volts after conversion.
     */
    public int level = 0, plugged = -1, status = 0, health;
    public float temperature = 0.0f, voltage = 0.0f;
    private int installedAppCount = 0;
    private long systemAppCount = 0L, installedAppSize = 0L, systemAppSize = 0;

    /**
     * Views are bound at once, so the activity's content view must already be set; on the main
     * screen this also starts both app size calculators.
     */
    public BatteryInfoPanel(Activity activity, BatteryDatabase settings) {
        this.activity = activity;
        this.settings = settings;
        batteryManager = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
        estimator = new TimeRemainingEstimator(settings);
        isMainActivity = activity instanceof BatteryMaxActivity;
        this.bindViews();
    }

    /**
     * Chooses where the elapsed timer starts: the stored charging start while plugged in, or the
     * stored charging end (the start of the discharge) on battery. A plugged value of -1 keeps the
     * previous start. A zero or missing stored time falls back to now, so the timer shows
     * 00:00:00.
     */
    private final Runnable chargeStateRunnable = new Runnable() {
        @Override
        public void run() {
            if (plugged > 0) {
                chargeStartTime = settings.getStaticLong("KEY_HISTORY_CHARGING_TIME_START");
            } else if (plugged == 0) {
                chargeStartTime = settings.getStaticLong("KEY_HISTORY_CHARGING_TIME_END");
            }
            if (chargeStartTime <= 0L) chargeStartTime = System.currentTimeMillis();
            if (timerHandler == null) timerHandler = new Handler();
            // A zero delay runs the first tick on the next loop pass. scheduleStateUpdate has
            // already removed any earlier tick, so only one ticking chain runs.
            timerHandler.postDelayed(timerRunnable, 0L);
            if (plugged > 0) {
                changeIcon.setImageResource(R.drawable.ic_battery_charging);
                batteryUsed.setText(R.string.charged);
            } else {
                changeIcon.setImageResource(R.drawable.ic_battery_change);
                batteryUsed.setText(R.string.battery_used);
            }
        }
    };

    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is split into fields without wrapping hours, e.g. 3,725,000 ms gives
            // 3725 s, then 62 min 5 s, then 1 h 2 min, shown as "01:02:05". A 30-hour span shows
            // "30:00:00".
            int seconds = (int) ((System.currentTimeMillis() - chargeStartTime) / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            int hours = minutes / 60;
            minutes = minutes % 60;
            elapsedTime.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds));
            if (plugged > 0) {
                int levelStart = settings.getStaticInt("KEY_HISTORY_LEVEL_START_CHARGE");
                // The change is measured against the level stored at charge start, e.g. start 40
                // and now 57 shows "+17%". Negative values carry their own minus sign, so only
                // non-negative ones get an explicit plus; zero shows "+0%".
                int change = level - levelStart;
                levelChange.setText(String.format(Locale.getDefault(), change >= 0 ? "+%d%%" : "%d%%", change));
            } else if (plugged == 0) {
                int levelEnd = settings.getStaticInt("KEY_HISTORY_LEVEL_END_CHARGE");
                int change = level - levelEnd;
                levelChange.setText(String.format(Locale.getDefault(), change >= 0 ? "+%d%%" : "%d%%", change));
            }
            // The task reposts itself every second until its callback is removed or release nulls
            // timerHandler. The null check ends the chain if release ran between ticks.
            if (timerHandler != null) timerHandler.postDelayed(this, 1000L);
        }
    };

    /**
     * Ends the loading phase. animating is cleared first, otherwise refreshTimeText would return
     * at once. The false argument keeps the labels that updateChargeAnimation already set.
     * needsRefresh, set by the plug change, still forces a fresh estimate even if a later
     * broadcast has reset plugStateChanged.
     */
    private final Runnable hideAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            animating = false;
            refreshTimeText(false);
            loadingAnimation.setVisibility(View.GONE);
            // One animation instance drives both views, so the container and the label fade in
            // together.
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in_200);
            timeLeftContainer.setVisibility(View.VISIBLE);
            timeLeftContainer.startAnimation(animation);
            timeLeft.setVisibility(View.VISIBLE);
            timeLeft.startAnimation(animation);
            animationHandler.removeCallbacks(hideAnimationRunnable);
        }
    };

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null || intent.getAction() == null) return;
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // The broadcast reports tenths of a degree Celsius, e.g. 312 becomes 31.2.
                temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f;
                voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    // The platform returns milliseconds until full, or -1 when it has no estimate.
                    // On older versions the field keeps its previous value, initially -1.
                    chargeTimeRemaining = batteryManager.computeChargeTimeRemaining();
                }
                // Values above 100 are reported in millivolts
                if (voltage > 100.0f) {
                    voltage /= 1000.0f;
                }
                // For example, going from 0 to USB marks a plug change. needsRefresh survives
                // until the estimate is recomputed, while plugStateChanged drops back to false on
                // the next unchanged broadcast.
                if (lastPlugged != plugged) {
                    plugStateChanged = true;
                    needsRefresh = true;
                    lastPlugged = plugged;
                } else {
                    plugStateChanged = false;
                }

                // levelChanged is cleared only by refreshTimeText, so a level change that arrives
                // during the loading animation still causes a recompute once the animation ends.
                if (lastLevel != level) {
                    levelChanged = true;
                    lastLevel = level;
                }
                // refresh runs before scheduleStateUpdate so the animation logic sees this
                // broadcast's plugStateChanged.
                BatteryInfoPanel.this.refresh(false);
                if (plugStateChanged) BatteryInfoPanel.this.scheduleStateUpdate();

                // On the main screen, memory use is redrawn on every battery broadcast, so it
                // updates at the same rate as those broadcasts.
                if (isMainActivity) updateRamInfo();

            } else if (intent.getAction().equals("BM_UPDATE_TIME_COUNT_CHARGING")) {
                // The custom action only reloads the start point and restarts the timer; the
                // battery fields keep their last values.
                BatteryInfoPanel.this.scheduleStateUpdate();
            }
        }
    };

    /**
     * A negative percent means usage is unavailable and the views are left as they are. Color
     * bands: below 85 uses the accent color, 85 to 89 uses warning, 90 and above uses danger, e.g.
     * 87 shows in warning color.
     */
    private void updateRamInfo() {
        int percent = SystemUtils.getMemoryUsagePercent(activity);
        if (percent < 0) {
            return;
        }
        long memory = SystemUtils.getAvailableMemory(activity);
        ramInfo.setText(String.format(Locale.getDefault(), "%d%%", percent));
        // The free_percentage format takes the formatted number and the unit string as two
        // separate arguments.
        ramFree.setText(String.format(activity.getString(R.string.free_percentage), SizeFormatter.formatSizeNumber(memory), SizeFormatter.getSizeUnit(memory, activity)));

        if (percent < 85) {
            ramProgress.setProgressColor(AppConstants.colorAccent);
            ramInfo.setTextColor(activity.getResources().getColor(R.color.color_text_item));
        } else if (percent < 90) {
            ramProgress.setProgressColor(AppConstants.colorWarning);
            ramInfo.setTextColor(AppConstants.colorWarning);
        } else {
            ramProgress.setProgressColor(AppConstants.colorDanger);
            ramInfo.setTextColor(AppConstants.colorDanger);
        }
        ramProgress.setProgress(percent);
    }

    /**
     * A true argument also resets the header labels for the current plug state and forces a
     * recompute. Nothing runs while the loading animation shows; the flags stay set for
     * hideAnimationRunnable to act on.
     */
    private void refreshTimeText(boolean bool) {
        if (animating) return;
        if (bool) {
            if (plugged > 0) {
                timeLeft.setText(R.string.estimated_time_remaining_battery);
                if (historyTitle != null) historyTitle.setText(R.string.estimated_time_remaining_battery);
            } else {
                timeLeft.setText(R.string.circle_container_top_description);
                if (historyTitle != null) historyTitle.setText(R.string.circle_container_top_description);
            }
        }
        // A full status replaces the digits with a fully-charged message and hides the units,
        // whatever the flags say.
        if (status == BatteryManager.BATTERY_STATUS_FULL) {
            timeHours.setText(R.string.fully_charged);
            hoursUnit.setVisibility(View.GONE);
            timeMinutes.setVisibility(View.GONE);
            minutesUnit.setVisibility(View.GONE);
            timeLeft.clearAnimation();
            timeLeft.setText(R.string.please_unplug_charger);
            if (historyValue != null) historyValue.setText(R.string.fully_charged);
        } else {
            // Units are made visible again on every call that is not full, so leaving the full
            // state restores them even when no recompute happens.
            hoursUnit.setVisibility(View.VISIBLE);
            timeMinutes.setVisibility(View.VISIBLE);
            minutesUnit.setVisibility(View.VISIBLE);
            // The estimate is recomputed only when something changed or a recompute is forced. The
            // flags are cleared before computing.
            if (levelChanged || plugStateChanged || bool || needsRefresh) {
                levelChanged = false;
                needsRefresh = false;

                // The result is in milliseconds and is split into whole hours and minutes; seconds
                // are dropped. For example, 9,000,000 ms gives 2 h with 1,800,000 left, which
                // gives 30 min, shown as "02" and "30".
                long remainingTime = estimator.getRemainingTimeMs(level, AppConstants.batteryCapacity, chargeTimeRemaining, plugged, status);
                long hours = remainingTime / (1000L * 60L * 60L);
                remainingTime = remainingTime % (1000L * 60L * 60L);
                long minutes = remainingTime / (1000L * 60L);

                timeHours.setText(String.format(Locale.getDefault(), "%02d", hours));
                timeMinutes.setText(String.format(Locale.getDefault(), "%02d", minutes));
                if (historyValue != null) {
                    // Spans over 24 hours switch to days and hours, e.g. 50 h shows 2 d 2 h.
                    // Exactly 24 h stays in hour and minute form.
                    if (hours > 24) {
                        historyValue.setText(String.format(Locale.getDefault(), activity.getString(R.string.day_hour_abb), hours / 24, hours % 24));
                    } else {
                        historyValue.setText(String.format(Locale.getDefault(), activity.getString(R.string.hour_min_abb), hours, minutes));
                    }
                }
            }
        }
    }

    /**
     * History, temperature and voltage views are null-checked wherever they are used, so layouts
     * without them work. The other shared views must exist in every host layout.
     */
    private void bindViews() {
        batteryPercent = activity.findViewById(R.id.tv_battery_percent);
        timeLeftContainer = activity.findViewById(R.id.view_time_left);
        loadingAnimation = activity.findViewById(R.id.lottie_time_loading);

        timeLeft = activity.findViewById(R.id.tv_time_left);
        // The selected state lets text scroll as a marquee when the layout enables that
        // ellipsizing.
        timeLeft.setSelected(true);

        timeHours = activity.findViewById(R.id.tv_time_h);
        timeHours.setSelected(true);
        timeMinutes = activity.findViewById(R.id.tv_time_m);
        hoursUnit = activity.findViewById(R.id.tv_time_h_unit);
        minutesUnit = activity.findViewById(R.id.tv_time_m_unit);

        historyTitle = activity.findViewById(R.id.tv_history_information_title);
        historyValue = activity.findViewById(R.id.tv_history_information_value);

        elapsedTime = activity.findViewById(R.id.chronometer);
        levelChange = activity.findViewById(R.id.tv_battery_level_change);
        batteryUsed = activity.findViewById(R.id.tv_battery_used);
        changeIcon = activity.findViewById(R.id.img_battery_change);

        healthValue = activity.findViewById(R.id.tv_battery_health_value);
        healthValue.setSelected(true);
        waveView = activity.findViewById(R.id.pb_battery_progressbar);

        chargingTypeIcon = activity.findViewById(R.id.img_charging_type);
        chargingTypeText = activity.findViewById(R.id.tv_charging_type);

        tempValue = activity.findViewById(R.id.tv_battery_temp_value);
        voltageValue = activity.findViewById(R.id.tv_battery_voltage_value);

        if (isMainActivity) {
            ramProgress = activity.findViewById(R.id.prg_ram_info);
            ramInfo = activity.findViewById(R.id.tv_ram_info);
            ramFree = activity.findViewById(R.id.tv_ram_current_free);

            cpuModel = activity.findViewById(R.id.tv_cpu_model);
            cpuRange = activity.findViewById(R.id.tv_cpu_range);
            cpuModel.setSelected(true);
            cpuRange.setSelected(true);
            // An empty SoC model falls back to the hardware name.
            String model = SystemUtils.getSocModel();
            if (model.isEmpty()) {
                model = SystemUtils.getHardwareName();
            }
            cpuModel.setText(model);
            cpuRange.setText(BatteryInfoUtil.getClockRange());

            installedCount = activity.findViewById(R.id.tv_total_installed_app);
            systemCount = activity.findViewById(R.id.tv_total_system_app);

            appSize = activity.findViewById(R.id.tv_app_size);
            appSize.setSelected(true);
            // Without usage stats permission, the size text is hidden but keeps its space and is
            // still updated in the background.
            if (SystemUtils.hasUsageStatsPermission(activity)) {
                appSize.setVisibility(View.VISIBLE);
            } else {
                appSize.setVisibility(View.INVISIBLE);
            }

            // Each calculator is created once and reused. The listener is replaced on every bind:
            // counts go straight to their views, and sizes are summed by updateAppSizeText.
            if (systemAppStats == null) {
                systemAppStats = new SystemSizeCalculator();
            }
            systemAppStats.setListener(new SizeListener() {
                @Override
                public void onSizeComputed(long size) {
                    systemAppSize = size;
                    updateAppSizeText();
                }

                @Override
                public void onCountKnown(int count) {
                    systemAppCount = count;
                    systemCount.setText(String.format(Locale.getDefault(), "%d", systemAppCount));
                }
            });
            systemAppStats.start(activity);

            if (installedAppStats == null) {
                installedAppStats = new UserSizeCalculator();
            }
            installedAppStats.setListener(new SizeListener() {
                @Override
                public void onSizeComputed(long size) {
                    installedAppSize = size;
                    updateAppSizeText();
                }

                @Override
                public void onCountKnown(int count) {
                    installedAppCount = count;
                    installedCount.setText(String.format(Locale.getDefault(), "%d", installedAppCount));
                }
            });
            installedAppStats.start(activity);
        }

    }

    /**
     * Both sizes are added together; until a calculator reports, its size is 0, so the text first
     * shows a partial total. requestLayout lets the view resize to the new text length.
     */
    private void updateAppSizeText() {
        String innerAppSize = SizeFormatter.formatSizeWithUnit(systemAppSize + installedAppSize, activity) + " " + activity.getString(R.string.app_top_segment_description);
        appSize.setText(innerAppSize);
        appSize.requestLayout();
    }

    /**
     * Stops the ticker and any pending start-point reload, then posts the reload 500 ms later.
     * Calls that come within that window collapse into a single reload. The handler is created
     * lazily on the thread that first calls this method.
     */
    private void scheduleStateUpdate() {
        if (timerHandler != null) timerHandler.removeCallbacks(timerRunnable);
        if (stateHandler != null) stateHandler.removeCallbacks(chargeStateRunnable);
        else stateHandler = new Handler();
        stateHandler.postDelayed(chargeStateRunnable, 500L);
    }

    /**
     * Reapplies every label from string resources and redraws the counts, size and memory from
     * cached values, without waiting for new broadcasts or calculator callbacks.
     */
    public void refreshLabels() {
        ((TextView) activity.findViewById(R.id.tv_time_h_unit)).setText(R.string.time_hour);
        ((TextView) activity.findViewById(R.id.tv_time_m_unit)).setText(R.string.time_minute);
        ((TextView) activity.findViewById(R.id.tv_battery)).setText(R.string.battery);
        ((TextView) activity.findViewById(R.id.tv_total_time)).setText(R.string.total_time);
        ((TextView) activity.findViewById(R.id.tv_battery_voltage)).setText(R.string.voltage);
        ((TextView) activity.findViewById(R.id.tv_battery_temp)).setText(R.string.temperature);
        ((TextView) activity.findViewById(R.id.tv_battery_health)).setText(R.string.healthy);
        batteryUsed.setText(plugged > 0 ? R.string.charged : R.string.battery_used);
        if (isMainActivity) {
            ((TextView) activity.findViewById(R.id.tv_installed_app)).setText(R.string.filter_app_source_installed);
            ((TextView) activity.findViewById(R.id.tv_system_app)).setText(R.string.filter_app_source_system);
            ((TextView) activity.findViewById(R.id.tv_manage)).setText(R.string.manage);
            ((TextView) activity.findViewById(R.id.tv_ram)).setText(R.string.memory);
            ((TextView) activity.findViewById(R.id.tv_ram_monitor)).setText(R.string.check);
            systemCount.setText(String.format(Locale.getDefault(), "%d", systemAppCount));
            installedCount.setText(String.format(Locale.getDefault(), "%d", installedAppCount));
            updateAppSizeText();
            updateRamInfo();
        }
    }

    public int getPlugged() {
        return plugged;
    }

    /**
     * Views that exist only on the main screen are styled only when isMainActivity is set,
     * matching what bindViews binds.
     */
    public void applyTypefaces(FontManager fontManager) {
        fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_battery_percent));
        fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_battery_percent_unit));
        fontManager.applyBold((TextView) activity.findViewById(R.id.tv_battery));

        fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_time_left));
        fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_time_h));
        fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_time_h_unit));
        fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_time_m));
        fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_time_m_unit));
        fontManager.applyBold((TextView) activity.findViewById(R.id.tv_monitor));

        fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_charging_type));
        fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_battery_used));
        fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_battery_level_change));
        fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_total_time));
        fontManager.applyRegular((TextView) activity.findViewById(R.id.chronometer));

        fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_battery_temp_value));
        fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_battery_temp));
        fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_battery_voltage_value));
        fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_battery_voltage));
        fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_battery_health_value));
        fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_battery_health));

        if (isMainActivity) {
            fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_ram_info));
            fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_ram));
            fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_ram_current_free));
            fontManager.applyBold((TextView) activity.findViewById(R.id.tv_ram_monitor));
            fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_total_system_app));
            fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_system_app));
            fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_total_installed_app));
            fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_installed_app));
            fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_app_size));
            fontManager.applyBold((TextView) activity.findViewById(R.id.tv_manage));
            fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_cpu_model));
            fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_cpu_range));
        }
    }

    /**
     * Removes the pending tick and reload, and nulls the handlers so a tick already running does
     * not repost. The calculators are cancelled, shut down and dropped. The receiver must still be
     * unregistered separately.
     */
    public void release() {
        if (timerHandler != null) timerHandler.removeCallbacks(timerRunnable);
        timerHandler = null;
        if (stateHandler != null) stateHandler.removeCallbacks(chargeStateRunnable);
        stateHandler = null;
        if (systemAppStats != null) {
            systemAppStats.cancel();
            systemAppStats.shutdown();
        }
        systemAppStats = null;
        if (installedAppStats != null) {
            installedAppStats.cancel();
            installedAppStats.shutdown();
        }
        installedAppStats = null;
    }

    public void unregisterBatteryReceiver() {
        try {
            // Unregistering a receiver that is not registered throws, so the exception is
            // swallowed and repeated calls do nothing.
            activity.unregisterReceiver(batteryReceiver);
        } catch (Exception ignored) {
        }
    }

    public void registerBatteryReceiver() {
        // The temperature unit is read on each registration, so a changed setting takes effect the
        // next time this is called.
        useCelsius = settings.getStaticBoolean("KEY_TEMP_UNIT_C");
        // Battery-changed is a sticky broadcast, so registering delivers the last value at once
        // and the panel fills in without waiting for a change.
        activity.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // From API 33, a receiver for a non-system action must be registered with an explicit
        // export flag.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(batteryReceiver, new IntentFilter("BM_UPDATE_TIME_COUNT_CHARGING"), Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(batteryReceiver, new IntentFilter("BM_UPDATE_TIME_COUNT_CHARGING"));
        }
    }

    public void updateBatteryDetails(boolean bool) {
        if (voltageValue != null)
            voltageValue.setText(String.format(Locale.getDefault(), activity.getString(R.string.voltage_unit_f), voltage));
        if (tempValue != null) {
            if (useCelsius) {
                tempValue.setText(String.format(Locale.getDefault(), activity.getString(R.string.temperature_c_f), temperature));
            } else {
                // Fahrenheit is derived as C times 1.8 plus 32, e.g. 31.2 °C shows as 88.16.
                tempValue.setText(String.format(Locale.getDefault(), activity.getString(R.string.temperature_f_f), temperature * 1.8f + 32.0f));
            }
        }
        // The charging source row is redrawn only on a plug change or a forced refresh. Any value
        // outside the four sources, including 0 and -1, shows the discharging text with the icon
        // hidden.
        if (plugStateChanged || bool) {
            switch (plugged) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    chargingTypeIcon.setVisibility(View.VISIBLE);
                    chargingTypeIcon.setImageResource(R.drawable.ic_electrical_services);
                    chargingTypeText.setText(R.string.ac_charging);
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    chargingTypeIcon.setVisibility(View.VISIBLE);
                    chargingTypeIcon.setImageResource(R.drawable.ic_usb);
                    chargingTypeText.setText(R.string.usb_charging);
                    break;
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    chargingTypeIcon.setVisibility(View.VISIBLE);
                    chargingTypeIcon.setImageResource(R.drawable.ic_lightning_stand);
                    chargingTypeText.setText(R.string.wireless_charging);
                    break;
                case BatteryManager.BATTERY_PLUGGED_DOCK:
                    chargingTypeIcon.setVisibility(View.VISIBLE);
                    chargingTypeIcon.setImageResource(R.drawable.ic_dock);
                    chargingTypeText.setText(R.string.dock_charging);
                    break;
                default:
                    chargingTypeIcon.setVisibility(View.INVISIBLE);
                    chargingTypeText.setText(R.string.battery_discharging);
                    break;
            }
        }
        // Health values not listed below leave the previous text and color in place.
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_COLD:
                healthValue.setText(R.string.battery_health_Cold);
                healthValue.setTextColor(activity.getResources().getColor(R.color.color_green));
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthValue.setText(R.string.battery_health_dead);
                healthValue.setTextColor(activity.getResources().getColor(R.color.color_battery_charge_over));
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthValue.setText(R.string.battery_health_good);
                healthValue.setTextColor(activity.getResources().getColor(R.color.color_green));
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthValue.setText(R.string.battery_health_overheat);
                healthValue.setTextColor(activity.getResources().getColor(R.color.color_battery_charge_over));
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthValue.setText(R.string.battery_health_over_voltage);
                healthValue.setTextColor(activity.getResources().getColor(R.color.color_battery_charge_over));
                break;
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                healthValue.setText(R.string.health_unknown);
                healthValue.setTextColor(activity.getResources().getColor(R.color.color_green));
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthValue.setText(R.string.health_failure);
                healthValue.setTextColor(activity.getResources().getColor(R.color.color_battery_charge_over));
                break;
        }
    }

    /**
     * On a plug change, sets animating, updates the icon and labels for the new state, hides the
     * estimate and plays the loading animation for 1800 ms. Further plug changes within that time
     * restart the delay. Without a plug change, only the time text is refreshed.
     */
    public void updateChargeAnimation(boolean bool) {
        if (plugStateChanged) {
            animating = true;
            if (plugged > 0) {
                chargingTypeIcon.setVisibility(View.VISIBLE);
                Animation blinkAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_blink);
                chargingTypeIcon.startAnimation(blinkAnim);
                timeLeft.setText(R.string.estimated_time_remaining_battery);
                if (historyTitle != null) historyTitle.setText(R.string.estimated_time_remaining_battery);
            } else {
                chargingTypeIcon.clearAnimation();
                chargingTypeIcon.setVisibility(View.INVISIBLE);
                timeLeft.setText(R.string.circle_container_top_description);
                if (historyTitle != null) historyTitle.setText(R.string.circle_container_top_description);
            }

            timeLeftContainer.clearAnimation();
            timeLeft.clearAnimation();
            timeLeftContainer.setVisibility(View.INVISIBLE);
            timeLeft.setVisibility(View.INVISIBLE);
            loadingAnimation.setVisibility(View.VISIBLE);
            loadingAnimation.playAnimation();

            // Show the loading animation briefly before revealing the new estimate
            if (animationHandler == null) animationHandler = new Handler();
            animationHandler.removeCallbacks(hideAnimationRunnable);
            animationHandler.postDelayed(hideAnimationRunnable, 1800L);
        } else {
            refreshTimeText(bool);
        }
    }

    /**
     * The order matters: the animation step runs first so the details and estimate use the same
     * flags. A level at or below 20 switches the wave to the warning color, e.g. 20 is warning and
     * 21 is normal. The monitor label reads smart charging only on the main screen while plugged
     * in.
     */
    public void refresh(boolean bool) {
        updateChargeAnimation(bool);
        updateBatteryDetails(bool);
        batteryPercent.setText(String.format(Locale.getDefault(), "%d", this.level));
        waveView.setProgress(this.level);
        if (level <= 20) {
            waveView.setWaveColor(activity.getResources().getColor(R.color.color_battery_charge_over));
        } else {
            waveView.setWaveColor(activity.getResources().getColor(R.color.color_progress_wave_battery_info));
        }
        ((TextView) activity.findViewById(R.id.tv_monitor)).setText(plugged > 0 && (activity instanceof BatteryMaxActivity) ? R.string.smart_charging : R.string.monitor);
    }
}
