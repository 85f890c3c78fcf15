/*
 * Shows a chat's file messages as a list of date-group headers, content rows and one closing
 * footer, filled either by a background query over the whole dialog (loadAllMedia) or by a
 * HistorySearchTask when search input exists. buildItems turns messages into rows, drops repeats
 * through processedKeys and indexes each content row by media key in itemsByMediaKey. allItems
 * keeps the full list and filteredItems the search results; whichever is current reaches the
 * adapter and seekbar through setAdapterData. Removals go through removeShow, which drops a row,
 * its lone header and its cache entries before the host is asked to refresh.
 */
package com.im.chat.chathistorycontent;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenlenix.BaseApplication;
import com.zenlenix.CallbackUtils;
import com.zenlenix.database.search.SearchApi;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.KeyboardUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.MessageForwardHelper;
import com.im.chat.chathistorycontent.bean.BaseShow;
import com.im.chat.chathistorycontent.bean.FileShow;
import com.im.chat.chathistorycontent.bean.ImageVideoShow;
import com.im.chat.chathistorycontent.bean.LinkShow;
import com.im.chat.chathistorycontent.bean.MultiItemBean;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseState;
import com.im.chat.chathistorycontent.imagebrowse.MessageRules;
import com.im.chat.chathistorycontent.imagebrowse.listener.ViewProvider;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowser.MediaBrowserManager;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowser.MsgMediaBrowseActivity;
import com.im.chat.chathistorycontent.itemview.MediaItemLayout;
import com.im.chat.chathistorycontent.manager.MsgForwardHelper;
import com.im.chat.chathistorycontent.sharemedia.SelectionTouchListener;
import com.im.chat.chathistorycontent.sharemedia.ShareMediaRecyclerView;
import com.im.chat.chathistorycontent.stickyhead.HistoryMediaScroller;
import com.im.chat.chathistorycontent.stickyhead.StickyHeadDecorations;
import com.im.chat.chathistorycontent.swipeItem.FilesAdapter;
import com.im.chat.chathistorycontent.swipeItem.FilesViewHolder;
import com.im.chat.chathistorycontent.swipeItem.MessageSwipeMenu;
import com.im.chat.chathistorycontent.swipeItem.SwipeMenuListener;
import com.im.chat.chatwindow.ForwardMsgDialog;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.chat.message.imMsgCenter.MediaLoadManager;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.common.ktx.MessageUtilsKt;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.string.LinkHandler;
import com.im.contact.model.IContact;
import com.im.contact.utils.LastSeenTimeUtils;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.search.glob.GlobalSearchBaseFragment;
import com.im.search.glob.HistoryFileScrollListener;
import com.im.search.glob.HistorySearchTask;
import com.im.search.model.SearchFilter;
import com.im.user.uinfo.UserAccountManager2;
import com.lorrotor.ui.fits.FitsMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

/**
 * The host comes either from the constructor or from onAttach when the attaching context
 * implements HistoryHost; most callbacks below call hostListener without a null check, so one of
 * the two must have supplied it.
 */
public class HistoryFileFragment extends GlobalSearchBaseFragment {
    public static final int TYPE_HEADER = 1;  //header 消息带补位的头部类型
    public static final int TYPE_CONTENT = 2;//content 消息里面的内容
    public static final int TYPE_FOOTER = 3;
    public static final int TYPE_EMPTY = 4;
    public static final int TYPE_LOADING = 5;
    /**
     * A footer row doubles as the divider, so removeShow's check for a following divider also
     * matches the footer that addFooter appends.
     */
    public static final int TYPE_DIVIDER = TYPE_FOOTER;
    /**
     * Taken from the runtime class, so a subclass logs and registers on the event bus under its
     * own name; the same tag pairs subscribe in onCreateView with unsubscribe in onDestroyView.
     */
    private final String logTag = getClass().getSimpleName();
    private View rootView;
    private FilesAdapter adapter;
    Unbinder unbinder;
    /**
     * Set at the end of initRecyclerView; until then tryLoadData refuses to start any load.
     */
    private boolean viewInitialized;
    /**
     * Updated by setUserVisibleHint or setVisibleToUser; loadIfVisible only loads while it is
     * true, and startSearch passes it on to the search task.
     */
    private boolean visibleToUser;
    protected long loadCursor = 0L;
    /**
     * Set to true whenever a full load or a search starts; tryLoadData returns false while it is
     * true, and performSearch only proceeds while it is true.
     */
    private boolean isLoading;
    @BindView(R.id.rv_file)
    ShareMediaRecyclerView rvFile;
    @BindView(R.id.seekbar_view)
    MediaListSeekbarView seekbar_view;
    /**
     * Holds either a HistoryFileScrollListener (search input present) or a HistoryMediaScroller;
     * the same instance is handed to selectionHelper, and setStickyHeaderVisible only acts on the
     * second kind.
     */
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * The running or last search; startSearch keeps it when its meta info still matches the
     * current filter and keyword, and onDestroy cancels it.
     */
    private HistorySearchTask searchTask;
    private boolean searchMode;
    /**
     * Drag-to-select helper created in initRecyclerView; showItemMenu starts a drag selection
     * through it while the host is in select mode.
     */
    private SelectionTouchListener selectionHelper;
    private TextView emptyTipsView;
    /**
     * 用于本地存储数据的clear操作。
     */
    protected List<MultiItemBean<BaseShow>> allItems = new ArrayList<>();
    /**
     * 全量数据
     */
    protected Map<String, MultiItemBean<BaseShow>> itemsByMediaKey = Collections.synchronizedMap(new HashMap<>());

    /**
     * 有序Map保存的数据
     */
    protected Map<String, MultiItemBean<BaseShow>> orderedItems = new LinkedHashMap<>();

    /**
     * 页面显示的过滤后的数据，如在搜索状态。
     */
    protected List<MultiItemBean<BaseShow>> filteredItems = new ArrayList<>();

