package com.manager.explorer.ui.dlna.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.dlna.ESMediaPlayers;
import com.manager.explorer.dlna.DlnaManager;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.filetransfer.server.ApkHttpServer;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.view.MaxWidthLinearLayout;
import com.manager.explorer.util.NetworkUtil;
import com.manager.explorer.util.QrCodeUtil;
import com.manager.explorer.util.StringUtils;

import java.io.IOException;

/**
 * An activity drawn as a dialog that asks the user to accept or reject an incoming cast request.
 * show starts it with the device flag, device name and play URI. onCreate caps the layout width by
 * orientation and screen size, fills the views, and starts an ApkHttpServer on port 8080 for the
 * address and QR code shown. Accept reports to DlnaManager and plays the URI; reject or back
 * report a rejection. finish and onDestroy both stop the server.
 */
public class RequestCastScreenToTVActivityDialog extends BaseActivity {
    private LinearLayout bottomLayout;
    private View dividerView;
    private TextView wifiText;
    private ImageView qrCodeView;
    private TextView urlText;
    private Button negativeButton;
    private Button positiveButton;
    //MaxWidthLinearLayout allows for dlna dialog to resize itself on orientation change
    private MaxWidthLinearLayout rootLayout;

    /**
     * Set from the "device_play_uri" extra and played when the user accepts; null means accept
     * plays nothing.
     */
    private String playUri = null;
    public ApkHttpServer fileServer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed and the background is blank, so only the inflated layout
        // appears, like a dialog.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window hostWindow = getWindow();
        hostWindow.setBackgroundDrawableResource(R.drawable.blank);
        LayoutInflater inflater = ThemedLayoutInflater.wrap(this);
        rootLayout = (MaxWidthLinearLayout) inflater.inflate(R.layout.dialog_tv_cast_screen_request, null);
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        setContentView(rootLayout);
        // In landscape, a wide screen allows three quarters of the width. Otherwise the limit is
        // the screen height, cut to four fifths on large screens. For example, a 1920x1080
        // landscape screen that is neither wide nor large gets 1080.
        if (!isPortrait) {
            int maxWidth;
            if (StringUtils.isWideScreen()) {
                maxWidth = (int) (getResources().getDisplayMetrics().widthPixels * 3.0f / 4.0f);
            } else {
                maxWidth = getResources().getDisplayMetrics().heightPixels;
                if (DeviceUtil.isLargeScreen(this)) {
                    maxWidth = (int) (maxWidth * 4.0f / 5.0f);
                }
            }
            rootLayout.setMaxWidth(maxWidth);
        } else {
            // In portrait the limit is the full width, and four fifths on large screens. For
            // example, 1080 becomes 864.
            int maxWidth = getResources().getDisplayMetrics().widthPixels;
            if (DeviceUtil.isLargeScreen(this)) {
                maxWidth = (int) (maxWidth * 4.0f / 5.0f);
            }
            rootLayout.setMaxWidth(maxWidth);
        }

