/*
 * Fills and shows a slide-up panel with the details of one battery history record, using views
 * that already exist in the hosting activity's layout. The constructor looks up each view once and
 * sets its typeface. showHistoryInfoDetail then chooses the charging or the discharging fill by
 * whether the record's chargingDuration is positive. That fill writes texts, colours, icons,
 * section visibility and the progress bar, and the panel then slides in from the bottom. Both
 * fills write to the same views, so each resets the titles, colours and section visibility that
 * the other one changes. doBackPressed lets the activity close the panel with a slide-out and
 * reports whether it did so.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.charginghistory;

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
import bralarix.smartcharging.batterysaver.batterydoctor.view.RoundCornerProgressBar;

import java.util.Locale;

/**
 * Keeps no record between calls. The only state it holds is the view references and the panel's
 * visibility. The item passed to showHistoryInfoDetail is read once, and its screen-off fields may
 * be rewritten in place.
 */
public class SubViewItemHistoryInfo {
    /**
     * Host activity that supplies every view, colour, string and animation used here. Its content
     * layout must already contain all the looked-up ids before this object is built.
     */
    private final AppCompatActivity mActivity;
    /**
     * Typeface helper, used only once, from setFonts.
     */
    private final FontsUtils mFontsUtils;
    /**
     * Scroll container that showDetailView moves back to the top before each reveal.
     */
    private NestedScrollView mNestedScrollView;
    /**
     * Root of the detail panel. Its visibility is the open or closed state that doBackPressed
     * checks.
     */
    private View viewSubHistoryInfo;
    private TextView tvHistoryType;
    private TextView tvChargingHistoryTime;
    /**
     * Section holding the charge quality status; it is shown only for charging records.
     */
    private View viewHistoryChargeStatus;
    private TextView tvLastChargeStatus;
    private ImageView imgLastChargeStatus;
    /**
     * Section holding the plug type; it is shown only for charging records.
     */
    private View viewHistoryChargeType;
    private TextView tvLastChargeMode;
    private ImageView imgLastChargeMode;
    /**
     * Start and end levels and times, shown at the two ends of the bar.
     */
    private TextView tvUseLevelStart;
    private TextView tvUseLevelEnd;
    private TextView tvUseTimeStart;
    private TextView tvUseTimeEnd;
    /**
     * In both fills this bar receives a base value, the size of the change and a remainder, and
     * these three always add up to 100.
     */
    public RoundCornerProgressBar prbChargingTime;
    private TextView tvFullChargingTime;
    private TextView tvOverchargedChargingTime;
    public TextView tvTotalUseTitle;
    public TextView tvTotalUseValue;
    /**
     * Holds the full-charge and overcharge durations. It is hidden for discharging records, and
     * for charging records where neither duration is positive.
     */
    private View viewChargingSubInfo;
    private TextView tvTotalTimeTitle;
    private TextView tvTotalTime;
    private TextView tvTotalRateTitle;
    private TextView tvTotalRateValue;
    private TextView tvTotalCapacityValue;
    private TextView tvTotalCapacityRateValue;
    public TextView tvScreenOnUseTitle;
    public TextView tvScreenOnUseValue;
    private TextView tvScreenOnUseCapacityValue;
    private TextView tvScreenOnUseRateTitle;
    private TextView tvScreenOnUseRateValue;
    private TextView tvScreenOnUseCapacityRateValue;
    public TextView tvScreenOffUseTitle;
    public TextView tvScreenOffUseValue;
    private TextView tvScreenOffUseCapacityValue;
    private TextView tvScreenOffUseRateTitle;
    private TextView tvScreenOffUseRateValue;
    private TextView tvScreenOffUseCapacityRateValue;
    /**
     * Screen-on and screen-off durations. Their text colour follows the record type.
     */
    private TextView tvDurationScreenOn;
    private TextView tvDurationScreenOff;
    /**
     * Icon beside the total change. It switches between a plus drawable and a change drawable
     * depending on the record type.
     */
    private ImageView imgBatteryChange;
    /**
     * Deep sleep and held awake section, shown only for discharging records.
     */
    private View viewDeepSleepInfo;
    private TextView tvDeepSleepTime;
    private TextView tvDeepSleepUse;
    private TextView tvHeldAwakeTime;
    private TextView tvHeldAwakeUse;

    /**
     * The order of the two calls matters. initView fills the fields that setFonts reads, so
     * calling setFonts first would pass null views to the font helper. The panel ends up hidden
     * after construction.
     */
    public SubViewItemHistoryInfo(AppCompatActivity appCompatActivity, FontsUtils fontUtils) {
        this.mActivity = appCompatActivity;
        this.mFontsUtils = fontUtils;
        initView();
        setFonts();
    }

