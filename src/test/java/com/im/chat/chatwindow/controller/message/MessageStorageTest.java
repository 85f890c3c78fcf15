package com.im.chat.chatwindow.controller.message;

import static org.junit.Assert.assertEquals;

import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.message.model.DefaultImplMessage;
import com.zenlenix.database.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat's loaded messages lie in several blocks (message resources) when the list has gaps:
 * walking every message (as turning reactions on or off does) visits the messages of each block.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageStorageTest {

    @Test
    public void foreachMessagesVisitsEveryResource() {
        Conversation conversation = new Conversation();
        conversation.setUserId(7);
        conversation.setDialogId("C-7-9");
        MessageStorage storage = new MessageStorage(conversation, null, null, false, false);
        for (long id = 1; id <= 2; id++) {
            DefaultImplMessage message = new DefaultImplMessage(7);
            message.setDialogId("C-7-9");
            message.setMsgServerId(id * 100);
            MessageResource resource = new MessageResource(storage, false);
            resource.add(MessageItemModel.create(message, UiMode.MsgPlaceType.NORMAL, false));
            storage.add(resource);
        }

        List<Long> visited = new ArrayList<>();
        storage.foreachMessages(item -> visited.add(item.getContent().getMsgServerId()));
        assertEquals(List.of(100L, 200L), visited);
    }
}
