/*
 * Drives a detail panel that explains one battery statistic. It looks up its views from the host
 * activity once and fills a header (icon, title, value, description) plus up to four extra titled
 * rows, then slides the panel in or out. Callers supply either a stored BatteryUseHistoryItem with
 * a numeric data type, live values for a session in progress, or ready-made resource ids and
 * strings. Every path writes into the same shared view fields, and most of them end in
 * showViewDetail. Charge or discharge wording is chosen from the data itself: a positive charging
 * duration or a positive level change. doBackPressed hides the panel, tells the optional close
 * callback, and returns whether it handled the press.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.charginghistory;

import android.os.BatteryManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryUseHistoryItem;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.FontsUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.Utils;

import java.util.Locale;

/**
 * Keeps only view references, no data of its own. Each show or update call overwrites what the
 * previous call put in the shared views, so any field a call does not touch keeps its old text,
 * icon or color.
 */
public class SubViewInfoDetail {
    /**
     * Host activity, used both to find the panel's views and to resolve strings, colors and
     * animations.
     */
    private final AppCompatActivity mActivity;
    /**
     * Used only by initFonts to apply typefaces.
     */
    private final FontsUtils mFontsUtils;
    /**
     * Root of the panel. Its visibility is the open or closed state that doBackPressed tests.
     */
    private View viewHistoryInfoDetail;
    private ImageView imgIconInfo;
    /**
     * Header block shared by every kind of detail: title, main value and long description, next to
     * imgIconInfo.
     */
    private TextView tvTitleInfo, tvValueInfo, tvDesInfo;

    /**
     * Scrolled back to the top each time the panel opens.
     */
    private NestedScrollView mNestedScrollView;

    /**
     * Optional listener, null until setViewInfoDetailCloseCallback is called. It is told before
     * the closing animation starts.
     */
    private ViewInfoDetailClose mViewInfoDetailCloseCallback;
    /**
     * Container of the four extra rows. It is hidden for single-value details and shown by
     * showHistoryItemInfoDetail for types 14 to 16 and by the session count overload.
     */
    private View viewMoreInfoDetail;
    /**
     * Rows 1 and 2 hold an amount and a rate in the charge and use views. Rows 3 and 4 are filled
     * only for screen-off usage and for session counts, and are blanked otherwise.
     */
    private TextView tvTitleInfo1, tvValueInfo1, tvInfoDes1;
    private TextView tvTitleInfo2, tvValueInfo2, tvInfoDes2;
    private TextView tvTitleInfo3, tvValueInfo3, tvInfoDes3;
    private TextView tvTitleInfo4, tvValueInfo4, tvInfoDes4;


    /**
     * The activity's content view must already contain the panel layout, because every view is
     * looked up right away. The panel starts hidden.
     */
    public SubViewInfoDetail(AppCompatActivity activity, FontsUtils fontsUtils) {
        mActivity = activity;
        mFontsUtils = fontsUtils;

        // initView must run before initFonts, which reads the text view fields initView assigns.
        // In the other order, the font calls would get null views.
        initView();
        initFonts();
    }

    private void initView() {
        viewHistoryInfoDetail = mActivity.findViewById(R.id.view_history_information);
        // Starts GONE, so doBackPressed returns false until a show method has opened the panel.
        viewHistoryInfoDetail.setVisibility(View.GONE);

        mNestedScrollView = mActivity.findViewById(R.id.nested_scroll_view_item_information);

        View btnCloseInfoDetail = mActivity.findViewById(R.id.btn_close_history_information);
        // The close button reuses the back path, so it also notifies the callback and plays the
        // slide-out.
        btnCloseInfoDetail.setOnClickListener(v -> doBackPressed());

        imgIconInfo = mActivity.findViewById(R.id.img_history_information_icon);
        tvTitleInfo = mActivity.findViewById(R.id.tv_history_information_title);
        tvValueInfo = mActivity.findViewById(R.id.tv_history_information_value);
        tvDesInfo = mActivity.findViewById(R.id.tv_history_information_des);

        viewMoreInfoDetail = mActivity.findViewById(R.id.view_charger_count_info);
        tvTitleInfo1 = mActivity.findViewById(R.id.tv_charged_normal);
        tvValueInfo1 = mActivity.findViewById(R.id.tv_charged_normal_value);
        tvInfoDes1 = mActivity.findViewById(R.id.tv_charged_normal_value_des);
        tvTitleInfo2 = mActivity.findViewById(R.id.tv_charged_healthy);
        tvValueInfo2 = mActivity.findViewById(R.id.tv_charged_healthy_value);
        tvInfoDes2 = mActivity.findViewById(R.id.tv_charged_healthy_value_des);
        tvTitleInfo3 = mActivity.findViewById(R.id.tv_charged_over);
        tvValueInfo3 = mActivity.findViewById(R.id.tv_charged_over_value);
        tvInfoDes3 = mActivity.findViewById(R.id.tv_charged_over_value_des);
        tvTitleInfo4 = mActivity.findViewById(R.id.tv_held_awake_info);
        tvValueInfo4 = mActivity.findViewById(R.id.tv_held_awake_info_value);
        tvInfoDes4 = mActivity.findViewById(R.id.tv_held_awake_info_des);
    }

