/*
 * Runs meeting operations for a user. Server requests go through ReqManager with TcpReqObserver
 * subclasses that forward success, error codes and exceptions to CallListeners callbacks, and
 * local RowMeeting rows are read and written through greenDAO. Database work is queued on a lazily
 * started HandlerThread named callDataHandlerThread, so tasks posted without delay run one at a
 * time in posting order; query results are handed back through CallFloatController's main handler
 * unless the caller asks otherwise. A work thread is started the same way for tasks posted through
 * postToWorkThreadDelayed, and releaseThreads drops both threads' pending tasks and quits them, so
 * the next post starts new ones.
 */
package com.im.chat.call;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import app.user.callback.CompletionCallback;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.RowMeeting;
import com.zenlenix.greendaogen.RowMeetingDao;
import com.zenlenix.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.call.model.RoomInfo;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.network.tcp.UserTcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.main.CurrentUser;

import im.CallRecord;
import im.DeviceMessage;
import im.MeetingLink;
import im.meeting.CreateOrUpdateMeetingLinkReq;
import im.meeting.CreateOrUpdateMeetingLinkResp;
import im.meeting.GetMeetingLinkResp;
import im.meeting.ListActiveMeetingsResp;
import im.meeting.ListMeetingLinksResp;
import im.meeting.MeetingInviteResp;
import im.meeting.RateMeetingReq;
import im.meeting.RejectMeetingReq;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;
import org.protoojs.droid.ProtooException;

public class MeetingManager {

    /**
     * Tag shared by every log line here and by InviteRequestCallback; it resolves to
     * CALL_DEBUG_TAG_MeetingManager.
     */
    static final String logTag = "CALL_DEBUG_TAG_" + MeetingManager.class.getSimpleName();

    /**
     * Both threads and their handlers stay null until the first post, and releaseThreads sets them
     * back to null, so the next post starts a fresh thread.
     */
    private HandlerThread workThread;
    private HandlerThread dataThread;
    private Handler workHandler;
    private Handler dataHandler;

    /**
     * updateLock is held by the data thread for the whole of updateCallInDb; dataLock and workLock
     * are taken by the posting thread in the post methods, and the task wrappers call unlock on
     * them in their finally blocks.
     */
    private final Lock updateLock = new ReentrantLock();
    private final Lock workLock = new ReentrantLock();
    private final Lock dataLock = new ReentrantLock();

    /**
     * Dialog ids for which a dialog query has already triggered prepareCall; emptied only by
     * clearDialogIds.
     */
    private final List<String> dialogIds = new ArrayList<>();

    /**
     * Package-private, so only classes in com.im.chat.call can create a manager.
     */
    MeetingManager() { }

    /**
     * Passes a server error code and its ack packet on with no throwable; a null callback makes
     * this a no-op.
     */
    private void notifyError(final CallListeners.ResultCallback callback, int errCode, final Packet ack) {
        if (callback != null) {
            callback.onError(errCode, ack, null, false);
        }
    }

    /**
     * Exceptions are reported through the same onError method with code 0 and a null packet, so a
     * callback can tell them from server errors by the non-null throwable.
     */
    private void notifyException(final CallListeners.ResultCallback callback, final Throwable e, final boolean netError) {
        if (callback != null) {
            callback.onError(0, null, e, netError);
        }
    }