    /**
     * Media browser beans keyed by media key; collectVideoBeans only yields image or video rows
     * that have an entry here, and removeShow prunes the entry of each removed row.
     */
    protected Map<String, VideoImageBean> videoImageBeans = new HashMap<>();
    /**
     * Holds the message of the last row forwarded from the swipe menu.
     */
    private DefaultImplMessage pendingForwardMessage = null;
    protected HistoryHost hostListener;
    /**
     * Created on the first openImageBrowser call and reused afterwards; onDestroy compares it with
     * the media browser manager's listener before clearing that.
     */
    private com.im.chat.chathistorycontent.imagebrowse.listener.ViewProvider mediaBrowseListener;
    /**
     * Read only when initRecyclerView builds the HistoryMediaScroller, so it, like keyword below,
     * must be set before the view is created to have any effect.
     */
    protected boolean stickyHeadEnabled;
    protected String keyword;
    /**
     * When non-null, loadAllMedia builds rows from these messages instead of querying the
     * database; the result handler sets it back to null, so each list is used for one load.
     */
    private List<DefaultImplMessage> pendingMessages;
    /**
     * Last value applied by onLoadingChanged; onMenuDismiss restores it on the list after a swipe
     * menu forced event consumption on.
     */
    private boolean consumeEvent;
    private MediaSearchView searchView;

    /**
     * Synchronized because buildItems adds to it on the background thread of loadAllMedia while
     * startSearch can clear it from the main thread.
     */
    private final Set<String> processedKeys = Collections.synchronizedSet(new HashSet<>()); // 用 dialogId_uuid 确认唯一消息

    /**
     * Gives the fragment its host directly, for hosts that are not the attaching activity.
     */
    public HistoryFileFragment(HistoryHost hostListener) {
        this.hostListener = hostListener;
    }

    /**
     * The no-argument form lets the framework recreate the fragment; the host then has to come
     * from onAttach.
     */
    public HistoryFileFragment() {
    }

