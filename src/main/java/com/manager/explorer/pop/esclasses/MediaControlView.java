package com.manager.explorer.pop.esclasses;

import android.content.Context;
import android.widget.MediaController;

/**
 * The play, pause and seek bar shown over the streaming player's video.
 */
public class MediaControlView extends MediaController {

    public MediaControlView(Context context) {
        super(context);
    }
}
