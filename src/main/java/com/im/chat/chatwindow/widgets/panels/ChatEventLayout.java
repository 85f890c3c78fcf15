/*
 * Abstract BaseLayout for chat-window layouts bound to one Conversation, which is kept in a
 * protected field for subclasses.
 */
package com.im.chat.chatwindow.widgets.panels;

import android.content.Context;
import android.util.AttributeSet;

import com.zenlenix.database.Conversation;
import com.im.chat.chatwindow.widgets.BaseLayout;

public abstract class ChatEventLayout extends BaseLayout {
    /**
     * The conversation which owns this layout
     */
    protected Conversation conversation;

    public ChatEventLayout(final Context context, final Conversation kConversation) {
        // Passes a null AttributeSet, for layouts built in code rather than inflated.
        this(context, null, kConversation);
    }

    public ChatEventLayout(final Context context, final AttributeSet attributeSet, final Conversation kConversation) {
        super(context, attributeSet);
        this.conversation = kConversation;
    }
}
