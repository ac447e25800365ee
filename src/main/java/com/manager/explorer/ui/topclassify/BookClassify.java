/*
 * Builds the book category's entries: when the base constructor calls initItems, a fresh list gets
 * recently-opened, recently-created and office entries with types 0, 3 and 4. getClassifyType
 * returns 0, and the title comes from a string resource.
 */
package com.manager.explorer.ui.topclassify;

import android.content.Context;

import com.velvatra.exfile.explorer.exmanager.R;

import java.util.ArrayList;

public class BookClassify extends CategoryClassify {

	public BookClassify(String key, Context context) {
		super(key, context);
	}

	@Override
	public void initItems() {
		// A new list is needed first, because addItem adds nothing while items is null.
		items = new ArrayList<ClassifyItem>();
		addItem(new ClassifyItem(recentOpenKey, R.drawable.category_recentlyplay,
				R.string.classify_recently_open, 0));
		addItem(new ClassifyItem(recentCreateKey, R.drawable.category_created,
				R.string.classify_recently_create, 3));
		addItem(new ClassifyItem(officeKey, R.drawable.category_office,
				R.string.classify_work, 4));
	}

	@Override
	protected int getClassifyType() {
		return 0;
	}

	@Override
	public String getTitle() {
		return context.getResources().getString(R.string.book_content_title);
	}

}
