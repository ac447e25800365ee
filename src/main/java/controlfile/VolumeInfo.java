package controlfile;

/**
 * Space of one storage volume as the storage notification shows it.
 */
public class VolumeInfo {
    public String path;
    public String label;
    public boolean internal;
    /** Bytes. */
    public long size;
    public long available;
    public String sizeText;
    public String availableText;
    /** Progress bar values, in KiB. */
    public int progress;
    public int max;
    public int usedPercent;
    public String percentText;
}
