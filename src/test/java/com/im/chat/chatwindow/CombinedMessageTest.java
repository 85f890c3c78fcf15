package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.im.chat.chatwindow.list.ChatListView;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.server.SignedInRule;

/**
 * Open a combined (merged) message: a tap on the bundle that a contact sent opens it in its own
 * chat-like window, which lists the bundled messages.
 */
@RunWith(RobolectricTestRunner.class)
public class CombinedMessageTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void tappedBundleOpensWithItsMessages() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        ChatFixture.receiveCombined(signedIn, bob, "first point", "second point");
        MainActivity home = signedIn.home;
        ChatFixture.open(signedIn, bob);
        ChatListView list = ChatFixture.list(home);
        SignedInRule.waitFor("the bundle's row", () -> ChatFixture.rows(list) == 1 && list.get(0).isSuccess());
        ChatFixture.layOut(home);

        Rect bundle = list.get(0).getInners().get(0).getRect();
        long now = SystemClock.uptimeMillis();
        list.getCell(0).getGestureDetector().onSingleTapUp(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bundle.centerX(), bundle.centerY(), 0));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CombinedMessageActivity.class.getName(), opened.getComponent().getClassName());
        CombinedMessageActivity window = Robolectric.buildActivity(CombinedMessageActivity.class, opened).setup().get();
        ChatFixture.layOut(window);
        ChatListView inner = ChatFixture.list(window);
        SignedInRule.waitFor("the bundled messages", () -> ChatFixture.texts(inner).equals(Arrays.asList("second point", "first point")));
    }
}
