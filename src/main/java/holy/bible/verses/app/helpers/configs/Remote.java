/*
 * Holds default settings in public mutable static fields; other code overwrites them in place, and
 * every reader then sees the new value. The daily alarm receiver and worker, for instance, replace
 * notificationData with the copy saved in preferences.
 */
package holy.bible.verses.app.helpers.configs;

public class Remote {

    public static int
            collectEmail = 0,
            splashTime = 7,
            adInterval = 15,
            ratePopupInterval = 3,
            versionCode = 100;

    /**
     * removeAdsInfo and notificationData are JSON text. notificationData carries title, content
     * and image keys and is the default when preferences hold no saved copy.
     */
    public static String
            versionName = "1.0.0",
            versionDesc = "An update is available on the app store. Please update the app for better performance.",
            removeAdsInfo = "{\"paywall_id\":\"bible_products\", \"product_id\": \"bible_remove_ads\", " +
                    "\"product_type\": \"iap\", \"trial\": \"\", " +
                    "\"desc\": \"Upgrade to our ad-free experience\nEnjoy uninterrupted app usage like never before!\", " +
                    "\"discount\": \"50\"," +
                    "\"offer\": \"LIMITED TIME OFFER\"" +
                    "}",
            adaptyFallback = "",
            notificationData = "{" +
                    "  \"title\": \"Read what God has to say today. \uD83D\uDE4F\uD83D\uDE4F\"," +
                    "  \"content\": \"Fill your day with positivity by checking out today's verse.\"," +
                    "  \"image\": \"https://notifications.example/Projects/bible/notification_image.php\"" +
                    "}";

    /**
     * Starts false, the default for an uninitialized boolean field.
     */
    public static boolean chapterCompleteAd;

    public static boolean ratePopupWrapper = true;
}
