/*
 * Adapts the transfer history to SelectableAdapter2's grouped, selectable list: group headers are
 * created and bound through HistoryGroupHolder, and file rows through HistoryItemHolder together
 * with the selection listener the base class supplies.
 */
package controlfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.view.FileTransferPage;

public class TransferHistoryAdapter extends SelectableAdapter2<FileTransferPage.HistoryGroup, FileItem2>
{
    /**
     * Interface with no methods; the constructor stores the instance it is given.
     */
    public interface SelectionListener
    {
    }

    public TransferHistoryAdapter(Context context, SelectionListener l)
    {
        super(context);
        listener = l;
    }

    private SelectionListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent)
    {
        // Rows are inflated without a parent, so their root layout_ attributes from the XML are
        // not applied.
        View v = LayoutInflater.from(context).inflate(R.layout.file_transfer_group_item, null);
        return new HistoryGroupHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHistoryViewHolder(ViewGroup parent)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.file_transfer_history_item, null); 
        return new HistoryItemHolder(v);
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, GroupInfo group, FileTransferPage.HistoryGroup data, boolean isExpand)
    {
        ((HistoryGroupHolder)holder).bindGroup(data, isExpand);
    }

    /**
     * The empty state has nothing to bind.
     */
    @Override
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder)
    {
    }

    /**
     * The base class's selection listener is handed to the row, which passes it to the item's icon
     * badge whenever the checkbox changes.
     */
    @Override
    public void onBindHistoryViewHolder(RecyclerView.ViewHolder holder, HistorySelectListener listener, FileItem2 data)
    {
        ((HistoryItemHolder)holder).bindData(data, listener);
    }
}
