/*
 * Loads one conversation's message history into up to five tabs (images and videos, files, links,
 * music and voice messages) and runs the select mode and bottom action bar that those tabs share.
 * initMedia starts a background task that loads each category, from a cloud query for groups of
 * type 1 when online or from the local full-text index otherwise, and waits on a five-count latch
 * until every load has reported. buildPages then turns each non-null list into a page, and the
 * controller serves as the HistoryHost of those pages. Delete, share and forward act on the
 * selection cache of the page at the host's current index, using the count that refreshData keeps.
 * bindViews must run before anything that touches views, and cancelMediaTasks stops pending work
 * on teardown.
 */
package com.im.chat.group.activity;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ScreenUtil;

import com.zenlenix.BaseActivity;
import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.search.SearchApi;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NetworkUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chathistorycontent.HistoryFileFragment;
import com.im.chat.chathistorycontent.HistoryHost;
import com.im.chat.chathistorycontent.ImageVideoHistoryFragment;
import com.im.chat.chathistorycontent.LinkHistoryFragment;
import com.im.chat.chathistorycontent.MediaSearchHelper;
import com.im.chat.chathistorycontent.MediaSearchView;
import com.im.chat.chathistorycontent.MusicHistoryFragment;
import com.im.chat.chathistorycontent.VoiceHistoryFragment;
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
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.AudioAttachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.MediaLoadManager;
import com.im.chat.message.imMsgCenter.MessageQuery;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.common.calendar.CalendarDataHelper;
import com.im.common.ktx.MessageUtilsKt;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.contact.GroupManager;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.search.SearchHelper;
import com.im.setting.dataManager.indexman.engine.ChatIndexManager;
import com.lorrotor.utilities.Utilities;

import im.chat.SearchMessageReq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Holds no pages itself: the PageHost owns the fragment list and current index, and this class
 * reads them on each action.
 */
public class MediaSearchController implements HistoryHost {

    /**
     * One tag serves as the log tag, the EventBus subscriber tag and the caller tag passed to the
     * local search.
     */
    private final String logTag = MediaSearchController.class.getSimpleName();

    private final long accountId;
    private final PageHost host;
    private final int chatType;
    private final String dialogId;
    /**
     * True from onLoadFinished until hideSearchBar; isSelectMode reports it to the pages.
     */
    private boolean searchVisible;
    /**
     * Set once the init task has returned or been interrupted, so it also turns true after a load
     * that yielded nothing.
     */
    private boolean mediaLoaded;
    /**
     * Starts as the dialog id and is replaced by the conversation's preview name when one is
     * found; it keys the index-manager checks and the progress event name.
     */
    private String conversationTitle;
    private IMTeam team;
    private boolean topicPage;
    private MediaSearchView mediaSearchView;
    private MediaBottomLayout bottomLayout;
    private ViewGroup popContainer;
    private TextView titleView;
    private CalendarDataHelper calendarHelper;
    /**
     * Kept current by refreshData; every bottom-bar action refuses to act while it is zero.
     */
    private int selectedCount;
    private MediaSearchHelper searchHelper;
    /**
     * Created fresh for each init run with one count per category.
     */
    private CountDownLatch latch;
    /**
     * Each list stays null until a load assigns it, and a null list means buildPages makes no tab
     * for that category.
     */
    private List<DefaultImplMessage> mediaList, fileList, linkList, audioList, voiceList;
    /**
     * Volatile because it is set on the main thread and read in search and event callbacks on
     * other threads.
     */
    private volatile boolean destroyed;
    /**
     * Holds the caller's callback while the chat is still being indexed, so that a later progress
     * event can rerun initMedia with it.
     */
    private CallbackUtils.Callback2<Boolean> pendingCallback;
    /**
     * Keyed by each task's own hashCode, which is the same key that onFinish removes.
     */
    private Map<Integer, TaskRunner.TaskCallback> pendingTasks = new ConcurrentHashMap<>();

    protected MediaSearchController(long accountId, @NonNull PageHost host, int chatType, @NonNull String dialogId,
            boolean topicPage) {
        this.accountId = accountId;
        this.host = host;
        this.chatType = chatType;
        this.dialogId = dialogId;
        this.topicPage = topicPage;
        // The dialog id stays as the title when no conversation is found.
        this.conversationTitle = dialogId;
        Conversation conversation = ConversationRouter.getInstance(CurrentUser.getUserId())
                .getConversation(dialogId, true);
        if (null != conversation) {
            this.conversationTitle = conversation.getPreviewNameOrDialogId();
        }
    }

