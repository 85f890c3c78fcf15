/*
 * Shows a conversation's shared history on five pager pages (media, files, links, audio, voice).
 * Each page is a HistoryFileFragment subclass. A search mode and a multi-select mode sit on top,
 * and the select mode's bottom bar deletes, shares or forwards the picked items. launch checks the
 * conversation before starting the screen. onCreate reads the session, builds the fragments and
 * helpers, then wires the tabs, search and bottom bar, in an order where later steps use what
 * earlier ones created. Fragments report back through HistoryHost (refreshData, onLoadFinished),
 * and a LOCAL_DELETE event subscription removes deleted messages from the media page until
 * onDestroy drops it.
 */
package com.im.chat.chathistorycontent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.BaseActivity;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.KeyboardUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.ToastUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.BaseShow;
import com.im.chat.chathistorycontent.bean.LinkShow;
import com.im.chat.chathistorycontent.bean.MultiItemBean;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseState;
import com.im.chat.chathistorycontent.imagebrowse.MessageRules;
import com.im.chat.chathistorycontent.imagebrowse.childiview.MediaShareHelper;
import com.im.chat.chathistorycontent.imagebrowse.childiview.ShareCallbacks;
import com.im.chat.chathistorycontent.itemview.MediaBottomActionListener;
import com.im.chat.chathistorycontent.itemview.MediaBottomLayout;
import com.im.chat.chathistorycontent.manager.MsgForwardHelper;
import com.im.chat.chathistorycontent.swipeItem.DeleteMessageDialog;
import com.im.chat.chatwindow.ForwardMsgDialog;
import com.im.chat.chatwindow.widgets.BottomSheetBuilder;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.audio.ActivityPlayView;
import com.im.common.calendar.CalendarDataHelper;
import com.im.common.ktx.MessageUtilsKt;
import com.im.common.string.StringUtils2;
import com.im.common.view.DefaultIndicator;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the HistoryHost of all five pages, so selection and search state live here and are
 * pushed down to every fragment.
 */
public class ChatHistoryContentActivity extends BaseUI implements HistoryHost {

    @BindView(R.id.vp_main)
    ViewPager vpMain;
    @BindView(R.id.ll_bottom_layout)
    MediaBottomLayout mediaBottomLayout;
    @BindView(R.id.media_tab_view)
    DefaultIndicator mediaTabView;
    @BindView(R.id.media_search_view)
    MediaSearchView mediaSearchView;
    @BindView(R.id.fl_list)
    FrameLayout flList;
    @BindView(R.id.apv_view)
    ActivityPlayView mActivityPlayView;
    private static final String EXTRA_SESSION_ID = "sessionID";
    private static final String EXTRA_SESSION_TYPE = "sessionType";
    private static final String TAG = "ChatHistoryContentActivity";

