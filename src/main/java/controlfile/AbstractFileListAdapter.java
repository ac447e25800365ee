/*
 * Base RecyclerView adapter for a file list. It keeps the shown items and a separate selection
 * list, and loads a folder's contents on a background thread before swapping them in on the
 * handler's thread. loadPath records the requested path and starts a thread that runs fillList.
 * fillList lists and sorts through loadFiles, then posts a runnable that applies the optional
 * keyword filter via setAllItems, refreshes the view, rebinds the selection to the new item
 * objects by path and sends message 0 to the handler. Subclasses supply the view holders and
 * binding, and call the select and deselect methods from their click handlers.
 */
package controlfile;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.manager.explorer.util.Logger;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;
import com.manager.fs.FileSystemException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractFileListAdapter extends
		RecyclerView.Adapter {

	/** 文件管理器 **/
	protected FileSystem mFileManager;
	/** 成员变量 **/
	protected Context mContext;
	/** 全部数据的列表 **/
	protected List<FileItem> mAllItems;
	/** 已选中的数据列表 **/
	protected List<FileItem> mSelectedItems;
	/** 监听器 **/
	protected OnItemClickListener mListener;
	/** 当前路径 **/
	protected String mCurrentPath;
	/** 更新数据的Handler **/
	protected Handler mHandler;
	/** 应用缓存 **/
	protected AppCache mAppCache;
	/** 关键字过滤器 **/
	protected KeywordFilter mKeywordFilter;

	/**
	 * Subclasses call this after a row tap has already toggled that row's selection, passing the
	 * tapped row view and the position captured when the row was bound.
	 */
	public interface OnItemClickListener {
		/**
		 * 点击某项
		 * 
		 * @param view
		 * @param position
		 */
		public void onItemClick(View view, int position);
	}

	/**
	 * Items and selection use copy-on-write lists; a load replaces them on the UI thread
	 * (fillList).
	 */
	public AbstractFileListAdapter(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		mAllItems = new CopyOnWriteArrayList<FileItem>();
		mSelectedItems = new CopyOnWriteArrayList<FileItem>();
		mFileManager = FileSystem.getInstance();
		mAppCache = AppCache.getInstance(mContext.getApplicationContext());
	}

	/**
	 * 设置数据列表
	 * 
	 * @param items
	 */
	public void setAllItems(List<FileItem> items) {
		// Clears before refilling, so a null list leaves the adapter empty; nothing is notified
		// here, so the caller must refresh the view afterward, as fillList does.
		mAllItems.clear();
		if (items != null) {
			mAllItems.addAll(filterItems(items));
		}
	}

	private List<FileItem> filterItems(List<FileItem> items) {
		// With no filter the caller's list is returned unchanged and its items are copied by
		// addAll; otherwise a new list holds only the items the filter accepts.
		if (mKeywordFilter == null) {
			return items;
		}

		List<FileItem> filterItems = new CopyOnWriteArrayList<FileItem>();
		// Locks the source list while iterating, which only excludes other code that locks the
		// same list object.
		synchronized (items) {
			for (FileItem item : items) {
				if (mKeywordFilter.accept(item)) {
					filterItems.add(item);
				}
			}
			return filterItems;
		}
	}

	/**
	 * 获取所有选中的项
	 * 
	 * @return
	 */
	public List<FileItem> getSelectedItems() {
		// Returns the live selection list rather than a copy, so callers see later changes and can
		// change it directly.
		return mSelectedItems;
	}

	/**
	 * 获取数据列表中的某项
	 * 
	 * @param index
	 * @return
	 */
	public FileItem getItem(int index) {
		// An index at or past the end yields null, which the subclasses' bind methods treat as a
		// row with nothing to draw.
		if (index >= mAllItems.size()) {
			return null;
		}
		return mAllItems.get(index);
	}

	/**
	 * 设置项目点击的监听器
	 * 
	 * @param listener
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * 选中某项
	 * 
	 * @param item
	 */
	public void selectItem(FileItem item) {
		// Duplicates are kept out by equals, so selecting the same item twice changes nothing.
		if (!mSelectedItems.contains(item)) {
			mSelectedItems.add(item);
		}
	}

	/**
	 * 取消选中某项
	 * 
	 * @param item
	 */
	public void deselectItem(FileItem item) {
		// An item that is not in the selection is ignored.
		int index = mSelectedItems.indexOf(item);
		if (index != -1) {
			mSelectedItems.remove(index);
		}
	}

	/**
	 * 全选
	 */
	public void selectAll() {
		if (mAllItems == null) {
			return;
		}
		// Replaces the whole selection with every current item, in list order.
		mSelectedItems.clear();
		synchronized (mAllItems) {
			mSelectedItems.addAll(mAllItems);
		}
	}

	/**
	 * 全不选
	 */
	public void clearSelection() {
		mSelectedItems.clear();
	}

	/**
	 * Fills the gap between the outermost selected items, e.g. selected rows 2 and 5 become rows
	 * 2, 3, 4 and 5; when findSelectionRange gives null the selection is left as is.
	 */
	public void selectRange() {
		int[] minmax = findSelectionRange();
		if (minmax != null) {
			mSelectedItems.clear();
			for (int i = minmax[0]; i <= minmax[1]; i++) {
				FileItem item = mAllItems.get(i);
				mSelectedItems.add(item);
			}
		}
	}

	/**
	 * Gives the lowest and highest positions in mAllItems of the selected items, or null when
	 * fewer than two are selected or when any selected item is missing from mAllItems, because
	 * indexOf then gives -1 and fails the min >= 0 test.
	 */
	int[] findSelectionRange() {
		if (mSelectedItems.size() < 2) {
			return null;
		}
		synchronized (mSelectedItems) {
			FileItem itemMin = mSelectedItems.get(0);
			int min = mAllItems.indexOf(itemMin);
			int max = min;
			for (FileItem item : mSelectedItems) {
				int index = mAllItems.indexOf(item);
				if (min > index) {
					min = index;
				} else if (index > max) {
					max = index;
				}
			}
			// Example: selected items at positions 4, 1 and 7 give min 1 and max 7, returned as
			// {1, 7}.
			if (min >= 0 && max > 0 && min < max) {
				return new int[] { min, max };
			} else {
				return null;
			}
		}
	}

	public boolean isSelectionContinuous() {
		if (mSelectedItems.size() <= 1) {
			return false;
		}
		int minmax[] = findSelectionRange();
		if (minmax != null) {
			// Continuous means the span covers no more rows than are selected: range {2, 5} with 4
			// selected gives 3 < 4, true; with only 3 selected, 3 < 3 is false because one row in
			// between is unselected.
			return minmax[1] - minmax[0] < mSelectedItems.size();
		} else {
			return false;
		}
	}

	/**
	 * 判断是否选中了某项
	 * 
	 * @param item
	 * @return
	 */
	public boolean isSelected(FileItem item) {
		// A null item never counts as selected.
		return mSelectedItems != null && item != null ? mSelectedItems
				.contains(item) : false;
	}

	/**
	 * 获取选中项的数目
	 * 
	 * @return
	 */
	public int getSelectedCount() {
		return mSelectedItems.size();
	}

	@Override
	public int getItemCount() {
		return mAllItems.size();
	}

	/**
	 * 加载指定路径的文件列表
	 * 
	 * @param path
	 * @return
	 */
	protected List<FileItem> loadFiles(String path, boolean reload) {
		// Starts empty, so a listing that throws returns an empty list; errors are only printed
		// and are not passed on.
		List<FileItem> items = new ArrayList<FileItem>();
		try {
			// The immediate flag given to loadPath arrives here as listFiles' second argument.
			items = mFileManager.listFiles(path, reload);
			// Collections.sort reorders the list returned by the file system in place.
			Collections.sort(items, new FileComparator(false));
		} catch (FileSystemException e) {
			// 加载列表出错
			e.printStackTrace();
		} catch (Exception e) {
			// 其他错误
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * 按当前路径重新加载列表
	 */
	public void reload(boolean immediate) {
		// An empty or null path means nothing has been loaded yet, so there is nothing to reload.
		if (TextUtils.isEmpty(mCurrentPath)) {
			return;
		}
		loadPath(mCurrentPath, immediate);
	}

	/**
	 * 从指定路径加载列表
	 *
	 * @param path
	 */
	public void loadPath(final String path, final boolean immediate) {
		// Set before the thread starts so that fillList's check can discard results from an
		// earlier, slower load.
		mCurrentPath = path;

		// Each call starts its own thread, so loads can overlap; only results whose path still
		// matches mCurrentPath are shown.
		new Thread() {
			@Override
			public void run() {
				fillList(path, immediate);
			}
		}.start();

	}

	/**
	 * Lists the folder on the calling thread and shows it on the handler's (UI) thread, unless a
	 * later loadPath has asked for another folder meanwhile.
	 */
	protected void fillList(final String path, boolean immediate) {
		final List<FileItem> items = loadFiles(path, immediate);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Two loads of the same path both pass this check, so whichever of them finishes
				// last is what stays shown.
				if (!path.equals(mCurrentPath)) {
					return;
				}
				setAllItems(items);
				notifyDataSetChanged();
				Logger.debug("LoadData", "app list size =" + getItemCount());
				// Runs after setAllItems so that selected items can be matched by path against the
				// newly loaded objects.
				restoreSelection();
				notifyHandler();
			}
		});
	}

	protected void notifyHandler() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Drops the filter and reloads at once, so items the filter hid come back.
	 */
	public void clearFilter() {
		mKeywordFilter = null;
		reload(true);
	}

	/**
	 * Unlike clearFilter, leaves the current items as they are until the next load.
	 */
	public void removeFilter() {
		mKeywordFilter = null;
	}

	public boolean isFiltering() {
		return mKeywordFilter != null;
	}

	public String getPathTitle() {
		return null;
	}

	/**
	 * Drops the selection and any keyword filter, as when the list is shown afresh.
	 */
	public void reset() {
		mKeywordFilter = null;
		clearSelection();
	}

	/**
	 * Only the file name is lowercased, so a keyword matches only if it is stored in lower case; a
	 * null or empty keyword accepts every item.
	 */
	public class KeywordFilter implements FileFilter2 {

		private String mKeyword;

		@Override
		public boolean accept(FileItem fileItem) {
			if (mKeyword == null || "".equals(mKeyword)) {
				return true;
			} else {
				return fileItem.getName().toLowerCase().indexOf(mKeyword) >= 0;
			}
		}
	}

	/**
	 * Swaps each selected item for the newly loaded item with the same path, so contains checks
	 * against the new objects succeed; selected items with no match in the new list are kept,
	 * appended after the matched ones.
	 */
	private void restoreSelection() {
		if (mSelectedItems != null) {
			synchronized (mSelectedItems) {
				List<FileItem> matchedItems = new ArrayList<FileItem>();
				List<FileItem> outofDateItems = new ArrayList<FileItem>();
				// Copied first because the selection is then cleared and rebuilt from this copy.
				matchedItems.addAll(mSelectedItems);
				mSelectedItems.clear();
				for (FileItem sourceItem : matchedItems) {
					boolean found = false;
					for (final FileItem destItem : mAllItems) {
						if (PathUtils.isSamePath(destItem.getPath(),
								sourceItem.getPath())) {
							mSelectedItems.add(destItem);
							found = true;
							break;
						}
					}
					if (!found) {
						outofDateItems.add(sourceItem);
					}
				}
				mSelectedItems.addAll(outofDateItems);
			}
		}
	}
}
