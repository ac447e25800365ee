/*
 * Shows analysis result entries as a grid, reusing the list, selection state and view-type logic
 * of SelectableAdapter but always building GridFileViewHolder rows. Unlike the base adapter, a tap
 * on a row's checkbox does not toggle selection; it goes to the OnItemClickListener set here,
 * while a tap on the row itself still goes to the base SelectionListener.
 */
package controlfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.analysis.viewholders.GridFileViewHolder;

public class AnalysisResultAdapter extends SelectableAdapter {
    private OnItemClickListener listener;

    /**
     * Initialize the adapter
     */
    public AnalysisResultAdapter(Context context,int mode,String category) {
        super(context,mode,category);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type passed in is ignored, so every row gets this grid layout even when the
        // base class reports a directory, folder or image type.
        final View view = LayoutInflater.from(context).inflate(R.layout.analysis_result_file_grid_item, viewGroup, false);
        return new GridFileViewHolder(context,view,this.category);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final AnalysisListAdapter.ListItem item = getItem(position);
        // The checkbox is wired to this adapter's own listener; nothing here changes selectedItems
        // or the selected size.
        final View.OnClickListener clicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(item);
                }
            }
        };
        GridFileViewHolder resultHolder = (GridFileViewHolder) viewHolder;
        resultHolder.bindGridItem(item);
        resultHolder.checkBox.setOnClickListener(clicker);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectionListener != null){
                    selectionListener.onItemClick(item);
                }
            }
        });

    }

    /**
     * Set item click listener
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(AnalysisListAdapter.ListItem item);
    }
}
