/*
 * Lists transferred files with TransferViewHolder, with the newest added batch first. Tapping a
 * file opens it; tapping a folder opens a folder chooser starting there and opens the folder
 * confirmed in it. The context is cast to Activity both for opening files and for the dialog, so
 * it must be an Activity.
 */
package controlfile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.view.utils.FileOpenHelper;
import com.manager.explorer.view.ExplorerPage;
import com.manager.explorer.widget.FileChooserDialog;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;

import java.util.ArrayList;
import java.util.List;

public class FileTransferAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private List<FileItem> items = new ArrayList<>();
	private boolean showDetails = false;

	public FileTransferAdapter(Context context, boolean showDetails) {
		this.context = context;
		this.showDetails = showDetails;
	}

	/**
	 * Inserts the batch at the front, keeping its own order: adding [c, d] to [a, b] gives [c, d,
	 * a, b]. Nothing is notified here.
	 */
	public void addItems(List<FileItem> items) {
		this.items.addAll(0, items);
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.file_transfer_process_item, null, false);
		TransferViewHolder viewHolder = new TransferViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final FileItem item = items.get(position);
		final TransferViewHolder viewHolder = (TransferViewHolder) holder;
		viewHolder.bind(context, item, showDetails);
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Folders go to the chooser, and every other item is opened directly by path.
				if (item.getFileType().isDirectory()) {
					showDirectoryPicker(item.getPath());
				} else {
					FileOpenHelper.openDirectly((Activity) context, item.getPath());
				}
			}
		});
		return;
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * 弹出显示目录选择器
	 * 
	 * @param path
	 */
	private void showDirectoryPicker(String path) {
		// Read once per picker, so a change to the hidden-files setting applies from the next
		// picker onward.
		final boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
		FileFilter2 filter = new FileFilter2() {
			@Override
			public boolean accept(FileItem item) {
				// Names starting with a dot are hidden unless hidden files are turned on.
				return !item.getName().startsWith(".") || showHidden;
			}
		};
		// 建立对话框
		FileChooserDialog dialog = new FileChooserDialog((Activity) context,
				path, filter, false, false);
		// The picker lists folders only; choosing one passes it to the opener just as a tapped
		// file would be.
		dialog.setCancelButton(context.getString(R.string.confirm_cancel),
				null);
		dialog.setTitle((CharSequence) null);
		// 添加事件
		final FileChooserDialog chooser = dialog;
		dialog.setConfirmButton(context.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int which) {
				// The folder the chooser is showing when confirm is pressed, which may differ from
				// the start path.
				FileItem item = chooser.getCurrentDirectory();
				if (item != null) {
					FileOpenHelper.openDirectly((Activity) context,
							item.getPath());
				}
				// Closes the chooser whether or not a folder was opened.
				chooser.close();
			}
		});
		dialog.show();
	}
}
