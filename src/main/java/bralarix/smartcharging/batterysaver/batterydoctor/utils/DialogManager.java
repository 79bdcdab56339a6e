/*
 * Builds and shows the app's bottom-anchored dialogs: help and notice sheets, a brightness picker,
 * a timeout picker, a new-version prompt, permission requests and an uninstall prompt. Every show
 * method follows the same steps: create a Dialog on the host activity, drop its title, inflate a
 * layout, style the window as a full-width sheet at the screen bottom, apply fonts through
 * FontsUtils, then wire the buttons. Button results go back to the host by checking which concrete
 * activity class it is and calling a method on that class. All dialogs share the single mDialog
 * field, and the picker dialogs keep their working value in fields until OK is pressed.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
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

import java.util.Objects;

import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.CPUMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.MemoryMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.SettingActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.AppsManagerActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.appsusage.AppsUsageManagerActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.battery.BatteryMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.battery.ChargingMonitorActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.database.AppDataBase;
import bralarix.smartcharging.batterysaver.batterydoctor.view.RoundImageView;
import bralarix.smartcharging.batterysaver.batterydoctor.view.indicatorseekbar.IndicatorSeekBar;
import bralarix.smartcharging.batterysaver.batterydoctor.view.indicatorseekbar.OnSeekChangeListener;
import bralarix.smartcharging.batterysaver.batterydoctor.view.indicatorseekbar.SeekParams;

/**
 * Holds one dialog at a time in mDialog. Each show method replaces that field, and every click and
 * cancel handler reads the field rather than a local variable. If a second dialog is shown while
 * the first is still open, the first dialog's buttons will dismiss the second one, so call one
 * show method at a time.
 */
public class DialogManager {

    /**
     * Host activity. Each dialog is created on it. The instanceof checks in the handlers use its
     * concrete class to decide which callback, if any, receives a result.
     */
    private final Activity mActivity;
    /**
     * Supplies the bold and regular typefaces that every show method applies to its title, body
     * and button text views.
     */
    private final FontsUtils mFontsUtils;
    /**
     * Dialog created by the most recent show call; it is overwritten on each call.
     */
    private Dialog mDialog;
    /**
     * Seek bar of the brightness picker. The auto-button handler reads it to recover the manual
     * level when auto is switched off.
     */
    private IndicatorSeekBar mSeekBarBrightness;
    /**
     * Brightness chosen in the picker: either 1000, which the picker treats as the auto setting,
     * or the seek bar progress. This value is passed to ChargingMonitorActivity.setBrightness on
     * OK.
     */
    private int mBrightnessValue;
    /**
     * Picker position in the range 1 to 7 for the timeout dialog. It is seeded from the caller and
     * updated on every wheel change.
     */
    private int mNumberPicked = 0;

    /**
     * Storage for the overlay dialog's "do not ask again" flag. It is set on every
     * showOverlayPermissionRequestDialog call and may be null.
     */
    private AppDataBase mAppDataBase;

    /**
     * Radio icon whose image reflects the "do not ask again" toggle in the overlay dialog.
     */
    private ImageView imgDoNotAskAgain;

    public DialogManager(Activity activity, FontsUtils fontsUtils) {
        mActivity = activity;
        mFontsUtils = fontsUtils;
    }

    /**
     * Starts the intent from the given activity. A null intent is ignored without error. A fixed
     * debug line is logged through Logger before the null check, so it appears even when nothing
     * is started.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // Returning here lets callers pass an intent without checking it first.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Shows a static help sheet with a title, a content text and a single OK button that dismisses
     * it. Tapping outside also closes it.
     */
    @SuppressLint("InflateParams")
    public void showAntiTheftHelp() {
        mDialog = new Dialog(mActivity);
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Without a window the styling calls below could not run, so the method returns without
        // showing anything.
        if (null == mDialog.getWindow()) {
            return;
        }

        // If the system does not return an inflater, no dialog is shown.
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (null == inflater) {
            return;
        }

        // Inflated without a parent, so the layout's root size attributes are not applied. The
        // window size is set explicitly with setLayout below.
        View dialogView = inflater.inflate(R.layout.dialog_anti_theft_help, null, false);

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(dialogView);

        // Transparent background, full width, content height, bottom gravity and the bottom
        // animation together make the dialog look like a bottom sheet. The other show methods
        // repeat the same four calls.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        FrameLayout btnOk = dialogView.findViewById(R.id.btn_ok);
        TextView tvTitle = dialogView.findViewById(R.id.tv_title);
        // A TextView only runs a marquee while it is selected; this puts the title in that state.
        tvTitle.setSelected(true);

        mFontsUtils.setProductSansBold(dialogView.findViewById(R.id.tv_title));

        mFontsUtils.setProductSansRegular(dialogView.findViewById(R.id.tv_content));

        mFontsUtils.setProductSansBold(dialogView.findViewById(R.id.tv_ok));

        btnOk.setOnClickListener((view -> mDialog.dismiss()));

        mDialog.show();
    }

