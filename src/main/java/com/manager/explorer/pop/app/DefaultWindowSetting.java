/*
 * Static getWindowList and saveWindowList read and write the saved text for any caller, while the
 * activity keeps its own copy in paths, which backs the list view's adapter. Each change the user
 * makes edits paths first; save then writes the whole list back and redraws the rows.
 */
package com.manager.explorer.pop.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.dialog.NewWindowDialog;
import com.velvatra.exfile.explorer.exmanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The windows the main screen opens besides home when it starts. The user adds one by its path
 * and removes one by tapping it; the list is kept in preferences "default_windows", one path per
 * line, at most 11 so that with home there are no more than 12 windows.
 */
public class DefaultWindowSetting extends BaseActivity {
    private static final String PREFS = "default_windows";
    private static final String KEY = "paths";

    private final List<String> paths = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    /**
     * Splits the saved text on line breaks, trimming each line and dropping blank ones, e.g.
     * "a\n\n b" gives [a, b]; with nothing saved, the empty default gives an empty list.
     */
    public static List<String> getWindowList(Context context) {
        List<String> list = new ArrayList<String>();
        String saved = prefs(context).getString(KEY, "");
        for (String line : saved.split("\n")) {
            if (line.trim().length() > 0) {
                list.add(line.trim());
            }
        }
        return list;
    }

    public static void saveWindowList(Context context, List<String> list) {
        // Puts a newline only between entries, so [a, b] is saved as "a\nb" and an empty list as
        // an empty string.
        StringBuilder b = new StringBuilder();
        for (String p : list) {
            if (b.length() > 0) {
                b.append('\n');
            }
            b.append(p);
        }
        prefs(context).edit().putString(KEY, b.toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without storage access no view is set up and adapter stays null.
        if (!hasPermission()) {
            return;
        }
        setContentView(R.layout.default_window_setting);
        setTitle(R.string.default_windows_title);
        paths.addAll(getWindowList(this));
        // The adapter wraps paths itself, so edits to that list show once save calls
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, paths);
        ListView list = (ListView) findViewById(R.id.listview);
        list.setEmptyView(findViewById(R.id.empty_text));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap removes the row at once, with no confirmation; position matches the index
                // in paths because the adapter shows that very list.
                paths.remove(position);
                save();
            }
        });
        TextView add = (TextView) findViewById(R.id.multiwindow_new);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MAX_WINDOWS counts home as well, hence the minus one; the check runs before the
                // dialog opens.
                if (paths.size() >= FileExplorerActivity.MAX_WINDOWS - 1) {
                    showToastResource(R.string.toast_max_window_count);
                    return;
                }
                new NewWindowDialog(DefaultWindowSetting.this).setListener(new NewWindowDialog.OnPathConfirmedListener() {
                    @Override
                    public void onPathConfirmed(int type, String path) {
                        // A path already in the list is ignored without a message, and the
                        // dialog's type is not used.
                        if (!paths.contains(path)) {
                            paths.add(path);
                            save();
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * Writes the list before redrawing it.
     */
    private void save() {
        saveWindowList(this, paths);
        adapter.notifyDataSetChanged();
    }
}