    /**
     * Forwards the selected items of the current page, either directly or after the user picks
     * between the two forward modes in a bottom sheet.
     */
    private void forwardSelected() {
        if (selectedCount == 0) {
            PopTipUtils.showShortToastRes(R.string.media_select_none_tips);
            return;
        }

        int currentIndex = host.getCurrentIndex();
        List<Fragment> pages = host.getFragments();
        if (currentIndex == -1 || pages.isEmpty()) {
            return;
        }
        // Assumes that the current page is a HistoryFileFragment, which is true for every page
        // that buildPages makes.
        HistoryFileFragment fragment = (HistoryFileFragment) pages.get(currentIndex);

        Map<String, MultiItemBean<BaseShow>> selectedItems = fragment.getShowCache();
        // If the selection holds any message taken out of a combined message, the forward skips
        // the choice of modes.
        boolean containsCombined = MessageUtilsKt.containsCombinedInner(selectedItems);

        List<DefaultImplMessage> messages = new ArrayList<>();
        if (selectedItems == null || selectedItems.size() <= 0) {
            selectedCount = 0;
            PopTipUtils.showShortToastRes(R.string.media_select_none_tips);
            return;
        }

        // Entries without data are skipped, so the message list can be shorter than the selection.
        for (Map.Entry<String, MultiItemBean<BaseShow>> entry : selectedItems.entrySet()) {
            MultiItemBean<BaseShow> bean = entry.getValue();
            if (bean.getData() == null) {
                continue;
            }
            BaseShow baseShow = bean.getData();
            messages.add(baseShow.getDefaultImplMessage());
        }

        List<MsgManager.SendMsgData> regroup = MsgForwardHelper.groupMessages(messages);
        // Examples: one selected item, 201 items, or any combined-inner item all forward directly;
        // five plain items open the sheet with both modes.
        if (selectedCount <= 1 || selectedCount > 200 || containsCombined) {
            ForwardMsgDialog.forwardDefault(getContext(), CurrentUser.getUserId(), regroup, null);
            return;
        }

        BottomSheetBuilder.create(getContext(), (int) CurrentUser.getUserId())
                .addButton(R.string.chat_forward_01, v -> forwardDialogDelayed(regroup, v))
                .addButton(R.string.chat_forward_02, v -> forwardDialogAltDelayed(regroup, v))
                .addCancelButton()
                .show();
    }

    /**
     * The dialog is posted 100 ms later on the UI handler, so it opens after the sheet's button
     * click has returned.
     */
    private void forwardDialogDelayed(List regroup, View v) {
        Utilities.ui().postDelayed(() -> showForwardDialog(regroup), 100);
    }

    private void showForwardDialog(List regroup) {
        ForwardMsgDialog.forwardDefault(getContext(), CurrentUser.getUserId(), regroup, null);
    }

    private void forwardDialogAltDelayed(List regroup, View v) {
        Utilities.ui().postDelayed(() -> showForwardDialogAlt(regroup), 100);
    }

    /**
     * Second sheet button: sends the regrouped messages as one combined message.
     */
    private void showForwardDialogAlt(List regroup) {
        ForwardMsgDialog.forwardAsCombined(getContext(), regroup, null);
    }

    /**
     * Replaces each combined message with those of its decrypted children that match the filter,
     * marking them as inner messages, and keeps other messages as they are. Example with IMAGE:
     * [image A, combined{image B, file C}] becomes [A, B]. A combined message with no decrypted
     * children adds nothing.
     */
    private List<DefaultImplMessage> filterCombined(List<DefaultImplMessage> messages, SearchMessageReq.Filter type) {
        ArrayList<DefaultImplMessage> result = new ArrayList<>();
        for (DefaultImplMessage message : messages) {
            // Combined is recognised by the message type or by the server type string.
            if (message.getMsgTypeEnum() == MsgTypeEnum.combined || "Combined".equals(message.getServerType())) {
                Pair decryptedPair = message.childDecryptedConvertedPair;
                if (decryptedPair != null && decryptedPair.first != null) {
                    List<DefaultImplMessage> childs = (List<DefaultImplMessage>) decryptedPair.first;
                    for (DefaultImplMessage child : childs) {
                        if (matchesFilter(child, type)) {
                            child.setCombinedInnerMessage(true);
                            result.add(child);
                        }
                    }
                }
            } else {
                result.add(message);
            }
        }
        return result;
    }

