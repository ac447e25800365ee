package controlfile;

import android.app.Activity;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.view.ExplorerPage;
import com.manager.explorer.view.FileListView;
import com.manager.fs.FileItem;

import java.util.List;

public class AutoBackupMusicPresenter extends AutoBackupFolderSelector {
    private FileListView view;
    private int highlightColor;

    public AutoBackupMusicPresenter(FileListView view) {
        super(view);
        this.view = view;
        this.view.setPageType(6);
        Activity activity = view.getActivity();
        activity.setTitle(R.string.auto_backup_choose_folder);
        this.view.setNavigationEnabled(false);
        highlightColor = activity.getResources().getColor(R.color.window_txt_color_b66);
    }

    @Override
    public void loadData() {
        view.showLoading();
        loadFoldersAsync("music://");
    }

    @Override
    public void onBindItem(FileListView.ItemHolder holder, int position) {
        FileItem item = view.getItems().get(position);
        // Every item must carry an Integer "item_count" extra, because it is unboxed directly into
        // an int here.
        int itemCount = (Integer) item.getExtra("item_count");
        holder.summaryView.setTexts(
                view.getContext().getString(R.string.auto_backup_num_of_audio,
                        itemCount), "", "");
        holder.summaryView.setTextColor(highlightColor);
    }

    @Override
    public void restoreSelection(List<FileItem> data) {
        // Type 3 here and in saveAndFinish must stay equal, or restored choices would not match
        // what gets saved.
        loadExistingSelection(data, 3);
    }

    @Override
    public void onActionButtonClick() {
        saveAndFinish(3);
    }
}
