// Stand-in for the AppLovin SDK (an ad service, not served here): it only records the init.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    boolean initialized;

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk();
    }

    public void initializeSdk() {
        initialized = true;
    }
}
