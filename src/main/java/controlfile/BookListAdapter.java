package controlfile;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.fs.FileItem;

public class BookListAdapter extends AbstractFileListAdapter {

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	public BookListAdapter(Context context, Handler handler) {
		super(context, handler);
		// Starts the background load at construction; rows appear once fillList posts its result.
		loadPath("book://", false);
    }

	public BookViewHolder inflateViewHolder(ViewGroup parent, int position) {
		// Inflated without a parent, so the root's XML layout parameters are dropped.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_book_item, null);
		BookViewHolder viewHolder = new BookViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final BookViewHolder viewHolder = (BookViewHolder) holder;
		final FileItem item = getItem(position);
		if (item == null) {
			return;
		}
		ImageLoaderHelper.displayFileIcon(item, viewHolder.icon);
		viewHolder.name.setText(item.getName());
		// Visibility alone marks the selection; the row changes only when it is bound again after
		// a tap.
		if (isSelected(item)) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkBox.setVisibility(View.INVISIBLE);
		}
		// The toggle goes through the base adapter's selection list, and the listener then gets
		// the row view and the bound position.
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSelected(item)) {
					deselectItem(item);
				} else {
					selectItem(item);
				}
				if (mListener != null) {
					mListener.onItemClick(viewHolder.itemView, position);
				}

			}
		});
	} 

	class BookViewHolder extends RecyclerView.ViewHolder {

		public ImageView icon;
		public TextView name;
		public CheckBox checkBox;

		public BookViewHolder(View view) {
			super(view);
			icon = (ImageView) view.findViewById(R.id.iv_book_icon);
			name = (TextView) view.findViewById(R.id.book_name);
			checkBox = (CheckBox) view.findViewById(R.id.item_checkbox);
		}
	}

}
