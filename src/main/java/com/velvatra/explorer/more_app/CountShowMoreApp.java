/*
 * Keeps an int counter in the app's package-named SharedPreferences, and RemotesMoreApp reads it
 * to decide when to show the more-apps dialog.
 */
package com.velvatra.explorer.more_app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

public class CountShowMoreApp {

    public static int getCount(Activity activity) {

        return activity
            .getSharedPreferences(activity.getPackageName(), 0)
            .getInt("NUMER_DISSMISS", 0);

    }

    public static void setCount(Activity activity, int count) {
        SharedPreferences.Editor editor = activity
            .getSharedPreferences(activity.getPackageName(), 0).edit();

        editor.putInt("NUMER_DISSMISS", count);
        // commit writes synchronously, so a getCount right after it sees the new value.
        editor.commit();
    }


    // Cycles the stored counter through 0..3
    public static void countToShowDialog(Activity activity) {

        int count = getCount(activity);

        Log.e("Count: ", "" + count);

        // For example, 0 becomes 1, 1 becomes 2, 2 becomes 3 and a stored 3 becomes 0, so the
        // counter equals 2 once every four calls.
        if (count < 3) {
            count += 1;
            setCount(activity, count);

        } else {
            Log.e("Count: ", "" + count + "else");
            setCount(activity, 0);
        }

    }


}
