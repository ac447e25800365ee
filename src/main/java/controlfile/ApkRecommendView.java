/*
 * Shows a recommendation row whose real Button is the click target. The icon and name forward
 * their taps to the button, so every tap runs the same launch-and-report code. setData binds the
 * image, localized summary and button text, increments the persisted show count under
 * data.statKey, and reports a show. The listeners dereference data, so a tap before setData throws
 * inside the try and is only logged.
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

public class ApkRecommendView extends FrameLayout {

    private ImageView iconView;
    private TextView nameView;
    private Button button;
    private RecommendData data;

    public ApkRecommendView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.property_apk_recommend_03, null);
        iconView = (ImageView) view.findViewById(R.id.app_detail_img_icon_03);
        nameView = (TextView) view.findViewById(R.id.app_detail_txt_name_03);
        button = (Button) view.findViewById(R.id.app_detail_btn_03);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!TextUtils.isEmpty(data.url)) {
                        Uri uri = Uri.parse(data.url);
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The new-task flag is required because the intent starts from the
                        // application context, not from an Activity.
                        FileExplorerApplication.getInstance().startActivity(intent);
                    }
                    // Reported after the launch attempt, including when url is empty and nothing
                    // opened.
                    RecommendStats.reportClick(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 点击图标或者名称也会跳转
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick reuses the button's listener, so the URL launch and the click
                // report live in one place for all three targets.
                button.performClick();
            }
        });
        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                button.performClick();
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

        // Each bind counts as one show. The stored value goes 0, 1, 2, 3, 4, and RecommendManager
        // stops offering the entry once it reads 4 or more.
        int showCount = AppSettings2.getInstance().getInt("apk_property_recommend_" + data.statKey, 0);
        AppSettings2.getInstance().putInt("apk_property_recommend_" + data.statKey, showCount + 1);

        RecommendStats.reportShow(data);
    }
}
