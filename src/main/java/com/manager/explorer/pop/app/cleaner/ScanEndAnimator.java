/*
 * Plays a two-stage end-of-scan transition on the host's progress view and the result views, then
 * runs a callback. First a 500 ms animation shrinks the progress view and its text from scale 1 to
 * 0.7, fades them out and turns them about the Y axis. When that ends, the result image rises into
 * place while the two texts slide and fade in after a 500 ms delay. The callback is posted 10 ms
 * after the description text finishes. A null argument or missing view makes the call return
 * early, and the callback then never runs.
 */
package com.manager.explorer.pop.app.cleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.ui.view.ScanProgressView;
import com.manager.explorer.view.ScanHost;

public class ScanEndAnimator {

    // Flips the progress view away, slides in the result image and texts, then posts the callback.
    public static void playScanEndAnimation(final Activity activity, final ScanHost scanHost, final Runnable runnable) {
        if (activity == null || scanHost == null) {
            return;
        }
        final ScanProgressView progressView = scanHost.getProgressView();
        if (progressView == null) {
            return;
        }
        progressView.finishScan();
        final View progressText = activity.findViewById(R.id.ll_progress_txt);
        final View endImage = activity.findViewById(R.id.end_img);
        final View endMemText = activity.findViewById(R.id.end_mem_text);
        final View endDescText = activity.findViewById(R.id.end_desc_text);
        // If any of the four views is absent from the activity's layout, the call returns after
        // progressView.finishScan has already run.
        if (progressText == null || endImage == null || endMemText == null || endDescText == null) {
            return;
        }
        endImage.setVisibility(View.VISIBLE);
        endMemText.setVisibility(View.VISIBLE);
        endDescText.setVisibility(View.VISIBLE);
        progressView.stopScanAnimation();
        progressText.setAlpha(1.0f);
        endImage.setAlpha(0);
        endMemText.setAlpha(0);
        endDescText.setAlpha(0);
        // These start rotations equal what the first frame computes at f2 = 1 (90 and 180
        // degrees), so the turn begins without a jump.
        progressText.setRotationY(90.0f);
        progressView.setRotationY(180.0f);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator2) {
                // f2 runs from 1 down to 0, so scale goes from 1.0 to 0.7; e.g. halfway f2 = 0.5
                // gives scale 0.85, alpha 0.5 and rotations of 45 and 90 degrees.
                float f2 = 1.0f - (float) valueAnimator2.getAnimatedValue();
                float f3 = 0.7f + (0.3f * f2);
                progressText.setScaleX(f3);
                progressText.setScaleY(f3);
                progressView.setScaleX(f3);
                progressView.setScaleY(f3);
                progressText.setAlpha(f2);
                progressView.setAlpha(f2);
                progressText.setRotationY(90.0f * f2);
                progressView.setRotationY(f2 * 180.0f);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // The image starts half its height below its layout spot and rises to half its
                // height above it; e.g. a 200 px image moves from +100 to -100.
                int height = endImage.getHeight() / 2;
                int dimensionPixelSize = activity.getResources().getDimensionPixelSize(R.dimen.scan_end_text_offset);
                // Each text starts above its layout spot and moves the same distance below it; the
                // description's offset is half the memory text's height plus a gap.
                int dimensionPixelSize2 = endMemText.getHeight() / 2 + activity.getResources().getDimensionPixelSize(R.dimen.scan_end_desc_gap);
                endImage.setTranslationY((float) height);
                endMemText.setTranslationY((float) (-dimensionPixelSize));
                endDescText.setTranslationY((float) (-dimensionPixelSize2));
                endImage.setAlpha(1.0f);
                ViewCompat.animate(endImage).translationY((float) (-height)).setDuration(1000L).setInterpolator(new DecelerateInterpolator(1.2f)).start();
                ViewCompat.animate(endMemText).translationY((float) dimensionPixelSize).alpha(1.0f).setStartDelay(500L).setDuration(1000L).start();
                // Only the description's animation has an end listener, so the callback follows
                // it, about 1500 ms after the image starts rising.
                ViewCompat.animate(endDescText).translationY((float) dimensionPixelSize2).alpha(1.0f).setStartDelay(500L).setDuration(1000L).setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationCancel(View view) {
                    }

                    @Override
                    public void onAnimationStart(View view) {
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        endImage.postDelayed(runnable, 10);
                    }
                }).start();
            }
        });
        valueAnimator.setDuration(500L);
        valueAnimator.start();
    }
}