    /**
     * RecyclerView throws if notifyDataSetChanged is called while it is computing a layout, so in
     * that case the refresh is posted to the main thread and runs after the current pass.
     */
    private void refreshAdapterSafely() {
        if (rvFile.isComputingLayout()) {
            LogUtils.debug(logTag, "rvFile.isComputingLayout()");
            ApplicationUtil.postToMain(this::notifyDataChanged);
        } else {
            LogUtils.debug(logTag, "direct notify changed");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the current keyword and filter; if the existing task already matches both, nothing
     * restarts. Otherwise processed keys are cleared so rows built for an earlier query are not
     * dropped as repeats, the old task is cancelled and a new one starts, delivering its rows to
     * onSearchResult.
     */
    private void startSearch() {
        String keyword = getInputText();
        SearchFilter searchFilter = getCurrentFilter();
        if (searchTask != null) {
            boolean match = searchTask.getMetaInfo().matchesQuery(searchFilter, keyword);
            if (match) {
                return;
            }
        }
        clearProcessedKeys();
        if (searchTask != null) {
            searchTask.cancel();
        }
        isLoading = true;
        searchTask = new HistorySearchTask(searchFilter, keyword, searchMode, this);
        // A fresh task has no results yet; updateEmptyState then shows the loading text while the
        // task's meta info reports loading, rather than an empty-result message.
        if (searchTask.getMetaInfo().getResultItems().size() == 0) {
            updateEmptyState(true, false);
        }
        searchTask.search(visibleToUser, this::onSearchResult);
    }

    private String buildLinkUrl(LinkShow linkShow) {
        if (linkShow == null) return null;
        String url = linkShow.getUrlLink();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int linkType = linkShow.getLinkType();
        if ((linkType == 1 || linkType == 11) && !url.startsWith("http://") && !url.startsWith("https://") && !LinkHandler.isSchemeLink(url)) {
            url = "http://" + linkShow.getUrlLink();
        }
        return url;
    }

    /**
     * Edits filteredItems while a search is active and allItems otherwise. The loop stops at the
     * first content row equal to current; if none matches, index ends at items.size() and the
     * header check below is skipped.
     */
    @UiThread
    private void removeShow(BaseShow current) {
        if (current == null) return;
        List<MultiItemBean<BaseShow>> items = isSearchActive() ? filteredItems : allItems;
        int index = 0;
        for (index = 0; index < items.size(); index++) {
            MultiItemBean<BaseShow> item = items.get(index);
            if (item.getItemType() != TYPE_CONTENT) {
                continue;
            }
            BaseShow itemData = item.getData();
            if (current.equals(itemData)) {
                break;
            }
        }

        // A header is dropped only when its group holds just this row. Example: rows [header, file
        // A, footer]; removing A gives index 1, row 0 is a header and row 2 is the footer
        // (TYPE_DIVIDER), so the header at 0 is removed first.
        if (index < items.size() &&
                index >= 0 &&
                index - 1 >= 0 &&
                items.get(index - 1).getItemType() == TYPE_HEADER &&
                (index + 1 < items.size() && (items.get(index + 1).getItemType() == TYPE_HEADER || items.get(index + 1).getItemType() == TYPE_DIVIDER) || index + 1 > items.size())) {
            //移除头部分组
            items.remove(index - 1);
        }

        // 获取需要移除的 MultiItemBean
        MultiItemBean<BaseShow> removeItem = itemsByMediaKey.get(current.getMediaKey());
        // The bean is looked up by media key and removed by object rather than by index, because
        // removing the header above has shifted every later index by one.
        items.remove(removeItem);

        //删除原始数据
        if (isSearchActive()) {
            // In search mode the row lives in filteredItems, so the full list must lose it too, or
            // refreshData2 would bring it back when the search ends.
            allItems.remove(removeItem);
        }

        itemsByMediaKey.remove(current.getMediaKey());      // 从缓存中移除
        orderedItems.remove(current.getMediaKey());         // 从缓存中移除
        removeVideoBean(current.getMediaKey());             // 清理视频缓存
        // Two rows or fewer means no content is left (at most a header and the footer; in the
        // example above only the footer remains), so the list and every cache are emptied and the
        // empty tips appear.
        if (items.size() <= 2) {
            items.clear();
            itemsByMediaKey.clear();
            orderedItems.clear();
            clearVideoBeans();
            updateEmptyState(true, isSearchActive());
        }
    }

    /**
     * Does nothing before initRecyclerView has found the tips view. When empty, the list is hidden
     * and the text is picked in order: loading text while the search task is loading, then the
     * no-result text if isSearchEmpty, else the no-content text; updateEmptyView gets true only
     * for the two final empty texts.
     */
    private void updateEmptyState(boolean isEmpty, boolean isSearchEmpty) {
        if (emptyTipsView == null) return;
        if (isEmpty) {
            emptyTipsView.setVisibility(View.VISIBLE);
            rvFile.setVisibility(View.GONE);
            if (searchTask != null && searchTask.getMetaInfo().getLoading()) {
                updateEmptyView(false);
                emptyTipsView.setText(ApplicationUtil.getResString(R.string.load_ing));
            } else if (isSearchEmpty) {
                emptyTipsView.setText(ApplicationUtil.getResString(R.string.no_search_result));
                updateEmptyView(true);
            } else {
                emptyTipsView.setText(ApplicationUtil.getResString(R.string.media_content_null));
                updateEmptyView(true);
            }
        } else {
            rvFile.setVisibility(View.VISIBLE);
            updateEmptyView(false);
            emptyTipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Formats with the default locale as the full month name followed by the four-digit year; a
     * new formatter per call keeps SimpleDateFormat, which is not thread-safe, from being shared
     * with the background build.
     */
    private String formatMonthTitle(long createTime) {
        Date date = new Date(createTime);
        return new SimpleDateFormat("MMMM yyyy").format(date);
    }

    /**
     * Returns quietly when the show, its message or the adapter is missing, or when the row is not
     * indexed by media key. The flag is passed unchanged into the FlaggedMessage event; the swipe
     * menu supplies the inverse of isDeleteAll. The event is posted before the local row is
     * removed.
     */
    @UiThread
    private void deleteMessage(BaseShow linkShow, boolean b) {
        if (linkShow == null ||
                linkShow.getDefaultImplMessage() == null ||
                adapter == null) {
            return;
        }
        MultiItemBean<BaseShow> item = itemsByMediaKey.get(linkShow.getMediaKey());
        if (item == null) {
            return;
        }
        if (MsgForwardHelper.isTeamMessageValid(linkShow.getDefaultImplMessage())) {

            AppEventPoster.postObjectEvent(CurrentUser.getUserId(), new MessageEventData.FlaggedMessage(b, linkShow.getDefaultImplMessage()));


            removeShow(item.getData());
            refreshAdapterAsync();
            hostListener.refreshData();
        } else {
            PopTipUtils.showShortToastRes(R.string.browse_media_forbid_delete);
        }
    }


    /**
     * Pending downloads are cleared before the swap; the seekbar and the adapter then receive the
     * same list reference, so later edits to that list show in both.
     */
    private void setAdapterData(List<MultiItemBean<BaseShow>> currentItems) {
        adapter.clearDownloads();
        seekbar_view.setData(currentItems);
        adapter.setNewData(currentItems);
    }

    /**
     * Builds the list only once, while no adapter exists and the view has been inflated, yet marks
     * the view initialized in every case so tryLoadData can proceed.
     */
    private void initRecyclerView() {
        if (adapter == null && rootView != null) {
            emptyTipsView = rootView.findViewById(R.id.tv_content_empty_tips);
            createAdapter(TYPE_CONTENT);
            adapter.setHasStableIds(true);

            LinearLayoutManager linearLayoutManager;
            // A layout id of 1 selects a three-column grid; any other value gives a vertical list.
            if (adapter.getLayoutId() == 1) {
                linearLayoutManager = new MediaGridLayoutManager(getActivity(), 3);
            } else {
                linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            }
            rvFile.setLayoutManager(linearLayoutManager);
            // Sticky group titles are drawn for rows of TYPE_HEADER, the same rows buildItems
            // inserts per date group.
            rvFile.addItemDecoration(new StickyHeadDecorations.DecorationBuilder(TYPE_HEADER).build());
            // Only the grid layout is shifted left by the dp_2 dimension, which changes the list's
            // own margin parameters in place.
            if (linearLayoutManager instanceof GridLayoutManager) {
                ((ViewGroup.MarginLayoutParams) rvFile.getLayoutParams()).leftMargin -= ApplicationUtil.getDimensionInt(R.dimen.dp_2);
            }
            rvFile.setAdapter(adapter);
            seekbar_view.setFastDragListener(this::onFastDragStart);
            seekbar_view.setFastDragEndListener(this::onFastDragEnd);
            // With search input present the list pages through search results; otherwise the media
            // scroller also receives the search view, sticky flag and keyword captured at this
            // moment.
            if (isInputAvailable()) {
                scrollListener = new HistoryFileScrollListener(this, rvFile);
            } else {
                scrollListener = new HistoryMediaScroller(this, linearLayoutManager, adapter, searchView, stickyHeadEnabled, keyword);
            }
            rvFile.addOnScrollListener(scrollListener);
            // Any user drag of the list hides the soft keyboard, so the search input does not
            // cover the results.
            rvFile.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        KeyboardUtils.hideSoftInput(getActivity().getWindow());
                    }
                }
            });
            // Without an item animator or layout animation, full refreshes rebind rows without
            // change animations.
            rvFile.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
            rvFile.setLayoutAnimation(null);
            rvFile.setItemAnimator(null);

            // Runs once after the first layout and then removes itself, storing the list's
            // vertical position in the window as the media browser's start position.
            rvFile.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int[] location = new int[2]; // 用来存放坐标的数组
                    rvFile.getLocationInWindow(location);
                    ImageBrowseState.getInstance().setStartPosition(location[1]);
                    rvFile.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

            // 初始化拖动选择辅助类
            selectionHelper = new SelectionTouchListener();
            selectionHelper.setOnScrollListener(scrollListener);
            // Both callbacks toggle selection on rows that are currently bound; positions whose
            // holder is off screen or not a FilesViewHolder are skipped, and a row passed twice
            // flips back.
            selectionHelper.setSelectChangeListener(new SelectionTouchListener.SelectionListener() {

                @Override
                public void onSelectionStarted(int startX) {
                    LogUtils.debug(logTag, "onSelectionStarted onSelectChange start:" + startX);
                    RecyclerView.ViewHolder child = rvFile.findViewHolderForAdapterPosition(startX);
                    if (child instanceof FilesViewHolder) {
                        adapter.toggleSelectionAt((FilesViewHolder) child);
                    }
                }

                @Override
                public void onSelectChange(int start, int end, boolean isSwipingUp) {
                    LogUtils.debug(logTag, "onSelectChange start:" + start + " end:" + end);
                    // The range is inclusive of end, so a drag from position 3 to 5 toggles three
                    // rows.
                    for (int i = start; i <= end; i++) {
                        RecyclerView.ViewHolder child = rvFile.findViewHolderForAdapterPosition(i);
                        if (child instanceof FilesViewHolder) {
                            adapter.toggleSelectionAt((FilesViewHolder) child);
                        }
                    }
                }
            });
            rvFile.addOnItemTouchListener(selectionHelper);
            seekbar_view.setRecyclerView(rvFile);
        }
        viewInitialized = true;
    }

