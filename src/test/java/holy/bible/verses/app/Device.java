package holy.bible.verses.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import holy.bible.verses.app.activities.MainActivity;

/** Plays the device's part: starts what the app starts and runs its main looper. */
public class Device {
  static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /** Runs the main looper, giving background threads time, until `done` holds. */
  static void runUntil(BooleanSupplier done) {
    for (int i = 0; i < 1000; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (done.getAsBoolean()) return;
      sleep(10);
    }
    throw new AssertionError("timed out");
  }

  static void sleep(long ms) {
    try { Thread.sleep(ms); } catch (InterruptedException e) { throw new IllegalStateException(e); }
  }

  /** The controller of the activity that `start` created last. */
  static ActivityController<? extends Activity> started;
  static List<ActivityController<? extends Activity>> running = new ArrayList<>();

  /** Creates and resumes the activity that an intent names; those that have finished are paused
   *  before and stopped and destroyed after, as the system does. */
  @SuppressWarnings("unchecked")
  static <T extends Activity> T start(Intent intent) {
    running.removeIf(r -> r.get().getApplication() != app());
    List<ActivityController<? extends Activity>> finished = new ArrayList<>();
    for (ActivityController<? extends Activity> r : running) if (r.get().isFinishing()) finished.add(r.pause());
    try {
      Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
      ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
      for (ActivityController<? extends Activity> r : finished) r.stop().destroy();
      running.removeAll(finished);
      running.add(started = controller);
      return controller.get();
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Waits for the app to start an activity and returns its intent. */
  static Intent nextStarted() {
    Intent[] next = new Intent[1];
    runUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
    return next[0];
  }

  /** The launcher's tap: the manifest's launcher activity, then what it hands over to. */
  static MainActivity launch() {
    start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    return start(nextStarted());
  }

  /** The verse list on page `page` of the main screen's pager. */
  static ListView page(MainActivity main, int page) {
    String tag = "android:switcher:" + R.id.vPagerChapter + ":" + page;
    return main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.lvVerses);
  }

  /** A row's view (the footer too) as the list shows it. */
  static View row(ListView list, int position) {
    return list.getAdapter().getView(position, null, list);
  }

  static void click(View v) {
    assertTrue(v.performClick());
    shadowOf(Looper.getMainLooper()).idle();
  }
}