    /**
     * Opens the panel. The scroll position is reset first, so content from an earlier, longer
     * description does not leave the new one scrolled down. Then the view becomes visible and
     * slides up from the bottom.
     */
    private void showViewDetail() {
        mNestedScrollView.smoothScrollTo(0, 0);

        Animation animationSlideIn = AnimationUtils.loadAnimation(mActivity, R.anim.slide_from_bottom);
        animationSlideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Detaches the finished animation from the view once it has played.
                viewHistoryInfoDetail.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Made visible before the animation starts, so the slide-in runs on a view that is already
        // laid out and drawn.
        viewHistoryInfoDetail.setVisibility(View.VISIBLE);
        viewHistoryInfoDetail.startAnimation(animationSlideIn);
    }

    /**
     * Fills the panel for a finished charge session. value selects total duration (14), screen on
     * (15) or screen off (16). Any other value resets only rows 3 and 4 and the row titles,
     * leaving the header and row values as before.
     */
    private void updateDataCharged(int value, BatteryUseHistoryItem batteryUseHistoryItem) {

        // Rows 3 and 4 are blanked because only the discharge screen-off view and the session
        // count view use them; otherwise their text would remain from an earlier showing.
        tvTitleInfo3.setText("");
        tvValueInfo3.setText("");
        tvInfoDes3.setText("");

        tvTitleInfo4.setText("");
        tvValueInfo4.setText("");
        tvInfoDes4.setText("");

        // Row 1 and 2 titles and the rate description are set before the switch because they are
        // the same in all three cases.
        tvTitleInfo1.setText(mActivity.getString(R.string.charge_quantity) + ":");
        tvTitleInfo2.setText(mActivity.getString(R.string.charging_rate) + ":");
        tvInfoDes2.setText(R.string.charging_rate_description);

        // Net level change over the session in percentage points. A session from 20 to 80 gives
        // 60.
        int chargingLevelDiff = batteryUseHistoryItem.chargingLevelEnd - batteryUseHistoryItem.chargingLevelStart;
        // The screen-on share is derived, not stored: the total change minus the change recorded
        // while the screen was off. With a total of 60 and 45 gained with the screen off, the
        // screen-on row shows +15%.
        int chargingLevelScreenOnDiff = chargingLevelDiff - batteryUseHistoryItem.chargingLevelScreenOff;

        // In these patterns %% prints a literal percent sign. The rate keeps one decimal and is
        // formatted with the default locale, so some locales show a comma as the decimal mark.
        String percentFormat = "%d%%";
        String percentSecondFormat = "%.1f%% /h";
        int idColorDischarging = R.color.color_prb_battery_discharging;
        switch (value) {
            // Total duration
            case 14:
                imgIconInfo.setImageResource(R.drawable.ic_schedule);
                tvTitleInfo.setText(R.string.charge_duration);
                tvValueInfo.setText(Utils.millisToHoursMinutes(batteryUseHistoryItem.chargingDuration));
                tvValueInfo.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                tvDesInfo.setText(R.string.charging_time_description);
                // A plus sign is added only for zero or positive values, since a negative number
                // already carries its own minus: 7 prints as +7% and -3 as -3%. The color follows
                // the same test.
                tvValueInfo1.setText(String.format(Locale.getDefault(), chargingLevelDiff >= 0 ? "+" + percentFormat : percentFormat, chargingLevelDiff));
                tvValueInfo1.setTextColor(mActivity.getResources().getColor(chargingLevelDiff >= 0 ? R.color.color_green : R.color.color_prb_battery_discharging));
                tvInfoDes1.setText(R.string.charging_quantity_description);
                // The rate comes from Utils.calculateUseSpeed, given the level change and the
                // duration in milliseconds. It is shown with one decimal and a per-hour suffix.
                double speedCharge = Utils.calculateUseSpeed(chargingLevelDiff, batteryUseHistoryItem.chargingDuration);
                // The test is written as not-less-than-zero, so zero and NaN both take the plus
                // branch and the green color.
                tvValueInfo2.setText(String.format(Locale.getDefault(), !(speedCharge < 0) ? "+" + percentSecondFormat : percentSecondFormat, speedCharge));
                tvValueInfo2.setTextColor(mActivity.getResources().getColor(!(speedCharge < 0) ? R.color.color_green : idColorDischarging));
                break;
            // Screen on
            case 15:
                imgIconInfo.setImageResource(R.drawable.ic_light_mode);
                tvTitleInfo.setText(R.string.screen_on);
                // Screen-on time is the session duration minus the screen-off time, mirroring the
                // level split above.
                long durationChargingOn = batteryUseHistoryItem.chargingDuration - batteryUseHistoryItem.chargingTimeScreenOff;
                tvValueInfo.setText(Utils.millisToHoursMinutes(durationChargingOn));
                tvValueInfo.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                tvDesInfo.setText(R.string.charging_screen_on_description);
                tvValueInfo1.setText(String.format(Locale.getDefault(), chargingLevelScreenOnDiff >= 0 ? "+" + percentFormat : percentFormat, chargingLevelScreenOnDiff));
                tvValueInfo1.setTextColor(mActivity.getResources().getColor(chargingLevelScreenOnDiff >= 0 ? R.color.color_green : R.color.color_prb_battery_discharging));
                tvInfoDes1.setText(R.string.charging_quantity_screen_on_description);
                // speedCharge was declared in case 14. Switch cases share one scope, so it is only
                // assigned here, not declared again.
                speedCharge = Utils.calculateUseSpeed(chargingLevelScreenOnDiff, durationChargingOn);
                tvValueInfo2.setText(String.format(Locale.getDefault(), !(speedCharge < 0) ? "+" + percentSecondFormat : percentSecondFormat, speedCharge));
                tvValueInfo2.setTextColor(mActivity.getResources().getColor(!(speedCharge < 0) ? R.color.color_green : idColorDischarging));

                break;

            // Screen off
            case 16:
                imgIconInfo.setImageResource(R.drawable.ic_dark_mode);
                tvTitleInfo.setText(R.string.screen_off);
                tvValueInfo.setText(Utils.millisToHoursMinutes(batteryUseHistoryItem.chargingTimeScreenOff));
                tvValueInfo.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                tvDesInfo.setText(R.string.charging_screen_off_description);
                // The screen-off level change and time are read straight from the item, with no
                // subtraction.
                tvValueInfo1.setText(String.format(Locale.getDefault(), batteryUseHistoryItem.chargingLevelScreenOff >= 0 ? "+" + percentFormat : percentFormat, batteryUseHistoryItem.chargingLevelScreenOff));
                tvValueInfo1.setTextColor(mActivity.getResources().getColor(batteryUseHistoryItem.chargingLevelScreenOff >= 0 ? R.color.color_green : R.color.color_prb_battery_discharging));
                tvInfoDes1.setText(R.string.charging_quantity_screen_off_description);
                speedCharge = Utils.calculateUseSpeed(batteryUseHistoryItem.chargingLevelScreenOff, batteryUseHistoryItem.chargingTimeScreenOff);
                tvValueInfo2.setText(String.format(Locale.getDefault(), !(speedCharge < 0) ? "+" + percentSecondFormat : percentSecondFormat, speedCharge));
                tvValueInfo2.setTextColor(mActivity.getResources().getColor(!(speedCharge < 0) ? R.color.color_green : idColorDischarging));
                break;
        }
    }

