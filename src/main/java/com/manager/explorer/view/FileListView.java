package com.manager.explorer.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.ui.autobackup.activity.AutoBackupFolderChooseActivity;
import com.manager.fs.FileItem;

import controlfile.PageHost;

/**
 * A list of folders chosen (or to choose) for a backup type. Each row shows the folder, its path
 * and a summary line the selector fills in; the button under the list is the selector's action.
 */
public class FileListView extends ConfirmExplorerPage {
    private boolean navigationEnabled = true;

    public FileListView(Context context, PageHost host) {
        super(context, host);
        setItemFactory(new RowFactory());
    }

    /**
     * Whether a tap on a folder opens it (when the selector leaves the tap to the page).
     */
    public void setNavigationEnabled(boolean enabled) {
        navigationEnabled = enabled;
    }

    @Override
    protected void onEntryTapped(RecyclerView parent, View view, int position) {
        FileItem item = getItem(position);
        if (navigationEnabled && item != null && item.getFileType().isDirectory()) {
            openPath(item.getPath());
            return;
        }
        super.onEntryTapped(parent, view, position);
    }

    public void showLoading() {
        showProgressOnly();
    }

    public void hideLoading() {
        showContent();
    }

    public TextView getActionButton() {
        return getConfirmButton();
    }

    @Override
    protected void onConfirmClick() {
        if (selector != null) {
            selector.onActionButtonClick();
        }
    }

    /**
     * Opens the folder chooser of the screen (mode 2).
     */
    public void startChooser(int mode) {
        if (activity instanceof AutoBackupFolderChooseActivity) {
            ((AutoBackupFolderChooseActivity) activity).setMode(mode);
        }
    }

    /**
     * A row: icon, name, path and the summary line.
     */
    public static class ItemHolder extends GridViewHolder {
        public TextView pathView;
        public SummaryView summaryView;

        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The summary line of a row: up to three parts, the empty ones left out.
     */
    public static class SummaryView {
        private final TextView textView;

        public SummaryView(TextView textView) {
            this.textView = textView;
        }

        public void setTexts(String first, String second, String third) {
            StringBuilder sb = new StringBuilder();
            for (String part : new String[]{first, second, third}) {
                if (part != null && part.length() > 0) {
                    if (sb.length() > 0) {
                        sb.append("  ");
                    }
                    sb.append(part);
                }
            }
            textView.setText(sb.toString());
            textView.setVisibility(sb.length() > 0 ? View.VISIBLE : View.GONE);
        }

        public void setTextColor(int color) {
            textView.setTextColor(color);
        }
    }

    private class RowFactory implements ItemFactory {
        @Override
        public View createView() {
            return inflater.inflate(R.layout.autobackup_folder_item, recyclerView, false);
        }

        @Override
        public GridViewHolder createViewHolder(View view) {
            ItemHolder holder = new ItemHolder(view);
            holder.dragGrid = view;
            holder.iconView = (ImageView) view.findViewById(R.id.icon);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.pathView = (TextView) view.findViewById(R.id.path_tv);
            holder.summaryView = new SummaryView((TextView) view.findViewById(R.id.info));
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            return holder;
        }

        @Override
        public void bindView(GridViewHolder holder, int position) {
            FileItem item = getItem(position);
            ItemHolder h = (ItemHolder) holder;
            h.nameView.setText(item.getName());
            h.pathView.setText(item.getPath());
            bindIcon(h.iconView, item);
            h.summaryView.setTexts("", "", "");
            if (selector != null) {
                selector.onBindItem(h, position);
            }
            h.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            h.checkBox.setChecked(isSelected(position));
        }
    }
}
