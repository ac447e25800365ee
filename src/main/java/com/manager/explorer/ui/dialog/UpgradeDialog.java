/*
 * Runs an update popup through four states: checking (1), checked (2), downloading (3) and
 * downloaded (4). In state 1 it starts checkUpdate. The network callbacks post message 6 on
 * failure, or 7 with the parsed UpdateInfo, to messageHandler, which sets updateResult and redraws
 * through updateView. The Upgrade button then opens the market page. When no market is available
 * it starts a download instead, or re-shows one already running, using a task id kept in a static
 * field across dialogs. Static helpers also run a silent check at start and log show and click
 * events.
 */
package com.manager.explorer.ui.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.DownloaderActivity;
import com.manager.explorer.pop.app.IntentFactory;
import com.manager.explorer.pop.app.ShowDialogActivity;
import com.manager.explorer.pop.app.messagebox.UpdateNoticeManager;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.view.AppInfo;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.notification.NotificationItem;
import com.manager.explorer.ui.notification.ProgressNotifier;
import com.manager.explorer.util.NetworkTask;

import controlfile.DownloadTask;
import controlfile.FileTask;
import controlfile.TaskStatusListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

public class UpgradeDialog { 

	View view;
	private LinearLayout rootLayout;
	private ProgressBar checkingProgress = null;
	private ProgressBar downloadProgress = null;
	private	LinearLayout autoConfigLayout = null;
	private LinearLayout progressTextLayout;
	private TextView infoText;
	private ImageView autoCheckBox = null;
	private int state = 1; // 1 checking, 2 checked, 3 downloading, 4 downloaded
	/**
	 * 0 up to date, 1 newer version found, 2 network error; set by messageHandler or passed into
	 * the constructor as r.
	 */
	private int updateResult = 0;
	/**
	 * Compared against 9, the same code messageHandler uses for a finished download.
	 */
	private int downloadResult = 0;
	private boolean autoCheckEnabled = false;
	private TextView sizeText;
	private TextView percentText;
	private PopupDialog dialog;
	private NetworkTask downloadTask = null;
	private boolean destroyed = false;
	private Context context;
	private String marketUrl = null;
	private List<String> downloadUrls = null;
	private String checkUrl = null;
	
	/**
	 * Meant for state 1: initView calls updateView, which starts the query to url at once.
	 */
	public UpgradeDialog(Context context, int state, String url) {
		this.context = context;
		this.state = state;
		this.checkUrl = url;
		initView(0);
	}
	
	public UpgradeDialog(Context context, int state, UpgradeDialog.UpdateInfo info, int r) {
		this(context, state, info, r, 0);
	}
	
	/**
	 * info.urls must be non-null; its entries are copied into a new list. A titleId of 0 keeps the
	 * default upgrade title.
	 */
	public UpgradeDialog(Context context, int state, UpgradeDialog.UpdateInfo info, int r, int titleId) {
		this.context = context;
		this.state = state;
		this.marketUrl = info.market;
		downloadUrls = new ArrayList<String>();
		downloadUrls.addAll(info.urls);
		this.updateResult = r;
		initView(titleId);
	}

