package holy.bible.verses.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;

/**
 * The main screen's prompts: a title, a message, an action and a button that closes the dialog.
 */
abstract class MessageDialog extends Dialog {
    MainActivity activity;

    MessageDialog(Context context, MainActivity activity) {
        super(context);
        this.activity = activity;
    }

    /**
     * A `close` of 0 leaves only the action button.
     */
    void setUp(CharSequence title, CharSequence message, int action, View.OnClickListener onAction, int close) {
        setContentView(R.layout.dialog_message);
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        ((TextView) findViewById(R.id.tvMessage)).setText(message);
        Button bAction = findViewById(R.id.bPositive), bClose = findViewById(R.id.bNegative);
        bAction.setText(action);
        bAction.setOnClickListener(onAction);
        if (close == 0)
            bClose.setVisibility(View.GONE);
        else
            bClose.setText(close);
        bClose.setOnClickListener(v -> dismiss());
    }
}
