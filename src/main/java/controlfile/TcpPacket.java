package controlfile;

import com.hierynomus.smb.SMBBuffer;

/**
 * An SMB message framed for direct TCP (port 445): a zero byte, the 3-byte big-endian length,
 * then the message.
 */
public class TcpPacket {
    private final byte[] data;

    public TcpPacket(SMBBuffer message) {
        byte[] body = message.getCompactData();
        data = new byte[4 + body.length];
        data[1] = (byte) (body.length >> 16);
        data[2] = (byte) (body.length >> 8);
        data[3] = (byte) body.length;
        System.arraycopy(body, 0, data, 4, body.length);
    }

    public byte[] getData() {
        return data;
    }

    public int getOffset() {
        return 0;
    }

    public int getLength() {
        return data.length;
    }
}
