package com.im.setting.notification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.recent.ConversationRouter;
import com.im.common.network.tcp.TcpClient;
import com.im.setting.notification.AppNotificationManager;
import com.im.setting.notification.model.NotificationsSetting;
import com.zenlenix.database.RowNotificationSetting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import im.SharedPreference;
import io.netty.channel.ChannelHandlerContext;
import stubs.server.SignedInRule;

/**
 * Manage notification exceptions, in one signed-in session:
 * <ul>
 * <li>An exception added (for Bob) while the phone is offline is kept, and once the link to the server
 * is up again it is uploaded as the chat's shared preference.</li>
 * <li>Adding an exception for a contact (Carol: "always off" on the contact's notification page, then "done")
 * stores the contact's private exception with notifications off and opens the exception list, which lists
 * the contact.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationExceptionsTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void exceptionsAreUploadedStoredAndListed() throws Exception {
        // Manage notification exceptions: one added offline is uploaded when online again.
        {
            int bob = ChatFixture.addChat(signedIn, "Bob");
            SignedInRule.waitFor("the settings and chats loaded", () -> AppNotificationManager.getInstance(signedIn.userId).isInitialized()
                    && ConversationRouter.getInstance(signedIn.userId).isLoaded());
            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            Network wifi = connectivity.getActiveNetwork();
            NetworkInfo wifiInfo = connectivity.getActiveNetworkInfo();
            shadowOf(connectivity).setActiveNetworkInfo(null);
            for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) callback.onLost(wifi);

            setAlwaysOff(signedIn, bob);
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

        // Manage notification exceptions: "always off" is stored and listed.
        {
            int carol = ChatFixture.addChat(signedIn, "Carol");
            NotificationSettingActivity page = setAlwaysOff(signedIn, carol);

            // Permission requests that the app queued (the sign-up's) may start first.
            Intent[] list = new Intent[1];
            SignedInRule.waitFor("the exception list", () -> {
                Intent next = shadowOf(page).getNextStartedActivity();
                if (next != null && NotificationExceptionListActivity.class.getName().equals(next.getComponent().getClassName())) list[0] = next;
                return list[0] != null;
            });
            NotificationsSetting stored = null;
            for (NotificationsSetting setting : AppNotificationManager.getInstance(signedIn.userId).getNotificationSettings(RowNotificationSetting.Type.PrivateException)) {
                if (setting.getTid() == carol) stored = setting;
            }
            assertNotNull(stored);
            assertFalse(stored.getEnable());
            NotificationExceptionListActivity exceptions = Robolectric.buildActivity(NotificationExceptionListActivity.class, list[0]).setup().get();
            View listRoot = exceptions.getWindow().getDecorView();
            SignedInRule.waitFor("Carol in the exception list", () -> ChatFixture.withText(listRoot, "Carol") != null);
        }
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

    /** Opens the contact's notification page as the app does, taps "always off", then "done"; returns the page. */
    static NotificationSettingActivity setAlwaysOff(SignedInRule signedIn, int contact) throws InterruptedException {
        NotificationSettingActivity.openFromContactId(signedIn.home, contact, false);
        Intent started = shadowOf(signedIn.home).getNextStartedActivity();
        assertEquals(NotificationSettingActivity.class.getName(), started.getComponent().getClassName());
        NotificationSettingActivity page = Robolectric.buildActivity(NotificationSettingActivity.class, started).setup().get();
        View root = page.getWindow().getDecorView();
        SignedInRule.waitFor("the always-off row", () -> ChatFixture.withText(root, page.getString(R.string.setting_always_off)) != null);
        ChatFixture.withText(root, page.getString(R.string.setting_always_off)).performClick();
        ChatFixture.withText(root, page.getString(R.string.done)).performClick();
        return page;
    }
}
