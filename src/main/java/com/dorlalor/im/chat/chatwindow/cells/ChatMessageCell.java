/*
 * Renders one chat message as a list row and turns touches on it into clicks, long presses and a
 * left swipe. The row holds a bubble, avatar, sender name, reply icon, delete icon, select cover
 * and optional section time and unread labels. bindViews must run before bindMessage, setDelegate,
 * measure or layout, because those use the child fields it fills. bindMessage prepares the
 * message's view model when it is missing, then refreshes each child in turn; onMeasure stacks the
 * heights into one total, and onLayout places the children top to bottom in the same order. A
 * mostly horizontal move takes over the gesture: dragging left moves the content, shows the delete
 * icon past 30dp and calls onSwipeAction on release past 30dp, while the delegate hears each
 * click, long press and drag start or end.
 */
package com.dorlalor.im.chat.chatwindow.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorlalor.baselib.utils.ClickUtils;
import com.dorlalor.baselib.utils.DimenUtil;
import com.dorlalor.im.R;
import com.dorlalor.im.chat.ChatsUICenter;
import com.dorlalor.im.chat.chatwindow.beans.UIPreHandledMessage;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.dorlalor.im.chat.chatwindow.widgets.SelectCoverView;
import com.dorlalor.im.chat.logic.helper.ChatUtils;
import com.dorlalor.im.chat.logic.helper.CellSizeSpecs;
import com.dorlalor.im.chat.logic.helper.SectionStyleHelper;
import com.dorlalor.im.chat.logic.model.ImageSpec;
import com.dorlalor.im.chat.logic.state.ChatUserInfo;
import com.dorlalor.im.chat.text.emoji.TextFormatter;
import com.im.chat.message.constant.MsgSignalStateEnum;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.SessionTypeEnum;
import com.dorlalor.im.chat.processor.MessagePreparer;
import com.dorlalor.im.chat.processor.MessageTextLoader;
import com.dorlalor.im.common.IntentHelper;
import com.dorlalor.im.common.utils.DisplayUtils;
import com.dorlalor.im.common.utils.TextViewUtils;
import com.dorlalor.im.common.view.EmojiAppCompatTextView;
import com.dorlalor.im.common.widget.imageview.HeadImageView;
import com.dorlalor.im.databinding.CellViewHolder;
import com.dorlalor.im.main.CurrentUserHelper;
import com.dorlalor.im.model.message.ImContentData;

public class ChatMessageCell extends BaseLayout {
    /**
     * Child views are filled by bindViews from the view holder; measure, layout and touch code
     * expect them to be bound before the first pass.
     */
    private BubbleLayout bubbleLayout;
    private ImageView replyIcon;
    private HeadImageView avatar;
    private ImageView deleteIcon;
    private EmojiAppCompatTextView senderNameView;
    private SelectCoverView selectCover;
    private TextView timeView;
    private TextView unreadView;
    //region Paint
    private Paint backPaint;
    //endregion

    //region 与外部数据交互
    private UIPreHandledMessage message;
    /**
     * Receives every click, long-press, swipe and drag event; setDelegate stores it and installs
     * the listeners that call it.
     */
    private CellDelegate delegate;
    //endregion

    private float downY;
    /**
     * True from the first swipe move that passes the checks until release, cancel or cancelDrag.
     * While it is set, the long-press runnable and the long-click listeners skip their delegate
     * calls.
     */
    private boolean isDragging;
    /**
     * Set on ACTION_DOWN and cleared after the first move that passes the direction check, so the
     * horizontal-versus-vertical test only gates the start of a gesture.
     */
    private boolean canSwipe;

    /**
     * Posted on ACTION_DOWN with the system long-press timeout, and removed on up, cancel or
     * detach. If it fires before a drag starts, it marks the press as long so ACTION_UP skips the
     * click.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isDragging) {
                longPressed = true;
                performLongClick();
            }
        }
    };
    private boolean longPressed;
    /**
     * Raw screen X of the last ACTION_DOWN, used by both the intercept check and the swipe
     * distance.
     */
    private float downX;

    public ChatMessageCell(@NonNull Context context) {
        this(context, null);
    }

    public ChatMessageCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, and the highlight rectangle is painted there.
        setWillNotDraw(false);

