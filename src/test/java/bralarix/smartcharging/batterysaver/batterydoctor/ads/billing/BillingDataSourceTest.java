/*
 * Checks that ads stay on while no purchase exists and turn off once the store reports an owned
 * product. Launching a purchase with nothing offered only shows a toast. A later restore both
 * clears the ad flag and reports the product id to the registered listener.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.ads.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingDataSourceTest {

    @After
    public void forgetInstance() throws Exception {
        // Clears the static singleton through reflection, so the next test's getInstance builds a
        // fresh object bound to its own activity and registered listener, instead of reusing this
        // one.
        Field instance = BillingDataSource.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void theAppIsUnpaidUntilTheStoreReportsThePurchase() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertTrue(BillingDataSource.ShowAdsPrefs.shouldShowAds(activity));

        BillingDataSource billing = BillingDataSource.getInstance(activity);
        List<String> bought = new ArrayList<>();
        billing.setListener(new BillingDataSource.PurchaseListener() {
            @Override
            public void onPurchased(String productId) {
                bought.add(productId);
            }

            @Override
            public void onAlreadyOwned() {
            }
        });
        billing.launchBillingFlow(activity);
        // With no product to offer, launching the purchase only shows this toast and leaves the ad
        // flag unchanged.
        assertEquals("No products available or in testing, please try again later!", ShadowToast.getTextOfLatestToast());
        assertTrue(BillingDataSource.ShowAdsPrefs.shouldShowAds(activity));

        // The product must be owned before restorePurchases runs, because restore is what finds
        // it, clears the ad flag and calls onPurchased exactly once, as the single-element list
        // shows.
        BillingClient.addOwnedPurchase(activity, "battery_max_pro");
        billing.restorePurchases();
        assertFalse(BillingDataSource.ShowAdsPrefs.shouldShowAds(activity));
        assertEquals(List.of("battery_max_pro"), bought);
    }
}
