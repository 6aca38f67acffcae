/*
 * Static helpers for the daily-verse notification: creating its channel, building and posting it,
 * checking and requesting runtime permissions, and scheduling it. createAlarm schedules through
 * WorkManager by enqueuing a one-time AlarmWorker delayed until a target time, and it saves both
 * the time and the work id in Prefs; removeAlarm cancels that saved id. On Android O and later the
 * channel must exist before sendNotification is called. buildNotification reads the mutable title
 * and content fields at the moment it is called.
 */
package holy.bible.verses.app.helpers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.Splash;
import holy.bible.verses.app.helpers.configs.K;
import holy.bible.verses.app.services.AlarmReceiver;
import holy.bible.verses.app.services.AlarmWorker;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class Notifications {
    /**
     * buildNotification posts to this channel, so this id must match the one
     * createNotificationChannel registers.
     */
    static final String CHANNEL_ID = "bible_daily_verse";
    /**
     * Because the id is fixed, each new post replaces the previous notification instead of
     * stacking beside it.
     */
    static final int NOTIFICATION_ID = 1;

    /**
     * Public and mutable, so other code can replace the text before a notification is built.
     */
    public static String title = "Read what God has to say today. \uD83D\uDE4F\uD83D\uDE4F";
    public static String content = "Fill your day with positivity by checking out today's verse.";
    public static String image = "https://app-assets.example/Projects/bible/notification_image.php";

    /**
     * Notification channels exist only from API 26; older versions rely on the builder's priority
     * instead. Creating a channel that already exists has no further effect, so repeated calls are
     * harmless.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "bible_notification";
            String description = context.getString(R.string.app_name) + " Daily Notifications";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Tapping opens Splash with the extra type set to "dailyverse" and the single-top flag, using
     * request code 0. The bitmap passed in becomes the expanded big picture, and auto-cancel
     * dismisses the notification when it is tapped.
     */
    public static Notification buildNotification(Context context, Bitmap notificationImage) {
        Intent notificationIntent = new Intent(context, Splash.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("type", "dailyverse");
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(notificationImage))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(contentIntent);
        return builder.build();
    }

    public static void sendNotification(Context context, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Returns true only when every listed permission is granted and stops at the first one that is
     * denied. If no permissions are passed, the loop never runs and the result is false.
     */
    public static boolean checkPermission(Context context, String... permissions) {
        boolean hasPermission = false;
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            } else {
                hasPermission = false;
            }
            if (!hasPermission) break;
        }
        return hasPermission;
    }

    /**
     * The answer arrives in the activity's onRequestPermissionsResult with this requestCode, for
     * example Permissions.notifPermissionReqCode.
     */
    public static void requestPermission(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity,
                permissions,
                requestCode);
    }

    /**
     * Passes set_time through K.epochTime and delegates to the long overload.
     */
    public static void createAlarm(Context context, Prefs prefs, int set_time) {
        createAlarm(context, prefs, K.epochTime(set_time));
    }

    /**
     * Schedules AlarmWorker to run at EPOCH_TIME in milliseconds and hands the same value to the
     * worker as input "epochTime". For example, a target 3,600,000 ms after now gives a one-hour
     * initial delay. Calling this again enqueues another request and overwrites the stored id, so
     * removeAlarm should run first to leave a single pending worker.
     */
    public static void createAlarm(Context context, Prefs prefs, long EPOCH_TIME) {
        prefs.setString(Prefs.NOTIFICATION_EPOCH_TIME, EPOCH_TIME + "");
        long delay = EPOCH_TIME - System.currentTimeMillis();
        Data data = new Data.Builder()
                .putLong("epochTime", EPOCH_TIME)
                .build();
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(AlarmWorker.class)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .setInputData(data)
                .build();
        WorkManager workManager = WorkManager.getInstance(context);
        workManager.enqueue(workRequest);
        // The id is saved so that removeAlarm can later cancel exactly this request.
        prefs.setString(Prefs.NOTIFICATION_ID, workRequest.getId().toString());
    }

    /**
     * Cancels the work request whose id createAlarm saved. The stored id stays in Prefs
     * afterwards, and UUID.fromString throws if the stored text is not a valid UUID.
     */
    public static void removeAlarm(Context context, Prefs prefs) {
        String workRequestId = prefs.getString(Prefs.NOTIFICATION_ID, null);
        if (workRequestId != null) {
            WorkManager workManager = WorkManager.getInstance(context);
            workManager.cancelWorkById(UUID.fromString(workRequestId));
            Log.i("TAG", "Alarm canceled with WorkRequest ID: " + workRequestId);
        } else
            Log.i("TAG", "No alarm to cancel");
    }

    /**
     * Looks for a broadcast PendingIntent to AlarmReceiver with request code 100, which is a
     * different path from the WorkManager request that createAlarm enqueues.
     */
    public static boolean isAlarmActive(Context context) {
        // FLAG_NO_CREATE makes getBroadcast return null when no such alarm intent exists
        return PendingIntent.getBroadcast(context, 100, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null;
    }

    /**
     * Permission names and request codes shared by requestPermission callers and their result
     * handlers; the two codes must stay distinct so the results can be told apart.
     */
    public static class Permissions {
        public static String notificationPermission = "android.permission.POST_NOTIFICATIONS";
        public static String bootCompletePermission = "android.permission.RECEIVE_BOOT_COMPLETED";
        public static int notifPermissionReqCode = 200;
        public static int bootPermissionReqCode = 201;
    }
}
