package com.im.chat.chatwindow.widgets.panels.input.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Files.FileColumns;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.common.media.file.fileupdownload.ChatUploads;
import com.im.main.MainActivity;
import com.im.model.message.ImContentData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import stubs.server.SignedInRule;

/**
 * Attach photos, two jobs in one signed-in session: the chat's gallery panel lists the device's
 * pictures from the media store; its "Albums" opens the full picker, where an album is chosen and
 * two photos picked and sent go out together; a picture checked in the panel and sent goes out as
 * a photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GalleryPanelTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    /** The device's media store, holding pictures. */
    public static class Pictures extends ContentProvider {
        static File[] pictures;
        static int width, height;

        /** Writes this image to each file as a PNG, makes them the media store's pictures, newest first, and lets the app read the media store. */
        public static void hold(BufferedImage image, File... files) throws java.io.IOException {
            for (File file : files) ImageIO.write(image, "png", file);
            pictures = files;
            width = image.getWidth();
            height = image.getHeight();
            Robolectric.setupContentProvider(Pictures.class, "media");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = 0; i < pictures.length; i++) {
                MatrixCursor.RowBuilder row = c.newRow();
                java.util.Map<String, Object> values = new java.util.HashMap<>();
                values.put(FileColumns._ID, i + 1L);
                values.put(FileColumns.DATA, pictures[i].getPath());
                values.put(FileColumns.MIME_TYPE, "image/png");
                values.put(FileColumns.MEDIA_TYPE, FileColumns.MEDIA_TYPE_IMAGE);
                values.put(FileColumns.WIDTH, width);
                values.put(FileColumns.HEIGHT, height);
                values.put(FileColumns.BUCKET_DISPLAY_NAME, "Camera");
                values.put(FileColumns.SIZE, pictures[i].length());
                values.put(FileColumns.DATE_MODIFIED, 1700000000L - i);
                for (String column : projection) row.add(values.get(column));
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void checkedPicturesGoOutAsPhotos() throws Exception {
        BufferedImage pixels = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 640; x++) for (int y = 0; y < 480; y++) pixels.setRGB(x, y, x * 7919 + y * 104729);
        File dir = signedIn.home.getFilesDir();
        Pictures.hold(pixels, new File(dir, "beach.png"), new File(dir, "dunes.png"), new File(dir, "cliffs.png"));
        MainActivity home = ChatUploads.openOwnChat(signedIn);
        signedIn.settle();

        // Job: the full picker. The panel's "Albums" opens it; there the album "Camera" is chosen,
        // and two photos picked and sent go out together.
        // The tab takes a click 500 ms after the last click at the soonest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SignedInRule.tap(ChatFixture.onScreen(home.findViewById(R.id.picture_click)));
        View[] albums = new View[1];
        SignedInRule.waitFor("the panel's albums", () -> (albums[0] = ChatFixture.withText(home.getWindow().getDecorView(), home.getString(R.string.media_albums))) != null);
        SignedInRule.tap(albums[0]);
        Intent started;
        do started = shadowOf(home).getNextStartedActivity();
        while (!PPictureActivity.class.getName().equals(started.getComponent().getClassName()));
        PPictureActivity picker = Robolectric.buildActivity(PPictureActivity.class, started).setup().get();
        View screen = picker.getWindow().getDecorView();
        // The album switcher and its list take a tap 500 ms after the gallery's last tap at the
        // soonest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SignedInRule.tap(ChatFixture.withText(screen, picker.getString(R.string.albums_all_title)));
        View[] camera = new View[1];
        SignedInRule.waitFor("the album Camera", () -> (camera[0] = ChatFixture.withText(screen, "Camera(3)")) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SignedInRule.tap(camera[0]);
        RecyclerView[] grid = new RecyclerView[1];
        SignedInRule.waitFor("the album's three pictures", () -> {
            ChatFixture.layOut(screen);
            grid[0] = ChatFixture.find(ChatFixture.find(screen, MediaView.class), RecyclerView.class);
            return ChatFixture.withText(screen, "Camera") != null && grid[0].getChildCount() == 3;
        });
        SignedInRule.tap(grid[0].getChildAt(1).findViewById(R.id.check));
        SignedInRule.tap(grid[0].getChildAt(2).findViewById(R.id.check));
        // The send button takes a click 700 ms after the last click at the soonest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SignedInRule.tap(ChatFixture.withText(screen, picker.getString(R.string.send_with_count, "2")));
        assertTrue(picker.isFinishing());
        for (im.Message message : ChatUploads.sentMessages(signedIn, signedIn.userId, 2)) {
            ImContentData.DataBean.MessagesBean photo = ChatUploads.decrypted(signedIn, message);
            assertEquals("image", photo.getType());
            assertEquals(photo.getSize(), ChatUploads.uploaded(signedIn, photo.getFileId()));
        }
        signedIn.settle();

        // Job: a picture checked in the panel and sent goes out as a photo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SignedInRule.tap(ChatFixture.onScreen(home.findViewById(R.id.picture_click)));
        SignedInRule.waitFor("the pictures listed", () -> {
            ChatFixture.layOut(home);
            MediaView panel = ChatFixture.find(home.getWindow().getDecorView(), MediaView.class);
            grid[0] = panel == null ? null : ChatFixture.find(panel, RecyclerView.class);
            return grid[0] != null && grid[0].getChildCount() > 0;
        });
        SignedInRule.tap(grid[0].getChildAt(0).findViewById(R.id.check));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SignedInRule.tap(ChatFixture.onScreen(home.findViewById(R.id.send_shadow)));

        ImContentData.DataBean.MessagesBean image = ChatUploads.decrypted(signedIn, ChatUploads.sentMessages(signedIn, signedIn.userId, 3).get(2));
        assertEquals("image", image.getType());
        assertEquals(image.getSize(), ChatUploads.uploaded(signedIn, image.getFileId()));
    }
}
