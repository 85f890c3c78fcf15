/*
 * Replaces a run of text with a square emoji picture whose side comes from the font metrics, drawn
 * through the EmojiManager shared by every span with the same pack and emoji id. The static
 * helpers gather a layout's spans into a handle and attach the view to each manager, so a
 * manager's invalidateSelf redraws that view. Every bind first releases the handle it is given,
 * and release detaches the views and empties the items. A second set of helpers does the same for
 * plain span arrays keyed by emoji key, and toSpannable copies text with fresh spans for editing.
 */
package com.im.chat.emot.widget.emoji;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.util.LongSparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom emoji in text: a square of the line's height drawn with the emoji's shared
 * EmojiManager. A view that shows such text keeps an AnimatedEmojiHandle with the emoji of its
 * layout, so that the emoji redraw the view and are let go with it.
 */
public class EmojiSpan extends ReplacementSpan {
    public final long userId;
    public final long packId;
    public final int emojiId;
    public final String emoji;
    /**
     * Written by bind with the cache kind it is given.
     */
    public int cache;
    /**
     * Like enlarged, this makes side return one and a half times the base size.
     */
    public boolean emojiOnly;
    /** Whether the emoji's picture has loaded. */
    public boolean loaded;
    /**
     * When null, the paint's own metrics are read at measure time and again at draw time.
     */
    private Paint.FontMetricsInt fontMetrics;
    /**
     * Zero or less means the side is the metrics' height, descent minus ascent.
     */
    private int size;
    private boolean enlarged;
    private boolean spoiler;
    private boolean highlight;
    private int highlightColor;

    public EmojiSpan(long userId, long packId, int emojiId, String emoji, Paint.FontMetricsInt fontMetrics) {
        this.userId = userId;
        this.packId = packId;
        this.emojiId = emojiId;
        this.emoji = emoji;
        this.fontMetrics = fontMetrics;
    }

    /**
     * A null emoji gives pack 0, id 0 and an empty fallback string.
     */
    public EmojiSpan(long userId, Emoji emoji, Paint.FontMetricsInt fontMetrics) {
        this(userId, emoji == null ? 0 : emoji.getPackId(), emoji == null ? 0 : emoji.getEmojiId(), emoji == null ? "" : emoji.getEmoji(), fontMetrics);
    }

    /**
     * Emoji.makeKey masks the id to 32 bits, so a negative id stays in the low half; for example
     * pack 2 and id 5 give (2 << 32) ^ 5 = 8589934597.
     */
    public long key() {
        return Emoji.makeKey(packId, emojiId);
    }

    public long getPackId() {
        return packId;
    }

    public int getEmojiId() {
        return emojiId;
    }

    public String getEmoji() {
        return emoji;
    }

    public int length() {
        return emoji == null ? 0 : emoji.length();
    }

    /**
     * EmojiManager.obtain caches by key, so the fallback of the first span to ask for a key is the
     * one that is kept.
     */
    public EmojiManager getManager() {
        return EmojiManager.obtain(key(), emoji);
    }

    public void updateMetrics(Paint.FontMetricsInt metrics, int size) {
        this.fontMetrics = metrics;
        this.size = size;
    }

    public void updateMetrics(Paint.FontMetricsInt metrics, int size, int mode) {
        updateMetrics(metrics, size);
    }

    public void updateFontMetrics(Paint.FontMetricsInt metrics, int size) {
        updateMetrics(metrics, size);
    }

    public void setEnlarged(boolean enlarged) {
        this.enlarged = enlarged;
    }

    public void setSpoiler(boolean spoiler) {
        this.spoiler = spoiler;
    }

    public void setHighlight(boolean highlight, int color) {
        this.highlight = highlight;
        this.highlightColor = color;
    }

