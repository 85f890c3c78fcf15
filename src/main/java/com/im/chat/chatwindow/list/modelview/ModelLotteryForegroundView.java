/*
 * Paints a translucent rounded overlay over a lottery message. measure always reports 0×0, so
 * layout alone gives the overlay its bounds. NORMAL and SIMPLE copy the size and left edge of the
 * binder's ModelLotteryView, NORMAL also copies its top, and SIMPLE computes the top itself. CARD
 * places the view at the origin and draws nothing. The shared draw fills the view's rect with a
 * fixed colour and 18dp corners.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import androidx.core.util.Pair;

import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.widgets.BaseLayout;

/**
 * 抽奖活动前景视图
 */
public class ModelLotteryForegroundView extends MessageInnerView {

    /**
     * Bounds and corner radius are reset on every draw, so only the colour set in the constructor
     * persists.
     */
    private final GradientDrawable background;

    public ModelLotteryForegroundView(@androidx.annotation.NonNull ViewBinder binder) {
        super(binder, binder.getAccountId());
        this.background = new GradientDrawable();
        background.setColor(0x4DCCCCCC);//背景色
    }

    @androidx.annotation.NonNull
    @Override
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.OuterType.LOTTERY_FOREGROUND;
    }

    @androidx.annotation.NonNull
    @Override
    protected MessageInnerView.InnerRenderer<ModelLotteryForegroundView> getRenderer(@androidx.annotation.NonNull UiMode.LayoutMode layoutMode) {
        // CARD and NORMAL get their own constants; every other mode uses SIMPLE.
        if (layoutMode == UiMode.LayoutMode.CARD) {
            return InternalMode.CARD;
        }
        if (layoutMode == UiMode.LayoutMode.NORMAL) {
            return InternalMode.NORMAL;
        }
        return InternalMode.SIMPLE;
    }

    private enum InternalMode implements MessageInnerView.InnerRenderer<ModelLotteryForegroundView> {
        NORMAL{
            @Override
            public int layout(@androidx.annotation.NonNull ModelLotteryForegroundView view, @androidx.annotation.NonNull UiMode.LayoutMode mode, int y) {
                // When no lottery view exists, the overlay keeps its old size and position and 0
                // is returned.
                ModelLotteryView modelLotteryView = view.binder.getInnerView(ModelLotteryView.class);
                if (modelLotteryView != null) {
                    view.setSize(modelLotteryView.width(), modelLotteryView.height());
                    view.offset(modelLotteryView.left(),modelLotteryView.top());
                    return modelLotteryView.top();
                }
                return 0;
            }
        },
        SIMPLE{
            @Override
            public int layout(@androidx.annotation.NonNull ModelLotteryForegroundView view, @androidx.annotation.NonNull UiMode.LayoutMode mode, int y) {
                // Below the status view and the back view's top plus 4dp when the avatar shows,
                // otherwise at a plain 4dp.
                int top = view.binder.canShowAvatar() ? view.binder.getStatusView().height() + view.binder.getBackView().getRect().top + (int) BaseLayout.getDp4() : (int) BaseLayout.getDp4();
                // SIMPLE needs a ModelLotteryView, because the lookup result is used without a
                // null check.
                Rect target = view.binder.getInnerView(ModelLotteryView.class).getRect();
                view.setPosition(target.left, top);
                view.setSize(target.width(), target.height());
                return 0;
            }
        },
        CARD{
            @Override
            public int layout(@androidx.annotation.NonNull ModelLotteryForegroundView view, @androidx.annotation.NonNull UiMode.LayoutMode mode, int y) {
                // Positioned at the origin. The empty draw override below means CARD paints
                // nothing.
                view.offset(0,0);
                return 0;
            }

            @Override
            public void draw(@androidx.annotation.NonNull Canvas canvas, @androidx.annotation.NonNull ModelLotteryForegroundView view, @androidx.annotation.NonNull UiMode.LayoutMode mode) {

            }
        };

        @Override
        public Pair<Integer, Integer> measure(@androidx.annotation.NonNull ModelLotteryForegroundView view, @androidx.annotation.NonNull UiMode.LayoutMode mode) {
            // The overlay takes no space during measurement; its size comes only from layout.
            return Pair.create(0, 0);
        }

        @Override
        public int paddingTop(@androidx.annotation.NonNull ModelLotteryForegroundView view, @androidx.annotation.NonNull UiMode.LayoutMode mode) {
            return 0;
        }

        @Override
        public int paddingBottom(@androidx.annotation.NonNull ModelLotteryForegroundView view, @androidx.annotation.NonNull UiMode.LayoutMode mode) {
            return 0;
        }

        @Override
        public void draw(@androidx.annotation.NonNull Canvas canvas, @androidx.annotation.NonNull ModelLotteryForegroundView view, @androidx.annotation.NonNull UiMode.LayoutMode mode) {
            // Used by NORMAL and SIMPLE, which do not override draw.
            view.background.setBounds(view.rect);
            view.background.setCornerRadius(BaseLayout.getDp18());
            view.background.draw(canvas);
        }

    }
}
