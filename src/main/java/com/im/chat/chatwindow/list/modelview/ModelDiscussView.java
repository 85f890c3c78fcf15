/*
 * Draws the discussion footer of a chat message: a reply count with an icon, an arrow, an optional
 * unread dot, and one preview row per cached reply. updateMode picks one InternalMode constant
 * from the binder's state, and that constant acts as both the renderer (padding, measure, layout,
 * draw) and the updater that rebuilds the count text. Rows come from the binder's message cache:
 * reloadItems rebuilds them all, and a cache listener replaces single rows as entries change.
 * onBindView sets the mode, binds the cache and attaches the rows; onUnbindView undoes this only
 * once the view has left the window. Each pass runs measure before layout and layout before draw,
 * because layout reads the size from measure and draw reads the offsets from layout.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;

import com.zenlenix.utils.KeyboardUtils;
import com.im.R;
import com.im.chat.chatwindow.DiscussionActivity;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.controller.others.ThreadStorage;
import com.im.chat.chatwindow.controller.others.UserListenerNotifier;
import com.im.chat.chatwindow.controller.others.UserObject;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.helper.SpoilerOverlay;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.panels.ChatCenterPanel;
import com.im.chat.discussion.DiscussionChangeSet;
import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.emot.widget.emoji.EmojiSpan;
import com.im.chat.message.imMsgCenter.ChatMsgLoader;
import com.im.common.spoilers.Spoiler;
import com.im.common.util.ChatViewUtilities;
import com.im.common.widget.imageview.AvatarDrawable;
import com.lorrotor.components.ScalarView;
import com.lorrotor.utilities.ImageUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

/**
 * The geometry lives in the inherited rect: measure calls setSize, layout calls offset, and draw
 * reads offsetX(), offsetY(), width() and height(). The current mode supplies all the renderer
 * logic.
 */
public class ModelDiscussView extends MessageInnerView {

    /**
     * Stays null until updateMode first runs; getRenderer calls updateMode on demand so a renderer
     * is always returned.
     */
    private InternalMode mode;
    /**
     * Holds one DiscussItem per entry of the message cache's contents, in the same index order;
     * onCacheChanged replaces items by cache index and relies on that alignment.
     */
    private List<DiscussItem> discussItems = new ArrayList<>();
    /**
     * Kept so onUnbindView can remove the same lambda instance that bindMessageCache registered.
     */
    private ThreadStorage.CacheListener cacheListener;
    /**
     * Cache version seen at the last full rebuild. It is written only when the cache has contents,
     * so an empty cache leaves the previous value in place.
     */
    private int cacheVersion = 0;
    /**
     * Chosen by followed state in updateIconsAndColor and tinted with textColor, so recompute it
     * whenever either of those changes.
     */
    private Drawable iconDrawable;
    /**
     * Set in updateIconsAndColor and applied to the count layout's paint on each draw, not only
     * when the layout is built.
     */
    private int textColor;
    /**
     * Rebuilt only when the computed text differs from the current text, so repeated updates with
     * an unchanged count reuse this layout.
     */
    private Layout countLayout;
    /**
     * Created lazily by the ensureBorder helpers of the two bordered modes and reused on later
     * draws; only the stroke is reapplied on each call.
     */
    private GradientDrawable borderDrawable;
    /**
     * Written while drawing NORMAL_RIGHT or LOTTERY; adjustTopView compares freshly computed
     * colors with it to decide whether a redraw is needed.
     */
    private int[] gradientColors;
    /**
     * Untinted starting value; updateIconsAndColor replaces it with a tinted copy before any count
     * text is built.
     */
    private Drawable arrowDrawable = getDrawable2(R.drawable.discuss_arrow_right);

    /**
     * Private so instances come only from create, which filters out messages without a discussion.
     * Rows are built here only if the cache already has entries; otherwise bindMessageCache builds
     * them at bind time.
     */
    private ModelDiscussView(@NonNull ViewBinder binder) {
        super(binder, binder.getAccountId());
        if (binder.getMessageCache() != null && !binder.getMessageCache().getContents().isEmpty()) {
            reloadItems();
        }
    }

    /**
     * Runs on every bind. It makes sure a cache exists, subscribes to changes and rebuilds the
     * rows only if the cache version moved since the last rebuild.
     */
    private void bindMessageCache() {
        if (binder.getMessageCache() == null) {
            // initMessageCache may still leave the cache null, so the next check repeats the null
            // test rather than assuming success.
            binder.initMessageCache();
        }
        if (binder.getMessageCache() != null) {
            // The lambda forwards the changed index to onCacheChanged; it is also stored in
            // cacheListener so the same instance can be removed later.
            binder.getMessageCache().addListener(cacheListener = index -> onCacheChanged(index));
            // Avoids needless rebuilds: if the rows were built at version 3 and the cache still
            // reports 3, the existing items and their layouts are kept.
            if (cacheVersion != binder.getMessageCache().getVersion()) {
                reloadItems();
            }
        }
    }

    /**
     * Chooses the count label. A count of zero or less gives the generic comment string, wrap
     * gives the plural reply label, and otherwise the bare number is used (a count of 5 with wrap
     * false gives "5"). The topPadding argument is passed to the builder as the text size. The
     * default update uses wrap true with getDp12, while MEDIA and SIMPLE_REACTION use false with
     * getDp10.
     */
    private void updateCountText(boolean wrap, int topPadding) {
        // Refreshes textColor first, so a new layout built below gets the current color.
        updateIconsAndColor();
        int count = binder.getDiscussCount();
        String text;
        if (count <= 0) {
            text = getLocalizedString(R.string.general_comment);
        } else if (wrap) {
            text = getQuantityString2(R.plurals.label_reply, count);
        } else {
            text = String.valueOf(count);
        }
        // Compares text only; a change in size or color alone does not rebuild, and color is
        // reapplied at draw time anyway.
        if (countLayout == null || !TextUtils.equals(countLayout.getText(), text)) {
            // Width is capped by the layout mode's text maximum after reserving the sum of
            // getDp12, getDp16, getDp8 and getDp4 for the icon, gaps and arrow.
            countLayout = MessageInnerView.newTextLayoutBuilder()
                    .setTextSize(topPadding)
                    .setText(text)
                    .setTextColor(textColor)
                    .setWidth(getLayoutMode().dpTextMax(binder.isForLink(), BaseLayout.getDp12() + BaseLayout.getDp16() + BaseLayout.getDp8() + BaseLayout.getDp4()), 2)
                    .build();
        }
    }

    /**
     * Recomputes the icon, text color and arrow from the followed state and the current mode, so
     * call it after mode changes, as update does through updateCountText.
     */
    private void updateIconsAndColor() {
        boolean isFollowed = binder.isInFollowed();
        iconDrawable = getDrawable2(isFollowed ? R.drawable.in_followed : R.drawable.add_discuss);
        // The two media modes draw over the media's corner, so they use the fixed color -1 rather
        // than the theme-based colors.
        if (mode == InternalMode.MEDIA || mode == InternalMode.MEDIA_LAST) {
            textColor = -1;
        } else {
            textColor = isFollowed
                    ? ChatThemeUtils.getConversationColor(binder.getAccountId())
                    : getColor2(R.color.color_ff909399_ffffffff);
        }
        // Both drawables are tinted with the same color as the text so the icon, label and arrow
        // match.
        iconDrawable = ChatViewUtilities.tintDrawable(iconDrawable, textColor);
        // The arrow is fetched from resources again before tinting, so each call tints a fresh
        // drawable instead of a copy that was already tinted.
        arrowDrawable = ChatViewUtilities.tintDrawable(getDrawable2(R.drawable.discuss_arrow_right), textColor);
    }

    /**
     * Index -1 means the whole cache changed and triggers a full reload. Any other index must be
     * valid in both the cache contents and discussItems, because the old row at that index is
     * replaced in place.
     */
    private void onCacheChanged(int index) {
        if (-1 == index) {
            reloadItems();
        } else {
            // The old row is detached only while on screen, because only then was it attached;
            // this releases its user and emoji listeners before it is dropped.
            if (isAttachedToWindow2()) {
                discussItems.get(index).detach(binder.getTopView());
            }
            // The new row's constructor binds and attaches itself if the view is attached, so no
            // separate attach call is needed here.
            DiscussItem item = new DiscussItem(binder.getMessageCache().getContents().get(index));
            discussItems.set(index, item);
            requestRelayout();
        }
    }

    /**
     * Returns null for messages without a discussion or not in normal form; callers must handle
     * the missing view.
     */
    @Nullable
    public static ModelDiscussView create(@NonNull ViewBinder binder) {
        if (!binder.hasDiscuss() || !binder.isForNormal()) {
            return null;
        }
        return new ModelDiscussView(binder);
    }

    @Override
    public final boolean supportsOriginType(@NonNull UiMode.OriginType originType) {
        // For NORMAL origins the footer is shown only outside media groups; every other origin is
        // accepted.
        if (originType == UiMode.OriginType.NORMAL) {
            return !binder.isInMediaGroup();
        }
        return true;
    }

