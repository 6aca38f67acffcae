package holy.bible.verses.app.dialogs;

import android.os.Bundle;

import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;

/**
 * Thanks for the purchase; closing it relaunches the main screen, which then has no ads.
 */
public class ThanksDialog extends MessageDialog {

    public ThanksDialog(MainActivity activity) {
        super(activity, activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(activity.getString(R.string.thanks_title), activity.getString(R.string.thanks_message), R.string.close,
                v -> dismiss(), 0);
        setOnDismissListener(dialog -> activity.refreshLists());
    }
}
