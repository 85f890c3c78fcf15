/*
 * Hosts a ViewPager of ConversationFragment pages, one per folder returned by the user's
 * FolderManager, above a MainFolderIndicator tab row, a title bar (avatar, lock icon, edit button,
 * topic title) and an archive item. onActivityCreated binds views and listeners, then calls
 * reloadAll. reloadAll registers with the folder refresher and the EventBus, builds a new adapter
 * and rebinds the indicator at the first tab; onMainShown unregisters and repeats this for the
 * current user. Most public methods act on the page at the ViewPager's current position through
 * FolderPagerAdapter.getCurrentFragment and do nothing when that page has not been created. Folder
 * list changes arrive through the FolderMenuCallback methods, which rebuild the list and reselect
 * a tab.
 */
package com.im.chat.recent.folder;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;
import com.im.R;
import com.im.chat.recent.ConversationFragment;
import com.im.chat.recent.ConversationHelper;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.MainConversationTopBehavior;
import com.im.chat.recent.archive.ArchiveConversationActivity;
import com.im.chat.recent.archive.ArchiveItem;
import com.im.common.activity.BaseUI;
import com.im.common.activity.OnConversationActionListener;
import com.im.common.notice.NoticeManager3;
import com.im.common.view.IndexScrollLimitViewPager;
import com.im.common.view.UpdateMonitorTextView;
import com.im.common.widget.imageview.HeadImageView;
import com.im.chat.topic.ui.TopicTitleView;
import com.im.main.BaseMainFragment;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.main.MainCallbacks;
import com.im.main.OpenedTopicData;
import com.im.setting.screenlock.LockManager;
import com.im.user.setting.StatusDialog;
import com.im.user.uinfo.UserAccountManager2;
import com.lorrotor.ui.fits.FitsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main folder tab host that initializes the folder adapter, indicator, and optional archive UI.
 */
public class FolderMainFragment extends BaseMainFragment implements FolderCallbacks.FolderMenuCallback, EventBus.EventCallback {

    private final String tag = getClass().getSimpleName();

    /**
     * Subscriber id passed to every EventBus subscribe and unsubscribe call, so registerEvents and
     * unregisterEvents address this instance's subscriptions.
     */
    private final String instanceId = "" + hashCode();

    /**
     * Shared by the adapter (getCount, getItem) and the indicator. When it is replaced, the
     * adapter must be notified and the indicator rebound, as reloadAll and reloadFolders do.
     */
    private List<FolderMenu> folders = new ArrayList<>();

    private MainFolderIndicator indicator;

    private Group normalGroup;
    private View lockView;

    private View topLayout;

    private UpdateMonitorTextView mainTitle;

    private HeadImageView headImage;

    private ImageView editView;

    private IndexScrollLimitViewPager viewPager;

    private MainCallbacks host;

    private ArchiveItem archiveItem;

    private MainConversationTopBehavior behavior;

    View titleItem;

    private TopicTitleView topTitleItem;

    private FolderPagerAdapter adapter;

    /**
     * -1 means not yet resolved; getUserId fetches it lazily, and onActivityCreated and
     * onMainShown overwrite it from CurrentUser.
     */
    private long userId = -1;



    /**
     * The folder list is fetched before setupFolderAdapter, so the new adapter's getCount sees it.
     * The indicator is then bound at position 0. The title refresh is deferred through postToMain
     * instead of running during this call.
     */
    private void reloadAll() {
        mainTitle.refreshStateTip();
        getFolderController().getRefresher().registerListener(this);
        folders = getFolderController().getAllFolders();

        registerEvents();
        setupFolderAdapter();
        archiveItem.reset();
        indicator.bindFolders(0, folders);
        updateLockVisibility();
        scheduleTitleRefresh();
    }

    private void updateLockVisibility() {
        // Shown only when LockManager asks for a lock and the tab row is not in edit mode;
        // otherwise GONE.
        lockView.setVisibility(LockManager.getInstance().shouldLock() && !indicator.isEditMode() ? View.VISIBLE : View.GONE);
    }

