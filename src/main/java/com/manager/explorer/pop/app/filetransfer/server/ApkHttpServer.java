/*
 * Listens on a port and serves a single file, named by path, for any request path. start binds the
 * socket and runs an accept loop on its own thread, handing each connection to a new thread that
 * calls serve; stop closes the socket, which ends the loop. serve reads the request line and
 * headers, keeping only the method and a Range header, then answers 405, 404, 416, 206 or 200 and,
 * for GET, streams the chosen bytes before closing the connection.
 */
package com.manager.explorer.pop.app.filetransfer.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLConnection;
import java.util.Locale;

/**
 * A small HTTP server that hands out one file (this app's APK, or a media file a TV fetches) to
 * whoever asks on the port, for any path. GET and HEAD are answered, with byte ranges so players
 * can seek and downloads can resume.
 */
public class ApkHttpServer {
    private final File file;
    private final int port;
    private ServerSocket serverSocket;
    private Thread acceptThread;

    public ApkHttpServer(String path, int port) {
        this.file = new File(path);
        this.port = port;
    }

    /**
     * A second call while running returns at once; after stop has cleared the socket, a new call
     * binds again.
     */
    public synchronized void start() throws IOException {
        if (serverSocket != null) {
            return;
        }
        final ServerSocket socket = new ServerSocket();
        // Address reuse lets a restart bind the same port soon after a stop, while old connections
        // on it are still closing.
        socket.setReuseAddress(true);
        socket.bind(new java.net.InetSocketAddress(port));
        serverSocket = socket;
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop tests this local socket rather than the field, so it ends once its own
                // socket is closed even if start has since made another.
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        // One thread per connection, so a slow download does not hold up other
                        // clients.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }, "ApkHttpServer-client").start();
                    } catch (IOException e) {
                        // closed by stop(), or a failed accept: the loop checks the socket
                    }
                }
            }
        }, "ApkHttpServer");
        acceptThread.start();
    }

    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            serverSocket = null;
        }
    }

    /**
     * The port the server listens on; the one the system picked when it was made with port 0.
     */
    public synchronized int getPort() {
        // Before start, or after stop, it gives back the port as passed in.
        return serverSocket != null ? serverSocket.getLocalPort() : port;
    }

    private String contentType() {
        String name = file.getName().toLowerCase(Locale.US);
        if (name.endsWith(".apk")) {
            // guessContentTypeFromName does not map .apk, so the Android package type is set here.
            return "application/vnd.android.package-archive";
        }
        String type = URLConnection.guessContentTypeFromName(name);
        return type != null ? type : "application/octet-stream";
    }

    private void serve(Socket client) {
        try {
            // A client that sends nothing for 30 seconds makes a read throw, and the connection is
            // closed.
            client.setSoTimeout(30 * 1000);
            // ISO-8859-1 maps each byte to one char, so header bytes read and written pass through
            // unchanged.
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
            String requestLine = reader.readLine();
            if (requestLine == null) {
                return;
            }
            String method = requestLine.split(" ")[0];
            String range = null;
            String line;
            // Headers end at the first blank line; any request body is not read.
            while ((line = reader.readLine()) != null && line.length() > 0) {
                if (line.toLowerCase(Locale.US).startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            OutputStream out = client.getOutputStream();
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
                out.flush();
                return;
            }
            if (!file.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
                out.flush();
                return;
            }
            long length = file.length();
            long start = 0;
            long end = length - 1;
            boolean partial = false;
            if (range != null && range.startsWith("bytes=")) {
                // Examples with a 1000-byte file: bytes=100- gives 100 to 999; bytes=100-199 gives
                // 100 to 199; bytes=-300 gives the last 300, 700 to 999; bytes=100-5000 is cut to
                // 100 to 999; bytes=2000- gives start 2000 past end 999 and is answered with 416.
                String[] parts = range.substring(6).split("-", 2);
                try {
                    if (parts[0].length() > 0) {
                        start = Long.parseLong(parts[0].trim());
                        if (parts.length > 1 && parts[1].trim().length() > 0) {
                            end = Math.min(end, Long.parseLong(parts[1].trim()));
                        }
                    } else if (parts.length > 1) {
                        start = Math.max(0, length - Long.parseLong(parts[1].trim()));
                    }
                    partial = true;
                } catch (NumberFormatException e) {
                    start = 0;
                    partial = false;
                }
                // An empty file always lands here when its Range parses, since its end is -1 and
                // any start is at least 0.
                if (partial && start > end) {
                    out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + length
                            + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                    out.flush();
                    return;
                }
            }
            // Without a range this is the whole length; for an empty file it is 0 and only the
            // head is sent.
            long count = end - start + 1;
            StringBuilder head = new StringBuilder();
            head.append(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
            head.append("Content-Type: ").append(contentType()).append("\r\n");
            head.append("Content-Length: ").append(count).append("\r\n");
            head.append("Accept-Ranges: bytes\r\n");
            if (partial) {
                head.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(length).append("\r\n");
            }
            head.append("Content-Disposition: attachment; filename=\"").append(file.getName()).append("\"\r\n");
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes("ISO-8859-1"));
            // HEAD gets the same head, with the Content-Length a GET would have, but no body.
            if ("GET".equals(method)) {
                RandomAccessFile in = new RandomAccessFile(file, "r");
                try {
                    in.seek(start);
                    byte[] buffer = new byte[64 * 1024];
                    while (count > 0) {
                        // Each read asks for no more than what remains, so the reply stops at the
                        // range's end even though the buffer is larger.
                        int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                        if (n < 0) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        count -= n;
                    }
                } finally {
                    in.close();
                }
            }
            out.flush();
        } catch (SocketException e) {
            // the other side hung up, as players do when they seek
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Every path, early returns included, closes the connection, matching the
                // Connection: close sent in each reply.
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
