package com.manager.explorer.ui.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The drop-down of the app manager's categories: the user's apps, the system apps and the APK
 * files on storage.
 */
public class CategoryAdapter2 extends BaseAdapter {

    public static class CategoryItem {
        public final String path;
        public final String title;

        public CategoryItem(String path, String title) {
            this.path = path;
            this.title = title;
        }
    }

    private final Context context;
    /**
     * Order here is the display order: user apps, system apps, then APK files.
     */
    private final List<CategoryItem> items = new ArrayList<CategoryItem>();

    public CategoryAdapter2(Context context) {
        this.context = context;
        items.add(new CategoryItem("app://user", context.getString(R.string.app_manager_category_user)));
        items.add(new CategoryItem("app://system", context.getString(R.string.app_manager_category_system)));
        items.add(new CategoryItem("apk://", context.getString(R.string.app_manager_category_all_apk)));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CategoryItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id; it stays stable because the list never changes after
        // construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is and only its text is replaced; the cast relies on
        // analysis_pop_item having a TextView as its root.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(context).inflate(R.layout.analysis_pop_item, parent, false);
        }
        view.setText(items.get(position).title);
        return view;
    }
}
