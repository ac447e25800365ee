/*
 * Fills the text and image fields of unlock prompts for a fixed set of lock ids. decorateDialog
 * and decorateNotification only fill fields the caller left empty, so content copied in from a
 * scene keeps priority over these defaults. createCard builds a fresh card and sets every field
 * from resources. Each method branches on the lock id string; an id it does not list leaves the
 * object as it came in, or, for createCard, yields a card with nothing set. Strings come from
 * SceneLog.getString, except the dialog's ad line, which is read through the application context.
 */
package com.manager.explorer.pop.app.unlock;

import android.content.Context;
import android.text.TextUtils;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.unlock.info.InfoUnlockCard;
import com.manager.explorer.pop.app.unlock.info.InfoUnlockDialog;
import com.manager.explorer.pop.app.unlock.info.InfoUnlockNotification;

import controlfile.PremiumManager;
import controlfile.SceneLog;

public class UnlockContentFactory {

    /**
     * Handles five lock ids: lock_nomedia, lock_theme, lock_SMB2, lock_summer_theme and
     * lock_dawn_theme. For any other id, including null, no branch matches and the dialog is
     * returned untouched. Callers such as buildDialog set dialog.from before calling, because the
     * SMB2 branch reads it.
     */
    public static void decorateDialog(InfoUnlockDialog dialog, String lockId) {
        // The application instance is used only for the ad_type_msg strings below; it does not
        // depend on the caller's activity.
        Context context = FileExplorerApplication.getInstance();

        if ("lock_nomedia".equals(lockId)) {
            // btn, msg and title are filled only when empty or null, so a dialog copied from a
            // scene with its own texts keeps them.
            if (TextUtils.isEmpty(dialog.btn)) {
                dialog.btn = SceneLog.getString(R.string.scene_unlock_dl_btn);
            }
            if (TextUtils.isEmpty(dialog.msg)) {
                dialog.msg = SceneLog.getString(R.string.msg_systemhidefile);
            }
            if (TextUtils.isEmpty(dialog.title)) {
                dialog.title = SceneLog.getString(R.string.title_systemhidefile);
            }
            // The test reads the icon field but writes iconId. A dialog that already carries an
            // icon keeps it and its iconId is left alone; only a dialog without an icon falls back
            // to the drawable resource.
            if (TextUtils.isEmpty(dialog.icon)) {
                dialog.iconId = R.drawable.unlock_nomedia_dialog_img;
            }
            // Unlike the other fields, ad_type_msg is overwritten in every listed branch. The
            // value is one of two strings, chosen by whether in-app purchase is available, and any
            // value copied from the scene is replaced.
            if(PremiumManager.getInstance().isIapAvailable()) {
                dialog.ad_type_msg = context.getString(R.string.unlock_dialog_ad_type_msg);
            } else {
                dialog.ad_type_msg = context.getString(R.string.unlock_dialog_ad_type_msg_nor);
            }
        } else if ("lock_theme".equals(lockId)) {
            if (TextUtils.isEmpty(dialog.btn)) {
                dialog.btn = SceneLog.getString(R.string.scene_unlock_dl_btn);
            }
            if (TextUtils.isEmpty(dialog.msg)) {
                dialog.msg = SceneLog.getString(R.string.scene_unlock_theme_newfile_d_msg);
            }
            if (TextUtils.isEmpty(dialog.title)) {
                dialog.title = SceneLog.getString(R.string.scene_unlock_theme_newfile_d_title);
            }
            if (TextUtils.isEmpty(dialog.icon)) {
                dialog.iconId = R.drawable.unlock_theme_dialog_img;
            }
            if(PremiumManager.getInstance().isIapAvailable()) {
                dialog.ad_type_msg = context.getString(R.string.unlock_dialog_ad_type_msg);
            } else {
                dialog.ad_type_msg = context.getString(R.string.unlock_dialog_ad_type_msg_nor);
            }
        } else if ("lock_SMB2".equals(lockId)) {
            if (TextUtils.isEmpty(dialog.btn)) {
                dialog.btn = SceneLog.getString(R.string.scene_unlock_dl_btn);
            }
            if (TextUtils.isEmpty(dialog.msg)) {
                // This is the only branch whose text depends on where the prompt came from. With
                // from equal to "leftNavi" it uses the SMB message; any other value, including
                // null, uses the second new-file message.
                if("leftNavi".equals(dialog.from)) {
                    dialog.msg = SceneLog.getString(R.string.msg_smb);
                } else {
                    dialog.msg = SceneLog.getString(R.string.scene_unlock_smb2_newfile_d_msg_2);
                }
            }
            if (TextUtils.isEmpty(dialog.title)) {
                dialog.title = SceneLog.getString(R.string.title_smb);
            }
            if (TextUtils.isEmpty(dialog.icon)) {
                dialog.iconId = R.drawable.image_dialog_smb2;
            }
            if(PremiumManager.getInstance().isIapAvailable()) {
                dialog.ad_type_msg = context.getString(R.string.unlock_dialog_ad_type_msg);
            } else {
                dialog.ad_type_msg = context.getString(R.string.unlock_dialog_ad_type_msg_nor);
            }
        } else if ("lock_summer_theme".equals(lockId)) {
            if (TextUtils.isEmpty(dialog.btn)) {
                dialog.btn = SceneLog.getString(R.string.scene_unlock_dl_btn);
            }
            if (TextUtils.isEmpty(dialog.msg)) {
                dialog.msg = SceneLog.getString(R.string.scene_unlock_summer_theme_newfile_d_msg);
            }
            if (TextUtils.isEmpty(dialog.title)) {
                dialog.title = SceneLog.getString(R.string.scene_unlock_summer_theme_newfile_d_title);
            }
            if (TextUtils.isEmpty(dialog.icon)) {
                dialog.iconId = R.drawable.unlock_summer_theme_dialog_img;
            }
            if(PremiumManager.getInstance().isIapAvailable()) {
                dialog.ad_type_msg = context.getString(R.string.unlock_dialog_ad_type_msg);
            } else {
                dialog.ad_type_msg = context.getString(R.string.unlock_dialog_ad_type_msg_nor);
            }
        } else if ("lock_dawn_theme".equals(lockId)) {
            if (TextUtils.isEmpty(dialog.btn)) {
                dialog.btn = SceneLog.getString(R.string.scene_unlock_dl_btn);
            }
            if (TextUtils.isEmpty(dialog.msg)) {
                dialog.msg = SceneLog.getString(R.string.scene_unlock_dawn_theme_card_msg);
            }
            if (TextUtils.isEmpty(dialog.title)) {
                dialog.title = SceneLog.getString(R.string.scene_unlock_dawn_theme_card_title);
            }
            if (TextUtils.isEmpty(dialog.icon)) {
                dialog.iconId = R.drawable.unlock_dawn_theme_dialog_img;
            }
            if(PremiumManager.getInstance().isIapAvailable()) {
                dialog.ad_type_msg = context.getString(R.string.unlock_dialog_ad_type_msg);
            } else {
                dialog.ad_type_msg = context.getString(R.string.unlock_dialog_ad_type_msg_nor);
            }
        }
    }

