/*
 * Turns raw touches on one chat message cell into taps, long presses and a leftward swipe-to-reply
 * drag. The constructor routes the cell's touch events into a GestureDetector, with this object as
 * its listener. onDown notifies inner views. onSingleTapUp runs a fixed order of hit tests
 * (avatar, failed-send status, goto, discuss, receipt flag, reactions, inline keyboard, inner
 * views) and falls back to a bubble click. onLongPress goes through dispatchLongPress, and
 * onScroll drives the drag translation. Results reach the host through the cell's
 * ChatCellDelegate. The dragging and swipeTriggered flags can be read and cleared from outside
 * through their accessors.
 */
package com.im.chat.chatwindow.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zenlenix.BaseActivity;
import com.im.chat.chatwindow.MiniChatActivity;
import com.im.chat.chatwindow.controller.message.MessageListView;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.controller.others.UserObject;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.menu.ReactionMenuDialog;
import com.im.chat.chatwindow.list.modelview.AbstractFileModelView;
import com.im.chat.chatwindow.list.modelview.MessageInnerView;
import com.im.chat.chatwindow.list.modelview.ModelDiscussView;
import com.im.chat.chatwindow.list.modelview.ModelTextView;
import com.im.chat.chatwindow.list.modelview.ModelTombstoneView;
import com.im.chat.chatwindow.list.union.media.MediaGroupView;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.panels.ChatCenterPanel;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.common.util.ChatViewUtilities;
import com.lorrotor.ui.fits.FitsMode;

import java.util.ArrayList;
import java.util.List;

public class ChatCellGestureHandler extends GestureDetector.SimpleOnGestureListener {
    /**
     * Static, so one tap timestamp is shared by every cell's handler: a tap on one message can
     * make a quick tap on another count as rapid.
     */
    private static long lastTapTime;
    private final ChatMessageCell cell;
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    /**
     * Set once a leftward horizontal drag passes the touch slop. The handler sees no finger-up, so
     * only onScroll's reject branches or setSwipeTriggered(false) clear it.
     */
    private boolean dragging;
    /**
     * Recomputed on every onScroll event. It is true only while dragging and the horizontal
     * distance from the down point exceeds getDp60().
     */
    private boolean swipeTriggered;

    /**
     * Replacing the cell's touch listener sends every touch through the detector. The listener's
     * return value is whatever the detector reports, so a false from onDown leaves the down event
     * unhandled by the listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    ChatCellGestureHandler(Context ctx, ChatMessageCell cell) {
        this.cell = cell;
        this.dragging = false;
        this.touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
        gestureDetector = new GestureDetector(ctx, this);
        gestureDetector.setIsLongpressEnabled(true);
        cell.setOnTouchListener((v, event) -> handleTouchEvent(v, event));
    }

    /**
     * Only a MiniChatActivity host can block touches: there, gestures need a non-null fits mode
     * other than SCALE_MIN. Any other context always allows them.
     */
    private boolean isTouchAllowed() {
        if (!(cell.getContext() instanceof MiniChatActivity)) {
            return true;
        }
        MiniChatActivity activity = (MiniChatActivity) cell.getContext();
        FitsMode mode = activity.getFitsMode();
        return mode != null && (mode != FitsMode.SCALE_MIN);
    }

    /**
     * A cell with no model still counts as repliable once touch is allowed. The model's own
     * canReply decides only when a model is present.
     */
    private boolean canReplyToModel() {
        if (!isTouchAllowed()) {
            return false;
        }
        if (cell == null || cell.getModel() == null) {
            return true;
        }
        return cell.getModel().canReply();
    }

    /**
     * Returns false only when the touch is outside the avatar area, so the caller keeps testing
     * other targets. Inside it, the tap is always consumed, even when nothing is dispatched.
     */
    private boolean handleAvatarPress(MessageItemModel model, MotionEvent event) {
        if (!isTouchInsideContent(model, event)) {
            return false;
        }
        // 墓碑消息不响应头像点击
        if (model != null && model.isTargetType(ViewBinder.InnerType.TOMBSTONE)) {
            return true;
        }
        // 合并转发且转发人没有有效 id 时不响应
        if (model != null && model.isForCombined()) {
            String uid = model.getForwardUserNick(true);
            if (!TextUtils.isEmpty(uid) && model.getForwardId(true) <= 0) {
                return true;
            }
        }
        if (model.getUserView() != null && model.getUserView().isAvatarDisabled()) {
            return true;
        }
        cell.getDelegate().didPressUserAvatar(cell, model);
        return true;
    }

