/*
 * Implements a loading dialog whose state decides which LoadingDialogCallback method runs when it
 * is dismissed. The state starts as running. cancel moves a running dialog to cancelled, and
 * dismiss moves a still-running one to all-finished. The dismiss listener then maps all-finished
 * to onDismissed, complete to onCompleted and cancelled to onCancelled. Views are bound only in
 * onCreate, and updateView does nothing before that. Touch events are all swallowed, and onKeyDown
 * reports keys as unhandled without calling the base class.
 */
package com.manager.explorer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;

public class LoadingDialog extends Dialog {
    private static final int STATE_ALL_FINISHED = 0;
    private static final int STATE_COMPLETE = 1;
    private static final int STATE_RUNNING = 2;
    private static final int STATE_CANCELLED = 3;

    private Handler mainHandler;
    private TextView progressMessage;
    private ViewGroup progressView;

    private LoadingDialogCallback callback;
    private int state = STATE_RUNNING;
    private boolean cancelOnTouch;
    private int autoDismissDelay;
    private boolean initialized = false;
    private int messageResId;

    protected LoadingDialog(Context context) {
        super(context, R.style.common_dialog_loading);
    }

    /**
     * The factory turns off touch cancellation and stores a 2000 ms auto-dismiss delay.
     */
    public static LoadingDialog create(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.cancelOnTouch = false;
        dialog.autoDismissDelay = 1000 * 2;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainHandler = new Handler(Looper.getMainLooper());
        setContentView(R.layout.common_loading_dialog_layout);

        progressView = (ViewGroup) findViewById(R.id.progressView);
        progressMessage = (TextView) findViewById(R.id.progressMessage);
        // Set before updateView so the first call actually updates the views.
        initialized = true;

        updateView();
        setCanceledOnTouchOutside(false);
        setupListeners();
    }

    private void setupListeners() {
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Routes cancel notifications into the overridden cancel, which does nothing
                // unless the dialog is still running.
                LoadingDialog.this.cancel();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    // A dismissal while the state is still running has no case here, so no
                    // callback runs.
                    switch (state) {
                        case STATE_ALL_FINISHED:
                            callback.onDismissed();
                            break;
                        case STATE_COMPLETE:
                            callback.onCompleted();
                            break;
                        case STATE_CANCELLED:
                            callback.onCancelled();
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void cancel() {
        // Only a running dialog can become cancelled; a repeated cancel, or one after dismiss,
        // does nothing.
        if (state == STATE_RUNNING) {
            state = STATE_CANCELLED;
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // A cancelled state is kept, so the dismiss listener still reports onCancelled.
        if (state == STATE_RUNNING) {
            state = STATE_ALL_FINISHED;
        }
        updateView();
        try {
            // An IllegalArgumentException from the base dismiss is caught and ignored.
            super.dismiss();
        } catch (IllegalArgumentException e) {
        }
    }

    private void updateView() {
        if (!initialized) {
            return;
        }
        // The cancelled state has no case, so the progress view keeps its visibility.
        switch (state) {
            case STATE_ALL_FINISHED:
                progressView.setVisibility(View.GONE);
                break;
            case STATE_COMPLETE:
                progressView.setVisibility(View.GONE);
                break;
            case STATE_RUNNING:
                progressView.setVisibility(View.VISIBLE);
                break;
        }
        // A message resource id of 0 hides the message line.
        if (messageResId == 0) {
            progressMessage.setVisibility(View.GONE);
        } else {
            progressMessage.setVisibility(View.VISIBLE);
            progressMessage.setText(messageResId);
        }
    }

    public interface LoadingDialogCallback {
        void onCancelled();

        void onDismissed();

        void onCompleted();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true without calling the base class stops touches from reaching any view.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
