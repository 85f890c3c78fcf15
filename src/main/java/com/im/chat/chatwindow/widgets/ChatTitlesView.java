/*
 * Builds and arranges the title bar of a chat screen. Depending on titleType, it adds a full chat
 * title, a simpler title or a subtitle, and it adds a ttl view later when one is needed.
 * setupTitles creates the children during construction and queries the conversation list with
 * conversationListener. That callback feeds onSessionTtlUpdate and setTtlTime, which adds the ttl
 * view lazily. onMeasure fixes the bar height at dp48, and onLayout centres the ttl view and title
 * as one row with the subtitle below. For one-to-one chats, an EventBus subscription drives
 * setUserStatus and is removed on detach with the same key; subclasses supply the status,
 * ttl-click and title-click behaviour.
 */
package com.im.chat.chatwindow.widgets;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowQRKeyword;
import com.zenlenix.utils.EventBus;
import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.widgets.panels.ChatEventLayout;
import com.im.chat.chatwindow.widgets.panels.PanelLifecycle;
import com.im.chat.chatwindow.widgets.panels.PanelLifecycleDispatcher;
import com.im.chat.chatwindow.widgets.title.ChatSimpleTitleView;
import com.im.chat.chatwindow.widgets.title.TitleSubView;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.observer.DialogChangeListeners;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;

import im.UserStatus;

public abstract class ChatTitlesView extends ChatEventLayout implements PanelLifecycle {
    private static final String TAG = "ChatTitlesView";
    /**
     * Method reference to onSessionTtlUpdate, kept in a field so the same listener goes to
     * queryConversationList and queryUnreadCount. Field initializers run after the super
     * constructor and before the constructor body, so it is already set when setupTitles runs.
     */
    private DialogChangeListeners.FailMessageListener conversationListener = this::onSessionTtlUpdate;

    /**
     * Text layout snapshot of the title, built only in setHideInfo when hideInfo changes; null
     * until then.
     */
    private Layout nameLayout;
    private final int chatType;
    private final int titleType;
    /**
     * Holds the status callback registered in initChatTitle; cleared on detach and on destroy.
     */
    private EventBus.EventCallback statusListener;
    private final RowQRKeyword keyword;
    private ChatTitleView chatTitle;
    private ChatSimpleTitleView simpleTitle;
    private TitleSubView subTitle;
    private ChatTtlView ttlView;
    /**
     * Last value applied by setHideInfo; it starts false, so a first call with false rebuilds
     * nothing.
     */
    private boolean hideInfo;

    public
    ChatTitlesView(Context context, @NonNull Conversation conversation, int chatType, int titleType, RowQRKeyword keyword) {
        this(context, null, conversation, chatType, titleType, keyword);
    }

    private
    ChatTitlesView(Context context,
                   AttributeSet attrs,
                   @NonNull Conversation conversation,
                   int chatType,
                   int titleType,
                   RowQRKeyword keyword) {
        super(context, attrs, conversation);
        // The fields must be assigned before setupTitles, which switches on titleType and hands
        // keyword to the simple title; calling it earlier would see titleType as 0.
        this.keyword = keyword;
        this.chatType = chatType;
        this.titleType = titleType;
        setupTitles(chatType);
    }