    /**
     * Besides subscribing, refreshes the avatar for the current user id and reattaches its click
     * handler. This makes it part of any user switch.
     */
    private void registerEvents() {
        EventBus.getInstance().subscribe("USER_UPDATE_PHOTO", instanceId, false, this);
        EventBus.getInstance().subscribe("user_info_updated", instanceId, false, this);
        EventBus.getInstance().subscribe("EVENT_USER_STATUS_UPDATED", instanceId, false, this);
        EventBus.getInstance().subscribe("EVENT_USER_STATUS_EXPIRE_END", instanceId, false, this);
        headImage.updateOwnerUserInfo(getUserId());
        headImage.reloadOwnerAvatar(true);
        headImage.setOnClickListener(v -> showSettingsDialog(v));
    }

    /**
     * Also removes this fragment from the folder refresher, which reloadAll registered, so it
     * pairs with reloadAll as well as registerEvents.
     */
    private void unregisterEvents() {
        getFolderController().getRefresher().unregisterListener(this);
        EventBus.getInstance().unsubscribe("user_info_updated", instanceId);
        EventBus.getInstance().unsubscribe("USER_UPDATE_PHOTO", instanceId);
        EventBus.getInstance().unsubscribe("EVENT_USER_STATUS_UPDATED", instanceId);
        EventBus.getInstance().unsubscribe("EVENT_USER_STATUS_EXPIRE_END", instanceId);
    }

    private void updateTitleVisibility() {
        // The topic title replaces the normal title whenever the host's presenter reports a valid
        // topic; otherwise the normal title returns.
        OpenedTopicData topic = host.getMainPresenter();
        if (topic.isValid()) {
            titleItem.setVisibility(View.GONE);
            topTitleItem.setVisibility(View.VISIBLE);
        } else {
            titleItem.setVisibility(View.VISIBLE);
            topTitleItem.setVisibility(View.GONE);
        }
    }

    private void refreshTopTitle() {
        OpenedTopicData topic = host.getMainPresenter();
        // A valid topic is kept only when the current page exists and its folder is the one the
        // topic was opened in. Otherwise the topic is cleared, and updateTitleVisibility then
        // shows the normal title.
        if (topic.isValid()) {

            ConversationFragment current = adapter.getCurrentFragment();
            if (current != null && topic.isFolderOpened(current.getFolderId())) {
                topTitleItem.bindConversation(topic.getConversation(), current.getTopicView());
            } else {
                topic.clear();
            }
        }
        updateTitleVisibility();
    }

    void showSettingsDialog(View anchor) {
        StatusDialog dialog = new StatusDialog(getContext(), UserAccountManager2.getInstance().getCachedUserInfo());
        dialog.show();
    }

    // ---------------------------
    // UI interactions
    // ---------------------------
    private boolean onTitleLongClick(View v) {
        // Reveals the archive only on the "All" page and only when archiveItem allows it.
        // Returning true consumes the long press; false lets it go on to other handlers.
        ConversationFragment current = adapter.getCurrentFragment();
        if ( archiveItem.shouldShowArchive() && current != null && TextUtils.equals(current.getFolderId(), "All")) {
            archiveItem.setVisible(true);
            return true;
        }
        return false;
    }

    private void onLockClick(View v) {
        LockManager.getInstance().lockOnHomeSimple(getContext());
    }

    private void onEditClick(View v) {
        if (host != null) {
            // Hands the indicator's selected tab id to the host, and only when a host was found in
            // onActivityCreated.
            host.onTitleChanged(getSelectedItemId());
        }
    }




    // ---------------------------
    // Folder / ViewPager / Adapter
    // ---------------------------
    public class FolderPagerAdapter extends FragmentStatePagerAdapter {


