/*
 * Holds a target position in a chat message list and performs at most one scroll step to bring
 * that item's top or bottom into place. The obtain overloads create instances, and tryToEndSeek is
 * then called with the currently visible position range. Depending on topping, it either aligns
 * the item's decoration-adjusted top with scrollOffset or aligns the item's bottom with the view's
 * bottom. After the first call that finds the item laid out, every later call reports the seek as
 * finished.
 */
package com.im.chat.chatwindow.controller.message;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import java.util.Objects;

public final class MessageLocator {
    public int offset;
    public int index;
    /**
     * When true, tryToEndSeek aligns the item's top with scrollOffset; when false, it aligns the
     * item's bottom with the view's bottom. Every obtain overload sets it to true except the two
     * that take it as a flag.
     */
    public boolean topping;
    public int scrollOffset;
    public boolean showBack;
    /**
     * When set, getTop also subtracts the view's top offset, so scrollOffset is measured below
     * that offset. It is false after construction until setNeedCheckOffset changes it.
     */
    public boolean needCheckOffset;
    /**
     * Set by the first tryToEndSeek call that finds the item laid out, so each locator scrolls at
     * most once.
     */
    private boolean seekOnce = false;

    private MessageLocator(int offset, int index, boolean topping, int scrollOffset, boolean showBack) {
        this.offset = offset;
        this.index = index;
        this.topping = topping;
        this.scrollOffset = scrollOffset;
        this.showBack = showBack;
        this.needCheckOffset = false;
    }

    /**
     * Returns true without scrolling when the item's bottom is at or above the view's top, or when
     * begin equals the last adapter position. Otherwise it scrolls by bottom minus measured
     * height: with a height of 1000 and a bottom of 800 that is -200, which moves the item down
     * until its bottom meets the view's bottom.
     */
    private boolean seekToBottom(@NonNull MessageListView view, @NonNull View item, int begin) {
        Objects.requireNonNull(view.getAdapter());
        if (item.getBottom() <= 0 || begin == view.getAdapter().getItemCount() - 1) {
            return true;
        }

        view.scrollBy(0, (view.getMeasuredHeight() - item.getBottom()) * -1);

        return false;
    }

    /**
     * Scrolls by the difference between the adjusted top and scrollOffset: a top of 230 with
     * scrollOffset 0 scrolls by 230. Returns true without scrolling when the two already match or
     * when begin, the first visible position, is 0.
     */
    private boolean seekToTop(@NonNull MessageListView view, @NonNull View item, int begin) {
        if (scrollOffset == getTop(view, item) || begin == 0) {
            return true;
        }

        view.scrollBy(0, getTop(view, item) - scrollOffset);

        return false;
    }

    /**
     * Equality covers offset, index, topping and scrollOffset only; showBack, needCheckOffset and
     * the seek state are ignored.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (object == null || MessageLocator.class != object.getClass()) {
            return false;
        }

        MessageLocator locator = (MessageLocator) object;

        return offset == locator.offset
                && index == locator.index
                && topping == locator.topping
                && scrollOffset == locator.scrollOffset;
    }

    /**
     * Item top minus its top decoration and, when needCheckOffset is set, the view's top offset: a
     * top of 300, a decoration of 20 and an offset of 50 give 230.
     */
    public int getTop(@NonNull MessageListView view, @NonNull View item) {
        return item.getTop()
                - view.getLayoutManager().getTopDecorationHeight(item)
                - (needCheckOffset ? view.getTopOffset() : 0);
    }

    public int index() {
        return index;
    }

    public int offset() {
        return offset;
    }

    public int scrollOffset() {
        return scrollOffset;
    }

    public MessageLocator setNeedCheckOffset(boolean flag) {
        needCheckOffset = flag;
        return this;
    }

    public void setScrollOffset(int offset) {
        scrollOffset = offset;
    }

    public boolean showBack() {
        return showBack;
    }

    @Override
    public String toString() {
        return "MessageLocator{" +
                "offset=" + offset +
                ", index=" + index +
                ", topping=" + topping +
                ", scrollOffset=" + scrollOffset +
                ", showBack=" + showBack +
                ", seekOnce=" + seekOnce +
                '}';
    }

    /**
     * range holds the first visible position inclusive and the end position exclusive. Returns
     * true when seeking is over (already tried, index outside the range, or the item is not laid
     * out) and false only right after issuing a scroll.
     */
    public boolean tryToEndSeek(@NonNull MessageListView view, @NonNull Pair<Integer, Integer> range) {
        Objects.requireNonNull(view.getLayoutManager());

        if (seekOnce || index < range.first || index >= range.second) {
            return true;
        }

        final View item = view.getLayoutManager().findViewByPosition(index);

        if (null == item) {
            return true;
        }

        seekOnce = true;

        return topping ? seekToTop(view, item, range.first) : seekToBottom(view, item, range.second);
    }

    /**
     * All overloads end in the five-argument form; values left out default to topping true,
     * scrollOffset 0 and showBack false.
     */
    public static MessageLocator obtain(int offset, int index) {
        return obtain(offset, index, false);
    }

    public static MessageLocator obtain(int offset, int index, boolean showBack) {
        return obtain(offset, index, true, 0, showBack);
    }

    public static MessageLocator obtain(int offset, int index, int scrollOffset) {
        return obtain(offset, index, true, scrollOffset);
    }

    public static MessageLocator obtain(int offset, int index, int scrollOffset, boolean showBack) {
        return obtain(offset, index, true, scrollOffset, showBack);
    }

    public static MessageLocator obtain(int offset, int index, boolean flag, int scrollOffset) {
        return obtain(offset, index, flag, scrollOffset, false);
    }

    public static MessageLocator obtain(int offset, int index, boolean flag, int scrollOffset, boolean showBack) {
        return new MessageLocator(offset, index, flag, scrollOffset, showBack);
    }
}
