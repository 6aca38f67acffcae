/*
 * Receives changed ids together with the changed rows as column-name maps.
 */
package holy.bible.verses.app.interfaces;

import java.util.ArrayList;
import java.util.HashMap;

public interface IOnDataRefresh {
    void OnDataRefresh(ArrayList<String> changedIds, ArrayList<HashMap<String, String>> changedIdsData);
}
