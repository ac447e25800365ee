/*
 * A dialog whose whole content is a RatingStarView. The view's submit click dismisses the dialog
 * and then calls the positive listener, and its close icon only dismisses. Every dismissal stops
 * the hand animation, and touching outside does not cancel the dialog.
 */
package controlfile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.velvatra.exfile.explorer.exmanager.R;

public class RatingDialog extends Dialog {

    private RatingStarView ratingView;
    private View.OnClickListener positiveListener;

    public RatingDialog(Context context) {
        super(context, R.style.common_alert_dialog);
        ratingView = new RatingStarView(context);
        ratingView.setOnClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatingDialog.this.dismiss();
                // The listener is read at click time, so it may be set after construction; by then
                // the star view has already run its own email or market action.
                if(positiveListener != null){
                    positiveListener.onClick(v);
                }
            }
        });

        ratingView.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatingDialog.this.dismiss();
            }
        });

        setContentView(ratingView);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops the looping hand animation however the dialog was dismissed.
                ratingView.stopHandAnimation();
            }
        });

        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
    }

    public void setPositiveListener(View.OnClickListener listener) {
        this.positiveListener = listener;
    }
}
