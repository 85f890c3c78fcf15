/*
 * Opens a discussion thread of a conversation in a full chat window. A caller passes the
 * Conversation and its RowDiscussion to a static launch method, which parks them as a Pair in a
 * static map under the request code and sends only that code with jump and search extras. onCreate
 * retrieves the pair, builds a ChatIntent shared by ChatMainView and ChatWindowController, seeds a
 * per-discussion AuxiliaryStorage with the discussion's max checked message id, and subscribes a
 * DiscussionEventListener to a receipt event. Lifecycle callbacks forward to the controller.
 * onDestroy removes the listeners and the subscription, then drops the map entry only when
 * finishing and still owned.
 */
package com.im.chat.chatwindow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.BaseActivity;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowDiscussion;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.KeyboardUtils;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.message.AuxiliaryStorage;
import com.im.chat.chatwindow.helper.ChatWindowController;
import com.im.chat.chatwindow.widgets.panels.ChatMainView;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.observer.DialogChangeListeners;
import com.im.common.activity.BaseUI;
import com.lorrotor.ui.fits.FitsMode;
import com.lorrotor.utilities.Utilities;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 讨论组聊天界面Activity
 */
public class DiscussionActivity extends BaseUI {

    //保存进入讨论组时的跳转消息id、searchKey和待发消息等
    private static final String intentKey = DiscussionActivity.class.getSimpleName() + "_intent";

    /**
     * The class-name prefix keeps these extras apart from CombinedMessageActivity's keys, which
     * share the same suffixes.
     */
    private static final String jumpIdKey = DiscussionActivity.class.getSimpleName() + "_jump_id";
    private static final String jumpSubIdKey = DiscussionActivity.class.getSimpleName() + "_jump_sub_id";
    private static final String searchTextKey = DiscussionActivity.class.getSimpleName() + "_search_key";
    private static final String searchDataKey = DiscussionActivity.class.getSimpleName() + "_search_data";

    //用于跳转到讨论组时暂存讨论组对话
    private static final Map<Integer, Pair<Conversation, RowDiscussion>> pendingDiscussions = new ConcurrentHashMap<>();


    private ChatWindowController chatPresenter;//聊天界面的presenter控制器
    private ChatMainView chatView;//聊天界面的UI界面(各种控件和按钮都放在该界面)
    private DialogChangeListeners.SaveMediaListener sessionRemovedListener;
    private DialogChangeListeners.PinListener sessionClosedListener;
    /**
     * The pair taken from pendingDiscussions, kept so onDestroy can tell by identity whether the
     * map entry under this Intent's code still belongs to this instance; null when onCreate found
     * no pair.
     */
    private Pair<Conversation, RowDiscussion> shownPair;

    /**
     * Builds the Depot key for this discussion's storage: the normalized dialog id, followed by
     * _discussion_ and the minimum read message id when a discussion is set. For example, dialog
     * id d1 with minimum id 42 gives d1_discussion_42, and without a discussion the key is just
     * d1.
     */
    private String buildDiscussionKey(@NonNull ChatWindowFragment.ChatIntent msgIntent) {
        String key = msgIntent.conversation.getNormalizedDialogId();
        var discussion = msgIntent.getDiscussion();

        if (discussion != null) {
            key += "_discussion_" + discussion.getMinReadMessageId();
        }
        return key;
    }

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

    /**
     * Closes the window whatever the event carries; the event argument is not read.
     */
    void finishOnReceipt(EventBus.Event event) {
        finish();
    }


    public static void launch(@NonNull Activity callingActivity, int requestCode, @NonNull Conversation discussion, @NonNull RowDiscussion ref) {//启动讨论组则调用该方法
        launchFull(callingActivity, requestCode, discussion, ref, 0, 0, null, null, true);
    }

    public static void launchWithSearch(@NonNull Activity callingActivity, int requestCode, @NonNull Conversation discussion, @NonNull RowDiscussion ref, long jumpMsgId, long jumpToSubMsgId, @Nullable String searchKey, @Nullable SearchData searchData) {//创建并启动DiscussionActivity的intent
        launchFull(callingActivity, requestCode, discussion, ref, jumpMsgId, jumpToSubMsgId, searchKey, searchData, true);
    }

