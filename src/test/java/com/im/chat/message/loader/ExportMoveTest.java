package com.im.chat.message.loader;

import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.message.MessageDbHelper;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.recent.ConversationRouter;
import com.zenlenix.database.commonseparatetable.MsgRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import im.Dialog;
import im.Message;
import im.notif.DialogUpdatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Export chat history, the move into the chats: exported messages older than where the chat's history
 * now starts (it was cleared up to them meanwhile) leave the export store (the move fetched them again
 * and again).
 */
@RunWith(RobolectricTestRunner.class)
public class ExportMoveTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void messagesBeforeTheChatsStartLeaveTheExportStore() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        String dialogId = Store.privateDialogId(signedIn.userId, bob);
        for (String text : new String[]{"one", "two", "three"}) ChatFixture.received(signedIn, bob, "Bob", text);
        Message first;
        synchronized (signedIn.server.store) {
            Store.Chat chat = signedIn.server.store.chats.get(dialogId);
            chat.seat(signedIn.userId).firstMessageId = 3;
            first = chat.messages.get(1);
        }
        // The history is cleared up to message 3 on another device.
        signedIn.server.push(signedIn.userId, -1, 67, DialogUpdatedNotif.newBuilder().setDialog(Dialog.newBuilder().setDialogId(dialogId)
                .setTargetId(bob).setFirstMessageId(3).setLastMessageId(3).setUpdateTime(signedIn.server.store.tick())).build());
        SignedInRule.waitFor("the chat to start at 3", () -> ConversationRouter.getInstance(signedIn.userId).getConversation(dialogId, false).getNextMessageId() == 3);
        signedIn.settle();

        // An export that ran before the clear stored messages 1 and 2; the move runs, as the link's return runs it.
        MessageDbHelper.saveMessages(signedIn.userId, Arrays.asList(new MsgRecord("t", dialogId, 1, first.toByteArray()), new MsgRecord("t", dialogId, 2, first.toByteArray())));
        MsgManager.getInstance(signedIn.userId).flushMoveSyncMsgs();
        SignedInRule.waitFor("the export store empty", () -> MessageDbHelper.queryMessagesByIds(signedIn.userId, dialogId, Arrays.asList(1L, 2L)).isEmpty());
    }
}
