/*
 * Shows the permissions an app requests in a list dialog and, in manage mode, lets keyed rows be
 * toggled through PermissionServiceClient. show() first asks the service through checkPermission
 * whether managing is allowed, and shows a spinner if the answer takes longer than 800 ms.
 * showPermissionDialog then builds the list and adapter and calls loadPermissions. loadPermissions
 * replaces the shared permissions array and posts notifyDataSetChanged to the handler. A row click
 * writes or removes that row's key for the package, then reloads the list.
 */
package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.LocaleHelper;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;

import controlfile.PermissionServiceClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionDialog {

    private Context context;
    /**
     * Created only by the delayed runnable in show(), and only if no adapter exists yet when it
     * runs; dismissed by the checkPermission callback.
     */
    ProgressDialog progressDialog = null;
    /**
     * No-argument Handler, so it is tied to the looper of the thread that runs the constructor;
     * adapter refreshes and the delayed spinner run there.
     */
    private Handler handler;
    private String packageName;
    /**
     * Row objects carry "name" and "disable" (0 or 1); rows from the service also carry "key" and
     * "permission". loadPermissions reassigns this array as a whole, and the adapter reads it
     * directly.
     */
    private JSONArray permissions;
    /**
     * Starts as the caller's request, but show() overwrites it with the checkPermission result, or
     * with false if that call throws; it drives the title and checkbox visibility.
     */
    private boolean manageMode;
    private boolean remoteMode;

    private PermissionAdapter adapter;

    private BaseDialog dialog;

    public PermissionDialog(Context context, String packageName, boolean manageMode, boolean remoteMode) {
        this.context = context;
        this.packageName = packageName;

        handler = new Handler();
        this.manageMode = manageMode;
        this.remoteMode = remoteMode;
    }

    private void showPermissionDialog() {
        // Loading starts before the list and adapter exist; its results reach the screen only
        // through the posted adapter refresh.
        loadPermissions();

        ListView list = new ListView(context);
        list.setSelector(R.drawable.popupbox_listview_selector);
        list.setDivider(context.getResources().getDrawable(R.drawable.toolbar_search_sp));
        list.setFocusable(true);
        // A cache color hint of 0 (transparent) keeps the list from painting an opaque background
        // while it scrolls.
        list.setCacheColorHint(0);

        // Reads manageMode after show() has replaced it with the service's answer, so a denied
        // check gets the view-only title.
        int title = manageMode ? R.string.manage_permission : R.string.view_permission;
        BaseDialog.Builder builder = new BaseDialog.Builder(context)
                .setTitle(title)
                .setView(list);

        dialog = builder.create();

        adapter = new PermissionAdapter();
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only rows with a "key" respond to clicks. Rows built from PackageManager labels
                // have no key, so clicking them does nothing.
                JSONObject item = adapter.getJsonItem(position);
                if (item.has("key")) {
                    try {
                        String key = item.getString("key");

                        // A row with disable 1 has its stored value removed, and any other row has
                        // a value written. The checkbox shows disable == 0 as checked.
                        boolean diable = item.getInt("disable") == 1;
                        if (diable) {
                            PermissionServiceClient.removeValue(packageName, key);
                        } else {
                            PermissionServiceClient.writeValue(packageName, key);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // Reloads even when the service call threw, so the list shows whatever state
                    // the service now reports.
                    loadPermissions();
                }
            }
        });
        dialog.show();
    }

    /**
     * Rebuilds permissions. Example: the package requests [A, B, C] and the service returns
     * [{permission:A}, {permission:"-"}]. The result is A's service entry, then the "-" entry,
     * then display-only rows for B and C with disable 0 and no key. Service entries whose
     * permission is neither requested nor "-" are dropped. A service entry is added once for each
     * requested permission it matches.
     */
    private void loadPermissions() {
        if (remoteMode) {
            try {
                // Results are applied only through handler.post, so the adapter refresh runs on
                // the handler's thread whatever thread delivers the callback.
                PermissionServiceClient.readValue(packageName, LocaleHelper.currentLanguage, new PermissionServiceClient.StringResultCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            if (manageMode) {
                                JSONObject resultJson;
                                resultJson = new JSONObject(result);
                                permissions = resultJson.getJSONArray("perms");
                            } else {
                                // Without manage mode no service entries are kept, so every
                                // requested permission becomes a display-only row.
                                permissions = new JSONArray();
                            }

                            PackageManager pm = context.getPackageManager();
                            PackageInfo pInfo = pm.getPackageInfo(
                                    packageName,
                                    PackageManager.GET_PERMISSIONS);

                            JSONArray updatedArray = new JSONArray();
                            JSONArray diffArray = new JSONArray();
                            // requestedPermissions is null when the package requests nothing; then
                            // only the "-" service entries survive.
                            if (pInfo.requestedPermissions != null) {
                                for (String permission : pInfo.requestedPermissions) {
                                    boolean updated = false;
                                    for (int i = 0; i < permissions.length(); i++) {
                                        JSONObject activeItem = permissions.getJSONObject(i);
                                        if (permission.equals(activeItem.getString("permission"))) {
                                            updatedArray.put(activeItem);
                                            updated = true;
                                        }
                                    }

                                    if (!updated) {
                                        JSONObject diffItem = new JSONObject();
                                        try {
                                            // Permissions the system cannot resolve throw
                                            // NameNotFoundException here and are left out of the
                                            // list entirely.
                                            diffItem.put("name",
                                                    pm.getPermissionInfo(permission, 0).loadLabel(pm));
                                            diffItem.put("disable", 0);
                                            diffArray.put(diffItem);
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            // Entries marked "-" are kept whether or not the package requests
                            // them, and they are placed after the matched entries.
                            for (int n = 0; n < permissions.length(); n++) {
                                JSONObject item = permissions.getJSONObject(n);
                                if (item.getString("permission").equals("-")) {
                                    updatedArray.put(item);
                                }
                            }

                            // Unmatched requested permissions go last, in requested order.
                            for (int n = 0; n < diffArray.length(); n++) {
                                updatedArray.put(diffArray.get(n));
                            }

                            permissions = updatedArray;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (RemoteException e2) {
                e2.printStackTrace();
            }
        } else {
            // Local mode runs synchronously. Each resolvable requested permission becomes a
            // keyless row with disable 0, so every row is greyed and cannot be clicked.
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pInfo = pm.getPackageInfo(packageName,
                        PackageManager.GET_PERMISSIONS);

                JSONArray updatedArray = new JSONArray();
                JSONArray diffArray = new JSONArray();
                if (pInfo.requestedPermissions != null) {
                    for (String permission : pInfo.requestedPermissions) {
                        JSONObject diffItem = new JSONObject();
                        try {
                            diffItem.put("name",
                                    pm.getPermissionInfo(permission, 0).loadLabel(pm));
                            diffItem.put("disable", 0);
                            diffArray.put(diffItem);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }

                for (int n = 0; n < diffArray.length(); n++) {
                    updatedArray.put(diffArray.get(n));
                }

                permissions = updatedArray;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In manage mode the dialog opens only from the checkPermission callback. Example: an answer
     * after 300 ms builds the adapter first, so the 800 ms runnable finds an adapter and shows no
     * spinner. An answer after 2 s means the spinner appears at 800 ms and the callback dismisses
     * it.
     */
    public void show() {
        if (manageMode) {
            final Runnable showProgress = new Runnable() {
                    public void run() {
                        if(adapter == null) {
                            progressDialog = new ProgressDialog(context);
                            progressDialog.setCancelable(false);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setMessage(context.getString(R.string.progress_loading));
                            progressDialog.setTitle(context.getString(R.string.manage_permission));
                            progressDialog.show();
                        }
                    }
                };
            try {
                handler.postDelayed(showProgress, 800);
                PermissionServiceClient.checkPermission(new PermissionServiceClient.PermissionResultCallback() {

                    @Override
                    public void onResult(boolean result) {
                        if(progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // The service's answer decides the mode, so a denied check falls back to a
                        // read-only list.
                        manageMode = result;
                        showPermissionDialog();
                    }
                });
            } catch (Exception e2) {
                // When checkPermission throws, the pending spinner is cancelled and manage mode is
                // cleared.
                handler.removeCallbacks(showProgress);
                manageMode = false;
            }
        } else {
            showPermissionDialog();
        }
    }

    /**
     * Serves the shared permissions array. Item ids are not stable, and getItemId returns 0 for
     * every row.
     */
    class PermissionAdapter extends BaseAdapter {

        @Override
        public Object getItem(int arg0) {
            return getJsonItem(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public int getCount() {
            // Before the first load assigns permissions, the list is empty.
            return permissions == null ? 0 : permissions.length();
        }

        /**
         * Returns null when the position is out of range or the entry is not an object.
         */
        public JSONObject getJsonItem(int position) {
            JSONObject item;
            try {
                item = permissions.getJSONObject(position);
                return item;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when there is no view to recycle; the icon is hidden once here, and
            // recycled views keep it hidden.
            if (convertView == null) {
                convertView = ThemedLayoutInflater.wrap(context)
                        .inflate(R.layout.item_common_dialog_multi_choice, null);
                convertView.findViewById(R.id.icon).setVisibility(View.GONE);
            }

            TextView title = (TextView) convertView.findViewById(R.id.common_dialog_item_text);
            CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.common_dialog_item_checkbox);
            if (manageMode) {
                checkbox.setVisibility(View.VISIBLE);
            } else {
                checkbox.setVisibility(View.GONE);
            }

            JSONObject item = getJsonItem(position);

            try {
                title.setText(item.getString("name"));
                // A checked box means the permission is enabled (disable == 0).
                checkbox.setChecked(0 == item.getInt("disable"));

                // The row's own look follows "key". Keyed rows get normal text and a visible
                // checkbox. Keyless rows get greyed text and an INVISIBLE checkbox, which keeps
                // its space so text stays aligned. This setting overrides the mode-based
                // visibility set above.
                title.setTextColor(item.has("key") ? context.getResources().getColor(R.color.popupbox_content_text) : context.getResources().getColor(R.color.popupbox_content_text_disable));
                checkbox.setVisibility(item.has("key") ? View.VISIBLE : View.INVISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

    }
}
