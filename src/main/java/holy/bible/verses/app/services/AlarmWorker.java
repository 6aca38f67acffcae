/*
 * Runs the daily notification as a WorkManager job, using the same steps as the broadcast
 * receiver: reload the notification time and data from preferences, log events, create the
 * channel, then post one notification from a downloaded image or the bundled banner, with a
 * ten-second timeout. doWork runs off the main thread, so the image fetch, the timer and the
 * rescheduling are posted to the main looper. doWork returns success at once instead of waiting
 * for the notification.
 */
package holy.bible.verses.app.services;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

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

public class AlarmWorker extends Worker {
    String TAG = "TAG::" + getClass().getName();
    int TIMEOUT = 10; // seconds
    Prefs prefs;
    /**
     * Only read and written inside the main-thread block, so the first of the image and timeout
     * callbacks posts and the later one is skipped.
     */
    boolean notificationSent;
    // Picasso holds a target only weakly, so the field keeps it until the image arrives.
    Target target;

    public AlarmWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        prefs = new Prefs(getApplicationContext());
        // Stored values replace the static defaults before App.saveNotificationData runs; each
        // read keeps the current static value when nothing is saved.
        Config.NotificationTime = prefs.getInt(Prefs.Config.NOTIFICATION_TIME, Config.NotificationTime);
        Remote.notificationData = prefs.getString(Prefs.Remote.NOTIFICATION_DATA, Remote.notificationData);
        App.saveNotificationData();
        App.sendEvent(K.Event.daily_notification_alarm);

        // The channel must exist before a notification is posted on Android 8 and later; repeating
        // the call for an existing channel is harmless.
        Notifications.createNotificationChannel(getApplicationContext());

        // Cleared before the main-thread block is queued, so each run starts with no notification
        // sent.
        notificationSent = false;
        // CountDownTimer needs a thread with a Looper, and Picasso delivers its callbacks on the
        // main thread, so all notification work moves there from WorkManager's background thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            prepareNotificationImage(getApplicationContext(), args -> {
                if (!notificationSent) {
                    App.sendEvent(K.Event.daily_notification_received);
                    Notification notification = (Notification) args[0];
                    Notifications.sendNotification(getApplicationContext(), notification);
                }
                notificationSent = true;
            });

            // Scheduled inside the posted block right after the image work starts, so it runs
            // whether or not the image ever arrives.
            Notifications.createAlarm(getApplicationContext(), prefs, Config.NotificationTime);
        });
        // Reached as soon as the block is queued; WorkManager treats the job as finished without
        // waiting for the notification to be posted.
        return Result.success();
    }

    /**
     * Same contract as the receiver's version. It calls back synchronously with the bundled banner
     * when Notifications.image is null or empty; otherwise it calls back from Picasso's success or
     * failure handler and again when the ten-second timer runs out.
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
            // Assigning the anonymous Target to the field keeps it referenced while the download
            // is pending.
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
                // One-second ticks are ignored; only the end of the countdown is used.
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Fires 10000 ms after start even if the image already loaded, since the timer
                    // is not cancelled; notificationSent in doWork turns this second call into a
                    // no-op.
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