    /**
     * Same contract as handleAvatarPress. A hit on the avatar is consumed even when no callback
     * fires: for tombstones, a missing user object, a disabled avatar or a deleted user.
     */
    private boolean handleAvatarLongPress(MessageItemModel model, MotionEvent event) {
        if (!isTouchInsideContent(model, event)) {
            return false;
        }
        // 墓碑消息不响应头像长按
        if (model.isTargetType(ViewBinder.InnerType.TOMBSTONE)) {
            return true;
        }
        if (model.getUserView() != null) {
            UserObject userObject = model.getUserView().getUserObject2();
            if (userObject == null || model.getUserView().isAvatarDisabled()) {
                return true;
            }
            if (userObject.isDelete()) {
                return true;
            }
            cell.getDelegate().didLongPressAvatar(model, userObject);
        }
        return true;
    }

    /**
     * For a media group, each binder's discuss view is hit-tested and the first hit wins. A true
     * result only stops handleSingleTap's chain; no delegate call is made here.
     */
    private boolean handleDiscussTouch(MessageItemModel model, MotionEvent event) {
        if (model.isInMediaGroup() && model.getMediaGroupView() != null) {
            for (int i = 0; i < model.getMediaGroupView().getBinders().size(); i++) {
                ModelDiscussView discussView = model.getMediaGroupView().getBinders().get(i).getDiscussView();
                if (discussView != null && discussView.containsTouch(event)) {
                    return true;
                }
            }
            return false;
        } else {
            if (model.getDiscussView() == null) {
                return false;
            }
            return model.getDiscussView().containsTouch(event);
        }
    }

    /**
     * Like the discuss, inline keyboard, reaction and receipt checks, this only reports a hit. A
     * true result ends handleSingleTap before the bubble click is dispatched.
     */
    private boolean handleGotoTouch(MessageItemModel model, MotionEvent event) {
        if (model.getGotoView() == null) {
            return false;
        }
        return model.getGotoView().containsTouch(event);
    }


    private boolean handleInlineKeyboardTouch(MessageItemModel model, MotionEvent event) {
        if (model.getInineKeyboardView() == null) {
            return false;
        }
        return model.getInineKeyboardView().containsTouch(event);
    }

    private boolean handleReactionViewTouch(MessageItemModel model, MotionEvent event) {
        if (model.getReactionView() == null) {
            return false;
        }
        return model.getReactionView().containsTouch(event);
    }

    private boolean handleReactionLongPress(MessageItemModel model, MotionEvent event) {
        if (model.getReactionView() == null) {
            return false;
        }
        // findReactionAt yields the reaction under the point, or null. Null lets the long press
        // fall through to the inner-view and bubble handling.
        ReactionMenuDialog.ReactionParams param = model.getReactionView().findReactionAt(event);
        if (param == null) {
            return false;
        }
        cell.getDelegate().didLongPressReaction(cell, cell.getModel(), param);
        return true;
    }

    private boolean handleReceiptFlagTouch(MessageItemModel model, MotionEvent event) {
        if (model.getReceiptFlagView() == null) {
            return false;
        }
        return model.getReceiptFlagView().containsTouch(event);
    }

    /**
     * Only a failed message that is not on the left side and has a status view can hit here. Every
     * other message returns false.
     */
    private boolean handleStatusTouch(MessageItemModel model, MotionEvent event) {
        if (!model.isDirectLeft() && model.getContent().getMsgStatusEnum() == MsgStatusEnum.fail && model.getStatusView() != null) {
            return model.getStatusView().containsTouch(event);
        }
        return false;
    }

