/*
 * Feeds a three-page pager with the third family of day charts, each built by a static factory
 * from the shared FontManager. getCount fixes three pages, and the pager asks getItem for each
 * one.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.chart.BeforeYesterdayChartFragment3;
import app.chart.TodayChartFragment3;
import app.chart.YesterdayChartFragment3;
import app.battery.rate.FontManager;

public class LevelPagerAdapter extends FragmentPagerAdapter {
    private final FontManager mFontManager;

    public LevelPagerAdapter(FragmentManager fm, FontManager fontManager) {
        // Only the visible page reaches the resumed state; the other pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mFontManager = fontManager;
    }

    public int getCount() {
        // Positions 0 to 2 are the only ones the pager requests, and each of them gets a different
        // fragment from getItem.
        return 3;
    }

    @NonNull
    public Fragment getItem(int i) {
        if (i == 0) {
            return BeforeYesterdayChartFragment3.newInstance(this.mFontManager);
        }
        // Position 0 gives before-yesterday and 1 gives yesterday; any other index, including 2,
        // returns the today chart.
        if (i != 1) {
            return TodayChartFragment3.newInstance(this.mFontManager);
        }
        return YesterdayChartFragment3.newInstance(this.mFontManager);
    }
}
