package com.im.common.location.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.widgets.panels.briefinput.ui.more.ContactSelectCallbackTest;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.server.SignedInRule;

/**
 * Send a location: in a chat, "more" then "Location" opens the map picker at the device's fix; sending
 * it puts a location message with that point and its address in the chat, on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationGoogleMapActivityTest.FixedGeocoder.class)
public class SendLocationTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @After
    public void clearProxy() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void pickedPointIsSentToTheChat() throws Exception {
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
    }
}
