/*
 * Checks the daily reminder end to end. When reminders are on, a worker request is queued for the
 * set time, and its id and due time are saved in prefs. When the worker runs it posts a
 * notification with a picture and queues the next request. The permission dialog, the More screen
 * switch and its time picker, and a reboot all change that single queued request. The helpers
 * below check it and poll for the posted notification. Config statics are set directly to model
 * what the app holds in memory, and the runner puts them back before each test.
 */
package holy.bible.verses.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import com.onesignal.OneSignal;
import example.api.LoginServer;
import holy.bible.verses.app.activities.DailyVerseActivity;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.activities.MoreActivity;
import holy.bible.verses.app.activities.Splash;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.K;
import holy.bible.verses.app.services.AlarmReceiver;
import holy.bible.verses.app.services.AlarmWorker;

@RunWith(ManifestProvidersRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RemindersTest {
  static final String NOTIF = "android.permission.POST_NOTIFICATIONS";
  Prefs prefs = new Prefs(Device.app());

  /** An install-time permission on a device; Robolectric grants it only when asked. */
  @Before public void grantBoot() {
    // Granted before every test; the reboot test's boot broadcast needs it.
    shadowOf(Device.app()).grantPermissions("android.permission.RECEIVE_BOOT_COMPLETED");
  }

  @Test public void reminderIsScheduledPostedAndSetAgainAfterBoot() throws Exception {
    shadowOf(Device.app()).grantPermissions(NOTIF);
    // Each assignment sets the in-memory value and the stored preference in one step, so both
    // agree.
    prefs.setBoolean(Prefs.Config.NOTIFICATION, Config.NotificationOn = true);
    prefs.setInt(Prefs.Config.NOTIFICATION_TIME, Config.NotificationTime = 730);
    Device.launch();
    // One second of main looper time lets delayed scheduling work run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    UUID first = scheduledAt(730);

    // Cancelling the queued request and running the worker now makes it run as if it had come due;
    // the worker queues a new request, so the saved id changes.
    WorkManager.getInstance(Device.app()).cancelAllWork(); // it comes due
    WorkManager.getInstance(Device.app()).enqueue(OneTimeWorkRequest.from(AlarmWorker.class));
    Device.runUntil(() -> !first.toString().equals(prefs.getString(Prefs.NOTIFICATION_ID, null)));
    // Ten seconds of looper time pass the picture's wait, so the notification is posted even if no
    // picture arrived.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the image's time-out
    NotificationManager nm = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals(1, shadowOf(nm).size());
    Notification n = shadowOf(nm).getAllNotifications().get(0);
    assertEquals("bible_daily_verse", n.getChannelId());
    // With no login server running, the picture must be the bundled banner, compared pixel by
    // pixel.
    assertTrue(BitmapFactory.decodeResource(Device.app().getResources(), R.drawable.bible_notif_banner)
        .sameAs(n.extras.getParcelable(Notification.EXTRA_PICTURE)));
    // The run queued the next reminder at the same time.
    scheduledAt(730);

    Device.start(shadowOf(n.contentIntent).getSavedIntent());
    // The notification opens one activity, which in turn starts the daily verse screen.
    Device.start(Device.nextStarted());
    assertEquals(DailyVerseActivity.class.getName(), Device.nextStarted().getComponent().getClassName());

    WorkManager.getInstance(Device.app()).cancelAllWork();
    // Statics are set as a new process would have them, so the boot receiver must reschedule from
    // prefs (730) and not from the in-memory 900.
    Config.NotificationOn = false; // a new process after the reboot
    Config.NotificationTime = 900;
    Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    Device.runUntil(() -> true);
    scheduledAt(730);
  }

  /** The day's image (the login server stand-in serves it) arrives while the runtime collects
   *  garbage: it is posted before the 10 s fall-back, and the alarm's broadcast lasts until then. */
  @Test public void dailyAlarmHoldsItsBroadcastUntilTheImageIsPosted() throws Exception {
    LoginServer server = new LoginServer(443, "target/login-server.p12", "changeit");
    try {
      boolean[] finished = new boolean[1];
      // The final receiver runs only once the alarm receiver lets the broadcast finish, so
      // `finished` shows how long that broadcast is held.
      Device.app().sendOrderedBroadcast(new Intent(Device.app(), AlarmReceiver.class), null, new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) { finished[0] = true; }
      }, null, 0, null, null);
      shadowOf(Looper.getMainLooper()).idle();
      assertFalse(finished[0]);
      postedBeforeTheTimeOut();
      assertTrue(finished[0]);
    } finally {
      server.stop();
    }
  }

  @Test public void dailyWorkPostsTheRemoteImageThroughGarbageCollection() throws Exception {
    LoginServer server = new LoginServer(443, "target/login-server.p12", "changeit");
    try {
      WorkManager.getInstance(Device.app()).enqueue(OneTimeWorkRequest.from(AlarmWorker.class));
      // Waits until the worker has saved the next request's id, which happens once the picture has
      // been asked for.
      Device.runUntil(() -> prefs.getString(Prefs.NOTIFICATION_ID, null) != null); // the image is asked for
      postedBeforeTheTimeOut();
    } finally {
      server.stop();
    }
  }

  /**
   * Forces a collection first, then moves real time and looper time forward together in 10 ms
   * steps. It fails if no notification is posted within 9000 ms, which is before the 10 s
   * fall-back. That is at most 900 steps.
   */
  static void postedBeforeTheTimeOut() {
    NotificationManager nm = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
    System.gc();
    for (int ms = 0; shadowOf(nm).size() == 0; ms += 10) {
      assertTrue("posted only at the time-out", ms < 9000);
      Device.sleep(10);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
  }

  @Test public void mainScreenAsksAndHandlesTheAnswer() {
    // Reminders on without the notification permission makes the main screen show its enable
    // dialog within a second.
    Config.NotificationOn = true;
    MainActivity main = Device.launch();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    Device.click(ShadowDialog.getLatestDialog().findViewById(R.id.bEnable));
    // 200 is the request code the screens use; `answer` replies with the same code.
    assertEquals(200, shadowOf(main).getLastRequestedPermission().requestCode);
    answer(main, PackageManager.PERMISSION_DENIED);
    // A denial switches reminders off and counts one denial.
    assertFalse(prefs.getBoolean(Prefs.Config.NOTIFICATION, true));
    assertEquals(1, prefs.getInt(Prefs.Config.NOTIFICATION_PERMISSION_DENIED_COUNT, 0));
    answer(main, PackageManager.PERMISSION_GRANTED);
    assertTrue(prefs.getBoolean(Prefs.Config.NOTIFICATION, false));
    // A later grant switches them on and queues one request for 900.
    UUID id = scheduledAt(900);
    answer(main, PackageManager.PERMISSION_GRANTED); // granted again later: the pending one stays
    // The same id shows the request was not queued again.
    assertEquals(id, scheduledAt(900));
  }

  @Test public void moreScreenSetsTheReminderAndItsTime() {
    // Starting at one denial, the next denial makes two, after which enabling sends the user to
    // the app's settings page instead of asking.
    Config.NotificationDeniedCount = 1;
    MoreActivity more = openMore();
    View sw = more.findViewById(R.id.swNotification);
    Device.click(sw);
    Device.click(ShadowDialog.getLatestDialog().findViewById(R.id.bEnable));
    assertEquals(200, shadowOf(more).getLastRequestedPermission().requestCode);
    answer(more, PackageManager.PERMISSION_DENIED);
    assertEquals(2, prefs.getInt(Prefs.Config.NOTIFICATION_PERMISSION_DENIED_COUNT, 0));
    Device.click(sw);
    Device.click(ShadowDialog.getLatestDialog().findViewById(R.id.bEnable));
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Device.nextStarted().getAction());

    // The permission is granted outside the app, so the switch now turns reminders on with no
    // dialog.
    shadowOf(Device.app()).grantPermissions(NOTIF); // allowed on the settings page
    Device.click(sw);
    assertTrue(prefs.getBoolean(Prefs.Config.NOTIFICATION, false));
    UUID id = scheduledAt(900);
    Device.click(more.findViewById(R.id.tvTime));
    TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
    picker.updateTime(21, 45);
    Device.click(picker.getButton(Dialog.BUTTON_POSITIVE));
    // The picker's 21:45 is stored as hours × 100 + minutes = 2145, and a new request with a new
    // id replaces the old one.
    assertEquals(2145, prefs.getInt(Prefs.Config.NOTIFICATION_TIME, 0));
    assertNotEquals(id, scheduledAt(2145));
    Device.click(sw);
    assertFalse(prefs.getBoolean(Prefs.Config.NOTIFICATION, true));
    // Switching off cancels the queued request, leaving none.
    assertEquals(0, enqueued().size());
  }

  @Test public void moreScreenSharesTheApp() {
    MoreActivity more = openMore();
    Device.click(more.findViewById(R.id.tvShareApp));
    Intent chooser = Device.nextStarted();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the share intent, and the text ends with the store link for this app's id.
    String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    assertTrue(text.startsWith(more.getString(R.string.share_text)));
    assertTrue(text.endsWith("https://play.google.com/store/apps/details?id=holy.bible.verses.app"));
  }

  @Test public void openedPushWithUrlOpensSplashAndTheLink() throws Exception {
    // Opens a push whose data has type "url" and a link; the splash screen is started with that
    // type as an extra.
    OneSignal.notificationOpened(new JSONObject().put("type", "url"), "https://example.org/news");
    Intent splash = Device.nextStarted();
    assertEquals(Splash.class.getName(), splash.getComponent().getClassName());
    assertEquals("url", splash.getStringExtra("type"));
    Robolectric.buildActivity(Splash.class, splash).create().start().stop(); // under the link's page before its ad settles
    Intent view;
    // Skips started intents until the VIEW intent for the link.
    do view = Device.nextStarted(); while (!Intent.ACTION_VIEW.equals(view.getAction()));
    assertEquals("https://example.org/news", view.getDataString());
    Intent next;
    // Then skips intents that name no component until the one that does, the main screen.
    do next = Device.nextStarted(); while (next.getComponent() == null);
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

    OneSignal.notificationOpened(null, null); // a push with no additional data
    // A push with no data still sends a type extra, the empty string rather than null.
    assertEquals("", Device.nextStarted().getStringExtra("type"));
  }

  static void answer(android.app.Activity a, int result) {
    // Delivers the answer as the system would, then idles so the work the handler posts runs
    // before the checks.
    a.onRequestPermissionsResult(200, new String[] {NOTIF}, new int[] {result});
    shadowOf(Looper.getMainLooper()).idle();
  }

  static MoreActivity openMore() {
    Device.click(Device.launch().findViewById(R.id.ivMore));
    // The More icon only records an intent, which is started here.
    return Device.start(Device.nextStarted());
  }

  /** The one pending reminder: the request whose id prefs hold, due at the next `time` (HHMM). */
  UUID scheduledAt(int time) {
    List<WorkInfo> pending = enqueued();
    // There must be exactly one queued reminder, and prefs must hold its id.
    assertEquals(1, pending.size());
    assertEquals(prefs.getString(Prefs.NOTIFICATION_ID, null), pending.get(0).getId().toString());
    // Both times are divided by 60000 and compared in whole minutes, so seconds are ignored: two
    // times 30 s apart in the same minute still match.
    assertEquals(K.epochTime(time) / 60000, Long.parseLong(prefs.getString(Prefs.NOTIFICATION_EPOCH_TIME, "0")) / 60000);
    return pending.get(0).getId();
  }

  static List<WorkInfo> enqueued() {
    try {
      // Requests are tagged with the worker's class name; only ENQUEUED ones count, so cancelled
      // or finished runs are left out.
      return WorkManager.getInstance(Device.app()).getWorkInfosByTag(AlarmWorker.class.getName()).get()
          .stream().filter(w -> w.getState() == WorkInfo.State.ENQUEUED).collect(Collectors.toList());
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
