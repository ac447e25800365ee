package controlfile;

/**
 * The new-file guide's data: the file that just came, and how many came since the guide was
 * last shown.
 */
public class NewFileSceneData extends SceneData {

    public NewFileSceneData(int sceneType, FileEntity file, int count) {
        this.sceneType = sceneType;
        this.category = String.valueOf(file.getCategory());
        FileInfoHolder holder = new FileInfoHolder();
        holder.name = file.getName();
        holder.path = file.getPath();
        items.add(holder);
        extras.add(new NotificationExtra(count));
    }
}
