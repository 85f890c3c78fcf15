/*
 * Pin list entry that also carries display text and a sender name, built from a chat id, a server
 * message id and the message itself.
 */
package com.im.chat.topbarpin.ui;

import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.pinlist.PinListItem;

/**
 * 置顶消息Item，在PinListItem基础上增加部分参数，供TopbarPin模块使用
 */
public class TopBarPinItem extends PinListItem {
    public CharSequence contentText;
    public String senderName;

    public TopBarPinItem(String chatId, long msgServerId, DefaultImplMessage message) {
        super(chatId, msgServerId, message);
    }
}
