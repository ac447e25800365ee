package com.manager.explorer.pop.app.analysis;

import java.util.List;

/**
 * Told when a storage analysis starts on its root folders and when it has finished.
 */
public interface AnalysisListener {
    void onStart(List<String> roots);

    void finish();
}
