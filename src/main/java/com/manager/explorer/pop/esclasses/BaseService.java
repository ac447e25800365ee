package com.manager.explorer.pop.esclasses;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.manager.explorer.pop.FileExplorerApplication;

/**
 * Base of the app's services: a service the system starts on its own still finds the app's
 * info and language set up, and a plain start does not bind.
 */
public abstract class BaseService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FileExplorerApplication.init(this);
        LocaleHelper.refreshResources();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
