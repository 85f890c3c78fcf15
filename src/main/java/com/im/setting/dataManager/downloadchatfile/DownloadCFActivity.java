/*
 * Lets the user pick chats whose media and files are not on the device as regular files, then
 * hands the chosen files to SyncFileActivity. Two dialogs run in turn at start: chat type and time
 * range, then file type. A background task then asks ImMessageCache for each conversation's media
 * messages, with at most five queries in flight, and turns attachments into MsgFakeBean entries
 * grouped per conversation. When every query has reported, items are split into private and group
 * lists that feed two RecyclerViews. Selection, search, the time range and the file-type filter
 * all work on those items and keep a running count and byte total. Next copies the chosen beans
 * into ChatFileCache.
 */
package com.im.setting.dataManager.downloadchatfile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.message.RowImMessageDao;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.childiview.CheckCircleView;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.ConversationUtils;
import com.im.chat.recent.RecentConversationKt;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.media.file.FileStatusManager;
import com.im.main.CurrentUser;
import com.im.setting.dataManager.FormatUtils;
import com.im.setting.dataManager.downloadchatfile.LimitChatTimeDialog.CHAT_TYPE;
import com.im.setting.dataManager.syncfile.SyncFileActivity;
import com.im.setting.dataManager.syncfile.SyncFileManager;
import com.im.setting.manager.SettingManager;
import com.im.user.uinfo.UserAccountManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadCFActivity extends BaseUI {

    // ==================== Constants ====================

    private static final int SEARCH_DELAY_MS = 200;

    // ==================== View Bindings ====================

    @BindView(R.id.loadView)    DownloadLoadingView loadingView;
    @BindView(R.id.ll_content)  LinearLayout llContent;
    @BindView(R.id.rv_private)  RecyclerView rvPrivate;
    @BindView(R.id.rv_group)    RecyclerView rvGroup;
    @BindView(R.id.searchView)  EditText searchView;
    @BindView(R.id.ll_private_title)    LinearLayout llPrivateTitle;
    @BindView(R.id.tv_private_search_tips) TextView tvPrivateSearchTips;
    @BindView(R.id.ll_private_more)     LinearLayout llPrivateMore;
    @BindView(R.id.ll_group_title)      LinearLayout llGroupTitle;
    @BindView(R.id.tv_group_search_tips) TextView tvGroupSearchTips;
    @BindView(R.id.ll_group_more)       LinearLayout llGroupMore;
    @BindView(R.id.iv_screen)           ImageView ivScreen;
    @BindView(R.id.iv_file)             ImageView ivFile;
    /**
     * Shows the selected count and total size. Tapping it opens or closes the bottom panel that
     * lists the selected items.
     */
    @BindView(com.dorlalor.im.R.id.tv_result) TextView tvResult;
    @BindView(R.id.ll_select_all) LinearLayout llSelectAll;
    @BindView(R.id.iv_select_all) CheckCircleView ivSelectAll;
    /**
     * Overlay that holds rvSelected. Many actions hide it (select-all, the file-type dialog, a tap
     * on its background) because its list is built once when it opens.
     */
    @BindView(R.id.fl_btm)  FrameLayout flBtm;
    @BindView(R.id.rv_selected) RecyclerView rvSelected;
    @BindView(R.id.ll_file) LinearLayout llFile;
    @BindView(R.id.ll_search) LinearLayout llSearch;
    @BindView(R.id.tv_private_expand) TextView tvPrivateExpand;
    @BindView(R.id.iv_private_arrow)  ImageView ivPrivateArrow;
    @BindView(R.id.tv_group_expand)   TextView tvGroupExpand;
    @BindView(R.id.iv_group_arrow)    ImageView ivGroupArrow;

    // ==================== State Fields ====================

    private final String tag5 = DownloadCFActivity.class.getSimpleName();

    /**
     * Full lists built once by sortConversations after loading ends, holding only items with a
     * nonzero size. normalItems holds private chats and specialItems holds group chats.
     * filterByTime reads from them, and refreshPrivateList/refreshGroupList use their emptiness to
     * choose the empty-content tip.
     */
    private final List<ChatFileItem> normalItems  = new ArrayList<>();
    private final List<ChatFileItem> specialItems = new ArrayList<>();

    /**
     * Time-filtered lists that back the adapters when no search is active. syncFilteredLists
     * reassigns them from the adapters' getItems(). Selection counts, the selected panel and
     * prepareSyncList read these lists, not the search results.
     */
    private List<ChatFileItem> privateFiles = new ArrayList<>();
    private List<ChatFileItem> groupFiles   = new ArrayList<>();

    /**
     * Both adapters are created in initViews. Their item lists are replaced by refreshLists and by
     * search results.
     */
    private ChatFileAdapter privateAdapter;
    private ChatFileAdapter groupAdapter;

    /**
     * first is true when the section has more than five items, so its more/collapse row may show.
     * second is true while the section is expanded. This field is not final because
     * updateMoreVisibility can replace it with a new pair.
     */
    private Pair2<Boolean, Boolean> privateExpanded = new Pair2<>(false, false);
    private final Pair2<Boolean, Boolean> groupExpanded = new Pair2<>(false, false);

    /**
     * Reports keyboard open and close to applySearchCursor, so the search cursor shows only while
     * the keyboard is up.
     */
    private KeyboardHelper windowHelper;
    /**
     * One layout manager per list. setPrivateLayoutScrollable and setGroupLayoutScrollable toggle
     * setMeasureAllItems on them when switching between full and limited sections.
     */
    private ChatFileLayoutManager privateLayoutManager = null;
    private ChatFileLayoutManager groupLayoutManager = null;

    /**
     * The title-bar Next action. updateSelectTextColor colours it by hasSelection.
     */
    private TextView actionText;
    /**
     * allSelected mirrors the select-all icon. hasSelection decides whether Next does anything.
     * selectionOverflow is set when rvSelected was capped to half the panel height, and
     * selectedChildCount is recorded while that cap is on.
     */
    private boolean allSelected = false;
    private boolean hasSelection = false;
    private boolean selectionOverflow = false;
    private int selectedChildCount = 0;

    /**
     * Current chat-type and time-range choices from LimitChatTimeDialog. The three first-load
     * flags let the first switch to each type refilter its list even when the time range is
     * unchanged.
     */
    private CHAT_TYPE chatType = CHAT_TYPE.TYPE_ALL;
    private int timeLimit = LimitChatTimeDialog.lastSelectedIndex;
    private boolean firstPrivateLoad = true;
    private boolean firstGroupLoad = true;
    private boolean firstAllLoad = true;

    /**
     * All four types start enabled. When all stay enabled and fileTypeFilter equals the default
     * index, filterMsgFakeBeans takes every bean of a selected item without checking each one.
     */
    private final boolean[] typeFlags = new boolean[]{true, true, true, true}; // image, video, music, doc
    /**
     * Time-range index chosen in the file-type dialog. It is applied per bean through
     * isWithinTimeLimit, unlike timeLimit, which filters whole conversations.
     */
    private int fileTypeFilter = LimitFileTypeDialog.defaultTimeIndex;

    /**
     * Search tasks are posted on this main-looper handler, so removeCallbacks can drop a pending
     * one before it runs.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private ContactFilterTask searchRunnable = null;
    /**
     * searching is true while the query is non-empty. It makes isAllSelected and onSelectAllClick
     * use the adapters' search results. suppressSearch lets one empty-text event be ignored after
     * the text is cleared from code.
     */
    private boolean searching = false;
    private boolean suppressSearch = false;

    /**
     * Running totals behind tvResult. onSelectionDelta changes them by one item at a time, while
     * countSelected, applySelectAll and the selected panel's removal callback reset or adjust
     * them.
     */
    private long selectedSize;
    private int selectedCount;

    // ==================== Loading State Fields ====================

    private TaskRunner.TaskCallback loadTask;
    /**
     * Maps a conversation's normalized dialog id to its item. Each entry is written on the loader
     * thread before its query starts, so onMsgLoaded can look the item up by the dialogId it
     * receives.
     */
    private final Map<String, ChatFileItem> conversationMap = new HashMap<>();
    /**
     * Ids returned by queryMediaMsgs. They are added and read under lock so onBackPressed can
     * clear every issued query.
     */
    private final List<String> taskIds = new ArrayList<>();

    /**
     * totalCount is the number of conversations kept by the first pass. loadedCount rises once per
     * finished or failed query, and drives progress and completion.
     */
    private final AtomicLong totalCount = new AtomicLong(0);
    private final AtomicLong loadedCount = new AtomicLong(0);
    /**
     * pendingCount is the number of queries in flight and requestCount the number issued. Both
     * rise together under lock; pendingCount falls in onTaskFinished.
     */
    private volatile long pendingCount = 0;
    private final long maxConcurrent = 5;
    private volatile long requestCount = 0;
    /**
     * Guards pendingCount, requestCount and taskIds. It is also the monitor the loader waits on
     * when five queries are pending.
     */
    private final Object lock = new Object();
    /**
     * Set once by checkLoadComplete so the sort and UI refresh run a single time even if late
     * callbacks arrive.
     */
    private volatile boolean finished = false;
    /**
     * Set by onBackPressed. The loader loop checks it before each conversation, and
     * sortConversations checks it before filling the lists.
     */
    private boolean cancelled = false;
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must run before initViews because every view field used there is
        // injected here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_settings_chat_file);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected boolean allowSwipe() {
        // Returns false to BaseUI's swipe hook.
        return false;
    }

    @Override
    public void onBackPressed() {
        // super runs first. The cleanup below then runs only if a load started: cancelled stops
        // the loader at its next conversation check, and clearDialogDb is called for every query
        // id issued so far.
        super.onBackPressed();
        if (loading) {
            cancelled = true;
            synchronized (lock) {
                for (String taskId : taskIds) {
                    LogUtils.debug(tag5, "cancel taskId:" + taskId);
                    ImMessageCache.getInstance(CurrentUser.getUserId()).clearDialogDb(taskId);
                }
            }
        }
    }

    // ==================== Initialization ====================

    private void initViews() {
        // Content and loading views start hidden. showChatTimeDialog(true) starts the dialog
        // chain, which ends in startLoading or closes the activity on cancel.
        initToolbar();

        llContent.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        showChatTimeDialog(true);
        windowHelper = new KeyboardHelper(this::applySearchCursor, getWindow());
        windowHelper.registerListener();

        // The private list's listener runs the same steps as onItemSelectionChanged, which serves
        // the group list.
        privateAdapter = new ChatFileAdapter(this, rvPrivate, new ChatFileAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(boolean selected, long size) {
                // Unchecking one item while all are selected clears allSelected without a scan.
                // Checking an item while not all are selected scans through isAllSelected to see
                // whether it was the last one.
                if (allSelected && !selected) {
                    allSelected = false;
                } else if (!allSelected && isAllSelected()) {
                    allSelected = true;
                }
                refreshSelectAllIcon();
                // A check always means something is selected. An uncheck needs a scan, because
                // other items may still be selected.
                if (selected) hasSelection = true;
                else hasSelection = hasAnySelected();
                updateSelectTextColor();
                onSelectionDelta(selected, size);
            }
        });
        groupAdapter = new ChatFileAdapter(this, rvGroup, this::onItemSelectionChanged);
        rvPrivate.setAdapter(privateAdapter);
        rvGroup.setAdapter(groupAdapter);
        rvPrivate.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rvGroup.setOverScrollMode(View.OVER_SCROLL_NEVER);
        initLayoutManagers();

        llPrivateMore.setOnClickListener(this::onPrivateMoreClick);
        llGroupMore.setOnClickListener(this::onGroupMoreClick);
        llSelectAll.setOnClickListener(this::onSelectAllClick);

        // The debounced listener drops repeated taps. Passing false means that cancelling the
        // dialog only closes it.
        ivScreen.setOnClickListener(new DebouncedClickListener<Long>() {
            @Override
            protected void onSafeClick(View v) {
                showChatTimeDialog(false);
            }
        });
        llFile.setOnClickListener(new DebouncedClickListener<Long>() {
            @Override
            protected void onSafeClick(View v) {
                showFileTypeDialog(false);
            }
        });

        // Opens or closes the bottom panel listing the selected conversations.
        tvResult.setOnClickListener(this::toggleSelectedPanel);

        // The cursor stays hidden until KeyboardHelper reports the keyboard open.
        searchView.setCursorVisible(false);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // A null Editable counts as empty text, so the restore path in onSearchTextChanged
                // runs.
                String query = s != null ? s.toString() : "";
                onSearchTextChanged(query);
            }
        });

        // In dark mode both icons are tinted white. Otherwise a transparent colour filter is set,
        // which in the default SRC_ATOP mode leaves the image as drawn.
        if (SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(getResources())) {
            ivScreen.setColorFilter(Color.WHITE);
            ivFile.setColorFilter(Color.WHITE);
        } else {
            ivScreen.setColorFilter(Color.TRANSPARENT);
            ivFile.setColorFilter(Color.TRANSPARENT);
        }
    }

    public static void launch(Context context) {
        // A null context is ignored. No extras are passed; all state is rebuilt through the
        // dialogs.
        if (context == null) return;
        context.startActivity(new Intent(context, DownloadCFActivity.class));
    }

    /**
     * Sets the title and turns the right-hand clickable text of the bar into the Next action.
     */
    private void initToolbar() {
        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = R.string.setting_data_chat_title;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, builder);

        // Get the clickable TextView and set click listener
        actionText = (TextView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        actionText.setText(getString(R.string.next));
        actionText.setBackground(null);
        actionText.setOnClickListener(this::onNextClick);

        // The first colour update is posted so it runs after the toolbar setup has finished.
        actionText.post(this::updateTextColorOnPost);
    }

    // ==================== Search & UI Filtering ====================

    public boolean isSearchingState() {
        return searching;
    }

    private void onSearchTextChanged(String query) {
        // Any queued search is dropped first, so a cleared box cannot be overwritten later by an
        // older query's result.
        uiHandler.removeCallbacks(searchRunnable);
        if (TextUtils.isEmpty(query)) {
            // The time dialog clears the text from code after it has already refreshed the lists.
            // This flag makes that one empty event return here without refreshing again.
            if (suppressSearch) {
                suppressSearch = false;
                return;
            }
            searching = false;
            if (chatType == CHAT_TYPE.TYPE_PRIVATE) {
                refreshPrivateList();
                refreshSelectionState();
            } else if (chatType == CHAT_TYPE.TYPE_GROUP) {
                refreshGroupList();
                refreshSelectionState();
            } else {
                // In all-chats mode both more rows are shown first. updateMoreVisibility and
                // updateExpandButtons then hide any section with five or fewer items. For example,
                // 7 private and 3 group items leave only the private row visible.
                refreshPrivateList();
                refreshGroupList();
                llPrivateMore.setVisibility(View.VISIBLE);
                llGroupMore.setVisibility(View.VISIBLE);
                refreshSelectionState();
                updateMoreVisibility(privateFiles, groupFiles);
                updateExpandButtons();
            }
            // Sets the empty tips from the time-filtered lists, since the adapters now show them
            // again.
            updateSearchTips(privateFiles, groupFiles);
        } else {
            // Each start method stores a new task in searchRunnable, and the same task is then
            // posted. The order matters because postDelayed reads the field the start method just
            // set.
            searching = true;
            if (chatType == CHAT_TYPE.TYPE_PRIVATE) {
                startPrivateSearch(query);
                uiHandler.postDelayed(searchRunnable, SEARCH_DELAY_MS);
            } else if (chatType == CHAT_TYPE.TYPE_GROUP) {
                startGroupSearch(query);
                uiHandler.postDelayed(searchRunnable, SEARCH_DELAY_MS);
            } else {
                startAllSearch(query);
                uiHandler.postDelayed(searchRunnable, SEARCH_DELAY_MS);
            }
        }
    }

    /**
     * Only private items are searched. The null group list makes the result callback skip the
     * group section.
     */
    private void startPrivateSearch(String query) {
        searchRunnable = new ContactFilterTask(query, privateFiles, null,
                this::onPrivateOnlyResult);
    }

    private void startGroupSearch(String query) {
        searchRunnable = new ContactFilterTask(query, null, groupFiles,
                this::onGroupOnlyResult);
    }

    private void startAllSearch(String query) {
        searchRunnable = new ContactFilterTask(query, privateFiles, groupFiles,
                this::onAllSearchResult);
    }

    /**
     * Each result callback gets both filtered lists and forwards only the side its mode searched.
     */
    private void onPrivateOnlyResult(List<ChatFileItem> priv, List<ChatFileItem> groups) {
        updatePrivateSearchResult(priv);
    }

    private void onGroupOnlyResult(List<ChatFileItem> priv, List<ChatFileItem> groups) {
        updateGroupSearchResult(groups);
    }

    private void onAllSearchResult(List<ChatFileItem> priv, List<ChatFileItem> groups) {
        updatePrivateSearchResult(priv);
        updateGroupSearchResult(groups);
    }

    private void updatePrivateSearchResult(List<ChatFileItem> filtered) {
        // A null list means that side was not searched, so its views stay as they are.
        if (filtered == null) return;
        if (filtered.size() > 0) {
            tvPrivateSearchTips.setVisibility(View.GONE);
            rvPrivate.setVisibility(View.VISIBLE);
        } else {
            tvPrivateSearchTips.setText(R.string.no_search_result);
            tvPrivateSearchTips.setVisibility(View.VISIBLE);
            rvPrivate.setVisibility(View.GONE);
        }
        // The more row is hidden first. In all-chats mode it is then recomputed from the filtered
        // size, and passing null leaves the group flag as it was.
        llPrivateMore.setVisibility(View.GONE);
        if (chatType == CHAT_TYPE.TYPE_ALL) {
            updateMoreVisibility(filtered, null);
            updateExpandButtons();
        }
        // Only the adapter gets the filtered list. privateFiles keeps the unfiltered list, so
        // clearing the query can restore it.
        privateAdapter.setItems(filtered);
        privateAdapter.notifyDataSetChanged();
        // While searching, isAllSelected reads the adapter lists, so the select-all icon reflects
        // only the visible results.
        refreshSelectionState();
        updateSearchTips(filtered, null);
    }

    private void updateGroupSearchResult(List<ChatFileItem> filtered) {
        if (filtered == null) return;
        if (filtered.size() > 0) {
            tvGroupSearchTips.setVisibility(View.GONE);
            rvGroup.setVisibility(View.VISIBLE);
        } else {
            tvGroupSearchTips.setText(R.string.no_search_result);
            tvGroupSearchTips.setVisibility(View.VISIBLE);
            rvGroup.setVisibility(View.GONE);
        }
        llGroupMore.setVisibility(View.GONE);
        if (chatType == CHAT_TYPE.TYPE_ALL) {
            updateMoreVisibility(null, filtered);
            updateExpandButtons();
        }
        groupAdapter.setItems(filtered);
        groupAdapter.notifyDataSetChanged();
        refreshSelectionState();
        updateSearchTips(null, filtered);
    }

    private void refreshPrivateList() {
        // The tip is chosen from normalItems, the full list, not the time-filtered privateFiles.
        // onSearchTextChanged then calls updateSearchTips with the filtered lists.
        if (normalItems.size() == 0) {
            tvPrivateSearchTips.setText(R.string.media_content_null);
            tvPrivateSearchTips.setVisibility(View.VISIBLE);
        } else {
            tvPrivateSearchTips.setVisibility(View.GONE);
        }
        rvPrivate.setVisibility(View.VISIBLE);
        llPrivateMore.setVisibility(View.GONE);
        // Restores the time-filtered list to the adapter after a search.
        privateAdapter.setItems(privateFiles);
        privateAdapter.notifyDataSetChanged();
    }

    private void refreshGroupList() {
        if (specialItems.size() == 0) {
            tvGroupSearchTips.setText(R.string.media_content_null);
            tvGroupSearchTips.setVisibility(View.VISIBLE);
        } else {
            tvGroupSearchTips.setVisibility(View.GONE);
        }
        rvGroup.setVisibility(View.VISIBLE);
        llGroupMore.setVisibility(View.GONE);
        groupAdapter.setItems(groupFiles);
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the main thread after loading finishes. The order is fixed: refreshLists fills the
     * adapters from the full lists, syncFilteredLists copies those into privateFiles/groupFiles,
     * and recountSelection reads those copies to size items and sum the selection.
     */
    private void refreshUi() {
        applyChatType(chatType);
        refreshLists(timeLimit);
        syncFilteredLists();
        recountSelection();
        updateSearchTips(privateFiles, groupFiles);
        updateMoreVisibility(privateFiles, groupFiles);
        updateExpandButtons();
    }

    // ==================== SECTION: Selection ====================

    private void onSelectAllClick(View v) {
        List<ChatFileItem> priList;
        List<ChatFileItem> mList;
        // While searching only the visible results are toggled. Otherwise the whole time-filtered
        // lists are used.
        if (searching) {
            priList = privateAdapter.getItems();
            mList = groupAdapter.getItems();
        } else {
            priList = privateFiles;
            mList = groupFiles;
        }

        // With nothing listed there is nothing to toggle and the icon is left unchanged.
        if (priList.size() == 0 && mList.size() == 0) return;
        // The bottom panel's contents are built once per opening, so it is closed before the
        // selection changes under it.
        flBtm.setVisibility(View.GONE);

        // Every item is set to the opposite of the current state before the flag flips. Selecting
        // when only some items were selected therefore selects all of them.
        if (chatType == CHAT_TYPE.TYPE_PRIVATE) {
            for (int i = 0; i < priList.size(); i++) {
                priList.get(i).setSelected(!allSelected);
            }
        } else if (chatType == CHAT_TYPE.TYPE_GROUP) {
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setSelected(!allSelected);
            }
        } else {
            for (int i = 0; i < priList.size(); i++) {
                priList.get(i).setSelected(!allSelected);
            }
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setSelected(!allSelected);
            }
        }

        // Rebinds every row with payload 1 instead of replacing the data set.
        privateAdapter.notifyItemRangeChanged(0, priList.size(), 1);
        groupAdapter.notifyItemRangeChanged(0, mList.size(), 1);

        allSelected = !allSelected;
        ivSelectAll.setSelected(allSelected);
        // While searching, selected items outside the results may remain, so a scan is needed.
        // Otherwise selection exists exactly when everything was just selected.
        if (searching) {
            hasSelection = hasAnySelected();
            updateSelectTextColor();
        } else {
            hasSelection = allSelected;
            updateSelectTextColor();
        }
        // Recomputes the totals from the lists just toggled. For example, private mode with two
        // items of 10 and 20 bytes selected gives count 2 and size 30.
        applySelectAll(allSelected, priList, mList);
    }

    private void refreshSelectAllIcon() {
        ivSelectAll.setSelected(allSelected);
    }

    private void refreshSelectionState() {
        // Recomputes the icon and the Next colour from the lists, without relying on incremental
        // updates.
        allSelected = isAllSelected();
        refreshSelectAllIcon();
        hasSelection = hasAnySelected();
        updateSelectTextColor();
    }

    // ==================== SECTION: Selection Panel ====================

    private void toggleSelectedPanel(View v) {
        // A second tap closes the panel. Each opening builds a new ChatFileAdapter2 from the
        // current selection.
        if (flBtm.getVisibility() == View.VISIBLE) {
            flBtm.setVisibility(View.GONE);
            return;
        }
        // The overflow cap is measured again for each opening, so the earlier state is cleared.
        selectionOverflow = false;
        selectedChildCount = 0;
        flBtm.setVisibility(View.VISIBLE);
        ChatFileAdapter2 adapter2 = new ChatFileAdapter2(rvSelected, new ChatFileAdapter2.OnItemDeleteListener() {
            @Override
            public void onRemoved(ChatFileItem countIfOnItemDeleteListener, int position) {
                // Receives the removed item and a position. The matching row in the visible lists
                // is found and rebound with payload 1 so it shows the new state.
                if (countIfOnItemDeleteListener == null) return;
                Pair2<Boolean, Boolean> flag = new Pair2<>(false, false);
                if (chatType == CHAT_TYPE.TYPE_PRIVATE) {
                    for (int i = 0; i < privateAdapter.getItems().size(); i++) {
                        if (countIfOnItemDeleteListener.equals(privateAdapter.getItems().get(i))) {
                            privateAdapter.notifyItemRangeChanged(i, 1, 1);
                            flag.first = true;
                            break;
                        }
                    }
                } else if (chatType == CHAT_TYPE.TYPE_GROUP){
                    for (int i = 0; i < groupAdapter.getItems().size(); i++) {
                        if (countIfOnItemDeleteListener.equals(groupAdapter.getItems().get(i))) {
                            groupAdapter.notifyItemRangeChanged(i, 1, 1);
                            flag.second = true;
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < privateAdapter.getItems().size(); i++) {
                        if (countIfOnItemDeleteListener.equals(privateAdapter.getItems().get(i))) {
                            privateAdapter.notifyItemRangeChanged(i, 1, 1);
                            flag.first = true;
                            break;
                        }
                    }
                    if (!flag.first) {
                        for (int i = 0; i < groupAdapter.getItems().size(); i++) {
                            if (countIfOnItemDeleteListener.equals(groupAdapter.getItems().get(i))) {
                                groupAdapter.notifyItemRangeChanged(i, 1, 1);
                                flag.second = true;
                                break;
                            }
                        }
                    }
                }
                // When position is 0 the label and panel close and the totals reset to zero.
                // Otherwise one item and its size are taken off; for example, count 3 and 300
                // bytes become 2 and 200 after removing a 100-byte item.
                if (position == 0) {
                    tvResult.setVisibility(View.INVISIBLE);
                    flBtm.setVisibility(View.GONE);
                    hasSelection = false;
                    updateSelectTextColor();
                    selectedCount = 0;
                    selectedSize = 0;
                } else {
                    selectedCount--;
                    selectedSize = selectedSize - countIfOnItemDeleteListener.getSize();
                    updateResultText();
                    tvResult.setVisibility(View.VISIBLE);
                }
                // After any removal, not every item can still be selected.
                allSelected = false;
                refreshSelectAllIcon();
                // While the list is capped, the visible child count is recorded. When the removed
                // position equals that count, the list goes back to wrap_content height and the
                // cap state is cleared.
                if (selectionOverflow) {
                    selectedChildCount = rvSelected.getChildCount();
                }
                if (selectionOverflow && position == selectedChildCount) {
                    ViewGroup.LayoutParams lp = rvSelected.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    rvSelected.setLayoutParams(lp);
                    selectionOverflow = false;
                    selectedChildCount = 0;
                }

            }
        });

        ViewTreeObserver vto = flBtm.getViewTreeObserver();
        // Runs once after the panel lays out, then removes itself. If the list is taller than half
        // the panel it is capped; for example, a 1200 px panel and an 800 px list give a height of
        // 600 and selectionOverflow set to true.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int parentHeight = flBtm.getMeasuredHeight();
                int childHeight = rvSelected.getHeight();
                int max = parentHeight / 2;
                if (childHeight > max) {
                    ViewGroup.LayoutParams lp = rvSelected.getLayoutParams();
                    lp.height = max;
                    rvSelected.setLayoutParams(lp);
                    selectionOverflow = true;
                }
                flBtm.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Tapping the panel background outside the list closes it.
        flBtm.setOnClickListener(this::hideBottomBar);
        // Auto-measure lets this list size its wrap_content height from its rows, which the
        // half-height check above depends on.
        rvSelected.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        });
        rvSelected.setAdapter(adapter2);
        List<ChatFileItem> selectedItems = new ArrayList<>();
        // The panel lists selected items from the time-filtered lists, including items hidden by a
        // current search.
        if (chatType == CHAT_TYPE.TYPE_PRIVATE) {
            for (int i = 0; i < privateFiles.size(); i++) {
                ChatFileItem item = privateFiles.get(i);
                if (item.isSelected()) selectedItems.add(item);
            }
        } else if (chatType == CHAT_TYPE.TYPE_GROUP) {
            for (int i = 0; i < groupFiles.size(); i++) {
                ChatFileItem item = groupFiles.get(i);
                if (item.isSelected()) selectedItems.add(item);
            }
        } else {
            for (int i = 0; i < privateFiles.size(); i++) {
                ChatFileItem item = privateFiles.get(i);
                if (item.isSelected()) selectedItems.add(item);
            }
            for (int i = 0; i < groupFiles.size(); i++) {
                ChatFileItem item = groupFiles.get(i);
                if (item.isSelected()) selectedItems.add(item);
            }
        }
        rvSelected.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Layout and item animations are turned off for this list.
        rvSelected.setLayoutAnimation(null);
        rvSelected.setItemAnimator(null);
        adapter2.setItems(selectedItems);
    }

    private void hideBottomBar(View v) {
        flBtm.setVisibility(View.GONE);
    }

    // ==================== SECTION: Navigation ====================

    private void onNextClick(View v) {
        // Nothing happens until something is selected. At least one file type must be enabled, or
        // a toast is shown instead.
        if (hasSelection) {
             if (noTypeSelected()) {
                 PopTipUtils.showShortToast(getString(R.string.setting_data_chat_file_select_one));
                 return;
             }
            // prepareSyncList stores the byte total of the kept beans in
            // ChatFileCache.lastRefreshTime. The sync screen opens only when that total is above
            // zero.
            prepareSyncList();
             if (ChatFileCache.lastRefreshTime > 0) {
                 SyncFileActivity.launch(this);
             } else {
                 PopTipUtils.showShortToast(getString(R.string.setting_data_chat_file_select_file));
             }
        }
    }

    // ==================== SECTION: Data Loading ====================

    private void startLoading() {
        // The loading view stays visible until checkLoadComplete posts showContent.
        loadingView.setVisibility(View.VISIBLE);
        startFileScan();
    }

    private void startFileScan() {
        // Marks a load as started so onBackPressed knows to cancel issued queries.
        loading = true;
        loadTask = new TaskRunner.TaskCallback(1) {

            @Override
            public Object run(Object obj) throws InterruptedException {
                // The first pass keeps conversations that have a display name and whose
                // nextMessageId is not above getLastMessageIdMax. For example, a next id of 11
                // against a maximum of 10 is skipped.
                List<Conversation> conversations = loadConversations();
                if (conversations != null && conversations.size() != 0) {
                    List<Conversation> processed = new ArrayList<>(conversations.size());
                    for (Conversation conversation : conversations) {
                        if (cancelled) return null;
                        String title = ConversationUtils.getDisplayName(conversation);
                        if (TextUtils.isEmpty(title)) continue;
                        long nextMessageId = conversation.getNextMessageId();
                        long lastMessageId = conversation.getLastMessageIdMax();
                        if (nextMessageId > lastMessageId) continue;
                        processed.add(conversation);
                    }

                    // totalCount is fixed before any query starts. checkLoadComplete compares
                    // requestCount and loadedCount against it.
                    totalCount.set(processed.size());
                    if (processed.size() > 0) {
                        for (Conversation conversation : processed) {
                            if (cancelled) {
                                LogUtils.debug(tag5, "user cancel load");
                                return null;
                            }
                            // The item and its empty file list are registered in conversationMap
                            // before its query starts, so onMsgLoaded can add beans to it.
                            ChatFileItem file = new ChatFileItem();
                            String name = conversationTitle(conversation);
                            String dialogId = conversation.getNormalizedDialogId();
                            file.setFiles(new ArrayList<>());
                            file.setName(name);
                            file.setConversation(conversation);
                            conversationMap.put(dialogId, file);

                            // Both counts rise before the query is issued. A fast callback's
                            // decrement in onTaskFinished then cannot run ahead of the increment.
                            synchronized (lock) {
                                pendingCount++;
                                requestCount++;
                            }
                            LogUtils.debug(tag5, "getSpecifyDialogAttachMsgs conversation:"
                                    + conversation.getNormalizedDialogId() + " "
                                    + conversation.getDisplayName()
                                    + " requestTimes:" + requestCount);
                            // The returned id is kept in taskIds so onBackPressed can clear this
                            // query.
                            String taskId = ImMessageCache.getInstance(conversation.getUserId()).
                                    queryMediaMsgs(conversation.getNormalizedDialogId(),
                                    new RowImMessageDao.MsgQueryCallback<DefaultImplMessage>() {

                                @Override
                                public void onFinish(String tag) {
                                    // A finished query counts as loaded, updates progress, checks
                                    // completion, and then frees a concurrency slot for the
                                    // waiting loader.
                                    loadedCount.incrementAndGet();
                                    LogUtils.debug(tag5, "onFinish() called loadedCount :"+ loadedCount
                                            +"==allRequestCount:"+ requestCount
                                            +"==allCount:"+totalCount+" taskid:"+tag);
                                    checkLoadComplete();
                                    onTaskFinished();
                                }

                                @Override
                                public void onCancelled(String tag) {
                                    LogUtils.debug(tag5, "onCalcelled() called taskid:"+tag);
                                }

                                @Override
                                public void onFailed(String taskId, Exception e) {
                                    // A failed query still counts as loaded, so completion can be
                                    // reached even if some conversations fail.
                                    loadedCount.incrementAndGet();
                                    LogUtils.debug(tag5, "onFailed() called loadedCount :"+ loadedCount
                                            +"==allRequestCount:"+ requestCount
                                            +"==allCount:"+totalCount+" taskid:"+taskId);
                                    LogUtils.debug(tag5, "onFailed() e:"+e.getMessage());
                                    checkLoadComplete();
                                    onTaskFinished();
                                }

                                @Override
                                public void onMsgLoaded(String taskId, String dialogId, List<DefaultImplMessage> messages) {
                                    // Batches that arrive after more completions than requests
                                    // have been counted are ignored.
                                    if (loadedCount.get() > requestCount) {
                                        LogUtils.debug(tag5, "loadedCount.get() > allRequestCount");
                                        return;
                                    }
                                    LogUtils.debug(tag5, "onMsgLoaded:"+dialogId + " size:"
                                            + messages.size() + " taskid:"+taskId);
                                    ChatFileItem chatFileItem = conversationMap.get(dialogId);
                                    if (chatFileItem != null) {
                                        LogUtils.debug(tag5, "conversation name:"+chatFileItem.getName());
                                        // A conversation can deliver several batches. Each adds
                                        // the byte total of its new beans to the item's size
                                        // instead of replacing it.
                                        if (messages.size() > 0) {
                                            long sum = 0;
                                            for (DefaultImplMessage message : messages) {
                                                long fileSize = collectAttachments(message, chatFileItem.getFiles());
                                                sum += fileSize;
                                            }
                                            chatFileItem.setSize(chatFileItem.getSize() + sum);
                                            LogUtils.debug(tag5, "conversation msg file size:"+chatFileItem.getSize());
                                        } else {
                                            LogUtils.debug(tag5, "conversation msg file size invalid");
                                        }
                                    }
                                }
                            });
                            // Block until a pending query finishes once the concurrency cap is reached
                            synchronized (lock) {
                                // The id is stored under the same lock that guards the counts.
                                // Reaching exactly maxConcurrent pending queries makes the loader
                                // wait; for example, the fifth query brings pendingCount to 5, and
                                // one finishing drops it to 4 and calls notify.
                                taskIds.add(taskId);
                                if (pendingCount == maxConcurrent) {
                                    LogUtils.debug(tag5, "before wait:" + pendingCount);
                                    lock.wait();
                                    LogUtils.debug(tag5, "after wait:"+pendingCount);
                                }
                            }
                        }
                    }
                }
                // When no query was issued (no conversations, or all skipped), no callback will
                // ever call checkLoadComplete, so it is called here to end the loading screen.
                if (requestCount == 0) checkLoadComplete();
                return null;
            }

            @Override
            public void onResult(Object communication) {}

            @Override
            public void onInterrupted(Object communication) {
                // Only logs the counters. No cleanup or completion step runs from here.
                LogUtils.error(tag5, "onInterrupted called loadedCount :"+ loadedCount
                        +"==allRequestCount:"+ requestCount
                        +"==allCount:"+totalCount);
            }
        };
        TaskRunner.execute(true, loadTask);
    }

    /**
     * Called from each finish or failure callback. It is synchronized so that two callbacks cannot
     * both pass the finished check. totalCount is 0 only when no query was issued; the ratio is then
     * not a number, which rounds to 0. Example: 3 of 8 loaded gives 37.5, shown as 38.
     */
    private synchronized void checkLoadComplete() {
        float ratio = loadedCount.get() * 100.0f / totalCount.get();
        loadingView.setProgress(Math.round(ratio));

        // Completion needs every issued query to have reported and every kept conversation to have
        // been issued. For example, with 8 conversations, 6 issued and 6 loaded, it waits; with 8
        // issued and 8 loaded, it finishes.
        if (loadedCount.get() == requestCount
                && requestCount >= totalCount.get()
                && !finished) {
            finished = true;
            loadingView.setProgress(100f);
            LogUtils.debug(tag5, "performDataAndUI");
            // The full lists are rebuilt from conversationMap. refreshUi is then posted to the
            // main thread and the content replaces the loading view.
            normalItems.clear();
            specialItems.clear();
            sortConversations();
            refreshInBackground();
            runOnUiThread(this::showContent);
        }
    }

    private void onTaskFinished() {
        // Frees a slot and wakes the loader if it is waiting on the lock.
        synchronized (lock) {
            pendingCount--;
            if (pendingCount < maxConcurrent) {
                lock.notify();
            }
        }
    }

    /**
     * Turns one message's attachment into beans added to out and returns their byte total. Only
     * file attachments with a server id, not deleted on the server and not marked invalid by
     * FileStatusManager, are used. The main file gets a bean, unselected at first, when its local
     * path is not a regular file.
     */
    private synchronized long collectAttachments(DefaultImplMessage msg, List<MsgFakeBean> out) {
        if (msg != null && out != null) {
            Attachment att = msg.getAttachment();
            long totalSize = 0L;
            if (att instanceof FileAttachment) {
                FileAttachment fileAtt = (FileAttachment)att;
                if (!fileAtt.isFileDeletedFromServer() && !FileStatusManager.getInstance().isInvalidFile(fileAtt.getServerId()) && !TextUtils.isEmpty(fileAtt.getServerId())) {
                    if (!AppFileUtils.isRegularFile(fileAtt.getPath())) {
                        MsgFakeBean bean = new MsgFakeBean();
                        bean.setTitle(msg.getDialogId());
                        bean.setId(msg.getMsgServerId());
                        bean.setLocalPath(msg.getUuid());
                        bean.setUrl(fileAtt.getServerId());
                        bean.setMimeType(fileAtt.getAeskey());
                        bean.setHash(fileAtt.getMd5());
                        bean.setTimestamp(fileAtt.getSize());
                        bean.setThumbPath(fileAtt.getDisplayName());
                        bean.setSize(msg.getTime());
                        bean.setFileType(this.resolveFileType(msg, att));
                        bean.setSelected(false);
                        bean.setAttachment(fileAtt);
                        bean.setStatus(msg.getMsgType());
                        bean.setDownloaded(msg.isMusicFile());
                        totalSize += fileAtt.getSize();
                        out.add(bean);
                    }

                    // For image or video attachments a second bean is added for the thumbnail when
                    // the thumbnail path is not a regular file. These beans start selected and
                    // their display name ends in "thumb". For example, a 2,000,000-byte image with
                    // a 40,000-byte thumbnail, both missing locally, returns 2,040,000.
                    if (att instanceof ImageAttachment) {
                        ImageAttachment imageAtt = (ImageAttachment)att;
                        if (!AppFileUtils.isRegularFile(imageAtt.getThumbPath())) {
                            MsgFakeBean bean = new MsgFakeBean();
                            bean.setTitle(msg.getDialogId());
                            bean.setId(msg.getMsgServerId());
                            bean.setLocalPath(msg.getUuid());
                            bean.setUrl(imageAtt.getThumbServerId());
                            bean.setMimeType(imageAtt.getThumbnailAesKey());
                            bean.setHash(imageAtt.getThumbMd5());
                            bean.setTimestamp(imageAtt.getThumbSize());
                            bean.setThumbPath(imageAtt.getDisplayName() + "thumb");
                            bean.setSize(msg.getTime());
                            bean.setFileType(this.resolveFileType(msg, att));
                            bean.setSelected(true);
                            bean.setAttachment(fileAtt);
                            bean.setStatus(msg.getMsgType());
                            bean.setDownloaded(msg.isMusicFile());
                            totalSize += imageAtt.getThumbSize();
                            out.add(bean);
                        }
                    } else if (att instanceof VideoAttachment) {
                        VideoAttachment videoAtt = (VideoAttachment)att;
                        if (!AppFileUtils.isRegularFile(videoAtt.getThumbPath())) {
                            MsgFakeBean bean = new MsgFakeBean();
                            bean.setTitle(msg.getDialogId());
                            bean.setId(msg.getMsgServerId());
                            bean.setLocalPath(msg.getUuid());
                            bean.setUrl(videoAtt.getThumbServerId());
                            bean.setMimeType(videoAtt.getThumbnailAesKey());
                            bean.setHash(videoAtt.getThumbMd5());
                            bean.setTimestamp(videoAtt.getThumbSize());
                            bean.setThumbPath(videoAtt.getDisplayName() + "thumb");
                            bean.setSize(msg.getTime());
                            bean.setFileType(this.resolveFileType(msg, att));
                            bean.setSelected(true);
                            bean.setAttachment(fileAtt);
                            bean.setStatus(msg.getMsgType());
                            bean.setDownloaded(msg.isMusicFile());
                            totalSize += videoAtt.getThumbSize();
                            out.add(bean);
                        }
                    }
                }
            }

            // Non-file attachments pass the checks above with nothing added and return 0, the same
            // as null input.
            return totalSize;
        }
        return 0L;
    }

    private void prepareSyncList() {
        // Collects beans only from selected items in the time-filtered lists of the current mode,
        // applying the type and time filters per bean.
        List<MsgFakeBean> sum = new ArrayList<>();
        if (chatType == CHAT_TYPE.TYPE_PRIVATE) {
            List<MsgFakeBean> msgList = filterMsgFakeBeans(privateFiles);
            if (msgList.size() > 0) sum.addAll(msgList);
            LogUtils.debug(tag5,"private msgList size :" + msgList.size());
        } else if (chatType == CHAT_TYPE.TYPE_GROUP) {
            List<MsgFakeBean> msgList = filterMsgFakeBeans(groupFiles);
            if (msgList.size() > 0) sum.addAll(msgList);
            LogUtils.debug(tag5,"group msgList size :" + msgList.size());
        } else {
            List<MsgFakeBean> msgList = filterMsgFakeBeans(privateFiles);
            if (msgList.size() > 0) sum.addAll(msgList);
            LogUtils.debug(tag5,"private msgList size :" + msgList.size());
            msgList= filterMsgFakeBeans(groupFiles);
            if (msgList.size() > 0) sum.addAll(msgList);
            LogUtils.debug(tag5,"group msgList size :" + msgList.size());
        }

        // The cache is emptied first, so it holds only this run's beans and entries.
        ChatFileCache.fakeMessages.clear();
        ChatFileCache.entriesByKey.clear();

        ChatFileCache.fakeMessages.addAll(sum);

        // The total starts from the displayed selected size and loses the size of each dropped
        // bean. For example, 500 bytes with one 100-byte bean lacking a URL leaves 400.
        long total = selectedSize;
        Iterator<MsgFakeBean> iterator = ChatFileCache.fakeMessages.iterator();
        while (iterator.hasNext()) {
            MsgFakeBean fakeBean = iterator.next();
            if (fakeBean != null) {
                long size = fakeBean.getFileSize();
                String url = fakeBean.getUrl();
                // A bean without a URL is dropped and its size taken off the total, so
                // totalSize matches only the beans kept. A null bean stays in beans but gets no
                // entry.
                if (TextUtils.isEmpty(url)) {
                    total -= size;
                    iterator.remove();
                    continue;
                }
                ChatFileCache.ChatFileCacheEntry entry = new ChatFileCache.ChatFileCacheEntry(fakeBean, 0, 0, 0, size);
                ChatFileCache.entriesByKey.put(fakeBean.getKey(), entry);
            }
        }
        // The byte total of the kept beans is stored here, and onNextClick reads it to decide
        // whether to launch. SyncFileManager is then told the data is ready for the current
        // account.
        ChatFileCache.lastRefreshTime = total;
        SyncFileManager.getInstance(UserAccountManager2.getInstance().getUserId4()).setData();
    }

    // ==================== SECTION: Layout ====================

    private void initLayoutManagers() {
        // Each list gets its own layout manager so its measure-all flag can be set on its own.
        privateLayoutManager = new ChatFileLayoutManager(this);
        groupLayoutManager = new ChatFileLayoutManager(this);
        rvPrivate.setLayoutManager(privateLayoutManager);
        rvGroup.setLayoutManager(groupLayoutManager);
    }

    private void setPrivateLayoutScrollable(boolean scrollable) {
        // Setting the flag alone does not remeasure the list, so a layout is requested each time.
        if (scrollable) {
            privateLayoutManager.setMeasureAllItems(true);
            rvPrivate.requestLayout();
        } else {
            privateLayoutManager.setMeasureAllItems(false);
            rvPrivate.requestLayout();
        }
    }

    private void setGroupLayoutScrollable(boolean scrollable) {
        if (scrollable) {
            groupLayoutManager.setMeasureAllItems(true);
            // Requests the layout through the layout manager, which forwards the request to its
            // RecyclerView.
            groupLayoutManager.requestLayout();
        } else {
            groupLayoutManager.setMeasureAllItems(false);
            groupLayoutManager.requestLayout();
        }
    }

    private void updateTextColorOnPost() {
        // Runs from the post in initToolbar, once the toolbar setup has finished.
        updateSelectTextColor();
    }

    // ==================== SECTION: Dialogs ====================

    private void showChatTimeDialog(final boolean isInit) {
        // With isInit the choices are only stored and the file-type dialog follows; cancelling at
        // that point closes the activity. Later confirms apply the new type and range to the
        // loaded data.
        LimitChatTimeDialog dialog = new LimitChatTimeDialog(this, new LimitChatTimeDialog.ConfirmListener() {
            @Override
            public void onConfirm(CHAT_TYPE type, int index) {
                if (isInit) {
                    chatType = type;
                    timeLimit = index;
                    showFileTypeDialog(true);
                    return;
                }
                // The same type and range change nothing. For example, private with index 2
                // confirmed again returns here.
                if (type == chatType && index == timeLimit) return;
                // Visibility is switched before chatType changes. The refreshes below then read
                // the new type.
                if (type != chatType) {
                    applyChatType(type);
                    chatType = type;
                }
                if (index == timeLimit) {
                    // With an unchanged range, the first switch to each mode still refilters that
                    // mode's list into its adapter. Its flag is then cleared so later switches
                    // skip this step.
                    if (chatType == CHAT_TYPE.TYPE_PRIVATE && firstPrivateLoad) {
                        refreshLists(index);
                        syncFilteredLists();
                        applyChatType(type);
                        resetExpanded();
                        setPrivateLayoutScrollable(true);
                        firstPrivateLoad = false;
                    } else if (chatType == CHAT_TYPE.TYPE_GROUP && firstGroupLoad) {
                        refreshLists(index);
                        syncFilteredLists();
                        applyChatType(type);
                        resetExpanded();
                        setGroupLayoutScrollable(true);
                        firstGroupLoad = false;
                    } else if (chatType == CHAT_TYPE.TYPE_ALL && firstAllLoad) {
                        refreshLists(index);
                        syncFilteredLists();
                        applyChatType(type);
                        resetExpanded();
                        setGroupLayoutScrollable(false);
                        setPrivateLayoutScrollable(false);
                        firstAllLoad = false;
                    }
                }
                // A new range, or an active search, refilters the lists and clears all three
                // first-load flags.
                if (searching || index != timeLimit) {
                    refreshLists(index);
                    timeLimit = index;
                    firstPrivateLoad = false;
                    firstGroupLoad = false;
                    firstAllLoad = false;
                }
                // Copies the adapter lists into privateFiles/groupFiles, which the counts below
                // read.
                syncFilteredLists();

                if (chatType == CHAT_TYPE.TYPE_ALL) resetExpanded();
                // Clearing the query from code fires afterTextChanged with empty text.
                // suppressSearch makes that event return early, because the lists were already
                // refreshed here.
                if (searching) {
                    searching = false;
                    suppressSearch = true;
                    searchView.setText(null);
                }
                // The selection totals are recomputed from the new lists. countSelected also
                // rewrites each item's size for the current filters.
                int tempCount = 0;
                long tempSize = 0L;
                if (chatType == CHAT_TYPE.TYPE_PRIVATE) {
                    Pair2<Integer, Long> pair = countSelected(privateFiles);
                    tempCount = pair.first;
                    tempSize = pair.second;
                } else if (chatType == CHAT_TYPE.TYPE_GROUP) {
                    Pair2<Integer, Long> pair = countSelected(groupFiles);
                    tempCount = pair.first;
                    tempSize = pair.second;
                } else {
                    Pair2<Integer, Long> pair = countSelected(privateFiles);
                    Pair2<Integer, Long> pair2 = countSelected(groupFiles);
                    tempCount = pair.first + pair2.first;
                    tempSize = pair.second + pair2.second;
                }

                selectedCount = tempCount;
                selectedSize = tempSize;
                if (selectedCount > 0) {
                    tvResult.setVisibility(View.VISIBLE);
                    updateResultText();
                } else {
                    tvResult.setVisibility(View.INVISIBLE);
                }

                // After the rebuild the empty tips, Next colour and select-all icon are brought
                // back in line with the new lists.
                updateSearchTips(privateFiles, groupFiles);
                hasSelection = hasAnySelected();
                updateSelectTextColor();
                allSelected = isAllSelected();
                refreshSelectAllIcon();
            }
            @Override
            public void onCancel() {
                if (isInit) DownloadCFActivity.this.finish();
            }
        });
        dialog.setSelection(chatType, timeLimit);
        dialog.show();
    }

    private void showFileTypeDialog(final boolean isInit) {
        // The panel is closed because changing type filters alters item sizes under it.
        flBtm.setVisibility(View.GONE);
        LimitFileTypeDialog dialog = new LimitFileTypeDialog(this, new LimitFileTypeDialog.FileTypeCallback() {
            @Override
            public void onConfirm(boolean[] selectedTypes, int period) {
                boolean changed = false;
                // Compares each incoming flag and copies it in. selectedTypes must not be longer
                // than typeFlags, or the index goes out of range.
                for (int i = 0; i < selectedTypes.length; i++) {
                    if (selectedTypes[i] != typeFlags[i]) {
                        typeFlags[i] = selectedTypes[i];
                        changed = true;
                    }
                }
                changed |= (fileTypeFilter != period);
                fileTypeFilter = period;
                // During the initial chain, confirming starts the load whatever changed.
                if (isInit) {
                    startLoading();
                    return;
                }
                if (changed) {
                    // Item sizes depend on the type flags and the time range, so a change needs a
                    // full recount. The label shows only if the new total is above zero.
                    recountSelection();
                    if (selectedSize > 0) {
                        tvResult.setVisibility(View.VISIBLE);
                        updateResultText();
                    } else {
                        tvResult.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onCancel() {
                // Cancelling during the initial chain returns to the chat-time dialog instead of
                // closing.
                if (isInit) showChatTimeDialog(true);
            }
        });
        // The dialog's previous-step option is shown only during the initial chain.
        dialog.setShowPrevious(isInit);
        dialog.restoreState(typeFlags, fileTypeFilter);
        dialog.show();
    }

    // ==================== SECTION: Expand/Collapse ====================

    private void onPrivateMoreClick(View v) {
        // Taps are ignored unless the section has more than five items.
        if (privateExpanded == null || !privateExpanded.first) return;
        if (privateExpanded.second) {
            privateExpanded.second = false;
            setPrivateLayoutScrollable(false);
        } else {
            privateExpanded.second = true;
            setPrivateLayoutScrollable(true);
        }
        // Updates the row's text and arrow to match the new expanded state.
        updateExpandButtons();
    }

    private void onGroupMoreClick(View v) {
        if (groupExpanded == null || !groupExpanded.first) return;
        if (groupExpanded.second) {
            groupExpanded.second = false;
            setGroupLayoutScrollable(false);
        } else {
            groupExpanded.second = true;
            setGroupLayoutScrollable(true);
        }
        updateExpandButtons();
    }

    /**
     * Sets each section's long flag from its list size. A null list leaves that section's flag as
     * it was; for example, 6 items set it true and 5 set it false.
     */
    private void updateMoreVisibility(List<ChatFileItem> privateList, List<ChatFileItem> groupList) {
        if (privateExpanded == null) privateExpanded = new Pair2<>(false, false);
        if (privateList != null) privateExpanded.first = privateList.size() > 5;
        
        if (privateExpanded == null) privateExpanded = new Pair2<>(false, false);
        if (groupList != null) groupExpanded.first = groupList.size() > 5;
    }

    /**
     * Shows a section's more row only when its long flag is set. The row reads collapse with an up
     * arrow while expanded, and more with a down arrow otherwise.
     */
    private void updateExpandButtons() {
        if (privateExpanded != null) {
            if (privateExpanded.first) {
                llPrivateMore.setVisibility(View.VISIBLE);
                if (privateExpanded.second) {
                    tvPrivateExpand.setText(getString(R.string.setting_data_chat_collapse));
                    ivPrivateArrow.setImageResource(R.drawable.chat_file_up_arrow);
                } else {
                    tvPrivateExpand.setText(getString(R.string.setting_data_chat_more));
                    ivPrivateArrow.setImageResource(R.drawable.chat_file_down_arrow);
                }
            } else {
                llPrivateMore.setVisibility(View.GONE);
            }
        }
        if (groupExpanded != null) {
            if (groupExpanded.first) {
                llGroupMore.setVisibility(View.VISIBLE);
                if (groupExpanded.second) {
                    tvGroupExpand.setText(getString(R.string.setting_data_chat_collapse));
                    ivGroupArrow.setImageResource(R.drawable.chat_file_up_arrow);
                } else {
                    tvGroupExpand.setText(getString(R.string.setting_data_chat_more));
                    ivGroupArrow.setImageResource(R.drawable.chat_file_down_arrow);
                }
            } else {
                llGroupMore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Collapses both sections, then recomputes their long flags and rows from the time-filtered
     * lists.
     */
    private void resetExpanded() {
        privateExpanded.second = false;
        groupExpanded.second = false;
        updateMoreVisibility(privateFiles, groupFiles);
        updateExpandButtons();
    }

    // ==================== SECTION: Helpers ====================

    private Pair2<Integer, Long> countSelected(List<ChatFileItem> items) {
        Pair2<Integer, Long> pair = new Pair2<>(0,0L);
        if (items == null || items.size() == 0) return pair;
        int itemCount = 0;
        long allCount = 0L;
        for (int i = 0; i < items.size(); i++) {
            ChatFileItem item = items.get(i);
            if (item != null) {
                long size = 0;
                long fakeSize = 0;
                if (item.getFiles() != null && item.getFiles().size() > 0) {
                    for (int y = 0; y < item.getFiles().size(); y++) {
                        MsgFakeBean fakeBean = (MsgFakeBean) item.getFiles().get(y);
                        fakeSize += fakeBean.getFileSize();
                        // Beans outside the time range are excluded before their type is checked.
                        if (!isWithinTimeLimit(fakeBean, fileTypeFilter)) {
                            size += fakeBean.getFileSize();
                            continue;
                        }
                        if (fakeBean.getFileType() == MsgFakeBean.FileType.IMAGE) {
                            if (!typeFlags[0]) size += fakeBean.getFileSize();
                        } else if (fakeBean.getFileType() == MsgFakeBean.FileType.VIDEO) {
                            if (!typeFlags[1]) size += fakeBean.getFileSize();
                        } else if (fakeBean.getFileType() == MsgFakeBean.FileType.MUSIC) {
                            if (!typeFlags[2]) size += fakeBean.getFileSize();
                        } else if (fakeBean.getFileType() == MsgFakeBean.FileType.DOC && !typeFlags[3]) {
                            size += fakeBean.getFileSize();
                        }
                    }
                }
                // The size is written on every item, selected or not, so list rows and later sums
                // use the filtered size.
                item.setSize(fakeSize - size);
                if (item.isSelected()) {
                    allCount += item.getSize();
                    ++itemCount;
                }
            }
        }
        pair.first = itemCount;
        pair.second = allCount;

        LogUtils.debug(tag5, "selectedSize :" + allCount);
        return pair;
    }

    private void sortConversations() {
        // After a cancel the lists stay empty.
        if (cancelled) return;
        // conversationMap is a HashMap, so these lists follow its iteration order, not the order
        // produced in loadConversations.
        for (Map.Entry<String, ChatFileItem> stringConversationEntry : conversationMap.entrySet()) {
            ChatFileItem item = stringConversationEntry.getValue();
            // Conversations whose items gained no bytes are left out of both lists.
            if (item.getSize() == 0) continue;
            if (item.getConversation().isGroupChat())
                this.specialItems.add(item);
            else
                this.normalItems.add(item);
        }
    }

    private void refreshInBackground() {
        // Posts refreshUi to the main thread through ApplicationUtil.runOnMain.
        ApplicationUtil.runOnMain(this::refreshUi);
    }


    private String conversationTitle(Conversation conversation) {
        // A null conversation yields an empty name.
        if (conversation == null) return "";
        String title = ConversationUtils.getDisplayName(conversation);
        // Topic conversations are prefixed with their root's name. A root name longer than 10
        // characters keeps its first 9 and gains "..."; for example, a 12-character root becomes 9
        // characters plus "...", then "->" and the topic title. A root of exactly 10 characters
        // stays whole.
        if (conversation.isTopicConversation()) {
            String rootTitle = ConversationUtils.getDisplayName(RecentConversationKt.resolveRootConversation(conversation));
            String rootValidTitle = rootTitle.length()>10?rootTitle.substring(0,9)+"...":rootTitle;
            title = rootValidTitle + "->" + title;
        }
        return title;
    }

    private List<Conversation> loadConversations() {
        long startMs = System.currentTimeMillis();
        // The store for the current user returns all conversations, which are then sorted in
        // place.
        List<Conversation> conversations = ConversationRouter.getConversationStore(CurrentUser.getUserId()).getAllConversations();
        ConversationUtils.sortAllConversations(conversations);
        // The elapsed time is logged in whole seconds because of integer division; for example,
        // 1500 ms logs 1s.
        LogUtils.debug(tag5, "getAllConversation and sort use time:" + (System.currentTimeMillis() - startMs)/1000 + "s");
        return conversations;
    }

    /**
     * Returns the items from the full private or group list whose conversation's last message time
     * is at or after the cutoff for the index. Null items and items without a conversation are
     * skipped.
     */
    private List<ChatFileItem> filterByTime(boolean pri, int limitIndex) {
        long startMs = System.currentTimeMillis();
        List<ChatFileItem> result = new ArrayList<>();
        List<ChatFileItem> source = pri ? normalItems : specialItems;
        for (int i = 0; i < source.size(); i++) {
            ChatFileItem item = source.get(i);
            if (item == null) continue;
            Conversation conversation = item.getConversation();
            if (conversation == null) continue;
            long lastMsgTime = conversation.getLastMessageTime();
            // The cutoff is computed from the same startMs for every item, so all items are judged
            // against one moment.
            long cutoff = TimeRangeUtils.getCutoffTime(startMs, limitIndex);
            if (cutoff <= lastMsgTime)
                result.add(item);
        }
        return result;
    }

    /**
     * Shows only the chosen section and sets the single-section list to measure all items. In
     * all-chats mode both lists use the limited measure, and the more rows are left to
     * updateExpandButtons.
     */
    private void applyChatType(CHAT_TYPE type) {
        if (type == CHAT_TYPE.TYPE_PRIVATE) {
            rvPrivate.setVisibility(View.VISIBLE);
            llPrivateTitle.setVisibility(View.VISIBLE);
            llPrivateMore.setVisibility(View.GONE);
            setPrivateLayoutScrollable(true);
            rvGroup.setVisibility(View.GONE);
            llGroupTitle.setVisibility(View.GONE);
        } else if (type == CHAT_TYPE.TYPE_GROUP) {
            rvGroup.setVisibility(View.VISIBLE);
            llGroupTitle.setVisibility(View.VISIBLE);
            llGroupMore.setVisibility(View.GONE);
            setGroupLayoutScrollable(true);
            rvPrivate.setVisibility(View.GONE);
            llPrivateTitle.setVisibility(View.GONE);
        } else if (type == CHAT_TYPE.TYPE_ALL) {
            rvGroup.setVisibility(View.VISIBLE);
            llGroupTitle.setVisibility(View.VISIBLE);
            setGroupLayoutScrollable(false);
            rvPrivate.setVisibility(View.VISIBLE);
            llPrivateTitle.setVisibility(View.VISIBLE);
            setPrivateLayoutScrollable(false);
        }
    }

    /**
     * Fills the adapters with time-filtered lists for the current mode. While searching in a
     * single-type mode, the other adapter is refiltered too. privateFiles/groupFiles do not change
     * here; syncFilteredLists must follow.
     */
    private void refreshLists(int periodIndex) {
        if (chatType == CHAT_TYPE.TYPE_ALL) {
            List<ChatFileItem> list = filterByTime(true, periodIndex);
            privateAdapter.setItems(list);
            privateAdapter.notifyDataSetChanged();
            List<ChatFileItem> gList = filterByTime(false, periodIndex);
            groupAdapter.setItems(gList);
            groupAdapter.notifyDataSetChanged();
        } else if (chatType == CHAT_TYPE.TYPE_PRIVATE) {
            List<ChatFileItem> list = filterByTime(true, periodIndex);
            privateAdapter.setItems(list);
            privateAdapter.notifyDataSetChanged();
            if (searching) {
                List<ChatFileItem> gList = filterByTime(false, periodIndex);
                groupAdapter.setItems(gList);
                groupAdapter.notifyDataSetChanged();
            }
        } else {
            List<ChatFileItem> list = filterByTime(false, periodIndex);
            groupAdapter.setItems(list);
            groupAdapter.notifyDataSetChanged();
            if (searching) {
                List<ChatFileItem> gList = filterByTime(true, periodIndex);
                privateAdapter.setItems(gList);
                privateAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * In a single-type mode only that side's field is reassigned, so the other keeps its previous
     * list.
     */
    private void syncFilteredLists() {
        if (chatType == CHAT_TYPE.TYPE_PRIVATE) {
            privateFiles = privateAdapter.getItems();
        } else if (chatType == CHAT_TYPE.TYPE_GROUP) {
            groupFiles = groupAdapter.getItems();
        } else {
            privateFiles = privateAdapter.getItems();
            groupFiles = groupAdapter.getItems();
        }
    }

    /**
     * Recomputes the totals through countSelected, which also rewrites item sizes. The affected
     * rows are then rebound with payload 2 so they show the new sizes.
     */
    private void recountSelection() {
        if (chatType == CHAT_TYPE.TYPE_PRIVATE) {
            Pair2<Integer, Long> count = countSelected(privateFiles);
            selectedCount = count.first;
            selectedSize = count.second;
            privateAdapter.notifyItemRangeChanged(0, privateFiles.size(), 2);
        } else if (chatType == CHAT_TYPE.TYPE_GROUP) {
            Pair2<Integer, Long> count = countSelected(groupFiles);
            selectedCount = count.first;
            selectedSize = count.second;
            groupAdapter.notifyItemRangeChanged(0, groupFiles.size(), 2);
        } else {
            Pair2<Integer, Long> privateCount = countSelected(privateFiles);
            Pair2<Integer, Long> groupCount = countSelected(groupFiles);
            selectedCount = privateCount.first + groupCount.first;
            selectedSize = privateCount.second + groupCount.second;
            privateAdapter.notifyItemRangeChanged(0, privateFiles.size(), 2);
            groupAdapter.notifyItemRangeChanged(0, groupFiles.size(), 2);
        }
    }

    /**
     * Copies the dialog's flags and period into the fields and reports whether any changed. For
     * example, all flags true against a dialog with video off and the same period returns true.
     */
    private boolean applyFileTypeChange(boolean[] selectedTypes, int period) {
        boolean changed = false;
        for (int i = 0; i < selectedTypes.length; i++) {
            if (selectedTypes[i] != typeFlags[i]) {
                typeFlags[i] = selectedTypes[i];
                changed = true;
            }
        }
        changed |= (fileTypeFilter != period);
        fileTypeFilter = period;
        return changed;
    }

    private boolean isWithinTimeLimit(MsgFakeBean data, int limit) {
        // A null bean counts as outside the range.
        if (data == null) return false;
        long now = System.currentTimeMillis();
        long t = data.getTime();
        long cutoff = TimeRangeUtils.getCutoffTime(now, limit);
        // A bean is in range when its time is at or after the cutoff computed from the current
        // clock for the index.
        if (cutoff <= t) {
            return true;
        }
        return false;
    }

    private void updateSelectTextColor() {
        // The theme colour marks Next as usable; gray marks it as doing nothing.
        if (hasSelection) {
            actionText.setTextColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
        } else {
            actionText.setTextColor(ContextCompat.getColor(this, R.color.gray_line2));
        }
    }

    private boolean isAllSelected() {
        List<ChatFileItem> priList;
        List<ChatFileItem> mList;
        // While searching, only the visible results count toward the select-all state.
        if (searching) {
            priList = privateAdapter.getItems();
            mList = groupAdapter.getItems();
        } else {
            priList = privateFiles;
            mList = groupFiles;
        }

        if (chatType == CHAT_TYPE.TYPE_PRIVATE) {
            if (priList.size() == 0) return false;
            for (int i = 0; i < priList.size(); i++) {
                if (!priList.get(i).isSelected()) return false;
            }
        } else if (chatType == CHAT_TYPE.TYPE_GROUP) {
            if (mList.size() == 0) return false;
            for (int i = 0; i < mList.size(); i++) {
                if (!mList.get(i).isSelected()) return false;
            }
        } else {
            // In all-chats mode an empty section does not prevent the all-selected state. For
            // example, no private items and two selected group items return true, but two empty
            // sections return false.
            if (priList.size() == 0 && mList.size() == 0) return false;
            for (int i = 0; i < priList.size(); i++) {
                if (!priList.get(i).isSelected()) return false;
            }
            for (int i = 0; i < mList.size(); i++) {
                if (!mList.get(i).isSelected()) return false;
            }
        }
        return true;
    }

    /**
     * Always scans the time-filtered lists, including items hidden by a search, so a selection
     * outside the current results still enables Next.
     */
    private boolean hasAnySelected() {
        if (chatType == CHAT_TYPE.TYPE_PRIVATE) {
            for (int i = 0; i < privateFiles.size(); i++) {
                if (privateFiles.get(i).isSelected()) {
                    return true;
                }
            }
        } else if (chatType == CHAT_TYPE.TYPE_GROUP) {
            for (int j = 0; j < groupFiles.size(); j++) {
                if (groupFiles.get(j).isSelected()) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < privateFiles.size(); i++) {
                if (privateFiles.get(i).isSelected()) {
                    return true;
                }
            }
            for (int y = 0; y < groupFiles.size(); y++) {
                if (groupFiles.get(y).isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateSearchTips(List<ChatFileItem> priList, List<ChatFileItem> mList) {
        // Both null means no list was given, so neither tip changes.
        if (priList == null && mList == null) return;
        // Single-type modes hide the other section's tip. An empty list shows the no-result text
        // while searching and the empty-content text otherwise.
        if (chatType == CHAT_TYPE.TYPE_PRIVATE) {
            tvGroupSearchTips.setVisibility(View.GONE);
            if (priList == null || priList.size() == 0) {
                tvPrivateSearchTips.setVisibility(View.VISIBLE);
                if (searching) tvPrivateSearchTips.setText(R.string.no_search_result);
                else tvPrivateSearchTips.setText(R.string.media_content_null);
            } else {
                tvPrivateSearchTips.setVisibility(View.GONE);
            }
        } else if (chatType == CHAT_TYPE.TYPE_GROUP) {
            tvPrivateSearchTips.setVisibility(View.GONE);
            if (mList == null || mList.size() == 0) {
                tvGroupSearchTips.setVisibility(View.VISIBLE);
                if (searching) tvGroupSearchTips.setText(R.string.no_search_result);
                else tvGroupSearchTips.setText(R.string.media_content_null);
            } else {
                tvGroupSearchTips.setVisibility(View.GONE);
            }
        } else {
            // In all-chats mode a null list leaves that section's tip as it was, so search results
            // can update one section at a time.
            if (priList != null) {
                if (priList.size() == 0) {
                    tvPrivateSearchTips.setVisibility(View.VISIBLE);
                    if (searching) tvPrivateSearchTips.setText(R.string.no_search_result);
                    else tvPrivateSearchTips.setText(R.string.media_content_null);
                } else {
                    tvPrivateSearchTips.setVisibility(View.GONE);
                }
            }
            if (mList != null) {
                if (mList.size() == 0) {
                    tvGroupSearchTips.setVisibility(View.VISIBLE);
                    if (searching) tvGroupSearchTips.setText(R.string.no_search_result);
                    else tvGroupSearchTips.setText(R.string.media_content_null);
                } else {
                    tvGroupSearchTips.setVisibility(View.GONE);
                }
            }
        }
    }

    private void applySearchCursor(boolean open, int offset) {
        // Only the open state is used; offset is ignored.
        searchView.setCursorVisible(open);
    }

    /**
     * Listener for the group adapter. It keeps the select-all icon and Next colour in step with
     * each toggle and then updates the running totals.
     */
    private void onItemSelectionChanged(boolean b, long size) {
        if (allSelected && !b) {
            allSelected = false;
        } else if (!allSelected && isAllSelected()) {
            allSelected = true;
        }
        refreshSelectAllIcon();

        if (b) hasSelection = true;
        else hasSelection = hasAnySelected();
        updateSelectTextColor();
        onSelectionDelta(b, size);
    }

    private void applySelectAll(boolean select, List<ChatFileItem> priList, List<ChatFileItem> mList) {
        // Either list null leaves the totals unchanged.
        if (priList == null || mList == null) return;
        // Selecting sums the sizes of the lists that the current mode covers. Deselecting zeroes
        // both totals and hides the label.
        if (select) {
            selectedSize = 0L;
            if (chatType == CHAT_TYPE.TYPE_PRIVATE) {
                selectedCount = priList.size();
                for (ChatFileItem p : priList) {
                    selectedSize += p.getSize();
                }
            } else if (chatType == CHAT_TYPE.TYPE_GROUP) {
                selectedCount = mList.size();
                for (ChatFileItem p : mList) {
                    selectedSize += p.getSize();
                }
            } else {
                selectedCount = priList.size() + mList.size();
                for (ChatFileItem p : priList) {
                    selectedSize += p.getSize();
                }
                for (ChatFileItem p : mList) {
                    selectedSize += p.getSize();
                }
            }
            updateResultText();
            tvResult.setVisibility(View.VISIBLE);
        } else {
            selectedCount = 0;
            selectedSize = 0L;
            tvResult.setVisibility(View.INVISIBLE);
        }
    }

    private void onSelectionDelta(boolean b, long size) {
        // For example, count 2 and 300 bytes, then unchecking a 100-byte item, gives 1 and 200.
        if (b) {
            selectedCount++;
            selectedSize += size;
        } else {
            selectedCount--;
            selectedSize -= size;
        }

        // The label needs both a positive count and a positive size, so selecting only a zero-byte
        // item keeps it hidden.
        if (selectedCount > 0 && selectedSize > 0) {
            tvResult.setVisibility(View.VISIBLE);
            updateResultText();
        } else {
            tvResult.setVisibility(View.INVISIBLE);
        }
    }

    private void updateResultText() {
        // The format string receives the count and the size as formatted by
        // FormatUtils.formatSize.
        String s = String.format(getString(R.string.setting_data_chat_all_selected), selectedCount, FormatUtils.formatSize(selectedSize));
        tvResult.setText(s);
    }

    private void showContent() {
        // Swaps the loading view for the content. It is called on the UI thread from
        // checkLoadComplete.
        loadingView.setVisibility(View.GONE);
        llContent.setVisibility(View.VISIBLE);
    }

    private MsgFakeBean.FileType resolveFileType(DefaultImplMessage message, Attachment attachment) {
        // IMAGE is the default, covering image attachments and any null or non-file input. Video
        // attachments become VIDEO, music messages MUSIC, and other files DOC.
        MsgFakeBean.FileType fileType = MsgFakeBean.FileType.IMAGE;
        if (message != null && attachment != null && attachment instanceof FileAttachment && !(attachment instanceof ImageAttachment)) {
            if (attachment instanceof VideoAttachment) {
                fileType = MsgFakeBean.FileType.VIDEO;
            } else if (message.isMusicFile()) {
                fileType = MsgFakeBean.FileType.MUSIC;
            } else {
                fileType = MsgFakeBean.FileType.DOC;
            }
        }
        return fileType;
    }

    private List<MsgFakeBean> filterMsgFakeBeans(List<ChatFileItem> chatFileItems) {
        List<MsgFakeBean> msgList = new ArrayList<>();
        // Only selected items that have beans contribute.
        if (chatFileItems == null || chatFileItems.size() == 0) return msgList;
        for (int i = 0; i < chatFileItems.size(); i++) {
            ChatFileItem chatFileItem = chatFileItems.get(i);
            if (chatFileItem != null && chatFileItem.isSelected()
                    && chatFileItem.getFiles() != null
                    && chatFileItem.getFiles().size() > 0) {
                // If any type is off or the period is not the default, each bean is checked for
                // range and type. Otherwise every bean of the item is taken as is.
                if (!typeFlags[0] || !typeFlags[1] || !typeFlags[2]
                        || !typeFlags[3] || fileTypeFilter != LimitFileTypeDialog.defaultTimeIndex) {
                    for (int j = 0; j < chatFileItem.getFiles().size(); j++) {
                        MsgFakeBean bean = (MsgFakeBean) chatFileItem.getFiles().get(j);
                        if (!isWithinTimeLimit(bean, fileTypeFilter)) continue;
                        if (bean.getFileType() == MsgFakeBean.FileType.IMAGE) {
                            if (typeFlags[0]) msgList.add(bean);
                            continue;
                        }
                        if (bean.getFileType() == MsgFakeBean.FileType.VIDEO) {
                            if (typeFlags[1]) msgList.add(bean);
                            continue;
                        }
                        if (bean.getFileType() == MsgFakeBean.FileType.MUSIC) {
                            if (typeFlags[2]) msgList.add(bean);
                            continue;
                        }
                        // In the filtered path, a bean of none of the four types is left out.
                        if (bean.getFileType() == MsgFakeBean.FileType.DOC) {
                            if (typeFlags[3]) msgList.add(bean);
                        }
                    }
                } else {
                    msgList.addAll(chatFileItem.getFiles());
                }
            }
        }
        return msgList;
    }

    private boolean noTypeSelected() {
        // A null array counts as no type chosen.
        if (typeFlags == null) return true;
        for (int i = 0; i < typeFlags.length; i++) {
            // Any enabled type is enough, so this returns true only when all four flags are off.
            if (typeFlags[i]) return false;
        }
        return true;
    }
}
