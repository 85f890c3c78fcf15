/*
 * Hides spoiler ranges of message text and reveals them on tap. applySpoilerEntities turns text
 * entities into SpoilerSpan and EmojiSpan marks. bind collects Spoiler objects for a laid-out
 * view, hitTest maps a touch onto one and starts a reveal, and draw paints the text around, inside
 * and over the spoilers. A finished reveal schedules a delayed call, timed by computeDuration,
 * that restarts the spoilers. Subclasses supply invalidate to redraw, and the touch point, size
 * and animating flag are shared across these calls.
 */
package com.im.chat.chatwindow.helper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.view.View;

import androidx.annotation.NonNull;

import com.im.chat.emot.widget.emoji.EmojiSpan;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.spoilers.Spoiler;
import com.im.common.spoilers.SpoilerSpan;
import com.im.model.message.ImContentData;
import com.lorrotor.components.ScalarView;
import com.lorrotor.utilities.Utilities;

import im.content.TextEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.WeakHashMap;

public abstract class SpoilerOverlay {

    public List<Spoiler> activeSpoilers = new ArrayList<>();
    /**
     * Holds the spoilers from the previous bind; bind hands them to Spoiler.collectSpoilers
     * together with the new layout.
     */
    private Stack<Spoiler> pendingSpoilers = new Stack<>();
    /**
     * Weak keys let views that are no longer referenced drop out of the set; detach cancels the
     * pending callback once the set is empty.
     */
    private final Set<View> attachedViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    private long delayMillis;

    private int touchX;
    private int touchY;

    private final Path clipPath = new Path();

    /**
     * True from the moment the delayed callback is scheduled until it runs or the last view
     * detaches. While it is set, bind keeps the current spoilers and hitTest starts no new reveal.
     */
    public boolean animating;

    private int width;
    private int height;

    private Runnable hideRunnable = () -> revealSpoilers();

    private Paint overlayPaint;

