package com.im.chat.chathistorycontent.imagebrowse.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.ocr.ui.OcrResultDialog;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.list.modelview.ModelImageView;
import com.im.common.media.file.fileupdownload.ChatUploads;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubs.server.SignedInRule;

/**
 * A photo viewed full screen, and what its buttons do, in one signed-in session:
 * <ul>
 * <li>Recognise text in an image: the text button hands the photo to the on-device recognizer (ML Kit's model,
 * outside the app: here it reads two lines); the words found show in the result panel, where "select all" and
 * "copy" put them on the clipboard.</li>
 * <li>View photos full screen and act on them: a tap on a photo in the chat opens it full screen; its menu's
 * "delete" with "delete for me" removes the message from the chat.</li>
 * </ul>
 * The viewer's buttons are found by their images, the menu's rows by their words.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhotoViewerTest.TwoLineModel.class, PhotoViewerTest.ModelInput.class})
public class PhotoViewerTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    /** ML Kit's runtime, which wraps the picture for its model, is not started here: the model takes the picture as it is. */
    @Implements(InputImage.class)
    public static class ModelInput {
        @Implementation
        protected static InputImage fromBitmap(Bitmap bitmap, int rotation) {
            return null;
        }
    }

    /** The recognizer that the model gives: it reads "Meet at noon" and "Room 4" in any picture. */
    @Implements(TextRecognition.class)
    public static class TwoLineModel {
        @Implementation
        protected static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
            return (TextRecognizer) Proxy.newProxyInstance(TextRecognizer.class.getClassLoader(), new Class<?>[]{TextRecognizer.class},
                    (proxy, method, args) -> method.getName().equals("process")
                            ? Tasks.forResult(new Text("Meet at noon\nRoom 4", Collections.emptyList())) : null);
        }
    }

    @Test
    public void wordsAreCopiedAndThePhotoDeleted() throws Exception {
        // Recognise text in an image: the words found are shown and copied
        BooleanSupplier stored = ChatUploads.sendPhoto(signedIn);
        Intent open = ChatFixture.tapMedia(signedIn, ModelImageView.class);
        MsgMediaBrowseActivity viewer = Robolectric.buildActivity(MsgMediaBrowseActivity.class, open).setup().get();
        SignedInRule.idle();

        SignedInRule.tap(ChatFixture.withImage(viewer.getWindow().getDecorView(), R.drawable.media_browse_ocr));
        SignedInRule.waitFor("the recognized text", () -> ShadowDialog.getLatestDialog() instanceof OcrResultDialog);
        OcrResultDialog result = (OcrResultDialog) ShadowDialog.getLatestDialog();
        RecyclerView words = result.findViewById(R.id.ocr_content_rv);
        SignedInRule.waitFor("the words listed", () -> words.getAdapter() != null && words.getAdapter().getItemCount() == 5);
        result.findViewById(R.id.ocr_bottom_selectall).performClick();
        SignedInRule.waitFor("copy enabled by the selection", () -> result.findViewById(R.id.ocr_bottom_copy).isClickable());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // the panel takes one tap per 300 ms
        result.findViewById(R.id.ocr_bottom_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String[] lines = clipboard.getPrimaryClip().getItemAt(0).getText().toString().split("\n");
        assertEquals(2, lines.length);
        assertEquals("Meet at noon", lines[0].trim());
        assertEquals("Room 4", lines[1].trim());
        result.dismiss();
        viewer.finish();

        // View photos full screen and act on them: the tapped photo is deleted from its menu (the photo is in the chat already)
        open = ChatFixture.tapMedia(signedIn, ModelImageView.class);
        assertEquals(MsgMediaBrowseActivity.class.getName(), open.getComponent().getClassName());
        MsgMediaBrowseActivity shown = Robolectric.buildActivity(MsgMediaBrowseActivity.class, open).setup().get();
        SignedInRule.idle();
        SignedInRule.tap(ChatFixture.withImage(ChatFixture.find(shown.getWindow().getDecorView(), MsgBrowseMaskView.class).getRootView(), R.drawable.group_more));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
        SignedInRule.tap(ChatFixture.withText(menu, shown.getString(R.string.media_delete)));
        SignedInRule.idle();
        assertTrue("delete for me", ChatFixture.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown.getString(R.string.media_delete_for_mine)));
        SignedInRule.waitFor("the photo's message deleted", () -> !stored.getAsBoolean());
    }
}
