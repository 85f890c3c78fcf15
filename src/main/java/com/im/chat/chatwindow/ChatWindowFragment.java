/*
 * Hosts one chat window as a fragment. The constructors pack the conversation and the jump or
 * search target into a ChatIntent, and onCreateView hands that intent to a ChatMainView and a
 * ChatWindowController, then drops its own reference. From then on, lifecycle, back-key, keyboard
 * and jump requests are forwarded to the controller while it is non-null. Creating the view also
 * pushes a history entry with stack id 2 under the conversation's user id. It registers two dialog
 * listeners and a lock listener, each finishing the fragment when called with true; onDestroy
 * unregisters them and onFragmentFinish removes the history entry.
 */
package com.im.chat.chatwindow;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zenlenix.BaseActivity;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowDiscussion;
import com.zenlenix.database.RowQRKeyword;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.controller.message.MessageStorage;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.helper.ChatWindowController;
import com.im.chat.chatwindow.widgets.panels.ChatMainView;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.observer.DialogChangeListeners;
import com.im.chat.signal.SignalManager;
import com.im.common.activity.BaseUI;
import com.im.setting.screenlock.LockManager;
import com.lorrotor.ui.VFragment;
import com.lorrotor.ui.fits.FitsMode;
import com.lorrotor.utilities.SilenceVideoPlayer;

import app.history.HistoryStack;
import app.history.HistoryStackManager;
import app.history.StackSaveable;

import java.util.HashMap;

/**
 * 功能描述：对话Fragment
 */
public class ChatWindowFragment extends VFragment implements StackSaveable {

    /**
     * Carries what a window is opened with and derives its modes from three inputs: a non-null
     * discussion means discussion/comment mode, a non-null quotedMessage means read-only mode, and
     * fitsMode SCALE_MIN means floating/preview mode; several getters are aliases of the same
     * test.
     */
    public static class ChatIntent {
        @NonNull
        public Conversation conversation;
        @Nullable
        public SearchData searchData;
        /**
         * Only the first fragment constructor sets jumpMsgId and jumpSubId, so the search
         * constructor leaves both at 0.
         */
        public long jumpMsgId;
        public long jumpSubId;
        @Nullable
        public String searchKey;
        public FitsMode fitsMode;
        @Nullable
        public RowDiscussion discussion;
        public String storageKey;

        public RowDiscussion getDiscussion() {
            return discussion;
        }

        public long getDiscussId() {
            // Despite its name this yields the discussion's minimum read message id, falling back
            // to -1 when there is no discussion.
            return discussion == null ? -1 : discussion.getMinReadMessageId();
        }

        /**
         * A discussion takes precedence; every other window is NORMAL, including history and
         * read-only ones.
         */
        public UiMode.MsgPlaceType getMsgPlaceType() {
            if (discussion != null) {
                return UiMode.MsgPlaceType.DISCUSS;
            }
            return UiMode.MsgPlaceType.NORMAL;
        }

        /**
         * Media opened from the chat are browsed as chat messages: source type 1, as
         * MediaBrowseUtils.createBrowseBean marks them.
         */
        public int getSourceType() {
            return 1;
        }

        public boolean isTemporary() {
            return false;
        }

        /**
         * 是否QuickReply会话
         */
        public boolean isQuickReply() {
            // Needs conversation set; the test is a plain prefix match on the normalized dialog
            // id.
            return conversation.getNormalizedDialogId().startsWith("quick_reply_dialogid_");
        }

        /**
         * Stays false unless a caller sets this public field; isHistory and isSchedule read the
         * same flag.
         */
        public boolean isHistoryMode = false;

        public boolean isHistoryMode() {
            return isHistoryMode;
        }

        public DefaultImplMessage quotedMessage = null;

        public boolean hasQuotedMessage() {
            return quotedMessage != null;
        }

        public RowQRKeyword qrKeyword;

        public RowQRKeyword getQrKeyword() {
            return qrKeyword;
        }

        /**
         * 是否存在QrKeyword
         */
        public boolean hasQrKeyword() {
            return qrKeyword != null;
        }

        /**
         * 放置位置
         */
        public int placeIndex = 0;

        /**
         * 获取Storage key
         */
        public String getStorageKey() {
            // Recomputed on each call from the conversation, discussion, quoted message, history
            // flag and QR keyword, so changing any of those fields changes the key.
            return MessageStorage.getStorageKey(conversation, discussion, quotedMessage, isHistoryMode(), qrKeyword);
        }