    /**
     * Looks each view up by id in the activity once. Any id missing from the current layout leaves
     * its field null, and the first later use of that field throws.
     */
    private void initView() {
        viewSubHistoryInfo = mActivity.findViewById(R.id.sub_view_history_information);
        // Starts closed, so doBackPressed returns false until a record has been shown.
        viewSubHistoryInfo.setVisibility(View.GONE);
        viewHistoryChargeStatus = mActivity.findViewById(R.id.view_history_charge_status);
        viewHistoryChargeType = mActivity.findViewById(R.id.view_history_charger_type);
        mNestedScrollView = mActivity.findViewById(R.id.nested_scroll_view_information);
        tvHistoryType = mActivity.findViewById(R.id.tv_history_type);
        tvChargingHistoryTime = mActivity.findViewById(R.id.tv_history_charging_time);
        tvLastChargeStatus = mActivity.findViewById(R.id.tv_history_charging_status);
        imgLastChargeStatus = mActivity.findViewById(R.id.img_history_charging_status);

        tvLastChargeMode = mActivity.findViewById(R.id.tv_history_charging_mode);
        imgLastChargeMode = mActivity.findViewById(R.id.img_history_charging_mode);

        tvUseLevelStart = mActivity.findViewById(R.id.tv_history_level_start);
        tvUseLevelEnd = mActivity.findViewById(R.id.tv_history_level_end);
        tvUseTimeStart = mActivity.findViewById(R.id.tv_history_charging_time_start);
        tvUseTimeEnd = mActivity.findViewById(R.id.tv_history_charging_time_end);
        prbChargingTime = mActivity.findViewById(R.id.prg_history_charging_time);

        tvFullChargingTime = mActivity.findViewById(R.id.tv_full_charging_time_value);
        tvOverchargedChargingTime = mActivity.findViewById(R.id.tv_overcharged_charging_time_value);

        // Overall totals row: duration, change in percent and capacity, and both rates, with
        // titles that each fill rewrites.
        viewChargingSubInfo = mActivity.findViewById(R.id.view_history_charging_sub_info);
        tvTotalTime = mActivity.findViewById(R.id.tv_history_charged_time_value);
        tvTotalTimeTitle = mActivity.findViewById(R.id.tv_history_charged_time);
        tvTotalUseTitle = mActivity.findViewById(R.id.tv_history_charged);
        tvTotalUseValue = mActivity.findViewById(R.id.tv_history_charged_value);
        tvTotalCapacityValue = mActivity.findViewById(R.id.tv_history_charged_capacity);
        tvTotalRateTitle = mActivity.findViewById(R.id.tv_history_charged_rate);
        tvTotalRateValue = mActivity.findViewById(R.id.tv_history_charged_rate_value);
        tvTotalCapacityRateValue = mActivity.findViewById(R.id.tv_history_charged_capacity_rate);
        imgBatteryChange = mActivity.findViewById(R.id.img_history_charged);

        // Screen-on row. Its labels are filled by subtraction from the totals in both fills.
        tvDurationScreenOn = mActivity.findViewById(R.id.tv_history_screen_on_time);
        tvScreenOnUseTitle = mActivity.findViewById(R.id.tv_history_screen_on_charged);
        tvScreenOnUseValue = mActivity.findViewById(R.id.tv_history_screen_on_percent);
        tvScreenOnUseCapacityValue = mActivity.findViewById(R.id.tv_history_screen_on_capacity);
        tvScreenOnUseRateTitle = mActivity.findViewById(R.id.tv_history_screen_on_rate);
        tvScreenOnUseRateValue = mActivity.findViewById(R.id.tv_history_screen_on_rate_percent);
        tvScreenOnUseCapacityRateValue = mActivity.findViewById(R.id.tv_history_screen_on_rate_capacity);

        // Sleep breakdown fields, written only by updateDataUsed.
        viewDeepSleepInfo = mActivity.findViewById(R.id.view_deep_sleep_info);
        tvDeepSleepTime = mActivity.findViewById(R.id.tv_info_deep_sleep_time);
        tvDeepSleepUse = mActivity.findViewById(R.id.tv_info_deep_sleep_use);
        tvHeldAwakeTime = mActivity.findViewById(R.id.tv_info_held_awake_time);
        tvHeldAwakeUse = mActivity.findViewById(R.id.tv_info_held_awake_use_info);

        // Screen-off row, filled straight from the record's screen-off fields.
        tvDurationScreenOff = mActivity.findViewById(R.id.tv_history_screen_off_time);
        tvScreenOffUseTitle = mActivity.findViewById(R.id.tv_history_screen_off_charged);
        tvScreenOffUseValue = mActivity.findViewById(R.id.tv_history_screen_off_percent);
        tvScreenOffUseCapacityValue = mActivity.findViewById(R.id.tv_history_screen_off_capacity);
        tvScreenOffUseRateTitle = mActivity.findViewById(R.id.tv_history_screen_off_rate);
        tvScreenOffUseRateValue = mActivity.findViewById(R.id.tv_history_screen_off_rate_percent);
        tvScreenOffUseCapacityRateValue = mActivity.findViewById(R.id.tv_history_screen_off_rate_capacity);
    }