    private void
    initChatTitle() {
        chatTitle = new ChatTitleView(getContext(), R.style.title_main_16, true, conversation);
        chatTitle.setGravity(Gravity.CENTER);
        // When the title reports that its name is ready, onTitleClick is invoked.
        chatTitle.setDelegate(new ChatTitleView.ChatTitleDelegate() {
            @Override
            public void onNameReady() {

                onTitleClick();
            }
        });
        addView(chatTitle, new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // One-to-one chats only: seed the status from the contact cache, then follow live updates.
        if (!conversation.isGroupChat()) {
            long readTime = conversation.getReadTime();
            long uid = conversation.getUserId();
            // The contact is looked up by conversation.getReadTime(), the same value that prefixes
            // the EventBus key below. A missing contact leaves the status unset until an event
            // arrives. setUserStatus is abstract and runs here during construction, before the
            // subclass's own field initializers.
            ContactBean contactBean = ContactManager.getInstance(uid).getContactByUserId(readTime);
            if (contactBean != null) {
                setUserStatus(contactBean.getUserStatus());
            }
            // The subscription key is getReadTime() plus a fixed suffix; onDetachedFromWindow
            // unsubscribes with the identical string and TAG, so the two must stay in step.
            EventBus.getInstance().subscribe(conversation.getReadTime() + "-CTT-UPDT-USER-STATUS", TAG, false,
                    statusListener = new EventBus.EventCallback() {
                        @Override
                        public void onEvent(EventBus.Event event) throws InterruptedException {
                            // Events whose delay field differs from this conversation's user id
                            // are ignored, and null payloads are skipped.
                            if (event.delay != conversation.getUserId()) return;
                            ContactBean dc = (ContactBean) event.payload;
                            if (dc != null) {
                                setUserStatus(dc.getUserStatus());
                            }
                        }

                        @Override
                        public void onObserverException(String message) {

                        }
                    });
        }

        // The result arrives through conversationListener, that is onSessionTtlUpdate, which may
        // create the ttl view.
        ConversationRouter.getInstance(CurrentUser.getUserId()).queryConversationList(conversation.getPreviewNameOrDialogId(), false, conversationListener);
    }

    private void
    initSimpleTitle(int titleType) {
        simpleTitle = new ChatSimpleTitleView(getContext());
        simpleTitle.setQRKeyword(keyword);
        simpleTitle.setTitleType(titleType);
        addView(simpleTitle);

        // Simple titles request the same conversation data, so they can also receive a ttl view
        // unless titleType is 1 or 3.
        ConversationRouter.getInstance(CurrentUser.getUserId()).queryConversationList(conversation.getPreviewNameOrDialogId(), false, conversationListener);
    }

    /**
     * Called with the contact's status at setup and on each matching status event; for group chats
     * this class never calls it.
     */
    protected abstract void
    setUserStatus(UserStatus userStatus);

    /**
     * Invoked by the ttl view's debounced click listener.
     */
    protected abstract void
    onTtlClick();

    /**
     * Invoked from the chat title's onNameReady delegate callback.
     */
    protected abstract void
    onTitleClick();

    /**
     * Stores the count as the conversation's unread mention count and also passes it on as the ttl
     * time, so one number drives both.
     */
    private void
    onSessionTtlUpdate(String tag, int msgCount) {
        conversation.setUnreadMentionCount(msgCount);
        setTtlTime(msgCount);
    }

    private void
    initSubTitle() {
        subTitle = new TitleSubView(getContext(), conversation, chatType, titleType);
        addView(subTitle);
    }

    public void
    setupTitles(int chatType) {
        // Clears every child and rebuilds according to the field titleType. Types 0, 6 and 8 give
        // a chat title plus subtitle; 1, 2, 3, 5 and 7 give a simple title plus subtitle; 4 gives
        // the chat title alone; any other value leaves the bar empty.
        removeAllViews();
        switch (titleType) {
            case 0:
            case 6:
            case 8:
                this.initChatTitle();
                this.initSubTitle();
                break;
            case 1:
            case 2:
            case 3:
            case 5:
            case 7:
                initSimpleTitle(titleType);
                initSubTitle();
                break;
            case 4:
                this.initChatTitle();
                break;
        }
    }

    // The ttl icon and the title are centered as one row, the sub title is centered below them
    @Override
    protected void
    onLayout(boolean changed, int l, int t, int r, int b) {
        int sumW = 0;
        int subH = 0;
        if (subTitle != null && subTitle.getVisibility() == View.VISIBLE) {
            subH = subTitle.getMeasuredHeight();
        }

        int ctH = 0;
        if (chatTitle != null && chatTitle.getVisibility() == View.VISIBLE) {
            ctH = chatTitle.getMeasuredHeight();
        }
        int simpleH = 0;
        if (simpleTitle != null && simpleTitle.getVisibility() == View.VISIBLE) {
            simpleH = simpleTitle.getMeasuredHeight();
        }
        // Vertical start that centres the stacked titles; only VISIBLE children count toward the
        // heights. Example: height 144, chat title 60 and subtitle 40 give (144 - 60 - 0 - 40) / 2
        // = 22, so the title spans 22 to 82 and the subtitle 82 to 122.
        int chatTitleTop = (getMeasuredHeight() - ctH - subH - simpleH) / 2;


        // Row width is the ttl width plus a dp4 gap, plus the title widths. INVISIBLE titles still
        // count here because only GONE is excluded.
        if (ttlView != null && ttlView.getVisibility() == View.VISIBLE) {
            sumW += ttlView.getMeasuredWidth() + BaseLayout.getDimenPx(R.dimen.dp_4);
        }
        if (chatTitle != null && chatTitle.getVisibility() != View.GONE) {
            sumW += chatTitle.getMeasuredWidth();
        }
        if (simpleTitle != null && simpleTitle.getVisibility() != View.GONE) {
            sumW += simpleTitle.getMeasuredWidth();
        }
        // Left edge of the centred row. Example: width 1000, ttl 40, gap 8 and title 300 give
        // (1000 - 348) / 2 = 326; the ttl spans 326 to 366 and the title starts at 374.
        sumW = (getMeasuredWidth() - sumW) / 2;

        if (ttlView != null && ttlView.getVisibility() == View.VISIBLE) {
            // The ttl view is centred in the height left after the subtitle, not against the
            // title's own height.
            int ttvTop = (getMeasuredHeight() - ttlView.getMeasuredHeight() - subH) / 2;
            ttlView.layout(sumW, ttvTop, sumW + ttlView.getMeasuredWidth(), ttvTop + ttlView.getMeasuredHeight());
            sumW += ttlView.getMeasuredWidth() + BaseLayout.getDimenPx(R.dimen.dp_4);
        }

        if (simpleTitle != null && simpleTitle.getVisibility() != View.GONE) {
            simpleTitle.layout(sumW, chatTitleTop, sumW + simpleTitle.getMeasuredWidth(), chatTitleTop + simpleTitle.getMeasuredHeight());
            // Advance the top so that a chat title, if also present, stacks beneath the simple
            // title.
            chatTitleTop += simpleTitle.getMeasuredHeight();
        }


        if (chatTitle != null && chatTitle.getVisibility() != View.GONE) {
            chatTitle.layout(sumW, chatTitleTop, sumW + chatTitle.getMeasuredWidth(), chatTitleTop + chatTitle.getMeasuredHeight());
            chatTitleTop += chatTitle.getMeasuredHeight();
        }

        {
            if (subTitle != null && subTitle.getVisibility() == View.VISIBLE) {
                // The subtitle ignores the row position and is centred on its own width.
                sumW = (getMeasuredWidth() - subTitle.getMeasuredWidth()) / 2;
                subTitle.layout(sumW, chatTitleTop, sumW + subTitle.getMeasuredWidth(), chatTitleTop + subTitle.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void
    onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ttlView != null && ttlView.getVisibility() != View.GONE) {
            measureChild(ttlView, widthMeasureSpec, heightMeasureSpec);
        }

        if (chatTitle != null && chatTitle.getVisibility() != View.GONE) {
            int myMsp = widthMeasureSpec;
            // When a ttl view exists, the chat title is capped to the remaining width. Example:
            // width 1000, ttl 40 and a dp12 of 24 give AT_MOST 936.
            if (ttlView != null) {
                myMsp = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - ttlView.getMeasuredWidth() - BaseLayout.getDp12(), MeasureSpec.AT_MOST);
            }
            measureChild(chatTitle, myMsp, heightMeasureSpec);
        }

        if (simpleTitle != null && simpleTitle.getVisibility() != View.GONE) {
            measureChild(simpleTitle, widthMeasureSpec, heightMeasureSpec);
        }

        {
            if (subTitle != null && subTitle.getVisibility() != View.GONE) {
                // The subtitle is measured at exactly the full available width.
                measureChild(subTitle, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }

        // Height is always dp48 whatever heightMeasureSpec asks; width takes the spec's size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), BaseLayout.getDp48());
    }

    @Override
    public void
    onStart() {
        PanelLifecycleDispatcher.dispatchPause(this);
    }

    @Override
    public void
    onResume() {
        // Does nothing without a conversation; otherwise it forwards resume to every child that
        // implements PanelLifecycle.
        if (conversation == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PanelLifecycle) ((PanelLifecycle) child).onResume();
        }
    }

    @Override
    public void
    onPause() {
    }

    @Override
    public void
    onStop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Stop reaches only children that are not GONE, while resume reaches all of them.
            if (child.getVisibility() == View.GONE) continue;
            if (child instanceof PanelLifecycle) ((PanelLifecycle) child).onStop();
        }
    }

    @Override
    public void
    onDestroy() {
        // Only clears the references; EventBus unsubscription is done in onDetachedFromWindow.
        statusListener = null;
        conversationListener = null;
    }

    @Override
    protected void
    onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Same key as the subscribe call in initChatTitle; for group chats nothing was subscribed
        // under it.
        EventBus.getInstance().unsubscribe(conversation.getReadTime() + "-CTT-UPDT-USER-STATUS", TAG);
        statusListener = null;

        // The listener is handed to queryUnreadCount before it is nulled on the next line, so the
        // call still receives a live callback.
        ConversationRouter.getInstance(CurrentUser.getUserId()).queryUnreadCount(conversation.getNormalizedDialogId(), false, conversationListener);
        conversationListener = null;
    }

