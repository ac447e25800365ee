/*
 * Shows a small dialog-style screen naming the shared file, taken from the optional "file_name"
 * extra, and offers to stop sharing. Confirming stops sharing through FileSharingHelper, removes
 * notification 1 and closes; cancelling only closes. Both buttons go through the overridden
 * finish, so the screen always closes without an exit animation.
 */
package com.manager.explorer.pop.app;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;

import controlfile.FileSharingHelper;

public class FileSharingNotificationActivity  extends BaseActivity{
    private NotificationManager notificationManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A blank window background lets the inflated dialog layout appear on its own.
        getWindow().setBackgroundDrawableResource(R.drawable.blank);
        this.notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        LayoutInflater mlayoutInflater = ThemedLayoutInflater.from(this);
        View mdialogView = mlayoutInflater.inflate(R.layout.file_sharing_notification, null);
        TextView filenamesTextView = (TextView)mdialogView.findViewById(R.id.file_name);
        Bundle extras = getIntent().getExtras();
        // Without the extra, the text view keeps whatever text the layout gives it.
        if ( (extras != null) && (extras.getString("file_name") != null) ) {
            filenamesTextView.setText(extras.getString("file_name"));
        }
        setContentView(mdialogView);
        ((Button)findViewById(R.id.filename_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                FileSharingHelper.stopSharing();
                // Notifications are cancelled by id, so 1 must match the id the sharing
                // notification was posted with.
                FileSharingNotificationActivity.this.notificationManager.cancel(1);
                FileSharingNotificationActivity.this.finish();
            }
        });
        ((Button)findViewById(R.id.filename_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                FileSharingNotificationActivity.this.finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations, right after finish, removes the closing transition.
        overridePendingTransition(0, 0);
    }
}
