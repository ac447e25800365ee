package controlfile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.manager.explorer.pop.app.premium.newui.DrawableSpan;

/**
 * The "new" flag image shown after a feature title, centred on the text line.
 */
public class NewFlagSpan extends DrawableSpan {

    public NewFlagSpan(Context context, int drawableRes) {
        super(load(context, drawableRes));
    }

    private static Drawable load(Context context, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
