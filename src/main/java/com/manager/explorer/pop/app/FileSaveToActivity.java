/*
 * Lets the user pick a folder, file name and text encoding to save a file, and hands the choice
 * back to the calling screen. The incoming "filePath" and "fileEncoding" extras pre-fill the
 * chooser's name and encoding views. The Save button passes the chooser's current directory to
 * saveFile, which builds the full path, rejects existing files, and then, through the permission
 * gate, returns both values as a RESULT_OK intent. The fileEncoding field and the encoding view
 * are kept in step by the charset dialog.
 */
package com.manager.explorer.pop.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.CharsetDialog;
import com.manager.explorer.util.CharsetConstants;
import com.manager.explorer.util.EncodingUtils;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.impl.local.LocalPermissionGate;

import java.io.File;

/**
 * 文件保存到指定位置
 */

public class FileSaveToActivity extends FileChooserActivity{

    private String filePath;

    private String fileEncoding;

    private StatisticsManager statistics = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        filePath = getIntent().getStringExtra("filePath");

        fileEncoding = getIntent().getStringExtra("fileEncoding");
        // With no chooser, the activity stays open but no buttons, name, encoding or statistics
        // event are set up.
        if (this.fileChooser == null)
            return;
        statistics = StatisticsManager.getInstance();
        statistics.logEvent("act3", "file_save_to");
        this.fileChooser.setConfirmButton(getString(R.string.action_save), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                saveFile(fileChooser.getCurrentDirectory().getPath());
            }
        });
        this.fileChooser.setCancelButton(getString(R.string.confirm_cancel), null);
        //显示底栏
        this.fileChooser.bottomBar.setVisibility(View.VISIBLE);
        //对filename设置
        this.fileChooser.fileNameView.setText(PathUtils.getFileName(filePath));
        // Shows the encoding passed in, which may be null when the caller sent none.
        this.fileChooser.encodingView.setText(fileEncoding);
        //编码选择器（用于针对文本文件）
        this.fileChooser.encodingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showEncodingChooser();
            }
        });
    }

    private void showEncodingChooser() {
        //方法(String enc, String clickText, int position)

        new CharsetDialog(this, fileEncoding,
                new CharsetDialog.CharsetSelectListener() {

                    @Override
                    public void onCharsetSelected(String enc, String clickText,
                                  int position) {
                        // Falls back to the default charset so the equals calls below have a
                        // non-null receiver.
                        if (fileEncoding == null)
                            fileEncoding = EncodingUtils.getDefaultCharset();
                        // Picking the first charset entry leaves both the field and the view
                        // unchanged.
                        if (CharsetConstants.NAMES[0].equalsIgnoreCase(enc)) {
                            return;
                        }
                        // Choosing the encoding already in use clears enc, so the next check
                        // returns early and the view is only rewritten on a real change.
                        if (fileEncoding.equals(enc)) {
                            enc = null;
                        }
                        if (enc != null && !fileEncoding.equals(enc)) {
                            fileEncoding = enc;
                        } else {
                            return;
                        }
                        fileChooser.encodingView.setText(fileEncoding);
                    }
                }).show();
    }

    /**
     * 保存的方法
     */
    private void saveFile(String targetpath) {
        //根据fileChooser保存文件名
        String name = fileChooser.fileNameView.getText().toString();
        // An empty name skips the block and reaches the "no file name" message at the end.
        if (name != null && !TextUtils.isEmpty(name)) {
            //特殊判断，如果targetpath=/变成/a.txt
            String tagpath;
            // Avoids a doubled separator: "/" and "a.txt" give "/a.txt", while "/sdcard" and
            // "a.txt" give "/sdcard/a.txt".
            if (targetpath.endsWith(File.separator)) tagpath = targetpath + name;
            else tagpath = targetpath + File.separator + name;
            // An existing file is never overwritten from here; the user must pick another name.
            if (this.fileExists(tagpath)) {
                ToastHelper.show(this, R.string.msg_filename_conflict, Toast.LENGTH_LONG);
                return;
            }
            final String targetPath = tagpath;
            // The permission check gets the directory, not the full file path; the result is only
            // set inside the runnable, so it is LocalPermissionGate that decides whether the
            // activity ever returns.
            LocalPermissionGate.checkAndRun("s1", this, targetpath, new Runnable() {
                @Override
                public void run() {
                    // Read from the view at run time, so it holds the latest choice from the
                    // charset dialog.
                    final String encoding = fileChooser.encodingView.getText().toString();
                    Intent intent = new Intent();
                    intent.putExtra("filePath", targetPath);
                    intent.putExtra("fileEncoding", encoding);
                    FileSaveToActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }
            });
            // Stops here so the missing-name message below is not shown after a valid name.
            return;
        }
        ToastHelper.show(this, R.string.msg_no_filename_input, Toast.LENGTH_LONG);
    }

    private boolean fileExists(String path) {
        // A null or empty path counts as "not existing".
        if (path == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        return false;
    }
}
