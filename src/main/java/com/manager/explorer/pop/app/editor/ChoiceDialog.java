/*
 * Lets the user pick a line terminator from a single-choice dialog, and converts between the
 * integer codes and the actual characters. The dialog is built on the first show() and only
 * reshown after that, so its list starts checked at pending just once. Tapping an item updates
 * selected at once, and OK reports selected to the listener. The static helpers map a code to its
 * separator string and infer a code from the first terminator found in a character buffer.
 */
package com.manager.explorer.pop.app.editor;

import android.content.Context;
import android.content.DialogInterface;

import com.manager.explorer.ui.dialog.BaseDialog;

public class ChoiceDialog {
    private Context context = null;
    private BaseDialog dialog = null;
    
    private int selected = 0; // 0: crlf; 1: lf; 2 : cr
    private int pending = selected;
    private OnChoiceListener listener;
    
    public ChoiceDialog(Context context, int current, final OnChoiceListener listener) {
        this.context = context;
        this.listener = listener;
        this.selected = current;
        this.pending = this.selected;
    }
    
    public void show() {
        // Built lazily and cached; later calls reshow the same dialog, which keeps whatever item
        // was last tapped.
        if(dialog == null) {
            String[] items = context.getResources().getStringArray(com.velvatra.exfile.explorer.exmanager.R.array.line_terminators);
            
            dialog = new BaseDialog.Builder(context).setTitle(com.velvatra.exfile.explorer.exmanager.R.string.line_terminator)
                .setSingleChoiceItems(items, pending,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selected = which;
                        }
            }).setPositiveButton(com.velvatra.exfile.explorer.exmanager.R.string.confirm_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(listener != null) {
                        listener.onChoice(selected);
                    }
                    dialog.dismiss();
                }
            }).setNegativeButton(com.velvatra.exfile.explorer.exmanager.R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pending = selected;
                    dialog.dismiss();
                }
            }).show();
        } else {
            dialog.show();
        }
    }
    
    /**
     * Any code other than 0 or 2, including out-of-range values, yields "\n".
     */
    public static String lineSeparator(int selected) {
        if(selected == 0) {
            return "\r\n";
        } else if(selected == 2) {
            return "\r";
        } else {
            return "\n";
        }
    }
    
    /**
     * Returns the code of the first terminator in the buffer, or 1 when the buffer is null or
     * holds none. For "ab\r\ncd" the scan stops at index 2 and returns 0. A '\r' that is the last
     * element counts as 2, even if a '\n' might follow in later data.
     */
    public static int detectLineEnding(char[] line) {
        int result = 1;
        
        if(line == null) {
            return result;
        }
        
        for(int i = 0; i < line.length; i++) {
            if(line[i] == '\r' && i + 1 < line.length && line[i+1] == '\n') {
                result = 0;
                break;
            } else if(line[i] == '\r' && (i + 1 >= line.length || line[i+1] != '\n')) {
                result = 2;
                break;
            } else if(line[i] == '\n') {
                result = 1;
                break;
            }
        }
        
        return result;
    }

    public interface OnChoiceListener {
        public void onChoice(int selected);
    }
}
