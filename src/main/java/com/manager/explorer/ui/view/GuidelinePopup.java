/*
 * Shows a full-screen, half-transparent overlay in the activity's window that walks the user
 * through a guide one tap at a time. show() first fills the overlay with a centred settings
 * message and attaches it through the WindowManager. Each tap or Back press then calls advance(),
 * which swaps in the inflated guide and reveals its hidden parts in turn until the overlay is
 * removed. The step counter is the only state that orders these stages, and dismiss() notifies an
 * optional listener after detaching.
 */
package com.manager.explorer.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.theme.ThemeManager;

import controlfile.DensityUtil;

public class GuidelinePopup {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private LinearLayout rootLayout;
    private View guideView;

    private TextView settingsText;
    private View secondView;
    private View thirdView;

    private boolean shown;

    /**
     * Stage counter read by advance(): 0 shows the guide, 1 reveals the third part, 2 dismisses;
     * values above 2 only keep growing on later taps.
     */
    private int step = 0;

    private PopupWindow.OnDismissListener dismissListener;
    private Context context;

    public GuidelinePopup(Context context, boolean portrait, boolean showLeft, boolean showFirst) {
        this.context = context;
        // The cast means the constructor needs an Activity context; any other context throws
        // ClassCastException here.
        windowManager = ((Activity)context).getWindowManager();

        rootLayout = new LinearLayout(context) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Consumes only the Back key-down, so Back steps the guide instead of reaching the
                // activity; key-up and all other keys return false.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    advance();
                    return true;
                }
                return false;
            }
        };

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advance();
            }
        });

        LayoutInflater inflater = ThemedLayoutInflater.wrap(context);
        // The landscape layout is used only when both portrait and showLeft are false; for
        // example, portrait=false with showLeft=true still picks the portrait layout.
        int layoutResId = (portrait || showLeft) ?
                R.layout.guideline : R.layout.guideline_land;
        guideView = inflater.inflate(layoutResId, null);

        if (showLeft) {
            View leftView = guideView.findViewById(R.id.left_view);
            if (leftView != null) leftView.setVisibility(View.VISIBLE);
            View leftView2 = guideView.findViewById(R.id.left_view_2);
            if (leftView2 != null) leftView2.setVisibility(View.VISIBLE);
        }

        // Alpha 0x80 is 128 of 255, so the black backdrop is about half transparent.
        rootLayout.setBackgroundColor(Color.argb(0x80, 0, 0, 0));

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSPARENT;

        // The second and third parts start hidden and are revealed by advance() at steps 0 and 1.
        secondView = guideView.findViewById(R.id.second_view);
        if (secondView != null) {
            secondView.setVisibility(View.INVISIBLE);
        }
        thirdView = guideView.findViewById(R.id.third_view);
        if (thirdView != null) {
            thirdView.setVisibility(View.INVISIBLE);
        }
        if (!showFirst) {
            View firstView = guideView.findViewById(R.id.first_view);
            firstView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called by show() so the first screen is this message alone; step 0 of advance() removes it
     * with removeAllViews before adding the guide.
     */
    private void addSettingsText() {
        settingsText = new TextView(context);
        settingsText.setTextColor(0xffffffff);
        settingsText.setText(R.string.guideline_layout_settings);
        settingsText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        settingsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        int padding = DensityUtil.dpToPx(context, 30.0F);
        settingsText.setPadding(padding, padding, padding, padding);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        rootLayout.addView(settingsText, textParams);
    }

    public boolean isShowing() {
        return shown;
    }

    public void advance() {
        switch (step) {
            case 0:
                rootLayout.removeAllViews();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                );
                rootLayout.addView(guideView, layoutParams);

                if (secondView != null) {
                    secondView.setVisibility(View.VISIBLE);
                }

                // This extra increment plus the one at the end moves step from 0 to 2, so on these
                // devices the next tap dismisses and the third part is never shown.
                if (ThemeManager.getInstance().isSpecialDevice()) {
                    ++step;
                }
                break;
            case 1:
                if (thirdView != null) {
                    thirdView.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                dismiss();
                break;
            // After dismissal step is at least 3; each further call adds 2 and does nothing else.
            default:
                ++step;
                break;
        }
        // Trace on other devices: tap one shows the guide (step 1), tap two reveals the third part
        // (step 2), tap three dismisses (step 3).
        ++step;
    }

    public void show() {
        try {
            addSettingsText();
            // Any exception from attaching is swallowed and leaves shown false.
            windowManager.addView(rootLayout, layoutParams);
            shown = true;
        } catch (Exception e) {
        }
    }

    public void dismiss() {
        try {
            windowManager.removeView(rootLayout);
            shown = false;
        } catch (Exception e) {
        }

        // Runs whether or not removeView succeeded; exceptions from the listener are printed, not
        // thrown.
        if (dismissListener != null) {
            try {
                dismissListener.onDismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
