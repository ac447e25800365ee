/*
 * Shows and removes one ongoing notification about DLNA casting, and reacts to a DLNA_NOTIFY
 * broadcast that reopens the device page. A lazily created singleton holds the system
 * NotificationManager and, when created, registers its broadcast receiver with the application
 * context. Both show methods build the same custom layout and post it under the layout's resource
 * id, so a new notification replaces the earlier one. currentNotificationId records that id until
 * cancelNotification clears it.
 */
package controlfile;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.RemoteViews;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.dlna.DlnaManager;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;

import java.util.concurrent.atomic.AtomicInteger;

public class DlnaNotificationManager {
	private NotificationManager notificationManager;
	// id of the notification currently shown, -1 if none
	private int currentNotificationId = -1;

	private static AtomicInteger nextId = new AtomicInteger(0);
	private static DlnaNotificationManager instance;
	
	private DlnaNotifyReceiver receiver;
	private DlnaNotificationManager(){
		 notificationManager = (NotificationManager) FileExplorerApplication.getInstance().getSystemService(Activity.NOTIFICATION_SERVICE);
		 registerReceiver2();
	}
	
	/**
	 * Double-checked lazy creation, and the first call also registers the receiver.
	 */
	public static DlnaNotificationManager getInstance(){
		if (instance == null) {
			synchronized (DlnaNotificationManager.class) {
				if (instance == null) {
					instance = new DlnaNotificationManager();
				}
			}
		}
		return instance;
	}

	public void showDefaultNotification() {
		Context context=FileExplorerApplication.getInstance();
		// The title is the find-device string followed by a fixed suffix.
		String title = context.getString(R.string.find_device_desc_title) + "投屏";
		showNotification(title);
	}

	public void showDeviceNotification() {
		DlnaDevice device = DlnaManager.getInstance().getCurrentDevice();
		// Nothing is shown when no device is current.
		if(device==null){
			return;
		}
		String title = FileExplorerApplication.getInstance().getString(R.string.find_device_desc_title) + " " + device.getName();
		showNotification(title);
	}

	private void showNotification(String title){
		Context context=FileExplorerApplication.getInstance();
		currentNotificationId = R.layout.dlna_notification_style;
		RemoteViews customRemote = new RemoteViews(context.getPackageName(), currentNotificationId);
		customRemote.setTextViewText(R.id.dlna_notifi_txt_title, title);
		customRemote.setViewVisibility(R.id.dlna_notifi_arrow_iv, View.VISIBLE);
		// The button is hidden while the arrow shows, so the button text set below isn't visible
		// in this state.
		customRemote.setViewVisibility(R.id.dlna_notifi_btn, View.GONE);
		customRemote.setTextViewText(R.id.dlna_notifi_txt_desc, context.getString(R.string.action_remote_play_to));
		customRemote.setTextViewText(R.id.dlna_notifi_btn, context.getString(R.string.scene_power_change_n_btn));
		customRemote.setImageViewResource(R.id.dlna_notifi_img, R.drawable.icon_nt_cast);
		PendingIntent pendingIntent = createPendingIntent(context, currentNotificationId);
		// Ongoing and not auto-cancelled, so the notification stays until
		// cancelCurrentNotification runs.
		Notification notification = NotificationBuilderFactory.getInstance(FileExplorerApplication.getInstance()).createBuilder("other_remind").setSmallIcon(R.drawable.logo_estrongs)
				.setContentIntent(pendingIntent).setShowWhen(false).setCustomContentView(customRemote).
						setAutoCancel(false).setOngoing(true).build();
		notificationManager.notify(currentNotificationId, notification);
	}

	public void cancelCurrentNotification() {
		// -1 means nothing is shown, and the call then does nothing.
		if (currentNotificationId != -1) {
			cancelNotification(currentNotificationId);
		}
	}

	public PendingIntent createPendingIntent(Context context, int notifyId) {
		Intent intent = new Intent();
		intent.putExtra("dlna_notification_id_key", notifyId);
		intent.setClass(context, FileExplorerActivity.class);
		//跳转到主界面
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  
		intent.setAction("com.manager.explorer.pop.action.OPEN_DLNA_DEVICE_PAGE");
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so a tap carries the latest id.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0
				,//requestCode
				intent, PendingIntent.FLAG_UPDATE_CURRENT //flags
				);
		return pendingIntent; 
	}

	private void cancelNotification(int notificationId) {
		if (notificationManager != null) {
			notificationManager.cancel(notificationId);
			if (currentNotificationId == notificationId) {
				currentNotificationId = -1;
			}
		}
	}

	private void openDevicePage() {
		Intent intent = new Intent(FileExplorerApplication.getInstance(), FileExplorerActivity.class);
		// NEW_TASK is needed because the activity is started from the application context rather
		// than from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP  | Intent.FLAG_ACTIVITY_NEW_TASK); 
		intent.setAction("com.manager.explorer.pop.action.OPEN_DLNA_DEVICE_PAGE");
		FileExplorerApplication.getInstance().startActivity(intent);
	}
	
	private void registerReceiver2(){
		if (receiver == null) {
			receiver = new DlnaNotifyReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.manager.explorer.pop.intent.DLNA_NOTIFY");
			FileExplorerApplication.getInstance().registerReceiver(receiver, filter);
		}
	}

	private class DlnaNotifyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			// Broadcasts without the id extra are ignored.
			int id = intent.getIntExtra("dlna_notification_id_key", -1);
			if (id == -1) {
				return;
			}
			if ("com.manager.explorer.pop.intent.DLNA_NOTIFY".equals(intent.getAction())) {
				// An id other than the one shown belongs to a stale notification. It is cancelled,
				// the device page is opened and the tap is logged.
				if (id != currentNotificationId) {
					cancelNotification(id);
					openDevicePage();
					StatisticsManager.getInstance().logEvent("cast_noti_click");
					return;
				}
				// For the current notification, if the app is in the foreground with
				// FileExplorerActivity on top, that activity navigates in place to the device
				// path. Otherwise the activity is launched anew.
				if (FileExplorerApplication.getInstance().isAppForeground()){
					Activity currentActivity = FileExplorerActivity.getTopActivity();
					if (currentActivity instanceof FileExplorerActivity) {
						((FileExplorerActivity) currentActivity).openPath("dlna_device://");
					} else {
						openDevicePage();
					}
				}else{
					openDevicePage();
				}
			}
		}
	}
}
