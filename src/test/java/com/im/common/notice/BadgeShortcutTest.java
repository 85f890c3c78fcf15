package com.im.common.notice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import com.im.chat.chatwindow.ChatFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.SignedInRule;

/**
 * Badge and shortcuts: on a launcher that takes badge broadcasts, an unread message from a contact
 * sets the app's badge to 1, and its notification leaves a dynamic shortcut that opens that chat.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeShortcutTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void unreadMessageSetsBadgeAndShortcut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("samsung");
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        int bob = ChatFixture.addChat(signedIn, "Bob");
        signedIn.toBackground();
        ChatFixture.receive(signedIn, bob, "lunch at noon?");

        SignedInRule.waitFor("the badge of 1", () -> badge(app) == 1);
        ShortcutManager shortcuts = (ShortcutManager) app.getSystemService(Context.SHORTCUT_SERVICE);
        SignedInRule.waitFor("the chat's shortcut", () -> !shortcuts.getDynamicShortcuts().isEmpty());
        List<ShortcutInfo> dynamic = shortcuts.getDynamicShortcuts();
        assertEquals(1, dynamic.size());
        String dialogId = stubs.server.Store.privateDialogId(signedIn.userId, bob);
        assertEquals(signedIn.userId + "::" + dialogId, dynamic.get(0).getId());
        assertEquals(dialogId, dynamic.get(0).getIntent().getStringExtra("dialog_id"));
    }

    /** The count of the newest badge broadcast, -1 when none was sent. */
    private static int badge(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
                assertEquals(app.getPackageName(), sent.get(i).getStringExtra("badge_count_package_name"));
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }
}
