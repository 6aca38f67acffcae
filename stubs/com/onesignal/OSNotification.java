// Stand-in for the OneSignal push SDK (a service, not served here).
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {
    final JSONObject additionalData;
    final String launchURL;

    OSNotification(JSONObject additionalData, String launchURL) {
        this.additionalData = additionalData;
        this.launchURL = launchURL;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }

    public String getLaunchURL() {
        return launchURL;
    }
}
