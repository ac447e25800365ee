/*
 * Tests file transfer inside one Robolectric process. Files are ticked in the "Files" tab of
 * TransferFileSelectActivity and sent from FileTransferSendActivity. They are received by
 * FileTransferReceiveActivity or by a plain ServerSocket that plays the other phone. Peers are
 * found through ZeroconfService registrations. tearDown takes down a receiver the test built and
 * stops FileShareServer after every test. Helpers find rows by name in the adapter, scrolling and
 * laying out so a view holder exists, and look for sent and received records in
 * TransferRecordManager.
 */
package com.manager.explorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.manager.explorer.pop.app.filetransfer.FileTransferReceiveActivity;
import com.manager.explorer.pop.app.filetransfer.FileTransferSendActivity;
import com.manager.explorer.pop.app.filetransfer.TransferFileSelectActivity;
import com.manager.explorer.pop.zeroconf.ZeroconfService;
import com.manager.explorer.util.PathUtils;

import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.FileSelectAdapter;
import controlfile.FileShareServer;
import controlfile.RecordInfo;
import controlfile.SdcardFileSelectFragment;
import controlfile.TransferRecordManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    /**
     * Set only by the first test; the others leave it null, and tearDown skips it.
     */
    private ActivityController<FileTransferReceiveActivity> receiver;

    @After
    public void tearDown() {
        if (receiver != null) {
            // The controller goes through pause, stop and destroy in lifecycle order.
            receiver.pause().stop().destroy();
        }
        FileShareServer.stop();
    }

    /** Two files ticked in the "Files" tab and sent from the send page arrive on the receiving page's
     * phone with the same bytes, and the histories list each as sent and as received. */
    @Test
    public void sendArrivesWithEqualBytesAndShowsInBothHistories() throws Exception {
        // 1L << 32 is 4 GiB and 1L << 31 is 2 GiB.
        File root = Device.primaryStorage(1L << 32, 1L << 31);
        File source = new File(root, "DCIM/holiday.bin");
        source.getParentFile().mkdirs();
        // 307207 bytes: with any buffer that is a multiple of 1024, the last read is a short one
        // of 7 bytes. Seed 3 makes the same bytes each run.
        byte[] data = new byte[300 * 1024 + 7];
        new Random(3).nextBytes(data);
        Files.write(source.toPath(), data);
        File second = BrowseTest.write(new File(root, "DCIM/notes.bin"), 5000);
        File download = new File(PathUtils.getStorageRoots().get(0), "Download");
        download.mkdirs();
        // The download folder reports 1048576 blocks, of which 524288 are free and 524288
        // available.
        ShadowStatFs.registerStats(download, 1 << 20, 1 << 19, 1 << 19);

        // the "Files" tab lists the folders from the top down to DCIM, where both files are ticked
        TransferFileSelectActivity select = Robolectric.buildActivity(TransferFileSelectActivity.class).setup().get();
        RecyclerView list = filesTab(select);
        // The parent path without its leading slash, split on "/": for "/x/y/DCIM" the folders
        // "x", "y" and "DCIM" are opened in that order.
        for (String folder : source.getParent().substring(1).split("/")) {
            Screens.waitUntil(() -> row(select, list, folder) != null);
            row(select, list, folder).findViewById(R.id.item_file_layout).performClick();
        }
        Screens.waitUntil(() -> row(select, list, "notes.bin") != null);
        // The checkbox ticks a file, while item_file_layout opens a folder.
        row(select, list, "holiday.bin").findViewById(R.id.item_file_checkbox).performClick();
        row(select, list, "notes.bin").findViewById(R.id.item_file_checkbox).performClick();
        select.findViewById(R.id.confirm_btn).performClick();
        Intent send = shadowOf(select).getNextStartedActivity();
        FileTransferSendActivity sender = Robolectric.buildActivity(FileTransferSendActivity.class, send).setup().get();
        // the other phone opens Receive and is on the same Wi-Fi: it advertises itself
        receiver = Robolectric.buildActivity(FileTransferReceiveActivity.class).setup();
        // The receiver is built before Wi-Fi is reported up, so it is already running when wifiUp
        // sends the connectivity broadcast.
        wifiUp();
        // The wait ends only once a discover call finds at least one service of the transfer type.
        Screens.waitUntil(() -> !ZeroconfService.discover(ZeroconfService.SERVICE_TYPE).isEmpty());

        // Two seconds of main-looper time let the send page fill its peer list.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ListView peers = (ListView) sender.findViewById(R.id.transfer_peer_list);
        assertTrue(peers.getAdapter().getCount() > 0);
        // A null view at position 0 picks the first peer listed.
        peers.performItemClick(null, 0, 0);

        final File received = new File(download, "holiday.bin");
        // Both sizes and both pairs of records must show before the bytes are compared; a size
        // check alone could pass before the histories are written.
        Screens.waitUntil(() -> received.length() == data.length && new File(download, "notes.bin").length() == 5000
                && hasRecords("holiday.bin") && hasRecords("notes.bin"));
        assertArrayEquals(data, Files.readAllBytes(received.toPath()));
        // The second file's content is read back from disk, since BrowseTest.write's bytes are not
        // known here.
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(new File(download, "notes.bin").toPath()));
    }

    /** A send from the send page to a phone that answers the offer as FileShareServer does (a
     * body after its headers) and reads only once the page says it is done: both files arrive whole. */
    @Test
    public void slowReceiverGetsEveryByteOfTheLastFile() throws Exception {
        File root = Device.primaryStorage(1L << 32, 1L << 31);
        File photo = BrowseTest.write(new File(root, "Pictures/photo.jpg"), 64000);
        File contract = new File(root, "Documents/Office/contract.pdf");
        byte[] data = new byte[210003];
        new Random(5).nextBytes(data);
        // The size-0 file comes from BrowseTest.write, and its bytes are then replaced by 210003
        // random ones from seed 5.
        Files.write(BrowseTest.write(contract, 0).toPath(), data);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The send page's intent is started from home and is taken from home's shadow below.
        FileTransferSendActivity.startSendService(home, true, Arrays.asList(photo.getPath(), contract.getPath()));
        ZeroconfService advertiser = new ZeroconfService(home, 0);
        // A loopback socket with a backlog of 1 plays Phone B; its port is what the advertisement
        // announces.
        try (ServerSocket phone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // A 20 s timeout makes accept and reads fail instead of hanging the test.
            phone.setSoTimeout(20000);
            advertiser.register(ZeroconfService.SERVICE_TYPE, "Phone B", phone.getLocalPort());
            FileTransferSendActivity sender = Robolectric.buildActivity(FileTransferSendActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            ((ListView) sender.findViewById(R.id.transfer_peer_list)).performItemClick(null, 0, 0);
            try (Socket offer = phone.accept()) {
                offer.setSoTimeout(20000);
                DataInputStream in = new DataInputStream(offer.getInputStream());
                // The offer's headers end at the first empty line, as in HTTP.
                while (FileShareServer.readLine2(in).length() > 0) {
                    // the offer's headers
                }
                // Content-Length 2 matches the two-byte body "OK".
                offer.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nOK".getBytes());
                TextView status = sender.findViewById(R.id.transfer_status_text);
                // The two files, 64000 and 210003 bytes, are read only after the page shows the
                // done text for 2 files.
                Screens.waitUntil(() -> status.getText().toString().equals(sender.getString(R.string.transfer_done, 2)));
                for (File file : new File[] {photo, contract}) {
                    // Each file comes as a name line, a decimal length line, then exactly that
                    // many bytes; readFully throws EOFException if fewer arrive.
                    assertEquals(file.getName(), FileShareServer.readLine2(in));
                    byte[] got = new byte[Integer.parseInt(FileShareServer.readLine2(in))];
                    in.readFully(got);
                    assertArrayEquals(Files.readAllBytes(file.toPath()), got);
                }
            }
        } finally {
            // In finally, so Phone B is no longer advertised to later tests even after a failure.
            advertiser.stopAdvertising();
        }
    }

    /** A folder tapped while the folder tapped just before is still being listed: the list ends up
     * showing the folder tapped last, and nothing of the other. */
    @Test
    public void theFolderTappedLastIsListedWhileAnEarlierOneStillLoads() throws Exception {
        File root = Device.primaryStorage(1L << 32, 1L << 31);
        File big = new File(root, "Big");
        big.mkdirs();
        // 5000 empty files make Big slow to list, so the tap on Small comes while Big is still
        // loading.
        for (int i = 0; i < 5000; i++) {
            new File(big, "f" + i + ".bin").createNewFile();
        }
        BrowseTest.write(new File(root, "Small/note.txt"), 10);
        TransferFileSelectActivity select = Robolectric.buildActivity(TransferFileSelectActivity.class).setup().get();
        RecyclerView list = filesTab(select);
        // Opens each component of the root path from the top, as the first test does for DCIM.
        for (String folder : root.getPath().substring(1).split("/")) {
            Screens.waitUntil(() -> row(select, list, folder) != null);
            row(select, list, folder).findViewById(R.id.item_file_layout).performClick();
        }
        Screens.waitUntil(() -> row(select, list, "Small") != null);
        row(select, list, "Big").findViewById(R.id.item_file_layout).performClick();
        row(select, list, "Small").findViewById(R.id.item_file_layout).performClick();

        Screens.waitUntil(() -> row(select, list, "note.txt") != null);
        // Two real seconds give Big's listing time to finish, and the idle then delivers anything
        // it posted; the list must still hold only note.txt.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("note.txt", ((FileSelectAdapter) list.getAdapter()).getItem(0).getName());
    }

    /** The list of the "Files" tab. */
    private static RecyclerView filesTab(TransferFileSelectActivity select) {
        ((ViewPager) select.findViewById(R.id.activity_file_viewpager)).setCurrentItem(5);
        for (Fragment fragment : select.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SdcardFileSelectFragment) {
                // Returns the list of the first attached SdcardFileSelectFragment, or null if none
                // is attached.
                return fragment.getView().findViewById(R.id.transfer_select_recycler_view);
            }
        }
        return null;
    }

    private static boolean hasRecords(String name) {
        boolean sent = false, got = false;
        for (List<RecordInfo> group : TransferRecordManager.getInstance().getRecordsGrouped().values()) {
            for (RecordInfo r : group) {
                // transferFlag 0 with a DCIM path counts as sent and 1 with a Download path as
                // received; |= keeps each true once found, and both are needed.
                sent |= r.transferFlag == 0 && r.path.endsWith("DCIM/" + name);
                got |= r.transferFlag == 1 && r.path.endsWith("Download/" + name);
            }
        }
        return sent && got;
    }

    /** The row of the listed file or folder, scrolled into view; null while it is not listed. */
    private static View row(TransferFileSelectActivity select, RecyclerView list, String name) {
        FileSelectAdapter adapter = (FileSelectAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (name.equals(adapter.getItem(i).getName())) {
                // Scrolling and laying out binds the row; the holder can still be null, which
                // callers handle by polling.
                list.scrollToPosition(i);
                Screens.layout(select.getWindow().getDecorView());
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                return holder == null ? null : holder.itemView;
            }
        }
        return null;
    }

    private static void wifiUp() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // Marks the active network as Wi-Fi, then broadcasts CONNECTIVITY_ACTION and idles so
        // receivers registered for it run.
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
