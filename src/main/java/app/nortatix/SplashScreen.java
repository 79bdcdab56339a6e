/*
 * Runs the splash sequence: startAnimations fades in the content, the app name and the description
 * in turn, then scheduleFinish waits for either an app-open ad load failure or a timeout before
 * calling finishSplash. The delayElapsed and adLoaded flags are shared between the animation chain
 * and the ad-load callback, so whichever of the two arrives second triggers the finish.
 * finishSplash shows the app-open ad and routes after it, or routes at once when ads are off.
 * routeToNext opens the first-run language picker or calls fadeOutSplash, which hides the splash
 * and notifies the listener.
 */
package app.nortatix;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

import app.ads2.AppOpenLoadListener;
import app.battery.BatteryDatabase;
import app.battery.rate.FontManager;
import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMAXApp;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.LanguageActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;

/**
 * Điều khiển màn splash: chạy animation chào, chờ quảng cáo app-open (hoặc hết thời gian chờ),
 * mở chọn ngôn ngữ lần đầu nếu cần, rồi fade-out splash view và báo cho host qua SplashListener.
 */
public class SplashScreen {

    private final String tag = "BM_Splash";

    public interface SplashListener {
        void onWelcomeShown();   // dòng mô tả vừa hiện xong
        void onReadyToExit();    // đã bắt đầu thoát splash (hiện quảng cáo hoặc chuyển tiếp)
        void onFadeOut();        // splash view bắt đầu fade out
    }

    private final AppCompatActivity activity;
    private final BatteryDatabase prefs;
    private final ActivityResultLauncher<Intent> languageLauncher;
    private @Nullable
    SplashListener listener;
    /**
     * Fallback wait in milliseconds after the welcome text, used when no ad-load failure has been
     * reported by then.
     */
    private long delayMs = 6 * 1000L;
    /**
     * Set once the welcome chain ends, so a later ad-load failure knows it may finish immediately.
     */
    private boolean delayElapsed = false;
    /**
     * True after an ad-load failure, or from the start when ads are off, meaning finishing need
     * not wait for the timer.
     */
    private boolean adLoaded = false;
    /**
     * Guards finishSplash, which both the timer and the ad callback can call.
     */
    private boolean finished = false;
    private View subView, contentView;
    private LottieAnimationView loadingAnim;
    private TextView nameText, contentText;

