package com.manager.explorer.pop.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.manager.explorer.pop.view.FileExplorerActivity;

/**
 * Target of the home-screen "disk analysis" shortcut: opens the explorer on the analysis and
 * closes itself.
 */
public class TransitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, FileExplorerActivity.class);
        intent.setAction("com.manager.explorer.pop.app.analysis.AnalysisSceneDialog");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
