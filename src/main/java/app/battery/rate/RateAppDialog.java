/*
 * Shows a bottom-anchored dialog in one of two modes: a star rating prompt or an exit
 * confirmation. Call initDialog first, because it inflates the layout and fills every view field.
 * After that, showDialog picks the mode and shows the dialog. The star listeners record whether a
 * rating exists and whether it is high. The rate button uses those flags to open the store
 * listing, open an email composer, or shake the stars. Separately, loadAd, setAdVisible and
 * updateLayoutParams share the adLoading flag to choose between a native ad card and an animation
 * panel, and how they are laid out.
 */
package app.battery.rate;

import android.view.Window;
import android.content.Context;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import bralarix.smartcharging.batterysaver.batterydoctor.ads.NativeAdsView;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;

import app.ads2.AdEventListener;
import app.battery.BatteryDatabase;

/**
 * RateAppDialog - Diálogo de avaliação do app
 */
public class RateAppDialog {
    /**
     * Passed as the tag argument of the native ad request in loadAd.
     */
    private String logTag = "BM_RateDialog";
    private TextView contentText;
    private View dialogView, lottieView, starAnimView;

    private TextView exitText, rateText, titleText;
    /**
     * exitOnCancel is set by initDialog and ratingMode by each showDialog call. adLoading is set
     * when an ad request starts and cleared only by setAdVisible(true).
     */
    private boolean exitOnCancel, ratingMode, adLoading;
    /**
     * hasRating becomes true once any star is tapped. ratingHigh is true only for four or five
     * stars. initDialog and showDialog in rating mode reset both.
     */
    private boolean hasRating, ratingHigh;

    /**
     * Assigned in initDialog and used to persist the KEY_SHOW_RATE_DIALOG flag after a rating is
     * sent.
     */
    private BatteryDatabase history;

    private NativeAdsView nativeAdView;
    private LinearLayout contentLayout, rootLayout;

    private ImageView star1, star2, star3, star4, star5;
    private Dialog dialog;
    private final Activity activity;

    /**
     * Stores only the host activity. All views stay null until initDialog runs.
     */
    public RateAppDialog(Activity activity) {
        hasRating = false;
        ratingHigh = false;
        adLoading = false;

        this.activity = activity;
    }

    /**
     * Runs on cancel, on exit and never on rate. It tells a BatteryMaxActivity host to close its
     * drawer and sets the app-wide canShowOpenAd flag.
     */
    private void markDialogShown() {
        Activity activity = this.activity;
        if (activity instanceof BatteryMaxActivity) {
            ((BatteryMaxActivity) activity).notifyDrawerClosed();
        }
        // The cast throws if the application object is of another class. The empty catch lets
        // cancel and exit finish anyway.
        try {
            ((BatteryMAXApp) this.activity.getApplicationContext()).canShowOpenAd = true;
        } catch (Exception e) {
        }
    }

    /**
     * Each star handler fills stars up to its own position and dims the rest. It then sets the
     * rate label. The View parameter exists only to fit the click-listener method reference.
     */
    private void selectOneStar(View view) {
        star1.setImageResource(R.drawable.ic_star);
        star2.setImageResource(R.drawable.ic_star_dim);
        star3.setImageResource(R.drawable.ic_star_dim);
        star4.setImageResource(R.drawable.ic_star_dim);
        star5.setImageResource(R.drawable.ic_star_dim);
        rateText.setText(R.string.rate_now);
        hasRating = true;
        // One to three stars count as a rating but not a high one, so the rate button leads to
        // feedback email.
        ratingHigh = false;
    }

    private void selectTwoStars(View view) {
        star1.setImageResource(R.drawable.ic_star);
        star2.setImageResource(R.drawable.ic_star);
        star3.setImageResource(R.drawable.ic_star_dim);
        star4.setImageResource(R.drawable.ic_star_dim);
        star5.setImageResource(R.drawable.ic_star_dim);
        rateText.setText(R.string.rate_now);
        hasRating = true;
        ratingHigh = false;
    }

    private void selectThreeStars(View view) {
        star1.setImageResource(R.drawable.ic_star);
        star2.setImageResource(R.drawable.ic_star);
        star3.setImageResource(R.drawable.ic_star);
        star4.setImageResource(R.drawable.ic_star_dim);
        star5.setImageResource(R.drawable.ic_star_dim);
        rateText.setText(R.string.rate_now);
        hasRating = true;
        ratingHigh = false;
    }

