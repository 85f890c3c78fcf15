/*
 * Covers the full-screen image viewer and two of its parts. The first test writes three PNG files,
 * starts the viewer on the second, swipes, then destroys it and expects the close callback once.
 * The second test checks how the album strip adapter reports a newly picked item. The third runs
 * ImageTransitionAnimator with a temporary BaseActivity.instance and checks that the end listener
 * fires.
 */
package com.im.chat.chathistorycontent.imagebrowse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.common.activity.BaseUI;
import com.zenlenix.BaseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * View photos full screen: the viewer opens on the tapped photo of the list, swipes to the next,
 * and on close tells the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageBrowseActivityTest {
    /**
     * JUnit creates this folder for each test and deletes it afterwards, so the PNG files do not
     * outlive the test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void opensOnTappedPhotoSwipesAndCloses() throws Exception {
        List<VideoImageBean> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File f = dir.newFile("p" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Each photo is a real 40×30 PNG, matching the width and height set on its bean.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            VideoImageBean bean = new VideoImageBean();
            bean.setFileType(2);
            bean.setFilePath(f.getPath());
            bean.setWidth(40);
            bean.setHeight(30);
            photos.add(bean);
        }
        int[] closed = {0};
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 1 opens on the second of the three photos; the last argument counts closes.
        ImageBrowseActivity.startBrowseWithCallback(chat, photos, 1, null, null, null, () -> closed[0]++);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(StandardImageBrowseActivity.class.getName(), intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<StandardImageBrowseActivity> screen =
                Robolectric.buildActivity(StandardImageBrowseActivity.class, intent).setup();
        StandardImageBrowseActivity viewer = screen.get();
        // Lets the viewer's posted setup run before the pager is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        HackyViewPager pager = viewer.findViewById(R.id.vp_browse_image);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The shared ImageBrowseState records the page swiped to, so it reads 2 after moving from
        // page 1.
        assertEquals(2, ImageBrowseState.getInstance().getLastIndex());

        viewer.finish();
        // The lifecycle must go through destroy before the close callback is counted; finish alone
        // is not enough here.
        screen.pause().stop().destroy();
        assertEquals(1, closed[0]);
    }

    @Test
    public void aMediaNewToTheAlbumStripIsInsertedAtItsEnd() {
        ImageBrowseActivity.MediaUpdateInfo shown = new ImageBrowseActivity.MediaUpdateInfo();
        shown.filePath = "/sdcard/DCIM/a.jpg";
        // The strip starts with one item, a.jpg, and no listener.
        ImageBrowseAdapter strip = new ImageBrowseAdapter(Collections.singletonList(shown), null);
        List<String> told = new ArrayList<>();
        strip.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                told.add("changed " + start);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                told.add("inserted " + start);
            }
        });
        ImageBrowseActivity.MediaUpdateInfo picked = new ImageBrowseActivity.MediaUpdateInfo();
        picked.filePath = "/sdcard/DCIM/b.jpg";
        // b.jpg is not in the strip, so selecting it appends it at index 1 and raises the count to
        // 2.
        strip.updateItemSelection(picked, true, null);
        assertEquals(2, strip.getItemCount());
        // Exactly one insert at position 1 and no change notification.
        assertEquals(Collections.singletonList("inserted 1"), told);
    }

    @Test
    public void aMessageTransitionWithNoBackgroundMovesTheImage() {
        BaseActivity before = BaseActivity.instance;
        // The animator is driven with a BaseUI activity put into the static field; the earlier
        // value is kept in before.
        BaseActivity.instance = Robolectric.buildActivity(BaseUI.class).setup().get();
        View photo = new View(BaseActivity.instance);
        // The photo view is laid out as a 1080×1920 full screen before the animation starts.
        photo.layout(0, 0, 1080, 1920);
        Animator[] ended = {null};
        new ImageTransitionAnimator().startAnimation(photo, new Rect(100, 600, 400, 900), new Rect(0, 0, 1080, 1080), 1f, 1, 1,
                null, 1080, 1920, null, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ended[0] = animation;
                    }
                });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Restored before the assertions so a failing check cannot leave this activity in the
        // shared static field.
        BaseActivity.instance = before;
        // a transition that failed ends at once with no animator
        assertNotNull(ended[0]);
        // The view's x equals 100, the left edge of the start rectangle, within half a pixel.
        assertEquals(100f, photo.getX(), 0.5f);
    }
}
