package com.manager.explorer.pop.app.log;

import android.graphics.drawable.Drawable;

/**
 * One choice of the log's filters and reminders: a file type (type is the file category, as
 * FileQuery numbers them), or a source of APK files (type is FileQuery.TYPE_APK and packageName
 * names the source, the group the new-file records give the APK). textId tells the choices apart;
 * isChecked is whether it is chosen.
 */
public class LogChooseFileTypeItem {
    public String textId;
    public String name;
    public String packageName;
    public Drawable icon;
    public boolean isChecked;
    private final int type;

    public LogChooseFileTypeItem(int type, String textId, String name) {
        this.type = type;
        this.textId = textId;
        this.name = name;
    }

    public int getType() {
        return type;
    }
}
