/*
 * Plays one list of track strings through a single MediaPlayer, where index points at the current
 * track and playing tells whether sound is running. play frees the old player before making a new
 * one. The new player's completion listener asks nextIndex for the following track, which gives a
 * chain that ends when nextIndex returns -1. The toolbar, bottom menu and popup views call back
 * into the public methods for repeat, shuffle, pages and playlists. updateViews runs after each
 * state change to show the title and the play or pause label.
 */
package com.manager.explorer.pop.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.chromecast.ChromeCastManager;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.ui.adapter.PlaylistAdapter;
import com.manager.explorer.util.Logger;

import controlfile.AudioPlayerToolbar;
import controlfile.AudioPlayingBottomMenu;
import controlfile.AudioPopupView;
import controlfile.PlaylistItem;
import controlfile.PlaylistManager;
import controlfile.RateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The audio player: plays the audio file it is opened with (a VIEW intent for an audio type), or
 * a playlist the user picks, with repeat (off, one track, the whole list) and shuffle; adds the
 * track playing to a saved playlist; can hand the track to a cast device.
 */
public class PopAudioPlayer extends BaseActivity {

    /**
     * Hears the playlist the user picked.
     */
    public interface PlaylistListener {
        /**
         * Called with the list the user tapped; the player makes it current and starts its first
         * track.
         */
        void onPlaylistSelected(PlaylistItem playlist);
    }

    /**
     * Repeat modes, stepped through in this order by toggleRepeat and passed as they are to the
     * bottom menu's icon.
     */
    public static final int REPEAT_OFF = 0;
    public static final int REPEAT_ONE = 1;
    public static final int REPEAT_ALL = 2;

    private final Random random = new Random();
    private MediaPlayer mediaPlayer;
    private List<String> tracks = new ArrayList<String>();
    /**
     * -1 means no track is chosen; getCurrentTrack checks the value against the size of tracks.
     */
    private int index = -1;
    private int repeatMode = REPEAT_OFF;
    /**
     * 1 means shuffle is on and 0 means off; toggleShuffle only switches between these two.
     */
    private int shuffleMode = 0;
    /**
     * True only between a successful start and the next pause or release; the play button reads it
     * to choose between pausing and resuming.
     */
    private boolean playing;

