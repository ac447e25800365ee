/*
 * Builds and runs the "extract to" dialog for one archive, letting the user choose where its
 * entries go and which charset to decode names with. The constructor inflates the view, wires the
 * radio options, path field and charset button, and presets the output to a folder named after the
 * archive. Confirming validates the path, then (inside the Runnable given to
 * LocalPermissionGate.checkAndRun) makes sure the folder exists. It then either hands an
 * OutputOptions to the OutputCallback after the dialog closes (deferred mode), starts a
 * CompressCallback (direct mode), or sends a CompressRequest to the listener or FileListRefresher.
 */
package com.manager.explorer.pop.app.compress;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.AnalyticsEvents;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.CharsetConstants;
import com.manager.explorer.util.CharsetDialog;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.view.FileListRefresher;
import com.manager.explorer.widget.FileChooserDialog;
import com.manager.fs.FileFilter2;
import com.manager.fs.FileItem;
import com.manager.fs.FileSystemException;
import com.manager.fs.impl.local.LocalFileCreator;
import com.manager.fs.impl.local.LocalPermissionGate;
import com.manager.fs.util.FileSizeFormatter;

import java.io.File;
import java.util.List;

public class ArchiveOutputDialog {
	private Context context;
	private BaseDialog dialog;
	/**
	 * Result handed to OutputCallback in deferred mode; mode carries the same 1/2/3 code as
	 * outputPathType.
	 */
	public class OutputOptions{
		public String path;
		public boolean askMore;
		public int mode;
		public String charset;
	}
	public static interface OutputCallback{
		
		public void onOutputChosen(ArchiveOutputDialog dlg, OutputOptions o);
		
	}
	
	private View.OnClickListener pathTypeListener;
	/**
	 * 1 = archive's own folder, 2 = folder named after the archive, 3 = path typed in pathInput;
	 * only 3 reads the text field on confirm.
	 */
	private  int outputPathType;
	private  String outputPath;
	private CompressListener listener;
	private EditText pathInput;
	private  String charset = null;
	
	private EditText passwordInput;
	
	private  String archivePath;
	/**
	 * When true, confirming only records OutputOptions and reports them through resultCallback
	 * instead of starting extraction.
	 */
	private  boolean deferResult;
	/**
	 * Set just before dismiss() in the deferred branch; dismiss() checks it to decide whether the
	 * callback fires.
	 */
	private  boolean resultReady;
	private  OutputCallback resultCallback;
	private OutputOptions output;
	private File archiveFile ;
	private  List<String> entries;
	private  boolean directCompress = false;
	public ArchiveOutputDialog(Context c, boolean defer,String archivepath, String charset, List<String> entries,
	        OutputCallback cb){
		
		context = c;
		deferResult = defer;
		this.archivePath = archivepath;
		this.charset = charset;
		this.entries = entries;
		resultCallback = cb;
		resultReady = false;
		buildDialog();
	}
	
	public void setListener(CompressListener l){
		listener = l;
	}
	
	public void setDirectCompress(boolean val){
	    directCompress = val;
	}
	
