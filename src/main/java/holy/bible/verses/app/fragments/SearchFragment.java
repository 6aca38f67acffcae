package holy.bible.verses.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import holy.bible.verses.app.R;
import holy.bible.verses.app.adapters.VersesAdapter;
import holy.bible.verses.app.helpers.DBHandler;
import holy.bible.verses.app.helpers.configs.K;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the verses whose text contains the search text. Favourite changes made here are kept in
 * changedIds / changedIdsData for MainActivity to pass on when search closes.
 */
public class SearchFragment extends Fragment {
    public ArrayList<String> changedIds = new ArrayList<>();
    public ArrayList<HashMap<String, String>> changedIdsData = new ArrayList<>();
    ArrayList<HashMap<String, String>> results = new ArrayList<>();
    VersesAdapter adapter;
    DBHandler db;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        db = new DBHandler(getActivity(), "bible", 1);
        // A new search starts with no changes to pass on.
        changedIds.clear();
        changedIdsData.clear();
        results.clear();
        adapter = new VersesAdapter(getActivity(), results, true, changedIds, changedIdsData, null);
        ((ListView) v.findViewById(R.id.lvResults)).setAdapter(adapter);
        return v;
    }

    /**
     * Called on every change of the search text, also after search has closed; without a view
     * there is nothing to show.
     */
    public void search(String text) {
        if (getView() == null)
            return;
        results.clear();
        if (!text.isEmpty())
            results.addAll(db.runQueryGetResult(DBHandler.VERSES_WITH_BOOK + " WHERE " + K.DB.verses_name + "."
                    + K.DB.verses.verse + " LIKE ?", "%" + text + "%"));
        adapter.notifyDataSetChanged();
    }
}
