package com.im.chat.message.imMsgCenter;

import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.message.constant.MsgTypeEnum;
import com.zenlenix.database.message.RowImMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.Message;
import im.content.Content;
import im.content.FileInfo;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * A file pushed into a chat that was never opened is stored as a file with its attachment once it is
 * decrypted (the chat-files pages read the stored rows), not as the undecrypted row of type 0.
 */
@RunWith(RobolectricTestRunner.class)
public class PushedFileStoredTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aPushedFileIsStoredWithItsTypeAndAttachment() throws Exception {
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
}
