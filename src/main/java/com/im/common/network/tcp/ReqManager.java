/*
 * Sends every outgoing request for one account's TCP link. Request methods build protobuf messages
 * into Packets with numeric commands and pass them to send. send stamps a sequence number and
 * queues the work on a request pool, where duplicates are folded, requests made while the link is
 * down are held, and the rest are written to the Netty channel. Observers of written requests wait
 * in sentRequests (seqCallbacks for reconnect-mode packets, syncWaiters for blocking sendSync
 * calls), and folded duplicates wait in callbacksByKey under the original seq; takeCallbacks and
 * removeSyncWaiter hand them back when a response with that seq arrives. A heartbeat every 30 s
 * reconnects when the last ping got no pong, and a scan every 5 s fails requests older than 15 s.
 * onChannelActive must run before any write: it installs the channel, starts both loops and begins
 * the connect, server-time and auth chain.
 */
package com.im.common.network.tcp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenlenix.database.DeletableRow;
import com.zenlenix.database.QrReplyMessage;
import com.zenlenix.database.RowQRCategory;
import com.zenlenix.database.RowQRKeyword;
import com.zenlenix.utils.AppEventCenter;
import com.zenlenix.utils.AppLog;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.BitUtils;
import com.zenlenix.utils.NetStateUtil;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.call.CallManager;
import com.im.chat.group.GroupMaxMemberManager;
import com.im.chat.label.Label;
import com.im.chat.message.imMsgCenter.IncomingMsgProcessor;
import com.im.chat.message.ttl.TtlManager;
import com.im.common.CustomException.ActivityDestroyedException;
import com.im.common.CustomException.BadTimeRequestException;
import com.im.common.CustomException.ConnectionClosedException;
import com.im.common.CustomException.NetErrorException;
import com.im.common.CustomException.NullRequestException;
import com.im.common.CustomException.RequestTimeoutException;
import com.im.common.location.LocationUploadManager;
import com.im.common.pbManageCenter.Packet;
import com.im.common.pbManageCenter.PbRequestFactory;
import com.im.common.string.StringUtils2;
import com.im.contact.ContactSourceHelper;
import com.im.main.CurrentUser;
import com.im.setting.dataManager.TrafficStatsManager;
import com.im.setting.manager.SettingManager;
import com.im.setting.screenlock.LockManager;
import com.im.status.UpdateStatusManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.util.UserSessionHelper;

import app.user.callback.UserCallbacks;
import app.util.NetworkUtil;

import im.AlternativePhotos;
import im.AppConfig;
import im.AuthReq;
import im.AuthResp;
import im.BitMap;
import im.CallRecord;
import im.Command;
import im.ConnectResp;
import im.ContactRequest;
import im.DeviceMessage;
import im.DialogTag;
import im.Empty;
import im.GetTimeResp;
import im.GlobalEnums;
import im.Group;
import im.GroupInviteToken;
import im.Key;
import im.MeetingLink;
import im.Message;
import im.MessageDraft;
import im.NoteContentWrapper;
import im.NoteNode;
import im.PendingGroupMember;
import im.Photo;
import im.PhotoSet;
import im.PinnedNodes;
import im.QuickReply;
import im.SharedPreference;
import im.TagsList;
import im.Topic;
import im.UpdateAppSettingReq;
import im.UserReferer;
import im.UserStatus;
import im.WallPaper;
import im.account.AddSealedDeviceReq;
import im.account.AddSealedDeviceResp;
import im.account.CancelLinkReq;
import im.account.CheckLinkTokenReq;
import im.account.CreateAccountReq;
import im.account.DeleteAccountReq;
import im.account.GetSealedDeviceDetailReq;
import im.account.GetSealedDeviceDetailResp;
import im.account.LinkDeviceReq;
import im.account.PrepareLinkReq;
import im.account.RefreshCaptchaReq;
import im.account.RefreshCaptchaResp;
import im.account.ResetVerificationReq;
import im.account.ResetVerificationResp;
import im.account.SendCodeReq;
import im.account.SendPatchReq;
import im.account.UnsetPhoneReq;
import im.account.UpdateSealedDeviceReq;
import im.chat.CallRecordsReq;
import im.chat.ClearGroupChatHistoryReq;
import im.chat.ClickButtonReq;
import im.chat.CreateGroupedReplyReq;
import im.chat.CreateOrUpdateQuickReplyReq;
import im.chat.CreateOrUpdateTagReq;
import im.chat.CreateTopicReq;
import im.chat.DeleteMessageResp;
import im.chat.DeleteQuickReplyReq;
import im.chat.DeleteRecordsReq;
import im.chat.DrawLotteryReq;
import im.chat.DrawLotteryResp;
import im.chat.EndCallReq;
import im.chat.EndPollReq;
import im.chat.GetFirstMessageAfterReq;
import im.chat.GetKeyRangeReq;
import im.chat.GetLotteryDetailReq;
import im.chat.GetLotteryDetailResp;
import im.chat.GetMessageReactionReq;
import im.chat.ListDialogTagsReq;
import im.chat.ListLotteriesReq;
import im.chat.ListLotteriesResp;
import im.chat.ListMessageReactionsReq;
import im.chat.ListOwnedReactionsReq;
import im.chat.ListPollResultsReq;
import im.chat.ListPollResultsResp;
import im.chat.ListQuickRepliesReq;
import im.chat.ListReceiptsReq;
import im.chat.ListReceiptsResp;
import im.chat.ListVotersReq;
import im.chat.ListVotersResp;
import im.chat.PinMessageReq;
import im.chat.ReadReactionsReq;
import im.chat.ReportMessagesReq;
import im.chat.ScreenCaptureReq;
import im.chat.SendDeviceMessageReq;
import im.chat.SendReactionsReq;
import im.chat.SendReceiptReq;
import im.chat.StartCallReq;
import im.chat.SyncHistoryMessagesReq;
import im.chat.UpdateDiscussionReq;
import im.chat.UpdateMessageDraftReq;
import im.chat.UpdateTagsListReq;
import im.chat.UpdateTagsOnDialogReq;
import im.chat.VoteReq;
import im.chat.VoteResp;
import im.feature.ActivateFeatureReq;
import im.feature.DisableFeatureReq;
import im.feature.EnableFeatureReq;
import im.file.CompleteMultipartFileReq;
import im.file.DownloadFileReq;
import im.file.UpdateMyCustomEmojiPacksReq;
import im.file.UploadFileReq;
import im.file.UploadMultipartFileReq;
import im.group.AddGroupMembersReq;
import im.group.BlockGroupMembersReq;
import im.group.CreateGroupReq;
import im.group.CreateInviteTokenReq;
import im.group.CreateOrUpdateInviteTokenReq;
import im.group.DeleteInviteTokensReq;
import im.group.DismissGroupReq;
import im.group.EnableTopicSupportReq;
import im.group.GetGroupByTokenReq;
import im.group.GetGroupMemberPermissionsReq;
import im.group.GetGroupReq;
import im.group.GetOnlineCountReq;
import im.group.GroupTransferReq;
import im.group.HandlePendingGroupMembersReq;
import im.group.JoinGroupByTokenReq;
import im.group.LeaveGroupReq;
import im.group.ListAnonymousIdentitiesReq;
import im.group.ListAtAllPermitsReq;
import im.group.ListBlockedGroupMembersReq;
import im.group.ListCommonGroupsReq;
import im.group.ListGroupMemberPermissionsReq;
import im.group.ListGroupMemberUpdatesReq;
import im.group.ListGroupMembersByIdReq;
import im.group.ListGroupMembersByPageReq;
import im.group.ListGroupsReq;
import im.group.ListInviteTokensReq;
import im.group.ListInviteesByTokenReq;
import im.group.ListMyGroupMemberPermissionsReq;
import im.group.ListPendingGroupMemberUpdatesReq;
import im.group.ListRecentActionsReq;
import im.group.ReadPendingGroupMembersReq;
import im.group.RefreshAllAnonymousIdentityReq;
import im.group.RefreshAnonymousIdentityReq;
import im.group.RemoveGroupMembersReq;
import im.group.SearchGroupMembersReq;
import im.group.SyncAnonymousSecretsReq;
import im.group.UnblockGroupMembersReq;
import im.group.UpdateGroupAdminReq;
import im.group.UpdateGroupMemberReq;
import im.group.UpdateGroupReq;
import im.group.UpdateMemberPermissionReq;
import im.group.UpdateNicknameReq;
import im.group.UpgradeGroupReq;
import im.meeting.CreateOrUpdateMeetingLinkReq;
import im.meeting.CreateOrUpdateMeetingLinkResp;
import im.meeting.DeleteMeetingLinkReq;
import im.meeting.DeletePendingAttendeesReq;
import im.meeting.GetMeetingLinkReq;
import im.meeting.GetMeetingLinkResp;
import im.meeting.JoinMeetingByLinkReq;
import im.meeting.JoinMeetingReq;
import im.meeting.ListMeetingLinksResp;
import im.meeting.MeetingInviteReq;
import im.meeting.RateMeetingReq;
import im.meeting.RejectMeetingReq;
import im.misc.HideSpamBarReq;
import im.misc.ListSharedPreferencesReq;
import im.misc.ListSharedPreferencesResp;
import im.misc.ReportSpamReq;
import im.misc.UpdateLocationReq;
import im.misc.UpdateSharedPreferenceReq;
import im.misc.UpdateSharedPreferencesV2Req;
import im.note.CreateNodeIDReq;
import im.note.CreateNoteNodeReq;
import im.note.DeleteNoteNodesReq;
import im.note.ListNoteNodesReq;
import im.note.MoveNoteNodeReq;
import im.note.UpdateNoteReq;
import im.note.UpdateNoteRootReq;
import im.note.UpdateNotebookReq;
import im.user.GetKeyBundleReq;
import im.user.BlockUserReq;
import im.user.CancelContactRequestReq;
import im.user.DeleteContactRequestReq;
import im.user.EvalPrivacySettingReq;
import im.user.EvalPrivacySettingResp;
import im.user.GetFullUserReq;
import im.user.KeyQuery;
import im.user.LastSeenSetting;
import im.user.ListContactsReq;
import im.user.ListLastSeenReq;
import im.user.ListLastSeenSettingsReq;
import im.user.ListStickerPacksReq;
import im.user.ListStickerPacksResp;
import im.user.ListUsersReq;
import im.user.SetLastSeenForUserReq;
import im.user.SetOSTokenReq;
import im.user.UnblockUserReq;
import im.user.UpdateContactPhotoReq;
import im.user.UpdateDeleteTimerReq;
import im.user.UpdateDevicePermissionReq;
import im.user.UpdateEmailReq;
import im.user.UpdateLastSeenReq;
import im.user.UpdatePhoneReq;
import im.user.UpdatePrivacyForUserReq;
import im.user.UpdatePrivacySettingReq;
import im.user.UpdateStickerPacksReq;
import im.user.UpdateUserReq;
import im.user.UpdateUserResp;
import im.user.UpdateVerificationSettingReq;
import im.user.VerifyEmailByPhoneReq;
import im.user.VerifyEmailReq;
import im.user.VerifyPasswordReq;
import im.wallpaper.DeleteWallPaperReq;
import im.wallpaper.GetWallPaperReq;
import im.wallpaper.ListWallPapersReq;
import im.wallpaper.SaveWallPaperReq;