    /**
     * Long presses are dropped when the cell's Activity is not BaseActivity.instance, or when
     * touch is blocked. They are also dropped with no model, during auto-scroll, or while the
     * message is selected.
     */
    private void dispatchLongPress(MotionEvent e) {
        if (cell.getContext() instanceof Activity) {
            Activity activity = (Activity) cell.getContext();
            if (activity != null) {
                if (activity != BaseActivity.instance) {
                    return;
                }
            }
        }
        if (!isTouchAllowed()) {
            return;
        }
        if (cell.getModel() == null || ChatMessageUtils.isAutoScrolling(cell) || ChatMessageUtils.isMessageSelected(cell)) {
            return;
        }
        MessageItemModel model = cell.getModel();
        // An avatar hit ends processing even if handleAvatarLongPress made no callback.
        if (model == null || handleAvatarLongPress(model, e)) {
            return;
        }

        // Secure messages get no long-press menu at all, not even reactions.
        if (model.isSecureMessage()) {
            return;
        }
        if (handleReactionLongPress(cell.getModel(), e)) {
            return;
        }
        // The first inner whose rect contains the point may consume the press via onInnerTouch.
        // Otherwise it marks the press as on an inner, which makes the final callback's flag
        // false.
        boolean inInners = false;
        for (int i = 0; i < model.getInners().size(); i++) {
            MessageInnerView inner = model.getInners().get(i);
            if (inner.getRect().contains((int) e.getX(), (int) e.getY())) {
                if (inner.onInnerTouch(model, e)) {
                    return;
                }
                inInners = inner.getRect().left <= e.getX() && inner.getRect().right >= e.getX();
                if (inInners) {
                    break;
                }
            }
        }
        // With a custom theme, a press on the bubble background always reports false as the text
        // flag, whatever the inner loop found.
        if (ChatThemeUtils.isCustomTheme(model.getAccountId()) && cell.getModel().getBackView().getRect().contains((int) e.getX(), (int) e.getY())) {
            cell.getDelegate().didLongPress(cell, cell.getModel(), false);
            return;
        }
        cell.getDelegate().didLongPress(cell, cell.getModel(), !inInners);
    }

    /**
     * Stores the current time on every call, even rapid ones. With taps at 0, 250 and 500 ms, the
     * first passes (lastTapTime starts at 0), and the second and third are both rejected because
     * each gap is 250 < 300.
     */
    private static boolean isRapidTap() {
        long now = System.currentTimeMillis();
        boolean isRapid = (now - lastTapTime) < 300;
        lastTapTime = now;
        return isRapid;
    }

