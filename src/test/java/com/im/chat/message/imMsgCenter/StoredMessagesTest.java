package com.im.chat.message.imMsgCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.combined.CombinedMsgRemoteLoader;
import com.im.chat.combined.CombinedMsgUtils;
import com.im.chat.combined.MsgListResult;
import com.im.chat.message.MessageDbHelper;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.zenlenix.database.DialogMessage;
import com.zenlenix.database.commonseparatetable.MsgRecord;
import com.zenlenix.database.message.RowImMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import im.Dialog;
import im.Message;
import im.content.Content;
import im.content.FileInfo;
import im.notif.DialogUpdatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Messages that the device keeps, not on screen, each in a chat of its own:
 * <ul>
 * <li>a file pushed into a chat that was never opened is stored as a file with its attachment once it is decrypted
 * (the chat-files pages read the stored rows), not as the undecrypted row of type 0;</li>
 * <li>a send that never finished (its record still stored when the app starts again) is marked failed in its chat by
 * its uuid's message id and sub id;</li>
 * <li>export chat history, the move into the chats: exported messages older than where the chat's history now starts
 * (it was cleared up to them meanwhile) leave the export store (the move fetched them again and again);</li>
 * <li>a combined (merged) message whose inner messages are not kept on the device (its load task holds none): the
 * remote loader asks the server for the bundle (LIST_COMBINED_MESSAGES) and hands back its messages decrypted, each
 * tied to the bundle.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class StoredMessagesTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void storedPushedSendingExportedAndCombinedMessages() throws Exception {
        // A pushed file stored as a file (was PushedFileStoredTest)
        aPushedFileIsStoredWithItsTypeAndAttachment();
        // An unfinished send marked failed (was SendingFailedTest)
        unfinishedSendMarkedFailed();
        // Export chat history, the move into the chats (was ExportMoveTest)
        messagesBeforeTheChatsStartLeaveTheExportStore();
        // A combined message's inner messages from the server (was CombinedMsgRemoteLoaderTest)
        innerMessagesComeFromTheServer();
    }

    private void aPushedFileIsStoredWithItsTypeAndAttachment() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        Content file = Content.newBuilder().setFile(im.content.File.newBuilder().setAttachFile(FileInfo.newBuilder()
                .setId("f0a1b2c3d4e5f60718293a4b5c6d7e8f").setName("plan.txt").setSize(1234)
                .setKey(ByteString.copyFrom(new byte[16])).setVersion(1))).build();
        Message m = ChatFixture.receive(signedIn, bob, file, (Message.Builder b) -> b);
        String dialogId = Store.privateDialogId(signedIn.userId, bob);

        RowImMessage[] row = new RowImMessage[1];
        SignedInRule.waitFor("the file's row stored as a file", () -> {
            row[0] = (RowImMessage) MsgCenterHelper.getMessageCache(signedIn.userId).queryMessageByUuid(dialogId, m.getClientMessageId(), m.getMessageId());
            return row[0] != null && row[0].getMsgType() == MsgTypeEnum.file.getValue();
        });
        assertTrue(row[0].getAttach(), row[0].getAttach() != null && row[0].getAttach().contains("f0a1b2c3d4e5f60718293a4b5c6d7e8f"));
    }

    private void unfinishedSendMarkedFailed() throws Exception {
        String dialogId = Store.privateDialogId(signedIn.userId, ChatFixture.addChat(signedIn, "Bob"));
        SendingMsgManager.getInstance(signedIn.userId).addSendingMessage(dialogId, signedIn.userId + "_1_1700000000123_2", 5L, 6L, "hi");

        new SendingMsgManager(signedIn.userId);
        assertTrue(ConversationRouter.getInstance(signedIn.userId).getConversation(dialogId, false).hasSendFailMessage(1700000000123L, 2));
    }

    private void messagesBeforeTheChatsStartLeaveTheExportStore() throws Exception {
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

    private void innerMessagesComeFromTheServer() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        int id = ChatFixture.receiveCombined(signedIn, bob, "agenda", "minutes");
        String dialogId = Store.privateDialogId(signedIn.userId, bob);
        AtomicReference<DefaultImplMessage> bundle = new AtomicReference<>();
        SignedInRule.waitFor("the bundle stored", () -> {
            bundle.set(ImMessageCache.getInstance(signedIn.userId).getMsgByServerIdOrDb(dialogId, id));
            return bundle.get() != null;
        });

        DialogMessage task = CombinedMsgUtils.buildTaskData(bundle.get(), Collections.emptyList(), false);
        AtomicReference<MsgListResult> loaded = new AtomicReference<>();
        new CombinedMsgRemoteLoader(signedIn.userId).fetchFromServer(task, loaded::set);
        SignedInRule.waitFor("the server's answer", () -> loaded.get() != null);

        assertTrue(loaded.get().isSuccess());
        List<String> texts = new ArrayList<>();
        for (DefaultImplMessage inner : loaded.get().getMessages()) {
            texts.add(inner.getRealShowText());
            assertEquals(id, inner.getCombinedMsgId());
        }
        assertEquals(Arrays.asList("agenda", "minutes"), texts);
    }
}
