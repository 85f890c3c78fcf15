/*
 * Contract for marking contacts selected, checking if they are selectable, and finding a position
 * from a string key.
 */
package com.im.search;

import com.im.contact.model.IContact;

public interface ContactSelector {
    void setSelected(IContact treeNode, boolean selected);
    boolean isSelectable(IContact treeNode);
    int findPosition(String weNo);
}
