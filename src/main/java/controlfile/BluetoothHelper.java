package controlfile;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.statistics.StatisticsManager;

/**
 * Bluetooth for the "bt://" location: browsing it asks the user to switch Bluetooth on when the
 * device has it and it is off.
 */
public class BluetoothHelper {
    private static BluetoothHelper instance;

    public static synchronized BluetoothHelper getInstance() {
        if (instance == null) {
            instance = new BluetoothHelper();
        }
        return instance;
    }

    public void onBrowse() {
        StatisticsManager.getInstance().logEvent("bt_browse");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                FileExplorerApplication.getInstance().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
