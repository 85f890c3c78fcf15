/*
 * Base row whose viewType field is filled from getViewType() during construction.
 */
package com.im.chat.message.pinMsg.pinlist.baseui;

public abstract class  BaseListItem {

    public int viewType = getViewType();

    protected BaseListItem() { }

    public abstract int getViewType();


}
