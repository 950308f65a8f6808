// Stand-in for the Google Play billing helper's inventory: product details and owned purchases.
package com.android.vending.util;

import java.util.Map;

public class Inventory {

    private final Map<String, SkuDetails> details;
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, SkuDetails> details, Map<String, Purchase> purchases) {
        this.details = details;
        this.purchases = purchases;
    }

    public boolean hasDetails(String sku) {
        return details.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
