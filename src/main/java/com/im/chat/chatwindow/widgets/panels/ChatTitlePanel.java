/*
 * Builds a chat window's title bar as a card view that lays out its own children. The constructor
 * reads PanelParams and works out a conversation type and a title mode. The mode decides which
 * leading views are created: an avatar, a select/edit text, or icon buttons. A back button,
 * centred titles and an unread badge are then added for every mode. onMeasure and onLayout put the
 * back button and badge on the left, the avatar or action container on the right, and the titles
 * in the centre. While attached, the panel follows EventBus keys to refresh the avatar, and in
 * topic mode it also follows router listeners to retint the icon. Subclasses handle taps through
 * the abstract hooks.
 */
package com.im.chat.chatwindow.widgets.panels;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.BaseCardView;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowQRKeyword;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chatwindow.ForwardMsgDialog;
import com.im.chat.chatwindow.ForwardMsgHelper;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.helper.ConversationFlagHelper;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.ChatTitlesView;
import com.im.chat.chatwindow.widgets.ChatUnReadTextView;
import com.im.chat.combined.CombinedMsgManager;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.observer.DialogChangeListeners;
import com.im.chat.topic.ui.TopicColorHelper;
import com.im.common.util.ChatViewUtilities;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.manager.SettingManager;
import com.im.status.UpdateStatusManager;

import im.UserStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses supply what taps do through the abstract hooks. The panel sends those taps, and
 * swallows and logs any exception the hooks throw.
 */
public abstract class ChatTitlePanel extends BaseCardView implements PanelLifecycle {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_GROUP = 2;
    public static final int MODE_NONE = 0;
    public static final int MODE_SELECT = 1;// 选择模式
    public static final int MODE_SEARCH = 2;// 搜索模式
    public static final int MODE_MULTI_SELECT = 3;// 多选模式
    public static final int MODE_PLAIN = 4;// 朴素模式
    public static final int MODE_REPLIES = 5;// 迴复
    public static final int MODE_TOPIC = 6;// 话题
    public static final int MODE_EDIT = 7;// 编辑累模式
    /**
     * The avatar is still added in this mode, but taps on it are turned off.
     */
    public static final int MODE_HIDE_HEAD = 8;

