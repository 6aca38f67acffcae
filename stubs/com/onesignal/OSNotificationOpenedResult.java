// Stand-in for the OneSignal push SDK (a service, not served here).
package com.onesignal;

public class OSNotificationOpenedResult {
    final OSNotification notification;

    OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
