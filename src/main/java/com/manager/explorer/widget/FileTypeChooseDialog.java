/*
 * Shows a list of file types with check boxes and a select-all box, then passes the user's choice
 * to a caller-supplied listener. The adapter owns the live check state and reports the checked
 * count back, and updateCheckBox keeps the select-all box in step with it. On confirm,
 * collectSelection maps the checked items to positions in the original list and a title index.
 * commitSelection then builds a display label, a type map and a freshly loaded type list marked
 * with those positions, and hands all three to OnFileTypeSelectedListener. Cancel and the first
 * back press restore the adapter's earlier selection.
 */
package com.manager.explorer.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.log.LogChooseFileTypeItem;
import com.manager.explorer.pop.app.log.LogFileTypeHelper;
import com.manager.explorer.pop.app.log.WrapContentLinearLayoutManager;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.view.ToastHelper;

import controlfile.FileTypeAdapter;
import controlfile.FileTypeAdapterContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FileTypeChooseDialog extends Dialog {

    private Context context;
    private List<LogChooseFileTypeItem> fileTypes;

    private RecyclerView recyclerView;
    private FileTypeAdapter adapter;
    private TextView titleView;
    private Button okButton;
    private Button cancelButton;
    private CheckBox selectAllCheckBox;

    private OnFileTypeSelectedListener listener;
    /**
     * Label handed to the listener. It is set only by updateTitle, so it keeps its previous value
     * when the count matches neither of updateTitle's cases.
     */
    private String textLabel;
    /**
     * Holds the index in fileTypes for each checked item, in the adapter's checked order. It is
     * rebuilt on every confirm.
     */
    private int[] selectedPositions;
    /**
     * Index into the file-type name array used for the label. It is computed in collectSelection
     * before updateTitle reads it.
     */
    private int selectedIndex;

    /**
     * listener must not be null, because commitSelection calls it without a check.
     */
    public FileTypeChooseDialog(Context context,
                                OnFileTypeSelectedListener listener,
                                List<LogChooseFileTypeItem> list) {
        super(context, R.style.common_alert_dialog);

        this.context = context;
        this.listener = listener;
        this.fileTypes = list;
        setUp();
    }

    private void setUp() {
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        // findViews must run first, because bindViews uses the views it looks up.
        findViews();
        bindViews();
    }

    private void findViews() {
        View rootView = ThemedLayoutInflater.wrap(context).inflate(R.layout.log_choose_file_type_dialog, null);
        super.setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        recyclerView = rootView.findViewById(R.id.log_file_type_recycle_view);
        okButton = rootView.findViewById(R.id.log_file_type_choose_ok);
        cancelButton = rootView.findViewById(R.id.log_file_type_choose_cancel);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.log_file_type_check_box);
        titleView = (TextView) rootView.findViewById(R.id.file_type_title);
    }

    private void bindViews() {

        selectAllCheckBox.setVisibility(View.VISIBLE);
        // Runs before the adapter exists and before the select-all listener is attached. Any
        // setChecked call here therefore cannot reach the still-null adapter through
        // onCheckedChanged.
        syncCheckAll();
        titleView.setText(context.getString(R.string.log_choose_file_type_dialog_title));

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context));
        // Each time the adapter's checked count changes, the select-all box's look and state are
        // updated through updateCheckBox.
        adapter = new FileTypeAdapter(context, fileTypes, new FileTypeAdapterContract.OnCheckedCountListener() {
            @Override
            public void onCheckedCountChanged(int checkedCount) {
                updateCheckBox(checkedCount);
            }
        });

        recyclerView.setAdapter(adapter);
        //全选的点击事件
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking or unticking the box checks or unchecks every row in the adapter and
                // redraws the list. This also fires when updateCheckBox changes the box's checked
                // state.
                if (isChecked) {
                    selectAllCheckBox.setBackgroundResource(R.drawable.log_choose_checkbox_on);
                } else {
                    selectAllCheckBox.setBackgroundResource(R.drawable.log_choose_checkbox_off);
                }
                adapter.setAllChecked(isChecked);
                adapter.notifyDataSetChanged();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the rows back to their earlier check state before closing, so an abandoned
                // edit is not kept.
                adapter.restoreSelection();

                StatisticsManager.getInstance().logEvent("filetype_select_click", "click");
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().logEvent("filetype_select_cancel", "cancel");
                // collectSelection closes the dialog only when at least one type is checked.
                // Otherwise the dialog stays open with a toast.
                collectSelection();

            }
        });
    }

    /**
     * Counts the items already flagged isChecked in the caller's list and sets the select-all
     * box's initial look from that count.
     */
    private void syncCheckAll() {
        int checkCount = 0;
        for (Iterator it = fileTypes.iterator(); it.hasNext(); ) {
            LogChooseFileTypeItem item = (LogChooseFileTypeItem) it.next();
            if (item.isChecked) {
                checkCount++;
            }
        }
        updateCheckBox(checkCount);
    }

    // ------------------------------------------------------------------------
    // Collect

    private void collectSelection() {
        ArrayList<LogChooseFileTypeItem> checkedList = new ArrayList<>();
        List<LogChooseFileTypeItem> checked = adapter.getCheckedItems();

         for (Iterator j = checked.iterator(); j.hasNext(); ) {
            LogChooseFileTypeItem item = (LogChooseFileTypeItem) j.next();
            // Marks each confirmed item as checked on the item object itself, so the change is
            // visible through any list holding the same objects.
            item.isChecked=true;
            checkedList.add(item);
        }

        // Matches items by textId. For example, if fileTypes has textIds [a, b, c] and checked is
        // [c, a], the result is [2, 0]. A checked item with no match leaves its slot at 0, and a
        // textId that is null throws.
        selectedPositions = new int[checked.size()];
        for (int i = 0; i < fileTypes.size(); i++) {
            LogChooseFileTypeItem item = fileTypes.get(i);
            String textId = item.textId;
            for (int k = 0; k < checked.size(); k++) {
                if (textId.equals(checked.get(k).textId)) {
                    selectedPositions[k] = i;
                    break;
                }
            }
        }

        int checkCount = checkedList.size();
        // With no type checked, only a toast is shown and the dialog stays open.
        if (checkCount == 0) {
            ToastHelper.show(context, context.getString(R.string.log_choose_file_type_toast), Toast.LENGTH_LONG);
        } else {
            if (selectedPositions.length > 0) {
                // selectedIndex is derived only when positions exist. Otherwise it keeps its
                // earlier value.
                selectedIndex = LogFileTypeHelper.getTitleIndex(selectedPositions);
            }
            commitSelection(checkCount, checkedList);
        }
    }

    /**
     * Closes the dialog, sets textLabel, then builds the listener's arguments. updateTitle relies
     * on selectedIndex, which collectSelection sets just before this call.
     */
    private void commitSelection(int count, List<LogChooseFileTypeItem> checkedList) {
        //        选择成功以后,记录被选中的type.
        dismiss();
        // 更新title
        updateTitle(count);

        // Maps each checked type to itself, so a type that appears twice is stored once.
        HashMap selected = new HashMap<Integer, Integer>();
        for (Iterator it = checkedList.iterator(); it.hasNext(); ) {
            LogChooseFileTypeItem obj = (LogChooseFileTypeItem) it.next();
            selected.put(obj.getType(), obj.getType());
        }

        // The type list is loaded fresh and all its flags are cleared. The indexes in
        // selectedPositions were computed against fileTypes, so the fresh list needs the same
        // order and at least as many entries.
        List<LogChooseFileTypeItem> allTypes = LogFileTypeHelper.loadFileTypes(context);
        for (Iterator j = allTypes.iterator(); j.hasNext(); ) {
            LogChooseFileTypeItem item = (LogChooseFileTypeItem) j.next();
            item.isChecked = false;
        }

        // Marks each recorded position as checked on the fresh list, not on the caller's list.
        for (int position : selectedPositions) {
            allTypes.get(position).isChecked = true;
        }

        // Passes the label, the type map and the fresh list to the caller.
        listener.onSelected(textLabel, selected, allTypes);
    }

    private void updateTitle(int count) {

        // For example, with 5 items in the adapter, a count of 1 gives the single type name, a
        // count of 2 to 4 gives that name plus "," and the multi string, and a count of 5 gives
        // the all-types string.
        List<LogChooseFileTypeItem> allTypes = adapter.getAllItems();
        // The name comes from the string array at selectedIndex, so that index must lie within the
        // array. The loop assigns the same value on each pass.
        if (count >= 1 && count < allTypes.size()) {
            boolean isAllSelected = false;
            if (count > 1 && count < allTypes.size()) {
                isAllSelected = true;
            }
            String[] typeNames = context.getResources().getStringArray(R.array.log_choose_file_type_names);
            for (int i = 0; i < allTypes.size(); i++) {
                if (isAllSelected) {
                    String multiStr = context.getString(R.string.log_choose_file_type_multi);
                    this.textLabel = typeNames[selectedIndex] + "," + multiStr;
                } else {
                    this.textLabel = typeNames[selectedIndex];
                }
            }
        } else if (count == allTypes.size()) {
            // When every type is selected, the generic all-types text replaces a list of names.
            this.textLabel = context.getString(R.string.log_choose_all_file_type);
        }
    }

    // ------------------------------------------------------------------------
    // Listener

    public static interface OnFileTypeSelectedListener {
        public void onSelected(String title, HashMap<Integer, Integer> selectedTypes, List<LogChooseFileTypeItem> selectedItems);
    }

    // ------------------------------------------------------------------------
    // Window

    @Override
    public void show() {
        super.show();
        resizeWindow();
    }

    /**
     * Sets the window height to a share of the display height. On a tablet it is 60% in either
     * orientation, on a phone in landscape 68.3%, and otherwise 80%. For example, a 2000 px tall
     * display on a phone in portrait gives 1600. It acts only while the dialog is showing, so
     * show() calls it after super.show().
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

            boolean isH = DeviceUtil.isLandscape(this.context);
            if (DeviceUtil.isTablet(this.context)) {
                lp.height = (int) (d.getHeight() * 0.6);
            } else if (isH) {
                lp.height = (int) (d.getHeight() * 0.683);
            } else {
                lp.height = (int) (d.getHeight() * 0.8);
            }

            dialogWindow.setAttributes(lp);
        }
    }

    /**
     * Three visual states: none checked shows "off" and clears the box, all checked shows "on" and
     * ticks it, and a partial selection shows a third background. Because setChecked fires the
     * select-all listener when the state changes, reaching the full count also makes the adapter
     * check all rows.
     */
    public void updateCheckBox(int checkCount) {
        if (checkCount == 0) {
            selectAllCheckBox.setBackgroundResource(R.drawable.log_choose_checkbox_off);
            selectAllCheckBox.setChecked(false);
        } else if (checkCount == fileTypes.size()) {
            selectAllCheckBox.setBackgroundResource(R.drawable.log_choose_checkbox_on);
            selectAllCheckBox.setChecked(true);
        } else {
            // The checked state is left unchanged here, so only the background marks a partial
            // selection.
            selectAllCheckBox.setBackgroundResource(R.drawable.log_choose_checkbox_other);
        }
    }

    // ------------------------------------------------------------------------
    // Back Key

    public OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        // Restores the adapter selection only on the first back event, not on key repeats.
        // Returning false lets the dialog's normal back handling cancel it. The listener must be
        // passed to setOnKeyListener to take effect.
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK &&
                    event.getRepeatCount() == 0) {
                if (adapter != null) {
                    adapter.restoreSelection();
                }
            }

            return false;
        }
    };
}
