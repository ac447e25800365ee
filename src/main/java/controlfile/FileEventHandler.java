package controlfile;

/**
 * Takes the changes seen on watched storage: a batch of files, one item, or any other change.
 */
public interface FileEventHandler {
    void onBatch(EventBatch batch);

    void onEvent(SingleEvent event);

    void onOther(ChangeEvent event);
}
