/*
 * Feeds a three-page pager with chart fragments, each built by a static factory from the one
 * FontManager given to the constructor. getCount fixes the page count at three, and the pager
 * calls getItem to create the fragment for each position.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.chart.BeforeYesterdayChartFragment;
import app.chart.TodayChartFragment;
import app.chart.YesterdayChartFragment;
import app.battery.rate.FontManager;

public class ChargingSpeedPagerAdapter extends FragmentPagerAdapter {
    private final FontManager mFontManager;

    public ChargingSpeedPagerAdapter(FragmentManager fm, FontManager fontManager) {
        // Only the visible page reaches the resumed state; the other pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mFontManager = fontManager;
    }

    public int getCount() {
        // Positions 0 to 2 are the only ones the pager requests, and getItem gives each of them a
        // different fragment.
        return 3;
    }

    @NonNull
    public Fragment getItem(int i) {
        if (i == 0) {
            return BeforeYesterdayChartFragment.newInstance(this.mFontManager);
        }
        // Position 0 gives the before-yesterday chart and 1 the yesterday chart; any other
        // position, including 2, falls through to today.
        if (i != 1) {
            return TodayChartFragment.newInstance(this.mFontManager);
        }
        return YesterdayChartFragment.newInstance(this.mFontManager);
    }
}
