package holy.bible.verses.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import holy.bible.verses.app.App;
import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.helpers.configs.K;

/**
 * Asks for a rating before the store's own review flow.
 */
public class RateDialog extends Dialog {
    MainActivity activity;

    public RateDialog(Context context, MainActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.rate_title);
        ((TextView) findViewById(R.id.tvMessage)).setText(R.string.rate_message);
        Button bRate = findViewById(R.id.bPositive), bLater = findViewById(R.id.bNegative);
        bRate.setText(R.string.rate);
        bLater.setText(R.string.later);
        bRate.setOnClickListener(v -> {
            App.sendEvent(K.Event.rating);
            activity.nativeRatePopup();
            dismiss();
        });
        bLater.setOnClickListener(v -> dismiss());
    }
}
