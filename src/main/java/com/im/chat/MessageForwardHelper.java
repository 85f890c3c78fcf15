/*
 * Opens the chat screen that holds a given message, for example after a search hit, a tap on a
 * message inside a combined message, or a jump to a message by server ID. Messages are resolved on
 * a TaskRunner worker thread, either from ImMessageCache or from the server through MsgManager,
 * and the screen is opened on the main thread. Each opening picks one destination: the discussion
 * screen for messages shown only in a discussion, the scheduled-message screen for scheduled ones,
 * or the calling BaseUI's own chat routing otherwise. Every failure path logs and returns, and
 * some also show a "not accessible" toast.
 */
package com.im.chat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowDiscussion;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chatwindow.DiscussionActivity;
import com.im.chat.chatwindow.ScheduledMessageActivity;
import com.im.chat.discussion.DiscussionManager;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.common.activity.BaseUI;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.lorrotor.ui.fits.FitsMode;

public class MessageForwardHelper {
    private static final String TAG = "MessageForwardHelper";

    private static void startChatForTarget(Context ctx, long ownerUid,
                                           Class<? extends BaseUI> targetClass,
                                           boolean isPublic,
                                           FitsMode fitsMode,
                                           DefaultImplMessage defaultImplMessage, String searchWord, SearchData searchData) {
        // Both the message and an Activity context are required, because every launch path below
        // casts ctx to Activity or BaseUI.
        if (defaultImplMessage == null || !(ctx instanceof Activity) ) {
            LogUtils.debug(TAG, "startChatForTarget message is null");
            return;
        }

        // These IDs are read here, before the conversation loads, and passed to the callback as
        // plain values.
        long msgId = defaultImplMessage.getMsgServerId();
        long subId = defaultImplMessage.getSubId();
        String dispatchId = defaultImplMessage.getDialogId();
        ConversationRouter.getInstance(ownerUid).loadSummary(dispatchId, false, conversation ->
                startChatInConversation(defaultImplMessage, ownerUid, ctx, msgId, subId, searchWord, searchData, targetClass, fitsMode,  conversation)
        );
    }

    /**
     * The branch order decides where the message opens: discussion-only is checked first, then
     * scheduled, then BaseUI routing. A message that is both discussion-only and scheduled
     * therefore opens in the discussion screen.
     */
    private static void startChatInConversation(DefaultImplMessage defaultImplMessage, long ownerUid, Context ctx, long msgId, long subId, String searchWord, SearchData searchData, Class<? extends BaseUI> targetClass, FitsMode fitsMode, Conversation conversation){
        if (conversation == null) {
            LogUtils.debug(TAG, "startChatForTarget conversation is null");
            return;
        }
        if (defaultImplMessage.isShowInDiscussionOnly()){
            RowDiscussion rowDiscussion = DiscussionManager.getInstance(ownerUid).findDiscussionForMessage(defaultImplMessage);
            if (rowDiscussion == null){
                LogUtils.debug(TAG, "startChatForTarget discussion is null");
                return;
            }

            DiscussionActivity.launchWithSearch((Activity) ctx, defaultImplMessage.hashCode(), conversation, rowDiscussion, msgId, subId, searchWord, searchData);

        }else if (defaultImplMessage.isScheduleData()){
            //定时的消息入口
            ScheduledMessageActivity.startWithSearch((Activity) ctx, defaultImplMessage.hashCode(), conversation, msgId, subId, searchWord, searchData);

        }else if (ctx instanceof BaseUI){
            LogUtils.error(TAG,"startChatBySearch " + msgId + "," + subId + "," + searchWord);
            // An explicit targetClass always wins. Without one, a search hit opens the
            // conversation with FitsMode.NORMAL, ignoring the passed fitsMode, and any other case
            // opens through MainActivity.
            if (targetClass != null){
                ((BaseUI)ctx).openChatWithKey(ownerUid, targetClass, defaultImplMessage.getDialogId(), fitsMode, msgId, subId, searchWord);
            }else{
                if (searchData != null){
                    ((BaseUI)ctx).openConversationWithSearch(conversation, FitsMode.NORMAL, searchWord, searchData);
                }else{
                    ((BaseUI)ctx).openChatWithKey(ownerUid, MainActivity.class, defaultImplMessage.getDialogId(), fitsMode, msgId, subId, searchWord);
                }
            }

        }else{
            LogUtils.debug(TAG, "startChatForTarget context is not BaseUI");
        }

    }

