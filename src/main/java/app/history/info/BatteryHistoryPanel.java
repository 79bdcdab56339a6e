/*
 * Fills and animates a slide-up detail panel for one battery history record inside an activity's
 * layout. The constructor looks up each view once, sets fonts through the FontManager and hides
 * the panel. showRecord then picks the charge or discharge layout by the record's
 * chargingDuration, writes levels, capacities, hourly rates, times and a three-part level bar, and
 * slides the panel in from the bottom. Both fill methods split the record into screen-on and
 * screen-off parts by subtracting the stored screen-off share from the totals, and may rewrite
 * that share on the record itself. The same view fields serve both layouts, so each fill resets
 * the labels, icons and section visibilities that the other one changes.
 */
package app.history.info;

import android.os.BatteryManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.view.RoundCornerProgressBar;

import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryUseHistoryItem;

import java.util.Locale;

import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;

/**
 * Keeps only view references and the two collaborators, no record state; the activity must already
 * have its content view set when this is built, since every lookup goes through
 * activity.findViewById.
 */
public class BatteryHistoryPanel {
    private final AppCompatActivity activity;
    /**
     * Used only during construction, to give text views a bold or regular face.
     */
    private final FontManager styler;

    /**
     * Root of the detail panel; its visibility is the shown or hidden state that hidePanel tests.
     */
    private View subViewInformation;
    /**
     * Scrolled back to the top on every slideIn so a new record starts at its first row.
     */
    private NestedScrollView informationScrollView;
    /**
     * Charge-only sections, made visible by showChargeRecord and hidden by showDischargeRecord.
     */
    private View chargeStatusView;
    private View chargerTypeView;
    private TextView typeText;
    private TextView chargingTimeText;
    private TextView chargingStatusText;
    private ImageView chargingStatusIcon;
    private TextView chargingModeText;
    private ImageView chargingModeIcon;
    private TextView levelStartText;
    private TextView levelEndText;
    private TextView chargingStartTimeText;
    private TextView chargingEndTimeText;
    /**
     * Shows start level, change and remaining headroom as three segments whose values always add
     * up to 100 in both fill methods.
     */
    public RoundCornerProgressBar levelProgressBar;
    private TextView fullChargeTimeText;
    private TextView overchargeTimeText;

    /**
     * Holds the full-charge and overcharge durations; shown only for charge records where either
     * duration is positive.
     */
    private View subInfoView;
    private TextView chargedTimeValueText;
    private TextView chargedTimeLabel;
    public TextView chargedLabel;
    public TextView chargedValueText;
    private TextView chargedCapacityText;
    private TextView chargedRateLabel;
    private TextView chargedRateText;
    private TextView chargedCapacityRateText;
    private ImageView chargedIcon;

    private TextView screenOnTimeText;
    public TextView screenOnChargedLabel;
    public TextView screenOnPercentText;
    private TextView screenOnCapacityText;
    private TextView screenOnRateLabel;
    private TextView screenOnRatePercentText;
    private TextView screenOnRateCapacityText;

    /**
     * Deep-sleep and held-awake breakdown, shown only for discharge records.
     */
    private View deepSleepView;
    private TextView deepSleepTimeText;
    private TextView deepSleepUseText;
    private TextView heldAwakeTimeText;
    private TextView heldAwakeUseText;

    private TextView screenOffTimeText;
    public TextView screenOffChargedLabel;
    public TextView screenOffPercentText;
    private TextView screenOffCapacityText;
    private TextView screenOffRateLabel;
    private TextView screenOffRatePercentText;
    private TextView screenOffRateCapacityText;

    public BatteryHistoryPanel(AppCompatActivity activity, FontManager styler) {
        this.activity = activity;
        this.styler = styler;
        // bindViews must run first, because applyTextStyles reads the fields it assigns.
        bindViews();
        applyTextStyles();
    }

