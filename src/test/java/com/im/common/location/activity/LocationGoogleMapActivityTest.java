package com.im.common.location.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.common.location.LocationClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubs.server.SignedInRule;

/**
 * Send a location: the map picker opened as the chat opens it (start9) takes the device's first
 * fix, looks up its address, shows and hides the places nearby and, on send, hands the caller that
 * point with its address.
 * (A chat that sends it: MoreJumpUtil.sendLocation.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationGoogleMapActivityTest.FixedGeocoder.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class LocationGoogleMapActivityTest {

    /** The device geocoder: one street for any point. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, "1 Harbour Street");
            return Collections.singletonList(a);
        }
    }

    @After
    public void clearProxy() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void sendPicksFixWithAddress() throws Exception {
        LocationManager lm = gpsWithoutWebGeocoder();

        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        LocationClient.LocationInfo[] sent = new LocationClient.LocationInfo[1];
        LocationGoogleMapActivity.start9(chat, info -> sent[0] = info);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(LocationGoogleMapActivity.class.getName(), intent.getComponent().getClassName());
        LocationGoogleMapActivity picker = Robolectric.buildActivity(LocationGoogleMapActivity.class, intent).setup().get();

        simulateFix(lm);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        TextView send = picker.findViewById(R.id.send_location);
        for (int i = 0; i < 300 && !send.isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the address never arrived", send.isEnabled());
        assertEquals("1 Harbour Street", ((TextView) picker.findViewById(R.id.addressInfo)).getText().toString());
        // the places nearby, shown and hidden again under the sheet's header
        android.view.View root = picker.getWindow().getDecorView();
        tapDrawn(ChatFixture.withText(root, picker.getString(R.string.location_show_nearby)));
        tapDrawn(ChatFixture.withText(root, picker.getString(R.string.location_hide_nearby)));
        ChatFixture.onScreen(ChatFixture.withText(root, picker.getString(R.string.location_show_nearby)));

        tapSheet(picker);
        assertTrue(picker.isFinishing());
        assertNotNull("nothing was sent", sent[0]);
        // The chat's LocationInfo carries the longitude first: MessageSender hands (latitude, longitude)
        // on to MessageBuilder.buildLocationMessage(message, longitude, latitude, ...).
        assertEquals(2.3522, sent[0].latitude, 1e-6);
        assertEquals(48.8566, sent[0].longitude, 1e-6);
        assertEquals("1 Harbour Street", sent[0].address);
    }

    /**
     * The device with location allowed and its GPS on; the web geocoder unreachable (a closed loopback
     * proxy; the IM server's loopback is not proxied), so the device geocoder answers. Returns its location manager.
     */
    static LocationManager gpsWithoutWebGeocoder() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    /** The device's GPS fix (48.8566, 2.3522), taken now. */
    static void simulateFix(LocationManager lm) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
    }

    /** A tap (down and up, no drag) on the picker's bottom sheet, on its "Send my location", which sends. */
    static void tapSheet(LocationGoogleMapActivity picker) {
        tapDrawn(ChatFixture.withText(picker.getWindow().getDecorView(), picker.getString(R.string.location_send_mylocation)));
    }

    /**
     * A finger's tap on the middle of the view where it is drawn: the sheet and its words move up by their translation
     * while the nearby places show, which SignedInRule.tap leaves out.
     */
    private static void tapDrawn(android.view.View view) {
        ChatFixture.onScreen(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        SignedInRule.idle();
    }
}
