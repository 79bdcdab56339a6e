/*
 * Runs a CPU monitor screen. After a scanning animation it shows per-core clocks, an overall load
 * gauge, a usage chart and CPU and GPU identity, and its final button leads to a completion
 * result. onResume calls refreshDeviceInfo, which reads static CPU data from sysfs and starts a
 * polling loop on the main thread. In that loop scheduleCpuRead snapshots CPU stats,
 * readCpuRunnable reads them again 360 ms later along with each core's current clock, and
 * updateCpuViews redraws, stores a sample and feeds the chart, repeating every 5 s. Buttons pass
 * an action code through showAdThenAction, which may show an interstitial first and then runs
 * applyPendingAction; fullAdCounter, carried in and out through the EXTRA_COUNT_SHOW_FULL_AD
 * extra, spaces those attempts. exitMode moves from 0 to 1 to 2 as the screen advances and decides
 * what back does.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.activity;

import android.os.BatteryManager;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.airbnb.lottie.LottieAnimationView;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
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

import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMaxActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.NativeAdsView;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.AdsConfig;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.smartcharging.batterysaver.batterydoctor.view.CircularProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.battery.BatteryDatabase;
import bralarix.smartcharging.batterysaver.batterydoctor.database.CPUUsageData;

import app.battery.rate.AppConstants;
import app.battery.rate.AppDialogs;
import app.battery.rate.BatteryInfoUtil;
import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;

import app.ads2.AdEventListener;
import app.ads2.InterstitialAdManager;
import app.ads2.InterstitialDisplayListener;

import app.nortatix.BatteryResultsView;

import bralarix.smartcharging.batterysaver.batterydoctor.model.UsageItem;

public class CPUMonitorActivity extends AppCompatActivity implements GLSurfaceView.Renderer {

    private final String logTag = "BM_CPUMonitor";
    private InterstitialAdManager interstitialAdManager;
    private NativeAdsView nativeAdView;
    private FontManager fontManager;
    /**
     * Read from the EXTRA_IS_CAN_CALL_BACK_HOME extra and defaults to true; when false,
     * navigateHome only finishes and does not open BatteryMaxActivity.
     */
    private boolean canCallBackHome = true;
    /**
     * Time of the last accepted click in milliseconds; onButtonClick drops any click within 500 ms
     * of it, and the starting value of 0 lets the first click through.
     */
    private long lastClickTime;
    private LottieAnimationView scanAnimation;
    private TextView scanningText;
    private View scanningView;
    private AdsConfig adConfig;
    private BatteryResultsView cpuScanController;
    private AppDialogs cpuNavigator;
    private BatteryDatabase settingsStore;
    private CPUUsageData cpuHistoryStore;
    private View monitorView;
    private SubViewCPUCoreDetail cpuDetailPresenter;
    /**
     * Screen stage checked by handleBack: 0 while the scan animation plays (back does nothing), 1
     * once showMonitorView runs (back shows the cancel notice), 2 after the got-it fade ends (back
     * finishes).
     */
    public int exitMode = 0;
    private View detailClock2Layout;
    private View detailClock4Layout;
    private View detailClock6Layout;
    private View detailClock8Layout;

    /**
     * Core count, 8 until refreshDeviceInfo reads the real value; it picks which core layouts
     * showCoreLayouts reveals and is the divisor of the fallback load average.
     */
    private int cpuCount = 8;

    /**
     * Minimum clock of each core as returned by readFreq; 0 means not read yet or the read gave 0,
     * and updateCpuFrequencies retries every zero on each poll.
     */
    private int cpu0MinFreq = 0;
    private int cpu1MinFreq = 0;
    private int cpu2MinFreq = 0;
    private int cpu3MinFreq = 0;
    private int cpu4MinFreq = 0;
    private int cpu5MinFreq = 0;
    private int cpu6MinFreq = 0;
    private int cpu7MinFreq = 0;

    /**
     * Maximum clock of each core, cached like the minimums; they are the divisors in
     * computePercent and the grouping keys in formatCpuSummary.
     */
    private int cpu0MaxFreq = 0;
    private int cpu1MaxFreq = 0;
    private int cpu2MaxFreq = 0;
    private int cpu3MaxFreq = 0;
    private int cpu4MaxFreq = 0;
    private int cpu5MaxFreq = 0;
    private int cpu6MaxFreq = 0;
    private int cpu7MaxFreq = 0;

    /**
     * Current clock of each core, overwritten by readCpuRunnable on every poll before
     * updateCpuViews reads it.
     */
    private int cpu0CurFreq;
    private int cpu1CurFreq;
    private int cpu2CurFreq;
    private int cpu3CurFreq;
    private int cpu4CurFreq;
    private int cpu5CurFreq;
    private int cpu6CurFreq;
    private int cpu7CurFreq;
    private TextView performanceValue;

    /**
     * Text read from each core's uevent file; shown under that core and used as the name half of
     * the grouping key in formatCpuSummary.
     */
    private String cpu0Uevent;
    private String cpu1Uevent;
    private String cpu2Uevent;
    private String cpu3Uevent;
    private String cpu4Uevent;
    private String cpu5Uevent;
    private String cpu6Uevent;
    private String cpu7Uevent;

    /**
     * readHandler runs the delayed second read and view update, refreshHandler reposts the 5 s
     * cycle; both are created lazily with the no-argument constructor, so they use the looper of
     * the thread that builds them, the main thread here.
     */
    private Handler readHandler;
    private Handler refreshHandler;

    private CircularProgressBar performanceBar;
    private ImageView performanceBackground;
    private TextView modelText;
    private TextView coresText;
    private TextView clockRangeText;
    private TextView manufacturerText;

    private TextView cpuSummaryText;
    private TextView archText;

    private TextView cpu0Text;
    private TextView cpu1Text;
    private TextView cpu2Text;
    private TextView cpu3Text;
    private TextView cpu4Text;
    private TextView cpu5Text;
    private TextView cpu6Text;
    private TextView cpu7Text;

    private View clock2Layout;
    private View clock4Layout;
    private View clock6Layout;
    private View clock8Layout;

    private View divider2;
    private View divider4;
    private View divider6;

    private TextView cpu0Performance;
    private TextView cpu1Performance;
    private TextView cpu2Performance;
    private TextView cpu3Performance;
    private TextView cpu4Performance;
    private TextView cpu5Performance;
    private TextView cpu6Performance;
    private TextView cpu7Performance;

    private TextView cpu0Clock;
    private TextView cpu1Clock;
    private TextView cpu2Clock;
    private TextView cpu3Clock;
    private TextView cpu4Clock;
    private TextView cpu5Clock;
    private TextView cpu6Clock;
    private TextView cpu7Clock;

    private RoundCornerProgressBar cpu0Progress;
    private RoundCornerProgressBar cpu1Progress;
    private RoundCornerProgressBar cpu2Progress;
    private RoundCornerProgressBar cpu3Progress;
    private RoundCornerProgressBar cpu4Progress;
    private RoundCornerProgressBar cpu5Progress;
    private RoundCornerProgressBar cpu6Progress;
    private RoundCornerProgressBar cpu7Progress;

    private TextView cpu0Arch;
    private TextView cpu1Arch;
    private TextView cpu2Arch;
    private TextView cpu3Arch;
    private TextView cpu4Arch;
    private TextView cpu5Arch;
    private TextView cpu6Arch;
    private TextView cpu7Arch;

    private TextView cpu0MinValue;
    private TextView cpu1MinValue;
    private TextView cpu2MinValue;
    private TextView cpu3MinValue;
    private TextView cpu4MinValue;
    private TextView cpu5MinValue;
    private TextView cpu6MinValue;
    private TextView cpu7MinValue;

    private TextView cpu0MaxValue;
    private TextView cpu1MaxValue;
    private TextView cpu2MaxValue;
    private TextView cpu3MaxValue;
    private TextView cpu4MaxValue;
    private TextView cpu5MaxValue;
    private TextView cpu6MaxValue;
    private TextView cpu7MaxValue;

    private TextView gpuVendorText;
    private TextView gpuModelText;

    /**
     * Filled on the GL thread in onSurfaceCreated and read on the main thread by showGlInfo, which
     * runOnUiThread schedules after both are set.
     */
    private String glVendor;
    private String glRenderer;
    private GLSurfaceView glSurfaceView;

    /**
     * Last value shown on the gauge; the next animation starts from it, so the dial moves from the
     * old load to the new one instead of from zero.
     */
    private float previousUsage = 0F;
    /**
     * Taps per interstitial cycle in showAdThenAction; 3 only until updateFullAdThreshold replaces
     * it from AdsConfig at the end of onCreate.
     */
    private long fullAdLimit = 3;
    /**
     * Action waiting to run after a possible interstitial: 30 and 31 open the performance detail,
     * 32 the core detail, 33 the results view, and -1 means none. It is never cleared after
     * running, so 30 or 31 keeps updateCpuViews feeding live usage to the detail view.
     */
    public int pendingAction = -1;

    private LineChart cpuChart;
    private TextView cpuMinText;
    private TextView cpuMaxText;
    private LineData chartData;
    /**
     * Usage samples behind both charts, sorted by time in setupChart; the same list object is held
     * by SubViewCPUCoreDetail.
     */
    ArrayList<UsageItem> cpuSamples = new ArrayList<>();

    /**
     * Taps since the last interstitial attempt; onCreate reads it from EXTRA_COUNT_SHOW_FULL_AD
     * and finish writes it back under that key, so the spacing continues across screens.
     */
    private long fullAdCounter = 0;

    private final AppLovinSdk.SdkInitializationListener sdkInitListener = configuration -> {
        onSdkInitialized(configuration);
    };

    /**
     * Set when an interstitial is shown and cleared in onDismissed; while true, handleBack ignores
     * back.
     */
    private boolean isShowingFullAd = false;

    @SuppressLint("NonConstantResourceId")
    View.OnClickListener clickListener = view -> {
        onButtonClick(view);
    };

    /**
     * Posted by refreshCpuData 200 ms after an interstitial is dismissed; onDestroy removes it if
     * still pending.
     */
    Runnable pendingActionRunnable = () -> applyPendingAction();

    /**
     * Battery temperature in degrees Celsius, updated only while batteryReceiver is registered
     * between onStart and onStop.
     */
    public float batteryTemperature = 0.0F;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a context the broadcast is ignored and the last temperature stays.
            if (context == null || CPUMonitorActivity.this.getApplicationContext() == null) {
                return;
            }
            // EXTRA_TEMPERATURE is in tenths of a degree, so 312 becomes 31.2; a missing extra
            // gives 0.
            CPUMonitorActivity.this.batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,
                    0) / 10.0F;
        }
    };

    /**
     * Starts an activity from any context after writing a fixed debug line through Logger; a null
     * intent is dropped and nothing starts.
     */
    public static void startActivitySafely(
            Context context,
            Intent intent) {
        Logger.d(
                "SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Baseline stat snapshot taken by scheduleCpuRead and compared with the one read 360 ms later;
     * empty only before the first cycle.
     */
    private String previousCpuStat = "";

    /**
     * Overall load in percent from computeUsage; a negative value is treated as unavailable and
     * replaced in updateCpuViews by the average per-core clock percentage.
     */
    private float currentUsage;
    boolean nativeAdLoaded = false;

    /**
     * Starts one poll cycle; scheduleCpuRead reposts this same runnable every 5 s, so the loop
     * runs until onDestroy removes it.
     */
    private final Runnable scheduleReadRunnable = () -> scheduleCpuRead();

    private final Runnable readCpuRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs on the main thread through readHandler, so updateCpuViews may touch views
            // directly. An exception drops only this cycle, because scheduleCpuRead queued the
            // next 5 s repost before this ran.
            try {
                String currentCpuStat = BatteryInfoUtil.readCpuStat();
                // computeUsage receives the snapshot from 360 ms earlier and the fresh one; the
                // interval between them is what the usage figure covers.
                CPUMonitorActivity.this.currentUsage = BatteryInfoUtil.computeUsage(
                        CPUMonitorActivity.this.previousCpuStat,
                        currentCpuStat);

                // All eight cores are read whatever cpuCount is; the values are drawn by
                // updateCpuViews right after.
                CPUMonitorActivity.this.cpu0CurFreq = BatteryInfoUtil.readFreq(
                        "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
                CPUMonitorActivity.this.cpu1CurFreq = BatteryInfoUtil.readFreq(
                        "/sys/devices/system/cpu/cpu1/cpufreq/scaling_cur_freq");
                CPUMonitorActivity.this.cpu2CurFreq = BatteryInfoUtil.readFreq(
                        "/sys/devices/system/cpu/cpu2/cpufreq/scaling_cur_freq");
                CPUMonitorActivity.this.cpu3CurFreq = BatteryInfoUtil.readFreq(
                        "/sys/devices/system/cpu/cpu3/cpufreq/scaling_cur_freq");
                CPUMonitorActivity.this.cpu4CurFreq = BatteryInfoUtil.readFreq(
                        "/sys/devices/system/cpu/cpu4/cpufreq/scaling_cur_freq");
                CPUMonitorActivity.this.cpu5CurFreq = BatteryInfoUtil.readFreq(
                        "/sys/devices/system/cpu/cpu5/cpufreq/scaling_cur_freq");
                CPUMonitorActivity.this.cpu6CurFreq = BatteryInfoUtil.readFreq(
                        "/sys/devices/system/cpu/cpu6/cpufreq/scaling_cur_freq");
                CPUMonitorActivity.this.cpu7CurFreq = BatteryInfoUtil.readFreq(
                        "/sys/devices/system/cpu/cpu7/cpufreq/scaling_cur_freq");

                CPUMonitorActivity.this.updateCpuViews();
            } catch (Exception ignored) {
            }
        }
    };

    private Handler updateHandler;

    /**
     * Fresh arrays are built from the fields because formatCpuSummary sets absorbed entries of its
     * input to 0; this keeps the cached max clocks intact.
     */
    private void updateCpuSummary() {
        int[] maxFreqs = {cpu0MaxFreq, cpu1MaxFreq, cpu2MaxFreq, cpu3MaxFreq, cpu4MaxFreq,
                cpu5MaxFreq, cpu6MaxFreq, cpu7MaxFreq};
        String[] names = {cpu0Uevent, cpu1Uevent, cpu2Uevent, cpu3Uevent, cpu4Uevent,
                cpu5Uevent, cpu6Uevent, cpu7Uevent};
        cpuSummaryText.setText(formatCpuSummary(maxFreqs, names));
    }

    /**
     * Collapses cores sharing a max clock and name into lines of the form count, "x ", name,
     * clock, one line per group in first-seen order. For freqs {1,1,2,2} and names {A,A,B,B}, core
     * 0 absorbs core 1 and core 2 absorbs core 3, giving "2x A f(1)" and "2x B f(2)" on two lines,
     * where f is formatFreq. Unequal array lengths return an empty string; if every clock is 0
     * nothing is appended, deleteCharAt(-1) throws and the result is N/A.
     */
    public static String formatCpuSummary(int[] freqs, String[] names) {
        try {
            int n = freqs.length;
            if (n != names.length) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < n; i++) {
                // Skips both unread cores and cores already absorbed into an earlier group, since
                // both are 0 here.
                if (freqs[i] == 0) {
                    continue;
                }
                int curIndex = i;
                int count = 1;
                // group later cores with the same max clock and name, marking them as consumed
                for (int j = curIndex + 1; j < n; j++) {
                    // A null name at j throws once clocks match, and the whole result becomes N/A
                    // through the catch.
                    if (freqs[j] == freqs[curIndex] && names[j].equals(names[curIndex])) {
                        count++;
                        freqs[j] = 0;
                    }
                }
                sb.append(count);
                sb.append("x ");
                sb.append(names[curIndex]);
                sb.append(" ");
                sb.append(BatteryInfoUtil.formatFreq(freqs[curIndex]));
                // '@' separates groups while building; the last one is deleted and the rest become
                // newlines, so the text has no trailing line break.
                sb.append("@");
            }
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString().replace("@", "\n");
        } catch (Exception e) {
            return "N/A";
        }
    }

    /**
     * Styles the single chart line: smoothed horizontal bezier, no point circles or value labels,
     * primary-colored and filled underneath with the gradient_green drawable.
     */
    private LineDataSet createLineDataSet(ArrayList<Entry> entries) {
        LineDataSet set = new LineDataSet(entries, "CPU Info");
        set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        set.setColor(AppConstants.colorPrimary);
        set.setCircleColor(AppConstants.colorPrimary);
        set.setDrawCircles(false);
        set.setDrawCircleHole(false);
        set.setLineWidth(1.5F);
        set.setFormLineWidth(1.5F);
        set.setDrawValues(false);
        set.setDrawFilled(true);
        set.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.gradient_green));
        return set;
    }

    /**
     * The latest sample is added to cpuHistoryStore after it is trimmed to its newest rows. The
     * in-memory list keeps growing, and the chart is rebuilt from it each cycle.
     */
    private void recordSample() {
        try {
            cpuHistoryStore.trimTable();
            cpuHistoryStore.insertUsage(currentUsage, System.currentTimeMillis());

            // An empty list, as on a first run with no stored history, is seeded with 30 copies of
            // the current value so the chart starts as a flat full-width line; afterwards one
            // sample is appended per cycle.
            if (!cpuSamples.isEmpty()) {
                cpuSamples.add(new UsageItem(currentUsage, System.currentTimeMillis()));
            } else {
                for (int i = 0; i < 30; i++) {
                    cpuSamples.add(new UsageItem(currentUsage, System.currentTimeMillis()));
                }
            }

            // After the first cycle the same LineData is reused: its old data set is cleared and a
            // freshly built one added.
            if (chartData != null) {
                chartData.clearValues();
                chartData.addDataSet(createLineDataSet(buildChartEntries()));
            } else {
                chartData = new LineData(createLineDataSet(buildChartEntries()));
            }
            updateChartAxis();
            // notifyDataSetChanged makes the chart recompute from the changed data before
            // invalidate redraws it.
            cpuChart.setData(chartData);
            cpuChart.notifyDataSetChanged();
            cpuChart.invalidate();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shared by the on-screen back button and the system back callback. Back is swallowed while an
     * interstitial is up, then offered to the detail view, which returns true when it consumed it;
     * otherwise exitMode 2 finishes, 1 shows the cancel notice and 0 does nothing.
     */
    private void handleBack() {
        if (isShowingFullAd) {
            return;
        }
        if (cpuDetailPresenter != null && cpuDetailPresenter.doBackPressed()) {
            return;
        }
        if (exitMode == 2) {
            finish();
        } else if (exitMode == 1) {
            cpuNavigator.showCancelProgressNotice();
        }
    }

    /**
     * Animates the gauge from start to end, both in percent, over 300 ms; every frame goes to
     * updateProgressAnimation.
     */
    public void animateProgress(
            CircularProgressBar progressBar,
            TextView textView,
            float start,
            float end) {
        ValueAnimator listener = ValueAnimator.ofFloat(start, end);
        final long DURATION = 300L;
        listener.setDuration(DURATION);

        final CircularProgressBar pb = progressBar;
        final TextView tv = textView;
        listener.addUpdateListener(animation -> {
            updateProgressAnimation(tv, pb, animation);
        });
        listener.start();
    }

    private static void updateProgressAnimation(
            TextView view,
            CircularProgressBar progressBar,
            ValueAnimator animator) {
        // The animated float is truncated for the label, so 57.8 shows as 57%, while the bar is
        // given it divided by 100, here 0.578.
        view.setText(String.format(Locale.getDefault(),
                "%d%%", (int) ((float) animator.getAnimatedValue())));

        progressBar.setProgress((float) animator.getAnimatedValue() / 100);
    }

    /**
     * Called by AppLovinSdk when initialization finishes; only then is the native ad requested.
     */
    private void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        loadNativeAdFallback();
    }

    /**
     * Handles all six buttons wired in bindViews. A tap within 500 ms of the last accepted one is
     * dropped, so a double tap cannot queue two actions or two interstitials; the three detail
     * buttons go through showAdThenAction with codes 30, 31 and 32.
     */
    private void onButtonClick(View view) {
        try {
            long now = System.currentTimeMillis();
            if (now - lastClickTime < 500L) {
                return;
            }
            lastClickTime = now;

            int id = view.getId();
            if (id == R.id.btn_back) {
                handleBack();
            } else if (id == R.id.btn_close_information) {
                // Closes the detail view directly; the returned flag is not needed here.
                cpuDetailPresenter.doBackPressed();
            } else if (id == R.id.btn_got_it) {
                onGotItClicked();
            } else if (id == R.id.btn_cpu_percent) {
                showAdThenAction(30);
            } else if (id == R.id.btn_cpu_chart) {
                showAdThenAction(31);
            } else if (id == R.id.btn_cpu_clock) {
                showAdThenAction(32);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns exactly 30 entries. With 12 samples, 18 padding entries at x 0 to 17 repeat sample 0
     * and samples 0 to 11 fill x 18 to 29. With 45 samples, samples 15 to 44 keep their list
     * indices as x, so the x range shifts by one each cycle. The list must be non-empty, which
     * recordSample ensures by adding first.
     */
    private ArrayList<Entry> buildChartEntries() {
        ArrayList<Entry> entries = new ArrayList<>();
        if (cpuSamples.size() < 30) {
            // pad the front with the oldest sample so the chart always shows 30 points
            int count = 30 - cpuSamples.size();
            for (int i = 0; i < count; i++) {
                entries.add(new BarEntry(i, cpuSamples.get(0).cpuPercent));
            }
            for (int i = 0; i < cpuSamples.size(); i++) {
                entries.add(new BarEntry(i + count, cpuSamples.get(i).cpuPercent));
            }
        } else {
            int start = cpuSamples.size() - 30;
            for (int i = start; i < cpuSamples.size(); i++) {
                entries.add(new BarEntry(i, cpuSamples.get(i).cpuPercent));
            }
        }
        return entries;
    }

    /**
     * Stores the action, then decides whether an interstitial comes first. With fullAdLimit 3 and
     * the counter at 0 an ad is tried; if it shows, the counter becomes 1 and the action waits for
     * dismissal. The next two taps find 1 and 2, run the action at once and raise the counter to
     * 3, which the following tap resets to 0 so it tries again. If no ad is ready or the cooldown
     * blocks it, the counter stays 0 and the action runs now.
     */
    private void showAdThenAction(int action) {
        if (fullAdCounter >= fullAdLimit) {
            fullAdCounter = 0;
        }
        pendingAction = action;
        // Without a manager, as when ads are off, there is no network or loading failed, every tap
        // runs the action directly while the counter still cycles.
        if (fullAdCounter != 0 || interstitialAdManager == null) {
            refreshCpuData(false);
            fullAdCounter++;
            return;
        }
        if (!interstitialAdManager.isAdReady() || !interstitialAdManager.showIfCooldownPassed()) {
            refreshCpuData(false);
            return;
        }
        // Back stays blocked until onDismissed clears this flag.
        isShowingFullAd = true;
        fullAdCounter++;
    }


    /**
     * Results listener of the results view: opens BatteryMaxActivity unless the caller opted out,
     * and finishes in both cases, which also returns the ad counter.
     */
    private void navigateHome() {
        if (canCallBackHome) {
            startActivitySafely(this,
                    new Intent(this, BatteryMaxActivity.class));
        }
        finish();
    }

    /**
     * Runs on the main thread after the GL thread has captured both strings; the surface is then
     * hidden because it only served to get a GL context.
     */
    private void showGlInfo() {
        gpuVendorText.setText(glVendor);
        gpuModelText.setText(glRenderer);
        glSurfaceView.setVisibility(View.GONE);
    }

    /**
     * Creates the interstitial manager only with a network connection and ads enabled; otherwise
     * it stays null and showAdThenAction and loadNativeAd skip ads. NoClassDefFoundError and
     * VerifyError are caught along with exceptions, so failing ad classes also leave it null.
     */
    private void loadInterstitial() {
        try {
            if (SystemUtils.isNetworkConnected(this)
                    && BillingDataSource.ShowAdsPrefs.shouldShowAds(this)) {
                interstitialAdManager = new InterstitialAdManager(this, adConfig, true, "BM_CPUMonitor");
                interstitialAdManager.setDisplayListener(new InterstitialDisplayListener() {
                    @Override
                    public void onDismissed(boolean completed) {
                        // A completed ad sets the counter to 5, which the next showAdThenAction
                        // resets to 0 whenever fullAdLimit is 5 or less; resetFullShowTime is also
                        // called on the manager.
                        if (completed) {
                            CPUMonitorActivity.this.fullAdCounter = 5;
                            if (CPUMonitorActivity.this.interstitialAdManager != null) {
                                CPUMonitorActivity.this.interstitialAdManager.resetFullShowTime();
                            }
                        }
                        // The pending action is scheduled whether or not the ad completed, and
                        // back is unblocked.
                        CPUMonitorActivity.this.refreshCpuData(true);
                        CPUMonitorActivity.this.isShowingFullAd = false;
                    }

                    @Override
                    public void onAdShowed() {
                        // no-op
                    }
                });
            }
        } catch (Exception | NoClassDefFoundError | VerifyError ignored) {
        }
    }

    private void loadNativeAdFallback() {
        loadNativeAd();
    }

    /**
     * Needs the interstitial manager, so it does nothing when loadInterstitial left it null;
     * initAds is called on the manager before the native ad view loads under the BM_CPUMonitor
     * tag.
     */
    private void loadNativeAd() {
        if (interstitialAdManager == null) {
            return;
        }
        try {
            interstitialAdManager.initAds();
            nativeAdView.loadAd("BM_CPUMonitor", false, false);
            NativeAdsView adView = nativeAdView;
            new AdEventListener() {
                @Override
                public void onAdLoaded() {
                    // nativeAdLoaded lets the native ads in the results view be refreshed at most
                    // once.
                    if (nativeAdLoaded) {
                        return;
                    }
                    nativeAdLoaded = true;
                    CPUMonitorActivity.this.cpuScanController.refreshNativeAds(false, false);
                }

                @Override
                public void onAdFailed() {
                    // no-op
                }

                @Override
                public void onAdClicked() {
                    // no-op
                }
            };
        } catch (Exception ignored) {
        }
    }

    // takes a CPU stat snapshot, reads again after 360 ms and reschedules itself every 5 s
    private void scheduleCpuRead() {
        // Removing pending callbacks before reposting keeps exactly one read and one repost
        // queued, even when startCpuPolling or an earlier cycle already queued them.
        if (readHandler == null) {
            readHandler = new Handler();
        } else {
            readHandler.removeCallbacks(readCpuRunnable);
        }
        // Baseline read now; readCpuRunnable reads again and compares.
        previousCpuStat = BatteryInfoUtil.readCpuStat();
        readHandler.postDelayed(readCpuRunnable, 360L);
        if (refreshHandler == null) {
            refreshHandler = new Handler();
        } else {
            refreshHandler.removeCallbacks(scheduleReadRunnable);
        }
        // The repost is queued before the delayed read runs, so a read that throws does not stop
        // the 5 s loop.
        refreshHandler.postDelayed(scheduleReadRunnable, 5000L);
    }

    /**
     * Sends an action-only intent with no extras after KEY_CAN_UPDATE_CPU_INFO changes, so any
     * receiver has to read the flag from the store.
     */
    private void sendLiveUsageBroadcast() {
        Intent cpuLivePref = new Intent();
        cpuLivePref.setAction("BM_BROADCAST_UPDATE_LIVE_USAGE");
        sendBroadcast(cpuLivePref);
    }

    /**
     * Fills every min or max clock still at 0 from cpuinfo_min_freq and cpuinfo_max_freq, then
     * rewrites all 16 labels and the summary. It runs on each poll, so a core whose read gave 0 is
     * retried every 5 s.
     */
    private void updateCpuFrequencies() {
        if (cpu0MinFreq == 0) {
            cpu0MinFreq = BatteryInfoUtil.readFreq("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
        }
        if (cpu1MinFreq == 0) {
            cpu1MinFreq = BatteryInfoUtil.readFreq("/sys/devices/system/cpu/cpu1/cpufreq/cpuinfo_min_freq");
        }
        if (cpu2MinFreq == 0) {
            cpu2MinFreq = BatteryInfoUtil.readFreq("/sys/devices/system/cpu/cpu2/cpufreq/cpuinfo_min_freq");
        }
        if (cpu3MinFreq == 0) {
            cpu3MinFreq = BatteryInfoUtil.readFreq("/sys/devices/system/cpu/cpu3/cpufreq/cpuinfo_min_freq");
        }
        if (cpu4MinFreq == 0) {
            cpu4MinFreq = BatteryInfoUtil.readFreq("/sys/devices/system/cpu/cpu4/cpufreq/cpuinfo_min_freq");
        }
        if (cpu5MinFreq == 0) {
            cpu5MinFreq = BatteryInfoUtil.readFreq("/sys/devices/system/cpu/cpu5/cpufreq/cpuinfo_min_freq");
        }
        if (cpu6MinFreq == 0) {
            cpu6MinFreq = BatteryInfoUtil.readFreq("/sys/devices/system/cpu/cpu6/cpufreq/cpuinfo_min_freq");
        }
        if (cpu7MinFreq == 0) {
            cpu7MinFreq = BatteryInfoUtil.readFreq("/sys/devices/system/cpu/cpu7/cpufreq/cpuinfo_min_freq");
        }
        if (cpu0MaxFreq == 0) {
            cpu0MaxFreq = BatteryInfoUtil.readFreq("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        }
        if (cpu1MaxFreq == 0) {
            cpu1MaxFreq = BatteryInfoUtil.readFreq("/sys/devices/system/cpu/cpu1/cpufreq/cpuinfo_max_freq");
        }
        if (cpu2MaxFreq == 0) {
            cpu2MaxFreq = BatteryInfoUtil.readFreq("/sys/devices/system/cpu/cpu2/cpufreq/cpuinfo_max_freq");
        }
        if (cpu3MaxFreq == 0) {
            cpu3MaxFreq = BatteryInfoUtil.readFreq("/sys/devices/system/cpu/cpu3/cpufreq/cpuinfo_max_freq");
        }
        if (cpu4MaxFreq == 0) {
            cpu4MaxFreq = BatteryInfoUtil.readFreq("/sys/devices/system/cpu/cpu4/cpufreq/cpuinfo_max_freq");
        }
        if (cpu5MaxFreq == 0) {
            cpu5MaxFreq = BatteryInfoUtil.readFreq("/sys/devices/system/cpu/cpu5/cpufreq/cpuinfo_max_freq");
        }
        if (cpu6MaxFreq == 0) {
            cpu6MaxFreq = BatteryInfoUtil.readFreq("/sys/devices/system/cpu/cpu6/cpufreq/cpuinfo_max_freq");
        }
        if (cpu7MaxFreq == 0) {
            cpu7MaxFreq = BatteryInfoUtil.readFreq("/sys/devices/system/cpu/cpu7/cpufreq/cpuinfo_max_freq");
        }

        cpu0MinValue.setText(BatteryInfoUtil.formatFreq(cpu0MinFreq));
        cpu0MaxValue.setText(BatteryInfoUtil.formatFreq(cpu0MaxFreq));
        cpu1MinValue.setText(BatteryInfoUtil.formatFreq(cpu1MinFreq));
        cpu1MaxValue.setText(BatteryInfoUtil.formatFreq(cpu1MaxFreq));
        cpu2MinValue.setText(BatteryInfoUtil.formatFreq(cpu2MinFreq));
        cpu2MaxValue.setText(BatteryInfoUtil.formatFreq(cpu2MaxFreq));
        cpu3MinValue.setText(BatteryInfoUtil.formatFreq(cpu3MinFreq));
        cpu3MaxValue.setText(BatteryInfoUtil.formatFreq(cpu3MaxFreq));
        cpu4MinValue.setText(BatteryInfoUtil.formatFreq(cpu4MinFreq));
        cpu4MaxValue.setText(BatteryInfoUtil.formatFreq(cpu4MaxFreq));
        cpu5MinValue.setText(BatteryInfoUtil.formatFreq(cpu5MinFreq));
        cpu5MaxValue.setText(BatteryInfoUtil.formatFreq(cpu5MaxFreq));
        cpu6MinValue.setText(BatteryInfoUtil.formatFreq(cpu6MinFreq));
        cpu6MaxValue.setText(BatteryInfoUtil.formatFreq(cpu6MaxFreq));
        cpu7MinValue.setText(BatteryInfoUtil.formatFreq(cpu7MinFreq));
        cpu7MaxValue.setText(BatteryInfoUtil.formatFreq(cpu7MaxFreq));
        updateCpuSummary();
    }

    /**
     * The y range is fixed at -2 to 102 so 0 % and 100 % are drawn inside a chart whose viewport
     * offsets are all 0. stats covers every sample in the list, not only the 30 drawn; element 0
     * fills the min label and element 1 the max label, truncated to whole percent.
     */
    private void updateChartAxis() {
        YAxis yAxis = cpuChart.getAxisLeft();
        yAxis.setDrawZeroLine(false);
        yAxis.setDrawLabels(false);

        float[] stats = SystemUtils.computeStats(cpuSamples);
        yAxis.setAxisMaximum(102.0F);
        yAxis.setAxisMinimum(-2.0F);
        cpuMinText.setText(String.format(Locale.getDefault(), "%d%%", (int) stats[0]));
        cpuMaxText.setText(String.format(Locale.getDefault(), "%d%%", (int) stats[1]));

        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLinesBehindData(false);
        yAxis.setTextColor(getResources().getColor(R.color.color_text_chart));
        yAxis.setTypeface(fontManager.getRegularTypeface());

    }

    private void setupChart() {
        // The list is cleared and refilled in place rather than replaced, so it stays the same
        // object that was passed to SubViewCPUCoreDetail in onCreate.
        cpuSamples.clear();
        cpuSamples.addAll(cpuHistoryStore.getAllUsage());
        // Sorting by time lets buildChartEntries treat the tail of the list as the newest 30
        // samples.
        Collections.sort(cpuSamples, new SystemUtils.TimeComparator());
        cpuChart = findViewById(R.id.line_chart_cpu_info);
        cpuMinText = findViewById(R.id.tv_cpu_min);
        cpuMaxText = findViewById(R.id.tv_cpu_max);
        // Zero viewport offsets let the line fill the whole view; with touch disabled and legend,
        // right axis and x labels off, the chart only displays.
        cpuChart.setViewPortOffsets(0, 0, 0, 0);
        cpuChart.setDescription(null);
        cpuChart.getXAxis().setDrawLabels(false);
        cpuChart.getXAxis().setDrawGridLines(false);
        cpuChart.getAxisLeft().setDrawGridLines(true);
        cpuChart.getAxisLeft().setDrawLabels(true);
        cpuChart.getAxisRight().setEnabled(false);
        cpuChart.getLegend().setEnabled(false);
        cpuChart.setDrawGridBackground(false);
        cpuChart.setTouchEnabled(false);
        cpuChart.setNoDataText(getString(R.string.no_chart_data_available));
        // Shows at most 30 x units at once, matching the 30 entries built per cycle.
        cpuChart.setVisibleXRangeMaximum(30);
        cpuChart.setNoDataTextTypeface(fontManager.getRegularTypeface());
        XAxis xAxis = cpuChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(false);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(getResources().getColor(R.color.axis_line_color));
    }

    /**
     * With ads disabled the native ad card is hidden and nothing else runs, leaving the
     * interstitial manager null. Otherwise loadInterstitial runs before the SDK starts, so the
     * manager exists when initialization reaches loadNativeAd; if starting the SDK throws, the
     * native ad load is tried at once.
     */
    private void setupAds() {
        nativeAdView = findViewById(R.id.card_native_ad_main);
        if (!BillingDataSource.ShowAdsPrefs.shouldShowAds(this)) {
            if (nativeAdView != null) {
                nativeAdView.setVisibility(View.GONE);
            }
            return;
        }
        loadInterstitial();
        try {
            AppLovinSdk.getInstance(this);
            if (0 != 0) {
                loadNativeAdFallback();
            } else {
                AppLovinSdk.getInstance(this).setMediationProvider("max");
                AppLovinSdk.SdkInitializationListener listener = sdkInitListener;
                AppLovinSdk.getInstance(this).initializeSdk(listener);
            }
        } catch (Exception e) {
            loadNativeAdFallback();
        }
    }

    /**
     * Called from every onResume through refreshDeviceInfo; clearing both handlers first means
     * repeated resumes restart one loop rather than adding another. A delay of 0 starts the first
     * cycle on the next pass of the main looper.
     */
    private void startCpuPolling() {
        if (refreshHandler == null) {
            refreshHandler = new Handler();
        } else {
            refreshHandler.removeCallbacks(scheduleReadRunnable);
        }
        if (readHandler == null) {
            readHandler = new Handler();
        } else {
            readHandler.removeCallbacks(readCpuRunnable);
        }
        refreshHandler.postDelayed(scheduleReadRunnable, 0);
    }

    /**
     * For each of the eight cores writes the clock to two labels and the percent of that core's
     * max clock to a label and a bar, then animates the overall gauge, records the sample,
     * refreshes the detail chart and the min and max labels. An exception stops the rest of that
     * cycle's update.
     */
    private void updateCpuViews() {
        try {
            String current;
            current = BatteryInfoUtil.formatFreq(cpu0CurFreq);
            cpu0Text.setText(current);
            cpu0Clock.setText(current);
            // Each core's percent is relative to its own max clock, not to the highest clock of
            // the chip.
            int prog0 = BatteryInfoUtil.computePercent(cpu0CurFreq, cpu0MaxFreq);
            cpu0Performance.setText(String.format(Locale.getDefault(), "%d%%", prog0));
            cpu0Progress.setProgress(prog0);
            current = BatteryInfoUtil.formatFreq(cpu1CurFreq);
            cpu1Text.setText(current);
            cpu1Clock.setText(current);
            int prog1 = BatteryInfoUtil.computePercent(cpu1CurFreq, cpu1MaxFreq);
            cpu1Performance.setText(String.format(Locale.getDefault(), "%d%%", prog1));
            cpu1Progress.setProgress(prog1);

            current = BatteryInfoUtil.formatFreq(cpu2CurFreq);
            cpu2Text.setText(current);
            cpu2Clock.setText(current);
            int prog2 = BatteryInfoUtil.computePercent(cpu2CurFreq, cpu2MaxFreq);
            cpu2Performance.setText(String.format(Locale.getDefault(), "%d%%", prog2));
            cpu2Progress.setProgress(prog2);

            current = BatteryInfoUtil.formatFreq(cpu3CurFreq);
            cpu3Text.setText(current);
            cpu3Clock.setText(current);
            int prog3 = BatteryInfoUtil.computePercent(cpu3CurFreq, cpu3MaxFreq);
            cpu3Performance.setText(String.format(Locale.getDefault(), "%d%%", prog3));
            cpu3Progress.setProgress(prog3);

            current = BatteryInfoUtil.formatFreq(cpu4CurFreq);
            cpu4Text.setText(current);
            cpu4Clock.setText(current);
            int prog4 = BatteryInfoUtil.computePercent(cpu4CurFreq, cpu4MaxFreq);
            cpu4Performance.setText(String.format(Locale.getDefault(), "%d%%", prog4));
            cpu4Progress.setProgress(prog4);

            current = BatteryInfoUtil.formatFreq(cpu5CurFreq);
            cpu5Text.setText(current);
            cpu5Clock.setText(current);
            int prog5 = BatteryInfoUtil.computePercent(cpu5CurFreq, cpu5MaxFreq);
            cpu5Performance.setText(String.format(
                    Locale.getDefault(),
                    "%d%%",
                    prog5));
            cpu5Progress.setProgress(prog5);

            current = BatteryInfoUtil.formatFreq(cpu6CurFreq);
            cpu6Text.setText(current);
            cpu6Clock.setText(current);
            int prog6 = BatteryInfoUtil.computePercent(
                    cpu6CurFreq,
                    cpu6MaxFreq);
            cpu6Performance.setText(String.format(Locale.getDefault(), "%d%%", prog6));
            cpu6Progress.setProgress(prog6);

            current = BatteryInfoUtil.formatFreq(cpu7CurFreq);
            cpu7Text.setText(current);
            cpu7Clock.setText(current);
            int prog7 = BatteryInfoUtil.computePercent(cpu7CurFreq, cpu7MaxFreq);
            cpu7Performance.setText(String.format(Locale.getDefault(), "%d%%", prog7));
            cpu7Progress.setProgress(prog7);

            // fall back to the average clock load when the stat-based usage is unavailable
            if (currentUsage < 0) {
                // With cpuCount 8 and every core at 50, the sum 400 divided by 8 gives 50.
                int sumProg = prog1 + prog0 + prog2 + prog3 + prog4 + prog5
                        + prog6 + prog7;
                currentUsage = (float) sumProg / cpuCount;
            }
            animateProgress(performanceBar, performanceValue, previousUsage,
                    currentUsage);
            previousUsage = currentUsage;
            // 80 % and above turns bar, background tint and label deep orange, anything lower
            // green; the check uses the target value, not the animated one.
            if (currentUsage >= 80) {
                performanceBar.setProgressColor(getResources().getColor(R.color.color_deep_orange));
                performanceBackground.setColorFilter(getResources().getColor(R.color.color_deep_orange));
                performanceValue.setTextColor(getResources().getColor(R.color.color_deep_orange));
            } else {
                performanceBar.setProgressColor(getResources().getColor(R.color.color_green));
                performanceBackground.setColorFilter(getResources().getColor(R.color.color_green));
                performanceValue.setTextColor(getResources().getColor(R.color.color_green));
            }
            // The sample is recorded before the detail view refreshes its chart, so that chart,
            // holding the same cpuSamples list, already sees the new point.
            recordSample();
            cpuDetailPresenter.updateUsageChart();
            updateCpuFrequencies();

            // Feeds the live value to the performance detail whenever the last requested action
            // was 30 or 31.
            if (pendingAction == 30 || pendingAction == 31) {
                cpuDetailPresenter.updateValue(currentUsage);
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * After an interstitial is dismissed the pending action is posted 200 ms later on a lazily
     * created handler; otherwise it runs at once.
     */
    private void refreshCpuData(boolean fromAd) {
        if (fromAd) {
            if (updateHandler == null) {
                updateHandler = new Handler();
            }
            updateHandler.postDelayed(pendingActionRunnable, 200L);
        } else {
            applyPendingAction();
        }
    }

    /**
     * Maps the stored code to a view; -1 and unknown codes do nothing. Code 33 opens the results
     * view with the completed string, and its listener is navigateHome.
     */
    private void applyPendingAction() {
        switch (pendingAction) {
            case 30:
            case 31:
                cpuDetailPresenter.showCPUPerformanceDetail(pendingAction, currentUsage);
                break;
            case 32:
                cpuDetailPresenter.showCoreInfoDetail(pendingAction);
                break;
            case 33:
                cpuScanController.showResults(getResources().getString(R.string.completed));
                break;
            default:
                break;
        }
    }

    /**
     * Routes system back, including gestures, into handleBack through a callback tied to this
     * activity's lifecycle and always enabled.
     */
    public void registerBackHandler() {
        CPUMonitorActivity activity = this;
        getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        activity.handleBack();
                    }
                });
    }

    /**
     * Uses the fields bound in bindViews, so it must run after it; labels without fields are
     * looked up again by id. It ends by handing the font manager to the detail view.
     */
    public void applyFonts() {
        fontManager.applyBold((TextView) findViewById(R.id.title_actionbar));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_ad_loading));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu_scanning));
        fontManager.applyBold((TextView) findViewById(R.id.tv_got_it));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu_title));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_title_cpu));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_current_clock_name));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_current_clock_monitor));
        fontManager.applyBold(performanceValue);
        fontManager.applyBold(modelText);
        fontManager.applyBold(coresText);
        fontManager.applyBold(clockRangeText);
        fontManager.applyBold(manufacturerText);
        fontManager.applyBold(archText);
        fontManager.applyBold(cpuSummaryText);
        fontManager.applyBold(cpu0Text);
        fontManager.applyBold(cpu1Text);
        fontManager.applyBold(cpu2Text);
        fontManager.applyBold(cpu3Text);
        fontManager.applyBold(cpu4Text);
        fontManager.applyBold(cpu5Text);
        fontManager.applyBold(cpu6Text);
        fontManager.applyBold(cpu7Text);
        fontManager.applyBold(cpu0Performance);
        fontManager.applyBold(cpu0Clock);
        fontManager.applyRegular(cpu0Arch);

        fontManager.applyBold((TextView) findViewById(R.id.tv_cpu_0_name));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu_0_min));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu_0_max));
        fontManager.applyRegular(cpu0MinValue);
        fontManager.applyRegular(cpu0MaxValue);
        fontManager.applyBold(cpu1Performance);
        fontManager.applyBold(cpu1Clock);
        fontManager.applyRegular(cpu1Arch);

        fontManager.applyBold((TextView) findViewById(R.id.tv_cpu_1_name));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu_1_min));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu_1_max));
        fontManager.applyRegular(cpu1MinValue);
        fontManager.applyRegular(cpu1MaxValue);
        fontManager.applyBold(cpu2Performance);
        fontManager.applyBold(cpu2Clock);
        fontManager.applyRegular(cpu2Arch);

        fontManager.applyBold((TextView) findViewById(R.id.tv_cpu_2_name));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu_2_min));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu_2_max));
        fontManager.applyRegular(cpu2MinValue);
        fontManager.applyRegular(cpu2MaxValue);
        fontManager.applyBold(cpu3Performance);
        fontManager.applyBold(cpu3Clock);
        fontManager.applyRegular(cpu3Arch);

        fontManager.applyBold((TextView) findViewById(R.id.tv_cpu_3_name));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu_3_min));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu_3_max));
        fontManager.applyRegular(cpu3MinValue);
        fontManager.applyRegular(cpu3MaxValue);
        fontManager.applyBold(cpu4Performance);
        fontManager.applyBold(cpu4Clock);
        fontManager.applyRegular(cpu4Arch);

        fontManager.applyBold((TextView) findViewById(R.id.tv_cpu_4_name));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu_4_min));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu_4_max));
        fontManager.applyRegular(cpu4MinValue);
        fontManager.applyRegular(cpu4MaxValue);
        fontManager.applyBold(cpu5Performance);
        fontManager.applyBold(cpu5Clock);
        fontManager.applyRegular(cpu5Arch);

        fontManager.applyBold((TextView) findViewById(R.id.tv_cpu_5_name));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu_5_min));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu_5_max));
        fontManager.applyRegular(cpu5MinValue);
        fontManager.applyRegular(cpu5MaxValue);
        fontManager.applyBold(cpu6Performance);
        fontManager.applyBold(cpu6Clock);
        fontManager.applyRegular(cpu6Arch);

        fontManager.applyBold((TextView) findViewById(R.id.tv_cpu_6_name));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu_6_min));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu_6_max));
        fontManager.applyRegular(cpu6MinValue);
        fontManager.applyRegular(cpu6MaxValue);
        fontManager.applyBold(cpu7Performance);
        fontManager.applyBold(cpu7Clock);
        fontManager.applyRegular(cpu7Arch);

        fontManager.applyBold((TextView) findViewById(R.id.tv_cpu_7_name));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu_7_min));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu_7_max));
        fontManager.applyRegular(cpu7MinValue);
        fontManager.applyRegular(cpu7MaxValue);

        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu_performance));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_model_name));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cores_name));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_clock_range_name));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu_manufacturer_name));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu_arch_name));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu0_name));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu1_name));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu2_name));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu3_name));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu4_name));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu5_name));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu6_name));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu7_name));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_title_gpu_info));

        fontManager.applyBold((TextView) findViewById(R.id.tv_manufacturer_value));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_manufacturer));

        fontManager.applyBold((TextView) findViewById(R.id.tv_gpu_model_value));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_gpu_model));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu_min));
        fontManager.applyRegular((TextView) findViewById(R.id.tv_cpu_max));

        cpuDetailPresenter.initFont(fontManager);
    }

    /**
     * Looks up every view and wires the six buttons to clickListener. Core layouts, detail layouts
     * and dividers start hidden, and showCoreLayouts reveals them once the core count is known.
     */
    public void bindViews() {
        scanningView = findViewById(R.id.sub_view_cpu_scanning);
        scanAnimation = findViewById(R.id.anim_cpu_scanning);
        scanningText = findViewById(R.id.tv_cpu_scanning);
        monitorView = findViewById(R.id.sub_view_cpu_monitor);
        findViewById(R.id.btn_got_it).setOnClickListener(clickListener);
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        findViewById(R.id.btn_close_information).setOnClickListener(clickListener);
        findViewById(R.id.btn_cpu_percent).setOnClickListener(clickListener);
        findViewById(R.id.btn_cpu_chart).setOnClickListener(clickListener);
        findViewById(R.id.btn_cpu_clock).setOnClickListener(clickListener);
        performanceBar = findViewById(R.id.prg_cpu_performance);
        performanceBackground = findViewById(R.id.bg_cpu_performance);
        clock2Layout = findViewById(R.id.ll_current_clock_2);
        clock4Layout = findViewById(R.id.ll_current_clock_4);
        clock6Layout = findViewById(R.id.ll_current_clock_6);
        clock8Layout = findViewById(R.id.ll_current_clock_8);
        divider2 = findViewById(R.id.view_divider_clock_2);
        divider4 = findViewById(R.id.view_divider_clock_4);
        divider6 = findViewById(R.id.view_divider_clock_6);
        clock2Layout.setVisibility(View.GONE);
        clock4Layout.setVisibility(View.GONE);
        clock6Layout.setVisibility(View.GONE);
        clock8Layout.setVisibility(View.GONE);

        divider2.setVisibility(View.GONE);
        divider4.setVisibility(View.GONE);
        divider6.setVisibility(View.GONE);
        performanceValue = findViewById(R.id.tv_cpu_performance_value);

        modelText = findViewById(R.id.tv_model);
        modelText.setSelected(true);
        coresText = findViewById(R.id.tv_cores);
        clockRangeText = findViewById(R.id.tv_clock_range);
        clockRangeText.setSelected(true);
        manufacturerText = findViewById(R.id.tv_cpu_manufacturer);
        manufacturerText.setSelected(true);
        archText = findViewById(R.id.tv_cpu_arch);
        cpuSummaryText = findViewById(R.id.tv_cpu_arch_2);
        cpu0Text = findViewById(R.id.tv_cpu0);
        cpu1Text = findViewById(R.id.tv_cpu1);
        cpu2Text = findViewById(R.id.tv_cpu2);
        cpu3Text = findViewById(R.id.tv_cpu3);
        cpu4Text = findViewById(R.id.tv_cpu4);
        cpu5Text = findViewById(R.id.tv_cpu5);
        cpu6Text = findViewById(R.id.tv_cpu6);
        cpu7Text = findViewById(R.id.tv_cpu7);
        detailClock2Layout = findViewById(R.id.ll_current_detail_clock_2);
        detailClock4Layout = findViewById(R.id.ll_current_detail_clock_4);
        detailClock6Layout = findViewById(R.id.ll_current_detail_clock_6);
        detailClock8Layout = findViewById(R.id.ll_current_detail_clock_8);
        detailClock2Layout.setVisibility(View.GONE);
        detailClock4Layout.setVisibility(View.GONE);
        detailClock6Layout.setVisibility(View.GONE);
        detailClock8Layout.setVisibility(View.GONE);
        cpu0Performance = findViewById(R.id.tv_cpu_0_performance);
        cpu0Clock = findViewById(R.id.tv_cpu_0_clock);
        cpu0Progress = findViewById(R.id.prg_cpu_0_info);
        cpu0Arch = findViewById(R.id.tv_cpu_0_arch);
        cpu0MinValue = findViewById(R.id.tv_cpu_0_min_value);
        cpu0MaxValue = findViewById(R.id.tv_cpu_0_max_value);

        cpu1Performance = findViewById(R.id.tv_cpu_1_performance);
        cpu1Clock = findViewById(R.id.tv_cpu_1_clock);
        cpu1Progress = findViewById(R.id.prg_cpu_1_info);
        cpu1Arch = findViewById(R.id.tv_cpu_1_arch);
        cpu1MinValue = findViewById(R.id.tv_cpu_1_min_value);
        cpu1MaxValue = findViewById(R.id.tv_cpu_1_max_value);

        cpu2Performance = findViewById(R.id.tv_cpu_2_performance);
        cpu2Clock = findViewById(R.id.tv_cpu_2_clock);
        cpu2Progress = findViewById(R.id.prg_cpu_2_info);
        cpu2Arch = findViewById(R.id.tv_cpu_2_arch);
        cpu2MinValue = findViewById(R.id.tv_cpu_2_min_value);
        cpu2MaxValue = findViewById(R.id.tv_cpu_2_max_value);

        cpu3Performance = findViewById(R.id.tv_cpu_3_performance);
        cpu3Clock = findViewById(R.id.tv_cpu_3_clock);
        cpu3Progress = findViewById(R.id.prg_cpu_3_info);
        cpu3Arch = findViewById(R.id.tv_cpu_3_arch);
        cpu3MinValue = findViewById(R.id.tv_cpu_3_min_value);
        cpu3MaxValue = findViewById(R.id.tv_cpu_3_max_value);

        cpu4Performance = findViewById(R.id.tv_cpu_4_performance);
        cpu4Clock = findViewById(R.id.tv_cpu_4_clock);
        cpu4Progress = findViewById(R.id.prg_cpu_4_info);
        cpu4Arch = findViewById(R.id.tv_cpu_4_arch);
        cpu4MinValue = findViewById(R.id.tv_cpu_4_min_value);
        cpu4MaxValue = findViewById(R.id.tv_cpu_4_max_value);

        cpu5Performance = findViewById(R.id.tv_cpu_5_performance);
        cpu5Clock = findViewById(R.id.tv_cpu_5_clock);
        cpu5Progress = findViewById(R.id.prg_cpu_5_info);
        cpu5Arch = findViewById(R.id.tv_cpu_5_arch);
        cpu5MinValue = findViewById(R.id.tv_cpu_5_min_value);
        cpu5MaxValue = findViewById(R.id.tv_cpu_5_max_value);

        cpu6Performance = findViewById(R.id.tv_cpu_6_performance);
        cpu6Clock = findViewById(R.id.tv_cpu_6_clock);
        cpu6Progress = findViewById(R.id.prg_cpu_6_info);
        cpu6Arch = findViewById(R.id.tv_cpu_6_arch);
        cpu6MinValue = findViewById(R.id.tv_cpu_6_min_value);
        cpu6MaxValue = findViewById(R.id.tv_cpu_6_max_value);

        cpu7Performance = findViewById(R.id.tv_cpu_7_performance);
        cpu7Clock = findViewById(R.id.tv_cpu_7_clock);
        cpu7Progress = findViewById(R.id.prg_cpu_7_info);
        cpu7Arch = findViewById(R.id.tv_cpu_7_arch);
        cpu7MinValue = findViewById(R.id.tv_cpu_7_min_value);
        cpu7MaxValue = findViewById(R.id.tv_cpu_7_max_value);
        gpuVendorText = findViewById(R.id.tv_manufacturer_value);
        gpuModelText = findViewById(R.id.tv_gpu_model_value);
        gpuVendorText.setSelected(true);
        gpuModelText.setSelected(true);

        RelativeLayout viewRoot = findViewById(R.id.view_root);
        // a GL surface is attached only to read the GPU vendor and renderer strings
        glSurfaceView = new GLSurfaceView(this);

        // With this activity as renderer, onSurfaceCreated runs on the GL thread once the surface
        // exists.
        glSurfaceView.setRenderer(this);

        // The surface goes into the parent of view_root, beside the main layout rather than inside
        // it, and showGlInfo hides it again.
        ViewGroup parent = (ViewGroup) viewRoot.getParent();
        parent.addView(glSurfaceView);
    }

    /**
     * Runs on every onResume: fills model, architecture, manufacturer, core count, clock range and
     * per-core names, then refreshes clock labels, restarts polling and reveals core layouts. An
     * empty SoC model or manufacturer falls back to another SystemUtils getter.
     */
    public void refreshDeviceInfo() {
        String socModel = SystemUtils.getSocModel();
        if (socModel.isEmpty()) {
            socModel = SystemUtils.getHardwareName();
        }
        modelText.setText(socModel);
        String rawCpuInfo = BatteryInfoUtil.readCpuModel();
        // Keeps at most the first two space-separated words, so "A B C" shows "A B"; "N/A" or any
        // exception falls back to the CPU ABI, and an empty string splits into one empty word and
        // shows empty.
        String[] cpuParts = rawCpuInfo.split(" ");
        try {
            if (cpuParts[0].equals("N/A")) {
                archText.setText(SystemUtils.getCpuAbi());
            } else if (cpuParts.length == 1) {
                archText.setText(cpuParts[0]);
            } else {
                archText.setText(
                        String.format(
                                "%s %s",
                                cpuParts[0],
                                cpuParts[1]));
            }
        } catch (Exception e) {
            archText.setText(SystemUtils.getCpuAbi());
        }
        String socManufacturer = SystemUtils.getSocManufacturer();
        if (socManufacturer.isEmpty()) {
            socManufacturer = SystemUtils.getCpuVendor();
        }
        manufacturerText.setText(socManufacturer);
        cpuCount = BatteryInfoUtil.getCoreCount();

        // %2d pads one digit with a space, so 8 shows as " 8".
        coresText.setText(String.format(Locale.getDefault(), "%2d", cpuCount));
        clockRangeText.setText(BatteryInfoUtil.getClockRange());

        cpu0Uevent = BatteryInfoUtil.readUevent("/sys/devices/system/cpu/cpu0/uevent");
        cpu1Uevent = BatteryInfoUtil.readUevent("/sys/devices/system/cpu/cpu1/uevent");
        cpu2Uevent = BatteryInfoUtil.readUevent("/sys/devices/system/cpu/cpu2/uevent");
        cpu3Uevent = BatteryInfoUtil.readUevent("/sys/devices/system/cpu/cpu3/uevent");
        cpu4Uevent = BatteryInfoUtil.readUevent("/sys/devices/system/cpu/cpu4/uevent");
        cpu5Uevent = BatteryInfoUtil.readUevent("/sys/devices/system/cpu/cpu5/uevent");
        cpu6Uevent = BatteryInfoUtil.readUevent("/sys/devices/system/cpu/cpu6/uevent");
        cpu7Uevent = BatteryInfoUtil.readUevent("/sys/devices/system/cpu/cpu7/uevent");

        cpu0Arch.setText(cpu0Uevent);
        cpu1Arch.setText(cpu1Uevent);
        cpu2Arch.setText(cpu2Uevent);
        cpu3Arch.setText(cpu3Uevent);
        cpu4Arch.setText(cpu4Uevent);
        cpu5Arch.setText(cpu5Uevent);
        cpu6Arch.setText(cpu6Uevent);
        cpu7Arch.setText(cpu7Uevent);
        updateCpuFrequencies();
        startCpuPolling();
        // Reads cpuCount, so it must come after cpuCount is set above.
        showCoreLayouts();
    }

    /**
     * Every finish call reports the current counter under EXTRA_COUNT_SHOW_FULL_AD, the same key
     * onCreate reads, so the caller can pass it on.
     */
    @Override
    public void finish() {
        try {
            Intent data = new Intent();
            data.putExtra("EXTRA_COUNT_SHOW_FULL_AD", fullAdCounter);
            setResult(RESULT_OK, data);
        } catch (Exception ignored) {
        }
        super.finish();
    }

    public void applyStatusBarColor() {
        SystemUtils.setStatusBarColor(
                getWindow(),
                getResources().getColor(R.color.color_app_bg));
        getWindow().setNavigationBarColor(getResources()
                .getColor(R.color.color_app_bg));
    }

    /**
     * Only counts 2, 4, 6 and 8 reveal anything; for 4 the layouts clock2 and clock4 and the
     * divider between them are shown. Any other count, such as 3, leaves every core layout hidden,
     * since this method never hides and bindViews hid them all.
     */
    public void showCoreLayouts() {
        switch (cpuCount) {
            case 2:
                clock2Layout.setVisibility(View.VISIBLE);
                detailClock2Layout.setVisibility(View.VISIBLE);
                break;
            case 4:
                clock2Layout.setVisibility(View.VISIBLE);
                clock4Layout.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.VISIBLE);
                detailClock2Layout.setVisibility(View.VISIBLE);
                detailClock4Layout.setVisibility(View.VISIBLE);
                break;
            case 6:
                clock2Layout.setVisibility(View.VISIBLE);
                clock4Layout.setVisibility(View.VISIBLE);
                clock6Layout.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.VISIBLE);
                divider4.setVisibility(View.VISIBLE);
                detailClock2Layout.setVisibility(View.VISIBLE);
                detailClock4Layout.setVisibility(View.VISIBLE);
                detailClock6Layout.setVisibility(View.VISIBLE);
                break;
            case 8:
                clock2Layout.setVisibility(View.VISIBLE);
                clock4Layout.setVisibility(View.VISIBLE);
                clock6Layout.setVisibility(View.VISIBLE);
                clock8Layout.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.VISIBLE);
                divider4.setVisibility(View.VISIBLE);
                divider6.setVisibility(View.VISIBLE);
                detailClock2Layout.setVisibility(View.VISIBLE);
                detailClock4Layout.setVisibility(View.VISIBLE);
                detailClock6Layout.setVisibility(View.VISIBLE);
                detailClock8Layout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * The detail view gets cpuSamples before setupChart fills it, fonts need views bound first,
     * and the chart must exist before onResume starts polling because recordSample draws into it.
     * updateFullAdThreshold comes last and replaces the default limit of 3.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_monitor);
        exitMode = 0;
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            // Missing extras keep the defaults: opening the home screen allowed and a counter of
            // 0.
            canCallBackHome = intentExtras.getBoolean("EXTRA_IS_CAN_CALL_BACK_HOME", true);
            fullAdCounter = intentExtras.getLong("EXTRA_COUNT_SHOW_FULL_AD", 0);
        }
        settingsStore = new BatteryDatabase(getApplicationContext());
        cpuHistoryStore = new CPUUsageData(this);
        adConfig = new AdsConfig(this);
        fontManager = new FontManager(getApplicationContext());
        cpuDetailPresenter = new SubViewCPUCoreDetail(this, fontManager, cpuSamples);
        cpuNavigator = new AppDialogs(this, fontManager);
        cpuScanController = new BatteryResultsView(this, settingsStore, fontManager, 3);
        // The results view calls navigateHome when it is done.
        cpuScanController.setResultsListener(this::navigateHome);
        setupAds();
        bindViews();
        applyFonts();
        applyStatusBarColor();
        showScanningAnimation();
        setupChart();
        registerBackHandler();
        updateFullAdThreshold();
    }

    /**
     * Removes the polling loop and any delayed pending action so no callback runs on a destroyed
     * activity, and releases the interstitial manager and the settings store.
     */
    @Override
    public void onDestroy() {
        try {
            if (settingsStore != null) {
                settingsStore.closeDatabase();
                settingsStore = null;
            }
            if (refreshHandler != null) {
                refreshHandler.removeCallbacks(scheduleReadRunnable);
            }
            refreshHandler = null;
            if (readHandler != null) {
                readHandler.removeCallbacks(readCpuRunnable);
            }
            readHandler = null;
            if (interstitialAdManager != null) {
                interstitialAdManager.destroyAll();
            }
            interstitialAdManager = null;
            if (updateHandler != null) {
                updateHandler.removeCallbacks(pendingActionRunnable);
            }
            updateHandler = null;
        } catch (Exception ignored) {
        }
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // no-op
    }

    /**
     * Each resume re-reads device info and restarts polling with a fresh baseline snapshot.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshDeviceInfo();
    }

    /**
     * KEY_CAN_UPDATE_CPU_INFO is false while this screen is visible and true again after onStop,
     * each change announced by sendLiveUsageBroadcast. ACTION_BATTERY_CHANGED is sticky, so
     * registering delivers the current temperature at once.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (settingsStore != null) {
            settingsStore.saveStaticBoolean("KEY_CAN_UPDATE_CPU_INFO", false);
            sendLiveUsageBroadcast();
        }
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the register in onStart; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay balanced.
        unregisterReceiver(batteryReceiver);
        if (settingsStore != null) {
            settingsStore.saveStaticBoolean("KEY_CAN_UPDATE_CPU_INFO", true);
            sendLiveUsageBroadcast();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // no-op
    }

    /**
     * Runs on the GL thread with a current context, where glGetString returns the strings; views
     * may only be touched on the main thread, so showGlInfo is posted there.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        glVendor = gl.glGetString(GL10.GL_VENDOR);
        glRenderer = gl.glGetString(GL10.GL_RENDERER);
        runOnUiThread(this::showGlInfo);
    }

    /**
     * Plays the Lottie scan animation with images from the cpu_cooler assets folder; when it
     * starts the scanning text fades in, and 300 ms after it ends showMonitorView reveals the
     * monitor and moves exitMode to 1.
     */
    private void showScanningAnimation() {
        scanAnimation.setImageAssetsFolder("cpu_cooler");
        scanAnimation.setVisibility(View.VISIBLE);
        scanAnimation.playAnimation();
        final CPUMonitorActivity activity = this;
        scanAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            private void showMonitor() {
                activity.showMonitorView();
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animator) {
                // no-op
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animator) {
                new Handler().postDelayed(this::showMonitor, 300L);
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animator) {
                // no-op
            }

            @Override
            public void onAnimationStart(@NonNull Animator animator) {
                Animation fadeIn = AnimationUtils.loadAnimation(
                        CPUMonitorActivity.this.getApplicationContext(),
                        R.anim.anim_fade_in);
                scanningText.setVisibility(View.VISIBLE);
                scanningText.startAnimation(fadeIn);
            }
        });
    }

    /**
     * The scanning view is hidden at once, then a fade-out is started on it and cleared when it
     * ends; the scroll view is reset to the top so the monitor opens at its beginning.
     */
    private void showMonitorView() {
        exitMode = 1;
        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                scanningView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // no-op
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // no-op
            }

        });
        scanningView.setVisibility(View.GONE);
        scanningView.startAnimation(fadeOut);
        ((NestedScrollView) findViewById(R.id.scroll_view)).scrollTo(0, 0);
    }

    /**
     * Hides the monitor with a fade-out, and only when the fade ends sets exitMode to 2 and
     * requests action 33, which may show an interstitial before the results view.
     */
    public void onGotItClicked() {
        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                CPUMonitorActivity.this.exitMode = 2;
                CPUMonitorActivity.this.showAdThenAction(33);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // no-op
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // no-op
            }

        });
        monitorView.setVisibility(View.GONE);
        monitorView.startAnimation(fadeOut);
    }

    /**
     * Picks one of two AdsConfig limits depending on whether frequency limiting is on;
     * showAdThenAction resets its counter to 0 once it reaches this value.
     */
    public void updateFullAdThreshold() {
        if (adConfig.isLimitAdFrequency()) {
            fullAdLimit = adConfig.getMainFrequencyLimit();
        } else {
            fullAdLimit = adConfig.getMainNormalFrequencyLimit();
        }
    }

}
