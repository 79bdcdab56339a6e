/*
 * Shows a device-information screen: RAM and storage usage, battery technology and temperature,
 * chip, screen, OS, uptime, root and camera details, plus buttons that open other monitor screens
 * and two native ad cards. onCreate inflates the layout, reads the temperature-unit preference,
 * binds the view fields, builds the refresh handler and runnable, and starts two background size
 * calculators. Those calculators write cacheBytes and appBytes, which the memory refresh reads.
 * Static details are redrawn on every resume, memory and storage every 10 seconds while resumed,
 * and temperature whenever a battery broadcast arrives between onStart and onStop. bindViews must
 * run before any update method, because those methods write straight into the bound view fields.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.activity;

import android.os.BatteryManager;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.safedk.android.utils.Logger;

import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.NativeAdsView;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.AppsManagerActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.battery.BatteryMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.view.RoundCornerProgressBar;

import java.io.IOException;
import java.util.Locale;

import app.battery.BatteryDatabase;

import app.storage.size.SizeListener;
import app.storage.size.SystemSizeCalculator;
import app.storage.size.UserSizeCalculator;

import app.battery.rate.BatteryInfoUtil;
import app.battery.rate.FontManager;
import app.battery.rate.SizeFormatter;
import app.battery.rate.SystemUtils;

public class DeviceInformationActivity extends AppCompatActivity {
    /**
     * Tag passed to both native ad loads so their requests share one label.
     */
    private final String logTag = "BM_DeviceInfo";
    /**
     * Last battery temperature in degrees Celsius, kept so the display can be redrawn without a
     * new broadcast, for example after a configuration change.
     */
    public float batteryTemp;
    /**
     * Opened in onCreate only to read the temperature-unit flag, and closed and nulled in
     * onDestroy.
     */
    private BatteryDatabase settings;
    private RoundCornerProgressBar memoryProgress, storageProgress;
    private TextView ramTotalView, ramPercentView, ramUsedView, ramFreeView;
    private TextView storageTotalView, storagePercentView, storageUsedView, storageUsedLabel, storageAppsView;
    private View tempBarBackground, tempBarFill, tempBarThumb;
    private TextView modelView, clockRangeView, batteryTypeView, batteryTempView;
    private TextView deviceModelView, manufacturerView, screenSizeView, resolutionView, refreshRateView,
            screenDensityView, androidVersionView, apiView, frontCameraView, rearCameraView, uptimeView,
            securityLevelView, rootAccessView, productValueView;
    /**
     * Byte totals from the two background calculators. Both start at 0, so until a result arrives
     * the storage card shows no "other" figure and the used label.
     */
    private long cacheBytes, appBytes;
    private Handler refreshHandler;
    private Runnable refreshTask;
    private SystemSizeCalculator memoryTracker;
    private UserSizeCalculator storageTracker;
    private NativeAdsView nativeAdView, nativeAdView2;
    /**
     * Defaults to Celsius until onCreate replaces it with the stored preference.
     */
    private boolean useCelsius = true;
    /**
     * Forwards the ad SDK's initialization callback to onSdkInitialized, which loads both ad
     * cards.
     */
    private final AppLovinSdk.SdkInitializationListener sdkInitListener = configuration -> onSdkInitialized(configuration);
    // Battery Temperature Receiver
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // Ignore callbacks that come without a usable context or extras, so the extras lookup
            // below cannot fail on null.
            if (ctxt == null) return;
            if (getApplicationContext() == null) return;
            if (intent.getExtras() == null) return;

            String technology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
            // The battery reports temperature in tenths of a degree Celsius, so a raw 315 becomes
            // 31.5f. A missing extra gives 0.
            batteryTemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f;
            batteryTypeView.setText(technology);
            updateTemperature();
        }
    };

    /**
     * Opens the apps manager with no extra, unlike the three monitor screens below.
     */
    private void openAppsManager() {
        startActivityWithLog(this, new Intent(getApplicationContext(), AppsManagerActivity.class));
    }

    private void openMemoryMonitor() {
        Intent intent = new Intent(getApplicationContext(), MemoryMonitorActivity.class);
        // Passes false under this key to the started screen. The value is read only by that
        // screen.
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        startActivityWithLog(this, intent);
    }

    private void openCpuMonitor() {
        Intent intent = new Intent(getApplicationContext(), CPUMonitorActivity.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        startActivityWithLog(this, intent);
    }

    private void openBatteryMonitor() {
        Intent intent = new Intent(getApplicationContext(), BatteryMonitorActivity.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        startActivityWithLog(this, intent);
    }

    /**
     * Colors the label by comparing the stored Celsius value with 50, whatever unit is shown. The
     * label then shows the whole-number value in the chosen unit, and the bar is sized as a
     * percentage of a fixed maximum.
     */
    private void updateTemperature() {
        if (this.batteryTemp < 50.0f) {
            this.batteryTempView.setTextColor(getResources().getColor(R.color.color_battery_charge_healthy));
        } else {
            this.batteryTempView.setTextColor(getResources().getColor(R.color.color_orange_deep));
        }

        if (this.useCelsius) {
            this.batteryTempView.setText(
                    String.format(Locale.getDefault(), "%d" + "°C", (int) this.batteryTemp));
            setTempBarLevel(this.batteryTemp);
        } else {
            double tempFahrenheit = SystemUtils.celsiusToFahrenheit(this.batteryTemp);
            this.batteryTempView.setText(
                    String.format(Locale.getDefault(), "%d" + "°F", (int) tempFahrenheit));

            // Fahrenheit is scaled against 212, so 212°F fills the bar. A converted value of 95
            // gives 95 × 100 / 212 ≈ 44.8 percent.
            setTempBarLevel((tempFahrenheit * 100.0f) / 212.0d);
        }
    }

    /**
     * Fills every static device field from system properties and display metrics, then the camera
     * rows. It runs on each resume, so uptime and root status are current when the screen returns.
     */
    private void updateDeviceInfo() {
        String chipModel = SystemUtils.getSocModel();
        // Falls back to the hardware name when no SoC model string is available, so the chip row
        // is not left blank.
        if (chipModel.isEmpty()) {
            chipModel = SystemUtils.getHardwareName();
        }
        modelView.setText(chipModel);
        clockRangeView.setText(BatteryInfoUtil.getClockRange());
        deviceModelView.setText(SystemUtils.getModel());
        manufacturerView.setText(SystemUtils.getManufacturer());
        double diagonalSize = SystemUtils.getScreenDiagonalInches(this);
        screenSizeView.setText(String.format(Locale.getDefault(),"%.2f Inch",
                diagonalSize
        ));

        Display screen = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // The density comes from the window's metrics, while the pixel size below comes from
        // getRealSize, which reports the full display without subtracting system bars.
        screen.getMetrics(metrics);
        float density = metrics.density;
        Display realDisplay = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        realDisplay.getRealSize(size);
        int widthPx = size.x;
        int heightPx = size.y;
        resolutionView.setText(String.format(Locale.getDefault(),"%d" + " x " + "%d" + " Pixels" ,
                widthPx, heightPx
        ));
        // Pixels divided by density give dp. For example, 1080 px at density 2.625 shows as 411.
        screenDensityView.setText(String.format(Locale.getDefault(),"%ddpi x %ddpi",
                (int) (widthPx / density), (int) (heightPx / density)
        ));

        String version = Build.VERSION.RELEASE;
         version = "Android " + version;
        androidVersionView.setText(version);
        String safeAPI = String.valueOf(Build.VERSION.SDK_INT);
        safeAPI = "API "+ safeAPI;
        apiView.setText(safeAPI);
        // The refresh rate is truncated, so 59.9 shows as "59Hz".
        int refreshRateValue = (int) realDisplay.getRefreshRate();
        String refreshRateLabel = refreshRateValue + "Hz";
        refreshRateView.setText(refreshRateLabel);
        // elapsedRealtime counts milliseconds since boot, including sleep. 200,000 s is 3333
        // minutes, which shows as "55h : 33m". Hours are never folded into days.
        long totalSeconds = (SystemClock.elapsedRealtime()) / 1000;
        long minutes = totalSeconds / 60;
        long hours = minutes / 60;
        long remainingMinutes = minutes % 60;

        String uptimeValue = String.format(Locale.getDefault(), "%dh : %02dm", hours, remainingMinutes);
        uptimeView.setText(uptimeValue);

        String securityPatch = Build.VERSION.SECURITY_PATCH;
        securityLevelView.setText(securityPatch);

        // Starts a process on the calling thread. See isDeviceRooted for how the answer is
        // decided.
        String rooted = isDeviceRooted() ? "YES" : "NO";
        rootAccessView.setText(rooted);

        String deviceName = SystemUtils.getDeviceName();
        productValueView.setText(deviceName);

        detectCameraResolutions();
    }

    /**
     * Stretches the fill view to the background's current width, then sets the thumb to the given
     * percentage of that width. A 600 px background at 31.5 gives a 189 px thumb. Before the
     * background is laid out its width is 0, so both views get zero width.
     */
    private void setTempBarLevel(double temp) {
        ViewGroup.LayoutParams pbLp = tempBarFill.getLayoutParams();
        ViewGroup.LayoutParams thumbLp = tempBarThumb.getLayoutParams();
        pbLp.width = tempBarBackground.getWidth();
        tempBarFill.setLayoutParams(pbLp);
        thumbLp.width = (int) ((temp * pbLp.width) / 100);
        tempBarThumb.setLayoutParams(thumbLp);
    }

    /**
     * Redraws the RAM card and then the storage card. It is called every 10 seconds by
     * refreshTask. The storage split uses whatever byte totals the background calculators have
     * delivered so far.
     */
    private void updateMemoryInfo() {
        long totalRam = SystemUtils.getTotalMemory(this);
        long freeRam = SystemUtils.getAvailableMemory(this);

        ramTotalView.setText(SizeFormatter.formatSizeWithUnit(totalRam, getApplicationContext()));
        long usedRam = totalRam - SystemUtils.getAvailableMemory(this);
        ramUsedView.setText(SizeFormatter.formatSizeWithUnit(usedRam, getApplicationContext()));
        ramFreeView.setText(SizeFormatter.formatSizeWithUnit(freeRam, getApplicationContext()));

        // The percentage comes from a separate helper rather than from the byte values above. It
        // drives both the text and the bar.
        int usedPercent = SystemUtils.getMemoryUsagePercent(this);
        ramPercentView.setText(String.format(Locale.getDefault(),"%d" + "%%", usedPercent));

        memoryProgress.setProgress(usedPercent);
        // The secondary segment takes the unused share, so the two segments add up to 100.
        memoryProgress.setSecondaryProgress(100 - usedPercent);
        // Above 90 percent the bar, percentage and used value switch to the warning color. Exactly
        // 90 stays green.
        if (usedPercent > 90) {
            memoryProgress.setProgressColor(
                    getResources().getColor(R.color.color_chart_cache));
            ramPercentView.setTextColor(
                    getResources().getColor(R.color.color_chart_cache));
            ramUsedView.setTextColor(
                    getResources().getColor(R.color.color_chart_cache));
        } else {
            memoryProgress.setProgressColor(
                    getResources().getColor(R.color.color_green));
            ramPercentView.setTextColor(
                    getResources().getColor(R.color.color_text_item));
            ramUsedView.setTextColor(
                    getResources().getColor(R.color.color_green));
        }

        double totalStorage = SystemUtils.getTotalStorageBytes();
        double usedStorage = totalStorage - SystemUtils.getAvailableStorageBytes();
        // "Other" is the sum of the two calculator results. It is taken out of the used figure so
        // the two amounts are shown separately.
        double otherBytes = cacheBytes + appBytes;

        storageTotalView.setText(SizeFormatter.formatSizeWithUnit(totalStorage, getApplicationContext()));
        storageUsedView.setText(SizeFormatter.formatSizeWithUnit(usedStorage - otherBytes, getApplicationContext()));
        // Until either calculator reports a positive size, the row keeps the plain used label and
        // shows a dash placeholder instead of a size.
        if (otherBytes > 0.0d) {
            storageUsedLabel.setText(R.string.other);
            storageAppsView.setText(SizeFormatter.formatSizeWithUnit(otherBytes, getApplicationContext()));
        } else {
            storageUsedLabel.setText(R.string.sys_info_memory_used);
            storageAppsView.setText("- -");
        }

        float totalStorageF = (float) totalStorage;
        // The division is done in float, so a zero total gives NaN or infinity rather than
        // throwing. Example: 128 GB total, 64 GB used and 16 GB other give 50 percent used, 12.5
        // other, a primary segment of 37.5 and 50 left for the third segment.
        float usedPercentF = (float) usedStorage * 100.0f / totalStorageF;
        float otherPercent = (float) otherBytes * 100.0f / totalStorageF;
        storagePercentView.setText(String.format(Locale.getDefault(), "%d%%", (int) usedPercentF));
        storageProgress.setProgress(usedPercentF - otherPercent);
        storageProgress.setSecondaryProgress(otherPercent);
        storageProgress.setThreeProgress(100.0f - usedPercentF);
    }

    /**
     * Creates each calculator only once and attaches a listener that copies the computed byte
     * total into the matching field. The count callbacks are ignored. Both calculators are
     * cancelled and shut down in onDestroy.
     */
    private void initMemoryAndStorageTrackers() {
        if (memoryTracker == null) {
            memoryTracker = new SystemSizeCalculator();
        }
        memoryTracker.setListener(new SizeListener() {
            @Override
            public void onCountKnown(int total) {
            }

            @Override
            public void onSizeComputed(long size) {
                // Only stores the value. The screen picks it up on the next refresh tick, not
                // immediately.
                cacheBytes = size;
            }
        });
        memoryTracker.start(this);
        if (storageTracker == null) {
            storageTracker = new UserSizeCalculator();
        }
        storageTracker.setListener(new SizeListener() {
            @Override
            public void onCountKnown(int total) {
            }

            @Override
            public void onSizeComputed(long size) {
                appBytes = size;
            }
        });
        storageTracker.start(this);
    }

    /**
     * Width times height in millions, with one decimal. Locale.US forces a period as the
     * separator, so 4000 × 3000 gives "12.0 MP".
     */
    private String formatMegapixels(Size size) {
        float megapixels = (size.getWidth() * size.getHeight()) / 1000000.0f;
        return String.format(Locale.US, "%.1f", Float.valueOf(megapixels)) + " MP";
    }

    // Returns the megapixel label of the largest of the given sizes
    private String largestResolution(Size[] sizes) {
        // Seeded from the first size, so an empty array throws here. The per-camera catch in
        // detectCameraResolutions then skips that camera. Because the comparison is strict, the
        // first of two equal sizes wins.
        String largestResolution = formatMegapixels(sizes[0]);
        int current = sizes[0].getHeight() * sizes[0].getWidth();
        for (Size s : sizes) {
            int s2 = s.getHeight() * s.getWidth();
            if (s2 > current) {
                largestResolution = formatMegapixels(s);
                current = s2;
            }
        }
        return largestResolution;
    }

    /**
     * Gives value labels the bold face and caption labels the regular face through a single
     * FontManager. Most views are looked up again by id, but the two battery views use fields, so
     * this must run after bindViews.
     */
    private void applyTextStyles() {
        FontManager font = new FontManager(getApplicationContext());

        TextView tvTitle_actionbar = findViewById(R.id.title_actionbar);
        font.applyBold(tvTitle_actionbar);

        TextView tvramPercent = findViewById(R.id.tv_ram_used_percent);
        font.applyBold(tvramPercent);

        TextView tvMemory = findViewById(R.id.tv_memory);
        font.applyRegular(tvMemory);

        TextView tvRamUsedValue = findViewById(R.id.tv_ram_used_value);
        font.applyRegular(tvRamUsedValue);

        TextView tvRamUsed = findViewById(R.id.tv_ram_used);
        font.applyRegular(tvRamUsed);

        TextView tvRamFreeValue = findViewById(R.id.tv_ram_free_value);
        font.applyRegular(tvRamFreeValue);

        TextView tvRamFree = findViewById(R.id.tv_ram_free);
        font.applyRegular(tvRamFree);

        TextView tvRamTotalValue = findViewById(R.id.tv_ram_total_value);
        font.applyRegular(tvRamTotalValue);

        TextView tvRamTotal = findViewById(R.id.tv_ram_total);
        font.applyRegular(tvRamTotal);

        TextView tvStorageUsedPercent = findViewById(R.id.tv_storage_used_percent);
        font.applyBold(tvStorageUsedPercent);

        TextView tvStorage = findViewById(R.id.tv_title_storage);
        font.applyRegular(tvStorage);

        TextView tvStorageUsedValue = findViewById(R.id.tv_storage_used_value);
        font.applyRegular(tvStorageUsedValue);

        TextView tvStorageUsed = findViewById(R.id.tv_storage_used);
        font.applyRegular(tvStorageUsed);

        TextView tvStorageTotalValue = findViewById(R.id.tv_storage_total_value);
        font.applyRegular(tvStorageTotalValue);

        TextView tvStorageTotal = findViewById(R.id.tv_storage_total);
        font.applyRegular(tvStorageTotal);

        TextView tvStorageAppsValue = findViewById(R.id.tv_storage_apps_value);
        font.applyRegular(tvStorageAppsValue);

        TextView tvStorageApps = findViewById(R.id.tv_storage_apps);
        font.applyRegular(tvStorageApps);

        TextView tvTitleDevice = findViewById(R.id.tv_title_device);
        font.applyRegular(tvTitleDevice);

        TextView tvTitleBattery = findViewById(R.id.tv_title_battery);
        font.applyRegular(tvTitleBattery);

        TextView tvTitleCpu = findViewById(R.id.tv_title_cpu);
        font.applyRegular(tvTitleCpu);

        TextView tvTitleScreen = findViewById(R.id.tv_title_screen);
        font.applyRegular(tvTitleScreen);

        TextView tvModel = findViewById(R.id.tv_model);
        font.applyBold(tvModel);

        TextView tvModelName = findViewById(R.id.tv_model_name);
        font.applyRegular(tvModelName);

        TextView tvClockRange = findViewById(R.id.tv_clock_range);
        font.applyBold(tvClockRange);

        TextView tvRangeClockName = findViewById(R.id.tv_clock_range_name);
        font.applyRegular(tvRangeClockName);

        TextView tvDeviceModelValue = findViewById(R.id.tv_device_model_value);
        font.applyBold(tvDeviceModelValue);

        TextView tvDeviceModel = findViewById(R.id.tv_device_model);
        font.applyRegular(tvDeviceModel);

        TextView tvManufacturerValue = findViewById(R.id.tv_manufacturer_value);
        font.applyBold(tvManufacturerValue);

        TextView tvManufacturer = findViewById(R.id.tv_manufacturer);
        font.applyRegular(tvManufacturer);

        TextView tvScreenSizeValue = findViewById(R.id.tv_screen_size_value);
        font.applyBold(tvScreenSizeValue);

        TextView tvScreenSize = findViewById(R.id.tv_screen_size);
        font.applyRegular(tvScreenSize);

        TextView tvResolutionValue = findViewById(R.id.tv_resolution_value);
        font.applyBold(tvResolutionValue);

        TextView tvResolution = findViewById(R.id.tv_resolution);
        font.applyRegular(tvResolution);

        TextView tvScreenDensityValue = findViewById(R.id.tv_screen_density_value);
        font.applyBold(tvScreenDensityValue);

        TextView tvScreenDensity = findViewById(R.id.tv_screen_density);
        font.applyRegular(tvScreenDensity);

        TextView tvAndroidVersionValue = findViewById(R.id.tv_android_version_value);
        font.applyBold(tvAndroidVersionValue);

        TextView tvAndroidVersion = findViewById(R.id.tv_android_version);
        font.applyRegular(tvAndroidVersion);

        TextView tvApiValue = findViewById(R.id.tv_api_value);
        font.applyBold(tvApiValue);

        TextView tvApi = findViewById(R.id.tv_api);
        font.applyRegular(tvApi);

        TextView tvFrontCameraValue = findViewById(R.id.tv_front_camera_value);
        font.applyBold(tvFrontCameraValue);

        TextView tvFrontCamera = findViewById(R.id.tv_front_camera);
        font.applyRegular(tvFrontCamera);

        TextView tvRearCameraValue = findViewById(R.id.tv_rear_camera_value);
        font.applyBold(tvRearCameraValue);

        TextView tvRearCamera = findViewById(R.id.tv_rear_camera);
        font.applyRegular(tvRearCamera);

        TextView tvRefreshRateValue = findViewById(R.id.tv_refresh_rate_value);
        font.applyBold(tvRefreshRateValue);

        TextView tvRefreshRate = findViewById(R.id.tv_refresh_rate);
        font.applyRegular(tvRefreshRate);

        TextView tvSystemUptimeValue = findViewById(R.id.tv_system_uptime_value);
        font.applyBold(tvSystemUptimeValue);

        TextView tvSystemUptime = findViewById(R.id.tv_system_uptime);
        font.applyRegular(tvSystemUptime);

        TextView tvSecurityPathLevelValue = findViewById(R.id.tv_security_path_level_value);
        font.applyBold(tvSecurityPathLevelValue);

        TextView tvSecurityPathLevel = findViewById(R.id.tv_security_path_level);
        font.applyRegular(tvSecurityPathLevel);

        TextView tvRootAccessValue = findViewById(R.id.tv_root_access_value);
        font.applyBold(tvRootAccessValue);

        TextView tvRootAccess = findViewById(R.id.tv_root_access);
        font.applyRegular(tvRootAccess);

        TextView tvProductValue = findViewById(R.id.tv_product_value);
        font.applyBold(tvProductValue);

        TextView tvProduct = findViewById(R.id.tv_product);
        font.applyRegular(tvProduct);

        // These two come from fields set in bindViews rather than from a fresh lookup.
        font.applyBold(batteryTypeView);

        font.applyBold(batteryTempView);

        TextView tvBatteryTypeName = findViewById(R.id.tv_battery_type_name);
        font.applyRegular(tvBatteryTypeName);

        TextView tvTempBattery = findViewById(R.id.tv_temp_battery);
        font.applyRegular(tvTempBattery);

        TextView tvAppUsage = findViewById(R.id.tv_app_usage);
        font.applyBold(tvAppUsage);

        TextView tvAppManager = findViewById(R.id.tv_app_manager);
        font.applyBold(tvAppManager);

        TextView tvMonitor = findViewById(R.id.tv_monitor);
        font.applyBold(tvMonitor);

        TextView tvBatteryMonitor = findViewById(R.id.tv_battery_monitor);
        font.applyBold(tvBatteryMonitor);
    }

    /**
     * Writes a debug log line, ignores a null intent, and otherwise starts the activity from the
     * given context. Every caller here passes this activity.
     */
    public static void startActivityWithLog(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * The Handler is tied to the looper of the thread that calls this, which is the main thread
     * when called from onCreate. The runnable calls itself again 10 s after each successful
     * refresh, and onResume starts the loop.
     */
    private void setupRefreshTask() {
        this.refreshHandler = new Handler();
        this.refreshTask = new Runnable() {
            @Override
            public void run() {
                try {
                    updateMemoryInfo();
                    // Rescheduling happens only after updateMemoryInfo returns. An exception skips
                    // it, which stops the loop until the next onResume posts it again.
                    refreshHandler.postDelayed(this, 10000);
                } catch (Exception e) {
                }
            }
        };
    }

    private void bindViews() {
        // All five buttons share one listener, which dispatches on the clicked view's id.
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        // memory
        ramTotalView = findViewById(R.id.tv_ram_total_value);
        ramPercentView = findViewById(R.id.tv_ram_used_percent);
        ramUsedView = findViewById(R.id.tv_ram_used_value);
        ramFreeView = findViewById(R.id.tv_ram_free_value);
        memoryProgress = findViewById(R.id.prg_memory_info);

        // storage
        storageTotalView = findViewById(R.id.tv_storage_total_value);
        storagePercentView = findViewById(R.id.tv_storage_used_percent);
        storageUsedView = findViewById(R.id.tv_storage_used_value);
        storageUsedLabel = findViewById(R.id.tv_storage_used);
        storageAppsView = findViewById(R.id.tv_storage_apps_value);
        storageProgress = findViewById(R.id.prg_storage_info);

        // device info
        modelView = findViewById(R.id.tv_model);
        clockRangeView = findViewById(R.id.tv_clock_range);
        deviceModelView = findViewById(R.id.tv_device_model_value);
        manufacturerView = findViewById(R.id.tv_manufacturer_value);
        screenSizeView = findViewById(R.id.tv_screen_size_value);
        resolutionView = findViewById(R.id.tv_resolution_value);
        refreshRateView = findViewById(R.id.tv_refresh_rate_value);
        screenDensityView = findViewById(R.id.tv_screen_density_value);
        androidVersionView = findViewById(R.id.tv_android_version_value);
        apiView = findViewById(R.id.tv_api_value);
        frontCameraView = findViewById(R.id.tv_front_camera_value);
        rearCameraView = findViewById(R.id.tv_rear_camera_value);
        uptimeView = findViewById(R.id.tv_system_uptime_value);
        securityLevelView = findViewById(R.id.tv_security_path_level_value);
        rootAccessView = findViewById(R.id.tv_root_access_value);
        productValueView = findViewById(R.id.tv_product_value);

        // Battery type is written by the receiver, so this must be bound before onStart registers
        // it.
        batteryTypeView = findViewById(R.id.tv_battery_type);

        findViewById(R.id.btn_app_manage).setOnClickListener(clickListener);
        findViewById(R.id.btn_battery_monitor).setOnClickListener(clickListener);
        findViewById(R.id.btn_cpu_monitor).setOnClickListener(clickListener);
        findViewById(R.id.btn_app_usage).setOnClickListener(clickListener);

        // battery temperature bar
        tempBarBackground = findViewById(R.id.view_bg_prg_battery_temp_info);
        // The background view sets the bar's full width. The fill view is stretched to match it,
        // and the thumb's width shows the temperature level.
        tempBarFill = findViewById(R.id.view_prg_battery_temp_info);
        tempBarThumb = findViewById(R.id.thumb_prg_battery_temp_info);
        batteryTempView = findViewById(R.id.tv_temp_battery_value);

        // selected for marquee scroll
        findViewById(R.id.tv_ram_used).setSelected(true);
        findViewById(R.id.tv_ram_free).setSelected(true);
        findViewById(R.id.tv_ram_total).setSelected(true);

        findViewById(R.id.tv_storage_used).setSelected(true);
        findViewById(R.id.tv_storage_total).setSelected(true);
    }

    /**
     * The SDK configuration is not used. Initialization completing is the only signal needed to
     * load the ads.
     */
    private void onSdkInitialized(AppLovinSdkConfiguration appLovinSdk) {
        loadAds();
    }

    /**
     * Resource ids are not constants in library modules, so switching on them triggers a lint
     * check. The annotation silences it.
     */
    @SuppressLint("NonConstantResourceId")
    View.OnClickListener clickListener = view -> onButtonClick(view);

    /**
     * Ids not listed here are ignored. The app-usage button opens the memory monitor.
     */
    private void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_app_manage:
                openAppsManager();
                break;
            case R.id.btn_battery_monitor:
                openBatteryMonitor();
                break;
            case R.id.btn_cpu_monitor:
                openCpuMonitor();
                break;
            case R.id.btn_app_usage:
                openMemoryMonitor();
                break;
        }
    }

    /**
     * Both loads share one try, so if the first card fails or is missing, the second is not
     * attempted. Failures are dropped silently.
     */
    private void loadAds() {
        try {
            nativeAdView.loadAd(logTag, false, false);
            nativeAdView2.loadAd(logTag, false, false);
        } catch (Exception e) {
        }
    }

    /**
     * For each camera it finds the largest JPEG output size and adds it to the front or rear text,
     * one line per camera in id order. Two rear cameras of 12.0 and 8.0 MP give two lines. Cameras
     * facing neither way are left out.
     */
    public void detectCameraResolutions() {
        StringBuilder frontCameraResolutions = new StringBuilder();
        StringBuilder rearCameraResolutions = new StringBuilder();

        try {
            CameraManager cm = ((CameraManager) getSystemService(Context.CAMERA_SERVICE));
            for (String id : cm.getCameraIdList()) {
                try {
                    CameraCharacteristics cc = cm.getCameraCharacteristics(id);
                    StreamConfigurationMap configs = cc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    // Unboxing a missing facing value, or reading sizes from a missing
                    // configuration map, throws. The inner catch then skips only that camera.
                    int facing = cc.get(CameraCharacteristics.LENS_FACING);
                    Size[] sizes = configs.getOutputSizes(ImageFormat.JPEG);

                    if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                        if (frontCameraResolutions.length() > 0) {
                            frontCameraResolutions.append(System.getProperty("line.separator"));
                        }
                        frontCameraResolutions.append(largestResolution(sizes));
                    } else if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                        if (rearCameraResolutions.length() > 0) {
                            rearCameraResolutions.append(System.getProperty("line.separator"));
                        }
                        rearCameraResolutions.append(largestResolution(sizes));
                    }
                } catch (Exception e) {}
            }
        } catch (Exception e) {
        } finally {
            // Runs even if listing the cameras failed, so the rows are set to whatever was
            // collected, which may be empty text.
            frontCameraView.setText(frontCameraResolutions);
            rearCameraView.setText(rearCameraResolutions);
        }
    }

    public void applyWindowColors() {
        // The status bar is colored through a helper and the navigation bar directly, both in the
        // app background color.
        SystemUtils.setStatusBarColor(getWindow(), getResources().getColor(R.color.color_app_bg));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration config) {
        super.onConfigurationChanged(config);
        // Redraws the temperature 500 ms after the configuration change, using the stored value.
        // The bar then takes its width from the background as it is measured at that moment.
        new Handler().postDelayed(
                () -> updateTemperature(),
                500);
    }

    /**
     * Every setup step shares one try. If an early step throws, the later ones never run and, for
     * example, refreshHandler stays null, which is why onResume and onPause check it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_device_infomation);
            this.settings = new BatteryDatabase(getApplicationContext());
            // Reads the stored unit flag. When true, temperature is shown in Celsius, otherwise in
            // Fahrenheit.
            this.useCelsius = this.settings.getStaticBoolean("KEY_TEMP_UNIT_C");
            // Runs before bindViews. It looks up the ad cards itself and may hide them.
            initAds();
            bindViews();
            applyWindowColors();
            applyTextStyles();
            setupRefreshTask();
            initMemoryAndStorageTrackers();
        } catch (Exception e) {
        }
    }

    /**
     * Releases what onCreate acquired: the settings database, both ad cards and both calculators.
     * Each calculator is cancelled before it is shut down. All fields are nulled so a repeated
     * call does nothing, and a garbage-collection hint follows.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (this.settings != null) {
                this.settings.closeDatabase();
                this.settings = null;
            }
            if (nativeAdView != null) {
                nativeAdView.destroyAd();
            }
            nativeAdView = null;
            if (nativeAdView2 != null) {
                nativeAdView2.destroyAd();
            }
            nativeAdView2 = null;
            if (memoryTracker != null) {
                memoryTracker.cancel();
                memoryTracker.shutdown();
            }
            memoryTracker = null;
            if (storageTracker != null) {
                storageTracker.cancel();
                storageTracker.shutdown();
            }
            storageTracker = null;
        } catch (Exception e) {
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Stops the repeating memory refresh. It pairs with the post in onResume, so only one loop is
     * queued at a time.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.refreshHandler != null) {
            this.refreshHandler.removeCallbacks(this.refreshTask);
        }
    }

    /**
     * Static details are redrawn first. The memory loop then starts at once through post rather
     * than waiting 10 s.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateDeviceInfo();
        if (this.refreshHandler != null) {
            this.refreshHandler.post(this.refreshTask);
        }

    }

    /**
     * The battery-changed broadcast is sticky, so the receiver gets the current state right after
     * registering and fills the type and temperature straight away.
     */
    @Override
    public void onStart() {
        super.onStart();
        registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException. It is
     * swallowed here.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            unregisterReceiver(this.batteryReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Looks up both ad cards. If the ad preference says not to show ads, it hides the cards that
     * exist and returns without touching the ad SDK. Otherwise it sets the SDK's mediation
     * provider, and if that throws, it loads the ads directly.
     */
    public void initAds() {
        nativeAdView = findViewById(R.id.card_native_ad);
        nativeAdView2 = findViewById(R.id.card_native_ad_2);
        // check paid remove ads
        if (!BillingDataSource.ShowAdsPrefs.shouldShowAds(this)) {
            if(nativeAdView != null) {
                nativeAdView.setVisibility(View.GONE);
            }
            if(nativeAdView2 != null) {
                nativeAdView2.setVisibility(View.GONE);
            }
            return;
        }
        try {
            AppLovinSdk.getInstance(this);

            if (false) {
                loadAds();
            } else {
                AppLovinSdk.getInstance(this).setMediationProvider("max");
                AppLovinSdk.SdkInitializationListener initListener = sdkInitListener;
            }
        } catch (Exception e) {
            loadAds();
        }
    }

    /**
     * Reports root whenever a process named su can be started, and false when starting it throws
     * IOException. The process is destroyed at once, without waiting for it or reading its output.
     */
    public boolean isDeviceRooted() {
        try {
            Process process = Runtime.getRuntime().exec("su");
            process.destroy();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

}