        /**
         * Pages by position. An entry is added when a page is created and removed in destroyItem, so lookups
         * return null for positions with no live page, such as -1 or folders.size().
         */
        final private Map<Integer, ConversationFragment> fragments = new HashMap<>();

        /**
         * Builds one ConversationFragment per entry of the enclosing folders list and records live
         * pages in fragments so the enclosing class can reach the current page and its neighbours.
         */
        public FolderPagerAdapter(FragmentManager fm) {
            // 1: only the current fragment is resumed
            super(fm, 1);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new page on every call, using the indicator's edit mode at that moment. put
            // overwrites any earlier entry for the same position.
            FolderMenu folder = folders.get(position);
            ConversationFragment fragment = ConversationFragment.newInstance(folder, indicator.isEditMode());
            fragments.put(position, fragment);

            if (position == 1) {
                // Load the second page shortly after it is created.
                ApplicationUtil.postToMainDelayed(() -> refreshFolderView(fragment), 500);
            }

            return fragment;
        }

        private static void refreshFolderView(ConversationFragment fragment) {
            fragment.loadData();
        }

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // -2: position none, pages are always recreated
            return -2;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The map entry is removed after the page is destroyed. This keeps getCurrentFragment
            // and refreshNeighbors from handing out a destroyed page.
            super.destroyItem(container, position, object);
            fragments.remove(position);
        }

        /**
         * Loads only neighbours that are live. At position 0 the lookup for -1 finds nothing and
         * only page 1 is loaded; at the last position, position + 1 equals folders.size() and is
         * skipped.
         */
        private void refreshNeighbors(int position) {
            ConversationFragment left = fragments.get(position - 1);
            if (left != null) {
                refreshFolderView(left);
            }

            ConversationFragment right = fragments.get(position + 1);
            if (right != null) {
                refreshFolderView(right);
            }
        }


        /**
         * The position is captured now and the lookup runs 500 ms later, so a neighbour destroyed
         * in between is simply skipped.
         */
        private void scheduleNeighborRefresh(int position) {
            ApplicationUtil.postToMainDelayed(() -> refreshNeighbors(position), 500);
        }

        public List<ConversationFragment> getAllFragments() {
            // Returns a new list in HashMap order, not page order. Callers may change it without
            // touching the map.
            return new ArrayList<>(fragments.values());
        }

        public ConversationFragment getCurrentFragment() {
            // Null until the selected page has been created, and again after it is removed in destroyItem.
            return fragments.get(viewPager.getCurrentItem());
        }

