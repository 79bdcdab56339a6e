/*
 * Shows the launch screen and holds it until two flags are true: layoutReady, set at the end of
 * onCreate, and adReady, set by the onAdsReady override. Both places call initWhenReady, so either
 * may happen first. Once both hold, it binds and styles the views, then plays a chain of logo,
 * title and subtitle animations whose last step loads and shows an interstitial. The interstitial
 * callbacks lead to navigateNext, which opens either BatteryMaxActivity or the language screen
 * depending on a stored flag. The language screen returns through languageLauncher, and
 * navigateNext then runs again.
 */
package bralarix.smartcharging.batterysaver.batterydoctor;

import consent.ConsentUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import bralarix.smartcharging.batterysaver.batterydoctor.activity.LanguageActivity;

import adsmanager.AdManager;
import app.battery.BatteryDatabase;

import base.LaunchBaseActivity;

import ads.AdsHelper;
import ads.InterstitialLoader;

import adsettings.AdSettings;

import app.battery.rate.FontManager;
import utils.ThemeUtils;

@SuppressLint("CustomSplashScreen")
public class SplashScreenActivity extends LaunchBaseActivity {

    private LottieAnimationView splashAnimation;
    /**
     * Both start false, and initWhenReady does nothing until each has been set.
     */
    private boolean adReady, layoutReady;
    /**
     * Stays null until initWhenReady runs. navigateNext and onAdSkipped read it, and they are only
     * reached from the animation chain, which starts after it is assigned.
     */
    private BatteryDatabase preferences;
    private TextView titleText, subtitleText, footerText;

    /**
     * Final and assigned in the constructor, because the androidx result API needs launchers
     * registered before the activity is started.
     */
    private final ActivityResultLauncher<Intent> languageLauncher;

    /**
     * Created in initWhenReady before bindViews, which styles text with it.
     */
    private FontManager textStyler;

