/*
 * Asks the user for an email address in a dialog that cannot be dismissed by back press or outside
 * touch. Both the Done key on the keyboard and the login button go through login(), which rejects
 * blank input with an inline error. Otherwise it hands the trimmed address to
 * MainActivity.emailToServer and closes the dialog.
 */
package holy.bible.verses.app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.helpers.Prefs;

public class LoginDialog extends Dialog implements View.OnClickListener {

    MainActivity activity;
    EditText etEmail;
    Button bLogin, bCancel;
    Prefs prefs;

    public LoginDialog(MainActivity activity) {
        super(activity);
        this.activity = activity;
        prefs = new Prefs(activity);
        // With cancelable off, the dialog closes only through the cancel button or a successful
        // login.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login);

        etEmail = findViewById(R.id.etEmail);
        etEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
        bLogin = findViewById(R.id.bLogin);
        bCancel = findViewById(R.id.bCancel);

        // Returning true consumes the Done action. Any other action returns false so the
        // keyboard's default handling still runs.
        etEmail.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                login();
                return true;
            }
            return false;
        });

        bLogin.setOnClickListener(this);
        bCancel.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {

        // One listener serves both buttons, so the clicked view is matched by reference.
        if (v == bLogin) {
            login();
        }
        else if(v == bCancel) {
            cancel();
        }
    }

    void login() {
        String email = etEmail.getText().toString().trim();
        // Input of only spaces trims to "" and is rejected here, and the dialog stays open.
        if(email.equals("")) {
            etEmail.setError(activity.getString(R.string.login_err));
            return;
        }
        activity.emailToServer(email);
        dismiss();
    }

}
