/*
 * Builds the fixed send/receive row of the transfer page. initViews forces full width, spaces the
 * send button down and wires three taps: send closes an active Wi-Fi hotspot in the background and
 * opens the file picker, receive opens the receive screen, and the underlined text opens the APK
 * share screen. Each tap also logs a statistics event.
 */
package controlfile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.filetransfer.ApkShareActivity;
import com.manager.explorer.pop.app.filetransfer.FileTransferReceiveActivity;
import com.manager.explorer.pop.app.filetransfer.TransferFileSelectActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.util.HotspotUtils;
import com.manager.explorer.view.FileTransferPage;

public class SendReceiveHolder extends BindableHolder
{
    private Button receiveButton;
    private Button sendButton;
    private TextView noInstallText;

    public SendReceiveHolder(Context context)
    {
        super(context, R.layout.file_transfer_item_send_receive);
    }

    @Override
    protected void initViews(View view)
    {
        // The row must span the list's width; when inflation left no params, match-parent by
        // wrap-content ones are created, otherwise only the width is changed.
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        if (lp == null)
        {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(lp);
        }
        else
        {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // The send button's params are cast to LinearLayout.LayoutParams, so its parent in the
        // layout has to be a LinearLayout; the top margin is 60 dp converted to pixels.
        sendButton = (Button)view.findViewById(R.id.btn_send);
        ((LinearLayout.LayoutParams)sendButton.getLayoutParams()).topMargin = context.getResources()
            .getDimensionPixelSize(R.dimen.dp_60);
            
        receiveButton = (Button)view.findViewById(R.id.btn_receive);
        noInstallText = (TextView)view.findViewById(R.id.tv_no_install_es);
        // Underlines the text so it reads as a link.
        noInstallText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noInstallText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, ApkShareActivity.class);
                context.startActivity(intent);
                StatisticsManager.getInstance().logEvent("sender", "install_click");
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The hotspot check runs on its own thread and the picker activity starts without
                // waiting for it; if the hotspot was on, its configuration is kept in
                // FileTransferPage.savedWifiConfig before it is closed.
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        if (HotspotUtils.isWifiApEnabled())
                        {
                            FileTransferPage.savedWifiConfig = HotspotUtils.getWifiApConfiguration();
                            HotspotUtils.closeWifiAp();
                        }
                    }
                }.start();

                Intent intent = new Intent(context, TransferFileSelectActivity.class);
                context.startActivity(intent);
                StatisticsManager.getInstance().logEvent("sender", "send_click");
            }
        });

        receiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, FileTransferReceiveActivity.class);
                context.startActivity(intent);
                StatisticsManager.getInstance().logEvent("sender", "receive_click");
            }
        });
    }

    /**
     * Nothing to bind; the row's content is set once in initViews.
     */
    @Override
    public void bindData(Object data)
    {
    }

}
