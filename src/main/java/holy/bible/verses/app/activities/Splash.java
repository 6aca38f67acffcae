/*
 * Runs the launch screen: it counts the session, routes notification taps, makes sure the bible
 * database exists and picks its verse column, then gathers ad consent, starts ad SDKs and waits
 * for an interstitial or a timeout before opening MainActivity. Control runs onCreate → (database
 * ready or JSON conversion callback) → consentForm → adsInitialise → openMain, and each branch
 * ends in openMain. The fields adLoaded, timer and activityClosed are shared between ad callbacks,
 * the timer and lifecycle methods. onStop kills the process if the screen is left before the ad
 * outcome is settled.
 */
package holy.bible.verses.app.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import holy.bible.verses.app.App;
import holy.bible.verses.app.R;
import holy.bible.verses.app.custom.RobotoBoldTextView;
import holy.bible.verses.app.custom.RobotoRegularTextView;
import holy.bible.verses.app.helpers.AdManager;
import holy.bible.verses.app.helpers.BibleDBConverter;
import holy.bible.verses.app.helpers.CheckConnection;
import holy.bible.verses.app.helpers.DBHandler;
import holy.bible.verses.app.helpers.Notifications;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.BibleVersions;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.K;
import holy.bible.verses.app.helpers.configs.Remote;
import holy.bible.verses.app.interfaces.OnAd;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Splash extends AppCompatActivity {
    RobotoBoldTextView tvAdInfo;

    CountDownTimer timer;

    RobotoRegularTextView tvVersion;
    /**
     * Points at the live splash from onCreate until onDestroy clears it.
     */
    static Splash instance;
    AdManager ads;
    DBHandler db;
    BibleDBConverter dbConverter;
    Prefs prefs;
    CheckConnection chk;
    /**
     * Log tag built from the runtime class name.
     */
    String TAG = "TAG::" + this.getClass().getName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        instance = this;

        prefs = new Prefs(Splash.this);
        chk = new CheckConnection(Splash.this);
        tvAdInfo = findViewById(R.id.tvAdInfo);
        tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setText(getString(R.string.version) + ": 2.8.7");
        // Reads the stored session count, falling back to the current static value, then
        // increments and persists it; a stored 4 becomes 5 for this launch.
        K.SESSION_COUNT = prefs.getInt(Prefs.APP_SESSION_COUNT, K.SESSION_COUNT);
        K.SESSION_COUNT++;
        prefs.setInt(Prefs.APP_SESSION_COUNT, K.SESSION_COUNT);
        Log.i(TAG, "session count: " + K.SESSION_COUNT);
        Intent intentMain = new Intent(Splash.this, MainActivity.class);

        // Extras come from a notification tap; the "type" value is forwarded to MainActivity so it
        // can react too.
        if (getIntent().getStringExtra("type") != null) {
            if (getIntent().getStringExtra("type").equals("dailyverse")) {
                App.sendEvent("daily_notification_clicked");
            } else if (getIntent().getStringExtra("type").equals("url")) {
                // Opens the link on top of the splash while the splash keeps running beneath it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("url"))));

            }
            intentMain.putExtra("type", getIntent().getStringExtra("type"));
        }

        // Ensures the progress table exists; the array alternates column name and SQL type.
        db = new DBHandler(Splash.this, "bible", 1);
        String[] expectedColumns = {"id", "INTEGER PRIMARY KEY", "bookId", "INTEGER", "chapterId", "INTEGER", "versesDone", "INTEGER"};
        db.createTable(K.DB.progress_name, expectedColumns);
        // The verse column must be chosen before consent starts, so when the database is not ready
        // yet the same selection runs inside the conversion callback instead.
        if (Config.DBDownloaded) {
            Log.i(TAG, "Setting Column Verse");
            List<String> columns = Arrays.asList(db.getColumns(K.DB.verses_name));
            // A plain "verse" column wins; otherwise the English columns are checked, and
            // "eng_niv" is the default when neither exists.
            if (columns.contains("verse")) {
                K.DB.verses.verse = "verse";
            } else if (columns.contains("eng_niv") || columns.contains("eng_kjv")) {
                K.DB.verses.verse = !"en_niv".equals(BibleVersions.en_niv.toString()) && "en_niv".equals(BibleVersions.en_kjv.toString()) ? "eng_kjv" : "eng_niv";
            } else {
                K.DB.verses.verse = "eng_niv";
            }
            consentForm(intentMain);

        } else {
            // Kept in a field so openMain can wait for the conversion to complete.
            dbConverter = new BibleDBConverter(Splash.this);
            dbConverter.convertJSONtoDB(Splash.this, successfully -> {
                Log.i(TAG, "Setting Column Verse");
                List<String> columns = Arrays.asList(db.getColumns(K.DB.verses_name));
                if (columns.contains("verse")) {
                    K.DB.verses.verse = "verse";
                } else if (columns.contains("eng_niv") || columns.contains("eng_kjv")) {
                    K.DB.verses.verse = (!"en_niv".equals(BibleVersions.en_niv.toString()) && "en_niv".equals(BibleVersions.en_kjv.toString())) ? "eng_kjv" : "eng_niv";
                } else {
                    K.DB.verses.verse = "eng_niv";
                }
                consentForm(intentMain);
            });
        }

        App.sendEvent("app_open_splash");

        // Starts AppLovin in parallel; navigation does not wait on it.
        AppLovinSdk.getInstance("YOUR_APPLOVIN_SDK_KEY", new AppLovinSdkSettings(this), this).initializeSdk();

        // Below Android 13 (TIRAMISU) no runtime notification permission exists, so it counts as
        // granted.
        Config.NotificationPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || Notifications.checkPermission(Splash.this, Notifications.Permissions.notificationPermission);
        // The old alarm is removed before a new one is created so only one daily alarm stays
        // scheduled at NotificationTime; turning notifications off just removes it.
        if (Config.NotificationOn) {
            if (Config.NotificationPermission) {
                Notifications.removeAlarm(this, prefs);
                Notifications.createAlarm(this, prefs, Config.NotificationTime);
            }
        } else {
            Notifications.removeAlarm(this, prefs);
        }
    }
    private ConsentInformation consentInformation;
    private ConsentForm consentForm = null;
    /**
     * GDPR 0 means consent was never gathered successfully, so the form flow runs; a stored 1
     * skips it. A load or show error stores 0 so the next launch tries again, and every path,
     * success, error or skip, calls adsInitialise exactly once.
     */
    void consentForm(Intent intentMain) {
        Log.i(TAG, "GDPR: " + prefs.getInt(Prefs.GDPR, 0));
        if (prefs.getInt(Prefs.GDPR, 0) == 0) {
            Log.i(TAG, "consent form info");
            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(Splash.this)
                    .addTestDeviceHashedId("1AAB1C8802CC20F46BBAC492BC861125")
                    .build();
            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setConsentDebugSettings(debugSettings)
                    .setTagForUnderAgeOfConsent(false)
                    .build();
            consentInformation = UserMessagingPlatform.getConsentInformation(Splash.this);
            consentInformation.requestConsentInfoUpdate(
                    Splash.this,
                    params,
                    () -> {
                        Log.i(TAG, "consent form loaded");
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(Splash.this, loadAndShowError -> {
                            if (loadAndShowError != null) {

                                // Consent gathering failed.
                                Log.w(TAG, String.format("%s: %s",
                                        loadAndShowError.getErrorCode(),
                                        loadAndShowError.getMessage()));
                                prefs.setInt(Prefs.GDPR, 0);
                            } else {
                                prefs.setInt(Prefs.GDPR, 1);
                            }
                            adsInitialise(intentMain);
                        });
                    },
                    requestConsentError -> {
                        // Consent gathering failed.
                        Log.w(TAG, String.format("%s: %s",
                                requestConsentError.getErrorCode(),
                                requestConsentError.getMessage()));
                        adsInitialise(intentMain);
                    });
        } else {
            adsInitialise(intentMain);
        }
    }
    /**
     * Offline, the splash opens MainActivity at once and still initialises MobileAds for later
     * screens. Online, after MobileAds initialises, the splash either opens MainActivity straight
     * away (ads removed) or races an interstitial load against a CountDownTimer; whichever
     * finishes first opens MainActivity.
     */
    void adsInitialise(Intent intentMain) {
        if (!chk.isConnected()) {
            App.sendEvent("splash_closed_no_internet");
            // Set before leaving so onStop does not treat the exit as the app being backgrounded.
            adLoaded = true;
            openMain(intentMain);
            RequestConfiguration configuration = new RequestConfiguration.Builder()
                    .setTestDeviceIds(Arrays.asList("E0D7EB167D85325D051888AC78102BAB", "1AAB1C8802CC20F46BBAC492BC861125", "2D3FB443A6D1D0C1D74DD8963E9F3C1C"))
                    .build();
            MobileAds.setRequestConfiguration(configuration);
            MobileAds.initialize(this, initializationStatus -> {
            });
        } else {
            try {
                App.sendEvent("app_open_normal");
                RequestConfiguration configuration = new RequestConfiguration.Builder()
                        .setTestDeviceIds(Arrays.asList("E0D7EB167D85325D051888AC78102BAB", "1AAB1C8802CC20F46BBAC492BC861125", "2D3FB443A6D1D0C1D74DD8963E9F3C1C"))
                        .build();
                MobileAds.setRequestConfiguration(configuration);
                MobileAds.initialize(this, initializationStatus -> {
                    Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                    for (String adapterClass : statusMap.keySet()) {
                        AdapterStatus status = statusMap.get(adapterClass);

                    }
                    if (Config.AdsRemoved) {
                        App.sendEvent("app_open_ad_removed");
                        App.sendEvent("splash_closed_ad_removed");
                        openMain(intentMain);
                    } else {
                        // Shown while the interstitial loads and hidden in OnAdDisplayed.
                        tvAdInfo.setVisibility(View.VISIBLE);
                        App.sendEvent("splash_int_requested");

                        // adLoaded is set on each path that settles the splash ad (loaded, failed,
                        // timed out, ads removed, offline, crashed), so onStop knows whether
                        // leaving the screen should end the process.
                        ads = new AdManager(Splash.this);
                        ads.loadInterstitial(getResources().getString(R.string.INT_SPLASH), new OnAd() {
                            @Override
                            public void OnAdLoaded() {
                                App.sendEvent("splash_int_loaded");
                                // Ignores a late load after onDestroy or after ads were removed
                                // meanwhile.
                                if (!activityClosed && !Config.AdsRemoved) {
                                    adLoaded = true;
                                    if (ads.isIntLoaded(getResources().getString(R.string.INT_SPLASH)))
                                        ads.showInterstitial(getResources().getString(R.string.INT_SPLASH), Splash.this);
                                    // Stops the timeout so it cannot open MainActivity while the
                                    // ad is on screen; MainActivity then opens from OnAdClosed.
                                    if (timer != null) timer.cancel();
                                }
                            }

                            @Override
                            public void OnAdClosed() {
                                App.sendEvent("splash_int_closed");
                                App.sendEvent("splash_closed_with_ad");
                                openMain(intentMain);
                            }

                            @Override
                            public void OnAdDisplayed() {
                                tvAdInfo.setVisibility(View.GONE);
                                App.sendEvent("splash_int_displayed");
                            }

                            @Override
                            public void OnAdClicked() {
                                App.sendEvent("splash_int_clicked");
                            }

                            @Override
                            public void OnAdFailedToLoad(int error, String message) {
                                // The error code becomes part of the event name, so code 3 logs
                                // "splash_int_load_failed_3".
                                App.sendEvent("splash_int_load_failed_" + error);
                                Log.i(TAG, message);
                                if (timer != null) timer.cancel();
                                adLoaded = true;
                                openMain(intentMain);
                            }
                        });

                        // Total wait is Remote.splashTime seconds converted to milliseconds (10
                        // gives 10000 ms); the ticks, about every 7 s, only check whether ads were
                        // removed meanwhile.
                        timer = new CountDownTimer(Remote.splashTime * 1000, 7000) {
                            @Override
                            public void onTick(long l) {
                                if (Config.AdsRemoved) {
                                    App.sendEvent("splash_closed_ad_removed");
                                    adLoaded = true;
                                    openMain(intentMain);
                                }
                            }

                            @Override
                            public void onFinish() {
                                App.sendEvent("splash_closed_without_ad");
                                adLoaded = true;
                                openMain(intentMain);
                            }
                        };
                        timer.start();
                    }

                });

            } catch (Exception e) {
                App.sendEvent("splash_closed_ad_crashed");
                adLoaded = true;
                openMain(intentMain);
            }
        }

    }

    /**
     * finish() drops the splash from the back stack. When the database is still being converted,
     * the start is deferred until the converter reports completion; with no converter the activity
     * starts at once.
     */
    void openMain(Intent intentMain) {

        if (Config.DBDownloaded) {
            startActivity(intentMain);
            finish();
        } else if (dbConverter != null) {
                dbConverter.addOnConversionComplete(successfully -> {
                    startActivity(intentMain);
                    finish();
                });
        }
        else {
            startActivity(intentMain);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // With ads removed there is no ad to wait for, so leaving never exits the process.
        if (Config.AdsRemoved) return;
        // Sent to background before the splash ad resolved: terminate the app. A link from a
        // notification covers the splash on purpose, and the splash carries on beneath it.
        if (!adLoaded && !"url".equals(getIntent().getStringExtra("type"))) {
            if (timer != null) timer.cancel();
            App.sendEvent("splash_sent_to_bg");
            System.exit(0);
        }
    }

    /**
     * Read by OnAdLoaded to skip showing an ad once the splash is destroyed.
     */
    boolean activityClosed;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
        activityClosed = true;
        instance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ads exists only when an interstitial was requested, hence the null checks here and in
        // onPause.
        if (ads != null) ads.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ads != null) ads.onPause(this);
    }

    /**
     * False until an ad outcome is settled; onStop relies on it.
     */
    boolean adLoaded;

}