    /**
     * Sends one request for both directions, with leave selecting which; a null link returns at
     * once and the callback is never called. loop is passed to the observer's constructor.
     */
    private void joinOrLeaveMeetingByLink(
            final long userId,
            final MeetingLink link,
            final boolean leave,
            final boolean loop,
            final CallListeners.ResultCallback<Object> callback
    ) {
        if (link == null) {
            return;
        }
        LogUtils.debug(logTag, "joinOrLeaveMeetingByLink userId  = " + userId + " cancelJoin = " + leave);
        ReqManager.getInstance(userId).joinMeetingByLink(link, leave, new TcpReqObserver<Object>(loop) {
            @Override
            public void onSuccess(final Object data) {
                LogUtils.debug(logTag, "joinOrLeaveMeetingByLink success");
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public Object parseFromPB(final Packet ack) {
                // The reply body is not read, so onSuccess always receives null.
                return null;
            }

            @Override
            public void onError(final int errorCode, final Packet ack) {
                super.onError(errorCode, ack);
                LogUtils.debug(logTag, "joinOrLeaveMeetingByLink onError errCode = " + errorCode);
                notifyError(callback, errorCode, ack);
            }

            @Override
            public void onException(final Throwable e, final boolean netError) {
                super.onException(e, netError);
                LogUtils.debug(logTag, "joinOrLeaveMeetingByLink onException " + e.getMessage());
                notifyException(callback, e, netError);
            }
        });
    }

    /**
     * Deletes every row not marked revoked, across all dialogs, so revoked rows survive
     * clearMeetings. The delete runs in SQL without detaching entities, so greenDAO's identity
     * scope can still hand back cached objects for the deleted rows.
     */
    private static void deleteNonRevokedMeetings(final long userId) {
        final RowMeetingDao dao = DatabaseHelper
                .getUserSession(userId, DatabaseHelper.DBCategory.user.name())
                .getRowMeetingDao();
        if (dao == null) {
            return;
        }
        dao.queryBuilder()
            .where(RowMeetingDao.Properties.Revoked.eq(false))
            .buildDelete()
            .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Deletes by substring match with revoked rows included: dialogId 12 builds the pattern %12%
     * and removes rows whose DialogId is 12, 112 or 123.
     */
    private static void deleteMeetingsLikeDialog(final long userId, final String dialogId) {
        AbstractDao<RowMeeting, ?> dao =
                (AbstractDao<RowMeeting, ?>) DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.user.name()).getRowMeetingDao();
        if (dao == null) {
            return;
        }
        dao.queryBuilder()
                .where(RowMeetingDao.Properties.DialogId.like("%" + dialogId + "%"))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Posted to the main handler by queryMeetingsByDialog with the finished list.
     */
    private static void deliverMeetingList(final CallListeners.RoomListListener callback, final List roomInfoList) {
        callback.onRoomsLoaded(roomInfoList);
    }

    /**
     * Runs on the data thread. Only rows not revoked are read, matched exactly or, with like, by
     * the same %dialogId% substring pattern the delete uses. Each branch ends by posting to the
     * main handler, with an empty list when the DAO is missing or nothing matches.
     */
    private void queryMeetingsByDialog(final long userId, final CallListeners.RoomListListener callback, final boolean like, final String dialogId) {
        final AbstractDao<RowMeeting, ?> dao =
                (AbstractDao<RowMeeting, ?>) DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.user.name()).getRowMeetingDao();
        if (dao == null) {
            CallFloatController.getInstance().postToMainHandler(() -> callback.onRoomsLoaded(new ArrayList<>()));
            return;
        }
        final QueryBuilder<RowMeeting> rowMeetingQueryBuilder = dao.queryBuilder()
                .where(RowMeetingDao.Properties.Revoked.eq(false));
        if (like) {
            rowMeetingQueryBuilder.where(RowMeetingDao.Properties.DialogId.like("%" + dialogId + "%"));
        } else {
            rowMeetingQueryBuilder.where(RowMeetingDao.Properties.DialogId.eq(dialogId));
        }
        final List<RowMeeting> result = rowMeetingQueryBuilder.list();
        LogUtils.debug(logTag, "getMeetingWithDialogId dialogId = " + dialogId + " result = " + result);
        if (result == null || result.isEmpty()) {
            CallFloatController.getInstance().postToMainHandler(() -> callback.onRoomsLoaded(new ArrayList<>()));
            return;
        }
        // The first non-empty result for a dialog while no meeting is being called triggers
        // prepareCall once; the id is remembered so later queries for that dialog skip it until
        // clearDialogIds runs.
        if (TextUtils.isEmpty(CallManager.getInstance().getCallingMeetingId()) && !dialogIds.contains(dialogId)) {
            CallManager.getInstance().prepareCall(userId);
            dialogIds.add(dialogId);
        }
        // Rows are converted on the data thread; only the finished list crosses to the main
        // handler.
        final List<RoomInfo> roomInfoList = new ArrayList<>();
        for (final RowMeeting rowMeeting : result) {
            roomInfoList.add(toRoomInfo(userId, rowMeeting));
        }
        CallFloatController.getInstance().postToMainHandler(() -> deliverMeetingList(callback, roomInfoList));
    }

    /**
     * Main-handler delivery for queryMeetingById; a missing row is passed on to toRoomInfo as
     * null.
     */
    private void deliverMeeting(final CallListeners.RoomInfoListener cb, final long userId, final RowMeeting rm) {
        cb.onRoomLoaded(toRoomInfo(userId, rm));
    }

    /**
     * unique returns null when no row has the id and greenDAO throws if more than one does; that
     * exception is caught and logged by the task wrapper. A missing DAO returns without calling
     * the callback.
     */
    private void queryMeetingById(final long userId, final String meetingId, final boolean postToMain, final CallListeners.RoomInfoListener callback) {
        final AbstractDao<RowMeeting, ?> meetingDao =
                (AbstractDao<RowMeeting, ?>) DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.user.name()).getRowMeetingDao();
        if (meetingDao == null) {
            return;
        }
        final RowMeeting rowMeeting = (RowMeeting) meetingDao.queryBuilder()
                .where(RowMeetingDao.Properties.MeetingId.eq(meetingId))
                .unique();
        // With postToMain false the callback runs on the data thread itself, before the next
        // queued data task starts.
        if (postToMain) {
            CallFloatController.getInstance().postToMainHandler(() -> deliverMeeting(callback, userId, rowMeeting));
        } else {
            callback.onRoomLoaded(toRoomInfo(userId, rowMeeting));
        }
    }

