/*
 * A bottom sheet dialog that keeps only a selected chapter index from its constructor arguments;
 * selectChapter overwrites that index, and nothing else is set up.
 */
package holy.bible.verses.app.bottomsheets;

import android.app.Activity;
import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

/**
 * Chapter picker sheet kept in step with the pager; nothing shows it.
 */
public class BSSelectChapterFragment extends BottomSheetDialog {
    int selectedChapter;

    public BSSelectChapterFragment(Context context, ArrayList<String> chaptersNum, ArrayList<String> completedChapters,
                                   Activity activity, int selectedChapter) {
        super(context);
        this.selectedChapter = selectedChapter;
    }

    public void selectChapter(int chapter) {
        selectedChapter = chapter;
    }
}
