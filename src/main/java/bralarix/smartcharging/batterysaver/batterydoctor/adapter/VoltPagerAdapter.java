package bralarix.smartcharging.batterysaver.batterydoctor.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import bralarix.smartcharging.batterysaver.batterydoctor.fragment.FragmentVoltBeforeYesterday;
import bralarix.smartcharging.batterysaver.batterydoctor.fragment.FragmentVoltToday;
import bralarix.smartcharging.batterysaver.batterydoctor.fragment.FragmentVoltYesterday;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.FontsUtils;

/**
 * Pages run oldest to newest: 0 is the day before yesterday, 1 is yesterday and 2 is today.
 */
public class VoltPagerAdapter extends FragmentPagerAdapter {
    private final FontsUtils mFontsUtils;

    public VoltPagerAdapter(FragmentManager fm, FontsUtils fontsUtils) {
        // Behavior flag 1 lets only the visible page reach the resumed state; the others stay
        // started.
        super(fm, 1);
        this.mFontsUtils = fontsUtils;
    }

    @NonNull
    public Fragment getItem(int i) {
        if (i == 0) {
            return FragmentVoltBeforeYesterday.newInstance(this.mFontsUtils);
        }
        // Any index other than 0 or 1 returns today, so getCount must match these branches.
        if (i != 1) {
            return FragmentVoltToday.newInstance(this.mFontsUtils);
        }
        return FragmentVoltYesterday.newInstance(this.mFontsUtils);
    }

    public int getCount() {
        return 3;
    }
}