    /**
     * findViewById returns null for an id absent from the current layout, so the setVisibility
     * call below needs the panel to be present in the activity's layout.
     */
    private void bindViews() {
        subViewInformation = activity.findViewById(R.id.sub_view_history_information);
        // Starts hidden, so the first showRecord makes it appear through slideIn.
        subViewInformation.setVisibility(View.GONE);
        chargeStatusView = activity.findViewById(R.id.view_history_charge_status);
        chargerTypeView = activity.findViewById(R.id.view_history_charger_type);
        informationScrollView = activity.findViewById(R.id.nested_scroll_view_information);

        typeText = activity.findViewById(R.id.tv_history_type);
        chargingTimeText = activity.findViewById(R.id.tv_history_charging_time);
        chargingStatusText = activity.findViewById(R.id.tv_history_charging_status);
        chargingStatusIcon = activity.findViewById(R.id.img_history_charging_status);
        chargingModeText = activity.findViewById(R.id.tv_history_charging_mode);
        chargingModeIcon = activity.findViewById(R.id.img_history_charging_mode);
        levelStartText = activity.findViewById(R.id.tv_history_level_start);
        levelEndText = activity.findViewById(R.id.tv_history_level_end);
        chargingStartTimeText = activity.findViewById(R.id.tv_history_charging_time_start);
        chargingEndTimeText = activity.findViewById(R.id.tv_history_charging_time_end);
        levelProgressBar = activity.findViewById(R.id.prg_history_charging_time);
        fullChargeTimeText = activity.findViewById(R.id.tv_full_charging_time_value);
        overchargeTimeText = activity.findViewById(R.id.tv_overcharged_charging_time_value);

        subInfoView = activity.findViewById(R.id.view_history_charging_sub_info);
        chargedTimeValueText = activity.findViewById(R.id.tv_history_charged_time_value);
        chargedTimeLabel = activity.findViewById(R.id.tv_history_charged_time);
        chargedLabel = activity.findViewById(R.id.tv_history_charged);
        chargedValueText = activity.findViewById(R.id.tv_history_charged_value);
        chargedCapacityText = activity.findViewById(R.id.tv_history_charged_capacity);
        chargedRateLabel = activity.findViewById(R.id.tv_history_charged_rate);
        chargedRateText = activity.findViewById(R.id.tv_history_charged_rate_value);
        chargedCapacityRateText = activity.findViewById(R.id.tv_history_charged_capacity_rate);
        chargedIcon = activity.findViewById(R.id.img_history_charged);

        screenOnTimeText = activity.findViewById(R.id.tv_history_screen_on_time);
        screenOnChargedLabel = activity.findViewById(R.id.tv_history_screen_on_charged);
        screenOnPercentText = activity.findViewById(R.id.tv_history_screen_on_percent);
        screenOnCapacityText = activity.findViewById(R.id.tv_history_screen_on_capacity);
        screenOnRateLabel = activity.findViewById(R.id.tv_history_screen_on_rate);
        screenOnRatePercentText = activity.findViewById(R.id.tv_history_screen_on_rate_percent);
        screenOnRateCapacityText = activity.findViewById(R.id.tv_history_screen_on_rate_capacity);

        deepSleepView = activity.findViewById(R.id.view_deep_sleep_info);
        deepSleepTimeText = activity.findViewById(R.id.tv_info_deep_sleep_time);
        deepSleepUseText = activity.findViewById(R.id.tv_info_deep_sleep_use);
        heldAwakeTimeText = activity.findViewById(R.id.tv_info_held_awake_time);
        heldAwakeUseText = activity.findViewById(R.id.tv_info_held_awake_use_info);

        screenOffTimeText = activity.findViewById(R.id.tv_history_screen_off_time);
        screenOffChargedLabel = activity.findViewById(R.id.tv_history_screen_off_charged);
        screenOffPercentText = activity.findViewById(R.id.tv_history_screen_off_percent);
        screenOffCapacityText = activity.findViewById(R.id.tv_history_screen_off_capacity);
        screenOffRateLabel = activity.findViewById(R.id.tv_history_screen_off_rate);
        screenOffRatePercentText = activity.findViewById(R.id.tv_history_screen_off_rate_percent);
        screenOffRateCapacityText = activity.findViewById(R.id.tv_history_screen_off_rate_capacity);
    }

    /**
     * Most value fields get the bold face and titles or labels the regular one, with the
     * deep-sleep rows all regular; title views with fixed text are looked up here only, since
     * nothing else touches them.
     */
    private void applyTextStyles() {
        styler.applyBold(typeText);
        styler.applyRegular(chargingTimeText);
        styler.applyBold(chargingStatusText);
        styler.applyRegular(activity.findViewById(R.id.tv_history_charging_status_title));
        styler.applyBold(chargingModeText);
        styler.applyRegular(activity.findViewById(R.id.tv_history_charging_mode_title));
        styler.applyBold(levelStartText);
        styler.applyBold(levelEndText);
        styler.applyBold(chargingStartTimeText);
        styler.applyBold(chargingEndTimeText);
        styler.applyRegular(activity.findViewById(R.id.tv_full_charging_time));
        styler.applyRegular(activity.findViewById(R.id.tv_overcharged_charging_time));
        styler.applyBold(fullChargeTimeText);
        styler.applyBold(overchargeTimeText);
        styler.applyBold(chargedTimeValueText);
        styler.applyRegular(chargedTimeLabel);
        styler.applyBold(chargedValueText);
        styler.applyBold(chargedCapacityText);
        styler.applyRegular(chargedLabel);
        styler.applyBold(chargedRateText);
        styler.applyBold(chargedCapacityRateText);
        styler.applyRegular(chargedRateLabel);
        styler.applyBold(screenOnTimeText);
        styler.applyRegular(activity.findViewById(R.id.tv_history_screen_on));
        styler.applyBold(screenOnPercentText);
        styler.applyBold(screenOnCapacityText);
        styler.applyRegular(screenOnChargedLabel);
        styler.applyBold(screenOnRatePercentText);
        styler.applyBold(screenOnRateCapacityText);
        styler.applyRegular(screenOnRateLabel);
        styler.applyBold(screenOffTimeText);
        styler.applyRegular(activity.findViewById(R.id.tv_history_screen_off));
        styler.applyBold(screenOffPercentText);
        styler.applyBold(screenOffCapacityText);
        styler.applyRegular(activity.findViewById(R.id.tv_history_screen_off_charged));
        styler.applyBold(screenOffRatePercentText);
        styler.applyBold(screenOffRateCapacityText);
        styler.applyRegular(activity.findViewById(R.id.tv_history_screen_off_rate));
        styler.applyRegular(deepSleepTimeText);
        styler.applyRegular(deepSleepUseText);
        styler.applyRegular(heldAwakeTimeText);
        styler.applyRegular(heldAwakeUseText);
        styler.applyRegular(activity.findViewById(R.id.tv_info_deep_sleep));
        styler.applyRegular(activity.findViewById(R.id.tv_info_held_awake));
    }

