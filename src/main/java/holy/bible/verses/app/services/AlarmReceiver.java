/*
 * Handles the daily notification alarm broadcast. It reloads the saved notification time and data
 * from preferences into the shared static config, logs analytics events, and posts one
 * notification built from a downloaded image or from the bundled banner. goAsync keeps the
 * broadcast open while Picasso fetches the image, racing a ten-second CountDownTimer; the first
 * result posts, and notificationSent makes the later one a no-op. The alarm is scheduled again
 * with the loaded time before the image work finishes.
 */
package holy.bible.verses.app.services;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import holy.bible.verses.app.App;
import holy.bible.verses.app.R;
import holy.bible.verses.app.helpers.Notifications;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.K;
import holy.bible.verses.app.helpers.configs.Remote;
import holy.bible.verses.app.interfaces.ICallback;

public class AlarmReceiver extends BroadcastReceiver {

    String TAG = "TAG::" + getClass().getName();
    /**
     * Only touched on the main thread, where onReceive, Picasso's callbacks and the timer all run,
     * so no locking is needed.
     */
    boolean notificationSent;
    // Picasso holds a target only weakly, so the field keeps it until the image arrives.
    Target target;
    int TIMEOUT = 10; // seconds
    Prefs prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = new Prefs(context);
        // Preferences are read first so that the static fields, and the App.saveNotificationData
        // call after them, use the stored values instead of the built-in defaults. Each read falls
        // back to the current static value when nothing is saved.
        Config.NotificationTime = prefs.getInt(Prefs.Config.NOTIFICATION_TIME, Config.NotificationTime);
        Remote.notificationData = prefs.getString(Prefs.Remote.NOTIFICATION_DATA, Remote.notificationData);
        App.saveNotificationData();
        App.sendEvent(K.Event.daily_notification_alarm);

        // The channel must exist before a notification is posted to it on Android 8 and later;
        // creating an existing channel again is harmless.
        Notifications.createNotificationChannel(context);

        // The callback can run twice (once for the image result, then again at the timeout); only
        // the first call posts, and ends the broadcast that goAsync keeps alive until then.
        notificationSent = false;
        PendingResult pendingResult = goAsync();
        prepareNotificationImage(context, args -> {
            if (!notificationSent) {
                App.sendEvent(K.Event.daily_notification_received);
                Notifications.sendNotification(context, (Notification) args[0]);
                pendingResult.finish();
            }
            notificationSent = true;
        });

        // Runs as soon as the image work has started, not after posting, so the next alarm is set
        // even if the image never arrives.
        Notifications.createAlarm(context, prefs, Config.NotificationTime);
    }

    /**
     * Builds a Notification and passes it to callback. When Notifications.image is null or empty,
     * this happens synchronously with the bundled banner. Otherwise it happens from Picasso's
     * success or failure handler and again when the timer runs out. A failed load also uses the
     * banner, so a non-null callback is reached at least once on every path.
     */
    void prepareNotificationImage(Context context, ICallback callback) {
        if (Notifications.image == null || Notifications.image.equals("")) {
            Notification notification = Notifications.buildNotification(context,
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.bible_notif_banner));
            if (callback != null)
                callback.onCallback(notification);

            Log.i(TAG, "image null");
        } else {
            Log.i(TAG, "loading image");
            // Assigning the anonymous Target to the field in the same expression keeps it
            // referenced while Picasso holds it.
            Picasso.get().load(Notifications.image).into(target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    Log.i(TAG, "image loaded");
                    Notification notification = Notifications.buildNotification(context, bitmap);
                    if (callback != null)
                        callback.onCallback(notification);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    Log.i(TAG, "image load failed");
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bible_notif_banner);
                    Notification notification = Notifications.buildNotification(context, bitmap);
                    if (callback != null)
                        callback.onCallback(notification);
                }
            });

            // Fall back to the bundled banner if the image takes too long
            new CountDownTimer(TIMEOUT * 1000, 1000) {
                // Ticks arrive every 1000 ms but are ignored; only the end of the countdown
                // matters.
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Fires 10000 ms (TIMEOUT * 1000) after start, whether the load succeeded or
                    // not, because the timer is never cancelled.
                    Log.i(TAG, "timeout");
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bible_notif_banner);
                    Notification notification = Notifications.buildNotification(context, bitmap);
                    if (callback != null)
                        callback.onCallback(notification);
                }
            }.start();
        }
    }

}
