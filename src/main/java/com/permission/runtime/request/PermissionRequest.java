/*
 * Builds a request for one permission through with(), then permission(), then request(). If the
 * permission is already held, request calls onGranted at once. Otherwise it adds a fragment with
 * no view that carries the permission and callback. The fragment asks in onCreate and gets the
 * answer in onActivityResult or onRequestPermissionsResult. It then reports through the callback
 * and removes itself.
 */
package com.permission.runtime.request;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.permission.runtime.PermissionCallback;

/**
 * Asks the user for one permission and reports the answer. Runtime permissions go through the
 * system prompt; drawing over other apps and changing system settings are granted on their
 * settings screens. A tip, when given, is shown before asking.
 */
public class PermissionRequest {
    /**
     * These two special permissions are not checked with checkSelfPermission but through Settings,
     * in isGranted, and they are granted on a settings screen rather than in the system prompt.
     */
    public static final String OVERLAY = "android.permission.SYSTEM_ALERT_WINDOW";
    public static final String WRITE_SETTINGS = "android.permission.WRITE_SETTINGS";
    private static final String FRAGMENT_TAG = "permission_request";

    private final Activity activity;
    private String permission;
    private int tipRes;

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest permission(String permission) {
        // A tip of 0 means request shows no toast before asking.
        return permission(permission, 0);
    }

    /**
     * The permission asked for, and the text (a string id, 0 for none) that tells the user why.
     */
    public PermissionRequest permission(String permission, int tipRes) {
        this.permission = permission;
        this.tipRes = tipRes;
        return this;
    }

    /**
     * Overlay uses canDrawOverlays and write-settings uses canWrite; any other name goes to
     * checkSelfPermission and counts only when it returns PERMISSION_GRANTED.
     */
    public static boolean isGranted(Context context, String permission) {
        if (OVERLAY.equals(permission)) {
            return Settings.canDrawOverlays(context);
        }
        if (WRITE_SETTINGS.equals(permission)) {
            return Settings.System.canWrite(context);
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void request(PermissionCallback callback) {
        if (isGranted(activity, permission)) {
            callback.onGranted();
            return;
        }
        // The tip is a long toast shown just before the prompt or settings screen opens, not a
        // dialog that waits for the user.
        if (tipRes != 0) {
            Toast.makeText(activity, tipRes, Toast.LENGTH_LONG).show();
        }
        // The permission and callback are plain fields, not fragment arguments. A fragment the
        // system rebuilds after being killed has both null, so onCreate removes it without asking.
        RequestFragment fragment = new RequestFragment();
        fragment.permission = permission;
        fragment.callback = callback;
        FragmentManager fm = activity.getFragmentManager();
        // commitAllowingStateLoss lets the request go ahead even after the activity saved its
        // state. The fragment is added only under its tag and has no view.
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Holds one request while the prompt or settings screen is open, and hands the answer back.
     */
    public static class RequestFragment extends Fragment {
        /**
         * Both result callbacks check this code, so results of other requests in the activity are
         * ignored.
         */
        private static final int REQUEST_CODE = 0x5051;
        String permission;
        PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permission == null) {
                finish();
                return;
            }
            // A settings screen returns no grant flags, so onActivityResult checks again with
            // isGranted once the user comes back.
            if (OVERLAY.equals(permission) || WRITE_SETTINGS.equals(permission)) {
                String action = OVERLAY.equals(permission) ? Settings.ACTION_MANAGE_OVERLAY_PERMISSION
                        : Settings.ACTION_MANAGE_WRITE_SETTINGS;
                Intent intent = new Intent(action, Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, REQUEST_CODE);
            } else {
                requestPermissions(new String[]{permission}, REQUEST_CODE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_CODE) {
                report(isGranted(getActivity(), permission));
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == REQUEST_CODE) {
                // An empty grantResults, as after a cancelled prompt, counts as denied.
                report(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            }
        }

        /**
         * With no callback the answer is dropped, but the fragment is still removed.
         */
        private void report(boolean granted) {
            if (callback != null) {
                if (granted) {
                    callback.onGranted();
                } else {
                    callback.onDenied();
                }
            }
            finish();
        }

        /**
         * getFragmentManager is null once the fragment is detached, and then there is nothing to
         * remove.
         */
        private void finish() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
