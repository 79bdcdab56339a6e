/*
 * Drives a battery status screen. A BroadcastReceiver registered in onResume copies each
 * ACTION_BATTERY_CHANGED broadcast into the public BATTERY_* fields, notes whether the plug type
 * or level changed, and calls updateBatteryInfo, which redraws the time-left estimate, the charger
 * row, temperature, voltage, health and the wave progress. A plug-type change hides the estimate
 * behind a loading animation for 1800 ms and restarts a once-per-second chronometer, whose start
 * time and start level come from AppDataBase. When hosted by BatteryMaxActivity it also shows RAM
 * use, the CPU name and clock range, and app counts and sizes gathered by two background scan
 * tasks. The host must forward its onResume, onPause and onDestroy to the matching methods here.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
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
import bralarix.smartcharging.batterysaver.batterydoctor.database.AppDataBase;
import bralarix.smartcharging.batterysaver.batterydoctor.scanapps.TaskCountCallBack;
import bralarix.smartcharging.batterysaver.batterydoctor.scanapps.TaskScanSystemAppSize;
import bralarix.smartcharging.batterysaver.batterydoctor.scanapps.TaskScanUserAppSize;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.Constants;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.CpuUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.FontsUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.SizeFormat;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.TimeRemainingUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.Utils;
import bralarix.smartcharging.batterysaver.batterydoctor.view.ProgressWaveView;

import java.util.Locale;

public class BatteryInfoControl {
     private final String TAG = "BM_InfoControl";
     private final Activity mActivity;

     //views
     private TextView tvBatteryPercentage;
     private TextView tvTimeLeft, tvTimeLeftH, tvTimeLeftM, tvTimeLeftHu, tvTimeLeftMu;
     private TextView tvChronometer;
     private TextView tvRamInfoValue;
     private TextView tvRamAvailable;
     private TextView tvBatteryUsed;
     private TextView tvBatteryHealthy;
     private TextView tvBatteryTempValue, tvBatteryVoltageValue;
     private TextView tvChargingType;
     private TextView tvSystemApp,tvInstalledApp;
     private TextView tvCpuModel, tvCpuClockRange;
     private TextView tvAppsSize;
     private TextView tvBatteryLevelChange;
     private TextView tvTimeRemaining, tvTimeRemainingDetail;

     private LottieAnimationView lottieTimeLoading;
     private View viewTimeRemaining;
     private ProgressWaveView progressBatteryPercentage;
     private RoundCornerProgressBar prbMemoryInfo;
     private ImageView imgChargingType;
     private ImageView imgBatteryChange;
     private final BatteryManager mBatteryManager;
     private final AppDataBase mAppDataBase;
     private final TimeRemainingUtils mTimeRemainingUtils;

     /**
      * Decides whether the RAM, CPU and app views are looked up at all; when false those view
      * fields stay null, and every use of them is gated on this flag.
      */
     private final boolean isBatteryMaxInstanced;
     /**
      * Charge time in milliseconds from BatteryManager.computeChargeTimeRemaining on Android 9 and
      * later; it stays -1 on older releases, and that API itself reports -1 when it has no
      * estimate.
      */
     private long mChargeTimeRemaining = -1;
     private boolean isCelsiusUnit = true;

     /**
      * Starting at -1 makes the first broadcast with a real plug type count as a change, which
      * triggers the loading animation, the chronometer start and a first estimate.
      */
     private int currentPluggedType = -1; // Default
     /**
      * Starting at -1 makes the first broadcast count as a level change, so the first estimate is
      * always computed.
      */
     private int currentBatteryLevel = -1; // Default
     /**
      * isPluggedTypeChanged is recomputed on every broadcast, while isBatteryLevelChanged and
      * isCalculateTimeRemaining stay set until calculateTimeRemaining consumes them;
      * isAnimCalculateTimeRunning blocks that method during the 1800 ms loading animation.
      */
     private boolean isPluggedTypeChanged, isAnimCalculateTimeRunning, isBatteryLevelChanged, isCalculateTimeRemaining;

     //battery info
     public int BATTERY_LEVEL = 0;
     /**
      * Raw EXTRA_PLUGGED value: 0 means running on battery, positive values are charger kinds, and
      * -1 means no broadcast yet or a missing extra. The code tests > 0 for charging and == 0 for
      * discharging, so -1 falls into neither branch.
      */
     public int BATTERY_PLUGGED_TYPE = -1;
     public int BATTERY_STATUS = 0;
     /**
      * Degrees Celsius, already divided by ten by the receiver.
      */
     public float BATTERY_TEMPERATURE = 0;
     /**
      * Volts after the receiver's millivolt conversion.
      */
     public float BATTERY_VOLTAGE = 0;
     public int BATTERY_HEALTH = 0;

     //Count chronometer time
     private Handler handlerTimeCount;
     /**
      * Epoch milliseconds the chronometer counts from; only updateTimeStartRunnable sets it.
      */
     private long startTimeCount;
     private Handler handlerTimeDelay;

     //app size
     private TaskScanUserAppSize mTaskScanUserAppSize;
     private TaskScanSystemAppSize mTaskScanSystemAppSize;

     private int userAppsCount = 0;
     private long systemAppsCount = 0;
     private long sizeUserApps = 0;
     private long sizeSystemApps = 0;

     /**
      * Picks the chronometer origin: the charging start time while plugged, or the charge end time
      * while on battery. It then starts the per-second tick at once and sets the matching icon and
      * caption.
      */
     private final Runnable updateTimeStartRunnable = new Runnable() {
          @Override
          public void run() {
               //get start time
               if (BATTERY_PLUGGED_TYPE > 0) {
                    startTimeCount = mAppDataBase.getLongValue("KEY_HISTORY_CHARGING_TIME_START");
               } else if (BATTERY_PLUGGED_TYPE == 0) {
                    startTimeCount = mAppDataBase.getLongValue("KEY_HISTORY_CHARGING_TIME_END");
               }

               // A stored value of zero or less falls back to now, so the chronometer starts at
               // 00:00:00 instead of counting from the epoch. With plug type -1 neither branch
               // runs and the previous origin is kept.
               if (startTimeCount <= 0) {
                    startTimeCount = System.currentTimeMillis(); // Assign start time equal to current time
               }

               if (handlerTimeCount == null) {
                    handlerTimeCount = new Handler();
               }
               // A delay of 0 still goes through the message queue, so the first tick runs after
               // this runnable returns.
               handlerTimeCount.postDelayed(updateTimeRunnable, 0);

               //set chart title
               if (BATTERY_PLUGGED_TYPE > 0) {
                    imgBatteryChange.setImageResource(R.drawable.ic_battery_charging);
                    tvBatteryUsed.setText(R.string.charged);
               } else {
                    imgBatteryChange.setImageResource(R.drawable.ic_battery_change);
                    tvBatteryUsed.setText(R.string.battery_used);
               }
          }
     };

     /**
      * Each tick redraws the elapsed time and the level change, then reposts itself one second
      * later. updateTimeCount removes any pending tick before starting a new chain, which keeps a
      * single chain running.
      */
     private final Runnable updateTimeRunnable = new Runnable() {
          @Override
          public void run() {
               // Example: 3,725,000 ms elapsed gives 3725 s, which becomes 62 min and 5 s, then 1
               // h and 2 min, shown as 01:02:05. Hours are not wrapped at 24.
               int seconds = (int) ((System.currentTimeMillis() - startTimeCount) / 1000);
               int minutes = seconds / 60;
               seconds = seconds % 60;
               int hours = minutes / 60;
               minutes = minutes % 60;
               String timeString = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
               tvChronometer.setText(timeString);

               // Update battery level change
               if (BATTERY_PLUGGED_TYPE > 0) {
                    // When charging
                    int startLevel = mAppDataBase.getIntValue("KEY_HISTORY_LEVEL_START_CHARGE");
                    // Example: charging started at 40% and the level is now 65%, so the text is
                    // +25%. The plus sign is added only for zero or positive differences, because
                    // %d already prints the minus.
                    int startLevelDifference = (BATTERY_LEVEL - startLevel);
                    tvBatteryLevelChange.setText(String.format(Locale.getDefault(), (startLevelDifference >= 0 ? "+%d%%" : "%d%%"), startLevelDifference));
               } else if (BATTERY_PLUGGED_TYPE == 0) {
                    // When not charging
                    int endLevel = mAppDataBase.getIntValue("KEY_HISTORY_LEVEL_END_CHARGE");
                    // Compared against the level stored when charging ended; for example, 80% then
                    // and 72% now shows -8%.
                    int endLevelDifference = (BATTERY_LEVEL - endLevel);
                    tvBatteryLevelChange.setText(String.format(Locale.getDefault(), (endLevelDifference >= 0 ? "+%d%%" : "%d%%"), (BATTERY_LEVEL - endLevel)));
               }

               // onDestroy nulls the handler, so a tick already running at that moment does not
               // repost.
               if (handlerTimeCount != null) {
                    handlerTimeCount.postDelayed(this, 1000); // Run every second (1000 milliseconds)
               }
          }
     };

     /**
      * Fires 1800 ms after a plug-type change. It clears the blocking flag first so
      * calculateTimeRemaining can run, then swaps the loading animation for the estimate with a
      * fade-in.
      */
     private final Runnable updateTimeRemainingRunnable = new Runnable() {
          @Override
          public void run() {
               isAnimCalculateTimeRunning = false;
               // Passing false keeps the heading text that setBatteryInfoTimeLeft already set; the
               // isCalculateTimeRemaining flag set by the receiver still forces a fresh estimate.
               calculateTimeRemaining(false);
               lottieTimeLoading.setVisibility(View.GONE);
               Animation animAlpha = AnimationUtils.loadAnimation(mActivity, R.anim.anim_fade_in_200);
               viewTimeRemaining.setVisibility(View.VISIBLE);
               viewTimeRemaining.startAnimation(animAlpha);
               tvTimeLeft.setVisibility(View.VISIBLE);
               tvTimeLeft.startAnimation(animAlpha);
               handlerTimeDelay.removeCallbacks(updateTimeRemainingRunnable);
          }
     };

     /**
      * Views are resolved, and for BatteryMaxActivity the app scans are started, inside this
      * constructor, so it must run after the host's layout is set.
      */
     public BatteryInfoControl(Activity activity, AppDataBase appDataBase) {
          mActivity = activity;
          mAppDataBase = appDataBase;
          mBatteryManager = (BatteryManager) mActivity.getSystemService(Context.BATTERY_SERVICE);
          mTimeRemainingUtils = new TimeRemainingUtils(appDataBase);
          // Must be set before initView, which reads it to decide which views exist.
          isBatteryMaxInstanced = mActivity instanceof BatteryMaxActivity;
          initView();
     }

     /**
      * Calculate the time remaining until the battery is full (battery charging) or until
      * the battery runs out of power (battery discharging).
      */
     private void calculateTimeRemaining(boolean isUpdateUI) {
          // While the loading animation runs, this returns without touching the display, and the
          // change flags stay set for the delayed call.
          if (isAnimCalculateTimeRunning) return;

          // isUpdateUI resets the heading to the charging or discharging caption, and it also
          // forces the recompute below.
          if (isUpdateUI) {
               if (BATTERY_PLUGGED_TYPE > 0) {
                    tvTimeLeft.setText(R.string.estimated_time_remaining_battery);
                    if (tvTimeRemaining != null)
                         tvTimeRemaining.setText(R.string.estimated_time_remaining_battery);
               } else {
                    tvTimeLeft.setText(R.string.circle_container_top_description);
                    if (tvTimeRemaining != null)
                         tvTimeRemaining.setText(R.string.circle_container_top_description);
               }
          }

          // Full status replaces the hours number with a fully-charged message and hides the
          // minute and unit views; the else branch makes them visible again.
          if (BATTERY_STATUS == 5 /* when battery full charged */) {
               tvTimeLeftH.setText(R.string.fully_charged);
               tvTimeLeftHu.setVisibility(View.GONE);
               tvTimeLeftM.setVisibility(View.GONE);
               tvTimeLeftMu.setVisibility(View.GONE);
               tvTimeLeft.clearAnimation();
               tvTimeLeft.setText(R.string.please_unplug_charger);

               if (tvTimeRemainingDetail != null)
                    tvTimeRemainingDetail.setText(R.string.fully_charged);
          } else {
               tvTimeLeftHu.setVisibility(View.VISIBLE);
               tvTimeLeftM.setVisibility(View.VISIBLE);
               tvTimeLeftMu.setVisibility(View.VISIBLE);

               // Recomputes only when something changed or a refresh was requested; otherwise the
               // last shown value stays. Only the level and calculate flags are cleared here,
               // because the receiver resets the plug flag on every broadcast.
               if (isBatteryLevelChanged || isPluggedTypeChanged || isUpdateUI || isCalculateTimeRemaining) {
                    isBatteryLevelChanged = false;
                    isCalculateTimeRemaining = false; // reset
                    // Delegates the estimate to TimeRemainingUtils, passing level, capacity
                    // constant, the system charge estimate, plug type and status. The result is
                    // treated as milliseconds.
                    long mTimeRemaining = mTimeRemainingUtils.calculateTimeRemaining(BATTERY_LEVEL,
                         Constants.BATTERY_CAPACITY, mChargeTimeRemaining, BATTERY_PLUGGED_TYPE, BATTERY_STATUS);

                    // 3600000 milliseconds = 1 hour
                    long hours = mTimeRemaining / 3600000;
                    // Example: 5,400,000 ms gives 1 hour and (5,400,000 % 3,600,000) / 60,000 = 30
                    // minutes.
                    long minutes = (mTimeRemaining % 3600000) / 60000;

                    tvTimeLeftH.setText(String.format(Locale.getDefault(), "%02d", hours));
                    tvTimeLeftM.setText(String.format(Locale.getDefault(), "%02d", minutes));

                    if (tvTimeRemainingDetail != null) {
                         // Above 24 hours the detail switches to days and hours; for example, 50 h
                         // shows 2 days and 2 hours. Exactly 24 h still uses the hours-and-minutes
                         // form.
                         if (hours > 24) {
                              tvTimeRemainingDetail.setText(String.format(Locale.getDefault(), mActivity.getString(R.string.day_hour_abb),
                                   hours / 24, hours % 24));
                         } else {
                              tvTimeRemainingDetail.setText(String.format(Locale.getDefault(), mActivity.getString(R.string.hour_min_abb),
                                   hours, minutes));
                         }
                    }
               }
          }
     }

     //init view
     private void initView() {
          tvBatteryPercentage = mActivity.findViewById(R.id.tv_battery_percent);
          viewTimeRemaining = mActivity.findViewById(R.id.view_time_left);
          lottieTimeLoading = mActivity.findViewById(R.id.lottie_time_loading);
          tvTimeLeft = mActivity.findViewById(R.id.tv_time_left);
          // Selecting a TextView is what lets it scroll when its layout uses marquee ellipsizing;
          // the same is done for the other long texts.
          tvTimeLeft.setSelected(true);
          tvTimeLeftH = mActivity.findViewById(R.id.tv_time_h);
          tvTimeLeftH.setSelected(true);
          tvTimeLeftM = mActivity.findViewById(R.id.tv_time_m);
          tvTimeLeftHu = mActivity.findViewById(R.id.tv_time_h_unit);
          tvTimeLeftMu = mActivity.findViewById(R.id.tv_time_m_unit);
          // The two history views are null-checked at every use, so layouts without them still
          // work. The other views here are used without checks.
          tvTimeRemaining = mActivity.findViewById(R.id.tv_history_information_title);
          tvTimeRemainingDetail = mActivity.findViewById(R.id.tv_history_information_value);
          tvChronometer = mActivity.findViewById(R.id.chronometer);
          tvBatteryLevelChange = mActivity.findViewById(R.id.tv_battery_level_change);
          tvBatteryUsed = mActivity.findViewById(R.id.tv_battery_used);
          imgBatteryChange = mActivity.findViewById(R.id.img_battery_change);
          tvBatteryHealthy = mActivity.findViewById(R.id.tv_battery_health_value);
          tvBatteryHealthy.setSelected(true);
          progressBatteryPercentage = mActivity.findViewById(R.id.pb_battery_progressbar);
          imgChargingType = mActivity.findViewById(R.id.img_charging_type);
          tvChargingType = mActivity.findViewById(R.id.tv_charging_type);
          tvBatteryTempValue = mActivity.findViewById(R.id.tv_battery_temp_value);
          tvBatteryVoltageValue = mActivity.findViewById(R.id.tv_battery_voltage_value);

          if (isBatteryMaxInstanced) {
               prbMemoryInfo = mActivity.findViewById(R.id.prg_ram_info);
               tvRamInfoValue = mActivity.findViewById(R.id.tv_ram_info);
               tvRamAvailable = mActivity.findViewById(R.id.tv_ram_current_free);
               tvCpuModel = mActivity.findViewById(R.id.tv_cpu_model);
               tvCpuClockRange = mActivity.findViewById(R.id.tv_cpu_range);
               tvCpuModel.setSelected(true);
               tvCpuClockRange.setSelected(true);

               // Falls back to the hardware chip name when the SoC name comes back empty.
               String socName = Utils.getSocName();
               if (socName.isEmpty()) socName = Utils.getChipNameFromHardware();
               tvCpuModel.setText(socName);
               tvCpuClockRange.setText(CpuUtils.getMinMax());
               tvInstalledApp = mActivity.findViewById(R.id.tv_total_installed_app);
               tvSystemApp = mActivity.findViewById(R.id.tv_total_system_app);
               tvAppsSize = mActivity.findViewById(R.id.tv_app_size);
               tvAppsSize.setSelected(true);

               // Without usage stats access, the size line is INVISIBLE rather than GONE, so it
               // keeps its space in the layout.
               if (Utils.hasUsageStatsPermission(mActivity)) {
                    tvAppsSize.setVisibility(View.VISIBLE);
               } else {
                    tvAppsSize.setVisibility(View.INVISIBLE);
               }

               //---------------- scan system app size --------------
               mTaskScanSystemAppSize = new TaskScanSystemAppSize();
               mTaskScanSystemAppSize.setTaskCallBack(new TaskCountCallBack() {
                    @Override
                    public void sendCountApps(int countApp) {
                         systemAppsCount = countApp;
                         tvSystemApp.setText(String.format(Locale.getDefault(), "%d", systemAppsCount));
                    }

                    @Override
                    public void sendResult(long size) {
                         sizeSystemApps = size;
                         updateAppSizeInfo();
                    }
               });
               // THREAD_POOL_EXECUTOR lets the system and user scans run in parallel instead of
               // queueing on AsyncTask's default serial executor.
               mTaskScanSystemAppSize.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mActivity);

               //--------------------- scan user app size ----------------
               mTaskScanUserAppSize = new TaskScanUserAppSize();
               mTaskScanUserAppSize.setTaskCallBack(new TaskCountCallBack() {
                    @Override
                    public void sendCountApps(int countApp) {
                         userAppsCount = countApp;
                         tvInstalledApp.setText(String.format(Locale.getDefault(), "%d", userAppsCount));
                    }

                    @Override
                    public void sendResult(long size) {
                         sizeUserApps = size;
                         updateAppSizeInfo();
                    }
               });
               mTaskScanUserAppSize.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mActivity);
          }
     }

     /**
      * Reading RAM info
      */
     private void readMemoryInfo() {
          // Memory figures are read fresh on each call, and this runs on every battery broadcast,
          // so RAM info refreshes at that rate.
          int ramPercentage = Utils.readPercentageMemory(mActivity);
          long availableMemory = Utils.readAvailableMemory(mActivity);

          tvRamInfoValue.setText(String.format(Locale.getDefault(), "%d%%", ramPercentage));
          tvRamAvailable.setText(String.format(mActivity.getString(R.string.free_percentage),
               SizeFormat.sizeFormat((double) availableMemory), SizeFormat.sizeUnitFormat((double) availableMemory, mActivity)));

          // Colour bands: below 85% uses the normal colour, 85 to 89 the mid warning colour, and
          // 90 and above the high colour; for example, 87% shows the mid colour.
          if (ramPercentage < 85) {
               prbMemoryInfo.setProgressColor(Constants.COLOR_RAM_NORMAL);
               tvRamInfoValue.setTextColor(mActivity.getResources().getColor(R.color.color_text_item));
          } else if (ramPercentage < 90) {
               prbMemoryInfo.setProgressColor(Constants.COLOR_TEMP_MID);
               tvRamInfoValue.setTextColor(Constants.COLOR_TEMP_MID);
          } else {
               prbMemoryInfo.setProgressColor(Constants.COLOR_TEMP_HIGH);
               tvRamInfoValue.setTextColor(Constants.COLOR_TEMP_HIGH);
          }

          prbMemoryInfo.setProgress(ramPercentage);
     }

     private void updateAppSizeInfo() {
          // Shows the sum of both scans. The first scan to report is shown alone because the other
          // size is still 0; for example, 2 GB of system apps followed by 1.5 GB of user apps
          // moves the label from 2 GB to 3.5 GB.
          long t_size = sizeSystemApps + sizeUserApps;
          String size = SizeFormat.sizeFormatWithUnit(t_size, mActivity);
          size = size + " " + mActivity.getString(R.string.app_top_segment_description);
          tvAppsSize.setText(size);
          tvAppsSize.requestLayout();
     }

     private void updateTimeCount() {
          // Stops the running tick, cancels any start still pending, then schedules a fresh start
          // 500 ms later, so repeated calls within that window collapse into one restart.
          if (handlerTimeCount != null) {
               handlerTimeCount.removeCallbacks(updateTimeRunnable);
          }

          if (handlerUpdateTimeCount != null) {
               handlerUpdateTimeCount.removeCallbacks(updateTimeStartRunnable);
          } else {
               // Created on first use; onDestroy nulls it, and a later call creates a new one.
               handlerUpdateTimeCount = new Handler();
          }

          handlerUpdateTimeCount.postDelayed(updateTimeStartRunnable, 500);
     }

     private Handler handlerUpdateTimeCount;
     //---------------------------- receiver --------------------------------------

     private final BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
               // Broadcasts lacking a context, an intent or an action are ignored.
               if (context == null || intent == null || intent.getAction() == null) return;

               if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    // Every battery broadcast overwrites all six BATTERY_* fields. Missing extras
                    // fall back to 0, or to -1 for the plug type.
                    BATTERY_LEVEL = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    BATTERY_PLUGGED_TYPE = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 325 becomes 32.5.
                    BATTERY_TEMPERATURE = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
                    BATTERY_VOLTAGE = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                    BATTERY_STATUS = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                    BATTERY_HEALTH = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                         mChargeTimeRemaining = mBatteryManager.computeChargeTimeRemaining() ;
                    }

                    // to convert mVolts to Volts
                    if (BATTERY_VOLTAGE > 100) {
                         // Example: 4200 becomes 4.2. A reading of 100 or less is left unchanged.
                         BATTERY_VOLTAGE = BATTERY_VOLTAGE / 1000f;
                    }

                    // check if charger plugged type has changed
                    if (currentPluggedType != BATTERY_PLUGGED_TYPE) {
                         isPluggedTypeChanged = true;
                         isCalculateTimeRemaining = true;
                         currentPluggedType = BATTERY_PLUGGED_TYPE;
                    } else {
                         isPluggedTypeChanged = false;
                    }

                    // check if battery level has changed
                    if (currentBatteryLevel != BATTERY_LEVEL) {
                         isBatteryLevelChanged = true;
                         currentBatteryLevel = BATTERY_LEVEL;
                    }

                    // Passing false means the charger row is redrawn only when the plug type
                    // changed.
                    updateBatteryInfo(false);

                    if (isPluggedTypeChanged) {
                         // The chronometer restarts only on a plug change, switching its origin
                         // between charge start and charge end.
                         updateTimeCount();
                    }

                    // Reading RAM info
                    if (isBatteryMaxInstanced) {
                         readMemoryInfo();
                    }
               } else if (intent.getAction().equals("BM_UPDATE_TIME_COUNT_CHARGING")) {
                    updateTimeCount();
               }
          }
     };

     //---------------------------- public methods ------------------------------------

     public void setBatteryInfoDetail(boolean forceUpdate) {

          // Voltage and temperature are redrawn on every call, using the values from the last
          // broadcast.
          if (tvBatteryVoltageValue != null)
               tvBatteryVoltageValue.setText(String.format(Locale.getDefault(), mActivity.getString(R.string.voltage_unit_f), BATTERY_VOLTAGE));
          if (tvBatteryTempValue != null) {
               if (isCelsiusUnit) {
                    tvBatteryTempValue.setText(String.format(Locale.getDefault(), mActivity.getString(R.string.temperature_c_f),
                         BATTERY_TEMPERATURE));
               } else {
                    // Fahrenheit is derived from the Celsius value: 32.5 gives 32.5 × 1.8 + 32 =
                    // 90.5.
                    tvBatteryTempValue.setText(String.format(Locale.getDefault(), mActivity.getString(R.string.temperature_f_f),
                         (BATTERY_TEMPERATURE * 1.8f + 32f)));
               }
          }

          // The charger row is redrawn only on a plug change or a forced update. Plug types 0 and
          // -1 both land in default and show discharging.
          if (isPluggedTypeChanged || forceUpdate) {
               switch (BATTERY_PLUGGED_TYPE) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                         imgChargingType.setVisibility(View.VISIBLE);
                         imgChargingType.setImageResource(R.drawable.ic_electrical_services);
                         tvChargingType.setText(R.string.ac_charging);
                         break;

                    case BatteryManager.BATTERY_PLUGGED_USB:
                         imgChargingType.setVisibility(View.VISIBLE);
                         imgChargingType.setImageResource(R.drawable.ic_usb);
                         tvChargingType.setText(R.string.usb_charging);
                         break;

                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                         imgChargingType.setVisibility(View.VISIBLE);
                         imgChargingType.setImageResource(R.drawable.ic_lightning_stand);
                         tvChargingType.setText(R.string.wireless_charging);
                         break;

                    case BatteryManager.BATTERY_PLUGGED_DOCK:
                         imgChargingType.setVisibility(View.VISIBLE);
                         imgChargingType.setImageResource(R.drawable.ic_dock);
                         tvChargingType.setText(R.string.dock_charging);
                         break;

                    default:
                         imgChargingType.setVisibility(View.INVISIBLE);
                         tvChargingType.setText(R.string.battery_discharging);
               }
          }


          // Health is redrawn on every call. Cold, good and unknown use green, the other listed
          // states use the over-charge colour, and any other value leaves the previous text in
          // place.
          switch (BATTERY_HEALTH) {
               case BatteryManager.BATTERY_HEALTH_COLD:
                    tvBatteryHealthy.setText(R.string.battery_health_Cold);
                    tvBatteryHealthy.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                    break;

               case (BatteryManager.BATTERY_HEALTH_DEAD):
                    tvBatteryHealthy.setText(R.string.battery_health_dead);
                    tvBatteryHealthy.setTextColor(mActivity.getResources().getColor(R.color.color_battery_charge_over));
                    break;

               case (BatteryManager.BATTERY_HEALTH_GOOD):
                    tvBatteryHealthy.setText(R.string.battery_health_good);
                    tvBatteryHealthy.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                    break;

               case (BatteryManager.BATTERY_HEALTH_OVERHEAT):
                    tvBatteryHealthy.setText(R.string.battery_health_overheat);
                    tvBatteryHealthy.setTextColor(mActivity.getResources().getColor(R.color.color_battery_charge_over));
                    break;

               case (BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE):
                    tvBatteryHealthy.setText(R.string.battery_health_over_voltage);
                    tvBatteryHealthy.setTextColor(mActivity.getResources().getColor(R.color.color_battery_charge_over));
                    break;

               case (BatteryManager.BATTERY_HEALTH_UNKNOWN):
                    tvBatteryHealthy.setText(R.string.health_unknown);
                    tvBatteryHealthy.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                    break;

               case (BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE):
                    tvBatteryHealthy.setText(R.string.health_failure);
                    tvBatteryHealthy.setTextColor(mActivity.getResources().getColor(R.color.color_battery_charge_over));
                    break;

               default:
                    break;
          }
     }

     /**
      * On a plug change, this sets the blocking flag, updates the charger icon and headings, hides
      * the estimate behind the Lottie animation and schedules updateTimeRemainingRunnable for 1800
      * ms. Otherwise it recalculates at once, still subject to that flag.
      */
     public void setBatteryInfoTimeLeft(boolean forceUpdate) {
          if (isPluggedTypeChanged) {
               isAnimCalculateTimeRunning = true;

               if (BATTERY_PLUGGED_TYPE > 0) {
                    imgChargingType.setVisibility(View.VISIBLE);
                    Animation animBlink = AnimationUtils.loadAnimation(mActivity, R.anim.anim_blink);
                    // The charger icon blinks while plugged in; the discharging branch clears that
                    // animation before hiding the icon.
                    imgChargingType.startAnimation(animBlink);

                    tvTimeLeft.setText(R.string.estimated_time_remaining_battery);
                    if (tvTimeRemaining != null)
                         tvTimeRemaining.setText(R.string.estimated_time_remaining_battery);
               } else {
                    imgChargingType.clearAnimation();
                    imgChargingType.setVisibility(View.INVISIBLE);

                    tvTimeLeft.setText(R.string.circle_container_top_description);
                    if (tvTimeRemaining != null)
                         tvTimeRemaining.setText(R.string.circle_container_top_description);
               }

               viewTimeRemaining.clearAnimation();
               tvTimeLeft.clearAnimation();

               viewTimeRemaining.setVisibility(View.INVISIBLE);
               tvTimeLeft.setVisibility(View.INVISIBLE);
               lottieTimeLoading.setVisibility(View.VISIBLE);
               lottieTimeLoading.playAnimation();

               // Show the time remaining after the loading animation
               if (handlerTimeDelay == null) {
                    handlerTimeDelay = new Handler();
               }
               // Removing the pending callback first means a second plug change within the 1800 ms
               // restarts the delay instead of queueing two reveals.
               handlerTimeDelay.removeCallbacks(updateTimeRemainingRunnable);
               handlerTimeDelay.postDelayed(updateTimeRemainingRunnable, 1800);
          } else {
               calculateTimeRemaining(forceUpdate);
          }
     }

     /**
      * Re-applies each static label from resources after a language switch, then redraws the
      * cached app counts, the total size and the RAM figures in the new locale without rescanning.
      */
     public void changeLanguage() {
          TextView titleH = mActivity.findViewById(R.id.tv_time_h_unit);
          titleH.setText(R.string.time_hour);

          TextView titleM = mActivity.findViewById(R.id.tv_time_m_unit);
          titleM.setText(R.string.time_minute);

          TextView tvBattery = mActivity.findViewById(R.id.tv_battery);
          tvBattery.setText(R.string.battery);

          TextView tvTotalTime = mActivity.findViewById(R.id.tv_total_time);
          tvTotalTime.setText(R.string.total_time);

          TextView tvBatteryVoltage = mActivity.findViewById(R.id.tv_battery_voltage);
          tvBatteryVoltage.setText(R.string.voltage);

          TextView tvBatteryTemp = mActivity.findViewById(R.id.tv_battery_temp);
          tvBatteryTemp.setText(R.string.temperature);

          TextView tvBatteryHealth = mActivity.findViewById(R.id.tv_battery_health);
          tvBatteryHealth.setText(R.string.healthy);

          // The caption follows the last plug type, matching the choice in
          // updateTimeStartRunnable.
          tvBatteryUsed.setText(BATTERY_PLUGGED_TYPE > 0 ? R.string.charged : R.string.battery_used);

          if (isBatteryMaxInstanced) {
               TextView tvInstalledApp = mActivity.findViewById(R.id.tv_installed_app);
               tvInstalledApp.setText(R.string.filter_app_source_installed);

               TextView tvSystemApp = mActivity.findViewById(R.id.tv_system_app);
               tvSystemApp.setText(R.string.filter_app_source_system);

               TextView tvManage = mActivity.findViewById(R.id.tv_manage);
               tvManage.setText(R.string.manage);

               TextView tvRam = mActivity.findViewById(R.id.tv_ram);
               tvRam.setText(R.string.memory);

               TextView tvCheck = mActivity.findViewById(R.id.tv_ram_monitor);
               tvCheck.setText(R.string.check);

               // this. selects the count fields; the locals above with the same names are the
               // caption views.
               this.tvSystemApp.setText(String.format(Locale.getDefault(), "%d", systemAppsCount));
               this.tvInstalledApp.setText(String.format(Locale.getDefault(), "%d", userAppsCount));
               updateAppSizeInfo();

               readMemoryInfo();
          }
     }

     public int getBatteryPluggedType() {
          // Holds the value from the last broadcast, or -1 before the first one arrives.
          return this.BATTERY_PLUGGED_TYPE;
     }

     public void initFont(FontsUtils fonts) {
          // Add fonts
          TextView tvPercentage = mActivity.findViewById(R.id.tv_battery_percent);
          // Each label is looked up by ID again, including caption views that have no field. The
          // RAM, CPU and app labels below are touched only for BatteryMaxActivity.
          fonts.setProductSansRegular(tvPercentage);

          TextView tvPercentUnit = mActivity.findViewById(R.id.tv_battery_percent_unit);
          fonts.setProductSansRegular(tvPercentUnit);

          TextView tvBattery = mActivity.findViewById(R.id.tv_battery);
          fonts.setProductSansBold(tvBattery);

          TextView tvEstimateTime = mActivity.findViewById(R.id.tv_time_left);
          fonts.setProductSansRegular(tvEstimateTime);

          TextView tvTimeH = mActivity.findViewById(R.id.tv_time_h);
          fonts.setProductSansRegular(tvTimeH);

          TextView tvTimeHU = mActivity.findViewById(R.id.tv_time_h_unit);
          fonts.setProductSansRegular(tvTimeHU);

          TextView tvTimeM = mActivity.findViewById(R.id.tv_time_m);
          fonts.setProductSansRegular(tvTimeM);

          TextView tvTimeMu = mActivity.findViewById(R.id.tv_time_m_unit);
          fonts.setProductSansRegular(tvTimeMu);

          TextView tvBatteryMonitor = mActivity.findViewById(R.id.tv_monitor);
          fonts.setProductSansBold(tvBatteryMonitor);

          TextView tvCharging = mActivity.findViewById(R.id.tv_charging_type);
          fonts.setProductSansRegular(tvCharging);

          TextView tvBatteryUsed = mActivity.findViewById(R.id.tv_battery_used);
          fonts.setProductSansRegular(tvBatteryUsed);

          TextView tvBatteryLevelChange = mActivity.findViewById(R.id.tv_battery_level_change);
          fonts.setProductSansRegular(tvBatteryLevelChange);

          TextView tvTotalTime = mActivity.findViewById(R.id.tv_total_time);
          fonts.setProductSansRegular(tvTotalTime);

          TextView tvChronometer = mActivity.findViewById(R.id.chronometer);
          fonts.setProductSansRegular(tvChronometer);

          TextView tvBatteryTempValue = mActivity.findViewById(R.id.tv_battery_temp_value);
          fonts.setProductSansRegular(tvBatteryTempValue);

          TextView tvBatteryTemp = mActivity.findViewById(R.id.tv_battery_temp);
          fonts.setProductSansRegular(tvBatteryTemp);

          TextView tvBatteryVoltageValue = mActivity.findViewById(R.id.tv_battery_voltage_value);
          fonts.setProductSansRegular(tvBatteryVoltageValue);

          TextView tvBatteryVoltage = mActivity.findViewById(R.id.tv_battery_voltage);
          fonts.setProductSansRegular(tvBatteryVoltage);

          TextView tvBatteryHealthValue = mActivity.findViewById(R.id.tv_battery_health_value);
          fonts.setProductSansRegular(tvBatteryHealthValue);

          TextView tvBatteryHealth = mActivity.findViewById(R.id.tv_battery_health);
          fonts.setProductSansRegular(tvBatteryHealth);

          if (isBatteryMaxInstanced) {
               TextView tvRamInfo = mActivity.findViewById(R.id.tv_ram_info);
               fonts.setProductSansRegular(tvRamInfo);

               TextView tvRam = mActivity.findViewById(R.id.tv_ram);
               fonts.setProductSansRegular(tvRam);

               TextView tvRamCurrent = mActivity.findViewById(R.id.tv_ram_current_free);
               fonts.setProductSansRegular(tvRamCurrent);

               TextView tvRamCheck = mActivity.findViewById(R.id.tv_ram_monitor);
               fonts.setProductSansBold(tvRamCheck);

               TextView tvTotalSysApp = mActivity.findViewById(R.id.tv_total_system_app);
               fonts.setProductSansRegular(tvTotalSysApp);

               TextView tvSystemApp = mActivity.findViewById(R.id.tv_system_app);
               fonts.setProductSansRegular(tvSystemApp);

               TextView tvTotalInstalledApp = mActivity.findViewById(R.id.tv_total_installed_app);
               fonts.setProductSansRegular(tvTotalInstalledApp);

               TextView tvInstalledApp = mActivity.findViewById(R.id.tv_installed_app);
               fonts.setProductSansRegular(tvInstalledApp);

               TextView tvAppSize = mActivity.findViewById(R.id.tv_app_size);
               fonts.setProductSansRegular(tvAppSize);

               TextView tvManage = mActivity.findViewById(R.id.tv_manage);
               fonts.setProductSansBold(tvManage);

               TextView tvCpuModel = mActivity.findViewById(R.id.tv_cpu_model);
               fonts.setProductSansRegular(tvCpuModel);

               TextView tvCpuRange = mActivity.findViewById(R.id.tv_cpu_range);
               fonts.setProductSansRegular(tvCpuRange);
          }
     }

     public void onDestroy() {
          // Cancels the chronometer tick and any pending restart, then drops both handlers; a
          // later updateTimeCount creates a new handler.
          if (handlerTimeCount != null) {
               handlerTimeCount.removeCallbacks(updateTimeRunnable);
          }
          handlerTimeCount = null;

          if (handlerUpdateTimeCount != null) {
               handlerUpdateTimeCount.removeCallbacks(updateTimeStartRunnable);
          }
          handlerUpdateTimeCount = null;
     }

     public void onPause() {
          try {
               // Unregistering throws when the receiver is not registered, for example after an
               // earlier unregister; the exception is swallowed.
               mActivity.unregisterReceiver(batteryInfoReceiver);
          } catch (Exception ignored) {
          }
     }

     public void onResume() {
          // The temperature unit is re-read on every resume, so a change made elsewhere shows up.
          // Registering for the sticky ACTION_BATTERY_CHANGED delivers the current battery state
          // at once, which fills the fields straight away.
          isCelsiusUnit = mAppDataBase.getBooleanValue("KEY_TEMP_UNIT_C");
          mActivity.registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

          // Android 13 and later require an export flag when registering for a non-system action;
          // RECEIVER_EXPORTED also lets broadcasts from other apps reach this receiver.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
               mActivity.registerReceiver(batteryInfoReceiver, new IntentFilter("BM_UPDATE_TIME_COUNT_CHARGING"),
                    Context.RECEIVER_EXPORTED);
          } else {
               mActivity.registerReceiver(batteryInfoReceiver, new IntentFilter("BM_UPDATE_TIME_COUNT_CHARGING"));
          }
     }

     public void updateBatteryInfo(boolean isSetForceUpdate) {
          // Passing true forces the heading text, the estimate recompute and the charger row to
          // redraw even when nothing changed, unless a plug change is pending, in which case the
          // loading-animation path runs instead.
          setBatteryInfoTimeLeft(isSetForceUpdate);
          setBatteryInfoDetail(isSetForceUpdate);

          tvBatteryPercentage.setText(String.format(Locale.getDefault(), "%d", BATTERY_LEVEL));
          progressBatteryPercentage.setProgress(BATTERY_LEVEL);

          // At 20% or below the wave uses the over-charge warning colour; 21% and above uses the
          // normal wave colour.
          if (BATTERY_LEVEL <= 20) {
               progressBatteryPercentage.setWaveColor(mActivity.getResources().getColor(R.color.color_battery_charge_over));
          } else {
               progressBatteryPercentage.setWaveColor(mActivity.getResources().getColor(R.color.color_progress_wave_battery_info));
          }

          TextView tvMonitor = mActivity.findViewById(R.id.tv_monitor);
          // The title reads smart charging only while charging inside BatteryMaxActivity; in every
          // other case it reads monitor.
          if (BATTERY_PLUGGED_TYPE > 0 && (mActivity instanceof BatteryMaxActivity)) {
               tvMonitor.setText(R.string.smart_charging);
          } else {
               tvMonitor.setText(R.string.monitor);
          }
     }
}
