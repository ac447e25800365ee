/*
 * Fills a transfer row with the item's icon, its display name, its size for files only, and its
 * last-modified date formatted as yyyy-MM-dd.
 */
package controlfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.FileItem;
import com.manager.fs.util.FileSizeFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class TransferViewHolder extends RecyclerView.ViewHolder {

    public TextView status;
    public TextView fileName;
    public TextView fileSize;
    public ImageView icon;
    /**
     * One formatter per holder, reused on every bind.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public TransferViewHolder(View view) {
        super(view);
        findViews();
    }

    public void findViews() {
        icon = (ImageView) itemView.findViewById(R.id.file_icon);
        fileName = (TextView) itemView.findViewById(R.id.tv_transfer_file_name);
        fileSize = (TextView) itemView.findViewById(R.id.tv_transfer_file_size);
        status = (TextView) itemView.findViewById(R.id.tv_status);
    }

    public void bind(Context context, FileItem item, boolean showDetails) {
        ImageLoaderHelper.displayFileIcon(item, icon);
        // A null name falls back to the last part of the path, and an extra named displayname
        // overrides both when present.
        String msg = item.getName();
        if (msg == null) {
            msg = PathUtils.getFileName(item.getPath());
        }
        String displayMsg = item
                .getExtra("displayname") != null ? (String) item
                .getExtra("displayname") : msg;
        fileName.setText(displayMsg);
        // Folders hide the size field; files show their size formatted by FileSizeFormatter.
        if (item.getFileType().isDirectory()) {
            fileSize.setVisibility(View.GONE);
        } else {
            fileSize.setVisibility(View.VISIBLE);
            fileSize.setText(FileSizeFormatter.formatSize(item.getSize()));
        }
        try {
            // DateFormat.format accepts a Date or a millisecond Number; any other value throws
            // IllegalArgumentException, which the catch below handles.
            String date = dateFormat.format(item.getLastModified());
            status.setText(date);
        } catch (Exception e) {
            // On failure the status keeps its previous text, which may be the date of an item this
            // holder showed earlier.
            e.printStackTrace();
        }
    }
}
