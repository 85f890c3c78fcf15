package app.item;

/**
 * Item with one extra boolean flag; selection always starts false.
 */
public class FlaggedItem extends Item {
    public boolean flag;

    public FlaggedItem(int index, Long timestamp, boolean flag) {
        super(index, false, timestamp);
        this.flag = flag;
    }

    public static FlaggedItem fromItem(Item item, boolean flag) {
        // Copies only the index and timestamp from the source; a null item gives null.
        if (item != null) {
            return new FlaggedItem(item.index, item.timestamp, flag);
        }
        return null;
    }
}
