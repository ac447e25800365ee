/*
 * Wraps a BaseDialog that lists cloud-drive accounts under an "add account" row. The constructor
 * builds everything, so the accounts list must be complete before construction. The account whose
 * name matches the current account in AppSettings is marked with a flag and a highlight colour.
 * Tapping a different account, or the add row, dismisses the dialog and notifies the
 * SelectListener. Tapping the already marked account only dismisses. The inner adapter reads the
 * outer accounts list and selectedIndex directly.
 */
package controlfile;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.esclasses.ESImageView;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.fs.FileItem;

import java.util.List;

public class NetdiskSelectDialog {
    private BaseDialog dialog;
    private ListView listView;

    /**
     * -1 means no account matched the current one, so no row shows the flag.
     */
    private int selectedIndex = -1;
    private Context context;
    private List<FileItem> accounts;

    private AccountAdapter adapter;
    private SelectListener listener;

    public interface SelectListener {
        void onAccountSelected(int position, String account);

        void onAddClicked();
    }

    public NetdiskSelectDialog(Context ctx, List<FileItem> accounts) {
        this.context = ctx;
        this.accounts = accounts;
        setupView();
    }

    private void setupView() {
        LayoutInflater inflater = ThemedLayoutInflater.wrap(context);
        LinearLayout container = (LinearLayout) inflater
                .inflate(R.layout.dialog_select_netdisk, null);

        dialog = new BaseDialog.Builder(context).setView(container).create();

        listView = (ListView) container.findViewById(R.id.list_view);
        // A null or empty account list hides the list, leaving only the add row. The adapter is
        // not created in that case.
        if (accounts != null && accounts.size() > 0) {
            selectCurrentAccount();
            setupList();
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }

        container.findViewById(R.id.add_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onAddClicked();
                }
            }
        });

    }

    private void selectCurrentAccount() {
        String current = AppSettings.getInstance().getCurrentNetdiskAccount();
        for (int i = 0; i < accounts.size(); i++) {
            // Accounts are matched by name, and the first match wins.
            if (accounts.get(i).getName().equals(current)) {
                selectedIndex = i;
                break;
            }
        }
    }

    private void setupList() {
        adapter = new AccountAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The dialog is dismissed before the comparison, so every tap closes it, even one
                // on the already marked account.
                dismiss();
                if (selectedIndex == i) {
                    return;
                }
                // selectedIndex is updated without notifying the adapter. That is harmless here
                // because the dialog has already been dismissed.
                selectedIndex = i;
                FileItem item = accounts.get(i);
                if (listener != null) {
                    listener.onAccountSelected(i, item.getName());
                }
            }
        });
        listView.setSelection(selectedIndex);
        int itemCount = accounts.size();
        Resources res = listView.getContext().getResources();
        int itemHeight = res.getDimensionPixelOffset(R.dimen.dp_64);
        // show at most three and a half rows
        int listHeight = itemCount > 3 ? (int) (itemHeight * 3.5f) : itemCount * itemHeight;
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The layout params are changed in place rather than reassigned. This happens before show,
        // so the new height is used at the first layout.
        if (params != null) {
            params.height = listHeight;
        }
    }

    /**
     * The listener is read only when a click happens, so it can be set at any point before the
     * user taps.
     */
    public void setSelectListener(SelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private class AccountAdapter extends BaseAdapter {
        private Context context;

        private AccountAdapter(Context ctx) {
            this.context = ctx;
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int i) {
            return accounts.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so nothing may rely on stable item ids.
            return 0;
        }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (v == null) {
                v = LayoutInflater.from(context).inflate(R.layout.item_selecte_netdisk, viewGroup, false);
                holder = new ViewHolder();
                holder.iconView = (ESImageView) v.findViewById(R.id.account_icon);
                holder.nameView = (TextView) v.findViewById(R.id.account_name);
                holder.flagView = (ImageView) v.findViewById(R.id.selected_flag);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            holder.nameView.setText(accounts.get(i).getName());

            Resources res = context.getResources();
            holder.iconView.setLeftCornerImage(res.getDrawable(R.drawable.networkdisk_gdrive_corner));

            // Both branches set the flag visibility and text colour explicitly, because a recycled
            // row may still carry the other state.
            if (i == selectedIndex) {
                holder.flagView.setVisibility(View.VISIBLE);
                holder.nameView.setTextColor(res.getColor(R.color.c_2274e6));
            } else {
                holder.flagView.setVisibility(View.GONE);
                holder.nameView.setTextColor(res.getColor(R.color.c_333333));
            }
            return v;
        }

        private class ViewHolder {
            ESImageView iconView;
            TextView nameView;
            ImageView flagView;
        }
    }
}
