package controlfile;

import com.hierynomus.mssmb2.SMB2MessageConverter;
import com.hierynomus.mssmb2.SMB2Packet;
import com.hierynomus.mssmb2.SMB2PacketData;
import com.hierynomus.mssmb2.SMB2PacketFactory;
import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.protocol.transport.PacketReceiver;
import com.hierynomus.protocol.transport.TransportException;
import com.hierynomus.smbj.transport.tcp.direct.DirectTcpPacketReader;

import java.io.InputStream;

/**
 * smbj's direct-TCP reader for SMB2 answers: run() reads packet after packet until the thread is
 * interrupted or the stream fails, and hands each, read into its smbj message type, to the
 * receiver.
 */
public class SmbPacketReader extends DirectTcpPacketReader<SMB2PacketData> {

    /**
     * Hears the SMB2 answers read and the error that ends the reading.
     */
    public interface Receiver {
        void handle(SMB2Packet packet) throws TransportException;

        void handleError(Throwable t);
    }

    public SmbPacketReader(InputStream in, final Receiver receiver) {
        super("smb", in, new SMB2PacketFactory(), new PacketReceiver<SMB2PacketData>() {
            private final SMB2MessageConverter converter = new SMB2MessageConverter();

            @Override
            public void handle(SMB2PacketData data) throws TransportException {
                SMB2Packet packet;
                try {
                    packet = converter.readPacket(null, data);
                } catch (Buffer.BufferException e) {
                    throw new TransportException(e);
                }
                receiver.handle(packet);
            }

            @Override
            public void handleError(Throwable t) {
                receiver.handleError(t);
            }
        });
    }
}
