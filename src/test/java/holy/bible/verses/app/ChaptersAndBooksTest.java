/*
 * Robolectric tests of reading the bundled Bible through MainActivity and its sheets. They cover
 * the chapter grid and pager, marking chapters read and the progress table this writes, finishing
 * a book, choosing another book through SelectBookActivity, opening a verse's details, and sharing
 * a verse. Device starts activities and runs the looper between steps. DBHandler reads the same
 * "bible" database the app uses.
 */
package holy.bible.verses.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import java.util.List;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.activities.SelectBookActivity;
import holy.bible.verses.app.activities.VerseDetailsActivity;
import holy.bible.verses.app.bottomsheets.BSChaptersFragment;
import holy.bible.verses.app.helpers.DBHandler;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.Config;

@RunWith(ManifestProvidersRunner.class)
public class ChaptersAndBooksTest {

  /**
   * The last adapter row is the list's footer, and clicking it marks that page's chapter read.
   */
  static void markRead(MainActivity main, int page) {
    ListView list = Device.page(main, page);
    Device.click(Device.row(list, list.getAdapter().getCount() - 1));
  }

  @Test public void chapterSheetMarksReadChaptersAndMovesThePager() {
    MainActivity main = Device.launch();
    markRead(main, 0);
    Device.click(main.findViewById(R.id.rlSelectChapter));
    BSChaptersFragment sheet = main.bookFragment.chapterBottomFragment;
    GridView chapters = sheet.getDialog().findViewById(R.id.gvChapters);
    // A read chapter's cell shows its number followed by a check mark, and an unread one shows
    // only its number.
    assertEquals("1 ✓", ((TextView) chapters.getAdapter().getView(0, null, chapters)).getText().toString());
    assertEquals("2", ((TextView) chapters.getAdapter().getView(1, null, chapters)).getText().toString());
    // Grid position 2 is the third chapter, and it maps to pager index 2.
    chapters.performItemClick(null, 2, 2);
    // The condition holds at once, so this only idles the main looper one time.
    Device.runUntil(() -> true);
    assertEquals(2, ((ViewPager) main.findViewById(R.id.vPagerChapter)).getCurrentItem());
    assertFalse(sheet.isVisible());
  }

  @Test public void markingChaptersReadMovesOnAndTheLastCompletesTheBook() {
    MainActivity main = Device.launch();
    ViewPager pager = main.findViewById(R.id.vPagerChapter);
    pager.setCurrentItem(1);
    // Page 1 is Chapter 2, so after marking it read the pager moves on to page 2.
    markRead(main, 1);
    assertEquals(2, pager.getCurrentItem());
    List<HashMap<String, String>> progress = new DBHandler(main, "bible", 1).runQueryGetResult(
        "SELECT bookId || ':' || chapterId || ':' || versesDone AS row FROM progress");
    // Only one progress row exists, for bookId 1, chapterId 2, versesDone 3, because this test
    // marked no other chapter.
    assertEquals("[{row=1:2:3}]", progress.toString());

    // Page 2 is Genesis's last chapter here, so marking it read brings up the finished-book
    // dialog.
    markRead(main, 2);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("You have finished Genesis.", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
    Device.click(dialog.findViewById(R.id.bPositive));
    assertEquals(SelectBookActivity.class.getName(), Device.nextStarted().getComponent().getClassName());
  }

  @Test public void choosingABookRelaunchesOnItsFirstChapterAndBackingOutChangesNothing() {
    MainActivity main = Device.launch();
    Device.click(main.findViewById(R.id.rlVersion));
    Intent request = Device.nextStarted();
    SelectBookActivity books = Device.start(request);
    Device.click(books.findViewById(R.id.ivBack));
    // Backing out returns RESULT_CANCELED and leaves the stored book at "1".
    assertEquals(Activity.RESULT_CANCELED, shadowOf(books).getResultCode());
    assertEquals("1", new Prefs(main).getString(Prefs.Config.SELECTED_BOOK, "1"));

    books = Device.start(request);
    ListView list = books.findViewById(R.id.lvItems);
    // Row 1 is the second book. Choosing it stores "2" and returns RESULT_OK.
    list.performItemClick(list.getChildAt(1), 1, 1);
    assertEquals(Activity.RESULT_OK, shadowOf(books).getResultCode());
    assertEquals("2", new Prefs(main).getString(Prefs.Config.SELECTED_BOOK, "1"));
    // Handing the result to MainActivity makes it finish and start a fresh copy, which opens
    // Exodus at Chapter 1.
    shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
    MainActivity relaunched = Device.start(Device.nextStarted());
    assertTrue(main.isFinishing());
    assertEquals("Exodus", ((TextView) relaunched.findViewById(R.id.tvBookVersion)).getText().toString());
    assertEquals("Chapter 1", ((TextView) relaunched.findViewById(R.id.tvChapter)).getText().toString());
    assertTrue(LaunchAndReadTest.verse(relaunched, 0).startsWith("Now these are the names"));
  }

  @Test public void tappingAVerseOpensItsDetails() {
    MainActivity main = Device.launch();
    // Row 0 holds verse 1 of Genesis chapter 1.
    Device.click(Device.row(Device.page(main, 0), 0));
    VerseDetailsActivity details = Device.start(Device.nextStarted());
    assertEquals("1. In the beginning God created the heaven and the earth.",
        ((TextView) details.findViewById(R.id.tvVerse)).getText().toString());
  }

  @Test public void sharingAVerseSendsItsTextAndReference() {
    MainActivity main = Device.launch();
    // Row 2 is verse 3, and its share button starts a chooser that wraps an ACTION_SEND.
    Device.click(Device.row(Device.page(main, 0), 2).findViewById(R.id.tvShare));
    Intent chooser = Device.nextStarted();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    String text = send.getStringExtra(Intent.EXTRA_TEXT);
    // startsWith allows more text after the reference line.
    assertTrue(text, text.startsWith("And God said, Let there be light: and there was light.\n\nGenesis : Chapter 1 Verse 3"));
  }
}
