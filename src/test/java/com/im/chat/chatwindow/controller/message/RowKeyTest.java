package com.im.chat.chatwindow.controller.message;

import static org.junit.Assert.assertEquals;

import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The message list keys its rows by message and sub id, read back from a message's uuid
 * (userId_deviceId_msgId_subId): a uuid that the app gives a message (a server message without a
 * client id, the quick-reply title) yields the same key as the ids it was made from.
 */
@RunWith(RobolectricTestRunner.class)
public class RowKeyTest {

    @Test
    public void assignedUuidsKeyRowsByTheirIds() {
        DefaultImplMessage message = new DefaultImplMessage(7);
        message.setDialogId("C-7-9");
        MsgManager.getInstance(7).assignUuid(message, 100, 2);
        assertEquals(MessageResource.combine(100, 2, false), MessageResource.combine(message.getUuid(), false));
        assertEquals(100L << 12 | 2, MessageResource.combine(message.getUuid(), false));

        DefaultImplMessage title = new DefaultImplMessage(7);
        title.setDialogId("quick_reply_dialogid_3");
        MsgManager.getInstance(7).assignUuid(title, -1, 0);
        assertEquals(MessageResource.combine(-1, 0, false), MessageResource.combine(title.getUuid(), false));
    }
}
