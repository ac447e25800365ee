package com.manager.fs.impl.net;

import android.util.Xml;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * WebDAV servers over http ("webdav://") or https ("webdavs://"): PROPFIND lists and reads the
 * attributes, GET reads, PUT writes (the bytes are gathered in a cache file and sent at close),
 * MKCOL, DELETE and MOVE change the tree. A login is sent as basic authentication.
 */
public class WebDavFileSystem implements RemoteFs {
    private static final MediaType XML = MediaType.parse("application/xml; charset=utf-8");
    private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<D:propfind xmlns:D=\"DAV:\"><D:prop><D:resourcetype/><D:getcontentlength/>"
            + "<D:getlastmodified/></D:prop></D:propfind>";

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /** The http(s) URL of a path, each name of it encoded. */
    private static String toUrl(String path) {
        String scheme = "webdavs".equals(PathUtils.getScheme(path)) ? "https" : "http";
        StringBuilder url = new StringBuilder(scheme).append("://").append(PathUtils.getHost(path));
        String serverPath = PathUtils.getPathAfterHost(path, 1);
        for (String name : serverPath.split("/")) {
            if (name.length() > 0) {
                url.append('/').append(encode(name));
            }
        }
        if (serverPath.endsWith("/") || url.indexOf("/", url.indexOf("://") + 3) < 0) {
            url.append('/');
        }
        return url.toString();
    }

