package holy.bible.verses.app.helpers.configs;

/**
 * The user's settings while the app runs. App.defaultConfig loads them from Prefs, with these
 * values as the defaults.
 */
public class Config {

    public static boolean AdsRemoved, DBDownloaded, NotificationOn, NotificationPermission;

    /**
     * NotificationTime is packed as HHMM, as K.epochTime takes it (900 is 9:00).
     */
    public static int NotificationDeniedCount, SelectedChapter, VerseScrollPos, NotificationTime = 900;

    public static String SelectedBook = "1", SelectedBookName = "Genesis";
}
