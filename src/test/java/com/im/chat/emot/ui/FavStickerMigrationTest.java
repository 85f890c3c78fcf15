package com.im.chat.emot.ui;

import static org.junit.Assert.assertEquals;

import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.sticker.UserStickerManager;
import com.im.user.uinfo.UserSpManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import im.SharedPreference;
import im.misc.ListSharedPreferencesReq;
import im.misc.ListSharedPreferencesResp;
import stubs.server.ImServer;
import stubs.server.SignedInRule;

/**
 * The first run's migration of the favourite stickers: when the server's first page of shared
 * preferences lacks the favourites and reports more pages, the next page is asked for from the
 * offset that the server returned, and the favourites found there are taken. (The same page was
 * asked for again and again, without end.)
 */
@RunWith(RobolectricTestRunner.class)
public class FavStickerMigrationTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    @SuppressWarnings("unchecked")
    public void theMigrationPagesOnToTheFavourites() throws Exception {
        synchronized (signedIn.server.store) {
            signedIn.server.store.account(signedIn.userId).prefs.put(SharedPreference.Type.STICKER.getNumber() + "/sticker_favorite",
                    SharedPreference.newBuilder().setType(SharedPreference.Type.STICKER).setKey("sticker_favorite")
                            .setValue("[{\"fileId\":\"cat1\",\"pId\":7001}]").setLastUpdated(signedIn.server.store.tick()).build());
        }
        // the first page holds no favourites and reports more pages
        Field field = ImServer.class.getDeclaredField("commands");
        field.setAccessible(true);
        Map<Integer, ImServer.Cmd> commands = (Map<Integer, ImServer.Cmd>) field.get(signedIn.server);
        ImServer.Cmd list = commands.get(178);
        commands.put(178, (c, b) -> ListSharedPreferencesReq.parseFrom(b).getOffset() == 0
                ? ListSharedPreferencesResp.newBuilder().setOffset(1).setHasRemaining(true).build() : list.handle(c, b));

        UserStickerManager manager = UserStickerManager.getInstance(signedIn.userId);
        List<String> favourites = new ArrayList<>();
        manager.addFavStickerChangeListener(new UserStickerManager.FavStickerListener() {
            public void onFavStickerAdded(StickerInfo favSticker) {
            }

            public void onFavStickerRemoved(StickerInfo favSticker) {
            }

            public void onFavStickersChanged(List<? extends StickerInfo> favStickers) {
                favStickers.forEach(s -> favourites.add(s.getFileId()));
            }
        });
        // a first run: the manager's data and the migration's mark are cleared, then the stickers load
        manager.resetUserData();
        UserSpManager.getInstance().setUserBoolean(String.valueOf(signedIn.userId), "sticker_favorite_migration", false);
        new Thread(manager::loadStickers).start();
        SignedInRule.waitFor("the migrated favourites", () -> !favourites.isEmpty());
        assertEquals(List.of("cat1"), favourites);
    }
}
