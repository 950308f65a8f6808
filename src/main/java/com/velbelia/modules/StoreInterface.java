package com.velbelia.modules;

/**
 * Store calls that Java forwards to a registered store module.
 */
public interface StoreInterface {

    /**
     * aConsumables[i] tells whether aProductIDs[i] is consumable.
     */
    void loadProducts(String[] aProductIDs, boolean[] aConsumables);

    void purchaseProduct(String aProductID, boolean aIsConsumable);

    void restorePurchases();

}
