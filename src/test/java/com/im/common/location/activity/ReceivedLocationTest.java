package com.im.common.location.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.im.R;
import com.im.chat.call.CallFixture;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.modelview.ModelLocationView;
import com.im.chat.recent.MessageTarget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.content.Content;
import im.content.Location;
import stubs.server.SignedInRule;

/**
 * View a location: a location message that a contact sent shows in the chat; a tap on it opens the
 * navigation map with its place and address. (The map itself is Google's.)
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivedLocationTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aTappedLocationOpensTheMap() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        ChatFixture.receive(signedIn, bob, Content.newBuilder().setLocation(Location.newBuilder().setLongitude(13.4).setLatitude(52.5)
                .setTitle("Station").setAddress("Main street 1")).build(), m -> m);

        signedIn.openChat(new MessageTarget(bob, false));
        ChatListView list = ChatFixture.find(signedIn.home.getWindow().getDecorView(), ChatListView.class);
        SignedInRule.waitFor("Bob's location in the chat", () -> {
            ChatFixture.layOut(signedIn.home);
            return ChatFixture.rows(list) == 1 && list.getCell(0) != null && list.get(0).getInnerView(ModelLocationView.class) != null;
        });
        signedIn.settle();
        ChatFixture.layOut(signedIn.home);
        Rect rect = list.get(0).getInnerView(ModelLocationView.class).getRect();
        long now = SystemClock.uptimeMillis();
        list.getCell(0).getGestureDetector().onSingleTapUp(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));

        Intent open = CallFixture.next(NavigationGoogleMapActivity.class);
        NavigationGoogleMapActivity map = Robolectric.buildActivity(NavigationGoogleMapActivity.class, open).setup().get();
        assertEquals("Station", ((TextView) map.findViewById(R.id.addressName)).getText().toString());
        assertEquals("Main street 1", ((TextView) map.findViewById(R.id.addressDetail)).getText().toString());
    }
}
