/*
 * Shows the favourite verses in a list and reports every favourite toggle back to the caller.
 * onCreate opens the database, lets loadVerses fill the list and set the title, then gives the
 * list and the two change lists to VersesAdapter. Each toggle from the adapter runs returnChanges
 * and then onFavoriteChanged, which subclasses can override. The result is set once before any
 * toggle, so leaving at once still returns RESULT_OK with empty lists.
 */
package holy.bible.verses.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import holy.bible.verses.app.R;
import holy.bible.verses.app.adapters.VersesAdapter;
import holy.bible.verses.app.helpers.DBHandler;
import holy.bible.verses.app.helpers.configs.K;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the favourite verses; one taken off the favourites leaves the list. The verses changed
 * here go back as changedIds / changedIdsData with RESULT_OK.
 */
public class FavoritesActivity extends AppCompatActivity {
    /**
     * Ids of toggled verses in the order they were first toggled; entry i belongs with
     * changedIdsData entry i, and the adapter keeps the two in step.
     */
    ArrayList<String> changedIds = new ArrayList<>();
    ArrayList<HashMap<String, String>> changedIdsData = new ArrayList<>();
    List<HashMap<String, String>> verses;
    VersesAdapter adapter;
    DBHandler db;
    TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());
        tvEmpty = findViewById(R.id.tvEmpty);
        db = new DBHandler(this, "bible", 1);
        // loadVerses queries through db, so the database must be opened before this call.
        verses = loadVerses(findViewById(R.id.tvTitle));
        adapter = new VersesAdapter(this, verses, true, changedIds, changedIdsData, args -> {
            returnChanges();
            onFavoriteChanged();
        });
        ((ListView) findViewById(R.id.lvItems)).setAdapter(adapter);
        showEmpty();
        returnChanges();
    }

    void returnChanges() {
        setResult(RESULT_OK, new Intent()
                .putExtra("changedIds", changedIds)
                .putExtra("changedIdsData", changedIdsData));
    }

    List<HashMap<String, String>> loadVerses(TextView tvTitle) {
        tvTitle.setText(R.string.favourites);
        return db.runQueryGetResult(DBHandler.VERSES_WITH_BOOK + " WHERE " + K.DB.verses_name + "."
                + K.DB.verses.favorite + " = ?", "1");
    }

    void onFavoriteChanged() {
        // The adapter has already written the new flag into the map, so rows whose flag is no
        // longer "1" are the ones just unfavourited; the list is the adapter's own, so a notify
        // follows.
        verses.removeIf(verse -> !"1".equals(verse.get(K.DB.verses.favorite)));
        adapter.notifyDataSetChanged();
        showEmpty();
    }

    void showEmpty() {
        tvEmpty.setText(R.string.no_favourites);
        tvEmpty.setVisibility(verses.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
