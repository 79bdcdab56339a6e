/*
 * Feeds a three-page pager with day charts, each built by a static factory from the shared
 * FontManager. The yesterday page comes from the app's own fragment package rather than the chart
 * package. getCount fixes three pages, and getItem creates each one.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.chart.BeforeYesterdayVoltageFragment;
import app.chart.TodayVoltageFragment;
import bralarix.smartcharging.batterysaver.batterydoctor.fragment.FragmentVoltYesterday;
import app.battery.rate.FontManager;

public class VoltPagerAdapter extends FragmentPagerAdapter {
    private final FontManager mFontManager;

    public VoltPagerAdapter(FragmentManager fm, FontManager fontManager) {
        // Only the visible page reaches the resumed state; the others stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mFontManager = fontManager;
    }

    @NonNull
    public Fragment getItem(int i) {
        if (i == 0) {
            return BeforeYesterdayVoltageFragment.newInstance(this.mFontManager);
        }
        // Position 0 gives before-yesterday and 1 gives the yesterday fragment; any other index,
        // including 2, gives today.
        if (i != 1) {
            return TodayVoltageFragment.newInstance(this.mFontManager);
        }
        return FragmentVoltYesterday.newInstance(this.mFontManager);
    }

    public int getCount() {
        // Three pages match the three distinct fragments getItem returns for positions 0 to 2.
        return 3;
    }
}
