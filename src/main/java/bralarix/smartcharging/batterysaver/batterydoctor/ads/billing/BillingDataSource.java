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

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

import r.d_2;
import r.f_2;
import r.i_2;
import r.j_2;

import v5.c_2;

public class BillingDataSource implements LifecycleObserver, i_2, d_2, f_2 {
    //  inappbilling
    private final BillingClient billingClient;
    public PurchaseListener listener;
    private final AppCompatActivity activity;
    //  log
    private final static String logTag = "BM_BillingDataSource:" + BillingDataSource.class.getSimpleName();
    //  instance
    private static volatile BillingDataSource instance = null;

    private final static Handler mainHandler = new Handler(Looper.getMainLooper());
    private long retryDelayMs = 1000L;
    private final List<ProductDetails> productDetails = new ArrayList<>();

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    private BillingDataSource(@NonNull AppCompatActivity activity) {
        // init
        this.activity = activity;
        billingClient = BillingClient.c(activity).b().c(this).a();
        // connect
        billingClient.f(this);
    }

    // Singleton implementation using double-checked locking
    public static BillingDataSource getInstance(@NonNull AppCompatActivity activity) {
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
        if (billingResult.b() == 0) {
            savePurchaseState(false);
            for (String productId : purchase.b()) {
                if (listener != null) {
                    activity.runOnUiThread(() -> notifyPurchased(productId));
                }
            }
            // Show a success message after processing the purchase
            activity.runOnUiThread(this::showPurchaseSuccessToast);
        }
    }

    private void handleQueryPurchases(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.b() == 0) {
            consumePurchases(purchases);
        }
    }

    private void reconnectBilling() {
        billingClient.f(this);
    }

    private void consumePurchases(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (!purchase.e()) {
                    billingClient.a(r.a_2.b().b(purchase.c()).a(),
                            billingResult -> handleConsumeResult(purchase, billingResult));
                }
            }
        }
    }

    private void queryProductDetails() {
        QueryProductDetailsParams params = QueryProductDetailsParams.a().b(
                        v5.a_2.a(QueryProductDetailsParams.Product.a().b("battery_max_pro").c("inapp").a())
                )
                .a();

        billingClient.d(params, this);
    }

    private void scheduleReconnect() {
        mainHandler.postDelayed(this::reconnectBilling, retryDelayMs);
        retryDelayMs = Math.min(2 * retryDelayMs, 15L * 60L * 1000L);
    }


    @Override
    public void a(@NonNull BillingResult billingResult) {
        final int responseCode = billingResult.b();
        billingResult.a();
        boolean isSetupSuccessful = (0 == responseCode);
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
    public void b(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
        final int responseCode = billingResult.b();
        billingResult.a();
        if (responseCode == 0 && !list.isEmpty()) {
            productDetails.clear();
            productDetails.addAll(list);
        }
    }

    public void launchBillingFlow(Activity hostActivity) {
        if (!productDetails.isEmpty()) {
            ProductDetails productDetail = productDetails.get(0);

            if (productDetail != null) {
                BillingFlowParams.ProductDetailsParams productParams =
                        BillingFlowParams.ProductDetailsParams.a()
                                .b(productDetail)
                                .a();

                List immutableProductList = c_2.a(productParams);

                BillingFlowParams params = BillingFlowParams.a()
                        .b(immutableProductList)
                        .a();

                billingClient.b(hostActivity, params);
            }
        } else {
            Toast.makeText(activity, "No products available or in testing, please try again later!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void c(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        final int responseCode = billingResult.b();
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
                    consumePurchases(list);
                }
                break;
            default:
        }
    }

    public final String getFormattedPrice() {
        if (!productDetails.isEmpty() && productDetails.get(0) != null) {
            //  Get the one-time purchase offer details
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.get(0).a();
            if (offerDetails != null) {
                return offerDetails.a();
            }
        } else {
            return "No products available!";
        }
        return null;
    }

    public void queryPurchases() {
        billingClient.e(
                j_2.a().b("inapp").a(),
                (billingResult, purchases) -> handleQueryPurchases(billingResult, purchases)
        );
    }

    public void restorePurchases() {
        queryPurchases();
    }

    public void savePurchaseState(boolean isPurchase) {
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
            preferences.getBoolean(showAdsKey, true);
            return false;
        }
    }
}
