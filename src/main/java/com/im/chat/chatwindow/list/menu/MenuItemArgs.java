/*
 * Carries what a message's list menu needs: the conversation, the message model, its chat cell,
 * the menu callback and the defaultClickedReact flag. These are public mutable fields set by the
 * constructor; the @NonNull fields are only annotated, and the constructor does not check them.
 */
package com.im.chat.chatwindow.list.menu;

import androidx.annotation.NonNull;

import com.zenlenix.database.Conversation;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.list.MessageItemModel;

public class MenuItemArgs {
    @NonNull
    public Conversation conversation;
    @NonNull
    public MessageItemModel messageModel;
    @NonNull
    public ChatMessageCell cell;
    public boolean defaultClickedReact;
    @NonNull
    public ListMenuDialog.MenuCallback callback;
    public MenuItemArgs(@NonNull Conversation conversation,
                        @NonNull MessageItemModel messageModel,
                        @NonNull ChatMessageCell cell,
                        boolean defaultClickedReact,
                        @NonNull ListMenuDialog.MenuCallback callback){
        this.conversation = conversation;
        this.messageModel = messageModel;
        this.cell = cell;
        this.defaultClickedReact = defaultClickedReact;
        this.callback = callback;
    }

}
