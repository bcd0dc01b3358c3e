/*
 * Stores verified purchases in a LinkedHashMap, so a later purchase of the same sku replaces the
 * earlier one. getAllPurchases returns a new list in first-insertion order.
 */
package com.calvolin.get.line.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Owned purchases, keyed by sku. */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchaseMap.values());
    }
}
