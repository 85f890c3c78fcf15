/*
 * Animates a chat message list. New messages that ask for a sending animation slide up from below,
 * moved items glide from their old spot, and removals and changes are not animated. animateAdd and
 * animateMove only prepare the view and queue it; runPendingAnimations then starts the moves
 * before the additions. Running holders stay in additionAnimations and changeAnimations until
 * their animators end. isRunning checks all four lists, and dispatchWhenDone tells the list once
 * they are all empty. endAnimation stops one holder and endAnimations stops everything, and both
 * put views back at rest.
 */
package com.im.chat.chatwindow.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.im.chat.chatwindow.controller.message.MessageListView;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.message_anim.MessageEnterAnimator;
import com.im.chat.chatwindow.widgets.panels.ChatMainView;
import com.lorrotor.components.CubicBezierInterpolator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageItemAnimator extends SimpleItemAnimator {

    /**
     * Created lazily in prepareAnimation from a fresh ValueAnimator's default interpolator and
     * shared by all instances. It is set on a holder's ViewPropertyAnimator before an add or move.
     */
    private static TimeInterpolator sharedInterpolator;

    public static final Interpolator DEFAULT_INTERPOLATOR = new CubicBezierInterpolator(0.19919472913616398,
            0.010644531250000006, 0.27920937042459737, 0.91025390625);

    protected Interpolator interpolator = DEFAULT_INTERPOLATOR;

    private final ChatMainView mainView;
    private MessageListView listView;

    public MessageItemAnimator(ChatMainView mainView, MessageListView listView) {
        this.mainView = mainView;
        this.listView = listView;
        // With change animations off, an updated item keeps its own holder instead of getting an
        // old/new pair.
        setSupportsChangeAnimations(false);
    }

    /**
     * Holders queued by animateAdd and waiting for runPendingAnimations; additionAnimations holds
     * those whose slide is running.
     */
    private ArrayList<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();

    private ArrayList<RecyclerView.ViewHolder> additionAnimations = new ArrayList<>();

    /**
     * Moves queued by animateMove. Once started, they are tracked in changeAnimations, and their
     * AnimatorSet is kept in animators so endAnimation can cancel that holder alone.
     */
    private ArrayList<MoveInfo> pendingMoves = new ArrayList<>();

    private ArrayList<RecyclerView.ViewHolder> changeAnimations = new ArrayList<>();

    HashMap<RecyclerView.ViewHolder, Animator> animators = new HashMap<>();

    /**
     * Copies and clears the map before cancelling. A cancel fires onAnimationEnd, which can reach
     * dispatchWhenDone and this method again, so the loop has to work on a list no callback
     * changes.
     */
    private void cancelAllAnimators() {
        final ArrayList<Animator> animatorsToCancel = new ArrayList<>(animators.values());
        animators.clear();
        for (Animator anim : animatorsToCancel) {
            if (anim != null) {
                anim.cancel();
            }
        }
    }

    /**
     * Cancels whatever runs on the holder and resets its alpha, scale, translation and X offset,
     * so the next animation starts from a clean view.
     */
    private void prepareAnimation(final RecyclerView.ViewHolder view) {
        if (sharedInterpolator == null) {
            sharedInterpolator = new ValueAnimator().getInterpolator();
        }
        view.itemView.animate().setInterpolator(sharedInterpolator);
        endAnimation(view);
    }


    public void onAnimationsStarted() {
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        if ((holder.itemView instanceof ChatMessageCell) && ((ChatMessageCell) holder.itemView).getModel() != null
                && ((ChatMessageCell) holder.itemView).getModel().shouldAnimateSending()) {
            prepareAnimation(holder);
            holder.itemView.setAlpha(0);
            holder.itemView.setPivotX(holder.itemView.getMeasuredWidth() >> 1);
            holder.itemView.setPivotY(holder.itemView.getMeasuredHeight());
            pendingAdditions.add(holder);
            return true;
        }
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder holder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        return false;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        final View view = holder.itemView;
        float offset = 0;
        if (view instanceof ChatMessageCell) {
            offset = ((ChatMessageCell) view).getAnimationOffsetX();
        }
        fromX += (int) offset;
        fromY += (int) (holder.itemView.getTranslationY());
        prepareAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // The view is shifted back by the delta so it stays drawn at its old place. For example,
        // fromY 500 and toY 400 give a deltaY of -100 and a translationY of 100, which
        // animateChangeImpl later runs down to 0.
        if (deltaY != 0) {
            view.setTranslationY(-deltaY);
        }
        // Nothing to animate: the move is reported finished at once, and returning false tells the
        // list no pending run is needed for it.
        if (deltaY == 0 && deltaX == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        // The horizontal delta goes to the cell's own X offset, and resetView clears it when the
        // move ends.
        if (view instanceof ChatMessageCell && deltaX != 0) {
            ((ChatMessageCell) view).setAnimationOffsetX(-deltaX);
        }
        MoveInfo moveInfo = new MoveChangeInfo(holder, fromX, fromY, toX, toY);
        pendingMoves.add(moveInfo);
        onMoveQueued();
        return true;
    }

    public void onMoveQueued() {
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Not animated, so the removal finishes at once and the list drops the view.
        dispatchRemoveFinished(holder);
        return false;
    }

    class MoveChangeInfo extends MoveInfo {
        public float fromScaleX;
        public float fromScaleY;
        public int fromWidth;
        public int fromHeight;
        public int toWidth;
        public int toHeight;
        public boolean hasFadeIn;
        public boolean hasFadeOut;
        public boolean hasSlide;
        public boolean hasScale;
        boolean wasAnimated;
        boolean isCancelled;

        float startAlpha;
        float endAlpha;

        float startRotation;
        float endRotation;

        int startPivotX;
        int startPivotY;

        int endPivotX;
        int endPivotY;

        boolean isReversed;

        MoveChangeInfo(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            super(holder, fromX, fromY, toX, toY);
        }
    }

    /**
     * left, top, right and bottom hold the fromX, fromY, toX and toY given to animateMove, not a
     * rectangle. animateChangeImpl reads the vertical pair.
     */
    protected static class MoveInfo {
        public RecyclerView.ViewHolder holder;
        public int left;
        public int top;
        public int right;
        public int bottom;
        public MoveInfo(RecyclerView.ViewHolder holder, int left, int top, int right, int bottom) {
            this.holder = holder;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    /**
     * Reports the batch finished only when all four lists are empty, and then drops any animators
     * still held.
     */
    protected void dispatchWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
            onAllAnimationsFinished();
        }
    }

    protected void onAllAnimationsFinished() {
        cancelAllAnimators();
    }

    /**
     * The view starts dy px below its place, fully opaque, and slides to translationY 0 in 350 ms.
     * Two kinds of cell also run a MessageEnterAnimator into the main view's
     * enterTransitionContainer: text and voice cells that start within the list's height, and
     * stickers whose content carries send animation data.
     */
    protected void animateAddImpl(final RecyclerView.ViewHolder holder, int dy) {
        final View view = holder.itemView;
        ViewPropertyAnimator animation = view.animate();
        additionAnimations.add(holder);
        view.setTranslationY(dy);
        if (view instanceof ChatMessageCell) {
            if ((((ChatMessageCell) view).getModel().isTargetType(ViewBinder.InnerType.TEXT) || (((ChatMessageCell) view).getModel().isTargetType(ViewBinder.InnerType.VOICE))) && Math.abs(view.getTranslationY()) < listView.getMeasuredHeight()) {
                new MessageEnterAnimator((ChatMessageCell) view, listView.getMainView(), listView.getMainView().enterTransitionContainer).start();
            }
            if (((ChatMessageCell) view).getModel().isTargetType(ViewBinder.InnerType.STICKER) && ((ChatMessageCell) view).getModel().getContent().getSendAnimationData() != null) {
                new MessageEnterAnimator((ChatMessageCell) view, listView.getMainView(), listView.getMainView().enterTransitionContainer).start();
            }
        }
        holder.itemView.setAlpha(1);
        animation.translationY(0).setDuration(350)
                .setInterpolator(interpolator).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        dispatchAddStarting(holder);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        view.setTranslationY(0);
                        view.setScaleY(1.0f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animation.setListener(null);
                        // Removing first ensures a holder's add is reported finished only once.
                        boolean result = additionAnimations.remove(holder);
                        if (result) {
                            dispatchAddFinished(holder);
                            dispatchWhenDone();
                        }
                    }
                }).start();
    }

    /**
     * Runs a queued move as an AnimatorSet from the translation set in animateMove to 0 over 350
     * ms. deltaY is toY minus fromY; when it is 0, the set has no child animator and only the
     * bookkeeping runs.
     */
    protected void animateChangeImpl(RecyclerView.ViewHolder holder, MoveInfo changeInfo) {
        int moveLeft = changeInfo.left;
        int moveTop = changeInfo.top;
        int moveBottom = changeInfo.bottom;
        final View view = holder.itemView;
        final int deltaY = moveBottom - moveTop;
        AnimatorSet animatorSet = new AnimatorSet();
        if (deltaY != 0) {
            ObjectAnimator y = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0.0f);
            animatorSet.playTogether(y);
        }
        changeAnimations.add(holder);
        if (interpolator != null) {
            animatorSet.setInterpolator(interpolator);
        }
        animatorSet.setDuration(350L);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animator) {
                if (deltaY != 0) {
                    view.setTranslationY(0);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animator.removeAllListeners();
                // Resets the view, including the X offset given in animateMove, before the move is
                // reported finished.
                resetView(holder.itemView);
                boolean result = changeAnimations.remove(holder);
                if (result) {
                    dispatchMoveFinished(holder);
                    dispatchWhenDone();
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                dispatchMoveStarting(holder);
            }
        });
        animatorSet.start();
        animators.put(holder, animatorSet);
    }

    private void resetView(View view) {
        view.setAlpha(1);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationY(0f);
        if (view instanceof ChatMessageCell) {
            ((ChatMessageCell) view).setAnimationOffsetX(0);
        }
    }

    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder item) {
        final Animator animation = animators.remove(item);
        if (animation != null) {
            animation.cancel();
        }
        resetView(item.itemView);
    }

    @Override
    public void endAnimations() {
        cancelAllAnimators();
        int count = pendingMoves.size();
        // Walks backwards so remove(i) never shifts an entry still to be visited.
        for (int i = count - 1; i >= 0; i--) {
            MoveInfo item = pendingMoves.get(i);
            View view = item.holder.itemView;
            resetView(view);
            dispatchMoveFinished(item.holder);
            pendingMoves.remove(i);
        }
        count = pendingAdditions.size();
        for (int i = count - 1; i >= 0; --i) {
            RecyclerView.ViewHolder holder = pendingAdditions.get(i);
            View view = holder.itemView;
            resetView(view);
            dispatchAddFinished(holder);
            pendingAdditions.remove(i);
        }
        cancelAllInList(additionAnimations);
        cancelAllInList(changeAnimations);
        dispatchAnimationsFinished();
    }

    void cancelAllInList(List<RecyclerView.ViewHolder> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder info = list.get(i);
            View view = info.itemView;
            view.animate().cancel();
        }
    }

    @Override
    public boolean isRunning() {
        return !pendingAdditions.isEmpty() || !additionAnimations.isEmpty() || !pendingMoves.isEmpty() ||
                !changeAnimations.isEmpty();
    }

    @Override
    public void runPendingAnimations() {
        // Each queue is copied and cleared before starting, so holders queued from inside a
        // callback wait for the next call.
        boolean moving = !pendingMoves.isEmpty();
        boolean adding = !pendingAdditions.isEmpty();
        if (!moving && !adding) {
            return;
        }
        if (moving) {
            ArrayList<MoveInfo> movesCopy = new ArrayList<>(pendingMoves);
            pendingMoves.clear();
            for (MoveInfo moveInfo : movesCopy) {
                animateChangeImpl(moveInfo.holder, moveInfo);
            }
            movesCopy.clear();
        }
        if (adding) {
            // Every added view starts as far down as the summed height of all pending additions.
            // Two new cells 120 and 80 px tall both start 200 px lower and slide up together.
            int dy = 0;
            int count = pendingAdditions.size();
            for (int j = 0; j < count; j++) {
                RecyclerView.ViewHolder holder = pendingAdditions.get(j);
                dy += holder.itemView.getHeight();
            }
            ArrayList<RecyclerView.ViewHolder> additionsCopy = new ArrayList<>(pendingAdditions);
            pendingAdditions.clear();
            for (RecyclerView.ViewHolder holder : additionsCopy) {
                animateAddImpl(holder, dy);
            }
            additionsCopy.clear();
        }
    }
}
