package com.im.setting;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.im.setting.dataManager.SettingDataManagerActivity;
import com.im.setting.manager.SettingManager;
import com.im.setting.screenlock.ScreenLock;
import com.zenlenix.utils.NetworkUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubs.server.SignedInRule;

/**
 * See a no-network page: with "no use without internet" on (offered with the destruction passcode), coming back to the app while the
 * network is gone opens the no-network page; it closes by itself once the network is back and the
 * app is connected again.
 */
@RunWith(RobolectricTestRunner.class)
public class NoNetworkPageTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void pageShowsWhileOfflineAndClosesWhenConnected() throws Exception {
        // The switch is offered while the destruction passcode is on.
        ScreenLock.getInstanceForUid(signedIn.userId).getDestructionPassword().setFunctionEnabled(true);
        SettingManager.getInstance(signedIn.userId).setProhibitedWithoutInternet(true);
        ConnectivityManager connectivity = (ConnectivityManager) signedIn.home.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(connectivity.getActiveNetwork());
        }
        assertFalse(NetworkUtils.isAvailable());
        signedIn.toBackground();

        // The user comes back to the app: its page starts again.
        SettingDataManagerActivity back = Robolectric.buildActivity(SettingDataManagerActivity.class).setup().get();
        Intent open;
        do open = shadowOf(back).getNextStartedActivity();
        while (open != null && !NoNetworkConnectionActivity.class.getName().equals(open.getComponent().getClassName()));
        assertNotNull("no no-network page", open);
        NoNetworkConnectionActivity page = Robolectric.buildActivity(NoNetworkConnectionActivity.class, open).setup().get();
        SignedInRule.idle();

        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), wifi);
        }
        SignedInRule.waitFor("the page to close", page::isFinishing);
        assertFalse(NoNetworkConnectionActivity.Companion.isLaunched());
    }
}
