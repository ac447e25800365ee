/*
 * Shows a few fixed home rows ahead of the rows of a wrapped content adapter in one RecyclerView.
 * Positions below items.size() are home items, whose view type is their type field. Later
 * positions are shifted down by items.size() and handed to the content adapter, with its view
 * types raised by typeOffset so they stay apart from home types. The constructor adds types 0, 1
 * and 5 and registers a premium listener that only destroy removes; later inserts land just before
 * the type 5 header. refreshItemDeferred and onBindViewHolder share a counter that decides when
 * the type 1 holder re-applies its views.
 */
package controlfile;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.biz.cards.cardfactory.CardAdapter;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.ui.dlna.DlnaDevicesFragment;
import com.manager.explorer.ui.topclassify.TopClassifyController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Added to content view types in getItemViewType and removed in onCreateViewHolder: content
	 * type 3 becomes 53 here and goes back to the content adapter as 3.
	 */
	private static int typeOffset = 50;

	/**
	 * Static, so it holds the size of whichever instance inserted last.
	 */
	public static int itemCount = 2;

	private Context context;

	private RecyclerView.Adapter<RecyclerView.ViewHolder> contentAdapter;

	private List<HomeItem> items;

	private ExpandableFunctionHolder homeLogView;

	private DeviceBlockManager homePanel;

	/**
	 * Held by insertItem so that items, typeIndex and itemsByData change together.
	 */
	private final Object lock = new Object();

	/**
	 * Maps a view type to the position it was inserted at; the type 5 entry is moved forward on
	 * each insert so it keeps pointing at the header.
	 */
	private Map<Integer, Integer> typeIndex;

	/**
	 * Filled only for items whose data is a HomeItemData.
	 */
	private Map<HomeItemData, HomeItem> itemsByData;

	private TopClassifyController topClassifier;

	private DataChangeListener pageListener = new DataChangeListener() {

		@Override
		public void onPremiumChanged(boolean before, boolean after) {
			// The type 1 holder is created lazily, so a premium change before it exists has
			// nothing to update.
			if (homeLogView == null) {
				return;
			}
			List<View> views = topClassifier.getViews();
			homeLogView.applyViews(views);
		}
	};

	/**
	 * Number of requested refreshes not yet applied to the type 1 holder.
	 */
	private int pendingRefresh;

	public HomeAdapter(Context context, RecyclerView recyclerView) {
		this.context = context;
		items = new ArrayList<>();
		typeIndex = new HashMap<>();
		itemsByData = new HashMap<>();
		topClassifier = new TopClassifyController("home", context, this);
		{
			addItem(new HomeItem(0));
			// The context must be a FileExplorerActivity, or this cast throws.
			homePanel = new DeviceBlockManager((FileExplorerActivity) context, this);
		}
		addItem(new HomeItem(1));
		addItem(new HomeItem(5));

		// Stays registered until destroy is called.
		PremiumManager.getInstance().addPurchaseListener(pageListener);
	}

	public void setContentAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> contentAdapter) {
		this.contentAdapter = contentAdapter;
	}

	public void pause() {
		if (homePanel != null) {
			homePanel.onResume();
		}
	}

	public void destroy() {
		if (topClassifier != null) {
			topClassifier.destroy();
		}
		PremiumManager.getInstance().removePurchaseListener(pageListener);
	}

	public void resume() {
		if (homePanel != null) {
			homePanel.reloadStorageSizes();
		}
		if (topClassifier != null) {
			topClassifier.resume();
		}
	}

	public void addItem(HomeItem item) {
		insertItem(item, items.size());
	}

	/**
	 * Inserts an item; once the type 5 header exists, new items go right before it.
	 */
	public void insertItem(HomeItem item, int position) {
		// After the constructor the items are 0, 1, 5, with the header at 2. Adding type 7 at any
		// position puts it at 2 and records the header at 3, giving 0, 1, 7, 5. The position
		// argument only counts before a type 5 item exists.
		synchronized (lock) {
			if (typeIndex.containsKey(5)) {
				int headerIndex = typeIndex.get(5);
				typeIndex.put(5, headerIndex + 1);
				position = headerIndex;
			}
			items.add(position, item);
			typeIndex.put(item.type, position);
			if (item.data instanceof HomeItemData) {
				itemsByData.put((HomeItemData) (item.data), item);
			}
			itemCount = items.size();
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Type 0 gets a new holder tied to the shared DeviceBlockManager, and type 1 always
		// returns the one cached holder. Other types go to the content adapter, which must be set
		// by then.
		if (viewType == 0) {
			SdCardHolder holder = new SdCardHolder(context);
			holder.bindManager(homePanel);
			return holder;
		} else if (viewType == 1) {
			if (homeLogView == null) {
				homeLogView = new ExpandableFunctionHolder(context, topClassifier.getViews());
			}
			return homeLogView;
		} else if (viewType == 5) {
			return new LogHeaderItem(context);
		} else {
			return contentAdapter.onCreateViewHolder(parent, viewType - typeOffset);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == 0) {
			((SdCardHolder) holder).refreshBlocks(null);
		} else if (getItemViewType(position) == 1) {
			// Re-applies the classifier views only when a refresh was requested, using up one
			// request per bind.
			if (pendingRefresh > 0) {
				((ExpandableFunctionHolder) holder).applyViews(topClassifier.getViews());
				pendingRefresh--;
			}
		} else if (getItemViewType(position) == 5) {
			final LogHeaderItem header = (LogHeaderItem) holder;
			if (contentAdapter instanceof CardAdapter) {
				CardAdapter arAdapter = (CardAdapter) contentAdapter;
				// The header's premium part follows whether the content adapter, when it is a
				// CardAdapter, has a header item.
				header.setPremiumVisible(arAdapter.hasHeaderItem());
			}
			// The show_home_log setting defaults to true.
			header.bindData(AppSettings.getInstance().getBoolean("show_home_log", true));
			header.hiddenIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatisticsManager.getInstance().logEvent("hplog", "button");
					// Hiding asks for confirmation first; showing again takes effect at once and
					// tells the listener.
					if (AppSettings.getInstance().getBoolean("show_home_log", true)) {
						showHideLogDialog(header);
					} else {
						header.bindData(true);
						if (logListener != null) {
							logListener.onVisibilityChanged(true);
						}
					}
				}
			});
		} else if (getItemViewType(position) == 8) {
			((DlnaDevicesFragment) holder).onShown(null);
		} else {
			// Content positions start after the home items: with three home items, position 5 is
			// content position 2.
			int calcPos = position - items.size();
			contentAdapter.onBindViewHolder(holder, calcPos);
		}
	}

	@Override
	public int getItemCount() {
		// Without a content adapter, only the home items are counted.
		return contentAdapter == null ? items.size() : contentAdapter.getItemCount() + items.size();
	}

	@Override
	public int getItemViewType(int position) {
		if (position < items.size()) {
			return items.get(position).type;
		} else {
			int calcPos = position - items.size();
			// Reaching here needs a content adapter; the offset keeps its types clear of the home
			// types.
			return typeOffset + contentAdapter.getItemViewType(calcPos);
		}
	}

	private LogHeaderItem.VisibilityListener logListener;

	public void setLogListener(LogHeaderItem.VisibilityListener listener) {
		this.logListener = listener;
	}

	/**
	 * The hide button updates the header and tells the listener with false; cancel only dismisses
	 * the dialog.
	 */
	private void showHideLogDialog(final LogHeaderItem header) {
		BaseDialog.Builder builder = new BaseDialog.Builder(context);
		builder.setTitle((CharSequence) null);
		builder.setMessage(context.getString(R.string.home_log_hide_dialog_notice));
		builder.setPositiveButton(context.getString(R.string.action_hide), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				StatisticsManager.getInstance().logEvent("hplog", "hide");
				dialog.dismiss();
				header.bindData(false);
				if (logListener != null) {
					logListener.onVisibilityChanged(false);
				}
			}
		});

		builder.setNegativeButton(context.getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	/**
	 * The counter is raised before notifying, so the bind that follows re-applies the views. A
	 * position of 0 or below redraws everything.
	 */
	public void refreshItemDeferred(int position) {
		pendingRefresh++;
		if (position > 0) {
			notifyItemChanged(position);
		} else {
			notifyDataSetChanged();
		}
	}
}