    private void onSearchResult(List<MultiItemBean<BaseShow>> list) {
        applySearchResults(list);
    }

    /**
     * While the seekbar is dragged quickly the adapter stops binding rows; the end handler resumes
     * binding and rebinds everything at once. Returning null satisfies the Kotlin Unit return
     * type.
     */
    private Unit onFastDragStart() {
        adapter.setBindingPaused(true);
        return null;
    }

    private Unit onFastDragEnd() {
        adapter.setBindingPaused(false);
        adapter.notifyDataSetChanged();
        return null;
    }

    /**
     * Undoes the forced event consumption set in showItemMenu by restoring the state last applied
     * through onLoadingChanged.
     */
    private void onMenuDismiss(DialogInterface dialog) {
        rvFile.setNeedConsumeEvent(consumeEvent);
    }

    private void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    private void refreshAdapter() {
        refreshAdapterSafely();
    }

    private void loadIfVisible() {
        if (!visibleToUser) {
            return;
        }
        tryLoadData();
    }

    /**
     * The dialog key is read and the user id captured on the calling thread; runWrapper then runs
     * in the background and the result is delivered on the main thread. An empty dialog key yields
     * null, so only the loading dialog is dismissed and the current rows stay.
     */
    private void loadAllMedia() {
        String dialogId = hostListener.getDialogKey();
        isLoading = true;
        PopTipUtils.showDefaultLoadingDialog();
        long selfId = UserAccountManager2.getInstance().getUserId4();
        new TaskRunner.BackgroundTask<String, List<MultiItemBean<BaseShow>>>(dialogId) {
            @Override
            public void onResultWrapper(List<MultiItemBean<BaseShow>> data) {
                pendingMessages = null;
                if (data != null) {
                    //reset
                    allItems.clear();
                    allItems.addAll(data);
                    updateEmptyState(allItems.size() <= 0, false);
                    setAdapterData(allItems);
                }
                PopTipUtils.dismissLoadingDialogAsync();
            }

            @Override
            public List<MultiItemBean<BaseShow>> runWrapper() {
                String dialogId = getInputData();
                if (TextUtils.isEmpty(dialogId)) return null;
                // 有外部传入的消息时直接用它们构建数据
                if (pendingMessages != null) {
                    return buildItems(pendingMessages);
                } else {
                    return queryMediaList(selfId, dialogId);
                }
            }

            @Override
            public void onInterrupted() {
                PopTipUtils.dismissLoadingDialogAsync();
            }
        }
                .setTag("ALL_MEDIA_THREAD_TAG")
                .setMainResult(true)
                .start();
    }


