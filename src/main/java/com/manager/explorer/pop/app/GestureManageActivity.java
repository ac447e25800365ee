/*
 * Lists the saved gestures and turns the gesture feature on or off. The check box writes the new
 * state to AppSettings and to the static GestureStore.gestureEnabled flag. It also enables or
 * disables the list adapter and the two toolbar entries built in populateMenu. The "add" entry
 * runs two dialogs in turn: pick an action, then record a gesture for it, after which the list is
 * refreshed. The "position" entry simply closes the screen with RESULT_OK and no data, leaving the
 * caller to act on it.
 */
package com.manager.explorer.pop.app;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.ui.adapter.GestureAdapter;
import com.manager.explorer.ui.dialog.GestureActionDialog;
import com.manager.explorer.ui.dialog.GestureEditDialog;
import com.manager.explorer.ui.guesture.GestureStore;
import com.manager.explorer.ui.theme.ThemeManager;

import controlfile.MenuEntry;
import controlfile.BaseActivity;

import java.util.List;

public class GestureManageActivity extends BaseActivity {

    private AppSettings settings;

    private TextView emptyView;
    private GestureAdapter adapter;

    private MenuEntry positionItem;
    private MenuEntry addItem;

    private ThemeManager tm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that populateMenu, which reads it, finds it ready even if
        // the base class builds the menu during its own creation.
        settings = AppSettings.getInstance();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_manage_activity);
        getSupportActionBar().setTitle(R.string.gesture_title);
        setupViews();
    }

    private void setupViews() {
        final ListView listView = (ListView) findViewById(R.id.listview);

        tm = ThemeManager.getInstance();
        listView.setDivider(new ColorDrawable(tm
                .getColor2(R.color.es_base_divider_color)));
        listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.dp_0_5));

        adapter = new GestureAdapter(this);

        listView.setAdapter(adapter);
        emptyView = (TextView) findViewById(R.id.empty);
        listView.setEmptyView(emptyView);

        boolean gestureEnabled = settings.isGestureEnabled();
        // The empty-list text tells apart "no gestures yet" from "gestures switched off".
        if (gestureEnabled) {
            emptyView.setText(R.string.gesture_manage_empty);
        } else {
            emptyView
                    .setText(R.string.gesture_disable_empty_text);
        }
        final CheckBox cb = (CheckBox) findViewById(R.id.switchWidget);
        cb.setVisibility(View.VISIBLE);
        cb.setFocusable(true);
        // Attached before setChecked below, so that call runs this listener whenever it changes
        // the box's state, and the listener then uses addItem and positionItem, which must already
        // exist from populateMenu.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean enabled) {
                if (enabled) {
                    emptyView
                            .setText(R.string.gesture_manage_empty);
                } else {
                    emptyView
                            .setText(R.string.gesture_disable_empty_text);
                }
                // Every place that reflects the enabled state is updated together: menu entries,
                // adapter, saved setting and the static flag read elsewhere.
                addItem.setEnabled(enabled);
                positionItem.setEnabled(enabled);
                adapter.setEnabled(enabled);
                settings.setGestureEnabled(enabled);
                GestureStore.gestureEnabled = enabled;
                // Asks for the options menu to be rebuilt so the toolbar shows the new enabled
                // state.
                GestureManageActivity.this.invalidateOptionsMenu();
            }
        });
        cb.setChecked(gestureEnabled);
        // Needed because setChecked only calls the listener when the state actually changes, so an
        // unchanged box would leave the adapter unset.
        adapter.setEnabled(gestureEnabled);
    }

    @Override
    protected void populateMenu(List<MenuEntry> items) {
        // Entries are created already matching the saved setting; later toggles update them
        // through the fields addItem and positionItem.
        final boolean enabled = settings.isGestureEnabled();
        addItem = new MenuEntry(R.drawable.toolbar_new ,
                R.string.gesture_button_add).setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The edit dialog opens only after the action dialog closes; a null
                        // selected action means the user picked nothing, and the flow stops there.
                        final GestureActionDialog dialog = new GestureActionDialog(
                                GestureManageActivity.this);
                        dialog.show();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface di) {
                                String action = dialog.getSelectedAction();
                                if (action == null)
                                    return;
                                GestureEditDialog dialog2 = new GestureEditDialog(
                                        GestureManageActivity.this, action);
                                dialog2.show();
                                // The list is refreshed whenever the edit dialog closes, whether
                                // or not a gesture was saved.
                                dialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface di) {
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }

                        });
                        return false;
                    }
                });
        addItem.setEnabled(enabled);
        items.add(addItem);

        positionItem = new MenuEntry(
                R.drawable.toolbar_position,
                R.string.gesture_set_position).setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Returns RESULT_OK with no data; what "set position" means is left to the
                        // calling screen.
                        setResult(RESULT_OK);
                        finish();
                        return false;
                    }
                });
        positionItem.setEnabled(enabled);
        items.add(positionItem);
    }
}
