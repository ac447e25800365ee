package controlfile;

/**
 * A category of the file index (1 image, 2 audio...): accept tells whether a file of the index
 * belongs to it, and files it takes are marked with its id.
 */
public abstract class FileCategory {
    private final int id;
    private final String name;

    public FileCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    protected abstract boolean accept(FileEntity data);
}
