/*
 * Renders a chat screen's title row: a text view holding the conversation name with optional left
 * icons, and beside it a container with a "scam" label and a stacked badge image. On window
 * attach, refreshTitle resolves the name and registers event-bus, conversation and chat-info
 * listeners that call updateTitle or updateDrawables again; detach unregisters them. Names and
 * badges come either straight from local lookups or later from group and chat-info callbacks. The
 * custom onMeasure and onLayout place the label container right after the text and center the
 * shorter child vertically.
 */
package com.im.chat.chatwindow.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.event.EventHandler;
import com.im.R;
import com.im.chat.ChatInfoManager;
import com.im.chat.ChatInfoNotifier;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.group.model.IMTeam;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.chat.recent.observer.DialogChangeListeners;
import com.im.common.view.tintview.ShapeDrawables;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.contact.utils.ContactUtils;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Holds one Conversation for its whole life; each lookup and listener key below is derived from
 * that object's user id, read time and normalized dialog id.
 */
public class ChatTitleView extends LinearLayout {
    /**
     * Shared gap used as the text's compound-drawable padding, as the space between title and scam
     * container, and, halved, as the badge image's left margin when the scam label shows.
     */
    private final static int iconSpacing = BaseLayout.getDp8();
    private final String tag = ChatTitleView.class.getSimpleName();
    public ChatTextView titleText;
    /**
     * Assigned once in initViews and checked for null before each use by listeners that may fire
     * after detach.
     */
    protected Conversation sessionBean;
    private ChatTitleDelegate chatTitleDelegate;
    private ChatInfoManager.ChatInfoListener chatNameMonitorListener;
    private ImageView imageView;
    private EventActionManager.Observer suspiciousMonitor;
    private LinearLayout scamContainer;
    private TextView scamView;
    /**
     * The three conversation listeners ignore their arguments except the name listener; the two
     * flag listeners only re-run updateDrawables.
     */
    private DialogChangeListeners.TopicUnreadMutedListener unreadMutedListener = (dialogId, unreadChange) ->
            onTitleFlagChanged(dialogId, unreadChange);

    /**
     * Runs on each window attach; updateTitle(true) allows the asynchronous single-chat name fetch
     * that updateTitle(false) skips.
     */
    private void refreshTitle() {
        if (sessionBean == null) {
            return;
        }
        // The name is set before listeners are registered, so later events only overwrite an
        // already shown title.
        updateTitle(true);
        attachListeners();
    }

    private DialogChangeListeners.ArchiveListener flagChangeListener = (dialogId, flagChange) ->
            onFlagChanged(dialogId, flagChange);

    /**
     * Pushes the reported name straight into the title without any lookup.
     */
    private DialogChangeListeners.TopicNameListener topicNameListener = (dialogId, oldName) ->
            onUserNameChanged(dialogId, oldName);

    /**
     * The conversation must be non-null; initViews throws NullPointerException with "conversation
     * is null." otherwise.
     */
    public ChatTitleView(Context context, int style, boolean isGroupChat, Conversation conversationBean) {
        super(context);
        initViews(context, style, isGroupChat, conversationBean);
    }

    /**
     * Forwards a loaded name map to the given view.
     **/
    public static void onNameMapLoaded(ChatTitleView view, String userLogicId, Map map) {
        // Static entry so a callback holding only the view can deliver a name map; the work
        // happens in applyNameMap.
        view.applyNameMap(userLogicId, map);
    }

