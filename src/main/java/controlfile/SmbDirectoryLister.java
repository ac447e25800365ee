package controlfile;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ImpersonationLevel;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.NamedPipe;
import com.hierynomus.smbj.share.PipeShare;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.EnumSet;

import jcifs.smb.FileEntry;

/**
 * Lists the shares of an SMB2 server: a NetrShareEnum call (level 1) of the server service
 * (SRVSVC), made as DCE/RPC over the "srvsvc" named pipe of the IPC$ share of a logged-in session.
 * Each share becomes a FileEntry with the jcifs type numbers: 8 for a disk share, 32 for a printer,
 * 16 for an IPC pipe.
 */
public class SmbDirectoryLister implements DirectoryLister {
    private static final Charset UTF16 = Charset.forName("UTF-16LE");
    // SRVSVC 4b324fc8-1670-01d3-1278-5a47bf6ee188 v3.0, NDR 8a885d04-1ceb-11c9-9fe8-08002b104860 v2
    private static final byte[] SRVSVC_UUID = {(byte) 0xc8, 0x4f, 0x32, 0x4b, 0x70, 0x16, (byte) 0xd3, 0x01,
            0x12, 0x78, 0x5a, 0x47, (byte) 0xbf, 0x6e, (byte) 0xe1, (byte) 0x88};
    private static final byte[] NDR_UUID = {0x04, 0x5d, (byte) 0x88, (byte) 0x8a, (byte) 0xeb, 0x1c, (byte) 0xc9, 0x11,
            (byte) 0x9f, (byte) 0xe8, 0x08, 0x00, 0x2b, 0x10, 0x48, 0x60};
    private static final int FRAG_SIZE = 4280;
    private static final int OPNUM_NETR_SHARE_ENUM = 15;

    private final String host;
    private final Session session;
    private PipeShare ipc;
    private NamedPipe pipe;
    private int callId = 1;

    public SmbDirectoryLister(String host, Session session) {
        this.host = host;
        this.session = session;
    }

    @Override
    public void query(ListRequest request) throws IOException {
        ipc = (PipeShare) session.connectShare("IPC$");
        pipe = ipc.open("srvsvc", SMB2ImpersonationLevel.Impersonation, EnumSet.of(AccessMask.MAXIMUM_ALLOWED),
                null, EnumSet.of(SMB2ShareAccess.FILE_SHARE_READ, SMB2ShareAccess.FILE_SHARE_WRITE),
                SMB2CreateDisposition.FILE_OPEN, null);
        bind();
        ByteBuffer stub = call(OPNUM_NETR_SHARE_ENUM, shareEnumRequest(request.host));
        readShareEnumResponse(stub, request);
    }

    @Override
    public void close() throws IOException {
        if (pipe != null) {
            pipe.close();
            pipe = null;
        }
        if (ipc != null) {
            ipc.close();
            ipc = null;
        }
    }

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private void putHeader(ByteBuffer b, int type, int fragLength) {
        b.put((byte) 5).put((byte) 0).put((byte) type).put((byte) 0x03);  // first and last fragment
        b.put((byte) 0x10).put((byte) 0).put((byte) 0).put((byte) 0);   // little endian, ASCII, IEEE
        b.putShort((short) fragLength).putShort((short) 0).putInt(callId++);
    }

    private void bind() throws IOException {
        ByteBuffer b = buffer(72);
        putHeader(b, 11, 72);
        b.putShort((short) FRAG_SIZE).putShort((short) FRAG_SIZE).putInt(0);
        b.put((byte) 1).put((byte) 0).putShort((short) 0);      // one context
        b.putShort((short) 0).put((byte) 1).put((byte) 0);      // context 0, one transfer syntax
        b.put(SRVSVC_UUID).putShort((short) 3).putShort((short) 0);
        b.put(NDR_UUID).putInt(2);
        ByteBuffer ack = ByteBuffer.wrap(pipe.transact(b.array())).order(ByteOrder.LITTLE_ENDIAN);
        if (ack.get(2) != 12) {
            throw new IOException("srvsvc bind refused, packet type " + ack.get(2));
        }
        // results follow the secondary address, which is padded to 4 bytes
        int addrLength = ack.getShort(24) & 0xffff;
        int results = align4(26 + addrLength);
        if (ack.getShort(results + 4) != 0) {
            throw new IOException("srvsvc bind not accepted: " + ack.getShort(results + 6));
        }
    }

