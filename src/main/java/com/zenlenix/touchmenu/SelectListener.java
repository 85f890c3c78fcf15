/*
 * Callback receiving the item a menu selected or cancelled.
 */
package com.zenlenix.touchmenu;

public interface SelectListener<T> {

    void onItemSelected(T item);

    void onItemCancelled(T item);
}