    public static CharSequence applySpoilerEntities(
            int currentId,
            @NonNull CharSequence text,
            List<ImContentData.InnerTextEntity> entities
    ) {
        if (entities == null || entities.isEmpty()) {
            return text;
        }

        SpannableStringBuilder sp = new SpannableStringBuilder(text);

        for (ImContentData.InnerTextEntity entity : entities) {
            if (entity.type == TextEntity.Type.SPOILER) {
                final int start = entity.offset;
                final int end = entity.offset + entity.length;
                // An entity is applied only when its range lies inside the text and its length is
                // not negative; others are skipped without error. Example: offset 5 and length 3
                // on a 7-character text give end 8, so that entity is dropped.
                if (start >= 0 && end <= text.length()) {
                    if (entity.length >= 0) {
                        sp.setSpan(new SpoilerSpan(), start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else if (entity.type == TextEntity.Type.CUSTOM_EMOJI) {
                final int start = entity.offset;
                final int end = entity.offset + entity.length;
                if (start >= 0 && end <= text.length()) {
                    if (entity.length >= 0) {
                        // The shared ScalarView paint is reset and sized before its font metrics
                        // are handed to the emoji span.
                        ScalarView.resetPaint();
                        ScalarView.getPaint().setTextSize(ChatThemeUtils.getThemeBackgroundColor(currentId));
                        EmojiSpan span = new EmojiSpan(currentId, entity.custom_emoji_pack_id, entity.custom_emoji_id, sp.subSequence(start, end).toString(), ScalarView.getPaint().getFontMetricsInt());
                        sp.setSpan(span, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        return sp;
    }

    public static CharSequence buildMessageText(int currentId, @NonNull String text, @NonNull DefaultImplMessage message) {
        // Entities are applied only to text messages; every other type returns the plain string.
        if (message.getMsgTypeEnum() == MsgTypeEnum.text) {
            return applySpoilerEntities(currentId, text, message.getTextEntityList());
        } else {
            return text;
        }
    }

    private void scheduleDraw() {
        Utilities.ui().post(this::invalidate);
    }

    private void revealSpoilers() {
        // Clears the animating flag first so taps are accepted again, then restarts every spoiler
        // from the last touch point. The first spoiler's finish callback posts a redraw.
        animating = false;
        invalidate();
        if (activeSpoilers.isEmpty()) {
            return;
        }
        activeSpoilers.get(0).setOnFinished(() -> scheduleDraw());

        // The radius is the view diagonal, so the circle covers the whole view from any touch
        // point; a 300 by 400 view gives 500.
        float radius = (float) Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
        for (Spoiler spoiler : activeSpoilers) {
            spoiler.start(touchX, touchY, radius, true);
        }
    }

    private void scheduleHide() {
        // Removing an earlier post first keeps only one pending callback, so a repeated reveal
        // restarts the delay instead of stacking a second call.
        Utilities.ui().removeCallbacks(hideRunnable);
        Utilities.ui().postDelayed(hideRunnable, delayMillis);
        animating = true;
        invalidate();
    }

    private void hideLater() {
        Utilities.ui().post(() -> scheduleHide());
    }

    private void revealFrom(Spoiler spoiler, int x, int y, float radius) {
        if (animating) {
            return;
        }

        // Only the touched spoiler gets the finish callback, so the delay is scheduled once, while
        // all active spoilers open from the same point.
        spoiler.setOnFinished(() -> hideLater());
        for (Spoiler child : activeSpoilers) {
            child.revealAt(x, y, radius);
        }
    }

    public void draw(Canvas canvas, Layout layout, EmojiSpan.AnimatedEmojiHandle emojiHandle, int width, int height, int alpha) {
        canvas.save();
        // First pass: every spoiler rectangle is cut out of the clip, so ordinary text and emoji
        // are drawn only outside the spoilers.
        clipPath.rewind();
        for (Spoiler spoiler : activeSpoilers) {
            Rect bounds = spoiler.getBounds();
            clipPath.addRect(bounds.left, bounds.top, bounds.right, bounds.bottom, Path.Direction.CW);
        }
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);

        layout.draw(canvas);
        EmojiSpan.drawEmojiSpan(canvas, layout, emojiHandle, 0, null, 0, 0f, 0f, 1f);

        canvas.restore();

        canvas.save();
        canvas.clipPath(clipPath);

        // reuse clipPath
        clipPath.rewind();
        // The canvas already holds the rectangle clip, so the path can be rebuilt from the first
        // spoiler and intersected with it. The layout is drawn again only where that region falls
        // inside the spoilers.
        if (!activeSpoilers.isEmpty()) {
            activeSpoilers.get(0).addClipPath(clipPath);
        }
        canvas.clipPath(clipPath);

        layout.draw(canvas);
        canvas.restore();

        if (activeSpoilers.isEmpty()) {
            return;
        }

        // A radius other than -1 means a reveal shape exists. The spoilers are then drawn into an
        // offscreen layer, where the CLEAR paint can erase that shape without erasing the text
        // drawn beneath.
        boolean hasTransparent = activeSpoilers.get(0).getRadius() != -1;

        if (hasTransparent) {
            canvas.saveLayer(0, 0, width, height, null, 31);
        } else {
            canvas.save();
        }
        for (Spoiler spoiler : activeSpoilers) {
            spoiler.setAlpha(alpha);
            spoiler.draw(canvas);
        }

        if (hasTransparent) {
            clipPath.rewind();
            activeSpoilers.get(0).addClipPath(clipPath);
            if (overlayPaint == null) {
                // The clearing paint is built once and reused on later frames.
                overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                overlayPaint.setColor(Color.BLACK);
                overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
            canvas.drawPath(clipPath, overlayPaint);
        }

        canvas.restore();
    }

    public long computeDuration(int count) {
        // Allows 40 ms per character, at least 4 s and at most 45 s. For example, 50 characters
        // give 4000, 500 give 20000, and 2000 are capped at 45000.
        return Math.min(45_000L, (long) Math.ceil(Math.max(4000, count * 0.04 * 1000)));
    }

    public void bind(View v, Layout layout) {
        if (layout == null) {
            return;
        }

        // The view is registered even while animating, so detach can tell when the last one
        // leaves.
        attachedViews.add(v);

        if (animating) {
            return;
        }

        final int charLength;

        pendingSpoilers.addAll(activeSpoilers);
        activeSpoilers.clear();

        // The measured size must be current here, since the reveal radius is later derived from
        // it.
        width = v.getMeasuredWidth();
        height = v.getMeasuredHeight();

        // The returned count is used as the character length for the delay.
        charLength = Spoiler.collectSpoilers(v, layout, pendingSpoilers, activeSpoilers);

        delayMillis = computeDuration(charLength);
    }

    public boolean hitTest(int left, int top, int clientX, int clientY) {
        // Converts window-space touch coordinates into the view's local space; the stored point is
        // reused when the spoilers restart.
        touchX = clientX - left;
        touchY = clientY - top;

        for (Spoiler spoiler : activeSpoilers) {
            if (spoiler.getBounds().contains(touchX, touchY)) {
                float radius = (float) Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
                revealFrom(spoiler, touchX, touchY, radius);
                return true;
            }
        }
        return false;
    }

    public void detach(View v) {
        attachedViews.remove(v);
        // The animation is stopped and the pending callback removed only once no view remains; a
        // redraw is requested either way.
        if (attachedViews.isEmpty()) {
            animating = false;
            Utilities.ui().removeCallbacks(hideRunnable);
        }
        invalidate();
    }

    public abstract void invalidate();
}
