/*
 * Defines the contract for a screen that hosts scenes: it starts activities for a result, exposes
 * its Activity, and registers or unregisters ActivityResultListener instances.
 */
package controlfile;

import android.app.Activity;
import android.content.Intent;

import com.manager.explorer.pop.esclasses.BaseActivity;

public interface SceneHost extends BaseController {

    void startActivityForResult(Intent intent, int realRequestCode);

    Activity getActivity();

    void addListener(BaseActivity.ActivityResultListener listener);

    void removeListener(BaseActivity.ActivityResultListener listener);

}
