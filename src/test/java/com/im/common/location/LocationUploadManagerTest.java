package com.im.common.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.im.common.network.tcp.ReqManager;
import com.zenlenix.database.util.SpUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.AuthResp;
import stubs.server.SignedInRule;

/**
 * Report location when the server asks: an AUTH answer with feature bit 1 makes the app send the
 * device's fix (UPDATE_LOCATION); a second ask within five minutes sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationUploadManagerTest {
    @Rule
    public SignedInRule signedIn = new SignedInRule();

    @Test
    public void authFeatureBitUploadsFixOncePerFiveMinutes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);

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
