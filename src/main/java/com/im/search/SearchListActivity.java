/*
 * Runs a search within one conversation and hands the work to a SearchListView. start caches the
 * given messages for ListSearchTask and passes the dialog id, query and a filter copy in the
 * intent. onCreate resolves the root conversation, applies the secure-window flag from it and
 * keeps it up to date through onTrustedChanged. Back returns RESULT_CANCELED and the cancel action
 * returns RESULT_OK to the caller.
 */
package com.im.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenlenix.database.Conversation;
import com.im.R;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.chat.recent.observer.DialogChangeListeners;
import com.im.common.activity.BaseUI;
import com.im.common.ktx.CommonExtKt;
import com.im.main.CurrentUser;
import com.im.search.model.SearchFilter;

import im.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个会话搜索
 */
public class SearchListActivity extends BaseUI implements DialogChangeListeners.TrustedListener {

    public static final int REQUEST_SEARCH = 1000;
    private static final String EXTRA_SEARCH_FILTER = "searchFilter";

    private SearchListView listView;
    private String dialogId;

    /**
     * The filter is copied before its dialog id list is emptied, so the caller's own filter keeps
     * its dialog ids.
     */
    public static void start(Activity activity, @NonNull String dialogId, String query, SearchFilter filter, List<Message> messages) {
        ListSearchTask.setCachedMessages(messages);

        Intent intent = new Intent(activity, SearchListActivity.class);
        intent.putExtra("dialog_id", dialogId);
        intent.putExtra("key", query);
        SearchFilter f = filter.copy();
        f.setDialogIds(new ArrayList<>());
        intent.putExtra(EXTRA_SEARCH_FILTER, f);
        activity.startActivityForResult(intent, REQUEST_SEARCH);
    }

    @Override
    public void onTrustedChanged(String dialogId, boolean trusted) {
        // Reapplies the secure-window flag whenever the trusted state is reported.
        CommonExtKt.setSecureFlag(this, trusted);
    }

    private void finishWithOk() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_list_layout);
        listView = findViewById(R.id.search_list_view);
        String dialogId = getIntent().getStringExtra("dialog_id");
        // Without a dialog id there is nothing to search, so the screen closes at once.
        if (TextUtils.isEmpty(dialogId)) {
            finish();
            return;
        }
        Conversation dialog = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(dialogId, false);
        // Topic conversations resolve to their root; when there is none, the conversation itself
        // serves as the root.
        Conversation rootSession = RecentConversationKt.resolveRootConversation(dialog);
        if (rootSession == null) {
            rootSession = dialog;
        }
        // This field keeps the root's id for the calls here and in onDestroy, while the list view
        // below is set up with the original conversation.
        this.dialogId = rootSession.getNormalizedDialogId();
        // The secure flag is set from the root's state, so a topic follows its parent
        // conversation.
        CommonExtKt.setSecureFlag(this, RecentConversationKt.isStatusBit14Clear(rootSession));
        ConversationRouter.getConversationStore(dialog.getUserId()).queryConversationList(this.dialogId, true, this);
        String query = getIntent().getStringExtra("key");
        SearchFilter filter = (SearchFilter) getIntent().getSerializableExtra(EXTRA_SEARCH_FILTER);
        listView.setOnBackListener(() -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        listView.setOnCancelListener(this::finishWithOk);
        listView.setup(dialog, query, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the current user's store and the root dialog id saved in onCreate.
        ConversationRouter.getConversationStore(CurrentUser.getUserId()).queryUnreadCount(dialogId, true, this);
    }
}
