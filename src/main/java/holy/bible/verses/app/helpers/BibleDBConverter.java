/*
 * Builds the app's Bible database from a bundled JSON asset. A background thread parses the asset
 * and, in one transaction, drops and recreates the books and verses tables, then inserts each JSON
 * object as a row. The result is posted to the main looper. There, complete records it, marks the
 * database as downloaded on success and calls every waiting callback once. Callbacks added after
 * that get the stored result at once.
 */
package holy.bible.verses.app.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import holy.bible.verses.app.App;
import holy.bible.verses.app.helpers.configs.K;
import holy.bible.verses.app.interfaces.OnConversionComplete;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts the bundled Bible data (assets/bible.json: "books" and "verses" arrays whose keys are
 * the K.DB column names) into the books and verses tables of the bible database, off the main
 * thread. The outcome goes to every callback on the main thread.
 */
public class BibleDBConverter {
    String TAG = "TAG::" + getClass().getName();
    static final String ASSET = "bible.json";

    Context context;
    ArrayList<OnConversionComplete> callbacks = new ArrayList<>();
    /**
     * Null while no conversion has finished; afterwards it holds the last result.
     */
    Boolean outcome;

    public BibleDBConverter(Context context) {
        // Keeps the application context rather than the caller's, since the background thread can
        // outlive an activity.
        this.context = context.getApplicationContext();
    }

    public void convertJSONtoDB(Context context, OnConversionComplete callback) {
        addOnConversionComplete(callback);
        // Each call starts its own thread and its own full conversion.
        new Thread(() -> {
            boolean successfully = convert();
            // Completion runs on the main thread, so the callbacks and the callbacks list are
            // handled there.
            new Handler(Looper.getMainLooper()).post(() -> complete(successfully));
        }).start();
    }

    /**
     * A callback added after the conversion has ended is called at once with its outcome.
     */
    public void addOnConversionComplete(OnConversionComplete callback) {
        if (outcome != null) callback.onComplete(outcome);
        else callbacks.add(callback);
    }

    void complete(boolean successfully) {
        // The outcome is set before the callbacks run, so a callback added during the loop is
        // called at once instead of being queued and then cleared.
        outcome = successfully;
        if (successfully) App.setDBDownloaded(true);
        for (OnConversionComplete callback : new ArrayList<>(callbacks))
            callback.onComplete(successfully);
        // Cleared so no callback hears the outcome twice.
        callbacks.clear();
    }

    boolean convert() {
        DBHandler db = new DBHandler(context, "bible", 1);
        SQLiteDatabase database = db.getWritableDatabase();
        try (InputStream in = context.getAssets().open(ASSET)) {
            JSONObject bible = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // The drops, creates and inserts commit together. If any step throws,
            // setTransactionSuccessful is skipped and endTransaction rolls everything back,
            // including the drops.
            database.beginTransaction();
            database.execSQL("DROP TABLE IF EXISTS " + K.DB.books_name);
            database.execSQL("DROP TABLE IF EXISTS " + K.DB.verses_name);
            db.createTable(K.DB.books_name, new String[]{K.DB.books.id, "INTEGER PRIMARY KEY",
                    K.DB.books.name, "TEXT", K.DB.books.chapterNum, "INTEGER"});
            db.createTable(K.DB.verses_name, new String[]{K.DB.verses.id, "INTEGER PRIMARY KEY",
                    K.DB.verses.bookId, "INTEGER", K.DB.verses.chapter, "INTEGER", K.DB.verses.verseNum, "INTEGER",
                    "verse", "TEXT", K.DB.verses.favorite, "INTEGER DEFAULT 0"});
            // Books are inserted before verses.
            insertAll(db, K.DB.books_name, bible.getJSONArray("books"));
            insertAll(db, K.DB.verses_name, bible.getJSONArray("verses"));
            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "conversion failed", e);
            return false;
        } finally {
            // An exception from opening or parsing the asset comes before beginTransaction, and
            // then there is no transaction to end.
            if (database.inTransaction()) database.endTransaction();
        }
    }

    /**
     * Every JSON value is stored as text via getString. SQLite's INTEGER affinity turns numeric
     * text such as "3" back into the integer 3.
     */
    static void insertAll(DBHandler db, String table, JSONArray rows) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            HashMap<String, String> values = new HashMap<>();
            for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, row.getString(key));
            }
            db.insert(table, values);
        }
    }
}