    /**
     * A destroyed or finishing caller makes the launch return silently rather than throw, as
     * CombinedMessageActivity does. Null arguments still throw, and the call must be made on the
     * main thread.
     */
    public static void launchFull(@NonNull Activity callingActivity, int requestCode, @NonNull Conversation discussion, @NonNull RowDiscussion ref, long jumpMsgId, long jumpToSubMsgId, @Nullable String searchKey, @Nullable SearchData searchData, boolean singleTop) {//创建并启动DiscussionActivity的intent
        //异常阻止
        if (callingActivity.isDestroyed() || callingActivity.isFinishing()) {
            return;
        }

        Objects.requireNonNull(discussion, "conversation is null.");
        Objects.requireNonNull(ref, "discussion is null.");

        Utilities.assertMainThread();

        // Replaces any pair parked earlier under the same request code.
        pendingDiscussions.put(requestCode, Pair.create(discussion, ref));

        Intent intent = new Intent(callingActivity, DiscussionActivity.class);

        if (singleTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        //传入相关的Intent信息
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

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * True only when the global BaseActivity.instance is a DiscussionActivity and this window's
     * discussion has the given minimum read message id. The type check looks at that global
     * instance, while the id check reads this window's view.
     */
    public boolean isCurrentDiscussion(long minMessageId) {
        if (!(BaseActivity.instance instanceof DiscussionActivity)) {
            return false;
        }

        return chatView.getChatIntent().discussion != null && chatView.getChatIntent().discussion.getMinReadMessageId() == minMessageId;
    }

    @Override
    public void onBackPressed() {
        if (!chatPresenter.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取各种参数
        int messageKey = getIntent().getIntExtra(intentKey, -1);
        // Kept until the window finishes, so recreation with the same Intent finds it again.
        Pair<Conversation, RowDiscussion> pair = pendingDiscussions.get(messageKey);//获取跳转到讨论组的信息
        // Assigned before the null check, so a failed lookup leaves shownPair null.
        shownPair = pair;

        //如果不存在讨论组关联信息则直接结束该Activity
        if (pair == null) {
            // Without a parked pair, for example an Intent with no code so the default -1 is
            // looked up, the window closes before building any view.
            finish();
            return;
        }

        var chatParam = new ChatWindowFragment.ChatIntent();

        chatParam.conversation = pair.first;
        chatParam.fitsMode = FitsMode.NORMAL;
        chatParam.discussion = pair.second;

        // Missing extras default to 0 for the ids and null for the search values, which is what
        // launch passes.
        chatParam.jumpMsgId = getIntent().getLongExtra(jumpIdKey, 0);
        chatParam.jumpSubId = getIntent().getLongExtra(jumpSubIdKey, 0);
        chatParam.searchKey = getIntent().getStringExtra(searchTextKey);
        chatParam.searchData = (SearchData) getIntent().getSerializableExtra(searchDataKey);

        chatView = new ChatMainView(this, chatParam);//获取聊天界面的UI页面并传入参数
        chatPresenter = new ChatWindowController(this, chatView, chatParam);//获取聊天界面的presenter监听器

        // The user id is narrowed to int for the Depot lookup, and the key from buildDiscussionKey
        // gives each discussion of a dialog its own storage, seeded with the discussion's max
        // checked message id.
        AuxiliaryStorage depot = Depot.getAs((int) chatParam.conversation.getUserId(), buildDiscussionKey(chatParam));
        depot.setMaxReadId(pair.second.getMaxCheckedMessageId());

        setContentView(chatView);//设置控制器及控制器对应的view视图

        // Subscribed with the class name as its tag, which onDestroy uses to unsubscribe.
        EventBus.getInstance().subscribe("event.receipt_remind_them", DiscussionActivity.class.getName(), false, new DiscussionEventListener(this));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The soft keyboard is hidden while the window goes away.
        KeyboardUtils.hideSoftInput(getWindow());

        if (chatPresenter != null) {
            // Listeners are removed through the router for getSessionKey, the same key onResume
            // registered them under, and before the presenter is destroyed and nulled.
            ConversationRouter.getInstance(chatPresenter.getSessionKey()).removeListener(chatPresenter.getSessionName(), false, sessionRemovedListener);
            ConversationRouter.getInstance(chatPresenter.getSessionKey()).removeListener(chatPresenter.getSessionName(), false, sessionClosedListener);
            chatPresenter.onDestroy();
        }

        chatPresenter = null;
        chatView = null;
        sessionRemovedListener = null;
        sessionClosedListener = null;

        EventBus.getInstance().unsubscribe("event.receipt_remind_them", DiscussionActivity.class.getName());

        // Removed only when truly finishing and the entry is still the pair this instance showed,
        // so a newer launch reusing the code keeps its pair.
        int messageKey = getIntent().getIntExtra(intentKey, -1);
        if (isFinishing() && pendingDiscussions.get(messageKey) == shownPair) {
            pendingDiscussions.remove(messageKey);
        }

    }

    @Override
    protected void onPause() {
        // The controller pauses before super.onPause, and nothing is released early while
        // finishing.
        if (chatPresenter != null) {
            chatPresenter.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both listeners are created once and then registered with the router again on every
        // resume.
        if (sessionRemovedListener == null) {
            sessionRemovedListener = (s, prev) -> onSessionRemoved(s, prev);
        }

        ConversationRouter.getInstance(chatPresenter.getSessionKey()).queryConversationList(chatPresenter.getSessionName(), false, sessionRemovedListener);

        if (sessionClosedListener == null) {
            sessionClosedListener = (s, prev) -> onSessionClosed(s, prev);
        }

        ConversationRouter.getInstance(chatPresenter.getSessionKey()).queryConversationList(chatPresenter.getSessionName(), false, sessionClosedListener);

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
        // A swipe ends the window through the normal finish path, so onDestroy cleanup still runs.
        super.onSwipeFinish();
        finish();
    }
}
