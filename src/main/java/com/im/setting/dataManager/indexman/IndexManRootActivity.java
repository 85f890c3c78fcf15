/*
 * Shows and edits the account's no-index chat list in one RecyclerView: an add-all header, four
 * recommended category rows with totals, a clear-all header, an add-chat row, and then one row per
 * listed chat. At creation a background task reads the stored list from ChatIndexManager, fills
 * the categories from the other conversations, and requests a message count per listed chat. Chats
 * join the list from the recommend screen, the contact picker or add-all, and leave it by the
 * row's remove button or by clear-all. Each move updates mIndexedChats, mIndexedChatsById and
 * mIndexedChatIds together, and takes the chat out of the categories or puts it back. Nothing is
 * stored until Save, which replaces the stored list with the map's keys; leaving with unsaved
 * edits asks for confirmation first.
 */
package com.im.setting.dataManager.indexman;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.chat.conversation.ConversationBase;
import chatmodel.ConversationCategory;
import app.chat.conversation.ConversationEntry;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;
import com.zenlenix.utils.KeyboardUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.qiuckreply.customui.ConfirmDialogHelper;
import com.im.chat.qiuckreply.customui.RoundedDividerDecoration;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.view.tintview.TintTextView;
import com.im.common.widget.SwipeLayout;
import com.im.common.widget.SwipeManager;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.ContactManager;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.search.SearchContactItem;
import com.im.search.SelectContactsActivity;
import com.im.search.model.FilterParam;
import com.im.setting.dataManager.indexman.engine.ChatIndexManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Index management page: recommended chat categories and the chats on the no-index list.
 */
public class IndexManRootActivity extends BaseUI {
    /**
     * Limit for the contact picker, which is passed this value plus one, so 1000 selections.
     */
    public static final int MAX_ITEM_COUNT = 999;
    /**
     * Intent extra read in readIntentExtras. When it is true, the page adds every recommended chat
     * after loading and sets a result when it finishes.
     */
    public static final String EXTRA_FIRST_LOGIN_SYNC = "EXTRA_IS_FORM_MSG_SYNC_FIRST_LOGIN";
    /**
     * Task tag shared by the initial load, the non-contact reload and the no-index event task.
     */
    private static final String TAG_INDEX_MAN = "INDEX_MAN_TP";
    /**
     * Task tag for the per-chat message count lookups, which run on their own pool.
     */
    private static final String TAG_INDEX_CAL_COUNT = "INDEX_CAL_COUNT_TP";
    /**
     * Boolean result extra set by finishWithResult: true after Save, false after discarding.
     */
    public static final String EXTRA_INDEX_RESULT = "INDEX_RESULT_EXTRA";
    /**
     * Row view types. getItemViewType maps fixed positions 0 to 6 to the first five types and
     * every later position to VIEW_TYPE_INDEXED_CHAT.
     */
    public static final int VIEW_TYPE_ADD_ALL = 1;
    public static final int VIEW_TYPE_CATEGORY = 2;
    public static final int VIEW_TYPE_LAST_CATEGORY = 3;
    public static final int VIEW_TYPE_CLEAR_ALL = 4;
    public static final int VIEW_TYPE_ADD_CHAT = 5;
    public static final int VIEW_TYPE_INDEXED_CHAT = 6;

    /**
     * Fixed rows that are not categories: add-all, clear-all and add-chat. With four categories
     * the first chat row is at position 3 + 4 = 7.
     */
    private final static int HEADER_COUNT = 3;

    @BindView(R.id.index_man_rv)
    RecyclerView mWholeRv;

    private ActivityResultLauncher<Intent> mActivityLauncher;
    private IndexAdapter mAdapter;
    /**
     * The four recommended categories, at indexes 0 to 3 with types 1 to 4, shown at adapter
     * positions 1 to 4. Each conversations list may be null until it is loaded.
     */
    private List<ConversationCategory> mCategories = new ArrayList<>();
    /**
     * Listed chats keyed by normalized dialog id. Its keys are what Save stores, so it must stay
     * in step with mIndexedChats and mIndexedChatIds.
     */
    private Map<String, Conversation> mIndexedChatsById = new ConcurrentHashMap<>();
    /**
     * Listed chats in display order. The adapter position is index + HEADER_COUNT +
     * mCategories.size().
     */
    private List<ConversationEntry> mIndexedChats = new ArrayList<>();
    /**
     * getReadTime() values of the listed chats. They keep listed chats out of category
     * classification and out of the contact picker.
     */
    private List<Long> mIndexedChatIds = new ArrayList<>();
    private SwipeManager mSwipeManager;
    private String mListenerTag;
    /**
     * Set by every add, remove or clear, so that Back asks before discarding the edits.
     */
    private boolean mDirty = false;
    private boolean mFromFirstLoginSync = false;
    /**
     * Set after the non-contact category loads in response to the database init event. It is
     * volatile because a background task writes it.
     */
    private volatile boolean mRecommendLoaded = false;

