/*
 * Row model for one pinned message, holding the conversation id, server message id, message and an
 * optional title.
 */
package com.im.chat.message.pinMsg.pinlist;

import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.PinMsgUtils;
import com.im.chat.message.pinMsg.pinlist.baseui.BaseListItem;

public class PinListItem extends BaseListItem {

    private String dialogId;

    private long msgServerId;

    private DefaultImplMessage message;

    private String title;

    public PinListItem(String dialogId, long msgServerId, DefaultImplMessage message) {
        super();
        this.dialogId = dialogId;
        this.msgServerId = msgServerId;
        this.message = message;
        // Resolved here, after the fields are set, because BaseListItem's field initializer calls
        // getViewType() before this constructor body runs and so only stores 0. At this point
        // resolveViewType can read this row's message. The setters below do not recompute it, so
        // changing the message keeps the type chosen at construction.
        this.viewType = PinMsgUtils.resolveViewType(this);
    }

    @Override
    public int getViewType() {
        return this.viewType;
    }

    public String getTitle() {
        return title;
    }

    public String getDialogId () {
        return dialogId;
    }

    public DefaultImplMessage getMessage() {
        return message;
    }

    public long getMsgServerId() {
        return msgServerId;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setMessage(DefaultImplMessage message) {
        this.message = message;
    }

    public void setMsgServerId(long msgServerId) {
        this.msgServerId = msgServerId;
    }
}
