/*
 * Shows a popup toolbar of Chromecast actions over a PopAudioPlayer. The constructor builds the
 * popup, its ExtraEditPanel and three menu entries once. refreshToolbar then fills the panel's
 * bottom bar for the current cast state and shows the popup. The entries forward taps to the
 * CastPlayListener set through setPlayerListener.
 */
package controlfile;

import android.view.MenuItem;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.chromecast.ChromeCastManager;
import com.manager.explorer.pop.app.CastPlayListener;
import com.manager.explorer.pop.app.PopAudioPlayer;

/**
 * Audio player toolbar to display chromecast actions
 */

public class AudioPlayerToolbar {

    private PopAudioPlayer audioPlayer;
    private ToolbarPopup toolbar;
    private ExtraEditPanel toolbarModule;

    private MenuEntry connectedPlayItem;
    private MenuEntry localPlayItem;
    private MenuEntry disconnectItem;

    private ChromeCastManager castManager = ChromeCastManager.getInstance();
    private CastPlayListener playerListener = null;

    public AudioPlayerToolbar(PopAudioPlayer player) {
        audioPlayer = player;
        initMenuItems();
    }

    private void initMenuItems() {
        // The panel is attached with setEditPanel before its view becomes the popup's content;
        // refreshToolbar later reads the bar from this same panel.
        toolbar = new ToolbarPopup(audioPlayer, true, true);
        toolbarModule = new ExtraEditPanel(audioPlayer, true);
        toolbar.setEditPanel(toolbarModule);
        toolbar.setContentView(toolbarModule.getView());
        connectedPlayItem = new MenuEntry(audioPlayer.getResources().getDrawable(R.drawable.toolbar_chromecast_connected),
                audioPlayer.getString(R.string.chromecast_play)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A tap before a listener is set does nothing but still reports the click as
                // handled; unlike the other two entries, this one leaves the popup open.
                if (playerListener != null) {
                    playerListener.onCastPlay();
                }
                return true;
            }
        });

        localPlayItem = new MenuEntry(audioPlayer.getResources().getDrawable(R.drawable.toolbar_play),
                audioPlayer.getString(R.string.chromecast_local_play)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (playerListener != null) {
                    playerListener.onLocalPlay();
                }
                dismissToolbar();
                return true;
            }
        });

        disconnectItem = new MenuEntry(audioPlayer.getResources().getDrawable(R.drawable.toolbar_chromecast),
                audioPlayer.getString(R.string.chromecast_disconnect)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Disconnects first, then tells the listener to fall back to local playback, and
                // closes the popup.
                castManager.disconnect();
                if (playerListener != null) {
                    playerListener.onLocalPlay();
                }
                dismissToolbar();
                return true;
            }
        });
    }

    public boolean isToolbarShowing() {
        return null != toolbar && toolbar.isShowing();
    }

    /**
     * Items are rebuilt on each call so the bar follows the cast state: disconnect always comes
     * first, then cast play when connected or local play when not.
     */
    public void refreshToolbar() {
        BottomToolbar multiEditBar = toolbarModule.getPanel();
        multiEditBar.clearItems();
        multiEditBar.addMenuItem(disconnectItem);
        if (audioPlayer.isCastConnected()) {
            multiEditBar.addMenuItem(connectedPlayItem);
        } else {
            multiEditBar.addMenuItem(localPlayItem);
        }
        if (null != toolbar) {
            toolbar.show();
        }
    }

    /**
     * Dismisses only a popup that is showing, so repeated calls have no effect.
     */
    public void dismissToolbar() {
        if (null != toolbar && toolbar.isShowing()) {
            toolbar.dismiss();
        }
    }

    public void setPlayerListener(CastPlayListener listener) {
        playerListener = listener;
    }
}
