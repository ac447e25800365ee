package controlfile;

/**
 * A change seen on watched storage. type is 1 for a created file and 2 for a modified one;
 * eventType is the FileObserver event behind it (CREATE, CLOSE_WRITE...). A handler that acted on
 * the event marks it consumed, so the handlers after it skip it.
 */
public class ChangeEvent {
    public static final int TYPE_CREATED = 1;
    public static final int TYPE_MODIFIED = 2;

    private final int type;
    private final int eventType;
    private boolean consumed;

    public ChangeEvent(int type, int eventType) {
        this.type = type;
        this.eventType = eventType;
    }

    public int getType() {
        return type;
    }

    public int getEventType() {
        return eventType;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }
}