        @Override
        public Parcelable saveState() {
            // Returning null means none of the pages' saved state is handed to the ViewPager.
            return null;
        }

    }

    private FolderManager getFolderController() {
        // Per-user folder manager, keyed by getUserId, so it follows the user id cached in this
        // fragment.
        return ConversationHelper.getFolderManager(getUserId());
    }

    private void setupFolderAdapter() {
        // A new adapter is created on each reload, so pages from the previous adapter are
        // discarded, not reused.
        adapter = new FolderPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        if (behavior != null) {
            behavior.hideArchiveIfNeeded();
        }
    }


    private void scheduleTitleRefresh() {
        ApplicationUtil.postToMain(this::refreshTopTitle);
    }

    // ---------------------------
    // Behavior / adapter helpers
    // ---------------------------

    public void markAllRead() {
        ConversationFragment current = adapter.getCurrentFragment();
        if (current != null) {
            current.refreshAdapter();
        }
    }

    public void refreshSelectedFolderState() {
        // Returns early when reloadAll has not yet created the adapter. The other current-page
        // methods here, apart from exitEditAll, assume it exists.
        if (adapter == null) {
            return;
        }
        ConversationFragment current = adapter.getCurrentFragment();
        if (current != null) {
            current.refreshUnreadState();
        }
    }

    public void refreshFolderAdapter() {
        ConversationFragment current = adapter.getCurrentFragment();
        if (current != null) {
            current.reloadList();
        }
    }

    public void enterEditMode() {
        // The indicator switches first, so later page creation in getItem also reads edit mode as
        // true.
        indicator.setEditModel(true);
        ConversationFragment current = adapter.getCurrentFragment();
        if (current != null) {
            current.enterEditMode();
        }
    }

    public void clearSelection() {
        ConversationFragment current = adapter.getCurrentFragment();
        if (current != null) {
            current.updateContext();
        }
    }

    /** The home bar's "read all": marks the chats selected on the current page read. */
    public void notifyFolderShown() {
        ConversationFragment current = adapter.getCurrentFragment();
        if (current != null) {
            current.clearAdapterState();
        }
    }

    public boolean exitEditAll() {
        if (adapter == null) {
            return false;
        }
        // Every live page leaves edit mode, not just the current one. The result is true only when
        // the indicator itself was in edit mode and has now left it.
        List<ConversationFragment> pages = adapter.getAllFragments();
        if (pages != null) {
            for (ConversationFragment fragment : pages) {
                if (fragment != null) {
                    fragment.exitEditMode();
                }
            }
        }
        return exitEditModeIfActive();
    }

    public boolean refreshSelectedFolder(boolean forceClose) {
        updateTitleVisibility();

        // Returns what the page reports from closeSwipeIfOpen; false when the current page does
        // not exist.
        ConversationFragment current = adapter.getCurrentFragment();
        if (current != null) {
            return current.closeSwipeIfOpen(forceClose);
        }
        return false;
    }

    public boolean hasActiveSelection() {
        ConversationFragment current = adapter.getCurrentFragment();
        if (current == null) {
            return false;
        }
        return (current.isScrolledDown());
    }

    public boolean handleBackToFirstPage() {
        // Returns true when already on the first page. Otherwise it starts an animated move to
        // page 0 and returns false, e.g. from page 2.
        if (viewPager.getCurrentItem() == 0) {
            return true;
        }
        viewPager.setCurrentItem(0, true);
        return false;
    }

    private boolean exitEditModeIfActive() {
        // After leaving edit mode, selectFolderItem("") rebinds the indicator on the tab it
        // already had selected.
        if (indicator.isEditMode()) {
            indicator.exitEditMode();
            selectFolderItem("");
            return true;
        }
        return false;
    }

    public boolean isEditing() {
        // Null-safe so it can be called before onActivityCreated has bound the indicator.
        return indicator != null && indicator.isEditMode();
    }

    public String getSelectedItemId() {
        return indicator.getSelectItemId();
    }

    private void selectConversation(String id) {
        // Uses the first entry of getAllFragments, which follows HashMap order. With no live
        // pages, get(0) throws.
        ConversationFragment current = adapter.getAllFragments().get(0);
        current.scrollToConversation(id);
    }

    private void selectFolderItem(String id) {
        // An empty id falls back to the indicator's current selection. The match is by folder id,
        // with position 0 when none matches. For folders [All, Work], "Work" gives 1 and an
        // unknown id gives 0.
        int position = 0;
        int size = folders.size();
        if (TextUtils.isEmpty(id)) {
            id = indicator.getSelectItemId();
        }

        for (int index = 0; index < size; index++) {
            FolderMenu menu = folders.get(index);
            if (TextUtils.equals(id, menu.getFolderId())) {
                position = index;
                break;
            }
        }
        indicator.bindFolders(position, folders);
    }

    private void reloadFolders(String key) {
        // notifyDataSetChanged rebuilds all pages (getItemPosition returns POSITION_NONE) from the
        // new list before the tab is reselected by key.
        folders = getFolderController().getAllFolders();
        adapter.notifyDataSetChanged();
        selectFolderItem(key);

    }


    /**
     * @param editMode true hides the normal title group and the lock icon.
     */
    private void applyEditState(boolean editMode) {
        // Leaving edit mode recomputes lock visibility through updateLockVisibility instead of
        // simply showing the lock icon.
        if (editMode) {
            normalGroup.setVisibility(View.GONE);
            lockView.setVisibility(View.GONE);
        } else {
            normalGroup.setVisibility(View.VISIBLE);
            updateLockVisibility();
        }
    }

    public void updateTitleText() {
        updateTitleVisibility();

        ConversationFragment current = adapter.getCurrentFragment();
        // Binds the presenter's conversation even when no topic is valid; the topic view is null
        // when the current page does not exist.
        topTitleItem.bindConversation(host.getMainPresenter().getConversation(), current != null ? current.getTopicView() : null);
    }

    public void clearFolderContent() {
        ConversationFragment current = adapter.getCurrentFragment();
        if (current != null) {
            current.stopLoading();
        }
    }

    public void scrollToFolder(FolderMenu folder) {
        indicator.selectFolder(folder);
    }

    // ---------------------------
    // Current user helpers
    // ---------------------------
    public long getUserId() {
        // Any value of 0 or below counts as unresolved and is fetched from CurrentUser. After that
        // the cached value is returned until onMainShown or onActivityCreated overwrite it.
        if (userId <= 0) {
            userId = CurrentUser.getUserId();
        }
        return userId;
    }

    public void openConversation(String id) {
        ConversationRouter controller = ConversationRouter.getInstance(getUserId());
        // Nothing happens when the conversation is not found. Silent conversations open in
        // ArchiveConversationActivity. Others switch to page 0 and scroll to the conversation in a
        // task posted through postIfAdded.
        Conversation c = controller.queryConversation(id, true);
        if (c != null) {
            if (c.isSilent()) {
                ArchiveConversationActivity.start(getContext(), id);
            } else {
                viewPager.setCurrentItem(0, true);
                postIfAdded(() -> selectConversation(id));
            }
        }
    }

    // ---------------------------
    // Fragment lifecycle
    // ---------------------------
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.conversation_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set before getFolderController, because getUserId would otherwise resolve it lazily from
        // the -1 default.
        userId = CurrentUser.getUserId();
        folders = getFolderController().getAllFolders();

        titleItem = findView(R.id.title_item);

        topTitleItem = findView(R.id.top_title_item);
        // When the topic title reports an action as done, the host's back handling runs with true.
        // A selected conversation opens a chat only when the activity is a BaseUI.
        topTitleItem.setActDelegate(new OnConversationActionListener() {
            @Override
            public void onActionDone() {
                host.handleBack(true);
            }

            @Override
            public void onConversationSelected(@NonNull Conversation conversation) {
                if (getActivity() instanceof BaseUI) {
                    ((BaseUI) getActivity()).startChatInActivity(MainActivity.class, conversation, FitsMode.NORMAL, 0L, 0L, null);
                }
            }
        });

        mainTitle = titleItem.findViewById(R.id.main_title_tv);
        mainTitle.setOnLongClickListener(this::onTitleLongClick);
        headImage = titleItem.findViewById(R.id.main_head);

        registerEvents();

        lockView = titleItem.findViewById(R.id.lock_iv);
        lockView.setOnClickListener(this::onLockClick);

        editView = titleItem.findViewById(R.id.edit_view);
        editView.setOnClickListener(this::onEditClick);

        // host stays null when the context does not implement MainCallbacks; onEditClick checks
        // for that.
        if (getContext() instanceof MainCallbacks) {
            host = (MainCallbacks) getContext();
        }

        normalGroup = titleItem.findViewById(R.id.normalGroup);

        topLayout = findView(R.id.top_layout);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) topLayout.getLayoutParams();

        archiveItem = findView(R.id.archive_item);

        // The behavior comes from the top layout's CoordinatorLayout params. Its show condition is
        // isAllFolderSelected, so the archive area depends on the "All" page being current.
        behavior = (MainConversationTopBehavior) params.getBehavior();
        behavior.setShowCondition(this::isAllFolderSelected);

        viewPager = findView(com.dorlalor.im.R.id.view_pager);
        // Keeps up to 22 pages on each side of the current one attached, so destroyItem is reached
        // only when more pages than that exist on one side.
        viewPager.setOffscreenPageLimit(22);

        indicator = findView(R.id.indicator_layout);
        indicator.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                host.handleBack(false);
                if (behavior != null) {
                    behavior.hideArchiveIfNeeded();
                    adapter.scheduleNeighborRefresh(position);
                }
            }
        });

        indicator.setEditListener(new MainFolderIndicator.OnEditChangeListener() {
            @Override
            public void onCurrentItemClicked() {
                if (!handleEditToggle(true)) {
                    setFolderEditable(true);
                }
            }

            @Override
            public void onEditModeChanged(boolean editMode) {
                applyEditState(editMode);
            }
        });

        reloadAll();
    }

    public boolean handleEditToggle(boolean useNextUnread) {
        // Returns the page's scrollToNextUnread result, or false when the current page does not
        // exist.
        ConversationFragment current = adapter.getCurrentFragment();
        if (current != null) {
            return current.scrollToNextUnread(useNextUnread);
        }
        return false;
    }

    public void setFolderEditable(boolean editable) {
        ConversationFragment current = adapter.getCurrentFragment();
        if (current != null) {
            current.scrollToTop(editable);
        }
    }

    /**
     * Also serves as the top behavior's show condition. It is false while the current page does
     * not exist.
     */
    private boolean isAllFolderSelected() {
        ConversationFragment current = adapter.getCurrentFragment();
        if (current == null) {
            return false;
        }
        return TextUtils.equals(current.getFolderId(), "All");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes reloadAll's registrations with the refresher and the EventBus.
        unregisterEvents();
    }

    // ---------------------------
    // HeadImage / others
    // ---------------------------

    public void refreshTitleFromMain() {
        scheduleTitleRefresh();
    }

    @Override
    public void onEvent(EventBus.Event event) throws InterruptedException {
        // event.delay carries the user id; events for any other user are dropped. event.target is
        // read as the event name. Of the four subscribed names, only the photo and user-info
        // events reload the avatar; the two status events change nothing here.
        if (event.delay != this.getUserId()) {
            return; // only handle current user callbacks
        }

        String eventName = (String) event.target;

        if (TextUtils.equals(eventName, "USER_UPDATE_PHOTO") ||
                TextUtils.equals(eventName, "user_info_updated")) {
            headImage.reloadOwnerAvatar(true);
        }
    }

    @Override
    public void onObserverException(String observerTag) {
        // Forwards the failing observer's tag, with this fragment, to EventUtils.onEvent.
        EventUtils.onEvent(this, observerTag);
    }

    @Override
    public void onMainShown() {
        // Unregisters while userId still holds the old user, so the old user's refresher listener
        // is removed. Then it switches to the current user and registers again through reloadAll.
        unregisterEvents();
        userId = CurrentUser.getUserId();
        reloadAll();
    }

    @Override
    public void onMenuShown() {
        // Jumps to page 0 without animation before the indicator is refreshed.
        viewPager.setCurrentItem(0);
        indicator.refresh();
    }

    @Override
    public void onMenuDismissed() {
        // An empty key keeps the tab that was selected, found again by id in the new list.
        reloadFolders("");
    }

    @Override
    public void setMenuEnabled(boolean enabled) {
        // The enabled flag is not read. The selection is kept on "snooze_menu" when that tab is
        // selected; any other selection moves to "All".
        String id = !TextUtils.equals(indicator.getSelectItemId(), "snooze_menu") ? "All" : "snooze_menu";
        reloadFolders(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lock state is rechecked on every resume, and the current user's message notices are
        // cleared.
        updateLockVisibility();
        NoticeManager3.getInstance(getUserId()).clearMessageNotices();
    }
}
