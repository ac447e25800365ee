/*
 * Shows the download tasks held by TaskManager as a one-column list and ties their lifecycle to
 * the page's own. Both openPath and refresh go through onDataLoaded, which uses loadTasks to wrap
 * each task in a TaskFileEntry and pass the list to setItems. TaskAdapter then turns these entries
 * into TaskGridItem rows and records each row in taskViews. onPause pauses tasks, while onResume
 * and onDestroy restart PcsDownloadTask tasks in status 3. TaskListener holds the file picked in a
 * row so that a finished task can ask ExplorerPresenter to reload it.
 */
package controlfile;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.util.TypedMap;
import com.manager.explorer.view.ExplorerPage;
import com.manager.fs.FileItem;
import com.manager.fs.FilePath;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Page that lists every task held by TaskManager, one row per task, and keeps only PcsDownloadTask tasks
 * paused while the page is paused.
 */
public class DownloadTaskListView extends ExplorerPage {
    /**
     * Reused row list: loadTasks clears and refills it on each load, so its size is the task count
     * at that moment.
     */
    private List<FileItem> taskFiles = new LinkedList<>();

    private TaskManager taskManager = TaskManager.getInstance();

    /**
     * TaskAdapter.createGridViewHolder adds one entry here for each row view it creates, and
     * findTaskView searches these entries.
     */
    List<TaskGridItem> taskViews = new LinkedList<TaskGridItem>();
    TaskListener taskListener;

    public DownloadTaskListView(Activity activity, PageHost pageHost, ExplorerOptions options){
        super(activity, pageHost, options);

        taskListener = new TaskListener();
    }

    @Override
    protected void setupAdapter(){
        // A span count of 1 gives a single list column; setColumnCount does nothing, so later
        // calls can't change it.
        layoutManager.setSpanCount(1);
        adapter = new TaskAdapter(this);

        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // The empty view shows only after onDataLoaded has set dataLoaded, so an empty
                // adapter before the first load keeps it hidden.
                if(adapter.getItemCount() == 0 && dataLoaded){
                    showEmptyView();
                }else{
                    hideEmptyView();
                }
            }
        });
    }

    /**
     * TaskAdapter attaches this listener to a task restarted from status 5, after storing that
     * row's file here.
     */
    class TaskListener implements DownloadListener{

        ArrayList<FileItem> selectedFile = new ArrayList<FileItem>();

        public void setSelectedFile(FileItem selected){
            // Holds at most one file: the previous one is dropped first, and a null selection
            // leaves the list empty.
            selectedFile.clear();
            if(null != selected){
                selectedFile.add(selected);
            }
        }

        @Override
        public void onPostTask(DownloadTask task, boolean result) {
            // The reload depends only on the need_reload param, and the result flag is not read;
            // it is posted to mainHandler rather than run inside the callback.
            if(task.getParams().optBoolean("need_reload")){
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ExplorerPresenter.reload(selectedFile);
                    }
                });
            }
        }
    }

    public TaskGridItem findTaskView(DownloadTask task){
        for(TaskGridItem view: taskViews){
            // Compares by reference, so only the same task object matches; returns null when no
            // row holds it.
            if(view.getTask() == task){
                return view;
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        startPendingTasks();
    }

    @Override
    public void onPause() {
        // Tasks are handled before super.onPause, the reverse of onResume, where the base class
        // runs first.
        pauseTasks();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Paused PcsDownloadTask tasks (status 3) go on here as well as in onResume.
        startPendingTasks();
        super.onDestroy();
        // Every destruction counts an exit_download event and may show the rating dialog for that
        // scene.
        RateHelper.onExitDownload(context);
    }

    @Override
    public String getCurrentPath() {
        return currentPath;
    }

    @Override
    public void openPath(String path, TypedMap extra) {
        currentPath = path;
        current = new FilePath(path);
        // The path is kept for getCurrentPath, but the rows still come from TaskManager, not from
        // the folder at that path.
        onDataLoaded(true);
    }

    /**
     * The rows come from TaskManager, not from a folder, so a refresh (such as the one after a
     * download ends) rebuilds them from there.
     */
    @Override
    public void refresh(boolean reload) {
        onDataLoaded(false);
    }

    @Override
    public FileItem getCurrentItem(){
        // Always null, because getDefaultItem returns null and no folder item backs this page.
        return getDefaultItem();
    }

    public FileItem getDefaultItem() {
        return null;
    }

    public void onDataLoaded(boolean selectFirst) {
        dataLoaded = true;
        // When loadTasks finds no tasks, the empty message is set to the no-download-task string.
        if(loadTasks() == 0){
            showEmptyTextResId(R.string.no_download_task_found_message);
        }
    }

    /**
     * Only PcsDownloadTask tasks are touched: waiting ones (1) are stopped, running (2) and failed (5) ones paused, and any
     * other state is left as it is.
     */
    private void pauseTasks() {
        List<DownloadTask> tasks = taskManager.getTasks();
        for(DownloadTask task: tasks){
            if(!(task instanceof PcsDownloadTask)){
                continue;
            }
            if(task.getStatus() == 1){
                task.stop();
            }else if(task.getStatus() == 2
                    || task.getStatus() == 5){
                task.pause();
            }
        }
    }

    private void startPendingTasks() {
        List<DownloadTask> tasks = taskManager.getTasks();
        for(DownloadTask task: tasks){
            // Tasks of other types, and PcsDownloadTask tasks in any other status, are left as
            // they are.
            if(task.getStatus() == 3
                    && task instanceof PcsDownloadTask){
                task.start();
            }
        }
    }

    private int loadTasks() {
        List<DownloadTask> tasks = taskManager.getTasks();
        taskFiles.clear();
        for(DownloadTask task:tasks){
            // The adapter later reads the task back from this entry through its "task" extra.
            TaskFileEntry file = new TaskFileEntry(task);
            taskFiles.add(file);
        }
        setItems(taskFiles);
        return taskFiles.size();
    }

    @Override
    public void setColumnCount(int count) {
        // Do nothing, this view always has one column.
    }

}
