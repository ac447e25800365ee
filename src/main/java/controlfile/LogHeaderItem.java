/*
 * Header of the log list. It shows a fixed recent-files title, an icon chosen by the Boolean
 * passed to bindData, and a remove-ads button that opens the premium screen. The button's
 * visibility is controlled separately through setPremiumVisible.
 */
package controlfile;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.statistics.TraceRoute;
import com.manager.explorer.ui.theme.ThemeManager;

/**
 * 日志列表头布局
 *
 */
public class LogHeaderItem extends BindableHolder {

    private TextView titleText;
    public ImageView hiddenIcon;
    private TextView premiumButton;

    public LogHeaderItem(Context context) {
        super(context, R.layout.home_log_header_item);
    }

    @Override
    protected void initViews(View v) {
        titleText = v.findViewById(R.id.home_log_header_item_title_tv);
        hiddenIcon = v.findViewById(R.id.home_log_header_item_hidden_iv);
        premiumButton = v.findViewById(R.id.bt_premium);
        premiumButton.setText(v.getResources().getString(R.string.iap_remove_ads));
        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Assumes the holder was created with an Activity context; request code 1 is
                // passed through to the premium screen.
                PremiumLauncher.launchPremium((Activity) context, 1,
                        TraceRoute.create("LogHeader"));
            }
        });
    }

    @Override
    public void bindData(Object data) {

        titleText.setText(context.getString(R.string.log_recent_file));
        // data must be a non-null Boolean: null fails on unboxing, and any other type fails on the
        // cast.
        boolean havePri = (Boolean) data;

        // True shows the show drawable and false the hide drawable, both tinted with the same
        // color.
        if (havePri) {
            hiddenIcon.setImageDrawable(ThemeManager
                    .getInstance()
                    .tintResourceDrawable(R.drawable.toolbar_show, R.color.c_d1d1d1));
        } else {
            hiddenIcon.setImageDrawable(ThemeManager
                    .getInstance()
                    .tintResourceDrawable(R.drawable.toolbar_hide, R.color.c_d1d1d1));
        }
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean havePri);
    }

    public void setPremiumVisible(boolean havePri) {
        // When in-app purchase is unavailable nothing changes and the button keeps its current
        // visibility. Otherwise the event is logged whether the button ends up shown or hidden.
        if (PremiumManager.getInstance().isIapAvailable()) {
            premiumButton.setVisibility(havePri ? View.VISIBLE : View.GONE);
            StatisticsManager.getInstance().logEvent("prbtsh");
        }
    }
}
