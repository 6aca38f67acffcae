/*
 * Bible versions the code can name: the two constants en_niv and en_kjv.
 */
package holy.bible.verses.app.helpers.configs;

public enum BibleVersions {
    en_niv, en_kjv
}
