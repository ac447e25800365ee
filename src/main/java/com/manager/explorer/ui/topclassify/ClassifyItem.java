/*
 * Holds one classify entry in public, mutable fields: a key, either icon and title resource ids or
 * a url, an optional type, a tag, a view type and loaded stats. visible starts true.
 */
package com.manager.explorer.ui.topclassify;

public class ClassifyItem {

	public String key;
	public String url;
	public int iconRes;
	public int titleRes;
	public Object tag;
	public ClassifyStatsLoader.CategoryStat stats;
	
	public int type;
	public int viewType;
	public boolean visible = true;

	/**
	 * type stays 0 with this constructor.
	 */
	public ClassifyItem(String key, int iconRes, int titleRes) {
		this.key = key;
		this.iconRes = iconRes;
		this.titleRes = titleRes;
	}
	
	public ClassifyItem(String key, int iconRes, int titleRes, int type) {
		this.key = key;
		this.iconRes = iconRes;
		this.titleRes = titleRes;
		this.type = type;
	}
	
	public ClassifyItem(String key, String url) {
		this.key = key;
		this.url = url;
	}

}
