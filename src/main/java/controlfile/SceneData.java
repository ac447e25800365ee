package controlfile;

import com.manager.explorer.pop.app.scene.info.show.InfoShowScene;

import java.util.ArrayList;
import java.util.List;

/**
 * What a scene action shows: the scene it belongs to, its texts (empty ones get the defaults),
 * the category it is about, its items and extras.
 */
public class SceneData {
    public int sceneType;
    public String category;
    public final InfoShowScene info = new InfoShowScene();
    public final List<SceneItem> items = new ArrayList<SceneItem>();
    public final List<SceneExtra> extras = new ArrayList<SceneExtra>();
}
