/*
 * Builds a chat-row model from a message that is both forwarded (its content holds a sourceData
 * object) and a reply (Reply server type with an origin id and content), then reads which header
 * inners the model holds and in what order. It does this once after create and again after rebuild
 * on the same model.
 */
package com.im.chat.chatwindow.controller.message;

import static org.junit.Assert.assertEquals;

import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.modelview.ModelForwardView;
import com.im.chat.chatwindow.list.modelview.ModelReplyView;
import com.im.chat.chatwindow.list.modelview.MessageInnerView;
import com.im.chat.message.model.DefaultImplMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A forwarded message that carries a reply shows the forward header first and the quoted reply
 * under it, and keeps that order when its views are built again (as an edit or a receipt does).
 */
@RunWith(RobolectricTestRunner.class)
public class ViewBinderTest {

    /**
     * Keeps only forward and reply inners, in the order getInners gives them, so the body and
     * other inners don't affect the comparison; a model with neither gives an empty list.
     */
    private static List<Class<?>> headers(MessageItemModel model) {
        List<Class<?>> kinds = new ArrayList<>();
        for (MessageInnerView inner : model.getInners()) {
            if (inner instanceof ModelForwardView) {
                kinds.add(ModelForwardView.class);
            } else if (inner instanceof ModelReplyView) {
                kinds.add(ModelReplyView.class);
            }
        }
        return kinds;
    }

    @Test
    public void rebuildKeepsTheForwardHeaderAboveTheReply() {
        DefaultImplMessage message = new DefaultImplMessage(7);
        message.setDialogId("C-7-9");
        message.setMsgServerId(100);
        message.setContent("{\"sourceData\":{\"type\":2,\"messageId\":3,\"dialogId\":\"C-5-9\",\"userId\":5,\"userNick\":\"Ann\"},"
                + "\"data\":{\"content\":[{\"type\":\"text\",\"content\":\"hello\"}]}}");
        // These three setters give the model its quoted reply; the sourceData above gives it the
        // forward header.
        message.setServerType("Reply");
        message.setReplyOrignMsgId(50);
        message.setReplyOrignContent("{\"data\":{\"content\":[{\"type\":\"text\",\"content\":\"earlier\"}]}}");
        MessageItemModel model = MessageItemModel.create(message, UiMode.MsgPlaceType.NORMAL, false);
        assertEquals(List.of(ModelForwardView.class, ModelReplyView.class), headers(model));

        // rebuild works on the same model object, so the second check catches a rebuild that adds
        // the two headers back in another order.
        model.rebuild(false);
        assertEquals(List.of(ModelForwardView.class, ModelReplyView.class), headers(model));
    }
}
