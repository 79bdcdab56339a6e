/*
 * Shows one guide step in a layout picked by the "guideline_bottom_layout" setting, plays the
 * back_enter and back_exit animations when the user goes back, and turns the title's typing state
 * off on pause and on again on resume.
 */
package com.ads.control.activity;

import android.os.Bundle;

import com.ads.control.customview.TypedTextView;

import res.Anim;
import res.Id;
import res.Layout;

import base.BaseActivity;

import util.AdSettings;

public class GuideLineActivity2 extends BaseActivity {

    private TypedTextView title;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after the back press is handled, so the given pair replaces the default
        // transition for leaving this screen.
        overridePendingTransition(Anim.back_enter,Anim.back_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AdSettings.getBoolean("guideline_bottom_layout")) {
            setContentView(Layout.activity_guide_step_bottom);
        } else {
            setContentView(Layout.activity_guide_step);
        }
        android.support.v4.media.a_2.a(findViewById(Id.btn_get_start));
        throw null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        title.setTypingActive(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        title.setTypingActive(true);
    }
}
