package com.manager.explorer.permmgrservice.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import controlfile.IPermissionService;

/**
 * STAND-IN for the companion permission-manager service (its own package,
 * com.manager.explorer.permmgrservice, bound with the action "ESPermMgrService"), which turns
 * other apps' permissions off and on again on a rooted device. These machines have no such
 * companion. The stand-in is the service end of the same binder calls (IPermissionService): it
 * answers queryValue(package, language) with {"perms": [...]}, one entry for each permission
 * the package asks for ("key" and "permission" the permission, "name" its label, "disable" 1
 * when turned off); setValue(package, key) turns one off and deleteValue(package, key) on again,
 * kept in memory while the app runs. It lets the app manage permissions at once (granted, state 2).
 */
public class PermMgrService extends Service {
    private static final Map<String, Set<String>> DISABLED = new HashMap<String, Set<String>>();

    private final IPermissionService.PermissionServiceStub binder = new IPermissionService.PermissionServiceStub() {
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean setEnabled(boolean enable) {
            return true;
        }

        @Override
        public String queryValue(String namespace, String key) {
            JSONArray perms = new JSONArray();
            try {
                PackageManager pm = getPackageManager();
                PackageInfo info = pm.getPackageInfo(namespace, PackageManager.GET_PERMISSIONS);
                if (info.requestedPermissions != null) {
                    for (String permission : info.requestedPermissions) {
                        CharSequence label = permission;
                        try {
                            label = pm.getPermissionInfo(permission, 0).loadLabel(pm);
                        } catch (PackageManager.NameNotFoundException e) {
                            // the permission's own name stands for its label
                        }
                        JSONObject item = new JSONObject();
                        item.put("key", permission);
                        item.put("permission", permission);
                        item.put("name", label.toString());
                        item.put("disable", isDisabled(namespace, permission) ? 1 : 0);
                        perms.put(item);
                    }
                }
                return new JSONObject().put("perms", perms).toString();
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public void setValue(String namespace, String key) {
            synchronized (DISABLED) {
                Set<String> keys = DISABLED.get(namespace);
                if (keys == null) {
                    keys = new HashSet<String>();
                    DISABLED.put(namespace, keys);
                }
                keys.add(key);
            }
        }

        @Override
        public void deleteValue(String namespace, String key) {
            synchronized (DISABLED) {
                Set<String> keys = DISABLED.get(namespace);
                if (keys != null) {
                    keys.remove(key);
                }
            }
        }

        @Override
        public boolean isGranted() {
            return true;
        }

        @Override
        public int getState() {
            return 2;
        }
    };

    private static boolean isDisabled(String namespace, String key) {
        synchronized (DISABLED) {
            Set<String> keys = DISABLED.get(namespace);
            return keys != null && keys.contains(key);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