    //合并消息内的子消息需要重新查找出原消息
    public static void startChatForMessage(Context ctx, long ownerUid,
                                             Class<? extends BaseUI> targetClass,
                                             boolean isPublic,
                                             FitsMode fitsMode,
                                             DefaultImplMessage message) {
        DefaultImplMessage tempMsg = null;
        // An inner message of a combined message is swapped for its stored copy, looked up by
        // dialog ID, combined message ID and UUID. If the lookup finds nothing, tempMsg is null
        // and startChatForTarget stops.
        if (message.isCombinedInnerMessage()){
            tempMsg = ImMessageCache.getInstance(ownerUid).getMsgByUuid(message.getDialogId(), message.getCombinedMsgId(), message.getCombinedMsgUuid());

        }else {
            tempMsg = message;
        }

        // Passes no search word or search data. So with a null targetClass in the BaseUI branch,
        // the message opens through MainActivity via openChatWithKey.
        startChatForTarget(ctx, ownerUid, targetClass, isPublic, fitsMode , tempMsg, null, null);
    }


    public static void  startChatBySearchCurrent(Context ctx, FitsMode fitsMode, String searchWord, SearchData searchData){
        // Uses the current user and the calling context's own class as the target, so the chat
        // opens in the same kind of activity the search started from.
        startChatBySearch(ctx, CurrentUser.getUserId(), (Class<? extends BaseUI>) ctx.getClass(), false, fitsMode, searchWord, searchData);
    }

    public static void  startChatBySearch(Context ctx, long ownerUid, Class<? extends BaseUI> targetClass, boolean isPublic, FitsMode fitsMode, String searchWord, SearchData searchData) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                DefaultImplMessage defaultImplMessage;
                // searchData must not be null. A sub-message or a combined message needs the UUID
                // to be identified: for example, mMsgSubId = 3 takes the getMsgByUuid path, while
                // mMsgSubId = 0 on a non-combined message looks up by server ID or database.
                if (searchData.mMsgSubId > 0 || searchData.isCombinedMessage()){
                    //被合并的消息或者子消息，需要通过多个ID确定
                    defaultImplMessage = ImMessageCache.getInstance(ownerUid).getMsgByUuid(searchData.getDialogId(),  searchData.mMsgId, searchData.mUUID);
                }else{
                    defaultImplMessage = ImMessageCache.getInstance(ownerUid).getMsgByServerIdOrDb(searchData.getDialogId(),  searchData.mMsgId);
                }
                if (defaultImplMessage == null) {
                    LogUtils.error(TAG, "startChatBySearch defaultImplMessage is null."+searchData.mMsgId + "," + searchData.mUUID);
                    return;
                }

