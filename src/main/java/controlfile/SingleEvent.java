/*
 * Carries one changed item along with the two type codes that the ChangeEvent base keeps.
 */
package controlfile;

/**
 * A change of one item.
 */
public class SingleEvent extends ChangeEvent {
    private final BaseEntity item;

    public SingleEvent(int type, int eventType, BaseEntity item) {
        super(type, eventType);
        this.item = item;
    }

    public BaseEntity getItem() {
        return item;
    }
}
