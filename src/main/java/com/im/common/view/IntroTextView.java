/*
 * Shows a text that turns email addresses, URLs, user ids and topics into clickable spans, cuts it
 * to a configured line count with a trailing ellipsis, switches between the collapsed and full
 * text on tap, and copies or shares the text on long press. setText(String) drives everything: it
 * collects matches over the whole text to build the full spannable, then truncates the text,
 * collects matches again and builds the collapsed spannable. The match lists are shared state that
 * each setText call clears first. Truncation needs a positive layout width, so if the view has not
 * been measured, setLayoutWidth must supply a width and re-run the text.
 */
package com.im.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.zenlenix.utils.ClipboardUtils;
import com.zenlenix.utils.LinkPatterns;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.widgets.span.EmailLinkSpan;
import com.im.chat.chatwindow.widgets.span.TextActionSpan;
import com.im.chat.chatwindow.widgets.span.WebLinkSpan;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.common.string.LinkHandler;
import com.im.common.string.StringUtils2;
import com.im.common.util.ChatViewUtilities;
import com.im.main.CurrentUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Line-limited, link-aware text view; long-press and link taps are handled in onTouchEvent instead
 * of relying only on the movement method.
 */
public class IntroTextView extends EmojiAppCompatTextView {

    /**
     * Receives the visible line count, capped at maxLines, after each text is shown.
     */
    public interface OnLineCountListener {
        void onLinesChanged(int lineCount);
    }
    //代表@｜＃的类型
    private static final int TYPE_URL = 1;  //链接类型
    private static final int TYPE_TOPIC = 2;//话题类型
    private static final int TYPE_MAIL = 3;//邮箱类型
    //文字操作类型
    private static final int ACTION_COPY = 0;
    private static final int ACTION_SHARE = 1;

    //触摸点超出控件边界的容差
    private static final int EDGE_SLOP_PX = 8;

    private static final String ELLIPSIS = "…";

    //计算省略位置时使用的占位字符
    private static final String PLACEHOLDER_CHAR = "%";

    private static final String TAG = "IntroTextView";

    //是否可以展开收起
    private boolean canExpand = true;
    /**
     * Passed unchanged to every span this view creates; it is zero in the layout editor.
     */
    private final int spanPadding;
    private boolean forChat = false;

    /**
     * ACTION_COPY or ACTION_SHARE, chosen by the long-press runnable when the finger is not on a
     * span.
     */
    private @LongPressStyle int pressAction;
    /**
     * The default Integer.MAX_VALUE fails hasValidMaxLines, which turns off truncation, the
     * full/collapsed split and toggling.
     */
    private int maxLines = Integer.MAX_VALUE;
    /**
     * Zero means unknown; getLayoutWidth fills it on first use, and setLayoutWidth can set it.
     */
    private int cachedLayoutWidth;
    /**
     * True only after truncateToMaxLines really cut the text; setLayoutWidth uses it to decide
     * whether to redo the work.
     */
    private boolean isTextCalculated;

    private boolean expanded;//是否 显示全文
    /**
     * The unmodified text last given to setText(String); match keywords are cut from it, and copy
     * and share use it.
     */
    private String sourceText;

    //文字全部展开的内容
    private Spannable fullSpannable;
    //文字收起时的内容
    private Spannable collapsedSpannable;
    //文字按下的index位置
    private int currentTouchedPosition = -1;
    private boolean hasPerformedLongPress;
    //处理长按事件
    private final LongPressRunnable longPressRunnable = new LongPressRunnable();
    //处理单机事件
    private final SpanClickRunnable clickRunnable = new SpanClickRunnable();
    //记录需要添加 ClickSpan 的位置
    private final List<Pair2<Integer, Integer>> ranges = new ArrayList<>();
    //记录 text跟spanFrom  @话题URL多种类型
    private final Map<String, Integer> keywordTypes = new HashMap<>();
    //记录 去重
    private final List<MatchResult> matchResults = new ArrayList<>();

    private OnLineCountListener lineListener;

    /**
     * 长按选中的操作
     */
    private @interface LongPressStyle {
    }