    private static String encode(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return name;
        }
    }

    private static Request.Builder request(String path, String url) {
        Request.Builder builder = new Request.Builder().url(url);
        String user = PathUtils.getUsername(path);
        if (user != null && user.length() > 0) {
            String password = PathUtils.getPassword(path);
            builder.header("Authorization", Credentials.basic(user, password == null ? "" : password));
        }
        return builder;
    }

    private Response execute(Request request) throws IOException {
        return client.newCall(request).execute();
    }

    /**
     * The entries a PROPFIND of depth 0 or 1 gives, keyed to paths below the folder path; null
     * when nothing is there.
     */
    private List<FileItem> propfind(String path, String url, int depth) throws IOException {
        Request request = request(path, url).header("Depth", String.valueOf(depth))
                .method("PROPFIND", RequestBody.create(XML, PROPFIND_BODY)).build();
        Response response = execute(request);
        try {
            if (response.code() == 404) {
                return null;
            }
            if (response.code() != 207) {
                throw new IOException("PROPFIND " + url + ": " + response.code());
            }
            return parse(path, response.body().byteStream());
        } finally {
            response.close();
        }
    }

    /**
     * Reads a multistatus answer; each response gives an entry, named by the last part of its
     * href, whose path is the folder's (the parent of path for depth 0) joined with that name.
     */
    private static List<FileItem> parse(String path, InputStream in) throws IOException {
        List<FileItem> items = new ArrayList<FileItem>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            String href = null;
            boolean dir = false;
            long size = 0;
            long modified = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "DAV:".equals(parser.getNamespace())) {
                    String tag = parser.getName();
                    if ("response".equals(tag)) {
                        href = null;
                        dir = false;
                        size = 0;
                        modified = 0;
                    } else if ("href".equals(tag)) {
                        href = parser.nextText().trim();
                    } else if ("collection".equals(tag)) {
                        dir = true;
                    } else if ("getcontentlength".equals(tag)) {
                        try {
                            size = Long.parseLong(parser.nextText().trim());
                        } catch (NumberFormatException e) {
                            size = 0;
                        }
                    } else if ("getlastmodified".equals(tag)) {
                        try {
                            modified = dateFormat.parse(parser.nextText().trim()).getTime();
                        } catch (java.text.ParseException e) {
                            modified = 0;
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && "response".equals(parser.getName()) && href != null) {
                    String name = hrefName(href);
                    items.add(NetFsRouter.newEntry(name, dir, size, modified));
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
        return items;
    }

    /** The href's path (a whole URL or a path), decoded. */
    private static String hrefName(String href) {
        int scheme = href.indexOf("://");
        if (scheme > 0) {
            int slash = href.indexOf('/', scheme + 3);
            href = slash < 0 ? "/" : href.substring(slash);
        }
        try {
            return URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return href;
        }
    }

    /** The entry with the server path given by hrefPath, made a whole path on the server of path. */
    private static FileItem toItem(String path, FileItem parsed) {
        String hrefPath = parsed.getPath();
        while (hrefPath.length() > 1 && hrefPath.endsWith("/")) {
            hrefPath = hrefPath.substring(0, hrefPath.length() - 1);
        }
        String whole = PathUtils.getMountPath(path) + hrefPath.substring(1);
        return NetFsRouter.newEntry(whole, parsed.getFileType().isDirectory(), parsed.getSize(), parsed.getLastModified());
    }

    @Override
    public List<FileItem> list(String path) throws IOException {
        String url = toUrl(path.endsWith("/") ? path : path + "/");
        List<FileItem> parsed = propfind(path, url, 1);
        if (parsed == null) {
            throw new IOException("no folder " + url);
        }
        String self = NetFsRouter.getServerPath(path);
        List<FileItem> items = new ArrayList<FileItem>();
        for (FileItem entry : parsed) {
            FileItem item = toItem(path, entry);
            String serverPath = NetFsRouter.getServerPath(item.getPath());
            if (!serverPath.equals(self)) {
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public FileItem stat(String path) throws IOException {
        List<FileItem> parsed = propfind(path, toUrl(path), 0);
        return parsed == null || parsed.isEmpty() ? null : toItem(path, parsed.get(0));
    }

    @Override
    public InputStream openInputStream(String path, long offset) throws IOException {
        Request.Builder builder = request(path, toUrl(path)).get();
        if (offset > 0) {
            builder.header("Range", "bytes=" + offset + "-");
        }
        final Response response = execute(builder.build());
        if (response.code() != 200 && response.code() != 206) {
            response.close();
            throw new IOException("GET " + path + ": " + response.code());
        }
        InputStream in = response.body().byteStream();
        // a server that sends the whole file instead of the range: the bytes before offset go
        if (offset > 0 && response.code() == 200) {
            long skipped = 0;
            while (skipped < offset) {
                long n = in.skip(offset - skipped);
                if (n <= 0) {
                    if (in.read() < 0) {
                        break;
                    }
                    n = 1;
                }
                skipped += n;
            }
        }
        return new FilterInputStream(in) {
            @Override
            public void close() throws IOException {
                response.close();
            }
        };
    }

    /**
     * The bytes go to a cache file; at close the file, after the first offset bytes already on
     * the server, is sent with PUT.
     */
    @Override
    public OutputStream openOutputStream(final String path, final long offset) throws IOException {
        final File temp = File.createTempFile("webdav", ".part", FileExplorerApplication.getInstance().getCacheDir());
        OutputStream out = new FileOutputStream(temp);
        if (offset > 0) {
            InputStream head = openInputStream(path, 0);
            try {
                byte[] buffer = new byte[64 * 1024];
                long left = offset;
                int n;
                while (left > 0 && (n = head.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                    out.write(buffer, 0, n);
                    left -= n;
                }
            } finally {
                head.close();
            }
        }
        return new FilterOutputStream(out) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                try {
                    super.close();
                    Request request = request(path, toUrl(path))
                            .put(RequestBody.create(MediaType.parse("application/octet-stream"), temp)).build();
                    Response response = execute(request);
                    response.close();
                    if (response.code() / 100 != 2) {
                        throw new IOException("PUT " + path + ": " + response.code());
                    }
                } finally {
                    temp.delete();
                }
            }
        };
    }

    private boolean send(String path, String method, String url, String destination) throws IOException {
        Request.Builder builder = request(path, url).method(method, null);
        if (destination != null) {
            builder.header("Destination", destination).header("Overwrite", "F");
        }
        Response response = execute(builder.build());
        response.close();
        return response.code() / 100 == 2;
    }

    @Override
    public boolean mkdir(String path) throws IOException {
        return send(path, "MKCOL", toUrl(path.endsWith("/") ? path : path + "/"), null);
    }

    @Override
    public boolean delete(String path, boolean isDirectory) throws IOException {
        return send(path, "DELETE", toUrl(isDirectory && !path.endsWith("/") ? path + "/" : path), null);
    }

    @Override
    public boolean rename(String from, String to) throws IOException {
        return send(from, "MOVE", toUrl(from), toUrl(to));
    }
}
