/*
 * Shares this app's installed APK. An HTTP server on port 8080 serves the file named by
 * getPackageResourcePath, and an open Wi-Fi hotspot lets another phone join and download it.
 * Before the hotspot comes up, the activity records whether the system hotspot was on, its
 * configuration and the Wi-Fi state. On destroy it stops the server, takes the hotspot down and
 * uses those saved values to restore the earlier setup. The URL to open is written into the text
 * field once the hotspot manager reports it is enabled.
 */
package com.manager.explorer.pop.app.filetransfer;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.filetransfer.server.ApkHttpServer;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.util.HotspotUtils;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.NetworkUtil;

import controlfile.BaseActivity;
import controlfile.HotspotManager;

import java.io.IOException;

public class ApkShareActivity extends BaseActivity implements HotspotManager.HotspotListener
{

    private Toolbar toolbar;
    private ActionBar actionBar;
    public ApkHttpServer server;
    /**
     * 输入apk的路径
     */
    private String apkPath;
    /**
     * ip显示框
     */
    public EditText ipInput;

    public HotspotManager hotspot;
    public WifiConfiguration hotspotConfig;
    private WifiConfiguration savedConfig;
    private WifiInfo savedWifiInfo;
    private WifiManager wifiManager;
    private boolean hotspotWasOn;
    private boolean wifiWasEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apk_share);
        setTitle(getString(com.velvatra.exfile.explorer.exmanager.R.string.sender_share_es_title));
        toolbar = (Toolbar) findViewById(com.velvatra.exfile.explorer.exmanager.R.id.toolbar_top);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

        /**
         * 初始化接件人ip显示框
         */
        ipInput = (EditText) findViewById(com.velvatra.exfile.explorer.exmanager.R.id.apk_share_ip);

        /**
         * 获取当前应用的apk路径
         */
        apkPath = getApplicationContext().getPackageResourcePath();

        /**
         * 创建服务端
         */
        server = new ApkHttpServer(apkPath, 8080);
        Logger.debug("", apkPath);


        /**
         * 启动服务端
         */
        try
        {
            // A start failure is only logged and the hotspot is still brought up, so the URL can
            // appear with nothing serving it.
            server.start();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        startHotspot();
    }

    private void startHotspot()
    {
        hotspotWasOn = HotspotUtils.isWifiApEnabled();
        // The configuration is read before anything is switched, so it holds the earlier setup for
        // stopHotspot to restore.
        savedConfig = HotspotUtils.getWifiApConfiguration();

        if (hotspotWasOn)
        {
            // 先关闭系统热点
            HotspotUtils.closeWifiAp();
        }
        else
        {
            // 记录 WiFi 状态以便关闭时恢复
            wifiWasEnabled = wifiManager.isWifiEnabled();
            // wifiWasEnabled is set only on this branch. It stays false when the system hotspot
            // was on, and Wi-Fi is then not switched back on at teardown.
            if (wifiWasEnabled)
            {
                savedWifiInfo = wifiManager.getConnectionInfo();
            }
        }

        // 启动自定义热点
        hotspot = new HotspotManager(this, this);
        // The manager was given this activity as both context and listener, so onStateChanged
        // receives its updates. It is started before enable is called.
        hotspot.start();

        hotspotConfig = new WifiConfiguration();
        hotspotConfig.SSID = getString(com.velvatra.exfile.explorer.exmanager.R.string.sender_share_ap_name);
        // No key management makes the hotspot open, with no password for the receiving phone.
        hotspotConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        hotspot.enable(hotspotConfig);
    }


    @Override
    protected void onDestroy()
    {
        // The server is stopped before the hotspot is taken down.
        server.stop();
        super.onDestroy();

        stopHotspot();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        actionBar.setHomeAsUpIndicator(ThemeManager.getInstance().tintResourceDrawable(getHomeAsUpIcon(), com.velvatra.exfile.explorer.exmanager.R.color.white));
    }

    private void stopHotspot()
    {
        // 关闭自定义热点
        hotspot.stop();
        HotspotUtils.closeWifiAp();

        // 恢复 WiFi
        if (wifiWasEnabled)
        {
            wifiManager.setWifiEnabled(true);
            if (savedWifiInfo != null)
            {
                // Reconnects to the network that was active when sharing began.
                wifiManager.enableNetwork(savedWifiInfo.getNetworkId(), true);
            }

        }

        // 恢复之前的热点配置
        if (savedConfig != null)
        {
            if (hotspotWasOn)
            {
                // 之前系统热点在运行，恢复原热点
                hotspot.enable(savedConfig);
            }
            else
            {
                // 之前热点是关的，恢复配置到系统
                HotspotUtils.restoreConfig(savedConfig);
            }
        }
    }

    @Override
    public void onStateChanged(int state)
    {
        // The hotspot is up: the address the other phone opens.
        if (state == HotspotManager.STATE_ENABLED)
        {
            // The port must match the one given to ApkHttpServer in onCreate.
            ipInput.setText("http://" + NetworkUtil.getLocalIpAddress() + ":8080");
        }
    }
}
