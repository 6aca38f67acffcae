/*
 * Wraps SQLiteOpenHelper around one database file, with no schema of its own. Callers create
 * tables through createTable. Reads go through query helpers that turn each cursor row into a
 * column-name-to-string map, and writes are built from string maps through contentValues. Every
 * method opens the database from the helper as it needs it.
 */
package holy.bible.verses.app.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import holy.bible.verses.app.helpers.configs.K;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLite helper over one database file. Tables are created by their users (createTable, the
 * Bible converter), so onCreate has nothing to do. Rows come back as column-to-text maps.
 */
public class DBHandler extends SQLiteOpenHelper {

    /**
     * Verse rows with their book's name as "bookName", for lists that show a reference.
     */
    public static final String VERSES_WITH_BOOK = "SELECT " + K.DB.verses_name + ".*, " + K.DB.books_name + "."
            + K.DB.books.name + " AS bookName FROM " + K.DB.verses_name + " JOIN " + K.DB.books_name + " ON "
            + K.DB.books_name + "." + K.DB.books.id + " = " + K.DB.verses_name + "." + K.DB.verses.bookId;

    /**
     * The name is the database file. onUpgrade is empty, so a higher version keeps the existing
     * tables as they are.
     */
    public DBHandler(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Pairs alternate column name and SQL type. An existing table is kept as it is.
     */
    public void createTable(String table, String[] columnAndTypePairs) {
        // Example: {"id","INTEGER PRIMARY KEY","name","TEXT"} becomes "id INTEGER PRIMARY KEY,
        // name TEXT". A trailing unpaired element fails the i + 1 < length check and is ignored.
        StringBuilder columns = new StringBuilder();
        for (int i = 0; i + 1 < columnAndTypePairs.length; i += 2) {
            if (i > 0) columns.append(", ");
            columns.append(columnAndTypePairs[i]).append(' ').append(columnAndTypePairs[i + 1]);
        }
        getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
    }

    public String[] getColumns(String table) {
        // A limit of "0" returns no rows, but the cursor still knows the table's column names.
        try (Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null, null, "0")) {
            return cursor.getColumnNames();
        }
    }

    /**
     * Rows whose columns equal every value in `where`; an empty map returns the whole table.
     */
    public List<HashMap<String, String>> getRowsWhereWithAnd(String table, String[] columns, HashMap<String, String> where) {
        // Example: {bookId=1, chapter=2} gives "bookId = ? AND chapter = ?". The arguments below
        // line up because an unchanged HashMap iterates keySet and values in the same order.
        StringBuilder selection = new StringBuilder();
        for (String column : where.keySet()) {
            if (selection.length() > 0) selection.append(" AND ");
            selection.append(column).append(" = ?");
        }
        // A null selection with an empty argument array selects every row. Null columns select all
        // columns.
        try (Cursor cursor = getReadableDatabase().query(table, columns,
                where.isEmpty() ? null : selection.toString(), where.values().toArray(new String[0]),
                null, null, null)) {
            return rows(cursor);
        }
    }

    /**
     * Each arg binds, in order, to a ? in sql.
     */
    public List<HashMap<String, String>> runQueryGetResult(String sql, String... args) {
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            return rows(cursor);
        }
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insert(String table, Map<String, String> values) {
        return getWritableDatabase().insert(table, null, contentValues(values));
    }

    public int update(String table, Map<String, String> values, String whereColumn, String whereValue) {
        // Returns the number of rows changed. Only one column can be matched.
        return getWritableDatabase().update(table, contentValues(values), whereColumn + " = ?", new String[]{whereValue});
    }

    static ContentValues contentValues(Map<String, String> values) {
        ContentValues contentValues = new ContentValues();
        for (Map.Entry<String, String> entry : values.entrySet())
            contentValues.put(entry.getKey(), entry.getValue());
        return contentValues;
    }

    /**
     * Each value is read as text, so integers come back as decimal strings. The caller's
     * try-with-resources closes the cursor.
     */
    static List<HashMap<String, String>> rows(Cursor cursor) {
        List<HashMap<String, String>> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            // If two result columns share a name, the later one's value overwrites the earlier one
            // in the map.
            for (int i = 0; i < cursor.getColumnCount(); i++)
                row.put(cursor.getColumnName(i), cursor.getString(i));
            rows.add(row);
        }
        return rows;
    }
}
