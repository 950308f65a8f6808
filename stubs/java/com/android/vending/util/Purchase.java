// Stand-in for the Google Play billing helper's record of an owned purchase.
package com.android.vending.util;

public class Purchase {

    private final String itemType;
    private final String sku;

    Purchase(String itemType, String sku) {
        this.itemType = itemType;
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getItemType() {
        return itemType;
    }
}
