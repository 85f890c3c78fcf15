package com.im.common.network.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.im.common.network.DeviceNetwork;
import com.zenlenix.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import im.ServerConfig;

/**
 * The server list: a config from the server replaces the stored one only when it is not older; failing primary gateways move the link to the secondary
 * list, and past its end back to the primary one, the choice kept in the gateway prefs.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {

    @Test
    public void olderConfigsAreRefusedAndFailingGatewaysRotate() {
        TcpClient.netConfig = null;
        ServerConfig config = ServerConfig.newBuilder().setVersion(5).addPrimaryHosts("example.org")
                .addGatewaysV2(gateway("a.example.org")).addGatewaysV2(gateway("b.example.org"))
                .addSecondaryGateways(gateway("s.example.org")).build();
        assertTrue(TcpClient.updateNetConfig(config));
        assertFalse(TcpClient.updateNetConfig(config.toBuilder().setVersion(4).clearGatewaysV2()
                .addGatewaysV2(gateway("old.example.org")).build()));
        assertEquals(5, PrefsUtils.getObject("sk_serverNetConfig2", LocalServerConfigNetData.class).getVersion());

        DeviceNetwork.goOnline();
        TcpClient client = new TcpClient(-7);
        List<String> tried = new ArrayList<>();
        client.switchGateway(false);
        tried.add(client.host);
        for (int failure = 0; failure < 3; failure++) {
            client.switchGateway(true);
            tried.add(client.host);
        }
        assertEquals(List.of("a.example.org", "b.example.org", "s.example.org", "a.example.org"), tried);
        assertEquals("a.example.org", PrefsUtils.getPrefs().getString("sk_serverHost2", ""));
        assertEquals(443, PrefsUtils.getPrefs().getInt("sk_serverPort2", 0));
    }

    private static ServerConfig.TCPServer gateway(String host) {
        return ServerConfig.TCPServer.newBuilder().setAddress(host).setPort(443).setPeername(host).build();
    }
}
