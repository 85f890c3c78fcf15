/*
 * Runs a compact chat input bar: it inflates its layout, binds views with ButterKnife, and
 * installs three inner helpers from prepareHelpers that the base class drives: one shows layouts
 * per input state, one handles the emoji tab, and one forwards slow-mode and permission flags.
 * Integer input modes from the base class pick which of the input, delete, tool and closed layouts
 * is shown and how the thread "also send to chat" icon behaves. The fields collapsed,
 * emojiExpanded and moreDialog together decide the value passed to the callback by
 * updateInputPanelState, which is re-run after each of them changes. A swipe up grows the edit box
 * to full height over 250 ms, and restorePanel shrinks it back. The emoji panel is built on the
 * first toggle and placed in mTabContainer, where the tab controller's animators size it; the more
 * button requests permissions and then opens a BriefInputMoreDialog whose Host hands sending back
 * to sendHelper.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlenix.database.RowCustomEmojiPack;
import com.zenlenix.database.util.SpUtil;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.NetworkUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean;
import com.im.chat.chatwindow.base.ChatMessageItem;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.widgets.panels.briefinput.ui.BriefAlsoSend2ChatIcon;
import com.im.chat.chatwindow.widgets.panels.briefinput.ui.BriefInputMoreDialog;
import com.im.chat.chatwindow.widgets.panels.briefinput.ui.BriefInputMoreHelper;
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryMediaManager;
import com.im.chat.chatwindow.widgets.panels.input.slowsend.SlowSendManager;
import com.im.chat.emot.sticker.Recent;
import com.im.chat.emot.sticker.RecentEmojiStickerManager;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.widget.emoji.Emoji;
import com.im.chat.emot.widget.emoji.EmojiPanelConfig;
import com.im.chat.emot.widget.emoji.EmojiPanelView;
import com.im.chat.emot.widget.emoji.views.AbsVPView;
import com.im.chat.emot.widget.emoji.views.EmojiPanelPadding;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.schedule.ScheduleMsgManager;
import com.im.common.media.MediaManager;
import com.im.common.util.ChatViewUtilities;
import com.im.common.view.tintview.TintImageView;
import com.im.main.CurrentUser;
import com.im.permission.AndroidMPermissionHelper;
import com.im.setting.appearance.AppearanceHelper;
import com.lorrotor.ui.fits.FitsMode;
import app.comments.LinkedCommentsBean;
import app.item.Item;

import java.util.List;

/**
 * bottom input panel
 */
public class BriefInputPanel extends BaseInputPanel {
    /**
     * Horizontal padding for the top center container while swiped up; updateEditLayout(false)
     * sets the left and right padding back to zero.
     */
    private static final int PADDING_HORIZONTAL = ApplicationUtil.getDimensionInt(R.dimen.dp_12);

    /**
     * Hidden while recording voice; its top edge is returned by getInputEditTop and is also the
     * target height of the swipe-up animation.
     */
    @BindView(R.id.top_container)
    RelativeLayout mTopContainer;

    /**
     * Holds the emoji panel once it is created; its measured height counts toward
     * getInputPanelVisibleHeight, and its top edge is used to size the expanded emoji panel.
     */
    @BindView(R.id.tab_container)
    ViewGroup mTabContainer;

    @BindView(R.id.top_left_container)
    LinearLayout mTopLeftContainer;

    /**
     * Its LEFT_OF and RIGHT_OF rules keep it between the side containers; onSwipeUp removes them
     * so it spans the full width, and updateEditLayout(false) adds them back.
     */
    @BindView(R.id.top_center_container)
    RelativeLayout mTopCenterContainer;

    @BindView(R.id.top_right_container)
    LinearLayout mTopRightContainer;

    /**
     * The selected state means the message also goes to the main chat: in mode 0 it mirrors
     * !notSendToChat and can be clicked, in mode 2 it comes from the reply message and clicks are
     * turned off.
     */
    @BindView(R.id.brief_input_thread_also_send2_chat_icon)
    BriefAlsoSend2ChatIcon mThreadAlsoSend2ChatIcon;
    @BindView(R.id.brief_input_send_icon)
    TintImageView mSendIcon;
    @BindView(R.id.brief_input_more_icon)
    ImageView mMoreIcon;
    @BindView(R.id.brief_input_schedule_icon)
    ImageView mScheduleIcon;
    @BindView(R.id.brief_input_emoj_icon)
    ImageView mEmojIcon;
    @BindView(R.id.brief_input_emoj_size_icon)
    ImageView mEmojSizeIcon;
    /**
     * Visible only while the edit box is swiped up; tapping it calls restorePanel.
     */
    @BindView(R.id.edit_shrink)
    ImageView mEditShrinkIcon;
    @BindView(R.id.tab_separator_line)
    View mTabSeparatorLine;

    /**
     * Replaced each time the dialog opens; updateInputPanelState checks isShowing on it, and
     * MoreDialogToggles forwards flags to it. It stays null until the more-icon permissions are
     * granted once.
     */
    private BriefInputMoreDialog moreDialog;
    /**
     * Null until the first toggleEmojiPanel call; isReplyReady, onModeLeft and onModeEntered use
     * it without a null check, so the emoji tab must first be opened through toggleEmojiPanel.
     */
    private EmojiPanelView emojiPanel;

    /**
     * True while the emoji panel is at its enlarged size. The size icon flips it; leaving the
     * emoji tab, sending, pressing back and opening the panel through toggleEmojiPanel all clear
     * it.
     */
    private volatile boolean emojiExpanded = false;

