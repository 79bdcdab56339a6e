// Stand-in for Google Play Billing (not served here): a store that holds no products and reports no
// purchase. Connecting always succeeds; only a test's own call (addOwnedPurchase) makes a purchase owned,
// kept in the app's own preferences file "billing_stand_in".
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
    private final SharedPreferences store;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.store = storeOf(context);
        this.listener = listener;
    }

    private static SharedPreferences storeOf(Context context) {
        return context.getApplicationContext().getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
    }

    /** For tests only: the store reports this product as bought and not yet acknowledged. */
    public static void addOwnedPurchase(Context context, String productId) {
        Set<String> owned = new HashSet<>(storeOf(context).getStringSet("owned", new HashSet<>()));
        owned.add(productId);
        storeOf(context).edit().putStringSet("owned", owned).commit();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Reports success at once, on the calling thread, before startConnection returns, whereas Play
     * Billing answers asynchronously.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResult.OK, ""));
    }

    /**
     * Ignores the params and lists no products, whereas Play Billing returns details for the
     * products asked for.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        responseListener.onProductDetailsResponse(new BillingResult(BillingResult.OK, ""), new ArrayList<>());
    }

    /**
     * Ignores the product type and answers synchronously, and each purchase's token is its product
     * id.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        Set<String> acknowledged = store.getStringSet("acknowledged", new HashSet<>());
        for (String productId : store.getStringSet("owned", new HashSet<>())) {
            Purchase purchase = new Purchase(Collections.singletonList(productId), productId);
            purchase.acknowledged = acknowledged.contains(productId);
            purchases.add(purchase);
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResult.OK, ""), purchases);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        if (store.getStringSet("owned", new HashSet<>()).contains(params.purchaseToken)) {
            Set<String> acknowledged = new HashSet<>(store.getStringSet("acknowledged", new HashSet<>()));
            acknowledged.add(params.purchaseToken);
            store.edit().putStringSet("acknowledged", acknowledged).apply();
            responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResult.OK, ""));
            return;
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResult.ITEM_NOT_OWNED, "not owned"));
    }

    /** Nothing can be bought here: the flow ends as if the user closed it. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The purchases listener hears this cancel, with a null list, before launchBillingFlow
        // returns.
        BillingResult result = new BillingResult(BillingResult.USER_CANCELED, "no store");
        listener.onPurchasesUpdated(result, null);
        return result;
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
