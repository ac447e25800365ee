package controlfile;

import jcifs.util.Encdec;

/**
 * The answer to an SMB1 NEGOTIATE request: its status, the index of the dialect the server took
 * (0xFFFF for none) and, for "NT LM 0.12", what the server offers.
 */
public class Smb1NegotiateResponse {

    /**
     * What the server tells about itself in the answer.
     */
    public static class ServerInfo {
        public int securityMode;
        public int maxMpxCount;
        public int maxBufferSize;
        public int capabilities;
    }

    private final ServerInfo server;
    private int errorCode;
    public int dialectIndex = 0xFFFF;

    public Smb1NegotiateResponse(ServerInfo server) {
        this.server = server;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Reads the answer whose SMB header starts at index.
     */
    public void decode(byte[] buffer, int index) {
        errorCode = Encdec.dec_uint32le(buffer, index + 5);
        int wordCount = buffer[index + 32] & 0xFF;
        if (wordCount == 0) {
            return;
        }
        dialectIndex = Encdec.dec_uint16le(buffer, index + 33) & 0xFFFF;
        if (wordCount >= 17) {
            server.securityMode = buffer[index + 35] & 0xFF;
            server.maxMpxCount = Encdec.dec_uint16le(buffer, index + 36) & 0xFFFF;
            server.maxBufferSize = Encdec.dec_uint32le(buffer, index + 40);
            server.capabilities = Encdec.dec_uint32le(buffer, index + 52);
        }
    }
}
