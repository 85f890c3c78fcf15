/*
 * Hosts a tabbed search screen: a pager holds one search fragment per menu entry, and a shared
 * input bar and filter bar drive all of them. Text edits are debounced through a main-thread
 * handler, so only the last edit within half a second makes every registered fragment search.
 * Filter events flow from SearchFilterHolder to the fragments, and the intent's dialog id seeds
 * the first filter. onLoadFinished enters selection mode: it shows the bottom action bar, pins the
 * visible fragment and locks paging. Delete, share and forward then read that fragment's show
 * cache, and exitSelectionMode undoes each of those steps.
 */
package com.im.search.glob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.connection.ManagerRegistry;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chathistorycontent.HistoryHost;
import com.im.chat.chathistorycontent.PartScrollViewPager;
import com.im.chat.chathistorycontent.bean.BaseShow;
import com.im.chat.chathistorycontent.bean.LinkShow;
import com.im.chat.chathistorycontent.bean.MultiItemBean;
import com.im.chat.chathistorycontent.imagebrowse.MessageRules;
import com.im.chat.chathistorycontent.imagebrowse.childiview.MediaShareHelper;
import com.im.chat.chathistorycontent.imagebrowse.childiview.ShareCallbacks;
import com.im.chat.chathistorycontent.itemview.MediaBottomActionListener;
import com.im.chat.chathistorycontent.itemview.MediaBottomLayout;
import com.im.chat.chathistorycontent.manager.MsgForwardHelper;
import com.im.chat.chathistorycontent.swipeItem.DeleteMessageDialog;
import com.im.chat.chatwindow.ForwardMsgDialog;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.common.activity.BaseUI;
import com.im.common.ktx.MessageUtilsKt;
import com.im.common.util.ChatViewUtilities;
import com.im.common.view.BaseIndicator;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.search.glob.filter.SavedFilterManager;
import com.im.search.glob.filter.SearchFilterHolder;
import com.im.search.glob.filter.SearchFilterListener;
import com.im.search.model.SearchFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GlobalSearchActivity extends BaseUI implements GlobalSearchHost, HistoryHost {
    /**
     * Debounce window in milliseconds; each text update restarts it, so a search runs only after
     * typing pauses this long.
     */
    private static final int SEARCH_DELAY_MS = 500;
    /**
     * Bound to the main looper so the delayed search and focus tasks run on the UI thread, where
     * views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Tab list of (type id, title) pairs built in initViews; the pager position indexes it, while
     * the type id picks the fragment and the filter-bar layout.
     */
    private List<Pair<Integer, String>> menuItems;
    private MediaPagerAdapter pagerAdapter;
    /**
     * Size of the pinned fragment's show cache as last counted by refreshData; delete, share and
     * forward do nothing but show a toast while it is zero.
     */
    private int selectedCount = 0;
    protected @BindView(com.dorlalor.im.R.id.search_layout)
    GlobSearchInputLayout mSearchInput;
    protected @BindView(com.dorlalor.im.R.id.indicator)
    BaseIndicator mIndicator;
    protected @BindView(com.dorlalor.im.R.id.view_pager)
    PartScrollViewPager mPager;
    /**
     * Fragment pinned when selection mode starts and nulled when it ends; the bottom-bar actions
     * work on this fragment only.
     */
    private GlobalSearchBaseFragment currentFragment = null;
    protected @BindView(R.id.btn_back)
    View mBackView;
    @BindView(R.id.ll_bottom_layout)
    MediaBottomLayout mediaBottomLayout;
    /**
     * True between onLoadFinished and exitSelectionMode; back press and page selection read it to
     * leave selection mode first.
     */
    private boolean inSelectionMode = false;
    private final SavedFilterManager savedFilterManager = new SavedFilterManager(CurrentUser.getUserId());
    private SearchFilterHolder filterHolder;
    /**
     * Returned by getSearchFilter; besides this initial value, only onFilterCleared replaces it.
     */
    private SearchFilter searchFilter = new SearchFilter();
    /**
     * Last posted search task, kept so scheduleSearch and onDestroy can cancel it; null until the
     * first text update.
     */
    private Runnable searchRunnable;


    /**
     * Binds the views and wires the pager, input bar, filter bar and bottom bar; onCreate relies
     * on menuItems being built here before it sets the indicator tabs.
     */
    private void initViews() {
        ButterKnife.bind(this);

        mIndicator.setViewPager(mPager);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 翻页时自动退出选择模式
                if (inSelectionMode) exitSelectionMode();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mBackView.setOnClickListener(this::onBackClicked);
        // Built before the adapter is created, because the adapter's getCount and getItem read
        // menuItems.
        menuItems = buildMenuItems();
        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(pagerAdapter);
        mPager.setRightThreshold(0.2f);
        // A limit of 7 covers the largest tab list of eight, so the pager creates and keeps every
        // tab's fragment and forEachFragment can reach all of them.
        mPager.setOffscreenPageLimit(7);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mSearchInput == null) {
                    return;
                }
                // The hint update goes through forCurrentFragment, so it is skipped when the
                // selected position has no registered fragment yet.
                mSearchInput.setCurrentPosition(position);
                // 页面切换时更新 placeholder
                pagerAdapter.forCurrentFragment(fragment ->
                        mSearchInput.updateHint(position, getInputLayout().getInput(), fragment.getSearchName())
                );
                // 根据当前 tab 更新筛选栏可见性
                updateFilterVisibility(position);
            }
        });
        mSearchInput.setMenuList(menuItems);
        mSearchInput.setInputListener(new GlobSearchInputLayout.InputListener() {

            @Override
            public void onInputChanged(String input) {

            }

            @Override
            public void onEnterPressed(View view) {
                // Enter is forwarded only to the visible fragment, along with the view that raised
                // it.
                pagerAdapter.forCurrentFragment(fragment -> fragment.onViewReady(view));
            }

            @Override
            public void onTextUpdated() {
                // Every text edit restarts the debounce instead of searching at once.
                scheduleSearch();
            }
        });

        // —— 筛选栏初始化 ——————————————————————————————————
        filterHolder = new SearchFilterHolder(
                savedFilterManager,
                findViewById(R.id.filter_layout),
                new SearchFilterListener() {
                    @Override
                    public void onFilterSelected(@NonNull SearchFilter filter) {
                        // A chosen filter is pushed to every registered fragment, the visible one
                        // first.
                        pagerAdapter.forEachFragment(fragment -> fragment.onFilterApplied(filter));
                    }

                    @Override
                    public void onFilterCleared(@NonNull SearchFilter filter) {
                        // A cleared filter is stored as the screen's filter and leads to a
                        // debounced search rather than a push to the fragments.
                        searchFilter = filter;
                        scheduleSearch();
                    }

                    @Override
                    public void onFilterChanged(@NonNull SearchFilter filter) {
                        pagerAdapter.forEachFragment(fragment -> fragment.onFilterRemoved(filter));
                    }
                });
        // The first filter is empty, or scoped to the conversation given as dialog_id; the start
        // overloads pass an empty string when no dialog is given, which adds nothing.
        SearchFilter filter = new SearchFilter();
        String dialogId = getIntent().getStringExtra("dialog_id");
        if (!TextUtils.isEmpty(dialogId)) {
            filter.getDialogIds().add(dialogId);
        }
        filterHolder.setFilter(filter);
        setupBottomLayout();
    }

    /**
     * Cancels any pending search and posts a new one SEARCH_DELAY_MS later; for example, edits at
     * 0 ms and 300 ms leave a single search at 800 ms.
     */
    private void scheduleSearch() {
        handler.removeCallbacks(searchRunnable);
        searchRunnable = this::performSearch;
        this.handler.postDelayed(searchRunnable, SEARCH_DELAY_MS);
    }

    @Override
    public void onLoadFinished() {
        inSelectionMode = true;
        mediaBottomLayout.setVisibility(View.VISIBLE);
        currentFragment = pagerAdapter.getCurrentFragment();
        pagerAdapter.forEachFragment(fragment -> {
            applySelectionMode(fragment);
        });

        mPager.setScrollAble(false);
    }

    /**
     * Reverses onLoadFinished; it runs on back press, page selection, bottom-bar cancel, after a
     * delete, and after a share completes or forwards to several contacts.
     */
    public void exitSelectionMode() {
        inSelectionMode = false;
        mediaBottomLayout.setVisibility(View.GONE);
        pagerAdapter.forEachFragment(fragment -> {
            reapplySelectionMode(fragment);
        });
        mPager.setScrollAble(true);
        currentFragment = null;
    }


    /**
     * Both helpers pass the current inSelectionMode value, so callers set the flag before
     * iterating over the fragments.
     */
    private void applySelectionMode(GlobalSearchBaseFragment fragment) {
        fragment.onLoadingChanged(inSelectionMode);
    }

    private void reapplySelectionMode(GlobalSearchBaseFragment fragment) {
        fragment.onLoadingChanged(inSelectionMode);
    }

    /**
     * Called from the delete dialog: if isTeamMessageValid accepts the message, the pinned
     * fragment's handleBack gets the negated flag and may ask for the option dialog, otherwise a
     * forbid toast appears; selection mode ends in both cases.
     */
    private void deleteMessage(DefaultImplMessage message, boolean fromLocal) {
        boolean inValid = MsgForwardHelper.isTeamMessageValid(message);
        if (inValid) {
            boolean dialogShow = currentFragment.handleBack(!fromLocal);
            if (dialogShow) {
                PopTipUtils.showCurrentOptionDialog(true);
            }
        } else {
            PopTipUtils.showShortToastRes(R.string.browse_media_forbid_delete);
        }
        exitSelectionMode();
    }

    /**
     * The first cache entry with data supplies srcMessage, the only message given to
     * isTeamMessageValid; any message that MessageRules reports as not retractable turns off the
     * local-only delete option and ends the scan.
     */
    private void deleteSelected() {
        if (selectedCount == 0) {
            PopTipUtils.showShortToastRes(R.string.media_select_none_tips);
            return;
        }
        if (currentFragment == null) {
            return;
        }
        Map<String, MultiItemBean<BaseShow>> cache = currentFragment.getShowCache();
        if (cache != null && cache.size() > 0) {
            boolean canJustDeleteLocal = true;
            DefaultImplMessage srcMessage = null;
            for (MultiItemBean<BaseShow> item : cache.values()) {
                if (item.getData() == null) {
                    continue;
                }
                DefaultImplMessage message = item.getData().getDefaultImplMessage();
                if (srcMessage == null) {
                    srcMessage = message;
                }
                if (message == null) {
                    continue;
                }
                boolean retractable = MessageRules.isRetractable(message, isSearchMode());
                if (!retractable) {
                    canJustDeleteLocal = false;
                    break;
                }
            }
            boolean allowDelete = MsgForwardHelper.isTeamMessageValid(srcMessage);
            if (!allowDelete) {
                PopTipUtils.showShortToastRes(R.string.browse_media_forbid_delete);
                return;
            }
            DeleteMessageDialog dialog = new DeleteMessageDialog(this);
            // Copied into a final local so the dialog's lambda can capture it.
            DefaultImplMessage finalSrcMessage = srcMessage;
            // The dialog's boolean is passed straight through as deleteMessage's second argument.
            dialog.showDeleteOptions(remote -> {
                deleteMessage(finalSrcMessage, remote);
            }, canJustDeleteLocal, isSearchMode());
        }
    }

    /**
     * Runs once the debounce expires; logs the input and asks every registered fragment, current
     * first, to search.
     */
    private void performSearch() {
        LogUtils.debug(tag, "onInputChange:" + mSearchInput.getInput());
        pagerAdapter.forEachFragment(GlobalSearchBaseFragment::performSearch);
    }


    /**
     * Posted from onCreate so it runs after onCreate returns; focus is requested at once, and half
     * a second later the window switches to hidden soft input with no resizing and the bar font is
     * reset.
     */
    private void focusSearchInput() {
        mSearchInput.getInputEdit().requestFocus();
        mSearchInput.postDelayed(() -> {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            resetBarFont();
        }, 500);
    }

    /**
     * Collects the message behind each selected entry, groups them with MsgForwardHelper and opens
     * the share sheet; any LinkShow in the selection clears allDetailMessages, which the sheet
     * receives.
     */
    private void shareSelected() {
        if (selectedCount == 0) {
            PopTipUtils.showShortToastRes(R.string.media_select_none_tips);
            return;
        }
        GlobalSearchBaseFragment fragment = currentFragment;
        if (fragment == null) return;
        Map<String, MultiItemBean<BaseShow>> cache = fragment.getShowCache();
        if (cache == null || cache.size() == 0) return;
        List<DefaultImplMessage> messages = new ArrayList<>();
        boolean allDetailMessages = true;
        for (Map.Entry<String, MultiItemBean<BaseShow>> entry : cache.entrySet()) {
            MultiItemBean<BaseShow> item = entry.getValue();
            if (item.getData() != null) {
                BaseShow show = item.getData();
                if (show instanceof LinkShow) {
                    allDetailMessages = false;
                }
                DefaultImplMessage message = show.getDefaultImplMessage();
                messages.add(message);
            }
        }

        MediaShareHelper shareHelper = new MediaShareHelper();
        List<MsgManager.SendMsgData> groupMessages = MsgForwardHelper.groupMessages(messages);
        shareHelper.showShareSheet(this, allDetailMessages, groupMessages, new MediaShareHelper.ShareCallback() {
            @Override
            public void onForwarded(List<IContact> selected) {
                if (selected == null || selected.size() == 0) {
                    return;
                }
                // Selection mode ends here only when more than one contact was picked, after the
                // forwarded dialog; a single pick does nothing in this callback.
                if (selected.size() > 1) {
                    PopTipUtils.showOptionDialogWithResId(GlobalSearchActivity.this, false, true, R.string.forwarded);
                    exitSelectionMode();
                }
            }

            @Override
            public void onCompleted() {
                exitSelectionMode();
            }

            @Override
            public void onCancelled() {
                // On cancel this callback is attached through ShareCallbacks and selection mode
                // stays on.
                ShareCallbacks.attachCallback(this);
            }
        }, currentFragment.isSearchable());
    }

    /**
     * Each overload ends in startWithIndex; a missing key or dialog id becomes an empty string and
     * a missing index becomes 0.
     */
    public static final void start(Context context) {
        start(context, "", "");
    }

    public static final void start(Context context, String key) {
        startWithIndex(context, key, "", 0);
    }

    public static final void start(Context context, String key, String dialogId) {
        startWithIndex(context, key, dialogId, 0);
    }

    public static final void startWithIndex(Context context, String key, String dialogId, int index) {
        Intent i = new Intent(context, GlobalSearchActivity.class);
        i.putExtra("key", key);
        i.putExtra("dialog_id", dialogId);
        i.putExtra("index", index);
        // CLEAR_TOP with SINGLE_TOP reuses an instance already in the task, delivering the new
        // extras to onNewIntent rather than creating a second screen.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(i);
        // Zero enter and exit animations make the switch instant; this needs an Activity context.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * 根据索引更新筛选栏各按钮的可见性
     */
    private void updateFilterVisibility(int position) {
        // The type id at the position decides the layout: type 3 hides the whole filter bar, only
        // type 0 shows the save and message-type buttons, and types 6 and 7 hide the mention
        // option. With the download tab present, position 2 is type 7: bar shown, save and mention
        // hidden.
        int type = menuItems.get(position).first;
        filterHolder.setFilterLayoutVisible(type != 3);
        filterHolder.setSaveVisible(type == 0);
        filterHolder.setMessageTypeVisible(type == 0);
        filterHolder.setMentionedVisible(type != 7 && type != 6);
    }

    /**
     * Groups the messages behind the selected entries and hands them to the default forward
     * dialog; unlike delete and share, it does not end selection mode.
     */
    private void forwardSelected() {
        if (selectedCount == 0) {
            PopTipUtils.showShortToastRes(R.string.media_select_none_tips);
            return;
        }
        GlobalSearchBaseFragment fragment = currentFragment;
        if (fragment == null) {
            return;
        }

        Map<String, MultiItemBean<BaseShow>> cache = fragment.getShowCache();
        if (cache == null || cache.size() == 0) return;
        List<DefaultImplMessage> messages = new ArrayList<>();
        for (Map.Entry<String, MultiItemBean<BaseShow>> entry : cache.entrySet()) {
            MultiItemBean<BaseShow> item = entry.getValue();
            if (item.getData() != null) {
                messages.add(item.getData().getDefaultImplMessage());
            }
        }
        List<MsgManager.SendMsgData> data = MsgForwardHelper.groupMessages(messages);
        ForwardMsgDialog.forwardDefault(getContext(), CurrentUser.getUserId(), data, null);
    }

    /**
     * Routes the four bottom-bar buttons to the matching selection actions.
     */
    private void setupBottomLayout() {
        mediaBottomLayout.setDelegate(new MediaBottomActionListener() {
            @Override
            public void onDelete() {
                deleteSelected();
            }

            @Override
            public void onShare() {
                shareSelected();
            }

            @Override
            public void onCancel() {
                exitSelectionMode();
            }

            @Override
            public void onForward() {
                forwardSelected();
            }
        });
    }

    /**
     * Tab order is fixed; type 7 is inserted after media only when the user's manual download
     * manager reports an existing download, so there are seven or eight tabs and each tab after it
     * moves up one position.
     */
    private List<Pair<Integer, String>> buildMenuItems() {
        List<Pair<Integer, String>> pairs = new ArrayList<>();
        pairs.add(new Pair<>(0, ApplicationUtil.getResString(R.string.general)));
        pairs.add(new Pair<>(1, ApplicationUtil.getResString(R.string.history_content_media)));
        if (ManagerRegistry.getManualDownloadManager(CurrentUser.getUserId()).isExistDownload()) {
            pairs.add(new Pair<>(7, ApplicationUtil.getResString(R.string.drive_file_download)));
        }
        pairs.add(new Pair<>(2, ApplicationUtil.getResString(R.string.history_content_file)));
        pairs.add(new Pair<>(3, ApplicationUtil.getResString(R.string.history_content_notes)));
        pairs.add(new Pair<>(4, ApplicationUtil.getResString(R.string.history_content_link)));
        pairs.add(new Pair<>(5, ApplicationUtil.getResString(R.string.history_content_audio)));
        pairs.add(new Pair<>(6, ApplicationUtil.getResString(R.string.history_content_voice)));
        return pairs;
    }

    @Override
    public void applySearchFilter(SearchFilter searchFilter) {
        filterHolder.setFilter(searchFilter);
    }

    @Override
    public SavedFilterManager getSavedFilters() {
        return savedFilterManager;
    }

    @Override
    public SearchFilter getSearchFilter() {
        return searchFilter;
    }

    @Override
    public void refreshData() {
        // Works on the pinned fragment only, so outside selection mode it returns without touching
        // the bottom bar.
        GlobalSearchBaseFragment fragment = currentFragment;
        if (fragment == null) {
            return;
        }
        Map<String, MultiItemBean<BaseShow>> cache = fragment.getShowCache();

        // The selection count is the show cache's size.
        selectedCount = currentFragment.getShowCache().size();
        Collection<MultiItemBean<BaseShow>> values = currentFragment.getShowCache().values();
        Set<String> checked = new HashSet<>();
        // Stays true only if no checked conversation fails isStatusBit12Clear, and so also when
        // nothing is selected; the scan stops at the first failure.
        boolean allMuted = true;
        for (MultiItemBean<BaseShow> value : values) {
            RowImMessage message = null;
            if (value.getData() != null) {
                message = value.getData().getDefaultImplMessage();
            }
            // Entries without a message are skipped, and each dialog id is looked up once however
            // many selected messages share it.
            if (message == null || checked.contains(message.getDialogId())) {
                continue;
            }
            checked.add(message.getDialogId());
            if (!RecentConversationKt.isStatusBit12Clear(ConversationRouter.getInstance(accountId).getConversation(message.getDialogId(), true))) {
                allMuted = false;
                break;
            }
        }
        mediaBottomLayout.updateSelectionState(selectedCount, allMuted);
        mediaBottomLayout.setContainsCombined(MessageUtilsKt.containsCombinedInner(cache));
    }

    @Override
    public String getDialogKey() {
        // Empty string when the input bar holds no conversation.
        if (mSearchInput.getConversation() == null) {
            return "";
        }
        return mSearchInput.getConversation().getDialogKey();
    }

    @Override
    public int getSearchType() {
        // Returns the menu type id of the current tab, not the pager position; with the type-7 tab
        // present, position 2 is type 7.
        return menuItems.get(mPager.getCurrentItem()).first;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean isSelectMode() {
        return inSelectionMode;
    }

    @Override
    public boolean isInputAvailable() {
        return true;
    }

    /**
     * Tracks fragments in its own position map, filled in getItem and emptied in destroyItem, so forEachFragment
     * and getCurrentFragment see only fragments registered here.
     */
    public class MediaPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps position to fragment for fragments this adapter created; a later getItem call for
         * the same position overwrites the entry.
         */
        private final Map<Integer, GlobalSearchBaseFragment> fragmentsByPosition = new HashMap<>();

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The entry is dropped after the super call, so broadcasts skip fragments whose page
            // was torn down.
            super.destroyItem(container, position, object);
            fragmentsByPosition.remove(position);
        }

        public MediaPagerAdapter(FragmentManager fm) {
            // Behavior flag 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the current page's
            // fragment is resumed.
            super(fm, 1);
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager saves no fragment states for this adapter.
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            // The tab's type id picks the fragment through the factory, and the fragment is
            // registered before it is returned to the pager.
            GlobalSearchBaseFragment fragment = GlobalSearchFragmentFactory.createFragment(menuItems.get(position).first);
            fragmentsByPosition.put(position, fragment);
            return fragment;
        }

        /**
         * Visits the current fragment first, then each other registered one, skipping the current
         * by identity so it is not called twice.
         */
        public void forEachFragment(CallbackUtils.Callback2<GlobalSearchBaseFragment> callback) {
            Iterator<GlobalSearchBaseFragment> fragmentIterator = fragmentIterator();
            forCurrentFragment(callback);
            while (fragmentIterator.hasNext()) {
                GlobalSearchBaseFragment next = fragmentIterator.next();
                if (next == getCurrentFragment()) {
                    continue;
                }
                callback.onCallBack(next);
            }
        }

        public void forCurrentFragment(CallbackUtils.Callback2<GlobalSearchBaseFragment> callback) {
            GlobalSearchBaseFragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                callback.onCallBack(currentFragment);
            }
        }

        public GlobalSearchBaseFragment getCurrentFragment() {
            // Null when the visible position has no registered fragment.
            return fragmentsByPosition.get(mPager.getCurrentItem());
        }

        public Iterator<GlobalSearchBaseFragment> fragmentIterator() {
            return fragmentsByPosition.values().iterator();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 returning RESULT_OK closes the search screen.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode; only a press outside it goes to the default handling.
        if (inSelectionMode) {
            exitSelectionMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.global_search_result);
        initViews();
        // The indicator's tabs start at position 0 and come from the list initViews just built.
        mIndicator.setTabs(0, menuItems);
        String key = getIntent().getStringExtra("key");
        if (!TextUtils.isEmpty(key)) {
            mSearchInput.getInputEdit().setText(key);
            // Prefills the query from the key extra and puts the cursor at its end.
            mSearchInput.getInputEdit().setSelection(key.length());
        }
        int index = getIntent().getIntExtra("index", 0);
        // The index extra is a type id, not a position, so the loop looks for the tab of that
        // type; 0 keeps the first tab, and a type not in the list leaves the pager where it is.
        if (index != 0) {
            for (int i = 0; i < menuItems.size(); i++) {
                if (menuItems.get(i).first == index) {
                    mPager.setCurrentItem(i);
                    break;
                }
            }
        }

        handler.post(this::focusSearchInput);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending debounced search is removed so it cannot run after the activity is
        // destroyed.
        handler.removeCallbacks(searchRunnable);
        ChatViewUtilities.hideKeyboard(mSearchInput.getInputEdit());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the later getIntent calls read the new extras; the query text and the
        // filter are then rebuilt from them.
        setIntent(intent);
        BaseUI.finishCurrentChatActivity();
        SearchFilter filter = new SearchFilter();
        mSearchInput.getInputEdit().setText(getIntent().getStringExtra("key"));
        String dialogId = getIntent().getStringExtra("dialog_id");
        if (!TextUtils.isEmpty(dialogId)) {
            filter.getDialogIds().add(dialogId);
        }
        filterHolder.setFilter(filter);
    }


    @Override
    protected void onSwipeFinish() {
        finish();
    }

    @Override
    public void onChatPaused() {
        super.onChatPaused();
        // When chat pauses, only the visible fragment refreshes.
        pagerAdapter.forCurrentFragment(GlobalSearchBaseFragment::refreshData);
    }

    @Override
    public boolean isSearchMode() {
        // True only when the input bar holds a conversation that reports itself secured;
        // deleteSelected passes this to MessageRules and to the delete dialog.
        if (mSearchInput.getConversation() == null) {
            return false;
        }
        return mSearchInput.getConversation().isSecured();
    }

    @Override
    public GlobSearchInputLayout getInputLayout() {
        return mSearchInput;
    }
}