    /**
     * Rebuilds the left icon of the title and the badge row; group chats fill the badges
     * asynchronously from group info, single chats synchronously from cached user info.
     */
    private void updateDrawables() {
        // Nothing is redrawn when there is no conversation or when isMessageAvailable() is true,
        // leaving the current icons as they are.
        if (sessionBean == null || sessionBean.isMessageAvailable()) {
            return;
        }
        boolean isGroupMute = sessionBean.isMutedState();
        boolean anonymous = false;
        boolean isBot = false;
        if (sessionBean.isGroupChat()) {
            // A subscribe state of 2 marks the group as anonymous, which picks the group_anonymous
            // left icon at the end of this method.
            anonymous = sessionBean.getSubscribeState() == 2;
            GroupManager.getInstance().getGroupLocalAndNet(sessionBean.getUserId(), sessionBean.getReadTime(), false, new GroupManager.GroupInfoCallback() {
                @Override
                public void onGroupInfoGetError(String error) {

                }

                @Override
                public void onGroupInfoGetSuccess(IMTeam info, Object data) {
                    if (info == null) {
                        LogUtils.debug(tag, "getGroupInfoAsyncFrequently=null");
                        return;
                    }
                    // Keeps whatever right drawable the text already has (index 2 of
                    // getCompoundDrawables) while adding the anonymous icon.
                    if (info.isAnonymous()) {
                        Drawable anonymouDrawable = getResources().getDrawable(R.drawable.group_anonymous);
                        titleText.setCompoundDrawablesWithIntrinsicBounds(anonymouDrawable, null, titleText.getCompoundDrawables()[2], null);
                    }
                    // Groups never pass the certified badge here; only mute, suspicious and the
                    // 1024 flag bit decide the group badges.
                    updateBadges(isGroupMute, false, info.isSuspicious(), sessionBean.hasFlagBit1024());
                }
            });
        } else {
            // Synchronous lookup that may return null, in which case no badges are updated and
            // only the left icon is reset.
            ChatInfoManager.UserSimpleInfo userInfo = ChatInfoManager.getInstance().getUserInfoFromSingleChat(sessionBean.getUserId(), sessionBean.getNormalizedDialogId(), (int) sessionBean.getReadTime(), true);
            if (userInfo != null) {
                // User type 1 selects the bot icon; the certified check below also excludes type
                // -1.
                isBot = userInfo.getUserType() == 1;

                // For single chats this value only drives the official_account badge, not the left
                // icon.
                anonymous = userInfo.isCertified() && userInfo.getUserType() != -1;

                // The contact is looked up by the conversation's read time; with no contact the
                // scam label stays hidden.
                ContactBean contactBean = ContactManager.getInstance(CurrentUser.getUserId()).getContactByUserId(sessionBean.getReadTime());
                updateBadges(isGroupMute, anonymous, contactBean != null ? ContactUtils.isSuspicious(CurrentUser.getUserId(), contactBean) : false, sessionBean.hasFlagBit1024());
            }
            // Reset so that in a single chat the left icon can only be the bot icon, never the
            // anonymous one.
            anonymous = false;
        }
        Drawable leftDrawable = null;
        if (isBot) {
            leftDrawable = getResources().getDrawable(R.drawable.bot);
        }
        // Checked after the bot case, so when both hold the anonymous icon wins.
        if (anonymous) {
            leftDrawable = getResources().getDrawable(R.drawable.group_anonymous);
        }
        // Replaces all four compound drawables, so any right drawable is cleared; with neither
        // flag set the left icon is removed.
        titleText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
    }

