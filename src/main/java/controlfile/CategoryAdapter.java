package controlfile;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.manager.explorer.util.PathUtils;
import com.velvatra.exfile.explorer.exmanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The drop-down of what the storage analysis can look at: everything, each storage volume, and
 * each kind of file. The selected one is shown in bold.
 */
public class CategoryAdapter extends BaseAdapter {

    public static class CategoryItem {
        public final String path;
        public final String title;

        public CategoryItem(String path, String title) {
            this.path = path;
            this.title = title;
        }
    }

    private final Context context;
    private final List<CategoryItem> items = new ArrayList<CategoryItem>();
    private String selectedPath;

    public CategoryAdapter(Context context) {
        this.context = context;
        items.add(new CategoryItem("analysis://", context.getString(R.string.analysis_all)));
        // A system volume is titled by the internal or external storage string resource, and any
        // other volume by its storage name. Each title then gets the analysis_flag string after a
        // space.
        for (String root : PathUtils.getStorageRoots()) {
            String name = PathUtils.isSystemStorage(root)
                    ? context.getString(PathUtils.isInternalStorage(context, root) ? R.string.storage_internal : R.string.storage_external)
                    : PathUtils.getStorageName(root);
            items.add(new CategoryItem(root, name + " " + context.getString(R.string.analysis_flag)));
        }
        items.add(new CategoryItem("pic://", context.getString(R.string.analysis_photos)));
        items.add(new CategoryItem("video://", context.getString(R.string.analysis_video)));
        items.add(new CategoryItem("music://", context.getString(R.string.analysis_music)));
        items.add(new CategoryItem("book://", context.getString(R.string.analysis_document)));
        items.add(new CategoryItem("app://", context.getString(R.string.analysis_app)));
    }

    public void setSelectedPath(String path) {
        selectedPath = path;
        // Without the redraw, the previously selected row would stay bold until the rows were
        // bound again.
        notifyDataSetChanged();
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
        // The list never changes after the constructor, so a position is a stable id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight to TextView, so the root of the analysis_pop_item
        // layout must be a TextView.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(context).inflate(R.layout.analysis_pop_item, parent, false);
        }
        CategoryItem item = items.get(position);
        view.setText(item.title);
        // Until a path is set, every row is drawn in normal type.
        boolean selected = selectedPath != null && PathUtils.isSamePath(selectedPath, item.path);
        view.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }
}
