/*
 * Rating prompt: Rate logs the rating event, hands off to MainActivity.nativeRatePopup and closes
 * the dialog; Later only closes it.
 */
package holy.bible.verses.app.dialogs;

import android.content.Context;
import android.os.Bundle;

import holy.bible.verses.app.App;
import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.helpers.configs.K;

/**
 * Asks for a rating before the store's own review flow.
 */
public class RateDialog extends MessageDialog {

    public RateDialog(Context context, MainActivity activity) {
        super(context, activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(activity.getString(R.string.rate_title), activity.getString(R.string.rate_message), R.string.rate, v -> {
            App.sendEvent(K.Event.rating);
            // The event is sent before the review flow starts, so it counts taps on Rate, not
            // finished reviews.
            activity.nativeRatePopup();
            dismiss();
        }, R.string.later);
    }
}
