/*
 * Enforces per-group sending rules for a chat input: slow-mode cooldowns and per-message-type
 * permissions. One manager exists per id in INSTANCES, and each holds SlowSendController objects
 * keyed by group id plus a nested group → dialog → listener map. Message-center callbacks for the
 * user's own messages record pending uuids on send. On success they stamp the dialog's last send
 * time and persist an end time, while a one-second timer ticks countdown listeners and clears
 * expired times. Callers ask canSend, canSendBatch, checkSendPermission or checkSlowMode before
 * sending; these show a toast and return true when the send must be blocked.
 */
package com.im.chat.chatwindow.widgets.panels.input.slowsend;

import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.event.EventHandler;
import com.im.R;
import com.im.chat.group.GroupOperationCallbacks;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.MsgCenter;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.blacklist.PinBlackManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.signal.SignalManager;
import com.im.common.network.tcp.TcpClient;
import com.im.contact.GroupManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * 慢速模式:
 * 用户在规定的时间间隔里只能发出有限的消息，客户端本地倒计时。
 */


public class SlowSendManager {

    /**
     * Values returned by getSlowModeState: OFF when slow mode is disabled, WAITING while the
     * dialog's remaining wait is positive, LIMITED when the controller reports the dialog limited,
     * and ALLOWED otherwise.
     */
    public static final int STATE_OFF = 0;
    public static final int STATE_ALLOWED = 1;
    public static final int STATE_WAITING = 2;
    public static final int STATE_LIMITED = 3;

    /**
     * The id this instance was created with; it keys TcpClient, MsgCenter, ConversationRouter,
     * SignalManager and the group lookups. Most methods also take a groupId argument, which keys
     * sendStates and can differ from this field.
     */
    private long groupId = -1L;
    /**
     * Key of the executor preloaded in the static block, and every background task in this class
     * is submitted under it. The timestamp is read once at class load, so all instances share the
     * same key.
     */
    private static final String TAG = SlowSendManager.class.getSimpleName() + System.currentTimeMillis();
    /**
     * Controllers keyed by group id, created lazily by ensureState and cleared by release. The
     * timer thread, the executor and UI callers all read it, hence the concurrent map.
     */
    private final Map<Long, SlowSendController> sendStates;
    private final String observerKey;
    /**
     * Fires updateCountdowns every 1000 ms on the Timer's own thread, starting immediately;
     * release cancels it and sets it to null.
     */
    private Timer timer; // 用于周期性执行任务   每秒执行
    private final EventActionManager.Observer eventSubscriber;
    /**
     * The innermost maps are used as sets: addListener always stores the value 1, and only the
     * keys are read.
     */
    private final Map<Long, Map<String, Map<SlowSendListener, Integer>>> listeners; // 监听器  graoupId:{dialogId,{ SlowSendListener}}
    private final MsgCenter.MsgCenterListener messageListener;

    /**
     * One manager per positive id, created by getInstance and removed by destroy.
     */
    private static final ConcurrentHashMap<Long, SlowSendManager> INSTANCES = new ConcurrentHashMap<>(); // 每个id一个实例