    /**
     * Discharge counterpart of updateDataCharged, with the same 14/15/16 cases. All values use the
     * discharge color regardless of sign, and only the screen-off case fills rows 3 and 4.
     */
    private void updateDataUsed(int value, BatteryUseHistoryItem batteryUseHistoryItem) {

        tvTitleInfo3.setText("");
        tvValueInfo3.setText("");
        tvInfoDes3.setText("");

        tvTitleInfo4.setText("");
        tvValueInfo4.setText("");
        tvInfoDes4.setText("");

        tvTitleInfo1.setText(mActivity.getString(R.string.used) + ":");
        tvTitleInfo2.setText(mActivity.getString(R.string.discharging_rate) + ":");
        tvInfoDes2.setText(R.string.discharging_rate_description);

        // End minus start. A session that fell from 70 to 40 gives -30, which prints as -30%
        // because only zero or positive numbers get an added minus.
        int dischargingLevelDiff = batteryUseHistoryItem.dischargingLevelEnd - batteryUseHistoryItem.dischargingLevelStart;
        // Screen-on usage is the total minus the screen-off usage, the same split as in the charge
        // case.
        int dischargingLevelScreenOn = dischargingLevelDiff - batteryUseHistoryItem.dischargingLevelUsedScreenOff;

        String percentFormat = "%d%%";
        String percentSecondFormat = "%.1f%% /h";
        switch (value) {
            // Total duration
            case 14:
                imgIconInfo.setImageResource(R.drawable.ic_schedule);
                tvTitleInfo.setText(R.string.total_time);
                tvValueInfo.setText(Utils.millisToHoursMinutes(batteryUseHistoryItem.dischargingDuration));
                tvValueInfo.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                tvDesInfo.setText(R.string.discharging_time_description);
                // A non-negative difference gets a minus prefixed, so 5 shows as -5% and 0 as -0%.
                // Negative values print their own sign.
                tvValueInfo1.setText(String.format(Locale.getDefault(), dischargingLevelDiff >= 0 ? "-" + percentFormat : percentFormat, dischargingLevelDiff));
                tvValueInfo1.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                tvInfoDes1.setText(R.string.discharging_quantity_description);
                double speedDischarge = Utils.calculateUseSpeed(dischargingLevelDiff, batteryUseHistoryItem.dischargingDuration);
                tvValueInfo2.setText(String.format(Locale.getDefault(), !(speedDischarge < 0) ? "-" + percentSecondFormat : percentSecondFormat, speedDischarge));
                tvValueInfo2.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                break;

            // Screen on
            case 15:
                imgIconInfo.setImageResource(R.drawable.ic_light_mode);
                tvTitleInfo.setText(R.string.screen_on);
                // Screen-on discharge time: total discharge time minus screen-off time.
                long durationChargingOn = batteryUseHistoryItem.dischargingDuration - batteryUseHistoryItem.dischargingTimeScreenOff;
                tvValueInfo.setText(Utils.millisToHoursMinutes(durationChargingOn));
                tvValueInfo.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                tvDesInfo.setText(R.string.discharging_screen_on_description);
                tvValueInfo1.setText(String.format(Locale.getDefault(), dischargingLevelScreenOn >= 0 ? "-" + percentFormat : percentFormat, dischargingLevelScreenOn));
                tvValueInfo1.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                tvInfoDes1.setText(R.string.discharging_quantity_screen_on_description);
                speedDischarge = Utils.calculateUseSpeed(dischargingLevelScreenOn, durationChargingOn);
                tvValueInfo2.setText(String.format(Locale.getDefault(), !(speedDischarge < 0) ? "-" + percentSecondFormat : percentSecondFormat, speedDischarge));
                tvValueInfo2.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                break;

            // Screen off
            case 16:
                imgIconInfo.setImageResource(R.drawable.ic_dark_mode);
                tvTitleInfo.setText(R.string.screen_off);
                tvValueInfo.setText(Utils.millisToHoursMinutes(batteryUseHistoryItem.dischargingTimeScreenOff));
                tvValueInfo.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                tvDesInfo.setText(R.string.discharging_screen_off_description);
                tvValueInfo1.setText(String.format(Locale.getDefault(), batteryUseHistoryItem.dischargingLevelUsedScreenOff >= 0 ? "-" + percentFormat : percentFormat, batteryUseHistoryItem.dischargingLevelUsedScreenOff));
                tvValueInfo1.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                tvInfoDes1.setText(R.string.discharging_quantity_screen_off_description);
                speedDischarge = Utils.calculateUseSpeed(batteryUseHistoryItem.dischargingLevelUsedScreenOff, batteryUseHistoryItem.dischargingTimeScreenOff);
                tvValueInfo2.setText(String.format(Locale.getDefault(), !(speedDischarge < 0) ? "-" + percentSecondFormat : percentSecondFormat, speedDischarge));
                tvValueInfo2.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));