        backPaint = new Paint();
        isDragging = false;
    }

    /**
     * Only a message with a view model and a raw message can swipe, and only if it is not a
     * system, tip, audio call or video call entry, is neither sending nor failed, and its signal
     * state equals the normal value. Any other case returns false. Example: a text message still
     * sending returns false, so onTouchEvent consumes its moves without moving anything.
     */
    private boolean isSwipeable(@NonNull UIPreHandledMessage message) {
        ImageSpec imageSpec = message.viewModel;
        if (imageSpec == null) {
            return false;
        }
        if (message.message == null) {
            return false;
        }
        MsgTypeEnum typeEnum = message.message.getMsgTypeEnum();
        if (typeEnum == MsgTypeEnum.system || typeEnum == MsgTypeEnum.tip || typeEnum == MsgTypeEnum.audioCall || typeEnum == MsgTypeEnum.videoCall) {
            return false;
        }
        MsgStatusEnum msgStatusEnum = message.message.getMsgStatusEnum();
        if (msgStatusEnum == MsgStatusEnum.fail || msgStatusEnum == MsgStatusEnum.sending) {
            return false;
        }

        if (message.message.getMsgSignalStateEnum() != MsgSignalStateEnum.normal.getValue()) {
            return false;
        }
        return true;
    }

    /**
     * Takes the child references from the generated holder, sets up the name view and ends with
     * the delete icon hidden and, if a delegate is set, swiping reported as off.
     */
    public void bindViews(CellViewHolder viewHolder) {
        bubbleLayout = viewHolder.bubbleLayout;
        avatar = viewHolder.avatar;
        replyIcon = viewHolder.replyIcon;
        deleteIcon = viewHolder.deleteIcon;
        senderNameView = viewHolder.senderName;
        selectCover = viewHolder.selectCover;
        timeView = viewHolder.sectionTime;
        unreadView = viewHolder.sectionUnread;
        TextViewUtils.setup(senderNameView);
        resetSwipeState();
    }

    /**
     * If the view model is missing and a raw message exists, text or captioned messages load their
     * text first, then MessagePreparer.prepare runs. The update calls then refresh labels, avatar,
     * sender name, reply icon, bubble and selection in that order; now is handed to the bubble's
     * bind.
     */
    public final void bindMessage(@NonNull UIPreHandledMessage message, long now, boolean isExpanded) {
        this.message = message;
        if (this.message.viewModel == null && this.message.message != null) {
            if (this.message.message.getMsgTypeEnum() == MsgTypeEnum.text
                    || this.message.message.hasCaption()) {
                MessageTextLoader msgTextLoader = new MessageTextLoader();
                msgTextLoader.load(this.message);
            }
            MessagePreparer.prepare(this.message);
        }

        updateSectionLabels();
        updateAvatar();
        updateTextContent();
        updateReplyIcon();
        setBubbleLayout(now);
        setSelect(isExpanded);
    }

    /**
     * The message is stored even when no bubble is bound, so listeners that fire later read it.
     */
    public void setTimeAndStatus(@NonNull UIPreHandledMessage message) {
        this.message = message;
        if (bubbleLayout == null) {
            return;
        }
        bubbleLayout.setTimeAndStatus(this.message);
    }

    /**
     * This and the bubble setters below forward to BubbleLayout and return quietly when bindViews
     * has not set it yet.
     */
    public void setBubbleContent(float cur, String totalS, boolean showProcess) {
        if (bubbleLayout == null) {
            return;
        }
        bubbleLayout.setProgress(cur, totalS, showProcess);
    }

    public void setBubbleText(String text, boolean translation) {
        if (bubbleLayout == null) {
            return;
        }
        bubbleLayout.setTranslationText(text, translation);
    }

    public void setBubbleState(boolean show, boolean push) {
        if (bubbleLayout == null) {
            return;
        }
        bubbleLayout.setState(show, push);
    }

    public void setBubbleStatus(int state, long end) {
        if (bubbleLayout == null) {
            return;
        }
        bubbleLayout.setStatus(state, end);
    }

    /**
     * Unlike the setters above, this needs bindViews to have run.
     */
    public void refreshBubble() {
        bubbleLayout.refresh();
    }

    /**
     * Ends a drag from outside the touch stream: clears the flag, moves the content back to x 0
     * and hides the delete icon. Unlike ACTION_UP, it calls neither onDragEnd nor onSwipeAction.
     */
    public void cancelDrag() {
        if (isDragging) {
            isDragging = false;
            bubbleLayout.setDrag(false);
            downX = 1.1754944e-38F;
            setNormalX(0f);
            resetSwipeState();
        }
    }

    public void setSectionTimeSticky(boolean sticky) {
        // Shifting the label by minus getTop cancels the cell's own position, so while sticky the
        // label stays at the parent's top. Example: a cell scrolled to top -120 shifts its label
        // by +120, leaving it at its own 8dp layout offset from the parent's top.
        timeView.setTranslationY(sticky ? getTop() * -1 : 0f);
    }

    public int getTimeOffset() {
        // Parent-space y just below the time label, plus a 4dp gap.
        return getTop() + timeView.getBottom() + DisplayUtils.dp2px(4);
    }

    /**
     * Highlighting paints msg_select_back and schedules a reset after 1000 ms. The reset clears
     * highlighted on the message that was bound when the highlight began, even if the cell has
     * been rebound since, and then repaints with the non-highlight color.
     */
    public void setBack(boolean highlight) {
        if (highlight) {
            backPaint.setColor(getResources().getColor(R.color.msg_select_back));
            invalidate();
            final UIPreHandledMessage highlightedMessage = message;
            postDelayed(() -> {
                if (highlightedMessage != null) {
                    highlightedMessage.highlighted = false;
                }
                setBack(false);
            }, 1000L);
        } else {
            backPaint.setColor(16777215);
            invalidate();
        }
    }

    /**
     * The listeners read the message field when they fire, so one setDelegate call serves every
     * later bindMessage. selectCover is used without a check, and the bubble and sender-name
     * listeners are attached only if those views exist at this moment, so bindViews must come
     * first.
     */
    public final void setDelegate(CellDelegate delegate) {
        this.delegate = delegate;

        // Shared by the bubble and the sender name. During a drag it consumes the long click
        // without calling the delegate; in select mode it uses the select-mode callback.
        View.OnLongClickListener onLongClickListener = v -> {
            if (isDragging) {
                return true;
            }
            if (bubbleLayout != null && bubbleLayout.isSelectMode()) {
                this.delegate.onSelectModeBubbleLongClick(message, v);
                return true;
            }
            this.delegate.onBubbleLongClick(message, v);
            return true;
        };

        if (bubbleLayout != null) {
            bubbleLayout.setOnLongClickListener(onLongClickListener);
            bubbleLayout.setDelegate(delegate);
        }

        // Clicks do nothing until the bound view model has content; in select mode a click goes to
        // onSelectClick instead of onMessageClick.
        setOnClickListener(v -> {
            if (bubbleLayout != null
                    && message != null
                    && message.viewModel != null
            ) {
                if (message.viewModel.content == null) {
                    return;
                }
                if (!bubbleLayout.isSelectMode()) {
                    this.delegate.onMessageClick(message, v);
                } else {
                    this.delegate.onSelectClick(message, v);
                }
            }
        });


        // Returning false while dragging leaves this long click unconsumed, unlike the bubble
        // listener, which returns true.
        setOnLongClickListener(v -> {
            if (isDragging) {
                return false;
            }
            if (bubbleLayout != null && bubbleLayout.isSelectMode()) {
                this.delegate.onSelectModeLongClick(message, v);
                return true;
            }
            this.delegate.onCellLongClick(message, v);
            return true;
        });
        selectCover.setOnClickListener(v -> {
            // Passes the whole cell as the view, not the cover that was tapped.
            this.delegate.onSelectClick(message, ChatMessageCell.this);
        });

        if (avatar != null) {
            avatar.setOnClickListener(v -> {
                ChatMessageCell.this.delegate.onAvatarClick(message, message.measured);
            });
            avatar.setOnLongClickListener(v-> {
                ChatMessageCell.this.delegate.onAvatarLongClick(message);
                return true;
            });
        }

        // Attached only if the name is visible at this moment. Its long click acts like a bubble
        // long click, and a tap opens the sender the same way as the avatar.
        if (senderNameView != null && senderNameView.getVisibility() != View.GONE) {
            senderNameView.setOnClickListener(v -> {
                ChatMessageCell.this.delegate.onAvatarClick(message, message.measured);
            });
            senderNameView.setOnLongClickListener(onLongClickListener);
        }
    }

    public void updateTextContent() {
        // With no name view bound, nothing changes.
        if (senderNameView == null) {
            return;
        }
        senderNameView.setSingleLine(true);
        senderNameView.setEllipsize(TextUtils.TruncateAt.END);
        // Hides the name when there is no view model or its sender name is null or empty.
        // Otherwise it shows the dialog-aware display name if a raw message exists, or falls back
        // to ChatUtils.getSenderName.
        if (message.viewModel == null
                || TextUtils.isEmpty(message.viewModel.senderName)) {
            senderNameView.setVisibility(View.GONE);
        } else {
            String msgString;
            if (message.message != null) {
                msgString = ChatUtils.getDisplayName(message.message.getDialogId(), message.viewModel.senderName);
            } else {
                msgString = ChatUtils.getSenderName(message);
            }
            TextFormatter.setEmojiText(senderNameView, msgString, Color.WHITE, 0.45f);
            senderNameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both label texts come from ChatsUICenter state for the message's dialog. A null or empty
     * text makes the label GONE, which also drops it from measure, layout and the onDraw offset.
     */
    public void updateSectionLabels() {
        String sectionTime = getSectionTime();
        if (!TextUtils.isEmpty(sectionTime)) {
            timeView.setText(sectionTime);
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }

        String sectionUnread = getSectionUnread();
        if (!TextUtils.isEmpty(sectionUnread)) {
            unreadView.setText(sectionUnread);
            unreadView.setBackgroundResource(R.color.white);
            unreadView.setVisibility(View.VISIBLE);
        } else {
            unreadView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when no message or raw message is bound; otherwise ChatsUICenter supplies the
     * text, looking up the panel for this dialog.
     */
    public String getSectionTime() {
        if (message != null && message.message != null) {
            Object chatsPanel = ChatsUICenter.getInstance().getPanel(message.message.getDialogId());
            return ChatsUICenter.getInstance().getSectionTime(chatsPanel, message);
        }
        return null;
    }

    /**
     * The unread divider shows only on the message whose id matches the panel's unread message id
     * and whose subMessageId is 0; every other message gets null.
     */
    @Nullable
    private String getSectionUnread() {
        if (message != null && message.message != null) {
            Object chatsPanel = ChatsUICenter.getInstance().getPanel(message.message.getDialogId());
            if (message.messageId == ChatsUICenter.getInstance().getUnreadMessageId(chatsPanel) && message.subMessageId == 0) {
                return SectionStyleHelper.getInstance().getUnreadText();
            }
        }
        return null;
    }

    /**
     * Needs a non-null view model once the views are bound. A null sender name hides the view.
     * With a name but no raw message, the view's text and visibility stay as they were, and the
     * bubble still receives the update.
     */
    public void setSenderName(UIPreHandledMessage messageobj) {
        this.message = messageobj;
        if (bubbleLayout == null || senderNameView == null) {
            return;
        }
        if (message.viewModel.senderName == null) {
            senderNameView.setVisibility(View.GONE);
        } else {
            if (message.message != null) {
                senderNameView.setVisibility(View.VISIBLE);
                String msgString = ChatUtils.getDisplayName(message.message.getDialogId(), message.viewModel.senderName);
                TextFormatter.setEmojiText(senderNameView, msgString, Color.WHITE, 0.45f);
            }
        }

        if (bubbleLayout != null) {
            bubbleLayout.updateSenderName(message);
        }
    }

    /**
     * The message is stored as the avatar's tag. In a P2P session the sender's account id is
     * compared with the current user id as a string to pick the user's own avatar. Other session
     * types load a group member, which needs a raw message and a numeric accountId, because
     * Long.parseLong throws NumberFormatException otherwise.
     */
    public void updateAvatar() {
        if (avatar == null) {
            return;
        }
        avatar.setTag(message);
        if (message.viewModel == null || message.viewModel.sender == null) {
            avatar.setVisibility(View.GONE);
        } else {
            avatar.setVisibility(View.VISIBLE);
            if (message.viewModel.sender.sessionType == SessionTypeEnum.P2P) {
                if (message.viewModel.sender.accountId.equals("" + CurrentUserHelper.getUserId())) {
                    // 自己
                    avatar.loadSelf(true);
                } else {
                    avatar.loadUser(message.viewModel.sender.accountId, false);
                }
            } else {
                avatar.loadMember(message.message.getSessionId(), Long.parseLong(message.viewModel.sender.accountId), true);
            }
        }
    }

    /**
     * Does nothing when the icon or the view model is absent. When showReply is set, tapping jumps
     * to the quoted source message; ClickUtils.isFastClick drops rapid repeat taps.
     */
    private void updateReplyIcon() {
        if (replyIcon == null || message == null || message.viewModel == null) {
            return;
        }
        if (message.viewModel.showReply) {
            replyIcon.setVisibility(View.VISIBLE);

            replyIcon.setOnClickListener(v -> {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                if (message != null
                        && message.message != null
                        && message.message.getImContentData() != null
                        && message.message.getImContentData().getSourceData() != null) {
                    ImContentData.SourceDataBeanBase sourceDataBean = message.message.getImContentData().getSourceData();
                    // Within the same dialog the delegate scrolls to the source; otherwise a chat
                    // for the source dialog opens at that message id. equals is called on the
                    // source's dialog id, so that id must be non-null.
                    if (sourceDataBean.getDialogId().equals(message.message.getDialogId())) {
                        if (delegate != null) {
                            delegate.scrollToMessage(sourceDataBean.getMessageId());
                        }
                    } else {
                        // 跳转其他窗口
                        IntentHelper.startChat(sourceDataBean.getDialogId(),
                                new IntentHelper.JumpBean(sourceDataBean.getMessageId(), 0),
                                true
                        );
                    }
                }
                ClickUtils.isFastClick();
            });
        } else {
            replyIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The flag means select mode is on, as onAttachedToWindow shows. When it is off, the cover
     * becomes INVISIBLE, not GONE, so onMeasure still measures it, but onLayout only places it and
     * narrows the bubble area when VISIBLE. When it is on, the reply icon is hidden and
     * message.expanded picks the checked or unchecked image.
     */
    public void setSelect(boolean isExpanded) {
        if (selectCover == null) {
            return;
        }
        if (!isExpanded) {
            selectCover.setVisibility(INVISIBLE);
            updateReplyIcon();
        } else {
            selectCover.setVisibility(View.VISIBLE);

            replyIcon.setVisibility(GONE);
            if (message.expanded) {
                selectCover.setImageResource(R.drawable.common_select_checked);
            } else {
                selectCover.setImageResource(R.drawable.chat_msg_unselected);
            }
        }
    }

    /**
     * Prepares the view model if it is still missing, which covers the case bindMessage skips: a
     * message with no raw message. The card color then comes from its colorType before the bubble
     * binds.
     */
    private void setBubbleLayout(long now) {
        if (bubbleLayout == null || message == null) {
            return;
        }

        if (message.viewModel == null) {
            MessagePreparer.prepare(message);
        }

        SectionStyleHelper styleHelper = SectionStyleHelper.getInstance();
        int color = styleHelper.getBubbleColor(message.viewModel.colorType, getContext());
        bubbleLayout.setCardBackgroundColor(color);
        bubbleLayout.bind(message, now);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (selectCover == null) {
            return;
        }

        // A reattached cell takes on the current select mode; with no user info, select mode is
        // treated as off.
        ChatUserInfo chatUserInfo = ChatsUICenter.getInstance().getChatUserInfo();
        if (chatUserInfo == null) {
            setSelect(false);
        } else {
            setSelect(chatUserInfo.isSelectMode());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending long press so it cannot fire after the view is detached.
        removeCallbacks(longPressRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fills backPaint only below the section labels, using each label's height plus a 16dp
        // gap. Example: with only the 20dp time label shown, the fill starts at 36dp.
        int offset = 0;
        if (!TextUtils.isEmpty(getSectionTime())) {
            offset += timeView.getMeasuredHeight() + DisplayUtils.dp2px(16);
        }
        if (!TextUtils.isEmpty(getSectionUnread())) {
            offset += unreadView.getMeasuredHeight() + DisplayUtils.dp2px(16);
        }
        canvas.drawRect(0, offset, getMeasuredWidth(), getMeasuredHeight(), backPaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Takes the gesture away from the children once the finger has moved more than dp_20
        // horizontally and further horizontally than vertically, so taps still reach the children.
        // The move case falls through to default's break.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getRawX() - downX);
                float dy = Math.abs(event.getRawY() - downY);
                if (dx > DimenUtil.getDimen(R.dimen.dp_20)
                        && dx > dy) {
                    return true;
                }
            default:
                break;
        }
        return false;
    }

    /**
     * On down it records the position and posts the long press. Moves to the left drag the
     * content; moves to the right reset it. Up or cancel clean up and may trigger the swipe
     * action. Every path returns true except a rightward move, which returns View's own result.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                canSwipe = true;
                downX = event.getRawX();
                downY = event.getRawY();

                longPressed = false;
                postDelayed(
                        longPressRunnable,
                        ViewConfiguration.getLongPressTimeout()
                );
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs(event.getRawY() - downY);
                dx = event.getRawX() - downX;

                // A rightward move returns the content to x 0 and hides the delete icon.
                if (dx > 0) {
                    setNormalX(0);
                    resetSwipeState();
                    return super.onTouchEvent(event);
                }

                // Non-swipeable messages consume moves without moving. For the others, the first
                // move must be more horizontal than vertical: for example dx -10 and dy 15 is
                // swallowed, and canSwipe stays true for the next move.
                if (!isSwipeable(message) ||
                        canSwipe && Math.abs(dx) <= dy) {
                    return true;
                }

                canSwipe = false;

                // Past 60dp to the left the move is consumed without a new translation, so the
                // content stops following the finger.
                if (dx <= -DisplayUtils.dp2px(60)) {
                    return true;
                }
                // Between 30 and 60dp to the left the delete icon shows; nearer than 30dp it hides
                // again.
                if (dx < -DisplayUtils.dp2px(30)) {
                    showDeleteIcon();
                } else {
                    resetSwipeState();
                }

                setNormalX(dx);

                // Swiping is reported, and the parent is told not to intercept, only when a
                // delegate is set.
                if (delegate != null) {
                    delegate.setSwiping(true);

                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }

                // onDragStart fires once per gesture, on the first move that passes the checks.
                if (!isDragging) {
                    isDragging = true;
                    if (delegate != null) {
                        delegate.onDragStart();
                    }
                }

                bubbleLayout.setDrag(true);
                return true;
            case MotionEvent.ACTION_UP:
                // A tap becomes a click only if no drag and no long press happened; this case then
                // falls through to the cleanup under ACTION_CANCEL.
                if (!isDragging && !longPressed) {
                    callOnClick();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                if (!isDragging) {
                    return true;
                }

                // The release distance is measured from ACTION_DOWN, and more than 30dp to the
                // left triggers onSwipeAction. Example: down at 500px and up at 400px, with 30dp
                // equal to 90px, gives 100 > 90, so the action fires.
                dx = downX - event.getRawX();
                if (dx > DisplayUtils.dp2px(30)) {
                    if (delegate != null) {
                        delegate.onSwipeAction(message);
                    }
                }

                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }

                setNormalX(0f);
                downX = 1.1754944e-38F;
                if (isDragging) {
                    isDragging = false;

                    if (delegate != null) {
                        delegate.onDragEnd();
                    }
                }
                bubbleLayout.setDrag(false);
                resetSwipeState();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Needs a bound message. When maxLines is 1, only the bubble and a visible delete icon move.
     * When a section label is visible, the content children move one by one so the labels stay
     * put. Otherwise the whole cell moves.
     */
    private void setNormalX(float v) {
        if (message.maxLines == 1) {
            bubbleLayout.setTranslationX(v);
            if (deleteIcon.getVisibility() != View.GONE) {
                deleteIcon.setTranslationX(v);
            }
        } else {
            if (timeView != null && timeView.getVisibility() != View.GONE
                    || unreadView != null && unreadView.getVisibility() != View.GONE) {
                bubbleLayout.setTranslationX(v);
                replyIcon.setTranslationX(v);
                senderNameView.setTranslationX(v);
                avatar.setTranslationX(v);
                deleteIcon.setTranslationX(v);
                selectCover.setTranslationX(v);
            } else {
                setTranslationX(v);
            }
        }
    }

    private void resetSwipeState() {
        // INVISIBLE rather than GONE keeps the icon measured and laid out; it also tells the
        // delegate that swiping has ended.
        if (deleteIcon != null) {
            deleteIcon.setVisibility(View.INVISIBLE);
        }
        if (delegate != null) {
            delegate.setSwiping(false);
        }
    }

    /**
     * Only the change to visible vibrates and calls onSwipeThresholdReached, so each crossing of
     * 30dp fires once. A delegate must be set.
     */
    private void showDeleteIcon() {
        if (deleteIcon != null && deleteIcon.getVisibility() != View.VISIBLE) {
            deleteIcon.setVisibility(View.VISIBLE);
            performHapticFeedback(
                    HapticFeedbackConstants.KEYBOARD_TAP,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
            );
            delegate.onSwipeThresholdReached();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // r is the right edge of the bubble area: the width minus 15dp, and minus another 38dp
        // when the select cover is visible. bubbleTop starts 8dp down.
        int r = right - left;

        int avatarPaddingLeft = DisplayUtils.dp2px(15);
        r -= avatarPaddingLeft;
        int bubbleTop = DisplayUtils.dp2px(8);
        int additionalOffset = DisplayUtils.dp2px(8);

        if (timeView != null && timeView.getVisibility() != View.GONE) {
            // The time label is centred horizontally; each visible label pushes bubbleTop down by
            // its height plus 16dp.
            int x = (getMeasuredWidth() - timeView.getMeasuredWidth()) / 2;

            int height = timeView.getMeasuredHeight();
            int width = timeView.getMeasuredWidth();
            timeView.layout(
                    x,
                    bubbleTop,
                    x + width,
                    bubbleTop + height
            );
            bubbleTop += height + DisplayUtils.dp2px(16);
        }
        if (unreadView != null && unreadView.getVisibility() != View.GONE) {
            int y = bubbleTop;
            int height = unreadView.getMeasuredHeight();
            int width = unreadView.getMeasuredWidth();
            unreadView.layout(
                    0,
                    y,
                    (int) (0 + width),
                    (int) (y + height)
            );
            bubbleTop += height + DisplayUtils.dp2px(16);
        }
        // The avatar aligns with the first content row, before the sender name pushes the bubble
        // down.
        int avatarTop = bubbleTop;
        int avatarDiameter = DisplayUtils.dp2px(42);
        int bubbleLeft = 0;

        if (avatar.getVisibility() != View.GONE) {
            avatar.layout(avatarPaddingLeft, avatarTop, avatarPaddingLeft + avatarDiameter, avatarTop + avatarDiameter);
        }
        if (senderNameView.getVisibility() != View.GONE) {
            // The name starts after the 15dp padding, the 42dp avatar and an 8dp gap, which is
            // 65dp, the same x the bubble uses when maxLines is 0.
            int additionalWidth = avatarPaddingLeft + DisplayUtils.dp2px(42) + DisplayUtils.dp2px(8);
            senderNameView.layout(
                    additionalWidth,
                    (int) bubbleTop,
                    (int) (additionalWidth + senderNameView.getMeasuredWidth()),
                    (int) (bubbleTop + senderNameView.getMeasuredHeight())
            );
            bubbleTop += senderNameView.getMeasuredHeight() + DisplayUtils.dp2px(4);
            // additionalOffset becomes the cover's top padding: 8dp, plus the name height and 4dp
            // when a name is shown.
            additionalOffset += senderNameView.getMeasuredHeight() + DisplayUtils.dp2px(4);
        }

        if (selectCover.getVisibility() == VISIBLE) {
            int width = selectCover.getMeasuredWidth();
            int height = selectCover.getMeasuredHeight();
            // The cover is bottom-aligned, and its height equals the content height from
            // onMeasure, so the section labels above it stay uncovered.
            int y = getMeasuredHeight() - height;
            selectCover.setPaddingTop(additionalOffset);
            selectCover.layout(0, y, width, y+height);

            r -= DisplayUtils.dp2px(38);
        }


        if (bubbleLayout.getVisibility() != View.GONE) {
            // Zero measured sizes fall back to 42dp wide and 16dp tall, so the bubble still gets
            // bounds.
            int layoutWidth = bubbleLayout.getMeasuredWidth() == 0 ?
                    DisplayUtils.dp2px(42) : bubbleLayout.getMeasuredWidth();
            int layoutHeight = bubbleLayout.getMeasuredHeight() == 0 ?
                    DisplayUtils.dp2px(16) : bubbleLayout.getMeasuredHeight();
            // When maxLines is 0, the bubble sits 65dp from the left; otherwise it is
            // right-aligned to r and clamped at 0. Example: width 1080px and 15dp equal to 45px
            // give r 1035, so a 600px bubble starts at 435.
            bubbleLeft = (message != null && message.maxLines == 0) ?
                    DisplayUtils.dp2px(65) : r - layoutWidth;
            if (bubbleLeft < 0) {
                bubbleLeft = 0;
            }
            bubbleLayout.layout(bubbleLeft, bubbleTop, bubbleLeft + layoutWidth, bubbleTop + layoutHeight);
            // bubbleLeft now marks the x after the bubble plus a 15dp gap, where the reply and
            // delete icons go.
            bubbleLeft += layoutWidth + avatarPaddingLeft;
        }
        if (replyIcon.getVisibility() != View.GONE) {
            int replyIconHeight = replyIcon.getMeasuredHeight();
            int x = bubbleLeft;
            int y = bubbleTop;
            if (bubbleLayout.getVisibility() != View.GONE) {
                // The icon is centred on the bubble's height, then its bounds grow by dp_10 above
                // and below and by dp_20 to the right.
                y += (bubbleLayout.getMeasuredHeight() - replyIconHeight) / 2;
            }
            replyIcon.layout(
                    x,
                    (int) (y - DimenUtil.getDimen(R.dimen.dp_10)),
                    (int) (x + replyIcon.getMeasuredWidth() + DimenUtil.getDimen(R.dimen.dp_20)),
                    y + replyIconHeight + DimenUtil.getDimen(R.dimen.dp_10)
            );
        }
        if (deleteIcon.getVisibility() != View.GONE) {
            // The delete icon is bottom-aligned using its measured width as the distance from the
            // bottom.
            int deleteIconY = getMeasuredHeight() - deleteIcon.getMeasuredWidth();
            deleteIcon.layout(
                    bubbleLeft,
                    deleteIconY,
                    bubbleLeft + deleteIcon.getMeasuredWidth(),
                    deleteIconY + deleteIcon.getMeasuredHeight()
            );
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // index adds up the content height: the name plus the bubble plus 16dp of padding. The
        // icons and the avatar add nothing to it.
        int index = 0;
        int state = 0;

        if (senderNameView != null && senderNameView.getVisibility() != View.GONE) {
            int width = CellSizeSpecs.getSenderNameWidth();
            senderNameView.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    heightMeasureSpec
            );
            state = ViewGroup.combineMeasuredStates(state, senderNameView.getMeasuredState());
            index += senderNameView.getMeasuredHeight();
        }


        {
            if (deleteIcon.getVisibility() != View.GONE) {
                deleteIcon.measure(
                        CellSizeSpecs.getDeleteIconSpec(),
                        CellSizeSpecs.getDeleteIconSpec()
                );
                state = ViewGroup.combineMeasuredStates(state, deleteIcon.getMeasuredState());
            }

            if (replyIcon.getVisibility() != View.GONE) {
                replyIcon.measure(
                        CellSizeSpecs.getReplyIconSpec(),
                        CellSizeSpecs.getReplyIconSpec()
                );
                state = ViewGroup.combineMeasuredStates(state, replyIcon.getMeasuredState());
            }
            if (avatar.getVisibility() != View.GONE) {
                avatar.measure(
                        CellSizeSpecs.getAvatarSpec(),
                        CellSizeSpecs.getAvatarSpec()
                );
                state = ViewGroup.combineMeasuredStates(state, avatar.getMeasuredState());
            }

            {
                if (bubbleLayout != null && bubbleLayout.getVisibility() != View.GONE) {
                    // measureChild gives the bubble the cell's own specs. If its measure throws,
                    // the exception is printed and the height read next is whatever the bubble
                    // last held.
                    try {
                        measureChild(
                                bubbleLayout,
                                widthMeasureSpec,
                                heightMeasureSpec
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    state = ViewGroup.combineMeasuredStates(state, bubbleLayout.getMeasuredState());
                    index += bubbleLayout.getMeasuredHeight();
                }
            }
        }

        // 各部件竖向排列
        index += 2* DisplayUtils.dp2px(8);

        // maxLines 0 adds 4dp, and the 42dp floor lets the 42dp avatar placed by onLayout fit.
        // Example at 3px per dp: name 40 plus bubble 200 plus 48 is 288, plus 12 is 300; a 60px
        // time label then adds 108, giving 408.
        int minHeight = (message != null && message.maxLines == 0) ? DisplayUtils.dp2px(4) : 0;
        index = Math.max(index + minHeight, DisplayUtils.dp2px(42));
        // The content height, before the labels, is stored as the view model's maxHeight and is
        // also the exact height of the select cover.
        if (message != null && message.viewModel != null) {
            message.viewModel.maxHeight = index;
        }

        // selectCover
        if (selectCover != null && selectCover.getVisibility() != View.GONE) {
            int selectCoverWidthSpec = MeasureSpec.makeMeasureSpec(
                    DisplayUtils.getScreenWidth(),
                    MeasureSpec.EXACTLY
            );
            int selectCoverHeightSpec = MeasureSpec.makeMeasureSpec(
                    index,
                    MeasureSpec.EXACTLY
            );
            measureChild(
                    selectCover,
                    selectCoverWidthSpec,
                    selectCoverHeightSpec
            );
            state = ViewGroup.combineMeasuredStates(state, selectCover.getMeasuredState());
        }

        // The time label is measured 20dp tall and the unread label 28dp tall at the full screen
        // width; each adds its height plus 16dp to the total, and the cell is always as wide as
        // the screen.
        if (timeView != null && timeView.getVisibility() != View.GONE) {
            int timeViewWidthSpec = MeasureSpec.makeMeasureSpec(
                    DisplayUtils.getScreenWidth(),
                    MeasureSpec.AT_MOST
            );
            int timeViewHeightSpec = MeasureSpec.makeMeasureSpec(
                    DisplayUtils.dp2px(20),
                    MeasureSpec.EXACTLY
            );
            measureChild(
                    timeView,
                    timeViewWidthSpec,
                    timeViewHeightSpec
            );
            state = ViewGroup.combineMeasuredStates(state, timeView.getMeasuredState());
            index += timeView.getMeasuredHeight() + DisplayUtils.dp2px(16);
        }

        if (unreadView != null && unreadView.getVisibility() != View.GONE) {
            int unreadViewWidthSpec = MeasureSpec.makeMeasureSpec(
                    DisplayUtils.getScreenWidth(),
                    MeasureSpec.EXACTLY
            );
            int unreadViewHeightSpec = MeasureSpec.makeMeasureSpec(
                    DisplayUtils.dp2px(28),
                    MeasureSpec.EXACTLY
            );
            measureChild(
                    unreadView,
                    unreadViewWidthSpec,
                    unreadViewHeightSpec
            );
            state = ViewGroup.combineMeasuredStates(state, unreadView.getMeasuredState());
            index += unreadView.getMeasuredHeight() + DisplayUtils.dp2px(16);
        }
        setMeasuredSize(DisplayUtils.getScreenWidth(), index, state);
    }
}
