/*
 * Robolectric checks of the favourites screen, the in-screen search and the daily verse. Each test
 * launches the main screen, acts on its views, and starts any activity it asks for from the
 * recorded intent, since Robolectric does not start it. A result the favourites screen returns is
 * routed back to the main screen with the original request intent. That lets the test check both
 * the chapter row and the database after a removal. The search test types a query, checks the
 * results and the layout, then clears and closes the search.
 */
package holy.bible.verses.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import holy.bible.verses.app.activities.DailyVerseActivity;
import holy.bible.verses.app.activities.FavoritesActivity;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.helpers.DBHandler;

@RunWith(ManifestProvidersRunner.class)
public class FavouritesSearchDailyTest {

  /**
   * Looks up `id` inside the row and reads its text; a view that is not a TextView fails with
   * ClassCastException and a missing id with NullPointerException.
   */
  static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  @Test public void favouritesListsAChapterFavouriteAndRemovingItFlowsBack() {
    MainActivity main = Device.launch();
    ListView chapter = Device.page(main, 0);
    // The favourite toggle on the first verse of page 0 shows its state through `isSelected`,
    // which the next line checks.
    Device.click(Device.row(chapter, 0).findViewById(R.id.tvFavourite));
    assertTrue(Device.row(chapter, 0).findViewById(R.id.tvFavourite).isSelected());

    Device.click(main.findViewById(R.id.rlFavourites));
    // Keeps the request intent: it starts the favourites screen and later carries the result back
    // to the main screen.
    Intent request = Device.nextStarted();
    FavoritesActivity favourites = Device.start(request);
    ListView list = favourites.findViewById(R.id.lvItems);
    // Only the verse just marked should be listed, shown by its reference as book, chapter and
    // verse.
    assertEquals(1, list.getAdapter().getCount());
    assertEquals("Genesis 1:1", text(Device.row(list, 0), R.id.tvReference));

    Device.click(Device.row(list, 0).findViewById(R.id.tvFavourite));
    assertEquals(0, list.getAdapter().getCount());
    assertEquals(View.VISIBLE, favourites.findViewById(R.id.tvEmpty).getVisibility());
    // Going back from the favourites screen sets RESULT_OK and a list of the verse ids whose
    // favourite state changed, here the one id "1".
    favourites.onBackPressed();
    Intent result = shadowOf(favourites).getResultIntent();
    assertEquals(Activity.RESULT_OK, shadowOf(favourites).getResultCode());
    assertEquals(new ArrayList<>(java.util.List.of("1")), result.getSerializableExtra("changedIds"));
    // Robolectric does not pass the result to the caller, so it is handed over here; the main
    // screen then deselects the chapter row.
    shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
    assertFalse(Device.row(chapter, 0).findViewById(R.id.tvFavourite).isSelected());
    // Reads the verses table directly so the removal is shown to be stored, not only drawn.
    assertTrue(new DBHandler(main, "bible", 1).runQueryGetResult("SELECT id FROM verses WHERE favorite = 1").isEmpty());
  }

  @Test public void searchListsMatchingVersesAcrossBooksAndSurvivesBack() {
    MainActivity main = Device.launch();
    Device.click(main.findViewById(R.id.ivSearchButton));
    EditText search = main.findViewById(R.id.etSearch);
    // Setting the text runs the search with no submit step; three verses match across Genesis and
    // John.
    search.setText("in the beginning");
    ListView results = main.findViewById(R.id.lvResults);
    assertEquals(3, results.getAdapter().getCount());
    assertEquals("Genesis 1:1", text(Device.row(results, 0), R.id.tvReference));
    assertEquals("John 1:2", text(Device.row(results, 2), R.id.tvReference));
    // The share control is hidden on search result rows.
    assertEquals(View.GONE, Device.row(results, 2).findViewById(R.id.tvShare).getVisibility());
    shadowOf(Looper.getMainLooper()).idle(); // the screen is laid out, ads on
    View banner = main.findViewById(R.id.rlAd);
    assertEquals(View.VISIBLE, banner.getVisibility());
    // The banner sits at the very bottom of the root layout and the content container ends where
    // the banner starts, so the ad does not cover the results.
    assertEquals(main.findViewById(R.id.rlMain).getHeight(), banner.getBottom());
    assertEquals(banner.getTop(), main.findViewById(R.id.container).getBottom());
    assertTrue(results.getHeight() > 0);

    Device.click(main.findViewById(R.id.ivCross));
    // The cross clears the query and with it every result.
    assertEquals(0, results.getAdapter().getCount());

    main.onBackPressed();
    // Back closes the search: the results list leaves the hierarchy, and typing into the detached
    // field afterwards must not bring it back or crash, with the bottom bar shown again.
    Device.runUntil(() -> main.findViewById(R.id.lvResults) == null);
    search.setText("light");
    assertEquals(View.VISIBLE, main.findViewById(R.id.layoutBottomBar).getVisibility());
  }

  @Test public void dailyVerseShowsTheSameVerseAllDay() {
    MainActivity main = Device.launch();
    Device.click(main.findViewById(R.id.rlDailyVerse));
    Intent request = Device.nextStarted();
    ListView first = Device.<DailyVerseActivity>start(request).findViewById(R.id.lvItems);
    // Two separate activities from one intent must show the same verse, so the pick is stable
    // within a day rather than random per start.
    ListView second = Device.<DailyVerseActivity>start(request).findViewById(R.id.lvItems);
    assertEquals(1, first.getAdapter().getCount());
    String verse = text(Device.row(first, 0), R.id.tvVerse);
    assertFalse(verse.isEmpty());
    assertEquals(verse, text(Device.row(second, 0), R.id.tvVerse));
  }
}
