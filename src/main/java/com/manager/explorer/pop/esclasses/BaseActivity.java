/*
 * Gives every screen that extends it shared behaviour: a runtime-permission gate, a static
 * registry of live activities, and theming of resources and inflated views. onCreate either sends
 * the user to NewSplashActivity with request 4148 and returns early, or sets permissionGranted,
 * refreshes the themed resources and registers the activity. onResume moves the activity to the
 * end of the registry, and onDestroy removes it. getResources, setContentView and getSystemService
 * each route their output through ThemeResources, ThemeDecorator or ThemedLayoutInflater, so
 * layouts pick up the current theme. Activity results go to registered listeners, except a
 * successful 4148 result, which recreates the activity.
 */
package com.manager.explorer.pop.esclasses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppConfig;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.app.TransitActivity;
import com.manager.explorer.pop.app.openscreenad.NewSplashActivity;
import com.manager.explorer.pop.app.shortcut.ShortcutHelper;
import com.manager.explorer.pop.app.shortcut.ShortcutManager;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.ui.view.ToastHelper;
import com.permission.runtime.PermissionChecker;

import controlfile.ActivityHelper;
import controlfile.SceneHost;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements SceneHost {
    /**
     * Registry of live activities ordered by most recent registration or resume, so the last
     * element is the top one; most accesses lock on the list itself.
     */
    private static final List<Activity> activeActivities = new ArrayList<Activity>();
    /**
     * Set only in onCreate after the permission check passes; it stays false for an instance that
     * was diverted to the splash screen.
     */
    private boolean permissionGranted = false;

    /**
     * Requires both the current runtime check and that onCreate got past its permission gate, so
     * an instance created without permission stays false even if permission is granted later.
     */
    public boolean hasPermission() {
        return PermissionChecker.hasPermissions(this) && permissionGranted;
    }

    /**
     * Because onResume moves the resumed activity to the end, this returns the most recently
     * resumed registered activity, or null when none is registered.
     */
    public static Activity getTopActivity() {
        synchronized (activeActivities) {
            int size = activeActivities.size();
            if (size > 0) {
                return activeActivities.get(size - 1);
            }
            return null;
        }
    }

    /**
     * Finishes every registered activity except FileExplorerActivity instances, then clears the
     * whole list, so a surviving FileExplorerActivity is untracked until its next onResume re-adds
     * it.
     */
    public static void finishAll() {
        for (Activity a : activeActivities) {
            if (a != null && !(a instanceof FileExplorerActivity)) {
                a.finish();
            }
        }
        activeActivities.clear();
    }

    /**
     * Returns the registry field itself, so callers share and can modify the same list.
     */
    public static List<Activity> getActivities() {
        return activeActivities;
    }


    @Override
    public synchronized Resources getResources() {

        // Each call wraps the base resources; onCreate casts the result to ThemeResources, so that
        // wrapping must be kept.
        return ThemeResources.wrap(super.getResources());
    }

    public Drawable loadDrawable(int id) {
        return getResources().getDrawable(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (activeActivities) {
            // Removes only the first entry identical to this activity; entries are compared by
            // reference, not equals.
            for (Iterator<Activity> itr = activeActivities.iterator(); itr.hasNext(); ) {
                Activity a = itr.next();
                if (a == this) {
                    itr.remove();
                    break;
                }
            }
        }
    }

    /**
     * Hook for subclasses, run before super.onCreate; anything it throws is printed and swallowed.
     */
    protected void beforeCreate() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            beforeCreate();
            // Creates the window decor before super.onCreate runs.
            getWindow().getDecorView();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        // Without permissions the activity launches the splash screen and returns before
        // registering itself or setting permissionGranted; 4148 must match the code checked in
        // onActivityResult.
        if (!PermissionChecker.hasPermissions(this)) {
            Intent intent = new Intent(this, NewSplashActivity.class);
            intent.putExtra("key_from", "key_permission");
            startActivityForResult(intent, 4148);
            return;
        }
        // The flag is set before refreshing resources so later hasPermission checks in onResume
        // succeed.
        permissionGranted = true;
        ((ThemeResources) getResources()).refresh();

        // 记录打开的Acitivity
        synchronized (activeActivities) {
            activeActivities.add(this);
        }
        // Styling is applied once here and again in setSupportActionBar, so a toolbar set after
        // creation is also styled.
        ActivityHelper.applyStyle(this);

    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        ActivityHelper.applyStyle(this);
    }

    @Override
    public void postOnUiThread(Runnable r) {
        runOnUiThread(r);
    }

    public void showToast(String text) {
        showToastWithDuration(text, Toast.LENGTH_SHORT);
    }

    public void showToastResource(int id) {
        showToastResourceWithDuration(id, Toast.LENGTH_SHORT);
    }

    public void showToastResourceWithDuration(int id, int duration) {
        showToastWithDuration(getString(id), duration);
    }


    /**
     * Posts to the UI thread, so the toast helpers can be called from any thread.
     */
    public void showToastWithDuration(final String text, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.show(BaseActivity.this, text, duration);
            }
        });
    }

    @Override
    public void setContentView(int id) {
        // 到底是这一行去生成的View,树
        super.setContentView(id);

        // The decorator receives the layout id together with the decor view, so the whole window
        // tree inflated for that layout is themed.
        ThemeDecorator themeDecorator = new ThemeDecorator(this);
        // 对View树应用当前主题样式
        themeDecorator.apply(id, getWindow().peekDecorView());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Refreshes themed resources after a configuration change; any exception from the
            // refresh is ignored.
            ThemeResources resources = ThemeResources.wrap(super.getResources());
            resources.refresh();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Activities that stopped at the permission gate are never registered or moved.
        if (!hasPermission()) {
            return;
        }
        synchronized (activeActivities) {
            // Removing and re-adding moves this activity to the end, which keeps getTopActivity
            // pointing at the latest resumed one.
            for (Iterator<Activity> itr = activeActivities.iterator(); itr.hasNext(); ) {
                Activity a = itr.next();
                if (a == this) {
                    itr.remove();
                    break;
                }
            }
            activeActivities.add(this);
        }
        if (AppConfig.enableDiskAnalysisShortcut) {
            createDiskAnalysisShortcut();
        }
    }

    private void createDiskAnalysisShortcut() {
        AppSettings2 settings = AppSettings2.getInstance();
        // The flag is written only after a shortcut is created, so when canCreateShortcut returns
        // false the attempt repeats on every resume.
        if (settings.getBoolean("key_start_create_disk_analysis_shortcut", false)) {
            return;
        }
        if (ShortcutManager.getInstance().canCreateShortcut(ShortcutManager.shortcutId)) {
            ShortcutHelper.createShortcut(this, ShortcutHelper.buildIntent(this,
                            TransitActivity.class, ShortcutHelper.shortcutId),
                    getString(R.string.home_analysis_block_title_default),
                    Intent.ShortcutIconResource.fromContext(this,
                            R.drawable.icon_app_disk));
            settings.putBoolean("key_start_create_disk_analysis_shortcut", true);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // An IllegalStateException from dispatch is swallowed and the event is reported as
        // consumed by returning true.
        try {
            return super.dispatchKeyEvent(event);
        } catch (IllegalStateException e) {
        }

        return true;
    }

    public interface ActivityResultListener {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Listeners are called in the order they were added.
     */
    final ArrayList<ActivityResultListener> resultListeners = new ArrayList<ActivityResultListener>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from the permission splash recreates the activity so onCreate runs
        // again with permissions; listeners are not told about that result, but they do get a
        // failed 4148 result.
        if (resultCode == RESULT_OK && requestCode == 4148) {
            recreate();
        } else {
            for (ActivityResultListener listener : resultListeners) {
                listener.onResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void addListener(ActivityResultListener listener) {
        resultListeners.add(listener);
    }

    @Override
    public void removeListener(ActivityResultListener listener) {
        resultListeners.remove(listener);
    }

    public ThemeManager getThemeManager() {
        return ThemeManager.getInstance();
    }


    @Override
    public Object getSystemService(String name) {

        // Each LayoutInflater request gets a fresh ThemedLayoutInflater around the system
        // inflater, so layouts inflated through this context are themed.
        Object ret = super.getSystemService(name);

        // 对LayoutInflater系统服务, 返回我们自定义的ThemedLayoutInflater
        if (ret instanceof LayoutInflater) {

            LayoutInflater original = (LayoutInflater) ret;
            ret = new ThemedLayoutInflater(original, this);
        }

        return ret;
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Preferences are looked up through the application, not through this activity's context.
        return getApplication().getSharedPreferences(name, mode);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context asContext() {
        return this;
    }

}
