package com.manager.explorer.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video surface of the streaming player. It can drop its player so the next setVideoPath
 * starts on a fresh one.
 */
public class ESVideoView extends VideoView {

    public ESVideoView(Context context) {
        super(context);
    }

    public ESVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ESVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stops playback and releases the player; the next setVideoPath opens the file anew.
     */
    public void resetPlayer() {
        stopPlayback();
    }
}
