/*
 * Lets the user view, add and remove the document extensions stored in AppSettings. onCreate loads
 * the stored list into a list that the adapter keeps. Each edit is written to AppSettings,
 * mirrored in that same list, and then shown by notifying the ListView. Clear-all empties both the
 * settings and the list, and a row's delete button removes its extension from both. Adding goes
 * through an input dialog, and dismissing that dialog reloads the whole list from AppSettings.
 */
package com.manager.explorer.pop.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.dialog.InputDialog;

import java.util.ArrayList;
import java.util.List;

public class DocumentExtModifyList extends BaseActivity {
    private TextView title;
    private TextView header;
    private ListView ignoreListView;
    private IgnoreListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_check_list);
        setTheme(R.style.cursorTheme);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.add_document_format);
        header = (TextView) findViewById(R.id.header);
        header.setText(R.string.document_format_list_clear_all);

        setTitle(R.string.document_ext_setttings_title);
        Button clearAllBtn = (Button) findViewById(R.id.clearAll);
        clearAllBtn.setFocusable(true);
        clearAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空一览
                AppSettings.getInstance().clearDocumentExtensions();
                // The adapter's list is the one the ListView displays, so it is emptied together
                // with the stored settings before the view is refreshed.
                adapter.getItems().clear();
                adapter.notifyDataSetChanged();
            }
        });
        View addIgnoreListBtn = findViewById(R.id.add_ignore_list);
        addIgnoreListBtn.setFocusable(true);
        addIgnoreListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 添加忽略列表
                showAddDialog(DocumentExtModifyList.this);
            }
        });
        createDiskAnalysisShortcut();
    }

    /**
     * Fills a new list from AppSettings and hands it to the adapter, which keeps that list object;
     * later edits change it in place rather than replacing it.
     */
    private void createDiskAnalysisShortcut() {
        ignoreListView = (ListView) findViewById(R.id.ignore_list);

        List<String> items = new ArrayList<String>();
        AppSettings.getInstance().loadDocumentExtensions(items);
        adapter = new IgnoreListAdapter(this, items);
        ignoreListView.setAdapter(adapter);
        ignoreListView.setCacheColorHint(0);
        ignoreListView.setItemsCanFocus(true);

    }

    /**
     * Refills the same list object because the adapter holds a reference to it; clearing first
     * keeps existing entries from being listed twice.
     */
    private void refreshList() {
        adapter.getItems().clear();
        AppSettings.getInstance().loadDocumentExtensions(adapter.getItems());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void showAddDialog(Context context) {
        final InputDialog dialog = new InputDialog(this);
        dialog.setInputListener(new InputDialog.InputListener() {
            @Override
            public void onSubmit(String msg) {
                // Only stores the entry. The list on screen is updated by the dismiss listener,
                // which runs on any dismissal, whether or not the user submitted.
                AppSettings.getInstance().addDocumentExtension(msg);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                refreshList();
            }
        });
        dialog.show();
    }

    /**
     * Child views of one row, kept as the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    private static class ViewHolder {

        ImageView icon;
        TextView nameView;
        ImageView deleteButton;
    }

    /**
     * 列表适配器
     */
    public final class IgnoreListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private List<String> items;

        public IgnoreListAdapter(Context context, List<String> list) {
            inflater = ThemedLayoutInflater.wrap(context);
            items = list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they shift whenever an entry before them is removed.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final ViewHolder holder;

            // Only a newly inflated row gets its icon hidden, its delete image set and its focus
            // configured; a recycled row keeps that setup and only receives new text and a new
            // listener.
            if (view == null) {
                view = inflater.inflate(R.layout.app_select_list_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.icon.setVisibility(View.GONE);
                holder.nameView = (TextView) view.findViewById(R.id.pkgname);
                holder.deleteButton = (ImageView) view.findViewById(R.id.taskman_list_item_button);
                holder.deleteButton.setImageDrawable(getResources().getDrawable(R.drawable.setting_close));
                holder.deleteButton.setFocusable(true);
                // The row itself is not focusable, so focus can reach its delete button, since the
                // ListView allows focus inside items.
                view.setFocusable(false);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final String ext = items.get(position);
            // A new listener is set on every bind because a recycled row shows a different
            // extension; it captures this row's string. List.remove with a String drops the first
            // equal entry, not an index.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppSettings.getInstance().removeDocumentExtension(ext);
                    adapter.getItems().remove(ext);
                    adapter.notifyDataSetChanged();
                }
            });
            holder.nameView.setText(ext);

            return view;
        }

        /**
         * Returns the live list, not a copy; the activity changes it directly and then calls
         * notifyDataSetChanged.
         */
        public List<String> getItems() {
            return items;
        }
    }
}
