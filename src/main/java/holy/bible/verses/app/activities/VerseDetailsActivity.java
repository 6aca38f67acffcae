/*
 * Shows one verse full-screen on a gradient background, with a back button and, unless ads are
 * removed, a banner. The verse arrives as a serialized map in the "verse" extra, keyed by
 * "verseNum" and by the verse column name currently held in K.DB.verses.verse. The gradient is
 * picked from the verse number, so the same verse always gets the same colours.
 */
package holy.bible.verses.app.activities;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import holy.bible.verses.app.App;
import holy.bible.verses.app.R;
import holy.bible.verses.app.helpers.AdManager;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.K;

import java.util.HashMap;

public class VerseDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    RelativeLayout rlVerse;
    ImageView ivBack;
    TextView tvVerse;
    Prefs prefs;
    AdManager ads;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verse_details);
        App.sendEvent("verse_details");
        prefs = new Prefs(VerseDetailsActivity.this);
        // The caller must supply this map; a missing extra or a missing "verseNum" fails here or
        // below.
        HashMap<String, String> verseData
                = (HashMap<String, String>) getIntent().getSerializableExtra("verse");
        // Looked up with the column name chosen at launch, so it matches the key used by the code
        // that filled the map.
        String verseNum = verseData.get("verseNum"), verse = verseData.get(K.DB.verses.verse);
        String str = verseNum + ". " + verse;

        rlVerse = findViewById(R.id.rlVerse);
        ivBack = findViewById(R.id.ivBack);
        tvVerse = findViewById(R.id.tvVerse);

        tvVerse.setText(str);
        // Inter-word justification exists only from API 26 (O).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tvVerse.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
        // verseNum must parse as an integer; the modulo wraps it into the gradient table, so verse
        // 7 with 5 gradients uses index 2.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, K.gradients[(Integer.parseInt(verseData.get("verseNum")) % K.gradients.length)]);
        rlVerse.setBackground(gradientDrawable);
        ivBack.setOnClickListener(this);
        // With ads removed, ads stays null and the lifecycle forwards below do nothing.
        if (!Config.AdsRemoved) {
            ads = new AdManager(VerseDetailsActivity.this);
            AdManagerAdView adView = findViewById(R.id.adView);
            ads.loadBanner(adView, null);
        }
    }

    @Override
    public void onClick(View v) {
        // The back icon acts like the system back button.
        if (v == ivBack) onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ads != null) ads.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ads != null) ads.onPause(this);
    }
}
