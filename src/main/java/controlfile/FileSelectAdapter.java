/*
 * Lists a folder's files for picking in the transfer select screen, keeping navigation into
 * subfolders on a stack of PathState entries. navigateTo saves the current top's scroll position,
 * pushes the new path and calls reload, which hands the top path to the base class's loading;
 * loadFiles lists, filters, sorts and analyzes the entries. restoreSelection and popTo pop entries
 * and reload, and restoreScrollPosition returns the list to where the new top entry left it,
 * provided a LinearLayoutManager is attached. getPathTitle, isFiltering and restoreScrollPosition
 * peek at the stack, so it must hold an entry; the constructor's first loadPath pushes one.
 */
package controlfile;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.app.filetransfer.TransferFileSelectActivity;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;
import com.manager.fs.FilePath;
import com.manager.fs.util.FileSizeFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class FileSelectAdapter extends AbstractFileListAdapter
{
    /**
     * Navigation history: the top entry is the folder on screen, and entries beneath it keep the
     * scroll position to return to.
     */
    private Stack<PathState> pathStack = new Stack<>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private LinearLayoutManager layoutManager;

    /**
     * One visited folder: its path, the saved first visible position and pixel offset, and the
     * keyword filter active for it.
     */
    private class PathState
    {
        String path;
        int scrollPosition;
        int scrollOffset;

        KeywordFilter listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createItemViewHolder(parent, viewType);
    }

    public FileSelectAdapter(Context context, Handler uiHandler, String startPath)
    {
        super(context, uiHandler);
        // Field initializers have already run at this point, so the stack exists; this call pushes
        // the root entry with the inherited keyword filter.
        loadPath(startPath, false);
    }

    public void navigateTo(String path, boolean loadFromCache, KeywordFilter listener)
    {

        // Only the current top's scroll is saved; the new entry always starts at position 0,
        // offset 0.
        if (!pathStack.isEmpty())
        {
            int[] savePositions = saveScrollState();
            pathStack.peek().scrollPosition = savePositions[0];
            pathStack.peek().scrollOffset = savePositions[1];
        }

        PathState pathState = new PathState();
        pathState.path = path;
        pathState.listener = listener;
        pathState.scrollPosition = 0;
        pathState.scrollOffset = 0;
        pathStack.push(pathState);
        reload(loadFromCache);

    }

    @Override
    public void loadPath(String path, boolean loadFromCache)
    {
        // Loading through the base class's entry point also pushes a stack entry, carrying the
        // inherited mKeywordFilter along.
        navigateTo(path, loadFromCache, mKeywordFilter);
    }

    @Override
    public void reload(boolean loadFromCache)
    {
        // Reloads whatever folder is on top of the stack, so callers change the stack first and
        // then call this.
        super.loadPath(getPathTitle(), loadFromCache);
    }

    @Override
    public String getPathTitle()
    {
        return pathStack.peek().path;
    }

    @Override
    protected List<FileItem> loadFiles(String startPath, boolean makeSudoer)
    {
        List<FileItem> list = new ArrayList<FileItem>();
        try
        {
            // Hidden entries are those whose name starts with a dot; entries with a null name are
            // always kept.
            final boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
            FileFilter2 pathFilter = new FileFilter2()
            {
                @Override
                public boolean accept(FileItem item)
                {
                    if (showHidden)
                    {
                        return true;
                    }
                    return item.getName() == null || !item.getName().startsWith(".");
                }
            };
            list = mFileManager.listFiles(new FilePath(startPath), makeSudoer, pathFilter);
            // Sorted before analysis starts, so the returned list is already in display order.
            Collections.sort(list, new FileComparator(false));

            // Per-item callbacks are ignored; when analysis finishes the whole adapter is
            // refreshed on the main thread so rows rebind with whatever it attached to the items.
            AnalysisLoader.getInstance().analyze("analysis://", list, new AnalysisLoader.Listener(){

                @Override
                public void onItemAnalyzed(FileItem item)
                {
                    
                }

                @Override
                public void onFinished()
                {
                    StringUtils.postToMain(new Runnable(){

                        @Override
                        public void run()
                        {
                            notifyDataSetChanged();
                        }});
                }});
        }
        catch (Exception e)
        {
            // On failure the error is printed and the method returns an empty list if listing
            // failed, or the listed entries if a later step threw.
            e.printStackTrace();
        }
        return list;
    }

    public FileSelectAdapter.FileViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = ThemedLayoutInflater.wrap(mContext).inflate(R.layout.item_sdcard_file_select, parent, false);
        return new FileViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {

        final FileViewHolder vh = (FileViewHolder) holder;

        final FileItem item = getItem(position);
        if(item == null) return;

        vh.nameView.setText(item.getName());
        ImageLoaderHelper.displayFile(item.getPath(), vh.icon, item);
        String countstring;
        // Folders show their child_count extra with the item label when present, else the generic
        // folder label; a size of -1 shows the not-available label; other files show the formatted
        // size.
        if (item.getFileType().isDirectory())
        {
            Object childcount = item.getExtra("child_count");
            if (childcount != null)
            {
                countstring = childcount+" "+mContext.getString(R.string.detail_item);
            }
            else
            {
                countstring = mContext.getString(R.string.category_folder);
            }
        }
        else if (item.getSize() == -1)
        {
            countstring = mContext.getString(R.string.property_na);

        }
        else
        {
            countstring = FileSizeFormatter.formatSize(item.getSize());
        }
        vh.countView.setText(countstring);

        Date date = new Date(item.getLastModified());
        String strDate = dateFormat.format(date);
        vh.stampView.setText(strDate);

        vh.layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (item.getFileType().isDirectory())
                {
                    
                    // Entering a folder clears the current selection and has the select activity
                    // refresh, so items picked in this folder are dropped.
                    finishSelection();
                    
                    String path = PathUtils.normalizePath(item.getPath());
                    // Folder clicks push a null filter, so isFiltering reports false inside
                    // folders entered this way.
                    navigateTo(path, false, null);
                }
            }
        });

        vh.checkBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggles this item in the base adapter's selection, then reports the checkbox
                // view and adapter position to any listener.
                if (isSelected(item))
                {
                    deselectItem(item);
                }
                else
                {
                    selectItem(item);
                }
                
                if(mListener != null){
                    mListener.onItemClick(vh.checkBox, position);
                }
            }
        });

        // Checked state is set on every bind because holders are recycled across items.
        if(isSelected(item)){
            vh.checkBox.setChecked(true);
        }else{
            vh.checkBox.setChecked(false);
        }
    }

    class FileViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView icon;
        public TextView nameView;
        public TextView countView;
        public TextView stampView;
        public CheckBox checkBox;
        public LinearLayout layout;
        public LinearLayout checkBoxWrapper;

        public FileViewHolder(View itemView)
        {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.item_file_icon);
            nameView = (TextView)itemView.findViewById(R.id.item_file_name);
            countView = (TextView)itemView.findViewById(R.id.item_file_count);
            stampView = (TextView)itemView.findViewById(R.id.item_file_stamp);
            checkBox = (CheckBox)itemView.findViewById(R.id.item_file_checkbox);
            layout = (LinearLayout)itemView.findViewById(R.id.item_file_layout);
            checkBoxWrapper = (LinearLayout)itemView.findViewById(R.id.checkbox_wrapper);
        }
    }

    private void finishSelection()
    {
        clearSelection();
        
        if(mContext instanceof TransferFileSelectActivity){
            ((TransferFileSelectActivity)mContext).refreshSelectionState();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);

        // Scroll saving and restoring need a LinearLayoutManager; with any other manager the saved
        // values are zeros and restoring does nothing.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager)
        {
            layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        }
    }

    /**
     * Call after the restored folder's list is in place; scrollToPositionWithOffset aligns that
     * row's top to the saved offset.
     */
    public void restoreScrollPosition()
    {
        if (layoutManager == null)
            return;

        int scrollPosition = pathStack.peek().scrollPosition;
        int scrollOffset = pathStack.peek().scrollOffset;
        layoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
    }

    private int[] saveScrollState()
    {
        int[] positions = new int[2]; 

        if (layoutManager == null)
        {
            positions[0] = 0;
            positions[1] = 0;
            return positions;
        }

        // getChildAt(0) is the first attached row. Example: row 12 with its top 30 px above the
        // list edge is saved as {12, -30} and later restored to the same spot.
        View topView = layoutManager.getChildAt(0);
        if (topView != null)
        {
            int firstVisiblePosition = layoutManager.getPosition(topView);
            int top = topView.getTop();
            positions[0] = firstVisiblePosition;
            positions[1] = top;
        }
        else
        {
            positions[0] = 0;
            positions[1] = 0;
        }
        return positions;
    }

    public boolean restoreSelection()
    {

        // Returns false at the root so the caller can handle back itself; otherwise drops the
        // current folder and reloads its parent, leaving scroll restoration to
        // restoreScrollPosition.
        if (pathStack == null || pathStack.isEmpty() || pathStack.size() == 1)
        {
            return false;
        }
        else
        {
            pathStack.pop();
            reload(false);
            return true;
        }
    }

    @Override
    public boolean isFiltering()
    {
        // Reads the filter stored on the top entry, which is null for folders entered by clicking
        // a row.
        return pathStack != null && pathStack.peek().listener != null;
    }

    public void popTo(int stepCount)
    {
        // stepCount is the index of the entry to keep on top. Example: with 5 entries, popTo(2)
        // pops two and leaves 3; popTo(5) returns without reloading, while popTo(4) pops nothing
        // but still reloads.
        if (pathStack == null || pathStack.size() <= stepCount)
            return;

        while (pathStack.size() - 1 > stepCount)
        {
            pathStack.pop();
        }

        reload(false);
    }
}
