/*
 * Turns an archive handed over by an intent into a local file path and opens it in
 * FileExplorerActivity. onCreate hands the work to BackgroundExecutor, so openArchive runs off the
 * UI thread. It reaches the screen only through the runOnUiThread helpers for toasts and the
 * progress view. Content URIs are copied into the app's tmp folder first. Any failure or
 * unsupported type ends in a toast and finish().
 */
package com.manager.explorer.pop.app.compress;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.BackgroundExecutor;
import com.manager.explorer.util.MimeUtils;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.util.FileSizeFormatter;

import java.io.File;
import java.io.InputStream;
import java.text.MessageFormat;

/** Opens an archive handed over by an intent in the file explorer. */
public class CompressionActivity extends BaseActivity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.compression_activity);
			BackgroundExecutor.execute(new Runnable() {

				@Override
				public void run() {
					openArchive();
					
				}});
		}
		
		private void openArchive(){
			Intent i = getIntent();
			// The "zip_viewer" event is logged unless the caller marked the open as local with
			// "islocalopen".
			if(!i.getBooleanExtra("islocalopen", false)){
				StatisticsManager.getInstance().logEvent("act3", "zip_viewer");
			}
			// An explicit "archive_file_name" extra takes priority; only without it is the
			// intent's data URI used.
			String filename = i.getStringExtra("archive_file_name");
			
			if(filename==null){
				Uri ui = i.getData();
				if(ui==null) {
					showMessage(com.velvatra.exfile.explorer.exmanager.R.string.msg_donnt_get_filename);
					finish();
					return;
				}
				// The URI string is decoded before the prefix checks, so both content and file
				// forms are compared in decoded text.
				filename = Uri.decode(ui.toString());
				if(filename.startsWith("content://")){
				    setProgressVisible(true);
					String name = null;
					try{
					    String sf = i.getType();
					    // The provider's display name is used only for gzip MIME types; any other
					    // type, or a missing name, gets a fresh temp name plus the extension
					    // mapped from the MIME type.
					    if("application/x-gzip".equalsIgnoreCase(sf))
					        name = getFileNameFromUri(ui);
					    if(name==null) {
					        String ext = MimeUtils.getExtensionForMimeType(sf);
					        name = FileSizeFormatter.newTempName() + ext;
					    }
					    InputStream input = getContentResolver().openInputStream(ui);
					    File to_file = FileSizeFormatter.getAppFile("tmp/"+name);
					    // Any exception from opening or copying the stream lands in the catch
					    // below, which hides the progress view, shows a toast and finishes.
					    FileSizeFormatter.copyToFile(input,to_file);
					    filename = to_file.getAbsolutePath();
					}catch (Exception e) {
					    setProgressVisible(false);
						showMessage(com.velvatra.exfile.explorer.exmanager.R.string.msg_file_should_be_in_sdcard);
						finish();
						return;
					}
					setProgressVisible(false);

				}else{
				    if(filename.startsWith("file:///") || filename.startsWith("FILE:///"))
				        filename = filename.substring(7);
				}
			}
			if(!MimeUtils.isSupportedArchive(filename)){
				showMessage(MessageFormat.format(getString(com.velvatra.exfile.explorer.exmanager.R.string.msg_file_not_supported),
						PathUtils.getFileName(filename)));
				finish();
				return;
			}
			// CLEAR_TOP|SINGLE_TOP reuses an existing FileExplorerActivity in the task, which
			// receives the path through the same extra name.
			Intent intent = new Intent(this, FileExplorerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("archive_file_name", filename);
			startActivity(intent);
			finish();
			return;
		}
		
		private void showMessage(final int resId){
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ToastHelper.show(CompressionActivity.this, resId, Toast.LENGTH_SHORT);
					
				}});
		}
		
		private void showMessage(final String msg){
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ToastHelper.show(CompressionActivity.this, msg, Toast.LENGTH_SHORT);
					
				}});
		}
		private void setProgressVisible(final boolean flag){
		    runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    findViewById(com.velvatra.exfile.explorer.exmanager.R.id.progressView).setVisibility(flag ? View.VISIBLE : View.GONE);
                    
                }});
		}
        /**
         * Returns the provider's display name or null; only the first row is read, and the cursor
         * is closed in finally on every path.
         */
        private String getFileNameFromUri(Uri contentUri) {
            Cursor cursor = null;
            try {
                String[] projection = { OpenableColumns.DISPLAY_NAME };
                cursor = getContentResolver().query(contentUri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String displayName = cursor.getString(0);
                    if (displayName != null) {
                        // Keeps only the last path segment, e.g. "dir/x.gz" becomes "x.gz", and
                        // the check below rejects "", "." and "..", so the name stays a single
                        // file name inside tmp/.
                        displayName = new File(displayName).getName();
                        if (displayName.length() > 0 && !".".equals(displayName) && !"..".equals(displayName)) {
                            return displayName;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FileSizeFormatter.closeQuietly(cursor);
            }
            return null;
        }
}
