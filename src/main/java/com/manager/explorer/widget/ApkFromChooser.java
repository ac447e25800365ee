/*
 * Shows a dialog that lists APK sources from LogFileTypeHelper, each with a check box, plus a
 * select-all box whose look follows how many are checked. The constructor sets each source's
 * isChecked before the adapter is built, so the adapter starts from that state. The adapter
 * reports count changes back to updateCheckBox, and the select-all box pushes its state into every
 * row. Cancel and the first back press ask the adapter to restore its selection. OK refuses an
 * empty choice; otherwise it writes the final checks back into the source items and reports a
 * label and the split lists to the listener.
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

import com.manager.explorer.pop.app.log.LogChooseFileTypeItem;
import com.manager.explorer.pop.app.log.LogFileTypeHelper;
import com.manager.explorer.pop.app.log.WrapContentLinearLayoutManager;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.view.ToastHelper;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.FileTypeAdapter;
import controlfile.FileTypeAdapterContract;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks the sources of the APK files the new-files log shows, with a select-all box. The sources
 * are those of the APKs in the log; without an active filter all are chosen, else the ones chosen
 * last time. OK hands the listener a label, the chosen sources' names, and the chosen and the
 * other sources.
 */
public class ApkFromChooser extends Dialog {

    /**
     * Receives, in order, the label for the filter, the package names of the chosen sources, the
     * chosen items and the unchosen ones.
     */
    public interface ApkFromListener {
        void onSelected(String apkFrom, ArrayList<String> selectedApkFroms,
                        List<LogChooseFileTypeItem> logApkFroms, List<LogChooseFileTypeItem> logApkTypes);
    }

    private final Context context;
    private final ApkFromListener listener;
    /**
     * Loaded fresh in the constructor; the adapter shows these same item objects, and OK rewrites
     * their isChecked.
     */
    private final List<LogChooseFileTypeItem> sources;
    private FileTypeAdapter adapter;
    private CheckBox selectAllCheckBox;

    public ApkFromChooser(Context context, ApkFromListener listener, boolean filterActive,
                          ArrayList<LogChooseFileTypeItem> chosen, ArrayList<LogChooseFileTypeItem> others) {
        super(context, R.style.common_alert_dialog);
        this.context = context;
        this.listener = listener;
        sources = LogFileTypeHelper.loadApkSources(context);
        // Sources are matched to the earlier choice by textId rather than by object, since the
        // list is reloaded each time.
        Set<String> chosenIds = new HashSet<String>();
        for (LogChooseFileTypeItem item : chosen) {
            chosenIds.add(item.textId);
        }
        for (LogChooseFileTypeItem item : sources) {
            // With no active filter every source starts checked; with an active filter and an
            // empty earlier choice, none does.
            item.isChecked = !filterActive || chosenIds.contains(item.textId);
        }
        // Taps outside are ignored, but back still cancels the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        initViews();
    }

