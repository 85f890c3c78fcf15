package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.ByteString;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.modelview.ModelStickerView;
import com.im.chat.session.extension.StickerAttachment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.content.Content;
import im.content.FileInfo;
import im.content.FileThumb;
import im.content.Sticker;
import stubs.server.SignedInRule;

/** A sticker from a contact shows in the chat as a sticker row whose attachment names the sticker's server file and pack. */
@RunWith(RobolectricTestRunner.class)
public class ReceivedStickerTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aReceivedStickerShowsAsASticker() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        ChatFixture.receive(signedIn, bob, Content.newBuilder().setSticker(Sticker.newBuilder().setPid(7001).setShortcut("😺").setWidth(256).setHeight(256)
                .setStickerFile(file("cat1", "cat1.webp")).setThumb(FileThumb.newBuilder().setThumbFile(file("cat1t", "t.webp")))).build(), b -> b);

        ChatFixture.open(signedIn, bob);
        signedIn.settle();
        ChatListView list = ChatFixture.list(signedIn.home);
        StickerAttachment[] shown = {null};
        SignedInRule.waitFor("the sticker row", () -> {
            ChatFixture.layOut(signedIn.home);
            for (int i = 0; i < list.size(); i++) {
                ModelStickerView sticker = list.get(i).getInnerView(ModelStickerView.class);
                if (sticker != null && sticker.getAttachment3() != null) shown[0] = sticker.getAttachment3();
            }
            return shown[0] != null;
        });
        assertEquals("cat1", shown[0].getFileId());
        assertEquals(7001, shown[0].getPid());
        assertEquals("😺", shown[0].getShortcut());
    }

    private static FileInfo file(String id, String name) {
        return FileInfo.newBuilder().setId(id).setName(name).setSize(2048).setKey(ByteString.copyFrom(new byte[16])).setVersion(1).build();
    }
}
