/*
 * Shows a dialog with this device's local address and a QR code for it. While the dialog is open,
 * an ApkHttpServer on port 8080 serves the app's own package file. The server is started after the
 * views are filled, so a failed start can blank the address and QR code. Dismissing the dialog
 * stops the server.
 */
package com.manager.explorer.ui.dlna.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.filetransfer.server.ApkHttpServer;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.util.NetworkUtil;
import com.manager.explorer.util.QrCodeUtil;

import java.io.IOException;

public class CastScreenPhoneDialog extends BaseDialog {

    private ImageView qrCodeView;
    private RelativeLayout closeLayout;
    private TextView urlText;
    private Context context;

    public CastScreenPhoneDialog(Context context) {
        super(context);
        this.context = context;
        this.initViews();
    }

    private void initViews() {
        LayoutInflater inflater = ThemedLayoutInflater.wrap(context);
        View contentView = inflater.inflate(R.layout.dialog_cast_screen_recom_phone_install, null);
        this.closeLayout = (RelativeLayout) contentView.findViewById(R.id.recom_phone_dialog_close);
        this.qrCodeView = (ImageView) contentView.findViewById(R.id.or_code_iv);

        this.urlText = (TextView) contentView.findViewById(R.id.web_url_tv);

        // The address and port here must match the port that startServer binds, because the QR
        // code advertises this exact text.
        String uriString = buildAddress(8080);
        urlText.setText(uriString);
        Bitmap qrcodeBitmap = createQrCode(uriString);
        // If QR generation returns null, the image view keeps its layout default while the text
        // address is still shown.
        if (qrcodeBitmap != null)
            qrCodeView.setImageBitmap(qrcodeBitmap);

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setTitle(null);
        setContentView(contentView);
        // The server starts last, so its catch block can clear views that have already been
        // filled.
        startServer();
    }


    private Bitmap createQrCode(String text) {
        // Both sides use the same 60dp dimension, so the code is square.
        int width = DeviceUtil.getDimensionPixelSize(context, R.dimen.dp_60);
        int height = DeviceUtil.getDimensionPixelSize(context, R.dimen.dp_60);
        return QrCodeUtil.createQrCode(text, width, height, "0");
    }
    public ApkHttpServer fileServer;
    private void startServer() {
        // The path of the installed package file is served, so the phone scanning the code
        // downloads this app.
        String path = context.getPackageResourcePath();
        this.fileServer = new ApkHttpServer(path, 8080);
        try {
            // A failed start is printed, and the address and QR code are cleared.
            this.fileServer.start();
        } catch (IOException e) {
            e.printStackTrace();
            urlText.setText(null);
            qrCodeView.setImageDrawable(null);
        }
    }
    private void stopServer() {
        if (this.fileServer != null)
            this.fileServer.stop();
    }
    /**
     * Produces "<local IP>:<port>" with no scheme, and this text is both shown and encoded.
     */
    private String buildAddress(int port) {
        String url = String.format("%s:%d", NetworkUtil.getLocalIpAddress(), port);
        return url;
    }
    @Override
    public void dismiss(){
        // The server is stopped after the dialog closes, on every dismiss path including the close
        // button.
        super.dismiss();
        stopServer();
    }
}
