/*
 * Renders a combined (forwarded chat history) message inside a chat bubble in one of two shapes.
 * When the server type is "Normal" and the extended data reports a positive total child count, it
 * shows a one-line "[chat history]" summary. Otherwise it shows a card with a header, a body of
 * "name: text" lines for each child message next to a quote bar, and a "view messages" footer. The
 * constructor builds these layouts, and buildCombinedText rebuilds the body whenever child names
 * change. measureContent sizes the card, InternalMode draws it, and NameLabelSpan records where
 * names were drawn so they can be covered by mosaics. A non-null summaryLayout marks summary mode,
 * and most methods return early when it is set.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.im.R;
import com.im.chat.chatwindow.CombinedMessageActivity;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.controller.others.UserObject;
import com.im.chat.chatwindow.controller.others.UserListenerNotifier;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.utilities.CombinedSimpleData;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.emot.widget.emoji.EmojiSpan;
import com.im.chat.message.model.DefaultImplMessage;
import com.lorrotor.components.ScalarView;
import com.lorrotor.utilities.ImageUtilities;
import com.lorrotor.utilities.Utilities;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Listens for emoji loads, which trigger a redraw, and for user changes, where a name change
 * rebuilds the body text.
 */
public class ModelCombinedView extends MessageInnerView implements EmojiUpdateListener, UserObject.UserListener {
    /**
     * Names resolved through Depot during the last body build. Children that use a stored nickname
     * are not added. onBindView checks this set to skip a rebuild when a name is already shown.
     */
    private Set<CharSequence> userNames = new HashSet<>();
    /**
     * Non-null only in summary mode. In that mode the header, body and footer layouts are never
     * built and stay null.
     */
    private Layout summaryLayout;
    private Layout combinedLayout;
    private Layout headerLayout;
    private Layout footerLayout;

    private ModelCombinedView(@NonNull ViewBinder viewBinder, int accountId) {
        super(viewBinder, accountId);
        // Summary mode needs all three conditions: server type "Normal", extended data present,
        // and a positive combinedTotalCount.
        if ("Normal".equals(viewBinder.getContent().getServerType()) && viewBinder.getContent().getExtendDataBean() != null && viewBinder.getContent().getExtendDataBean().combinedTotalCount > 0) {
            this.summaryLayout = newTextLayoutBuilder()
                    .setTextSize(ChatThemeUtils.getThemeBackgroundColor(viewBinder.getAccountId()))
                    .setText("[" + getLocalizedString(R.string.chat_history) + "]")
                    .setTextColor(getColor2(R.color.color_ff909399_99ffffff))
                    .setWidth(UiMode.layoutMode(viewBinder).dpTextMax(viewBinder.isForLink()), 2)
                    .setSingleLine(true)
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .build();
            // Returning here leaves the card layouts unbuilt, which is why later methods test
            // summaryLayout before touching them.
            return;
        }
        // When this view is the topmost inner view of a pinned message, the width is reduced by
        // one horizontal padding.
        int textMax = getLayoutMode()
                .dpTextMax(viewBinder.isForLink())
                - (viewBinder.isTopmost(this) && viewBinder.isPin() ? BaseLayout.horizontalPadding() : 0);

        buildCombinedText(textMax);

        this.headerLayout = newTextLayoutBuilder().setMaxLines(1)
                .setTextSize(BaseLayout.titleTextSize())
                .setText(getLocalizedString(R.string.chat_history))
                .setTextColor(ChatThemeUtils.getConversationColor(viewBinder.getAccountId()))
                .setSingleLine(true)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setWidth(textMax, 2)
                .build();

        // The footer shows the total child count taken from the extended data, which can differ
        // from the number of preview rows in the body.
        String viewAll = getFormattedString(R.string.chat_view_messages, viewBinder.getContent().getExtendDataBean().combinedTotalCount);
        this.footerLayout = newTextLayoutBuilder().setMaxLines(1)
                .setTextSize(BaseLayout.titleTextSize())
                .setText(viewAll)
                .setTextColor(ChatThemeUtils.getConversationColor(viewBinder.getAccountId()))
                .setSingleLine(true)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setWidth(textMax, 2)
                .build();
    }