    @Override
    @NonNull
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.OuterType.DISCUSS;
    }

    @Override
    @NonNull
    protected MessageInnerView.InnerRenderer<ModelDiscussView> getRenderer(@NonNull UiMode.LayoutMode layoutMode) {
        // Lazy first-time selection, so the renderer is never null even if onBindView has not run
        // yet.
        if (mode == null) updateMode();
        return mode;
    }

    /**
     * Always false, so SIMPLE_REACTION places the view beside the last reaction and reports zero
     * height to the caller.
     */
    public boolean isReactionBelow() { return false; }

    /**
     * Detaches and drops every row, then builds one new row per cache entry; an empty or missing
     * cache leaves the list empty.
     */
    public void reloadItems() {
        // Rows were attached only while on screen, so they are detached only in that case.
        if (isAttachedToWindow2()) {
            for (int i = 0; i < discussItems.size(); i++) {
                discussItems.get(i).detach(binder.getTopView());
            }
        }
        discussItems.clear();
        if (binder.getMessageCache() == null || binder.getMessageCache().getContents().isEmpty()) {
            return;
        }
        // Recorded before the rows are built, so bindMessageCache can later skip a reload when the
        // version is unchanged.
        cacheVersion = binder.getMessageCache().getVersion();
        for (int i = 0; i < binder.getMessageCache().getContents().size(); i++) {
            discussItems.add(new DiscussItem(binder.getMessageCache().getContents().get(i)));
        }
    }

    /**
     * Schedules a redraw of the top view when its gradient background may have changed. This
     * applies only to direct-right messages in a custom theme when reset is false. It redraws if
     * the top view is taller than its parent, or if the gradient colors for its current span
     * differ from the ones last drawn.
     */
    public void adjustTopView(boolean reset) {
        if (reset || !binder.isDirectRight() || !ChatThemeUtils.isCustomTheme(binder.getAccountId())) {
            return;
        }
        final View topView = binder.getTopView();
        if (topView == null) {
            return;
        }
        // The position ratios below divide by the parent's measured height, so a parent that is
        // not a View is skipped.
        if (!(topView.getParent() instanceof View)) {
            return;
        }
        if (ChatThemeUtils.isCustomTheme(binder.getAccountId())) {
            if (topView.getMeasuredHeight() > ((View) topView.getParent()).getMeasuredHeight()) {
                ViewCompat.postInvalidateOnAnimation(topView);
                return;
            }
        }
        if (ChatThemeUtils.hasGradient(binder.getAccountId()) && binder.isDirectRight()) {
            // Positions are fractions of the parent height: a top of 200 and a bottom of 300 in a
            // parent 1000 tall give 0.2 and 0.3.
            float topPosition = topView.getTop() * 1.0f / ((View) topView.getParent()).getMeasuredHeight();
            float position = topView.getBottom() * 1.0f / ((View) topView.getParent()).getMeasuredHeight();
            int[] grads = ChatThemeUtils.getGradientColors(binder.getAccountId(), 1, topPosition, position);
            // Before the first gradient draw gradientColors is null and nothing is posted;
            // afterwards only the first two colors are compared.
            if (gradientColors != null && (grads[0] != gradientColors[0] || grads[1] != gradientColors[1])) {
                ViewCompat.postInvalidateOnAnimation(topView);
            }
        }
    }

    /**
     * Draws mosaic blocks from the supplied bitmap over each row's avatar and name, using the
     * offsets set by the last layout.
     */
    public void drawItems(Canvas canvas, Bitmap bitmap) {
        for (int i = 0; i < discussItems.size(); i++) {
            discussItems.get(i).drawMosaicAt(canvas, bitmap);
        }
    }

    public final boolean isLastMedia() {
        return InternalMode.MEDIA_LAST == mode;
    }

    /**
     * Order matters: updateMode sets the mode and builds the count text, bindMessageCache may
     * rebuild the rows, and then each current row is attached to the bound view.
     */
    @Override
    public void onBindView(@NonNull View view) {
        super.onBindView(view);
        updateMode();
        bindMessageCache();
        for (int i = 0; i < discussItems.size(); i++) {
            discussItems.get(i).attach(view);
        }
    }

    /**
     * Reacts to discussion changes: it ignores empty change sets and missing discussions, then
     * reselects the mode before handling count and follow changes.
     */
    public void onDiscussionEvent(@NonNull DiscussionChangeSet changeSet) {
        if (!changeSet.isChanged() || null == binder.getDiscussion()) {
            return;
        }
        updateMode();
        // When the reply count reaches zero, a tombstone message is deleted outright. Any other
        // message drops this discussion view from the binder, refreshes the media view and relays
        // out.
        if (changeSet.isCountChanged()) {
            if (binder.getDiscussion().getReplyCount() <= 0) {
                if (binder.isTargetType(ViewBinder.InnerType.TOMBSTONE)) {
                    binder.deleteMessage();
                    return;
                }
                binder.setDiscussView(null);
                ModelAttachmentView mediaBiv = binder.getMediaBiv();
                if (mediaBiv != null) mediaBiv.refreshContent();
                requestRelayout();
                return;
            }
            // updateMode reruns update only when the mode itself changed, so a count change in the
            // same mode needs this explicit call to rebuild the label.
            mode.update(this);
        }
        if (changeSet.isFollowedChanged()) {
            // A follow change alters the icon and colors, so they are recomputed and the hosting
            // list is asked to refresh its reply drawable.
            refreshList();
        }
        requestRelayout();
    }

    /**
     * Any touch inside the bounds is reported as handled. The discussion screen opens only for
     * tombstones or messages whose receipt is not unread, and only when the cell, conversation,
     * activity and discussion are all present.
     */
    @Override
    public boolean containsTouch(MotionEvent event) {
        if (!super.containsTouch(event)) return false;
        if (binder.isTargetType(ViewBinder.InnerType.TOMBSTONE) || !binder.isReceiptUnread()) {
            if (getMessageCell() != null && getMessageCell().getConversation() != null
                    && getFragmentActivity() != null && binder.getDiscussion() != null) {
                // Hides the keyboard before launching the discussion screen.
                KeyboardUtils.hideKeyboard(getFragmentActivity().getWindow());
                DiscussionActivity.launchWithSearch(getFragmentActivity(), hashCode(), getMessageCell().getConversation(), binder.getDiscussion(), binder.getDiscussion().getMessageId(), 0L, null, null);
            }
        }
        return true;
    }

    /**
     * Re-tints the icon, text and arrow, then finds the list that hosts the top view, either
     * directly or through a ChatCenterPanel, and has it refresh its reply drawable.
     */
    public void refreshList() {
        updateIconsAndColor();
        final View topView = getTopView();
        if (topView == null) return;
        if (topView.getParent() instanceof ChatListView) {
            ((ChatListView) topView.getParent()).refreshReplyDrawable();
        } else if (topView.getParent() instanceof ChatCenterPanel) {
            ((ChatCenterPanel) topView.getParent()).getListView().refreshReplyDrawable();
        }
    }

    @Override
    public void onUnbindView(@NonNull View view) {
        super.onUnbindView(view);
        // A view can be unbound while still attached; in that case the listeners and rows stay
        // live and only the base unbind runs.
        if (isAttachedToWindow2()) {// still on screen
            return;
        }
        // Cancels any pending load for this message's replies, keyed by dialog id and message
        // server id.
        ChatMsgLoader.getInstance(position).removeLoadTask(binder.getDialogId(), binder.getContent().getMsgServerId());
        if (binder.getMessageCache() != null && cacheListener != null) {
            binder.getMessageCache().removeListener(cacheListener);
        }
        // Cleared even when no cache existed, so a later bind always registers a fresh listener.
        cacheListener = null;
        for (int i = 0; i < discussItems.size(); i++) {
            discussItems.get(i).detach(view);
        }
    }

    /**
     * Picks the mode in fixed priority. Lottery messages come first, then media groups outside
     * file groups, then non-normal layouts (except receipts), then file groups, then status view
     * with back color, then the left or right side. For example, the last item of a non-file media
     * group gets MEDIA_LAST, and a drawable lottery without a custom theme falls back to SIMPLE.
     */
    public final void updateMode() {
        InternalMode newMode;
        if (binder.isTargetType(ViewBinder.InnerType.LOTTERY) && binder.canDrawNormalLottery()) {
            if (ChatThemeUtils.isCustomTheme(binder.getAccountId())) {
                newMode = InternalMode.LOTTERY;
            } else {
                newMode = InternalMode.SIMPLE;
            }
        } else if (binder.isInMediaGroup() && !binder.isInFileGroup()) {
            if (binder.isLastInMedia()) {
                newMode = InternalMode.MEDIA_LAST;
            } else {
                newMode = InternalMode.MEDIA;
            }
        } else if (UiMode.LayoutMode.NORMAL != UiMode.layoutMode(binder) && !binder.isTargetType(ViewBinder.InnerType.RECEIPT)) {
            if (binder.isInFileGroup()) {
                newMode = InternalMode.FILE_MEDIA_SIMPLE;
            } else {
                newMode = InternalMode.SIMPLE;
            }
        } else if (binder.isInFileGroup()) {
            newMode = InternalMode.FILE_MEDIA_NORMAL;
        } else if (binder.getStatusView() != null && binder.hasBackColor()) {
            newMode = InternalMode.NORMAL;
        } else if (binder.isDirectLeft()) {
            newMode = InternalMode.NORMAl_LEFT;
        } else {
            newMode = InternalMode.NORMAL_RIGHT;
        }
        // An unchanged mode returns early without calling update, so callers that need a fresh
        // count text call mode.update themselves.
        if (newMode == mode) {
            return;
        }
        mode = newMode;
        newMode.update(this);
    }

    /**
     * Moves the view to the given origin and keeps its current width and height.
     */
    @Override
    public void offset(int offsetX, int offsetY) {
        rect.set(offsetX, offsetY, offsetX + width(), offsetY + height());
    }

    /**
     * Only ever widens: with a width of 120 and a maxWidth of 200 the width becomes 200, while a
     * maxWidth of 80 leaves it at 120.
     */
    @Override
    public void updateMaxWidth(int maxWidth) {
        this.rect.set(rect.left, rect.top, rect.left + Math.max(maxWidth, width()), rect.bottom);
    }

    /**
     * Lets each mode rebuild view state, here the count text and colors, when it becomes active or
     * the count changes.
     */
    private interface ModeUpdater {
        void update(@NonNull ModelDiscussView view);
    }

    /**
     * Each constant is a complete renderer for one placement of the footer. The members after the
     * constants give the defaults: layout returns 0, both paddings are 0, and update builds the
     * wrapped count text at getDp12. Every layout shown returns 0.
     */
    private enum InternalMode implements MessageInnerView.InnerRenderer<ModelDiscussView>, ModeUpdater {
        /**
         * Compact footer without a background: an icon, count and arrow row below the reply rows,
         * placed at the back view's left edge.
         */
        SIMPLE {
            @Override
            public int paddingTop(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                return BaseLayout.getDp1();
            }

            @Override
            public int paddingBottom(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                drawSimple(canvas, view, view.offsetX(), view.offsetY());
            }

            @Override
            public int layout(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode, int offsetY) {
                // Moves down past the receipt flag and a getDp2 gap, and past the reaction row
                // when reactions are shown.
                offsetY += (view.binder.getReceiptFlagView() == null ? 0 : view.binder.getReceiptFlagView().height()) + BaseLayout.getDp2();
                if (view.binder.getReactionView() != null && view.binder.canShowReaction()) {
                    offsetY += view.binder.getReactionView().height();
                }
                int offsetX = view.binder.getBackView().offsetX();
                // Row offsets here are relative to the view, with x at 0; drawSimple translates
                // the canvas to the view origin, and drawMosaicAt adds the view offset for this
                // mode.
                for (int i = 0; i < view.discussItems.size(); i++) {
                    view.discussItems.get(i).offsetX = 0;
                    // Each row is getDp22 tall with a getDp4 gap after a getDp8 top margin, so row
                    // 2 starts at dp8 plus 2 times (dp22 plus dp4), which is dp60 in dp terms.
                    view.discussItems.get(i).offsetY = BaseLayout.getDp8() + (BaseLayout.getDp22() + BaseLayout.getDp4()) * i;
                }
                view.offset(offsetX, offsetY);
                return 0;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                // Reserves room for the unread dot, a getDp4 gap plus its getDp4 diameter, only
                // when there is a new reply.
                int replyWidth = view.binder.hasNewDiscussReply() ?
                        BaseLayout.getDp4() + BaseLayout.getDp4() + 0 : 0;
                int height = paddingTop(view, layoutMode) + paddingBottom(view, layoutMode) + BaseLayout.getDp24();
                if (!view.discussItems.isEmpty()) {
                    // The reply block is getDp8 plus n rows of getDp22 plus n minus 1 gaps of
                    // getDp4; for 3 rows that is 8 + 66 + 8 = 82 dp.
                    height += BaseLayout.getDp8() + (BaseLayout.getDp22() * view.discussItems.size() + BaseLayout.getDp4() * (view.discussItems.size() - 1));
                }
                int width = 0;
                // Base width is a getDp8 margin, the getDp14 icon, a getDp4 gap, the count text
                // and a getDp8 margin; the widest reply row can then enlarge it.
                width += BaseLayout.getDp8() + BaseLayout.getDp14() + BaseLayout.getDp4() + view.countLayout.getWidth() + BaseLayout.getDp8();
                width += replyWidth;
                for (int i = 0; i < view.discussItems.size(); i++) {
                    width = Math.max(width, view.discussItems.get(i).measureWidth());
                }
                view.setSize(width, height);
                return Pair.create(view.width(), view.height());
            }
        },
        /**
         * Reaction-adjacent variant that uses the unwrapped count at getDp10 and positions itself
         * from the last reaction's rectangle.
         */
        SIMPLE_REACTION {
            @Override
            public void update(@NonNull ModelDiscussView view) {
                view.updateCountText(false, BaseLayout.getDp10());
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                drawSimple(canvas, view, view.offsetX(), view.offsetY());
            }

            @Override
            public int layout(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode, int offsetY) {
                ModelReactionView reaction = view.binder.getReactionView();
                Rect lastReactionRect = reaction != null ? reaction.getLastItemRect() : null;
                // With no reaction or no last reaction rect, the offset is left as it was.
                if (lastReactionRect != null) {
                    if (view.isReactionBelow()) {
                        view.offset(view.binder.getBackView().offsetX(), lastReactionRect.bottom + BaseLayout.getDp4());
                    } else {
                        view.offset(lastReactionRect.right + BaseLayout.getDp4(), lastReactionRect.top);
                    }
                }
                return 0;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                int replyWidth = view.binder.hasNewDiscussReply() ? BaseLayout.getDp4() + BaseLayout.getDp4() + 0 : 0;
                view.setSize(
                        BaseLayout.getDp8() + BaseLayout.getDp14() + BaseLayout.getDp4() +
                                view.countLayout.getWidth() + BaseLayout.getDp8() + replyWidth,
                        paddingTop(view, layoutMode) + paddingBottom(view, layoutMode) + BaseLayout.getDp24()
                );
                // When placed beside the reactions, the width is reported but the height is 0, so
                // the caller adds no vertical space.
                return view.isReactionBelow() ? Pair.create(view.width(), view.height()) : Pair.create(view.width(), 0);
            }
        },
        /**
         * Right-side pill filled with a theme gradient and outlined, aligned to the back view's
         * right edge, with the reply rows inside it above the count row.
         */
        NORMAL_RIGHT {
            // Creates the shared border drawable once, then reapplies the getDp05 stroke on each
            // call.
            private void ensureBorder(@NonNull ModelDiscussView view) {
                if (view.borderDrawable == null) {
                    view.borderDrawable = new GradientDrawable();
                }
                view.borderDrawable.setStroke(BaseLayout.getDp05(), ChatThemeUtils.getMaskColor());
            }

            @Override
            public int paddingTop(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                return BaseLayout.getDp2();
            }

            @Override
            public int paddingBottom(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                int startY = view.offsetY() + paddingTop(view, layoutMode);
                ensureBorder(view);
                View topView = view.getTopView();
                // Fails fast if the top view is missing; the parent is cast to View and its
                // measured height divides the top and bottom coordinates.
                float topPosition = Objects.requireNonNull(topView).getTop() * 1.0f / ((View) topView.getParent()).getMeasuredHeight();
                float position = topView.getBottom() * 1.0f / ((View) topView.getParent()).getMeasuredHeight();
                // The gradient follows the top view's vertical span in its parent, and the result
                // is stored for adjustTopView to compare later.
                view.gradientColors = ChatThemeUtils.getGradientColors(view.binder.getAccountId(), 1, topPosition, position);
                // Replaces the stroke set by ensureBorder with half of getDp1, using a right
                // shift.
                view.borderDrawable.setStroke(BaseLayout.getDp1() >> 1, ChatThemeUtils.getMaskColor());
                view.borderDrawable.setColors(view.gradientColors);
                view.borderDrawable.setCornerRadius(BaseLayout.getDp18());
                view.borderDrawable.setBounds(view.offsetX(), startY, view.offsetX() + view.width(), startY + view.height());
                view.borderDrawable.draw(canvas);
                int iconMargin = BaseLayout.getDp8();
                // The count row is getDp32 plus the top padding tall, and replyHeight uses the
                // same formula as measure so the count row sits directly below the reply rows.
                int expandHeight = BaseLayout.getDp32() + paddingTop(view, layoutMode);
                int replyHeight = view.discussItems.isEmpty() ? 0 : BaseLayout.getDp8() + (BaseLayout.getDp22() * view.discussItems.size() + BaseLayout.getDp4() * (view.discussItems.size() - 1));
                for (int i = 0; i < view.discussItems.size(); i++) {
                    view.discussItems.get(i).drawContent(canvas);
                }
                // The getDp14 icon sits getDp12 from the left and just over getDp10 below the top
                // of the count row.
                view.iconDrawable.setBounds(view.offsetX() + BaseLayout.getDp12(), startY + BaseLayout.getDp05() + BaseLayout.getDp10() + replyHeight, view.offsetX() + BaseLayout.getDp12() + BaseLayout.getDp14(), startY + BaseLayout.getDp05() + BaseLayout.getDp10() + replyHeight + BaseLayout.getDp14());
                view.iconDrawable.draw(canvas);
                canvas.save();
                // The text starts after the icon and a getDp8 margin and is centered vertically
                // within expandHeight.
                canvas.translate(view.offsetX() + BaseLayout.getDp12() + BaseLayout.getDp14() + iconMargin, view.offsetY() + paddingTop(view, layoutMode) + replyHeight + ((expandHeight - view.countLayout.getHeight()) >> 1));
                view.countLayout.getPaint().setColor(view.textColor);
                view.countLayout.draw(canvas);
                // The dot is a getDp2-radius circle, drawn getDp4 after the text and centered
                // against the text height, in the text's color.
                if (view.binder.hasNewDiscussReply()) {
                    ScalarView.resetPaint();
                    ScalarView.getPaint().setStyle(Paint.Style.FILL);
                    ScalarView.getPaint().setColor(view.countLayout.getPaint().getColor());
                    canvas.translate(view.countLayout.getWidth() + BaseLayout.getDp4(), (view.countLayout.getHeight() - BaseLayout.getDp4()) >> 1);
                    canvas.drawCircle(BaseLayout.getDp2(), BaseLayout.getDp2(), BaseLayout.getDp2(), ScalarView.getPaint());
                }
                // One restore undoes both the text translate and the dot translate.
                canvas.restore();
                // The arrow is measured from the back view's right edge, not from this view's own
                // width, leaving getDp10 of margin.
                int x = view.binder.getBackView().right() - BaseLayout.getDp10() - BaseLayout.getDp12();
                int y = view.offsetY() + paddingTop(view, layoutMode) + replyHeight + ((expandHeight - BaseLayout.getDp12()) >> 1);
                view.arrowDrawable.setBounds(x, y, x + BaseLayout.getDp12(), y + BaseLayout.getDp12());
                view.arrowDrawable.draw(canvas);
            }

            // Moves down past the receipt and reaction views, then right-aligns to the back view.
            // The alignment uses width(), so measure must have run first. Row offsets are absolute
            // here.
            @Override
            public int layout(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode, int offsetY) {
                ScalarView receiptView = view.binder.getReceiptFlagView();
                ScalarView reactionView = view.binder.getReactionView();
                offsetY += (receiptView == null ? 0 : receiptView.height()) + (reactionView == null ? 0 : reactionView.height());
                int offsetX = view.binder.getBackView().right() - view.width();
                for (int i = 0; i < view.discussItems.size(); i++) {
                    view.discussItems.get(i).offsetX = BaseLayout.getDp12() + offsetX;
                    view.discussItems.get(i).offsetY = BaseLayout.getDp8() + offsetY + (BaseLayout.getDp22() + BaseLayout.getDp4()) * i;
                }
                view.offset(offsetX, offsetY);
                return 0;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                ensureBorder(view);
                int replyWidth = view.binder.hasNewDiscussReply() ? BaseLayout.getDp4() + BaseLayout.getDp4() + 0 : 0;
                int width = 0;
                // Base width is two getDp12 margins, the getDp14 icon, a getDp4 gap, the count
                // text, getDp16 for the arrow and a getDp8 gap.
                width += BaseLayout.getDp12() * 2 + BaseLayout.getDp14() + BaseLayout.getDp4() + view.countLayout.getWidth() + BaseLayout.getDp16() + BaseLayout.getDp8();
                width += replyWidth;
                for (int i = 0; i < view.discussItems.size(); i++) {
                    width = Math.max(width, view.discussItems.get(i).measureWidth());
                }
                int height = BaseLayout.getDp32() + paddingTop(view, layoutMode);
                // With no reply rows the height is just the count row; otherwise the reply block
                // formula is added on top.
                view.setSize(width, view.discussItems.isEmpty() ? height : height + (BaseLayout.getDp8() + (BaseLayout.getDp22() * view.discussItems.size() + BaseLayout.getDp4() * (view.discussItems.size() - 1))));
                return Pair.create(view.width(), view.height());
            }
        },
        /**
         * Left-side pill with a solid fill. The corner radius and fill color are set only when the
         * shared border drawable is first created here.
         */
        NORMAl_LEFT {
            private void ensureBorder(@NonNull ModelDiscussView view) {
                if (view.borderDrawable == null) {
                    view.borderDrawable = new GradientDrawable();
                    view.borderDrawable.setCornerRadius(BaseLayout.getDp18());
                    view.borderDrawable.setColor(view.getColor2(R.color.color_ffffffff_ff333333));
                }
                view.borderDrawable.setStroke(BaseLayout.getDp05(), ChatThemeUtils.getMaskColor());
            }

            @Override
            public int paddingTop(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                return BaseLayout.getDp2();
            }

            @Override
            public int paddingBottom(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                // Resets the shared paint so settings from other drawing do not affect the dot
                // below.
                ScalarView.resetPaint();
                int expandHeight = BaseLayout.getDp32() + paddingTop(view, layoutMode);
                int startY = view.offsetY() + paddingTop(view, layoutMode);
                ensureBorder(view);
                view.borderDrawable.setBounds(view.offsetX(), startY, view.offsetX() + view.width(), startY + view.height());
                view.borderDrawable.draw(canvas);
                int iconMargin = BaseLayout.getDp8();
                int replyHeight = view.discussItems.isEmpty() ? 0 : BaseLayout.getDp8() + (BaseLayout.getDp22() * view.discussItems.size() + BaseLayout.getDp4() * (view.discussItems.size() - 1));
                for (int i = 0; i < view.discussItems.size(); i++) {
                    view.discussItems.get(i).drawContent(canvas);
                }
                view.iconDrawable.setBounds(view.offsetX() + BaseLayout.getDp12(), startY + BaseLayout.getDp05() + BaseLayout.getDp10() + replyHeight, view.offsetX() + BaseLayout.getDp12() + BaseLayout.getDp14(), startY + BaseLayout.getDp05() + BaseLayout.getDp10() + replyHeight + BaseLayout.getDp14());
                view.iconDrawable.draw(canvas);
                canvas.save();
                canvas.translate(view.offsetX() + BaseLayout.getDp12() + BaseLayout.getDp14() + iconMargin, view.offsetY() + paddingTop(view, layoutMode) + replyHeight + ((expandHeight - view.countLayout.getHeight()) >> 1));
                view.countLayout.getPaint().setColor(view.textColor);
                view.countLayout.draw(canvas);
                if (view.binder.hasNewDiscussReply()) {
                    ScalarView.getPaint().setStyle(Paint.Style.FILL);
                    ScalarView.getPaint().setColor(view.countLayout.getPaint().getColor());
                    canvas.translate(view.countLayout.getWidth() + BaseLayout.getDp4(), (view.countLayout.getHeight() - BaseLayout.getDp4()) >> 1);
                    canvas.drawCircle(BaseLayout.getDp2(), BaseLayout.getDp2(), BaseLayout.getDp2(), ScalarView.getPaint());
                }
                canvas.restore();
                // Unlike NORMAL_RIGHT, the arrow is placed from this view's own right edge.
                int x = view.offsetX() + view.width() - BaseLayout.getDp12() - BaseLayout.getDp10();
                int y = view.offsetY() + paddingTop(view, layoutMode) + replyHeight + ((expandHeight - BaseLayout.getDp12()) >> 1);
                view.arrowDrawable.setBounds(x, y, x + BaseLayout.getDp12(), y + BaseLayout.getDp12());
                view.arrowDrawable.draw(canvas);
            }

            // Adds only the reaction height, not the receipt height, and aligns both the view and
            // its rows with the back view's left side.
            @Override
            public int layout(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode, int offsetY) {
                offsetY += view.getBinder().getReactionView() == null ? 0 : view.binder.getReactionView().height();
                for (int i = 0; i < view.discussItems.size(); i++) {
                    view.discussItems.get(i).offsetX = BaseLayout.getDp12() + view.binder.getBackView().offsetX();
                    view.discussItems.get(i).offsetY = BaseLayout.getDp8() + offsetY + (BaseLayout.getDp22() + BaseLayout.getDp4()) * i;
                }
                view.offset(view.binder.getBackView().left(), offsetY);
                return 0;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                ensureBorder(view);
                int width = 0;
                int replyWidth = view.binder.hasNewDiscussReply() ? BaseLayout.getDp4() + BaseLayout.getDp4() + 0 :  0;
                // Same parts as the right-side width, arranged as getDp12, icon, getDp4, text,
                // getDp4, getDp16 and getDp12.
                width += BaseLayout.getDp12() + BaseLayout.getDp14() + BaseLayout.getDp4() + view.countLayout.getWidth() + BaseLayout.getDp4() + BaseLayout.getDp16() + BaseLayout.getDp12();
                width += replyWidth;
                for (int i = 0; i < view.discussItems.size(); i++) {
                    width = Math.max(width, view.discussItems.get(i).measureWidth());
                }
                int height = BaseLayout.getDp32() + paddingTop(view, layoutMode);
                view.setSize(width, view.discussItems.isEmpty() ? height : height + (BaseLayout.getDp8() + (BaseLayout.getDp22() * view.discussItems.size() + BaseLayout.getDp4() * (view.discussItems.size() - 1))));
                return Pair.create(view.width(), view.height());
            }
        },
        /**
         * In-bubble footer: a hairline separator across the top, then the rows and count row,
         * stretched to the back view's width during layout.
         */
        NORMAL {
            @Override
            public int paddingTop(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }

            @Override
            public int paddingBottom(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                ScalarView.resetPaint();
                ScalarView.getPaint().setStrokeWidth(BaseLayout.getDp05());
                ScalarView.getPaint().setColor(view.getColor2(R.color.color_33909399_33909399));
                // The separator is a getDp05-wide line drawn along the view's top edge.
                canvas.drawLine(view.offsetX(), view.offsetY(), view.offsetX() + view.width(), view.offsetY(), ScalarView.getPaint());
                int iconMargin = BaseLayout.getDp8();
                int replyHeight = 0;
                // A local top inset used only for the icon; the paddingTop method of this mode
                // returns 0.
                int paddingTop = BaseLayout.getDp8();
                for (int i = 0; i < view.discussItems.size(); i++) {
                    view.discussItems.get(i).drawContent(canvas);
                }
                if (!view.discussItems.isEmpty()) {
                    replyHeight = BaseLayout.getDp8() + (BaseLayout.getDp22() * view.discussItems.size() + BaseLayout.getDp4() * (view.discussItems.size() - 1));
                }
                view.iconDrawable.setBounds(view.offsetX() + BaseLayout.getDp12(), view.offsetY() + paddingTop + replyHeight, view.offsetX() + BaseLayout.getDp12() + BaseLayout.getDp14(), view.offsetY() + paddingTop + replyHeight + BaseLayout.getDp14());
                view.iconDrawable.draw(canvas);
                canvas.save();
                // The text is centered within the getDp30 count row below the reply rows.
                canvas.translate(view.offsetX() + BaseLayout.getDp12() + BaseLayout.getDp14() + iconMargin, view.offsetY() + replyHeight + ((BaseLayout.getDp30() - view.countLayout.getHeight()) >> 1));
                view.countLayout.getPaint().setColor(view.textColor);
                view.countLayout.draw(canvas);
                if (view.binder.hasNewDiscussReply()) {
                    ScalarView.getPaint().setStyle(Paint.Style.FILL);
                    ScalarView.getPaint().setColor(view.countLayout.getPaint().getColor());
                    canvas.translate(view.countLayout.getWidth() + BaseLayout.getDp4(), (view.countLayout.getHeight() - BaseLayout.getDp4()) >> 1);
                    canvas.drawCircle(BaseLayout.getDp2(), BaseLayout.getDp2(), BaseLayout.getDp2(), ScalarView.getPaint());
                }
                canvas.restore();
                int x = view.binder.getBackView().right() - BaseLayout.getDp12() - BaseLayout.getDp10();
                // The arrow is placed a fixed getDp9 below the top of the count row rather than
                // centered.
                int y = view.offsetY() + replyHeight + BaseLayout.getDp9();
                view.arrowDrawable.setBounds(x, y, x + BaseLayout.getDp12(), y + BaseLayout.getDp12());
                view.arrowDrawable.draw(canvas);
            }

            @Override
            public int layout(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode, int offsetY) {
                final int paddingTop = BaseLayout.getDp8();
                // Widens the view to at least the back view's width before positioning, so the
                // separator spans the bubble.
                view.updateMaxWidth(view.binder.getBackView().width());
                ScalarView receiptView = view.binder.getReceiptFlagView();
                offsetY += receiptView == null ? 0 : receiptView.height();
                ModelReactionView reactionView = view.binder.getReactionView();
                // The reaction height counts only when reactions are drawn inside the bubble.
                offsetY += reactionView != null && reactionView.shouldDrawInsideBubble() ? reactionView.height() : 0;
                for (int i = 0; i < view.discussItems.size(); i++) {
                    view.discussItems.get(i).offsetX = BaseLayout.getDp12() + view.binder.getBackView().offsetX();
                    view.discussItems.get(i).offsetY = paddingTop + offsetY + (BaseLayout.getDp22() + BaseLayout.getDp4()) * i;
                }
                view.offset(view.binder.getBackView().offsetX(), offsetY);
                return 0;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                int replyWidth = view.binder.hasNewDiscussReply() ? BaseLayout.getDp4() + BaseLayout.getDp4() + 0 :  0;
                int expandHeight = BaseLayout.getDp30();
                int width = 0;
                final int paddingTop = BaseLayout.getDp8();
                width += BaseLayout.getDp12() * 2 + BaseLayout.getDp14() + BaseLayout.getDp4() + view.countLayout.getWidth() + BaseLayout.getDp16() + BaseLayout.getDp8();
                width += replyWidth;
                for (int i = 0; i < view.discussItems.size(); i++) {
                    width = Math.max(width, view.discussItems.get(i).measureWidth());
                }
                // The height is the getDp30 count row, plus the reply block when there are rows; a
                // getDp8 top margin is used for the block.
                view.setSize(width, view.discussItems.isEmpty() ? expandHeight : expandHeight + (paddingTop + (BaseLayout.getDp22() * view.discussItems.size() + BaseLayout.getDp4() * (view.discussItems.size() - 1))));
                return Pair.create(view.width(), view.height());
            }
        },
        /**
         * Small badge over the bottom-right corner of a media item, holding the icon, the
         * unwrapped count at getDp10 and the optional dot; no reply rows are drawn.
         */
        MEDIA {
            @Override
            public void update(@NonNull ModelDiscussView view) {
                view.updateCountText(false, BaseLayout.getDp10());
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                ScalarView.resetPaint();
                ScalarView.getPaint().setColor(Integer.MIN_VALUE);
                // Badge background with getDp8 corners, drawn in the color Integer.MIN_VALUE.
                canvas.drawRoundRect(view.offsetX(), view.offsetY(), view.offsetX() + view.width(), view.offsetY() + view.height(), BaseLayout.getDp8(), BaseLayout.getDp8(), ScalarView.getPaint());
                view.iconDrawable.setBounds(view.offsetX() + BaseLayout.getDp4(), view.offsetY() + BaseLayout.getDp2(), view.offsetX() + BaseLayout.getDp4() + BaseLayout.getDp12(), view.offsetY() + BaseLayout.getDp2() + BaseLayout.getDp12());
                view.iconDrawable.draw(canvas);
                canvas.save();
                // The text is centered vertically within the badge height, which measure fixes at
                // getDp16.
                canvas.translate(view.offsetX() + BaseLayout.getDp4() + BaseLayout.getDp12() + BaseLayout.getDp4(), view.offsetY() + ((view.height() - view.countLayout.getHeight()) >> 1));
                view.countLayout.getPaint().setColor(view.textColor);
                view.countLayout.draw(canvas);
                if (view.binder.hasNewDiscussReply()) {
                    ScalarView.getPaint().setStyle(Paint.Style.FILL);
                    ScalarView.getPaint().setColor(view.countLayout.getPaint().getColor());
                    canvas.translate(view.countLayout.getWidth() + BaseLayout.getDp2(), (view.countLayout.getHeight() - BaseLayout.getDp4()) >> 1);
                    canvas.drawCircle(BaseLayout.getDp2(), BaseLayout.getDp2(), BaseLayout.getDp2(), ScalarView.getPaint());
                }
                canvas.restore();
            }

            // Ignores the incoming offsetY and pins the badge getDp6 inside the media item's
            // bottom-right corner; without a media item the position is left unchanged.
            @Override
            public int layout(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode, int offsetY) {
                ScalarView mediaBiv = view.binder.getMediaBiv();
                if (mediaBiv == null) {
                    return 0;
                }
                int offsetX = mediaBiv.right() - view.width() - BaseLayout.getDp6();
                offsetY = mediaBiv.bottom() - view.height() - BaseLayout.getDp6();
                view.offset(offsetX, offsetY);
                return 0;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                // In this mode the dot reservation includes an extra getDp1.
                int replyWidth = view.binder.hasNewDiscussReply() ? BaseLayout.getDp4() + BaseLayout.getDp4() + BaseLayout.getDp1() :  0;
                int width = BaseLayout.getDp4() + BaseLayout.getDp12() + BaseLayout.getDp4() + view.countLayout.getWidth();
                width += replyWidth;
                width += BaseLayout.getDp4();
                view.setSize(width, BaseLayout.getDp16());
                // Returns (0, 0) so the badge takes up no space in the message's flow; it overlays
                // the media.
                return Pair.create(0, 0);
            }
        },
        /**
         * Icon-only badge for the last item of a media group, getDp20 by getDp16. The count color
         * is set on its paint, but the count text is not drawn.
         */
        MEDIA_LAST {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                ScalarView.resetPaint();
                ScalarView.getPaint().setAntiAlias(true);
                ScalarView.getPaint().setColor(Integer.MIN_VALUE);
                canvas.drawRoundRect(view.offsetX(), view.offsetY(), view.offsetX() + view.width(), view.offsetY() + view.height(), BaseLayout.getDp8(), BaseLayout.getDp8(), ScalarView.getPaint());
                view.countLayout.getPaint().setColor(view.textColor);
                view.iconDrawable.setBounds(view.offsetX() + BaseLayout.getDp4(), view.offsetY() + BaseLayout.getDp2(), view.offsetX() + BaseLayout.getDp4() + BaseLayout.getDp12(), view.offsetY() + BaseLayout.getDp2() + BaseLayout.getDp12());
                view.iconDrawable.draw(canvas);
            }

            @Override
            public int layout(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode, int offsetY) {
                ScalarView mediaBiv = view.binder.getMediaBiv();
                if (mediaBiv == null) {
                    return 0;
                }
                int offsetX = mediaBiv.right() - view.width() - BaseLayout.getDp6();
                // Sits getDp27 above the media item's bottom edge rather than getDp6.
                offsetY = mediaBiv.bottom() - view.height() - BaseLayout.getDp27();
                view.offset(offsetX, offsetY);
                return 0;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                view.setSize(BaseLayout.getDp20(), BaseLayout.getDp16());
                return Pair.create(0, 0);
            }
        },
        /**
         * Full-width footer for file groups: the width is the layout mode's maximum, and the arrow
         * is aligned to that edge.
         */
        FILE_MEDIA_NORMAL {
            @Override
            public int paddingTop(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }

            @Override
            public int paddingBottom(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                final int offsetTop = view.offsetY();
                int iconMargin = BaseLayout.getDp8();
                int replyHeight = 0;
                for (int i = 0; i < view.discussItems.size(); i++) {
                    view.discussItems.get(i).drawContent(canvas);
                }
                if (!view.discussItems.isEmpty()) {
                    replyHeight = BaseLayout.getDp8() + (BaseLayout.getDp22() * view.discussItems.size() + BaseLayout.getDp4() * (view.discussItems.size() - 1));
                }
                ScalarView.resetPaint();
                // The icon sits getDp8 below the top of the count row, after any reply rows.
                view.iconDrawable.setBounds(view.offsetX() + BaseLayout.getDp12(), offsetTop + BaseLayout.getDp8() + replyHeight, view.offsetX() + BaseLayout.getDp12() + BaseLayout.getDp14(), offsetTop + BaseLayout.getDp8() + replyHeight + BaseLayout.getDp14());
                view.iconDrawable.draw(canvas);
                canvas.save();
                canvas.translate(view.offsetX() + BaseLayout.getDp12() + BaseLayout.getDp14() + iconMargin, offsetTop + replyHeight + ((BaseLayout.getDp30() - view.countLayout.getHeight()) >> 1));
                view.countLayout.getPaint().setColor(view.textColor);
                view.countLayout.draw(canvas);
                if (view.binder.hasNewDiscussReply()) {
                    ScalarView.resetPaint();
                    ScalarView.getPaint().setStyle(Paint.Style.FILL);
                    ScalarView.getPaint().setColor(view.countLayout.getPaint().getColor());
                    canvas.translate(view.countLayout.getWidth() + BaseLayout.getDp4(), (view.countLayout.getHeight() - BaseLayout.getDp4()) >> 1);
                    canvas.drawCircle(BaseLayout.getDp2(), BaseLayout.getDp2(), BaseLayout.getDp2(), ScalarView.getPaint());
                }
                canvas.restore();
                // The arrow x comes from dpMax rather than width(), matching the width set in
                // measure.
                int x = view.offsetX() + layoutMode.dpMax(view.binder.isForLink()) - BaseLayout.getDp12() - BaseLayout.getDp10();
                int y = offsetTop + replyHeight + BaseLayout.getDp10() + BaseLayout.getDp05();
                view.arrowDrawable.setBounds(x, y, x + BaseLayout.getDp12(), y + BaseLayout.getDp12());
                view.arrowDrawable.draw(canvas);
            }

            // Widens to dpMax and positions the rows relative to the view's current origin; the
            // incoming offsetY is replaced and the view itself is not moved here.
            @Override
            public int layout(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode, int offsetY) {
                view.updateMaxWidth(layoutMode.dpMax(view.binder.isForLink()));
                offsetY = view.offsetY();
                for (int i = 0; i < view.discussItems.size(); i++) {
                    view.discussItems.get(i).offsetX = view.offsetX() + BaseLayout.getDp12();
                    view.discussItems.get(i).offsetY = BaseLayout.getDp8() + offsetY + (BaseLayout.getDp22() + BaseLayout.getDp4()) * i;
                }
                return 0;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                int height = BaseLayout.getDp30();
                view.setSize(layoutMode.dpMax(view.binder.isForLink()), view.discussItems.isEmpty() ? height : height + (BaseLayout.getDp8() + (BaseLayout.getDp22() * view.discussItems.size() + BaseLayout.getDp4() * (view.discussItems.size() - 1))));
                return Pair.create(view.width(), view.height());
            }
        },
        /**
         * Compact outlined pill for file groups in non-normal layouts, with getDp6 padding above
         * and below.
         */
        FILE_MEDIA_SIMPLE {
            @Override
            public int paddingTop(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                return BaseLayout.getDp6();
            }

            @Override
            public int paddingBottom(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                return BaseLayout.getDp6();
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                int replyHeight = 0;
                ScalarView.resetPaint();
                // Sets the stroke width for the outline drawn below; the outline style is set only
                // after the night-mode fill.
                ScalarView.getPaint().setStrokeWidth(BaseLayout.getDp1());
                for (int i = 0; i < view.discussItems.size(); i++) {
                    view.discussItems.get(i).drawContent(canvas);
                }
                if (!view.discussItems.isEmpty()) {
                    replyHeight = BaseLayout.getDp8() + (BaseLayout.getDp22() * view.discussItems.size() + BaseLayout.getDp4() * (view.discussItems.size() - 1));
                }
                final int offsetTop = view.offsetY();

                canvas.save();
                // The outer translate puts the origin at the pill's top-left, below the reply rows
                // and the top padding. Everything after it uses pill-local coordinates.
                canvas.translate(view.offsetX(), offsetTop + replyHeight + paddingTop(view, layoutMode));
                // In night mode the pill is first filled, then outlined by the stroke that
                // follows.
                if (ChatThemeUtils.isNightMode(view.binder.getAccountId())) {
                    ScalarView.getPaint().setColor(view.getColor2(R.color.color_ff212121_ff212121));
                    canvas.drawRoundRect(0, 0, view.width(), BaseLayout.getDp24(), BaseLayout.getDp12(), BaseLayout.getDp12(), ScalarView.getPaint());
                }
                ScalarView.getPaint().setColor(view.getColor2(R.color.color_4dcccccc_4d606266));
                ScalarView.getPaint().setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(0, 0, view.width(), BaseLayout.getDp24(), BaseLayout.getDp12(), BaseLayout.getDp12(), ScalarView.getPaint());
                view.iconDrawable.setBounds(BaseLayout.getDp8(), BaseLayout.getDp6(), BaseLayout.getDp8() + BaseLayout.getDp14(), BaseLayout.getDp6() + BaseLayout.getDp14());
                view.iconDrawable.draw(canvas);

                canvas.save();
                // The text follows the getDp8 inset, the getDp14 icon and a getDp4 gap, centered
                // within the getDp24 pill height.
                canvas.translate(BaseLayout.getDp8() + BaseLayout.getDp14() + BaseLayout.getDp4(), (BaseLayout.getDp24() - view.countLayout.getHeight()) >> 1);
                view.countLayout.getPaint().setColor(view.textColor);
                view.countLayout.draw(canvas);
                if (view.binder.hasNewDiscussReply()) {
                    ScalarView.getPaint().setStyle(Paint.Style.FILL);
                    ScalarView.getPaint().setColor(view.countLayout.getPaint().getColor());
                    canvas.translate(view.countLayout.getWidth() + BaseLayout.getDp4(), (view.countLayout.getHeight() - BaseLayout.getDp4()) >> 1);
                    canvas.drawCircle(BaseLayout.getDp2(), BaseLayout.getDp2(), BaseLayout.getDp2(), ScalarView.getPaint());
                }
                // Two restores match the two saves: the inner one for the text and dot, the outer
                // one for the pill origin.
                canvas.restore();
                canvas.restore();
            }

            // Rows start at the view's own x with no getDp12 indent, and the incoming offsetY is
            // replaced by the current one.
            @Override
            public int layout(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode, int offsetY) {
                offsetY = view.offsetY();
                for (int i = 0; i < view.discussItems.size(); i++) {
                    view.discussItems.get(i).offsetX = view.offsetX();
                    view.discussItems.get(i).offsetY = BaseLayout.getDp8() + offsetY + (BaseLayout.getDp22() + BaseLayout.getDp4()) * i;
                }
                return 0;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                int replyWidth = view.binder.hasNewDiscussReply() ? BaseLayout.getDp4() + BaseLayout.getDp4() + 0 : 0;
                int height = BaseLayout.getDp24();
                int width = 0;
                // Width covers the pill contents only; reply row widths are not considered in this
                // mode.
                width += BaseLayout.getDp8() + BaseLayout.getDp14() + BaseLayout.getDp4() + view.countLayout.getWidth() + BaseLayout.getDp8() + replyWidth;
                height = view.discussItems.isEmpty() ? height : height + (BaseLayout.getDp8() + (BaseLayout.getDp22() * view.discussItems.size() + BaseLayout.getDp4() * (view.discussItems.size() - 1)));
                // Height is the getDp24 pill, plus the reply block when present, plus both getDp6
                // paddings.
                view.setSize(width, height + paddingTop(view, layoutMode) + paddingBottom(view, layoutMode));
                return Pair.create(view.width(), view.height());
            }
        },
        /**
         * Lottery pill on custom themes: a gradient background in the binder's back color, with
         * the icon and arrow placed by their intrinsic sizes.
         */
        LOTTERY {
            @Override
            public int paddingTop(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                return BaseLayout.getDp2();
            }

            @Override
            public int paddingBottom(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                return BaseLayout.getDp2();
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                canvas.save();
                // The outer save shifts everything down by the top padding; the final restore at
                // the end of draw undoes it.
                canvas.translate(0, paddingTop(view, layoutMode));
                int offsetX = view.offsetX();
                int offsetY = view.offsetY();
                int expandHeight = BaseLayout.getDp30();
                // A new GradientDrawable is created on each draw. Its colors are recomputed on
                // every draw from where the top view sits in its parent.
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(BaseLayout.getDp18());
                View topView = view.binder.getTopView();
                float topPosition = topView.getTop() * 1.0f / ((View) topView.getParent()).getMeasuredHeight();
                float position = topView.getBottom() * 1.0f / ((View) topView.getParent()).getMeasuredHeight();
                // Unlike NORMAL_RIGHT, which passes 1, this passes the binder's back color when
                // computing the gradient for the top view's span.
                view.gradientColors = ChatThemeUtils.getGradientColors(view.binder.getAccountId(), view.binder.getBackColor(), topPosition, position);
                gradientDrawable.setColors(view.gradientColors);
                gradientDrawable.setBounds(offsetX, offsetY, offsetX + view.width(), offsetY + view.height());
                gradientDrawable.draw(canvas);
                int iconMargin = BaseLayout.getDp8();
                for (int i = 0; i < view.discussItems.size(); i++) {
                    view.discussItems.get(i).drawContent(canvas);
                }
                int replyHeight = view.discussItems.isEmpty() ? 0 : BaseLayout.getDp8() + (BaseLayout.getDp22() * view.discussItems.size() + BaseLayout.getDp4() * (view.discussItems.size() - 1));
                // Despite its name, marginTop is used as a horizontal inset that centers the
                // icon's intrinsic width within a getDp22 slot.
                int marginTop = (BaseLayout.getDp22() - view.iconDrawable.getIntrinsicWidth()) >> 1;
                view.iconDrawable.setBounds(view.offsetX() + marginTop + BaseLayout.getDp12(), view.offsetY() + replyHeight + ((expandHeight - view.iconDrawable.getIntrinsicHeight()) >> 1), view.offsetX() + marginTop + BaseLayout.getDp12() + view.iconDrawable.getIntrinsicWidth(), view.offsetY() + replyHeight + ((expandHeight - view.iconDrawable.getIntrinsicHeight()) >> 1) + view.iconDrawable.getIntrinsicHeight());
                view.iconDrawable.draw(canvas);
                canvas.save();
                int x = view.offsetX() + marginTop + view.iconDrawable.getIntrinsicWidth() + iconMargin + BaseLayout.getDp12();
                canvas.translate(x, view.offsetY() + replyHeight + ((expandHeight - view.countLayout.getHeight()) >> 1));
                view.countLayout.getPaint().setColor(view.textColor);
                view.countLayout.draw(canvas);
                canvas.restore();
                if (view.binder.hasNewDiscussReply()) {
                    canvas.save();
                    ScalarView.resetPaint();
                    ScalarView.getPaint().setStyle(Paint.Style.FILL);
                    ScalarView.getPaint().setColor(view.countLayout.getPaint().getColor());
                    // The dot is centered at half the count row height; because of this translate
                    // the circle is drawn at y 0.
                    int delta = expandHeight / 2;

                    canvas.translate(x + view.countLayout.getWidth() + BaseLayout.getDp4(), view.offsetY() + replyHeight + delta);
                    canvas.drawCircle(BaseLayout.getDp2(), 0, BaseLayout.getDp2(), ScalarView.getPaint());
                    canvas.restore();
                }

                // The arrow sits getDp10 inside the right edge, centered on the count row by its
                // intrinsic height.
                int arrowX = view.offsetX() + view.width() - BaseLayout.getDp12() - BaseLayout.getDp10();
                int arrowY = view.offsetY() + replyHeight + ((expandHeight - view.arrowDrawable.getIntrinsicHeight()) >> 1);
                view.arrowDrawable.setBounds(arrowX, arrowY, arrowX + BaseLayout.getDp12(), arrowY + view.arrowDrawable.getIntrinsicHeight());
                view.arrowDrawable.draw(canvas);
                canvas.restore();
            }

            @Override
            public int layout(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode, int offsetY) {
                // When an avatar is shown, the view moves up by the user view's height. It then
                // moves down by any reaction height plus getDp2, and aligns right for direct-right
                // messages, otherwise left.
                if (view.binder.canShowAvatar()) {
                    offsetY = offsetY - (view.binder.getUserView() == null ? 0 : view.binder.getUserView().height());
                }
                offsetY += view.binder.getReactionView() != null ? view.binder.getReactionView().height() + BaseLayout.getDp2() : 0;
                int offsetX = view.binder.isDirectRight() ? view.binder.getBackView().right() - view.width() : view.binder.getBackView().offsetX();
                for (int i = 0; i < view.discussItems.size(); i++) {
                    view.discussItems.get(i).offsetX = BaseLayout.getDp12() + offsetX;
                    view.discussItems.get(i).offsetY = BaseLayout.getDp8() + offsetY + (BaseLayout.getDp22() + BaseLayout.getDp4()) * i;
                }
                view.offset(offsetX, offsetY);
                return 0;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
                int replyWidth = view.binder.hasNewDiscussReply() ? BaseLayout.getDp4() + BaseLayout.getDp4() + 0 :  0;
                int expandHeight = BaseLayout.getDp30();
                int width = 0;
                width += BaseLayout.getDp12() * 2 + BaseLayout.getDp14() + BaseLayout.getDp4() + view.countLayout.getWidth() + BaseLayout.getDp16() + BaseLayout.getDp8();
                width += replyWidth;
                for (int i = 0; i < view.discussItems.size(); i++) {
                    width = Math.max(width, view.discussItems.get(i).measureWidth());
                }
                // The height includes the top padding but not the bottom padding; the reply block
                // is added only when rows exist.
                view.setSize(width, view.discussItems.isEmpty() ? expandHeight
                        + paddingTop(view, layoutMode)
                        : expandHeight + paddingTop(view, layoutMode) + (BaseLayout.getDp8() + (BaseLayout.getDp22() * view.discussItems.size() + BaseLayout.getDp4() * (view.discussItems.size() - 1))));
                return Pair.create(view.width(), view.height());
            }
        }
        ;

        /**
         * Shared drawing for the SIMPLE modes in view-local coordinates. Rows draw with their own
         * offsets, which SIMPLE.layout sets relative to the view. The count row follows after
         * replyHeight, with the icon, text, optional dot and arrow in that order.
         */
        private static void drawSimple(@NonNull Canvas canvas, @NonNull ModelDiscussView view, int offsetX, int offsetY) {
            ScalarView.resetPaint();
            ScalarView.getPaint().setStrokeWidth(BaseLayout.getDp1());
            canvas.save();
            canvas.translate(offsetX, offsetY);
            int replyHeight = view.discussItems.isEmpty() ? 0 : BaseLayout.getDp8() + (BaseLayout.getDp22() * view.discussItems.size() + BaseLayout.getDp4() * (view.discussItems.size() - 1));
            for (int i = 0; i < view.discussItems.size(); i++) {
                view.discussItems.get(i).drawContent(canvas);
            }
            // The getDp14 icon is centered vertically in the getDp24 row, for example (24 - 14) /
            // 2 = 5 dp from the row top.
            view.iconDrawable.setBounds(0, replyHeight + ((BaseLayout.getDp24() - BaseLayout.getDp14()) >> 1), BaseLayout.getDp14(), replyHeight + ((BaseLayout.getDp24() - BaseLayout.getDp14()) >> 1) + BaseLayout.getDp14());
            view.iconDrawable.draw(canvas);
            canvas.save();
            canvas.translate(BaseLayout.getDp14() + BaseLayout.getDp4(), replyHeight + ((BaseLayout.getDp24() - view.countLayout.getHeight()) >> 1));
            view.countLayout.getPaint().setColor(view.textColor);
            view.countLayout.draw(canvas);
            // arrowX starts just past the text. If the dot is drawn, the canvas is already there,
            // so arrowX drops to 0 and arrowY undoes the dot's vertical shift.
            int arrowX = view.countLayout.getWidth() + BaseLayout.getDp4();
            int arrowY = 0;
            if (view.binder.hasNewDiscussReply()) {
                ScalarView.getPaint().setStyle(Paint.Style.FILL);
                ScalarView.getPaint().setColor(view.countLayout.getPaint().getColor());
                arrowY = (view.countLayout.getHeight() - BaseLayout.getDp4()) >> 1;
                canvas.translate(arrowX, arrowY);
                canvas.drawCircle(BaseLayout.getDp2(), BaseLayout.getDp2(), BaseLayout.getDp2(), ScalarView.getPaint());
                arrowX = 0;
            }
            // Centers the getDp12 arrow against the text height after a getDp4 gap: text 18 tall
            // gives (18 - 12) / 2 = 3 down from the text top.
            canvas.translate(arrowX + BaseLayout.getDp4(), ((view.countLayout.getHeight() - BaseLayout.getDp12()) >> 1) - arrowY);
            view.arrowDrawable.setBounds(0, 0, 0 + BaseLayout.getDp12(), 0 + BaseLayout.getDp12());
            view.arrowDrawable.draw(canvas);
            // The two restores match the save at the top of drawSimple and the save before the
            // text.
            canvas.restore();
            canvas.restore();
        }

        @Override
        public int layout(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode, int offsetY) {
            return 0;
        }

        @Override
        public int paddingBottom(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
            return 0;
        }

        @Override
        public int paddingTop(@NonNull ModelDiscussView view, @NonNull UiMode.LayoutMode layoutMode) {
            return 0;
        }

        @Override
        public void update(@NonNull ModelDiscussView view) {
            view.updateCountText(true, BaseLayout.getDp12());
        }
    }

    /**
     * One reply preview row: a getDp22 avatar, the author's name and the ellipsized reply text. It
     * listens for user and emoji updates so the row can rebuild and redraw.
     */
    private class DiscussItem implements UserObject.UserListener, EmojiUpdateListener {

        private Layout nameLayout, contentLayout;
        private UserObject userObject;
        private ThreadStorage.CacheData cacheData;
        /**
         * offsetX and offsetY are set by the mode's layout, relative to the view in the SIMPLE
         * modes and absolute otherwise. cachedWidth holds the last measureWidth result.
         */
        int offsetX, offsetY, cachedWidth;
        private SpoilerOverlay textHelper;
        public List<Spoiler> spoilers;
        /**
         * Pool of spoiler objects handed back and reused when the overlay collects spoilers again.
         */
        private Stack<Spoiler> pendingSpoilers;
        protected EmojiSpan.AnimatedEmojiHandle emojiHolder;

        public DiscussItem(@NonNull ThreadStorage.CacheData cacheData) {
            this.cacheData = cacheData;
            // On invalidate the active spoilers are returned to the pending pool. When not
            // animating and attached, they are collected again from the current content layout, so
            // spoiler regions follow text changes. Either way the view is redrawn.
            textHelper = new SpoilerOverlay() {
                @Override
                public void invalidate() {
                    if (activeSpoilers == null) return;
                    DiscussItem.this.pendingSpoilers.addAll(activeSpoilers);
                    activeSpoilers.clear();
                    if (!animating && ModelDiscussView.this.isAttachedToWindow2()) {
                        Layout layout = DiscussItem.this.contentLayout;
                        if (layout != null && layout.getText() instanceof Spannable) {
                            Spoiler.collectSpoilers(ModelDiscussView.this.binder.getTopView(), layout, DiscussItem.this.pendingSpoilers, activeSpoilers);
                        }
                        ModelDiscussView.this.invalidateView();
                    } else {
                        ModelDiscussView.this.invalidateView();
                    }
                }
            };
            spoilers = new ArrayList<>();
            pendingSpoilers = new Stack<>();

            // Rows created while the view is already on screen, from reloadItems or
            // onCacheChanged, attach immediately, because onBindView will not attach them.
            if (isAttachedToWindow2()) {
                bindUser();
                attach(binder.getTopView());
            }
        }

        /**
         * Reserves getDp42, getDp22 and getDp24, plus two getDp12 margins in file groups, from the
         * layout mode's maximum. The text is ellipsized at the end with a getDp14 paint before its
         * layout is built.
         */
        private void buildContentLayout() {
            int maxWidth = getLayoutMode().dpMax(binder.isForLink()) - BaseLayout.getDp42() - BaseLayout.getDp22() - BaseLayout.getDp24() - (binder.isInFileGroup() ? BaseLayout.getDp12() * 2 : 0);
            ScalarView.resetPaint();
            ScalarView.getPaint().setTextSize(BaseLayout.getDp14());
            CharSequence text = TextUtils.ellipsize(cacheData.getCharSequence(), ScalarView.getPaint(), maxWidth, TextUtils.TruncateAt.END);

            contentLayout = MessageInnerView.newTextLayoutBuilder().setTextSize(BaseLayout.getDp14()).setText(text)
                    .setTextColor(getColor2(R.color.color_ff909399_99ffffff))
                    .setWidth(maxWidth, 2).build();
        }

        /**
         * An empty name returns early and leaves any previous name layout in place. The name's
         * maximum width subtracts the content width, so buildContentLayout must run first, as
         * bindUser does.
         */
        private void buildNameLayout(CharSequence text) {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            ScalarView.resetPaint();
            ScalarView.getPaint().setTextSize(BaseLayout.getDp14());
            int maxWidth = getLayoutMode().dpMax(binder.isForLink()) - (contentLayout == null ? 0
                    : contentLayout.getWidth()) - BaseLayout.getDp22() - BaseLayout.getDp4() - (binder.isInFileGroup() ? BaseLayout.getDp12() * 2 : 0);

            text = TextUtils.ellipsize(text, ScalarView.getPaint(), maxWidth, TextUtils.TruncateAt.END);
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            // The trailing space separates the name from the reply text, which is drawn right
            // after the name's width.
            spannable.append(" ");

            nameLayout = MessageInnerView.newTextLayoutBuilder().setTextSize(BaseLayout.getDp14()).setText(spannable)
                    .setTextColor(getColor2(R.color.color_ff333333_ffffffff))
                    .setWidth(maxWidth, 2).build();
        }

        /**
         * Looks up the sender by id, group and privacy, subscribes to their updates, and builds
         * the content then name layouts. It then requests relayout because the row width may
         * change.
         */
        private void bindUser() {
            userObject = Depot.getInstance(binder.getAccountId()).getUserStorage(binder.getDialogId(), binder.getGroupIdL()).getUserObject(cacheData.getFromUserId(), binder.getGroupId(), cacheData.getPrivacy(), cacheData.getForwardUserNick(), BaseLayout.getDp10());
            userObject.addListener(this);
            buildContentLayout();
            buildNameLayout(userObject.getName());
            requestRelayout();
        }

        /**
         * Draws at the row offsets: the avatar at the origin, then the name centered in the
         * getDp22 height. The canvas then moves by the name's width so the reply text follows on
         * the same line.
         */
        public void drawContent(Canvas canvas) {
            canvas.save();
            canvas.translate(offsetX, offsetY);
            if (userObject != null) {
                if (userObject.getHead() != null) {
                    userObject.getHead().setBounds(0, 0, BaseLayout.getDp22(), BaseLayout.getDp22());
                    // In mosaic mode an AvatarDrawable draws itself as a mosaic and a
                    // BitmapDrawable is drawn mosaic by ImageUtilities; other drawable types are
                    // not drawn.
                    if (binder.canDrawMosaic(getTopView())) {
                        Drawable drawable = userObject.getHead();
                        if (drawable instanceof AvatarDrawable) {
                            ((AvatarDrawable) drawable).setMosaic(true);
                            ((AvatarDrawable) drawable).setMosaicSize(6);
                            drawable.draw(canvas);
                        } else if (drawable instanceof BitmapDrawable) {
                            ImageUtilities.drawMosaic(canvas, ((BitmapDrawable) drawable).getBitmap(), BaseLayout.getDp22(), BaseLayout.getDp22(), 8);
                        }
                    } else {
                        userObject.getHead().draw(canvas);
                    }
                } else {
                    // With no avatar yet, it asks the user object to restore one; nothing is drawn
                    // in the slot this time.
                    userObject.recoverHeader();
                }
            }
            if (nameLayout != null) {
                int startY = (BaseLayout.getDp22() - nameLayout.getHeight()) >> 1;
                canvas.translate(BaseLayout.getDp22() + BaseLayout.getDp4(), startY);
                nameLayout.draw(canvas);
                if (binder.canDrawMosaic(getTopView())) {
                    ImageUtilities.drawMosaic(canvas, nameLayout, getScreenshotBackgroundColor());
                }
                canvas.translate(nameLayout.getWidth(), 0);
            }
            if (contentLayout != null) {
                textHelper.draw(canvas, contentLayout, emojiHolder, contentLayout.getWidth(), contentLayout.getHeight(), ChatThemeUtils.getConversationColor(binder.getAccountId()));
            }
            canvas.restore();
        }

        public void drawMosaicAt(Canvas canvas, Bitmap bitmap) {
            canvas.save();
            // In the modes drawn by drawSimple the item offsets are relative to this view (see
            // SIMPLE.layout), so the view offset is added; in other modes the item offsets are
            // already absolute.
            if (mode == InternalMode.SIMPLE || mode == InternalMode.SIMPLE_REACTION) {
                // In the modes drawn by drawSimple item offsets are stored relative to this view
                // (see SIMPLE.layout), so the view offset is added. In other modes the item
                // offsets are already absolute.
                canvas.translate(offsetX() + offsetX, offsetY + offsetY());
            } else {
                canvas.translate(offsetX, offsetY);
            }
            // The avatar slot and the name area get mosaics from the bitmap, using the same
            // positions that drawContent uses.
            ImageUtilities.drawMosaic(canvas, bitmap, 0, 0, BaseLayout.getDp22(), BaseLayout.getDp22(), 1, 8);
            if (nameLayout != null) {
                canvas.translate(BaseLayout.getDp22() + BaseLayout.getDp4(), (BaseLayout.getDp22() - nameLayout.getHeight()) >> 1);
                ImageUtilities.drawMosaic(canvas, bitmap, 0, 0, nameLayout.getWidth(), nameLayout.getHeight(), 1, 12);
            }
            canvas.restore();
        }

        /**
         * Called on every bind and by the constructor when attached. It rebinds the user and
         * rebuilds the layouts, then hooks the spoiler overlay and animated emojis to the holder
         * when there is reply text.
         */
        public void attach(@NonNull View holder) {
            bindUser();
            EmojiUtils2.addListener(this);
            if (contentLayout != null) {
                textHelper.bind(holder, contentLayout);
                emojiHolder = EmojiSpan.obtainAnimatedEmojis(0, holder, false, emojiHolder, contentLayout);
            }
        }

        /**
         * Reverses attach. userObject is cleared, so drawContent skips the avatar until the next
         * attach.
         */
        public void detach(@NonNull View holder) {
            if (userObject != null) userObject.removeListener(this);
            textHelper.detach(holder);
            EmojiSpan.releaseAnimatedEmojis(holder, emojiHolder);
            userObject = null;
            EmojiUtils2.removeListener(this);
        }

        /**
         * Adds the getDp22 avatar, a getDp4 gap, the name and content widths, and side margins:
         * two getDp12 outside the SIMPLE layout mode, two getDp8 in it. Missing layouts count as
         * 0.
         */
        public int measureWidth() {
            cachedWidth = 0;
            cachedWidth += BaseLayout.getDp22() + BaseLayout.getDp4();
            cachedWidth += nameLayout == null ? 0 : nameLayout.getWidth();
            cachedWidth += contentLayout == null ? 0 : contentLayout.getWidth();
            cachedWidth += getLayoutMode() != UiMode.LayoutMode.SIMPLE ? BaseLayout.getDp12() * 2 : BaseLayout.getDp8() * 2;
            return cachedWidth;
        }

        /**
         * A new avatar needs only a redraw, because the avatar size is fixed.
         */
        @Override public void onUpdateHead(int accountId) { invalidateView(); }

        @Override public void onUpdateIdentityId(int accountId, String id) { UserListenerNotifier.notifyUserIdentity(this, accountId, id); }

        /**
         * Rebuilds the name layout against the current content width, then redraws.
         */
        @Override public void onUpdateName(int accountId, CharSequence name) {
            buildNameLayout(name);
            invalidateView();
        }

        /**
         * Nickname changes are passed to the shared notifier rather than handled here.
         */
        @Override public void onUpdateNickName(int accountId, CharSequence nickName) { UserListenerNotifier.notifyUserNote(this, accountId, nickName); }

        @Override public void onUpdate2() { invalidateView(); }
    }
}