    /**
     * Upper bound on how many messages forwardHistory gathers in one batch, counting the start
     * message.
     */
    private static final int MAX_FORWARD_COUNT = 200;
    private final boolean isCompact;
    private final PanelParams params;
    private final Conversation conversation;
    private int conversationType = TYPE_NONE;
    private int titleMode = MODE_NONE;
    private ChatTitlesView titlesView;
    private ChatUnReadTextView unreadText;
    private ImageButton backButton;
    private HeadImageView headImage;
    private ImageView leftIcon;
    private ImageView forwardIcon;
    private UpdateStatusManager.StatusChangeListener statusSubscriber;
    private SelectText selectText;
    private LinearLayout actionContainer;
    private String observerKey;
    private EventBus.EventCallback eventListener;
    private DialogChangeListeners.LeftListener replyListener;
    private DialogChangeListeners.SecuredListener updateListener;
    private DialogChangeListeners.TopicUnreadMutedListener statusListener;
    private DialogChangeListeners.ScreenShotListener unreadListener;
    /**
     * -1 means there is no start message. Only resolveMode sets this, and only in search mode, to
     * params.targetMsgId.
     */
    private long startMsgId = -1L;
    /**
     * Watches this conversation's flags. Its hidden-change callback refreshes the forward icon's
     * enabled state.
     */
    private ConversationFlagHelper readHelper;
    /**
     * Shared by the avatar and the topic icon. Clicks are debounced with an interval argument of
     * 700, and failures in onHeadClick are logged, not thrown.
     */
    private final View.OnClickListener clickListener = new DebouncedClickListener(700) {
        @Override
        protected void onSafeClick(View v) {
            try {
                onHeadClick();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    public ChatTitlePanel(Context context, PanelParams params) {
        this(context, null, params);
    }

    /**
     * params.conversation is dereferenced at once, so a PanelParams without a conversation fails
     * here.
     */
    public ChatTitlePanel(@NonNull Context context, @Nullable AttributeSet attrs, PanelParams params) {
        super(context, attrs);
        this.isCompact = false;
        this.params = params;
        this.conversation = params.conversation;

        // Only the hidden-flag change has an effect. The locked and silenced callbacks do nothing.
        readHelper = new ConversationFlagHelper(conversation.getUserId(), conversation.getNormalizedDialogId(), new ConversationFlagHelper.ConversationFlagListener() {
            @Override
            public void onLockedChanged(boolean isLocked) {

            }

            @Override
            public void onHiddenChanged(boolean isHidden) {
                updateForwardIcon();
            }

            @Override
            public void onSilencedChanged(boolean isSilenced) {
            }
        });
        setCardBackgroundColor(getResources().getColor(R.color.color_ffffffff_ff212121));
        setRadius(0);
        // This must run before initViews, because addLeadingViews and the titles view both read
        // titleMode and conversationType.
        resolveMode(params);

        initViews(context);
    }

    private void resolveMode(PanelParams params) {
        if (params == null && params.conversation != null) return;
        // First pass: group or single type, plus a base mode for single chats. A dialog id equal
        // to "C-2-" + userId, compared ignoring case, gives replies mode. The store's special
        // dialog id gives hide-head mode, and a self chat gives plain mode.
        if (params.conversation.isGroupChat()) {
            conversationType = TYPE_GROUP;
        } else {
            conversationType = TYPE_SINGLE;
            if (params.conversation.getNormalizedDialogId().equalsIgnoreCase("C-2-" + params.conversation.getUserId())) {
                titleMode = MODE_REPLIES;
            } else if (params.conversation.getNormalizedDialogId().equalsIgnoreCase(ConversationRouter.getConversationStore(CurrentUser.getUserId()).getSpecialDialogId())) {
                titleMode = MODE_HIDE_HEAD;
            } else if (params.conversation.isSelfChat()) {
                titleMode = MODE_PLAIN;
            }
        }
        // Second pass, checked in priority order: select, multi-select, edit (qrKeyword set),
        // topic, then group search. Any of these replaces the base mode. Example: a group chat
        // with targetMsgId 42 and no other flags becomes MODE_SEARCH with startMsgId 42. If
        // selectMode is also set, it becomes MODE_SELECT and startMsgId stays -1.
        if (params.selectMode) {
            titleMode = MODE_SELECT;
        } else if (params.multiSelect) {
            titleMode = MODE_MULTI_SELECT;
        } else if (params.qrKeyword != null) {
            titleMode = MODE_EDIT;
        } else if (params.conversation.isTopicConversation()) {
            titleMode = MODE_TOPIC;
            // Router listeners are only created for topic conversations, so outside topic mode the
            // four listener fields stay null.
            registerListeners();
        } else if (params.conversation.isGroupChat() && params.targetMsgId > 0) {
            titleMode = MODE_SEARCH;
            startMsgId = params.targetMsgId;
        }
    }

    private void addBackButton(@NonNull Context context) {
        backButton = new AppCompatImageButton(context, null, R.attr.toolbarNavigationButtonStyle);
        backButton.setImageResource(R.drawable.common_back_for_title);
        // The padding is zero on the left, dp8 on the right and dp15 top and bottom. onMeasure
        // fixes the button size at dp35 by the title bar height.
        backButton.setPadding(0, BaseLayout.getDp15(), BaseLayout.getDp8(), BaseLayout.getDp15());
        backButton.setOnClickListener(this::onBackClicked);
        addView(backButton);
    }

    /**
     * Every one of the four router callbacks, whatever flag changed, just retints the topic icon's
     * background. They are keyed on the normalized dialog id.
     */
    private void registerListeners() {
        replyListener = new DialogChangeListeners.LeftListener() {
            @Override
            public void onLeftChanged(String aChatId, boolean left) {
                updateIconTint();
            }
        };

        updateListener = new DialogChangeListeners.SecuredListener() {
            @Override
            public void onSecuredChanged(String mChatId, boolean canUpdate) {
                updateIconTint();
            }
        };
        statusListener = this::onStatusChange;
        unreadListener = new DialogChangeListeners.ScreenShotListener() {
            @Override
            public void onScreenShotEnableChanged(String mChatId, boolean isEnable) {
                updateIconTint();
            }
        };
        ConversationRouter.getInstance(CurrentUser.getUserId()).addLeftListener(conversation.getNormalizedDialogId(), false, replyListener);
        ConversationRouter.getInstance(CurrentUser.getUserId()).addSecuredListener(conversation.getNormalizedDialogId(), false, updateListener);
        ConversationRouter.getInstance(CurrentUser.getUserId()).addTopicUnreadMutedListener(conversation.getNormalizedDialogId(), false, statusListener);
        ConversationRouter.getInstance(CurrentUser.getUserId()).addScreenShotListener(conversation.getNormalizedDialogId(), false, unreadListener);
    }

    private void addHeadImage(@NonNull Context context) {
        headImage = new HeadImageView(context);
        headImage.setPadding(0, BaseLayout.getDp10(), BaseLayout.getDp10(), BaseLayout.getDp10());

        // setOnClickListener makes a view clickable, so the hide-head case must turn clicking off
        // after the listener is set.
        headImage.setOnClickListener(clickListener);
        addView(headImage);
        updateHeadImage();
        if (titleMode == MODE_HIDE_HEAD) {
            headImage.setClickable(false);
        }
    }

    /**
     * Builds the right-hand icon row for the replies, topic and search modes. Replies and topic
     * get one icon. Search gets a search icon and a forward icon.
     */
    private void addIconButtons() {
        actionContainer = new LinearLayout(getContext());
        actionContainer.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(actionContainer, params);
        leftIcon = null;
        forwardIcon = null;
        if (titleMode == MODE_REPLIES) {
            leftIcon = new ImageView(getContext());
            leftIcon.setImageResource(R.drawable.icon_title_replies);
            leftIcon.setBackgroundResource(R.drawable.replys_chat_green_bg);
            leftIcon.setScaleType(ImageView.ScaleType.CENTER);
        } else if (titleMode == MODE_TOPIC) {
            leftIcon = new ImageView(getContext());
            leftIcon.setImageResource(R.drawable.topic_title_head);
            leftIcon.setScaleType(ImageView.ScaleType.CENTER);
            leftIcon.setOnClickListener(clickListener);
            leftIcon.setBackgroundResource(R.drawable.replys_chat_green_bg);
            updateIconTint();
        } else if (titleMode == MODE_SEARCH) {
            leftIcon = new ImageView(getContext());
            leftIcon.setImageResource(R.drawable.icon_title_search);
            leftIcon.setScaleType(ImageView.ScaleType.CENTER);
            leftIcon.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // Search is ignored when there is no conversation or the conversation is
                    // NSFW-blocked.
                    if (conversation == null || ConversationManager.isNsfwBlocked(conversation)) {
                        return;
                    }
                    onSearchClick();
                }
            });
            forwardIcon = new ImageView(getContext());
            forwardIcon.setImageResource(R.drawable.icon_titlebar_forward);
            forwardIcon.setScaleType(ImageView.ScaleType.CENTER);
            forwardIcon.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    forwardHistory();
                }
            });
            // In dark mode both search-mode icons are tinted opaque white.
            if (SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(getResources())) {
                leftIcon.setColorFilter(0xFFFFFFFF);
                forwardIcon.setColorFilter(0xFFFFFFFF);
            }
        }
        // The forward icon is added first, so in the horizontal row the other icon ends up at the
        // right end. The dp_05 gap is only added when both icons are present.
        if (forwardIcon != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ApplicationUtil.getDimensionInt(R.dimen.dp_30), ApplicationUtil.getDimensionInt(R.dimen.dp_30));
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            actionContainer.addView(forwardIcon, layoutParams);
            updateForwardIcon();
        }

        if (leftIcon != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ApplicationUtil.getDimensionInt(R.dimen.dp_30), ApplicationUtil.getDimensionInt(R.dimen.dp_30));
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            if (forwardIcon != null) {
                layoutParams.leftMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_05);
            }
            actionContainer.addView(leftIcon, layoutParams);
        }

    }

    /**
     * During construction titlesView is still null here, because initViews adds it afterwards, so
     * setupTitles is skipped. MODE_SELECT matches no case and gets no leading view.
     */
    private void addLeadingViews() {
        if (titlesView != null) {
            titlesView.setupTitles(titleMode);
        }
        switch (titleMode) {
            case MODE_NONE:
            case MODE_PLAIN:
            case MODE_HIDE_HEAD:
                addHeadImage(getContext());
                break;
            case MODE_MULTI_SELECT:
            case MODE_EDIT:
                addSelectText();
                break;
            case MODE_SEARCH:
            case MODE_REPLIES:
            case MODE_TOPIC:
                addIconButtons();
                break;
        }
    }

    /**
     * Builds the toggle text used in multi-select and edit modes. Each toggle is passed to the
     * matching abstract hook with its new chosen state. The text is one line, ellipsized at the
     * end and capped at dp_72 wide.
     */
    private void addSelectText() {
        actionContainer = new LinearLayout(getContext());
        actionContainer.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(actionContainer, params);
        selectText = new SelectText(getContext());
        selectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.sp_17));
        selectText.setGravity(Gravity.CENTER);
        selectText.setMaxLines(1);
        selectText.setReplaceFakeBoldOnSamsung(true);
        selectText.setSupportBold(true);
        selectText.setEllipsize(TextUtils.TruncateAt.END);
        selectText.setTextTint(true);
        selectText.setMaxWidth(ApplicationUtil.getDimensionInt(R.dimen.dp_72));
        selectText.setPadding(BaseLayout.getDp15(), 0, BaseLayout.getDp15(), 0);
        actionContainer.addView(selectText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (titleMode == MODE_MULTI_SELECT) {
            selectText.setText(R.string.multiple_selection);
            selectText.setListener(new SelectText.SelectModeListener() {
                @Override
                public void onStateChanged(boolean chose) {
                    onMultiSelectChanged(chose);
                }
            });
        } else if (titleMode == MODE_EDIT) {
            // Edit mode shows "edit" at first and gets both labels, "done" and "edit".
            // Multi-select only gets its one label.
            selectText.setLabels(getResources().getString(R.string.done), getResources().getString(R.string.common_edit));
            selectText.setText(R.string.common_edit);
            selectText.setListener(new SelectText.SelectModeListener() {
                @Override
                public void onStateChanged(boolean chose) {
                    onEditStateChanged(chose);
                }
            });
        }

    }

    private void addTitlesView(@NonNull Context context) {
        // The anonymous subclass ignores user status updates. A title click reloads the avatar,
        // and a TTL click goes to onTtlClicked.
        titlesView = new ChatTitlesView(context, conversation, conversationType, titleMode, params.qrKeyword) {
            @Override
            protected void setUserStatus(UserStatus status) {

            }

            @Override
            protected void onTtlClick() {
                ChatTitlePanel.this.onTtlClicked();
            }

            @Override
            protected void onTitleClick() {
                ChatTitlePanel.this.updateHeadPhoto();
            }

        };

        // A tap anywhere on the titles view refreshes the subtitle. This listener is debounced
        // with 50, a far shorter interval than the avatar's.
        titlesView.setOnClickListener(new DebouncedClickListener(50) {
            @Override
            protected void onSafeClick(View v) {
                try {
                    titlesView.refreshSubTitle();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        // A long press may open search; see onTitleLongClick.
        titlesView.setOnLongClickListener(this::onTitleLongClick);
        addView(titlesView);

    }

    private void addUnreadView(@NonNull Context context) {
        // The second argument is false only in edit mode.
        unreadText = new ChatUnReadTextView(context, titleMode != MODE_EDIT);

        unreadText.setBackgroundResource(R.drawable.chat_msg_unread_back);
        // The badge starts INVISIBLE, so onLayout skips placing it, since that needs VISIBLE.
        // onMeasure still measures it because it is not GONE.
        unreadText.setVisibility(INVISIBLE);
        unreadText.setOnClickListener(this::onUnreadClicked);
        addView(unreadText);
    }

    /**
     * Called by both the back button and the unread badge.
     */
    protected abstract void onLeadingClick();

    protected abstract void onHeadClick();

    protected abstract void onMultiSelectChanged(boolean isActive);

    protected abstract void onEditStateChanged(boolean isEditing);

    protected abstract void onSearchClick();

    protected abstract void onTtlClicked();

    /**
     * The order matters: leading views first, then the back button, titles and badge.
     */
    private void initViews(@NonNull Context context) {
        addLeadingViews();
        addBackButton(context);
        addTitlesView(context);
        addUnreadView(context);
    }

    private void onBackClicked(View v) {
        try {
            onLeadingClick();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void onStatusChange(String chatId, boolean isUserInputtingStatus) {
        updateIconTint();
    }

    /**
     * Always returns true, so the long press is consumed even when nothing happens. Search opens
     * only if the conversation is present and not NSFW-blocked, and the mode is none of edit,
     * hide-head, select or multi-select.
     */
    private boolean onTitleLongClick(View v) {
        if (conversation != null && !ConversationManager.isNsfwBlocked(conversation) && titleMode != MODE_EDIT && titleMode != MODE_HIDE_HEAD && titleMode != MODE_SELECT && titleMode != MODE_MULTI_SELECT) {
            onSearchClick();
        }
        return true;

    }

    private void onUnreadClicked(View v) {
        try {
            onLeadingClick();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Chooses the avatar source by comparing conversation.getReadTime() with the current user id.
     * If they are equal it shows the self drawable. Otherwise a group loads by group id, and other
     * chats load a buddy avatar with the long narrowed to int.
     */
    private void updateHeadImage() {

        if (conversation != null && headImage != null) {
            if (this.conversation.getReadTime() == CurrentUser.getUserId()) {
                this.headImage.setImageResource(R.drawable.im_contact_self);
            } else if (conversation.isGroupChat()) {
                this.headImage.loadGroupHeadByGroupID(this.conversation.getReadTime() + "", "", false);
            } else {
                this.headImage.loadBuddyAvatarFullWithCache((int) this.conversation.getReadTime(), "", true, false);
            }
        }

    }

    /**
     * After resolveMode this is true whenever a conversation was given. TYPE_NONE only remains if
     * resolveMode returned early.
     */
    private boolean isChatTypeValid() {
        return this.conversationType == TYPE_GROUP || this.conversationType == TYPE_SINGLE;
    }

    public boolean isSelectable() {
        return false;
    }

    /**
     * The callback is built once and reused across attach cycles. onDestroy clears it, so the next
     * attach makes a new one. Subscriptions are stored under observerKey, made from this class and
     * the dialog id, and unregisterObservers must rebuild the same key strings.
     */
    private void registerObservers() {
        if (eventListener == null) {
            eventListener = new EventBus.EventCallback() {
                @Override
                public void onEvent(EventBus.Event ev) throws InterruptedException {
                    // Only String targets whose ev.delay equals the current user id are handled.
                    // Suffixes are tested in order, and "UI-CHT-UPDT-PHOTO" is checked before the
                    // broader "-CTT-UPDT-PHOTO".
                    if (ev != null && ev.target != null && ev.target instanceof String && ev.delay == CurrentUser.getUserId()) {
                        String target = (String) ev.target;
                        boolean isPhotoChange = target.endsWith("UI-CHT-UPDT-PHOTO");
                        if (isPhotoChange) {
                            updateHeadPhoto();
                            return;
                        }
                        // User status events are dropped here, to match the empty setUserStatus in
                        // the titles view.
                        boolean isUserStatusChange = target.endsWith("-CTT-UPDT-USER-STATUS");
                        if (isUserStatusChange) {
                            return;
                        }
                        if (target.endsWith("-CTT-UPDT-NAME") || target.endsWith("-CTT-UPDT-PHOTO")) {
                            updateHeadImage();
                            return;
                        }
                        // Group photo pushes arrive on one shared key, so the payload's dialog id
                        // must match this conversation before the avatar reloads.
                        if (target.endsWith("GROUP-PUSH-UPDATE-PHOTO")) {
                            GroupPushBean object = (GroupPushBean) ev.payload;
                            if (object == null) {
                                return;
                            }
                            if (!TextUtils.equals(conversation.getNormalizedDialogId(), object.getDialogId())) {
                                return;
                            }
                            updateHeadPhoto();
                        }
                    }
                }

                @Override
                public void onObserverException(String message) {
                    Log.e(ChatTitlePanel.class.getSimpleName(), message);
                }
            };
        }
        observerKey = EventBus.makeKey(ChatTitlePanel.class, conversation.getNormalizedDialogId());
        String dialogId = conversation.getNormalizedDialogId() + "-";
        EventBus eventBus = EventBus.getInstance();
        // Example: for dialog "G1" the key is "G1-UI-CHT-UPDT-PHOTO". Single chats also listen on
        // "<readTime>-CTT-UPDT-PHOTO" and "-CTT-UPDT-NAME". Groups listen on the shared
        // "GROUP-PUSH-UPDATE-PHOTO".
        eventBus.subscribe(dialogId + "UI-CHT-UPDT-PHOTO", observerKey, false, eventListener);
        if (!conversation.isGroupChat()) {
            eventBus.subscribe(conversation.getReadTime() + "-CTT-UPDT-PHOTO", observerKey, false, eventListener);
            eventBus.subscribe(conversation.getReadTime() + "-CTT-UPDT-NAME", observerKey, false, eventListener);

        } else {
            eventBus.subscribe("GROUP-PUSH-UPDATE-PHOTO", observerKey, false, eventListener);
        }
    }

    /**
     * Only does anything in search mode once a start message id has been set. The work runs on a
     * TaskRunner thread.
     */
    private void forwardHistory() {
        if (titleMode == MODE_SEARCH && startMsgId > 0) {
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    // Loads up to MAX_FORWARD_COUNT messages keyed from startMsgId. The start
                    // message itself is then looked up on its own, from the cache or the database.
                    List<DefaultImplMessage> queryList = ImMessageCache.getInstance(CurrentUser.getUserId()).queryDiscussionMsgs(conversation.getNormalizedDialogId(), startMsgId, true, MAX_FORWARD_COUNT);
                    DefaultImplMessage startMessage = ImMessageCache.getInstance(CurrentUser.getUserId()).getMsgByServerIdOrDb(conversation.getNormalizedDialogId(), startMsgId);
                    List<List<DefaultImplMessage>> toForwards = new ArrayList<>();
                    // The value passed on as readTime is conversation.getUserId().
                    long readTime = conversation.getUserId();
                    if (startMessage != null && !startMessage.isDeleted()) {
                        // A combined start message is expanded into its inner messages, which form
                        // their own first group. Any other start message is put at the head of
                        // queryList.
                        if (startMessage.getMsgTypeEnum() == MsgTypeEnum.combined) {
                            // 这里处理如果查询回来的数据First 是合集，则转为合并消息插入第一条
                            List<DefaultImplMessage> combinedMsgs = CombinedMsgManager.getInstance(readTime).queryCombined(startMessage);
                            if (combinedMsgs != null && combinedMsgs.size() > 0) {
                                toForwards.add(combinedMsgs);
                            }
                        } else {
                            queryList.add(0, startMessage);
                        }

                        // This keeps the batch at the cap. Example: 200 queried plus the start
                        // message makes 201, and the last one is dropped to leave 200.
                        if (queryList.size() > MAX_FORWARD_COUNT) {
                            queryList.remove(queryList.size() - 1);
                        }
                    }
                    if (queryList.size() > 0) {
                        // Messages still sending or failed are removed through the iterator, which
                        // avoids a ConcurrentModificationException during the loop.
                        for (Iterator<DefaultImplMessage> iterator = queryList.iterator(); iterator.hasNext(); ) {
                            DefaultImplMessage basics = iterator.next();
                            if (basics.getMsgStatusEnum() == MsgStatusEnum.sending || basics.getMsgStatusEnum() == MsgStatusEnum.fail) {
                                iterator.remove();
                            }
                        }
                        toForwards.add(queryList);
                    }
                    // The groups are forwarded in order: the combined group, if any, then the
                    // plain list. Nothing happens when both are empty.
                    if (toForwards.size() > 0) {
                        ForwardMsgDialog.forwardGroupedMessages(ChatTitlePanel.this.getContext(), readTime, toForwards, new ForwardMsgDialog.ForwardCallback() {
                            @Override
                            public void onContactsSelected(List list) {
                                ForwardMsgHelper.handleForward(this, list);
                            }

                            @Override
                            public void onSent() {
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * Mirrors registerObservers key for key. It also removes the four router listeners added in
     * topic mode.
     */
    private void unregisterObservers() {
        String dialogId = conversation.getNormalizedDialogId() + "-";
        EventBus eventBus = EventBus.getInstance();
        eventBus.unsubscribe(dialogId + "UI-CHT-UPDT-PHOTO", observerKey);
        if (!conversation.isGroupChat()) {
            eventBus.unsubscribe(conversation.getReadTime() + "-CTT-UPDT-PHOTO", observerKey);
            eventBus.unsubscribe(conversation.getReadTime() + "-CTT-UPDT-NAME", observerKey);
        } else {
            eventBus.unsubscribe("GROUP-PUSH-UPDATE-PHOTO", observerKey);
        }

        ConversationRouter.getInstance(CurrentUser.getUserId()).removeLeftListener(conversation.getNormalizedDialogId(), false, replyListener);
        ConversationRouter.getInstance(CurrentUser.getUserId()).removeSecuredListener(conversation.getNormalizedDialogId(), false, updateListener);
        ConversationRouter.getInstance(CurrentUser.getUserId()).removeTopicUnreadMutedListener(conversation.getNormalizedDialogId(), false, statusListener);
        ConversationRouter.getInstance(CurrentUser.getUserId()).removeScreenShotListener(conversation.getNormalizedDialogId(), false, unreadListener);
    }

    private void updateForwardIcon() {
        if (titleMode == MODE_SEARCH && forwardIcon != null) {
            // Enabled when the conversation is not silenced, disabled when it is.
            readHelper.applyEnabledState(forwardIcon, !readHelper.isSilenced());
        }
    }

    private void updateHeadPhoto() {
        // Unlike updateHeadImage, this does nothing for the self case. For groups it also makes
        // the avatar visible and uses the simpler team-head loader.
        if (conversation != null && headImage != null && conversation.getReadTime() != CurrentUser.getUserId()) {
            if (this.conversation.isGroupChat()) {
                headImage.setVisibility(VISIBLE);
                headImage.loadTeamHeadSimple(conversation.getReadTime() + "", true);
            } else {
                this.headImage.loadBuddyAvatarFullWithCache((int) this.conversation.getReadTime(), "", true, false);
            }
        }
    }

    private void updateIconTint() {
        if (leftIcon != null) {
            // The first theme colour replaces the icon background's colour via PorterDuff SRC. A
            // null pair leaves the tint unchanged.
            kotlin.Pair<Integer, Integer> themeColors = TopicColorHelper.INSTANCE.getThemeColors(getContext(), conversation, SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
            if (themeColors != null) {
                leftIcon.getBackground().setColorFilter(themeColors.getFirst(), PorterDuff.Mode.SRC);
            }
        }
    }

    @Override
    public void onStart() {

    }

    public Layout getSubTitleNameLayout() {
        // titlesView is always set by the end of construction, so these getters can read it
        // directly.
        return titlesView.getSubTitleNameLayout();
    }

    public Pair2<Integer, Integer> getSubTitleOffset() {
        return titlesView.getSubOffset();
    }

    public String getTitle() {
        return titlesView == null ? "" : titlesView.getTitle();
    }

    public Layout getTitleNameLayout() {
        return titlesView.getNameLayout();
    }

    public Pair2<Integer, Integer> getTitleOffset() {
        return titlesView.getOffset();
    }

    public int getUnreadWidth() {
        // This is 0 until the first measure pass.
        return unreadText.getMeasuredWidth();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Observers are only subscribed when the type is group or single, matching the check in
        // onDetachedFromWindow.
        if (isChatTypeValid()) {
            registerObservers();
        }
        AppearanceHelper.applyFontScale(this, 1.0F, null, true);
    }

    @Override
    public void onDestroy() {
        // Dropping the callback lets the next registerObservers build a new one. Child panels are
        // destroyed even if they are GONE.
        eventListener = null;
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof PanelLifecycle) {
                PanelLifecycle lifecycle = (PanelLifecycle) childAt;
                lifecycle.onDestroy();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isChatTypeValid()) {
            unregisterObservers();
        }
        // Releases the flag helper that was set up in the constructor.
        readHelper.unregisterListeners();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // currentLeft moves past the back button so that the unread badge starts where the
        // button's measured width ends.
        int currentLeft = 0;
        int currentRight = getMeasuredWidth();
        if (backButton != null && backButton.getVisibility() != View.GONE) {
            backButton.layout(BaseLayout.getDp15(), 0, BaseLayout.getDp15() + backButton.getMeasuredWidth(), backButton.getMeasuredHeight());
            currentLeft = backButton.getMeasuredWidth();
        }

        if (unreadText != null && unreadText.getVisibility() == View.VISIBLE) {
            int unreadTop = (getMeasuredHeight() - unreadText.getMeasuredHeight()) / 2;
            unreadText.layout(currentLeft, unreadTop,
                    currentLeft + unreadText.getMeasuredWidth(), unreadTop + unreadText.getMeasuredHeight());
        }

        if (headImage != null && headImage.getVisibility() != View.GONE) {
            // The avatar is measured as a square of title bar height, so its right edge ends at
            // the width minus the end padding. Example: width 1080, bar 150, padding 30 gives 900
            // to 1050.
            int right = currentRight - BaseLayout.getTitleBarHeight() - BaseLayout.getEndPadding();
            headImage.layout(right, 0, right + headImage.getMeasuredWidth(), headImage.getMeasuredHeight());
        }

        if (actionContainer != null && actionContainer.getVisibility() != View.GONE) {
            // The action container is right-aligned by its own width and centred vertically.
            int right = currentRight - actionContainer.getMeasuredWidth() - BaseLayout.getEndPadding();
            int top = (getMeasuredHeight() - actionContainer.getMeasuredHeight()) / 2;
            actionContainer.layout(right, top, right + actionContainer.getMeasuredWidth(), top + actionContainer.getMeasuredHeight());
        }
        if (titlesView != null && titlesView.getVisibility() != View.GONE) {
            int measuredWidth = titlesView.getMeasuredWidth();
            // The titles are centred across the full width. Example: width 1080 and titles 600
            // gives left 240.
            int left = (getMeasuredWidth() - measuredWidth) / 2;
            titlesView.layout(left, 0, measuredWidth + left, titlesView.getMeasuredHeight());
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (backButton != null && backButton.getVisibility() != View.GONE) {
            int backButtonWidthSpec = MeasureSpec.makeMeasureSpec(BaseLayout.getDp35(), MeasureSpec.EXACTLY);
            int backButtonHeightSpec = MeasureSpec.makeMeasureSpec(BaseLayout.getTitleBarHeight(), MeasureSpec.EXACTLY);
            measureChild(backButton, backButtonWidthSpec, backButtonHeightSpec);
        }
        if (unreadText != null && unreadText.getVisibility() != View.GONE) {
            // The badge's width limit is read from its tag as an Integer, so the tag must hold an
            // Integer before the first measure.
            int unreadTextWidthSparc = MeasureSpec.makeMeasureSpec((Integer) unreadText.getTag(), MeasureSpec.AT_MOST);
            int unreadTextHeightSparc = MeasureSpec.makeMeasureSpec(BaseLayout.getUnreadHeight(), MeasureSpec.EXACTLY);
            measureChild(unreadText, unreadTextWidthSparc, unreadTextHeightSparc);
        }

        if (headImage != null && headImage.getVisibility() != View.GONE) {
            int headImageSparc = MeasureSpec.makeMeasureSpec(BaseLayout.getTitleBarHeight(), MeasureSpec.EXACTLY);
            measureChild(headImage, headImageSparc, headImageSparc);
        }
        if (actionContainer != null && actionContainer.getVisibility() != View.GONE) {
            // The container is measured against the parent's own width spec, while its height is
            // fixed at the title bar height.
            int actionContainerWidthSparc = widthMeasureSpec;
            int actionContainerHeightSparc = MeasureSpec.makeMeasureSpec(BaseLayout.getTitleBarHeight(), MeasureSpec.EXACTLY);
            measureChild(actionContainer, actionContainerWidthSparc, actionContainerHeightSparc);
        }

        // The titles may take up to the full width minus the reserved side width on both sides.
        // Their height is only bounded by the screen width.
        int titlesViewWidthSpec = MeasureSpec.makeMeasureSpec(getMeasureSize(widthMeasureSpec) - BaseLayout.getSideReservedWidth() * 2, MeasureSpec.AT_MOST);
        int titlesViewHeightSpec = MeasureSpec.makeMeasureSpec(ChatViewUtilities.getScreenWidth(), MeasureSpec.AT_MOST);

        if (titlesView != null && titlesView.getVisibility() != GONE) {
            measureChild(titlesView, titlesViewWidthSpec, titlesViewHeightSpec);
        }

        setMeasuredDimension(getMeasureSize(widthMeasureSpec), getMeasureSize(heightMeasureSpec));
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        // Reloads the avatar on resume, then resumes only the child panels that are not GONE.
        updateHeadImage();
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt.getVisibility() == View.GONE) {
                continue;
            }
            if (childAt instanceof PanelLifecycle) {
                PanelLifecycle lifecycle = (PanelLifecycle) childAt;
                lifecycle.onResume();
            }
        }
    }

    @Override
    public void onStop() {
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt.getVisibility() == View.GONE) {
                continue;
            }
            if (childAt instanceof PanelLifecycle) {
                PanelLifecycle lifecycle = (PanelLifecycle) childAt;
                lifecycle.onStop();
            }
        }
    }

    public void setHideInfo(boolean hideInformation) {
        if (headImage != null) {
            headImage.setHideInfo(hideInformation);
        }
        // titlesView is always present after construction, so only the avatar needs a null check.
        titlesView.setHideInfo(hideInformation);
    }

    public void setInSelectMode(boolean inSelectMode) {
        if (selectText != null) {
            selectText.setInSelectMode(inSelectMode);
        }
    }

    /**
     * The titles always get the new TTL. The window flag only changes when the context is an
     * Activity with a window and the app-switcher screen-lock setting is on. Then FLAG_SECURE is
     * added for expires > 0 and cleared for 0 or less. With the setting off, the flag is left as
     * it is.
     */
    public void setTtlTime(long expires) {
        titlesView.setTtlTime(expires);
        if (getContext() instanceof Activity && ((Activity) getContext()).getWindow() != null) {
            if (!SettingManager.getInstance(CurrentUser.getUserId()).isScreenLockAppSwitcher()) {
                return;
            }
            Activity context = (Activity) getContext();
            if (expires > 0) {
                if (context.getWindow() != null && conversation != null) {
                    context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            } else {
                context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    /**
     * Fluent builder: each setter returns this, so calls chain. resolveMode applies the flags in
     * its own priority order, so the order of the setter calls does not matter.
     */
    public static class PanelParams {
        public Conversation conversation;
        public long targetMsgId;
        public boolean selectMode;
        public boolean multiSelect;
        public RowQRKeyword qrKeyword;

        public PanelParams conversation(Conversation conversation) {
            this.conversation = conversation;
            return this;
        }

        public PanelParams targetMsgId(long targetMsgId) {
            this.targetMsgId = targetMsgId;
            return this;
        }

        public PanelParams multiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public PanelParams selectMode(boolean selectMode) {
            this.selectMode = selectMode;
            return this;
        }

        public PanelParams qrKeyword(RowQRKeyword qrKeyword) {
            this.qrKeyword = qrKeyword;
            return this;
        }
    }
}
