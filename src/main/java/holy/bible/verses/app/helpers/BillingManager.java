/*
 * Loads Adapty subscription products into a map keyed by vendor product id and tracks whether the
 * "premium" access level is active, reporting both to an optional OnBilling listener. The
 * constructor starts this work at once: a restore-purchases query runs first, then the paywall
 * named by IAP.paywallId is fetched and its products are loaded. Both answers arrive
 * asynchronously, so a listener set after construction can miss them, while isBillingOn and
 * isPremiumPurchased keep the last known state. Price and duration lookups and buyProduct only
 * work once the product map has been filled.
 */
package holy.bible.verses.app.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.adapty.Adapty;
import com.adapty.errors.AdaptyError;
import com.adapty.errors.AdaptyErrorCode;
import com.adapty.models.AdaptyPaywall;
import com.adapty.models.AdaptyPaywallProduct;
import com.adapty.models.AdaptyProfile;
import com.adapty.utils.AdaptyResult;

import holy.bible.verses.app.R;
import holy.bible.verses.app.helpers.configs.IAP;
import holy.bible.verses.app.interfaces.OnBilling;

import java.util.HashMap;
import java.util.List;

public class BillingManager {
    /**
     * Log tag built from the runtime class name.
     */
    String TAG = "TAG::" + this.getClass().getName();

    Prefs prefs;
    boolean billingOn, premiumPurchased;
    /**
     * Filled only by fetchPaywall; it stays empty if either Adapty call fails, and then every
     * lookup below returns "err" or returns early.
     */
    HashMap<String, AdaptyPaywallProduct> skuDetails;
    OnBilling onBilling;

    public BillingManager(Context context) {
        prefs = new Prefs(context);
        skuDetails = new HashMap<>();
        fetchPaywall();
    }

    /**
     * Chains two asynchronous calls: the paywall from the first result is passed to
     * getPaywallProducts. Only a successful product list sets billingOn and fires
     * onBillingInitialized. An error at either step is read but not reported, so billingOn stays
     * false.
     */
    void fetchPaywall() {
        checkAlreadyPurchased();
        Adapty.getPaywall(IAP.paywallId, "en", result -> {
            if (result instanceof AdaptyResult.Success success) {
                Adapty.getPaywallProducts((AdaptyPaywall) success.getValue(), result1 -> {
                    if (result1 instanceof AdaptyResult.Success) {
                        List<AdaptyPaywallProduct> products = ((AdaptyResult.Success<List<AdaptyPaywallProduct>>) result1).getValue();
                        // A later product with the same vendor id replaces the earlier entry.
                        for (AdaptyPaywallProduct product : products) {
                            skuDetails.put(product.getVendorProductId(), product);
                        }
                        billingOn = true;
                        if (onBilling != null)
                            onBilling.onBillingInitialized();
                    } else if (result1 instanceof AdaptyResult.Error) {
                        AdaptyError error = ((AdaptyResult.Error) result1).getError();
                    }
                });

            } else if (result instanceof AdaptyResult.Error) {
                AdaptyError error = ((AdaptyResult.Error) result).getError();
            }
        });
    }

    /**
     * Restores purchases and reads the "premium" access level from the returned profile.
     * premiumPurchased changes in only two cases: a profile that contains that level sets it to
     * the level's active flag, and a NO_PURCHASES_TO_RESTORE error sets it to false. Any other
     * outcome keeps the previous value and sends no callback.
     */
    void checkAlreadyPurchased() {
        Adapty.restorePurchases((result) -> {
            if (result instanceof AdaptyResult.Success) {
                AdaptyProfile.AccessLevel premiumAccessLevel = ((AdaptyResult.Success<AdaptyProfile>) result).getValue().getAccessLevels().get("premium");
                if (premiumAccessLevel != null) {
                    premiumPurchased = premiumAccessLevel.isActive();
                    if (onBilling != null)
                        onBilling.onQueryAlreadyPurchased(premiumPurchased);
                }
            } else if (result instanceof AdaptyResult.Error) {
                AdaptyError error = ((AdaptyResult.Error) result).getError();
                Log.e(TAG, "adapty error: " + error.getAdaptyErrorCode());
                if (error.getAdaptyErrorCode() == AdaptyErrorCode.NO_PURCHASES_TO_RESTORE) {
                    premiumPurchased = false;
                    if (onBilling != null)
                        onBilling.onQueryAlreadyPurchased(false);
                }
            }
        });
    }

