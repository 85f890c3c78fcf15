/*
 * Runs end-to-end message encryption and decryption for one account on top of the libsignal
 * stores, with one instance per user id kept in a static map. Incoming messages enter through
 * enqueueDecrypt, which puts them in global and per-dialog queues. Up to six worker threads drain
 * those queues, taking the current dialog first. A task either decrypts or is parked in a waiter
 * map, keyed by dialog key version or by sender identity version, until a sync or key query on the
 * handler thread releases it. Outgoing messages go through encryptMsg into a per-dialog
 * DialogSession queue that runs one task at a time. Send errors arriving over the event bus
 * trigger key updates, syncs or resends to missing members; release stops the thread, fails parked
 * tasks and drops the instance.
 */
package com.im.chat.signal;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.DialogMessage;
import com.zenlenix.database.RowDriveNodeBean;
import com.zenlenix.database.RowIdentityKeyStore;
import com.zenlenix.database.RowSecureKey;
import com.zenlenix.greendaogen.RowSecureKeyDao;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.StringUtils2;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.group.util.TeamMemberUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.MsgFileUtil;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.RecentConversationKt;
import com.im.chat.signal.core.DeviceMessageGroup;
import com.im.chat.signal.core.IdentityDbStore;
import com.im.chat.signal.core.MessageCallback;
import com.im.chat.signal.core.ResultCallback;
import com.im.chat.signal.core.SignalEventListener;
import com.im.chat.signal.core.SignalKeyManager;
import com.im.chat.signal.core.SignalPrefs;
import com.im.chat.signal.core.SignalProtocolStoreImpl;
import com.im.chat.signal.core.SignalStore;
import com.im.common.dialog.NewLoginDialogManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.notice.NoticeManager3;
import com.im.common.notice.bean.NoticeBuilder;
import com.im.common.pbManageCenter.Packet;
import com.im.main.AutoUploadLog;
import com.im.main.MyApplication;
import com.im.model.message.ImContentData;
import com.im.status.UpdateStatusManager;
import com.im.user.paperkey.PaperKeyManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;
import com.lorrotor.utilities.BaseAndroidUtilities;

import im.Device;
import im.DeviceMessage;
import im.DialogKey;
import im.InvalidKeyErrorData;
import im.Key;
import im.MembersKeyMissingErrorData;
import im.MessageId;
import im.ReservedKeyBundles;
import im.SecureKey;
import im.UserKeyBundle;
import im.account.DeviceSecrets;
import im.content.Content;
import im.content.ReminderContent;
import im.user.GetKeyBundleResp;
import im.user.GetKeysResp;
import im.user.KeyQuery;
import im.user.KeyQueryResult;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.whispersystems.libsignal.DialogKeyVerUpdatedException;
import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;
import org.whispersystems.libsignal.ecc.ECPrivateKey;

import app.crypto.KeyBundle;
import app.crypto.KeyPairBundle;
import app.crypto.RegisteredIdentity;

/**
 * Instances come only from getInstance. The constructor leaves userInfo null for a non-positive
 * id, or for an id the account manager does not know or reports as 0. Such inactive instances are
 * never cached, and most public methods return early on them.
 */
public class SignalManager implements SignalConstants {
    private static final String LOG_TAG = "w";

    /**
     * Holds one manager per owner user id. Only instances whose userInfo is non-null are stored;
     * release removes the entry.
     */
    private static final Map<Long, SignalManager> INSTANCES = new ConcurrentHashMap<>();

    /**
     * Kept even when userInfo ends up null. postDecryptResult uses it for its login check.
     */
    private final long ownerUserId;
    /**
     * Non-null only for an active instance. keyManager is created in the same branch, so methods
     * that reach keyManager without checking userInfo need an active instance.
     */
    UserInfo userInfo;
    SignalKeyManager keyManager;
    /**
     * Topic stamped on every event sent by postSignalEvent, so listeners can tell this account's
     * signal events apart.
     */
    private String publisherKey;
    /**
     * The handler's single thread serializes the sync runnable, the key query runnable, device
     * refreshes and the key fetch helpers posted by the public async methods.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Wall-clock time at which the last sync reached onStart. decryptMessage compares a message
     * timestamp against it to decide whether another sync could still bring the missing key.
     */
    private long lastSyncTime;
    /**
     * Volatile because setCurrentDialogId may write it from one thread while decrypt workers read
     * it to choose which dialog to serve first.
     */
    private volatile String currentDialogId;
    /**
     * Both runnables are created lazily once and then reused, so removeCallbacks in
     * scheduleKeyQueryDelayed and release can find the posted instance.
     */
    private Runnable keyQueryRunnable;
    private Runnable syncRunnable;
    /**
     * Set on TCP connect together with update status 3. Whichever sync path finishes next clears
     * the flag and resets that status to false.
     */
    private boolean needCancelUpdate;
    /**
     * Number of live decrypt worker threads, capped at 6 by startDecryptWorker and
     * dispatchDecrypt.
     */
    private final AtomicInteger decryptWorkerCount = new AtomicInteger();
    /**
     * Encryption state per normalized dialog id, meaning the conversation's preview name or dialog
     * id.
     */
    private final Map<String, DialogSession> dialogSessions = new ConcurrentHashMap<>();
    /**
     * True from the first scheduleSync until drainPending, the early exit in handleFailure, or
     * release resets it. While it is true, later scheduleSync calls only queue their callbacks.
     */
    private final AtomicBoolean syncScheduled = new AtomicBoolean(false);
    /**
     * Global decrypt queues. Each task also sits in its dialog's DialogTaskQueue; whichever queue
     * a worker takes it from, the worker removes it from the other.
     */
    private final LinkedBlockingDeque<DecryptTask> decryptQueue = new LinkedBlockingDeque<>();
    private final LinkedBlockingDeque<DecryptTask> lowPriorityDecryptQueue = new LinkedBlockingDeque<>();
    private final ArrayList<Integer> loginNoticeIds = new ArrayList<>();
    /**
     * Events that arrived before the user database was ready. They are replayed at the start of
     * the next event handled after it becomes ready.
     */
    private final LinkedBlockingQueue<EventBus.Event> pendingEvents = new LinkedBlockingQueue<>();
    /**
     * Callbacks waiting for the next sync. finishSync drains them and calls onStart on each,
     * including after the final failed retry.
     */
    private final LinkedBlockingQueue<MessageCallback> syncCallbacks = new LinkedBlockingQueue<>();
    /**
     * Decrypt tasks waiting for a sender identity key of a given user and key version.
     * fetchSessionOrWait fills it; handleKeyQueryResponse and failKeyQueries empty it.
     */
    private final ConcurrentHashMap<UserKeyVersion, LinkedBlockingQueue<DecryptTask>> userKeyWaiters = new ConcurrentHashMap<>();
    /**
     * Set by scheduleKeyQuery and cleared only when queryKeysForWaiters finds no waiters or no
     * login, or by release. While set, the query loop keeps rescheduling itself after each
     * response.
     */
    private final AtomicBoolean keyQueryScheduled = new AtomicBoolean(false);
    /**
     * Decrypt tasks waiting for a dialog sender key of a given version. Sync results release them
     * through drainDialogWaiters and drainPending.
     */
    private final ConcurrentMap<DialogKeyVersion, LinkedBlockingQueue<DecryptTask>> dialogKeyWaiters = new ConcurrentHashMap<>();
    /**
     * Key bundles per user, valid for 3 seconds. Used by getDeviceMessagesForSecureKeys.
     */
    private final ConcurrentHashMap<Long, CachedKeyBundles> keyBundleCache = new ConcurrentHashMap<>();
    /**
     * 0 means the next sync runs after 500 ms, otherwise after 2000 ms. handleFailure gives up
     * once it exceeds 1.
     */
    private int syncRetryCount = 0;
    /**
     * Becomes "signal-" plus the uid in the constructor. It names the preloaded executor that the
     * decrypt workers use.
     */
    private String executorTag = "signal-";
    /**
     * Counts consecutive key query failures with error code 1. The first two are retried; the
     * third fails the waiting tasks.
     */
    private int keyQueryRetryCount = 0;
    private final Map<String, DialogTaskQueue> dialogTaskQueues = new ConcurrentHashMap<>();
    /**
     * Serializes getDeviceMessagesForSecureKeys. A caller arriving while another is blocked on a
     * fetch then finds the 3-second cache already filled.
     */
    final Object keyBundleLock = new Object();

    /**
     * The same Runnable instance is passed to removeCallbacks in scheduleDeviceNotice and
     * scheduleDeviceRefresh, so at most one refresh stays queued on the handler.
     */
    private final Runnable refreshDevicesTask = new Runnable() {
        @Override
        public void run() {
            // Cancels the ids in loginNoticeIds, then reloads stored login devices and
            // reschedules the notice.
            if (userInfo != null) {
                List<Device> devices = SignalPrefs.getLoginDevices(userInfo.getUserId());
                cancelLoginNotices();
                scheduleDeviceNotice(devices);
            }
        }
    };

