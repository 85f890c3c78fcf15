/*
 * Callbacks for a search item being removed and for a selection change, answered with a boolean.
 */
package com.im.search;

public interface SearchItemListener {
    void onItemRemoved(SearchContactItem searchContactItem);

    boolean onItemSelecting(boolean selected, SearchContactItem searchContactItem);
}
