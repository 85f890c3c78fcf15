/*
 * Screen with a search input, a cancel button and a selectable contact list under a toolbar whose
 * right-hand action reads Done. onCreate handles the launch intent, inflates the layout, binds the
 * views, enables swipe and records the current user id in accountId. It then builds the toolbar
 * and list and finally starts a background task tagged TASK_TAG. The soft keyboard is hidden both
 * on finish and on destroy.
 */
package com.im.setting.dataManager.indexman;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.KeyboardUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.message.pinMsg.pinlist.search.SearchInputView;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.view.tintview.TintTextView;
import com.im.main.CurrentUser;
import com.im.search.ContactSelectableAdapter;

public class IndexChatSelectActivity extends BaseUI {
    private ContactSelectableAdapter searchAdapter;
    @BindView(R.id.index_chat_select_input)
    SearchInputView mSearchEdit;

    @BindView(R.id.index_chat_select_cancel)
    TintTextView mSearchCancel;

    @BindView(R.id.index_chat_select_rv)
    RecyclerView mChatRv;

    private static final String TASK_TAG = "INDEX_MAN_TP";

    /**
     * Called from onCreate before setContentView and ButterKnife.bind, and again from onNewIntent,
     * so the bound views are still null on the first call.
     */
    private void handleIntent(Intent intent) {

    }


    /**
     * Started last in onCreate, after the views and adapter exist, as a TaskRunner.ThreadTask
     * carrying TASK_TAG.
     */
    private void startIndexTask() {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {

            }
        }.setTag(TASK_TAG).start();
    }

    private void initViews() {
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        ((TextView) getToolbar().findViewById(R.id.tv_toolbar_title)).setText(R.string.index_message_heavy_chat);
        TintTextView rightClickable = getToolbar().findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        rightClickable.setText(R.string.done);
        // Taps reach onDoneClicked through DebouncedClickListener's onSafeClick rather than
        // onClick.
        rightClickable.setOnClickListener(new DebouncedClickListener<Object>() {
            @Override
            protected void onSafeClick(View v) {
                onDoneClicked();
            }
        });
        mChatRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        searchAdapter = new ContactSelectableAdapter();
        mChatRv.setAdapter(searchAdapter);
    }

    private void onDoneClicked() {

    }

    /**
     * Uses an explicit intent with no flags, so the context should be an Activity; starting from a
     * non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
     */
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, IndexChatSelectActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        // Hidden before super.finish while the window is still attached; onDestroy hides it again.
        KeyboardUtils.hideSoftInput(getWindow());
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        setContentView(R.layout.activity_indexed_man_chat_select);
        // Must follow setContentView, since the binding looks views up under the window's decor
        // view and fails on a missing one.
        ButterKnife.bind(this);
        setSwipeable(true);
        accountId = CurrentUser.getUserId();
        initViews();
        startIndexTask();
    }

    @Override
    protected void onDestroy() {
        KeyboardUtils.hideSoftInput(getWindow());
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
