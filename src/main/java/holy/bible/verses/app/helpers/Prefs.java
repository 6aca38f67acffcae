/*
 * Wraps one private SharedPreferences file named "Prefs" with typed getters and setters and holds
 * the key names used across the app, grouped into the Remote and Config sets plus a set of
 * top-level keys. Each setter writes one key and commits synchronously, so the value is on disk
 * when the call returns but the calling thread blocks until then.
 */
package holy.bible.verses.app.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    Context con;
    SharedPreferences prefs;

    public Prefs(Context con) {
        this.con = con;
        // Every Prefs instance opens the same named file, so a value written through one instance
        // is visible through any other.
        this.prefs = con.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
    }

    public void setString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit blocks until the write finishes, and its success result is ignored.
        editor.commit();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * The Boolean is unboxed for the editor, so a null value throws NullPointerException.
     */
    public void setBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * The default is unboxed as well, so a null default throws NullPointerException.
     */
    public Boolean getBoolean(String key, Boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void setInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void setFloat(String key, float value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    /**
     * Each key string equals its field name. Changing a string orphans values already saved under
     * the old key.
     */
    public static class Remote {
        public static String RATE_POPUP_INTERVAL = "RATE_POPUP_INTERVAL";
        public static String AD_INTERVAL = "AD_INTERVAL";
        public static String SPLASH_TIME = "SPLASH_TIME";
        public static String CHAPTER_COMPLETE_AD = "CHAPTER_COMPLETE_AD";
        public static String COLLECT_EMAIL = "COLLECT_EMAIL";
        public static String REMOVE_ADS_INFO = "REMOVE_ADS_INFO";
        public static String VERSION_NAME = "VERSION_NAME";
        public static String VERSION_CODE = "VERSION_CODE";
        public static String VERSION_DESC = "VERSION_DESC";
        public static String RATE_POPUP_WRAPPER = "RATE_POPUP_WRAPPER";
        public static String NOTIFICATION_DATA = "NOTIFICATION_DATA";
        public static String ADAPTY_FALLBACK = "ADAPTY_FALLBACK";
    }

    public static class Config {
        public static String SELECTED_BOOK = "SELECTED_BOOK";
        public static String SELECTED_BOOK_NAME = "SELECTED_BOOK_NAME";
        public static String SELECTED_CHAPTER = "SELECTED_CHAPTER";
        /**
         * The stored key is "CURRENT_SCROLL_POS" rather than the field name; it must stay that way
         * so saved scroll positions still load.
         */
        public static String VERSE_SCROLL_POS = "CURRENT_SCROLL_POS";
        public static String REMOVE_ADS = "REMOVE_ADS";
        public static String DB_DOWNLOAD = "DB_DOWNLOAD";
        public static String NOTIFICATION = "NOTIFICATION";
        public static String NOTIFICATION_TIME = "NOTIFICATION_TIME";
        public static String NOTIFICATION_PERMISSION_DENIED_COUNT = "NOTIFICATION_PERMISSION_DENIED_COUNT";
    }

    public static String TUTORIAL = "TUTORIAL";
    public static String GDPR = "GDPR";
    public static String RATED = "RATED";
    public static String APP_SESSION_COUNT = "APP_SESSION_COUNT";
    public static String USER_FAVORITE = "USER_FAVORITE";
    public static String EMAIL = "EMAIL";
    public static String EMAIL_SENT_TO_SERVER = "EMAIL_SENT_TO_SERVER";
    public static String LOGIN = "LOGIN";
    /**
     * Holds the WorkManager request id that Notifications.createAlarm writes and removeAlarm reads
     * back.
     */
    public static String NOTIFICATION_ID = "NOTIFICATION_ID";
    /**
     * Target time in epoch milliseconds, stored as a string by createAlarm.
     */
    public static String NOTIFICATION_EPOCH_TIME = "NOTIFICATION_EPOCH_TIME";
    public static String DATA_VERSION = "DATA_VERSION";
}
