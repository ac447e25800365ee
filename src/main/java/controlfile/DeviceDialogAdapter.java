/*
 * Builds the rows of a dialog about one DLNA device: a title row, one row per function item and,
 * for a device that isn't local, a final recommendation row. getItemCount and getItemViewType set
 * the row layout from localDevice, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder sends each holder to its bind method. The constructor records whether the
 * device is local and enabled, so later changes to the device don't show until a new adapter is
 * built. Taps on the close icon and on an enabled function row both report to the
 * DialogActionListener.
 */
package controlfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.ui.dlna.activity.DlnaDeviceFileSelectActivity;
import com.manager.explorer.ui.dlna.dialog.HomeDeviceRecommendDialog;

import java.util.ArrayList;
import java.util.List;

public class DeviceDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public LayoutInflater inflater;
    public boolean localDevice;
    /**
     * Copied once from device.isEnabled(). When false, function rows are greyed out and get no
     * click listener.
     */
    private boolean highlighted;
    private DialogActionListener callback;
    private DlnaDevice device;
    private List<FunctionItem> items;
    /**
     * Holds the WiFi name from DeviceUtil.getWifiName(), read once at construction and shown in
     * the title row.
     */
    private String currentDeviceId;

    /**
     * Invoked on a tap of the close icon or of an enabled function row.
     */
    public interface DialogActionListener {
        void onAction();
    }

    public DeviceDialogAdapter(Context context, final DialogActionListener callback, DlnaDevice device) {
        this.context = context;
        this.localDevice = device.isLocal();
        this.inflater = LayoutInflater.from(this.context);
        this.callback = callback;
        this.device = device;
        // Must come after the context assignment, since createFunctionItems reads its strings from
        // context.
        this.items = createFunctionItems();
        this.currentDeviceId = DeviceUtil.getWifiName();
        this.highlighted = this.device.isEnabled();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Types 0, 1 and 2 match getItemViewType, and any other value leaves holder null.
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_home_device_title_item, parent, false);
                holder = new TitleViewHolder(view);
                break;
            case 1:
                View view1 = LayoutInflater.from(context).inflate(R.layout.dialog_home_device_function_item, parent, false);
                holder = new FunctionViewHolder(view1);
                break;
            case 2:
                View view2 = LayoutInflater.from(context).inflate(R.layout.dialog_home_device_intro_reco_item, parent, false);
                holder = new RecommendViewHolder(view2);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleViewHolder) {
            bindTitleHolder((TitleViewHolder) holder);
        } else if (holder instanceof FunctionViewHolder) {
            bindFunctionHolder((FunctionViewHolder) holder, position);
        } else if (holder instanceof RecommendViewHolder) {
            bindRecommendHolder((RecommendViewHolder) holder);
        }
    }

    private void bindRecommendHolder(RecommendViewHolder holder) {
        // For a remote device, the banner stays visible until the setting stored under the
        // device's name is true. A missing setting defaults to false, so the banner shows.
        if (!localDevice) {
            if (AppSettings2.getInstance().getBoolean(device.getName(), false)) {
                holder.backgroundLayout.setVisibility(View.GONE);
            } else {
                holder.backgroundLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.backgroundLayout.setVisibility(View.GONE);
        }
    }

    private void bindFunctionHolder(FunctionViewHolder holder, final int position) {
        // Position 0 is the title row, so function row p reads items[p - 1]. Position equal to
        // items.size() is the last valid function row, and anything above it is ignored.
        if (items == null || position > items.size()) {
            return;
        }
        holder.descView.setText(items.get(position - 1).description);
        holder.nameView.setText(items.get(position - 1).title);
        if (highlighted) {
            holder.descView.setTextColor(context.getResources().getColor(R.color.window_txt_color_b66));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.c_2274e6));
            holder.arrowView.setImageDrawable(DensityUtil.tint(context.getResources().getDrawable(R.drawable.arrow_blue_new), context.getResources().getColor(R.color.c_2274e6)));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onAction();
                    // Position 1 is the first entry added in createFunctionItems, and it opens
                    // file selection for this device after the callback has run.
                    if (position == 1) {
                        // open device file select activity
                        DlnaDeviceFileSelectActivity.start(context, device);
                        StatisticsManager.getInstance().logEvent("connect_device_dialog_cast");
                    }
                }
            });
        } else {
            // A disabled row only changes its colors and arrow, and no click listener is attached
            // here.
            holder.arrowView.setImageResource(R.drawable.ic_arrow_more_new);
            holder.descView.setTextColor(context.getResources().getColor(R.color.c_33000000));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.c_33000000));
        }
    }

    private void bindTitleHolder(TitleViewHolder holder) {
        // Closing goes only through the callback, and the adapter itself dismisses nothing.
        holder.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAction();
            }
        });
        holder.titleView.setText(device.getName());
        holder.moreIconView.setImageDrawable(DensityUtil.tint(context.getResources().getDrawable(R.drawable.toolbar_property), context.getResources().getColor(R.color.white)));
        holder.moreIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new HomeDeviceRecommendDialog(context).show();
            }
        });
        holder.wifiNameView.setText(currentDeviceId);
    }

    @Override
    public int getItemViewType(int position) {
        // For a remote device with one item the count is 3, so position 0 is type 0, position 1 is
        // type 1 and position 2, the last, is type 2. A local device has count 2 and no type 2
        // row.
        if (position == 0) {
            return 0;
        }
        if (!localDevice) {
            return position == getItemCount() - 1 ? 2 : 1;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // One extra row for the title, and one more for the recommendation row when the device
        // isn't local.
        return localDevice ? items.size() + 1 : items.size() + 2;
    }

    /**
     * Yields a single item, so the dialog shows exactly one function row.
     */
    public List<FunctionItem> createFunctionItems() {
        final List<FunctionItem> data = new ArrayList<>();
        data.add(new FunctionItem(context.getString(R.string.action_remote_play_to), context.getString(R.string.home_device_detail_function_desc_dialog)));
        return data;
    }

    /**
     * Title and description text for one function row.
     */
    public class FunctionItem {
        public String title;
        public String description;

        public FunctionItem(String title, String description) {
            this.title = title;
            this.description = description;
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView closeView;
        ImageView moreIconView;
        TextView wifiNameView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.dialog_device_name_value);
            closeView = (ImageView) itemView.findViewById(R.id.dialog_device_img_close);
            moreIconView = (ImageView) itemView.findViewById(R.id.dialog_device_more_on_image);
            wifiNameView = (TextView) itemView.findViewById(R.id.dialog_device_wifi_name_value);
        }
    }

    class FunctionViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView descView;
        ImageView arrowView;

        public FunctionViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.dialog_home_device_function_name);
            descView = (TextView) itemView.findViewById(R.id.dialog_home_device_function_Desc);
            arrowView = (ImageView) itemView.findViewById(R.id.more_functions_arrow);
        }
    }

    /**
     * Wraps the recommendation row, whose background layout is the only view bindRecommendHolder
     * toggles.
     */
    class RecommendViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout backgroundLayout;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            backgroundLayout = (RelativeLayout) itemView.findViewById(R.id.device_recom_bg);
        }
    }
}
