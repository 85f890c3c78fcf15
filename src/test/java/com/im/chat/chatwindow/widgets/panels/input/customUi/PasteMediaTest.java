package com.im.chat.chatwindow.widgets.panels.input.customUi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.widgets.panels.input.ClipboardHelper;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.MsgCenter;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;
import com.lorrotor.ui.fits.FitsMode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import stubs.server.SignedInRule;

/**
 * Paste or drop media and files: a picture copied to the clipboard (as the app's file pages copy
 * one) and pasted into the composer is previewed in the send sheet; "send" sends it as a picture
 * message of this chat.
 */
@RunWith(RobolectricTestRunner.class)
public class PasteMediaTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void pastedPictureIsPreviewedAndSent() throws Exception {
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
        SignedInRule.idle();

        List<DefaultImplMessage> sent = new CopyOnWriteArrayList<>();
        MsgCenter.getInstance(signedIn.userId, false).addOnMsgCenterListener(new MsgCenter.MsgCenterListener(FitsMode.NORMAL) {
            @Override
            public void sendMsg(DefaultImplMessage message) {
                sent.add(message);
            }
        });
        File file = new File(home.getFilesDir(), "pasted.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        assertTrue(ClipboardHelper.copyToClipboard(Collections.singletonList(file.getPath())));
        InputPanelEditText edit = home.findViewById(R.id.edit);
        assertTrue(edit.onTextContextMenuItem(android.R.id.paste));
        SignedInRule.idle();

        Dialog sheet = ShadowDialog.getLatestDialog();
        UriListView list = sheet.findViewById(R.id.files_container);
        assertEquals(1, list.getSendDataList().size());
        sheet.findViewById(R.id.tv_send).performClick();

        SignedInRule.waitFor("the picture sent", () -> !sent.isEmpty());
        DefaultImplMessage picture = sent.get(0);
        assertEquals(MsgTypeEnum.image, picture.getMsgTypeEnum());
        assertEquals("C-" + signedIn.userId + "-" + signedIn.userId, picture.getDialogId());
        ImageAttachment image = (ImageAttachment) picture.getAttachment();
        assertEquals("pasted.png", image.getDisplayName());
        assertEquals(64, image.getWidth());
        assertEquals(48, image.getHeight());
    }
}
