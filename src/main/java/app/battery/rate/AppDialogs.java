/*
 * Builds and shows bottom-anchored dialogs for one host activity: help text, brightness and
 * screen-timeout pickers, a stop-or-continue notice, feature tips, update and uninstall prompts,
 * and overlay, usage and storage permission requests. Each public show method creates a new Dialog
 * in the shared dialog field, inflates its layout, applies fonts through the font helper and wires
 * the buttons to private handlers. The handlers read that field and whatever state the show method
 * stored (brightness, timeout value, preference store, layout views), then dismiss it. Several
 * handlers check the concrete type of the host activity and call back into it, so the same dialog
 * ends differently on different screens.
 */
package app.battery.rate;

import android.graphics.Color;
import static android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import com.bumptech.glide.Glide;
import com.safedk.android.utils.Logger;
import com.shawnlin.numberpicker.NumberPicker;

import app.battery.BatteryDatabase;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.CPUMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.MemoryMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.SettingActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.AppsManagerActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.appsusage.AppsUsageManagerActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.battery.BatteryMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.battery.ChargingMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.view.RoundImageView;
import bralarix.smartcharging.batterysaver.batterydoctor.view.indicatorseekbar.IndicatorSeekBar;
import bralarix.smartcharging.batterysaver.batterydoctor.view.indicatorseekbar.OnSeekChangeListener;
import bralarix.smartcharging.batterysaver.batterydoctor.view.indicatorseekbar.SeekParams;

/**
 * One instance serves a single host activity; its fields carry state from a show method to the
 * click handlers it installs, so they hold only until the next show method replaces them.
 */
public class AppDialogs {
    private final Activity activity;
    private final FontManager fontHelper;
    /**
     * Set by every show method to the dialog it creates; handlers dismiss whatever this holds when
     * they run, which is the most recently created dialog.
     */
    private Dialog dialog;
    /**
     * contentLayout, previewMedia and contentDetails are assigned only by showNewVersionUpdate;
     * until then adjustLayoutSize returns without doing anything.
     */
    private LinearLayout contentLayout;
    private View previewMedia;
    private View contentDetails;
    private ImageView imgCheck;
    /**
     * Preference store given to showOverlayPermissionRequest; it may be null, and then the
     * do-not-ask row is hidden.
     */
    private BatteryDatabase prefs;
    /**
     * Picker value in the 1 to 7 range, seeded by showTimeoutPicker and updated on every wheel
     * change.
     */
    private int timeoutValue = 0;
    private ImageView iconAuto;
    private TextView tvAutoBrightness;
    /**
     * Brightness percentage from the seek bar, or 1000 meaning automatic brightness; this one
     * field carries both the mode and the level to the OK handler.
     */
    private int brightness;
    private IndicatorSeekBar seekBarBrightness;

    /**
     * Keeps the activity used as dialog context, inflater source and callback target, and the font
     * helper applied to each dialog's text views.
     */
    public AppDialogs(Activity activity, FontManager fontHelper) {
        this.activity = activity;
        this.fontHelper = fontHelper;

    }

    private void onOkClicked(View view) {
        dialog.dismiss();
    }

    @SuppressLint("InflateParams")
    public void showAntiTheftHelp() {
        dialog = new Dialog(activity);
        // The title feature must be requested before setContentView, because the platform rejects
        // window feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Without a window none of the layout calls below can run, so the method returns without
        // showing anything.
        if (dialog.getWindow() == null) return;
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate layout
        if (inflater == null) return;
        // Inflating with no parent drops the root's XML layout params; the window size set below
        // decides the dialog's width and height instead.
        @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.dialog_anti_theft_help, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);

        // A transparent window background removes the default dialog frame, so only the inflated
        // layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Full width, content height, pinned to the bottom and animated with the bottom-dialog
        // style; every show method here repeats this window setup.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        final FrameLayout buttonOK = dialogView.findViewById(R.id.btn_ok);

        // A TextView has to be selected for marquee ellipsizing, where its layout sets it, to
        // start scrolling.
        dialogView.findViewById(R.id.tv_title).setSelected(true);
        fontHelper.applyBold((TextView) dialogView.findViewById(R.id.tv_title));
        fontHelper.applyRegular((TextView) dialogView.findViewById(R.id.tv_content));
        fontHelper.applyBold((TextView) dialogView.findViewById(R.id.tv_ok));


