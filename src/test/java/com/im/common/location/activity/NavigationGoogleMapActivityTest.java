/*
 * Runs one Robolectric test of the navigation map. It grants location permissions, enables GPS and
 * starts the map through LocationClient from a bare activity. The map is built and set up before
 * any fix exists, so the place's name and address are checked first. A simulated GPS fix then runs
 * on the idled main looper, and the test checks the distance text and the directions intent that
 * "Navigate" starts.
 */
package com.im.common.location.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.common.location.LocationClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.SignedInRule;

/**
 * View and navigate to a location: a location message opened as the chat cell opens it
 * (LocationClient.notifyLocation with the attachment's longitude first) shows the place's name and
 * address, the distance from the device's fix, and "Navigate" hands the destination to Google Maps
 * for directions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NavigationGoogleMapActivityTest {

    @Test
    public void showsPlaceDistanceAndStartsDirections() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The simulated fixes below come from GPS_PROVIDER, so that provider is switched on here
        // before the map starts.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        double lat = 48.8584, lng = 2.2945;
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // LocationInfo takes the longitude first, as the chat cell passes it, so 2.2945 goes in
        // ahead of 48.8584.
        LocationClient.getInstance().notifyLocation(chat, new LocationClient.LocationInfo(lng, lat, "Eiffel Tower", "Champ de Mars, Paris"));
        Intent intent = shadowOf(chat).getNextStartedActivity();
        // notifyLocation only starts an activity, so the test builds the map itself from the
        // captured intent.
        assertEquals(NavigationGoogleMapActivity.class.getName(), intent.getComponent().getClassName());
        NavigationGoogleMapActivity map = Robolectric.buildActivity(NavigationGoogleMapActivity.class, intent).setup().get();
        View root = map.getWindow().getDecorView();
        ChatFixture.onScreen(ChatFixture.withText(root, "Eiffel Tower"));
        ChatFixture.onScreen(ChatFixture.withText(root, "Champ de Mars, Paris"));

        // The device is at the Louvre, 3163 m away.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8606);
        here.setLongitude(2.3376);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(here);
        // Idling the main looper runs the posted location update before the distance view is read.
        shadowOf(Looper.getMainLooper()).idle();
        String distance = ((TextView) map.findViewById(R.id.distance)).getText().toString();
        // The two points are 3163 m apart, and that distance is shown as kilometres to two
        // decimals: 3.163 becomes 3.16. String.format uses the default locale, so the expected
        // decimal separator follows that locale.
        assertEquals(String.format("%.2f km", 3.16), distance);

        SignedInRule.tap(ChatFixture.withText(root, map.getString(R.string.location_open_navigation)));
        Intent directions = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The navigation URI puts latitude before longitude, 48.8584 then 2.2945, the reverse of
        // the LocationInfo order above; mode=d asks for driving directions.
        assertEquals("google.navigation:q=" + lat + "," + lng + "&mode=d", directions.getDataString());
        // Setting the package hands the intent to the Google Maps app and no other handler.
        assertEquals("com.google.android.apps.maps", directions.getPackage());
    }
}
