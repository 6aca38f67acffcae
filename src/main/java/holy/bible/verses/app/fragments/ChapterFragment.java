/*
 * One pager page showing a chapter's verses from the database, with a footer that records the
 * chapter as read. In onCreate the page registers with MainActivity's book fragment, so that
 * fragment must exist before pages are created; through OnDataRefresh it then receives favourite
 * changes made on other screens. Marking a chapter read inserts a progress row and asks the book
 * fragment to add it. chapterNum is 1-based text, while selectedChapter is a 0-based index.
 */
package holy.bible.verses.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import holy.bible.verses.app.App;
import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.adapters.VersesAdapter;
import holy.bible.verses.app.helpers.DBHandler;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.K;
import holy.bible.verses.app.interfaces.IOnDataRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One page of the book: the verses of one chapter, ending in the control that marks it read.
 */
public class ChapterFragment extends Fragment implements IOnDataRefresh {
    /**
     * Kept as strings because they go straight into query maps, progress rows and event
     * parameters.
     */
    String bookId, chapterNum;
    int selectedChapter;
    ListView lvVerses;
    VersesAdapter adapter;
    List<HashMap<String, String>> verses;
    DBHandler db;
    BookFragment bookFragment;

    public static ChapterFragment newInstance(String bookId, String chapterNum, int selectedChapter) {
        ChapterFragment fragment = new ChapterFragment();
        Bundle args = new Bundle();
        args.putString("bookId", bookId);
        args.putString("chapterNum", chapterNum);
        args.putInt("selectedChapter", selectedChapter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookId = getArguments().getString("bookId");
        chapterNum = getArguments().getString("chapterNum");
        selectedChapter = getArguments().getInt("selectedChapter");
        // Read once in onCreate, so getActivity() must already be a MainActivity whose
        // bookFragment is set.
        bookFragment = ((MainActivity) getActivity()).bookFragment;
        bookFragment.addOnRefreshDataListener(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chapter, container, false);
        db = new DBHandler(getActivity(), "bible", 1);
        HashMap<String, String> where = new HashMap<>();
        where.put(K.DB.verses.bookId, bookId);
        where.put(K.DB.verses.chapter, chapterNum);
        // The list is given to the adapter by reference, so OnDataRefresh can edit these maps and
        // then only needs a notify.
        verses = db.getRowsWhereWithAnd(K.DB.verses_name, null, where);

        lvVerses = v.findViewById(R.id.lvVerses);
        View footer = inflater.inflate(R.layout.item_chapter_end, lvVerses, false);
        footer.setOnClickListener(view -> markRead());
        // The footer sits after the last verse and is not one of the adapter's rows, so favourite
        // toggles do not touch it.
        lvVerses.addFooterView(footer);
        // A chapter page records no change lists and has no callback; the share control shows
        // because showReference is false.
        adapter = new VersesAdapter(getActivity(), verses, false, null, null, null);
        lvVerses.setAdapter(adapter);

        // The chapter open when the app was left comes back at the verse it was scrolled to.
        if (Integer.parseInt(chapterNum) - 1 == selectedChapter)
            lvVerses.setSelection(Config.VerseScrollPos);
        return v;
    }

    public int getCurrentScrollPos() {
        // Returns 0 before the view exists; otherwise the position of the first visible row, which
        // is the value setSelection restores when the page is built again.
        return lvVerses == null ? 0 : lvVerses.getFirstVisiblePosition();
    }

    /**
     * Stores the chapter in progress; the book's last chapter leads to the book-complete dialog
     * (shown by addCompletedChapter), any other to the next chapter.
     */
    void markRead() {
        HashMap<String, String> progress = new HashMap<>();
        progress.put(K.DB.progress.bookId, bookId);
        progress.put(K.DB.progress.chapterId, chapterNum);
        progress.put(K.DB.progress.versesDone, String.valueOf(verses.size()));
        // A row is inserted on every tap, so reading a chapter again adds another progress row;
        // versesDone is the chapter's full verse count.
        db.insert(K.DB.progress_name, progress);

        // The event, the interstitial and the move to the next chapter run only on a false result.
        if (!bookFragment.addCompletedChapter(chapterNum)) {
            App.sendEvent(K.Event.chapter_completed, new HashMap<String, String>() {{
                put(K.Event.Param.book, bookId);
                put(K.Event.Param.chapter, chapterNum);
            }});
            ((MainActivity) getActivity()).showChapterCompleteInt();
            bookFragment.nextChapter();
        }
    }

    @Override
    public void OnDataRefresh(ArrayList<String> changedIds, ArrayList<HashMap<String, String>> changedIdsData) {
        // A page that has no view yet has no list; it reads fresh rows from the database when it
        // is built.
        if (verses == null)
            return;
        for (HashMap<String, String> verse : verses) {
            // Only the favourite flag is copied from the matching changed verse; this relies on
            // changedIds and changedIdsData sharing one order.
            int index = changedIds.indexOf(verse.get(K.DB.verses.id));
            if (index >= 0)
                verse.put(K.DB.verses.favorite, changedIdsData.get(index).get(K.DB.verses.favorite));
        }
        adapter.notifyDataSetChanged();
    }
}
