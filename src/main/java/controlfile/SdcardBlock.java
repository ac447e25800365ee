/*
 * A home page block for one storage volume, showing a label, used and total sizes, and a progress
 * bar. The background and progress colour are chosen from the path. Callers set the path, label,
 * usage and click listener before bindView, because onBindView reads them to fill the views. After
 * binding, updateLabel, setUsage, updateProgress, setProgressColor and setEnabled change the bound
 * views directly. visible and clickable are only stored here for callers to read.
 */
package controlfile;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.ClipboardHolder;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.ui.view.HomeSdcardProgressView;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.util.FileSizeFormatter;

public class SdcardBlock extends HomeBlock {

    private TextView nameView;
    private TextView availableView;
    private TextView totalView;
    private TextView sizeDividerView;

    private HomeSdcardProgressView progressView;

    private String path;
    private String label;
    /**
     * Sizes passed to FileSizeFormatter.formatSize. A negative value in either one makes both
     * texts show "0" and the bar fall back to empty.
     */
    private long used;
    private long total;

    /**
     * Applied to the root view only in onBindView, so a listener set after binding is not
     * attached.
     */
    private View.OnClickListener clickListener;

    /**
     * Kept so that a setEnabled call made before binding still takes effect when onBindView runs.
     */
    private boolean enabledFlag = true;
    private boolean visible = true;

    private boolean clickable = true;

    public SdcardBlock(FileExplorerActivity activity) {
        super(activity);
    }

    /**
     * Only stores the label; unlike updateLabel, it does not touch a bound view.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public void updateLabel(String label) {
        this.label = label;
        if(nameView != null) {
            nameView.setText(label);
        }
    }

    /**
     * Updates only the texts; the progress bar changes through updateProgress. Nothing is shown
     * until both availableView and totalView are bound, although the values are stored either way.
     */
    public void setUsage(long used, long total) {
        this.used = used;
        this.total = total;
        if(availableView != null && totalView != null) {
            // A path that PathUtils reports as size-unavailable, with no positive total, shows
            // blank sizes. The divider is made invisible, not gone, so the layout keeps its space.
            // For example, total 0 gives blanks, while total 1024 still shows sizes.
            if (PathUtils.isSizeUnavailable(this.path) && total <= 0) {
                availableView.setText("");
                totalView.setText("");
                sizeDividerView.setVisibility(View.INVISIBLE);
            } else {
                sizeDividerView.setVisibility(View.VISIBLE);
                // If either value is negative, both texts show "0".
                if(used >= 0 && total >= 0) {
                    if (total > Integer.MAX_VALUE) {
                        availableView.setText(FileSizeFormatter.formatSize(used));
                        totalView.setText(FileSizeFormatter.formatSize(total));
                    } else {
                        availableView.setText(FileSizeFormatter.formatSize(used));
                        totalView.setText(FileSizeFormatter.formatSize(total));
                    }
                } else {
                    availableView.setText("0");
                    totalView.setText("0");
                }
            }
        }
    }

    /**
     * The values are stored as well, so a later bind draws the same progress.
     */
    public void updateProgress(long used, long total) {
        this.used = used;
        this.total = total;
        if(progressView != null) {
            progressView.setProgress(used, total);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public String getPath() {
        return path;
    }

    /**
     * Must be set before bindView, because onBindView calls path.equals and runs the PathUtils
     * checks on it.
     */
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    protected void onBindView(View blockView) {
        nameView = (TextView)this.blockView.findViewById(R.id.name); // 盘符名
        nameView.setTextColor(ThemeManager.getInstance().getColor2(R.color.window_txt_color_bcc));


        progressView = (HomeSdcardProgressView)this.blockView.findViewById(R.id.home_sdcard_progress);
        // The insufficient-space colour is used only when this volume's path equals
        // ClipboardHolder.getCurrentPath and the red dot is shown. Every other case gets the
        // default line colour.
        String downloadDir = ClipboardHolder.getCurrentPath();
        boolean isSameDir = this.path.equals(downloadDir);
        int progressColor = R.color.window_line_color_o2;
        if(isSameDir) {
            if(ActionBarRedDot.isRedDotShown()) {
                progressColor = R.color.c_es_actionbar_insufficient_space_bg;
            }
            progressView.setProgressColor(FileExplorerApplication.getInstance().getThemeManager().getColor2(progressColor));

        } else {
            progressView.setProgressColor(FileExplorerApplication.getInstance().getThemeManager().getColor2(progressColor));

        }

        // OTG storage paths, and any path that is not a storage path, get the OTG background.
        // Other storage paths get the selector background.
        if(PathUtils.isStoragePath(this.path)){
            if(PathUtils.isOtgPath(this.path)) {
                this.blockView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable2(R.drawable.bg_otg));
            }else{
                this.blockView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable2(R.drawable.home_sdcard_bg_selector));
            }

        }
        else {
            this.blockView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable2(R.drawable.bg_otg));

        }
        this.blockView.setFocusable(true);

        availableView = (TextView)this.blockView.findViewById(R.id.available); // 可用空间
        availableView.setTextColor(ThemeManager.getInstance().getColor2(R.color.window_txt_color_b99));


        totalView = (TextView)this.blockView.findViewById(R.id.total); // 总空间
        totalView.setTextColor(ThemeManager.getInstance().getColor2(R.color.window_txt_color_b99));

        sizeDividerView = (TextView)this.blockView.findViewById(R.id.size_divider);
        sizeDividerView.setTextColor(ThemeManager.getInstance().getColor2(R.color.window_txt_color_b99));

        nameView.setText(this.label);

        // The more arrow is drawn at the end of the name text.
        Drawable drawable = this.activity.getResources().getDrawable(
                R.drawable.ic_arrow_more_new);
        nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        // Same display rules as setUsage, applied to the values stored before binding.
        boolean sizeUnavailable = PathUtils.isSizeUnavailable(this.path) && total <= 0;
        sizeDividerView.setVisibility(sizeUnavailable ? View.INVISIBLE : View.VISIBLE);
        if (sizeUnavailable) {
            availableView.setText("");
            totalView.setText("");
        } else if(used >= 0 && total >= 0) {
            if (total > Integer.MAX_VALUE) {
                availableView.setText(FileSizeFormatter.formatSize(used));
                totalView.setText(FileSizeFormatter.formatSize(total));
            } else {
                availableView.setText(FileSizeFormatter.formatSize(used));
                totalView.setText(FileSizeFormatter.formatSize(total));
            }
        } else {
            availableView.setText("0");
            totalView.setText("0");
        }

        // Negative values fall back to 0 of 100, which draws an empty bar.
        if(used >= 0 && total >= 0) {
            progressView.setProgress(used, total);
        } else {
            progressView.setProgress(0, 100);
        }

        this.blockView.setOnClickListener(clickListener);
        this.blockView.setEnabled(enabledFlag);
    }

    /**
     * Replaces the colour onBindView chose; before binding, the call does nothing.
     */
    public void setProgressColor(int color) {
        if(progressView != null) {
            progressView.setProgressColor(color);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Only stored; the view's own clickable state is not changed here.
     */
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    /**
     * Stored first, so a later bind applies it; if the view is already bound, it changes at once.
     */
    public void setEnabled(boolean enabled) {
        this.enabledFlag = enabled;
        if(blockView != null) {
            blockView.setEnabled(enabled);
        }
    }
}
