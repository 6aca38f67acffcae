// Stand-in for the Adapty billing SDK (a service, not served here). The paywalls and products come
// from the fallback JSON the app hands it ({"paywalls":[{"id", "products":[{"vendor_product_id",
// "price", "amount"}]}]}). It answers unpaid: a restore finds no purchases and a purchase fails;
// only a test's own call to setTestStore makes it pay. Answers arrive on the main looper.
package com.adapty;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adapty.errors.AdaptyError;
import com.adapty.errors.AdaptyErrorCode;
import com.adapty.models.AdaptyPaywall;
import com.adapty.models.AdaptyPaywallProduct;
import com.adapty.models.AdaptyProfile;
import com.adapty.utils.AdaptyResult;
import com.adapty.utils.ResultCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapty {
    static String apiKey;
    static JSONArray fallbackPaywalls = new JSONArray();
    static boolean premiumOwned, purchasePays;

    public static void activate(Context context, String key) {
        apiKey = key;
    }

    public static void setFallbackPaywalls(String json) {
        try {
            fallbackPaywalls = new JSONObject(json).getJSONArray("paywalls");
        } catch (JSONException e) {
            fallbackPaywalls = new JSONArray();
        }
    }

    /** For tests only: whether the store already holds premium, and whether a purchase pays. */
    public static void setTestStore(boolean owned, boolean pays) {
        premiumOwned = owned;
        purchasePays = pays;
    }

    public static void getPaywall(String id, String locale, ResultCallback<AdaptyPaywall> callback) {
        for (int i = 0; i < fallbackPaywalls.length(); i++) {
            JSONObject paywall = fallbackPaywalls.optJSONObject(i);
            if (paywall != null && paywall.optString("id").equals(id)) {
                answer(callback, new AdaptyResult.Success<>(new AdaptyPaywall(id, paywall.optJSONArray("products"))));
                return;
            }
        }
        answer(callback, new AdaptyResult.Error(new AdaptyError(AdaptyErrorCode.NO_PRODUCT_IDS_FOUND, "No paywall " + id)));
    }

    public static void getPaywallProducts(AdaptyPaywall paywall, ResultCallback<List<AdaptyPaywallProduct>> callback) {
        List<AdaptyPaywallProduct> products = new ArrayList<>();
        JSONArray items = paywall.products;
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            products.add(new AdaptyPaywallProduct(item.optString("vendor_product_id"), item.optString("price"),
                    new BigDecimal(item.optString("amount", "0"))));
        }
        answer(callback, new AdaptyResult.Success<>(products));
    }

    public static void restorePurchases(ResultCallback<AdaptyProfile> callback) {
        if (premiumOwned) answer(callback, new AdaptyResult.Success<>(new AdaptyProfile(true)));
        else answer(callback, new AdaptyResult.Error(new AdaptyError(AdaptyErrorCode.NO_PURCHASES_TO_RESTORE, "No purchases to restore")));
    }

    public static void makePurchase(Activity activity, AdaptyPaywallProduct product, ResultCallback<AdaptyProfile> callback) {
        if (purchasePays) {
            premiumOwned = true;
            answer(callback, new AdaptyResult.Success<>(new AdaptyProfile(true)));
        } else
            answer(callback, new AdaptyResult.Error(new AdaptyError(AdaptyErrorCode.BILLING_ERROR, "The purchase was not paid")));
    }

    static <T> void answer(ResultCallback<T> callback, AdaptyResult<T> result) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
