package com.manager.explorer.util;

import android.content.Context;
import android.content.DialogInterface;

import com.manager.explorer.ui.dialog.BaseDialog;
import com.velvatra.exfile.explorer.exmanager.R;

/**
 * Picks the charset archive entry names are read in, from CharsetConstants.
 */
public class CharsetDialog extends BaseDialog {

    public interface CharsetSelectListener {
        /**
         * charset is the name Java knows it by, charsetName the name shown, resId that name's
         * string.
         */
        void onCharsetSelected(String charset, String charsetName, int resId);
    }

    public CharsetDialog(final Context context, String charset, final CharsetSelectListener listener) {
        super(context);
        setTitle(R.string.extract_charset);
        String[] titles = new String[CharsetConstants.NAMES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getDisplayName(context, i);
        }
        setItems(titles, Math.max(indexOf(charset), 0), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                if (listener != null) {
                    listener.onCharsetSelected(CharsetConstants.NAMES[which], getDisplayName(context, which),
                            CharsetConstants.TITLES[which]);
                }
            }
        });
    }

    /**
     * The shown name of the charset at this index of CharsetConstants.NAMES; the first for an
     * index out of range.
     */
    public static String getDisplayName(Context context, int index) {
        if (index < 0 || index >= CharsetConstants.TITLES.length) {
            index = 0;
        }
        return context.getString(CharsetConstants.TITLES[index]);
    }

    /**
     * The index of the charset in CharsetConstants.NAMES, -1 when it is not there.
     */
    public static int indexOf(String charset) {
        for (int i = 0; i < CharsetConstants.NAMES.length; i++) {
            if (CharsetConstants.NAMES[i].equalsIgnoreCase(charset)) {
                return i;
            }
        }
        return -1;
    }
}
