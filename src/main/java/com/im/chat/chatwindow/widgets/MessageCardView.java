package com.im.chat.chatwindow.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.list.MessageItemModel;

/**
 * One message drawn as a card outside any chat list (the receipt screen shows the message its
 * readers are listed for). The model given is kept here as well, so it can be read back before the
 * cell is attached, when the cell itself only holds it as pending.
 */
public class MessageCardView extends ChatMessageCell {
    private MessageItemModel msgModel;

    public MessageCardView(Context context) {
        super(context);
    }

    public MessageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MessageItemModel getMsgModel() {
        return msgModel;
    }

    public void setMsgModel(@NonNull MessageItemModel model) {
        this.msgModel = model;
        setModel(model);
        requestLayout();
    }
}
