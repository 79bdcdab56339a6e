// Stand-in for Google Play Billing (not served here); see BillingClient. The stand-in store lists no
// products, so no instance is ever made.
package com.android.billingclient.api;

public class ProductDetails {
    private ProductDetails() {
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return null;
    }

    public static class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return "";
        }
    }
}
