package holy.bible.verses.app.activities;

import android.widget.TextView;

import holy.bible.verses.app.R;
import holy.bible.verses.app.helpers.DBHandler;
import holy.bible.verses.app.helpers.configs.K;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;

/**
 * The day's verse: the same one all day, the next one the day after. Favouriting it goes back to
 * the main screen as FavoritesActivity's changes do.
 */
public class DailyVerseActivity extends FavoritesActivity {

    @Override
    List<HashMap<String, String>> loadVerses(TextView tvTitle) {
        tvTitle.setText(R.string.daily_verse);
        int count = Integer.parseInt(db.runQueryGetResult("SELECT COUNT(*) AS n FROM " + K.DB.verses_name).get(0).get("n"));
        long day = LocalDate.now().toEpochDay();
        return db.runQueryGetResult(DBHandler.VERSES_WITH_BOOK + " ORDER BY " + K.DB.verses_name + "." + K.DB.verses.id
                + " LIMIT 1 OFFSET ?", String.valueOf(day % Math.max(count, 1)));
    }

    @Override
    void onFavoriteChanged() {
        adapter.notifyDataSetChanged();
    }
}
