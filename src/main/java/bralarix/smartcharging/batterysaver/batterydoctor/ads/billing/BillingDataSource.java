/*
 * Wraps Google Play Billing for a single one-time product, "battery_max_pro", as a process-wide
 * singleton bound to the activity from the first getInstance call. Construction connects the
 * client, and a successful setup loads product details and queries owned in-app purchases; failed
 * setups and disconnects retry with a growing delay. Unacknowledged purchases, whether found by
 * the query or delivered by a new purchase, are acknowledged. On success the show-ads flag is
 * written false, the listener is told on the UI thread and a toast appears. ShowAdsPrefs reads
 * that flag back, defaulting to true.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.ads.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingDataSource implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener {
    //  inappbilling
    private final BillingClient billingClient;
    /**
     * Optional; while it is null, purchase and already-owned events are not reported.
     */
    public PurchaseListener listener;
    /**
     * Used for toasts and for the preferences file in savePurchaseState; because of the singleton,
     * this is the activity from the first getInstance call.
     */
    private final AppCompatActivity activity;
    //  log
    private final static String logTag = "BM_BillingDataSource:" + BillingDataSource.class.getSimpleName();
    //  instance
    private static volatile BillingDataSource instance = null;

    /**
     * Static and bound to the main looper, so reconnect attempts always run on the main thread.
     */
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Delay before the next reconnect: doubled each time one is scheduled, capped at 15 minutes,
     * and reset to 1 s when setup succeeds.
     */
    private long retryDelayMs = 1000L;
    /**
     * Filled by onProductDetailsResponse and empty until the first successful response, which is
     * why launchBillingFlow and getFormattedPrice check for emptiness.
     */
    private final List<ProductDetails> productDetails = new ArrayList<>();

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    private BillingDataSource(@NonNull AppCompatActivity activity) {
        // init
        this.activity = activity;
        // The builder requires enablePendingPurchases before build(), and passing this object as
        // listener routes purchase results to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        // connect
        billingClient.startConnection(this);
    }

    // Singleton implementation using double-checked locking
    public static BillingDataSource getInstance(@NonNull AppCompatActivity activity) {
        // Double-checked locking on the volatile field means only the first call builds the
        // client; the activity passed to any later call is ignored.
        if (instance == null) {
            synchronized (BillingDataSource.class) {
                if (instance == null) {
                    instance = new BillingDataSource(activity);
                }
            }
        }
        return instance;
    }

    public interface PurchaseListener {
        void onPurchased(String productId);

        void onAlreadyOwned();
    }

    // Method to notify purchase
    private void notifyPurchased(String productId) {
        listener.onPurchased(productId);
    }

    // Method to show a success message
    private void showPurchaseSuccessToast() {
        Toast.makeText(activity, "Purchase successful. Thank you so much!", Toast.LENGTH_LONG).show();
    }

    private void handleConsumeResult(Purchase purchase, BillingResult billingResult) {
        // 0 = OK
        if (billingResult.getResponseCode() == 0) {
            // Writing false turns ads off, since ShowAdsPrefs.shouldShowAds then returns false.
            savePurchaseState(false);
            for (String productId : purchase.getProducts()) {
                if (listener != null) {
                    // Posted to the UI thread once for each product id the purchase lists.
                    activity.runOnUiThread(() -> notifyPurchased(productId));
                }
            }
            // Show a success message after processing the purchase
            activity.runOnUiThread(this::showPurchaseSuccessToast);
        }
    }

    private void handleQueryPurchases(BillingResult billingResult, List<Purchase> purchases) {
        // Only an OK query goes on to acknowledgement; other codes drop the result without
        // feedback.
        if (billingResult.getResponseCode() == 0) {
            consumePurchases(purchases);
        }
    }

    private void reconnectBilling() {
        billingClient.startConnection(this);
    }

    private void consumePurchases(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // Already acknowledged purchases are skipped, so only new or previously failed
                // acknowledgements reach handleConsumeResult and change the stored flag.
                if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                            billingResult -> handleConsumeResult(purchase, billingResult));
                }
            }
        }
    }

    private void queryProductDetails() {
        // Requests details for the single in-app product; the answer arrives in
        // onProductDetailsResponse because this object is passed as the listener.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(
                        Collections.singletonList(QueryProductDetailsParams.Product.newBuilder().setProductId("battery_max_pro").setProductType("inapp").build())
                )
                .build();

        billingClient.queryProductDetailsAsync(params, this);
    }

    private void scheduleReconnect() {
        // Example: the first retry waits 1000 ms, then 2000, then 4000 and so on; the tenth waits
        // 512000 ms, and from the eleventh on the wait stays at the 900000 ms cap.
        mainHandler.postDelayed(this::reconnectBilling, retryDelayMs);
        retryDelayMs = Math.min(2 * retryDelayMs, 15L * 60L * 1000L);
    }


    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        final int responseCode = billingResult.getResponseCode();
        billingResult.getDebugMessage();
        boolean isSetupSuccessful = (0 == responseCode);
        // Product details and purchases are queried only after a successful setup, while a failed
        // setup and a disconnect share the same backoff.
        if (isSetupSuccessful) {
            // If successful, query product details and existing purchases
            retryDelayMs = 1000L;
            queryProductDetails();
            queryPurchases();
        } else {
            // Otherwise, attempt to reconnect the billing client
            scheduleReconnect();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        scheduleReconnect();
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
        final int responseCode = billingResult.getResponseCode();
        billingResult.getDebugMessage();
        // An error or an empty list leaves the previously loaded details in place instead of
        // clearing them.
        if (responseCode == 0 && !list.isEmpty()) {
            productDetails.clear();
            productDetails.addAll(list);
        }
    }

    public void launchBillingFlow(Activity hostActivity) {
        if (!productDetails.isEmpty()) {
            // Only the first product is offered, matching the single-product query.
            ProductDetails productDetail = productDetails.get(0);

            if (productDetail != null) {
                BillingFlowParams.ProductDetailsParams productParams =
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetail)
                                .build();

                List immutableProductList = Collections.singletonList(productParams);

                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(immutableProductList)
                        .build();

                billingClient.launchBillingFlow(hostActivity, params);
            }
        } else {
            // Also reached before the product details response has arrived, since the list starts
            // empty.
            Toast.makeText(activity, "No products available or in testing, please try again later!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        final int responseCode = billingResult.getResponseCode();
        // Codes not listed below are ignored without feedback.
        switch (responseCode) {
            case 7: // item already owned
                if (listener != null) {
                    listener.onAlreadyOwned();
                }
                break;
            case 1: // user canceled
                Toast.makeText(activity, "Purchase canceled , please try again a later!", Toast.LENGTH_LONG).show();
                break;
            case 5: // developer error
                Toast.makeText(activity, "Purchase Error , please try again a later!", Toast.LENGTH_LONG).show();
                break;
            case 0: // OK
                if (list != null) {
                    // New purchases go through the same acknowledge path as those found by
                    // queryPurchases.
                    consumePurchases(list);
                }
                break;
            default:
        }
    }

    public final String getFormattedPrice() {
        // There are three outcomes: the formatted price, a fixed message when no details are
        // loaded, or null when the first product has no one-time offer.
        if (!productDetails.isEmpty() && productDetails.get(0) != null) {
            //  Get the one-time purchase offer details
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.get(0).getOneTimePurchaseOfferDetails();
            if (offerDetails != null) {
                return offerDetails.getFormattedPrice();
            }
        } else {
            return "No products available!";
        }
        return null;
    }

    public void queryPurchases() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                (billingResult, purchases) -> handleQueryPurchases(billingResult, purchases)
        );
    }

    /**
     * Re-runs the purchase query; because acknowledged purchases are skipped, it changes the
     * stored flag only for purchases not yet acknowledged.
     */
    public void restorePurchases() {
        queryPurchases();
    }

    public void savePurchaseState(boolean isPurchase) {
        // The file is named after the package and is the same one ShowAdsPrefs reads, so the two
        // must keep using the same file name and key.
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(ShowAdsPrefs.showAdsKey, isPurchase);
            editor.apply();
        }

    }

    public static class ShowAdsPrefs {
        static String showAdsKey = "show_ads_in_app";

        public static boolean shouldShowAds(Context context) {
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // Defaults to true, so ads show until a successful acknowledgement stores false.
            return preferences.getBoolean(showAdsKey, true);
        }
    }
}
