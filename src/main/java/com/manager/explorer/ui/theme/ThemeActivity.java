/*
 * Lists ThemeStore's themes as single-choice rows, labels the locked ones with
 * theme_locked_suffix, and keeps the check on the theme in use. Row positions are indexes into
 * ThemeStore.getThemes, and every handler relies on that. A tap on a locked row shows the lock
 * toast and unlock dialog. A tap on an open row calls ThemeStore.apply and closes the screen. A
 * long press opens ModifyThemeActivity, and its RESULT_OK re-applies the current theme and
 * rebuilds the list.
 */
package com.manager.explorer.ui.theme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.manager.explorer.pop.app.unlock.UnlockHelper;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.HomeItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the themes of ThemeStore, locked ones marked. Picking an open one applies it and returns
 * RESULT_OK, so the main window rebuilds itself in the new theme; a long press edits a theme.
 */
public class ThemeActivity extends BaseActivity {
    private static final int REQUEST_MODIFY = 4129;

    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On this path the method returns before any view is set, so no list or listeners exist
        // for this screen.
        if (!hasPermission()) {
            return;
        }
        setContentView(R.layout.theme_list);
        setTitle(R.string.navi_theme);
        list = (ListView) findViewById(R.id.theme_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        showThemes();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ThemeStore store = ThemeStore.getInstance();
                if (store.isLocked(store.getThemes().get(position))) {
                    showLocked(store.getThemes().get(position));
                    // The ListView has already checked the tapped row, so the check is moved back
                    // to the theme still in use.
                    list.setItemChecked(store.getCurrentThemeIndex(), true);
                    return;
                }
                // apply returns false for a locked theme or a package ThemeManager refuses. The
                // screen still closes then, but no result is set, so the caller gets the default
                // RESULT_CANCELED and keeps its look.
                if (store.apply(position)) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        // A long press edits the theme's colours, background and folder look.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ThemeStore store = ThemeStore.getInstance();
                if (store.isLocked(store.getThemes().get(position))) {
                    showLocked(store.getThemes().get(position));
                    return true;
                }
                Intent intent = new Intent(ThemeActivity.this, ModifyThemeActivity.class);
                // The position doubles as the theme index that the edit screen reads back under
                // this key.
                intent.putExtra("theme_data_index", position);
                startActivityForResult(intent, REQUEST_MODIFY);
                return true;
            }
        });
    }

    private void showThemes() {
        ThemeStore store = ThemeStore.getInstance();
        List<String> names = new ArrayList<String>();
        for (ThemeData theme : store.getThemes()) {
            // The locked label is built from the string resource with the theme's name as its
            // argument.
            names.add(store.isLocked(theme) ? getString(R.string.theme_locked_suffix, theme.name) : theme.name);
        }
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        // With no stored choice, getCurrentThemeIndex gives 0, so the default theme is checked.
        list.setItemChecked(store.getCurrentThemeIndex(), true);
    }

    private void showLocked(ThemeData theme) {
        Toast.makeText(this, R.string.theme_locked, Toast.LENGTH_SHORT).show();
        // The unlock dialog appears only when UnlockHelper has lock info for the theme's key;
        // otherwise only the toast shows.
        HomeItemData lock = UnlockHelper.getLockInfo(theme.themeKey);
        if (lock != null) {
            UnlockHelper.showUnlockDialog(lock);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An edited theme in use changes the main window too.
        if (requestCode == REQUEST_MODIFY && resultCode == RESULT_OK) {
            ThemeStore store = ThemeStore.getInstance();
            // Re-applying the stored index pushes the edited theme through ThemeManager again.
            // showThemes then rebuilds the names and the check.
            store.apply(store.getCurrentThemeIndex());
            setResult(RESULT_OK);
            showThemes();
        }
    }
}
