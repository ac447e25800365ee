/*
 * Shows every gesture saved in the shared static GestureStore as a list row, loading the store on
 * construction if it has not been loaded yet. Each row draws a thumbnail rendered from the stored
 * gesture, shows its display name, and has delete and edit buttons. Delete removes the gesture
 * from the store and refreshes the list. Edit opens a dialog and refreshes when the dialog closes.
 * The enabled flag hides all rows when false.
 */
package com.manager.explorer.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.gesture.Gesture;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.dialog.GestureEditDialog;
import com.manager.explorer.ui.guesture.GestureRenderer;
import com.manager.explorer.ui.guesture.GestureStore;
import com.manager.explorer.ui.view.ToastHelper;

import controlfile.DensityUtil;

import java.util.List;

public class GestureAdapter extends BaseAdapter {
    private Context context;
    private boolean enabled = true;

    public GestureAdapter(Context context) {
        this.context = context;

        // The store is shared static state; loading it here lets getCount and getView read names
        // straight away.
        if (!GestureStore.isLoaded()) {
            GestureStore.load();
        }
    }

    /**
     * Zero when the store has no name list or the adapter is disabled, so the list shows nothing;
     * setEnabled triggers the redraw that applies this.
     */
    public int getCount() {
        List<String> list = GestureStore.getNames();
        if (null == list || !isEnabled())
            return 0;
        return list.size();
    }

    public Object getItem(int position) {
        return getGestureName(position);
    }

    /**
     * Every row reports id 0; getItem returns the gesture name instead.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reads the store's list on each call, so positions follow its current contents after a
     * removal or edit.
     */
    public String getGestureName(int position) {
        return GestureStore.getNames().get(position);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; inflation happens only when none is supplied.
        if (convertView == null)
            convertView = ThemedLayoutInflater.wrap(context).inflate(R.layout.item_gesture_manage, null);

        String name = getGestureName(position);
        Gesture gesture = GestureStore.getGesture(name);

        ImageView icon = (ImageView)convertView.findViewById(R.id.thumbnails);
        // The thumbnail is rendered again on every getView call, including for recycled rows.
        Bitmap bmp = createThumbnail(gesture);
        icon.setImageBitmap(bmp);

        TextView title = (TextView)convertView.findViewById(R.id.name);
        title.setText(GestureRenderer.getDisplayName(context, name));

        Button btn = (Button)convertView.findViewById(R.id.delete);
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // A false result from the store shows a failure toast; the list is refreshed
                // either way.
                if (!GestureStore.remove(getGestureName(position))) {
                    ToastHelper.show(context, context.getString(R.string.toast_gesture_save_failed), Toast.LENGTH_SHORT);
                }

                notifyDataSetChanged();
            }
        });

        // The same variable is reused for the edit button of this row.
        btn = (Button)convertView.findViewById(R.id.edit);
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String gestureName = getGestureName(position);
                GestureEditDialog dlg = new GestureEditDialog(context, gestureName);
                // Refreshing on dismiss redraws the row with whatever the dialog changed in the
                // store.
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface arg0) {
                        notifyDataSetChanged();
                    }
                });
                dlg.show();
            }
        });

        return convertView;
    }

    private Bitmap createThumbnail(Gesture gesture) {
        // Square thumbnail of 56dp with a 4dp margin, converted to pixels for this context.
        int size = DensityUtil.dpToPx(context, 56.0F);
        int margin = DensityUtil.dpToPx(context, 4.0F);
        int color = 0x59009AE2;
        return GestureRenderer.toBitmap(gesture, size, size, margin, color);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The refresh makes getCount re-read the flag, showing or hiding every row.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }
}
