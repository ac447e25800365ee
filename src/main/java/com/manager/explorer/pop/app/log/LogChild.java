package com.manager.explorer.pop.app.log;

/**
 * One file of a recent files entry; checked follows its check box in the grid.
 */
public class LogChild {
    private final String path;
    private final String name;
    public boolean checked;

    public LogChild(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
