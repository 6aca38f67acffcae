/*
 * Binds verse rows for the chapter, favourites, daily-verse and search lists, and handles
 * favourite toggling. The list passed in is kept by reference, so a caller that changes it
 * afterwards must call notifyDataSetChanged. getView fills a row from the verse map and wires its
 * favourite, share and tap controls. toggleFavourite writes the new flag to the database, mirrors
 * it into the map, records the change and calls back. The favourite flag is the string "1" when
 * set; any other value counts as not set.
 */
package holy.bible.verses.app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import holy.bible.verses.app.App;
import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.VerseDetailsActivity;
import holy.bible.verses.app.helpers.DBHandler;
import holy.bible.verses.app.helpers.configs.K;
import holy.bible.verses.app.interfaces.ICallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Verse rows (number, text, and with showReference the book, chapter and verse) with a favourite
 * toggle and, in a chapter (no reference, so Config.SelectedBookName names the verse's book), a
 * share control; a tap opens VerseDetailsActivity. Favourite changes are stored,
 * recorded in changedIds / changedIdsData when given, and passed to onFavorite when given.
 */
public class VersesAdapter extends BaseAdapter {
    Activity activity;
    List<HashMap<String, String>> verses;
    boolean showReference;
    /**
     * Optional and paired: null on a chapter page, otherwise lists owned by the screen that
     * returns them; changedIds.get(i) is the id of changedIdsData.get(i).
     */
    ArrayList<String> changedIds;
    ArrayList<HashMap<String, String>> changedIdsData;
    ICallback onFavorite;
    DBHandler db;

    public VersesAdapter(Activity activity, List<HashMap<String, String>> verses, boolean showReference,
                         ArrayList<String> changedIds, ArrayList<HashMap<String, String>> changedIdsData,
                         ICallback onFavorite) {
        this.activity = activity;
        this.verses = verses;
        this.showReference = showReference;
        this.changedIds = changedIds;
        this.changedIdsData = changedIdsData;
        this.onFavorite = onFavorite;
        // A database handle of its own for favourite writes, opened with the same name and version
        // the screens use.
        db = new DBHandler(activity, "bible", 1);
    }

    @Override
    public int getCount() {
        return verses.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return verses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Rows are recycled, so every property below, visibility and listeners included, is set
        // again on each call.
        if (view == null)
            view = activity.getLayoutInflater().inflate(R.layout.item_verse, parent, false);
        HashMap<String, String> verse = getItem(position);
        String verseNum = verse.get(K.DB.verses.verseNum), chapter = verse.get(K.DB.verses.chapter);

        TextView tvReference = view.findViewById(R.id.tvReference);
        tvReference.setVisibility(showReference ? View.VISIBLE : View.GONE);
        // The reference text is set even when hidden: a bookName of John, chapter 3 and verse 16
        // give "John 3:16".
        tvReference.setText(verse.get("bookName") + " " + chapter + ":" + verseNum);
        ((TextView) view.findViewById(R.id.tvVerseNum)).setText(verseNum);
        ((TextView) view.findViewById(R.id.tvVerse)).setText(verse.get(K.DB.verses.verse));

        TextView tvFavourite = view.findViewById(R.id.tvFavourite);
        boolean favourite = "1".equals(verse.get(K.DB.verses.favorite));
        tvFavourite.setSelected(favourite);
        tvFavourite.setTextColor(ContextCompat.getColor(activity, favourite ? R.color.favourite : R.color.grey));
        tvFavourite.setOnClickListener(v -> toggleFavourite(verse));

        view.findViewById(R.id.tvShare).setVisibility(showReference ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.tvShare).setOnClickListener(v ->
                K.shareVerse(activity, verse.get(K.DB.verses.verse), chapter, verseNum));
        view.setOnClickListener(v ->
                activity.startActivity(new Intent(activity, VerseDetailsActivity.class).putExtra("verse", verse)));
        return view;
    }

    void toggleFavourite(HashMap<String, String> verse) {
        // Flips the flag: "1" becomes "0", and any other value, null included, becomes "1".
        String favourite = "1".equals(verse.get(K.DB.verses.favorite)) ? "0" : "1";
        HashMap<String, String> values = new HashMap<>();
        values.put(K.DB.verses.favorite, favourite);
        db.update(K.DB.verses_name, values, K.DB.verses.id, verse.get(K.DB.verses.id));
        // The same map is updated in place, so this row, the change lists and any caller holding
        // the map all see the new flag.
        verse.put(K.DB.verses.favorite, favourite);
        App.sendEvent(K.Event.favorite_verse);

        if (changedIds != null) {
            // A verse toggled twice keeps a single entry, replaced by the latest map, so this
            // adapter never adds a duplicate id.
            int index = changedIds.indexOf(verse.get(K.DB.verses.id));
            if (index >= 0) {
                changedIdsData.set(index, verse);
            } else {
                changedIds.add(verse.get(K.DB.verses.id));
                changedIdsData.add(verse);
            }
        }
        if (onFavorite != null)
            onFavorite.onCallback(verse);
        notifyDataSetChanged();
    }
}
