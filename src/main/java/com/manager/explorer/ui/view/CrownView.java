package com.manager.explorer.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * The premium crown on the tab strip: it pops in the first time it shows and can rock gently to
 * draw the eye.
 */
public class CrownView extends ImageView {

    public CrownView(Context context) {
        super(context);
    }

    public CrownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rocks the crown; repeatCount -1 repeats until stopAnimation.
     */
    public void startAnimation(int repeatCount) {
        RotateAnimation rock = new RotateAnimation(-12f, 12f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rock.setDuration(400);
        rock.setRepeatMode(Animation.REVERSE);
        rock.setRepeatCount(repeatCount < 0 ? Animation.INFINITE : repeatCount);
        startAnimation(rock);
    }

    public void stopAnimation() {
        clearAnimation();
    }

    /**
     * Grows the crown from nothing to its size once.
     */
    public void playShowAnimation() {
        ScaleAnimation show = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        show.setDuration(300);
        startAnimation(show);
    }
}
