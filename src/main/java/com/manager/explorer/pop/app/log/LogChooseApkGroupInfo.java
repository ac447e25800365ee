package com.manager.explorer.pop.app.log;

import java.util.ArrayList;

/**
 * A titled group of APK sources in the APK reminder list, such as the chosen ones.
 */
public class LogChooseApkGroupInfo {
    public String name;
    public int count;
    public ArrayList<LogChooseFileTypeItem> children = new ArrayList<LogChooseFileTypeItem>();
}