    /**
     * Index into fragments and the tab titles, from 0 to 4. onTabChanged keeps it in step with the
     * pager, and the bottom-bar actions resync it from the pager before acting.
     */
    private int currentTab = 0;
    private TextView selectToggleText;
    private ImageView selectToggleIcon;
    private boolean selectMode = false;
    private boolean searchMode = false;
    /**
     * Number of selected items summed over all five fragments by refreshData. It is reset to 0 on
     * entering or leaving select mode and checked before delete, share and forward.
     */
    private int selectedCount = 0;
    private List<Fragment> fragments;
    private MediaPagerAdapter tabAdapter;
    private MediaSearchHelper mediaSearchHelper;
    private CalendarDataHelper calendarHelper;
    private boolean isP2P = true;
    /**
     * Normalized dialog id of the conversation. It stays null when initData cannot find one, and
     * then onLocalDelete ignores every event.
     */
    private String dialogId = null;
    /**
     * Set from MessageRules.isConversationOwnedByMe. It hides the person icon in search and is
     * passed to the retract check and the delete dialog.
     */
    private boolean secretChat = false;
    private boolean anonymousGroup = false;
    private boolean showNickname = true;
    private long sessionLongId = 0;
    private Toolbar toolbar2;
    /**
     * Key under which the LOCAL_DELETE subscription is registered, and under which
     * cleanupFragments removes it.
     */
    private final String subscriberId = EventBus.makeKey(ChatHistoryContentActivity.class, "ChatHistoryContentActivity");
    private final String[] eventNames = {
            "LOCAL_DELETE",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_history_content_main);
        ButterKnife.bind(this);

        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = R.string.group_all_media;

        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, builder);
        initToolbar();
        // Subscribed before initData, so an event arriving this early finds dialogId null and is
        // dropped.
        registerLocalDeleteEvent();
        // Must run before initTabs and initSearchView, because it creates fragments and
        // mediaSearchHelper and sets the flags those steps read.
        initData();
        initTabs();
        initSearchView();
        initBottomDelegate();
        // Disabled here and re-enabled in onDestroy, so the flag covers exactly this screen's
        // lifetime.
        ImageBrowseState.getInstance().setDisabled(true);
    }

    private void initTabs() {
        List<Pair<Integer, String>> titles = new ArrayList<>();
        // Tab ids match positions in fragments: 0 image/video, 1 file, 2 link, 3 music, 4 voice.
        titles.add(new Pair<>(0, getString(R.string.history_content_media)));
        titles.add(new Pair<>(1, getString(R.string.history_content_file)));
        titles.add(new Pair<>(2, getString(R.string.history_content_link)));
        titles.add(new Pair<>(3, getString(R.string.history_content_audio)));
        titles.add(new Pair<>(4, getString(R.string.history_content_voice)));
        mediaTabView.setViewPager(vpMain);
        mediaTabView.setTabs(currentTab, titles);
        // Only the first call creates the adapter and page listener; a later call just refreshes
        // the existing pages.
        if (tabAdapter == null) {
            tabAdapter = new MediaPagerAdapter(getSupportFragmentManager(), fragments, null);
            vpMain.setAdapter(tabAdapter);
            // A limit of 5 with five pages keeps every fragment alive, so loaded lists and
            // selections survive tab switches.
            vpMain.setOffscreenPageLimit(5);
            vpMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    ChatHistoryContentActivity.this.onTabChanged(position);
                    // Switching pages always leaves select mode and zeroes the count.
                    ChatHistoryContentActivity.this.exitSelectMode();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } else {
            tabAdapter.notifyDataSetChanged();
        }
        // With currentTab at 0 this call returns early inside onTabChanged, which is why the next
        // line points the search helper at the first fragment directly.
        selectTab(currentTab);
        mediaSearchHelper.setFragment((HistoryFileFragment) fragments.get(0));
    }

    private void registerLocalDeleteEvent() {
        EventBus.EventCallback subscriber = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) throws InterruptedException {
                if (event != null) {
                    LogUtils.debug(TAG, "receive event :" + event.target);
                    // Only the LOCAL_DELETE target is acted on; any other target is just logged.
                    if (event.target.equals("LOCAL_DELETE")) {
                        onLocalDelete(event);
                    }
                }
            }

            @Override
            public void onObserverException(String message) {

            }
        };
        // One subscription per event name, all under subscriberId and sharing the same callback.
        for (int i = 0; i < eventNames.length; ++i) {
            EventBus.getInstance().subscribe(eventNames[i], subscriberId, true, subscriber);
        }
    }

    /**
     * Forwards the grouped messages through the default forward dialog for the current user.
     */
    private void forwardMessagesIndividually(List<MsgManager.SendMsgData> sendList, View view) {
        ForwardMsgDialog.forwardDefault(this, CurrentUser.getUserId(), sendList, null);
    }

    /**
     * Forwards the grouped messages as one combined message.
     */
    private void forwardMessagesCombined(List<MsgManager.SendMsgData> sendList, View view) {
        ForwardMsgDialog.forwardAsCombined(this, sendList, null);
    }

    /**
     * The message key is cast to String before the fragment removes the matching entry.
     */
    private static void removeFragmentMessage(HistoryFileFragment f, DefaultImplMessage msg) {
        String key = (String) msg.getKey();
        f.removeByKey(key);
    }

    /**
     * Flips between the tab strip and the search view. Entering clears the previous query and
     * resumes search; leaving hides the keyboard and resets all filters.
     */
    private void toggleSearchMode(View view) {
        if (searchMode) {
            searchMode = false;
            mediaSearchView.setVisibility(View.GONE);
            mediaTabView.setVisibility(View.VISIBLE);
            mediaSearchView.dismissInput();
            mediaSearchView.resetAllFilters();
        } else {
            searchMode = true;
            mediaSearchView.setVisibility(View.VISIBLE);
            mediaSearchView.resumeSearch();
            mediaTabView.setVisibility(View.GONE);
            mediaSearchView.clearSearchInput();
        }
    }

    /**
     * Pushes the flag to every page through onLoadingChanged, so all five fragments switch their
     * selection UI together.
     */
    private void setFragmentsSelectMode(boolean selectMode) {
        for (int i = 0; i < fragments.size(); ++i) {
            HistoryFileFragment f = (HistoryFileFragment) fragments.get(i);
            f.onLoadingChanged(selectMode);
        }
    }

    /**
     * Called from onDestroy. It drops the event subscription, then releases the adapter of each
     * fragment except LinkHistoryFragment.
     */
    private void cleanupFragments() {
        for (int i = 0; i < eventNames.length; ++i) {
            EventBus.getInstance().unsubscribe(eventNames[i], subscriberId);
        }
        for (int i = 0; i < fragments.size(); ++i) {
            HistoryFileFragment f = (HistoryFileFragment) fragments.get(i);
            if (!(f instanceof LinkHistoryFragment)) {
                f.releaseAdapter();
            }
        }
    }

    /**
     * Shares the current page's selection. The message of each selected item is collected, grouped
     * by MsgForwardHelper and handed to a share sheet.
     */
    private void sendSelectedToContacts() {
        if (selectedCount == 0) {
            PopTipUtils.showShortToastRes(R.string.media_select_none_tips);
            return;
        }
        HistoryFileFragment f = (HistoryFileFragment) fragments.get(currentTab);
        //Get selected content
        Map<String, MultiItemBean<BaseShow>> selected = f.getShowCache();
        boolean isImageVideoFragment = f instanceof ImageVideoHistoryFragment;

        List<DefaultImplMessage> sourceList = new ArrayList<>();
        // An empty or null map returns silently, without the toast shown when selectedCount is 0.
        if (selected == null || selected.size() == 0) return;
        boolean canSendAsMessage = true;
        for (Map.Entry<String, MultiItemBean<BaseShow>> entry : selected.entrySet()) {
            MultiItemBean<BaseShow> multiItemBean = entry.getValue();
            if (multiItemBean.getData() != null) {
                BaseShow fileShow = multiItemBean.getData();
                if (fileShow instanceof LinkShow) {
                    // A single link in the selection turns off sending as a message for the whole
                    // batch.
                    canSendAsMessage = false;
                }
                DefaultImplMessage base = fileShow.getDefaultImplMessage();
                sourceList.add(base);
            }
        }
        List<MsgManager.SendMsgData> sendList = MsgForwardHelper.groupMessages(sourceList);
        new MediaShareHelper().showShareSheet(ChatHistoryContentActivity.this,
                canSendAsMessage,
                sendList,
                new MediaShareHelper.ShareCallback() {
                    @Override
                    public void onForwarded(List<IContact> contacts) {
                        // Confirmation and leaving select mode happen here only when more than one
                        // contact was chosen; with zero or one contact nothing happens in this
                        // callback.
                        if (contacts != null && contacts.size() != 0 && contacts.size() > 1) {
                            PopTipUtils.showOptionDialogWithResId(ChatHistoryContentActivity.this, false, true, R.string.forwarded);
                            exitSelectMode();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        exitSelectMode();
                    }

                    @Override
                    public void onCancelled() {
                        // Cancelling re-attaches this same callback through ShareCallbacks instead
                        // of leaving select mode.
                        ShareCallbacks.attachCallback(this);
                    }
                },
                isImageVideoFragment);
    }

    /**
     * Entry point. The id must convert to a long, and the conversation is looked up as a group
     * when the type is not P2P. A missing or NSFW-blocked conversation shows a toast, and the
     * screen is not started.
     */
    public static void launch(Context from, String id, SessionTypeEnum type) {
        boolean isP2P = type == SessionTypeEnum.P2P;
        Conversation conv = ConversationRouter.getInstance(CurrentUser.getUserId()).findByIdOrNull(
                StringUtils2.convert(id, Long.class).longValue(), !isP2P);
        if (conv == null
                || ConversationManager.isNsfwBlocked(conv)) {
            ToastUtils.showShortToast(from, from.getString(R.string.pornographic_materials));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SESSION_ID, id);
        // The session type travels as a boolean isP2P, which initData reads back with false as the
        // default.
        intent.putExtra(EXTRA_SESSION_TYPE, isP2P);
        intent.setClass(from, ChatHistoryContentActivity.class);
        from.startActivity(intent);
    }

    /**
     * Jumps without animation, then updates state directly, since onTabChanged ignores an
     * unchanged index.
     */
    private void selectTab(int index) {
        vpMain.setCurrentItem(index, false);
        onTabChanged(index);
    }

    /**
     * Scans the current page's selection before showing the delete dialog. canRetract ends false
     * if any checked message fails MessageRules.isRetractable. The first non-null message becomes
     * anchorMessage for the team validity check. An empty selection map does nothing.
     */
    private void deleteSelected() {
        if (selectedCount == 0) {
            PopTipUtils.showShortToastRes(R.string.media_select_none_tips);
            return;
        }
        HistoryFileFragment f = (HistoryFileFragment) fragments.get(currentTab);
        //Get selected content
        Map<String, MultiItemBean<BaseShow>> selected = f.getShowCache();
        boolean canRetract = true;
        DefaultImplMessage anchorMessage = null;
        if (selected != null && selected.size() > 0) {
            for (MultiItemBean<BaseShow> v : selected.values()) {
                if (v.getData() == null) {
                    continue;
                }
                DefaultImplMessage m = v.getData().getDefaultImplMessage();
                // Example: if the first item's message is null, anchorMessage stays null and the
                // next item's message becomes the anchor.
                if (anchorMessage == null) {
                    anchorMessage = m;
                }
                if (m == null) {
                    continue;
                }
                canRetract = MessageRules.isRetractable(m, secretChat);
                // Stops at the first non-retractable message so canRetract stays false.
                if (!canRetract) {
                    break;
                }
            }
            if (!MsgForwardHelper.isTeamMessageValid(anchorMessage)) {
                PopTipUtils.showShortToastRes(R.string.browse_media_forbid_delete);
            } else {
                final DefaultImplMessage checkedMessage = anchorMessage;
                DeleteMessageDialog dialog = new DeleteMessageDialog(ChatHistoryContentActivity.this);
                dialog.showDeleteOptions(new DeleteMessageDialog.DeleteListener() {
                    @Override
                    public void onChoice(boolean onlyCurrentDevice) {
                        // Validity is checked again when the user picks an option, not only before
                        // the dialog opened.
                        if (!MsgForwardHelper.isTeamMessageValid(checkedMessage)) {
                            PopTipUtils.showShortToastRes(R.string.browse_media_forbid_delete);
                        } else if (((HistoryFileFragment) fragments.get(currentTab)).handleBack(!onlyCurrentDevice)) {
                            PopTipUtils.showCurrentOptionDialog(true);
                        }
                        // Select mode ends whichever branch ran.
                        exitSelectMode();
                    }
                }, canRetract, secretChat);
            }
        }
    }

    /**
     * Hides the toggle text and bottom bar and tells every fragment to leave select mode. It
     * relies on initToolbar having set selectToggleText.
     */
    private void exitSelectMode() {
        selectMode = false;
        selectToggleText.setVisibility(View.GONE);
        mediaBottomLayout.setVisibility(View.GONE);
        ImageBrowseState.getInstance().setWasPreloaded(false);
        setFragmentsSelectMode(selectMode);
        selectedCount = 0;
    }

    /**
     * Forwards the current page's selection, while selectedCount is the total over all pages.
     */
    private void forwardSelectedMessages() {
        if (selectedCount == 0) {
            PopTipUtils.showShortToastRes(R.string.media_select_none_tips);
            return;
        }
        HistoryFileFragment f = (HistoryFileFragment) fragments.get(currentTab);
        Map<String, MultiItemBean<BaseShow>> selected = f.getShowCache();
        if (selected == null || selected.size() == 0) {
            return;
        }
        boolean containsCombined = MessageUtilsKt.containsCombinedInner(selected);
        List<DefaultImplMessage> sourceList = new ArrayList<>();
        for (Map.Entry<String, MultiItemBean<BaseShow>> entry : selected.entrySet()) {
            MultiItemBean<BaseShow> multiItemBean = entry.getValue();
            if (multiItemBean.getData() != null) {
                BaseShow fileShow = multiItemBean.getData();
                DefaultImplMessage base = fileShow.getDefaultImplMessage();
                sourceList.add(base);
            }
        }
        List<MsgManager.SendMsgData> sendList = MsgForwardHelper.groupMessages(sourceList);
        // Example: 3 selected with none combined opens a sheet to forward them one by one or
        // combined. A single item, more than 200 items, or any combined item goes straight to the
        // default forward.
        if (selectedCount <= 1 || selectedCount > 200 || containsCombined) {
            ForwardMsgDialog.forwardDefault(this, CurrentUser.getUserId(), sendList, null);
        } else {
            BottomSheetBuilder.create(this.getContext(), (int) CurrentUser.getUserId())
                    .addButton(R.string.chat_forward_01, (view) -> forwardMessagesIndividually(sendList, view))
                    .addButton(R.string.chat_forward_02, (view) -> forwardMessagesCombined(sendList, view))
                    .addCancelButton()
                    .show();
        }
    }

    /**
     * Handles LOCAL_DELETE. Only a DefaultImplMessage payload from this screen's dialog is
     * removed, and only from the first fragment, with the removal run through
     * ApplicationUtil.runOnMain.
     */
    private void onLocalDelete(EventBus.Event event) {
        if (event != null && event.target instanceof String) {
            if (TextUtils.isEmpty(dialogId)) {
                return;
            }
            Object payload = event.payload;
            if (payload != null && payload instanceof DefaultImplMessage) {
                DefaultImplMessage msg = (DefaultImplMessage) payload;
                if (dialogId.equals(msg.getDialogId())) {
                    HistoryFileFragment f = (HistoryFileFragment) fragments.get(0);
                    ApplicationUtil.runOnMain(() -> ChatHistoryContentActivity.removeFragmentMessage(f, msg));
                }
            }
        }
    }

    /**
     * Points the search helper at the new page. While searching, it reruns the query if the helper
     * reports a refresh is needed; an unchanged index returns at once.
     */
    private void onTabChanged(int index) {
        if (currentTab == index) {
            return;
        }
        currentTab = index;

        mediaSearchHelper.setFragment((HistoryFileFragment) fragments.get(index));
        if (searchMode) {
            if (mediaSearchHelper.isNeedRefresh()) {
                mediaSearchView.searchImmediately();
            }
        }
    }

    /**
     * Replaces the toolbar's default right container with chat_history_right_option, aligned right
     * and vertically centered. tv_click and iv_click come from that inflated layout, so their
     * lookups must follow addView.
     */
    private void initToolbar() {
        toolbar2 = (Toolbar) findViewById(com.dorlalor.im.R.id.toolbar);
        FrameLayout flRight = findViewById(R.id.fl_title_right);
        toolbar2.removeView(flRight);

        LinearLayout chatRightLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.chat_history_right_option, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        toolbar2.addView(chatRightLayout, layoutParams);

        selectToggleText = findViewById(R.id.tv_click);
        selectToggleIcon = findViewById(R.id.iv_click);


        selectToggleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text only exits select mode; onLoadFinished turns it on.
                if (selectMode) {
                    exitSelectMode();
                }
            }
        });
        selectToggleIcon.setOnClickListener((view) -> ChatHistoryContentActivity.this.toggleSearchMode(view));
        // Posted so the bottom bar has been laid out and has a real height, which is stored in
        // ImageBrowseState before the bar is hidden.
        mediaBottomLayout.post(new Runnable() {
            @Override
            public void run() {
                ImageBrowseState.getInstance().setLoadingCount(mediaBottomLayout.getHeight());
                mediaBottomLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each action except cancel first resyncs currentTab with the visible page, so it reads that
     * page's selection.
     */
    private void initBottomDelegate() {
        mediaBottomLayout.setDelegate(new MediaBottomActionListener() {
            @Override
            public void onDelete() {
                currentTab = vpMain.getCurrentItem();
                deleteSelected();
            }

            @Override
            public void onShare() {
                currentTab = vpMain.getCurrentItem();
                sendSelectedToContacts();
            }

            @Override
            public void onCancel() {
                exitSelectMode();
            }

            @Override
            public void onForward() {
                currentTab = vpMain.getCurrentItem();
                forwardSelectedMessages();
            }
        });

    }

    /**
     * Reads the session from the intent. The id extra must be a decimal long, since Long.parseLong
     * throws NumberFormatException otherwise.
     */
    private void initData() {
        Intent intent = getIntent();
        final String sessionID = intent.getStringExtra(EXTRA_SESSION_ID);
        sessionLongId = Long.parseLong(sessionID);
        isP2P = intent.getBooleanExtra(EXTRA_SESSION_TYPE, false);
        Conversation conv = ConversationRouter.getInstance(CurrentUser.getUserId()).findByIdOrNull(
                sessionLongId, !isP2P);

        // Without a conversation or its normalized id, dialogId stays null and the flags keep
        // their defaults: showNickname true, anonymousGroup and secretChat false.
        if (conv != null && !TextUtils.isEmpty(conv.getNormalizedDialogId())) {
            dialogId = conv.getNormalizedDialogId();
            showNickname = conv.isGroupChat();
            anonymousGroup = MsgForwardHelper.isAnonymousConversation(conv);
            secretChat = MessageRules.isConversationOwnedByMe(conv);
        }
        // Both helpers are built even when dialogId is null.
        mediaSearchHelper = new MediaSearchHelper(dialogId, showNickname, sessionLongId, false);
        calendarHelper = new CalendarDataHelper(dialogId, System.currentTimeMillis(), true);

        mediaSearchHelper.setSearchView(mediaSearchView);
        mediaSearchView.setMediaSearchHelper(mediaSearchHelper);
        mediaSearchView.setCalendarHelper(calendarHelper);
        mediaSearchView.setDialogID(dialogId);

        // This order fixes the tab positions, and every fragment shares the one search view.
        fragments = new ArrayList<>();
        fragments.add(new ImageVideoHistoryFragment().setSearchView(mediaSearchView));
        fragments.add(new HistoryFileFragment().setSearchView(mediaSearchView));
        fragments.add(new LinkHistoryFragment().setSearchView(mediaSearchView));
        fragments.add(new MusicHistoryFragment().setSearchView(mediaSearchView));
        fragments.add(new VoiceHistoryFragment().setSearchView(mediaSearchView));
    }

    private void initSearchView() {
        // The search view reports result visibility. Its result view is added to flList only while
        // the list is empty, so it is added once.
        mediaSearchView.setDelegate((visible, view) -> {
            if (visible) {
                if (flList.getChildCount() == 0 && view != null) {
                    flList.addView(view);
                }
                flList.setVisibility(View.VISIBLE);
            } else {
                flList.setVisibility(View.GONE);
            }
        });
        mediaSearchView.setAnonymousGroup(isAnonymousGroup());
        mediaSearchView.setPersonIconShow(!secretChat);
    }

    public boolean isAnonymousGroup() {
        return anonymousGroup;
    }

    /**
     * Called back by fragments. It totals the selections across all five pages and notes whether
     * any contains a combined message. It then updates the bottom bar with the count and a flag
     * from the conversation's status bits. Every fragment's getShowCache must return a non-null
     * map here.
     */
    @Override
    public void refreshData() {
        int selectedCount = 0;
        boolean containsCombined = false;
        for (int i = 0; i < fragments.size(); ++i) {
            HistoryFileFragment f = (HistoryFileFragment) fragments.get(i);
            Map<String, MultiItemBean<BaseShow>> selected = f.getShowCache();
            if (!containsCombined) {
                containsCombined = MessageUtilsKt.containsCombinedInner(selected);
            }
            selectedCount += selected.size();
        }
        this.selectedCount = selectedCount;
        // Looks the conversation up by dialogId with the inherited accountId, unlike launch and
        // initData, which use the current user and the long id.
        Conversation conv = ConversationRouter.getInstance(accountId).getConversation(dialogId, true);
        boolean secLevel = RecentConversationKt.isStatusBit12Clear(conv);
        mediaBottomLayout.updateSelectionState(selectedCount, secLevel);
        mediaBottomLayout.setContainsCombined(containsCombined);
    }

    @Override
    public String getDialogKey() {
        return dialogId;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean isSearchMode() {
        return secretChat;
    }

    @Override
    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Turns select mode on: it shows the toggle text and bottom bar, marks ImageBrowseState
     * preloaded, tells all fragments and zeroes the count. exitSelectMode undoes each of these
     * steps.
     */
    @Override
    public void onLoadFinished() {
        selectMode = true;
        selectToggleText.setVisibility(View.VISIBLE);
        mediaBottomLayout.setVisibility(View.VISIBLE);
        ImageBrowseState.getInstance().setWasPreloaded(true);
        setFragmentsSelectMode(selectMode);
        selectedCount = 0;
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the playback speed menu is open.
        if (!mActivityPlayView.isSpeedMenuShowing()) {
            super.onBackPressed();
        }
    }

    /**
     * Releases the calendar helper and re-enables ImageBrowseState. After the framework teardown
     * it unsubscribes events, frees the fragment adapters and hides the keyboard.
     */
    @Override
    protected void onDestroy() {
        if (calendarHelper != null) {
            calendarHelper.release();
        }
        ImageBrowseState.getInstance().setDisabled(false);
        super.onDestroy();
        cleanupFragments();
        // The keyboard is hidden through the window of BaseActivity.instance, not this activity's
        // own window.
        KeyboardUtils.hideSoftInput(BaseActivity.instance.getWindow());
    }
}
