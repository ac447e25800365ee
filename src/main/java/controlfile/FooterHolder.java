package controlfile;

import android.content.Context;
import android.view.View;

import com.velvatra.exfile.explorer.exmanager.R;

/**
 * Last row of the recent files list: shows a loading line while more entries are on their way.
 */
public class FooterHolder extends BindableHolder {
    private View loadingView;

    public FooterHolder(Context context) {
        super(context, R.layout.log_item_footer);
    }

    @Override
    protected void initViews(View v) {
        loadingView = v.findViewById(R.id.progress);
    }

    /**
     * data is a Boolean: true while loading.
     */
    @Override
    public void bindData(Object data) {
        boolean loading = Boolean.TRUE.equals(data);
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
