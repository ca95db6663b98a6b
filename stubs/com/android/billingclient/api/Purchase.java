/*
 * Stand-in for the billing library's Purchase: an owned product with its purchase JSON.
 * a() is the library's other name for getProducts().
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    public final JSONObject c = new JSONObject();
    private final List<String> products;

    public Purchase(String productId) {
        products = Collections.singletonList(productId);
        try {
            c.put("productId", productId);
            // The token is made up from the product id, while real tokens come from Google Play.
            c.put("purchaseToken", "test-token-" + productId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<String> getProducts() {
        return products;
    }

    public List<String> a() {
        return products;
    }
}
