/*
 * Checks the media editor's quality picker under Robolectric. Each test puts the option container
 * in a bare activity, gives it a photo or a video bean, and clicks the quality option view to open
 * its popup menu. It then compares the four size labels with byte counts worked out in the test.
 * The photo test also picks an entry and checks that the pick reaches both the listener and the
 * option view. Video sizes come from metadata registered with Robolectric's media retriever shadow
 * for an empty file.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeditviews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.childiview.ImageQualityOptionView;
import com.im.common.media.file.FileUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Choose image quality: the editor's quality picker lists small, medium, large and original with
 * sizes estimated from the photo's pixels, bytes and JPEG quality, and a pick reaches the editor.
 * For a video the four choices are 360p, 480p, 720p and the source's own resolution, each with
 * the size that its capped bitrate gives.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageEditOptionCheckBoxContainerTest {
    /**
     * A fresh folder per test holds the generated photo and clip files and is deleted afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void pickerShowsEstimatesAndReportsPick() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageEditOptionCheckBoxContainer options = new ImageEditOptionCheckBoxContainer(activity);
        activity.setContentView(options);
        // A one-element array lets the anonymous listener write the picked option back to the
        // test; -1 means nothing was picked yet.
        int[] picked = {-1};
        options.setListener(new ImageEditOptionCheckBoxContainer.OptionChangeListener() {
            // Face blur is not part of this test, so its callback does nothing.
            @Override
            public void onFaceBlurChanged(boolean isChecked) {
            }

            @Override
            public void onMediaQualitySelected(int option) {
                picked[0] = option;
            }
        });
        VideoImageBean photo = new VideoImageBean();
        photo.setFileType(2);
        // The file holds only the header bytes written by jpegOfQuality95, with no pixel data; the
        // estimates rely on the width, height and size set below.
        photo.setFilePath(jpegOfQuality95().getPath());
        photo.setWidth(4000);
        photo.setHeight(3000);
        // 2,000,000 bytes at 4000x3000 is the base that every expected label below is scaled from.
        photo.setSize(2_000_000);
        options.setMediaBean(photo);

        ImageQualityOptionView quality = options.findViewById(R.id.original_quality_option_view);
        quality.performClick();
        // Runs pending main-looper work so the popup opened by the click is showing before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is reached through the option view's popupWindow field by reflection, and its
        // content view holds the four labels.
        java.lang.reflect.Field f = ImageQualityOptionView.class.getDeclaredField("popupWindow");
        f.setAccessible(true);
        android.widget.PopupWindow popup = (android.widget.PopupWindow) f.get(quality);
        assertEquals(true, popup.isShowing());
        android.view.View menu = popup.getContentView();
        // A quality-95 source: small and medium at 80 (divided by 6), large at 90 (2.2), original at 95 (1.4).
        assertEquals(label(activity, R.string.image_edit_quality_small, 2_000_000L * 640 / 4000 / 6), text(menu, R.id.tv_quality_small));
        // Worked values: small is 2,000,000 × 640 / 4000 = 320,000, then / 6 = 53,333 bytes;
        // medium is 640,000 / 6 = 106,666; large is 1,024,000 / 2.2 = 465,454; original is
        // 2,000,000 / 1.4 = 1,428,571.
        assertEquals(label(activity, R.string.image_edit_quality_medium, 2_000_000L * 1280 / 4000 / 6), text(menu, R.id.tv_quality_medium));
        assertEquals(label(activity, R.string.image_edit_quality_large, (long) (2_000_000L * 2048 / 4000 / 2.2)), text(menu, R.id.tv_quality_large));
        assertEquals(label(activity, R.string.image_edit_quality_origin, (long) (2_000_000L / 1.4)), text(menu, R.id.tv_quality_origin));

        // Clicking the large row in the menu is what fires onMediaQualitySelected.
        menu.findViewById(R.id.tv_quality_large).performClick();
        // Large is reported as option 2, and the option view's own index must agree with the
        // listener.
        assertEquals(2, picked[0]);
        assertEquals(2, quality.getQualityIndex());
        // After the pick, the option view's caption switches to the "large" selection text.
        assertEquals(activity.getString(R.string.image_edit_quality_slect_large), text(quality, R.id.quality_text));
    }

    @Test
    public void videoEstimatesFollowResolutionsAndBitrateCaps() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageEditOptionCheckBoxContainer options = new ImageEditOptionCheckBoxContainer(activity);
        activity.setContentView(options);
        File clip = dir.newFile("clip.mp4");
        org.robolectric.shadows.util.DataSource source = org.robolectric.shadows.util.DataSource.toDataSource(clip.getPath());
        // Metadata added for this data source is what a MediaMetadataRetriever set to the clip's
        // path returns, so the empty file is read as 10 s of 1920x1080 video at 8,000,000 bit/s.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_BITRATE, "8000000");
        VideoImageBean video = new VideoImageBean();
        video.setFileType(1);
        video.setFilePath(clip.getPath());
        options.setMediaBean(video);

        ImageQualityOptionView quality = options.findViewById(R.id.original_quality_option_view);
        quality.performClick();
        java.lang.reflect.Field f = ImageQualityOptionView.class.getDeclaredField("popupWindow");
        f.setAccessible(true);
        // Each expected size is bitrate × 10 s / 8 bits per byte; for example, 888,888 × 10 / 8 =
        // 1,111,110 bytes for 360p and 1,216,000 × 10 / 8 = 1,520,000 for 480p.
        android.view.View menu = ((android.widget.PopupWindow) f.get(quality)).getContentView();
        // 10 s of an 8 Mbit/s 1080p clip: the bitrate scales with the pixels and is capped per level.
        // 360p (640x360): 888,888 bit/s, under its 896,000 cap.
        assertEquals(label(activity, R.string.image_edit_quality_small, 888_888L * 10 / 8), text(menu, R.id.tv_quality_small));
        // 480p (852x480): capped at 1,216,000.
        assertEquals(label(activity, R.string.image_edit_quality_medium, 1_216_000L * 10 / 8), text(menu, R.id.tv_quality_medium));
        // 720p: capped at 2,496,000.
        assertEquals(label(activity, R.string.image_edit_quality_large, 2_496_000L * 10 / 8), text(menu, R.id.tv_quality_large));
        // The source's own 1080p: capped at 4,992,000.
        assertEquals(label(activity, R.string.image_edit_quality_origin, 4_992_000L * 10 / 8), text(menu, R.id.tv_quality_origin));
    }

    /**
     * Reads a label's text under a root view; the view with this id is expected to be a TextView.
     */
    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String label(Activity a, int res, long bytes) {
        // Builds the expected label by formatting the raw byte count with FileUtil.formatSize into
        // the string resource, so a test states bytes and not formatted text.
        return String.format(a.getString(res), FileUtil.formatSize(bytes));
    }

    /** A JPEG head whose luminance table is the standard one scaled for quality 95. */
    private File jpegOfQuality95() throws Exception {
        // The file is written in one go and closed by try-with-resources before its path is handed
        // to the bean.
        File f = dir.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xDB, 0, 67, 0});
            for (int i = 0; i < 64; i++) out.write(6);
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD9});
        }
        return f;
    }
}
