/*
 * Builds and runs a bottom-sheet dialog with two modes: a star-rating prompt and an exit
 * confirmation. initRateDialog must be called first. It inflates the layout, caches the views and
 * wires the star, exit and rate buttons, which read shared flags set by showRateDialog and by star
 * taps. loadRateDialogAds can start loading a native ad into the dialog, and hideNativeAds with
 * updateLayout swaps between the ad card and an animation view and sizes them for the current
 * orientation. Every close path ends in cancelDialog, which notifies the host activity and sets
 * the application's foreground-ad flag.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.safedk.android.utils.Logger;

import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMAXApp;
import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMaxActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.NativeAdViewCallback;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.NativeAdsView;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.smartcharging.batterysaver.batterydoctor.database.AppDataBase;

public class RateDialogManager {

    private final Activity mActivity;
    private Dialog mDialog;
    private View viewDialog;

    private TextView tvTitleDialog;
    private LinearLayout mViewDialog;
    private LinearLayout mViewContentDialog;

    private FrameLayout btnRate;
    private FrameLayout btnExit;

    private TextView tvContentDialog;
    private TextView tvExit;
    private TextView tvRate;

    private NativeAdsView mNativeAdsView;
    private View mViewSmileAmin;

    /**
     * True in rating mode and false in exit-confirm mode; each showRateDialog call sets it, and
     * both button handlers read it.
     */
    private boolean isRate;
    /**
     * Decides whether closing from rating mode should lead to the exit screen; it is fixed for
     * each initRateDialog call.
     */
    private boolean isFinish;

    private View viewStar;

    private ImageView viewStar1;
    private ImageView viewStar2;
    private ImageView viewStar3;
    private ImageView viewStar4;
    private ImageView viewStar5;


    private AppDataBase mAppDataBase;
    private String TAG = "BM_RateDialog";
    /**
     * Star-choice state: any star tap sets canFeedback, and only four or five stars also set
     * canRate. Rating-mode showRateDialog clears both.
     */
    private boolean canFeedback = false;
    private boolean canRate = false;
    /**
     * True while an ad load has been started and has not reported failure. hideNativeAds(true)
     * clears it, which lets loadRateDialogAds try again.
     */
    private boolean isShowAds = false;

    public RateDialogManager(Activity activity) {
        mActivity = activity;
    }


    /**
     * Must run before showRateDialog, loadRateDialogAds and hideNativeAds, because they use the
     * views assigned here. Both star flags are reset so an earlier choice does not carry over. If
     * the dialog window or the inflater is missing, the method returns early and leaves the views
     * unset.
     */
    @SuppressLint("InflateParams")
    public void initRateDialog(boolean isFinishApp, AppDataBase appDataBase, FontsUtils fontsUtils) {
        canRate = false;
        canFeedback = false;
        isFinish = isFinishApp;
        mDialog = new Dialog(mActivity, R.style.BottomDialog);
        mAppDataBase = appDataBase;

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (mDialog.getWindow() == null) return;


        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return;
        viewDialog = inflater.inflate(R.layout.dialog_rate_app, null, false);
        // An outside touch cancels the dialog, which goes through the cancel listener set below
        // and so still reaches cancelDialog.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(viewDialog);
        // The transparent window background lets only the inflated layout's own background show.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Full width, wrap-content height and bottom gravity anchor the sheet to the bottom of the
        // screen.
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        mViewDialog = viewDialog.findViewById(R.id.view_dialog);
        tvTitleDialog = viewDialog.findViewById(R.id.tv_title);
        tvContentDialog = viewDialog.findViewById(R.id.content_dialog);
        tvExit = viewDialog.findViewById(R.id.tv_exit);
        tvRate = viewDialog.findViewById(R.id.tv_rate);
        btnExit = viewDialog.findViewById(R.id.btn_exit);
        btnRate = viewDialog.findViewById(R.id.btn_rate);

        mViewContentDialog = viewDialog.findViewById(R.id.view_content_dialog);


        mNativeAdsView = viewDialog.findViewById(R.id.card_native_ad);
        // The ad card is hidden at once when the billing check says ads are off; the null check
        // allows layouts that have no card.
        if (mNativeAdsView != null) {
            if (!BillingDataSource.BillingDataSourceConstant.isShowAds(mActivity)) {
                mNativeAdsView.setVisibility(View.GONE);
            }
        }
        mViewSmileAmin = viewDialog.findViewById(R.id.view_lottie_anim);

        viewStar = viewDialog.findViewById(R.id.view_star);

        viewStar1 = viewDialog.findViewById(R.id.btn_star_1);
        viewStar2 = viewDialog.findViewById(R.id.btn_star_2);
        viewStar3 = viewDialog.findViewById(R.id.btn_star_3);
        viewStar4 = viewDialog.findViewById(R.id.btn_star_4);
        viewStar5 = viewDialog.findViewById(R.id.btn_star_5);

        // Tapping star N lights stars 1 to N and dims the rest. One to three stars enable only
        // feedback, so the rate button then opens an email draft.
        viewStar1.setOnClickListener((view) -> {
            viewStar1.setImageResource(R.drawable.ic_star);
            viewStar2.setImageResource(R.drawable.ic_star_dim);
            viewStar3.setImageResource(R.drawable.ic_star_dim);
            viewStar4.setImageResource(R.drawable.ic_star_dim);
            viewStar5.setImageResource(R.drawable.ic_star_dim);
            tvRate.setText(R.string.rate_now);
            canFeedback = true;
            canRate = false;
        });

        viewStar2.setOnClickListener((view) -> {
            viewStar1.setImageResource(R.drawable.ic_star);
            viewStar2.setImageResource(R.drawable.ic_star);
            viewStar3.setImageResource(R.drawable.ic_star_dim);
            viewStar4.setImageResource(R.drawable.ic_star_dim);
            viewStar5.setImageResource(R.drawable.ic_star_dim);
            tvRate.setText(R.string.rate_now);
            canFeedback = true;
            canRate = false;
        });

        viewStar3.setOnClickListener((view) -> {
            viewStar1.setImageResource(R.drawable.ic_star);
            viewStar2.setImageResource(R.drawable.ic_star);
            viewStar3.setImageResource(R.drawable.ic_star);
            viewStar4.setImageResource(R.drawable.ic_star_dim);
            viewStar5.setImageResource(R.drawable.ic_star_dim);
            tvRate.setText(R.string.rate_now);
            canFeedback = true;
            canRate = false;
        });

        // Four or five stars also set canRate. The rate button checks canRate first, so these
        // choices open the store page instead of feedback.
        viewStar4.setOnClickListener((view) -> {
            viewStar1.setImageResource(R.drawable.ic_star);
            viewStar2.setImageResource(R.drawable.ic_star);
            viewStar3.setImageResource(R.drawable.ic_star);
            viewStar4.setImageResource(R.drawable.ic_star);
            viewStar5.setImageResource(R.drawable.ic_star_dim);
            tvRate.setText(R.string.rate_now);
            canFeedback = true;
            canRate = true;
        });

        viewStar5.setOnClickListener((view) -> {
            viewStar1.setImageResource(R.drawable.ic_star);
            viewStar2.setImageResource(R.drawable.ic_star);
            viewStar3.setImageResource(R.drawable.ic_star);
            viewStar4.setImageResource(R.drawable.ic_star);
            viewStar5.setImageResource(R.drawable.ic_star);
            tvRate.setText(R.string.rate_now);
            canFeedback = true;
            canRate = true;
        });

        // A back press or outside tap cancels through this listener. The explicit dismiss calls
        // below run cancelDialog themselves, because dismiss does not fire the cancel listener.
        mDialog.setOnCancelListener(dialog -> cancelDialog());
        btnExit.setOnClickListener(v -> {
            mDialog.dismiss();
            cancelDialog();
            // In rating mode with isFinish set, this button is labeled as exiting the application,
            // and only that combination goes on to the exit screen. Every other case just closes
            // the dialog.
            if (isRate && isFinish) {
                ((BatteryMaxActivity) mActivity).showExitScreen();
            }
        });

        btnRate.setOnClickListener(v -> {
            try {
                // In exit-confirm mode this button is the exit action, so it closes the dialog and
                // shows the exit screen. The cast expects a BatteryMaxActivity host; any exception
                // is swallowed by the catch below.
                if (!isRate) {
                    mDialog.dismiss();
                    cancelDialog();
                    ((BatteryMaxActivity) mActivity).showExitScreen();
                } else if (canRate) {
                    // Four or five stars: opens the app's store page, stores KEY_SHOW_RATE_DIALOG
                    // as true and closes the dialog.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mActivity.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivitySafely(mActivity, intent);
                    mAppDataBase.updateBooleanValue("KEY_SHOW_RATE_DIALOG", true);
                    mDialog.dismiss();
                    cancelDialog();
                } else if (canFeedback) {
                    BillingDataSource.BillingDataSourceConstant.isShowAds(mActivity);

                    // One to three stars: opens an email draft with the feedback subject, records
                    // the same KEY_SHOW_RATE_DIALOG flag and closes the dialog.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:support@feedback.example")); // only email apps should handle this
                    intent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.feed_back_string));

                    startActivitySafely(mActivity, intent);
                    mAppDataBase.updateBooleanValue("KEY_SHOW_RATE_DIALOG", true);
                    mDialog.dismiss();
                    cancelDialog();
                } else {
                    // No star has been tapped yet, so both flags are false. The star row shakes as
                    // a prompt and the dialog stays open.
                    Animation shake = AnimationUtils.loadAnimation(mActivity, R.anim.anim_shake_x);
                    viewStar.startAnimation(shake);
                }
            } catch (Exception e) {
            }

        });


        initFonts(fontsUtils);
    }

    /**
     * Shared teardown for every close path. It tells a BatteryMaxActivity host that the dialog
     * closed and sets the application's isCanShowAdForeground flag. The try skips the flag when
     * the application object is not a BatteryMAXApp.
     */
    private void cancelDialog() {
        if (mActivity instanceof BatteryMaxActivity) {
            ((BatteryMaxActivity) mActivity).onExitDialogDismiss();
        }
        try {
            ((BatteryMAXApp) mActivity.getApplicationContext()).isCanShowAdForeground = true;
        } catch (Exception e) {
            //
        }
    }

    /**
     * Loads an ad only when billing allows ads and the network is available. Otherwise, or if
     * starting the load throws, the dialog falls back to the animation view. The isShowAds guard
     * means repeated calls start at most one load until a failure resets it.
     */
    public void loadRateDialogAds() {
        if (BillingDataSource.BillingDataSourceConstant.isShowAds(mActivity)) {
            if (Utils.isNetworkAvailable(mActivity)) {
                try {
                    if (!isShowAds) {
                            isShowAds = true;
                            // Switches to the ad layout before loading, so the card is already
                            // visible when the content arrives.
                            hideNativeAds(false);
                            mNativeAdsView.setNativeAdViewCallback(new NativeAdViewCallback() {
                                @Override
                                public void onNativeAdsClick() {
                                }

                                @Override
                                public void onNativeAdsLoaded() {
                                }

                                @Override
                                public void onNativeAdsFailed() {
                                    // A failed load returns to the animation view and clears
                                    // isShowAds.
                                    hideNativeAds(true);
                                }
                            });

                            mNativeAdsView.loadNativeAds(TAG, false, false);
                    }
                } catch (Exception e) {
                    //
                    hideNativeAds(true);
                }
            } else {
                hideNativeAds(true);
            }
        } else {
            hideNativeAds(true);
        }
    }

    /**
     * Passes destruction on to the ad view; the null check covers layouts where initRateDialog
     * found no card.
     */
    public void onDestroy() {
        if (mNativeAdsView != null) {
            mNativeAdsView.onDestroy();
        }
    }

    /**
     * Sets the texts for the chosen mode on the shared views, then shows the dialog. Rating mode
     * dims all stars and clears both star flags, so the rate button starts as feedback and shakes
     * the stars until one is tapped.
     */
    public void showRateDialog(boolean isRateDialog) {
        updateLayout();

        isRate = isRateDialog;
        if (isRate) {
            viewStar1.setImageResource(R.drawable.ic_star_dim);
            viewStar2.setImageResource(R.drawable.ic_star_dim);
            viewStar3.setImageResource(R.drawable.ic_star_dim);
            viewStar4.setImageResource(R.drawable.ic_star_dim);
            viewStar5.setImageResource(R.drawable.ic_star_dim);
            if (isFinish) {
                tvExit.setText(R.string.exit_application);
            } else {
                tvExit.setText(R.string.cancel);
            }
            tvRate.setText(R.string.feedback);
            tvContentDialog.setText(R.string.rate_us_content);
            canFeedback = false;
            canRate = false;
        } else {
            // Exit-confirm mode hides the star row and relabels the buttons as cancel and exit.
            // The rate handler returns before reading canRate or canFeedback in this mode.
            viewStar.setVisibility(View.GONE);
            tvExit.setText(R.string.cancel);
            tvRate.setText(R.string.exit_application);
            tvTitleDialog.setVisibility(View.VISIBLE);
            tvTitleDialog.setText(R.string.do_you_really_want_to_exit);
            tvContentDialog.setText("");
        }

        // Keeps the visible card in line with isShowAds: when no ad load is active, the animation
        // view is shown instead.
        hideNativeAds(!isShowAds);

        mDialog.show();
    }

    /**
     * With isHide true, shows the animation view on a transparent background and clears isShowAds.
     * With false, shows the ad card on the rating background. Both cases recompute sizes
     * afterwards, because the ad and animation layouts differ.
     */
    public void hideNativeAds(boolean isHide) {
        if (isHide) {
            isShowAds = false;
            if (mNativeAdsView != null) {
                mNativeAdsView.setVisibility(View.GONE);
            }
            mViewSmileAmin.setVisibility(View.VISIBLE);
            mViewDialog.setBackgroundColor(mActivity.getResources().getColor(R.color.color_transparent));
        } else {
            if (mNativeAdsView != null) {
                mNativeAdsView.setVisibility(View.VISIBLE);
            }
            mViewSmileAmin.setVisibility(View.GONE);
            mViewDialog.setBackgroundResource(R.drawable.bg_dialog_rate_view);
            mViewDialog.requestLayout();
        }

        updateLayout();
    }

    public void initFonts(FontsUtils fontsUtils) {
        fontsUtils.setProductSansBold(viewDialog.findViewById(R.id.tv_title));
        fontsUtils.setProductSansRegular(viewDialog.findViewById(R.id.content_dialog));
        fontsUtils.setProductSansBold(viewDialog.findViewById(R.id.tv_exit));
        fontsUtils.setProductSansBold(viewDialog.findViewById(R.id.tv_rate));

    }

    /**
     * In landscape the dialog row turns horizontal and the side element takes 4/9 of the window
     * width. With ads that element is the content column; without ads it is the animation view,
     * which then gets an end margin instead of a bottom margin. For example, a 1800 px window
     * gives 1800 * 4 / 9 = 800 px. Any exception stops the remaining updates.
     */
    public void updateLayout() {
        try {
            int orientation = Configuration.ORIENTATION_PORTRAIT;
            boolean isLandscape = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (isLandscape) {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
            int screenWidth = Utils.getWindowWidth(mActivity);


            // The casts require these views to sit in LinearLayout parents; otherwise the cast
            // throws and the catch ends the update.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mViewDialog.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mViewDialog.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                mViewDialog.setOrientation(LinearLayout.VERTICAL);
            }

            mViewDialog.setLayoutParams(layoutParams);


            // Only the params of the element in use are changed; the other params are written back
            // unchanged.
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mNativeAdsView.getLayoutParams();
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mViewContentDialog.getLayoutParams();
            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) mViewSmileAmin.getLayoutParams();
            if (isShowAds) {
                layoutParams1.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutParams2.width = screenWidth * 4 / 9;
                } else {
                    layoutParams2.width = LinearLayout.LayoutParams.MATCH_PARENT;
                }
                layoutParams2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams2.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutParams3.width = screenWidth * 4 / 9;
                    layoutParams3.setMarginEnd(mActivity.getResources().getDimensionPixelSize(R.dimen.card_view_margin_start));
                    layoutParams3.bottomMargin = 0;
                } else {
                    layoutParams3.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    layoutParams3.setMarginEnd(0);
                    layoutParams3.bottomMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.card_view_margin_start);
                }

                layoutParams3.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }

            mNativeAdsView.setLayoutParams(layoutParams1);
            mViewContentDialog.setLayoutParams(layoutParams2);
            mViewSmileAmin.setLayoutParams(layoutParams3);
        } catch (Exception e) {
            //
        }
    }
    /**
     * Starts the intent on the given activity, and returns without doing anything when the intent
     * is null.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
           activity.startActivity(intent);
    }
}
