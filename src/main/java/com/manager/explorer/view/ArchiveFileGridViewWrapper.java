/*
 * Shows the entries of an archive file as a browsable grid page and opens or extracts the files
 * inside it. openPath either starts loading a different archive or moves to an entry of the one
 * already loaded. Loading runs off the UI thread: promptPasswordIfNeeded probes the format and may
 * ask for a password, then ArchiveOpenThread builds the model, sets currentDir to its root and
 * posts message 0 so the handler refreshes the list. Clicking a file either reuses a copy already
 * in extractedCache or extracts it through ExtractEntryDialog, whose message 1 carries the
 * extracted path to open. The fields archive, currentDir and password are written by worker
 * threads and read on the UI thread. cleanupCache deletes extracted copies and closes the archive
 * unless an extraction has set closeDeferred.
 */
package com.manager.explorer.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.ThemeVersion;
import com.manager.explorer.pop.app.IntentFactory;
import com.manager.explorer.pop.app.compress.ArchiveOutputDialog;
import com.manager.explorer.pop.app.compress.CompressCallback;
import com.manager.explorer.pop.app.compress.ExtractEntryDialog;
import com.manager.explorer.pop.app.compress.ExtractListener;
import com.manager.explorer.pop.app.compress.PasswordDialog;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.pop.view.utils.FileOpenHelper;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.CharsetConstants;
import com.manager.explorer.util.Logger;
import com.manager.explorer.util.MimeUtils;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;
import com.manager.explorer.util.TypedMap;
import com.manager.explorer.widget.ExplorerGridView;
import com.manager.fs.FileItem;
import com.manager.fs.impl.compress.ArchiveFileItem;
import com.manager.fs.util.FileSizeFormatter;
import com.manager.io.archive.sevenzip.SevenZipLoader;
import com.manager.io.archive.sevenzip.format.FormatProbe;
import com.manager.io.model.ArchiveEntryFile;

