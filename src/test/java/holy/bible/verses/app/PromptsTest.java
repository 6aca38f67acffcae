/*
 * Checks the prompts shown on launch: the rate dialog on session 3, the update dialog when a newer
 * remote version is published, the email sign-up dialog, and the tutorial on session 2. Remote
 * values are published to FirebaseRemoteConfig before the app's fetch runs on the main looper. The
 * session count is set just before a launch so that launch lands on the wanted session. The
 * sign-up test runs a local login server that records each email it receives and answers with a
 * set body.
 */
package holy.bible.verses.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import example.api.LoginServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.dialogs.LoginDialog;
import holy.bible.verses.app.dialogs.RateDialog;
import holy.bible.verses.app.dialogs.UpdateDialog;
import holy.bible.verses.app.helpers.Prefs;

@RunWith(ManifestProvidersRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PromptsTest {
  /**
   * Read after each action to check what the app stored.
   */
  final Prefs prefs = new Prefs(Device.app());

  /** The launch that makes session `n`, once App's remote fetch has landed. */
  MainActivity launchSession(int n) {
    shadowOf(Looper.getMainLooper()).idle();
    // The launch adds one to the count, so launchSession(3) stores 2 and the main screen opens on
    // session 3.
    prefs.setInt(Prefs.APP_SESSION_COUNT, n - 1);
    return Device.launch();
  }

  @Test public void rateSessionShowsTheRateDialogAndRatingStoresRated() {
    launchSession(3);
    Dialog rate = ShadowDialog.getLatestDialog();
    assertTrue(rate instanceof RateDialog && rate.isShowing());
    // The positive button closes the dialog and stores that the app was rated.
    Device.click(rate.findViewById(R.id.bPositive));
    assertFalse(rate.isShowing());
    assertTrue(prefs.getBoolean(Prefs.RATED, false));
  }

  @Test public void newerRemoteVersionShowsTheUpdateDialogAndOpensTheStorePage() {
    FirebaseRemoteConfig.publish("version_code", "290");
    FirebaseRemoteConfig.publish("version_name", "2.9.0");
    FirebaseRemoteConfig.publish("version_desc", "Faster search");
    shadowOf(Looper.getMainLooper()).idle(); // App's remote fetch lands
    // The fetch copies the published version code into prefs before the launch, and the main
    // screen compares it to decide on the update dialog.
    assertEquals(290, prefs.getInt(Prefs.Remote.VERSION_CODE, 0));
    MainActivity main = Device.launch();
    Dialog update = ShadowDialog.getLatestDialog();
    assertTrue(update instanceof UpdateDialog && update.isShowing());
    // The title is "Version " followed by the published version name.
    assertEquals("Version 2.9.0", ((TextView) update.findViewById(R.id.tvTitle)).getText().toString());
    assertEquals("Faster search", ((TextView) update.findViewById(R.id.tvMessage)).getText().toString());
    Device.click(update.findViewById(R.id.bPositive));
    Intent store = Device.nextStarted();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    // The store page is opened as a VIEW intent whose data ends with the app's own package id.
    assertTrue(store.getData().toString().endsWith("id=" + main.getPackageName()));
  }

  @Test public void signUpSendsTheEmailToTheLoginServer() throws Exception {
    LoginServer server = new LoginServer(443, "target/login-server.p12", "changeit");
    try {
      FirebaseRemoteConfig.publish("collect_email", "1");
      Device.launch();
      Dialog login = ShadowDialog.getLatestDialog();
      assertTrue(login instanceof LoginDialog);
      EditText email = login.findViewById(R.id.etEmail);
      // With the field empty, the click sets the field's error, keeps the dialog open and stores
      // nothing.
      Device.click(login.findViewById(R.id.bLogin));
      assertEquals(Device.app().getString(R.string.login_err), email.getError().toString());
      assertTrue(login.isShowing());
      assertFalse(prefs.getBoolean(Prefs.LOGIN, false));

      email.setText("reader@mail.example");
      // An error page as the answer still marks the user as logged in, but the email is not
      // counted as sent.
      server.answer = "<html>Internal Server Error</html>";
      Device.click(login.findViewById(R.id.bLogin));
      Device.runUntil(() -> server.emails.size() == 1);
      // Waits in real time for the network thread's reply, then idles so the work it posted to the
      // main looper runs.
      Device.sleep(300); // the answer comes back
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(prefs.getBoolean(Prefs.LOGIN, false));
      assertFalse(prefs.getBoolean(Prefs.EMAIL_SENT_TO_SERVER, false));

      server.answer = null;
      // With the set answer cleared, the next session sends the stored email again; the server
      // then lists it twice and the sent flag turns true.
      Device.launch(); // the next session sends it again
      Device.runUntil(() -> prefs.getBoolean(Prefs.EMAIL_SENT_TO_SERVER, false));
      assertEquals("[reader@mail.example, reader@mail.example]", server.emails.toString());
    } finally {
      // Always stopped, so the next test can bind the same port.
      server.stop();
    }
  }

  @Test public void secondSessionShowsTheTutorialUntilTouched() {
    MainActivity main = launchSession(2);
    assertEquals(View.VISIBLE, main.findViewById(R.id.layoutTutorial).getVisibility());
    long t = SystemClock.uptimeMillis();
    MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0);
    // Any press on the window removes the tutorial overlay from the hierarchy, not just hides it,
    // and stores that it was seen.
    main.getWindow().getDecorView().dispatchTouchEvent(down);
    assertNull(main.findViewById(R.id.layoutTutorial));
    assertTrue(prefs.getBoolean(Prefs.TUTORIAL, false));
  }
}