                // Idle milliseconds become whole seconds (the fraction is dropped) and are split
                // into hours, minutes and seconds by integer division; hours do not wrap at 24.
                // For 3,725,000 ms: 3725 s, then 62 min and 5 s, then 1 h and 2 min, giving
                // 01:02:05.
                int idleSeconds = (int) (batteryUseHistoryItem.dischargingTimeIdleTotal / 1000);
                int idleMinutes = idleSeconds / 60;
                idleSeconds = idleSeconds % 60;
                int idleHours = idleMinutes / 60;
                idleMinutes = idleMinutes % 60;
                String idleTimeTotal = String.format(Locale.getDefault(), "%02d:%02d:%02d", idleHours, idleMinutes, idleSeconds);

                // Held-awake time is the screen-off time not spent idle, converted the same way.
                // With 7,200,000 ms screen-off and the idle time above, 3,475,000 ms remain, shown
                // as 00:57:55.
                int awakeSeconds = (int) ((batteryUseHistoryItem.dischargingTimeScreenOff - batteryUseHistoryItem.dischargingTimeIdleTotal) / 1000);
                int awakeMinutes = awakeSeconds / 60;
                awakeSeconds = awakeSeconds % 60;
                int awakeHours = awakeMinutes / 60;
                awakeMinutes = awakeMinutes % 60;
                String awakeTimeTotal = String.format(Locale.getDefault(), "%02d:%02d:%02d", awakeHours, awakeMinutes, awakeSeconds);

                // Among the history cases, rows 3 and 4 get content only here, after being blanked
                // at the top of the method.
                tvTitleInfo3.setText(mActivity.getString(R.string.deep_sleep) + ":");
                tvValueInfo3.setText(idleTimeTotal);
                tvValueInfo3.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                tvInfoDes3.setText(R.string.deep_sleep_description);

