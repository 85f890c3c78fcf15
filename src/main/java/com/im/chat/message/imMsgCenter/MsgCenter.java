/*
 * Routes chat message events to listeners, with one MsgCenter per user id handed out by
 * getInstance from one of two static maps, a primary and a secondary. Each notify method may first
 * check its arguments on the calling thread, and some also set message fields or call into
 * ChatMsgLoader or MsgManager there. It then posts a Runnable to the Handler from HandlerUtils.
 * That Runnable usually calls the per-dialog listeners from listenersByDialog, from last to first,
 * and then the globalListeners, with each call wrapped in its own try/catch. AV call events use
 * the separate avCallListeners set, and MsgCenterListener and AVCallListener give empty default
 * methods so a subscriber overrides only the events it needs.
 */
package com.im.chat.message.imMsgCenter;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowDiscussion;
import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.utils.HandlerUtils;
import com.zenlenix.utils.LogUtils;
import com.im.chat.discussion.DiscussionChangeSet;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.lorrotor.ui.fits.FitsMode;

import im.Meeting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the listener registries for one user. The static getInstance is the way instances get
 * registered; a center built directly with the public constructor is not stored in either map.
 */
public class MsgCenter {

    /**
     * Owning user id, or -1 for a center created from a non-positive id. It is passed to the
     * ChatMsgLoader, MsgManager and ConversationRouter lookups, so events reach this user's loader
     * and store. The two discussion notifiers drop their event when it is not positive.
     */
    long userId;

    /**
     * Only stores the id; listeners are added afterwards through addListener,
     * addOnMsgCenterListener or addOnAVCallListener.
     */
    public MsgCenter(long userId) {
        this.userId = userId;
    }


    /**
     * Primary centers keyed by user id. This is a plain HashMap, so every read and write goes
     * through the class-synchronized getInstance.
     */
    private static HashMap<Long, MsgCenter> instancesByUserId = new HashMap();
    /**
     * Secondary centers, kept apart from the primary map. getInstance(5, true) and getInstance(5,
     * false) return two independent centers with separate listener lists.
     */
    private static HashMap<Long, MsgCenter> secondaryInstancesByUserId = new HashMap();

    // one instance per user id, kept in a separate map for the secondary flag
    public static synchronized MsgCenter getInstance(long userId, boolean isSecondary) {

        // The secondary branch mirrors the primary branch below, but reads and writes only
        // secondaryInstancesByUserId.
        if (isSecondary) {

            // A non-positive id is not looked up. Each such call builds a fresh center with id -1
            // and stores it under -1, replacing any earlier one, so two calls with 0 return two
            // different objects.
            if (userId <= 0) {
                LogUtils.debug("userid <= 0");
                MsgCenter instance = new MsgCenter(-1);
                secondaryInstancesByUserId.put(Long.valueOf(-1), instance);
                return instance;
            }

            if (secondaryInstancesByUserId.get(userId) == null) {
                // Creation happens under the class lock with a re-check, so concurrent first calls
                // for one id keep a single stored instance. The whole lookup also holds the class
                // lock.
                synchronized (MsgCenter.class) {
                    if (secondaryInstancesByUserId.get(userId) == null) {
                        MsgCenter instance = new MsgCenter(userId);
                        secondaryInstancesByUserId.put(userId, instance);
                    }
                }
            }
            // Re-reads the map instead of keeping the local from the block above, so a caller gets
            // the stored instance whichever call created it.
            return secondaryInstancesByUserId.get(userId);
        }

        // Same rule as the secondary branch. For example, getInstance(0, false) followed by
        // getInstance(-3, false) yields two centers, and only the second one stays in
        // instancesByUserId under -1.
        if (userId <= 0) {
            LogUtils.debug("userid <= 0");
            MsgCenter instance = new MsgCenter(-1);
            instancesByUserId.put(Long.valueOf(-1), instance);
            return instance;
        }


        // Same re-checked creation under the class lock as the secondary branch, so each positive
        // id gets a single stored primary instance.
        if (instancesByUserId.get(userId) == null) {
            synchronized (MsgCenter.class) {
                if (instancesByUserId.get(userId) == null) {
                    MsgCenter instance = new MsgCenter(userId);
                    instancesByUserId.put(userId, instance);
                }
            }
        }

        // For a positive id, every later call with that id returns the same object, so listeners
        // registered on it stay reachable.
        return instancesByUserId.get(userId);
    }


    /**
     * Base subscriber whose methods all do nothing. Register a subclass per dialog with
     * addListener or globally with addOnMsgCenterListener, and override only the events of
     * interest. A global listener sees events for every dialog and must filter on the dialog id or
     * message itself.
     */
    public static class MsgCenterListener {

        // response fit mode
        public FitsMode fitMode;

        /**
         * Within this class, the fit mode is read only by notifyReachBottom, which delivers
         * reachBottom only to listeners whose mode is FitsMode.NORMAL or FitsMode.NONE_ANIM.
         */
        public MsgCenterListener(FitsMode fitMode) {
            this.fitMode = fitMode;
        }

        public void notifyScheduleMsgFailedStateFromServer(List<DefaultImplMessage> messages) {
        }

        public void onMsgRevoked(String dialogId, ArrayList<String> uuids) {
        }

        public void onMsgEdited(DefaultImplMessage message) {
        }

        /**
         * Called by notifyRecvPushMsgs when exactly one message arrived; larger batches, and an
         * empty list, go to onRecvPushBundledMsgs instead.
         */
        public void onRecvPushMsg(DefaultImplMessage message) {
        }

        public void onRecvPushBundledMsgs(List<DefaultImplMessage> messages) {
        }


        /**
         * Reached only by per-dialog listeners; notifyQuickReplyUpdate does not call
         * globalListeners.
         */
        public void notifyWindowUpdateQuickReply(String dialogId) {
        }

        /**
         * Receives the dialog and the id passed to notifyLastInReadMsgUpdate, unchanged and
         * without validation.
         */
        public void onLastInReadMsgUpdate(String dialogId, long lastId) {
        }


