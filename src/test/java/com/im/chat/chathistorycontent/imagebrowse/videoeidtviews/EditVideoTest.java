package com.im.chat.chathistorycontent.imagebrowse.videoeidtviews;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.widgets.panels.input.RecordCompleteView;
import com.im.chat.chatwindow.widgets.panels.input.camera.CameraPanelTest;
import com.im.chat.chatwindow.widgets.panels.input.camera.CompleteView;
import com.im.common.media.file.fileupdownload.ChatUploads;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubs.server.SignedInRule;

/**
 * Edit a video, as far as the app goes without a camera and a video decoder: a recording that the
 * camera hands the chat's camera panel opens in the video editor (trim strip, resolution, timer),
 * and its "send" sends the video to the chat. (Trimming and transcoding decode frames: the device's.)
 */
@RunWith(RobolectricTestRunner.class)
public class EditVideoTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void aRecordingOpensInTheVideoEditorAndIsSent() throws Exception {
        View root = CameraPanelTest.openCameraPanel(signedIn);
        File clip = new File(signedIn.home.getFilesDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[40_000]);
        // the camera's preview gets the finished recording as CameraView hands it when recording stops
        ChatFixture.find(root, CompleteView.class).showPreview(CompleteView.STATE_RESERVED, clip.getPath(), null, null);
        SignedInRule.idle();
        RecordCompleteView editor = ChatFixture.find(root, RecordCompleteView.class);
        SignedInRule.waitFor("the video editor", () -> editor.findViewById(R.id.video_edit_view).isShown());

        editor.findViewById(R.id.iv_send).performClick();
        assertEquals("video", ChatUploads.sentContent(signedIn).getType());
    }
}
