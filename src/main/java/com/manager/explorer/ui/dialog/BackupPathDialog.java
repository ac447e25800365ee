/*
 * Builds a backup-path confirmation dialog with a text field, an optional single-choice list of
 * FileItem accounts, and a "set as default" checkbox. The list shows only when a non-empty item
 * list is passed. Its first selection is the item whose parent path matches the default account in
 * AppSettings, and each tap moves the selection and redraws the check icons. On the positive
 * button the typed text, the item at the selected index and the checkbox state go to the
 * BackupConfirmListener. buildLayout must run before setTitle or setInputText, because both need
 * the views and dialog it creates.
 */
package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.fs.FileItem;

import java.util.List;

public class BackupPathDialog {
    private BaseDialog dialog;
    private BackupConfirmListener listener;
    private EditText inputField;
    private List<FileItem> items;
    /**
     * Stays null when there are no items, so the listener then receives a null account.
     */
    private FileItem selectedItem;
    /**
     * Starts at 0, so the first item is chosen when no item matches the default account.
     */
    private int selectedIndex = 0;
    private ListView listView;
    private BackupAccountAdapter adapter;
    /**
     * Its visibility also decides whether an empty path is rejected on confirm.
     */
    private CheckBox defaultCheckBox;
    private Context context;

    /**
     * Leaves items null, so buildLayout hides the account list and pre-checks the checkbox.
     */
    private BackupPathDialog(Context context) {
        this.context = context;
        buildLayout();
    }

    /**
     * items is assigned before buildLayout because buildLayout reads it to decide whether the list
     * is shown. Hiding the checkbox here also lets an empty path through on confirm.
     */
    public BackupPathDialog(Context context, String title, String defaultText, List<FileItem> items) {
        this.context = context;
        this.items = items;
        buildLayout();
        this.setTitle(title);
        setInputText(defaultText);
        defaultCheckBox.setVisibility(View.GONE);
    }

    public BackupPathDialog(Context context, String title, String defaultText) {
        this(context, title, defaultText, true);
    }

    /**
     * showDefaultSetting controls both the checkbox and whether an empty path is refused.
     */
    public BackupPathDialog(Context context, String title, String defaultText, boolean showDefaultSetting) {
        this(context);
        setTitle(title);
        setInputText(defaultText);
        defaultCheckBox.setVisibility(showDefaultSetting ? View.VISIBLE : View.GONE);
    }

    private void buildLayout() {
        // 为对话框设置自定义布局
        LinearLayout dialogView = (LinearLayout) ThemedLayoutInflater.wrap(context).inflate(R.layout.dialog_pcs_backup_path, null);
        inputField = (EditText) dialogView.findViewById(R.id.input);

        BaseDialog.Builder builder = new BaseDialog.Builder(context).setView(dialogView) // 设置自定义布局
                .setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        String result = inputField.getEditableText().toString();
                        // Empty text is refused with a toast only while the checkbox is visible,
                        // and dismiss is not called on that branch.
                        if (result.equals("") && defaultCheckBox.getVisibility() != View.GONE) {
                            ToastHelper.show(context, R.string.pcs_bckup_path_empty, Toast.LENGTH_SHORT);
                        } else {
                            dlg.dismiss();
                            if (listener != null) {
                                // The item is read at confirm time from selectedIndex, so the last
                                // tap wins.
                                if (items != null && items.size() > 0) {
                                    selectedItem = items.get(selectedIndex);
                                }
                                // The checkbox state is passed even when the checkbox is hidden.
                                listener.onConfirm(result, selectedItem, defaultCheckBox.isChecked());
                            }
                        }
                    }
                }).setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                    }
                });
        // The dialog is created here, which setTitle relies on after buildLayout returns.
        dialog = builder.create();//创建一个包含设置好属性的对话框

        //设置网盘列表
        listView = (ListView) dialogView.findViewById(R.id.net_disk_backup_list);
        TextView tips = (TextView) dialogView.findViewById(R.id.net_disk_backup_tips);
        tips.setText(context.getResources().getString(R.string.net_disk_backup_choose));
        defaultCheckBox = (CheckBox) dialogView.findViewById(R.id.setAsDefault);
        if (items != null && items.size() > 0) {
            selectCurrentItem();
            setupList();
            listView.setVisibility(View.VISIBLE);
            tips.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            tips.setVisibility(View.GONE);
            // With no accounts to choose from, the checkbox starts checked.
            defaultCheckBox.setChecked(true);
        }
    }

    /**
     * Picks the first item whose parent path equals the stored default account; without a match
     * selectedIndex keeps its previous value.
     */
    private void selectCurrentItem() {
        String targetPath = AppSettings.getInstance().getDefaultAccount();
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).getParentPath().equals(targetPath)) {
                selectedIndex = i;
                break;
            }
        }
    }

    private void setupList() {
        adapter = new BackupAccountAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the index is recorded; the list redraw moves the checked icon.
                selectedIndex = position;
                adapter.notifyDataSetChanged();
            }
        });
        // 设置列表高度
        int listHeight;
        int itemHeight = measureItemHeight();
        int count = items.size();
        // More than three rows gets three and a half rows of height, so a partly visible row hints
        // at scrolling. For example, with 48 px rows, 5 items give 168 px and 2 items give 96 px.
        if (count > 3) {
            listHeight = (int) (itemHeight * 3.5f);
        } else {
            listHeight = itemHeight * count;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // When the ListView has no layout params yet, the computed height is not applied.
        if (params != null) {
            params.height = listHeight;
        }
    }

    private int measureItemHeight() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View item = inflater.inflate(R.layout.item_netdisk_backup_choose, null, false);
        // Measuring a freshly inflated, parentless row with UNSPECIFIED specs yields its natural
        // height, which is used as the row unit above.
        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return item.getMeasuredHeight();
    }

    public void setInputText(String text) {
        if (inputField != null) {
            inputField.setText(text);
            // Selecting all lets typing replace the default text at once.
            inputField.selectAll();
        }
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setListener(BackupConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    /**
     * Reads items and selectedIndex from the enclosing dialog, so its rows reflect the current
     * selection on every redraw.
     */
    private class BackupAccountAdapter extends BaseAdapter {
        private Context context;

        private BackupAccountAdapter(Context context) {
            this.context = context;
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
            // Every row reports id 0; the click listener works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row and caches its child views in a tag only when no recycled view is
            // offered; recycled rows reuse the cached holder.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.item_netdisk_backup_choose, null, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.net_disk_backup_name);
                holder.iconView = (ImageView) convertView.findViewById(R.id.net_disk_backup_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText("GDrive:" + items.get(position).getName());
            // Marks only the row at selectedIndex with the pressed checkbox image.
            if (position == selectedIndex) {
                holder.iconView.setImageResource(R.drawable.btn_checkbox_pressed);
            } else {
                holder.iconView.setImageResource(R.drawable.btn_checkbox_normal);
            }

            return convertView;
        }

        private class ViewHolder {
            TextView nameView;
            ImageView iconView;
        }
    }

    public interface BackupConfirmListener {
        /**
         * Receives the entered text, the chosen account or null, and the checkbox state.
         */
        void onConfirm(String path, FileItem backupAccount, boolean checked);
    }
}
