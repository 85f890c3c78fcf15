package com.im.chat.message.imMsgCenter;

import static org.junit.Assert.assertTrue;

import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.recent.ConversationRouter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;
import stubs.server.Store;

/** A send that never finished (its record still stored when the app starts again) is marked failed in its chat by its uuid's message id and sub id. */
@RunWith(RobolectricTestRunner.class)
public class SendingFailedTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void unfinishedSendMarkedFailed() throws Exception {
        String dialogId = Store.privateDialogId(rule.userId, ChatFixture.addChat(rule, "Bob"));
        SendingMsgManager.getInstance(rule.userId).addSendingMessage(dialogId, rule.userId + "_1_1700000000123_2", 5L, 6L, "hi");

        new SendingMsgManager(rule.userId);
        assertTrue(ConversationRouter.getInstance(rule.userId).getConversation(dialogId, false).hasSendFailMessage(1700000000123L, 2));
    }
}
