/*
 * Shows a large recommendation card: a rounded banner image, an icon and the localized title, with
 * the whole card as the tap target. The banner is loaded through ImageLoader with a listener whose
 * only work is to re-apply the loaded bitmap with rounded corners; the icon loads with no
 * listener. setData must come before any tap, since the click handler reads data. Binding
 * increments the persisted show count keyed by statKey, and both shows and clicks go to
 * RecommendStats.
 */
package controlfile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.unlock.RoundedImageView;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;

public class BigRecommendView extends FrameLayout {

    private RoundedImageView bigImageView;
    private ImageView iconView;
    private TextView nameView;
    private RecommendData data;

    public BigRecommendView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.property_apk_recommend_big, null);
        bigImageView = (RoundedImageView) view.findViewById(R.id.property_apk_recommend_img_big);
        iconView = (ImageView) view.findViewById(R.id.property_apk_recommend_img_icon_big);
        nameView = (TextView) view.findViewById(R.id.property_apk_recommend_txt_name_big);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An empty url skips the launch, but the click below is still reported.
                    if (!TextUtils.isEmpty(data.url)) {
                        Uri uri = Uri.parse(data.url);
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        FileExplorerApplication.getInstance().startActivity(intent);
                    }
                    RecommendStats.reportClick(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The card fills its parent in both dimensions (-1), unlike the row views, which wrap
        // their height (-2).
        addView(view, new FrameLayout.LayoutParams(-1, -1));
    }

    public void setData(RecommendData data) {
        this.data = data;
        bindData();
    }

    private void bindData() {
        // The banner uses data.image, while the icon below uses data.icon. Only a completed load
        // is acted on; the other three callbacks are empty.
        ImageLoader.displayImage(bigImageView, data.image, R.drawable.ad_default_content, new ImageLoadListener() {
            @Override
            public void onLoadStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
                // The corner radius is the dp_5 dimension converted to pixels for the current
                // display.
                bigImageView.setRoundedBitmap(loadedImage, DeviceUtil.getDimensionPixelSize(getContext(), R.dimen.dp_5), 15);
            }

            @Override
            public void onLoadCancelled(String imageUri, View view) {

            }
        });
        ImageLoader.displayImage(iconView, data.icon, R.drawable.card_functionimg_default, null);
        // The card shows the title, where the single-text rows show the summary.
        nameView.setText(data.getTitle());

        // This is the same counter filterRecommends checks: four binds under one statKey store 4,
        // and the entry is then filtered out.
        int showCount = AppSettings2.getInstance().getInt("apk_property_recommend_" + data.statKey, 0);
        AppSettings2.getInstance().putInt("apk_property_recommend_" + data.statKey, showCount + 1);

        RecommendStats.reportShow(data);
    }
}
