// Stand-in for the purchase type of the in-app billing helper (see d): a product id and the
// developer payload given when it was bought.
package com.google.android.a;

public class g {
    private final String sku;
    private final String payload;

    public g(String sku, String payload) {
        this.sku = sku;
        this.payload = payload;
    }

    /** The product id. */
    public String b() {
        return sku;
    }

    /** The developer payload. */
    public String c() {
        return payload;
    }
}
