package holy.bible.verses.app.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import holy.bible.verses.app.helpers.Notifications;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.Config;

/**
 * Scheduled work does not outlive a reboot on every device, so the daily reminder is set again
 * from the stored settings.
 */
public class RebootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Prefs prefs = new Prefs(context);
        Config.NotificationOn = prefs.getBoolean(Prefs.Config.NOTIFICATION, Config.NotificationOn);
        Config.NotificationTime = prefs.getInt(Prefs.Config.NOTIFICATION_TIME, Config.NotificationTime);
        if (Config.NotificationOn) {
            Notifications.removeAlarm(context, prefs);
            Notifications.createAlarm(context, prefs, Config.NotificationTime);
        }
    }
}
