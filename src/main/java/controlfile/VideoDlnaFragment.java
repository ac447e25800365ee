/*
 * Lists a DLNA device's videos by building a VideoListAdapter from the fragment's own activity and
 * device field, ignoring createAdapter's matching parameters.
 */
package controlfile;

import android.app.Activity;

import com.velvatra.exfile.explorer.exmanager.R;

public class VideoDlnaFragment extends BaseDlnaDeviceFragment {

    public AbstractFileListAdapter createAdapter(Activity activity, DlnaDevice device, SelectHandler handler) {
        return new VideoListAdapter(getActivity(), handler, this.device);
    }

    @Override
    protected int getEmptyImageRes() {
        return R.drawable.none_video;
    }

}