    /**
     * Values get the bold face and their labels get the regular face. Labels whose text never
     * changes are looked up by id here rather than kept as fields.
     */
    private void setFonts() {
        mFontsUtils.setProductSansBold(tvHistoryType);
        mFontsUtils.setProductSansRegular(tvChargingHistoryTime);
        mFontsUtils.setProductSansBold(tvLastChargeStatus);
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_history_charging_status_title));
        mFontsUtils.setProductSansBold(tvLastChargeMode);
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_history_charging_mode_title));
        mFontsUtils.setProductSansBold(tvUseLevelStart);
        mFontsUtils.setProductSansBold(tvUseLevelEnd);
        mFontsUtils.setProductSansBold(tvUseTimeStart);
        mFontsUtils.setProductSansBold(tvUseTimeEnd);
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_full_charging_time));
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_overcharged_charging_time));

        mFontsUtils.setProductSansBold(tvFullChargingTime);
        mFontsUtils.setProductSansBold(tvOverchargedChargingTime);

        mFontsUtils.setProductSansBold(tvTotalTime);
        mFontsUtils.setProductSansRegular(tvTotalTimeTitle);
        mFontsUtils.setProductSansBold(tvTotalUseValue);
        mFontsUtils.setProductSansBold(tvTotalCapacityValue);
        mFontsUtils.setProductSansRegular(tvTotalUseTitle);
        mFontsUtils.setProductSansBold(tvTotalRateValue);
        mFontsUtils.setProductSansBold(tvTotalCapacityRateValue);
        mFontsUtils.setProductSansRegular(tvTotalRateTitle);
        mFontsUtils.setProductSansBold(tvDurationScreenOn);
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_history_screen_on));
        mFontsUtils.setProductSansBold(tvScreenOnUseValue);
        mFontsUtils.setProductSansBold(tvScreenOnUseCapacityValue);
        mFontsUtils.setProductSansRegular(tvScreenOnUseTitle);
        mFontsUtils.setProductSansBold(tvScreenOnUseRateValue);
        mFontsUtils.setProductSansBold(tvScreenOnUseCapacityRateValue);
        mFontsUtils.setProductSansRegular(tvScreenOnUseRateTitle);
        mFontsUtils.setProductSansBold(tvDurationScreenOff);
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_history_screen_off));
        mFontsUtils.setProductSansBold(tvScreenOffUseValue);
        mFontsUtils.setProductSansBold(tvScreenOffUseCapacityValue);
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_history_screen_off_charged));
        mFontsUtils.setProductSansBold(tvScreenOffUseRateValue);
        mFontsUtils.setProductSansBold(tvScreenOffUseCapacityRateValue);
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_history_screen_off_rate));

        mFontsUtils.setProductSansRegular(tvDeepSleepTime);
        mFontsUtils.setProductSansRegular(tvDeepSleepUse);
        mFontsUtils.setProductSansRegular(tvHeldAwakeTime);
        mFontsUtils.setProductSansRegular(tvHeldAwakeUse);
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_info_deep_sleep));
        mFontsUtils.setProductSansRegular(mActivity.findViewById(R.id.tv_info_held_awake));

    }

    /**
     * Loads the slide-in animation and scrolls the scroll view back to the top, so a new record
     * does not open at the previous scroll offset. It then makes the panel visible and starts the
     * animation on it. When the animation ends, the listener clears it from the panel.
     */
    private void showDetailView() {
        Animation transfer = AnimationUtils.loadAnimation(mActivity, R.anim.slide_from_bottom);
        transfer.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                viewSubHistoryInfo.clearAnimation();
            }
        });

        mNestedScrollView.smoothScrollTo(0, 0);
        viewSubHistoryInfo.setVisibility(View.VISIBLE);
        viewSubHistoryInfo.startAnimation(transfer);
    }

    /**
     * Fills the panel for a charging record. Titles, colours, icons and section visibility are set
     * here even where they look constant, because updateDataUsed writes to the same views and its
     * values would otherwise stay from the previous record.
     */
    private void updateDataCharged(BatteryUseHistoryItem batteryInformationEntity) {
        viewHistoryChargeStatus.setVisibility(View.VISIBLE);
        viewHistoryChargeType.setVisibility(View.VISIBLE);
        viewDeepSleepInfo.setVisibility(View.GONE);
        tvHistoryType.setText(R.string.charged);
        tvTotalTimeTitle.setText(R.string.charge_duration);
        tvTotalUseTitle.setText(R.string.charge_quantity);
        tvTotalRateTitle.setText(R.string.charging_rate);
        tvScreenOnUseTitle.setText(R.string.charged);
        tvScreenOnUseRateTitle.setText(R.string.charging_rate);
        tvScreenOffUseTitle.setText(R.string.charged);
        tvScreenOffUseRateTitle.setText(R.string.charging_rate);
        imgBatteryChange.setImageResource(R.drawable.ic_battery_plus);

        // Headline and durations use green for charging records; updateDataUsed switches them to
        // the discharging colour.
        tvHistoryType.setTextColor(mActivity.getResources().getColor(R.color.color_green));
        tvTotalTime.setTextColor(mActivity.getResources().getColor(R.color.color_green));
        tvDurationScreenOn.setTextColor(mActivity.getResources().getColor(R.color.color_green));
        tvDurationScreenOff.setTextColor(mActivity.getResources().getColor(R.color.color_green));

        // The header shows the instant at which the record started.
        tvChargingHistoryTime.setText(Utils.convertLongToDayDateTime(batteryInformationEntity.timeStartRecord));

        // 0 = healthy, 1 = normal, 2 = overcharged, anything else = no record
        switch (batteryInformationEntity.chargingStatus) {
            case 0:
                tvLastChargeStatus.setText(R.string.charge_record_healthy);
                tvLastChargeStatus.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                imgLastChargeStatus.setImageResource(R.drawable.ic_mood);
                break;
            case 1:
                tvLastChargeStatus.setText(R.string.charge_record_normal);
                tvLastChargeStatus.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                imgLastChargeStatus.setImageResource(R.drawable.ic_sentiment_neutral);
                break;
            case 2:
                tvLastChargeStatus.setText(R.string.charge_record_overcharged);
                imgLastChargeStatus.setImageResource(R.drawable.ic_sentiment_very_dissatisfied);
                tvLastChargeStatus.setTextColor(mActivity.getResources().getColor(R.color.color_battery_charge_over));
                break;
            default:
                tvLastChargeStatus.setText(R.string.no_charger_record);
                tvLastChargeStatus.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                imgLastChargeStatus.setImageResource(R.drawable.ic_sentiment_worried);
                break;
        }

        // Plug types: 1 = AC, 2 = USB, 4 = wireless, 8 = dock
        switch (batteryInformationEntity.chargingMode) {
            case 1:
                tvLastChargeMode.setText("AC");
                imgLastChargeMode.setImageResource(R.drawable.ic_electrical_services);
                break;
            case 2:
                tvLastChargeMode.setText("USB");
                imgLastChargeMode.setImageResource(R.drawable.ic_usb);
                break;
            case 4:
                tvLastChargeMode.setText("WIRELESS");
                imgLastChargeMode.setImageResource(R.drawable.ic_lightning_stand);
                break;
            case 8:
                tvLastChargeMode.setText("DOCK");
                imgLastChargeMode.setImageResource(R.drawable.ic_dock);
                break;
            default:
                tvLastChargeMode.setText(R.string.no_charger_record);
                imgLastChargeMode.setImageResource(R.drawable.ic_settings_power);
                break;
        }

        // Net change in percentage points, positive when the level rose. For example, start 30 and
        // end 80 give 50, while start 70 and end 60 give -10.
        int level = batteryInformationEntity.chargingLevelEnd - batteryInformationEntity.chargingLevelStart;

        tvUseLevelStart.setText(String.format(Locale.getDefault(), "%d%%", batteryInformationEntity.chargingLevelStart));
        tvUseLevelEnd.setText(String.format(Locale.getDefault(), "%d%%", batteryInformationEntity.chargingLevelEnd));

        // The level texts turn to the discharging colour only when the level fell during the
        // charging record.
        if (batteryInformationEntity.chargingLevelEnd < batteryInformationEntity.chargingLevelStart) {
            tvUseLevelStart.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
            tvUseLevelEnd.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
        } else {
            tvUseLevelStart.setTextColor(mActivity.getResources().getColor(R.color.color_green));
            tvUseLevelEnd.setTextColor(mActivity.getResources().getColor(R.color.color_green));
        }

        // A negative value already carries a minus from %d, so only values of zero or more get an
        // explicit plus. For example, 50 shows as +50%, -10 stays -10% and 0 shows as +0%.
        tvTotalUseValue.setText(String.format(Locale.getDefault(), level < 0 ? "%d%%" : "+%d%%", level));
        tvTotalUseValue.setTextColor(mActivity.getResources().getColor(level < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));

        // Total capacity change, using the same sign rule, with the unit string from resources
        // appended.
        String result = String.format(Locale.getDefault(), batteryInformationEntity.chargingCapacityTotal < 0 ? "%d" : "+%d", batteryInformationEntity.chargingCapacityTotal) + mActivity.getString(R.string.capacity_unit);
        tvTotalCapacityValue.setText(result);

        // Percent-per-hour rate, computed by Utils.calculateUseSpeed from the level change and the
        // charge duration. Its sign picks both the prefix and the colour.
        double changeUseSpeed = Utils.calculateUseSpeed(level, batteryInformationEntity.chargingDuration);

        // Printed with one decimal place in the default locale. For example, a rate of 12.34 shows
        // as +12.3% /h.
        String percentPerHour = String.format(Locale.getDefault(), changeUseSpeed < 0 ? "%.1f%% /h" : "+%.1f%% /h", changeUseSpeed);
        tvTotalRateValue.setText(percentPerHour);
        tvTotalRateValue.setTextColor(mActivity.getResources().getColor(changeUseSpeed < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));

        // The same helper, applied to capacity instead of percent. It is printed with no decimals
        // and an mA suffix, e.g. 450.4 shows as +450mA.
        double changeCapacitySpeed = Utils.calculateUseSpeed(batteryInformationEntity.chargingCapacityTotal, batteryInformationEntity.chargingDuration);

        String capacityUsed = String.format(Locale.getDefault(), changeCapacitySpeed < 0 ? "%.0fmA" : "+%.0fmA", changeCapacitySpeed);
        tvTotalCapacityRateValue.setText(capacityUsed);

        // The end instant is the start plus the duration, both treated as milliseconds.
        long endUseTime = batteryInformationEntity.timeStartRecord + batteryInformationEntity.chargingDuration;

        tvTotalTime.setText(Utils.millisToHoursMinutes(batteryInformationEntity.chargingDuration));

        // When Utils.isSameDay accepts the current time together with the start and end, only
        // clock times are shown. Otherwise each time is printed together with its day.
        if (Utils.isSameDay(System.currentTimeMillis(), batteryInformationEntity.timeStartRecord, endUseTime)) {
            tvUseTimeStart.setText(Utils.convertLongToTime(batteryInformationEntity.timeStartRecord));
            tvUseTimeEnd.setText(Utils.convertLongToTime(endUseTime));
        } else {
            tvUseTimeStart.setText(Utils.convertLongToDayTime(batteryInformationEntity.timeStartRecord));
            tvUseTimeEnd.setText(Utils.convertLongToDayTime(endUseTime));
        }

        // The sub-info section appears when at least one of the full-charge or overcharge
        // durations is positive.
        if (batteryInformationEntity.chargingDurationFull <= 0 && batteryInformationEntity.chargingDurationOver <= 0) {
            viewChargingSubInfo.setVisibility(View.GONE);
        } else {
            viewChargingSubInfo.setVisibility(View.VISIBLE);
        }

        // The three bar values always add up to 100. For a falling level, start 70 and end 60 give
        // a base of 60, a change of 10 in the discharging colour and a rest of 30. For a rising
        // level, start 30 and end 80 give a base of 30, a change of 50 in the charging colour and
        // a rest of 20.
        if (level < 0) {
            prbChargingTime.setProgress(batteryInformationEntity.chargingLevelEnd);
            prbChargingTime.setProgressColor(mActivity.getResources().getColor(R.color.color_prb_battery_bg));

            prbChargingTime.setSecondaryProgress(-level);
            prbChargingTime.setSecondaryProgressColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));

            prbChargingTime.setThreeProgress(100 - batteryInformationEntity.chargingLevelStart);
        } else {
            prbChargingTime.setProgress(batteryInformationEntity.chargingLevelStart);
            prbChargingTime.setProgressColor(mActivity.getResources().getColor(R.color.color_prb_battery_bg));

            prbChargingTime.setSecondaryProgress(level);
            prbChargingTime.setSecondaryProgressColor(mActivity.getResources().getColor(R.color.color_prb_battery_charging));

            prbChargingTime.setThreeProgress(100 - batteryInformationEntity.chargingLevelEnd);
        }

        // Both durations are written whether or not their section is visible.
        tvFullChargingTime.setText(Utils.millisToHoursMinutes(batteryInformationEntity.chargingDurationFull));
        tvOverchargedChargingTime.setText(Utils.millisToHoursMinutes(batteryInformationEntity.chargingDurationOver));

        // Screen-on figures are the totals minus the screen-off part; an inconsistent record counts as all screen-off
        int levelScreenOn = level - batteryInformationEntity.chargingLevelScreenOff;
        // Without the fallback below, a capacity total of 2000 with 1200 screen-off leaves 800 for
        // screen-on. Likewise, a level change of 50 with 20 screen-off leaves 30.
        long capacityScreenOn = batteryInformationEntity.chargingCapacityTotal - batteryInformationEntity.chargingCapacityScreenOff;
        long durationScreenOn = batteryInformationEntity.chargingDuration - batteryInformationEntity.chargingTimeScreenOff;

        // If the screen-off time is longer than the whole duration, the record passed in is
        // rewritten. Its screen-off level, capacity and time are set to the totals, and the
        // screen-on figures become zero. The caller's item keeps this change. For example, a 2 h
        // duration with 3 h of screen-off time gives -1 h, so the screen-off row then shows the
        // full 2 h.
        if (durationScreenOn < 0) {
            batteryInformationEntity.chargingLevelScreenOff = level;
            batteryInformationEntity.chargingCapacityScreenOff = batteryInformationEntity.chargingCapacityTotal;
            batteryInformationEntity.chargingTimeScreenOff = batteryInformationEntity.chargingDuration;
            levelScreenOn = 0;
            capacityScreenOn = 0;
            durationScreenOn = 0;
        }
        // Screen-on texts use the same sign rule as the totals: a plus is added unless the value
        // is already negative.
        String levelUseScreenOn = String.format(Locale.getDefault(), levelScreenOn < 0 ? "%d%%" : "+%d%%", levelScreenOn);
        String capacityUseScreenOn = String.format(Locale.getDefault(), capacityScreenOn < 0 ? "%d" : "+%d", capacityScreenOn) + mActivity.getString(R.string.capacity_unit);

        // After the fallback, both the level and the duration passed here are zero, so whatever
        // the helper returns for that case is what gets printed.
        double changeRateScreenOn = Utils.calculateUseSpeed(levelScreenOn, durationScreenOn);
        String rateUseScreenOn = String.format(Locale.getDefault(), changeRateScreenOn < 0 ? "%.1f%% /h" : "+%.1f%% /h", changeRateScreenOn);

        double changeCapacityRateScreenOn = Utils.calculateUseSpeed(capacityScreenOn, durationScreenOn);
        String capacityRateUseScreenOn = String.format(Locale.getDefault(), changeCapacityRateScreenOn < 0 ? "%.0fmA" : "+%.0fmA", changeCapacityRateScreenOn);

        tvDurationScreenOn.setText(Utils.millisToHoursMinutes(durationScreenOn));
        tvScreenOnUseValue.setText(levelUseScreenOn);
        tvScreenOnUseCapacityValue.setText(capacityUseScreenOn);
        tvScreenOnUseRateValue.setText(rateUseScreenOn);
        tvScreenOnUseCapacityRateValue.setText(capacityRateUseScreenOn);

        // Both the screen-on change and its rate are coloured by the sign of the level change, not
        // by the sign of the rate.
        tvScreenOnUseValue.setTextColor(mActivity.getResources().getColor(levelScreenOn < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
        tvScreenOnUseRateValue.setTextColor(mActivity.getResources().getColor(levelScreenOn < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));

        // Screen-off texts come straight from the record's screen-off fields, which the fallback
        // above may have rewritten.
        String levelUseScreenOff = String.format(Locale.getDefault(), batteryInformationEntity.chargingLevelScreenOff < 0 ? "%d%%" : "+%d%%", batteryInformationEntity.chargingLevelScreenOff);
        String capacityUseScreenOff = String.format(Locale.getDefault(), batteryInformationEntity.chargingCapacityScreenOff < 0 ? "%d" : "+%d", batteryInformationEntity.chargingCapacityScreenOff) + mActivity.getString(R.string.capacity_unit);

        double changeSpeed = Utils.calculateUseSpeed(batteryInformationEntity.chargingLevelScreenOff, batteryInformationEntity.chargingTimeScreenOff);
        String rateUseScreenOff = String.format(Locale.getDefault(), changeSpeed < 0 ? "%.1f%% /h" : "+%.1f%% /h", changeSpeed);

        double changeCapacitySpeedScreenOff = Utils.calculateUseSpeed(batteryInformationEntity.chargingCapacityScreenOff, batteryInformationEntity.chargingTimeScreenOff);
        String capacityRateUseScreenOff = String.format(Locale.getDefault(), changeCapacitySpeedScreenOff < 0 ? "%.0fmA" : "+%.0fmA", changeCapacitySpeedScreenOff);

        tvDurationScreenOff.setText(Utils.millisToHoursMinutes(batteryInformationEntity.chargingTimeScreenOff));
        tvScreenOffUseValue.setText(levelUseScreenOff);
        tvScreenOffUseCapacityValue.setText(capacityUseScreenOff);
        tvScreenOffUseRateValue.setText(rateUseScreenOff);
        tvScreenOffUseCapacityRateValue.setText(capacityRateUseScreenOff);

        // The screen-off change and its rate are both coloured by the sign of the screen-off
        // level.
        tvScreenOffUseValue.setTextColor(mActivity.getResources().getColor(batteryInformationEntity.chargingLevelScreenOff < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
        tvScreenOffUseRateValue.setTextColor(mActivity.getResources().getColor(batteryInformationEntity.chargingLevelScreenOff < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
    }

    /**
     * Fills the panel for a discharging record, chosen when chargingDuration is not positive. It
     * hides the charging-only sections and shows the sleep section. Each value colour it sets is
     * fixed to the discharging colour before any text is written, so no colour here depends on a
     * sign.
     */
    private void updateDataUsed(BatteryUseHistoryItem consumedData) {
        viewHistoryChargeStatus.setVisibility(View.GONE);
        viewHistoryChargeType.setVisibility(View.GONE);
        viewChargingSubInfo.setVisibility(View.GONE);
        viewDeepSleepInfo.setVisibility(View.VISIBLE);
        tvHistoryType.setText(R.string.used);
        tvTotalTimeTitle.setText(R.string.total_time);
        tvTotalUseTitle.setText(R.string.used);
        tvTotalRateTitle.setText(R.string.discharging_rate);
        tvScreenOnUseTitle.setText(R.string.used);
        tvScreenOnUseRateTitle.setText(R.string.discharging_rate);
        tvScreenOffUseTitle.setText(R.string.used);
        tvScreenOffUseRateTitle.setText(R.string.discharging_rate);
        imgBatteryChange.setImageResource(R.drawable.ic_battery_change);

        tvHistoryType.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
        tvUseLevelStart.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
        tvUseLevelEnd.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
        tvTotalTime.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
        tvTotalUseValue.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
        tvTotalRateValue.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
        tvDurationScreenOn.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
        tvScreenOnUseValue.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
        tvScreenOnUseRateValue.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
        tvDurationScreenOff.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
        tvScreenOffUseValue.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));
        tvScreenOffUseRateValue.setTextColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));

        tvChargingHistoryTime.setText(Utils.convertLongToDayDateTime(consumedData.timeStartRecord));

        // Net change in percentage points, usually negative while discharging. For example, start
        // 90 and end 60 give -30.
        int level = consumedData.dischargingLevelEnd - consumedData.dischargingLevelStart;

        tvUseLevelStart.setText(String.format(Locale.getDefault(), "%d%%", consumedData.dischargingLevelStart));
        tvUseLevelEnd.setText(String.format(Locale.getDefault(), "%d%%", consumedData.dischargingLevelEnd));

        // A negative value prints with its own minus, and a value of zero or more gets a minus
        // prefixed. So -30 shows as -30%, and 5 shows as -5%.
        tvTotalUseValue.setText(String.format(Locale.getDefault(), level < 0 ? "%d%%" : "-%d%%", level));

        // Capacity follows the same minus rule, with the unit string appended.
        String result = new StringBuilder().append(String.format(Locale.getDefault(), consumedData.dischargingCapacityTotal < 0 ? "%d" : "-%d", consumedData.dischargingCapacityTotal)).append(mActivity.getString(R.string.capacity_unit)).toString();
        tvTotalCapacityValue.setText(result);

        // Rate from Utils.calculateUseSpeed over the discharge duration, using the same minus
        // rule. For example, -7.24 prints as -7.2% /h.
        double changeUseSpeed = Utils.calculateUseSpeed(level, consumedData.dischargingDuration);
        String percentPerHour = String.format(Locale.getDefault(), changeUseSpeed < 0 ? "%.1f%% /h" : "-%.1f%% /h", changeUseSpeed);
        tvTotalRateValue.setText(percentPerHour);

        double changeCapacitySpeed = Utils.calculateUseSpeed(consumedData.dischargingCapacityTotal, consumedData.dischargingDuration);
        String capacityUsed = String.format(Locale.getDefault(), changeCapacitySpeed < 0 ? "%.0fmA" : "-%.0fmA", changeCapacitySpeed);
        tvTotalCapacityRateValue.setText(capacityUsed);

        // The end instant and the same-day check work exactly as in updateDataCharged.
        long endUseTime = consumedData.timeStartRecord + consumedData.dischargingDuration;
        tvTotalTime.setText(Utils.millisToHoursMinutes(consumedData.dischargingDuration));

        if (Utils.isSameDay(System.currentTimeMillis(), consumedData.timeStartRecord, endUseTime)) {
            tvUseTimeStart.setText(Utils.convertLongToTime(consumedData.timeStartRecord));
            tvUseTimeEnd.setText(Utils.convertLongToTime(endUseTime));
        } else {
            tvUseTimeStart.setText(Utils.convertLongToDayTime(consumedData.timeStartRecord));
            tvUseTimeEnd.setText(Utils.convertLongToDayTime(endUseTime));
        }

        // Here the base is always the end level, followed by the size of the change and then the
        // rest. For example, start 90 and end 60 give 60, 30 and 10, which add up to 100. Math.abs
        // keeps the middle part positive even when the level rose: start 60 and end 70 give 70, 10
        // and 20.
        prbChargingTime.setProgress(consumedData.dischargingLevelEnd);
        prbChargingTime.setProgressColor(mActivity.getResources().getColor(R.color.color_prb_battery_bg_discharging));

        prbChargingTime.setSecondaryProgress(Math.abs(level));
        prbChargingTime.setSecondaryProgressColor(mActivity.getResources().getColor(R.color.color_prb_battery_discharging));

        prbChargingTime.setThreeProgress(100 - consumedData.dischargingLevelEnd - Math.abs(level));

        // Screen-on figures are the totals minus the screen-off part; an inconsistent record counts as all screen-off
        int levelScreenOn = level - consumedData.dischargingLevelUsedScreenOff;
        long capacityScreenOn = consumedData.dischargingCapacityTotal - consumedData.dischargingCapacityUsedScreenOff;
        long durationScreenOn = consumedData.dischargingDuration - consumedData.dischargingTimeScreenOff;

        // Same fallback as for charging. A screen-off time longer than the whole discharge
        // rewrites the passed record's screen-off fields to the totals and zeroes the screen-on
        // figures.
        if (durationScreenOn < 0) {
            consumedData.dischargingLevelUsedScreenOff = level;
            consumedData.dischargingCapacityUsedScreenOff = consumedData.dischargingCapacityTotal;
            consumedData.dischargingTimeScreenOff = consumedData.dischargingDuration;
            levelScreenOn = 0;
            capacityScreenOn = 0;
            durationScreenOn = 0;
        }

        // The screen-on and screen-off texts below reuse the same minus rule as the totals.
        String levelUseScreenOn = String.format(Locale.getDefault(), levelScreenOn < 0 ? "%d%%" : "-%d%%", levelScreenOn);
        String capacityUseScreenOn = String.format(Locale.getDefault(), capacityScreenOn < 0 ? "%d" : "-%d", capacityScreenOn) + mActivity.getString(R.string.capacity_unit);

        double changeRateScreenOn = Utils.calculateUseSpeed(levelScreenOn, durationScreenOn);
        String rateUseScreenOn = String.format(Locale.getDefault(), changeRateScreenOn < 0 ? "%.1f%% /h" : "-%.1f%% /h", changeRateScreenOn);

        double changeCapacityRateScreenOn = Utils.calculateUseSpeed(capacityScreenOn, durationScreenOn);
        String capacityRateUseScreenOn = String.format(Locale.getDefault(), changeCapacityRateScreenOn < 0 ? "%.0fmA" : "-%.0fmA", changeCapacityRateScreenOn);

        tvDurationScreenOn.setText(Utils.millisToHoursMinutes(durationScreenOn));
        tvScreenOnUseValue.setText(levelUseScreenOn);
        tvScreenOnUseCapacityValue.setText(capacityUseScreenOn);
        tvScreenOnUseRateValue.setText(rateUseScreenOn);
        tvScreenOnUseCapacityRateValue.setText(capacityRateUseScreenOn);

        // Screen-off texts read the record's fields, which the fallback above may have rewritten.
        String levelUseScreenOff = String.format(Locale.getDefault(), consumedData.dischargingLevelUsedScreenOff < 0 ? "%d%%" : "-%d%%", consumedData.dischargingLevelUsedScreenOff);
        String capacityUseScreenOff = String.format(Locale.getDefault(), consumedData.dischargingCapacityUsedScreenOff < 0 ? "%d" : "-%d", consumedData.dischargingCapacityUsedScreenOff) + mActivity.getString(R.string.capacity_unit);

        double changeSpeed = Utils.calculateUseSpeed(consumedData.dischargingLevelUsedScreenOff, consumedData.dischargingTimeScreenOff);
        String rateUseScreenOff = String.format(Locale.getDefault(), changeSpeed < 0 ? "%.1f%% /h" : "-%.1f%% /h", changeSpeed);

        double changeCapacitySpeedScreenOff = Utils.calculateUseSpeed(consumedData.dischargingCapacityUsedScreenOff, consumedData.dischargingTimeScreenOff);
        String capacityRateUseScreenOff = String.format(Locale.getDefault(), changeCapacitySpeedScreenOff < 0 ? "%.0fmA" : "-%.0fmA", changeCapacitySpeedScreenOff);

        tvDurationScreenOff.setText(Utils.millisToHoursMinutes(consumedData.dischargingTimeScreenOff));
        tvScreenOffUseValue.setText(levelUseScreenOff);
        tvScreenOffUseCapacityValue.setText(capacityUseScreenOff);
        tvScreenOffUseRateValue.setText(rateUseScreenOff);
        tvScreenOffUseCapacityRateValue.setText(capacityRateUseScreenOff);

        // Screen-off time splits into deep sleep (idle) and held awake (the rest)
        int second = (int) (consumedData.dischargingTimeIdleTotal / 1000);

        // Splits whole seconds into hours, minutes and seconds. For example, 3,725,000 ms is 3725
        // s, which gives 62 min 5 s and then 1 h 2 min, printed as 01:02:05. The integer division
        // drops any milliseconds below a full second.
        int minute = second / 60;
        second = second % 60;
        int hour = minute / 60;
        minute = minute % 60;

        // %02d pads each field to two digits. Hour counts above 99 simply print with more digits.
        String deepSleepTime = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);

        // Held-awake time is the screen-off time minus the idle time, read after any rewrite of
        // the screen-off time above, and split the same way. For example, 2 h of screen-off with
        // 1.5 h idle leaves 00:30:00.
        second = (int) ((consumedData.dischargingTimeScreenOff - consumedData.dischargingTimeIdleTotal) / 1000);
        minute = second / 60;
        second = second % 60;
        hour = minute / 60;
        minute = minute % 60;
        String heldAwakeTime = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);

        // Idle level and idle capacity, each with the minus rule, joined as the percentage
        // followed by the capacity in parentheses.
        String deepSleepUse = String.format(Locale.getDefault(), consumedData.dischargingLevelIdleTotal < 0 ? "%d%%" : "-%d%%", consumedData.dischargingLevelIdleTotal)
                + "  ( "
                + String.format(Locale.getDefault(), consumedData.dischargingCapacityIdleTotal < 0 ? "%d" : "-%d", consumedData.dischargingCapacityIdleTotal) + mActivity.getString(R.string.capacity_unit) + " )";

        // Held-awake use is the screen-off use minus the idle part, for level and capacity alike.
        // For example, a screen-off level of 20 with an idle level of 12 leaves 8.
        int heldAwakeLevel = consumedData.dischargingLevelUsedScreenOff - consumedData.dischargingLevelIdleTotal;
        long heldCapacity = consumedData.dischargingCapacityUsedScreenOff - consumedData.dischargingCapacityIdleTotal;

        String heldAwakeUse = String.format(Locale.getDefault(), heldAwakeLevel < 0 ? "%d%%" : "-%d%%", heldAwakeLevel)
                + "  ( "
                + String.format(Locale.getDefault(), heldCapacity < 0 ? "%d" : "-%d", heldCapacity) + mActivity.getString(R.string.capacity_unit) + " )";

        tvDeepSleepTime.setText(deepSleepTime);
        tvDeepSleepUse.setText(deepSleepUse);
        tvHeldAwakeTime.setText(heldAwakeTime);
        tvHeldAwakeUse.setText(heldAwakeUse);
    }

    /**
     * If the panel is open, this closes it and returns true, so the caller knows the back press
     * was handled. If the panel is already hidden, it does nothing and returns false. The panel is
     * set to GONE before the slide-out animation starts on it, and the listener clears the
     * animation when it ends.
     */
    public boolean doBackPressed() {
        if (viewSubHistoryInfo.getVisibility() == View.VISIBLE) {
            Animation transfer = AnimationUtils.loadAnimation(mActivity, R.anim.slide_out_bottom);
            transfer.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    viewSubHistoryInfo.clearAnimation();
                }
            });
            viewSubHistoryInfo.setVisibility(View.GONE);
            viewSubHistoryInfo.startAnimation(transfer);
            return true;
        }
        return false;
    }

    /**
     * Entry point for showing a record. A positive chargingDuration selects the charging fill;
     * zero or a negative value selects the discharging one. The fill runs before showDetailView,
     * so the panel slides in with the new values already in place.
     */
    public void showHistoryInfoDetail(BatteryUseHistoryItem batteryUseHistoryItem) {
        if (batteryUseHistoryItem.chargingDuration > 0) {
            updateDataCharged(batteryUseHistoryItem);
        } else {
            updateDataUsed(batteryUseHistoryItem);
        }
        showDetailView();
    }
}
