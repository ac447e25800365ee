/*
 * Loads a sort order for classify entries from CMS config data. The loader is registered under an
 * encoded key, and parseResponse turns response text into a SortConfigData through ConfigLoader.
 * That object's parseJson copies the sortarry JSON array into sortArray. The last parsed result is
 * kept for getSortConfig, and getInstance looks this loader up in ModuleRegistry under the same
 * key.
 */
package com.manager.explorer.ui.topclassify;

import android.text.TextUtils;

import com.manager.explorer.pop.app.messagebox.ModuleRegistry;

import controlfile.CmsResult;
import controlfile.CmsDataLoader;
import controlfile.ConfigLoader;
import controlfile.EncodedKeys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassifySortConfig extends CmsDataLoader {

	private SortConfigData config;

	public ClassifySortConfig() {
		super(EncodedKeys.classifySortKey, true);
	}

	@Override
	protected CmsResult parseResponse(String rc, int version,
			boolean parseAll) {
		// Empty or null text returns null and leaves any earlier config in place.
		if (TextUtils.isEmpty(rc)) {
			return null;
		}

		ConfigLoader<SortConfigData> parser = new ConfigLoader<>(
				new SortConfigData());
		try {
			parser.parse(rc);
		} catch (Exception ex) {
			onError(ex);
		}
		// Parse errors go to onError first; the config is replaced only when the parser produced a
		// result.
		if (parser.result != null) {
			config = (SortConfigData) parser.result;
			return parser.result;
		}
		return null;
	}

	public SortConfigData getSortConfig() {
		return config;
	}

	public class SortConfigData extends CmsResult {

		public String[] sortArray;

		@Override
		public void parseJson(JSONObject jsonObject) {
			super.parseJson(jsonObject);
			try {
				//json数组
				JSONArray array = jsonObject.getJSONArray("sortarry");
				sortArray = new String[array.length()];
				//取到 sortarry 中的值
				for (int i = 0; i < sortArray.length; i++) {
					sortArray[i] = array.optString(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static ClassifySortConfig getInstance() {
		// The cast requires that the handler registered under this key is a ClassifySortConfig.
		ClassifySortConfig instance = (ClassifySortConfig) ModuleRegistry
				.getInstance().getHandler(EncodedKeys.classifySortKey);
		return instance;
	}

}
