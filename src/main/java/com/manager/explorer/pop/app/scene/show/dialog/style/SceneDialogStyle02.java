/*
 * Builds the content view for dialog style 2 from a scene that adds a top background and two
 * switch labels. createView inflates the layout, fills each part and returns the root for the
 * caller to place. It sets no click handlers, so the button and switches are wired elsewhere.
 */
package com.manager.explorer.pop.app.scene.show.dialog.style;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.manager.explorer.pop.app.scene.info.show.InfoShowSceneDialog;
import com.squareup.picasso.Picasso;
import com.velvatra.exfile.explorer.exmanager.R;

/**
 * Dialog style 2: a picture band at the top, title, message, two switches and one button.
 */
public class SceneDialogStyle02 {

    /**
     * A topBg of 0 keeps the layout's own band background, and an empty switch text hides that
     * switch.
     */
    public static class InfoShowSceneDialogStyle02 extends InfoShowSceneDialog {
        public int topBg;
        public String switchTxt1;
        public String switchTxt2;
    }

    /**
     * The dialog's content for the scene. The switches stay hidden while their text is empty.
     */
    public static View createView(Context context, InfoShowSceneDialogStyle02 info) {
        // No parent is given, so the root's layout params from the XML take effect only once the
        // caller adds the view somewhere.
        View root = LayoutInflater.from(context).inflate(R.layout.scene_dialog_style_02, null);
        if (info.topBg != 0) {
            root.findViewById(R.id.scene_dialog_top).setBackgroundResource(info.topBg);
        }
        ImageView icon = (ImageView) root.findViewById(R.id.scene_dialog_icon);
        // A remote url takes precedence over iconId; with neither, the icon is hidden so no empty
        // space is left.
        if (!TextUtils.isEmpty(info.icon)) {
            Picasso.with(context).load(info.icon).into(icon);
        } else if (info.iconId != 0) {
            icon.setImageResource(info.iconId);
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) root.findViewById(R.id.scene_dialog_title)).setText(info.title);
        ((TextView) root.findViewById(R.id.scene_dialog_msg)).setText(info.msg);
        ((TextView) root.findViewById(R.id.scene_dialog_btn)).setText(info.btn);
        bindSwitch((CompoundButton) root.findViewById(R.id.scene_dialog_switch1), info.switchTxt1);
        bindSwitch((CompoundButton) root.findViewById(R.id.scene_dialog_switch2), info.switchTxt2);
        return root;
    }

    /**
     * A shown switch always starts checked; a hidden one keeps the layout's default state.
     */
    private static void bindSwitch(CompoundButton view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setChecked(true);
        }
    }
}
