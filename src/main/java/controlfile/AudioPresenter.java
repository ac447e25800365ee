/*
 * Builds five named menu entries, each running one action on the player, and picks which names to
 * show from the page selected. Call loadResources before reading getItemMap; initialize resets the
 * selection to the playing page.
 */
package controlfile;

import android.view.MenuItem;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.PopAudioPlayer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The entries of the audio player's menu and which of them show: on the playing page (selection
 * 0) the play modes and adding to a playlist; on the playlists page (1) a way back to the playing
 * page.
 */
public class AudioPresenter {
    private static final String REPEAT = "repeat";
    private static final String SHUFFLE = "shuffle";
    private static final String ADD = "playlist_add";
    private static final String PLAYLISTS = "playlists";
    private static final String NOW_PLAYING = "now_playing";

    private final PopAudioPlayer player;
    /**
     * A LinkedHashMap keeps the build order, so walking the map yields the entries in the order
     * loadResources put them.
     */
    private final Map<String, MenuEntry> items = new LinkedHashMap<String, MenuEntry>();
    private int selection;

    public AudioPresenter(PopAudioPlayer player) {
        this.player = player;
    }

    public void initialize() {
        selection = 0;
    }

    /**
     * Builds the entries.
     */
    public void loadResources() {
        // Clearing first means a repeated call starts from an empty map, so the entries and
        // listeners from the last call are gone before the five keys are put again.
        items.clear();
        items.put(REPEAT, entry(R.drawable.toolbar_loop, R.string.audio_repeat, new Runnable() {
            @Override
            public void run() {
                player.toggleRepeat();
            }
        }));
        items.put(SHUFFLE, entry(R.drawable.toolbar_randomplay, R.string.audio_shuffle, new Runnable() {
            @Override
            public void run() {
                player.toggleShuffle();
            }
        }));
        items.put(ADD, entry(R.drawable.toolbar_playlist_add, R.string.audio_add_to_playlist, new Runnable() {
            @Override
            public void run() {
                player.addToPlaylist();
            }
        }));
        items.put(PLAYLISTS, entry(R.drawable.toolbar_playlist, R.string.audio_playlists, new Runnable() {
            @Override
            public void run() {
                // Page 1 is the playlists page, the page on which getItemNames shows only the way
                // back.
                player.openPage(1);
            }
        }));
        items.put(NOW_PLAYING, entry(R.drawable.toolbar_play, R.string.audio_now_playing, new Runnable() {
            @Override
            public void run() {
                player.openPage(0);
            }
        }));
    }

    /**
     * Returning true from the listener marks the click as handled once the action has run.
     */
    private static MenuEntry entry(int icon, int title, final Runnable action) {
        return new MenuEntry(icon, title).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                action.run();
                return true;
            }
        });
    }

    public Map<String, MenuEntry> getItemMap() {
        return items;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    public String[] getItemNames() {
        // Only 1 gives the single entry; 0, or any other value, gives the four entries of the
        // playing page.
        if (selection == 1) {
            return new String[]{NOW_PLAYING};
        }
        return new String[]{REPEAT, SHUFFLE, ADD, PLAYLISTS};
    }
}
