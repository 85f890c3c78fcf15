package com.im.setting.notification.ui;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.recent.ConversationRouter;
import com.im.common.network.tcp.TcpClient;
import com.im.setting.notification.AppNotificationManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import im.SharedPreference;
import io.netty.channel.ChannelHandlerContext;
import stubs.server.SignedInRule;

/**
 * Manage notification exceptions: an exception added while the phone is offline is kept, and once
 * the link to the server is up again it is uploaded as the chat's shared preference.
 */
@RunWith(RobolectricTestRunner.class)
public class ExceptionReuploadTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void offlineExceptionIsUploadedWhenOnlineAgain() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        SignedInRule.waitFor("the settings and chats loaded", () -> AppNotificationManager.getInstance(signedIn.userId).isInitialized()
                && ConversationRouter.getInstance(signedIn.userId).isLoaded());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network wifi = connectivity.getActiveNetwork();
        NetworkInfo wifiInfo = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) callback.onLost(wifi);

        NotificationExceptionTest.setAlwaysOff(signedIn, bob);
        SignedInRule.waitFor("the exception stored", () -> !AppNotificationManager.getInstance(signedIn.userId)
                .getNotificationSettings(com.zenlenix.database.RowNotificationSetting.Type.PrivateException).isEmpty());
        assertFalse(exceptionOnServer());

        // The network comes back and the link is made again.
        shadowOf(connectivity).setActiveNetworkInfo(wifiInfo);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) callback.onCapabilitiesChanged(wifi, caps);
        ChannelHandlerContext link = TcpClient.getInstance(signedIn.userId).getChannelContext();
        if (link != null) link.channel().close(); // else the link, lost with the network, comes back by itself
        SignedInRule.waitFor("the exception on the server", this::exceptionOnServer);
    }

    private boolean exceptionOnServer() {
        synchronized (signedIn.server.store) {
            for (SharedPreference pref : signedIn.server.store.account(signedIn.userId).prefs.values()) {
                if (pref.getType() == SharedPreference.Type.DIALOG_RINGTONE && !pref.getKey().equals("ringtone_single")
                        && pref.getValue().contains("\"enable\":0")) return true;
            }
            return false;
        }
    }

}