    private void selectFourStars(View view) {
        star1.setImageResource(R.drawable.ic_star);
        star2.setImageResource(R.drawable.ic_star);
        star3.setImageResource(R.drawable.ic_star);
        star4.setImageResource(R.drawable.ic_star);
        star5.setImageResource(R.drawable.ic_star_dim);
        rateText.setText(R.string.rate_now);
        hasRating = true;
        // Four or five stars set ratingHigh, so the rate button opens the store listing instead.
        ratingHigh = true;
    }

    private void selectFiveStars(View view) {
        star1.setImageResource(R.drawable.ic_star);
        star2.setImageResource(R.drawable.ic_star);
        star3.setImageResource(R.drawable.ic_star);
        star4.setImageResource(R.drawable.ic_star);
        star5.setImageResource(R.drawable.ic_star);
        rateText.setText(R.string.rate_now);
        hasRating = true;
        ratingHigh = true;
    }

    /**
     * Fires on back press or a touch outside, since initDialog allows canceling on outside touch.
     * Unlike the exit button, it never closes the app, even with exitOnCancel.
     */
    private void onDialogCancel(DialogInterface dialogInterface) {
        markDialogShown();
    }

    private void onExitClicked(View view){
        dialog.dismiss();
        markDialogShown();
        // The cast requires the host to be a BatteryMaxActivity. In exit-confirmation mode this
        // button is labelled cancel, so it only dismisses.
        if (this.ratingMode && this.exitOnCancel) {
            ((BatteryMaxActivity) this.activity).exitApp();
        }
    }

    // Logs the call and ignores a null intent
    public static void startActivityChecked(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // If no app can handle the intent, Android throws here. onRateClicked catches that in its
        // own try block.
        activity.startActivity(intent);
    }

