/*
 * Shows a goodbye panel over the host activity and then closes the activity. The panel slides in
 * at once, the content text starts fading in 300 ms later, and the title starts only when the
 * content animation ends. The activity finishes 2300 ms after the call. The constructor looks up
 * the views and applies fonts, so the activity's layout must already be set when it is built.
 */
package app.nortatix;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.battery.rate.FontManager;
import bralarix.smartcharging.batterysaver.batterydoctor.R;

public class ExitScreen {

    private final Activity activity;
    private final RelativeLayout exitContainer;
    private final TextView goodbyeTitle;
    private final TextView goodbyeContent;
    private final FontManager fontHelper;

    /**
     * The views are resolved once from the activity's current content view, so these ids must
     * already exist in the inflated layout at construction time.
     */
    public ExitScreen(Activity activity, FontManager fontHelper) {
        this.activity = activity;
        this.fontHelper = fontHelper;
        this.exitContainer = activity.findViewById(R.id.view_exit_screen);
        this.goodbyeTitle = activity.findViewById(R.id.tv_goodbye);
        this.goodbyeContent = activity.findViewById(R.id.tv_goodbye_content);
        applyFonts();
    }

    /**
     * This runs from the delayed runnable. The animation passed in carries the listener that
     * reveals the title when the content animation ends.
     */
    private void showGoodbyeContent(Animation fadeIn) {
        goodbyeContent.setVisibility(View.VISIBLE);
        goodbyeContent.startAnimation(fadeIn);
    }

    public void applyFonts() {
        fontHelper.applyRegular(goodbyeTitle);
        fontHelper.applyRegular(goodbyeContent);
    }

    public void playExitAnimation() {
        Animation slideInRight =
                AnimationUtils.loadAnimation(activity,
                        R.anim.slide_in_left);

        exitContainer.setVisibility(View.VISIBLE);
        exitContainer.startAnimation(slideInRight);

        // Two instances are loaded from the same resource so the title and the content each run
        // their own timing. Only the content instance has an end listener.
        Animation goodbyeFadeIn =
                AnimationUtils.loadAnimation(activity,
                        R.anim.anim_move_up_fade_in);
        Animation goodbyeContentFadeIn =
                AnimationUtils.loadAnimation(activity,
                        R.anim.anim_move_up_fade_in);

        goodbyeContentFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                goodbyeTitle.setVisibility(View.VISIBLE);
                goodbyeTitle.startAnimation(goodbyeFadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called on a thread that has one, normally the UI thread.
        new Handler().postDelayed(
                () -> showGoodbyeContent(goodbyeContentFadeIn), 300);

        // The delay is the 300 ms content delay plus 2000 ms, so the activity closes 2 s after the
        // content begins to appear.
        new Handler().postDelayed(
                (activity::finish), 2000 + 300);
    }
}
