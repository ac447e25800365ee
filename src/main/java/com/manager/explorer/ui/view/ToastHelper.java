package com.manager.explorer.ui.view;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }
}
