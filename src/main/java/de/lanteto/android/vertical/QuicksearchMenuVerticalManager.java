/*
 * Keeps a process-wide table from search-term names to Vertical objects. The table is filled from
 * a server JSON array and then queried with quick-search items to find which verticals apply.
 * getInstance creates the single manager on first call. initWithServerResponse must run before
 * lookups can return anything, because the table starts empty.
 */
package de.lanteto.android.vertical;

import de.lanteto.android.quicksearch.QuickSearchIconAbstract;
import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuicksearchMenuVerticalManager {

	private static QuicksearchMenuVerticalManager mInstance;
	
	private Hashtable<String, Vertical> mY3AppSearchTermToVerticalMapping;
	
	private QuicksearchMenuVerticalManager() {
		mY3AppSearchTermToVerticalMapping = new Hashtable<String, Vertical>();
	}
	
	public static QuicksearchMenuVerticalManager getInstance() {
		if (mInstance == null) {
			mInstance = new QuicksearchMenuVerticalManager();
		}
		return mInstance;
	}
	
	public void initWithServerResponse(JSONArray quicksearchVerticalsJSONArray) {
		if (quicksearchVerticalsJSONArray != null) {
			try {
				for (int i = 0; i < quicksearchVerticalsJSONArray.length(); i++) {
					JSONObject vertical = quicksearchVerticalsJSONArray.getJSONObject(i);
					// Each entry is keyed by its "name", so a repeated name replaces the earlier
					// Vertical; a JSONException stops the loop but keeps the entries already
					// stored.
					mY3AppSearchTermToVerticalMapping.put(vertical.optString("name"), new Vertical(vertical.optString("url"), vertical.optJSONArray("images"), vertical.optJSONArray("imagesTabletLandscape")));
				}
			} catch (JSONException e) {
				LogWrapper.d("Vertical", "Error parsing vertical object: " + e);
			}
		}
	}
	
	public ArrayList<Vertical> getVerticalsForQuicksearchItems(ArrayList<QuickSearchIconAbstract> itemList) {
		ArrayList<Vertical> verticalList = new ArrayList<Vertical>();
		
		// A key's Vertical is added at most once, as soon as any item's trade matches it ignoring
		// case, so the result follows the table's iteration order rather than the item list.
		Set<String> keys = mY3AppSearchTermToVerticalMapping.keySet();
		for (String key : keys) {
			for (int i = 0; i < itemList.size(); i++) {
				if (itemList.get(i).getTrade().equalsIgnoreCase(key)) {
					verticalList.add(mY3AppSearchTermToVerticalMapping.get(key));
					break;
				}
			}
		}
		
		return verticalList;
	}

}