    private void initViews() {
        View rootView = ThemedLayoutInflater.wrap(context).inflate(R.layout.log_choose_file_type_dialog, null);
        super.setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ((TextView) rootView.findViewById(R.id.file_type_title)).setText(R.string.log_choose_apk_from_dialog_title);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.log_file_type_recycle_view);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.log_file_type_check_box);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context));
        // The adapter calls back with its checked count whenever a row changes, which keeps the
        // select-all box in step.
        adapter = new FileTypeAdapter(context, sources, new FileTypeAdapterContract.OnCheckedCountListener() {
            @Override
            public void onCheckedCountChanged(int checkedCount) {
                updateCheckBox(checkedCount);
            }
        });
        recyclerView.setAdapter(adapter);
        // Runs before the select-all listener is attached, so setting the box's first state here
        // does not push all-checked or none-checked back into the rows.
        updateCheckBox(adapter.getCheckedItems().size());
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectAllCheckBox.setBackgroundResource(isChecked ? R.drawable.log_choose_checkbox_on
                        : R.drawable.log_choose_checkbox_off);
                // Checks or unchecks every row at once; notifyDataSetChanged redraws the rows to
                // match.
                adapter.setAllChecked(isChecked);
                adapter.notifyDataSetChanged();
            }
        });
        ((Button) rootView.findViewById(R.id.log_file_type_choose_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes the row changes made since the dialog opened, so cancelling keeps the
                // earlier selection.
                adapter.restoreSelection();
                StatisticsManager.getInstance().logEvent("apk_select_cancel", "cancel");
                dismiss();
            }
        });
        ((Button) rootView.findViewById(R.id.log_file_type_choose_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().logEvent("apk_select_click", "click");
                commitSelection();
            }
        });
    }

    private void updateCheckBox(int checkCount) {
        // Three states: none checked shows the off drawable and unchecks the box, all checked
        // shows the on drawable and checks it, and anything between shows the mixed drawable
        // without changing the box's checked state.
        if (checkCount == 0) {
            selectAllCheckBox.setBackgroundResource(R.drawable.log_choose_checkbox_off);
            // Once the listener is attached, a change of checked state here fires it and sets
            // every row to that state; at zero or all checked, that matches the rows already.
            selectAllCheckBox.setChecked(false);
        } else if (checkCount == sources.size()) {
            selectAllCheckBox.setBackgroundResource(R.drawable.log_choose_checkbox_on);
            selectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setBackgroundResource(R.drawable.log_choose_checkbox_other);
        }
    }

    /**
     * An empty choice shows a toast and keeps the dialog open.
     */
    private void commitSelection() {
        List<LogChooseFileTypeItem> checked = adapter.getCheckedItems();
        // An empty choice stops here with a toast; the dialog stays open and nothing is reported.
        if (checked.isEmpty()) {
            ToastHelper.show(context, context.getString(R.string.log_choose_apks_type_toast), Toast.LENGTH_LONG);
            return;
        }
        dismiss();
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<LogChooseFileTypeItem> chosen = new ArrayList<LogChooseFileTypeItem>();
        ArrayList<LogChooseFileTypeItem> others = new ArrayList<LogChooseFileTypeItem>();
        for (LogChooseFileTypeItem item : sources) {
            // Each source's isChecked is rewritten from the adapter's checked list, so the shared
            // items hold the committed choice.
            item.isChecked = checked.contains(item);
            if (item.isChecked) {
                names.add(item.packageName);
                chosen.add(item);
            } else {
                others.add(item);
            }
        }
        String label;
        // Example: with 5 sources, 5 chosen gives the all-APKs text, 1 chosen gives its name, and
        // 3 chosen gives the first chosen name, a comma, then the multi text.
        if (chosen.size() == sources.size()) {
            label = context.getString(R.string.log_choose_all_apks_type);
        } else if (chosen.size() == 1) {
            label = chosen.get(0).name;
        } else {
            label = chosen.get(0).name + "," + context.getString(R.string.log_choose_file_type_multi);
        }
        listener.onSelected(label, names, chosen, others);
    }

    @Override
    public void show() {
        super.show();
        // Sizing runs after super.show because resizeWindow does nothing while the dialog is not
        // showing.
        resizeWindow();
    }

    /**
     * The dialog's height follows the screen: 60% on tablets, 68.3% in landscape, 80% otherwise.
     */
    public void resizeWindow() {
        if (isShowing()) {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Heights come from the default display's full height in pixels, and tablets take
            // precedence over landscape. On a 1920-pixel-high screen the dialog gets 1152 on a
            // tablet, 1311 in landscape and 1536 otherwise.
            Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if (DeviceUtil.isTablet(context)) {
                lp.height = (int) (d.getHeight() * 0.6);
            } else if (DeviceUtil.isLandscape(context)) {
                lp.height = (int) (d.getHeight() * 0.683);
            } else {
                lp.height = (int) (d.getHeight() * 0.8);
            }
            window.setAttributes(lp);
        }
    }

    /**
     * The first back press drops what the user changed; the dialog still closes.
     */
    public OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Repeat events from a held key are skipped, so the selection is restored once per
            // press.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && adapter != null) {
                adapter.restoreSelection();
            }
            // Returning false leaves the back key to the dialog's default handling, which cancels
            // it since it is cancelable.
            return false;
        }
    };
}
