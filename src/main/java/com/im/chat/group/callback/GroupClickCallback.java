/*
 * Abstract debounced click listener fixing its data type to Object; subclasses implement
 * onSafeClick.
 */
package com.im.chat.group.callback;

public abstract class GroupClickCallback extends DebouncedClickListener<Object> {

}
