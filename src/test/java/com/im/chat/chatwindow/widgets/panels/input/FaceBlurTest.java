package com.im.chat.chatwindow.widgets.panels.input;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.recent.MessageTarget;
import com.im.contact.GroupManager;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import stubs.server.SignedInRule;

/**
 * Blur faces before sending: in a group that requires face blur, a photo given to the composer is
 * handed to the face detector (its worker, which hands it to the outside detector) before it is
 * built; once the detector answers, the photo goes out.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceBlurTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    private static boolean detectorAsked() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("face_detect_thread_"));
    }

    @Test
    public void photoInAFaceBlurGroupGoesOutAfterDetection() throws Exception {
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
    }
}
