/*
 * Shows the selected book as a ViewPager with one prebuilt ChapterFragment per chapter.
 * fetchFromDB reads the book id from prefs and the chapter count from the books table. It fills
 * chaptersNum ("1".."n") and completedChapters from distinct progress rows, and those same list
 * objects are handed to the chapter bottom sheets. On each page change, the chapter and the
 * captured scroll position go into both Config statics and prefs, and the activity title and
 * chapter picker are updated. Marking the last chapter complete logs an event and shows the
 * book-complete dialog. refreshInnerData fans data changes out to registered listeners.
 */
package holy.bible.verses.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import holy.bible.verses.app.App;
import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.bottomsheets.BSChaptersFragment;
import holy.bible.verses.app.bottomsheets.BSSelectChapterFragment;
import holy.bible.verses.app.dialogs.BookCompleteDialog;
import holy.bible.verses.app.helpers.DBHandler;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.K;
import holy.bible.verses.app.interfaces.IOnDataRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookFragment extends Fragment {

    String TAG = "TAG::" + getClass().getName();
    ViewPager vpChapters;
    public BSChaptersFragment chapterBottomFragment;
    BookCompleteDialog bookCompleteDialog;
    View v;
    ArrayList<String> completedChapters;
    /**
     * Chapter numbers as strings; list index equals pager position, so "1" is page 0.
     */
    ArrayList<String> chaptersNum;
    /**
     * Filled once in onCreateView in the same order as chaptersNum; getItem returns these
     * instances instead of creating pages.
     */
    ArrayList<ChapterFragment> chapterFragments = new ArrayList<>();
    SectionsPagerAdapter chaptersAdapter;
    DBHandler db;
    Prefs prefs;
    BSSelectChapterFragment selectChapterDialog;

    ArrayList<IOnDataRefresh> onDataRefreshListeners = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_book, container, false);

        prefs = new Prefs(getActivity());
        db = new DBHandler(getActivity(), "bible", 1);

        chaptersNum = new ArrayList<>();
        completedChapters = new ArrayList<>();
        vpChapters = v.findViewById(R.id.vPagerChapter);
        // The adapter uses the activity's fragment manager, not this fragment's child manager.
        chaptersAdapter = new SectionsPagerAdapter(getActivity().getSupportFragmentManager());
        vpChapters.setAdapter(chaptersAdapter);
        // Keeps up to three pages on each side of the current one alive.
        vpChapters.setOffscreenPageLimit(3);
        vpChapters.setSaveFromParentEnabled(false);
        vpChapters.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only a real move to a different chapter saves the scroll position read from the
                // fragment at the new position and logs a change_chapter event. The chapter index
                // itself is stored every time.
                if(chapterFragments.size() > 0 && Config.SelectedChapter != position) {
                    Config.VerseScrollPos = chapterFragments.get(position).getCurrentScrollPos();
                    prefs.setInt(Prefs.Config.VERSE_SCROLL_POS, Config.VerseScrollPos);
                    App.sendEvent("change_chapter");
                }
                Config.SelectedChapter = position;
                prefs.setInt(Prefs.Config.SELECTED_CHAPTER, Config.SelectedChapter);
                if(chaptersNum.size() > 0)
                    ((MainActivity)getActivity()).
                            setSelectedChapter(getString(R.string.chapter) + " " + chaptersNum.get(position));

                // selectChapterDialog has to exist before any page selection, which is why it is
                // created before the setCurrentItem call below.
                selectChapterDialog.selectChapter(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Must come first, because the bottom sheets and chapter fragments below read chaptersNum
        // and completedChapters.
        fetchFromDB();

        selectChapterDialog = new BSSelectChapterFragment(getContext(), chaptersNum, completedChapters,
                getActivity(), Config.SelectedChapter);
        bookCompleteDialog = new BookCompleteDialog(getContext(), (MainActivity) getActivity());
        chapterBottomFragment = BSChaptersFragment.newInstance(chaptersNum, Config.SelectedChapter,
                completedChapters);
        // Each page is given the book id, its chapter number string and the current selected
        // chapter.
        for(int i=0;i<chaptersNum.size();i++) {
            chapterFragments.add(ChapterFragment.newInstance(Config.SelectedBook,
                    chaptersNum.get(i), Config.SelectedChapter));
        }
        vpChapters.setCurrentItem(Config.SelectedChapter);

        return v;
    }

    public void showSelectChapters() {

        // The visibility check stops the same sheet from being shown twice.
        if(chapterBottomFragment != null && !chapterBottomFragment.isVisible())
            chapterBottomFragment.show(getActivity().getSupportFragmentManager(), chapterBottomFragment.getTag());

    }

    public void selectChapter(int chapter) {
        vpChapters.setCurrentItem(chapter, true);
    }

    public void nextChapter() {
        // Config is incremented before the pager moves. For example, 4 becomes 5, then
        // onPageSelected(5) sees no difference, so no scroll save and no change_chapter event
        // happen.
        Config.SelectedChapter++;
        vpChapters.setCurrentItem(Config.SelectedChapter, true);
    }

    public void refreshInnerData(ArrayList<String> changedIds, ArrayList<HashMap<String, String>> changedIdsData) {
        // Listeners are called in registration order.
        for(int i=0;i<onDataRefreshListeners.size(); i++) {
            onDataRefreshListeners.get(i).OnDataRefresh(changedIds, changedIdsData);
        }
    }

    public void addOnRefreshDataListener(IOnDataRefresh onRefreshDataListener) {
        // Duplicates are not checked, so a listener added twice is notified twice.
        onDataRefreshListeners.add(onRefreshDataListener);
    }

    class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return chapterFragments.get(i);
        }

        @Override
        public int getCount() {
            return chaptersNum.size();
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return getString(R.string.chapter) + " " + chaptersNum.get(i);
        }
    }

    void fetchFromDB() {
        // Falls back to book "1" when no book has been saved.
        Config.SelectedBook = prefs.getString(Prefs.Config.SELECTED_BOOK, "1");

        List<HashMap<String, String>> rows = null;

        HashMap<String, String> where = new HashMap<>();
        where.put("id", Config.SelectedBook);
        rows = db.getRowsWhereWithAnd(K.DB.books_name, new String[]{"id", "name",
                "chapterNum"}, where);

        int chaptersNum = 0;
        // Without a matching books row the count stays 0, leaving both the pager and the chapter
        // list empty.
        if(rows != null && rows.size() != 0)
        {
            String chapterNumber = rows.get(0).get("chapterNum");
            // A non-numeric chapterNum value makes parseInt throw NumberFormatException.
            chaptersNum = Integer.parseInt(chapterNumber);
        }
        // Each distinct chapterId recorded in progress for this book counts as one completed
        // chapter.
        rows = db.runQueryGetResult("SELECT DISTINCT " +
                "chapterId" + " FROM " + K.DB.progress_name + " WHERE " + "bookId" + " = "
                + Config.SelectedBook);

        // The lists are cleared in place, so the objects already given to other components keep
        // seeing the current contents.
        this.chaptersNum.clear();
        completedChapters.clear();

        // For example, chapterNum "3" produces "1", "2", "3".
        for(int i=0; i<chaptersNum; i++) {
            this.chaptersNum.add((i + 1) + "");
        }

        for(int i=0; i<rows.size(); i++) {
            completedChapters.add(rows.get(i).get("chapterId"));
        }

        chaptersAdapter.notifyDataSetChanged();
        // Config.SelectedChapter is taken to be a valid index into the freshly loaded chapters.
        if(this.chaptersNum.size() > 0)
            ((MainActivity)getActivity()).
                    setSelectedChapter(getString(R.string.chapter) + " " + this.chaptersNum.get(Config.SelectedChapter));
    }

    /**
     * The chapter is stored once. True is returned only when it is the book's last chapter,
     * whatever other chapters are done, and that same case fires the event and the dialog.
     */
    public boolean addCompletedChapter(String chapterNo) {
        if(!completedChapters.contains(chapterNo))
            completedChapters.add(chapterNo);

        if(isLastChapter(chapterNo)) {
            App.sendEvent("book_completed", new HashMap<String, String>() {{
                put("book", Config.SelectedBook);
            }});
            showBookCompletedDialog();
            return true;
        }
        return false;
    }

    public boolean allChapterCompleted() {
        // Compares counts only, so 3 completed of 3 chapters gives true.
        return completedChapters.size() >= chaptersNum.size();
    }

    public void showBookCompletedDialog() {
        if(bookCompleteDialog != null)
            bookCompleteDialog.show();
    }

    public boolean isLastChapter(String chapterNo) {
        // An unknown chapter gives -1. That equals size - 1 only when the list is empty (0 - 1 =
        // -1), so for a book with no chapters any chapter counts as last.
        int index = chaptersNum.indexOf(chapterNo);
        return (chaptersNum.size() - 1) == index;
    }

    public static BookFragment newInstance() {
        BookFragment fragment = new BookFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