    /**
     * Covers only lock_nomedia and lock_theme; any other id leaves the notification unchanged.
     * There is no ad line here. Empty fields get the notification ("_n_") strings, while the icons
     * reuse the dialog drawables.
     */
    public static void decorateNotification(InfoUnlockNotification notification, String lockId) {
        if ("lock_nomedia".equals(lockId)) {
            // Same fill-only-when-empty rule as the dialog, so texts copied from a scene win over
            // these defaults.
            if (TextUtils.isEmpty(notification.btn)) {
                notification.btn = SceneLog.getString(R.string.scene_unlock_nomedia_card_button);
            }
            if (TextUtils.isEmpty(notification.msg)) {
                notification.msg = SceneLog.getString(R.string.scene_unlock_nomedia_newfile_n_msg);
            }
            if (TextUtils.isEmpty(notification.title)) {
                notification.title = SceneLog.getString(R.string.scene_unlock_nomedia_newfile_n_title);
            }
            if (TextUtils.isEmpty(notification.icon)) {
                notification.iconId = R.drawable.unlock_nomedia_dialog_img;
            }
        } else if ("lock_theme".equals(lockId)) {
            if (TextUtils.isEmpty(notification.btn)) {
                notification.btn = SceneLog.getString(R.string.scene_unlock_theme_card_button);
            }
            if (TextUtils.isEmpty(notification.msg)) {
                notification.msg = SceneLog.getString(R.string.scene_unlock_theme_newfile_n_msg);
            }
            if (TextUtils.isEmpty(notification.title)) {
                notification.title = SceneLog.getString(R.string.scene_unlock_theme_newfile_n_title);
            }
            if (TextUtils.isEmpty(notification.icon)) {
                notification.iconId = R.drawable.unlock_theme_dialog_img;
            }
        }
    }

