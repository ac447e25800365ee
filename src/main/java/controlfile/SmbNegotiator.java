/*
 * Finds which SMB generation a host answers to by opening a raw TCP connection and sending
 * negotiate requests. negotiate() first connects and sends an SMB1 negotiate, then parses the
 * reply in a shared 512-byte buffer. If that fails or throws, it reconnects and sends an SMB2
 * negotiate built with smbj, reading the reply through SmbPacketReader. socket, output and input
 * belong to one attempt, from connect until disconnect or closeSocket, and negotiate is
 * synchronized so each instance runs one probe at a time.
 */
package controlfile;

import com.hierynomus.mserref.NtStatus;
import com.hierynomus.mssmb2.SMB2GlobalCapability;
import com.hierynomus.mssmb2.SMB2Packet;
import com.hierynomus.mssmb2.messages.SMB2NegotiateRequest;
import com.hierynomus.mssmb2.messages.SMB2NegotiateResponse;
import com.hierynomus.smb.SMBBuffer;
import com.hierynomus.smbj.SmbConfig;
import com.manager.explorer.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.EnumSet;

import jcifs.util.Encdec;

/**
 * 判断当前smb主机支持的版本号
 */
public class SmbNegotiator implements SmbVersionProbe {

    /**
     * Static, so every instance encodes from the same request object; negotiateSmb1 sets its
     * messageId right before encoding.
     */
    private static final Smb1NegotiateRequest packet = new Smb1NegotiateRequest();
    /**
     * Holds a 4-byte length prefix followed by the SMB1 message, and its 512-byte size caps the
     * reply negotiateSmb1 accepts.
     */
    private byte[] buffer = new byte[512];

    private String host;
    private int port;

    private int messageId;
    private Socket socket;
    private OutputStream output;
    private InputStream input;
    private boolean negotiated;

