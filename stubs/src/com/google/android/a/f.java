// Stand-in for the inventory type of the in-app billing helper (see d): the purchases owned, by
// product id. The helper always hands out an empty one.
package com.google.android.a;

import java.util.HashMap;
import java.util.Map;

public class f {
    private final Map<String, g> purchases = new HashMap<>();

    /** The purchase of the product, or null when it is not owned. */
    public g a(String sku) {
        return purchases.get(sku);
    }

    /** For tests only (the app never calls it): records an owned purchase. */
    public void addPurchase(g purchase) {
        purchases.put(purchase.b(), purchase);
    }
}
