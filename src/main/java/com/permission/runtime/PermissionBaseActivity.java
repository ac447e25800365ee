package com.permission.runtime;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;

/**
 * A screen that first makes sure of storage access. Unless shouldRequestPermission says to ask
 * at once, it explains the need in a prompt; "allow" then opens the system's request, or the
 * settings page where the system has no dialog for it (Android 11 on, or after "don't ask
 * again"). A grant calls onPermissionGranted; a refusal closes the screen.
 */
public abstract class PermissionBaseActivity extends Activity {
    private static final int REQUEST_PERMISSIONS = 4150;
    private static final int REQUEST_SETTINGS = 4151;
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * True when the last request went through the system settings page.
     */
    protected boolean fromPermissionSettings = false;
    private Dialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PermissionChecker.hasPermissions(this)) {
            if (shouldRequestPermission()) {
                requestPermission(canAskInDialog());
            } else {
                showPrompt();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
        promptDialog = null;
        super.onDestroy();
    }

    /**
     * True to skip the explaining prompt and ask the system straight away.
     */
    public boolean shouldRequestPermission() {
        return false;
    }

    private void showPrompt() {
        promptDialog = new Dialog(this, android.R.style.Theme_Material_Light_NoActionBar);
        promptDialog.setContentView(R.layout.permission_request);
        promptDialog.setCancelable(false);
        promptDialog.findViewById(R.id.permission_grant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
                onPermissionRequestFinished(true, canAskInDialog());
            }
        });
        promptDialog.findViewById(R.id.permission_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
                onPermissionRequestFinished(false, canAskInDialog());
            }
        });
        promptDialog.show();
    }

    /**
     * The prompt was answered: usageEnabled when the user allowed access, alwaysShow when the
     * system can still show its own permission dialog.
     */
    protected void onPermissionRequestFinished(boolean usageEnabled, boolean alwaysShow) {
        if (usageEnabled) {
            requestPermission(alwaysShow);
        } else {
            onPermissionResult(false);
        }
    }

    /**
     * Below Android 11 the system dialog can be shown until the user chose "don't ask again".
     */
    private boolean canAskInDialog() {
        if (Build.VERSION.SDK_INT >= 30) {
            return false;
        }
        boolean askedBefore = getSharedPreferences("permission", Context.MODE_PRIVATE).getBoolean("asked", false);
        return !askedBefore || shouldShowRequestPermissionRationale(STORAGE[0]);
    }

    private void requestPermission(boolean inDialog) {
        if (inDialog) {
            fromPermissionSettings = false;
            getSharedPreferences("permission", Context.MODE_PRIVATE).edit().putBoolean("asked", true).apply();
            requestPermissions(STORAGE, REQUEST_PERMISSIONS);
            return;
        }
        fromPermissionSettings = true;
        Uri uri = Uri.parse("package:" + getPackageName());
        Intent intent = Build.VERSION.SDK_INT >= 30
                ? new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri)
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        startActivityForResult(intent, REQUEST_SETTINGS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            checkResult();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTINGS) {
            checkResult();
        }
    }

    private void checkResult() {
        boolean approved = PermissionChecker.hasPermissions(this);
        onPermissionCheckResult(approved, fromPermissionSettings);
        onPermissionResult(approved);
        if (approved) {
            onPermissionGranted();
        }
    }

    /**
     * The permission was checked after a request; fromSettings tells how it was asked. Subclasses
     * record the outcome here; the base acts on it in onPermissionResult.
     */
    public void onPermissionCheckResult(boolean approved, boolean fromSettings) {
    }

    /**
     * Without storage access the app cannot work, so a refusal closes the screen.
     */
    public void onPermissionResult(boolean approved) {
        if (!approved) {
            Toast.makeText(this, R.string.permission_storage_denied, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    protected void onPermissionGranted() {
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
    }
}