import io.netty.channel.ChannelHandlerContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ReqManager {
    /**
     * Log tag used by sendAuthReq when it refuses to authenticate; assigned in the static
     * initializer below.
     */
    private static final String LOG_TAG;

    static {
        LOG_TAG = "h";
    }

    /**
     * Names of TaskRunner pools. Send tasks and the auth task go to ASYNC_REQ_THREAD_POOL_TAG. The
     * timeout scan and both cancel paths go to REL_SPEC_ACTIVITY_THREAD_POOL_TAG, so that work
     * touches the shared maps off the main thread.
     */
    public static final String PARSE_RESP_THREAD_POOL_TAG = "parseFromRespPBthreadPoolTag";
    public static final String ASYNC_REQ_THREAD_POOL_TAG = "asyncReqThreadPoolTag";
    public static final String REL_SPEC_ACTIVITY_THREAD_POOL_TAG = "relSpecActivityNetReqThreadPoolTag";

    static {
        // Sizes are set once when the class loads, before any ReqManager submits work: 3 for the
        // parsing pool and 1 each for the request and cancellation pools.
        TaskRunner.setPoolSize(PARSE_RESP_THREAD_POOL_TAG, 3);
        TaskRunner.setPoolSize(ASYNC_REQ_THREAD_POOL_TAG, 1);
        TaskRunner.setPoolSize(REL_SPEC_ACTIVITY_THREAD_POOL_TAG, 1);
    }

    /**
     * Expiry hook for TtlManager. Each expiry asks for the server time again with timeOnly set, so
     * the clock on the TcpClient is refreshed without starting another auth request.
     */
    public static class ServerTimeCallback implements TtlManager.ExpireListener {
        long userId;

        public ServerTimeCallback(long userId) {
            this.userId = userId;
        }

        @Override
        public void onExpire() {
            // The home page registers this before a sign-in or an account switch, whose link then
            // serves; the corrected clock is one for all accounts.
            ReqManager.getInstance(CurrentUser.getUserId()).requestServerTime(null, true);
        }
    }

    /**
     * Outcome of a blocking sendSync call. packet holds the response when one arrived and error
     * holds the failure; either may be null, and a timed-out wait gives a result with only error
     * set.
     */
    public static class ReqResult {
        public Packet packet;
        public Throwable error;
    }

    /**
     * One-shot handoff between sendSync, which blocks in get, and whoever calls complete with the
     * response. It is keyed by the request packet in syncWaiters or syncWaitersPending until
     * sendSync removes it.
     */
    public class ResponseFuture implements Future<ReqResult> {

        /**
         * Count of one: the first complete releases every waiting get, and a later complete only
         * replaces result.
         */
        private final CountDownLatch latch = new CountDownLatch(1);
        private ReqResult result;

        /**
         * Cancellation is not supported; a waiter is released only by complete or by the timeout
         * in the timed get.
         */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        /**
         * Reports done once result is set. A timed get that gives up also sets it, because it
         * stores a ReqResult carrying the timeout error.
         */
        @Override
        public boolean isDone() {
            return result != null;
        }

        @Override
        public ReqResult get() throws InterruptedException {
            // Waits with no limit. If complete was given null, an empty ReqResult with both fields
            // null is returned instead of null.
            latch.await();
            if (result == null) {
                result = new ReqResult();
            }
            return result;
        }

        @Override
        public ReqResult get(long l, @NonNull TimeUnit timeUnit) throws InterruptedException {
            // When the wait runs out before complete, the returned ReqResult carries
            // RequestTimeoutException. The method never throws TimeoutException, so callers check
            // error instead of catching.
            boolean arrived = latch.await(l, timeUnit);
            if (result == null) {
                result = new ReqResult();
            }
            if (!arrived) {
                result.error = new RequestTimeoutException();
            }
            return result;
        }

        /**
         * The result is stored before the count-down, so a get released by the latch reads the
         * stored value.
         */
        public void complete(ReqResult result) {
            this.result = result;
            latch.countDown();
        }
    }

    /**
     * Period between heartbeat ticks: 30 000 ms. The first tick runs 2000 ms after startHeartbeat.
     */
    public final int heartbeatIntervalMillis = 1000 * 30;
    /**
     * Heartbeat tick on the main looper. It either redials a dropped link or checks that the
     * previous ping was answered before sending the next one.
     */
    private final Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            try {
                // States other than disConnect, connected and businessHandshake do nothing on this
                // tick but are still rescheduled in finally.
                switch (tcpClient.getConnectState()) {
                    case disConnect: {
                        // connect is tried only while the device reports a network, so an offline
                        // device keeps ticking without dialing.
                        if (NetStateUtil.isConnected()) {
                            tcpClient.connect();
                        }
                        break;
                    }
                    case connected:
                    case businessHandshake: {
                        // lastPingMillis is stamped in dispatchPacket for command 12. Within
                        // ReqManager, lastPongMillis is written only by resetConnection, which
                        // sets both stamps to -1. If the last ping is newer than the last pong, no
                        // answer came during a whole interval and the link is rebuilt. Example:
                        // ping at 60 000 and pong at 30 050 give 29 950 > 0, so the link
                        // reconnects; ping at 60 000 and pong at 60 040 give -40, so another
                        // heartbeat is sent.
                        if (lastPingMillis > 0 && lastPongMillis > 0 && lastPingMillis - lastPongMillis > 0) {
                            tcpClient.reconnect();
                        } else {
                            sendHeartbeat();
                        }
                    }
                }
            } catch (Exception e) {
                AppLog.logException(e);
            } finally {
                // Rescheduling sits in finally, so an exception from connect, reconnect or sending
                // still leaves the loop running until stopHeartbeat removes it.
                heartbeatHandler.postDelayed(this, heartbeatIntervalMillis);
            }
        }
    };

    /**
     * A request whose observer's startReqMillis is at least 15 000 ms in the past is failed by the
     * timeout scan.
     */
    public final int requestTimeoutMillis = 1000 * 15;
    /**
     * Timeout scan. The main-looper handler only triggers it; the work runs on the cancellation
     * pool and reposts itself 5000 ms later, so scans continue until startTimeoutCheck replaces
     * the chain.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            TaskRunner.execute(REL_SPEC_ACTIVITY_THREAD_POOL_TAG, false, new TaskRunner.TaskCallback(null) {

                @Override
                public void onInterrupted(Object result) {

                }

                @Override
                public void onResult(Object result) {

                }

                @Override
                public Object run(Object forward) throws InterruptedException {
                    // The write lock is needed because expired entries are removed while
                    // iterating. Where two locks are held together in this class, the outer one is
                    // sentRequestsLock or waitingRequestsLock and the inner one is
                    // callbacksByKeyLock, taken through removeCallbacksByKey or addCallbackByKey.
                    // Keeping that order avoids lock cycles.
                    sentRequestsLock.writeLock().lock();
                    try {
                        Iterator<Map.Entry<Packet, TcpReqObserver>> iterator = sentRequests.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<Packet, TcpReqObserver> entry = iterator.next();
                            Packet key = entry.getKey();
                            TcpReqObserver callback = entry.getValue();
                            // Age is measured from startReqMillis, not realReqStartMillis.
                            // Example: a request started at 100 000 is kept by a scan at 114 999
                            // (age 14 999) and failed by one at 115 000. Because scans run every
                            // 5000 ms, a request can wait up to about 20 s before its timeout
                            // fires.
                            if (callback != null && System.currentTimeMillis() - callback.startReqMillis >= requestTimeoutMillis) {
                                iterator.remove();
                                callback.onResponse(new RequestTimeoutException());

                                // Callbacks of duplicates that findRepeatedRequest folded onto
                                // this request are stored under its seq, so they get the same
                                // timeout instead of waiting with no end.
                                List<TcpReqObserver> callbacks = removeCallbacksByKey(key.getSeq());
                                if (callbacks != null) {
                                    for (TcpReqObserver cb : callbacks) {
                                        cb.onResponse(new RequestTimeoutException());
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppLog.logException(e);
                    } finally {
                        sentRequestsLock.writeLock().unlock();
                    }

                    // seqCallbacks is a ConcurrentHashMap, whose iterator tolerates concurrent
                    // writes and supports remove, so it is scanned without a lock. Its entries
                    // come from reconnect-mode packets such as sendConnect and requestServerTime,
                    // whose onException handlers resend on RequestTimeoutException.
                    Iterator<Map.Entry<Integer, TcpReqObserver>> iterator = seqCallbacks.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, TcpReqObserver> entry = iterator.next();
                        TcpReqObserver callback = entry.getValue();
                        if (callback != null && System.currentTimeMillis() - callback.startReqMillis >= requestTimeoutMillis) {
                            iterator.remove();
                            callback.onResponse(new RequestTimeoutException());
                        }
                    }

                    waitingRequestsLock.writeLock().lock();
                    try {
                        Iterator<Map.Entry<Packet, TcpReqObserver>> iterator2 = waitingRequests.entrySet().iterator();
                        while (iterator2.hasNext()) {
                            Map.Entry<Packet, TcpReqObserver> entry = iterator2.next();
                            Packet key = entry.getKey();
                            TcpReqObserver callback = entry.getValue();
                            // placeholder observers of waiting requests never time out
                            if (callback instanceof UserTcpReqObserver) {
                                callback = null;
                            }
                            // Real observers of queued requests fail under the same 15 s rule as
                            // sent ones, together with any duplicates folded onto their seq.
                            if (callback != null && System.currentTimeMillis() - callback.startReqMillis >= requestTimeoutMillis) {
                                iterator2.remove();
                                callback.onResponse(new RequestTimeoutException());

                                List<TcpReqObserver> callbacks = removeCallbacksByKey(key.getSeq());
                                if (callbacks != null) {
                                    for (TcpReqObserver cb : callbacks) {
                                        cb.onResponse(new RequestTimeoutException());
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppLog.logException(e);
                    } finally {
                        waitingRequestsLock.writeLock().unlock();
                    }

                    // The repost runs from the pool thread after all three maps are scanned, so
                    // the next scan starts 5000 ms after this one ends rather than on a fixed
                    // grid.
                    timeoutHandler.postDelayed(timeoutTask, 5000);

                    return null;
                }
            });
        }
    };

    /**
     * Link this manager sends through; it supplies the account id, the connection state and
     * connect or reconnect. getInstance reaches a ReqManager through its TcpClient.
     */
    public TcpClient tcpClient;

    public ReqManager(TcpClient tcpClient) {
        this.tcpClient = tcpClient;
    }

    /**
     * Netty context of the live channel, set by resetConnection. dispatchPacket writes through it,
     * so no packet may be dispatched before onChannelActive.
     */
    ChannelHandlerContext channelContext;

    /**
     * Last issued sequence number, guarded by seqLock; see nextSeq for the range.
     */
    public int seqCounter = 0;
    public final Object seqLock = new Object();

    /**
     * Observers of reconnect-mode packets (sendWithReconnect true), keyed by seq. These bypass
     * duplicate folding and the waiting queue, and resetConnection drops them when a new channel
     * comes up.
     */
    public Map<Integer, TcpReqObserver> seqCallbacks = new ConcurrentHashMap<>();
    /**
     * Observers of requests that duplicated one already pending, keyed by the seq of that pending
     * request, in arrival order. Guarded by callbacksByKeyLock.
     */
    public Map<Integer, List<TcpReqObserver>> callbacksByKey = new HashMap<>();
    public final ReentrantReadWriteLock callbacksByKeyLock = new ReentrantReadWriteLock();

    /**
     * Observers of normal requests written to the channel, keyed by the request packet. Lookups by
     * seq scan the entries. Guarded by sentRequestsLock.
     */
    public Map<Packet, TcpReqObserver> sentRequests = new HashMap<>();
    public final ReentrantReadWriteLock sentRequestsLock = new ReentrantReadWriteLock();

    /**
     * Normal requests made while the link was not connected, each paired with its observer, or
     * with a UserTcpReqObserver placeholder when the caller gave none. Guarded by
     * waitingRequestsLock.
     */
    public Map<Packet, TcpReqObserver> waitingRequests = new HashMap<>();
    public final ReentrantReadWriteLock waitingRequestsLock = new ReentrantReadWriteLock();

    /**
     * sendSync waiters whose packets were written, keyed by packet; removeSyncWaiter finds them by
     * seq.
     */
    public Map<Packet, ResponseFuture> syncWaiters = new ConcurrentHashMap<>();
    /**
     * sendSync waiters whose packets were not written because the link was down. sendSync parks
     * them here and removes them when it returns.
     */
    public Map<Packet, ResponseFuture> syncWaitersPending = new ConcurrentHashMap<>();

    /**
     * Time of the last command-12 dispatch and time of the last pong. Both are -1 until set, and
     * the heartbeat compares them.
     */
    public long lastPingMillis = -1;
    public long lastPongMillis = -1;

    /**
     * Both handlers run on the main looper and only schedule; the timeout work itself is moved to
     * a pool.
     */
    Handler heartbeatHandler = new Handler(Looper.getMainLooper());

    Handler timeoutHandler = new Handler(Looper.getMainLooper());

    private static final String PBTAG = "TCP REQUEST";

    /**
     * A request equal to a pending one (same cmd and content) is not sent again,
     * unless the callback allows repeated requests.
     *
     * @return seq
     */
    public int send(Packet packet, TcpReqObserver callback) {
        // While LockManager reports the locked setting, the request is dropped before anything
        // else: -1 is returned and the callback is never called.
        if (LockManager.getInstance().isLockedSetting()) {
            return -1;
        }

        // Records whether the caller was on the main thread. The later steps run on a pool thread
        // and can no longer tell.
        if (callback != null) callback.setMainThreadReq(ApplicationUtil.isMainThread());

        if (packet == null) {
            // A null packet is reported to the callback at once instead of reaching the pool.
            if (callback != null) callback.onResponse(new NullRequestException());
            return -1;
        }

        return sendPacket(false, packet, callback);
    }

    /**
     * Stamps a seq, queues the real work on the request pool, and returns the seq at once, before
     * duplicate checks or sending have happened. With sendWithReconnect true the packet skips
     * duplicate folding and the waiting queue, and its observer goes to seqCallbacks. Such a
     * packet is also written in any non-connected state other than disConnect.
     */
    public int sendPacket(boolean sendWithReconnect, Packet packet, TcpReqObserver callback) {
        if (packet == null) return -1;
        try {
            // Command 12 always carries seq 0. Every other packet takes the next counter value,
            // which is never 0, so seq 0 cannot clash with a counted request.
            int nextSeq = packet.getCmd() == 12 ? 0 : nextSeq();
            Command name = Command.forNumber((int) packet.getCmd());
            if (name != null)
                AppLog.debug(PBTAG, "seq:" + nextSeq + " ,cmdId:" + (int) packet.getCmd() + " ,COMMAND:" + name.name());

            // The seq is also stored on the observer as reqSeq, together with the account id;
            // cancelRequest later matches on reqSeq.
            packet.setSeq(nextSeq);
            if (callback != null) {
                callback.userId = tcpClient.getUserId();
                callback.reqSeq = nextSeq;
            }
            // Body of the queued send. Its arguments travel through extraData1 to extraData3
            // rather than captured locals.
            TaskRunner.TaskCallback tc = new TaskRunner.TaskCallback(null) {
                @Override
                public void onInterrupted(Object result) {

                }

                @Override
                public void onResult(Object result) {

                }

                @Override
                public Object run(Object forward) throws InterruptedException {
                    boolean sendWithReconnect2 = (boolean) this.extraData1;
                    Packet packet = (Packet) this.extraData2;
                    TcpReqObserver callback = (TcpReqObserver) this.extraData3;
                    // For normal packets, a pending request with the same command and content
                    // bytes absorbs this one. Counter seqs start at 1, so seq > 0 means a match
                    // was found; that original's response then serves both, and this packet is
                    // never queued or written.
                    if (!sendWithReconnect2) {
                        int seq = findRepeatedRequest(packet, callback);
                        if (seq > 0) {
                            return null;
                        }
                    }
                    // With no network the request fails at once with NetErrorException rather than
                    // being queued.
                    if (!NetStateUtil.isConnected()) {
                        if (callback != null) {
                            callback.onResponse(new NetErrorException());
                        }
                        return -1;
                    }
                    if (callback != null) {
                        // onReqStart runs only for requests that got past folding and the network
                        // check.
                        callback.onReqStart();
                    }
                    // Not connected yet. A normal packet is queued first; then a disconnected link
                    // is dialed and the packet waits for the connection.
                    if (tcpClient.getConnectState() != TcpClient.ConnectState.connected) {
                        if (!sendWithReconnect2) {
                            waitingRequestsLock.writeLock().lock();
                            try {
                                // A placeholder observer is stored when there is no callback, so
                                // every queued packet is paired with an observer.
                                waitingRequests.put(packet, callback != null ? callback : new UserTcpReqObserver(tcpClient.getUserId(), false, Long.valueOf(tcpClient.getUserId())));
                            } catch (Exception e) {
                                AppLog.logException(e);
                            } finally {
                                waitingRequestsLock.writeLock().unlock();
                            }
                        }
                        // From disConnect nothing is written now, reconnect-mode packets included:
                        // connect is started and the task ends.
                        if (tcpClient.getConnectState() == TcpClient.ConnectState.disConnect) {
                            tcpClient.connect();
                            return null;
                        } else if (!sendWithReconnect2) {
                            // In other non-connected states, such as a handshake in progress,
                            // normal packets stay queued. Reconnect-mode packets fall through and
                            // are written; sendConnect, requestServerTime and sendHeartbeat all
                            // send this way.
                            return null;
                        }
                    }
                    // Reached when the link is connected, or for a reconnect-mode packet while a
                    // handshake is in progress.
                    dispatchPacket(sendWithReconnect2, packet, callback, null);
                    return null;
                }
            };
            tc.extraData1 = sendWithReconnect;
            tc.extraData2 = packet;
            tc.extraData3 = callback;
            // The request pool runs the task; this method returns before it does.
            TaskRunner.submit(ASYNC_REQ_THREAD_POOL_TAG, tc);
        } catch (Exception e) {
            AppLog.logException(e);
        } finally {
            // The seq is returned from finally, so the caller gets it whether or not queuing
            // succeeded.
            return packet.getSeq();
        }
    }

    /**
     * Registers whoever waits for the response, then writes the packet. callback and waiter are
     * alternatives: a waiter is recorded only when there is no callback. With neither, the packet
     * is written untracked, as sendHeartbeat does.
     */
    public void dispatchPacket(boolean sendWithReconnect, Packet packet, TcpReqObserver callback, ResponseFuture waiter) {
        if (callback != null) {
            if (sendWithReconnect) {
                // Reconnect-mode observers are keyed by seq and bypass the session check below.
                seqCallbacks.put(packet.getSeq(), callback);
            } else {
                // A normal packet with an observer is written only when
                // UserSessionHelper.isCriticalSignalCode accepts its command for this account.
                // Otherwise the observer gets BadTimeRequestException and nothing is sent. Packets
                // without an observer skip this check.
                if (!UserSessionHelper.isCriticalSignalCode(packet.getCmd(), tcpClient.getUserId())) {
                    callback.onResponse(new BadTimeRequestException());
                    return;
                }
                sentRequestsLock.writeLock().lock();
                try {
                    sentRequests.put(packet, callback);
                } catch (Exception e) {
                    AppLog.logException(e);
                } finally {
                    sentRequestsLock.writeLock().unlock();
                }
            }
            // realReqStartMillis marks the actual write; the timeout scan uses startReqMillis
            // instead.
            callback.realReqStartMillis = System.currentTimeMillis();
        } else if (waiter != null) {
            syncWaiters.put(packet, waiter);
        }
        // Stamps the ping time that the heartbeat compares against lastPongMillis.
        if (packet.getCmd() == 12) {
            lastPingMillis = System.currentTimeMillis();
        }

        // Bytes of command 65 are added to the account's traffic stats at write time as content
        // length plus 13, under the current NetworkUtil Wi-Fi state.
        if (packet.getCmd() == 65) {
            TrafficStatsManager.getInstance().addSentBytes(tcpClient.getUserId(), NetworkUtil.getWifiState(), 0, packet.getContentLength() + 13);
        }
        // Netty's write is asynchronous. The success reported next means the packet was handed to
        // the channel, not that the server answered.
        channelContext.writeAndFlush(packet);
        if (callback != null) {
            callback.dispatchSendRequestSuccess();
        }

    }

    /**
     * Runs for each new channel. The old context is replaced and the ping and pong stamps go back
     * to -1, so the first heartbeat tick cannot see a stale unanswered ping. Reconnect-mode
     * observers are dropped without a callback, while sentRequests, waitingRequests and
     * callbacksByKey are left as they are.
     */
    public void resetConnection(ChannelHandlerContext channelHandlerContext) {
        channelContext = channelHandlerContext;
        lastPingMillis = -1;
        lastPongMillis = -1;
        if (seqCallbacks.size() > 0) {
            seqCallbacks.clear();
        }

    }

    /**
     * Order matters: the context must be installed before sendConnect writes through it, and both
     * loops are restarted for the new channel before the handshake begins.
     */
    public void onChannelActive(ChannelHandlerContext channelHandlerContext) {
        resetConnection(channelHandlerContext);
        tcpClient.setChannelContext(channelHandlerContext);
        startHeartbeat();
        startTimeoutCheck();
        sendConnect();
    }

    /**
     * Issues seqs from 1 up to Integer.MAX_VALUE under seqLock. At the top, the counter resets
     * before incrementing, so the value after MAX_VALUE is 1 again, never 0 or negative. Example:
     * counter at MAX_VALUE, reset to 0, returns 1.
     */
    public int nextSeq() {
        synchronized (seqLock) {
            if (seqCounter >= Integer.MAX_VALUE) {
                seqCounter = 0;
            }
            return ++seqCounter;
        }
    }

    /**
     * Removing any posted scan before posting a new one keeps repeated channel activations from
     * stacking scan chains on the handler.
     */
    public void startTimeoutCheck() {
        timeoutHandler.removeCallbacks(timeoutTask);
        timeoutHandler.post(timeoutTask);
    }

    /**
     * Same restart pattern as startTimeoutCheck; the first tick comes 2000 ms later.
     */
    public void startHeartbeat() {
        stopHeartbeat();
        heartbeatHandler.postDelayed(heartbeatTask, 2000);
    }

    public void stopHeartbeat() {
        heartbeatHandler.removeCallbacks(heartbeatTask);
    }

    /**
     * Applies the auth response. It marks the client running, stores per-account limits from
     * AppConfig, then reads feature bits from enabledFeatures. A null response does nothing.
     */
    public void handleAuthResp(AuthResp resp) {
        if (resp == null) return;

        AppConfig appConfig = resp.getAppConfig();
        tcpClient.setRunning(true);

        UserAccountManager2.getInstance().setLinkBaseHostById(tcpClient.getUserId(), appConfig.getLinkBaseHost());

        UserAccountManager2.getInstance().setFileSizeLimitById(tcpClient.getUserId(), appConfig.getFileSizeLimit());

        SettingManager.getInstance(tcpClient.getUserId()).setDeviceStatus(appConfig.getDeviceNumberLimit());

        GroupMaxMemberManager.getInstance().updateAppConfig(tcpClient.getUserId(), appConfig);

        int enabledFeatures = resp.getEnabledFeatures();

        // Bit index 3 is tested through BitUtils; the loop below reads bits 0 to 2.
        SettingManager.getInstance(tcpClient.getUserId()).setShowNsfwSwitch(BitUtils.isBitSet(enabledFeatures, 3));

        // The bits are turned into text and reversed, so character i is bit i. Padding to three
        // characters ensures bits 0 to 2 are all visited. Example: 5 gives 101, reversed 101: mic
        // on, no location upload, call not muted. Example: 2 gives 10, padded 010, reversed 010:
        // mic off, location uploaded if stale, call muted. Characters past index 2 fall outside
        // the switch and are ignored.
        String rev = Integer.toBinaryString(enabledFeatures);
        while (rev.length() < 3) rev = "0" + rev;
        String binaryStri = new StringBuilder(rev).reverse().toString();
        for (int i = 0; i < binaryStri.length(); i++) {
            boolean enabled = '1' == binaryStri.charAt(i);
            switch (i) {
                case 0: {
                    CallManager.getInstance().setMicEnabled(tcpClient.getUserId(), enabled);
                    break;
                }
                case 1: {
                    if (enabled) {
                        LocationUploadManager.getInstance(tcpClient.getUserId()).uploadLocationIfStale();
                    }
                    break;
                }
                case 2: {
                    // Bit 2 set means the call is not muted; the mute flag is its inverse.
                    CallManager.getInstance().setCallMuted(tcpClient.getUserId(), '0' == binaryStri.charAt(i));
                    break;
                }
            }
        }
    }

    /**
     * First exchange on a new channel. It is sent in reconnect mode so it runs before the link
     * counts as connected. Its success starts the chain: for an account, server time and then
     * auth; without one, the link is marked connected straight away.
     */
    public void sendConnect() {
        AppLog.debug("tcpLogTag," + tcpClient.getUserId(), "sendConnect");
        sendPacket(true, PbRequestFactory.getInstance().connectPacket(), new TcpReqObserver<ConnectResp>(false) {
            @Override
            public void onSuccess(ConnectResp resp) {
                try {
                    // The server timestamp, formatted as yyyyMMdd in the device's default time
                    // zone, is stored on the shared net config when one exists. A failure here is
                    // only logged, so the chain still continues.
                    if (resp != null && resp.getTimestamp() > 0) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                        String formattedDate = dateFormat.format(new Date(resp.getTimestamp()));
                        LocalServerConfigNetData data = TcpClient.getNetConfig();
                        if (data != null) {
                            data.setDailyHostFormattedDateStr(formattedDate);
                        }
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
                // userId is the observer's field, filled in sendPacket from tcpClient.getUserId(),
                // so zero or less means the link has no signed-in account.
                if (userId <= 0) {
                    if (tcpClient.getChannelContext() != null) {
                        tcpClient.setConnectState(TcpClient.ConnectState.connected, false, false);
                    }
                } else {
                    getServerTime(null);
                }

                // Any new server config in the response replaces the stored one, after the chain
                // has been started.
                if (resp != null && resp.getNewServerConfig() != null) {
                    TcpClient.updateNetConfig(TcpClient.parseServerConfig(resp.getNewServerConfig()));
                }
            }

            @Override
            public ConnectResp parseFromPB(Packet resp) throws InvalidProtocolBufferException {
                return ConnectResp.parseFrom(resp.getContent());
            }

            @Override
            public void onError(int errorCode, Packet reqPacket) {
                // Error 505 is only reported to event subscribers, and the link is left as it is;
                // every other error code rebuilds the link.
                if (errorCode == 505) {
                    recordEvent("TCP_RESP_VER_NOT_SUP", "");
                } else {
                    tcpClient.reconnect();
                }
            }

            @Override
            public void onException(Throwable ee, boolean exhausted) {
                // On a request timeout the connect is sent again, for as long as timeouts keep
                // coming; other exceptions end the chain.
                if (ee != null && ee instanceof RequestTimeoutException) {
                    sendConnect();
                }
            }
        });
    }

    /**
     * Posts an event for the account only if something subscribes to eventKey, so an unobserved
     * event costs only the check.
     */
    public void recordEvent(String eventKey, Object args) {
        AppEventCenter eventCenter = AppEventCenter.getInstance();
        if (!eventCenter.hasSubscribers(eventKey)) return;
        AppEventCenter.Event event = new AppEventCenter.Event(tcpClient.getUserId());
        // The topic is the current millis placed in front of the key: 1700 and
        // TCP_RESP_VER_NOT_SUP give 1700TCP_RESP_VER_NOT_SUP. Events in different milliseconds
        // therefore get different topics, while target keeps the plain key.
        event.topic = System.currentTimeMillis() + eventKey;
        event.target = eventKey;
        event.payload = args;
        eventCenter.post(event);
    }

    /**
     * Heartbeats go out in reconnect mode with no observer. They are never folded, never queued
     * and never timed out, and dispatchPacket writes them untracked.
     */
    public void sendHeartbeat() {
        sendPacket(true, PbRequestFactory.getInstance().heartbeatPacket(), null);
    }

    /**
     * Time request that continues into sendAuthReq on success.
     */
    public void getServerTime(UserCallbacks.ActionCallback callback) {
        requestServerTime(callback, false);
    }

    /**
     * Asks for server time in reconnect mode and stores it on the TcpClient. With timeOnly false,
     * success continues into sendAuthReq, which is how sendConnect reaches auth; with timeOnly
     * true, only the clock is refreshed.
     */
    public void requestServerTime(UserCallbacks.ActionCallback callback, boolean timeOnly) {
        AppLog.debug("tcpLogTag," + tcpClient.getUserId(), "getServerTime");
        sendPacket(true, PbRequestFactory.getInstance().getTimePacket(), new TcpReqObserver<GetTimeResp>(false) {
            @Override
            public void onSuccess(GetTimeResp resp) {
                try {
                    tcpClient.setServerTime(resp.getTimestamp());
                    if (!timeOnly) {
                        sendAuthReq(callback);
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }

            @Override
            public GetTimeResp parseFromPB(Packet resp) throws InvalidProtocolBufferException {
                return GetTimeResp.parseFrom(resp.getContent());
            }

            @Override
            public void onError(int errorCode, Packet reqPacket) {
                AppLog.info("getServerTime errCode:" + errorCode);
            }

            @Override
            public void onException(Throwable ee, boolean exhausted) {
                // A timeout retries with the same arguments for as long as timeouts repeat. An
                // error code is only logged, so auth is not reached in that case.
                if (ee != null && ee instanceof RequestTimeoutException) {
                    requestServerTime(callback, timeOnly);
                }
            }
        });
    }

    /**
     * Builds one QuickReply item from a category, keyword or reply row and sends it. delete picks
     * command 363 and forces deleted to true; otherwise command 362 keeps the row's own deleted
     * flag. A row of any other type sends an empty item.
     */
    private void saveQuickReplyRow(DeletableRow replyRow, boolean delete, TcpReqObserver callback) {
        QuickReply.Builder builder = QuickReply.newBuilder();
        if (replyRow instanceof RowQRCategory) {
            RowQRCategory row = (RowQRCategory) replyRow;
            // an empty or default category id is sent as empty
            String catId = (!TextUtils.isEmpty(row.categoryId) && !"defaultCategory".equalsIgnoreCase(row.categoryId)) ? row.categoryId : "";
            builder.setCategory(QuickReply.Category.newBuilder()
                    .setCategoryId(catId)
                    .setDeleted(delete ? true : row.deleted)
                    .setName(row.name)
                    .setOrder(row.order)
                    .setUpdateTime(row.updatedTime)
                    .build());
        } else if (replyRow instanceof RowQRKeyword) {
            RowQRKeyword row = (RowQRKeyword) replyRow;
            String catId = (!TextUtils.isEmpty(row.categoryId) && !"defaultCategory".equalsIgnoreCase(row.categoryId)) ? row.categoryId : "";
            String keywordId = !TextUtils.isEmpty(row.keywordId) ? row.keywordId : "";
            builder.setKeyword(QuickReply.Keyword.newBuilder()
                    .setKeywordId(keywordId)
                    .setCategoryId(catId)
                    .setDeleted(delete ? true : row.deleted)
                    .setName(row.name)
                    .setOrder(row.order)
                    .setUpdateTime(row.updatedTime)
                    .build());
        } else if (replyRow instanceof QrReplyMessage) {
            QrReplyMessage row = (QrReplyMessage) replyRow;
            // replyImage and thumbnail are read with ByteString.copyFrom, so both must be non-null
            // arrays; a null type becomes reply id 0.
            builder.setReply(QuickReply.Reply.newBuilder()
                    .setReplyId(row.type == null ? 0 : row.type.intValue())
                    .setKeywordId(!TextUtils.isEmpty(row.keywordId) ? row.keywordId : "")
                    .setDeleted(delete ? true : row.deleted)
                    .setSalt(ByteString.copyFrom(row.replyImage))
                    .setContent(ByteString.copyFrom(row.thumbnail))
                    .build());
        }

        CreateOrUpdateQuickReplyReq req = CreateOrUpdateQuickReplyReq.newBuilder().setItem(builder.build()).build();
        int cmdId = delete ? 363 : 362;
        send(new Packet((short) cmdId, req), callback);
    }

    /**
     * Each account's manager is the one held by that account's TcpClient.
     */
    public static ReqManager getInstance(long userId) {
        return TcpClient.getInstance(userId).getMessageCenter();
    }

    public void captureScreen(@NonNull String peerId, TcpReqObserver callback) {
        ScreenCaptureReq req = ScreenCaptureReq.newBuilder().setDialogId(peerId).build();
        send(new Packet((short) 223, req), callback);
    }

    /**
     * Appends to the list for key, creating the list on first use. Keys are seqs of pending
     * requests, so observers folded onto the same request keep their arrival order.
     */
    public void addCallbackByKey(int key, TcpReqObserver callback) {
        callbacksByKeyLock.writeLock().lock();
        try {
            List<TcpReqObserver> observers = this.callbacksByKey.get(key);
            if (observers == null) observers = new ArrayList<>();
            observers.add(callback);
            this.callbacksByKey.put(key, observers);
        } finally {
            callbacksByKeyLock.writeLock().unlock();
        }
    }

    /**
     * Removes and returns the whole list for key, or null when there is none or the removal
     * throws.
     */
    public List<TcpReqObserver> removeCallbacksByKey(int key) {
        callbacksByKeyLock.writeLock().lock();
        try {
            return this.callbacksByKey.remove(Integer.valueOf(key));
        } catch (Throwable throwable) {
            return null;
        } finally {
            callbacksByKeyLock.writeLock().unlock();
        }
    }

    /**
     * Returns everyone waiting for the response with this seq and forgets them. A reconnect-mode
     * entry in seqCallbacks is returned alone. Otherwise the folded duplicates are collected and
     * the original observer from sentRequests is put first, so it is notified before its
     * duplicates. Example: seq 41 with two folded callbacks gives [original, dup1, dup2]. An
     * unknown seq gives an empty list, never null.
     */
    public List<TcpReqObserver> takeCallbacks(int seq) {
        List<TcpReqObserver> cbs;
        if (seqCallbacks.containsKey(seq)) {
            cbs = new ArrayList<>();
            cbs.add(seqCallbacks.remove(Integer.valueOf(seq)));
        } else {
            // Folded callbacks are removed before sentRequestsLock is taken, so the two locks are
            // not held together here.
            cbs = removeCallbacksByKey(seq);
            if (cbs == null) {
                cbs = new ArrayList<>();
            }
            sentRequestsLock.writeLock().lock();
            try {
                Set<Packet> packets = sentRequests.keySet();
                Iterator<Packet> iterator = packets.iterator();
                while (iterator.hasNext()) {
                    Packet reqPacket = iterator.next();
                    if (reqPacket.getSeq() == seq) {
                        TcpReqObserver orderedCb = sentRequests.get(reqPacket);
                        iterator.remove();
                        cbs.add(0, orderedCb);
                        break;
                    }
                }
            } catch (Exception e) {
                AppLog.logException(e);
            } finally {
                sentRequestsLock.writeLock().unlock();
            }
        }
        return cbs;
    }

    /**
     * Removes and returns the written sendSync waiter whose packet has this seq, found by scanning
     * syncWaiters; returns null when none matches. Waiters in syncWaitersPending are not searched.
     */
    public ResponseFuture removeSyncWaiter(int seq) {
        Iterator<Packet> iterator = syncWaiters.keySet().iterator();
        while (iterator.hasNext()) {
            Packet reqPacket = iterator.next();
            if (reqPacket.getSeq() == seq) {
                ResponseFuture fu = syncWaiters.get(reqPacket);
                iterator.remove();
                return fu;
            }
        }
        return null;
    }

    /**
     * Looks for a pending request with the same command and the same content bytes, first among
     * sent ones, then among queued ones; the seq takes no part in the match. Returns that
     * request's seq, or -1.
     */
    public int findRepeatedRequest(Packet packet, TcpReqObserver callback) {
        if (packet == null) return -1;
        // Observers that allow repeats are never folded.
        if (callback != null && callback.allowRepeatReq()) {
            return -1;
        }
        sentRequestsLock.readLock().lock();
        try {
            Set<Packet> packets = sentRequests.keySet();
            Iterator<Packet> iterator = packets.iterator();
            while (iterator.hasNext()) {
                Packet reqPacket = iterator.next();
                if (packet.getCmd() == reqPacket.getCmd() && Arrays.equals(packet.getContent(), reqPacket.getContent())) {
                    // The duplicate's observer is attached under the original seq only when it
                    // asks for the repeated response; otherwise it is not registered anywhere.
                    // Example: two identical getGroup(7) calls while the first (seq 41) is
                    // pending. The second send has already returned its own seq 42, and this
                    // method returns 41 for it.
                    if (callback != null && callback.repeatRespWhenRepeatReq()) {
                        addCallbackByKey(reqPacket.getSeq(), callback);
                    }
                    return reqPacket.getSeq();
                }
            }
        } catch (Exception e) {
            AppLog.logException(e);
        } finally {
            sentRequestsLock.readLock().unlock();
        }
        // The sent map's lock is released before the waiting map's lock is taken, so the two are
        // not held together here.
        waitingRequestsLock.readLock().lock();
        try {
            Set<Packet> packets = waitingRequests.keySet();
            Iterator<Packet> iterator = packets.iterator();
            while (iterator.hasNext()) {
                Packet reqPacket = iterator.next();
                if (packet.getCmd() == reqPacket.getCmd() && Arrays.equals(packet.getContent(), reqPacket.getContent())) {
                    if (callback != null && callback.repeatRespWhenRepeatReq()) {
                        addCallbackByKey(reqPacket.getSeq(), callback);
                    }
                    return reqPacket.getSeq();
                }
            }
        } catch (Exception e) {
            AppLog.logException(e);
        } finally {
            waitingRequestsLock.readLock().unlock();
        }
        return -1;
    }

    /**
     * Forgets the request with this seq without notifying anyone. It is removed from
     * waitingRequests or, if not found there, from sentRequests. In callbacksByKey, the first
     * observer per list whose reqSeq equals seq is removed. That covers a folded duplicate, whose
     * send returned its own seq (say 42), stored as reqSeq, while it waits under the original's
     * key 41. A negative seq, such as the -1 from a refused send, is ignored.
     */
    public void cancelRequest(int seq) {
        if (seq < 0) return;
        TaskRunner.submit(REL_SPEC_ACTIVITY_THREAD_POOL_TAG, new TaskRunner.TaskCallback(Integer.valueOf(seq)) {

            @Override
            public void onInterrupted(Object result) {

            }

            @Override
            public void onResult(Object result) {

            }

            @Override
            public Object run(Object forward) throws InterruptedException {
                int key = (Integer) forward;
                waitingRequestsLock.writeLock().lock();
                boolean found = false;
                try {
                    if (waitingRequests.size() > 0) {
                        Set<Map.Entry<Packet, TcpReqObserver>> entrySet = waitingRequests.entrySet();
                        Iterator<Map.Entry<Packet, TcpReqObserver>> iterator = entrySet.iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<Packet, TcpReqObserver> entry = iterator.next();
                            Packet now = entry.getKey();
                            if (now != null && now.getSeq() == key) {
                                iterator.remove();
                                found = true;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                } finally {
                    waitingRequestsLock.writeLock().unlock();
                }
                sentRequestsLock.writeLock().lock();
                try {
                    // Skipped when the waiting map already held this seq.
                    if (!found && sentRequests.size() > 0) {
                        Set<Map.Entry<Packet, TcpReqObserver>> entrySet = sentRequests.entrySet();
                        Iterator<Map.Entry<Packet, TcpReqObserver>> iterator = entrySet.iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<Packet, TcpReqObserver> entry = iterator.next();
                            Packet now = entry.getKey();
                            if (now != null && now.getSeq() == key) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                } finally {
                    sentRequestsLock.writeLock().unlock();
                }
                // callbacksByKey is searched by each observer's own reqSeq, not by the list key.
                callbacksByKeyLock.writeLock().lock();
                try {
                    if (callbacksByKey.size() > 0) {
                        Set<Map.Entry<Integer, List<TcpReqObserver>>> entrySet = callbacksByKey.entrySet();
                        Iterator<Map.Entry<Integer, List<TcpReqObserver>>> i = entrySet.iterator();
                        while (i.hasNext()) {
                            Map.Entry<Integer, List<TcpReqObserver>> entry = i.next();
                            List<TcpReqObserver> waiters = entry.getValue();
                            if (waiters != null && waiters.size() > 0) {
                                Iterator<TcpReqObserver> iterator3 = waiters.iterator();
                                while (iterator3.hasNext()) {
                                    TcpReqObserver callback = iterator3.next();
                                    if (callback != null && callback.reqSeq == key) {
                                        iterator3.remove();
                                        break;
                                    }
                                }
                            }
                            // Lists left empty are dropped, so takeCallbacks and the timeout scan
                            // see no stale keys.
                            if (waiters == null || waiters.size() == 0) {
                                i.remove();
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                } finally {
                    callbacksByKeyLock.writeLock().unlock();
                }
                return null;
            }
        });
    }

    /**
     * Fails every tracked observer owned by the activity with ActivityDestroyedException and
     * forgets it, across sentRequests, waitingRequests and callbacksByKey. The activity is matched
     * by a hashCode captured now, so the pool task carries only an Integer. seqCallbacks and sync
     * waiters are not touched.
     */
    public void cancelRequestsForActivity(Activity activity) {
        if (activity == null) return;
        int hashCode = activity.hashCode();
        TaskRunner.submit(REL_SPEC_ACTIVITY_THREAD_POOL_TAG, new TaskRunner.TaskCallback(Integer.valueOf(hashCode)) {

            @Override
            public void onInterrupted(Object result) {

            }

            @Override
            public void onResult(Object result) {

            }

            @Override
            public Object run(Object forward) throws InterruptedException {
                int activityHash = (Integer) forward;
                sentRequestsLock.writeLock().lock();
                try {
                    // Observers are matched through their activity field; observers without an
                    // activity are not cancelled here.
                    if (sentRequests.size() > 0) {
                        Iterator<Map.Entry<Packet, TcpReqObserver>> iterator = sentRequests.entrySet().iterator();
                        while (iterator.hasNext()) {
                            TcpReqObserver callback = iterator.next().getValue();
                            if (callback != null) {
                                Activity owner = callback.activity;
                                if (owner != null && owner.hashCode() == activityHash) {
                                    // Each observer is notified while the write lock is held, then
                                    // removed.
                                    callback.onResponse(new ActivityDestroyedException());
                                    iterator.remove();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                } finally {
                    sentRequestsLock.writeLock().unlock();
                }
                waitingRequestsLock.writeLock().lock();
                try {
                    if (waitingRequests.size() > 0) {
                        Iterator<Map.Entry<Packet, TcpReqObserver>> iterator = waitingRequests.entrySet().iterator();
                        while (iterator.hasNext()) {
                            TcpReqObserver callback = iterator.next().getValue();
                            if (callback != null) {
                                Activity owner = callback.activity;
                                if (owner != null && owner.hashCode() == activityHash) {
                                    callback.onResponse(new ActivityDestroyedException());
                                    iterator.remove();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                } finally {
                    waitingRequestsLock.writeLock().unlock();
                }
                callbacksByKeyLock.writeLock().lock();
                try {
                    if (callbacksByKey.size() > 0) {
                        Iterator<Map.Entry<Integer, List<TcpReqObserver>>> iterator = callbacksByKey.entrySet().iterator();
                        while (iterator.hasNext()) {
                            List<TcpReqObserver> waiters = iterator.next().getValue();
                            if (waiters != null && waiters.size() > 0) {
                                Iterator<TcpReqObserver> iterator1 = waiters.iterator();
                                while (iterator1.hasNext()) {
                                    TcpReqObserver callback = iterator1.next();
                                    if (callback != null) {
                                        Activity owner = callback.activity;
                                        if (owner != null && owner.hashCode() == activityHash) {
                                            callback.onResponse(new ActivityDestroyedException());
                                            iterator1.remove();
                                        }
                                    }
                                }
                            }
                            if (waiters == null || waiters.size() == 0) {
                                iterator.remove();
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                } finally {
                    callbacksByKeyLock.writeLock().unlock();
                }
                return null;
            }
        });
    }

    /**
     * Blocking request. It writes the packet, or parks the waiter while the link is down, and
     * waits up to 15 000 ms for ResponseFuture.complete. It skips the lock-screen check, duplicate
     * folding and the session check that send applies. Failures come back in result.error, never
     * as an exception.
     */
    public ReqResult sendSync(Packet packet) {
        ReqResult result = new ReqResult();
        if (packet == null) {
            result.error = new NullRequestException();
            return result;
        }
        // With no network the call returns at once without touching the link.
        if (!NetStateUtil.isConnected()) {
            result.error = new NetErrorException();
            return result;
        }
        // The seq comes straight from the counter, so even command 12 gets a non-zero seq here.
        int seq = nextSeq();
        packet.setSeq(seq);
        try {
            ResponseFuture waiter = new ResponseFuture();
            // Not connected: the waiter is parked in syncWaitersPending and a disconnected link is
            // dialed. The wait below still runs for the full 15 s unless complete is called on the
            // waiter.
            if (tcpClient.getConnectState() != TcpClient.ConnectState.connected) {
                this.syncWaitersPending.put(packet, waiter);
                if (tcpClient.getConnectState() == TcpClient.ConnectState.disConnect) {
                    tcpClient.connect();
                }
            } else {
                dispatchPacket(false, packet, null, waiter);
            }
            // A timed-out wait returns a ReqResult with RequestTimeoutException from
            // ResponseFuture itself, so the catch only sees interruptions and errors from
            // dispatch.
            result = waiter.get(15000L, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            if (e instanceof TimeoutException) {
                result.error = new RequestTimeoutException();
            } else {
                result.error = e;
            }
            AppLog.logException(e);
        }
        // Both maps are cleared of this request on every path, so a late response finds no waiter.
        removeSyncWaiter(seq);
        this.syncWaitersPending.remove(packet);
        return result;
    }

    /**
     * Count read under the read lock; 0 if reading fails.
     */
    public int getSentRequestCount() {
        sentRequestsLock.readLock().lock();
        try {
            return sentRequests.size();
        } catch (Exception e) {
            AppLog.logException(e);
            return 0;
        } finally {
            sentRequestsLock.readLock().unlock();
        }
    }

    public int getWaitingRequestCount() {
        waitingRequestsLock.readLock().lock();
        try {
            return waitingRequests.size();
        } catch (Exception e) {
            AppLog.logException(e);
            return 0;
        } finally {
            waitingRequestsLock.readLock().unlock();
        }
    }

    /**
     * Timeouts, closed connections and a missing network count as network failures; server error
     * codes and other exceptions do not.
     */
    public boolean isNetworkException(Throwable e) {
        return e instanceof RequestTimeoutException || e instanceof ConnectionClosedException
                || e instanceof NetErrorException;
    }

    public void searchUser(String userId, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().searchUserPacket(userId), callback);
    }

    /**
     * Returns the seq from send for a later cancelRequest, or -1 when the screen lock refused the
     * request or the packet was null.
     */
    public int checkAccount(String phoneCode, String phoneNumber, String password, String token, TcpReqObserver callback) {
        return send(PbRequestFactory.getInstance().checkAccountPacket(phoneCode, phoneNumber, password, token), callback);
    }

    /**
     * Builds the same packet as searchUser.
     */
    public void sendQuery(String query, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().searchUserPacket(query), callback);
    }

    public void handleContactRequest(long userId, ContactRequest.State state, int messageId, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().handleContactRequestPacket(userId, state, messageId), callback);
    }

    public void updateContactPhoto(int contactUid, PhotoSet photoSet, TcpReqObserver callback) {
        UpdateContactPhotoReq req = UpdateContactPhotoReq.newBuilder()
                .setContactUid(contactUid)
                .setPhoto(photoSet)
                .build();
        send(new Packet((short) 60, req), callback);
    }

    public void readContactRequests(List<Integer> uids, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().readContactRequestsPacket(uids), callback);
    }

    /**
     * withPendingGroupMembers is always set on the request.
     */
    public void deleteContactRequests(DeleteContactRequestReq.Type type, TcpReqObserver callback) {
        DeleteContactRequestReq req = DeleteContactRequestReq.newBuilder()
                .setType(type)
                .setWithPendingGroupMembers(true)
                .build();
        send(new Packet((short) 59, req), callback);
    }

    /**
     * contactUid is narrowed to int for the request.
     */
    public void cancelContactRequest(long contactUid, TcpReqObserver callback) {
        CancelContactRequestReq req = CancelContactRequestReq.newBuilder().setContactUid((int) contactUid).build();
        send(new Packet((short) 510, req), callback);
    }

    public void listContactRequests(long offset, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().listContactRequestsPacket(offset), callback);
    }

    public void listContacts(long offset, TcpReqObserver callback) {
        ListContactsReq req = ListContactsReq.newBuilder().setOffset(offset).build();
        send(new Packet((short) 51, req), callback);
    }

    public void getUserProfile(long userId, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().userProfilePacket(userId), callback);
    }

    public void sync(TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().syncPacket(), callback);
    }

    public void getKeys(List<KeyQuery> queries, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().getKeysPacket(queries), callback);
    }

    /**
     * Blocking variant of getKeys; see sendSync for timing and errors.
     */
    public ReqResult getKeysSync(List<KeyQuery> queries) {
        return sendSync(PbRequestFactory.getInstance().getKeysPacket(queries));
    }

    public void unlinkDevices(List<Integer> ids, String lang, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().unlinkDevicesPacket(ids, lang), callback);
    }

    public void listLoginDevices(TcpReqObserver callback) {
        send(new Packet((short) 46, null), callback);
    }

    public void checkLinkToken(String token, TcpReqObserver callback) {
        CheckLinkTokenReq req = CheckLinkTokenReq.newBuilder().setLinkToken(token).build();
        send(new Packet((short) 24, req), callback);
    }

    public int sendCode(SendCodeReq req, TcpReqObserver callback) {
        return send(PbRequestFactory.getInstance().sendCodePacket(req), callback);
    }

    public void endCall(EndCallReq req, TcpReqObserver callback) {
        send(new Packet((short) 146, req), callback);
    }

    public void evalPrivacySetting(int uid, EvalPrivacySettingReq.Role role, TcpReqObserver<EvalPrivacySettingResp> callback) {
        EvalPrivacySettingReq req = EvalPrivacySettingReq.newBuilder()
                .setTargetUser(uid)
                .setOverrideRole(role)
                .build();
        send(new Packet((short) 156, req), callback);
    }

    public void createOrUpdateQuickReply(DeletableRow row, TcpReqObserver callback) {
        saveQuickReplyRow(row, false, callback);
    }

    /**
     * Same builder as createOrUpdateQuickReply, with the deleted flag forced and command 363.
     */
    public void deleteQuickReplyRow(DeletableRow row, TcpReqObserver callback) {
        saveQuickReplyRow(row, true, callback);
    }

    /**
     * Unlike saveQuickReplyRow, this also sends replyContent as the client id. A null row, or one
     * without keywordId, still sends a request with an empty item.
     */
    public void createOrUpdateQuickReplyMessage(QrReplyMessage row, TcpReqObserver callback) {
        QuickReply.Builder builder = QuickReply.newBuilder();
        if (row != null && !TextUtils.isEmpty(row.keywordId)) {
            builder.setReply(QuickReply.Reply.newBuilder()
                    .setReplyId(row.type == null ? 0 : row.type.intValue())
                    .setKeywordId(row.keywordId)
                    .setContent(ByteString.copyFrom(row.thumbnail))
                    .setSalt(ByteString.copyFrom(row.replyImage))
                    .setDeleted(row.deleted)
                    .setClientId(row.replyContent)
                    .build());
        }
        CreateOrUpdateQuickReplyReq req = CreateOrUpdateQuickReplyReq.newBuilder().setItem(builder.build()).build();
        // Command 363 when the row is flagged deleted, 362 otherwise.
        int cmdId = row != null && row.deleted ? 363 : 362;
        send(new Packet((short) cmdId, req), callback);
    }

    /**
     * All rows go in one request under the first row's keywordId, each sent as not deleted. If the
     * list is null or empty, or the first row has no keywordId, nothing is sent and the callback
     * is not called.
     */
    public void createGroupedReplies(List<QrReplyMessage> rows, TcpReqObserver callback) {
        if (rows != null && rows.size() > 0 && !TextUtils.isEmpty(rows.get(0).keywordId)) {
            CreateGroupedReplyReq.Builder builder = CreateGroupedReplyReq.newBuilder().setKeywordId(rows.get(0).keywordId);
            for (int i = 0; i < rows.size(); i++) {
                QrReplyMessage row = rows.get(i);
                QuickReply.Reply reply = QuickReply.Reply.newBuilder()
                        .setReplyId(row.type == null ? 0 : row.type.intValue())
                        .setKeywordId(row.keywordId)
                        .setDeleted(false)
                        .setSalt(ByteString.copyFrom(row.replyImage))
                        .setContent(ByteString.copyFrom(row.thumbnail))
                        .setClientId(row.replyContent)
                        .build();
                builder.addItems(QuickReply.newBuilder().setReply(reply).build());
            }
            send(new Packet((short) 364, builder.build()), callback);
        }
    }

    public void listQuickReplies(long offset, TcpReqObserver callback) {
        ListQuickRepliesReq req = ListQuickRepliesReq.newBuilder().setOffset(offset).build();
        send(new Packet((short) 361, req), callback);
    }

    public void clearStatus(TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().clearStatusPacket(), callback);
    }

    /**
     * A null or empty email leaves the field unset instead of sending an empty string.
     */
    public void verifyEmail(String email, TcpReqObserver callback) {
        VerifyEmailReq.Builder builder = VerifyEmailReq.newBuilder();
        if (!TextUtils.isEmpty(email)) {
            builder.setEmail(email);
        }
        VerifyEmailReq req = builder.build();
        send(new Packet((short) 152, req), callback);
    }

    public void verifyEmailByPhone(VerifyEmailByPhoneReq req, TcpReqObserver callback) {
        send(new Packet((short) 155, req), callback);
    }

    public void verifyPassword(String password, TcpReqObserver callback) {
        VerifyPasswordReq req = VerifyPasswordReq.newBuilder().setPassword(password).build();
        send(new Packet((short) 153, req), callback);
    }

    /**
     * An empty or null list is reported through callback.onException with exhausted false, so
     * callback must not be null in that case. Each row is sent with deleted true and only its
     * reply id and keyword id.
     */
    public void deleteQuickReplies(List<QrReplyMessage> deleteReplies, IncomingMsgProcessor.DeleteFallbackCallback callback) {
        if (deleteReplies == null || deleteReplies.size() == 0) {
            callback.onException(new Throwable("bad params"), false);
            return;
        }
        List<QuickReply> quickReplies = new ArrayList<>();
        for (QrReplyMessage row : deleteReplies) {
            QuickReply.Reply reply = QuickReply.Reply.newBuilder()
                    .setReplyId(row.type == null ? 0 : row.type.intValue())
                    .setKeywordId(row.keywordId)
                    .setDeleted(true)
                    .build();
            quickReplies.add(QuickReply.newBuilder().setReply(reply).build());
        }
        DeleteQuickReplyReq req = DeleteQuickReplyReq.newBuilder()
                .addAllItems(quickReplies)
                .build();
        send(new Packet((short) 363, req), callback);
    }

    public void updateVerificationSetting(UpdateVerificationSettingReq req, TcpReqObserver callback) {
        send(new Packet((short) 154, req), callback);
    }

    public void fetchVerificationSetting(TcpReqObserver callback) {
        send(new Packet((short) 151, null), callback);
    }

    /**
     * reset is sent as the request's cancel field.
     */
    public void resetVerification(boolean reset, TcpReqObserver<ResetVerificationResp> callback) {
        ResetVerificationReq req = ResetVerificationReq.newBuilder().setCancel(reset).build();
        send(new Packet((short) 139, req), callback);
    }

    public void unsetPhone(UnsetPhoneReq req, TcpReqObserver callback) {
        send(new Packet((short) 133, req), callback);
    }

    public void cancelLink(CancelLinkReq req, TcpReqObserver callback) {
        send(new Packet((short) 132, req), callback);
    }

    public void fetchPrivacySettings(TcpReqObserver callback) {
        send(new Packet((short) 121, null), callback);
    }

    public void listBlockedUsers(TcpReqObserver callback) {
        send(new Packet((short) 123, null), callback);
    }

    public void updatePrivacySetting(UpdatePrivacySettingReq req, TcpReqObserver callback) {
        send(new Packet((short) 122, req), callback);
    }

    public void moveChatDialog(long dialogId, boolean isSetChatMove, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().moveChatDialogPacket((int) dialogId, isSetChatMove), callback);
    }

    public void updateReportFocus(boolean autoReport, TcpReqObserver<Object> callback) {
        send(PbRequestFactory.getInstance().updateReportFocusPacket(autoReport), callback);
    }

    public void updateAllowNsfwContents(boolean allow, TcpReqObserver<Object> callback) {
        send(PbRequestFactory.getInstance().updateAllowNsfwPacket(allow), callback);
    }

    public void updateHideReaction(boolean hideReaction, TcpReqObserver<Object> callback) {
        send(PbRequestFactory.getInstance().updateHideReactionPacket(hideReaction), callback);
    }

    /**
     * permissions is sent in a BitMap with 5 valid bits. Example: 19 (binary 10011) has bits 0, 1
     * and 4 set.
     */
    public void updatePrivacyForUser(int userId, int permissions, TcpReqObserver<Object> callback) {
        BitMap bitMap = BitMap.newBuilder().setValue(permissions).setValidBits(5).build();
        UpdatePrivacyForUserReq req = UpdatePrivacyForUserReq.newBuilder()
                .setUserId(userId)
                .setPermissionsBitmap(bitMap)
                .build();
        send(new Packet((short) 157, req), callback);
    }

    /**
     * Same bitmap form with a single valid bit.
     */
    public void updateDevicePermission(int deviceId, int permissions, TcpReqObserver callback) {
        BitMap bitMap = BitMap.newBuilder().setValue(permissions).setValidBits(1).build();
        UpdateDevicePermissionReq req = UpdateDevicePermissionReq.newBuilder()
                .setDeviceId(deviceId)
                .setPermissionsBitmap(bitMap)
                .build();
        send(new Packet((short) 273, req), callback);
    }

    public void updateDeleteTimer(int timerValue, TcpReqObserver callback) {
        UpdateDeleteTimerReq req = UpdateDeleteTimerReq.newBuilder().setTimerValue(timerValue).build();
        send(new Packet((short) 274, req), callback);
    }

    public void updateSKey(int deviceId, ByteString signature, ByteString keyPair, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().updateSKeyPacket(deviceId, signature, keyPair), callback);
    }

    public void refreshCaptcha(String oldId, TcpReqObserver<RefreshCaptchaResp> callback) {
        RefreshCaptchaReq req = RefreshCaptchaReq.newBuilder().setOldCaptchaId(oldId).build();
        send(new Packet((short) 135, req), callback);
    }

    public void updateUsername(String username, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().updateUsernamePacket(username), callback);
    }

    public void updateBio(String bio, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().updateBioPacket(bio), callback);
    }

    public void listCallRecords(long offset, TcpReqObserver callback) {
        CallRecordsReq req = CallRecordsReq.newBuilder().setOffset(offset).build();
        send(new Packet((short) 147, req), callback);
    }

    /**
     * Record ids are collected into a set, so repeated ids are sent once. A null or empty
     * collection returns without sending or calling back.
     */
    public void deleteCallRecords(Collection<CallRecord> records, boolean deleteForAll, TcpReqObserver<Object> callback) {
        if (records == null || records.isEmpty()) return;
        Set<String> recordIds = new HashSet<>();
        for (CallRecord row : records) {
            recordIds.add(row.getRecordId());
        }
        DeleteRecordsReq req = DeleteRecordsReq.newBuilder()
                .addAllRecordIds(recordIds)
                .setDeleteForEveryOne(deleteForAll)
                .build();
        send(new Packet((short) 148, req), callback);
    }

    public void resendMessagesForDialog(String peerId, long minMsgId, long maxMsgId, List<DeviceMessage> fails, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().resendMessagesPacket(peerId, minMsgId, maxMsgId, fails), callback);
    }

    public void deleteMessagesForDialog(String peerId, long minMsgId, long maxMsgId, boolean deleteForAll, TcpReqObserver<DeleteMessageResp> callback) {
        send(PbRequestFactory.getInstance().deleteMessagesPacket(peerId, minMsgId, maxMsgId, deleteForAll), callback);
    }

    /** Deletes the dialog's messages sent from start up to end (times in ms). */
    public void deleteMessage(String dialogId, long start, long end, boolean deleteForAll, TcpReqObserver<DeleteMessageResp> callback) {
        send(PbRequestFactory.getInstance().deleteMessagesByTime(dialogId, start, end, deleteForAll), callback);
    }

    public void updateDialogMessage(String dialogId, long messageId, List<DeviceMessage> deviceMessages, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().updateDialogMessagePacket(dialogId, messageId, deviceMessages), callback);
    }

    public void clearGroupChatHistory(String dialogId, int lastMessageId, TcpReqObserver callback) {
        ClearGroupChatHistoryReq req = ClearGroupChatHistoryReq.newBuilder().setDialogId(dialogId).setLastMessageId(lastMessageId).build();
        send(new Packet((short) 187, req), callback);
    }

    public void getWallPaper(String wallPaperId, @NonNull TcpReqObserver callback) {
        GetWallPaperReq req = GetWallPaperReq.newBuilder().setWallpaperId(wallPaperId).build();
        send(new Packet((short) 244, req), callback);
    }

    public void listWallPapers(long offset, @NonNull TcpReqObserver callback) {
        ListWallPapersReq req = ListWallPapersReq.newBuilder().setOffset(offset).build();
        send(new Packet((short) 241, req), callback);
    }

    public void saveWallPaper(WallPaper wallPaper, @NonNull TcpReqObserver callback) {
        SaveWallPaperReq req = SaveWallPaperReq.newBuilder().setWallpaper(wallPaper).build();
        send(new Packet((short) 242, req), callback);
    }

    public void deleteWallPaper(String wallPaperId, @NonNull TcpReqObserver callback) {
        DeleteWallPaperReq req = DeleteWallPaperReq.newBuilder().setWallpaperId(wallPaperId).build();
        send(new Packet((short) 243, req), callback);
    }

    public void fetchWallPaperConfig(@NonNull TcpReqObserver callback) {
        send(new Packet((short) 245, null), callback);
    }

    public void updateStickerPacks(@NonNull List<Integer> stickerPackIds, TcpReqObserver callback) {
        UpdateStickerPacksReq req = UpdateStickerPacksReq.newBuilder().addAllStickerPackId(stickerPackIds).build();
        send(new Packet((short) 127, req), callback);
    }

    public void setLastSeenForUser(int uid, LastSeenSetting setting, TcpReqObserver callback) {
        SetLastSeenForUserReq req = SetLastSeenForUserReq.newBuilder().setUserId(uid).setSetting(setting).build();
        send(new Packet((short) 175, req), callback);
    }

    /**
     * withFocusStatus is always requested.
     */
    public void listLastSeen(List<Integer> targetUids, TcpReqObserver callback) {
        ListLastSeenReq req = ListLastSeenReq.newBuilder().addAllTargetUids(targetUids).setWithFocusStatus(true).build();
        send(new Packet((short) 49, req), callback);
    }

    public void listLastSeenSettings(List<Integer> targetUids, boolean all, TcpReqObserver callback) {
        ListLastSeenSettingsReq req = ListLastSeenSettingsReq.newBuilder().addAllUids(targetUids).setAll(all).build();
        send(new Packet((short) 176, req), callback);
    }

    /**
     * Wraps one user id in a single-element list for getKeyBundle.
     */
    public void getKeyBundleFor(Integer userId, boolean includeSignKey, TcpReqObserver callback) {
        List<Integer> uids = Collections.singletonList(userId);
        getKeyBundle(uids, includeSignKey, callback);
    }

    public void getKeyBundle(List<Integer> userIds, boolean includeSignKey, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().keyBundlePacket(userIds, includeSignKey), callback);
    }

    /**
     * The key bundles of userId together with those of this account's own devices.
     */
    public void getKeyBundlesByDevice(int userId, boolean ikeyOnly, TcpReqObserver callback) {
        GetKeyBundleReq req = GetKeyBundleReq.newBuilder().addUids(userId).setIkeyOnly(ikeyOnly).setIncludeSelf(true).build();
        send(new Packet((short) 32, req), callback);
    }

    public void getDeviceBundle(int deviceId, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().deviceBundlePacket(deviceId), callback);
    }

    public void fetchAllDeviceBundles(TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().allDeviceBundlesPacket(), callback);
    }

    public void getKeyRange(String ownerId, int ver, int iter, TcpReqObserver callback) {
        GetKeyRangeReq req = GetKeyRangeReq.newBuilder().setDialogId(ownerId)
                .setKeyVer(ver)
                .setKeyIter(iter)
                .build();
        send(new Packet((short) 79, req), callback);
    }

    /**
     * lastReadMsgId is sent as topMessageId and shouldAdd as followed.
     */
    public <T> void updateDiscussion(@NonNull String ownerId, int lastReadMsgId, boolean shouldAdd, @NonNull TcpReqObserver<T> callback) {
        UpdateDiscussionReq req = UpdateDiscussionReq.newBuilder()
                .setDialogId(ownerId)
                .setTopMessageId(lastReadMsgId)
                .setFollowed(shouldAdd)
                .build();
        send(new Packet((short) 227, req), callback);
    }

    public void putOKeys(List<Key> keys, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().putOKeysPacket(keys), callback);
    }

    public void blockUser(int userId, TcpReqObserver callback) {
        BlockUserReq req = BlockUserReq.newBuilder().setUserId(userId).build();
        send(new Packet((short) 124, req), callback);
    }

    public void unblockUser(int uid, TcpReqObserver callback) {
        UnblockUserReq req = UnblockUserReq.newBuilder().setUserId(uid).build();
        send(new Packet((short) 125, req), callback);
    }

    public void deleteAccount(DeleteAccountReq req, TcpReqObserver callback) {
        send(new Packet((short) 134, req), callback);
    }

    /**
     * Returns the seq from send for a later cancelRequest.
     */
    public int updatePhone(UpdatePhoneReq req, TcpReqObserver callback) {
        return send(PbRequestFactory.getInstance().updatePhonePacket(req), callback);
    }

    public int updateEmail(UpdateEmailReq req, TcpReqObserver<Object> callback) {
        return send(PbRequestFactory.getInstance().updateEmailPacket(req), callback);
    }

    public void upgradeGroup(int groupId, TcpReqObserver callback) {
        UpgradeGroupReq req = UpgradeGroupReq.newBuilder().setGroupId(groupId).build();
        send(new Packet((short) 85, req), callback);
    }

    public void getGroupKeyBundle(int groupId, boolean changeOnMemberLeaves, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().groupKeyBundlePacket(groupId, changeOnMemberLeaves), callback);
    }

    public void addGroupMembers(AddGroupMembersReq req, TcpReqObserver callback) {
        send(new Packet((short) 82, req), callback);
    }

    /**
     * toDelete is sent as deleteDialog alongside the removed uids.
     */
    public void removeGroupMembers(int groupId, List<Integer> uids, boolean toDelete, TcpReqObserver callback) {
        RemoveGroupMembersReq req = RemoveGroupMembersReq.newBuilder()
                .setGroupId(groupId)
                .addAllTargetUids(uids)
                .setDeleteDialog(toDelete).build();
        send(new Packet((short) 83, req), callback);
    }

    public void updateGroupNickname(int groupId, String nickname, TcpReqObserver callback) {
        UpdateNicknameReq req = UpdateNicknameReq.newBuilder()
                .setGroupId(groupId)
                .setNickname(nickname)
                .build();
        send(new Packet((short) 97, req), callback);
    }

    public void createGroup(CreateGroupReq req, TcpReqObserver callback) {
        send(new Packet((short) 81, req), callback);
    }

    public void createTopic(Topic topic, TcpReqObserver callback) {
        CreateTopicReq req = CreateTopicReq.newBuilder().setTopic(topic).build();
        send(new Packet((short) 357, req), callback);
    }

    public void enableTopicSupport(int groupId, TcpReqObserver callback) {
        EnableTopicSupportReq req = EnableTopicSupportReq.newBuilder().setGroupId(groupId).build();
        send(new Packet((short) 358, req), callback);
    }

    /**
     * Like the other updateGroup methods below, this sends command 86 with the group id and only
     * the field it sets.
     */
    public void updateGroup(int groupId, String title, TcpReqObserver callback) {
        UpdateGroupReq req = UpdateGroupReq.newBuilder().setGroupId(groupId).setName(title).build();
        send(new Packet((short) 86, req), callback);
    }

    public void updateGroupSendInterval(int groupId, int sendInterval, TcpReqObserver callback) {
        UpdateGroupReq req = UpdateGroupReq.newBuilder().setGroupId(groupId).setSendMessageInterval(sendInterval).build();
        send(new Packet((short) 86, req), callback);
    }

    public void updateGroupBio(int groupId, String bio, TcpReqObserver callback) {
        // A null or empty bio is sent as ByteString.EMPTY; otherwise it is encoded as UTF-8.
        UpdateGroupReq req = UpdateGroupReq.newBuilder().setGroupId(groupId).setBio(TextUtils.isEmpty(bio) ? ByteString.EMPTY : ByteString.copyFromUtf8(bio)).build();
        send(new Packet((short) 86, req), callback);
    }

    public void updateGroupPhoto(int groupId, Photo photo, PhotoSet photoSet, TcpReqObserver callback) {
        UpdateGroupReq req = UpdateGroupReq.newBuilder().setGroupId(groupId).setPhoto(photo).setPhotoSet(photoSet).build();
        send(new Packet((short) 86, req), callback);
    }

    /**
     * isJoin picks which field is set: the range for members joining or the range for members
     * leaving.
     */
    public void updateGroupVisibleRange(int groupId, boolean isJoin, @NonNull Group.UserRange range, TcpReqObserver callback) {
        UpdateGroupReq.Builder builder = UpdateGroupReq.newBuilder().setGroupId(groupId);
        if (isJoin) {
            builder.setVisibleRangeForMembersJoin(range);
        } else {
            builder.setVisibleRangeForMembersLeft(range);
        }
        send(new Packet((short) 86, builder.build()), callback);
    }

    /**
     * A verification with a recognized mode turns restricted on and carries the verification. A
     * null verification or an UNRECOGNIZED mode turns restricted off and sends none.
     */
    public void updateGroupVerification(int groupId, Group.Verification verification, TcpReqObserver callback) {
        UpdateGroupReq.Builder builder = UpdateGroupReq.newBuilder().setGroupId(groupId);
        if (verification != null && verification.getMode() != Group.Verification.Mode.UNRECOGNIZED) {
            builder.setRestricted(true);
            builder.setVerification(verification);
        } else {
            builder.setRestricted(false);
        }
        send(new Packet((short) 86, builder.build()), callback);
    }

    public void updateGroupDisallowViewHistory(int groupId, boolean state, TcpReqObserver callback) {
        UpdateGroupReq req = UpdateGroupReq.newBuilder().setGroupId(groupId).setDisallowViewHistory(state).build();
        send(new Packet((short) 86, req), callback);
    }

    /**
     * permissions and validBits are sent together as one BitMap.
     */
    public void updateGroupGlobalPermissions(int groupId, int permissions, int validBits, TcpReqObserver callback) {
        UpdateGroupReq req = UpdateGroupReq.newBuilder().setGroupId(groupId).setGlobalPermissionsBitmap(BitMap.newBuilder().setValue(permissions).setValidBits(validBits).build()).build();
        send(new Packet((short) 86, req), callback);
    }

    public void updateGroupAllIsAdmin(int groupId, boolean allIsAdmin, TcpReqObserver callback) {
        UpdateGroupReq req = UpdateGroupReq.newBuilder().setGroupId(groupId).setAllIsAdmin(allIsAdmin).build();
        send(new Packet((short) 86, req), callback);
    }

    /**
     * A negative permissions value leaves the bitmap out and sends only the admin flag; zero or
     * more sends the bitmap too.
     */
    public void updateGroupAdmin(int groupId, int targetId, int permissions, boolean isAdmin, int validBits, TcpReqObserver callback) {
        UpdateGroupAdminReq req = permissions < 0 ?
                UpdateGroupAdminReq.newBuilder().setGroupId(groupId).setTargetUid(targetId).setAdmin(isAdmin).build()
                : UpdateGroupAdminReq.newBuilder().setGroupId(groupId).setTargetUid(targetId)
                .setPermissionsBitmap(BitMap.newBuilder().setValue(permissions).setValidBits(validBits).build())
                .setAdmin(isAdmin).build();
        send(new Packet((short) 87, req), callback);
    }

    public void updateGroupRaw(UpdateGroupReq req, TcpReqObserver callback) {
        send(new Packet((short) 86, req), callback);
    }

    public void updateGroupMemberPrivate(int groupId, boolean isPrivate, TcpReqObserver callback) {
        UpdateGroupMemberReq req = UpdateGroupMemberReq.newBuilder().setGroupId(groupId).setPrivate(isPrivate).build();
        send(new Packet((short) 198, req), callback);
    }

    /**
     * Sends a permission bitmap and duration for one member; deleteMemberPermission uses the same
     * command with delete set instead.
     */
    public void updateMemberPermission(int groupId, int targetUid, int permissions, long duration, int validBits, TcpReqObserver callback) {
        UpdateMemberPermissionReq req = UpdateMemberPermissionReq.newBuilder()
                .setGroupId(groupId)
                .setTargetUid(targetUid)
                .setDuration(duration)
                .setPermissionsBitmap(BitMap.newBuilder().setValue(permissions).setValidBits(validBits).build())
                .build();
        send(new Packet((short) 197, req), callback);
    }

    public void deleteMemberPermission(int groupId, int targetUid, TcpReqObserver callback) {
        UpdateMemberPermissionReq req = UpdateMemberPermissionReq.newBuilder()
                .setGroupId(groupId)
                .setTargetUid(targetUid)
                .setDelete(true)
                .build();
        send(new Packet((short) 197, req), callback);
    }

    public void getGroupMemberPermissions(int groupId, int userId, TcpReqObserver callback) {
        GetGroupMemberPermissionsReq req = GetGroupMemberPermissionsReq.newBuilder().setGroupId(groupId).setUserId(userId).build();
        send(new Packet((short) 209, req), callback);
    }

    public void listGroupMembersById(int groupId, List<Integer> userIds, boolean withLastSeen, TcpReqObserver callback) {
        ListGroupMembersByIdReq req = ListGroupMembersByIdReq.newBuilder()
                .setGroupId(groupId)
                .addAllMemberIds(userIds)
                .setWithlastseen(withLastSeen)
                .build();
        send(new Packet((short) 91, req), callback);
    }

    public void listGroupMembersByPage(int groupId, int pageNo, boolean adminOnly, TcpReqObserver callback) {
        ListGroupMembersByPageReq req = ListGroupMembersByPageReq.newBuilder()
                .setGroupId(groupId)
                .setPageNo(pageNo)
                .setAdminOnly(adminOnly)
                .build();
        send(new Packet((short) 118, req), callback);
    }

    public void searchGroupMembers(SearchGroupMembersReq req, TcpReqObserver callback) {
        send(new Packet((short) 120, req), callback);
    }

    public void leaveGroup(List<Integer> groupIds, TcpReqObserver callback) {
        LeaveGroupReq req = LeaveGroupReq.newBuilder().addAllGroupIds(groupIds).build();
        send(new Packet((short) 84, req), callback);
    }

    public void dismissGroup(List<Integer> groupIds, boolean deleteDialog, TcpReqObserver callback) {
        DismissGroupReq req = DismissGroupReq.newBuilder().addAllGroupIds(groupIds).setDeleteDialog(deleteDialog).build();
        send(new Packet((short) 188, req), callback);
    }

    public void transferGroup(int groupId, int targetOwnerId, TcpReqObserver callback) {
        GroupTransferReq req = GroupTransferReq.newBuilder().setGroupId(groupId)
                .setTargetOwnerId(targetOwnerId)
                .build();
        send(new Packet((short) 99, req), callback);
    }

    public void updateLastSeen(UpdateLastSeenReq req, TcpReqObserver callback) {
        send(new Packet((short) 48, req), callback);
    }

    /**
     * A null MD5 is sent as an empty string, and cacheable is always true.
     */
    public void uploadFile(GlobalEnums.FileType type, int fileSize, String fileMD5, boolean resumeable, TcpReqObserver callback) {
        fileMD5 = (fileMD5 == null) ? "" : fileMD5;
        UploadFileReq req = UploadFileReq.newBuilder()
                .setType(type)
                .setFileSize(fileSize)
                .setFileMd5(fileMD5)
                .setResumeable(resumeable)
                .setCacheable(true)
                .build();
        send(new Packet((short) 101, req), callback);
    }

    public void downloadFile(List<String> fileId, TcpReqObserver callback) {
        DownloadFileReq req = DownloadFileReq.newBuilder().addAllFileIds(fileId).build();
        send(new Packet((short) 102, req), callback);
    }

    public void getUploadConfig(TcpReqObserver callback) {
        send(new Packet((short) 103, null), callback);
    }

    public void sendDeviceMessages(List<DeviceMessage> messages, TcpReqObserver callback) {
        SendDeviceMessageReq req = SendDeviceMessageReq.newBuilder().addAllDeviceMessages(messages).build();
        send(new Packet((short) 67, req), callback);
    }

    /**
     * Shares a dialog key (version and iteration) with the given devices.
     */
    public void sendDeviceMessages(String dialogId, long keyVer, long keyIter, List<DeviceMessage> messages, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().shareDialogKey(dialogId, keyVer, keyIter, messages), callback);
    }

    /**
     * Sends a new dialog key version to the given devices.
     */
    public void sendDialogKey(String dialogId, long keyVer, List<DeviceMessage> messages, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().updateDialogKey(dialogId, keyVer, messages), callback);
    }

    public void listDeviceMessages(long offset, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().listDeviceMessages(offset), callback);
    }

    public void listPendingGroupMemberUpdates(long lastUpdateTs, TcpReqObserver callback) {
        ListPendingGroupMemberUpdatesReq req = ListPendingGroupMemberUpdatesReq.newBuilder().setOffset(lastUpdateTs).build();
        send(new Packet((short) 116, req), callback);
    }

    public void handlePendingGroupMembers(HandlePendingGroupMembersReq req, TcpReqObserver callback) {
        send(new Packet((short) 114, req), callback);
    }

    public void readPendingGroupMembers(@NonNull List<PendingGroupMember> pendingMembers, TcpReqObserver callback) {
        ReadPendingGroupMembersReq req = ReadPendingGroupMembersReq.newBuilder().addAllPendingMembers(pendingMembers).build();
        send(new Packet((short) 117, req), callback);
    }

    public void listGroupMemberUpdates(int groupId, long offset, TcpReqObserver callback) {
        ListGroupMemberUpdatesReq req = ListGroupMemberUpdatesReq.newBuilder().setGroupId(groupId).setOffset(offset).build();
        send(new Packet((short) 182, req), callback);
    }

    public void getOnlineCount(int groupId, TcpReqObserver callback) {
        GetOnlineCountReq req = GetOnlineCountReq.newBuilder().setGroupId(groupId).build();
        send(new Packet((short) 119, req), callback);
    }

    public void listCommonGroups(int targetUid, TcpReqObserver callback) {
        ListCommonGroupsReq req = ListCommonGroupsReq.newBuilder().setTargetUid(targetUid).build();
        send(new Packet((short) 94, req), callback);
    }

    public void getGroup(int groupId, TcpReqObserver callback) {
        GetGroupReq req = GetGroupReq.newBuilder().setGroupId(groupId).build();
        send(new Packet((short) 89, req), callback);
    }

    public void createInviteToken(int groupId, boolean renew, TcpReqObserver callback) {
        CreateInviteTokenReq req = CreateInviteTokenReq.newBuilder().setGroupId(groupId).setRenew(renew).build();
        send(new Packet((short) 95, req), callback);
    }

    public void getGroupByToken(String token, TcpReqObserver callback) {
        GetGroupByTokenReq req = GetGroupByTokenReq.newBuilder().setToken(token).build();
        send(new Packet((short) 96, req), callback);
    }

    public void updateMessageDraft(MessageDraft draft1, TcpReqObserver callback) {
        UpdateMessageDraftReq req = UpdateMessageDraftReq.newBuilder().setMessageDraft(draft1).build();
        send(new Packet((short) 77, req), callback);
    }

    public void listDialogTags(long offset, TcpReqObserver callback) {
        ListDialogTagsReq req = ListDialogTagsReq.newBuilder().setOffset(offset).build();
        send(new Packet((short) 331, req), callback);
    }

    /**
     * Each label becomes a DialogTag of id and name, and the whole list is sent with ts as
     * lastUpdated.
     */
    public void updateTagsList(long ts, List<Label> labels, TcpReqObserver callback) {
        List<DialogTag> tags = new ArrayList<>();
        for (Label label : labels) {
            DialogTag dt = DialogTag.newBuilder().setId(label.getId()).setName(label.getName()).build();
            tags.add(dt);
        }
        UpdateTagsListReq req = UpdateTagsListReq.newBuilder().setTagsList(TagsList.newBuilder()
                .addAllTags(tags).setLastUpdated(ts).build()).build();
        send(new Packet((short) 334, req), callback);
    }

    /**
     * Both lists are converted the same way and sent in one request for the dialog; neither may be
     * null.
     */
    public void updateTagsOnDialog(String peerId, List<Label> labelsToAdd, List<Label> labelsToRemove, TcpReqObserver callback) {
        List<DialogTag> addedTags = new ArrayList<>();
        List<DialogTag> removedTgs = new ArrayList<>();
        for (Label a : labelsToAdd) {
            DialogTag adt = DialogTag.newBuilder().setId(a.getId()).setName(a.getName()).build();
            addedTags.add(adt);
        }
        for (Label r : labelsToRemove) {
            DialogTag rdt = DialogTag.newBuilder().setId(r.getId()).setName(r.getName()).build();
            removedTgs.add(rdt);
        }
        UpdateTagsOnDialogReq req = UpdateTagsOnDialogReq.newBuilder()
                .setDialogId(peerId)
                .addAllAddedTags(addedTags)
                .addAllRemovedTags(removedTgs)
                .build();
        send(new Packet((short) 333, req), callback);
    }

    public void createOrUpdateTag(Label label, List<String> addedPeers, List<String> deletedPeers, TcpReqObserver callback) {
        DialogTag dt = DialogTag.newBuilder().setId(label.getId()).setName(label.getName()).build();
        CreateOrUpdateTagReq req = CreateOrUpdateTagReq.newBuilder().setTag(dt)
                .addAllAddedDialogs(addedPeers)
                .addAllRemovedDialogs(deletedPeers)
                .build();
        send(new Packet((short) 332, req), callback);
    }

    public void setOsToken(SetOSTokenReq req, TcpReqObserver callback) {
        send(new Packet((short) 44, req), callback);
    }

    public void updateCustomEmojiPacks(UpdateMyCustomEmojiPacksReq req, TcpReqObserver callback) {
        send(new Packet((short) 324, req), callback);
    }

    public void fetchDialogMeta(long localId, String oid, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().fetchDialogMetaPacket(localId, oid), callback);
    }

    public void startCall(String peerId, TcpReqObserver callback) {
        StartCallReq req = StartCallReq.newBuilder().setDialogId(peerId).build();
        send(new Packet((short) 145, req), callback);
    }

    public void clickButton(String dialogId, int messageId, String buttonId, ByteString callbackData, TcpReqObserver callback) {
        ClickButtonReq req = ClickButtonReq.newBuilder()
                .setDialogId(dialogId)
                .setMessageId(messageId)
                .setButtonId(buttonId)
                .setCallbackData(callbackData)
                .build();
        send(new Packet((short) 343, req), callback);
    }

    public void blockGroupMembers(int groupId, @NonNull List<Integer> userIds, TcpReqObserver callback) {
        BlockGroupMembersReq req = BlockGroupMembersReq.newBuilder().setGroupId(groupId).addAllUserIds(userIds).build();
        send(new Packet((short) 192, req), callback);
    }

    public void unblockGroupMembers(int groupId, @NonNull List<Integer> userIds, TcpReqObserver callback) {
        UnblockGroupMembersReq req = UnblockGroupMembersReq.newBuilder().setGroupId(groupId).addAllUserIds(userIds).build();
        send(new Packet((short) 193, req), callback);
    }

    public void listBlockedGroupMembers(int groupId, long pageId, int pageSize, TcpReqObserver callback) {
        ListBlockedGroupMembersReq req = ListBlockedGroupMembersReq.newBuilder().setGroupId(groupId).setPageId(pageId).setPageSize(pageSize).build();
        send(new Packet((short) 194, req), callback);
    }

    /**
     * Same command as listBlockedGroupMembers, with a keyword instead of the paging fields.
     */
    public void searchBlockedGroupMembers(int groupId, String keyword, TcpReqObserver callback) {
        ListBlockedGroupMembersReq req = ListBlockedGroupMembersReq.newBuilder().setGroupId(groupId).setKeyword(keyword).build();
        send(new Packet((short) 194, req), callback);
    }

    public void listAtAllPermits(long offset, TcpReqObserver callback) {
        ListAtAllPermitsReq req = ListAtAllPermitsReq.newBuilder().setOffset(offset).build();
        send(new Packet((short) 191, req), callback);
    }

    /**
     * skeyPk and skeySign are copied into ByteStrings and must not be null.
     */
    public void addSealedDevice(String prompt, byte[] skeyPk, byte[] skeySign, Collection<Key> okeys, String lang, TcpReqObserver<AddSealedDeviceResp> callback) {
        AddSealedDeviceReq req = AddSealedDeviceReq.newBuilder()
                .setSkeyPk(ByteString.copyFrom(skeyPk))
                .setSkeySign(ByteString.copyFrom(skeySign))
                .addAllOkeys(okeys)
                .setPrompt(prompt)
                .setLang(lang)
                .build();
        send(new Packet((short) 136, req), callback);
    }

    /**
     * An empty password or email code leaves that field unset, so either can be given alone.
     */
    public void getSealedDeviceDetail(int userId, int deviceId, String password, String emailCode, TcpReqObserver<GetSealedDeviceDetailResp> callback) {
        GetSealedDeviceDetailReq.Builder builder = GetSealedDeviceDetailReq.newBuilder().setUserId(userId).setDeviceId(deviceId);
        if (!TextUtils.isEmpty(password)) {
            builder.setPassword(password);
        }
        if (!TextUtils.isEmpty(emailCode)) {
            builder.setEmailCode(emailCode);
        }
        send(new Packet((short) 138, builder.build()), callback);
    }

    public void updateSealedDevice(int deviceId, String fileId, TcpReqObserver<Empty> callback) {
        UpdateSealedDeviceReq req = UpdateSealedDeviceReq.newBuilder().setDeviceId(deviceId).setFileId(fileId).build();
        send(new Packet((short) 137, req), callback);
    }

    public void listUsers(List<Integer> userIds, TcpReqObserver callback) {
        ListUsersReq req = ListUsersReq.newBuilder().addAllUids(userIds).build();
        send(new Packet((short) 41, req), callback);
    }

    public void listUsersInfo(List<Integer> userIds, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().listUsersInfoPacket(userIds), callback);
    }

    public void getFullUser(GetFullUserReq req, TcpReqObserver callback) {
        send(new Packet((short) 50, req), callback);
    }

    /**
     * forGroup is always true.
     */
    public void getFirstMessageAfter(String dialogId, long afterMillis, TcpReqObserver callback) {
        GetFirstMessageAfterReq req = GetFirstMessageAfterReq.newBuilder().setDialogId(dialogId).setAfter(afterMillis).setForGroup(true).build();
        send(new Packet((short) 206, req), callback);
    }

    public void syncHistoryMessages(SyncHistoryMessagesReq req, TcpReqObserver callback) {
        send(new Packet((short) 207, req), callback);
    }

    public void listAnonymousIdentities(long groupId, TcpReqObserver callback) {
        ListAnonymousIdentitiesReq req = ListAnonymousIdentitiesReq.newBuilder().setGroupId((int) groupId).build();
        send(new Packet((short) 204, req), callback);
    }

    public void createAccount(CreateAccountReq req, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().createAccountPacket(req), callback);
    }

    /**
     * ContactSourceHelper turns the referer type text into a number, refererId is narrowed to int,
     * and a null name is sent as empty.
     */
    public void sendContactRequestWithReferer(long userId, String refererType, long refererId, String refererName, String msg, String statementCode, TcpReqObserver callback) {
        int refTypeNum = ContactSourceHelper.toReferrerNumber(refererType);
        UserReferer referer = UserReferer.newBuilder().setTypeValue(refTypeNum).setRelatedId((int) refererId).setRelatedName(refererName == null ? "" : refererName).build();
        send(PbRequestFactory.getInstance().contactRequestPacket(userId, referer, msg, statementCode), callback);
    }

    /**
     * Builds the same kind of referer as sendContactRequestWithReferer, for an add-contact packet.
     */
    public void tryAddContact(long userId, String refererType, int refererId, String refererName, TcpReqObserver callback) {
        int refTypeNum = ContactSourceHelper.toReferrerNumber(refererType);
        UserReferer referer = UserReferer.newBuilder()
                .setTypeValue(refTypeNum)
                .setRelatedId(refererId)
                .setRelatedName(refererName == null ? "" : refererName)
                .build();
        send(PbRequestFactory.getInstance().addContactPacket(userId, referer), callback);
    }

    public void listMyGroupMemberPermissions(long offset, TcpReqObserver callback) {
        ListMyGroupMemberPermissionsReq req = ListMyGroupMemberPermissionsReq.newBuilder().setOffset(offset).build();
        send(new Packet((short) 195, req), callback);
    }

    public void listGroupMemberPermissions(int groupId, long pageId, int pageSize, TcpReqObserver callback) {
        ListGroupMemberPermissionsReq req = ListGroupMemberPermissionsReq.newBuilder().setGroupId(groupId).setPageId(pageId).setPageSize(pageSize).build();
        send(new Packet((short) 196, req), callback);
    }

    public void listRecentActions(int groupId, TcpReqObserver callback) {
        ListRecentActionsReq req = ListRecentActionsReq.newBuilder().setGroupId(groupId).build();
        send(new Packet((short) 199, req), callback);
    }

    public void createOrUpdateInviteToken(GroupInviteToken token, boolean reset, TcpReqObserver callback) {
        CreateOrUpdateInviteTokenReq req = CreateOrUpdateInviteTokenReq.newBuilder().setToken(token).setReset(reset).build();
        send(new Packet((short) 301, req), callback);
    }

    public void listInviteTokens(ListInviteTokensReq req, TcpReqObserver callback) {
        send(new Packet((short) 302, req), callback);
    }

    public void listInviteesByToken(ListInviteesByTokenReq req, TcpReqObserver callback) {
        send(new Packet((short) 304, req), callback);
    }

    public void deleteInviteTokens(DeleteInviteTokensReq req, TcpReqObserver callback) {
        send(new Packet((short) 303, req), callback);
    }

    public void joinGroupByToken(JoinGroupByTokenReq req, TcpReqObserver callback) {
        send(new Packet((short) 93, req), callback);
    }

    public void reportSpam(int userId, TcpReqObserver callback) {
        ReportSpamReq req = ReportSpamReq.newBuilder().setUserId(userId).build();
        send(new Packet((short) 111, req), callback);
    }

    public void hideSpamBar(int userId, TcpReqObserver callback) {
        HideSpamBarReq req = HideSpamBarReq.newBuilder().setUserId(userId).build();
        send(new Packet((short) 112, req), callback);
    }

    public void deletePendingAttendees(String meetingId, List<Integer> uids, TcpReqObserver callback) {
        DeletePendingAttendeesReq req = DeletePendingAttendeesReq.newBuilder().setMeetingId(meetingId).addAllUserIds(uids).build();
        send(new Packet((short) 286, req), callback);
    }

    public void completeMultipartFile(String fileId, TcpReqObserver callback) {
        CompleteMultipartFileReq req = CompleteMultipartFileReq.newBuilder()
                .setFileId(fileId)
                .build();
        send(new Packet((short) 106, req), callback);
    }

    public void uploadMultipartFile(GlobalEnums.FileType type, long fileSize, long partSize, TcpReqObserver callback) {
        UploadMultipartFileReq req = UploadMultipartFileReq.newBuilder()
                .setType(type)
                .setFileSize(fileSize)
                .setPartSize(partSize)
                .build();
        send(new Packet((short) 105, req), callback);
    }

    public void listGroups(long offset, TcpReqObserver callback) {
        ListGroupsReq req = ListGroupsReq.newBuilder().setOffset(offset).build();
        send(new Packet((short) 181, req), callback);
    }

    public void createNoteNode(NoteNode noteNode, List<DeviceMessage> deviceMessages, TcpReqObserver callback) {
        CreateNoteNodeReq req = CreateNoteNodeReq.newBuilder().setNoteNode(noteNode).addAllDeviceMessages(deviceMessages).build();
        send(new Packet((short) 210, req), callback);
    }

    public void listNoteNodes(long offset, TcpReqObserver callback) {
        ListNoteNodesReq req = ListNoteNodesReq.newBuilder().setOffset(offset).build();
        send(new Packet((short) 215, req), callback);
    }

    /**
     * object must be PinnedNodes; anything else throws before a packet is built, so nothing is
     * sent.
     */
    public void updateNoteRoot(String nodeId, long baseline, Object object, TcpReqObserver callback) throws Exception {
        UpdateNoteRootReq.Builder builder = UpdateNoteRootReq.newBuilder().setNodeId(nodeId).setBaseline(baseline);
        if (object instanceof PinnedNodes) {
            builder.setPinnedNodes((PinnedNodes) object);
        } else {
            throw new Exception("object is not PinnedNodes");
        }
        send(new Packet((short) 216, builder.build()), callback);
    }

    /**
     * The type of object picks the field: Integer for color, String for name, PinnedNodes for
     * pinned nodes, byte[] for secureName. Any other type throws, and nothing is sent.
     */
    public void updateNotebook(String nodeId, long baseline, Object object, TcpReqObserver callback) throws Exception {
        UpdateNotebookReq.Builder builder = UpdateNotebookReq.newBuilder().setNodeId(nodeId).setBaseline(baseline);
        if (object instanceof Integer) {
            builder.setColor((Integer) object);
        } else if (object instanceof String) {
            builder.setName((String) object);
        } else if (object instanceof PinnedNodes) {
            builder.setPinnedNodes((PinnedNodes) object);
        } else if (object instanceof byte[]) {
            builder.setSecureName(ByteString.copyFrom((byte[]) object));
        } else {
            throw new Exception("object is not one of Integer,String,PinnedNodes");
        }
        send(new Packet((short) 212, builder.build()), callback);
    }

    /**
     * object must be a byte[]; it becomes the content inside the content-and-salt wrapper.
     */
    public void updateNote(String nodeId, long baseline, Object object, TcpReqObserver callback) throws Exception {
        UpdateNoteReq.Builder builder = UpdateNoteReq.newBuilder().setNodeId(nodeId).setBaseline(baseline);
        if (object instanceof byte[]) {
            builder.setContentAndSalt(NoteContentWrapper.newBuilder().setContent(ByteString.copyFrom((byte[]) object)));
        } else {
            throw new Exception("object is not byte[]");
        }
        send(new Packet((short) 213, builder.build()), callback);
    }

    public void deleteNoteNodes(Collection<String> nodeIds, TcpReqObserver callback) {
        DeleteNoteNodesReq req = DeleteNoteNodesReq.newBuilder().addAllNoteIds(nodeIds).build();
        send(new Packet((short) 211, req), callback);
    }

    /**
     * Empty ids are logged, and the request is dropped without calling the callback.
     */
    public void moveNoteNode(@NonNull String nodeId, @NonNull String targetNodeId, TcpReqObserver callback) {
        if (TextUtils.isEmpty(nodeId) || TextUtils.isEmpty(targetNodeId)) {
            AppLog.error("signal--", "ReqManager->noteMove: nodeId or targetNodeId is null !");
            return;
        }
        MoveNoteNodeReq req = MoveNoteNodeReq.newBuilder().setNodeId(nodeId).setTargetNodeId(targetNodeId).build();
        send(new Packet((short) 214, req), callback);
    }

    /**
     * The list form follows the same rule and also rejects a null or empty list.
     */
    public void moveNoteNodes(@NonNull List<String> nodeIds, @NonNull String targetNodeId, TcpReqObserver callback) {
        if (nodeIds == null || nodeIds.size() == 0 || TextUtils.isEmpty(targetNodeId)) {
            AppLog.error("signal--", "ReqManager->noteMove: nodeIds or targetNodeId is null !");
            return;
        }
        MoveNoteNodeReq req = MoveNoteNodeReq.newBuilder().addAllNodeIds(nodeIds).setTargetNodeId(targetNodeId).build();
        send(new Packet((short) 214, req), callback);
    }

    public void createNodeId(int needCount, TcpReqObserver callback) {
        CreateNodeIDReq req = CreateNodeIDReq.newBuilder().setCount(needCount).build();
        send(new Packet((short) 217, req), callback);
    }

    public void syncAnonymousSecrets(SyncAnonymousSecretsReq req, TcpReqObserver callback) {
        send(new Packet((short) 205, req), callback);
    }

    public void refreshAnonymousIdentity(RefreshAnonymousIdentityReq req, TcpReqObserver callback) {
        send(new Packet((short) 201, req), callback);
    }

    public void updateUser(AlternativePhotos alternativePhotos, TcpReqObserver<UpdateUserResp> callback) {
        UpdateUserReq req = UpdateUserReq.newBuilder()
                .setAlternativePhotos(alternativePhotos)
                .build();
        send(new Packet((short) 43, req), callback);
    }

    public void refreshAllAnonymousIdentity(int groupId, TcpReqObserver callback) {
        RefreshAllAnonymousIdentityReq req = RefreshAllAnonymousIdentityReq.newBuilder().setGroupId(groupId).build();
        send(new Packet((short) 202, req), callback);
    }

    public void updateLocation(double lat, double lng, UpdateLocationReq.CoordSystem coordSystem, TcpReqObserver callback) {
        UpdateLocationReq req = UpdateLocationReq.newBuilder()
                .setLat(lat)
                .setLng(lng)
                .setCoordSystem(coordSystem)
                .build();
        send(new Packet((short) 203, req), callback);
    }

    public void sendPatch(SendPatchReq req, TcpReqObserver callback) {
        send(new Packet((short) 29, req), callback);
    }

    public void linkDevice(LinkDeviceReq req, TcpReqObserver callback) {
        send(new Packet((short) 27, req), callback);
    }

    /**
     * Returns the seq from send for a later cancelRequest.
     */
    public int prepareLink(PrepareLinkReq req, TcpReqObserver callback) {
        return send(new Packet((short) 25, req), callback);
    }

    public void updateAppLang(String appLang, TcpReqObserver callback) {
        UpdateAppSettingReq req = UpdateAppSettingReq.newBuilder().setAppLang(appLang).build();
        send(new Packet((short) 19, req), callback);
    }

    /**
     * A non-empty password is used and token is ignored; token is set only when the password is
     * empty.
     */
    public void getMeetingLink(String id, String password, String token, TcpReqObserver<GetMeetingLinkResp> callback) {
        MeetingLink.Builder builder = MeetingLink.newBuilder().setId(id);
        if (!TextUtils.isEmpty(password)) {
            builder.setPassword(password);
        } else {
            builder.setToken(token);
        }
        GetMeetingLinkReq req = GetMeetingLinkReq.newBuilder().setMeetingLink(builder.build()).build();
        send(new Packet((short) 284, req), callback);
    }

    public void createOrUpdateMeetingLink(CreateOrUpdateMeetingLinkReq req, TcpReqObserver<CreateOrUpdateMeetingLinkResp> callback) {
        send(new Packet((short) 281, req), callback);
    }

    public void deleteMeetingLink(MeetingLink link, boolean force, TcpReqObserver callback) {
        DeleteMeetingLinkReq req = DeleteMeetingLinkReq.newBuilder()
                .setMeetingLink(link)
                .setForce(force)
                .build();
        send(new Packet((short) 283, req), callback);
    }

    public void listMeetingLinks(TcpReqObserver<ListMeetingLinksResp> callback) {
        send(new Packet((short) 282, null), callback);
    }

    public void joinMeetingByLink(MeetingLink link, boolean cancel, TcpReqObserver callback) {
        JoinMeetingByLinkReq req = JoinMeetingByLinkReq.newBuilder()
                .setMeetingLink(link)
                .setCancel(cancel)
                .build();
        send(new Packet((short) 285, req), callback);
    }

    /**
     * A null messages list is sent as an empty one.
     */
    public void sendMeetingInvite(String meetingId, List<Integer> uids, List<DeviceMessage> messages, TcpReqObserver callback) {
        MeetingInviteReq req = MeetingInviteReq.newBuilder()
                .setMeetingId(meetingId)
                .addAllTargets(uids)
                .addAllDeviceMessages(messages == null ? Collections.<DeviceMessage>emptyList() : messages)
                .build();
        send(new Packet((short) 232, req), callback);
    }

    public void joinMeeting(String meetingId, String nonce, boolean useStandRouting, TcpReqObserver callback) {
        JoinMeetingReq req = JoinMeetingReq.newBuilder()
                .setMeetingId(meetingId)
                .setNonce(nonce)
                .setUseStandRouting(useStandRouting)
                .build();
        send(new Packet((short) 234, req), callback);
    }

    public void listActiveMeetings(TcpReqObserver callback) {
        send(new Packet((short) 235, null), callback);
    }

    /**
     * meetingId is also sent as the client message id.
     */
    public void rejectMeeting(String meetingId, RejectMeetingReq.Reason reason, TcpReqObserver callback) {
        RejectMeetingReq req = RejectMeetingReq.newBuilder()
                .setMeetingId(meetingId)
                .setClientMessageId(meetingId)
                .setReason(reason)
                .build();
        send(new Packet((short) 233, req), callback);
    }

    public void rateMeeting(RateMeetingReq req, TcpReqObserver<Object> callback) {
        send(new Packet((short) 287, req), callback);
    }

    /**
     * isPrepared picks PREPARED_LINK_DEVICE or LINK_DEVICE_V2. Key-file support is always
     * declared, and an empty token is left unset.
     */
    public void authWithToken(String token, boolean isPrepared, TcpReqObserver<AuthResp> callback) {
        AuthReq.TokenAuth.Type type = isPrepared ? AuthReq.TokenAuth.Type.PREPARED_LINK_DEVICE : AuthReq.TokenAuth.Type.LINK_DEVICE_V2;
        AuthReq.TokenAuth.Builder builder = AuthReq.TokenAuth.newBuilder().setSupportKeyFile(true).setType(type);
        if (!TextUtils.isEmpty(token)) {
            builder.setToken(token);
        }
        AuthReq req = AuthReq.newBuilder().setTokenAuth(builder).build();
        send(new Packet((short) 13, req), callback);
    }

    public void listStickerPacks(long lastUpdated, TcpReqObserver callback) {
        ListStickerPacksReq req = ListStickerPacksReq.newBuilder().setLastUpdated(lastUpdated).build();
        send(new Packet((short) 126, req), callback);
    }

    /**
     * Blocking fetch. A response packet whose cmd is 0 is parsed; a missing packet, any other cmd
     * or a parse failure gives null.
     */
    public ListStickerPacksResp getStickerPacks(long lastUpdated) {
        ListStickerPacksReq req = ListStickerPacksReq.newBuilder().setLastUpdated(lastUpdated).build();
        Packet packet = sendSync(new Packet((short) 126, req)).packet;
        if (packet != null && packet.getCmd() == 0) {
            try {
                return ListStickerPacksResp.parseFrom(packet.getContent());
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }
        return null;
    }

    public void getMessageReaction(String dialogId, int messageId, TcpReqObserver callback) {
        GetMessageReactionReq req = GetMessageReactionReq.newBuilder().setDialogId(dialogId).setMessageId(messageId).build();
        send(new Packet((short) 270, req), callback);
    }

    public void sendReactions(String dialogId, int messageId, List<String> reactions, boolean cancel, TcpReqObserver callback) {
        SendReactionsReq req = SendReactionsReq.newBuilder()
                .setDialogId(dialogId)
                .setMessageId(messageId)
                .addAllEmoji(reactions)
                .setCancel(cancel)
                .build();
        send(new Packet((short) 267, req), callback);
    }

    public void listOwnedReactions(long offset, TcpReqObserver callback) {
        ListOwnedReactionsReq req = ListOwnedReactionsReq.newBuilder().setOffset(offset).build();
        send(new Packet((short) 266, req), callback);
    }

    public void listMessageReactions(String dialogId, Collection<Integer> messageId, TcpReqObserver callback) {
        ListMessageReactionsReq req = ListMessageReactionsReq.newBuilder()
                .setDialogId(dialogId)
                .addAllMessageId(messageId)
                .build();
        send(new Packet((short) 269, req), callback);
    }

    public void readReactions(String dialogId, List<Integer> messageId, boolean all, long localTime, TcpReqObserver callback) {
        ReadReactionsReq req = ReadReactionsReq.newBuilder()
                .setDialogId(dialogId)
                .addAllMessageIds(messageId)
                .setReadAll(all)
                .setLocalTime(localTime)
                .build();
        send(new Packet((short) 268, req), callback);
    }

    public void listReceipts(long offset, TcpReqObserver<ListReceiptsResp> callback) {
        ListReceiptsReq req = ListReceiptsReq.newBuilder().setOffset(offset).build();
        send(new Packet((short) 251, req), callback);
    }

    public void listPollResults(long offset, TcpReqObserver<ListPollResultsResp> callback) {
        ListPollResultsReq req = ListPollResultsReq.newBuilder().setOffset(offset).build();
        send(new Packet((short) 253, req), callback);
    }

    public void vote(VoteReq req, TcpReqObserver<VoteResp> callback) {
        send(new Packet((short) 254, req), callback);
    }

    public void sendReceipt(String dialogId, long messageId, TcpReqObserver callback) {
        SendReceiptReq req = SendReceiptReq.newBuilder().setDialogId(dialogId).setMessageId((int) messageId).build();
        send(new Packet((short) 252, req), callback);
    }

    /**
     * The shorter overloads default atAll and removeOldest to true. messageId is narrowed to int,
     * and pin is sent inverted as cancel.
     */
    public void pinMessage(String dialogId, long messageId, boolean pin, TcpReqObserver callback) {
        pinMessage(dialogId, messageId, pin, true, true, callback);
    }

    public void pinMessage(String dialogId, long messageId, boolean pin, boolean atAll, TcpReqObserver callback) {
        pinMessage(dialogId, messageId, pin, atAll, true, callback);
    }

    public void pinMessage(String dialogId, long messageId, boolean pin, boolean atAll, boolean removeOldest, TcpReqObserver callback) {
        PinMessageReq req = PinMessageReq.newBuilder()
                .setDialogId(dialogId)
                .setMessageId((int) messageId)
                .setCancel(!pin)
                .setAtAll(atAll)
                .setRemoveOldest(removeOldest)
                .build();
        send(new Packet((short) 186, req), callback);
    }

    public void drawLottery(String lotteryId, TcpReqObserver<DrawLotteryResp> callback) {
        DrawLotteryReq req = DrawLotteryReq.newBuilder().setLotteryId(lotteryId).build();
        send(new Packet((short) 259, req), callback);
    }

    public void listLotteries(long start, long end, boolean owned, TcpReqObserver<ListLotteriesResp> callback) {
        ListLotteriesReq req = ListLotteriesReq.newBuilder()
                .setStart(start)
                .setEnd(end)
                .setOwned(owned)
                .build();
        send(new Packet((short) 262, req), callback);
    }

    public void getLotteryDetail(String lotteryId, long offset, TcpReqObserver<GetLotteryDetailResp> callback) {
        GetLotteryDetailReq req = GetLotteryDetailReq.newBuilder()
                .setOffset(offset)
                .setLotteryId(lotteryId)
                .build();
        send(new Packet((short) 260, req), callback);
    }

    public void endPoll(String pollId, TcpReqObserver callback) {
        EndPollReq req = EndPollReq.newBuilder().setPollId(pollId).build();
        send(new Packet((short) 255, req), callback);
    }

    public void listVoters(String pollId, int optionIndex, long offset, TcpReqObserver<ListVotersResp> callback) {
        ListVotersReq req = ListVotersReq.newBuilder()
                .setPollId(pollId)
                .setOffset(offset)
                .setOptionIndex(optionIndex)
                .build();
        send(new Packet((short) 256, req), callback);
    }

    public void activateFeature(ActivateFeatureReq req, TcpReqObserver callback) {
        send(new Packet((short) 171, req), callback);
    }

    public void enableFeature(EnableFeatureReq req, TcpReqObserver callback) {
        send(new Packet((short) 172, req), callback);
    }

    public void disableFeature(DisableFeatureReq req, TcpReqObserver callback) {
        send(new Packet((short) 173, req), callback);
    }

    public void listFeatures(TcpReqObserver callback) {
        send(new Packet((short) 174, null), callback);
    }

    /**
     * Refused while tcpClient reports a conflict state above 0: only an error is logged and the
     * callback is not called. Otherwise AuthTokenTask runs the auth on the request pool.
     */
    public void sendAuthReq(UserCallbacks.ActionCallback callback) {
        if (tcpClient.getConflictState() > 0) {
            AppLog.error(LOG_TAG, "sendAuthReq: warning tcpClient.getDoubleSessionState(): " + tcpClient.getConflictState() + ", forbid auth");
            return;
        }
        AppLog.debug("tcpLogTag," + tcpClient.getUserId(), "sendAuthReq");

        TaskRunner.submit(ASYNC_REQ_THREAD_POOL_TAG, new AuthTokenTask(this, null, callback));
    }

    /**
     * Wraps one preference, with timestamp as lastUpdated, in the V2 request;
     * updateSharedPreferencesBatch sends many in one request under the same command.
     */
    public void updateSharedPreferencesV2(SharedPreference.Type type, String key, String value, long timestamp, TcpReqObserver callback) {
        SharedPreference pre = SharedPreference.newBuilder().setType(type).setKey(key).setValue(value).setLastUpdated(timestamp).build();
        UpdateSharedPreferencesV2Req req = UpdateSharedPreferencesV2Req.newBuilder().addPreferences(pre).build();
        send(new Packet((short) 180, req), callback);
    }

    public void updateSharedPreferencesBatch(Iterable<? extends SharedPreference> preferences, TcpReqObserver callback) {
        UpdateSharedPreferencesV2Req req = UpdateSharedPreferencesV2Req.newBuilder().addAllPreferences(preferences).build();
        send(new Packet((short) 180, req), callback);
    }

    /**
     * Older form under command 179 without a type; the overload below adds the type.
     */
    @Deprecated
    public void updateSharedPreference(String key, String value, long timestamp, TcpReqObserver callback) {
        UpdateSharedPreferenceReq req = UpdateSharedPreferenceReq.newBuilder().setKey(key).setValue(value).setLocalTime(timestamp).build();
        send(new Packet((short) 179, req), callback);
    }

    public void updateSharedPreference(SharedPreference.Type type, String key, String value, long timestamp, TcpReqObserver callback) {
        UpdateSharedPreferenceReq req = UpdateSharedPreferenceReq.newBuilder().setType(type).setKey(key).setValue(value).setLocalTime(timestamp).build();
        send(new Packet((short) 179, req), callback);
    }

    /**
     * Pulls shared preferences page by page, starting from the offset stored for account id. Each
     * page is applied, the offset is saved when it changed, and further pages are requested while
     * hasRemaining is set. byReq decides whether error toasts show; needOnlineReq is passed to the
     * observer.
     */
    public void syncSharedPreferences(long id, boolean needOnlineReq, boolean byReq) {
        long t = SettingManager.getInstance(id).getSharedPreferencesOffset();
        ListSharedPreferencesReq req = ListSharedPreferencesReq.newBuilder().setOffset(t).build();
        send(new Packet((short) 178, req), new TcpReqObserver<ListSharedPreferencesResp>(needOnlineReq) {
            @Override
            public void onSuccess(ListSharedPreferencesResp resp) {
                SettingManager.getInstance(userId).applySharedPreferences(userId, resp);
                // The offset is saved only while a user is logged in and it differs from the
                // stored one; the recursive call reads the offset back from SettingManager.
                if (CurrentUser.isLoggedIn() && SettingManager.getInstance(userId).getSharedPreferencesOffset() != resp.getOffset()) {
                    SettingManager.getInstance(userId).setSharedPreferencesOffset(resp.getOffset());
                }
                // When paging ends, a set loaded flag is cleared and update status 8 is set to
                // false.
                if (resp.getHasRemaining()) {
                    syncSharedPreferences(userId, needOnlineReq, byReq);
                } else if (SettingManager.getInstance(userId).loaded) {
                    SettingManager.getInstance(userId).loaded = false;
                    UpdateStatusManager.setUpdateStatus(userId, 8, false);
                }
            }

            @Override
            public ListSharedPreferencesResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                return ListSharedPreferencesResp.parseFrom(packet.getContent());
            }

            @Override
            public void onError(int errorCode, Packet reqPacket) {
                // Errors and exceptions end the sync the same way a final page does, so the loaded
                // flag does not stay set after a failure.
                if (SettingManager.getInstance(userId).loaded) {
                    SettingManager.getInstance(userId).loaded = false;
                    UpdateStatusManager.setUpdateStatus(userId, 8, false);
                }
            }

            @Override
            public void onException(Throwable e, boolean exhausted) {
                if (SettingManager.getInstance(userId).loaded) {
                    SettingManager.getInstance(userId).loaded = false;
                    UpdateStatusManager.setUpdateStatus(userId, 8, false);
                }
            }

        }.setShowErrorToast(byReq));
    }

    public void updateFocus(boolean hasFocus, TcpReqObserver<Object> callback) {
        send(PbRequestFactory.getInstance().updateFocusPacket(hasFocus), callback);
    }

    public void updateName(String name, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().updateNamePacket(name), callback);
    }

    public void updatePhotos(Photo mainPhoto, PhotoSet photos, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().updatePhotosPacket(mainPhoto, photos), callback);
    }

    public void updateStatus(UserStatus status, TcpReqObserver callback) {
        send(PbRequestFactory.getInstance().updateStatusPacket(status), callback);
    }

    /**
     * With lastMessage set, it is the single reported message and messages become its context;
     * otherwise messages are reported directly. type must match a ReportMessagesReq.Type, because
     * forNumber returns null for an unknown number.
     */
    public void reportMessages(List<Message> messages, Message lastMessage, String comment, int type, TcpReqObserver callback) {
        ReportMessagesReq req = lastMessage == null
                ? ReportMessagesReq.newBuilder().setComment(comment).setType(ReportMessagesReq.Type.forNumber(type)).addAllMessages(messages).build()
                : ReportMessagesReq.newBuilder().setComment(comment).setType(ReportMessagesReq.Type.forNumber(type)).addAllMessages(Collections.singleton(lastMessage)).addAllContexts(messages).build();
        send(new Packet((short) 257, req), callback);
    }
}