    /**
     * Scrolls to the top and makes the panel visible before starting the slide-from-bottom
     * animation, so the animation runs on a shown view that starts at its first row.
     */
    private void slideIn() {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_from_bottom);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Detaches the finished slide from the view so it no longer carries it when the
                // next slideIn or hidePanel starts another one.
                subViewInformation.clearAnimation();
            }
        });
        informationScrollView.smoothScrollTo(0, 0);
        subViewInformation.setVisibility(View.VISIBLE);
        subViewInformation.startAnimation(anim);
    }

    /**
     * Returns true when the panel was visible and is now being hidden, and false when there was
     * nothing to hide, so a caller can tell whether the call acted.
     */
    public boolean hidePanel() {
        if (subViewInformation.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    subViewInformation.clearAnimation();
                }
            });
            // Visibility becomes GONE before the exit animation starts, so a second call made
            // while the slide still runs already sees the panel as hidden and returns false.
            subViewInformation.setVisibility(View.GONE);
            subViewInformation.startAnimation(anim);
            return true;
        }
        return false;
    }

    /**
     * Fills the panel for a charge record. It first resets the shared labels, icon and colors to
     * their charge wording, because showDischargeRecord rewrites the same views, then writes
     * status, charger, levels, capacity, rates, times, the bar and the screen-on and screen-off
     * figures.
     */
    private void showChargeRecord(BatteryUseHistoryItem entry) {
        chargeStatusView.setVisibility(View.VISIBLE);
        chargerTypeView.setVisibility(View.VISIBLE);
        deepSleepView.setVisibility(View.GONE);
        typeText.setText(R.string.charged);
        chargedTimeLabel.setText(R.string.charge_duration);
        chargedLabel.setText(R.string.charge_quantity);
        chargedRateLabel.setText(R.string.charging_rate);
        screenOnChargedLabel.setText(R.string.charged);
        screenOnRateLabel.setText(R.string.charging_rate);
        screenOffChargedLabel.setText(R.string.charged);
        screenOffRateLabel.setText(R.string.charging_rate);
        chargedIcon.setImageResource(R.drawable.ic_battery_plus);
        typeText.setTextColor(activity.getResources().getColor(R.color.color_green));
        chargedTimeValueText.setTextColor(activity.getResources().getColor(R.color.color_green));
        screenOnTimeText.setTextColor(activity.getResources().getColor(R.color.color_green));
        screenOffTimeText.setTextColor(activity.getResources().getColor(R.color.color_green));

        // Each format is picked per value: a plus prefix for zero or positive numbers, and no
        // prefix for negatives, since the number then carries its own minus sign.
        String timeFmt;
        String levelFmt;
        String capacityFmt;
        String rateFmt;
        int deltaLevel;
        long deltaCapacity;
        double deltaRate;
        double deltaCapacityRate;

        chargingTimeText.setText(SystemUtils.formatWeekdayDateTime(entry.timeStartRecord));
        // chargingStatus 0 is healthy, 1 normal and 2 overcharged; any other value shows the
        // no-record text with a worried icon.
        switch (entry.chargingStatus) {
            case 0:
                chargingStatusText.setText(R.string.charge_record_healthy);
                chargingStatusText.setTextColor(activity.getResources().getColor(R.color.color_green));
                chargingStatusIcon.setImageResource(R.drawable.ic_mood);
                break;
            case 2:
                chargingStatusText.setText(R.string.charge_record_overcharged);
                chargingStatusIcon.setImageResource(R.drawable.ic_sentiment_very_dissatisfied);
                chargingStatusText.setTextColor(activity.getResources().getColor(R.color.color_battery_charge_over));
                break;
            case 1:
                chargingStatusText.setText(R.string.charge_record_normal);
                chargingStatusText.setTextColor(activity.getResources().getColor(R.color.color_green));
                chargingStatusIcon.setImageResource(R.drawable.ic_sentiment_neutral);
                break;
            default:
                chargingStatusText.setText(R.string.no_charger_record);
                chargingStatusText.setTextColor(activity.getResources().getColor(R.color.color_green));
                chargingStatusIcon.setImageResource(R.drawable.ic_sentiment_worried);
                break;
        }

        // Charger type follows the BatteryManager plug constants. 0 (not plugged) and any unknown
        // value show the no-record text.
        switch (entry.chargingMode) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                chargingModeText.setText("AC");
                chargingModeIcon.setImageResource(R.drawable.ic_electrical_services);
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                chargingModeText.setText("USB");
                chargingModeIcon.setImageResource(R.drawable.ic_usb);
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                chargingModeText.setText("WIRELESS");
                chargingModeIcon.setImageResource(R.drawable.ic_lightning_stand);
                break;
            case BatteryManager.BATTERY_PLUGGED_DOCK:
                chargingModeText.setText("DOCK");
                chargingModeIcon.setImageResource(R.drawable.ic_dock);
                break;
            default:
                chargingModeText.setText(R.string.no_charger_record);
                chargingModeIcon.setImageResource(R.drawable.ic_settings_power);
                break;
        }

        // Example: start 20 and end 80 give deltaLevel 60, shown as '+60%' in green; start 50 and
        // end 45 give -5, shown as '-5%' in the discharging color, as are both level texts.
        deltaLevel = entry.chargingLevelEnd - entry.chargingLevelStart;
        levelStartText.setText(String.format(Locale.getDefault(), "%d%%", entry.chargingLevelStart));
        levelEndText.setText(String.format(Locale.getDefault(), "%d%%", entry.chargingLevelEnd));
        if (entry.chargingLevelEnd < entry.chargingLevelStart) {
            levelStartText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
            levelEndText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
        } else {
            levelStartText.setTextColor(activity.getResources().getColor(R.color.color_green));
            levelEndText.setTextColor(activity.getResources().getColor(R.color.color_green));
        }
        levelFmt = "+%d%%";
        if (deltaLevel < 0) {
            levelFmt = "%d%%";
        }
        chargedValueText.setText(String.format(Locale.getDefault(), levelFmt, deltaLevel));
        if (deltaLevel < 0) {
            chargedValueText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
        } else {
            chargedValueText.setTextColor(activity.getResources().getColor(R.color.color_green));
        }
        capacityFmt = "+%d";
        if (entry.chargingCapacityTotal < 0) {
            capacityFmt = "%d";
        }
        // The unit string is fetched once and appended to every capacity text below; the capacity
        // total follows the same sign rule as the level.
        String capacityUnit = activity.getString(R.string.capacity_unit);
        chargedCapacityText.setText(new StringBuilder().append(String.format(Locale.getDefault(), capacityFmt, entry.chargingCapacityTotal)).append(capacityUnit).toString());

        // Hourly rates come from SystemUtils.ratePerHour over chargingDuration; only the sign of
        // its result picks the prefix and the color.
        deltaRate = SystemUtils.ratePerHour(deltaLevel, entry.chargingDuration);
        rateFmt = "+%.1f%% /h";
        if (deltaRate < 0.0d) {
            rateFmt = "%.1f%% /h";
        }
        chargedRateText.setText(String.format(Locale.getDefault(), rateFmt, deltaRate));
        if (deltaRate < 0.0d) {
            chargedRateText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
        } else {
            chargedRateText.setTextColor(activity.getResources().getColor(R.color.color_green));
        }
        // The capacity rate prints with no decimals and an mA suffix; its text color is not set
        // here.
        deltaCapacityRate = SystemUtils.ratePerHour(entry.chargingCapacityTotal, entry.chargingDuration);
        timeFmt = "+%.0fmA";
        if (deltaCapacityRate < 0.0d) {
            timeFmt = "%.0fmA";
        }
        chargedCapacityRateText.setText(String.format(Locale.getDefault(), timeFmt, deltaCapacityRate));

        long startTime = entry.timeStartRecord;
        // End time is derived, not stored: start plus duration. Example: a start at 10:00 with a
        // 90-minute duration ends at 11:30.
        long endTime = startTime + entry.chargingDuration;
        chargedTimeValueText.setText(SystemUtils.formatDuration(entry.chargingDuration));
        // When SystemUtils.isSameDay accepts the current time together with both ends, times alone
        // are shown; otherwise the texts include the date.
        if (SystemUtils.isSameDay(System.currentTimeMillis(), entry.timeStartRecord, endTime)) {
            chargingStartTimeText.setText(SystemUtils.formatTime(entry.timeStartRecord));
            chargingEndTimeText.setText(SystemUtils.formatTime(endTime));
        } else {
            chargingStartTimeText.setText(SystemUtils.formatDateTime(entry.timeStartRecord));
            chargingEndTimeText.setText(SystemUtils.formatDateTime(endTime));
        }
        // The full and overcharge sub-section shows when either chargingDurationFull or
        // chargingDurationOver is positive, and is hidden when both are zero or negative.
        if (entry.chargingDurationFull <= 0) {
            if (entry.chargingDurationOver <= 0) {
                subInfoView.setVisibility(View.GONE);
            } else {
                subInfoView.setVisibility(View.VISIBLE);
            }
        } else {
            subInfoView.setVisibility(View.VISIBLE);
        }

        // Bar segments are start level, change and headroom. Charging from 20 to 80 gives 20, 60
        // and 20; a drop from 80 to 30 gives 30, then 50 in the discharging color, then 20.
        if (deltaLevel < 0) {
            levelProgressBar.setProgress(entry.chargingLevelEnd);
            levelProgressBar.setProgressColor(activity.getResources().getColor(R.color.color_prb_battery_bg));
            levelProgressBar.setSecondaryProgress(-deltaLevel);
            levelProgressBar.setSecondaryProgressColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
            levelProgressBar.setThreeProgress(100 - entry.chargingLevelStart);
        } else {
            levelProgressBar.setProgress(entry.chargingLevelStart);
            levelProgressBar.setProgressColor(activity.getResources().getColor(R.color.color_prb_battery_bg));
            levelProgressBar.setSecondaryProgress(deltaLevel);
            levelProgressBar.setSecondaryProgressColor(activity.getResources().getColor(R.color.color_prb_battery_charging));
            levelProgressBar.setThreeProgress(100 - entry.chargingLevelEnd);
        }
        fullChargeTimeText.setText(SystemUtils.formatDuration(entry.chargingDurationFull));
        overchargeTimeText.setText(SystemUtils.formatDuration(entry.chargingDurationOver));

        // Screen-on figures are the totals minus the stored screen-off share. Example: +60% over 3
        // h, with 40% and 2 h screen-off, leaves +20% over 1 h screen-on.
        int screenOnLevel = deltaLevel - entry.chargingLevelScreenOff;
        deltaCapacity = entry.chargingCapacityTotal - entry.chargingCapacityScreenOff;
        long screenOnTime = entry.chargingDuration - entry.chargingTimeScreenOff;
        // Screen-off time longer than the whole record: count the whole record as screen-off
        if (screenOnTime < 0) {
            // This writes back into the caller's record object, so the screen-off rows below, and
            // any later reader of entry, see the whole record as screen-off.
            entry.chargingLevelScreenOff = deltaLevel;
            entry.chargingCapacityScreenOff = entry.chargingCapacityTotal;
            entry.chargingTimeScreenOff = entry.chargingDuration;
            // The screen-on level and capacity change become zero and print as '+0%' and '+0' with
            // the unit.
            screenOnTime = 0;
            deltaCapacity = 0;
            screenOnLevel = 0;
        }
        // The same sign rules as above, applied to the screen-on part; all four strings are built
        // first and then set together.
        levelFmt = "+%d%%";
        if (screenOnLevel < 0) {
            levelFmt = "%d%%";
        }
        String deltaLevelStr = String.format(Locale.getDefault(), levelFmt, screenOnLevel);
        capacityFmt = "+%d";
        if (deltaCapacity < 0) {
            capacityFmt = "%d";
        }
        String deltaCapacityStr = new StringBuilder().append(String.format(Locale.getDefault(), capacityFmt, deltaCapacity)).append(capacityUnit).toString();
        deltaRate = SystemUtils.ratePerHour(screenOnLevel, screenOnTime);
        rateFmt = "+%.1f%% /h";
        if (deltaRate < 0.0d) {
            rateFmt = "%.1f%% /h";
        }
        String deltaRateStr = String.format(Locale.getDefault(), rateFmt, deltaRate);
        deltaCapacityRate = SystemUtils.ratePerHour(deltaCapacity, screenOnTime);
        timeFmt = "+%.0fmA";
        if (deltaCapacityRate < 0.0d) {
            timeFmt = "%.0fmA";
        }
        String deltaCapacityRateStr = String.format(Locale.getDefault(), timeFmt, deltaCapacityRate);
        screenOnTimeText.setText(SystemUtils.formatDuration(screenOnTime));
        screenOnPercentText.setText(deltaLevelStr);
        screenOnCapacityText.setText(deltaCapacityStr);
        screenOnRatePercentText.setText(deltaRateStr);
        screenOnRateCapacityText.setText(deltaCapacityRateStr);
        // Only the percent and percent-rate texts change color; the capacity texts keep theirs.
        if (screenOnLevel < 0) {
            screenOnPercentText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
            screenOnRatePercentText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
        } else {
            screenOnPercentText.setTextColor(activity.getResources().getColor(R.color.color_green));
            screenOnRatePercentText.setTextColor(activity.getResources().getColor(R.color.color_green));
        }

        // Screen-off rows read the record's stored share directly, including any value just
        // rewritten above.
        levelFmt = "+%d%%";
        if (entry.chargingLevelScreenOff < 0) {
            levelFmt = "%d%%";
        }
        String levelStr = String.format(Locale.getDefault(), levelFmt, entry.chargingLevelScreenOff);
        capacityFmt = "+%d";
        if (entry.chargingCapacityScreenOff < 0) {
            capacityFmt = "%d";
        }
        String capacityStr = new StringBuilder().append(String.format(Locale.getDefault(), capacityFmt, entry.chargingCapacityScreenOff)).append(capacityUnit).toString();
        deltaRate = SystemUtils.ratePerHour(entry.chargingLevelScreenOff, entry.chargingTimeScreenOff);
        rateFmt = "+%.1f%% /h";
        if (deltaRate < 0.0d) {
            rateFmt = "%.1f%% /h";
        }
        String rateStr = String.format(Locale.getDefault(), rateFmt, deltaRate);
        deltaCapacityRate = SystemUtils.ratePerHour(entry.chargingCapacityScreenOff, entry.chargingTimeScreenOff);
        timeFmt = "+%.0fmA";
        if (deltaCapacityRate < 0.0d) {
            timeFmt = "%.0fmA";
        }
        String capacityRateStr = String.format(Locale.getDefault(), timeFmt, deltaCapacityRate);
        screenOffTimeText.setText(SystemUtils.formatDuration(entry.chargingTimeScreenOff));
        screenOffPercentText.setText(levelStr);
        screenOffCapacityText.setText(capacityStr);
        screenOffRatePercentText.setText(rateStr);
        screenOffRateCapacityText.setText(capacityRateStr);
        if (entry.chargingLevelScreenOff < 0) {
            screenOffPercentText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
            screenOffRatePercentText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
            // The early return keeps the discharging color; otherwise both texts fall through to
            // green.
            return;
        }
        screenOffPercentText.setTextColor(activity.getResources().getColor(R.color.color_green));
        screenOffRatePercentText.setTextColor(activity.getResources().getColor(R.color.color_green));
    }

    /**
     * Fills the panel for a discharge record: hides the charge-only sections, shows deep sleep,
     * switches every shared label and the main texts to discharging wording and color, then writes
     * the same kinds of figures from the discharging fields, ending with the deep-sleep and
     * held-awake split.
     */
    private void showDischargeRecord(BatteryUseHistoryItem entry) {
        chargeStatusView.setVisibility(View.GONE);
        chargerTypeView.setVisibility(View.GONE);
        subInfoView.setVisibility(View.GONE);
        deepSleepView.setVisibility(View.VISIBLE);
        typeText.setText(R.string.used);
        chargedTimeLabel.setText(R.string.total_time);
        chargedLabel.setText(R.string.used);
        chargedRateLabel.setText(R.string.discharging_rate);
        screenOnChargedLabel.setText(R.string.used);
        screenOnRateLabel.setText(R.string.discharging_rate);
        screenOffChargedLabel.setText(R.string.used);
        screenOffRateLabel.setText(R.string.discharging_rate);
        chargedIcon.setImageResource(R.drawable.ic_battery_change);
        typeText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
        levelStartText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
        levelEndText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
        chargedTimeValueText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
        chargedValueText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
        chargedRateText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
        screenOnTimeText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
        screenOnPercentText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
        screenOnRatePercentText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
        screenOffTimeText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
        screenOffPercentText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
        screenOffRatePercentText.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));

        chargingTimeText.setText(SystemUtils.formatWeekdayDateTime(entry.timeStartRecord));
        int deltaLevel = entry.dischargingLevelEnd - entry.dischargingLevelStart;
        levelStartText.setText(String.format(Locale.getDefault(), "%d%%", entry.dischargingLevelStart));
        levelEndText.setText(String.format(Locale.getDefault(), "%d%%", entry.dischargingLevelEnd));
        // Discharge formats invert the charge ones: a negative number prints as is with its own
        // minus, and zero or positive gets a '-' prefix so values read as amounts used. Example:
        // start 80 and end 30 give -50, shown as '-50%'; a capacity total of 1200 prints '-1200'
        // plus the unit.
        String levelFmt = "%d%%";
        if (deltaLevel >= 0) {
            levelFmt = "-%d%%";
        }
        chargedValueText.setText(String.format(Locale.getDefault(), levelFmt, deltaLevel));
        String capacityFmt = "%d";
        if (entry.dischargingCapacityTotal >= 0) {
            capacityFmt = "-%d";
        }
        String capacityUnit = activity.getString(R.string.capacity_unit);
        chargedCapacityText.setText(new StringBuilder().append(String.format(Locale.getDefault(), capacityFmt, entry.dischargingCapacityTotal)).append(capacityUnit).toString());
        double deltaRate = SystemUtils.ratePerHour(deltaLevel, entry.dischargingDuration);
        // The rate texts use the same rule, with only the sign of the ratePerHour result choosing
        // the format; their colors were already set at the top.
        String rateFmt = "-%.1f%% /h";

        if (deltaRate < 0.0d) {
            rateFmt = "%.1f%% /h";
        }
        chargedRateText.setText(String.format(Locale.getDefault(), rateFmt, deltaRate));
        double deltaCapacityRate = SystemUtils.ratePerHour(entry.dischargingCapacityTotal, entry.dischargingDuration);
        String timeFmt = "-%.0fmA";
        if (deltaCapacityRate < 0.0d) {
            timeFmt = "%.0fmA";
        }
        chargedCapacityRateText.setText(String.format(Locale.getDefault(), timeFmt, deltaCapacityRate));

        long startTime = entry.timeStartRecord;
        // End time is start plus dischargingDuration; the same-day test picks time-only or
        // date-and-time texts, written into the views shared with the charge layout.
        long endTime = startTime + entry.dischargingDuration;
        chargedTimeValueText.setText(SystemUtils.formatDuration(entry.dischargingDuration));
        if (SystemUtils.isSameDay(System.currentTimeMillis(), entry.timeStartRecord, endTime)) {
            chargingStartTimeText.setText(SystemUtils.formatTime(entry.timeStartRecord));
            chargingEndTimeText.setText(SystemUtils.formatTime(endTime));
        } else {
            chargingStartTimeText.setText(SystemUtils.formatDateTime(entry.timeStartRecord));
            chargingEndTimeText.setText(SystemUtils.formatDateTime(endTime));
        }

        // Bar for a discharge: end level, amount used, then what lies above the start. Example: 80
        // to 30 gives 30, 50 and (100 - 30) - 50 = 20; Math.abs keeps the middle segment positive
        // whichever way deltaLevel points.
        levelProgressBar.setProgress(entry.dischargingLevelEnd);
        levelProgressBar.setProgressColor(activity.getResources().getColor(R.color.color_prb_battery_bg_discharging));
        levelProgressBar.setSecondaryProgress(Math.abs(deltaLevel));
        levelProgressBar.setSecondaryProgressColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
        levelProgressBar.setThreeProgress((100 - entry.dischargingLevelEnd) - Math.abs(deltaLevel));

        // As in the charge path, the screen-on part is the total minus the stored screen-off
        // share. Example: -50% over 5 h, with -30% and 4 h screen-off, leaves -20% over 1 h
        // screen-on.
        int screenOnLevel = deltaLevel - entry.dischargingLevelUsedScreenOff;
        long deltaCapacity = entry.dischargingCapacityTotal - entry.dischargingCapacityUsedScreenOff;
        long screenOnTime = entry.dischargingDuration - entry.dischargingTimeScreenOff;
        // Screen-off time longer than the whole record: count the whole record as screen-off
        if (screenOnTime < 0) {
            // The caller's record is rewritten so the screen-off and held-awake rows below treat
            // the whole record as screen-off.
            entry.dischargingLevelUsedScreenOff = deltaLevel;
            entry.dischargingCapacityUsedScreenOff = entry.dischargingCapacityTotal;
            entry.dischargingTimeScreenOff = entry.dischargingDuration;
            screenOnTime = 0;
            screenOnLevel = 0;
            deltaCapacity = 0;
        }

        // Inline ternaries apply the discharge sign rule; screen-on and screen-off colors were set
        // at the top, so no color changes here.
        String onLevelStr = String.format(Locale.getDefault(), screenOnLevel < 0 ? "%d%%" : "-%d%%", screenOnLevel);
        String onCapacityStr = new StringBuilder().append(String.format(Locale.getDefault(), deltaCapacity < 0 ? "%d" : "-%d", deltaCapacity)).append(capacityUnit).toString();
        deltaRate = SystemUtils.ratePerHour(screenOnLevel, screenOnTime);
        String onRateStr = String.format(Locale.getDefault(), deltaRate < 0.0d ? "%.1f%% /h" : "-%.1f%% /h", deltaRate);
        deltaCapacityRate = SystemUtils.ratePerHour(deltaCapacity, screenOnTime);
        String onCapacityRateStr = String.format(Locale.getDefault(), deltaCapacityRate < 0.0d ? "%.0fmA" : "-%.0fmA", deltaCapacityRate);
        screenOnTimeText.setText(SystemUtils.formatDuration(screenOnTime));
        screenOnPercentText.setText(onLevelStr);
        screenOnCapacityText.setText(onCapacityStr);
        screenOnRatePercentText.setText(onRateStr);
        screenOnRateCapacityText.setText(onCapacityRateStr);

        // Screen-off rows read the stored share, possibly just rewritten above.
        String offLevelStr = String.format(Locale.getDefault(), entry.dischargingLevelUsedScreenOff < 0 ? "%d%%" : "-%d%%", entry.dischargingLevelUsedScreenOff);
        String offCapacityStr = new StringBuilder().append(String.format(Locale.getDefault(), entry.dischargingCapacityUsedScreenOff < 0 ? "%d" : "-%d", entry.dischargingCapacityUsedScreenOff)).append(capacityUnit).toString();
        deltaRate = SystemUtils.ratePerHour(entry.dischargingLevelUsedScreenOff, entry.dischargingTimeScreenOff);
        String offRateStr = String.format(Locale.getDefault(), deltaRate < 0.0d ? "%.1f%% /h" : "-%.1f%% /h", deltaRate);
        deltaCapacityRate = SystemUtils.ratePerHour(entry.dischargingCapacityUsedScreenOff, entry.dischargingTimeScreenOff);
        String offCapacityRateStr = String.format(Locale.getDefault(), !(deltaCapacityRate < 0.0d) ? "-%.0fmA" : "%.0fmA", deltaCapacityRate);
        screenOffTimeText.setText(SystemUtils.formatDuration(entry.dischargingTimeScreenOff));
        screenOffPercentText.setText(offLevelStr);
        screenOffCapacityText.setText(offCapacityStr);
        screenOffRatePercentText.setText(offRateStr);
        screenOffRateCapacityText.setText(offCapacityRateStr);

        // Deep-sleep time is split from milliseconds into hours, minutes and seconds by integer
        // division. Example: 3,725,000 ms is 3725 s, then 62 min 5 s, then 1 h 2 min, printed
        // '01:02:05'; hours are not wrapped at 24.
        int seconds = (int) (entry.dischargingTimeIdleTotal / 1000);
        int minutes = seconds / 60;
        seconds %= 60;
        int hours = minutes / 60;
        minutes %= 60;
        String deepSleepTimeStr = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        // Held-awake time is the screen-off time that was not idle, dischargingTimeScreenOff minus
        // dischargingTimeIdleTotal, split the same way.
        seconds = (int) ((entry.dischargingTimeScreenOff - entry.dischargingTimeIdleTotal) / 1000);
        minutes = seconds / 60;
        seconds %= 60;
        hours = minutes / 60;
        minutes %= 60;
        String heldAwakeTimeStr = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        // Each use text pairs a percent with a capacity in parentheses, both under the discharge
        // sign rule; held-awake use is the screen-off share minus the idle share, for percent and
        // capacity alike.
        String deepSleepUseStr = new StringBuilder().append(String.format(Locale.getDefault(), entry.dischargingLevelIdleTotal < 0 ? "%d%%" : "-%d%%", entry.dischargingLevelIdleTotal)).append("  ( ").append(String.format(Locale.getDefault(), entry.dischargingCapacityIdleTotal < 0 ? "%d" : "-%d", entry.dischargingCapacityIdleTotal)).append(capacityUnit).append(" )").toString();
        String heldAwakeUseStr = new StringBuilder().append(String.format(Locale.getDefault(), (entry.dischargingLevelUsedScreenOff - entry.dischargingLevelIdleTotal) < 0 ? "%d%%" : "-%d%%", entry.dischargingLevelUsedScreenOff - entry.dischargingLevelIdleTotal)).append("  ( ").append(String.format(Locale.getDefault(), (entry.dischargingCapacityUsedScreenOff - entry.dischargingCapacityIdleTotal) >= 0 ? "-%d" : "%d", entry.dischargingCapacityUsedScreenOff - entry.dischargingCapacityIdleTotal)).append(capacityUnit).append(" )").toString();
        deepSleepTimeText.setText(deepSleepTimeStr);
        deepSleepUseText.setText(deepSleepUseStr);
        heldAwakeTimeText.setText(heldAwakeTimeStr);
        heldAwakeUseText.setText(heldAwakeUseStr);
    }

    /**
     * A record counts as a charge only when its chargingDuration is positive. Zero or negative goes
     * to the discharge view. The panel slides in after it is filled, so it appears with the new
     * values.
     */
    public void showRecord(BatteryUseHistoryItem entry) {
        if (entry.chargingDuration > 0) {
            showChargeRecord(entry);
        } else {
            showDischargeRecord(entry);
        }
        slideIn();
    }
}
