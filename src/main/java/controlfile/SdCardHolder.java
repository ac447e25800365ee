/*
 * Home card that hosts a DeviceBlockManager's storage blocks and reacts to their size updates.
 * bindManager must run before refreshBlocks: it registers this card as the size listener, finds
 * the device and header layouts, and attaches the manager to the device layout. Each size update
 * recolors the header and the current path's progress bar, depending on whether the action bar red
 * dot is shown.
 */
package controlfile;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;

public class SdCardHolder extends BaseFragment implements DeviceBlockManager.SpaceUpdateListener {
    private DeviceBlockManager mBlockManager;
    private LinearLayout mDeviceLayout;
    private LinearLayout mHeaderLayout;

    /**
     * Makes only the first size update for the current path decide the red dot.
     */
    private boolean mFirstTimeUpdate = true;

    public SdCardHolder(Context context) {
        super(context, R.layout.home_sdcard);
    }

    @Override
    protected void initViews(View itemView) {

    }

    public void bindManager(DeviceBlockManager mgr) {
        mBlockManager = mgr;
        mBlockManager.setListener(this);
        mDeviceLayout = (LinearLayout) itemView.findViewById(R.id.device);
        mHeaderLayout = (LinearLayout) itemView.findViewById(R.id.home_page_top_view);

        mgr.attach(mDeviceLayout);
    }

    public void refreshBlocks(Object data) {
        mBlockManager.refresh();
    }

    @Override
    public void onSizeUpdated(boolean forceRed, DeviceBlockManager.SizeInfo info) {
        if (mFirstTimeUpdate && forceRed && info != null) {
            boolean redDot = false;
            mFirstTimeUpdate = false;
            float percent = (float) (info.usedSize * 100.0f / info.totalSize);
            // Highlight when the current storage is at least 80% full
            boolean shouldHighlight = percent >= 80;
            if (ActionBarRedDot.isRedDotExpired() && shouldHighlight) {
                StatisticsManager.getInstance().logEvent("hp_header_red", "red");
                redDot = true;
            }

            ActionBarRedDot.setRedDot(redDot);
        }

        updateBackground();
    }

    /**
     * Chooses the header drawable and progress color as a pair, both from the red dot state, so
     * header and bar always match.
     */
    private void updateBackground() {
        int bgressResId;
        int colorResId;
        if (ActionBarRedDot.isRedDotShown()) {
            bgressResId = R.drawable.home_block_sd_change_bg;
            colorResId = R.color.c_es_actionbar_insufficient_space_bg;
        } else {
            bgressResId = R.drawable.home_block_sd_bg;
            colorResId = R.color.window_line_color_o2;
        }
        if (mHeaderLayout != null) {
            mHeaderLayout.setBackgroundResource(bgressResId);
        }
        if (mBlockManager != null) {
            mBlockManager.setSelectedProgress(context.getResources().getColor(colorResId));
        }
        if (context instanceof FileExplorerActivity) {
            ((FileExplorerActivity) context).setStatusBarDark(true);
        }
    }

}
