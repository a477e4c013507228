// Stand-in for the in-app billing helper's Inventory: the store stand-in's inventories hold no purchase.
package com.lordalin.tinyhope.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /**
     * FOR TESTS ONLY: a test's own call puts a purchase into an inventory it made. Neither the
     * store stand-in nor any game code calls this; the store never reports a purchase.
     */
    public void addPurchaseForTest(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