    /**
     * No-op in summary mode. Otherwise it rebuilds the whole body from the binder's current child
     * list. When the view is attached, it also re-registers user listeners, attaches emoji spans
     * to the top view and asks for a relayout.
     */
    private void buildCombinedText(int maxWidth) {
        if (summaryLayout != null) {
            return;
        }
        SpannableStringBuilder combinedCs = new SpannableStringBuilder();
        List<CombinedSimpleData> combined = binder.getCombinedChildContents();

        // The binder is asked to check its child data, but the local list is not fetched again, so
        // this pass still loops over the list obtained above.
        if (combined == null || combined.isEmpty()) {
            binder.checkCombinedDatas();
        }

        userNames.clear();

        // The shared paint gets the same size that is later given to the body layout, so the
        // ellipsizing widths below match what is drawn.
        ScalarView.getPaint().setTextSize(ChatThemeUtils.getThemeBackgroundColor(binder.getAccountId()));
        int index = 0;
        for (CombinedSimpleData simpleData : combined) {
            if (simpleData == null) {
                continue;
            }
            // Each message's text is cut at 3.5 times the width, about three and a half lines. For
            // example, with maxWidth 200 the text stops at 700 px of measured width, with an
            // ellipsis.
            CharSequence textEllipsize = TextUtils.ellipsize(simpleData.toContent(), ScalarView.getPaint(), 3.5f * maxWidth, TextUtils.TruncateAt.END);
            // A child with a nickname and no positive user id uses that nickname directly.
            // refreshChildNicks puts children in this state by zeroing their ids. All other
            // children are resolved through Depot.
            if (!TextUtils.isEmpty(simpleData.getUserNick()) && simpleData.getUserId() <= 0) {
                combinedCs.append(NameLabelSpan.ellipsizeWithColon(simpleData.getUserNick(), maxWidth))
                        .append(" ")
                        .append(textEllipsize);
            } else {
                UserObject user = Depot.getUserObject(binder.getAccountId(), binder.getDialogId(), simpleData.getUserId(),
                        binder.getGroupId(), BaseLayout.userLoadFlag());

                // When detached, no listener is added here; onBindView registers it later.
                if (isAttachedToWindow2()) {// 若当前附着到了窗口
                    user.addListener(ModelCombinedView.this);
                }
                combinedCs.append(NameLabelSpan.ellipsizeWithColon(user.getName(), maxWidth))
                        .append(" ")
                        .append(textEllipsize);
                // Only Depot-resolved names are recorded, matching the check in onBindView.
                userNames.add(user.getName());
            }

            // Rows are separated by newlines, so the last row has none after it. index also counts
            // skipped null entries.
            if (index < combined.size() - 1) {
                combinedCs.append("\n");
            }
            index++;
        }

        // Emoji replacement happens after all rows are joined, so the NameLabelSpans set on the
        // names are kept in the final text.
        CharSequence emojiText = EmojiUtils2.replaceEmoji(combinedCs, ScalarView.getPaint(), false, false);

        this.combinedLayout = newTextLayoutBuilder().setTextSize(ChatThemeUtils.getThemeBackgroundColor(binder.getAccountId()))
                .setText(emojiText)
                .setTextColor(getColor2(R.color.color_ff909399_ff909399))
                .setWidth(maxWidth, 2)
                .build();

        // Emoji spans need the top view to redraw once their images load. The relayout is
        // requested because a new body can change the bubble's height.
        if (isAttachedToWindow2()) {
            View topView = binder.getTopView();
            if (topView != null) {
                EmojiSpan.attachView(topView, emojiHolder);
                setupEmoji(topView);
            }
            requestRelayout();
        }
    }

    /**
     * The child list must be non-null before construction because the body builder iterates it
     * without a null check.
     */
    public static ModelCombinedView create(@NonNull ViewBinder viewBinder) {
        Utilities.checkArgument(viewBinder.getCombinedChildContents() != null, "invalid combined messages.");
        return new ModelCombinedView(viewBinder, viewBinder.getAccountId());
    }

    /**
     * Text, content and emoji layouts all refer to the body layout, which is null in summary mode.
     */
    @Override
    public Layout getTextLayout() {
        return combinedLayout;
    }