    /**
     * Checked in order: exit mode closes the app, a high rating opens the store, any other rating
     * sends feedback, and no rating shakes the stars. The dialog stays open only in the last case,
     * or when a launch throws before dismiss is reached.
     */
    private void onRateClicked(View view) {
        try {
            if (!this.ratingMode) {
                this.dialog.dismiss();
                ((BatteryMaxActivity) this.activity).exitApp();
            } else if (this.ratingHigh) {
                // Saved before the store intent starts, so the flag persists even if the launch
                // then throws.
                this.history.saveStaticBoolean("KEY_SHOW_RATE_DIALOG", true);
                // Builds the store details URL from this app's package name, so it always points
                // at the installed app.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityChecked(this.activity, intent);
                this.dialog.dismiss();
            } else if (this.hasRating) {
                this.history.saveStaticBoolean("KEY_SHOW_RATE_DIALOG", true);
                BillingDataSource.ShowAdsPrefs.shouldShowAds(this.activity);
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:" + "support@example.com"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.activity.getString(R.string.feed_back_string));
                startActivityChecked(this.activity, emailIntent);
                this.dialog.dismiss();
            } else {
                // The shake on the star row signals that a star must be chosen first. The dialog
                // is left open.
                Animation shake = AnimationUtils.loadAnimation(this.activity, R.anim.anim_shake_x);
                this.starAnimView.startAnimation(shake);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Passing true is the no-ad state: it hides the ad card, shows the animation panel on a
     * transparent background and ends adLoading. Passing false shows the ad card on the dialog
     * background. The layout is recomputed at the end because updateLayoutParams branches on
     * adLoading.
     */
    public void setAdVisible(boolean visible) {
        if (visible) {
            this.adLoading = false;
            View nativeAdView = this.nativeAdView;
            if (nativeAdView != null) {
                nativeAdView.setVisibility(View.GONE);
            }
            this.lottieView.setVisibility(View.VISIBLE);
            this.rootLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.color_transparent));
        } else {
            View nativeAdView = this.nativeAdView;
            if (nativeAdView != null) {
                nativeAdView.setVisibility(View.VISIBLE);
            }
            this.lottieView.setVisibility(View.GONE);
            this.rootLayout.setBackgroundResource(R.drawable.bg_dialog_rate_view);
            this.rootLayout.requestLayout();
        }
        updateLayoutParams();
    }

    /**
     * Looks each text view up again by id in dialogView, so it needs initDialog to have inflated
     * the layout first.
     */
    public void bindTextViews(FontManager typefaceManager) {
        typefaceManager.applyBold((TextView) this.dialogView.findViewById(R.id.tv_title));
        typefaceManager.applyRegular((TextView) this.dialogView.findViewById(R.id.content_dialog));
        typefaceManager.applyBold((TextView) this.dialogView.findViewById(R.id.tv_exit));
        typefaceManager.applyBold((TextView) this.dialogView.findViewById(R.id.tv_rate));
    }

    @SuppressLint("InflateParams")
    public void initDialog(boolean exitOnCancel, BatteryDatabase history, FontManager fontManager) {
        ratingHigh = false;
        hasRating = false;

        this.exitOnCancel = exitOnCancel;
        this.dialog = new Dialog(this.activity, R.style.BottomDialog);
        this.history = history;

        // Android requires window features to be requested before setContentView, which is why
        // this call comes first.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (this.dialog.getWindow() == null) {
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) {
            return;
        }

        dialogView = layoutInflater.inflate(R.layout.dialog_rate_app, null, false);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setContentView(dialogView);
        // A transparent window background lets the layout's own background show. Full width with
        // bottom gravity makes the dialog sit as a bottom sheet.
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.dialog.getWindow().setGravity(Gravity.BOTTOM);
        this.dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        this.rootLayout = (LinearLayout) dialogView.findViewById(R.id.view_dialog);
        titleText = (TextView) dialogView.findViewById(R.id.tv_title);
        contentText = (TextView) dialogView.findViewById(R.id.content_dialog);
        exitText = (TextView) dialogView.findViewById(R.id.tv_exit);
        rateText = (TextView) dialogView.findViewById(R.id.tv_rate);
        FrameLayout exitButton = (FrameLayout) dialogView.findViewById(R.id.btn_exit);
        FrameLayout rateButton = (FrameLayout) dialogView.findViewById(R.id.btn_rate);
        this.contentLayout = (LinearLayout) dialogView.findViewById(R.id.view_content_dialog);

        NativeAdsView nativeAdsView = (NativeAdsView) dialogView.findViewById(R.id.card_native_ad);
        this.nativeAdView = nativeAdsView;
        // When ads are turned off, the card is hidden up front. loadAd checks the same preference
        // again before requesting.
        if (nativeAdsView != null && !BillingDataSource.ShowAdsPrefs.shouldShowAds(this.activity)) {
            nativeAdsView.setVisibility(View.GONE);
        }
        this.lottieView = dialogView.findViewById(R.id.view_lottie_anim);
        this.starAnimView = dialogView.findViewById(R.id.view_star);
        this.star1 = (ImageView) dialogView.findViewById(R.id.btn_star_1);
        this.star2 = (ImageView) dialogView.findViewById(R.id.btn_star_2);
        this.star3 = (ImageView) dialogView.findViewById(R.id.btn_star_3);
        this.star4 = (ImageView) dialogView.findViewById(R.id.btn_star_4);
        this.star5 = (ImageView) dialogView.findViewById(R.id.btn_star_5);
        this.star1.setOnClickListener(this::selectOneStar);
        this.star2.setOnClickListener(this::selectTwoStars);
        this.star3.setOnClickListener(this::selectThreeStars);
        this.star4.setOnClickListener(this::selectFourStars);
        this.star5.setOnClickListener(this::selectFiveStars);
        this.dialog.setOnCancelListener(this::onDialogCancel);

        exitButton.setOnClickListener(this::onExitClicked);
        rateButton.setOnClickListener(this::onRateClicked);
        bindTextViews(fontManager);
    }

    /**
     * Requests an ad only when ads are allowed and the network is up. The adLoading guard stops a
     * second request while one is pending. setAdVisible(false) shows the card during loading. Any
     * exception, or either failed check, falls back to the animation panel.
     */
    public void loadAd() {
        if (BillingDataSource.ShowAdsPrefs.shouldShowAds(this.activity) && SystemUtils.isNetworkConnected(this.activity)) {
            try {
                if (this.adLoading) {
                    return;
                }
                this.adLoading = true;
                setAdVisible(false);
                NativeAdsView nativeAdView = this.nativeAdView;
                new AdEventListener() {
                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdFailed() {
                        RateAppDialog.this.setAdVisible(true);
                    }

                    @Override
                    public void onAdClosed() {

                    }
                };
                this.nativeAdView.loadAd(this.logTag, false, false);
            } catch (Exception e) {
                setAdVisible(true);
            }
        } else {
            setAdVisible(true);
        }
    }

