/*
 * A home page block with a title, a message and an analysis button. A click on the button starts
 * storage analysis and logs several events. The title follows the action bar red dot: while the
 * dot is shown, the insufficient-space title is used. Views are only looked up in onBindView, so
 * setTitle, setMessage and updateText change nothing until the block is bound.
 */
package controlfile;

import android.view.View;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.velvatra.explorer.UnitFile;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.ClipboardHolder;
import com.manager.explorer.pop.app.analysis.AnalysisCtrl;
import com.manager.explorer.pop.app.analysis.AnalysisListener;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.AnalyticsEvents;

import java.text.DecimalFormat;

public class AnalysisBlock extends HomeBlock {
    private TextView titleView;
    private TextView messageView;
    private TextView button;

    private final DecimalFormat percentFormat = new DecimalFormat(" 0%");

    public AnalysisBlock(FileExplorerActivity activity) {
        super(activity);
    }

    @Override
    protected void onBindView(View blockView) {
        titleView = (TextView) blockView.findViewById(R.id.home_block_item_analysis_title_tv);
        messageView = (TextView) blockView.findViewById(R.id.home_block_item_analysis_message_tv);

        button = (TextView)blockView.findViewById(R.id.home_block_item_analysis_btn);
        button.setFocusable(true);

        button.setText(getText(R.string.home_analysis_block_btn_text));

        // Order on click: store the click time, log both events, start the analysis of the current
        // volume, run "click_btn_analytic", clear the action bar red dot, then report the position.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // click的时候，记录一下时间
                AppSettings2.getInstance().setAnalysisClickTime(System.currentTimeMillis());

                logEvent("hp_click_analyze");
                AnalyticsEvents.reportAnalysisClick(activity);

                // Analysis runs on the path from ClipboardHolder.getCurrentPath with no listener.
                // The same name logged above is passed as its last argument.
                AnalysisCtrl.getInstance().analyze(ClipboardHolder.getCurrentPath(), (AnalysisListener) null, "hp_click_analyze");
                UnitFile.loadAndRunads(activity, "click_btn_analytic");
                // 点击一次之后，把actionbar的红点逻辑切断
                ActionBarRedDot.clearRedDotIfShown();
                Analytics.getInstance().logEvent("analysis_pos", "home", true);
            }
        });
    }

    /**
     * The null check covers calls made before onBindView, while titleView is still unset.
     */
    public void setTitle(int resource) {
        if (titleView != null) {
            titleView.setText(getText(resource));
        }
    }

    public void setMessage(int resource) {
        if (messageView != null) {
            messageView.setText(getText(resource));
        }
    }

    /**
     * Strings come from the owning activity's resources, so this needs the activity passed to the
     * constructor.
     */
    private String getText(int resource) {
        return this.activity.getResources().getString(resource);
    }

    /**
     * Call this after binding. Before binding, the title and message are skipped without failing.
     * The message is always the default usage text, and it is made visible in case it was hidden.
     */
    public void updateText() {
        if(ActionBarRedDot.isRedDotShown()) {
            setTitle(R.string.home_analysis_block_title_insufficient_space);
        }
        else {
            setTitle(R.string.home_analysis_block_title_default);
        }
        setMessage(R.string.home_analysis_block_title_usage_default);
        if(messageView != null) {
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static, so it can be used without a block. It goes through AnalysisCtrl.trackEvent with
     * false as the first argument.
     */
    public static void logEvent(String name) {
        AnalysisCtrl.getInstance().trackEvent(false, name);
    }
}
