package com.im.common.location.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.im.R;
import com.im.chat.call.CallFixture;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.modelview.ModelLocationView;
import com.im.chat.chatwindow.widgets.panels.briefinput.ui.more.ContactSelectCallbackTest;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.MessageTarget;
import com.im.common.network.tcp.ReqManager;
import com.im.main.MainActivity;
import com.zenlenix.database.util.SpUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import im.AuthResp;
import im.content.Content;
import stubs.server.SignedInRule;

/**
 * Locations, one job after another in one signed-in session:
 * <ul>
 * <li>view a location: a location message that a contact sent shows in the chat; a tap on it opens the
 * navigation map with its place and address (the map itself is Google's);</li>
 * <li>send a location: in a chat, "more" then "Location" opens the map picker at the device's fix; sending it
 * puts a location message with that point and its address in the chat, on the server;</li>
 * <li>report location when the server asks: an AUTH answer with feature bit 1 makes the app send the device's
 * fix (UPDATE_LOCATION); a second ask within five minutes sends nothing.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationGoogleMapActivityTest.FixedGeocoder.class)
public class ChatLocationTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @After
    public void clearProxy() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void locationsReceivedSentAndReported() throws Exception {
        // Job: a tapped location opens the map.
        int bob = ChatFixture.addChat(signedIn, "Bob");
        ChatFixture.arrived(signedIn, ChatFixture.receive(signedIn, bob, Content.newBuilder().setLocation(im.content.Location.newBuilder().setLongitude(13.4).setLatitude(52.5)
                .setTitle("Station").setAddress("Main street 1")).build(), m -> m));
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
        signedIn.settle();

        // Job: the picked point is sent to the chat.
        LocationManager lm = LocationGoogleMapActivityTest.gpsWithoutWebGeocoder();
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
        List<DefaultImplMessage> sent = ChatFixture.sentMessages(signedIn);
        while (shadowOf(home).getNextStartedActivity() != null) ; // screens opened before
        ContactSelectCallbackTest.tapMoreItem(home, home.getString(R.string.share_location));
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(LocationGoogleMapActivity.class.getName(), pick.getComponent().getClassName());
        LocationGoogleMapActivity picker = Robolectric.buildActivity(LocationGoogleMapActivity.class, pick).setup().get();
        LocationGoogleMapActivityTest.simulateFix(lm);
        View send = picker.findViewById(R.id.send_location);
        SignedInRule.waitFor("the fix's address", send::isEnabled);
        LocationGoogleMapActivityTest.tapSheet(picker);
        SignedInRule.waitFor("the location sent", () -> !sent.isEmpty());
        DefaultImplMessage message = sent.get(0);
        assertEquals(MsgTypeEnum.location, message.getMsgTypeEnum());
        String dialog = "C-" + signedIn.userId + "-" + signedIn.userId;
        SignedInRule.waitFor("the location on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.chats.containsKey(dialog) && !signedIn.server.store.chats.get(dialog).messages.isEmpty();
            }
        });
        im.content.Location point = ImMessageUtils.toProtoContent(message.getImContentData()).getLocation();
        assertEquals(48.8566, point.getLatitude(), 1e-6);
        assertEquals(2.3522, point.getLongitude(), 1e-6);
        assertEquals("1 Harbour Street", point.getTitle());
        signedIn.settle();

        // Job: the AUTH feature bit uploads the fix, once per five minutes.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager device = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(device).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(device).simulateLocation(fix);
        int uid = signedIn.userId;
        ReqManager.getInstance(uid).handleAuthResp(AuthResp.newBuilder().setEnabledFeatures(0b111).build());
        SignedInRule.waitFor("the location upload", () -> signedIn.server.store.locations.containsKey(uid)
                && SpUtil.getLastLocationUploadTime(uid) > 0);
        double[] at = signedIn.server.store.locations.get(uid);
        assertEquals(52.52, at[0], 1e-9);
        assertEquals(13.405, at[1], 1e-9);
        // Asked again at once: the last upload is fresh, nothing goes out.
        signedIn.server.store.locations.remove(uid);
        ReqManager.getInstance(uid).handleAuthResp(AuthResp.newBuilder().setEnabledFeatures(0b111).build());
        Thread.sleep(300);
        SignedInRule.idle();
        assertFalse(signedIn.server.store.locations.containsKey(uid));
        assertTrue(System.currentTimeMillis() - SpUtil.getLastLocationUploadTime(uid) < 5 * 60 * 1000L);
    }
}
