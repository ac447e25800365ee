/*
 * Shows a scrollable list of file types in a dialog so the user can pick which new-file types
 * should trigger reminders, then saves them through LogFileTypeHelper. The list is a RecyclerView
 * whose adapter owns the check state, paired with a fast scroller where the layout has one.
 * Confirm saves the checked types, shows a success toast and closes the dialog. Cancel restores
 * the adapter's earlier selection. Both buttons store a flag when the check box is ticked.
 */
package com.manager.explorer.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.app.log.LogChooseFileTypeItem;
import com.manager.explorer.pop.app.log.LogFileTypeHelper;
import com.manager.explorer.pop.app.log.WrapContentLinearLayoutManager;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.fastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.manager.explorer.ui.view.ToastHelper;

import controlfile.FileTypeReminderAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class NewFileReminderDialog extends Dialog {

    private Context context;
    private List<LogChooseFileTypeItem> fileTypes;

    private RecyclerView recyclerView;
    private FileTypeReminderAdapter adapter;
    private Button okButton;
    private CheckBox reminderCheckBox;
    private Button cancelButton;

    /**
     * The list is handed to the adapter as passed, so the check state the adapter tracks is tied
     * to these items.
     */
    public NewFileReminderDialog(Context context, List<LogChooseFileTypeItem> list) {
        super(context, R.style.common_alert_dialog);

        this.context = context;
        this.fileTypes = list;
        setUp();
    }

    private void setUp() {
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        // findViews creates the adapter and looks up the buttons, so it must run before bindViews
        // attaches the click handlers.
        findViews();
        bindViews();
    }

    private void findViews() {
        View rootView = ThemedLayoutInflater.wrap(context).inflate(R.layout.log_set_file_type_reminder, null);
        super.setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.log_new_file_reminder_recycle_view);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context));
        // The adapter is built here, during construction, so it is not null by the time any click
        // handler runs.
        adapter = new FileTypeReminderAdapter(context, fileTypes);
        recyclerView.setAdapter(adapter);

        okButton = (Button) rootView.findViewById(R.id.log_new_file_reminder_choose_ok);
        cancelButton = (Button) rootView.findViewById(R.id.log_new_file_reminder_choose_cancel);
        reminderCheckBox = (CheckBox) rootView.findViewById(R.id.log_set_new_file_reminder_cb);
        // fastScroller can be null when the layout has no view with that id. bindViews checks for
        // this before using it.
        fastScroller = (VerticalRecyclerViewFastScroller) rootView.findViewById(R.id.fast_scroller);
    }

    protected VerticalRecyclerViewFastScroller fastScroller;

    private void bindViews() {

        // On versions below Ice Cream Sandwich, the fast scroller is hidden and the platform
        // scrollbar is used instead. On newer versions, the scroller follows RecyclerView
        // scrolling and starts out invisible, and the platform scrollbar is turned off so only one
        // indicator shows.
        if (null != fastScroller) {
            //Connect recycle view and scroller
            fastScroller.setRecyclerView(recyclerView);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                fastScroller.setVisibility(View.GONE);
                recyclerView.setVerticalScrollBarEnabled(true);
            } else {
                recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
                fastScroller.setVisibility(View.INVISIBLE);
                recyclerView.setVerticalScrollBarEnabled(false);
            }
        }


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rolls back any ticks made since the dialog opened before logging and closing.
                adapter.restoreSelection();
                StatisticsManager.getInstance().logEvent("filetype_newfile_dialog_cancel", "cancel");
                // 记住是否需要提醒
                if (reminderCheckBox.isChecked()) {
                    // The flag is stored only when the box is ticked and is never reset to false
                    // here.
                    AppSettings2.getInstance().putBoolean("key_log_set_new_file_reminder_alert", true);
                    StatisticsManager.getInstance().logEvent("filetype_newfile_dialog_noremind", "noremind");
                }
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().logEvent("filetype_newfile_dialog_click", "click");
                // 记住是否需要提醒
                if (reminderCheckBox.isChecked()) {
                    AppSettings2.getInstance().putBoolean("key_log_set_new_file_reminder_alert", true);
                    StatisticsManager.getInstance().logEvent("filetype_newfile_dialog_noremind", "noremind");
                }
                // The flag is already saved at this point, even when the selection turns out empty
                // and the dialog stays open with a toast.
                collectSelection();

            }
        });
    }

    // ------------------------------------------------------------------------
    // Collect

    private void collectSelection() {
        // Copies the adapter's checked items. When none are checked, it shows a toast and keeps
        // the dialog open.
        ArrayList<LogChooseFileTypeItem> checkedList = new ArrayList<>();
        List<LogChooseFileTypeItem> checked = adapter.getCheckedItems();

        for (Iterator j = checked.iterator(); j.hasNext(); ) {
            LogChooseFileTypeItem item = (LogChooseFileTypeItem) j.next();
            checkedList.add(item);
        }
        int checkCount = checkedList.size();
        if (checkCount == 0) {
            ToastHelper.show(context, context.getString(R.string.log_choose_file_type_toast), Toast.LENGTH_LONG);
        } else {
            //        选择成功以后,记录被选中的type.
            saveSelection(checkedList);
        }
    }

    /**
     * Closes the dialog, then builds a map from type to itself so each type appears once, and
     * saves it as the reminder types before confirming with a toast.
     */
    private void saveSelection(ArrayList<LogChooseFileTypeItem> checkedList) {
        dismiss();
        HashMap selected = new HashMap<Integer, Integer>();

        for (Iterator it = checkedList.iterator(); it.hasNext(); ) {
            LogChooseFileTypeItem obj = (LogChooseFileTypeItem) it.next();
            selected.put(obj.getType(), obj.getType());
        }
        LogFileTypeHelper.saveReminderTypes(context, selected);
        ToastHelper.show(context, context.getString(R.string.log_set_reminder_open_success_toast), Toast.LENGTH_LONG);
    }

    // ------------------------------------------------------------------------
    // Window

    @Override
    public void show() {
        // The resize follows super.show() because resizeWindow acts only when isShowing() is true.
        super.show();
        resizeWindow();
    }

    /**
     * Sets the window height to a share of the display height. On a tablet it is 60% in either
     * orientation, on a phone in landscape 80%, and otherwise 90%. For example, a 1000 px tall
     * display on a phone in landscape gives 800.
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
        // Restores the adapter's earlier selection only on the first back event. The listener must
        // be passed to setOnKeyListener to take effect.
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK &&
                    event.getRepeatCount() == 0) {
                if (adapter != null) {
                    adapter.restoreSelection();
                }
            }

            // Leaves the key unconsumed, so the dialog still handles back and cancels itself.
            return false;
        }
    };
}
