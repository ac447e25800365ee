/*
 * Turns each TaskFileEntry of a DownloadTaskListView into a TaskGridItem row and wires up its
 * taps. createGridViewHolder builds the row object, stores it as the view's tag and adds it to the
 * page's taskViews. bindItem reads that tag back, points the row at the task for its position, and
 * sets the row, long-press, more-button and status handlers. The status area acts on the task's
 * numeric status: it pauses, stops or starts FileTask tasks, and opens the output of any task in
 * status 4.
 */
package controlfile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.view.utils.FileOpenHelper;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.view.FeaturedGridViewWrapper;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystem;
import com.manager.fs.FileSystemException;

class TaskAdapter extends FeaturedGridViewWrapper<FileItem>.ContentAdapter<FileItem> {

    final DownloadTaskListView taskList;

    TaskAdapter(DownloadTaskListView taskList) {
        // Qualified super call: ties this ContentAdapter to the given DownloadTaskListView as its
        // enclosing instance, which is also kept in taskList for items, selection state and
        // listeners.
        taskList.super();
        this.taskList = taskList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGridViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FeaturedGridViewWrapper.GridViewHolder) holder, position);
    }

    @Override
    public FeaturedGridViewWrapper.GridViewHolder createGridViewHolder(ViewGroup parent, int viewType) {
        // The row is created with the first item's task, so at least one item must exist; bindItem
        // then rebinds it to the task at its real position.
        DownloadTask task = (DownloadTask) taskList.getItem(0).getExtra("task");
        final TaskGridItem taskGridView = new TaskGridItem(taskList.context, task);
        // Storing the TaskGridItem as the tag is what lets bindItem get it back from
        // holder.itemView.
        taskGridView.getView().setTag(taskGridView);
        taskList.taskViews.add(taskGridView);
        View view = taskGridView.getView();
        return new FeaturedGridViewWrapper.GridViewHolder(view);
    }

    @Override
    public void bindItem(final FeaturedGridViewWrapper.GridViewHolder holder, final int i) {
        DownloadTask task = (DownloadTask) taskList.getItem(i).getExtra("task");
        final TaskGridItem tag = (TaskGridItem) holder.itemView.getTag();
        // A recycled holder still holds its previous task, so that task is unbound before the new
        // one is bound.
        tag.unbindTask();
        tag.bindTask(task);
        tag.setSelectionMode(taskList.selectionMode);
        tag.setChecked(taskList.isSelected(i));

        holder.itemView.setFocusable(true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In selection mode a tap toggles the row instead of reaching the item click
                // listener.
                if (taskList.selectionMode) {
                    taskList.toggleSelection(i);
                } else if (taskList.getItemClickListener() != null) {
                    taskList.getItemClickListener().onItemClick(taskList.recyclerView,view,i);
                }
            }
        });
        if(taskList.itemLongClickListener != null){
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press passes false as the last argument, while the more button passes
                    // true; both pass the row view.
                    return taskList.itemLongClickListener.onItemLongClick(taskList.recyclerView, v, i, true,false);
                }
            });
            tag.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    taskList.itemLongClickListener.onItemLongClick(taskList.recyclerView, holder.itemView, i, true, true);
                }
            });
        }else{
            holder.itemView.setOnLongClickListener(null);
        }

        tag.statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status taps are ignored in selection mode, so picking rows can't change a task.
                if(taskList.isSelectionMode()){
                    return;
                }
                DownloadTask task = tag.getTask();
                int status = task.getStatus();
                // Only FileTask tasks are paused, stopped or restarted here; the status 4 branch
                // below runs for every task type.
                if(task instanceof FileTask){
                    if(status == 2){
                        tag.getTask().pause();
                    }else if(status == 1){
                        tag.getTask().stop();
                    }else if(status == 5){
                        // In state 5, the row's file is remembered and the listener is attached
                        // before starting again, so need_reload can reload that file when the task
                        // finishes.
                        taskList.taskListener.setSelectedFile(taskList.getItem(i));
                        tag.getTask().addListener(taskList.taskListener);
                        tag.bindTask(tag.getTask());
                        tag.getTask().start();
                    }else if(status == 3){
                        tag.getTask().start();
                    }
                }

                // Status 4 opens the file named by the target param; if that path is valid but no
                // longer exists, a not-found toast with the task's title shows instead.
                if(status == 4){
                    try{
                        String outputPath = task.getParams().optString("target");
                        if(PathUtils.isValidPath(outputPath) && !FileSystem.getInstance().exists(outputPath)){
                            ToastHelper.show(taskList.context,
                                    taskList.context.getString(R.string.object_not_found_msg,task.getParams().optString("title")),
                                    Toast.LENGTH_SHORT);
                            return;
                        }
                        // The context is cast to Activity here, so the page must have been built
                        // with an Activity.
                        FileOpenHelper.openDirectly((android.app.Activity) taskList.context, outputPath);
                    }catch(FileSystemException e) {
                        // A FileSystemException from the existence check or the open is only
                        // logged at debug level, and the tap has no other effect.
                        Logger.debug("TaskGridViewWarpper", "Ignore error when open file in download manager");
                    }
                }

            }
        });
    }
}
