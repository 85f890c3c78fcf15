/*
 * Drives navigation through in-chat search results: calendar, contact and type buttons on the
 * left, a centred counter or keyword text, up and down arrows on the right, and a bottom spacer
 * whose height follows the soft keyboard. Search state lives in the ChatSearchManager. The panel
 * reacts to SearchPanelListener callbacks by refreshing the counter, the arrows and how the
 * counter responds to clicks, while subclasses supply navigateTo and jumpToMessage. When the
 * manager reports its index as enabled, the calendar and type buttons, and the contact button when
 * it goes through toggleContactSearch, only call notifyListChanged. Attaching subscribes to an
 * indexing-progress EventBus topic, detaching unsubscribes, and onDestroy releases helpers and the
 * layout listener.
 */
package com.im.chat.chatwindow.widgets.panels;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.BaseCardView;
import androidx.core.content.ContextCompat;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.search.SearchApi;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.im.R;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.recent.ConversationRouter;
import com.im.common.calendar.CalendarData;
import com.im.common.calendar.CalendarDataHelper;
import com.im.common.calendar.CalendarSelection;
import com.im.common.dialog.BottomItemDialog;
import com.im.common.view.tintview.TintSelectImageView;
import com.im.main.CurrentUser;
import com.im.search.chat.ChatSearchManager;
import com.im.search.chat.SearchPanelListener;
import com.im.search.chat.SearchResultDialog;
import com.im.search.chat.SearchResultItem;
import com.im.setting.appearance.AppearanceHelper;
import com.lorrotor.utilities.BaseAndroidUtilities;

