/*
 * Shows a one-step instruction dialog for automatic backup in the common alert style. Touching
 * outside does not close it, and pressing its "got it" button dismisses it.
 */
package controlfile;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velvatra.exfile.explorer.exmanager.R;

public class AutoBackupStepDialog extends AlertDialog implements View.OnClickListener {
    public AutoBackupStepDialog(Context context) {
        super(context, R.style.common_alert_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.autobackup_step_dialog);
        findViewById(R.id.tv_got_it).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only tv_got_it registers this listener, so any click reaching here is that button.
        dismiss();
    }
}
