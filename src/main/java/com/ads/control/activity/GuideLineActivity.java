/*
 * Runs a three-page onboarding guide with banner and native ads, and leaves what happens at the
 * end to subclasses through onGuideFinished. The next control advances pageIndex and the pager,
 * and the page-change listener keeps pageIndex in sync and swaps the controls so the start buttons
 * and bottom layout appear only on the last page. A click on the native ad sets pendingClick, and
 * the next onResume turns it into a press of the primary start button, which ends the guide. The
 * secondary start button forwards to the primary one, so both reach onGuideFinished.
 */
package com.ads.control.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ads.control.customview.NonSwipeableViewPager;
import com.bumptech.glide.Glide;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import res.Drawables;
import res.Id;
import res.Layout;
import res.Strings;

import base.BaseActivity;

import ads.AdCallback;
import ads.AdsHelper;

import util.AdSettings;

public abstract class GuideLineActivity extends BaseActivity {

    private RelativeLayout nextLayout;
    private RelativeLayout bottomLayout;
    private TextView primaryButton;
    private TextView secondaryButton;
    private View footerView;
    private NonSwipeableViewPager viewPager;

    private TextView skipLabel;
    private int pageIndex = 0;
    private Typeface typeface;
    /**
     * Set by a native-ad click and cleared in onResume, so the guide ends when the user comes back
     * from the ad.
     */
    private boolean pendingClick;
    /**
     * Counts native-ad clicks for this activity instance; each click logs an event with the new
     * count, e.g. the second logs "GuideLineActivity_Click_Ads_2".
     */
    private int clickCount = 0;

    private void showCurrentPage() {
        viewPager.setCurrentItem(pageIndex, true);
    }

    protected abstract void onGuideFinished();

    private void onNextClicked(View view) {
        // Pages run from 0 to 2, so once on page 2 further clicks are ignored; the pager change is
        // posted to run after the click handling returns.
        if (pageIndex < 2) {
            ++pageIndex;
            viewPager.post(this::showCurrentPage);
        }
    }

    private void onStartClicked(View view) {
        onGuideFinished();
    }

    /**
     * performClick calls the primary button's listener even while that button is gone, so both
     * start buttons end in onStartClicked.
     */
    private void onButtonClicked(View view) {
        primaryButton.performClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remote config picks one of two layouts; both are used with the same id lookups below.
        if (FirebaseRemoteConfig.getInstance().getBoolean("GuideLineActivity_layout_top")) {
            setContentView(Layout.activity_guide_line_top);
        } else {
            setContentView(Layout.activity_guide_line);
        }

        AdsHelper.getInstance().loadBanner(this, "GuideLineActivity", null, findViewById(Id.banner_container));

        AdsHelper.getInstance().loadNative(this, "GuideLineActivityNative", null, null, AdSettings.getInt("margin_native_distance"), new AdCallback() {
            @Override
            public void onAdClicked() {
                pendingClick = true;
                clickCount += 1;
                AdsHelper.getInstance().logEvent("GuideLineActivity_Click_Ads_" + clickCount);
            }
        });

        primaryButton = findViewById(Id.btn_start);
        secondaryButton = findViewById(Id.btn_start_secondary);
        skipLabel = findViewById(Id.tv_skip);
        nextLayout = findViewById(Id.layout_next);
        bottomLayout = findViewById(Id.layout_bottom);
        footerView = findViewById(Id.footer_view);
        DotsIndicator indicator = findViewById(Id.dots_indicator);
        viewPager = findViewById(Id.view_pager);
        // set pager
        GuidePagerAdapter adapter = new GuidePagerAdapter(this);
        viewPager.setAdapter(adapter);
        indicator.f(viewPager);

        viewPager.setSwipeEnabled(false);

        // hide
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int pageIndex, float arg1, int arg2) {
            }

            public void onPageSelected(int pageIndex) {
                // Keeps the field in step with the pager, whether the page changed through the
                // next button or, once enabled, by swiping.
                GuideLineActivity.this.pageIndex = pageIndex;
                if (pageIndex == 2) {
                    // Swiping is turned on when the last page is reached and never turned off
                    // again, so the user can then swipe back to earlier pages.
                    viewPager.setSwipeEnabled(true);
                    // Remote config chooses which of the two start buttons is shown; the other
                    // stays gone.
                    if (FirebaseRemoteConfig.getInstance().getBoolean("guideline_show_button_full")) {
                        primaryButton.setVisibility(View.VISIBLE);
                        secondaryButton.setVisibility(View.GONE);
                    } else {
                        primaryButton.setVisibility(View.GONE);
                        secondaryButton.setVisibility(View.VISIBLE);
                    }
                    nextLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    footerView.setVisibility(View.GONE);
                } else {
                    primaryButton.setVisibility(View.GONE);
                    secondaryButton.setVisibility(View.GONE);
                    nextLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    // On a purchased install the footer is left as it was, for example still gone
                    // after swiping back from page 2.
                    if (!AdSettings.isPurchased()) {
                        footerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        nextLayout.setOnClickListener(this::onNextClicked);
        primaryButton.setOnClickListener(this::onStartClicked);
        secondaryButton.setOnClickListener(this::onButtonClicked);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (pendingClick) {
            pendingClick = false;
            // Exceptions thrown by the start action are swallowed so that resuming the activity
            // does not crash.
            try {
                primaryButton.performClick();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the three guide pages on demand; the inflated view itself is the key object, which is
     * why isViewFromObject compares by identity and destroyItem removes it directly.
     */
    class GuidePagerAdapter extends PagerAdapter {
        private final Context context;

        public GuidePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return "";
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated without attaching, then added by hand, so the view stays in the container
            // until destroyItem removes it.
            View view = LayoutInflater.from(context).inflate(Layout.item_guide_page, container, false);
            container.addView(view);
            ImageView imageView = view.findViewById(Id.img_guide);
            TextView textView = view.findViewById(Id.tv_guide);
            textView.setTypeface(typeface);
            if (position == 0) {
                Glide.with(GuideLineActivity.this)
                        .load(Drawables.guide_image_one)
                        .into(imageView);
                textView.setText(GuideLineActivity.this.getString(Strings.guideline_title_one));
            } else if (position == 1) {
                Glide.with(GuideLineActivity.this)
                        .load(Drawables.guide_image_two)
                        .into(imageView);

                textView.setText(GuideLineActivity.this.getString(Strings.guideline_title_two));
            } else if (position == 2) {
                Glide.with(GuideLineActivity.this)
                        .load(Drawables.guide_image_three)
                        .into(imageView);

                textView.setText(GuideLineActivity.this.getString(Strings.guideline_title_three));
            }

            return view;
        }
    }
}
