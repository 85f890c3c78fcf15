/*
 * Caches one logged-in user's @all permit per group and reports how many @all uses remain. There
 * is one instance per user id; init subscribes to pushed updates and starts a paged fetch that
 * repeats from the stored offset while the server reports more pages. Both paths go through
 * updatePermit, which moves to the main thread, keeps only the newer record per group by update
 * time, and calls that group's listener if one is registered. getAitNum reads the cache, falling
 * back to the initial count after expiry, or to 0 and a fetch when nothing is cached.
 */
package com.im.chat.chatwindow.helper.input.ait;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.chatwindow.list.vote.VotePollManager;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;

import im.AtAllPermit;
import im.group.ListAtAllPermitsResp;
import im.notif.AtAllPermitUpdatedNotif;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class AtAllPermitManager {
    private final String tag = AtAllPermitManager.class.getSimpleName();
    /**
     * Keyed by user id, so each account gets its own cache, listeners and subscription.
     */
    private static final ConcurrentHashMap<Long, AtAllPermitManager> instances = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, AtAllPermit> permits = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, AitNumListener> callbacks = new ConcurrentHashMap<>();
    private final long selfUid;
    /**
     * Cursor for the next list request, taken from the last reply that had permits; an empty reply
     * leaves it unchanged.
     */
    private long offset;

    private AtAllPermitManager(long selfUid) {
        this.selfUid = selfUid;
    }

    /**
     * The second containsKey inside the lock stops two threads from each putting a new instance
     * for the same uid.
     */
    public static AtAllPermitManager getInstance(long selfUid) {
        if (!instances.containsKey(selfUid)) {
            synchronized (VotePollManager.class) {
                if (!instances.containsKey(selfUid)) {
                    instances.put(selfUid, new AtAllPermitManager(selfUid));
                }
            }
        }
        return instances.get(selfUid);
    }

    /**
     * The returned hasRemaining drives the next fetch. An empty or null reply returns false and
     * ends paging, even if that reply's own flag is true.
     */
    private boolean handlePermits(ListAtAllPermitsResp resp) {
        if (resp == null || resp.getPermitsList().isEmpty()) {
            return false;
        }
        Iterator<AtAllPermit> iterator = resp.getPermitsList().iterator();
        offset = resp.getOffset();
        boolean hasRemaining = resp.getHasRemaining();
        while (iterator.hasNext()) {
            AtAllPermit permit = iterator.next();
            if (permit == null) {
                continue;
            }
            updatePermit(permit);
        }
        return hasRemaining;
    }

    private void applyPermit(AtAllPermit permit) {
        updatePermit(permit);
    }

    private void registerNotify() {
        EventBus.getInstance().subscribe(
                "TCP_NTF_RS_84", EventBus
                        .makeKey(AtAllPermitManager.class, tag + selfUid), false, new EventBus.EventCallback() {
                    @Override
                    public void onEvent(EventBus.Event evt) {
                        // A push that fails to parse is logged and dropped; a parsed one goes
                        // through updatePermit, the same as fetched permits.
                        AtAllPermitUpdatedNotif updatedNotif = null;
                        try {
                            updatedNotif = AtAllPermitUpdatedNotif.parseFrom(((Packet) evt.payload).getContent());
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                        if (updatedNotif != null) {
                            updatePermit(updatedNotif.getPermit());
                        }
                    }

                    @Override
                    public void onObserverException(String s) {

                    }
                });
    }

    private void fetchPermits() {
        // Only onSuccess is overridden. A page with hasRemaining immediately requests the next one
        // with the updated offset.
        ReqManager.getInstance(selfUid).listAtAllPermits(offset, new TcpReqObserver<ListAtAllPermitsResp>(false) {
            @Override
            public ListAtAllPermitsResp parseFromPB(Packet pb) throws InvalidProtocolBufferException {
                return ListAtAllPermitsResp.parseFrom(pb.getContent());
            }

            @Override
            public void onSuccess(ListAtAllPermitsResp resp) {
                LogUtils.debug(tag, resp == null ? "success" : "sucess" + resp.getPermitsCount());
                boolean hasRemaining = handlePermits(resp);
                if (hasRemaining) {
                    fetchPermits();
                }
            }
        });
    }

    private void updatePermit(AtAllPermit permit) {
        if (permit == null) {
            return;
        }
        // Cache writes and listener calls happen on the main thread; calls from other threads
        // repost through applyPermit and return.
        if (!ApplicationUtil.isMainThread()) {
            ApplicationUtil.runOnMain(() -> {
                applyPermit(permit);
            });
            return;
        }
        // 在主线程
        int id = permit.getGroupId();
        // An update time equal to or older than the cached one is ignored. Example: with cached
        // time 100, an incoming 100 or 90 is dropped and 101 replaces it.
        AtAllPermit old = permits.get(id);
        if (old != null && permit.getUpdateTime() <= old.getUpdateTime()) {
            // 需要保留新的记录
            return;
        }
        permits.put(id, permit);
        AitNumListener aitNumListener = callbacks.get(id);
        // The first record for a group passes its own current count. Otherwise the listener receives the previous
        // record's current count; AitView ignores it and reads the count again.
        if (aitNumListener != null) {
            aitNumListener.onAitNumChanged(old != null ? old.getCurrent() : permit.getCurrent());
        }
    }

    /**
     * One listener per group; adding again replaces the earlier one.
     */
    public void addCallback(int id, AitNumListener listener) {
        callbacks.put(id, listener);
    }

    public void removeCallback(int id) {
        callbacks.remove(id);
    }

    /**
     * With no permit this returns 0, and a fetch starts only if the group has a listener, which
     * updatePermit will then call. After expiry, measured against server time, the initial count
     * replaces current. Example: expire 500 and server time 600 return getInitial().
     */
    public int getAitNum(int id) {
        AtAllPermit permit = permits.get(id);
        if (permit == null) {
            // 获取最新数据
            if (callbacks.get(id) != null) {
                LogUtils.debug(tag, "try to fetch ait num");
                fetchPermits();
            }
            return 0;
        }
        long now = TcpClient.getInstance(selfUid).getServerTime();
        if (permit.getExpire() < now) {
            return permit.getInitial();
        }
        return permit.getCurrent();
    }

    public void init() {
        LogUtils.debug(tag, "init: " + selfUid);
        // Subscribing before the first fetch lets pushes that arrive while pages load be applied
        // as well.
        registerNotify();
        fetchPermits();
    }

    public interface AitNumListener {
        void onAitNumChanged(int aitNumLeft);
    }
}