    /**
     * In select mode, or for a null item, the touch starts drag selection at the row's adapter
     * position instead of opening a menu; the method returns true on every path, marking the touch
     * as handled.
     */
    public boolean showItemMenu(BaseShow item, int position, View parentView, CallbackUtils.Callback2<Integer> callback2) {
        if (item == null || hostListener.isSelectMode()) {
            int position1 = rvFile.getChildAdapterPosition(parentView);
            selectionHelper.startDragSelection(position1);
            return true;
        }
        MessageSwipeMenu messageSwipeMenu = new MessageSwipeMenu(hostListener.getContext(), new SwipeMenuListener() {
            @Override
            public void onDelete(boolean isDeleteAll) {
                // The menu's delete-all choice is inverted into the flag that deleteMessage
                // forwards with its event.
                deleteMessage(item, !isDeleteAll);
            }

            @Override
            public void onCopyLink() {
                if (item instanceof LinkShow) {
                    LinkShow linkShow = (LinkShow) item;
                    ClipboardManager cmb = (ClipboardManager) ApplicationUtil.getContext().
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("label", linkShow.getUrlLink()));
                    PopTipUtils.showShortToast(parentView.getResources().getString(R.string.group_copyed_to_clipboard));
                }
            }

            @Override
            public void onMultiSelect() {
                // Host first ends its loading state, then the caller receives code 4, and finally
                // the list's event handling is aligned with the host's resulting select mode.
                hostListener.onLoadFinished();
                callback2.onCallBack(4);
                onLoadingChanged(hostListener.isSelectMode());
            }

            @Override
            public void onForward() {
                // The forward dialog only opens when the message converts into at least one send
                // entry; its callbacks take no action here.
                pendingForwardMessage = item.getDefaultImplMessage();
                if (pendingForwardMessage != null) {
                    List<MsgManager.SendMsgData> sendDataList =
                            MsgForwardHelper.toSendDataList(pendingForwardMessage);
                    if (sendDataList != null && sendDataList.size() != 0) {
                        ForwardMsgDialog.forwardDefault(
                                getContext(),
                                CurrentUser.getUserId(),
                                sendDataList,
                                new ForwardMsgDialog.ForwardCallback() {
                                    @Override
                                    public void onContactsSelected(List<IContact> targets) {
                                    }

                                    @Override
                                    public void onSent() {
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                }
                        );
                    }
                }
            }

            @Override
            public void onShowMessage() {
                // Opens the chat screen at this message; rows without a message do nothing.
                if (item.getDefaultImplMessage() == null) {
                    return;
                }
                MessageForwardHelper.startChatForMessage(
                        getActivity(),
                        CurrentUser.getUserId(),
                        MainActivity.class,
                        false,
                        FitsMode.NORMAL,
                        item.getDefaultImplMessage()
                );
            }
        });
        // Only link rows carry a URL to the menu, and a non-empty one is normalized through
        // buildLinkUrl first.
        String urlLink = null;
        if (item instanceof LinkShow) {
            LinkShow linkShow = (LinkShow) item;
            urlLink = linkShow.getUrlLink();
            if (!TextUtils.isEmpty(urlLink)) {
                urlLink = buildLinkUrl(linkShow);
            }
        }
        boolean allowCopy = hostListener.isSearchMode();
        boolean allowCopyLink = MessageRules.isRetractable(item.getDefaultImplMessage(), allowCopy);

        // Rows without a message keep the defaults: no unblock and delete allowed; with a message,
        // delete needs a valid team message that is not an inner part of a combined message.
        boolean canUnblock = false;
        boolean canDelete = true;

        if (item.getDefaultImplMessage() != null) {
            DefaultImplMessage msg = item.getDefaultImplMessage();
            canUnblock = MessageRules.isSessionContactCertified(msg);
            canDelete = MsgForwardHelper.isTeamMessageValid(msg) && !msg.isCombinedInnerMessage();
        }

        // The menu enabled state is set only for rows with a message, from the status check on
        // that message's conversation, fetched without creating it.
        if (item.getDefaultImplMessage() != null)
            messageSwipeMenu.setMenuEnabled(RecentConversationKt.isStatusBit12Clear(ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(item.getDefaultImplMessage().getDialogId(), false)));

        messageSwipeMenu.showMenu(position, urlLink, allowCopyLink, canUnblock, false, allowCopy, true, canDelete);
        // Stops the parent from intercepting the menu's touches and makes the list consume its own
        // events; the dismiss listener below restores the previous state.
        if (parentView.getParent() != null) {
            parentView.getParent().requestDisallowInterceptTouchEvent(true);
            //这里需要设置只兼容自己的事件不干扰父控件
            rvFile.setNeedConsumeEvent(true);
        }
        //设置menu的弹窗消失后,父控件重新兼容到子控件
        messageSwipeMenu.setOnDismissListener(this::onMenuDismiss);
        return true;
    }

    /**
     * Does nothing before an adapter exists; otherwise the refresh is run on the main thread,
     * where refreshAdapterSafely avoids a layout pass.
     */
    public void refreshAdapterAsync() {
        if (adapter != null) {
            ApplicationUtil.runOnMain(this::refreshAdapter);
        }
    }

    /**
     * Only image or video rows open the browser. The start index is the position of the tapped
     * message among collectVideoBeans, and stays 0 when the message has no bean in that list.
     */
    public void openImageBrowser(BaseShow item, MediaItemLayout mediaItemLayout) {
        if (item instanceof ImageVideoShow) {
            List<VideoImageBean> allVideos = collectVideoBeans();
            ImageVideoShow target = (ImageVideoShow) item;
            int startIndex = 0;
            for (int i = 0; i < allVideos.size(); i++) {
                VideoImageBean vBean = allVideos.get(i);
                if (MessageUtilsKt.isSameMessage(target.getDefaultImplMessage(), vBean.getMsg())) {
                    startIndex = i;
                    break;
                }
            }
            // 确保监听器只被初始化一次
            if (mediaBrowseListener == null) {
                // Returns the row view currently bound to the requested bean's message, scanning
                // only attached children; it returns null when that row is scrolled off or the key
                // is not a bean with a message.
                mediaBrowseListener = new com.im.chat.chathistorycontent.imagebrowse.listener.ViewProvider() {
                    @Override
                    public View getView(Object key) {
                        if (!(key instanceof VideoImageBean)) {
                            return null;
                        }
                        VideoImageBean targetBean = (VideoImageBean) key;
                        if (targetBean.getMsg() == null) {
                            return null;
                        }
                        DefaultImplMessage defaultImplMessage = targetBean.getMsg();
                        FilesViewHolder holder = null;
                        for (int i = 0; i < rvFile.getChildCount(); i++) {
                            View child = rvFile.getChildAt(i);
                            if (child != null) {
                                RecyclerView.ViewHolder childViewHolder = rvFile.getChildViewHolder(child);
                                if (childViewHolder != null && ((FilesViewHolder) childViewHolder).getShow() != null) {
                                    FilesViewHolder candidate = (FilesViewHolder) childViewHolder;
                                    BaseShow show = candidate.getShow();
                                    if (show != null && MessageUtilsKt.isSameMessage(defaultImplMessage, show.getDefaultImplMessage())) {
                                        holder = candidate;
                                        break;
                                    }
                                }
                            }
                        }
                        if (holder == null) {
                            return null;
                        }
                        return holder.itemView;
                    }
                };
            }
            // Browser mode 2 is set on the shared browse state before the activity starts; the
            // flag passed on tells whether the context is a ChatHistoryContentActivity.
            ImageBrowseState.getInstance().setCurrentMode(2);
            MsgMediaBrowseActivity.startBrowseList(mediaItemLayout.getContext(), allVideos, startIndex, false, mediaItemLayout, null, getContext() instanceof ChatHistoryContentActivity, mediaBrowseListener);
        }
    }

