/*
 * Lists a DLNA device's music by building a MusicListAdapter2 from the fragment's own activity and
 * device field, ignoring createAdapter's matching parameters.
 */
package controlfile;

import android.app.Activity;

public class MusicDlnaFragment extends BaseDlnaDeviceFragment {

    public AbstractFileListAdapter createAdapter(Activity activity, DlnaDevice device, SelectHandler handler) {
        return new MusicListAdapter2(getActivity(), handler, this.device);
    }

    @Override
    protected int getEmptyImageRes() {
        return com.velvatra.exfile.explorer.exmanager.R.drawable.none_music;
    }

}