	private void buildDialog(){
        final View customView = ThemedLayoutInflater.wrap(context).inflate(R.layout.archive_extract_edit_dialog, null);
		
		dialog = new BaseDialog.Builder(context)
		        .setTitle(R.string.dialog_extract_to)
		        .setView(customView)
				.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    
					    if(context instanceof FileExplorerActivity){
					        FileExplorerActivity fa = (FileExplorerActivity)context;
					        
					        if(PathUtils.isLibraryPath(fa.getCurrentPath()))
					            StatisticsManager.getInstance().logEvent("compress_lb", "");
					        if(PathUtils.isTrackedPath(fa.getCurrentPath()))
					            AnalyticsEvents.trackExtract(context);
					    }
						// Modes 1 and 2 already hold outputPath from the radio click or the
						// constructor's default, so only mode 3 needs the field read and checked.
						if(outputPathType==3){
							outputPath = pathInput.getText().toString().trim();
							if(outputPath.length()<1){
							    ToastHelper.show(context, context.getText(R.string.msg_no_filename_input), Toast.LENGTH_SHORT);
                                // Refills the field with a starting folder and returns, leaving
                                // the dialog's own dismiss() uncalled.
                                pathInput.setText("/sdcard/");
                                return;
							}
							else if(!FileSizeFormatter.isValidPath(outputPath)){
                                ToastHelper.show(context, context.getString(R.string.msg_file_has_spec_char), Toast.LENGTH_SHORT);
                                return;
                            }
						}
						
						// All remaining steps run in this Runnable, so nothing is created or
						// submitted unless LocalPermissionGate.checkAndRun runs it.
						LocalPermissionGate.checkAndRun("",context, outputPath, new Runnable() {
                            
                            @Override
                            public void run() {
                            
                                boolean ret = false;
                                try {
                                    // A thrown FileSystemException leaves ret false, so failure to
                                    // create and failure to check both end in the error toast
                                    // below.
                                    if(!LocalFileCreator.exists(outputPath))
                                        ret = LocalFileCreator.mkdirs(outputPath, true);
                                    else ret= true;
                                } catch (FileSystemException e1) {
                                    
                                }
                                if(!ret){
                                    ToastHelper.show(context, context.getString(R.string.path_create_error) + "" + outputPath, Toast.LENGTH_SHORT);
                                    return;
                                }
                                // Deferred mode stops here: no extraction starts, and the recorded
                                // options reach the caller only through dismiss().
                                if(deferResult){
                                    output = new OutputOptions();
                                    output.askMore = ((CheckBox)customView.findViewById(R.id.cbxAskMore)).isChecked();
                                    output.path = outputPath;
                                    output.mode = outputPathType;
                                    output.charset = charset;
                                    resultReady = true;
                                    dismiss();
                                    return;
                                }
                                
                                final String output_pass = passwordInput!=null ? passwordInput.getText().toString() : null;
                                if(directCompress){
                                    CompressCallback cc = new CompressCallback(context,
                                            archivePath, charset, outputPath,
                                            output_pass, entries, true,false, outputPathType,null);
                                    cc.start();                                    
                                    dismiss();
                                    return;
                                }
                                CompressRequest r = new CompressRequest();
                                r.archivePath = archivePath;
                                r.charset = charset;
                                r.entries = entries;
                                r.extract = true;
                                r.outputPath = outputPath;
                                r.mode = outputPathType;
                                r.password = output_pass;
                                // A registered CompressListener gets the request followed at once
                                // by onFinish; without one the request goes to FileListRefresher.
                                if(listener!=null){
                                    listener.onRequest(r);
                                    listener.onFinish();
                                }
                                else{
                                    FileListRefresher.submit(r);
                                }
                                if(context instanceof FileExplorerActivity)
                                    ((FileExplorerActivity)context).openPath("archive://");

                                dismiss();
                            }
                        });
						
					}
		}).setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
				
			}
		}).create();
		
		// Shared by the three radio buttons, the radio group and the charset button; it branches
		// on the clicked view's id.
		pathTypeListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.toPathAssinged){
					outputPath = null;
					pathInput.setVisibility(View.VISIBLE);
					outputPathType = 3;
				}
				else if(v.getId() == R.id.toCurrentPath){
					// Example: for archivePath "/sdcard/Download/a.zip" this yields
					// "/sdcard/Download".
					outputPath = archiveFile.getAbsoluteFile().getParentFile().getPath();
					pathInput.setVisibility(View.GONE);
					outputPathType = 1;
				}
				else if(v.getId() == R.id.toArchiveNameAsPath){
				    // Builds parent + "/" + archive name with its extension removed, e.g.
				    // "/sdcard/Download/a" if stripExtension turns "a.zip" into "a".
				    outputPath = archiveFile.getAbsoluteFile().getParentFile().getPath() + "/" + FileSizeFormatter.stripExtension(trimPartSuffix(archiveFile.getName()));
					pathInput.setVisibility(View.GONE);
					outputPathType = 2;
				}
				
				if(v.getId() == R.id.btnCharset){
					CharsetDialog.CharsetSelectListener listener = new CharsetDialog.CharsetSelectListener() {
						
						@Override
						public void onCharsetSelected(String charset, String charsetName,
								int resId) {
							// charset is never null here because the constructor fills a default
							// before any click; the button label changes only on an actual change.
							if(!ArchiveOutputDialog.this.charset.equals(charset)){
								ArchiveOutputDialog.this.charset = charset;
							    Button btn = (Button) customView.findViewById(R.id.btnCharset);
								btn.setText(charsetName);
							}
							
						}
					};
					CharsetDialog cd = new CharsetDialog(context, charset, listener);
					cd.show();
				}
					
				
				
			}
		};
		// The click listener above dereferences archiveFile, which works because clicks can only
		// happen after this assignment.
		archiveFile = new File(archivePath);
		RadioButton rb = (RadioButton) customView.findViewById(R.id.toArchiveNameAsPath);
		String fname = trimPartSuffix(trimPartSuffix(archiveFile.getName()));
		rb.setText(FileSizeFormatter.stripExtension(fname) + "/");
		rb.setOnClickListener(pathTypeListener);
		((RadioButton)customView.findViewById(R.id.toCurrentPath)).setOnClickListener(pathTypeListener);
		((RadioButton)customView.findViewById(R.id.toPathAssinged)).setOnClickListener(pathTypeListener);
	    ((RadioGroup)customView.findViewById(R.id.output_path_type)).setOnClickListener(pathTypeListener);
	    
	    pathInput = (EditText) customView.findViewById(R.id.filename);
	    // The field starts hidden and is shown only when the typed-path option is picked.
	    pathInput.setText("/sdcard/");
	    pathInput.setVisibility(View.GONE);
	    // Tapping the path field opens a folder chooser rooted at the field's current text;
	    // confirming it copies the chosen directory back into the field.
	    pathInput.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                final boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
                FileFilter2 filter = new FileFilter2() {

                    @Override
                    public boolean accept(FileItem f) {
                        // Dot-prefixed entries are hidden unless the app setting to show hidden
                        // files is on.
                        return !f.getName().startsWith(".")
                                || showHidden;
                    }};
               // The chooser needs an Activity, so this cast requires the dialog to be built with
               // an Activity context.
               final FileChooserDialog dlg  = new FileChooserDialog((Activity)
                       ArchiveOutputDialog.this.context, pathInput.getText().toString(), filter,
                       true,false);
               dlg.setCancelButton(context.getString(R.string.confirm_cancel), (DialogInterface.OnClickListener) null);
               dlg.setTitle(context.getString(R.string.view_label_current_path));
               dlg.setConfirmButton(context.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dlgx, int which) {
                    pathInput.setText(dlg.getCurrentDirectory().getPath());
                    dlg.dismiss();
                }});
               dlg.show();
                
            }
        });
	    // With no charset given, the first entry of CharsetConstants.NAMES is used, and the button
	    // shows its display name.
	    if(charset==null)
	    	charset = CharsetConstants.NAMES[0];
		Button btn = (Button)customView.findViewById(R.id.btnCharset);
		btn.setOnClickListener(pathTypeListener);
		btn.setText(CharsetDialog.getDisplayName(context, CharsetDialog.indexOf(charset)));
		
		// Presets mode 2 and its path so confirming without touching the radio options extracts
		// into the archive-named folder.
		outputPathType = 2;
        outputPath = archiveFile.getAbsoluteFile().getParentFile().getPath() + "/" + FileSizeFormatter.stripExtension(fname);
	}
	 private String trimPartSuffix(String name) {
        if (name.matches("")) {
            int idx = name.lastIndexOf("part");
            if (idx > 0) {
                name = name.substring(0, idx);
            }
        }
        return name;
    }
	public void show(){
		dialog.show();
	}
	
	public void dismiss(){
		// The chosen options are handed to the callback only after the dialog is gone
		if(resultReady){
			// The listener is attached only in the deferred case, so Cancel or the non-deferred
			// branches never invoke resultCallback.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Passes the OutputOptions built in the confirm handler, after the dialog has
					// gone away.
					resultCallback.onOutputChosen(ArchiveOutputDialog.this,output);
					
				}
			});
		}
		dialog.dismiss();
	}
}
