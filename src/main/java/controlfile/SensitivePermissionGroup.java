package controlfile;

/**
 * A permission that counts as sensitive (such as reading contacts or the location), with how it
 * is shown and how many apps hold it.
 */
public class SensitivePermissionGroup {
    public final String permission;
    public final String label;
    public final int appCount;

    public SensitivePermissionGroup(String permission, String label, int appCount) {
        this.permission = permission;
        this.label = label;
        this.appCount = appCount;
    }
}