                tvTitleInfo4.setText(mActivity.getString(R.string.held_awake) + ":");
                tvValueInfo4.setText(awakeTimeTotal);
                tvValueInfo4.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                tvInfoDes4.setText(R.string.Held_awake_description);
                break;
        }
    }

    /**
     * Fills the panel for a session still in progress that is losing charge, using values the
     * caller has already computed or formatted. dataType codes here are 13 for total, 14 for
     * screen on and 15 for screen off, one lower than the history codes.
     */
    private void updateOngoingDischarging(
            int dataType,
            String durationTotal,
            String timeScreenOn,
            String timeScreenOff,
            int totalLevelUsed,
            double dischargingRateTotal,
            int levelUsedScreenOff,
            double dischargingRateScreenOff,
            int levelUsedScreenOn,
            double dischargingRateScreenOn,
            long chargingDuration,
            long idleTimeTotal) {

        tvTitleInfo3.setText("");
        tvValueInfo3.setText("");
        tvInfoDes3.setText("");

        tvTitleInfo4.setText("");
        tvValueInfo4.setText("");
        tvInfoDes4.setText("");

        tvTitleInfo1.setText(mActivity.getString(R.string.used) + ":");
        tvTitleInfo2.setText(mActivity.getString(R.string.discharging_rate) + ":");
        tvInfoDes2.setText(R.string.discharging_rate_description);

        // All texts are built before the switch, although each case uses only some of them. Zero
        // or positive numbers get a minus and negatives keep their own sign, so 4 becomes -4% and
        // -4 stays -4%.
        String totalLevelUsedText = String.format(Locale.getDefault(), totalLevelUsed < 0 ? "%d%%" : "-%d%%", totalLevelUsed);
        String dischargingRateTotalText = String.format(Locale.getDefault(), dischargingRateTotal < 0 ? "%.1f%% /h" : "-%.1f%% /h", dischargingRateTotal);
        String levelUsedScreenOffText = String.format(Locale.getDefault(), levelUsedScreenOff < 0 ? "%d%%" : "-%d%%", levelUsedScreenOff);
        String dischargingRateScreenOffText = String.format(Locale.getDefault(), dischargingRateScreenOff < 0 ? "%.1f%% /h" : "-%.1f%% /h", dischargingRateScreenOff);
        // The condition is written the other way round but gives the same result as the
        // neighbouring lines: a non-negative value gets the minus prefix.
        String levelUsedScreenOnText = String.format(Locale.getDefault(), levelUsedScreenOn >= 0 ? "-%d%%" : "%d%%", levelUsedScreenOn);
        String dischargingRateScreenOnText = String.format(Locale.getDefault(), dischargingRateScreenOn < 0 ? "%.1f%% /h" : "-%.1f%% /h", dischargingRateScreenOn);

        // Idle and awake times use the same hours:minutes:seconds split as updateDataUsed. Here
        // awake time is chargingDuration minus idleTimeTotal, both treated as milliseconds.
        int idleSeconds = (int) (idleTimeTotal / 1000);
        int idleMinutes = idleSeconds / 60;
        idleSeconds = idleSeconds % 60;
        int idleHours = idleMinutes / 60;
        idleMinutes = idleMinutes % 60;
        String idleTotalText = String.format(Locale.getDefault(), "%02d:%02d:%02d", idleHours, idleMinutes, idleSeconds);

        int awakeSeconds = (int) ((chargingDuration - idleTimeTotal) / 1000);
        int awakeMinutes = awakeSeconds / 60;
        awakeSeconds = awakeSeconds % 60;
        int awakeHours = awakeMinutes / 60;
        awakeMinutes = awakeMinutes % 60;
        String awakeTotalText = String.format(Locale.getDefault(), "%02d:%02d:%02d", awakeHours, awakeMinutes, awakeSeconds);

        // Any code outside 13 to 15 leaves the header and the values of rows 1 and 2 as they were.
        switch (dataType) {
            // Total duration
            case 13:
                imgIconInfo.setImageResource(R.drawable.ic_timer);
                tvTitleInfo.setText(R.string.total_time);
                tvValueInfo.setText(durationTotal);
                tvValueInfo.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                tvDesInfo.setText(R.string.discharging_time_description);
                tvValueInfo1.setText(totalLevelUsedText);
                tvValueInfo1.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                tvInfoDes1.setText(R.string.discharging_quantity_description);
                tvValueInfo2.setText(dischargingRateTotalText);
                tvValueInfo2.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                break;

            // Screen on
            case 14:
                imgIconInfo.setImageResource(R.drawable.ic_light_mode);
                tvTitleInfo.setText(R.string.screen_on);
                tvValueInfo.setText(timeScreenOn);
                tvValueInfo.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                tvDesInfo.setText(R.string.discharging_screen_on_description);
                tvValueInfo1.setText(levelUsedScreenOnText);
                tvValueInfo1.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                tvInfoDes1.setText(R.string.discharging_quantity_screen_on_description);
                tvValueInfo2.setText(dischargingRateScreenOnText);
                tvValueInfo2.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                break;

            // Screen off
            case 15:
                imgIconInfo.setImageResource(R.drawable.ic_dark_mode);
                tvTitleInfo.setText(R.string.screen_off);
                tvValueInfo.setText(timeScreenOff);
                tvValueInfo.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                tvDesInfo.setText(R.string.discharging_screen_off_description);
                tvValueInfo1.setText(levelUsedScreenOffText);
                tvValueInfo1.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                tvInfoDes1.setText(R.string.discharging_quantity_screen_off_description);
                tvValueInfo2.setText(dischargingRateScreenOffText);
                tvValueInfo2.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                // Only the screen-off case shows the deep sleep and held-awake rows.
                tvTitleInfo3.setText(mActivity.getString(R.string.deep_sleep) + ":");
                tvValueInfo3.setText(idleTotalText);
                tvValueInfo3.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                tvInfoDes3.setText(R.string.deep_sleep_description);

                tvTitleInfo4.setText(mActivity.getString(R.string.held_awake) + ":");
                tvValueInfo4.setText(awakeTotalText);
                tvValueInfo4.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
                tvInfoDes4.setText(R.string.Held_awake_description);
                break;
        }
    }

    /**
     * Closes the panel if it is open and returns true, so the caller can treat the back press as
     * consumed. When the panel is already hidden it returns false and does nothing else.
     */
    public boolean doBackPressed() {
        if (viewHistoryInfoDetail.getVisibility() == View.VISIBLE) {

            // The callback runs before the slide-out starts, while the panel still reports
            // VISIBLE.
            if (mViewInfoDetailCloseCallback != null) mViewInfoDetailCloseCallback.onViewClose();

            Animation animationSlideOut = AnimationUtils.loadAnimation(mActivity, R.anim.slide_out_bottom);
            animationSlideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    viewHistoryInfoDetail.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Visibility switches to GONE at once, before the animation plays. A second press
            // during the slide-out therefore returns false and does not notify the callback again.
            viewHistoryInfoDetail.setVisibility(View.GONE);
            viewHistoryInfoDetail.startAnimation(animationSlideOut);
            return true;
        }
        return false;
    }

    /**
     * Applies regular type to titles and descriptions and bold to values. The constructor already
     * runs it once, after initView.
     */
    public void initFonts() {
        mFontsUtils.setProductSansRegular(tvTitleInfo);
        mFontsUtils.setProductSansBold(tvValueInfo);
        mFontsUtils.setProductSansRegular(tvDesInfo);

        mFontsUtils.setProductSansRegular(tvTitleInfo1);
        mFontsUtils.setProductSansBold(tvValueInfo1);
        mFontsUtils.setProductSansRegular(tvInfoDes1);

        mFontsUtils.setProductSansRegular(tvTitleInfo2);
        mFontsUtils.setProductSansBold(tvValueInfo2);
        mFontsUtils.setProductSansRegular(tvInfoDes2);

        mFontsUtils.setProductSansRegular(tvTitleInfo3);
        mFontsUtils.setProductSansBold(tvValueInfo3);
        mFontsUtils.setProductSansRegular(tvInfoDes3);

        mFontsUtils.setProductSansRegular(tvTitleInfo4);
        mFontsUtils.setProductSansBold(tvValueInfo4);
        mFontsUtils.setProductSansRegular(tvInfoDes4);
    }

    /**
     * Replaces any earlier listener. Passing null turns off the close notification, because
     * doBackPressed checks for null.
     */
    public void setViewInfoDetailCloseCallback(ViewInfoDetailClose viewInfoDetailCloseCallback) {
        this.mViewInfoDetailCloseCallback = viewInfoDetailCloseCallback;
    }

    /**
     * Entry point for live session values. A positive levelChangeTotal selects the charging texts;
     * zero or a negative change selects the discharging texts. The panel opens only when
     * isShowInfoNow is true, so calls with false refresh the texts without replaying the slide-in.
     * The extra-row block's visibility is not changed here.
     */
    public void showDetailForOngoing(boolean isShowInfoNow, int dataType,
                                     int levelChangeTotal,
                                     String durationTotal,
                                     String timeScreenOn,
                                     String timeScreenOff,
                                     int totalLevelUsed,
                                     double dischargingRateTotal,
                                     int levelUsedScreenOff,
                                     double dischargingRateScreenOff,
                                     int levelUsedScreenOn,
                                     double dischargingRateScreenOn,
                                     long chargingDuration,
                                     long idleTimeTotal) {
        if (levelChangeTotal > 0) {
            // Arguments are passed by position: totalLevelUsed and the discharging rates fill the
            // charging method's level-change and rate parameters. chargingDuration and
            // idleTimeTotal are not passed on this branch.
            updateOngoingCharging(dataType,
                    durationTotal,
                    timeScreenOn,
                    timeScreenOff,
                    totalLevelUsed,
                    dischargingRateTotal,
                    levelUsedScreenOff,
                    dischargingRateScreenOff,
                    levelUsedScreenOn,
                    dischargingRateScreenOn);
        } else {
            updateOngoingDischarging(dataType,
                    durationTotal,
                    timeScreenOn,
                    timeScreenOff,
                    totalLevelUsed,
                    dischargingRateTotal,
                    levelUsedScreenOff,
                    dischargingRateScreenOff,
                    levelUsedScreenOn,
                    dischargingRateScreenOn,
                    chargingDuration,
                    idleTimeTotal);
        }

        if (isShowInfoNow) {
            showViewDetail();
        }
    }

    /**
     * Chooses charge or use wording from the stored item: a positive chargingDuration means a
     * charge session, zero or negative means a use session. It neither opens the panel nor shows
     * the extra rows; showHistoryItemInfoDetail does both around this call.
     */
    public void showHistoryInfoDetail(int value, BatteryUseHistoryItem batteryUseHistoryItem) {
        if (batteryUseHistoryItem.chargingDuration > 0) {
            updateDataCharged(value, batteryUseHistoryItem);
        } else {
            updateDataUsed(value, batteryUseHistoryItem);
        }
    }

    /**
     * Shows a single-value detail without the extra rows. idColorValue goes straight to
     * setTextColor, so it must be a resolved color value, not a color resource id. idIcon, idTitle
     * and idDes are resource ids.
     */
    public void showHistoryItemInfoDetail(int idIcon, int idTitle, String value, int idColorValue, int idDes) {
        viewMoreInfoDetail.setVisibility(View.GONE);

        imgIconInfo.setImageResource(idIcon);
        tvTitleInfo.setText(idTitle);
        tvValueInfo.setText(value);
        tvValueInfo.setTextColor(idColorValue);
        tvDesInfo.setText(idDes);

        showViewDetail();
    }

    /**
     * Changes only the icon and description before opening. Title, value and value color stay as
     * the previous call left them.
     */
    public void showTimeRemainingInfoDetail(int idIcon, int idDes) {
        viewMoreInfoDetail.setVisibility(View.GONE);

        imgIconInfo.setImageResource(idIcon);
        tvDesInfo.setText(idDes);

        showViewDetail();
    }

    /**
     * Session count view. The header shows the sum of the three counts and each count gets its own
     * row: 2 normal, 5 healthy and 1 overcharged show 8 on top. Row 4 is cleared, then the panel
     * opens.
     */
    public void updateHistoryItemInfoDetail(int normalCount,
                                            int healthyCount,
                                            int overchargedCount) {
        viewMoreInfoDetail.setVisibility(View.VISIBLE);

        imgIconInfo.setImageResource(R.drawable.ic_charger);
        tvTitleInfo.setText(R.string.session_count);
        // Integer sum, formatted with the default locale, so digits follow the device locale.
        tvValueInfo.setText(String.format(Locale.getDefault(), "%d", normalCount + healthyCount + overchargedCount));
        tvValueInfo.setTextColor(mActivity.getResources().getColor(R.color.color_green));
        tvDesInfo.setText(R.string.session_count_description);

        tvValueInfo1.setText(String.format(Locale.getDefault(), "%d", normalCount));
        tvValueInfo1.setTextColor(mActivity.getResources().getColor(R.color.color_battery_charge_normal));
        tvTitleInfo1.setText(mActivity.getString(R.string.charge_record_normal) + ":");
        tvInfoDes1.setText(R.string.state_normal_description);

        tvValueInfo2.setText(String.format(Locale.getDefault(), "%d", healthyCount));
        tvValueInfo2.setTextColor(mActivity.getResources().getColor(R.color.color_green));
        tvTitleInfo2.setText(mActivity.getString(R.string.charge_record_healthy) + ":");
        tvInfoDes2.setText(R.string.state_healthy_description);

        tvValueInfo3.setText(String.format(Locale.getDefault(), "%d", overchargedCount));
        tvValueInfo3.setTextColor(mActivity.getResources().getColor(R.color.color_battery_charge_over));
        tvTitleInfo3.setText(mActivity.getString(R.string.charge_record_overcharged) + ":");
        tvInfoDes3.setText(R.string.state_overcharged_description);

        tvTitleInfo4.setText("");
        tvValueInfo4.setText("");
        tvInfoDes4.setText("");

        showViewDetail();
    }

    /**
     * This and the following overloads refresh the panel in place. They never call showViewDetail
     * and change only the fields they are given. Colors here are color values passed to
     * setTextColor, not resource ids.
     */
    public void updateHistoryItemInfoDetail(int idIcon, String value, int idColorValue, int idDes) {
        imgIconInfo.setImageResource(idIcon);
        tvValueInfo.setText(value);
        tvValueInfo.setTextColor(idColorValue);
        tvDesInfo.setText(idDes);
    }

    /**
     * Leaves the value color and the description unchanged.
     */
    public void updateHistoryItemInfoDetail(int idIcon, String value) {
        imgIconInfo.setImageResource(idIcon);
        tvValueInfo.setText(value);
    }

    /**
     * Keeps the current icon and description.
     */
    public void updateHistoryItemInfoDetail(String value, int idColorValue) {
        tvValueInfo.setText(value);
        tvValueInfo.setTextColor(idColorValue);
    }

    public void updateHistoryItemInfoDetail(String value) {
        tvValueInfo.setText(value);
    }

    /**
     * Charging counterpart of updateOngoingDischarging, with the same 13/14/15 codes. Unlike the
     * discharge version, a value switches to the discharge color when its level change or rate is
     * negative. It is public and never opens the panel.
     */
    public void updateOngoingCharging(int dataType,
                                      String durationTotal,
                                      String timeScreenOn,
                                      String timeScreenOff,
                                      int levelChangeTotal,
                                      double chargingRateTotal,
                                      int levelChangeScreenOff,
                                      double chargingRateScreenOff,
                                      int levelChangeScreenOn,
                                      double chargingRateScreenOn) {

        tvTitleInfo3.setText("");
        tvValueInfo3.setText("");
        tvInfoDes3.setText("");

        tvTitleInfo4.setText("");
        tvValueInfo4.setText("");
        tvInfoDes4.setText("");

        tvTitleInfo1.setText(mActivity.getString(R.string.charged) + ":");
        tvTitleInfo2.setText(mActivity.getString(R.string.charging_rate) + ":");
        tvInfoDes2.setText(R.string.charging_rate_description);

        // Zero or positive values get a plus and negatives keep their own minus: 12 gives +12%, -2
        // gives -2%, and a rate of 6.0 gives +6.0% /h.
        String levelChangeTotalText = String.format(Locale.getDefault(), levelChangeTotal < 0 ? "%d%%" : "+%d%%", levelChangeTotal);
        String dischargingRateTotalText = String.format(Locale.getDefault(), chargingRateTotal < 0 ? "%.1f%% /h" : "+%.1f%% /h", chargingRateTotal);
        String levelChangeScreenOffText = String.format(Locale.getDefault(), levelChangeScreenOff < 0 ? "%d%%" : "+%d%%", levelChangeScreenOff);
        String dischargingRateScreenOffText = String.format(Locale.getDefault(), chargingRateScreenOff < 0 ? "%.1f%% /h" : "+%.1f%% /h", chargingRateScreenOff);
        String levelChangeScreenOnText = String.format(Locale.getDefault(), levelChangeScreenOn >= 0 ? "+%d%%" : "%d%%", levelChangeScreenOn);
        String dischargingRateScreenOnText = String.format(Locale.getDefault(), chargingRateScreenOn < 0 ? "%.1f%% /h" : "+%.1f%% /h", chargingRateScreenOn);

        switch (dataType) {
            // Total duration
            case 13:
                imgIconInfo.setImageResource(R.drawable.ic_timer);
                tvTitleInfo.setText(R.string.charge_duration);
                tvValueInfo.setText(durationTotal);
                tvValueInfo.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                tvDesInfo.setText(R.string.charging_time_description);
                tvValueInfo1.setText(levelChangeTotalText);
                tvValueInfo1.setTextColor(mActivity.getResources().getColor(levelChangeTotal < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                tvInfoDes1.setText(R.string.charging_quantity_description);
                tvValueInfo2.setText(dischargingRateTotalText);
                tvValueInfo2.setTextColor(mActivity.getResources().getColor(chargingRateTotal < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                break;

            // Screen on
            case 14:
                imgIconInfo.setImageResource(R.drawable.ic_light_mode);
                tvTitleInfo.setText(R.string.screen_on);
                tvValueInfo.setText(timeScreenOn);
                tvValueInfo.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                tvDesInfo.setText(R.string.charging_screen_on_description);
                tvValueInfo1.setText(levelChangeScreenOnText);
                tvValueInfo1.setTextColor(mActivity.getResources().getColor(levelChangeScreenOn < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                tvInfoDes1.setText(R.string.charging_quantity_screen_on_description);
                tvValueInfo2.setText(dischargingRateScreenOnText);
                tvValueInfo2.setTextColor(mActivity.getResources().getColor(chargingRateScreenOn < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                break;

            // Screen off
            case 15:
                imgIconInfo.setImageResource(R.drawable.ic_dark_mode);
                tvTitleInfo.setText(R.string.screen_off);
                tvValueInfo.setText(timeScreenOff);
                tvValueInfo.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                tvDesInfo.setText(R.string.charging_screen_off_description);
                tvValueInfo1.setText(levelChangeScreenOffText);
                tvValueInfo1.setTextColor(mActivity.getResources().getColor(levelChangeScreenOff < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                tvInfoDes1.setText(R.string.charging_quantity_screen_off_description);
                tvValueInfo2.setText(dischargingRateScreenOffText);
                tvValueInfo2.setTextColor(mActivity.getResources().getColor(chargingRateScreenOff < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                break;
        }
    }

    /**
     * Main entry for a stored session. It hides the extra rows, fills the panel by dataType (12
     * for charging status, 13 for charger type, 14 to 16 for duration and the screen splits), and
     * always opens the panel at the end. Any other code opens it with whatever text is already
     * there.
     */
    public void showHistoryItemInfoDetail(final int dataType, BatteryUseHistoryItem model) {
        viewMoreInfoDetail.setVisibility(View.GONE);
        switch (dataType) {
            // Charging status
            case 12:
                tvTitleInfo.setText(R.string.charging_status);
                // Status codes 0, 1 and 2 map to healthy, normal and overcharged. Any other code
                // puts the no-record text in both the value and the description.
                switch (model.chargingStatus) {
                    case 0:
                        tvValueInfo.setText(R.string.charge_record_healthy);
                        tvValueInfo.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                        imgIconInfo.setImageResource(R.drawable.ic_mood);
                        tvDesInfo.setText(R.string.state_healthy_description);
                        break;
                    case 1:
                        tvValueInfo.setText(R.string.charge_record_normal);
                        tvValueInfo.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                        imgIconInfo.setImageResource(R.drawable.ic_sentiment_neutral);
                        tvDesInfo.setText(R.string.state_normal_description);
                        break;
                    case 2:
                        tvValueInfo.setText(R.string.charge_record_overcharged);
                        tvValueInfo.setTextColor(mActivity.getResources().getColor(R.color.color_battery_charge_over));
                        imgIconInfo.setImageResource(R.drawable.ic_sentiment_very_dissatisfied);
                        tvDesInfo.setText(R.string.state_overcharged_description);
                        break;

                    default:
                        tvValueInfo.setText(R.string.no_charger_record);
                        tvValueInfo.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                        imgIconInfo.setImageResource(R.drawable.ic_sentiment_worried);
                        tvDesInfo.setText(R.string.no_charger_record);
                        break;
                }
                break;
            // Charger type
            case 13:
                tvTitleInfo.setText(R.string.charger_type);
                switch (model.chargingMode) {
                    // chargingMode is compared with the platform plug-type constants. Unmatched
                    // values, including 0, fall through to the no-record text and a generic power
                    // icon.
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        tvValueInfo.setText("AC");
                        imgIconInfo.setImageResource(R.drawable.ic_electrical_services);
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        tvValueInfo.setText("USB");
                        imgIconInfo.setImageResource(R.drawable.ic_usb);
                        break;
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        tvValueInfo.setText("WIRELESS");
                        imgIconInfo.setImageResource(R.drawable.ic_lightning_stand);
                        break;
                    case BatteryManager.BATTERY_PLUGGED_DOCK:
                        tvValueInfo.setText("DOCK");
                        imgIconInfo.setImageResource(R.drawable.ic_dock);
                        break;
                    default:
                        tvValueInfo.setText(R.string.no_charger_record);
                        imgIconInfo.setImageResource(R.drawable.ic_settings_power);
                        break;
                }
                // Color and description are set once after the inner switch because they are the
                // same for every plug type.
                tvValueInfo.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                tvDesInfo.setText(R.string.charging_status_description);
                break;
            // Duration, screen on, screen off
            case 14:
            case 15:
            case 16:
                // The extra rows are shown again after being hidden at the top of the method. The
                // code is passed on unchanged, since the history update methods use the same 14 to
                // 16 codes.
                viewMoreInfoDetail.setVisibility(View.VISIBLE);
                showHistoryInfoDetail(dataType, model);
                break;
        }

        // Opening comes after the content is written, so the slide-in already shows the new
        // values.
        showViewDetail();
    }
}