        /**
         * 是否为SCALE_MIN模式
         */
        public boolean isScaleMin() {
            // A null fitsMode counts as not SCALE_MIN.
            return fitsMode != null && fitsMode == FitsMode.SCALE_MIN;
        }

        /**
         * 是否带有搜索数据或搜索关键字
         */
        public boolean hasSearch() {
            // Either search data or a keyword alone is enough; an empty keyword string still
            // counts, since only null is tested.
            return searchData != null || searchKey != null;
        }

        /**
         * 是否为PrivateChat
         */
        public boolean isPrivateChat() {
            // Private when the normalized dialog id equals "C-2-" followed by the user id, e.g.
            // user id 42 matches dialog id C-2-42 and nothing else.
            return ("C-2-" + conversation.getUserId()).equals(conversation.getNormalizedDialogId());
        }

        /**
         * 是否为SecretChat
         */
        public boolean isSecretChat() {
            boolean isC5Session = conversation.isChannelC5();
            return isC5Session;
        }

        /**
         * 是否求取入口为讨论组
         */
        public boolean hasDiscuss() {
            return discussion != null;
        }

        /**
         * 是否为favourit会话
         */
        public boolean isFavorite() {
            return ConversationManager.isNsfwBlocked(conversation);
        }

        public boolean isHidden() {
            return conversation.hasFlagBit512();
        }

        public boolean isDiscussion() {
            return hasDiscuss();
        }

        /** A discussion window is the comment thread under a message. */
        public boolean isComment() {
            return hasDiscuss();
        }

        /** 0 outside a discussion: the panels and the quick-reply target take it as a long. */
        public Long getDiscussionId() {
            // Unlike getDiscussId, which reads the minimum read id and falls back to -1, this
            // reads the discussion id and falls back to 0.
            return discussion == null ? Long.valueOf(0L) : discussion.getDiscussionId();
        }

        public boolean isTopic() {
            return conversation.isTopic();
        }

        public boolean isSearchMode() {
            return hasSearch();
        }

        public boolean isHistory() {
            return isHistoryMode;
        }

        /** History mode is the scheduled-messages page (ScheduledMessageActivity). */
        public boolean isSchedule() {
            return isHistoryMode;
        }

        /** A combined message opens as a read-only chat of its quoted message. */
        public boolean isReadOnly() {
            return hasQuotedMessage();
        }

        public boolean isReadOnlyMode() {
            return hasQuotedMessage();
        }

        /** The mini chat window (peek) runs in SCALE_MIN. */
        public boolean isFloatingChat() {
            return isScaleMin();
        }

        public boolean isPreviewMode() {
            return isScaleMin();
        }

        @NonNull
        @Override
        public String toString() {
            // Calls getStorageKey, so logging an intent recomputes the key and needs conversation
            // set.
            return "ChatIntent{" +
                    "conversation=" + conversation +
                    ", searchData=" + searchData +
                    ", jumpMsgId=" + jumpMsgId +
                    ", jumpSubId=" + jumpSubId +
                    ", searchKey='" + searchKey + '\'' +
                    ", fitsMode=" + fitsMode +
                    ", discussion=" + discussion +
                    ", storage_key=" + getStorageKey() +
                    '}';
        }
    }

    /**
     * 核心数据对象
     */
    private final long conversationId;
    /**
     * Valid only between construction and onCreateView, which nulls it after passing it to the
     * view and controller; later code must go through windowHelper.
     */
    private ChatIntent chatIntent;

    /**
     * 关键对象
     */
    private HistoryStack stackEntry;
    /**
     * Null before onCreateView and after onDestroy; most public methods test for this and return
     * quietly or fall back.
     */
    private ChatWindowController windowHelper;//聊天窗口中介

    /**
     * 构造方法Conversation
     */
    public ChatWindowFragment(Conversation conversation, long msgId, long subId, String searchKey, FitsMode fitsMode) {
        chatIntent = new ChatIntent();
        chatIntent.conversation = conversation;
        chatIntent.jumpMsgId = msgId;
        chatIntent.jumpSubId = subId;
        chatIntent.searchKey = searchKey;
        chatIntent.fitsMode = fitsMode;
        // Holds the conversation's user id, which selects the HistoryStackManager,
        // ConversationRouter and SignalManager instances used below.
        conversationId = conversation.getUserId();
    }