    static {
        // Gives each tag a pool size of one: one pool for the loading and event tasks, another for
        // the message counts.
        TaskRunner.setPoolSize(TAG_INDEX_MAN, 1);
        TaskRunner.setPoolSize(TAG_INDEX_CAL_COUNT, 1);
    }

    /**
     * Serializable holder for the dialog ids handed to the recommendation list.
     */
    public static class RecommendDelegate implements Serializable {
        /**
         * Normalized dialog ids in the order of the given conversations; a null input gives an
         * empty list.
         */
        private List<String> mDialogIdList = new ArrayList<>();
        public RecommendDelegate(List<Conversation> conversations) {
            if(conversations != null) {
                for (int i = 0; i < conversations.size(); i++) {
                    mDialogIdList.add(conversations.get(i).getNormalizedDialogId());
                }
            }
        }
        List<String> getDialogIdList() {
            return mDialogIdList;
        }
    }

    /**
     * The order here fixes category indexes 0 to 3, which loadCategories, classifyConversation and
     * refreshCategoryHeaders address by position.
     */
    private void initCategories() {
        mCategories.add(new ConversationCategory(1, R.string.index_message_heavy_chat));
        mCategories.add(new ConversationCategory(2, R.string.index_inactive_chat));
        mCategories.add(new ConversationCategory(3, R.string.index_archived_chat));
        mCategories.add(new ConversationCategory(4, R.string.index_non_contact));
    }

    /**
     * A result is set only when the page was opened from the first-login sync; otherwise it just
     * finishes.
     */
    private void finishWithResult(boolean hasSavedData) {
        if(mFromFirstLoginSync) {
            Intent data = new Intent();
            data.putExtra(EXTRA_INDEX_RESULT, hasSavedData);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * Maps an adapter position to the chat list. With four categories, position 7 gives index 7 -
     * 3 - 4 = 0.
     */
    private ConversationEntry getIndexedChatAt(int index) {
        int dataIdx = index - HEADER_COUNT - mCategories.size();
        return mIndexedChats.get(dataIdx);
    }

    private ArrayList<Long> buildFilterUids() {
        // Copies the list, so adding the self uid below leaves mIndexedChatIds unchanged.
        ArrayList<Long> filterUids = new ArrayList<>(mIndexedChatIds);
        Conversation convNow = ConversationRouter
                .getInstance(accountId)
                .getConversation(ConversationRouter.getConversationStore(accountId).getSelfDialogId(), true);
        // The self conversation's getReadTime() value is added as well. It is the same uid value
        // that bindAvatar compares with the current user id.
        // A new user has no self conversation until "my storage" is first opened.
        if (convNow != null) filterUids.add(convNow.getReadTime());
        return filterUids;
    }

    /**
     * Category rows start at position 1 because position 0 is the add-all header. Position 4 gives
     * index 3, and any position outside 1 to 4 gives null.
     */
    private ConversationCategory getCategoryAt(int index) {
        int dataIdx = index - 1;
        if(dataIdx >= 0 && dataIdx < mCategories.size()) {
            return mCategories.get(dataIdx);
        } else {
            return null;
        }
    }

    /**
     * Called from onCreate and onNewIntent; a missing extra reads as false.
     */
    private void readIntentExtras(Intent intent) {
        mFromFirstLoginSync = intent.getBooleanExtra(EXTRA_FIRST_LOGIN_SYNC, false);
    }

    /**
     * Only SearchContactItem results carry a conversation, so other IContact kinds are skipped. An
     * empty or null selection changes nothing.
     */
    private void onContactsSelected(List<IContact> contacts) {
        if(contacts == null || contacts.size() <= 0) {
            return;
        }
        List<ConversationEntry> toAdd = new ArrayList<>();
        for(IContact contact : contacts) {
            if(contact instanceof SearchContactItem) {
                ConversationEntry ce = new ConversationEntry(((SearchContactItem)contact).getConversation());
                toAdd.add(ce);
            }
        }
        addIndexedChats(toAdd);
    }

    private void loadIndexData() {
        // The categories are made here on the main thread, before the list is first laid out,
        // because they are rows of the adapter; loadCategories writes into mCategories.get(i).
        initCategories();
        // One background task does the whole load, then the first-login auto-add, then the count
        // requests. The auto-add therefore sees filled categories, and the counts cover the final
        // chat list.
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // Order matters here. mIndexedChatIds must be filled before loadCategories passes
                // it to classifyConversations.
                loadIndexedChats();
                List<Integer> loadIds = new ArrayList<>();
                loadIds.add(1);
                loadIds.add(2);
                loadIds.add(3);
                // The non-contact category (type 4) loads now only if the contact database is
                // ready; otherwise it waits for the database init event subscribed in
                // registerListeners.
                if(ContactManager.getInstance(accountId).isDbReady()) {
                    loadIds.add(4);
                }
                loadCategories(loadIds);

                if (mFromFirstLoginSync) {
                    autoIndexFirstLogin();
                }
                refreshAllMessageCounts();
            }
        }.setTag(TAG_INDEX_MAN).start();
    }

