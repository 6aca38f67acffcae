/*
 * Book-complete prompt built on MessageDialog. Its message names Config.SelectedBookName, read
 * when the dialog is created; its action closes the dialog and calls MainActivity.selectBook, and
 * Close only dismisses.
 */
package holy.bible.verses.app.dialogs;

import android.content.Context;
import android.os.Bundle;

import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.helpers.configs.Config;

/**
 * Shown when the last chapter of the book is read; leads to choosing the next book.
 */
public class BookCompleteDialog extends MessageDialog {

    public BookCompleteDialog(Context context, MainActivity activity) {
        super(context, activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(activity.getString(R.string.book_complete_title), activity.getString(R.string.book_complete, Config.SelectedBookName),
                R.string.select_book, v -> {
                    // The dialog is dismissed before selectBook runs, so it is not left on top of
                    // the book picker.
                    dismiss();
                    activity.selectBook();
                }, R.string.close);
    }
}
