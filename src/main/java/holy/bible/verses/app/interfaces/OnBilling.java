/*
 * Billing events. Every method has an empty default, so implementers override only what they need.
 */
package holy.bible.verses.app.interfaces;

public interface OnBilling {
    default void onBillingInitialized() {
    }

    default void onQueryAlreadyPurchased(boolean purchased) {
    }

    default void onPurchase(boolean purchased) {
    }

    default void onError(String error) {
    }
}
