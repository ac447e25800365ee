/*
 * Wraps the RecyclerView's current adapter and puts one header row in front of it, built from a
 * TopClassify that is looked up by key through the hosting FileExplorerActivity. Position 0
 * reports the header type -1. Every other position is shifted down by one and forwarded to the
 * inner adapter for its view type, holder creation and binding. An observer relays the inner
 * adapter's onChanged as notifyDataSetChanged here. The list must already have its adapter set,
 * and the context must be a FileExplorerActivity, or the casts and the registration fail.
 */
package com.manager.explorer.ui.recycler;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.ui.topclassify.ExpandableLayout;
import com.manager.explorer.ui.topclassify.TopClassify;

import java.util.List;

public class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * -1 marks the header; inner view types must differ from it, or their rows would be built as
	 * headers.
	 */
	private final int headerType = -1;
	private RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter;
	private GridLayoutManager gridLayoutManager;
	private Context context;
	private String classifyKey;

	public HeaderAdapter(Context context, RecyclerView recyclerView, String classifyKey) {
		innerAdapter = recyclerView.getAdapter();
		gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
		this.context = context;
		this.classifyKey = classifyKey;
		// The list observes this adapter, so changes of the inner one are passed on.
		innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType != headerType) {
			return innerAdapter.onCreateViewHolder(parent, viewType);
		}
		View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_header, parent, false);
		final LinearLayout lyOpenClose = (LinearLayout) view.findViewById(R.id.layout_switch);
		final ExpandableLayout expandableLayout = (ExpandableLayout) view.findViewById(R.id.exlayout);
		ImageView open = (ImageView) view.findViewById(R.id.iv_switch);
		TextView all = (TextView) view.findViewById(R.id.tv_all);
		expandableLayout.setSwitcher(open);
		FileExplorerActivity fileExplorerActivity = (FileExplorerActivity) context;
		final TopClassify classify = fileExplorerActivity.getClassifyManager().getClassify(classifyKey);
		// Without a classify for the key, the header is returned bare, with no rows, toggle,
		// divider or title set up.
		if (classify == null)
			return new RecyclerView.ViewHolder(view) {
			};
		List<View> views = classify.buildRows();
		expandableLayout.setShowViews(views);

		// The expand toggle appears only with more than two rows; for example, 2 rows hide it and
		// 3 rows show it.
		if (2 >= views.size()) {
			lyOpenClose.setVisibility(View.GONE);
		} else {
			lyOpenClose.setVisibility(View.VISIBLE);
		}
		lyOpenClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expandableLayout.toggle();
			}
		});
		view.findViewById(R.id.classify_header_divider).setVisibility(View.VISIBLE);
		all.setVisibility(View.VISIBLE);
		all.setText(classify.getTitle());
		return new RecyclerView.ViewHolder(view) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The type is decided through this adapter's own position mapping, so position 0 is never
		// passed to the inner adapter.
		int viewType = HeaderAdapter.this.getItemViewType(position);
		if (viewType == headerType) {
			return;
		}

		// Shift back by one, so list position 1 binds inner item 0.
		innerAdapter.onBindViewHolder(holder, position - 1);
	}

	@Override
	public int getItemCount() {
		// An empty inner adapter yields 0 rather than 1, so the header disappears along with the
		// content.
		if (innerAdapter.getItemCount() > 0) {
			return innerAdapter.getItemCount() + 1;
		} else {
			return 0;
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return headerType;
		}

		return innerAdapter.getItemViewType(position - 1);
	}
}
