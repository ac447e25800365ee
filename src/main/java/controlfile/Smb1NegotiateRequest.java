package controlfile;

import jcifs.util.Encdec;

/**
 * An SMB1 NEGOTIATE request offering the one dialect "NT LM 0.12".
 */
public class Smb1NegotiateRequest {
    private static final byte[] DIALECTS = {
            0x02, 'N', 'T', ' ', 'L', 'M', ' ', '0', '.', '1', '2', 0x00
    };
    private static final int HEADER_LENGTH = 32;
    private static final byte COMMAND_NEGOTIATE = 0x72;
    /** case-insensitive paths, canonical names */
    private static final byte FLAGS = 0x18;
    /** long names, extended attributes, 32-bit status codes, unicode */
    private static final int FLAGS2 = 0xC003;

    public int messageId;

    /**
     * Writes the request at dstIndex; returns its length.
     */
    public int encode(byte[] dst, int dstIndex) {
        int i = dstIndex;
        dst[i] = (byte) 0xFF;
        dst[i + 1] = 'S';
        dst[i + 2] = 'M';
        dst[i + 3] = 'B';
        dst[i + 4] = COMMAND_NEGOTIATE;
        for (int k = 5; k < HEADER_LENGTH; k++) {
            dst[i + k] = 0;
        }
        dst[i + 9] = FLAGS;
        Encdec.enc_uint16le((short) FLAGS2, dst, i + 10);
        Encdec.enc_uint16le((short) 0xFFFF, dst, i + 24);
        Encdec.enc_uint16le((short) (Thread.currentThread().hashCode() & 0xFFFF), dst, i + 26);
        Encdec.enc_uint16le((short) messageId, dst, i + 30);
        i += HEADER_LENGTH;
        dst[i++] = 0;
        Encdec.enc_uint16le((short) DIALECTS.length, dst, i);
        i += 2;
        System.arraycopy(DIALECTS, 0, dst, i, DIALECTS.length);
        i += DIALECTS.length;
        return i - dstIndex;
    }
}
