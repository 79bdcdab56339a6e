/*
 * Shows a brief full-screen holding screen and, when a pausable 500 ms timer finishes, acts on the
 * intent's "type" extra: "inter" passes AdsHelper's pending interstitial to resumeInterstitial and
 * closes, "open" hides the content and asks InterstitialLoader to show an ad. The adShown flag
 * makes that action run only once, and the lifecycle callbacks create, pause, resume and cancel
 * the one shared timer.
 */
package com.ads.control.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;

import res.Id;
import res.Layout;

import base.BaseActivity;

import ads.AdsHelper;
import ads.InterstitialLoader;

import util.PausableCountDownTimer;

public class AdAppearActivity extends BaseActivity {

    private boolean adShown;
    private String adType;
    private AppearTimer timer = null;

    // Swallows back presses while the ad screen is shown
    public void registerBackCallback() {
        // The handler is enabled from the start and empty, so it consumes every back press and the
        // screen cannot be left before the timer fires.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adShown = false;
        adType = getIntent().getStringExtra("type");
        if (adType != null && adType.equals("inter")) {
            AdsHelper.getInstance().setInterstitialState(0);
        }
        setContentView(Layout.activity_ad_appear);
        registerBackCallback();

        Window window = AdAppearActivity.this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setStatusBarColor below only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // FLAG_TRANSLUCENT_STATUS cleared.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // finally change the color
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancelTimer();
            timer = null;
        }
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            timer.pauseTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the finish action has run, coming back to this screen must not start a second
        // countdown.
        if (adShown) {
            return;
        }
        if (timer != null) {
            timer.resumeTimer();
        } else {
            // Only the first resume creates the timer; later resumes continue the paused countdown
            // instead of restarting the 500 ms.
            timer = new AppearTimer(500, 1500);
            timer.startTimer();
        }
    }

    private class AppearTimer extends PausableCountDownTimer {
        public AppearTimer(long duration, long countDownInterval) {
            super(duration, countDownInterval);
        }

        @Override
        protected void onTimerFinish() {
            AdAppearActivity.this.runOnUiThread(() -> {
                if (adShown) {
                    return;
                }
                adShown = true;
                // A type other than "inter" or "open" still sets adShown but does nothing more, so
                // this screen stays up.
                if (adType != null && adType.equals("inter")) {
                    AdsHelper.getInstance().resumeInterstitial(AdsHelper.getInstance().getPendingInterstitial());
                    finish();
                } else if (adType != null && adType.equals("open")) {
                    Log.i("ads.dev", "Do show Open Ad if available");
                    // The content is hidden rather than the activity finished, so this screen
                    // stays under the open ad.
                    findViewById(Id.appear_content).setVisibility(View.INVISIBLE);
                    if (InterstitialLoader.getInstance() != null) {
                        InterstitialLoader.getInstance().showAdIfAvailable(AdAppearActivity.this);
                    }
                }
            });
        }

        @Override
        protected void onTimerTick() {
        }
    }
}