    private void initViews() {
        setupToolbar(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        ((TextView) getToolbarView().findViewById(R.id.tv_toolbar_title)).setText(R.string.setting_index_management);

        TintTextView tvSave = getToolbarView().findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        tvSave.setText(R.string.common_save);
        // Save stores the current list and closes the page.
        tvSave.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                saveIndexedChats();
            }
        });

        // Split touches are off, so two rows can't take touches at the same time.
        mWholeRv.setMotionEventSplittingEnabled(false);
        mWholeRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mAdapter = new IndexAdapter();
        mWholeRv.setAdapter(mAdapter);
        mWholeRv.addItemDecoration(new IndexDividerDecoration());

        // Receives the selection from IndexRecommendListActivity. The selected dialog ids are
        // first removed from every category, then each is looked up and added through
        // addIndexedChats, which also marks the page dirty.
        mActivityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == RESULT_OK) {
                            Intent data = result.getData();
                            List<String> saveList = data.getStringArrayListExtra("select_dialogIds");
                            if (saveList != null && saveList.size() > 0) {
                                // Every category is scanned, so a chat listed under several
                                // categories leaves all of them.
                                for (ConversationCategory category : mCategories) {
                                    List<Conversation> list = category.conversations;
                                    if (list != null && list.size() > 0) {
                                        Iterator<Conversation> iterator = list.iterator();
                                        while (iterator.hasNext()) {
                                            Conversation c = iterator.next();
                                            if (saveList.contains(c.getNormalizedDialogId())) {
                                                iterator.remove();
                                            }
                                        }
                                    }
                                }

                                List<ConversationEntry> affectedEntries = new ArrayList<>();
                                for (String id : saveList) {
                                    Conversation newChat = ConversationRouter.getInstance(accountId).getConversation(id, true);
                                    affectedEntries.add(new ConversationEntry(newChat));
                                }
                                addIndexedChats(affectedEntries);
                            }
                        }
                    }
                });
        // A single manager shared by every chat row's SwipeLayout.
        mSwipeManager = new SwipeManager();
    }

    /**
     * The category's conversations travel as dialog ids inside a Serializable RecommendDelegate.
     * The selection comes back to the callback on mActivityLauncher.
     */
    private void openRecommendList(int category, List<Conversation> list) {
        Intent i = new Intent();
        i.setClass(this, IndexRecommendListActivity.class);
        i.putExtra("recommend_type", category);
        i.putExtra("delegate", new RecommendDelegate(list));
        mActivityLauncher.launch(i);
    }

    // Load data for non-contact category when some events are triggered
    private void loadNonContactCategory() {
        // Once mRecommendLoaded is set, later init events do nothing.
        if(!mRecommendLoaded) {
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    List<Integer> loadIds = new ArrayList<>();
                    loadIds.add(4);
                    loadCategories(loadIds);
                    mRecommendLoaded = true;
                }
            }.setTag(TAG_INDEX_MAN).start();
        }
    }

    private void loadIndexedChats() {
        List<String> currentNoIndexChats = ChatIndexManager.getInstance(accountId).getNoIndexChatList();
        // When the stored list is null or empty, the three structures are left untouched. Stored
        // dialog ids that no longer resolve to a conversation are left out of the map, so a later
        // Save no longer stores them.
        if(currentNoIndexChats != null && currentNoIndexChats.size() > 0) {
            mIndexedChatsById.clear();
            mIndexedChats.clear();
            mIndexedChatIds.clear();
            for (String dialogId : currentNoIndexChats) {
                Conversation c = ConversationRouter.getInstance(accountId).getConversation(dialogId, true);
                if(c != null) {
                    mIndexedChatsById.put(dialogId, c);
                    mIndexedChats.add(new ConversationEntry(c));
                    mIndexedChatIds.add(c.getReadTime());
                }
            }
            // This runs on the background task, so the adapter is notified on the main thread.
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void loadCategories(List<Integer> types) {
        // Result index i belongs to category index i, which has type i + 1.
        List<List<Conversation>> result = IndexCandidateFilter
                .classifyConversations(accountId, mIndexedChatIds, types);
        if(result.size() > 0) {
            for (int i = 0; i < result.size(); i++) {
                // Only indexes whose type was requested overwrite their category. For types [4],
                // only mCategories.get(3) changes, even if earlier lists come back.
                if ((i == 0 && types.contains(1)) ||
                        (i == 1 && types.contains(2)) ||
                        (i == 2 && types.contains(3)) ||
                        (i == 3 && types.contains(4))) {
                    mCategories.get(i).conversations = result.get(i);
                }
            }
            // The category rows are refreshed only when the result is not empty.
            refreshCategoryHeaders();
        }
    }

    /**
     * The count is looked up on TAG_INDEX_CAL_COUNT and stored in sortId. bindItem shows it once
     * sortId is zero or more.
     */
    private void refreshMessageCount(ConversationEntry chatEntry) {
        new TaskRunner.ThreadTask() {

            @Override
            public void run() {
                long count = ImMessageCache.getInstance(accountId).getDialogDataSize(chatEntry.conversation.getNormalizedDialogId());
                chatEntry.sortId = count;
                refreshItem(chatEntry);
            }
        }.setTag(TAG_INDEX_CAL_COUNT).start();
    }

    /**
     * Starts one count task per listed chat.
     */
    private void refreshAllMessageCounts() {
        for(ConversationEntry entry : mIndexedChats) {
            refreshMessageCount(entry);
        }
    }

    /**
     * Returns -1 when the entry is no longer listed, for example when it was removed while its
     * count was being looked up. The lookup holds the activity lock, which the edit methods also
     * hold.
     */
    private int findAdapterPosition(ConversationEntry entry) {
        int dataPos;
        synchronized (this) {
            dataPos = mIndexedChats.indexOf(entry);
        }
        if(dataPos >= 0) {
            int rvPos = dataPos + HEADER_COUNT;
            rvPos += mCategories.size();
            return rvPos;
        } else {
            return -1;
        }
    }

    private void refreshItem(ConversationEntry entry) {
        int rvPos = findAdapterPosition(entry);
        if(rvPos >= 0) {

            LogUtils.error("xixi", "rvPos=" + rvPos + ", name= " + entry.conversation.getDisplayName());
            // notifyItemChanged must run on the main thread. Count tasks call this from the
            // background, so the position is captured and posted.
            if(Looper.getMainLooper() == Looper.myLooper()) {
                mAdapter.notifyItemChanged(rvPos);
            } else {
                final int finalRvPos = rvPos;
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyItemChanged(finalRvPos);
                    }
                });
            }

        }
    }

    /**
     * Positions 1 to 4 are the four category rows, whose totals may have changed.
     */
    private void refreshCategoryHeaders() {
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemChanged(1);
                mAdapter.notifyItemChanged(2);
                mAdapter.notifyItemChanged(3);
                mAdapter.notifyItemChanged(4);
            }
        });
    }

    /**
     * Each structure is checked on its own, so a chat already present in one is not added to it
     * again. Every added chat also leaves all categories, so each way of adding keeps the
     * categories in step with the list.
     */
    private synchronized void addIndexedChats(List<ConversationEntry> toAdd) {
        if(toAdd != null && toAdd.size() > 0) {
            mDirty = true;
            setSwipeable(false);
            for(ConversationEntry entry : toAdd) {
                if(!mIndexedChatsById.containsKey(entry.conversation.getNormalizedDialogId())) {
                    mIndexedChatsById.put(entry.conversation.getNormalizedDialogId(), entry.conversation);
                }
                if(!mIndexedChatIds.contains(entry.conversation.getReadTime())) {
                    mIndexedChatIds.add(entry.conversation.getReadTime());
                }
                if(!mIndexedChats.contains(entry)) {
                    mIndexedChats.add(entry);
                }
                removeFromCategories(entry.conversation);
            }
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * pos is the adapter position from the remove button. The chat leaves all three structures,
     * then classifyConversation returns it to whichever categories it matches, and the category
     * rows refresh their totals.
     */
    private synchronized void removeIndexedChat(int pos, ConversationEntry entry) {
        if (mIndexedChats.contains(entry)) {
            mDirty = true;
            setSwipeable(false);
            Conversation c = entry.conversation;
            mAdapter.notifyItemRemoved(pos);
            mIndexedChats.remove(entry);
            mIndexedChatsById.remove(entry.conversation.getNormalizedDialogId());
            mIndexedChatIds.remove(entry.conversation.getReadTime());
            classifyConversation(c);
            refreshCategoryHeaders();
        }
    }

    /**
     * Turns every category's conversations into entries and empties each list, then adds them in
     * one call. A chat found in two categories yields two entries, but the map and the id list
     * keep it once.
     */
    private synchronized void addAllChatsFromCategories() {
        List<ConversationEntry> entries = new ArrayList<>();
        for(ConversationCategory category : mCategories) {
            List<Conversation> list = category.conversations;
            if(list != null && list.size() > 0) {
                for (Conversation conversation : list) {
                    entries.add(new ConversationEntry(conversation));
                }
                list.clear();
            }
        }
        addIndexedChats(entries);
    }

    /**
     * The removed conversations are copied from the map's values before clearing. Each one is then
     * reclassified, so it can appear under the categories again.
     */
    private synchronized void clearIndexedChats() {
        List<Conversation> prevList = new ArrayList<>(mIndexedChatsById.values());
        mDirty = true;
        setSwipeable(false);
        mIndexedChats.clear();
        mIndexedChatsById.clear();
        mIndexedChatIds.clear();
        mAdapter.notifyDataSetChanged();

        for(Conversation conv : prevList) {
            classifyConversation(conv);
        }
        refreshCategoryHeaders();
    }

    private void saveIndexedChats() {
        // Stores the map's keys, the normalized dialog ids, as the complete new no-index list,
        // then finishes with a true result.
        ChatIndexManager.getInstance(accountId).replaceNoIndexList(new ArrayList<>(mIndexedChatsById.keySet()));
        finishWithResult(true);
    }

    /**
     * Moves every recommended chat to the no-index list. It runs on the load task after the
     * categories are filled.
     */
    private void autoIndexFirstLogin() {
        addAllChatsFromCategories();
    }

    /**
     * Opens the page without the first-login extra, so no result is set.
     */
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, IndexManRootActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        // Hides the keyboard on every finish path, including finishWithResult.
        KeyboardUtils.hideKeyboard(getWindow());
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Unsaved edits need confirmation. Confirming finishes with a false result; cancelling
        // stays on the page.
        if(mDirty) {
            ConfirmDialogHelper confirmDialogHelper = new ConfirmDialogHelper();
            confirmDialogHelper.buildWithButtonRes(this,
                            ApplicationUtil.getResString(R.string.general_discard_hit),
                    R.string.general_discard_changes,
                    new ConfirmDialogHelper.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            finishWithResult(false);
                        }
                    })
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras(getIntent());
        setContentView(R.layout.activity_index_manager);
        ButterKnife.bind(this);
        setSwipeable(true);
        // accountId must be set before initViews and loadIndexData, whose lookups and tasks all
        // use it.
        accountId = CurrentUser.getUserId();
        initViews();
        loadIndexData();
        registerListeners();
    }

    private void registerListeners() {
        // The listener tag is built from the class name and this instance's hashCode, so
        // unregisterListeners removes only this page's subscriptions.
        if(mListenerTag == null) {
            mListenerTag = IndexManRootActivity.class.getSimpleName() + "_" + hashCode();
        }
        // refresh the whole list
        String key = "EVENT_CHAT_NEW_NOINDEX_LIST_"+accountId;
        EventBus.getInstance().subscribe(key, mListenerTag, false, new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event e) throws InterruptedException {
                // Only events whose delay field equals accountId are handled. The payload is read
                // as a list of dialog ids to drop from the page.
                if( e.delay == accountId) {
                    final List<String> ids = (List<String>)e.payload;
                    // Conversations are looked up off the main thread, and ids that resolve to
                    // nothing are skipped.
                    new TaskRunner.ThreadTask(){
                        @Override
                        public void run() {
                            final List<String> foundIds = new ArrayList<>();
                            final List<Conversation> found = new ArrayList<>();
                            for (int i = 0; i < ids.size(); i++) {
                                String id = ids.get(i);
                                Conversation c = ConversationRouter.getInstance(accountId).getConversation(id, true);
                                if (c != null) {
                                    foundIds.add(id);
                                    found.add(c);
                                }
                            }

                            ApplicationUtil.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    // Removal runs on the main thread under the activity lock that
                                    // the edit methods also take. mDirty is not set here, so Back
                                    // does not ask about these removals.
                                    synchronized (IndexManRootActivity.this) {
                                        for (int i = 0; i < found.size(); i++) {
                                            String id = foundIds.get(i);
                                            Conversation c = found.get(i);
                                            if (mIndexedChatsById != null) {
                                                mIndexedChatsById.remove(c.getNormalizedDialogId());
                                            }
                                            if (mIndexedChats != null) {
                                                for (ConversationEntry entry : mIndexedChats) {
                                                    // Entries are matched case-insensitively. The loop
                                                    // breaks right after a removal, so iteration never
                                                    // continues over the changed list.
                                                    if (entry.conversation.getNormalizedDialogId().equalsIgnoreCase(id)) {
                                                        mIndexedChats.remove(entry);
                                                        break;
                                                    }
                                                }
                                            }
                                            if (mIndexedChatIds != null) {
                                                mIndexedChatIds.remove(c.getReadTime());
                                            }
                                        }
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }.setTag(TAG_INDEX_MAN).start();
                }
            }

            @Override
            public void onObserverException(String message) {
                EventUtils.onEvent(this, message);
            }
        });

        // The database init listener is needed only while the non-contact category is still
        // unloaded.
        if(!mRecommendLoaded) {
            String key2 = "CTT-DATABASE_INIT";
            EventBus.getInstance().subscribe(key2, mListenerTag, false, new EventBus.EventCallback() {
                @Override
                public void onEvent(EventBus.Event event) throws InterruptedException {
                    if (event.delay == accountId) {
                        loadNonContactCategory();
                    }
                }

                @Override
                public void onObserverException(String message) {
                    EventUtils.onEvent(this, message);
                }
            });
        }
    }

    private void unregisterListeners() {
        String key = "EVENT_CHAT_NEW_NOINDEX_LIST_"+accountId;
        // Both subscriptions are removed by key and tag, even if the second was never made.
        EventBus.getInstance().unsubscribe(key, mListenerTag);
        EventBus.getInstance().unsubscribe("CTT-DATABASE_INIT", mListenerTag);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        KeyboardUtils.hideKeyboard(getWindow());
        unregisterListeners();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the first-login flag is refreshed; the list is not reloaded.
        readIntentExtras(intent);
    }

    /**
     * Tells the divider decoration which row types to skip: add-all, clear-all and the last
     * category row.
     */
    private static class IndexDividerDecoration extends RoundedDividerDecoration {
        private List<Integer> mViewTypes = new ArrayList<>();
        public IndexDividerDecoration() {
            mViewTypes.add(VIEW_TYPE_ADD_ALL);
            mViewTypes.add(VIEW_TYPE_CLEAR_ALL);
            mViewTypes.add(VIEW_TYPE_LAST_CATEGORY);
        }
        @Override
        protected List<Integer> getExcludedViewTypes() {
            return mViewTypes;
        }
    }

    /**
     * Puts a conversation into each category whose IndexCandidateFilter test it passes, so one
     * chat can join several. A null list is created on first use, and duplicates are skipped. The
     * category indexes must match initCategories.
     */
    private void classifyConversation(Conversation c) {
        if (IndexCandidateFilter.isRecentlyActive(accountId, c)) {
            List<Conversation> list = mCategories.get(0).conversations;
            if(list == null) {
                list = mCategories.get(0).conversations = new ArrayList<>();
            }
            if (!list.contains(c)) {
                list.add(c);
            }
        }

        if (IndexCandidateFilter.isStaleConversation(accountId, c)) {
            List<Conversation> list = mCategories.get(1).conversations;
            if(list == null) {
                list = mCategories.get(1).conversations = new ArrayList<>();
            }
            if (!list.contains(c)) {
                list.add(c);
            }
        }

        if (IndexCandidateFilter.isFlaggedForIndex(accountId, c)) {
            List<Conversation> list = mCategories.get(2).conversations;
            if(list == null) {
                list = mCategories.get(2).conversations = new ArrayList<>();
            }
            if (!list.contains(c)) {
                list.add(c);
            }
        }

        if (IndexCandidateFilter.isStrangerConversation(accountId, c)) {
            List<Conversation> list = mCategories.get(3).conversations;
            if(list == null) {
                list = mCategories.get(3).conversations = new ArrayList<>();
            }
            if (!list.contains(c)) {
                list.add(c);
            }
        }
    }

    /**
     * Removes a conversation from every category that holds it and refreshes that category's row.
     */
    private void removeFromCategories(Conversation c) {
        for (ConversationCategory category : mCategories) {
            List<Conversation> list = category.conversations;
            if (list != null && list.contains(c)) {
                list.remove(c);
                // The row is found by the category's index plus one, because row 0 is the add-all
                // header.
                mAdapter.notifyItemChanged(mCategories.indexOf(category) + 1); // +1 for header
            }
        }
    }

    /**
     * Row layout: 0 add-all, 1 to 4 categories, 5 clear-all, 6 add-chat, and 7 onward the listed
     * chats.
     */
    private class IndexAdapter extends RecyclerView.Adapter<IndexAdapter.BaseHolder> {

        final IndexManRootActivity getActivity() {
            return IndexManRootActivity.this;
        }

        @Override
        public int getItemCount() {
            // With two listed chats this gives 3 + 4 + 2 = 9 rows.
            return HEADER_COUNT + mCategories.size() + mIndexedChats.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The positions are fixed for four categories. Position 4 is the last category, which
            // the divider decoration skips.
            switch (position) {
                case 0:
                    return VIEW_TYPE_ADD_ALL;
                case 1:
                case 2:
                case 3:
                    return VIEW_TYPE_CATEGORY;
                case 4:
                    return VIEW_TYPE_LAST_CATEGORY;
                case 5:
                    return VIEW_TYPE_CLEAR_ALL;
                case 6:
                    return VIEW_TYPE_ADD_CHAT;
                default:
                    return VIEW_TYPE_INDEXED_CHAT;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
            // Rows are bound by holder class. AddAllHolder and ClearIndexedHolder set their
            // listeners once, when they are created, and need no binding.
            if(holder instanceof RecommendCategoryHolder) {
                RecommendCategoryHolder h = (RecommendCategoryHolder) holder;
                ConversationCategory category = getCategoryAt(position);
                if(category != null) {
                    h.bindItem(category);
                }
            }
            else if(holder instanceof AddChatHolder) {
                AddChatHolder h = (AddChatHolder) holder;
                h.itemView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        showContactPicker(holder.itemView.getContext());
                    }
                });
            }
            else if(holder instanceof IndexedChatHolder) {
                IndexedChatHolder h = (IndexedChatHolder) holder;
                h.bindItem(getIndexedChatAt(position));
            }
        }

        @NonNull
        @Override
        public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case VIEW_TYPE_ADD_ALL:
                    View addAllHeader = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_index_recommend_title, parent, false);
                    return new AddAllHolder(addAllHeader);
                case VIEW_TYPE_CATEGORY:
                case VIEW_TYPE_LAST_CATEGORY:
                    View recommendItem = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_recommend_chat_layout, parent, false);
                    return new RecommendCategoryHolder(recommendItem);
                case VIEW_TYPE_CLEAR_ALL:
                    View clearAllHeader = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_index_chat_title, parent, false);
                    return new ClearIndexedHolder(clearAllHeader);
                case VIEW_TYPE_ADD_CHAT:
                    View addChatItem = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_indexed_add_layout, parent, false);
                    return new AddChatHolder(addChatItem);
                case VIEW_TYPE_INDEXED_CHAT:
                    View indexerChatItem = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_indexed_chat_layout, parent, false);
                    return new IndexedChatHolder(indexerChatItem);
                default:
                    return null;
            }
        }

        /**
         * getReadTime() serves as the peer id here. If it equals the current user id, the row is
         * the self chat; for groups it is passed as a group id string; otherwise it is cast to int
         * for the buddy avatar.
         */
        private void bindAvatar(HeadImageView headImage, Conversation conversation) {
            if (conversation == null || headImage == null) {
                return;
            }

            if(conversation.getReadTime() == CurrentUser.getUserId()) {
                headImage.setImageResource(R.drawable.im_contact_self);
            } else if (conversation.isGroupChat()) {
                headImage.loadGroupHeadByGroupID(""+conversation.getReadTime(), "", false);
            } else {
                headImage.loadBuddyAvatarFullWithCache((int) conversation.getReadTime(), "", true, false);
            }
        }

        /**
         * Opens a multi-select picker with the listed chats and the self chat filtered out. The
         * chosen contacts come back through onContactsSelected.
         */
        private void showContactPicker(final Context context) {
            FilterParam param = new FilterParam();
            param.setMultiSelectModel(true);
            param.setFilterUids(buildFilterUids());
            param.setTitle(ApplicationUtil.getResString(R.string.add_chats));
            param.setRightActionName(ApplicationUtil.getResString(R.string.ok));
            param.setMaxSelectCount(MAX_ITEM_COUNT+1);

            SelectContactsActivity.launch(IndexManRootActivity.this, param, new CallbackUtils.Callback2<List<IContact>>() {
                @Override
                public void onCallBack(List<IContact> contacts) {
                    onContactsSelected(contacts);
                }
            });
        }

        /**
         * Common holder; each subclass binds its own kind of row, and the header holders have an
         * empty bindItem.
         */
        private abstract class BaseHolder<T extends ConversationBase> extends RecyclerView.ViewHolder {

            public BaseHolder(@NonNull View itemView) {
                super(itemView);
            }

            abstract void bindItem(T item);
        }

        private class ClearIndexedHolder extends BaseHolder {
            TextView mClearButton;
            public ClearIndexedHolder(@NonNull View itemView) {
                super(itemView);
                mClearButton = itemView.findViewById(R.id.index_man_clear_indexed_chats);
                mClearButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        // Clear-all asks for confirmation only when the list has chats; on an
                        // empty list the tap is ignored.
                        if(mIndexedChats.size() > 0) {
                            ConfirmDialogHelper confirmDialogHelper = new ConfirmDialogHelper();
                            confirmDialogHelper.buildWithTitleRes(IndexManRootActivity.this, 0,
                                    ApplicationUtil.getResString(R.string.index_clear_tip),
                                    new ConfirmDialogHelper.ConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            clearIndexedChats();
                                        }
                                    })
                                    .show();
                        }
                    }
                });
            }

            @Override
            void bindItem(ConversationBase item) {
            }
        }

        private class AddAllHolder extends BaseHolder {
            TextView mAddAllButton;
            public AddAllHolder(@NonNull View itemView) {
                super(itemView);
                mAddAllButton = itemView.findViewById(R.id.index_man_add_all_chats);
                mAddAllButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        addAllChatsFromCategories();
                    }
                });
            }

            @Override
            void bindItem(ConversationBase item) {

            }
        }

        private class RecommendCategoryHolder extends BaseHolder<ConversationCategory> {
            public TextView mCategoryName;
            public TextView mCategoryTotal;
            public RecommendCategoryHolder(@NonNull View itemView) {
                super(itemView);
                mCategoryName = itemView.findViewById(R.id.recommend_category_name);
                mCategoryTotal = itemView.findViewById(R.id.recommend_category_total);
            }

            @Override
            void bindItem(ConversationCategory item) {
                // The total shows 0 for a category not yet loaded. A click opens the recommend
                // screen with the category's type and its current conversations.
                mCategoryName.setText(item.titleRes);
                mCategoryTotal.setText("" + (item.conversations != null ? item.conversations.size() : 0));
                itemView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        openRecommendList(item.type, item.conversations);
                    }
                });
            }
        }

        private class AddChatHolder extends BaseHolder {
            public AddChatHolder(@NonNull View itemView) {
                super(itemView);
            }

            @Override
            void bindItem(ConversationBase item) {

            }
        }

        private class IndexedChatHolder extends BaseHolder<ConversationEntry> {
            public HeadImageView mAvatar;
            public EmojiAppCompatTextView mNameView;
            public EmojiAppCompatTextView mMsgCountView;
            public SwipeLayout mSwipeLayout;
            public Button mRemoveButton;
            public IndexedChatHolder(@NonNull View itemView) {
                super(itemView);
                mAvatar = itemView.findViewById(R.id.indexed_chat_header);
                mNameView = itemView.findViewById(R.id.indexed_chat_name);
                mMsgCountView = itemView.findViewById(R.id.indexed_chat_msg_total);
                mSwipeLayout = itemView.findViewById(R.id.swipe_layout);
                mRemoveButton = itemView.findViewById(R.id.indexed_chat_remove_but);
                // All chat rows share one SwipeManager.
                mSwipeLayout.setSwipeManager(mSwipeManager);
            }

            @Override
            void bindItem(ConversationEntry item) {
                // Rows are recycled, so each bind closes the swipe layout and sets the remove
                // listener again.
                mSwipeLayout.setOpen(false);
                mNameView.setText(ConversationManager.getDisplayName(item.conversation));
                bindAvatar(mAvatar, item.conversation);
                // A negative sortId means there is no count yet. A lookup is started, and
                // refreshItem rebinds the row when it is done.
                if(item.sortId >= 0) {
                    mMsgCountView.setText(String.format(ApplicationUtil.getResString(R.string.privacy_messages), "" + item.sortId));
                } else {
                    refreshMessageCount(item);
                }
                mRemoveButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        // The position is read at click time rather than bind time, since rows
                        // above may have moved. NO_POSITION, returned for a row that is being
                        // removed or not laid out, is ignored.
                        int pos = getBindingAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        getAdapter().getActivity().removeIndexedChat(pos, getAdapter().getActivity().getIndexedChatAt(pos));
                    }
                });
            }

            final IndexAdapter getAdapter() {
                return IndexAdapter.this;
            }
        }
    }
}