    /**
     * 构造方法SearchData
     */
    public ChatWindowFragment(Conversation conversation, @NonNull SearchData searchData, String searchKey, FitsMode fitsMode) {
        chatIntent = new ChatIntent();
        chatIntent.conversation = conversation;
        // Search variant: sets searchData and leaves jumpMsgId and jumpSubId at 0.
        chatIntent.searchData = searchData;
        chatIntent.searchKey = searchKey;
        chatIntent.fitsMode = fitsMode;
        conversationId = conversation.getUserId();
    }

    /**
     * 结束对话
     */
    private void finishOnDialog(String dialogId, boolean state) {
        // Only a true state closes the window; the dialog id is not checked here.
        if (state)
            finishFragment();
    }

    /**
     * 结束对话
     */
    private void finishOnClose(String dialogId, boolean state) {
        if (state)
            finishFragment();
    }

    /**
     * 结束对话
     */
    private void finishOnLock(boolean state) {
        if (state)
            finishFragment();
    }

    public String getDialogId() {
        // Null until onCreateView builds the controller, and again after onDestroy.
        if (windowHelper == null) {
            return null;
        }
        return windowHelper.getSessionName();
    }

    public SessionTypeEnum getSessionType() {
        // Has no null check, so it may only be called while the controller exists.
        return windowHelper.getSessionType();
    }

    public ChatWindowController getWindowHelper() {
        return windowHelper;
    }

