/*
 * Controls a premium upgrade panel that is already in the activity's layout. The constructor finds
 * the panel, hides it, and wires its buttons, fonts and fixed texts, in that order. showWithPrice
 * displays it with a price, and hide or the close button hides it again. The upgrade button hands
 * off to the activity's purchase flow.
 */
package app.battery.rate;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMaxActivity;
import bralarix.smartcharging.batterysaver.batterydoctor.R;

public class VipUpgradeView {
    private final Activity activity;
    private final View rootView;
    private final FontManager fontManager;

    private TextView priceView;

    public VipUpgradeView(Activity activity, FontManager fontManager) {
        this.activity = activity;
        this.fontManager = fontManager;
        // The layout must contain view_vip_upgrade. Otherwise rootView is null and the next line
        // throws.
        rootView = activity.findViewById(R.id.view_vip_upgrade);
        rootView.setVisibility(View.GONE);
        // priceView is assigned here, so showWithPrice depends on bindViews having run in the
        // constructor.
        bindViews();
        applyFonts();
        bindText();
    }

    private void bindViews() {
        priceView = rootView.findViewById(R.id.tv_price_item);

        RelativeLayout btnClose = rootView.findViewById(R.id.btn_close);
        RelativeLayout btnUpgradeNow = rootView.findViewById(R.id.btn_upgrade_now);
        btnClose.setOnClickListener(this::onCloseClicked);
        btnUpgradeNow.setOnClickListener(this::onUpgradeClicked);
    }

    private void onCloseClicked(View view) {
        hide();
    }

    private void onUpgradeClicked(View view) {
        // The upgrade button does nothing when the host activity is not a BatteryMaxActivity.
        if (activity instanceof BatteryMaxActivity) {
            ((BatteryMaxActivity)activity).startPurchaseFlow();
        }
    }

    /**
     * These views are found through the activity rather than rootView, so the ids are resolved
     * across the whole activity layout.
     */
    public void bindText() {
        ((TextView) activity.findViewById(R.id.tv_vip_content)).setText(R.string.vip_upgrade_promotion);
        ((TextView) activity.findViewById(R.id.tv_upgrade_now)).setText(R.string.upgrade_to_premium);
        ((TextView) activity.findViewById(R.id.tv_life_time)).setText(R.string.life_time);
        ((TextView) activity.findViewById(R.id.tv_premium_1)).setText(R.string.battery_monitoring);
        ((TextView) activity.findViewById(R.id.tv_premium_2)).setText(R.string.smart_charging);
        ((TextView) activity.findViewById(R.id.tv_premium_3)).setText(R.string.utility_tools);
        ((TextView) activity.findViewById(R.id.tv_premium_4)).setText(R.string.donate_us);
        ((TextView) activity.findViewById(R.id.tv_premium_5)).setText(R.string.remove_ads);
        ((TextView) activity.findViewById(R.id.tv_premium_6)).setText(R.string.vip_customer_support);
    }

    /**
     * Returns whether the panel was visible and has now been hidden, so a caller can tell if the
     * call had any effect.
     */
    public boolean hide() {
        if (rootView.getVisibility() == View.VISIBLE) {
            rootView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public void applyFonts() {
        fontManager.applyRegular(rootView.findViewById(R.id.tv_vip_content));
        fontManager.applyBold(rootView.findViewById(R.id.tv_upgrade_now));
        fontManager.applyBold(rootView.findViewById(R.id.tv_price_item));
        fontManager.applyRegular(rootView.findViewById(R.id.tv_life_time));
        fontManager.applyRegular(rootView.findViewById(R.id.tv_vip_premium_0));
        fontManager.applyRegular(rootView.findViewById(R.id.tv_vip_free_0));
        fontManager.applyRegular(rootView.findViewById(R.id.tv_premium_1));
        fontManager.applyRegular(rootView.findViewById(R.id.tv_premium_2));
        fontManager.applyRegular(rootView.findViewById(R.id.tv_premium_3));
        fontManager.applyRegular(rootView.findViewById(R.id.tv_premium_4));
        fontManager.applyRegular(rootView.findViewById(R.id.tv_premium_5));
        fontManager.applyRegular(rootView.findViewById(R.id.tv_premium_6));
    }

    /**
     * Shows the panel before setting the price text. Calling it again only updates the price.
     */
    public void showWithPrice(String price) {
        rootView.setVisibility(View.VISIBLE);
        priceView.setText(price);
    }
}
