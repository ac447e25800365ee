package controlfile;

import android.app.Activity;
import android.content.Context;

/**
 * A screen that owns views: it gives its activity and context and runs work on its UI thread.
 */
public interface BaseController {
    Activity getActivity();

    Context asContext();

    void postOnUiThread(Runnable r);
}
