/*
 * A search bar for chat media history: a keyword field plus a person-filter icon and a
 * calendar-filter icon. Clicks and text events become calls on a MediaSearchHelper, which runs
 * either a contact search or a message search. An optional date range and a picked contact narrow
 * the search. A result list is created lazily for picking a contact, and its visibility is
 * reported through SearchStateListener. The owner must call setMediaSearchHelper,
 * setCalendarHelper and setDialogID before the icons are used, because ensureResultList,
 * onCalendarIconClick and resetAllFilters dereference these without checks.
 */
package com.im.chat.chathistorycontent;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.PhotoBean;
import com.im.chat.recent.ConversationRouter;
import com.im.common.calendar.CalendarData;
import com.im.common.calendar.CalendarDataHelper;
import com.im.common.calendar.CalendarSelection;
import com.im.common.util.ViewUtils;
import com.im.main.CurrentUser;
import com.im.search.chat.SearchResultItem;
import com.im.setting.manager.SettingManager;

import java.util.Calendar;
import java.util.List;

public class MediaSearchView extends FrameLayout {
    private static final String TAG = "MediaSearchView";
    private MediaSearchEditText searchEditText;
    private MediaSearchList resultList;
    private MediaSearchList.ResultAdapter resultAdapter;
    private ImageView personIcon;
    private ImageView calendarIcon;
    /**
     * personFilterOn follows the person icon's toggled state. personSearchActive is true while the
     * contact list is being browsed. skipNextSearch swallows exactly one onSearch callback.
     * searchPaused blocks onSearch between resetAllFilters and resumeSearch.
     * disallowInterceptOnTouch only takes effect for lists built by rebuildResultList.
     */
    private boolean personFilterOn, personSearchActive, calendarFilterOn, skipNextSearch, disallowInterceptOnTouch, searchPaused, anonymousGroup;//是否过滤了用户
    private boolean nestedScrollingDisabled;
    private boolean isTopicPage;
    private String dialogId;
    private SearchStateListener delegate;//改变搜索界面的状态
    private MediaSearchHelper searchHelper;//搜索结果的辅助类
    private CalendarDataHelper calendarHelper;
    /**
     * Kept so the calendar dialog reopens with the previous selection; onClear and resetAllFilters
     * null it.
     */
    private CalendarSelection selectedDateRange;
    /**
     * These keep their last values when a selection carries neither a full range nor a day, and
     * are then passed to the helper again.
     */
    private Calendar startDate, endDate;


    /**
     * Called with true and the result list when contact results should be shown, and with false
     * and null when the picker should be hidden.
     */
    public interface SearchStateListener {
        void onSearchStateChanged(boolean isSearching, RecyclerView listView);
    }

    public MediaSearchView(Context context) {
        super(context);
        initViews();
    }

    public MediaSearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MediaSearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Builds one horizontal row with the field taking all spare width (weight 1, width 0),
     * followed by the two icons. The row is 42dp tall with 15dp left and 8dp top margins, and the
     * listeners are wired last.
     */
    private void initViews() {
        searchEditText = new MediaSearchEditText(getContext());
        personIcon = new ImageView(getContext());
        calendarIcon = new ImageView(getContext());

        LinearLayout contentLayout = new LinearLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ApplicationUtil.getDimensionInt(R.dimen.dp_42));
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = ApplicationUtil.getDimensionInt(R.dimen.dp_4);
        contentLayout.setPadding(0, padding, 0, padding);
        params.setMargins(ApplicationUtil.getDimensionInt(R.dimen.dp_15),
                ApplicationUtil.getDimensionInt(R.dimen.dp_8),
                0,
                0
        );

        //左侧editText
        LinearLayout.LayoutParams editLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        editLayoutParams.weight = 1;
        contentLayout.addView(searchEditText, editLayoutParams);

        //右侧icon
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        personIcon.setImageResource(R.drawable.media_search_person);
        personIcon.setPadding(ApplicationUtil.getDimensionInt(R.dimen.dp_15), 0, ApplicationUtil.getDimensionInt(R.dimen.dp_7), 0);
        calendarIcon.setImageResource(R.drawable.media_search_calendar);
        calendarIcon.setPadding(ApplicationUtil.getDimensionInt(R.dimen.dp_8), 0, ApplicationUtil.getDimensionInt(R.dimen.dp_15), 0);

