/*
 * Base class for the parts of a message row. Each part belongs to a ViewBinder and is measured,
 * laid out and drawn through the InnerRenderer that its subclass returns for a layout mode. The
 * bind, attach, detach and unbind hooks manage three shared pieces: the reaction listener on the
 * message's ReactionObject, a SpoilerOverlay over the content layout, and animated emoji handles
 * for the emoji layout. The last two are switched on by subclass flags. The class also computes
 * paddings that leave room for the trailing mark and reactions, resolves resources and colours
 * through the current activity or the application, and applies and clears search highlight spans
 * on the text layout.
 */
package com.im.chat.chatwindow.list.modelview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.zenlenix.BaseActivity;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.controller.reaction.ReactionObject;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.helper.SpoilerOverlay;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.union.media.RoundedShadowDrawable;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.panels.ChatCenterPanel;
import com.im.chat.chatwindow.widgets.panels.ChatMainView;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.emot.widget.emoji.EmojiSpan;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.activity.BaseUI;
import com.im.common.spoilers.Spoiler;
import com.im.common.string.StringUtils2;
import com.im.main.CurrentUser;
import com.im.search.chat.ChatSearchManager;
import com.im.search.chat.SearchResultBuckets;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.appearance.AppearanceManager;
import com.lorrotor.components.ScalarView;
import com.lorrotor.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

import javax.annotation.Nullable;

/**
 * ModelView是ViewBinder的组成单元，它表示ViewBinder的各个部分或者ViewBinder本身的一个视图
 */
public abstract class MessageInnerView extends ScalarView implements ReactionObject.UpdateListener {
    /**
     * The owning binder: every invalidate, relayout and attached check goes through it, and
     * setBinder can replace it.
     */
    @NonNull
    protected ViewBinder binder;
    /**
     * Fixed at construction; onReactionUpdate passes it as the theme type when it decides whether
     * to refresh the discussion view.
     */
    protected final int position;


    // 高亮
    private List<BackgroundColorSpan> highlightSpans;

    // 表情图
    protected EmojiSpan.AnimatedEmojiHandle emojiHolder;
    /**
     * Seven paints shared by every instance; the flag 1 is Paint.ANTI_ALIAS_FLAG.
     */
    public static final TextPaint[] textPaints = new TextPaint[] { new TextPaint(1), new TextPaint(1), new TextPaint(1), new TextPaint(1), new TextPaint(1), new TextPaint(1), new TextPaint(1) };
    public static final TextPaint textPaint = new TextPaint(1);

    public List<Spoiler> spoilers;
    /**
     * Spoilers that the overlay's invalidate moves out of activeSpoilers; it is handed to
     * collectSpoilers along with activeSpoilers for the rebuild.
     */
    private Stack<Spoiler> spoilerStack;
    /**
     * The spoiler overlay built in the constructor; hasSelectableText treats the text as not
     * selectable while it animates.
     */
    private SpoilerOverlay reactionHelper;
    /**
     * Only stored here and exposed through the getter and setter.
     */
    private boolean selectionActive;
    protected static RoundedShadowDrawable roundedShadow = new RoundedShadowDrawable();

    public MessageInnerView(@NonNull final ViewBinder viewBinder, int position) {
        super();
        // A null binder fails here at construction and not at the first invalidate.
        binder = Objects.requireNonNull(viewBinder);
        this.position = position;
        // Every view has the overlay: the rows that keep hasReactionHelper false (the action rows)
        // draw their text through it too. hasReactionHelper decides only whether it is bound to
        // the content layout.
        this.reactionHelper = new SpoilerOverlay() {
            @Override
            public void invalidate() {
                // Active spoilers are moved back into spoilerStack so Spoiler.collectSpoilers can
                // rebuild activeSpoilers from the current content layout. The rebuild only
                // runs when the overlay is not animating and the binder is attached; otherwise
                // activeSpoilers is left empty and the view is only redrawn. spoilerStack is
                // assigned after this overlay is created, so invalidate must not run while the
                // overlay is being constructed.
                if (activeSpoilers == null) return;
                spoilerStack.addAll(activeSpoilers);
                activeSpoilers.clear();
                if (!animating && isAttachedToWindow2()) {
                    Layout layout = getContentLayout();
                    if (layout != null) {
                        // Only spannable text can carry spoiler spans, so plain text leaves
                        // activeSpoilers empty.
                        if (getContentLayout().getText() instanceof Spannable) {
                            Spoiler.collectSpoilers(viewBinder.getTopView(), layout, spoilerStack, activeSpoilers);
                        }
                    }
                    invalidateView();
                } else {
                    invalidateView();
                }
            }
        };
        this.spoilers = new ArrayList<>();
        this.spoilerStack = new Stack<>();
    }

