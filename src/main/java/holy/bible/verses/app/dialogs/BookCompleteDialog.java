package holy.bible.verses.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.helpers.configs.Config;

/**
 * Shown when the last chapter of the book is read; leads to choosing the next book.
 */
public class BookCompleteDialog extends Dialog {
    MainActivity activity;

    public BookCompleteDialog(Context context, MainActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.book_complete_title);
        ((TextView) findViewById(R.id.tvMessage)).setText(activity.getString(R.string.book_complete, Config.SelectedBookName));
        Button bNext = findViewById(R.id.bPositive), bClose = findViewById(R.id.bNegative);
        bNext.setText(R.string.select_book);
        bClose.setText(R.string.close);
        bNext.setOnClickListener(v -> {
            dismiss();
            activity.selectBook();
        });
        bClose.setOnClickListener(v -> dismiss());
    }
}
