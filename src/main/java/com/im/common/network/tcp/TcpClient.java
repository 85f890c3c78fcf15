/*
 * Keeps one Netty TCP connection per user id to a gateway taken from a shared server-network
 * config, and manages that config. Static factory methods keep clients in a map keyed by user id;
 * key -1 holds the client used before login, and replaceInstance later moves it to a real id.
 * connect waits until API URLs exist, then connectGateway picks a host and startConnectThread runs
 * a blocking Netty connect on a single-thread pool. ConnectListener then moves the client to
 * businessHandshake, or advances the gateway and marks the client disconnected. setConnectState is
 * the single writer of connectState; it updates the UI state and queues a task that resends or
 * fails ReqManager's pending requests and schedules reconnects.
 */
package com.im.common.network.tcp;

import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zenlenix.BaseActivity;
import com.zenlenix.BaseApplication;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.ProxyAddressBean;
import com.zenlenix.utils.AesUtils;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NetworkUtils;
import com.zenlenix.utils.PrefsUtils;
import com.zenlenix.utils.StringUtils2;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.ByteString;
import com.im.R;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.common.CustomException.NetErrorException;
import com.im.common.CustomException.NetErrorFallbackException;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.NetworkMonitor;
import com.im.common.network.retrofit.JsonRetrofitObserver;
import com.im.common.network.retrofit.RetrofitApi;
import com.im.common.network.tcp.proxy.ProxyChangeListener;
import com.im.common.network.tcp.proxy.ProxyManager;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.NetworkHelper;
import com.im.common.util.OverlayPermissionHelper;
import com.im.main.MainActivity;
import com.im.model.ServerData.ServerConfigData;
import com.im.setting.screenlock.LockManager;
import com.im.user.UserConstants;
import com.im.user.uinfo.UserAccountManager2;

