/*
 * Base of a chat input bar that turns typed text, stickers, clipboard items, voice clips and
 * edited reply media into outgoing messages, and picks a display mode for the bound conversation.
 * Setup runs in stages: the constructor builds views and click handlers, bind() stores
 * conversation, callback and user and builds helpers, and each attach wires the edit text, bot
 * menu, recorder and subscriptions, so bind() must come before attach. SendHelper checks slow mode
 * and send permission through SlowSendManager, then hands items to a MessageSender that reads
 * chatIntent and inputMode at call time. TabHelper tracks keyboard and open tab, SlowModeHelper
 * relays permission changes to the UI thread, and InputStateHelper sets visibility and hint per
 * mode.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput;

import app.item.Item;
import app.item.LinkItem;
import app.item.CommentItem;
import app.item.FlaggedItem;
import app.comments.LinkedCommentsBean;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlenix.CallbackUtils;
import com.zenlenix.Marker2;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.util.SpUtil;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventCenter;
import com.zenlenix.utils.EventUtils;
import com.zenlenix.utils.KeyboardHelper;
import com.zenlenix.utils.LogHelper;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.ScreenUtil;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.ChatInfoManager;
import com.im.chat.ChatInfoNotifier;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;
import com.im.chat.chathistorycontent.manager.FileTypeUtils;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.ReceiptActivity;
import com.im.chat.chatwindow.ScheduledMessageActivity;
import com.im.chat.chatwindow.base.BooleanCallback;
import com.im.chat.chatwindow.base.ChatMessageItem;
import com.im.chat.chatwindow.helper.input.DraftManager;
import com.im.chat.chatwindow.helper.input.StickerEmojiSuggestHelper;
import com.im.chat.chatwindow.helper.input.TextSplitter;
import com.im.chat.chatwindow.helper.input.ait.AitHelper;
import com.im.chat.chatwindow.helper.input.bot.BotHelper;
import com.im.chat.chatwindow.helper.input.hashtag.HashTagHelper;
import com.im.chat.chatwindow.helper.input.markdown.MarkdownResult;
import com.im.chat.chatwindow.helper.input.msg.InputStateManager;
import com.im.chat.chatwindow.helper.input.msg.MediaMessageHelper;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.widgets.panels.ChatEmojiStickerSuggestView;
import com.im.chat.chatwindow.widgets.panels.ChatTimeUtils;
import com.im.chat.chatwindow.widgets.panels.MediaCommentsManager;
import com.im.chat.chatwindow.widgets.panels.PanelLifecycle;
import com.im.chat.chatwindow.widgets.panels.PanelLifecycleDispatcher;
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;
import com.im.chat.chatwindow.widgets.panels.input.ClipboardHelper;
import com.im.chat.chatwindow.widgets.panels.input.ExpressionCalculator;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.chatwindow.widgets.panels.input.MdEditText;
import com.im.chat.chatwindow.widgets.panels.input.TextWatcherEditText;
import com.im.chat.chatwindow.widgets.panels.input.VoiceRecordView;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleHandleView;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleMenuConfig;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleMenuWindow;
import com.im.chat.chatwindow.widgets.panels.input.customUi.BotMenuIconView;
import com.im.chat.chatwindow.widgets.panels.input.customUi.UriSendDialog;
import com.im.chat.chatwindow.widgets.panels.input.schedulesend.ScheduleTimeDialog;
import com.im.chat.chatwindow.widgets.panels.input.slowsend.SlowSendManager;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.widget.emoji.Emoji;
import com.im.chat.emot.widget.emoji.EmojiSpan;
import com.im.chat.group.activity.GroupAutoDisbandAct;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgActionEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.schedule.ScheduleHelper;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.chat.recent.observer.DialogChangeListeners;
import com.im.common.activity.ActivityStack;
import com.im.common.activity.BaseUI;
import com.im.common.network.tcp.TcpClient;
import com.im.common.util.ScreenUtils;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.contact.ui.usercard.ChatLengthLimitActivity;
import com.im.model.message.ImContentData;
import com.lorrotor.ApplicationLoader;
import com.lorrotor.ui.fits.FitsMode;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply the views, the hooks and the three inner helpers held in tabHelper,
 * slowModeHelper and inputStateHelper; this class never assigns those three fields itself, so
 * every path that uses them depends on the subclass having created them by then.
 */
public abstract class BaseInputPanel extends FrameLayout implements PanelLifecycle {

    /**
     * Named values for a few of the integers stored in inputMode; applyMode also handles 5 through
     * 12, and the rest of this class compares inputMode against plain literals rather than these
     * constants.
     */
    public static final int MODE_DEFAULT = 0;//默认模式
    public static final int MODE_HIDDEN = 1;//隐藏
    public static final int MODE_COMMENT = 2;//点评模式
    public static final int MODE_REPLY = 3;//回复模式
    public static final int MODE_SCHEDULE = 4;//定时发送
    /**
     * Dialog id prefixes: updateMode falls back to mode 6 for ids starting with "C-1-", and
     * initBotMenu skips the bot menu query for ids starting with "C-3-"; both places spell the
     * prefix out as a literal.
     */
    protected static final String PREFIX_C1 = "C-1-";
    protected static final String PREFIX_C3 = "C-3-";
    /**
     * Duration in milliseconds of the scale animation that shows or hides the auto-dismiss and
     * message-limit badges in updateGroupInfoViews.
     */
    protected static final long ANIM_DURATION = 250L;
    protected static final int SCREEN_HEIGHT = ScreenUtil.getScreenHeight();
    /**
     * Tag given to every TaskRunner.ThreadTask started in this file; assigned once by the static
     * block below, so all panel instances in a process share it.
     */
    protected static String taskTag;
    /**
     * Height the tabs open at: the default keyboard height until the soft keyboard's own height is known.
     */
    protected int defaultPanelHeight = ScreenUtils.getKeyboardHeight();

    static {
        // Registers a pool size of 1 for the tag; the tag is assigned inside the call, so the
        // field and the registered pool use the same string, and the random UUID keeps it apart
        // from other tags.
        TaskRunner.setPoolSize(taskTag = "INPUT_TP_FOR_" + UUID.randomUUID().toString(), 1);
    }

    /**
     * Holds the left-state listener made in registerObservers; its being null is what makes both
     * it and topicNameListener be created only on the first group registration.
     */
    private Marker2 leftListener;
    private DialogChangeListeners.TopicNameListener topicNameListener;
    /**
     * Kept so onDestroy can dismiss a clipboard send dialog that is still open.
     */
    private UriSendDialog uriSendDialog;
    /**
     * Created in initHelpers only for chats that are not topic, schedule, read-only or floating;
     * DraftManager loads drafts into the edit text and reads the current text back through it.
     */
    private DraftManager.DraftInput draftInput;
    /**
     * Made once in registerObservers for group chats; any copy or forward permission change
     * re-runs updateInputMode.
     */
    protected DialogChangeListeners.CopyForwardListener copyForwardListener;
    /**
     * In mode 11 inputLayout, deleteLayout and toolLayout are hidden and closedLayout shown; a
     * click on deleteLayout deletes the whole conversation.
     */
    protected ViewGroup inputLayout, deleteLayout, toolLayout, closedLayout;
    protected VoiceRecordView voiceRecordView;
    protected BotMenuIconView botMenuIconView;
    /**
     * slowModeTimeView shows the slow-mode wait as mm:ss; dismissDurationView and maxMsgLimitView
     * are the group badges managed by updateGroupInfoViews and handled by the shared click
     * listener.
     */
    protected TextView slowModeTimeView, dismissDurationView, maxMsgLimitView;
    protected StickerEmojiSuggestHelper stickerSuggestHelper;

    protected AitHelper aitHelper;
    protected InputStateManager inputStateManager;
    protected InputStateHelper inputStateHelper;
    protected BotHelper botHelper;
    protected HashTagHelper hashTagHelper;
    protected TabHelper tabHelper;
    protected MediaCommentsManager mediaCommentsManager;
    protected ChatWindowFragment.ChatIntent chatIntent;
    /**
     * Built in init from a class key, the instance hash code and the current time, so each panel
     * subscribes and unsubscribes its EventCenter topics under its own key.
     */
    protected String eventTag;//广播uuid 用于注销广播
    protected InputPanelEditText editText;//输入的框
    /**
     * Starts at -1 and is set only by InputStateHelper.applyMode; the MessageSender session reads
     * it at send time, where 3 adds the discussion id and allows the secret flag, and notifyAction
     * skips typing states while it is 12.
     */
    protected volatile int inputMode = -1;//当前视图模式
    protected SendHelper sendHelper;
    protected long userId = 0L;//当前用户id
    protected String currentDialogId;//当前会话id
    /**
     * Set in bind from the negated thread-also-send preference; isSecret reports it only while
     * inputMode is 3.
     */
    protected volatile boolean notSendToChat = false;
    protected PanelCallback callback;
    /**
     * Not assigned in this class; helper callbacks return it as their dark or popup state, and
     * while it is true updateGroupInfoViews hides both badges and getInputEditUiInfo returns null.
     */
    protected boolean collapsed = false;
    /**
     * Receives false when voice recording starts and true when it is cancelled; it is called
     * without a null check, so it must be set before a recording can begin.
     */
    protected BooleanCallback swipeListener;
    protected SlowModeHelper slowModeHelper;

    /**
     * Created on the first group registration and then reused; it forwards chat info map changes
     * to ChatInfoNotifier and calls aitHelper.updateKeyword when the name map changes.
     */
    protected ChatInfoManager.ChatInfoListener chatInfoListener;
    private DialogChangeListeners.MessageLimitListener messageLimitListener;

    /**
     * Called last in bind, after the helpers exist and the first mode has been applied.
     */
    protected abstract void onBound();

    /**
     * Called by SendHelper.sendWithInput with the current text when no message is being edited;
     * the Item carries the index flags and schedule time chosen by the caller.
     */
    protected abstract boolean sendText(CharSequence charSequence, Item item);

    /**
     * All three constructors run init, which calls the abstract initViews from inside this
     * superclass constructor; a subclass's own field initializers have not run yet at that point,
     * so initViews must not rely on them.
     */
    public BaseInputPanel(Context context) {
        super(context);
        init();
    }

