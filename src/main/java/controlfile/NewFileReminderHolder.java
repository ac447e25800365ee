/*
 * RecyclerView holder for the new-file reminder row. It looks up its icon, text and checkbox once
 * in the constructor, so the adapter can reach them through public fields without further lookups.
 */
package controlfile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;

public class NewFileReminderHolder extends RecyclerView.ViewHolder {
    public ImageView reminderIcon;
    public TextView reminderText;
    public CheckBox reminderCheckBox;

    public NewFileReminderHolder(View itemView) {
        super(itemView);
        reminderIcon = itemView.findViewById(R.id.log_new_file_reminder_icon);
        reminderText = itemView.findViewById(R.id.log_new_file_reminder_text);
        reminderCheckBox = itemView.findViewById(R.id.log_new_file_reminder_icon_iv);
    }
}