    /**
     * Appends one footer with no data only to a non-empty list, so an empty result stays empty and
     * the empty state can show.
     */
    protected void addFooter(List<MultiItemBean<BaseShow>> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        MultiItemBean<BaseShow> footer = new MultiItemBean<>(null);
        footer.setTag(null);
        footer.setItemType(TYPE_FOOTER);
        items.add(footer);
    }

    public void clearVideoBeans() {
        videoImageBeans.clear();
    }

    /**
     * Ignores a null or empty key.
     */
    public void removeVideoBean(String messageKey) {
        if (TextUtils.isEmpty(messageKey)) return;
        videoImageBeans.remove(messageKey);
    }


    /**
     * Leaves search display: filtered rows are dropped first, even when the view does not exist
     * yet, then the full list is shown again. Errors from stopping the scroll or refreshing are
     * ignored.
     */
    @UiThread
    public void refreshData2() {
        filteredItems.clear();
        if (rvFile == null) return;
        // 直接刷新 allItems
        updateEmptyState(allItems.isEmpty(), false);
        if (adapter != null) {
            setAdapterData(allItems);
            try {
                rvFile.stopScroll();
                refreshAdapterAsync();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Must be set before the next loadAllMedia to take effect; the load consumes it once and
     * resets it to null.
     */
    public void setPendingMessages(List<DefaultImplMessage> pendingMsg) {
        pendingMessages = pendingMsg;
    }


    public void clearProcessedKeys() {
        processedKeys.clear();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setStickyHeadEnabled(boolean b) {
        this.stickyHeadEnabled = b;
    }

    /**
     * This is the same map createAdapter gives the adapter as its selected items, and handleBack
     * works through it.
     */
    @Override
    public Map<String, MultiItemBean<BaseShow>> getShowCache() {
        return orderedItems;
    }

    /**
     * Never returns null. A message is skipped when its dialogId_uuid key was already processed,
     * and the key set persists until clearProcessedKeys, so a second call with the same messages
     * returns an empty list; startSearch clears the set, a full load does not.
     */
    public ArrayList<MultiItemBean<BaseShow>> buildItems(List<DefaultImplMessage> pendingMessages) {
        ArrayList<MultiItemBean<BaseShow>> items = new ArrayList<>();
        if (pendingMessages == null) return items;

        // 去重
        java.util.Iterator<DefaultImplMessage> iterator = pendingMessages.iterator();
        while (iterator.hasNext()) {
            DefaultImplMessage msg = iterator.next();
            String uniqueKey = msg.getDialogId() + "_" + msg.getUuid(); // 使用 dialogId_uuid 作为唯一标识
            if (processedKeys.contains(uniqueKey)) {
                iterator.remove();
            } else {
                processedKeys.add(uniqueKey);
            }
        }

        // When every message was a repeat, no header or footer is built.
        if (pendingMessages.size() == 0) return items;

        List<BaseShow> showList = convertToShows(pendingMessages);
        Set<String> tagSet = new HashSet<>();
        // convertToShows keeps only file attachments, so messages with none give an empty list
        // without a footer.
        if (showList.size() > 0) {
            for (int i = 0, showSize = showList.size(); i < showSize; i++) {
                BaseShow show = showList.get(i);
                MultiItemBean<BaseShow> existedItem = new MultiItemBean<>(show);

                // Today's items share one localized today label; older ones group by month.
                // Example: two messages from today and one from an earlier month give [header, c1,
                // c2, header, c3, footer], six rows.
                String currentTag = LastSeenTimeUtils.isToday(show.getCreateTime()) ?
                        BaseApplication.getInstance().getString(R.string.date_today) :
                        formatMonthTitle(show.getCreateTime());

                // 插入分组标题
                if (!tagSet.contains(currentTag)) {
                    items.add(new MultiItemBean<>(null, TYPE_HEADER, currentTag));
                    tagSet.add(currentTag);
                }

                // 插入内容
                existedItem.setItemType(TYPE_CONTENT);
                existedItem.setTag(currentTag);
                items.add(existedItem);

                // Indexes the row for removal by media key; a later show with the same media key
                // replaces the earlier entry.
                itemsByMediaKey.put(show.getMediaKey(), existedItem);
            }
            addFooter(items);
        }
        return items;
    }

    public HistoryFileFragment setSearchView(MediaSearchView searchView) {
        this.searchView = searchView;
        return this;
    }

    /**
     * Has an effect only when the scroller is a HistoryMediaScroller; with the search scroll
     * listener it does nothing.
     */
    public void setStickyHeaderVisible(boolean b) {
        if (scrollListener instanceof HistoryMediaScroller) {
            ((HistoryMediaScroller) scrollListener).setFlushing(b);
        }
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void setVisibleToUser(boolean visible) {
        visibleToUser = visible;
    }

    /**
     * Detaches the adapter's download listeners; onDestroy calls this last.
     */
    public void releaseAdapter() {
        if (adapter != null) {
            adapter.releaseDownloadListeners();
        }
    }

    /**
     * Skips repeated calls with the same value. Leaving the state clears the adapter's selection;
     * the list stops scrolling only when a layout is pending, and then takes over touch
     * consumption to match. Errors here are ignored.
     */
    @Override
    public void onLoadingChanged(boolean onLoading) {
        if (consumeEvent == onLoading) {
            return;
        }
        consumeEvent = onLoading;
        if (adapter != null) {
            try {
                if (rvFile.isLayoutRequested()) {
                    rvFile.stopScroll();
                }
                if (!onLoading) {
                    adapter.clearSelection();
                }
                adapter.notifyDataSetChanged();
                rvFile.setNeedConsumeEvent(onLoading);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Returns false for an empty key or one with no indexed row; otherwise the row is removed, the
     * adapter refreshed and the host asked to refresh, and true is returned.
     */
    @UiThread
    public boolean removeByKey(String messageKey) {
        if (TextUtils.isEmpty(messageKey)) {
            return false;
        }
        MultiItemBean<BaseShow> item = itemsByMediaKey.get(messageKey);
        if (item != null) {
            removeShow(item.getData());
            refreshAdapterAsync();
            hostListener.refreshData();
            return true;
        }
        return false;
    }


    /**
     * A null result shows the no-result state. Otherwise the adapter and seekbar are emptied and
     * redrawn before the results are copied in, so old rows never appear next to new ones. Sticky
     * header flushing is switched off in both cases.
     */
    @UiThread
    public void applySearchResults(List<MultiItemBean<BaseShow>> searchResults) {
        if (searchResults != null) {
            adapter.setNewData(null);
            seekbar_view.setData(null);
            adapter.notifyDataSetChanged();
            filteredItems.clear();
            filteredItems.addAll(searchResults);
            if (adapter != null) {
                // The load state is set to -1 without a notification, since setAdapterData
                // refreshes the rows right after.
                adapter.setLoadStateQuietly(-1);
                LogUtils.debug(logTag, "flushUIBySearch change data " + searchMode + "," + filteredItems.size());
                try {
                    updateEmptyState(searchResults.size() == 0, true);
                    setAdapterData(filteredItems);
                } catch (Exception e) {
                }
            }
        } else {
            updateEmptyState(true, true);
        }
        setStickyHeaderVisible(false);
    }

    public void setSeekbarData(List<MultiItemBean<BaseShow>> data) {
        seekbar_view.setData(data);
    }

    /**
     * Walks the adapter's current rows in display order, including filtered ones, and keeps only
     * image or video rows with a bean; openImageBrowser's start index refers to positions in this
     * list.
     */
    public List<VideoImageBean> collectVideoBeans() {
        List<VideoImageBean> videoBeans = new ArrayList<>();
        for (MultiItemBean<BaseShow> item : adapter.getData()) {
            if (item.getData() instanceof ImageVideoShow) {
                BaseShow videoShow = item.getData();
                VideoImageBean vBean = videoImageBeans.get(videoShow.getMediaKey());
                if (vBean != null)
                    videoBeans.add(vBean);
            }
        }
        return videoBeans;
    }

    /**
     * Link types 1 and 11 and any unknown type open as a visit; type 2 composes an email to the
     * URL. The raw URL is used without buildLinkUrl, and failures are ignored.
     */
    public void openLink(LinkShow ls) {
        try {
            String url = ls.getUrlLink();
            int linkType = ls.getLinkType();
            if ((linkType == 1) || (linkType == 11)) {
                LinkHandler.visit(new LinkHandler.VisitRequest(url, false, true));
            } else if (linkType == 2) {
                LinkHandler.composeEmail(url);
            } else {
                LinkHandler.visit(new LinkHandler.VisitRequest(url, false, true));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Restarts the search only while a load is marked in progress; startSearch itself skips the
     * restart when the query is unchanged.
     */
    @Override
    public void performSearch() {
        if (!isLoading) {
            return;
        }
        startSearch();
    }

    /**
     * Returns a copy, so callers cannot change the displayed list through it.
     */
    public List<MultiItemBean<BaseShow>> getFilteredItems() {
        return new ArrayList<>(filteredItems);
    }

    /**
     * Returns the live synchronized map, so removals through it affect this fragment's state.
     */
    public Map<String, MultiItemBean<BaseShow>> getItemsByMediaKey() {
        return itemsByMediaKey;
    }

    /**
     * Pauses the file records of all given messages first. Each message with a file attachment
     * becomes one FileShow; a path is set only when the file record is in state 3, and the show is
     * marked deleted from server when the record's type is 11.
     */
    protected List<BaseShow> convertToShows(List<DefaultImplMessage> messages) {
        FileTranslateHelper.pauseMsgFileRecords(messages);

        List<BaseShow> shows = new ArrayList<>();

        for (int i = 0; i < messages.size(); i++) {
            DefaultImplMessage msg = messages.get(i);
            Attachment attachment = msg.getAttachment();
            if (!(attachment instanceof FileAttachment)) {
                continue;
            }
            FileAttachment fileAttachment = (FileAttachment) attachment;
            if (fileAttachment == null) {
                continue;
            }
            FileShow show = new FileShow();
            show.setDefaultImplMessage(msg);
            show.setCreateTime(msg.getTime());
            show.setFileSize(fileAttachment.getSize());
            show.setFileName(fileAttachment.getDisplayName());
            DownloadTask task = null;
            // Only attachments with a server id look up a download record; others keep no path.
            if (!TextUtils.isEmpty(fileAttachment.getServerId())) {
                task = FileTranslateHelper.getFileRecord(msg.userId, msg.getDialogId(), fileAttachment.getServerId());
            }
            if (task != null) {
                if (task.getState() == 3) {
                    show.setFilePath(task.getSavePath());
                } else {
                    show.setFilePath(null);
                }
                show.setDeletedFromServer(task.getType() == 11);
            } else {
                show.setFilePath(null);
            }
            show.setFileExtension(fileAttachment.getExtension());
            shows.add(show);
        }

        return shows;
    }


    public FilesAdapter getAdapter() {
        return adapter;
    }

    /**
     * Reports all-file as this fragment's full-text search message type.
     */
    public SearchApi.FtsMsgType getFtsMsgType() {
        return SearchApi.FtsMsgType.allFile;
    }

    public HistorySearchTask getSearchTask() {
        return searchTask;
    }

    /**
     * The adapter starts with no data and calls back into updateEmptyState when it reports empty;
     * it shares orderedItems as its selection map.
     */
    protected void createAdapter(int layoutType) {
        adapter = new FilesAdapter(null, layoutType, hostListener, this, () -> updateEmptyState(true, false));
        adapter.setSelectedItems(orderedItems);
    }

    /**
     * Returns true only when a search or a full load actually started; false before the view
     * exists or while a load is running.
     */
    public boolean tryLoadData() {
        if (!viewInitialized) {
            return false;
        }
        if (isLoading) {
            return false;
        }
        if (isInputAvailable()) {
            startSearch();
        } else {
            loadAllMedia();
        }
        return true;
    }

    /**
     * True when there is search input or the search view has a condition; removeShow uses it to
     * pick the list it edits.
     */
    public boolean isSearchActive() {
        return isInputAvailable() || (searchView != null && searchView.hasSearchCondition());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An attaching host context replaces any host passed to the constructor.
        if (context != null && context instanceof HistoryHost) {
            hostListener = (HistoryHost) context;
        }
        // On first attach the view is not initialized yet, so this only loads when the view had
        // already been created.
        loadIfVisible();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent and bound with ButterKnife, so rvFile and seekbar_view exist
        // only from here on.
        this.rootView = inflater.inflate(R.layout.fragment_history_file, null);
        unbinder = ButterKnife.bind(this, rootView);

        // On an event for this dialog, every listed server message id is matched against the full
        // list and each matching row is removed through removeByKey.
        EventBus.EventCallback eventCallback = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) throws InterruptedException {
                String key = hostListener.getDialogKey();
                MessageEventData.MessageIdList payload = (MessageEventData.MessageIdList) event.payload;
                if (null != payload && null != payload.chatId && null != payload.messageIds && !TextUtils.isEmpty(key)
                        && !TextUtils.isEmpty(payload.chatId)) {
                    if (key.equals(payload.chatId)) {
                        for (long messageId : payload.messageIds) {
                            // 遍历副本，删除时会修改 allItems
                            List<MultiItemBean<BaseShow>> origins = new ArrayList<>(allItems);
                            for (MultiItemBean<BaseShow> origin : origins) {
                                if (origin.getData() == null) continue;
                                DefaultImplMessage defaultImplMessage = origin.getData().getDefaultImplMessage();
                                if (defaultImplMessage != null) {
                                    if (messageId == defaultImplMessage.getMsgServerId()) {
                                        removeByKey((String) defaultImplMessage.getKey());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onObserverException(String msg) {

            }
        };
        EventBus.getInstance().subscribe(MessageEventData.MessageIdList.class.getName(),
                logTag, false, eventCallback);
        // The list must be set up before loadIfVisible, since loading requires viewInitialized.
        initRecyclerView();
        loadIfVisible();
        return rootView;
    }


    /**
     * Releases play listeners, cancels the search, and clears the shared browser listener only
     * while it is still this fragment's own, so a listener set by another screen stays.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adapter != null) {
            adapter.releasePlayListeners();
        }
        if (searchTask != null) {
            searchTask.cancel();
        }
        // 处理 mediaBrowseListener 的清理
        if (mediaBrowseListener != null && MediaBrowserManager.getInstance().getListener() == mediaBrowseListener) {
            MediaBrowserManager.getInstance().setListener(null);
        }
        releaseAdapter();
    }

    @Override
    public void onDestroyView() {
        // Removes the subscription made in onCreateView under the same tag, so destroyed views
        // stop receiving removal events.
        EventBus.getInstance().unsubscribe(MessageEventData.MessageIdList.class.getName(),
                logTag);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a permission change made while paused is applied to video
        // mode on return.
        int checkSelfPermission = ContextCompat.checkSelfPermission(ApplicationUtil.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        ImageBrowseState.getInstance().setVideoMode(checkSelfPermission == PackageManager.PERMISSION_GRANTED ? true : false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible tries to load; loadIfVisible ignores the call while hidden.
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        loadIfVisible();
    }


    /**
     * Runs on the background thread of loadAllMedia; resets the cursor, queries all file messages
     * of the dialog and logs the time of the query and of the build.
     */
    protected List<MultiItemBean<BaseShow>> queryMediaList(long selfId, String dialogId) {


        long time = System.currentTimeMillis();
        loadCursor = 0L;
        List<DefaultImplMessage> mediaList = MediaLoadManager.searchMediaMessages(logTag, selfId, dialogId, SearchApi.FtsMsgType.allFile);

        LogUtils.debug(logTag, "query db file use time:" + (System.currentTimeMillis() - time) + " ms");
        time = System.currentTimeMillis();
        ArrayList<MultiItemBean<BaseShow>> newItems = buildItems(mediaList);

        LogUtils.debug(logTag, "file init data use time:" + (System.currentTimeMillis() - time) + " ms");
        return newItems;
    }

    @Override
    @UiThread
    public boolean handleBack(boolean b) {
        // Walks the selection map; for each entry with data whose message is not an inner part of
        // a combined message, it posts the flagged event, drops the entry and removes its row.
        // Returns true when at least one entry was handled.
        boolean forward = false;
        Collection<MultiItemBean<BaseShow>> origins = orderedItems.values();
        Iterator<MultiItemBean<BaseShow>> iterator = origins.iterator();
        while (iterator.hasNext()) {
            MultiItemBean<BaseShow> origin = iterator.next();
            BaseShow data = origin.getData();
            if (data != null && !data.getDefaultImplMessage().isCombinedInnerMessage()) {
                AppEventPoster.postObjectEvent(CurrentUser.getUserId(), new MessageEventData.FlaggedMessage(b, data.getDefaultImplMessage()));
                // Removal goes through the iterator so the map can shrink during the walk;
                // combined inner messages stay selected.
                iterator.remove();
                removeShow(data);
                forward = true;
            }
        }
        refreshAdapterAsync();
        hostListener.refreshData();
        return forward;
    }
}