        contentLayout.addView(personIcon, ivParams);
        contentLayout.addView(calendarIcon, ivParams);

        addView(contentLayout, params);
        bindListeners();
    }

    /**
     * Creates the list and its adapter only once, on first use. The adapter captures dialogId,
     * anonymousGroup and searchHelper.isGroupChat() at that moment, so those setters must run
     * before the first person-icon click.
     */
    private void ensureResultList() {
        if (resultList == null) {
            resultList = new MediaSearchList(getContext()) {
                @Override
                public boolean dispatchTouchEvent(MotionEvent ev) {
                    // On ACTION_DOWN the list asks its parents not to intercept the gesture, so an
                    // enclosing scroller cannot take the drag away from the list.
                    if (disallowInterceptOnTouch && ev.getAction() == MotionEvent.ACTION_DOWN) {
                        requestDisallowInterceptTouchEvent(true);
                    }
                    return super.dispatchTouchEvent(ev);
                }
            };
            resultAdapter = new MediaSearchList.ResultAdapter(getContext(), dialogId, null, anonymousGroup, searchHelper.isGroupChat());
            if (nestedScrollingDisabled) {
                resultList.setNestedScrollingEnabled(false);
            }
            resultList.setBackgroundResource(R.drawable.bg_dialog_top);
            resultList.setLayoutManager(new LinearLayoutManager(getContext()));
            resultList.setAdapter(resultAdapter);
            resultAdapter.setOnItemClickListener((view, item, position) -> onResultItemClick(view, item, position));
        }
    }

    private void bindListeners() {
        personIcon.setOnClickListener(v -> onPersonIconClick(v));
        calendarIcon.setOnClickListener(v -> onCalendarIconClick(v));

        searchEditText.setDelegate(new MediaSearchEditText.SearchDelegate() {
            @Override
            public void onDelete() {
                doSearch();
            }

            @Override
            public void onSearch() {
                // While personSearchActive is set, an empty keyword is ignored, so the contact
                // list from startContactSearch("") is not replaced. A non-empty keyword, or any
                // keyword outside person search, searches and clears both one-shot flags.
                if (!searchPaused && (!TextUtils.isEmpty(searchEditText.getSearchKeyword()) || !personSearchActive)) {
                    // skipNextSearch is set by selectMessage, which has already searched, so this
                    // callback only resets the flags.
                    if (!skipNextSearch) {
                        doSearch();
                    }
                    personSearchActive = false;
                    skipNextSearch = false;
                }
            }

            @Override
            public void onSearchSubmit() {

            }
        });
    }

    private void onResultItemClick(View view, SearchResultItem item, int position) {
        selectMessage(item);
    }

    private void onPersonIconClick(View view) {
        // Toggle: turning the filter off restores the icon tint, hides the picker and drops the
        // picked contact. Turning it on tints the icon with the theme colour, shows the lazily
        // built list and lists all contacts with an empty keyword. Both branches end in
        // toggleSearch.
        if (personFilterOn) {
            ViewUtils.setImageTint(personIcon, Integer.MAX_VALUE);
            personFilterOn = false;
            if (delegate != null) {
                delegate.onSearchStateChanged(false, null);
            }
            searchEditText.setContactGroupMember(null);
            personSearchActive = false;
        } else {
            ViewUtils.setImageTint(personIcon, SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
            personFilterOn = true;

            ensureResultList();//先懒加载
            if (delegate != null) {
                delegate.onSearchStateChanged(true, resultList);
            }
            if (searchHelper != null) {
                searchHelper.startContactSearch("");
            }
            personSearchActive = true;
            searchEditText.setText("");
        }
        searchEditText.toggleSearch();
    }

    private void onCalendarIconClick(View view) {
        calendarHelper.setDialogLoading(true);
        // 话题页面之外, 按会话类型决定日历的显示方式
        Conversation conversation = !isTopicPage ? ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(dialogId, true) : null;
        boolean betweenMonth = conversation == null || !conversation.isTopicCategoryDialog();
        calendarHelper.showDialog((AppCompatActivity) getContext(), System.currentTimeMillis(), selectedDateRange, new CalendarDataHelper.OnCalendarSelectListener() {
            @Override
            public void onSelect(@Nullable CalendarData.CalendarDay selectedDate, @Nullable CalendarSelection dateRange) {
                selectedDateRange = dateRange;
                ViewUtils.setImageTint(calendarIcon, SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
                calendarFilterOn = true;
                // A range with both ends wins. A single day gives startDate == endDate; for
                // example, picking one day searches just that day. The icon is marked active even
                // when neither value is present.
                if (dateRange != null && dateRange.getStartDay() != null && dateRange.getEndDay() != null) {
                    startDate = dateRange.getStartDay().getCalendar();
                    endDate = dateRange.getEndDay().getCalendar();
                } else if (selectedDate != null) {
                    startDate = selectedDate.getCalendar();
                    endDate = startDate;
                }
                if (searchHelper != null) {
                    searchHelper.setDateRange(startDate, endDate);
                }
                doSearch();
            }

            // Clearing resets the tint and the range both here and in the helper before searching
            // again without a date limit.
            @Override
            public void onClear() {
                ViewUtils.setImageTint(calendarIcon, Integer.MAX_VALUE);
                calendarFilterOn = false;
                if (searchHelper != null) {
                    searchHelper.setDateRange(null, null);
                }
                selectedDateRange = null;
                doSearch();
            }
        }, false, betweenMonth);
    }

    private void doSearch() {
        search(false);
    }

    /**
     * doSearch passes immediately=false and searchImmediately passes true; the helper always
     * receives the inverse as its second argument. The picked contact is pushed to the helper
     * first, so every branch filters by it.
     */
    private void search(boolean immediately) {
        if (searchHelper == null) {
            LogUtils.warn(TAG, "doSearch error mediaSearchHelper == null");
            return;
        }
        searchHelper.setFilterProvider(searchEditText.getContactGroupMember());
        // With the search field visible, a completed contact choice means the keyword searches
        // messages; otherwise it is still narrowing contacts.
        if (searchEditText.isSearchVisible()) {
            if (searchEditText.isSearchContactCompleted()) {
                String searchKeyword = searchEditText.getSearchKeyword();
                if (searchHelper != null) {
                    searchHelper.startMsgSearch(searchKeyword, !immediately);
                }
            } else {
                if (searchHelper != null) {
                    searchHelper.startContactSearch(searchEditText.getSearchKeyword());
                }
            }
        } else {
            if (searchHelper != null) {
                String searchKeyword = searchEditText.getSearchKeyword();
                // With the field hidden, an empty keyword searches messages only when a person or
                // date filter is on. For example, a calendar filter with no text lists every
                // message in that range. With no filter at all, the running search is cancelled
                // instead.
                if (TextUtils.isEmpty(searchKeyword)) {
                    if (personFilterOn || calendarFilterOn) {
                        searchHelper.startMsgSearch(searchKeyword, !immediately);
                    } else {
                        if (searchHelper != null) {
                            searchHelper.setCancelled(true);
                        }
                    }
                } else {
                    searchHelper.startMsgSearch(searchKeyword, !immediately);
                }
            }
        }
    }

    /**
     * When the field is visible, an item whose isEmpty() is true is taken as a contact pick. The
     * item becomes a PhotoBean filter holding the member uid string and show name in group chats,
     * or the contact uid and display name otherwise. The picker is then hidden and doSearch runs
     * once with that filter.
     */
    private void selectMessage(SearchResultItem item) {
        if (item == null) {
            return;
        }
        if (searchEditText.isSearchVisible()) {
            if (item.isEmpty()) {
                personSearchActive = false;
                // Set so the onSearch callback that follows does not run a second search.
                skipNextSearch = true;
                PhotoBean bean = new PhotoBean();
                if (searchHelper.isGroupChat()) {
                    bean.setPath(String.valueOf(item.getUidStr()));
                    bean.setName(item.getShowName());
                } else {
                    bean.setPath(String.valueOf(item.getContactUid()));
                    bean.setName(item.getDisplayName());
                }
                searchEditText.setContactGroupMember(bean);
                searchHelper.setFilterProvider(bean);
                if (delegate != null) {
                    delegate.onSearchStateChanged(false, null);
                }
            }
        }
        doSearch();//重新进行一次搜索
    }

    /**
     * Reports the helper's hasMore(), and false when no helper is set.
     */
    public boolean hasSearchResults() {
        return searchHelper != null ? searchHelper.hasMore() : false;
    }

    /**
     * True when any filter is on or the field holds a non-empty keyword; a null field counts as no
     * keyword.
     */
    public boolean hasSearchCondition() {
        if (personFilterOn || calendarFilterOn) {
            return true;
        }
        if (searchEditText == null || TextUtils.isEmpty(searchEditText.getSearchKeyword())) {
            return false;
        }
        return true;
    }

    public void resumeSearch() {
        searchPaused = false;
    }

    /**
     * Discards the current list and adapter, then builds new ones whose touches are never
     * intercepted by parents and whose nested scrolling is off. Items set on the old adapter are
     * not carried over.
     */
    public void rebuildResultList() {
        disallowInterceptOnTouch = true;
        nestedScrollingDisabled = true;
        resultList = null;
        ensureResultList();
    }

    public void clearSearchInput() {
        searchEditText.showKeyboard();
    }

    /**
     * Stored for an adapter created later, and applied at once to an existing one.
     */
    public void setAnonymousGroup(boolean group) {
        anonymousGroup = group;
        if (resultAdapter != null) {
            resultAdapter.setAllSelectable(group);
        }
    }

    public void setCalendarHelper(CalendarDataHelper helper) {
        calendarHelper = helper;
    }

    /**
     * Items are dropped when no adapter exists yet, that is, before the person icon or
     * rebuildResultList has built the list.
     */
    public void setDataList(List<SearchResultItem> dataList) {
        if (resultAdapter != null) {
            resultAdapter.setItems(dataList);
            resultAdapter.notifyDataSetChanged();//刷新界面
            if (delegate != null) {
                delegate.onSearchStateChanged(true, resultList);
            }
        }
    }

    public void setDelegate(SearchStateListener delegate) {
        this.delegate = delegate;
    }

    public void setDialogID(String dialogID) {
        this.dialogId = dialogID;
    }

    public void setIsTopicPage(boolean isTopicPage) {
        this.isTopicPage = isTopicPage;
    }

    public void setMediaSearchHelper(MediaSearchHelper mediaSearchHelper) {
        this.searchHelper = mediaSearchHelper;
    }

    public void setPersonIconShow(boolean visible) {
        if (personIcon != null) {
            personIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 恢复人员过滤项状态
     */
    public void resetPersonFilter() {
        if (personFilterOn) {
            ViewUtils.setImageTint(personIcon, Integer.MAX_VALUE);
            personFilterOn = false;
            if (delegate != null) {
                delegate.onSearchStateChanged(false, null);
            }
            searchEditText.setContactGroupMember(null);
            personSearchActive = false;
            searchEditText.toggleSearch();
        }
    }

    /**
     * Sets searchPaused, so text changes caused by the reset do not start searches until
     * resumeSearch is called. The person filter is cleared, or else the keyword. The date filter
     * is cleared and the calendar helper released. The helper's tab state map is always emptied,
     * and if anything was cleared the running search is cancelled rather than rerun.
     */
    public void resetAllFilters() {
        searchPaused = true;
        boolean shouldSearch = false;
        if (personFilterOn) {
            ViewUtils.setImageTint(personIcon, Integer.MAX_VALUE);
            personFilterOn = false;
            if (delegate != null) {
                delegate.onSearchStateChanged(false, null);
            }
            searchEditText.toggleSearch();
            searchEditText.setContactGroupMember(null);
            personSearchActive = false;
            shouldSearch = true;
        } else if (!TextUtils.isEmpty(searchEditText.getSearchKeyword())) {
            searchEditText.setText("");
            shouldSearch = true;
        }
        if (calendarFilterOn) {
            ViewUtils.setImageTint(calendarIcon, Integer.MAX_VALUE);
            calendarFilterOn = false;
            selectedDateRange = null;
            if (calendarHelper != null) {
                calendarHelper.release();
            }
            if (searchHelper != null) {
                searchHelper.setDateRange(null, null);
            }
            shouldSearch = true;
        }
        searchHelper.clearStateMap();//清空了tab的状态
        if (shouldSearch) {
            searchHelper.setCancelled(true);
        }
    }

    @UiThread
    public void searchImmediately() {
        search(true);
    }

    public void dismissInput() {
        searchEditText.hideKeyboard();
    }
}