import im.ServerConfig;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TcpClient implements ProxyChangeListener {
    /**
     * Pause before reconnecting after a disconnect that did not come from a failed connect attempt
     * (init false in setConnectState).
     */
    private static final long RECONNECT_DELAY_MS = 3000;
    /**
     * Wait before a forced connect attempt when the config request failed and no gateway host is
     * known yet.
     */
    private static final long RETRY_DELAY_MS = 10000;
    public static final String TCP_LOG_TAG = "tcpLogTag";
    private static final String TAG = "TcpClient";
    /**
     * Serializes connect attempts. The connect task holds this monitor while it blocks on
     * closeFuture().sync(), so a queued attempt only runs after the previous channel has closed,
     * and then rechecks the state.
     */
    private final Object lock = new Object();
    public boolean autoReconnect = true;
    /**
     * Made unique per instance by the hashCode suffix. It is the subscriber key for both EventBus
     * subscriptions and the topic of the time-change event posted by setServerTime.
     */
    public final String eventObserverTag;
    public EventBus.EventCallback eventListener;
    public String host;
    public int port;
    public String peerName;
    private static final String SERVER_HOST_KEY = "sk_serverHost2";
    private static final String SERVER_PORT_KEY = "sk_serverPort2";
    private static final String SERVER_PEERNAME_KEY = "sk_serverPeername2";
    private static final String SERVER_NET_CONFIG_KEY = "sk_serverNetConfig2";
    /**
     * Static, so every client shares one config object, including the failover counters and the
     * useSecondaryTcpAddrs flag that switchGateway changes.
     */
    public static LocalServerConfigNetData netConfig;
    /**
     * Key -1 holds the default client used before login. All reads and writes happen under the
     * TcpClient.class monitor, either in static synchronized methods or in synchronized blocks.
     */
    static HashMap<Long, TcpClient> instances = new HashMap<>();
    /**
     * Static, so the last setServerTime call from any client applies to getServerTime on every
     * client.
     */
    private static long serverTimeOffset = 0; //服务端时间与本地时间的差值

    private long userId;

    private ChannelHandlerContext channelContext;
    /**
     * 0 means no conflict dialog, 1 means the dialog is showing, 2 means the user confirmed
     * logout. Dialog callbacks and the EventBus thread both touch it, which is why it is volatile.
     */
    private volatile int conflictState = 0;
    private EventLoopGroup eventLoopGroup;
    boolean closed = false;
    /**
     * Holds the waiting and sent request maps, the sync waiters and the seq callbacks that
     * setConnectState resends or fails and that cleanupAfterDisconnect clears.
     */
    private ReqManager messageCenter = new ReqManager(this);
    /**
     * -1 means no gateway has been picked yet. switchGateway clamps it to 0 before using it as an
     * index.
     */
    int gatewayIndex = -1;
    LockManager.ModelChangeListener screenLockListener;
    /**
     * Counts immediate reconnects after failed connects. It is reset when a connect succeeds or
     * when it reaches Integer.MAX_VALUE.
     */
    private int reconnectCount = 0;
    /**
     * The three task tags get a hashCode suffix in the constructor and a pool size of 1, so each
     * kind of task runs one at a time for this client only.
     */
    private String stateChangeThreadTag = "NET_STATE_CHANGE_THREAD_TAG";
    private String retryFailThreadTag = "GET_TCP_FAIL_RETRY";
    private String connectThreadTag = "THREAD_OF_TCP_CONNECT";
    /**
     * Written only in setConnectState, under the write lock of stateLock.
     */
    private ConnectState connectState = ConnectState.initial;
    private boolean running = false;
    private ReentrantReadWriteLock stateLock = new ReentrantReadWriteLock();
    /**
     * Derived from connectState inside setConnectState. getUiState reports its initial value as
     * waitConnect.
     */
    private UIDisplayState displayState = UIDisplayState.initial;
    /**
     * One listener instance is shared by every connect future this client creates.
     */
    private ConnectListener connectListener = new ConnectListener();

    public TcpClient(long userId) {
        super();
        eventObserverTag = EventBus.makeKey(TcpClient.class, "registerEventObserver") + this.hashCode();
        this.userId = userId;

        stateChangeThreadTag = stateChangeThreadTag + hashCode();
        retryFailThreadTag = retryFailThreadTag + hashCode();
        connectThreadTag = connectThreadTag + hashCode();
        // With one thread per tag, state-change tasks run in the order they were queued, and
        // connect attempts never overlap within one client.
        TaskRunner.setPoolSize(stateChangeThreadTag, 1);
        TaskRunner.setPoolSize(retryFailThreadTag, 1);
        TaskRunner.setPoolSize(connectThreadTag, 1);
        ProxyManager.INSTANCE.addListener(this);

        eventListener = new EventBus.EventCallback() {

            @Override
            public void onEvent(EventBus.Event event) {
                // "NET-RE-CON" only starts a connect when the client is idle or already
                // disconnected, so an attempt that is in progress or a live link is left alone.
                if (event != null && event.target != null) {
                    switch (String.valueOf(event.target)) {
                        case "NET-RE-CON":
                            if (connectState == ConnectState.initial || connectState == ConnectState.disConnect) {
                                connect();
                            }
                            break;
                        case "TCP_NTF_RS_14":
                            // The event's delay field is compared with this client's user id, so
                            // only the client of the affected account shows the conflict dialog.
                            if (event.delay == TcpClient.this.userId) {
                                showConflictDialog();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onObserverException(String msg) {
                LogUtils.verbose(msg);
            }
        };
        EventBus.getInstance().subscribe("NET-RE-CON", eventObserverTag, false, eventListener);
        EventBus.getInstance().subscribe("TCP_NTF_RS_14", eventObserverTag, false, eventListener);

        screenLockListener = new LockManager.ModelChangeListener() {
            @Override
            public void onModelChanged(boolean isDisplay) {
                // When the listener reports isDisplay false, reconnect() closes a live channel.
                // disconnect() then schedules a fresh connection.
                if (!isDisplay) {
                    reconnect();
                }
            }
        };
        LockManager.getInstance();
        LockManager.registerListener(screenLockListener);

        // Loads the static config from preferences or the embedded preset before the first connect
        // attempt, so connectGateway has gateways to choose from.
        getNetConfig();
    }

    /**
     * Returns 0 when no config is loaded; fetchServerConfig sends the same 0 in that case.
     */
    public static int getCachedVersion() {
        return netConfig == null ? 0 : netConfig.getVersion();
    }

    /**
     * Uses the same TcpClient.class monitor as the synchronized blocks that create and remove
     * clients.
     */
    private static synchronized boolean hasInstance(long userId) {
        return instances.containsKey(userId);
    }

    private static synchronized TcpClient peekInstance(long userId) {
        return instances.get(userId);
    }

    /**
     * A positive id gets its own client only if one already exists or its session is online. Any
     * other id falls back to the default -1 client; for example, id 0 or an offline id without a
     * client returns the default. Creation uses a double check under the class lock, so two
     * threads never create two clients for one id.
     */
    public static TcpClient getInstance(long userId) {
        if (userId > 0 && (hasInstance(userId) || UserAccountManager2.getInstance().isSessionOnlineById(userId))) {
            if (peekInstance(userId) == null) {
                synchronized (TcpClient.class) { //防止并发时重复创建TcpClient
                    if (instances.get(userId) == null) {
                        TcpClient client = new TcpClient(userId);
                        instances.put(userId, client);
                    }
                }
            }
            // Reads from the map rather than from the local variable, so a caller that lost the
            // creation race gets the client that was actually stored.
            return peekInstance(userId);
        } else {
            return getDefaultInstance();
        }
    }

    /**
     * Only runs while the static config is null. It reads the saved copy first, then decrypts the
     * embedded preset, and the preset replaces the saved copy only when none was saved or its
     * version is strictly higher. Example: saved version 5 and preset 7 gives the preset; saved 9
     * keeps the saved copy. setNetConfig also writes the chosen copy back to preferences.
     */
    public static LocalServerConfigNetData getNetConfig() {
        if (netConfig == null) {
            //从sp中读取
            netConfig = PrefsUtils.getObject(SERVER_NET_CONFIG_KEY,
                    LocalServerConfigNetData.class);

            //从预置配置中读取，也作为保底
            ServerConfig config = TcpClient.decryptServerConfig("3d42aff0fbe0e460821de99671efd4bc4193dce3051dad6393f8df11476cd2e3ea975d9b980bb96a65c24acda5ecd3fedc8c55849705241c2925a53fbad39d799740862d508a876068ad60554fe93e7bfefbb570fd863920606b7c6605c26d0c4c5188a9a97c53857a44940ed019d42b3db78c5ed863cd5b8b4ec1ef9060bc3e5702ad70dff72e61b4a349dc4b65773e97a0909258ae73da94178b8bb7149f90ee158f6634be7a8a49a4cdbc45caac262efdc680fec813459d6a341393f3ed9003a9ef48d98700294331c395992095a72a58424aff92468433f7460d2555bc19fc73d8095a32dbea3a970998d84237599b8b3c55ec18efc194a46c8e5eb15f653d40c32afb82f2ea1940a9a808a802b483690b8d20ecab8728a17135dee5cd13ef979f56eb5c18bb12c52624ca0129df18f37676e0");
            // decryptServerConfig returns null on any failure, which leaves only the saved copy,
            // possibly null.
            if (config != null) {
                if (netConfig == null || config.getVersion() > netConfig.getVersion()) { //预置配置版本更新时覆盖之前的
                    LocalServerConfigNetData netConfigTmp = convertServerConfig(config);
                    if (netConfigTmp != null) {
                        setNetConfig(netConfigTmp);
                    }
                }
            }
        }
        return netConfig;
    }

    /**
     * Same double-checked creation as getInstance, under the fixed key -1.
     */
    public static TcpClient getDefaultInstance() {
        if (peekInstance(-1L) == null) {
            synchronized (TcpClient.class) { //防止并发时重复创建TcpClient
                if (instances.get(-1L) == null) {
                    TcpClient client = new TcpClient(-1L);
                    instances.put(-1L, client);
                }
            }
        }
        return peekInstance(-1L);
    }

    /**
     * The key getters return the same constants for every user, so all clients read and write one
     * shared "last gateway" in preferences.
     */
    private String getHostKey() {
        return SERVER_HOST_KEY;
    }

    private String getPeerNameKey() {
        return SERVER_PEERNAME_KEY;
    }

    private String getPortKey() {
        return SERVER_PORT_KEY;
    }

    /**
     * setConnectState refuses willConnect while the client is connecting, handshaking or
     * connected, and then nothing happens. Otherwise the host comes from the field, then from
     * preferences, then from the config's gateway list. The connect thread only starts once a host
     * is known. With no host, the fetchServerConfig handlers start the connect later.
     */
    private void connectGateway() {
        if (setConnectState(ConnectState.willConnect, false,
                TextUtils.isEmpty(host))) {
            // Asynchronous; the request handlers may call connect() again once gateways arrive.
            fetchServerConfig();

            if (TextUtils.isEmpty(host)) { //从sp中读取上次的网关
                host = PrefsUtils.getPrefs().getString(getHostKey(), "");
                port = PrefsUtils.getPrefs().getInt(getPortKey(), 0);
                peerName = PrefsUtils.getPrefs().getString(getPeerNameKey(), "");
            }

            if (TextUtils.isEmpty(host)) { //sp中没有时根据配置切换网关
                if (netConfig != null && netConfig.getGateways() != null && netConfig.getGateways().size() > 0) {
                    switchGateway(false);
                }
            }

            if (!TextUtils.isEmpty(host)) {
                startConnectThread();
            }
        }
    }

    /**
     * Resetting to 0 lets a later conflict notification show the dialog again.
     */
    private void onConflictCancel(DialogInterface dialog, int which) {
        conflictState = 0;
        dialog.dismiss();
    }

    private void onConflictConfirm(DialogInterface dialog, int which) {
        // State 2 makes showConflictDialog ignore further notifications while the local logout
        // runs.
        conflictState = 2;
        dialog.dismiss();
        UserAccountManager2.getInstance().logoutLocal(userId);
    }

    /**
     * Only clears the "showing" state, so a dismiss that follows a confirm keeps state 2.
     */
    private void onConflictDismiss(DialogInterface dialog) {
        if (conflictState == 1) {
            conflictState = 0;
        }
    }

    /**
     * Non-positive ids are ignored, so this never removes the default -1 client. The client is
     * closed before it leaves the map.
     */
    public static void removeInstance(long userId) {
        if (userId <= 0) {
            return;
        }

        synchronized (TcpClient.class) {
            if (instances.containsKey(userId)) {
                // getInstance returns the mapped client here, because containsKey was just checked
                // under the same reentrant class lock.
                getInstance(userId).close();
                instances.remove(userId);
            }
        }
    }

    /**
     * Moves the default client to the new user id, so a connection opened before login keeps
     * working. It acts when a default client exists or the new id has none. Example: {-1:A}
     * becomes {42:A}; {-1:A, 42:B} closes B and gives {42:A}; {42:B} alone is left unchanged. If
     * neither key exists, getDefaultInstance creates a fresh client first.
     */
    public static void replaceInstance(long newUserId) {
        if (newUserId <= 0) {
            return;
        }

        synchronized (TcpClient.class) {
            if (instances.containsKey(-1L) || !instances.containsKey(newUserId)) {
                if (instances.containsKey(newUserId)) {
                    getInstance(newUserId).close();
                    instances.remove(newUserId);
                }

                TcpClient client = getDefaultInstance();
                // The id changes in place, so later requests and events from this client use the
                // new id.
                client.userId = newUserId;
                instances.put(newUserId, client);
                instances.remove(-1L);

                // The connect event was posted under the old id, so a client that is already
                // connected announces TCP-CONNECTED again for the new id.
                if (client.getConnectState() == ConnectState.connected) {
                    ReqManager.getInstance(newUserId).recordEvent("TCP-CONNECTED", "");
                }
            }
        }
    }

    /**
     * Decrypts the raw bytes with AES-CTR using the derived key and parses them as the
     * ServerConfig protobuf. Any failure is logged and gives null.
     */
    public static ServerConfig parseServerConfig(ByteString serverConfig) {
        try {
            return ServerConfig.parseFrom(AesUtils.decryptCtr(serverConfig.toByteArray(), getCipherKey(), UserConstants.ENCODED_BYTES));
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * Same as parseServerConfig, except that the input is a hex string and is turned into bytes
     * first.
     */
    public static ServerConfig decryptServerConfig(String serverConfig) {
        try {
            return ServerConfig.parseFrom(AesUtils.decryptCtr(StringUtils2.hexToBytes(serverConfig), getCipherKey(), UserConstants.ENCODED_BYTES));
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    private void showConflictDialog() {//挤号
        // A state above 0 means the dialog is already showing or logout was confirmed, so a
        // repeated notification does nothing.
        if (conflictState > 0) { //弹窗已在显示或已处理
            return;
        }

        try {
            conflictState = 1;
            // Uses the current BaseActivity unless it is finished or destroyed; otherwise it falls
            // back to MainActivity.
            BaseActivity activity = !OverlayPermissionHelper.isActivityFinishedOrDestroyed(BaseActivity.instance) ? BaseActivity.instance : MainActivity.getInstance();
            new CommonDialog.Builder(activity).setTitle(R.string.general_error)
                    .setMessage(R.string.conflict_error_tip)
                    .setLeftButton(R.string.cancel, (dialog, which) -> onConflictCancel(dialog, which)).setCancelable(false)
                    .setRightButton(R.string.common_confirm, (dialog, which) -> onConflictConfirm(dialog, which))
                    .setOnDismissListener(dialog -> onConflictDismiss(dialog))
                    .show();
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "processDoubleSession: error ", e);
            // Resetting to 0 lets the next conflict notification try to show the dialog again.
            conflictState = 0;
        }
    }

    /**
     * A null argument is ignored. The whole object is stored, including its runtime failover
     * fields.
     */
    public static void saveNetConfig(LocalServerConfigNetData localServerConfigNetData) {
        if (localServerConfigNetData != null) {
            PrefsUtils.putObject(SERVER_NET_CONFIG_KEY, localServerConfigNetData);
        }
    }

    /**
     * Builds the key again on each call: the hex constant is decoded, and every byte is XORed with
     * the three constants in turn.
     */
    private static byte[] getCipherKey() {
        byte[] key = StringUtils2.hexToBytes("9d926b953ecd57e92c20e59909d590fe56114aab88c44ac63995af1c5d5ed301");
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) (key[i] ^ 0x53 ^ 0x31 ^ 0x65);
        }

        return key;
    }

    /**
     * A null argument keeps the current config. Otherwise it replaces the static field and
     * persists it.
     */
    public static void setNetConfig(LocalServerConfigNetData netConfig) {
        if (netConfig == null) {
            return;
        }
        TcpClient.netConfig = netConfig;
        saveNetConfig(TcpClient.netConfig);
    }

    /**
     * Accepts an equal version, unlike the embedded preset in getNetConfig, which needs a strictly
     * higher one. Example: current version 4 with incoming 4 is replaced and returns true;
     * incoming 3 returns false. A replacement is a new object, so the failover counters restart
     * from their defaults.
     */
    public static boolean updateNetConfig(ServerConfig serverConfig) {
        if (serverConfig == null) {
            return false;
        }

        if (getNetConfig() == null || serverConfig.getVersion() >= getNetConfig().getVersion()) {
            LocalServerConfigNetData netConfigTmp = convertServerConfig(serverConfig);
            if (netConfigTmp != null) {
                setNetConfig(netConfigTmp);
                return true;
            }
        }
        return false;
    }

    //从字符串中解码
    public static boolean updateNetConfigFromString(String str) {
        // An empty string returns false at once; otherwise the hex text is decrypted and passed to
        // updateNetConfig.
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        ServerConfig sc = decryptServerConfig(str);
        return updateNetConfig(sc);
    }

    /**
     * Runs on a background task and holds the class lock, so the map cannot change during
     * iteration. Only clients in disConnect are restarted; clients still in initial state are
     * skipped.
     */
    public static void reconnectDisconnected() {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                synchronized (TcpClient.class) {
                    for (Map.Entry<Long, TcpClient> entry : instances.entrySet()) {
                        TcpClient client = entry.getValue();
                        if (client != null && client.getConnectState() == ConnectState.disConnect) {
                            client.connect();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Runs on this client's single-thread connect pool and exits if another attempt is already
     * connecting, handshaking or connected. The event loop group is created once and reused for
     * later attempts. After setting connecting, the task blocks until the channel closes, holding
     * both the lock and the only pool thread.
     */
    private void startConnectThread() {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (connectState == ConnectState.connecting || connectState == ConnectState.businessHandshake
                            || connectState == ConnectState.connected) {
                        return;
                    }
                    Bootstrap bootstrap = new Bootstrap();
                    if (eventLoopGroup == null) {
                        eventLoopGroup = new NioEventLoopGroup();
                    }
                    bootstrap.group(eventLoopGroup);
                    bootstrap.channel(NioSocketChannel.class);
                    bootstrap.handler(new TcpChannelInitializer(TcpClient.this));
                    try {
                        // A closed client never starts a new connection, because closed is only
                        // ever set to true.
                        if (!closed) {
                            setConnectState(ConnectState.connecting, false, false);
                            // Host and port are read at this moment; switchGateway may change them
                            // before the next attempt.
                            ChannelFuture channelFuture = bootstrap.connect(new InetSocketAddress(host, port)).addListener(connectListener);
                            channelFuture.channel().closeFuture().sync();
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }
        }.setTag(connectThreadTag).setCostLimit(-1).start();
    }

    /**
     * Copies the version, primary hosts, both gateway lists, secondary hosts and IPs, the daily
     * seed and the DNS cache into a local object. Each list is only set when the protobuf list is
     * non-empty, so a missing list keeps the LocalServerConfigNetData default. Any exception gives
     * null.
     */
    public static LocalServerConfigNetData convertServerConfig(ServerConfig serverConfig) {
        if (serverConfig == null) {
            return null;
        }
        try {
            LocalServerConfigNetData netConfig = new LocalServerConfigNetData();
            netConfig.setVersion(serverConfig.getVersion());

            //HTTP_HOST
            if (serverConfig.getPrimaryHostsList() != null) {
                netConfig.setPrimaryHosts(new ArrayList<>(serverConfig.getPrimaryHostsList()));
            }

            //TCP网关服务器地址列表
            if (serverConfig.getGatewaysV2List() != null && serverConfig.getGatewaysV2List().size() > 0) {
                List<LocalServerConfigNetData.TCPServer> tcpServerList = new ArrayList<>();
                for (ServerConfig.TCPServer ts : serverConfig.getGatewaysV2List()) {
                    // Entries without an address are dropped, so a local list can be shorter than
                    // the protobuf list it came from.
                    if (ts != null && !TextUtils.isEmpty(ts.getAddress())) {
                        LocalServerConfigNetData.TCPServer tcpServer = new LocalServerConfigNetData.TCPServer();
                        tcpServer.address = ts.getAddress();
                        tcpServer.port = ts.getPort();
                        tcpServer.peername = ts.getPeername();
                        tcpServerList.add(tcpServer);
                    }
                }
                netConfig.setGateways(tcpServerList);
            }

            //备用TCP网关服务器地址列表
            if (serverConfig.getSecondaryGatewaysList() != null && serverConfig.getSecondaryGatewaysList().size() > 0) {
                List<LocalServerConfigNetData.TCPServer> tcpServerList = new ArrayList<>();
                for (ServerConfig.TCPServer ts : serverConfig.getSecondaryGatewaysList()) {
                    if (ts != null && !TextUtils.isEmpty(ts.getAddress())) {
                        LocalServerConfigNetData.TCPServer tcpServer = new LocalServerConfigNetData.TCPServer();
                        tcpServer.address = ts.getAddress();
                        tcpServer.port = ts.getPort();
                        tcpServer.peername = ts.getPeername();
                        tcpServerList.add(tcpServer);
                    }
                }
                netConfig.setSecondaryGateways(tcpServerList);
            }

            //备用 host 地址列表
            if (serverConfig.getSecondaryHostsList() != null && serverConfig.getSecondaryHostsList().size() > 0) {
                List<LocalServerConfigNetData.SecondaryHostInfo> hostInfoList = new ArrayList<>();
                for (String host : serverConfig.getSecondaryHostsList()) {
                    LocalServerConfigNetData.SecondaryHostInfo hostInfo = new LocalServerConfigNetData.SecondaryHostInfo();
                    hostInfo.secondaryHost = host;
                    hostInfoList.add(hostInfo);
                }
                netConfig.setSecondaryHostInfoList(hostInfoList);
            }

            //备用 IP 列表
            if (serverConfig.getSecondaryIpsList() != null && serverConfig.getSecondaryIpsList().size() > 0) {
                List<LocalServerConfigNetData.SecondaryIpInfo> ipInfoList = new ArrayList<>();
                for (String ip : serverConfig.getSecondaryIpsList()) {
                    LocalServerConfigNetData.SecondaryIpInfo ipInfo = new LocalServerConfigNetData.SecondaryIpInfo();
                    ipInfo.secondaryIp = ip;
                    ipInfoList.add(ipInfo);
                }
                netConfig.setSecondaryIpInfoList(ipInfoList);
            }

            netConfig.setDailyHostSeed(serverConfig.getDailyHostSeed());
            if (serverConfig.getDnsCacheMap() != null) {
                netConfig.setDnsCache(new HashMap<>(serverConfig.getDnsCacheMap()));
            }

            return netConfig;
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * The read lock makes this wait for a setConnectState call that is still in progress.
     */
    public ConnectState getConnectState() {
        stateLock.readLock().lock();
        try {
            return connectState;
        } finally {
            stateLock.readLock().unlock();
        }
    }

    public int getConflictState() {
        return conflictState;
    }

    public ReqManager getMessageCenter() {
        return messageCenter;
    }

    /**
     * Only requests the config while the network is up, sending the cached version or 0. When
     * offline with no config and no host, the client is marked disconnected and no reconnect is
     * scheduled.
     */
    public void fetchServerConfig() {
        if (NetworkUtils.isConnected()) {
            JsonRetrofitObserver<ServerConfigData> observer = new JsonRetrofitObserver<ServerConfigData>(userId, false) {
                @Override
                public void onRequestError(Throwable e, boolean shouldRetry) {
                    super.onRequestError(e, shouldRetry);
                    // With no config and no host there is nothing to connect to, so the client is
                    // marked disconnected without scheduling a reconnect.
                    if (netConfig == null && TextUtils.isEmpty(host) && (shouldRetry || !NetworkUtils.isConnected())) {
                        setConnectState(ConnectState.disConnect, false, true);
                    }
                    if (NetworkUtils.isConnected() && TextUtils.isEmpty(host)) { //没有host时，稍后再尝试连接
                        new TaskRunner.ThreadTask() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(RETRY_DELAY_MS);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                // True only for a logged-in user whose database reports ready. Not
                                // logged in (userId <= 0) also allows the forced connect.
                                boolean hostSaved = userId > 0 && DatabaseHelper.isUserReady(userId);
                                if (hostSaved || userId <= 0) { //在Session已经初始化了或还没登录，才尝试强制连接一次
                                    connect();
                                }
                            }
                        }.setTag(retryFailThreadTag).start();
                    }
                }

                @Override
                public void handleResult(ServerConfigData serverConfigData) {
                    try {
                        ServerConfig serverConfig = null;
                        if (serverConfigData != null && serverConfigData.isSucc() && !TextUtils.isEmpty(serverConfigData.getData())) {
                            serverConfig = decryptServerConfig(serverConfigData.getData());
                        }

                        if (serverConfig != null) {
                            if (netConfig == null || netConfig.getVersion() < serverConfig.getVersion() ||
                                    (netConfig.getVersion() == serverConfig.getVersion() && (netConfig.getSecondaryGateways() == null || netConfig.getSecondaryGateways().isEmpty())
                                            && serverConfig.getSecondaryGatewaysList() != null && serverConfig.getSecondaryGatewaysList().size() > 0)) {
                                setNetConfig(convertServerConfig(serverConfig));

                                // The API and file URLs are set once: from the first primary host,
                                // or else from the first secondary host.
                                if (NetworkHelper.getInstance().needInitHosts) {
                                    NetworkHelper.getInstance().needInitHosts = false;
                                    if (netConfig.getPrimaryHosts() != null && netConfig.getPrimaryHosts().size() > 0) {
                                        NetworkHelper.getInstance().setApiUrl("https://api." + netConfig.getPrimaryHosts().get(0));
                                        NetworkHelper.getInstance().setFileUrl("https://files." + netConfig.getPrimaryHosts().get(0));
                                    } else if (netConfig.getSecondaryHostInfoList() != null && netConfig.getSecondaryHostInfoList().size() > 0) {
                                        NetworkHelper.getInstance().setApiUrl("https://api." + netConfig.getSecondaryHostInfoList().get(0).secondaryHost);
                                        NetworkHelper.getInstance().setFileUrl("https://files." + netConfig.getSecondaryHostInfoList().get(0).secondaryHost);
                                    }
                                }
                                if (netConfig.getGateways().size() > 0) {
                                    // After resetting to -1, switchGateway(true) moves the index
                                    // to 0 and counts one primary pass. Example: with three
                                    // primaries the first primary is chosen. With a single primary
                                    // and a non-empty secondary list, the count of 1 reaches the
                                    // list size and the first secondary gateway is chosen.
                                    gatewayIndex = -1;

                                    boolean tcpHostNull = TextUtils.isEmpty(host);
                                    switchGateway(true);

                                    boolean hostSaved = userId > 0 && DatabaseHelper.isUserReady(userId); //在Session已经初始化了或还没登录，才尝试强制连接一次
                                    // Only connects when there was no host before; an existing
                                    // connection target is left to the normal reconnect paths.
                                    if (tcpHostNull && (hostSaved || userId <= 0)) {
                                        connect();
                                    }
                                }
                            }
                            // Returning here skips the error path, even when the fetched config
                            // was not newer than the local one.
                            return;
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    // Reached when the payload is missing or cannot be decrypted, or when handling
                    // throws. It runs the same fallback as a failed request, with shouldRetry
                    // false.
                    onRequestError(null, false);
                }
            };
            observer.showErrorToast = true;
            RetrofitApi.getInstance().getServerConfig(netConfig != null ? netConfig.getVersion() : 0, observer);
        } else if (netConfig == null && TextUtils.isEmpty(host)) { //没有网络且没有配置时，直接置为断开状态
            setConnectState(ConnectState.disConnect, false, true);
        }
    }

    /**
     * Example: a server clock 1000 ms ahead gives an offset of 1000, so the local time plus 1000
     * is returned.
     */
    public long getServerTime() {
        return System.currentTimeMillis() + serverTimeOffset;
    }

    public UIDisplayState getUiState() {
        switch (displayState) {
            case initial:
                return UIDisplayState.waitConnect;
            default:
                return displayState;
        }
    }

    public long getUserId() {
        return this.userId;
    }

    public void setChannelContext(ChannelHandlerContext channelContext) {
        this.channelContext = channelContext;
    }

    public void resetReconnectCount() {
        reconnectCount = 0;
    }

    public boolean isRunning() {
        return running;
    }

    // The sign auth is part of the business handshake, so it is done once the link is connected.
    public boolean isAuthenticated() {
        // businessHandshake still returns false; only the connected state counts.
        return getConnectState() == ConnectState.connected;
    }

    @Override
    public void onProxySet(@Nullable ProxyAddressBean proxyAddressBean) {
        reconnect();
    }

    /**
     * Only acts on a live channel, meaning any state other than connecting, willConnect or
     * disConnect, with a non-null context. disconnect() then fails pending requests and, while
     * online, reconnects after RECONNECT_DELAY_MS.
     */
    public void reconnect() {
        try {
            if (connectState != ConnectState.connecting && connectState != ConnectState.willConnect &&
                    connectState != ConnectState.disConnect && channelContext != null) {
                LogUtils.debug(TcpClient.TCP_LOG_TAG + "," + userId, "reconnect");
                channelContext.close();
                disconnect(); //这里将发送队列里的所有设置为失败
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onProxyCleared(@Nullable ProxyAddressBean proxyAddressBean) {

    }

    /**
     * Returns false only when a transition is refused: willConnect while a connect is in progress
     * or the link is up, or connected after a disconnect. Every other call returns true, updates
     * the UI state, and for connected or disConnect queues the follow-up task. init marks a failed
     * connect attempt. notStartReconnect suppresses the reconnect and allows an early exit when
     * nothing is pending.
     */
    public boolean setConnectState(ConnectState connectState, boolean init, boolean notStartReconnect) {
        stateLock.writeLock().lock();
        try {
            switch (connectState) {
                case willConnect:
                    if (this.connectState == ConnectState.connected || this.connectState == ConnectState.connecting
                            || this.connectState == ConnectState.businessHandshake) {
                        return false; //已在连接中或已连接
                    }
                    break;
                case connected:
                    if (this.connectState == ConnectState.disConnect) {
                        return false;
                    }
                    break;
                default:
                    break;
            }

            // Computed before the assignment. Pending requests are only resent or failed on a real
            // change, so a repeated disConnect does not fail them twice but can still schedule a
            // reconnect.
            boolean changed = this.connectState != connectState;
            this.connectState = connectState;

            //处理对显示状态的设置
            UIDisplayState displayState;
            // Disconnected while the network is up is shown as connecting, because a reconnect is
            // expected; disconnected while offline is shown as waitConnect.
            if (connectState == ConnectState.disConnect) { //未连接，显示断网或者连接中
                if (NetworkUtils.isConnected()) {
                    displayState = UIDisplayState.connecting;
                } else {
                    displayState = UIDisplayState.waitConnect;
                }
            } else if (connectState == ConnectState.connected) { //显示已连接
                displayState = UIDisplayState.connected;
            } else {
                displayState = UIDisplayState.connecting;
            }

            //界面状态的改变记录到消息中心
            if (this.displayState != displayState) {
                this.displayState = displayState;
                messageCenter.recordEvent("TCP-UI_ST_CHANGE", displayState);
            }

            //只处理已连接和断开两种状态
            if (!(connectState == ConnectState.connected || connectState == ConnectState.disConnect)) return true;

            // Runs later on the state-change pool, after the write lock has been released. Its own
            // setConnectState calls therefore take the lock again instead of nesting.
            TaskRunner.TaskCallback callback = new TaskRunner.TaskCallback(null) {
                @Override
                public Object run(Object extraData) throws InterruptedException {
                    boolean changed = (boolean) extraData1;
                    ConnectState connectState = (ConnectState) extraData2;
                    boolean init = (boolean) extraData3;
                    boolean notStartReconnect = (boolean) extraData4;

                    // Nothing is pending anywhere and no reconnect is wanted, so there is nothing
                    // to do.
                    if (messageCenter.getWaitingRequestCount() == 0 && messageCenter.syncWaitersPending.size() == 0
                            && messageCenter.getSentRequestCount() == 0 && messageCenter.syncWaiters.size() == 0 && notStartReconnect) {
                        return null; //没有待处理的请求且不需要重连
                    }

                    if (connectState == ConnectState.connected) {
                        if (changed) { //连接成功时重新分发等待中的请求
                            messageCenter.waitingRequestsLock.writeLock().lock();
                            try {
                                Iterator<Map.Entry<Packet, TcpReqObserver>> iterator = messageCenter.waitingRequests.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<Packet, TcpReqObserver> entry = iterator.next();
                                    Packet entryKey = entry.getKey();
                                    TcpReqObserver entryValue = entry.getValue();
                                    // Waiting packets whose observer is a UserTcpReqObserver are
                                    // resent without that observer.
                                    if (entryValue != null && entryValue instanceof UserTcpReqObserver) {
                                        entryValue = null;
                                    }

                                    if (entryKey != null) {
                                        messageCenter.dispatchPacket(false, entryKey, entryValue, null);
                                    }
                                    iterator.remove();
                                }
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            } finally {
                                messageCenter.waitingRequestsLock.writeLock().unlock();
                            }

                            // Sync requests queued while offline are resent together with their
                            // futures, so the callers waiting on them get the real response.
                            Iterator<Map.Entry<Packet, ReqManager.ResponseFuture>> iterator2 = messageCenter.syncWaitersPending.entrySet().iterator();
                            while (iterator2.hasNext()) {
                                Map.Entry<Packet, ReqManager.ResponseFuture> entry = iterator2.next();
                                Packet entryKey = entry.getKey();
                                ReqManager.ResponseFuture entryValue = entry.getValue();

                                if (entryKey != null) {
                                    messageCenter.dispatchPacket(false, entryKey, null, entryValue);
                                }
                                iterator2.remove();
                            }
                        }
                    } else if (ConnectState.disConnect == connectState) {
                        if (changed) { //断开时将所有未完成的请求回调为失败
                            messageCenter.waitingRequestsLock.writeLock().lock();
                            try {
                                Iterator<Map.Entry<Packet, TcpReqObserver>> iterator = messageCenter.waitingRequests.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<Packet, TcpReqObserver> entry = iterator.next();
                                    Packet entryKey = entry.getKey();
                                    TcpReqObserver entryValue = entry.getValue();
                                    // UserTcpReqObserver observers are not failed here. Any other
                                    // callbacks registered under the same seq also receive
                                    // NetErrorException.
                                    if (entryValue != null && entryValue instanceof UserTcpReqObserver) {
                                        entryValue = null;
                                    }
                                    if (entryValue != null) {
                                        entryValue.onResponse(new NetErrorException());
                                    }
                                    iterator.remove();
                                    List<TcpReqObserver> tcpCallbacks = messageCenter.removeCallbacksByKey(entryKey.getSeq());
                                    if (tcpCallbacks != null && tcpCallbacks.size() > 0) {
                                        for (TcpReqObserver tcpReqObserver : tcpCallbacks) {
                                            tcpReqObserver.onResponse(new NetErrorException());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            } finally {
                                messageCenter.waitingRequestsLock.writeLock().unlock();
                            }

                            Iterator<Map.Entry<Packet, ReqManager.ResponseFuture>> iterator2 = messageCenter.syncWaitersPending.entrySet().iterator();
                            while (iterator2.hasNext()) {
                                Map.Entry<Packet, ReqManager.ResponseFuture> entry = iterator2.next();
                                ReqManager.ResponseFuture entryValue = entry.getValue();

                                if (entryValue != null) {
                                    ReqManager.ReqResult reqResult = new ReqManager.ReqResult();
                                    reqResult.error = new NetErrorException();
                                    entryValue.complete(reqResult);
                                }
                                iterator2.remove();
                            }

                            // Requests already sent fail with NetErrorFallbackException if the
                            // network is still up, and with NetErrorException if it is down.
                            messageCenter.sentRequestsLock.writeLock().lock();
                            try {
                                Iterator<Map.Entry<Packet, TcpReqObserver>> iterator = messageCenter.sentRequests.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<Packet, TcpReqObserver> entry = iterator.next();
                                    Packet entryKey = entry.getKey();
                                    TcpReqObserver entryValue = entry.getValue();
                                    if (entryValue != null) {
                                        entryValue.onResponse(NetworkUtils.isConnected() ? new NetErrorFallbackException() : new NetErrorException());
                                    }
                                    iterator.remove();
                                    List<TcpReqObserver> tcpCallbacks = messageCenter.removeCallbacksByKey(entryKey.getSeq());
                                    if (tcpCallbacks != null && tcpCallbacks.size() > 0) {
                                        for (TcpReqObserver tcpReqObserver : tcpCallbacks) {
                                            tcpReqObserver.onResponse(NetworkUtils.isConnected() ? new NetErrorFallbackException() : new NetErrorException());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            } finally {
                                messageCenter.sentRequestsLock.writeLock().unlock();
                            }

                            Iterator<Map.Entry<Packet, ReqManager.ResponseFuture>> iterator3 = messageCenter.syncWaiters.entrySet().iterator();
                            while (iterator3.hasNext()) {
                                Map.Entry<Packet, ReqManager.ResponseFuture> entry = iterator3.next();
                                ReqManager.ResponseFuture entryValue = entry.getValue();

                                if (entryValue != null) {
                                    ReqManager.ReqResult reqResult = new ReqManager.ReqResult();
                                    reqResult.error = NetworkUtils.isConnected() ? new NetErrorFallbackException() : new NetErrorException();
                                    entryValue.complete(reqResult);
                                }
                                iterator3.remove();
                            }
                        }

                        // A failed connect (init true) retries after 300 ms; any other disconnect
                        // waits RECONNECT_DELAY_MS. Both paths need the network to be up and a
                        // successful willConnect transition, so only one path starts the next
                        // attempt.
                        if (!notStartReconnect) {
                            if (init) { //连接失败，立即切换网关重连
                                if (NetworkUtils.isConnected()) {
                                    // When the counter reaches Integer.MAX_VALUE it resets instead
                                    // of reconnecting on that round.
                                    if (reconnectCount < Integer.MAX_VALUE) {
                                        reconnectCount++;
                                        if (setConnectState(ConnectState.willConnect, false, false)) {
                                            try {
                                                Thread.sleep(300);
                                            } catch (Exception e) {

                                            }
                                            fetchServerConfig();
                                            // Queued on the single-thread connect pool, so it
                                            // waits for an earlier connect task that is still
                                            // blocking.
                                            startConnectThread();
                                        }
                                    } else {
                                        resetReconnectCount();
                                    }
                                }
                            } else if (NetworkUtils.isConnected() && setConnectState(ConnectState.willConnect, false, false)) {
                                try {
                                    Thread.sleep(RECONNECT_DELAY_MS);
                                } catch (Exception e) {

                                }
                                fetchServerConfig();
                                startConnectThread();
                            }
                        }
                    }

                    return null;
                }

                @Override
                public void onResult(Object o) {
                }

                @Override
                public void onInterrupted(Object o) {
                }

            };
            // The extraData fields carry this call's arguments into the callback, which runs later
            // on another thread.
            callback.extraData1 = changed;
            callback.extraData2 = connectState;
            callback.extraData3 = init;
            callback.extraData4 = notStartReconnect;
            TaskRunner.execute(stateChangeThreadTag, false, callback);

            // Posted on every connected call, even when the state was already connected.
            if (ConnectState.connected == connectState) {
                AppEventPoster.postNamedEvent(userId, "TCP-CONNECTED", "");
                LogUtils.debug(TcpClient.TCP_LOG_TAG + "," + userId, "setConnectSucc");
            }
        } finally {
            stateLock.writeLock().unlock();
        }

        return true;
    }

    /**
     * Example: server time 10000 and local time 9000 give an offset of 1000. The event goes out
     * under this client's user id on the topic eventObserverTag.
     */
    public void setServerTime(long serverTime) {
        serverTimeOffset = serverTime - System.currentTimeMillis();

        EventBus.Event event = new EventBus.Event(userId);
        event.topic = eventObserverTag;
        event.target = "EVENT_TIME_CHANGE";
        EventBus.getInstance().post(event);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void disconnect() {
        cleanupAfterDisconnect(false); //清理状态后，回调对应消息和重连
    }

    /**
     * Clears the channel context, the ping/pong markers and the seq callbacks, then sets
     * disConnect with retry used as the init flag. retry true takes the 300 ms failed-connect
     * path; false waits RECONNECT_DELAY_MS.
     */
    public void cleanupAfterDisconnect(boolean retry) {
        channelContext = null;
        messageCenter.lastPingMillis = -1L;
        messageCenter.lastPongMillis = -1L;

        if (messageCenter.seqCallbacks.size() > 0) {
            messageCenter.seqCallbacks.clear();
        }

        setRunning(false);
        // Passing false keeps the current gateway index and only refreshes host and port from the
        // config, so a plain disconnect retries the same gateway. A failed connect in
        // ConnectListener advances to the next one.
        switchGateway(false);
        setConnectState(ConnectState.disConnect, retry, false);
        LogUtils.debug(TcpClient.TCP_LOG_TAG + "," + userId, "setWhenDisCon");
    }

    /**
     * Does nothing when already connected. If either the API URL or the file URL is empty,
     * connectGateway waits in NetworkHelper's callback until both are available.
     */
    public void connect() {
        if (getConnectState() == ConnectState.connected) {
            return;
        }

        NetworkMonitor.register(BaseApplication.getInstance());
        if (TextUtils.isEmpty(NetworkHelper.getInstance().getApiUrl()) || TextUtils.isEmpty(NetworkHelper.getInstance().getFileUrl())) { //地址未就绪时，等待获取后再连接
            NetworkHelper.getInstance().requestUrls(new NetworkHelper.UrlsCallback() {
                @Override
                public void onUrlsReady(String apiUrl, String fileUrl) {
                    connectGateway();
                }
            });
        } else {
            connectGateway();
        }
    }

    /**
     * true advances to the next gateway after a failure; false only reselects the current index.
     * While online on the primary list, every advance adds to a counter, and once it reaches the
     * primary count the secondary list is used if it is non-empty. Example with primaries A, B and
     * secondary S, starting on A: fail gives B, fail gives S, fail wraps back to A and resets the
     * counter.
     */
    public void switchGateway(boolean includeEqualGateway) {
        if (netConfig != null && netConfig.getGateways() != null && netConfig.getGateways().size() > 0) {
            if (!netConfig.useSecondaryTcpAddrs && includeEqualGateway && NetworkUtils.isConnected()) { //累计主地址的连接失败次数
                netConfig.continuousSwitchFirstGatewayCountOfConnectFail++;
                if (netConfig.continuousSwitchFirstGatewayCountOfConnectFail >= netConfig.getGateways().size()) {
                    netConfig.useSecondaryTcpAddrs = netConfig.getSecondaryGateways() != null && netConfig.getSecondaryGateways().size() > 0;
                    if (netConfig.useSecondaryTcpAddrs) {
                        gatewayIndex = -1;
                    }
                }
            }

            List<LocalServerConfigNetData.TCPServer> sgList = netConfig.useSecondaryTcpAddrs ? netConfig.getSecondaryGateways() : netConfig.getGateways();
            if (includeEqualGateway) {
                gatewayIndex++;
            }
            // -1 becomes 0, and an index past the end of the list wraps to 0.
            if (gatewayIndex < 0) {
                gatewayIndex = 0;
            }
            if (gatewayIndex >= sgList.size()) {
                gatewayIndex = 0;
                // In reselect mode (false) the index wraps but the list stays the same; only
                // advancing past the end of the secondary list returns to the primary list.
                if (netConfig.useSecondaryTcpAddrs && includeEqualGateway) { //当前是备用列表，循环完回到主列表
                    netConfig.useSecondaryTcpAddrs = false;
                    sgList = netConfig.getGateways();

                    netConfig.continuousSwitchFirstGatewayCountOfConnectFail = 0;
                }
            }
            String newHost = sgList.get(gatewayIndex).address;
            int newPort = sgList.get(gatewayIndex).port;
            String newPeerName = sgList.get(gatewayIndex).peername;

            // A changed target is stored in preferences under the shared keys, so connectGateway
            // can reuse it after a restart.
            if (host == null || !newHost.equals(host) || port != newPort || peerName == null || (newPeerName != null && !newPeerName.equals(peerName))) { //切换到下一个tcp网关服务器地址
                host = newHost;
                port = newPort;
                peerName = newPeerName;
                PrefsUtils.getPrefs().edit().putString(getHostKey(), host).apply();
                PrefsUtils.getPrefs().edit().putInt(getPortKey(), port).apply();
                PrefsUtils.getPrefs().edit().putString(getPeerNameKey(), peerName).apply();
            }
        }
    }

    /**
     * Setting the version to 0 makes any fetched config with a higher version count as newer.
     * Example: local version 0 and server version 5 means version 5 is accepted. The fetch goes
     * through getInstance(userId), which may resolve to the default client.
     */
    public void forceRefreshConfig() {
        if (netConfig != null) {
            netConfig.setVersion(0);
            saveNetConfig(netConfig);
            TcpClient.getInstance(userId).fetchServerConfig(); //获取最新配置
        }
    }

    /**
     * Marks the client closed so that neither startConnectThread nor ConnectListener starts a new
     * link. It closes a live channel, shuts down the event loop group and stops listening for
     * proxy changes.
     */
    public void close() {
        conflictState = 0;

        closed = true;
        // Same live-channel test as reconnect(): the context is only closed outside the
        // connecting, willConnect and disConnect states.
        if (!(connectState == ConnectState.connecting || connectState == ConnectState.willConnect || connectState == ConnectState.disConnect) && channelContext != null) {
            channelContext.close();
        }
        if (eventLoopGroup != null) {
            eventLoopGroup.shutdownGracefully();
        }

        ProxyManager.INSTANCE.removeListener(this);
    }

    public ChannelHandlerContext getChannelContext() {
        return channelContext;
    }

    /**
     * In this file the states move from willConnect (connectGateway and the reconnect task) to
     * connecting (startConnectThread) to businessHandshake (a successful connect). disConnect
     * follows failures, cleanup, and a config fetch that leaves no host.
     */
    public enum ConnectState {
        initial,
        disConnect,
        willConnect,
        connecting,
        businessHandshake,
        connected
    }

    /**
     * Coarser view for the UI. setConnectState maps disConnect to connecting or waitConnect
     * depending on the network, and every intermediate state to connecting.
     */
    public enum UIDisplayState {
        initial,
        waitConnect,
        connecting,
        connected
    }

    /**
     * Called by Netty when each connect attempt completes, on a Netty thread.
     */
    public class ConnectListener implements ChannelFutureListener {

        @Override
        public void operationComplete(ChannelFuture channelFuture) throws Exception {
            if (channelFuture.isSuccess()) {
                if (netConfig != null) {
                    netConfig.continuousSwitchFirstGatewayCountOfConnectFail = 0; //连上就清零
                }

                // The client was closed while the connect was in flight. The fresh channel is shut
                // here and close() runs again so no handshake starts.
                if (TcpClient.this.closed) {
                    channelFuture.channel().close();
                    TcpClient.this.close();
                    return;
                }


                // The link is up but the business handshake has not finished, so isAuthenticated
                // still returns false.
                setConnectState(ConnectState.businessHandshake, false, false);

                TcpClient.this.resetReconnectCount();
            } else {
                // After close(), failures are ignored. Otherwise the next gateway is chosen and
                // the init flag selects the 300 ms retry.
                if (!TcpClient.this.closed) {
                    switchGateway(true);
                    setConnectState(ConnectState.disConnect, true, false);
                }
            }
        }
    }

}
