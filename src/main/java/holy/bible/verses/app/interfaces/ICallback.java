/*
 * Generic callback that takes any number of arguments of any type.
 */
package holy.bible.verses.app.interfaces;

public interface ICallback {
    void onCallback(Object... args);
}
