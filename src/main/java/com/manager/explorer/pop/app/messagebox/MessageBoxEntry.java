package com.manager.explorer.pop.app.messagebox;

import com.manager.explorer.statistics.StatisticsManager;

/**
 * The message box entry in the navigation header: records when it is shown and opened.
 */
public class MessageBoxEntry {

    public static void onShown() {
        StatisticsManager.getInstance().logEvent("msgbox", "show");
    }

    public static void onClicked() {
        StatisticsManager.getInstance().logEvent("msgbox", "click");
    }
}
