/*
 * Shows a scene that SceneShower holds under an id, using this screen as a dialog. onCreate looks
 * the scene up by the intent's id, finishes when there is none, and steps aside when
 * BaseDialogScene.showIn returns true; otherwise it fills the icon, title, message, tip line and
 * button, and reports "show" for unlock dialogs. Both the button and the close view lead to
 * onClick, which reads the same scene field and always finishes. onDestroy then removes the scene
 * from SceneShower by sceneId.
 */
package com.manager.explorer.pop.app.scene.show.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.scene.info.show.InfoShowScene;
import com.manager.explorer.pop.app.unlock.UnlockHelper;
import com.manager.explorer.pop.app.unlock.UnlockTracker;
import com.manager.explorer.pop.app.unlock.info.InfoUnlockDialog;
import com.manager.explorer.pop.app.unlock.info.InfoUnlockNotification;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.pop.utils.AppInstallChecker;

import controlfile.BaseDialogScene;
import controlfile.HomeItemData;
import controlfile.SceneShower;

/**
 * Shows a scene (SceneShower hands it over by id) as a dialog: icon, title, message and one
 * button. For an unlock scene the button opens the store page of the app whose install releases
 * the lock.
 */
public class SceneDialogActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_SCENE_ID = "scene_id";

    private InfoShowScene scene;
    private int sceneId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, and 0 is then looked up like any other id.
        sceneId = getIntent().getIntExtra(EXTRA_SCENE_ID, 0);
        scene = SceneShower.get(sceneId);
        // With no scene there is nothing to bind, so the screen finishes before any layout is set;
        // onDestroy still removes the id, since the screen is finishing.
        if (scene == null) {
            finish();
            return;
        }
        // The new-file guide scenes show their own dialog or page over this screen.
        if (BaseDialogScene.showIn(this, scene)) {
            // Returning here leaves this screen's own layout unset, so none of the views below are
            // bound and onClick is never wired to them.
            return;
        }
        setContentView(R.layout.activity_scene_dialog);
        ImageView icon = (ImageView) findViewById(R.id.icon);
        // A remote url wins over iconId, and the icon is hidden only when both are absent; for
        // example, icon "" with iconId 0 gives GONE.
        if (!TextUtils.isEmpty(scene.icon)) {
            Picasso.with(this).load(scene.icon).into(icon);
        } else if (scene.iconId != 0) {
            icon.setImageResource(scene.iconId);
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.title)).setText(scene.title);
        ((TextView) findViewById(R.id.message)).setText(scene.msg);
        TextView adTypeView = (TextView) findViewById(R.id.tv_tips);
        // Only unlock dialogs carry the tip text; every other scene yields null here, which hides
        // the line.
        String adTypeMsg = scene instanceof InfoUnlockDialog ? ((InfoUnlockDialog) scene).ad_type_msg : null;
        if (TextUtils.isEmpty(adTypeMsg)) {
            adTypeView.setVisibility(View.GONE);
        } else {
            adTypeView.setText(adTypeMsg);
        }
        TextView button = (TextView) findViewById(R.id.action_pay);
        button.setText(scene.btn);
        button.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        if (scene instanceof InfoUnlockDialog) {
            InfoUnlockDialog dialog = (InfoUnlockDialog) scene;
            // The "show" report carries the dialog's adType, while the later "click" report passes
            // null for it.
            UnlockTracker.reportUnlockDetail(dialog.lock_Id, dialog.from, "show", dialog.adType);
        }
    }

    @Override
    public void onClick(View v) {
        // The close view also lands here but skips this block and only finishes.
        if (v.getId() == R.id.action_pay) {
            String lockId = lockIdOf(scene);
            HomeItemData lock = UnlockHelper.getLockInfo(lockId);
            // The store opens only for a known lock with a non-empty unlock id. The click is
            // reported either way, even when lockId is null for a non-unlock scene.
            if (lock != null && !TextUtils.isEmpty(lock.getUnlockId())) {
                AppInstallChecker.openMarket(this, lock.getUnlockId(), scene.from);
            }
            UnlockTracker.reportUnlockDetail(lockId, scene.from, "click", null);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy also runs when the system recreates the activity, for example on rotation.
        // isFinishing is then false and the scene is kept, so the new instance finds it under the
        // same id.
        if (isFinishing()) {
            SceneShower.remove(sceneId);
        }
    }

    /**
     * The two unlock types name their lock field differently; any other scene yields null.
     */
    private static String lockIdOf(InfoShowScene scene) {
        if (scene instanceof InfoUnlockDialog) {
            return ((InfoUnlockDialog) scene).lock_Id;
        }
        if (scene instanceof InfoUnlockNotification) {
            return ((InfoUnlockNotification) scene).lockId;
        }
        return null;
    }
}
