/*
 * Drives the second stage of the page reveal: when the last summary button's animation ends, it
 * slides in the native ad card, the space and cache sections, and the usage and APK sections if
 * their data is ready. For a section that is not ready yet, it sets the matching flag on the
 * activity instead.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.appsmanager;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import bralarix.smartcharging.batterysaver.batterydoctor.R;

class ContentRevealListener implements Animation.AnimationListener {
    final AppsManagerActivity activity;

    ContentRevealListener(AppsManagerActivity activity1) {
        activity = activity1;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // One Animation instance is started on every view, so they all move together.
        try {
            Animation buttonAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.button_slide_from_bottom);
            activity.nativeAdCardView.setVisibility(View.VISIBLE);
            activity.nativeAdCardView.startAnimation(buttonAnimation);
            activity.spaceMoreButton.setVisibility(View.VISIBLE);
            activity.spaceMoreButton.startAnimation(buttonAnimation);
            activity.spaceMoreView.setVisibility(View.VISIBLE);
            activity.spaceMoreView.startAnimation(buttonAnimation);
            activity.cacheMoreButton.setVisibility(View.VISIBLE);
            activity.cacheMoreButton.startAnimation(buttonAnimation);
            activity.cacheMoreView.setVisibility(View.VISIBLE);
            activity.cacheMoreView.startAnimation(buttonAnimation);
            // When usage data is still loading, showUsageAfterAnim makes DailyUsageLoader animate
            // this section later.
            if (activity.usageDataLoaded) {
                activity.runningAppButton.setVisibility(View.VISIBLE);
                activity.runningAppButton.startAnimation(buttonAnimation);
                activity.usageMoreView.setVisibility(View.VISIBLE);
                activity.usageMoreView.startAnimation(buttonAnimation);
            } else {
                activity.showUsageAfterAnim = true;
            }
            // apkDataLoaded is set by bindApkFilesPreview in onResume, even when no APK files were
            // found.
            if (activity.apkDataLoaded) {
                activity.apkFilesButton.setVisibility(View.VISIBLE);
                activity.apkFilesButton.startAnimation(buttonAnimation);
                activity.apkFilesMoreView.setVisibility(View.VISIBLE);
                activity.apkFilesMoreView.startAnimation(buttonAnimation);
            } else {
                activity.showApkAfterAnim = true;
            }
        } catch (Exception ignore) {

        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