    public SplashScreenActivity() {
        languageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onLanguageResult
        );
    }

    // Navigation helper
    private void navigateNext() {
        // The flag is read again on every call; when it is set, the language screen is skipped.
        if (preferences.getStaticBoolean("KEY_SHOWED_LANGUAGE_FIRST")) {
            openBatteryMax();
            // Finishing after opening the main screen removes the splash from the back stack.
            finish();
        } else {
            // The splash is not finished here, because it must stay alive to receive the language
            // result, which calls navigateNext again.
            openLanguage();
        }
    }

    // Initialize layout when both ready
    private void initWhenReady() {
        // Only the call that finds both flags true gets past this line.
        if (!layoutReady || !adReady) return;

        preferences = new BatteryDatabase(this);
        textStyler = new FontManager(this);

        // bindViews must run before updateTexts, which uses the bound views; in the other order
        // they would be null, the exception would be swallowed in updateTexts' try, and the texts
        // would stay unset.
        bindViews();
        updateTexts();

        // Adjust subtitle when premium user
        if (ThemeUtils.isPremium(this)) {
            subtitleText.setText(R.string.create_custom_charging_sounds);
            subtitleText.setAllCaps(true);
            subtitleText.setTextColor(ContextCompat.getColor(this, R.color.colorPremium));
            textStyler.applyBold(subtitleText);
            footerText.setVisibility(View.GONE);
        } else {
            footerText.setVisibility(View.VISIBLE);
        }

        startAnimations();
    }

    private void bindViews() {
        splashAnimation = findViewById(R.id.splashAnimation);
        titleText = findViewById(R.id.txtName);
        subtitleText = findViewById(R.id.subBestCharging);
        footerText = findViewById(R.id.subSmartCharging);

        textStyler.applyBold(titleText);
        textStyler.applyRegular(subtitleText);
        textStyler.applyRegular(footerText);

        // Lottie playback starts here, apart from the view animation that startAnimations later
        // applies to the same view.
        splashAnimation.playAnimation();
    }

    // Called when returning from LanguageActivity
    private void onLanguageResult(ActivityResult result) {
        // The result code and data are not read; navigateNext decides the next screen from the
        // stored flag.
        navigateNext();
    }



    private void loadInterstitialAd() {
        // Only onSuccess and onAdClosed navigate; onAdSkipped only moves the recorded interstitial
        // time.
        AdManager.getInstance().interstitialLoader.loadAndShow(new InterstitialLoader.InterstitialCallback() {
            @Override public void onSuccess() {
                navigateNext();
            }

            @Override public void onAdSkipped() {
                if (preferences.getStaticBoolean("KEY_SHOWED_LANGUAGE_FIRST")) {
                    // Moves the last interstitial time back by (inter_distance −
                    // inter_distance_start_after_open) seconds, converted to ms. For example,
                    // values 60 and 20 give 40 000 ms, so the recorded time is 40 s before now.
                    long elapsed = (FirebaseRemoteConfig.getInstance().getLong("inter_distance") - FirebaseRemoteConfig.getInstance().getLong("inter_distance_start_after_open")) * 1000L;
                    AdsHelper.getInstance().setLastInterstitialTime(System.currentTimeMillis() - elapsed);
                } else {
                    // Same calculation with the first-launch key, used while the language screen
                    // has not been shown yet.
                    long elapsed = (FirebaseRemoteConfig.getInstance().getLong("inter_distance") - FirebaseRemoteConfig.getInstance().getLong("inter_distance_start_after_open_first")) * 1000L;
                    AdsHelper.getInstance().setLastInterstitialTime(System.currentTimeMillis() - elapsed);
                }
            }

            @Override public void onAdClosed() {
                navigateNext();
            }
        });
    }

    private void openBatteryMax() {
        startActivity(new Intent(this, BatteryMaxActivity.class));
    }

    private void openLanguage() {
        Intent intent = new Intent(this, LanguageActivity.class);
        // Marks the launch as the first-time language selection for LanguageActivity.
        intent.putExtra("EXTRA_SETTING_FIRST_LANGUAGE", true);
        languageLauncher.launch(intent);
    }

    @Override public void onAdsReady() {
        adReady = true;
        initWhenReady();
    }

    public void updateTexts() {
        // Any exception while setting the texts is swallowed, so the splash flow continues with
        // whatever was already set.
        try {
            // Premium users get the custom-sounds subtitle in caps, premium colour and bold, with
            // no footer; others get the default subtitle and a visible footer.
            if (ThemeUtils.isPremium(this)) {
                subtitleText.setText(R.string.create_custom_charging_sounds);
                subtitleText.setAllCaps(true);
                subtitleText.setTextColor(ContextCompat.getColor(this, R.color.colorPremium));
                textStyler.applyBold(subtitleText);
                footerText.setVisibility(View.GONE);
            } else {
                footerText.setVisibility(View.VISIBLE);
                subtitleText.setText(R.string.the_best_app_for_your_battery);
            }

            titleText.setText(R.string.app_name2);
            footerText.setText(R.string.smart_charging);
        } catch (Exception ignored) {}
    }

    public void registerBackHandler() {
        // The callback is enabled and tied to this activity's lifecycle; its empty handler
        // consumes each back press, so back cannot leave the splash.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() {
                // Disable back button on splash
            }
        });
    }

    public void applyWindowColors() {
        // The status bar is set through ThemeUtils and the navigation bar directly on the window,
        // both in the same colour.
        ThemeUtils.setStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.navigationBackground));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.navigationBackground));
    }

    public void startAnimations() {
        final Animation logoAnim = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        final Animation titleAnim = AnimationUtils.loadAnimation(this, R.anim.push_down_in);
        // A separate instance of the same resource, because each Animation object holds one
        // listener and the chain needs a different listener at each step.
        final Animation subtitleAnim = AnimationUtils.loadAnimation(this, R.anim.push_down_in);

        logoAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // The title becomes visible only when the logo animation ends, and then animates
                // in.
                titleText.setVisibility(View.VISIBLE);
                titleText.startAnimation(titleAnim);
            }
            @Override public void onAnimationRepeat(Animation animation) {}
        });

        titleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                subtitleText.setVisibility(View.VISIBLE);
                subtitleText.startAnimation(subtitleAnim);
            }
            @Override public void onAnimationRepeat(Animation animation) {}
        });

        subtitleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // End of the chain: the interstitial flow, and navigation through it, starts only
                // after all three animations finish.
                loadInterstitialAd();
            }
            @Override public void onAnimationRepeat(Animation animation) {}
        });

        // Only the logo view is made visible here; the listeners above reveal the title and
        // subtitle.
        splashAnimation.setVisibility(View.VISIBLE);
        splashAnimation.startAnimation(logoAnim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findViewById in bindViews.
        setContentView(R.layout.activity_splash_screen);

        applyWindowColors();
        registerBackHandler();

        // Ads setup
        AdSettings.setAdsEnabled(!ConsentUtils.LaunchState.isFirstLaunch(this));
        // Ads were just enabled only when ConsentUtils reports this is not the first launch.
        // layoutReady is set last, so initWhenReady proceeds only after the content view, window
        // colours and back handler are in place.
        layoutReady = true;
        initWhenReady();
    }
}
