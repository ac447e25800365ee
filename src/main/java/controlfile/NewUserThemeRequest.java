package controlfile;

import com.manager.explorer.pop.app.unlock.UnlockHelper;
import com.manager.explorer.pop.app.unlock.UnlockManager;
import com.manager.explorer.pop.esclasses.BaseActivity;
import com.manager.explorer.statistics.TraceRoute;

/**
 * The scene action that offers a new user the theme unlock: it may run while the theme lock is
 * active and an activity is on screen, and then shows the theme unlock dialog there.
 */
public class NewUserThemeRequest extends SceneAction {
    private static final String LOCK_ID = "lock_theme";
    private static final String FROM = "newUserTheme";

    public NewUserThemeRequest(int sceneId, int data) {
        super(sceneId, data);
    }

    @Override
    public boolean canShow() {
        return BaseActivity.getTopActivity() != null
                && UnlockHelper.isLockActive(UnlockHelper.getLockInfo(LOCK_ID), false);
    }

    @Override
    protected void show() {
        UnlockManager.UnlockRequest<Object> request = new UnlockManager.UnlockRequest<Object>();
        request.setContext(BaseActivity.getTopActivity())
                .setType(4)
                .setLockId(LOCK_ID)
                .setRoute(TraceRoute.create(FROM, LOCK_ID))
                .setFrom(FROM);
        UnlockManager.getInstance().execute(request);
    }
}
