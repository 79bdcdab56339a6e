/*
 * Plays a closing animation over the activity and then finishes it. The constructor looks up the
 * exit layout and its two text views and applies the regular font to both texts. showExitScreen
 * slides the layout in and reveals the promotion text after 300 ms. The goodbye text appears only
 * once the promotion animation ends, and the activity finishes 2300 ms after the call whether or
 * not the animations are done.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.subview;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.FontsUtils;

public class SubViewExitScreen {
    private final Activity mActivity;
    private final RelativeLayout mViewExitScreen;
    private final TextView tvGoodbye;
    private final TextView tvGoodbyePromotion;
    private final FontsUtils mFontsUtils;

    /**
     * The views are looked up in the activity's current content view, so the layout must already
     * be set; otherwise these fields hold null.
     */
    public SubViewExitScreen(Activity activity, FontsUtils fontsUtils) {
        this.mActivity = activity;
        this.mFontsUtils = fontsUtils;
        mViewExitScreen = mActivity.findViewById(R.id.view_exit_screen);
        tvGoodbye = mActivity.findViewById(R.id.tv_goodbye);
        tvGoodbyePromotion = mActivity.findViewById(R.id.tv_goodbye_content);
        initFonts();
    }

    public void initFonts() {
        mFontsUtils.setProductSansRegular(tvGoodbye);
        mFontsUtils.setProductSansRegular(tvGoodbyePromotion);
    }

    public void showExitScreen(){
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_left);
        mViewExitScreen.setVisibility(View.VISIBLE);
        mViewExitScreen.startAnimation(animation);

        Animation goodbyeAnimation = AnimationUtils.loadAnimation(mActivity,
                R.anim.anim_move_up_fade_in);

        Animation promotionAnimation = AnimationUtils.loadAnimation(mActivity,
                R.anim.anim_move_up_fade_in);
        // Chains the two texts: the goodbye line starts its own move-up fade-in only when the
        // promotion animation ends, so the promotion text always shows first.
        promotionAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvGoodbye.setVisibility(View.VISIBLE);
                tvGoodbye.startAnimation(goodbyeAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Each Handler binds to the calling thread's looper, so this must run on the UI thread.
        // Both delays count from this call and not from any animation's end: the promotion text
        // appears at 300 ms and finish runs at 2300 ms.
        new Handler().postDelayed(() -> {
            tvGoodbyePromotion.setVisibility(View.VISIBLE);
            tvGoodbyePromotion.startAnimation(promotionAnimation);
        },300);
        new Handler().postDelayed(mActivity::finish,2300);

    }
}
