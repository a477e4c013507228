// Stand-in for the in-app billing helper's Inventory: the store stand-in's inventories hold no purchase.
package com.lordalin.tinyhope.billing;

public class Inventory {
    public boolean hasPurchase(String sku) {
        return false;
    }

    public Purchase getPurchase(String sku) {
        return null;
    }
}
