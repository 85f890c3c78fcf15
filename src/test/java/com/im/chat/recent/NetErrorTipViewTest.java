package com.im.chat.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.im.R;
import com.im.common.network.tcp.TcpClient;
import com.im.main.CurrentUser;
import com.im.user.sign.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Seeing the connection status: on the sign-in screen the "no network" tip shows while the link to
 * the server waits to connect, and goes away once the link is up.
 */
@RunWith(RobolectricTestRunner.class)
public class NetErrorTipViewTest {

    /** The state change comes through the event bus. */
    private static void awaitVisibility(View tip, int visibility) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; tip.getVisibility() != visibility
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(visibility, tip.getVisibility());
    }

    @Test
    public void tipFollowsTheLink() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NetErrorTipView tip = login.findViewById(R.id.net_err_tip);
        TcpClient link = TcpClient.getInstance(CurrentUser.getUserId());
        assertEquals(TcpClient.UIDisplayState.waitConnect, link.getUiState());
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(tip.getText().length() > 0);

        link.setConnectState(TcpClient.ConnectState.willConnect, false, true);   // connecting
        awaitVisibility(tip, View.GONE);

        link.setConnectState(TcpClient.ConnectState.disConnect, false, true);    // dropped, no network
        awaitVisibility(tip, View.VISIBLE);
    }
}