    /**
     * Always returns a new card and never null. Every field is assigned unconditionally for a
     * known id, so no caller value can be kept; an unknown id gets a card whose fields keep their
     * defaults.
     */
    public static InfoUnlockCard createCard(String lockId) {
        InfoUnlockCard card = new InfoUnlockCard();

        if ("lock_theme".equals(lockId)) {
            card.iconId = R.drawable.unlock_theme_card_img;
            card.title = SceneLog.getString(R.string.scene_unlock_theme_card_title);
            card.msg = SceneLog.getString(R.string.scene_unlock_theme_card_msg);
            card.result = SceneLog.getString(R.string.scene_unlock_theme_card_result);
            card.btn = SceneLog.getString(R.string.scene_unlock_theme_card_button);
        } else if ("lock_nomedia".equals(lockId)) {
            card.iconId = R.drawable.unlock_nomedia_card_img;
            card.title = SceneLog.getString(R.string.title_systemhidefile);
            card.msg = SceneLog.getString(R.string.scene_unlock_nomedia_card_msg);
            card.result = SceneLog.getString(R.string.scene_unlock_nomedia_card_result);
            card.btn = SceneLog.getString(R.string.scene_unlock_nomedia_card_button);
        } else if ("lock_SMB2".equals(lockId)) {
            card.iconId = R.drawable.image_unlock_smb2;
            card.title = SceneLog.getString(R.string.title_smb);
            card.msg = SceneLog.getString(R.string.scene_unlock_smb2_card_msg);
            card.result = SceneLog.getString(R.string.scene_unlock_smb2_card_result);
            card.btn = SceneLog.getString(R.string.scene_unlock_smb2_card_button);
        } else if ("lock_summer_theme".equals(lockId)) {
            // The summer and dawn theme cards have their own icon, title and message. Their result
            // text is shared with the theme card, and their button text is shared with the SMB2
            // card.
            card.iconId = R.drawable.unlock_summer_theme_card_img;
            card.title = SceneLog.getString(R.string.scene_unlock_summer_theme_card_title);
            card.msg = SceneLog.getString(R.string.scene_unlock_summer_theme_card_msg);
            card.result = SceneLog.getString(R.string.scene_unlock_theme_card_result);
            card.btn = SceneLog.getString(R.string.scene_unlock_smb2_card_button);
        } else if ("lock_dawn_theme".equals(lockId)) {
            card.iconId = R.drawable.unlock_dawn_theme_card_img;
            card.title = SceneLog.getString(R.string.scene_unlock_dawn_theme_card_title);
            card.msg = SceneLog.getString(R.string.scene_unlock_dawn_theme_card_msg);
            card.result = SceneLog.getString(R.string.scene_unlock_theme_card_result);
            card.btn = SceneLog.getString(R.string.scene_unlock_smb2_card_button);
        }
        // The caller owns the returned card; nothing here keeps a reference to it.
        return card;
    }
}
