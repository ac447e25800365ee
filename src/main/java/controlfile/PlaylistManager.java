/*
 * Keeps the audio player's playlists in memory and on disk. The constructor loads the saved
 * playlists from playlists.json in the app's files folder. addToPlaylist changes them and then
 * rewrites the whole file through save. The default playlist is never saved. The current playlist
 * falls back to the default one whenever it is set to null. Access to the saved list and to the
 * current playlist goes through synchronized methods on the single shared instance.
 */
package controlfile;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The audio player's playlists: the default one (the tracks the player was opened with) and the
 * ones the user saved, kept in the app's files as playlists.json; and which one plays now.
 */
public class PlaylistManager {
    public static final String FILE_NAME = "playlists.json";

    private static PlaylistManager instance;

    /**
     * Used only to tell whether the application object has changed since this instance was made.
     */
    private final Object app = FileExplorerApplication.getInstance();
    private final PlaylistItem defaultPlaylist = new PlaylistItem("default");
    private final List<PlaylistItem> playlists = new ArrayList<PlaylistItem>();
    /**
     * Starts as the default playlist and is never null.
     */
    private PlaylistItem currentPlaylist = defaultPlaylist;

    public static synchronized PlaylistManager getInstance() {
        // A new application object gives a fresh instance, which loads the file again.
        if (instance == null || instance.app != FileExplorerApplication.getInstance()) {
            instance = new PlaylistManager();
        }
        return instance;
    }

    private PlaylistManager() {
        load();
    }

    public PlaylistItem getDefaultPlaylist() {
        return defaultPlaylist;
    }

    /**
     * A copy of the saved playlists, in the order they were made.
     */
    public synchronized List<PlaylistItem> getPlaylists() {
        return new ArrayList<PlaylistItem>(playlists);
    }

    /**
     * Matches the name exactly, in creation order, so the first playlist with that name wins. A
     * null name matches none.
     */
    public synchronized PlaylistItem getPlaylist(String name) {
        for (PlaylistItem item : playlists) {
            if (item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    public synchronized PlaylistItem getCurrentPlaylist() {
        return currentPlaylist;
    }

    public synchronized void setCurrentPlaylist(PlaylistItem playlist) {
        // Null selects the default playlist.
        currentPlaylist = playlist != null ? playlist : defaultPlaylist;
    }

    /**
     * Adds the track to the saved playlist of this name, making the playlist when there is none,
     * and saves the playlists.
     */
    public synchronized PlaylistItem addToPlaylist(String name, String path) {
        // An unknown name makes a new playlist, appended at the end and given no title.
        PlaylistItem item = getPlaylist(name);
        if (item == null) {
            item = new PlaylistItem(name);
            playlists.add(item);
        }
        // PlaylistItem.add skips null and paths already in the list, yet the file is still
        // rewritten below.
        item.add(path);
        save();
        return item;
    }

    private static File file() {
        return new File(FileExplorerApplication.getInstance().getFilesDir(), FILE_NAME);
    }

    private void load() {
        File f = file();
        // With no file, there are no saved playlists.
        if (!f.isFile()) {
            return;
        }
        try {
            InputStream in = new FileInputStream(f);
            byte[] data;
            try {
                // The whole file is read into a buffer of its length. The loop keeps reading
                // because a single read may return fewer bytes; it stops early at end of stream.
                data = new byte[(int) f.length()];
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            } finally {
                in.close();
            }
            // The file is a JSON array of objects with "name", an optional "title" and "paths". A
            // parse error stops the load there, so playlists read before the bad entry stay
            // loaded.
            JSONArray array = new JSONArray(new String(data, "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                PlaylistItem item = new PlaylistItem(o.getString("name"));
                if (o.has("title")) {
                    item.setTitle(o.getString("title"));
                }
                JSONArray paths = o.getJSONArray("paths");
                for (int j = 0; j < paths.length(); j++) {
                    // Going through add drops duplicate paths that the file may hold.
                    item.add(paths.getString(j));
                }
                playlists.add(item);
            }
        } catch (IOException e) {
            Logger.e("PlaylistManager", "cannot read playlists: " + e);
        } catch (JSONException e) {
            Logger.e("PlaylistManager", "bad playlists file: " + e);
        }
    }

    /**
     * Writes every saved playlist, in memory order, over the file in full. The default playlist is
     * not written. A failure is only logged, so memory and file can differ afterwards.
     */
    private void save() {
        try {
            JSONArray array = new JSONArray();
            for (PlaylistItem item : playlists) {
                JSONObject o = new JSONObject();
                o.put("name", item.getName());
                if (item.getTitle() != null) {
                    o.put("title", item.getTitle());
                }
                o.put("paths", new JSONArray(item.getPaths()));
                array.put(o);
            }
            OutputStream out = new FileOutputStream(file());
            try {
                out.write(array.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Logger.e("PlaylistManager", "cannot save playlists: " + e);
        } catch (JSONException e) {
            Logger.e("PlaylistManager", "cannot save playlists: " + e);
        }
    }
}
