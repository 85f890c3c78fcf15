/*
 * Per-user singleton that keeps lottery rows in a 200-entry LRU cache keyed "dialogId@uuid",
 * backed by a LotteryRepository. Rows are built from chat messages (addLottery) or from server
 * protos (createFromProto). They are refreshed by syncLottery, which fetches details, or by
 * syncMessage, which fetches the message first when the lottery id is still unknown. Rows waiting
 * on syncMessage are retried on every TCP-CONNECTED event. Every save writes the cache at once and
 * the store off the main thread. Listener callbacks always run on the main thread. Deleted or
 * revoked messages flag their rows as deleted, and RecentUserList events mark rows as
 * participated.
 */
package com.im.chat.lottery.engine;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.RowLottery;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.MsgCenter;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.main.CurrentUser;
import com.im.model.message.ImContentData;
import com.lorrotor.ui.fits.FitsMode;
import com.lorrotor.utilities.Utilities;

import im.Lottery;
import im.Message;
import im.chat.GetLotteryDetailResp;
import im.chat.ListMessagesReq;
import im.chat.ListMessagesResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LotteryManager {
    /**
     * One shared row, flagged forward by the static block below. findByMessage returns it for
     * every forwarded message, so forwarded messages never reach the cache or the store.
     */
    private static final RowLottery forwardPlaceholder = new RowLottery();

    static {
        forwardPlaceholder.setForward(true);
    }

    final static String TAG = LotteryManager.class.getSimpleName();
    private final static ConcurrentHashMap<Long, LotteryManager> instances = new ConcurrentHashMap<>();
    /**
     * Keys come from messageKey or dialogKey and share one format. findById and findByDialogAndId
     * scan a snapshot of up to 200 values before querying the store.
     */
    private final LruCache<String, RowLottery> cache = new LruCache<>(200);
    private final LotteryRepository store;
    private final Set<LotteryListener> listeners = new HashSet<>();
    /**
     * Lottery ids with a draw request in flight. drawLottery adds an id, and DrawLotteryCallback
     * removes it on every outcome, so repeated draws of the same lottery are dropped meanwhile.
     */
    final Set<String> drawingLotteryIds = new HashSet<>();
    /**
     * Per-user key used both to subscribe and to unsubscribe the two EventBus topics.
     */
    private final String observerKey;
    final long userId;
    /**
     * Rows added before their lottery id was known. An entry leaves the set only when syncMessage
     * gets exactly one message back.
     */
    private final Set<RowLottery> pendingSyncs = new HashSet<>();

    /**
     * Lower prize index first, except that -1 always goes last: for -1 against 2, Integer.compare
     * gives -1, which is negated to 1. On equal index the newer create_time comes first, and
     * user_id breaks the remaining ties in ascending order.
     */
    private static int compareShares(RowLottery.Prize.Share o1, RowLottery.Prize.Share o2) {
        if (o1.prize_index != o2.prize_index) {
            int result = Integer.compare(o1.prize_index, o2.prize_index);
            if (o1.prize_index == -1 || o2.prize_index == -1) {
                //没名额排后面
                result = -result;
            }
            return result;
        }
        if (o1.create_time != o2.create_time) {
            return -Long.compare(o1.create_time, o2.create_time);
        }
        return Long.compare(o1.user_id, o2.user_id);
    }

    /**
     * Deletes and revokes by uuid, and revokes by server message id, all go to removeMessages.
     * Each list is copied first, and null or empty lists are ignored.
     */
    private final MsgCenter.MsgCenterListener msgCenterListener = new MsgCenter.MsgCenterListener(FitsMode.NORMAL) {
        @Override
        public void deleteMsgSucc(String dialogId, List<String> uuidList, boolean isSelect) {
            if (uuidList != null && !uuidList.isEmpty()) {
                LotteryManager.this.removeMessages(dialogId, new ArrayList<>(uuidList), null);
            }
        }

        @Override
        public void onMsgRevoked(String dialogId, ArrayList<String> messageUUIDs) {
            if (messageUUIDs != null && !messageUUIDs.isEmpty()) {
                LotteryManager.this.removeMessages(dialogId, new ArrayList<>(messageUUIDs), null);
            }
        }

        @Override
        public void onMsgRevoked(String dialogId, List<Long> messageIds) {
            if (messageIds != null && !messageIds.isEmpty()) {
                LotteryManager.this.removeMessages(dialogId, null, new ArrayList<>(messageIds));
            }
        }
    };

    /**
     * Construction registers the observers through init, so every instance is subscribed until
     * release is called.
     */
    private LotteryManager(long userId) {
        if (userId <= 0) {
            throw new RuntimeException("LotteryManager bad init params");
        }
        this.userId = userId;
        store = new LotteryRepository(userId);
        observerKey = EventBus.makeKey(LotteryManager.class, userId + "registerEventObserver");
        init();
    }

    /**
     * Reached through a post to the UI thread, so notifyChanged takes its main-thread branch.
     */
    private void notifyChangedOnUi(RowLottery lottery) {
        notifyChanged(lottery);
    }

    private void notifyResultOnUi(RowLottery lottery, boolean pull) {
        notifyResult(lottery, pull);
    }

    private void registerObservers() {
        MsgCenter.getInstance(userId, false).addOnMsgCenterListener(msgCenterListener);
        EventBus.EventCallback callback = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                // Events carry the user id in the delay field, and events meant for other users
                // are ignored.
                if (event.delay != userId) {
                    return;
                }
                String eName = String.valueOf(event.target);
                if (MessageEventData.RecentUserList.class.getName().equals(eName)) {
                    List<Pair<String, Long>> ids = ((MessageEventData.RecentUserList) event.payload).entries;
                    if (ids == null) {
                        return;
                    }
                    for (Pair<String, Long> whom : ids) {
                        // Each pair is a dialog id and a server message id. Pairs with no local
                        // row are skipped.
                        RowLottery lottery = findByDialogAndId(whom.first, whom.second);
                        if (lottery == null) {
                            continue;
                        }
                        lottery.setParticipated(true);
                        saveLottery(lottery);
                        notifyChanged(lottery);
                        //同时从服务器同步抽奖详情
                        syncLottery(lottery);

                        // 更新本地消息的 lotteryHasOpen
                        DefaultImplMessage msg = ImMessageCache.getInstance(userId).getMsgByServerIdOrDb(lottery.getDialog_id(), lottery.getMessage_id());
                        if (msg != null) {
                            msg.setLotteryHasOpen(true);
                            ImMessageCache.getInstance(userId).saveMsg(msg);

                        }
                    }
                } else if ("TCP-CONNECTED".equals(eName)) {
                    LogUtils.debug(TAG, "TcpConnected, size: " + pendingSyncs.size());
                    if (!pendingSyncs.isEmpty()) {
                        // Iterates over a copy because a successful syncMessage reply removes
                        // entries from the set.
                        Set<RowLottery> pendingSyncs = new HashSet<>(LotteryManager.this.pendingSyncs);
                        for (RowLottery lottery : pendingSyncs) {
                            syncMessage(lottery);
                        }
                    }
                }
            }

            @Override
            public void onObserverException(String torch) {

            }
        };
        EventBus.getInstance().subscribe(MessageEventData.RecentUserList.class.getName(), observerKey, true, callback);
        EventBus.getInstance().subscribe("TCP-CONNECTED", observerKey, true, callback);
    }

    private void syncMessage(RowLottery lottery) {
        LogUtils.debug(TAG, "syncMessage start, lottery: " + lottery);
        // Requests the single message whose id is both the from and the to bound. The message id
        // is cast to int.
        ListMessagesReq req = ListMessagesReq.newBuilder().setDialogId(lottery.getDialog_id()).setMessageIdFrom((int) lottery.getMessage_id()).setMessageIdTo((int) lottery.getMessage_id()).build();
        //66 为 ListMessages 请求的命令号
        ReqManager.getInstance(userId).send(new Packet((short) 66, req), new TcpReqObserver<ListMessagesResp>(false) {
            @Override
            public void onSuccess(ListMessagesResp o) {
                // Any count other than one is only logged, and the row stays pending for the next
                // reconnect.
                if (o.getMessagesCount() != 1) {
                    LogUtils.warn(TAG, "syncMessage");
                    return;
                }
                // The row leaves the pending set even when the message has no lottery id yet.
                pendingSyncs.remove(lottery);
                Message msg = o.getMessages(0);
                LogUtils.debug(TAG, "syncMessage success: " + msg.getLotteryId());
                if (TextUtils.isEmpty(msg.getLotteryId())) {
                    return;
                }
                lottery.setLotteryId(msg.getLotteryId());
                lottery.setParticipated(msg.getParticipated());
                saveLottery(lottery);
                // pull is true here, while syncLottery reports false.
                notifyResult(lottery, true);
                // Now that the lottery id is known, the details are fetched as well.
                syncLottery(lottery);
            }

            @Override
            public ListMessagesResp parseFromPB(@NonNull Packet packet) throws InvalidProtocolBufferException {
                return ListMessagesResp.parseFrom(packet.getContent());
            }

            // Errors and exceptions are ignored, so the row stays in pendingSyncs and is retried
            // on the next TCP-CONNECTED event.
            @Override
            public void onError(int errorCode, Packet packet) {
            }

            @Override
            public void onException(Throwable throwable, boolean rePkg) {
            }
        });
    }

    /**
     * Builds an unsaved row flagged forward from the message alone.
     */
    public static RowLottery fromMessage(DefaultImplMessage message) {
        RowLottery lottery = new RowLottery();
        lottery.setForward(true);
        fillFromMessage(message, lottery);
        return lottery;
    }

    /**
     * Copies message identity, title, lottery id and opened state into the row. A red packet gets
     * an empty RedPacket. Otherwise a Prize gets a fresh copy of the message's prize options.
     */
    public static void fillFromMessage(DefaultImplMessage message, RowLottery lottery) {
        if (!lottery.getForward()) {
            lottery.setLotteryId(message.getLotteryId());
        }
        lottery.setMessage_id(message.getMsgServerId());
        lottery.setDialog_id(message.getServerDialogId());
        lottery.setMessage_uuid(message.getUuid());
        lottery.setTitle(message.getLocalMsgContentBean().getLotteryTitle());
        lottery.setLotteryId(message.getLotteryId());
        lottery.setParticipated(message.isLotteryHasOpen());
        if (!message.isRedPacket()) {
            RowLottery.Prize prize = new RowLottery.Prize();
            prize.optionList = new ArrayList<>(message.getLocalMsgContentBean().getPrizeOptions());
            lottery.setPrize(prize);
        } else {
            RowLottery.RedPacket rp = new RowLottery.RedPacket();
            lottery.setRedEnv(rp);
        }
    }

    /**
     * Scalar fields are overwritten on every refresh. my_share is only filled when absent, and
     * results are merged rather than replaced. Taking either share marks the row as participated.
     */
    private void copyFromProto(Lottery proto, RowLottery lottery) {
        lottery.setCreate_time(proto.getCreateTime());
        lottery.setFinish_time(proto.getFinishTime());
        lottery.setTotal(proto.getTotal());
        lottery.setTtl(proto.getTtl());
        lottery.setOwner(proto.getOwner());
        if (proto.hasRedPacket()) {
            if (lottery.getRedEnv() == null) {
                lottery.setRedEnv(new RowLottery.RedPacket());
            }
            lottery.getRedEnv().random = proto.getRedPacket().getRandom();
            lottery.getRedEnv().amount = proto.getRedPacket().getAmount();
            //这里只在本地没有时才保存 myshare 信息, 刷新时不覆盖本地已有的数据
            if (lottery.getRedEnv().my_share == null && proto.getRedPacket().hasMyShare()) {
                lottery.getRedEnv().my_share = new RowLottery.RedPacket.Share(proto.getRedPacket().getMyShare().getUserId(), proto.getRedPacket().getMyShare().getAmount(), proto.getRedPacket().getMyShare().getCreateTime());
                lottery.setParticipated(true);
            }
            // Each reply share not already in the list (by contains) is inserted at its index in
            // the reply. Shares that are already present are skipped.
            for (int i = 0; i < proto.getRedPacket().getResultsList().size(); i++) {
                Lottery.RedPacket.Share share = proto.getRedPacket().getResults(i);
                RowLottery.RedPacket.Share tmp = new RowLottery.RedPacket.Share(share.getUserId(), share.getAmount(), share.getCreateTime());
                //保持顺序一致
                if (!lottery.getRedEnv().results.contains(tmp)) {
                    lottery.getRedEnv().results.add(i, tmp);
                }
            }
            // The offset becomes the merged list size, and syncLottery sends it with the next
            // detail request.
            lottery.setShareOffset(lottery.getRedEnv().results.size());
        } else {
            if (lottery.getPrize() == null) {
                lottery.setPrize(new RowLottery.Prize());
            }
            lottery.getPrize().quantity = new ArrayList<>(proto.getPrize().getQuantityList());
            if (lottery.getPrize().my_share == null && proto.getPrize().hasMyShare()) {
                lottery.getPrize().my_share = new RowLottery.Prize.Share(proto.getPrize().getMyShare().getUserId(), proto.getPrize().getMyShare().getPrizeIndex(), proto.getPrize().getMyShare().getCreateTime());
                lottery.setParticipated(true);
            }
            for (int i = 0; i < proto.getPrize().getResultsList().size(); i++) {
                Lottery.Prize.Share share = proto.getPrize().getResults(i);
                RowLottery.Prize.Share tmp = new RowLottery.Prize.Share(share.getUserId(), share.getPrizeIndex(), share.getCreateTime());
                //保持顺序一致
                if (!lottery.getPrize().results.contains(tmp)) {
                    lottery.getPrize().results.add(i, tmp);
                }
            }
            //排序
            if (!lottery.getPrize().results.isEmpty()) {
                // Only prize results are re-sorted, by compareShares. Red packet results keep
                // their merged order.
                Collections.sort(lottery.getPrize().results, (o1, o2) -> compareShares(o1, o2));
            }

            lottery.setShareOffset(lottery.getPrize().results.size());
        }
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls for one user build a
     * single manager. After release removes it, the next call builds a fresh one.
     */
    public static LotteryManager getInstance(long userId) {
        if (!instances.containsKey(userId)) {
            synchronized (LotteryManager.class) {
                if (!instances.containsKey(userId)) {
                    instances.put(userId, new LotteryManager(userId));
                }
            }
        }
        return instances.get(userId);
    }

    public static String messageKey(@NonNull DefaultImplMessage message) {
        return message.getServerDialogId() + "@" + message.getUuid();
    }

    public static String dialogKey(String dialogId, String uuid) {
        return dialogId + "@" + uuid;
    }

    /**
     * When uuids are given, msgIds are ignored. Rows already flagged as deleted are skipped. All
     * newly flagged rows are saved together on a background thread.
     */
    private void removeMessages(String dialogId, List<String> uuids, List<Long> msgIds) {

        if ((uuids == null || uuids.isEmpty()) && (msgIds == null || msgIds.isEmpty())) {
            return;
        }
        final List<RowLottery> removed = new ArrayList<>();

        if (uuids != null && !uuids.isEmpty()) {
            for (String uuid : uuids) {
                // A throwaway message with only the dialog id and uuid set, so findByMessage can
                // resolve the row from the cache or the store.
                DefaultImplMessage im = new DefaultImplMessage(userId);
                im.setDialogId(dialogId);
                im.setUuid(uuid);
                RowLottery lottery = findByMessage(im);
                if (lottery != null && !lottery.getDeleted()) {
                    lottery.setDeleted(true);
                    removed.add(lottery);
                }
            }
        } else if (msgIds != null && !msgIds.isEmpty()) {
            for (long msgId : msgIds) {
                RowLottery lottery = findByDialogAndId(dialogId, msgId);
                if (lottery != null && !lottery.getDeleted()) {
                    lottery.setDeleted(true);
                    removed.add(lottery);
                }
            }
        }

        if (!removed.isEmpty()) {
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    saveLotteries(removed);
                }
            }.start();
        }
    }

    public void saveLottery(RowLottery row) {
        if (row == null) {
            return;
        }
        List<RowLottery> list = new ArrayList<>();
        list.add(row);
        saveLotteries(list);
    }

    /**
     * The cache is updated on the caller's thread so lookups see the change at once. The store
     * write is moved to a worker thread only when the caller is the main thread.
     */
    public void saveLotteries(final List<RowLottery> lotteries) {
        for (RowLottery lottery : lotteries) {
            cache.put(dialogKey(lottery.getDialog_id(), lottery.getMessage_uuid()), lottery);
        }
        if (Utilities.isOnMainThread()) {
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    store.saveAll(lotteries);
                }
            }.start();
        } else {
            store.saveAll(lotteries);
        }
    }

    /**
     * Undoes the subscriptions and drops the singleton. Cached rows and listeners stay on this
     * object.
     */
    public void release() {
        MsgCenter.getInstance(userId, false).removeOnMsgCenterListener(msgCenterListener);
        EventBus.getInstance().unsubscribe(MessageEventData.RecentUserList.class.getName(), observerKey);
        EventBus.getInstance().unsubscribe("TCP-CONNECTED", observerKey);
        instances.remove(userId);
    }

    /**
     * Calls made off the main thread are reposted to the UI thread and delivered there.
     */
    public void notifyChanged(RowLottery row) {
        if (Utilities.isOnMainThread()) {
            for (LotteryListener listener : listeners) {
                listener.onLotteryChanged(row);
            }
        } else {
            Utilities.ui().post(() -> notifyChangedOnUi(row));
        }
    }

    public void notifyResult(RowLottery row, boolean pull) {
        if (Utilities.isOnMainThread()) {
            for (LotteryListener listener : listeners) {
                listener.onLotteryResult(row, pull);
            }
        } else {
            Utilities.ui().post(() -> notifyResultOnUi(row, pull));
        }
    }

    public void removeListener(LotteryListener listener) {
        listeners.remove(listener);
    }

    public interface LotteryListener {
        void onLotteryResult(RowLottery row, boolean pull);

        void onLotteryChanged(RowLottery row);
    }

    /**
     * Does nothing without a lottery id. It passes the row's shareOffset, and on a reply it merges
     * the proto into the row, notifies with pull=false and saves.
     */
    public void syncLottery(RowLottery row) {
        LogUtils.debug(TAG, "syncLottery, userId: " + userId + " lotteryId: " + row.getLotteryId());
        if (TextUtils.isEmpty(row.getLotteryId())) {
            return;
        }
        ReqManager.getInstance(userId).getLotteryDetail(row.getLotteryId(), row.getShareOffset(), new TcpReqObserver<GetLotteryDetailResp>(false) {
            @Override
            public void onSuccess(GetLotteryDetailResp resp) {
                if (resp == null || !resp.hasLottery()) {
                    return;
                }
                Lottery proto = resp.getLottery();
                copyFromProto(proto, row);
                notifyResult(row, false);
                saveLottery(row);
            }

            @Override
            public GetLotteryDetailResp parseFromPB(@NonNull Packet packet) throws InvalidProtocolBufferException {
                return GetLotteryDetailResp.parseFrom(packet.getContent());
            }
        });
    }

    /**
     * Updates the server message id and lottery id of an existing row, taking the row from the
     * message or from a lookup. Forwarded rows, including the shared placeholder, are left alone.
     */
    public void updateFromMessage(DefaultImplMessage msg) {
        RowLottery lottery = msg.lottery;
        if (lottery == null) {
            lottery = findByMessage(msg);
        }
        if (lottery == null || lottery.getForward()) {
            return;
        }
        lottery.setMessage_id(msg.getMsgServerId());
        lottery.setLotteryId(msg.getLotteryId());
        saveLottery(lottery);
    }


    public void addListener(LotteryListener listener) {
        listeners.add(listener);
    }

    /**
     * Non-lottery messages and null return null. Forwarded messages always match the placeholder
     * in findByMessage, so they return null as well.
     */
    public RowLottery addLottery(DefaultImplMessage message, boolean isFullData) {
        if (message == null || message.getMsgTypeEnum() != MsgTypeEnum.lottery) {
            return null;
        }

        RowLottery lottery = new RowLottery();
        // The existence check and the save run under one lock, so two concurrent adds of the same
        // message create one row.
        synchronized (this) {
            String lotteryId = message.getLotteryId();
            if (findByMessage(message) != null) {
                LogUtils.warn(TAG, "addLottery, exist: " + lotteryId);
                return null;
            }
            LogUtils.debug(TAG, "addLottery, lotteryId: " + lotteryId + " uuid: " + message.getUuid());
            lottery.setForward(message.isForward());
            fillFromMessage(message, lottery);
            saveLottery(lottery);
        }

        // With a lottery id, the details are synced directly. Without one, the row is queued in
        // pendingSyncs and its message is fetched first.
        if (isFullData) {
            if (lottery.getForward() || !TextUtils.isEmpty(lottery.getLotteryId())) {
                syncLottery(lottery);
            } else {
                pendingSyncs.add(lottery);
                syncMessage(lottery);
            }
        }
        return lottery;
    }

    /**
     * Builds and saves a row from a server proto. Title, prize options, opened state and uuid come
     * from the local message when it exists.
     */
    public RowLottery createFromProto(Lottery proto, boolean delete) {
        RowLottery row = new RowLottery();
        row.setLotteryId(proto.getId());
        row.setDialog_id(proto.getDialogId());
        row.setMessage_id(proto.getMessageId());
        row.setDeleted(delete);
        DefaultImplMessage message = ImMessageCache.getInstance(userId).getMsgByServerIdOrDb(proto.getDialogId(), proto.getMessageId());
        ImContentData.DataBean.MessagesBean messagesBean = null;
        if (message != null) {
            messagesBean = message.getLocalMsgContentBean();
        }
        if (message != null) {
            row.setParticipated(message.isLotteryHasOpen());
            if (messagesBean != null) {
                row.setTitle(messagesBean.getTitle());
                if (messagesBean.getPrizeOptions() != null) {
                    RowLottery.Prize prize = new RowLottery.Prize();
                    prize.optionList = messagesBean.getPrizeOptions();
                    row.setPrize(prize);
                }
            } else {
                row.setTitle("");
            }
            row.setMessage_uuid(message.getUuid());
        } else {
            row.setMessage_uuid(userId + "_" + CurrentUser.getUserSid() + "_" + proto.getId() + "_" + 0); //本地没有消息时生成一个占位 uuid
        }
        copyFromProto(proto, row);
        saveLottery(row);
        return row;
    }

    /**
     * Returns silently when the row has no lottery id or a draw for it is already in flight.
     * checkOpenSelf becomes the observer's tipError flag, and the extra-arguments array is empty.
     */
    public void drawLottery(RowLottery lottery, DefaultImplMessage message, boolean checkOpenSelf, @NonNull CallbackUtils.CodeResultCallback<Integer> callback) {
        if (TextUtils.isEmpty(lottery.getLotteryId())) {
            LogUtils.debug(TAG, "drawLottery");
            return;
        }
        if (drawingLotteryIds.contains(lottery.getLotteryId())) {
            //正在抽
            return;
        }
        // Marked before sending, so a second call made before the reply is dropped.
        drawingLotteryIds.add(lottery.getLotteryId());
        ReqManager.getInstance(userId).drawLottery(lottery.getLotteryId(), new DrawLotteryCallback(this, checkOpenSelf, new Object[0], lottery, callback, message));
    }


    /**
     * Lookup order: the placeholder for forwarded messages, then the cache by messageKey, then the
     * store. The store is searched by lottery id when the message has one, otherwise by dialog and
     * uuid. A store hit is cached under messageKey.
     */
    public RowLottery findByMessage(DefaultImplMessage msg) {
        if (msg.isForward()) {
            return forwardPlaceholder;
        }
        String key = messageKey(msg);
        RowLottery lottery = cache.get(key);
        if (lottery != null) {
            return lottery;
        }

        String lottery_id = msg.getLotteryId();
        if (!TextUtils.isEmpty(lottery_id)) {
            lottery = store.findByLotteryId(lottery_id);
        } else {
            lottery = store.findByMessageUuid(msg.getServerDialogId(), msg.getUuid());
        }
        if (lottery != null) {
            cache.put(key, lottery);
        }
        return lottery;
    }

    /**
     * Scans the cache values for a matching lottery id, then queries the store. A store hit is
     * cached under its dialogKey.
     */
    public RowLottery findById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        for (RowLottery lottery : cache.snapshot().values()) {
            if (TextUtils.equals(id, lottery.getLotteryId())) {
                return lottery;
            }
        }
        RowLottery row = store.findByLotteryId(id);
        if (row != null) {
            cache.put(dialogKey(row.getDialog_id(), row.getMessage_uuid()), row);
        }
        return row;
    }

    public RowLottery findByDialogAndId(String dialogId, long messageId) {
        // An empty dialog id or a non-positive message id returns null without touching the cache
        // or the store.
        if (TextUtils.isEmpty(dialogId) || messageId <= 0) {
            return null;
        }
        for (RowLottery lottery : cache.snapshot().values()) {
            if (!TextUtils.equals(lottery.getDialog_id(), dialogId)) {
                continue;
            }
            if (lottery.getMessage_id() == messageId) {
                return lottery;
            }
        }
        RowLottery lottery = store.findByMessageId(dialogId, messageId);
        if (lottery != null) {
            cache.put(dialogKey(lottery.getDialog_id(), lottery.getMessage_uuid()), lottery);
        }
        return lottery;
    }

    public void init() {
        registerObservers();
    }
}
