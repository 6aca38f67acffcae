package holy.bible.verses.app.helpers;

import android.os.Handler;
import android.os.Looper;

import holy.bible.verses.app.interfaces.OnFetch;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP GET off the main thread; the body of a 2xx answer goes to onResponse, anything else to
 * onError, both on the main thread.
 */
public class FetchManager {
    static final int TIMEOUT = 10000;

    public static void fetchData(String url, OnFetch onFetch) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                try (InputStream in = connection.getInputStream()) {
                    String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    main.post(() -> onFetch.onResponse(body));
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                main.post(onFetch::onError);
            }
        }).start();
    }
}