    @Override
    @NonNull
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.InnerType.COMBINED;
    }

    @Override
    public Layout getContentLayout() {
        return combinedLayout;
    }

    @Override
    @NonNull
    protected InnerRenderer<ModelCombinedView> getRenderer(@NonNull UiMode.LayoutMode layoutMode) {
        // NORMAL mode insets the content by one horizontal padding. Every other mode draws flush
        // at zero.
        if (UiMode.LayoutMode.NORMAL == layoutMode) {
            return InternalMode.NORMAL;
        } else {
            return InternalMode.SIMPLE;
        }
    }

    @Override
    protected boolean hasEmojiSupport() {
        return true;
    }

    @Override
    protected boolean hasReactionHelper() {
        return true;
    }

    /**
     * Draws mosaic blocks over each name in the body using the geometry the spans stored during
     * their last draw, so a text draw must come first. The translation repeats the one in
     * drawContent: bubble offset, optional padding, quote bar and margin, then header height and
     * gap. Each block is the span's maxWidth wide and as tall as its recorded line.
     */
    public void drawMosaics(@NonNull Canvas canvas, Bitmap bitmap) {
        if (summaryLayout != null) {
            return;
        }
        if (combinedLayout != null && combinedLayout.getText() instanceof Spannable) {
            UiMode.LayoutMode layoutMode = getLayoutMode();
            final InnerRenderer<ModelCombinedView> renderer = getRenderer(layoutMode);

            final int top = offsetY() + renderer.paddingTop(this, layoutMode);
            canvas.save();
            canvas.translate(offsetX() +
                    (layoutMode == UiMode.LayoutMode.NORMAL ? BaseLayout.horizontalPadding() : 0) + BaseLayout.quoteBarWidth() + BaseLayout.quoteBarMargin(), top);

            if (headerLayout != null) {
                canvas.translate(0, headerLayout.getHeight() + BaseLayout.lineGap());
            }

            Spannable spannable = (Spannable) combinedLayout.getText();
            NameLabelSpan[] spans = spannable.getSpans(0, spannable.length(), NameLabelSpan.class);

            for (int i = 0; i < spans.length; i++) {
                canvas.save();
                canvas.translate(spans[i].startX, spans[i].top);
                ImageUtilities.drawMosaic(canvas, bitmap, 0, 0, spans[i].maxWidth, (int) (spans[i].bottom - spans[i].top), 0, 10);
                canvas.restore();
            }

            canvas.restore();
        }
    }

    /**
     * Summary mode uses the summary layout's size plus paddings, adding the status view's height
     * in NORMAL mode, and does not call setSize. The card is as wide as the widest of header, body
     * and footer, plus both horizontal paddings, the quote bar and its margin. Its height stacks
     * header, gap, body, gap and footer, plus paddings.
     */
    protected Pair<Integer, Integer> measureContent(UiMode.LayoutMode layoutMode, int paddingTop, int paddingBottom) {

        if (summaryLayout != null) {
            int statusHeight = 0;
            if (layoutMode == UiMode.LayoutMode.NORMAL && binder.getStatusView() != null) {
                statusHeight = binder.getStatusView().height();
            }
            return Pair.create(summaryLayout.getWidth(), summaryLayout.getHeight() + paddingTop + paddingBottom + statusHeight);
        }

        // The header and footer are always built on this path, because the summary case has
        // already returned.
        int width = headerLayout.getWidth();
        int height = headerLayout.getHeight() + BaseLayout.lineGap();
        if (combinedLayout != null) {
            width = Math.max(width, combinedLayout.getWidth());
            height += combinedLayout.getHeight();
        }

        width = Math.max(footerLayout.getWidth(), width) +
                BaseLayout.horizontalPadding() * 2 + BaseLayout.quoteBarWidth() + BaseLayout.quoteBarMargin();
        height += BaseLayout.lineGap() + footerLayout.getHeight();

        ScalarView statusView = binder.getStatusView();
        if (layoutMode == UiMode.LayoutMode.NORMAL && statusView != null) {
            // If the status view and footer cannot share a row within the mode's maximum width,
            // the status moves below and adds its height. If they fit the maximum but not the
            // current width, the card widens. Example: status 60, footer 120, bubble padding 8,
            // horizontal padding 12 gives 60+120+8+24=212. With a maximum of 300 and width 180 the
            // width becomes 212; with a maximum of 180 the height grows instead.
            if (statusView.width() + footerLayout.getWidth() + BaseLayout.bubblePadding() > layoutMode.dpMax(binder.isForLink())) {
                height += statusView.height();
            } else if (statusView.width() + footerLayout.getWidth() + BaseLayout.bubblePadding() + BaseLayout.horizontalPadding() * 2 > width) {
                int w = BaseLayout.horizontalPadding() * 2 + footerLayout.getWidth() + BaseLayout.bubblePadding();
                width = statusView.width() + w;
            }
        }
        height += paddingTop + paddingBottom;

        setSize(width, height);

        return Pair.create(width, height);
    }

    @Override
    public Layout getEmojiLayout() {
        return combinedLayout;
    }

    /**
     * Applies pending nickname overrides keyed by child index, ignoring keys outside the list.
     * Each applied child gets user id 0 so the body builder takes the stored nickname path. The
     * map is not cleared here, and the body is rebuilt only if at least one entry was applied.
     */
    public void refreshChildNicks() {
        Map<Integer, String> changedMap = ((DefaultImplMessage) binder.getContent()).needUpdateChildPreviewNicks;
        if (changedMap == null || changedMap.isEmpty()) {
            return;
        }

        List<CombinedSimpleData> list = binder.getCombinedChildContents();
        boolean changeFlag = false;
        for (Map.Entry<Integer, String> entry : changedMap.entrySet()) {
            if (entry.getKey() >= 0 && entry.getKey() < list.size()) {
                CombinedSimpleData data = list.get(entry.getKey());
                data.setUserId(0);
                data.setUserNick(entry.getValue());
                changeFlag = true;
            }
        }

        if (changeFlag) {
            // The same width formula as rebuildText: it also subtracts the quote bar width and the
            // text end padding.
            int textMax = getLayoutMode()
                    .dpTextMax(binder.isForLink())
                    - (binder.isTopmost(this) && binder.isPin() ? BaseLayout.horizontalPadding() : 0)
                    - BaseLayout.quoteBarWidth()
                    - BaseLayout.textEndPadding();
            buildCombinedText(textMax);
        }
    }

    public void rebuildText() {
        int textMax = getLayoutMode()
                .dpTextMax(binder.isForLink())
                - (binder.isTopmost(this) && binder.isPin() ? BaseLayout.horizontalPadding() : 0)
                - BaseLayout.quoteBarWidth()
                - BaseLayout.textEndPadding();
        buildCombinedText(textMax);
    }

    /**
     * Registers this view as a listener for each Depot-resolved child. The first child whose
     * current name is not in userNames triggers a full rebuild and ends the loop, so later
     * children are registered only by that rebuild when the view is attached. The emoji listener
     * is added only outside summary mode.
     */
    @Override
    public void onBindView(@NonNull View view) {
        super.onBindView(view);
        if (summaryLayout != null) {
            return;
        }
        List<CombinedSimpleData> combined = binder.getCombinedChildContents();

        // As in buildCombinedText, the data check does not replace the list that the loop then
        // walks.
        if (combined.isEmpty()) {
            binder.checkCombinedDatas();
        }

        for (CombinedSimpleData data : combined) {
            if (data == null) continue;
            if (data.getUserId() > 0) {
                UserObject user = Depot.getUserObject(binder.getAccountId(), binder.getDialogId(), data.getUserId(),
                        binder.getGroupId(), BaseLayout.userLoadFlag());
                user.addListener(this);

                if (userNames.contains(user.getName())) {// 存在名字一样，不需要重建布局
                    continue;
                }
                int textMax = getLayoutMode()
                        .dpTextMax(binder.isForLink())
                        - (binder.isTopmost(this) && binder.isPin() ? BaseLayout.horizontalPadding() : 0)
                        - BaseLayout.quoteBarWidth()
                        - BaseLayout.textEndPadding();
                buildCombinedText(textMax);
                break;
            }
        }
        EmojiUtils2.addUpdateListener(this);
    }

    /**
     * Any touch inside the view is consumed. The combined-message screen opens only when a
     * fragment activity is available and the message was sent successfully.
     */
    @Override
    public boolean containsTouch(MotionEvent event) {
        if (super.containsTouch(event)) {
            FragmentActivity fragmentActivity = getFragmentActivity();
            if (fragmentActivity != null && binder.isSuccess()) {
                CombinedMessageActivity.launch(fragmentActivity, fragmentActivity.hashCode(), binder.getContent());
            }
            return true;
        }
        return false;
    }

    /**
     * Listeners stay while the view is still attached or in summary mode. Otherwise they are
     * removed from every Depot-resolved child, while nickname-only children were never registered.
     */
    @Override
    public void onUnbindView(@NonNull View view) {
        super.onUnbindView(view);

        if (isAttachedToWindow2() || summaryLayout != null) {
            return;
        }
        List<CombinedSimpleData> combined = binder.getCombinedChildContents();
        for (CombinedSimpleData cdata : combined) {
            if (cdata == null || cdata.getUserId() <= 0) {
                continue;
            }

            UserObject user = Depot.getUserObject(binder.getAccountId(), binder.getDialogId(), cdata.getUserId(),
                    binder.getGroupId(), BaseLayout.userLoadFlag());
            user.removeListener(this);
        }
    }

    @Override
    public void onUpdateHead(int position) {
        UserListenerNotifier.notifyUserChanged(this, position);
    }

    @Override
    public void onUpdateIdentityId(int position, String type) {
        UserListenerNotifier.notifyUserIdentity(this, position, type);
    }

    @Override
    public void onUpdateName(int position, CharSequence name) {
        if (TextUtils.isEmpty(name) || summaryLayout != null) {
            return;
        }

        // 动态修改文字
        int textMax = getLayoutMode()
                .dpTextMax(binder.isForLink())
                - (binder.isTopmost(this) && binder.isPin() ? BaseLayout.horizontalPadding() : 0)
                - BaseLayout.quoteBarWidth()
                - BaseLayout.textEndPadding();
        buildCombinedText(textMax);
    }

    @Override
    public void onUpdateNickName(int position, CharSequence nickName) {
        UserListenerNotifier.notifyUserNote(this, position, nickName);
    }

    @Override
    public void onUpdate2() {
        invalidateView();
    }

    /**
     * The two renderers differ only in the x inset passed to drawContent. Layout, measure and
     * padding are shared.
     */
    private enum InternalMode implements MessageInnerView.InnerRenderer<ModelCombinedView> {
        NORMAL {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelCombinedView model, @NonNull UiMode.LayoutMode layoutMode) {
                drawContent(canvas, model, layoutMode, BaseLayout.horizontalPadding());
            }
        },
        SIMPLE {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelCombinedView model, @NonNull UiMode.LayoutMode layoutMode) {
                drawContent(canvas, model, layoutMode, 0);
            }
        };

        /**
         * Draw order: summary alone, or the header; a gap; a quote bar as tall as the body; the
         * body to the right of the bar, drawn through the reaction helper; optional name
         * placeholders; a shift back and down past the body; a gap; the footer. Both exits restore
         * the canvas saved above.
         */
        public void drawContent(@NonNull Canvas canvas, @NonNull ModelCombinedView model, @NonNull UiMode.LayoutMode layoutMode, int startX) {
            final int top = model.offsetY() + paddingTop(model, layoutMode);
            canvas.save();

            canvas.translate(model.offsetX() + startX, top);
            if (model.summaryLayout != null) {
                model.summaryLayout.draw(canvas);
                canvas.restore();
                return;
            }

            if (model.headerLayout != null) {
                model.headerLayout.draw(canvas);
                canvas.translate(0, model.headerLayout.getHeight() + BaseLayout.lineGap());
            }

            ScalarView.resetPaint();
            // The bar colour is looked up with the model's position, while the header and footer
            // use the account id.
            ScalarView.getPaint().setColor(ChatThemeUtils.getConversationColor(model.position));
            canvas.drawRoundRect(0f, 0f, BaseLayout.quoteBarWidth(),
                    model.combinedLayout == null ? 0f : model.combinedLayout.getHeight(),
                    BaseLayout.quoteBarRadius(),
                    BaseLayout.quoteBarRadius(),
                    ScalarView.getPaint());

            if (model.combinedLayout != null) {
                canvas.translate(BaseLayout.quoteBarWidth() + BaseLayout.quoteBarMargin(), 0f);
                model.getReactionHelper().draw(canvas, model.getContentLayout(),
                        model.emojiHolder, model.width(), model.height(), ChatThemeUtils.getConversationColor(model.binder.getAccountId()));
                if (model.binder.canDrawMosaic(model.getTopView())) {// 绘制一个马赛克的标注
                    ScalarView.getPaint().setColor(0xFFA9ADB5);// 马赛克背景色
                    CharSequence sequences = model.combinedLayout.getText();

                    Spannable spannable = (Spannable) sequences;

                    NameLabelSpan[] spans = spannable.getSpans(0, sequences.length(), NameLabelSpan.class);

                    for (int i = 0; i < spans.length; i++) {
                        int start = spannable.getSpanStart(spans[i]);
                        int end = spannable.getSpanEnd(spans[i]);

                        // Each placeholder is re-measured through getSize with the paint and
                        // metrics the span stored on its last calls. This can also raise the
                        // span's maxWidth.
                        canvas.drawRect(spans[i].startX, spans[i].top,
                                spans[i].startX + spans[i].getSize(spans[i].drawPaint, sequences, start, end, spans[i].fontMetrics),
                                spans[i].bottom, ScalarView.getPaint());
                    }
                }
                // Undoing the horizontal shift lines the footer up with the bar's left edge
                // instead of the body text.
                canvas.translate(-BaseLayout.quoteBarWidth() - BaseLayout.quoteBarMargin(), model.combinedLayout.getHeight());
            }

            if (model.footerLayout != null) {
                canvas.translate(0, BaseLayout.lineGap());
                model.footerLayout.draw(canvas);
            }

            canvas.restore();
        }

        @Override
        public int layout(@NonNull ModelCombinedView model, @NonNull UiMode.LayoutMode layoutMode, int previousBottom) {
            model.offset(model.binder.getBackView().offsetX(), previousBottom);
            return previousBottom + model.height();
        }

        @Override
        public Pair<Integer, Integer> measure(@NonNull ModelCombinedView model, @NonNull UiMode.LayoutMode layoutMode) {
            ScalarView.resetPaint();
            ScalarView.getPaint().setTextSize(ChatThemeUtils.getThemeBackgroundColor(model.binder.getAccountId()));
            MessageInnerView statusView = model.binder.getStatusView();
            if (model.binder.isInFileGroup() && statusView != null) {
                statusView.measureWithMode(layoutMode);
            }
            return model.measureContent(layoutMode, paddingTop(model, layoutMode), paddingBottom(model, layoutMode));
        }

        @Override
        public int paddingBottom(@NonNull ModelCombinedView model, @NonNull UiMode.LayoutMode layoutMode) {
            return model.binder.isLastInner(model) ? BaseLayout.bubblePadding() : 0;
        }

        @Override
        public int paddingTop(@NonNull ModelCombinedView model, @NonNull UiMode.LayoutMode layoutMode) {
            return model.binder.isTopmost(model) ? BaseLayout.bubblePadding() : BaseLayout.innerPadding();
        }
    }

    /**
     * Covers only the name part of a row. It draws the name in a fixed theme colour and stores its
     * line geometry and widest measured width for mosaic drawing.
     */
    static class NameLabelSpan extends ReplacementSpan {
        private float startX;
        private float endX;
        private float top, bottom;
        private int maxWidth;

        public Paint drawPaint;
        public Paint.FontMetricsInt fontMetrics;

        /**
         * The name is cut to the width minus one line gap using the shared paint, then a colon is
         * added outside the span. For example, "Alice" becomes "Alice:" with the span on 0..5.
         */
        public static CharSequence ellipsizeWithColon(CharSequence userName, int maxWidth) {
            CharSequence textEllipsize = TextUtils.ellipsize(userName, ScalarView.getPaint(), maxWidth - BaseLayout.lineGap(),
                    TextUtils.TruncateAt.END);
            SpannableStringBuilder ss = new SpannableStringBuilder(textEllipsize + ":");
            ss.setSpan(new NameLabelSpan(), 0, textEllipsize.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ss;
        }

        /**
         * Stores the font metrics it receives and keeps the largest width ever measured, so
         * maxWidth never shrinks after a rebuild.
         */
        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
            fontMetrics = fm;

            int width = (int) paint.measureText(text, start, end);
            maxWidth = Math.max(maxWidth, width);
            return width;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(ChatThemeUtils.getColor(R.color.color_ff333333_ffffffff));
        }

        /**
         * Stores the line's top and bottom and a reference to the paint it was given, which
         * drawContent later reuses to re-measure. The text itself is drawn at the layout's own x.
         */
        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text,
                         int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            startX = Math.min(x, startX);
            this.top = top;
            this.bottom = bottom;
            paint.setColor(ChatThemeUtils.getColor(R.color.color_ff333333_ffffffff));
            canvas.drawText(text, start, end, x, y, paint);
            drawPaint = paint;
        }
    }
}
