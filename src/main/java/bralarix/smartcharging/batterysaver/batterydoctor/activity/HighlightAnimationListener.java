/*
 * Ends the settings screen's row highlight. When the highlight animation finishes, it reads the
 * owning SettingActivity's highlightTarget and fades out the matching row, and it does nothing for
 * any other target value.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import bralarix.smartcharging.batterysaver.batterydoctor.R;

class HighlightAnimationListener implements Animation.AnimationListener {
    final SettingActivity settingActivity;

    HighlightAnimationListener(SettingActivity activity) {
        settingActivity = activity;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        Animation animation2 = AnimationUtils.loadAnimation(settingActivity.getApplicationContext(), R.anim.anim_fade_out);
        // The finished highlight is cleared and the row hidden before the fade starts. Target 0
        // ends with the monitor-charging row invisible, and target 1 does the same for the
        // charging-history row.
        switch (settingActivity.highlightTarget) {
            case 0:
                settingActivity.monitorChargingHighlight.clearAnimation();
                settingActivity.monitorChargingHighlight.setVisibility(View.INVISIBLE);
                settingActivity.monitorChargingHighlight.startAnimation(animation2);
                return;
            case 1:
                settingActivity.chargingHistoryHighlight.clearAnimation();
                settingActivity.chargingHistoryHighlight.setVisibility(View.INVISIBLE);
                settingActivity.chargingHistoryHighlight.startAnimation(animation2);
                return;
            default:
                return;
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
