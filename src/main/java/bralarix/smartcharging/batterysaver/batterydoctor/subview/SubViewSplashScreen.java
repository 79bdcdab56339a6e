/*
 * Runs the splash overlay inside a host AppCompatActivity and decides when to leave it.
 * startAnimationSplash plays a chain of three fade-ins, then calls waitingOpenAds. The open-ad
 * step runs when ad loading has reported back or when DELAY_TIME expires, whichever comes first.
 * After any ad, exitSplashScreen either fades the overlay out or first launches LanguageActivity,
 * whose result re-enters exitSplashScreen. The two-flag state is shared between the timer, the
 * ad-load listener and the animation listeners. The ad state is canShowOpenAds plus
 * isAdLoadingCompleted, with isShowedOpenAds latching the ad step so it runs once.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.subview;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMAXApp;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.activity.LanguageActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.OnAppOpenAdLoadListener;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.smartcharging.batterysaver.batterydoctor.database.AppDataBase;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.FontsUtils;

public class SubViewSplashScreen {

    private static final String TAG = "BM_Splash";
    private final AppCompatActivity mActivity;
    private final AppDataBase mAppDataBase;

    private final ActivityResultLauncher<Intent> resultLanguageSettings;

    private LottieAnimationView animLoading;
    private TextView mTvAppName, mTvAppDes;
    private View mSplashView, viewSplashMain;
    private ViewSplashScreenCallback mViewSplashScreenCallback;
    /**
     * Longest wait in milliseconds, after the intro animation, before the ad step runs without a
     * load result. It is 6000 by default and 1000 when ads are off.
     */
    private long DELAY_TIME = 6000;
    /**
     * canShowOpenAds becomes true once the intro animation has finished. isAdLoadingCompleted
     * becomes true when loading succeeds or fails, or up front when ads are off. The ad step runs
     * as soon as both are true, or when the timer fires.
     */
    private boolean canShowOpenAds = false, isAdLoadingCompleted = false;
    /**
     * Latch that lets showAppOpenAds act only once, because both the delayed timer and the load
     * listener may call it.
     */
    private boolean isShowedOpenAds = false;

    public SubViewSplashScreen(AppCompatActivity mActivity, FontsUtils mFontsUtils, AppDataBase mAppDataBase) {
        this.mActivity = mActivity;
        this.mAppDataBase = mAppDataBase;

        initView(mFontsUtils);
        // With ads off no load ever reports back, so loading is marked complete here.
        // waitingOpenAds then goes straight on instead of waiting.
        if (!BillingDataSource.BillingDataSourceConstant.isShowAds(mActivity)) {
            isAdLoadingCompleted = true;
            DELAY_TIME = 1000;
            mTvAppDes.setText(R.string.variant_premium);
            mTvAppDes.setAllCaps(true);
            mTvAppDes.setTextColor(mActivity.getResources().getColor(R.color.color_yellow));
            mFontsUtils.setProductSansBold(mTvAppDes);
        }

        // The launcher is registered in the constructor because registerForActivityResult must be
        // called before the activity reaches STARTED. Whatever result comes back, exitSplashScreen
        // runs again and re-checks the stored flag.
        this.resultLanguageSettings = mActivity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> exitSplashScreen());
    }

    private void exitSplashScreen() {
        // Leaves via the exit animation once KEY_SHOWED_LANGUAGE_FIRST is stored as true;
        // otherwise the language screen comes first.
        if (mAppDataBase.getBooleanValue("KEY_SHOWED_LANGUAGE_FIRST")) {
            runAminExitSplashScreen();
        } else {
            startLanguageActivity();
        }
    }

    private void initView(FontsUtils fontsUtils) {
        mSplashView = mActivity.findViewById(R.id.sub_view_splash);
        viewSplashMain = mActivity.findViewById(R.id.view_splash_content);
        // The overlay starts VISIBLE; runAminExitSplashScreen later treats GONE as the mark that
        // the splash has already been left.
        mSplashView.setVisibility(View.VISIBLE);
        animLoading = mActivity.findViewById(R.id.anim_loading);
        mTvAppName = mActivity.findViewById(R.id.tv_name_splash);
        mTvAppDes = mActivity.findViewById(R.id.tv_app_content);

        fontsUtils.setProductSansBold(mTvAppName);
        fontsUtils.setProductSansRegular(mTvAppDes);

        animLoading.playAnimation();
    }

    private void runAminExitSplashScreen() {

        try {
            // Makes the exit idempotent: a repeated call after the overlay is hidden returns
            // before the flags, animations or callback run again.
            if (mSplashView.getVisibility() == View.GONE) {
                return;
            }

            // Failures setting the application flags are swallowed so the visual exit still
            // proceeds.
            try {
                ((BatteryMAXApp) mActivity.getApplication()).isSplashScreenExited = true;
                ((BatteryMAXApp) mActivity.getApplication()).isCanShowAdForeground = true;
            } catch (Exception ignore) {
            }

            animLoading.pauseAnimation();
            mSplashView.setClickable(false);
            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSplashView.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mSplashView.setVisibility(View.GONE);
            mSplashView.startAnimation(animation);

            Animation animationZoomOut = AnimationUtils.loadAnimation(mActivity, R.anim.anim_zoom_out);
            viewSplashMain.startAnimation(animationZoomOut);

            // The callback is optional at this point.
            if (mViewSplashScreenCallback != null) {
                mViewSplashScreenCallback.exitSplashScreen();
            }
        } catch (Exception e) {
            if (mActivity != null) {
                mActivity.finish();
            }
        }
    }

    private void showAppOpenAds() {
        if (isShowedOpenAds) {
            return;
        }

        isShowedOpenAds = true;
        // With ads on, the exit is chained to the ad's completion callback and posted 200 ms
        // later. With ads off, it exits immediately.
        if (BillingDataSource.BillingDataSourceConstant.isShowAds(mActivity)) {
            ((BatteryMAXApp) mActivity.getApplication()).showAdIfAvailable(mActivity,
                    () -> new Handler().postDelayed(this::exitSplashScreen, 200), true);
        } else {
            exitSplashScreen();
        }
        // Runs right after the ad request; a callback must have been set, since it is invoked here
        // without a null check.
        animLoading.pauseAnimation();
        mViewSplashScreenCallback.showOpenAd();
    }

    private void startLanguageActivity() {
        try {
            Intent intent = new Intent(mActivity, LanguageActivity.class);
            intent.putExtra("EXTRA_SETTING_FIRST_LANGUAGE", true);
            resultLanguageSettings.launch(intent);
        } catch (Exception e) {
            runAminExitSplashScreen();
        }
    }

    private void waitingOpenAds() {
        // Example: intro ends and the ad has not loaded yet, so showAppOpenAds is posted for 6000
        // ms. If the ad loads 2 s later, the listener runs it then, and the timer call returns on
        // isShowedOpenAds.
        canShowOpenAds = true;
        if (isAdLoadingCompleted) {
            showAppOpenAds();
        } else {
            new Handler().postDelayed(this::showAppOpenAds, DELAY_TIME);
        }
    }

    public void loadAppOpenAds() {
        // Does nothing when ads are off, which is why the constructor pre-sets
        // isAdLoadingCompleted.
        if (!BillingDataSource.BillingDataSourceConstant.isShowAds(mActivity)) {
            return;
        }

        ((BatteryMAXApp) mActivity.getApplication()).loadAd(mActivity, new OnAppOpenAdLoadListener() {
            @Override
            public void onAdFailedToLoad() {
                isAdLoadingCompleted = true;
                if (canShowOpenAds) {
                    showAppOpenAds();
                }
            }

            @Override
            public void onAdLoaded() {
                isAdLoadingCompleted = true;
                if (canShowOpenAds) {
                    showAppOpenAds();
                }
            }
        });
    }


    /**
     * Only asks the application to load; no completion state is tracked here, so it does not
     * affect when the splash exits.
     */
    public void loadMAXOpenAds() {
        if (!BillingDataSource.BillingDataSourceConstant.isShowAds(mActivity)) {
            return;
        }

        ((BatteryMAXApp) mActivity.getApplication()).loadMAXAd();
    }

    public void setViewSplashScreenCallback(@Nullable ViewSplashScreenCallback mViewSplashScreenCallback) {
        this.mViewSplashScreenCallback = mViewSplashScreenCallback;
    }

    public void startAnimationSplash() {
        // Chain: content fade-in, then the name fade-in, then the description fade-in, then the ad
        // step. Each end listener starts the next stage.
        Animation animationFadeIn300 = AnimationUtils.loadAnimation(mActivity, R.anim.anim_fade_in_300);
        Animation animationName = AnimationUtils.loadAnimation(mActivity, R.anim.welcome_fade_in);
        Animation animationDes = AnimationUtils.loadAnimation(mActivity, R.anim.welcome_fade_in);

        animationFadeIn300.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTvAppName.startAnimation(animationName);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animationName.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The text views are set VISIBLE after their fade-in ends so they stay shown once
                // the animation clears.
                mTvAppName.setVisibility(View.VISIBLE);
                mTvAppDes.startAnimation(animationDes);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animationDes.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Requires a non-null callback, as it is called without a check.
                mViewSplashScreenCallback.animationSplashScreenEnd();
                mTvAppDes.setVisibility(View.VISIBLE);

                // show app open ads
                new Handler().postDelayed(() -> waitingOpenAds(), 200);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // show animation
        viewSplashMain.setVisibility(View.VISIBLE);
        // Starting this animation begins the whole chain built above.
        viewSplashMain.startAnimation(animationFadeIn300);
    }

    public interface ViewSplashScreenCallback {
        void animationSplashScreenEnd();

        void exitSplashScreen();

        void showOpenAd();
    }
}