    /**
     * The ad card may be missing from the layout, hence the null check before releasing it.
     */
    public void destroyAd() {
        NativeAdsView nativeAdView = this.nativeAdView;
        if (nativeAdView != null) {
            nativeAdView.destroyAd();
        }
    }

    /**
     * Lays out first, then sets texts for the chosen mode. In rating mode the stars are dimmed and
     * the rate button reads feedback until a star changes it. The exit label depends on
     * exitOnCancel. Exit mode hides the star row and turns the rate button into the exit action.
     */
    public void showDialog(boolean ratingMode) {
        updateLayoutParams();
        this.ratingMode = ratingMode;
        if (ratingMode) {
            this.star1.setImageResource(R.drawable.ic_star_dim);
            this.star2.setImageResource(R.drawable.ic_star_dim);
            this.star3.setImageResource(R.drawable.ic_star_dim);
            this.star4.setImageResource(R.drawable.ic_star_dim);
            this.star5.setImageResource(R.drawable.ic_star_dim);

            if (exitOnCancel) {
                this.exitText.setText(R.string.exit_application);
            } else {
                this.exitText.setText(R.string.cancel);
            }
            this.rateText.setText(R.string.feedback);
            this.contentText.setText(R.string.rate_us_content);
            this.hasRating = false;
            this.ratingHigh = false;
        } else {
            this.starAnimView.setVisibility(View.GONE);
            this.exitText.setText(R.string.cancel);
            this.rateText.setText(R.string.exit_application);
            this.titleText.setVisibility(View.VISIBLE);
            this.titleText.setText(R.string.do_you_really_want_to_exit);
            this.contentText.setText("");
        }
        // If an ad request is still pending, the ad card is shown. Otherwise the animation panel
        // appears.
        setAdVisible(!this.adLoading);
        this.dialog.show();
    }

    /**
     * In landscape the root row becomes horizontal, and one child gets 4/9 of the screen width.
     * While an ad loads, that child is the content column. Otherwise it is the animation panel.
     * The empty catch absorbs cast failures and calls made before initDialog.
     */
    public void updateLayoutParams() {
        try {
            boolean landscape = false;

            if (this.activity.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                landscape = true;
            }
            int screenWidth = SystemUtils.getScreenWidth(this.activity);
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) this.rootLayout.getLayoutParams();
            layoutParams1.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams1.height = LinearLayout.LayoutParams.WRAP_CONTENT;

            if (landscape) {
                this.rootLayout.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                this.rootLayout.setOrientation(LinearLayout.VERTICAL);
            }
            this.rootLayout.setLayoutParams(layoutParams1);
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) this.nativeAdView.getLayoutParams();
            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) this.contentLayout.getLayoutParams();
            LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) this.lottieView.getLayoutParams();
            if (this.adLoading) {
                layoutParams2.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                if (landscape) {
                    // For example, a 1800 px wide screen gives (1800 * 4) / 9 = 800 px. Integer
                    // division truncates any remainder.
                    layoutParams3.width = (screenWidth * 4) / 9;
                } else {
                    layoutParams3.width = LinearLayout.LayoutParams.MATCH_PARENT;
                }
                layoutParams3.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams3.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams3.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                if (landscape) {
                    layoutParams4.width = (screenWidth * 4) / 9;
                    // Side by side, the gap is an end margin. When stacked in portrait, it becomes
                    // a bottom margin instead.
                    layoutParams4.setMarginEnd(this.activity.getResources().getDimensionPixelSize(R.dimen.card_view_margin_start));
                    layoutParams4.bottomMargin = 0;
                } else {
                    layoutParams4.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    layoutParams4.setMarginEnd(0);
                    layoutParams4.bottomMargin = this.activity.getResources().getDimensionPixelSize(R.dimen.card_view_margin_start);
                }
                layoutParams4.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
            this.nativeAdView.setLayoutParams(layoutParams2);
            this.contentLayout.setLayoutParams(layoutParams3);
            this.lottieView.setLayoutParams(layoutParams4);
        } catch (Exception ignored) {
        }
    }
}
