/*
 * Reads the colour slot and theme index from the intent and closes at once if either is out of
 * range. Otherwise it lists the theme_color_choices array as swatches, each labelled with its hex
 * code. A tap stores the picked colour under ThemeData.COLOR_NAMES[what] through setColor, which
 * writes the theme's properties file.
 */
package com.manager.explorer.ui.theme;

import android.graphics.Color;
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
 * Picks one colour of the theme at "theme_data_index": "set_what_color" 1 background, 2 text,
 * 3 navigation tab, 4 navigation background, 5 navigation text. A pick is saved with the theme and
 * returns RESULT_OK.
 */
public class ThemeColorActivity extends BaseActivity {
    /**
     * Slot 0 is a filler, so TITLES lines up with set_what_color 1 to 5 and with
     * ThemeData.COLOR_NAMES; the range check below rejects 0.
     */
    private static final int[] TITLES = {0, R.string.theme_bg_color, R.string.theme_text_color,
            R.string.theme_navi_tab, R.string.theme_navi_content, R.string.theme_navi_text};

    private int[] colors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasPermission()) {
            return;
        }
        final int what = getIntent().getIntExtra("set_what_color", 0);
        final int index = getIntent().getIntExtra("theme_data_index", -1);
        // For example, what 6, or an index equal to the number of themes, finishes the screen with
        // no result.
        if (what < 1 || what >= TITLES.length || index < 0
                || index >= ThemeStore.getInstance().getThemes().size()) {
            finish();
            return;
        }
        setTitle(TITLES[what]);
        setContentView(R.layout.theme_color_list);
        // The array must be loaded before the adapter is set, since every adapter method reads it.
        colors = getResources().getIntArray(R.array.theme_color_choices);
        ListView list = (ListView) findViewById(R.id.theme_color_list);
        list.setAdapter(new ColorAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The theme is looked up by index at tap time, from the same ThemeStore list the
                // index was checked against.
                ThemeData theme = ThemeStore.getInstance().getThemes().get(index);
                theme.setColor(ThemeColorActivity.this, ThemeData.COLOR_NAMES[what], colors[position]);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private class ColorAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return colors.length;
        }

        @Override
        public Object getItem(int position) {
            return colors[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; only a missing one gets a new TextView.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(ThemeColorActivity.this);
            int color = colors[position];
            view.setBackgroundColor(color);
            // %08X keeps the alpha byte, so an opaque blue 0xFF2196F3 reads "#FF2196F3".
            view.setText(String.format("#%08X", color));
            // Dark swatches get light text and light ones dark text, so the code stays readable.
            boolean dark = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 < 128000;
            view.setTextColor(dark ? Color.WHITE : Color.BLACK);
            int pad = DensityUtil.dpToPx(ThemeColorActivity.this, 16);
            view.setPadding(pad, pad, pad, pad);
            return view;
        }
    }
}
