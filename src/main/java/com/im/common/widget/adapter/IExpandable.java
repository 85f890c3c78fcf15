/*
 * Contract for a nested list item with level, expansion state and children.
 */
package com.im.common.widget.adapter;

import java.util.List;

public interface IExpandable<T> {

    int getLevel();

    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

}
