/*
 * Base for a classify panel. The constructor stores key and context, then calls onBeforeInit and
 * initItems, so subclasses fill items before their own constructor bodies and field initializers
 * run. buildRows takes the views from createViews and packs them into horizontal LinearLayouts,
 * getColumnCount per row, padding the last row with blank weighted views.
 */
package com.manager.explorer.ui.topclassify;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.velvatra.exfile.explorer.exmanager.R;

import java.util.ArrayList;
import java.util.List;

public abstract class TopClassify {

	protected List<ClassifyItem> items = null;
	protected String key;
	protected Context context;

	public TopClassify(String key, Context context) {
		this.context = context;
		this.key = key;
		onBeforeInit();
		initItems();
	}

	protected void onBeforeInit() {
	}

	public abstract void initItems();

	public abstract List<View> createViews();

	public abstract int getColumnCount();

	public List<View> buildRows() {
		List<View> rows = null;
		List<View> childs = createViews();
		int childCount = childs.size();
		if (childs != null && childCount > 0) {
			rows = new ArrayList<View>();

			// Example: 7 views in 3 columns give (7-1)/3+1 = 3 rows, and 7%3 = 1 leaves addCount =
			// 3-1 = 2 blank views to end the last row.
			int rowCount = (childCount - 1) / getColumnCount() + 1;
			int addCount = 0;

			int left = childCount % getColumnCount();
			if (left != 0) {
				addCount = getColumnCount() - left;
			}

			for (int row = 0; row < rowCount; row++) {
				LinearLayout linearLayout = new LinearLayout(context);

				if (this instanceof TopClassifyController) {
					final int paddingTop = context
							.getResources()
							.getDimensionPixelSize(R.dimen.dp_10);
					linearLayout.setPadding(0, paddingTop, 0, 0);
				}

				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// With several columns each view gets width 0 and weight 1, so the columns share
				// the row width equally; a single column fills the row.
				if (getColumnCount() > 1) {
					layoutParams = new LayoutParams(0,
							LayoutParams.WRAP_CONTENT, 1.0f);
				}

				for (int i = getColumnCount() * row; i < childCount; i++) {
					if (i < (row + 1) * getColumnCount()) {
						linearLayout.addView(childs.get(i), layoutParams);
					}
				}
				// 填充空位
				if (row == rowCount - 1 && addCount != 0) {
					for (int i = 0; i < addCount; i++) {
						linearLayout.addView(new View(context),
								new LayoutParams(0, 1, 1.0f));
					}
				}

				rows.add(linearLayout);
			}
		}

		return rows;
	}

	/**
	 * Both addItem forms do nothing while items is null, so initItems must create the list before
	 * adding.
	 */
	protected void addItem(String key, int iconResId, int titleResId, int gridEnterId) {
		if (items != null) {
			ClassifyItem item = new ClassifyItem(key, iconResId, titleResId, gridEnterId);
			items.add(item);
		}
	}
	
	public void addItem(ClassifyItem item) {
		if (items != null) {
			items.add(item);
		}
	}

	protected String getString(int strId) {
		if (context != null) {
			return context.getString(strId);
		}
		return "";
	}

	public String getTitle() {
		return "";
	}

}
