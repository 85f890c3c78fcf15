/*
 * Turns a chat message's text into a laid-out, styled block inside a message cell, then measures,
 * draws and handles touches for it. The static builders turn the binder's show text and entity
 * list into spans, and they size emoji larger when a message is mostly emoji. The result becomes a
 * full layout, plus a truncated "more" layout when the text is very long. The instance keeps both
 * layouts and always draws, measures and hit-tests the collapsed one while it exists. The
 * TextShower renderers choose padding and draw offset per layout mode and per emoji-only state.
 * The SpanType values map each entity type number to the span it attaches.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.util.Pair;

import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.helper.SpanTouchHelper;
import com.im.chat.chatwindow.list.ChatCellGestureHandler;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.span.CustomEmojiSpan;
import com.im.chat.chatwindow.widgets.span.LinkClickSpan;
import com.im.chat.chatwindow.widgets.span.MentionSpan;
import com.im.chat.chatwindow.widgets.span.MailtoLinkSpan;
import com.im.chat.chatwindow.widgets.span.ContactSpan;
import com.im.chat.chatwindow.widgets.span.MentionSpan2;
import com.im.chat.chatwindow.widgets.span.PhoneSpan;
import com.im.chat.chatwindow.widgets.span.SearchSpan;
import com.im.chat.chatwindow.widgets.span.TextRefreshSpan;
import com.im.chat.chatwindow.widgets.span.IndexSpan;
import com.im.chat.chatwindow.widgets.span.plain.PlainTypefaceSpan;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.emot.widget.emoji.EmojiSpan;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.spoilers.SpoilerSpan;
import com.im.common.string.LinkHandler;
import com.im.main.CurrentUser;
import com.im.model.message.ImContentData;
import com.im.setting.appearance.AppearanceManager;
import com.lorrotor.components.ScalarView;
import com.lorrotor.utilities.Utilities;

import im.content.TextEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ModelTextView extends MessageInnerView implements ChatCellGestureHandler.CellTouchListener, EmojiUpdateListener, Cloneable {

    /**
     * Number of characters kept before the "...\n" and the more link when a long text is
     * collapsed; collapsing starts only above 1.2 times this, about 1228 characters.
     */
    private static final int MAX_DISPLAY_CHARS = 1024;

    /**
     * Full layout of the whole message text, replaced on each setLayout call and also used for pin
     * padding even while collapsed.
     */
    protected Layout textLayout;
    /**
     * Truncated layout ending in a more link; non-null only while the text is shown collapsed, and
     * getDisplayLayout prefers it over textLayout.
     */
    protected Layout collapsedLayout;
    /**
     * Touch and selection handler over the current display layout; it is rebuilt each time
     * updateCollapsedLayout or expandFullText may have changed which layout is shown.
     */
    private SpanTouchHelper selectionHelper;
    /**
     * Background span currently applied by highlightRange; kept so that the next call or a detach
     * can remove exactly this span from the text.
     */
    private BackgroundColorSpan highlightSpan;
    /**
     * Raw big-emoji flag from createLayoutPair; isEmojiOnly also requires that text is the
     * binder's only inner view.
     */
    private boolean emojiOnly;

    /**
     * Goes through setLayout so that the collapsed layout and the selection helper are already
     * prepared when construction finishes.
     */
    private ModelTextView(@NonNull ViewBinder binder, @Nullable Layout layout, @Nullable boolean emojiOnly) {
        super(binder, binder.getAccountId());
        setLayout(layout, emojiOnly);
    }

    /**
     * Builds the text layout and reports whether it should render as big emoji. Emoji counting is
     * enabled only when big emoji is on and the message is not an image or video; counter[0] is
     * then read back after span building as the emoji count, which drives applyEmojiSizes. In link
     * mode the text is first ellipsized at the end to dpTextMax times 8 pixels using the shared
     * ScalarView paint. The Boolean is true only when counting was enabled and at least one emoji
     * was counted.
     */
    @NonNull
    public static Pair<Layout, Boolean> createLayoutPair(@NonNull ViewBinder binder) {
        MsgTypeEnum type = binder.getContent().getMsgTypeEnum();
        boolean emoji = AppearanceManager.getInstance(binder.getAccountId()).isBigEmojiEnabled() &&
                type != MsgTypeEnum.image && type != MsgTypeEnum.video;
        // A null counter tells the emoji replacement not to count, and it makes applyEmojiSizes
        // take its normal-size path.
        int[] counter = emoji ? new int[1] : null;

        CharSequence text = buildSpannedText(binder, counter);
        if (binder.isForLink()) {
            ScalarView.resetPaint();
            ScalarView.getPaint().setTextSize(ChatThemeUtils.getThemeBackgroundColor(binder.getAccountId()));
            text = TextUtils.ellipsize(text, ScalarView.getPaint(), UiMode.layoutMode(binder).dpTextMax(binder.isForLink()) * 8, TextUtils.TruncateAt.END);
        }

        Integer size = null;
        if (text instanceof Spannable) {
            // Always receives the counted value or null, because size is never assigned; null
            // resets every emoji span to body-text size.
            applyEmojiSizes(counter != null ? Integer.valueOf(counter[0]) : size, (Spannable) text);
        }
        // The text size and width must match buildCollapsedLayout, or a collapsed message would
        // change size when expanded.
        return Pair.create(
                MessageInnerView.newTextLayoutBuilder().setTextSize(ChatThemeUtils
                                .getThemeBackgroundColor(binder.getAccountId()))
                        .setText(text)
                        .setTextColor(ChatThemeUtils.getTitleColor())
                        .setWidth(UiMode.layoutMode(binder).dpTextMax(binder.isForLink()), 2).build(),
                counter != null ? counter.length > 0 && counter[0] > 0 : false
        );
    }

    /**
     * Replaces emoji in the show text, wraps the result in a SpannableStringBuilder if needed, and
     * then attaches one span per recognised entity. Entity offsets index the raw show text and are
     * checked against its length. For example, offset 5 with length 3 on a 7-character text gives
     * end 8, so that entity is skipped. An empty or null show text returns an empty string with no
     * spans.
     */
    private static CharSequence buildSpannedText(@NonNull ViewBinder binder, int[] counter) {
        String showText = binder.getShowText();
        if (TextUtils.isEmpty(showText)) {
            return "";
        }
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(ChatThemeUtils.getThemeBackgroundColor(binder.getAccountId()));
        CharSequence text = EmojiUtils2.replaceEmoji(showText, paint.getFontMetricsInt(), false, counter);
        // Entity spans need a mutable builder, so any other CharSequence from replaceEmoji is
        // copied into one.
        if (!(text instanceof SpannableStringBuilder)) {
            text = new SpannableStringBuilder(text);
        }
        SpannableStringBuilder spannableBuilder = (SpannableStringBuilder) text;
        List<ImContentData.InnerTextEntity> entities = binder.getEntities();
        if (entities != null && !entities.isEmpty()) {
            for (ImContentData.InnerTextEntity entity : entities) {
                if (entity != null) {
                    try {
                        // Only type numbers 1 to 16 are accepted, matching the sixteen entries of
                        // SpanType.spanTypes; unrecognised or out-of-range types are ignored.
                        if (entity.type != null && entity.type != TextEntity.Type.UNRECOGNIZED && entity.type.getNumber() >= 1 && entity.type.getNumber() <= 16) {
                            int start = entity.offset;
                            int end = start + entity.length;
                            // Negative offsets or lengths and ranges running past the text would
                            // make substring or setSpan throw, so they are dropped before
                            // building.
                            if (start < 0 || end > showText.length() || entity.length < 0) {
                                continue;
                            }
                            // Type number n maps to array index n - 1; for example, type 7 gives
                            // index 6, which is BOLD.
                            SpanType type = SpanType.typeof(entity.type.getNumber() - 1);
                            type.build(showText, spannableBuilder,
                                    entity, binder.getContent(), binder.getAccountId(), start, end);
                        }
                    } catch (Exception e) {
                        // A failing entity is logged and skipped, so the other entities still get
                        // their spans.
                        Utilities.e(e);
                    }
                }
            }
        }
        return text;
    }

    /**
     * Decides whether the message shows a truncated layout, builds it once, and refreshes the
     * selection helper for whichever layout is now displayed. Returns true only when a new
     * collapsed layout was created, which tells setLayout to request a relayout. Collapsing needs
     * text longer than 1228.8 characters (1300 collapses, 1200 does not), no earlier expand
     * recorded for this uuid, and the message must not be an incoming one at or after the unread
     * marker.
     */
    private boolean updateCollapsedLayout() {
        long unread = Depot.getAs(binder.getAccountId(), binder.getDialogId()).getUnreadMsgId();

        if (textLayout != null && textLayout.getText() != null && !(textLayout.getText().length() <= 1024 * 1.2f) && !(binder.isDirectLeft() && unread > 0 && binder.getId() >= unread) && !Depot.getPs(binder.getAccountId()).noNeedCut(binder.getUuid())) {
            // With an unread marker present, or a collapsed layout already built, nothing new is
            // built; only the helper is refreshed for the current display layout.
            if (unread > 0 || collapsedLayout != null) {
                selectionHelper = new SpanTouchHelper(getDisplayLayout(), binder.isDirectRight());
                return false;
            }
            // The more label carries a TextRefreshSpan over its whole length, so tapping it
            // reaches the message item model for expanding.
            CharSequence more = getLocalizedString(R.string.topbarpin_more);
            SpannableStringBuilder builder = new SpannableStringBuilder(more);

            builder.setSpan(new TextRefreshSpan((MessageItemModel) binder), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            collapsedLayout = buildCollapsedLayout(binder, textLayout, builder, binder.isGroup(), binder.getAccountId());
            selectionHelper = new SpanTouchHelper(getDisplayLayout(), binder.isDirectRight());

            return true;
        } else {
            selectionHelper = new SpanTouchHelper(getDisplayLayout(), binder.isDirectRight());
            return false;
        }
    }

    /**
     * Sets the draw metrics of emoji spans from the emoji count. A null or non-positive count
     * resets every custom EmojiSpan to body-text size plus 2dp and clears its emoji-only flag,
     * returning the number of spans. Otherwise, the count picks a shared paint from
     * MessageInnerView.textPaints, its size and a mode, and all emoji spans are resized to it. The
     * shared paints are changed in place, so the last caller's size stays on them.
     */
    private static int applyEmojiSizes(Integer emojiCount, @NonNull Spannable text) {
        TextPaint paints = MessageInnerView.textPaints[6];
        int mode;
        int spanCount = 0;
        if (emojiCount == null || emojiCount < 1) {
            EmojiSpan[] emojiSpans = text.getSpans(0, text.length(), EmojiSpan.class);
            if (emojiSpans != null && emojiSpans.length > 0) {
                spanCount = emojiSpans.length;
                TextPaint tp;
                for (int i = 0; i < emojiSpans.length; i++) {
                    tp = MessageInnerView.textPaints[6];
                    tp.setTextSize(ChatThemeUtils.getThemeBackgroundColor((int) CurrentUser.getUserId()));
                    EmojiSpan span = emojiSpans[i];
                    // Size -1 is passed as the mode here, unlike the values 0, 1, 2 and -1 chosen
                    // by the sized path below.
                    span.updateMetrics(tp.getFontMetricsInt(), (int) tp.getTextSize() + BaseLayout.getDp2(), -1);
                    span.emojiOnly = false;
                }
            }

            return spanCount;
        }
        EmojiUtils2.EmojiRenderSpan[] emojiRenderSpans = text.getSpans(0, text.length(), EmojiUtils2.EmojiRenderSpan.class);
        EmojiSpan[] customEmojiSpans = text.getSpans(0, text.length(), EmojiSpan.class);
        // all is the larger of the reported count and the number of emoji spans actually found;
        // other is the excess of the count over those spans. For example, a count of 3 with 2
        // render spans and 0 custom spans gives other 1, so needBlank is true.
        int all = Math.max(emojiCount, (emojiRenderSpans != null ? emojiRenderSpans.length : 0) + (customEmojiSpans != null ? customEmojiSpans.length : 0));
        if (customEmojiSpans != null) {
            for (int i = 0; i < customEmojiSpans.length; i++) {
                boolean loaded = customEmojiSpans[i].loaded;
            }
        }
        int other = all - (emojiRenderSpans != null ? emojiRenderSpans.length : 0) - (customEmojiSpans != null ? customEmojiSpans.length : 0);
        boolean needBlank = other > 0;
        // Fewer emoji get bigger glyphs: 1 gives 64dp, 2 gives 56dp, 3 gives 48dp and 4 gives 36dp
        // (mode 1), while 5 gives 28dp and 6 gives 24dp (mode 2). Counts of 7 and up drop to 20dp,
        // with mode 0 when all exceeds 9 and -1 otherwise.
        switch (emojiCount) {
            case 0:
            case 1:
                paints = MessageInnerView.textPaints[0];
                paints.setTextSize(BaseLayout.getDp64());
                mode = 1;
                break;
            case 2:
                paints = MessageInnerView.textPaints[1];
                paints.setTextSize(BaseLayout.getDp56());
                mode = 1;
                break;
            case 3:
                paints = MessageInnerView.textPaints[2];
                paints.setTextSize(BaseLayout.getDp48());
                mode = 1;
                break;
            case 4:
                paints = MessageInnerView.textPaints[3];
                paints.setTextSize(BaseLayout.getDp36());
                mode = 1;
                break;
            case 5:
                paints = MessageInnerView.textPaints[4];
                paints.setTextSize(BaseLayout.getDp28());
                mode = 2;
                break;
            case 6:
                paints = MessageInnerView.textPaints[5];
                paints.setTextSize(BaseLayout.getDp24());
                mode = 2;
                break;
            default:
                mode = all > 9 ? 0 : -1;
                paints = MessageInnerView.textPaints[6];
                paints.setTextSize(BaseLayout.getDp20());
                break;
        }

        if (emojiRenderSpans != null && emojiRenderSpans.length > 0) {
            for (int i = 0; i < emojiRenderSpans.length; i++) {
                EmojiUtils2.EmojiRenderSpan span = emojiRenderSpans[i];
                span.setEnlarged(true);
                span.updateFontMetrics(paints.getFontMetricsInt(), (int) paints.getTextSize());
            }
        }

        if (customEmojiSpans != null && customEmojiSpans.length > 0) {
            for (int i = 0; i < customEmojiSpans.length; i++) {
                EmojiSpan span = customEmojiSpans[i];
                span.updateMetrics(paints.getFontMetricsInt(), (int) paints.getTextSize(), mode);
                // Custom emoji are flagged emoji-only only when the count has no excess over the
                // spans found, that is, when needBlank is false.
                span.emojiOnly = !needBlank;
            }
        }

        return emojiCount;
    }

    /**
     * True when the displayed text holds at least one SpoilerSpan; containsTouch uses it to keep
     * taps inside the cell.
     */
    private boolean hasSpoiler() {
        if (getDisplayLayout() != null && getDisplayLayout().getText() instanceof Spannable) {
            Spannable spannable = (Spannable) getDisplayLayout().getText();
            SpoilerSpan[] spoilerSpans = spannable.getSpans(0, spannable.length(), SpoilerSpan.class);
            return spoilerSpans != null && spoilerSpans.length > 0;
        }
        return false;
    }

    /**
     * Cuts text to fewer code points than fit in the first limit chars, so that a surrogate pair
     * is not split. For all-BMP text with limit 1024, cut is 1024 and the offset of 1023 code
     * points is 1023, so 1023 chars remain. limit must not exceed the text length; the only caller
     * here passes 1024 for text longer than 1228 chars.
     */
    @NonNull
    public static CharSequence truncateCodePoints(@NonNull CharSequence text, int limit) {
        int cut = text.toString().codePointCount(0, limit);
        return text.subSequence(0, text.toString().offsetByCodePoints(0, cut - 1));
    }

    /**
     * Copies fullContent and colours each range given as a (start, length) pair; for example, (4,
     * 3) colours chars 4 to 6. Null pairs are skipped, and null is returned when the content, the
     * clicked text or the range list is empty. clickedItemText is only checked for emptiness.
     */
    @WorkerThread
    public static Spannable colorRanges(@NonNull String fullContent,
                                        @NonNull String clickedItemText,
                                        @NonNull List<Pair2<Integer, Integer>> highlightRanges,
                                        int color) {
        if (TextUtils.isEmpty(fullContent) || TextUtils.isEmpty(clickedItemText) || highlightRanges.isEmpty()) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(fullContent);
        for (Pair2<Integer, Integer> pair : highlightRanges) {
            if (pair == null) {
                continue;
            }
            builder.setSpan(new ForegroundColorSpan(color), pair.first, pair.first + pair.second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Asks the message manager to decrypt this message again; onBindView posts it when the content
     * reports needReDecrypt.
     */
    private void reloadContent() {
        MsgManager.getInstance(binder.getAccountId()).retryDecryptMessages(Collections.singletonList(binder.getContent()));
    }

    /**
     * Builds the shortened layout: the truncated original text, then "...\n", then the given more
     * text. It uses the same text size, colour and width as createLayoutPair, so both layouts
     * measure consistently. shouldShowTopic is accepted but does not affect the result.
     */
    @Nullable
    public static Layout buildCollapsedLayout(
            ViewBinder binder,
            @NonNull Layout original,
            SpannableStringBuilder more,
            boolean shouldShowTopic,
            int accountId
    ) {
        CharSequence text = truncateCodePoints(original.getText(), MAX_DISPLAY_CHARS);

        SpannableStringBuilder finalText = new SpannableStringBuilder(text);
        finalText.append("...\n").append(more);

        return new TextLayoutBuilder().setTextSize(ChatThemeUtils.getThemeBackgroundColor(accountId))
                .setText(finalText).setTextColor(ChatThemeUtils.getTitleColor())
                .setWidth(UiMode.layoutMode(binder).dpTextMax(binder.isForLink()), 2).build();
    }

    /**
     * Decides whether the status view's size is added in measureWithPadding. This is never the
     * case in link mode. Otherwise it requires that this is the binder's last inner view, or that
     * a link view exists without a valid link; inside a file group, it must also be the last item
     * in the media.
     */
    private boolean needsStatusPadding() {
        if (binder.isForLink()) {
            return false;
        }
        ModelLinkView lv = binder.getInnerView(ModelLinkView.class);
        return (binder.lastInner() == this || (lv != null && !lv.hasValidLink()))
                && (!binder.isInFileGroup() || binder.isLastInMedia());
    }

    /**
     * Builds the layout pair first, because the constructor needs both the layout and the
     * emoji-only flag.
     */
    @NonNull
    public static ModelTextView create(@NonNull ViewBinder binder) {
        Pair<Layout, Boolean> pair = createLayoutPair(binder);
        return new ModelTextView(binder, pair.first, pair.second);
    }

    /**
     * Re-measures using the padding of the renderer chosen for the new mode, so the size follows
     * mode changes.
     */
    @Override
    public void onModeChanged(@NonNull UiMode.LayoutMode mode) {
        MessageInnerView.InnerRenderer<ModelTextView> algorithm = getRenderer(mode);
        measureWithPadding(algorithm.paddingTop(this, mode), algorithm.paddingBottom(this, mode));
    }

    @Override
    public Layout getTextLayout() {
        return getDisplayLayout();
    }

    /**
     * Refused only inside a media group whose media view is a file or music view; in all other
     * cases it returns true.
     */
    @Override
    public boolean supportsOriginType(@NonNull UiMode.OriginType type) {
        return !binder.isInMediaGroup() || (!(binder.getMediaBiv() instanceof ModelFileView) && !(binder.getMediaBiv() instanceof ModelMusicView));
    }

    @Override
    @NonNull
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.InnerType.TEXT;
    }

    @Override
    public Layout getContentLayout() {
        return getDisplayLayout();
    }

    /**
     * Picks one of six renderers from the layout mode and the emoji-only state. CARD and NORMAL
     * have their own pair, and every other mode uses the SIMPLE pair.
     */
    @Override
    @NonNull
    public MessageInnerView.InnerRenderer<ModelTextView> getRenderer(@NonNull UiMode.LayoutMode mode) {
        if (UiMode.LayoutMode.CARD == mode) {
            if (isEmojiOnly()) {
                return TextShower.CARD_EMOJI;
            }
            return TextShower.CARD_TEXT;
        } else if (UiMode.LayoutMode.NORMAL == mode) {
            if (isEmojiOnly()) {
                return TextShower.NORMAL_EMOJI;
            }
            return TextShower.NORMAL_TEXT;
        }
        if (isEmojiOnly()) {
            return TextShower.SIMPLE_EMOJI;
        }
        return TextShower.SIMPLE_TEXT;
    }

    @Override
    protected void setupEmoji(@NonNull View view) {
        super.setupEmoji(view);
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
     * Same x offset the active renderer draws at; onDown gives it to the selection helper so that
     * touch points line up with the drawn glyphs.
     */
    public int getTextDrawOffsetX() {
        return ((TextShower) getRenderer(getLayoutMode())).getDrawOffsetX(this);
    }

    @Override
    public Layout getEmojiLayout() {
        return getDisplayLayout();
    }

    /**
     * Collapsed layout while truncated, otherwise the full layout; drawing, measuring,
     * highlighting and touch all go through this.
     */
    public Layout getDisplayLayout() {
        return collapsedLayout == null ? textLayout : collapsedLayout;
    }

    public Layout getOriginalLayout() {
        return textLayout;
    }

    /**
     * Highlights chars start to end of the displayed text with a translucent background, replacing
     * any earlier highlight. start below 0 or end 0 only clears it. Emoji spans draw their own
     * highlight, so those in the range are switched on with the same colour and all others are
     * switched off. It does nothing while the view is not attached.
     */
    public void highlightRange(int start, int end) {
        if (!isAttachedToWindow2()) {
            return;
        }

        Spannable spannable = (Spannable) getDisplayLayout().getText();

        // Removing the previous span first keeps at most one highlight span on the text.
        if (highlightSpan != null) {
            spannable.removeSpan(highlightSpan);
        }
        if (start < 0 || end == 0) {
            highlightSpan = null;
        } else if (ChatThemeUtils.isNightMode(binder.getAccountId()) && binder.isDirectRight()) {
            highlightSpan = new BackgroundColorSpan(0x33FFFFFF);
        } else {
            // The AND keeps the conversation colour's RGB and limits its alpha to the 0x33 bits;
            // for example, 0xFF112233 becomes 0x33112233.
            highlightSpan = new BackgroundColorSpan(0x33FFFFFF & ChatThemeUtils.getConversationColor(binder.getAccountId()));
        }

        // Starts from every render span and removes those inside the range, so the loop below
        // turns off the highlight on exactly the rest.
        List<EmojiUtils2.EmojiRenderSpan> allEmojiSpans = new ArrayList<>(Arrays.asList(spannable.getSpans(0, spannable.length(), EmojiUtils2.EmojiRenderSpan.class)));
        EmojiUtils2.EmojiRenderSpan[] emojiSpans = spannable.getSpans(start, end, EmojiUtils2.EmojiRenderSpan.class);
        if (highlightSpan != null && emojiSpans != null && emojiSpans.length > 0) {
            for (EmojiUtils2.EmojiRenderSpan emojiSpan : emojiSpans) {
                emojiSpan.setHighlight(true, highlightSpan.getBackgroundColor());
                allEmojiSpans.remove(emojiSpan);
            }
        }
        for (EmojiUtils2.EmojiRenderSpan emojiSpan : allEmojiSpans) {
            emojiSpan.setHighlight(false, 0);
        }

        List<EmojiSpan> allEmojiSpans2 = new ArrayList<>(Arrays.asList(spannable.getSpans(0, spannable.length(), EmojiSpan.class)));
        EmojiSpan[] emojiSpans2 = spannable.getSpans(start, end, EmojiSpan.class);
        if (highlightSpan != null && emojiSpans2 != null && emojiSpans2.length > 0) {
            for (EmojiSpan emojiSpan : emojiSpans2) {
                emojiSpan.setHighlight(true, highlightSpan.getBackgroundColor());
                allEmojiSpans2.remove(emojiSpan);
            }
        }
        for (EmojiSpan emojiSpan : allEmojiSpans2) {
            emojiSpan.setHighlight(false, 0);
        }

        // The background span is added after the emoji updates, and only when a highlight colour
        // was chosen.
        if (highlightSpan != null) {
            spannable.setSpan(highlightSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        invalidateView();
    }

    /**
     * Clears any selection or pressed state in the selection helper; this is a no-op before a
     * helper exists.
     */
    @Override
    public void resetState() {
        if (selectionHelper != null) {
            selectionHelper.reset();
        }
    }

    /**
     * Big-emoji rendering needs both the counted flag and text being the binder's only inner view
     * type.
     */
    public final boolean isEmojiOnly() {
        return emojiOnly && binder.isOnly(ViewBinder.InnerType.TEXT);
    }

    /**
     * Sets this view's size from the display layout plus padding and returns (width, height). When
     * status padding applies, the status view's footprint is added: for text, by
     * measureReactionPadding; for emoji-only, by its full height plus 12dp width in a custom
     * theme. A pinned topmost text also adds text padding measured on the full layout. A null
     * layout gives (0, 0) and leaves the size unchanged.
     */
    protected Pair<Integer, Integer> measureWithPadding(int paddingTop, int paddingBottom) {
        Layout usedLayout = getDisplayLayout();
        if (usedLayout == null) {
            return Pair.create(0, 0);
        }
        int w = getDisplayLayout().getWidth();
        int h = getDisplayLayout().getHeight();

        if (needsStatusPadding()) {
            ScalarView statusView = binder.getStatusView();
            if (statusView != null) {
                int hh;
                if (!isEmojiOnly()) {
                    Pair<Integer, Integer> pair = measureReactionPadding(getDisplayLayout(), binder.isForLink(), statusView.width(), statusView.height(), binder.getAccountId());
                    w += pair.first;
                    hh = pair.second;
                } else {
                    w += ChatThemeUtils.isCustomTheme(position) ? BaseLayout.getDp12() : 0;
                    hh = statusView.height();
                }
                h += hh;
            }
        } else {
            // Without status padding, a link view in a custom theme still widens the text by 12dp
            // on each side, unless it is emoji-only.
            ModelLinkView lv = binder.getInnerView(ModelLinkView.class);
            if (lv != null && ChatThemeUtils.isCustomTheme(position) && !isEmojiOnly()) {
                w += BaseLayout.getDp12() * 2;
            }
        }
        if (binder.isTopmost(this) && binder.isPin()) {
            Pair<Integer, Integer> pair = measureTextPadding(textLayout);
            w += pair.first;
            h += pair.second;
        }
        // The renderer's padding goes only into the height; the returned width is the content
        // width.
        setSize(w, h + paddingTop + paddingBottom);
        return Pair.create(w, height());
    }

    /**
     * Installs a new full layout and emoji-only flag. The emoji holder is released and obtained
     * again for the new layout whenever a top view exists. The collapsed layout is rechecked, and
     * a relayout is requested only when a collapsed layout was newly built or the emoji-only flag
     * changed.
     */
    public void setLayout(@Nullable Layout layout, @Nullable boolean emojiOnly) {
        boolean refreshEmoji = false;
        if (this.emojiOnly != emojiOnly) {
            this.emojiOnly = emojiOnly;
            refreshEmoji = true;
        }
        this.textLayout = layout;

        View topView = binder.getTopView();
        if (topView != null) {
            EmojiSpan.release(topView, emojiHolder);
            emojiHolder = EmojiSpan.obtain(0, topView, false, emojiHolder, layout);
        }
        boolean shrinkUpdate = updateCollapsedLayout() || refreshEmoji;
        if (shrinkUpdate) {
            requestRelayout();
        }
    }

    /**
     * Switches a collapsed message to its full text on the main thread. The uuid is recorded as
     * no-cut before anything else, so later binds do not collapse it again. Then the collapsed
     * layout is dropped, the selection helper is rebuilt and the reaction helper is rebound to the
     * new content layout if attached. A message that is not collapsed only gets the uuid recorded.
     */
    public void expandFullText() {
        Utilities.assertMainThread();
        Depot.getPs(binder.getAccountId()).addNoNeedCut(binder.getUuid());
        if (collapsedLayout == null) {
            return;
        }
        collapsedLayout = null;
        selectionHelper = new SpanTouchHelper(getDisplayLayout(), binder.isDirectRight());

        if (isAttachedToWindow2()) {
            getReactionHelper().bind(getTopView(), getContentLayout());
        }

        requestRelayout();
    }

    /**
     * Rechecks collapsing on each bind, since the unread marker and the no-cut record may have
     * changed since construction. It registers for emoji updates, which onUnbindView and
     * onDetachView remove again. It posts a decrypt retry when the content needs it.
     */
    @Override
    public void onBindView(@NonNull View view) {
        super.onBindView(view);
        updateCollapsedLayout();
        EmojiUtils2.addListener(this);

        if (binder.getContent().needReDecrypt()) {
            Utilities.stage().post(this::reloadContent);
        }
    }

    /**
     * Handles a tap inside this view and returns true whenever the base bounds check passes. Order
     * matters: a reaction hit, unless the reaction helper is animating, wins first. Then spoiler
     * text that can be selected is claimed, and then the selection helper's span clicks. Only
     * after these does the tap fall back to the cell's item click, or to the group item click
     * inside a media group.
     */
    @Override
    public boolean containsTouch(MotionEvent event) {
        if (!super.containsTouch(event)) {
            return false;
        }

        // The reaction hit box uses the same top padding as drawing and a left inset of 12dp in a
        // custom theme, otherwise 8dp.
        UiMode.LayoutMode m = getLayoutMode();
        int paddingTopScaled = getRenderer(m).paddingTop(this, m);

        // 处理Reaction
        if (getReactionHelper() != null &&
                getReactionHelper().hitTest(
                        offsetX() + (ChatThemeUtils.isCustomTheme(position) ? BaseLayout.getDp12() : BaseLayout.getDp8()),
                        offsetY() + paddingTopScaled, (int) event.getX(),
                        (int) event.getY()) && !getReactionHelper().animating) {
            return true;
        }

        if (getReactionHelper() != null) {
            if (hasSpoiler() && hasSelectableText()) {
                return true;
            }
        }

        if (selectionHelper != null && selectionHelper.handleUp(event)) {
            return true;
        }
        if(binder.isInMediaGroup()){
            getMessageCell().onGroupItemClick((MessageItemModel)getBinder());
        }else {
            getMessageCell().onItemClick((MessageItemModel)getBinder());
        }

        return true;
    }

    @Override
    public void onUnbindView(@NonNull View view) {
        super.onUnbindView(view);
        EmojiUtils2.removeListener(this);
    }

    /**
     * On detach, the highlight span and every emoji highlight are removed from the displayed text,
     * so reusing the same layout later shows no stale highlight.
     */
    @Override
    public void onDetachView(@NonNull View view) {
        super.onDetachView(view);
        EmojiUtils2.removeListener(this);
        if (getDisplayLayout() == null || !(getDisplayLayout().getText() instanceof Spannable)) {
            return;
        }
        Spannable display = (Spannable) getDisplayLayout().getText();
        if (highlightSpan != null) {
            display.removeSpan(highlightSpan);
        }
        EmojiUtils2.EmojiRenderSpan[] emojiRenderSpans = display.getSpans(0, display.length(), EmojiUtils2.EmojiRenderSpan.class);
        if (emojiRenderSpans != null && emojiRenderSpans.length > 0) {
            for (EmojiUtils2.EmojiRenderSpan emojiSpan : emojiRenderSpans) {
                emojiSpan.setHighlight(false, 0);
            }
        }
        EmojiSpan[] emojiSpans = display.getSpans(0, display.length(), EmojiSpan.class);
        if (emojiSpans != null && emojiSpans.length > 0) {
            for (EmojiSpan emojiSpan : emojiSpans) {
                emojiSpan.setHighlight(false, 0);
            }
        }
    }

    /**
     * Starts a touch only when a top view exists and the point is inside this view's rect. A
     * reaction hit ends it early; otherwise the selection helper gets the view and the exact draw
     * offset, so that it maps the touch onto layout coordinates.
     */
    @Override
    public void onDown(MotionEvent event) {
        if (getTopView() != null && getRect().contains((int) event.getX(), (int) event.getY())) {
            UiMode.LayoutMode m = getLayoutMode();
            int paddingTopScaled = getRenderer(m).paddingTop(this, m);
            // 处理Reaction
            if (getReactionHelper() != null &&
                    getReactionHelper().hitTest(offsetX() + (ChatThemeUtils.isCustomTheme(position) ? BaseLayout.getDp12() : BaseLayout.getDp8()),
                            offsetY() + paddingTopScaled,
                            (int) event.getX(), (int) event.getY()) && !getReactionHelper().animating) {
                return;
            }
            if (selectionHelper != null) {
                selectionHelper.setView(getTopView());
                selectionHelper.setOffset(getTextDrawOffsetX(), offsetY() + paddingTopScaled);
                selectionHelper.handleDown(event.getX(), event.getY(), event.getAction());
            }
        }
    }

    @Override
    public void onUpdate2() {
        invalidateView();
    }

    /**
     * A long press is consumed only when the selection helper handles it.
     */
    @Override
    public boolean onInnerTouch(MessageItemModel item, MotionEvent event) {
        return selectionHelper != null && selectionHelper.handleLongPress();
    }

    /**
     * Span clicks from the selection helper take priority over the base inner-click handling.
     */
    @Override
    public boolean onInnerClick(MessageItemModel item, MotionEvent event) {
        if (selectionHelper != null && selectionHelper.handleUp(event)) {
            return true;
        }
        return super.onInnerClick(item, event);
    }

    /**
     * Per-mode renderers. Each one draws the display layout through the reaction helper after
     * translating to its x offset and top padding, and it supplies the padding that measure and
     * hit testing reuse. Unless overridden, x is offsetX plus 12dp (0 outside link mode), layout
     * places the view at the back view's x, and measure goes through measureWithPadding.
     */
    public enum TextShower implements MessageInnerView.InnerRenderer<ModelTextView> {
        NORMAL_TEXT {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelTextView target, @NonNull UiMode.LayoutMode mode) {
                if (target.getDisplayLayout() == null) {
                    return;
                }
                if (target.getDisplayLayout().getPaint() != null) {
                    target.getDisplayLayout().getPaint().setColor(ChatThemeUtils.getTitleColor());
                }
                canvas.save();
                // Translating by the same offsets that onDown gives to the selection helper keeps
                // drawing and touch mapping in step.
                canvas.translate(getDrawOffsetX(target), target.offsetY() + paddingTop(target, mode));
                target.getReactionHelper().draw(
                        canvas, target.getDisplayLayout(),
                        target.emojiHolder,
                        target.width(), target.height(),
                        ChatThemeUtils.getConversationColor(target.binder.getAccountId()));
                canvas.restore();
            }

            @Override
            public int paddingTop(@NonNull ModelTextView target, @NonNull UiMode.LayoutMode mode) {
                // No top padding in link mode or inside a file group; otherwise 6dp when topmost
                // and 3dp when not.
                return target.binder.isForLink() || target.binder.isInFileGroup() ? 0 : (target.binder.isTopmost(target) ? BaseLayout.getDp6() : BaseLayout.getDp3());
            }

            @Override
            public int paddingBottom(@NonNull ModelTextView target, @NonNull UiMode.LayoutMode mode) {
                // 6dp below when this is the last inner view or a link view follows; 0 in link
                // mode, inside a file group, or when neither holds.
                return target.binder.isForLink() || target.binder.isInFileGroup() ? 0 : (target.binder.isLastInner(target) || target.binder.getInnerView(ModelLinkView.class) != null ? BaseLayout.getDp6() : 0);
            }
        },
        SIMPLE_TEXT {
            @Override
            public int getDrawOffsetX(@NonNull ModelTextView target) {
                return target.offsetX();
            }

            @Override
            public int paddingBottom(@NonNull ModelTextView target, @NonNull UiMode.LayoutMode mode) {
                return 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelTextView target, @NonNull UiMode.LayoutMode mode) {
                if (target.getDisplayLayout() == null) {
                    return;
                }
                if (target.getDisplayLayout().getPaint() != null) {
                    target.getDisplayLayout().getPaint().setColor(ChatThemeUtils.getTitleColor());
                }
                canvas.save();
                canvas.translate(getDrawOffsetX(target), target.offsetY() + paddingTop(target, mode));
                target.getReactionHelper().draw(
                        canvas, target.getDisplayLayout(),
                        target.emojiHolder,
                        target.width(), target.height(),
                        ChatThemeUtils.getConversationColor(target.binder.getAccountId()));
                canvas.restore();
            }

            @Override
            public int paddingTop(@NonNull ModelTextView target, @NonNull UiMode.LayoutMode mode) {
                // No top padding inside a media group, or when this is the first inner view and no
                // avatar is shown; otherwise 3dp.
                return target.binder.isInMediaGroup() ? 0 : (target.binder.isFirstInner(target) && !target.binder.canShowAvatar() ? 0 : BaseLayout.getDp3());
            }
        },
        CARD_TEXT {
            @Override
            public int getDrawOffsetX(@NonNull ModelTextView target) {
                return target.offsetX() + BaseLayout.getDp15();
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelTextView target, @NonNull UiMode.LayoutMode mode) {
                if (target.getDisplayLayout() == null) {
                    return;
                }
                if (target.getDisplayLayout().getPaint() != null) {
                    target.getDisplayLayout().getPaint().setColor(ChatThemeUtils.getTitleColor());
                }
                canvas.save();
                canvas.translate(getDrawOffsetX(target), target.offsetY() + paddingTop(target, mode));
                target.getReactionHelper().draw(
                        canvas, target.getDisplayLayout(),
                        target.emojiHolder,
                        target.width(), target.height(),
                        ChatThemeUtils.getConversationColor(target.binder.getAccountId()));
                canvas.restore();
            }

            // Card text skips status and pin padding: the size is the display layout plus its own
            // padding of 10dp or 6dp above and 12dp or 0 below.
            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelTextView target, @NonNull UiMode.LayoutMode mode) {
                int w = target.getDisplayLayout().getWidth();
                int h = target.getDisplayLayout().getHeight() + paddingTop(target, mode) + paddingBottom(target, mode);
                target.setSize(w, h);

                return Pair.create(w, h);
            }

            @Override
            public int paddingTop(@NonNull ModelTextView target, @NonNull UiMode.LayoutMode mode) {
                return target.binder.isFirstInner(target) ? BaseLayout.getDp10() : BaseLayout.getDp6();
            }

            @Override
            public int paddingBottom(@NonNull ModelTextView target, @NonNull UiMode.LayoutMode mode) {
                return target.binder.isLastInner(target) ? BaseLayout.getDp12() : 0;
            }
        },
        CARD_EMOJI {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelTextView target, @NonNull UiMode.LayoutMode mode) {
                int offY = target.offsetY() + paddingTop(target, mode);
                canvas.save();
                canvas.translate(getDrawOffsetX(target), target.offsetY() + paddingTop(target, mode));
                target.getReactionHelper().draw(
                        canvas, target.getDisplayLayout(),
                        target.emojiHolder,
                        target.width(), target.height(),
                        ChatThemeUtils.getConversationColor(target.binder.getAccountId()));
                canvas.restore();
            }

            @Override
            public int layout(@NonNull ModelTextView target, @NonNull UiMode.LayoutMode mode, int offsetY) {
                target.offset(target.binder.getBackView().offsetX(), offsetY);
                return offsetY + target.height();
            }

            @Override
            public int paddingTop(@NonNull ModelTextView target, @NonNull UiMode.LayoutMode mode) {
                return target.binder.isFirstInner(target) ? BaseLayout.getDp10() : BaseLayout.getDp6();
            }

            @Override
            public int paddingBottom(@NonNull ModelTextView target, @NonNull UiMode.LayoutMode mode) {
                return target.binder.isLastInner(target) ? BaseLayout.getDp12() : 0;
            }
        },
        /**
         * Big emoji drawn without a bubble: incoming or link messages sit at the left with a 12dp
         * inset, which is 0 in link mode; outgoing ones are right-aligned so that their right edge
         * meets the back view's right edge.
         */
        NORMAL_EMOJI {
            @Override
            public int getDrawOffsetX(@NonNull ModelTextView target) {
                int dp12 = target.binder.isForLink() ? 0 : BaseLayout.getDp12();
                return target.binder.isDirectLeft() || target.binder.isForLink() ? (dp12 + target.offsetX()) : (target.binder.getBackView().right() - target.width());
            }

            @Override
            public int paddingBottom(@NonNull ModelTextView target, @NonNull UiMode.LayoutMode mode) {
                return 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelTextView target, @NonNull UiMode.LayoutMode mode) {
                canvas.save();
                canvas.translate(getDrawOffsetX(target), target.offsetY() + paddingTop(target, mode));
                target.getReactionHelper().draw(
                        canvas, target.getDisplayLayout(),
                        target.emojiHolder,
                        target.width(), target.height(),
                        ChatThemeUtils.getConversationColor(target.binder.getAccountId()));
                canvas.restore();
            }

            @Override
            public int layout(@NonNull ModelTextView target, @NonNull UiMode.LayoutMode mode, int offsetY) {
                target.offset(target.binder.getBackView().offsetX(), offsetY);
                return offsetY + target.height();
            }

            @Override
            public int paddingTop(@NonNull ModelTextView target, @NonNull UiMode.LayoutMode mode) {
                // No top padding when topmost, otherwise 3dp.
                return target.binder.isTopmost(target) ? 0 : BaseLayout.getDp3();
            }
        },
        SIMPLE_EMOJI {
            @Override
            public int getDrawOffsetX(@NonNull ModelTextView target) {
                return target.offsetX();
            }

            @Override
            public int paddingBottom(@NonNull ModelTextView target, @NonNull UiMode.LayoutMode mode) {
                return 0;
            }

            @Override
            public int paddingTop(@NonNull ModelTextView target, @NonNull UiMode.LayoutMode mode) {
                return 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelTextView target, @NonNull UiMode.LayoutMode mode) {
                canvas.save();

                canvas.translate(getDrawOffsetX(target), target.offsetY() + paddingTop(target, mode));
                target.getReactionHelper().draw(
                        canvas, target.getDisplayLayout(),
                        target.emojiHolder,
                        target.width(), target.height(),
                        ChatThemeUtils.getConversationColor(target.binder.getAccountId()));
                canvas.restore();
            }

            @Override
            public int layout(@NonNull ModelTextView target, @NonNull UiMode.LayoutMode mode, int offsetY) {
                target.offset(target.binder.getBackView().offsetX(), offsetY);
                return offsetY + target.height();
            }
        };

        public int getDrawOffsetX(@NonNull ModelTextView target) {
            return target.offsetX() + (target.binder.isForLink() ? 0 : BaseLayout.getDp12());
        }

        @Override
        public int layout(@NonNull ModelTextView target, @NonNull UiMode.LayoutMode mode, int offset) {
            target.offset(target.binder.getBackView().offsetX(), offset);
            return offset + target.height();
        }

        /**
         * Resets the shared ScalarView paint to the account's text size. Inside a file group, it
         * measures the status view first, because measureWithPadding reads that view's width and
         * height.
         */
        @Override
        public Pair<Integer, Integer> measure(@NonNull ModelTextView target, @NonNull UiMode.LayoutMode mode) {
            ScalarView.resetPaint();
            ScalarView.getPaint().setTextSize(ChatThemeUtils.getThemeBackgroundColor(target.binder.getAccountId()));
            MessageInnerView lV = target.binder.getStatusView();
            if (target.binder.isInFileGroup() && lV != null) {
                lV.measureWithMode(mode);
            }
            return target.measureWithPadding(paddingTop(target, mode), paddingBottom(target, mode));
        }
    }

    /**
     * One span builder per entity type, in type-number order. Each receives the raw show text and
     * the entity's start and end. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so the spans do not
     * grow when text is inserted at their edges.
     */
    private enum SpanType implements SpanBuilder {
        URL {
            @Override
            public void build(String originalText, SpannableStringBuilder builder, ImContentData.InnerTextEntity entity, DefaultImplMessage containingMsg, int accountId, int offset, int end) {
                String url = originalText.substring(offset, end);
                String lower = url.toLowerCase();
                if (!LinkHandler.isSchemeLink(lower)
                        && !lower.startsWith("http://")
                        && !lower.startsWith("https://")) {
                    url = "http://" + url;
                }

                LinkClickSpan linkClickSpan = new LinkClickSpan(accountId, url, false, containingMsg.getDialogId());
                builder.setSpan(linkClickSpan, offset, end, 33);
            }
        },
        EMAIL {
            @Override
            public void build(String originalText, SpannableStringBuilder builder, ImContentData.InnerTextEntity entity, DefaultImplMessage containingMsg, int accountId, int offset, int end) {
                String email = originalText.substring(offset, end);
                MailtoLinkSpan mailtoLinkSpan = new MailtoLinkSpan(accountId, containingMsg.getDialogId(), email);
                builder.setSpan(mailtoLinkSpan, offset, end, 33);
            }
        },
        AIT {
            @Override
            public void build(String originalText, SpannableStringBuilder builder, ImContentData.InnerTextEntity entity, DefaultImplMessage containingMsg, int accountId, int offset, int end) {
                String name = originalText.substring(offset, end);
                // The mention target is the entity's mention_user_id, while the displayed name is
                // taken from the text range.
                ContactSpan contactSpan = new ContactSpan((int) containingMsg.userId, entity.mention_user_id, containingMsg.getDialogId(), containingMsg.getSessionId(), name);
                builder.setSpan(contactSpan, offset, end, 33);
            }
        },
        IDENTITY_ID {
            @Override
            public void build(String originalText, SpannableStringBuilder builder, ImContentData.InnerTextEntity entity, DefaultImplMessage containingMsg, int accountId, int offset, int end) {
                String identityId = originalText.substring(offset, end);
                builder.setSpan(new MentionSpan2(accountId, identityId, containingMsg.getDialogId()), offset, end, 33);
            }
        },
        PHONE {
            @Override
            public void build(String originalText, SpannableStringBuilder builder, ImContentData.InnerTextEntity entity, DefaultImplMessage containingMsg, int accountId, int offset, int end) {
                String phone = originalText.substring(offset, end);
                builder.setSpan(new PhoneSpan(accountId, containingMsg.getDialogId(), phone), offset, end, 33);
            }
        },
        HASH_TAG {
            @Override
            public void build(String originalText, SpannableStringBuilder builder, ImContentData.InnerTextEntity entity, DefaultImplMessage containingMsg, int accountId, int offset, int end) {
                String tag = originalText.substring(offset, end);
                SearchSpan searchSpan = new SearchSpan(tag, containingMsg.getDialogId());
                builder.setSpan(searchSpan, offset, end, 33);
            }
        },
        BOLD {
            @Override
            public void build(String originalText, SpannableStringBuilder builder, ImContentData.InnerTextEntity entity, DefaultImplMessage containingMsg, int accountId, int offset, int end) {
                // StyleSpan(1) is bold and StyleSpan(2) below is italic, per the Typeface style
                // constants.
                builder.setSpan(new StyleSpan(1), offset, end, 33);
            }
        },
        ITALIC {
            @Override
            public void build(String originalText, SpannableStringBuilder builder, ImContentData.InnerTextEntity entity, DefaultImplMessage containingMsg, int accountId, int offset, int end) {
                builder.setSpan(new StyleSpan(2), offset, end, 33);
            }
        },
        STRIKETHROUGH {
            @Override
            public void build(String originalText, SpannableStringBuilder builder, ImContentData.InnerTextEntity entity, DefaultImplMessage containingMsg, int accountId, int offset, int end) {
                builder.setSpan(new StrikethroughSpan(), offset, end, 33);
            }
        },
        TYPEFACE {
            @Override
            public void build(String originalText, SpannableStringBuilder builder, ImContentData.InnerTextEntity entity, DefaultImplMessage containingMsg, int accountId, int offset, int end) {
                PlainTypefaceSpan span = new PlainTypefaceSpan("monospace");
                builder.setSpan(span, offset, end, 33);
            }
        },
        HYPERLINK {
            @Override
            public void build(String originalText, SpannableStringBuilder builder, ImContentData.InnerTextEntity entity, DefaultImplMessage containingMsg, int accountId, int offset, int end) {
                // The target is the entity's hyperlink field, not the covered text, and the span
                // is built with true where URL passes false.
                builder.setSpan(new LinkClickSpan(accountId, entity.hyperlink, true, containingMsg.getDialogId()), offset, end, 33);
            }
        },
        UNDERLINE {
            @Override
            public void build(String originalText, SpannableStringBuilder builder, ImContentData.InnerTextEntity entity, DefaultImplMessage containingMsg, int accountId, int offset, int end) {
                builder.setSpan(new UnderlineSpan(), offset, end, 33);
            }
        },
        BOT {
            @Override
            public void build(String originalText, SpannableStringBuilder builder, ImContentData.InnerTextEntity entity, DefaultImplMessage containingMsg, int accountId, int offset, int end) {
                String name = originalText.substring(offset, end);
                MentionSpan span = new MentionSpan(accountId, name);
                builder.setSpan(span, offset, end, 33);
            }
        },
        VIDEO_POSITION {
            @Override
            public void build(String originalText, SpannableStringBuilder builder, ImContentData.InnerTextEntity entity, DefaultImplMessage containingMsg, int accountId, int offset, int end) {
                builder.setSpan(new IndexSpan(accountId, entity.videoPosition), offset, end, 33);
            }
        },
        SPOILER {
            @Override
            public void build(String originalText, SpannableStringBuilder builder, ImContentData.InnerTextEntity entity, DefaultImplMessage containingMsg, int accountId, int offset, int end) {
                builder.setSpan(new SpoilerSpan(), offset, end, 33);
            }
        },
        CUSTOM_EMOJI {
            @Override
            public void build(String originalText, SpannableStringBuilder builder, ImContentData.InnerTextEntity entity, DefaultImplMessage containingMsg, int accountId, int offset, int end) {
                // Two spans cover the same range: an EmojiSpan built from the pack id, the emoji
                // id and the covered characters, and a CustomEmojiSpan carrying the pack and emoji
                // ids.
                ScalarView.resetPaint();
                ScalarView.getPaint().setTextSize(ChatThemeUtils.getThemeBackgroundColor(accountId));
                builder.setSpan(new EmojiSpan(accountId, entity.custom_emoji_pack_id, entity.custom_emoji_id,
                                builder.subSequence(offset, end).toString(), null),
                        offset, end, 33);
                builder.setSpan(new CustomEmojiSpan(entity.custom_emoji_pack_id, entity.custom_emoji_id), offset, end, 33);
            }
        };

        // indexed by the entity type number minus one
        private static final SpanType[] spanTypes = {URL, EMAIL, AIT, IDENTITY_ID, PHONE, HASH_TAG, BOLD, ITALIC, STRIKETHROUGH, TYPEFACE, HYPERLINK, UNDERLINE, BOT, VIDEO_POSITION, SPOILER, CUSTOM_EMOJI};

        /**
         * Index must be 0 to 15; buildSpannedText passes the type number minus one, after checking
         * that the number is 1 to 16.
         */
        public static SpanType typeof(int type) {
            return spanTypes[type];
        }

    }

    /**
     * Shared signature for SpanType: offset and end index originalText and builder alike, and
     * implementations attach spans to builder in place.
     */
    private interface SpanBuilder {

        public void build(String originalText, SpannableStringBuilder builder, ImContentData.InnerTextEntity entity, DefaultImplMessage containingMsg, int accountId, int offset, int end);
    }
}