        initViews(rootLayout);
        startServer();
    }

    private void initViews(MaxWidthLinearLayout contentView) {
        final Intent intent = getIntent();
        // The flag defaults to true when the extra is missing, and true hides the divider and the
        // bottom section.
        boolean isEsDevice = intent.getBooleanExtra("is_es_device", true);
        String deviceName = intent.getStringExtra("device_name");
        this.playUri = intent.getStringExtra("device_play_uri");
        this.bottomLayout = (LinearLayout) contentView.findViewById(R.id.request_connect_dialog_bottom_ll);
        this.dividerView = contentView.findViewById(R.id.top_bottom_divider);
        this.wifiText = (TextView) contentView.findViewById(R.id.connect_device_wifi);
        this.urlText = (TextView) contentView.findViewById(R.id.dialog_download_url);
        this.wifiText.setText(buildInfoText(deviceName));
        if (isEsDevice) {
            dividerView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }

        // Port 8080 here must match the port startServer binds.
        String uriString = buildAddress(8080);
        urlText.setText(uriString);
        this.qrCodeView = (ImageView) contentView.findViewById(R.id.or_code_iv);
        Bitmap qrcodeBitmap = createQrCode(uriString);
        if (qrcodeBitmap != null)
            qrCodeView.setImageBitmap(qrcodeBitmap);

        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestCastScreenToTVActivityDialog.this.onButtonClicked(view.getId());
            }
        };

        this.negativeButton = (Button) contentView.findViewById(R.id.negativeBtn);
        this.positiveButton = (Button) contentView.findViewById(R.id.positiveBtn);
        negativeButton.setOnClickListener(buttonListener);
        positiveButton.setOnClickListener(buttonListener);
    }

    private void onButtonClicked(int whichButton) {
        switch (whichButton) {
            // After accepting, the activity finishes only if there is a URI to play; with a null
            // playUri it stays open.
            case R.id.positiveBtn:
                DlnaManager.getInstance().acceptCastRequest();
                createDiskAnalysisShortcut();
                return;
            // Rejecting always finishes, and finish also stops the server.
            case R.id.negativeBtn:
                DlnaManager.getInstance().rejectCastRequest();
                finish();
                return;
        }
    }

    public static void show(boolean isEsDevice, String deviceName, String playUri) {
        try {
            // The top activity is used as the starting context when there is one, so the dialog
            // joins its task.
            final Activity topActivity = BaseActivity.getTopActivity();
            if (topActivity != null) {
                final Intent intent = new Intent(topActivity, RequestCastScreenToTVActivityDialog.class);
                intent.putExtra("is_es_device", isEsDevice);
                intent.putExtra("device_name", deviceName);
                intent.putExtra("device_play_uri", playUri);
                topActivity.startActivity(intent);
            } else {
                // Starting from the application context requires NEW_TASK.
                final Intent intent = new Intent(FileExplorerApplication.getInstance(), RequestCastScreenToTVActivityDialog.class);
                intent.putExtra("is_es_device", isEsDevice);
                intent.putExtra("device_name", deviceName);
                intent.putExtra("device_play_uri", playUri);
                // CLEAR_TASK together with NEW_TASK clears any existing task that this activity
                // would join.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                FileExplorerApplication.getInstance().startActivity(intent);
            }
            // The show event is logged only if starting the activity did not throw; any exception
            // is printed and swallowed.
            StatisticsManager.getInstance().logEvent("device_connect_dialog_show");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Bitmap createQrCode(String text) {
        int width = DeviceUtil.getDimensionPixelSize(this, R.dimen.dp_60);
        int height = DeviceUtil.getDimensionPixelSize(this, R.dimen.dp_60);
        return QrCodeUtil.createQrCode(text, width, height, "0");
    }

    /**
     * Plays playUri through ESMediaPlayers and then closes; it does nothing when playUri is null.
     */
    private void createDiskAnalysisShortcut() {
        if (this.playUri == null)
            return;
        ESMediaPlayers.play(playUri);
        finish();
    }

    public CharSequence buildInfoText(String deviceName) {
        final String wifiName = DeviceUtil.getWifiName();
        final String nameLabel = getString(R.string.home_device_detail_name_dialog);
        // Yields "<wifi label> <wifi name> / <name label> <device name>", with both labels taken
        // from string resources.
        return String.format("%s %s / %s %s", getString(R.string.home_device_detail_wifi_dialog), wifiName, nameLabel, deviceName);
    }

    @Override
    public void finish() {
        super.finish();
        // A zero transition keeps the dialog-style screen from animating out.
        overridePendingTransition(0, 0);
        stopServer();
    }

    @Override
    protected void onDestroy() {
        // Destroyed without finish, as when the screen turns, the server still lets go of its port.
        stopServer();
        super.onDestroy();
    }

    /**
     * A failed start is only printed, and the address and QR code stay on screen.
     */
    private void startServer() {
        String path = getPackageResourcePath();
        this.fileServer = new ApkHttpServer(path, 8080);
        try {
            this.fileServer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopServer() {
        if (this.fileServer != null)
            this.fileServer.stop();
    }

    private String buildAddress(int port) {
        String url = String.format("%s:%d", NetworkUtil.getLocalIpAddress(), port);
        return url;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, which stops the server, before the rejection
        // is reported.
        DlnaManager.getInstance().rejectCastRequest();
    }
}
