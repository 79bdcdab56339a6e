// Stand-in for Google Play Billing (not served here); see BillingClient.
package com.android.billingclient.api;

import java.util.List;

/**
 * Built from a product list and token, unlike Play Billing's Purchase, which is made from purchase
 * JSON and a signature.
 */
public class Purchase {
    private final List<String> products;
    private final String purchaseToken;
    boolean acknowledged;

    Purchase(List<String> products, String purchaseToken) {
        this.products = products;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