    /**
     * Builds the child tree: the title text, then scamContainer holding the hidden scam label
     * followed by the badge image.
     */
    private void initViews(Context context, int style, boolean isGroupChat, Conversation conversationBean) {
        Objects.requireNonNull(conversationBean, "conversation is null.");
        this.sessionBean = conversationBean;
        setOrientation(ChatTitleView.HORIZONTAL);
        setGravity(Gravity.CENTER);
        titleText = new ChatTextView(context, style, isGroupChat);
        titleText.setCompoundDrawablePadding(iconSpacing);
        titleText.setGravity(Gravity.CENTER);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(titleText, layoutParams);

        // This container is the second child and is measured first in onMeasure, so its width is
        // reserved before the title gets the rest.
        scamContainer = new LinearLayout(context);
        scamContainer.setGravity(Gravity.CENTER);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(scamContainer, layoutParams);

        scamContainer.setOrientation(HORIZONTAL);
        scamContainer.setGravity(Gravity.CENTER_VERTICAL);

        // Twelve-sp white text on a rounded negative-color background with 6dp side padding;
        // updateBadges toggles its visibility.
        scamView = new TextView(context);
        scamView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.sp_12));
        scamView.setMaxLines(1);
        scamView.setText(getContext().getResources().getString(R.string.contact_scam));
        scamView.setTextColor(getResources().getColor(R.color.white_final));
        scamView.setGravity(Gravity.CENTER);
        scamView.setBackground(ShapeDrawables.roundRectWithColorRes(ApplicationUtil.getDimensionInt(R.dimen.dp_6), R.color.negative));
        scamView.setPadding(ApplicationUtil.getDimensionInt(R.dimen.dp_6), 0, ApplicationUtil.getDimensionInt(R.dimen.dp_6), 0);
        scamView.setGravity(Gravity.CENTER);
        scamView.setVisibility(GONE);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        scamContainer.addView(scamView, layoutParams);

        // Shows the LayerDrawable of badges built in updateBadges; CENTER scale type keeps the
        // icons at their own size.
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        scamContainer.addView(imageView, layoutParams);
    }

    /**
     * Both unread and archive flag changes just redraw icons and badges; the dialog id is not
     * checked here.
     */
    private void onTitleFlagChanged(String dialogId, boolean unreadChange) {
        updateDrawables();
    }

    private void onFlagChanged(String dialogId, boolean unreadChange) {
        updateDrawables();
    }

    private void onUserNameChanged(String dialogId, String oldName) {
        setText(oldName);
    }

    /**
     * Registers every listener for the current conversation; detachListeners removes the same set
     * using the same keys.
     */
    private void attachListeners() {
        if (sessionBean == null) return;
        // The subscriber key is the simple name plus the user id, so the unsubscribe calls in
        // detachListeners must build it the same way.
        EventBus.getInstance().subscribe("GROUP-PUSH-UPDATE-NAME", ChatTitlesView.class.getSimpleName() + sessionBean.getUserId(), false,
                new EventBus.EventCallback() {
                    @Override
                    public void onObserverException(String s) {
                    }

                    @Override
                    public void onEvent(EventBus.Event event1) throws InterruptedException {
                        // Only events whose delay field equals this conversation's user id and
                        // whose GroupPushBean dialog id matches this dialog refresh the title,
                        // without the async fetch.
                        if (event1 != null && sessionBean != null && event1.delay == sessionBean.getUserId()) {
                            Object object = event1.payload;
                            if ((object instanceof GroupPushBean) && ((GroupPushBean) object).getDialogId().equals(sessionBean.getNormalizedDialogId())) {
                                updateTitle(false);
                            }
                        }
                    }
                });

        EventBus.getInstance().subscribe("GROUP-UPDATE-GROUP-INFO", ChatTitlesView.class.getSimpleName() + sessionBean.getUserId(), false,
                new EventBus.EventCallback() {
                    @Override
                    public void onObserverException(String s) {
                    }

                    @Override
                    public void onEvent(EventBus.Event event1) throws InterruptedException {
                        if (event1 != null && sessionBean != null && event1.delay == sessionBean.getUserId()) {
                            Object object = event1.payload;
                            // The group id string is parsed to an integer and compared with the
                            // read time; a non-numeric id would throw NumberFormatException.
                            if ((object instanceof IMTeam) && Integer.valueOf(((IMTeam) object).getId()) == sessionBean.getReadTime())
                                updateTitle(false);
                        }
                    }
                });

        // Hands the three conversation listeners to the router for this dialog id; the same
        // listener objects are reused on every attach.
        ConversationRouter.getInstance(CurrentUser.getUserId()).queryConversationList(sessionBean.getNormalizedDialogId(), false, unreadMutedListener);
        ConversationRouter.getInstance(CurrentUser.getUserId()).queryConversationList(sessionBean.getNormalizedDialogId(), false, flagChangeListener);
        ConversationRouter.getInstance(CurrentUser.getUserId()).queryConversationList(sessionBean.getNormalizedDialogId(), false,
                topicNameListener);

        // A chat whose read time equals the current user id is the storage chat, which needs
        // neither suspicious nor chat-info monitoring.
        if (sessionBean.getReadTime() == CurrentUser.getUserId()) {
            return;
        }
        if (sessionBean.isGroupChat()) {
            // Created once and reused across attaches; each attach adds it to EventActionManager
            // and detach removes it.
            if (suspiciousMonitor == null) {
                suspiciousMonitor = new EventActionManager.Observer(CurrentUser.getUserId()).addHandler("GROUP-SUSPICIOUS-UPDATE", new EventHandler(true) {
                    @Override
                    protected void handle(EventActionManager.Event event) {
                        updateDrawables();
                    }
                });
            }
            EventActionManager.addObserver(suspiciousMonitor);
        } else {
            // Recreated on each attach because detachListeners sets it to null after unregistering
            // it.
            if (chatNameMonitorListener == null) {
                chatNameMonitorListener = new ChatInfoManager.ChatInfoListener() {
                    @Override
                    public void onCertifiedMapChanged(@NonNull String ownerId, @NonNull Map<Integer, Boolean> certifiedMap) {
                        // Name and certified updates only matter for single chats; group titles
                        // are refreshed through the event-bus subscriptions above.
                        if (sessionBean != null && !sessionBean.isGroupChat()) {
                            updateDrawables();
                        }
                    }

                    @Override
                    public void onNameMapChanged(@NonNull String ownerId, @NonNull Map<Integer, String> nameMap) {
                        if (sessionBean != null && !sessionBean.isGroupChat()) {
                            updateTitle(false);
                        }
                    }

                    @Override
                    public void onUserTypeMapChanged(String ownerId, Map typeMap) {
                        // A type change can add or drop the bot icon.
                        if (sessionBean != null && !sessionBean.isGroupChat()) {
                            updateDrawables();
                        }
                        // Forwards the change to ChatInfoNotifier after the local redraw, as the
                        // two methods below do for their maps.
                        ChatInfoNotifier.notifyUserTypeMapChanged(this, ownerId, typeMap);
                    }

                    @Override
                    public void onAppLogicIdMapChanged(String ownerId, Map appLogicIdMap) {
                        ChatInfoNotifier.notifyCertifiedMapChanged(this, ownerId, appLogicIdMap);
                    }

                    @Override
                    public void onSuspiciousMapChanged(String ownerId, Map suspicousMap) {
                        ChatInfoNotifier.notifySuspiciousMapChanged(this, ownerId, suspicousMap);
                    }

                };
            }
            if (sessionBean.isGroupChat()) {
                ChatInfoManager.getInstance().registerGroupChatMonitor(sessionBean.getUserId(), (int) sessionBean.getReadTime(), chatNameMonitorListener);
            } else {
                ChatInfoManager.getInstance().registerSingleChatMonitor(sessionBean.getUserId(), sessionBean.getNormalizedDialogId(), chatNameMonitorListener);
            }
        }
    }

    /**
     * Takes the name for this conversation's read time from the map and applies it on the main
     * thread; an empty or missing name leaves the title unchanged.
     */
    private void applyNameMap(final String userLogicId, Map<Integer, String> nameMap) {
        final String name = nameMap.get((int) sessionBean.getReadTime());
        if (!TextUtils.isEmpty(name)) {
            // Posted to the main thread because the map can arrive from a background callback and
            // view text must be set on the UI thread.
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    ChatTitleView.this.setText(name);
                    // The delegate is told only after the text is set, so onNameReady can read the
                    // new title.
                    if (chatTitleDelegate != null) {
                        chatTitleDelegate.onNameReady();
                    }
                }
            });
        }
    }

    /**
     * Undoes attachListeners. It runs when the view leaves the window. The chat-info listener is
     * cleared after its removal call; the conversation listeners are kept for the next attach.
     */
    private void detachListeners() {
        if (sessionBean == null) return;
        // Must use the same event names and subscriber keys that attachListeners built, or the
        // subscriptions stay active.
        EventBus.getInstance().unsubscribe("GROUP-PUSH-UPDATE-NAME", ChatTitlesView.class.getSimpleName() + sessionBean.getUserId());
        EventBus.getInstance().unsubscribe("GROUP-UPDATE-GROUP-INFO", ChatTitlesView.class.getSimpleName() + sessionBean.getUserId());
        if (chatNameMonitorListener != null) {
            if (sessionBean.isGroupChat()) {
                ChatInfoManager.getInstance().unregisterGroupChatMonitor(sessionBean.getUserId(), (int) sessionBean.getReadTime(), chatNameMonitorListener);
            } else {
                ChatInfoManager.getInstance().unregisterSingleChatMonitor(sessionBean.getUserId(), sessionBean.getNormalizedDialogId(), chatNameMonitorListener);
            }
            chatNameMonitorListener = null;
        }
        // Each conversation listener is passed to the router's queryUnreadCount for this dialog
        // id; the fields themselves are not cleared.
        if (unreadMutedListener != null) {
            ConversationRouter.getInstance(CurrentUser.getUserId()).queryUnreadCount(sessionBean.getNormalizedDialogId(), false, unreadMutedListener);
        }
        if (flagChangeListener != null) {
            ConversationRouter.getInstance(CurrentUser.getUserId()).queryUnreadCount(sessionBean.getNormalizedDialogId(), false, flagChangeListener);
        }
        if (topicNameListener != null) {
            ConversationRouter.getInstance(CurrentUser.getUserId()).queryUnreadCount(sessionBean.getNormalizedDialogId(), false, topicNameListener);
        }

        /**GroupChat suspicious changed*/
        EventActionManager.Observer s = suspiciousMonitor;
        // The observer is removed but kept, so the next attach re-adds the same instance.
        if (s != null) {
            EventActionManager.removeObserver(s);
        }
    }

    /**
     * Stacks the active badges into one LayerDrawable in the image view and shows the scam label
     * when isSuspicious is true.
     */
    private void updateBadges(boolean isGroupMute, boolean anonymous, boolean isSuspicious, boolean hasFlagBit1024) {
        List<Drawable> badges = new ArrayList<>();

        // Badge order is official account, mute, then snooze flag, so their horizontal positions
        // follow this order.
        if (anonymous) {
            badges.add(getResources().getDrawable(R.drawable.official_account));
        }

        if (isGroupMute) {
            badges.add(getResources().getDrawable(R.drawable.chat_mute));
        }
        if (hasFlagBit1024) {
            badges.add(getResources().getDrawable(R.drawable.snooze_flag));
        }

        LayerDrawable layerDrawable = null;
        // With no badges the image view is hidden, which also zeroes the container's width unless
        // the scam label shows.
        if (badges.size() > 0) {
            layerDrawable = new LayerDrawable(badges.toArray(new Drawable[badges.size()]));
            for (int i = 0; i < badges.size(); i++) {
                // Per-layer width and gravity need API 23; on older versions only the inset below
                // positions the layers.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    layerDrawable.setLayerWidth(i, ApplicationUtil.getDimensionInt(R.dimen.dp_16));
                    layerDrawable.setLayerGravity(i, Gravity.CENTER_VERTICAL);
                }
                // Each layer is shifted right by 22dp per index; with mute and snooze both set,
                // mute sits at 0 and snooze at 22dp.
                layerDrawable.setLayerInset(i, i * ApplicationUtil.getDimensionInt(R.dimen.dp_22), 0, 0, 0);
            }
        }

        if (layerDrawable != null) {
            imageView.setImageDrawable(layerDrawable);
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }

        scamView.setVisibility(isSuspicious ? VISIBLE : GONE);

        // Adds half of iconSpacing between the scam label and the badges when both are visible.
        if (isSuspicious && imageView.getVisibility() == VISIBLE) {
            LayoutParams iconLayoutParams = (LayoutParams) imageView.getLayoutParams();
            iconLayoutParams.leftMargin = iconSpacing / 2;
            imageView.setLayoutParams(iconLayoutParams);
        }
    }

    /**
     * Returns the x where the title's text starts: the view's left plus, when a left icon is
     * present, its intrinsic width and the drawable padding; for example left 10, icon 24, padding
     * 8 gives 42.
     */
    public int getLeftOffset() {
        int spaceLeft = 0;
        if (titleText.getCompoundDrawables()[0] != null) {
            int padding = titleText.getCompoundDrawablePadding();
            spaceLeft = padding + titleText.getCompoundDrawables()[0].getIntrinsicWidth();
        }
        return spaceLeft + getLeft();

    }

    public CharSequence getText() {
        return this.titleText.getText();
    }

    /**
     * Refreshes the title and listeners first, then recomputes icons and badges for the current
     * conversation state.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshTitle();
        updateDrawables();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Every listener attached in refreshTitle is released here, so no callback keeps working
        // on this view after it leaves the window.
        super.onDetachedFromWindow();
        detachListeners();
    }

    /**
     * Places the title at x 0 and the scam container after it plus iconSpacing, vertically
     * centering the shorter child; a 40px title and 24px container put the container top at 8.
     */
    @Override
    protected void onLayout(boolean isDraw, int l, int t, int r, int b) {
        final int titleHeight = titleText.getMeasuredHeight();
        final int scamHeight = scamContainer.getMeasuredHeight();
        if (titleHeight >= scamHeight) {
            titleText.layout(0, 0, titleText.getMeasuredWidth(), titleText.getMeasuredHeight());
            scamContainer.layout(titleText.getMeasuredWidth() + iconSpacing, (titleHeight - scamHeight) / 2, getMeasuredWidth(), (titleHeight - scamHeight) / 2 + scamContainer.getMeasuredHeight());
        } else {
            titleText.layout(0, (scamHeight - titleHeight) / 2, titleText.getMeasuredWidth(), (scamHeight - titleHeight) / 2 + titleText.getMeasuredHeight());
            scamContainer.layout(titleText.getMeasuredWidth() + iconSpacing, 0, getMeasuredWidth(), scamContainer.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The scam container is measured first with the full width spec, then its width is
        // subtracted from what the title may use.
        measureChild(scamContainer, widthMeasureSpec, heightMeasureSpec);
        // For example a 300px limit and an 80px container leave 220px for the title, keeping the
        // parent's measure mode.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - scamContainer.getMeasuredWidth();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width2MeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
        measureChild(titleText, width2MeasureSpec, heightMeasureSpec);
        // The width is built from the title width plus, only when the container has width, the
        // container width and iconSpacing, wrapped in an EXACTLY measure spec; the height is the
        // taller child.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(titleText.getMeasuredWidth() + (scamContainer.getMeasuredWidth() > 0 ? scamContainer.getMeasuredWidth() + iconSpacing : 0), MeasureSpec.EXACTLY), Math.max(scamContainer.getMeasuredHeight(), titleText.getMeasuredHeight()));
    }

    /**
     * Picks the title by case: storage chat, single chat, group chat, or topic conversation;
     * cleanRemarkFirst only controls whether a missing single-chat name is fetched asynchronously.
     */
    public void updateTitle(boolean cleanRemarkFirst) {
        if (sessionBean == null) {
            return;
        }
        // A read time equal to the current user's id marks the storage chat, which shows the fixed
        // my_storage string.
        if (sessionBean.getReadTime() == CurrentUser.getUserId()) {
            setText(MyApplication.getInstance4().getResources().getString(R.string.my_storage));
        } else if (!sessionBean.isGroupChat()) {
            String name = ChatInfoManager.getInstance().getSingleNameFromSingleChat(sessionBean.getUserId(), sessionBean.getNormalizedDialogId(), (int) sessionBean.getReadTime(), true);
            if (TextUtils.isEmpty(name)) {
                // With no cached name and cleanRemarkFirst false, the title keeps its previous
                // text.
                if (cleanRemarkFirst)
                    ChatInfoManager.getInstance().getSingleNameFromSingleChatAsync(sessionBean.getUserId(), sessionBean.getNormalizedDialogId(), (int) sessionBean.getReadTime(), new ChatTitleListener(this));
            } else {
                setText(name);
            }
        } else {
            if (!sessionBean.isTopicConversation()) {
                // The stored display name shows at once and is replaced when group info arrives
                // with a non-null result; errors leave it as is.
                setText(sessionBean.getDisplayName());
                GroupManager.getInstance().getGroupLocalAndNet(sessionBean.getUserId(), sessionBean.getReadTime(), false, new GroupManager.GroupInfoCallback() {
                    @Override
                    public void onGroupInfoGetError(String error) {
                    }

                    @Override
                    public void onGroupInfoGetSuccess(IMTeam info, Object data) {
                        if (info != null) {
                            setText(info.getName());
                        }
                    }
                });
            } else {
                // Topic conversations skip the group lookup and take their name from the
                // conversation itself.
                setText(RecentConversationKt.getConversationName(sessionBean));
            }
        }
    }

    /**
     * Only one delegate is kept; a new call replaces the previous one and null disables the
     * callback.
     */
    public void setDelegate(ChatTitleDelegate delegate) {
        chatTitleDelegate = delegate;
    }

    /**
     * Only the text changes; icons and badges are handled by updateDrawables.
     */
    public void setText(String name) {
        titleText.setText(name);
    }

    /**
     * Lets an owner learn when applyNameMap has set a name loaded from a name map.
     */
    public interface ChatTitleDelegate {
        void onNameReady();
    }
}
