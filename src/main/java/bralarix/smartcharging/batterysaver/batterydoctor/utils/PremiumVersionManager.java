/*
 * Drives an upgrade panel embedded in the activity layout. The constructor finds the panel, hides
 * it, wires its close and upgrade buttons, applies fonts and fills its labels from string
 * resources. Callers then toggle it with showVipUpgrade, which also writes the price text, and
 * with hideVipUpgrade. The upgrade button forwards to the host's purchase method only when the
 * host is a BatteryMaxActivity.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.utils;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMaxActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.R;

public class PremiumVersionManager {

    private final Activity mActivity;
    /**
     * Root of the upgrade panel; initView, initFonts and the visibility toggles all search or act
     * under this view.
     */
    private final View viewVipUpgrade;
    private final FontsUtils mFontsUtils;
    /**
     * Cached by initView so showVipUpgrade can write the price without another lookup; it stays
     * null until initView runs.
     */
    private TextView tvPrice;

    public PremiumVersionManager(Activity activity, FontsUtils fontsUtils) {
        mActivity = activity;
        mFontsUtils = fontsUtils;
        viewVipUpgrade = activity.findViewById(R.id.view_vip_upgrade);
        // Hidden at start, so the panel appears only after an explicit showVipUpgrade call.
        viewVipUpgrade.setVisibility(View.GONE);
        // initView must run before any showVipUpgrade call, because it assigns tvPrice.
        initView();
        initFonts();

        changeLanguage();
    }


    private void initView() {
        tvPrice = viewVipUpgrade.findViewById(R.id.tv_price_item);
        RelativeLayout btnClose = viewVipUpgrade.findViewById(R.id.btn_close);
        RelativeLayout btnUpgradeNow = viewVipUpgrade.findViewById(R.id.btn_upgrade_now);

        btnClose.setOnClickListener(v -> hideVipUpgrade());

        btnUpgradeNow.setOnClickListener(v -> {
            // For any other host activity, the button does nothing.
            if (mActivity instanceof BatteryMaxActivity) {
                ((BatteryMaxActivity) mActivity).doPurchasePremium();
            }
        });
    }

    /**
     * Looks the labels up from the whole activity hierarchy, not just the panel, and sets each one
     * from its string resource. It can be called again to reload the texts from the current
     * resources.
     */
    public void changeLanguage() {
        TextView tvVipContent = mActivity.findViewById(R.id.tv_vip_content);
        tvVipContent.setText(R.string.vip_upgrade_promotion);

        TextView tvUpgradeNow = mActivity.findViewById(R.id.tv_upgrade_now);
        tvUpgradeNow.setText(R.string.upgrade_to_premium);
        TextView tvLifeTime = mActivity.findViewById(R.id.tv_life_time);
        tvLifeTime.setText(R.string.life_time);

        TextView tvPremium1 = mActivity.findViewById(R.id.tv_premium_1);
        tvPremium1.setText(R.string.battery_monitoring);
        TextView tvPremium2 = mActivity.findViewById(R.id.tv_premium_2);
        tvPremium2.setText(R.string.smart_charging);
        TextView tvPremium3 = mActivity.findViewById(R.id.tv_premium_3);
        tvPremium3.setText(R.string.utility_tools);
        TextView tvPremium4 = mActivity.findViewById(R.id.tv_premium_4);
        tvPremium4.setText(R.string.donate_us);
        TextView tvPremium5 = mActivity.findViewById(R.id.tv_premium_5);
        tvPremium5.setText(R.string.remove_ads);
        TextView tvPremium6 = mActivity.findViewById(R.id.tv_premium_6);
        tvPremium6.setText(R.string.vip_customer_support);

    }

    /**
     * Returns true only when the panel was visible and this call hid it, so a caller can tell
     * whether the call consumed the action. A false result leaves everything unchanged.
     */
    public boolean hideVipUpgrade() {
        if (viewVipUpgrade.getVisibility() == View.VISIBLE) {
            viewVipUpgrade.setVisibility(View.GONE);
            return true;
        }

        return false;
    }


    /**
     * Also styles the tv_vip_premium_0 and tv_vip_free_0 labels, which changeLanguage leaves
     * untouched.
     */
    public void initFonts() {
        mFontsUtils.setProductSansRegular(viewVipUpgrade.findViewById(R.id.tv_vip_content));
        mFontsUtils.setProductSansBold(viewVipUpgrade.findViewById(R.id.tv_upgrade_now));
        mFontsUtils.setProductSansBold(viewVipUpgrade.findViewById(R.id.tv_price_item));
        mFontsUtils.setProductSansRegular(viewVipUpgrade.findViewById(R.id.tv_life_time));
        mFontsUtils.setProductSansRegular(viewVipUpgrade.findViewById(R.id.tv_vip_premium_0));
        mFontsUtils.setProductSansRegular(viewVipUpgrade.findViewById(R.id.tv_vip_free_0));

        mFontsUtils.setProductSansRegular(viewVipUpgrade.findViewById(R.id.tv_premium_1));
        mFontsUtils.setProductSansRegular(viewVipUpgrade.findViewById(R.id.tv_premium_2));
        mFontsUtils.setProductSansRegular(viewVipUpgrade.findViewById(R.id.tv_premium_3));
        mFontsUtils.setProductSansRegular(viewVipUpgrade.findViewById(R.id.tv_premium_4));
        mFontsUtils.setProductSansRegular(viewVipUpgrade.findViewById(R.id.tv_premium_5));
        mFontsUtils.setProductSansRegular(viewVipUpgrade.findViewById(R.id.tv_premium_6));
    }

    /**
     * Shows the panel and writes the given price string into the price label as it is, with no
     * formatting.
     */
    public void showVipUpgrade(String price) {
        viewVipUpgrade.setVisibility(View.VISIBLE);
        tvPrice.setText(price);
    }

}
