/*
 * Sets up the process on launch and then serves as a static hub for analytics, billing and stored
 * settings. `onCreate` first restores `Config` and `Remote` from `Prefs`, parses the JSON strings
 * in `Remote` into `IAP` and `Notifications` fields, and then starts the ad, push and analytics
 * services. It then fetches remote config in the background; on success it overwrites `Remote`,
 * persists every value for the next launch, parses again and only then creates the
 * `BillingManager`. The static flags `appKilled` and `initiatedPurchase` and `AdManager.adClicked`
 * are shared with `AppLifeCycleManager`, which skips one app open ad when any of them is set.
 */
package holy.bible.verses.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;

import com.adapty.Adapty;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.gu.toolargetool.TooLargeTool;
import com.onesignal.OneSignal;

import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.activities.Splash;
import holy.bible.verses.app.helpers.AdManager;
import holy.bible.verses.app.helpers.BillingManager;
import holy.bible.verses.app.helpers.CheckConnection;
import holy.bible.verses.app.helpers.Notifications;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.BibleVersions;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.IAP;
import holy.bible.verses.app.helpers.configs.Remote;
import holy.bible.verses.app.interfaces.OnBilling;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class App extends Application {
    String TAG="TAG::"+getClass().getName();
    /**
     * Set once by the first `onCreate`; every static helper below reads through it, so none may be
     * called before `onCreate` has run.
     */
    static App instance;
    FirebaseAnalytics mFirebaseAnalytics;
    Prefs prefs;

    public static long lastAdTime;
    public static long adInterval = 15;

    public static boolean appKilled, initiatedPurchase;
    CheckConnection chk;

    BillingManager iap;
    AppLifeCycleManager appLifeCycleManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // A second call returns early, so `instance` keeps pointing at the first object and
        // nothing below is set up twice.
        if (instance != null) {
            Log.i(TAG, "App called multiple times");
            return;
        } else {
            instance = this;
        }

        // Reset at launch because these statics survive for the life of the process and would
        // otherwise suppress the first app open ad.
        appKilled = false;
        initiatedPurchase = false;
        AdManager.adClicked = false;

        Adapty.activate(this, getResources().getString(R.string.adapty_key));

        // The Facebook SDK is set up only when the string form of `BibleVersions.en_niv` equals
        // "en_niv".
        if(String.valueOf(BibleVersions.en_niv).equals("en_niv")){
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.fullyInitialize();
            FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        sendEvent("app_open_total");

        // init too large tool
        TooLargeTool.startLogging(this);

        // Backdates `lastAdTime` by `adInterval` seconds, so the gap since it starts at the full
        // interval: with the default 15 the log below shows 15000 ms.
        lastAdTime = System.currentTimeMillis() - (App.adInterval * 1000);
        Log.i(TAG, "current - lastAdTime: " + (System.currentTimeMillis() - lastAdTime));

        prefs = new Prefs(this);
        chk=new CheckConnection(this);

        Log.i(TAG, "OnCreate: App");

        // Must run before `saveProductPrices` and `saveNotificationData`, which parse the `Remote`
        // strings these calls load from `Prefs`.
        defaultConfig();
        defaultRemoteConfig();
        saveProductPrices();
        saveNotificationData();

        Adapty.setFallbackPaywalls(Remote.adaptyFallback);

        // `Config.AdsRemoved` comes from `Prefs` via `defaultConfig` above, so a stored purchase
        // means no app open ads are ever loaded in this process.
        if (!Config.AdsRemoved)
            appLifeCycleManager = new AppLifeCycleManager(this);

        // ONE SIGNAL NOTIFICATIONS
        OneSignal.initWithContext(this);
        OneSignal.setAppId(getString(R.string.onesignal_appid));
        OneSignal.sendTag("time", "null");
        OneSignal.setNotificationOpenedHandler(result -> {
            sendEvent("onesignal_notification_clicked");

            // The empty defaults mean a payload without additional data or without a "type" key (a
            // `JSONException`) still opens `Splash`, with an empty type and no url extra.
            String type = "", URL = "";
            try {
                JSONObject data = result.getNotification().getAdditionalData();
                if (data != null)
                    type = data.getString("type");
                URL = result.getNotification().getLaunchURL();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(getApplicationContext(), Splash.class);
            intent.putExtra("type", type);

            // The launch URL is passed on only for notifications whose type is "url"; other types
            // get just the type extra.
            if(type.equals("url"))
                intent.putExtra("url", URL);

            // Needed because the activity is started from the application context, which has no
            // task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        Log.i(TAG, "onesignal app id: "+getString(R.string.onesignal_appid));
        Log.i(TAG, "onesignal id: "+OneSignal.getDeviceState().getUserId());

        // REMOTE CONFIG
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Allows a fresh fetch at most every 60 seconds; the SDK serves a cached copy for requests
        // within that window.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60)
                .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Supplies the values that the `getString` and `getBoolean` calls return for keys the
        // server does not send.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // Runs asynchronously, so until it completes the app uses the values restored from
        // `Prefs`; a failed fetch changes nothing.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Remote.splashTime = Integer.parseInt(mFirebaseRemoteConfig.getString("splash_time"));
                        Remote.ratePopupWrapper = mFirebaseRemoteConfig.getBoolean("rate_popup_wrapper");
                        Remote.ratePopupInterval = Integer.parseInt(mFirebaseRemoteConfig.getString("rate_popup_interval"));
                        Remote.adInterval = Integer.parseInt(mFirebaseRemoteConfig.getString("ad_interval"));
                        Remote.versionCode = Integer.parseInt(mFirebaseRemoteConfig.getString("version_code"));
                        Remote.versionName = mFirebaseRemoteConfig.getString("version_name");
                        Remote.versionDesc = mFirebaseRemoteConfig.getString("version_desc");
                        Remote.chapterCompleteAd = mFirebaseRemoteConfig.getBoolean("chapter_complete_ad");
                        Remote.removeAdsInfo = mFirebaseRemoteConfig.getString("remove_ads_info");
                        Remote.notificationData = mFirebaseRemoteConfig.getString("notification");
                        Remote.adaptyFallback = mFirebaseRemoteConfig.getString("adapty_fallback");
                        Remote.collectEmail = Integer.parseInt(mFirebaseRemoteConfig.getString("collect_email"));

                        // save locally
                        prefs.setInt(Prefs.Remote.SPLASH_TIME, Remote.splashTime);
                        prefs.setBoolean(Prefs.Remote.RATE_POPUP_WRAPPER, Remote.ratePopupWrapper);
                        prefs.setInt(Prefs.Remote.RATE_POPUP_INTERVAL, Remote.ratePopupInterval);
                        prefs.setInt(Prefs.Remote.AD_INTERVAL, Remote.adInterval);
                        prefs.setInt(Prefs.Remote.VERSION_CODE, Remote.versionCode);
                        prefs.setString(Prefs.Remote.VERSION_NAME, Remote.versionName);
                        prefs.setString(Prefs.Remote.VERSION_DESC, Remote.versionDesc);
                        prefs.setBoolean(Prefs.Remote.CHAPTER_COMPLETE_AD, Remote.chapterCompleteAd);
                        prefs.setString(Prefs.Remote.REMOVE_ADS_INFO, Remote.removeAdsInfo);
                        prefs.setString(Prefs.Remote.NOTIFICATION_DATA, Remote.notificationData);
                        prefs.setString(Prefs.Remote.ADAPTY_FALLBACK, Remote.adaptyFallback);
                        prefs.setInt(Prefs.Remote.COLLECT_EMAIL, Remote.collectEmail);

                        
                        // update
                        saveProductPrices();
                        saveNotificationData();

                        Adapty.setFallbackPaywalls(Remote.adaptyFallback);

                        // Billing is created only after a successful fetch, because
                        // `IAP.productId` comes from the fetched data; until then the static
                        // billing helpers return "err" or false.
                        iap = new BillingManager(this);
                        iap.setOnBillingListener(new OnBilling() {
                            @Override
                            public void onBillingInitialized() {
                                // Prices can be read only after billing is initialized, since
                                // before that the manager has no product details to report.
                                IAP.removeAdsPrice = App.getProductPrice(IAP.productId);
                                IAP.removeAdsOriginalPrice = App.getNonOfferPrice(IAP.productId);
                                MainActivity.completeIAPInfo();
                            }

                            @Override
                            public void onQueryAlreadyPurchased(boolean purchased) {
                                // Stores the result through `setAdsRemoved`, so the purchase state
                                // also survives restarts.
                                App.setAdsRemoved(purchased);
                            }
                        });
                    }
                });
    }

    /**
     * Parses `Remote.removeAdsInfo` into the `IAP` fields, for example a `sub_duration` of "month"
     * gives `subDuration` "per month". A missing key or bad JSON only prints the error, leaving
     * fields before the failing key updated and later ones unchanged; `product_type` must name an
     * `IAPType` constant, since `valueOf` rejects any other text.
     */
    public static void saveProductPrices(){
        try {
            JSONObject jsonObject = new JSONObject(Remote.removeAdsInfo);
            IAP.paywallId = jsonObject.getString("paywall_id");
            IAP.productId = jsonObject.getString("product_id");
            IAP.productType = IAP.IAPType.valueOf(jsonObject.getString("product_type"));
            IAP.trialInfo = jsonObject.getString("trial");
            IAP.desc = jsonObject.getString("desc");
            IAP.discount = Integer.parseInt(jsonObject.getString("discount"));
            IAP.subDuration = "per " + jsonObject.getString("sub_duration");
            IAP.offer = jsonObject.getString("offer");

        } catch (JSONException err) {
            err.printStackTrace();
        }
    }
    /**
     * Each field is read from `Prefs` with its current static value as the fallback, so a fresh
     * install keeps the defaults of `Config`; only `SelectedBookName` falls back to the Genesis
     * string resource.
     */
    void defaultConfig(){
        Log.i(TAG, "Default Config");

        Config.AdsRemoved = prefs.getBoolean(Prefs.Config.REMOVE_ADS, Config.AdsRemoved);
        Config.DBDownloaded = prefs.getBoolean(Prefs.Config.DB_DOWNLOAD, Config.DBDownloaded);
        Config.NotificationDeniedCount = prefs.getInt(Prefs.Config.NOTIFICATION_PERMISSION_DENIED_COUNT, Config.NotificationDeniedCount);

        Config.SelectedBook = prefs.getString(Prefs.Config.SELECTED_BOOK, Config.SelectedBook);
        Config.SelectedBookName = prefs.getString(Prefs.Config.SELECTED_BOOK_NAME, getString(R.string.genesis));
        Config.SelectedChapter = prefs.getInt(Prefs.Config.SELECTED_CHAPTER, Config.SelectedChapter);
        Config.VerseScrollPos = prefs.getInt(Prefs.Config.VERSE_SCROLL_POS, Config.VerseScrollPos);

        Config.NotificationTime = prefs.getInt(Prefs.Config.NOTIFICATION_TIME, Config.NotificationTime);
        Config.NotificationOn = prefs.getBoolean(Prefs.Config.NOTIFICATION, Config.NotificationOn);

        // From Android 13 (TIRAMISU) notification permission must be granted at runtime and is
        // checked here; older versions have no such permission, so it counts as granted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            Config.NotificationPermission = Notifications.checkPermission(this, Notifications.Permissions.notificationPermission);
        } else {
            Config.NotificationPermission = true;
        }
    }
    /**
     * Same pattern as `defaultConfig`: stored remote values win, otherwise the statics in `Remote`
     * remain, except `adaptyFallback`, whose fallback is a string resource.
     */
    void defaultRemoteConfig(){
        Remote.splashTime = prefs.getInt(Prefs.Remote.SPLASH_TIME, Remote.splashTime);
        Remote.ratePopupWrapper = prefs.getBoolean(Prefs.Remote.RATE_POPUP_WRAPPER, Remote.ratePopupWrapper);
        Remote.ratePopupInterval = prefs.getInt(Prefs.Remote.RATE_POPUP_INTERVAL, Remote.ratePopupInterval);
        Remote.adInterval = prefs.getInt(Prefs.Remote.AD_INTERVAL, Remote.adInterval);
        Remote.versionCode = prefs.getInt(Prefs.Remote.VERSION_CODE, Remote.versionCode);
        Remote.versionName = prefs.getString(Prefs.Remote.VERSION_NAME, Remote.versionName);
        Remote.versionDesc = prefs.getString(Prefs.Remote.VERSION_DESC, Remote.versionDesc);
        Remote.chapterCompleteAd = prefs.getBoolean(Prefs.Remote.CHAPTER_COMPLETE_AD, Remote.chapterCompleteAd);
        Remote.removeAdsInfo = prefs.getString(Prefs.Remote.REMOVE_ADS_INFO, Remote.removeAdsInfo);
        Remote.notificationData = prefs.getString(Prefs.Remote.NOTIFICATION_DATA, Remote.notificationData);
        Remote.adaptyFallback = prefs.getString(Prefs.Remote.ADAPTY_FALLBACK, getString(R.string.adapty_fallback));
        Remote.collectEmail = prefs.getInt(Prefs.Remote.COLLECT_EMAIL, Remote.collectEmail);
    }

    /**
     * Unlike `saveProductPrices`, a JSON error here is rethrown as a `RuntimeException`, so
     * notification data without a title, content or image key stops `onCreate` or the fetch
     * listener that called this.
     */
    public static void saveNotificationData(){
        try {
            JSONObject NotificationInfoJSON = new JSONObject(Remote.notificationData);
            Notifications.title = NotificationInfoJSON.getString("title");
            Notifications.content = NotificationInfoJSON.getString("content");
            Notifications.image = NotificationInfoJSON.getString("image");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Delegates to the billing manager; "err" is returned until the first successful remote config
     * fetch has created it.
     */
    public static String getProductPrice(String productId){
        if(instance.iap != null){
            return instance.iap.getProductPrice(productId);
        }

        return "err";
    }
    /**
     * Adds a leading space (" per month"), unlike `IAP.subDuration`, which is built as "per
     * month".
     */
    public static String getSubDuration(String productId){
        if(instance.iap != null){
            return " per " + instance.iap.getSubDuration(productId);
        }

        return "err";
    }
    public static String getNonOfferPrice(String productId){
        if(instance.iap != null){
            return instance.iap.getNonOfferPrice(productId);
        }

        return "err";
    }
    /**
     * False both when billing is off and when no billing manager exists yet.
     */
    public static boolean isBillingOn(){
        if(instance.iap != null){
            return instance.iap.isBillingOn();
        }

        return false;
    }
    public static boolean isPremiumPurchased(){
        if(instance.iap != null){
            return instance.iap.isPremiumPurchased();
        }

        return false;
    }
    /**
     * Setting `initiatedPurchase` first stops `AppLifeCycleManager.onStart` from showing an app
     * open ad when the user returns from the purchase screen; without a billing manager the call
     * does nothing.
     */
    public static void buyProduct(Activity activity, String productId){
        if(instance.iap != null){
            initiatedPurchase = true;
            instance.iap.buyProduct(activity, productId);
        }
    }
    /**
     * Replaces the listener set in `onCreate`, so after this call that listener's price and
     * purchase updates stop running.
     */
    public static void setOnBillingListener(OnBilling listener){
        if(instance.iap != null){
            instance.iap.setOnBillingListener(listener);
        }
    }

    /**
     * Copies every map entry into the bundle as a string parameter of the analytics event.
     */
    public static void sendEvent(String id, HashMap<String, String> data){
        Bundle bundle = new Bundle();
        for (String key : data.keySet()) {
            bundle.putString(key, data.get(key));
        }

        instance.mFirebaseAnalytics.logEvent(id, bundle);
    }
    /**
     * A null bundle logs the event with no parameters.
     */
    public static void sendEvent(String id){
        instance.mFirebaseAnalytics.logEvent(id, null);
    }
    /**
     * Marks the app as killed so the next foreground start shows no ad, then ends the process
     * after one second. `new Handler()` binds to the calling thread's looper, so this must be
     * called from a thread that has one, such as the main thread.
     */
    public static void Kill(){
        appKilled = true;
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            System.exit(0);
        }, 1000);
    }

    /**
     * Each setter updates the static value and writes it to `Prefs`, so `defaultConfig` restores
     * it on the next launch.
     */
    public static void setAdsRemoved(boolean val){
        Config.AdsRemoved = val;
        instance.prefs.setBoolean(Prefs.Config.REMOVE_ADS, Config.AdsRemoved);
    }
    public static void setDBDownloaded(boolean val){
        Config.DBDownloaded = val;
        instance.prefs.setBoolean(Prefs.Config.DB_DOWNLOAD, Config.DBDownloaded);
    }
    public static void increaseNotificationDeniedCount(){
        Config.NotificationDeniedCount ++;
        instance.prefs.setInt(Prefs.Config.NOTIFICATION_PERMISSION_DENIED_COUNT, Config.NotificationDeniedCount);
    }
    /**
     * Converts using the screen density, for example 16 dp at density 2.0 gives 32.0 px.
     */
    public static float dpToPixel(int dps){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, instance.getResources().getDisplayMetrics());
    }
}
