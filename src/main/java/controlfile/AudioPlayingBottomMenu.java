/*
 * Builds the bottom toolbar of the audio player screen. It inflates the toolbar layout and tints
 * the search, add-to-playlist and playlist icons white. It then wires each button container's
 * click to a method on the PopAudioPlayer that serves as its construction context. Setup does not
 * give the shuffle and repeat icons a drawable; updateShuffleIcon and updateRepeatIcon set them
 * from a mode number, highlighting the active state.
 */
package controlfile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.PopAudioPlayer;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.theme.ThemeManager;

public class AudioPlayingBottomMenu extends BottomMenuPanel {
    /**
     * The host context, cast once in initViews; every click handler calls into it.
     */
    private PopAudioPlayer player;
    private Handler handler;

    private View shuffleContainer;
    private ImageView shuffleIcon;
    private View repeatContainer;
    private ImageView repeatIcon;
    private View searchContainer;
    private ImageView searchIcon;
    private View playlistAddContainer;
    private ImageView playlistAddIcon;
    private View playlistContainer;
    private ImageView playlistIcon;

    /**
     * Tinted once during setup and set on their icons; shuffle and repeat are tinted on each mode
     * update instead.
     */
    private Drawable searchDrawable;
    private Drawable playlistAddDrawable;
    private Drawable playlistDrawable;

    public AudioPlayingBottomMenu(Context context, boolean vertical) {
        super(context, vertical);
        initViews();
    }

    private void initViews() {
        // The check runs before anything is inflated or bound, and the cast below depends on it,
        // so any other host fails at construction.
        if (!(context instanceof PopAudioPlayer)) {
            throw new IllegalStateException("BottomMenu_AudioPlaying is used for PopAudioPlayer only!");
        }
        player = (PopAudioPlayer) context;
        handler = new Handler();

        // Inflated without a parent and made the panel's content; all the findViewById lookups
        // below search this view.
        View view = ThemedLayoutInflater.from(context).inflate(R.layout.audio_playing_toolbar_bottom, null);
        setContentView(view);

        searchDrawable = ThemeManager.getInstance().tintResourceDrawable(R.drawable.toolbar_web_search, R.color.white);
        playlistAddDrawable = ThemeManager.getInstance().tintResourceDrawable(R.drawable.toolbar_playlist_add, R.color.white);
        playlistDrawable = ThemeManager.getInstance().tintResourceDrawable(R.drawable.toolbar_playlist, R.color.white);

        repeatContainer = view.findViewById(R.id.repeat_container);
        // Each icon is looked up inside its own container, so the container and child ids must
        // both exist in the layout.
        repeatIcon = repeatContainer.findViewById(R.id.tool_repeat);
        repeatContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only toggles the player state; the icon changes when updateRepeatIcon is called
                // with the new mode.
                player.toggleRepeat();
            }
        });

        shuffleContainer = view.findViewById(R.id.shuffle_container);
        shuffleIcon = shuffleContainer.findViewById(R.id.tool_shuffle);
        shuffleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    player.toggleShuffle();
                }
            }
        });

        searchContainer = view.findViewById(R.id.search_container);
        searchIcon = searchContainer.findViewById(R.id.btn_search);
        searchIcon.setImageDrawable(searchDrawable);
        searchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses whatever getCurrentAudio returns at click time, so the search follows the
                // track being played.
                player.searchOnWeb(player.getCurrentAudio());
            }
        });

        playlistAddContainer = view.findViewById(R.id.playlist_add);
        playlistAddIcon = playlistAddContainer.findViewById(R.id.btn_playlist_add);
        playlistAddIcon.setImageDrawable(playlistAddDrawable);
        playlistAddContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.addToPlaylist();
            }
        });

        playlistContainer = view.findViewById(R.id.ll_playlist);
        playlistIcon = playlistContainer.findViewById(R.id.btn_playlist);
        playlistIcon.setImageDrawable(playlistDrawable);
        playlistContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.openPage(1);
            }
        });
    }

    /**
     * Mode 1 shows the shuffle drawable in the progress colour; any other value, including 0 or an
     * unexpected number, shows it white.
     */
    public void updateShuffleIcon(int mode) {
        if (mode == 1) {
            applyIcon(shuffleIcon, R.drawable.toolbar_randomplay, R.color.music_play_progress_color);
        } else {
            applyIcon(shuffleIcon, R.drawable.toolbar_randomplay, R.color.white);
        }
    }

    /**
     * Three cases: mode 1 uses the single-cycle drawable highlighted, mode 2 the loop drawable
     * highlighted, and anything else the loop drawable in white; for example, updateRepeatIcon(2)
     * picks toolbar_loop with music_play_progress_color.
     */
    public void updateRepeatIcon(int mode) {
        if (mode == 1) {
            applyIcon(repeatIcon, R.drawable.toolbar_singlecycle, R.color.music_play_progress_color);
        } else if (mode == 2) {
            applyIcon(repeatIcon, R.drawable.toolbar_loop, R.color.music_play_progress_color);
        } else {
            applyIcon(repeatIcon, R.drawable.toolbar_loop, R.color.white);
        }
    }

    /**
     * Asks ThemeManager for a tinted drawable on every call rather than reusing a stored one.
     */
    private void applyIcon(ImageView iconView, int drawableResId, int colorResId) {
        Drawable drawable = ThemeManager.getInstance().tintResourceDrawable(drawableResId, colorResId);
        iconView.setImageDrawable(drawable);
    }
}