    /**
     * For example, ascent -30 and descent 8 give 38, and enlarged gives (int) 57.0 = 57.
     */
    private int side(Paint paint) {
        Paint.FontMetricsInt m = fontMetrics != null ? fontMetrics : paint.getFontMetricsInt();
        int s = size > 0 ? size : m.descent - m.ascent;
        return enlarged || emojiOnly ? (int) (s * 1.5f) : s;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        int s = side(paint);
        if (fm != null) {
            Paint.FontMetricsInt m = fontMetrics != null ? fontMetrics : paint.getFontMetricsInt();
            // The line grows only upward: with side 57 and height 38, extra is 19 and ascent -30
            // becomes -49. A side smaller than the height leaves the metrics unchanged.
            int extra = s - (m.descent - m.ascent);
            fm.ascent = m.ascent - Math.max(0, extra);
            fm.descent = m.descent;
            fm.top = Math.min(m.top, fm.ascent);
            fm.bottom = m.bottom;
        }
        return s;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // A spoiler draws nothing but still takes the width that getSize reported.
        if (spoiler) {
            return;
        }
        int s = side(paint);
        if (highlight) {
            int color = paint.getColor();
            // The paint's color is put back afterwards, because the layout goes on to draw the
            // following text with the same paint.
            paint.setColor(highlightColor);
            canvas.drawRect(x, top, x + s, bottom, paint);
            paint.setColor(color);
        }
        EmojiManager manager = getManager();
        // The square sits on the paint's descent below the baseline and rises s above it. Bounds
        // are set on every draw because one manager is shared by all spans with this key, each at
        // a different place.
        int bottomY = y + paint.getFontMetricsInt().descent;
        manager.setBounds((int) x, bottomY - s, (int) x + s, bottomY);
        // Drawable.draw on the manager writes its fallback text centered in these bounds.
        manager.draw(canvas);
    }

    /** The custom emoji a view shows, with their shared drawables. */
    public static class AnimatedEmojiHandle {
        public final List<EmojiItem> items = new ArrayList<>();
        /**
         * The view that release detaches when it is called with a null view.
         */
        View view;

        public void prepareDraw() {
            // One timestamp for all items, so every emoji in a frame is readied with the same
            // time.
            long now = System.currentTimeMillis();
            for (EmojiItem item : items) {
                item.manager.prepare(now);
            }
        }
    }

    public static class EmojiItem {
        public final EmojiSpan span;
        public final EmojiManager manager;

        EmojiItem(EmojiSpan span) {
            this.span = span;
            // The manager is looked up once, when the item is built.
            this.manager = span.getManager();
        }
    }

    // ---- handles of views ----

    /** Collects the custom emoji of a layout for a view (the old handle is let go). */
    public static AnimatedEmojiHandle bind(int cacheType, View view, boolean clear, AnimatedEmojiHandle handle, Layout layout) {
        // Releasing first keeps a reused view from staying attached to emoji that are no longer in
        // its text. EmojiManager.attach skips a view it already holds, so rebinding the same emoji
        // does not add it twice.
        release(view, handle);
        AnimatedEmojiHandle result = new AnimatedEmojiHandle();
        result.view = view;
        // A null layout or text that is not Spanned gives an empty handle that still records the
        // view.
        if (layout != null && layout.getText() instanceof Spanned) {
            Spanned text = (Spanned) layout.getText();
            for (EmojiSpan span : text.getSpans(0, text.length(), EmojiSpan.class)) {
                span.cache = cacheType;
                EmojiItem item = new EmojiItem(span);
                result.items.add(item);
                // With a null view the items are collected, but no view is redrawn when they
                // change.
                if (view != null) {
                    item.manager.attach(view);
                }
            }
        }
        return result;
    }

    public static AnimatedEmojiHandle bind(int cacheType, View view, AnimatedEmojiHandle handle, Layout layout) {
        // Same as the full bind with clear false, as are the update and updateHandle forms below.
        return bind(cacheType, view, false, handle, layout);
    }

    public static AnimatedEmojiHandle obtain(int cacheType, View view, boolean clear, AnimatedEmojiHandle handle, Layout layout) {
        return bind(cacheType, view, clear, handle, layout);
    }

    public static AnimatedEmojiHandle obtainHandle(int cacheType, View view, boolean clear, AnimatedEmojiHandle handle, Layout layout) {
        return bind(cacheType, view, clear, handle, layout);
    }

    public static AnimatedEmojiHandle obtainAnimatedEmojis(int cacheType, View view, boolean clear, AnimatedEmojiHandle handle, Layout layout) {
        return bind(cacheType, view, clear, handle, layout);
    }

