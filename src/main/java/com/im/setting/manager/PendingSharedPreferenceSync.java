/*
 * Keeps a per-user set of preference keys whose values still have to be uploaded, saves that set
 * under a user-specific storage key, and pushes the current values to the server in one batch
 * request. Keys arrive through addPendingKey or addPendingKeys, which save the set and then try a
 * sync straight away. A TCP-connected event for the same user retries the sync. Each sync copies
 * the set, builds SharedPreference messages from SettingManager's SPData, and removes the copied
 * keys only when the server reports success, so failed uploads stay pending until the next
 * attempt.
 */
package com.im.setting.manager;

import android.text.TextUtils;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PrefsUtils;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.setting.bean.SPData;

import im.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PendingSharedPreferenceSync {

    private static final String LOG_TAG = "SharedPreferenceWaitData";
    /**
     * In-memory copy of the pending keys; it is filled from storage in the constructor and written
     * back after every change.
     */
    private Set<String> pendingKeys = new HashSet<>();
    /**
     * The listener keeps a reference to this instance and forwards bus events to handleEvent.
     */
    private EventBus.EventCallback listener = new WaitDataEventListener(this);

    /**
     * Picks the storage key, filters connect events, and selects the per-user SettingManager and
     * ReqManager.
     */
    long userId = 0;

    public PendingSharedPreferenceSync(long userId) {
        this.userId = userId;
        // Loading comes before subscribing, so a connect event that starts a sync already sees the
        // saved keys. The subscriber name includes hashCode so that each instance registers
        // separately.
        loadPendingKeys();
        EventBus.getInstance().subscribe("TCP-CONNECTED", "SharedPreferenceWaitData"+hashCode(), true,listener);
    }

    public static void handleEvent(PendingSharedPreferenceSync owner, EventBus.Event event) {
        try {
            // onTcpConnected declares the checked InterruptedException, and rethrow passes it up
            // unchanged through a callback that cannot declare it.
            owner.onTcpConnected(event);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private String getStorageKey() {
        // For example, user 42 gives "SharedPreferenceWaitData_42".
        return "SharedPreferenceWaitData" + "_" + userId;
    }

    private void onTcpConnected(EventBus.Event event) throws InterruptedException {
        if (TextUtils.equals((String) event.target, "TCP-CONNECTED")) {
            // The event's delay field is compared with this user's id, and events for any other
            // user are ignored.
            if (event.delay != userId) {
                return;
            }
            syncPendingToServer();
        }
    }

    /**
     * 上传结果回调
     */
    private void onServerSyncResult(List<String> pendingKeys, Boolean success) {
        LogUtils.debug(LOG_TAG, "SharedPreferenceNetHelper sync2Server:" + success);
        // A false result changes nothing, so the keys are retried later. On success only the keys
        // from that request's copy are removed, so keys added while the request was in flight stay
        // pending.
        if (success) {
            for (String key : pendingKeys) {
                this.pendingKeys.remove(key);
            }
            savePendingKeys();
        }
    }

    private void savePendingKeys() {
        PrefsUtils.saveObject(getStorageKey(), pendingKeys);
    }

    public void loadPendingKeys() {
        Type type = new TypeToken<Set<String>>() {}.getType();
        Set<String> localDatas = (Set<String>) PrefsUtils.getObject(getStorageKey(), type);
        // Nothing is stored yet for a new user. addAll merges with keys already in memory instead
        // of replacing them.
        if (localDatas == null) {
            return;
        }
        pendingKeys.addAll(localDatas);
    }

    /**
     * 同步数据到服务器
     */
    public void syncPendingToServer() {
        if (pendingKeys == null || pendingKeys.size() <= 0) {
            return;
        }
        // This copy fixes which keys the callback will clear, even if the live set changes before
        // the reply.
        List<String> pendingKeysBack = new ArrayList<>(pendingKeys);
        List<SharedPreference> pendingSps = new ArrayList<>();
        StringBuilder logBuilder = new StringBuilder();
        for (String pendingKey : pendingKeysBack) {
            SPData spData = SettingManager.getInstance(userId).getSPData(pendingKey);
            // A key with no SPData is skipped but stays in the copy, so a successful request still
            // removes it from the pending set.
            if (null == spData) continue;
            SharedPreference sp = spData.toSharedPreference();
            if (sp != null) {
                pendingSps.add(sp);
                logBuilder.append(sp.getKey());
                logBuilder.append(":");
                logBuilder.append(sp.getValue());
                logBuilder.append("\n");
            }
        }
        // If no key produced data, nothing is sent and every key stays pending.
        if (pendingSps.size() > 0) {
            LogUtils.debug(LOG_TAG, "SharedPreferenceNetHelper sync2Server data:" + logBuilder);
            sendPreferences(pendingSps, result -> onServerSyncResult(pendingKeysBack, result));
        }
    }

    /**
     * 增加一个sp类型
     */
    public void addPendingKey(String key) {
        pendingKeys.add(key);
        // The key is saved before the upload, so it survives a failed request or a restart.
        savePendingKeys();
        syncPendingToServer();
    }

    /**
     * 增加多个sp类型
     */
    public void addPendingKeys(List<String> keys) {
        pendingKeys.addAll(keys);
        savePendingKeys();
        syncPendingToServer();
    }

    /**
     * 发送sp
     */
    public void sendPreferences(List<SharedPreference> pendingSps, CallbackUtils.Callback2<Boolean> callback) {
        // Turns the observer outcomes into one boolean: an error or an exception gives false,
        // success gives true. The reply body is never parsed.
        ReqManager.getInstance(userId).updateSharedPreferencesBatch(pendingSps, new TcpReqObserver(false) {
            @Override
            public void onError(int errorCode, Packet packet) {
                CallbackUtils.call(callback, false);
            }

            @Override
            public void onException(Throwable e, boolean fromTcp) {
                CallbackUtils.call(callback, false);
            }

            @Override
            public void onSuccess(Object obj) {
                CallbackUtils.call(callback, true);
            }

            @Override
            public Object parseFromPB(Packet pbDate) throws InvalidProtocolBufferException {
                return null;
            }
        });

    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable is thrown as is. The return type lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }

}