        buttonOK.setOnClickListener(view -> onOkClicked(view));

        dialog.show();
    }

    /**
     * Toggles between automatic and manual brightness. From automatic (1000) it switches to manual
     * at the seek bar's current position, for example 50 if the dialog opened in automatic mode
     * and the bar was not moved; from manual it stores 1000. Green marks automatic, the grey icon
     * colour marks manual.
     */
    private void onAutoBrightnessClicked(View view) {
        if (brightness == 1000) {
            iconAuto.setColorFilter(activity.getResources().getColor(R.color.color_icon_2));
            tvAutoBrightness.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
            brightness= seekBarBrightness.getProgress();
        } else {
            iconAuto.setColorFilter(activity.getResources().getColor(R.color.color_green));
            tvAutoBrightness.setTextColor(activity.getResources().getColor(R.color.color_green));
            brightness = 1000;
        }
    }

    private void onCancelClicked(View view) {
        dialog.dismiss();
    }

    /**
     * Hands the chosen value, a percentage or 1000 for automatic, to the host only when it is a
     * ChargingMonitorActivity; on any other host OK just closes the dialog. Cancel and outside
     * touch close without applying anything.
     */
    private void onBrightnessOkClicked(View view) {
        if (activity instanceof ChargingMonitorActivity) {
            ((ChargingMonitorActivity) activity).setBrightness(brightness);
        }
        dialog.dismiss();
    }

    @SuppressLint("InflateParams")
    public void showBrightnessPicker(int brightness) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate layout
        if (inflater == null) return;
        @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.dialog_pick_brightness_level, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        fontHelper.applyBold((TextView) dialogView.findViewById(R.id.tv_title));
        fontHelper.applyBold((TextView) dialogView.findViewById(R.id.tv_cancel));
        fontHelper.applyBold((TextView) dialogView.findViewById(R.id.tv_ok));
        fontHelper.applyRegular((TextView) dialogView.findViewById(R.id.tv_auto_brightness));

        iconAuto = dialogView.findViewById(R.id.icon_auto);
        tvAutoBrightness = dialogView.findViewById(R.id.tv_auto_brightness);

        // Copied into the field so the auto button, the seek listener and the OK handler all share
        // one value, starting from the caller's setting.
        this.brightness = brightness;

        seekBarBrightness = dialogView.findViewById(R.id.seek_bar_brightness);
        // The indicator shows the raw progress followed by a percent sign, for example 40%.
        seekBarBrightness.setIndicatorTextFormat("${PROGRESS}%");
        seekBarBrightness.setTypeface(fontHelper.getRegularTypeface());

        // In automatic mode the bar has no real level to show, so it is parked at 50 while the
        // auto control is highlighted; 50 is the level a later switch to manual picks up unless
        // the bar is dragged first.
        if (this.brightness == 1000) {
            iconAuto.setColorFilter(activity.getResources().getColor(R.color.color_green));
            tvAutoBrightness.setTextColor(activity.getResources().getColor(R.color.color_green));
            seekBarBrightness.setProgress(50);
        } else {
            iconAuto.setColorFilter(activity.getResources().getColor(R.color.color_icon_2));
            tvAutoBrightness.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
            seekBarBrightness.setProgress(brightness);
        }

        seekBarBrightness.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                // Dragging always leaves automatic mode: the highlight is cleared and the dragged
                // position replaces the 1000 value, so OK then applies a manual level.
                if (AppDialogs.this.brightness == 1000) {
                    iconAuto.setColorFilter(activity.getResources().getColor(R.color.color_icon_2));
                    tvAutoBrightness.setTextColor(activity.getResources().getColor(R.color.color_icon_2));
                }
                AppDialogs.this.brightness= seekParams.progress;

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }
        });

        FrameLayout btnAuto = dialogView.findViewById(R.id.btn_auto);
        FrameLayout btnCancel = dialogView.findViewById(R.id.btn_cancel);
        FrameLayout btnOk = dialogView.findViewById(R.id.btn_ok);

        btnAuto.setOnClickListener(view -> onAutoBrightnessClicked(view));

        btnCancel.setOnClickListener(view -> onCancelClicked(view));

        btnOk.setOnClickListener(view -> onBrightnessOkClicked(view));

        dialog.show();
    }

    /**
     * Runs the host's own exit action for the running task, chosen by activity type; for
     * ChargingMonitorActivity it calls onScanDone only while the static screenState equals 1.
     * Every path, including hosts not listed, then closes the dialog.
     */
    private void onStopClicked(View view) {
        if (activity instanceof AppsManagerActivity) {
            ((AppsManagerActivity) activity).finishWithAds();
        } else if (activity instanceof BatteryMonitorActivity) {
            ((BatteryMonitorActivity) activity).dismissNotice();
        } else if (activity instanceof MemoryMonitorActivity) {
            ((MemoryMonitorActivity) activity).dismissRunningApps();
        } else if (activity instanceof CPUMonitorActivity) {
            ((CPUMonitorActivity) activity).onGotItClicked();
        } else if (activity instanceof ChargingMonitorActivity) {
            if (ChargingMonitorActivity.screenState == 1) {
                ((ChargingMonitorActivity) activity).onScanDone();
            }
        }
        dialog.dismiss();
    }

    /**
     * Continue only closes the notice; the host's task is left running.
     */
    private void onContinueClicked(View view) {
        dialog.dismiss();
    }

    @SuppressLint("InflateParams")
    public void showCancelProgressNotice() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate layout
        if (inflater == null) return;
        @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.dialog_cancel_progress_notice, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        final TextView tvNotice = dialogView.findViewById(R.id.tv_notice);
        fontHelper.applyBold((TextView) dialogView.findViewById(R.id.tv_title));
        fontHelper.applyRegular((TextView) dialogView.findViewById(R.id.tv_notice));
        fontHelper.applyBold((TextView) dialogView.findViewById(R.id.tv_stop));
        fontHelper.applyBold((TextView) dialogView.findViewById(R.id.tv_continue));
        final FrameLayout btnStop = dialogView.findViewById(R.id.btn_stop);
        final FrameLayout btnContinue = dialogView.findViewById(R.id.btn_continue);


        tvNotice.setText(R.string.do_you_really_want_to_exit);
        btnStop.setOnClickListener(view -> onStopClicked(view));

        btnContinue.setOnClickListener(view -> onContinueClicked(view));

        dialog.show();
    }

    /**
     * OK dismisses before asking SettingActivity to recheck its feature state; dismiss does not
     * fire the cancel listener, so verifyStateOrReset runs once on either path.
     */
    private void onFeatureOkClicked(View view) {
        dialog.dismiss();
        if (activity instanceof SettingActivity) {
            ((SettingActivity) activity).verifyStateOrReset();
        }
    }

    /**
     * Runs on back press or outside touch, giving SettingActivity the same recheck as the OK
     * button.
     */
    private void onFeatureCancelled(DialogInterface dialog) {
        if (activity instanceof SettingActivity) {
            ((SettingActivity) activity).verifyStateOrReset();
        }
    }

    @SuppressLint("InflateParams")
    public void showFeatureNotice(boolean isSmartCharging) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate layout
        final View dialogView = inflater.inflate(R.layout.dialog_feature_notice, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        fontHelper.applyBold((TextView) dialogView.findViewById(R.id.tv_title_feature));
        fontHelper.applyBold((TextView) dialogView.findViewById(R.id.tv_ok));
        fontHelper.applyRegular((TextView) dialogView.findViewById(R.id.tv_feature_tip_1));
        fontHelper.applyRegular((TextView) dialogView.findViewById(R.id.tv_feature_tip_2));

        final FrameLayout btnOk = dialogView.findViewById(R.id.btn_ok);

        // One layout serves both features; only the title and the two tip strings differ, chosen
        // by the flag.
        if (isSmartCharging) {
            ((TextView) dialogView.findViewById(R.id.tv_title_feature)).setText(R.string.smart_charging);
            ((TextView) dialogView.findViewById(R.id.tv_feature_tip_1)).setText(R.string.smart_charging_tip_1);
            ((TextView) dialogView.findViewById(R.id.tv_feature_tip_2)).setText(R.string.smart_charging_tip_2);
        } else {
            ((TextView) dialogView.findViewById(R.id.tv_title_feature)).setText(R.string.charge_history);
            ((TextView) dialogView.findViewById(R.id.tv_feature_tip_1)).setText(R.string.charging_history_tip_1);
            ((TextView) dialogView.findViewById(R.id.tv_feature_tip_2)).setText(R.string.charging_history_tip_2);
        }

        btnOk.setOnClickListener(view -> onFeatureOkClicked(view));

        dialog.setOnCancelListener(di -> onFeatureCancelled(di));

        dialog.show();
    }

    /**
     * For a required update, Later closes the dialog and ends the host activity; for an optional
     * one it only closes the dialog.
     */
    private void onLateClicked(boolean required, View view) {
        if (required) {
            dialog.dismiss();
            activity.finish();
        } else {
            dialog.dismiss();
        }
    }

    /**
     * A null intent is ignored; any other intent goes straight to Activity.startActivity after a
     * fixed debug log line.
     */
    public static void startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        activity.startActivity(intent);
    }

    /**
     * Opens the package's store listing with ACTION_VIEW. A required update leaves the dialog
     * open, so returning from the store shows the prompt again; an optional one closes it.
     */
    private void onUpdateClicked(String packageName, boolean required, View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        startActivity(activity, intent);
        if (!required) {
            dialog.dismiss();
        }
    }

    /**
     * The dismiss listener fires however the dialog closes, cancel included, so a required update
     * ends the host activity whenever the prompt goes away.
     */
    private void onUpdateDismissed(boolean required, DialogInterface dialog) {
        if (required) {
            activity.finish();
        }
    }

    /**
     * Back press on a required update also ends the host activity from the cancel path.
     */
    private void onUpdateCancelled(boolean required, DialogInterface dialog) {
        if (required) {
            activity.finish();
        }
    }

    @SuppressLint("InflateParams")
    public void showNewVersionUpdate(String packageName, String changeLog, Uri uriImg, boolean required) {

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() == null) return;

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate layout
        if (inflater == null) return;
        @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.dialog_new_version_update, null, false);
        // Outside touch cannot close the update prompt; back press still cancels it, since
        // cancelable keeps its default of true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        // Kept in fields so adjustLayoutSize can run again later, not only here.
        contentLayout = dialogView.findViewById(R.id.view_content_dialog);
        previewMedia = dialogView.findViewById(R.id.view_preview_media);
        contentDetails = dialogView.findViewById(R.id.view_content_details);
        // Applies the orientation-specific arrangement before the content is filled in and the
        // dialog is shown.
        adjustLayoutSize();

        String[] arrString = changeLog.split("@");
        for (int i = 0; i < arrString.length && i < 4; i++) {
            // Entry i of the "@"-separated change log goes to the view whose id is
            // content_what_new_dialog_1 plus i, so those ids must run in sequence; entries past
            // the four such views are not shown. "Faster@Fixes" fills views 1 and 2;
            // an empty log still yields one empty entry, shown in view 1.
            int id = R.id.content_what_new_dialog_1 + i;
            ((TextView) dialogView.findViewById(id)).setText(arrString[i]);
            dialogView.findViewById(id).setVisibility(View.VISIBLE);
        }

        // Fonts go to all four entry views, including those left hidden when the log has fewer
        // entries.
        fontHelper.applyBold((TextView) dialogView.findViewById(R.id.title_what_new_dialog));
        fontHelper.applyRegular((TextView) dialogView.findViewById(R.id.content_what_new_dialog_1));
        fontHelper.applyRegular((TextView) dialogView.findViewById(R.id.content_what_new_dialog_2));
        fontHelper.applyRegular((TextView) dialogView.findViewById(R.id.content_what_new_dialog_3));
        fontHelper.applyRegular((TextView) dialogView.findViewById(R.id.content_what_new_dialog_4));
        fontHelper.applyBold((TextView) dialogView.findViewById(R.id.tv_late));
        fontHelper.applyBold((TextView) dialogView.findViewById(R.id.tv_update));

        RoundImageView imagePreview = dialogView.findViewById(R.id.content_what_new_img);

        // A null image URI hides the preview; otherwise Glide loads it asynchronously and
        // centre-cropped, tied to the application context rather than to this activity.
        if (uriImg != null) {
            Glide.with(activity.getApplicationContext())
                    .load(uriImg).centerCrop()
                    .into(imagePreview);
            imagePreview.setVisibility(View.VISIBLE);
        } else {
            imagePreview.setVisibility(View.GONE);
        }
        final FrameLayout btnLate = dialogView.findViewById(R.id.btn_late);
        final FrameLayout btnUpdate = dialogView.findViewById(R.id.btn_update);

        btnLate.setOnClickListener(view -> onLateClicked(required, view));

        btnUpdate.setOnClickListener(view -> onUpdateClicked(packageName, required, view));

        dialog.setOnDismissListener(dialog -> onUpdateDismissed(required, dialog));

        dialog.setOnCancelListener(dialog -> onUpdateCancelled(required, dialog));

        dialog.show();
    }

    /**
     * Reads the current orientation each time, so it can be called again after a configuration
     * change to rearrange the open update dialog.
     */
    public void adjustLayoutSize() {
        // Returns until showNewVersionUpdate has stored all three views.
        if (contentLayout == null || previewMedia == null || contentDetails == null) return;
        // Any failure, such as layout params that are not LinearLayout.LayoutParams, is swallowed
        // and leaves the views as they were inflated.
        try {
            int orientation = activity.getResources().getConfiguration().orientation;
            boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
            int screenWidth = SystemUtils.getScreenWidth(activity);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Landscape puts the preview and the details side by side; portrait stacks them.
            if (isLandscape) {
                contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                contentLayout.setOrientation(LinearLayout.VERTICAL);
            }
            contentLayout.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams previewLayoutParams = (LinearLayout.LayoutParams) previewMedia.getLayoutParams();
            LinearLayout.LayoutParams detailsLayoutParams = (LinearLayout.LayoutParams) contentDetails.getLayoutParams();


            detailsLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            detailsLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (isLandscape) {
                // For example a screenWidth of 1080 gives 1080 * 4 / 9 = 480 pixels; the end
                // margin separates the preview from the details beside it, and the bottom margin
                // is cleared.
                previewLayoutParams.width = screenWidth * 4 / 9;
                previewLayoutParams.setMarginEnd(activity.getResources().getDimensionPixelSize(R.dimen.card_view_margin_top));
                previewLayoutParams.bottomMargin = 0;
            } else {
                // Stacked, the preview spans the full width and the same dimension becomes a
                // bottom margin instead of an end margin.
                previewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                previewLayoutParams.setMarginEnd(0);
                previewLayoutParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.card_view_margin_top);
            }
            previewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Setting the params back requests a new layout pass so the changes take effect.
            previewMedia.setLayoutParams(previewLayoutParams);
            contentDetails.setLayoutParams(detailsLayoutParams);
        } catch (Exception ignored) {
        }

    }

    /**
     * Flips the stored flag and shows the new state: a stored false becomes true with the checked
     * icon, a stored true becomes false with the unchecked one. Before the first tap the icon is
     * whatever the layout defines.
     */
    private void onDoNotAskAgainClicked(View view) {
        boolean value = prefs.getStaticBoolean("KEY_REQUEST_OVERLAY_DO_NOT_ASK_AGAIN");
        imgCheck.setImageResource(value ? R.drawable.ic_radio_button_unchecked : R.drawable.ic_radio_button_checked);
        prefs.saveStaticBoolean("KEY_REQUEST_OVERLAY_DO_NOT_ASK_AGAIN", !value);
    }

    /**
     * Dismisses first, then opens the system overlay permission screen for this package. A
     * launcher, when given, lets the caller receive a result; otherwise it starts the screen
     * directly. Exceptions, such as no activity handling the action, are swallowed, leaving the
     * dialog closed.
     */
    private void onGrantOverlayClicked(ActivityResultLauncher<Intent> overlayLauncher, View view) {
        try {
            dialog.dismiss();

            final Intent overlayIntent = new Intent(ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            overlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (overlayLauncher != null) {
                overlayLauncher.launch(overlayIntent);
            } else {
                startActivity(activity, overlayIntent);
            }
        } catch (Exception ignored) {

        }
    }

    private void onOverlayCancelClicked(View view) {
        dialog.dismiss();
    }

    private static void onOverlayDismissed(DialogInterface dialog) {
    }

    @SuppressLint("InflateParams")
    public void showOverlayPermissionRequest(BatteryDatabase prefs, ActivityResultLauncher<Intent> overlayLauncher) {
        dialog = new Dialog(activity);
        // Stored before any early return so onDoNotAskAgainClicked works with the store the caller
        // passed.
        this.prefs = prefs;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate layout
        if (inflater == null) return;
        @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.dialog_overlay_permission_request, null, false);
        // Outside touch cannot close the request; only Cancel, Grant or back press do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        fontHelper.applyBold((TextView) dialogView.findViewById(R.id.tv_title));
        fontHelper.applyRegular((TextView) dialogView.findViewById(R.id.tv_permission_1));
        fontHelper.applyRegular((TextView) dialogView.findViewById(R.id.tv_permission_des_1));
        fontHelper.applyRegular((TextView) dialogView.findViewById(R.id.tv_do_not_show_again));
        fontHelper.applyBold((TextView) dialogView.findViewById(R.id.tv_cancel));
        fontHelper.applyBold((TextView) dialogView.findViewById(R.id.tv_grant_now));
        final FrameLayout btnGrandNow = dialogView.findViewById(R.id.btn_grant_now);
        final FrameLayout btnCancel = dialogView.findViewById(R.id.btn_cancel);
        final FrameLayout btnDoNotAskAgain = dialogView.findViewById(R.id.btn_ask);

        imgCheck = dialogView.findViewById(R.id.img_check);
        // Without a store the do-not-ask row is hidden, because its handler reads and writes
        // through prefs.
        if (this.prefs == null) {
            dialogView.findViewById(R.id.view_ask).setVisibility(View.GONE);
        }
        btnDoNotAskAgain.setOnClickListener(view -> onDoNotAskAgainClicked(view));

        btnGrandNow.setOnClickListener(view -> onGrantOverlayClicked(overlayLauncher, view));

        btnCancel.setOnClickListener(view -> onOverlayCancelClicked(view));

        // The cancel listener does nothing, so back press closes the request with no callback to
        // the host.
        dialog.setOnCancelListener(di -> onOverlayDismissed(di));

        dialog.show();
    }

    /**
     * Requests one permission per tap in a fixed order: usage access first, and only once that is
     * granted, all-files access. For example, grantedUsage true and grantedAllFiles false opens
     * the app's all-files settings on Android 11 or later, and asks for WRITE_EXTERNAL_STORAGE at
     * runtime on older versions. With both flags true nothing is launched. The flags are the
     * values given to the show method, not rechecked at tap time.
     */
    private void onGrantUsageClicked(boolean grantedUsage, ActivityResultLauncher<Intent> startUsageLauncher, boolean grantedAllFiles, ActivityResultLauncher<Intent> permissionLauncher, ActivityResultLauncher<String> writeExternalStorageLauncherPermission, View view) {
        try {
            if (!grantedUsage) {
                Intent intentUsageAccessSettings = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // NO_HISTORY keeps the usage settings screen off the back stack once the user
                // leaves it.
                intentUsageAccessSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startUsageLauncher.launch(intentUsageAccessSettings);
            } else if (!grantedAllFiles) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse(String.format("package:%s", activity.getApplicationContext().getPackageName())));
                        permissionLauncher.launch(intent);

                    } catch (Exception e) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        permissionLauncher.launch(intent);
                    }
                } else {
                    writeExternalStorageLauncherPermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }

        } catch (Exception ignored) {

        }
        // Runs even when a launch threw, because the outer catch swallows it; the dialog always
        // closes after a tap.
        dialog.dismiss();
    }

    /**
     * Cancel tells the host that access was not granted: refresh, no-usage state or a renewed
     * scan, depending on activity type. dismiss() does not fire the cancel listener, so this
     * handler and onPermissionDismissed never both run for one close.
     */
    private void onPermissionCancelClicked(View view) {
        dialog.dismiss();
        if (activity instanceof AppsManagerActivity) {
            ((AppsManagerActivity) activity).refreshAfterReturn();
        } else if (activity instanceof AppsUsageManagerActivity) {
            ((AppsUsageManagerActivity) activity).showNoUsageAccess();
        } else if (activity instanceof MemoryMonitorActivity) {
            ((MemoryMonitorActivity) activity).showRenewScan();
        }
    }

    /**
     * Back press gets the same per-activity handling as the Cancel button.
     */
    private void onPermissionDismissed(DialogInterface dialog) {
        if (activity instanceof AppsManagerActivity) {
            ((AppsManagerActivity) activity).refreshAfterReturn();
        } else if (activity instanceof AppsUsageManagerActivity) {
            ((AppsUsageManagerActivity) activity).showNoUsageAccess();
        } else if (activity instanceof MemoryMonitorActivity) {
            ((MemoryMonitorActivity) activity).showRenewScan();
        }
    }

    @SuppressLint("InflateParams")
    public void showRequestPermissionApp(ActivityResultLauncher<String> storagePermissionLauncher, ActivityResultLauncher<Intent> permissionLauncher, boolean grantedAllFiles, ActivityResultLauncher<Intent> startUsageLauncher, boolean grantedUsage) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate layout
        if (inflater == null) return;
        @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.dialog_request_permission_app, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        fontHelper.applyBold((TextView) dialogView.findViewById(R.id.tv_title));
        fontHelper.applyBold((TextView) dialogView.findViewById(R.id.tv_grant_now));
        fontHelper.applyBold((TextView) dialogView.findViewById(R.id.tv_cancel));
        fontHelper.applyRegular((TextView) dialogView.findViewById(R.id.tv_permission_1));
        fontHelper.applyRegular((TextView) dialogView.findViewById(R.id.tv_permission_2));
        fontHelper.applyRegular((TextView) dialogView.findViewById(R.id.tv_permission_des_1));
        fontHelper.applyRegular((TextView) dialogView.findViewById(R.id.tv_permission_des_2));
        final FrameLayout btnGrandNow = dialogView.findViewById(R.id.btn_grant_now);

        // Texts and button colour depend on the host: AppsManagerActivity fills both permission
        // rows, the usage and memory screens set only the first, and other hosts keep the layout's
        // own strings.
        if (activity instanceof AppsManagerActivity) {
            ((TextView) dialogView.findViewById(R.id.tv_permission_1)).setText(R.string.permission_usage_data_access);
            ((TextView) dialogView.findViewById(R.id.tv_permission_2)).setText(R.string.storage);
            ((TextView) dialogView.findViewById(R.id.tv_permission_des_1)).setText(R.string.permission_usage_data_access_app_manage_des);
            ((TextView) dialogView.findViewById(R.id.tv_permission_des_2)).setText(R.string.permission_storage_app_manage_des);
            btnGrandNow.setBackgroundResource(R.drawable.bg_button_round_green);
        } else if (activity instanceof AppsUsageManagerActivity) {
            ((TextView) dialogView.findViewById(R.id.tv_permission_1)).setText(R.string.permission_usage_data_access);
            ((TextView) dialogView.findViewById(R.id.tv_permission_des_1)).setText(R.string.permission_usage_data_access_for_app_usage);
            btnGrandNow.setBackgroundResource(R.drawable.bg_button_round_blue);
        } else if (activity instanceof MemoryMonitorActivity) {
            ((TextView) dialogView.findViewById(R.id.tv_permission_1)).setText(R.string.permission_usage_data_access);
            ((TextView) dialogView.findViewById(R.id.tv_permission_des_1)).setText(R.string.permission_usage_data_access_for_app_usage);
            btnGrandNow.setBackgroundResource(R.drawable.bg_button_round_green);
        }
        View viewPer1 = dialogView.findViewById(R.id.view_per_1);
        View viewPer2 = dialogView.findViewById(R.id.view_per_2);
        View viewPer3 = dialogView.findViewById(R.id.view_per_3);
        // Rows for permissions already granted are hidden, and view_per_3 is made visible as soon
        // as either flag is true.
        if (grantedUsage) {
            viewPer1.setVisibility(View.GONE);
            viewPer3.setVisibility(View.VISIBLE);
        }

        if (grantedAllFiles) {
            viewPer2.setVisibility(View.GONE);
            viewPer3.setVisibility(View.VISIBLE);
        }

        // The launchers and flags are captured now; the handler acts on these values, not on the
        // permission state when the button is tapped.
        btnGrandNow.setOnClickListener(view -> onGrantUsageClicked(grantedUsage, startUsageLauncher, grantedAllFiles, permissionLauncher, storagePermissionLauncher, view));


        final View btnCancel = dialogView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(view -> onPermissionCancelClicked(view));

        dialog.setOnCancelListener(di -> onPermissionDismissed(di));

        dialog.show();
    }

    /**
     * Records every wheel change so OK sends the last value picked.
     */
    private void onTimeoutChanged(NumberPicker picker, int oldVal, int newVal) {
        this.timeoutValue = newVal;
    }

    private void onTimeoutCancelClicked(View view) {
        dialog.dismiss();
    }

    /**
     * The cast requires the host to be a ChargingMonitorActivity; with any other host it throws
     * ClassCastException before the dialog is dismissed.
     */
    private void onTimeoutOkClicked(View view) {
        ((ChargingMonitorActivity) activity).setScreenTimeout(timeoutValue);
        dialog.dismiss();
    }

    @SuppressLint("InflateParams")
    public void showTimeoutPicker(int timeoutValue) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate layout
        if (inflater == null) return;
        @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.dialog_pick_time_out_value, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        fontHelper.applyBold((TextView) dialogView.findViewById(R.id.tv_title));
        fontHelper.applyBold((TextView) dialogView.findViewById(R.id.tv_cancel));
        fontHelper.applyBold((TextView) dialogView.findViewById(R.id.tv_ok));

        // Seeded from the caller so OK without scrolling returns the same value that came in.
        this.timeoutValue = timeoutValue;
        NumberPicker numberPicker = dialogView.findViewById(R.id.number_picker);
        numberPicker.setTypeface(fontHelper.getRegularTypeface());
        numberPicker.setSelectedTypeface(fontHelper.getRegularTypeface());

        // Labels run from shortest to longest duration; their order has to match the 1 to 7 values
        // the host reads.
        String[] displayedValues = new String[7];
        displayedValues[0] = activity.getString(R.string.timeout_15s);
        displayedValues[1] = activity.getString(R.string.timeout_30s);
        displayedValues[2] = activity.getString(R.string.timeout_1m);
        displayedValues[3] = activity.getString(R.string.timeout_2m);
        displayedValues[4] = activity.getString(R.string.timeout_5m);
        displayedValues[5] = activity.getString(R.string.timeout_10m);
        displayedValues[6] = activity.getString(R.string.timeout_30m);

        // Picker values run 1 to 7 while displayedValues is indexed 0 to 6, so value 1 shows
        // timeout_15s and value 7 shows timeout_30m. The value passed in and the one handed to
        // setScreenTimeout use the 1-based range.
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(7);
        numberPicker.setDisplayedValues(displayedValues);
        // Without wrapping, the wheel stops at the 15s and 30m entries instead of cycling past the
        // ends.
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setValue(this.timeoutValue);
        numberPicker.setOnValueChangedListener((picker, oldVal, newVal) -> onTimeoutChanged(picker, oldVal, newVal));

        FrameLayout btnCancel = dialogView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(view -> onTimeoutCancelClicked(view));

        FrameLayout btnOk = dialogView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(view -> onTimeoutOkClicked(view));

        dialog.show();
    }

    private void onUninstallLaterClicked(View view) {
        dialog.dismiss();
    }

    /**
     * Closes the prompt, then opens the system uninstall screen for the given package through an
     * ACTION_DELETE package URI; the user confirms removal there.
     */
    private void onUninstallClicked(String packageName, View view) {
        dialog.dismiss();
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        startActivity(activity, uninstallIntent);
    }

    @SuppressLint("InflateParams")
    public void showUninstallOldVersion(String packageName) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate layout
        final View dialogView = inflater.inflate(R.layout.dialog_uninstall_old_version, null, false);
        // Unlike the update prompt, an outside touch closes this one without any action.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        fontHelper.applyRegular((TextView) dialogView.findViewById(R.id.tv_title));
        fontHelper.applyRegular((TextView) dialogView.findViewById(R.id.content_dialog));
        fontHelper.applyBold((TextView) dialogView.findViewById(R.id.tv_late));
        fontHelper.applyBold((TextView) dialogView.findViewById(R.id.tv_uninstall));

        final FrameLayout btnLate = dialogView.findViewById(R.id.btn_late);
        final FrameLayout btnUninstall = dialogView.findViewById(R.id.btn_uninstall);

        btnLate.setOnClickListener(view -> onUninstallLaterClicked(view));
        btnUninstall.setOnClickListener(view -> onUninstallClicked(packageName, view));

        dialog.show();
    }
}