    /**
     * Brightness picker. The brightness argument is either a level shown on the seek bar or 1000
     * for auto. For example, an argument of 1000 highlights the auto button in green and parks the
     * bar at 50. An argument of 70 greys out auto and puts the bar at 70. OK sends the final value
     * to ChargingMonitorActivity.
     */
    @SuppressLint("InflateParams")
    public void showBrightnessValuePicker(int brightness) {
        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (null == mDialog.getWindow()) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (null == inflater) {
            return;
        }

        View dialogView = inflater.inflate(R.layout.dialog_pick_brightness_level, null, false);

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(dialogView);

        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        // Config Font family
        mFontsUtils.setProductSansBold(dialogView.findViewById(R.id.tv_title));
        mFontsUtils.setProductSansBold(dialogView.findViewById(R.id.tv_cancel));
        mFontsUtils.setProductSansBold(dialogView.findViewById(R.id.tv_ok));
        mFontsUtils.setProductSansRegular(dialogView.findViewById(R.id.tv_auto_brightness));

        imgBrightnessAuto = dialogView.findViewById(R.id.icon_auto);
        tvBrightnessAuto = dialogView.findViewById(R.id.tv_auto_brightness);

        // Working value starts at the caller's value. Only OK hands it back; Cancel and outside
        // taps discard it.
        mBrightnessValue = brightness;
        mSeekBarBrightness = dialogView.findViewById(R.id.seek_bar_brightness);
        // The indicator text is built from the progress, so at progress 70 the bubble shows "70%".
        mSeekBarBrightness.setIndicatorTextFormat("${PROGRESS}%");

        mSeekBarBrightness.setTypeface(mFontsUtils.getFontProductSansRegular());
        // The seek bar cannot show 1000, so in auto mode it gets a neutral 50. The value stays
        // 1000 until the user drags the bar or toggles auto.
        if (mBrightnessValue == 1000) {
            imgBrightnessAuto.setColorFilter(mActivity.getResources().getColor(R.color.color_green));
            tvBrightnessAuto.setTextColor(mActivity.getResources().getColor(R.color.color_green));
            mSeekBarBrightness.setProgress(50);
        } else {
            imgBrightnessAuto.setColorFilter(mActivity.getResources().getColor(R.color.color_icon_2));
            tvBrightnessAuto.setTextColor(mActivity.getResources().getColor(R.color.color_icon_2));
            mSeekBarBrightness.setProgress(brightness);
        }

        mSeekBarBrightness.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Dragging the bar leaves auto mode: the auto icon and label are greyed out if
                // they were green.
                if (mBrightnessValue == 1000) {
                    imgBrightnessAuto.setColorFilter(mActivity.getResources().getColor(R.color.color_icon_2));
                    tvBrightnessAuto.setTextColor(mActivity.getResources().getColor(R.color.color_icon_2));
                }
                // After any drag the value is the bar position, so pressing OK returns that level
                // instead of 1000.
                mBrightnessValue = seekParams.progress;
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });

        FrameLayout btnAuto = dialogView.findViewById(R.id.btn_auto);
        // Toggles auto. Leaving auto restores the bar's current progress as the value. Entering
        // auto stores 1000 and leaves the bar where it is. For example, the bar at 40: tap once
        // gives 1000, tap again gives 40.
        btnAuto.setOnClickListener(v -> {
            if (mBrightnessValue == 1000) {
                imgBrightnessAuto.setColorFilter(mActivity.getResources().getColor(R.color.color_icon_2));
                tvBrightnessAuto.setTextColor(mActivity.getResources().getColor(R.color.color_icon_2));
                mBrightnessValue = mSeekBarBrightness.getProgress();
            } else {
                imgBrightnessAuto.setColorFilter(mActivity.getResources().getColor(R.color.color_green));
                tvBrightnessAuto.setTextColor(mActivity.getResources().getColor(R.color.color_green));
                mBrightnessValue = 1000;
            }
        });

        FrameLayout btnCancel = dialogView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(v -> mDialog.dismiss());

        FrameLayout btnOk = dialogView.findViewById(R.id.btn_ok);
        // Only a ChargingMonitorActivity host receives the value. For any other host, OK just
        // closes the dialog.
        btnOk.setOnClickListener(v -> {
            if (mActivity instanceof ChargingMonitorActivity) {
                ((ChargingMonitorActivity) mActivity).setBrightness(mBrightnessValue);
            }
            mDialog.dismiss();
        });

        mDialog.show();
    }

    /**
     * Exit confirmation. "Stop" calls a cancel or finish action on the host, chosen by its class.
     * "Continue" only closes the dialog.
     */
    @SuppressLint("InflateParams")
    public void showCancelNotice() {
        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (null == inflater) {
            return;
        }

        View dialogView = inflater.inflate(R.layout.dialog_cancel_progress_notice, null, false);

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(dialogView);

        // Unlike the other show methods, this one does not check getWindow() for null before these
        // calls.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        TextView tvNotice = dialogView.findViewById(R.id.tv_notice);

        mFontsUtils.setProductSansBold(dialogView.findViewById(R.id.tv_title));
        mFontsUtils.setProductSansRegular(dialogView.findViewById(R.id.tv_notice));
        mFontsUtils.setProductSansBold(dialogView.findViewById(R.id.tv_stop));
        mFontsUtils.setProductSansBold(dialogView.findViewById(R.id.tv_continue));


        FrameLayout btnStop = dialogView.findViewById(R.id.btn_stop);
        FrameLayout btnContinue = dialogView.findViewById(R.id.btn_continue);

        // The notice text is set here from code rather than taken from the layout.
        tvNotice.setText(R.string.do_you_really_want_to_exit);

        btnStop.setOnClickListener(v -> {
            // Checks run in this order and the first matching class wins. Hosts of any other class
            // only get the dismiss.
            if (mActivity instanceof AppsManagerActivity) {
                ((AppsManagerActivity) mActivity).doCancelScanApps();
            } else if (mActivity instanceof BatteryMonitorActivity) {
                ((BatteryMonitorActivity) mActivity).doGotIt();
            } else if (mActivity instanceof MemoryMonitorActivity) {
                ((MemoryMonitorActivity) mActivity).doGotIt();
            } else if (mActivity instanceof CPUMonitorActivity) {
                ((CPUMonitorActivity) mActivity).doGotIt();
            } else if (mActivity instanceof ChargingMonitorActivity) {
                // For a ChargingMonitorActivity, boosting is cancelled only while its static
                // STATE_SMART_CHARGING equals 1. In any other state, Stop just closes the dialog.
                if (ChargingMonitorActivity.STATE_SMART_CHARGING == 1) {
                    ((ChargingMonitorActivity) mActivity).doCancelBoostingCharging();
                }
            }
            mDialog.dismiss();
        });
        // Continue dismisses without notifying the host.
        btnContinue.setOnClickListener(v -> mDialog.dismiss());

        mDialog.show();
    }

    /**
     * Tip sheet whose title and two tip lines come from either the smart-charging strings or the
     * charge-history strings. A SettingActivity host is told to call checkCanStartNewActivity both
     * when OK is pressed and when the sheet is cancelled.
     */
    @SuppressLint("InflateParams")
    public void showFeatureTip(boolean isShowFeatureSmartCharging) {
        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (Objects.isNull(mDialog.getWindow())) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The inflater is used directly here, without the null check the other show methods have.
        View dialogView = inflater.inflate(R.layout.dialog_feature_notice, null, false);

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(dialogView);

        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        mFontsUtils.setProductSansBold(dialogView.findViewById(R.id.tv_title_feature));
        mFontsUtils.setProductSansBold(dialogView.findViewById(R.id.tv_ok));
        mFontsUtils.setProductSansRegular(dialogView.findViewById(R.id.tv_feature_tip_1));
        mFontsUtils.setProductSansRegular(dialogView.findViewById(R.id.tv_feature_tip_2));

        // True selects the smart-charging texts; false selects the charge-history texts. The same
        // three view ids are reused for both.
        if (isShowFeatureSmartCharging) {
            ((TextView) dialogView.findViewById(R.id.tv_title_feature)).setText(R.string.smart_charging);
            ((TextView) dialogView.findViewById(R.id.tv_feature_tip_1)).setText(R.string.smart_charging_tip_1);
            ((TextView) dialogView.findViewById(R.id.tv_feature_tip_2)).setText(R.string.smart_charging_tip_2);
        } else {
            ((TextView) dialogView.findViewById(R.id.tv_title_feature)).setText(R.string.charge_history);
            ((TextView) dialogView.findViewById(R.id.tv_feature_tip_1)).setText(R.string.charging_history_tip_1);
            ((TextView) dialogView.findViewById(R.id.tv_feature_tip_2)).setText(R.string.charging_history_tip_2);
        }

        FrameLayout btnOk = dialogView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(v -> {
            // dismiss() does not fire the cancel listener, so OK calls checkCanStartNewActivity
            // itself, and the host is notified once per close.
            mDialog.dismiss();
            if (mActivity instanceof SettingActivity) {
                ((SettingActivity) mActivity).checkCanStartNewActivity();
            }
        });

        // Runs on Back or an outside tap, which cancel the dialog. This gives SettingActivity the
        // same callback as OK.
        mDialog.setOnCancelListener(dialog -> {
            if (mActivity instanceof SettingActivity) {
                ((SettingActivity) mActivity).checkCanStartNewActivity();
            }
        });

        mDialog.show();
    }

    /**
     * Views of the update dialog that updateLayoutDialog re-arranges. They stay null until
     * showNewUpdateDialog has run, and updateLayoutDialog does nothing while any of them is null.
     */
    private LinearLayout viewContentDialog;
    private View viewPreviewMedia;
    private View viewContentDetails;

    /**
     * New-version prompt. It shows up to four what's-new lines and an optional preview image
     * loaded from previewVideoUri. Update opens the store page for appPackage. When
     * requireUpdateApp is true, every way of closing except Update finishes the host activity, and
     * Update leaves the dialog open. whatNew must not be null, because split is called on it
     * directly.
     */
    @SuppressLint("InflateParams")
    public void showNewUpdateDialog(String appPackage, String whatNew, Uri previewVideoUri, boolean requireUpdateApp) {
        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (Objects.isNull(mDialog.getWindow())) {
            return;
        }
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (Objects.isNull(inflater)) {
            return;
        }
        View dialogView = inflater.inflate(R.layout.dialog_new_version_update, null, false);

        // Outside taps are ignored here. Back still cancels, which the cancel listener below
        // handles.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(dialogView);

        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        viewContentDialog = dialogView.findViewById(R.id.view_content_dialog);
        viewPreviewMedia = dialogView.findViewById(R.id.view_preview_media);
        viewContentDetails = dialogView.findViewById(R.id.view_content_details);

        // Must run after the three view fields are assigned, because it returns early while any of
        // them is null.
        updateLayoutDialog();

        // Each of the first four "@"-separated lines goes into the next what's-new text view
        String[] whatNewLines = whatNew.split("@");
        int[] whatNewViewIds = {R.id.content_what_new_dialog_1, R.id.content_what_new_dialog_2,
                R.id.content_what_new_dialog_3, R.id.content_what_new_dialog_4};
        // The loop stops at whichever array is shorter. "A@B" fills views 1 and 2. "A@B@C@D@E"
        // fills all four and drops "E". An empty string yields one empty element, so view 1 is
        // made visible with no text. Views without a line keep their layout visibility.
        for (int i = 0; i < whatNewLines.length && i < whatNewViewIds.length; i++) {
            int viewId = whatNewViewIds[i];
            TextView tvTitle = dialogView.findViewById(viewId);
            tvTitle.setText(whatNewLines[i]);
            dialogView.findViewById(viewId).setVisibility(View.VISIBLE);
        }

        mFontsUtils.setProductSansBold(dialogView.findViewById(R.id.title_what_new_dialog));
        mFontsUtils.setProductSansRegular(dialogView.findViewById(R.id.content_what_new_dialog_1));
        mFontsUtils.setProductSansRegular(dialogView.findViewById(R.id.content_what_new_dialog_2));
        mFontsUtils.setProductSansRegular(dialogView.findViewById(R.id.content_what_new_dialog_3));
        mFontsUtils.setProductSansRegular(dialogView.findViewById(R.id.content_what_new_dialog_4));
        mFontsUtils.setProductSansBold(dialogView.findViewById(R.id.tv_late));
        mFontsUtils.setProductSansBold(dialogView.findViewById(R.id.tv_update));

        RoundImageView roundImageView = (RoundImageView) dialogView.findViewById(R.id.content_what_new_img);
        // Glide loads the URI with the application context, center-cropped into the rounded image.
        // A null URI hides the image.
        if (null != previewVideoUri) {
            Glide.with(mActivity.getApplicationContext())
                    .load(previewVideoUri)
                    .centerCrop()
                    .into(roundImageView);
            roundImageView.setVisibility(View.VISIBLE);
        } else {
            roundImageView.setVisibility(View.GONE);
        }

        FrameLayout btnIgnore = dialogView.findViewById(R.id.btn_late);
        FrameLayout btnUpdate = dialogView.findViewById(R.id.btn_update);

        btnIgnore.setOnClickListener(v -> {
            // When the update is required, Late also closes the host activity. The dismiss
            // listener below finishes it as well.
            if (requireUpdateApp) {
                mDialog.dismiss();
                mActivity.finish();
            } else {
                mDialog.dismiss();
            }
        });
        btnUpdate.setOnClickListener(v -> {
            // Opens the store details page, built by appending the package name to a fixed
            // address, through startActivitySafely.
            Intent appStoreIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
            startActivitySafely(mActivity, appStoreIntent);
            // A required update keeps the dialog up after launching the store, so the user cannot
            // get back into the activity without updating.
            if (!requireUpdateApp) {
                mDialog.dismiss();
            }
        });

        // dismiss() triggers this listener, so any dismissal of a required-update dialog ends the
        // host activity.
        mDialog.setOnDismissListener(dialogInterface -> {
            if (requireUpdateApp) {
                mActivity.finish();
            }
        });

        // Back cancels the dialog. For a required update, this also finishes the host.
        mDialog.setOnCancelListener(dialogInterface -> {
            if (requireUpdateApp) {
                mActivity.finish();
            }
        });

        mDialog.show();
    }

    /**
     * Auto-brightness icon and label. The brightness picker and its listeners recolor them to show
     * whether auto (value 1000) is on.
     */
    private ImageView imgBrightnessAuto;
    private TextView tvBrightnessAuto;

    /**
     * Asks the user to grant the draw-over-other-apps permission. Grant opens the system overlay
     * settings for this package, through the launcher if one is given, otherwise as a plain
     * activity start. If dataBase is not null, a "do not ask again" row toggles a stored boolean.
     * The dialog cannot be closed by an outside tap.
     */
    @SuppressLint("InflateParams")
    public void showOverlayPermissionRequestDialog(AppDataBase dataBase, ActivityResultLauncher<Intent> pickOverlayPermissionLauncher) {
        mDialog = new Dialog(mActivity);

        // Stored before any early return, so the field changes even if the dialog is never shown.
        mAppDataBase = dataBase;
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (null == mDialog.getWindow()) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (null == inflater) {
            return;
        }

        View dialogView = inflater.inflate(R.layout.dialog_overlay_permission_request, null, false);

        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(dialogView);

        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        // Config Font family
        mFontsUtils.setProductSansBold(dialogView.findViewById(R.id.tv_title));
        mFontsUtils.setProductSansRegular(dialogView.findViewById(R.id.tv_permission_1));
        mFontsUtils.setProductSansRegular(dialogView.findViewById(R.id.tv_permission_des_1));
        mFontsUtils.setProductSansRegular(dialogView.findViewById(R.id.tv_do_not_show_again));
        mFontsUtils.setProductSansBold(dialogView.findViewById(R.id.tv_cancel));
        mFontsUtils.setProductSansBold(dialogView.findViewById(R.id.tv_grant_now));

        FrameLayout btnGrandNow = dialogView.findViewById(R.id.btn_grant_now);
        FrameLayout btnCancel = dialogView.findViewById(R.id.btn_cancel);
        FrameLayout btnAsk = dialogView.findViewById(R.id.btn_ask);

        imgDoNotAskAgain = dialogView.findViewById(R.id.img_check);

        // With no database to save the choice in, the "do not ask again" row is hidden, and its
        // button cannot be reached.
        if (null == mAppDataBase) {
            View viewAsk = dialogView.findViewById(R.id.view_ask);
            viewAsk.setVisibility(View.GONE);
        }

        View.OnClickListener onClickListener = v -> {
            try {
                // The dialog closes before the settings screen opens. Any exception while building
                // or launching the intent is caught and printed, so Grant never crashes the host.
                mDialog.dismiss();
                Intent overlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + mActivity.getPackageName()));
                // NEW_TASK is added for both launch paths.
                overlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A launcher sends the user's return to the caller's result callback. Without one,
                // the host gets no result and the intent is started directly.
                if (null != pickOverlayPermissionLauncher) {
                    pickOverlayPermissionLauncher.launch(overlay);
                } else {
                    startActivitySafely(mActivity, overlay);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        btnAsk.setOnClickListener(v -> {
            // Reads the stored flag, shows the icon for the new state and writes the inverse. For
            // example, stored false shows the checked icon and stores true; the next tap shows
            // unchecked and stores false.
            boolean isAsk = mAppDataBase.getBooleanValue("KEY_REQUEST_OVERLAY_DO_NOT_ASK_AGAIN");
            imgDoNotAskAgain.setImageResource(isAsk ? R.drawable.ic_radio_button_unchecked : R.drawable.ic_radio_button_checked);
            mAppDataBase.updateBooleanValue("KEY_REQUEST_OVERLAY_DO_NOT_ASK_AGAIN", !isAsk);
        });

        btnGrandNow.setOnClickListener(onClickListener);

        btnCancel.setOnClickListener(v -> {
            mDialog.dismiss();
        });

        mDialog.setOnCancelListener(dialog -> {
        });


        mDialog.show();
    }

    /**
     * Permission sheet that asks for usage access and storage access one at a time. The granted
     * and usageDataGranted flags hide the rows already satisfied. Grant opens only the first
     * missing permission, so a host with both missing must show the dialog again for storage.
     * Cancel and Back both call cancelGrandPermission on the three known host types.
     */
    @SuppressLint("InflateParams")
    public void showPermissionRequestDialog(
            ActivityResultLauncher<String> storagePermissionResultLauncher,
            ActivityResultLauncher<Intent> manageAllFiles,
            boolean granted,
            ActivityResultLauncher<Intent> intentActivityResultLauncher,
            boolean usageDataGranted) {

        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (null == mDialog.getWindow()) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (null == inflater) {
            return;
        }

        View dialogView = inflater.inflate(R.layout.dialog_request_permission_app, null, false);

        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(dialogView);

        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        // Config Font family
        mFontsUtils.setProductSansBold(dialogView.findViewById(R.id.tv_title));
        mFontsUtils.setProductSansBold(dialogView.findViewById(R.id.tv_grant_now));
        mFontsUtils.setProductSansBold(dialogView.findViewById(R.id.tv_cancel));
        mFontsUtils.setProductSansRegular(dialogView.findViewById(R.id.tv_permission_1));
        mFontsUtils.setProductSansRegular(dialogView.findViewById(R.id.tv_permission_2));
        mFontsUtils.setProductSansRegular(dialogView.findViewById(R.id.tv_permission_des_1));
        mFontsUtils.setProductSansRegular(dialogView.findViewById(R.id.tv_permission_des_2));

        FrameLayout btnGrandNow = dialogView.findViewById(R.id.btn_grant_now);

        // Row texts and button color depend on the host class. Only AppsManagerActivity rewrites
        // the second row's texts. The other hosts keep the layout's texts there.
        if (mActivity instanceof AppsManagerActivity) {
            ((TextView) dialogView.findViewById(R.id.tv_permission_1)).setText(R.string.permission_usage_data_access);
            ((TextView) dialogView.findViewById(R.id.tv_permission_2)).setText(R.string.storage);

            ((TextView) dialogView.findViewById(R.id.tv_permission_des_1)).setText(R.string.permission_usage_data_access_app_manage_des);
            ((TextView) dialogView.findViewById(R.id.tv_permission_des_2)).setText(R.string.permission_storage_app_manage_des);

            btnGrandNow.setBackgroundResource(R.drawable.bg_button_round_green);

        } else if (mActivity instanceof AppsUsageManagerActivity) {
            ((TextView) dialogView.findViewById(R.id.tv_permission_1)).setText(R.string.permission_usage_data_access);

            ((TextView) dialogView.findViewById(R.id.tv_permission_des_1)).setText(R.string.permission_usage_data_access_for_app_usage);

            btnGrandNow.setBackgroundResource(R.drawable.bg_button_round_blue);

        } else if (mActivity instanceof MemoryMonitorActivity) {
            ((TextView) dialogView.findViewById(R.id.tv_permission_1)).setText(R.string.permission_usage_data_access);

            ((TextView) dialogView.findViewById(R.id.tv_permission_des_1)).setText(R.string.permission_usage_data_access_for_app_usage);

            btnGrandNow.setBackgroundResource(R.drawable.bg_button_round_green);
        }

        View viewPer1 = dialogView.findViewById(R.id.view_per_1);
        View viewPer2 = dialogView.findViewById(R.id.view_per_2);
        View viewPer3 = dialogView.findViewById(R.id.view_per_3);

        // View 3 appears as soon as either permission is granted. With both granted, rows 1 and 2
        // are both hidden.
        if (usageDataGranted) {
            viewPer1.setVisibility(View.GONE);
            viewPer3.setVisibility(View.VISIBLE);
        }

        if (granted) {
            viewPer2.setVisibility(View.GONE);
            viewPer3.setVisibility(View.VISIBLE);
        }

        // Order matters: usage access is checked first. For example, with both flags false, Grant
        // opens the usage access settings and nothing else. With only storage missing, it goes to
        // the storage branch.
        btnGrandNow.setOnClickListener(v -> {
            try {
                if (!usageDataGranted) {
                    // NO_HISTORY keeps the settings screen off the back stack once the user leaves
                    // it.
                    intentActivityResultLauncher.launch(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
                } else if (!granted) {
                    // On Android 11 (R) and later, storage means all-files access through a
                    // settings screen. On earlier versions it is the WRITE_EXTERNAL_STORAGE
                    // runtime permission.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.addCategory("android.intent.category.DEFAULT");
                            intent.setData(Uri.parse(String.format("package:%s", mActivity.getApplicationContext().getPackageName())));
                            manageAllFiles.launch(intent);
                        } catch (Exception e) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            manageAllFiles.launch(intent);
                        }
                    } else {
                        storagePermissionResultLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
            } catch (Exception e) {
            }
            // Launch errors are swallowed, and the dialog closes whether or not a screen was
            // opened.
            mDialog.dismiss();
        });

        View btnCancel = dialogView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(v -> {
            mDialog.dismiss();
            // Runs after the dismiss. Hosts of other classes are not notified.
            if (mActivity instanceof AppsManagerActivity) {
                ((AppsManagerActivity) mActivity).cancelGrandPermission();
            } else if (mActivity instanceof AppsUsageManagerActivity) {
                ((AppsUsageManagerActivity) mActivity).cancelGrandPermission();
            } else if (mActivity instanceof MemoryMonitorActivity) {
                ((MemoryMonitorActivity) mActivity).cancelGrandPermission();
            }
        });

        // Back cancels the sheet and triggers the same host callback as the Cancel button.
        mDialog.setOnCancelListener(dialog -> {
            if (mActivity instanceof AppsManagerActivity) {
                ((AppsManagerActivity) mActivity).cancelGrandPermission();
            } else if (mActivity instanceof AppsUsageManagerActivity) {
                ((AppsUsageManagerActivity) mActivity).cancelGrandPermission();
            } else if (mActivity instanceof MemoryMonitorActivity) {
                ((MemoryMonitorActivity) mActivity).cancelGrandPermission();
            }
        });

        mDialog.show();
    }

    /**
     * Wheel picker with seven timeout labels. currentValuePicked must be in the range 1 to 7. OK
     * passes the chosen position to ChargingMonitorActivity.setPickedTimeout, casting the host
     * without a type check, so this dialog is only for that activity.
     */
    @SuppressLint("InflateParams")
    public void showTimeoutValuePicker(int currentValuePicked) {
        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (null == mDialog.getWindow()) {
            return;
        }

        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (null == inflater) {
            return;
        }

        View dialogView = inflater.inflate(R.layout.dialog_pick_time_out_value, null, false);

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(dialogView);

        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        // Config Font family
        mFontsUtils.setProductSansBold(dialogView.findViewById(R.id.tv_title));
        mFontsUtils.setProductSansBold(dialogView.findViewById(R.id.tv_cancel));
        mFontsUtils.setProductSansBold(dialogView.findViewById(R.id.tv_ok));

        // The picker value, not a label or a duration, is kept and returned.
        mNumberPicked = currentValuePicked;
        NumberPicker numberPicker = dialogView.findViewById(R.id.number_picker);

        numberPicker.setTypeface(mFontsUtils.getFontProductSansRegular());
        numberPicker.setSelectedTypeface(mFontsUtils.getFontProductSansRegular());

        String[] displayValue = new String[]{
                mActivity.getString(R.string.timeout_15s),
                mActivity.getString(R.string.timeout_30s),
                mActivity.getString(R.string.timeout_1m),
                mActivity.getString(R.string.timeout_2m),
                mActivity.getString(R.string.timeout_5m),
                mActivity.getString(R.string.timeout_10m),
                mActivity.getString(R.string.timeout_30m),
        };

        // Values 1 to 7 map to labels 0 to 6. For example, value 3 shows the third label,
        // R.string.timeout_1m. The label array length must equal max minus min plus one.
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(7);
        numberPicker.setDisplayedValues(displayValue);
        // No wrap-around, so scrolling stops at the first and last label.
        numberPicker.setWrapSelectorWheel(false);
        // Positions the wheel on the caller's value before the listener is attached, so this
        // initial set does not change mNumberPicked.
        numberPicker.setValue(mNumberPicked);

        numberPicker.setOnValueChangedListener((view, i, newVal) -> {
            mNumberPicked = newVal;
        });

        FrameLayout btnCancel = dialogView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(v -> mDialog.dismiss());

        FrameLayout btnOk = dialogView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(v -> {
            ((ChargingMonitorActivity) mActivity).setPickedTimeout(mNumberPicked);
            mDialog.dismiss();
        });

        mDialog.show();
    }

    /**
     * Offers to uninstall the package named by currentPackageName. Uninstall closes the dialog,
     * then asks the system to delete that package through an ACTION_DELETE intent. Late only
     * closes the dialog. No window or inflater null checks are made here.
     */
    @SuppressLint("InflateParams")
    public void uninstallOldVersion(String currentPackageName) {
        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_uninstall_old_version, null, false);

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(dialogView);

        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        mFontsUtils.setProductSansRegular(dialogView.findViewById(R.id.tv_title));
        mFontsUtils.setProductSansRegular(dialogView.findViewById(R.id.content_dialog));
        mFontsUtils.setProductSansBold(dialogView.findViewById(R.id.tv_late));
        mFontsUtils.setProductSansBold(dialogView.findViewById(R.id.tv_uninstall));

        FrameLayout btnLate = dialogView.findViewById(R.id.btn_late);
        FrameLayout btnUninstall = dialogView.findViewById(R.id.btn_uninstall);

        btnLate.setOnClickListener(v -> {
            mDialog.dismiss();
        });
        btnUninstall.setOnClickListener(v -> {
            mDialog.dismiss();
            // The "package:" scheme is required for ACTION_DELETE to target a specific app.
            Uri uri = Uri.parse("package:" + currentPackageName);
            Intent intent = new Intent(Intent.ACTION_DELETE, uri);
            startActivitySafely(mActivity, intent);
        });

        mDialog.show();
    }

    /**
     * Lays out the update dialog for the current orientation. Landscape puts the preview and
     * details side by side, with the preview at four ninths of the window width. Portrait stacks
     * them at full width with a gap below the preview. Orientation is read on every call, so
     * calling again after a rotation re-lays out the same views.
     */
    public void updateLayoutDialog() {
        // Returns without changes until showNewUpdateDialog has assigned all three views.
        if (viewContentDialog == null || viewPreviewMedia == null || viewContentDetails == null) {
            return;
        }

        try {
            boolean isLandscape = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            // The window width in pixels, used only for the landscape preview width.
            int widthScreen = Utils.getWindowWidth(mActivity);

            // These casts assume each view sits inside a LinearLayout. A mismatch throws, and the
            // catch below prints it, leaving the layout unchanged.
            LinearLayout.LayoutParams layoutParamsDialog = (LinearLayout.LayoutParams) viewContentDialog.getLayoutParams();
            layoutParamsDialog.width = ActionBar.LayoutParams.MATCH_PARENT;
            layoutParamsDialog.height = ActionBar.LayoutParams.WRAP_CONTENT;
            if (isLandscape) {
                viewContentDialog.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                viewContentDialog.setOrientation(LinearLayout.VERTICAL);
            }
            viewContentDialog.setLayoutParams(layoutParamsDialog);

            LinearLayout.LayoutParams layoutParamsPreview = (LinearLayout.LayoutParams) viewPreviewMedia.getLayoutParams();
            LinearLayout.LayoutParams layoutParamsContent = (LinearLayout.LayoutParams) viewContentDetails.getLayoutParams();

            layoutParamsContent.width = ActionBar.LayoutParams.MATCH_PARENT;
            layoutParamsContent.height = ActionBar.LayoutParams.WRAP_CONTENT;

            if (isLandscape) {
                // Multiplying before dividing keeps integer precision. For example, a width of
                // 1800 gives 7200 / 9 = 800 pixels; a width of 1000 gives 4000 / 9 = 444.
                layoutParamsPreview.width = widthScreen * 4 / 9;
                // The gap between preview and details moves from the bottom in portrait to the end
                // side in landscape. It uses the same dimension in both cases.
                layoutParamsPreview.setMarginEnd(mActivity.getResources().getDimensionPixelSize(R.dimen.card_view_margin_top));
                layoutParamsPreview.bottomMargin = 0;
            } else {
                layoutParamsPreview.width = ActionBar.LayoutParams.MATCH_PARENT;
                layoutParamsPreview.setMarginEnd(0);
                layoutParamsPreview.bottomMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.card_view_margin_top);
            }
            layoutParamsPreview.height = ActionBar.LayoutParams.WRAP_CONTENT;

            // New parameters take effect only after they are set back on each view.
            viewPreviewMedia.setLayoutParams(layoutParamsPreview);
            viewContentDetails.setLayoutParams(layoutParamsContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
