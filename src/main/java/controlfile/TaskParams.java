package controlfile;

/**
 * Values a task is given through its params (DownloadTask.putInfo) and finds again by their type
 * (DownloadTask.getParam).
 */
public class TaskParams {

    /**
     * Asks a copy to leave out files that already exist at the target.
     */
    public static class SkipExisting {
        public final boolean skip;

        public SkipExisting(boolean skip) {
            this.skip = skip;
        }
    }

    /**
     * The password a task that decrypts files is given, and the FileDecryptor option (keep or
     * remove the encrypted files).
     */
    public static class Credentials {
        public final String password;
        public final int decryptOption;

        public Credentials(String password, int decryptOption) {
            this.password = password;
            this.decryptOption = decryptOption;
        }
    }
}
