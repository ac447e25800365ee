/*
 * Shows one entry of RemotesMoreApp.listMoreAppp as a promotion popup. The popup has the app's
 * name, a short description, a banner and an icon loaded with Picasso, and an Install Now button
 * that opens the store page for its package and then closes the dialog. The entry is chosen by the
 * index given at construction, and the layout and view IDs are looked up by name through ToolsAll.
 * The list must already be filled when the dialog is shown, because onCreate reads it.
 */
package com.velvatra.explorer.more_app;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.explorer.ToolsAll;
import com.squareup.picasso.Picasso;

public class DialogMoreApp extends Dialog {

    private Activity mContext;
    private Button btn_ad_call_to_action;
    private ImageView icon_ads, imv_cover, btn_close_ads;
    private TextView txt_title_app, txt_shortdes_app;
    /**
     * Index into RemotesMoreApp.listMoreAppp. It stays 0 when the one-argument constructor is
     * used, so that dialog shows the first entry.
     */
    private int random;

    public DialogMoreApp(Activity context, int random) {
        super(context);
        mContext = context;
        this.random = random;
    }

    public DialogMoreApp(Activity context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or Android throws because content
        // has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(ToolsAll.getIdLayout(mContext, "dialog_popup_more_apps_remote"));

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        txt_title_app = (TextView) findViewById(ToolsAll.findViewId(mContext, "txt_title_app"));
        txt_shortdes_app = (TextView) findViewById(ToolsAll.findViewId(mContext, "txt_shortdes_app"));
        btn_ad_call_to_action = (Button) findViewById(ToolsAll.findViewId(mContext, "btn_ad_call_to_action"));
        icon_ads = (ImageView) findViewById(ToolsAll.findViewId(mContext, "icon_ads"));
        imv_cover = (ImageView) findViewById(ToolsAll.findViewId(mContext, "imv_cover"));
        btn_close_ads = (ImageView) findViewById(ToolsAll.findViewId(mContext, "btn_close_ads"));

        ToolsAll.setFontForTextView(mContext, txt_title_app);
        ToolsAll.setFontForTextView(mContext, txt_shortdes_app);
        ToolsAll.setFontForButon(mContext, btn_ad_call_to_action);

        btn_close_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Runs last because it fills the views found above.
        setupMoreApp(random);

    }


    private void setupMoreApp(int index) {
        // An index outside the list throws IndexOutOfBoundsException, which is caught here and
        // leaves the views with their layout defaults and no install handler.
        try {
            Log.e("SampleDev", RemotesMoreApp.listMoreAppp.get(index).getName() + " index: " + index);

            txt_title_app.setText(RemotesMoreApp.listMoreAppp.get(index).getName());
            txt_shortdes_app.setText(RemotesMoreApp.listMoreAppp.get(index).getDes());
            btn_ad_call_to_action.setText("Install Now");
            Picasso.with(mContext).load(RemotesMoreApp.listMoreAppp.get(index).getLinkBanner()).into(imv_cover);
            Picasso.with(mContext).load(RemotesMoreApp.listMoreAppp.get(index).getLinkIcon()).into(icon_ads);
            imv_cover.setVisibility(View.VISIBLE);

            btn_ad_call_to_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The entry is read from the shared list again at click time rather than being
                    // captured when the views were filled.
                    ToolsAll.launchToMaketAppPro(mContext, RemotesMoreApp.listMoreAppp.get(index).getPkm());
                    dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("SampleDev Exception: " + e.getMessage());
        }
    }

}
