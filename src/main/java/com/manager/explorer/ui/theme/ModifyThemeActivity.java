/*
 * Screen for editing one theme, chosen by the theme_data_index intent extra. Each option row
 * starts another activity for a result: colors go to ThemeColorActivity with a set_what_color
 * value, and folder appearance goes to ThemeFolderActivity. A background image is picked in a
 * FileChooserDialog and then sent to CropImage, which writes its output files into the theme's
 * directory. onActivityResult turns successful returns into RESULT_OK for this screen's caller;
 * for the background case, only when the edited theme is the current one. A menu entry restores
 * the theme's defaults after the user confirms.
 */
package com.manager.explorer.ui.theme;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.app.imageviewer.CropImage;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.util.MimeUtils;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.widget.FileChooserDialog;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;

import controlfile.BaseActivity;
import controlfile.MenuEntry;

import java.io.File;
import java.util.List;

public class ModifyThemeActivity extends BaseActivity {

	/**
	 * Index into ThemeStore.getThemes(); it is set once in onCreate and read by every click
	 * handler and by the result checks.
	 */
	private int themeIndex;
	private FileChooserDialog filePicker = null;
	private ThemeStore themeStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.theme_modify);
		// If inflating the layout throws NullPointerException, onCreate returns at once and
		// setupViews never runs.
		try {
			setContentView(R.layout.theme_modify);
		} catch (NullPointerException e) {
			return;
		}
		final int index = getIntent().getIntExtra(
				"theme_data_index", -1);
		// -1 is the default for a missing extra, so an intent without an index closes the screen.
		if (index == -1) {
			finish();
			return;
		}

		themeIndex = index;
		themeStore = ThemeStore.getInstance();

		setupViews();
	}

	@Override
	protected void populateMenu(List<MenuEntry> menuList) {
		menuList.add(new MenuEntry(R.drawable.toolbar_setting, R.string.theme_recover).setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// A null theme list makes the menu entry do nothing.
						final List<ThemeData> themes = themeStore.getThemes();
						if (themes == null)
							return false;
						final ThemeData themeData = themes.get(themeIndex);
						String name = themeData.name;
						// Theme 0 is named by the localized default-theme string instead of its
						// stored name.
						if (themeIndex == 0)
							name = getResources().getString(R.string.theme_default);
						new BaseDialog.Builder(ModifyThemeActivity.this)
								.setTitle(R.string.theme_recover_dialog_title)
								.setMessage(getString(R.string.theme_recover_dialog_message, name))
								.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// RESULT_OK is reported only when the restore succeeded
										// and the restored theme is the one currently in use.
										if (themeData.restoreDefault(ModifyThemeActivity.this)) {
											if (themeIndex == themeStore.getCurrentThemeIndex()) {
												setResult(RESULT_OK);
											}
										}

									}
								}).setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
						// Returning false leaves the menu event unconsumed, so normal menu
						// handling still proceeds.
						return false;
					}
				}));
	}

	private void setupViews() {
		TextView level = (TextView) findViewById(R.id.theme_modify_bg_color);
		level.setText(R.string.theme_bg_color);
		level.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ModifyThemeActivity.this,
						ThemeColorActivity.class);
				// Each color row sends its own set_what_color value (1 here; 2, 3, 4 and 5 below)
				// under request code 4130, and onActivityResult handles all of them the same way.
				intent.putExtra("set_what_color", 1);
				intent.putExtra("theme_data_index", themeIndex);
				startActivityForResult(intent, 4130);
			}
		});
		level = (TextView) findViewById(R.id.theme_modify_bg_image);
		level.setText(R.string.theme_bg_image);
		level.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read on each click, so a changed hidden-files setting applies the next time the
				// chooser opens.
				final boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
				// folders (hidden ones only if enabled) and image files
				FileFilter2 fileFilter = new FileFilter2() {
					@Override
					public boolean accept(FileItem item) {
						boolean result = false;
						if (item.getFileType().isDirectory()) {
							// Directories always pass so the user can navigate, but a dot-prefixed
							// one passes only when hidden files are shown; plain files pass only
							// if MimeUtils recognizes the name as an image.
							if (!item.getName().startsWith(".") || showHidden) {
								return true;
							}

							return false;
						}
						final String fileName = item.getName();
						if (fileName == null)
							return false;
						if (MimeUtils.isImage(fileName)) {
							result = true;
						}
						return result;
					}
				};
				// The chooser opens at the first storage root, and is kept in a field so
				// onActivityResult can close it after cropping.
				filePicker = new FileChooserDialog(ModifyThemeActivity.this, PathUtils.getStorageRoots().get(0), fileFilter, false);
				filePicker.setTitle(getText(R.string.action_select));
				filePicker.setCancelButton(getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				filePicker.setOnFileSelectedListener(new FileChooserDialog.OnFileSelectedListener() {

					@Override
					public void onFileSelected(FileItem item) {
						// The theme list is fetched again at selection time; if it is null, the
						// selection is ignored.
						final List<ThemeData> themes = themeStore.getThemes();
						if (themes == null)
							return;
						final ThemeData themeData = themes.get(themeIndex);
						Intent intent = new Intent();
						intent.setData(Uri.fromFile(new File(item.getPath())));
						intent.setClass(ModifyThemeActivity.this, CropImage.class);
						intent.putExtra("outputX", DeviceUtil.getScreenWidth(ModifyThemeActivity.this));
						intent.putExtra("outputY", DeviceUtil.getScreenHeight(ModifyThemeActivity.this));
						// The aspect ratio equals the screen size, so a 1080 by 1920 screen gives
						// a 9:16 crop that matches outputX and outputY.
						intent.putExtra("aspectX", DeviceUtil.getScreenWidth(ModifyThemeActivity.this));
						intent.putExtra("aspectY", DeviceUtil.getScreenHeight(ModifyThemeActivity.this));
						intent.putExtra("scale", true);
						// aspectX aspectY 是宽高的比例
						intent.putExtra("scaleUpIfNeeded", true);// 设置是否放大裁切区域
						// outputX outputY 是裁剪图片宽高
						intent.putExtra("noFaceDetection", true);// 是否识别人脸
						// Both crop outputs are named by plain concatenation, so getDirPath must
						// already end with a separator.
						intent.putExtra("customSave1", themeData.getDirPath() + "background_v.dat");
						intent.putExtra("customSave2", themeData.getDirPath() + "background_h.dat");
						intent.putExtra("crop2Direction", true);// 是否裁剪两个方向的图片
						intent.putExtra("fixCropMode", true);// 是否开启裁剪宽高比例限制
						intent.putExtra("title", getString(R.string.crop_theme_background_title));
						startActivityForResult(intent, 4121);
					}
				});
				filePicker.show();
			}
		});

		level = (TextView) findViewById(R.id.theme_modify_text_color);
		level.setText(R.string.theme_text_color);
		level.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ModifyThemeActivity.this,
						ThemeColorActivity.class);
				intent.putExtra("set_what_color", 2);
				intent.putExtra("theme_data_index", themeIndex);
				startActivityForResult(intent, 4130);
			}
		});

		level = (TextView) findViewById(R.id.theme_modify_folder_appearance);
		level.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ModifyThemeActivity.this,
						ThemeFolderActivity.class);
				intent.putExtra("theme_data_index", themeIndex);
				// Folder appearance returns under request code 4131, which also maps to RESULT_OK.
				startActivityForResult(intent, 4131);
			}
		});

		final TextView navigationTab = (TextView) findViewById(R.id.theme_modify_navi_tab);
		navigationTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ModifyThemeActivity.this,
						ThemeColorActivity.class);
				intent.putExtra("set_what_color", 3);
				intent.putExtra("theme_data_index", themeIndex);
				startActivityForResult(intent, 4130);
			}
		});
		final TextView navigationContent = (TextView) findViewById(R.id.theme_modify_navi_content);
		navigationContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ModifyThemeActivity.this,
						ThemeColorActivity.class);
				intent.putExtra("set_what_color", 4);
				intent.putExtra("theme_data_index", themeIndex);
				startActivityForResult(intent, 4130);
			}
		});
		final TextView navigationText = (TextView) findViewById(R.id.theme_modify_navi_text);
		navigationText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ModifyThemeActivity.this,
								ThemeColorActivity.class);
						intent.putExtra("set_what_color", 5);
						intent.putExtra("theme_data_index", themeIndex);
						startActivityForResult(intent, 4130);
					}
				});

		final List<ThemeData> themes = themeStore.getThemes();
		// Themes without navigation colors hide the parents of the three navigation rows, which
		// removes the whole rows and not just their text views.
		if (themes != null && !themes.get(themeIndex).hasNavigationColors()) {
			((View) navigationTab.getParent()).setVisibility(View.GONE);
			((View) navigationContent.getParent()).setVisibility(View.GONE);
			((View) navigationText.getParent()).setVisibility(View.GONE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK returns matter; a cancelled child screen leaves this activity's result
		// unchanged.
		if (requestCode == 4121
				&& resultCode == RESULT_OK) {
			// A new background needs reporting only when the edited theme is the active one; the
			// chooser, which was not dismissed on selection, is closed here.
			if (themeIndex == themeStore.getCurrentThemeIndex()) {
				setResult(RESULT_OK);
			}
			if (filePicker != null && filePicker.isShowing()) {
				filePicker.dismiss();
			}

		} else if (requestCode == 4130
				&& resultCode == RESULT_OK) {
			setResult(RESULT_OK);
		} else if (requestCode == 4131
				&& resultCode == RESULT_OK) {
			setResult(RESULT_OK);
		} else if (requestCode == 4133
				&& resultCode == RESULT_OK) {
			setResult(RESULT_OK);
		}
	}

	@Override
	protected boolean isThemeEnabled() {
		return false;
	}
}