    public BriefInputPanel(Context context) {
        super(context);
    }

    public BriefInputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BriefInputPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The base class calls this to create its helpers; they are inner classes, so they read and
     * write this panel's fields directly.
     */
    @Override
    protected void prepareHelpers() {
        this.inputStateHelper = new LayoutModeHandler();
        this.tabHelper = new EmojiTabController();
        this.slowModeHelper = new MoreDialogToggles();
    }

    /**
     * Binding must run on the inflated layout before the base-class view fields are looked up. The
     * slow-mode countdown view has its text scale fixed at 1.0.
     */
    @Override
    protected void initViews() {
        ButterKnife.bind(LayoutInflater.from(getContext()).inflate(R.layout.layout_brief_input_panel, this));
        editText = findViewById(R.id.brief_input_edit);
        voiceRecordView = findViewById(R.id.voice_record_view);
        botMenuIconView = findViewById(R.id.brief_input_bot_menu_view);
        slowModeTimeView = findViewById(R.id.slow_send_wait_time_view);
        AppearanceHelper.setTextScale(slowModeTimeView, 1.0f);

        inputLayout = findViewById(R.id.real_layout);
        deleteLayout = findViewById(R.id.del_layout);
        toolLayout = findViewById(R.id.ban_layout);
        closedLayout = (ViewGroup) findViewById(R.id.topic_close_layout);

        dismissDurationView = findViewById(R.id.group_dismiss_duration_view);
        maxMsgLimitView = findViewById(R.id.group_max_msg_limit_view);

        // The boolean from updateBubbleMenu is returned as whether the long press was consumed.
        mSendIcon.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return sendHelper.updateBubbleMenu();
            }
        });
    }

    @Override
    public boolean isAlsoSendToChat() {
        // True only when inputMode is 3 and notSendToChat is set.
        return inputMode == 3 && notSendToChat;
    }

    @Override
    protected boolean isScheduleSendHidden() {
        // False keeps schedule sending available in this panel.
        return false;
    }

    /**
     * Reads the reply item from the callback (null when there is no callback), switches state,
     * then syncs the thread icon for the same mode. The slow-mode countdown is refreshed in modes
     * 2 and 0 unless the state manager reports the emoji state.
     */
    @Override
    public void setPanelMode(int inputMode, boolean clearText) {
        ChatMessageItem item = null;
        if (callback != null) {
            item = callback.getReplyItem();
        }
        inputStateManager.switchState(inputMode, item, clearText);
        updateThreadAlsoSendIcon(inputMode, item);
        if ((inputMode == 2 || inputMode == 0) && !inputStateManager.isEmoji()) {
            slowModeHelper.refreshCountdown();
        }
    }

    /**
     * After binding, the voice recorder gets userId, and schedule chats swap the send icon for the
     * schedule drawable.
     */
    @Override
    protected void onBound() {
        if (voiceRecordView != null) {
            voiceRecordView.setDuration2(userId);
        }
        if (chatIntent.isSchedule()) {
            mSendIcon.setImageResource(R.drawable.schedule_brief_input_icon);
        }
    }

    @Override
    protected void onScheduleDataUpdated(long discussionId) {
        // Only mode 0 changes the schedule icon here: it is shown for a discussion id above zero
        // and hidden for zero or below. Other modes leave it as it is.
        if (inputMode == 0) {
            mScheduleIcon.setVisibility(discussionId > 0 ? VISIBLE : GONE);
        }
    }

    /**
     * Hides the edit row while recording; afterVoiceRecord shows it again.
     */
    @Override
    protected void beforeVoiceRecord() {
        mTopContainer.setVisibility(GONE);
    }

    @Override
    protected void afterVoiceRecord() {
        mTopContainer.setVisibility(VISIBLE);
    }

    /**
     * Empty here; showExpandedMode calls it as its last step.
     */
    @Override
    public void onVoiceStart() {

    }

    /**
     * The CharSequence is not used: sendSplitText works from args, and the method returns true
     * regardless.
     */
    @Override
    protected boolean sendText(CharSequence s, Item args) {
        sendHelper.sendSplitText(args);
        return true;
    }

    /**
     * Does nothing unless onSwipeUp set collapsed. The flag is cleared before animating, so a
     * second call during the animation returns early.
     */
    @Override
    public void restorePanel() {
        if (!collapsed) {
            return;
        }
        collapsed = false;

        mEditShrinkIcon.setVisibility(GONE);

        // The edit height runs from the container's current height down to dp_48 over 250 ms. For
        // example, with a 900 px container and dp_48 resolving to 144 px, the height steps from
        // 900 to 144.
        final ValueAnimator animator = ValueAnimator.ofInt(mTopCenterContainer.getHeight(),
                ApplicationUtil.getDimensionInt(R.dimen.dp_48)).setDuration(250L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
                layoutParams.height = value;
                editText.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            // The end and cancel handlers both call updateEditLayout(false), so wrap-content
            // sizing comes back even when the animation is interrupted.
            @Override
            public void onAnimationEnd(Animator animation) {
                updateEditLayout(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                updateEditLayout(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * With true, the edit text fills its parent. With false, it undoes onSwipeUp: padding goes
     * back to top-only, the side anchors return, the edit uses wrap-content, centered, with at
     * most 4 lines. Both paths then request layout and refresh the panel state.
     */
    private void updateEditLayout(boolean expanded) {
        if (expanded) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            editText.setLayoutParams(layoutParams);
        } else {
            mTopCenterContainer.setPadding(0, mTopCenterContainer.getPaddingTop(), 0, 0);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTopCenterContainer.getLayoutParams();
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.top_right_container);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.top_left_container);
            mTopCenterContainer.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            editText.setLayoutParams(layoutParams);
            editText.setGravity(Gravity.CENTER_VERTICAL);
            editText.setMaxLines(4);
        }
        inputLayout.requestLayout();
        updateInputPanelState();
    }

    private void updateThreadAlsoSendIcon(int inputMode, ChatMessageItem item) {
        // Chats without a discussion never touch the icon here, and modes other than 2 and 0 leave
        // it unchanged.
        if (!chatIntent.hasDiscuss()) {
            return;
        }
        if (inputMode == 2) {
            // For example, a reply whose message has discussion id 5 and is discussion-only leaves
            // the icon unselected. A null item or message, or a discussion id of 0, leaves it
            // selected.
            boolean isShowInDiscussionOnly = item != null
                    && item.getMessage() != null && item.getMessage().getDiscussionId() > 0
                    && item.getMessage().isShowInDiscussionOnly();

            mThreadAlsoSend2ChatIcon.setSelected(!isShowInDiscussionOnly);
            mThreadAlsoSend2ChatIcon.setClickable(false);
        } else if (inputMode == 0) {
            mThreadAlsoSend2ChatIcon.setSelected(!notSendToChat);
            mThreadAlsoSend2ChatIcon.setClickable(true);
        }
    }

    /**
     * Bot commands have no effect in this panel.
     */
    @Override
    public void applyBotCommand(String command) {

    }

    /**
     * Skipped when there is no callback. Otherwise the input layout's top margin becomes the top
     * offset plus the bottom offset; for example, 120 and 40 give 160.
     */
    @Override
    protected void onMeasured() {
        if (callback == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inputLayout.getLayoutParams();
        layoutParams.topMargin = callback.getTopOffset() + callback.getBottomOffset();
        inputLayout.setLayoutParams(layoutParams);
    }

    /**
     * Group info changes need no view updates here.
     */
    @Override
    protected void onGroupInfoViewsChanged(boolean fromMsgComposing) {
    }

    /**
     * The whole root view is captured as the bubble screenshot.
     */
    @Override
    protected Bitmap getBubbleScreenShotBitmap() {
        return ChatViewUtilities.captureViewOnBackground(getRootView());
    }

    @Override
    protected View getBubbleSendButtonView() {
        return mSendIcon;
    }

    @Override
    public int getInputEditTop() {
        // The top of the edit row in its parent's coordinates.
        return mTopContainer.getTop();
    }

    /**
     * Returns 0 unless the panel is VISIBLE. Modes 9, 8 and 11 report the tool, delete and closed
     * layouts; an active recording reports the recorder's bottom area. Otherwise the result is the
     * edit row plus the tab container, for example 150 + 600 = 750 while the emoji panel is open.
     */
    @Override
    public int getInputPanelVisibleHeight() {
        if (getVisibility() == VISIBLE) {
            if (inputMode == 9) {
                return toolLayout.getMeasuredHeight();
            }
            if (inputMode == 8) {
                return deleteLayout.getMeasuredHeight();
            }
            if (inputMode == 11) {
                return closedLayout.getMeasuredHeight();
            }
            if (voiceRecordView != null && voiceRecordView.isRecording()) {
                return voiceRecordView.getBottomAreaHeight();
            }
            int h = mTopContainer.getMeasuredHeight();
            h += mTabContainer.getMeasuredHeight();
            return h;
        }
        return 0;
    }

    /**
     * The text is ignored in the emoji state or when editText is null. The current link preview
     * goes with text of 1 to 1024 characters; empty text or text longer than 1024 (for example
     * 1025 characters) gives null.
     */
    @Override
    protected LinkedCommentsBean getPhotoUnifiedComments() {
        CharSequence value = inputStateManager.isEmoji() || editText == null ? null : editText.getText();
        LinkPreviewInfo linkPreview = null;
        if (null != callback) {
            linkPreview = callback.getLinkPreviewInfo();
        }
        return null != value && value.length() > 0 && value.length() <= 1024 ? new LinkedCommentsBean(value, linkPreview) : null;
    }

    /**
     * inputEmpty is true in the emoji state, under a SCALE_MIN or SCALE_MAX fits mode, or when the
     * edit text is non-empty; true leads to the send-icon branch below.
     */
    @Override
    protected void refreshInputState() {
        final boolean isAdaptScreen = null != callback && null != callback.getFitsMode()
                && (callback.getFitsMode().equals(FitsMode.SCALE_MIN) || callback.getFitsMode().equals(FitsMode.SCALE_MAX));
        final boolean inputEmpty = inputStateManager.isEmoji() || isAdaptScreen || !TextUtils.isEmpty(getEditCharSequence());

        final boolean emojiPanelOpen = tabHelper.isMode(3);
        // Slow mode 2 shows the countdown, hides the size icon, the send icon and the recorder,
        // then returns. Modes 0, 1 and 3 go on to the normal layout, and any other value returns
        // with nothing changed.
        int mode = slowModeHelper.getSlowMode();
        switch (mode) {
            case 2:
                slowModeTimeView.setVisibility(VISIBLE);
                mEmojSizeIcon.setVisibility(GONE);
                mSendIcon.setVisibility(INVISIBLE);
                voiceRecordView.setRecordVisible(false);
                return;
            case 0:
            case 1:
            case 3:
                break;
            default:
                return;
        }
        slowModeTimeView.setVisibility(GONE);

        if (inputEmpty) {
            mEmojSizeIcon.setVisibility(GONE);
            // The send icon is made visible only when setRecordVisible(false) returns true; a
            // false result leaves the send icon as it was.
            if (voiceRecordView.setRecordVisible(false)) {
                mSendIcon.setVisibility(VISIBLE);
            }
        } else if (emojiPanelOpen) {
            voiceRecordView.setRecordVisible(false);
            mSendIcon.setVisibility(INVISIBLE);
            mEmojSizeIcon.setVisibility(VISIBLE);
            mEmojSizeIcon.setImageResource(emojiExpanded ? R.drawable.arrow_down : R.drawable.arrow_up);
        } else {
            voiceRecordView.setRecordVisible(true);
            mSendIcon.setVisibility(INVISIBLE);
            mEmojSizeIcon.setVisibility(GONE);
        }
    }

    @Override
    public void refreshPanel() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * One handler for all seven bound ids, dispatched on the view id.
     */
    @OnClick({R.id.brief_input_thread_also_send2_chat_icon, R.id.brief_input_more_icon, R.id.brief_input_schedule_icon, R.id.brief_input_emoj_icon, R.id.brief_input_send_icon, R.id.edit_shrink, R.id.brief_input_emoj_size_icon})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.brief_input_more_icon:
                // Asks for storage, camera and record-audio permissions. On grant it initializes
                // MediaManager and then opens the more dialog without checking allGranted; denial
                // does nothing.
                AndroidMPermissionHelper.requestPermissions(getContext(), new AndroidMPermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(boolean allGranted) {
                        MediaManager.INSTANCE.init();
                        showMoreDialog();
                    }

                    @Override
                    public void onDenied() {

                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

                break;
            case R.id.brief_input_emoj_icon:
                // The emoji toggle is ignored while slow mode blocks sending.
                if (!slowModeHelper.checkSendBlocked()) {
                    toggleEmojiPanel();
                }
                break;
            case R.id.brief_input_emoj_size_icon:
                // Works only while the emoji tab (mode 3) is open. It flips expansion, reports the
                // new panel state, then onImeStateChanged animates to the matching height.
                if (!tabHelper.isMode(3)) {
                    return;
                }
                emojiExpanded = !emojiExpanded;
                updateInputPanelState();
                tabHelper.onImeStateChanged();
                break;
            case R.id.brief_input_send_icon:
                // The send runs first; only after that does an expanded emoji panel drop back to
                // its normal size.
                sendHelper.sendDefault();
                if (!tabHelper.isMode(3)
                        || !emojiExpanded) {
                    return;
                }
                emojiExpanded = false;
                updateInputPanelState();
                tabHelper.onImeStateChanged();
                break;
            case R.id.edit_shrink:
                restorePanel();
                break;
            case R.id.brief_input_schedule_icon:
                // After opening scheduled messages, handleBackPress shrinks an expanded emoji
                // panel or closes the open tab; its return value is discarded.
                openScheduledMessages();
                handleBackPress();
                break;
            case R.id.brief_input_thread_also_send2_chat_icon:
                // Flips the flag and stores !notSendToChat per user, so the saved value and the
                // icon's selected state both mean "also send to chat".
                notSendToChat = !notSendToChat;
                SpUtil.setThreadAlsoSend2Chat(userId, !notSendToChat);
                mThreadAlsoSend2ChatIcon.setSelected(!notSendToChat);
                break;
        }
    }

    /**
     * Handles back in steps. It first shrinks an expanded emoji panel, then closes any open tab by
     * switching to mode 0, and returns false after either. It returns true only when neither
     * applies. showMoreDialog and the schedule icon also call it to clear tab state.
     */
    @Override
    public boolean handleBackPress() {
        if (tabHelper.isMode(3) && emojiExpanded) {
            emojiExpanded = false;
            updateInputPanelState();
            tabHelper.onImeStateChanged();
            return false;
        }

        if (tabHelper.hasTab()) {
            tabHelper.switchMode(0);
            return false;
        }

        return true;
    }

    /**
     * The reverse of restorePanel, and a no-op when already collapsed. It removes the side
     * anchors, adds horizontal padding and a dp_48 bottom padding, and lets the edit text grow
     * without a line limit, aligned to the top.
     */
    @Override
    protected void onSwipeUp() {
        if (collapsed) {
            return;
        }
        collapsed = true;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTopCenterContainer.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.LEFT_OF);
        layoutParams.removeRule(RelativeLayout.RIGHT_OF);
        mTopCenterContainer.setLayoutParams(layoutParams);
        mTopCenterContainer.setPadding(PADDING_HORIZONTAL, mTopCenterContainer.getPaddingTop(), PADDING_HORIZONTAL, ApplicationUtil.getDimensionInt(R.dimen.dp_48));

        editText.setMaxLines(Integer.MAX_VALUE);
        editText.setGravity(Gravity.TOP);

        mEditShrinkIcon.setVisibility(VISIBLE);

        // The edit height animates from the container's height to the edit row's top; for example,
        // 150 px with the row at 1200 grows from 150 to 1200. Input focus is requested when the
        // animation starts.
        final ValueAnimator animator = ValueAnimator.ofInt(mTopCenterContainer.getHeight(),
                mTopContainer.getTop()).setDuration(250L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
                layoutParams.height = value;
                editText.setLayoutParams(layoutParams);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                requestInputFocus();
            }

            // The end and cancel handlers both set MATCH_PARENT, so the edit fills the container
            // even if the animation is interrupted.
            @Override
            public void onAnimationEnd(Animator animation) {
                updateEditLayout(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                updateEditLayout(true);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Resuming input needs no work in this panel.
     */
    @Override
    public void onResumeInput() {

    }

    @Override
    public boolean isTextMode() {
        return false;
    }

    @Override
    protected boolean hasPendingContent() {
        return false;
    }

    /**
     * Passes true to setPanelEnabled while swiped up, while the emoji panel is expanded or while
     * the more dialog is showing, and false otherwise. callback is used without a null check.
     */
    private void updateInputPanelState() {
        callback.setPanelEnabled((collapsed || emojiExpanded || (moreDialog != null && moreDialog.isShowing())));
    }

    /**
     * On the first call it builds the panel, wires its delegate and adds it hidden, so isEmojiShow
     * stays false. Later calls reset the height to defaultPanelHeight, undoing an expanded or
     * two-thirds size, and read whether the panel is showing. If it is showing, focus goes back to
     * the edit text; otherwise expansion is cleared and tab mode 3 is entered.
     */
    private void toggleEmojiPanel() {
        boolean isEmojiShow = false;
        if (null == emojiPanel) {
            // Sticker permission is read once from SlowSendManager for this conversation's read
            // time. Later changes reach the panel through onStickerPermissionChanged.
            emojiPanel = new EmojiPanelView(getContext(), EmojiPanelConfig.FullPanelConfig.create(),
                            new EmojiPanelConfig.StickerPanelConfig(SlowSendManager.getInstance(userId).isStickerAllowed(chatIntent.conversation.getReadTime())),
                            new EmojiPanelConfig.CustomPanelConfig(true), 200);
            emojiPanel.setDelegate(new AbsVPView.EmojiViewDelegate() {

                // Empty strings are ignored. Any other emoji is saved as recent for the current
                // user and inserted at the cursor.
                @Override
                public void onQueryChanged(String emoji) {
                    if (TextUtils.isEmpty(emoji)) {
                        return;
                    }
                    RecentEmojiStickerManager.getInstance(CurrentUser.getUserId()).addRecentEmoji(new Recent.Emoji(emoji));
                    insertEmoticon(emoji);
                }

                // The recent entry narrows set_idx to int, while insertEmoji gets the full long
                // value.
                @Override
                public void onEmojiSent(Emoji emoji, long set_idx, int pack_idx, String emojiReplacement) {
                    RecentEmojiStickerManager.getInstance(CurrentUser.getUserId())
                            .addRecentEmoji(new Recent.Emoji(new RowCustomEmojiPack.RowCustomEmoji((int)set_idx, pack_idx, emojiReplacement)));
                    editText.insertEmoji(emoji, set_idx, pack_idx, emojiReplacement);
                }

                // Stickers are handed to sendHelper along with the sendDirectly flag.
                @Override
                public void onStickerSelected(View view, StickerInfo stickerInfo, boolean sendDirectly) {
                    sendHelper.sendSticker(view, stickerInfo, sendDirectly);
                }

                @Override
                public int[] getPositions() {
                    return EmojiPanelPadding.computePadding(this);
                }

                @Override
                public String getDialogId() {
                    return chatIntent.conversation.getNormalizedDialogId();
                }
            });
            // Added at the default height but GONE, so onModeEntered decides how it appears.
            mTabContainer.addView(emojiPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultPanelHeight));
            emojiPanel.setVisibility(GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = emojiPanel.getLayoutParams();
            layoutParams.height = defaultPanelHeight;
            emojiPanel.setLayoutParams(layoutParams);
            isEmojiShow = null != emojiPanel && emojiPanel.isAttachedToWindow() && emojiPanel.getVisibility() == VISIBLE;
        }
        // Posted 50 ms later on the main thread, so opening or closing emoji also collapses a
        // swiped-up edit box.
        ApplicationUtil.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                restorePanel();
            }
        }, 50L);
        // A visible panel switches the icon back to the emoji drawable and returns focus to the
        // edit text.
        mEmojIcon.setImageResource(isEmojiShow ? R.drawable.brief_icon_show_emoj : R.drawable.brief_icon_show_keyboard);
        if (isEmojiShow) {
            requestInputFocus();
        } else {
            emojiExpanded = false;
            updateInputPanelState();
            tabHelper.switchMode(3);
        }
    }

    /**
     * Clears tab state and resets the input state before building a new dialog, which replaces
     * moreDialog. The Host passed to bindSession routes the dialog's queries and sends back into
     * this panel.
     */
    private void showMoreDialog() {
        handleBackPress();
        inputStateManager.reset();
        moreDialog = new BriefInputMoreDialog(getContext());
        moreDialog.bindSession(chatIntent, new BriefInputMoreDialog.Host() {
            @Override
            public boolean isMenuLocked() {
                // The dialog's menu is locked whenever slow mode blocks sending.
                return slowModeHelper.checkSendBlocked();
            }

            @Override
            public boolean isOnlyImage() {
                return false;
            }

            @Override
            public List getSelectedImages() {
                return BriefInputMoreHelper.getMediaList(this);
            }

            @Override
            public List getSelectedPaths() {
                return BriefInputMoreHelper.getRecentItems(this);
            }

            @Override
            public long getTargetId() {
                return chatIntent.conversation.getReadTime();
            }

            @Override
            public long getReplyId() {
                return BriefInputPanel.this.getReplyId();
            }

            // Quality 2 on Wi-Fi and 1 otherwise.
            @Override
            public int getSelectedQuality() {
                return NetworkUtils.isWifi() ? 2 : 1;
            }

            @Override
            public void onMediaQualityChanged(int type) {
            }

            @Override
            public long getUserId() {
                return userId;
            }

            @Override
            public int getStartType() {
                return GalleryMediaManager.MODE_SINGLE;
            }

            @Override
            public boolean isSecretMode() {
                return BriefInputMoreHelper.isMultiSelect(this);
            }

            @Override
            public String getChatName() {
                // Falls back to an empty title when there is no callback.
                return callback != null ? callback.getTitle() : "";
            }

            @Override
            public String getDialogId() {
                return chatIntent.conversation.getNormalizedDialogId();
            }

            @Override
            public MediaUnifiedCommentsBean getCommentsBean() {
                return getMediaUnifiedComments();
            }

            @Override
            public void closeTab() {
                // Closing a tab from the dialog returns the tab helper to mode 0.
                tabHelper.switchMode(0);
            }

            @Override
            public LinkedCommentsBean getPanelCallback() {
                return BriefInputPanel.this.getPhotoUnifiedComments();
            }

            @Override
            public MediaUnifiedCommentsBean getUnifiedComments() {
                return getMediaUnifiedComments();
            }

            @Override
            public void sendMsg(MessageSender.SendItem args) {
                sendHelper.sendItem(args);
            }

            @Override
            public void updateEdit() {
            }

            @Override
            public boolean sendMsgList(List<MessageSender.SendItem> args, int inputMode) {
                // A list of more than one item in inputMode 9, whose first item has bit 0x1000
                // clear, is refused while slow mode is locked. Returning false means nothing is
                // sent. This check casts options to Item, so any other options type throws
                // ClassCastException. All other lists are always sent.
                if (args != null && args.size() > 1 && inputMode == 9
                        && (((Item) args.get(0).options).index & 0x1000) <= 0) {
                    if (slowModeHelper.checkSendBlocked()) {
                        return false;
                    }
                }
                sendHelper.sendItems(args, inputMode);
                return true;
            }

            @Override
            public void updateGroup(boolean b) {

            }

            @Override
            public boolean canSendMedia() {
                return true;
            }

            @Override
            public boolean hasPendingReply() {
                // Reports the also-send icon's selected state, or false when the icon is null.
                return mThreadAlsoSend2ChatIcon != null && mThreadAlsoSend2ChatIcon.isSelected();
            }

            @Override
            public void sendDefaultMessage(DefaultImplMessage message) {
                // The discussion-only flag follows isAlsoSendToChat(). It is true only in inputMode 3
                // when notSendToChat is set.
                message.setShowInDiscussionOnly(isAlsoSendToChat());
                if (null != sendHelper) {
                    sendHelper.sendMessage(message);
                }
            }

            @Override
            public void openSelfDestroy() {
                // Only calls callback.getDialog(), which throws if callback is null.
                callback.getDialog();
            }

            @Override
            public boolean isGroup() {
                // False when chatIntent or its conversation is null.
                return chatIntent != null && chatIntent.conversation != null && chatIntent.conversation.isGroupChat();
            }

            @Override
            public BrowserTab getMessageContext() {
                return buildSendType();
            }

            // After dismissal, the panel state is recomputed and the parent is asked to lay out
            // again.
            @Override
            public void onDismissed() {
                updateInputPanelState();
                getParent().requestLayout();
            }
        });
        updateInputPanelState();
        moreDialog.show();
    }

    /**
     * Callbacks that InputStateHelper calls for each input state; most of them choose which of the
     * input, delete, tool and closed layouts is visible.
     */
    protected class LayoutModeHandler extends InputStateHelper {
        @Override
        protected void showScheduleMode() {
            mScheduleIcon.setVisibility(GONE);
        }

        /**
         * When the notSendToChat argument is true, the icon is hidden and the panel field is
         * forced to true. When it is false, the icon stays visible and the field keeps its earlier
         * value. For example, a field of true with a false argument gives a visible, unselected
         * icon.
         */
        @Override
        protected void showTopicReplyMode(boolean isTopicMode, boolean notSendToChat) {
            deleteLayout.setVisibility(GONE);
            toolLayout.setVisibility(GONE);
            inputLayout.setVisibility(VISIBLE);

            mThreadAlsoSend2ChatIcon.setVisibility(VISIBLE);
            if (notSendToChat) {
                mThreadAlsoSend2ChatIcon.setVisibility(GONE);
                mThreadAlsoSend2ChatIcon.setSelected(false);
                BriefInputPanel.this.notSendToChat = true;
            } else {
                mThreadAlsoSend2ChatIcon.setVisibility(VISIBLE);
            }
            mThreadAlsoSend2ChatIcon.setSelected(!BriefInputPanel.this.notSendToChat);
        }

        /**
         * A closed thread hides the schedule icon.
         */
        @Override
        protected void showThreadClosedMode() {
            mScheduleIcon.setVisibility(GONE);
        }

        @Override
        protected void showQuickReplyMode() {
            if (inputMode == 0) {
                // Schedules are looked up on a worker thread tagged with taskTag, and visibility
                // is applied on the main thread. Outside mode 0 the icon is simply hidden.
                new TaskRunner.ThreadTask() {
                    @Override
                    public void run() {
                        ScheduleMsgManager mgr = ScheduleMsgManager.getInstance(userId);
                        boolean has = mgr.hasSchedule(chatIntent.conversation.getNormalizedDialogId());
                        ApplicationUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                mScheduleIcon.setVisibility(has ? VISIBLE : GONE);
                            }
                        });
                    }
                }.setTag(taskTag).start();
            } else {
                mScheduleIcon.setVisibility(GONE);
            }
        }

        @Override
        protected void showHiddenMode() {

        }

        /**
         * Shows only the input layout and hides the more and emoji icons. It sets edit margins of
         * 16/16/68/16 dp and centers the right container vertically with a 16 dp bottom margin.
         */
        @Override
        protected void showExpandedMode() {
            showHiddenMode();

            inputLayout.setVisibility(VISIBLE);
            deleteLayout.setVisibility(GONE);
            toolLayout.setVisibility(GONE);

            mMoreIcon.setVisibility(GONE);
            mEmojIcon.setVisibility(GONE);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
            if (null != layoutParams) {
                layoutParams.leftMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_16);
                layoutParams.topMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_16);
                layoutParams.rightMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_68);
                layoutParams.bottomMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_16);
                editText.setLayoutParams(layoutParams);
            }
            if (null != mTopRightContainer) {
                layoutParams = (RelativeLayout.LayoutParams) mTopRightContainer.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.bottomMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_16);
                mTopRightContainer.setLayoutParams(layoutParams);
            }
            onVoiceStart();
        }

        /**
         * Shows the input layout alone, then resolves the schedule icon through
         * showQuickReplyMode.
         */
        @Override
        protected void showNormalMode() {
            inputLayout.setVisibility(VISIBLE);
            toolLayout.setVisibility(GONE);
            deleteLayout.setVisibility(GONE);
            closedLayout.setVisibility(GONE);
            showQuickReplyMode();
        }

        /**
         * Unavailable shows only the delete layout; showNoPermissionMode below shows only the tool
         * layout.
         */
        @Override
        protected void showUnavailableMode() {
            inputLayout.setVisibility(GONE);
            toolLayout.setVisibility(GONE);
            closedLayout.setVisibility(GONE);
            deleteLayout.setVisibility(VISIBLE);
        }

        @Override
        protected void showNoPermissionMode() {
            inputLayout.setVisibility(GONE);
            deleteLayout.setVisibility(GONE);
            closedLayout.setVisibility(GONE);
            toolLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * SlowModeHelper hooks that pass each flag to moreDialog when one exists (or to emojiPanel for
     * stickers). Calls made before those views exist are dropped, and a new dialog does not
     * receive earlier values.
     */
    protected class MoreDialogToggles extends SlowModeHelper {
        @Override
        protected void onFilePermissionChanged(boolean disable) {
            if (moreDialog != null) {
                moreDialog.setMediaHidden(disable);
            }
        }

        @Override
        protected void onVideoPermissionChanged(boolean disable) {
            if (moreDialog != null) {
                moreDialog.setFileHidden(disable);
            }
        }

        @Override
        protected void onPhotoPermissionChanged(boolean disable) {
            if (moreDialog != null) {
                moreDialog.onCameraPreviewOpened(disable);
            }
        }

        @Override
        protected void onLinkPermissionChanged(boolean disable) {
            if (moreDialog != null) {
                moreDialog.onVoteStateChanged(disable);
            }
        }

        @Override
        protected void onAdminStateChanged(boolean disable) {
            if (moreDialog != null) {
                moreDialog.onPanelHidden(disable);
            }
        }

        @Override
        protected void onBotPermissionChanged(boolean disable) {
            if (moreDialog != null) {
                moreDialog.setLotteryEnabled(disable);
            }
        }

        @Override
        protected void onVoicePermissionChanged(boolean disable) {
            if (moreDialog != null) {
                moreDialog.onKeyboardShown(disable);
            }
        }

        @Override
        protected void onMediaPermissionChanged(boolean disable) {
            if (moreDialog != null) {
                moreDialog.onTextChanged(disable);
            }
        }

        @Override
        protected void onGifPermissionChanged(boolean disable) {
            if (moreDialog != null) {
                moreDialog.onEmojiShown(disable);
            }
        }

        @Override
        protected void onStickerPermissionChanged(boolean disable) {
            if (emojiPanel != null) {
                emojiPanel.setStickerEnabled(disable);
            }
        }

        /**
         * A slow-mode change re-runs updateInputMode(false) only for chats with a discussion.
         */
        @Override
        protected void onSlowModeChanged(boolean disable) {
            if (chatIntent.hasDiscuss()) {
                updateInputMode(false);
            }
        }

        /**
         * The send icon serves as the slow-mode view.
         */
        @Override
        protected View getSlowModeView() {
            return mSendIcon;
        }
    }

    /**
     * TabHelper callbacks that act only on tab index 3, the emoji panel. It uses one lazily built
     * show animator and one hide animator, and creates a new animator for each height change.
     */
    protected class EmojiTabController extends TabHelper {
        /**
         * Built on the first animated entry and reused; its range and the layout params its
         * listeners write are fixed at that moment.
         */
        private ValueAnimator showAnimator;
        private ValueAnimator hideAnimator;
        @Override
        protected void onModeChanged(int tabIndex) {
        }

        /**
         * Leaving tab 3 clears expansion. A non-immediate leave hides the panel at once; an
         * immediate leave shrinks it over 250 ms. Other tab indices are ignored.
         */
        @Override
        protected void onModeLeft(int tabIndex, boolean immediate) {
            if (tabIndex == 3) {
                emojiExpanded = false;
                updateInputPanelState();
                if (!immediate) {
                    mTabSeparatorLine.setVisibility(GONE);
                    emojiPanel.setVisibility(GONE);
                    mEmojIcon.setImageResource(R.drawable.brief_icon_show_emoj);
                    refreshInputState();
                    return;
                }
                if (hideAnimator == null) {
                    final ViewGroup.LayoutParams layoutParams = emojiPanel.getLayoutParams();
                    // The start height is taken once, when the animator is built; for example, 600
                    // then gives a 600 to 0 run on every later hide.
                    hideAnimator = ValueAnimator.ofInt(layoutParams.height, 0);
                    hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            layoutParams.height = (int) animation.getAnimatedValue();
                            emojiPanel.setLayoutParams(layoutParams);
                        }
                    });
                    hideAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        // After hiding, the height goes back to defaultPanelHeight while GONE, so
                        // the next show starts from full size; cancel does the same.
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            layoutParams.height = defaultPanelHeight;
                            emojiPanel.setVisibility(GONE);
                            mTabSeparatorLine.setVisibility(GONE);
                            emojiPanel.setLayoutParams(layoutParams);
                            mEmojIcon.setImageResource(R.drawable.brief_icon_show_emoj);
                            refreshInputState();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            layoutParams.height = defaultPanelHeight;
                            emojiPanel.setVisibility(GONE);
                            mTabSeparatorLine.setVisibility(GONE);
                            emojiPanel.setLayoutParams(layoutParams);
                            mEmojIcon.setImageResource(R.drawable.brief_icon_show_emoj);
                            refreshInputState();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                }
                hideAnimator.setDuration(250L);
                hideAnimator.start();
            }
        }

        @Override
        protected boolean isReplyReady() {
            // Depends on emojiPanel having been created by toggleEmojiPanel.
            return emojiPanel.isEmojiSelectionActive();
        }

        @Override
        protected void onModeEntered(int tabIndex, boolean immediate) {
            // A non-immediate entry shows the panel at once. An immediate entry makes it visible
            // and grows it from 0 to defaultPanelHeight over 250 ms; end and cancel both pin the
            // default height and the keyboard icon.
            if (tabIndex == 3) {
                if (!immediate) {
                    emojiPanel.setVisibility(VISIBLE);
                    mTabSeparatorLine.setVisibility(VISIBLE);
                    mEmojIcon.setImageResource(R.drawable.brief_icon_show_keyboard);
                    refreshInputState();
                    return;
                }
                emojiPanel.setVisibility(VISIBLE);
                mTabSeparatorLine.setVisibility(VISIBLE);
                if (showAnimator == null) {
                    final ViewGroup.LayoutParams layoutParams = emojiPanel.getLayoutParams();
                    showAnimator = ValueAnimator.ofInt(0, defaultPanelHeight);
                    showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            layoutParams.height = (int) animation.getAnimatedValue();
                            emojiPanel.setLayoutParams(layoutParams);
                        }
                    });
                    showAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            layoutParams.height = defaultPanelHeight;
                            emojiPanel.setLayoutParams(layoutParams);
                            mEmojIcon.setImageResource(R.drawable.brief_icon_show_keyboard);
                            refreshInputState();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            layoutParams.height = defaultPanelHeight;
                            emojiPanel.setLayoutParams(layoutParams);
                            mEmojIcon.setImageResource(R.drawable.brief_icon_show_keyboard);
                            refreshInputState();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                }
                showAnimator.setDuration(250L);
                showAnimator.start();
            }
        }

        @Override
        protected void onImeStateChanged() {
            // Acts only while the emoji tab is open; each call starts a new 250 ms animation from
            // the panel's current height.
            if (mode == 3) {
                int panelHeight;
                if (emojiExpanded) {
                    // 放大的情况下，默认使用 inputLayout 上方的布局
                    mEmojSizeIcon.setImageResource(R.drawable.arrow_down);
                    // Grows the panel into the space above the tab container; for example, top
                    // 1000 minus edit height 120, plus panel 600, plus separator 2, gives 1482.
                    panelHeight = mTabContainer.getTop() - editText.getHeight() + emojiPanel.getHeight() + mTabSeparatorLine.getHeight();
                } else {
                    mEmojSizeIcon.setImageResource(R.drawable.arrow_up);
                    if (isImeShown() && tabHelper.isReplyReady()) {
                        // Integer arithmetic: a default of 600 gives 400, and 500 gives 333.
                        panelHeight = defaultPanelHeight * 2 / 3;
                    } else {
                        panelHeight = defaultPanelHeight;
                    }
                }
                // The tab strip shows only when the IME is up and isReplyReady is true.
                emojiPanel.setTabLayoutVisible(isImeShown() && isReplyReady());

                final ValueAnimator valueAnimator = ValueAnimator.ofInt(emojiPanel.getHeight(), panelHeight).setDuration(250L);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = emojiPanel.getLayoutParams();
                        layoutParams.height = value;
                        emojiPanel.setLayoutParams(layoutParams);
                    }
                });
                valueAnimator.start();
            }
        }
    }
}
