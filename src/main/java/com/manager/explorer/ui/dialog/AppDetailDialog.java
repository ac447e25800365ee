/*
 * Shows a property dialog for one app entry (icon, name, version, size, package name, plus an
 * update section when an update exists), with buttons to upgrade or open it, inspect it, and
 * uninstall it. The outer class wraps an inner view whose constructor fills every field from the
 * shared fileEntry, so fileEntry must be assigned before that view is created. The inner view's
 * buttons close the dialog through dismissDialog, which relies on the dialog field saved by
 * showDialog. The inspect button either opens an .apk as an archive or runs a permission check.
 * That check may prompt to fetch a download URL on a worker thread and hand it back to the UI
 * thread through a Handler.
 */
package com.manager.explorer.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.app.AppManager;
import com.manager.explorer.pop.app.DownloaderActivity;
import com.manager.explorer.pop.utils.AppUtils;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.view.BaseView;
import com.manager.fs.impl.local.LocalFileOps;
import com.manager.fs.util.FileSizeFormatter;

import controlfile.FileEntry2;
import controlfile.ImageLoaderHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailDialog {

	/**
	 * Set by showDialog and null until then, which dismissDialog checks.
	 */
	private BaseDialog dialog;
	private Activity activity;
	private AppDetailView view;
	protected FileEntry2 fileEntry;

	public AppDetailDialog(Activity activity, FileEntry2 fileEntry) {
		this.activity = activity;
		this.fileEntry = fileEntry;

		// Created after fileEntry is assigned because the inner view reads fileEntry in its
		// constructor.
		view = new AppDetailView(activity);
	}

	/**
	 * The positive button is chosen from fileEntry.hasUpdate(), the same test the view used, so
	 * the button matches whether the update section is shown.
	 */
	public void showDialog() {
		View root = view.getRootView();
		BaseDialog.Builder build = new BaseDialog.Builder(root.getContext()).setTitle(R.string.property_title);
		build.setView(root);

		if (fileEntry.hasUpdate()) {
			build.setPositiveButton(R.string.recommend_button_upgrade, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					List<FileEntry2> fileEntries = new ArrayList<FileEntry2>();
					fileEntries.add(fileEntry);
					// Upgrading needs a FileExplorerActivity; from any other activity this button
					// only closes the dialog.
					if (activity instanceof FileExplorerActivity) {
						FileExplorerActivity fea = (FileExplorerActivity) activity;
						AppManager.updateApps(fea, fileEntries);
					}
				}
			});
		} else {
			build.setPositiveButton(R.string.action_open, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					AppUtils.openApp(activity, fileEntry.getAppInfo());
				}
			});
		}

		build.setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog = build.show();
	}

	/**
	 * Does nothing when showDialog has not run yet, since dialog is still null.
	 */
	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	class AppDetailView extends BaseView {

		/**
		 * Created on the thread that builds the view, so runnables posted from the download thread
		 * run there.
		 */
		private Handler handler = new Handler();
		private Button permissionsButton;

		public AppDetailView(Activity activity) {
			super(activity);

			ImageView typeIcon = (ImageView) findViewById(R.id.property_type_icon);
			TextView nameLabel = (TextView) findViewById(R.id.property_file_name);
			TextView version = (TextView) findViewById(R.id.property_version);
			TextView versionText = (TextView) findViewById(R.id.property_version_text);
			TextView sizeText = (TextView) findViewById(R.id.property_size_text);
			TextView packageNameText = (TextView) findViewById(R.id.property_pname_text);

			if (fileEntry.hasUpdate()) {
				findViewById(R.id.change).setVisibility(View.VISIBLE);
				TextView changeLog = (TextView) findViewById(R.id.change_log);
				changeLog.setText(activity.getString(R.string.recommend_button_upgrade) + ":");

				TextView changeLogTime = (TextView) findViewById(R.id.change_log_time);

				// The update section shows the entry's last-modified time in the app's configured
				// date format.
				String time = AppSettings.getInstance().getDateFormat()
						.format(Long.valueOf(fileEntry.getLastModified()));
				changeLogTime.setText(time);

				TextView changeLogText = (TextView) findViewById(R.id.change_log_text);
				String changeLogStr = fileEntry.getUpdateInfo().getChangeLog();
				// A change log that is null, empty, or the literal text NULL leaves the text view
				// hidden; otherwise each <br> becomes a line break, so "Fixes<br>Speed" shows on
				// two lines.
				if (!(changeLogStr == null || "".equals(changeLogStr) || "NULL".equals(changeLogStr))) {
					changeLogText.setVisibility(View.VISIBLE);
					changeLogText.setText(changeLogStr.replaceAll("<br>", "\n"));
				}

				// With an update, the existing version row is relabelled as the current version,
				// and a new-version row is revealed beside it.
				version.setText(getStringRes(R.string.current) + ":");

				findViewById(R.id.row_new_version).setVisibility(View.VISIBLE);
				TextView newVersion = (TextView) findViewById(R.id.property_new_version);
				newVersion.setText(getStringRes(R.string.new_version) + ":");

				TextView newVersionText = (TextView) findViewById(R.id.property_new_version_text);
				newVersionText.setText(fileEntry.getUpdateInfo().getNewVersion());

			}

			ImageLoaderHelper.displayFile(fileEntry.getPath(), typeIcon, fileEntry);
			nameLabel.setText(fileEntry.getName());

			versionText.setText(fileEntry.getVersion());
			sizeText.setText(FileSizeFormatter.formatSize(fileEntry.getSize()));
			final String packageName = fileEntry.getAppInfo().packageName;
			packageNameText.setText(packageName);

			permissionsButton = (Button) findViewById(R.id.permissions);
			permissionsButton.setVisibility(View.VISIBLE);
			permissionsButton.setText(R.string.apk_dialog_check_file);
			permissionsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String path = fileEntry.getPath();
					if (!TextUtils.isEmpty(path) && path.endsWith(".apk")) {
						StatisticsManager.getInstance().logEvent("key_app_view");
						FileExplorerActivity.getInstance().openPath("archive://" + path);
					} else {
						checkPermissions(packageName);
					}

					// Runs after either branch, so the property dialog closes whichever screen
					// opens next.
					dismissDialog();
				}
			});

			Button uninstall = (Button) findViewById(R.id.uninstall);
			uninstall.setVisibility(View.VISIBLE);
			uninstall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Uninstall goes through AppManager when hosted by FileExplorerActivity, and
					// otherwise through the system delete intent.
					dismissDialog();
					if (activity instanceof FileExplorerActivity) {
						FileExplorerActivity fea = (FileExplorerActivity) activity;
						ArrayList<FileEntry2> selected = new ArrayList<FileEntry2>();
						selected.add(fileEntry);
						AppManager.uninstallApps(fea, selected);
					} else {
						uninstallApp(fileEntry, activity);
					}
				}
			});
		}

		private void uninstallApp(FileEntry2 fb2, Context context) {
			// The package: URI names the app for ACTION_DELETE, e.g. package:com.example.app.
			Uri packageUri = Uri.parse("package:" + fb2.getPackageName());
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
			context.startActivity(uninstallIntent);
		}

		@SuppressWarnings("deprecation")
		private void checkPermissions(String packageName) {
			// The non-short-circuit & means requestRoot is always called, even below API 15;
			// supported needs both root granted and API 15 or higher.
			boolean supported = LocalFileOps.requestRoot(activity, true)
					& (Build.VERSION.SDK_INT >= 15);
			String vmVersion = System.getProperty("java.vm.version");
			// A java.vm.version beginning with 2 also clears supported.
			supported &= !(vmVersion != null && vmVersion.startsWith("2"));
			PackageManager manager = activity.getPackageManager();
			boolean installed = false;
			try {
				// installed stays false when the lookup throws NameNotFoundException.
				PackageInfo info = manager.getPackageInfo("com.manager.explorer.permmgrservice", 0);
				installed = info != null;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// Only the case of not installed but supported offers the download prompt; every other
			// case shows the PermissionDialog with both flags, e.g. installed=false and
			// supported=false.
			if (installed) {
				new PermissionDialog(activity, packageName, supported, installed).show();
			} else if (supported) {
				showDownloadPrompt();
			} else {
				new PermissionDialog(activity, packageName, supported, installed).show();
			}
		}

		private void showDownloadPrompt() {
			new BaseDialog.Builder(activity).setTitle(R.string.prompt).setMessage(R.string.message_permission_download)
					.setPositiveButton(R.string.action_download, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The download runs off the UI thread because it performs blocking
							// network I/O.
							new Thread() {
								public void run() {
									downloadPermissionService();
								}
							}.start();
						}
					}).setNegativeButton(R.string.confirm_cancel, null).show();
		}

		/**
		 * Fetches a JSON reply, takes the url of the first entry in its urls array, and opens a
		 * download dialog for it. Any non-200 status, I/O error or JSON error ends quietly after
		 * printing the stack trace.
		 */
		private void downloadPermissionService() {
			HttpGet getrequest = new HttpGet("http://update.example/up/?id=100&v=0");
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(getrequest);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity getResponseEntity = response.getEntity();

					InputStream httpResponseStream = getResponseEntity.getContent();
					InputStreamReader httpResponseStreamReader = new InputStreamReader(httpResponseStream);
					BufferedReader in = new BufferedReader(httpResponseStreamReader);
					StringBuilder stringBuilderResult = new StringBuilder();

					String s;
					// Lines are joined without separators; JSON parsing does not depend on line
					// breaks.
					while ((s = in.readLine()) != null) {
						stringBuilderResult.append(s);
					}

					in.close();
					httpResponseStreamReader.close();
					httpResponseStream.close();
					String updateResult = stringBuilderResult.toString();

					JSONObject jObjectResult = new JSONObject(updateResult);
					// The urls value is read as a string and then parsed as a JSON array; an empty
					// array makes getJSONObject(0) throw, which lands in the JSONException catch.
					final String urlString = jObjectResult.getString("urls");
					JSONArray oJsonArrayPersonInfo = new JSONArray(urlString);
					final String url = oJsonArrayPersonInfo.getJSONObject(0).getString("url");

					// Opening the download dialog is UI work, so it is posted to the handler
					// instead of running on this worker thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							DownloaderActivity.createDownloadDialog(activity, url, "application/*");
						}
					});
				}
			} catch (org.apache.http.client.ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Releases the client's connections on every path, including failures.
				httpClient.getConnectionManager().shutdown();
			}

		}

		@Override
		protected int getLayoutResId() {
			return R.layout.app_detail;
		}
	}
}
