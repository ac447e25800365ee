/*
 * Shows a single-choice list of four location types and reports the picked type value and label to
 * a listener. typeValues and typeLabels are parallel arrays, so list position i shows
 * typeLabels[i] and yields typeValues[i]. The values 1 to 4 are the numbers that NewWindowDialog's
 * confirm handler branches on. selectedType carries the last choice, so the next showPicker opens
 * with it preselected.
 */
package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.velvatra.exfile.explorer.exmanager.R;

class ProtocolPicker {
    private int selectedType = 0;
    //labels of each type
    public String[] typeLabels = null;
    //Type values of each type
    public int[] typeValues = null;
    public boolean enabled = true;
    private int selectedIndex = 0;
    private OnTypeSelectedListener listener;
    private Context context;

    public interface OnTypeSelectedListener {
         void onTypeSelected(int type, String label);
    }

    public ProtocolPicker(Context context, int selectedType, OnTypeSelectedListener listener) {
        this.context = context;
        this.selectedType = selectedType;
        this.listener = listener;
        // The order here must match typeLabels: http, file, https, samba.
        typeValues = new int[]{ 1, 2, 3, 4 };
        typeLabels = new String[]{
                "http(" + context.getString(R.string.indicator_web) + ")",
                "file(" + context.getString(R.string.location_local) + ")",
                "https(" + context.getString(R.string.indicator_web) + ")",
                "samba(" + context.getString(R.string.location_lan) + ")"
        };
    }

    /**
     * An unknown type returns index 0, so for example labelOfType(7) falls back to the http label
     * instead of throwing.
     */
    public int indexOfType(int type) {
        for (int i=0; i < typeValues.length; i++) {
            if (type == typeValues[i]) {
                return i;
            }
        }
        return 0;
    }

    public String labelOfType(int type) {
        return typeLabels[indexOfType(type)];
    }

    public void showPicker() {
        new BaseDialog.Builder(context)
                .setTitle(R.string.action_select)
                .setSingleChoiceItems(typeLabels, indexOfType(selectedType), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Storing the new type means a reopened picker highlights the item just
                        // chosen.
                        selectedIndex = which;
                        selectedType = typeValues[selectedIndex];
                        if (listener != null) {
                            listener.onTypeSelected(selectedType, typeLabels[selectedIndex]);
                        }
                        dialog.dismiss();
                    }
                }).show();
    }
}
