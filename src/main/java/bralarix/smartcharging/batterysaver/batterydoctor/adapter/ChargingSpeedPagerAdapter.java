package bralarix.smartcharging.batterysaver.batterydoctor.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import bralarix.smartcharging.batterysaver.batterydoctor.fragment.FragmentChargingSpeedBeforeYesterday;
import bralarix.smartcharging.batterysaver.batterydoctor.fragment.FragmentChargingSpeedToday;
import bralarix.smartcharging.batterysaver.batterydoctor.fragment.FragmentChargingSpeedYesterday;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.FontsUtils;

/**
 * Pages run oldest to newest: 0 is the day before yesterday, 1 is yesterday and 2 is today.
 */
public class ChargingSpeedPagerAdapter extends FragmentPagerAdapter {
    private final FontsUtils mFontsUtils;

    public ChargingSpeedPagerAdapter(FragmentManager fm, FontsUtils fontsUtils) {
        // Behavior flag 1 lets only the visible page reach the resumed state; the other pages stay
        // started.
        super(fm, 1);
        this.mFontsUtils = fontsUtils;
    }

    public int getCount() {
        return 3;
    }

    @NonNull
    public Fragment getItem(int i) {
        if (i == 0) {
            return FragmentChargingSpeedBeforeYesterday.newInstance(this.mFontsUtils);
        }
        // Any index other than 0 or 1 returns today, so raising getCount without new branches
        // repeats the today page.
        if (i != 1) {
            return FragmentChargingSpeedToday.newInstance(this.mFontsUtils);
        }
        return FragmentChargingSpeedYesterday.newInstance(this.mFontsUtils);
    }
}
