package com.im.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.Uri;
import android.text.TextUtils;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.common.network.tcp.LocalServerConfigNetData;
import com.im.common.network.tcp.TcpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The API and file server URLs. They are kept in the stored server config (currApiHost and
 * currFileHost of LocalServerConfigNetData) and set from its first host the first time a server
 * config arrives (needInitHosts).
 */
public class NetworkHelper {
    private static final NetworkHelper INSTANCE = new NetworkHelper();

    /**
     * True while no API URL is stored; TcpClient clears it when it sets the URLs from a fetched
     * config.
     */
    public boolean needInitHosts = TextUtils.isEmpty(getApiUrl());

    public interface UrlsCallback {
        void onUrlsReady(String apiUrl, String fileUrl);
    }

    public static NetworkHelper getInstance() {
        return INSTANCE;
    }

    public String getApiUrl() {
        LocalServerConfigNetData config = TcpClient.getNetConfig();
        return config == null ? null : config.getCurrApiHost();
    }

    public String getFileUrl() {
        LocalServerConfigNetData config = TcpClient.getNetConfig();
        return config == null ? null : config.getCurrFileHost();
    }

    public void setApiUrl(String url) {
        LocalServerConfigNetData config = TcpClient.getNetConfig();
        if (config != null) {
            config.setCurrApiHost(url);
            TcpClient.saveNetConfig(config);
        }
    }

    public void setFileUrl(String url) {
        LocalServerConfigNetData config = TcpClient.getNetConfig();
        if (config != null) {
            config.setCurrFileHost(url);
            TcpClient.saveNetConfig(config);
        }
    }

    public String getApiHost() {
        return getServerAddress();
    }

    /**
     * Where the server config is asked for: the API URL, else the first known host.
     */
    public String getServerAddress() {
        if (!TextUtils.isEmpty(getApiUrl())) {
            return getApiUrl();
        }
        List<String> hosts = knownHosts();
        return hosts.isEmpty() ? "" : "https://api." + hosts.get(0);
    }

    /**
     * Retrofit needs a base URL ending in '/'.
     */
    public String getBaseUrl() {
        String url = getServerAddress();
        if (TextUtils.isEmpty(url)) {
            url = "https://localhost";
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Takes the URLs from the config's first host when none are stored, then reports them.
     */
    public void requestUrls(UrlsCallback callback) {
        if (TextUtils.isEmpty(getApiUrl()) || TextUtils.isEmpty(getFileUrl())) {
            List<String> hosts = knownHosts();
            if (!hosts.isEmpty()) {
                useHost(hosts.get(0));
            }
        }
        if (callback != null) {
            callback.onUrlsReady(getApiUrl(), getFileUrl());
        }
    }

    /**
     * A file or API connection failed: the URLs move on to the next known host, if there is one.
     */
    public void reportConnectFailure(boolean isApi) {
        List<String> hosts = knownHosts();
        if (hosts.size() < 2) {
            return;
        }
        String current = Uri.parse(String.valueOf(isApi ? getApiUrl() : getFileUrl())).getHost();
        int index = -1;
        for (int i = 0; i < hosts.size(); i++) {
            if (current != null && current.endsWith(hosts.get(i))) {
                index = i;
                break;
            }
        }
        useHost(hosts.get((index + 1) % hosts.size()));
    }

    /**
     * A path without a host is taken relative to the file URL.
     */
    public String resolveUrl(String url) {
        if (TextUtils.isEmpty(url) || url.contains("://") || TextUtils.isEmpty(getFileUrl())) {
            return url;
        }
        return getFileUrl() + (url.startsWith("/") ? "" : "/") + url;
    }

    public String decodeUrl(String url) {
        return resolveUrl(url);
    }

    /**
     * The first DNS server of the active network, else the API host's address.
     */
    public String getDnsAddress() {
        try {
            ConnectivityManager cm = (ConnectivityManager) BaseApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
            if (properties != null && !properties.getDnsServers().isEmpty()) {
                return properties.getDnsServers().get(0).getHostAddress();
            }
        } catch (Exception ignored) {
        }
        return Uri.parse(getServerAddress()).getHost();
    }

    public void showNetworkError(boolean showToast) {
        if (showToast) {
            PopTipUtils.showShortToastRes(R.string.net_err);
        }
    }

    private void useHost(String host) {
        setApiUrl("https://api." + host);
        setFileUrl("https://files." + host);
    }

    private List<String> knownHosts() {
        List<String> hosts = new ArrayList<>();
        LocalServerConfigNetData config = TcpClient.getNetConfig();
        if (config != null) {
            hosts.addAll(config.getPrimaryHosts());
            for (LocalServerConfigNetData.SecondaryHostInfo info : config.getSecondaryHostInfoList()) {
                hosts.add(info.secondaryHost);
            }
        }
        return hosts;
    }
}
