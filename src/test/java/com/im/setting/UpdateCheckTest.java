package com.im.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.common.network.tcp.TcpClient;
import com.zenlenix.utils.NetworkUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ImServerRule;

/**
 * Update the app: "check for updates" on the "more" page asks the server for its release; the
 * server offers the version that runs, so the page says the app is up to date and stops its
 * checking indicator (a newer release: UpdateAvailableTest). The dedicated network that the server's config names
 * shows on the page, and its removal asks first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class UpdateCheckTest {
    @Rule
    public final ImServerRule server = new ImServerRule();

    @Test
    public void checkAgainstTheServerFindsTheAppUpToDate() throws Exception {
        SettingMoreActivity more = checkForUpdates();
        String upToDate = more.getString(R.string.cur_version_is_up_to_date);
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end
                && !upToDate.equals(ShadowToast.getTextOfLatestToast()); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(upToDate, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, more.findViewById(R.id.pb_check).getVisibility());

        // The dedicated network that the server's config names: "Remove dedicated network" asks first.
        SettingMoreActivity again = Robolectric.buildActivity(SettingMoreActivity.class).setup().get();
        SettingsPagesTest.tapText(again, again.getString(R.string.setting_remove_dedicated_network));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(ChatFixture.withText(ask.getWindow().getDecorView(), again.getString(R.string.remove_dedicated_network)));
        SettingsPagesTest.tapText(ask.getWindow().getDecorView(), again.getString(R.string.cancel));
        assertFalse(ask.isShowing());
    }

    /** Opens the "more" page and taps "check for updates", online (once per class: the app keeps its API client). */
    static SettingMoreActivity checkForUpdates() {
        // The device reports its Wi-Fi network with internet access (the app's network watch is
        // set up once per process, so it is joined to this run's connectivity service first).
        NetworkUtils.registerNetworkCallback();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(cm.getActiveNetwork(), wifi);
        }

        // The app keeps the server config it read first in this process: it reads the rule's again.
        TcpClient.netConfig = null;
        SettingMoreActivity more = Robolectric.buildActivity(SettingMoreActivity.class).setup().get();
        SettingsPagesTest.tapText(more, more.getString(R.string.setting_check_version));
        return more;
    }
}
