/*
 * Serializable store for the client's network config. It holds host lists, primary and secondary
 * TCP gateways, the current API and file hosts, short-host index and type, a DNS cache, the daily
 * host seed and its date value, a check URL and a version. Most accessors read or write fields
 * directly. Three list getters replace a null list with an empty one. The daily date setter only
 * moves the value forward and then persists the config through TcpClient.
 */
package com.im.common.network.tcp;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalServerConfigNetData implements Serializable {

    /**
     * A decimal number string compared with Long.parseLong. It is read and written only through
     * the synchronized accessors.
     */
    private String dailyHostFormattedDateStr;

    /**
     * Both default to 0 and are stored and returned unchanged.
     */
    int currUseShortHostType = 0;
    int currShortHostIndex = 0;
    String currApiHost;
    String currFileHost;
    /**
     * Starts empty. The getter returns this same map, so callers change the stored cache directly.
     */
    Map<String, String> dnsCache = new HashMap<>();
    /**
     * Public with accessors as well; defaults to an empty string.
     */
    public String checkUrl = "";

    int version;
    List<String> primaryHosts = new ArrayList<>();	//  一级域名host
    List<TCPServer> gateways = new ArrayList<>();	//   主(网关)TCP 地址
    List<TCPServer> secondaryGateways = new ArrayList<>();	//   备用(网关)TCP 地址

    String dailyHostSeed;
    List<SecondaryHostInfo> secondaryHostInfoList = new ArrayList<>();
    List<SecondaryIpInfo> secondaryIpInfoList = new ArrayList<>();

    /**
     * Public counter with no accessor here; defaults to 0.
     */
    public int continuousSwitchFirstGatewayCountOfConnectFail;

    public String getCheckUrl() {
        return checkUrl;
    }

    public String getCurrApiHost() {
        return currApiHost;
    }

    public String getCurrFileHost() {
        return currFileHost;
    }

    public int getCurrShortHostIndex() {
        return currShortHostIndex;
    }

    public int getCurrUseShortHostType() {
        return currUseShortHostType;
    }

    public synchronized String getDailyHostFormattedDateStr() {
        return dailyHostFormattedDateStr;
    }

    public String getDailyHostSeed() {
        return dailyHostSeed;
    }

    public Map<String, String> getDnsCache() {
        return dnsCache;
    }

    /**
     * Returns the field as is, so a null passed to setGateways reaches callers; the same holds for
     * secondary gateways.
     */
    public List<TCPServer> getGateways() {
        return gateways;
    }

    /**
     * A null left by setPrimaryHosts(null) or by deserialization becomes an empty stored list, so
     * callers can add to it.
     */
    public List<String> getPrimaryHosts() {
        if(primaryHosts == null) {
            primaryHosts = new ArrayList<>();
        }
        return primaryHosts;
    }

    public List<TCPServer> getSecondaryGateways() {
        return secondaryGateways;
    }

    public List<SecondaryHostInfo> getSecondaryHostInfoList() {
        if(secondaryHostInfoList == null) {
            secondaryHostInfoList = new ArrayList<>();
        }
        return secondaryHostInfoList;
    }

    public List<SecondaryIpInfo> getSecondaryIpInfoList() {
        if(secondaryIpInfoList == null) {
            secondaryIpInfoList = new ArrayList<>();
        }
        return secondaryIpInfoList;
    }

    public int getVersion() {
        return version;
    }


    /**
     * Public flag, false by default, with no accessor.
     */
    public boolean useSecondaryTcpAddrs = false;

    public void setCheckUrl(String checkUrl) {
        this.checkUrl = checkUrl;
    }

    public void setCurrApiHost(String currApiHost) {
        this.currApiHost = currApiHost;
    }

    public void setCurrFileHost(String currFileHost) {
        this.currFileHost = currFileHost;
    }

    public void setCurrShortHostIndex(int currShortHostIndex) {
        this.currShortHostIndex = currShortHostIndex;
    }

    public void setCurrUseShortHostType(int currUseShortHostType) {
        this.currUseShortHostType = currUseShortHostType;
    }

    // Only a newer date replaces the stored one; the config is then persisted
    public synchronized void setDailyHostFormattedDateStr(String dailyHostFormattedDateStr) {
        boolean change = false;
        synchronized (this) {
            // An empty stored value accepts any input without parsing. Otherwise both values are
            // parsed. For example, with 5 stored, 7 replaces it while 5 or 3 keeps 5. Non-numeric
            // input then throws NumberFormatException before anything changes.
            if (TextUtils.isEmpty(this.dailyHostFormattedDateStr)) {
                change = true;
            } else {
                long localTime = Long.parseLong(this.dailyHostFormattedDateStr);
                long dailyTime = Long.parseLong(dailyHostFormattedDateStr);
                if (dailyTime > localTime) {
                    change = true;
                }
            }

            if (change) {
                this.dailyHostFormattedDateStr = dailyHostFormattedDateStr;
            }
        }

        // Saves whatever TcpClient.getNetConfig returns, only after a change. It still holds this
        // object's lock because the method is synchronized.
        if (change) {
            TcpClient.saveNetConfig(TcpClient.getNetConfig());
        }
    }


    public void setDailyHostSeed(String dailyHostSeed) {
        this.dailyHostSeed = dailyHostSeed;
    }

    public void setDnsCache(Map<String, String> dnsCache) {
        this.dnsCache = dnsCache;
    }

    public void setGateways(List<TCPServer> gateways) {
        this.gateways = gateways;
    }

    public void setPrimaryHosts(List<String> primaryHosts) {
        this.primaryHosts = primaryHosts;
    }

    public void setSecondaryGateways(List<TCPServer> secondaryGateways) {
        this.secondaryGateways = secondaryGateways;
    }

    public void setSecondaryHostInfoList(List<SecondaryHostInfo> secondaryHostInfoList) {
        this.secondaryHostInfoList = secondaryHostInfoList;
    }

    public void setSecondaryIpInfoList(List<SecondaryIpInfo> secondaryIpInfoList) {
        this.secondaryIpInfoList = secondaryIpInfoList;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Gateway entry whose peer name is stored apart from its address.
     */
    public static class TCPServer implements Serializable{
        int port;
        String address;
        String peername;

        public String getAddress() {
            return address;
        }

        public String getPeername() {
            return peername;
        }

        public int getPort() {
            return port;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPeername(String peername) {
            this.peername = peername;
        }

        public void setPort(int port) {
            this.port = port;
        }
    }

    /**
     * These two types pair a host or an IP with a last-use Date; nothing here reads or sets those
     * dates.
     */
    public static class SecondaryHostInfo implements Serializable{
        public String secondaryHost;
        public Date lastUseDate;
    }

    public static class SecondaryIpInfo implements Serializable {
        public String secondaryIp;
        public Date lastUseDate;
    }
}
