/*
 * Opens a chat window limited to one topic of a conversation. startInternal checks its inputs on
 * the main thread and parks the conversation and topic name in a static map, keyed by the
 * launching activity's hash code. It passes that key, plus jump and search extras, in the intent.
 * onCreate removes the pair and uses the topic name as the ChatIntent storage key for a new
 * ChatMainView and ChatWindowController.
 */
package com.im.chat.chatwindow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.search.data.SearchData;
import com.im.chat.chatwindow.helper.ChatWindowController;
import com.im.chat.chatwindow.widgets.panels.ChatMainView;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.common.activity.BaseUI;
import com.lorrotor.ui.fits.FitsMode;
import com.lorrotor.utilities.Utilities;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class TopicActivity extends BaseUI {
    private static final String extraIntentKey = TopicActivity.class.getSimpleName() + "_intent";
    private static final String extraJumpIdKey = TopicActivity.class.getSimpleName() + "_jump_id";
    private static final String extraJumpSubIdKey = TopicActivity.class.getSimpleName() + "_jump_sub_id";
    private static final String extraSearchKey = TopicActivity.class.getSimpleName() + "_search_key";
    private static final String extraSearchData = TopicActivity.class.getSimpleName() + "_search_data";

    /**
     * Holds pending conversation and topic pairs between startInternal and onCreate; each entry is
     * removed when it is read.
     */
    private static Map<Integer, Pair<Conversation, String>> conversationTopics = new ConcurrentHashMap<>();

    private ChatWindowController helper;
    private ChatMainView mainView;

    @Deprecated
    public static void start(@NonNull Activity activity, @NonNull Conversation conversation, @NonNull String topicName) {
        // Never single-top, with no jump target or search.
        startInternal(activity, conversation, topicName, 0, 0, null, null, false);
    }

    @Deprecated
    public static void startInternal(@NonNull Activity activity, @NonNull Conversation conversation, @NonNull String topicName, long jumpMsgId, long jumpSubId, @Nullable String searchKey, @Nullable SearchData searchData, boolean singleTop) {
        Utilities.checkArgument(!activity.isDestroyed() && !activity.isFinishing(), "invalid activity.");
        Objects.requireNonNull(conversation, "conversation is null.");
        Utilities.checkArgument(!TextUtils.isEmpty(topicName), "topic name is empty");
        Utilities.assertMainThread();

        // The key is the caller's hashCode, so a second launch from the same activity before the
        // first onCreate runs overwrites the pending pair.
        int key = activity.hashCode();
        conversationTopics.put(key, Pair.create(conversation, topicName));
        Intent intent = new Intent(activity, TopicActivity.class);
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
        return this.helper != null ? this.helper.getSessionName() : "";
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return this.helper != null ? this.helper.getSessionType() : SessionTypeEnum.None;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key or entry finishes the activity at once, for example after process
        // recreation emptied the static map.
        int key = getIntent().getIntExtra(extraIntentKey, -1);
        Pair<Conversation, String> info = conversationTopics.get(key);
        conversationTopics.remove(key);
        if (info == null) {
            finish();
            return;
        }
        ChatWindowFragment.ChatIntent i = new ChatWindowFragment.ChatIntent();
        i.conversation = info.first;
        i.fitsMode = FitsMode.NORMAL;
        // The topic name becomes the storage key, and isHistoryMode keeps its default, unlike in
        // ScheduledMessageActivity.
        i.storageKey = info.second;
        i.jumpMsgId = getIntent().getLongExtra(extraJumpIdKey, 0);
        i.jumpSubId = getIntent().getLongExtra(extraJumpSubIdKey, 0);
        i.searchKey = getIntent().getStringExtra(extraSearchKey);
        i.searchData = (SearchData) getIntent().getSerializableExtra(extraSearchData);
        mainView = new ChatMainView(this, i);
        helper = new ChatWindowController(this, mainView, i);
        setContentView(mainView);
    }

    @Override
    protected void onPause() {
        // This class forwards only pause and stop to the controller, each before the matching
        // super call.
        if (this.helper != null) {
            this.helper.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (this.helper != null) {
            this.helper.onStop();
        }
        super.onStop();
    }
}
