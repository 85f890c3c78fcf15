/*
 * Builds a sheet where the user picks up to a capped number of conversations, groups or topics and
 * sends shared media to them with an optional comment. Share targets load through TaskRunner into
 * allItems and show in a four-column grid. A debounced keyword search runs through
 * ContactSearchTask, and its results are posted to the UI thread. Tapping a row either toggles it
 * in selectedItems or, for a conversation with topics, swaps the grid to a topic adapter;
 * markSelected re-derives selection flags on newly built items from selectedItems. Send, save,
 * share-elsewhere, drive and dismiss actions go to the MediaShareListener given at construction.
 */
package com.im.chat.chathistorycontent.imagebrowse.childiview;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.item.Item;

import com.zenlenix.Callbacks;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.ResourceUtils;
import com.zenlenix.utils.TaskRunner;
import com.zenlenix.utils.ToastUtils;
import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.slowsend.SlowSendManager;
import com.im.chat.group.GroupMuteManager;
import com.im.chat.group.model.IMTeam;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.common.view.EmojiAppCompatEditText;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.search.SearchContactItem;
import com.im.search.SearchHelper;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MediaShareView extends LinearLayout {
    /**
     * Default cap on selected targets; init lowers the working cap to 5 when the listener reports
     * more than one media item.
     */
    private static final int MAX_SELECT_COUNT = 9;
    private View rootView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private ConversationAdapter conversationAdapter;
    private ConversationAdapter topicAdapter;

    private int maxSelectCount = MAX_SELECT_COUNT;
    /**
     * Column count for the grid; the item decoration hard-codes the same four columns through
     * index % 4.
     */
    private final int spanCount = 4;
    /**
     * Pixel gap between columns and below each row, read once when the view is built.
     */
    private final int itemSpacing = ApplicationUtil.getDimensionInt(R.dimen.dp_23);
    private MediaShareListener listener; //回调
    /**
     * Taken from the constructor's share flag; it only decides whether the save-to-album label
     * starts visible.
     */
    private boolean canSaveAlbum;
    /**
     * 所有的目标源，包括联系人和群
     */
    private List<SearchContactItem> allItems = new ArrayList<>();
    /**
     * 已选择的数据源
     */
    private List<SearchContactItem> selectedItems = new ArrayList<>();

    private EmojiAppCompatTextView topicName;
    private AppCompatImageView topicBack;
    private RelativeLayout topicSelectLayout;
    private EmojiAppCompatTextView shareUserText;
    private ImageView shareOtherButton;
    private ImageView searchButton;
    private View searchLayout;

    private PopupWindow sendMenuPopup;
    private TextView cancelSearchText;
    private ImageView deleteButton;
    private EditText searchEdit;
    private View shareLayout;
    private View sendLayout;
    private EmojiAppCompatEditText commentEdit;
    private View sendButton;
    private TextView countText;
    private TextView saveAlbumText;
    private TextView cancelText;
    /**
     * True while the search bar replaces the share header; the text watcher ignores edits unless
     * it is set.
     */
    private boolean searching;
    /**
     * Last keyword scheduled for search, used to drop repeated text; reset to null when search is
     * cancelled.
     */
    private String lastKeyword;
    /**
     * Pending debounced search, kept so a newer keystroke or a cancel can remove it from the
     * handler.
     */
    private Runnable searchRunnable;
    /**
     * Only the latest task is kept; starting another or cancelling marks the old one cancelled so
     * its results are dropped.
     */
    private ContactSearchTask searchTask = null;

    /**
     * Height of the grid captured after layout; updateListHeight(true) pins the grid to it while
     * searching.
     */
    private int listHeight = 0;
    /**
     * Captured when the view is created and used for conversation and topic lookups in the
     * holders.
     */
    private long userId = CurrentUser.getUserId();
    //用于标识按照规则已经勾选上的Contactid
    private Map<String, Integer> checkStates = new HashMap<>();
    //全勾选
    private final int CHECK_STATE_FULL = 1;
    //半勾选
    private final int CHECK_STATE_PARTIAL = 2;

    /**
     * share decides whether the save-to-album button is shown; init reads the listener for media
     * count and drive support, so it must be stored before init runs.
     */
    public MediaShareView(Context context, MediaShareListener listener, boolean share) {
        super(context);
        this.listener = listener;
        this.canSaveAlbum = share;
        init(context);
    }


    /**
     * Removes every self chat from the given list in place, so the caller's list is changed rather
     * than copied.
     */
    private void removeSelfConversations(List<Conversation> conversations) {
        Iterator<Conversation> iter = conversations.iterator();
        while (iter.hasNext()) {
            Conversation obj = iter.next();
            if (obj.isSelfChat()) {
                iter.remove();//当前对话C2C是自己
            }
        }
    }


    //1.滞留500ms 2.内容相同不重复搜索
    private void onSearchTextChanged(String text) {
        // Text identical to the last keyword starts no new search.
        if (text.equals(lastKeyword)) {
            return;
        }
        lastKeyword = text;
        // Only one search is pending at a time: a keystroke within 500 ms removes the earlier
        // runnable, so quickly typing "ab" runs only search("ab").
        getHandler().removeCallbacks(searchRunnable);
        searchRunnable = () -> search(text);
        getHandler().postDelayed(searchRunnable, 500);
    }

    /**
     * Cancels any running task and starts a new search over contacts, conversations and groups;
     * results reach the grid through postSearchResults.
     */
    private void startSearch(String text) {
        if (searchTask != null) {
            searchTask.cancel();
        }
        searchTask = new ContactSearchTask(collection -> postSearchResults((ArrayList) collection)
        );
        searchTask.search(allItems, text);
    }

    /**
     * 刷新列表数据
     *
     * @param all
     */
    private void showItems(List<SearchContactItem> all) {
        // The adapter keeps this list reference rather than a copy.
        conversationAdapter.setItems(all);
    }

    /**
     * true pins the grid to the recorded listHeight with no weight, so showing the search bar
     * leaves its height fixed; false sets height 0 and weight 1 so the grid again takes the
     * leftover space in the vertical LinearLayout.
     */
    private void updateListHeight(boolean type) {
        if (type) {
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            layoutParams.height = listHeight;
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).weight = 0;
            }
            recyclerView.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            layoutParams.height = 0;
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).weight = 1;
            }
            recyclerView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Builds the share targets: a "my storage" entry first, then sorted conversations minus
     * system, hidden, self-target and deleted-user chats. With hasSelf false it returns an empty
     * list.
     */
    private List<SearchContactItem> loadShareTargets(boolean hasSelf) {
        List<SearchContactItem> contacts = new ArrayList<>();
        if (hasSelf) {
            List<Conversation> conversations = ConversationManager.getInstance(CurrentUser.getUserId()).getConversations();
            removeSelfConversations(conversations);
            ConversationManager.sortConversations(conversations);
            // The self entry uses the user id as contact id but the separate self dialog id, and
            // markSelected compares both.
            SearchContactItem C2CMe = new SearchContactItem(CurrentUser.getUserId());
            C2CMe.setNick(ApplicationUtil.getResString(R.string.my_storage));
            //自己和自己的C2C，ContactID和dialogID是不一样的
            C2CMe.setContactId(CurrentUser.getUserId());
            C2CMe.setDialogId(ConversationManager.getSelfDialogId());
            C2CMe.setGroup(false);
            contacts.add(C2CMe);
            for (Conversation conversation : conversations) {
                if (conversation.isSystemChat() || conversation.isHidden() || conversation.getTargetId() == CurrentUser.getUserId()) {
                    continue;
                }
                SearchContactItem searchContactItem = SearchContactItem.parseInstance(conversation);
                if (conversation.isGroupChat()) {
                    // A group keeps its place even when the team is not found; it just gets no
                    // member count.
                    IMTeam team = GroupManager.getInstance().getGroupWithOption(CurrentUser.getUserId(), searchContactItem.getContactIdL(), true);
                    if (team != null) {
                        searchContactItem.setCount(team.getMemberCount());
                    }
                } else {
                    ContactBean contact = ContactManager.getInstance(CurrentUser.getUserId()).getContact(conversation.getTargetId());
                    // Private chats whose contact is marked deleted are left out; a contact that
                    // is not found (null) is still kept.
                    if (contact != null && contact.isUserDeleted()) {
                        continue;
                    }
                }
                contacts.add(searchContactItem);
            }
        }
        return contacts;
    }

    /**
     * Leaves topic mode by restoring the search bar or the share header according to searching,
     * then puts the main adapter back. notifyDataSetChanged rebinds parent rows so they pick up
     * check states recorded in the topic list.
     */
    private void exitTopicSelect() {
        topicSelectLayout.setVisibility(View.GONE);
        if (searching) {
            shareLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            shareLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(conversationAdapter);
        conversationAdapter.notifyDataSetChanged();
    }

    private void init(Context context) {
        // More than one media item lowers the cap from 9 to 5; the listener is asked only here, so
        // the cap is fixed for the life of the view.
        if (listener != null && listener.getMediaCount() > 1) {
            maxSelectCount = 5;
        }
        setOrientation(VERTICAL);
        // With this view as root the layout is attached to it, and inflate returns the root, so
        // rootView is this view.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_media_share, this);
        recyclerView = rootView.findViewById(R.id.rv_conversation);
        topicName = rootView.findViewById(R.id.topic_name);
        topicSelectLayout = rootView.findViewById(R.id.topic_select_layout);
        topicBack = rootView.findViewById(R.id.topic_back);
        topicBack.setOnClickListener(this::onTopicBackClick);
        layoutManager = new GridLayoutManager(context, spanCount);
        conversationAdapter = new ConversationAdapter();
        // Both adapters share one RecyclerView and layout manager; holders check
        // recyclerView.getAdapter() to tell which mode is active.
        topicAdapter = new ConversationAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(conversationAdapter);

        //四列网格的左右间距，第二、三列的间距计算一次后缓存
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Offsets for the two middle columns, filled on first use; a zero left or right means
            // they are not yet computed.
            Rect secondColumnOffsets = new Rect();
            Rect thirdColumnOffsets = new Rect();
            // Right offset given to the previous column, which the next column subtracts from the
            // full gap.
            private int lastRight = 0;

            // Every item's left plus right adds up to itemSpacing * 3 / 4, so all columns get
            // equal width, and each gap between neighbours adds up to itemSpacing. With
            // itemSpacing 24: column 0 gets right 18; column 1 gets left 24-18=6 and right
            // 18-6=12; column 2 gets left 24-12=12 and right 18-12=6; column 3 gets left 18. The
            // gaps are 18+6, 12+12 and 6+18, each 24.
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.bottom = itemSpacing;
                // A view with no adapter position gives -1, and -1 % 4 is -1 in Java, so it
                // matches no branch and gets only the bottom gap.
                int index = parent.getChildAdapterPosition(view);
                int dividerRight = itemSpacing * 3 / 4;
                if (index % 4 == 0) {
                    lastRight = dividerRight;
                    outRect.right = dividerRight;
                } else if (index % 4 == 1) {
                    // Reuses the cached pair only when both sides are non-zero; otherwise it works
                    // the offsets out from lastRight and caches them.
                    if (secondColumnOffsets.left != 0 && secondColumnOffsets.right != 0) {
                        outRect.left = secondColumnOffsets.left;
                        outRect.right = secondColumnOffsets.right;
                    } else {
                        outRect.left = itemSpacing - lastRight;
                        outRect.right = dividerRight - outRect.left;
                        lastRight = outRect.right;
                        secondColumnOffsets.left = outRect.left;
                        secondColumnOffsets.right = outRect.right;
                    }
                } else if (index % 4 == 2) {
                    if (thirdColumnOffsets.left != 0 && thirdColumnOffsets.right != 0) {
                        outRect.left = thirdColumnOffsets.left;
                        outRect.right = thirdColumnOffsets.right;
                    } else {
                        outRect.left = itemSpacing - lastRight;
                        outRect.right = dividerRight - outRect.left;
                        lastRight = outRect.right;
                        thirdColumnOffsets.left = outRect.left;
                        thirdColumnOffsets.right = outRect.right;
                    }
                } else if (index % 4 == 3) {
                    outRect.left = dividerRight;
                    lastRight = dividerRight;
                }
            }
        });

        // initViews runs before loadData so the search, send and save controls exist before
        // targets arrive.
        initViews();
        loadData();
    }

    private void loadData() {
        getDataSource();
    }

    private void initViews() {
        shareUserText = rootView.findViewById(R.id.tv_share_user);
        shareOtherButton = rootView.findViewById(R.id.iv_share_other);
        searchButton = rootView.findViewById(R.id.iv_search);
        searchLayout = rootView.findViewById(R.id.media_share_search);
        shareLayout = rootView.findViewById(R.id.ll_share);
        searchEdit = rootView.findViewById(R.id.searchView);
        deleteButton = rootView.findViewById(com.dorlalor.im.R.id.iv_delete);
        cancelSearchText = rootView.findViewById(R.id.tv_cancel_search);

        shareOtherButton.setOnClickListener(this::onShareOtherClick);
        if (listener != null) {
            View iv_drive = rootView.findViewById(R.id.iv_drive);
            // The drive button is made visible and clickable only when the listener enables drive;
            // this is checked once, here.
            boolean checkee = listener.isDriveEnabled();
            if (checkee) {
                iv_drive.setVisibility(VISIBLE);
                iv_drive.setOnClickListener(this::onDriveClick);
            }
        }
        searchButton.setOnClickListener(this::onSearchClick);
        cancelSearchText.setOnClickListener(this::onCancelSearchClick);
        deleteButton.setOnClickListener(this::onDeleteClick);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set while not searching does not trigger a search; this includes the reset
                // in onCancelSearchClick, which flips searching first.
                if (!searching) {
                    return;
                }
                if (s != null) {
                    onSearchTextChanged(s.toString());
                }
            }
        });
        sendLayout = findViewById(R.id.cl_send);
        commentEdit = findViewById(R.id.et_comment);
        sendButton = findViewById(R.id.ll_send);
        countText = findViewById(R.id.tv_count);
        saveAlbumText = findViewById(R.id.tv_save_album);
        cancelText = findViewById(com.dorlalor.im.R.id.tv_cancel);
        // The send bar stays hidden until something is selected; updateSendLayout then swaps it
        // with the save label.
        sendLayout.setVisibility(View.GONE);
        saveAlbumText.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(this::onSendClick);
        // A long press opens the normal/silent send menu instead of sending at once.
        sendButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSendMenu();
                return true;
            }
        });
        saveAlbumText.setOnClickListener(this::onSaveAlbumClick);
        cancelText.setOnClickListener(this::onCancelClick);
        if (canSaveAlbum) {
            saveAlbumText.setVisibility(VISIBLE);
        } else {
            saveAlbumText.setVisibility(GONE);
        }

        // Fallback for listHeight: records the laid-out height if the posted measure left it at 0
        // or below.
        recyclerView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (listHeight <= 0) {
                    listHeight = bottom - top;
                }
            }
        });
        // Posted so it runs after this pass; it overwrites listHeight with whatever height the
        // grid has at that time.
        post(() -> measureListHeight());
    }

    /**
     * Sets the item's selected flag from selectedItems and returns it. An item counts as selected
     * only if contact id, contact type and dialog id all match one entry, so the same contact
     * under another dialog stays unselected.
     */
    private boolean markSelected(SearchContactItem bean) {
        for (SearchContactItem contactBean : selectedItems) {
            //使用ContactID、类型和对话ID联合判断
            if (TextUtils.equals(bean.getContactId(), contactBean.getContactId()) && (bean.getContactType() == contactBean.getContactType()) && TextUtils.equals(bean.getDialogId(), contactBean.getDialogId())) {
                bean.setSelected(true);
                return true;
            }
        }
        bean.setSelected(false);
        return false;
    }

    /**
     * Empty text shows every target again with freshly matched selection flags; any other text
     * starts the async search.
     */
    private void search(final String text) {
        if (searchTask != null) {
            searchTask.cancel();
        }
        if (TextUtils.isEmpty(text)) {
            // A new list holding the same item objects as allItems, so the adapter does not
            // receive the allItems list itself here.
            ArrayList<SearchContactItem> all = new ArrayList<>();
            all.addAll(allItems);
            //重新校准 selected
            for (int j = 0; j < all.size(); j++) {
                markSelected(all.get(j));
            }
            showItems(all);
        } else {
            //重新开启搜索
            startSearch(text);
        }
    }

    /**
     * Search results are new item objects, so each one is re-marked against selectedItems before
     * display.
     */
    private void showSearchResults(ArrayList indexSearchResults) {
        ArrayList<SearchContactItem> all = new ArrayList<>();
        for (Object indexSearchResult : indexSearchResults) {
            SearchContactItem searchContactItem = (SearchContactItem) indexSearchResult;
            markSelected(searchContactItem);
            all.add(searchContactItem);
        }
        showItems(all);
    }

    private void postSearchResults(final ArrayList arrayList) {
        // Display is posted to the UI thread because adapter changes must happen there.
        BaseAndroidUtilities.runOnUiThread(() -> showSearchResults(arrayList));
    }

    private void onTopicBackClick(View v) {
        exitTopicSelect();
    }

    private void onShareOtherClick(View v) {
        if (listener != null) {
            listener.onShareOther();
        }
    }

    private void onDriveClick(View v) {
        listener.onDriveClick();
    }

    /**
     * Opens the search bar, flips searching and pins the grid to its recorded height.
     */
    private void onSearchClick(View v) {
        if (!searching) {
            searchLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
        }
        searching = !searching;
        updateListHeight(true);
    }

    /**
     * Closes search, drops any pending or running search and, if a keyword had been used, shows
     * the full list with re-matched flags. searching is flipped before setText(""), so the watcher
     * ignores that reset.
     */
    private void onCancelSearchClick(View v) {
        if (searching) {
            searchLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.VISIBLE);
        }
        searching = !searching;
        removeCallbacks(searchRunnable);
        if (searchTask != null) {
            searchTask.cancel();
        }
        if (!TextUtils.isEmpty(lastKeyword)) {
            ArrayList<SearchContactItem> all = new ArrayList<>();
            all.addAll(allItems);
            for (SearchContactItem each : all) {
                markSelected(each);
            }
            showItems(all);
        }
        searchEdit.setText("");
        lastKeyword = null;
        updateListHeight(false);
    }

    private void onDeleteClick(View v) {
        searchEdit.setText("");
    }

    private void onSendClick(View v) {
        if (listener != null) {
            send(false);
        }
    }

    private void onSaveAlbumClick(View v) {
        if (listener != null) {
            listener.onSaveAlbum();
        }
    }

    /**
     * runWrapper builds the list through loadShareTargets(true); onResultWrapper replaces the
     * contents of allItems and hands that same list to the adapter.
     */
    private void getDataSource() {
        TaskRunner.execute(true, new TaskRunner.WrapperTask<List<SearchContactItem>>() {
            @Override
            public void onResultWrapper(List<SearchContactItem> result) {
                allItems.clear();
                allItems.addAll(result);
                showItems(allItems);
            }

            @Override
            public List<SearchContactItem> runWrapper() {
                return loadShareTargets(true);
            }
        });
    }

    private void onCancelClick(View v) {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * Reads the grid's current height, which is 0 before the grid is laid out; in that case the
     * layout-change listener records it on a later layout.
     */
    private void measureListHeight() {
        listHeight = recyclerView.getHeight();
    }

    private void onSendMenuItemClick(View v) {
        // The two menu items send normally or silently; the popup is dismissed after any click.
        switch (v.getId()) {
            case R.id.item_send_normal:
                send(false);
                break;
            case R.id.item_send_silence:
                send(true);
                break;
        }
        sendMenuPopup.dismiss();
    }

    private void setTopicIconPadding(ImageView icon) {
        // Passed to parseTopicInstance for topic icons; loadHead clears padding before each bind
        // so recycled heads do not keep it.
        int padding = (int) getResources().getDimension(R.dimen.dp_14);
        icon.setPadding(padding, padding, padding, padding);
    }

    private void send(boolean isSilence) {
        // Passes the live selectedItems list and the comment text; the extra Item carries 1 for a
        // silent send and 0 for a normal one.
        listener.onSend(selectedItems, commentEdit.getEditableText().toString(), new Item(isSilence ? 1 : 0, null)
        );
    }

    private void showSendMenu() {
        // The popup is built once and reused; it takes focus and closes on outside touches.
        if (sendMenuPopup == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_media_share_menu, null);
            View send_normal = view.findViewById(R.id.item_send_normal);
            View send_silence = view.findViewById(R.id.item_send_silence);
            View.OnClickListener lister = (v) -> onSendMenuItemClick(v);
            send_normal.setOnClickListener(lister);
            send_silence.setOnClickListener(lister);
            sendMenuPopup = new PopupWindow(view, ApplicationUtil.getDimensionInt(R.dimen.dp_250), LayoutParams.WRAP_CONTENT);
            sendMenuPopup.setFocusable(true);
            sendMenuPopup.setOutsideTouchable(true);
        }
        ViewGroup view = (ViewGroup) sendMenuPopup.getContentView();
        //黑色模式变白色
        if (SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(getContext().getResources())) {
            ImageView icon_normal = view.findViewById(R.id.media_share_normal_icon);
            ImageView icon_slience = view.findViewById(R.id.media_share_silence_icon);
            icon_normal.setColorFilter(0xFFFFFFFF);
            icon_slience.setColorFilter(0xFFFFFFFF);
        }
        // Measured at the fixed 250dp width with unbounded height, so getMeasuredHeight is known
        // before the popup is shown.
        view.measure(MeasureSpec.makeMeasureSpec(ApplicationUtil.getDimensionInt(R.dimen.dp_250), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The x offset centres the popup on the button: a 120 px button and a 250 px popup give
        // (120-250)/2 = -65. The y offset lifts it from below the button to above it by
        // subtracting the popup and button heights, then adds back twice the first child's
        // elevation.
        PopupWindowCompat.showAsDropDown(sendMenuPopup, sendButton, (sendButton.getWidth() - sendMenuPopup.getWidth()) / 2, (((int) view.getChildAt(0).getElevation()) * 2 - view.getMeasuredHeight() - sendButton.getHeight()), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Switches the grid to one conversation's topics. It hides all header bars and flattens topics
     * from every category into one list. A topic with specialType 2 is labelled with the general
     * string, and each topic's selection is matched before the topic adapter is attached.
     */
    private void showTopics(String dialogId, String title) {
        shareLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        topicSelectLayout.setVisibility(View.VISIBLE);
        topicName.setText(title);
        Map<String, List<Conversation>> map = ConversationRouter.getConversationStore(userId).getTopicHelper().groupTopicsByCategory(dialogId);
        ArrayList<SearchContactItem> list = new ArrayList<>();
        for (Map.Entry<String, List<Conversation>> entry : map.entrySet()) {
            // A category with a null list is skipped.
            if (entry.getValue() == null) {
                continue;
            }
            for (Conversation conversation : entry.getValue()) {
                SearchContactItem item = SearchContactItem.parseTopicInstance(conversation, this::setTopicIconPadding);
                if (conversation.getSpecialType() == 2) {
                    item.setNick(getResources().getString(R.string.general));
                }
                markSelected(item);
                list.add(item);
            }
        }
        topicAdapter.setItems(list);
        recyclerView.setAdapter(topicAdapter);

    }

    /**
     * Relabels the save-to-album button with a string resource; call it after construction, once
     * the views exist.
     */
    public void setText(@StringRes int id) {
        saveAlbumText.setText(id);
    }

    /**
     * Callbacks to the owner; getMediaCount and isDriveEnabled are read once while the view is
     * built, and the rest on user actions.
     */
    public interface MediaShareListener {
        /**
         * 发送
         */
        void onSend(List<SearchContactItem> items, String content, Item extraItem);

        void onShareOther();

        /**
         * 取消
         */
        void onDismiss();

        void onSaveAlbum();

        boolean isDriveEnabled();

        int getMediaCount();

        void onDriveClick();
    }

    /**
     * Runs one keyword search. cancel only sets a flag, which is checked after the results are
     * built, so a cancelled task still does the work but never delivers it.
     */
    private static class ContactSearchTask {
        private boolean cancelled = false;
        private Callbacks.DataCallback<ArrayList<SearchContactItem>> callback;

        public ContactSearchTask(Callbacks.DataCallback<ArrayList<SearchContactItem>> callback) {
            this.callback = callback;
        }

        public void cancel() {
            cancelled = true;
        }

        public void search(final List<SearchContactItem> oldList, final String keyword) {
            TaskRunner.submit(new TaskRunner.Task("") {

                // Merges three sources into one list: contacts from the in-memory search,
                // conversations whose target is not a friend, and group conversations. The merged
                // list is sorted by weight before delivery.
                private void collectResults(String keyword, List<ContactBean> arrayList) {
                    final ArrayList<SearchContactItem> serachResult = new ArrayList<>();
                    if (arrayList != null && arrayList.size() > 0) {
                        for (ContactBean con : arrayList) {
                            serachResult.add(SearchContactItem.parseInstance(CurrentUser.getUserId(), con));
                        }
                    }
                    //去重
                    List<Pair<Integer, Conversation>> participants = SearchHelper.searchConversationsByKeyword(CurrentUser.getUserId(), keyword);
                    if (participants != null && participants.size() > 0) {
                        for (Pair<Integer, Conversation> pair : participants) {
                            // Friends are skipped. The contains check against an item built from
                            // the user id and target id keeps a target that is already listed from
                            // being added again.
                            if (!ContactManager.getInstance(CurrentUser.getUserId()).isFriend(pair.second.getTargetId())) {
                                if (!serachResult.contains(new SearchContactItem(CurrentUser.getUserId(), pair.second.getTargetId()))) {
                                    SearchContactItem item = SearchContactItem.parseInstance(pair.second);
                                    //判断是否是自己
                                    if (item.getContactIdL() == CurrentUser.getUserId()) {
                                        item.setNick(ApplicationUtil.getResString(R.string.my_storage));
                                    }
                                    item.setSearchMatchType(pair.first);
                                    // Non-friend conversations get search order weight 2, which
                                    // sortByWeight uses.
                                    item.setSearchOrderWeight(2);
                                    serachResult.add(item);
                                }
                            }
                        }
                    }
                    //群
                    List<Pair<IMTeam, Conversation>> groups = SearchHelper.searchTeamConversations(CurrentUser.getUserId(), keyword);
                    for (Pair<IMTeam, Conversation> pair : groups) {
                        serachResult.add(SearchContactItem.parseInstance(CurrentUser.getUserId(), pair.first)
                        );
                    }
                    SearchHelper.sortByWeight(serachResult);
                    // Checked only after the whole merge, so a cancelled search's list never
                    // replaces newer results.
                    if (ContactSearchTask.this.cancelled) {
                        return;
                    }
                    if (ContactSearchTask.this.callback != null) {
                        ContactSearchTask.this.callback.onCallBack(serachResult);
                    }
                }

                @Override
                public Object run(Object obj) throws InterruptedException {
                    // The keyword search reports through a callback, and collectResults runs from
                    // it; run itself returns null, so onResult has nothing to use.
                    ContactManager.getInstance(CurrentUser.getUserId()).searchContactsInMemory(keyword, false, false, contacts -> {
                        collectResults(keyword, contacts);
                    });
                    return null;
                }

                @Override
                public void onResult(Object obj) {
                }

                @Override
                public void onInterrupted(Object error) {
                }
            });
        }
    }

    /**
     * Plain list adapter; setItems swaps the list reference and refreshes every row.
     */
    class ConversationAdapter extends RecyclerView.Adapter<ConversationViewHolder> {
        private List<SearchContactItem> items;

        public ConversationAdapter() {
            items = new ArrayList<>();
        }

        @Override
        public void onBindViewHolder(@NonNull ConversationViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public ConversationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_media_share_content, null);
            return new ConversationViewHolder(inflate);
        }

        public void setItems(List<SearchContactItem> result) {
            items = result;
            notifyDataSetChanged();
        }
    }

    /**
     * Binds one target cell (name, avatar, check marks, dimming) and handles its taps. Holders
     * read and write the outer view's selectedItems and checkStates.
     */
    class ConversationViewHolder extends RecyclerView.ViewHolder {
        MediaHeadView mediaHeadView;
        HeadImageView headImage;
        FrameLayout checkLayout;
        TextViewWithDrawable nameText;
        SearchContactItem item;
        PartCheckStateView partCheckView;
        /**
         * Margin put around the avatar while checked, which shrinks it inside the cell.
         */
        int checkedMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_4);

        public ConversationViewHolder(@NonNull View itemView) {
            super(itemView);
            mediaHeadView = itemView.findViewById(R.id.mhv);
            headImage = itemView.findViewById(R.id.iv_head);
            checkLayout = itemView.findViewById(R.id.fl_check);
            nameText = itemView.findViewById(com.zenlenix.R.id.tv_name);
            partCheckView = itemView.findViewById(R.id.iv_part_check);
        }

        /**
         * Removes the first selected entry with the bound item's dialog id; it matches by dialog
         * id only, unlike markSelected.
         */
        private void removeFromSelected() {
            for (Iterator<SearchContactItem> iterator = selectedItems.iterator(); iterator.hasNext(); ) {
                SearchContactItem bean = iterator.next();
                if (TextUtils.equals(bean.getDialogId(), item.getDialogId())) {
                    iterator.remove();
                    break;
                }
            }
        }

        private void showName(SearchContactItem searchItem) {
            nameText.setText(searchItem.getDisplayName());
            ConversationManager.bindTopDrawables(searchItem.getConversation(), nameText);
        }

        /**
         * A row whose conversation has topics and an entry in checkStates shows the full or
         * partial marker with a round-rect head and reports checked. Any other row only draws the
         * head background for check and returns check unchanged.
         */
        private boolean updateCheckState(boolean check) {
            if (hasTopics() && checkStates.get(item.getContactId()) != null) {
                int type = checkStates.get(item.getContactId());
                switch (type) {
                    case CHECK_STATE_FULL:
                        checkLayout.setVisibility(View.VISIBLE);
                        partCheckView.setVisibility(View.GONE);
                        mediaHeadView.updateState(true, MediaHeadView.SHAPE_ROUND_RECT);
                        return true;
                    case CHECK_STATE_PARTIAL:
                        partCheckView.setVisibility(View.VISIBLE);
                        checkLayout.setVisibility(View.GONE);
                        mediaHeadView.updateState(true, MediaHeadView.SHAPE_ROUND_RECT);
                        return true;
                    default:
                        break;
                }
                return false;
            } else {
                mediaHeadView.setDrawBg(check);
                return check;
            }

        }

        /**
         * One or more selections swap the save label for the send bar showing the count, e.g. 3
         * targets show "3"; none restores the save label.
         */
        private void updateSendLayout() {
            if (selectedItems.size() > 0) {
                sendLayout.setVisibility(View.VISIBLE);
                saveAlbumText.setVisibility(View.GONE);
                countText.setText(selectedItems.size() + "");
            } else {
                sendLayout.setVisibility(View.GONE);
                saveAlbumText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Cancels the earlier load first because holders are recycled, and clears padding that
         * topic icons may have set.
         */
        private void loadHead(SearchContactItem searchItem) {
            headImage.cancelLoading();
            headImage.setPadding(0, 0, 0, 0);
            //进入子话题了
            if (topicSelectLayout.getVisibility() == VISIBLE) {
                searchItem.loadHead(headImage);
            } else if (isSelf(searchItem)) {
                headImage.setImageResourceRestData(R.drawable.im_contact_self);
            } else {
                // Other targets load the avatar from contact id, display name and group flag.
                ConversationManager.loadAvatarWithName(headImage, searchItem.getContactId(), searchItem.getDisplayName(), searchItem.isGroup());
            }
        }

        /**
         * Items with no display name are resolved asynchronously; onNameLoaded shows the result
         * only if this holder still holds the same contact.
         */
        private void bindName(SearchContactItem searchItem) {
            if (TextUtils.isEmpty(searchItem.getDisplayName())) {
                ConversationManager.loadDisplayName(searchItem.getConversation(), nickName -> onNameLoaded(searchItem, nickName));
            } else {
                showName(searchItem);
            }
        }

        /**
         * Same margin and check logic as toggleSelect, but driven by the item's stored flag
         * instead of a tap.
         */
        private void bindCheckState(SearchContactItem searchItem) {
            boolean check = searchItem.isSelected();
            checkLayout.setVisibility(check ? VISIBLE : GONE);
            partCheckView.setVisibility(View.GONE);
            check = updateCheckState(check);
            if (headImage.getLayoutParams() != null) {
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) headImage.getLayoutParams();
                if (check) {
                    int padding = checkedMargin;
                    marginLayoutParams.setMargins(padding, padding, padding, padding);
                } else {
                    marginLayoutParams.setMargins(0, 0, 0, 0);
                }
            }
        }

        /**
         * Joins selected names with commas: picks named A and B give "A,B". An empty result,
         * including one where every name is empty, shows the prompt string.
         */
        private void updateShareUserText() {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < selectedItems.size(); i++) {
                String displayName = selectedItems.get(i).getDisplayName();
                if (i == selectedItems.size() - 1) {
                    builder.append(displayName);
                } else {
                    builder.append(displayName + ",");
                }
            }
            String result = builder.toString();
            if (TextUtils.isEmpty(result)) {
                shareUserText.setText(ApplicationUtil.getResString(R.string.select_share_target));
            } else {
                shareUserText.setText(result);
            }
        }

        /**
         * Groups where media sending is restricted are dimmed to 40%; all others are reset to full
         * opacity because holders are recycled.
         */
        private void updateAlpha(SearchContactItem searchItem) {
            if (searchItem != null) {
                if (searchItem.isGroup() && SlowSendManager.getInstance(CurrentUser.getUserId()).isMediaRestricted(searchItem.getContactIdL())) {
                    mediaHeadView.setAlpha(0.4f);
                    nameText.setAlpha(0.4f);
                } else {
                    mediaHeadView.setAlpha(1f);
                    nameText.setAlpha(1f);
                }
            }
        }

        private void toggleSelect() {
            // Restricted groups cannot be toggled. The toast shows input_ban when isMuted reports
            // true for the user in this group, and chat_prohibit_sending otherwise.
            if (item.isGroup() && SlowSendManager.getInstance(CurrentUser.getUserId()).isMediaRestricted(item.getContactIdL())) {
                boolean isAdmin = GroupMuteManager.getInstance().isMuted(CurrentUser.getUserId(), (int) item.getContactIdL());
                ToastUtils.showShortToast(getContext(), ResourceUtils.getString(isAdmin ? R.string.input_ban : R.string.chat_prohibit_sending));
                return;
            }
            boolean check = !item.isSelected();
            // Only adding is capped: with a cap of 9 and 9 already picked, 9 + 1 > 9 shows the
            // limit toast. Unselecting is always allowed.
            if (check && selectedItems.size() + 1 > maxSelectCount) {
                ToastUtils.showShortToast(getContext(), getContext().getString(R.string.select_contact_max, maxSelectCount));
                return;
            }
            checkLayout.setVisibility(check ? VISIBLE : GONE);
            check = updateCheckState(check);
            if (headImage.getLayoutParams() != null) {
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) headImage.getLayoutParams();
                if (check) {
                    int padding = checkedMargin;
                    marginLayoutParams.setMargins(padding, padding, padding, padding);
                } else {
                    marginLayoutParams.setMargins(0, 0, 0, 0);
                }
            }
            // The flag is set from updateCheckState's result, which can differ from the tapped
            // value for rows with a recorded topic state.
            item.setSelected(check);
            if (check) {
                selectedItems.add(item);
            } else {
                removeFromSelected();
            }
            updateShareUserText();
            updateSendLayout();
            // In the topic list, checks the topics in order, updating each one's selected flag,
            // and stops at the first selected one. If one is found, the bound item's contact id is
            // stored as partial in checkStates; otherwise its entry is removed.
            if (recyclerView.getAdapter() == topicAdapter) {
                boolean match = false;
                for (SearchContactItem track : topicAdapter.items) {
                    if (markSelected(track)) {
                        match = true;
                        break;
                    }
                }
                if (match) {
                    checkStates.put(item.getContactId(), CHECK_STATE_PARTIAL);
                } else {
                    checkStates.remove(item.getContactId());
                }
            }

        }

        private void setClickListener() {
            itemView.setOnClickListener(this::onItemClick);
        }

        private boolean isSelf(SearchContactItem searchItem) {
            // The contact id must parse as an int here, or parseInt throws; a group is never
            // treated as self.
            return CurrentUser.getUserId() == Integer.parseInt(searchItem.getContactId()) && !searchItem.isGroup();
        }

        //类型 3 对应群
        private boolean isSameContact(IContact contact1, String tempContactId, boolean tempGroup) {
            // A match needs the same id and the same group-ness on both sides.
            return TextUtils.equals(contact1.getContactId(), tempContactId)
                    && (contact1.getContactType() == 3 && tempGroup
                    || contact1.getContactType() != 3 && !tempGroup);

        }

        private boolean hasTopics() {
            // Looks up the bound item's conversation; a conversation that is not found counts as
            // having no topics.
            Conversation conversation = ConversationManager.getInstance(userId).findConversation(item.getDialogId(), item.isTopicParent());
            if (conversation != null) {
                return conversation.hasTopics();
            }
            return false;
        }

        // 进入话题页面
        private void onItemClick(View v) {
            // Rows with topics open the topic list instead of being selected themselves.
            if (hasTopics()) {
                showTopics(item.getDialogId(), item.getDisplayName());
            } else {
                toggleSelect();
            }
        }

        private void onNameLoaded(SearchContactItem searchItem, String nickName) {
            // An empty loaded name is ignored; otherwise the nick is stored on the item even if
            // this holder now shows another contact.
            if (!TextUtils.isEmpty(nickName)) {
                searchItem.setNick(nickName);
                if (isSameContact(item, searchItem.getContactId(), searchItem.isGroup())) {
                    showName(searchItem);
                }
            }
        }

        //绑定数据
        public void bind(SearchContactItem searchItem) {
            // item is set first because hasTopics, toggleSelect and updateCheckState read the
            // field rather than the argument; the click listener is set again on every bind.
            item = searchItem;
            bindName(item);
            loadHead(item);
            bindCheckState(item);
            updateAlpha(item);
            setClickListener();
        }
    }
}
