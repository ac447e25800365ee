/*
 * Parses the promoted-apps JSON stored by UnitFile into the shared listMoreAppp and may then show
 * a DialogMoreApp for one randomly chosen entry. showMoreApp expects an object with an apps array
 * whose items carry pkm, title, icon, des, cover and priority, rebuilds the list from it, and then
 * calls showDataMore. showDataMore shows the dialog only when CountShowMoreApp holds 2 and the
 * chosen package is not installed.
 */
package com.velvatra.explorer.more_app;

import android.app.Activity;
import android.util.Log;

import com.velvatra.explorer.ToolsAll;
import com.velvatra.explorer.UnitFile;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemotesMoreApp {

    /**
     * Holds the most recently shown dialog and is replaced on each showing.
     */
    public static DialogMoreApp mDialogMoreApp;

    /**
     * Each showMoreApp call clears the list before it parses the stored apps again.
     */
    public static ArrayList<MoreApp> listMoreAppp = new ArrayList<>();

    public static void showMoreApp(Activity activity) {
        try {

            String more_app = UnitFile.getDataMoreApp(activity);

            // A stored value of "-1" skips parsing and leaves the previous list as it was.
            if (!more_app.equals("-1")) {
                JSONObject jsObj = new JSONObject(more_app);
                JSONArray jsArray = jsObj.getJSONArray("apps");

                int size = jsArray.length();

                Log.e("SampleDev", "List more app: " + size);
                listMoreAppp.clear();
                // If an item throws partway through, the list keeps the items parsed before it and
                // showDataMore is not reached.
                for (int i = 0; i < size; i++) {
                    JSONObject app = jsArray.getJSONObject(i);
                    String pkm = app.getString("pkm");
                    String title = app.getString("title");
                    String icon = app.getString("icon");
                    String des = app.getString("des");
                    String cover = app.getString("cover");
                    String priority = app.getString("priority");

                    // priority arrives as a string. A non-numeric value throws
                    // NumberFormatException, which is caught together with JSONException below.
                    MoreApp moreApp = new MoreApp(pkm, icon, des, cover, title, Integer.parseInt(priority));

                    listMoreAppp.add(moreApp);
                }
                if (listMoreAppp.size() > 1) {
                    Log.e("SampleDev", "List more app: " + listMoreAppp.get(1).getName());
                }
                showDataMore(activity);
            } else {
                Log.e("SampleDev", "No param more_app");
            }


        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            Log.e("SampleDev", e.getMessage());
        }

    }

    // Shows a random not yet installed app when the counter is at 2
    public static void showDataMore(Activity activity) {
        if (CountShowMoreApp.getCount(activity) == 2) {
            if (activity != null) {
                if (listMoreAppp != null && listMoreAppp.size() > 0) {
                    int sizee = listMoreAppp.size();
                    int random = new Random().nextInt(sizee);

                    // If the random pick is installed but another entry is not, showDataMore calls
                    // itself with a fresh pick, and the counter stays at 2 so the check at the top
                    // still passes. For example, with three entries of which one is not installed,
                    // each retry has a 1 in 3 chance of landing on it.
                    if (!ToolsAll.checkInstalled(listMoreAppp.get(random).getPkm(), activity)) {
                        Log.e("SampleDev", "showMore");

                        try {
                            mDialogMoreApp = new DialogMoreApp(activity, random);
                            mDialogMoreApp.show();
                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                    } else if (hasNotInstalledApp(activity)) {
                        showDataMore(activity);
                    }

                } else {
                    Log.e("SampleDev", "list null");
                }
            } else {
                Log.e("SampleDev", "activity null");
            }
        }
    }

    /**
     * Returns true as soon as one listed package is not installed, and false for an empty list.
     */
    private static boolean hasNotInstalledApp(Activity activity) {
        for (MoreApp app : listMoreAppp) {
            if (!ToolsAll.checkInstalled(app.getPkm(), activity)) {
                return true;
            }
        }
        return false;
    }

}