    /**
     * Maps a filter to the message kinds it admits: IMAGE takes images and videos, FILE takes
     * files, LINK takes any message with URL link info, AUDIO takes files flagged as music, and
     * VOICE takes audio messages. Other filters admit nothing.
     */
    private boolean matchesFilter(DefaultImplMessage message, SearchMessageReq.Filter type) {
        int msgType = message.getMsgTypeEnum().getValue();
        if (type == SearchMessageReq.Filter.IMAGE
                && (msgType == MsgTypeEnum.image.getValue() || msgType == MsgTypeEnum.video.getValue())) {
            return true;
        }
        if (type == SearchMessageReq.Filter.FILE && msgType == MsgTypeEnum.file.getValue()) {
            return true;
        }
        if (type == SearchMessageReq.Filter.LINK && message.isHasUrlLinkInfo()) {
            return true;
        }
        if (type == SearchMessageReq.Filter.AUDIO && msgType == MsgTypeEnum.file.getValue() && message.isMusicFile()) {
            return true;
        }
        if (type == SearchMessageReq.Filter.VOICE && msgType == MsgTypeEnum.audio.getValue()) {
            return true;
        }
        return false;
    }

    /**
     * Tapping the title leaves select mode; the debounced listener handles repeated taps.
     */
    private void bindTitleClick() {
        titleView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                hideSearchBar();
            }
        });
    }

    /**
     * Loads one category and counts down the shared latch when done, here for the local path and
     * in onSearchResult for the cloud path. Both paths ask for at most 20 messages.
     */
    private void loadMedia(SearchMessageReq.Filter filter, boolean useCloud) {
        if (useCloud) {
            MessageQuery.QueryParam query = new MessageQuery.QueryParam()
                    .setDialogId(dialogId)
                    .addFilters(filter)
                    .setIncludeTarget(false)
                    .setCountBefore(20);
            // Images and videos share one tab, so the IMAGE query also asks for videos.
            if (filter == SearchMessageReq.Filter.IMAGE) {
                query.addFilters(SearchMessageReq.Filter.VIDEO);
            }
            // The cloud query is asynchronous: this call returns at once and the result arrives in
            // onSearchResult.
            MsgManager.getInstance(accountId).querySuperGroupMessages(query,
                    result -> onSearchResult(filter, result));
        } else {
            // Stays null for any filter not listed below.
            SearchApi.FtsMsgType type = null;
            if (filter == SearchMessageReq.Filter.IMAGE) {
                type = SearchApi.FtsMsgType.allMedia;
            } else if (filter == SearchMessageReq.Filter.FILE) {
                type = SearchApi.FtsMsgType.allFile;
            } else if (filter == SearchMessageReq.Filter.LINK) {
                type = SearchApi.FtsMsgType.allLinker;
            } else if (filter == SearchMessageReq.Filter.AUDIO) {
                type = SearchApi.FtsMsgType.allMusic;
            } else if (filter == SearchMessageReq.Filter.VOICE) {
                type = SearchApi.FtsMsgType.audio;
            }

            // A topic-category dialog searches every topic key in its map, possibly none; any
            // other dialog searches only its own id; the list stays null only when the dialog id
            // is empty.
            List<String> searchTopicIds = null;
            Conversation conversation = ConversationRouter.getInstance(CurrentUser.getUserId())
                    .getConversation(dialogId, !topicPage);
            if (null != conversation && conversation.isTopicCategoryDialog()) {
                searchTopicIds = new ArrayList<String>();
                Map<String, ?> topicMap = RecentConversationKt.getTopicsMap(conversation);
                if (topicMap.size() > 0) {
                    searchTopicIds.addAll(topicMap.keySet());
                }
            } else if (!TextUtils.isEmpty(dialogId)) {
                searchTopicIds = new ArrayList<>();
                searchTopicIds.add(dialogId);
            }

            List<SearchData> localResults = SearchApi.getInstance(CurrentUser.getUserId()).searchByTypes(
                    logTag, searchTopicIds, null, type, null, System.currentTimeMillis(), null, 20);

            // Results from hidden dialogs are dropped before they are turned into messages.
            localResults = SearchHelper.excludeHiddenDialogs(CurrentUser.getUserId(), localResults);
            List<DefaultImplMessage> ftsMessages = MediaLoadManager.getMessagesForFts(CurrentUser.getUserId(),
                    localResults, type);
            assignList(ftsMessages, filter);
            // This path is synchronous, so the count-down here comes after the list is assigned.
            latch.countDown();
        }
    }

    /**
     * Cloud callback: combined messages are expanded before assignment. A failed query leaves the
     * list null, so that category gets no tab, but it still counts the latch down.
     */
    private void onSearchResult(SearchMessageReq.Filter filter, MessageQuery.QueryResult result) {
        if (destroyed) {
            return;
        }

        if (result.isSuccess()) {
            List<DefaultImplMessage> messages = filterCombined(result.getFilteredMessages(), filter);
            assignList(messages, filter);
        }
        latch.countDown();
    }

    /**
     * Creates a new search helper and calendar helper for this dialog and wires them into the
     * search view, then routes the bottom-bar buttons to delete, share, cancel and forward.
     */
    private void setupSearchView(boolean isFirst) {
        searchHelper = new MediaSearchHelper(dialogId, true, chatType, topicPage);
        calendarHelper = new CalendarDataHelper(dialogId, System.currentTimeMillis(), true);

        searchHelper.setSearchView(mediaSearchView);
        mediaSearchView.setMediaSearchHelper(searchHelper);
        mediaSearchView.setCalendarHelper(calendarHelper);
        mediaSearchView.setDialogID(dialogId);
        mediaSearchView.rebuildResultList();
        // The search view calls setListVisible to show or hide its pop-up result list.
        mediaSearchView.setDelegate(MediaSearchController.this::setListVisible);

        // The team may still be null here; setTeam applies the anonymous flag later when it
        // arrives.
        if (team != null) {
            mediaSearchView.setAnonymousGroup(team.isAnonymous());
        }
        mediaSearchView.setPersonIconShow(true);

        bottomLayout.setDelegate(new MediaBottomActionListener() {
            @Override
            public void onDelete() {
                mediaDelete();
            }

            @Override
            public void onShare() {
                forwardToContacts();
            }

            @Override
            public void onCancel() {
                hideSearchBar();
            }

            @Override
            public void onForward() {
                forwardSelected();
            }
        });
        // Passes the pixel size of the dp_48 dimension to the shared browse state.
        ImageBrowseState.getInstance().setLoadingCount(host.getResources().getDimensionPixelSize(R.dimen.dp_48));
    }

    /**
     * Assigns the whole list to a category once any one message fits that category: IMAGE needs an
     * image or video with a non-null attachment, FILE and AUDIO need a FileAttachment, LINK needs
     * link info, and VOICE needs an AudioAttachment. Example: three FILE results whose first has a
     * FileAttachment all become fileList. If no message fits, or the list is null or empty, the
     * category stays null.
     */
    private void assignList(List<DefaultImplMessage> messages, SearchMessageReq.Filter filter) {
        if (messages == null || messages.size() <= 0) {
            return;
        }

        // File records are paused for every non-empty result, even one that ends up unassigned.
        FileTranslateHelper.pauseMsgFileRecords(messages);

        for (DefaultImplMessage message : messages) {
            if (filter == SearchMessageReq.Filter.IMAGE) {
                Attachment attachment = message.getAttachment();
                if ((message.getMsgTypeEnum() == MsgTypeEnum.image
                        || message.getMsgTypeEnum() == MsgTypeEnum.video) && (FileAttachment) attachment != null) {
                    mediaList = messages;
                    return;
                }
            } else if (filter == SearchMessageReq.Filter.FILE) {
                if (message.getAttachment() instanceof FileAttachment) {
                    fileList = messages;
                    return;
                }
            } else if (filter == SearchMessageReq.Filter.LINK) {
                if (message.isHasUrlLinkInfo()) {
                    linkList = messages;
                    return;
                }
            } else if (filter == SearchMessageReq.Filter.AUDIO) {
                if (message.getAttachment() instanceof FileAttachment) {
                    audioList = messages;
                    return;
                }
            } else if (filter == SearchMessageReq.Filter.VOICE) {
                if (message.getAttachment() instanceof AudioAttachment) {
                    voiceList = messages;
                    return;
                }
            }
        }
    }

    /**
     * Builds pages in a fixed order (media, file, link, audio, voice), skipping null lists, with a
     * parallel list of title string ids. Example: if only fileList and voiceList are set, the
     * result is [file page, voice page] with [file title, voice title].
     */
    protected Pair<List<Fragment>, List<Integer>> buildPages() {
        List<Fragment> fragments = new ArrayList<>();
        List<Integer> nameList = new ArrayList<>();

        if (mediaList != null) {
            HistoryFileFragment mediaFragment = new ImageVideoHistoryFragment(this).setSearchView(mediaSearchView);
            mediaFragment.setPendingMessages(mediaList);
            fragments.add(mediaFragment);
            nameList.add(R.string.history_content_media);
        }
        if (fileList != null) {
            HistoryFileFragment fileFragment = new HistoryFileFragment(this).setSearchView(mediaSearchView);
            fileFragment.setPendingMessages(fileList);
            fragments.add(fileFragment);
            nameList.add(R.string.history_content_file);
        }
        if (linkList != null) {
            HistoryFileFragment linkFragment = new LinkHistoryFragment(this).setSearchView(mediaSearchView);
            linkFragment.setPendingMessages(linkList);
            fragments.add(linkFragment);
            nameList.add(R.string.history_content_link);
        }
        if (audioList != null) {
            HistoryFileFragment audioFragment = new MusicHistoryFragment(this).setSearchView(mediaSearchView);
            audioFragment.setPendingMessages(audioList);
            fragments.add(audioFragment);
            nameList.add(R.string.history_content_audio);
        }
        if (voiceList != null) {
            HistoryFileFragment voiceFragment = new VoiceHistoryFragment(this).setSearchView(mediaSearchView);
            voiceFragment.setPendingMessages(voiceList);
            fragments.add(voiceFragment);
            nameList.add(R.string.history_content_voice);
        }

        // Every page gets sticky headers only on topic pages, and the dialog id as its keyword.
        for (Fragment fragment : fragments) {
            if (fragment instanceof HistoryFileFragment) {
                HistoryFileFragment histFragment = (HistoryFileFragment) fragment;
                histFragment.setStickyHeadEnabled(topicPage);
                histFragment.setKeyword(dialogId);
            }
        }

        return new Pair<>(fragments, nameList);
    }

    /**
     * Set to the worker thread while a load runs so that cancelMediaTasks can interrupt its wait
     * on the latch.
     */
    private volatile Thread initThread;

    /**
     * Reports false at once for a chat with no index. For a chat still indexing, it parks the
     * callback and reruns itself when a progress event reaches 1.0. Otherwise it loads all five
     * categories on a background task and reports true from onResult, or false if the task is
     * interrupted.
     */
    protected void initMedia(CallbackUtils.Callback2<Boolean> callback) {
        ChatIndexManager chatIndexManager = ChatIndexManager.getInstance(accountId);
        if (chatIndexManager.isNoIndexChat(conversationTitle)) {
            callback.onCallBack(false);
            return;
        }
        if (chatIndexManager.isIndexingChat(conversationTitle)) {
            pendingCallback = callback;
            // The event name is built from the account id and title; cancelMediaTasks unsubscribes
            // from the same string.
            EventBus.getInstance().subscribe("EVENT_CHAT_INDEXING_PROGRESS_" + accountId + "_"
                    + conversationTitle, logTag, false, new EventBus.EventCallback() {
                        @Override
                        public void onObserverException(String e) {
                            EventUtils.onEvent(this, e);
                        }

                        @Override
                        public void onEvent(EventBus.Event event) {
                            String tmp = event.target.toString();
                            if (tmp.startsWith("EVENT_CHAT_INDEXING_PROGRESS_")) {
                                // The payload is cast to Float; progress below 1.0 is ignored.
                                float progress = (Float) event.payload;
                                if (progress >= 1.0f && pendingCallback != null && !destroyed) {
                                    initMedia(pendingCallback);
                                }
                            }
                        }
                    });
            return;
        }
        // Cleared so that progress events arriving after this point do not start a second load.
        pendingCallback = null;

        TaskRunner.TaskCallback taskCallback = new TaskRunner.TaskCallback() {
            @Override
            public Object run(Object args) {
                initThread = Thread.currentThread();
                long startTime = System.currentTimeMillis();
                // The count of 5 must match the number of loadMedia calls below.
                latch = new CountDownLatch(5);
                // The cloud query is used only for groups of type 1 while the network is
                // connected; all other cases search the local index.
                boolean useCloud = isSpecialTeam() && NetworkUtils.isConnected();
                loadMedia(SearchMessageReq.Filter.IMAGE, useCloud);
                loadMedia(SearchMessageReq.Filter.FILE, useCloud);
                loadMedia(SearchMessageReq.Filter.LINK, useCloud);
                loadMedia(SearchMessageReq.Filter.AUDIO, useCloud);
                loadMedia(SearchMessageReq.Filter.VOICE, useCloud);

                try {
                    // Blocks the worker until all five loads have counted down. An interrupt from
                    // cancelMediaTasks ends the wait early with a warning, and run still returns
                    // null.
                    latch.await();
                    long endTime = System.currentTimeMillis();
                    LogUtils.debug(logTag, "initMedia spend time: " + (endTime - startTime));
                } catch (InterruptedException e) {
                    LogUtils.warn(logTag, "initMedia run: await InterruptedException");
                }
                return null;
            }

            private void finishWithFalse(CallbackUtils.Callback2<Boolean> callback) {
                mediaLoaded = true;
                callback.onCallBack(false);
            }

            // Reports false on the main thread and still marks the media as loaded.
            @Override
            public void onInterrupted(Object result) {
                ApplicationUtil.runOnMain(() -> finishWithFalse(callback));
            }

            @Override
            public void onResult(Object result) {
                mediaLoaded = true;
                callback.onCallBack(true);
            }

            // Inside this anonymous class, hashCode() is the task's own, matching the key used
            // when it was put into pendingTasks.
            @Override
            public void onFinish() {
                initThread = null;
                pendingTasks.remove(hashCode());
            }
        };
        // Passes true to setMainResult before the task is registered and started.
        taskCallback.setMainResult(true);
        pendingTasks.put(taskCallback.hashCode(), taskCallback);
        taskCallback.start();
    }

    @MainThread
    protected void bindViews(Window window, @Nullable IMTeam team0, boolean isFirst) {
        team = team0;
        mediaSearchView = window.findViewById(R.id.media_search_view);
        mediaSearchView.setIsTopicPage(topicPage);
        bottomLayout = window.findViewById(R.id.ll_bottom_layout);
        popContainer = window.findViewById(R.id.vg_media_search_pop);
        titleView = window.findViewById(R.id.tv_title_search);
        setupSearchView(isFirst);
        bindTitleClick();
    }

    public boolean isInitialized() {
        return mediaLoaded;
    }

    /**
     * Recounts the selection on the current page and pushes the count, the combined-inner flag and
     * a minimal flag to the bottom bar. The minimal flag is derived from a status bit of the
     * conversation.
     */
    @Override
    public void refreshData() {
        int currentIndex = host.getCurrentIndex();
        List<Fragment> pages = host.getFragments();
        if (currentIndex == -1 || pages.isEmpty()) {
            return;
        }
        HistoryFileFragment fragment = (HistoryFileFragment) pages.get(currentIndex);
        Map<String, MultiItemBean<BaseShow>> selectedItems = fragment.getShowCache();
        selectedCount = selectedItems.size();
        boolean isMinimal = RecentConversationKt.isStatusBit12Clear(
                ConversationRouter.getInstance(accountId).getConversation(dialogId, !topicPage));
        bottomLayout.updateSelectionState(selectedCount, isMinimal);

        boolean containsCombined = MessageUtilsKt.containsCombinedInner(selectedItems);
        bottomLayout.setContainsCombined(containsCombined);
    }

    public void onVisible() {

    }

    @Override
    public String getDialogKey() {
        return dialogId;
    }

    private void refreshSearchView() {
        mediaSearchView.clearSearchInput();
    }

    /**
     * Before it offers the delete dialog, it validates the first selected message as a team
     * message and works out whether the whole selection can be recalled.
     */
    private void mediaDelete() {
        if (selectedCount == 0) {
            PopTipUtils.showShortToastRes(R.string.media_select_none_tips);
            return;
        }

        int currentIndex = host.getCurrentIndex();
        List<Fragment> pages = host.getFragments();
        if (currentIndex == -1 || pages.isEmpty()) {
            LogUtils.error(logTag, "mediaDelete: error currentPageIndex == -1 || fragmentList.isEmpty()");
            return;
        }
        HistoryFileFragment fragment = (HistoryFileFragment) pages.get(currentIndex);

        Map<String, MultiItemBean<BaseShow>> selectedItems = fragment.getShowCache();
        if (selectedItems == null || selectedItems.size() <= 0) {
            return;
        }

        DefaultImplMessage message = null;
        boolean allCanRecall = true;
        for (MultiItemBean<BaseShow> bean : selectedItems.values()) {
            if (bean.getData() == null) {
                continue;
            }

            DefaultImplMessage childMsg = bean.getData().getDefaultImplMessage();
            // The first entry with data supplies the message that is checked for team validity,
            // even if that message is null.
            if (message == null) {
                message = childMsg;
            }
            if (childMsg == null) {
                continue;
            }

            // Each check overwrites the flag and the loop stops at the first failure, so it ends
            // true only if every checked message is retractable. Example: with [yes, no, yes] it
            // stops at the second message with false.
            allCanRecall = MessageRules.isRetractable(childMsg, false);
            if (!allCanRecall) {
                break;
            }
        }

        if (!MsgForwardHelper.isTeamMessageValid(message)) {
            PopTipUtils.showShortToastRes(R.string.browse_media_forbid_delete);
            return;
        }

        // Final copies for use in the dialog's callback.
        DefaultImplMessage finalMessage = message;
        int finalCurrentIndex = currentIndex;
        List<Fragment> finalPages = pages;
        new DeleteMessageDialog(host.getContext())
                .showDeleteOptions(deleteForAll -> deleteMediaItem(finalMessage, finalPages, finalCurrentIndex,
                        deleteForAll), allCanRecall, false);
    }

    /**
     * Checks the message again once the user has chosen, then asks the current page to handle the
     * deletion, passing true for a local-only delete. Select mode is left in every case.
     */
    private void deleteMediaItem(DefaultImplMessage message, List<Fragment> pages, int currentIndex,
            boolean deleteForAll) {
        if (!MsgForwardHelper.isTeamMessageValid(message)) {
            PopTipUtils.showShortToastRes(R.string.browse_media_forbid_delete);
        } else {
            HistoryFileFragment fragment = (HistoryFileFragment) pages.get(currentIndex);
            if (fragment.handleBack(!deleteForAll)) {
                PopTipUtils.showCurrentOptionDialog(true);
            }
        }

        hideSearchBar();
    }

    /**
     * Adds the result list to the pop container only while the container is empty, so repeated
     * calls reuse the first list. For teams with eight or more members the height is capped at
     * half the screen (2400 px gives 1200); otherwise the container wraps its content.
     */
    private void setListVisible(boolean isVisible, @Nullable RecyclerView listView) {
        if (isVisible) {
            if (popContainer.getChildCount() == 0 && listView != null) {
                popContainer.addView(listView);
            }
            ViewGroup.LayoutParams params = popContainer.getLayoutParams();
            if (team != null && team.getMembers() != null && team.getMembers().size() >= 8) {
                params.height = ScreenUtil.screenHeight / 2;
                popContainer.setLayoutParams(params);
            } else {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                popContainer.setLayoutParams(params);
            }
            popContainer.setVisibility(View.VISIBLE);
        } else {
            popContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A dialog id that does not parse to a positive group id never counts as this group type.
     */
    private boolean isSpecialTeam() {
        int teamId = TeamUtils.parseGroupId(dialogId);
        IMTeam tmpTeam = teamId > 0 ? GroupManager.getInstance().getGroupWithOption(accountId, teamId, true) : null;
        return tmpTeam != null && tmpTeam.getGroupType() == 1;
    }

    /**
     * Opens the share sheet for the selection on the current page. Link items turn off the URL
     * option, and image or video pages are flagged as media.
     */
    private void forwardToContacts() {
        if (selectedCount == 0) {
            PopTipUtils.showShortToastRes(R.string.media_select_none_tips);
            return;
        }

        int currentIndex = host.getCurrentIndex();
        List<Fragment> pages = host.getFragments();
        if (currentIndex == -1 || pages.isEmpty()) {
            return;
        }

        HistoryFileFragment fragment = (HistoryFileFragment) pages.get(currentIndex);
        Map<String, MultiItemBean<BaseShow>> selectedItems = fragment.getShowCache();
        boolean isMedia = fragment instanceof ImageVideoHistoryFragment;
        List<DefaultImplMessage> messages = new ArrayList<>();
        if (selectedItems == null || selectedItems.size() <= 0) {
            selectedCount = 0;
            PopTipUtils.showShortToastRes(R.string.media_select_none_tips);
            return;
        }

        boolean canUrl = true;
        for (Map.Entry<String, MultiItemBean<BaseShow>> entry : selectedItems.entrySet()) {
            MultiItemBean<BaseShow> bean = entry.getValue();
            if (bean.getData() == null) {
                continue;
            }

            BaseShow baseShow = bean.getData();
            if (baseShow instanceof LinkShow) {
                canUrl = false;
            }
            messages.add(baseShow.getDefaultImplMessage());
        }

        new MediaShareHelper().showShareSheet(host.getContext(), canUrl, MsgForwardHelper.groupMessages(messages),
                new MediaShareHelper.ShareCallback() {
                    @Override
                    public void onForwarded(List<IContact> contacts) {
                        // A forward with no contacts leaves select mode as it was.
                        if (contacts == null || contacts.size() == 0) {
                            return;
                        }

                        PopTipUtils.showOptionDialogWithResId((BaseActivity) host.getContext(), false, true,
                                R.string.forwarded);
                        hideSearchBar();
                    }

                    @Override
                    public void onCompleted() {
                        hideSearchBar();
                    }

                    @Override
                    public void onCancelled() {
                        // On cancel the same callback is attached again through ShareCallbacks.
                        ShareCallbacks.attachCallback(this);
                    }
                }, isMedia);
    }

    /**
     * Passes the select-mode flag to every history page through onLoadingChanged.
     */
    private void setFragmentsEditMode(boolean enable) {
        List<Fragment> fragments = host.getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof HistoryFileFragment) {
                HistoryFileFragment historyFileFragment = (HistoryFileFragment) fragments.get(i);
                historyFileFragment.onLoadingChanged(enable);
            }
        }
    }

    /**
     * The destroyed flag is set first so that callbacks still in flight drop their results; then
     * it unsubscribes, cancels the registered tasks and interrupts a running latch wait.
     */
    protected void cancelMediaTasks() {
        destroyed = true;
        EventBus.getInstance()
                .unsubscribe("EVENT_CHAT_INDEXING_PROGRESS_" + accountId + "_" + conversationTitle, logTag);
        for (TaskRunner.TaskCallback taskCallback : pendingTasks.values()) {
            taskCallback.cancel();
        }
        pendingTasks.clear();
        if (initThread != null) {
            initThread.interrupt();
        }
    }

    /**
     * Showing resumes the search and, if the view was hidden, clears its input in a task posted to
     * the main thread. Hiding dismisses the input only when the view was not already gone, then
     * hides the pop-up list and resets the person filter.
     */
    protected void setSearchShown(boolean isShow) {
        if (isShow) {
            mediaSearchView.resumeSearch();
            if (mediaSearchView.getVisibility() != View.VISIBLE) {
                ApplicationUtil.runOnMain(this::refreshSearchView);
            }
            mediaSearchView.setVisibility(View.VISIBLE);
        } else {
            if (mediaSearchView.getVisibility() != View.GONE) {
                mediaSearchView.dismissInput();
            }
            mediaSearchView.setVisibility(View.GONE);
            popContainer.setVisibility(View.GONE);
            mediaSearchView.resetPersonFilter();
        }
    }

    protected void setTeam(@Nullable IMTeam team) {
        // Reference equality check: the same team object is not applied twice.
        if (this.team == team) {
            return;
        }
        this.team = team;
        // Before bindViews runs, only the field is stored; setupSearchView applies the anonymous
        // flag later.
        if (team != null && mediaSearchView != null) {
            mediaSearchView.setAnonymousGroup(team.isAnonymous());
        }
    }

    @Override
    public Context getContext() {
        return host.getContext();
    }

    @Override
    public boolean isSearchMode() {
        // Always false for this host; select mode is reported separately by isSelectMode.
        return false;
    }

    @Override
    public boolean isSelectMode() {
        return searchVisible;
    }

    /**
     * Enters select mode: it shows the title and bottom bar, marks the browse state as preloaded,
     * switches every page into edit mode and notifies the host.
     */
    @Override
    public void onLoadFinished() {
        searchVisible = true;
        titleView.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        ImageBrowseState.getInstance().setWasPreloaded(true);
        setFragmentsEditMode(searchVisible);
        host.onSearchEnter();
    }

    /**
     * Points the search helper at the current page; it does nothing when there is no current index
     * or the page is not a history page.
     */
    protected void refreshCurrentFragment() {
        int currentIndex = host.getCurrentIndex();
        if (currentIndex == -1) return;

        List<Fragment> pages = host.getFragments();
        Fragment fragment = pages.get(currentIndex);
        if (!(fragment instanceof HistoryFileFragment)) return;

        searchHelper.setFragment((HistoryFileFragment) fragment);
    }

    /**
     * The title is hidden and all filters are reset on every call; the rest runs only while in
     * select mode, so a repeated call does no more than those two steps.
     */
    protected void hideSearchBar() {
        titleView.setVisibility(View.GONE);
        mediaSearchView.resetAllFilters();
        if (!searchVisible) {
            return;
        }

        searchVisible = false;
        bottomLayout.setVisibility(View.GONE);
        ImageBrowseState.getInstance().setWasPreloaded(false);
        setFragmentsEditMode(searchVisible);
        host.onSearchExit();
    }

    /**
     * Supplies the pages and current index that every action reads, where an index of -1 means
     * there is no current page. It is notified when select mode is entered and left.
     */
    public interface PageHost {

        List<Fragment> getFragments();

        int getCurrentIndex();

        Context getContext();

        Resources getResources();

        boolean isMultiSelect();

        void onSearchEnter();

        void onSearchExit();
    }
}
