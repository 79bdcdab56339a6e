/*
 * Drives a slide-up detail panel in the activity's layout that explains one battery-history
 * figure. The panel has an icon, a title, a large value, a description and an optional block of
 * four label/value/description rows. The constructor looks up every view once, hides the panel and
 * applies regular or bold fonts. After that, each public binder writes text, colours and icons
 * into those shared views, and most of them end by calling showPanel. Each screen reuses the same
 * four rows for charge counts, amount and rate, or deep-sleep and held-awake time, so every binder
 * clears or overwrites the rows it does not use. Closing goes through hidePanel, which plays an
 * exit animation, notifies an optional listener and marks the close in progress with the closing
 * flag that showPanel resets.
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
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.ViewInfoDetailClose;

import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryUseHistoryItem;

import java.util.Locale;

import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;

/**
 * Keeps only view references and the close state. What the panel shows is whatever the last binder
 * wrote, because binders overwrite the shared views rather than rebuild them.
 */
public class HistoryInfoPanel {
    private final AppCompatActivity activity;
    private final FontManager textStyler;
    /**
     * Root of the panel. hidePanel checks its visibility, which is GONE when closed and VISIBLE
     * while shown or sliding out.
     */
    private View panelView;
    private NestedScrollView scrollView;
    private ImageView iconView;

    /**
     * Container of the four row triples below. Header-only binders set it GONE, and the count and
     * detail screens set it VISIBLE.
     */
    private View chargerCountView;
    /**
     * Row one holds the normal-session count on the count screen, and the amount charged or used
     * on detail screens.
     */
    private TextView normalLabel, normalValue, normalValueDesc;
    /**
     * Row two holds the healthy-session count, or the charge or discharge rate per hour.
     */
    private TextView healthyLabel, healthyValue, healthyValueDesc;
    /**
     * Row three holds the overcharged count, or deep-sleep time on the discharging screen-off
     * screens. It is blank otherwise.
     */
    private TextView overLabel, overValue, overValueDesc;
    /**
     * Row four holds held-awake time on the discharging screen-off screens and is blank on every
     * other screen.
     */
    private TextView heldAwakeLabel, heldAwakeValue, heldAwakeDesc;
    private TextView titleView, valueView, descView;
    /**
     * Optional. hidePanel calls it when a close starts and skips it while it is null.
     */
    private ViewInfoDetailClose listener;
    /**
     * True from the moment hidePanel starts an exit animation until that animation ends or
     * showPanel runs. It blocks a second close and lets a reopen cancel the pending hide.
     */
    private boolean closing;

    /**
     * Every view is looked up with findViewById on the activity, so its content view must already
     * be set. An id that is not found leaves the matching field null.
     */
    public HistoryInfoPanel(AppCompatActivity activity, FontManager textStyler) {
        this.activity = activity;
        this.textStyler = textStyler;
        // Views are found before styling because styleTextViews passes these fields to the
        // FontManager.
        initViews();
        styleTextViews();
    }

    // ── View wiring ───────────────────────────────────────────────────────────

    private void initViews() {
        // findViewById on the activity returns the first match in its hierarchy, so each of these
        // ids is expected to occur once in the layout.
        panelView = activity.findViewById(R.id.view_history_information);
        // The panel starts hidden, so hidePanel returns false until one of the show paths makes it
        // visible.
        panelView.setVisibility(View.GONE);

        scrollView = activity.findViewById(R.id.nested_scroll_view_item_information);

        // The close button goes through hidePanel, so a tap during an exit animation is ignored
        // and the listener hears of the close the same way as for any other caller.
        activity.findViewById(R.id.btn_close_history_information)
                .setOnClickListener(this::onCloseClicked);

        iconView   = activity.findViewById(R.id.img_history_information_icon);
        titleView  = activity.findViewById(R.id.tv_history_information_title);
        valueView  = activity.findViewById(R.id.tv_history_information_value);
        descView   = activity.findViewById(R.id.tv_history_information_des);

        chargerCountView  = activity.findViewById(R.id.view_charger_count_info);
        normalLabel       = activity.findViewById(R.id.tv_charged_normal);
        normalValue       = activity.findViewById(R.id.tv_charged_normal_value);
        normalValueDesc   = activity.findViewById(R.id.tv_charged_normal_value_des);
        healthyLabel      = activity.findViewById(R.id.tv_charged_healthy);
        healthyValue      = activity.findViewById(R.id.tv_charged_healthy_value);
        healthyValueDesc  = activity.findViewById(R.id.tv_charged_healthy_value_des);
        overLabel         = activity.findViewById(R.id.tv_charged_over);
        overValue         = activity.findViewById(R.id.tv_charged_over_value);
        overValueDesc     = activity.findViewById(R.id.tv_charged_over_value_des);
        heldAwakeLabel    = activity.findViewById(R.id.tv_held_awake_info);
        heldAwakeValue    = activity.findViewById(R.id.tv_held_awake_info_value);
        heldAwakeDesc     = activity.findViewById(R.id.tv_held_awake_info_des);
    }

