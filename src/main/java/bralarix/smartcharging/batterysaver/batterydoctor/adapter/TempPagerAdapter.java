package bralarix.smartcharging.batterysaver.batterydoctor.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import bralarix.smartcharging.batterysaver.batterydoctor.fragment.FragmentTempBeforeYesterday;
import bralarix.smartcharging.batterysaver.batterydoctor.fragment.FragmentTempToday;
import bralarix.smartcharging.batterysaver.batterydoctor.fragment.FragmentTempYesterday;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.FontsUtils;

/**
 * Pages run oldest to newest: 0 is the day before yesterday, 1 is yesterday and 2 is today.
 */
public class TempPagerAdapter extends FragmentPagerAdapter {
    private final FontsUtils mFontsUtils;

    public TempPagerAdapter(FragmentManager fm, FontsUtils fontsUtils) {
        // Behavior flag 1 lets only the visible page reach the resumed state; the others stay
        // started.
        super(fm, 1);
        this.mFontsUtils = fontsUtils;
    }

    @NonNull
    public Fragment getItem(int i) {
        if (i == 0) {
            return FragmentTempBeforeYesterday.newInstance(this.mFontsUtils);
        }
        // Any index other than 0 or 1 returns today, so getCount must match these branches.
        if (i != 1) {
            return FragmentTempToday.newInstance(this.mFontsUtils);
        }
        return FragmentTempYesterday.newInstance(this.mFontsUtils);
    }

    public int getCount() {
        return 3;
    }
}
