/*
 * Toolbar popup menu for FileExplorerActivity; an ExplorerPresenter created in initComponents
 * supplies its items, item map and resources. loadPath hands the path and file list to the
 * presenter, derives a FileListState, sets the menu items and then enables items by mode. Mode 0
 * enables every shown item. Mode 1 enables only "extra", for a single selection with files or
 * folders. Other modes enable only "extra", for a writable, non-read-only, non-search listing with
 * entries. refresh reloads the activity's current path with a null list.
 */
package controlfile;

import android.app.Activity;
import android.widget.LinearLayout;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.fs.FileItem;

import java.util.List;
import java.util.Map;

public class ExplorerPopupView extends BasePopupView
{
	private FileExplorerActivity activity;
	private ExplorerPresenter    presenter;
	private boolean              pendingRefresh = false;

	public ExplorerPopupView(Activity activity, boolean needResize, LinearLayout anchor, boolean changeMenuItemColor)
	{
		super(activity, needResize, changeMenuItemColor);
		setupMenu();
	}

	protected void setupMenu()
	{
		if (useLightTextColor)
		{
			setItemTextColor(R.color.c_99ffffff);
		}
		else
			setItemTextColor(R.color.toolbar_text);
		loadResources();
	}

	private String[] getItemNames(FileListState state)
	{
		String[] names = presenter.getItemNames(state);
		// In mode 0, more than five names collapse to the first four plus "extra": seven names
		// become four names and "extra".
		if (state.mode == 0)
		{
			if (names.length > 5)
			{
				names = new String[] {names[0], names[1], names[2], names[3], "extra"};
			}
		}
		return names;
	}

	public void refresh()
	{
		loadPath(activity.getCurrentPath(), null);
	}

	public void loadPath(String filePath, List<FileItem> fileList)
	{
		presenter.setData(filePath, fileList);
		FileListState state    = new FileListState(filePath, fileList);
		String[]      itemList = getItemNames(state);
		if (itemList != null)
		{
			setMenuItems(itemList);
		}
		if (state.mode == 0)
		{
			setEnabledItems(itemList);
		}
		else if (state.mode == 1)
		{
			if (state.isSingleSelection)
			{
				if ((state.hasFolders || state.hasFiles))
				{
					setEnabledItems(new String[] {"extra"});
				}
			}
		}
		else
		{
			if (!state.isReadOnly && state.isWritable && !state.isSearchResult)
			{
				if ((state.hasFolders || state.hasFiles))
				{
					setEnabledItems(new String[] {"extra"});
				}
			}
		}
	}

	@Override
	protected void initComponents()
	{
		if (!(context instanceof FileExplorerActivity))
		{
			throw new IllegalArgumentException("Need FileExplorerActivity as the first argument");
		}
		activity = (FileExplorerActivity) context;
		presenter = new ExplorerPresenter(activity);
		presenter.initialize();
	}

	@Override
	protected Map<String, MenuEntry> getItemMap()
	{
		return presenter.getItemMap();
	}

	private void loadResources()
	{
		presenter.loadResources();
	}
}