                // The lookup above runs on the worker thread, and the UI launch is posted back to
                // the main thread.
                ApplicationUtil.runOnMain(() -> {
                    startChatForTarget(ctx, ownerUid, targetClass, isPublic, fitsMode, defaultImplMessage, searchWord, searchData);
                });
            }
        }.start();
    }

    public static void startChatByMsg(final long ownerUid, @NonNull final BaseUI activity, @NonNull String dialogId, final long msgId) {
        if (activity == null || TextUtils.isEmpty(dialogId)) {
            LogUtils.error(TAG, "startChartByMsg activity == null || TextUtils.isEmpty(dialogId)");
            PopTipUtils.showShortToastRes(R.string.chat_non_accessible);
            return;
        }

        // The loading dialog is dismissed before the worker starts. The finally block below then
        // dismisses the wait dialog on every exit, including the early returns and exceptions.
        activity.dismissLoadingDialog();
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                try {
                    Conversation conversation = ConversationRouter.getInstance(ownerUid).getConversation(dialogId, false);
                    if (conversation == null || conversation.isMessageAvailable()) {
                        LogUtils.error(TAG, "startChartByMsg conversation == null, dialogId: " + dialogId);
                        PopTipUtils.showShortToastRes(R.string.chat_non_accessible);
                        return;
                    }

                    // Fetches the message from the server on the worker thread, so this method
                    // never blocks the UI while waiting for the network.
                    DefaultImplMessage defaultImplMessage = MsgManager.getInstance(ownerUid).getMsgFromServer(dialogId, msgId , null, MsgManager.GetMsgFromServerType.common);
                    if (defaultImplMessage == null) {
                        LogUtils.error(TAG, "startChartByMsg error defaultImplMessage == null, dialogId: " + dialogId + ", msgId: " + msgId);
                        PopTipUtils.showShortToastRes(R.string.chat_non_accessible);
                        return;
                    }

                    if (defaultImplMessage.isDeleted()){
                        LogUtils.error(TAG, "startChartByMsg error defaultImplMessage.isDeleted(), dialogId: " + dialogId + ", msgId: " + msgId);
                        PopTipUtils.showShortToastRes(R.string.chat_non_accessible);
                        return;
                    }

                    // Messages not limited to discussions open in the main chat; the others need
                    // their discussion row first.
                    if (!defaultImplMessage.isShowInDiscussionOnly()){
                        activity.runOnUiThread(() -> openInMain(activity, conversation, msgId));
                    }else{
                        RowDiscussion rowDiscussion = DiscussionManager.getInstance(ownerUid).findDiscussionForMessage(defaultImplMessage);
                        if (rowDiscussion == null) {
                            LogUtils.error(TAG, "startChartByMsg run: error discussion == null, dialogId: " + dialogId + ", msgId: " + msgId);
                            PopTipUtils.showShortToastRes(R.string.chat_non_accessible);
                            return;
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // These shadow the outer msgId and use the IDs carried by the
                                // fetched message itself, including its subId.
                                long msgId = defaultImplMessage.getMsgServerId();
                                long subId = defaultImplMessage.getSubId();
                                // If the user is already in a discussion screen, the new one is
                                // launched in full and the current screen is finished, so the new
                                // discussion replaces it.
                                if( activity instanceof DiscussionActivity) {
                                    DiscussionActivity.launchFull(activity, defaultImplMessage.hashCode(), conversation, rowDiscussion, msgId, subId, null, null, false);
                                    activity.finish();
                                }else{
                                    DiscussionActivity.launchWithSearch(activity, defaultImplMessage.hashCode(), conversation, rowDiscussion, msgId, subId, null, null);

                                }

                            }
                        });
                    }

                } catch (Exception e) {
                    // Any failure during the fetch or routing ends in the same toast shown for
                    // missing conversations or messages.
                    LogUtils.error(TAG, "startChartByMsg click thread run error: " + e.getMessage());
                    PopTipUtils.showShortToastRes(R.string.chat_non_accessible);
                }finally {
                    activity.dismissWaitDialogAsync();
                }
            }
        }.start();
    }

    /**
     * From a DiscussionActivity, this closes the discussion screen and opens the conversation in
     * the MainActivity instance. From any other screen, it starts the chat without animation. Both
     * paths pass a subId of 0, so only the message ID is targeted.
     */
    private static void openInMain(BaseUI activity, Conversation conversation, long msgId){
        if (activity instanceof DiscussionActivity){
            activity.finish();
            MainActivity.getInstance().openConversation(conversation, FitsMode.NORMAL , msgId, 0L , null);
        }else{
            activity.startChatInActivity(MainActivity.class, conversation, FitsMode.NONE_ANIM, msgId, 0L , null);
        }
    }
}
