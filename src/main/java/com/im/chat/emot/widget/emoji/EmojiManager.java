package com.im.chat.emot.widget.emoji;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;

import com.im.chat.chatwindow.controller.image.ImageReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The drawable of one custom emoji, shared by every place that shows it: its image when the
 * receiver has one, else the plain emoji it stands for. Views that show it are redrawn when it
 * changes.
 */
public class EmojiManager extends Drawable {
    private static final Map<Long, EmojiManager> CACHE = new HashMap<>();

    public final ImageReceiver receiver = new ImageReceiver();
    private final long key;
    private final String fallback;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final List<View> views = new ArrayList<>();
    private long lastFrame;

    private EmojiManager(long key, String fallback) {
        this.key = key;
        this.fallback = fallback == null ? "" : fallback;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** The cache kind that text views use. */
    public static int getCache() {
        return 0;
    }

    public static synchronized EmojiManager obtain(long key, String fallback) {
        EmojiManager m = CACHE.get(key);
        if (m == null) {
            m = new EmojiManager(key, fallback);
            CACHE.put(key, m);
        }
        return m;
    }

    public static synchronized void clear() {
        CACHE.clear();
    }

    public ImageReceiver getReceiver() {
        return receiver;
    }

    public long getKey() {
        return key;
    }

    /** Called before a frame is drawn. */
    public void prepare(long time) {
        lastFrame = time;
    }

    public void attach(View view) {
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    public void detach(View view) {
        views.remove(view);
    }

    @Override
    public void invalidateSelf() {
        super.invalidateSelf();
        for (View v : views) {
            v.invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        paint.setTextSize(b.height() * 0.8f);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(fallback, b.exactCenterX(), b.exactCenterY() - (fm.ascent + fm.descent) / 2, paint);
    }

    /** Draws the receiver's image in the bounds when it has one, else the plain emoji. */
    public void drawEmoji(Canvas canvas, boolean clip) {
        if (receiver.hasImage() || receiver.hasThumb() || receiver.hasStaticImage()) {
            receiver.setBounds(getBounds());
            receiver.draw(canvas);
        } else {
            draw(canvas);
        }
    }

    /** Draws the state that {@link ImageReceiver#setDrawInBackgroundThread} copied into the holder. */
    public void drawInBackground(Canvas canvas, ImageReceiver.BackgroundThreadDrawHolder holder, boolean clip) {
        receiver.draw(canvas, holder);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
