/*
 * Forwards a USB-attach launch to the file explorer. It logs an event, starts FileExplorerActivity
 * with a USB-attached action, then finishes without showing anything.
 */
package com.manager.explorer.pop.app;

import android.content.Intent;
import android.os.Bundle;

import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;

public class UsbMonitorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatisticsManager.getInstance().logEvent("act1");

        Intent intent = new Intent("com.creativemobile.nnt.action.USB_DEVICE_ATTACHED");
        // CLEAR_TOP reuses an explorer already in the task by removing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, FileExplorerActivity.class);
        startActivity(intent);

        finish();

    }

}
