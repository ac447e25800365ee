/*
 * Builds the content view for full-screen style 2 from a scene carrying up to three message lines
 * and optional colour and drawable resource ids. In every int field, 0 means "keep the layout's
 * own look". createView fills the title, picture and button; bindMessage shows or hides each line
 * and gives all shown lines the same colour and bullet. The root is returned unattached and
 * without click handlers.
 */
package com.manager.explorer.pop.app.scene.show.fullScreen.style;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.manager.explorer.pop.app.scene.info.show.InfoShowSceneFullScreen;
import com.squareup.picasso.Picasso;
import com.velvatra.exfile.explorer.exmanager.R;

/**
 * Full-screen style 2: a coloured page with a title, a picture, three message lines (each with a
 * bullet icon) and one button.
 */
public class SceneFullScreenStyle02 {

    /**
     * msg02 and msg03 follow the base msg as lines two and three. The colour fields hold colour
     * resource ids, which are resolved through getColor, not raw colour values.
     */
    public static class InfoShowSceneFullScreenStyle02 extends InfoShowSceneFullScreen {
        public String msg02;
        public String msg03;
        public int rootBg;
        public int titleColor;
        public int msgColor;
        public int msgIcon;
        public int btnIcon;
        public int btnColor;
    }

    public static View createView(Context context, InfoShowSceneFullScreenStyle02 info) {
        View root = LayoutInflater.from(context).inflate(R.layout.scene_fullscreen_style_02, null);
        // rootBg is a drawable or colour resource for the whole page.
        if (info.rootBg != 0) {
            root.setBackgroundResource(info.rootBg);
        }
        TextView title = (TextView) root.findViewById(R.id.scene_fs_title);
        title.setText(info.title);
        if (info.titleColor != 0) {
            title.setTextColor(context.getResources().getColor(info.titleColor));
        }
        ImageView icon = (ImageView) root.findViewById(R.id.scene_fs_icon);
        // Unlike dialog style 2, a scene with no icon keeps the view visible, showing whatever the
        // layout sets.
        if (!TextUtils.isEmpty(info.icon)) {
            Picasso.with(context).load(info.icon).into(icon);
        } else if (info.iconId != 0) {
            icon.setImageResource(info.iconId);
        }
        // Each line is hidden independently when empty. For example, msg and msg03 set with msg02
        // empty shows lines one and three only.
        bindMessage(context, (TextView) root.findViewById(R.id.scene_fs_msg1), info.msg, info);
        bindMessage(context, (TextView) root.findViewById(R.id.scene_fs_msg2), info.msg02, info);
        bindMessage(context, (TextView) root.findViewById(R.id.scene_fs_msg3), info.msg03, info);
        TextView btn = (TextView) root.findViewById(R.id.scene_fs_btn);
        btn.setText(info.btn);
        // btnIcon becomes the button's whole background, not a drawable beside its text.
        if (info.btnIcon != 0) {
            btn.setBackgroundResource(info.btnIcon);
        }
        if (info.btnColor != 0) {
            btn.setTextColor(context.getResources().getColor(info.btnColor));
        }
        return root;
    }

    /**
     * Colour and bullet come from the scene, so all three lines always look alike.
     */
    private static void bindMessage(Context context, TextView view, String text, InfoShowSceneFullScreenStyle02 info) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(text);
        if (info.msgColor != 0) {
            view.setTextColor(context.getResources().getColor(info.msgColor));
        }
        if (info.msgIcon != 0) {
            // The bullet goes at the left of the text at its intrinsic size; the other three sides
            // stay empty.
            view.setCompoundDrawablesWithIntrinsicBounds(info.msgIcon, 0, 0, 0);
        }
    }
}
