// Stand-in for the Adapty billing SDK (a service, not served here).
package com.adapty.models;

import org.json.JSONArray;

public class AdaptyPaywall {
    final String id;
    public final JSONArray products;

    public AdaptyPaywall(String id, JSONArray products) {
        this.id = id;
        this.products = products;
    }
}
