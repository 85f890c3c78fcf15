/*
 * Builds a three-message album in one dialog, groups it into one list model, removes the head by
 * its origin ids, and checks that the binder the removal returns is the one the group view now
 * reports.
 */
package com.im.chat.chatwindow.list.union.media;

import static org.junit.Assert.assertSame;

import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.message.model.DefaultImplMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * An album of three: removing its first message makes the next one the head that the group view
 * lays out and draws from.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaGroupViewTest {

    @Test
    public void removingTheHeadMakesTheNextMemberTheGroupsHead() {
        List<DefaultImplMessage> album = new ArrayList<>();
        // Ids run 102, 101, 100, so the album list holds them in descending id order. All three
        // share the dialog id and the bundle id "album-1".
        for (long id = 102; id >= 100; id--) {
            DefaultImplMessage message = new DefaultImplMessage(7);
            message.setDialogId("C-7-9");
            message.setMsgServerId(id);
            message.setBundleId("album-1");
            album.add(message);
        }
        MessageItemModel head = MessageItemModel.createGrouped(album, UiMode.MsgPlaceType.NORMAL, 2);
        MediaGroupView group = head.getMediaGroupView();

        // The head is named by its content's origin message id and sub id. The returned binder is
        // then compared by identity, not equality, with the group's current binder.
        ViewBinder newHead = group.removeByMsgId(head, head.getContent().getOriginMsgId(), head.getContent().getOriginSubId());
        assertSame(newHead, group.getBinder());
    }
}