    private SlowSendManager(long groupId) {
        release();
        this.groupId = groupId;
        sendStates = new ConcurrentHashMap<>();
        listeners = new ConcurrentHashMap<>();
        // The same key must reach unsubscribe in release, so it is kept in a final field rather
        // than rebuilt.
        this.observerKey = EventBus.makeKey(SlowSendManager.class, "" + groupId) + this.hashCode(); // 加上hashCode  防止多实例使用同一key
        timer = new Timer(); // 计时器
        // Each tick passes the server time from TcpClient, so countdowns are measured against the
        // same clock as the message times stored by the success callbacks.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateCountdowns(TcpClient.getInstance(groupId).getServerTime());
            }
        }, 0, 1000L);

        // 事件监听    设置群消息发送时间间隔
        eventSubscriber = new EventActionManager.Observer(groupId)
                .addHandler("GROUP-SENDMESSAGEINTERVAL-UPDATE", new EventHandler(false) {
                    @Override
                    protected void handle(EventActionManager.Event event) {
                        // Only events for this instance's id are handled. The Pair carries the
                        // group id in first and the new interval in second; the group id is
                        // widened to long for onSendIntervalUpdated.
                        if (event.getUserId() == groupId) {
                            Pair<Integer, Integer> data = (Pair<Integer, Integer>) event.getData();
                            if (data != null) {
                                onSendIntervalUpdated(data.first, data.second);
                            }
                        }
                    }
                });
        EventActionManager.addObserver(eventSubscriber);

        // 事件监听   修改权限   更新
        EventBus.getInstance().subscribe(
                "GROUP-MY-PERMISSION-UPDATED",
                observerKey,
                true,
                new EventBus.EventCallback() {
                    @Override
                    public void onEvent(EventBus.Event event) throws InterruptedException {
                        // Only events whose delay field equals this instance's id are acted on.
                        // The payload then selects the group whose listeners are handed to its
                        // controller for a settings refresh.
                        if (event.delay == groupId) {
                            long groupId = (int) event.payload;

                            syncListeners(groupId);
                        }
                    }

                    @Override
                    public void onObserverException(String errmsg) {
                        EventUtils.onEvent(this, errmsg);
                    }
                }
        );

        // 消息监听器
        messageListener = new MsgCenter.MsgCenterListener(null) {
            @Override
            public void sendMsg(DefaultImplMessage message) {
                super.sendMsg(message);
                // 处理消息发送的逻辑
                ExecutorsManager.submitSingleRunnable(TAG, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only the user's own visible, non-system messages in a positive
                            // session are counted; anything else leaves slow-mode state untouched.
                            if (shouldTrackMessage(message)) {
                                List<String> uuids = new ArrayList<>();
                                uuids.add(message.getUuid());
                                markMessagesSent(Long.valueOf(message.getSessionId()), message.getDialogId(), uuids);
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                });

            }

            @Override
            public void sendMsgSuccess(DefaultImplMessage msg) {
                super.sendMsgSuccess(msg);
                ExecutorsManager.submitSingleRunnable(TAG, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (msg != null && shouldTrackMessage(msg)) {
                                List<String> uuids = new ArrayList<>();
                                uuids.add(msg.getUuid());
                                // The message time becomes the dialog's new last send time inside
                                // markMessagesFinished, and the persisted end time is that time
                                // plus the interval.
                                markMessagesFinished(Long.valueOf(msg.getSessionId()), msg.getDialogId(), uuids, msg.getTime());
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                });
            }

            @Override
            public void sendMsgFail(DefaultImplMessage failedMsg, int errCode, String errMsg) {
                super.sendMsgFail(failedMsg, errCode, errMsg);
                ExecutorsManager.submitSingleRunnable(TAG, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (failedMsg != null && shouldTrackMessage(failedMsg)) {
                                List<String> uuids = new ArrayList<>();
                                uuids.add(failedMsg.getUuid());
                                // With -1 the pending uuids are removed, but the last send time
                                // and the persisted end time stay as they were, so a failed send
                                // starts no cooldown.
                                markMessagesFinished(Long.valueOf(failedMsg.getSessionId()), failedMsg.getDialogId(), uuids, -1);
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                });


            }

            @Override
            public void onRecvPushMsg(DefaultImplMessage msg) {
                super.onRecvPushMsg(msg);
                // 处理接收到的消息的逻辑
                onMessageReceived(msg);
            }

            @Override
            public void onRecvPushBundledMsgs(List<DefaultImplMessage> msgs) {
                super.onRecvPushBundledMsgs(msgs);
                // 处理接收到的批量消息的逻辑
                for (DefaultImplMessage msg : msgs) {
                    onMessageReceived(msg);
                }
            }

            @Override
            public void deleteMsgSucc(String dialogId, List<String> uuids, boolean allDelete) {
                super.deleteMsgSucc(dialogId, uuids, allDelete);
                // 处理删除消息成功的逻辑
                onMessageDeleted(dialogId, uuids, allDelete);
            }

            @Override
            public void sendBundledMsgs(List<DefaultImplMessage> msgList) {
                super.sendBundledMsgs(msgList);
                ExecutorsManager.submitSingleRunnable(TAG, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only the first message is tested, and its session and dialog stand
                            // for the whole batch, while every uuid in the list is collected.
                            if (msgList != null && msgList.size() > 0 && shouldTrackMessage(msgList.get(0))) {
                                List<String> uuids = new ArrayList<>();
                                for (DefaultImplMessage msg : msgList) {
                                    uuids.add(msg.getUuid());
                                }
                                markMessagesSent(Long.valueOf(msgList.get(0).getSessionId()), msgList.get(0).getDialogId(), uuids);
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                });

            }

            @Override
            public void sendBundledMsgsSuccess(List<DefaultImplMessage> msgList) {
                super.sendBundledMsgsSuccess(msgList);
                ExecutorsManager.submitSingleRunnable(TAG, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (msgList != null && msgList.size() > 0 && shouldTrackMessage(msgList.get(0))) {
                                List<String> uuids = new ArrayList<>();
                                for (DefaultImplMessage msg : msgList) {
                                    uuids.add(msg.getUuid());
                                }
                                // The whole batch is stamped with the first message's time, so a
                                // batch starts one cooldown rather than one per message.
                                markMessagesFinished(Long.valueOf(msgList.get(0).getSessionId()), msgList.get(0).getDialogId(), uuids, msgList.get(0).getTime());
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                });

            }

            @Override
            public void sendBundledMsgsFail(List<DefaultImplMessage> msgList, int errCode, String errMsg) {
                super.sendBundledMsgsFail(msgList, errCode, errMsg);
                ExecutorsManager.submitSingleRunnable(TAG, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // For a failed batch the uuids are cleared with -1, so, as with a
                            // single failure, no cooldown is recorded.
                            if (msgList != null && msgList.size() > 0 && msgList != null && msgList.size() > 0 && shouldTrackMessage(msgList.get(0))) {
                                List<String> uuids = new ArrayList<>();
                                for (DefaultImplMessage msg : msgList) {
                                    uuids.add(msg.getUuid());
                                }
                                markMessagesFinished(Long.valueOf(msgList.get(0).getSessionId()), msgList.get(0).getDialogId(), uuids, -1);
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                });

            }
        };

        // release removes this exact listener object from the same MsgCenter, so the field must
        // not be replaced after registration.
        MsgCenter.getInstance(groupId, false).addOnMsgCenterListener(messageListener);

    }

    /**
     * 群权限更新后  把当前所有监听器交给控制器刷新
     *
     * @param groupId
     */
    private void syncListeners(long groupId) {

        // Nothing is done without a controller for the group. Otherwise every listener from every
        // dialog of the group is flattened into one list for refreshTeamSettings; failures are
        // logged.
        if (groupId <= 0L || !sendStates.containsKey(groupId)) {
            return;
        }
        try {
            if (listeners.containsKey(groupId)) {
                List<SlowSendListener> dialogIds = new ArrayList<>();
                Map<String, Map<SlowSendListener, Integer>> dms = listeners.get(groupId);
                for (Map<SlowSendListener, Integer> ms : dms.values()) {
                    for (SlowSendListener sl : ms.keySet()) {
                        dialogIds.add(sl);
                    }
                }
                sendStates.get(groupId).refreshTeamSettings(dialogIds);
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }


    }

    /**
     * Handles own messages that arrive by push. The dialog's last send time only moves forward:
     * with a stored time of 10_000, a message at 12_000 updates, notifies and persists, while one
     * at 9_000 is ignored. isSlowModeEnabled creates the controller lazily for a positive id, so
     * the containsKey test that follows it holds.
     */
    private void onMessageReceived(DefaultImplMessage msg) {
        ExecutorsManager.submitSingleRunnable(TAG, new Runnable() {
            @Override
            public void run() {
                if (!shouldTrackMessage(msg)) {
                    return;
                }
                try {
                    long groupId = Long.valueOf(msg.getSessionId());
                    String dialogId = msg.getDialogId();

                    if (isSlowModeEnabled(groupId)
                            && sendStates.containsKey(groupId)
                            && msg.getTime() > sendStates.get(groupId).getLastSendTime(dialogId)) {
                        sendStates.get(groupId).updateLastSendTime(dialogId, msg.getTime());
                        notifyListeners(groupId);
                        persistLastSendTime(groupId, dialogId, msg.getTime());
                    }

                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

    }

    /**
     * The controller re-reads its interval, then listeners are told to refresh. When the new
     * interval is zero or less, a group cooldown of 0 is persisted; time 0 passes
     * persistGroupCooldown's gate even with slow mode now off, so the saved value is just the
     * refreshed interval.
     */
    private void onSendIntervalUpdated(long groupId, int updatedTime) {

        if (sendStates.containsKey(groupId)) {
            SlowSendController controller = sendStates.get(groupId);
            if (controller != null) {
                sendStates.get(groupId).refreshSendInterval();
            }

            if (updatedTime <= 0) {
                persistGroupCooldown(groupId, 0);
            }

            notifyListeners(groupId);
        }

    }

    /**
     * Deleted messages are removed from the pending uuid set of the controller keyed by the
     * conversation's getReadTime value, the same key isMessageRestricted uses.
     */
    private void onMessageDeleted(String dialogId, List<String> uuids, boolean duibanoDelet) {

        ExecutorsManager.submitSingleRunnable(TAG, new Runnable() {
            @Override
            public void run() {
                try {
                    Conversation conversation = ConversationRouter.getInstance(groupId).getConversation(dialogId, true);

                    if (conversation != null && sendStates.containsKey(conversation.getReadTime())) {
                        sendStates.get(conversation.getReadTime()).removeExemptUsers(dialogId, uuids);
                    }

                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });


    }

    /**
     * Returns false for missing, non-group or non-positive conversations. A subscribe state of 2
     * gives true and 1 gives false without a lookup; any other value fetches group info and blocks
     * until a callback counts the latch down. Every caller reaches this through shouldTrackMessage
     * on the TAG executor.
     */
    private boolean isAnonymousGroup(Conversation conversation) {

        if (conversation == null || !conversation.isGroupChat()) {
            return false;
        }
        if (conversation.getReadTime() <= 0L) {
            return false;
        }
        int subscribeState = conversation.getSubscribeState();

        if (subscribeState == 2) {
            return true;
        }
        if (subscribeState == 1) {
            return false;
        }

        CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the anonymous callback hand its result back; an error callback
        // leaves it false.
        final boolean[] ishasData = {false};
        try {

            TeamUtils.getGroupInfoAsync(conversation.getUserId(), (int) conversation.getReadTime(), new GroupManager.GroupInfoCallback<Void>() {
                @Override
                public void onGroupInfoGetSuccess(IMTeam imTeam, Object unused) {
                    ishasData[0] = imTeam.isAnonymous();
                    latch.countDown();
                }

                @Override
                public void onGroupInfoGetError(String errmsg) {
                    latch.countDown();
                }
            });

            latch.await();
            return ishasData[0];
        } catch (InterruptedException e) {
            LogUtils.logException(e);

        }

        return false;
    }

    /**
     * In an anonymous group, sender identity is decided by SignalManager. In any other group the
     * sender must equal this instance's id, and a missing conversation gives false.
     */
    private boolean isSelfSender(Long senderId, String dialogId) {

        if (senderId == null || senderId <= 0L || TextUtils.isEmpty(dialogId)) {
            return false;
        }

        Conversation conversation = ConversationRouter.getInstance(groupId).getConversation(dialogId, true);

        if (conversation != null) {
            if (isAnonymousGroup(conversation)) {
                return SignalManager.getInstance(groupId).isIdentityVerified(senderId);

            } else {
                if (senderId == groupId) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * 检测消息是否被追踪
     *
     * @return
     */
    private boolean shouldTrackMessage(DefaultImplMessage msg) {
        // Conditions short-circuit left to right, so Long.valueOf only sees non-empty ids. A
        // non-numeric id throws NumberFormatException, which every caller catches and logs. The
        // sender test runs last because it may block on a network lookup.
        return msg != null
                && !TextUtils.isEmpty(msg.getSessionId())
                && Long.valueOf(msg.getSessionId()) > 0
                && !msg.isNotVisible(false)
                && msg.getMsgTypeEnum() != MsgTypeEnum.system
                && msg.getMsgTypeEnum() != MsgTypeEnum.removke
                && !TextUtils.isEmpty(msg.getFromUserId())
                && isSelfSender(Long.valueOf(msg.getFromUserId()), msg.getDialogId());
    }

    // 通知监听器慢速状态变化

    private void notifyListeners(long groupId) {

        // Calls onSlowModeChanged on every listener of every dialog in the group, on whatever
        // thread called this. It does nothing unless the group has both a controller and
        // registered listeners.
        if (!sendStates.containsKey(groupId) || !listeners.containsKey(groupId)) {
            return;
        }

        Map<String, Map<SlowSendListener, Integer>> dms = listeners.get(groupId);
        if (dms != null) {

            for (Map<SlowSendListener, Integer> ms : dms.values()) {
                for (SlowSendListener sl : ms.keySet()) {
                    sl.onSlowModeChanged();
                }
            }
        }

    }

    /**
     * Detaches both event subscriptions and the message listener, stops the timer and empties both
     * maps. Afterwards the instance no longer updates, so destroy also drops it from INSTANCES.
     */
    private void release() {
        if (groupId < 0) {
            return;
        }
        EventActionManager.removeObserver(eventSubscriber);
        EventBus.getInstance().unsubscribe("GROUP-MY-PERMISSION-UPDATED", observerKey);


        MsgCenter.getInstance(groupId, false).removeOnMsgCenterListener(messageListener);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (sendStates != null) {
            sendStates.clear();
        }

        if (listeners != null) {
            listeners.clear();
        }

    }

    /**
     * 释放并移除对应实例
     */
    public static void destroy(Long groupId) {
        // Releases before removing, so a caller of getInstance after this gets a fresh instance
        // with new subscriptions and timer.
        if (groupId != null && INSTANCES.containsKey(groupId)) {
            INSTANCES.get(groupId).release();
            INSTANCES.remove(groupId);
        }
    }

    /**
     * A controller is only created for a positive group id. A non-empty dialog then gets its own
     * send record. A null or empty dialog, as the permission getters pass, creates just the
     * controller.
     */
    private void ensureState(long groupId, String dialogId) {

        if (groupId > 0) {
            if (!sendStates.containsKey(groupId)) {
                sendStates.put(groupId, new SlowSendController(this.groupId, groupId));
            }
        }

        if (!TextUtils.isEmpty(dialogId)) {
            SlowSendController controller = sendStates.get(groupId);

            if (controller != null) {
                if (!controller.hasSendRecord(dialogId)) {
                    controller.createSendRecord(dialogId);
                }
            }
        }
    }

    /**
     * 保存每一个消息时间
     *
     * @param time
     */
    private void persistLastSendTime(long groupId, String dialogId, long time) {
        // Saves the dialog's slow-mode end time as time plus the controller interval. A time of
        // zero or less always passes; this is the reset path from updateCountdowns, where with an
        // interval of 30_000 the saved value is 30_000. A positive time is saved only while slow
        // mode is on.
        if (time <= 0 || isSlowModeEnabled(groupId)) {
            SlowSendController controller = sendStates.get(groupId);
            if (controller != null) {
                ConversationRouter.getConversationStore(this.groupId).saveSlowModeEndTime(dialogId, time + controller.sendInterval);
            }
        }
    }

    /**
     * 时间间隔时间设定
     *
     * @param time
     */
    private void persistGroupCooldown(long groupId, long time) {

        // Same gate as persistLastSendTime, but the end time is saved for the whole group rather
        // than for one dialog.
        if (time <= 0 || isSlowModeEnabled(groupId)) {
            SlowSendController controller = sendStates.get(groupId);
            if (controller != null) {
                ConversationRouter.getConversationStore(this.groupId).saveGroupSlowModeEndTime(groupId, time + controller.sendInterval);
            }
        }

    }

    /**
     * Pending uuids are only tracked when the group already has a controller with slow mode on.
     * The add is queued again on the executor, so it runs after the task that called this.
     */
    private void markMessagesSent(long groupId, String dialogId, List<String> uuids) {

        if (uuids == null || groupId <= 0) {
            return;
        }

        if (!sendStates.containsKey(groupId)) {
            return;
        }
        SlowSendController controller = sendStates.get(groupId);
        if (controller != null && controller.slowSendEnabled) {

            ExecutorsManager.submitSingleRunnable(TAG, new Runnable() {
                @Override
                public void run() {
                    try {
                        sendStates.get(groupId).addExemptUsers(dialogId, uuids);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

        }

    }

    /**
     * Creates the controller and send record when the group has none, then defers to the
     * controller's own limit test; no controller gives false.
     */
    private boolean isMessageLimitReached(long groupId, String dialogId) {

        if (!sendStates.containsKey(groupId)) {
            ensureState(groupId, dialogId);
        }

        // 获取发送列表
        SlowSendController controller = sendStates.get(groupId);
        if (controller != null) {
            return controller.isLimited(dialogId);
        }

        return false;
    }


    /**
     * 刷新倒计时
     *
     * @param currentTimeMillis
     */
    private void updateCountdowns(long currentTimeMillis) {

        // Only groups with registered listeners are visited, and only their listened dialogs.
        // Ticks continue until 2000 after the end time. For example, with sendTime 10_000,
        // interval 5_000 and now 16_500, mSeconds is -1_500: the tick fires and, being ≤ 0, resets
        // the last send time to 0. On the next pass mSeconds is far below -2000, so ticks stop.
        for (Long groupId : listeners.keySet()) {  // 遍历所有的群
            // 执行操作
            if (sendStates.containsKey(groupId)) {
                boolean slowEnabled = false;
                int interval = 0;
                SlowSendController controller = sendStates.get(groupId);
                slowEnabled = controller.slowSendEnabled;
                interval = controller.sendInterval;
                for (String dialogId : listeners.get(groupId).keySet()) {
                    long sendTime = sendStates.get(groupId).getLastSendTime(dialogId);
                    long mSeconds = sendTime + interval - currentTimeMillis;
                    // 大于 -2000 时通知

                    if (slowEnabled && mSeconds > -2000) {

                        // 通知
                        Map<SlowSendListener, Integer> dialogListeners = listeners.get(groupId).get(dialogId);
                        if (dialogListeners != null) {
                            for (SlowSendListener listener : dialogListeners.keySet()) {
                                listener.onCountdownTick();
                            }
                        }

                        if (mSeconds <= 0) {
                            // markMessagesFinished updates under the same lock. Comparing with the
                            // value read earlier keeps a send stamped between the read and this
                            // reset from being wiped.
                            synchronized (controller) {
                                if (controller.getLastSendTime(dialogId) == sendTime) {
                                    sendStates.get(groupId).updateLastSendTime(dialogId, 0);
                                    persistLastSendTime(groupId, dialogId, 0);
                                }
                            }
                        }
                    }
                }

            }

        }


    }

    static {
        // Prepares the executor under TAG when the class loads, before any instance submits work
        // to it.
        ExecutorsManager.preloadExecutor(TAG, 1);
    }

    // 监听回调
    public interface SlowSendListener {
        /**
         * 慢速状态更新
         */
        public abstract void onSlowModeChanged();

        /**
         * 倒计时
         */
        public abstract void onCountdownTick();

        /**
         * 全员禁言变更
         *
         * @param muteAll
         */
        public abstract void onMuteAllChanged(boolean muteAll);

        /**
         * 发布文件
         *
         * @param allowSendAll
         */
        public abstract void onFileAllowedChanged(boolean allowSendAll);

        /**
         * 图片和视频都不允许
         *
         * @param allow
         */
        public abstract void onMediaRestrictionChanged(boolean allow);

        /**
         * 发布音乐
         */
        public abstract void onMusicAllowedChanged(boolean allow);

        /**
         * 发布音频消息
         */
        public abstract void onAudioAllowedChanged(boolean allow);

        /**
         * 发布图片或者gif
         */
        public abstract void onImageAllowedChanged(boolean allow);

        /**
         * 发视频
         */
        public abstract void onVideoAllowedChanged(boolean allow);

        /**
         * 发送表情
         */
        public abstract void onStickerAllowedChanged(boolean allow);

        /**
         * 投票发送
         */
        public abstract void onPollAllowedChanged(boolean allow);

        /**
         * 发布抽奖
         */
        public abstract void onLotteryAllowedChanged(boolean allow);

        /**
         * 文件和音乐都不允许
         */
        public abstract void onDocumentRestrictionChanged(boolean allow);
    }


    /**
     * Returns null for ids of zero or less. Creation is double-checked under a class lock so each
     * id gets one instance. Because the constructor registers subscriptions and starts a timer,
     * every id obtained here should eventually pass through destroy.
     */
    public static SlowSendManager getInstance(long groupId) {

        if (groupId <= 0L) {
            return null;
        }

        if (!INSTANCES.containsKey(groupId)) {
            synchronized (PinBlackManager.class) {
                if (!INSTANCES.containsKey(groupId)) {
                    INSTANCES.put(groupId, new SlowSendManager(groupId));
                }
            }
        }

        return INSTANCES.get(groupId);
    }

    /**
     * With slow mode on, the uuids leave the pending set. A positive sendTime then becomes the
     * last send time under the controller lock and is persisted, and listeners are notified either
     * way. With slow mode off, the pending set is cleared entirely; a missing controller there
     * throws, and the exception is logged.
     */
    private void markMessagesFinished(long groupId, String dialogId, List<String> uuids, long sendTime) {

        if (groupId <= 0 || uuids == null) {
            return;
        }
        try {

            ExecutorsManager.submitSingleRunnable(TAG, new Runnable() {
                @Override
                public void run() {

                    try {
                        if (isSlowModeEnabled(groupId)) {
                            SlowSendController controller = sendStates.get(groupId);
                            if (controller != null) {
                                controller.removeExemptUsers(dialogId, uuids);
                                if (sendTime > 0L) {
                                    synchronized (controller) {
                                        controller.updateLastSendTime(dialogId, sendTime);
                                    }
                                }
                                notifyListeners(groupId);
                            }
                            if (sendTime > 0L) {
                                persistLastSendTime(groupId, dialogId, sendTime);
                            }
                        } else {
                            sendStates.get(groupId).clearExemptUsers();

                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                }
            });
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    /**
     * 群内该消息类型的权限检查
     *
     * @param messageType
     * @return
     */
    public boolean isTeamFeatureAllowed(int messageType) {
        // A type of zero or less is rejected without consulting GroupOperationCallbacks.
        return messageType > 0 && GroupOperationCallbacks.getInstance().hasSendMsgPermissionInGroup(groupId, messageType);
    }

    /**
     * 开关情况
     *
     * @param messageType
     * @return
     */
    public boolean isTeamFeatureEnabled(int messageType) {
        return messageType > 0 && GroupOperationCallbacks.getInstance().hasSendMsgPermissionInGroupGlobal(groupId, messageType);
    }


    /**
     * 获取群成员类型   群管理员、拥有者
     *
     * @param memberId
     * @return
     */
    public boolean isOwnerOrManager(long memberId) {
        // The member id is narrowed to int for the lookup; a missing member gives false.
        if (memberId <= 0) {
            return false;
        }
        IMTeamMember teamMember = GroupMemberUtils.getSelfMemberByGroupId(groupId, (int) memberId);

        if (teamMember != null &&
                (teamMember.getMemberType() == TeamMemberType.Owner.getValue() || teamMember.getMemberType() == TeamMemberType.Manager.getValue())) {
            return true;
        }
        return false;
    }

    /**
     * 仅仅Owner
     *
     * @param memberId
     * @return
     */
    public boolean isOwner(long memberId) {
        if (memberId <= 0) {
            return false;
        }
        IMTeamMember teamMember = GroupMemberUtils.getSelfMemberByGroupId(groupId, (int) memberId);

        if (teamMember != null && teamMember.getMemberType() == TeamMemberType.Owner.getValue()) {
            return true;
        }
        return false;
    }


    /**
     * 是否发布文档
     *
     * @param memberId
     * @return
     */
    public boolean isFileAllowed(long memberId) {

        // For positive ids the controller is created on first use and its allowNotify flag
        // returned; ids of zero or less give true. The getters below follow the same pattern, each
        // reading a different controller flag.
        boolean isFile = true;
        if (memberId > 0) {

            if (!sendStates.containsKey(memberId)) {  // 第一次初始化
                ensureState(memberId, null);
            }

            SlowSendController controller = sendStates.get(memberId);
            isFile = controller.allowNotify;

        }

        return isFile;
    }

    /**
     * 是否发布抽奖
     *
     * @param memberId
     * @return
     */
    public boolean isLotteryAllowed(long memberId) {

        boolean isFile = true;
        if (memberId > 0) {

            if (!sendStates.containsKey(memberId)) {  // 第一次初始化
                ensureState(memberId, null);
            }

            SlowSendController controller = sendStates.get(memberId);
            isFile = controller.allowSendAll;
        }
        return isFile;
    }

    /**
     * Unlike most of the getters, this one defaults to false and reads allowInvite.
     */
    public boolean isMuteAllEnabled(long memberId) {
        boolean isFile = false;
        if (memberId > 0) {

            if (!sendStates.containsKey(memberId)) {  // 第一次初始化
                ensureState(memberId, null);
            }

            SlowSendController controller = sendStates.get(memberId);
            isFile = controller.allowInvite;
        }
        return isFile;
    }

    /**
     * 是否发布音乐
     *
     * @param memberId
     * @return
     */
    public boolean isMusicAllowed(long memberId) {

        boolean isMusic = true;
        if (memberId > 0) {
            if (!sendStates.containsKey(memberId)) {  // 第一次初始化
                ensureState(memberId, null);
            }
            SlowSendController controller = sendStates.get(memberId);
            isMusic = controller.allowMemberMute;

        }

        return isMusic;
    }

    /**
     * 是否发布图片
     *
     * @param memberId
     * @return
     */
    public boolean isImageAllowed(long memberId) {

        boolean isMusic = true;
        if (memberId > 0) {
            if (!sendStates.containsKey(memberId)) {  // 第一次初始化
                ensureState(memberId, null);
            }
            SlowSendController controller = sendStates.get(memberId);
            isMusic = controller.allowUpdateInfo;
        }


        return isMusic;
    }

    /**
     * 是否发送静态贴纸
     *
     * @param memberId
     * @return
     */
    public boolean isStickerAllowed(long memberId) {

        boolean isMusic = true;
        if (memberId > 0) {
            if (!sendStates.containsKey(memberId)) {  // 第一次初始化
                ensureState(memberId, null);
            }
            SlowSendController controller = sendStates.get(memberId);
            isMusic = controller.allowPin;
        }

        return isMusic;
    }

    /**
     * 是否发布视频
     *
     * @param memberId
     * @return
     */
    public boolean isVideoAllowed(long memberId) {

        boolean isMusic = true;
        if (memberId > 0) {
            if (!sendStates.containsKey(memberId)) {  // 第一次初始化
                ensureState(memberId, null);
            }

            SlowSendController controller = sendStates.get(memberId);
            isMusic = controller.allowTop;

        }

        return isMusic;
    }

    /**
     * 发布音频消息
     *
     * @param memberId
     * @return
     */
    public boolean isAudioAllowed(long memberId) {

        boolean isMusic = true;
        if (memberId > 0) {
            if (!sendStates.containsKey(memberId)) {  // 第一次初始化
                ensureState(memberId, null);
            }

            SlowSendController controller = sendStates.get(memberId);
            isMusic = controller.allowReadReceipt;
        }

        return isMusic;
    }

    /**
     * 投票发布
     *
     * @param memberId
     * @return
     */
    public boolean isPollAllowed(long memberId) {

        boolean isMusic = true;
        if (memberId > 0) {
            if (!sendStates.containsKey(memberId)) {  // 第一次初始化
                ensureState(memberId, null);
            }

            SlowSendController controller = sendStates.get(memberId);
            isMusic = controller.allowSendVideo;
        }

        return isMusic;
    }

    /**
     * 是否开启慢速模式
     *
     * @param memberId
     * @return
     */
    public boolean isSlowModeEnabled(long memberId) {

        // Defaults to false. Because it creates the controller lazily, callers can rely on
        // sendStates holding the group afterwards when the id is positive.
        boolean isMusic = false;
        if (memberId > 0) {
            if (!sendStates.containsKey(memberId)) {  // 第一次初始化
                ensureState(memberId, null);
            }
            SlowSendController controller = sendStates.get(memberId);
            isMusic = controller.slowSendEnabled;
        }
        return isMusic;
    }

    /**
     * // 全部禁制相关  (媒体相关控制)
     *
     * @param memberId
     * @return
     */
    public boolean isMediaRestricted(long memberId) {
        // True only when both images and videos are disallowed; either one allowed gives false.
        return !isImageAllowed(memberId) && !isVideoAllowed(memberId);
    }

    /**
     * // 全部禁制相关
     *
     * @param memberId
     * @return
     */
    public boolean isDocumentRestricted(long memberId) {
        // True only when both the file flag and the music flag are off.
        return !isFileAllowed(memberId) && !isMusicAllowed(memberId); // 综合音乐 && 综合文档
    }

    /**
     * 是否隐藏群成员
     *
     * @param memberId
     * @return
     */
    public boolean isMembersHidden(long memberId) {
        // True only when the group hides members and this member is neither owner nor manager; a
        // missing group gives false.
        IMTeam team = GroupManager.getInstance().getGroup(this.groupId,memberId);
        boolean isManager = false;

        if (team != null && team.isHideMembers()) {

            if (isOwnerOrManager(memberId)) {
                isManager = false;

            } else {
                isManager = true;
            }
        }
        return isManager;
    }

    /**
     * 检测消息类型是否受群权限限制
     *
     * @param msg
     * @return
     */
    public boolean isMessageRestricted(DefaultImplMessage msg) {

        // Returns true when the group's controller forbids this message's type. An image is judged
        // by allowPin if it came from the emoji panel, otherwise by allowUpdateInfo. A music file
        // is blocked by allowMemberMute first; if that flag allows it, the generic file rule still
        // applies through allowNotify. Missing dialog, conversation or controller gives false.
        if (msg == null) {
            return false;
        }
        String dialogId = msg.getDialogId();

        if (TextUtils.isEmpty(dialogId)) {
            return false;
        }

        Conversation conversation = ConversationRouter.getInstance(groupId).getConversation(dialogId, false);

        if (conversation != null && conversation.isGroupChat() && sendStates.containsKey(conversation.getReadTime())) {
            SlowSendController controller = sendStates.get(conversation.getReadTime());
            int msgTypeEnum = msg.getMsgTypeEnum().getValue();

            if (msgTypeEnum == MsgTypeEnum.image.getValue()) {    // 图片和表情面板发出的GIF使用不同权限
                if (msg.isSendFromEmojPanel) {
                    return !controller.allowPin;
                } else {
                    return !controller.allowUpdateInfo;
                }
            } else if (msgTypeEnum == MsgTypeEnum.video.getValue() && !controller.allowTop) {
                return true;
            } else if (msgTypeEnum == MsgTypeEnum.file.getValue() && msg.isMusicFile() && !controller.allowMemberMute) {
                return true;
            } else if (msgTypeEnum == MsgTypeEnum.file.getValue() && !controller.allowNotify) {
                return true;

            } else if (msgTypeEnum == MsgTypeEnum.audio.getValue() && !controller.allowReadReceipt) {
                return true;

            } else if (msgTypeEnum == MsgTypeEnum.sticker.getValue() && !controller.allowPin) {
                return true;

            } else if (msgTypeEnum == MsgTypeEnum.poll.getValue() && !controller.allowSendVideo) {
                return true;

            } else if (msgTypeEnum == MsgTypeEnum.lottery.getValue() && !controller.allowSendAll) {
                return true;

            }

        }


        return false;
    }

    /**
     * 针对单个群聊监听
     *
     * @param groupId
     * @param listener
     */
    public void addListener(long groupId, String dialogId, SlowSendListener listener) {
        // Creates state first so the getters below read a real controller, registers the listener,
        // then pushes every permission value once so a new listener starts in sync.
        // onSlowModeChanged and onCountdownTick are not called here.
        if (groupId > 0L) {
            ensureState(groupId, dialogId);
            if (!TextUtils.isEmpty(dialogId) && listener != null) {

                if (!listeners.containsKey(groupId)) { // 第一次群监听的时候
                    listeners.put(groupId, new ConcurrentHashMap<>());
                }

                if (!listeners.get(groupId).containsKey(dialogId)) {
                    listeners.get(groupId).put(dialogId, new ConcurrentHashMap<>());
                }

                listeners.get(groupId).get(dialogId).put(listener, 1);


                // 立即回调一次当前状态
                listener.onMuteAllChanged(isMuteAllEnabled(groupId));
                listener.onMediaRestrictionChanged(isMediaRestricted(groupId));
                listener.onDocumentRestrictionChanged(isDocumentRestricted(groupId));
                listener.onImageAllowedChanged(isImageAllowed(groupId));
                listener.onVideoAllowedChanged(isVideoAllowed(groupId));
                listener.onMusicAllowedChanged(isMusicAllowed(groupId));
                listener.onFileAllowedChanged(isFileAllowed(groupId));
                listener.onAudioAllowedChanged(isAudioAllowed(groupId));
                listener.onStickerAllowedChanged(isStickerAllowed(groupId));
                listener.onLotteryAllowedChanged(isLotteryAllowed(groupId));
                listener.onPollAllowedChanged(isPollAllowed(groupId));

            }
        }


    }

    /**
     * 移除监听
     *
     * @param listener
     */
    public void removeListener(long groupId, String dialogId, SlowSendListener listener) {
        // An emptied dialog entry is removed so updateCountdowns stops visiting it; the group
        // entry stays even when it becomes empty.
        if (TextUtils.isEmpty(dialogId) || listener == null) {
            return;
        }

        if (!listeners.containsKey(groupId)) {
            return;
        }

        if (listeners.containsKey(groupId) && listeners.get(groupId).containsKey(dialogId)) {
            listeners.get(groupId).get(dialogId).remove(listener);
            if (listeners.get(groupId).get(dialogId).size() == 0) {
                listeners.get(groupId).remove(dialogId);
            }
        }
    }

    /**
     * @param groupId
     * @param msgs
     * @param textMsg 附带的文字消息  非空时计入发送条数
     * @return
     */
    public boolean canSendBatch(long groupId, String dialogId, List<DefaultImplMessage> msgs, String textMsg) {

        // Any accompanying text counts as one more message: three images plus text gives a size of
        // 4. A null or empty list, an empty dialog or a negative group returns false, meaning not
        // blocked.
        if (groupId >= 0 && !TextUtils.isEmpty(dialogId)) {
            int size = 0;
            boolean hasMusic = false;
            if (msgs != null && msgs.size() > 0) {
                if (TextUtils.isEmpty(textMsg)) {
                    size = msgs.size();
                } else {
                    size = msgs.size() + 1;
                }
                List<MsgTypeEnum> messageType = new ArrayList<>();
                for (DefaultImplMessage msg : msgs) {
                    messageType.add(msg.getMsgTypeEnum());
                    if (msg.isMusicFile()) {
                        hasMusic = true;
                    }
                }
                return checkSendPermission(groupId, dialogId, size, messageType, hasMusic);
            }

        }

        return false;

    }


    /**
     * Single-type shortcut with the music flag off, so only the file permission applies to music
     * files sent this way.
     */
    public boolean canSend(long groupId, String dialogId, int messageSize, MsgTypeEnum messageType) {
        return canSendWithMusic(groupId, dialogId, messageSize, messageType, false);
    }

    /**
     * 权限控制
     *
     * @param messageType
     * @return
     */
    public boolean canSendWithMusic(long groupId, String dialogId, int messageSize, MsgTypeEnum messageType, boolean hasMusic) {
        List<MsgTypeEnum> types = new ArrayList<>();
        types.add(messageType);
        return checkSendPermission(groupId, dialogId, messageSize, types, hasMusic);

    }


    /**
     * Returns true when the send must be blocked, after showing a toast, and false when it may go
     * ahead. A non-group or missing conversation returns false. Type permissions are tested in a
     * fixed order and the first failure decides the toast; slow mode is checked only after all of
     * them pass. Any exception is logged and treated as not blocked.
     */
    public boolean checkSendPermission(long groupId, String dialogId, int messageSize, List<MsgTypeEnum> messageType, boolean hasMusic) {

        if (groupId <= 0L) {
            return false;
        }

        Conversation conversation = ConversationRouter.getInstance(this.groupId).getConversation(dialogId, true);

        if (conversation == null || !conversation.isGroupChat()) {
            return false;
        }

        try {

            if (!sendStates.containsKey(groupId)) {
                ensureState(groupId, dialogId);
            }

            if (!isImageAllowed(groupId) && messageType.contains(MsgTypeEnum.image)) {
                PopTipUtils.showShortToast(ApplicationUtil.getResString(R.string.send_photos_permissions_tip), true);
                return true;
            }
            if (!isVideoAllowed(groupId) && messageType.contains(MsgTypeEnum.video)) {
                PopTipUtils.showShortToast(ApplicationUtil.getResString(R.string.send_videos_permissions_tip), true);
                return true;
            }
            if (!isMusicAllowed(groupId) && hasMusic) {
                PopTipUtils.showShortToast(ApplicationUtil.getResString(R.string.send_music_permissions_tip), true);
                return true;
            }
            if (!isFileAllowed(groupId) && messageType.contains(MsgTypeEnum.file)) {
                PopTipUtils.showShortToast(ApplicationUtil.getResString(R.string.send_files_permissions_tip), true);
                return true;
            }

            if (!isStickerAllowed(groupId) && messageType.contains(MsgTypeEnum.sticker)) {
                PopTipUtils.showShortToast(ApplicationUtil.getResString(R.string.group_permissions_stiker_tip), true);
                return true;
            }

            if (!isAudioAllowed(groupId) && messageType.contains(MsgTypeEnum.audio)) {
                PopTipUtils.showShortToast(ApplicationUtil.getResString(R.string.send_voice_permissions_tip), true);
                return true;
            }

            if (!isPollAllowed(groupId) && messageType.contains(MsgTypeEnum.poll)) {
                PopTipUtils.showShortToast(ApplicationUtil.getResString(R.string.group_permissions_poll_tip), true);
                return true;

            }

            if (!isLotteryAllowed(groupId) && messageType.contains(MsgTypeEnum.lottery)) {
                PopTipUtils.showShortToast(ApplicationUtil.getResString(R.string.send_lottery_permissions_tip), true);
                return true;
            }

            if (isSlowModeEnabled(groupId)) {

                int state = getSlowModeState(groupId, dialogId);
                if (state == STATE_LIMITED) {
                    PopTipUtils.showShortToast(ApplicationUtil.getResString(R.string.group_permissions_slowmode_tip_03), true);
                    return true;
                } else if (state == STATE_ALLOWED && messageSize > 1) { // 只放行一条
                    PopTipUtils.showShortToast(ApplicationUtil.getResString(R.string.group_permissions_slowmode_tip_03), true);
                    return true;

                } else if (state == STATE_WAITING) {
                    // If the wait has run out since getSlowModeState read it, time is 0 and the
                    // send is allowed. For a wait of 75_000 ms the toast shows 01:15.
                    long time = SlowSendManager.getInstance(this.groupId).getWaitMillis(groupId, dialogId);
                    if (time > 0) {
                        SimpleDateFormat timer = new SimpleDateFormat("mm:ss");
                        timer.setTimeZone(TimeZone.getTimeZone("UTC")); // 按时长格式化  不受本地时区偏移影响
                        PopTipUtils.showShortToast(String.format(ApplicationUtil.getResString(R.string.group_slowmode_tip), timer.format(time)), true);
                        return true;
                    }

                }
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return false;
    }

    /**
     * 只有单个消息的检测
     *
     * @param groupId
     * @param dialogId
     * @return
     */
    public boolean checkSlowMode(long groupId, String dialogId) {

        // Same slow-mode checks as checkSendPermission without the type checks or the batch-size
        // rule. A group id of 0 passes the first test, but isSlowModeEnabled gives false for it,
        // so the result is false.
        if (groupId < 0 || TextUtils.isEmpty(dialogId)) {
            return false;
        }
        try {

            if (!sendStates.containsKey(groupId)) {
                ensureState(groupId, dialogId);
            }

            if (isSlowModeEnabled(groupId)) {

                int state = getSlowModeState(groupId, dialogId);
                if (state == STATE_LIMITED) {
                    PopTipUtils.showShortToast(ApplicationUtil.getResString(R.string.group_permissions_slowmode_tip_03), true);
                    return true;
                } else if (state == STATE_WAITING) {
                    long time = SlowSendManager.getInstance(this.groupId).getWaitMillis(groupId, dialogId);
                    if (time > 0) {
                        SimpleDateFormat timer = new SimpleDateFormat("mm:ss");
                        timer.setTimeZone(TimeZone.getTimeZone("UTC")); // 按时长格式化  不受本地时区偏移影响
                        PopTipUtils.showShortToast(String.format(ApplicationUtil.getResString(R.string.group_slowmode_tip), timer.format(time)), true);
                        return true;
                    }

                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return false;

    }

    /**
     * 计算信息发送倒计时
     *
     * @param groupId
     * @param dialogId
     * @return
     */
    public long getWaitMillis(long groupId, String dialogId) {
        // Ensures the controller and send record, then returns the controller's remaining wait for
        // the dialog; no controller gives 0.
        if (!sendStates.containsKey(groupId)) {
            ensureState(groupId, dialogId);
        }
        // 获取发送列表
        SlowSendController controller = sendStates.get(groupId);

        if (controller != null) {
            return controller.getRemainingWaitTime(dialogId);
        }

        return 0;
    }

    /**
     * 获取当前状态  看上面的标记位
     *
     * @param memberId
     * @param dialogId
     * @return
     */
    public int getSlowModeState(long memberId, String dialogId) {

        // Wait is checked before the limit, so a dialog still cooling down reports WAITING even if
        // it is also limited.
        if (!isSlowModeEnabled(memberId)) { // 关闭状态
            return STATE_OFF;
        }

        // 获取发送列表
        long waitTime = getWaitMillis(memberId, dialogId);

        if (waitTime > 0) {  // 等待中
            return STATE_WAITING;

        } else if (isMessageLimitReached(memberId, dialogId)) {
            return STATE_LIMITED;  // 受限状态

        } else {
            return STATE_ALLOWED; // 被允许状态
        }

    }

    /**
     * 慢速模式的发送间隔
     *
     * @param memberId
     * @return
     */
    public int getSlowModeSeconds(long memberId) {

        // Returns the controller's interval, the same value added to send times when end times are
        // persisted; ids of zero or less give 0.
        if (memberId > 0) {
            if (!sendStates.containsKey(memberId)) {  // 第一次初始化
                ensureState(memberId, null);
            }

            SlowSendController controller = sendStates.get(memberId);
            return controller.sendInterval;
        }
        return 0;

    }


}