    public SplashScreen(AppCompatActivity activity, FontManager fontManager, BatteryDatabase prefs) {
        this.activity = activity;
        this.prefs = prefs;
        bindViews(fontManager);
        // With ads off, adLoaded is marked true so scheduleFinish finishes without waiting, and
        // the description is replaced by the premium label.
        if (!BillingDataSource.ShowAdsPrefs.shouldShowAds(activity)) {
            adLoaded = true;
            delayMs = 1000;
            contentText.setText(R.string.variant_premium);
            contentText.setAllCaps(true);
            contentText.setTextColor(activity.getResources().getColor(R.color.color_yellow));
            fontManager.applyBold(contentText);
        }
        // AndroidX requires result launchers to be registered before the activity reaches STARTED,
        // which is why this happens in the constructor.
        languageLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLanguageResult);
    }

    private void routeToNext() {
        // While this stored flag is false, the picker is launched, and its result re-enters this
        // method, so the picker is launched again as long as the flag stays unset.
        if (prefs.getStaticBoolean("KEY_SHOWED_LANGUAGE_FIRST")) {
            fadeOutSplash();
        } else {
            launchLanguage();
        }
    }

    private void bindViews(FontManager fontManager) {
        subView = activity.findViewById(R.id.sub_view_splash);
        contentView = activity.findViewById(R.id.view_splash_content);
        subView.setVisibility(View.VISIBLE);
        loadingAnim = activity.findViewById(R.id.anim_loading);
        nameText = activity.findViewById(R.id.tv_name_splash);
        contentText = activity.findViewById(R.id.tv_app_content);
        fontManager.applyBold(nameText);
        fontManager.applyRegular(contentText);
        loadingAnim.playAnimation();
    }

    /**
     * The result's code and data are ignored; only its arrival matters.
     */
    private void onLanguageResult(ActivityResult result) {
        routeToNext();
    }

    private void launchLanguage() {
        try {
            Intent intent = new Intent(activity, LanguageActivity.class);
            intent.putExtra("EXTRA_SETTING_FIRST_LANGUAGE", true);
            languageLauncher.launch(intent);
        } catch (Exception ignored) {
            fadeOutSplash();
        }
    }

    public void showAd() {
        // Only a load failure is handled here; a successful load leaves adLoaded false, so the
        // delayMs timer in scheduleFinish decides when to finish.
        if (!BillingDataSource.ShowAdsPrefs.shouldShowAds(activity)) return;
        ((BatteryMAXApp) activity.getApplication()).loadAppOpenAd(activity, new AppOpenLoadListener() {
            @Override
            public void onLoadFailed() {
                adLoaded = true;
                // If the welcome chain has not ended yet, scheduleFinish will see adLoaded later
                // and finish without waiting.
                if (delayElapsed) {
                    finishSplash();
                }
            }
        });
    }

    public void fadeOut() {
        // Stops the app-open ad on the application, but only when ads are enabled.
        if (!BillingDataSource.ShowAdsPrefs.shouldShowAds(activity)) return;
        ((BatteryMAXApp) activity.getApplication()).stopAppOpenAd();
    }

    public void setListener(@androidx.annotation.Nullable SplashListener listener) {
        this.listener = listener;
    }

    /**
     * Lần lượt fade-in nội dung splash, tên app rồi dòng mô tả; xong thì hẹn kết thúc splash.
     */
    public void startAnimations() {
        Animation fadeAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in_300);
        Animation slideRightAnim = AnimationUtils.loadAnimation(activity, R.anim.welcome_fade_in);
        Animation slideLeftAnim = AnimationUtils.loadAnimation(activity, R.anim.welcome_fade_in);

        fadeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                nameText.startAnimation(slideRightAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        slideRightAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                nameText.setVisibility(View.VISIBLE);
                contentText.startAnimation(slideLeftAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        slideLeftAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener is used here without a null check, so setListener must be called
                // with a non-null value before the animation chain ends.
                listener.onWelcomeShown();
                contentText.setVisibility(View.VISIBLE);
                // Adds a 200 ms pause after the description appears before scheduleFinish runs.
                new Handler().postDelayed(() -> scheduleFinish(), 200);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        contentView.setVisibility(View.VISIBLE);
        contentView.startAnimation(fadeAnim);
    }

    private void scheduleFinish() {
        delayElapsed = true;
        // Example with ads on and no load failure: the description ends, 200 ms later delayElapsed
        // is set, and finishSplash runs 6000 ms after that.
        if (adLoaded) {
            finishSplash();
        } else {
            new Handler().postDelayed(this::finishSplash, delayMs);
        }
    }

    private void finishSplash() {
        // chỉ chạy một lần
        if (finished) return;
        finished = true;
        // When the app-open ad flow ends, scheduleRoute is called, which waits 200 ms and then
        // calls routeToNext.
        if (BillingDataSource.ShowAdsPrefs.shouldShowAds(activity)) {
            ((BatteryMAXApp) activity.getApplication()).showAppOpenAd(activity,
                    this::scheduleRoute, true);
        } else {
            routeToNext();
        }
        loadingAnim.pauseAnimation();
        // As at onWelcomeShown, the listener must be non-null here.
        listener.onReadyToExit();
    }

    private void scheduleRoute() {
        new Handler().postDelayed(this::routeToNext, 200);
    }

    private void fadeOutSplash() {
        try {
            // Checking for GONE makes repeat calls return early, because the view is set to GONE
            // below.
            if (subView.getVisibility() == View.GONE) return;
            // Failures while setting the application flags are swallowed so the fade-out still
            // runs.
            try {
                ((BatteryMAXApp) activity.getApplication()).splashDone = true;
                ((BatteryMAXApp) activity.getApplication()).canShowOpenAd = true;
            } catch (Exception ignored) {
            }
            loadingAnim.pauseAnimation();
            // Makes the fading overlay non-clickable while it fades out.
            subView.setClickable(false);
            Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    subView.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            subView.setVisibility(View.GONE);
            subView.startAnimation(fadeOut);
            Animation zoomOut = AnimationUtils.loadAnimation(activity, R.anim.anim_zoom_out);
            contentView.startAnimation(zoomOut);
            // Unlike the earlier callbacks, this one is skipped when no listener is set.
            if (listener != null) {
                listener.onFadeOut();
            }
        } catch (Exception ignored) {
            // Any failure during the fade-out ends the activity rather than leaving the splash on
            // screen.
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
