package com.im.chat.chathistorycontent.imagebrowse.imageEdit;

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
import com.im.chat.chathistorycontent.imagebrowse.StandardImageBrowseActivity;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.PhotoPaintView;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowser.MsgBrowseMaskView;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowser.MsgMediaBrowseActivity;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.list.modelview.ModelImageView;
import com.im.common.media.file.fileupdownload.ChatUploads;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Edit an image: "edit" on a photo viewed full screen opens the editor with its paint view at
 * once; "done" applies the drawing and "send" sends the edited photo to the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class EditImageTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void editOpensThePaintViewAndSendsTheEditedPhoto() throws Exception {
        ChatUploads.sendPhoto(signedIn);
        Intent open = ChatFixture.tapMedia(signedIn, ModelImageView.class);
        MsgMediaBrowseActivity viewer = Robolectric.buildActivity(MsgMediaBrowseActivity.class, open).setup().get();
        SignedInRule.idle();
        ChatFixture.layOut(viewer.getWindow().getDecorView());
        SignedInRule.tap(ChatFixture.find(viewer.getWindow().getDecorView(), MsgBrowseMaskView.class).findViewById(R.id.iv_edit));
        Intent edit = shadowOf(viewer).getNextStartedActivity();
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
        View send = root.findViewById(R.id.image_edit_capture_send);
        ChatFixture.layOut(root);
        assertTrue("'send' has a size", send.getWidth() > 0 && send.getHeight() > 0);
        send.performClick();
        String dialog = "C-" + signedIn.userId + "-" + signedIn.userId;
        SignedInRule.waitFor("the edited photo on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.chats.get(dialog).messages.size() == 2;
            }
        });
        assertTrue(editor.isFinishing());
    }
}