    private TextView titleView;
    private Button playButton;
    private View playerPage;
    private ListView playlistPage;
    private PlaylistAdapter playlistAdapter;
    private AudioPlayingBottomMenu bottomMenu;
    private AudioPopupView menuView;
    private AudioPlayerToolbar castToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        titleView = (TextView) findViewById(R.id.audio_title);
        playButton = (Button) findViewById(R.id.audio_play);
        playerPage = findViewById(R.id.audio_player_page);
        playlistPage = (ListView) findViewById(R.id.audio_playlist_list);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses while sound runs, resumes a paused player, and otherwise starts the
                // current track, or track 0 when none is chosen.
                if (playing) {
                    pause();
                } else if (mediaPlayer != null) {
                    resume();
                } else {
                    play(index < 0 ? 0 : index);
                }
            }
        });
        findViewById(R.id.audio_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back, wrapping from the first track to the last, and ignores shuffle and
                // repeat; with an empty list this is play(-1), which stops.
                play(index - 1 < 0 ? tracks.size() - 1 : index - 1);
            }
        });
        findViewById(R.id.audio_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // skip is true, so repeat one moves on and the end wraps, e.g. at index 4 of 5
                // tracks without shuffle it gives 0.
                play(nextIndex(true));
            }
        });
        findViewById(R.id.audio_cast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                castToolbar.refreshToolbar();
            }
        });

        bottomMenu = new AudioPlayingBottomMenu(this, false);
        ((FrameLayout) findViewById(R.id.audio_bottom_bar)).addView(bottomMenu.getView(),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The icons start from the initial modes, repeat off and shuffle 0.
        bottomMenu.updateRepeatIcon(repeatMode);
        bottomMenu.updateShuffleIcon(shuffleMode);

        menuView = new AudioPopupView(this, false, null);
        // Selects the player entry, matching page 0, which is opened below.
        menuView.selectItem(0);
        ((FrameLayout) findViewById(R.id.audio_menu_bar)).addView(menuView.getView(),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        castToolbar = new AudioPlayerToolbar(this);
        castToolbar.setPlayerListener(new CastPlayListener() {
            @Override
            public void onCastPlay() {
                String track = getCurrentTrack();
                // The local player pauses only when the cast manager reports it took the track.
                if (track != null && ChromeCastManager.getInstance().play(track)) {
                    pause();
                }
            }

            @Override
            public void onLocalPlay() {
                // play(index) restarts the current track from its beginning, even over a paused
                // player; with index -1 it stops.
                if (!playing) {
                    play(index);
                }
            }
        });

        playlistAdapter = new PlaylistAdapter(this, true);
        playlistAdapter.playlistListener = new PlaylistListener() {
            @Override
            public void onPlaylistSelected(PlaylistItem playlist) {
                PlaylistManager.getInstance().setCurrentPlaylist(playlist);
                // tracks now refers to the playlist's own path list, and playback restarts at its
                // first track.
                tracks = playlist.getPaths();
                openPage(0);
                play(tracks.isEmpty() ? -1 : 0);
            }
        };
        playlistPage.setAdapter(playlistAdapter);
        playlistPage.setOnItemClickListener(playlistAdapter);

        // the opened file is the default playlist
        PlaylistManager manager = PlaylistManager.getInstance();
        PlaylistItem opened = manager.getDefaultPlaylist();
        opened.setTitle(getString(R.string.audio_default_playlist));
        Uri data = getIntent() != null ? getIntent().getData() : null;
        List<String> list = new ArrayList<String>();
        if (data != null) {
            // A file uri becomes a plain path, which play hands to setDataSource directly; any
            // other uri is kept as text and opened as a uri.
            list.add("file".equals(data.getScheme()) ? data.getPath() : data.toString());
        }
        // The default playlist is overwritten on each start and holds only the opened track;
        // without data it stays empty and play(-1) leaves the player stopped.
        opened.setPaths(list);
        manager.setCurrentPlaylist(opened);
        tracks = opened.getPaths();
        openPage(0);
        play(tracks.isEmpty() ? -1 : 0);
    }

    /**
     * Plays the track at position i of the playing list; -1 stops.
     */
    private void play(int i) {
        // The old player is freed first, so an out-of-range or failing call still leaves nothing
        // playing.
        release();
        if (i < 0 || i >= tracks.size()) {
            index = -1;
            updateViews();
            return;
        }
        index = i;
        String track = tracks.get(i);
        mediaPlayer = new MediaPlayer();
        try {
            // A leading slash marks a plain file path; anything else is parsed as a uri.
            if (track.startsWith("/")) {
                mediaPlayer.setDataSource(track);
            } else {
                mediaPlayer.setDataSource(this, Uri.parse(track));
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Runs when a track ends; skip is false, so repeat one replays the track and,
                    // with repeat off, playback stops after the last one.
                    play(nextIndex(false));
                }
            });
            // prepare is synchronous, so the calling thread waits here until the source is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
            playing = true;
        } catch (Exception e) {
            // The failed player is freed but index still points at the failed track, so the play
            // button tries it again.
            Logger.e("PopAudioPlayer", "cannot play " + track + ": " + e);
            release();
            Toast.makeText(this, R.string.audio_cannot_play, Toast.LENGTH_SHORT).show();
        }
        updateViews();
    }

    /**
     * The track after the current one: the same with repeat one (unless the user skips), a
     * random one with shuffle, else the next, going round with repeat all; -1 at the end.
     */
    private int nextIndex(boolean skip) {
        if (tracks.isEmpty()) {
            return -1;
        }
        // Repeat one holds only when a track ends; a skip falls through to the rules below.
        if (repeatMode == REPEAT_ONE && !skip) {
            return index;
        }
        // Shuffle draws until the pick differs from the current track, e.g. index 2 of 3 tracks
        // gives 0 or 1; with a single track it falls through to the in-order case.
        if (shuffleMode == 1 && tracks.size() > 1) {
            int next;
            do {
                next = random.nextInt(tracks.size());
            } while (next == index);
            return next;
        }
        int next = index + 1;
        // Past the last track: back to 0 with repeat all or a skip, else -1, which play turns into
        // a stop.
        if (next >= tracks.size()) {
            return repeatMode == REPEAT_ALL || skip ? 0 : -1;
        }
        return next;
    }

    private void pause() {
        if (mediaPlayer != null && playing) {
            mediaPlayer.pause();
        }
        // Cleared even when there is no player, so the label shows play afterwards.
        playing = false;
        updateViews();
    }

    private void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            playing = true;
        }
        updateViews();
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = false;
    }

    private void updateViews() {
        String name = getCurrentAudio();
        // Shows the track's name, or a placeholder when there is none, and the pause label while
        // sound runs.
        titleView.setText(name != null ? name : getString(R.string.audio_nothing_playing));
        playButton.setText(getString(playing ? R.string.audio_pause : R.string.audio_play));
    }

    public boolean isPlaying() {
        return playing;
    }

    private String getCurrentTrack() {
        return index >= 0 && index < tracks.size() ? tracks.get(index) : null;
    }

    /**
     * The name of the track playing, or null.
     */
    public String getCurrentAudio() {
        String track = getCurrentTrack();
        if (track == null) {
            return null;
        }
        String name = Uri.decode(track);
        int slash = name.lastIndexOf('/');
        return slash >= 0 ? name.substring(slash + 1) : name;
    }

    /**
     * Off, then one track, then the whole list.
     */
    public void toggleRepeat() {
        // Off goes to one, one to all, and all back to off.
        repeatMode = repeatMode == REPEAT_OFF ? REPEAT_ONE : repeatMode == REPEAT_ONE ? REPEAT_ALL : REPEAT_OFF;
        bottomMenu.updateRepeatIcon(repeatMode);
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void toggleShuffle() {
        shuffleMode = shuffleMode == 1 ? 0 : 1;
        bottomMenu.updateShuffleIcon(shuffleMode);
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    /**
     * Looks the track's name up on the web.
     */
    public void searchOnWeb(String name) {
        if (name == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        // The query extra carries the text for the web search; when no app handles the intent,
        // startActivity throws and a toast shows instead.
        intent.putExtra("query", name);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.audio_no_search, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for a playlist name and adds the track playing to that playlist.
     */
    public void addToPlaylist() {
        // The track is read before the dialog opens, so changing tracks while it is open does not
        // change what gets added.
        final String track = getCurrentTrack();
        if (track == null) {
            return;
        }
        final EditText input = new EditText(this);
        input.setId(R.id.audio_playlist_name);
        input.setSingleLine();
        new AlertDialog.Builder(this)
                .setTitle(R.string.audio_add_to_playlist)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        // A blank name closes the dialog without adding anything.
                        if (name.length() == 0) {
                            return;
                        }
                        PlaylistManager.getInstance().addToPlaylist(name, track);
                        // Redraws the playlist page so the new entry can show.
                        playlistAdapter.notifyDataSetChanged();
                        Toast.makeText(PopAudioPlayer.this, getString(R.string.audio_added_to, name), Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Page 0 is the player, page 1 the playlists.
     */
    public void openPage(int page) {
        // Any page other than 1 shows the player.
        playerPage.setVisibility(page == 1 ? View.GONE : View.VISIBLE);
        playlistPage.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
        if (page == 1) {
            playlistAdapter.notifyDataSetChanged();
        }
        if (menuView != null) {
            menuView.selectItem(page);
        }
    }

    public boolean isCastConnected() {
        return ChromeCastManager.getInstance().isConnected();
    }

    @Override
    protected void onDestroy() {
        RateHelper.onExitMusic(this);
        // Frees the player so that sound stops with the screen, then dismisses the cast toolbar
        // before the base class tears down.
        release();
        castToolbar.dismissToolbar();
        super.onDestroy();
    }
}
