package com.manager.explorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.ListView;

import com.manager.explorer.pop.app.filetransfer.FileTransferReceiveActivity;
import com.manager.explorer.pop.app.filetransfer.FileTransferSendActivity;
import com.manager.explorer.pop.zeroconf.ZeroconfService;
import com.manager.explorer.util.PathUtils;

import controlfile.FileShareServer;
import controlfile.RecordInfo;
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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    private ActivityController<FileTransferReceiveActivity> receiver;

    @After
    public void tearDown() {
        if (receiver != null) {
            receiver.pause().stop().destroy();
        }
        FileShareServer.stop();
    }

    /** A file sent from the send page arrives on the receiving page's phone with the same bytes, and
     * the history lists it as sent and as received. */
    @Test
    public void sendArrivesWithEqualBytesAndShowsInBothHistories() throws Exception {
        File root = Device.primaryStorage(1L << 32, 1L << 31);
        File source = new File(root, "DCIM/holiday.bin");
        source.getParentFile().mkdirs();
        byte[] data = new byte[300 * 1024 + 7];
        new Random(3).nextBytes(data);
        Files.write(source.toPath(), data);
        File download = new File(PathUtils.getStorageRoots().get(0), "Download");
        download.mkdirs();
        ShadowStatFs.registerStats(download, 1 << 20, 1 << 19, 1 << 19);

        ArrayList<String> paths = new ArrayList<String>();
        paths.add(source.getAbsolutePath());
        Intent send = new Intent(RuntimeEnvironment.getApplication(), FileTransferSendActivity.class);
        send.putStringArrayListExtra("send_paths", paths);
        FileTransferSendActivity sender = Robolectric.buildActivity(FileTransferSendActivity.class, send).setup().get();
        // the other phone opens Receive and is on the same Wi-Fi: it advertises itself
        receiver = Robolectric.buildActivity(FileTransferReceiveActivity.class).setup();
        wifiUp();
        Screens.waitUntil(() -> !ZeroconfService.discover(ZeroconfService.SERVICE_TYPE).isEmpty());

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ListView peers = (ListView) sender.findViewById(com.velvatra.exfile.explorer.exmanager.R.id.transfer_peer_list);
        assertTrue(peers.getAdapter().getCount() > 0);
        peers.performItemClick(null, 0, 0);

        final File received = new File(download, "holiday.bin");
        Screens.waitUntil(() -> received.length() == data.length && hasRecords());
        assertArrayEquals(data, Files.readAllBytes(received.toPath()));
    }

    private static boolean hasRecords() {
        boolean sent = false, got = false;
        for (List<RecordInfo> group : TransferRecordManager.getInstance().getRecordsGrouped().values()) {
            for (RecordInfo r : group) {
                sent |= r.transferFlag == 0 && r.path.endsWith("DCIM/holiday.bin");
                got |= r.transferFlag == 1 && r.path.endsWith("Download/holiday.bin");
            }
        }
        return sent && got;
    }

    private static void wifiUp() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
