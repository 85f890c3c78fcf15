/*
 * Drives the picture viewer using two fake media-store pictures from GalleryPanelTest.Pictures.
 * The chat's gallery panel is opened, and openViewer turns the Intent started by its first
 * thumbnail into a live StandardImageBrowseActivity. On the first visit the shown picture is
 * selected and the viewer is backed out of, after which the panel's check view must be checked. On
 * the second visit the first picture shows as number 1; the second page is then selected too, a
 * caption is added and both are sent. The server must then hold two image messages carrying the
 * caption once between them, shown in the chat as one grouped row of two.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.StandardImageBrowseActivity;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.recent.MessageTarget;
import com.im.common.media.file.fileupdownload.ChatUploads;
import com.im.main.MainActivity;
import com.im.model.message.ImContentData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import stubs.server.SignedInRule;

/**
 * Preview pictures before sending: a thumbnail of the chat's gallery panel opens the viewer, whose
 * album panel selects the pictures shown, counts them, takes a caption and sends them; its back
 * keeps the selection in the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryPreviewTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void picturesSelectedInTheViewerGoOutWithTheCaption() throws Exception {
        // addChat returns the chat's id, which is used both to open the chat and to read the
        // messages sent to it.
        int mara = ChatFixture.addChat(signedIn, "Mara Vale");
        File dir = signedIn.home.getFilesDir();
        // Both files hold the same blank image; in the fake store they differ only in path and
        // modified time.
        GalleryPanelTest.Pictures.hold(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), new File(dir, "harbour.png"), new File(dir, "boats.png"));
        signedIn.openChat(new MessageTarget(mara, false));
        MainActivity home = signedIn.home;
        // The tab takes a click 500 ms after the last click at the soonest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(home.getWindow().getDecorView(), R.id.picture_click);
        RecyclerView[] grid = new RecyclerView[1];
        // The grid may be absent or still empty at first, so it is re-laid out and looked up again
        // until it shows exactly the two stored pictures.
        SignedInRule.waitFor("the two pictures listed", () -> {
            ChatFixture.layOut(home);
            MediaView panel = ChatFixture.find(home.getWindow().getDecorView(), MediaView.class);
            grid[0] = panel == null ? null : ChatFixture.find(panel, RecyclerView.class);
            return grid[0] != null && grid[0].getChildCount() == 2;
        });

        ActivityController<StandardImageBrowseActivity> first = openViewer(home, grid[0]);
        View viewer = first.get().getWindow().getDecorView();
        // The viewer's header names the chat it will send to.
        assertEquals("Mara Vale", ((TextView) viewer.findViewById(R.id.emoji_tv_send2SessionName)).getText().toString());
        // Selecting and then backing out checks that the viewer's selection is carried back to the
        // panel.
        tap(viewer, R.id.tv_select_index);
        tap(viewer, R.id.iv_back);
        assertTrue(first.get().isFinishing());
        // Takes the finished viewer through pause, stop and destroy before the panel is inspected.
        first.pause().stop().destroy();
        // The panel is laid out again so its rows reflect the selection made in the viewer.
        ChatFixture.layOut(home);
        assertTrue("the selection kept in the panel", ((CheckView) grid[0].getChildAt(0).findViewById(R.id.check)).isChecked());

        viewer = openViewer(home, grid[0]).get().getWindow().getDecorView();
        // Reopened on the same thumbnail, the viewer shows it as selection 1, which proves the
        // earlier pick was kept.
        assertEquals("1", ((TextView) viewer.findViewById(R.id.tv_select_index)).getText().toString());
        ((ViewPager) viewer.findViewById(R.id.vp_browse_image)).setCurrentItem(1);
        // Lets the pager settle on the second page before its selection control is tapped.
        SignedInRule.idle();
        tap(viewer, R.id.tv_select_index);
        assertEquals("2", ((TextView) viewer.findViewById(R.id.tv_count)).getText().toString());
        ((EditText) viewer.findViewById(R.id.edit_comment)).setText("Harbour at dusk");
        tap(viewer, R.id.iv_send);

        // Captions from both messages are joined, so the assertion passes only if the text appears
        // exactly once, whichever message carries it.
        String captions = "";
        for (im.Message message : ChatUploads.sentMessages(signedIn, mara, 2)) {
            ImContentData.DataBean.MessagesBean photo = ChatUploads.decrypted(signedIn, message);
            assertEquals("image", photo.getType());
            if (photo.getCaptionBean() != null) captions += photo.getCaptionBean().getContent();
        }
        assertEquals("Harbour at dusk", captions);
        ChatListView list = ChatFixture.find(home.getWindow().getDecorView(), ChatListView.class);
        // Both photos must render as a single chat row that is a media group with two binders.
        SignedInRule.waitFor("the two photos in the chat, as one album", () -> {
            ChatFixture.layOut(home);
            return ChatFixture.rows(list) == 1 && list.get(0).isGrouped() && list.get(0).getMediaGroupView().getBinders().size() == 2;
        });
    }

    /** Taps the first thumbnail of the gallery panel and opens the viewer that it starts. */
    private static ActivityController<StandardImageBrowseActivity> openViewer(MainActivity home, RecyclerView grid) {
        // Taps the thumbnail's item view, not its check view, so the viewer opens instead of the
        // picture being selected.
        tap(grid.getChildAt(0), R.id.item);
        // The viewer is built from the Intent the panel started; getNextStartedActivity hands each
        // started Intent out once, so every call opens a fresh viewer.
        ActivityController<StandardImageBrowseActivity> viewer =
                Robolectric.buildActivity(StandardImageBrowseActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        SignedInRule.idle();
        return viewer;
    }

    /** Lays the screen out and taps the view of this id, which a user sees: shown and with a size. */
    private static void tap(View root, int id) {
        // Lays the screen out first, because a view that was never laid out has zero size and
        // would fail the check below.
        ChatFixture.layOut(root.getRootView());
        View view = root.findViewById(id);
        assertTrue("shown with a size: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        // Idles so the work the click posted finishes before the caller asserts.
        SignedInRule.idle();
    }
}