        /**
         * Receives the id passed to notifyLastOutReadMsgIdUpdate, unchanged; a zero or negative id
         * is still delivered.
         */
        public void onLastOutReadMsgIdUpdate(String dialogId, long lastId) {
        }

        public void onMessageAcked(String dialogId, long ackedMsgId) {
        }

        public void replyOriginMsgDeleted(String dialogId, List<DefaultImplMessage> victims) {
        }


        public void msgDeletedBySync(DefaultImplMessage victim) {
        }

        public void currDialogNeedReDecrypt() {
        }

        public void updatedMsgReplyOriginContent(String dialogId, List<DefaultImplMessage> messages) {
        }



        /**
         * Gets the message id plus both millisecond values exactly as given to
         * notifyUpdateSelfDestroy; this class does not compare or adjust them.
         */
        public void updateSelfDestroy(String dialogId, long msgId, long readMillis, long selfDestroyMillis) {

        }

        public void reDecryptSucc(DefaultImplMessage plain) {
        }

        /**
         * Called from notifyReachBottom for matching fit modes, and from addListener with the
         * conversation's local last ids when a reach-bottom event was held back for this dialog.
         */
        public void reachBottom(String dialogId, long localLastMessageId, long localLastSubId){}

        public void lastMsgIdIncrease(String dialogId, long localLastMessageId){}

        /**
         * isHitBottom and both ids are forwarded from notifyClearMsgs without checks.
         */
        public void clearMsgs(String dialogId, final long lastMsgId, final long subId, final boolean isHitBottom) {
        }

        public void clearMsgsForMsgLimit(String dialogId, long beginMsgId, long endBegMsgId) {
        }

        public void onReadMediaMsgContent(String dialogId, long msgId) {
        }

        public void updateAitView(String dialogId) {
        }


        /**
         * Single-message form used by notifySendMsgs; sendBundledMsgs is used when the list size
         * is anything other than one.
         */
        public void sendMsg(DefaultImplMessage message) {
        }

        /**
         * Called by notifySendMsgSuccess when isBundled is false, with only the first message of
         * the list.
         */
        public void sendMsgSuccess(DefaultImplMessage message) {
        }



        public void sendBundledMsgs(List<DefaultImplMessage> messages) {
        }

        /**
         * Used by both send-fail notifiers for lists other than a single message.
         * notifySendMsgFailList always passes -1 and an empty text.
         */
        public void sendBundledMsgsFail(List<DefaultImplMessage> victims, int errCode, String errMsg) {
        }

        public void sendBundledMsgsSuccess(List<DefaultImplMessage> messages) {
        }


        public void updateMentionDialogMsgs(List<DefaultImplMessage> messages){
        }

        public void clearMentionDialogMsgs(String dialogId,long firstMsgId, long lastMsgId){
        }


        public void deleteMentionDialogMsg(String dialogId,long msgId, String uuid){
        }

        /**
         * By the time this runs, notifyStartUpdateScheduleTime has already set
         * updatingScheduleTime and cleared both result fields on each message, so a listener can
         * read that state straight from the messages.
         */
        public void startUpdateScheduleTime(List<DefaultImplMessage> messages){
        }

        /**
         * The messages already carry updatingScheduleTime false and their schedule time copied
         * into scheduleTimescuss.
         */
        public void updateScheduleTimeSuccess(List<DefaultImplMessage> messages){
        }

        /**
         * The messages already carry updatingScheduleTime false and their schedule time copied
         * into updatScheduleTimeFailTime, with scheduleTimescuss reset to -1.
         */
        public void updateScheduleTimeFail(List<DefaultImplMessage> messages, int code, String userMsg){
        }



        public void insertMentionDialogMsgs(List<DefaultImplMessage> messages) {
        }
        public void systemPinContentUpdate(String dialogId, DefaultImplMessage se){

        }


        public void addReplyHeadInfo(@NonNull String dialogId , @NonNull List<DefaultImplMessage> msgs){

        }


        /**
         * Receives the pair exactly as given to notifyUpdateDiscussion, which only confirms that
         * the pair itself is not null.
         */
        public void updateDiscussion(Pair<DiscussionChangeSet, RowDiscussion> discussionChangeSetRowDiscussionPair) {
        }

        public void updateDiscussionMaxCheckMsgId(@NonNull String dialogId,long maxcheckmsgId, long  maxfromId) {
        }

        public void updateDiscussionMaxReadMsgId(@NonNull String dialogId,long maxreadmsgid, long discussionRowId) {
        }

        /**
         * Broadcast to listeners of every dialog as well as the global ones, so the list may hold
         * discussions that belong to other dialogs.
         */
        public void updateDiscussions(ArrayList<Pair<DiscussionChangeSet, RowDiscussion>> discussionChangeSetRowDiscussionArrayList) {
        }

        public void msgBecomeDiscussionTop(@NonNull DefaultImplMessage msg) {
        }

        public void msgContentLiveUpdated(@NonNull String dialogId, long msgId, @NonNull String text) {
        }

        /**
         * The isBundled flag is forwarded from notifyDeleteMsgFail unchanged; unlike the send and
         * edit failures, this class does not choose between two methods by list size.
         */
        public void deleteMsgFail(String dialog,List<String> msgEntityWithUuid,int code,String errmsg,boolean isBundled){
        }

        /**
         * Receives the non-empty LinkedHashMap given to notifyUpdateUnSuccMsgId, in its insertion
         * order.
         */
        public void updateUnSuccMsgId(String dialogId, final LinkedHashMap<Pair<Long, Long>, Pair<Long, Long>> msgPairsMap) {
        }
        public void beginMsgIdReduce(String dialogId, long befAllowedMinMsgId) {
        }
        
        /**
         * Delivered to listeners of every dialog and to the globals, since a sender's messages can
         * be in any dialog.
         */
        public void needDeleteMsgBySender(long senderId) {

        }
        public void editMsg(@NonNull DefaultImplMessage message){
        }

