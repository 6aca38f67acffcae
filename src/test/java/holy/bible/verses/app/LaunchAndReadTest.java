/*
 * Checks the path from launch to reading. The launcher intent resolves to the splash screen, which
 * starts the main screen and finishes. The first launch leaves the data marked ready and the
 * session count at 1. With no network at all the main screen still opens on Genesis. The chapter
 * pager pages through three chapters, and moving it changes the title and the saved chapter.
 */
package holy.bible.verses.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import org.junit.Test;
import org.junit.runner.RunWith;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.activities.Splash;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.K;

@RunWith(ManifestProvidersRunner.class)
public class LaunchAndReadTest {

  @Test public void firstLaunchConvertsTheDataAndOpensTheMainScreen() {
    // The package manager returns the manifest's launcher activity, which must be Splash for this
    // cast to hold.
    Splash splash = Device.start(Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName()));
    assertEquals(MainActivity.class.getName(), Device.nextStarted().getComponent().getClassName());
    assertTrue(splash.isFinishing());
    Prefs prefs = new Prefs(Device.app());
    assertTrue(prefs.getBoolean(Prefs.Config.DB_DOWNLOAD, false));
    // A first launch counts as session 1 from an empty count of 0.
    assertEquals(1, prefs.getInt(Prefs.APP_SESSION_COUNT, 0));
    assertEquals("verse", K.DB.verses.verse);
  }

  @Test public void offlineLaunchOpensTheMainScreenAndKeepsRunning() {
    ConnectivityManager cm = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
    // With null info for both Wi-Fi and mobile, the shadow reports no connection of either kind.
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    MainActivity main = Device.launch();
    assertEquals("Genesis", ((TextView) main.findViewById(R.id.tvBookVersion)).getText().toString());
  }

  @Test public void mainScreenShowsTheChapterAndSwipingMovesOn() {
    MainActivity main = Device.launch();
    ViewPager pager = main.findViewById(R.id.vPagerChapter);
    // The test data holds three chapters of Genesis.
    assertEquals(3, pager.getAdapter().getCount());
    assertEquals("Chapter 1", ((TextView) main.findViewById(R.id.tvChapter)).getText().toString());
    assertEquals("In the beginning God created the heaven and the earth.", verse(main, 0));

    pager.setCurrentItem(1);
    // The condition is true at once, so only the work the page change queued gets its turn before
    // the checks.
    Device.runUntil(() -> true);
    assertEquals("Chapter 2", ((TextView) main.findViewById(R.id.tvChapter)).getText().toString());
    // The saved chapter is zero-based: page 1 is stored as 1 while its title reads "Chapter 2".
    assertEquals(1, new Prefs(main).getInt(Prefs.Config.SELECTED_CHAPTER, 0));
    assertTrue(verse(main, 1).startsWith("Thus the heavens"));
  }

  /** The first verse's text on page `page` of the pager. */
  static String verse(MainActivity main, int page) {
    // Takes row 0 of the given pager page and reads its verse text view.
    return ((TextView) Device.row(Device.page(main, page), 0).findViewById(R.id.tvVerse)).getText().toString();
  }
}
