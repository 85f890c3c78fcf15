package app.item;

/**
 * Base record for list entries, with public mutable fields. Each constructor sets some fields and
 * leaves the rest at their declared defaults.
 */
public class Item {
    public int index = 0;
    public Long timestamp = null;
    public boolean selected = false;
    public boolean flagged = false;

    public Integer count;
    public Integer level = 0;

    public Item() {
    }

    public Item(int index) {
        this.index = index;
    }

    public Item(int index, Long timestamp) {
        this(index, false, timestamp);
    }

    public Item(int index, boolean selected, Long timestamp) {
        this.index = index;
        this.selected = selected;
        this.timestamp = timestamp;
    }

    public Item copy() {
        // Builds a plain Item, so a subclass's type and extra fields are not carried over; the
        // Long and Integer fields point to the same boxed objects.
        Item item = new Item();
        item.index = this.index;
        item.selected = this.selected;
        item.timestamp = this.timestamp;
        item.flagged = this.flagged;

        item.count = this.count;
        item.level = this.level;

        return item;
    }
}