    /**
     * Removes the row with this exact meeting id, revoked or not.
     */
    private static void deleteMeetingRow(final long userId, final String meetingId) {
        final RowMeetingDao dao = DatabaseHelper
                .getUserSession(userId, DatabaseHelper.DBCategory.user.name())
                .getRowMeetingDao();
        if (dao == null) {
            return;
        }
        dao.queryBuilder()
            .where(RowMeetingDao.Properties.MeetingId.eq(meetingId))
            .buildDelete()
            .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Wrapper for delayed data tasks: any Exception is caught so it does not escape into the
     * handler thread, logged with its stack trace, and dataLock is unlocked afterwards.
     */
    private void runDataTaskLogged(final Runnable task) {
        try {
            task.run();
        } catch (final Exception e) {
            LogUtils.errorWithThrowable(logTag, e.getMessage(), e);
        } finally {
            unlockAfterDataTask();
        }
    }

    /**
     * Wrapper for data tasks posted without delay; the same as runDataTaskLogged except that only
     * the exception message is logged.
     */
    private void runDataTaskSilently(final Runnable task) {
        try {
            task.run();
        } catch (final Exception e) {
            LogUtils.error(logTag, e.getMessage());
        } finally {
            unlockAfterDataTask();
        }
    }

    /**
     * Work-thread counterpart of runDataTaskLogged, used for delayed tasks and unlocking workLock.
     */
    private void runWorkTaskLogged(final Runnable task) {
        try {
            task.run();
        } catch (final Exception e) {
            LogUtils.errorWithThrowable(logTag, e.getMessage(), e);
        } finally {
            unlockAfterWorkTask();
        }
    }

    /**
     * Work-thread counterpart of runDataTaskSilently, used for tasks posted with no delay.
     */
    private void runWorkTaskSilently(final Runnable task) {
        try {
            task.run();
        } catch (final Exception e) {
            LogUtils.error(logTag, e.getMessage());
        } finally {
            unlockAfterWorkTask();
        }
    }

    /**
     * Updates an existing row only; nothing is inserted. The row is found by meeting id when
     * RoomInfo has one, otherwise by message id plus dialog id when the dialog id is set and the
     * message id is above 0; both lookups skip revoked rows, so a revoked meeting is not changed
     * again here.
     */
    private void updateCallInDb(final long userId, final RoomInfo roomInfo, final boolean isRevoke) {
        try {
            final RowMeetingDao dao =
                    (RowMeetingDao) DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.user.name()).getRowMeetingDao();
            if (dao == null) {
                LogUtils.error(logTag, "updateCallToBD error RowMeetingDao get failed");
            } else {
                RowMeeting localRecord = null;
                if (!TextUtils.isEmpty(roomInfo.getMeetingId())) {
                    localRecord = (RowMeeting) dao.queryBuilder()
                            .where(RowMeetingDao.Properties.MeetingId.eq(roomInfo.getMeetingId()))
                            .where(RowMeetingDao.Properties.Revoked.eq(false))
                            .unique();
                } else if (!TextUtils.isEmpty(roomInfo.getDialogId()) && roomInfo.getMessageId() > 0L) {
                    localRecord = (RowMeeting) dao.queryBuilder()
                            .where(RowMeetingDao.Properties.MessageId.eq(roomInfo.getMessageId()))
                            .where(RowMeetingDao.Properties.DialogId.eq(roomInfo.getDialogId()))
                            .where(RowMeetingDao.Properties.Revoked.eq(false))
                            .unique();
                }
                if (localRecord != null) {
                    // RoomInfo's values are copied onto the loaded entity first, so setting
                    // revoked afterwards wins over whatever the copy wrote.
                    roomInfo.convertToRowMeeting(localRecord);
                    if (isRevoke) {
                        localRecord.setRevoked(true);
                    }
                    LogUtils.debug(logTag, "execute updateCallToDB," + roomInfo + " isRevoke = " + localRecord.isRevoked());
                    // updateInTx writes the single changed entity in its own transaction.
                    dao.updateInTx(new RowMeeting[] { localRecord });
                } else {
                    LogUtils.error(logTag, "updateCallToDB error RowMeeting is null, roomInfo: " + roomInfo);
                }
            }
        } catch (final Exception e) {
            LogUtils.error(logTag, "updateCallToDB exception " + e.getMessage());
        } finally {
            try {
                updateLock.unlock();
            } catch (final Exception e) {}
        }
    }

