// Stand-in for the Facebook SDK (a service, not served here): it only keeps the settings.
package com.facebook;

public class FacebookSdk {
    static boolean autoInitEnabled, initialized, advertiserIDCollectionEnabled;

    public static void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static void fullyInitialize() {
        initialized = true;
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIDCollectionEnabled = enabled;
    }
}
