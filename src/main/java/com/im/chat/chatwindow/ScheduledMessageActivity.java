/*
 * Hosts a chat window in history mode for one conversation. Callers put the Conversation in a
 * static map under a key of their choosing and pass that key, plus jump and search extras, in the
 * intent. onCreate takes the entry out, builds a ChatIntent and wires a ChatMainView to a
 * ChatWindowController. The controller then receives the back, pause, resume, stop and destroy
 * events. Each resume hands two listeners to ConversationRouter queries for the session, and
 * either listener finishes the activity when told the session is empty.
 */
package com.im.chat.chatwindow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.search.data.SearchData;
import com.im.chat.chatwindow.helper.ChatWindowController;
import com.im.chat.chatwindow.widgets.panels.ChatMainView;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.observer.DialogChangeListeners;
import com.im.common.activity.BaseUI;
import com.lorrotor.ui.fits.FitsMode;
import com.lorrotor.utilities.Utilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScheduledMessageActivity extends BaseUI {
    private static final String extraIntentKey = ScheduledMessageActivity.class.getSimpleName() + "_intent";
    private static final String extraJumpIdKey = ScheduledMessageActivity.class.getSimpleName() + "_jump_id";
    private static final String extraJumpSubIdKey = ScheduledMessageActivity.class.getSimpleName() + "_jump_sub_id";
    private static final String extraSearchKey = ScheduledMessageActivity.class.getSimpleName() + "_search_key";
    private static final String extraSearchData = ScheduledMessageActivity.class.getSimpleName() + "_search_data";

    /**
     * The Conversation is never put in the intent; it waits here from startInternal until onCreate
     * removes it. An entry whose activity is never created stays in the map.
     */
    private static final Map<Integer, Conversation> conversationCache = new ConcurrentHashMap<>();

    private ChatWindowController helper;
    private ChatMainView mainView;

    /**
     * A plain open with no jump target or search, always single-top.
     */
    public static void start(@NonNull Activity activity, int key, @NonNull Conversation conversation) {
        startInternal(activity, key, conversation, 0, 0, null, null, true);
    }

    public static void startWithSearch(@NonNull Activity activity, int key, @NonNull Conversation conversation, long jumpMsgId, long jumpSubId, @Nullable String searchKey, @Nullable SearchData searchData) {
        startInternal(activity, key, conversation, jumpMsgId, jumpSubId, searchKey, searchData, true);
    }

    public static void startInternal(@NonNull Activity activity, int key, @NonNull Conversation conversation, long jumpMsgId, long jumpSubId, @Nullable String searchKey, @Nullable SearchData searchData, boolean singleTop) {
        // Fails fast if the launching activity is going away, before anything is written to the
        // cache.
        Utilities.checkArgument(!activity.isDestroyed() && !activity.isFinishing(), "invalid activity.");
        // Reusing a key before the previous launch's onCreate runs replaces its pending
        // conversation.
        conversationCache.put(key, conversation);
        Intent intent = new Intent(activity, ScheduledMessageActivity.class);
        if (singleTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.putExtra(extraIntentKey, key);
        intent.putExtra(extraJumpIdKey, jumpMsgId);
        intent.putExtra(extraJumpSubIdKey, jumpSubId);
        intent.putExtra(extraSearchKey, searchKey);
        intent.putExtra(extraSearchData, searchData);
        activity.startActivity(intent);
    }

    @Override
    public ChatWindowController getChatHelper() {
        return this.helper;
    }

    @Override
    public @Nullable String getChatId() {
        // Returns an empty id while no controller exists, for example after onDestroy has cleared
        // it.
        return this.helper != null ? this.helper.getSessionName() : "";
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return this.helper != null ? this.helper.getSessionType() : SessionTypeEnum.None;
    }

    @Override
    protected boolean enableFitsInternal() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The controller gets the first chance to handle back, and the activity closes normally
        // only when it returns false.
        if (!this.helper.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1. With no cached entry under the key, for example after process
        // recreation emptied the static map, the activity finishes without building a view.
        int key = getIntent().getIntExtra(extraIntentKey, -1);
        Conversation conversation = conversationCache.get(key);
        // Removed at once so each cache entry serves exactly one creation.
        conversationCache.remove(key);
        if (conversation == null) {
            finish();
            return;
        }
        ChatWindowFragment.ChatIntent i = new ChatWindowFragment.ChatIntent();
        i.conversation = conversation;
        i.fitsMode = FitsMode.NORMAL;
        // History mode is set here, while TopicActivity instead sets a storage key.
        i.isHistoryMode = true;
        i.jumpMsgId = getIntent().getLongExtra(extraJumpIdKey, 0);
        i.jumpSubId = getIntent().getLongExtra(extraJumpSubIdKey, 0);
        i.searchKey = getIntent().getStringExtra(extraSearchKey);
        i.searchData = (SearchData) getIntent().getSerializableExtra(extraSearchData);
        mainView = new ChatMainView(this, i);
        helper = new ChatWindowController(this, mainView, i);
        setContentView(mainView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.helper != null) {
            // Both listeners go to queryUnreadCount before the controller is destroyed. Afterwards
            // all four fields are nulled, so a later onResume would create new listeners.
            ConversationRouter.getInstance(this.helper.getSessionKey())
                    .queryUnreadCount(this.helper.getSessionName(), false, this.sessionClosedListener);
            ConversationRouter.getInstance(this.helper.getSessionKey())
                    .queryUnreadCount(this.helper.getSessionName(), false, this.sessionRemovedListener);
            this.helper.onDestroy();
        }
        this.helper = null;
        this.mainView = null;
        this.sessionClosedListener = null;
        this.sessionRemovedListener = null;
    }

    @Override
    protected void onPause() {
        // The controller pauses before super.onPause, while in onResume it resumes after super.
        if (this.helper != null) {
            this.helper.onPause();
        }
        super.onPause();
    }

    private DialogChangeListeners.SaveMediaListener sessionClosedListener;

    /**
     * Finishes when the router reports the session empty, without checking the session id.
     */
    private void onSessionClosed(String sessionId, boolean empty) {
        if (empty) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each listener is created once and reused on every resume, so each query receives the
        // same instance.
        if (this.sessionClosedListener == null) {
            this.sessionClosedListener = this::onSessionClosed;
        }
        ConversationRouter.getInstance(this.helper.getSessionKey())
                .queryConversationList(this.helper.getSessionName(), false, this.sessionClosedListener);

        if (this.sessionRemovedListener == null) {
            this.sessionRemovedListener = this::onSessionRemoved;
        }
        ConversationRouter.getInstance(this.helper.getSessionKey())
                .queryConversationList(this.helper.getSessionName(), false, this.sessionRemovedListener);

        if (this.helper != null) {
            this.helper.onResume();
        }
    }

    @Override
    protected void onStop() {
        if (this.helper != null) {
            this.helper.onStop();
        }
        super.onStop();
    }

    private void onSessionRemoved(String s, boolean empty) {
        if (empty) {
            finish();
        }
    }

    private DialogChangeListeners.PinListener sessionRemovedListener;

    @Override
    protected void onSwipeFinish() {
        super.onSwipeFinish();
        // Finishes explicitly after the base class's swipe handling.
        finish();
    }
}
