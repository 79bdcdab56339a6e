/*
 * Runs as a foreground service that keeps a persistent toolbar notification and handles battery,
 * screen, idle-mode and app-internal broadcasts through one receiver. Each battery-change
 * broadcast caches level, temperature and voltage, then does several things: it stores a
 * day-bucketed history point and a live current sample, and it closes charge and discharge
 * sessions into BatteryDatabase. It also raises low-battery, full-charge, high-temperature and
 * high-memory alerts, each with its own notification id and optional delayed sound. Plug
 * transitions drive the anti-theft feature: after a short delay it opens an activity and counts
 * down, then starts a looping alarm with vibration, torch and volume-holding threads. Handlers
 * poll RAM and CPU usage every 30 seconds into their own stores while the matching prefs flags are
 * on. Most cross-call state lives in prefs static keys, which the activities also read and write.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.service;

import android.view.WindowManager;
import android.view.Gravity;
import android.graphics.Color;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.safedk.android.utils.Logger;

import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMaxActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.AntiTheftActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.CPUMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.MemoryMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.AppsManagerActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.battery.BatteryMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.battery.ChargingMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.ActivityBatteryHistory;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryUseHistoryItem;
import bralarix.smartcharging.batterysaver.batterydoctor.database.CPUUsageData;
import bralarix.smartcharging.batterysaver.batterydoctor.database.RAMUsageData;
import bralarix.smartcharging.batterysaver.batterydoctor.fullalerts.AlarmSettingActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.widget.BatteryWidgetProvider;
import bralarix.smartcharging.batterysaver.batterydoctor.widget.CPUWidgetProvider;
import bralarix.smartcharging.batterysaver.batterydoctor.widget.Device2WidgetProvider;
import bralarix.smartcharging.batterysaver.batterydoctor.widget.DeviceWidgetProvider;
import bralarix.smartcharging.batterysaver.batterydoctor.widget.RamWidgetProvider;
import bralarix.smartcharging.batterysaver.batterydoctor.widget.StorageWidgetProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.battery.BatteryDatabase;

import app.battery.rate.AppConstants;
import app.battery.rate.BatteryInfoUtil;
import app.battery.rate.DateUtils;
import app.battery.rate.FontManager;
import app.battery.rate.SizeFormatter;
import app.battery.rate.SystemUtils;

public class BatteryMaxService extends Service {

    /**
     * Used as the channel id for the toolbar notification and for every alert built by
     * showNotification, so all of them share the channel created in updateToolbarNotification with
     * importance 2.
     */
    public static String channelId = "Charge Master";
    /**
     * Id of the foreground toolbar notification. Alert ids 1091 to 1097 are separate, so
     * cancelling an alert never removes this one.
     */
    public static int NOTIFICATION_ID = 1101;

    /**
     * Static, so it keeps its value across service instances in the same process. SCREEN_OFF sets
     * it false and USER_PRESENT sets it true. It is passed as an extra to activities started from
     * here and gates reopening the anti-theft activity in checkAntiTheft.
     */
    private static boolean phoneUnlocked = true;

    /**
     * Set by checkAntiTheft on the broadcast that first sees the charger removed, and cleared on
     * the next broadcast where that transition does not hold.
     */
    private static boolean antiTheftTriggered;

    /**
     * Set by the sound methods when they start playback and cleared by stopAlertSound and
     * stopAntiTheftAlarm, so code that needs it fetches it again when it is null.
     */
    private AudioManager audioManager;
    /**
     * Looping anti-theft alarm player; it exists only between startAntiTheftAlarm and
     * stopAntiTheftAlarm, which releases it and sets it to null.
     */
    private MediaPlayer antiTheftPlayer;
    /**
     * One-shot player for battery alerts and the full-charge reminder. Each new sound stops and
     * releases the previous player before making a fresh one.
     */
    private MediaPlayer alertPlayer;

    /**
     * Key-value and history store created in onCreate. Nearly every method reads it, so no method
     * here may run before onCreate.
     */
    private BatteryDatabase prefs;
    private boolean vibrationEnabled;

    /**
     * Music-stream volume saved when the anti-theft alarm starts and written back by
     * stopAntiTheftAlarm.
     */
    private int savedVolume;
    private Thread volumeThread;

    private Thread vibrateThread;
    /**
     * Guard so one anti-theft alarm creates its looping player only once. It is reset by
     * stopAntiTheftAlarm and on every battery broadcast while plugged in.
     */
    private boolean soundStarted;
    private CameraManager cameraManager;
    private Thread flashThread;
    private Handler soundHandler;
    /**
     * Music-stream volume taken just before an alert or reminder sound raises it. stopAlertSound
     * restores it, and so does the second completion of the reminder.
     */
    private int savedSoundVolume;
    private PowerManager powerManager;
    private RAMUsageData ramStore;
    private SharedPreferences batteryPrefs;
    private Handler ramPollHandler;
    private long memoryPercent;

    /**
     * EXTRA_PLUGGED from the latest battery broadcast. It is -1 until the first broadcast arrives,
     * 0 on battery and positive for any charger, which is why checks use >= 1 or > 0 for
     * "charging".
     */
    private int plugState = -1;

    /**
     * True while a screen-off interval is open; its start values are in the KEY_LAST_*_SCREEN_OFF
     * prefs.
     */
    private boolean screenOff;
    /**
     * True while a device-idle interval is open; its start values are in the KEY_START_*_IDLE_MODE
     * prefs.
     */
    private boolean idleMode;
    private CountDownTimer alarmTimer;

    private String cameraId;
    private Context appContext;

    /**
     * Level from EXTRA_LEVEL, defaulting to 0, and treated as a percent throughout (compared with
     * 80, 95 and 100).
     */
    private int batteryLevel;

    /**
     * True while the anti-theft countdown may still start the alarm. Clearing it makes the timer's
     * onFinish do nothing, even if the timer still fires.
     */
    private boolean countdownRunning;
    private CPUUsageData cpuStore;
    private Handler cpuPollHandler;
    private Handler cpuSampleHandler;
    private BatteryManager batteryManager;
    /**
     * Wall-clock time of the last full-charge reminder, used for the snooze interval and set back
     * to 0 when the charger is removed.
     */
    private long lastRemindTime;

    private Handler antiTheftHandler;
    private int lastPlugState;
    /**
     * Charge snapshot refreshed by updateCapacity. Session totals are differences of this value,
     * for example 2940 at the end minus 3000 at the start gives -60.
     */
    private long batteryCapacity;
    /**
     * Plug state at the previous current reading while the sign check is on. It starts at -1, so
     * the first reading never counts as unplugged twice in a row.
     */
    private int previousPlugState = -1;
    private double designCapacity;
    /**
     * Counts readings with positive current while unplugged on two readings in a row. Once it is
     * above 5, the current sign is flipped from then on.
     */
    private int oppositeCount;

    private String cpuSnapshot = "";
    /**
     * Which sound playAlertSound plays: 0 low battery, 1 high temperature, 2 charger plugged, 3
     * charger removed. Any other value plays nothing.
     */
    private int pendingSoundType = -1;

    private boolean antiTheftRunning;
    /**
     * Reentrancy flag for updateBatteryHistory; a call made while it is set returns at once and
     * writes nothing.
     */
    private boolean historyBusy;

    private float voltage;
    /**
     * microAmpUnit and oppositeValue are loaded from prefs in onCreate and saved when detected, so
     * detection survives restarts. averageCurrentFallback starts false in each service instance.
     */
    boolean microAmpUnit;
    boolean oppositeCheckEnabled;
    boolean oppositeValue;
    boolean averageCurrentFallback;
    private float temperature;
    private int reminderRepeats;
    private final String logTag = "BM_Service";

    /**
     * Overlay dialog shown over other apps for the full-charge reminder. It is null whenever it is
     * not showing, and its progress bar and percent text are refreshed by updateFullDialog.
     */
    private AlertDialog fullDialog;
    private ProgressBar fullProgressBar;
    private TextView fullPercentText;

    /**
     * The single receiver for every action registered in onCreate. One switch dispatches the
     * action, and checkAntiTheft then runs after any action that was handled without an exception.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a context, intent or action are dropped before any state changes.
            if (context != null && intent != null && getApplicationContext() != null
                    && intent.getAction() != null) {
                // Any exception while handling is swallowed, so one failing step leaves the
                // service running. It also skips the rest of that broadcast, including
                // checkAntiTheft.
                try {
                    switch (intent.getAction()) {
                        case Intent.ACTION_BATTERY_CHANGED: {
                            plugState = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                            // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 312 becomes
                            // 31.2.
                            temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0F;
                            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                            // Kept raw here. The > 100 test used for history turns a millivolt
                            // value such as 4200 into 4.2, while a value already at or below 100
                            // passes through unchanged.
                            voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                            memoryPercent = SystemUtils.getMemoryUsagePercent(context);
                            // The toolbar notification is rebuilt on every battery change, so its
                            // temperature and RAM text follow each broadcast. Each rebuild also
                            // calls startForeground again.
                            updateToolbarNotification();
                            updateBatteryHistory(context, batteryLevel, temperature,
                                    voltage > 100.0F ? voltage / 1000.0F : voltage, readCurrent(),
                                    memoryPercent, status);
                            // While plugged in, KEY_CHARGING_MONITOR_STARTED makes the charging
                            // monitor (or its notification when overlays are not allowed) appear
                            // only once per plug-in. The unplugged branch clears it again.
                            if (plugState >= 1) {
                                soundStarted = false;
                                if (!prefs.getStaticBoolean("KEY_CHARGING_MONITOR_STARTED")) {
                                    prefs.saveStaticBoolean("KEY_CHARGING_MONITOR_STARTED", true);
                                    if (SystemUtils.canDrawOverlays(appContext)
                                            && prefs.getStaticBoolean("KEY_CHARGING_MONITOR_ENABLE")) {
                                        startChargingMonitor();
                                    } else {
                                        showNotification(1091, R.drawable.icon_bolt,
                                                R.drawable.shape_status_healthy, R.drawable.icon_bolt,
                                                getString(R.string.smart_charging),
                                                getString(R.string.new_charge_faster_now_content), 1);
                                    }
                                    // Plugging in removes the low-battery notification and re-arms
                                    // the low alarm for the next discharge.
                                    cancelNotification(1092);
                                    prefs.saveStaticBoolean("KEY_BATTERY_LOW_NOTIFIED", false);
                                }
                            } else {
                                cancelNotification(1091);
                                prefs.saveStaticBoolean("KEY_CHARGING_MONITOR_STARTED", false);
                                int lowLevel = prefs.getStaticInt("KEY_BATTERY_LOW_LEVEL");
                                // Fires once per discharge because KEY_BATTERY_LOW_NOTIFIED stays
                                // true until the next plug-in. With a low level of 20 and levels
                                // 21, 20, 19, only the broadcast at 20 alerts.
                                if (prefs.getStaticBoolean("KEY_BATTERY_LOW_ALARM_ENABLE") && batteryLevel <= lowLevel
                                        && !prefs.getStaticBoolean("KEY_BATTERY_LOW_NOTIFIED")) {
                                    prefs.saveStaticBoolean("KEY_BATTERY_LOW_NOTIFIED", true);
                                    showNotification(1092, R.drawable.icon_notify_low,
                                            R.drawable.shape_status_over, R.drawable.icon_notify_low,
                                            getString(R.string.battery_low),
                                            getString(R.string.touch_for_extend_battery_life), 2);
                                    // The sound is posted 500 ms later through scheduleSound;
                                    // playAlertSound checks again that the phone is still
                                    // unplugged.
                                    scheduleSound(0, 500L);
                                }
                            }
                            int remindLevel = prefs.getStaticInt("KEY_BATTERY_FULL_REMIND_LEVEL");
                            // A threshold below 100 compares the level; exactly 100 waits for
                            // BATTERY_STATUS_FULL instead. For example, with a threshold of 80 a
                            // plugged-in level of 80 qualifies, while with 100 a level of 100 that
                            // still reports CHARGING does not.
                            if (((remindLevel < 100 && batteryLevel >= remindLevel)
                                    || (remindLevel == 100 && status == BatteryManager.BATTERY_STATUS_FULL)) && plugState >= 1) {
                                if (prefs.getStaticBoolean("KEY_FULL_CHARGING_REMINDER_ENABLE")) {
                                    // In the test below, && binds tighter than ||, so it reads
                                    // "not yet reminded, or (snooze on and more than 900000 ms
                                    // since the last reminder)". Without snooze the reminder fires
                                    // once per plug-in.
                                    boolean snooze = prefs.getStaticBoolean("KEY_FULL_REMINDER_SNOOZE");
                                    // Re-remind every 15 minutes when snooze is on
                                    if (!prefs.getStaticBoolean("KEY_FULL_CHARGING_REMINDED") || snooze
                                            && System.currentTimeMillis() - lastRemindTime > 900000L) {
                                        prefs.saveStaticBoolean("KEY_FULL_CHARGING_REMINDED", true);
                                        lastRemindTime = System.currentTimeMillis();
                                        showFullReminder();
                                    }
                                } else {
                                    // When the reminder is turned off, the full notification is
                                    // posted again on every qualifying broadcast. It reuses id
                                    // 1093, so it replaces itself rather than stacking.
                                    showFullNotification();
                                }
                            }
                            // Removing the charger stops any alert sound still playing and re-arms
                            // the full reminder for the next charge.
                            if (plugState < 1) {
                                stopAlertSound();
                                lastRemindTime = 0L;
                                prefs.saveStaticBoolean("KEY_FULL_CHARGING_REMINDED", false);
                            }
                            // Keeps the percent in an open reminder dialog current; it does
                            // nothing when no dialog exists.
                            updateFullDialog();
                            int tempLevel = prefs.getStaticInt("KEY_BATTERY_TEMP_LEVEL");
                            // Hysteresis: the alert fires at tempLevel or above and is re-armed
                            // only below tempLevel - 1. With 45, it fires at 45.0, stays silent at
                            // 44.5, and re-arms and cancels the notification at 43.9.
                            if (temperature >= tempLevel) {
                                if (prefs.getStaticBoolean("KEY_BATTERY_TEMP_ALARM_ENABLE")
                                        && !prefs.getStaticBoolean("KEY_BATTERY_TEMP_NOTIFIED")) {
                                    prefs.saveStaticBoolean("KEY_BATTERY_TEMP_NOTIFIED", true);
                                    showNotification(1097, R.drawable.icon_thermostat,
                                            R.drawable.shape_status_over, R.drawable.icon_thermostat,
                                            getString(R.string.temp_high), getString(R.string.temp_high_des), 7);
                                    scheduleSound(1, 500L);
                                }
                            } else if (temperature < tempLevel - 1) {
                                prefs.saveStaticBoolean("KEY_BATTERY_TEMP_NOTIFIED", false);
                                cancelNotification(1097);
                            }
                            // Runs on every battery change. Because updateLiveUsage restarts the
                            // pollers, each broadcast also restarts their 30-second wait.
                            checkMemoryHigh();
                            updateLiveUsage();
                            break;
                        }
                        case "BM_BROADCAST_UPDATE_LIVE_USAGE":
                            updateLiveUsage();
                            break;
                        case "BM_BROADCAST_ANTI_THEFT":
                            // A stop request from the anti-theft screen. ALERTS_RUNNING is cleared
                            // first, so checkAntiTheft at the end of this same call does not
                            // reopen the activity.
                            if (intent.getBooleanExtra("BM_BROADCAST_ANTI_THEFT_STOP_ALERTS", false)) {
                                prefs.saveStaticBoolean("COLUMN_ANTI_THEFT_ALERTS_RUNNING", false);
                                countdownRunning = false;
                                if (alarmTimer != null) {
                                    alarmTimer.cancel();
                                }
                                stopAntiTheftAlarm();
                                cancelNotification(1094);
                            }
                            break;
                        case "BM_TOOLBAR_NOTIFICATION_UPDATE":
                            updateToolbarNotification();
                            break;
                        case "BM_HIDE_FULL_DIALOG":
                            hideFullDialog();
                            break;
                        case "BM_BROADCAST_UPDATE_WIDGET_BATTERY":
                        case "BM_BROADCAST_UPDATE_WIDGET_RAM":
                        case "BM_BROADCAST_UPDATE_WIDGET_STORAGE":
                        case "BM_BROADCAST_UPDATE_WIDGET_DEVICE":
                            updateWidgets(intent.getAction());
                            break;
                        case Intent.ACTION_USER_PRESENT:
                            phoneUnlocked = true;
                            break;
                        case Intent.ACTION_SCREEN_ON:
                            // Only closes an interval that SCREEN_OFF opened, so a SCREEN_ON with
                            // no earlier SCREEN_OFF adds nothing to the totals.
                            if (screenOff) {
                                screenOff = false;
                                accumulateScreenOffStats();
                            }
                            break;
                        case Intent.ACTION_SCREEN_OFF:
                            screenOff = true;
                            // Starting snapshot of time, level and capacity that
                            // accumulateScreenOffStats subtracts from when the screen comes back
                            // on or the plug state changes.
                            prefs.saveStaticLong("KEY_LAST_TIME_SCREEN_OFF", System.currentTimeMillis());
                            prefs.saveStaticInt("KEY_LAST_LEVEL_SCREEN_OFF", batteryLevel);
                            prefs.saveStaticLong("KEY_LAST_CAPACITY_SCREEN_OFF", batteryCapacity);
                            phoneUnlocked = false;
                            break;
                        case "android.os.action.DEVICE_IDLE_MODE_CHANGED":
                            onIdleModeChanged();
                            break;
                        default:
                            break;
                    }
                    // Runs after each handled action, not only battery changes, so an unlock
                    // broadcast can reopen the anti-theft activity while the alarm is running.
                    checkAntiTheft();
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Stored as fields so removeCallbacks gets the same Runnable instance that postDelayed was
     * given.
     */
    private final Runnable ramPollRunnable = this::ramPollTick;

    private final Runnable cpuPollRunnable = this::cpuPollTick;

    // CPU usage is computed from two readings taken a short time apart
    private final Runnable cpuSampleRunnable = () -> {
        try {
            // The earlier snapshot comes from sampleCpu about 360 ms before. A negative result
            // from computeUsage means no usable difference, so the fallback reading is stored
            // instead.
            String snapshot = BatteryInfoUtil.readCpuStat();
            float usage = BatteryInfoUtil.computeUsage(cpuSnapshot, snapshot);
            float value = usage < 0.0F ? BatteryInfoUtil.getCpuUsageFallback() : usage;
            cpuStore.trimTable();
            cpuStore.insertUsage(value, System.currentTimeMillis());
        } catch (Exception e) {
        }
    };

    private final Runnable soundRunnable = this::playAlertSound;

    private final Runnable antiTheftRunnable = this::triggerAntiTheft;

    /**
     * Samples once and posts itself again 30 s later. Removing the pending callback first keeps
     * only one tick queued.
     */
    private void cpuPollTick() {
        sampleCpu();
        Handler handler = cpuPollHandler;
        if (handler == null) {
            cpuPollHandler = new Handler();
        } else {
            handler.removeCallbacks(cpuPollRunnable);
        }
        cpuPollHandler.postDelayed(cpuPollRunnable, 30000L);
    }

    private void updateRamUsage() {
        // A negative percent means the reading is unavailable, so nothing is stored. memoryPercent
        // keeps that negative value, and checkMemoryHigh treats it as at or below 80.
        if ((memoryPercent = SystemUtils.getMemoryUsagePercent(getApplicationContext())) < 0L) {
            return;
        }
        ramStore.trimTable();
        ramStore.insertUsage(memoryPercent, System.currentTimeMillis());
    }

    private void ramPollTick() {
        updateRamUsage();
        Handler handler = ramPollHandler;
        if (handler == null) {
            ramPollHandler = new Handler();
        } else {
            handler.removeCallbacks(ramPollRunnable);
        }
        ramPollHandler.postDelayed(ramPollRunnable, 30000L);
    }

    /**
     * Zeroes the screen-off and idle accumulators after a session is closed. A zero last-time or
     * last-level is the sentinel that makes accumulateScreenOffStats count from the session start
     * instead.
     */
    private void resetScreenOffStats() {
        prefs.saveStaticLong("KEY_TOTAL_TIME_SCREEN_OFF", 0L);
        prefs.saveStaticLong("KEY_LAST_TIME_SCREEN_OFF", 0L);
        prefs.saveStaticInt("KEY_TOTAL_LEVEL_USED_SCREEN_OFF", 0);
        prefs.saveStaticInt("KEY_LAST_LEVEL_SCREEN_OFF", 0);
        prefs.saveStaticLong("KEY_TOTAL_CAPACITY_USED_SCREEN_OFF", 0L);
        prefs.saveStaticLong("KEY_LAST_CAPACITY_SCREEN_OFF", 0L);
        prefs.saveStaticLong("KEY_TOTAL_TIME_IDLE_MODE", 0L);
        prefs.saveStaticInt("KEY_TOTAL_LEVEL_IDLE_MODE", 0);
        prefs.saveStaticLong("KEY_TOTAL_CAPACITY_IDLE_MODE", 0L);
    }

    /**
     * Does nothing while a dialog is already showing, so repeated snooze reminders do not stack
     * dialogs.
     */
    private void showFullDialog() {
        if (fullDialog != null && fullDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_MaterialDialogTheme);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View view = inflater.inflate(R.layout.dialog_battery_full_alerts, null, false);
        // The layout is inflated without a parent, so the dialog window's layout set below decides
        // its size.
        builder.setView(view);
        (fullDialog = builder.create()).setCanceledOnTouchOutside(true);
        Window window = fullDialog.getWindow();
        if (window == null) {
            return;
        }
        // A transparent window background lets the layout's own shape show with no dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full width, wrapped height and bottom gravity make it a bottom sheet.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        // Overlay window type so the dialog can be shown from the service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // TYPE_APPLICATION_OVERLAY is required from API 26. Both types need the overlay
            // permission that showFullReminder checks.
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // Kept in fields so updateFullDialog can refresh them on later battery broadcasts without
        // inflating again.
        fullProgressBar = (ProgressBar) view.findViewById(R.id.pb_battery_progressbar);
        fullPercentText = (TextView) view.findViewById(R.id.tv_battery_percent);
        FontManager fontManager = new FontManager(getApplicationContext());
        fontManager.setSystemFont(prefs.getStaticBoolean("KEY_SYSTEM_FONT"));
        fontManager.applyRegular((TextView) view.findViewById(R.id.tv_more));
        fontManager.applyBold((TextView) view.findViewById(R.id.tv_title));
        fontManager.applyBold((TextView) view.findViewById(R.id.tv_notification));
        fontManager.applyBold(fullPercentText);
        // Fills the percent before the first show, so the dialog never shows the layout's
        // placeholder values.
        updateFullDialog();
        ((FrameLayout) view.findViewById(R.id.btn_settings)).setOnClickListener(v -> onSettingsClicked(v));
        ((FrameLayout) view.findViewById(R.id.btn_ok)).setOnClickListener(v -> onOkClicked(v));
        fullDialog.setOnCancelListener(dialog -> onDialogCanceled(dialog));
        // Touching outside cancels the dialog, which calls onDialogCanceled, because of
        // setCanceledOnTouchOutside(true) above.
        fullDialog.show();
    }

    private void showFullNotification() {
        // Shows the larger of the threshold and the current level. With threshold 80 and level 83
        // the title ends ": 83%"; once the shown value reaches 100, only the plain title is used.
        int level = prefs.getStaticInt("KEY_BATTERY_FULL_REMIND_LEVEL");
        int current = batteryLevel;
        if (current > level) {
            level = current;
        }
        String title = getString(R.string.battery_is_fully_charged);
        showNotification(1093, R.drawable.icon_notify_full, R.drawable.bg_button_cycle_green,
                R.drawable.icon_notify_full,
                level < 100 ? title + ": " + String.format(Locale.getDefault(), "%d%%", Integer.valueOf(level)) : title,
                getString(R.string.please_unplug_charger), 3);
    }

    /**
     * Hysteresis between 85 and 80: 86 posts once, 82 changes nothing, and 80 or below cancels the
     * notification and re-arms it.
     */
    private void checkMemoryHigh() {
        if (memoryPercent >= 85L && !prefs.getStaticBoolean("KEY_MEMORY_HIGH_NOTIFY_SHOWED")) {
            prefs.saveStaticBoolean("KEY_MEMORY_HIGH_NOTIFY_SHOWED", true);
            showNotification(1096, R.drawable.icon_speed, R.drawable.shape_bg_notify_battery_low,
                    R.drawable.icon_speed, getString(R.string.memory_high),
                    getString(R.string.new_memory_usage_high_content), 6);
        } else if (memoryPercent <= 80L) {
            cancelNotification(1096);
            prefs.saveStaticBoolean("KEY_MEMORY_HIGH_NOTIFY_SHOWED", false);
        }
    }

    /**
     * Completion and seek-complete handler for the reminder player; the counter itself is
     * described in playFullReminderSound.
     */
    private void onReminderSoundFinished(MediaPlayer player) {
        try {
            player.pause();
            // reminderRepeats 0 becomes 1, so the sound replays and vibrates once more. The next
            // completion makes it 2, which stops playback and restores savedSoundVolume.
            if (++reminderRepeats < 2) {
                alertPlayer.start();
                vibrateOnce();
            } else {
                player.stop();
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedSoundVolume, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Mode 0 is the only mode this service sends; NEW_TASK is needed because the start comes from
     * a service.
     */
    private void startAntiTheftActivity() {
        Intent intent = new Intent(this, AntiTheftActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ANTI_THEFT_MODE", 0);
        safedkStartActivity(this, intent);
    }

    /**
     * Only one sound can be pending. A second call inside the delay overwrites the type and
     * replaces the callback, so a temperature alert scheduled right after a low-battery alert
     * plays only the temperature sound.
     */
    private void scheduleSound(int type, long delay) {
        pendingSoundType = type;
        Handler handler = soundHandler;
        if (handler == null) {
            soundHandler = new Handler();
        } else {
            handler.removeCallbacks(soundRunnable);
        }
        soundHandler.postDelayed(soundRunnable, delay);
    }

    /**
     * The timeout is read from prefs in seconds. Each 250 ms tick saves the remaining whole
     * seconds for the anti-theft screen, and onFinish starts the alarm unless countdownRunning was
     * cleared.
     */
    private void startAntiTheftCountdown() {
        countdownRunning = true;
        long timeout = prefs.getStaticInt("COLUMN_ANTI_THEFT_SETTING_TIME_OUT");
        // A timeout of 0 gives a zero-length timer, which finishes at once and starts the alarm
        // with no countdown.
        alarmTimer = new CountDownTimer(timeout * 1000L, 250L) {
            @Override
            public void onFinish() {
                if (countdownRunning) {
                    prefs.saveStaticBoolean("COLUMN_ANTI_THEFT_ALERTS_RUNNING", true);
                    startAntiTheftAlarm();
                    countdownRunning = false;
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 2750 ms remaining is stored as 2.
                prefs.saveStaticInt("COLUMN_ANTI_THEFT_CURRENT_TIME_OUT", (int) (millisUntilFinished / 1000L));
            }
        }.start();
    }

    /**
     * vibrationEnabled is loaded only in playFullReminderSound, so this follows the full-reminder
     * vibration setting.
     */
    private void vibrateOnce() {
        if (vibrationEnabled) {
            ((Vibrator) getApplication().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300L);
        }
    }

    /**
     * Clearing antiTheftRunning first makes the vibrate, flash and volume loops exit at their next
     * check. The interrupts below wake any of them that are sleeping.
     */
    private void stopAntiTheftAlarm() {
        antiTheftRunning = false;
        soundStarted = false;
        try {
            MediaPlayer player = antiTheftPlayer;
            if (player != null) {
                player.stop();
                antiTheftPlayer.release();
                antiTheftPlayer = null;
            }
            // Fetched again here because stopAlertSound may have nulled the field while the alarm
            // ran.
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            AudioManager manager = audioManager;
            if (manager != null) {
                manager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            }
            try {
                torchOff();
            } catch (Exception e) {
            }
            // Each thread reference is interrupted and cleared, so a later alarm always makes
            // fresh threads.
            Thread thread = volumeThread;
            if (thread != null) {
                thread.interrupt();
                volumeThread = null;
            }
            Thread flash = flashThread;
            if (flash != null) {
                flash.interrupt();
                flashThread = null;
            }
            Thread vibrate = vibrateThread;
            if (vibrate != null) {
                vibrate.interrupt();
                vibrateThread = null;
            }
            // Cleared so the next sound method fetches a fresh manager and does not restore a
            // stale volume.
            audioManager = null;
        } catch (Exception e) {
        }
    }

    /**
     * Volume is restored only while audioManager is set, and it is then nulled. A second call in a
     * row therefore releases nothing and leaves the volume alone.
     */
    private void stopAlertSound() {
        try {
            MediaPlayer player = alertPlayer;
            if (player != null) {
                player.stop();
                alertPlayer.release();
                alertPlayer = null;
            }
            AudioManager manager = audioManager;
            if (manager != null) {
                manager.setStreamVolume(AudioManager.STREAM_MUSIC, savedSoundVolume, 0);
                audioManager = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes the chart point for this broadcast into one of three day branches, then detects a
     * charge start or end and stores the session that just closed.
     */
    private void updateBatteryHistory(Context context, int level, float temp, float volt, long current, long memory,
            int status) {
        // An unavailable memory reading is replaced by 60 so each history point still has a value.
        if (memory < 0L) {
            memory = 60L;
        }
        // A call made while a previous one is still marked busy is dropped, with no point written
        // for that broadcast.
        if (historyBusy) {
            return;
        }
        historyBusy = true;
        long currentTimeMillis = System.currentTimeMillis();
        // Used as hours since midnight; the old day is closed at 24.0 and the new one opened at
        // 0.0 below.
        float hour = DateUtils.getHoursOfDay();
        float lastUpdateTime = prefs.getStaticFloat("BATTERY_HISTORY_LAST_UPDATE_TIME");
        // Also caches batteryPrefs for rotateHistoryDays, so this assignment has to come before
        // that call.
        SharedPreferences.Editor editor = (batteryPrefs = context.getSharedPreferences("BATTERY_INFO", Context.MODE_PRIVATE)).edit();
        // Dropping below 95 re-arms the full marker, so the next time the battery reaches full it
        // adds its own chart point.
        if (level < 95) {
            editor.putBoolean("BATTERY_HISTORY_IS_FULL", false);
            editor.apply();
        }
        // The first run writes a start point at hour 0 with level 0, a first real point and the
        // current marker, then stores today's, yesterday's and two-days-ago dates as the base for
        // later day rotation.
        if (prefs.getStaticBoolean("BATTERY_HISTORY_FIRST_TIME")) {
            prefs.saveStaticBoolean("BATTERY_HISTORY_FIRST_TIME", false);
            prefs.saveStaticFloat("BATTERY_HISTORY_LAST_UPDATE_TIME", hour);
            prefs.saveBatteryHistory(new BatteryHistoryItem(AppConstants.TYPE_TODAY, 0.0F, 0, temp, volt, current,
                    memory, AppConstants.KIND_START));
            prefs.saveBatteryHistory(new BatteryHistoryItem(AppConstants.TYPE_TODAY, hour, level, temp, volt, current,
                    memory, AppConstants.KIND_FIRST));
            prefs.saveBatteryHistory(new BatteryHistoryItem(AppConstants.TYPE_TODAY, hour, level, temp, volt, current,
                    memory, AppConstants.KIND_CURRENT));
            editor.putString("BATTERY_HISTORY_TODAY", DateUtils.getTodayDate(false));
            editor.putString("BATTERY_HISTORY_YESTERDAY", DateUtils.getYesterdayDate(false));
            editor.putString("BATTERY_HISTORY_BEFORE_YESTERDAY", DateUtils.getTwoDaysAgoDate(false));
            // When the first run happens on battery, now is treated as the end of a charge, so the
            // next charge start can store a discharge session.
            if (plugState <= 0) {
                prefs.saveStaticLong("KEY_HISTORY_CHARGING_TIME_END", currentTimeMillis);
                prefs.saveStaticInt("KEY_HISTORY_LEVEL_END_CHARGE", batteryLevel);
                prefs.saveStaticLong("KEY_HISTORY_CAPACITY_END_CHARGE", batteryCapacity);
            }
            if (status == BatteryManager.BATTERY_STATUS_FULL) {
                editor.putBoolean("BATTERY_HISTORY_IS_FULL", true);
            }
            editor.apply();
        } else if (DateUtils.getTodayDate(false).equalsIgnoreCase(batteryPrefs.getString("BATTERY_HISTORY_TODAY", "NA"))) {
            // Same stored day: a point is added only if at least 0.2 hours (12 minutes) have
            // passed since the last one. A last point at 10.0 skips 10.15 and adds at 10.2.
            if (hour - (int) hour >= 0.0F && hour - lastUpdateTime >= 0.2F) {
                prefs.saveBatteryHistory(new BatteryHistoryItem(AppConstants.TYPE_TODAY, hour, level, temp, volt,
                        current, memory, AppConstants.KIND_POINT));
                prefs.saveStaticFloat("BATTERY_HISTORY_LAST_UPDATE_TIME", hour);
                if (status == BatteryManager.BATTERY_STATUS_FULL) {
                    editor.putBoolean("BATTERY_HISTORY_IS_FULL", true);
                    editor.apply();
                }
            }
            // The first FULL status since the level was last below 95 adds a point even inside the
            // 12-minute spacing, marking when the battery became full.
            if (status == BatteryManager.BATTERY_STATUS_FULL && !batteryPrefs.getBoolean("BATTERY_HISTORY_IS_FULL", false)) {
                editor.putBoolean("BATTERY_HISTORY_IS_FULL", true);
                prefs.saveBatteryHistory(new BatteryHistoryItem(AppConstants.TYPE_TODAY, hour, level, temp, volt,
                        current, memory, AppConstants.KIND_POINT));
            }
            // The current marker is updated in place on every broadcast instead of being added as
            // a new row.
            prefs.updateBatteryHistory(new BatteryHistoryItem(AppConstants.TYPE_TODAY, hour, level, temp, volt,
                    current, memory, AppConstants.KIND_CURRENT));
            editor.apply();
        } else {
            // A new day started: close the old day and shift the stored days
            prefs.saveBatteryHistory(new BatteryHistoryItem(AppConstants.TYPE_TODAY, 24.0F, level, temp, volt, current,
                    memory, AppConstants.KIND_POINT));
            // The old day is closed at 24.0 and the new day opened at 0.0 with the same readings,
            // so the chart joins up. rotateHistoryDays must run before the editor below writes the
            // new dates, because it reads the old stored date.
            rotateHistoryDays();
            prefs.saveBatteryHistory(new BatteryHistoryItem(AppConstants.TYPE_TODAY, 0.0F, level, temp, volt, current,
                    memory, AppConstants.KIND_POINT));
            prefs.saveBatteryHistory(new BatteryHistoryItem(AppConstants.TYPE_TODAY, hour, level, temp, volt, current,
                    memory, AppConstants.KIND_CURRENT));
            prefs.saveStaticFloat("BATTERY_HISTORY_LAST_UPDATE_TIME", hour);
            editor.putString("BATTERY_HISTORY_TODAY", DateUtils.getTodayDate(false));
            editor.putString("BATTERY_HISTORY_YESTERDAY", DateUtils.getYesterdayDate(false));
            editor.putString("BATTERY_HISTORY_BEFORE_YESTERDAY", DateUtils.getTwoDaysAgoDate(false));
            editor.apply();
        }
        // Charging means plugged in with status CHARGING or FULL. The persisted KEY_IS_CHARGING
        // flag makes the session start and end below run once per transition.
        if (plugState > 0 && (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL)) {
            if (!prefs.getStaticBoolean("KEY_IS_CHARGING")) {
                if (prefs.getStaticBoolean("KEY_BATTERY_PLUGIN_ENABLE")) {
                    scheduleSound(2, 100L);
                }
                if (screenOff) {
                    screenOff = false;
                    accumulateScreenOffStats();
                }
                // Idle tracking is ignored while plugged in (see onIdleModeChanged), so any open
                // idle interval is closed here first.
                endIdleMode();
                // Store the discharge session that just ended
                BatteryUseHistoryItem record = new BatteryUseHistoryItem();
                // The discharge runs from the last stored charge end to now. For example, an end
                // at 08:00 and a plug-in at 14:00 give six hours in milliseconds.
                record.dischargingDuration = currentTimeMillis
                        - (record.timeStartRecord = prefs.getStaticLong("KEY_HISTORY_CHARGING_TIME_END"));
                record.dischargingTimeScreenOff = prefs.getStaticLong("KEY_TOTAL_TIME_SCREEN_OFF");
                record.dischargingLevelStart = prefs.getStaticInt("KEY_HISTORY_LEVEL_END_CHARGE");
                record.dischargingLevelEnd = batteryLevel;
                record.dischargingLevelUsedScreenOff = prefs.getStaticInt("KEY_TOTAL_LEVEL_USED_SCREEN_OFF");
                record.dischargingCapacityUsedScreenOff = prefs.getStaticLong("KEY_TOTAL_CAPACITY_USED_SCREEN_OFF");
                record.dischargingCapacityTotal = batteryCapacity - prefs.getStaticLong("KEY_HISTORY_CAPACITY_END_CHARGE");
                // Level and capacity totals are end minus start, so they are negative while
                // draining. Math.max picks the smaller drain: idle -3 and screen-off -5 give -3.
                // Idle time is capped at the screen-off time.
                record.dischargingTimeIdleTotal = Math.min(prefs.getStaticLong("KEY_TOTAL_TIME_IDLE_MODE"),
                        record.dischargingTimeScreenOff);
                record.dischargingLevelIdleTotal = Math.max(prefs.getStaticInt("KEY_TOTAL_LEVEL_IDLE_MODE"),
                        record.dischargingLevelUsedScreenOff);
                record.dischargingCapacityIdleTotal = Math.max(prefs.getStaticLong("KEY_TOTAL_CAPACITY_IDLE_MODE"),
                        record.dischargingCapacityUsedScreenOff);
                // Stored only if a charge end was ever recorded, so the first plug-in after a
                // fresh install adds no discharge record.
                if (record.timeStartRecord > 0L) {
                    prefs.saveDischargingHistory(record);
                }
                // The accumulators are cleared, so screen-off time during this charge is counted
                // from now.
                resetScreenOffStats();
                // Start snapshot of the charging session, which the unplug branch subtracts from.
                prefs.saveStaticInt("KEY_HISTORY_CURRENT_CHARGING_MODE", plugState);
                prefs.saveStaticLong("KEY_HISTORY_CHARGING_TIME_START", currentTimeMillis);
                prefs.saveStaticInt("KEY_HISTORY_LEVEL_START_CHARGE", batteryLevel);
                prefs.saveStaticLong("KEY_HISTORY_CAPACITY_START_CHARGE", batteryCapacity);
                sendChargingTimeUpdate();
            }
            // KEY_IS_REALLY_FULL guards the full time, so only the first FULL broadcast of the
            // session sets it.
            if (status == BatteryManager.BATTERY_STATUS_FULL) {
                if (!prefs.getStaticBoolean("KEY_IS_REALLY_FULL")) {
                    prefs.saveStaticLong("KEY_HISTORY_TIME_REALLY_FULL", currentTimeMillis);
                }
                prefs.saveStaticBoolean("KEY_IS_REALLY_FULL", true);
            }
            prefs.saveStaticBoolean("KEY_IS_CHARGING", true);
        } else if (prefs.getStaticBoolean("KEY_IS_CHARGING")) {
            // It was charging and no longer is: the charging session is closed, starting with the
            // optional unplug sound.
            if (prefs.getStaticBoolean("KEY_BATTERY_UNPLUG_ENABLE")) {
                scheduleSound(3, 100L);
            }
            if (screenOff) {
                screenOff = false;
                accumulateScreenOffStats();
            }
            // Totals are read before resetScreenOffStats clears them, so the charging record keeps
            // screen-off time spent while plugged in.
            long screenOffTime = prefs.getStaticLong("KEY_TOTAL_TIME_SCREEN_OFF");
            int screenOffLevel = prefs.getStaticInt("KEY_TOTAL_LEVEL_USED_SCREEN_OFF");
            long screenOffCapacity = prefs.getStaticLong("KEY_TOTAL_CAPACITY_USED_SCREEN_OFF");
            resetScreenOffStats();
            int chargingMode = prefs.getStaticInt("KEY_HISTORY_CURRENT_CHARGING_MODE");
            int startLevel = prefs.getStaticInt("KEY_HISTORY_LEVEL_START_CHARGE");
            // Capacity gained during the charge, for example 3900 now minus 1800 at the start
            // gives 2100.
            long chargedCapacity = batteryCapacity - prefs.getStaticLong("KEY_HISTORY_CAPACITY_START_CHARGE");
            prefs.saveStaticInt("KEY_HISTORY_LAST_CHARGING_MODE", chargingMode);
            long startTime = prefs.getStaticLong("KEY_HISTORY_CHARGING_TIME_START");
            long duration = currentTimeMillis - startTime;
            prefs.saveStaticLong("KEY_HISTORY_DURATION", duration);
            prefs.saveStaticInt("KEY_HISTORY_LAST_LEVEL_START_CHARGE", startLevel);
            prefs.saveStaticInt("KEY_HISTORY_LEVEL_END_CHARGE", batteryLevel);
            prefs.saveStaticLong("KEY_HISTORY_CAPACITY_END_CHARGE", batteryCapacity);
            prefs.saveStaticLong("KEY_HISTORY_CHARGING_TIME_END", currentTimeMillis);
            sendChargingTimeUpdate();
            long overchargedTime;
            long fullChargeDuration;
            int chargingStatus;
            // If the battery reached full, overcharge time is measured from that moment. A 2-hour
            // charge that was full after 1.5 hours has 30 minutes of overcharge, which is not
            // above 1800000 ms, so it counts as healthy (status 0).
            if (prefs.getStaticBoolean("KEY_IS_REALLY_FULL")) {
                overchargedTime = currentTimeMillis - prefs.getStaticLong("KEY_HISTORY_TIME_REALLY_FULL");
                fullChargeDuration = duration - overchargedTime;
                // Plugged in for more than 30 minutes after full counts as overcharged
                if (overchargedTime > 1800000L) {
                    int count = prefs.getStaticInt("KEY_STATUS_OVER");
                    prefs.saveStaticInt("KEY_STATUS_OVER", count + 1);
                    chargingStatus = 2;
                } else {
                    int count = prefs.getStaticInt("KEY_STATUS_HEALTHY");
                    prefs.saveStaticInt("KEY_STATUS_HEALTHY", count + 1);
                    chargingStatus = 0;
                }
            } else {
                // A charge that never reached full is status 1 below 80 percent. At 80 or above it
                // is counted as healthy, status 0.
                chargingStatus = 1;
                if (batteryLevel < 80) {
                    int count = prefs.getStaticInt("KEY_STATUS_NORMAL");
                    prefs.saveStaticInt("KEY_STATUS_NORMAL", count + 1);
                    overchargedTime = 0L;
                    fullChargeDuration = 0L;
                } else {
                    int count = prefs.getStaticInt("KEY_STATUS_HEALTHY");
                    prefs.saveStaticInt("KEY_STATUS_HEALTHY", count + 1);
                    overchargedTime = 0L;
                    fullChargeDuration = 0L;
                    chargingStatus = 0;
                }
            }
            // Status 0 healthy, 1 normal, 2 overcharged; the history screen reads these keys after
            // the broadcast below.
            prefs.saveStaticInt("KEY_HISTORY_LAST_CHARGING_STATUS", chargingStatus);
            prefs.saveStaticLong("KEY_HISTORY_DURATION_FULL_CHARGE", fullChargeDuration);
            prefs.saveStaticLong("KEY_HISTORY_TIME_OVERCHARGED", overchargedTime);
            // Must follow the saves above, because notification 1095 shows the start level, end
            // level and duration that were just written.
            showChargeHistory();
            BatteryUseHistoryItem record = new BatteryUseHistoryItem();
            record.chargingMode = chargingMode;
            record.chargingStatus = chargingStatus;
            record.chargingLevelStart = startLevel;
            record.chargingLevelEnd = batteryLevel;
            record.chargingDuration = duration;
            record.chargingDurationFull = fullChargeDuration;
            record.chargingDurationOver = overchargedTime;
            record.timeStartRecord = startTime;
            record.chargingTimeScreenOff = screenOffTime;
            record.chargingLevelScreenOff = screenOffLevel;
            record.chargingCapacityScreenOff = screenOffCapacity;
            record.chargingCapacityTotal = chargedCapacity;
            prefs.saveChargingHistory(record);
            // Cleared last, so the next plug-in starts a fresh full and charging detection.
            prefs.saveStaticBoolean("KEY_IS_REALLY_FULL", false);
            prefs.saveStaticBoolean("KEY_IS_CHARGING", false);
        }
        // Not reset if an exception escapes above, because the receiver swallows it.
        historyBusy = false;
    }

    /**
     * Uses the same larger-of-threshold-and-level rule as showFullNotification, so the dialog and
     * notification match.
     */
    private void updateFullDialog() {
        if (fullDialog == null) {
            return;
        }
        int level = prefs.getStaticInt("KEY_BATTERY_FULL_REMIND_LEVEL");
        int current = batteryLevel;
        if (current > level) {
            level = current;
        }
        ProgressBar bar = fullProgressBar;
        if (bar != null) {
            bar.setProgress(level);
        }
        TextView percentText = fullPercentText;
        if (percentText != null) {
            percentText.setText(String.format(Locale.getDefault(), "%d%%", Integer.valueOf(level)));
        }
    }

    /**
     * Takes one sample at once and polls every 30 s. It runs on each battery broadcast while
     * enabled, which restarts the 30-second wait each time.
     */
    private void startCpuPolling() {
        sampleCpu();
        Handler handler = cpuPollHandler;
        if (handler == null) {
            cpuPollHandler = new Handler();
        } else {
            handler.removeCallbacks(cpuPollRunnable);
        }
        cpuPollHandler.postDelayed(cpuPollRunnable, 30000L);
    }

    /**
     * Chooses by the stored "today" date. If that date is yesterday, yesterday moves to
     * before-yesterday and today to yesterday. If it is two days ago, today moves to
     * before-yesterday. Any other date, including "NA", clears all three days.
     */
    private void rotateHistoryDays() {
        if (DateUtils.getYesterdayDate(false).equals(batteryPrefs.getString("BATTERY_HISTORY_TODAY", "NA"))) {
            ArrayList todayEntries = prefs.getBatteryHistoryByDay(AppConstants.TYPE_TODAY);
            ArrayList yesterdayEntries = prefs.getBatteryHistoryByDay(AppConstants.TYPE_YESTERDAY);
            // Both lists are sorted with SystemUtils.ValueComparator before the
            // delete-and-reinsert, so the rows are saved back in that order.
            Collections.sort(todayEntries, new SystemUtils.ValueComparator());
            Collections.sort(yesterdayEntries, new SystemUtils.ValueComparator());
            prefs.deleteBatteryHistoryByDay(AppConstants.TYPE_TODAY);
            prefs.deleteBatteryHistoryByDay(AppConstants.TYPE_YESTERDAY);
            prefs.deleteBatteryHistoryByDay(AppConstants.TYPE_BEFORE_YESTERDAY);
            // Rows are changed in memory and saved again under their new day, since every stored
            // day was deleted just above.
            for (int i = 0; i < yesterdayEntries.size(); i++) {
                BatteryHistoryItem entry = (BatteryHistoryItem) yesterdayEntries.get(i);
                entry.historyDay = AppConstants.TYPE_BEFORE_YESTERDAY;
                prefs.saveBatteryHistory(entry);
            }
            for (int i = 0; i < todayEntries.size(); i++) {
                BatteryHistoryItem entry = (BatteryHistoryItem) todayEntries.get(i);
                // The current marker is not carried over, so only finished points move to the
                // older day.
                if (entry.historyTag != AppConstants.KIND_CURRENT) {
                    entry.historyDay = AppConstants.TYPE_YESTERDAY;
                    prefs.saveBatteryHistory(entry);
                }
            }
        } else if (DateUtils.getTwoDaysAgoDate(false).equals(batteryPrefs.getString("BATTERY_HISTORY_TODAY", "NA"))) {
            // With a two-day gap, yesterday's rows are dropped and the old today becomes
            // before-yesterday.
            ArrayList todayEntries = prefs.getBatteryHistoryByDay(AppConstants.TYPE_TODAY);
            Collections.sort(todayEntries, new SystemUtils.ValueComparator());
            prefs.deleteBatteryHistoryByDay(AppConstants.TYPE_TODAY);
            prefs.deleteBatteryHistoryByDay(AppConstants.TYPE_YESTERDAY);
            prefs.deleteBatteryHistoryByDay(AppConstants.TYPE_BEFORE_YESTERDAY);
            for (int i = 0; i < todayEntries.size(); i++) {
                BatteryHistoryItem entry = (BatteryHistoryItem) todayEntries.get(i);
                if (entry.historyTag != AppConstants.KIND_CURRENT) {
                    entry.historyDay = AppConstants.TYPE_BEFORE_YESTERDAY;
                    prefs.saveBatteryHistory(entry);
                }
            }
        } else {
            // A gap of three days or more, or no stored date, leaves nothing that fits, so all
            // days are cleared.
            prefs.deleteBatteryHistoryByDay(AppConstants.TYPE_TODAY);
            prefs.deleteBatteryHistoryByDay(AppConstants.TYPE_YESTERDAY);
            prefs.deleteBatteryHistoryByDay(AppConstants.TYPE_BEFORE_YESTERDAY);
        }
    }

    /**
     * Each poller starts or stops from its prefs flag on every call. Stopping only removes pending
     * callbacks and keeps the handlers for later restarts.
     */
    private void updateLiveUsage() {
        if (prefs.getStaticBoolean("KEY_CAN_UPDATE_RAM_INFO")) {
            startRamPolling();
        } else {
            Handler handler = ramPollHandler;
            if (handler != null) {
                handler.removeCallbacks(ramPollRunnable);
            }
        }
        if (prefs.getStaticBoolean("KEY_CAN_UPDATE_CPU_INFO")) {
            startCpuPolling();
        } else {
            Handler sampleHandler = cpuSampleHandler;
            if (sampleHandler != null) {
                sampleHandler.removeCallbacks(cpuSampleRunnable);
            }
            Handler pollHandler = cpuPollHandler;
            if (pollHandler != null) {
                pollHandler.removeCallbacks(cpuPollRunnable);
            }
        }
    }

    /**
     * The channel is created before startForeground each time. Creating an existing channel id
     * does not make a duplicate.
     */
    private void updateToolbarNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = buildToolbarNotification();
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 26) {
            String name = getApplicationContext().getString(R.string.app_name);
            createNotificationChannel(getApplicationContext(), channelId, name, 2, "description");
        }
        // From API 34, startForeground takes a foreground service type as a third argument.
        if (sdk >= 34) {
            startForeground(NOTIFICATION_ID, notification, 1073741824);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        manager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Same pattern as startCpuPolling: store one reading now, then poll every 30 s with at most
     * one pending tick.
     */
    private void startRamPolling() {
        updateRamUsage();
        Handler handler = ramPollHandler;
        if (handler == null) {
            ramPollHandler = new Handler();
        } else {
            handler.removeCallbacks(ramPollRunnable);
        }
        ramPollHandler.postDelayed(ramPollRunnable, 30000L);
    }

    /**
     * Sent after a charge starts or ends, so open screens showing charging time can reload it.
     */
    private void sendChargingTimeUpdate() {
        sendBroadcast(new Intent("BM_UPDATE_TIME_COUNT_CHARGING"));
    }

    /**
     * Adds the closed interval to the idle totals. Entering idle at 50 percent with 3000 and
     * leaving at 48 percent with 2940 adds -2 to the level and -60 to the capacity.
     */
    private void endIdleMode() {
        if (idleMode) {
            idleMode = false;
            if (batteryManager == null) {
                batteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
            }
            updateCapacity();
            // The start values come from onIdleModeChanged. The field check above means an
            // interval is never counted twice.
            long totalTime = prefs.getStaticLong("KEY_TOTAL_TIME_IDLE_MODE") + System.currentTimeMillis()
                    - prefs.getStaticLong("KEY_START_TIME_IDLE_MODE");
            int totalLevel = prefs.getStaticInt("KEY_TOTAL_LEVEL_IDLE_MODE") + batteryLevel
                    - prefs.getStaticInt("KEY_START_LEVEL_IDLE_MODE");
            long totalCapacity = prefs.getStaticLong("KEY_TOTAL_CAPACITY_IDLE_MODE") + batteryCapacity
                    - prefs.getStaticLong("KEY_START_CAPACITY_IDLE_MODE");
            prefs.saveStaticLong("KEY_TOTAL_TIME_IDLE_MODE", totalTime);
            prefs.saveStaticInt("KEY_TOTAL_LEVEL_IDLE_MODE", totalLevel);
            prefs.saveStaticLong("KEY_TOTAL_CAPACITY_IDLE_MODE", totalCapacity);
        }
    }

    /**
     * Adds the just-ended screen-off interval to the totals. The screen off at 60 percent and back
     * on at 57 percent adds -3 to the level used.
     */
    private void accumulateScreenOffStats() {
        long totalTime = prefs.getStaticLong("KEY_TOTAL_TIME_SCREEN_OFF");
        long lastTime = prefs.getStaticLong("KEY_LAST_TIME_SCREEN_OFF");
        long startTime = lastTime;
        // Without a recorded screen-off, count from the start of the current session
        if (lastTime == 0L) {
            // No recorded screen-off start means the interval is counted from the current session
            // start: the charge start if plugged in, otherwise the last charge end.
            startTime = prefs.getStaticLong(plugState > 0 ? "KEY_HISTORY_CHARGING_TIME_START" : "KEY_HISTORY_CHARGING_TIME_END");
        }
        prefs.saveStaticLong("KEY_TOTAL_TIME_SCREEN_OFF", totalTime + System.currentTimeMillis() - startTime);
        int totalLevel = prefs.getStaticInt("KEY_TOTAL_LEVEL_USED_SCREEN_OFF");
        int lastLevel = prefs.getStaticInt("KEY_LAST_LEVEL_SCREEN_OFF");
        int usedLevel;
        // The level falls back to the session start when the stored level is 0, while the capacity
        // below falls back when the stored time is 0.
        if (lastLevel == 0) {
            usedLevel = totalLevel + batteryLevel
                    - prefs.getStaticInt(plugState > 0 ? "KEY_HISTORY_LEVEL_START_CHARGE" : "KEY_HISTORY_LEVEL_END_CHARGE");
        } else {
            usedLevel = totalLevel + (batteryLevel - lastLevel);
        }
        prefs.saveStaticInt("KEY_TOTAL_LEVEL_USED_SCREEN_OFF", usedLevel);
        long totalCapacity = prefs.getStaticLong("KEY_TOTAL_CAPACITY_USED_SCREEN_OFF");
        long lastCapacity = prefs.getStaticLong("KEY_LAST_CAPACITY_SCREEN_OFF");
        long usedCapacity;
        if (lastTime == 0L) {
            usedCapacity = totalCapacity + batteryCapacity - prefs.getStaticLong(
                    plugState > 0 ? "KEY_HISTORY_CAPACITY_START_CHARGE" : "KEY_HISTORY_CAPACITY_END_CHARGE");
        } else {
            usedCapacity = totalCapacity + batteryCapacity - lastCapacity;
        }
        prefs.saveStaticLong("KEY_TOTAL_CAPACITY_USED_SCREEN_OFF", usedCapacity);
    }

    /**
     * Runs 2 s after an unplug. It checks plugState again, so plugging back in within those 2 s
     * skips the anti-theft screen.
     */
    private void triggerAntiTheft() {
        if (plugState == 0) {
            startAntiTheftActivity();
            showAntiTheftNotification();
            startAntiTheftCountdown();
        }
    }

    private void checkAntiTheft() {
        // Charger was just unplugged
        if (plugState == 0 && lastPlugState != 0) {
            // Schedules only when the feature is on and no unlock screen or alarm is already
            // running. A pending trigger is replaced, not duplicated.
            if (!antiTheftTriggered && prefs.getStaticBoolean("COLUMN_ANTI_THEFT_ENABLE")
                    && !prefs.getStaticBoolean("COLUMN_ANTI_THEFT_UNLOCK_ALERTS_RUNNING")
                    && !prefs.getStaticBoolean("COLUMN_ANTI_THEFT_ALERTS_RUNNING")) {
                Handler handler = antiTheftHandler;
                if (handler == null) {
                    antiTheftHandler = new Handler();
                } else {
                    handler.removeCallbacks(antiTheftRunnable);
                }
                antiTheftHandler.postDelayed(antiTheftRunnable, 2000L);
            }
            antiTheftTriggered = true;
        } else {
            antiTheftTriggered = false;
        }
        // Updated only after the comparison above, so the next broadcast compares against this
        // one.
        lastPlugState = plugState;
        // While the alarm runs and the phone is unlocked, every handled broadcast starts the
        // anti-theft activity again.
        if (phoneUnlocked && prefs.getStaticBoolean("COLUMN_ANTI_THEFT_ALERTS_RUNNING")
                && !prefs.getStaticBoolean("COLUMN_ANTI_THEFT_UNLOCK_ALERTS_RUNNING")) {
            startAntiTheftActivity();
        }
    }

    /**
     * Builds the two toolbar layouts with the same buttons and texts, except that the home button
     * exists only in the full layout.
     */
    private Notification buildToolbarNotification() {
        // Every PendingIntent here uses request code 0, and they stay distinct because their target
        // activities differ. FLAG_ACTIVITY_NEW_TASK is needed when starting activities outside an
        // activity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, BatteryMaxActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        // Ongoing, so it cannot be swiped away while the service is in the foreground.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId).setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setSmallIcon(R.drawable.icon_battery_max);
        builder.setGroup(getString(R.string.app_name) + channelId);
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_layout_toolbar);
        // On API 31 and above, the compact layout is the collapsed view and the full layout is the
        // expanded one; older versions use only the full layout.
        RemoteViews compactViews = new RemoteViews(getPackageName(), R.layout.notification_layout_toolbar_12);
        Intent ramIntent = new Intent(this, MemoryMonitorActivity.class);
        ramIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent ramPending = PendingIntent.getActivity(this, 0, ramIntent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.btn_ram, ramPending);
        compactViews.setOnClickPendingIntent(R.id.btn_ram, ramPending);
        // A negative value leaves the layout's default text and colour for RAM.
        int memory = SystemUtils.getMemoryUsagePercent(getApplicationContext());
        if (memory >= 0) {
            views.setTextViewText(R.id.tv_ram, String.format(Locale.getDefault(), "%d%%", Integer.valueOf(memory)));
            compactViews.setTextViewText(R.id.tv_ram,
                    String.format(Locale.getDefault(), "%d%%", Integer.valueOf(memory)));
            // RAM text turns to the warning colour from 80 percent, for example 79 normal and 80
            // warning.
            if (memory < 80) {
                views.setTextColor(R.id.tv_ram, getResources().getColor(R.color.color_icon_notification));
                compactViews.setTextColor(R.id.tv_ram, getResources().getColor(R.color.color_icon_notification));
            } else {
                views.setTextColor(R.id.tv_ram, getResources().getColor(R.color.color_warning));
                compactViews.setTextColor(R.id.tv_ram, getResources().getColor(R.color.color_warning));
            }
        }
        Intent cpuIntent = new Intent(this, CPUMonitorActivity.class);
        cpuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent cpuPending = PendingIntent.getActivity(this, 0, cpuIntent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.btn_cpu, cpuPending);
        compactViews.setOnClickPendingIntent(R.id.btn_cpu, cpuPending);
        // The temperature is truncated, not rounded, so 31.9 °C shows as 31.
        if (prefs.getStaticBoolean("KEY_TEMP_UNIT_C")) {
            views.setTextViewText(R.id.tv_battery,
                    String.format(Locale.getDefault(), "%d\u00b0C", Integer.valueOf((int) temperature)));
            compactViews.setTextViewText(R.id.tv_battery,
                    String.format(Locale.getDefault(), "%d\u00b0C", Integer.valueOf((int) temperature)));
        } else {
            double fahrenheit = SystemUtils.celsiusToFahrenheit(temperature);
            int value = (int) fahrenheit;
            views.setTextViewText(R.id.tv_battery,
                    String.format(Locale.getDefault(), "%d\u00b0F", Integer.valueOf(value)));
            compactViews.setTextViewText(R.id.tv_battery,
                    String.format(Locale.getDefault(), "%d\u00b0F", Integer.valueOf(value)));
        }
        // The warning colour is chosen from Celsius (45) even when Fahrenheit is shown.
        if (temperature < 45.0F) {
            views.setTextColor(R.id.tv_battery, getResources().getColor(R.color.color_icon_notification));
            compactViews.setTextColor(R.id.tv_battery, getResources().getColor(R.color.color_icon_notification));
        } else {
            views.setTextColor(R.id.tv_battery, getResources().getColor(R.color.color_warning));
            compactViews.setTextColor(R.id.tv_battery, getResources().getColor(R.color.color_warning));
        }
        Intent batteryIntent = new Intent(this, BatteryMonitorActivity.class);
        batteryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent batteryPending = PendingIntent.getActivity(this, 0, batteryIntent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.btn_battery, batteryPending);
        compactViews.setOnClickPendingIntent(R.id.btn_battery, batteryPending);
        Intent homeIntent = new Intent(this, BatteryMaxActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only the full layout has a home button; the compact layout keeps the other four.
        views.setOnClickPendingIntent(R.id.btn_home, PendingIntent.getActivity(this, 0, homeIntent, PendingIntent.FLAG_IMMUTABLE));
        Intent appsIntent = new Intent(this, AppsManagerActivity.class);
        appsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent appsPending = PendingIntent.getActivity(this, 0, appsIntent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.btn_app_manage, appsPending);
        compactViews.setOnClickPendingIntent(R.id.btn_app_manage, appsPending);
        if (Build.VERSION.SDK_INT > 30) {
            builder.setContent(compactViews);
            builder.setCustomBigContentView(views);
        } else {
            builder.setContent(views);
        }
        builder.setContentIntent(contentIntent);
        return builder.build();
    }

    /**
     * target picks the activity opened by a tap and whether the notification auto-cancels (1 to 3
     * and 5 to 7) or stays ongoing (4). Id 1095 swaps the content text for the charge summary.
     */
    private void showNotification(int id, int smallIcon, int background, int icon, String title, String content,
            int target) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setSmallIcon(smallIcon);
        // Each id gets its own group key.
        builder.setGroup(getString(R.string.app_name) + id);
        RemoteViews compactViews = new RemoteViews(getPackageName(), R.layout.notification_layout_normal_12);
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_layout_normal);
        // The charge-history notification shows start level, end level and duration from prefs,
        // for example "20% → 85%".
        if (id == 1095) {
            views.setViewVisibility(R.id.tv_notify_content, View.GONE);
            compactViews.setViewVisibility(R.id.tv_notify_content, View.GONE);
            views.setViewVisibility(R.id.view_charging_history, View.VISIBLE);
            compactViews.setViewVisibility(R.id.view_charging_history, View.VISIBLE);
            int startLevel = prefs.getStaticInt("KEY_HISTORY_LEVEL_START_CHARGE");
            int endLevel = prefs.getStaticInt("KEY_HISTORY_LEVEL_END_CHARGE");
            String quantity = String.format(Locale.getDefault(), "%d%% \u2192 %d%%", Integer.valueOf(startLevel),
                    Integer.valueOf(endLevel));
            String time = SystemUtils.formatDuration(prefs.getStaticLong("KEY_HISTORY_DURATION"));
            views.setTextViewText(R.id.tv_charge_quantity, quantity);
            compactViews.setTextViewText(R.id.tv_charge_quantity, quantity);
            views.setTextViewText(R.id.tv_charge_time, time);
            compactViews.setTextViewText(R.id.tv_charge_time, time);
        } else {
            views.setViewVisibility(R.id.tv_notify_content, View.VISIBLE);
            compactViews.setViewVisibility(R.id.tv_notify_content, View.VISIBLE);
            views.setViewVisibility(R.id.view_charging_history, View.GONE);
            compactViews.setViewVisibility(R.id.view_charging_history, View.GONE);
        }
        // A target outside 1 to 7 leaves intent null.
        Intent intent = null;
        switch (target) {
            // Targets 2 and 5 build their intents without FLAG_ACTIVITY_NEW_TASK.
            case 1:
                intent = new Intent(this, ChargingMonitorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                builder.setAutoCancel(true);
                break;
            case 2:
                intent = new Intent(this, BatteryMaxActivity.class);
                builder.setAutoCancel(true);
                break;
            case 3:
                intent = new Intent(this, BatteryMaxActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                builder.setAutoCancel(true);
                break;
            case 4:
                intent = new Intent(this, AntiTheftActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                builder.setOngoing(true);
                break;
            case 5:
                intent = new Intent(this, ActivityBatteryHistory.class);
                builder.setAutoCancel(true);
                break;
            case 6:
                intent = new Intent(this, MemoryMonitorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                builder.setAutoCancel(true);
                break;
            case 7:
                intent = new Intent(this, BatteryMonitorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                builder.setAutoCancel(true);
                break;
            default:
                break;
        }
        // Request code 0 is shared; the targets differ by activity class, so each gets its own
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT > 30) {
            builder.setContent(compactViews);
            builder.setCustomBigContentView(views);
        } else {
            builder.setContent(views);
        }
        builder.setContentIntent(pendingIntent);
        views.setImageViewResource(R.id.bg_icon, background);
        views.setImageViewResource(R.id.icon_notify, icon);
        views.setTextViewText(R.id.tv_notify_title, title);
        views.setTextViewText(R.id.tv_notify_content, content);
        compactViews.setImageViewResource(R.id.bg_icon, background);
        compactViews.setImageViewResource(R.id.icon_notify, icon);
        compactViews.setTextViewText(R.id.tv_notify_title, title);
        compactViews.setTextViewText(R.id.tv_notify_content, content);
        // Posting the same id again replaces the earlier notification, so repeated alerts update
        // in place.
        manager.notify(id, builder.build());
    }

    /**
     * Handles DEVICE_IDLE_MODE_CHANGED: entering idle stores the start values once, and leaving
     * idle adds the interval through endIdleMode.
     */
    private void onIdleModeChanged() {
        // Idle changes while plugged in are ignored; plugging in also closes any open interval
        // through updateBatteryHistory.
        if (plugState > 0) {
            return;
        }
        if (powerManager == null) {
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        }
        if (powerManager.isDeviceIdleMode()) {
            if (!idleMode) {
                idleMode = true;
                if (batteryManager == null) {
                    batteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
                }
                updateCapacity();
                prefs.saveStaticLong("KEY_START_TIME_IDLE_MODE", System.currentTimeMillis());
                prefs.saveStaticInt("KEY_START_LEVEL_IDLE_MODE", batteryLevel);
                prefs.saveStaticLong("KEY_START_CAPACITY_IDLE_MODE", batteryCapacity);
            }
        } else {
            endIdleMode();
        }
    }

    /**
     * Reads instant and average current and fixes their unit and sign. It also saves a live sample
     * with the instant current and returns the average for the day history.
     */
    private long readCurrent() {
        if (batteryManager == null) {
            batteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
        }
        // updateCapacity is called here, so every battery broadcast also refreshes batteryCapacity
        // before the session math runs.
        long currentNow = batteryManager.getIntProperty(2);
        long currentAverage = batteryManager.getIntProperty(3);
        updateCapacity();
        // Some devices report microamperes instead of milliamperes
        if (!microAmpUnit && Math.abs(currentNow) > 30000L) {
            // For example, a reading of 450000 switches to microamperes and is then divided to
            // 450. The switch is saved and live history is cleared, since earlier samples used the
            // other unit.
            microAmpUnit = true;
            BatteryDatabase database = prefs;
            if (database != null) {
                database.saveStaticBoolean("KEY_MICRO_AMPE_UNIT", true);
                prefs.clearLiveHistoryAsync();
            }
        }
        if (microAmpUnit) {
            currentAverage /= 1000L;
            currentNow /= 1000L;
        }
        // Once the scaled average is above 30000, the fallback stays on for this instance, and the
        // average is replaced by the instant current.
        if (averageCurrentFallback || Math.abs(currentAverage) > 30000L) {
            averageCurrentFallback = true;
            currentAverage = currentNow;
        }
        // Some devices report the current with the opposite sign
        if (oppositeCheckEnabled) {
            // Counts positive current on back-to-back unplugged readings. The check uses the count
            // before it is increased, so the flip happens on the seventh such reading and applies
            // to that same reading.
            if (!oppositeValue && previousPlugState == 0 && plugState == 0 && currentNow > 0L) {
                if (oppositeCount > 5) {
                    oppositeValue = true;
                    BatteryDatabase database = prefs;
                    if (database != null) {
                        database.saveStaticBoolean("KEY_CHECK_OPPOSITE_VALUE", true);
                    }
                }
                oppositeCount++;
            }
            boolean opposite = oppositeValue;
            // Charging before the flip is decided resets the count, so only a run of unplugged
            // readings can trigger it.
            if (!opposite && plugState > 0) {
                oppositeCount = 0;
            }
            if (opposite) {
                currentNow = -currentNow;
                currentAverage = -currentAverage;
            }
            // Updated only while the sign check is enabled; it starts at -1, so the first reading
            // cannot count.
            previousPlugState = plugState;
        }
        BatteryDatabase database = prefs;
        if (database != null) {
            float volt = voltage;
            database.saveLiveHistory(new BatteryHistoryItem(temperature, volt > 100.0F ? volt / 1000.0F : volt,
                    currentNow, currentAverage, System.currentTimeMillis()));
        }
        // The returned average goes into the day history, while the live sample above keeps the
        // instant current too.
        return currentAverage;
    }

    /**
     * batteryManager must be set before this call; every caller sets it first. The property read
     * is divided by 1000, and a result of 0 or less falls back to an estimate.
     */
    private void updateCapacity() {
        if ((batteryCapacity = batteryManager.getIntProperty(1) / 1000) <= 0L) {
            if (designCapacity == 0.0) {
                designCapacity = SystemUtils.getBatteryCapacity(appContext);
            }
            // The estimate is the design capacity scaled by level: 4000 at 50 percent gives 2000.
            batteryCapacity = (long) ((float) (designCapacity * batteryLevel) / 100.0F);
        }
    }

    /**
     * Clears the field only when a showing dialog is dismissed; a dialog that exists but is not
     * showing is kept.
     */
    private void hideFullDialog() {
        if (fullDialog != null && fullDialog.isShowing()) {
            fullDialog.dismiss();
            fullDialog = null;
        }
    }

    /**
     * Natural end of a one-shot alert releases the player and restores the volume saved before it
     * played.
     */
    private void onAlertCompleted(MediaPlayer player) {
        stopAlertSound();
    }

    private void onAlertSeekCompleted(MediaPlayer player) {
        stopAlertSound();
    }

    /**
     * The dialog is replaced by the full notification so the reminder stays visible while settings
     * are open.
     */
    private void onSettingsClicked(View view) {
        stopAlertSound();
        showFullNotification();
        fullDialog.dismiss();
        fullDialog = null;
        Intent intent = new Intent(this, AlarmSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safedkStartActivity(getApplicationContext(), intent);
    }

    /**
     * Ignores a null intent. Callers starting from this service add FLAG_ACTIVITY_NEW_TASK
     * themselves.
     */
    public static void safedkStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Stops the sound. When no task of this app is running, it opens the home screen if charging
     * or the history screen if not, and leaves the dialog as it is; otherwise it just dismisses
     * the dialog.
     */
    private void onOkClicked(View view) {
        stopAlertSound();
        if (isAppInBackground()) {
            Intent intent;
            if (plugState >= 1) {
                intent = new Intent(this, BatteryMaxActivity.class);
            } else {
                intent = new Intent(this, ActivityBatteryHistory.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safedkStartActivity(getApplicationContext(), intent);
        } else {
            fullDialog.dismiss();
            fullDialog = null;
        }
    }

    /**
     * Cancelling posts the full notification first, so the reminder is still shown after the
     * dialog goes.
     */
    private void onDialogCanceled(DialogInterface dialog) {
        showFullNotification();
        stopAlertSound();
        fullDialog.dismiss();
        fullDialog = null;
    }

    /**
     * Sets the music stream to the configured percent of its maximum, for example 80 percent of 15
     * gives 12, and starts the vibrate, flash, volume and sound parts.
     */
    private void startAntiTheftAlarm() {
        antiTheftRunning = true;
        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager = manager;
        if (manager != null) {
            savedVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int volume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                    * (prefs.getStaticFloat("COLUMN_ANTI_THEFT_SETTING_VOLUME") / 100.0F));
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
        // Vibration is a 300 ms pulse every 600 ms until antiTheftRunning is cleared.
        if (prefs.getStaticBoolean("COLUMN_ANTI_THEFT_SETTING_VIBRATE")) {
            (vibrateThread = new Thread() {
                @Override
                public void run() {
                    try {
                        while (antiTheftRunning) {
                            Vibrator vibrator = (Vibrator) getApplication().getApplicationContext()
                                    .getSystemService(Context.VIBRATOR_SERVICE);
                            if (vibrator != null) {
                                vibrator.vibrate(300L);
                            }
                            Thread.sleep(600L);
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
        // Each flash cycle posts notification 1094 again, then flashes three times for 100 ms with
        // 100 ms gaps, then waits 800 ms.
        if (prefs.getStaticBoolean("COLUMN_ANTI_THEFT_SETTING_FLASH")) {
            (flashThread = new Thread() {
                @Override
                public void run() {
                    try {
                        while (antiTheftRunning) {
                            showAntiTheftNotification();
                            torchOn();
                            Thread.sleep(100L);
                            torchOff();
                            if (!antiTheftRunning) {
                                return;
                            }
                            Thread.sleep(100L);
                            torchOn();
                            Thread.sleep(100L);
                            torchOff();
                            if (!antiTheftRunning) {
                                return;
                            }
                            Thread.sleep(100L);
                            torchOn();
                            Thread.sleep(100L);
                            torchOff();
                            Thread.sleep(800L);
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
        // Keeps the alarm volume at the configured level while the alarm runs
        (volumeThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Checked once per second, so a volume change made during the alarm is undone
                    // within a second. The method's own manager is used, because stopAlertSound
                    // may clear the audioManager field while the alarm runs.
                    while (antiTheftRunning) {
                        // With a setting of 80 percent and a maximum of 15, any volume other than
                        // 12 is set back to 12.
                        int volume = (int) (manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                                * (prefs.getStaticFloat("COLUMN_ANTI_THEFT_SETTING_VOLUME") / 100.0F));
                        if (volume != manager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                            manager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                        }
                        Thread.sleep(1000L);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
        try {
            // The looping player starts only once per alarm; the threads above are still started
            // on each call.
            if (soundStarted) {
                return;
            }
            soundStarted = true;
            MediaPlayer player = antiTheftPlayer;
            if (player != null) {
                player.stop();
                antiTheftPlayer.release();
                antiTheftPlayer = null;
            }
            (antiTheftPlayer = new MediaPlayer()).setAudioStreamType(AudioManager.STREAM_MUSIC);
            // A path ending in "ogg" is opened as a bundled asset; anything else is parsed as a
            // URI.
            String soundPath = prefs.getStaticString("COLUMN_ANTI_THEFT_ALARM_SOUND_PATH");
            // Bundled sounds are assets, others are content URIs
            if (soundPath.endsWith("ogg")) {
                AssetFileDescriptor descriptor = getAssets().openFd(soundPath);
                antiTheftPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                        descriptor.getLength());
                descriptor.close();
            } else {
                antiTheftPlayer.setDataSource(this, Uri.parse(soundPath));
            }
            antiTheftPlayer.prepare();
            antiTheftPlayer.setLooping(true);
            antiTheftPlayer.start();
        } catch (Exception e) {
        }
    }

    /**
     * Conditions are checked again when the sound plays, since state may change during the delay.
     * For example, a low-battery sound is skipped if the charger was connected within those 500
     * ms.
     */
    private void playAlertSound() {
        try {
            String soundPath = "";
            float volume = 0.0F;
            int type = pendingSoundType;
            boolean enabled = true;
            // Types 0, 2 and 3 need both their switch and the matching plug state; type 1 needs
            // only its sound switch.
            if (type == 0) {
                if (!prefs.getStaticBoolean("KEY_BATTERY_LOW_SOUND") || plugState >= 1) {
                    enabled = false;
                }
                soundPath = prefs.getStaticString("KEY_BATTERY_LOW_ALARM_SOUND_PATH");
                volume = prefs.getStaticInt("KEY_BATTERY_LOW_ALARM_VOLUME") / 100.0F;
            } else if (type == 1) {
                enabled = prefs.getStaticBoolean("KEY_BATTERY_TEMP_SOUND");
                soundPath = prefs.getStaticString("KEY_BATTERY_TEMP_ALARM_SOUND_PATH");
                volume = prefs.getStaticInt("KEY_BATTERY_TEMP_ALARM_VOLUME") / 100.0F;
            } else if (type == 2) {
                if (!prefs.getStaticBoolean("KEY_BATTERY_PLUGIN_ENABLE") || plugState < 1) {
                    enabled = false;
                }
                soundPath = prefs.getStaticString("KEY_BATTERY_PLUGIN_SOUND_PATH");
                volume = prefs.getStaticInt("KEY_BATTERY_PLUGIN_SOUND_VOLUME") / 100.0F;
            } else if (type == 3) {
                if (!prefs.getStaticBoolean("KEY_BATTERY_UNPLUG_ENABLE") || plugState >= 1) {
                    enabled = false;
                }
                soundPath = prefs.getStaticString("KEY_BATTERY_UNPLUG_SOUND_PATH");
                volume = prefs.getStaticInt("KEY_BATTERY_UNPLUG_SOUND_VOLUME") / 100.0F;
            } else {
                enabled = false;
            }
            if (!enabled) {
                return;
            }
            // A player still running is released and the older saved volume restored first, so
            // savedSoundVolume is not taken from the alert's own raised volume.
            MediaPlayer player = alertPlayer;
            if (player != null) {
                player.stop();
                alertPlayer.release();
                alertPlayer = null;
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, savedSoundVolume, 0);
            }
            savedSoundVolume = (audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
            // The share of the maximum is truncated: 0.6 of 15 gives 9. A value above the maximum,
            // from a setting over 100, is capped at the maximum.
            int streamVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume);
            if (streamVolume >= 0 && streamVolume <= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
            } else {
                AudioManager manager = audioManager;
                manager.setStreamVolume(AudioManager.STREAM_MUSIC, manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            }
            (alertPlayer = new MediaPlayer()).setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (soundPath.endsWith("ogg")) {
                AssetFileDescriptor descriptor = getAssets().openFd(soundPath);
                alertPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                        descriptor.getLength());
                descriptor.close();
            } else {
                alertPlayer.setDataSource(this, Uri.parse(soundPath));
            }
            alertPlayer.setOnCompletionListener(mp -> onAlertCompleted(mp));
            alertPlayer.setOnSeekCompleteListener(mp -> onAlertSeekCompleted(mp));
            alertPlayer.prepare();
            alertPlayer.setLooping(false);
            alertPlayer.start();
        } catch (Exception e) {
        }
    }

    /**
     * The reminder plays even with sound turned off, at volume 0, so its completions still drive
     * the second play and the vibrations.
     */
    private void playFullReminderSound() {
        try {
            // The reminder plays twice: the first completion restarts it, the second stops it and
            // restores the volume. The counter is reset here for every new reminder.
            reminderRepeats = 0;
            MediaPlayer player = alertPlayer;
            if (player != null) {
                player.stop();
                alertPlayer.release();
                alertPlayer = null;
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, savedSoundVolume, 0);
            }
            // Loaded here and read by vibrateOnce, which also serves the second play.
            vibrationEnabled = prefs.getStaticBoolean("KEY_FULL_REMINDER_VIBRATION");
            boolean soundEnabled = prefs.getStaticBoolean("KEY_FULL_REMINDER_SOUND");
            String soundPath = prefs.getStaticString("KEY_FULL_REMINDER_ALARM_SOUND_PATH");
            savedSoundVolume = (audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
            int volume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * (prefs.getStaticInt("KEY_FULL_REMINDER_VOLUME") / 100.0F));
            if (!soundEnabled) {
                volume = 0;
            }
            if (volume >= 0 && volume <= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            } else {
                AudioManager manager = audioManager;
                manager.setStreamVolume(AudioManager.STREAM_MUSIC, manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            }
            (alertPlayer = new MediaPlayer()).setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (soundPath.endsWith("ogg")) {
                AssetFileDescriptor descriptor = getAssets().openFd(soundPath);
                alertPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                        descriptor.getLength());
                descriptor.close();
            } else {
                alertPlayer.setDataSource(this, Uri.parse(soundPath));
            }
            alertPlayer.setOnCompletionListener(mp -> onReminderSoundFinished(mp));
            alertPlayer.setOnSeekCompleteListener(mp -> onReminderSoundFinished(mp));
            alertPlayer.prepare();
            alertPlayer.setLooping(false);
            alertPlayer.start();
            vibrateOnce();
        } catch (Exception e) {
        }
    }

    /**
     * Fills the home-screen widgets of the kind a widget provider asked for: the battery level, RAM
     * use, storage use, or the device and its CPU (the CPU, Device and Device2 widgets share one
     * action).
     */
    private void updateWidgets(String action) {
        // One RemoteViews instance is sent to every provider chosen for the action.
        RemoteViews views;
        Class<?>[] providers;
        // Matched by suffix, so any action that is not BATTERY, RAM or STORAGE gets the device
        // views.
        if (action.endsWith("BATTERY")) {
            views = new RemoteViews(getPackageName(), R.layout.widget_battery);
            views.setTextViewText(R.id.tv_widget_value, batteryLevel + "%");
            providers = new Class<?>[]{BatteryWidgetProvider.class};
        } else if (action.endsWith("RAM")) {
            long total = SystemUtils.getTotalMemory(this);
            views = usageViews(R.layout.widget_ram, total - SystemUtils.getAvailableMemory(this), total);
            providers = new Class<?>[]{RamWidgetProvider.class};
        } else if (action.endsWith("STORAGE")) {
            long total = SystemUtils.getTotalStorageBytes();
            views = usageViews(R.layout.widget_storage, total - SystemUtils.getAvailableStorageBytes(), total);
            providers = new Class<?>[]{StorageWidgetProvider.class};
        } else {
            views = new RemoteViews(getPackageName(), R.layout.widget_device);
            views.setTextViewText(R.id.tv_widget_title, SystemUtils.getManufacturer() + " " + SystemUtils.getModel());
            views.setTextViewText(R.id.tv_widget_value, getString(R.string.widget_android_version, Build.VERSION.RELEASE));
            views.setTextViewText(R.id.tv_widget_info, getString(R.string.widget_cpu_cores,
                    BatteryInfoUtil.getCoreCount(), BatteryInfoUtil.getClockRange()));
            providers = new Class<?>[]{CPUWidgetProvider.class, DeviceWidgetProvider.class, Device2WidgetProvider.class};
        }
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        for (Class<?> provider : providers) {
            // A provider with no placed widgets gives an empty id array.
            widgetManager.updateAppWidget(widgetManager.getAppWidgetIds(new ComponentName(this, provider)), views);
        }
    }

    /** A usage widget: the share in use and "used / total". */
    private RemoteViews usageViews(int layout, long used, long total) {
        RemoteViews views = new RemoteViews(getPackageName(), layout);
        // Percent in use by integer division: 3 of 4 GB gives 75. A total of 0 shows 0 instead of
        // dividing by zero.
        views.setTextViewText(R.id.tv_widget_value, (total > 0 ? used * 100 / total : 0) + "%");
        views.setTextViewText(R.id.tv_widget_info,
                SizeFormatter.formatSizeWithUnit(used, this) + " / " + SizeFormatter.formatSizeWithUnit(total, this));
        return views;
    }

    private void showAntiTheftNotification() {
        showNotification(1094, R.drawable.icon_vibration, R.drawable.shape_bg_notify_battery_low,
                R.drawable.icon_vibration, getString(R.string.anti_theft), getString(R.string.draw_unlock_pattern), 4);
    }

    /**
     * Cancels any pending sample before taking the baseline snapshot. The sample runnable then
     * reads again 360 ms later and stores the difference.
     */
    private void sampleCpu() {
        Handler handler = cpuSampleHandler;
        if (handler == null) {
            cpuSampleHandler = new Handler();
        } else {
            handler.removeCallbacks(cpuSampleRunnable);
        }
        cpuSnapshot = BatteryInfoUtil.readCpuStat();
        cpuSampleHandler.postDelayed(cpuSampleRunnable, 360L);
    }

    /**
     * The dialog needs the overlay permission at this moment; otherwise the notification is posted
     * instead. The sound plays in both cases.
     */
    public void showFullReminder() {
        if (SystemUtils.canDrawOverlaysNow(appContext)) {
            showFullDialog();
        } else {
            showFullNotification();
        }
        playFullReminderSound();
    }

    /**
     * The history screen opens over other apps only with overlay permission and its switch turned
     * on; otherwise notification 1095 shows the stored charge summary.
     */
    public void showChargeHistory() {
        if (SystemUtils.canDrawOverlays(appContext)
                && prefs.getStaticBoolean("KEY_SHOW_CHARGING_HISTORY_ENABLE")) {
            Intent intent = new Intent(this, ActivityBatteryHistory.class);
            intent.putExtra("EXTRA_SHOW_BUTTON_SETTING", true);
            intent.putExtra("EXTRA_IS_PHONE_UNLOCKED", phoneUnlocked);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safedkStartActivity(this, intent);
        } else {
            showNotification(1095, R.drawable.icon_history, R.drawable.shape_button_setting_selected,
                    R.drawable.icon_history, getString(R.string.charge_history), getString(R.string.charge_history), 5);
        }
    }

    /**
     * The extras tell the monitor whether the phone is unlocked and that it may show its settings
     * button and go back home.
     */
    public void startChargingMonitor() {
        Intent intent = new Intent(this, ChargingMonitorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_IS_PHONE_UNLOCKED", phoneUnlocked);
        intent.putExtra("EXTRA_SHOW_BUTTON_SETTING", true);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", true);
        safedkStartActivity(this, intent);
    }

    /**
     * Works on the first camera id. A device with no camera, or any torch error, is ignored, so
     * the flash loop keeps going.
     */
    public void torchOff() {
        try {
            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            cameraManager = manager;
            if (manager != null) {
                cameraId = manager.getCameraIdList()[0];
                cameraManager.setTorchMode(cameraId, false);
            }
        } catch (Exception e) {
        }
    }

    public void torchOn() {
        try {
            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            cameraManager = manager;
            if (manager != null) {
                cameraId = manager.getCameraIdList()[0];
                cameraManager.setTorchMode(cameraId, true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Cancelling an id that is not shown does nothing; any exception is swallowed.
     */
    public void cancelNotification(int id) {
        try {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        } catch (Exception e) {
        }
    }

    @RequiresApi(api = 26)
    public final void createChannel(Context context, NotificationChannel channel) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    /**
     * importance is passed straight to NotificationChannel; the only caller here passes 2.
     */
    @RequiresApi(api = 26)
    public final void createNotificationChannel(Context context, String id, String name, int importance,
            String description) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        createChannel(context, channel);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Registering for the sticky ACTION_BATTERY_CHANGED delivers the current battery state right
     * away, which leads to the first startForeground call through updateToolbarNotification.
     */
    @Override
    public void onCreate() {
        appContext = getApplicationContext();
        prefs = new BatteryDatabase(getApplicationContext());
        prefs.enableAsync();
        batteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        cpuStore = new CPUUsageData(getApplicationContext());
        ramStore = new RAMUsageData(getApplicationContext());
        cpuStore.setIsService();
        ramStore.setIsService();
        // The current-sign check runs only when this device check returns true; the saved result
        // is loaded next so a flip found earlier applies at once.
        oppositeCheckEnabled = SystemUtils.isOppoDevice();
        oppositeValue = prefs.getStaticBoolean("KEY_CHECK_OPPOSITE_VALUE");
        microAmpUnit = prefs.getStaticBoolean("KEY_MICRO_AMPE_UNIT");
        // All filters go to the same receiver object, so the single unregisterReceiver in
        // onDestroy removes every one of them.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        registerReceiver(batteryReceiver, new IntentFilter("android.os.action.DEVICE_IDLE_MODE_CHANGED"));
        IntentFilter filter = new IntentFilter();
        filter.addAction("BM_TOOLBAR_NOTIFICATION_UPDATE");
        filter.addAction("BM_BROADCAST_UPDATE_LIVE_USAGE");
        filter.addAction("BM_BROADCAST_ANTI_THEFT");
        filter.addAction("BM_HIDE_FULL_DIALOG");
        filter.addAction("BM_BROADCAST_UPDATE_WIDGET_BATTERY");
        filter.addAction("BM_BROADCAST_UPDATE_WIDGET_RAM");
        filter.addAction("BM_BROADCAST_UPDATE_WIDGET_STORAGE");
        filter.addAction("BM_BROADCAST_UPDATE_WIDGET_DEVICE");
        // On API 33 and above the app-internal actions are registered as not exported, so only
        // this app's broadcasts reach them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(batteryReceiver, filter);
        }
        super.onCreate();
    }

    /**
     * Removes every pending callback and the countdown before stopping sounds, so no delayed task
     * runs after the stores are closed.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(batteryReceiver);
        Handler pollHandler = cpuPollHandler;
        if (pollHandler != null) {
            pollHandler.removeCallbacks(cpuPollRunnable);
        }
        cpuPollHandler = null;
        Handler sampleHandler = cpuSampleHandler;
        if (sampleHandler != null) {
            sampleHandler.removeCallbacks(cpuSampleRunnable);
        }
        cpuSampleHandler = null;
        Handler theftHandler = antiTheftHandler;
        if (theftHandler != null) {
            theftHandler.removeCallbacks(antiTheftRunnable);
        }
        antiTheftHandler = null;
        Handler ramHandler = ramPollHandler;
        if (ramHandler != null) {
            ramHandler.removeCallbacks(ramPollRunnable);
        }
        ramPollHandler = null;
        Handler alertHandler = soundHandler;
        if (alertHandler != null) {
            alertHandler.removeCallbacks(soundRunnable);
        }
        // Cleared before cancelling, so a timer that still finishes cannot start the alarm.
        countdownRunning = false;
        if (alarmTimer != null) {
            alarmTimer.cancel();
        }
        stopAlertSound();
        // The alarm is stopped only while it runs; stopAlertSound above has already handled the
        // one-shot player.
        if (antiTheftRunning) {
            stopAntiTheftAlarm();
        }
        cpuStore.close();
        ramStore.close();
        super.onDestroy();
    }

    /**
     * Passes a fixed flags value of 1 to the base class instead of the received flags and returns
     * the base class's result.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, 1, startId);
    }

    /**
     * Returns false as soon as a running task has a base activity from this package. No match, or
     * any exception during the query, counts as background.
     */
    @SuppressLint("NewApi")
    public boolean isAppInBackground() {
        try {
            for (ActivityManager.RunningTaskInfo info : ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                    .getRunningTasks(Integer.MAX_VALUE)) {
                if (info.baseActivity != null && getPackageName().equalsIgnoreCase(info.baseActivity.getPackageName())) {
                    return false;
                }
            }
        } catch (Exception e) {
        }
        return true;
    }
}