    public static AnimatedEmojiHandle update(int cacheType, View view, AnimatedEmojiHandle handle, Layout layout) {
        return bind(cacheType, view, false, handle, layout);
    }

    public static AnimatedEmojiHandle updateHandle(int cacheType, View view, AnimatedEmojiHandle handle, Layout layout) {
        return bind(cacheType, view, false, handle, layout);
    }

    public static void release(View view, AnimatedEmojiHandle handle) {
        if (handle != null) {
            for (EmojiItem item : handle.items) {
                // Falls back to the handle's own view when none is passed. The items are cleared,
                // so releasing a second time does nothing.
                item.manager.detach(view != null ? view : handle.view);
            }
            handle.items.clear();
        }
    }

    public static void unbind(View view, AnimatedEmojiHandle handle) {
        release(view, handle);
    }

    public static void releaseHandle(View view, AnimatedEmojiHandle handle) {
        release(view, handle);
    }

    public static void releaseAnimatedEmojis(View view, AnimatedEmojiHandle handle) {
        release(view, handle);
    }

    public static void attachView(View view, AnimatedEmojiHandle handle) {
        if (handle != null) {
            // The previous view is not detached; release first if it should no longer be redrawn
            // by these emoji.
            handle.view = view;
            for (EmojiItem item : handle.items) {
                item.manager.attach(view);
            }
        }
    }

    /** The emoji draw with their text; this only readies their frame. */
    public static void drawEmojis(Canvas canvas, Layout layout, AnimatedEmojiHandle handle, int offset, List<?> spoilers,
                                  float top, float bottom, float topOffset, float alpha) {
        // A null handle does nothing.
        if (handle != null) {
            handle.prepareDraw();
        }
    }

    public static void drawEmojiSpan(Canvas canvas, Layout layout, AnimatedEmojiHandle handle, int offset, List<?> spoilers,
                                     float top, float bottom, float topOffset, float alpha) {
        // Passes straight through to drawEmojis, as drawAnimatedEmojis does below.
        drawEmojis(canvas, layout, handle, offset, spoilers, top, bottom, topOffset, alpha);
    }

    public static void drawAnimatedEmojis(Canvas canvas, Layout layout, AnimatedEmojiHandle handle, int offset, List<?> spoilers,
                                          float top, float bottom, float topOffset, float alpha) {
        drawEmojis(canvas, layout, handle, offset, spoilers, top, bottom, topOffset, alpha);
    }

    // ---- drawables of a list of spans (emoji panels) ----

    public static LongSparseArray<EmojiManager> updateCache(int cacheType, View view, EmojiSpan[] spans, LongSparseArray<EmojiManager> cache) {
        // Reuses the given array and only adds keys it lacks, so spans that share a key attach the
        // view to their manager once.
        LongSparseArray<EmojiManager> result = cache != null ? cache : new LongSparseArray<>();
        if (spans != null) {
            for (EmojiSpan span : spans) {
                if (span != null && result.get(span.key()) == null) {
                    EmojiManager m = span.getManager();
                    m.attach(view);
                    result.put(span.key(), m);
                }
            }
        }
        return result;
    }

    public static void releaseCache(View view, LongSparseArray<EmojiManager> cache) {
        if (cache != null) {
            for (int i = 0; i < cache.size(); i++) {
                // Detaches each manager from the view, then empties the array so it can be filled
                // again by updateCache.
                cache.valueAt(i).detach(view);
            }
            cache.clear();
        }
    }

    /** A copy of the text for an editor, with its own custom emoji spans. */
    public static Spannable toSpannable(CharSequence text) {
        // toString drops every span, and only the custom emoji spans are added back, as new
        // instances. The copies keep their ids, text and metrics but not size, enlarged, spoiler,
        // highlight, emojiOnly or cache.
        SpannableStringBuilder result = new SpannableStringBuilder(text.toString());
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            for (EmojiSpan span : spanned.getSpans(0, spanned.length(), EmojiSpan.class)) {
                EmojiSpan copy = new EmojiSpan(span.userId, span.packId, span.emojiId, span.emoji, span.fontMetrics);
                // Exclusive at both ends, so text typed at either edge of the emoji does not join
                // its span.
                result.setSpan(copy, spanned.getSpanStart(span), spanned.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }
}
