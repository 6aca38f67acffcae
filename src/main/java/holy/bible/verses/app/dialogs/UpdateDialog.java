/*
 * Update prompt whose title is the version word plus Remote.versionName and whose message is
 * Remote.versionDesc. Both are read when the dialog is created, so remote config must be loaded
 * before show is called.
 */
package holy.bible.verses.app.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.helpers.configs.Remote;

/**
 * Tells of the newer version named by remote config and leads to its store page.
 */
public class UpdateDialog extends MessageDialog {

    public UpdateDialog(MainActivity activity) {
        super(activity, activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(activity.getString(R.string.version) + " " + Remote.versionName, Remote.versionDesc, R.string.update, v -> {
            // Opens this app's Play Store page with an ACTION_VIEW intent built from the package
            // name, then closes the dialog.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            dismiss();
        }, R.string.later);
    }
}
