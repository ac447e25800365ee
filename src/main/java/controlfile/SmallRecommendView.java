/*
 * Shows a compact recommendation row with icon, title, summary and a label-only button. The whole
 * row is the tap target: it opens data.url and reports a click. setData binds the localized texts
 * and the icon, increments the persisted show count under data.statKey, and reports a show. It
 * must run before any tap, since the click handler reads data and a failure there is only logged.
 */
package controlfile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.FileExplorerApplication;

public class SmallRecommendView extends FrameLayout {

    private ImageView iconView;
    private TextView nameView, summaryView;
    private Button button;
    private RecommendData data;

    public SmallRecommendView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.property_apk_recommend_small, null);
        iconView = (ImageView) view.findViewById(R.id.app_detail_img_icon_small);
        nameView = (TextView) view.findViewById(R.id.app_detail_txt_name_small);
        summaryView = (TextView) view.findViewById(R.id.app_detail_txt_summary_small);
        button = (Button) view.findViewById(R.id.app_detail_btn);
        // Not clickable, so touches on the button pass through to the row listener below.
        button.setClickable(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An empty URL skips the launch, but the click is still reported.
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
        addView(view, new FrameLayout.LayoutParams(-1, -2));
    }

    public void setData(RecommendData data) {
        this.data = data;
        bindData();
    }

    private void bindData() {
        // Uses icon, whereas the single-text rows load image into their icon slot.
        ImageLoader.displayImage(iconView, data.icon, R.drawable.card_functionimg_default, null);
        nameView.setText(data.getTitle());
        summaryView.setText(data.getSummary());

        button.setText(data.getButtonText());

        // Each bind counts as one show. The stored value goes 0, 1, 2, 3, 4, and RecommendManager
        // stops offering the entry once it reads 4.
        int showCount = AppSettings2.getInstance().getInt("apk_property_recommend_" + data.statKey, 0);
        AppSettings2.getInstance().putInt("apk_property_recommend_" + data.statKey, showCount + 1);

        RecommendStats.reportShow(data);
    }
}