    private void onCloseClicked(View v) {
        hidePanel();
    }

    // ── Panel visibility ──────────────────────────────────────────────────────

    private void showPanel() {
        // The scroll position returns to the top on every show, so a panel reopened with new
        // content does not keep the previous offset.
        scrollView.smoothScrollTo(0, 0);

        // A fresh Animation is loaded on every show, so each call gets its own listener,
        // independent of earlier animations.
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_from_bottom);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                // Clearing the finished animation leaves the panel at its laid-out position, and
                // its visibility stays VISIBLE.
                panelView.clearAnimation();
            }
        });

        // If a hide's exit animation is still pending, its end handler now finds closing false and
        // does not set the panel GONE. Without this reset, reopening mid-close would make the
        // panel vanish when the old slide-out finished.
        closing = false;
        panelView.setVisibility(View.VISIBLE);
        // startAnimation replaces any animation still running on the panel, such as a slide-out in
        // progress.
        panelView.startAnimation(anim);
    }

    public boolean hidePanel() {
        // Returns false and skips the listener when the panel is not visible or already closing, so
        // the listener is notified once per close. True means a close was started.
        if (panelView.getVisibility() != View.VISIBLE || closing) return false;
        // closing is set before the listener runs, so a listener that calls hidePanel again gets
        // false instead of starting a second close.
        closing = true;
        // The listener hears of the close at its start, before the exit animation has played.
        if (listener != null) listener.onViewClose();

        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                panelView.clearAnimation();
                // The panel is hidden only if no showPanel call has reset closing during the
                // slide-out. Otherwise it stays visible for the new content.
                if (closing) {
                    closing = false;
                    panelView.setVisibility(View.GONE);
                }
            }
        });

        // Visibility turns GONE once the exit animation ends. A repeat call made while the
        // animation runs therefore fails the check above.
        panelView.startAnimation(anim);
        return true;
    }

    // ── Text styling ──────────────────────────────────────────────────────────

    public void styleTextViews() {
        // Titles, labels and descriptions get the regular face, and every value view gets the bold
        // face. The constructor runs this after initViews has filled the fields, and it is public,
        // so it can be called again to reapply the faces to the same views.
        textStyler.applyRegular(titleView);
        textStyler.applyBold(valueView);
        textStyler.applyRegular(descView);
        textStyler.applyRegular(normalLabel);
        textStyler.applyBold(normalValue);
        textStyler.applyRegular(normalValueDesc);
        textStyler.applyRegular(healthyLabel);
        textStyler.applyBold(healthyValue);
        textStyler.applyRegular(healthyValueDesc);
        textStyler.applyRegular(overLabel);
        textStyler.applyBold(overValue);
        textStyler.applyRegular(overValueDesc);
        textStyler.applyRegular(heldAwakeLabel);
        textStyler.applyBold(heldAwakeValue);
        textStyler.applyRegular(heldAwakeDesc);
    }

    /**
     * Passing null stops notifications. hidePanel reads this field each time it starts a close.
     */
    public void setListener(ViewInfoDetailClose listener) {
        this.listener = listener;
    }

    // ── Public API ────────────────────────────────────────────────────────────

    public void showDetails(boolean openPanel, int mode, int plugged,
                            String timeText, String screenOnText, String screenOffText,
                            int totalPercent, double totalRate,
                            int screenOffPercent, double screenOffRate,
                            int screenOnPercent, double screenOnRate,
                            long screenOffMs, long idleMs) {
        // Only a positive plug type selects the charging summary; zero or negative selects
        // discharging. screenOffMs and idleMs are used only on the discharging side.
        if (plugged > 0) {
            // The summary binders number their modes 13 for total, 14 for screen on and 15 for
            // screen off, one lower than the 14 to 16 that bindDetails uses.
            bindChargingSummary(mode, timeText, screenOnText, screenOffText,
                    totalPercent, totalRate, screenOffPercent, screenOffRate,
                    screenOnPercent, screenOnRate);
        } else {
            bindDischargingSummary(mode, timeText, screenOnText, screenOffText,
                    totalPercent, totalRate, screenOffPercent, screenOffRate,
                    screenOnPercent, screenOnRate, screenOffMs, idleMs);
        }
        // Binding happens whether or not openPanel is set. With openPanel false, an already
        // visible panel is updated in place, without replaying the enter animation or resetting
        // the scroll.
        if (openPanel) showPanel();
    }

    public void bindDetails(int mode, BatteryUseHistoryItem entry) {
        // An entry counts as charging only when chargingDuration is positive; zero or negative binds
        // the discharging view.
        if (entry.chargingDuration > 0) {
            // Modes here are 14 for overall, 15 for screen on and 16 for screen off. Any other
            // mode still rewrites the row labels but leaves the header from the previous screen.
            bindChargingDetails(mode, entry);
        } else {
            bindDischargingDetails(mode, entry);
        }
    }

    /**
     * Header-only screen with the row block hidden. color is a resolved colour int, not a resource
     * id, because it goes straight to setTextColor.
     */
    public void showSimpleInfo(int iconRes, int titleRes, String value,
                               int color, int descRes) {
        // Hiding the block keeps rows from an earlier count or detail screen out of this one.
        chargerCountView.setVisibility(View.GONE);
        iconView.setImageResource(iconRes);
        titleView.setText(titleRes);
        valueView.setText(value);
        valueView.setTextColor(color);
        descView.setText(descRes);
        showPanel();
    }

    /**
     * The mode picks the screen: 12 for charge state, 13 for charger type, and 14 to 16 for the
     * charging or discharging details of entry. Any other value only hides the row block and then
     * still opens the panel.
     */
    public void bindRecord(int mode, BatteryUseHistoryItem entry) {
        // Hidden up front so the header-only modes 12 and 13 never show rows left from an earlier
        // screen. Modes 14 to 16 turn it back on.
        chargerCountView.setVisibility(View.GONE);
        switch (mode) {
            case 12: // charge state
                titleView.setText(R.string.charging_status);
                // chargingStatus 0 is healthy, 1 is normal and 2 is overcharged. Any other value,
                // for example -1, falls to the no-record text, which then fills both the value and
                // the description.
                switch (entry.chargingStatus) {
                    case 0:
                        valueView.setText(R.string.charge_record_healthy);
                        valueView.setTextColor(activity.getResources().getColor(R.color.color_green));
                        iconView.setImageResource(R.drawable.ic_mood);
                        descView.setText(R.string.state_healthy_description);
                        break;
                    case 1:
                        valueView.setText(R.string.charge_record_normal);
                        valueView.setTextColor(activity.getResources().getColor(R.color.color_green));
                        iconView.setImageResource(R.drawable.ic_sentiment_neutral);
                        descView.setText(R.string.state_normal_description);
                        break;
                    case 2:
                        valueView.setText(R.string.charge_record_overcharged);
                        valueView.setTextColor(activity.getResources().getColor(R.color.color_battery_charge_over));
                        iconView.setImageResource(R.drawable.ic_sentiment_very_dissatisfied);
                        descView.setText(R.string.state_overcharged_description);
                        break;
                    default:
                        valueView.setText(R.string.no_charger_record);
                        valueView.setTextColor(activity.getResources().getColor(R.color.color_green));
                        iconView.setImageResource(R.drawable.ic_sentiment_worried);
                        descView.setText(R.string.no_charger_record);
                        break;
                }
                break;
            case 13: // charger type
                titleView.setText(R.string.charger_type);
                // chargingMode is compared with the single BatteryManager plug constants. Zero, or
                // any value that matches none of them, shows the no-record text with the generic
                // power icon.
                switch (entry.chargingMode) {
                    // Charger names are fixed literal text, not string resources, so they are the
                    // same in every locale.
                    case BatteryManager.BATTERY_PLUGGED_AC: valueView.setText("AC");
                        iconView.setImageResource(R.drawable.ic_electrical_services); break;
                    case BatteryManager.BATTERY_PLUGGED_USB: valueView.setText("USB");
                        iconView.setImageResource(R.drawable.ic_usb); break;
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS: valueView.setText("WIRELESS");
                        iconView.setImageResource(R.drawable.ic_lightning_stand); break;
                    case BatteryManager.BATTERY_PLUGGED_DOCK: valueView.setText("DOCK");
                        iconView.setImageResource(R.drawable.ic_dock); break;
                    default:
                        valueView.setText(R.string.no_charger_record);
                        iconView.setImageResource(R.drawable.ic_settings_power); break;
                }
                // Colour and description are the same for every charger type, so they are set once
                // after the inner switch.
                valueView.setTextColor(activity.getResources().getColor(R.color.color_green));
                descView.setText(R.string.charging_status_description);
                break;
            case 14: case 15: case 16:
                // The detail modes reuse the row block for amount and rate, so it is shown before
                // bindDetails fills it.
                chargerCountView.setVisibility(View.VISIBLE);
                bindDetails(mode, entry);
                break;
            default:
                break;
        }
        // The panel opens even for an unknown mode, in which case the header keeps its previous
        // content.
        showPanel();
    }

    /**
     * Only the icon and the description change. Title, value and value colour keep whatever the
     * previous screen wrote.
     */
    public void showIconAndDescription(int iconRes, int descRes) {
        chargerCountView.setVisibility(View.GONE);
        iconView.setImageResource(iconRes);
        descView.setText(descRes);
        showPanel();
    }

    /**
     * The header value is the sum of the three counts, and the first three rows list each count in
     * its own colour. For example, 3 normal, 5 healthy and 2 overcharged show 10 in the header.
     */
    public void showChargeCounts(int normalCount, int healthyCount, int overCount) {
        chargerCountView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.ic_charger);
        titleView.setText(R.string.session_count);
        // Locale.getDefault() makes the digits follow the device locale. The label lines below
        // call String.format without a locale only to append a colon to a resource string.
        valueView.setText(String.format(Locale.getDefault(), "%d",
                normalCount + healthyCount + overCount));
        valueView.setTextColor(activity.getResources().getColor(R.color.color_green));
        descView.setText(R.string.session_count_description);

        normalValue.setText(String.format(Locale.getDefault(), "%d", normalCount));
        normalValue.setTextColor(activity.getResources().getColor(R.color.color_battery_charge_normal));
        normalLabel.setText(String.format("%s:", activity.getString(R.string.charge_record_normal)));
        normalValueDesc.setText(R.string.state_normal_description);

        healthyValue.setText(String.format(Locale.getDefault(), "%d", healthyCount));
        healthyValue.setTextColor(activity.getResources().getColor(R.color.color_green));
        healthyLabel.setText(String.format("%s:", activity.getString(R.string.charge_record_healthy)));
        healthyValueDesc.setText(R.string.state_healthy_description);

        overValue.setText(String.format(Locale.getDefault(), "%d", overCount));
        overValue.setTextColor(activity.getResources().getColor(R.color.color_battery_charge_over));
        overLabel.setText(String.format("%s:", activity.getString(R.string.charge_record_overcharged)));
        overValueDesc.setText(R.string.state_overcharged_description);

        // Row four is blanked because the count screen uses three rows, and a previous discharging
        // detail screen may have filled it.
        heldAwakeLabel.setText("");
        heldAwakeValue.setText("");
        heldAwakeDesc.setText("");

        showPanel();
    }

    /**
     * Updates the panel in place: no visibility change, no animation, and colour and description
     * stay as they were.
     */
    public void showIconAndValue(int iconRes, String value) {
        iconView.setImageResource(iconRes);
        valueView.setText(value);
    }

    /**
     * Sets colour and description as well as icon and value, but does not open the panel. If the
     * panel is hidden, the change is only seen after a later show.
     */
    public void showIconValueStyled(int iconRes, String value, int color, int descRes) {
        iconView.setImageResource(iconRes);
        valueView.setText(value);
        valueView.setTextColor(color);
        descView.setText(descRes);
    }

    /**
     * Changes only the value text, keeping its colour and everything else on the panel.
     */
    public void setValue(String text) {
        valueView.setText(text);
    }

    /**
     * Same as setValue, plus a resolved colour int for the value.
     */
    public void setValueColor(String text, int color) {
        valueView.setText(text);
        valueView.setTextColor(color);
    }

    // ── Charging / discharging detail binders ─────────────────────────────────

    private void bindChargingDetails(int mode, BatteryUseHistoryItem e) {
        // Rows three and four are only filled on the discharging screen-off and count screens, so
        // charging details blank them before filling rows one and two.
        overLabel.setText("");
        overValue.setText("");
        overValueDesc.setText("");
        heldAwakeLabel.setText("");
        heldAwakeValue.setText("");
        heldAwakeDesc.setText("");

        normalLabel.setText(String.format("%s:", activity.getString(R.string.charge_quantity)));
        healthyLabel.setText(String.format("%s:", activity.getString(R.string.charging_rate)));
        healthyValueDesc.setText(R.string.charging_rate_description);

        // Levels are whole percentages. With start 40, end 80 and a screen-off gain of 25,
        // overallChange is 40, screenOnChange is 15 and screenOffChange is 25.
        int overallChange    = e.chargingLevelEnd - e.chargingLevelStart;
        // The screen-on gain is whatever part of the total was not gained with the screen off, and
        // it can come out negative.
        int screenOnChange  = overallChange   - e.chargingLevelScreenOff;
        int screenOffChange = e.chargingLevelScreenOff;

        switch (mode) {
            case 14: // overall
                iconView.setImageResource(R.drawable.ic_schedule);
                titleView.setText(R.string.charge_duration);
                valueView.setText(SystemUtils.formatDuration(e.chargingDuration));
                valueView.setTextColor(activity.getResources().getColor(R.color.color_green));
                descView.setText(R.string.charging_time_description);

                // A non-negative change gets an explicit plus, while a negative one prints its own
                // minus. So 40 shows "+40%" and -3 shows "-3%", and negative values also switch to
                // the discharging colour.
                normalValue.setText(String.format(Locale.getDefault(),
                        overallChange >= 0 ? "+%d%%" : "%d%%", overallChange));
                normalValue.setTextColor(activity.getResources().getColor(
                        overallChange < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                normalValueDesc.setText(R.string.charging_quantity_description);

                // ratePerHour turns the level change and the session duration into the figure
                // shown with one decimal. The !(rate < 0) test sends a NaN result down the
                // plus-and-green branch, because any comparison with NaN is false.
                double rate = SystemUtils.ratePerHour(overallChange, e.chargingDuration);
                healthyValue.setText(String.format(Locale.getDefault(),
                        !(rate < 0) ? "+%.1f%% /h" : "%.1f%% /h", rate));
                healthyValue.setTextColor(activity.getResources().getColor(
                        !(rate < 0) ? R.color.color_green : R.color.color_prb_battery_discharging));
                break;

            case 15: // screen on
                iconView.setImageResource(R.drawable.ic_light_mode);
                titleView.setText(R.string.screen_on);
                // Screen-on time is the session duration minus the screen-off time, passed to
                // formatDuration in the same units as the whole session.
                long screenOnTime = e.chargingDuration - e.chargingTimeScreenOff;
                valueView.setText(SystemUtils.formatDuration(screenOnTime));
                valueView.setTextColor(activity.getResources().getColor(R.color.color_green));
                descView.setText(R.string.charging_screen_on_description);

                normalValue.setText(String.format(Locale.getDefault(),
                        screenOnChange >= 0 ? "+%d%%" : "%d%%", screenOnChange));
                normalValue.setTextColor(activity.getResources().getColor(
                        screenOnChange < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                normalValueDesc.setText(R.string.charging_quantity_screen_on_description);

                // The rate uses the screen-on change over the screen-on time, not the whole
                // session.
                double screenOnRate = SystemUtils.ratePerHour(screenOnChange, screenOnTime);
                healthyValue.setText(String.format(Locale.getDefault(),
                        !(screenOnRate < 0) ? "+%.1f%% /h" : "%.1f%% /h", screenOnRate));
                healthyValue.setTextColor(activity.getResources().getColor(
                        !(screenOnRate < 0) ? R.color.color_green : R.color.color_prb_battery_discharging));
                break;

            case 16: // screen off
                iconView.setImageResource(R.drawable.ic_dark_mode);
                titleView.setText(R.string.screen_off);
                valueView.setText(SystemUtils.formatDuration(e.chargingTimeScreenOff));
                valueView.setTextColor(activity.getResources().getColor(R.color.color_green));
                descView.setText(R.string.charging_screen_off_description);

                normalValue.setText(String.format(Locale.getDefault(),
                        screenOffChange >= 0 ? "+%d%%" : "%d%%", screenOffChange));
                // Tests chargingLevelScreenOff directly. It holds the same number as
                // screenOffChange, so the sign text and the colour agree.
                normalValue.setTextColor(activity.getResources().getColor(
                        e.chargingLevelScreenOff < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                normalValueDesc.setText(R.string.charging_quantity_screen_off_description);

                // The rate uses the screen-off change over the screen-off time alone.
                double screenOffRate = SystemUtils.ratePerHour(e.chargingLevelScreenOff, e.chargingTimeScreenOff);
                healthyValue.setText(String.format(Locale.getDefault(),
                        !(screenOffRate < 0) ? "+%.1f%% /h" : "%.1f%% /h", screenOffRate));
                healthyValue.setTextColor(activity.getResources().getColor(
                        !(screenOffRate < 0) ? R.color.color_green : R.color.color_prb_battery_discharging));
                break;
        }
    }

    /**
     * Mirrors the charging binder, but every figure uses the discharging colour, and mode 16 also
     * fills rows three and four with deep-sleep and held-awake time.
     */
    private void bindDischargingDetails(int mode, BatteryUseHistoryItem e) {
        overLabel.setText("");
        overValue.setText("");
        overValueDesc.setText("");
        heldAwakeLabel.setText("");
        heldAwakeValue.setText("");
        heldAwakeDesc.setText("");

        // Row one's label reads as battery used and row two's as discharge rate, replacing
        // whatever labels the previous screen set.
        normalLabel.setText(String.format("%s:", activity.getString(R.string.used)));
        healthyLabel.setText(String.format("%s:", activity.getString(R.string.discharging_rate)));
        healthyValueDesc.setText(R.string.discharging_rate_description);

        // End minus start, negative when the level fell: 90 to 60 gives -30, shown as "-30%".
        int overallDrop    = e.dischargingLevelEnd - e.dischargingLevelStart;
        // Drop with the screen-off share (also negative) removed; mode 15 (screen on) shows it.
        // For example, -30 - (-12) = -18.
        int screenOnDrop  = overallDrop  - e.dischargingLevelUsedScreenOff;

        switch (mode) {
            case 14: // overall
                iconView.setImageResource(R.drawable.ic_schedule);
                titleView.setText(R.string.total_time);
                valueView.setText(SystemUtils.formatDuration(e.dischargingDuration));
                valueView.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                descView.setText(R.string.discharging_time_description);

                // Both branches print a leading minus: a positive value gets one added and a
                // negative one keeps its own. So 30 and -30 both show "-30%", and the row reads as
                // battery used whichever sign the entry stores.
                normalValue.setText(String.format(Locale.getDefault(),
                        overallDrop >= 0 ? "-%d%%" : "%d%%", overallDrop));
                normalValue.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                normalValueDesc.setText(R.string.discharging_quantity_description);

                // The rate text follows the same rule: a minus is added to a non-negative rate and
                // a negative one keeps its own, so either sign reads as a loss.
                double overallRate = SystemUtils.ratePerHour(overallDrop, e.dischargingDuration);
                healthyValue.setText(String.format(Locale.getDefault(),
                        !(overallRate < 0) ? "-%.1f%% /h" : "%.1f%% /h", overallRate));
                healthyValue.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                break;

            case 15: // screen on
                iconView.setImageResource(R.drawable.ic_light_mode);
                titleView.setText(R.string.screen_on);
                // Screen-on time is the total discharge duration minus the screen-off time.
                long screenOnTime = e.dischargingDuration - e.dischargingTimeScreenOff;
                valueView.setText(SystemUtils.formatDuration(screenOnTime));
                valueView.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                descView.setText(R.string.discharging_screen_on_description);

                normalValue.setText(String.format(Locale.getDefault(),
                        screenOnDrop >= 0 ? "-%d%%" : "%d%%", screenOnDrop));
                normalValue.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                normalValueDesc.setText(R.string.discharging_quantity_screen_on_description);

                // The rate uses the screen-on drop over the screen-on time only.
                double screenOnRate = SystemUtils.ratePerHour(screenOnDrop, screenOnTime);
                healthyValue.setText(String.format(Locale.getDefault(),
                        !(screenOnRate < 0) ? "-%.1f%% /h" : "%.1f%% /h", screenOnRate));
                healthyValue.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                break;

            case 16: // screen off
                iconView.setImageResource(R.drawable.ic_dark_mode);
                titleView.setText(R.string.screen_off);
                valueView.setText(SystemUtils.formatDuration(e.dischargingTimeScreenOff));
                valueView.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                descView.setText(R.string.discharging_screen_off_description);

                // The stored screen-off usage is formatted directly, with the same forced minus as
                // the other rows.
                normalValue.setText(String.format(Locale.getDefault(),
                        e.dischargingLevelUsedScreenOff >= 0 ? "-%d%%" : "%d%%", e.dischargingLevelUsedScreenOff));
                normalValue.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                normalValueDesc.setText(R.string.discharging_quantity_screen_off_description);

                // The screen-off rate uses the stored screen-off usage over the screen-off time.
                double screenOffRate = SystemUtils.ratePerHour(e.dischargingLevelUsedScreenOff, e.dischargingTimeScreenOff);
                healthyValue.setText(String.format(Locale.getDefault(),
                        !(screenOffRate < 0) ? "-%.1f%% /h" : "%.1f%% /h", screenOffRate));
                healthyValue.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));

                // Deep sleep vs held-awake breakdown
                int deepSecs  = (int)(e.dischargingTimeIdleTotal / 1000);
                // dischargingTimeIdleTotal is read as milliseconds, cut to whole seconds, then
                // split into hours, minutes and seconds. For example, 3,725,000 ms is 3725 s, or
                // 62 min, shown as "01:02:05". Hours are not capped, so 100 hours prints three
                // digits.
                int deepMin = deepSecs / 60;
                String deepWhole = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                        deepMin / 60, deepMin % 60, deepSecs % 60);

                // Held-awake time is the screen-off time not spent idle. With 5,400,000 ms screen
                // off and 3,725,000 ms idle it is 1675 s, shown as "00:27:55".
                long heldAwakeMs = e.dischargingTimeScreenOff - e.dischargingTimeIdleTotal;
                int  heldAwakeSecs     = (int)(heldAwakeMs / 1000);
                int  heldAwakeMin    = heldAwakeSecs / 60;
                String heldAwakeText = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                        heldAwakeMin / 60, heldAwakeMin % 60, heldAwakeSecs % 60);

                // Row three, which holds the overcharged count on the count screen, holds
                // deep-sleep time here.
                overLabel.setText(String.format("%s:", activity.getString(R.string.deep_sleep)));
                overValue.setText(deepWhole);
                overValue.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                overValueDesc.setText(R.string.deep_sleep_description);

                // Row four is filled only on this screen. Every other binder leaves it blank.
                heldAwakeLabel.setText(String.format("%s:", activity.getString(R.string.held_awake)));
                heldAwakeValue.setText(heldAwakeText);
                heldAwakeValue.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                heldAwakeDesc.setText(R.string.Held_awake_description);
                break;
        }
    }

    // ── Summary view binders (pre-computed strings) ───────────────────────────

    public void bindChargingSummary(int mode,
                                    String timeText, String screenOnText, String screenOffText,
                                    int totalPercent, double totalRate,
                                    int screenOffPercent, double screenOffRate,
                                    int screenOnPercent, double screenOnRate) {
        // The caller passes percentages and rates already computed and durations as finished
        // strings. Only the sign formatting and colours are decided here.
        overLabel.setText("");
        overValue.setText("");
        overValueDesc.setText("");
        heldAwakeLabel.setText("");
        heldAwakeValue.setText("");
        heldAwakeDesc.setText("");

        // Row one uses the charged label here, while the per-entry detail screen uses the
        // charge-quantity label.
        normalLabel.setText(String.format("%s:", activity.getString(R.string.charged)));
        healthyLabel.setText(String.format("%s:", activity.getString(R.string.charging_rate)));
        healthyValueDesc.setText(R.string.charging_rate_description);

        // All six strings are built before the switch, although each mode shows only two. A
        // non-negative figure gets a leading plus: 12 shows "+12%", and a rate of 3.456 shows
        // "+3.5% /h" after rounding to one decimal.
        String pctText = String.format(Locale.getDefault(),
                totalPercent < 0 ? "%d%%" : "+%d%%", totalPercent);
        String rateText = String.format(Locale.getDefault(),
                totalRate < 0 ? "%.1f%% /h" : "+%.1f%% /h", totalRate);

        String screenOffPct = String.format(Locale.getDefault(),
                screenOffPercent < 0 ? "%d%%" : "+%d%%", screenOffPercent);
        String screenOffRateText = String.format(Locale.getDefault(),
                screenOffRate < 0 ? "%.1f%% /h" : "+%.1f%% /h", screenOffRate);

        String screenOnPct = String.format(Locale.getDefault(),
                screenOnPercent >= 0 ? "+%d%%" : "%d%%", screenOnPercent);
        String screenOnRateText = String.format(Locale.getDefault(),
                !(screenOnRate < 0) ? "+%.1f%% /h" : "%.1f%% /h", screenOnRate);

        // There is no default branch. A mode outside 13 to 15 leaves the header and the row-one
        // and row-two values from the previous screen, and only the labels above are rewritten.
        switch (mode) {
            case 13:
                iconView.setImageResource(R.drawable.ic_timer);
                titleView.setText(R.string.charge_duration);
                valueView.setText(timeText);
                valueView.setTextColor(activity.getResources().getColor(R.color.color_green));
                descView.setText(R.string.charging_time_description);
                normalValue.setText(pctText);
                // Only a negative percentage turns row one to the discharging colour, so zero
                // stays green.
                normalValue.setTextColor(activity.getResources().getColor(
                        totalPercent < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                normalValueDesc.setText(R.string.charging_quantity_description);
                healthyValue.setText(rateText);
                healthyValue.setTextColor(activity.getResources().getColor(
                        !(totalRate < 0) ? R.color.color_green : R.color.color_prb_battery_discharging));
                break;

            case 14:
                iconView.setImageResource(R.drawable.ic_light_mode);
                titleView.setText(R.string.screen_on);
                valueView.setText(screenOnText);
                valueView.setTextColor(activity.getResources().getColor(R.color.color_green));
                descView.setText(R.string.charging_screen_on_description);
                normalValue.setText(screenOnPct);
                normalValue.setTextColor(activity.getResources().getColor(
                        screenOnPercent < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                normalValueDesc.setText(R.string.charging_quantity_screen_on_description);
                healthyValue.setText(screenOnRateText);
                healthyValue.setTextColor(activity.getResources().getColor(
                        !(screenOnRate < 0) ? R.color.color_green : R.color.color_prb_battery_discharging));
                break;

            case 15:
                iconView.setImageResource(R.drawable.ic_dark_mode);
                titleView.setText(R.string.screen_off);
                valueView.setText(screenOffText);
                valueView.setTextColor(activity.getResources().getColor(R.color.color_green));
                descView.setText(R.string.charging_screen_off_description);
                normalValue.setText(screenOffPct);
                normalValue.setTextColor(activity.getResources().getColor(
                        screenOffPercent < 0 ? R.color.color_prb_battery_discharging : R.color.color_green));
                normalValueDesc.setText(R.string.charging_quantity_screen_off_description);
                healthyValue.setText(screenOffRateText);
                healthyValue.setTextColor(activity.getResources().getColor(
                        !(screenOffRate < 0) ? R.color.color_green : R.color.color_prb_battery_discharging));
                break;
        }
    }

    /**
     * Private and reached through showDetails when the plug type is not positive. Every figure is
     * shown in the discharging colour whatever its sign.
     */
    private void bindDischargingSummary(int mode,
                                        String timeText, String screenOnText, String screenOffText,
                                        int totalPercent, double totalRate,
                                        int screenOffPercent, double screenOffRate,
                                        int screenOnPercent, double screenOnRate,
                                        long screenOffMs, long idleMs) {
        overLabel.setText("");
        overValue.setText("");
        overValueDesc.setText("");
        heldAwakeLabel.setText("");
        heldAwakeValue.setText("");
        heldAwakeDesc.setText("");

        normalLabel.setText(String.format("%s:", activity.getString(R.string.used)));
        healthyLabel.setText(String.format("%s:", activity.getString(R.string.discharging_rate)));
        healthyValueDesc.setText(R.string.discharging_rate_description);

        // Every figure gets a leading minus unless it is already negative, so 15 and -15 both show
        // "-15%" and the text reads as a loss for either sign.
        String pctText = String.format(Locale.getDefault(),
                totalPercent < 0 ? "%d%%" : "-%d%%", totalPercent);
        String rateText = String.format(Locale.getDefault(),
                totalRate < 0 ? "%.1f%% /h" : "-%.1f%% /h", totalRate);
        String screenOffPct = String.format(Locale.getDefault(),
                screenOffPercent < 0 ? "%d%%" : "-%d%%", screenOffPercent);
        String screenOffRateText = String.format(Locale.getDefault(),
                screenOffRate < 0 ? "%.1f%% /h" : "-%.1f%% /h", screenOffRate);
        String screenOnPct = String.format(Locale.getDefault(),
                screenOnPercent >= 0 ? "-%d%%" : "%d%%", screenOnPercent);
        String screenOnRateText = String.format(Locale.getDefault(),
                !(screenOnRate < 0) ? "-%.1f%% /h" : "%.1f%% /h", screenOnRate);

        // Deep sleep vs held-awake
        int  deepSecs  = (int)(idleMs / 1000);
        // deepSecs holds whole seconds (the fraction is dropped) and is taken from idleMs. The
        // held-awake text below comes from screenOffMs minus idleMs. With screenOffMs 5,400,000
        // and idleMs 3,600,000 the rows read "01:00:00" and "00:30:00".
        int  deepMin = deepSecs / 60;
        String deepWhole = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                deepMin / 60, deepMin % 60, deepSecs % 60);

        // If idleMs exceeds screenOffMs, the difference is negative and so are the formatted
        // fields.
        int  heldAwakeSecs  = (int)((screenOffMs - idleMs) / 1000);
        int  heldAwakeMin = heldAwakeSecs / 60;
        String heldAwakeText = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                heldAwakeMin / 60, heldAwakeMin % 60, heldAwakeSecs % 60);

        // Mode 15 is the only mode that fills rows three and four. Modes 13 and 14 leave them
        // blank, as cleared at the top of this method.
        switch (mode) {
            case 13:
                // The timer icon marks the total screen, while the detail binder uses the schedule
                // icon for the same figure.
                iconView.setImageResource(R.drawable.ic_timer);
                titleView.setText(R.string.total_time);
                valueView.setText(timeText);
                valueView.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                descView.setText(R.string.discharging_time_description);
                normalValue.setText(pctText);
                normalValue.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                normalValueDesc.setText(R.string.discharging_quantity_description);
                healthyValue.setText(rateText);
                healthyValue.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                break;

            case 14:
                iconView.setImageResource(R.drawable.ic_light_mode);
                titleView.setText(R.string.screen_on);
                valueView.setText(screenOnText);
                valueView.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                descView.setText(R.string.discharging_screen_on_description);
                normalValue.setText(screenOnPct);
                normalValue.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                normalValueDesc.setText(R.string.discharging_quantity_screen_on_description);
                healthyValue.setText(screenOnRateText);
                healthyValue.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                break;

            case 15:
                iconView.setImageResource(R.drawable.ic_dark_mode);
                titleView.setText(R.string.screen_off);
                valueView.setText(screenOffText);
                valueView.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                descView.setText(R.string.discharging_screen_off_description);
                normalValue.setText(screenOffPct);
                normalValue.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                normalValueDesc.setText(R.string.discharging_quantity_screen_off_description);
                healthyValue.setText(screenOffRateText);
                healthyValue.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));

                // Deep sleep here comes from idleMs and held awake from screenOffMs minus idleMs,
                // both passed in rather than read from a history entry.
                overLabel.setText(String.format("%s:", activity.getString(R.string.deep_sleep)));
                overValue.setText(deepWhole);
                overValue.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                overValueDesc.setText(R.string.deep_sleep_description);

                heldAwakeLabel.setText(String.format("%s:", activity.getString(R.string.held_awake)));
                heldAwakeValue.setText(heldAwakeText);
                heldAwakeValue.setTextColor(activity.getResources().getColor(R.color.color_prb_battery_discharging));
                heldAwakeDesc.setText(R.string.Held_awake_description);
                break;
        }
    }
}