    /**
     * Sends a request and puts together the stub data of every fragment of the answer.
     */
    private ByteBuffer call(int opnum, byte[] stub) throws IOException {
        ByteBuffer b = buffer(24 + stub.length);
        putHeader(b, 0, 24 + stub.length);
        b.putInt(stub.length).putShort((short) 0).putShort((short) opnum);
        b.put(stub);
        byte[] answer = pipe.transact(b.array());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            ByteBuffer frag = ByteBuffer.wrap(answer).order(ByteOrder.LITTLE_ENDIAN);
            int type = frag.get(2);
            if (type == 3) {
                throw new IOException("srvsvc fault 0x" + Integer.toHexString(frag.getInt(24)));
            }
            if (type != 2) {
                throw new IOException("unexpected srvsvc packet type " + type);
            }
            int fragLength = frag.getShort(8) & 0xffff;
            int authLength = frag.getShort(10) & 0xffff;
            int end = authLength == 0 ? fragLength : fragLength - 8 - authLength;
            out.write(answer, 24, end - 24);
            if ((frag.get(3) & 0x02) != 0) {
                break;
            }
            byte[] next = new byte[FRAG_SIZE];
            int n = pipe.read(next);
            if (n <= 0) {
                throw new IOException("srvsvc answer ended early");
            }
            answer = next;
        }
        return ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
    }

    private byte[] shareEnumRequest(String host) {
        byte[] server = ("\\\\" + host + "\u0000").getBytes(UTF16);
        int chars = server.length / 2;
        ByteBuffer b = buffer(64 + align4(server.length));
        b.putInt(0x00020000);                           // ServerName: unique pointer
        b.putInt(chars).putInt(0).putInt(chars).put(server);
        b.position(align4(b.position()));
        b.putInt(1).putInt(1);                          // Level 1, union arm 1
        b.putInt(0x00020004);                           // container pointer
        b.putInt(0).putInt(0);                          // EntriesRead 0, Buffer null
        b.putInt(0xffffffff);                           // PreferedMaximumLength: all
        b.putInt(0x00020008).putInt(0);                 // ResumeHandle pointer -> 0
        byte[] out = new byte[b.position()];
        System.arraycopy(b.array(), 0, out, 0, out.length);
        return out;
    }

    private void readShareEnumResponse(ByteBuffer b, ListRequest request) {
        b.getInt();                                     // level
        b.getInt();                                     // union arm
        int container = b.getInt();
        int count = 0;
        int[] types = new int[0];
        boolean[] hasName = new boolean[0];
        boolean[] hasRemark = new boolean[0];
        if (container != 0) {
            count = b.getInt();
            int array = b.getInt();
            if (array != 0) {
                b.getInt();                             // max count
                types = new int[count];
                hasName = new boolean[count];
                hasRemark = new boolean[count];
                for (int i = 0; i < count; i++) {
                    hasName[i] = b.getInt() != 0;
                    types[i] = b.getInt();
                    hasRemark[i] = b.getInt() != 0;
                }
                for (int i = 0; i < count; i++) {
                    String name = hasName[i] ? readString(b) : "";
                    if (hasRemark[i]) {
                        readString(b);
                    }
                    request.addEntry(new ShareEntry(name, types[i]));
                }
            }
        }
        b.getInt();                                     // total entries
        if (b.getInt() != 0) {                          // resume handle
            b.getInt();
        }
        request.errorCode = b.getInt();
    }

    private static String readString(ByteBuffer b) {
        b.getInt();                                     // max count
        b.getInt();                                     // offset
        int actual = b.getInt();
        byte[] chars = new byte[actual * 2];
        b.get(chars);
        b.position(align4(b.position()));
        String s = new String(chars, UTF16);
        int nul = s.indexOf('\u0000');
        return nul >= 0 ? s.substring(0, nul) : s;
    }

    private static int align4(int n) {
        return (n + 3) & ~3;
    }

    /**
     * One share of the server, typed the way jcifs types the entries of a server.
     */
    private static class ShareEntry implements FileEntry {
        private final String name;
        private final int type;

        ShareEntry(String name, int shareType) {
            this.name = name;
            switch (shareType & 0xffff) {
                case 1:
                    type = 32;  // printer
                    break;
                case 3:
                    type = 16;  // IPC pipe
                    break;
                default:
                    type = 8;   // disk share
                    break;
            }
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public int getAttributes() {
            return 0x11;  // read-only directory, as jcifs gives shares
        }

        @Override
        public long createTime() {
            return 0;
        }

        @Override
        public long lastModified() {
            return 0;
        }

        @Override
        public long length() {
            return 0;
        }
    }
}
