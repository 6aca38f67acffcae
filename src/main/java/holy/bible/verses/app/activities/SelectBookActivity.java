/*
 * Lists the books read from the books table by name and stores the tapped one as the new reading
 * position. The books and names lists share their order, so a tapped position indexes straight
 * into books. The pick is written to Config and Prefs together, restarting at chapter 0 and scroll
 * position 0. The activity then ends with RESULT_OK; pressing back sets no result.
 */
package holy.bible.verses.app.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import holy.bible.verses.app.App;
import holy.bible.verses.app.R;
import holy.bible.verses.app.helpers.DBHandler;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.K;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the books; the picked one is stored, opened at its first chapter, and reported with
 * RESULT_OK. Leaving without a pick changes nothing.
 */
public class SelectBookActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.select_book);
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());

        List<HashMap<String, String>> books = new DBHandler(this, "bible", 1)
                .getRowsWhereWithAnd(K.DB.books_name, null, new HashMap<>());
        ArrayList<String> names = new ArrayList<>();
        for (HashMap<String, String> book : books)
            names.add(book.get(K.DB.books.name));

        ListView lvBooks = findViewById(R.id.lvItems);
        // Each book name uses the chapter grid's cell layout.
        lvBooks.setAdapter(new ArrayAdapter<>(this, R.layout.item_chapter, names));
        lvBooks.setOnItemClickListener((parent, view, position, id) -> {
            HashMap<String, String> book = books.get(position);
            Prefs prefs = new Prefs(this);
            Config.SelectedBook = book.get(K.DB.books.id);
            Config.SelectedBookName = book.get(K.DB.books.name);
            // Chapters are counted from 0 here, so 0 opens the first chapter; the old scroll
            // position would point into another book, so it resets too.
            Config.SelectedChapter = 0;
            Config.VerseScrollPos = 0;
            prefs.setString(Prefs.Config.SELECTED_BOOK, Config.SelectedBook);
            prefs.setString(Prefs.Config.SELECTED_BOOK_NAME, Config.SelectedBookName);
            prefs.setInt(Prefs.Config.SELECTED_CHAPTER, Config.SelectedChapter);
            prefs.setInt(Prefs.Config.VERSE_SCROLL_POS, Config.VerseScrollPos);
            // A double-brace map, an anonymous HashMap subclass filled in its initializer, carries
            // the book name as the event parameter.
            App.sendEvent(K.Event.change_book, new HashMap<String, String>() {{
                put(K.Event.Param.book, Config.SelectedBookName);
            }});
            setResult(RESULT_OK);
            finish();
        });
    }
}
