/*
 * Shows one recommendation as a tappable row with its image, localized summary and button label,
 * inflated into this FrameLayout. setData must be called before any tap, because the row's click
 * handler reads data. A tap opens data.url with a VIEW intent and reports a click. Binding bumps
 * the persisted show counter for data.statKey and reports a show.
 */
package controlfile;

import android.content.Context;
import android.content.Intent;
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

public class ApkRecommendTextView extends FrameLayout {

    private ImageView iconView;
    private TextView nameView;
    private TextView button;
    private RecommendData data;

    public ApkRecommendTextView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.property_apk_recommend_04, null);
        iconView = (ImageView) view.findViewById(R.id.app_detail_img_icon_04);
        nameView = (TextView) view.findViewById(R.id.app_detail_txt_name_04);
        button = (TextView) view.findViewById(R.id.app_detail_btn_04);
        // With the label not clickable, a touch on it falls through to the row's own listener, so
        // the whole row acts as one tap target.
        button.setClickable(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!TextUtils.isEmpty(data.url)) {
                        Uri uri = Uri.parse(data.url);
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The intent is launched from the application context rather than an
                        // Activity, which is why FLAG_ACTIVITY_NEW_TASK is added first.
                        FileExplorerApplication.getInstance().startActivity(intent);
                    }
                    // The click is reported even when url is empty and nothing was launched.
                    RecommendStats.reportClick(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        addView(view, new FrameLayout.LayoutParams(-1, -2));
    }

    public void setData(RecommendData data) {
        this.data = data;
        bindData();
    }

    private void bindData() {
        ImageLoader.displayImage(iconView, data.image, R.drawable.card_functionimg_default, null);
        nameView.setText(data.getSummary());

        button.setText(data.getButtonText());

        // This is the counter RecommendManager.filterRecommends reads. Each bind adds one, so
        // after four binds with the same statKey the stored value is 4 and the entry is no longer
        // offered.
        int showCount = AppSettings2.getInstance().getInt("apk_property_recommend_" + data.statKey, 0);
        AppSettings2.getInstance().putInt("apk_property_recommend_" + data.statKey, showCount + 1);

        RecommendStats.reportShow(data);
    }
}
