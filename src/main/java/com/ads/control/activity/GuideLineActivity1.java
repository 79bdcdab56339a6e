/*
 * Chooses between two guide-step layouts by the "guideline_bottom_layout" setting, looks up the
 * guide image and title, and calls setTypingActive on the title with false on pause and true on
 * resume.
 */
package com.ads.control.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.ads.control.customview.TypedTextView;

import res.Id;
import res.Layout;

import base.BaseActivity;

import util.AdSettings;

public class GuideLineActivity1 extends BaseActivity {

    private TypedTextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AdSettings.getBoolean("guideline_bottom_layout")) {
            setContentView(Layout.activity_guide_step_bottom);
        } else {
            setContentView(Layout.activity_guide_step);
        }
        ImageView img = findViewById(Id.img_guide);
        title = findViewById(Id.tv_guide);
        android.support.v4.media.a_2.a(findViewById(Id.btn_get_start));
        throw null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // These callbacks need title, which onCreate looks up from either layout, so both layouts
        // must hold a tv_guide view.
        title.setTypingActive(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        title.setTypingActive(true);
    }
}
