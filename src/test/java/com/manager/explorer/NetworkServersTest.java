/*
 * Robolectric tests that run real file servers on loopback inside the test JVM (an SSH server with
 * the SFTP subsystem, an Apache FTP server and a small WebDAV server on the JDK HttpServer) and
 * drive FileExplorerActivity against them. Each start* method binds a free port, registers a
 * stopper in servers, which stopServers closes after every test, and returns the port for
 * addServer. start must run before the UI helpers, since it sets root and explorer. addServer then
 * fills the server dialog from the network page, openServer waits for the server's rows, and
 * copies and moves go through fileBar and the confirm dialog. The LAN scan test instead fakes the
 * Wi-Fi address and listens on the SMB port itself.
 */
package com.manager.explorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.NetworkLocationManager;
import com.manager.explorer.pop.app.StreamingMediaPlayer;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.fs.FileItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.LanScanTask;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * ftp, sftp and webdav servers added from the main window's network page ("New" in the address
 * bar) and browsed; the LAN scan. The servers run on loopback, started here.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkServersTest {
    /**
     * Stoppers for every server a test started, closed in order after the test. JUnit builds a
     * fresh instance for each test, so the list starts empty each time.
     */
    private final List<AutoCloseable> servers = new ArrayList<>();
    /**
     * Set by start(); rows, names and fileBar assume it has run.
     */
    private FileExplorerActivity explorer;
    /**
     * The primary storage root returned by Device, where local files are written and pasted files
     * land.
     */
    private File root;

    @After
    public void stopServers() throws Exception {
        for (AutoCloseable server : servers) {
            server.close();
        }
    }

    @Test
    public void sftpServerAddedFromTheNetworkPageListsAndCopiesAFile() throws Exception {
        File home = Files.createTempDirectory("sftp").toFile();
        // 200 × 1024 + 7 = 204,807 bytes, filled from a Random seeded with 3 and compared byte for
        // byte after the copy.
        byte[] data = new byte[200 * 1024 + 7];
        new Random(3).nextBytes(data);
        Files.write(new File(home, "photo.bin").toPath(), data);
        new File(home, "docs").mkdirs();
        int port = startSftp(home);

        start();
        addServer("sftp", "127.0.0.1:" + port, "alice", "secret", "Home box");
        // Two rows are expected: the docs folder and photo.bin.
        openServer("Home box", 2);
        assertEquals(List.of("docs", "photo.bin"), names());

        // By the order just asserted, row 1 is photo.bin; the long click selects it for the file
        // bar.
        rows().getChildAt(1).performLongClick();
        fileBar("Copy");
        File target = new File(root, "Download");
        target.mkdirs();
        // The target folder is opened by path, and the wait makes sure the page has switched
        // before Paste.
        explorer.openPath(target.getAbsolutePath());
        Screens.waitUntil(() -> target.getAbsolutePath().equals(explorer.getCurrentPath()));
        fileBar("Paste");
        // Paste asks for confirmation. The poll waits for a showing dialog that has a confirm_msg
        // view, so OK is not pressed on some other dialog.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_msg) != null);
        button(ShadowDialog.getLatestDialog(), "OK");
        // The copy finishes asynchronously, and the toast marks the end of it.
        Screens.waitUntil(() -> "Copy completed".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(data, Files.readAllBytes(new File(target, "photo.bin").toPath()));
    }

    @Test
    public void ftpServerAddedFromTheNetworkPageListsItsFolder() throws Exception {
        File home = Files.createTempDirectory("ftp").toFile();
        Files.write(new File(home, "notes.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        new File(home, "music").mkdirs();
        int port = startFtp(home);

        start();
        addServer("ftp", "127.0.0.1:" + port, "bob", "pw", "Office");
        openServer("Office", 2);
        assertEquals(List.of("music", "notes.txt"), names());
        // Row 1 is notes.txt, whose five bytes "hello" make its info begin with "5 B".
        assertTrue(info(1).startsWith("5 B"));
        // The address of the server's top folder, used to return there after browsing local
        // storage.
        String top = explorer.getCurrentPath();

        // a file pasted into the server's top folder arrives there
        File local = BrowseTest.write(new File(root, "Download/report.bin"), 70000);
        byte[] data = Files.readAllBytes(local.toPath());
        explorer.openPath(local.getParent());
        Screens.waitUntil(() -> names().equals(List.of("report.bin")));
        rows().getChildAt(0).performLongClick();
        fileBar("Copy");
        explorer.openPath(top);
        // Two rows again means the server folder has been listed before pasting.
        Screens.waitUntil(() -> top.equals(explorer.getCurrentPath()) && names().size() == 2);
        fileBar("Paste");
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_msg) != null);
        button(ShadowDialog.getLatestDialog(), "OK");
        Screens.waitUntil(() -> "Copy completed".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(data, Files.readAllBytes(new File(home, "report.bin").toPath()));

        // a file cut on the server and pasted here leaves the server
        rows().getChildAt(names().indexOf("notes.txt")).performLongClick();
        fileBar("Cut");
        explorer.openPath(local.getParent());
        Screens.waitUntil(() -> names().equals(List.of("report.bin")));
        fileBar("Paste");
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_msg) != null);
        button(ShadowDialog.getLatestDialog(), "OK");
        Screens.waitUntil(() -> "Move completed".equals(ShadowToast.getTextOfLatestToast()));
        // A move must both deliver the text locally and remove the file from the FTP home.
        assertEquals("hello", new String(Files.readAllBytes(new File(root, "Download/notes.txt").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(home, "notes.txt").exists());
    }

    @Test
    public void webdavServerListsItsFolder() throws Exception {
        File home = Files.createTempDirectory("dav").toFile();
        // The space in this name makes the handler write a %20 in its href.
        Files.write(new File(home, "a b.txt").toPath(), "12345678".getBytes(StandardCharsets.UTF_8));
        // 1536 × 1024 = 1,572,864 zero bytes under a video name, which the player later streams.
        Files.write(new File(home, "holiday.mp4").toPath(), new byte[1536 * 1024]);
        new File(home, "Photos").mkdirs();
        int port = startWebDav(home);

        start();
        // A null user makes addServer tick the anonymous box; the handler checks no credentials.
        addServer("webdav", "127.0.0.1:" + port + "/", null, null, "Dav");
        openServer("Dav", 3);
        assertEquals(List.of("Photos", "a b.txt", "holiday.mp4"), names());
        // a b.txt holds the eight bytes 12345678, hence "8 B".
        assertTrue(info(1).startsWith("8 B"));

        // a video on the server opens the streaming player, which plays it
        rows().getChildAt(2).performClick();
        android.content.Intent view = shadowOf(explorer).getNextStartedActivity();
        assertEquals(StreamingMediaPlayer.class.getName(), SmbTest.resolve(view));
        StreamingMediaPlayer player = Robolectric.buildActivity(StreamingMediaPlayer.class, view).setup().get();
        // The player is built from that Intent, and the wait polls its VideoView until it reports
        // playing.
        Screens.waitUntil(((android.widget.VideoView) player.findViewById(R.id.video))::isPlaying);
        player.finish();
    }

    @Test
    public void lanScanSavesTheHostAnsweringOnTheSmbPort() throws Exception {
        // the Wi-Fi address is the loopback one, so only 127.0.0.x is tried
        WifiManager wifi = (WifiManager) FileExplorerApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        try {
            ServerSocket smb = new ServerSocket();
            // Port 445 is the SMB port. If binding fails because the port is taken, the catch lets
            // the test continue with whatever already answers there.
            smb.bind(new InetSocketAddress("127.0.0.1", 445));
            servers.add(smb);
        } catch (IOException e) {
            // something on this machine answers on 445 already
        }

        LanScanTask task = new LanScanTask();
        // The assertions follow at once, so the scan is complete when runTask returns.
        task.runTask(false);

        // The scan must report 254 hosts done.
        assertEquals(254, task.progress.doneCount);
        List<FileItem> saved = new ArrayList<>();
        NetworkLocationManager.getInstance().loadServers(saved);
        List<String> paths = new ArrayList<>();
        for (FileItem item : saved) {
            paths.add(item.getPath());
        }
        assertEquals(List.of("smb://127.0.0.1/"), paths);
    }

    // ---- the main window ----

    private void start() throws Exception {
        root = Device.primaryStorage(100L << 30, 40L << 30);
        Device.setAllFilesAccess(true);
        explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath("net://");
        Screens.waitUntil(() -> "net://".equals(explorer.getCurrentPath()));
        Screens.waitForList(explorer);
    }

    /**
     * "New" in the address bar, the protocol, then the server dialog filled in and confirmed;
     * the network page then lists the server.
     */
    private void addServer(String protocol, String location, String user, String password, String name) throws Exception {
        // Layout first, so the address bar button shows its current label, which must be New on
        // the network page.
        Screens.layout(explorer.getWindow().getDecorView());
        TextView newButton = explorer.findViewById(R.id.addressbar_analyse);
        assertEquals("New", newButton.getText().toString());
        newButton.performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        Screens.layout(types.getWindow().getDecorView());
        // The protocol picker is the shown ListView somewhere inside the dialog, which findList
        // finds by walking the view tree.
        ListView list = findList(types.getWindow().getDecorView());
        int index = -1;
        // Adapter items are compared with the protocol string; if a name occurred twice, the last
        // match would win.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (protocol.equals(list.getAdapter().getItem(i))) {
                index = i;
            }
        }
        // Clicking the item opens the server dialog, which then becomes the latest dialog.
        list.performItemClick(list.getChildAt(index), index, index);
        Dialog server = ShadowDialog.getLatestDialog();
        ((EditText) server.findViewById(R.id.location)).setText(location);
        // A null user means anonymous login: the checkbox is ticked and the credential fields are
        // left empty.
        if (user == null) {
            ((android.widget.CheckBox) server.findViewById(R.id.use_anonymous)).setChecked(true);
        } else {
            ((EditText) server.findViewById(R.id.label_username)).setText(user);
            ((EditText) server.findViewById(R.id.password)).setText(password);
        }
        ((EditText) server.findViewById(R.id.display)).setText(name);
        // Layout before the search for OK, so the button can be found by its text.
        Screens.layout(server.getWindow().getDecorView());
        button(server, "OK");
        // The dialog is done once the network page lists the new display name.
        Screens.waitUntil(() -> names().contains(name));
    }

    private void openServer(String name, int rows) throws Exception {
        // The server's row is found by its display name.
        int row = names().indexOf(name);
        rows().getChildAt(row).performClick();
        Screens.waitUntil(() -> !"net://".equals(explorer.getCurrentPath()) && rows().getChildCount() == rows);
    }

    private static ListView findList(View view) {
        // Only a shown ListView counts. The search is depth-first, returns the first match and
        // gives null if there is none.
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private RecyclerView rows() {
        // Every read lays the window out again, so the children reflect the latest data.
        Screens.layout(explorer.getWindow().getDecorView());
        return explorer.getCurrentPage().getRecyclerView();
    }

    private List<String> names() {
        RecyclerView list = rows();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child is expected to hold a name view.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private String info(int row) {
        return ((TextView) rows().getChildAt(row).findViewById(R.id.info)).getText().toString();
    }

    private void fileBar(String label) {
        // The label found is a child of the bar item, so its parent gets the click.
        View bar = explorer.findViewById(R.id.bottom_bar_container);
        ((View) WindowTest.find(bar, label).getParent()).performClick();
    }

    private static void button(Dialog dialog, String label) {
        // Finds the view with this label anywhere in the dialog's window and clicks it.
        WindowTest.find(dialog.getWindow().getDecorView(), label).performClick();
    }

    // ---- the servers ----

    private int startSftp(File home) throws Exception {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port, and getPort after start returns the bound one.
        sshd.setPort(0);
        // The host key is generated into a temporary file.
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(Files.createTempFile("host", ".key")));
        // Only the user and password that the sftp test enters are accepted.
        sshd.setPasswordAuthenticator((user, password, session) -> "alice".equals(user) && "secret".equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // Each session sees home as the root of its file system, so docs and photo.bin are the
        // top-level entries.
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(home.toPath()));
        sshd.start();
        // sshd::stop fits AutoCloseable's single close method, like the other stoppers.
        servers.add(sshd::stop);
        return sshd.getPort();
    }

    private int startFtp(File home) throws Exception {
        int port;
        // A throwaway socket on port 0 finds a free loopback port. It is closed so the FTP
        // listener can bind that same number.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        org.apache.ftpserver.DataConnectionConfigurationFactory data = new org.apache.ftpserver.DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        // The user manager works from a properties file; a temporary one holds the saved user.
        File usersFile = Files.createTempFile("users", ".properties").toFile();
        users.setFile(usersFile);
        org.apache.ftpserver.ftplet.UserManager manager = users.createUserManager();
        BaseUser bob = new BaseUser();
        bob.setName("bob");
        bob.setPassword("pw");
        bob.setHomeDirectory(home.getAbsolutePath());
        // WritePermission lets the user upload and delete, which the paste and the move need.
        bob.setAuthorities(Collections.singletonList(new WritePermission()));
        manager.save(bob);
        factory.setUserManager(manager);
        FtpServer server = factory.createServer();
        server.start();
        servers.add(server::stop);
        return port;
    }

    /**
     * A small WebDAV server: PROPFIND (depth 0 or 1) and GET on the files of home.
     */
    private int startWebDav(File home) throws Exception {
        // Port 0 binds a free loopback port, and a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getPath returns the decoded path, so a request for /a%20b.txt resolves to the file a
            // b.txt under home.
            String path = exchange.getRequestURI().getPath();
            File file = new File(home, path);
            // Missing paths get 404 with no body.
            if (!file.exists()) {
                send(exchange, 404, "application/xml", new byte[0]);
            } else if ("PROPFIND".equals(exchange.getRequestMethod())) {
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><d:multistatus xmlns:d=\"DAV:\">");
                xml.append(entry(path, file));
                // Depth 0 asks for the entry alone. Any other value, or no Depth header, adds one
                // entry per child.
                if (file.isDirectory() && !"0".equals(exchange.getRequestHeaders().getFirst("Depth"))) {
                    for (File child : file.listFiles()) {
                        // base gets a trailing slash, so both /docs and /docs/ give hrefs like
                        // /docs/name; spaces become %20 in the href.
                        String base = path.endsWith("/") ? path : path + "/";
                        xml.append(entry(base + child.getName().replace(" ", "%20"), child));
                    }
                }
                xml.append("</d:multistatus>");
                // 207 Multi-Status is the WebDAV status for a PROPFIND reply.
                send(exchange, 207, "application/xml", xml.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                // Any other method, GET included, returns the file's bytes.
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            }
        });
        server.start();
        servers.add(() -> server.stop(0));
        return server.getAddress().getPort();
    }

    private static String entry(String href, File file) {
        // Folders are marked as collections with no length. Files carry getcontentlength, which
        // the explorer shows as the row size, e.g. 8 for a b.txt.
        return "<d:response><d:href>" + href + "</d:href><d:propstat><d:prop>"
                + (file.isDirectory() ? "<d:resourcetype><d:collection/></d:resourcetype>"
                : "<d:resourcetype/><d:getcontentlength>" + file.length() + "</d:getcontentlength>")
                + "<d:getlastmodified>Mon, 01 Jan 2024 10:00:00 GMT</d:getlastmodified>"
                + "</d:prop><d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        // The header is set before sendResponseHeaders, after which headers can no longer change.
        exchange.getResponseHeaders().set("Content-Type", type);
        // The JDK server takes -1 as no body and 0 as chunked, so an empty body is sent with -1.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
