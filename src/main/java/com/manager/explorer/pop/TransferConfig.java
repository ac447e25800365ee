package com.manager.explorer.pop;

import java.util.List;
import java.util.Map;

import controlfile.RecordInfo;
import controlfile.TransferRecordManager;

/**
 * What the transfer page shows on opening: the history once something was sent or received,
 * else the tip on how to start.
 */
public class TransferConfig {
    private static TransferConfig instance;

    public static synchronized TransferConfig getInstance() {
        if (instance == null) {
            instance = new TransferConfig();
        }
        return instance;
    }

    /**
     * True once the transfer history holds a record.
     */
    public boolean isHistoryAvailable() {
        Map<String, List<RecordInfo>> records = TransferRecordManager.getInstance().getRecordsGrouped();
        return records != null && !records.isEmpty();
    }
}
