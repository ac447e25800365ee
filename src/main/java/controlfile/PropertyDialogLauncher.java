/*
 * Shows a PropertyPage for one FileItem inside a BaseDialog. The page is built in the constructor,
 * so its view already exists when showPropertyDialog wraps it with a title and a dismiss button.
 */
package controlfile;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.fs.FileItem;

public class PropertyDialogLauncher {
	private PropertyPage propertyPage = null;

	public PropertyDialogLauncher(Activity activity, FileItem item) {
		propertyPage = new PropertyPage(activity, item);
	}
	
	public void showPropertyDialog() {
		View view = propertyPage.getRootView();
		BaseDialog.Builder b = new BaseDialog.Builder(view.getContext())
		.setTitle(R.string.property_title);
		b.setView(view);
		
		b.setNegativeButton(R.string.confirm_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		BaseDialog d = b.create();
		// The page receives the dialog before show() is called, so it can reach the dialog as soon
		// as it appears.
		propertyPage.dialog = d;
		d.show();
	}
}
