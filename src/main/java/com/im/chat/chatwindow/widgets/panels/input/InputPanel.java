/*
 * Builds the chat composer: an editor plus four tab panels (gallery, camera, emoji and more
 * actions), and sends what the user composed as ordered batches through sendHelper. initViews
 * looks up the views and onAttachedToWindow binds the click listeners. The three inner delegates
 * installed by prepareHelpers handle the per-state layouts, tab switching with height animations,
 * and slow-mode permission toggles. Each tab panel is built lazily on the first click of its
 * button and is added to tabContainer when its mode is entered. The collapsed flag,
 * heightAnimator, cameraCapturing, savedThreadCheck and notSendToChat are shared by the listeners,
 * the delegates and the send path.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import app.item.Item;
import app.item.LinkItem;
import app.comments.LinkedCommentsBean;
import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.BaseActivity;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowCustomEmojiPack;
import com.zenlenix.database.util.SpUtil;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean;
import com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.floatvideo.FloatVideoManager;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageSizeEstimator;
import com.im.chat.chathistorycontent.manager.MsgForwardHelper;
import com.im.chat.chatwindow.base.ChatMessageItem;
import com.im.chat.chatwindow.helper.input.LongDelayInputHelper;
import com.im.chat.chatwindow.helper.input.ShortDelayInputHelper;
import com.im.chat.chatwindow.helper.input.msg.MediaItemConverter;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.widgets.panels.PanelLifecycle;
import com.im.chat.chatwindow.widgets.panels.briefinput.BaseInputPanel;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;
import com.im.chat.chatwindow.widgets.panels.input.camera.CameraView;
import com.im.chat.chatwindow.widgets.panels.input.camera.CameraViewDefaults;
import com.im.chat.chatwindow.widgets.panels.input.camera.SafeClickListener;
import com.im.chat.chatwindow.widgets.panels.input.customUi.ThreadCheckView;
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryMediaManager;
import com.im.chat.chatwindow.widgets.panels.input.gallery.PicturePanel;
import com.im.chat.chatwindow.widgets.panels.input.gallery.MaxFrameLayout;
import com.im.chat.chatwindow.widgets.panels.input.shadow.ShadowFrameLayout;
import com.im.chat.chatwindow.widgets.panels.input.slowsend.SlowSendManager;
import com.im.chat.emot.sticker.Recent;
import com.im.chat.emot.sticker.RecentEmojiStickerManager;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.widget.emoji.Emoji;
import com.im.chat.emot.widget.emoji.EmojiPanelConfig;
import com.im.chat.emot.widget.emoji.EmojiPanelView;
import com.im.chat.emot.widget.emoji.views.AbsVPView;
import com.im.chat.emot.widget.emoji.views.EmojiPanelPadding;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MsgActionEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.schedule.ScheduleMsgManager;
import com.im.common.media.FeatureFlagsKt;
import com.im.common.media.MediaManager;
import com.im.common.util.ChatViewUtilities;
import com.im.common.view.tintview.ShapeDrawables;
import com.im.common.view.tintview.TintSelectImageView;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.permission.AndroidMPermissionHelper;
import com.im.setting.appearance.AppearanceHelper;
import com.lorrotor.ui.fits.FitsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InputPanel extends BaseInputPanel {

    /**
     * Row of editor corner icons. onGroupInfoViewsChanged rewrites its order, orientation and
     * margins for the grown and compact editor layouts.
     */
    private LinearLayout rightTopIconContainer;
    private ImageView scheduleIcon;
    private ImageView editorSizeExpandIcon;

    private MaxFrameLayout editContainer;
    /**
     * Set by expandEditor and cleared by resetHeightState, so it is non-null only while a grow
     * animation exists. handleBackPress, onSwipeUp, restorePanel and onStop each cancel it when it
     * is set.
     */
    public ValueAnimator heightAnimator;

    /**
     * Root of the send button. refreshInputState swaps it with the voice recorder or the slow-mode
     * countdown, and PanelEnableDelegate hands it out as the slow-mode view.
     */
    private View sendLayout;
    private ShadowFrameLayout sendShadow;
    private FrameLayout sendContent;
    private ImageView sendIcon;
    /**
     * Badge on the send button that shows how many media items will go out: the selected gallery
     * items, plus one while a camera capture is pending.
     */
    private TextView sendPictureSize;

    /**
     * Strip that holds the tab buttons. Its measured height counts toward
     * getInputPanelVisibleHeight, and showExpandedMode hides it.
     */
    private ViewGroup tabClickContainer;
    /**
     * The Check views only display the selected state set in onModeChanged. The matching Click
     * containers receive the listeners from bindTabClicks.
     */
    private TintSelectImageView pictureCheck;
    private TintSelectImageView cameraCheck;
    private TintSelectImageView emojiCheck;
    private TintSelectImageView moreCheck;
    private ViewGroup pictureClick;
    private ViewGroup cameraClick;
    private ViewGroup emojiClick;
    private ViewGroup moreClick;
    /**
     * Moved by onModeChanged to mark the open tab, and hidden while the thread checkbox takes the
     * tab row's place.
     */
    private IndicatorView indicator;
    /**
     * Host for whichever tab panel is open. Each panel is added here at defaultPanelHeight when
     * its mode is entered.
     */
    private ViewGroup tabContainer;

    /**
     * Tab panels stay null until the user first opens their tab. cameraView is set back to null
     * when the camera tab is left, and galleryPanel when removeGalleryView detaches its view, so
     * the next click builds a fresh instance.
     */
    private PicturePanel galleryPanel;
    private CameraView cameraView;
    private EmojiPanelView emojiPanel;
    private MoreView moreView;

    /**
     * Hint text in the no-permission layout, filled in by showNoPermissionMode.
     */
    private TextView forbidSendHint;
    private ThreadCheckView threadCheckView;
    private ImageView threadArrow;
    private LinearLayout tabLayout;
    /**
     * Checkbox value saved when the panel mode becomes 1 or 2 and restored when it returns to 0.
     * isAlsoSendToChat also returns it while inputStateManager.isEmoji() is true.
     */
    private boolean savedThreadCheck = false;
    /**
     * Each set is built once on first use and cached. Its translation distances and the arrow's
     * pivot come from the views' sizes at that moment.
     */
    private AnimatorSet switchToTabShowAnim, switchToThreadCheckboxShowAnim;

    /**
     * While this is set, sendText fetches the camera's half-captured image and refreshInputState
     * counts one extra item. It is written from camera delegate callbacks, one of which checks
     * whether it runs on the main looper, so volatile makes each write visible to the reading
     * thread.
     */
    private volatile boolean cameraCapturing = false;

    public InputPanel(@NonNull Context context) {
        super(context);
    }

    public InputPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InputPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fills the base class's three helper fields with this panel's delegate implementations,
     * defined as inner classes below.
     */
    @Override
    protected void prepareHelpers() {
        inputStateHelper = new InputStateDelegate();
        tabHelper = new TabAnimationDelegate();
        slowModeHelper = new PanelEnableDelegate();
    }

    @Override
    protected void initViews() {
        // Inflates the layout with this panel as its parent, so every findViewById below searches
        // the inflated tree.
        inflate(getContext(), R.layout.layout_input_panel, this);

        inputLayout = this.findViewById(R.id.real_layout);
        deleteLayout = this.findViewById(R.id.del_layout);
        toolLayout = this.findViewById(R.id.ban_layout);
        closedLayout = this.findViewById(R.id.topic_close_layout);
        forbidSendHint = this.findViewById(R.id.input_forbid_send_msg_hint_textview);
        voiceRecordView = this.findViewById(R.id.voice_record);

        editContainer = this.findViewById(R.id.edit_container);
        editContainer.setClickable(true);
        editText = this.findViewById(R.id.edit);
        editorSizeExpandIcon = this.findViewById(R.id.editor_size_expand_icon);
        // One icon toggles both ways. When collapsed is set, restorePanel shrinks the editor;
        // otherwise onSwipeUp grows it. Clicks go through the throttled path of
        // ShortDelayInputHelper.
        editorSizeExpandIcon.setOnClickListener(new ShortDelayInputHelper() {
            @Override
            public void onThrottledClick(View view) {
                if (InputPanel.this.collapsed) {
                    InputPanel.this.restorePanel();
                } else {
                    InputPanel.this.onSwipeUp();
                }
            }
        });

        rightTopIconContainer = findViewById(R.id.right_top_icon_container);
        scheduleIcon = this.findViewById(R.id.schedule_icon);
        dismissDurationView = this.findViewById(R.id.group_dismiss_duration_view);
        maxMsgLimitView = this.findViewById(R.id.group_max_msg_limit_view);

        sendLayout = this.findViewById(R.id.send_layout);

        slowModeTimeView = this.findViewById(R.id.slow_send_wait_time_view);
        AppearanceHelper.setTextScale(slowModeTimeView, 1.0f);

        sendContent = this.findViewById(R.id.send_content);
        sendShadow = this.findViewById(R.id.send_shadow);
        sendIcon = this.findViewById(R.id.send_icon);
        sendPictureSize = this.findViewById(R.id.send_picture_size);

        tabClickContainer = this.findViewById(R.id.tab_click_container);
        pictureCheck = this.findViewById(R.id.picture_check);
        cameraCheck = this.findViewById(R.id.camera_check);
        emojiCheck = this.findViewById(R.id.emoji_check);
        moreCheck = this.findViewById(R.id.more_check);
        pictureClick = this.findViewById(R.id.picture_click);
        cameraClick = this.findViewById(R.id.camera_click);
        emojiClick = this.findViewById(R.id.emoji_click);
        moreClick = this.findViewById(R.id.more_click);
        indicator = this.findViewById(com.dorlalor.im.R.id.indicator);
        tabContainer = this.findViewById(R.id.tab_container);

        threadCheckView = findViewById(R.id.input_panel_thread_send_type_checkbox);
        // The checkbox is stored inverted. Checked means also send to the chat, so notSendToChat
        // is its negation, and the persisted flag is the checked value.
        threadCheckView.setCheckListener(new ThreadCheckView.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                InputPanel.this.notSendToChat = !checked;
                SpUtil.setThreadAlsoSend2Chat(InputPanel.this.userId, !InputPanel.this.notSendToChat);
            }
        });
        threadArrow = findViewById(R.id.input_panel_thread_arrow);
        tabLayout = findViewById(R.id.input_panel_tab_layout);

        botMenuIconView = this.findViewById(R.id.bot_menu_icon_view);
        slowModeTimeView = this.findViewById(R.id.slow_send_wait_time_view);
        dismissDurationView = this.findViewById(R.id.group_dismiss_duration_view);
        maxMsgLimitView = this.findViewById(R.id.group_max_msg_limit_view);

        // Start state: the send button and its count badge stay hidden until refreshInputState
        // decides to show them, and of the four state layouts only the normal input layout is
        // visible.
        sendLayout.setVisibility(View.INVISIBLE);
        sendPictureSize.setVisibility(View.INVISIBLE);
        sendPictureSize.setBackground(ShapeDrawables.circleWithStroke(2));
        sendContent.setBackground(ShapeDrawables.circle());

        deleteLayout.setVisibility(View.GONE);
        toolLayout.setVisibility(View.GONE);
        closedLayout.setVisibility(View.GONE);

        // Only the thread arrow and the one-shot layout listener are bound here. The send, tab and
        // schedule listeners are bound in onAttachedToWindow.
        bindThreadArrow();
        bindLayoutListener();
    }


    private void bindScheduleIconClick() {
        scheduleIcon.setOnClickListener(new ShortDelayInputHelper() {
            @Override
            public void onThrottledClick(View view) {
                // Switching to mode 0 closes any open tab panel before the scheduled-message
                // screen opens.
                InputPanel.this.tabHelper.switchMode(0);
                InputPanel.this.openScheduledMessages();
            }
        });
    }

    /**
     * Builds the tabs-in transition. The arrow turns from 0 to 180 degrees, the checkbox slides
     * left by its own width, and the tab row fades in while sliding from its width to 0, all
     * together over 200 ms with deceleration. A checkbox measured at 300 px travels from 0 to
     * -300. The tab row is made visible at build time so that its fade can be seen.
     */
    private AnimatorSet getSwitch2TabShowAnim() {
        if (switchToTabShowAnim != null) {
            return switchToTabShowAnim;
        }
        switchToTabShowAnim = new AnimatorSet();
        ObjectAnimator arrowAnim = ObjectAnimator.ofFloat(threadArrow, "rotation", 0f, 180f);
        threadArrow.setPivotX(1.0f * threadArrow.getWidth() / 2);
        threadArrow.setPivotY(1.0f * threadArrow.getHeight() / 2);

        ObjectAnimator checkOutTranslateAnim = ObjectAnimator.ofFloat(threadCheckView, "translationX",
                0, -threadCheckView.getMeasuredWidth());

        tabLayout.setVisibility(View.VISIBLE);
        ObjectAnimator tabInTranslateAnim = ObjectAnimator.ofFloat(tabLayout, "translationX",
                tabLayout.getMeasuredWidth(), 0);

        ObjectAnimator tabInAnim = ObjectAnimator.ofFloat(tabLayout, "alpha", 0F, 1F);

        switchToTabShowAnim.setInterpolator(new DecelerateInterpolator());
        switchToTabShowAnim.playTogether(arrowAnim, checkOutTranslateAnim, tabInAnim, tabInTranslateAnim);
        switchToTabShowAnim.setDuration(200);
        switchToTabShowAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE rather than GONE keeps the checkbox's layout space. Android also runs
                // this end listener when the set is cancelled, which showThreadCheckbox takes into
                // account.
                threadCheckView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return switchToTabShowAnim;
    }

    /**
     * Mirror of getSwitch2TabShowAnim. The arrow turns back from 180 to 0 degrees, the checkbox
     * fades in while sliding from minus its width to 0, and the tab row fades out while sliding
     * right by its width, all over 200 ms. The checkbox is made visible at build time.
     */
    private AnimatorSet getSwitch2ThreadCheckboxShowAnim() {
        if (switchToThreadCheckboxShowAnim != null) {
            return switchToThreadCheckboxShowAnim;
        }
        switchToThreadCheckboxShowAnim = new AnimatorSet();
        ObjectAnimator arrowAnim = ObjectAnimator.ofFloat(threadArrow, "rotation", 180f, 0f);
        threadArrow.setPivotX(1.0f * threadArrow.getWidth() / 2);
        threadArrow.setPivotY(1.0f * threadArrow.getHeight() / 2);

        threadCheckView.setVisibility(View.VISIBLE);
        ObjectAnimator checkInTranslateAnim = ObjectAnimator.ofFloat(threadCheckView, "translationX",
                -threadCheckView.getMeasuredWidth(), 0);
        ObjectAnimator checkInAnim = ObjectAnimator.ofFloat(threadCheckView, "alpha", 0F, 1F);

        ObjectAnimator tabOutAnim = ObjectAnimator.ofFloat(tabLayout, "alpha", 1F, 0f);

        ObjectAnimator tabOutTranslateAnim = ObjectAnimator.ofFloat(tabLayout, "translationX",
                0, tabLayout.getMeasuredWidth());

        switchToThreadCheckboxShowAnim.setInterpolator(new DecelerateInterpolator());
        switchToThreadCheckboxShowAnim.playTogether(arrowAnim, checkInTranslateAnim, checkInAnim, tabOutAnim, tabOutTranslateAnim);
        switchToThreadCheckboxShowAnim.setDuration(200);
        switchToThreadCheckboxShowAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The tab row is hidden only once the set ends, so it stays drawn throughout its
                // fade.
                tabLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return switchToThreadCheckboxShowAnim;
    }

    /**
     * A click goes through the throttled path of LongDelayInputHelper to sendDefault. The
     * long-click handler returns the result of updateBubbleMenu, which tells Android whether the
     * long press was consumed.
     */
    private void bindSendClick() {
        sendShadow.setOnClickListener(new LongDelayInputHelper() {
            @Override
            public void onThrottledClick(View view) {
                InputPanel.this.sendHelper.sendDefault();
            }
        });
        sendShadow.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return InputPanel.this.sendHelper.updateBubbleMenu();
            }
        });
    }

    /**
     * A running tabs-in set is cancelled first, so two sets never animate the same properties at
     * once. That cancel also runs its end listener, which hides the checkbox, so the checkbox is
     * made visible again after it. The indicator stays hidden while the checkbox occupies the tab
     * row.
     */
    private void showThreadCheckbox() {
        if (switchToTabShowAnim != null && switchToTabShowAnim.isRunning()) {
            switchToTabShowAnim.cancel();
        }
        threadCheckView.setVisibility(View.VISIBLE);
        indicator.setVisibility(INVISIBLE);
        getSwitch2ThreadCheckboxShowAnim().start();
    }

    /**
     * Same pattern in reverse. Cancelling a running checkbox-in set runs its end listener, which
     * hides the tab row, so the row and the indicator are shown again before the tabs-in set
     * starts.
     */
    private void showTabs() {
        if (switchToThreadCheckboxShowAnim != null && switchToThreadCheckboxShowAnim.isRunning()) {
            switchToThreadCheckboxShowAnim.cancel();
        }
        tabLayout.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.VISIBLE);
        getSwitch2TabShowAnim().start();
    }

    /**
     * Shared end and cancel path of the grow animation. It applies the grown icon and editor
     * layout, clears heightAnimator so later callers take their direct path, and re-enables the
     * panel on the main thread. collapseEditor is the counterpart that disables it.
     */
    private void resetHeightState() {
        onGroupInfoViewsChanged(true);
        heightAnimator = null;
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.setPanelEnabled(true);
                }
            }
        });
    }

    /**
     * Animates editContainer from its current height to the value of its bottom coordinate in the
     * parent: with a height of 120 and a bottom of 900 it goes from 120 to 900 over 200 ms. It
     * returns at once when collapsed is already set. updateGroupInfoViews runs before the sizes
     * are read.
     */
    private void expandEditor() {
        if (collapsed) {
            return;
        }
        inputStateHelper.updateGroupInfoViews();
        int start = editContainer.getHeight();
        int end = editContainer.getBottom();
        // When the editor is already that tall there is nothing to grow, and collapsed stays
        // false.
        if (end <= start) {
            ((LinearLayout.LayoutParams) editText.getLayoutParams()).bottomMargin -= ApplicationUtil.getDimensionInt(R.dimen.dp_10);
            // The dp_10 taken off the edit text's bottom margin just above cancels the amount
            // onSwipeUp added, since no grown layout will follow for restorePanel to undo.
            return;
        }
        // The flag is set before the animation starts, so any expandEditor call made while it runs
        // returns at the guard above.
        collapsed = true;

        heightAnimator = ValueAnimator.ofInt(start, end);
        heightAnimator.setDuration(200);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int v = (Integer) animation.getAnimatedValue();
                // Each frame writes the animated height into the container's layout params and
                // applies them again, which requests a new layout. A frame is skipped when the
                // params are missing.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) editContainer.getLayoutParams();
                if (lp == null) {
                    return;
                }
                lp.height = v;

                editContainer.setLayoutParams(lp);
            }
        });
        heightAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resetHeightState();
                // Only a completed expansion requests input focus; a cancel only applies the
                // expanded layout.
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        InputPanel.this.requestInputFocus();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                resetHeightState();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        heightAnimator.start();
    }

    /**
     * Outside inputMode 3 input is never locked. While editing, the value saved at edit start is
     * returned as stored, because the checkbox is then forced and disabled. Otherwise input is
     * locked exactly when the thread checkbox is unchecked.
     */
    @Override
    public boolean isAlsoSendToChat() {
        if (inputMode == 3) {
            if (inputStateManager.isEmoji()) {
                return savedThreadCheck;
            }
            return !threadCheckView.isChecked();
        }
        return false;
    }

    /**
     * Acts only in discussion chats. Mode 2 saves the user's choice, then forces the box checked
     * and unclickable; it is forced unchecked instead when the reply item's message has a positive
     * discussion id and is shown in the discussion only. Mode 0 re-enables the box and restores
     * the saved value, mode 1 only saves it, and other modes leave it alone. Example: a box the
     * user unchecked shows checked in mode 2 for a message with discussion id 0, then returns to
     * unchecked in mode 0.
     */
    private void updateThreadCheckState(int mode, ChatMessageItem current) {
        if (!chatIntent.isDiscussion()) {
            return;
        }
        if (mode == 2) {
            savedThreadCheck = threadCheckView.isChecked();
            boolean discussionOnly = current != null && current.getMessage() != null &&
                    current.getMessage().getDiscussionId() > 0
                    && current.getMessage().isShowInDiscussionOnly();
            threadCheckView.setCheckedAsync(!discussionOnly);
            threadCheckView.setClickEnabled(false);
            return;
        }
        if (mode == 0) {
            threadCheckView.setClickEnabled(true);
            threadCheckView.setCheckedAsync(savedThreadCheck);
            return;
        }
        if (mode == 1) {
            savedThreadCheck = threadCheckView.isChecked();
        }
    }

    /**
     * Detaches the gallery's view from tabContainer and drops galleryPanel, so the next gallery
     * click builds a new panel. Nothing happens unless that view is still attached; otherwise
     * galleryPanel is kept.
     */
    private void removeGalleryView() {
        if (galleryPanel != null && tabContainer != null) {
            View pictureView = galleryPanel.pictureView;
            if (pictureView != null && pictureView.isAttachedToWindow()) {
                tabContainer.removeView(galleryPanel.pictureView);
                galleryPanel = null;
            }
        }
    }

    /**
     * True only when the editor text is empty and more than one selected media item is set to go
     * out as a group. Three grouped photos with no text hide scheduled sending. Typing a caption,
     * ungrouping, or selecting a single photo makes the result false again.
     */
    @Override
    protected boolean isScheduleSendHidden() {
        return TextUtils.isEmpty(getEditCharSequence().toString()) && galleryPanel != null && galleryPanel.galleryPanel != null
                && galleryPanel.galleryPanel.mediaManager.getSelectedBeans().size() > 1 && galleryPanel.pictureView.isGroupSelected();
    }

    /**
     * On the camera tab, the texture view, the root view and the top of the camera's parent are
     * passed to captureOverlayBitmapWithOffset. Every other state captures the root view alone.
     */
    @Override
    protected Bitmap getBubbleScreenShotBitmap() {
        if (cameraView != null && tabHelper.isMode(2)) {
            return ChatViewUtilities.captureOverlayBitmapWithOffset(cameraView.getTextureView(), getRootView(),
                    ((View) cameraView.getParent()).getTop());
        }
        return ChatViewUtilities.captureViewOnBackground(getRootView());
    }

    @Override
    protected View getBubbleSendButtonView() {
        return sendLayout;
    }

    /**
     * Returns 0 until initViews has found the container.
     */
    @Override
    public int getInputEditTop() {
        return editContainer != null ? editContainer.getTop() : 0;
    }

    /**
     * Height the panel covers on screen. It is 0 unless VISIBLE. For inputMode 9, 8 or 11 it is
     * the single matching state layout. Otherwise it is the editor plus the tab strip, or the
     * recorder's bottom area while recording, plus the tab container. Measured heights are used,
     * so the result reflects the last measure pass.
     */
    @Override
    public int getInputPanelVisibleHeight() {
        int height = 0;
        if (getVisibility() == View.VISIBLE) {
            if (inputMode == 9) {
                height = toolLayout.getMeasuredHeight();
            } else if (inputMode == 8) {
                height = deleteLayout.getMeasuredHeight();
            } else if (inputMode == 11) {
                height = closedLayout.getMeasuredHeight();
            } else {
                if (voiceRecordView != null && voiceRecordView.isRecording()) {
                    height = voiceRecordView.getBottomAreaHeight();
                } else {
                    height = editContainer.getMeasuredHeight() + tabClickContainer.getMeasuredHeight();
                }
                height += tabContainer.getMeasuredHeight();
            }
        }
        return height;
    }

    /**
     * The mention, bot and hashtag helpers are muted on the edit text while switchState runs and
     * unmuted right after. The same reply item then drives the thread checkbox. The slow-mode
     * countdown is refreshed only for modes 2 and 0, and not while inputStateManager.isEmoji() is
     * true.
     */
    @Override
    public void setPanelMode(int mode, boolean isInDiscussionForum) {
        ChatMessageItem item = callback != null ? callback.getReplyItem() : null;
        editText.mute(aitHelper);
        editText.mute(botHelper);
        editText.mute(hashTagHelper);
        inputStateManager.switchState(mode, item, isInDiscussionForum);
        editText.unmute(aitHelper);
        editText.unmute(botHelper);
        editText.unmute(hashTagHelper);
        updateThreadCheckState(mode, item);
        if (mode == 2 || mode == 0) {
            if (!inputStateManager.isEmoji()) {
                slowModeHelper.refreshCountdown();
            }
        }
    }

    @Override
    protected void onBound() {
        if (voiceRecordView != null) {
            // Hands the user id to the recorder once the panel is bound; does nothing when there
            // is no recorder.
            voiceRecordView.setDuration2(userId);
        }
    }

    /**
     * Acts only on a change. A visible icon is hidden when the count drops to 0 or below, and a
     * hidden icon is shown when the count rises above 0; a count of 3 with the icon already
     * visible changes nothing. The visibility change and the icon-row relayout run directly on the
     * main thread, or are posted there from any other thread.
     */
    @Override
    protected void onScheduleDataUpdated(final long count) {
        if (scheduleIcon != null) {
            if (scheduleIcon.getVisibility() == View.VISIBLE && count <= 0) {
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    scheduleIcon.setVisibility(View.GONE);
                    InputPanel.this.onGroupInfoViewsChanged(collapsed);
                } else {
                    ApplicationUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            scheduleIcon.setVisibility(View.GONE);
                            InputPanel.this.onGroupInfoViewsChanged(collapsed);
                        }
                    });
                }
            } else if (scheduleIcon.getVisibility() != View.VISIBLE && count > 0) {
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    scheduleIcon.setVisibility(View.VISIBLE);
                    InputPanel.this.onGroupInfoViewsChanged(collapsed);
                } else {
                    ApplicationUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            scheduleIcon.setVisibility(View.VISIBLE);
                            InputPanel.this.onGroupInfoViewsChanged(collapsed);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void beforeVoiceRecord() {
        // The editor is hidden during recording so the recorder takes its place. In that state
        // getInputPanelVisibleHeight uses the height of the recorder's bottom area instead.
        editContainer.setVisibility(View.GONE);
    }

    @Override
    protected void afterVoiceRecord() {
        editContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the edit text focusable again and gives it focus, reversing setEditFocusable.
     * showNormalMode and showExpandedMode call it on entry.
     */
    @Override
    public void onVoiceStart() {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.findFocus();
    }

    /**
     * Sends the composed content as ordered batches: the selected gallery media first, then a
     * pending camera image with any overflow text, then the remaining editor text. It returns
     * false without sending when slow mode blocks a multi-message send, and false when sendBatches
     * fails. On success it resets the panel and returns true. Flag bits in extra.index change the
     * slow-mode check and the image quality.
     */
    @Override
    protected boolean sendText(CharSequence text, Item extra) {
        List<VideoImageBean> selectedBeans = null;
        if (galleryPanel != null) {
            selectedBeans = galleryPanel.galleryPanel.mediaManager.getSelectedBeans();
        }
        VideoImageBean halfCapturedImageBean = null;
        // The camera's half-captured image is used only while cameraCapturing is set.
        if (cameraCapturing && cameraView != null) {
            halfCapturedImageBean = cameraView.getHalfCapturedImageBean();
        }
        boolean hasAlbumContent = selectedBeans != null && selectedBeans.size() > 0;
        // Slow-mode pre-count of how many messages this send would produce. It runs only when slow
        // mode is on for the target and bit 0x1000 of extra.index is clear. The camera image
        // counts as 1; an ungrouped album counts each item and a grouped album counts 1.
        if (SlowSendManager.getInstance(userId).isSlowModeEnabled(chatIntent.conversation.getTargetId()) &&
                (extra.index & 0x1000) <= 0) {
            int count = 0;
            if (halfCapturedImageBean != null) {
                count++;
            }
            boolean hasPhotoAlbum = false;
            if (hasAlbumContent) {
                if (galleryPanel != null && !galleryPanel.pictureView.isGroupSelected()) {
                    count += selectedBeans.size();
                } else {
                    count++;
                }
            }
            // How text is counted depends on what it attaches to. With an album, all its
            // 4096-limited items count unless the text becomes the album's unified caption. With
            // only a camera image, the first item (limited to 1024) becomes the caption, so only
            // the rest count: three text items give 1 + 2 = 3. With no media, every text item
            // counts.
            if (hasAlbumContent) {
                MediaUnifiedCommentsBean unifiedComments = getMediaUnifiedComments();
                // Text goes out as separate messages when there are no unified comments, or when
                // the media also carries its own comments.
                hasPhotoAlbum = unifiedComments == null || !unifiedComments.mIsMediaHasUnifiedComments
                        || (unifiedComments.mIsMediaHasUnifiedComments && unifiedComments.mIsMediaHasOwnComments);
                if (hasPhotoAlbum) {
                    List<MessageSender.SendItem> extraItems = sendHelper.buildTextItems(extra, 4096, 4096);
                    if (extraItems != null) {
                        count += extraItems.size();
                    }
                }
            } else if (halfCapturedImageBean != null) {
                List<MessageSender.SendItem> extraItems = sendHelper.buildTextItems(extra, 1024, 4096);
                if (extraItems != null && extraItems.size() > 1) {
                    count += extraItems.size() - 1;
                }
            } else {
                List<MessageSender.SendItem> extraItems = sendHelper.buildTextItems(extra, 4096, 4096);
                if (extraItems != null) {
                    count += extraItems.size();
                }
            }
            // Only a send that would produce more than one message consults checkSendBlocked; one
            // photo or one short text is not gated here.
            if (count > 1 && slowModeHelper.checkSendBlocked()) {
                return false;
            }
        }

        boolean isSendOriginal = false;
        // Bit 0x10000 means send the originals: index is reset to 0, which drops every flag bit,
        // and no quality is applied. Otherwise every selected bean gets the quality chosen in the
        // picker, or 1 when there is no picture view.
        if ((extra.index & 0x10000) > 0) {
            extra.index = 0;
            isSendOriginal = true;
        } else {
            ImageSizeEstimator.setQualityForAll(selectedBeans,
                    galleryPanel != null && galleryPanel.pictureView != null ?
                            galleryPanel.pictureView.getSelectedQuality() : 1
            );
        }

        List<MessageSender.SendBatch> batches = new ArrayList<>();

        if (hasAlbumContent) {
            MediaUnifiedCommentsBean unifiedComments = getMediaUnifiedComments();
            // Unified comments go onto the first media item together with the link preview. When
            // the media has no comments of its own, the input is cleared, so the text batch below
            // finds the editor empty and the text is not sent twice.
            if (unifiedComments != null && unifiedComments.mIsMediaHasUnifiedComments) {
                selectedBeans.get(0).setmComments(unifiedComments.mUnifiedComments);
                selectedBeans.get(0).setLinkPreviewInfo(unifiedComments.mUnifiedLinkInfo);
                if (!unifiedComments.mIsMediaHasOwnComments) {
                    clearInput();
                }
            }
            if (galleryPanel != null) {
                // The spoiler choice from the picker travels on the shared extra item to every
                // media item built from it.
                extra.flagged = galleryPanel.pictureView.isSpoilerSelected();
            }
            List<MessageSender.SendItem> mediaItems = MediaItemConverter.toMediaItems(
                    selectedBeans, isSendOriginal, extra
            );
            // Mode 10 goes with a grouped selection and mode 9 with separate items, matching how
            // the pre-count above treats them.
            int albumMode = galleryPanel != null && galleryPanel.pictureView.isGroupSelected()
                    ? 10 : 9;
            batches.add(new MessageSender.SendBatch(mediaItems, albumMode));
        }

        if (halfCapturedImageBean != null) {
            List<MessageSender.SendItem> cameraExtraItems = null;
            // Only when no album is sent does the text attach to the camera image. The first text
            // item is removed from the list; if its payload is a LinkItem, its text becomes the
            // image's comment. The remaining items form a second batch after the image, and
            // clearing the input keeps them from going out again in the text batch.
            if (text != null && text.length() > 0 && !hasAlbumContent) {
                List<MessageSender.SendItem> textItems = sendHelper.buildTextItems(extra, 1024, 4096);
                if (textItems != null && textItems.size() > 0) {
                    if (textItems.get(0).payload instanceof LinkItem) {
                        halfCapturedImageBean.setmComments(((LinkItem) textItems.get(0).payload).text);
                    }
                    textItems.remove(0);
                    if (textItems.size() > 0) {
                        cameraExtraItems = textItems;
                    }
                    clearInput();
                }
            }
            MessageSender.SendItem cameraMediaItem = MediaItemConverter.toMediaItem(
                    halfCapturedImageBean, isSendOriginal, extra
            );
            List<MessageSender.SendItem> cameraItems = new ArrayList<>();
            cameraItems.add(cameraMediaItem);
            batches.add(new MessageSender.SendBatch(cameraItems, 9));

            if (cameraExtraItems != null) {
                batches.add(new MessageSender.SendBatch(cameraExtraItems, 9));
            }
        }

        // Whatever text is still in the editor after the media steps goes out last, split at 4096.
        if (editText.getText() != null && editText.getText().length() > 0) {
            List<MessageSender.SendItem> textItems = sendHelper.buildTextItems(
                    extra, 4096, 4096
            );
            if (textItems != null && textItems.size() > 0) {
                batches.add(new MessageSender.SendBatch(textItems, 9));
            }
        }

        // After a successful send, refreshPanel swaps in the reduced gallery callback, the
        // comments are cleared, and the editor shrinks and empties. Any tab except emoji (mode 3)
        // is closed, so the emoji panel stays open for the next pick.
        if (sendHelper.sendBatches(batches)) {
            refreshPanel();
            mediaCommentsManager.clearComments();
            restorePanel();
            clearInput();
            if (!tabHelper.isMode(3)) {
                tabHelper.switchMode(0);
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // During recording, every touch event asks the parent not to intercept, so a drag that
        // starts on the recorder stays with this panel.
        if (voiceRecordView.isRecording()) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasured() {
        // The editor's top margin becomes the callback's top offset plus its bottom offset and is
        // applied again after each measure. Without a callback nothing changes.
        if (callback != null) {
            MarginLayoutParams layoutParams = (MarginLayoutParams) editContainer.getLayoutParams();
            layoutParams.topMargin = callback.getTopOffset() + callback.getBottomOffset();
            editContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Rebuilds the editor and corner-icon layout for the grown state (isExpanded) or the compact
     * state. Both branches remove the four icons and add them back in a fixed order, so the final
     * order does not depend on the previous state. Grown: the container and edit text become
     * MATCH_PARENT (-1) with unlimited lines, the icons stack vertically at the right with the
     * expand icon on top, and the two group info views are hidden.
     */
    @Override
    protected void onGroupInfoViewsChanged(boolean isExpanded) {
        if (isExpanded) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editContainer.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = -1;
                editContainer.setLayoutParams(layoutParams);
            }
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) editText.getLayoutParams();
            if (ll != null) {
                ll.height = -1;
                ll.rightMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_42);
                editText.setLayoutParams(ll);
                editText.setMaxLines(Integer.MAX_VALUE);
            }

            editorSizeExpandIcon.setImageResource(R.drawable.input_panel_shrink);

            FrameLayout.LayoutParams rightTopLayoutParams = (FrameLayout.LayoutParams) rightTopIconContainer.getLayoutParams();
            rightTopLayoutParams.rightMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_16);
            rightTopIconContainer.setLayoutParams(rightTopLayoutParams);
            rightTopIconContainer.setOrientation(LinearLayout.VERTICAL);
            rightTopIconContainer.setGravity(Gravity.RIGHT);

            rightTopIconContainer.removeView(editorSizeExpandIcon);
            rightTopIconContainer.removeView(scheduleIcon);
            rightTopIconContainer.removeView(maxMsgLimitView);
            rightTopIconContainer.removeView(dismissDurationView);

            rightTopIconContainer.addView(editorSizeExpandIcon);
            rightTopIconContainer.addView(scheduleIcon);
            rightTopIconContainer.addView(maxMsgLimitView);
            rightTopIconContainer.addView(dismissDurationView);

            int topMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_15);
            // The loop starts at index 1, so the top icon stays flush and only the icons below it
            // get dp_15 of spacing.
            for (int i = 1; i < rightTopIconContainer.getChildCount(); i++) {
                View view = rightTopIconContainer.getChildAt(i);
                ((LinearLayout.LayoutParams) view.getLayoutParams()).topMargin = topMargin;
            }

            dismissDurationView.setVisibility(View.GONE);
            maxMsgLimitView.setVisibility(View.GONE);
        } else {
            // Compact: the icons form a horizontal row with the expand icon added last, at the
            // row's end, and the container and edit text become WRAP_CONTENT (-2) with at most
            // four lines.
            editorSizeExpandIcon.setImageResource(R.drawable.input_panel_expand);

            FrameLayout.LayoutParams rightTopLayoutParams = (FrameLayout.LayoutParams) rightTopIconContainer.getLayoutParams();
            rightTopLayoutParams.rightMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_76);
            rightTopLayoutParams.topMargin = 0;
            rightTopIconContainer.setLayoutParams(rightTopLayoutParams);
            rightTopIconContainer.setOrientation(LinearLayout.HORIZONTAL);
            rightTopIconContainer.setGravity(Gravity.CENTER_VERTICAL);

            rightTopIconContainer.removeView(editorSizeExpandIcon);
            rightTopIconContainer.removeView(scheduleIcon);
            rightTopIconContainer.removeView(maxMsgLimitView);
            rightTopIconContainer.removeView(dismissDurationView);

            rightTopIconContainer.addView(dismissDurationView);
            rightTopIconContainer.addView(maxMsgLimitView);
            rightTopIconContainer.addView(scheduleIcon);
            rightTopIconContainer.addView(editorSizeExpandIcon);

            for (int i = 0; i < rightTopIconContainer.getChildCount(); i++) {
                View view = rightTopIconContainer.getChildAt(i);
                ((LinearLayout.LayoutParams) view.getLayoutParams()).topMargin = 0;
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editContainer.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = -2;
                editContainer.setLayoutParams(layoutParams);
            }
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) editText.getLayoutParams();
            if (ll != null) {
                // The edit text's right margin reserves the icon row's measured width plus the
                // row's own right margin. A row measured at 120 px with a dp_76 margin gives 120
                // px plus dp_76.
                rightTopIconContainer.measure(-2, -2);
                ll.rightMargin = rightTopIconContainer.getMeasuredWidth() +
                        ((FrameLayout.LayoutParams) rightTopIconContainer.getLayoutParams()).rightMargin;
                ll.height = -2;
                editText.setLayoutParams(ll);
                editText.setMaxLines(4);
            }
        }
    }

    /**
     * Disables the spoiler option and gives the gallery a reduced callback. It returns no send
     * config, no recent users and no comments, and disables long clicks; sendMsg does nothing, and
     * sendMsgList reports success without sending. Closing the tab, the send-original toggle, item
     * refresh and setting comments still reach this panel. sendText calls this after a successful
     * send, and bindTabClicks installs the full callback only when it creates a new panel.
     */
    @Override
    public void refreshPanel() {
        if (galleryPanel != null) {
            galleryPanel.pictureView.setSpoilerEnable(false);
            galleryPanel.setCallback(new PicturePanel.PanelCallback() {
                @Override
                public BrowserTab getInputPanelConfig() {
                    return null;
                }

                @Override
                public List<String> getRecentUsers() {
                    return Collections.emptyList();
                }

                @Override
                public boolean isLongClickEnabled() {
                    return false;
                }

                @Override
                public void closeTab() {
                    InputPanel.this.tabHelper.switchMode(0);
                }

                @Override
                public void setSendOriginal(boolean enabled) {
                    InputPanel.this.mediaCommentsManager.setMediaHasOwnComments(enabled);
                }

                @Override
                public void refreshItems() {
                    InputPanel.this.refreshInputState();
                }

                @Override
                public MediaUnifiedCommentsBean getComments() {
                    return null;
                }

                @Override
                public void setComments(MediaUnifiedCommentsBean bean) {
                    InputPanel.this.mediaCommentsManager.setComments(bean);
                }

                @Override
                public void sendMsg(MessageSender.SendItem item) {
                }

                @Override
                public boolean sendMsgList(List<MessageSender.SendItem> items, int albumMode) {
                    return true;
                }
            });
        }
    }

    /**
     * Chooses which of the send button, voice recorder and slow-mode countdown to show. The count
     * is the number of gallery selections plus 1 for a pending capture, so two photos and a
     * capture show 3 on the badge. With no media, there is content when the text is non-empty, the
     * fits mode is SCALE_MIN or SCALE_MAX, or inputStateManager.isEmoji() is true.
     */
    @Override
    protected void refreshInputState() {
        int count = 0;
        if (galleryPanel != null) {
            count += galleryPanel.galleryPanel.mediaManager.getSelectedCount();
        }
        if (cameraCapturing) {
            count++;
        }
        CharSequence text = getEditCharSequence();

        boolean hasContent = false;
        if (count > 0) {
            hasContent = true;
            sendPictureSize.setVisibility(View.VISIBLE);
            sendPictureSize.setText(String.valueOf(count));
        } else {
            sendPictureSize.setVisibility(View.INVISIBLE);
            boolean isEditing = inputStateManager.isEmoji();
            boolean isExpandMessage = callback != null && callback.getFitsMode() != null &&
                    (callback.getFitsMode().equals(FitsMode.SCALE_MIN) || callback.getFitsMode().equals(FitsMode.SCALE_MAX));
            hasContent = !TextUtils.isEmpty(text) || isExpandMessage || isEditing;
        }
        int sendMode = slowModeHelper.getSlowMode();
        // Slow mode 2 shows only the countdown and returns early. Modes 0, 1 and 3 hide the
        // countdown; any other value leaves all three views as they are.
        if (sendMode == 2) {
            slowModeTimeView.setVisibility(View.VISIBLE);
            sendLayout.setVisibility(View.GONE);
            voiceRecordView.setRecordVisible(false);
            return;
        } else if (sendMode == 0 || sendMode == 1 || sendMode == 3) {
            slowModeTimeView.setVisibility(View.GONE);
            if (hasContent) {
                // The send button is shown only when a callback exists and hiding the recorder
                // returns true.
                if (callback != null && voiceRecordView.setRecordVisible(false)) {
                    sendLayout.setVisibility(View.VISIBLE);
                }
            } else {
                voiceRecordView.setRecordVisible(true);
                sendLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean isTextMode() {
        // Passes on the result of voiceRecordView.cancelIfActive() unchanged.
        return voiceRecordView.cancelIfActive();
    }

    /**
     * Returns false when the press was handled here and true when the caller should handle it. Any
     * grow animation is cancelled first. Then a grown editor is shrunk, or else an open tab is
     * closed. On the camera tab, a false from cameraView.onBackPressed consumes the press without
     * closing the tab.
     */
    @Override
    public boolean handleBackPress() {
        if (heightAnimator != null) {
            heightAnimator.cancel();
        }
        if (collapsed) {
            restorePanel();
            return false;
        }
        if (tabHelper.hasTab()) {
            if (tabHelper.isMode(2) && !cameraView.onBackPressed()) {
                return false;
            }
            tabHelper.switchMode(0);
            return false;
        }
        return true;
    }

    /**
     * Adds dp_10 to the edit text's bottom margin before growing; restorePanel, or expandEditor
     * when there is nothing to grow, takes the same amount off again. The params object is changed
     * in place and takes effect on the next layout. If an animation exists, it is cancelled and
     * expandEditor is posted to the main thread. While a grow runs, collapsed is already set, so
     * no margin is added and the posted call returns at its guard.
     */
    @Override
    protected void onSwipeUp() {
        if (!collapsed) {
            ((LinearLayout.LayoutParams) editText.getLayoutParams()).bottomMargin += ApplicationUtil.getDimensionInt(R.dimen.dp_10);
        }
        if (heightAnimator != null) {
            heightAnimator.cancel();
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    expandEditor();
                }
            });
        } else {
            expandEditor();
        }
    }

    @Override
    public void onResumeInput() {
        // Requests a layout of the editor only while it is visible. When the camera tab is left,
        // this is posted to run 80 ms after the camera view is removed.
        if (editContainer != null && editContainer.getVisibility() == View.VISIBLE) {
            editContainer.requestLayout();
        }
    }

    /**
     * Shrinks the editor back. It does nothing unless collapsed is set; otherwise it clears the
     * flag, updates the mode, applies the compact layout, and disables the panel on the main
     * thread, the opposite of resetHeightState.
     */
    private void collapseEditor() {
        if (!collapsed) {
            return;
        }
        collapsed = false;
        inputStateHelper.updateMode(false);
        onGroupInfoViewsChanged(collapsed);
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.setPanelEnabled(false);
                }
            }
        });
    }

    /**
     * Takes back the dp_10 margin that onSwipeUp added, resets sticker suggestions, and closes the
     * mention, bot and hashtag popups before shrinking. If an animation is in flight, it is
     * cancelled and collapseEditor is posted to the main thread; otherwise collapseEditor runs at
     * once.
     */
    @Override
    public void restorePanel() {
        if (collapsed) {
            ((LinearLayout.LayoutParams) editText.getLayoutParams()).bottomMargin -= ApplicationUtil.getDimensionInt(R.dimen.dp_10);
        }
        if (stickerSuggestHelper != null) {
            stickerSuggestHelper.reset();
        }
        if (aitHelper != null) {
            aitHelper.dismissPopup();
        }
        if (botHelper != null) {
            botHelper.dismissPopup();
        }
        if (hashTagHelper != null) {
            hashTagHelper.dismissPopup();
        }
        if (heightAnimator != null) {
            heightAnimator.cancel();
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    collapseEditor();
                }
            });
        } else {
            collapseEditor();
        }
    }

    private void bindThreadArrow() {
        threadArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow switches between the thread checkbox and the tab row, based on which
                // of the two is visible right now.
                if (threadCheckView.getVisibility() == View.VISIBLE) {
                    showTabs();
                } else {
                    showThreadCheckbox();
                }
            }
        });
    }

    /**
     * One-shot listener that removes itself after the first layout pass, once threadArrow has a
     * width. In inputMode 3 it indents the indicator by the arrow's width.
     */
    private void bindLayoutListener() {
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (inputMode == 3) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
                    layoutParams.setMargins(threadArrow.getWidth(), 0, 0, 0);
                    indicator.setLayoutParams(layoutParams);
                }
                InputPanel.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Each tab button toggles its panel. Clicking the button of the mode already open returns to
     * mode 0; otherwise that button's mode opens (1 gallery, 2 camera, 3 emoji, 4 more). The
     * gallery, camera and emoji buttons first ask slowModeHelper whether sending is blocked and do
     * nothing if it is; the more button does not ask. Panels are built on first use and reused
     * until they are dropped.
     */
    private void bindTabClicks() {
        pictureClick.setOnClickListener(new ShortDelayInputHelper() {
            @Override
            public void onThrottledClick(View view) {
                if (InputPanel.this.slowModeHelper.checkSendBlocked()) {
                    return;
                }
                final Context context = InputPanel.this.getContext();
                // Storage permission is requested before the gallery opens. A denial leaves
                // everything as it was.
                AndroidMPermissionHelper.requestPermissions(
                        context, new AndroidMPermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted(boolean allPermissionsGranted) {
                                // MediaManager is initialised on every grant, before the panel is
                                // built or toggled.
                                MediaManager.INSTANCE.init();
                                if (galleryPanel == null) {
                                    // Built once, with the dialog and target ids converted to
                                    // strings (empty when there is no conversation) and the chat
                                    // title (empty when there is no callback).
                                    galleryPanel = new PicturePanel(
                                            context, GalleryMediaManager.MODE_SINGLE,
                                            chatIntent.conversation == null ? "" : ("" + chatIntent.conversation.getDialogId()),
                                            chatIntent.conversation == null ? "" : ("" + chatIntent.conversation.getTargetId()),
                                            callback == null ? "" : callback.getTitle(), new PicturePanel.PanelCallback() {
                                        @Override
                                        public BrowserTab getInputPanelConfig() {
                                            return InputPanel.this.buildSendType();
                                        }

                                        @Override
                                        public List<String> getRecentUsers() {
                                            return InputPanel.this.callback.getAitMemberIds();
                                        }

                                        @Override
                                        public boolean isLongClickEnabled() {
                                            return true;
                                        }

                                        @Override
                                        public void closeTab() {
                                            InputPanel.this.tabHelper.switchMode(0);
                                        }

                                        @Override
                                        public void setSendOriginal(boolean enabled) {
                                            InputPanel.this.mediaCommentsManager.setMediaHasOwnComments(enabled);
                                        }

                                        @Override
                                        public void refreshItems() {
                                            InputPanel.this.refreshInputState();
                                        }

                                        @Override
                                        public MediaUnifiedCommentsBean getComments() {
                                            return InputPanel.this.getMediaUnifiedComments();
                                        }

                                        @Override
                                        public void setComments(MediaUnifiedCommentsBean comments) {
                                            InputPanel.this.mediaCommentsManager.setComments(comments);
                                        }

                                        @Override
                                        public void sendMsg(MessageSender.SendItem item) {
                                            InputPanel.this.sendHelper.sendItem(item);
                                        }

                                        @Override
                                        public boolean sendMsgList(List<MessageSender.SendItem> items, int albumMode) {
                                            // Gate for sending straight from the picker. The call
                                            // returns false without sending only when all of these
                                            // hold: more than one item, ungrouped album mode 9,
                                            // flag bit 0x1000 clear on the first item's options,
                                            // and slow mode reporting a block. Five ungrouped
                                            // photos can be stopped this way; a grouped album
                                            // (mode 10) or a single photo always goes through.
                                            if (items != null && items.size() > 1 && albumMode == 9
                                                    && (((Item) items.get(0).options).index & 0x1000) <= 0
                                                    && InputPanel.this.slowModeHelper.checkSendBlocked()) {
                                                return false;
                                            }
                                            InputPanel.this.sendHelper.sendItems(items, albumMode);
                                            return true;
                                        }
                                    });
                                }
                                if (InputPanel.this.tabHelper.isMode(1)) {
                                    InputPanel.this.tabHelper.switchMode(0);
                                } else {
                                    InputPanel.this.tabHelper.switchMode(1);
                                }
                                // In discussion chats the send controls are refreshed right after
                                // the gallery toggles.
                                if (InputPanel.this.chatIntent.isDiscussion()) {
                                    InputPanel.this.refreshInputState();
                                }
                            }

                            @Override
                            public void onDenied() {

                            }
                        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });
        cameraClick.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (InputPanel.this.slowModeHelper.checkSendBlocked()) {
                    return;
                }
                final Context context = InputPanel.this.getContext();
                // A device without a camera gets a toast and no permission prompt. The keyboard is
                // hidden before storage, camera and audio permissions are requested.
                if (!MyApplication.getInstance4().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    PopTipUtils.showShortToastRes(R.string.no_camera);
                    return;
                }
                InputPanel.this.hideKeyboard();
                AndroidMPermissionHelper.requestPermissions(
                        context, new AndroidMPermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted(boolean allPermissionsGranted) {
                                if (cameraView == null) {
                                    // The camera view exists only while its tab is open.
                                    // onModeLeft sets it back to null, so this view and its
                                    // delegate are rebuilt each time the tab opens.
                                    cameraView = new CameraView(context);
                                    cameraView.setDelegate(new CameraView.CameraDelegate() {
                                        @Override
                                        public BrowserTab getInputPanel() {
                                            return InputPanel.this.buildSendType();
                                        }

                                        @Override
                                        public int getMode() {
                                            return 1;
                                        }

                                        @Override
                                        public void onCameraClosed() {
                                        }

                                        @Override
                                        public void setPanelVisible(boolean visible) {
                                            // notifyAction receives the inverse of visible, so the
                                            // record-video action is reported as active while the
                                            // panel is hidden.
                                            InputPanel.this.notifyAction(MsgActionEnum.RecordVideo, !visible);
                                        }

                                        @Override
                                        public void sendMsg(MessageSender.SendItem item) {
                                            InputPanel.this.sendHelper.sendItem(item);
                                        }

                                        @Override
                                        public void onSendFinished() {
                                            // A finished send clears the pending capture, closes
                                            // the tab and refreshes the controls. This runs
                                            // directly on the main thread, or is posted there from
                                            // any other thread.
                                            InputPanel.this.cameraCapturing = false;
                                            if (Looper.getMainLooper() == Looper.myLooper()) {
                                                InputPanel.this.tabHelper.switchMode(0);
                                                InputPanel.this.refreshInputState();
                                            } else {
                                                ApplicationUtil.runOnMain(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        InputPanel.this.tabHelper.switchMode(0);
                                                        InputPanel.this.refreshInputState();
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public LinkedCommentsBean getMediaCallback() {
                                            return InputPanel.this.getPhotoUnifiedComments();
                                        }

                                        @Override
                                        public long getDiscussionId() {
                                            // Returns -1 for a chat that is not a discussion.
                                            return InputPanel.this.chatIntent.isDiscussion()
                                                    ? InputPanel.this.chatIntent.getDiscussionId() : -1L;
                                        }

                                        @Override
                                        public Conversation getConversation() {
                                            return InputPanel.this.chatIntent != null ? InputPanel.this.chatIntent.conversation : null;
                                        }

                                        @Override
                                        public long getTargetId() {
                                            return InputPanel.this.chatIntent.conversation.getTargetId();
                                        }

                                        @Override
                                        public long getUserId() {
                                            return InputPanel.this.userId;
                                        }

                                        @Override
                                        public void submitCapture() {
                                            CameraViewDefaults.prepare(this);
                                        }

                                        @Override
                                        public void onFlashChanged(boolean animating) {
                                            // The badge follows this flag: setting cameraCapturing
                                            // and refreshing makes the capture count as one item.
                                            InputPanel.this.cameraCapturing = animating;
                                            InputPanel.this.refreshInputState();
                                        }

                                        @Override
                                        public void onPanelAnimated(boolean animDone) {
                                            if (InputPanel.this.callback != null) {
                                                InputPanel.this.callback.setPanelEnabled(animDone);
                                            }
                                        }

                                        @Override
                                        public void onPanelAnimating() {

                                        }
                                    });
                                }
                                if (InputPanel.this.tabHelper.isMode(2)) {
                                    InputPanel.this.tabHelper.switchMode(0);
                                } else {
                                    // Any floating video is paused before the camera opens.
                                    FloatVideoManager.getInstance().pauseFloat();
                                    InputPanel.this.tabHelper.switchMode(2);
                                }
                            }

                            @Override
                            public void onDenied() {

                            }
                        }, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                );
            }
        });
        emojiClick.setOnClickListener(new ShortDelayInputHelper() {
            @Override
            public void onThrottledClick(View view) {
                if (InputPanel.this.slowModeHelper.checkSendBlocked()) {
                    return;
                }
                InputPanel.this.getContext();
                if (emojiPanel == null) {
                    // Built once. Whether stickers are allowed is read from the slow-mode settings
                    // at build time; later changes arrive through onStickerPermissionChanged.
                    emojiPanel = new EmojiPanelView(InputPanel.this.getContext(),
                            EmojiPanelConfig.FullPanelConfig.create(),
                            new EmojiPanelConfig.StickerPanelConfig(SlowSendManager.getInstance(InputPanel.this.userId)
                                    .isStickerAllowed(InputPanel.this.chatIntent.conversation.getTargetId())),
                            new EmojiPanelConfig.CustomPanelConfig(true),
                            200
                    );
                    emojiPanel.setDelegate(new AbsVPView.EmojiViewDelegate() {
                        @Override
                        public void onQueryChanged(String emojiCode) {
                            // An empty code is ignored. Otherwise the emoji is recorded as recent
                            // for the current user and inserted into the editor.
                            if (TextUtils.isEmpty(emojiCode)) {
                                return;
                            }
                            RecentEmojiStickerManager.getInstance(CurrentUser.getUserId()).addRecentEmoji(new Recent.Emoji(emojiCode));
                            InputPanel.this.insertEmoticon(emojiCode);
                        }

                        @Override
                        public void onEmojiSent(Emoji emoji, long id, int type, String url) {
                            // A custom emoji is recorded as recent with its id narrowed to int,
                            // then inserted into the editor with the full id, type and url.
                            RecentEmojiStickerManager.getInstance(CurrentUser.getUserId()).addRecentEmoji(new Recent.Emoji(new RowCustomEmojiPack.RowCustomEmoji((int) id, type, url)));
                            InputPanel.this.editText.insertEmoji(emoji, id, type, url);
                        }

                        @Override
                        public void onStickerSelected(View view, StickerInfo sticker, boolean clearNewTip) {
                            // A sticker is sent at once rather than inserted into the text.
                            InputPanel.this.sendHelper.sendSticker(view, sticker, clearNewTip);
                        }

                        @Override
                        public int[] getPositions() {
                            return EmojiPanelPadding.computePadding(this);
                        }

                        @Override
                        public String getDialogId() {
                            return InputPanel.this.chatIntent.conversation.getDialogId();
                        }
                    });
                }
                if (InputPanel.this.tabHelper.isMode(3)) {
                    InputPanel.this.tabHelper.switchMode(0);
                } else {
                    InputPanel.this.tabHelper.switchMode(3);
                }
            }
        });
        moreClick.setOnClickListener(new ShortDelayInputHelper() {
            @Override
            public void onThrottledClick(View view) {
                // Unlike the other buttons, opening this panel does not consult slow mode;
                // isActionBlocked lets the panel ask when an action is taken.
                final Context context = InputPanel.this.getContext();
                if (moreView == null) {
                    moreView = new MoreView(context);
                    moreView.setDelegate(new MoreView.MoreDelegate() {
                        @Override
                        public BrowserTab getInputHost() {
                            return InputPanel.this.buildSendType();
                        }

                        @Override
                        public void closeTab() {
                            InputPanel.this.tabHelper.switchMode(0);
                        }

                        @Override
                        public SessionTypeEnum getSessionType() {
                            // Without a conversation the delegate falls back to the P2P session
                            // type, an empty team id, a null dialog id and a target id of 0.
                            if (chatIntent == null || chatIntent.conversation == null) {
                                return SessionTypeEnum.P2P;
                            }

                            return chatIntent.conversation.isGroup() ? SessionTypeEnum.Team : SessionTypeEnum.P2P;
                        }

                        @Override
                        public boolean isRestricted() {
                            return chatIntent != null && MsgForwardHelper.isAnonymousConversation(chatIntent.conversation);
                        }

                        @Override
                        public String getTeamId() {
                            if (chatIntent == null || chatIntent.conversation == null) {
                                return "";
                            }
                            return String.valueOf(chatIntent.conversation.getTargetId());
                        }

                        @Override
                        public boolean isLocked() {
                            // Only a one-to-one chat with a certified contact counts as locked.
                            // Groups and missing conversations never do.
                            if (chatIntent == null || chatIntent.conversation == null) {
                                return false;
                            }
                            if (chatIntent.conversation.isGroup()) {
                                return false;
                            }
                            ContactBean contactBean = ContactManager.getInstance(InputPanel.this.userId)
                                    .getContactByUserId(chatIntent.conversation.getTargetId());
                            return contactBean != null && contactBean.isCertified();
                        }

                        @Override
                        public boolean isBlocked() {
                            // True for every group conversation and false for everything else.
                            if (chatIntent == null || chatIntent.conversation == null) {
                                return false;
                            }

                            return chatIntent.conversation.isGroup();
                        }


                        @Override
                        public String getChatName() {
                            if (callback == null) {
                                return "";
                            }

                            return callback.getTitle();
                        }

                        @Override
                        public String getDialogId() {
                            if (chatIntent == null || chatIntent.conversation == null) {
                                return null;
                            }

                            return chatIntent.conversation.getDialogId();
                        }

                        @Override
                        public long getDiscussionId() {
                            return chatIntent.getDiscussionId();
                        }

                        @Override
                        public long getTargetId() {
                            if (chatIntent == null || chatIntent.conversation == null) {
                                return 0L;
                            }
                            return chatIntent.conversation.getTargetId();
                        }

                        @Override
                        public Dialog createDialog() {
                            return callback.getDialog();
                        }

                        @Override
                        public boolean isSecretChat() {
                            // True when the target id equals the current user's own id.
                            return chatIntent != null && chatIntent.conversation != null
                                    && chatIntent.conversation.getTargetId() == InputPanel.this.userId;
                        }

                        @Override
                        public boolean isActionBlocked() {
                            return InputPanel.this.slowModeHelper.checkSendBlocked();
                        }

                        @Override
                        public boolean isLotteryDisabled() {
                            return chatIntent.isDiscussion();
                        }

                        @Override
                        public boolean getTargetType() {
                            // Returns the negation of isAlsoSendToChat. postMessage uses the value
                            // of isAlsoSendToChat itself for show-in-discussion-only.
                            return !InputPanel.this.isAlsoSendToChat();
                        }

                        @Override
                        public boolean isMuted() {
                            return InputPanel.this.isBotChat();
                        }

                        @Override
                        public boolean isOwner() {
                            return chatIntent.conversation.isTeamOwner();
                        }

                        @Override
                        public long getReplyId() {
                            return InputPanel.this.getReplyId();
                        }

                        @Override
                        public void postMessage(DefaultImplMessage defaultImplMessage) {
                            // The message is sent only when sendHelper exists, but the panel is
                            // restored either way.
                            defaultImplMessage.setShowInDiscussionOnly(InputPanel.this.isAlsoSendToChat());
                            if (InputPanel.this.sendHelper != null) {
                                InputPanel.this.sendHelper.sendMessage(defaultImplMessage);
                            }
                            InputPanel.this.restorePanel();
                        }

                        @Override
                        public void sendMsg(MessageSender.SendItem item) {
                            InputPanel.this.sendHelper.sendItem(item);
                        }

                        @Override
                        public void sendMsgList(List<MessageSender.SendItem> items, int albumMode) {
                            InputPanel.this.sendHelper.sendItems(items, albumMode);
                        }
                    });
                }
                if (InputPanel.this.tabHelper.isMode(4)) {
                    InputPanel.this.tabHelper.switchMode(0);
                } else {
                    // On opening, items 1 to 3 are synced from slowModeHelper: item 1 is checked
                    // when files are not blocked, item 2 when links are not forbidden, and item 3
                    // when lottery is enabled. This covers the first opening, when moreView did
                    // not yet exist for the PanelEnableDelegate callbacks to update.
                    InputPanel.this.tabHelper.switchMode(4);
                    if (moreView != null) {
                        moreView.setItemChecked(1, !InputPanel.this.slowModeHelper.isFileBlocked());
                        moreView.setItemChecked(2, !InputPanel.this.slowModeHelper.isLinkForbidden());
                        moreView.setItemChecked(3, InputPanel.this.slowModeHelper.isLotteryEnabled());
                    }
                }
            }
        });
    }

    /**
     * Builds the caption that the camera delegate attaches to a photo. The editor text is read
     * unless inputStateManager.isEmoji() is true. It is used only when no gallery item is selected
     * and it is 1 to 1024 characters long. A 200-character text gives a bean carrying the
     * callback's link preview; a 1500-character text, or any gallery selection, gives null.
     */
    @Override
    protected LinkedCommentsBean getPhotoUnifiedComments() {
        CharSequence text = null;
        boolean isEditTextCommentValid = false;
        if (!inputStateManager.isEmoji() && editText != null) {
            text = editText.getText();
        }

        LinkPreviewInfo info = null;
        if (callback != null) {
            info = callback.getLinkPreviewInfo();
        }

        boolean isLastMediaValid = false;
        if (galleryPanel != null) {
            isLastMediaValid =
                    (galleryPanel != null && galleryPanel.galleryPanel.mediaManager.getSelectedCount() > 0);
        }
        isEditTextCommentValid = !isLastMediaValid && text != null && text.length() > 0
                && text.length() <= 1024;
        LinkedCommentsBean comment = null;
        if (isEditTextCommentValid) {
            comment = new LinkedCommentsBean(text, info);
        }
        return comment;
    }

    /**
     * Content is pending when at least one gallery item is selected, or when the camera tab is
     * open with a capture in progress.
     */
    @Override
    protected boolean hasPendingContent() {
        boolean isLastMediaValid = false;
        if (galleryPanel != null) {
            isLastMediaValid =
                    (galleryPanel != null && galleryPanel.galleryPanel.mediaManager.getSelectedCount() > 0);
        }
        boolean isLastCameraValid = tabHelper.isMode(2) && cameraCapturing;
        return isLastMediaValid || isLastCameraValid;
    }

    /**
     * Passing true makes the edit text unfocusable; in both cases its focus is cleared.
     * onVoiceStart makes it focusable again.
     */
    public void setEditFocusable(boolean focusable) {
        if (focusable) {
            editText.setFocusable(false);
        }
        editText.clearFocus();
    }

    @Override
    protected void onAttachedToWindow() {
        // The send, tab and schedule listeners are set on each attach. Each setter replaces the
        // previous listener, so repeated attaches do not stack them.
        super.onAttachedToWindow();
        bindSendClick();
        bindTabClicks();
        bindScheduleIconClick();
    }

    @Override
    public void onDestroy() {
        // Releases the recorder listener and the emoji view cache. The gallery callback is cleared
        // only outside discussion chats.
        super.onDestroy();
        FeatureFlagsKt.setEnabled(true);
        if (voiceRecordView != null) {
            voiceRecordView.clearRecordListener();
        }
        if (galleryPanel != null && !chatIntent.isDiscussion()) {
            galleryPanel.setCallback(null);
        }
        if (emojiPanel != null) {
            emojiPanel.clearViewCache();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching drops the gallery panel, so a new one is built after the panel is attached
        // again.
        super.onDetachedFromWindow();
        removeGalleryView();
    }

    @Override
    public void onPause() {
        // Pauses recording. Only the first child of tabContainer is stopped, and only when it
        // implements PanelLifecycle.
        super.onPause();
        if (voiceRecordView != null) {
            voiceRecordView.pauseRecording();
        }
        if (tabContainer.getChildCount() != 0) {
            View child = tabContainer.getChildAt(0);
            if (child instanceof PanelLifecycle) {
                ((PanelLifecycle) child).onStop();
            }
        }
    }

    @Override
    public void onResume() {
        // Requests a fresh layout of the panel and resumes the gallery when one exists.
        super.onResume();
        requestLayout();
        if (galleryPanel != null) {
            galleryPanel.onResume();
        }
    }

    @Override
    public void onStop() {
        // Stops a grow animation that is still running.
        super.onStop();
        if (heightAnimator != null) {
            heightAnimator.cancel();
        }
    }

    /**
     * Applies each input state's layout: which of the four state layouts shows, whether the tab
     * strip and icons are visible, and the send button's scale. The expanded, no-permission and
     * unavailable states begin with showHiddenMode, which closes the tab, shrinks the editor and
     * refreshes the controls.
     */
    protected class InputStateDelegate extends InputStateHelper {
        @Override
        protected void showNormalMode() {
            inputLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
            toolLayout.setVisibility(View.GONE);
            closedLayout.setVisibility(View.GONE);
            tabClickContainer.setVisibility(View.VISIBLE);
            editorSizeExpandIcon.setVisibility(View.VISIBLE);
            // Full scale reverses the 0.75 scale set by showExpandedMode. showQuickReplyMode then
            // updates the schedule icon, and focus returns to the editor.
            sendLayout.setScaleX(1f);
            sendLayout.setScaleY(1f);
            showQuickReplyMode();
            InputPanel.this.onVoiceStart();
        }

        @Override
        protected void showExpandedMode() {
            showHiddenMode();
            inputLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
            toolLayout.setVisibility(View.GONE);
            tabClickContainer.setVisibility(View.GONE);
            editorSizeExpandIcon.setVisibility(View.GONE);

            // Fixed margins of dp_16 around the edit text, with dp_68 on the right.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editText.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.leftMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_16);
                layoutParams.topMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_16);
                layoutParams.rightMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_68);
                layoutParams.bottomMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_16);
                editText.setLayoutParams(layoutParams);
            }

            ViewGroup.MarginLayoutParams marginLayoutParams = (MarginLayoutParams) sendLayout.getLayoutParams();
            if (marginLayoutParams != null) {
                marginLayoutParams.bottomMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_2);
                sendLayout.setLayoutParams(marginLayoutParams);
            }
            // The send button and the countdown shrink to 75%, with small bottom margins.
            sendLayout.setScaleX(0.75f);
            sendLayout.setScaleY(0.75f);

            marginLayoutParams = (MarginLayoutParams) slowModeTimeView.getLayoutParams();
            if (marginLayoutParams != null) {
                marginLayoutParams.bottomMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_8);
                slowModeTimeView.setLayoutParams(marginLayoutParams);
            }
            slowModeTimeView.setScaleX(0.75f);
            slowModeTimeView.setScaleY(0.75f);

            InputPanel.this.onVoiceStart();

            if (scheduleIcon != null) {
                ((LinearLayout.LayoutParams) scheduleIcon.getLayoutParams()).topMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_16);
            }
        }

        @Override
        protected void showNoPermissionMode() {
            showHiddenMode();
            if (voiceRecordView != null) {
                voiceRecordView.pauseRecording();
            }
            inputLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            closedLayout.setVisibility(View.GONE);
            toolLayout.setVisibility(View.VISIBLE);
            setEditFocusable(true);
            // The hint depends on isTeamFeatureEnabled for the target id, which is narrowed to int
            // for that call.
            int stringRes = SlowSendManager.getInstance(userId).isTeamFeatureEnabled((int) (chatIntent.conversation.getTargetId())) ?
                    R.string.input_ban : R.string.chat_prohibit_sending;
            forbidSendHint.setText(ApplicationUtil.getResString(stringRes));
        }

        @Override
        protected void showUnavailableMode() {
            showHiddenMode();
            inputLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
            toolLayout.setVisibility(View.GONE);
            closedLayout.setVisibility(View.GONE);
            setEditFocusable(true);
            // Any recording is cancelled here, whereas showNoPermissionMode only pauses it.
            voiceRecordView.cancelRecording();
        }

        @Override
        protected void showHiddenMode() {
            // The tab closes before restorePanel runs; then the icons and send controls are
            // refreshed.
            InputPanel.this.tabHelper.switchMode(0);
            InputPanel.this.restorePanel();
            inputStateHelper.updateGroupInfoViews();
            InputPanel.this.refreshInputState();
        }

        @Override
        protected void showScheduleMode() {
            sendIcon.setImageResource(R.drawable.schedule_send_icon);
        }

        @Override
        protected void showThreadClosedMode() {
            scheduleIcon.setVisibility(View.GONE);
        }

        /**
         * Outside inputMode 0 the icon is simply hidden. Otherwise the schedule store is queried
         * on a worker task tagged taskTag, and the result is applied on the main thread, followed
         * by a relayout of the icon row.
         */
        @Override
        protected void showQuickReplyMode() {
            if (inputMode == 0) {
                new TaskRunner.ThreadTask() {
                    @Override
                    public void run() {
                        boolean hasSchedule = ScheduleMsgManager.getInstance(
                                userId).hasSchedule(chatIntent.conversation.getDialogId());
                        ApplicationUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (hasSchedule) {
                                    scheduleIcon.setVisibility(View.VISIBLE);
                                } else {
                                    scheduleIcon.setVisibility(View.GONE);
                                }
                                InputPanel.this.onGroupInfoViewsChanged(collapsed);
                            }
                        });
                    }
                }.setTag(taskTag).start();
            } else {
                scheduleIcon.setVisibility(View.GONE);
            }
        }

        /**
         * threadReplyOnly forces thread-only sending: the arrow is hidden and the box unchecked.
         * If the checkbox is showing, the tabs come back, instantly when onlyCheckbox is set and
         * animated otherwise. The final call syncs the box with notSendToChat in every case.
         */
        @Override
        protected void showTopicReplyMode(boolean onlyCheckbox, boolean threadReplyOnly) {
            deleteLayout.setVisibility(View.GONE);
            toolLayout.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
            // The label is set only once, from the conversation name.
            if (!threadCheckView.hasText()) {
                threadCheckView.setCheckText(R.string.input_panel_also_send_to, chatIntent.conversation.getConversationName());
            }
            if (onlyCheckbox) {
                threadCheckView.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.INVISIBLE);
            }
            if (threadReplyOnly) {
                threadArrow.setVisibility(View.GONE);
                threadCheckView.setCheckedAsync(false);
                notSendToChat = true;
                if (threadCheckView.getVisibility() == View.VISIBLE) {
                    if (onlyCheckbox) {
                        threadCheckView.setVisibility(View.INVISIBLE);
                        tabLayout.setVisibility(View.VISIBLE);
                    } else {
                        showTabs();
                    }
                }
            } else {
                threadArrow.setVisibility(View.VISIBLE);
            }
            threadCheckView.setCheckedAsync(!notSendToChat);
        }
    }

    protected class PanelEnableDelegate extends SlowModeHelper {
        @Override
        protected View getSlowModeView() {
            // The send button is the view that slow-mode handling acts on.
            return sendLayout;
        }

        @Override
        protected void onMediaPermissionChanged(boolean block) {
            // The gallery and camera buttons are blocked together: both are made unclickable and
            // their icons disabled.
            pictureClick.setClickable(!block);
            pictureCheck.setEnabled(!block);
            cameraClick.setClickable(!block);
            cameraCheck.setEnabled(!block);
        }

        @Override
        protected void onStickerPermissionChanged(boolean enabled) {
            if (emojiPanel != null) {
                emojiPanel.setStickerEnabled(enabled);
            }
        }

        @Override
        protected void onGifPermissionChanged(boolean enabled) {

        }

        @Override
        protected void onAdminStateChanged(boolean locked) {

        }


        @Override
        protected void onFilePermissionChanged(boolean blocked) {
            if (moreView != null) {
                moreView.setItemChecked(1, !blocked);
            }
        }

        @Override
        protected void onLinkPermissionChanged(boolean enabled) {
            if (moreView != null) {
                moreView.setItemChecked(2, enabled);
            }
        }

        @Override
        protected void onBotPermissionChanged(boolean enabled) {
            if (moreView != null) {
                moreView.setItemChecked(3, enabled);
            }
        }

        @Override
        protected void onSlowModeChanged(boolean isNew) {
            // Only discussion chats recompute the input mode when slow mode changes.
            if (chatIntent.isDiscussion()) {
                updateInputMode(false);
            }
        }

        @Override
        protected void onPhotoPermissionChanged(boolean enabled) {

        }

        @Override
        protected void onVideoPermissionChanged(boolean enabled) {

        }

        @Override
        protected void onVoicePermissionChanged(boolean enabled) {
            // Voice recording is dimmed rather than hidden when it is not permitted.
            voiceRecordView.setDim(!enabled);
        }
    }

    /**
     * Tab switching for the four panels. Each tab's show and hide animators are built on first use
     * and then reused. Each show runs from 0 to defaultPanelHeight in 250 ms and each hide shrinks
     * to 0. On end or cancel, the hide animators reset the height to defaultPanelHeight and hide
     * the view, so the next entry starts from the default.
     */
    protected class TabAnimationDelegate extends TabHelper {
        private ValueAnimator showGalleryAnim, hideGalleryAnim;
        private ValueAnimator showCameraAnim, hideCameraAnim;
        private ValueAnimator showEmojiAnim, hideEmojiAnim;
        private ValueAnimator showMoreAnim, hideMoreAnim;


        @Override
        protected void onModeChanged(int tab) {
            // The indicator is placed from the width of the gallery button's parent and dp_4. All
            // four icons are then deselected and only the one for tab 1 to 4 is selected again, so
            // mode 0 leaves none selected.
            View pictureParent = (View) pictureCheck.getParent();
            int anchor = pictureParent != null ? pictureParent.getWidth() : 0;

            indicator.updateIndicator(anchor, ApplicationUtil.getDimensionInt(R.dimen.dp_4), tab);

            pictureCheck.setSelected(false);
            cameraCheck.setSelected(false);
            emojiCheck.setSelected(false);
            moreCheck.setSelected(false);
            if (tab == 1) {
                pictureCheck.setSelected(true);
            } else if (tab == 2) {
                cameraCheck.setSelected(true);
            } else if (tab == 3) {
                emojiCheck.setSelected(true);
            } else if (tab == 4) {
                moreCheck.setSelected(true);
            }
        }

        @Override
        protected boolean isReplyReady() {
            // Needs emojiPanel to exist; onImeStateChanged calls this only in mode 3.
            return emojiPanel.isEmojiSelectionActive();
        }

        @Override
        protected void onModeEntered(int tab, boolean animated) {
            // Each panel is added at full width and defaultPanelHeight the first time its mode is
            // entered. A gallery that is already attached reloads its media instead.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, defaultPanelHeight
            );

            if (tab == 1) {
                if (!galleryPanel.pictureView.isAttachedToWindow()) {
                    tabContainer.addView(galleryPanel.pictureView, layoutParams);
                } else {
                    galleryPanel.galleryPanel.mediaManager.reloadMedia();
                }
                if (!animated) {
                    galleryPanel.pictureView.setVisibility(View.VISIBLE);
                } else {
                    galleryPanel.pictureView.setVisibility(View.VISIBLE);

                    if (showGalleryAnim == null) {
                        // The animator and the layout params it writes are captured once; each
                        // update writes the animated height and applies the params again.
                        final ViewGroup.LayoutParams lp = galleryPanel.pictureView.getLayoutParams();

                        showGalleryAnim = ValueAnimator.ofInt(0, defaultPanelHeight);
                        showGalleryAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                lp.height = (Integer) animation.getAnimatedValue();
                                galleryPanel.pictureView.setLayoutParams(lp);
                            }
                        });
                        showGalleryAnim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                lp.height = defaultPanelHeight;
                                galleryPanel.pictureView.setLayoutParams(lp);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                lp.height = defaultPanelHeight;
                                galleryPanel.pictureView.setLayoutParams(lp);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }

                    showGalleryAnim.setDuration(250L);
                    showGalleryAnim.start();
                }
            } else if (tab == 2) {
                if (!cameraView.isAttachedToWindow()) {
                    tabContainer.addView(cameraView, layoutParams);
                }
                // The activity's swipe gesture is disabled while the camera is open and re-enabled
                // in onModeLeft.
                BaseActivity.instance.setSwipeable(false);
                if (!animated) {
                    cameraView.setVisibility(View.VISIBLE);
                } else {
                    cameraView.setVisibility(View.VISIBLE);

                    if (showCameraAnim == null) {
                        final ViewGroup.LayoutParams lp = cameraView.getLayoutParams();

                        showCameraAnim = ValueAnimator.ofInt(0, defaultPanelHeight);
                        showCameraAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                lp.height = (Integer) animation.getAnimatedValue();
                                cameraView.setLayoutParams(lp);
                            }
                        });
                        showCameraAnim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                lp.height = defaultPanelHeight;
                                cameraView.setLayoutParams(lp);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                lp.height = defaultPanelHeight;
                                cameraView.setLayoutParams(lp);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }

                    showCameraAnim.setDuration(250L);
                    showCameraAnim.start();
                }
            } else if (tab == 3) {
                if (!emojiPanel.isAttachedToWindow()) {
                    tabContainer.addView(emojiPanel, layoutParams);
                }
                if (!animated) {
                    emojiPanel.setVisibility(View.VISIBLE);
                    // The non-animated path resets the height, because onImeStateChanged may have
                    // set the emoji panel to 3/5 of it.
                    ViewGroup.LayoutParams lp = emojiPanel.getLayoutParams();
                    lp.height = defaultPanelHeight;
                    emojiPanel.setLayoutParams(lp);
                } else {
                    emojiPanel.setVisibility(View.VISIBLE);

                    if (showEmojiAnim == null) {
                        final ViewGroup.LayoutParams lp = emojiPanel.getLayoutParams();

                        showEmojiAnim = ValueAnimator.ofInt(0, defaultPanelHeight);
                        showEmojiAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                lp.height = (Integer) animation.getAnimatedValue();
                                emojiPanel.setLayoutParams(lp);
                            }
                        });
                        showEmojiAnim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                lp.height = defaultPanelHeight;
                                emojiPanel.setLayoutParams(lp);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                lp.height = defaultPanelHeight;
                                emojiPanel.setLayoutParams(lp);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }

                    showEmojiAnim.setDuration(250L);
                    showEmojiAnim.start();
                }
            } else if (tab == 4) {
                if (!moreView.isAttachedToWindow()) {
                    tabContainer.addView(moreView, layoutParams);
                }
                if (!animated) {
                    moreView.setVisibility(View.VISIBLE);
                } else {
                    moreView.setVisibility(View.VISIBLE);

                    if (showMoreAnim == null) {
                        final ViewGroup.LayoutParams lp = moreView.getLayoutParams();

                        showMoreAnim = ValueAnimator.ofInt(0, defaultPanelHeight);
                        showMoreAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                lp.height = (Integer) animation.getAnimatedValue();
                                moreView.setLayoutParams(lp);
                            }
                        });
                        showMoreAnim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                lp.height = defaultPanelHeight;
                                moreView.setLayoutParams(lp);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                lp.height = defaultPanelHeight;
                                moreView.setLayoutParams(lp);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }

                    showMoreAnim.setDuration(250L);
                    showMoreAnim.start();
                }
            }
        }

        @Override
        protected void onModeLeft(int tab, boolean animated) {
            if (tab == 1) {
                if (!animated) {
                    galleryPanel.pictureView.setVisibility(View.GONE);
                } else {
                    if (hideGalleryAnim == null) {
                        final ViewGroup.LayoutParams lp = galleryPanel.pictureView.getLayoutParams();

                        hideGalleryAnim = ValueAnimator.ofInt(lp.height, 0);
                        hideGalleryAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                lp.height = (Integer) animation.getAnimatedValue();
                                galleryPanel.pictureView.setLayoutParams(lp);
                            }
                        });
                        hideGalleryAnim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                lp.height = defaultPanelHeight;
                                galleryPanel.pictureView.setVisibility(View.GONE);
                                galleryPanel.pictureView.setLayoutParams(lp);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                lp.height = defaultPanelHeight;
                                galleryPanel.pictureView.setVisibility(View.GONE);
                                galleryPanel.pictureView.setLayoutParams(lp);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }

                    hideGalleryAnim.setDuration(250L);
                    hideGalleryAnim.start();
                }
            } else if (tab == 2) {
                // Leaving the camera first clears the pending capture, so the badge drops that
                // item, and then restores the activity's swipe gesture.
                cameraCapturing = false;
                InputPanel.this.refreshInputState();
                BaseActivity.instance.setSwipeable(true);
                if (!animated) {
                    cameraView.setVisibility(View.GONE);
                    // The camera view is removed and dropped at once. The animated exit does the
                    // same at end or cancel, then relayouts the editor 80 ms later.
                    tabContainer.removeView(cameraView);
                    cameraView = null;
                } else {
                    final ViewGroup.LayoutParams lp = cameraView.getLayoutParams();
                    if (hideCameraAnim == null) {
                        hideCameraAnim = ValueAnimator.ofInt(lp.height, 0);
                        hideCameraAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                lp.height = (Integer) animation.getAnimatedValue();
                                cameraView.setLayoutParams(lp);
                            }
                        });
                        hideCameraAnim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                lp.height = defaultPanelHeight;
                                cameraView.setVisibility(View.GONE);
                                cameraView.setLayoutParams(lp);
                                tabContainer.removeView(cameraView);
                                cameraView = null;
                                ApplicationUtil.postToMainDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        InputPanel.this.onResumeInput();
                                    }
                                }, 80L);

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                lp.height = defaultPanelHeight;
                                cameraView.setVisibility(View.GONE);
                                cameraView.setLayoutParams(lp);
                                tabContainer.removeView(cameraView);
                                cameraView = null;
                                ApplicationUtil.postToMainDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        InputPanel.this.onResumeInput();
                                    }
                                }, 80L);

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    } else {
                        // On reuse the hide animation restarts from the current height, and this
                        // branch also posts the editor relayout.
                        hideCameraAnim.setIntValues(lp.height, 0);
                        ApplicationUtil.postToMainDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputPanel.this.onResumeInput();
                            }
                        }, 80L);

                    }

                    hideCameraAnim.setDuration(250L);
                    hideCameraAnim.start();
                }

            } else if (tab == 3) {
                if (!animated) {
                    emojiPanel.setVisibility(View.GONE);
                    ViewGroup.LayoutParams lp = emojiPanel.getLayoutParams();
                    lp.height = defaultPanelHeight;
                    emojiPanel.setLayoutParams(lp);
                } else {
                    final ViewGroup.LayoutParams lp = emojiPanel.getLayoutParams();
                    if (hideEmojiAnim == null) {
                        hideEmojiAnim = ValueAnimator.ofInt(lp.height, 0);
                        hideEmojiAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                lp.height = (Integer) animation.getAnimatedValue();
                                emojiPanel.setLayoutParams(lp);
                            }
                        });
                        hideEmojiAnim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                lp.height = defaultPanelHeight;
                                emojiPanel.setVisibility(View.GONE);
                                emojiPanel.setLayoutParams(lp);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                lp.height = defaultPanelHeight;
                                emojiPanel.setVisibility(View.GONE);
                                emojiPanel.setLayoutParams(lp);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    } else {
                        // Starting from the current height means a panel the keyboard shrank to
                        // 3/5 shrinks from there, for example from 600 px with a 1000 px default.
                        hideEmojiAnim.setIntValues(lp.height, 0);
                    }

                    hideEmojiAnim.setDuration(250L);
                    hideEmojiAnim.start();
                }

            } else if (tab == 4) {
                if (!animated) {
                    moreView.setVisibility(View.GONE);
                } else {
                    if (hideMoreAnim == null) {
                        final ViewGroup.LayoutParams lp = moreView.getLayoutParams();

                        hideMoreAnim = ValueAnimator.ofInt(lp.height, 0);
                        hideMoreAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                lp.height = (Integer) animation.getAnimatedValue();
                                moreView.setLayoutParams(lp);
                            }
                        });
                        hideMoreAnim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                lp.height = defaultPanelHeight;
                                moreView.setVisibility(View.GONE);
                                moreView.setLayoutParams(lp);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                lp.height = defaultPanelHeight;
                                moreView.setVisibility(View.GONE);
                                moreView.setLayoutParams(lp);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }

                    hideMoreAnim.setDuration(250L);
                    hideMoreAnim.start();
                }
            }
        }

        @Override
        protected void onImeStateChanged() {
            // Only the emoji tab reacts to the keyboard. When the keyboard is shown and an emoji
            // selection is active, the panel takes 3/5 of defaultPanelHeight (600 px for a 1000 px
            // default) and shows its tab layout. Otherwise it returns to full height with the tab
            // layout hidden.
            if (mode == 3) {

                ViewGroup.LayoutParams lp = emojiPanel.getLayoutParams();
                if (isImeShown() && isReplyReady()) {
                    lp.height = defaultPanelHeight * 3 / 5;
                } else {
                    lp.height = defaultPanelHeight;
                }
                emojiPanel.setTabLayoutVisible(isImeShown() && isReplyReady());
                emojiPanel.setLayoutParams(lp);
            }
        }
    }
}