    public Layout
    getNameLayout() {
        return nameLayout;
    }

    public Pair2<Integer, Integer>
    getOffset() {
        // Position where the title's text starts, in the parent's coordinates: the title's left
        // offset plus this view's left, and its top plus this view's top. The chat title is
        // preferred; the result is null if setupTitles created neither title.
        if (chatTitle != null) {
            return Pair2.of(chatTitle.getLeftOffset() + getLeft(), chatTitle.getTop() + getTop());
        } else if (simpleTitle != null) {
            return Pair2.of(simpleTitle.getLeftOffset() + getLeft(), simpleTitle.getTop() + getTop());
        }
        return null;
    }

    public Pair2<Integer, Integer>
    getSubOffset() {
        // Same offset scheme for the subtitle's text; null when there is no subtitle, as with
        // titleType 4.
        if (subTitle != null) {
            return Pair2.of(subTitle.getTvTitleLeft() + getLeft(), subTitle.getTop() + getTop());
        }
        return null;
    }

    @Nullable
    public Layout
    getSubTitleNameLayout() {
        return subTitle != null ? subTitle.getTitleAnonymousViewLayout() : null;
    }

    public String
    getTitle() {
        // Empty string when no title view exists.
        String title = "";
        if (chatTitle != null) {
            title = chatTitle.getText().toString();
        } else if (simpleTitle != null) {
            title = simpleTitle.getTitle();
        }
        return title;
    }

