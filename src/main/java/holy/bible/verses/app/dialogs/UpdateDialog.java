package holy.bible.verses.app.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.helpers.configs.Remote;

/**
 * Tells of the newer version named by remote config and leads to its store page.
 */
public class UpdateDialog extends Dialog {
    MainActivity activity;

    public UpdateDialog(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        ((TextView) findViewById(R.id.tvTitle)).setText(activity.getString(R.string.version) + " " + Remote.versionName);
        ((TextView) findViewById(R.id.tvMessage)).setText(Remote.versionDesc);
        Button bUpdate = findViewById(R.id.bPositive), bLater = findViewById(R.id.bNegative);
        bUpdate.setText(R.string.update);
        bLater.setText(R.string.later);
        bUpdate.setOnClickListener(v -> {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            dismiss();
        });
        bLater.setOnClickListener(v -> dismiss());
    }
}
