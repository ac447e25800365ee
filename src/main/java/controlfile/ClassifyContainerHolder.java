/*
 * Shows a caller-supplied list of views stacked inside one container row: BindableHolder inflates
 * the classify layout, initViews looks up the linear container, and bindData replaces its children
 * with the views passed in as a List<View>.
 */
package controlfile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velvatra.exfile.explorer.exmanager.R;

import java.util.List;

public class ClassifyContainerHolder extends BindableHolder
{
    private LinearLayout container;

    public ClassifyContainerHolder(Context context)
    {
        super(context, R.layout.file_transfer_item_classify);
    }

    @Override
    protected void initViews(View view)
    {
        container = (LinearLayout)itemView.findViewById(R.id.send_classify_container);
    }

    @Override
    public void bindData(Object data)
    {

        List<View> viewList = (List<View>)data;

        // Clearing first makes a rebind replace the children instead of adding to the earlier set;
        // each view is added with match-parent width and height.
        container.removeAllViews();
        for (View v : viewList)
        {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(v, lp);
        }
    }
}
