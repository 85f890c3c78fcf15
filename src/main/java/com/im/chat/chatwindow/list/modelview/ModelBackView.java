/*
 * Draws the background bubble behind a chat message's inner views and positions it, picking a
 * NORMAL, SIMPLE or CARD renderer from the layout mode. The drawable is created once in the
 * constructor. It is either a lottery image resource or a GradientDrawable with a thin
 * mask-colored stroke. Each draw call rewrites its bounds, corner radii, stroke and colors before
 * drawing. The colors chosen in draw are kept in gradientColors, so adjustTopView can compare them
 * with the gradient at the message's current position and ask for a redraw only on change.
 * updateBackColor stores a back color on the binder at construction and on every bind, and the
 * NORMAL draw path passes that value to the theme helper.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;

import com.im.R;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.UiMode.LayoutMode;
import com.im.chat.chatwindow.controller.message.UiMode.OriginType;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.controller.message.ViewBinder.TypeApply;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.lorrotor.components.ScalarView;

public class ModelBackView extends MessageInnerView{
    /**
     * Reused for every draw, and each draw overwrites its bounds and styling. Radius, stroke and
     * color calls apply only when it is a GradientDrawable; an image resource only receives
     * bounds.
     */
    private final Drawable backDrawable;
    /**
     * The start and end colors last applied by a draw, and null until a draw sets them. A pair of
     * two zeros means no gradient: draw then gives the stroke color 0, and getGradientStartColor
     * returns white.
     */
    private int[] gradientColors;
    
    /**
     * The renderers hold no state. All three share zero measure and zero padding, so the
     * background takes no space of its own; it only positions itself and paints behind the other
     * inners.
     */
    private enum InternalMode implements InnerRenderer<ModelBackView> {
        NORMAL() {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelBackView view, @NonNull LayoutMode layoutMode) {
                // Centered and link messages get no bubble. Without a top view there is no parent
                // height for the clipping math below.
                if (view.binder.isDirectCenter() || view.binder.isForLink() || view.getTopView() == null) {
                    return;
                }
                View topView = view.getTopView();
                if (topView.getParent() == null) {
                    return;
                }
                int parentHeight = ((View) topView.getParent()).getMeasuredHeight();
                // Lower edge of the bubble in the parent's coordinates: the item's bottom less the
                // group's bottom gap, reduced further by excludeHeight further down.
                int minLeft = topView.getBottom() - layoutMode.groupBottomY(view.binder.groupingMode());
                // Height of the parts below the bubble that the background does not cover
                int excludeHeight = 0;
                ModelReactionView reactionView = view.binder.getReactionView();
                if (reactionView != null && !reactionView.shouldDrawInsideBubble()) {
                    excludeHeight += reactionView.height();
                }
                ScalarView inineKeyboardView = view.binder.getInineKeyboardView();
                if (inineKeyboardView != null) {
                    excludeHeight += inineKeyboardView.height();
                }
                // Sticker messages with several inners and no quote keep the status row plus 8dp
                // below the background.
                if (view.binder.isTargetType(ViewBinder.InnerType.STICKER) && view.binder.getInners().size() > 1 && view.binder.getQuoteView() == null) {
                    excludeHeight += view.binder.getStatusView().height() + BaseLayout.getDp8();
                }
                minLeft -= excludeHeight;
                Rect rect = view.getRect();
                // Bubbles much taller than the list only draw the visible part
                if (topView.getMeasuredHeight() - excludeHeight > 1.5f * parentHeight && !view.binder.isInProxy()) {
                    // The top edge is on screen or less than 17dp above it. The drawable runs from
                    // the bubble top to 17dp past the parent height, with only the top corners
                    // rounded.
                    if (topView.getTop() > -BaseLayout.getDp17()) {
                        view.backDrawable.setBounds(view.offsetX(), view.offsetY(), view.right(), parentHeight + BaseLayout.getDp17());
                        if (view.backDrawable instanceof GradientDrawable) {
                            ((GradientDrawable) view.backDrawable).setCornerRadii(UiMode.getTopRadii(view.binder.groupingMode()));
                        }
                    } else if (minLeft < BaseLayout.getDp17() + parentHeight && minLeft > BaseLayout.getDp17() * 2) {
                        // -topView.getTop() turns the list's top edge into item coordinates. For
                        // example, an item top of -800 puts the drawable top at 800.
                        view.backDrawable.setBounds(view.offsetX(), -topView.getTop(), view.right(), view.bottom() - excludeHeight);
                        if (view.backDrawable instanceof GradientDrawable) {
                            ((GradientDrawable) view.backDrawable).setCornerRadii(UiMode.getBottomRadii(view.binder.groupingMode(), view.binder.getInineKeyboardView() != null));
                        }
                    } else if (minLeft < BaseLayout.getDp17() * 2) {
                        // The lower edge is within 2x17dp of the list top, so the whole rect less
                        // the excluded height is used with the normal grouped radii.
                        view.backDrawable.setBounds(rect.left, rect.top, rect.right, rect.bottom - excludeHeight);
                        if (view.backDrawable instanceof GradientDrawable) {
                            ((GradientDrawable) view.backDrawable).setCornerRadii(view.applyBottomRadii(UiMode.getRadii(view.binder.groupingMode())));
                        }
                    } else {
                        // Neither edge is near the viewport, so the drawable covers exactly one
                        // parent height from the list top with square corners.
                        view.backDrawable.setBounds(view.offsetX(), -topView.getTop(), view.right(), -topView.getTop() + parentHeight);
                        if (view.backDrawable instanceof GradientDrawable) {
                            ((GradientDrawable) view.backDrawable).setCornerRadius(0);
                        }
                    }
                } else {
                    // Ordinary bubbles use the whole rect less the excluded strip, with the
                    // grouped radii passed through applyBottomRadii.
                    if (view.backDrawable instanceof GradientDrawable) {
                        ((GradientDrawable) view.backDrawable).setCornerRadii(view.applyBottomRadii(UiMode.getRadii(view.binder.groupingMode())));
                    }
                    view.backDrawable.setBounds(rect.left, rect.top, rect.right, rect.bottom - excludeHeight);
                }
                // Receipts and drawable lottery messages use fixed left-to-right color pairs.
                // Every other bubble samples the theme gradient at its vertical position.
                if (view.binder.isTargetType(ViewBinder.InnerType.RECEIPT)) {
                    view.gradientColors = new int[] {-22236, -15836};
                    if (view.backDrawable instanceof GradientDrawable) {
                        ((GradientDrawable) view.backDrawable).setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                        ((GradientDrawable) view.backDrawable).setStroke(BaseLayout.getDp1() >> 1, ChatThemeUtils.getMaskColor());
                    }
                } else if (view.binder.canDrawNormalLottery()) {
                    // For lottery messages the bounds chosen above are replaced by the full rect
                    // with an 18dp radius.
                    view.backDrawable.setBounds(view.getRect());
                    if(view.backDrawable instanceof GradientDrawable) {
                        view.gradientColors = new int[]{-22956, -1018560};
                        ((GradientDrawable) view.backDrawable).setCornerRadius(BaseLayout.getDp18());
                        ((GradientDrawable) view.backDrawable).setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                        ((GradientDrawable) view.backDrawable).setStroke(BaseLayout.getDp1() >> 1, ChatThemeUtils.getMaskColor());
                    }
                } else{
                    // Top and bottom as fractions of the parent height. An item spanning 250 to
                    // 750 in a 1000px list gives 0.25 and 0.75. The values go below 0 or above 1
                    // when the item is partly off screen.
                    float top = topView.getTop() * 1.0f / ((View) topView.getParent()).getMeasuredHeight();
                    float bottom = topView.getBottom() * 1.0f / ((View) topView.getParent()).getMeasuredHeight();
                    view.gradientColors = ChatThemeUtils.getGradientColors(view.binder.getAccountId(), view.binder.getBackColor(), top, bottom);
                    // The stroke width is half of 1dp through the shift; for example, a dp1 of 3px
                    // gives 1px. A zero color pair makes the stroke color 0, and any other pair
                    // uses the mask color.
                    if (view.gradientColors[0] == 0 && view.gradientColors[1] == 0) {
                        if (view.backDrawable instanceof GradientDrawable) {
                            ((GradientDrawable) view.backDrawable).setStroke(BaseLayout.getDp1() >> 1, 0);
                        }
                    } else {
                        if (view.backDrawable instanceof GradientDrawable) {
                            ((GradientDrawable) view.backDrawable).setStroke(BaseLayout.getDp1() >> 1, ChatThemeUtils.getMaskColor());
                        }
                    }
                    if (view.backDrawable instanceof GradientDrawable) {
                        ((GradientDrawable) view.backDrawable).setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                    }
                }
                // Colors are applied after all branches so the array each branch chose is the one
                // used.
                if (view.backDrawable instanceof GradientDrawable) {
                    ((GradientDrawable) view.backDrawable).setColors(view.gradientColors);
                }
                view.backDrawable.draw(canvas);
            }

            @Override
            public int layout(@NonNull ModelBackView view, @NonNull LayoutMode layoutMode, int offsetY) {
                if (view.binder.isDirectCenter() || view.binder.isForLink()) {
                    return 0;
                }
                int offsetX = 0;
                // The incoming offsetY is ignored; the background always starts at the group's top
                // gap.
                offsetY = UiMode.layoutMode(view.binder).groupTopY(view.binder.groupingMode());
                if (view.binder.isDirectLeft()) {
                    // Incoming bubbles start 15dp from the left, plus a 32dp avatar and an 8dp gap
                    // when a head is shown. At 2px per dp that is 30 + 64 + 16 = 110px.
                    offsetX = BaseLayout.getDp15() + (view.binder.hasHead() ? BaseLayout.getDp32() + BaseLayout.getDp8() : 0);
                    view.offset(offsetX, offsetY);
                    return offsetY;
                }
                // Outgoing bubbles are right-aligned 15dp from the binder's edge. In file groups,
                // except self-destroy messages, the mode's maximum width is used, so those bubbles
                // share one left edge. Example: 1080 − 45 − 600 = 435.
                int maxWidth = view.binder.isInFileGroup() && !view.binder.isTargetType(ViewBinder.InnerType.SELF_DESTROY) ?
                    layoutMode.dpMax(view.binder.isForLink()) : view.width();
                offsetX = view.binder.getMeasuredWidth() - BaseLayout.getDp15() - maxWidth;
                view.offset(offsetX, offsetY);
                return offsetY;
            }

           
        },


        SIMPLE() {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelBackView view, @NonNull LayoutMode layoutMode) {
                // In this mode only receipts and lottery messages get a background; all other
                // messages draw nothing.
                if (view.binder.isTargetType(ViewBinder.InnerType.RECEIPT)) {
                    view.gradientColors = new int[] {-22236, -15836};
                    if(view.backDrawable instanceof GradientDrawable) {
                        GradientDrawable gradientDrawable = (GradientDrawable) view.backDrawable;
                        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                        gradientDrawable.setStroke(BaseLayout.getDp1() >> 1, ChatThemeUtils.getMaskColor());
                        int top = 0;
                        // With an avatar shown, the background starts 4dp below the user view.
                        // Otherwise it starts at 0.
                        if (view.binder.canShowAvatar()) {
                            top = view.binder.getUserView().height() + view.getRect().top + BaseLayout.getDp4();
                        }
                        gradientDrawable.setBounds(view.getRect().left, top, view.getRect().right, view.getRect().bottom);
                        gradientDrawable.setCornerRadii(view.applyBottomRadii(UiMode.getRadii(view.binder.groupingMode())));
                        gradientDrawable.setColors(view.gradientColors);
                        gradientDrawable.draw(canvas);
                    }
                } else if (view.binder.canDrawNormalLottery()) {
                    int top = BaseLayout.getDp4();
                    if (view.binder.canShowAvatar()) {
                        top += view.binder.getStatusView().height() + view.getRect().top;
                    }
                    if(view.backDrawable instanceof GradientDrawable) {
                        view.gradientColors = new int[]{-22956, -1018560};
                        GradientDrawable gradientDrawable = (GradientDrawable) view.backDrawable;
                        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                        gradientDrawable.setStroke(BaseLayout.getDp1() >> 1, ChatThemeUtils.getMaskColor());
                        gradientDrawable.setCornerRadius(BaseLayout.getDp18());
                        gradientDrawable.setColors(view.gradientColors);
                    }
                    // A lottery inner supplies the horizontal span and height, shifted down to
                    // start at top.
                    if (view.binder.isTargetType(ViewBinder.InnerType.LOTTERY)) {
                        Rect rect = view.binder.getInnerView(ModelLotteryView.class).getRect();
                        view.backDrawable.setBounds(rect.left, top, rect.right, top + rect.height());
                    } else {
                        view.backDrawable.setBounds(view.getRect());
                    }
                    view.backDrawable.draw(canvas);
                }
            }

            @Override
            public int layout(@NonNull ModelBackView view, @NonNull LayoutMode layoutMode, int offsetY) {
                if (view.binder.isDirectCenter() || view.binder.isForLink()) {
                    return 0;
                }
                offsetY = UiMode.layoutMode(view.binder).groupTopY(view.binder.groupingMode());
                // A fixed left offset that always reserves the 15dp margin, the 32dp avatar and
                // the 8dp gap.
                int offsetX = BaseLayout.getDp15() + BaseLayout.getDp32() + BaseLayout.getDp8();
                view.offset(offsetX, offsetY);
                return offsetY;
            }
        },


        CARD() {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelBackView view, @NonNull LayoutMode layoutMode) {

            }

            @Override
            public int layout(@NonNull ModelBackView view, @NonNull LayoutMode layoutMode, int offsetY) {
                // Card mode neither draws nor moves; the offset is pinned at the origin and layout
                // returns 0.
                view.offset(0, 0);
                return 0;
            }
        };

        @Override
        public @NonNull Pair<Integer, Integer> measure(@NonNull ModelBackView view, @NonNull LayoutMode layoutMode) {
            return Pair.create(0, 0);
        }

        @Override
        public int paddingTop(@NonNull ModelBackView view, @NonNull LayoutMode mode) {
            return 0;
        }

        @Override
        public int paddingBottom(@NonNull ModelBackView view, @NonNull LayoutMode mode) {
            return 0;
        }
    }

    /**
     * The drawable is chosen only here and the field is final, so a lottery message keeps the
     * image picked at construction.
     */
    public ModelBackView(@NonNull MessageItemModel messageItemModel) {
        super(messageItemModel, messageItemModel.getAccountId());
        backDrawable = createBackDrawable();
        updateBackColor();
    }

    @Override
    public boolean supportsOriginType(@NonNull OriginType originType) {
        return originType == OriginType.NORMAL;
    }

    @Override
    public @NonNull TypeApply getTypeApply() {
        return ViewBinder.OuterType.BACK;
    }

    @Override
    protected @NonNull InnerRenderer<ModelBackView> getRenderer(@NonNull LayoutMode layoutMode) {
        // Any mode other than CARD and NORMAL falls back to SIMPLE.
        if (layoutMode == LayoutMode.CARD) {
            return InternalMode.CARD;
        }
        if (layoutMode == LayoutMode.NORMAL) {
            return InternalMode.NORMAL;
        }
        return InternalMode.SIMPLE;
    }

    private Drawable createBackDrawable() {
        // Red-packet lotteries that are still available use an opened or unopened image, depending
        // on participation. Everything else gets a GradientDrawable with a 0.5dp mask-colored
        // stroke.
        if (binder.isLottery() && binder.isRedPacket() && !binder.isLotteryUnavailable()) {
            return getDrawable2(
                binder.showLotteryParticipated() ? R.drawable.lottery_back_opened : R.drawable.lottery_back_unopen);
        }
        int boarder = BaseLayout.getDp05();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(boarder, ChatThemeUtils.getMaskColor());
        return drawable;
    }

    /**
     * White applies to messages made only of a sticker, only of dice or only of emoji text, and to
     * media compositions.
     */
    private boolean isWhiteBackground() {
        if (binder.isOnly(ViewBinder.InnerType.STICKER) || binder.isOnly(ViewBinder.InnerType.DICE)) {
            return true;
        } else if (binder.isOnly(ViewBinder.InnerType.TEXT)) {
            ModelTextView textView = binder.getInnerView(ModelTextView.class);
            if (textView.isEmojiOnly()) {
                return true;
            }
        }
        if (binder.isMediaCompose()) {
            return true;
        }
        return false;
    }

    public void adjustTopView(boolean isCancelAnimation) {
        // Returns at once while an animation is being cancelled.
        if(isCancelAnimation) return;
        View topView = binder.getTopView();
        if (topView != null && topView.getParent() instanceof View) {
            // Under a custom theme, an item taller than the list always redraws, because NORMAL
            // draw clips such bubbles to the visible window.
            if (ChatThemeUtils.isCustomTheme(binder.getAccountId()) && topView.getMeasuredHeight() > ((View) topView.getParent()).getMeasuredHeight()) {
                ViewCompat.postInvalidateOnAnimation(topView);
                return;
            }
            // For outgoing messages under a gradient theme, this recomputes the same position
            // fractions as draw.
            if (ChatThemeUtils.hasGradient(binder.getAccountId()) && binder.isDirectRight()) {
                float top = topView.getTop() * 1.0f / ((View)topView.getParent()).getMeasuredHeight();
                float bottom = topView.getBottom() * 1.0f / ((View)topView.getParent()).getMeasuredHeight();
                int[] temp = ChatThemeUtils.getGradientColors(binder.getAccountId(),binder.getBackColor(),
                    top, bottom);
                // Redraw only when the gradient at the new position differs from the drawn one
                if(gradientColors != null && (temp[0] != gradientColors[0] || temp [1] != gradientColors[1])) {
                    ViewCompat.postInvalidateOnAnimation(topView);
                }
            }
        }
    }

    /**
     * Falls back to a theme color resource before any draw, returns white for the zero pair, and
     * otherwise returns the first gradient color.
     */
    public int getGradientStartColor() {
        if(gradientColors == null) {
            return getColor2(R.color.color_ffffffff_ff333333);
        }else{
            return (gradientColors[0] == 0 && gradientColors[1] == 0) ? Color.WHITE : gradientColors[0];
        }
    }

    /**
     * White takes priority over direction. Incoming or location-only messages store 0 and outgoing
     * ones store 1. Any other message keeps the value it already had.
     */
    public void updateBackColor() {
        if (isWhiteBackground()) {
            binder.setBackColor(Color.WHITE);
        } else if (binder.isDirectLeft() || binder.isOnly(ViewBinder.InnerType.LOCATION)) {
            binder.setBackColor(0);
        } else if (binder.isDirectRight()) {
            binder.setBackColor(1);
        }
    }

    @Override
    public void onBindView(@NonNull View refreshView) {
        super.onBindView(refreshView);
        // Recomputed on every bind so the back color follows the newly bound content.
        updateBackColor();
    }

    @Override
    public int offsetX() {
        // Link messages pin the background's x to 0.
        if(binder.isForLink()) {
            return 0;
        }
        return super.offsetX();
    }


}
