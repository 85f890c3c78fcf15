package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.google.gson.Gson;
import com.zenlenix.utils.PrefsUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts the IM server replacement on an ephemeral loopback port for a Robolectric test, makes the run
 * trust its certificate (javax.net.ssl.trustStore) and points the app's own settings at it: the gateway
 * in sk_serverHost2 / sk_serverPort2 / sk_serverPeername2 and the stored sk_serverNetConfig2 with the API
 * and file URLs and a version that the app's bundled config never replaces. The device's Wi-Fi comes up
 * as Android reports it to the app's network callbacks.
 */
public class ImServerRule extends ExternalResource {
    public static final String PEER = "im-test.local";
    /** One certificate for the whole run: the TLS layers under test cache what they trust. */
    private static SelfCert cert;
    public ImServer server;

    @Override
    protected void before() throws Exception {
        if (cert == null) cert = new SelfCert(PEER);
        server = new ImServer("127.0.0.1", PEER, cert).start(0, 0);
        System.setProperty("javax.net.ssl.trustStore", server.trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(SelfCert.PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        Map<String, Object> gateway = new LinkedHashMap<>();
        gateway.put("address", server.host);
        gateway.put("port", server.port);
        gateway.put("peername", PEER);
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("version", Integer.MAX_VALUE);
        config.put("currApiHost", server.apiUrl());
        config.put("currFileHost", server.apiUrl());
        config.put("gateways", Collections.singletonList(gateway));
        RuntimeEnvironment.getApplication().getSharedPreferences(PrefsUtils.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("sk_serverHost2", server.host).putInt("sk_serverPort2", server.port).putString("sk_serverPeername2", PEER)
                .putString("sk_serverNetConfig2", new Gson().toJson(config)).commit();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), wifi);
        }
    }

    @Override
    protected void after() {
        server.stop();
    }
}
