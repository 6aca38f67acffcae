// Stand-in for Firebase Remote Config (a service, not served here): no server can be had, so the
// active values are the defaults the app hands it, parsed from its defaults XML resource, and the
// values that `publish` (the console's part) has published; a fetch completes successfully on the
// main looper, activating the values published by then.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
    static FirebaseRemoteConfig instance;
    final HashMap<String, String> values = new HashMap<>();
    final HashMap<String, String> published = new HashMap<>();
    FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Reads the `<entry><key/><value/></entry>` pairs of a defaults XML resource. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = FirebaseInitProvider.context.getResources().getXml(resourceId)) {
            String tag = null, key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) tag = parser.getName();
                else if (event == XmlPullParser.END_TAG) tag = null;
                else if (event == XmlPullParser.TEXT && "key".equals(tag)) key = parser.getText();
                else if (event == XmlPullParser.TEXT && "value".equals(tag)) values.put(key, parser.getText());
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    /** The console publishing a value: the next fetch to complete activates it. Only a test or a
     *  run calls it. */
    public static void publish(String key, String value) {
        getInstance().published.put(key, value);
    }

    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> fetch = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            values.putAll(published);
            fetch.setResult(true);
        });
        return fetch.getTask();
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        return getString(key).matches("(?i)true|1|yes|on|y|t");
    }
}
