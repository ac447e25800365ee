/*
 * Keeps a list of DLNA devices for a recycler view and draws each one in one of two layouts fixed
 * at construction. viewType 0 shows the device name with the current WiFi name, and viewType 1
 * shows a TV icon, the name and a marker when the device is connected. Callers change the list
 * through addDevice and removeDevice, which find devices by equals and send the matching change
 * notifications unless told not to. Row taps go to the OnItemClickListener with the row's
 * position.
 */
package controlfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<DlnaDevice> devices;
	private LayoutInflater inflater;
	private OnItemClickListener listener;
	/**
	 * Chooses the layout for every row, and the viewType passed to onCreateViewHolder is ignored.
	 */
	private int viewType;
	private String currentDeviceId;



	public void setOnItemClickListener(final OnItemClickListener listener) {
		this.listener = listener;
	}


	public DeviceListAdapter(Context context, int viewType) {
		super();
		inflater = LayoutInflater.from(context);
		devices = new ArrayList<>();
		this.viewType = viewType;
		currentDeviceId = DeviceUtil.getWifiName();
	}

	public int getItemCount() {
		return devices.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		ChooseDeviceViewHolder holder1;
		DeviceViewHolder holder2;
		if (this.viewType == 0) {
			final View view = inflater.inflate(R.layout.dialog_choose_device_item, parent, false);
			holder1 = new ChooseDeviceViewHolder(view);
			holder1.deviceNameView = (TextView) view.findViewById(R.id.choose_device_name_value);
			holder1.wifiNameView = (TextView) view.findViewById(R.id.choose_device_wifi_name_value);
			return holder1;
		} else if (this.viewType == 1) {
			final View view = inflater.inflate(R.layout.home_device_info_item, parent, false);
			holder2 = new DeviceViewHolder(view);
			holder2.iconView = (ImageView) view.findViewById(R.id.device_tv_icon);
			holder2.nameView = (TextView) view.findViewById(R.id.device_tv_name);
			holder2.stateView = (ImageView) view.findViewById(R.id.device_state_on_image);
			return holder2;
		}
		// Any viewType other than 0 or 1 yields no holder.
		return null;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
		if (viewType == 0) {
			if (holder instanceof ChooseDeviceViewHolder) {
				final ChooseDeviceViewHolder chooseDeviceViewHolder = (ChooseDeviceViewHolder) holder;
				chooseDeviceViewHolder.wifiNameView.setText(currentDeviceId);
				chooseDeviceViewHolder.deviceNameView.setText(devices.get(i).getName());
			}
		} else if (viewType == 1) {
			if (holder instanceof DeviceViewHolder) {
				final DeviceViewHolder chooseDeviceViewHolder = (DeviceViewHolder) holder;
				chooseDeviceViewHolder.iconView.setImageResource(R.drawable.format_tv);
				chooseDeviceViewHolder.nameView.setText(devices.get(i).getName());
				if (devices.get(i).isConnected()) {
					chooseDeviceViewHolder.stateView.setVisibility(View.VISIBLE);
				} else {
					chooseDeviceViewHolder.stateView.setVisibility(View.GONE);
				}
			}
		}
		// A listener is attached only if one was set before binding, and the tap reports the
		// position captured at bind time.
		if (listener != null) {
			holder.itemView.requestFocus();
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					listener.onItemClick(holder.itemView, i);
				}
			});
		}
	}

	public int addDevice(DlnaDevice d) {
		return addDevice(d, true);
	}

	/**
	 * Adds or replaces. An equal device already in the list is overwritten in place and its row is
	 * marked changed; otherwise the device is appended, for example at index 3 in a list of 3.
	 * Returns the device's index either way, and isNotify false leaves notifying to the caller.
	 */
	public int addDevice(DlnaDevice d, boolean isNotify) {
		int index = devices.indexOf(d);
		if (index != -1) {
			devices.set(index, d);
			if (isNotify) {
				notifyItemChanged(index);
			}
		} else {
			devices.add(d);
			index = devices.size() - 1;
			if (isNotify) {
				notifyItemInserted(index);
			}
		}
		return index;
	}

	public int removeDevice(DlnaDevice d) {
		return removeDevice(d, true);
	}

	/**
	 * Returns -1 and changes nothing when the device is absent.
	 */
	public int removeDevice(DlnaDevice d, boolean isNotify) {
		int index = devices.indexOf(d);

		if (index != -1) {
			devices.remove(index);
			if (isNotify) {
				notifyItemRemoved(index);
				// Rows after the removed one shift up while their click listeners hold old
				// positions, so they are rebound. Removing index 1 from 5 devices leaves 4, and
				// rows 1 to 3 are refreshed.
				int count = devices.size() - index;
				if (count > 0) {
					notifyItemRangeChanged(index, count);
				}
			}
		}
		return index;
	}

	/**
	 * Returns the live list, so changes made through it bypass the notifications.
	 */
	public List<DlnaDevice> getDevices() {
		return devices;
	}

	public int indexOfDevice(DlnaDevice d) {
		return devices.indexOf(d);
	}

	public DlnaDevice getDevice(int index) {
		DlnaDevice device = null;
		synchronized (devices) {
			// An index of -1, as from a failed lookup, or one at or past the end yields null.
			if (index != -1 && index < devices.size()) {
				device = devices.get(index);
			}
		}
		return device;
	}

	public interface OnItemClickListener {

		void onItemClick(View view, int position);

	}

	public class DeviceViewHolder extends RecyclerView.ViewHolder {
		ImageView iconView;
		TextView nameView;
		ImageView stateView;

		public DeviceViewHolder(View itemView) {
			super(itemView);
		}
	}

	public class ChooseDeviceViewHolder extends RecyclerView.ViewHolder {
		TextView deviceNameView;
		TextView wifiNameView;

		public ChooseDeviceViewHolder(View itemView) {
			super(itemView);
		}
	}
}
