/*
 * Base holder for one log entry card. It finds the shared views, lets a subclass set up the
 * content row and create four child slots, then binds the time, badge, colors, title, and the
 * card's look and click behaviour. Subclasses call super.bindData first, because it ends by hiding
 * all four slots; they then show only the slots they fill. Clicking the card opens the entry's
 * path inside FileExplorerActivity and always reports the click to the entry's listener.
 */
package controlfile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.log.LogEntry;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.AnalyticsEvents;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.util.StringUtils;

/**
 * 日志列表项布局
 *
 */
public abstract class LogItemHolder extends BindableHolder {

    public LinearLayout titleLine;
    protected LinearLayout topLayout;
    protected TextView timeText;
    protected ImageView ballIcon;
    protected TextView titleView;
    protected ImageView moreIcon;
    protected FrameLayout rootFrame;
    protected RelativeLayout cardLayout;
    protected LinearLayout contentLayout;
    protected View divider;
    protected ImageView newIcon;

    protected View firstChildSlot;
    protected View secondChildSlot;
    protected View thirdChildSlot;
    protected View fourthChildSlot;

    public LogItemHolder(Context context) {
        super(context, R.layout.log_item);
    }

    @Override
    protected void initViews(View v) {
        titleLine = v.findViewById(R.id.title_line_lay);
        topLayout = v.findViewById(R.id.lin_top);
        timeText = v.findViewById(R.id.txt_time);
        ballIcon = v.findViewById(R.id.img_ball);
        titleView = v.findViewById(R.id.txt_title);
        moreIcon = v.findViewById(R.id.img_more);
        rootFrame = v.findViewById(R.id.rlt);
        cardLayout = v.findViewById(R.id.rl_log_card);
        contentLayout = v.findViewById(R.id.lin_content);
        divider = v.findViewById(R.id.line);
        newIcon = v.findViewById(R.id.img_log_new);

        // setupLayout runs before the slots are created so the content row is configured before
        // any child is added. createChildView is then called exactly four times, and the slots
        // appear in contentLayout in this order.
        setupLayout();

        firstChildSlot = createChildView();
        secondChildSlot = createChildView();
        thirdChildSlot = createChildView();
        fourthChildSlot = createChildView();
    }

    @Override
    public void bindData(Object data) {
        final LogEntry entry = (LogEntry) data;

        if (entry.showTime) {
            topLayout.setVisibility(View.VISIBLE);
            timeText.setText(entry.time);
        } else {
            topLayout.setVisibility(View.GONE);
        }

        // Padding is set in both branches because a holder bound again would otherwise keep a
        // stale dp_20 bottom padding.
        if (entry.showBottomPadding) {
            rootFrame.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.dp_20));
        } else {
            rootFrame.setPadding(0, 0, 0, 0);
        }


        if (entry.showNewBadge) {
            newIcon.setVisibility(View.VISIBLE);
        } else {
            newIcon.setVisibility(View.GONE);
        }

        // Applies a negative dp_10 padding above and below the divider on every bind.
        divider.setPadding(0, -context.getResources().getDimensionPixelSize(R.dimen.dp_10), 0, -context.getResources().getDimensionPixelSize(R.dimen.dp_10));

        // Highlighted entries get the blue dot and one time color; all others get the gray dot and
        // another.
        if (entry.highlighted) {
            boolean flag = entry.selected;
            ballIcon.setImageResource(R.drawable.log_circle_blue);
            timeText.setTextColor(ThemeManager.getInstance().getColor2(R.color.window_txt_color_o1));
        } else {
            ballIcon.setImageResource(R.drawable.log_circle_gray);
            timeText.setTextColor(ThemeManager.getInstance().getColor2(R.color.window_txt_color_b66));
        }

        titleView.setText(entry.getTitle(context));

        moreIcon.setVisibility(View.VISIBLE);


        {
            // The card background merges the themed card drawable with a copy drawn at alpha 140
            // out of 255.
            Drawable originDrawable = ThemeManager.getInstance().getDrawable2(R.drawable.bg_card);
            Drawable addDrawable = originDrawable.getConstantState().newDrawable();
            addDrawable.setAlpha(140);
            Drawable drawable = ThemeManager.getInstance().mergeDrawables(originDrawable, addDrawable);
            cardLayout.setBackgroundDrawable(drawable);

            int pad = DensityUtil.dpToPx(context, 15.0F);
            cardLayout.setPadding(pad, 0, 0, pad);
            // On TV devices the card becomes focusable, a selector replaces the merged background,
            // and the padding moves from the bottom to the top.
            if (StringUtils.isTvDevice()) {
                cardLayout.setFocusable(true);
                cardLayout.setBackgroundResource(R.drawable.log_bg_card_selector);
                cardLayout.setPadding(pad, pad, 0, 0);
            }

            cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening the path and recording the click happen only inside
                    // FileExplorerActivity. The entry listener is called in any context, so it
                    // must be non-null.
                    if (context instanceof FileExplorerActivity) {
                        ((FileExplorerActivity) context).openPath(entry.path);
                        AnalyticsEvents.recordClick(context);
                    }
                    entry.clickListener.onEntryClick(entry, true);
                }
            });

        }

        // All slots are hidden on every bind so slots from a previous entry do not stay visible;
        // subclasses show again the ones they bind.
        firstChildSlot.setVisibility(View.GONE);
        secondChildSlot.setVisibility(View.GONE);
        thirdChildSlot.setVisibility(View.GONE);
        fourthChildSlot.setVisibility(View.GONE);
    }

    /**
     * Called four times from initViews; both shown implementations add the view to contentLayout
     * themselves and return it.
     */
    protected abstract View createChildView();

    protected abstract void setupLayout();

}
