package com.im.chat.chatwindow.widgets.panels.input.customUi;

import android.app.Dialog;
import android.net.Uri;
import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.widgets.panels.input.ClipboardHelper;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.group.GroupFixture;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.MsgCenter;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.MessageTarget;
import com.im.contact.GroupManager;
import com.im.main.MainActivity;
import com.lorrotor.ui.fits.FitsMode;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import stubs.server.SignedInRule;

/**
 * A photo pasted into the composer, two jobs in one session:
 * blur faces before sending (in a group that requires face blur, a photo given to the composer is handed to the face
 * detector, its worker handing it to the outside detector, before it is built; once the detector answers, the photo
 * goes out);
 * paste or drop media and files (in the user's own chat, a picture copied to the clipboard, as the app's file pages
 * copy one, and pasted into the composer is previewed in the send sheet; "send" sends it as a picture message of this
 * chat).
 */
@RunWith(RobolectricTestRunner.class)
public class PastePhotoTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    private static boolean detectorAsked() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("face_detect_thread_"));
    }

    @Test
    public void photoGoesOutAfterDetectionInAFaceBlurGroupAndPastedPictureIsSent() throws Exception {
        // Blur faces before sending: in the face-blur group, the pasted photo goes out after detection.
        int bob = GroupFixture.addUser(signedIn.server, "Bob");
        int gid = Integer.parseInt(GroupFixture.addGroup(signedIn, "Hikers", signedIn.userId, bob).getId());
        GroupFixture.updateGroup(signedIn, gid, g -> g.setFaceBlur(true));
        GroupFixture.pushGroup(signedIn, gid);
        SignedInRule.waitFor("face blur on", () -> GroupManager.getInstance().getGroupWithOption(signedIn.userId, gid, true).isFaceBlur());
        File photo = new File(signedIn.home.getFilesDir(), "team.png");
        BufferedImage pixels = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 320; x++) for (int y = 0; y < 240; y++) pixels.setRGB(x, y, x * 7919 + y * 104729);
        ImageIO.write(pixels, "png", photo);
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(gid, true));
        signedIn.settle();
        assertTrue(ClipboardHelper.copyToClipboard(Collections.singletonList(photo.getPath())));
        assertTrue(((InputPanelEditText) home.findViewById(R.id.edit)).onTextContextMenuItem(android.R.id.paste));
        SignedInRule.idle();
        assertFalse(detectorAsked());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
        SignedInRule.waitFor("the photo in the group", () -> {
            synchronized (signedIn.server.store) {
                return !signedIn.server.store.chats.get("G-" + gid).messages.isEmpty();
            }
        });
        assertTrue("the face detector was not asked", detectorAsked());

        // Paste or drop media and files: a picture pasted in the own chat (the group's closed first) is sent.
        signedIn.settle();
        home.onBackPressed();
        SignedInRule.waitFor("the chat page closed", () -> !(home.getVFragment() instanceof ChatWindowFragment));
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

        // A pasted item that is neither a content nor a file address can't be copied: saving it
        // reports a failure, so the send that waits for every item goes on.
        boolean[] failed = {false};
        ClipboardHelper.saveClipFile(Uri.parse("android.resource://" + home.getPackageName() + "/raw/photo"),
                home.getFilesDir().getPath(), new ClipboardHelper.ClipFileCallback() {
                    @Override
                    public void onFileSaved(String path) {
                    }

                    @Override
                    public void onFailed() {
                        failed[0] = true;
                    }

                    @Override
                    public void onProgress(int progress) {
                    }
                });
        assertTrue("saving an item of another scheme reported nothing", failed[0]);
    }
}
