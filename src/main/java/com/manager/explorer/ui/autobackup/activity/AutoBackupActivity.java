/*
 * Shows the overview fragment and, when a backup type is given, the fragment for that type on top
 * of it. start puts the type and the "from" value into the intent. onCreate creates the container
 * in code, adds the overview with commitNow, and then picks the type's fragment. showFragment
 * replaces the overview with that fragment and puts it on the back stack. The "from" value reaches
 * every fragment through its arguments.
 */
package com.manager.explorer.ui.autobackup.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.BaseActivity;

import java.util.ArrayList;

import controlfile.AutoBackupFileFragment;
import controlfile.AutoBackupImageItem;
import controlfile.AutoBackupMainFragment;
import controlfile.AutoBackupMusicItem;
import controlfile.AutoBackupVideoItem;

/**
 * The auto-backup screen: the overview of the four backup types, from which each type's own
 * screen opens. Started on a type (1 pictures, 2 videos, 3 music, 4 folders) it opens that type's
 * screen at once; "folder_path" names folders the folders screen offers to add.
 */
public class AutoBackupActivity extends BaseActivity {
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_FROM = "from";

    public static void start(Context context, int type, String from) {
        Intent intent = new Intent(context, AutoBackupActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_FROM, from);
        // A context that is not an Activity, such as a service or the application, can start an
        // activity only in a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The id lets the fragment manager find the container, both now and when it re-adds
        // fragments after recreation.
        container.setId(R.id.auto_backup_container);
        super.setContentView(container);
        // After recreation, the fragment manager has already restored the fragments and back
        // stack, so adding them again would stack duplicates.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        Bundle args = new Bundle();
        args.putString("from", intent.getStringExtra(EXTRA_FROM));
        Fragment main = new AutoBackupMainFragment();
        main.setArguments(args);
        // commitNow adds the overview at once, so the replace below puts the type screen over it
        // and back returns to it.
        getSupportFragmentManager().beginTransaction().add(R.id.auto_backup_container, main).commitNow();

        Fragment first = null;
        // A missing extra gives 0, and any value outside 1-4 shows only the overview.
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case 1:
                first = new AutoBackupImageItem();
                break;
            case 2:
                first = new AutoBackupVideoItem();
                break;
            case 3:
                first = new AutoBackupMusicItem();
                break;
            case 4:
                first = new AutoBackupFileFragment();
                ArrayList<String> paths = intent.getStringArrayListExtra("folder_path");
                if (paths != null) {
                    // A copy, so "folder_path" goes only to the folders fragment and not into the
                    // overview's arguments.
                    args = new Bundle(args);
                    args.putStringArrayList("folder_path", paths);
                }
                break;
            default:
                break;
        }
        if (first != null) {
            first.setArguments(args);
            // Goes through the back stack, so back returns to the overview.
            showFragment(first);
        }
    }

    /**
     * Opens a backup type's screen over the overview; back returns to the overview.
     */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.auto_backup_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
