package bralarix.smartcharging.batterysaver.batterydoctor.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import bralarix.smartcharging.batterysaver.batterydoctor.fragment.FragmentCurrentBeforeYesterday;
import bralarix.smartcharging.batterysaver.batterydoctor.fragment.FragmentCurrentToday;
import bralarix.smartcharging.batterysaver.batterydoctor.fragment.FragmentCurrentYesterday;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.FontsUtils;

/**
 * Pages run oldest to newest: 0 is the day before yesterday, 1 is yesterday and 2 is today.
 */
public class CurrentAvgPagerAdapter extends FragmentPagerAdapter {
    private final FontsUtils mFontsUtils;

    public CurrentAvgPagerAdapter(FragmentManager fm, FontsUtils fontsUtils) {
        // Behavior flag 1 lets only the visible page reach the resumed state; the other pages stay
        // started.
        super(fm, 1);
        this.mFontsUtils = fontsUtils;
    }

    @NonNull
    public Fragment getItem(int i) {
        if (i == 0) {
            return FragmentCurrentBeforeYesterday.newInstance(this.mFontsUtils);
        }
        // Any index other than 0 or 1 returns today, so getCount must stay at 3 unless branches
        // are added.
        if (i != 1) {
            return FragmentCurrentToday.newInstance(this.mFontsUtils);
        }
        return FragmentCurrentYesterday.newInstance(this.mFontsUtils);
    }

    public int getCount() {
        return 3;
    }
}
