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
 * Page that lists every task held by TaskManager, one row per task, and keeps only FileTask2 tasks
 * paused while the page is paused.
 */
public class DownloadTaskListView extends ExplorerPage {
    private List<FileItem> taskFiles = new LinkedList<>();

    private TaskManager taskManager = TaskManager.getInstance();

    List<TaskGridItem> taskViews = new LinkedList<TaskGridItem>();
    TaskListener taskListener;

    public DownloadTaskListView(Activity activity, PageHost pageHost, ExplorerOptions options){
        super(activity, pageHost, options);

        taskListener = new TaskListener();
    }

    @Override
    protected void setupRecyclerView(){
        layoutManager.setSpanCount(1);
        adapter = new TaskAdapter(this);

        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // The empty view waits for dataLoaded, so a list that has not loaded yet is not
                // shown as empty.
                if(adapter.getItemCount() == 0 && dataLoaded){
                    showEmptyView();
                }else{
                    hideEmptyView();
                }
            }
        });
    }

    class TaskListener implements DownloadListener{

        ArrayList<FileItem> selectedFile = new ArrayList<FileItem>();

        /**
         * Holds at most one file; passing null leaves it empty.
         */
        public void setSelectedFile(FileItem selected){
            selectedFile.clear();
            if(null != selected){
                selectedFile.add(selected);
            }
        }

        @Override
        public void onPostTask(DownloadTask task, boolean result) {
            // Only tasks whose params set need_reload cause a reload of the file stored by
            // setSelectedFile. The reload is posted to handler, not run inside the callback.
            if(task.getParams().optBoolean("need_reload")){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ExplorerPresenter.reload(selectedFile);
                    }
                });
            }
        }
    }

    /**
     * Matches by identity, not equals. Returns null when no row has been created for the task.
     */
    public TaskGridItem findTaskView(DownloadTask task){
        for(TaskGridItem view: taskViews){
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
        // Running tasks are paused before the base class handles the pause.
        pauseTasks();
        super.onPause();
    }

    @Override
    public void onExit() {
        // FileTask2 tasks in state 2 are restarted here as well as in onResume.
        startPendingTasks();
        super.onExit();
        RateHelper.onExitDownload(context);
    }

    @Override
    public String getPath() {
        return currentPath;
    }

    @Override
    public void navigate(String path, TypedMap extra) {
        currentPath = path;
        currentFilePath = new FilePath(path);
        // The path only sets currentPath; extra is ignored and the list is always rebuilt from
        // TaskManager.
        onDataLoaded(true);
    }

    @Override
    public FileItem getCurrentItem(){
        return getDefaultItem();
    }

    @Override
    public FileItem getDefaultItem() {
        return null;
    }

    @Override
    public void onDataLoaded(boolean selectFirst) {
        dataLoaded = true;
        if(loadTasks() == 0){
            showEmptyTextResId(R.string.no_download_task_found_message);
        }
    }

    /**
     * Only FileTask2 tasks are touched: state 3 is stopped, states 1 and 5 are paused, and any
     * other state is left as it is.
     */
    private void pauseTasks() {
        List<DownloadTask> tasks = taskManager.getTasks();
        for(DownloadTask task: tasks){
            if(!(task instanceof FileTask2)){
                continue;
            }
            if(task.getState() == 3){
                task.stop();
            }else if(task.getState() == 1
                    || task.getState() == 5){
                task.pause();
            }
        }
    }

    private void startPendingTasks() {
        List<DownloadTask> tasks = taskManager.getTasks();
        for(DownloadTask task: tasks){
            if(task.getState() == 2
                    && task instanceof FileTask2){
                task.start();
            }
        }
    }

    /**
     * Rebuilds taskFiles from scratch in TaskManager order, wrapping each task in a TaskFileEntry.
     * Returns the count, which is 0 when there are no tasks.
     */
    private int loadTasks() {
        List<DownloadTask> tasks = taskManager.getTasks();
        taskFiles.clear();
        for(DownloadTask task:tasks){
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
