package com.im.chat.chathistorycontent.imagebrowse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.PhotoEffectView;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.PhotoPaintView;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowser.MsgBrowseMaskView;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowser.MsgMediaBrowseActivity;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.list.modelview.ModelImageView;
import com.im.chat.chatwindow.widgets.panels.input.RecordCompleteView;
import com.im.chat.chatwindow.widgets.panels.input.camera.CameraPanelTest;
import com.im.chat.chatwindow.widgets.panels.input.camera.CompleteView;
import com.im.common.media.file.fileupdownload.ChatUploads;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubs.server.SignedInRule;

/**
 * Edit media before sending, in one signed-in session:
 * <ul>
 * <li>Edit a video, as far as the app goes without a camera and a video decoder: a recording that the camera hands
 * the chat's camera panel opens in the video editor (trim strip, resolution, timer), and its "send" sends the video
 * to the chat. (Trimming and transcoding decode frames: the device's.)</li>
 * <li>Edit an image: "edit" on a photo viewed full screen opens the editor with its paint view at once; "done"
 * applies the drawing and "send" sends the edited photo to the chat. Before it is sent, the tools' image, then the
 * effects' image, list the photo's effects by name; "Warmer" tapped shows its strength bar; the editor's cancel leaves them.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class MediaEditTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void aRecordingAndAPhotoAreEditedAndSent() throws Exception {
        // Edit a video: a recording opens in the video editor and is sent
        View panel = CameraPanelTest.openCameraPanel(signedIn);
        File clip = new File(signedIn.home.getFilesDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[40_000]);
        // the camera's preview gets the finished recording as CameraView hands it when recording stops
        ChatFixture.find(panel, CompleteView.class).showPreview(CompleteView.STATE_RESERVED, clip.getPath(), null, null);
        SignedInRule.idle();
        RecordCompleteView videoEditor = ChatFixture.find(panel, RecordCompleteView.class);
        SignedInRule.waitFor("the video editor", () -> videoEditor.findViewById(R.id.video_edit_view).isShown());
        // the recording's duration reads 0 (no video decoder): the trim strip's play bar still has a position
        ChatFixture.layOut(signedIn.home);
        SignedInRule.idle();
        assertFalse(Float.isNaN(videoEditor.findViewById(R.id.clip_play_progress_layout).getTranslationX()));

        videoEditor.findViewById(R.id.iv_send).performClick();
        assertEquals("video", ChatUploads.sentContent(signedIn).getType());

        // Edit an image: the paint view opens at once and the edited photo is sent
        ChatUploads.sendPhoto(signedIn); // (what it waits to be stored is the chat's first message: the video, here)
        Intent open = ChatFixture.tapMedia(signedIn, ModelImageView.class);
        MsgMediaBrowseActivity browsed = Robolectric.buildActivity(MsgMediaBrowseActivity.class, open).setup().get();
        SignedInRule.idle();
        ChatFixture.layOut(browsed.getWindow().getDecorView());
        SignedInRule.tap(ChatFixture.find(browsed.getWindow().getDecorView(), MsgBrowseMaskView.class).findViewById(R.id.iv_edit));
        Intent edit = shadowOf(browsed).getNextStartedActivity();
        StandardImageBrowseActivity editor = Robolectric.buildActivity(StandardImageBrowseActivity.class, edit).setup().get();
        SignedInRule.idle();
        View root = editor.getWindow().getDecorView();
        PhotoPaintView paint = ChatFixture.find(root, PhotoPaintView.class);
        assertNotNull("the paint view, opened at once", paint);

        ChatFixture.layOut(root);
        long t = SystemClock.uptimeMillis();
        float x = paint.getWidth() / 2f, y = paint.getHeight() / 2f;
        paint.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        paint.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + 80, y + 40, 0));
        paint.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + 160, y + 80, 0));
        paint.findViewById(R.id.iv_image_edit_ok).performClick();
        SignedInRule.waitFor("the drawing applied", () -> {
            SignedInRule.idle();
            return ChatFixture.find(root, PhotoPaintView.class) == null;
        });
        Bitmap edited = ((BitmapDrawable) ((ImageView) root.findViewById(R.id.image_edit_picture_view)).getDrawable()).getBitmap();
        String drawn = shadowOf(edited).getDescription();
        assertTrue(drawn, drawn.contains("Path"));
        SignedInRule.tap(ChatFixture.withImage(root, R.drawable.image_edit_tools));
        SignedInRule.tap(ChatFixture.withImage(root, R.drawable.image_edit_effect));
        String original = editor.getString(R.string.filter_name_original), warmer = editor.getString(R.string.filter_name_warmer);
        SignedInRule.waitFor("the effects listed", () -> ChatFixture.withText(root, original) != null && ChatFixture.withText(root, warmer) != null);
        PhotoEffectView effects = ChatFixture.find(root, PhotoEffectView.class);
        assertEquals(View.GONE, effects.findViewById(R.id.seekBar).getVisibility());
        SignedInRule.tap(ChatFixture.withText(root, warmer));
        SignedInRule.waitFor("the effect's strength", () -> effects.findViewById(R.id.seekBar).getVisibility() == View.VISIBLE);
        SignedInRule.tap(ChatFixture.withImage(root, R.drawable.common_cancel));
        SignedInRule.waitFor("the effects closed", () -> ChatFixture.find(root, PhotoEffectView.class) == null || !effects.isShown());
        View send = root.findViewById(R.id.image_edit_capture_send);
        ChatFixture.layOut(root);
        assertTrue("'send' has a size", send.getWidth() > 0 && send.getHeight() > 0);
        send.performClick();
        String dialog = "C-" + signedIn.userId + "-" + signedIn.userId;
        // the chat holds the video of the first part, the photo and the edited photo
        SignedInRule.waitFor("the edited photo on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.chats.get(dialog).messages.size() == 3;
            }
        });
        assertTrue(editor.isFinishing());

    }
}