    /**
     * Looks up the row by meeting id alone, revoked or not, and reuses it when found so the
     * replace targets that row instead of adding another; otherwise a new entity is filled from
     * RoomInfo.
     */
    private static void updateOrInsertCallInDb(final long userId, final CompletionCallback callback, final RoomInfo roomInfo) {
        final RowMeetingDao dao =
                (RowMeetingDao) DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.user.name()).getRowMeetingDao();
        if (dao == null) {
            LogUtils.error(logTag, "updateOrInsertCallToDB error RowMeetingDao get failed");
            // complete is called on this path and in the finally after the write, so the callback
            // fires whether or not anything was stored.
            if (callback != null) {
                callback.complete();
            }
            return;
        }
        RowMeeting rowMeeting = (RowMeeting) dao.queryBuilder()
                .where(RowMeetingDao.Properties.MeetingId.eq(roomInfo.getMeetingId()))
                .unique();
        if (rowMeeting == null) {
            rowMeeting = new RowMeeting();
        }
        LogUtils.debug(logTag, "updateOrInsertCallToDB, roomInfo" + roomInfo);
        try {
            // convertToRowMeeting fills the given entity, and its return value is what gets
            // written.
            dao.insertOrReplaceInTx(new RowMeeting[] { roomInfo.convertToRowMeeting(rowMeeting) });
        } catch (final Exception e) {
            LogUtils.error(logTag, "updateOrInsertCallToDB exception: " + e.getMessage());
        } finally {
            if (callback != null) {
                callback.complete();
            }
        }
    }

    /**
     * Any exception from unlock is ignored, so a call when the lock is not held has no effect.
     */
    private void unlockAfterDataTask() {
        try {
            dataLock.unlock();
        } catch (final Exception ignored) { }
    }

    private void unlockAfterWorkTask() {
        try {
            workLock.unlock();
        } catch (final Exception ignored) { }
    }

    /**
     * Builds a RoomInfo for the given user and fills it from the row through initWithMeeting.
     */
    private RoomInfo toRoomInfo(final long userId, final RowMeeting card) {
        final RoomInfo ri = new RoomInfo(userId);
        ri.initWithMeeting(card);
        return ri;
    }

    public void deleteRecordsByDialog(final long userId, final String dialogId) {
        LogUtils.debug(logTag, "deleteRecordWithDialog dialogId = " + dialogId);
        // Null or empty ids are rejected before queueing: an empty id would make the pattern %%
        // and match every row with a DialogId.
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }
        postToDataThread(() -> deleteMeetingsLikeDialog(userId, dialogId));
    }

    public void getActiveMeetings(
            final long userId, final boolean isManuallyInitiated,
            final CallListeners.ResultCallback<ListActiveMeetingsResp> callback
    ) {
        // null data is still forwarded to the callback as a success; only the log line differs.
        ReqManager.getInstance(userId).listActiveMeetings(new TcpReqObserver<ListActiveMeetingsResp>(isManuallyInitiated) {
            @Override
            public void onSuccess(final ListActiveMeetingsResp data) {
                if (data == null) {
                    LogUtils.error(logTag, "getActiveMeeting success data or list is null");
                } else {
                    LogUtils.debug(logTag, "getActiveMeeting success userId = " + userId);
                }
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public ListActiveMeetingsResp parseFromPB(final Packet ack) throws InvalidProtocolBufferException {
                return ListActiveMeetingsResp.parseFrom(ack.getContent());
            }

            @Override
            public void onError(final int errorCode, final Packet ack) {
                super.onError(errorCode, ack);
                LogUtils.error(logTag, "getActiveMeeting onError userId = " + userId + " errCode = " + errorCode);
                notifyError(callback, errorCode, ack);
            }

            @Override
            public void onException(final Throwable e, final boolean netError) {
                super.onException(e, netError);
                LogUtils.error(logTag, "getActiveMeeting onException userId = " + userId + " " + e.getLocalizedMessage());
                notifyException(callback, e, netError);
            }
        });
    }

    public void getMeetingLink(
            final long userId, final String meetingId, final String token, final String password,
            final boolean isManuallyInitiated, final CallListeners.ResultCallback<GetMeetingLinkResp> callback
    ) {
        LogUtils.debug(logTag, "getMeetingLink userId = " + userId + " meetingId = " + meetingId);
        // ReqManager takes meetingId, password, token in that order, which differs from this
        // method's parameter order of token then password.
        ReqManager.getInstance(userId).getMeetingLink(meetingId, password, token, new TcpReqObserver<GetMeetingLinkResp>(isManuallyInitiated) {
            @Override
            public void onError(final int errCode, final Packet data) {
                super.onError(errCode, data);
                LogUtils.error(logTag, "getMeetingLink error code = " + errCode);
                notifyError(callback, errCode, data);
            }

            @Override
            public void onException(final Throwable e, final boolean netError) {
                super.onException(e, netError);
                LogUtils.error(logTag, "getMeetingLink exception = " + e.getMessage() + " netError = " + netError);
                notifyException(callback, e, netError);
            }

            @Override
            public void onSuccess(final GetMeetingLinkResp data) {
                LogUtils.debug(logTag, "getMeetingLink success");
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public GetMeetingLinkResp parseFromPB(final Packet ack) throws InvalidProtocolBufferException {
                return GetMeetingLinkResp.parseFrom(ack.getContent());
            }
        });
    }

    /**
     * A null callback skips the query, since the listener is its only output; the result arrives
     * on the main handler.
     */
    public void getMeetingsByDialogId(final long userId, final String dialogId, final boolean like, final CallListeners.RoomListListener callback) {
        if (callback == null) {
            return;
        }
        LogUtils.debug(logTag,"getMeetingWithDialogId dialogId = " + dialogId);
        postToDataThread(() -> queryMeetingsByDialog(userId, callback, like, dialogId));
    }

    /**
     * Same as fetchMeetingById with delivery on the main handler.
     */
    public void getMeetingById(final long userId, final String meetingId, final CallListeners.RoomInfoListener callback) {
        fetchMeetingById(userId, meetingId, true, callback);
    }

    /**
     * Null or empty ids and a null callback return without queueing anything.
     */
    public void fetchMeetingById(final long userId, final String meetingId, final boolean postToMain, final CallListeners.RoomInfoListener callback) {
        if (TextUtils.isEmpty(meetingId) || callback == null) {
            return;
        }
        postToDataThread(() -> queryMeetingById(userId, meetingId, postToMain, callback));
    }

    /**
     * Entry point with key retry allowed, so a first missing-key error fetches keys and resends.
     */
    public void inviteToMeeting(
            final long userId, final String meetingId, final List<Integer> inviteeUserIds,
            final List<DeviceMessage> invitationKeys, final boolean isUserInitiated,
            final CallListeners.ResultCallback<MeetingInviteResp> callback
    ) {
        sendMeetingInvite(userId, meetingId, inviteeUserIds, invitationKeys, isUserInitiated, true, callback);
    }

    /**
     * isUserInitiated goes to the observer twice, as its first constructor flag and as netFlag;
     * the resend after a key fetch uses netFlag as allowKeyRetry and passes false as
     * isUserInitiated. Trace with isUserInitiated true: a first 23201 fetches keys and resends
     * with allowKeyRetry true; a second 23201 fetches again and resends with allowKeyRetry false,
     * so a third 23201 goes to the callback.
     */
    public void sendMeetingInvite(
            final long userId, final String meetingId, final List<Integer> inviteeUserIds,
            final List<DeviceMessage> invitationKeys, final boolean isUserInitiated,
            final boolean allowKeyRetry, final CallListeners.ResultCallback<MeetingInviteResp> callback
    ) {
        final ReqManager reqManager = ReqManager.getInstance(userId);
        reqManager.sendMeetingInvite(meetingId, inviteeUserIds, invitationKeys,
                new InviteRequestCallback(
                        this, isUserInitiated, new Object[0],
                        callback, allowKeyRetry, meetingId, inviteeUserIds, isUserInitiated
                )
        );
    }

    /**
     * Same request as leaveMeetingByLink with leave false; manuallyInitiated becomes the
     * observer's loop flag.
     */
    public void joinMeetingByLink(
            final long userId, final MeetingLink meetingLink,
            final boolean manuallyInitiated, final CallListeners.ResultCallback<Object> callback
    ) {
        joinOrLeaveMeetingByLink(userId, meetingLink, false, manuallyInitiated, callback);
    }

    public void leaveMeetingByLink(
            final long userId, final MeetingLink meetingLink,
            final boolean manuallyInitiated, final CallListeners.ResultCallback<Object> callback
    ) {
        joinOrLeaveMeetingByLink(userId, meetingLink, true, manuallyInitiated, callback);
    }

    public void listMeetingLinks(
            final long userId, final boolean isManuallyInitiated,
            final CallListeners.ResultCallback<ListMeetingLinksResp> callback
    ) {
        LogUtils.debug(logTag, "listMeeting userId = " + userId);
        ReqManager.getInstance(userId).listMeetingLinks(new TcpReqObserver<ListMeetingLinksResp>(isManuallyInitiated) {
            @Override
            public void onSuccess(final ListMeetingLinksResp data) {
                LogUtils.debug(logTag, "listMeeting success ");
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public ListMeetingLinksResp parseFromPB(final Packet ack) throws InvalidProtocolBufferException {
                return ListMeetingLinksResp.parseFrom(ack.getContent());
            }

            @Override
            public void onError(final int errCode, final Packet ack) {
                super.onError(errCode, ack);
                LogUtils.debug(logTag, "listMeeting onError code = " + errCode);
                notifyError(callback, errCode, ack);
            }

            @Override
            public void onException(final Throwable e, final boolean netError) {
                super.onException(e, netError);
                LogUtils.debug(logTag, "listMeeting onException " + e.getMessage() + " netError = " + netError);
                notifyException(callback, e, netError);
            }
        });
    }

    /**
     * Unwraps one level only: a ProtooException is returned as it is, a wrapper whose direct cause
     * is one returns that cause, and anything else, including a ProtooException two causes deep or
     * a null argument, gives null.
     */
    public ProtooException toProtooException(final Exception e) {
        if (e == null) {
            return null;
        }
        if (e instanceof ProtooException) {
            return (ProtooException) e;
        }
        final Throwable cause = e.getCause();
        if (cause == null || !(cause instanceof ProtooException)) {
            return null;
        }
        return (ProtooException) cause;
    }

    /**
     * Protobuf builders throw NullPointerException for null string fields, so meetingId and
     * comment must not be null here.
     */
    public void rateMeeting(final long userId, final String meetingId, final int score, final int connectingIssues, final int audioIssues, final int videoIssues, final String comment, final boolean isManuallyInitiated, final CallListeners.ResultCallback<Object> callback) {
        final RateMeetingReq reqData = RateMeetingReq.newBuilder()
                .setMeetingId(meetingId)
                .setScore(score)
                .setConnectingIssues(connectingIssues)
                .setAudioIssues(audioIssues)
                .setVideoIssues(videoIssues)
                .setComment(comment)
                .build();
        ReqManager.getInstance(userId).rateMeeting(reqData, new TcpReqObserver<Object>(isManuallyInitiated) {
            @Override
            public void onError(final int errCode, final Packet data) {
                super.onError(errCode, data);
                LogUtils.error(logTag, "rateMeeting error code = " + errCode);
                notifyError(callback, errCode, data);
            }

            @Override
            public void onException(final Throwable e, final boolean netError) {
                super.onException(e, netError);
                LogUtils.error(logTag, "rateMeeting exception " + e.getMessage() + " netError = " + netError);
                notifyException(callback, e, netError);
            }

            @Override
            public void onSuccess(final Object data) {
                LogUtils.debug(logTag, "rateMeeting success");
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public Object parseFromPB(final Packet ack) {
                return null;
            }
        });
    }

    /**
     * Declines with Reason.REJECT; rejectMeetingWithReason lets callers pass another reason.
     */
    public void rejectMeeting(
            final long userId, final String meetingId, final boolean manuallyInitiated,
            final CallListeners.ResultCallback<Object> callback
    ) {
        rejectMeetingWithReason(userId, meetingId, manuallyInitiated, RejectMeetingReq.Reason.REJECT, callback);
    }

    public void rejectMeetingWithReason(
            final long userId, final String meetingId, final boolean isUserInitiated,
            final RejectMeetingReq.Reason reason, final CallListeners.ResultCallback<Object> callback
    ) {
        LogUtils.debug(logTag, "reject meeting userId = " + userId + " meetingId = " + meetingId);
        // The observer is a UserTcpReqObserver bound to CurrentUser.getUserId(); unlike the other
        // observers in this class, its failure overrides do not call super before forwarding.
        ReqManager.getInstance(userId).rejectMeeting(meetingId, reason, new UserTcpReqObserver(CurrentUser.getUserId(), isUserInitiated) {
            @Override
            public void onSuccess(final Object obj) {
                LogUtils.debug(logTag, "reject meeting onSuccess");
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onError(final int errCode, final Packet ack) {
                LogUtils.debug(logTag, "reject meeting onError errCode = " + errCode);
                notifyError(callback, errCode, ack);
            }

            @Override
            public void onException(final Throwable e, final boolean netError) {
                LogUtils.debug(logTag, "reject meeting onException " + e.getMessage());
                notifyException(callback, e, netError);
            }
        });
    }

    /**
     * Drops every pending message on both handlers, then asks each looper to quit; nulling the
     * fields makes the next post to either thread start a new HandlerThread.
     */
    public void releaseThreads() {
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }
        if (workThread != null) {
            workThread.quitSafely();
            workThread = null;
        }
        if (dataHandler != null) {
            dataHandler.removeCallbacksAndMessages(null);
            dataHandler = null;
        }
        if (dataThread != null) {
            dataThread.quitSafely();
            dataThread = null;
        }
    }

    /**
     * Queued on the data thread, so it runs after data tasks already queued without delay, such as
     * earlier saves for the same meeting.
     */
    public void deleteMeetingById(final long userId, final String meetingId) {
        postToDataThread(() -> deleteMeetingRow(userId, meetingId));
    }

    void postToDataThread(final Runnable task) {
        postToDataThreadDelayed(task, 0);
    }

    /**
     * Starts the data thread on first use. delay is in milliseconds: a delay above 0 posts through
     * runDataTaskLogged, while 0 or a negative delay posts at once through runDataTaskSilently.
     * Because one looper runs everything, tasks posted without delay run one at a time in posting
     * order.
     */
    void postToDataThreadDelayed(final Runnable task, final int delay) {
        try {
            if (dataLock.tryLock()) {
                dataLock.lock();
            }
            if (dataHandler == null) {
                dataThread = new HandlerThread("callDataHandlerThread");
                dataThread.start();
                dataHandler = new Handler(dataThread.getLooper());
            }
            if (delay > 0) {
                dataHandler.postDelayed(() -> runDataTaskLogged(task), delay);
            } else {
                dataHandler.post(() -> runDataTaskSilently(task));
            }
        } catch (final Exception e) {
            unlockAfterDataTask();
        }
    }

    /**
     * Same scheme as postToDataThreadDelayed for the work thread named callWorkHandlerThread, with
     * runWorkTaskLogged for delays above 0 and runWorkTaskSilently otherwise.
     */
    void postToWorkThreadDelayed(final Runnable task, final int delay) {
        try {
            if (workLock.tryLock()) {
                workLock.lock();
            }
            if (workHandler == null) {
                workThread = new HandlerThread("callWorkHandlerThread");
                workThread.start();
                workHandler = new Handler(workThread.getLooper());
            }
            if (delay > 0) {
                workHandler.postDelayed(() -> runWorkTaskLogged(task), delay);
            } else {
                workHandler.post(() -> runWorkTaskSilently(task));
            }
        } catch (final Exception e) {
            unlockAfterWorkTask();
        }
    }

    public void saveCall(final long userId, final RoomInfo roomInfo) {
        saveCallWithRevokeFlag(userId, roomInfo, false);
    }

    public void saveCallWithRevokeFlag(final long userId, final RoomInfo roomInfo, final boolean isRevoke) {
        // A null RoomInfo is logged and dropped before anything is queued.
        if (roomInfo == null) {
            LogUtils.error(logTag, "updateCallToBD error roomInfo is null");
            return;
        }
        // Queued on the data thread, so it is ordered after earlier inserts and deletes from this
        // manager. The lock is taken on the data thread, where updateCallInDb releases it.
        postToDataThread(() -> {
            updateLock.lock();
            updateCallInDb(userId, roomInfo, isRevoke);
        });
    }

    /**
     * Unlike saveCall, this inserts a row when no row has the meeting id.
     */
    public void updateOrInsertCall(final long userId, final RoomInfo roomInfo) {
        updateOrInsertCallWithCallback(userId, roomInfo, null);
    }

    /**
     * The callback, if given, runs on the data thread once the write has been attempted; a null
     * RoomInfo returns without calling it.
     */
    public void updateOrInsertCallWithCallback(final long userId, final RoomInfo roomInfo, final CompletionCallback callback) {
        if (roomInfo == null) {
            LogUtils.error(logTag, "updateOrInsertCallToDB error roomInfo is null");
            return;
        }
        postToDataThread(() -> updateOrInsertCallInDb(userId, callback, roomInfo));
    }

    /**
     * Removes every task still pending on the work handler; a task that is already running is not
     * stopped, and the handler and its thread stay alive for later posts.
     */
    void cancelWorkTasks() {
        unlockAfterWorkTask();
        if (workLock.tryLock()) {
            workLock.lock();
        }
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        unlockAfterWorkTask();
    }

    /**
     * Revoked rows are kept; every other row for this user is deleted on the data thread.
     */
    public void clearMeetings(final long userId) {
        postToDataThread(() -> deleteNonRevokedMeetings(userId));
    }

    /**
     * Lets a later dialog query with results trigger prepareCall again for dialogs already seen,
     * as long as no meeting is being called.
     */
    public void clearDialogIds() {
        dialogIds.clear();
    }

    /**
     * Uses the current user's ReqManager instead of taking a userId. The link id is set only when
     * meetingId is non-empty, otherwise the request carries just the name; a null name makes the
     * protobuf setter throw.
     */
    public void createOrUpdateMeetingLink(final String name, final String meetingId, final boolean isManuallyInitiated, final CallListeners.ResultCallback<CreateOrUpdateMeetingLinkResp> callback) {
        LogUtils.debug(logTag, "createOrUpLinkMeeting name = " + name + " meetingId = " + meetingId);
        final MeetingLink.Builder meetingLink = MeetingLink.newBuilder();
        meetingLink.setName(name);
        if (!TextUtils.isEmpty(meetingId)) {
            meetingLink.setId(meetingId);
        }
        final CreateOrUpdateMeetingLinkReq reqData = CreateOrUpdateMeetingLinkReq.newBuilder().setMeetingLink(meetingLink.build()).build();
        ReqManager.getInstance(CurrentUser.getUserId()).createOrUpdateMeetingLink(reqData, new TcpReqObserver<CreateOrUpdateMeetingLinkResp>(isManuallyInitiated) {
            @Override
            public void onSuccess(final CreateOrUpdateMeetingLinkResp resp) {
                LogUtils.debug(logTag, "createOrUpLinkMeeting success " + resp);
                if (callback != null) {
                    callback.onSuccess(resp);
                }
            }

            @Override
            public CreateOrUpdateMeetingLinkResp parseFromPB(final Packet ack) throws InvalidProtocolBufferException {
                return CreateOrUpdateMeetingLinkResp.parseFrom(ack.getContent());
            }

            @Override
            public void onError(final int errCode, final Packet data) {
                super.onError(errCode, data);
                LogUtils.debug(logTag, "createOrUpLinkMeeting onError errCode = " + errCode);
                if (callback != null) {
                    callback.onError(errCode, data, null, false);
                }
            }

            @Override
            public void onException(final Throwable e, final boolean netError) {
                super.onException(e, netError);
                LogUtils.debug(logTag, "createOrUpLinkMeeting onException  " + e.getMessage() + " netError = " + netError);
                if (callback != null) {
                    callback.onError(0, null, e, netError);
                }
            }
        });
    }

    /**
     * The observer is always built with true; manuallyInitiated goes to the ReqManager call
     * instead.
     */
    public void deleteMeetingLink(final long userId, final MeetingLink meetingLink, final boolean manuallyInitiated, final boolean retry, final CallListeners.ResultCallback<Object> callback) {
        LogUtils.debug(logTag, "deleteMeeting userId = " + userId);
        ReqManager.getInstance(userId).deleteMeetingLink(meetingLink, manuallyInitiated, new TcpReqObserver<Object>(true) {
            @Override
            public void onException(final Throwable e, final boolean netError) {
                super.onException(e, netError);
                LogUtils.error(logTag, "deleteMeeting exception " + e.getMessage());
                notifyException(callback, e, netError);
            }

            @Override
            public void onError(final int errCode, final Packet data) {
                super.onError(errCode, data);
                LogUtils.warn(logTag, "deleteMeeting error errCode = " + errCode);
                // Error 28301 with retry set sends the same delete once more with retry false, so
                // at most two requests go out and a second 28301 reaches the callback.
                if (errCode == 28301 && retry) {
                    deleteMeetingLink(userId, meetingLink, manuallyInitiated, false, callback);
                } else {
                    notifyError(callback, errCode, data);
                }
            }

            @Override
            public void onSuccess(final Object data) {
                LogUtils.debug(logTag, "deleteMeeting success");
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public Object parseFromPB(final Packet ack) {
                return null;
            }
        });
    }

    /**
     * userIds is passed to ReqManager unchanged; errors are forwarded inline in the same shape
     * notifyError and notifyException use.
     */
    public void deletePendingAttendees(final long userId, final String meetingId, final List<Integer> userIds, final boolean isManuallyInitiated, final CallListeners.ResultCallback<Object> callback) {
        LogUtils.debug(logTag, "deletePendingAttendee " + userId + " meetingId = " + meetingId + " userIds = " + userIds);
        ReqManager.getInstance(userId).deletePendingAttendees(meetingId, userIds, new TcpReqObserver<Object>(isManuallyInitiated) {
            @Override
            public void onError(final int errCode, final Packet data) {
                super.onError(errCode, data);
                LogUtils.error(logTag, "deletePendingAttendee error code = " + errCode);
                if (callback != null) {
                    callback.onError(errCode, data, null, false);
                }
            }

            @Override
            public void onException(final Throwable e, final boolean netError) {
                super.onException(e, netError);
                LogUtils.error(logTag, "deletePendingAttendee exception " + e.getMessage() + " netError = " + netError);
                if (callback != null) {
                    callback.onError(0, null, e, netError);
                }
            }

            @Override
            public void onSuccess(final Object data) {
                LogUtils.debug(logTag, "deletePendingAttendee success");
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public Object parseFromPB(final Packet ack) {
                return null;
            }
        });
    }

    /**
     * filters is passed to ReqManager with the records; the reply body is not read, so success
     * delivers null.
     */
    public void deleteCallRecords(final long userId, final Collection<CallRecord> callRecords, final boolean filters, final boolean manuallyInitiated, final CallListeners.ResultCallback<Object> callback) {
        ReqManager.getInstance(userId).deleteCallRecords(callRecords, filters, new TcpReqObserver<Object>(manuallyInitiated) {
            @Override
            public void onError(final int errCode, final Packet data) {
                super.onError(errCode, data);
                LogUtils.error(logTag, "deleteRecord error code = " + errCode);
                notifyError(callback, errCode, data);
            }

            @Override
            public void onException(final Throwable e, final boolean netError) {
                super.onException(e, netError);
                LogUtils.error(logTag, "deleteRecord exception " + e.getMessage());
                notifyException(callback, e, netError);
            }

            @Override
            public void onSuccess(final Object data) {
                LogUtils.debug(logTag, "deleteRecord success");
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public Object parseFromPB(final Packet ack) {
                return null;
            }
        });
    }
}
