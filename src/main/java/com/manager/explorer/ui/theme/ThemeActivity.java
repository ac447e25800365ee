package com.manager.explorer.ui.theme;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.manager.explorer.pop.esclasses.BaseActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the themes: the app's own and each installed theme package. Picking one applies it and
 * returns RESULT_OK, so the main window rebuilds itself in the new theme.
 */
public class ThemeActivity extends BaseActivity {
    private final List<String> packages = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasPermission()) {
            return;
        }
        setContentView(R.layout.default_window_setting);
        setTitle(R.string.navi_theme);
        findViewById(R.id.multiwindow_new).setVisibility(View.GONE);
        List<String> names = new ArrayList<String>();
        packages.add(getPackageName());
        names.add(getString(R.string.theme_default));
        List<ThemeData> themes = ThemeManager.getInstance().getThemes();
        if (themes != null) {
            for (ThemeData theme : themes) {
                if (theme.packageName != null && !packages.contains(theme.packageName)) {
                    packages.add(theme.packageName);
                    names.add(theme.themeKey != null ? theme.themeKey : theme.packageName);
                }
            }
        }
        ListView list = (ListView) findViewById(R.id.listview);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        int current = packages.indexOf(ThemeManager.getInstance().getThemePackageName());
        if (current >= 0) {
            list.setItemChecked(current, true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ThemeManager manager = ThemeManager.getInstance();
                String pkg = packages.get(position);
                if (manager.applyThemePackage(pkg)) {
                    manager.persistThemePackage(pkg);
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }
}