        /**
         * notifySendMsgFailList calls this with code -1 and an empty message, while
         * notifySendMsgFail forwards the real code and text.
         */
        public void sendMsgFail(DefaultImplMessage victim, int errCode, String errMsg) {
        }

        public void sendUserIdGot(@NonNull DefaultImplMessage message){
        }

        /**
         * notifyMsgsRemoved uses this with a one-element uuid list and isBundled false for each
         * removed message.
         */
        public void deleteMsgSucc(String dialogId,List<String> uuids,boolean isBundled){
        }

        public void editBundledMsgsFail(String dialogId, List<DefaultImplMessage> victims, int code, String errmsg) {
        }

        /**
         * Used by notifyEditMsgFail when exactly one victim is given; other sizes go to
         * editBundledMsgsFail.
         */
        public void editMsgFail(String dialogId, DefaultImplMessage victim, int code, String errMsg) {
        }

        public void editMsgSuccess(@NonNull DefaultImplMessage message) {
        }

        public void generatedMediaMsgExtraInfo(@NonNull DefaultImplMessage message){
        }

        /**
         * notifyMsgRevoked resolves to this List<Long> overload, not to the ArrayList<String> one
         * above.
         */
        public void onMsgRevoked(String dialogId, List<Long> msgIds) {

        }
    }

    /**
     * Listener lists keyed by dialog id. The map is concurrent, but each value is a plain
     * ArrayList created and extended under a lock on this map in addListener. Notify runnables
     * read these lists by index, and lists are never removed from the map, even when they become
     * empty.
     */
    public final Map<String, ArrayList<MsgCenterListener>> listenersByDialog = new ConcurrentHashMap<>();

    /**
     * Listeners that get most events whatever the dialog. The contains checks in the add and
     * remove methods keep out duplicates and null.
     */
    public ArrayList<MsgCenterListener> globalListeners = new ArrayList<>();

