/*
 * Checks the theme index from the intent, then lists the names in theme_folder_icons, each drawn
 * with ThemeManager's default folder drawable for that name. A tap saves the name with the theme
 * through setFolderIcon. If that theme is the one in use, it is also handed to ThemeManager so the
 * new icon shows without re-applying the package.
 */
package com.manager.explorer.ui.theme;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.manager.explorer.pop.esclasses.BaseActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.DensityUtil;

/**
 * Picks the folder icon of the theme at "theme_data_index"; a pick is saved with the theme and
 * returns RESULT_OK.
 */
public class ThemeFolderActivity extends BaseActivity {
    private String[] icons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasPermission()) {
            return;
        }
        final int index = getIntent().getIntExtra("theme_data_index", -1);
        // An index that is negative or past the end of ThemeStore's list closes the screen with no
        // result.
        if (index < 0 || index >= ThemeStore.getInstance().getThemes().size()) {
            finish();
            return;
        }
        setTitle(R.string.theme_folder_appearance);
        setContentView(R.layout.theme_folder_list);
        icons = getResources().getStringArray(R.array.theme_folder_icons);
        ListView list = (ListView) findViewById(R.id.theme_folder_list);
        list.setAdapter(new IconAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ThemeData theme = ThemeStore.getInstance().getThemes().get(index);
                // setFolderIcon binds the theme to the app context if needed and writes the name
                // into the theme folder's colors.properties.
                theme.setFolderIcon(ThemeFolderActivity.this, icons[position]);
                ThemeStore store = ThemeStore.getInstance();
                // Only the theme in use is pushed to ThemeManager; for any other theme the pick is
                // just stored.
                if (index == store.getCurrentThemeIndex()) {
                    ThemeManager.getInstance().setCurrentTheme(theme);
                }
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private class IconAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return icons.length;
        }

        @Override
        public Object getItem(int position) {
            return icons[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(ThemeFolderActivity.this);
            Drawable icon = ThemeManager.getInstance().getDefaultFolderDrawable(icons[position]);
            int size = DensityUtil.dpToPx(ThemeFolderActivity.this, 40);
            // setCompoundDrawables draws only within the bounds set here, so the icon would not
            // show at its 40dp size without them.
            icon.setBounds(0, 0, size, size);
            view.setCompoundDrawables(icon, null, null, null);
            // The same 12dp serves as the gap between icon and text and as the row padding.
            int pad = DensityUtil.dpToPx(ThemeFolderActivity.this, 12);
            view.setCompoundDrawablePadding(pad);
            view.setPadding(pad, pad, pad, pad);
            return view;
        }
    }
}
