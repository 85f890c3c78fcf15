/*
 * Base for status list items, holding a selection flag that starts false.
 */
package com.im.user.setting;

public class BaseStatusItem {
    public boolean selected = false;
}
