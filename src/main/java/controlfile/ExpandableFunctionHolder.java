/*
 * Home card that shows a list of views in an ExpandableLayout, with a switch row that toggles it.
 * applyViews relies on the views that initViews looks up, so those must be found before the
 * constructor hands over the list. The switch is shown only when more than two views are given.
 */
package controlfile;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.ui.topclassify.ExpandableLayout;

import java.util.List;

public class ExpandableFunctionHolder extends BaseFragment {
    LinearLayout switchLayout;
    ExpandableLayout expandLayout;
    ImageView switchIcon;

    public ExpandableFunctionHolder(Context context, List<View> views) {
        super(context, R.layout.home_function_entry);

        applyViews(views);
    }

    @Override
    protected void initViews(View itemView) {
        switchLayout = (LinearLayout) itemView.findViewById(R.id.layout_switch);
        switchLayout.setFocusable(true);
        switchLayout.setBackgroundResource(R.drawable.background_content_grid);
        expandLayout = (ExpandableLayout) itemView.findViewById(R.id.exlayout);
        switchIcon = (ImageView) itemView.findViewById(R.id.iv_switch);
        // The icon is handed to the layout, which uses it for its expand and collapse state.
        expandLayout.setSwitcher(switchIcon);
    }

    @SuppressWarnings("unchecked")
    public void applyViews(Object data) {
        applyViews((List<View>) data);
    }

    private void applyViews(List<View> views) {
        expandLayout.setShowViews(views);

        // The switch is only needed when there are more views than fit collapsed
        if (views.size() <= 2) {
            switchLayout.setVisibility(View.GONE);
        } else {
            switchLayout.setVisibility(View.VISIBLE);
        }

        // The click listener is replaced on every call, so repeated calls never stack toggles.
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandLayout.toggle();
            }
        });
    }

}
