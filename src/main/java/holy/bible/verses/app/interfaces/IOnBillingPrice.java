/*
 * Callback interface with a single no-argument method, OnBillingPrice.
 */
package holy.bible.verses.app.interfaces;

public interface IOnBillingPrice {
    void OnBillingPrice();
}
