/*
 * Adapts the service callback interface to the shared ControlFileManager instance, forwarding
 * upload checks, uploads and stop requests to it. registerListener must run before upload, because
 * upload passes along the listener that registerListener stores.
 */
package com.manager.explorer.pop.view;

import com.manager.explorer.util.NetworkUtil;

import controlfile.ControlFile;
import controlfile.ControlFileManager;

import java.util.ArrayList;
import java.util.Map;

import com.manager.explorer.pop.app.service.ServiceCallback;
import com.manager.explorer.pop.app.service.ServiceListener;

public class ControlServiceImpl implements ServiceCallback {

	private ServiceListener callback;
	
    @Override
    public void upload(ArrayList<ControlFile> control) {
        // With no network, the upload is dropped silently and the listener hears nothing.
        if (NetworkUtil.isNetworkAvailable()) {
            ControlFileManager.getInstance().upload(NetworkUtil.getAccountId(), callback, control, true);
        }
    }

	@Override
	public boolean canUpload(ArrayList<ControlFile> files) {
		return ControlFileManager.getInstance().canUpload(files);
	}
	
    /**
     * Register a ServiceListener.
     *
     */
	@Override
    public void registerListener(ServiceListener listener) {
        // Kept for later upload calls; until this runs, upload passes null.
        this.callback = listener;
        ControlFileManager control = ControlFileManager.getInstance();
        control.registerListener(listener);
        Map<String, String> success = control.getUploadStatus(NetworkUtil.getAccountId());
        // A non-empty status map produces two notifications: first with both arguments null, then
        // with the map. A null or empty map produces only the second call.
        if(success != null && !success.isEmpty())
            listener.onStatusUpdate(null, null);

        listener.onStatusUpdate(null, success);
    }

	@Override
	public void stop() {
		ControlFileManager.getInstance().stop();
	}
}