    public IntroTextView(Context context) {
        super(context);
        spanPadding = isInEditMode() ? 0 : (int) CurrentUser.getUserId();
    }

    public IntroTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IntroTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        spanPadding = isInEditMode() ? 0 : (int) CurrentUser.getUserId();
        readAttributes(context, attrs);
    }

    /**
     * type 1：url   2 id/话题  3 邮箱
     */
    private ClickableSpan createSpan(int type, String default_text) {
        ClickableSpan span = null;
        if (type == TYPE_URL) {
            span = new WebLinkSpan(getContext(), default_text, spanPadding, getForChat());
            ((TextActionSpan) span).setOnHandleCompleteListener(() -> clearSelection());
        } else if (type == TYPE_MAIL) {
            span = new EmailLinkSpan(getContext(), default_text, spanPadding, getForChat());
            ((TextActionSpan) span).setOnHandleCompleteListener(() -> clearSelection());
        } else if (type == TYPE_TOPIC) {
            span = new WebLinkSpan(getContext(), default_text, spanPadding, getForChat());
            ((TextActionSpan) span).setOnHandleCompleteListener(() -> clearSelection());
        }
        return span;
    }

    /**
     * When spans nest at one offset, the one whose own text is longest wins; spans that are not
     * TextActionSpan, or have empty text, only win as the spans[0] fallback.
     */
    private ClickableSpan pickLongestSpan(ClickableSpan[] spans) {
        if (spans == null || spans.length == 0) return null;
        if (spans.length == 1) return spans[0];

        ClickableSpan maxLengthSpan = spans[0];
        int maxLength = 0;

        for (ClickableSpan tmp : spans) {
            if (tmp instanceof TextActionSpan) {
                String text = ((TextActionSpan) tmp).getText();
                if (!TextUtils.isEmpty(text)) {
                    int length = text.length();
                    if (length > maxLength) {
                        maxLength = length;
                        maxLengthSpan = tmp;
                    }
                }
            }
        }

        return maxLengthSpan;
    }

    /**
     * Offsets come from the scanned string but the text is cut from sourceText; a negative start,
     * an end past its length, or an empty source returns the matched group instead.
     */
    private String substringOrDefault(int start, int end, String defaultStr) {
        return start >= 0 && !TextUtils.isEmpty(sourceText) && end <= sourceText.length() ?
                sourceText.substring(start, end) : defaultStr;
    }

    /**
     * Builds a run of the placeholder, e.g. 3 gives "%%%"; zero or a negative count gives an empty
     * string.
     */
    private String repeatPlaceholder(int index) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < index; i++) {
            builder.append(PLACEHOLDER_CHAR);
        }
        return builder.toString();
    }

    /**
     * Finds the line whose top and bottom strictly enclose y, then measures that line one code
     * point at a time from x = 0. It returns the code-point index of the character whose width
     * contains x, counting code points on earlier lines. It returns -1 when no line or character
     * matches, and also when the layout is missing, because the exception is caught.
     */
    private int getCharOffsetAt(int x, int y) {
        CharSequence text = getText();
        Layout layout = getLayout();
        if (text == null) {
            return -1;
        } else {
            try {
                int row = -1;
                int top = 0;

                for (int i = 0; i < layout.getLineCount(); ++i) {
                    top = layout.getLineTop(i);
                    int bottom = layout.getLineBottom(i);
                    if (y > top && y < bottom) {
                        row = i;
                        break;
                    }
                }

                if (row >= 0) {
                    int lineBegin = layout.getLineStart(row);
                    int lineEnd = layout.getLineEnd(row);
                    String str = text.toString();
                    String a1 = str.substring(0, lineBegin);
                    // Counts code points rather than chars, so a surrogate-pair emoji adds one to
                    // the index.
                    int charIndex = a1.codePointCount(0, a1.length());
                    String a2 = str.substring(lineBegin, lineEnd);
                    int count = a2.codePointCount(0, a2.length());
                    int start = 0;
                    int paddingLeft = 0;

                    for (int i = start; i < count; i = i + 1) {
                        int start_ = a2.offsetByCodePoints(start, Math.min(count, i));
                        int end_ = a2.offsetByCodePoints(start, Math.min(count, i + 1));
                        String charStr = a2.substring(start_, end_);
                        TextPaint tp = layout.getPaint();
                        int charWidth = (int) tp.measureText(charStr);
                        if (x >= paddingLeft && x <= paddingLeft + charWidth) {
                            charIndex = charIndex + i;
                            return charIndex;
                        }
                        paddingLeft += charWidth;
                    }
                }
            } catch (Exception exception) {
                LogUtils.logException(exception);
            }

            return -1;
        }
    }

    /**
     * Moving the selection to 0 removes highlighting left by LinkMovementMethod; a text that is
     * not Spannable makes the cast fail, and that failure is ignored.
     */
    private void clearSelection() {
        try {
            Selection.setSelection((Spannable) getText(), 0);
        } catch (Exception ignored) {
        }
    }

    private void applySpans(@NonNull SpannableStringBuilder builder, @NonNull List<Pair2<Integer, Integer>> positions, String text, int keywordType) {
        for (int i = 0; i < positions.size(); i++) {
            Pair2<Integer, Integer> position = positions.get(i);
            if (position != null) {
                // Here the second pair value is a length, unlike the (start, end) pairs kept in
                // ranges.
                builder.setSpan(createSpan(keywordType, text), position.first, position.first + position.second,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Each recorded keyword is searched again in txt, so a keyword that occurs several times is
     * spanned at each occurrence.
     */
    private Spannable buildSpannable(String txt) {
        SpannableStringBuilder builder = new SpannableStringBuilder(txt);
        if (keywordTypes != null && !keywordTypes.isEmpty()) {
            for (Map.Entry<String, Integer> keywordTypeEntry : keywordTypes.entrySet()) {
                String text = keywordTypeEntry.getKey();
                int keywordType = keywordTypeEntry.getValue();
                List<Pair2<Integer, Integer>> positions = StringUtils2.findKeywordRanges(text, txt, null);
                if (positions != null && !positions.isEmpty()) {
                    applySpans(builder, positions, text, keywordType);
                }
            }
        }
        return builder;
    }

    /**
     * Returns whether the tap was used: with no span it tries expand/collapse, otherwise it fires
     * the span.
     */
    private boolean handleSpanClick(ClickableSpan span) {
        if (span == null) {
            return toggleExpanded();
        } else {
            span.onClick(IntroTextView.this);
            return true;
        }
    }

    /**
     * The match-collection pass here records no duplicates, so only matches already seen in the
     * full-text pass can get spans.
     */
    private Spannable computeTruncatedText(String text) {
        isTextCalculated = false;
        String t = truncateToMaxLines(text);
        collectMatches(t, false);
        return buildSpannable(t);
    }

    /**
     * Attribute index 1 gives the line limit; index 0 gives the long-press action, which is read
     * only when text processing is allowed or in the layout editor, and otherwise copy is used.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        setMinWidth(0);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IntroTextView);
        maxLines = ta.getInteger(1, maxLines);
        boolean processText = isInEditMode() || ChatViewUtilities.canProcessText();
        if (ta.hasValue(0) && processText) {
            pressAction = ta.getInt(0, ACTION_COPY);
        } else {
            pressAction = ACTION_COPY;
        }

        setMaxLines(maxLines);
        ta.recycle();
    }

    private boolean isSimpleText(String text) {
        //英文，数字检测正则  不能包括中文
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String regex = "^[0-9a-zA-Z.@ ]+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }

    /**
     * Only 1 to 99 lines count as a real limit.
     */
    private boolean hasValidMaxLines() {
        return maxLines > 0 && maxLines < 100;
    }

    /**
     * Needs the current layout to have at least maxLines lines. It keeps everything before the
     * last allowed line and rebuilds that line so that the ellipsis still fits on it.
     */
    private String buildEllipsizedLastLine() {
        Layout layout = getLayout();
        int start = layout.getLineStart(maxLines - 1);
        int end = layout.getLineEnd(maxLines - 1);
        CharSequence text = getText();
        String firstStr = text.toString().substring(0, start);
        String lastStr = text.toString().substring(start, end);
        // The placeholders, at least one, stand in for the trailing units; an ellipsis in the
        // result shows that the line plus that padding no longer fits the width.
        int index =EmojiUtils2.countTrailingUnits(lastStr, lastStr.length());
        CharSequence ellipsizeStr = TextUtils.ellipsize(lastStr +
                        ((index > 0 ? repeatPlaceholder(index) :repeatPlaceholder(1))),
                getPaint(), getLayoutWidth(), TextUtils.TruncateAt.END);
        StringBuilder sv = new StringBuilder();
        sv.append(firstStr);
        if (!TextUtils.isEmpty(lastStr)) {
            // Plain ASCII can use the platform's ellipsized cut directly; other text keeps the
            // whole line, loses its last code point when it would overflow, then gets the
            // ellipsis.
            if (isSimpleText(lastStr) && ellipsizeStr.toString().endsWith("…")) {
                sv.append(ellipsizeStr);
            } else {
                sv.append(lastStr);
                if (ellipsizeStr.toString().endsWith(ELLIPSIS)) {
                    sv = new StringBuilder(EmojiUtils2.safeSubstring(sv.toString(), 0, EmojiUtils2.codePointLength(sv) - 1));
                }
                sv.append(ELLIPSIS);
            }
        } else {
            // An empty last line shows the ellipsis on a new line.
            sv.append("\n");
            sv.append(ELLIPSIS);
        }

        return sv.toString();
    }


    /**
     * Returns the text unchanged unless it is non-empty, the width is known and the line limit is
     * valid. Text with newlines is cut by estimating visual lines paragraph by paragraph; text
     * without newlines is cut by the layout.
     */
    private String truncateToMaxLines(String text) {
        if (!TextUtils.isEmpty(text) && getLayoutWidth() > 0 && hasValidMaxLines()) {
            int currentIndex = 0;
            int index = 0;
            StringBuilder sb = new StringBuilder();
            // For each paragraph, the code-point length of its one-line ellipsized form, ellipsis
            // included, is used as the number of characters per visual line.
            if (text.contains("\n")) {
                String[] a = text.split("\n");
                int realLines = a.length;
                for (int i = 0; i < a.length; i++) {
                    String line = a[i];
                    CharSequence currentLine = TextUtils.ellipsize(line, getPaint(), getLayoutWidth(), TextUtils.TruncateAt.END);
                    if (!TextUtils.isEmpty(currentLine)) {
                        int realLineCount = EmojiUtils2.codePointLength(line);
                        int maxLineCount = EmojiUtils2.codePointLength(currentLine);
                        // Lines for a paragraph: a 25-code-point paragraph with 10 per line gives
                        // 25/10 = 2 lines plus 1 for the remainder of 5, so 3; realLines, which
                        // starts at the paragraph count, gains 2.
                        int ceil = realLineCount / maxLineCount;
                        realLines = realLines + ceil - 1;
                        if (realLineCount % maxLineCount > 0) {
                            ceil += 1;
                            realLines += 1;
                        }
                        boolean lastEllipsisFlag = false;
                        for (int j = 0; j < ceil; j++) {
                            // The last chunk takes the rest of the paragraph and notes whether it
                            // alone overflows the width.
                            if (j == ceil - 1) {
                                int start = j * currentIndex;
                                CharSequence nextStr = null;
                                if (start > line.length()) {
                                    nextStr = EmojiUtils2.safeSubstring(line, currentIndex, line.length());
                                } else {
                                    nextStr = EmojiUtils2.safeSubstring(line, start, line.length());
                                }
                                CharSequence currentStr = TextUtils.ellipsize(nextStr, getPaint(),
                                        getLayoutWidth(), TextUtils.TruncateAt.END);
                                lastEllipsisFlag = currentStr.toString().endsWith(ELLIPSIS);
                                sb.append(nextStr);
                            } else {
                                // On the last allowed visual line the chunk is padded with
                                // placeholders, to test whether an ellipsis would still fit after
                                // it.
                                if (index == maxLines - 1) {
                                    String childStr = EmojiUtils2.safeSubstring(line, currentIndex, currentIndex + maxLineCount).toString();
                                    int lastCount = EmojiUtils2.countTrailingUnits(childStr, childStr.length());
                                    CharSequence tmp = childStr + (lastCount > 0 ? repeatPlaceholder(lastCount) : repeatPlaceholder(1));
                                    CharSequence currentStr = TextUtils.ellipsize(tmp, getPaint(), getLayoutWidth(), TextUtils.TruncateAt.END);
                                    lastEllipsisFlag = currentStr.toString().endsWith(ELLIPSIS);
                                    currentIndex = currentIndex + childStr.length();
                                    sb.append(childStr);
                                } else {
                                    CharSequence childStr = EmojiUtils2.safeSubstring(line, currentIndex, currentIndex + maxLineCount);
                                    currentIndex = currentIndex + childStr.length();
                                    sb.append(childStr);
                                }
                            }

                            // index counts visual lines over all paragraphs; when it reaches the
                            // limit and the estimate exceeds it, the text is cut. If the last line
                            // was flagged as overflowing, one code point is dropped so the
                            // ellipsis fits.
                            index = index + 1;
                            if (index >= maxLines && realLines > maxLines) {
                                if (lastEllipsisFlag) {
                                    sb = new StringBuilder(EmojiUtils2.safeSubstring(sb.toString(), 0, EmojiUtils2.codePointLength(sb) - 1));
                                }
                                sb.append(ELLIPSIS);
                                break;
                            }

                        }
                    } else {
                        // An empty paragraph still takes one line, and if it is the last allowed
                        // line it shows only the ellipsis.
                        index = index + 1;
                        if (index == maxLines) {
                            sb.append(ELLIPSIS);
                        }
                    }


                    if (index >= maxLines) {
                        break;
                    }
                    if (i != a.length - 1) {
                        sb.append("\n");
                    }
                }
            } else {
                // Ellipsizes to the width times the line count, then puts the result in the view
                // so getLineCount can show whether wrapping still needs more lines than allowed.
                CharSequence spannableTxt = TextUtils.ellipsize(text, getPaint(), getLayoutWidth() * maxLines, TextUtils.TruncateAt.END);
                super.setText(spannableTxt);
                if (maxLines > 0 && getLineCount() > maxLines) {
                    sb.append(buildEllipsizedLastLine());
                } else {
                    sb.append(spannableTxt);
                }
            }
            isTextCalculated = true;
            return sb.toString();
        } else {
            return text;
        }
    }

    /**
     * The order matters: mails claim their ranges first, then URLs, user ids and topics, so a
     * later pattern that overlaps an earlier match is dropped.
     */
    private void collectMatches(String txt, boolean isCheckDuplicate) {
        addMatches(LinkPatterns.matchMails(txt), TYPE_MAIL, isCheckDuplicate);
        addMatches(LinkPatterns.matchUrls(txt), TYPE_URL, isCheckDuplicate);
        // Each character in U+4E00..U+9FA5 is one UTF-16 unit, so replacing it with one space
        // keeps the matcher's offsets aligned with txt.
        Matcher userIdMatcher = LinkHandler.matchLink(txt.replaceAll("[\\u4e00-\\u9fa5]", " "));//将中文替换为空格,字符位置不错位
        Matcher topicMatcher = LinkPatterns.matchTopics(txt.toLowerCase());//转为小写匹配，显示时取原始文本
        addMatches(userIdMatcher, TYPE_TOPIC, isCheckDuplicate);
        addMatches(topicMatcher, TYPE_TOPIC, isCheckDuplicate);
    }

    /**
     * True while the point is inside the view's bounds grown by EDGE_SLOP_PX on every side, e.g. x
     * = -5 still counts.
     */
    private boolean isNearView(float x, float y) {
        return x >= -EDGE_SLOP_PX && y >= -EDGE_SLOP_PX && x < getRight() - getLeft() + EDGE_SLOP_PX && y < getBottom() - getTop() + EDGE_SLOP_PX;
    }

    /**
     * Needs the collapsed spannable from setText. Text that fits and was not cut with an ellipsis
     * cannot toggle; expanding raises the limit to 200 lines and shows the full spannable.
     */
    private boolean toggleExpanded() {
        if (!canExpand || !hasValidMaxLines()) return false;
        if (getLineCount() <= maxLines && !collapsedSpannable.toString().endsWith(ELLIPSIS)) {
            return false;
        } else {
            if (expanded) {
                setMaxLines(maxLines);
                super.setText(collapsedSpannable);
            } else {
                setMaxLines(200);
                super.setText(fullSpannable);
            }
            expanded = !expanded;
            return true;
        }
    }

    /**
     * Caches the first positive value of width minus horizontal padding; before measurement it
     * gives zero or less and is recomputed on each call.
     */
    private int getLayoutWidth() {
        return cachedLayoutWidth > 0 ? cachedLayoutWidth : (cachedLayoutWidth = getWidth() - getPaddingLeft() - getPaddingRight());
    }

    //文字发生变化后通知外界新的行数
    private void notifyLineCount() {
        // Runs from a post in setText, after the new text has been laid out, and reports at most
        // maxLines.
        int count = getLineCount();
        count = getLineCount() > maxLines ? maxLines : count;
        if (lineListener != null) {
            lineListener.onLinesChanged(count);
        }
    }

    /**
     * An empty or reversed range counts as overlapping, so it is skipped. Otherwise a match
     * overlaps when its start or its end falls inside a claimed range: with [5,10) claimed, [8,12)
     * overlaps and [10,15) does not.
     */
    private boolean overlapsRange(int start, int end) {
        if (ranges == null || ranges.isEmpty()) return false;
        if (start >= end) return true;

        for (Pair2<Integer, Integer> range : ranges) {
            if ((start >= range.first && start < range.second) || (end > range.first && end <= range.second)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查是否有重复的项
     * 未限制行数时直接返回 true，否则判断是否已记录相同位置的项
     */
    private boolean isDuplicateMatch(MatchResult result) {
        // With no valid limit every match counts as already seen.
        if (!hasValidMaxLines()) return true;
        if (result != null && matchResults != null && !matchResults.isEmpty()) {
            for (MatchResult matchResult : matchResults) {
                if (matchResult.start() == result.start() && matchResult.end() == result.end())
                    return true;
            }
        }
        return false;
    }

    /**
     * With isCheckDuplicate it records every match and claims the ones that do not overlap.
     * Without it, it stops scanning this matcher at the first match whose exact start and end were
     * not recorded earlier.
     */
    private void addMatches(Matcher matcher, int keywordType, boolean isCheckDuplicate) {
        if (matcher == null) return;

        while (matcher.find()) {
            if (isCheckDuplicate) {
                matchResults.add(matcher.toMatchResult());
                String match = matcher.group();
                int start = matcher.start();
                int end = matcher.end();
                if (!overlapsRange(start, end)) {
                    keywordTypes.put(substringOrDefault(start, end, match), keywordType);
                    ranges.add(new Pair2<>(start, end));
                }
            } else {
                if (!isDuplicateMatch(matcher.toMatchResult())) return;
                String match = matcher.group();
                int start = matcher.start();
                int end = matcher.end();
                if (!overlapsRange(start, end)) {
                    keywordTypes.put(substringOrDefault(start, end, match), keywordType);
                    ranges.add(new Pair2<>(start, end));
                }
            }
        }
    }

    private void copyText() {
        ClipboardUtils.copy(sourceText);
        PopTipUtils.showShortToastRes(R.string.copy_success);
    }

    private void shareText() {
        TextActionPopup.show(this, sourceText);
    }

    /**
     * Looks up spans covering the one character at offset; a negative offset or plain text gives
     * null.
     */
    public ClickableSpan getSpanAt(int offset) {
        if (offset < 0) return null;
        CharSequence text = getText();
        if (!(text instanceof Spanned)) return null;
        Spanned spanned = (Spanned) text;
        ClickableSpan[] spans = spanned.getSpans(offset, offset + 1, ClickableSpan.class);
        return pickLongestSpan(spans);
    }


    /**
     * Converts the touch to layout coordinates. It returns -1 when the touch is off the line's
     * extent or inside its ellipsized tail, and otherwise the offset of the character under the
     * finger.
     */
    public int getOffsetForTouch(MotionEvent event) {
        if (event == null) return -1;
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        final int paddingLeft = getTotalPaddingLeft();
        final int paddingTop = getTotalPaddingTop();
        touchX -= paddingLeft;
        touchY -= paddingTop;
        touchX += getScrollX();
        touchY += getScrollY();
        final Layout layout = getLayout();
        final int line = layout.getLineForVertical(touchY);

        if (touchX < layout.getLineLeft(line) || touchX > layout.getLineRight(line)
                || touchY < layout.getLineTop(line) || touchY > layout.getLineBottom(line)) {
            return -1;
        }
        int offset = layout.getOffsetForHorizontal(line, touchX);
        if (offset > getText().length() - layout.getEllipsisCount(line)) {
            return -1;
        }
        // getOffsetForHorizontal returns the nearest boundary: with characters starting at x = 10
        // and 16, a touch at 14 picks the one starting at 16, so stepping back gives the character
        // under the finger.
        if (layout.getPrimaryHorizontal(offset) > touchX) {
            offset--;
        }
        return offset;
    }

    /**
     * Posted on ACTION_UP so that the span click or the expand/collapse runs after the touch event
     * has finished.
     */
    private final class SpanClickRunnable implements Runnable {
        ClickableSpan pendingSpan;

        @Override
        public void run() {
            handleSpanClick(pendingSpan);
        }
    }

    /**
     * Runs 500 ms after ACTION_DOWN unless cancelled; the flag it sets makes the following
     * ACTION_UP be consumed without a click.
     */
    private final class LongPressRunnable implements Runnable {
        ClickableSpan pendingSpan;

        @Override
        public void run() {
            hasPerformedLongPress = true;
            // A span under the finger handles the long press itself; otherwise the configured copy
            // or share action runs.
            if (pendingSpan instanceof TextActionSpan) {
                ((TextActionSpan) pendingSpan).handleClick(IntroTextView.this);
            } else if (pressAction == ACTION_COPY) {
                copyText();
            } else if (pressAction == ACTION_SHARE) {
                shareText();
            }
        }
    }

    public boolean getForChat() {
        return forChat;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only spannable text gets custom touch handling; plain text uses the default TextView
        // behaviour.
        CharSequence text = getText();
        if (!(text instanceof Spannable)) {
            return super.onTouchEvent(event);
        }
        ClickableSpan pendingSpan = null;
        // The span under the finger is found on down and up only; the long-press runnable keeps
        // the span found at down time.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN) {
            int offset = getOffsetForTouch(event);
            pendingSpan = getSpanAt(offset);
            longPressRunnable.pendingSpan = pendingSpan;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A negative position means the finger is not on text, and ACTION_UP handles that
                // case directly.
                currentTouchedPosition = getCharOffsetAt((int) event.getX() - getTotalPaddingLeft(), (int) event.getY() - getTotalPaddingBottom());
                LogUtils.debug(TAG, "onTouchEvent ACTION_DOWN mCurrentTouchedDownTextPosition=" + currentTouchedPosition);
                hasPerformedLongPress = false;
                removeCallbacks(longPressRunnable);
                // Any earlier pending long press is removed before a new one is scheduled, so only
                // the latest touch can fire it.
                postDelayed(longPressRunnable, 500L);
                if (currentTouchedPosition < 0) {
                    // Consuming the down event keeps the later events of this gesture coming to
                    // the view.
                    return true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                hasPerformedLongPress = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isNearView(event.getX(), event.getY())) {
                    removeCallbacks(longPressRunnable);
                    hasPerformedLongPress = false;
                }
                break;

            case MotionEvent.ACTION_UP:
                LogUtils.debug(TAG, "onTouchEvent ACTION_UP mCurrentTouchedDownTextPosition=" + currentTouchedPosition +
                        " mHasPerformedLongPress=" + hasPerformedLongPress);
                // Clearing first removes the link highlight whether or not a click follows.
                clearSelection();
                clickRunnable.pendingSpan = pendingSpan;
                if (!hasPerformedLongPress) {
                    removeCallbacks(longPressRunnable);
                    if (currentTouchedPosition < 0) {
                        // On empty space, a span or expand/collapse wins; otherwise the click
                        // listener runs, and without one the default handling runs.
                        if (handleSpanClick(pendingSpan)) {
                            return true;
                        }
                        if (hasOnClickListeners()) {
                            return performClick();
                        }
                        return super.onTouchEvent(event);
                    }
                }

                if (hasPerformedLongPress) {
                    return true;
                }

                removeCallbacks(longPressRunnable);
                // post returns false when the view has no working message queue, so the click is
                // handled at once instead.
                if (!post(clickRunnable)) {
                    LogUtils.debug(TAG, "onTouchEvent ACTION_UP return handleOnclick");
                    return handleSpanClick(pendingSpan);
                }

                // With no span and a click listener, the event falls through to the default
                // handling.
                if (pendingSpan == null && hasOnClickListeners()) {
                    break;
                }
                LogUtils.debug(TAG, "onTouchEvent ACTION_UP return true");
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void setCanExpandAble(boolean canExpandAble) {
        canExpand = canExpandAble;
    }

    public void setForChat(boolean forChat) {
        this.forChat = forChat;
    }

    /**
     * An explicit width replaces the measured one; if the last text was never truncated, it is
     * processed again with this width.
     */
    public void setLayoutWidth(int width) {
        cachedLayoutWidth = width;
        if (!isTextCalculated) {
            setText(sourceText);
        }
    }

    public void setOnLineListener(OnLineCountListener lineListener) {
        this.lineListener = lineListener;
    }

    /**
     * Returns early for empty text. It first collects matches over the full text and keeps every
     * match position. It then builds the collapsed text, which only spans matches also seen in the
     * full pass. Any exception falls back to showing the text without spans.
     */
    public void setText(String text) {
        // 清除缓存内容
        try {
            keywordTypes.clear();
            ranges.clear();
            matchResults.clear();
            sourceText = text;
            if (TextUtils.isEmpty(text)) {
                super.setText(text);
                return;
            }

            setMovementMethod(LinkMovementMethod.getInstance());
            long s = System.currentTimeMillis();
            LogUtils.debug(TAG, "setText start handle text==>" + text);
            // Runs of blank lines are reduced to one, e.g. "a\n\n\n\nb" becomes "a\n\nb".
            text = text.replaceAll("\n\n+", "\n\n");
            if (hasValidMaxLines()) {
                collectMatches(text, true);
                fullSpannable = buildSpannable(text);
                // keywordTypes and ranges are cleared before the collapsed pass, but matchResults
                // is kept so that pass can check against it.
                keywordTypes.clear();
                ranges.clear();
            }
            collapsedSpannable = computeTruncatedText(text);
            boolean hasEmoji = StringUtils2.containsEmoji(text);
            LogUtils.debug(TAG, "setText handle text complete speed = " + (System.currentTimeMillis() - s)
                    + " mDefineMaxLines =" + maxLines + " isCalcTextComplete =" +
                    isTextCalculated + " hasEmoji = " + hasEmoji + " result==>" + collapsedSpannable);
            // 不超过100行、含emoji且未完成计算时不展示
            if (maxLines <= 100 && hasEmoji && !isTextCalculated) return;
            // A Spannable argument resolves to TextView's setText(CharSequence), not this String
            // overload, so it does not recurse.
            setText(collapsedSpannable);
            post(() -> notifyLineCount());
        } catch (Exception e) {
            super.setText(text);
        }
    }

}
