package controlfile;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.dlna.DlnaManager;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.fs.FileItem;
import com.manager.fs.util.FileSizeFormatter;

import java.text.SimpleDateFormat;

public class MusicListAdapter2 extends AbstractFileListAdapter {
	public MusicViewHolder createMusicViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.device_item_music, null);
		return new MusicViewHolder(view);
	}

	class MusicViewHolder extends  RecyclerView.ViewHolder {
		public TextView nameView;
		public ImageView iconView;
		public TextView sizeView;
		public TextView dateView;
		public ImageView castIconView;

		public MusicViewHolder(View view) {
			super(view);
			iconView = (ImageView) view.findViewById(R.id.item_music_icon);
			nameView = (TextView) view.findViewById(R.id.item_music_name);
			sizeView = (TextView) view.findViewById(R.id.item_music_size);
			dateView = (TextView) view.findViewById(R.id.item_music_stamp);
			castIconView = (ImageView)view.findViewById(R.id.item_music_on);
		}
	}

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private String currentUrl;
	private DlnaDevice device;
	public MusicListAdapter2(Context context, Handler handler,DlnaDevice device) {
		super(context, handler);
		this.device = device;
		loadPath("music://", false);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createMusicViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		MusicViewHolder musicHolder = (MusicViewHolder) holder;
		final FileItem item = getItem(position);
		// A row with no item, or an adapter with no device, is left unbound.
		if (item == null) {
			return;
		}
		if (device == null) {
			return;
		}

		// Re-read on every bind, so a changed playing URL shows after the next refresh.
		currentUrl = device.getPlayingUrl();
		// With no playing URL, no row shows the cast icon.
		if (!TextUtils.isEmpty(currentUrl)) {
			if (item.getPath().equals(currentUrl)) {
				musicHolder.castIconView.setVisibility(View.VISIBLE);
				musicHolder.castIconView.setImageDrawable(DensityUtil.tint(mContext.getResources().getDrawable(R.drawable.icon_home_tab_cast), mContext.getResources().getColor(R.color.c_2274e6)));
			} else {
				musicHolder.castIconView.setVisibility(View.GONE);
			}
		} else {
			musicHolder.castIconView.setVisibility(View.GONE);
		}

		// The icon comes from ImageLoaderHelper, and the size is formatted by FileSizeFormatter
		// from the raw byte count.
		ImageLoaderHelper.displayFileIcon(item, musicHolder.iconView);
		musicHolder.nameView.setText(item.getName());
		String file_size = FileSizeFormatter.formatSize(item.getSize());
		musicHolder.sizeView.setText(file_size);
		// The modification time is shown in year-month-day form.
		String file_date = dateFormat.format(item.getLastModified());
		musicHolder.dateView.setText(file_date);
		musicHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// item is final, so the handler casts the item bound at this moment, not whatever
				// the holder shows after it is recycled.
				DlnaManager.getInstance().playTo(MusicListAdapter2.this.device, item, new PlayCallback() {
					@Override
					public void onSuccess() {
						// Redrawing all rows clears the icon from the previous playing item and
						// sets it on the new one.
						notifyDataSetChanged();
					}

					@Override
					public void onFailure() {
						ToastHelper.show(R.string.dlna_play_to_failure);
					}
				});
			}
		});
	}
}
