package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.guesture.GestureRenderer;
import com.manager.explorer.ui.guesture.GestureStore;
import com.manager.explorer.ui.view.ToastHelper;
import com.velvatra.exfile.explorer.exmanager.R;

/**
 * Draws the gesture of an action: the pad shows the saved gesture, if any; the user draws a new
 * one and saves it for the action (in place of the old one).
 */
public class GestureEditDialog extends BaseDialog {
    private final String action;
    private final GestureOverlayView overlay;
    private final Button saveButton;
    /** What the user drew, taken when a stroke ends (the pad clears its own copy later). */
    private Gesture drawn;

    public GestureEditDialog(Context context, String action) {
        super(context);
        this.action = action;
        setTitle(R.string.gesture_edit_title);
        View content = ThemedLayoutInflater.wrap(context).inflate(R.layout.dialog_gesture_edit, null);
        ((TextView) content.findViewById(R.id.gesture_action_name)).setText(GestureRenderer.getDisplayName(context, action));
        overlay = (GestureOverlayView) content.findViewById(R.id.gesture_overlay);
        setContentView(content);
        saveButton = setConfirmButton(context.getText(R.string.gesture_button_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                save();
            }
        });
        setCancelButton(context.getText(R.string.confirm_cancel), null);
        final Gesture saved = GestureStore.getGesture(action);
        saveButton.setEnabled(false);
        overlay.addOnGestureListener(new GestureOverlayView.OnGestureListener() {
            @Override
            public void onGestureStarted(GestureOverlayView view, MotionEvent event) {
                saveButton.setEnabled(false);
            }

            @Override
            public void onGesture(GestureOverlayView view, MotionEvent event) {
            }

            @Override
            public void onGestureEnded(GestureOverlayView view, MotionEvent event) {
                drawn = view.getGesture();
                saveButton.setEnabled(drawn != null && drawn.getLength() > 0);
            }

            @Override
            public void onGestureCancelled(GestureOverlayView view, MotionEvent event) {
            }
        });
        if (saved != null) {
            overlay.post(new Runnable() {
                @Override
                public void run() {
                    overlay.setGesture(saved);
                }
            });
        }
    }

    /**
     * The pad the user draws on.
     */
    public GestureOverlayView getGestureView() {
        return overlay;
    }

    private void save() {
        if (drawn == null || !GestureStore.save(action, drawn)) {
            ToastHelper.show(mContext, mContext.getString(R.string.toast_gesture_save_failed), Toast.LENGTH_SHORT);
            return;
        }
        dismiss();
    }
}
