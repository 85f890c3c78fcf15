package com.im.common.network.tcp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Call the server: a request with no packet (AuthTokenTask hands on a sign-auth packet that could
 * not be signed) gets no seq, -1, as ReqManager.send answers; it is not written and does not throw.
 */
@RunWith(RobolectricTestRunner.class)
public class SendPacketNullTest {
    @Test
    public void nullPacketGetsNoSeq() {
        ReqManager requests = TcpClient.getDefaultInstance().getMessageCenter();
        assertEquals(-1, requests.send(null, null));
        assertEquals(-1, requests.sendPacket(true, null, null));
    }
}