    /**
     * Returns the store-formatted price of the product, or "err" if that id was not loaded.
     */
    public String getProductPrice(String PRODUCT_CODE) {
        String price = "err";
        if (!skuDetails.containsKey(PRODUCT_CODE))
            return price;
        if (skuDetails.get(PRODUCT_CODE) == null)
            return price;

        return skuDetails.get(PRODUCT_CODE).getPrice().getLocalizedString();
    }

    /**
     * Returns the text of the subscription period's toString, or "err" for an unknown id; the
     * product must carry subscription details.
     */
    public String getSubDuration(String PRODUCT_CODE) {
        String duration = "err";
        if (!skuDetails.containsKey(PRODUCT_CODE))
            return duration;
        if (skuDetails.get(PRODUCT_CODE) == null)
            return duration;

        duration = skuDetails.get(PRODUCT_CODE).getSubscriptionDetails().getSubscriptionPeriod().toString();
        return duration;
    }

    /**
     * Builds a pre-discount price by dividing the real amount by the discount fraction and putting
     * the currency text from the localized price in front. For example, IAP.discount 50 gives 0.5,
     * so a localized "$5" with amount 5 becomes "$" plus 5 / 0.5, which is "$10.0". A discount of
     * 0 is treated as 50 percent, which also keeps the division away from zero.
     */
    public String getNonOfferPrice(String PRODUCT_CODE) {
        String price = "err";
        if (!skuDetails.containsKey(PRODUCT_CODE))
            return price;
        if (skuDetails.get(PRODUCT_CODE) == null)
            return price;

        float discount = (IAP.discount / 100.0f);
        if (discount == 0)
            discount = 0.5f;
        // Removing digits, dots and commas leaves only the currency symbol and any spacing around
        // it.
        price = skuDetails.get(PRODUCT_CODE).getPrice().getLocalizedString().replaceAll("[\\d.,]", "");
        // The number is appended as a float, so it uses Java's float formatting rather than the
        // store's locale format.
        price = price + skuDetails.get(PRODUCT_CODE).getPrice().getAmount().floatValue() / discount;
        return price;
    }

    public boolean isBillingOn() {
        return billingOn;
    }

    public boolean isPremiumPurchased() {
        return premiumPurchased;
    }

    /**
     * Starts an Adapty purchase for a loaded product. If the paywall has not initialized, it
     * reports billing_err_conn. An unknown id returns silently with no callback.
     */
    public void buyProduct(Activity activity, String PRODUCT_CODE) {
        if (!isBillingOn()) {
            if (onBilling != null)
                onBilling.onError(activity.getString(R.string.billing_err_conn));
            return;
        }

        if (!skuDetails.containsKey(PRODUCT_CODE))
            return;

        if (skuDetails.get(PRODUCT_CODE) == null)
            return;

        if (isPremiumPurchased())
            onBilling.onPurchase(true);

        if (skuDetails.get(PRODUCT_CODE) != null) {
            Adapty.makePurchase(activity, skuDetails.get(PRODUCT_CODE), (result) -> {
                if (result instanceof AdaptyResult.Success) {
                    AdaptyProfile profile = ((AdaptyResult.Success<AdaptyProfile>) result).getValue();
                    // Success alone does not count as a purchase. The returned profile must hold
                    // an active "premium" level, otherwise billing_err_premium is reported, and a
                    // null profile gives billing_err_prfile.
                    if (profile != null) {
                        AdaptyProfile.AccessLevel premiumAccessLevel = profile.getAccessLevels().get("premium");
                        if (premiumAccessLevel == null || !premiumAccessLevel.isActive()) {
                            if (onBilling != null)
                                onBilling.onError(activity.getString(R.string.billing_err_premium));
                        } else {
                            if (onBilling != null)
                                onBilling.onPurchase(true);
                        }
                    } else {
                        if (onBilling != null)
                            onBilling.onError(activity.getString(R.string.billing_err_prfile));
                    }
                } else if (result instanceof AdaptyResult.Error) {
                    // Adapty's own error message is passed straight to onError.
                    AdaptyError adaptyError = ((AdaptyResult.Error) result).getError();
                    if (onBilling != null)
                        onBilling.onError(adaptyError.getMessage());
                }
            });
        } else {
            if (onBilling != null)
                onBilling.onError(activity.getString(R.string.billing_err_conn));
        }
    }

    /**
     * Set this before results arrive; callbacks fired earlier are dropped rather than queued.
     */
    public void setOnBillingListener(OnBilling onBilling) {
        this.onBilling = onBilling;
    }
}