    public void
    setTtlTime(long time) {
        // Title types 1 and 3 never get a ttl view.
        if (titleType == 1 || titleType == 3) {
            return;
        }
        // The view is created on the first call and later calls only rebind it; its clicks are
        // debounced and routed to onTtlClick.
        if (ttlView == null) {
            ttlView = new ChatTtlView(getContext(), true);
            addView(ttlView);
            ttlView.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    onTtlClick();
                }
            });
        }
        // The long is cast to int for TtlInfo, which keeps only its low 32 bits.
        ttlView.bindModel(new ChatTtlView.TtlInfo((int) time));
    }

    public void
    setHideInfo(boolean hideInfo) {
        // The subtitle receives every value, even repeated ones; the rest only runs when the value
        // changes.
        if (subTitle != null) {
            subTitle.setHideInfo(hideInfo);
        }
        if (this.hideInfo == hideInfo) return;
        TextLayoutBuilder builder = null;

        if (chatTitle != null) {
            // Snapshot of the chat title's current text, size and colours at its measured width.
            // This needs the title text to already have a Layout; otherwise the simple title
            // supplies its own builder.
            builder = new TextLayoutBuilder()
                    .setTextSize((int) chatTitle.titleText.getTextSize())
                    .setText(chatTitle.titleText.getLayout().getText())
                    .setTextColor(chatTitle.titleText.getTextColors())
                    .setWidth(chatTitle.getMeasuredWidth(), 2);
        } else if (simpleTitle != null) {
            builder = simpleTitle.getTextLayout();
        }

        nameLayout = builder.build();
        this.hideInfo = hideInfo;
    }

    public void
    refreshSubTitle() {
        // Only a visible subtitle is refreshed.
        if (subTitle != null && subTitle.getVisibility() == View.VISIBLE) {
            this.subTitle.refreshConversationStatus();
        }
    }
}
