/*
 * Shows a list of recommended conversations, loaded by dialog id from an intent extra, and lets
 * the user remove rows one at a time or by multi-select; the removed rows' dialog ids go back as
 * the activity result on finish. A single mode field (default, search or edit) decides both which
 * list the adapter reads and which views refreshViewState shows, and mode changes go through
 * setMode and scheduleRefresh. Loading, per-row values and event handling start on TaskRunner
 * threads but post their list changes to the main thread. Search runs on a one-thread executor and
 * also filters on the main thread. An event bus subscription drops the rows whose ids arrive in an
 * event.
 */
package com.im.setting.dataManager.indexman;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.chat.conversation.ConversationEntry;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.KeyboardUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.qiuckreply.customui.NoDataHintView;
import com.im.chat.qiuckreply.customui.RoundedDividerDecoration;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.view.EmptyView;
import com.im.common.view.tintview.TintTextView;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.view.DelEditText;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IndexRecommendListActivity extends BaseUI {
    /**
     * Intent extra read by handleIntent: values 1 to 4 pick the toolbar title, and a missing extra
     * counts as 1.
     */
    public static final String EXTRA_RECOMMEND_TYPE = "recommend_type";
    public static final String EXTRA_DELEGATE = "delegate";
    /**
     * Result extra key: returnResult stores the removed rows' normalized dialog ids under it.
     */
    public static final String EXTRA_SELECT_DIALOG_IDS = "select_dialogIds";
    /**
     * Tag set on each TaskRunner task started here: loading, per-row values and event handling.
     */
    private static final String RECOMMEND_TAG_KEY = "RECOMMEND_TP_TAG";
    @BindView(R.id.recommend_rv)
    RecyclerView mListView;
    private RecommendAdapter adapter;
    @BindView(R.id.searchView)
    DelEditText mSearchEdit;
    @BindView(R.id.recommend_searchLayout_mask)
    View mSearchMask;
    @BindView(R.id.recommend_empty_layout)
    RelativeLayout mSearchEmptyLayout;
    @BindView(R.id.recommend_empty_view)
    EmptyView mEmptyView;
    @BindView(R.id.recommend_bottom_add_container)
    LinearLayout mBottomAddView;
    @BindView(R.id.recommend_no_data_view)
    NoDataHintView mNoDataHintView;
    /**
     * Every row loaded from the delegate's ids, in load order; the adapter shows it outside search
     * mode. The list object is also the lock used by the loader, the search runnable and the event
     * handler.
     */
    private List<ConversationEntry> dataList = new ArrayList<>();
    /**
     * Rows of dataList whose display name contains the current search text; read only in search
     * mode and left as it is when the text becomes empty.
     */
    private List<ConversationEntry> filteredList = new ArrayList<>();
    /**
     * Rows checked in edit mode; the bottom remove bar is visible only while this is non-empty.
     */
    private List<ConversationEntry> selectedList = new ArrayList<>();
    /**
     * Rows the user removed; finish() reports their ids, but an event naming the same id drops
     * them from here again.
     */
    private List<ConversationEntry> removedList = new ArrayList<>();
    /**
     * Current screen mode, changed only through setMode; the adapter, the text watcher, the click
     * handlers and refreshViewState all read it.
     */
    private volatile int mode = MODE_DEFAULT;
    private DialogIdProvider delegate;
    private String listenerTag;
    /**
     * String resource chosen by handleIntent; initViews sets it as the toolbar title, so
     * handleIntent must run first.
     */
    private int titleResId;
    private static final int MODE_DEFAULT = 1;
    private static final int MODE_SEARCH = 2;
    private static final int MODE_EDIT = 3;
    private static final String SEARCH_TAG_KEY = "SEARCH_TP";

    static {
        // single-threaded executor for search filtering
        ExecutorsManager.createExecutor(SEARCH_TAG_KEY, 1);
    }

    /**
     * Uses the same event key and listenerTag as registerListener, so it removes only this
     * instance's subscription.
     */
    private void unregisterListener() {
        EventBus.getInstance().unsubscribe("EVENT_CHAT_NEW_NOINDEX_LIST_" + accountId, listenerTag);
    }

    /**
     * Runs refreshViewState at once when already on the main looper, otherwise posts it, so
     * callers on any thread can ask for a redraw.
     */
    private void scheduleRefresh() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            refreshViewState();
        } else {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    refreshViewState();
                }
            });
        }
    }

    /**
     * Posts the removal to the main thread, where the lists are changed and the adapter is
     * notified; null or empty input does nothing. Each entry is removed from dataList and
     * filteredList by equals, and non-null entries are queued in removedList for the result.
     */
    private void removeConversations(final List<ConversationEntry> entries) {
        if (entries == null || entries.size() <= 0) {
            return;
        }
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                for (final ConversationEntry entry : entries) {
                    dataList.remove(entry);
                    filteredList.remove(entry);
                    if (entry != null) {
                        removedList.add(entry);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fetches getDialogDataSize for the row's normalized dialog id off the main thread, stores it
     * in sortId and redraws the list; the next bind then finds sortId >= 0 and shows the value
     * without loading again.
     */
    private void loadLastMessageTime(final ConversationEntry entry) {
        TaskRunner.ThreadTask task = new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                final long lastTime = ImMessageCache.getInstance(accountId).getDialogDataSize(entry.conversation.getNormalizedDialogId());
                entry.sortId = lastTime;
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        task.setTag(RECOMMEND_TAG_KEY).start();
    }

    /**
     * Applies the view visibilities of the current mode, then rebinds every row, since the
     * adapter's source list and row controls also depend on mode.
     */
    private void refreshViewState() {
        switch (mode) {
            case MODE_DEFAULT:
                mSearchMask.setVisibility(View.GONE);
                mSearchEmptyLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mBottomAddView.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(getWindow());
                mSearchEdit.clearFocus();
                // Clearing the text fires the text watcher, which schedules an empty search; that
                // search calls setMode(MODE_DEFAULT), a no-op because the mode already matches.
                mSearchEdit.setText("");
                mNoDataHintView.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
                break;
            case MODE_EDIT:
                mSearchEmptyLayout.setVisibility(View.GONE);
                mSearchMask.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
                // The mask covers the search box while editing; the bottom bar appears only once
                // at least one row is selected.
                mBottomAddView.setVisibility(selectedList != null && selectedList.size() > 0 ? View.VISIBLE : View.GONE);
                KeyboardUtils.hideKeyboard(getWindow());
                mSearchEdit.clearFocus();
                // In edit mode the text watcher only cancels and schedules no search, so this
                // clear just resets the box.
                mSearchEdit.setText("");
                mNoDataHintView.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
                break;
            case MODE_SEARCH:
                // An empty result swaps the list for the no-result layout; keyboard and text are
                // left alone so typing can go on.
                mSearchEmptyLayout.setVisibility(filteredList.size() == 0 ? View.VISIBLE : View.GONE);
                mSearchMask.setVisibility(View.GONE);
                mListView.setVisibility(filteredList.size() == 0 ? View.GONE : View.VISIBLE);
                mBottomAddView.setVisibility(View.GONE);
                mNoDataHintView.setVisibility(View.GONE);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // An intent without this extra, such as the one from launch(), gets type 1; values other
        // than 1 to 4 leave titleResId unchanged.
        int type = intent.getIntExtra(EXTRA_RECOMMEND_TYPE, 1);
        switch (type) {
            case 1:
                titleResId = R.string.index_message_heavy_chat;
                break;
            case 2:
                titleResId = R.string.index_inactive_chat;
                break;
            case 3:
                titleResId = R.string.index_archived_chat;
                break;
            case 4:
                titleResId = R.string.index_non_contact;
                break;
        }

        // Without a delegate nothing is loaded, dataList stays empty and default mode shows the
        // no-data hint.
        IndexManRootActivity.RecommendDelegate recommendDelegate = (IndexManRootActivity.RecommendDelegate) intent.getSerializableExtra(EXTRA_DELEGATE);
        if (recommendDelegate != null) {
            TaskRunner.ThreadTask task = new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    final List<ConversationEntry> loaded = new ArrayList<>();
                    Iterator<String> dialogIds = recommendDelegate.getDialogIdList().iterator();
                    while (dialogIds.hasNext()) {
                        String dialogId = dialogIds.next();
                        // Each lookup holds the dataList lock, the same object SearchRunnable
                        // locks while it posts its filter.
                        synchronized (dataList) {
                            Conversation conversation = ConversationRouter.getInstance(accountId).getConversation(dialogId, true);
                            if (conversation != null) {
                                loaded.add(new ConversationEntry(conversation));
                            }
                        }
                    }
                    // Rows reach dataList only on the main thread, in one batch, and are followed
                    // by a refresh.
                    ApplicationUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // the rows loaded after the list was first shown
                            dataList.addAll(loaded);
                            scheduleRefresh();
                        }
                    });
                }
            };
            task.setTag(RECOMMEND_TAG_KEY).start();
        }
    }

    private void initViews() {
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        final TextView title = getToolbar().findViewById(R.id.tv_toolbar_title);
        title.setText(titleResId);

        final TintTextView rightView = getToolbar().findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        rightView.setText(R.string.media_edit);
        // Toggles between edit and default mode and sets the label to done while editing; leaving
        // edit keeps selectedList as it is.
        rightView.setOnClickListener(new DebouncedClickListener<Object>() {
            @Override
            protected void onSafeClick(View v) {
                int srcMode = mode == MODE_EDIT ? MODE_DEFAULT : MODE_EDIT;
                rightView.setText(srcMode == MODE_EDIT ? R.string.done : R.string.media_edit);
                setMode(srcMode);
            }
        });

        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new RecommendAdapter();
        mListView.setAdapter(adapter);
        RoundedDividerDecoration decoration = new RoundedDividerDecoration();
        mListView.addItemDecoration(decoration);
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cancels any queued search before scheduling the new one, so only the latest text
                // is filtered; in edit mode typing only cancels.
                ExecutorsManager.cancel(SEARCH_TAG_KEY);
                if (mode != MODE_EDIT) {
                    ExecutorsManager.execute(SEARCH_TAG_KEY, new SearchRunnable(s.toString().trim()));
                }
            }
        });
        mNoDataHintView.setHintText(R.string.media_content_null, -1);
        mEmptyView.setIconRes(R.drawable.no_result).setTitleRes(R.string.group_no_search_result);
        mBottomAddView.setVisibility(View.GONE);
        mBottomAddView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Does nothing when no row is selected.
                if (null == selectedList || selectedList.size() <= 0) {
                    return;
                }
                // Copy first: removeConversations reads its list later on the main thread, after
                // selectedList has been cleared here.
                List<ConversationEntry> tempList = new ArrayList<>(selectedList);
                selectedList.clear();
                removeConversations(tempList);
                scheduleRefresh();
            }
        });
    }

    private void registerListener() {
        if (listenerTag == null) {
            // Built once from the class name and this instance's hash code, so each open activity
            // subscribes under its own tag.
            listenerTag = IndexRecommendListActivity.class.getSimpleName() + "_" + this.hashCode();
        }
        EventBus.getInstance().subscribe("EVENT_CHAT_NEW_NOINDEX_LIST_" + accountId, listenerTag, false, new EventBus.EventCallback() {
            @Override
            public void onObserverException(String message) {
                EventUtils.onEvent(this, message);
            }

            @Override
            public void onEvent(EventBus.Event event) throws InterruptedException {
                // Skips events whose delay field differs from accountId.
                if (event.delay != accountId) {
                    return;
                }
                // The payload is taken as a list of dialog ids to drop from this screen.
                final List<String> ids = (List<String>) event.payload;
                TaskRunner.ThreadTask updateTask = new TaskRunner.ThreadTask() {
                    @Override
                    public void run() {
                        // The work is handed straight to the main thread, so every list edit below
                        // runs there.
                        ApplicationUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                        Iterator<String> dialogIds = ids.iterator();
                        while (dialogIds.hasNext()) {
                            String dialogId = dialogIds.next();
                            synchronized (dataList) {
                                Iterator<ConversationEntry> iterator = dataList.iterator();
                                while (iterator.hasNext()) {
                                    final ConversationEntry next = iterator.next();
                                    // Ids match a row's normalized dialog id ignoring case; an id
                                    // "ab" removes a row whose id is "AB".
                                    if (next.conversation.getNormalizedDialogId().equalsIgnoreCase(dialogId)) {
                                        iterator.remove();
                                    }
                                }

                                Iterator<ConversationEntry> filteredIterator = filteredList.iterator();
                                while (filteredIterator.hasNext()) {
                                    final ConversationEntry filteredEntry = filteredIterator.next();
                                    if (filteredEntry.conversation.getNormalizedDialogId().equalsIgnoreCase(dialogId)) {
                                        filteredIterator.remove();
                                    }
                                }

                                Iterator<ConversationEntry> selectdIterator = selectedList.iterator();
                                while (selectdIterator.hasNext()) {
                                    final ConversationEntry selectEntry = selectdIterator.next();
                                    if (selectEntry.conversation.getNormalizedDialogId().equalsIgnoreCase(dialogId)) {
                                        selectdIterator.remove();
                                    }
                                }
                                // Runs refreshViewState at once, since this code is already on the
                                // main thread.
                                scheduleRefresh();

                                // Dropping the row from removedList as well means a row named in
                                // an event is not reported in the result.
                                Iterator<ConversationEntry> removedIterator = removedList.iterator();
                                while (removedIterator.hasNext()) {
                                    final ConversationEntry removedEntry = removedIterator.next();
                                    if (removedEntry.conversation.getNormalizedDialogId().equalsIgnoreCase(dialogId)) {
                                        removedIterator.remove();
                                    }
                                }
                            }
                        }
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                };
                updateTask.setTag(RECOMMEND_TAG_KEY).start();
            }
        });
    }

    private void returnResult() {
        Intent intent = new Intent();
        ArrayList<String> list = new ArrayList<>();
        // An empty removedList still yields an empty id list with RESULT_OK.
        for (ConversationEntry entry : removedList) {
            list.add(entry.conversation.getNormalizedDialogId());
        }
        intent.putStringArrayListExtra(EXTRA_SELECT_DIALOG_IDS, list);
        setResult(RESULT_OK, intent);
    }

    /**
     * Starts the screen with no extras, so handleIntent uses type 1 and loads no rows.
     */
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, IndexRecommendListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Ignores a repeated mode, so refreshViewState and its clearing of the search text run only on
     * real changes.
     */
    private void setMode(int srcMode) {
        if (srcMode == mode) {
            return;
        }
        mode = srcMode;
        scheduleRefresh();
    }

    @Override
    public void finish() {
        // The result must be set before super.finish() for the caller to receive it.
        returnResult();
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_recommend_list);
        ButterKnife.bind(this);
        setSwipeable(true);
        // accountId must be set before handleIntent and registerListener, which use it for lookups
        // and the event key; views and adapter must exist before the final refresh.
        accountId = CurrentUser.getUserId();
        handleIntent(getIntent());
        initViews();
        registerListener();
        scheduleRefresh();
    }

    @Override
    protected void onDestroy() {
        KeyboardUtils.hideKeyboard(getWindow());
        // Drops the event subscription so later events no longer edit this activity's lists.
        unregisterListener();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * One search request, queued on the single-thread executor; cancelling the executor's tag
     * drops requests not yet run.
     */
    private class SearchRunnable implements Runnable {
        private final String text;

        public SearchRunnable(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            // Only the posting happens under the dataList lock; the filtering itself runs on the
            // main thread, where dataList is changed.
            synchronized (dataList) {
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // Empty text keeps the old filteredList and returns to default mode;
                        // otherwise filteredList is rebuilt from dataList by case-insensitive
                        // substring match on the display name, so "ann" matches "Joanne".
                        if (!TextUtils.isEmpty(text)) {
                            filteredList.clear();
                            for (ConversationEntry entry : dataList) {
                                if (ConversationManager.getDisplayName(entry.conversation).toLowerCase().contains(text.toLowerCase())) {
                                    filteredList.add(entry);
                                }
                            }
                        }
                        setMode(TextUtils.isEmpty(text) ? MODE_DEFAULT : MODE_SEARCH);
                    }
                });
            }
        }
    }

    /**
     * Serializable so an implementation can be passed as an intent extra.
     */
    public interface DialogIdProvider extends Serializable {
        public abstract List<String> getDialogIdList();
    }

    /**
     * Binds one row per entry of the list chosen by mode; click handlers are set on each bind and
     * capture that bind's entry and holder.
     */
    private class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull RecommendViewHolder holder, int position) {
            // Reads filteredList in search mode and dataList otherwise, matching getItemCount.
            final ConversationEntry entry = mode == MODE_SEARCH ? filteredList.get(position) : dataList.get(position);
            if (entry.conversation.isGroupChat()) {
                holder.headView.loadTeamHeadSimple("" + entry.conversation.getReadTime(), true);
            } else {
                holder.headView.loadBuddyAvatarFullWithCache((int) entry.conversation.getReadTime(), "", true, false);
            }

            holder.nameView.getLayoutParams().height = -2;
            // a private chat has no stored name: it is the contact's, as on the index page
            holder.nameView.setText(ConversationManager.getDisplayName(entry.conversation));
            // A negative sortId means the value is not loaded yet; the load stores it and redraws,
            // and the next bind shows it.
            if (entry.sortId >= 0) {
                holder.statusView.setText(String.format(ApplicationUtil.getResString(R.string.privacy_messages), "" + entry.sortId));
            } else {
                loadLastMessageTime(entry);
            }

            // The check mark reflects selection and shows only in edit mode, where the remove
            // button is hidden.
            holder.checkView.setImageResource(selectedList.contains(entry) ? R.drawable.picture_original_check_on : R.drawable.input_panel_thread_checker);
            holder.checkView.setVisibility(mode == MODE_EDIT ? View.VISIBLE : View.GONE);
            holder.addView.setVisibility(mode == MODE_EDIT ? View.GONE : View.VISIBLE);
            holder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // Outside edit mode a row tap does nothing.
                    if (mode == MODE_EDIT) {
                        if (selectedList.contains(entry)) {
                            selectedList.remove(entry);
                        } else {
                            selectedList.add(entry);
                        }
                        holder.checkView.setImageResource(selectedList.contains(entry) ?
                                R.drawable.picture_original_check_on : R.drawable.input_panel_thread_checker);
                        Drawable drawable = holder.checkView.getDrawable();
                        // Only a checked mark gets the theme color as a tint.
                        if (selectedList.contains(entry) && drawable != null) {
                            drawable.setColorFilter(SettingManager.getInstance(accountId).getThemeColor(), PorterDuff.Mode.SRC_ATOP);
                            holder.checkView.setImageDrawable(drawable);
                        }
                        holder.checkView.invalidate();
                        // Refreshes so the bottom bar shows or hides for the new selection size.
                        scheduleRefresh();
                    }
                }
            });
            holder.addView.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // Uses the holder's current position rather than the bind-time one, so it
                    // stays right after earlier rows were removed; NO_POSITION (-1) fails the
                    // bounds checks below.
                    int p = holder.getBindingAdapterPosition();
                    ConversationEntry removedConv = null;
                    if (mode == MODE_DEFAULT || mode == MODE_EDIT) {
                        if (p >= 0 && p < dataList.size()) {
                            removedConv = dataList.get(p);
                        }
                    } else if (mode == MODE_SEARCH) {
                        if (p >= 0 && p < filteredList.size()) {
                            removedConv = filteredList.get(p);
                        }
                    }
                    if (removedConv != null) {
                        List<ConversationEntry> list = new ArrayList<>();
                        list.add(removedConv);
                        removeConversations(list);
                        scheduleRefresh();
                    }
                }
            });
        }

        @NonNull
        @Override
        public RecommendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView attaches rows itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_list, parent, false);
            return new RecommendViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return mode == MODE_SEARCH ? filteredList.size() : dataList.size();
        }

        private class RecommendViewHolder extends RecyclerView.ViewHolder {
            ImageView checkView;
            HeadImageView headView;
            EmojiAppCompatTextView nameView;
            EmojiAppCompatTextView statusView;
            TintTextView addView;

            public RecommendViewHolder(@NonNull View itemView) {
                super(itemView);
                checkView = itemView.findViewById(R.id.recommend_checkview);
                headView = itemView.findViewById(R.id.recommend_headview);
                nameView = itemView.findViewById(R.id.recommend_name_tv);
                statusView = itemView.findViewById(R.id.recommend_status_tv);
                addView = itemView.findViewById(R.id.recommend_add_view);
            }
        }
    }
}
