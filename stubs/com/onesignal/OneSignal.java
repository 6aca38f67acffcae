// Stand-in for the OneSignal push SDK (a service, not served here): it keeps the app id, the tags
// and a device id, and hands a tapped notification that the device delivers to the opened handler.
package com.onesignal;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class OneSignal {
    static String appId, userId;
    static final HashMap<String, String> tags = new HashMap<>();
    static OSNotificationOpenedHandler openedHandler;

    public static void initWithContext(Context context) {
        userId = UUID.randomUUID().toString();
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    public static OSDeviceState getDeviceState() {
        return new OSDeviceState();
    }

    /** The device's part: a push notification with this payload was tapped. */
    public static void notificationOpened(JSONObject additionalData, String launchURL) {
        if (openedHandler != null)
            openedHandler.notificationOpened(new OSNotificationOpenedResult(new OSNotification(additionalData, launchURL)));
    }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public static class OSDeviceState {
        public String getUserId() {
            return userId;
        }
    }
}
