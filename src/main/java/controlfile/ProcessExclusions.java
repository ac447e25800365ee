package controlfile;

/**
 * Processes the memory cleaner leaves alone whatever app they belong to: the system's and the
 * ones without an app's dotted name.
 */
public class ProcessExclusions {
    private static final String[] SYSTEM_PROCESSES = {
            "system", "system_server", "android.process.acore", "android.process.media",
            "com.android.phone", "com.android.systemui"
    };

    public static boolean isExcluded(String processName) {
        for (String name : SYSTEM_PROCESSES) {
            if (name.equals(processName)) {
                return true;
            }
        }
        return processName.indexOf('.') < 0;
    }
}