    private SignalManager(long uid) {
        ownerUserId = uid;
        // A non-positive uid yields an inactive instance: no user info, no thread, no
        // subscriptions.
        if (uid <= 0L) {
            return;
        }
        UserInfo info = UserAccountManager2.getInstance().getUserInfo(uid);
        userInfo = info;
        // A known account whose id is 0 is treated like a missing one; the code falls through to
        // clear userInfo at the end.
        if (info != null && info.getUserId() != 0L) {
            executorTag = executorTag + uid;
            // 初始化解密线程池
            ExecutorsManager.preloadExecutor(executorTag, 6);
            // The publisher key is built from the class and uid, so each account's events carry a
            // distinct topic.
            publisherKey = EventBus.makeKey(SignalManager.class, uid + "-signalpublisher");

            keyManager = new SignalKeyManager(userInfo);
            registerEventObservers();
            try {
                handlerThread = new HandlerThread("signal-handler");
                handlerThread.start();
                // Only messages carrying a DecryptTask are handled. Message.obtain copies the
                // message before it is reposted, because Android recycles the original once
                // handleMessage returns.
                handler = new Handler(handlerThread.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        Object obj = msg.obj;
                        if (obj instanceof DecryptTask) {
                            DecryptTask task = (DecryptTask) obj;
                            // 未连接时延迟重试
                            if (TcpClient.getInstance(userInfo.getUserId()).getConnectState() == TcpClient.ConnectState.connected) {
                                dispatchDecrypt(task);
                            } else {
                                sendMessageDelayed(Message.obtain(msg), 2000L);
                            }
                        }
                    }
                };
            } catch (OutOfMemoryError e) {
                System.gc();
            } catch (Exception ignored) {
            }
            return;
        }
        // Reached only when the account is unknown or its id is 0.
        userInfo = null;
    }

    /**
     * Gets or creates the waiter queue for the exact (dialog, version) pair, then either parks the
     * task there or dispatches it at once if the key is already present.
     */
    private void addToDialogWaiters(String dialogId, long version, DecryptTask task) {
        DialogKeyVersion key = new DialogKeyVersion(dialogId, version);
        LinkedBlockingQueue<DecryptTask> queue = dialogKeyWaiters.get(key);
        if (queue == null) {
            // Double-checked creation locks on the interned string "dialogId_version", for example
            // "d1_3". Two threads waiting on the same pair therefore share one queue, and
            // different pairs do not block each other.
            String lockKey = (dialogId + "_" + version).intern();
            synchronized (lockKey) {
                queue = dialogKeyWaiters.get(key);
                if (queue == null) {
                    queue = new LinkedBlockingQueue<>();
                    dialogKeyWaiters.put(key, queue);
                }
            }
        }
        // Readiness is rechecked here because a sync may have stored the key since the caller's
        // check; without this, the task would sit until the next sync. A task that decryptMessage
        // marked as waiting is parked regardless.
        if (!isDialogReady(dialogId, version) || task.isWaitingKey()) {
            queue.add(task);
        } else {
            dispatchDecrypt(task);
        }
    }

    /**
     * Lists every locally stored dialog key as protos. waitForDialogKeys and buildDeviceSecrets
     * call it after a sync, so the list reflects the latest keys.
     */
    public List<DialogKey> getDialogKeys() {
        return SignalKeyHelper.toDialogKeyProtos(keyManager.listLocalDialogKeys());
    }

    private void postSignalEvent(String eventName, Object content) {
        EventBus.Event event = new EventBus.Event(userInfo.getUserId());
        event.target = eventName;
        event.payload = content;
        event.topic = publisherKey;
        EventBus.getInstance().post(event);
    }

    /**
     * Maps the outcome to a code: -1 on success, the exception's code on failure, or 1 when a
     * failure carries no exception. For example, success gives (-1, null message) and an error
     * with code 19 gives (19, its message).
     */
    private void notifySendMsgError(SignalEvents.MessageContext context, boolean success, SignalException error) {
        int code = success ? -1 : (error == null ? 1 : error.errorCode);
        String msg = error == null ? null : error.getMessage();
        SignalEvents.DialogResultEvent ret = new SignalEvents.DialogResultEvent(context, code, msg);
        postSignalEvent("signal_send_msg_error_deal_result", ret);
    }

    /**
     * Replaces any earlier entry, restarting the 3-second lifetime.
     */
    private void cacheKeyBundles(long userId, List<UserKeyBundle> bundles) {
        keyBundleCache.put(userId, new CachedKeyBundles(userId, bundles));
    }

    /**
     * Looks up this account's identity key pair at the address (userId, 1, 1). If none is stored,
     * anonymous identities are bound for the given version first; the callback gets userId on
     * success or 203 if binding fails.
     */
    final void ensureSessionKey(long userId, long version, Callback2<Long> callback) {
        SignalProtocolAddress identity = SignalStore.getInstance(userInfo.getUserId()).getAddress(userId, 1L, 1L);
        IdentityKeyPair identityKeyPair = SignalProtocolStoreImpl.getInstance(userInfo.getUserId()).getIdentityKeyPair(identity);
        if (identityKeyPair == null) {
            AnonymousKeyManager.bindAnonymousIdentities(userInfo.getUserId(), version, userId, new Callback2<Void>() {
                @Override
                public void onError(int errorCode) {
                    callback.onError(203);
                }

                @Override
                public void onSuccess(Void obj) {
                    callback.onSuccess(userId);
                }
            });
        } else {
            callback.onSuccess(userId);
        }
    }

    /**
     * Each finished item decrements remaining, and the one call that brings it to zero converts
     * and delivers the batch. With a dialog id, the ordered map is converted as one dialog's
     * combined children; without one, the nested per-parent maps are used too. A conversion
     * failure still delivers a null pair. Exceptions thrown by the callback are logged so they do
     * not escape into the worker thread.
     */
    private void checkDecryptComplete(AtomicInteger total,
                                      AtomicInteger remaining,
                                      String dialogId,
                                      LinkedHashMap<im.Message, SignalEvents.DecryptResult> decryptedMessages,
                                      ConcurrentHashMap<im.Message, LinkedHashMap<im.Message, SignalEvents.DecryptResult>> chatMessages,
                                      Callback2<Pair<List<DefaultImplMessage>, Set<Long>>> callback) {
        if (remaining.decrementAndGet() <= 0) {
            Pair<List<DefaultImplMessage>, Set<Long>> pair = null;
            if (!TextUtils.isEmpty(dialogId)) {
                try {
                    pair = MsgManager.getInstance(userInfo.getUserId()).convertCombinedChild2DefaultMsg(dialogId, decryptedMessages);
                } catch (Exception e) {
                    LogUtils.trace(LOG_TAG, "checkDecryptCallback convertCombinedChild2DefaultMsg error: " + LogUtils.getStackTraceString(e));
                }
            } else {
                try {
                    pair = MsgManager.getInstance(userInfo.getUserId()).convert2DefaultMsg(decryptedMessages, chatMessages);
                } catch (Exception e) {
                    LogUtils.trace(LOG_TAG, "checkDecryptCallback convert2DefaultMsg error: " + LogUtils.getStackTraceString(e));
                }
            }
            try {
                callback.onSuccess(pair);
            } catch (Exception e) {
                LogUtils.trace(LOG_TAG, "checkDecryptCallback callBack.onSuccess error: " + LogUtils.getStackTraceString(e));
            }
        }
    }

    /**
     * An empty dialog id cannot be routed to a per-dialog queue, so the message is answered with
     * error 3 and the caller stops.
     */
    private boolean rejectEmptyDialogId(SignalEvents.SignalMessageHolder input) {
        boolean reject = TextUtils.isEmpty(input.dialogId);
        if (reject) {
            SignalEvents.DecryptResult result = new SignalEvents.DecryptResult(input, null, 3, "ERROR_NO_DIALOG_ID", false, false);
            postDecryptResult(input, result);
        }
        return reject;
    }

    /**
     * The callback is queued even when a sync is already armed, so it rides along with that sync.
     * Only the caller that flips syncScheduled from false to true posts the runnable.
     */
    private void scheduleSync(MessageCallback callback) {
        if (callback != null) {
            syncCallbacks.add(callback);
        }
        if (!syncScheduled.compareAndSet(false, true)) {
            return;
        }
        if (syncRunnable == null) {
            syncRunnable = () -> syncDialogState();
        }
        scheduleSyncDelayed();
    }

    /**
     * Rejects when the instance has no user or the input is null. A null input is replaced with an
     * empty holder so that an error result can still be built and reported.
     */
    private boolean rejectInvalidUid(SignalEvents.SignalMessageHolder input) {
        boolean reject = userInfo == null || input == null;
        if (reject) {
            if (input == null) {
                input = new SignalEvents.SignalMessageHolder();
            }
            SignalEvents.DecryptResult result = new SignalEvents.DecryptResult(input, null, 14, "ERROR_INVALID_UID", true, false);
            postDecryptResult(input, result);
            LogUtils.trace(MsgFileUtil.TAG, "decryptMsg return " + input);
        }
        return reject;
    }

    /**
     * An empty id returns null. A non-empty id creates its DialogTaskQueue as a side effect if
     * none exists yet.
     */
    private DecryptTask pollNextForDialog(String dialogId) {
        DialogTaskQueue queue = getDialogQueue(dialogId).second();
        return queue == null ? null : queue.poll();
    }

    private void cancelLoginNotices() {
        if (loginNoticeIds.size() > 0) {
            for (Integer id : loginNoticeIds) {
                NoticeManager3.cancelNotification(id);
            }
            loginNoticeIds.clear();
        }
    }

    /**
     * Marks the dialog as updating so that EncryptTask.run and handleSendMsgError do not start a
     * second update. Team dialogs fetch the encrypt key bundle and P2P dialogs fetch bundles by
     * device; both report through handleEncryptError.
     */
    final void requestDialogKeyUpdate(DialogSession dialog, long version, SignalEvents.EncryptEvent event) {
        dialog.state = DialogSession.STATE_UPDATING_KEY;
        SessionTypeEnum type = event.sessionType;
        if (type == SessionTypeEnum.Team) {
            keyManager.fetchEncryptKeyBundle(event, version, new ResultCallback() {
                @Override
                public void onResult(boolean success, SignalException error) {
                    handleEncryptError(success, error, dialog, version, event);
                }
            });
        } else if (type == SessionTypeEnum.P2P) {
            keyManager.fetchKeyBundleByDevice(event, version, new ResultCallback() {
                @Override
                public void onResult(boolean success, SignalException error) {
                    handleEncryptError(success, error, dialog, version, event);
                }
            });
        }
    }

    public static KeyPairBundle convertKeyParams(RegisteredIdentity source) {
        return SignalKeyHelper.createSignedPreKey(source);
    }

    /**
     * A dialog that does not parse as a group (group id 0) resolves immediately to this account's
     * own id. Otherwise the group lookup supplies the id to use.
     */
    private void resolveGroupWithCallback(String dialogId, Callback2<Long> callback) {
        long groupId = getGroupId(dialogId);
        if (groupId == 0L) {
            callback.onSuccess(userInfo.getUserId());
            return;
        }
        TeamUtils.getGroupInfoAsync(userInfo.getUserId(), (int) groupId, new GroupSelfUidLookup(this, groupId, callback));
    }

    /**
     * Uploads one-time prekeys. Runs on TCP connect and on TCP_NTF_RS_31.
     */
    private void syncAfterConnect() {
        keyManager.uploadOneTimePreKeys();
    }

    /**
     * For each query, takes its waiter queue out of userKeyWaiters and reports every task. With
     * networkError it reports ERROR_GET_IPK_NOT_NET (1) and marks the result retryable; otherwise
     * it reports ERROR_NO_IPK (5). Rescheduling afterwards lets the loop pick up new waiters, or
     * clear keyQueryScheduled once none are left.
     */
    private void failKeyQueries(boolean networkError, List<KeyQuery> queries) {
        for (KeyQuery query : queries) {
            UserKeyVersion key = new UserKeyVersion(query.getUserId(), query.getIkeyVer());
            LinkedBlockingQueue<DecryptTask> tasks = userKeyWaiters.remove(key);
            if (tasks == null) {
                continue;
            }

            DecryptTask task;
            while ((task = tasks.poll()) != null) {
                SignalException exception = networkError ? new SignalException(1, "ERROR_GET_IPK_NOT_NET") : new SignalException(5, "ERROR_NO_IPK");
                task.report(exception, networkError);
            }
        }
        keyQueryRetryCount = 0;
        scheduleKeyQueryDelayed();
    }

    /**
     * Only the first caller arms the loop; later callers rely on the loop already running.
     */
    private void scheduleKeyQuery() {
        if (!keyQueryScheduled.compareAndSet(false, true)) {
            return;
        }
        if (keyQueryRunnable == null) {
            keyQueryRunnable = () -> queryKeysForWaiters();
        }
        scheduleKeyQueryDelayed();
    }

    /**
     * OnetimePrekeyInsufficient and database_init_done are subscribed but fall through to the
     * default branch here. Their only effect is to let the observer replay pendingEvents once the
     * database is ready.
     */
    @SuppressWarnings("unchecked")
    private void dispatchEvent(EventBus.Event event) {
        switch (String.valueOf(event.target)) {
            case "signal_encrypt": {
                Object payload = event.payload;
                if (payload instanceof SignalEvents.EncryptEvent) {
                    encryptMsg((SignalEvents.EncryptEvent) payload);
                }
                break;
            }
            case "signal_msg_error": {
                Object payload = event.payload;
                if (payload instanceof SignalEvents.MessageContext) {
                    handleSendMsgError((SignalEvents.MessageContext) payload);
                }
                break;
            }
            // Drops the recorded deleted-message pairs from preferences once another component
            // reports they have been handled.
            case "signal_deleted_msg_dealt": {
                Object payload = event.payload;
                if (payload instanceof SignalEvents.DialogListEvent) {
                    SignalEvents.DialogListEvent dialogListEvent = (SignalEvents.DialogListEvent) payload;
                    SignalPrefs.removeDeletedMessages(userInfo.getUserId(), dialogListEvent.dialogPairs);
                }
                break;
            }
            case "TCP_NTF_RS_31":
                syncAfterConnect();
                break;
            case "TCP_NTF_RS_61":
                scheduleSync(null);
                break;
            case "signal_update_dialog": {
                Object payload = event.payload;
                if (payload instanceof List) {
                    handleDialogUpdates((List<SignalEvents.DialogUpdateEvent>) payload);
                }
                break;
            }
            // Sets update status 3 and needCancelUpdate together, so the sync started here resets
            // the status when it finishes or fails. The prekey upload runs alongside.
            case "TCP-CONNECTED":
                if (userInfo != null) {
                    needCancelUpdate = true;
                    LogUtils.debug(LOG_TAG, "dealReceivedEvent: KTcpConnected needCancelUpdate");
                    UpdateStatusManager.setUpdateStatus(userInfo.getUserId(), 3, true);
                    scheduleSync(null);
                    syncAfterConnect();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A dialog counts as synced when any local key exists for it, whatever the version.
     */
    private boolean isDialogSynced(String dialogId) {
        return keyManager.hasDialogKey(dialogId);
    }

    /**
     * Ends a key recovery for the dialog: it returns to idle, each queued send-error context is
     * answered with the outcome, and encryption restarts. An unknown dialog id is ignored.
     */
    private void completeDialog(String dialogId, boolean success, SignalException error) {
        DialogSession dialog = dialogSessions.get(dialogId);
        if (dialog != null) {
            dialog.state = DialogSession.STATE_IDLE;
            dialog.notifyPendingContexts(success, error);
            dialog.resume();
        }
    }

    /**
     * The dialog returns to idle only if its local key version has not already moved past the
     * target. On failure, every queued encrypt request gets an encrypt result with the error code,
     * or 204 when there is none. On success, draining resumes. Either way, the pending send-error
     * contexts are answered.
     */
    private void finishEncrypt(boolean success, SignalException error, DialogSession dialog, long targetVersion) {
        if (getDialogVersions(dialog.dialogId).first() <= targetVersion) {
            dialog.state = DialogSession.STATE_IDLE;
        }
        if (!success) {
            dialog.encrypting = false;
            EncryptTask encrypt;
            while ((encrypt = dialog.encryptQueue.poll()) != null) {
                SignalEvents.EncryptResult result = new SignalEvents.EncryptResult(encrypt.request, error == null ? 204 : error.errorCode, error == null ? null : error.getMessage());
                postSignalEvent("signal_encrypt_result", result);
            }
        } else {
            startEncryptThread(dialog);
        }
        dialog.notifyPendingContexts(success, error);
    }

    private boolean isDialogReady(String dialogId, long version) {
        return keyManager.isSenderKeyStored(dialogId, version);
    }

    /**
     * Any outcome other than a failure with error code 18 finishes directly. Error 18 triggers a
     * sync first, and then the local version is compared with the one carried in the error.
     */
    private void handleEncryptError(boolean success, SignalException error, DialogSession dialog, long version, SignalEvents.EncryptEvent event) {
        if (success || error == null || error.errorCode != 18) {
            finishEncrypt(success, error, dialog, version);
        } else {
            scheduleSync(new MessageCallback(dialog, version, error, event) {
                @Override
                public void onStart() {
                    // Example: the error carries keyVer 4. If the local version is still 3, a new
                    // key at version 5 is requested. If the local version is already 4 or more,
                    // the sync brought it in and the request counts as successful. A missing
                    // InvalidKeyErrorData ends in failure code 11.
                    org.whispersystems.libsignal.util.Pair<Long, Long> keyVersions = getDialogVersions(dialog.dialogId);
                    InvalidKeyErrorData errorData = null;
                    if (error.getErrorExtra() instanceof InvalidKeyErrorData) {
                        errorData = (InvalidKeyErrorData) error.getErrorExtra();
                    }
                    if (errorData == null) {
                        finishEncrypt(false, new SignalException(11), dialog, version);
                    } else if (keyVersions.first() < errorData.getKeyVer()) {
                        requestDialogKeyUpdate(dialog, errorData.getKeyVer() + 1, event);
                    } else {
                        finishEncrypt(true, new SignalException(-1), dialog, version);
                    }
                }

                @Override
                public void onResult(boolean needStart, DeviceMessage deviceMessage) {
                }

                @Override
                public void onError(SignalException error2) {
                    Object[] callbackArgs = args;
                    DialogSession dialog2 = (DialogSession) callbackArgs[0];
                    Long version2 = (Long) callbackArgs[1];
                    finishEncrypt(false, new SignalException(11), dialog2, version2);
                }
            });
        }
    }

    /**
     * The single observer drops events whose delay field differs from this account's id and events
     * whose target is not a String.
     */
    private void registerEventObservers() {
        EventBus.EventCallback observer = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) throws InterruptedException {
                if (userInfo == null || userInfo.getUserId() == 0L || userInfo.getUserId() != event.delay) {
                    return;
                }
                if (!(event.target instanceof String)) return;
                // 数据库未就绪时先缓存事件
                if (!DatabaseHelper.isReady(userInfo.getUserId())) {
                    pendingEvents.add(event);
                    return;
                }
                // Buffered events are replayed in arrival order before the current one. Each poll
                // waits up to 200 ms, so every replay ends with one 200 ms wait on the emptied
                // queue.
                if (pendingEvents.size() > 0) {
                    EventBus.Event cache;
                    while ((cache = pendingEvents.poll(200L, TimeUnit.MILLISECONDS)) != null) {
                        dispatchEvent(cache);
                    }
                }
                dispatchEvent(event);
            }

            @Override
            public void onObserverException(String exception) {
            }
        };
        // unregisterEventObservers must rebuild this exact key and list the same topics, or the
        // subscriptions stay active.
        long uid = userInfo.getUserId();
        String registerKey = EventBus.makeKey(SignalManager.class, uid + "-signalobserve");
        EventBus.getInstance().subscribe("TCP_NTF_RS_61", registerKey, true, observer);
        EventBus.getInstance().subscribe("TCP_NTF_RS_31", registerKey, true, observer);
        EventBus.getInstance().subscribe("TCP-CONNECTED", registerKey, true, observer);
        EventBus.getInstance().subscribe("signal_update_dialog", registerKey, true, observer);
        EventBus.getInstance().subscribe("signal_encrypt", registerKey, true, observer);
        EventBus.getInstance().subscribe("signal_msg_error", registerKey, true, observer);
        EventBus.getInstance().subscribe("signal_deleted_msg_dealt", registerKey, true, observer);
        EventBus.getInstance().subscribe("OnetimePrekeyInsufficient", registerKey, true, observer);
        EventBus.getInstance().subscribe("database_init_done", registerKey, true, observer);
    }

    /**
     * Hands the message to keyManager.processSessionRequest, which answers through one of three
     * callbacks.
     */
    private void decryptMessage(DecryptTask task) {
        SignalEvents.SignalMessageHolder context = task.getData();
        keyManager.processSessionRequest(context, new SignalEventListener() {
            @Override
            public void onError(SignalException error) {
                LogUtils.error(LOG_TAG, "decrypt error: " + context.dialogId + "_msgId:" + context.messageId + "_ver:" + context.keyVer + "_errorCode:" + error.errorCode + "_errorMsg:" + error.errorMsg + "_sourceId:" + context.senderUid + "_iver:" + context.senderKeyVer + "_content:" + context.contentText + "_signatureString:" + context.signatureText);
                // Error 8 is retried only when the message is newer than the last sync. For
                // example, with lastSyncTime 1000 and a message timestamp of 1500 the task is
                // marked waiting, parked under its dialog key version, and a sync is scheduled.
                // With a timestamp of 900, a sync has already run since the message and the error
                // is reported.
                if (error.errorCode == 8 && lastSyncTime < context.timestamp) {
                    task.setState(8);
                    addToDialogWaiters(context.dialogId, context.keyVer, task);
                    scheduleSync(null);
                } else {
                    SignalEvents.DecryptResult result;
                    if (error.errorCode == 17) {
                        result = new SignalEvents.DecryptResult(context, null, error.errorCode, error.getMessage(), false, task.isIdentityTrusted());
                        postDecryptResult(context, result);
                    } else {
                        result = new SignalEvents.DecryptResult(context, null, error.errorCode, error.getMessage(), false, task.isIdentityTrusted());
                        postDecryptResult(context, result);
                    }
                }
            }

            @Override
            public void onDelivered(long userId, long version) {
                // The key manager needs an identity for (userId, version). The lookup moves to the
                // handler thread: fetchSessionOrWait decrypts again if the identity is now stored,
                // or parks the task and queries the server.
                handler.post(() -> fetchSessionOrWait(userId, version, task));
            }

            @Override
            public void onMessageReceived(ImContentData content) {
                SignalEvents.DecryptResult result = new SignalEvents.DecryptResult(context, content, task.isIdentityTrusted());
                postDecryptResult(context, result);
            }
        });
    }

    /**
     * Packs everything another device needs to act as this account. That covers the identity key
     * pair (versioned with userInfo's iv), the signed key with its signature and given version,
     * and the one-time key pairs, plus stored secure keys, dialog keys and reserved key bundles
     * when those lists exist. createDeviceSecrets runs it after a sync.
     */
    private DeviceSecrets buildDeviceSecrets(int deviceId, int signedKeyVer, PaperKeyManager.AddSealedDeviceParam param) {
        List<SecureKey> secureKeys = getSecureKeyList();
        List<DialogKey> dialogKeys = getDialogKeys();
        ReservedKeyBundles reservedKeyBundles = getReservedKeyBundles();

        IdentityKeyPair keyPair = param.identityKey.identityKeyPair;
        DeviceSecrets.Builder builder = DeviceSecrets.newBuilder().setUserId((int) userInfo.getUserId()).setDeviceId(deviceId).setIkeyPair(Key.newBuilder().setPk(ByteString.copyFrom(keyPair.getPublicKey().serialize())).setSk(ByteString.copyFrom(keyPair.getPrivateKey().serialize())).setVer(userInfo.getIv()).build()).setSkeyPair(Key.newBuilder().setPk(ByteString.copyFrom(param.signedKey.getPublicKey())).setSk(ByteString.copyFrom(param.signedKey.getPrivateKey())).setSign(ByteString.copyFrom(param.signedKey.getBytes())).setVer(signedKeyVer).build()).addAllOkeyPairs(param.oneTimeKeyPairs);
        if (secureKeys != null) {
            builder.addAllSecureKeys(secureKeys);
        }
        if (dialogKeys != null) {
            builder.addAllDialogKeys(dialogKeys);
        }
        if (reservedKeyBundles != null) {
            builder.setReservedKeyBundles(reservedKeyBundles);
        }
        return builder.build();
    }

    /**
     * Runs on the handler thread through requestKeyBundleAsync.
     */
    private void fetchKeyBundle(long userId, long option, Callback2 callback) {
        AnonymousKeyManager.bindAnonymousIdentities(userInfo.getUserId(), userId, option, callback);
    }

    private void fetchKeyBundleByQuery(AnonymousKeyManager.ReservedKeyResult result, Callback2 callback) {
        AnonymousKeyManager.deleteKeyRecords(userInfo.getUserId(), result, callback);
    }

    /**
     * Puts a parked or reconnect-delayed task back into circulation. running is reset to false,
     * because a worker only runs a task it can flip from false to true.
     */
    private void dispatchDecrypt(DecryptTask task) {
        if (task == null || task.getData() == null) {
            return;
        }
        task.running.compareAndSet(true, false);
        DialogTaskQueue queue = getDialogQueue(task.getData().dialogId).second();
        if (queue != null) {
            queue.add(task);
        }
        // Re-dispatched tasks go to the head of their global queue, ahead of newer work, and a
        // worker is started if fewer than 6 are running.
        if (task.isLowPriority()) {
            lowPriorityDecryptQueue.offerFirst(task);
        } else {
            decryptQueue.offerFirst(task);
        }
        if (decryptWorkerCount.get() < 6) {
            startDecryptWorker();
        }
    }

    private void fetchKeyByQuery(AnonymousKeyManager.ReservedKeyResult result, long userId, long option, Key key, Callback2 callback) {
        AnonymousKeyManager.bindIdentityKey(userInfo.getUserId(), result, userId, option, key, callback);
    }

    /**
     * Stores a combined message's child result in that parent's own map. LinkedHashMap is not
     * thread-safe and workers finish concurrently, so the write is done under the map's lock.
     */
    private void addCombinedResult(LinkedHashMap<im.Message, SignalEvents.DecryptResult> chatMessages,
                                   im.Message message,
                                   AtomicInteger total,
                                   AtomicInteger remaining,
                                   String dialogId,
                                   LinkedHashMap<im.Message, SignalEvents.DecryptResult> decryptedMessages,
                                   ConcurrentHashMap<im.Message, LinkedHashMap<im.Message, SignalEvents.DecryptResult>> results,
                                   Callback2<Pair<List<DefaultImplMessage>, Set<Long>>> callback,
                                   SignalEvents.DecryptResult result) {
        synchronized (chatMessages) {
            chatMessages.put(message, result);
        }
        checkDecryptComplete(total, remaining, dialogId, decryptedMessages, results, callback);
    }

    /**
     * Stores a top-level result in the ordered batch map under its lock, then counts it toward
     * completion.
     */
    private void recordDecryptedItem(LinkedHashMap<im.Message, SignalEvents.DecryptResult> record,
                                     im.Message message,
                                     AtomicInteger total,
                                     AtomicInteger remaining,
                                     String dialogId,
                                     ConcurrentHashMap<im.Message, LinkedHashMap<im.Message, SignalEvents.DecryptResult>> results,
                                     Callback2<Pair<List<DefaultImplMessage>, Set<Long>>> callback,
                                     SignalEvents.DecryptResult result) {
        synchronized (record) {
            record.put(message, result);
        }
        checkDecryptComplete(total, remaining, dialogId, record, results, callback);
    }

    /**
     * Builds per-device key messages for the member bundles at the given version and sends them. A
     * null message group or any exception reports error 13 both to the sender context and to the
     * dialog. The send outcome completes the dialog through completeDialog.
     */
    final void encryptWithBundles(SignalEvents.EncryptEvent event, String dialogId, long version, List<UserKeyBundle> bundles, SignalEvents.MessageContext context) {
        try {
            keyManager.buildDeviceMessage(event, dialogId, version, bundles, new SignalKeyManager.SessionCallback() {
                @Override
                public void onMessageGroup(DeviceMessageGroup messages) {
                    if (messages == null) {
                        notifySendMsgError(context, false, new SignalException(13));
                        completeDialog(dialogId, false, new SignalException(13));
                    } else {
                        SignalMessageSender.sendToDevices(userInfo.getUserId(), messages.getUid(), messages.getDeviceId(), messages.getIv(), messages.getDeviceMessages(), new Callback2<Boolean>() {
                            @Override
                            public void onError(int errorCode) {
                                completeDialog(messages.getUid(), false, new SignalException(errorCode));
                            }

                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                completeDialog(messages.getUid(), true, null);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            notifySendMsgError(context, false, new SignalException(13));
            completeDialog(dialogId, false, new SignalException(13));
        }
    }

    private void recordDecryptedEntry(LinkedHashMap<im.Message, SignalEvents.DecryptResult> chatMessages,
                                      im.Message message,
                                      AtomicInteger total,
                                      AtomicInteger remaining,
                                      String dialogId,
                                      ConcurrentHashMap<im.Message, LinkedHashMap<im.Message, SignalEvents.DecryptResult>> results,
                                      Callback2<Pair<List<DefaultImplMessage>, Set<Long>>> callback,
                                      SignalEvents.DecryptResult result) {
        synchronized (chatMessages) {
            chatMessages.put(message, result);
        }
        checkDecryptComplete(total, remaining, dialogId, chatMessages, results, callback);
    }

    /**
     * The encrypting flag makes sure that only one encrypt thread chain runs per dialog. The chain
     * clears the flag when its queue is empty or the dialog leaves idle.
     */
    private void scheduleDialogTasks(DialogSession dialog) {
        if (dialog.encrypting) {
            return;
        }
        dialog.encrypting = true;
        startEncryptThread(dialog);
    }

    /**
     * Error 11 means there was neither a stored identity nor a server bundle to derive from.
     */
    private static void notifyCallbackFailure(BytesCallback callback) {
        callback.onError(new SignalException(11));
    }

    /**
     * Runs one queued task on a new thread; EncryptTask.run then starts the next thread, so a
     * dialog's tasks run strictly in sequence. A dialog that is not idle stops the chain, and
     * completeDialog or resume restarts it. An empty queue after a 3-second wait also ends the
     * chain.
     */
    private void startEncryptThread(DialogSession dialog) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                if (dialog.state != DialogSession.STATE_IDLE) {
                    dialog.encrypting = false;
                    return;
                }
                EncryptTask task;
                try {
                    task = dialog.encryptQueue.poll(3L, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    LogUtils.printException(e);
                    task = null;
                }
                if (task == null) {
                    dialog.encrypting = false;
                    return;
                }
                task.run();
            }
        }.start();
    }

    private static void notifyCallbackSuccess(BytesCallback callback, byte[] result) {
        callback.onSuccess(result);
    }

    /**
     * Error 5 means an identity key was found but agreement could not be computed, or no key was
     * available after the bundle check.
     */
    private static void notifyCallbackNoKey(BytesCallback callback) {
        callback.onError(new SignalException(5));
    }

    private SignalEvents.EncryptResult buildEncryptResult(long version, SignalEvents.EncryptEvent event) throws Exception {
        return keyManager.encryptForDialog(event, version);
    }

    /**
     * Creates 100 one-time key pairs with versions 1 to 100 for a sealed paper-key device,
     * together with the identity session and its signed prekey.
     */
    private void generatePaperKeys(Callback2 callback) {
        if (userInfo == null) {
            return;
        }
        RegisteredIdentity session = getPaperKeySession();
        KeyPairBundle params = convertKeyParams(session);
        List<Key> publicKeys = new ArrayList<>(100);
        List<Key> keyPairs = new ArrayList<>(100);
        for (int i = 1; i <= 100; i++) {
            ECKeyPair key = Curve.generateKeyPair();
            // The builder is first built with only the public key for the public list. Then the
            // secret key is added to the same builder and built again for the key-pair list, so
            // entries in publicKeys never carry sk.
            Key.Builder keyBuilder = Key.newBuilder().setVer(i).setPk(ByteString.copyFrom(key.getPublicKey().serialize()));
            publicKeys.add(keyBuilder.build());

            keyBuilder.setSk(ByteString.copyFrom(key.getPrivateKey().serialize()));
            keyPairs.add(keyBuilder.build());
        }
        callback.onSuccess(new PaperKeyManager.AddSealedDeviceParam(session, params, publicKeys, keyPairs));
    }

    /**
     * Identical to requestDeviceKeysType1 except for the type argument passed to
     * generateReservedKeys (6 here).
     */
    private void requestDeviceKeysType6(long existingKeyCount, Callback2 callback) {
        AnonymousKeyManager.generateReservedKeys(userInfo.getUserId(), userInfo.getDevice(), userInfo.getIv(), existingKeyCount, 6, callback);
    }

    /**
     * With resetSession the sender info is zeroed before error 203 is posted, so the result does
     * not carry a half-resolved sender.
     */
    private void failEncryptNoUid(SignalEvents.EncryptEvent event, boolean resetSession) {
        if (resetSession) {
            event.setSenderInfo(0L, 0L, 0L);
        }
        postSignalEvent("signal_encrypt_result", new SignalEvents.EncryptResult(event, 203, "ERROR_NO_VALID_UID"));
    }

    private void requestDeviceKeysType1(long existingKeyCount, Callback2 callback) {
        AnonymousKeyManager.generateReservedKeys(userInfo.getUserId(), userInfo.getDevice(), userInfo.getIv(), existingKeyCount, 1, callback);
    }

    /**
     * One fetch of pending device messages. Each received dialog key releases its waiters through
     * onResult. onStart stamps lastSyncTime and runs finishSync; errors go to handleFailure.
     */
    private void syncDialogState() {
        keyManager.fetchDeviceMessages(new MessageCallback() {
            // Resets the update status if this sync followed a connect. It then runs every queued
            // callback's onStart, swallowing their exceptions so one callback cannot block the
            // rest, and finally drains the dialog waiters.
            private void finishSync(boolean shouldRetry) {
                if (needCancelUpdate) {
                    needCancelUpdate = false;
                    if (userInfo != null) {
                        UpdateStatusManager.setUpdateStatus(userInfo.getUserId(), 3, false);
                    }
                }
                MessageCallback cb;
                while ((cb = syncCallbacks.poll()) != null) {
                    try {
                        cb.onStart();
                    } catch (Exception ignored) {
                    }
                }
                drainPending(shouldRetry);
            }

            // Every parked dialog waiter is resolved here. If its key is now stored, the task is
            // dispatched; otherwise it fails with ERROR_NO_MSG_KEY (4), marked retryable only when
            // the sync itself failed. The retry counter and syncScheduled are reset last, so a new
            // scheduleSync can arm again.
            private void drainPending(boolean shouldRetry) {
                Iterator<Map.Entry<DialogKeyVersion, LinkedBlockingQueue<DecryptTask>>> iterator = dialogKeyWaiters.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<DialogKeyVersion, LinkedBlockingQueue<DecryptTask>> entry = iterator.next();
                    boolean ready = isDialogReady(entry.getKey().dialogId, entry.getKey().keyVer);
                    LinkedBlockingQueue<DecryptTask> tasks = entry.getValue();
                    if (tasks == null) {
                        continue;
                    }
                    DecryptTask task;
                    while ((task = tasks.poll()) != null) {
                        if (ready) {
                            dispatchDecrypt(task);
                        } else {
                            task.report(new SignalException(4, "ERROR_NO_MSG_KEY"), shouldRetry);
                        }
                    }
                    iterator.remove();
                }
                syncRetryCount = 0;
                syncScheduled.set(false);
            }

            private void handleFailure() {
                if (needCancelUpdate) {
                    needCancelUpdate = false;
                    UpdateStatusManager.setUpdateStatus(userInfo.getUserId(), 3, false);
                }
                // Trace: the first failure makes the count 1. If nothing waits, the scheduler is
                // simply reset; otherwise the sync is retried after 2000 ms. The second failure
                // makes it 2, which exceeds 1, so finishSync(true) answers every callback and
                // fails every waiter as retryable.
                if (++syncRetryCount > 1) {
                    finishSync(true);
                } else if (dialogKeyWaiters.size() <= 0 && syncCallbacks.size() <= 0) {
                    syncRetryCount = 0;
                    syncScheduled.set(false);
                } else {
                    scheduleSyncDelayed();
                }
            }

            @Override
            public void onStart() {
                lastSyncTime = System.currentTimeMillis();
                finishSync(false);
            }

            @Override
            public void onResult(boolean needStart, DeviceMessage deviceMessage) {
                // Releases only the tasks waiting for exactly this key version. If it is also the
                // dialog's current version, the dialog's key recovery is complete.
                String dialogId = deviceMessage.getMetaDialogKeyId().getDialogId();
                int version = deviceMessage.getMetaDialogKeyId().getKeyVer();
                drainDialogWaiters(dialogId, version);
                DialogSession dialog = dialogSessions.get(dialogId);
                if (dialog != null && version == getDialogVersions(dialogId).first().longValue()) {
                    dialog.state = DialogSession.STATE_IDLE;
                    completeDialog(dialogId, true, null);
                }
            }

            @Override
            public void onError(SignalException error) {
                handleFailure();
            }
        });
    }

    /**
     * Sends one KeyQuery per waiting (user, version) pair, with both values cast to int.
     */
    private void queryKeysForWaiters() {
        if (userKeyWaiters.size() != 0 && UserAccountManager2.getInstance().isLogin(userInfo.getUserId())) {
            List<KeyQuery> queries = new ArrayList<>();
            try {
                for (Map.Entry<UserKeyVersion, LinkedBlockingQueue<DecryptTask>> entry : userKeyWaiters.entrySet()) {
                    queries.add(KeyQuery.newBuilder().setUserId((int) entry.getKey().userId).setIkeyVer((int) entry.getKey().keyVer).build());
                }
            } catch (Exception e) {
                scheduleKeyQueryDelayed();
                return;
            }
            SignalMessageSender.fetchKeys(userInfo.getUserId(), queries, new Callback2<GetKeysResp>() {
                @Override
                public void onError(int errorCode) {
                    // Error 1 is retried: counts 1 and 2 reschedule after 50 ms, and count 3 fails
                    // every waiter as a network error. Any other code fails them at once as
                    // ERROR_NO_IPK.
                    if (errorCode == 1) {
                        ++keyQueryRetryCount;
                        if (keyQueryRetryCount <= 2) {
                            scheduleKeyQueryDelayed();
                        } else {
                            failKeyQueries(true, queries);
                        }
                    } else {
                        failKeyQueries(false, queries);
                    }
                }

                @Override
                public void onSuccess(GetKeysResp response) {
                    handleKeyQueryResponse(response, queries);
                }
            });
            return;
        }
        // With no waiters, or no login, the loop ends: stale waiters are dropped and the flag is
        // cleared so the next scheduleKeyQuery can arm it again.
        userKeyWaiters.clear();
        keyQueryScheduled.set(false);
    }

    private void updateDialogState(String dialogId, long version, long targetVersion) {
        keyManager.removeKeyRange(dialogId, version, targetVersion);
    }

    /**
     * Runs on the handler thread via onMainInit. Each stored list is posted as an app event only
     * when it is non-empty, and a device-notice refresh is queued last.
     */
    private void notifyMainInit() {
        List<Pair<String, Long>> receivedBellUserId = SignalPrefs.getBlockedUsers(userInfo.getUserId());
        if (receivedBellUserId != null && receivedBellUserId.size() > 0) {
            AppEventPoster.postObjectEvent(userInfo.getUserId(), new MessageEventData.BlockedUserList(receivedBellUserId));
        }
        List<Pair<String, Long>> muteRefreshedKeyMembers = SignalPrefs.getMutedUsers(userInfo.getUserId());
        if (muteRefreshedKeyMembers != null && muteRefreshedKeyMembers.size() > 0) {
            AppEventPoster.postObjectEvent(userInfo.getUserId(), new MessageEventData.MutedUserList(muteRefreshedKeyMembers));
        }
        List<MessageId> messageIds = SignalPrefs.getPendingMessageIds(userInfo.getUserId());
        if (messageIds != null && messageIds.size() > 0) {
            AppEventPoster.postObjectEvent(userInfo.getUserId(), new MessageEventData.MessageIdBatch(messageIds));
        }
        List<Pair<String, Long>> recentUserList = SignalPrefs.getRecentUsers(userInfo.getUserId());
        if (recentUserList != null && recentUserList.size() > 0) {
            AppEventPoster.postObjectEvent(userInfo.getUserId(), new MessageEventData.RecentUserList(recentUserList));
        }
        scheduleDeviceRefresh();
    }

    private void updateDialogKeyIter(String dialogId, long keyVer, long keyIter) {
        keyManager.discardKeyRange(dialogId, keyVer, keyIter);
    }

    private void fetchSecureKeyList(Callback2 callback) {
        AnonymousKeyManager.fetchSecureKeys(userInfo.getUserId(), userInfo.getDevice(), userInfo.getIv(), callback);
    }

    /**
     * Derives an ECDH shared secret between this account's private key and the peer's identity
     * key. Every callback runs on the UI thread.
     */
    private void deriveSharedKey(long userId, UserKeyBundle bundle, BytesCallback callback) {
        ECPrivateKey myKey = keyManager.getMyPrivateKey(userInfo.getUserId());
        RowIdentityKeyStore dbUserKey = new IdentityDbStore(userInfo.getUserId()).findByUserId(userId);
        try {
            IdentityKey shareKey;
            if (dbUserKey != null) {
                shareKey = new IdentityKey(dbUserKey.getKeyData(), 0);
            } else {
                if (bundle == null) {
                    if (callback != null) {
                        BaseAndroidUtilities.runOnUiThread(() -> notifyCallbackFailure(callback));
                    }
                    return;
                }
                shareKey = null;
            }
            // 服务端返回的身份密钥版本更新时保存
            if (bundle != null && (dbUserKey == null || bundle.getIkey().getVer() > dbUserKey.getExpireTime())) {
                shareKey = new IdentityKey(bundle.getIkey().getPk().toByteArray(), 0);
                SignalProtocolAddress address = SignalStore.getInstance(userInfo.getUserId()).getAddress(bundle.getUserId(), 1L, bundle.getIkey().getVer());
                SignalProtocolStoreImpl.getInstance(userInfo.getUserId()).saveIdentity(address, shareKey);
            }
            if (shareKey != null) {
                byte[] secret = Curve.calculateAgreement(shareKey.getPublicKey(), myKey);
                if (callback != null) {
                    BaseAndroidUtilities.runOnUiThread(() -> notifyCallbackSuccess(callback, secret));
                }
                return;
            }
        } catch (InvalidKeyException e) {
            LogUtils.debug(LOG_TAG, "generateKey: " + e.getMessage());
        }
        if (callback != null) {
            BaseAndroidUtilities.runOnUiThread(() -> notifyCallbackNoKey(callback));
        }
    }

    /**
     * Returns the bundles only while they are under 3 seconds old. An expired entry is removed and
     * null is returned, which makes the caller fetch again.
     */
    private List<UserKeyBundle> getCachedKeyBundles(long userId) {
        CachedKeyBundles cached = keyBundleCache.get(userId);
        if (cached != null) {
            if (!cached.isExpired()) {
                return cached.bundles;
            }
            keyBundleCache.remove(Long.valueOf(userId));
        }
        return null;
    }

    /**
     * Reports error 14 for each task. Each report is wrapped separately so one failing callback
     * does not stop the others.
     */
    private void failAllPending(Collection<DecryptTask> tasks) {
        if (tasks == null) {
            return;
        }
        for (DecryptTask task : tasks) {
            try {
                SignalEvents.DecryptResult result = new SignalEvents.DecryptResult(task.input, null, 14, "ERROR_INVALID_UID", false, false);
                postDecryptResult(task.input, result);
            } catch (Exception e) {
                LogUtils.error(LOG_TAG, "SignalManager->notifyAllFailed: " + e.getMessage());
            }
        }
    }

    /**
     * Returns (created, queue). created is TRUE only for the call that made the queue, and
     * enqueueDecrypt uses it to put the first task of a newly seen dialog at the head of the
     * queue. An empty id returns (FALSE, null).
     */
    private org.whispersystems.libsignal.util.Pair<Boolean, DialogTaskQueue> getDialogQueue(String dialogId) {
        if (TextUtils.isEmpty(dialogId)) {
            return new org.whispersystems.libsignal.util.Pair<>(Boolean.FALSE, null);
        }
        DialogTaskQueue queue = dialogTaskQueues.get(dialogId);
        if (queue == null) {
            synchronized (dialogTaskQueues) {
                queue = dialogTaskQueues.get(dialogId);
                if (queue == null) {
                    DialogTaskQueue newQueue = new DialogTaskQueue(dialogId);
                    dialogTaskQueues.put(dialogId, newQueue);
                    return new org.whispersystems.libsignal.util.Pair<>(Boolean.TRUE, newQueue);
                }
            }
        }
        return new org.whispersystems.libsignal.util.Pair<>(Boolean.FALSE, queue);
    }

    private void postDecryptResult(SignalEvents.SignalMessageHolder input, SignalEvents.DecryptResult result) {
        // A log upload is written only for a result that is neither retryable nor cacheable, when
        // the owner is still logged in and the input asked for an upload.
        if (!result.canRetry && !result.cacheable && UserAccountManager2.getInstance().isLogin(ownerUserId) && Boolean.TRUE.equals(input.uploadLog)) {
            String log = "uid:" + ownerUserId + ", " + result;
            AutoUploadLog.writeLog(log.getBytes(StandardCharsets.UTF_8));
        }
        // Non-retryable results get the current stack trace appended to errorMsg. A null message
        // becomes "null" followed by the trace.
        if (!result.canRetry) {
            result.errorMsg = result.errorMsg + "\n" + LogUtils.currentStackTrace();
        }
        if (input.callback == null) {
            LogUtils.debug(LOG_TAG, "signal_decrypt_result event content:" + result);
            LogUtils.trace(LOG_TAG, "signal_decrypt_result event content:" + result);
            postSignalEvent("signal_decrypt_result", result);
        } else {
            LogUtils.debug(LOG_TAG, "signal_decrypt_result callback content:" + result);
            LogUtils.trace(LOG_TAG, "signal_decrypt_result callback content:" + result);
            input.callback.onCallBack(result);
        }
        // The holder is recycled last, after both the callback and the event delivery have used
        // it.
        input.recycle();
    }

    private DialogSession getOrCreateDialog(String dialogId) {
        DialogSession dialog = dialogSessions.get(dialogId);
        if (dialog == null) {
            dialog = new DialogSession(dialogId);
            dialogSessions.put(dialogId, dialog);
        }
        return dialog;
    }

    /**
     * For each update whose dialog has no local key yet, records the given version and iteration
     * as received. The caller's list is cleared afterwards.
     */
    private void handleDialogUpdates(List<SignalEvents.DialogUpdateEvent> updates) {
        if (updates == null || updates.size() == 0) {
            return;
        }
        Set<Integer> groupInviter = new HashSet<>();
        ArrayList<Integer> groupExiter = new ArrayList<>();
        SignalEvents.DialogUpdateEvent item;
        for (int i = 0; i < updates.size(); ++i) {
            item = updates.get(i);
            if (!isDialogSynced(item.dialogId)) {
                updateDialogKey(item.dialogId, item.dialogVer, item.dialogIter);
            }

            // Users with id 1, users already marked handled on the event, and users already stored
            // as handled are skipped. The rest are sorted by whether they were invited.
            if ((item.userId != 1L) && (!item.handled && !SignalPrefs.isHandledUser(userInfo.getUserId(), "" + item.userId))) {
                if (item.invited) {
                    groupInviter.add((int) item.userId);
                } else {
                    groupExiter.add((int) item.userId);
                }
            }
        }
        updates.clear();
    }

    /**
     * Readiness is evaluated once, before draining. Every parked task then either goes back to the
     * workers or fails with ERROR_NO_MSG_KEY as retryable.
     */
    private void drainDialogWaiters(String dialogId, int version) {
        long keyVer = version;
        boolean ready = isDialogReady(dialogId, keyVer);
        DialogKeyVersion key = new DialogKeyVersion(dialogId, keyVer);
        LinkedBlockingQueue<DecryptTask> tasks = dialogKeyWaiters.get(key);
        if (tasks == null) {
            dialogKeyWaiters.remove(key);
            return;
        }

        DecryptTask task;
        while (true) {
            try {
                // Polls with a 200 ms timeout so that tasks added concurrently by
                // addToDialogWaiters are still drained. An empty poll removes the map entry. An
                // interrupt is logged and polling continues.
                task = tasks.poll(200L, TimeUnit.MILLISECONDS);
                if (task == null) {
                    dialogKeyWaiters.remove(key);
                    return;
                }
            } catch (InterruptedException e) {
                LogUtils.printException(e);
                continue;
            }

            try {
                if (ready) {
                    dispatchDecrypt(task);
                    continue;
                }
                task.fail(new SignalException(4, "ERROR_NO_MSG_KEY"));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The pair is (current key version, current iteration) for the dialog; callers compare first
     * with versions and second with iterations.
     */
    private org.whispersystems.libsignal.util.Pair<Long, Long> getDialogVersions(String dialogId) {
        return keyManager.getKeyRangeBounds(dialogId);
    }

    /**
     * Matches each result to its query by user and version, stores the returned identity key, and
     * dispatches every task that waited for it.
     */
    private void handleKeyQueryResponse(GetKeysResp resp, List<KeyQuery> queries) {
        if (userInfo == null) {
            return;
        }
        if (resp != null && resp.getResultsList().size() > 0) {
            results:
            for (KeyQueryResult result : resp.getResultsList()) {
                Iterator<KeyQuery> iter = queries.iterator();
                while (iter.hasNext()) {
                    KeyQuery query = iter.next();
                    int uid = query.getUserId();
                    int ver = query.getIkeyVer();
                    if (result.getQuery().getUserId() == uid && result.getQuery().getIkeyVer() == ver) {
                        // Matched queries are removed from the list before the store step. If
                        // storing throws, that pair's tasks stay in userKeyWaiters and are queried
                        // again on the next pass instead of being failed.
                        iter.remove();
                        try {
                            IdentityKey key = new IdentityKey(result.getIkey().getPk().toByteArray(), 0);
                            SignalStore store = SignalStore.getInstance(userInfo.getUserId());
                            SignalProtocolAddress address = store.getAddress(uid, 0L, ver);
                            SignalProtocolStoreImpl.getInstance(userInfo.getUserId()).saveIdentity(address, key);

                            UserKeyVersion userKey = new UserKeyVersion(uid, ver);
                            LinkedBlockingQueue<DecryptTask> tasks = userKeyWaiters.get(userKey);
                            if (tasks == null) {
                                continue;
                            }
                            while (true) {
                                // Polls with a short timeout to catch tasks parked while this loop
                                // runs. An empty poll removes the entry and moves on to the next
                                // result.
                                DecryptTask task = tasks.poll(10L, TimeUnit.MILLISECONDS);
                                if (task == null) {
                                    userKeyWaiters.remove(userKey);
                                    continue results;
                                }
                                dispatchDecrypt(task);
                            }
                        } catch (Exception e) {
                            LogUtils.error(LOG_TAG, "SignalManager->getUserKey: " + e.getMessage());
                            break;
                        }
                    }
                }
            }
        }
        // Queries the server did not answer are failed as ERROR_NO_IPK, then the loop reschedules
        // itself.
        failKeyQueries(false, queries);
        keyQueryRetryCount = 0;
        scheduleKeyQueryDelayed();
    }

    private long getGroupId(String dialogId) {
        return TeamUtils.parseGroupId(dialogId);
    }

    /**
     * Synchronized so that the cap check and the increment cannot interleave between starters.
     */
    private synchronized void startDecryptWorker() {
        if (decryptWorkerCount.get() >= 6) {
            return;
        }
        decryptWorkerCount.incrementAndGet();
        TaskRunner.ThreadTask worker = new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                while (UserAccountManager2.getInstance().isAnyLogin()) {
                    // 优先处理当前会话的任务
                    DecryptTask task = pollNextForDialog(currentDialogId);
                    if (task != null) {
                        if (task.isLowPriority()) {
                            lowPriorityDecryptQueue.remove(task);
                        } else {
                            decryptQueue.remove(task);
                        }
                    } else {
                        task = decryptQueue.poll();
                        if (task == null) {
                            task = lowPriorityDecryptQueue.poll();
                            if (task != null) {
                                removeFromDialogQueue(task);
                            }
                        } else {
                            removeFromDialogQueue(task);
                        }
                    }
                    // With nothing to do, the worker gives up its slot. It restarts a worker if
                    // work arrived between its last poll and the decrement, so that work is not
                    // stranded.
                    if (task == null) {
                        if (decryptWorkerCount.decrementAndGet() < 0) {
                            decryptWorkerCount.set(0);
                        }
                        if (!decryptQueue.isEmpty() || !lowPriorityDecryptQueue.isEmpty()) {
                            startDecryptWorker();
                        }
                        return;
                    }
                    // A task can be reachable from more than one queue after dispatchDecrypt. The
                    // false-to-true switch lets only one worker run it.
                    if (task.running.compareAndSet(false, true)) {
                        task.run();
                    }
                }
                LogUtils.debug(LOG_TAG, "onReceivedNewDecryptTask: logout\uff01 ");
                if (decryptWorkerCount.decrementAndGet() < 0) {
                    decryptWorkerCount.set(0);
                }
            }
        };
        //最多支持同时解析6条线程
        worker.setName("decryptMessage").setCostLimit(-1L).setTag(executorTag).start();
    }

    /**
     * Double-checked per uid. An inactive instance is returned uncached, so each call with such a
     * uid builds a fresh one.
     */
    public static SignalManager getInstance(long uid) {
        if (INSTANCES.get(uid) == null) {
            synchronized (SignalManager.class) {
                if (INSTANCES.get(uid) == null) {
                    SignalManager manager = new SignalManager(uid);
                    if (manager.userInfo == null) {
                        return manager;
                    }
                    INSTANCES.put(uid, manager);
                }
            }
        }
        return INSTANCES.get(uid);
    }

    private void handleSendMsgError(SignalEvents.MessageContext context) {
        LogUtils.debug(LOG_TAG, "onSendMsgError: ");
        // The dialog id is normalized through the conversation; an unknown conversation answers
        // the context with a plain failure.
        Conversation conversation = ConversationManager.getInstance(userInfo.getUserId()).getConversation(context.dialogId, true);
        if (conversation == null) {
            notifySendMsgError(context, false, null);
            return;
        }
        String dialogId = conversation.getPreviewNameOrDialogId();
        SessionTypeEnum type = context.sessionType;
        Packet packet = context.keyInfo;

        SignalEvents.EncryptEvent event = new SignalEvents.EncryptEvent(dialogId, type, context.sessionId, null);
        event.setSenderInfo(userInfo.getUserId(), userInfo.getDevice(), userInfo.getIv());
        DialogSession dialog = getOrCreateDialog(dialogId);
        // 6402: the server reports a key version, and a key one higher is needed. For example, a
        // reported 4 needs 5. If the local version is already 5 or more, the sender is told it
        // succeeded and encryption resumes. Otherwise the context waits, and one update is started
        // unless another is running. Team dialogs look up the group first.
        if (packet.getCmd() == 6402) {
            try {
                long newVersion = InvalidKeyErrorData.parseFrom(packet.getContent()).getKeyVer() + 1;
                if (newVersion <= getDialogVersions(dialogId).first()) {
                    notifySendMsgError(context, true, null);
                    dialog.resume();
                    return;
                }
                dialog.addPendingContext(context);
                if (dialog.state == DialogSession.STATE_UPDATING_KEY) {
                    return;
                }
                dialog.state = DialogSession.STATE_UPDATING_KEY;
                if (type != SessionTypeEnum.Team) {
                    requestDialogKeyUpdate(dialog, newVersion, event);
                    return;
                }
                TeamUtils.getGroupInfoAsync(userInfo.getUserId(), Integer.valueOf(event.sessionId), new GroupKeyEnsureTask(this, event, dialog, newVersion));
            } catch (InvalidProtocolBufferException e) {
                notifySendMsgError(context, false, new SignalException(e));
            }
        } else if (packet.getCmd() == 6403) {
            try {
                InvalidKeyErrorData errorData = InvalidKeyErrorData.parseFrom(packet.getContent());
                int oldKeyVer = errorData.getKeyVer();
                long oldSmallKeyType = oldKeyVer;
                updateDialogKeyIter(dialogId, oldSmallKeyType, errorData.getKeyIter());
                dialog.addPendingContext(context);
                if (dialog.state != DialogSession.STATE_IDLE) {
                    return;
                }
                dialog.state = DialogSession.STATE_SYNCING;
                int updaterUid = errorData.getUpdaterUid();
                int updaterDid = errorData.getUpdaterDid();
                if (updaterUid == userInfo.getUserId() && updaterDid == userInfo.getDevice()) {
                    updateDialogKey(dialogId, oldSmallKeyType, errorData.getKeyIter());
                    completeDialog(dialogId, true, null);
                    return;
                }
                // After the sync, a local version still below the reported one is recorded at
                // iteration 0, so the next encrypt sees the newer version.
                scheduleSync(new MessageCallback() {
                    @Override
                    public void onStart() {
                        long localKeyVer = getDialogVersions(dialogId).first();
                        if (localKeyVer < oldKeyVer) {
                            updateDialogKey(dialogId, oldKeyVer, 0L);
                        }
                        completeDialog(dialogId, true, null);
                    }

                    @Override
                    public void onResult(boolean needStart, DeviceMessage deviceMessage) {
                    }

                    @Override
                    public void onError(SignalException error) {
                        completeDialog(dialogId, false, new SignalException(error));
                    }
                });
            } catch (Exception e) {
                notifySendMsgError(context, false, new SignalException(e));
            }
        } else if (packet.getCmd() == 6404) {
            try {
                InvalidKeyErrorData errorData = InvalidKeyErrorData.parseFrom(packet.getContent());
                dialog.addPendingContext(context);
                if (dialog.state == DialogSession.STATE_ITER_CHECK || dialog.state == DialogSession.STATE_UPDATING_KEY) {
                    return;
                }
                dialog.state = DialogSession.STATE_ITER_CHECK;
                org.whispersystems.libsignal.util.Pair<Long, Long> keyVersions = getDialogVersions(dialogId);
                // When keyManager judges the first stored iteration to be below the reported one,
                // the local range is trimmed to the server's iteration (only if the two differ),
                // server time plus two hours is stored via setDraft, and the dialog completes.
                // Otherwise a new key one version up is recorded and requested.
                if (keyManager.isFirstIterationBelow(dialogId, keyVersions.first().longValue(), errorData.getKeyIter())) {
                    if (keyVersions.second().longValue() != errorData.getKeyIter()) {
                        updateDialogState(dialogId, keyVersions.first().longValue(), errorData.getKeyIter());
                        long serverTime = TcpClient.getInstance(userInfo.getUserId()).getServerTime();
                        ConversationManager.getInstance(userInfo.getUserId()).setDraft(dialog.dialogId, serverTime + 7200000L);
                    }
                    completeDialog(dialogId, true, null);
                } else {
                    long startVersion = keyVersions.first().longValue() + 1L;
                    updateDialogKey(dialog.dialogId, startVersion, 0L);
                    if (type != SessionTypeEnum.Team) {
                        requestDialogKeyUpdate(dialog, startVersion, event);
                        return;
                    }
                    TeamUtils.getGroupInfoAsync(userInfo.getUserId(), Integer.valueOf(event.sessionId), new GroupKeyRetryTask(this, event, dialog, startVersion));
                }
            } catch (InvalidProtocolBufferException e) {
                notifySendMsgError(context, false, new SignalException(e));
            }
        } else if (packet.getCmd() == 6409) {
            try {
                List<UserKeyBundle> results = MembersKeyMissingErrorData.parseFrom(packet.getContent()).getMissingUserBundlesList();
                org.whispersystems.libsignal.util.Pair<Long, Long> keyVerSet = getDialogVersions(dialogId);
                dialog.addPendingContext(context);
                if (dialog.state == DialogSession.STATE_MEMBER_MISSING) {
                    return;
                }
                dialog.state = DialogSession.STATE_MEMBER_MISSING;
                if (results.size() == 0) {
                    completeDialog(dialogId, false, new SignalException(19));
                    return;
                }
                for (int i = 0; i < results.size(); i++) {
                    if (results.get(i).getDeviceBundlesList().size() == 0) {
                        completeDialog(dialogId, false, new SignalException(19));
                        return;
                    }
                }
                if (type != SessionTypeEnum.Team) {
                    encryptWithBundles(event, dialogId, keyVerSet.first().longValue(), results, context);
                    return;
                }
                TeamUtils.getGroupInfoAsync(userInfo.getUserId(), Integer.valueOf(event.sessionId), new GroupSessionDecryptTask(this, event, dialogId, keyVerSet, results, context));
            } catch (Exception e) {
                // A parse or send failure returns the dialog to idle so later errors and encrypts
                // can proceed.
                dialog.state = DialogSession.STATE_IDLE;
                notifySendMsgError(context, false, new SignalException(e));
            }
        }
    }

    /**
     * 500 ms for the first attempt and 2000 ms after a failure. Duplicate posts are prevented by
     * syncScheduled rather than by removeCallbacks.
     */
    private void scheduleSyncDelayed() {
        handler.postDelayed(syncRunnable, syncRetryCount == 0 ? 500L : 2000L);
    }

    /**
     * Removing before posting keeps at most one query pending. The 50 ms delay gathers tasks
     * parked in quick succession into one request.
     */
    private void scheduleKeyQueryDelayed() {
        handler.removeCallbacks(keyQueryRunnable);
        handler.postDelayed(keyQueryRunnable, 50L);
    }

    private void unregisterEventObservers() {
        long uid = userInfo.getUserId();
        String registryKey = EventBus.makeKey(SignalManager.class, uid + "-signalobserve");
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_61", registryKey);
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_31", registryKey);
        EventBus.getInstance().unsubscribe("TCP-CONNECTED", registryKey);
        EventBus.getInstance().unsubscribe("signal_update_dialog", registryKey);
        EventBus.getInstance().unsubscribe("signal_encrypt", registryKey);
        EventBus.getInstance().unsubscribe("signal_msg_error", registryKey);
        EventBus.getInstance().unsubscribe("signal_deleted_msg_dealt", registryKey);
        EventBus.getInstance().unsubscribe("OnetimePrekeyInsufficient", registryKey);
        EventBus.getInstance().unsubscribe("database_init_done", registryKey);
    }

    /**
     * Identities are looked up at device 0 for the given version. If one is stored, the task
     * decrypts now. Otherwise the task is parked under (user, version) using the same
     * interned-lock pattern as addToDialogWaiters, and a key query is armed.
     */
    private void fetchSessionOrWait(long userId, long keyVer, DecryptTask task) {
        SignalProtocolAddress address = SignalStore.getInstance(userInfo.getUserId()).getAddress(userId, 0L, keyVer);
        if (SignalProtocolStoreImpl.getInstance(userInfo.getUserId()).loadIdentity(address) != null) {
            if (task != null) {
                decryptMessage(task);
            }
        } else {
            UserKeyVersion key = new UserKeyVersion(userId, keyVer);
            LinkedBlockingQueue<DecryptTask> container = userKeyWaiters.get(key);
            if (container == null) {
                String lockKey = (userId + "_" + keyVer).intern();
                synchronized (lockKey) {
                    container = userKeyWaiters.get(key);
                    if (container == null) {
                        container = new LinkedBlockingQueue<>();
                        userKeyWaiters.put(key, container);
                    }
                }
            }
            // A null task still leaves an empty waiter entry, so the next query includes this
            // pair; this is how fetchSessionKeys prefetches an identity.
            if (task != null) {
                container.add(task);
            }

            scheduleKeyQuery();
        }
    }

    private void removeFromDialogQueue(DecryptTask task) {
        DialogTaskQueue queue = getDialogQueue(task.getData().dialogId).second();
        if (queue != null) {
            queue.remove(task);
        }
    }

    public static KeyBundle getSignalCore() {
        return SignalKeyManager.generateSignalKeys();
    }

    private void updateDialogKey(String dialogId, long keyVer, long keyIter) {
        keyManager.markDialogKeyReceived(dialogId, keyVer, keyIter);
    }

    /**
     * Does nothing on an inactive instance; the callback is not called.
     */
    public void requestKeyBundleAsync(long userId, long info, Callback2 callback) {
        if (userInfo == null) {
            return;
        }
        handler.post(() -> fetchKeyBundle(userId, info, callback));
    }

    /**
     * Wraps the locally stored key for this version into a ContentKeyPatch and encrypts it once
     * per target device bundle. Errors: 2 for no user, 3 when that key version is not stored, 204
     * if building fails.
     */
    public void getMissingDialogKeys(String dialogId, int keyVer, int keyIter, List<UserKeyBundle> targets, @NonNull Callback2<List<DeviceMessage>> callback) {
        if (userInfo == null) {
            callback.onError(2);
            return;
        }
        DialogKey dialogKey = keyManager.getLocalDialogKey(dialogId, keyVer);
        if (dialogKey == null) {
            callback.onError(3);
            return;
        }
        DeviceMessage.ContentKeyPatch patch = DeviceMessage.ContentKeyPatch.newBuilder().addDialogKeys(dialogKey).build();
        try {
            callback.onSuccess(SignalKeyHelper.createKeyPatchMessages(userInfo.getUserId(), userInfo.getUserId(), userInfo.getDevice(), userInfo.getIv(), targets, patch.toByteArray()));
        } catch (Exception e) {
            LogUtils.error(LOG_TAG, "SignalManager->getMissionDialogKey: " + e.getMessage());
            callback.onError(204);
        }
    }

    public void requestPrekeyBundleAsync(AnonymousKeyManager.ReservedKeyResult result, Callback2 callback) {
        if (userInfo == null) {
            return;
        }
        handler.post(() -> fetchKeyBundleByQuery(result, callback));
    }

    /**
     * Returns "" when there is no user or conversation, or when the anonymous member lookup
     * returns -1.
     */
    public String getSelfUidForDialog(String dialogId) {
        UserInfo info = userInfo;
        if (info == null) {
            return "";
        }
        Conversation conversation = ConversationManager.getInstance(info.getUserId()).getConversation(dialogId, true);
        if (conversation == null) {
            return "";
        }
        if (conversation.isTeam() && conversation.isAnonymous()) {
            int memberUid = TeamMemberUtils.getMemberUid(userInfo.getUserId(), (int) conversation.getTeamId());
            return memberUid != -1 ? "" + memberUid : "";
        }
        return String.valueOf(userInfo.getUserId());
    }

    public void requestSecureKeyAsync(AnonymousKeyManager.ReservedKeyResult result, long userId, long option, Key keyBundle, Callback2 callback) {
        if (userInfo == null) {
            return;
        }
        handler.post(() -> fetchKeyByQuery(result, userId, option, keyBundle, callback));
    }

    public List<DialogKey> getSelfDialogKeys() {
        // The self dialog id is "C-" followed by the uid twice, for example "C-42-42" for uid 42.
        return SignalKeyHelper.toDialogKeyProtos(keyManager.listLocalDialogKeysByDialog("C-" + userInfo.getUserId() + "-" + userInfo.getUserId()));
    }

    /**
     * Decrypt workers serve this dialog's queue before the global queues.
     */
    public void setCurrentDialogId(String dialogId) {
        currentDialogId = dialogId;
    }

    /**
     * Cancels any pending or delayed refresh and runs one immediately on the handler thread.
     */
    public synchronized void scheduleDeviceRefresh() {
        Handler current = handler;
        if (current != null) {
            current.removeCallbacks(refreshDevicesTask);
            handler.post(refreshDevicesTask);
        }
    }

    /**
     * Returns the secret of the first stored row matching both the type number and the key id.
     * Returns null for an empty identifier or no match.
     */
    public byte[] getSecureKeyBytes(SecureKey.Type type, String identifier) {
        if (!TextUtils.isEmpty(identifier)) {
            List<RowSecureKey> secureKeys = DatabaseHelper.getDaoSession(userInfo.getUserId(), DatabaseHelper.DBCategory.signal.name()).getRowSecureKeyDao()
                    .queryBuilder()
                    .where(RowSecureKeyDao.Properties.Type.eq(type.getNumber()),
                            RowSecureKeyDao.Properties.KeyId.eq(identifier)).list();
            if (secureKeys.size() != 0) {
                return secureKeys.get(0).getSecret();
            }
        }
        return null;
    }

    /**
     * Returns silently on an inactive instance; an empty dialog id or unknown conversation answers
     * with error 4.
     */
    public void fetchGroupKeys(List<Long> members, String dialogId, long formerOwnerId, long ownerDeviceId, @NonNull Callback2<DeviceMessageBundle> callback) {
        if (userInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(dialogId)) {
            callback.onError(4);
            return;
        }
        Conversation conversation = ConversationManager.getInstance(userInfo.getUserId()).getConversation(dialogId, true);
        if (conversation == null) {
            callback.onError(4);
            return;
        }
        SignalMessageSender.fetchFirstMessageAfter(userInfo.getUserId(), conversation.getPreviewNameOrDialogId(), ownerDeviceId, new DialogKeyFetchCallback(this, conversation, dialogId, callback, members, formerOwnerId));
    }

    /**
     * 批量获取SecureKey的DeviceMsg
     */
    public List<DeviceMessage> getDeviceMessagesForSecureKeys(long userId, Collection<byte[]> secrets) throws IllegalArgumentException, InterruptedException {
        if (userInfo == null) {
            return null;
        }
        final List<DeviceMessage> deviceMessages = new ArrayList<>();
        AtomicBoolean reqFailed = new AtomicBoolean(false);

        // Within 3 seconds of the last fetch, the cached bundles are reused. An empty bundle list
        // yields an empty result rather than null.
        synchronized (keyBundleLock) {
            List<UserKeyBundle> bundles = getCachedKeyBundles(userId);
            if (bundles != null) {
                try {
                    if (bundles.size() > 0) {
                        for (byte[] content : secrets) {
                            deviceMessages.addAll(SignalKeyHelper.createSyncSecureKeyMessages(userInfo.getUserId(), userInfo.getUserId(), userInfo.getDevice(), userInfo.getIv(), bundles, content));
                        }
                    }
                } catch (Exception e) {
                    reqFailed.set(true);
                    LogUtils.error(LOG_TAG, "getSecureKeyDeviceMessages: " + e.getMessage());
                }
            } else {
                LogUtils.debug(LOG_TAG, "getSecureKeyDeviceMessages: SignalRequest.getKeyBundle");
                // Blocks the calling thread, with no timeout, until the bundle fetch reports. Any
                // failure in building or fetching makes the method return null.
                CountDownLatch signal = new CountDownLatch(1);
                SignalMessageSender.fetchKeyBundle(userId, (int) userId, false, new Callback2<GetKeyBundleResp>() {
                    @Override
                    public void onSuccess(GetKeyBundleResp resp) {
                        try {
                            cacheKeyBundles(userId, resp.getUserBundlesList());
                            if (resp.getUserBundlesList().size() > 0) {
                                for (byte[] content : secrets) {
                                    deviceMessages.addAll(SignalKeyHelper.createSyncSecureKeyMessages(userInfo.getUserId(), userInfo.getUserId(), userInfo.getDevice(), userInfo.getIv(), resp.getUserBundlesList(), content));
                                }
                            }
                        } catch (Exception e) {
                            reqFailed.set(true);
                        }
                        signal.countDown();
                    }

                    @Override
                    public void onError(int errorCode) {
                        reqFailed.set(true);
                        signal.countDown();
                        LogUtils.error(LOG_TAG, "getSecureKeyDeviceMessages onError: " + errorCode);
                    }
                });
                signal.await();
            }
        }

        return reqFailed.get() ? null : deviceMessages;
    }

    public void fetchGroupKeysForUser(List<Long> members, String dialogId, long formerOwnerId, @NonNull Callback2<DeviceMessageBundle> callback) {
        // Passes this account's id as fetchGroupKeys' formerOwnerId argument, and this method's
        // formerOwnerId as its ownerDeviceId argument.
        fetchGroupKeys(members, dialogId, userInfo.getUserId(), formerOwnerId, callback);
    }

    /**
     * The sender id this account uses in the dialog (as GroupSelfUidLookup resolves it): its own
     * id, or its selfUid in an anonymous group. Null when this instance has no user.
     */
    public String getConversationSessionId(String dialogId) {
        if (userInfo == null) {
            return null;
        }
        // Unlike resolveGroupWithCallback, this reads the group synchronously and falls back to
        // the own id when the group is unknown or not anonymous.
        long groupId = getGroupId(dialogId);
        if (groupId != 0L) {
            com.im.chat.group.model.IMTeam team = com.im.contact.GroupManager.getInstance().getGroup(userInfo.getUserId(), groupId);
            if (team != null && team.isAnonymous() && team.getSelfUid() > 0L) {
                return String.valueOf(team.getSelfUid());
            }
        }
        return String.valueOf(userInfo.getUserId());
    }

    public List<DeviceMessage> getSecureKeyDeviceMessage(long userId, byte[] content) throws IllegalArgumentException, InterruptedException {
        return getDeviceMessagesForSecureKeys(userId, Collections.singleton(content));
    }

    public void scheduleDeviceNotice(List<Device> deviceList) {
        if (userInfo == null) {
            return;
        }
        if (deviceList != null && deviceList.size() > 0) {
            // Only the newest, last device decides the timing.
            Device newDevice = deviceList.get(deviceList.size() - 1);
            // A device referred by this device and carrying no prompt is announced once it is an
            // hour old by server time. For example, one created 20 minutes ago is announced after
            // 40 more minutes, when the refresh task reloads the list and finds the interval no
            // longer positive.
            boolean delayNotice = newDevice.getReferer() == userInfo.getDevice() && TextUtils.isEmpty(newDevice.getPrompt());
            long interval = newDevice.getCreateTime() + 3600000L - TcpClient.getInstance(userInfo.getUserId()).getServerTime();
            handler.removeCallbacks(refreshDevicesTask);
            if (delayNotice && interval > 0L) {
                handler.postDelayed(refreshDevicesTask, interval);
            } else {
                showNewLoginNotices(deviceList);
            }
        }
    }

    /**
     * When online, one dialog covers the whole list, and it is marked shown only if it actually
     * appeared. When offline, each device not yet notified gets its own notification, whose id is
     * kept for cancelLoginNotices.
     */
    public void showNewLoginNotices(List<Device> deviceList) {
        if (deviceList == null || deviceList.size() <= 0) {
            return;
        }
        boolean isSelf = deviceList.get(deviceList.size() - 1).getReferer() == userInfo.getDevice();
        if (MyApplication.online) {
            if (NewLoginDialogManager.getInstance().show(userInfo.getUserId(), deviceList, isSelf)) {
                SignalPrefs.markNewLoginShown(userInfo.getUserId());
            }
        } else {
            Resources resources = MyApplication.getInstance().getResources();
            Set<String> pushedUri = SignalPrefs.getNotifiedDevices(userInfo.getUserId());
            for (Device device : deviceList) {
                if (pushedUri != null && pushedUri.contains("" + device.getDeviceId())) {
                    continue;
                }
                String content = isSelf ? String.format(resources.getString(R.string.notify_recent_login_content), StringUtils2.getStringResource(R.string.app_name)) : String.format(resources.getString(R.string.new_login_notification_content), device.getDeviceModel(), StringUtils2.getStringResource(R.string.app_name));
                Intent intent = new Intent("ACTION_NEW_LOGIN");
                intent.setPackage(MyApplication.getInstance().getApplicationContext().getPackageName());
                // Every notice uses request code 1 with FLAG_UPDATE_CURRENT, so all of them share
                // one PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getInstance().getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                int titleRes = isSelf ? R.string.notify_recent_login_title : R.string.new_login;
                int notifyId = NoticeManager3.getInstance(userInfo.getUserId()).showNotice(NoticeBuilder.create().setTitle(resources.getString(titleRes)).setContentTitle(content).setContentIntent(pendingIntent));
                if (notifyId != -1) {
                    LogUtils.debug(LOG_TAG, "showNewLoginDevices: send notice " + notifyId);
                    loginNoticeIds.add(Integer.valueOf(notifyId));
                    SignalPrefs.addNotifiedDevice(userInfo.getUserId(), "" + device.getDeviceId());
                }
            }
        }
    }

    public void fetchDeviceKeyBundle(int uid, BytesCallback callback) throws IllegalArgumentException, InvalidKeyException {
        UserInfo info = userInfo;
        if (info == null) {
            return;
        }
        SignalMessageSender.fetchKeyBundle(info.getUserId(), uid, true, new Callback2<GetKeyBundleResp>() {
            @Override
            public void onError(int errorCode) {//接口抛错时候，会直接计算一个sharedkey到页面上
                deriveSharedKey(uid, null, callback);
            }

            @Override
            public void onSuccess(GetKeyBundleResp resp) {
                // Only the first user bundle is used; an empty response derives from the stored
                // key alone.
                UserKeyBundle keyBundle = resp != null && resp.getUserBundlesList().size() > 0 ? resp.getUserBundlesList().get(0) : null;
                deriveSharedKey(uid, keyBundle, callback);
            }
        });
    }

    /**
     * Returns null when the instance is inactive, the account is logged out, or the input is null.
     * Throws when no own identity pair is stored or its private key cannot sign.
     */
    public byte[] signMessage(byte[] bytes) throws Exception {
        if (userInfo == null) return null;
        if (!UserAccountManager2.getInstance().isLogin(userInfo.getUserId())) {
            return null;
        }
        if (bytes == null) {
            return null;
        }
        IdentityKeyPair identityKeyPair = SignalProtocolStoreImpl.getInstance(userInfo.getUserId()).getOwnIdentityKeyPair();
        if (identityKeyPair == null) {
            throw new Exception("identity error");
        }
        try {
            return Curve.calculateSignature(identityKeyPair.getPrivateKey(), bytes);
        } catch (InvalidKeyException e) {
            throw new Exception("key error!");
        }
    }

    public boolean checkDialogKey(String dialogId, int keyVer, int keyIter) {
        if (userInfo == null) return false;
        return keyManager.removeSenderMessageKeyByName(dialogId, keyVer, keyIter);
    }

    public void fetchSecureKeysAsync(Callback2 callback) {
        if (userInfo == null) {
            return;
        }
        handler.post(() -> fetchSecureKeyList(callback));
    }

    /**
     * Returns "" on an inactive instance and swallows any signing failure.
     */
    public String getSessionKeyHash(long sessionId) {
        try {
            if (userInfo != null && userInfo.getUserId() != 0L) {
                return SignalKeyHelper.signUserDeviceInfo(userInfo.getUserId(), sessionId);
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public boolean checkDialogKeyVer(String dialogId, int keyVer, int keyIter) {
        if (userInfo == null) {
            return false;
        }
        return keyManager.checkSenderMessageKey(dialogId, keyVer, keyIter);
    }

    public boolean isIdentityVerified(long idHash) {
        if (userInfo == null) {
            return false;
        }
        return SignalProtocolStoreImpl.getInstance(userInfo.getUserId()).isKeyAvailable(idHash, 0);
    }

    /**
     * Bypasses the queues, waiters and identity checks of DecryptTask, and needs an active
     * instance.
     */
    public void decryptWithCallback(@NonNull SignalEvents.SignalMessageHolder input, SignalEventListener callback) {
        keyManager.processSessionRequest(input, callback);
    }

    public boolean isKeyMessageType(int messageType) {
        if (userInfo == null) return false;
        // XOR equal to 0 is plain equality. The values are 6402, 6403, 6404 and 6409, the same
        // commands handleSendMsgError handles.
        return (messageType ^ 0x1902) == 0
                || (messageType ^ 0x1903) == 0
                || (messageType ^ 0x1904) == 0
                || (messageType ^ 0x1909) == 0;
    }

    public Content buildContent(byte[] payload, byte[] nonce, int cipherType) {
        if (userInfo == null) return null;
        return MessageCipher.decryptContent(userInfo.getUserId(), payload, nonce, cipherType);
    }

    /**
     * Decrypts a batch and delivers all results at once, in input order. An empty list or an
     * unknown conversation delivers null.
     */
    public void decryptMessagesBatch(DialogMessage state, List<im.Message> messages, Callback2<Pair<List<DefaultImplMessage>, Set<Long>>> callback) {
        if (messages == null || messages.size() == 0) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        LinkedHashMap<im.Message, SignalEvents.DecryptResult> decrypted = new LinkedHashMap<>(messages.size());
        // Without a state, nested maps each combined parent to its own ordered child results. With
        // a state, dialogId is set, and checkDecryptComplete treats the batch as one dialog's
        // combined children.
        ConcurrentHashMap<im.Message, LinkedHashMap<im.Message, SignalEvents.DecryptResult>> nested = new ConcurrentHashMap<>(messages.size());

        // Counts start at the number of top-level messages and grow by each parent's child count.
        // For example, two messages where the first has 3 children give 5, and the callback fires
        // on the fifth recorded result.
        AtomicInteger remaining = new AtomicInteger(messages.size());
        AtomicInteger total = new AtomicInteger(messages.size());
        String dialogId;
        if (state != null && !TextUtils.isEmpty(state.getDialogId())) {
            Conversation conversation = ConversationManager.getInstance(userInfo.getUserId()).getConversation(state.getDialogId(), false);
            if (conversation == null) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
                return;
            }
            dialogId = conversation.getPreviewNameOrDialogId();
        } else {
            dialogId = null;
        }
        for (im.Message message : messages) {
            // Each key is inserted with null first, so the LinkedHashMap keeps input order while
            // workers later fill in results out of order.
            synchronized (decrypted) {
                decrypted.put(message, null);
            }

            if (state == null) {
                List<im.Message> children = message.getCombinedMessagesList();
                if (children.size() > 0) {
                    total.addAndGet(children.size());
                    remaining.addAndGet(children.size());

                    LinkedHashMap<im.Message, SignalEvents.DecryptResult> chatMessages = nested.get(message);
                    if (chatMessages == null) {
                        chatMessages = new LinkedHashMap<>();
                        nested.put(message, chatMessages);
                    }
                    for (im.Message child : children) {
                        synchronized (chatMessages) {
                            chatMessages.put(child, null);
                        }

                        // Children are decrypted with the parent's message id, dialog id, key
                        // version and iteration. A child with invalid content counts as done at
                        // once.
                        if (ImMessageUtils.isContentValid(child)) {
                            long messageId = message.getMessageId();
                            String dialog = message.getDialogId();
                            int ver = message.getKeyVer();
                            int iter = message.getKeyIter();
                            LinkedHashMap<im.Message, SignalEvents.DecryptResult> finalChatMessages = chatMessages;
                            enqueueDecrypt(SignalEvents.SignalMessageHolder.createWithDialogKey(messageId, child, dialog, ver, iter, result -> {
                                addCombinedResult(finalChatMessages, child, total, remaining, dialogId, decrypted, nested, callback, result);
                            }));
                        } else {
                            checkDecryptComplete(total, remaining, dialogId, decrypted, nested, callback);
                        }
                    }
                }
                if (ImMessageUtils.isContentValid(message)) {
                    enqueueDecrypt(SignalEvents.SignalMessageHolder.create(message, false, result -> {
                        recordDecryptedItem(decrypted, message, total, remaining, dialogId, nested, callback, result);
                    }));
                } else {
                    checkDecryptComplete(total, remaining, dialogId, decrypted, nested, callback);
                }
            } else {//解析单条消息的内容
                if (ImMessageUtils.isContentValid(message)) {
                    // A single-dialog batch takes the id, dialog id, key version (getState) and
                    // iteration (getCount) from the state for every message.
                    enqueueDecrypt(SignalEvents.SignalMessageHolder.createWithDialogKey(state.getId(), message, state.getDialogId(), state.getState(), state.getCount(), result -> {
                        recordDecryptedEntry(decrypted, message, total, remaining, dialogId, nested, callback, result);
                    }));
                } else {
                    checkDecryptComplete(total, remaining, dialogId, decrypted, nested, callback);
                }
            }
        }
    }

    public void decryptMessages(List<im.Message> messages, Callback2<Pair<List<DefaultImplMessage>, Set<Long>>> callback) {
        decryptMessagesBatch(null, messages, callback);
    }

    /**
     * Validates the input, normalizes its dialog id, then queues a DecryptTask and starts a
     * worker. Every failure is answered through postDecryptResult rather than thrown.
     */
    public void enqueueDecrypt(SignalEvents.SignalMessageHolder input) {
        LogUtils.trace(LOG_TAG, " entry " + input);
        if (rejectInvalidUid(input)) {
            return;
        }
        if (rejectEmptyDialogId(input)) {
            return;
        }
        try {
            Conversation conversation = RecentConversationKt.findConversation(input.dialogId, userInfo.getUserId());
            if (conversation == null) {
                SignalEvents.DecryptResult result = new SignalEvents.DecryptResult(input, null, 3, "CONVERSATION IS NULL", false, false);
                postDecryptResult(input, result);
                return;
            }
            input.dialogId = conversation.getPreviewNameOrDialogId();
            DecryptTask decryptTask = new DecryptTask(input, input.lowPriority);
            org.whispersystems.libsignal.util.Pair<Boolean, DialogTaskQueue> dialogInfo = getDialogQueue(input.dialogId);
            if (dialogInfo.second() == null) {
                LogUtils.trace(MsgFileUtil.TAG, "decryptMsg return  dialogInfo.second() == null ");
                SignalEvents.DecryptResult result = new SignalEvents.DecryptResult(input, null, 3, "ERROR_NO_DIALOG_INFO", true, false);
                postDecryptResult(input, result);
                return;
            }
            // Low-priority tasks go to the tail of their own queue. The first normal task of a
            // newly seen dialog goes to the head, so a freshly opened dialog is not stuck behind a
            // backlog; later ones go to the tail.
            if (input.lowPriority) {
                lowPriorityDecryptQueue.offer(decryptTask);
            } else if (dialogInfo.first().booleanValue()) {
                decryptQueue.offerFirst(decryptTask);
            } else {
                decryptQueue.offer(decryptTask);
            }
            dialogInfo.second().add(decryptTask);
            startDecryptWorker();
        } catch (Exception e) {
            SignalEvents.DecryptResult result = new SignalEvents.DecryptResult(input, null, 204, e.getMessage(), false, false);
            postDecryptResult(input, result);
        }
    }

    public ReminderContent decryptReminderContent(long uid, byte[] stateNumber, byte[] url) {
        return ReminderCipher.getInstance().decryptReminderContent(uid, stateNumber, url);
    }

    public MessageKeyPair buildEncryptedContent(Content content) {
        UserInfo info = userInfo;
        if (info == null) {
            return null;
        }
        return MessageCipher.encryptContent(info.getUserId(), content);
    }

    /**
     * Normalizes the dialog id and stamps this device as sender. Team dialogs first resolve which
     * sender id to use; other dialogs are queued directly.
     */
    public void encryptMsg(SignalEvents.EncryptEvent event) {
        LogUtils.debug(LOG_TAG, "encryptMsg: " + event);
        UserInfo info = userInfo;
        if (info == null) {
            postSignalEvent("signal_encrypt_result", new SignalEvents.EncryptResult(event, 203, "userinfo is null!"));
            return;
        }
        Conversation conversation = ConversationManager.getInstance(info.getUserId()).getConversation(event.dialogId, true);
        if (conversation != null) {
            event.dialogId = conversation.getPreviewNameOrDialogId();
        }
        event.setSenderInfo(userInfo.getUserId(), userInfo.getDevice(), userInfo.getIv());

        if (event.sessionType == SessionTypeEnum.Team) {
            resolveGroupWithCallback(event.dialogId, new Callback2<Long>() {
                @Override
                public void onError(int errorCode) {
                    // processing makes sure only the first of onError or onSuccess acts on the
                    // event.
                    if (event.processing.compareAndSet(false, true)) {
                        failEncryptNoUid(event, true);
                    }
                }

                @Override
                public void onSuccess(Long v) {
                    if (event.processing.compareAndSet(false, true)) {
                        // A resolved id other than the account's own replaces the sender with (id,
                        // 1, 1), the same device and version values ensureSessionKey uses for
                        // anonymous identities.
                        if (v.longValue() != userInfo.getUserId()) {
                            event.setSenderInfo(v, 1L, 1L);
                        }
                        getOrCreateDialog(event.dialogId).enqueue(new EncryptTask(event));
                    }
                }
            });
        } else {
            getOrCreateDialog(event.dialogId).enqueue(new EncryptTask(event));
        }
    }

    public ChainKeyPair hashKeys(long deviceId, byte[] keyCipher) {
        return ReminderCipher.getInstance().encryptReminderContent(deviceId, keyCipher);
    }

    public ChainKeyPair deriveKeysWithSalt(long hashkey, byte[] salt, byte[] keyFormatCode) {
        return ReminderCipher.getInstance().encryptReminderContentWithSalt(hashkey, salt, keyFormatCode);
    }

    /*
     *同步消息
     */
    public List<DialogKey> waitForDialogKeys() {
        if (userInfo == null) {
            return null;
        }
        CountDownLatch latch = new CountDownLatch(1);
        boolean[] failed = new boolean[1];
        scheduleSync(new MessageCallback() {
            @Override
            public void onStart() {
                latch.countDown();
            }

            @Override
            public void onResult(boolean needStart, DeviceMessage deviceMessage) {
            }

            @Override
            public void onError(SignalException error) {
                failed[0] = true;
                latch.countDown();
            }
        });
        try {
            latch.await(15L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return null;
        }
        return failed[0] ? null : getDialogKeys();
    }

    public void generatePaperKeysAsync(Callback2<PaperKeyManager.AddSealedDeviceParam> callback) {
        if (callback == null) return;
        handler.post(() -> generatePaperKeys(callback));
    }

    public List<SecureKey> getSecureKeyList() {
        return SignalKeyHelper.toSecureKeyProtos(keyManager.listLocalSecureKeys());
    }

    public ReservedKeyBundles getReservedKeyBundles() {
        return AnonymousKeyManager.buildReservedKeyBundles(userInfo.getUserId());
    }

    /**
     * The handler thread is stopped first, so no sync or key query runs while the queues are torn
     * down. Every parked or queued task is then answered with error 14 before the maps are
     * cleared.
     */
    public void release() {
        Handler current = handler;
        if (current != null) {
            current.removeCallbacks(keyQueryRunnable);
            handler.removeCallbacks(syncRunnable);
            handlerThread.quit();
        }
        for (LinkedBlockingQueue<DecryptTask> tasks : userKeyWaiters.values()) {
            failAllPending(tasks);
        }
        for (LinkedBlockingQueue<DecryptTask> tasks : dialogKeyWaiters.values()) {
            failAllPending(tasks);
        }
        failAllPending(decryptQueue);
        failAllPending(lowPriorityDecryptQueue);
        pendingEvents.clear();

        syncScheduled.set(false);
        keyQueryScheduled.set(false);
        keyQueryRetryCount = 0;
        decryptWorkerCount.set(0);

        userKeyWaiters.clear();
        pendingEvents.clear();
        dialogTaskQueues.clear();
        dialogKeyWaiters.clear();
        syncCallbacks.clear();
        dialogSessions.clear();
        decryptQueue.clear();
        lowPriorityDecryptQueue.clear();

        UserInfo info = userInfo;
        // Removing the instance from the map lets a later getInstance build a fresh one.
        // Unsubscribing uses the same key that registerEventObservers built.
        if (info != null) {
            INSTANCES.remove(Long.valueOf(info.getUserId()));
            unregisterEventObservers();
            SignalStore.getInstance(userInfo.getUserId()).clearAll();
            SignalPrefs.clearCache(userInfo.getUserId());
            SignalProtocolStoreImpl.getInstance(userInfo.getUserId()).clearCaches();
        }
    }

    public void onMainInit() {
        LogUtils.debug(LOG_TAG, "onMainInit: ");
        if (userInfo == null) return;
        handler.post(() -> notifyMainInit());
    }

    public RegisteredIdentity getPaperKeySession() {
        return keyManager.getIdentityBundle(userInfo.getUserId());
    }

    public void requestDeviceKeys(long existingKeyCount, Callback2 callback) {
        if (userInfo == null) {
            return;
        }
        handler.post(() -> requestDeviceKeysType6(existingKeyCount, callback));
    }

    public void requestDeviceKeysByType1(long existingKeyCount, Callback2 callback) {
        if (userInfo == null) {
            return;
        }
        handler.post(() -> requestDeviceKeysType1(existingKeyCount, callback));
    }

    /**
     * Returns 16 fresh random bytes from a new SecureRandom on each call.
     */
    public byte[] generateRandomBytes() {
        byte[] result = new byte[16];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(result);
        return result;
    }

    /**
     * Passing a null task only ensures the identity for (userId, option) is queried if it is not
     * stored.
     */
    public void fetchSessionKeys(long userId, long option) {
        fetchSessionOrWait(userId, option, null);
    }

    /**
     * Builds the secrets after the next sync so they include the newest dialog keys. finishSync
     * also calls onStart after failed retries, in which case the secrets reflect the keys stored
     * locally at that point.
     */
    public void createDeviceSecrets(int deviceId, int signedKeyVer, PaperKeyManager.AddSealedDeviceParam param, Callback2<DeviceSecrets> callback) {
        if (callback == null || userInfo == null) {
            return;
        }
        scheduleSync(new MessageCallback() {
            @Override
            public void onStart() {
                callback.onSuccess(buildDeviceSecrets(deviceId, signedKeyVer, param));
            }

            @Override
            public void onResult(boolean needStart, DeviceMessage deviceMessage) {
            }

            @Override
            public void onError(SignalException error) {
                callback.onError(error.errorCode);
            }
        });
    }

    public void getDeviceMessages(String dialogId, List<Integer> members, @NonNull Callback2<List<DeviceMessage>> callback) {
        if (userInfo == null) {
            callback.onError(2);
            return;
        }
        if (TextUtils.isEmpty(dialogId)) {
            callback.onError(4);
            return;
        }

        SignalMessageSender.fetchKeyBundles(userInfo.getUserId(), members, false, new Callback2<GetKeyBundleResp>() {
            @Override
            public void onSuccess(GetKeyBundleResp resp) {
                try {
                    // Uses the dialog's current key version and iteration, or version 1 at
                    // iteration 0 when the version is 0 or null. Any exception answers with 105.
                    org.whispersystems.libsignal.util.Pair<Long, Long> keyRange = getDialogVersions(dialogId);
                    long keyVer = keyRange.first();
                    long keyIter = keyRange.second();
                    if (keyRange.first() == null || keyRange.first().longValue() == 0L) {
                        keyVer = 1L;
                        keyIter = 0L;
                    }
                    getMissingDialogKeys(dialogId, (int) keyVer, (int) keyIter, resp.getUserBundlesList(), callback);
                } catch (Exception e) {
                    callback.onError(105);
                }
            }

            @Override
            public void onError(int errorCode) {
                callback.onError(errorCode);
            }
        });
    }

    /**
     * Stores drive node keys as DRIVE-type secure keys keyed by node id, in one insert-or-replace
     * transaction. Nodes with an empty id or null key are skipped.
     */
    public void saveSecureKeys(List<RowDriveNodeBean> nodes) {
        ArrayList<RowSecureKey> beanList = new ArrayList<>();
        for (RowDriveNodeBean item : nodes) {
            if (!TextUtils.isEmpty(item.getNode_id()) && item.getKey() != null) {
                beanList.add(new RowSecureKey(null, SecureKey.Type.DRIVE.getNumber(), item.getNode_id(), item.getKey()));
            }
        }
        if (!beanList.isEmpty()) {
            DatabaseHelper.getDaoSession(userInfo.getUserId(), DatabaseHelper.DBCategory.signal.name())
                    .getRowSecureKeyDao()
                    .insertOrReplaceInTx(beanList);
        }
    }

    /**
     * Type 1 is the only task type DialogSession.enqueueTask accepts.
     */
    private class EncryptTask extends PriorityTask<SignalEvents.EncryptEvent> {
        SignalEvents.EncryptEvent request;

        EncryptTask(SignalEvents.EncryptEvent request) {
            super(2, 1);
            this.request = request;
        }

        @Override
        public SignalEvents.EncryptEvent getData() {
            return request;
        }

        @Override
        public void run() {
            if (userInfo == null) {
                return;
            }
            try {
                DialogSession dialog = getOrCreateDialog(request.dialogId);
                org.whispersystems.libsignal.util.Pair<Long, Long> keyVerSet = getDialogVersions(dialog.dialogId);
                // Encryption needs the sender key of the dialog's current version to be stored
                // locally.
                if (isDialogReady(dialog.dialogId, keyVerSet.first())) {
                    try {
                        Conversation conversation = ConversationManager.getInstance(userInfo.getUserId()).getConversation(dialog.dialogId, true);
                        if (conversation != null) {
                            long limitTime = conversation.getKeyExpireTime();
                            long serverTime = TcpClient.getInstance(userInfo.getUserId()).getServerTime();
                            // 密钥到期后迭代加一
                            if (limitTime > 0L && serverTime >= limitTime && keyVerSet.second().longValue() == conversation.getStatus()) {
                                updateDialogState(dialog.dialogId, keyVerSet.first(), keyVerSet.second() + 1L);
                                ConversationManager.getInstance(userInfo.getUserId()).setDraft(dialog.dialogId, serverTime + 7200000L);
                            }
                        }

                        SignalEvents.EncryptResult result = buildEncryptResult(keyVerSet.first(), request);
                        postSignalEvent("signal_encrypt_result", result);
                    } catch (Exception e) {
                        // A key version change during encryption puts this task back at the head
                        // of the queue, so the next thread retries it first.
                        if (e instanceof DialogKeyVerUpdatedException) {
                            dialog.encryptQueue.offerFirst(this);
                        } else {
                            SignalEvents.EncryptResult result = new SignalEvents.EncryptResult(request, 204, e.getMessage());
                            postSignalEvent("signal_encrypt_result", result);
                        }
                    }
                    // An empty queue ends the chain; otherwise the next thread takes the following
                    // task.
                    if (dialog.encryptQueue.size() == 0) {
                        dialog.encrypting = false;
                        return;
                    }
                    startEncryptThread(dialog);
                } else {
                    // The task goes back to the head to keep its order. Only one update runs at a
                    // time; otherwise a key one version above the current is requested, for
                    // example version 1 when none is stored yet.
                    dialog.encryptQueue.offerFirst(this);
                    if (dialog.state == DialogSession.STATE_UPDATING_KEY) {
                        return;
                    }
                    long keyVer = keyVerSet.first() + 1L;
                    requestDialogKeyUpdate(dialog, keyVer, request);
                }
            } catch (Exception e) {
                LogUtils.error(LOG_TAG, "EncryptRunnable->run: " + e.getMessage());
            }
        }
    }

    /**
     * Wraps one decrypt request with its trust result, wait marker and running guard.
     */
    private class DecryptTask extends PriorityTask<SignalEvents.SignalMessageHolder> {
        private byte retryCount;
        private boolean identityTrusted;
        private int waitState;
        private final byte maxRetries;
        private final AtomicBoolean running;
        private final SignalEvents.SignalMessageHolder input;
        private final boolean lowPriority;

        DecryptTask(SignalEvents.SignalMessageHolder input, boolean lowPriority) {
            super(2, 2);
            maxRetries = 3;
            running = new AtomicBoolean(false);
            this.input = input;
            this.lowPriority = lowPriority;
        }

        private boolean isLowPriority() {
            return lowPriority;
        }

        /**
         * Reports the error as retryable.
         */
        void fail(SignalException error) {
            report(error, true);
        }

        void report(SignalException error, boolean expected) {
            SignalEvents.DecryptResult result = new SignalEvents.DecryptResult(input, null, error.errorCode, error.getMessage(), expected, identityTrusted);
            postDecryptResult(input, result);
        }

        @Override
        public SignalEvents.SignalMessageHolder getData() {
            return input;
        }

        /**
         * decryptMessage sets state 8 before parking the task, which makes addToDialogWaiters park
         * it even if the key looks present.
         */
        public boolean isWaitingKey() {
            return waitState >= 1;
        }

        /**
         * Increments on every call, so it returns true for the first three calls and false from
         * the fourth on.
         */
        boolean canRetry() {
            return ++retryCount <= 3;
        }

        public boolean isIdentityTrusted() {
            return identityTrusted;
        }

        public void setState(int state) {
            waitState = state;
        }

        @Override
        public void run() {
            if (rejectInvalidUid(input)) {
                return;
            }
            try {
                input.decryptStartTime = System.currentTimeMillis();
                SignalProtocolStoreImpl signalProtocolStore = SignalProtocolStoreImpl.getInstance(userInfo.getUserId());
                boolean waiting = false;
                // Trust is first checked with hash 0, then rechecked with the sender key's hash
                // once that key is loaded.
                identityTrusted = signalProtocolStore.isKeyAvailable(input.senderUid, 0);
                // A key version of 0 skips the dialog key check. A missing key parks the task and
                // arms a sync instead of failing.
                if (input.keyVer != 0L && !isDialogReady(input.dialogId, input.keyVer)) {
                    addToDialogWaiters(input.dialogId, input.keyVer, this);
                    scheduleSync(null);
                    return;
                }
                SignalProtocolAddress address = SignalStore.getInstance(userInfo.getUserId()).getAddress(input.senderUid, input.senderDeviceId, input.senderKeyVer);
                IdentityKey senderIdentityKey = SignalProtocolStoreImpl.getInstance(userInfo.getUserId()).loadIdentity(address);
                if (senderIdentityKey == null) {
                    fetchSessionOrWait(input.senderUid, input.senderKeyVer, this);
                    waiting = true;
                } else {
                    identityTrusted = SignalProtocolStoreImpl.getInstance(userInfo.getUserId()).isKeyAvailable(input.senderUid, senderIdentityKey.hashCode());
                }
                // Forward tokens are checked only while nothing else is awaited, so a task waits
                // for one key at a time. After that key arrives the task is dispatched again and
                // run re-checks from the start.
                if (!waiting && input.forwardToken != null && input.forwardToken.getUserId() > 0) {
                    SignalProtocolAddress tokenAddress = SignalStore.getInstance(userInfo.getUserId()).getAddress(input.forwardToken.getUserId(), 0L, input.forwardToken.getIv());
                    if (SignalProtocolStoreImpl.getInstance(userInfo.getUserId()).loadIdentity(tokenAddress) == null) {
                        fetchSessionOrWait(input.forwardToken.getUserId(), input.forwardToken.getIv(), this);
                        waiting = true;
                    }
                }
                if (!waiting && input.originForwardToken != null && input.originForwardToken.getUserId() > 0) {
                    SignalProtocolAddress tokenAddress = SignalStore.getInstance(userInfo.getUserId()).getAddress(input.originForwardToken.getUserId(), 0L, input.originForwardToken.getIv());
                    if (SignalProtocolStoreImpl.getInstance(userInfo.getUserId()).loadIdentity(tokenAddress) == null) {
                        fetchSessionOrWait(input.originForwardToken.getUserId(), input.originForwardToken.getIv(), this);
                        waiting = true;
                    }
                }
                if (!waiting) {
                    decryptMessage(this);
                } else {
                    scheduleKeyQuery();
                }
            } catch (Exception e) {
                SignalEvents.DecryptResult result = new SignalEvents.DecryptResult(input, null, 204, e.getMessage() + "  " + LogUtils.getStackTraceString(e), false, isIdentityTrusted());
                postDecryptResult(input, result);
            }
        }

        @NonNull
        @Override
        public String toString() {
            // Produces, for example, "{d1_7-3_0}" for dialog d1, message 7, key version 3,
            // iteration 0.
            return "{" + input.dialogId + "_" + input.messageId + "-" + input.keyVer + "_" + input.keyIter + "}";
        }
    }

    /**
     * Encrypted bytes and the salt their key was derived with.
     */
    public static class EncryptedContent {
        public byte[] content;
        public byte[] salt;
    }

    public static class RootKeyPair extends EncryptedContent {
        public byte[] first;
        public byte[] second;

        /**
         * The root key is mirrored into content and the chain key into salt, so the pair can also
         * be read as an EncryptedContent.
         */
        RootKeyPair(byte[] rootKey, byte[] chainKey) {
            first = rootKey;
            second = chainKey;
            content = rootKey;
            salt = chainKey;
        }
    }

    public static class ChainKeyPair {
        public byte[] first;
        public byte[] second;

        ChainKeyPair(byte[] chainKey, byte[] index) {
            first = chainKey;
            second = index;
        }
    }

    public static class MessageKeyPair {
        public byte[] first;
        public byte[] second;

        MessageKeyPair(byte[] seed, byte[] salt) {
            first = seed;
            second = salt;
        }
    }

    /**
     * Encryption state for one dialog. state guards against concurrent key recovery, and
     * encrypting marks a running encrypt thread chain.
     */
    class DialogSession {
        private static final int STATE_IDLE = 1;
        private static final int STATE_UPDATING_KEY = 2;
        private static final int STATE_SYNCING = 3;
        private static final int STATE_ITER_CHECK = 4;
        private static final int STATE_MEMBER_MISSING = 5;
        private static final int RETRY_LIMIT = 3;

        /**
         * Volatile because encrypt threads, handler callbacks and network callbacks all read and
         * write it.
         */
        private volatile boolean encrypting;
        /**
         * Send-error contexts waiting for the current key recovery; completeDialog or
         * finishEncrypt answers them all.
         */
        private final LinkedBlockingQueue<SignalEvents.MessageContext> pendingContexts = new LinkedBlockingQueue<>();
        private final LinkedBlockingDeque<EncryptTask> encryptQueue = new LinkedBlockingDeque<>();
        private volatile int state = STATE_IDLE;
        public final String dialogId;

        private void enqueue(PriorityTask<?> task) {
            enqueueTask(task, false);
        }

        /**
         * Tasks of any type other than 1 are ignored.
         */
        private void enqueueTask(PriorityTask<?> task, boolean first) {
            if (task == null) {
                return;
            }
            if (task.type == 1) {
                encryptQueue.offerLast((EncryptTask) task);
                scheduleDialogTasks(this);
            }
        }

        private void addPendingContext(SignalEvents.MessageContext context) {
            pendingContexts.add(context);
        }

        /**
         * Forces encrypting false so scheduleDialogTasks starts a new chain even if an earlier one
         * is still marked as running.
         */
        private void resume() {
            encrypting = false;
            scheduleDialogTasks(this);
        }

        /**
         * Polling empties the queue, so each context is answered exactly once.
         */
        private void notifyPendingContexts(boolean success, SignalException error) {
            SignalEvents.MessageContext context;
            while ((context = pendingContexts.poll()) != null) {
                notifySendMsgError(context, success, error);
            }
        }

        public String getDialogId() {
            return dialogId;
        }

        private DialogSession(String dialogId) {
            this.dialogId = dialogId;
        }
    }

    /**
     * Value key for userKeyWaiters. equals and hashCode compare fields, because a new instance is
     * built for every lookup.
     */
    private static class UserKeyVersion {
        public long userId;
        public long keyVer;

        public UserKeyVersion(long userId, long keyVer) {
            this.userId = userId;
            this.keyVer = keyVer;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof UserKeyVersion)) return false;
            UserKeyVersion that = (UserKeyVersion) o;
            return userId == that.userId && keyVer == that.keyVer;
        }

        @Override
        public int hashCode() {
            return Objects.hash(userId, keyVer);
        }
    }

    /**
     * Expiry uses elapsedRealtime, a monotonic clock, so wall-clock changes do not extend or cut
     * the 3-second lifetime.
     */
    private class CachedKeyBundles {
        private final long lifetime;
        public List<UserKeyBundle> bundles;
        public long userId;
        private final long expireAt;

        public CachedKeyBundles(long uid, List<UserKeyBundle> bundles) {
            lifetime = 3000L;
            this.bundles = bundles;
            userId = uid;
            expireAt = SystemClock.elapsedRealtime() + 3000L;
        }

        public boolean isExpired() {
            return SystemClock.elapsedRealtime() > expireAt;
        }
    }

    /**
     * Value key for dialogKeyWaiters. It is compared by dialog id and version, because lookups use
     * new instances.
     */
    private static class DialogKeyVersion {
        public String dialogId;
        public long keyVer;

        DialogKeyVersion(String dialogId, long keyVer) {
            this.dialogId = dialogId;
            this.keyVer = keyVer;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DialogKeyVersion)) return false;
            DialogKeyVersion that = (DialogKeyVersion) o;
            return keyVer == that.keyVer && Objects.equals(dialogId, that.dialogId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(dialogId, keyVer);
        }
    }

    public static class DeviceMessageBundle {
        public final String dialogId;
        public final long keyVer;
        public final long keyIter;
        public final long iv;
        public final List<DeviceMessage> deviceMessages;

        DeviceMessageBundle(String dialogId, long keyVer, long keyIter, long iv, List<DeviceMessage> deviceMessages) {
            this.dialogId = dialogId;
            this.keyVer = keyVer;
            this.keyIter = keyIter;
            this.iv = iv;
            this.deviceMessages = deviceMessages;
        }
    }

    /**
     * Per-dialog view of the decrypt work. Normal tasks are returned before low-priority ones, and
     * every task here is also in a global queue.
     */
    private static class DialogTaskQueue {
        private final LinkedBlockingQueue<DecryptTask> normalTasks = new LinkedBlockingQueue<>();
        private final LinkedBlockingQueue<DecryptTask> lowPriorityTasks = new LinkedBlockingQueue<>();
        private final String dialogId;

        DialogTaskQueue(String dialogId) {
            this.dialogId = dialogId;
        }

        void add(DecryptTask task) {
            if (task.isLowPriority()) {
                lowPriorityTasks.add(task);
            } else {
                normalTasks.add(task);
            }
        }

        public String getDialogId() {
            return dialogId;
        }

        DecryptTask poll() {
            DecryptTask task = normalTasks.poll();
            return task == null ? lowPriorityTasks.poll() : task;
        }

        /**
         * Removes from both lists because callers do not check which one holds the task.
         */
        void remove(DecryptTask task) {
            normalTasks.remove(task);
            lowPriorityTasks.remove(task);
        }
    }

    /**
     * deriveSharedKey calls these on the UI thread.
     */
    public interface BytesCallback {
        void onSuccess(byte[] result);

        void onError(SignalException error);
    }
}