    public SmbNegotiator(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Returns how many bytes arrived, fewer than len only if the stream ended, so callers compare
     * the count to len.
     */
    private int readFully(InputStream stream, byte[] out, int offset, int len) throws IOException {
        int total = 0;
        while (total < len) {
            int current = stream.read(out, offset + total, len - total);
            if (current <= 0)
                break;
            total += current;
        }
        return total;
    }

    private boolean negotiateSmb2() throws IOException {
        SmbConfig context = SmbConfig.createDefaultConfig();
        byte[] salt = new byte[32];
        context.getRandomProvider().nextBytes(salt);
        SMB2Packet request = new SMB2NegotiateRequest(context.getSupportedDialects(), context.getClientGuid(),
                context.isSigningRequired(), EnumSet.noneOf(SMB2GlobalCapability.class), salt);
        SMBBuffer buf = new SMBBuffer();
        request.write(buf);
        TcpPacket tcpPacket = new TcpPacket(buf);
        output.write(tcpPacket.getData(), tcpPacket.getOffset(), tcpPacket.getLength());
        output.flush();

        this.negotiated = false;
        SmbPacketReader.Receiver callback = new SmbPacketReader.Receiver() {
            @Override
            public void handle(SMB2Packet response) {
                Thread.currentThread().interrupt();
                Logger.e("SmbNegotiation", "smb2 status:" + response.getHeader().getStatusCode());
                // A non-success status returns with negotiated still false; only a successful
                // negotiate response sets it.
                if (response.getHeader().getStatusCode() != NtStatus.STATUS_SUCCESS.getValue()) return;
                if (!(response instanceof SMB2NegotiateResponse)) {
                    throw new IllegalStateException("Expected a SMB2 NEGOTIATE Response, but got: " + response.getHeader().getMessage());
                }
                SMB2NegotiateResponse r = (SMB2NegotiateResponse) response;
                Logger.e("SmbNegotiation", "smb2 dialect:" + r.getDialect());
                Logger.e("SmbNegotiation", "smb2 serverCapabilities:" + r.getCapabilities());
                negotiated = true;
            }

            @Override
            public void handleError(Throwable throwable) {

            }
        };
        new SmbPacketReader(input, callback).run();
        // the callback interrupted this thread to stop the reader after the answer
        Thread.interrupted();
        return negotiated;
    }

    private boolean seekSmbHeader() throws IOException {
        // Discards 4-byte frames whose first byte is 0x85 and keeps the first other frame as the
        // start of the window.
        do {
            if (readFully(input, buffer, 0, 4) < 4) {
                return false;
            }
        } while (buffer[0] == (byte) 0x85);
        // Bytes 4 to 35 complete a 36-byte window: 4 prefix bytes plus 32 header bytes.
        if (readFully(input, buffer, 4, 32) < 32) {
            return false;
        }
        // The window matches when bytes 0 and 1 are zero and bytes 4 to 7 are 0xFF, 'S', 'M', 'B';
        // end of stream before a match returns false.
        while (buffer[0] != 0 || buffer[1] != 0 ||
                buffer[4] != -1 || buffer[5] != 'S' || buffer[6] != 'M' || buffer[7] != 'B') {
            // shift the header window left by one byte and append the next byte
            for (int i = 0; i < 35; i++) {
                buffer[i] = buffer[i + 1];
            }
            int result = input.read();
            if (result == -1) {
                return false;
            }
            buffer[35] = (byte) result;
        }
        return true;
    }

    private void connect(int port) throws IOException {
        // Port 0 means 445. Connecting and each later read time out after 15 seconds, and a read
        // timeout comes up as an IOException that negotiate catches.
        int effectivePort = port == 0 ? 445 : port;
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, effectivePort), 15 * 1000);
        socket.setSoTimeout(15 * 1000);
        output = socket.getOutputStream();
        input = socket.getInputStream();
    }

    private boolean negotiateSmb1() throws IOException {
        Smb1NegotiateResponse.ServerInfo request = new Smb1NegotiateResponse.ServerInfo();
        Smb1NegotiateResponse response = new Smb1NegotiateResponse(request);
        // messageId runs from 1 to 31999, because reaching 32000 wraps it back to 1.
        messageId = 1 + messageId;
        if (messageId == 32000) {
            messageId = 1;
        }
        packet.messageId = messageId;
        int len = packet.encode(buffer, 4);
        // The prefix is the encoded length as a big-endian 32-bit value cut to its low 16 bits;
        // len 0x54 gives the bytes 00 00 00 54.
        Encdec.enc_uint32be(len & 0xffff, buffer, 0);
        output.write(buffer, 0, 4 + len);
        output.flush();
        if (!seekSmbHeader()) {
            throw new IOException("transport closed in negotiate");
        }
        // size comes from prefix bytes 2 and 3. It must be at least 33 and keep 4 + size within
        // the 512-byte buffer, which allows 33 to 508.
        int size = Encdec.dec_uint16be(buffer, 2) & 0xffff;
        if (size < 32 + 1 || 4 + size > buffer.length) {
            throw new IOException("Invalid payload size: " + size);
        }
        // The 32 header bytes already sit at offset 4, so only size - 32 remain; size 100 reads 68
        // bytes into positions 36 to 103.
        readFully(input, buffer, 36, size - 32);
        response.decode(buffer, 4);
        if (response.getErrorCode() != 0) {
            Logger.e("SmbNegotiation", "negotiate smb1 failure");
            return false;
        }
        // Success needs error code 0 and a dialect index of at most 0xA.
        return response.dialectIndex <= 0xA;
    }

    /**
     * closeSocket runs in finally, so socket is nulled even if shutdown or a close throws.
     */
    private void disconnect() throws IOException {
        Logger.e("SmbNegotiation", "shutdown!!");
        try {
            socket.shutdownOutput();
            output.close();
            input.close();
            socket.close();
        } finally {
            closeSocket();
        }
    }

    /**
     * Closes the socket, and with it its streams, that a failed negotiation left open.
     */
    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }

    // 0 - Unsupported
    // 1 - SMB1
    // 2 - SMB2
    public synchronized int negotiate() {
        // First try SMB1 protocol
        try {
            // An SMB1 attempt that throws or does not succeed falls through to a fresh connection
            // for SMB2.
            connect(port);
            boolean result = negotiateSmb1();
            disconnect();
            if (result) {
                return 1;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            closeSocket();
        }
        try {
            connect(port);
            boolean result = negotiateSmb2();
            disconnect();
            if (result) {
                return 2;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            closeSocket();
        }
        return 0;
    }
}
