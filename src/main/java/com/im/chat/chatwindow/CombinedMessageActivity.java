/*
 * Shows one combined message in a full chat window. A caller passes the message to a static launch
 * method, which parks it in a static map under the request code and puts only that code, plus jump
 * and search extras, into the Intent. onCreate looks the message up by that code, resolves its
 * conversation through ConversationRouter, and builds one ChatIntent that feeds both a
 * ChatMainView and a ChatWindowController. Lifecycle callbacks forward to the controller, and
 * onResume registers two conversation listeners that finish the window when their flag is true.
 * onDestroy drops the map entry only when this instance is finishing and still owns it.
 */
package com.im.chat.chatwindow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.zenlenix.database.search.data.SearchData;
import com.im.chat.chatwindow.helper.ChatWindowController;
import com.im.chat.chatwindow.widgets.panels.ChatMainView;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.ttl.MessageTtlManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.observer.DialogChangeListeners;
import com.im.common.activity.ActivityStack;
import com.im.common.activity.BaseUI;
import com.im.common.network.tcp.TcpClient;
import com.lorrotor.ui.fits.FitsMode;
import com.lorrotor.utilities.Utilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CombinedMessageActivity extends BaseUI {

    //启动页面前暂存的消息
    private static final Map<Integer, DefaultImplMessage> pendingMessages = new ConcurrentHashMap<>();

    /**
     * Extra keys carry the simple class name as a prefix, so they never collide with the
     * same-suffixed keys DiscussionActivity uses; the request code under intentKey is the only
     * link to the parked message.
     */
    private static final String intentKey = CombinedMessageActivity.class.getSimpleName() + "_intent";
    private static final String jumpIdKey = CombinedMessageActivity.class.getSimpleName() + "_jump_id";
    private static final String jumpSubIdKey = CombinedMessageActivity.class.getSimpleName() + "_jump_sub_id";
    private static final String searchTextKey = CombinedMessageActivity.class.getSimpleName() + "_search_key";
    private static final String searchDataKey = CombinedMessageActivity.class.getSimpleName() + "_search_data";

    /**
     * Finishes whichever CombinedMessageActivity ActivityStack finds; with none open the call does
     * nothing.
     */
    @UiThread//结束CombinedMessageActivity
    public static void finishCombinedActivity(){
        var activity = ActivityStack.getInstance().findActivity(CombinedMessageActivity.class);

        if (activity == null){
            return;
        }

        activity.finish();//结束该页面
    }

    /**
     * Both listeners stay null until onResume creates them, and releaseResources removes and
     * clears them.
     */
    private DialogChangeListeners.SaveMediaListener sessionRemovedListener;
    private DialogChangeListeners.PinListener sessionClosedListener;

    /**
     * Only a true flag closes the window; the chat id is not compared.
     */
    private void onSessionRemoved(String chatId, boolean isGroupChat) {
        if (isGroupChat) {//为true时关闭聊天界面
            finish();
        }
    }

    private void onSessionClosed(String chatId, boolean isGroupChat) {
        if (isGroupChat) {
            finish();
        }
    }

    private ChatWindowController chatPresenter;//聊天界面的presenter控制器
    private ChatMainView chatView;//聊天界面的UI界面(各种控件和按钮都放在该界面)
    /**
     * The message this instance took from pendingMessages, compared by identity in onNewIntent and
     * onDestroy to tell whether the map entry under this Intent's code still belongs to this
     * window.
     */
    private DefaultImplMessage shownMessage;

    /**
     * Can run twice, from onPause while finishing and again from onDestroy; the null check makes
     * the second call only clear fields. Listeners are removed before the presenter is destroyed
     * and nulled, because the router key and session name come from the presenter.
     */
    @Override
    protected void releaseResources() {
        if (chatPresenter != null) {
            ConversationRouter.getInstance(chatPresenter.getDialogUserId()).removeListener(chatPresenter.getSessionName(), false, sessionRemovedListener);
            ConversationRouter.getInstance(chatPresenter.getDialogUserId()).removeListener(chatPresenter.getSessionName(), false, sessionClosedListener);
            chatPresenter.onDestroy();
        }

        chatPresenter = null;//置空数据
        chatView = null;
        sessionRemovedListener = null;
        sessionClosedListener = null;
    }

    /**
     * Opens with no jump target and no search, signalled by zero ids and null search values, and
     * with single-top reuse.
     */
    public static void launch(@NonNull Activity callingActivity, int requestCode, @NonNull DefaultImplMessage message) {//启动聊天界面
        launchFull(callingActivity, requestCode, message, 0, 0, null, null, true);
    }

    public static void launchWithSearch(@NonNull Activity callingActivity, int requestCode, @NonNull DefaultImplMessage message, long jumpMsgId, long jumpToSubMsgId, @Nullable String searchKey, @Nullable SearchData searchData) {//创建并启动CombinedMessageActivity的intent
        launchFull(callingActivity, requestCode, message, jumpMsgId, jumpToSubMsgId, searchKey, searchData, true);
    }

    /**
     * Throws through Utilities.checkArgument when the caller is destroyed or finishing. A second
     * launch with the same request code replaces the earlier parked message, so a window still
     * open under that code no longer matches its entry by identity.
     */
    public static void launchFull(@NonNull Activity callingActivity, int requestCode, @NonNull DefaultImplMessage message, long jumpMsgId, long jumpToSubMsgId, @Nullable String searchKey, @Nullable SearchData searchData, boolean singleTop) {//创建并启动CombinedMessageActivity的intent
        Utilities.checkArgument(!callingActivity.isDestroyed() && !callingActivity.isFinishing(), "invalid activity.");

        //暂存到map中

        pendingMessages.put(requestCode, message);
        Intent intent = new Intent(callingActivity, CombinedMessageActivity.class);
        // With single-top, a launch while this activity is on top arrives in onNewIntent instead
        // of creating an instance.
        if (singleTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        // Only the request code travels in the Intent, so the message must already be in
        // pendingMessages before startActivity runs.
        intent.putExtra(intentKey, requestCode);

        intent.putExtra(jumpIdKey, jumpMsgId);
        intent.putExtra(jumpSubIdKey, jumpToSubMsgId);
        intent.putExtra(searchTextKey, searchKey);
        intent.putExtra(searchDataKey, searchData);

        callingActivity.startActivity(intent);
    }

    @Override
    public ChatWindowController getChatHelper() {
        return chatPresenter;
    }

    @Nullable
    @Override
    public String getChatId() {
        // Falls back to an empty string before onCreate builds the presenter or after
        // releaseResources clears it.
        return chatPresenter != null ? chatPresenter.getSessionName() : "";
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return chatPresenter != null ? chatPresenter.getSessionType() : SessionTypeEnum.None;
    }

    @Override
    protected boolean enableFitsInternal() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The controller handles the back press first; the default back behaviour runs only when
        // it returns false.
        if (!chatPresenter.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //从intent中获取相关信息
        int messageKey = getIntent().getIntExtra(intentKey, -1);//获取系统中相关信息
        // Kept until the window finishes, so recreation with the same Intent finds it again.
        DefaultImplMessage message = pendingMessages.get(messageKey);//获取待发消息
        //如果待发消息为空，则结束该页面
        if (message == null) {//待发消息为空
            // A missing entry, such as an Intent without the code so the default -1 is looked up,
            // ends the window before any view is built.
            finish();//结束该界面
            return;
        }
        shownMessage = message;
        // The conversation is looked up under the message's own user id and dialog id; a null
        // result also finishes the window.
        var conversation = ConversationRouter.getInstance(message.userId).getConversation(message.getDialogId(), false);

        if (conversation == null) {
            finish();
            return;
        }

        //处理阅后即焚消息
        if (conversation.getUnreadMentionCount() > 0 && message.getSessionType() == SessionTypeEnum.P2P.getValue() && message.getTtl() > 0) {
            // Runs only when the conversation has unread mentions, the message is P2P and its TTL
            // is positive; the range starts and ends at this message's server id and is stamped
            // with that user's server time from TcpClient.
            MessageTtlManager.getInstance(conversation.getUserId()).processTtlRange(conversation.getNormalizedDialogId(), message.getMsgServerId(), message.getMsgServerId(), TcpClient.getInstance(conversation.getUserId()).getServerTime(), false, false);
        }

        // The message rides along as quotedMessage, and this one ChatIntent goes to both the view
        // and the controller so they read the same parameters.
        var chatParam = new ChatWindowFragment.ChatIntent();

        chatParam.conversation = conversation;
        chatParam.fitsMode = FitsMode.NORMAL;
        chatParam.quotedMessage = message;

        // Missing extras default to 0 for the ids and null for the search values, which is what
        // launch passes.
        chatParam.jumpMsgId = getIntent().getLongExtra(jumpIdKey, 0);
        chatParam.jumpSubId = getIntent().getLongExtra(jumpSubIdKey, 0);
        chatParam.searchKey = getIntent().getStringExtra(searchTextKey);
        chatParam.searchData = (SearchData) getIntent().getSerializableExtra(searchDataKey);

        chatView = new ChatMainView(this, chatParam);//设置该界面展示的UI
        chatPresenter = new ChatWindowController(this, chatView, chatParam);//设置聊天界面presenter控制器

        setContentView(chatView);//设置聊天界面的View视图样式
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // If the code in the new Intent maps to the very message object shown here, the repeat is
        // ignored; a different message, or a vanished entry giving null, restarts a copy of the
        // Intent.
        if (pendingMessages.get(intent.getIntExtra(intentKey, -1)) == shownMessage) return;
        // A reused instance hands the new message to a fresh instance, which picks it up in onCreate.
        Intent fresh = new Intent(intent);
        // Dropping single-top makes the restart build a separate instance rather than routing back
        // into this onNewIntent.
        fresh.removeFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(fresh);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getIntent still returns the launching Intent, since onNewIntent never calls setIntent.
        int messageKey = getIntent().getIntExtra(intentKey, -1);
        // The entry is removed only when the window is really finishing, not being recreated, and
        // only if it still holds this instance's message, so a later launch reusing the code keeps
        // its own entry.
        if (isFinishing() && pendingMessages.get(messageKey) == shownMessage) {
            pendingMessages.remove(messageKey);
        }
        releaseResources();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (chatPresenter != null) {
            chatPresenter.onPause();
        }
        // While finishing, resources are released here, before onDestroy.
        if (isFinishing()) {
            releaseResources();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The removed listener is registered with the router on every resume, while the closed
        // listener is registered only on the first resume, when it is created.
        if (sessionRemovedListener == null) {
            sessionRemovedListener = (s, prev) -> onSessionRemoved(s, prev);
        }

        ConversationRouter.getInstance(chatPresenter.getDialogUserId()).queryConversationList(chatPresenter.getSessionName(), false, sessionRemovedListener);

        if (sessionClosedListener == null) {
            sessionClosedListener = (s, prev) -> onSessionClosed(s, prev);
            ConversationRouter.getInstance(chatPresenter.getDialogUserId()).queryConversationList(chatPresenter.getSessionName(), false, sessionClosedListener);
        }

        if (chatPresenter != null) {
            chatPresenter.onResume();
        }
    }

    @Override
    protected void onStop() {
        // The controller stops before super.onStop.
        if (chatPresenter != null) {
            chatPresenter.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onSwipeFinish() {
        super.onSwipeFinish();
        finish();
    }
}
