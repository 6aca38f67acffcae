package holy.bible.verses.app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;

/**
 * Thanks for the purchase; closing it relaunches the main screen, which then has no ads.
 */
public class ThanksDialog extends Dialog {
    MainActivity activity;

    public ThanksDialog(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.thanks_title);
        ((TextView) findViewById(R.id.tvMessage)).setText(R.string.thanks_message);
        findViewById(R.id.bNegative).setVisibility(View.GONE);
        Button bClose = findViewById(R.id.bPositive);
        bClose.setText(R.string.close);
        bClose.setOnClickListener(v -> dismiss());
        setOnDismissListener(dialog -> activity.refreshLists());
    }
}
