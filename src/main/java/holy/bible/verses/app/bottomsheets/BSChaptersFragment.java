/*
 * Bottom sheet grid of a book's chapter numbers; tapping one moves MainActivity's book fragment to
 * that chapter and closes the sheet. newInstance puts the chapter list and the read-chapter list
 * into the arguments. The highlight reads Config.SelectedChapter each time a cell is drawn. A grid
 * position is the 0-based chapter index that selectChapter and Config.SelectedChapter use.
 */
package holy.bible.verses.app.bottomsheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.helpers.configs.Config;

import java.util.ArrayList;

/**
 * The book's chapters; read ones carry a tick, the current one is highlighted. The lists are the
 * book fragment's own, so chapters read later show when the sheet opens again.
 */
public class BSChaptersFragment extends BottomSheetDialogFragment {

    public static BSChaptersFragment newInstance(ArrayList<String> chaptersNum, int selectedChapter,
                                                 ArrayList<String> completedChapters) {
        BSChaptersFragment fragment = new BSChaptersFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("chaptersNum", chaptersNum);
        args.putStringArrayList("completedChapters", completedChapters);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gvChapters = (GridView) inflater.inflate(R.layout.bs_chapters, container, false);
        // Read chapters are matched by string, so entries must be written exactly as in
        // chaptersNum, for example "3".
        ArrayList<String> completedChapters = getArguments().getStringArrayList("completedChapters");
        gvChapters.setAdapter(new ArrayAdapter<String>(requireContext(), R.layout.item_chapter,
                getArguments().getStringArrayList("chaptersNum")) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView tvChapter = (TextView) super.getView(position, convertView, parent);
                String chapter = getItem(position);
                // A read chapter "3" shows as "3 ✓".
                tvChapter.setText(completedChapters.contains(chapter) ? chapter + " ✓" : chapter);
                // Colour order: the current position takes the accent colour even when it has been
                // read, then read chapters, then the plain bar colour.
                tvChapter.setBackgroundColor(ContextCompat.getColor(getContext(),
                        position == Config.SelectedChapter ? R.color.accent
                                : completedChapters.contains(chapter) ? R.color.read : R.color.bar));
                return tvChapter;
            }
        });
        gvChapters.setOnItemClickListener((parent, view, position, id) -> {
            ((MainActivity) requireActivity()).bookFragment.selectChapter(position);
            dismiss();
        });
        return gvChapters;
    }
}