    @NonNull
    public static TextLayoutBuilder newTextLayoutBuilder() {
        // Every builder has no extra line spacing and no font padding. From API 23 the break
        // strategy is also set to 1, which is Layout.BREAK_STRATEGY_HIGH_QUALITY; older levels
        // lack that setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new TextLayoutBuilder().setTextSpacingMultiplier(1.0F).setTextSpacingExtra(0.0F).setIncludeFontPadding(false).setBreakStrategy(1);
        } else {
            return new TextLayoutBuilder().setTextSpacingMultiplier(1.0F).setTextSpacingExtra(0.0F).setIncludeFontPadding(false);
        }
    }

    public void setBinder(@NonNull MessageItemModel MessageItemModel) {
        // Later calls to invalidate, relayout and reactions use the new model.
        this.binder = MessageItemModel;
    }

    // ---------------------------- 重写方法 -----------------------------
    public boolean supportsOriginType(@NonNull UiMode.OriginType type) {
        // Default: every origin type is supported.
        return true;
    }

    public boolean allowsOriginType(@NonNull UiMode.OriginType type) {
        // Default: no origin type is allowed.
        return false;
    }

    public void onBinderChanged(MessageItemModel MessageItemModel) {

    }

    public boolean containsTouch(MotionEvent event) {
        // A hit counts only inside a message cell hosted by a BaseUI context. The event
        // coordinates are truncated to ints and tested against this part's rect, so they must be
        // in the cell's coordinate space.
        if (getMessageCell() != null && getMessageCell().getContext() instanceof BaseUI) {
            return getRect().contains((int) event.getX(), (int) event.getY());
        }
        return false;
    }

    // ---------------------------- 界面事件 -----------------------------
    public boolean onInnerTouch(MessageItemModel MessageItemModel, MotionEvent event) {
        return false;
    }

    @CallSuper
    public void onBindView(@NonNull View self) {
        // The reaction listener is bound first, then the overlay and the emoji handle. Last,
        // background spans left on the text layout are removed, so highlights from an earlier bind
        // do not carry over. Overrides must call super.
        bindReaction();
        if (hasReactionHelper()) {
            reactionHelper.bind(self, getContentLayout());
        }
        if (hasEmojiSupport()) {
            setupEmoji(self);
        }

        if (getTextLayout() != null && getTextLayout().getText() instanceof Spannable) {
            clearHighlights((Spannable) getTextLayout().getText());
        }
    }

    @CallSuper
    public void onAttachViews(@NonNull View self) {
        // The overlay is bound again, and each animated emoji's manager is attached again; the
        // items come from the handle obtained in onBindView, so with no handle nothing is
        // attached.
        if (hasReactionHelper()) {
            reactionHelper.bind(self, getContentLayout());
        }
        if (hasEmojiSupport() && emojiHolder != null && emojiHolder.items != null) {
            for (EmojiSpan.EmojiItem span : emojiHolder.items) {
                if (span.manager != null) {
                    span.manager.attach(self);
                }
            }
        }
    }

    @CallSuper
    public void onDetachView(@NonNull View self) {
        // Mirror of onAttachViews: the emoji handle is kept, so a later attach can restore it.
        if (hasReactionHelper()) {
            reactionHelper.detach(self);
        }
        if (hasEmojiSupport() && emojiHolder != null && emojiHolder.items != null) {
            for (EmojiSpan.EmojiItem span : emojiHolder.items) {
                if (span.manager != null) {
                    span.manager.detach(self);
                }
            }
        }
    }

    @CallSuper
    public void onUnbindView(@NonNull View self) {
        // Unlike detach, unbinding also removes the reaction listener and releases the emoji
        // handle.
        unbindReaction();
        if (hasReactionHelper()) {
            reactionHelper.detach(self);
        }
        if (hasEmojiSupport()) {
            EmojiSpan.releaseHandle(self, emojiHolder);
        }
    }

    protected boolean hasReactionHelper() {
        // Off by default; true makes the lifecycle hooks bind the spoiler overlay and allows
        // hasSelectableText to return true.
        return false;
    }

    protected boolean hasEmojiSupport() {
        // Off by default; true makes the hooks obtain, attach, detach and release emoji handles.
        return false;
    }

    @androidx.annotation.Nullable
    public final ChatMessageCell getMessageCell() {
        if (getTopView() instanceof ChatMessageCell) {
            return (ChatMessageCell) getTopView();
        }
        return null;
    }

    @androidx.annotation.Nullable
    public final ChatListView getChatListView() {
        return (getMessageCell() != null && getMessageCell().getParent() instanceof ChatListView) ? ((ChatListView) getMessageCell().getParent()) : null;
    }

    @androidx.annotation.Nullable
    public final ChatMainView getMainView2() {
        return getChatListView() == null ? null : getChatListView().getMainView();
    }

    @androidx.annotation.Nullable
    public final FragmentActivity getFragmentActivity() {
        return (getContext3() instanceof FragmentActivity) ? (FragmentActivity) getContext3() : null;
    }

    @androidx.annotation.Nullable
    public final Conversation getConversation3() {
        if (getMessageCell() == null) {
            return null;
        }
        // The cell may sit directly in the center panel, or in a ChatListView whose parent is read
        // as the center panel.
        if (getMessageCell().getParent() instanceof ChatCenterPanel) {
            return ((ChatCenterPanel) getMessageCell().getParent()).getConversation();
        } else if (getMessageCell().getParent() instanceof ChatListView) {
            return ((ChatCenterPanel) ((ChatListView) getMessageCell().getParent()).getParent()).getConversation();
        }
        return null;
    }

    @androidx.annotation.Nullable
    public final Context getContext3() {
        return getTopView() == null ? null : getTopView().getContext();
    }

    protected void setupEmoji(@NonNull View topView) {
        // The current handle is passed in, and the returned handle replaces it.
        emojiHolder = EmojiSpan.obtainHandle(0, topView, false, emojiHolder, getEmojiLayout());
    }

    @Override
    public void onReactionUpdate() {
        // With no reaction view yet, the binder builds one through reaction(). If the view now has
        // no reactions it is removed, every inner part refreshes and a relayout follows. Otherwise
        // the view updates in place.
        ModelReactionView reaction = binder.getReactionView();
        if (reaction == null) {
            binder.reaction();
        } else {
            if (reaction.hasNoReactions()) {
                binder.setReactionView(null);
                for (MessageInnerView mv2 : binder.getInners()) {
                    mv2.refreshContent();
                }
                requestRelayout();
            } else {
                reaction.onReactionUpdate();
            }
        }
        // Unless position is a custom theme, the discussion view is refreshed as well.
        if (!ChatThemeUtils.isCustomTheme(position) && binder.getDiscussView() != null) {
            binder.getDiscussView().refreshContent();
        }
        requestRelayout();
    }

    @Override
    public void onReactionDeleted() {

    }

    public void bindReaction() {
        // When the message cannot show reactions, the binder's reaction object and view are
        // cleared instead.
        if (binder.canShowReaction()) {
            ReactionObject reactionObject = binder.getReaction();
            ReactionObject reactionObject2 = Depot.getRc(binder.getAccountId()).getReaction(binder.getContent().getServerDialogId(), binder.getValidReactionMsgId());
            // For a successfully sent message, the cached object is swapped for the store's
            // current one for this dialog and reaction message id.
            if (binder.isSuccess() && reactionObject != reactionObject2) {
                binder.setReactionObject(reactionObject2);
                reactionObject = reactionObject2;
            }
            if (reactionObject == null) {
                return;
            }
            // Only the binder's first inner part registers as listener. Other parts return here,
            // so each message gets at most one registration from this path.
            if (this == binder.firstInner()) {
                // An object with a positive last update time but no view yet gets its view built
                // at bind time instead of waiting for the next update.
                if (binder.getReactionView() == null && reactionObject.getLastUpdateTime() > 0) {
                    onReactionUpdate();
                }
                if (!(binder.getMediaGroupView() == null)) {
                    // In a media group only the first binder registers, and it clears the object's
                    // earlier listeners first.
                    if (binder == binder.getMediaGroupView().getBinders().get(0)) {
                        reactionObject.clearListener();
                        reactionObject.addListener(this);
                    }
                } else {
                    reactionObject.addListener(this);
                }
            } else {
                return;
            }
        } else {
            binder.clearReactionObject();
            binder.setReactionView(null);
        }
    }

    public void unbindReaction() {
        // Removes this part from the binder's current reaction object; bindReaction adds it only
        // when it is the first inner part.
        if (binder.getReaction() != null) {
            binder.getReaction().removeListener(this);
        }
    }

    @NonNull
    public Pair<Integer, Integer> measureTextPadding(@NonNull Layout tl) {
        int lineCount = tl.getLineCount();
        Integer zero = 0;
        if (1 == lineCount) {
            // One line: the first value is 0 when the line width plus getDp12, the trailing width
            // and two more getDp12 is below width(). Example with getDp12 at 12px and a 40px
            // trailing width: a 150px line in a 250px view gives 150+12+40+24=226<250, so (0,
            // getDp8). Otherwise the first value becomes getDp12.
            if (tl.getLineWidth(0) + BaseLayout.getDp12() + BaseLayout.getTrailingWidth() + BaseLayout.getDp12() * 2 < width()) {
                return Pair.create(zero, BaseLayout.getDp8());
            }
            return Pair.create(BaseLayout.getDp12(), BaseLayout.getDp8());
        }
        // 多行时，首行能放下置顶标记则不额外偏移
        if (binder.getPinView() != null && tl.getLineWidth(0) + binder.getPinView().width() + BaseLayout.getDp12() * 2 < width()) {
            return Pair.create(zero, zero);
        }
        // Several lines, with no pin view or one that does not fit beside the first line: the
        // first value is the leading offset and the second is 0.
        return Pair.create(BaseLayout.getLeadingOffset(), zero);
    }

    @NonNull
    public Pair<Integer, Integer> measureReactionPadding(@NonNull Layout tl, boolean hasCheckBox, int textOffset, int reactionTopOffset, int themeType) {
        // For non-custom themes, textOffset first grows by getDp22 plus getDp18.
        if (!ChatThemeUtils.isCustomTheme(themeType)) {
            textOffset += BaseLayout.getDp22() + BaseLayout.getDp18();
        }
        int padding = BaseLayout.getDp12();
        int lineCount = tl.getLineCount();
        if (lineCount == 1) {
            // Room on one line is dpMax(hasCheckBox) minus textOffset, 12dp padding and 16dp.
            // Example at 1px per dp with dpMax 300 and textOffset 0: room 272, so a 200px line
            // gives (28, 0).
            int maxLineWidth = getLayoutMode().dpMax(hasCheckBox) - textOffset - padding - BaseLayout.getDp8() * 2;
            int textWidth = (int) tl.getLineWidth(0);
            int left = 0, top = 0;
            if (textWidth <= maxLineWidth) {
                left = textOffset + padding + BaseLayout.getDp8() * 2;
                return Pair.create(left, top);
            } else {
                // A line that is too wide gets left = min(24dp, dpMax − textWidth), and top moves
                // down by reactionTopOffset only when there is no reaction view or it has no
                // items.
                left = Math.min(padding * 2, getLayoutMode().dpMax(hasCheckBox) - textWidth);
                ModelReactionView reaction = binder.getReactionView();
                if (reaction == null || reaction.getItemCount() == 0) {
                    top += reactionTopOffset;
                }
                return Pair.create(left, top);
            }
        } else if (lineCount > 1) {
            // The dp8 terms cancel, so the limit is the layout width minus textOffset. If the last
            // line reaches it, the reactions move down by dp2 plus reactionTopOffset.
            int dp = tl.getWidth() + BaseLayout.getDp8() - textOffset - BaseLayout.getDp8();
            if (tl.getLineWidth(lineCount - 1) < dp) {
                return Pair.create(padding * 2, 0);
            } else {
                return Pair.create(padding * 2, BaseLayout.getDp2() + reactionTopOffset);
            }
        } else {
            // A layout with no lines gets getDp38 for both values.
            return Pair.create(BaseLayout.getDp38(), BaseLayout.getDp38());
        }
    }

    public boolean hasSelectableText() {
        // Text is selectable only with the overlay enabled, a non-empty content layout and no
        // spoiler animation running.
        return hasReactionHelper() && getContentLayout() != null && !TextUtils.isEmpty(getContentLayout().getText()) && !reactionHelper.animating;
    }

    protected SpoilerOverlay getReactionHelper() {
        return reactionHelper;
    }

    @Nullable
    ChatSearchManager getSearchHelper2() {
        return getMessageCell() != null ? getMessageCell().getSearchHelper() : null;
    }

    public String getLocalizedString(@StringRes int resId) {
        // Resolves through the current BaseActivity instance when one is set, and through the
        // application's resources otherwise.
        AppCompatActivity globalActivity = BaseActivity.instance;
        if (globalActivity == null) {
            return ApplicationUtil.getResources2().getString(resId);
        } else {
            return globalActivity.getResources().getString(resId);
        }
    }

    @NonNull
    public Drawable getDrawable2(@DrawableRes int resId) {
        return ChatThemeUtils.getDrawable(resId);
    }

    public String getFormattedString(@StringRes int resId, Object... resArgs) {
        AppCompatActivity globalActivity = BaseActivity.instance;
        if (globalActivity == null) {
            return ApplicationUtil.getResources2().getString(resId, resArgs);
        } else {
            return globalActivity.getResources().getString(resId, resArgs);
        }
    }

    public String getQuantityString2(@PluralsRes int id, int quantity) {
        AppCompatActivity globalActivity = BaseActivity.instance;
        if (globalActivity == null) {
            // The quantity also fills the first format argument: 5 both picks the plural form and
            // puts 5 in the text.
            return ApplicationUtil.getResources2().getQuantityString(id, quantity, quantity);
        } else {
            return globalActivity.getResources().getQuantityString(id, quantity, quantity);
        }
    }

    // ---------------------------- 渲染 -----------------------------
    @NonNull
    public final Pair<Integer, Integer> measureWithMode(@NonNull UiMode.LayoutMode mode) {
        // Measure, layout and draw all go through the renderer for the given mode, so one part can
        // render differently per mode; these entry points are final.
        return getRenderer(mode).measure(this, mode);
    }

    public final int layoutWithMode(@NonNull UiMode.LayoutMode mode, int width) {
        return getRenderer(mode).layout(this, mode, width);
    }

    public final void drawInner(@NonNull UiMode.LayoutMode mode, Canvas canvas) {
        getRenderer(mode).draw(canvas, this, mode);
    }

    @NonNull
    protected abstract <T extends MessageInnerView> InnerRenderer<T> getRenderer(@NonNull UiMode.LayoutMode mode);

    public void onDrawBitmap(Canvas canvas, Bitmap bitmap) {

    }

    /**
     * Per-mode strategy for one part type; the padding methods are also read from outside, as
     * ListMenuDialog adds paddingTop to offsetY to find where text starts.
     */
    public interface InnerRenderer<T extends MessageInnerView> {

        /**
         * 测量modelView的宽高。
         */
        @NonNull
        Pair<Integer, Integer> measure(@NonNull T modelView, @NonNull UiMode.LayoutMode mode);

        /**
         * 给modelView分配空间。
         */
        int layout(@NonNull T modelView, @NonNull UiMode.LayoutMode mode, int top);

        /**
         * 绘制
         */
        void draw(@NonNull Canvas canvas, @NonNull T modelView, @NonNull UiMode.LayoutMode mode);

        /**
         * 底部距离View的底部的间隔
         */
        int paddingBottom(@NonNull T modelView, @NonNull UiMode.LayoutMode mode);

        /**
         * 顶部距离View的顶部的间隔
         */
        int paddingTop(@NonNull T modelView, @NonNull UiMode.LayoutMode mode);
    }

    @UiThread
    public void invalidateView() {
        // Every redraw and relayout request is delegated to the binder, which also supplies the
        // top view.
        binder.invalidate();
    }

    public void invalidateDelayed(long delay) {
        binder.postInvalidateDelayed(delay);
    }

    public void requestRelayout() {
        binder.requestLayout();
    }

    public boolean isAttachedToWindow2() {
        return binder.isAttachToWindow();
    }

    @androidx.annotation.Nullable
    public View getTopView() {
        return binder.getTopView();
    }


    @CallSuper
    public void refreshContent() {
        // Relayout is requested before the redraw, and overrides must call super so both still
        // happen.
        requestRelayout();
        invalidateView();
    }

    public final boolean requestParentLayout() {
        // Returns false when there is no top view or its parent is not a View, e.g. when the
        // parent is the window's root.
        if (getTopView() != null && getTopView().getParent() instanceof View) {
            getTopView().getParent().requestLayout();
            ((View) getTopView().getParent()).invalidate();
            return true;
        }
        return false;
    }

    @ColorInt
    public int getColor2(@ColorRes int color) {
        // Uses the current activity when set, otherwise the application context.
        Context context = BaseActivity.instance;
        if (context == null) {
            context = ApplicationUtil.getContext();
        }
        return ContextCompat.getColor(context, color);
    }

    @ColorInt
    public int getScreenshotBackgroundColor() {
        // Cells supply their own screenshot background; any other top view, or none, gets
        // color_ffffffff_ff333333.
        return !(getTopView() instanceof ChatMessageCell) ? getColor2(R.color.color_ffffffff_ff333333) : ((ChatMessageCell) getTopView()).getScreenShotBackColor();
    }

    public void onModeChanged(@NonNull UiMode.LayoutMode mode) {

    }

    /**
     * Widens the view to at least maxWidth (the bubble's width in layout passes); it never shrinks.
     */
    public void updateMaxWidth(int maxWidth) {
        // Example: width 120 with maxWidth 100 keeps 120, while maxWidth 180 moves the right edge
        // to left plus 180.
        rect.set(rect.left, rect.top, rect.left + Math.max(maxWidth, width()), rect.bottom);
    }

    public float[] applyBottomRadii(float[] radii) {
        // The radius is the user's message corner setting in px, capped at getDp4. It overwrites
        // indices 4 to 7 of the eight-value array (the bottom-right and bottom-left x/y pairs, as
        // in Path.addRoundRect) only when an inline keyboard view exists; the array is changed in
        // place and returned.
        int range = Math.min(AppearanceHelper.getMessageCornersPx(AppearanceManager.getInstance(CurrentUser.getUserId()).getChatMessageCorners()), BaseLayout.getDp4());
        if (binder.getInineKeyboardView() != null) {
            for (int i = 4; i < 8; i++) {
                radii[i] = range;
            }
        }
        return radii;
    }


    public Layout getTextLayout() {
        // Subclasses return their layouts: the text layout is what search highlighting works on,
        // the content layout feeds the spoiler overlay and selection, and the emoji layout feeds
        // the emoji handle. All are null here, which turns those features off.
        return null;
    }

    public Layout getContentLayout() {
        return null;
    }

    public Layout getEmojiLayout() {
        return null;
    }

    public EmojiSpan.AnimatedEmojiHandle getEmojiHolder() {
        return emojiHolder;
    }

    @NonNull
    public UiMode.LayoutMode getLayoutMode() {
        return UiMode.layoutMode(binder);
    }

    public boolean onInnerClick(MessageItemModel MessageItemModel, MotionEvent event) {
        return false;
    }

    public boolean isOuterType(@NonNull ViewBinder.OuterType type) {
        // Both type checks compare getTypeApply by identity.
        return getTypeApply() == type;
    }

    public boolean isInnerType(@NonNull ViewBinder.InnerType type) {
        return getTypeApply() == type;
    }

    @NonNull
    public ViewBinder.OuterType getOuterType() {
        ViewBinder.TypeApply type = getTypeApply();
        // checkArgument rejects an apply of the other kind before the cast.
        Utilities.checkArgument(type instanceof ViewBinder.OuterType, "the apply is not outer type.");
        return castApply(ViewBinder.OuterType.class, type);
    }

    @NonNull
    public ViewBinder.InnerType getInnerType() {
        ViewBinder.TypeApply type = getTypeApply();
        Utilities.checkArgument(type instanceof ViewBinder.InnerType, "the apply is not inner type.");
        return castApply(ViewBinder.InnerType.class, type);
    }

    private <T extends ViewBinder.TypeApply> T castApply(@NonNull Class<T> clazz, ViewBinder.TypeApply type) {
        return clazz.cast(type);
    }

    @NonNull
    public abstract ViewBinder.TypeApply getTypeApply();

    @NonNull
    public ViewBinder getBinder() {
        return binder;
    }

    // ---------------------------- 这里是消息绑定数据 实现方法 -----------------------------
    public void bindMessage(DefaultImplMessage message) {

    }

    public final void highlightSearchResult(@NonNull DefaultImplMessage message, boolean highlight) {
        // Works only with a top view and a spannable text layout. Without a search helper (no
        // cell, or the cell has none) highlights are cleared. Otherwise buildSearchResult produces
        // the result and applyHighlights consumes it, both through Utilities.exchange.
        if (getTopView() != null && getTextLayout() != null && getTextLayout().getText() instanceof Spannable) {
            ChatSearchManager helper = getSearchHelper2();
            if (helper == null) {
                clearHighlights((Spannable) getTextLayout().getText());
                invalidateView();
            } else {
                MessageInnerView self = this;
                Utilities.exchange(() -> self.buildSearchResult(helper, message), (result) -> self.applyHighlights(highlight, result));
            }
        }
    }

    @Nullable
    private SearchResultBuckets buildSearchResult(ChatSearchManager helper, DefaultImplMessage message) {
        SearchResultBuckets result = helper.matchHighlights(message);
        // For combined messages, keyword ranges found in the shown text are added as content
        // ranges, in a new bucket when the helper matched nothing.
        if (message.getMsgTypeEnum() == MsgTypeEnum.combined) {
            if (result == null) {
                result = new SearchResultBuckets();
            }
            result.setContentRanges(StringUtils2.findKeywordRanges(helper.getKeyword(), getTextLayout().getText().toString(), null));
        }
        return result;
    }

    private void applyHighlights(boolean highlight, @Nullable SearchResultBuckets result) {
        // A null or empty result clears every highlight. highlight true clears old spans before
        // painting, so false adds to the existing ones. The range set follows the inner type: TEXT
        // uses name and remark ranges, FILE and MUSIC phone ranges, LOCATION email ranges, POLL
        // section ranges plus poll groups, COMBINED content ranges; LOTTERY and other types paint
        // none.
        if (result != null && result.hasResults()) {
            if (highlight) {
                clearHighlights((Spannable) getTextLayout().getText());
            }
            if (isInnerType(ViewBinder.InnerType.TEXT)) {
                highlightRanges(result.getNameRanges());
                highlightRanges(result.getRemarkRanges());
            } else if (!isInnerType(ViewBinder.InnerType.FILE) && !isInnerType(ViewBinder.InnerType.MUSIC)) {
                if (isInnerType(ViewBinder.InnerType.LOCATION)) {
                    highlightRanges(result.getEmailRanges());
                } else if (isInnerType(ViewBinder.InnerType.POLL)) {
                    highlightRanges(result.getSectionRanges());
                    ModelPollView pollView = binder.getInnerView(ModelPollView.class);
                    if (pollView != null) {
                        pollView.highlightSearchGroups(result.getGroups());
                    }
                } else if (!isInnerType(ViewBinder.InnerType.LOTTERY)) {
                    if (isInnerType(ViewBinder.InnerType.COMBINED)) {
                        highlightRanges(result.getContentRanges());
                    }
                }
            } else {
                highlightRanges(result.getPhoneRanges());
            }
        } else {
            clearHighlights((Spannable) getTextLayout().getText());
        }
        invalidateView();
    }

    public boolean isSelectionActive() {
        return this.selectionActive;
    }

    public void setSelectionActive(boolean selectionActive) {
        this.selectionActive = selectionActive;
    }

    // 设置高亮
    private void highlightRanges(List<Pair2<Integer, Integer>> ranges) {
        // Each range is a start and a length; a range that starts or ends past the text is
        // skipped. Example with text length 10: (8, 3) ends at 11 and is skipped, while (2, 3)
        // covers 2 to 5. Each added span is recorded so clearHighlights can remove exactly these.
        // Emoji in the range get the same colour. An exception is logged, and the ranges after it
        // are not applied.
        if (ranges == null || ranges.isEmpty()) {
            return;
        }
        Spannable s = (Spannable) getTextLayout().getText();
        if (s == null || s.length() <= 0) {
            return;
        }
        if (highlightSpans == null) {
            highlightSpans = new ArrayList<>();
        }
        try {
            for (Pair2<Integer, Integer> range : ranges) {
                if (range.first > s.length() || range.first + range.second > s.length()) {
                    continue;
                }
                BackgroundColorSpan span = new BackgroundColorSpan(getColor2(R.color.color_ffffe000_ffdda023));
                highlightSpans.add(span);
                s.setSpan(span, range.first, range.first + range.second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                updateEmojiHighlight(s, range.first, range.first + range.second, true);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    protected final void updateEmojiHighlight(@NonNull Spannable spannable, int start, int end, boolean highlighted) {
        // Each EmojiRenderSpan overlapping the range is told to highlight with the search colour,
        // or to reset.
        for (EmojiUtils2.EmojiRenderSpan span : spannable.getSpans(start, end, EmojiUtils2.EmojiRenderSpan.class)) {
            if (span != null) {
                span.setHighlight(highlighted, getColor2(R.color.color_ffffe000_ffdda023));
            }
        }
    }

    @UiThread
    public void clearHighlights(@NonNull Spannable s) {
        // With no tracked spans, every BackgroundColorSpan on the text is removed, including ones
        // this part did not add. Otherwise only the tracked spans go and the list is dropped.
        // Emoji tint is reset over each span's range before removal, because a removed span no
        // longer reports its start and end.
        if (highlightSpans == null || highlightSpans.isEmpty()) {
            for (BackgroundColorSpan span : s.getSpans(0, s.length(), BackgroundColorSpan.class)) {
                updateEmojiHighlight(s, s.getSpanStart(span), s.getSpanEnd(span), false);
                s.removeSpan(span);
            }
        } else {
            for (BackgroundColorSpan span : highlightSpans) {
                updateEmojiHighlight(s, s.getSpanStart(span), s.getSpanEnd(span), false);
                s.removeSpan(span);
            }
            highlightSpans.clear();
            highlightSpans = null;
        }
    }
}