import controlfile.ArchiveConstants;
import controlfile.ArchiveFactory;
import controlfile.ArchiveModel;
import controlfile.PageHost;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchiveFileGridViewWrapper extends ExplorerPage {
	
	/**
	 * 压缩包文件对象
	 */
	private ArchiveModel archive = null;
	
	/**
	 * 当前显示的文件的绝对路径
	 */
	public String archivePath = null;
	
	/**
	 * 解压模式
	 */
	private int archiveMode;
	/**
	 * 为 true 时解压不再弹出选项对话框
	 */
	private boolean optionsKnown = false;
	
	/**
	 * Target folder for runExtraction, chosen in extractEntries by mode: 3 uses the path the user
	 * picked, 1 the archive's own folder, any other mode a folder named after the archive.
	 */
	private String destDir;
	
	/**
	 * Maps an entry path to its extracted copy, so clicking the same entry again opens the copy
	 * instead of extracting it again; cleanupCache deletes these files and empties the map.
	 */
	private Map<String, File> extractedCache = new HashMap<String, File>(10);
	
	
	/**
	 * Directory entry being listed; null until the loader assigns the archive root, and a path of
	 * "/" marks that root.
	 */
	private File currentDir;
	
	/**
	 * Entry path of the file clicked last; the handler uses it as the cache key when message 1
	 * arrives, so only one extraction result is tracked at a time.
	 */
	private String pendingPath = "";
	
	/**
	 * 编码
	 */
	public String encoding = CharsetConstants.NAMES[0];
	
	/**
	 * 使用的视图对象
	 */
	private ExplorerGridView gridView = null;
	
	/**
	 * gridview 选择条目
	 */
	private SparseBooleanArray selectedItems = new SparseBooleanArray();
	
	/**
	 * True while runExtraction's job is running; cleanupCache then leaves the archive open and the
	 * job's onFinished closes it if the page was closed meanwhile.
	 */
	protected boolean closeDeferred = false;
	
	/**
	 * Loader currently running; cancel only sets a flag, which the loader checks between its steps
	 * before it changes currentDir or posts messages.
	 */
	private ArchiveOpenThread loaderThread = null;
	
	/**
	 * Password accepted by the prompt; the loader applies it to the model, and the extract dialog
	 * and CompressCallback receive it.
	 */
	protected String password;
	
	/**
	 * listener called when archive model is loaded.
	 *
	 */
	private LoadCallback loadListener;
	
	/**
	 * Built on the first encrypted click and reused for later clicks.
	 */
	private PasswordDialog passwordDialog;
	
	/**
	 * Built lazily on the first file click and set to null when a different archive is opened.
	 */
	private ExtractEntryDialog extractDialog;
	
	public ArchiveFileGridViewWrapper(Activity context, PageHost host, ExplorerOptions settings){
		super(context, host, settings, false);
		// Grid clicks go to onEntryClicked with the item at that position.
		setOnItemClickListener(new FeaturedGridViewWrapper.OnItemClickListener() {
			@Override
			public void onItemClick(RecyclerView parent, View view, int position) {
				FileItem item = getItem(position);
				onEntryClicked(item, view, position);
			}
		});

		// Message 1 means an entry was extracted and obj is its path, 2 means obj is error text
		// for a toast, 0 means loading finished; a NullPointerException raised while handling,
		// such as from a null obj, is ignored.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {				
					if( 1 == msg.what ){
						if( extractDialog!=null ){
							extractDialog.dismiss();
						}
						
						// Keyed by pendingPath, the entry clicked last, rather than by anything in
						// the message.
						extractedCache.put(pendingPath, new File(msg.obj.toString()));						
						openWithExternalApp(msg.obj.toString());
					}else if( 2 == msg.what ){
						ToastHelper.show(ArchiveFileGridViewWrapper.this.context, msg.obj.toString(), Toast.LENGTH_SHORT);
						showContent();
					}else if( msg.what == 0 ){
						refresh();
					}
				} catch (NullPointerException e) { }
			}
		};
		
		gridView = new ExplorerGridView(this.context){
		};
	}
	
	
	/**
	 * open archive file
	 */
	@Override
	public void openPath(String path, TypedMap bookmarks) {
		// A full load happens when nothing is shown yet or the archive key of the new path
		// differs; otherwise only the directory inside the loaded archive changes.
		if( currentPath==null || !PathUtils.getArchiveKey(currentPath).equals(PathUtils.getArchiveKey(path)) ){
			if( extractDialog!=null ){
				extractDialog = null;
			}
			
			// the archive shown so far is let go while archivePath still names it
			if( loaderThread!=null ){
				loaderThread.cancel();
			}		
			
			if( archive!=null ){
				cleanupCache();
			}
			
			this.archivePath = path;
			this.currentPath = path;
			
			if( pathListener!=null ){
				pathListener.onPathChanged(getCurrentPath(), true);
			}	
			
			showProgress(getStringRes(R.string.wait_loading_file));
						
			// Path of the archive file on disk, without the entry part.
			final String target = PathUtils.getArchiveFilePath(archivePath);
			// The password probe may open the archive, so it runs on a new thread; a false result
			// means it started neither a dialog nor a loader, so the loader is started here.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if( promptPasswordIfNeeded(target)==false ){
						loaderThread = new ArchiveOpenThread();
						loaderThread.start();
					}
				}
			}).start();			
		}else{
			this.currentPath = path;
			try {
				// The archive root maps to "/", any other path to its entry path inside the
				// archive.
				String rootPath = PathUtils.isArchiveRoot(path)?"/":PathUtils.getEntryPath(path);
				
				// Returns without a refresh while no model has been assigned yet; the loader's
				// message 0 lists the root later.
				if(archive==null){
					return;
				}
				
				// An unknown entry leaves currentDir as it was, and reloadList rebuilds
				// currentPath from currentDir, so the listing and the path stay on the previous
				// directory.
				File file = archive.getEntry(rootPath);
				if( file!=null ){
					currentDir = file;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			refresh();
					
			if( pathListener!=null ){
				pathListener.onPathChanged(getCurrentPath(), true);
			}
		}		
	}

	/**
	 * Changes currentDir without refreshing; currentPath becomes the entry's absolute path, not
	 * the archive*entry form that reloadList builds.
	 */
	public void selectEntry(String name) {
		try {
			File dir = archive.getEntry(name);
			if( dir!=null ){
				currentDir = dir;
				currentPath = currentDir.getAbsolutePath();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * load an archive file
	 * */
	public void load(LoadCallback listener) {
		// Kept for the loader, whose finally block calls it after every attempt, whether it
		// succeeded or failed.
		this.loadListener = listener;

		showProgress(getStringRes(R.string.wait_loading_file));
		
		if( loaderThread!=null){
			loaderThread.cancel();
		}		
		
		if( archive!=null ){
			cleanupCache();
		}
		
		final String target = PathUtils.getArchiveFilePath(archivePath);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if( promptPasswordIfNeeded(target)==false ){
					loaderThread = new ArchiveOpenThread();
					loaderThread.start();
				}				
			}
		}).start();
	}
	
	
	/**
	 * determines if the archive supports password, then shows a password dialog
	 */
	private boolean promptPasswordIfNeeded(String target) {
		boolean isPasswordNeeds = MimeUtils.isEncryptableArchive(target);
		// endsWith("") holds for every string, so each target not already known as encryptable is
		// probed by FormatProbe with automatic format detection.
		if( isPasswordNeeds==false && target.toLowerCase().endsWith("")){
			FormatProbe checker = new FormatProbe(target, "AUTO", null);
			isPasswordNeeds = checker.supportsPassword();
		}
		
		try{
			if( isPasswordNeeds ){
				// This instance only tests encryption and checks passwords; the loader opens the
				// archive again on its own.
				final ArchiveModel archive = ArchiveFactory.open(target, encoding, true);
				if( archive.isEncrypted() ){
					StringUtils.postToMain(new Runnable() {
						@Override
						public void run() {
							final PasswordDialog dialog = new PasswordDialog(context, false, true);
							dialog.setButton(AlertDialog.BUTTON_POSITIVE, getStringRes(R.string.confirm_ok), new DialogInterface.OnClickListener() {								
								@Override
								public void onClick(DialogInterface dialog1, int which) {
									String password = dialog.getPassword();
									// A wrong password keeps the dialog open with a toast; a right
									// one is stored on the page before the loader starts, so the
									// loader can apply it.
									if( archive.checkPassword(password) ){
										ArchiveFileGridViewWrapper.this.password = password;
										dialog.dismiss();
										loaderThread = new ArchiveOpenThread();
										loaderThread.start();
									}else{
										ToastHelper.show(context, R.string.msg_wrong_password, Toast.LENGTH_LONG);
									}
								}
							});
							
							dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getStringRes(R.string.confirm_cancel), new DialogInterface.OnClickListener() {								
								@Override
								public void onClick(DialogInterface dialog1, int which) {
									dialog.dismiss();
									// Cancelling the password closes this whole page.
									FileExplorerActivity.getInstance().closePage(ArchiveFileGridViewWrapper.this);
								}
							});
							
							dialog.show();
						}
					});
				}else{
					// A format that can hold a password but is not encrypted is loaded from here,
					// and the true result stops the caller from starting a second loader.
					loaderThread = new ArchiveOpenThread();
					loaderThread.start();
				}
			}else{
				return false;
			}
		}catch(IOException e){
			e.printStackTrace();
			// The loader opens the archive again and shows why it can't be read.
			return false;
		}	
		
		return true;
	}


	@SuppressLint("NewApi")
	private void openWithExternalApp(String entpath) {
		try {
			// Files with a known extension but no MIME type index are handed to
			// FileOpenHelper.openDirectly instead of an intent.
			if( PathUtils.hasKnownExtension(entpath) && MimeUtils.getTypeIndex(entpath)==-1 ){
				Activity activity = getActivity();
				if(activity != null) {
					FileOpenHelper.openDirectly(activity, entpath);
				}
				return;
			}
			
			Intent i = IntentFactory.createIntent(context, entpath);
			if( i==null ){
				ToastHelper.show(context, getTextRes(R.string.app_type_error), Toast.LENGTH_SHORT);
				return;
			}
			
			// APK intents are started directly
			if( MimeUtils.isApk(entpath) ){
				startSafely(i);
			}else{
				// Any explicit component set by IntentFactory is dropped before
				// FileOpenHelper.openWith receives the intent.
				i.setComponent(null);
				
				Activity activity = getActivity();
				if(activity != null) {
					FileOpenHelper.openWith(activity, i, entpath);
				}
			}
		} catch (Exception e) {
			// A missing handler app shows the app type error; any other exception shows the
			// generic message followed by the exception text.
			if( e instanceof ActivityNotFoundException ){
				ToastHelper.show(context,  getTextRes(R.string.app_type_error), Toast.LENGTH_SHORT);
			}else{
				String safemsg = getStringRes(R.string.msg_operation_exception);
				ToastHelper.show(context,  safemsg + "" + e.getMessage(), Toast.LENGTH_SHORT);
			}
		}		
	}

	@Override
	public FileItem peekParent() {
		if (currentDir != null && !"/".equals(currentDir.getPath())) {
			return this.navigateUp();
		}else{
			return null;
		}
	}

	@Override
	public FileItem navigateUp() {
		// The root entry has path "/", so going up stops there; otherwise the parent comes from
		// getParentFile and the page is relisted.
		if(currentDir != null && !"/".equals(currentDir.getPath())) {
			currentDir = currentDir.getParentFile();
			refresh();
			
			if( pathListener!=null ){
				pathListener.onPathChanged(getCurrentPath(), true);
			}
			
			return new ArchiveFileItem(currentDir);
		}
		return null;
	}

	@Override
	public void refresh() {
		reloadList(false);
	}

	@Override
	public void reloadList(boolean back) {
		if(currentDir == null) {
			return;
		}
		this.currentPath = (currentDir==null || "/".equals(currentDir.getPath()))?this.archivePath:(this.archivePath + "*" + currentDir.getPath());
		selectedItems.clear();
		// Clears the inherited items field; the local list declared below shadows it and feeds
		// showEntries, which refills the field.
		items.clear();
		
		File[] files = currentDir.listFiles();
		List<FileItem> items = new ArrayList<FileItem>();
		for( File item: files ){
			items.add(new ArchiveFileItem(item));
		}
		
		showEntries(items);
		showContent();
	}

	@Override
	public boolean isProgressVisible() {
		return progressView.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Opens and loads the archive off the UI thread; the cancelled flag is checked after each slow
	 * step so a superseded load stops early.
	 */
	class ArchiveOpenThread extends Thread {
		boolean cancelled = false;
		
		@Override
		public void run() {
			// A null handler type means the first attempt uses the factory's own choice; the
			// retries below pass the 7-Zip type.
			openArchive(PathUtils.getArchiveFilePath(archivePath), null);
		}
		
		private void openArchive(final String target, final String jarPath) {
			try {
				archive = ArchiveFactory.open(target, encoding, true, jarPath);
				// Empties this archive's temp folder once the model exists and its path is known.
				ensureTempDir();
				if( cancelled ){
					return;
				}
				if( password!=null ){
					archive.setPassword(password);
				}
				archive.load();
				if( cancelled ){
					return;
				}
				
				currentDir = archive.getRoot();
				if( cancelled ){
					return;
				}			

				// Message 0 makes the handler refresh on its own thread, listing the root set
				// above.
				messageHandler.sendEmptyMessage(0);
			} catch (Throwable e) {
				Logger.error("ArchiveFileGridViewWrapper", "Failed to open the archive file: "+target, e);
				if( cancelled ){
					return;
				}
				
				String errorMsg = e.getMessage();
				if( errorMsg!=null ){
					// The _STRENGTH marker is excluded here because contains would match it too; a
					// message holding only "NOT_SUPPORTED_ENC_ALG" triggers the 7-Zip retry.
					if( errorMsg.contains("NOT_SUPPORTED_ENC_ALG") && !errorMsg.contains("NOT_SUPPORTED_ENC_ALG_STRENGTH") ){
						//we load 7zip plugin and try again
						if( SevenZipLoader.load(null, SevenZipLoader.DEFAULT) ){
							// The nested attempt has its own finally block, so the load listeners
							// are posted once per attempt.
							openArchive(target, ArchiveConstants.SEVEN_ZIP_TYPE);
							return;
						}else{
							errorMsg = errorMsg.replaceAll("NOT_SUPPORTED_ENC_ALG", getStringRes(R.string.msg_not_supported_crypto_alg));
						}
					}else if( errorMsg.contains("NOT_SUPPORTED_ENC_ALG_STRENGTH") ){
						errorMsg = errorMsg.replaceAll("NOT_SUPPORTED_ENC_ALG_STRENGTH", getStringRes(R.string.msg_not_supported_crypto_alg_strength));
					}else if( errorMsg.contains("not a WinZip AES") ){
						//we load 7zip plugin and try again
						if( SevenZipLoader.load(null, SevenZipLoader.DEFAULT) ){
							openArchive(target, ArchiveConstants.SEVEN_ZIP_TYPE);
							return;
						}else{
							errorMsg = getStringRes(R.string.msg_not_supported_crypto_alg);
						}						
					}else if( errorMsg.contains("rarEncryptedException") ){
						//we load 7zip plugin and try again
						if( SevenZipLoader.load(null, SevenZipLoader.DEFAULT) ){
							// An encrypted RAR goes through the password prompt again; when the
							// prompt takes over, no retry happens here.
							if( promptPasswordIfNeeded(target)==false ){
								openArchive(target, ArchiveConstants.SEVEN_ZIP_TYPE);
							}
							return;
						}else{
							errorMsg = getStringRes(R.string.msg_not_supported_crypto_alg);
						}						
					}else if( errorMsg.contains("Permission denied") && PathUtils.isSystemPath(target)==false){
						errorMsg = getStringRes(R.string.permission_denied_compress_decompress);
					}
				}
				String errorStr = errorMsg + ": " + target;
				// Message 2 shows the text plus the archive path as a toast and leaves the
				// progress view.
				messageHandler.sendMessage(messageHandler.obtainMessage(2,  errorStr));
			} finally {
				// Runs after success, failure and every cancelled return, so listeners always hear
				// that the attempt ended.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if( ArchiveFileGridViewWrapper.this.loadListener!=null ){
							ArchiveFileGridViewWrapper.this.loadListener.onLoaded(ArchiveFileGridViewWrapper.this);
						}			

						if( pageListener!=null ){
							pageListener.onPageLoaded(ArchiveFileGridViewWrapper.this, true);
						}
					}
				});
			}
		}
		
		protected void cancel() {
			cancelled = true;
		}
	}
	
	/**
	 * show the file list, or an empty message when there are no entries
	 */
	protected void showEntries(List<FileItem> entries) {
		showContent();
		appendItems(entries);
		
		if( items.size()==0 ){
			if( PathUtils.isVirtualPath(getCurrentPath()) ){
				if( PathUtils.isType3Path(getCurrentPath()) ){
					showEmptyTextResId(R.string.list_empty_bt);
				}else{
					showEmptyTextResId(R.string.list_empty);
				}				
			}else{
				if( !android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ){
					showEmptyTextResId(R.string.sdcard_unmounted);
				}else{
					showEmptyTextResId(R.string.folder_empty);
				}
			}
		}else{
			setItems(items);
		}

	}

	@Override
	public String getCurrentPath() {
		return currentPath;
	}
	
	/**
	 * Directories are entered in place; nested archives are refused; other files open from their
	 * extracted copy or go through the extract dialog.
	 */
	protected void onEntryClicked(FileItem item, View view, int position) {
		final File file = ((ArchiveFileItem) item).getFile();
		String path = file.getPath();
		if (file.isDirectory()) {
			currentDir = file;
			refresh();
			
			if( pathListener!=null ){
				pathListener.onPathChanged(getCurrentPath(), true);
			}
		} else {
			// 不支持直接打开压缩包内的压缩包
			if(MimeUtils.isArchive(file.getName())) {
				ToastHelper.show(context, getTextRes(R.string.msg_can_not_open_nested_zip),
						Toast.LENGTH_SHORT);
			} else {
				File cache = extractedCache.get(path);
				if( cache==null ){
					pendingPath = path;
					if( extractDialog==null ){
						extractDialog = new ExtractEntryDialog(this, context, messageHandler, archive);
					}
					// Files listed from the model are ArchiveEntryFile instances, which carry the
					// encryption flag used below.
					final ArchiveEntryFile entryFile = (ArchiveEntryFile)file;
					extractDialog.setEntryPath(pendingPath);
					extractDialog.setEntry(entryFile);
					// With a password already known, extraction starts at once without asking.
					if( password!=null ){
						extractDialog.setPassword(password);
						if( StringUtils.isActivityValid(context) ){
							extractDialog.show();
						}
					}else{
						if( passwordDialog==null ){
							passwordDialog = new PasswordDialog(context, false, true);
							passwordDialog.setButton(AlertDialog.BUTTON_POSITIVE, getStringRes(R.string.confirm_ok), new DialogInterface.OnClickListener() {								
								@Override
								public void onClick(DialogInterface dialog1, int which) {
									// The typed password goes only to the extract dialog; the
									// page's password field stays null.
									extractDialog.setPassword(passwordDialog.getPassword());
									
									if( StringUtils.isActivityValid(context) ){
										extractDialog.show();
									}
									
									passwordDialog.dismiss();
								}
							});
							passwordDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getStringRes(R.string.confirm_cancel), new DialogInterface.OnClickListener() {								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									passwordDialog.dismiss();									
								}
							});
						}
						// The password dialog appears only for an encrypted entry when the extract
						// dialog still needs a password or none has been typed yet.
						if( entryFile.isEncrypted() && (extractDialog.needsPassword()||passwordDialog.hasPassword()==false) ){
							passwordDialog.show();
						}else{
							if( StringUtils.isActivityValid(context) ){
								extractDialog.show();
							}
						}
					}
				}else{
					openWithExternalApp(cache.getAbsolutePath());
				}				
			}
		}
	}	
	
	/**
	 * The temp folder is TEMP_DIR plus a safe form of the archive's file name, and it is emptied;
	 * without a model nothing happens.
	 */
	private void ensureTempDir() {
		if( archive!=null ){
			File tmpdir = FileSizeFormatter.getFile(ThemeVersion.TEMP_DIR+"/"+PathUtils.toSafeName(PathUtils.getFileName(archive.getPath())));
			FileSizeFormatter.clearDirectory(tmpdir);
		}
	}
	
	/**
	 * The output dialog is skipped once a previous choice came back with askMore set to true.
	 */
	public void extractEntries(List<FileItem> entries, boolean overwrite) {
		clearSelection();
		
		final String path = PathUtils.getArchiveFilePath(archivePath);
		
		if( optionsKnown ){
			runExtraction(entries, overwrite);
		}else{
			new ArchiveOutputDialog(context, true, path, encoding, null, new ArchiveOutputDialog.OutputCallback() {
				@Override
				public void onOutputChosen(ArchiveOutputDialog dialog, ArchiveOutputDialog.OutputOptions settings) {
					// A null result means the dialog was dismissed, so nothing is extracted.
					if (settings != null) {
						File file = new File(path);
						optionsKnown = settings.askMore;
						archiveMode = settings.mode;
						encoding = settings.charset;
						if( 3==archiveMode ){
							destDir = settings.path;
						}else if( 1==archiveMode ){
							destDir = file.getParent();
						}else{
							// For "/sdcard/a.zip" this is "/sdcard/" followed by
							// FileSizeFormatter.getBaseName of the path.
							destDir = file.getParent()+"/"+FileSizeFormatter.getBaseName(path);
						}

						runExtraction(entries, overwrite);
					}
				}
			}).show();
		}		
	}
	
	/**
	 * Passes the chosen mode, destination, charset and password with the selected entry paths to
	 * CompressCallback.
	 */
	private void runExtraction(List<FileItem> entries, boolean overwrite) {
		final String path = PathUtils.getArchiveFilePath(archivePath);
		
		List<String> paths = new ArrayList<String>();
		for(int i=0; i<entries.size(); i++) {
			paths.add(entries.get(i).getPath());
		}
		
		CompressCallback callback = new CompressCallback(this, context, path, encoding, destDir, password==null?null:password, paths, overwrite, true, archiveMode, null);
		// closeDeferred keeps cleanupCache from closing the archive mid-extraction; onFinished
		// closes it if the page was closed in the meantime.
		callback.setExtractListener(new ExtractListener() {
			@Override
			public void onStarted() {
				closeDeferred = true;
			}

			@Override
			public void onFinished() {
				closeDeferred = false;
				if( isClosed() ){
					closeArchive();
				}
			}
		});
		callback.start();		
	}
	
	
	
	@Override
	public void onDetach() {
		cleanupCache();
		super.onDetach();
	}

	/**
	 * Deletes extracted copies, empties the temp folder, deletes a temporary archive copy named by
	 * the launching intent, then closes the model unless an extraction is running.
	 */
	private void cleanupCache() {
		for( File f : extractedCache.values() ){
			if( f.exists() ){
				f.delete();
			}
		}
		
		extractedCache.clear();
		
		ensureTempDir();
		
		// remove temp file if needed
		boolean tempFile = false;
		Activity activity = getActivity();
		if( activity!=null ){
			// only the archive that the intent handed in is a temporary copy
			tempFile = activity.getIntent().getBooleanExtra("isTmpFile", false)
					&& TextUtils.equals(PathUtils.getArchiveFilePath(activity.getIntent().getStringExtra("archive_file_name")),
						PathUtils.getArchiveFilePath(archivePath));
		}
		if( tempFile ){
			String tmpPath = PathUtils.getArchiveFilePath(archivePath);
			// A null archive path returns here, before closeArchive is reached.
			if( tmpPath==null ){
				return;
			}
			
			File tmp = new File(tmpPath);
			tmp.delete();
			// The parent folder is removed only if it is empty, as File.delete does not remove a
			// folder that still has files.
			tmp.getParentFile().delete();
		}
		
		if( closeDeferred==false ){
			closeArchive();
		}
	}
		
	/**
	 * Stops, releases and then closes the model; the archive field keeps the closed model.
	 */
	protected void closeArchive() {
		if( archive!=null ){
			archive.stop();
			archive.release();
			try {
				archive.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}	
	
	public File getCurrentDir() {
		return currentDir;
	}

	public ArchiveModel getArchive() {
		return archive;
	}
	
	/**
	 * Assigned in the constructor and used by the loader and the extract dialog to post results to
	 * the UI.
	 */
	private Handler messageHandler;
	
	/**
	 * Called when archive model ready
	 *
	 */
	public static interface LoadCallback {	
		/**
		 * callback when the model is loaded
		 */
		void onLoaded(ArchiveFileGridViewWrapper container);
	}	
}
