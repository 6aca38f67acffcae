/*
 * Groups static helpers and constants used across the app: a dp-to-pixel conversion, the epoch
 * time of the next occurrence of a daily clock time, two launchers for the system share sheet, a
 * table of gradient colour pairs, and name constants for analytics events and for database tables
 * and columns. All members are static, so callers use them without an instance. shareVerse reads
 * the shared Config.SelectedBookName, so that field must already hold the current book's name when
 * it is called.
 */
package holy.bible.verses.app.helpers.configs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;

import holy.bible.verses.app.R;

import java.util.Calendar;

public class K {

    /**
     * Mutable counter shared by every user of the class; nothing in this class reads or changes
     * it.
     */
    public static int SESSION_COUNT = 0;

    /**
     * Seven rows, each a start and end colour as packed colour ints. Color.parseColor runs once,
     * when the class is first loaded, and throws IllegalArgumentException on a malformed string,
     * so one bad entry fails the first use of K.
     */
    static public int[][] gradients = {
            {Color.parseColor("#0f99e5"), Color.parseColor("#71c9cb")},
            {Color.parseColor("#f77d8a"), Color.parseColor("#efb14c")},

            {Color.parseColor("#e54e77"), Color.parseColor("#bb70e6")},
            {Color.parseColor("#1aa083"), Color.parseColor("#d8d164")},
            {Color.parseColor("#0494e7"), Color.parseColor("#7dcec9")},
            {Color.parseColor("#083ed0"), Color.parseColor("#32cdf9")},
            {Color.parseColor("#e54e77"), Color.parseColor("#bc6fe6")},
    };

    /**
     * Scales dp by the screen's horizontal dots per inch relative to the 160 baseline, then rounds
     * to the nearest pixel; for example, with xdpi 320, 10 dp gives 10 * 2.0 = 20 px.
     */
    static public int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Reads time as HHMM, so 930 means 09:30 (hours 9, minutes 30) and 1815 means 18:15. It
     * returns the epoch milliseconds of that time later today in the device's time zone, or
     * tomorrow once today's minute has been reached.
     */
    static public long epochTime(int time) {
        int hours = time / 100;
        int minutes = time % 100;

        Calendar calendar = Calendar.getInstance();
        // An equal hour and minute counts as already reached. For example, at 10:05 with time 930,
        // 10 > 9 so a day is added and the result is 09:30 tomorrow; at 08:00 it stays today.
        // Adding to DAY_OF_YEAR carries over into the next month or year.
        if (calendar.get(Calendar.HOUR_OF_DAY) > hours || (calendar.get(Calendar.HOUR_OF_DAY) == hours && calendar.get(Calendar.MINUTE) >= minutes)) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        // The day is moved first and the clock fields are set afterwards, so the date from the
        // check above is kept.
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        // Seconds are zeroed so the result falls at the start of the chosen minute.
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTimeInMillis();
    }

    static public void shareVerse(Context context, String verse, String chapter, String verseNum) {
        // Message is the verse, then the current book name, localized chapter and verse labels
        // with their numbers, then a read-more line with the app name and this package's store
        // page address.
        String shareText = verse + "\n\n" + Config.SelectedBookName+ " : "
                + context.getResources().getString(R.string.chapter)
                + " " + chapter+" "
                + context.getResources().getString(R.string.verse)
                + " "+verseNum+"\n\n"
                + context.getResources().getString(R.string.read_more) + " "
                + context.getResources().getString(R.string.app_name) +
                "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName();

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        // The chooser titled with share_via makes the user pick the target app each time instead
        // of going to a remembered default.
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_via)));
    }

    static public void shareApp(Context context) {
        // Same chooser flow as shareVerse, but the message is only the share_text string followed
        // by the store page address for this package.
        String shareText = context.getResources().getString(R.string.share_text)
                + "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName();

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_via)));
    }

    /**
     * Event names passed to App.sendEvent; each value equals its field name.
     */
    static public class Event {
        public static final String
                app_opened = "app_opened",
                bible_version_change_ = "bible_version_change_",
                onesignal_notification_received = "onesignal_notification_received",
                onesignal_notification_clicked = "onesignal_notification_clicked",
                change_book_open = "change_book_open",
                change_chapter = "change_chapter",
                favorite_verse = "favorite_verse",
                search_screen = "search_screen",
                verse_details = "verse_details",
                app_to_foreground = "app_to_foreground",
                app_destroyed = "app_destroyed",
                app_to_background = "app_to_background",
                remove_ads_ = "remove_ads_",
                ad_removed_ = "ad_removed_",
                rating = "rating",
                daily_notification_on = "daily_notification_on",
                daily_notification_off_ = "daily_notification_off_",
                daily_notification_alarm = "daily_notification_alarm",
                daily_notification_received = "daily_notification_received",
                daily_notification_clicked = "daily_notification_clicked",
                user_favorite_verse = "user_favorite_verse",
                chapter_completed = "chapter_completed",
                book_completed = "book_completed",
                app_open_splash = "app_open_splash",
                app_open_normal = "app_open_normal",
                app_open_total = "app_open_total",
                app_open_ad_removed = "app_open_ad_removed",
                change_book = "change_book",
                splash_closed_with_ad = "splash_closed_with_ad",
                splash_closed_without_ad = "splash_closed_without_ad",
                splash_closed_ad_removed = "splash_closed_ad_removed",
                splash_closed_ad_crashed = "splash_closed_ad_crashed",
                splash_closed_first_session = "splash_closed_first_session",
                splash_closed_no_internet = "splash_closed_no_internet",
                splash_sent_to_bg = "splash_sent_to_bg",
                splash_int_requested = "splash_int_requested",
                splash_int_loaded = "splash_int_loaded",
                splash_int_load_failed = "splash_int_load_failed",
                splash_int_displayed = "splash_int_displayed",
                splash_int_clicked = "splash_int_clicked",
                splash_int_closed = "splash_int_closed";

        /**
         * Keys for parameters sent along with events.
         */
        public static class Param {
            public static final String
                    book = "book",
                    chapter = "chapter";
        }
    }

    /**
     * Table names. Unlike the column constants these are not final, so any code may reassign them,
     * and every later reader sees the new name.
     */
    static public class DB {
        public static String
                books_name = "books",
                verses_name = "verses",
                progress_name = "progress";

        /**
         * Column names of the books table.
         */
        public static class books {
            public static final String
                    id = "id",
                    name = "name",
                    chapterNum = "chapterNum";
        }

        /**
         * Column names of the verses table.
         */
        public static class verses {
            public static final String
                    id = "id",
                    bookId = "bookId",
                    chapter = "chapter",
                    favorite = "favorite",
                    verseNum = "verseNum";
            /**
             * Not final, unlike its sibling columns, so the verse column name can be changed at
             * runtime.
             */
            public static String verse = "verse";
        }

        /**
         * Column names of the progress table.
         */
        public static class progress {
            public static final String
                    id = "id",
                    bookId = "bookId",
                    chapterId = "chapterId",
                    versesDone = "versesDone",
                    completedChapters = "completedChapters";
        }
    }

}
