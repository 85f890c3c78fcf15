package com.im.chat.emot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.widgets.panels.input.StickerPanelSendTest;
import com.im.chat.emot.UploadSticker;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.sticker.UserStickerManager;
import com.im.chat.emot.widget.ShowStickerDialog;
import com.im.chat.emot.widget.StickerHintEditText;
import com.im.chat.emot.widget.emoji.EmojiPanelView;
import com.im.chat.emot.widget.emoji.views.StickerView;
import com.im.chat.recent.MessageTarget;
import com.im.clouddrive.DriveFixture;
import com.im.common.media.file.fileupdownload.ChatUploads;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import im.SharedPreference;
import stubs.server.SignedInRule;

/**
 * Favourite stickers, in one signed-in session:
 * <ul>
 * <li>Favourite a sticker: a long press on a sticker in the chat's sticker panel opens its preview; "add to
 * favourites" there saves it among the user's favourite stickers, on the server (a shared preference) and in the
 * app.</li>
 * <li>Upload your own stickers: a picked image, converted for upload (the converter is the native cwebp/ffmpeg, so
 * the test hands on the file as it leaves it), goes to the upload screen, which uploads it to the file server;
 * "add", enabled once the upload is done, then saves it among the user's favourite stickers on the server, under
 * the uploaded file's id. (The button was enabled from the start, and a tap before the upload ended closed the
 * screen and saved nothing.)</li>
 * <li>Edit a favourite sticker: its edit page saves the hint typed there ("Save") on the server.</li>
 * <li>Remove favourite stickers: the favourites page lists both; "Arrange", "Select all", "Delete" and the
 * confirmation's removal take them off the server.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's screen: the sticker lies whole below the panel's bar
public class FavouriteStickersTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void aLongPressedAndAnUploadedStickerAreAddedToTheFavourites() throws Exception {
        // Favourite a sticker: a long-pressed sticker in the chat's panel is added to the favourites
        int bob = ChatFixture.addChat(signedIn, "Bob");
        StickerPanelSendTest.addCatsPack(signedIn, "");
        signedIn.openChat(new MessageTarget(bob, false));
        View root = signedIn.home.getWindow().getDecorView();
        root.findViewById(R.id.emoji_click).performClick();
        View[] cell = {null};
        SignedInRule.waitFor("the Cats sticker in the panel", () -> {
            EmojiPanelView panel = ChatFixture.find(root, EmojiPanelView.class);
            ViewPager2 pages = panel == null ? null : panel.findViewById(R.id.view_pager);
            if (pages != null && pages.getCurrentItem() != 1) pages.setCurrentItem(1, false); // the stickers' page
            ChatFixture.layOut(root);
            return (cell[0] = find(root)) != null;
        });
        StickerInfo sticker = (StickerInfo) cell[0].getTag(R.id.tag_sticker_key);

        // the finger stays down on the sticker: after a while its preview opens
        int[] at = new int[2];
        cell[0].getLocationOnScreen(at);
        float x = at[0] + cell[0].getWidth() / 2f, y = at[1] + cell[0].getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        ChatFixture.find(root, StickerView.class).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        SignedInRule.waitFor("the sticker's preview", () -> ShadowDialog.getLatestDialog() instanceof ShowStickerDialog);
        SignedInRule.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_favorite));

        SignedInRule.waitFor("the favourite on the server and in the app", () -> {
            synchronized (signedIn.server.store) {
                SharedPreference pref = signedIn.server.store.account(signedIn.userId).prefs.values().stream()
                        .filter(p -> p.getType() == SharedPreference.Type.STICKER).findFirst().orElse(null);
                if (pref == null || !pref.getValue().contains("cat1")) return false;
            }
            return UserStickerManager.getInstance(signedIn.userId).isFavSticker(sticker);
        });

        // Upload your own stickers: an uploaded sticker is added to the favourites
        File png = new File(signedIn.home.getFilesDir(), "smile.png");
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        UploadSticker upload = new UploadSticker(png.getPath(), 1, true, false);
        upload.setStaticPath(png.getPath());
        upload.setStaticWidth(200);
        upload.setStaticHeight(200);
        upload.setStaticSize(png.length());
        upload.setStaticFileType("png");
        ArrayList<UploadSticker> picked = new ArrayList<>();
        picked.add(upload);

        UploadStickerLauncher.start(signedIn.home, picked, false, true);
        UploadStickerActivity screen;
        synchronized (signedIn.server.store) { // the server holds the upload back meanwhile
            screen = Robolectric.buildActivity(UploadStickerActivity.class, DriveFixture.next(signedIn.home, UploadStickerActivity.class)).setup().get();
            assertFalse("add before the upload", screen.findViewById(R.id.tv_add).isEnabled());
        }
        View add = ChatFixture.withText(screen.getWindow().getDecorView(), screen.getString(R.string.add));
        SignedInRule.waitFor("the upload", add::isEnabled);
        SignedInRule.tap(add);

        // the Cats sticker is among the favourites already (the first part): the uploaded one is the other entry
        String[] saved = {null};
        SignedInRule.waitFor("the favourite on the server", () -> {
            synchronized (signedIn.server.store) {
                SharedPreference pref = signedIn.server.store.account(signedIn.userId).prefs.values().stream()
                        .filter(p -> p.getType() == SharedPreference.Type.STICKER).findFirst().orElse(null);
                return pref != null && (saved[0] = pref.getValue()).length() > 2 && entries(saved[0]) == 2;
            }
        });
        org.json.JSONArray favourites = new org.json.JSONArray(saved[0]);
        String fileId = favourites.getJSONObject(0).getString("fileId");
        if (fileId.equals("cat1")) fileId = favourites.getJSONObject(1).getString("fileId");
        assertEquals(png.length(), ChatUploads.uploaded(signedIn, fileId));
        assertEquals(true, screen.isFinishing());

        // Edit a favourite: its edit page (as the sticker preview's "Edit" opens it) saves the hint typed there
        EditFavStickerLauncher.start(signedIn.home, sticker);
        EditFavStickerActivity edit = Robolectric.buildActivity(EditFavStickerActivity.class, DriveFixture.next(signedIn.home, EditFavStickerActivity.class)).setup().get();
        ChatFixture.find(edit.getWindow().getDecorView(), StickerHintEditText.class).setText("kitty");
        SignedInRule.tap(ChatFixture.withText(edit.getWindow().getDecorView(), edit.getString(R.string.common_save)));
        SignedInRule.waitFor("the hint on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.account(signedIn.userId).prefs.values().stream()
                        .anyMatch(p -> p.getType() == SharedPreference.Type.STICKER && p.getValue().contains("kitty"));
            }
        });
        assertEquals(true, edit.isFinishing());

        // Remove favourite stickers: on the favourites page (as the sticker settings open it), "Arrange", "Select all"
        // and "Delete", confirmed, remove both from the server
        FavStickerActivity page = Robolectric.buildActivity(FavStickerActivity.class).setup().get();
        View pageRoot = page.getWindow().getDecorView();
        String arrange = page.getString(R.string.fav_sticker_arrange);
        SignedInRule.waitFor("the favourites", () -> {
            View shown = ChatFixture.withText(pageRoot, arrange);
            return shown != null && shown.isShown();
        });
        SignedInRule.tap(ChatFixture.withText(pageRoot, arrange));
        SignedInRule.tap(ChatFixture.withText(pageRoot, page.getString(R.string.select_all)));
        ChatFixture.onScreen(ChatFixture.withText(pageRoot, page.getString(R.string.fav_sticker_select_count, 2)));
        SignedInRule.tap(ChatFixture.withText(pageRoot, page.getString(R.string.delete)));
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        SignedInRule.tap(ChatFixture.withText(confirm.getWindow().getDecorView(), page.getString(R.string.remove_sticker_from_favorite)));
        SignedInRule.waitFor("no favourites on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.account(signedIn.userId).prefs.values().stream()
                        .anyMatch(p -> p.getType() == SharedPreference.Type.STICKER && entries(p.getValue()) == 0);
            }
        });
        assertFalse(confirm.isShowing());
    }

    /** The number of favourites in the sticker preference's value (a JSON array). */
    private static int entries(String value) {
        try {
            return new org.json.JSONArray(value).length();
        } catch (org.json.JSONException e) {
            return -1;
        }
    }

    private static View find(View v) {
        if (v.isShown() && v.getTag(R.id.tag_sticker_key) instanceof StickerInfo) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
