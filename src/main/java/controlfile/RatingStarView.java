/*
 * A rating panel with a star bar, a submit button, a close icon and a hand that keeps showing a
 * tap on five stars. The demo starts once layout gives sizes, and stops on the first user rating
 * or when stopHandAnimation is called from outside. The chosen rating sets the button: no rating
 * keeps it disabled, one to four stars send a feedback email, and higher opens this app's market
 * page. Host listeners for submit and close run after the view's own action.
 */
package controlfile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.utils.AppInstallChecker;
import com.manager.explorer.util.FeedbackUtils;

public class RatingStarView extends RelativeLayout{

    private Context context;
    private Button submitButton;
    private RatingBar ratingBar;
    private OnClickListener clickedListener;
    private ImageView handImage;
    private ImageView closeImage;
    private OnClickListener closeListener;
    /**
     * Built on the first start and reused afterwards.
     */
    private TranslateAnimation handAnimation;
    /**
     * Guards every animation callback, so nothing changes the bar or the hand after
     * stopHandAnimation.
     */
    private boolean animating = false;

    public RatingStarView(Context context) {
        this(context, null);
    }

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(this.context, R.layout.es_feedback_star_view, this);
        submitButton = (Button) findViewById(R.id.feedback_bottom_btn);
        ratingBar = (RatingBar) findViewById(R.id.feedback_rating_bar);
        // Submit starts disabled, so it cannot be pressed before a rating is chosen.
        submitButton.setEnabled(false);
        submitButton.setText(this.context.getString(R.string.feedback_rate_5_star_text));

        handImage = (ImageView) findViewById(R.id.feedback_hand_iv);
        // Posted because the measured sizes the animation path needs are known only after layout.
        handImage.post(new Runnable() {
            @Override
            public void run() {
                startHandAnimation();

            }
        });

        closeImage = (ImageView) findViewById(R.id.feedback_close_iv);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Ratings set by the demo itself arrive with fromUser false and are ignored, so
                // the demo does not stop itself or change the button.
                if (!fromUser) {
                    return;
                }
                stopHandAnimation();

                // Zero stars disable submit again, ratings up to 4 show the feedback label, and
                // anything above 4 shows the five-star label.
                if (rating == 0) {
                    submitButton.setEnabled(false);
                    submitButton.setText(RatingStarView.this.context.getString(R.string.feedback_rate_5_star_text));
                } else if (rating <= 4) {
                    submitButton.setText(RatingStarView.this.context.getString(R.string.about_feedback));
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setText(RatingStarView.this.context.getString(R.string.feedback_rate_5_star_text));
                    submitButton.setEnabled(true);
                }

            }
        });
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating at click time decides the action: 3 stars send the feedback email, 5
                // open the market page for this package.
                if (ratingBar.getRating() <= 4) {
                    FeedbackUtils.sendEmail(RatingStarView.this.context);
                } else {
                    String packageName = RatingStarView.this.context.getPackageName();
                    AppInstallChecker.openMarket(RatingStarView.this.context, packageName, "pname");
                }
                if (clickedListener != null) {
                    clickedListener.onClick(v);
                }
            }
        });
        closeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view does nothing of its own on close; the host listener decides.
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
            }
        });
    }

    public void setOnClickedListener(OnClickListener listener) {
        this.clickedListener = listener;
    }

    public void setOnCloseListener(OnClickListener listener) {
        this.closeListener = listener;
    }

    /**
     * 启动手点击星级的动画
     */
    private void startHandAnimation() {
        if (handAnimation == null) {
            float x = getMeasuredWidth();
            float y = getMeasuredHeight();
            float handW = handImage.getMeasuredWidth();
            float handH = handImage.getMeasuredHeight();
            // The hand moves from this view's measured width and height to a point four fifths
            // across the rating bar, plus half the hand width. With a bar 250 wide and a hand 40
            // wide, that is 200 + 20 past the rating bar's x position.
            float x1 = ratingBar.getX() + ratingBar.getMeasuredWidth() * 4f / 5 + handW / 2;
            // The end y is the bar's top plus a third of the hand's height; with a hand 60 tall,
            // that is 20 below the bar's y.
            float y1 = ratingBar.getY() + handH / 3;

            // TranslateAnimation takes these values as offsets from the hand's own layout
            // position, not as screen points.
            handAnimation = new TranslateAnimation(x, x1, y, y1);
            // Each pass lasts 1500 ms and restarts without end until it is cancelled.
            handAnimation.setDuration(1500);
            handAnimation.setRepeatMode(Animation.RESTART);
            handAnimation.setRepeatCount(Animation.INFINITE);
            handAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if(!animating) {
                        return;
                    }
                    // Each run begins with an empty bar and the hand visible.
                    ratingBar.setRating(0);
                    handImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(!animating) {
                        return;
                    }
                    handImage.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if(!animating) {
                        return;
                    }
                    // At every restart the bar fills to five stars and empties 500 ms later, so
                    // the stars show during the first third of each 1500 ms pass.
                    ratingBar.setRating(5f);
                    ratingBar.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Checked again because stopHandAnimation may run during the 500 ms
                            // wait.
                            if (!animating) {
                                return;
                            }
                            ratingBar.setRating(0);
                        }
                    }, 500);
                }
            });
            handAnimation.setInterpolator(new HandInterpolator());
        }
        handImage.setAnimation(handAnimation);
        // Set before startNow so that the start callback passes its guard.
        animating = true;
        handAnimation.startNow();
    }

    public void stopHandAnimation() {
        // Cleared first so that callbacks fired by cancel return early; the hand is then detached
        // and hidden.
        animating = false;
        if (handAnimation != null) {
            handAnimation.cancel();
        }
        handImage.clearAnimation();
        handImage.setVisibility(View.GONE);
    }

    /**
     * Keeps DecelerateInterpolator's default curve: an input of 0.5 gives 0.75, so the hand moves
     * fast at first and slows as it nears the stars.
     */
    private class HandInterpolator extends DecelerateInterpolator {
        @Override
        public float getInterpolation(float input) {
            return super.getInterpolation(input);
        }
    }
}
