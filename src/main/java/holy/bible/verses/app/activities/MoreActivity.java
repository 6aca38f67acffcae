/*
 * Settings screen for the daily reminder and for sharing the app. The reminder's on flag and time
 * live in Config and are written through Prefs on each change, and showSettings redraws the switch
 * and time label from Config. The time is packed as hour * 100 + minute, so 7:05 pm is stored as
 * 1905. Turning the reminder on goes through setNotification, which may hand off to a permission
 * dialog whose answer arrives in onRequestPermissionsResult.
 */
package holy.bible.verses.app.activities;

import android.app.TimePickerDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import holy.bible.verses.app.App;
import holy.bible.verses.app.R;
import holy.bible.verses.app.dialogs.NotificationDialog;
import holy.bible.verses.app.helpers.Notifications;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.K;

import java.util.Locale;

/**
 * The daily reminder (on or off, and its time) and sharing the app.
 */
public class MoreActivity extends AppCompatActivity {
    Prefs prefs;
    SwitchCompat swNotification;
    TextView tvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        prefs = new Prefs(this);
        swNotification = findViewById(R.id.swNotification);
        tvTime = findViewById(R.id.tvTime);
        showSettings();

        findViewById(R.id.ivBack).setOnClickListener(v -> finish());
        findViewById(R.id.tvShareApp).setOnClickListener(v -> K.shareApp(this));
        swNotification.setOnClickListener(v -> setNotification(swNotification.isChecked()));
        tvTime.setOnClickListener(v -> new TimePickerDialog(this, (picker, hour, minute) -> {
            // Packs the picked time: hour 19 and minute 5 give 1905. The picker is seeded by
            // splitting the value back with / 100 and % 100.
            Config.NotificationTime = hour * 100 + minute;
            prefs.setInt(Prefs.Config.NOTIFICATION_TIME, Config.NotificationTime);
            showSettings();
            if (Config.NotificationOn) {
                // A new time for a running reminder replaces the alarm; while the reminder is off,
                // only the stored time changes.
                Notifications.removeAlarm(this, prefs);
                Notifications.createAlarm(this, prefs, Config.NotificationTime);
            }
        }, Config.NotificationTime / 100, Config.NotificationTime % 100, false).show());
    }

    void showSettings() {
        swNotification.setChecked(Config.NotificationOn);
        // Zero-padded 24-hour display, so 905 shows as 09:05; Locale.US keeps the digits Western
        // whatever the device locale is.
        tvTime.setText(getString(R.string.reminder_time) + String.format(Locale.US, ": %02d:%02d",
                Config.NotificationTime / 100, Config.NotificationTime % 100));
    }

    /**
     * Turning reminders on without the permission asks for it first; the answer comes to
     * onRequestPermissionsResult.
     */
    void setNotification(boolean on) {
        // Below Android 13 (TIRAMISU) there is no runtime notification permission, so it counts as
        // granted.
        Config.NotificationPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || Notifications.checkPermission(this, Notifications.Permissions.notificationPermission);
        if (on && !Config.NotificationPermission) {
            // The switch goes back to off until the permission is answered; the dialog's callback
            // does nothing here.
            swNotification.setChecked(false);
            new NotificationDialog(this, this, args -> {
            }).show();
            return;
        }
        Config.NotificationOn = on;
        prefs.setBoolean(Prefs.Config.NOTIFICATION, on);
        // The old alarm is removed in both cases, so switching on schedules one fresh alarm at the
        // stored time.
        Notifications.removeAlarm(this, prefs);
        if (on) {
            App.sendEvent(K.Event.daily_notification_on);
            Notifications.createAlarm(this, prefs, Config.NotificationTime);
        } else {
            App.sendEvent(K.Event.daily_notification_off_ + "more");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the notification permission request is handled; other request codes stop after the
        // superclass call.
        if (requestCode != Notifications.Permissions.notifPermissionReqCode)
            return;
        // An empty grantResults, as when the request is cancelled, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // setNotification checks the permission again, now finds it granted, and turns the
            // reminder on.
            setNotification(true);
        } else {
            App.increaseNotificationDeniedCount();
            Config.NotificationOn = false;
            App.sendEvent(K.Event.daily_notification_off_ + "permission_denied");
            prefs.setBoolean(Prefs.Config.NOTIFICATION, false);
            Notifications.removeAlarm(this, prefs);
        }
        showSettings();
    }
}
