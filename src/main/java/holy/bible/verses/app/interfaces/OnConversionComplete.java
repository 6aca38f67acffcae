/*
 * Told on the main thread whether BibleDBConverter's conversion succeeded.
 */
package holy.bible.verses.app.interfaces;

public interface OnConversionComplete {
    void onComplete(boolean successfully);
}
