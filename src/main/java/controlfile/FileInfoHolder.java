package controlfile;

/**
 * A file a scene is about; size is -1 when unknown.
 */
public class FileInfoHolder extends SceneItem {
    public String path;
    public long size = -1;
}