    /**
     * Despite its name, this hit-tests the avatar column. The x must be between getDp7() and
     * getDp15()+getDp31(), and y must be in the top band of the cell. It needs a ChatListView or
     * ChatCenterPanel parent with a layout manager.
     */
    private boolean isTouchInsideContent(MessageItemModel model, MotionEvent event) {
        MessageListView listView;
        if (cell.getParent() instanceof ChatListView) {
            listView = (ChatListView) cell.getParent();
        } else if (cell.getParent() instanceof ChatCenterPanel) {
            listView = ((ChatCenterPanel) cell.getParent()).getListView();
        } else {
            return false;
        }
        if (listView.getLayoutManager() == null) {
            return false;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();
        if (x > (BaseLayout.getDp15() + BaseLayout.getDp31()) || x < BaseLayout.getDp7()) {
            return false;
        }
        // When the cell is partly scrolled off the top, adding the negative top moves y into the
        // parent's coordinates, so the band test uses the visible part.
        if (cell.getTop() < 0) {
            // 上滚 ，cell 分部滚出屏幕
            y += cell.getTop();
        }
        if (model.getUserView() == null) {
            return false;
        }
        if (model.getUserView().getHeadDrawable(model.isDirectRight()) == null) {
            return false;
        }
        // Right-side messages under a custom theme never have a tappable avatar.
        if (ChatThemeUtils.isCustomTheme(model.getAccountId()) && model.isDirectRight()) {
            return false;
        }
        // 最后两个可见的cell
        int lastVisiblePosition = listView.getLayoutManager().findLastVisibleItemPosition();
        int currentPosition = listView.getLayoutManager().getPosition(cell);
        if (currentPosition == lastVisiblePosition || currentPosition == lastVisiblePosition - 1) {
            return y < BaseLayout.getDp31() + BaseLayout.getDp4();
        } else {
            // Modes 3 and 4 compare the raw screen Y, not the cell-local y.
            if (model.groupingMode() == 3 || model.groupingMode() == 4) {
                return event.getRawY() < BaseLayout.getDp31();
            }
            if (model.groupingMode() == 1 || model.groupingMode() == 0) {
                return y < BaseLayout.getDp31();
            } else {
                // Mode 2 hits only without a custom theme. Any mode outside 0 to 4 falls to the
                // final false.
                if (!ChatThemeUtils.isCustomTheme(model.getAccountId()) && model.groupingMode() == 2) {
                    if (y < BaseLayout.getDp31()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean handleTouchEvent(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Always returns true, so a tap that reaches here is consumed. A hit on one media item reports
     * that item with isText false. Every other case reports the whole message with isText true.
     */
    private boolean handleClick(MessageItemModel model, MotionEvent event) {
        MediaGroupView groupView = model.getMediaGroupView();
        if (groupView == null) {
            cell.getDelegate().didClick(cell, model, true);
            return true;
        }
        // 选择状态下组内消息按整体处理点击
        if (model.isInMediaGroup() && ChatMessageUtils.isMessageSelected(cell)) {
            cell.getDelegate().didClick(cell, model, true);
            return true;
        }
        // Binders without a media view are skipped. Each rect is copied so the adjustments below
        // do not alter the view's own rect.
        for (MessageItemModel chatModel : groupView.getBinders()) {
            AbstractFileModelView bivBase = chatModel.getMediaBiv();
            if (bivBase == null) {
                continue;
            }

            RectF rectF = new RectF(bivBase.getRect());

            // In multi-select under a custom theme, right-side items are shifted by the selection
            // translation. Any caption text view's height is added below, so the caption counts as
            // the item: a 100–300 rect with a 40 px caption becomes 100–340.
            if (ChatThemeUtils.isCustomTheme(bivBase.getBinder().getAccountId()) && bivBase.getBinder().isDirectRight() && cell.isMultiSelectMode()) {
                rectF.offset((int) cell.getSelectTranslationX(), 0);
                ModelTextView textView = chatModel.getInnerView(ModelTextView.class);
                if (textView != null) {
                    rectF.bottom = rectF.top + rectF.height() + textView.getRect().height();
                }
            }

            // For the last item of a highlighted file group, a download box at the right screen
            // edge is tested first. It is getDp19() wide and spans from getDp24() above the item's
            // bottom to getDp19() below it. A hit there reports the whole message.
            if (!ChatThemeUtils.isCustomTheme(bivBase.getBinder().getAccountId()) && ChatMessageUtils.isMessageHighlighted(cell) && model.isInFileGroup()
                    && groupView.getBinders().get(groupView.getBinders().size() - 1) == chatModel) {
                int startX = cell.getResources().getDisplayMetrics().widthPixels - BaseLayout.getDp19() - BaseLayout.getDp6();
                float startY = rectF.bottom - BaseLayout.getDp24();
                RectF downloadRect = new RectF(startX, startY, startX + BaseLayout.getDp19(), startY + BaseLayout.getDp24() + BaseLayout.getDp19());
                if (downloadRect.contains(event.getX(), event.getY())) {
                    cell.getDelegate().didClick(cell, model, true);
                    return true;
                }
            }
            if (rectF.contains((int) event.getX(), (int) event.getY())) {
                cell.getDelegate().didClick(cell, chatModel, false);
                return true;

            }
        }
        // A tap that misses every media item still clicks the whole message.
        cell.getDelegate().didClick(cell, model, true);
        return true;
    }


    /**
     * Returns true only when the message is neither selected nor highlighted and some inner view
     * contains the touch. A tombstone inside a conversation reply or a mention never counts.
     */
    public boolean hitsInnerView(MessageItemModel model, MotionEvent event) {
        if (ChatMessageUtils.isMessageSelected(cell)) {
            return false;
        }
        // 回复墓碑消息不使用内部被回复消息体的点击事件
        if (model.getInnerView(ModelTombstoneView.class) != null) {
            if (model.isInConversationReply() || model.isForMentions()) {
                return false;
            }
        }
        boolean highlighted = ChatMessageUtils.isMessageHighlighted(cell);
        for (int i = 0; i < model.getInners().size(); i++) {
            MessageInnerView inner = model.getInners().get(i);
            if (!highlighted && inner.containsTouch(event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 优先消费
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true here is what makes the detector go on to deliver scroll, tap and
        // long-press callbacks. Each false return opts the cell out of the whole gesture,
        // including a read reply-top model.
        if (!isTouchAllowed()) {
            return false;
        }
        if (cell.getModel() != null && cell.getModel().isReplyTop() && !cell.getModel().isReceiptUnread()) {
            return false;
        }
        MessageItemModel model = cell.getModel();
        if (model == null) {
            return false;
        }
        // A grouped message fans the down out to every binder's inner views, so the touched group
        // member can prepare its own state.
        List<MessageItemModel> bivs = new ArrayList<>();
        if (model.isGrouped() && model.getMediaGroupView() != null) {
            bivs.addAll(model.getMediaGroupView().getBinders());
        } else
            bivs.add(model);
        for (MessageItemModel biv : bivs) {
            for (int i = 0; i < biv.getInners().size(); i++) {
                MessageInnerView inner = biv.getInners().get(i);
                // Inners get onDown only while the message is neither highlighted nor selected.
                if (inner instanceof CellTouchListener && !ChatMessageUtils.isMessageHighlighted(cell) && !ChatMessageUtils.isMessageSelected(cell)) {
                    ((CellTouchListener) inner).onDown(e);
                }
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        dispatchLongPress(e);
    }

    /**
     * Clears the pressed state that onDown set on the cell model's touch-aware inners. It runs
     * after a tap lands on an inner view.
     */
    void resetInners() {
        ViewBinder model = cell.getModel();
        if (model == null) {
            return;
        }
        for (int i = 0; i < model.getInners().size(); i++) {
            MessageInnerView inner = model.getInners().get(i);
            if (inner instanceof CellTouchListener) {
                ((CellTouchListener) inner).resetState();
            }
        }
    }

    /**
     * Without highlight or selection, the chrome targets are tried in the order below, and the
     * first hit wins. With either active, only inner views and the bubble click remain.
     */
    public boolean handleSingleTap(MotionEvent e) {
        MessageItemModel model = cell.getModel();
        if (model == null) {
            return false;
        }
        if (!ChatMessageUtils.isMessageHighlighted(cell) && !ChatMessageUtils.isMessageSelected(cell)) {
            if (handleAvatarPress(model, e))
                return true;

            if (handleStatusTouch(model, e))
                return true;

            if (handleGotoTouch(model, e)) {
                return true;
            }
            if (handleDiscussTouch(model, e)) {
                return true;
            }
            if (handleReceiptFlagTouch(model, e)) {
                return true;
            }
            if (handleReactionViewTouch(model, e)) {
                return true;
            }
            if (handleInlineKeyboardTouch(model, e)) {
                return true;
            }
        }
        // An inner-view hit clears pressed state and reports only didBubbleTapUp. No didClick
        // follows.
        if (hitsInnerView(model, e)) {
            resetInners();
            cell.getDelegate().didBubbleTapUp();
            return true;
        }
        return handleClick(model, e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!canReplyToModel()) {
            dragging = false;
            return false;
        }
        // Swipe-to-reply needs a successfully sent, unhighlighted, unselected message. Otherwise
        // any drag in progress is dropped.
        if ((cell.getModel() != null && !cell.getModel().isSentOk()) || ChatMessageUtils.isMessageHighlighted(cell) || ChatMessageUtils.isMessageSelected(cell)) {
            dragging = false;
            return false;
        }
        // Both distances are totals from the down event, not per-event deltas, so the translation
        // follows the finger's full offset.
        int diffX = (int) (e2.getRawX() - e1.getRawX());
        int diffY = (int) (e2.getRawY() - e1.getRawY());

        swipeTriggered = false;
        if (dragging) {
            // Only leftward offsets move the cell. A finger back right of its start leaves the
            // last translation in place.
            if (diffX <= 0) {

                cell.setDragTranslationX(diffX);
            }
            if (Math.abs(e2.getRawX() - e1.getRawX()) > BaseLayout.getDp60()) {
                swipeTriggered = true;
            }
            // Stops the parent list from taking over the gesture as a vertical scroll while the
            // cell is being dragged.
            cell.requestDisallowInterceptTouchEvent(true);
        } else {
            // The drag starts only when moving left, mostly horizontally and past the slop. With a
            // 16 px slop, a move of (-20, 5) starts it at translation -20, while (-10, 2) or (-20,
            // 30) does not.
            if (diffX <= 0 && Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > touchSlop) {
                dragging = true;
                cell.setDragTranslationX(diffX);
                cell.requestDisallowInterceptTouchEvent(true);
            } else {
                dragging = false;
            }
        }
        return true;
    }

    /**
     * onSingleTapUp does not wait for a double-tap timeout. Tap handling is refused when touch is
     * blocked, and also within 300 ms of the previous tap on any cell.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (!isTouchAllowed()) {
            return false;
        }
        if (isRapidTap()) {
            return false;
        }
        return handleSingleTap(e);
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isSwipeTriggered() {
        return swipeTriggered;
    }

    /**
     * Clearing the flag also ends the drag, which lets the next onScroll begin a new one.
     */
    public void setSwipeTriggered(boolean t) {
        swipeTriggered = t;
        if (!swipeTriggered) {
            dragging = false;
        }
    }

    /**
     * Implemented by inner views that show a pressed state. They get onDown for each accepted down
     * and resetState after an inner tap.
     */
    public interface CellTouchListener {
        void resetState();

        void onDown(MotionEvent e);
    }
}
