/*
 * Lists playlists from the PlaylistManager singleton, with the default playlist fixed at row 0
 * ahead of the manager's own list. The constructor also makes sure the HistoryManager is loaded.
 * Rows reuse the history row layout and show a tinted playlist icon. The current playlist shows a
 * play icon instead, and the default playlist shows a music icon on a category background.
 * Clicking a row hands its PlaylistItem to playlistListener.
 */
package com.manager.explorer.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.PopAudioPlayer;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.util.HistoryManager;

import controlfile.DensityUtil;
import controlfile.PlaylistItem;
import controlfile.PlaylistManager;

import java.util.List;

public class PlaylistAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Set by the owner; onItemClick calls it for every row that resolves to a playlist.
     */
    public PopAudioPlayer.PlaylistListener playlistListener;
    private Context context;
    private List<PlaylistItem> playlist;

    public PlaylistAdapter(Context context, boolean isMain) {
        this.context = context;
        try {
            if(!HistoryManager.getInstance().isLoaded()) {
                HistoryManager.getInstance().load();
            }
        } catch (Exception e) { e.printStackTrace(); }
        // Snapshot of the manager's list, taken again in notifyDataSetChanged.
        playlist = PlaylistManager.getInstance().getPlaylists();
    }

    @Override
    public void notifyDataSetChanged() {
        playlist = PlaylistManager.getInstance().getPlaylists();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(playlist != null) {
            // One extra row for the default playlist: 3 playlists give 4 rows, and a null list
            // still gives the default row.
            return playlist.size() + 1;
        } else {
            return 1;
        }
    }

    @Override
    public Object getItem(int position) {
        // Row 0 is always the default playlist, and other rows shift by one: position 2 returns
        // playlist.get(1).
        if(position == 0) {
            return PlaylistManager.getInstance().getDefaultPlaylist();
        }
        if(playlist != null) {
            return playlist.get(position - 1);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the row order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = ThemedLayoutInflater.wrap(this.context).inflate(R.layout.item_listview_history, null);
        }

        ImageView img = (ImageView) convertView.findViewById(R.id.image_item_listview_history);
        // The plain icon is set first so a recycled row does not keep a previous row's play or
        // music icon.
        Drawable drawable = ThemeManager.getInstance().getDrawable2(R.drawable.toolbar_playlist);
        Drawable d = DensityUtil.tint(drawable, ThemeManager.getInstance().getColor2(R.color.tint_popupbox_content_icon));
        img.setImageDrawable(d);

        PlaylistItem entry = (PlaylistItem) this.getItem(position);
        if(entry == null)
            return convertView;

        // Matched by identity, with the current playlist checked first, so a playing default
        // playlist gets the play icon and the selector background.
        if(entry == PlaylistManager.getInstance().getCurrentPlaylist()) {
            Drawable play = ThemeManager.getInstance().getDrawable2(R.drawable.toolbar_play);
            Drawable p = DensityUtil.tint(play, ThemeManager.getInstance().getColor2(R.color.tint_popupbox_content_icon));
            img.setImageDrawable(p);
            convertView.setBackgroundResource(R.drawable.popupbox_listview_selector);
        } else if (entry == PlaylistManager.getInstance().getDefaultPlaylist()) {
            Drawable all = ThemeManager.getInstance().getDrawable2(R.drawable.toolbar_music);
            Drawable a = DensityUtil.tint(all, ThemeManager.getInstance().getColor2(R.color.tint_popupbox_path_icon));
            img.setImageDrawable(a);
            convertView.setBackgroundResource(R.drawable.background_history_category);
        } else {
            convertView.setBackgroundResource(R.drawable.popupbox_listview_selector);
        }

        TextView path = (TextView) convertView.findViewById(R.id.text_listview_history);
        TextView name = (TextView) convertView.findViewById(R.id.path_item_listview_history);

        String n = entry.getTitle();
        // The name is shown when the playlist has no title.
        if(n == null) {
            name.setText(entry.getName());
        } else {
            name.setText(n);
        }
        name.setVisibility(View.VISIBLE);
        // Playlist rows use only the name line.
        path.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PlaylistItem item = (PlaylistItem) this.getItem(position);
        // A null item comes from getItem when there is no playlist list, and the click is ignored.
        if(item != null) {
            playlistListener.onPlaylistSelected(item);
        }
    }
}
