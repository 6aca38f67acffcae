/*
 * Explains why notifications matter and lets the user enable them or decline, with either
 * MainActivity or MoreActivity as host. Cancel reports false to the optional callback and closes
 * the dialog. Enable takes one of two routes depending on Config.NotificationDeniedCount. Below 2
 * it asks for the runtime permission through Notifications.requestPermission. At 2 or more it
 * opens this app's system settings page instead, and the subtitle text says so. Each constructor
 * fills only one of the two activity fields.
 */
package holy.bible.verses.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.activities.MoreActivity;
import holy.bible.verses.app.helpers.Notifications;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.interfaces.ICallback;

public class NotificationDialog extends Dialog {

    ICallback callback;
    TextView tvSubtitle;
    Prefs prefs;
    MainActivity mainActivity;
    MoreActivity moreActivity;

    /**
     * moreActivity stays null here, and the enable handler falls back to whichever host field is
     * non-null.
     */
    public NotificationDialog(@NonNull Context context, MainActivity mainActivity, ICallback callback) {
        super(context);
        this.mainActivity = mainActivity;
        this.callback = callback;
    }

    public NotificationDialog(@NonNull Context context, MoreActivity moreActivity, ICallback callback) {
        super(context);
        this.moreActivity = moreActivity;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_notifications);

        prefs = new Prefs(getContext());

        tvSubtitle = findViewById(R.id.tvSubtitle);
        Button bCancel = findViewById(R.id.bCancel);
        Button bEnable = findViewById(R.id.bEnable);

        // Counts 0 and 1 keep the layout's text and lead to a permission request, while 2 or more
        // switch to the settings wording, matching the branch in the enable handler.
        if(Config.NotificationDeniedCount >= 2) {
            tvSubtitle.setText("Enable notifications in the settings screen");
        }

        bCancel.setOnClickListener(view -> {
            // The callback is optional and is only called on this cancel path, with false.
            if(callback != null)
                callback.onCallback(false);
            cancel();
        });

        bEnable.setOnClickListener(view -> {
            if(Config.NotificationDeniedCount >= 2) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The app's package name is written out literally, giving the Uri
                // "package:holy.bible.verses.app" for the app details screen.
                intent.setData(Uri.fromParts("package", "holy.bible.verses.app", null));
                cancel();
                if(mainActivity != null)
                    mainActivity.startActivity(intent);
                else
                    moreActivity.startActivity(intent);
            }
            else
                Notifications.requestPermission(
                        mainActivity != null ? mainActivity : moreActivity,
                        Notifications.Permissions.notifPermissionReqCode,
                        Notifications.Permissions.notificationPermission);

            // Runs after either branch, so the dialog is closed whether settings were opened or
            // the permission was requested.
            cancel();
        });
    }


}