public abstract class ChatSearchNaviPanel extends BaseCardView
        implements SearchPanelListener, PanelLifecycle {

    /**
     * Every button and callback reads or changes search state through this manager, including
     * keyword, type filter, member mode and the result cursor.
     */
    private final ChatSearchManager searchParams;
    /**
     * Created in the constructor only when the index is disabled, otherwise on demand in
     * openCalendar, so it may be null; handleProgressEvent and onDestroy check for that.
     */
    private CalendarDataHelper calendarHelper;


    /**
     * Topmost ancestor, found once by attachLayoutListener; its visible frame is compared with its
     * height to find the keyboard.
     */
    private View scrollParent;
    /**
     * Zero while no keyboard is detected; onMeasure adds it to the panel height and onLayout
     * subtracts it before centring the buttons.
     */
    private int keyboardHeight;
    private ImageView upButton;
    private ImageView downButton;
    private TintSelectImageView calendarButton;
    private TintSelectImageView contactButton;
    private TintSelectImageView typeButton;
    private TextView countText;
    private View bottomView;
    private BottomItemDialog typeMenu;

    /**
     * Menu item index of the current type filter, -1 before any choice; showTypeMenu passes it to
     * setSelectedIndex.
     */
    private int searchType = -1;
    private String indexingKey;
    /**
     * Guards against a second subscription, because registerIndexingListener runs from both
     * initViews and onAttachedToWindow.
     */
    private boolean isIndexing;

    public ChatSearchNaviPanel(Context context,
                               String targetId,
                               ChatSearchManager searchParams) {
        super(context);
        this.searchParams = searchParams;
        keyboardHeight = 0;
        this.setRadius(0);
        this.setCardBackgroundColor(getResources().getColor(R.color.white));
        initViews(context);
        if(!searchParams.isIndexEnabled()){
            calendarHelper = new CalendarDataHelper(targetId);
        }
    }

    /**
     * Leaves member mode, resets the contact button, hides the counter and refreshes the arrows
     * through onTypeChanged(-1), then passes the current non-null type back to setSearchType after
     * the reload.
     */
    private void clearSearchState() {
        searchParams.reloadWithMode(false);
        contactButton.setSelected(false);
        contactButton.setImageResource(R.drawable.search_contact);

        onTypeChanged(-1);
        if(searchParams.getSearchType() != null) {
            searchParams.setSearchType(searchParams.getSearchType());
        }
    }

    // Tracks the soft keyboard height so the bottom spacer can follow it
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Keyboard height = parent height - visible frame bottom, minus the stable bottom
            // inset on API 23 and above; parent 2000, frame bottom 1200 and inset 100 give 700,
            // while frame bottom 1900 gives 0.
            Rect r = new Rect();
            scrollParent.getWindowVisibleDisplayFrame(r);
            int usableViewHeight = scrollParent.getHeight() - r.bottom;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int bottomInset = getRootWindowInsets().getStableInsetBottom();
                LogUtils.debug("ChatSearchNaviPanel", "stableInsetBottom = " + bottomInset);
                usableViewHeight -= bottomInset;
            }
            // Any result of 200 px or less counts as no keyboard.
            int newKeyboardHeight = usableViewHeight > 200 ? usableViewHeight : 0;
            if (keyboardHeight != newKeyboardHeight) {
                keyboardHeight = newKeyboardHeight;
                // Layout is requested only when the value changes, so the global layout this
                // causes calls the listener again without asking for another pass.
                bottomView.requestLayout();
            }
        }
    };

    /**
     * Climbs parents recursively until the parent is not a View and returns the topmost View; once
     * scrollParent is set, that value is returned at once.
     */
    private View findScrollParent(View view){
        if (scrollParent != null) {
            return scrollParent;
        }
        if (view.getParent() instanceof View) {
            return findScrollParent(((View)view.getParent()));
        }
        return view;
    }

    private void initViews(Context context) {
        calendarButton = new TintSelectImageView(context);
        calendarButton.setImageResource(R.drawable.calendar);
        calendarButton.setOnClickListener(this::onCalendarClick);
        calendarButton.setPadding(BaseLayout.getButtonPadding(), 0, BaseLayout.getButtonPadding(), 0);
        addView(calendarButton);

        contactButton = new TintSelectImageView(context);
        contactButton.setSelected(false);
        contactButton.setImageResource(R.drawable.search_contact);
        contactButton.setPadding(BaseLayout.getButtonPadding(), 0, BaseLayout.getButtonPadding(), 0);
        contactButton.setOnClickListener(this::onContactClick);

        // With an invalid conversation the button is never added and is set GONE, so measure and
        // layout skip it.
        if(searchParams.isConversationValid()) {
            addView(contactButton);
        }else {
            contactButton.setVisibility(GONE);
        }

        typeButton = new TintSelectImageView(context);
        typeButton.setImageResource(R.drawable.search_type);
        typeButton.setOnClickListener(this::onTypeClick);
        typeButton.setPadding(BaseLayout.getButtonPadding(), 0, BaseLayout.getButtonPadding(), 0);
        addView(typeButton);

        upButton = new ImageView(context);
        upButton.setImageResource(R.drawable.arrow_up_disable);
        upButton.setOnClickListener(this::onUpClick);
        upButton.setEnabled(false);
        upButton.setPadding(BaseLayout.getIconSize(), 0, BaseLayout.getArrowSpacing(), 0);
        addView(upButton);

        downButton = new ImageView(context);
        downButton.setImageResource(R.drawable.arrow_down_disable);
        downButton.setOnClickListener(this::onDownClick);
        downButton.setEnabled(false);
        downButton.setPadding( BaseLayout.getArrowSpacing(), 0,BaseLayout.getIconSize(), 0);
        addView(downButton);

        countText = new TextView(context);
        countText.setTextAppearance(context,R.style.title_font_prompt_15);
        countText.setGravity(Gravity.CENTER);
        countText.setOnClickListener(this::onCountClick);
        addView(countText);
        AppearanceHelper.setTextScale(countText, 1.0F);
        bottomView = new View(context);
        addView(bottomView);
        // Posted so that the ancestor walk runs from the queue rather than during construction.
        post(() -> {
            attachLayoutListener();
        });
        registerIndexingListener();
    }

    private void setTitleClickable(boolean isMemberMode) {
        countText.setClickable(!isMemberMode);
    }

    @Override
    public void onModeChanged(boolean memberMode) {
        // Posted to countText's queue, so the clickable state changes after the current work on
        // that thread.
        countText.post(() -> setTitleClickable(memberMode));
    }

    private void onCalendarClick(View v) {
        openCalendar();
    }

    private void onContactClick(View v) {
        toggleContactSearch();
    }

    private void onTypeClick(View v) {
        showTypeMenu();
    }

    private void onUpClick(View v) {
        navigatePrevious();
    }

    private void onDownClick(View v) {
        navigateNext();
    }

    private void onCountClick(View v) {
        new SearchResultDialog(getContext(), searchParams).show();
    }

    protected abstract void navigateTo(SearchResultItem result);
    protected abstract void jumpToMessage(long msgId);

    private void attachLayoutListener() {
        scrollParent = findScrollParent(this);
        scrollParent.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Static entry point for the event listener; rethrow lets the checked InterruptedException
     * from handleProgressEvent escape a method that declares none.
     */
    public static void dispatchProgressEvent(ChatSearchNaviPanel inst, EventBus.Event event) {
        try {
            inst.handleProgressEvent(event);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic erasure makes the cast unchecked, so the original throwable is thrown unchanged;
        // the RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    @Override
    public void onStart() {
        PanelLifecycleDispatcher.dispatchStart(this);
    }

    @Override
    public void onPause() {
        PanelLifecycleDispatcher.dispatchPause(this);
    }

    @Override
    public void onResume() {
        PanelLifecycleDispatcher.dispatchResume(this);
    }

    @Override
    public void onStop() {
        PanelLifecycleDispatcher.dispatchStop(this);
    }

    /**
     * Acts only in member mode; with the index disabled this reaches setContactSearch(false),
     * which clears member mode.
     */
    public void toggleContactSearchIfActive() {
        if (searchParams.isMemberMode()) {
            toggleContactSearch();
        }
    }

    public void resetTypeFilter() {
        searchParams.setSearchType(null);
        updateTypeButton(false, R.drawable.search_type);
        searchType = -1;
    }

    @Override
    public void onClose() {
        // Passing true re-enters member mode whatever the current mode, and selects the contact
        // button.
        setContactSearch(true);
    }

    private void handleProgressEvent(EventBus.Event event) throws InterruptedException {
        // The payload must be a Float; any value up to 1.0 reloads index state and, when the index
        // is off and a calendar helper exists, reloads the calendar data.
        float value = (Float) event.payload;
        if (value <= 1.0f) {
            searchParams.loadIndexState();
            if (!searchParams.isIndexEnabled() && calendarHelper != null) {
                calendarHelper.reload();
            }
        }
    }

    /**
     * Index is zero-based and shown one-based: index 4 with a total of 20 formats
     * current_and_total with 5 and 20; a negative index clears and hides the counter. The arrows
     * follow hasPrevious and hasNext either way.
     */
    @Override
    public void onTypeChanged(int index) {
        if (index >= 0) {
            long total = searchParams.getTotalCount();
            String text = getContext().getString(R.string.current_and_total, index + 1, total);
            countText.setText(text);
            countText.setVisibility(VISIBLE);
        } else {
            countText.setText("");
            countText.setVisibility(GONE);
        }

        if (searchParams.hasPrevious()) {
            upButton.setEnabled(true);
            upButton.setImageResource(R.drawable.arrow_up);
        } else {
            upButton.setEnabled(false);
            upButton.setImageResource(R.drawable.arrow_up_disable);
        }

        if (searchParams.hasNext()) {
            downButton.setEnabled(true);
            downButton.setImageResource(R.drawable.arrow_down);
        } else {
            downButton.setEnabled(false);
            downButton.setImageResource(R.drawable.arrow_down_disable);
        }
    }

    @Override
    public void onKeywordChanged(String query) {
        // The counter also shows the keyword, so a hidden counter is shown again first.
        if(countText.getVisibility() == GONE) {
            countText.setVisibility(VISIBLE);
        }
        countText.setText(query);
    }

    /**
     * Each select method stores the menu index and sets the matching FtsMsgType filter on the
     * manager before updating the type button's icon and selected state.
     */
    private void selectVoiceType(final Integer i) {
        searchType = i;
        searchParams.setSearchType(SearchApi.FtsMsgType.audio);
        updateTypeButton(true, R.drawable.icon_type_voice);
    }

    private void selectFileType(final Integer i){
        searchType = i;
        searchParams.setSearchType(SearchApi.FtsMsgType.allFile);
        updateTypeButton(true, R.drawable.icon_type_file);
    }

    private void selectMusicType(final Integer i){
        searchType = i;
        searchParams.setSearchType(SearchApi.FtsMsgType.allMusic);
        updateTypeButton(true, R.drawable.icon_type_music);

    }

    private void selectAllType(final Integer i) {
        searchType = i;
        searchParams.setSearchType(null);
        updateTypeButton(false, R.drawable.search_type);
        // Choosing all types clears the filter and also hides the counter and refreshes the
        // arrows.
        onTypeChanged(-1);
    }

    private void selectPhotoType(final Integer i){
        searchType = i;
        searchParams.setSearchType(SearchApi.FtsMsgType.allImage);
        updateTypeButton(true, R.drawable.icon_type_photo);
    }

    private void selectVideoType(final Integer i){
        searchType = i;
        searchParams.setSearchType(SearchApi.FtsMsgType.allVideo);
        updateTypeButton(true, R.drawable.icon_type_video);
    }

    /**
     * Ignored when the double-click guard reports a rapid repeat; a null next result means there
     * is nowhere to go.
     */
    private void navigateNext(){
        if(NoDoubleClickUtils.isDoubleClick()) {
            return;
        }

        NoDoubleClickUtils.isDoubleClick();
        SearchResultItem next = searchParams.nextResult();
        if (next == null){
            return;
        }
        navigateTo(next);
        // Refreshes the counter and arrows from the manager's offset after moving.
        onTypeChanged(searchParams.getCurrentOffset());
    }

    private void openCalendar() {
        // With the index enabled the calendar is not opened; only notifyListChanged is called.
        if (searchParams.isIndexEnabled()) {
            searchParams.notifyListChanged();
            return;
        }
        if (calendarHelper == null) {
            calendarHelper = new CalendarDataHelper(searchParams.getTargetId());
        }
        // Member mode, the keyword and the counter are all cleared before the dialog opens.
        clearSearchState();
        searchParams.setKeyword("");
        onTypeChanged(-1);
        // The context is cast to AppCompatActivity, so the panel must be created with such an
        // activity or this call throws.
        calendarHelper.showDialog(
                (AppCompatActivity) getContext(),
                0L, null, new CalendarDataHelper.OnCalendarSelectListener() {
                    @Override
                    public void onSelect(@Nullable CalendarData.CalendarDay data, @Nullable CalendarSelection selection) {
                        // Only a selected day that carries a message jumps, to its firstMsgId;
                        // clearing the selection does nothing.
                        if (data != null && data.getMessage() != null) {
                            jumpToMessage(data.getMessage().firstMsgId);
                        }
                    }

                    @Override
                    public void onClear() {

                    }
                });
    }

    private void navigatePrevious(){
        if(NoDoubleClickUtils.isDoubleClick()) {
            return;
        }

        NoDoubleClickUtils.isDoubleClick();
        SearchResultItem prev = searchParams.previousResult();
        if (prev == null){
            return;
        }
        final int position = searchParams.getCurrentOffset();
        // Asks for more results when more may exist and the position is within five of the loaded
        // count: 40 results and position 36 gives 36 >= 35, so loading starts.
        if (searchParams.hasMoreResults() && position >= searchParams.getResultCount() - 5) {
            searchParams.notifyLoading();
        }
        navigateTo(prev);
        onTypeChanged(searchParams.getCurrentOffset());
    }

    /**
     * The topic key joins the user ID with the conversation's preview name, or with the dialog ID
     * when no conversation is found; the subscriber ID appends the class name, and unregister uses
     * the same pair.
     */
    private void registerIndexingListener() {
        if (!isIndexing && searchParams.isIndexEnabled()) {
            isIndexing = true;
            String dialogId = searchParams.getTargetId();
            Conversation conv = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(searchParams.getTargetId(), true);
            String name = (conv != null) ? conv.getPreviewNameOrDialogId() : dialogId;
            indexingKey = "EVENT_CHAT_INDEXING_PROGRESS_" + CurrentUser.getUserId() + "_" + name;
            EventBus.getInstance().subscribe(indexingKey, indexingKey + getClass().getSimpleName(), false, new ChatSearchNaviEventListener(this));
        }
    }

    private void showTypeMenu() {
        if (searchParams.isIndexEnabled()) {
            searchParams.notifyListChanged();
            return;
        }
        // In member mode with no member or a uid of 0 or less, member mode is left before the menu
        // opens.
        if(searchParams.isMemberMode()) {
            if(searchParams.getCurrentMember() == null || searchParams.getCurrentMember().getUid() <= 0){
                clearSearchState();
            }
        }
        // Built once and reused; item IDs 0 to 5 match the indexes the select methods store in
        // searchType.
        if (typeMenu == null) {
            int color = ContextCompat.getColor(getContext(), R.color.title_font_main);
            int padding = getResources().getDimensionPixelSize(R.dimen.dp_16);
            typeMenu = new BottomItemDialog.Builder(getContext())
                    .add((new BottomItemDialog.Item(0, R.string.general_all_type, color, R.drawable.icon_type_all, this::selectAllType)).setGravity(Gravity.START))
                    .setPadding(padding)
                    .add((new BottomItemDialog.Item(1, R.string.reminder_photos, color, R.drawable.icon_type_photo, this::selectPhotoType)).setGravity(Gravity.START))
                    .setPadding(padding)
                    .add((new BottomItemDialog.Item(2, R.string.privacy_videos, color, R.drawable.icon_type_video, this::selectVideoType)).setGravity(Gravity.START))
                    .setPadding(padding)
                    .add((new BottomItemDialog.Item(3, R.string.setting_data_chat_file_voice, color, R.drawable.icon_type_voice, this::selectVoiceType)).setGravity(Gravity.START))
                    .setPadding(padding)
                    .add((new BottomItemDialog.Item(4, R.string.setting_storage_files, color, R.drawable.icon_type_file, this::selectFileType)).setGravity(Gravity.START))
                    .setPadding(padding)
                    .add((new BottomItemDialog.Item(5, R.string.local_file_music_name, color, R.drawable.icon_type_music, this::selectMusicType)).setGravity(Gravity.START))
                    .setPadding(padding)
                    .setHideCancel(true)
                    .create();
        }

        if (!typeMenu.isShowing()) {
            typeMenu.show();
        }

        // Marks the current filter each time the menu is shown; -1 before any choice.
        typeMenu.setSelectedIndex(searchType);
    }

    private void toggleContactSearch(){
        if(searchParams.isIndexEnabled()) {
            searchParams.notifyListChanged();
        }else {
            setContactSearch(false);
        }
    }

    /**
     * Enters member mode when reset is true or member mode is off; otherwise a second press clears
     * it.
     */
    private void setContactSearch(boolean reset) {
        if(reset || !searchParams.isMemberMode()){
            searchParams.reloadWithMode(true);
            contactButton.setImageResource(R.drawable.search_contact_select);
            contactButton.setSelected(true);
        }else {
            clearSearchState();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerIndexingListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterIndexingListener();
    }

    private void unregisterIndexingListener() {
        isIndexing = false;
        EventBus.getInstance().unsubscribe(indexingKey, indexingKey + getClass().getSimpleName());
    }

    private void updateTypeButton(boolean selected, int drawableRes) {
        typeButton.setImageResource(drawableRes);
        typeButton.setSelected(selected);
    }

    @Override
    public void onDestroy() {
        if (calendarHelper != null) {
            calendarHelper.release();
        }
        if (searchParams != null) {
            searchParams.release();
        }
        if (scrollParent != null) {
            scrollParent.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }

        // Puts the type button back to its unselected default icon.
        updateTypeButton(false, R.drawable.search_type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the bar height plus keyboardHeight; the arrows and the three left buttons
        // get exact square specs, and the counter is at most the maximum title width by one text
        // line plus two small paddings.
        int width = getMeasureSize(widthMeasureSpec);
        int height = BaseLayout.getBarHeight();
        int carSize = BaseLayout.getButtonSize();
        int arrSize = BaseLayout.getArrowSize();
        int textHeight = BaseLayout.getTextLineHeight()+BaseLayout.getSmallPadding()*2;
        int caSpec = MeasureSpec.makeMeasureSpec(carSize, MeasureSpec.EXACTLY);
        int arrSpec = MeasureSpec.makeMeasureSpec(arrSize, MeasureSpec.EXACTLY);
        View viewA = upButton;
        if(viewA != null && viewA.getVisibility() != GONE){
            measureChild(upButton, arrSpec, arrSpec);
        }
        viewA = downButton;
        if(viewA != null && viewA.getVisibility() != GONE){
            measureChild(downButton, arrSpec, arrSpec);
        }
        viewA = calendarButton;
        if(viewA != null && viewA.getVisibility() != GONE){
            measureChild(calendarButton, caSpec, caSpec);
        }
        viewA = contactButton;
        if(viewA != null && viewA.getVisibility() != GONE){
            measureChild(contactButton, caSpec, caSpec);
        }
        viewA = typeButton;
        if(viewA != null && viewA.getVisibility() != GONE){
            measureChild(typeButton, caSpec, caSpec);
        }
        viewA = countText;
        if(viewA != null && viewA.getVisibility() != GONE){
            int textWidthSpec = MeasureSpec.makeMeasureSpec(BaseLayout.getMaxTitleWidth(), MeasureSpec.AT_MOST);
            measureChild(countText, textWidthSpec, MeasureSpec.makeMeasureSpec(textHeight, MeasureSpec.EXACTLY));
        }
        viewA = bottomView;
        if(viewA != null && viewA.getVisibility() != GONE){
            int bottomHeightSpec = MeasureSpec.makeMeasureSpec(keyboardHeight, MeasureSpec.EXACTLY);
            // The spacer takes the panel's own width spec and exactly the keyboard height.
            measureChild(bottomView, widthMeasureSpec, bottomHeightSpec);
        }
        setMeasuredDimension(width,
                height + keyboardHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = BaseLayout.getStartOffset();
        int height = BaseAndroidUtilities.dp(39.0F);
        // Centring gap inside the bar area: a measured height of 56 plus the keyboard, less the
        // keyboard and 39dp, halves the rest, so buttons run from 0 to padding + 39dp.
        int padding = (getMeasuredHeight() - keyboardHeight - height) / 2;
        View viewA = calendarButton;
        if(viewA != null && viewA.getVisibility() != GONE){
            int thisWidth = viewA.getMeasuredWidth();
            // The left buttons are placed left to right from the start offset, each advancing the
            // running x by its measured width.
            viewA.layout(width, 0, width + thisWidth, padding + height);
            width += thisWidth;
        }
        viewA = contactButton;
        if(viewA != null && viewA.getVisibility() != GONE){
            int thisWidth = viewA.getMeasuredWidth();
            viewA.layout(width, 0,
                    width + calendarButton.getMeasuredWidth(),
                    padding + height);
            width += thisWidth;
        }
        viewA = typeButton;
        if(viewA != null && viewA.getVisibility() != GONE){
            viewA.layout(width, 0,
                    width + typeButton.getMeasuredWidth(),
                    padding + height);
        }
        viewA = countText;
        if(viewA != null && viewA.getVisibility() != GONE){
            int thisWidth = viewA.getMeasuredWidth();
            // The counter is centred horizontally and sits at the top.
            countText.layout((getMeasuredWidth() - thisWidth)/2, 0, (getMeasuredWidth() - thisWidth)/2 + thisWidth, countText.getMeasuredHeight());
        }
        viewA = downButton;
        if(viewA != null && viewA.getVisibility() != GONE){
            // The down arrow sits flush against the right edge, and the up arrow is placed
            // directly to its left.
            int thisWidth = getMeasuredWidth() - downButton.getMeasuredWidth();
            downButton.layout(thisWidth, 0,
                    thisWidth + downButton.getMeasuredWidth(), padding + height);
        }
        viewA = upButton;
        if(viewA != null && viewA.getVisibility() != GONE){
            upButton.layout(downButton.getLeft() - upButton.getMeasuredWidth(),
                    0,
                    downButton.getLeft(),
                    padding + height);
        }
        viewA = bottomView;
        if(viewA != null && viewA.getVisibility() != GONE){
            // The spacer is placed from b minus its measured height to b, so it fills the space
            // the keyboard covers.
            bottomView.layout(0, b - bottomView.getMeasuredHeight(),
                    bottomView.getMeasuredWidth(),
                    b);
        }
    }
}
