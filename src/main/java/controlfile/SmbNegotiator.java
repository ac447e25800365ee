package controlfile;

import com.hierynomus.mserref.NtStatus;
import com.hierynomus.smbj.connection.ConnectionInfo;
import com.manager.explorer.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import jcifs.util.Encdec;

/**
 * 判断当前smb主机支持的版本号
 */
public class SmbNegotiator implements SmbVersionProbe {

    private static final Smb1NegotiateRequest packet = new Smb1NegotiateRequest();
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
        SmbClientConfig context = new DefaultSmbClientConfig();
        com.hierynomus.smbj.smb2.d request = new com.hierynomus.smbj.smb2.messages.h(context.getDialects(), context.getClientGuid());
        com.hierynomus.smbj.common.b buf = new com.hierynomus.smbj.common.b();
        request.a(buf);
        TcpPacket tcpPacket = new TcpPacket(buf);
        output.write(tcpPacket.getData(), tcpPacket.getOffset(), tcpPacket.getLength());
        output.flush();

        this.negotiated = false;
        com.hierynomus.smbj.transport.b callback = new com.hierynomus.smbj.transport.b() {
            @Override
            public void a(com.hierynomus.smbj.smb2.d response) {
                Thread.currentThread().interrupt();
                Logger.e("SmbNegotiation", "smb2 status:" + response.a().f());
                if (response.a().f() != NtStatus.STATUS_SUCCESS) return;
                if (!(response instanceof com.hierynomus.smbj.smb2.messages.i)) {
                    throw new IllegalStateException("Expected a SMB2 NEGOTIATE Response, but got: " + response.a().c());
                }
                com.hierynomus.smbj.smb2.messages.i r = (com.hierynomus.smbj.smb2.messages.i) response;
                Logger.e("SmbNegotiation", "smb2 dialect:" + r.e());
                Logger.e("SmbNegotiation", "smb2 serverCapabilities:" + ValueEnum.Utils.toEnumSet(r.g(), ConnectionInfo.GlobalCapability.class));
                negotiated = true;
            }

            @Override
            public void a(Throwable throwable) {

            }
        };
        new SmbPacketReader(input, callback).run();
        return negotiated;
    }

    private boolean seekSmbHeader() throws IOException {
        do {
            if (readFully(input, buffer, 0, 4) < 4) {
                return false;
            }
        } while (buffer[0] == (byte) 0x85);
        if (readFully(input, buffer, 4, 32) < 32) {
            return false;
        }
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
        messageId = 1 + messageId;
        if (messageId == 32000) {
            messageId = 1;
        }
        packet.messageId = messageId;
        int len = packet.encode(buffer, 4);
        Encdec.enc_uint32be(len & 0xffff, buffer, 0);
        output.write(buffer, 0, 4 + len);
        output.flush();
        if (!seekSmbHeader()) {
            throw new IOException("transport closed in negotiate");
        }
        int size = Encdec.dec_uint16be(buffer, 2) & 0xffff;
        if (size < 32 + 1 || 4 + size > buffer.length) {
            throw new IOException("Invalid payload size: " + size);
        }
        readFully(input, buffer, 36, size - 32);
        response.decode(buffer, 4);
        if (response.getErrorCode() != 0) {
            Logger.e("SmbNegotiation", "negotiate smb1 failure");
            return false;
        }
        return response.dialectIndex <= 0xA;
    }

    private void disconnect() throws IOException {
        Logger.e("SmbNegotiation", "shutdown!!");
        try {
            socket.shutdownOutput();
            output.close();
            input.close();
            socket.close();
        } finally {
            socket = null;
        }
    }

    // 0 - Unsupported
    // 1 - SMB1
    // 2 - SMB2
    public synchronized int negotiate() {
        // First try SMB1 protocol
        try {
            connect(port);
            boolean result = negotiateSmb1();
            disconnect();
            if (result) {
                return 1;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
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
        }
        return 0;
    }
}