	private void initView(int titleId) {
		
		view = ThemedLayoutInflater.wrap(context).inflate(R.layout.filemgr_upgrade, null);
		rootLayout = (LinearLayout)view.findViewById(R.id.filemgr_upgrade_layout);
		checkingProgress = (ProgressBar)view.findViewById(R.id.upgrade_checking);
		downloadProgress = (ProgressBar)view.findViewById(R.id.upgrade_download_progress);
		autoConfigLayout = (LinearLayout)view.findViewById(R.id.upgrade_auto_cfg_layout);
		progressTextLayout = (LinearLayout)view.findViewById(R.id.upgrade_download_progresss_text_layout);
		infoText = (TextView)view.findViewById(R.id.upgrade_show_info);
		autoCheckBox = (ImageView)view.findViewById(R.id.upgrade_disable_auto_check);
		sizeText = (TextView)view.findViewById(R.id.upgrade_download_size);
		percentText = (TextView)view.findViewById(R.id.upgrade_download_percent);
		
		// The bar runs from 0 to 1000, so progress must be scaled to that range rather than to
		// 100.
		downloadProgress.setMax(1000);
		
		// updateView replaces these two buttons with a single Cancel button in states 1 and 3.
		dialog = new PopupDialog.DialogBuilder(context)
			.setTitle(titleId == 0 ? R.string.recommend_button_upgrade : titleId)
			.setContentView(view)
			.setPositiveButton(R.string.recommend_button_upgrade, confirmListener)
			.setNegativeButton(R.string.confirm_cancel, cancelListener)
			.create();
		
		autoCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ( destroyed )
					return;
				
				// Only flips the flag and swaps the checkbox image.
				autoCheckEnabled = !autoCheckEnabled;
			
				if (autoCheckEnabled) {
					autoCheckBox.setImageResource(R.drawable.popupbox_checkbox_checked);
				} else {
					autoCheckBox.setImageResource(R.drawable.popupbox_checkbox_unchecked);
				}
			}
		});
		updateView();
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}
	

	public void hideAutoConfig() {

		if (view == null)
			return;

		// Looks up the same view that is already held in autoConfigLayout.
		View autoCfgLayout = view.findViewById(R.id.upgrade_auto_cfg_layout); 
		autoCfgLayout.setVisibility(View.GONE);
	}

	
	/**
	 * Shows the dialog and reports the showing.
	 */
	public void reportShown() {
		dialog.show();
		// Logged under the label "show" by reportStatistic.
		reportStatistic("update_dialog_show");
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
	
	
	/**
	 * A no-argument Handler, so messages from the network callbacks are handled on the thread that
	 * built the dialog. The codes are 6 check failed, 7 check done, 8 download progress, 9
	 * download succeeded and 10 download failed.
	 */
	private Handler messageHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 6) {
				state = 2;
				updateResult = 2;
				updateView();
			} else if (msg.what == 7) {
				state = 2;
				UpdateInfo appInfo = (UpdateInfo)msg.obj;
				// A null result, from an empty response or unparsable JSON, is shown as already up
				// to date rather than as an error.
				if (appInfo == null) {
					state = 2;
					updateResult = 0;
					updateView();
					return;
				}
				int currVer = AppInfo.getVersionCode();
				int newVer = 0;
				
				try {
					// A version that is not an integer leaves newVer at 0, which reads as no
					// update. For example, installed 100 with "105" gives updateResult 1, while
					// "100" or "x" gives 0.
					newVer = Integer.valueOf(appInfo.version);
				} catch (Exception e) {
				}
				if (currVer < newVer) {
					updateResult = 1;
				} else {
					updateResult = 0;
				}
				marketUrl = appInfo.market;
				downloadUrls = appInfo.urls;
				
				// remember when the update check was done
				AppSettings.getInstance().setLastUpdateCheckTime( new Date().getTime() );
				updateView();
			} else if (msg.what == 8) {
				// Reads the two progress values stored as Longs on downloadTask and forwards them
				// to the progress notification.
				long t = (Long)(downloadTask.userData);
				long s = (Long)(downloadTask.extraData);
				ProgressNotifier.getInstance(FileExplorerApplication.getInstance()).updateProgress(t, s);
			} else if ( msg.what == 9 ) {
				ProgressNotifier.getInstance(FileExplorerApplication.getInstance()).notifySuccess();
			} else if ( msg.what == 10 ) {
				ProgressNotifier.getInstance(FileExplorerApplication.getInstance()).notifyFailure();
			}
		}
	};
	
	private void updateView() {
		if ( destroyed )
			return;
		
		// Each call in state 1 starts another network check, so the state must leave 1 before
		// updateView runs again, as messageHandler does.
		if ( state == 1 ) { 		// checking
			infoText.setText(getText(R.string.upgrade_checking));
			checkingProgress.setVisibility(View.VISIBLE);
			downloadProgress.setVisibility(View.GONE);
			autoConfigLayout.setVisibility(View.GONE);
			progressTextLayout.setVisibility(View.GONE);
			dialog.setSingleButton(getText(R.string.confirm_cancel), cancelListener);
			
			checkUpdate(messageHandler, checkUrl);
			
		} else if ( state == 2 ) { 			// check finished
			checkingProgress.setVisibility(View.GONE);
			progressTextLayout.setVisibility(View.GONE);
			downloadProgress.setVisibility(View.GONE);
			if ( updateResult == 0 )  {
				infoText.setText(getText(R.string.upgrade_is_latest));
			}else if ( updateResult == 1) {
				infoText.setText(getText(R.string.upgrade_found_update));
				// Only the found-update case restores two buttons. Coming from state 1, the
				// up-to-date and network-error cases keep its single Cancel button.
				dialog.setConfirmButton(getText(R.string.recommend_button_upgrade), confirmListener);
				dialog.setCancelButton(getText(R.string.confirm_cancel), cancelListener);
				
				dialog.getConfirmButton().requestFocus();
			}else if ( updateResult == 2 ) { 	// net error
			    infoText.setText(getText(R.string.upgrade_net_error));
				
			}
			
		} else if ( state == 3 ) { 	// download
			infoText.setText(getText(R.string.progress_downloading));
			progressTextLayout.setVisibility(View.VISIBLE);
			downloadProgress.setVisibility(View.VISIBLE);
			autoConfigLayout.setVisibility(View.GONE);
			dialog.setSingleButton(getText(R.string.confirm_cancel), cancelListener);
		}else if ( state == 4 ) {	// download finished, install
			if (downloadResult == 9) {
				infoText.setText(getText(R.string.upgrade_download_ok));
				dialog.setConfirmButton(getText(R.string.button_install), confirmListener);
				dialog.setCancelButton(getText(R.string.confirm_cancel), cancelListener);
				dialog.getConfirmButton().requestFocus();
			} else {
				infoText.setText(getText(R.string.recommend_button_download_fail));
			}
		}
					
	}

	/*
	 *  OnClick function of update dialog's positive button
	 *  */
	private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			// A click in state 2 is always logged, even when no update was found.
			if ( state == 2 ) { // 已经做完检查
				if ( updateResult == 1 ) { // 检查到新版本
					// State 3 is set without a redraw. A true return from openUpdateLink means a
					// download dialog took over, so this popup closes; false means the market
					// branch already dismissed it or the failure text is now shown.
					state = 3;
					if ( openUpdateLink()  ) {
						UpgradeDialog.this.dismiss();
					}
				}
				reportStatistic("update_dialog_click");
			} else if ( state == 4) {
				if (downloadResult == 9) { // 下载成功
					Intent i = IntentFactory.getInstallIntent(context, 
						downloadTask.getFilePath());
					context.startActivity(i);
					UpgradeDialog.this.dismiss();
				}
			} else {
				UpgradeDialog.this.dismiss();
			}
		}
	};
	
	/*
	 *  OnClick function of update dialog's negative button
	 *  */
	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			// Only a download in progress is cancelled before closing.
			if ( state == 3 && downloadTask != null ) {
				downloadTask.cancel();
			}
			UpgradeDialog.this.dismiss();
		}
	};
	
	/**
	 * The id of the last download seen running, or -1 for none. Being static, it outlives this
	 * dialog, so a later dialog can re-open the same download instead of starting another.
	 */
	private static long downloadTaskId = -1;
	/* 打开更新链接
	 *  */
	private boolean openUpdateLink() {
		try {
			// try to open the market page
			if (!FileExplorerApplication.getInstance().isMarketAvailable()) {
				// Throwing here sends the no-market case into the same fallback as a failed market
				// launch.
				throw new ActivityNotFoundException();
			}

			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(marketUrl));
			if ( context instanceof FileExplorerActivity ) {
				((FileExplorerActivity)context).startActivity( i );
			} else {
				context.startActivity(i);
			}
			dismiss();
			// Returns false because this branch has already dismissed the popup.
			return false;
		} catch (ActivityNotFoundException e) {
			// Only the first download URL is used.
			String url = downloadUrls.get(0);
			// If DownloadTask still finds the recorded id, ShowDialogActivity is opened for that
			// task, with its id and title as extras, instead of starting a new download.
			if (downloadTaskId != -1 && DownloadTask.findById(downloadTaskId) != null) {
				Intent i = new Intent();
				i.setClassName(context.getPackageName(), ShowDialogActivity.class.getName());
				i.putExtra("task_id", downloadTaskId);
				i.putExtra("task_title",context.getString(R.string.action_download));
				context.startActivity(i);
				
				return true;
			}
			
			
			// download and install
			String path = AppSettings.getInstance().getDownloadPath();
			
			// The cast requires an Activity context; anything else throws, and the generic catch
			// below shows the failure text.
			DownloaderActivity.buildLocalDownloadDialog((Activity)context, path, url, new TaskStatusListener() {
				
				@Override
				public void onTaskStatusChange(DownloadTask task, int oldStatus, int newStatus) {
					// status 4: succeeded
					if ( newStatus == 4 ) {
						String path = ((FileTask)task).getFilePath();
						Intent intent = IntentFactory.getInstallIntent(context, path);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						
						
						// Cancels the stored notification for this task id, if there is one, once
						// the installer has been started.
						NotificationItem notification = DownloadNotificationHolder.notifications.get(task.getId());
						if (notification != null) {
							// 取消下载成功通知
							notification.cancel();
						}
						
					// status 2: running
					} else if ( newStatus == 2 ) {
						// Recording the id while the task runs lets a later click find this
						// download through DownloadTask.findById.
						downloadTaskId = task.getId();
					}
						
				}
			}, false, null, false, null, true);
			return true;
		} catch (Exception e){
			e.printStackTrace();
			// Any other failure keeps the dialog open with the download-failed text and returns
			// false.
			infoText.setText(getText(R.string.recommend_button_download_fail));
			return false;

		}
	}


	/**
	 * 获取字符资源
	 */
	private String getText(int id) {

		return context.getString(id);
	}
	
	public static class UpdateInfo {
		
		public String version;
		public String market;
		public List<String> urls;
	}
	
	
	/**
	 * 检查更新版本信息
	 * @param handler 异步任务结束，通过此handler向UI线程发消息
	 * @param queryUrl 查询的链接
	 */
	public static void checkUpdate(final Handler handler, String queryUrl) {
		final NetworkTask downloadTask = new NetworkTask(queryUrl);
		downloadTask.requestType = 1;
		downloadTask.userData = handler;

		// The task is its own callback target, so each callback receives it as dd and gets the
		// handler back from userData.
		downloadTask.setCallbackTarget(downloadTask);

		downloadTask.setCallback(new NetworkTask.TaskCallback() {

			@Override
			public void onStarted(Object config) {

			}

			@Override
			public void onProgress(Object dd, long receivedSize, long fileSize) {

			}

			@Override
			public void onFailed(Object dd,
						  Throwable e) {
				NetworkTask task = (NetworkTask)dd;
				Handler h = (Handler)task.userData;
				// Message 6 carries whether the task was cancelled as a Boolean; messageHandler
				// does not read it.
				h.sendMessage(h.obtainMessage(6, task.isCancelled()));
			}

			@Override
			public void onFinished(Object dd) {
				NetworkTask task = (NetworkTask) dd;
				String result = task.getResponse();
				UpdateInfo info = null;
				// A null response skips parsing and sends message 7 with a null UpdateInfo.
				if (result != null) {
					info = parseUpdateInfo(result);
				}
				Handler h = (Handler) task.userData;
				h.sendMessage(h.obtainMessage(7, info));
			}
		});
		downloadTask.start();
	}

	/**
	 * The update check at start: asks the server of the "update_url" setting for the update JSON
	 * ({"version":..,"market":..,"urls":[{"url":..}]}) and opens the dialog only when it offers a
	 * newer version than this one. Without the setting nothing is asked.
	 */
	public static void checkForUpdate(final Activity activity) {
		String url = AppSettings2.getInstance().getString("update_url", null);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		checkUpdate(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// A failed check (6), missing or unparsable info, and a finishing activity all end
				// without any visible effect.
				if (msg.what != 7 || msg.obj == null || activity.isFinishing()) {
					return;
				}
				UpdateInfo info = (UpdateInfo) msg.obj;
				int newVer = 0;
				try {
					newVer = Integer.valueOf(info.version);
				} catch (Exception e) {
				}
				// The check time is stored only when the info parsed, and before the versions are
				// compared.
				AppSettings.getInstance().setLastUpdateCheckTime(new Date().getTime());
				if (AppInfo.getVersionCode() < newVer) {
					// Opens straight into state 2 with updateResult 1, so no second network check
					// runs.
					new UpgradeDialog(activity, 2, info, 1).reportShown();
				}
			}
		}, url);
	}

	private static  UpdateInfo parseUpdateInfo(String result) {
		try {
			UpdateInfo info = new UpdateInfo();

			// json-simple returns a Map for a JSON object; any other top-level value throws
			// ClassCastException, and the method returns null.
			Map maps = (Map) (new JSONParser().parse(result));
			if (maps == null)
				return null;

			// These casts require string values. A numeric "version", which json-simple parses as
			// a Long, makes the whole parse return null.
			info.version = (String) maps.get("version");
			info.market = (String) maps.get("market");
			JSONArray arr = (JSONArray) maps.get("urls");
			if (arr instanceof JSONArray) {
				info.urls = new ArrayList<String>();
				// Each element must be an object, and entries without "url" are skipped. For
				// example, [{"url":"a"},{}] yields ["a"].
				for (Object o : arr) {
					Map m = (Map) o;
					String url = (String) m.get("url");
					if (url == null)
						continue;
					info.urls.add(url);
				}
			}

			// A missing "urls" array leaves info.urls null; the NullPointerException here is
			// caught below, so every returned UpdateInfo has at least one URL.
			if (info.urls.size() == 0)
				return null;

			return info;
		} catch (Exception e) {
			return null;
		}
	}
	
	
	public static void handleMessageBox(Activity activity,
			UpdateNoticeManager.UpdateNotice notice) {
	}
	
	public static void reportStatistic(String key) {
		if (key == null)
			return;
		
	   	String label;
    	// Only these two keys are logged; any other key returns without logging.
    	if ( key.equals("update_dialog_show") )  {
    		label = "show";
    	} else if (key.equals("update_dialog_click") ) {
    		label  = "click";
    	} else {
    		return;
    	}
    	
		try {
			// Failures of the statistics call are printed and swallowed.
			StatisticsManager.getInstance().logEvent(key, label);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
