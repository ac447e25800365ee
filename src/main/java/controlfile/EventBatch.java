package controlfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The same change seen on several files at once (a folder copied in, several photos taken).
 */
public class EventBatch extends ChangeEvent {
    private final List<FileEntity> items;

    public EventBatch(int type, int eventType, List<FileEntity> items) {
        super(type, eventType);
        this.items = items == null ? new ArrayList<FileEntity>() : items;
    }

    public List<FileEntity> getItems() {
        return items;
    }
}
