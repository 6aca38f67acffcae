/*
 * FetchManager's result, either the response body or an error. Both methods do nothing unless
 * overridden.
 */
package holy.bible.verses.app.interfaces;

public class OnFetch {
    public void onResponse(String response) {
    }

    public void onError() {
    }
}
