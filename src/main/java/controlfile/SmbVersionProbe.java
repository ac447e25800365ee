package controlfile;

/**
 * Finds out which SMB protocol a host speaks.
 */
public interface SmbVersionProbe {
    /**
     * 0 when the host answers neither protocol, 1 for SMB1, 2 for SMB2.
     */
    int negotiate();
}
