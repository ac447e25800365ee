package com.manager.explorer.pop.app.analysis;

/**
 * One step of a running storage analysis, as the loading list shows it: its type, its title, the
 * path it looks at, and whether it is done.
 */
public class AnalysisItem {
    public int type;
    public String title;
    public String path;
    public boolean finished;

    public AnalysisItem(int type, String title, String path) {
        this.type = type;
        this.title = title;
        this.path = path;
    }
}