    /**
     * Both this and notifyDeleteMentionDialogMsg choose the per-dialog list by the conversation
     * store's current dialog id, read when the runnable runs, and then pass the dialogId argument
     * on to each listener.
     */
    public void notifyClearMentionDialogMsgs(final String dialogId,final long beginMsgId, final long endBegMsgId) {

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // If no dialog is current, or the current one has no listeners, get returns null
                // and only the global listeners are called.
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(ConversationRouter.getConversationStore(userId).getCurrentDialogId());
                if (listeners != null) {
                    // Walking indexes from the end lets a listener remove itself during its
                    // callback without the loop skipping the listeners still to be visited, since
                    // only already-visited entries shift down.
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        // Each call has its own try/catch, so an exception from one listener is
                        // logged and the rest are still called.
                        try {
                            listeners.get(i).clearMentionDialogMsgs(dialogId,beginMsgId, endBegMsgId);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }

                // Global listeners are called after the per-dialog ones, in the same reverse order
                // and with the same per-call exception handling.
                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).clearMentionDialogMsgs(dialogId,beginMsgId, endBegMsgId);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * Like notifyClearMentionDialogMsgs, this takes its per-dialog target from the current dialog
     * instead of the dialogId argument.
     */
    public void notifyDeleteMentionDialogMsg(final String dialogId,final long msgId, final String uuid){

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(ConversationRouter.getConversationStore(userId).getCurrentDialogId());
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).deleteMentionDialogMsg(dialogId,msgId,uuid);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }


                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).deleteMentionDialogMsg(dialogId,msgId,uuid);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * maxId is used only when no listener takes the event, to decide whether the dialog is
     * recorded for later delivery. An empty dialog id or a local last message id of 0 or less
     * returns before anything is posted.
     */
    public void notifyReachBottom(final long maxId, final String dialogId, final long localLastMessageId, final long subToLastId) {
        if (TextUtils.isEmpty(dialogId) || localLastMessageId <= 0) {
            return;
        }
        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only a per-dialog listener with a matching fit mode sets this. The global
                    // listeners never get reachBottom from this method.
                    boolean hasFitMsgCenter = false;
                    ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialogId);
                    if (listeners != null && listeners.size() > 0) {
                        for (int i = listeners.size() - 1; i >= 0; i--) {
                            MsgCenterListener listener = listeners.get(i);
                            // For example, with listeners in NORMAL and in another mode, only the
                            // NORMAL one is called and the event counts as delivered. If every
                            // listener uses another mode, it counts as undelivered, just as with
                            // no listeners.
                            if (FitsMode.NORMAL == listener.fitMode || FitsMode.NONE_ANIM == listener.fitMode) {
                                listener.reachBottom(dialogId, localLastMessageId,subToLastId);
                                hasFitMsgCenter = true;
                            }
                        }
                    }
                    // no listener took it: remember the dialog so addListener can deliver it later
                    if (!hasFitMsgCenter) {
                        // The dialog is remembered only when the loader already holds a message
                        // with maxId for it. The single try/catch around the whole body means an
                        // exception from one reachBottom call also skips the remaining listeners
                        // and this fallback.
                        if (ChatMsgLoader.getInstance(userId).containsLoadedMsg(dialogId, maxId)) {
                            ChatMsgLoader.getInstance(userId).dialogIds.add(dialogId);
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }
        });
    }
    
    /**
     * A sender id of 0 or less returns before anything is posted.
     */
    public void notifyNeedDeleteMsgBySender(final long senderId) {
        if (senderId <= 0) {
            return;
        }

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Visits every dialog's list, so a listener registered under two dialogs, or also
                // registered globally, gets the call more than once.
                for (Map.Entry<String, ArrayList<MsgCenterListener>> entry : listenersByDialog.entrySet()) {
                    ArrayList<MsgCenterListener> listeners = entry.getValue();
                    if (listeners != null) {
                        for (int i = listeners.size() - 1; i >= 0; i--) {
                            try {
                                listeners.get(i).needDeleteMsgBySender(senderId);
                            } catch (Exception ex) {
                                LogUtils.logException(ex);
                            }
                        }
                    }
                }
                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).needDeleteMsgBySender(senderId);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }
    
    /**
     * An empty or null list returns at once. Otherwise the message fields are set on the calling
     * thread before posting, so they hold the new state even when no listener is registered.
     */
    public void notifyStartUpdateScheduleTime(final List<DefaultImplMessage> list){

        if (list == null || list.size() == 0) {
            return;
        }

        // Marks an update as in progress, saves the current schedule time in stateScheduleTime and
        // resets both result fields to -1. The success and failure notifiers below later overwrite
        // these fields.
        for (DefaultImplMessage m :
                list) {
            m.updatingScheduleTime = true;
            m.stateScheduleTime = m.getScheduleTime();
            m.scheduleTimescuss = -1;
            m.updatScheduleTimeFailTime = -1 ;
        }

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The per-dialog target comes from the first message only, so all the messages are
                // expected to belong to that dialog. The same rule holds in the other list-based
                // notifiers that read list.get(0).
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(list.get(0).getDialogId());
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).startUpdateScheduleTime(list);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }

                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).startUpdateScheduleTime(list);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * Skips a null or deleted message and an empty action or call id. The meeting may be null and
     * is passed through as given.
     */
    public void notifyAVCallEventWithMeeting(final DefaultImplMessage message,final String action,final String callId,final Meeting meeting){

        if (message == null || message.isDeleted()) {
            return;
        }
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(callId)) {
            return;
        }

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // AV listeners are walked in the set's insertion order with a for-each loop,
                // unlike the index loops used for message listeners; each call is still wrapped so
                // one failure does not stop the rest.
                for (AVCallListener listener : avCallListeners) {
                    try {
                        listener.onAVCallEventWithMeeting(message,action,callId,meeting);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });

    }

    /**
     * Reports through onAVCallMsgDeleted and does nothing for a null message or one that isDeleted
     * already marks as deleted.
     */
    public void notifyAVCallMsg(final DefaultImplMessage message) {

        if (message == null || message.isDeleted()) {
            return;
        }

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (AVCallListener listener : avCallListeners) {
                    try {
                        listener.onAVCallMsgDeleted(message);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }



    
    /**
     * Sends listeners only the message's dialog id and server id rather than the message itself.
     */
    public void notifyAVCallDialogChanged(final DefaultImplMessage msg) {

        if (msg == null) {
            return;
        }

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (AVCallListener listener : avCallListeners) {
                    try {
                        listener.onAVCallDialogChanged(msg.getDialogId(),msg.getMsgServerId());
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }
    
    
    /**
     * Any non-null message is accepted, with no deleted check, unlike notifyAVCallMsg.
     */
    public void notifyAVCallMsgSaved(final DefaultImplMessage message) {

        if (message == null) {
            return;
        }

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (AVCallListener listener : avCallListeners) {
                    try {
                        listener.onAVCallMsgSaved(message);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });

    }

    /**
     * Same shape as notifyAVCallMsgSaved but calls onAVCallMsgAdded.
     */
    public void notifyAVCallMsgAdded(final DefaultImplMessage message) {

        if (message == null) {
            return;
        }

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (AVCallListener listener : avCallListeners) {
                    try {
                        listener.onAVCallMsgAdded(message);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });

    }

    /**
     * The int type is forwarded to onAVCallEvent without range checks.
     */
    public void notifyAVCallEvent(final DefaultImplMessage message,final  int type){

        if (message == null) {
            return;
        }

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (AVCallListener listener : avCallListeners) {
                    try {
                        listener.onAVCallEvent(message,type);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * A null meeting returns early, because this event carries only the meeting.
     */
    public void notifyAVCallMeeting(final Meeting meeting) {

        if (meeting == null) {
            return;
        }

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (AVCallListener listener : avCallListeners) {
                    try {
                        listener.onAVCallMeetingUpdated(meeting);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }


    /**
     * No argument check, so a null dialog id is looked up as is and then sent to the global
     * listeners.
     */
    public void notifyUpdateAitView(final String dialogId) {

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialogId);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).updateAitView(dialogId);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }
                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).updateAitView(dialogId);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }


    /**
     * The message may be null and is forwarded unchanged; only the dialog id selects listeners.
     */
    public void notifySystemPinContentUpdate(final String dialogId ,final DefaultImplMessage se){

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialogId);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).systemPinContentUpdate(dialogId,se);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }
                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).systemPinContentUpdate(dialogId,se);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });

    }

    /**
     * Routed by the first message's dialog. An empty or null list returns before posting.
     */
    public void notifyUpdateMentionDialogMsgs(final List<DefaultImplMessage> list){
        if (list == null || list.size() == 0) {
            return;
        }
        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(list.get(0).getDialogId());
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).updateMentionDialogMsgs(list);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }

                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).updateMentionDialogMsgs(list);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * Same routing and empty-list rule as notifyUpdateMentionDialogMsgs, but calls
     * insertMentionDialogMsgs.
     */
    public void notifyInsertMentionDialogMsgs(final List<DefaultImplMessage> list){
        if (list == null || list.size() == 0) {
            return;
        }
        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(list.get(0).getDialogId());
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).insertMentionDialogMsgs(list);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }

                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).insertMentionDialogMsgs(list);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * Ends a schedule-time update as failed. The message fields are set on the calling thread
     * before the listener call is posted.
     */
    public void notifyUpdateScheduleTimeFail(final List<DefaultImplMessage> list,final int code,final String userMsg){

        if (list == null || list.size() == 0) {
            return;
        }

        // For example, a message with schedule time 1000 ends with updatingScheduleTime false,
        // scheduleTimescuss -1 and updatScheduleTimeFailTime 1000; stateScheduleTime keeps the
        // value saved at start.
        for (DefaultImplMessage m :
                list) {
            m.updatingScheduleTime = false;
            m.scheduleTimescuss = -1 ;
            m.updatScheduleTimeFailTime = m.getScheduleTime();
        }

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(list.get(0).getDialogId());
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).updateScheduleTimeFail(list,code,userMsg);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }

                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).updateScheduleTimeFail(list,code,userMsg);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });



    }

    /**
     * Ends a schedule-time update as successful, again setting the fields before posting.
     */
    public void notifyUpdateScheduleTimeSuccess(final List<DefaultImplMessage> list){

        if (list == null || list.size() == 0) {
            return;
        }

        // A message with schedule time 1000 ends with updatingScheduleTime false,
        // scheduleTimescuss 1000 and updatScheduleTimeFailTime -1.
        for (DefaultImplMessage m :
                list) {
            m.updatingScheduleTime = false;
            m.scheduleTimescuss = m.getScheduleTime();
            m.updatScheduleTimeFailTime = -1 ;
        }

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(list.get(0).getDialogId());
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).updateScheduleTimeSuccess(list);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }

                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).updateScheduleTimeSuccess(list);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });

    }

    /**
     * Forwards the begin and end ids unchanged; the ids are not checked against each other here.
     */
    public void notifyClearMsgsForMsgLimit(final String dialogId,final long beginMsgId, final long endBegMsgId) {

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {

                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialogId);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).clearMsgsForMsgLimit(dialogId,beginMsgId, endBegMsgId);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }


                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).clearMsgsForMsgLimit(dialogId,beginMsgId, endBegMsgId);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }


    /**
     * No checks on the arguments; each listener gets the same four values.
     */
    public void notifyUpdateSelfDestroy(final String dialogId,final long msgId,final long readMillis, final long selfDestroyMillis) {


        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {

                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialogId);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).updateSelfDestroy(dialogId,msgId, readMillis, selfDestroyMillis);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }


                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).updateSelfDestroy(dialogId,msgId, readMillis, selfDestroyMillis);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * Notifies only the listeners registered for this dialog; globalListeners are not called, and
     * an empty dialog id returns early.
     */
    public void notifyQuickReplyUpdate(String dialog) {
        if(TextUtils.isEmpty(dialog)){
            return;
        }
        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialog);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).notifyWindowUpdateQuickReply(dialog);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }
            }
        });
    }


    /**
     * The dialog id only selects per-dialog listeners. Listeners receive just the message, and
     * global ones get it as well.
     */
    public void notifyReDecryptSucc(final String dialog, final DefaultImplMessage plain) {
        if(TextUtils.isEmpty(dialog)){
            return;
        }
        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialog);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).reDecryptSucc(plain);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }

                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).reDecryptSucc(plain);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }


    // remove a msg center listener
    public void removeListener(String dialogId, MsgCenterListener listener) {
        // Leaves the possibly empty list in the map; a null listener or an unknown dialog id
        // changes nothing.
        ArrayList<MsgCenterListener> alist = listenersByDialog.get(dialogId);
        if (alist != null) {
            if (listener != null) {
                if (alist.contains(listener)) {
                    alist.remove(listener);
                }
            }
        }
    }

    /**
     * Picks the listener method by batch size on each call inside the runnable.
     */
    public void notifyRecvPushMsgs(final String dialog, final List<DefaultImplMessage> plainMsgs) {
        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialog);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            MsgCenterListener listener = listeners.get(i);
                            // For example, one message goes to onRecvPushMsg(message), three go to
                            // onRecvPushBundledMsgs with all three, and an empty list also goes to
                            // onRecvPushBundledMsgs.
                            if (plainMsgs.size() == 1) {
                                listener.onRecvPushMsg(plainMsgs.get(0));
                            } else {
                                listener.onRecvPushBundledMsgs(plainMsgs);
                            }
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }
                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        MsgCenterListener globalListener = globalListeners.get(i);
                        if (plainMsgs.size() == 1) {
                            globalListener.onRecvPushMsg(plainMsgs.get(0));
                        } else {
                            globalListener.onRecvPushBundledMsgs(plainMsgs);
                        }
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });

    }


    /**
     * Forwards the new local last message id as given; whether it really increased is not checked
     * here.
     */
    public void notifyLastMsgIdIncrease(final String dialogId,final long localLastMessageId) {

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialogId);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).lastMsgIdIncrease(dialogId,localLastMessageId);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }


                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).lastMsgIdIncrease(dialogId,localLastMessageId);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }


    /**
     * Calls clearMsgs on both listener groups with the same four values and no checks.
     */
    public void notifyClearMsgs(final String dialogId,final long lastMsgId, final long subId, final boolean isHitBottom) {

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {

                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialogId);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).clearMsgs(dialogId,lastMsgId, subId, isHitBottom);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }


                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).clearMsgs(dialogId,lastMsgId, subId, isHitBottom);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * Package-private entry used when messages are being sent. It has the same single-or-bundled
     * rule as notifyRecvPushMsgs, so a list of two calls sendBundledMsgs.
     */
    void notifySendMsgs(final String dialogId, final List<DefaultImplMessage> plainMsgs) {

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialogId);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            MsgCenterListener listener = listeners.get(i);
                            if (plainMsgs.size() == 1) {
                                listener.sendMsg(plainMsgs.get(0));
                            } else {
                                listener.sendBundledMsgs(plainMsgs);
                            }
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }


                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        MsgCenterListener globalListener = globalListeners.get(i);
                        if (plainMsgs.size() == 1) {
                            globalListener.sendMsg(plainMsgs.get(0));
                        } else {
                            globalListener.sendBundledMsgs(plainMsgs);
                        }
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }


    /**
     * Unlike the other batch notifiers, the caller's isBundled flag chooses the method, not the
     * list size.
     */
    public void notifySendMsgSuccess(final String dialog, final List<DefaultImplMessage> plainMsgs,final boolean isBundled) {
        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialog);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            MsgCenterListener listener = listeners.get(i);

                            // With isBundled false only the first message is reported, even if the
                            // list holds more.
                            if(!isBundled){
                                listener.sendMsgSuccess(plainMsgs.get(0));
                            } else {
                                listener.sendBundledMsgsSuccess(plainMsgs);
                            }
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }



                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        MsgCenterListener globalListener = globalListeners.get(i);
                        if(!isBundled){
                            globalListener.sendMsgSuccess(plainMsgs.get(0));
                        } else {
                            globalListener.sendBundledMsgsSuccess(plainMsgs);
                        }
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });

        // Runs on the calling thread right after posting, so the pending send entries are dropped
        // from MsgManager's waitSendFutures by uuid, most likely before listeners run. The null
        // and empty check covers only this loop.
        if (plainMsgs != null && plainMsgs.size() > 0) {
            // The elements are read as RowImMessage only to get each uuid for the removal.
            for (RowImMessage plainMsg : plainMsgs) {
                MsgManager.getInstance(userId).waitSendFutures.remove(plainMsg.getUuid());
            }
        }

    }

    /**
     * Reports failure without a server error: the code is -1 and the message is empty. The
     * per-dialog target is the first message's dialog.
     */
    public void notifySendMsgFailList(final List<DefaultImplMessage> plainMsgs) {

        if (plainMsgs == null || plainMsgs.size() == 0) {
            return;
        }

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(plainMsgs.get(0).getDialogId());
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            MsgCenterListener listener = listeners.get(i);

                            if(plainMsgs.size() == 1){
                                // One message goes to sendMsgFail; any larger list goes to
                                // sendBundledMsgsFail.
                                listener.sendMsgFail(plainMsgs.get(0),-1,"");
                            } else {
                                listener.sendBundledMsgsFail(plainMsgs,-1,"");
                            }
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }



                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        MsgCenterListener globalListener = globalListeners.get(i);
                        if(plainMsgs.size() == 1){
                            globalListener.sendMsgFail(plainMsgs.get(0),-1,"");
                        } else {
                            globalListener.sendBundledMsgsFail(plainMsgs,-1,"");
                        }
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * The dialog argument picks the listeners, while ChatMsgLoader is told about the dialog of the
     * last message.
     */
    public void notifySendMsgFail(String dialog, final List<DefaultImplMessage> plainMsgs, final int errCode, final String errMsg) {

        // Takes the last message of the batch. An empty list makes this get(-1) throw
        // IndexOutOfBoundsException before anything is posted.
        DefaultImplMessage msg = plainMsgs.get(plainMsgs.size() - 1);

        // Schedule messages skip the loader update. Others get notifyMsgChanged on the calling
        // thread before listeners are posted, with the last message and the whole batch.
        if (!msg.isScheduleData()) {
            ChatMsgLoader.getInstance(userId).notifyMsgChanged(msg.getDialogId(), true,msg, null, plainMsgs);
        }
        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {

                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialog);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {

                            MsgCenterListener listener = listeners.get(i);
                            if(plainMsgs.size() == 1){
                                listener.sendMsgFail(plainMsgs.get(0),errCode,errMsg);
                            } else {
                                listener.sendBundledMsgsFail(plainMsgs,errCode,errMsg);
                            }
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }
                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        MsgCenterListener globalListener = globalListeners.get(i);
                        if(plainMsgs.size() == 1){
                            globalListener.sendMsgFail(plainMsgs.get(0),errCode,errMsg);
                        } else {
                            globalListener.sendBundledMsgsFail(plainMsgs,errCode,errMsg);
                        }
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }


    /**
     * AV call subscribers in insertion order. Being a set, adding the same listener twice keeps
     * one entry.
     */
    public LinkedHashSet<AVCallListener> avCallListeners = new LinkedHashSet<>();

    /**
     * A null listener is ignored; a repeat add has no effect because the set already holds it.
     */
    public void addOnAVCallListener(AVCallListener listener) {
        if (listener == null) {
            return;
        }
        avCallListeners.add(listener);
    }

    /**
     * A null listener or one not in the set leaves it unchanged.
     */
    public void removeOnAVCallListener(AVCallListener listener) {
        if (listener == null) {
            return;
        }
        if (avCallListeners.contains(listener)) {
            avCallListeners.remove(listener);
        }
    }

    /**
     * Requires a non-empty dialog id, a positive message id and non-empty text. Only per-dialog
     * listeners are told; the globals are not.
     */
    public void notifyMsgContentLiveUpdated(final String dialog, final long msgId, final String text) {
        if (TextUtils.isEmpty(dialog) || msgId <= 0 || TextUtils.isEmpty(text)) {
            return;
        }
        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialog);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).msgContentLiveUpdated(dialog, msgId, text);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }
            }
        });
    }

    /**
     * The target dialog comes from the message itself, and a null message returns early.
     */
    public void notifyMsgBecomeDiscussionTop(final DefaultImplMessage msg) {
        if (msg == null) {
            return;
        }
        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(msg.getDialogId());
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).msgBecomeDiscussionTop(msg);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }
                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).msgBecomeDiscussionTop(msg);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });

    }

    /**
     * Returns early for an empty dialog id, a null pair, or a center whose user id is not
     * positive, such as one built for -1.
     */
    public void notifyUpdateDiscussion(String dialog, final Pair<DiscussionChangeSet, RowDiscussion> discussionChangeSetRowDiscussionPair) {
        if (TextUtils.isEmpty(dialog) || userId <= 0 || discussionChangeSetRowDiscussionPair == null) {
            return;
        }
        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialog);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).updateDiscussion(discussionChangeSetRowDiscussionPair);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }


                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).updateDiscussion(discussionChangeSetRowDiscussionPair);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * Needs a positive user id and a non-empty list. The whole list goes to every listener rather
     * than being split by dialog.
     */
    public void notifyUpdateDiscussions(final ArrayList<Pair<DiscussionChangeSet, RowDiscussion>> discussionChangeSetRowDiscussionArrayList) {
        if (userId <= 0 || discussionChangeSetRowDiscussionArrayList == null || discussionChangeSetRowDiscussionArrayList.size() == 0) {
            return;
        }
        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Iterates the concurrent map's entries. A listener registered under several
                // dialogs, or also globally, receives the list once per registration.
                for (Map.Entry<String, ArrayList<MsgCenterListener>> entry : listenersByDialog.entrySet()) {
                    ArrayList<MsgCenterListener> listeners = entry.getValue();
                    if (listeners != null) {
                        for (int i = listeners.size() - 1; i >= 0; i--) {
                            try {
                                listeners.get(i).updateDiscussions(discussionChangeSetRowDiscussionArrayList);
                            } catch (Exception ex) {
                                LogUtils.logException(ex);
                            }
                        }
                    }
                }
                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).updateDiscussions(discussionChangeSetRowDiscussionArrayList);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }


    /**
     * Posts one notification per message: three removed messages give three runnables, each with a
     * one-uuid list and isBundled false.
     */
    public void notifyMsgsRemoved(List<DefaultImplMessage> messages) {
        for (DefaultImplMessage message : messages) {
            notifyDeleteMsgSucc(message.getDialogId(), java.util.Collections.singletonList(message.getUuid()), false);
        }
    }

    /**
     * No argument checks; the uuid list and flag go unchanged to both listener groups.
     */
    public void notifyDeleteMsgSucc(final String dialog, final List<String> uuids,final boolean isBundled){
        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialog);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).deleteMsgSucc(dialog,uuids,isBundled);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }


                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).deleteMsgSucc(dialog,uuids,isBundled);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * The entity list and flag are forwarded as given; there is no single-versus-bundled choice by
     * size here.
     */
    void notifyDeleteMsgFail(final String dialog, final List<String> entityWithUuid, final int code, final String errmsg,final boolean isBundled) {

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialog);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).deleteMsgFail(dialog,entityWithUuid,code,errmsg,isBundled);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }

                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).deleteMsgFail(dialog,entityWithUuid,code,errmsg,isBundled);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }


    /**
     * An empty dialog id or an empty or null message list returns before posting.
     */
    public void notifyAddReplyHeadInfo(final String dialog, final List<DefaultImplMessage> msgs) {
        if(TextUtils.isEmpty(dialog)||msgs == null || msgs.size() == 0){
            return;
        }
        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {

                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialog);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).addReplyHeadInfo(dialog,msgs);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }



                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).addReplyHeadInfo(dialog,msgs);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * Forwards the lowest allowed message id unchanged to both listener groups.
     */
    public void notifyBeginMsgIdReduce(final String dialogId, final long befAllowedMinMsgId) {
        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialogId);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).beginMsgIdReduce(dialogId,befAllowedMinMsgId);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }
                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).beginMsgIdReduce(dialogId,befAllowedMinMsgId);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });

    }


    /**
     * Base subscriber for AV call events with empty methods. It is registered through
     * addOnAVCallListener and called by the notifyAVCall family.
     */
    public static class AVCallListener {

        public void onAVCallEvent(DefaultImplMessage entry, int event) {
        }

        public void onAVCallEventWithMeeting(DefaultImplMessage entry, String action, String callId, Meeting meeting) {
        }

        public void onAVCallMsgSaved(DefaultImplMessage msg) {
        }

        public void onAVCallMsgAdded(DefaultImplMessage msg) {
        }

        public void onAVCallDialogChanged(String dialogId, long msgId) {
        }

        public void onAVCallFinished(String dialog) {

        }

        public void onAVCallMsgDeleted(DefaultImplMessage msg) {
        }

        public void onAVCallMeetingUpdated(Meeting meeting) {

        }
    }

    /**
     * The map must be non-empty and the dialog id non-empty; the map is passed on as is.
     */
    public void notifyUpdateUnSuccMsgId(String dialog, LinkedHashMap<Pair<Long, Long>, Pair<Long, Long>> pairLongLongHashMapMap){
        if(TextUtils.isEmpty(dialog)||pairLongLongHashMapMap == null || pairLongLongHashMapMap.isEmpty()){
            return;
        }
        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialog);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).updateUnSuccMsgId(dialog,pairLongLongHashMapMap);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }


                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).updateUnSuccMsgId(dialog,pairLongLongHashMapMap);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }
    
    /**
     * Calls editMsg when an edit starts; notifyEditMsgSuccess and notifyEditMsgFail report its
     * outcome.
     */
    void notifyEditMsg(final String dialogId, final DefaultImplMessage entry){

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialogId);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).editMsg(entry);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }

                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).editMsg(entry);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * Chooses by victim count inside the runnable, so an empty list goes to editBundledMsgsFail.
     */
    void notifyEditMsgFail(final String dialogId, final List<DefaultImplMessage> victims, final int code, final String errMsg) {

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialogId);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            MsgCenterListener listener = listeners.get(i);
                            // For example, one victim calls editMsgFail(dialogId, victim, code,
                            // errMsg), and two victims call editBundledMsgsFail with both.
                            if(victims.size() == 1){
                                listener.editMsgFail(dialogId,victims.get(0),code,errMsg);
                            } else {
                                listener.editBundledMsgsFail(dialogId,victims,code,errMsg);
                            }
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }

                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        MsgCenterListener globalListener = globalListeners.get(i);
                        if(victims.size() == 1){
                            globalListener.editMsgFail(dialogId,victims.get(0),code,errMsg);
                        } else {
                            globalListener.editBundledMsgsFail(dialogId,victims,code,errMsg);
                        }
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * No checks; the dialog id selects per-dialog listeners and the message is sent to both
     * groups.
     */
    public void notifyEditMsgSuccess(final String dialogId, final DefaultImplMessage entry){

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialogId);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).editMsgSuccess(entry);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }

                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).editMsgSuccess(entry);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * Routed by the message's own dialog id; a null message returns early.
     */
    public void notifySendUserIdGot(final DefaultImplMessage message) {
        if(message == null){
            return;
        }
        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(message.getDialogId());
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).sendUserIdGot(message);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }

                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).sendUserIdGot(message);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * Package-private; the message ids go to the List<Long> onMsgRevoked overload of each
     * listener.
     */
    void notifyMsgRevoked(String dialog, final List<Long> messageIds) {
        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {

                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialog);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).onMsgRevoked(dialog,messageIds);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }



                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).onMsgRevoked(dialog,messageIds);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * Reports messages whose quoted original was deleted, with the list passed unchanged.
     */
    void notifyReplyOriginMsgDeleted(String dialog, final List<DefaultImplMessage> plains) {

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialog);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).replyOriginMsgDeleted(dialog,plains);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }



                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).replyOriginMsgDeleted(dialog,plains);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }


    /**
     * Same routing as notifyEditMsg but calls onMsgEdited.
     */
    void notifyMsgEdited(String dialog, final DefaultImplMessage entry) {
        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialog);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).onMsgEdited(entry);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }

                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).onMsgEdited(entry);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }


    /**
     * A null message returns early; otherwise its dialog id selects the per-dialog listeners.
     */
    public void notifyGeneratedMediaMsgExtraInfo(final DefaultImplMessage entry) {
        if(entry == null){
            return;
        }
        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(entry.getDialogId());
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).generatedMediaMsgExtraInfo(entry);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }

                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).generatedMediaMsgExtraInfo(entry);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * Listeners get no arguments, so the dialog id only selects the per-dialog list; global
     * listeners are called too and cannot tell which dialog was meant.
     */
    public void notifyCurrDialogNeedReDecrypt(final String dialog) {
        if(TextUtils.isEmpty(dialog)){
            return;
        }
        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {

                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialog);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).currDialogNeedReDecrypt();
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }


                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).currDialogNeedReDecrypt();
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * No checks on either argument before posting.
     */
    public void notifyReadMediaMsgContent(String dialogId, final long msgId) {

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {

                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialogId);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).onReadMediaMsgContent(dialogId,msgId);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }


                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).onReadMediaMsgContent(dialogId,msgId);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * Sends the messages whose reply-origin content changed to both listener groups.
     */
    void notifyMsgReplyOriginContent(String dialog, final List<DefaultImplMessage> messages) {

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {

                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialog);

                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).updatedMsgReplyOriginContent(dialog,messages);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }
                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).updatedMsgReplyOriginContent(dialog,messages);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * Forwards the acknowledged message id unchanged.
     */
    public void notifyMessageAcked(String dialog, final long msgId) {

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {

                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialog);

                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).onMessageAcked(dialog, msgId);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }
                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).onMessageAcked(dialog, msgId);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * Forwards the outgoing read marker unchanged to both groups.
     */
    public void notifyLastOutReadMsgIdUpdate(String dialog, final long lastOutReadMsgId) {

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {

                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialog);


                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).onLastOutReadMsgIdUpdate(dialog, lastOutReadMsgId);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }


                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).onLastOutReadMsgIdUpdate(dialog,lastOutReadMsgId);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * Forwards the incoming read marker unchanged to both groups.
     */
    public void notifyLastInReadMsgUpdate(String dialog, final long lastInReadMsgId) {

        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {

                ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialog);

                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).onLastInReadMsgUpdate(dialog,lastInReadMsgId);
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }
                }


                for (int i = globalListeners.size() - 1; i >= 0; i--) {
                    try {
                        globalListeners.get(i).onLastInReadMsgUpdate(dialog,lastInReadMsgId);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }


    /**
     * Callback for a schedule-message list load, given a FetchResult.
     */
    public interface ScheduleMsgListCallback {
        void onLoadScheduleMsgList(FetchResult result);
    }

    /**
     * Callback for fetching single messages, given a FetchResult.
     */
    public interface SingleMsgsFetchCallback {
        void onFetchSingleMsgs(FetchResult result);
    }

    /**
     * Callback for history loads. The flags report success, whether the result came from local
     * data, and whether it runs on the UI thread; the Throwable carries the error.
     */
    public interface HistoryMsgCallback {
        void onLoadHistoryMsg(Object description, boolean eventSuccess, boolean local, boolean ui_thread, List<DefaultImplMessage> result, Throwable e);

    }

    /**
     * Callback with no result, only a completion signal.
     */
    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * Callback for schedule failures with the affected messages, the error and a long flag.
     */
    public interface ScheduleFailCallback {
        void onFailure(List<DefaultImplMessage> entries, Throwable error, long flag);
    }

    /**
     * Adds a global listener unless it is null or already present, so duplicates never get two
     * calls per event.
     */
    public void addOnMsgCenterListener(final MsgCenterListener listener) {
        if (listener != null && !globalListeners.contains(listener)) {
            globalListeners.add(listener);
        }
    }

    /**
     * A null or unregistered listener leaves the list unchanged.
     */
    public void removeOnMsgCenterListener(final MsgCenterListener listener) {
        if (listener != null && globalListeners.contains(listener)) {
            globalListeners.remove(listener);
        }
    }

    /**
     * Registers the listener for one dialog, clears the loader's synced-conversation mark, and
     * then replays any reach-bottom event that notifyReachBottom could not deliver.
     */
    public void addListener(String dialogId, MsgCenterListener listener) {
        // Creating the list and adding to it happen under this lock, so two concurrent first
        // registrations for a dialog share a single list.
        synchronized (listenersByDialog) {
            ArrayList<MsgCenterListener> listeners = listenersByDialog.get(dialogId);
            if (listeners == null) {
                listeners = new ArrayList<>();
                listenersByDialog.put(dialogId, listeners);
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        // Runs on every call, even when the listener was already registered.
        ChatMsgLoader.getInstance(userId).removeSyncedConversation(dialogId);

        // deliver a reach-bottom event that arrived while no listener was registered
        if (ChatMsgLoader.getInstance(userId).dialogIds.contains(dialogId)) {
            // The pending entry is removed before delivery, so only the first listener added after
            // the event gets the replay, whatever its fit mode.
            ChatMsgLoader.getInstance(userId).dialogIds.remove(dialogId);
            // If the conversation is not found, the pending entry is still dropped and no
            // reachBottom is called.
            Conversation conv = ConversationRouter.getInstance(userId).getConversation(dialogId,false);
            if (conv != null) {
                listener.reachBottom(dialogId, conv.getLocalLastMessageId(), conv.getLocalLastSubId());
            }
        }
    }

}
