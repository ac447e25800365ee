/*
 * Shows a dialog that splits package entries into a "selected" and an "unselected" group, lets the
 * user tick packages, and saves the chosen package names as the new-file APK filter. The
 * constructor inflates the layout, wires the two buttons and fills an expandable list whose
 * adapter owns the check state. Confirm reads the adapter's checked items, writes them to
 * AppSettings2, reloads the filter in NewFileNotifyManager and enables it. Cancel and the first
 * back press ask the adapter to restore its earlier selection. Both buttons can also store a flag
 * from the check box.
 */
package com.manager.explorer.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.app.log.LogChooseApkGroupInfo;
import com.manager.explorer.pop.app.log.LogChooseFileTypeItem;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.view.ToastHelper;

import controlfile.ApkGroupAdapter;
import controlfile.NewFileNotifyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ApkReminderDialog extends Dialog {

    private Context context;
    /**
     * Supplied by the caller. It is shown as the first group and its size counts toward the "all
     * packages" total in saveSelection.
     */
    private List<LogChooseFileTypeItem> selectedItems;
    /**
     * Shown as the second group. It is added to selectedItems' size to decide whether every
     * package was chosen.
     */
    private List<LogChooseFileTypeItem> unselectedItems;

    private Button okButton;
    private CheckBox reminderCheckBox;
    private Button cancelButton;
    private ExpandableListView groupList;
    private ApkGroupAdapter adapter;

    /**
     * Both lists must be ArrayList instances, because buildGroupInfo casts them and any other List
     * type throws ClassCastException.
     */
    public ApkReminderDialog(Context context,
                             List<LogChooseFileTypeItem> selectedItems,
                             List<LogChooseFileTypeItem> unselectedItems) {
        super(context, R.style.common_alert_dialog);

        this.context = context;
        this.selectedItems = selectedItems;
        this.unselectedItems = unselectedItems;
        setUp();
    }

    // ------------------------------------------------------------------------
    // Setup

    private void setUp() {
        // An outside tap cannot close the dialog, but the back key can, so back presses still
        // reach keyListener when it is installed.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        initViews();
        bindList();
    }

    /**
     * Builds exactly two groups in a fixed order, selected first and unselected second. Each
     * group's count is taken from its list size at call time, so an empty list still yields a
     * group with count 0.
     */
    private List<LogChooseApkGroupInfo> buildGroupInfo() {
        List<LogChooseApkGroupInfo> groups = new ArrayList<>();

        LogChooseApkGroupInfo selectedGroup = new LogChooseApkGroupInfo();
        selectedGroup.name = context.getString(R.string.log_choose_apk_selected);
        selectedGroup.count = selectedItems.size();
        // The cast keeps the caller's list object rather than copying it, so the adapter works on
        // the same items the caller passed in.
        selectedGroup.children = (ArrayList<LogChooseFileTypeItem>) selectedItems;
        LogChooseApkGroupInfo unselectedGroup = new LogChooseApkGroupInfo();
        unselectedGroup.name = context.getString(R.string.log_choose_apk_unselected);
        unselectedGroup.children = (ArrayList<LogChooseFileTypeItem>) unselectedItems;
        unselectedGroup.count = unselectedItems.size();
        groups.add(selectedGroup);
        groups.add(unselectedGroup);
        return groups;

    }

    private void initViews() {
        // The view is inflated with no parent, so the WRAP_CONTENT params passed to setContentView
        // decide the root layout size.
        View rootView = ThemedLayoutInflater.wrap(context).inflate(R.layout.log_set_apk_from_reminder, null);
        super.setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        okButton = (Button) rootView.findViewById(R.id.log_apk_from_reminder_choose_ok);
        reminderCheckBox = (CheckBox) rootView.findViewById(R.id.log_set_apk_from_reminder_cb);
        cancelButton = (Button) rootView.findViewById(R.id.log_apk_from_reminder_choose_cancel);
        groupList = (ExpandableListView) rootView.findViewById(R.id.log_choose_apk_reminder_list);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Undoes any ticks made since the dialog opened. The null check covers a click
                // that arrives before bindList has created the adapter.
                if (adapter != null) {
                    adapter.restoreSelection();
                }

                StatisticsManager.getInstance().logEvent("apk_newfile_dialog_cancel", "cancel");

                // 记住是否需要提醒
                if (reminderCheckBox.isChecked()) {
                    // The flag is written only when the box is ticked and is never reset to false
                    // here, so an unticked box leaves any earlier stored value unchanged.
                    AppSettings2.getInstance().putBoolean("key_log_set_apk_from_reminder_alert", true);
                    StatisticsManager.getInstance().logEvent("apk_newfile_dialog_noremind", "show");
                }
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().logEvent("apk_newfile_dialog_click", "click");
                // 记住是否需要提醒
                if (reminderCheckBox.isChecked()) {
                    // The flag is stored before confirmSelection runs, so it is saved even when
                    // confirmSelection later rejects an empty selection and keeps the dialog open.
                    AppSettings2.getInstance().putBoolean("key_log_set_apk_from_reminder_alert", true);
                    StatisticsManager.getInstance().logEvent("apk_newfile_dialog_noremind", "show");
                }
                confirmSelection();
            }
        });
    }

    private void bindList() {
        List<LogChooseApkGroupInfo> groups = buildGroupInfo();
        adapter = new ApkGroupAdapter(context, groups);
        groupList.setAdapter(adapter);
        // Expands every group the adapter reports, two with buildGroupInfo, so all entries are
        // visible without a tap.
        for(int i=0;i<adapter.getGroupCount();i++){
            groupList.expandGroup(i);
        }
    }

    // ------------------------------------------------------------------------
    // Collect

    private void confirmSelection() {
        // Copies the adapter's checked items into a new list. When nothing is checked, it shows a
        // toast and leaves the dialog open. When the adapter is null, it does nothing.
        ArrayList<LogChooseFileTypeItem> checkedList = new ArrayList<>();
        if (adapter != null) {
            List<LogChooseFileTypeItem> checked = adapter.getCheckedItems();
            for (Iterator it = checked.iterator(); it.hasNext(); ) {
                LogChooseFileTypeItem obj = (LogChooseFileTypeItem) it.next();
                checkedList.add(obj);
            }
            if (checkedList.size() == 0) {
                ToastHelper.show(context, context.getString(R.string.log_choose_apks_type_toast), Toast.LENGTH_LONG);
            } else {
                saveSelection(checkedList);
            }
        }
    }

    /**
     * Closes the dialog first and then persists. Package names are gathered as HashMap keys, so
     * duplicate packageName values count once.
     */
    private void saveSelection(ArrayList<LogChooseFileTypeItem> checkedList) {
        dismiss();
        HashMap selected = new HashMap<String, String>();
        for (Iterator it = checkedList.iterator(); it.hasNext(); ) {
            LogChooseFileTypeItem obj = (LogChooseFileTypeItem) it.next();
            selected.put(obj.packageName, obj.packageName);
        }

        Set<String> packages = selected.keySet();
        // For example, with 3 selected and 2 unselected items, allSize is 5. Ticking 5 distinct
        // packages stores a null set, and ticking 4 stores those 4 names.
        int allSize = selectedItems.size() + unselectedItems.size();
        if (packages.size() == allSize) {
            // A null set is written when the user picked every package, instead of listing them
            // all.
            AppSettings2.getInstance().putStringSet("new_file_apk_from_setting", (Set<String>) null);
        } else {
            AppSettings2.getInstance().putStringSet("new_file_apk_from_setting", packages);
        }

        // The filter is reloaded after the setting is written, so NewFileNotifyManager picks up
        // the new package set before it is enabled.
        NewFileNotifyManager.getInstance().reloadApkFilter();
        NewFileNotifyManager.getInstance().setEnabled(true);

        ToastHelper.show(context, context.getString(R.string.log_set_reminder_open_success_toast), Toast.LENGTH_LONG);
    }

    // ------------------------------------------------------------------------
    // Window

    @Override
    public void show() {
        // super.show() runs first because resizeWindow does nothing unless isShowing() is already
        // true.
        super.show();
        resizeWindow();
    }

    /**
     * Sets the window height to a share of the default display height, 80% in landscape and 90%
     * otherwise. For example, a 2000 px tall portrait display gives 1800. The width is left as the
     * window already has it.
     */
    public void resizeWindow() {

        if (isShowing()) {
            Window dialogWindow;
            dialogWindow = getWindow();
            WindowManager.LayoutParams lp;
            lp = dialogWindow.getAttributes();
            Display d;
            d = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            lp = dialogWindow.getAttributes();

            boolean isH = DeviceUtil.isLandscape(context);
            if (isH) {
                lp.height = (int) (d.getHeight() * 0.8);
            } else {
                lp.height = (int) (d.getHeight() * 0.9);
            }

            dialogWindow.setAttributes(lp);
        }
    }

    // ------------------------------------------------------------------------
    // Back Key

    public OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        // Reacts only to the first back event, where repeat count is 0, so holding the key
        // restores the selection once. The listener takes effect only after it is passed to
        // setOnKeyListener, because this class does not install it itself.
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK &&
                    event.getRepeatCount() == 0) {
                if (adapter != null) {
                    adapter.restoreSelection();
                }
            }

            // Returning false leaves the key unconsumed, so the dialog's normal back handling
            // still cancels it.
            return false;
        }
    };
}
