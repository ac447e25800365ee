package com.manager.explorer.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.fs.FileItem;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.IconLoader;

import java.util.List;

/**
 * The file cells of one clipboard entry: icon and name of each file. A tap on a cell reports its
 * position; a change of the data asks the owner to lay all cells out again.
 */
public class ClipboardGridAdapter extends BaseAdapter {

    public interface ActionListener {
        /** The whole set of cells changed and must be laid out again. */
        void onAllSelected();

        /** The cell at position was tapped. */
        void onItemSelected(int position);
    }

    private final Context context;
    private final List<FileItem> files;
    private ActionListener actionListener;
    private boolean useGrid;

    public ClipboardGridAdapter(Context context, List<FileItem> files) {
        this.context = context;
        this.files = files;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * In grid mode the cells show icons only, so many files fit; otherwise each shows its name.
     */
    public void setUseGrid(boolean useGrid) {
        this.useGrid = useGrid;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (actionListener != null) {
            actionListener.onAllSelected();
        }
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = ThemedLayoutInflater.wrap(context).inflate(R.layout.item_gridview_clipboard, parent, false);
        }
        FileItem file = files.get(position);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView name = (TextView) view.findViewById(R.id.name);
        icon.setImageDrawable(IconLoader.getIcon(file.getFileType().getKey()));
        name.setText(file.getName());
        name.setVisibility(useGrid ? View.GONE : View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onItemSelected(position);
                }
            }
        });
        return view;
    }
}
