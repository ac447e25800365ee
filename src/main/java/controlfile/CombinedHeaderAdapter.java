/*
 * Puts two fixed header rows, types 1 and 2, above the rows of a wrapped adapter, and adds
 * TYPE_OFFSET to the wrapped adapter's view types. Type 1 shows a SendReceiveHolder that is never
 * bound. Type 2 shows a ClassifyContainerHolder filled from the TopClassifyManager, whose counts
 * updateCounts refreshes. Positions after the headers go to the wrapped adapter minus the header
 * count, and view types go back without the offset.
 */
package controlfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.manager.explorer.ui.topclassify.TopClassifyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CombinedHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static int TYPE_OFFSET = 50;
    /*adapter items*/
    private List<HeaderItem> headers;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter;
    private Context context;
    private TopClassifyManager classifyManager;

    public CombinedHeaderAdapter(Context context) {
        this.context = context;
        headers = new ArrayList<>();
        classifyManager = new TopClassifyManager("", this.context, null);
        // Headers keep insertion order: type 1 at position 0 and type 2 at position 1.
        addHeader(new HeaderItem(1));
        addHeader(new HeaderItem(2));
    }

    public void setWrappedAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        this.wrappedAdapter = adapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new SendReceiveHolder(context);
        }
        if (viewType == 2) {
            return new ClassifyContainerHolder(context);
        }
        // Removes the offset again: wrapped type 0 arrives here as 50 and is passed on as 0.
        return wrappedAdapter.onCreateViewHolder(parent, viewType - TYPE_OFFSET);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            //no need impl
        } else if (getItemViewType(position) == 2) {
            ((ClassifyContainerHolder) holder).bindData(classifyManager.getClassifyData());
        } else {
            // Example: with two headers, combined position 5 binds wrapped position 3.
            int adjPosition = position - headers.size();
            wrappedAdapter.onBindViewHolder(holder, adjPosition);
        }
    }

    @Override
    public int getItemCount() {
        // With no wrapped adapter set, only the header rows are counted.
        if (wrappedAdapter == null) {
            return headers.size();
        } else {
            return wrappedAdapter.getItemCount() + headers.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            HeaderItem header = headers.get(position);
            return header.type;
        } else {
            // Example: combined position 2 asks the wrapped adapter for position 0 and adds 50 to
            // its type.
            return TYPE_OFFSET + wrappedAdapter.getItemViewType(position - headers.size());
        }
    }

    public void updateCounts(Map<Integer, Integer> category) {
        // A null or empty map is ignored; the view is not notified, so new counts appear when the
        // classify header is bound again.
        if (classifyManager != null && category != null && category.size() > 0) {
            classifyManager.updateCounts(category);
        }
    }

    /*========== Internal API ==========*/
    private void addHeader(HeaderItem header) {
        // Appends after the existing headers.
        insertHeader(header, headers.size());
    }

    private void insertHeader(HeaderItem header, int position) {
        headers.add(position, header);
    }

}
