/*
 * Base for media selection: holds a mode and maps selected media beans to an integer, looked up by
 * position in the item list.
 */
package app.media;

import com.im.chat.chathistorycontent.bean.VideoImageBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MediaSelection {
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;

    private int mode = MODE_ONE;
    private List<VideoImageBean> items = new ArrayList<>();
    /**
     * Keyed by the bean object itself, so lookups depend on that bean's equality.
     */
    private ConcurrentHashMap<VideoImageBean, Integer> indexMap = new ConcurrentHashMap<>();

    public MediaSelection(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public int getIndex(int itemIndex) {
        // Returns the mapped value for the item at this position, or -1 when the position is past
        // the end, the slot is null or the item is not in the map.
        if (items.size() > itemIndex && items.get(itemIndex) != null && indexMap.containsKey(items.get(itemIndex)))
            return indexMap.get(items.get(itemIndex));

        return -1;
    }

    public boolean isSelected(int itemIndex) {
        // Selected means the bean at that position is a key in the map; a position past the end or
        // a null slot gives false.
        if (items.size() > itemIndex && items.get(itemIndex) != null)
            return indexMap.containsKey(items.get(itemIndex));

        return false;
    }
}
