/*
 * Turns raw touch events into one-shot zoom-in or zoom-out callbacks from a two-finger pinch, and
 * passes single-finger events to an optional delegate listener. onTouch keeps state between calls:
 * the finger distance when the pinch began, whether a zoom already fired for it, and the kind of
 * gesture. A pinch therefore fires at most one callback until a single-finger event resets it.
 * Subclasses supply the enable and zoom callbacks, and shouldPassThrough decides the result for
 * events that are not consumed.
 */
package com.manager.explorer.pop.app;

import android.annotation.TargetApi;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

@TargetApi(8)
public abstract class GestureTouchListener implements OnTouchListener {

    /**
     * Starts at -1, becomes 1 after a single-finger down or move, and becomes 2 once a two-finger
     * event reaches the zoom test. While it is 2, unhandled events are consumed. For example,
     * without a delegate the final ACTION_UP after a pinch is consumed, because an UP does not set
     * the state back to 1.
     */
    private int gestureState = -1;
    /**
     * Finger distance in pixels at the start of the current pinch; 0 means no baseline has been
     * recorded yet.
     */
    private float baseDistance = 0;
    /**
     * Set once a zoom callback fires, so one pinch yields one callback. It is cleared by any
     * single-finger event or by a new second-finger down.
     */
    private boolean pinchInProgress = false;
    private PointF firstPoint;
    private PointF secondPoint;
    private OnTouchListener delegate;

    public GestureTouchListener() {
    }

    public GestureTouchListener(OnTouchListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (isEnabled()) {

            final int action = event.getAction();
            final int pointCount = event.getPointerCount();

            if (pointCount == 1) {

                pinchInProgress = false;
                baseDistance = 0;

                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    gestureState = 1;
                }

                if (delegate != null) {
                    return delegate.onTouch(v, event);
                }

            } else if (pointCount == 2) {

                // Euclidean distance between the first two pointers.
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                float distance = (float) Math.sqrt(x * x + y * y);

                firstPoint = new PointF(event.getX(0), event.getY(0));
                secondPoint = new PointF(event.getX(1), event.getY(1));

                // second pointer down: cancel the single-pointer gesture and start a pinch
                if (action == 0x105) {
                    pinchInProgress = false;
                    baseDistance = distance;
                    // Rewriting the event as a cancel and handing it to the view ends whatever
                    // single-finger handling the view had begun, such as a press or scroll, before
                    // the pinch takes over.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    v.onTouchEvent(event);
                    return true;
                }

                try {

                    // Covers pinches whose second-finger-down event was not seen, so the first
                    // two-finger move sets the baseline.
                    if (0 == baseDistance) {
                        baseDistance = distance;
                    }

                    // The zoom test runs when zoom is reported as not allowed, or when the fingers
                    // lie at 45 degrees or steeper. Otherwise the move is only consumed.
                    if (!isZoomAllowed() || isVerticalGesture(firstPoint, secondPoint)) {

                        gestureState = 2;

                        // The distance must change by more than 40 px from the baseline. With a
                        // baseline of 200, reaching 241 fires onZoomIn and falling to 159 fires
                        // onZoomOut.
                        int threshold = 40;
                        if (distance - baseDistance > threshold) {
                            if (!pinchInProgress) {
                                onZoomIn();
                                pinchInProgress = true;
                            }
                        } else if (baseDistance - distance > threshold) {
                            if (!pinchInProgress) {
                                onZoomOut();
                                pinchInProgress = true;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                return true;

            }

            // Reached with three or more pointers, or with one pointer and no delegate.
            if (gestureState == 2) {
                return true;
            }

        }

        return shouldPassThrough();
    }

    /**
     * Returns the angle in degrees, from -90 to 90, of the line through both points. Equal x
     * values give ±90 so no division by zero occurs. For (0,0) and (10,20) the slope is 2 and the
     * angle is about 63.4.
     */
    private float computeAngle(PointF a, PointF b) {
        if (a.x == b.x) {
            return a.y > b.y ? 90 : -90;
        }
        return (float) (180 * Math.atan((a.y - b.y) / (a.x - b.x)) / Math.PI);
    }

    private boolean isVerticalGesture(PointF a, PointF b) {
        float angle = computeAngle(a, b);
        return Math.abs(angle) >= 45;
    }

    /**
     * Result for events not consumed above, including every event while disabled; subclasses
     * override it to change that.
     */
    public boolean shouldPassThrough() {
        return false;
    }

    public abstract boolean isZoomAllowed();

    public abstract void onZoomIn();

    public abstract void onZoomOut();

    public abstract boolean isEnabled();
}