    @Override
    public HashMap<String, Object> getSaveStackData() {
        // Before the controller exists there is nothing to record, so null is returned.
        if (windowHelper == null) {
            return null;
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("dialog_id", windowHelper.getSessionName());
        Pair2 msgIds = windowHelper.getStackMsgIds();
        // Every value is stored as a string: without stored ids both become "-1", while ids (123,
        // 4) become "123" and "4".
        if (msgIds == null) {
            data.put("msg_id", String.valueOf(-1));
            data.put("msg_sub_id", String.valueOf(-1));
        } else {
            data.put("msg_id", String.valueOf(msgIds.first));
            data.put("msg_sub_id", String.valueOf(msgIds.second));
        }

        return data;
    }

    @Override
    public int getStackId() {
        // Fixed id 2 tags this fragment's history entries; removeFromStack removes by the same id.
        return 2;
    }

    public void removeFromStack() {
        // Removes by stack id alone, asynchronously, through the same per-user manager
        // onCreateView pushed to.
        HistoryStackManager historyManager = HistoryStackManager.getHistoryManager(conversationId);
        historyManager.removeStackAsync(getStackId());
    }

    /**
     * 跳转到指定消息
     */
    public void jumpToMessage(long msgId, long subId, String searchKey) {
        if (windowHelper == null) {
            LogUtils.debug("ChatActivity", "window helper is null.");
            return;
        }
        // 传入空的关键字，也需要用原来的数据
        if (searchKey == null) {
            searchKey = windowHelper.getSearchKeyword();
        }
        // Only null is replaced; an empty string is passed through as the new keyword.
        windowHelper.updateSessionState(msgId, subId, searchKey);
    }

    /**
     * 更新搜索结果
     */
    public void applySearch(@NonNull SearchData searchData, String searchKey) {
        if (windowHelper == null) {
            LogUtils.debug("ChatActivity", "window helper is null.");
            return;
        }
        windowHelper.updateSearchData(searchData, searchKey);
    }


    @Override
    protected boolean onBackPressed() {
        // With a controller its answer is final and the base handler is not consulted, even when
        // it returns false.
        return windowHelper != null ? windowHelper.onBackPressed() : super.onBackPressed();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull AppCompatActivity activity) {
        // init controller
        ChatMainView mainView = new ChatMainView(activity, chatIntent);
        // The controller gets the same ChatIntent as the view and must exist before the session
        // name is read below.
        windowHelper = new ChatWindowController(this, mainView, chatIntent);
        if (getActivity() instanceof BaseUI) {
            ((BaseUI) getActivity()).onChatOpened(windowHelper.getSessionName());
        }
        // From here the intent lives only in the view and controller.
        chatIntent = null;

        // save history
        stackEntry = new HistoryStack(getStackId(), getSaveStackData()).withData(windowHelper.getSessionName());
        // The pushed entry carries the message ids from getSaveStackData, read right after the
        // controller is built.
        HistoryStack stack = new HistoryStack(getStackId(), getSaveStackData()).withData(windowHelper.getSessionName());
        HistoryStackManager.getHistoryManager(conversationId).pushStack(stack);

        // Each listener is stored in its field as it is created, so onDestroy can pass the very
        // same instance to removeDialogListener.
        ConversationRouter.getInstance(conversationId).addDialogListener(windowHelper.getSessionName(), false,
                dialogFinishListener = (dialogId, state) -> finishOnDialog(dialogId, state));
        //注册对话关闭回调
        ConversationRouter.getInstance(conversationId).addDialogListener(windowHelper.getSessionName(), false,
                dialogCloseListener = (dialogId, state) -> finishOnClose(dialogId, state));
        //监听锁屏
        LockManager.registerListener(lockListener = flag -> finishOnLock(flag));

        return mainView;
    }


    /**
     * 机器不足需要回收资源时
     */
    @Override
    public void onLowMemory() {
        if (windowHelper == null)
            return;
        windowHelper.onLowMemory2();
    }

    /**
     * Fragment销毁取消监听器
     */
    @Override
    protected void onDestroy() {
        // Teardown runs inside try: a failing step skips the steps after it, but the exception is
        // swallowed and the finally block and super.onDestroy still run.
        try {
            SilenceVideoPlayer.ins().unregisterReceiver(getActivity());
            if (getActivity() instanceof BaseActivity) {
                PopTipUtils.dismissDialogForActivity((BaseActivity) getActivity());
            }
            // close signal
            SignalManager.getInstance(conversationId).setCurrentDialogId(null);

            // Unregistering needs the session name, so it happens only while the controller
            // exists, and before windowHelper.onDestroy and the nulling below.
            if (windowHelper != null) {
                // 注销对话监听事件移除
                ConversationRouter.getInstance(conversationId).removeDialogListener(windowHelper.getSessionName(), false, dialogFinishListener);
                //注销对话关闭监听
                ConversationRouter.getInstance(conversationId).removeDialogListener(windowHelper.getSessionName(), false, dialogCloseListener);
                //取消监听锁屏
                LockManager.unregisterListener(lockListener);
                // Clearing the fields drops the lambdas' references to this fragment.
                dialogFinishListener = null;
                dialogCloseListener = null;
                lockListener = null;

                windowHelper.onDestroy();
            }
            windowHelper = null;
        } catch (Exception e) {
        } finally {
            if (getActivity() instanceof BaseUI) {
                ((BaseUI) getActivity()).onChatPaused();
            }
        }
        super.onDestroy();
    }

    /**
     * Finishing, not destroying, is what removes the history entry pushed in onCreateView.
     */
    @Override
    protected void onFragmentFinish() {
        // remove stack
        removeFromStack();
    }

    @Override
    protected void onKeyboardChange(boolean visible, int height) {
        if (windowHelper != null) {
            windowHelper.onKeyboardChange(visible, height);
        }
    }

    /**
     * fragment pause
     */
    @Override
    protected void onPause() {
        // Paired with onResume: the receiver is unregistered here and registered again on resume.
        SilenceVideoPlayer.ins().unregisterReceiver(getActivity());
        if (windowHelper != null) {
            windowHelper.onPause();
        }
        super.onPause();
    }

    /**
     * On Resume
     */
    @Override
    protected void onResume() {
        // When isPaused() is false the method returns at once, skipping the receiver, the
        // controller and super.onResume.
        if (!isPaused()) {
            return;
        }
        SilenceVideoPlayer.ins().registerReceiver(getActivity());
        // A resumed fragment without a controller is finished rather than left empty.
        if (windowHelper != null) windowHelper.onResume();
        else finishFragment();
        super.onResume();
        if (getActivity() instanceof BaseUI) {
            ((BaseUI) getActivity()).onChatClosed();
        }
    }

    /**
     * Fragment上下文参数对象Stop
     */
    @Override
    protected void onStop() {
        if (windowHelper != null) windowHelper.onStop();
        super.onStop();
    }

    /**
     * 对话回调
     */
    private DialogChangeListeners.SaveMediaListener dialogFinishListener;
    /**
     * The three listener fields are set in onCreateView and cleared in onDestroy; they keep the
     * lambdas so unregistering uses identical references.
     */
    private DialogChangeListeners.PinListener dialogCloseListener;
    private LockManager.ModelChangeListener lockListener;
}
