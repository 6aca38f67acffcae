package holy.bible.verses.app.helpers.configs;

/**
 * The remove-ads product, parsed from Remote.removeAdsInfo by App.saveProductPrices; the prices
 * come from billing.
 */
public class IAP {

    public static String paywallId, productId, trialInfo, desc, subDuration, offer,
            removeAdsPrice, removeAdsOriginalPrice;

    public static int discount;

    public static IAPType productType;

    /**
     * The constant names are the "product_type" values of the remote JSON.
     */
    public enum IAPType {
        iap
    }
}