    public BaseInputPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseInputPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        eventTag = EventCenter.makeKey(BaseInputPanel.class, "" + hashCode()) + System.currentTimeMillis();
        // initClickListeners runs right after and registers listeners on deleteLayout,
        // dismissDurationView and maxMsgLimitView, so initViews has to assign those three views.
        initViews();
        initClickListeners();
    }

    protected abstract void initViews();

    protected abstract void prepareHelpers();

    /**
     * One listener serves the delete layout and both group badges, dispatching on the clicked view
     * id; it reads chatIntent and userId only when clicked, so the views work once bind has run.
     */
    private void initClickListeners() {
        DebouncedClickListener onClickListener = new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                int id = v.getId();
                if (id == R.id.del_layout) {
                    // Deletes the whole conversation and, once that finishes, closes the topmost
                    // activity if it is a BaseUI.
                    ConversationManager.deleteConversation(BaseInputPanel.this.getContext(), chatIntent.conversation, new CallbackUtils.VoidCallback() {
                        @Override
                        public void run2() {
                            Activity last = ActivityStack.getInstance().getTopActivity();
                            if (last instanceof BaseUI) {
                                ((BaseUI) last).closeLast();
                            }
                        }
                    });
                } else if (id == R.id.group_dismiss_duration_view) {
                    // Owners and managers open the auto-disband settings screen; everyone else
                    // only sees a toast with the remaining time.
                    if (SlowSendManager.getInstance(userId).isOwnerOrManager(chatIntent.conversation.getTargetId())) {
                        long serverCurTime = TcpClient.getInstance(userId).getServerTime();
                        // The duration argument is dismissAt minus server time when a dismiss time
                        // is set, otherwise the raw value; e.g. dismissAt 1,000,000 ms and server
                        // time 400,000 ms pass 600,000. The group id is narrowed to int for the
                        // intent.
                        Intent it = GroupAutoDisbandAct.newIntent(BaseInputPanel.this.getContext(), (int) chatIntent.conversation.getTargetId(),
                                BaseInputPanel.this.getGroupAutoDismissTime() > 0L ? BaseInputPanel.this.getGroupAutoDismissTime() - serverCurTime : BaseInputPanel.this.getGroupAutoDismissTime(),
                                serverCurTime, true);
                        BaseInputPanel.this.getContext().startActivity(it);
                    } else {
                        // The toast passes the absolute dismissAt value to
                        // ChatTimeUtils.formatRemainingTime, while the settings path above
                        // subtracts server time first.
                        String tipText = String.format(ApplicationUtil.getString(R.string.chat_auto_disband_groups_tip_03), ChatTimeUtils.formatRemainingTime(BaseInputPanel.this.getGroupAutoDismissTime()));
                        PopTipUtils.showShortToast(tipText);
                    }
                } else if (id == R.id.group_max_msg_limit_view) {
                    // Plain group members get a toast quoting the limit; managers, owners and
                    // private chats open the chat length limit screen for this dialog.
                    if (chatIntent.conversation.isGroup() && !SlowSendManager.getInstance(userId).isOwnerOrManager(chatIntent.conversation.getTargetId())) {
                        String tipText = String.format(ApplicationUtil.getString(R.string.chat_limit_tip_01), Long.valueOf(BaseInputPanel.this.getGroupMaxMsgCount()));
                        PopTipUtils.showShortToast(tipText);
                    } else {
                        ChatLengthLimitActivity.startByDialogIdType(BaseInputPanel.this.getContext(), chatIntent.conversation.getDialogId(), true);
                    }
                }
            }
        };
        deleteLayout.setOnClickListener(onClickListener);
        dismissDurationView.setOnClickListener(onClickListener);
        maxMsgLimitView.setOnClickListener(onClickListener);
    }

    /**
     * Runs on every attach; it reads callback without a null check, which is one reason bind has
     * to happen first.
     */
    private void initVoiceRecord() {
        VoiceRecordView.DialogInfo dialogInfo = new VoiceRecordView.DialogInfo();
        // dialogId stays null when no conversation is bound.
        dialogInfo.dialogId = chatIntent != null && chatIntent.conversation != null ? chatIntent.conversation.getDialogId() : null;
        dialogInfo.dialogType = callback.getVoiceMaxDuration();
        voiceRecordView.setCallbacks(dialogInfo, new VoiceRecordView.RecordCallback() {
            @Override
            public BrowserTab getRecordInfo() {
                return BaseInputPanel.this.buildSendType();
            }

            @Override
            public void onRecordCancelled() {
                BaseInputPanel.this.collapsePanels();
                BaseInputPanel.this.refreshInputState();
                swipeListener.onResult(true);
                BaseInputPanel.this.afterVoiceRecord();
            }

            @Override
            public void onRecordStart() {
                // Starting a recording drops focus, blocks window swiping, publishes the
                // RecordAudio state with false, runs the subclass hook, then closes any open tab,
                // in that order.
                editText.clearFocus();
                swipeListener.onResult(false);
                BaseInputPanel.this.notifyAction(MsgActionEnum.RecordAudio, false);
                BaseInputPanel.this.beforeVoiceRecord();
                BaseInputPanel.this.resetPanel();
            }

            @Override
            public void onRecordStopped() {
                // Publishes the RecordAudio state again, this time with true.
                BaseInputPanel.this.notifyAction(MsgActionEnum.RecordAudio, true);
            }

            @Override
            public void sendMsg(MessageSender.SendItem item) {
                // Goes through SendHelper.sendItem so the slow-mode and permission check applies;
                // focus returns to the edit text only if TabHelper's imeShown flag, read straight
                // from the inner field, says the keyboard is up.
                sendHelper.sendItem(item);

                if (tabHelper.imeShown)
                    editText.requestFocus();
            }
        });
    }

    @Override
    public void onStart() {
        // Lifecycle start and stop are forwarded to PanelLifecycleDispatcher with this panel.
        PanelLifecycleDispatcher.dispatchStart(this);
    }

    @Override
    public void onStop() {
        PanelLifecycleDispatcher.dispatchStop(this);
    }

    /**
     * Called from bind once chatIntent, callback and userId are set; prepareHelpers runs first,
     * and the helpers built here wire themselves to editText, so the views must already exist.
     */
    private void initHelpers() {
        prepareHelpers();
        // The mention helper gets its policy from the delegate below: who may mention everyone,
        // whether members may be suggested or mentioned, and which ids come first.
        aitHelper = new AitHelper(editText);
        aitHelper.setInputPanel(this);
        aitHelper.setDelegate(new AitHelper.AitDelegate() {
            @Override
            public boolean allowsAll() {
                // Mentioning everyone is allowed in group chats for the owner flag, for a creator
                // equal to userId, or for a member whose type is Manager; private chats and failed
                // lookups answer false.
                if (chatIntent != null && chatIntent.conversation != null && chatIntent.conversation.isGroup()) {
                    if (chatIntent.conversation.isTeamOwner())
                        return true;
                    IMTeam team = null;
                    try {
                        // Lookup failures are logged and leave team null, which skips the creator
                        // check; getMember is then still called with that team inside its own try
                        // block.
                        team = GroupManager.getInstance().getGroupWithOption(userId, chatIntent.conversation.getTargetId(), true);
                    } catch (Exception ex) {
                        LogHelper.logException(ex);
                    }
                    if (team != null) {
                        if (team.getCreator().equals(String.valueOf(userId))) {
                            return true;
                        }
                    }

                    IMTeamMember teamMember = null;
                    try {
                        teamMember = GroupMemberUtils.getMember(userId, team);
                    } catch (Exception ex) {
                        LogHelper.logException(ex);
                    }

                    if (teamMember != null && (teamMember.getMemberType() == TeamMemberType.Manager.getValue())) {
                        return true;
                    }

                }
                return false;
            }

            @Override
            public boolean shouldUsePopup() {
                return false;
            }

            @Override
            public boolean isSearching() {
                // True in group chats where the user is not the owner.
                return chatIntent != null && chatIntent.conversation != null && chatIntent.conversation.isGroup() && !chatIntent.conversation.isTeamOwner();
            }

            @Override
            public void showAt(ViewGroup parent) {
                if (callback != null)
                    callback.showAitPanel(parent);
            }

            @Override
            public void onAtTyped() {
                BaseInputPanel.this.resetPanel();
            }

            @Override
            public int getAitCount() {
                return BaseInputPanel.this.getInputEditTop();
            }

            @Override
            public String getLastKeyword() {
                String groupId = null;
                if (chatIntent != null && chatIntent.conversation != null) {
                    groupId = String.valueOf(chatIntent.conversation.getTargetId());
                }
                return groupId;
            }

            @Override
            public boolean isDark() {
                return collapsed;
            }

            @Override
            public boolean canMention(IMTeamMember member) {
                if (chatIntent != null && chatIntent.conversation != null) {
                    // Chat type 2 allows no mentions at all; otherwise a member may be mentioned
                    // unless the group hides its member list or hides this particular member.
                    if (chatIntent.conversation.getChatType() == 2) {
                        return false;
                    }

                    boolean isHidden = GroupMemberUtils.isMemberListHidden(userId, (int) chatIntent.conversation.getTargetId());
                    if (!isHidden) {
                        isHidden = GroupMemberUtils.isMemberHidden(userId, (int) chatIntent.conversation.getTargetId(), member);
                    }
                    return !isHidden;
                }
                return false;
            }

            @Override
            public boolean canSuggest() {
                // Suggestions are off only for chat type 2; with no conversation bound they stay
                // on.
                return !(chatIntent != null && chatIntent.conversation != null && chatIntent.conversation.getChatType() == 2);
            }

            @Override
            public List<String> getPriorityUids() {
                // Members listed by the callback come first; with no callback the list is empty.
                if (callback != null)
                    return callback.getAitMemberIds();
                else
                    return Collections.emptyList();
            }

            @Override
            public boolean hasMembers() {
                return SlowSendManager.getInstance(userId).isMembersHidden(chatIntent.conversation.getTargetId());
            }

            @Override
            public int getSelectedOrder() {
                return R.layout.item_ait;
            }
        });

        // Without a conversation the helper stays unbound and is not enabled here.
        if (chatIntent != null && chatIntent.conversation != null) {
            aitHelper.bindConversation(chatIntent.conversation);
            aitHelper.setEnabled(true);
        }

        // This manager tracks whether an existing message is being edited (isAit) and its emoji
        // state; its callbacks push text, length limits and refreshes back into the panel.
        inputStateManager = new InputStateManager();
        inputStateManager.setListener(new InputStateManager.InputViewCallback() {
            @Override
            public void requestLayout() {
                BaseInputPanel.this.requestLayout();
            }

            @Override
            public void setInputType(int maxWords) {
                // Replaces every filter on the edit text with a single length cap; e.g. maxWords
                // 500 truncates any longer input to 500 characters.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxWords)});
            }

            @Override
            public void setInputText(CharSequence composedMsg, boolean isEditing) {
                try {
                    // Spanned text is rebuilt through EmojiSpan.toSpannable before being set;
                    // plain text is set as it is.
                    if (composedMsg instanceof Spannable) {
                        editText.setText(EmojiSpan.toSpannable(composedMsg));
                    } else {
                        editText.setText(composedMsg);
                    }

                    // Outside editing, the field is focused and the cursor moved to the end, e.g.
                    // selection 5 for a five-character message; failures while setting text are
                    // logged rather than thrown.
                    if (!isEditing) {
                        BaseInputPanel.this.requestInputFocus();

                        if (!TextUtils.isEmpty(composedMsg)) {
                            editText.setSelection(composedMsg.length());
                        }
                    }
                } catch (Exception ex) {
                    LogHelper.logException(ex);
                }
            }

            @Override
            public void refresh() {
                BaseInputPanel.this.refreshInputState();
            }

            @Override
            public void clearInput() {
                if (callback != null)
                    callback.onComposeCancel();
            }
        });

        // Created after inputStateManager because SendHelper's methods read it.
        sendHelper = new SendHelper();

        boolean isGroup = chatIntent.conversation.isGroup();
        String gid = String.valueOf(chatIntent.conversation.getTargetId());
        // The bot helper is attached with the group flag and the target id as a string; its
        // command panel opens through the callback, and hiding it closes any tab.
        botHelper = new BotHelper(BaseInputPanel.this);
        botHelper.setPanelCallback(new BotHelper.BotPanel() {
            @Override
            public boolean isShowing() {
                return collapsed;
            }

            // Outside bot chats this does nothing; in a bot chat it refreshes the bar and, when
            // the commands are being hidden, resets the menu icon.
            @Override
            public void setActive(boolean shown) {
                if (!BaseInputPanel.this.isBotChat()) {
                    return;
                }
                if (botMenuIconView != null) {
                    BaseInputPanel.this.refreshInputState();
                    if (!shown)
                        botMenuIconView.resetState();
                }
            }

            @Override
            public int getCommandCount() {
                return BaseInputPanel.this.getInputEditTop();
            }

            @Override
            public void show(ViewGroup bottomPanelContainer) {
                if (callback != null) {
                    callback.showBotPanel(bottomPanelContainer);
                }
            }

            @Override
            public void hide() {
                BaseInputPanel.this.resetPanel();
            }
        });
        // Attached before being enabled, the same order used for the hashtag helper below.
        botHelper.attach(isGroup, gid);
        botHelper.setEnabled(true);

        hashTagHelper = new HashTagHelper(this.editText);
        hashTagHelper.setHost(new HashTagHelper.HashTagHost() {
            @Override
            public boolean isDarkMode() {
                return collapsed;
            }

            // Reports composing while the mention list is showing, so the hashtag helper can see
            // that the other suggestion list is open.
            @Override
            public boolean isComposing() {
                return aitHelper != null && aitHelper.isShowing();
            }

            @Override
            public boolean isPopupMode() {
                return false;
            }

            @Override
            public void attachTo(ViewGroup bottomPanelContainer) {
                if (callback != null)
                    callback.showHashTagPanel(bottomPanelContainer);
            }

            @Override
            public int getMaxHeight() {
                return BaseInputPanel.this.getInputEditTop();
            }

            // Dismissing the hashtag list closes any open tab, as the mention and bot helpers do.
            @Override
            public void onDismissed() {
                BaseInputPanel.this.resetPanel();
            }
        });
        hashTagHelper.setInputPanel(this);
        hashTagHelper.attach();
        hashTagHelper.setTagEnabled(true);
        // Drafts are kept only for plain chats; onPause and onDestroy save them under the same
        // conditions minus the floating check.
        if (!chatIntent.isTopic() && !chatIntent.isSchedule() && !chatIntent.isReadOnly() && !chatIntent.isFloatingChat()) {
            draftInput = new DraftManager.DraftInput() {
                @Override
                public ChatWindowFragment.ChatIntent getChatIntent() {
                    return chatIntent;
                }

                @Override
                public void setInputText(CharSequence content) {
                    // The text is replaced between muteAll and unmuteAll, and the callback is told
                    // of the change explicitly afterwards; content must be non-null since its
                    // length sets the cursor.
                    editText.muteAll();
                    editText.setText(content);
                    editText.setSelection(content.length());
                    editText.unmuteAll();

                    callback.onInputTextChanged(content.toString());
                }

                @Override
                public CharSequence getInputText() {
                    return BaseInputPanel.this.getEditCharSequence();
                }

                @Override
                public ChatMessageItem getDraftMessageItem() {
                    if (callback != null && callback.isReplying())
                        return callback.getReplyItem();
                    else
                        return null;
                }

                @Override
                public DefaultImplMessage getMessageById(long id) {
                    if (callback != null)
                        return callback.findMessage(id);
                    else
                        return null;
                }
            };
            DraftManager.getInstance(userId).bindInput(draftInput);
        }
        mediaCommentsManager = new MediaCommentsManager();
        // Sticker and emoji suggestions for the typed text; a chosen sticker clears the input and
        // is sent at once, a chosen emoji replaces the matched range.
        stickerSuggestHelper = new StickerEmojiSuggestHelper(this, chatIntent);
        stickerSuggestHelper.setHostCallback(new StickerEmojiSuggestHelper.SuggestHostCallback() {
            @Override
            public boolean isPopupMode() {
                return collapsed;
            }

            @Override
            public void attachSuggestView(@NonNull ChatEmojiStickerSuggestView view) {
                callback.showSuggestView(view);
            }

            @Override
            public int getSuggestCount() {
                return BaseInputPanel.this.getInputEditTop();
            }

            @Override
            public void onSendMessage(@NonNull DefaultImplMessage message) {
                // The input is cleared first, then the sticker message goes straight to
                // callback.sendMessages with mode 9 rather than through SendHelper.sendItems.
                BaseInputPanel.this.clearInput();
                callback.sendMessages(Collections.singletonList(message), 9);
            }

            @Override
            public ChatMessageItem getChatContext() {
                return callback.getReplyItem();
            }

            @Override
            public void onEmojiSelected(EmojiUtils2.EmojiRange range, @Nullable Emoji emoji, long sguId, int stickerIndex, @NotNull String stkId) {
                if (range != null)
                    editText.replaceWithEmoji(emoji, sguId, stickerIndex, stkId, range.getStart(), range.getEnd());
            }
        });
        stickerSuggestHelper.attach();
    }

    private void initBotMenu() {
        // Runs on each attach; dialogs starting with "C-3-" skip the query, and the result
        // callback shows the menu icon only for true, hiding it for false or null.
        if (chatIntent != null && chatIntent.conversation != null && !chatIntent.conversation.getDialogId().startsWith("C-3-")) {
            ConversationRouter.getInstance(userId).queryBotMenu(chatIntent.conversation, new CallbackUtils.Callback2<Boolean>() {
                @Override
                public void onCallBack(Boolean aBoolean) {
                    if (aBoolean != null && aBoolean) {
                        botMenuIconView.setVisibility(View.VISIBLE);
                        botMenuIconView.setListener(new BotMenuIconView.StateListener() {
                            @Override
                            public void onExpand() {
                                botHelper.setMode(1);
                            }

                            @Override
                            public void onCollapse() {
                                botHelper.dismissCommandPopup();
                            }

                            @Override
                            public boolean isOpen() {
                                // The menu counts as openable only while the input is empty; the
                                // icon's count is seeded with the current text length.
                                return BaseInputPanel.this.getEditCharSequence().toString().length() <= 0;
                            }
                        });
                        botMenuIconView.setUnreadCount(BaseInputPanel.this.getEditCharSequence().length());
                    } else
                        botMenuIconView.setVisibility(View.GONE);
                }
            });
        }
    }

    // Appends the result of an expression ending with "= " at the cursor
    private void insertCalcResult(Editable editable) {
        int offset = editText.getCursorPos();
        // Reads the text from index 0 through one character past offset, so it needs offset + 1
        // characters: for "2+3= " (length 5) and offset 4 the slice is the whole string, it ends
        // with "= ", and the calculator's result goes in at index 5 followed by a space; an empty
        // result inserts nothing.
        if (offset > 0 && offset + 1 <= editText.length()) {
            CharSequence sequence = editText.getText().subSequence(0, offset + 1);
            String item = sequence.toString();
            if (!TextUtils.isEmpty(item)) {
                if (item.endsWith("= ")) {
                    String result = ExpressionCalculator.calculate(item);
                    if (!TextUtils.isEmpty(result)) {
                        // The insert changes the text again, so afterTextChanged runs once more on
                        // the longer text and calls this method again.
                        editable.insert(offset + 1, result + " ");
                    }
                }
            }
        }
    }

    /**
     * Called on every attach; it wires drag and drop, swipe-up detection, send delegation,
     * clipboard handling, delete-key handling and the text watcher.
     */
    protected void initEditText() {
        this.editText.setupDragAndDrop();

        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Counts as a swipe up when the finger moved upward, more vertically than
                // sideways, by at least the touch slop; e.g. from y 800 to 700 with 20 px sideways
                // and a slop of 24 px, 100 > 20 and 100 ≥ 24, so onSwipeUp runs.
                if ((e1.getRawY() - e2.getRawY()) > 0 && Math.abs(e2.getRawY() - e1.getRawY()) > Math.abs(e2.getRawX() - e1.getRawX())) {
                    if (Math.abs(e2.getRawY() - e1.getRawY()) >= ViewConfiguration.get(BaseInputPanel.this.getContext()).getScaledTouchSlop()) {
                        BaseInputPanel.this.onSwipeUp();
                    }
                }
                // Returns the default listener's result, so the fling is not reported as consumed.
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });

        // The listener returns the detector's answer, so any event the detector reports as handled
        // is not passed on to the edit text's own touch handling.
        this.editText.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        // Sends started inside the edit text go through SendHelper with the same send type as the
        // voice recorder.
        this.editText.setDelegate(new InputPanelEditText.InputDelegate() {
            @Override
            public void sendMessage(MessageSender.SendItem item) {
                sendHelper.sendItem(item);
            }

            @Override
            public BrowserTab getInputState() {
                return BaseInputPanel.this.buildSendType();
            }
        });

        this.editText.setActionListener(new TextWatcherEditText.ActionListener() {
            @Override
            public void onAction(ClipboardHelper.ClipResult result) {
                // Clipboard content is refused with a toast when slow mode applies and media is
                // restricted in the group; otherwise, unless slow mode blocks the send, back
                // handling closes open lists or the keyboard before the send dialog opens.
                if (BaseInputPanel.this.isSlowModeApplicable() && SlowSendManager.getInstance(userId).isMediaRestricted(chatIntent.conversation.getTargetId())) {
                    PopTipUtils.showShortToast(ApplicationUtil.getString(R.string.group_permissions_sendmedia_tip), true);
                    return;
                }
                if (!slowModeHelper.checkSendBlocked()) {
                    BaseInputPanel.this.onBackPress();
                    BaseInputPanel.this.showUriSendDialog(result);
                }
            }
        });

        this.editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete key handling, in order: a whole mention is removed, then selected bot
                // command spans, then an emoji-aware delete; any earlier step that removes
                // something consumes the key.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (aitHelper != null && aitHelper.tryRemoveAit())
                        return true;

                    if (botHelper != null && botHelper.deleteSelectedCommandSpans()) {
                        return true;
                    }

                    // Returning true here consumes the key without deleting anything, both when
                    // the editor is missing and when the selection is negative.
                    TextView editor = editText;
                    if (editor == null) {
                        return true;
                    }

                    int selectionStart = editor.getSelectionStart();
                    int selectionEnd = editText.getSelectionEnd();

                    if (selectionStart < 0 || selectionEnd < 0) {
                        return true;
                    }
                    // selectionStart becomes the larger index, selectionEnd the smaller one
                    if (selectionStart <= selectionEnd) {
                        int temp = selectionEnd;
                        selectionEnd = selectionStart;
                        selectionStart = temp;
                    }
                    // EmojiUtils2 reports how many characters to remove before selectionStart; 0
                    // leaves the key to default handling. With a cursor at 10 and offset 2, [8,
                    // 10) is deleted; with a selection 9..10 the start moves back to 8 so the
                    // whole emoji goes; with 5..10 the selection already covers it and [5, 10) is
                    // deleted.
                    int offset = EmojiUtils2.getDeleteLength(BaseInputPanel.this.getEditCharSequence(), selectionStart);
                    if (offset > 0) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            return true;
                        }
                        if (selectionEnd == selectionStart) {
                            selectionEnd -= offset;
                            if (selectionEnd < 0) {
                                selectionEnd = 0;
                            }
                        } else {
                            int start = selectionStart - offset;
                            if (start < 0) {
                                start = 0;
                            }
                            if (start < selectionEnd) {
                                selectionEnd = start;
                            }
                        }

                        if (selectionEnd != -1 && selectionStart != -1) {
                            editText.getEditableText().delete(selectionEnd, selectionStart);
                            return true;
                        }
                        return false;
                    }
                }
                return false;
            }
        });

        this.editText.addTextChangedListener(new TextWatcher() {
            // Text length before each change, compared in afterTextChanged to tell growth from
            // shrinkage.
            private int sequencelen = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                sequencelen = s != null ? s.length() : 0;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Only growing text runs the calculator, so deleting back to a trailing "= "
                    // does not insert a result again.
                    if (s.length() > sequencelen) {
                        //算式
                        BaseInputPanel.this.insertCalcResult(s);
                    }
                    String content = s.toString();

                    BaseInputPanel.this.refreshInputState();

                    // Any non-empty text publishes a Typing state with false;
                    // SendHelper.sendWithInput publishes it with true when a send begins.
                    if (!TextUtils.isEmpty(content))
                        BaseInputPanel.this.notifyAction(MsgActionEnum.Typing, false);

                    if (BaseInputPanel.this.isBotChat()) {
                        botMenuIconView.setUnreadCount(content != null ? content.length() : 0);
                    }

                    // Every change is reported to the callback, which bind has set by the time
                    // this watcher is added on attach.
                    callback.onInputTextChanged(s);

                    // updateInputMode runs only when the text crosses between empty and non-empty,
                    // e.g. 0 to 1 or 3 to 0 characters but not 3 to 4; that is when
                    // updateGroupInfoViews needs to hide or show the badges.
                    if ((sequencelen > 0 && s.length() <= 0) || (sequencelen <= 0 && s.length() > 0)) {
                        BaseInputPanel.this.updateInputMode(false);
                    }
                }
            }
        });
    }

    /**
     * Each branch closes one thing, bot commands first, then mentions, hashtags, a voice
     * recording, then the keyboard, and returns false; only when none applies is the subclass's
     * handleBackPress result returned.
     */
    public boolean onBackPress() {
        if ((botHelper != null) && botHelper.dismissCommandPopup()) {
            return false;
        } else if (closeAitList()) {
            return false;
        } else if (closeHashTagList()) {
            return false;
        } else if (voiceRecordView.cancelIfActive()) {
            return false;
        } else if (tabHelper.isImeShown()) {
            hideKeyboard();
            return false;
        }
        return handleBackPress();
    }

    @NonNull
    protected abstract View getBubbleSendButtonView();

    @NonNull
    protected abstract Bitmap getBubbleScreenShotBitmap();

    /**
     * Holds one MessageSender for the panel's user; its session host reads chatIntent, inputMode,
     * notSendToChat and callback at each send, so mode changes after construction are picked up.
     */
    public class SendHelper {
        private final MessageSender sender;

        public SendHelper() {
            sender = new MessageSender(userId);
            sender.setSession(new MessageSender.SessionHost() {
                // Target and session ids are null when no conversation is bound.
                @Override
                public String getTargetId() {
                    String to = null;
                    if (chatIntent != null && chatIntent.conversation != null) {
                        to = String.valueOf(chatIntent.conversation.getTargetId());
                    }
                    return to;
                }

                @Override
                public String getSessionId() {
                    String attachTo = null;
                    if (chatIntent != null && chatIntent.conversation != null) {
                        attachTo = chatIntent.conversation.getDialogId();
                    }
                    return attachTo;
                }

                @Override
                public Long getDiscussionId() {
                    // The discussion id goes with a send only in mode 3.
                    if (chatIntent != null && inputMode == 3) {
                        return chatIntent.getDiscussionId();
                    }
                    return null;
                }

                @Override
                public SessionTypeEnum getSessionType() {
                    if (chatIntent != null && chatIntent.conversation != null) {
                        // Group conversations send as Team, others as P2P; null when nothing is
                        // bound.
                        return chatIntent.conversation.isGroup() ? SessionTypeEnum.Team : SessionTypeEnum.P2P;
                    }
                    return null;
                }

                @Override
                public boolean isSecret() {
                    // Secret only in mode 3 and only when notSendToChat is set.
                    return chatIntent != null && inputMode == 3 && notSendToChat;
                }

                @Override
                public boolean sendMsgList(List<DefaultImplMessage> msgList, int mode) {
                    return callback != null && callback.sendMessages(msgList, mode);
                }

                @Override
                public boolean saveMessageBatches(List<MessageSender.MessageBatch> batches) {
                    return callback != null && callback.sendBatches(batches);
                }
            });
        }


        /**
         * Splits the current input with TextSplitter using the given emoji and text sizes and
         * turns each chunk into a link send item that copies index, timestamp and level from item;
         * it returns null, not an empty list, when the split is empty or any step throws.
         */
        public List<MessageSender.SendItem> buildTextItems(Item item, int emojiCount, int textLen) {
            CharSequence sequence = BaseInputPanel.this.getEditCharSequence();
            try {
                List<CharSequence> result = TextSplitter.splitWithSizes(sequence, emojiCount, textLen);
                if ((result != null) && !result.isEmpty()) {
                    List<MessageSender.SendItem> items = new ArrayList<>();

                    int i = 0;
                    Iterator<CharSequence> it = result.iterator();

                    LinkPreviewInfo linkPreviewInfo = callback.getLinkPreviewInfo();
                    while (it.hasNext()) {
                        CharSequence seq = it.next();

                        LinkItem linkItem = new LinkItem();
                        linkItem.text = seq;
                        linkItem.index = item.index;
                        linkItem.timestamp = item.timestamp;
                        linkItem.level = item.level;
                        // A chunk gets the link preview only when the preview's start index
                        // divided by 4096 equals the chunk's position. For example a start index
                        // of 5000 gives 5000 / 4096 = 1, so the second chunk (i = 1) takes it, and
                        // both indices are then lowered by 4096 * 1, making the start 904. The
                        // shift is written into a copy of the preview object.
                        if (linkPreviewInfo != null && !linkPreviewInfo.mIsDisable && (linkPreviewInfo.mStartIndex / 4096 == i)) {
                            LinkPreviewInfo chunkPreview = linkPreviewInfo.deepCopy();
                            chunkPreview.mStartIndex -= (4096 * i);
                            chunkPreview.mEndIndex -= (4096 * i);
                            linkItem.preview = chunkPreview;
                        }
                        i++;
                        MessageSender.SendItem sendItem = MessageSender.newLinkItem(linkItem);
                        // Chunks for which MessageSender.newLinkItem returns null are left out of
                        // the result.
                        if (sendItem != null)
                            items.add(sendItem);
                    }

                    return items;
                }
            } catch (Exception ex) {
                LogHelper.logException(ex);
            }
            return null;
        }

        /**
         * Publishes Typing with true, then either edits the message being revised (isAit) or hands
         * the text to the subclass's sendText.
         */
        public void sendWithInput(Item item) {
            BaseInputPanel.this.notifyAction(MsgActionEnum.Typing, true);

            CharSequence sequence = BaseInputPanel.this.getEditCharSequence();

            if (inputStateManager.isAit())
                sendComposed();
            else
                BaseInputPanel.this.sendText(sequence, item);
        }

        /**
         * The touched view's on-screen rectangle becomes the send animation's start position and
         * size at scale 1; a null sticker does nothing, and scheduled sends ask for a time first.
         */
        public void sendSticker(View touchView, StickerInfo entry, boolean isSchedule) {
            if (null == entry) {
                return;
            }

            Rect rect = new Rect();
            touchView.getGlobalVisibleRect(rect);
            DefaultImplMessage.SendAnimationData animationData = new DefaultImplMessage.SendAnimationData();
            animationData.width = rect.width();
            animationData.height = rect.height();
            animationData.x = animationData.currentX = rect.left;
            animationData.y = animationData.currentY = rect.top;
            animationData.currentScale = 1.0f;

            if (isSchedule) {
                // The scheduled path uses Item index 4096 with the chosen time, as sendDefault
                // does for scheduled text.
                ScheduleHelper.showScheduleDialog(BaseInputPanel.this.getContext(), time -> sendStickerScheduled(entry, animationData, time));
                return;
            }

            // The immediate path uses Item(0, null) and sends only if a callback is set.
            if (callback != null) {
                Item item = new Item(0, null);
                MessageSender.SendItem sendItem = MessageSender.newStickerItem(entry, item);
                sendItem.animation = animationData;
                sendHelper.sendItem(sendItem);
            }
        }

        private void sendStickerScheduled(StickerInfo entry, DefaultImplMessage.SendAnimationData animationData, long time) {
            Item item = new Item(4096, Long.valueOf(time));
            MessageSender.SendItem sendItem = MessageSender.newStickerItem(entry, item);
            sendItem.animation = animationData;
            sendHelper.sendItem(sendItem);
        }

        /**
         * Applies the input to the message being edited. If clearIfMatched reports a match or the
         * reply item has no message, nothing is edited and the manager is reset; the input is
         * cleared in every case.
         */
        private void sendComposed() {
            if (callback == null)
                return;

            // Any open tab closes before the edit is built.
            BaseInputPanel.this.resetPanel();
            CharSequence content = BaseInputPanel.this.getEditCharSequence();
            ChatMessageItem replied = callback.getReplyItem();
            if (!inputStateManager.clearIfMatched(content, replied) && replied.getMessage() != null) {
                DefaultImplMessage replyMsg = MessageBuilder
                        .getInstance(replied.getMessage().userId)
                        .copyMessage(replied.getMessage());
                String trimmedText = content.toString().trim();
                MarkdownResult markdown = MessageSender.parseMarkdown(content);

                // Text messages are rebuilt as a link message from the input with index 0 and the
                // original schedule time, and passed to editMessage only when newLinkItem accepts
                // the item.
                if (replyMsg.getMsgTypeEnum() == MsgTypeEnum.text) {
                    LinkItem item = new LinkItem();
                    item.text = content;
                    item.index = 0;
                    item.timestamp = replyMsg.getScheduleTime();
                    if (MessageSender.newLinkItem(item) != null) {
                        DefaultImplMessage msg = sender.buildLinkMessage(item);
                        callback.editMessage(msg);
                    }
                } else {
                    ImContentData.CaptionBean captionBean = new ImContentData.CaptionBean();

                    // Other types get the input as a caption: markdown entities and markdown text
                    // when parsing succeeds, the trimmed input when the markdown text is null, and
                    // no content at all when parsing returns null.
                    if (markdown != null) {
                        if (markdown.entities != null)
                            captionBean.setInnerTextEntityList(markdown.entities);
                        if (markdown.text != null) {
                            captionBean.setContent(markdown.text.toString());
                        } else {
                            captionBean.setContent(trimmedText);
                        }
                    }

                    // For videos, timestamps written in a non-empty caption are parsed against the
                    // video duration and added to the caption's entity list, creating the list
                    // when there is none.
                    if (replyMsg.getMsgTypeEnum() == MsgTypeEnum.video) {
                        VideoAttachment vAttachment = (VideoAttachment) replyMsg.getAttachment();
                        if (null != vAttachment) {
                            List<ImContentData.InnerTextEntity> videoInnerTextEntityList = captionBean.getInnerTextEntityList();
                            if (null == videoInnerTextEntityList) {
                                videoInnerTextEntityList = new ArrayList<ImContentData.InnerTextEntity>();
                            }
                            if (!TextUtils.isEmpty(captionBean.getContent())) {
                                VideoUtil.parseTimestamps(vAttachment.getDuration(), captionBean.getContent(), videoInnerTextEntityList);
                                captionBean.setInnerTextEntityList(videoInnerTextEntityList);
                            }
                        }
                    }

                    // The caption is set on the message returned by copyMessage, which then goes
                    // to editMessage.
                    replyMsg.setCaptionBean(captionBean);

                    callback.editMessage(replyMsg);
                }
            } else {
                inputStateManager.reset();
            }
            BaseInputPanel.this.clearInput();
        }

        /**
         * Sends pre-split chunks with mode 9 straight through the sender, then clears the input,
         * closes tabs and relayouts; it is called on the UI thread.
         */
        private void sendSplitItems(List list) {
            sender.sendItems(list, 9);

            BaseInputPanel.this.clearInput();
            BaseInputPanel.this.resetPanel();
            editText.requestLayout();
        }

        /**
         * The same clean-up as sendSplitItems for a split that produced nothing.
         */
        private void finishSplit() {
            BaseInputPanel.this.clearInput();
            BaseInputPanel.this.resetPanel();
            editText.requestLayout();
        }

        /**
         * In mode 3 with isAlsoSendToChat, ORs 0x100 into the index; e.g. index 1 becomes 0x101
         * (257), while other modes keep 1. The same item is modified and returned.
         */
        public Item applyInputFlags(Item item) {
            int index = item.index;
            item.index = inputMode == 3 && BaseInputPanel.this.isAlsoSendToChat() ? index | 0x100 : index;
            return item;
        }

        /**
         * Slow mode is checked only for new sends, not edits. Schedule chats reuse the edited
         * message's schedule time (0 if it has none) or ask for a time; other chats send
         * immediately with Item(0, null).
         */
        public void sendDefault() {
            if (!inputStateManager.isAit() && slowModeHelper.checkSendBlocked()) {
                return;
            }
            if (chatIntent.isSchedule()) {
                if (inputStateManager.isAit()) {
                    long sendTime = callback.getReplyItem().getMessage() != null ? callback.getReplyItem().getMessage().scheduleTime : 0L;
                    sendWithInput(new Item(4096, Long.valueOf(sendTime)));
                } else {
                    ScheduleHelper.showScheduleDialog(BaseInputPanel.this.getContext(), new ScheduleTimeDialog.OnTimeSelectedListener() {
                        @Override
                        public void onTimeSelected(long timeMillis) {
                            sendWithInput(new Item(4096, Long.valueOf(timeMillis)));
                        }
                    });
                }
            } else {
                sendWithInput(new Item(0, null));
            }
        }

        /**
         * Returns false when slow mode blocks or an edit is in progress while replying; otherwise
         * shows the menu if there is text or pending content, and returns true even when nothing
         * was shown.
         */
        public boolean updateBubbleMenu() {
            if (!inputStateManager.isAit() && slowModeHelper.checkSendBlocked()) {
                return false;
            }
            if (callback.isReplying()) {
                if (inputStateManager != null && inputStateManager.isAit()) {
                    return false;
                }
            }
            // && binds tighter than ||, so this reads as (editText present and text non-empty) or
            // pending content.
            if (editText != null && BaseInputPanel.this.getEditCharSequence().length() > 0 || BaseInputPanel.this.hasPendingContent()) {
                // Forwarding is offered only for text with no pending content, outside topic
                // chats.
                boolean showForward = (editText != null && BaseInputPanel.this.getEditCharSequence().length() > 0 && !BaseInputPanel.this.hasPendingContent())
                        && !chatIntent.isTopic();
                showBubbleMenu(showForward);
            }
            return true;
        }

        private void showBubbleMenu(boolean allowForward) {
            Bitmap screenshot = BaseInputPanel.this.getBubbleScreenShotBitmap();

            // Timed send is hidden for topic chats, in the emoji editing state and when the
            // subclass asks; scaling is off for topics and quick reply dialogs.
            boolean showTimerSend = !chatIntent.isTopic() && !inputStateManager.isEmoji() && !BaseInputPanel.this.isScheduleSendHidden();
            boolean enableScale = !chatIntent.isTopic() && !currentDialogId.startsWith("quick_reply_dialogid_");
            BubbleMenuConfig config = new BubbleMenuConfig(showTimerSend, enableScale);
            config.inputEmpty = BaseInputPanel.this.isInputEmpty();
            config.allowForward = allowForward;
            config.historyMode = chatIntent.isSchedule();

            BubbleHandleView container = new BubbleHandleView(BaseInputPanel.this.getContext(), 2,
                    BaseInputPanel.this.getBubbleSendButtonView(),
                    screenshot,
                    BaseInputPanel.this.getEditCharSequence(),
                    currentDialogId, config);

            BubbleMenuWindow window = new BubbleMenuWindow(BaseInputPanel.this.getRootView(), container);
            window.setDelegate(new BubbleHandleView.BubbleActionDelegate() {
                @Override
                public void onAction(Item item) {
                    // Schedule chats OR 0x1000 into the chosen item's index, e.g. 0x100 becomes
                    // 0x1100, then reuse the edited message's schedule time or ask for one through
                    // the schedule dialog.
                    if (chatIntent.isSchedule()) {
                        item.index |= 0x1000;

                        if (inputStateManager.isAit()) {
                            item.timestamp = (callback.getReplyItem().getMessage() != null) ? callback.getReplyItem().getMessage().scheduleTime : 0L;
                            sendWithInput(item);
                        } else {
                            ScheduleHelper.showScheduleDialog(BaseInputPanel.this.getContext(), new ScheduleTimeDialog.OnTimeSelectedListener() {
                                @Override
                                public void onTimeSelected(long timeMillis) {
                                    item.timestamp = timeMillis;
                                    sendWithInput(item);
                                }
                            });
                        }
                    } else {
                        sendWithInput(item);
                    }

                    // The window is dismissed right after, even while a schedule dialog is still
                    // waiting for a time.
                    window.dismiss();
                }
            });
        }


        /**
         * Counts what is about to be sent for SlowSendManager.checkSendPermission; a true result
         * there blocks the send and this returns false. Otherwise unified media comments are
         * attached and the sender sends with the given mode.
         */
        public boolean sendItems(List<MessageSender.SendItem> msgList, int mode) {
            List<MsgTypeEnum> list = new ArrayList<>();
            int thridNum = 0;
            boolean hasFile = false;
            for (MessageSender.SendItem msg : msgList) {
                MsgTypeEnum msgTypeEnum = MediaMessageHelper.toMsgType(msg.type);
                if (msgTypeEnum != null) {
                    list.add(msgTypeEnum);
                    // hasFile is set only for file-type items whose path is an image or a video,
                    // read from either payload type.
                    if (msgTypeEnum == MsgTypeEnum.file) {
                        String filePath = null;
                        if (msg.payload instanceof VideoImageBean) {
                            filePath = ((VideoImageBean) msg.payload).getFilePath();
                        } else if (msg.payload instanceof MessageBuilder.FileMsgInfoBean) {
                            filePath = ((MessageBuilder.FileMsgInfoBean) msg.payload).filePath;
                        }
                        if (!TextUtils.isEmpty(filePath)) {
                            if (FileTypeUtils.isImagePath(filePath) || FileTypeUtils.isVideoPath(filePath)) {
                                hasFile = true;
                            }
                        }
                    }
                }
            }
            // Mode 10 counts as one message however many items it holds; e.g. ten items count 1 in
            // mode 10 but 10 in mode 9.
            thridNum = mode != 10 ? msgList.size() : 1;
            if (SlowSendManager.getInstance(userId).checkSendPermission(chatIntent.conversation.getTargetId(), chatIntent.conversation.getDialogId(), thridNum, list, hasFile)) {
                return false;
            }
            attachCommentsIfNeeded(msgList);
            sender.sendItems(msgList, mode);
            return true;
        }

        /**
         * 图以及评论视图是同时出现的 比如相册 则只需要在其中一张图上附上一个总评论
         */
        private void attachCommentsIfNeeded(List<MessageSender.SendItem> msgList) {
            // Only the first item is inspected, and only when its payload is a VideoImageBean; the
            // unified comment and link preview go onto that one payload.
            if (msgList.size() > 0 && msgList.get(0).payload instanceof VideoImageBean) {
                if (msgList.get(0).options instanceof CommentItem) {
                    if (null != mediaCommentsManager) {
                        MediaUnifiedCommentsBean mediaUnifiedCommentsBean = ((CommentItem) msgList.get(0).options).comments;
                        if (null != mediaUnifiedCommentsBean && mediaUnifiedCommentsBean.mIsMediaHasUnifiedComments) {
                            ((VideoImageBean) msgList.get(0).payload).setmComments(mediaUnifiedCommentsBean.mUnifiedComments);
                            ((VideoImageBean) msgList.get(0).payload).setLinkPreviewInfo(mediaUnifiedCommentsBean.mUnifiedLinkInfo);
                            mediaCommentsManager.clearComments();

                            // clearInput is posted to the UI thread because sendItems is also
                            // called from background tasks, such as the clipboard send.
                            ApplicationUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BaseInputPanel.this.clearInput();
                                }
                            });
                        }
                    }
                } else if (msgList.get(0).options instanceof FlaggedItem) {
                    // A flagged first item with flag set clears the stored comments and the input
                    // without attaching anything.
                    if (((FlaggedItem) msgList.get(0).options).flag) {
                        if (null != mediaCommentsManager) {
                            mediaCommentsManager.clearComments();
                        }

                        ApplicationUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BaseInputPanel.this.clearInput();
                            }
                        });
                    }
                }
            }
        }

        /**
         * Null is ignored; a message goes straight to callback.sendMessages with mode 9 and no
         * slow-mode check.
         */
        public void sendMessage(DefaultImplMessage item) {
            if (null != item) {
                List<DefaultImplMessage> list = new ArrayList<>();
                list.add(item);
                callback.sendMessages(list, 9);
            }
        }

        /**
         * Wraps one item in a list and sends it through sendItems with mode 9, so the permission
         * check applies.
         */
        public void sendItem(MessageSender.SendItem item) {
            List<MessageSender.SendItem> list = new ArrayList<>();
            list.add(item);
            sendItems(list, 9);
        }

        /**
         * Clears the input when clearIfMatched reports a match; otherwise non-empty content is
         * split off the UI thread and each chunk becomes a link item, with every UI step posted
         * back to the UI thread. Empty content does nothing.
         */
        public void sendSplitText(Item item) {
            CharSequence content = BaseInputPanel.this.getEditCharSequence();
            ChatMessageItem replied = callback != null ? callback.getReplyItem() : null;

            if (inputStateManager.clearIfMatched(content, replied))
                BaseInputPanel.this.clearInput();
            else {
                if (content != null && content.length() > 0) {
                    TextSplitter.splitAsync(content, new TextSplitter.SplitCallback() {
                        @Override
                        public void onInterrupted2() {
                            // An interrupted split keeps the input and only shows the send failure
                            // toast.
                            ApplicationUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PopTipUtils.showShortToastRes(R.string.send_fail);
                                }
                            });
                        }

                        @Override
                        public void onSuccess(List<CharSequence> splits) {
                            // An empty split sends nothing but still clears the input and closes
                            // tabs.
                            if (splits == null || splits.isEmpty()) {
                                ApplicationUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishSplit();
                                    }
                                });
                                return;
                            }
                            List<MessageSender.SendItem> result = new ArrayList<>();

                            int i = 0;
                            Iterator<CharSequence> it = splits.iterator();
                            LinkPreviewInfo linkPreviewInfo = callback.getLinkPreviewInfo();
                            while (it.hasNext()) {
                                CharSequence seq = it.next();

                                LinkItem linkItem = new LinkItem();
                                linkItem.text = seq;
                                linkItem.index = item.index;
                                linkItem.timestamp = item.timestamp;
                                linkItem.level = item.level;
                                if (linkPreviewInfo != null && !linkPreviewInfo.mIsDisable) {
                                    // Same rule as in buildTextItems: the chunk at position start
                                    // / 4096 takes the preview, and its indices are shifted by
                                    // 4096 times that position on a copy.
                                    if (linkPreviewInfo.mStartIndex / 4096 == i) {
                                        LinkPreviewInfo chunkPreview = linkPreviewInfo.deepCopy();
                                        chunkPreview.mStartIndex -= (4096 * i);
                                        chunkPreview.mEndIndex -= (4096 * i);
                                        linkItem.preview = chunkPreview;
                                    }
                                }

                                i++;
                                MessageSender.SendItem sendItem = MessageSender.newLinkItem(linkItem);
                                if (sendItem != null) {
                                    result.add(sendItem);
                                }
                            }

                            ApplicationUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The list built off the UI thread is sent, and the input
                                    // cleared, on the UI thread.
                                    sendSplitItems(result);
                                }
                            });
                        }
                    });
                }
            }
        }

        /**
         * Counts every batch's items toward checkSendPermission, a mode 10 batch as one; e.g. a
         * mode 10 batch of 5 and a mode 9 batch of 3 count 1 + 3 = 4. Batches with null items are
         * skipped, and hasFile is passed as false.
         */
        public boolean sendBatches(List<MessageSender.SendBatch> sendBatchList) {
            List<MsgTypeEnum> list = new ArrayList<>();
            int thridNum = 0;
            for (MessageSender.SendBatch batch : sendBatchList) {
                List<MessageSender.SendItem> sendItemList = batch.items;
                if (sendItemList != null) {
                    for (MessageSender.SendItem pair : sendItemList) {
                        MsgTypeEnum msgTypeEnum = MediaMessageHelper.toMsgType(pair.type);
                        if (msgTypeEnum != null) {
                            list.add(msgTypeEnum);
                        }
                    }
                    thridNum += (batch.mode != 10 ? batch.items.size() : 1);
                }
            }
            if (SlowSendManager.getInstance(userId).checkSendPermission(chatIntent.conversation.getTargetId(), chatIntent.conversation.getDialogId(), thridNum, list, false)) {
                return false;
            }
            sender.sendBatches(sendBatchList);
            return true;
        }

        /**
         * Edits the caption of the replied media or file message: it returns when there is no
         * reply item, resets the manager when the item is neither media nor file, and otherwise
         * builds the edited message on a tagged background task and passes the first built message
         * to editMessage.
         */
        public void sendReplyMedia(boolean autoSend, boolean selected) {
            CharSequence content = BaseInputPanel.this.getEditCharSequence();
            ChatMessageItem replied = callback != null ? callback.getReplyItem() : null;

            if (replied == null)
                return;

            boolean isVideoImageItem = replied.isMedia();
            boolean isFlagItem = replied.isFile();
            if (!isVideoImageItem && !isFlagItem) {
                inputStateManager.reset();
                return;
            }
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    Object repliedContent = replied.getContent();
                    MessageSender.SendItem sendItem = null;
                    // Index 1 for autoSend or 0 otherwise, then the discussion-only flag from
                    // applyInputFlags.
                    Item baseItem = new Item(autoSend ? 1 : 0, null);
                    baseItem.selected = selected;
                    Item item = applyInputFlags(baseItem);
                    if (repliedContent instanceof VideoImageBean) {
                        VideoImageBean vitem = (VideoImageBean) repliedContent;
                        // The typed text becomes the comment only when the item has none yet.
                        if (TextUtils.isEmpty(vitem.getmComments())) {
                            vitem.setmComments(content);
                        }
                        if (replied.getMessage() != null && replied.getMessage().getMsgTypeEnum() == MsgTypeEnum.file) {
                            sendItem = MessageSender.newVideoFileItem(vitem, item);
                        } else if (vitem.getFileType() == VideoImageBean.TYPE_IMAGE) {
                            sendItem = MessageSender.newMediaItem(vitem, item);
                        } else if (vitem.getFileType() == VideoImageBean.TYPE_VIDEO) {
                            sendItem = MessageSender.newImageItem(vitem, item);
                        }
                    } else if (repliedContent instanceof MessageBuilder.FileMsgInfoBean) {
                        MessageBuilder.FileMsgInfoBean fitem = (MessageBuilder.FileMsgInfoBean) repliedContent;
                        if (TextUtils.isEmpty(fitem.comments)) {
                            fitem.comments = content;
                        }
                        sendItem = MessageSender.newCloudFileItem(fitem, item);
                    }

                    if (sendItem != null) {
                        List<MessageSender.SendItem> list = new ArrayList<>();
                        list.add(sendItem);
                        List<DefaultImplMessage> msgList = sender.buildMessages(list);
                        if (msgList != null && msgList.size() > 0) {
                            callback.editMessage(msgList.get(0));
                        }
                    }
                }
            }.setTag(taskTag).start();
        }
    }

    /**
     * Empties the edit text and tells DraftManager, so the saved draft follows the empty input.
     */
    protected void clearInput() {
        editText.setText("");
        DraftManager.getInstance(userId).onInputChanged(draftInput);
    }

    /**
     * Nothing opens for a null result, an empty item list or an unbound conversation; the dialog
     * is seeded with the current text and the mention ids.
     */
    private void showUriSendDialog(ClipboardHelper.ClipResult result) {
        if (result != null) {
            if (result.items == null || result.items.size() <= 0) {
                return;
            }
            if (chatIntent == null || chatIntent.conversation == null) {
                return;
            }
            uriSendDialog = new UriSendDialog();
            uriSendDialog.show(getContext(), chatIntent.conversation, callback != null ? callback.getAitMemberIds() : new ArrayList<>(), result, editText.getText(), new UriSendDialog.SendCallback() {
                @Override
                public void onSend(List<ClipboardHelper.ClipItem> clipItemList, Item item) {
                    if (clipItemList != null && clipItemList.size() > 0) {
                        // Builds and sends the clip messages on a tagged background task.
                        new TaskRunner.ThreadTask() {
                            @Override
                            public void run() {
                                int clipType = result.type;
                                // When the index has bit 0x10000 set, clip type 3 is used instead
                                // of the clipboard's own type.
                                if ((item.index & 0x10000) > 0) {
                                    clipType = 3;
                                }
                                List<MessageSender.SendItem> list = ClipboardHelper.buildMessages(clipItemList, clipType, item, result.fromProvider);
                                if (clipItemList.get(0).enabled) {//合并输入
                                    // Merged clips go in groups of at most 10 with mode 10, each
                                    // group checked separately; e.g. 23 items give part = 2 + 1 =
                                    // 3 and ranges [0,10), [10,20), [20,23).
                                    int part = list.size() / 10 + ((list.size() % 10 > 0) ? 1 : 0);
                                    for (int i = 1; i <= part; i++) {
                                        sendHelper.sendItems(list.subList((i - 1) * 10, Math.min(i * 10, list.size())), 10);
                                    }
                                } else {
                                    sendHelper.sendItems(list, 9);
                                }
                            }
                        }.setTag(taskTag).start();
                        // When the first clip carries comments, the input is cleared on the
                        // calling thread right after the task is started, not after the sends
                        // finish.
                        if (!TextUtils.isEmpty(clipItemList.get(0).comments)) {
                            BaseInputPanel.this.clearInput();
                        }
                    }
                }

                @Override
                public String getDialogId() {
                    return chatIntent.conversation.getDialogId();
                }

                @Override
                public int getInputMode() {
                    return inputMode;
                }
            });
        }
    }

    public MdEditText getEditText() {
        return editText;
    }

    /**
     * In SCALE_MAX fit mode the editable is returned even when detached; otherwise a detached edit
     * text yields an empty string. The result is null only when editText is null, and callback
     * must be set.
     */
    protected CharSequence getEditCharSequence() {
        if (editText != null) {
            if (callback.getFitsMode() != null && callback.getFitsMode().equals(FitsMode.SCALE_MAX))
                return editText.getEditableText();
            return editText.isAttachedToWindow() ? editText.getEditableText() : "";
        }
        return null;
    }

    /**
     * Tracks the open tab (mode 0 means none, 1 to 4 are tabs) and the keyboard's height and
     * visibility; subclasses react through the abstract hooks.
     */
    public abstract class TabHelper {
        public static final String TAG = "TabHelperLog-Base";

        private volatile int imeHeight = 0;
        private volatile boolean imeShown = false;

        protected volatile int mode = 0;
        /**
         * Built as a field initializer, so the panel's context must be an Activity; the listener
         * keeps imeHeight and imeShown up to date.
         */
        private final ImeHeightHelper imeHelper = new ImeHeightHelper(((Activity) BaseInputPanel.this.getContext()).getWindow(), new ImeHeightHelper.ImeHeightListener() {
            @Override
            public void onImeHeightChanged(boolean switched, int newHeight) {
                // When the keyboard switches, the new height is taken only while the edit text has
                // focus or mode 3 is reply-ready; otherwise the height may only shrink, e.g. 900
                // to 700 is taken but 900 to 1000 is ignored.
                int flag = (mode == 3 && TabHelper.this.isReplyReady()) ? 1 : 0;
                if (switched) {
                    if (editText.hasFocus() || flag != 0) {
                        imeHeight = newHeight;
                        BaseInputPanel.this.requestLayout();
                    }
                } else if (newHeight < imeHeight) {
                    imeHeight = newHeight;
                    BaseInputPanel.this.requestLayout();
                }
            }

            @Override
            public void onStartHide(int resumeHeight) {
                // Both start callbacks flip imeShown before the subclass hook runs, so the hook
                // sees the new state.
                imeShown = false;
                TabHelper.this.onImeStateChanged();
            }

            @Override
            public void onStartShow(int height) {
                imeShown = true;
                TabHelper.this.onImeStateChanged();
            }

            @Override
            public void onAnimationEnd2(boolean before) {
                // After the show animation, with focus or a reply-ready mode 3, the total keyboard
                // height is stored and a positive one becomes defaultPanelHeight so later tabs
                // open at the keyboard's height; resetMode then closes any tab if the edit text
                // has focus. After a hide the height is zeroed.
                if (imeShown) {
                    int flag = (mode == 3 && TabHelper.this.isReplyReady()) ? 1 : 0;
                    if (editText.hasFocus() || flag != 0) {
                        imeHeight = TabHelper.this.imeHelper.getImeTotalHeight();
                        if (imeHeight > 0) {
                            defaultPanelHeight = imeHeight;
                        }
                        BaseInputPanel.this.requestLayout();
                    }
                    TabHelper.this.resetMode();
                } else {
                    imeHeight = 0;
                }
            }
        });

        protected TabHelper() {
            // Focus gained while the keyboard is up closes any open tab.
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && imeShown) {
                        TabHelper.this.resetMode();
                    }
                }
            });
        }

        /**
         * Closes the current tab only while the edit text has focus; onModeLeft sees the old mode
         * before it is cleared.
         */
        private synchronized void resetMode() {
            if (editText.hasFocus() && mode != 0) {
                onModeLeft(mode, false);
                mode = 0;
                onModeChanged(mode);
                refreshInputState();
            }
        }

        /**
         * Ignores the current mode and values outside 0..4; onModeChanged runs first in every
         * transition. Closing a tab calls onModeLeft with show true. Opening one from mode 0
         * animates only if the keyboard is hidden, otherwise enters without animation and then
         * hides the keyboard. Switching between tabs hides the keyboard, enters the new tab and
         * then leaves the old one.
         */
        public synchronized void switchMode(int inputMode) {
            if (mode == inputMode || inputMode < 0 || inputMode > 4) {
                return;
            }

            int oldMode = mode;
            mode = inputMode;
            onModeChanged(mode);

            if (mode == 0) {
                if (oldMode != 0) {
                    onModeLeft(oldMode, true);
                }
            } else {
                if (oldMode == 0) {
                    if (isImeShown()) {
                        onModeEntered(mode, false);
                        hideKeyboard();
                    } else {
                        onModeEntered(mode, true);
                    }
                } else {
                    if (isImeShown()) {
                        hideKeyboard();
                    }
                    onModeEntered(mode, false);
                    onModeLeft(oldMode, false);
                }
            }
        }

        public boolean hasTab() {
            return mode != 0;
        }

        public boolean isImeShown() {
            return imeHelper.isImeVisible();
        }

        public boolean isMode(int val) {
            return mode == val;
        }

        public int getImeHeight() {
            // While a tab is open the placeholder height is 0, except in a reply-ready mode 3
            // where the keyboard height still counts.
            int flag = (mode == 3 && isReplyReady()) ? 1 : 0;
            if (this.hasTab() && flag == 0) {
                return 0;
            }
            return this.imeHeight;
        }

        /**
         * Detaches the keyboard listener; applyMode calls this for modes 2, 5 and 10, and
         * onDestroy calls it as well.
         */
        public void release() {
            imeHelper.detachListener();
        }

        protected abstract void onModeLeft(int mode, boolean show);

        protected abstract boolean isReplyReady();

        protected abstract void onModeEntered(int mode, boolean anim);

        protected abstract void onImeStateChanged();

        protected abstract void onModeChanged(int mode);
    }

    /**
     * Subscribes under eventTag and adds conversation listeners; it runs on every attach, and
     * events are acted on only when their delay field equals userId.
     */
    private void registerObservers() {
        if (chatIntent != null && null != chatIntent.conversation) {
            final String dialogId = chatIntent.conversation.getDialogId();
            final String groupId = String.valueOf(chatIntent.conversation.getTargetId());
            if (inputMode != 4) {//为定时消息界面不需要监听定时消息
                EventCenter.getInstance().subscribe("EVENT_SCHEDULE_DATA_UPDATED_" + dialogId, eventTag, false, new EventCenter.EventCallback() {
                    @Override
                    public void onEvent(EventCenter.Event event) throws InterruptedException {
                        if (event.delay == userId)
                            BaseInputPanel.this.onScheduleDataUpdated((Long) event.payload);
                    }

                    @Override
                    public void onObserverException(String errorMsg) {
                        EventUtils.onEvent(this, errorMsg);
                    }
                });
            }

            // A new message limit listener is made and added on every call; it re-runs
            // updateInputMode.
            messageLimitListener = new DialogChangeListeners.MessageLimitListener() {
                @Override
                public void onMessageLimitChanged(String id, int repCount, int notifyCount) {
                    BaseInputPanel.this.updateInputMode(false);
                }
            };

            ConversationRouter.getInstance(userId).addListener(dialogId, false, messageLimitListener);

            // Each of these four group topics calls aitHelper.updateKeyword for the group when the
            // event is for this user.
            if (chatIntent.conversation.isGroup()) {
                EventCenter.getInstance().subscribe("GROUP-PUSH-OTHER-LEAVED", eventTag, false, new EventCenter.EventCallback() {
                    @Override
                    public void onEvent(EventCenter.Event event) throws InterruptedException {
                        if (null != event) {
                            if (event.delay == userId) {
                                aitHelper.updateKeyword(groupId);
                            }
                        }
                    }

                    @Override
                    public void onObserverException(String errorMsg) {

                    }
                });
                EventCenter.getInstance().subscribe("GROUP-REMOVE-MEMBER-MANUALLY", eventTag, false, new EventCenter.EventCallback() {
                    @Override
                    public void onEvent(EventCenter.Event event) throws InterruptedException {
                        if (null != event) {
                            if (event.delay == userId) {
                                aitHelper.updateKeyword(groupId);
                            }
                        }
                    }

                    @Override
                    public void onObserverException(String errorMsg) {

                    }
                });
                EventCenter.getInstance().subscribe("GROUP-PUSH-OTHER-ADDED", eventTag, false, new EventCenter.EventCallback() {
                    @Override
                    public void onEvent(EventCenter.Event event) throws InterruptedException {
                        if (null != event) {
                            if (event.delay == userId) {
                                aitHelper.updateKeyword(groupId);
                            }
                        }
                    }

                    @Override
                    public void onObserverException(String errorMsg) {

                    }
                });
                EventCenter.getInstance().subscribe("GROUP-ADD-MEMBER-MANUALLY", eventTag, false, new EventCenter.EventCallback() {
                    @Override
                    public void onEvent(EventCenter.Event event) throws InterruptedException {
                        if (null != event) {
                            if (event.delay == userId) {
                                aitHelper.updateKeyword(groupId);
                            }
                        }
                    }

                    @Override
                    public void onObserverException(String errorMsg) {

                    }
                });

                EventCenter.getInstance().subscribe("GROUP-MY-PERMISSION-UPDATED", eventTag, false, new EventCenter.EventCallback() {
                    @Override
                    public void onEvent(EventCenter.Event event) throws InterruptedException {
                        if (null != event && event.delay == userId) {
                            // The payload is a group id; -1 matches every group.
                            int gp = (Integer) event.payload;
                            if (chatIntent != null && chatIntent.conversation != null && (gp == (int) chatIntent.conversation.getTargetId() || gp == -1)) {
                                BaseInputPanel.this.updateInputMode(false);
                            }
                        }
                    }

                    @Override
                    public void onObserverException(String errorMsg) {

                    }
                });

                EventCenter.getInstance().subscribe("GROUP-AUTO-DISMISS-UPDATE", eventTag, false, new EventCenter.EventCallback() {
                    @Override
                    public void onEvent(EventCenter.Event event) throws InterruptedException {
                        // The payload is a Pair whose first value is the group id.
                        if (null != event && event.delay == userId
                                && ((Integer) ((Pair) event.payload).first).intValue() == chatIntent.conversation.getTargetId()) {
                            BaseInputPanel.this.updateInputMode(false);
                        }
                    }

                    @Override
                    public void onObserverException(String errorMsg) {

                    }
                });

                EventCenter.getInstance().subscribe("event.receipt_remind_them", eventTag, false, new EventCenter.EventCallback() {
                    @Override
                    public void onEvent(EventCenter.Event event) throws InterruptedException {
                        if (null != event) {
                            if (event.delay == userId) {
                                // Adds a mention by nickname for each listed user found in the
                                // group, stopping at the first matching member for each id;
                                // nothing happens when the group lookup returns null.
                                ReceiptActivity.ReceiptPayload rp = (ReceiptActivity.ReceiptPayload) event.payload;
                                if (null != aitHelper && rp != null) {
                                    if (rp.userIds != null && !rp.userIds.isEmpty()) {
                                        IMTeam team = GroupManager.getInstance().getGroup(userId, chatIntent.conversation.getTargetId());
                                        if (team == null)
                                            return;
                                        for (Integer uid : rp.userIds) {
                                            for (IMTeamMember member : team.getMembers().values()) {
                                                if (uid.intValue() == member.getUid()) {
                                                    aitHelper.addAitToSelection(member.getNick(), uid);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onObserverException(String errorMsg) {

                    }
                });


                // Created once and reused; it is registered again on each call.
                if (chatInfoListener == null)
                    chatInfoListener = new ChatInfoManager.ChatInfoListener() {
                        @Override
                        public void onCertifiedMapChanged(String gid, Map map) {
                            ChatInfoNotifier.notifyCertifiedMapChanged(this, gid, map);
                        }

                        @Override
                        public void onSuspiciousMapChanged(String gid, Map map) {
                            ChatInfoNotifier.notifySuspiciousMapChanged(this, gid, map);
                        }

                        @Override
                        public void onAppLogicIdMapChanged(String gid, Map appLogicIdMap) {
                            ChatInfoNotifier.notifyAppLogicIdMapChanged(this, gid, appLogicIdMap);
                        }

                        @Override
                        public void onNameMapChanged(@NonNull String gid, @NonNull Map<Integer, String> nameMap) {
                            aitHelper.updateKeyword(groupId);
                        }

                        @Override
                        public void onUserTypeMapChanged(String gid, Map map) {
                            ChatInfoNotifier.notifyUserTypeMapChanged(this, gid, map);
                        }
                    };
                if (chatIntent.conversation.isGroup()) {
                    ChatInfoManager.getInstance().registerGroupChatMonitor(userId, (int) chatIntent.conversation.getTargetId(), chatInfoListener);
                } else {
                    ChatInfoManager.getInstance().registerSingleChatMonitor(userId, dialogId, chatInfoListener);
                }

                // Created and added only when first needed; later calls find it set and do not add
                // it again.
                if (copyForwardListener == null) {
                    copyForwardListener = new DialogChangeListeners.CopyForwardListener() {
                        @Override
                        public void onCopyForwardEnableChanged(String id, boolean isEnabled) {
                            BaseInputPanel.this.updateInputMode(false);
                        }
                    };

                    ConversationRouter.getInstance(userId).addListener(dialogId, false, copyForwardListener);
                }
                if (null == leftListener) {
                    leftListener = new DialogChangeListeners.LeftListener() {
                        @Override
                        public void onLeftChanged(String id, boolean left) {
                            BaseInputPanel.this.updateInputMode(false);
                        }
                    };
                    topicNameListener = new DialogChangeListeners.TopicNameListener() {
                        @Override
                        public void onTopicNameChanged(String id, String name) {
                            BaseInputPanel.this.updateInputMode(false);
                        }
                    };
                }
                // These two are added on every call, using the instances created the first time.
                ConversationRouter.getInstance(userId).addListener(dialogId, false, leftListener);
                ConversationRouter.getInstance(userId).addListener(dialogId, false, topicNameListener);
            }
        }
    }

    /**
     * Reverses registerObservers with the same eventTag and listener instances; the schedule topic
     * is unsubscribed in every mode.
     */
    private void unregisterObservers() {
        if (chatIntent != null && null != chatIntent.conversation) {
            final String dialogId = chatIntent.conversation.getDialogId();
            final String gId = String.valueOf(chatIntent.conversation.getTargetId());
            EventCenter.getInstance().unsubscribe("EVENT_SCHEDULE_DATA_UPDATED_" + dialogId, eventTag);
            ConversationRouter.getInstance(userId).removeListener(dialogId, false, messageLimitListener);
            if (chatIntent.conversation.isGroup()) {
                EventCenter.getInstance().unsubscribe("GROUP-PUSH-OTHER-ADDED", eventTag);
                EventCenter.getInstance().unsubscribe("GROUP-REMOVE-MEMBER-MANUALLY", eventTag);
                EventCenter.getInstance().unsubscribe("GROUP-PUSH-OTHER-LEAVED", eventTag);
                EventCenter.getInstance().unsubscribe("GROUP-ADD-MEMBER-MANUALLY", eventTag);
                EventCenter.getInstance().unsubscribe("GROUP-MY-PERMISSION-UPDATED", eventTag);
                EventCenter.getInstance().unsubscribe("event.receipt_remind_them", eventTag);
                EventCenter.getInstance().unsubscribe("GROUP-AUTO-DISMISS-UPDATE", eventTag);

                if (chatInfoListener != null) {
                    if (chatIntent.conversation.isGroup())
                        ChatInfoManager.getInstance().unregisterGroupChatMonitor(userId, (int) chatIntent.conversation.getTargetId(), chatInfoListener);
                    else
                        ChatInfoManager.getInstance().unregisterSingleChatMonitor(userId, dialogId, chatInfoListener);
                }

                if (copyForwardListener != null) {
                    ConversationRouter.getInstance(userId).removeListener(dialogId, false, copyForwardListener);
                }

                ConversationRouter.getInstance(userId).removeListener(dialogId, false, leftListener);
                ConversationRouter.getInstance(userId).removeListener(dialogId, false, topicNameListener);
            }
        }
    }

    /**
     * Constructed by subclasses; its constructor runs initSlowMode before the subclass's fields
     * are initialised, so getSlowModeView, called from there, must not rely on them.
     */
    public abstract class SlowModeHelper {
        protected SlowSendManager.SlowSendListener listener;

        public SlowModeHelper() {
            initSlowMode();
        }

        private void initSlowMode() {
            // Only group chats where slow mode applies register: the slow-mode views are hidden at
            // once, then a tagged background task adds the listener and refreshes the countdown.
            if (isSlowModeApplicable()) {
                hideSlowModeViews();
                new TaskRunner.ThreadTask() {
                    @Override
                    public void run() {
                        long gid = chatIntent.conversation.getTargetId();
                        String dialogId = chatIntent.conversation.getDialogId();

                        // The listener is stored so release can remove it; several callbacks reach
                        // hooks under other names: mute-all goes to onAdminStateChanged, polls to
                        // onLinkPermissionChanged, document restriction to onSlowModeChanged,
                        // lottery to onBotPermissionChanged, images to onPhotoPermissionChanged
                        // and music to onGifPermissionChanged.
                        SlowSendManager.getInstance(userId).addListener(gid, dialogId, SlowModeHelper.this.listener = new SlowSendManager.SlowSendListener() {
                            @Override
                            public void onMuteAllChanged(boolean allowed) {
                                // The permission hooks run on the UI thread: called directly when
                                // already there, posted otherwise.
                                if (Looper.getMainLooper() == Looper.myLooper()) {
                                    SlowModeHelper.this.onAdminStateChanged(allowed);
                                } else {
                                    ApplicationUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SlowModeHelper.this.onAdminStateChanged(allowed);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onVideoAllowedChanged(boolean allowed) {
                                if (Looper.getMainLooper() == Looper.myLooper()) {
                                    SlowModeHelper.this.onVideoPermissionChanged(allowed);
                                } else {
                                    ApplicationUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SlowModeHelper.this.onVideoPermissionChanged(allowed);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onPollAllowedChanged(boolean allowed) {
                                if (Looper.getMainLooper() == Looper.myLooper()) {
                                    SlowModeHelper.this.onLinkPermissionChanged(allowed);
                                } else {
                                    ApplicationUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SlowModeHelper.this.onLinkPermissionChanged(allowed);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onMediaRestrictionChanged(boolean allowed) {
                                if (Looper.getMainLooper() == Looper.myLooper()) {
                                    SlowModeHelper.this.onMediaPermissionChanged(allowed);
                                } else {
                                    ApplicationUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SlowModeHelper.this.onMediaPermissionChanged(allowed);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onDocumentRestrictionChanged(boolean allowed) {
                                if (Looper.getMainLooper() == Looper.myLooper()) {
                                    SlowModeHelper.this.onSlowModeChanged(allowed);
                                } else {
                                    ApplicationUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SlowModeHelper.this.onSlowModeChanged(allowed);
                                        }
                                    });
                                }
                            }

                            // Slow mode changes and countdown ticks both go to refreshCountdown,
                            // which posts itself to the UI thread.
                            @Override
                            public void onSlowModeChanged() {
                                SlowModeHelper.this.refreshCountdown();
                            }

                            @Override
                            public void onLotteryAllowedChanged(boolean allowed) {
                                if (Looper.getMainLooper() == Looper.myLooper()) {
                                    SlowModeHelper.this.onBotPermissionChanged(allowed);
                                } else {
                                    ApplicationUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SlowModeHelper.this.onBotPermissionChanged(allowed);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onImageAllowedChanged(boolean allowed) {
                                if (Looper.getMainLooper() == Looper.myLooper()) {
                                    SlowModeHelper.this.onPhotoPermissionChanged(allowed);
                                } else {
                                    ApplicationUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SlowModeHelper.this.onPhotoPermissionChanged(allowed);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onStickerAllowedChanged(boolean allowed) {
                                if (Looper.getMainLooper() == Looper.myLooper()) {
                                    SlowModeHelper.this.onStickerPermissionChanged(allowed);
                                } else {
                                    ApplicationUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SlowModeHelper.this.onStickerPermissionChanged(allowed);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCountdownTick() {
                                SlowModeHelper.this.refreshCountdown();
                            }

                            @Override
                            public void onAudioAllowedChanged(boolean allowed) {
                                if (Looper.getMainLooper() == Looper.myLooper()) {
                                    SlowModeHelper.this.onVoicePermissionChanged(allowed);
                                } else {
                                    ApplicationUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SlowModeHelper.this.onVoicePermissionChanged(allowed);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFileAllowedChanged(boolean allowed) {
                                if (Looper.getMainLooper() == Looper.myLooper()) {
                                    SlowModeHelper.this.onFilePermissionChanged(allowed);
                                } else {
                                    ApplicationUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SlowModeHelper.this.onFilePermissionChanged(allowed);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onMusicAllowedChanged(boolean allowed) {
                                if (Looper.getMainLooper() == Looper.myLooper()) {
                                    SlowModeHelper.this.onGifPermissionChanged(allowed);
                                } else {
                                    ApplicationUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SlowModeHelper.this.onGifPermissionChanged(allowed);
                                        }
                                    });
                                }
                            }
                        });

                        SlowModeHelper.this.refreshCountdown();
                    }
                }.setTag(taskTag).start();
            }
        }

        /**
         * Blocks only when slow mode is on and applies: state 3 shows the slow-mode tip, and a
         * positive wait shows as mm:ss, e.g. 125,000 ms gives 2 and 125 % 60 = 5, so "02:05".
         * Minutes are not capped, so 3,700,000 ms shows "61:40".
         */
        public boolean checkSendBlocked() {
            if (SlowSendManager.getInstance(userId).isSlowModeEnabled(chatIntent.conversation.getTargetId())
                    && isSlowModeApplicable()) {
                long gid = chatIntent.conversation.getTargetId();
                String dialogId = chatIntent.conversation.getDialogId();
                if (SlowSendManager.getInstance(userId).getSlowModeState(gid, dialogId) == 3) {
                    PopTipUtils.showShortToast(ApplicationUtil.getString(R.string.group_permissions_slowmode_tip_03), true);
                    return true;
                }
                long time = SlowSendManager.getInstance(userId).getWaitMillis(gid, dialogId);
                if (time > 0L) {
                    String format = String.format("%02d:%02d", time / 60000L, (time / 1000L) % 60L);
                    String tip = String.format(ApplicationUtil.getString(R.string.group_slowmode_tip), format);
                    PopTipUtils.showShortToast(tip, true);
                    return true;
                }
            }
            return false;
        }

        public void release() {
            SlowSendManager.getInstance(userId).removeListener(chatIntent.conversation.getTargetId(), chatIntent.conversation.getDialogId(), listener);
        }

        /**
         * 0 when slow mode does not apply or a message is being edited.
         */
        public int getSlowMode() {
            if (isSlowModeApplicable() && !inputStateManager.isAit()) {
                return SlowSendManager.getInstance(userId).getSlowModeState(chatIntent.conversation.getTargetId(), chatIntent.conversation.getDialogId());
            }
            return 0;
        }

        protected void hideSlowModeViews() {
            // The voice record button is hidden together with the subclass's slow-mode view.
            voiceRecordView.setRecordVisible(false);
            View view = getSlowModeView();
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        /**
         * Each forbidden check negates the SlowSendManager allow query for the group;
         * isMediaForbidden and isLotteryEnabled pass their query through unchanged.
         */
        public boolean isStickerForbidden() {
            return !SlowSendManager.getInstance(userId).isStickerAllowed(chatIntent.conversation.getTargetId());
        }

        public boolean isGifForbidden() {
            return !SlowSendManager.getInstance(userId).isImageAllowed(chatIntent.conversation.getTargetId());
        }

        public boolean isLinkForbidden() {
            return !SlowSendManager.getInstance(userId).isPollAllowed(chatIntent.conversation.getTargetId());
        }

        public boolean isVoiceForbidden() {
            return !SlowSendManager.getInstance(userId).isAudioAllowed(chatIntent.conversation.getTargetId());
        }

        public boolean isMediaForbidden() {
            return SlowSendManager.getInstance(userId).isMediaRestricted(chatIntent.conversation.getTargetId());
        }

        public boolean isFileBlocked() {
            return !SlowSendManager.getInstance(userId).isFileAllowed(chatIntent.conversation.getTargetId());
        }

        public boolean isLotteryEnabled() {
            return SlowSendManager.getInstance(userId).isLotteryAllowed(chatIntent.conversation.getTargetId());
        }

        /**
         * Posts to the UI thread, refreshes the bar and writes the wait as mm:ss only while it is
         * positive; at 0 the last text stays.
         */
        public void refreshCountdown() {
            ApplicationUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseInputPanel.this.refreshInputState();
                    long time = SlowSendManager.getInstance(userId).getWaitMillis(chatIntent.conversation.getTargetId(), chatIntent.conversation.getDialogId());
                    if (time > 0L) {
                        String format = String.format("%02d:%02d", time / 60000L, (time / 1000L) % 60L);
                        slowModeTimeView.setText(format);
                    }
                }
            });
        }

        protected abstract View getSlowModeView();

        protected abstract void onStickerPermissionChanged(boolean allowed);

        protected abstract void onGifPermissionChanged(boolean allowed);

        protected abstract void onAdminStateChanged(boolean allowed);

        protected abstract void onLinkPermissionChanged(boolean allowed);

        protected abstract void onVoicePermissionChanged(boolean allowed);

        protected abstract void onPhotoPermissionChanged(boolean allowed);

        protected abstract void onVideoPermissionChanged(boolean allowed);

        protected abstract void onFilePermissionChanged(boolean allowed);

        protected abstract void onMediaPermissionChanged(boolean allowed);

        protected abstract void onSlowModeChanged(boolean allowed);

        protected abstract void onBotPermissionChanged(boolean allowed);
    }

    /**
     * Maps the conversation's state to an integer mode and shows the matching layout through the
     * abstract show hooks.
     */
    public abstract class InputStateHelper {
        protected InputStateHelper() {
        }

        private void applyMode(int mode, boolean init) {
            // inputMode is set before updateHint because the hint depends on it; a negative mode
            // only updates the hint.
            inputMode = mode;
            updateHint();
            if (inputMode >= 0) {
                switch (inputMode) {
                    case 0:
                        // Mode 0 shows the normal bar and refreshes the group badges.
                        BaseInputPanel.this.setVisibility(View.VISIBLE);
                        showNormalMode();
                        updateGroupInfoViews();
                        break;
                    case 1:
                        BaseInputPanel.this.setVisibility(View.GONE);
                        break;
                    // Modes 2, 5 and 10 hide the keyboard and the panel and detach the keyboard
                    // listener.
                    case 2:
                    case 5:
                    case 10:
                        hideKeyboard();
                        BaseInputPanel.this.setVisibility(View.GONE);
                        tabHelper.release();
                        break;
                    case 3:
                        BaseInputPanel.this.setVisibility(View.VISIBLE);
                        // The topicOnly flag is true for topic chats in groups where the user may
                        // post in threads but not send plain messages.
                        showTopicReplyMode(init, chatIntent.conversation.isGroup()
                                && !GroupPermissionManager.getInstance().hasSendMsgPermissionInGroup(userId, (int) chatIntent.conversation.getTargetId())
                                && GroupPermissionManager.getInstance().hasThreadPermissionInGroup(userId, (int) chatIntent.conversation.getTargetId())
                                && chatIntent.isTopic());
                        updateGroupInfoViews();
                        break;
                    case 4:
                        // Mode 4 does not set visibility; it shows the normal layout and then the
                        // schedule layout.
                        showNormalMode();
                        showScheduleMode();
                        break;
                    case 6:
                        hideKeyboard();
                        BaseInputPanel.this.setVisibility(View.GONE);
                        break;
                    case 7:
                        // Mode 7 stays hidden for dialogs whose id starts with "C-2-".
                        BaseInputPanel.this.setVisibility(!chatIntent.conversation.getDialogId().startsWith("C-2-") ? View.VISIBLE : View.GONE);
                        showExpandedMode();
                        break;
                    case 8:
                        BaseInputPanel.this.setVisibility(View.VISIBLE);
                        showUnavailableMode();
                        break;
                    case 9:
                        BaseInputPanel.this.setVisibility(View.VISIBLE);
                        showNoPermissionMode();
                        break;
                    case 11:
                        BaseInputPanel.this.setVisibility(View.VISIBLE);
                        showThreadClosedMode();
                        // Mode 11 cancels any recording and swaps the input, delete and tool rows
                        // for the closed row.
                        if (voiceRecordView != null) {
                            voiceRecordView.cancelRecording();
                        }
                        inputLayout.setVisibility(View.GONE);
                        deleteLayout.setVisibility(View.GONE);
                        toolLayout.setVisibility(View.GONE);
                        closedLayout.setVisibility(View.VISIBLE);
                        break;
                    case 12:
                        // Mode 12 is visible only when the callback enables quick reply.
                        BaseInputPanel.this.setVisibility(callback.isQuickReplyEnabled() ? View.VISIBLE : View.GONE);
                        showQuickReplyMode();
                        break;
                    default:
                        break;
                }
            }
        }

        private void updateHint() {
            // Group hint precedence: the limit tip when group-wide sending is off but this group
            // allows it, then the reply hint in mode 3, then the thread name in modes 0, 4 or 7
            // for thread conversations, then the default hint.
            if (chatIntent.conversation.isGroup()) {
                boolean limited = !GroupPermissionManager.getInstance().hasSendMsgPermissionInGroupGlobal(userId, (int) chatIntent.conversation.getTargetId());
                boolean canSend = GroupPermissionManager.getInstance().hasSendMsgPermissionInGroup(userId, (int) chatIntent.conversation.getTargetId());
                if (limited && canSend) {
                    editText.setHint(R.string.write_message_limit_tip);
                } else if (inputMode == 3) {
                    editText.setHint(R.string.msg_op_reply);
                } else if (chatIntent.conversation.getThreadType() != 0
                        && (inputMode == 0 || inputMode == 4 || inputMode == 7)) {
                    String name = RecentConversationKt.getThreadName(chatIntent.conversation);
                    // Names over 12 characters are cut to 12 with EmojiUtils2.substring and get
                    // "..."; e.g. a 15-character name shows as "#" plus its first 12 characters
                    // plus "...".
                    editText.setHint("#" + (name.length() > 12 ? EmojiUtils2.substring(name, 0, 12) + "..." : name));
                } else {
                    editText.setHint(R.string.input_hint);
                }
            } else {
                editText.setHint(R.string.input_hint);
            }
        }

        /**
         * Picks the mode: 6 for "C-1-" dialogs and blocked, read-only, hidden or favorite chats; 8
         * for an unavailable group or a deleted contact; 9 without send permission unless a topic
         * chat has thread permission; 11 for a closed thread of type 1 where the user cannot
         * speak; 7 or 10 for the SCALE_MAX or SCALE_MIN fit; otherwise by chat kind.
         */
        public void updateMode(boolean init) {
            if (!chatIntent.conversation.getDialogId().startsWith("C-1-") && !callback.isChatBlocked()
                    && !callback.isReadOnlyChat() && !chatIntent.isHidden() && !chatIntent.isFavorite()) {
                int mode = 1;
                if (chatIntent != null && chatIntent.conversation != null) {
                    if (chatIntent.conversation.isGroup()) {
                        if (chatIntent.conversation.isUnavailable()) {
                            applyMode(8, init);
                            return;
                        }
                        if (!GroupPermissionManager.getInstance().hasSendMsgPermissionInGroup(userId, (int) chatIntent.conversation.getTargetId())) {
                            if (!chatIntent.isTopic()
                                    || !GroupPermissionManager.getInstance().hasThreadPermissionInGroup(userId, (int) chatIntent.conversation.getTargetId())) {
                                applyMode(9, init);
                                return;
                            }
                        } else if (chatIntent.conversation.getThreadType() == 1 && chatIntent.conversation.isThreadClosed()) {
                            if (!GroupMemberUtils.canSpeakInThread((int) userId, (int) chatIntent.conversation.getTargetId(), chatIntent.conversation)) {
                                applyMode(11, init);
                                return;
                            }
                        }
                    } else {
                        ContactBean bean = ContactManager.getInstance(userId).getContact(chatIntent.conversation.getTargetId());
                        if (bean != null && bean.isUserDeleted()) {
                            applyMode(8, init);
                            return;
                        }
                    }
                }
                FitsMode fitsMode = callback.getFitsMode();
                if (fitsMode != null && fitsMode.equals(FitsMode.SCALE_MAX)) {
                    applyMode(7, init);
                    return;
                }
                if (fitsMode != null && fitsMode.equals(FitsMode.SCALE_MIN)) {
                    applyMode(10, init);
                    return;
                }
                if (!chatIntent.isHidden()) {
                    boolean quickReply = chatIntent.conversation.getDialogId().startsWith("quick_reply_dialogid_");
                    // Quick reply dialogs keep 12; otherwise comment chats get 2, topic 3,
                    // schedule 4, read-only 5 and plain chats 0, while a floating chat matching
                    // none of these also ends at 12.
                    mode = 12;
                    if (!quickReply) {
                        if (chatIntent.isComment()) {
                            mode = 2;
                        } else if (chatIntent.isTopic()) {
                            mode = 3;
                        } else if (chatIntent.isSchedule()) {
                            mode = 4;
                        } else if (chatIntent.isReadOnly()) {
                            mode = 5;
                        } else if (!chatIntent.isFloatingChat()) {
                            mode = 0;
                        }
                    }
                }
                applyMode(mode, init);
                return;
            }
            applyMode(6, init);
        }

        /**
         * Shows the auto-dismiss and message-limit badges only in mode 0 or 3 with empty input
         * while not collapsed; otherwise both are hidden.
         */
        public void updateGroupInfoViews() {
            int visibility = dismissDurationView.getVisibility();
            int currentLimitVisibility = maxMsgLimitView.getVisibility();
            int dismissTarget;
            int limitTarget;
            if ((inputMode == 0 || inputMode == 3) && editText.getText().length() <= 0 && !collapsed) {
                long groupAutoDismissTime = getGroupAutoDismissTime();
                long groupMaxMsgCount = getGroupMaxMsgCount();
                if (getGroupAutoDismissTime() > 0L) {
                    long left = groupAutoDismissTime - TcpClient.getInstance(userId).getServerTime();
                    // Remaining time is shown in the largest whole unit: 90,000,000 ms is "1d",
                    // 7,200,000 ms is "2h", 300,000 ms is "5m", and anything under a minute is
                    // "1m".
                    String text = left >= 86400000L ? left / 86400000L + "d"
                            : left >= 3600000L ? left / 3600000L + "h" : left >= 60000L ? left / 60000L + "m" : "1m";
                    dismissDurationView.setText(text);
                }
                if (groupMaxMsgCount > 0L) {
                    // Counts under 1000 show in full, larger ones in whole thousands, e.g. 2,500
                    // shows "2k".
                    if (groupMaxMsgCount < 1000L) {
                        maxMsgLimitView.setText("" + groupMaxMsgCount);
                    } else {
                        maxMsgLimitView.setText(groupMaxMsgCount / 1000L + "k");
                    }
                }
                // The dismiss badge shows only while the dismiss time is still in the future by
                // server time.
                if (groupAutoDismissTime > 0L && groupAutoDismissTime > TcpClient.getInstance(userId).getServerTime()) {
                    dismissTarget = View.VISIBLE;
                } else {
                    dismissTarget = View.GONE;
                }
                if (groupMaxMsgCount > 0L) {
                    limitTarget = View.VISIBLE;
                } else {
                    limitTarget = View.GONE;
                }
            } else {
                limitTarget = View.GONE;
                dismissTarget = View.GONE;
            }
            // Animates only when a target differs from the current visibility: appearing views are
            // made visible first and scale up from 0.1, vanishing ones scale down and are set to
            // GONE when the set ends or is cancelled.
            if (dismissTarget != visibility || limitTarget != currentLimitVisibility) {
                ArrayList<Animator> list = new ArrayList<>();
                if (visibility != dismissTarget) {
                    if (dismissTarget == View.VISIBLE) {
                        dismissDurationView.setVisibility(View.VISIBLE);
                        list.add(ObjectAnimator.ofFloat(dismissDurationView, "scaleX", 0.1F, 1.0F));
                        list.add(ObjectAnimator.ofFloat(dismissDurationView, "scaleY", 0.1F, 1.0F));
                    } else if (dismissTarget == View.GONE) {
                        list.add(ObjectAnimator.ofFloat(dismissDurationView, "scaleX", 1.0F, 0.1F));
                        list.add(ObjectAnimator.ofFloat(dismissDurationView, "scaleY", 1.0F, 0.1F));
                    }
                }
                if (currentLimitVisibility != limitTarget) {
                    if (limitTarget == View.VISIBLE) {
                        maxMsgLimitView.setVisibility(View.VISIBLE);
                        list.add(ObjectAnimator.ofFloat(maxMsgLimitView, "scaleX", 0.1F, 1.0F));
                        list.add(ObjectAnimator.ofFloat(maxMsgLimitView, "scaleY", 0.1F, 1.0F));
                    } else if (limitTarget == View.GONE) {
                        list.add(ObjectAnimator.ofFloat(maxMsgLimitView, "scaleX", 1.0F, 0.1F));
                        list.add(ObjectAnimator.ofFloat(maxMsgLimitView, "scaleY", 1.0F, 0.1F));
                    }
                }
                AnimatorSet set = new AnimatorSet();
                set.setDuration(ANIM_DURATION).setInterpolator(new DecelerateInterpolator());
                // Copied to locals so the anonymous listener can capture them.
                int dismissVisibility = dismissTarget;
                int limitVisibility = limitTarget;
                // End and cancel both apply the final visibility and notify the subclass, so an
                // interrupted animation still leaves the intended state.
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(@NonNull Animator animator) {
                        dismissDurationView.setVisibility(dismissVisibility);
                        maxMsgLimitView.setVisibility(limitVisibility);
                        BaseInputPanel.this.onGroupInfoViewsChanged(collapsed);
                    }

                    @Override
                    public void onAnimationEnd(@NonNull Animator animator) {
                        dismissDurationView.setVisibility(dismissVisibility);
                        maxMsgLimitView.setVisibility(limitVisibility);
                        BaseInputPanel.this.onGroupInfoViewsChanged(collapsed);
                    }

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animator) {
                    }

                    @Override
                    public void onAnimationStart(@NonNull Animator animator) {
                    }
                });
                set.playTogether(list);
                set.start();
            }
        }

        protected abstract void showNoPermissionMode();

        protected abstract void showUnavailableMode();

        protected abstract void showNormalMode();

        protected abstract void showQuickReplyMode();

        protected abstract void showExpandedMode();

        protected abstract void showThreadClosedMode();

        protected abstract void showHiddenMode();

        protected abstract void showScheduleMode();

        protected abstract void showTopicReplyMode(boolean init, boolean topicOnly);
    }

    // Whether the current single chat is with a bot
    protected boolean isBotChat() {
        // A single chat counts as a bot chat when the user info from ChatInfoManager reports user
        // type 1.
        if (chatIntent != null && chatIntent.conversation != null && !(chatIntent.conversation.isGroup())) {
            ChatInfoManager.UserSimpleInfo userSimpleInfo = ChatInfoManager.getInstance().getUserInfoFromSingleChat(userId, chatIntent.conversation.getDialogId(), (int) chatIntent.conversation.getTargetId(), true);
            if (userSimpleInfo != null && userSimpleInfo.getUserType() == 1) {
                return true;
            }
        }
        return false;
    }

    public boolean isTabShown() {
        return tabHelper.hasTab();
    }

    /**
     * Slow mode applies only to group members who are neither owner nor manager, outside schedule,
     * history and read-only views.
     */
    protected boolean isSlowModeApplicable() {
        Conversation conversation = chatIntent.conversation;
        return conversation != null && conversation.isGroup() && !SlowSendManager.getInstance(userId).isOwnerOrManager(chatIntent.conversation.getTargetId())
                && !chatIntent.isSchedule() && !chatIntent.isHistory() && !chatIntent.isReadOnly();
    }

    /**
     * The emoji editing state counts as empty; otherwise only whitespace or no text is empty.
     */
    protected boolean isInputEmpty() {
        CharSequence content = getEditCharSequence();
        if (inputStateManager.isAit() && inputStateManager.isEmoji()) {
            return true;
        }

        if (content != null) {
            String trimmedText = content.toString().trim();
            return TextUtils.isEmpty(trimmedText);
        }

        return true;
    }

    /**
     * Opens the scheduled messages screen with the context cast to Activity and the panel's hash
     * code passed along.
     */
    protected void openScheduledMessages() {
        ScheduledMessageActivity.start((Activity) getContext(), hashCode(), chatIntent.conversation);
    }

    /**
     * The group's dismissAt, or 0 for private chats and when the group lookup returns null.
     */
    protected long getGroupAutoDismissTime() {
        if (chatIntent.conversation.isGroup()) {
            IMTeam groupInfo = GroupManager.getInstance().getGroupWithOption(userId, chatIntent.conversation.getTargetId(), true);
            if (groupInfo != null) {
                return groupInfo.getDismissAt();
            }
        }
        return 0L;
    }

    /**
     * Read straight from the conversation; 0 keeps the limit badge hidden.
     */
    protected long getGroupMaxMsgCount() {
        return chatIntent.conversation.getMaxMsgCount();
    }

    /**
     * Hides the keyboard only when TabHelper sees it shown, drops focus if the edit text has it,
     * and returns true.
     */
    public boolean hideKeyboard() {
        if (isKeyboardShown()) {
            KeyboardHelper.hideKeyboard(editText);
        }

        if (editText.isFocused())
            editText.clearFocus();
        return true;
    }

    public abstract int getInputEditTop();

    public abstract boolean isAlsoSendToChat();

    public boolean isKeyboardShown() {
        return tabHelper.isImeShown();
    }

    public abstract boolean handleBackPress();

    protected abstract void onSwipeUp();

    /**
     * Topic sends carry type 3 and the discussion id, schedule sends type 4, quick reply sends
     * type 12; other chats keep the default type.
     */
    protected BrowserTab buildSendType() {
        BrowserTab tab = new BrowserTab();
        if (chatIntent.isTopic()) {
            tab.type = 3;
            tab.discussionId = chatIntent.getDiscussionId();
        } else if (chatIntent.isSchedule()) {
            tab.type = 4;
        } else if (chatIntent.conversation.getDialogId().startsWith("quick_reply_dialogid_")) {
            tab.type = 12;
        }
        return tab;
    }

    protected abstract LinkedCommentsBean getPhotoUnifiedComments();

    /**
     * While editing, the input text is left out; the link preview comes from the callback when
     * there is one.
     */
    protected MediaUnifiedCommentsBean getMediaUnifiedComments() {
        Editable content = null;
        if (!inputStateManager.isAit() && editText != null) {
            content = editText.getText();
        }
        LinkPreviewInfo info = callback != null ? callback.getLinkPreviewInfo() : null;
        return mediaCommentsManager.updateUnifiedComments(content, info);
    }

    protected abstract void onMeasured();

    protected abstract void onGroupInfoViewsChanged(boolean show);

    protected void insertEmoticon(String emoticon) {
        if (TextUtils.isEmpty(emoticon)) {
            return;
        }

        // The delete marker is sent as a down and up delete key pair, so the key listener's
        // mention, command and emoji-aware deletion runs as for a real key.
        if (emoticon.equals("/DEL")) { // remove emoticon
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        } else { // insert emoticon
            Editable editable = editText.getText();
            if (editable == null)
                return;

            // The selection is normalised so a backward selection works, e.g. 7..3 becomes 3..7,
            // and that range is replaced; a negative start becomes 0.
            int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
            int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
            if (start < 0) {
                start = 0;
            }

            editable.replace(start, end >= 0 ? end : 0, emoticon);
        }
    }

    /**
     * Height to reserve below the bar for the keyboard, taken from TabHelper.getImeHeight.
     */
    public int getProperImePlaceHolderHeight() {
        return tabHelper.getImeHeight();
    }

    public CharSequence getCharSequence() {
        return editText != null ? editText.getEditableText() : null;
    }

    /**
     * Delegates to inputStateHelper, which has to exist by the time bind calls this.
     */
    public void updateInputMode(boolean init) {
        inputStateHelper.updateMode(init);
    }

    /**
     * Like resetPanel, but the subclass's restorePanel also runs, even when no tab was open.
     */
    public void collapsePanels() {
        if (tabHelper.hasTab()) {
            tabHelper.switchMode(0);
        }
        restorePanel();
    }

    /**
     * Focuses the edit text if needed and shows the keyboard only when it is not already up.
     */
    public void requestInputFocus() {
        if (!editText.isFocused())
            editText.requestFocus();

        if (!isKeyboardShown())
            KeyboardHelper.showKeyboard(editText, false);
    }

    protected void resetPanel() {
        if (tabHelper.hasTab()) {
            tabHelper.switchMode(0);
        }
    }

    /**
     * Inserts the command text and refreshes the bar; ignored before the bot helper exists.
     */
    public void applyBotCommand(String botItemId) {
        if (botHelper != null) {
            botHelper.insertCommandFromText(botItemId);
            refreshInputState();
        }
    }

    public void sendReplyMedia(boolean autoSend, boolean selected) {
        sendHelper.sendReplyMedia(autoSend, selected);
    }

    /**
     * Must run before the panel is attached: it sets the state the attach-time setup reads, builds
     * the helpers, applies the first mode with init true, and then calls onBound.
     */
    public void bind(ChatWindowFragment.ChatIntent args, PanelCallback panelCallback) {
        chatIntent = args;
        callback = panelCallback;
        userId = panelCallback.getUserId();
        currentDialogId = chatIntent.conversation.getDialogId();
        // The thread-also-send preference is stored negated.
        notSendToChat = !SpUtil.getThreadAlsoSend2Chat(userId);
        initHelpers();
        updateInputMode(true);
        onBound();
    }

    /**
     * Undoes setup: subscriptions, the slow-mode listener, the helpers and any open clipboard
     * dialog; the draft is saved before it is unbound, and the keyboard listener is detached last.
     */
    @Override
    public void onDestroy() {
        unregisterObservers();
        slowModeHelper.release();
        aitHelper.reset();
        botHelper.detach();
        hashTagHelper.release();
        if (null != uriSendDialog) {
            uriSendDialog.dismiss();
        }
        if (!chatIntent.isTopic() && !chatIntent.isSchedule() && !chatIntent.isReadOnly()) {
            DraftManager.getInstance(userId).onInputChanged(draftInput);
            DraftManager.getInstance(userId).unbindInput(draftInput);
        }
        editText.setOnFocusChangeListener(null);
        tabHelper.release();
    }

    /**
     * Saves the draft on pause for the same chats whose drafts onDestroy saves.
     */
    @Override
    public void onPause() {
        if (!chatIntent.isTopic() && !chatIntent.isSchedule() && !chatIntent.isReadOnly())
            DraftManager.getInstance(userId).onInputChanged(draftInput);
    }

    @Override
    public void onResume() {
        if (!chatIntent.isTopic() && !chatIntent.isSchedule()) {
            chatIntent.isReadOnly();
        }
    }

    protected void notifyAction(MsgActionEnum actionEnum, boolean typing) {
        // Skipped in quick reply mode 12. This is the per-user InputStateManager from
        // helper.input, not the msg one held in inputStateManager.
        if (chatIntent != null && chatIntent.conversation != null && inputMode != 12) {
            com.im.chat.chatwindow.helper.input.InputStateManager.getInstance(userId).addInputState(chatIntent.conversation.getDialogId(), actionEnum, typing);
        }
    }

    /**
     * 获取回复Id
     */
    public long getReplyId() {
        InputStateManager manager = inputStateManager;
        // Returns the reply item's id only in the emoji state of the editing manager, and 0
        // otherwise.
        return manager != null && manager.isEmoji() && callback.getReplyItem() != null ? callback.getReplyItem().getMessageId() : 0L;
    }

    public static class EditUiInfo {
        public int top, left;
        public int width, height;
    }

    public abstract void restorePanel();

    /**
     * Null when detached or collapsed; left and top add the edit text's offset within its parent
     * to the parent's own offset, e.g. a parent at left 16 and the edit text at 8 give 24.
     */
    public EditUiInfo getInputEditUiInfo() {
        if (editText == null || !editText.isAttachedToWindow())
            return null;

        if (collapsed)
            return null;

        EditUiInfo info = new EditUiInfo();
        info.left = ((ViewGroup) editText.getParent()).getLeft() + editText.getLeft();
        info.top = ((ViewGroup) editText.getParent()).getTop() + editText.getTop();
        info.width = editText.getWidth();
        info.height = editText.getHeight();
        return info;
    }

    /**
     * 获取当前输入框可见高度
     */
    public abstract int getInputPanelVisibleHeight();

    protected abstract void refreshInputState();

    public void setWindowSwipeListener(BooleanCallback listener) {
        swipeListener = listener;
    }

    protected abstract void onScheduleDataUpdated(long count);

    public void switchTab(int tab, boolean notify) {
        tabHelper.switchMode(tab);
    }

    protected abstract boolean isScheduleSendHidden();

    protected abstract void afterVoiceRecord();

    protected abstract void beforeVoiceRecord();

    protected abstract boolean hasPendingContent();

    /**
     * Inserts the mention and refreshes the bar; ignored before the mention helper exists.
     */
    public void insertAit(String id, int type) {
        if (aitHelper != null) {
            aitHelper.insertAitByOrder(id, type);
            refreshInputState();
        }
    }

    /**
     * True only when a suggestion list was actually hidden, which onBackPress uses to stop there.
     */
    public boolean closeAitList() {
        return aitHelper != null && aitHelper.hideSuggestions();
    }

    public boolean closeHashTagList() {
        return hashTagHelper != null && hashTagHelper.hideSuggestions();
    }

    public void closeTab() {
        tabHelper.switchMode(0);
    }

    /**
     * Whether a message sent now carries option 0x100 (shown in the discussion only), by the same
     * rule as applyInputFlags.
     */
    public boolean isShowInDiscussionOnly() {
        return inputMode == 3 && isAlsoSendToChat();
    }

    /**
     * 收起扩展面板
     */
    public void collapseExtendPanel() {
        // Closes only tab 2; other tabs stay open.
        if (tabHelper.isMode(2)) {
            tabHelper.switchMode(0);
        }
    }

    public abstract void refreshPanel();

    public boolean isPanelExpanded() {
        return tabHelper.hasTab();
    }

    public abstract boolean isTextMode();

    public abstract void onVoiceStart();

    public abstract void setPanelMode(int mode, boolean flag);

    public abstract void onResumeInput();

    @Override
    protected void onMeasure(int width, int height) {
        // onMeasured runs after every measure pass, once the measured size is set.
        super.onMeasure(width, height);
        onMeasured();
    }

    @Override
    protected void onAttachedToWindow() {
        // Runs on every attach, after bind has set chatIntent and callback: edit text wiring
        // first, then the bot menu, the recorder and the subscriptions.
        super.onAttachedToWindow();
        initEditText();
        initBotMenu();
        initVoiceRecord();
        registerObservers();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Host side of the panel: sending, editing, showing suggestion panels and reporting the chat's
     * state; several calls in this class use it without a null check, so bind must supply a
     * non-null one.
     */
    public interface PanelCallback {
        void onComposeCancel();

        List<String> getAitMemberIds();

        ChatMessageItem getReplyItem();

        void showBotPanel(ViewGroup container);

        DefaultImplMessage findMessage(long id);

        void showAitPanel(ViewGroup container);

        String getTitle();

        long getUserId();

        Dialog getDialog();

        void showHashTagPanel(ViewGroup container);

        void setPanelEnabled(boolean enabled);

        void onPanelReset();

        boolean editMessage(DefaultImplMessage message);

        void showSuggestView(ViewGroup view);

        boolean isReplying();

        boolean isQuickReplyEnabled();

        boolean isFullScreen();

        FitsMode getFitsMode();

        LinkPreviewInfo getLinkPreviewInfo();

        boolean sendBatches(List<MessageSender.MessageBatch> batches);

        boolean isReadOnlyChat();

        /**
         * Callers in this class pass mode 9 here.
         */
        boolean sendMessages(List<DefaultImplMessage> messages, int mode);

        int getBottomOffset();

        int getTopOffset();

        boolean isChatBlocked();

        boolean isAnonymous();

        int getVoiceMaxDuration();

        void onInputTextChanged(CharSequence text);
    }

}
