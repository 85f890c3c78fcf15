/*
 * Screen listing archived conversations. onCreate binds the views, builds the toolbar and list,
 * loads the list through ConversationHelper.loadRecentList into mAdapter.replaceData, and
 * registers mConversationListener with the recent updater. Each per-conversation update goes
 * through scheduleRefresh, which queues one message per dialog on mHandler and throttles repeats.
 * refreshConversation then inserts, removes, or rebinds and moves that row. Whenever
 * ConversationHelper.hasPendingUpdates(mFolderId) is false, the listener callbacks finish the
 * screen instead. Edit mode (onTitleChanged / isFolderShowing) drives the bottom action panel,
 * whose button states come from onRecentChatsLoaded. A swipe layout opened by
 * onConversationUpdated and closed by handleBack shows topic details.
 */
package com.im.chat.recent.archive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.recent.ConversationHelper;
import com.im.chat.recent.ConversationItem;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationSwipeLayout;
import com.im.chat.recent.ConversationView;
import com.im.chat.recent.adapter.ArchiveAdapter;
import com.im.chat.topic.ui.TopicTitleView;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.OnConversationActionListener;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.ktx.ContextExtKt;
import com.im.common.util.ViewUtils;
import com.im.main.CurrentUser;
import com.im.main.MainCallbacks;
import com.im.main.MainViewBinder;
import com.im.main.OpenedTopicData;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchiveConversationActivity extends BaseUI implements MainCallbacks {
    /**
     * Minimum gap per dialog between two refreshes. With the last refresh at 1000 ms, an update at
     * 1300 ms (gap 300 ≤ 400) is posted 400 ms later, and one at 1500 ms (gap 500 > 400) is sent
     * at once.
     */
    private static final long DELAY_MS = 400L;

    @BindView(com.dorlalor.im.R.id.recycler_view)
    protected RecyclerView recyclerView;
    @BindView(R.id.edit_mode_v)
    protected ViewGroup mEditModeView;
    @BindView(R.id.edit_mode_title_v)
    protected ViewGroup mEditModeTitleView;
    @BindView(R.id.edit_select_count_tv)
    protected TextView mEditSelectedCountTv;
    @BindView(R.id.read_all_tv)
    protected TextView mReadAllView;
    @BindView(R.id.unarchive_tv)
    protected TextView mArchiveView;
    @BindView(R.id.delete_iv)
    protected TextView mDeleteView;
    @BindView(R.id.main_title)
    protected View mMainTitle;
    @BindView(R.id.top_title_item)
    protected TopicTitleView mTopicTitleLayout;
    @BindView(R.id.swipe_layout)
    protected ConversationSwipeLayout mSwipeLayout;

    private final OpenedTopicData mMenuHelper = new OpenedTopicData();
    private final ArchiveAdapter mAdapter = new ArchiveAdapter(new ArchiveItemListener(this));
    /**
     * Time of the last refreshConversation per normalized dialog id, written at the start of each
     * refresh and read by scheduleRefresh.
     */
    private final Map<String, Long> mLastRefreshTimes = new HashMap<>();
    /**
     * Taken from CurrentUser.getUserId() when the activity object is built and used as the key for
     * hasPendingUpdates.
     */
    private final long mFolderId = CurrentUser.getUserId();

    private LinearLayoutManager mLayoutManager;
    /**
     * Receives list events from the recent updater; every callback except getTitle first checks
     * hasPendingUpdates(mFolderId) and closes the screen when it is false.
     */
    private final ConversationView mConversationListener = new ConversationView() {

        @Override
        public String getTitle() {
            return mAdapter.getFolderName();
        }

        @Override
        public void showLoading() {
            if (!ConversationHelper.hasPendingUpdates(mFolderId)) {
                finish();
            }
        }

        @Override
        public void onItemChanged(Conversation conversation, Integer action) {
            if (ConversationHelper.hasPendingUpdates(mFolderId)) {
                scheduleRefresh(conversation, action);
            } else {
                finish();
            }
        }

        @Override
        public void hideLoading() {
            // On hideLoading the whole list is reloaded rather than patched row by row.
            if (ConversationHelper.hasPendingUpdates(mFolderId)) {
                loadConversations();
            } else {
                finish();
            }
        }
    };

    private void registerListener() {
        ConversationHelper.getRecentUpdater().addListener(mConversationListener);
    }

    private void loadConversations() {
        // The loaded list is handed to setConversations, which replaces all adapter data.
        ConversationHelper.loadRecentList(accountId, mAdapter.getFolderName(),this::setConversations);
    }

    /**
     * The dialog id travels as the "scroll_dialog_id" extra, which onCreate reads to scroll to
     * that row.
     */
    public static void start(Context context, String dialogId) {
        Intent intent = new Intent(context, ArchiveConversationActivity.class);
        intent.putExtra("scroll_dialog_id", dialogId);
        context.startActivity(intent);
    }

    /**
     * The saved offset is only reapplied when the row was the first visible one (first ≥ 0) and
     * moveItem returned true.
     */
    private void moveAndKeepScroll(int srcPosition, Pair<Integer, Integer> scrollPosition) {
        boolean notItemMoved = mAdapter.moveItem(srcPosition);
        if (scrollPosition.first >= 0 && notItemMoved) {
            mLayoutManager.scrollToPositionWithOffset(scrollPosition.first, scrollPosition.second);
        }
    }

    public static void openConversation(ArchiveConversationActivity activity, Conversation conversation) {
        activity.handleConversationClick(conversation);
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Visible conversations are saved, with an empty id, when scrolling stops and when
                // RecyclerView reports a zero scroll after a layout pass.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mAdapter.saveVisibleConversations("");
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dx == 0 && dy == 0) {
                    mAdapter.saveVisibleConversations("");
                }
            }
        });
    }

    /**
     * Returns the first visible position and its child's pixel top when position is that first
     * visible row, otherwise (-1, 0). For example, row 0 shown 20 px cut off gives (0, -20), which
     * scrollToPositionWithOffset uses to keep the same view after a move.
     */
    private Pair<Integer, Integer> getScrollOffset(int position) {
        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItemPosition == position) {
            int top = mLayoutManager.getChildAt(0).getTop();
            return new Pair<>(firstVisibleItemPosition, top);
        }
        return new Pair<>(-1, 0);
    }

    private void setupToolbar() {
        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = R.string.str_archived_chats;
        // The title icon opens the help dialog; the two right icons enter edit mode and open
        // archive settings.
        builder.addTitleIcon(R.drawable.archive_help,true,this::showHelp);
        builder
                .addRightIcon(R.drawable.main_edit, this::onEditClick)
                .addRightIcon(R.drawable.archive_setting, this::openSettings).build(this);
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, builder);
    }

    private void showHelp(View view){
        ArchiveHintDialog hintDialog = new ArchiveHintDialog(this);
        hintDialog.show();
    }
    /**
     * The title argument is unused by onTitleChanged here; this simply enters edit mode.
     */
    private void onEditClick(View view) {
        onTitleChanged(mAdapter.getFolderName());
    }

    private void openSettings(View view) {
        ContextExtKt.launchActivityFromContext(this, ArchiveSettingActivity.class);
    }

    /**
     * A topic-category dialog not already open under "Archive_menu" opens in the swipe panel; any
     * other click closes the panel.
     */
    private void handleConversationClick(Conversation conversation) {
        if (conversation.isTopicCategoryDialog()
                && !getMainPresenter().isConversationOpened("Archive_menu", conversation)) {
            onConversationUpdated("Archive_menu", conversation);
        } else {
            handleBack(true);
        }
    }

    /**
     * scrollToTop is the scroll state taken before the insertion. If the list was at the top then
     * but can scroll up now, it jumps back to position 0 so the new row is visible.
     */
    private void scrollToTopIfNeeded(boolean scrollToTop, ConversationItem data) {
        if (!scrollToTop && recyclerView.canScrollVertically(-1)) {
            mLayoutManager.scrollToPosition(0);
        }
        mAdapter.saveVisibleConversations(data.getDialogId());
    }

    private void scrollToFolder(String dialogId) {
        // findPositionById returns (index, item) with a negative index when the id is not listed,
        // in which case nothing scrolls.
        int index = mAdapter.findPositionById(dialogId).first;
        if (index >= 0) {
            mLayoutManager.scrollToPositionWithOffset(index, 0);
            mLayoutManager.setStackFromEnd(false);
        }
    }

    private void setConversations(ArrayList<ConversationItem> rets) {
        mAdapter.replaceData(rets);
    }

    /**
     * Runs queued refreshes on the main thread; arg1 carries the action code, and nothing happens
     * once the user has logged out.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            final Conversation conversation = (Conversation) msg.obj;
            if (CurrentUser.isLoggedIn()) {
                refreshConversation(conversation, msg.arg1);
            }
        }
    };
    private void scheduleRefresh(Conversation conversation, Integer action) {
        // The message code is the hash of the normalized dialog id, so a newer update for the same
        // dialog replaces a still-queued one and only the latest is processed.
        int what = conversation.getNormalizedDialogId().hashCode();
        Message message = mHandler.obtainMessage();
        message.what = what;
        message.obj = conversation;
        message.arg1 = action;
        if (mHandler.hasMessages(what)) {
            mHandler.removeMessages(what);
        }
        Long lastTime = mLastRefreshTimes.get(conversation.getNormalizedDialogId());
        // Sent immediately if this dialog was never refreshed or its last refresh is older than
        // DELAY_MS; otherwise delayed by DELAY_MS.
        if (lastTime == null || System.currentTimeMillis() - lastTime > DELAY_MS) {
            mHandler.sendMessage(message);
        } else {
            mHandler.sendMessageDelayed(message, DELAY_MS);
        }
    }

    private void refreshConversation(Conversation conversation, int action) {
        // Messages can still arrive while finishing, even though finish() clears the queue.
        if (isFinishing()) return;
        // Stamped before any branch, so even an ignored or removed conversation starts a new
        // throttle window.
        mLastRefreshTimes.put(conversation.getNormalizedDialogId(), System.currentTimeMillis());
        Pair<Integer, ConversationItem> pair = mAdapter.findPositionById(conversation.getNormalizedDialogId());
        int position = pair.first;
        // A conversation not in the list is added only when it is both silent and unread; anything
        // else is ignored.
        if (position == -1) {
            if (!conversation.isSilent()) {
                return;
            }
            if (ConversationManager.isUnread(conversation)) {
                ConversationItem data = new ConversationItem(mAdapter.getFolderName());
                data.bind(conversation, true);
                // Read before addConversation so scrollToTopIfNeeded can compare the scroll state
                // before and after the insert.
                final boolean scrollToTop = recyclerView.canScrollVertically(-1);
                mAdapter.addConversation(data, true);
                ApplicationUtil.postToMain(() -> scrollToTopIfNeeded(scrollToTop, data));
            }
        } else {
            // action 1 removes the row, 0 is handled like 3
            if (!ConversationManager.isUnread(conversation) || !conversation.isSilent()) {
                // A listed row that is no longer unread or no longer silent is removed whatever
                // action was passed.
                action = 1;
            }
            if (action == 1) {
                // Whether a parent layout is pending is read before the removal and then passed to
                // nudgeScroll.
                boolean isFocusSearching = ViewUtils.isParentLayoutRequested(recyclerView);
                mAdapter.removeItem(position);
                ViewUtils.nudgeScroll(isFocusSearching, recyclerView);
                return;
            }
            if (action == 0) {
                action = 3;
            }
            ConversationItem data = pair.second;
            // Computed before bind overwrites the item's sort and draft times; equal times mean
            // the row keeps its place.
            boolean notItemMoved = data.getSortTime() == conversation.getLastActivityTime()
                    && data.getDraftTime() == conversation.getDraftUpdateTime();
            data.bind(conversation, true);
            // Only action 7 leaves the row selected; any other action clears the selection.
            data.setSelected(action == 7);
            mAdapter.notifyItemChanged(position);
            // A changed sort or draft time moves the row, and the scroll offset is kept when it
            // was the top visible row.
            if (!notItemMoved) {
                Pair<Integer, Integer> scrollPosition = getScrollOffset(position);
                moveAndKeepScroll(position, scrollPosition);
            }
        }
        LogUtils.debug(tag, "  refreshConversation:" + conversation + ",action:" + action);
    }

    public void scrollToDialog(String dialogId) {
        ApplicationUtil.postToMain(() -> scrollToFolder(dialogId));
    }

    @Override
    public void onSyncStateChanged(boolean showPanel, boolean editable) {
        if (!CurrentUser.isLoggedIn()) return;
        if (editable) {
            mEditModeView.setVisibility(View.VISIBLE);
            ((ViewGroup.MarginLayoutParams) mEditModeTitleView.getLayoutParams()).topMargin = BaseAndroidUtilities.statusBarHeight;
            mEditModeTitleView.setVisibility(View.VISIBLE);
        } else {
            mEditModeView.setVisibility(View.GONE);
            mEditModeTitleView.setVisibility(View.GONE);
        }
        mArchiveView.setVisibility(showPanel ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadFinished() {
        MainViewBinder.bindMainView(this);
    }

    @Override
    public boolean handleBack(boolean smooth) {
        mMenuHelper.clear();
        if (mSwipeLayout.isOpen()) {
            mSwipeLayout.close(smooth);
            mTopicTitleLayout.setVisibility(View.GONE);
            mMainTitle.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public void onConversationUpdated(String folderId, Conversation conversation) {
        mMenuHelper.update(CurrentUser.getUserId(), folderId, conversation);
        if (!mSwipeLayout.isOpen()) {
            mTopicTitleLayout.setVisibility(View.VISIBLE);
            mMainTitle.setVisibility(View.GONE);
        }
        mSwipeLayout.open();
        mTopicTitleLayout.bindConversation(getMainPresenter().getConversation(),
                mSwipeLayout.topicLayout);
    }

    @Override
    public void onRecentChatsLoaded(List<ConversationItem> list) {
        final int size = list.size();
        if (size == 0) {
            mEditSelectedCountTv.setText("");
        } else {
            mEditSelectedCountTv.setText(getResources().getQuantityString(R.plurals.str_chat_selected_count, size, size));
        }
        boolean hasUnread = false;
        boolean hasRead = false;
        for (ConversationItem model : list) {
            if (model.hasUnread() || model.isPinned()) {
                hasUnread = true;
            }
            if (model.getConversation().isNormalConversation()) {
                hasRead = true;
            }
            if (hasUnread && hasRead) {
                break;
            }
        }
        mReadAllView.setEnabled(hasUnread);
        mReadAllView.setTextColor(ContextCompat.getColor(this, hasUnread ? R.color.btn_text_enable : R.color.btn_text_disable));
        mArchiveView.setTextColor(ContextCompat.getColor(this, size > 0 ? R.color.btn_text_enable : R.color.btn_text_disable));
        mDeleteView.setTextColor(ContextCompat.getColor(this, hasRead ? R.color.color_day_ff5454 : R.color.btn_text_disable));
        mDeleteView.setEnabled(hasRead);
    }


    @Override
    public OpenedTopicData getMainPresenter() {
        return mMenuHelper;
    }

    @Override
    public void finish() {
        // Pending refresh messages are dropped so none run against a closing screen.
        super.finish();
        mAdapter.onResume();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archive_conversation_layout);
        ButterKnife.bind(this);
        mSwipeLayout.setFolderId("Archive_menu");

        setupToolbar();
        mTopicTitleLayout.setActDelegate(new OnConversationActionListener() {
            @Override
            public void onActionDone() {
                handleBack(true);
            }

            @Override
            public void onConversationSelected(@NonNull Conversation conversation) {
                openConversationInActivity(ArchiveConversationActivity.this.getClass(),conversation);
            }
        });
        // Layout errors are logged instead of propagating out of onLayoutChildren.
        mLayoutManager = new LinearLayoutManager(this) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        };
        recyclerView.setLayoutManager(mLayoutManager);

        mAdapter.fillHoldersAsync(recyclerView);
        // Item and layout animations are turned off, so changed and moved rows redraw at once.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setAdapter(mAdapter);

        mAdapter.setEditPanel(this);
        // The list load starts before the listener is registered; the optional scroll to a dialog
        // is posted after setup.
        loadConversations();
        registerListener();
        setupScrollListener();
        String itemId = getIntent().getStringExtra("scroll_dialog_id");
        if (!TextUtils.isEmpty(itemId)) {
            scrollToDialog(itemId);
        }
    }

    @Override
    protected void onDestroy() {
        // Queued refreshes and the updater listener are both released so neither outlives the
        // activity.
        mHandler.removeCallbacksAndMessages(null);
        ConversationHelper.getRecentUpdater().removeListener(mConversationListener);
        super.onDestroy();
    }

    @Override
    public boolean isFolderShowing() {
        if (!mAdapter.isEditMode()) {
            return false;
        }
        onSyncStateChanged(true, false);
        onRecentChatsLoaded(new ArrayList<>());
        mAdapter.setEditMode(false);
        return true;
    }

    @Override
    public void onTitleChanged(String title) {
        if (mAdapter.isEditMode()) {
            return;
        }
        onSyncStateChanged(true, true);
        mAdapter.setEditMode(true);
    }

    @Override
    protected void onSwipeFinish() {
        isFolderShowing();
        handleBack(true);
    }

    @Override
    public void onBackPressed() {
        if (mFitsLayout.onBackPressed()) {
            return;
        }
        if (isFolderShowing()) {
            return;
        }
        if (handleBack(true)) {
            return;
        }
        super.onBackPressed();
    }

    @OnClick({R.id.read_all_tv, R.id.unarchive_tv, R.id.delete_iv, R.id.edit_ok_iv})
    protected void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.read_all_tv: // 标记已读
                mAdapter.markSelectedRead();
                break;
            case R.id.unarchive_tv: // 取消归档
                mAdapter.unarchiveSelected();
                break;
            case R.id.delete_iv: // 删除
                mAdapter.showSelectedDialog(this);
                break;
            case R.id.edit_ok_iv:
                isFolderShowing();
                break;
        }
    }
}
