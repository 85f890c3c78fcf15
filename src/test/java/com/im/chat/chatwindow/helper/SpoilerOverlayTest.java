/*
 * Turns a spoiler entity into a SpoilerSpan, lays the text out in a 600 px wide TextView and binds
 * a SpoilerOverlay to that layout. The test drives the reveal-and-hide cycle by advancing the
 * Robolectric main looper clock and calling draw by hand. It ends by checking the clamps of
 * computeDuration.
 */
package com.im.chat.chatwindow.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.im.common.spoilers.SpoilerSpan;
import com.im.model.message.ImContentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

import im.content.TextEntity;

/**
 * Reveal spoilers: the spoiler entity of a text becomes a cover over its characters; a tap on the
 * cover reveals it, and it hides again after 40 ms a character, at least 4 s and at most 45 s.
 */
@RunWith(RobolectricTestRunner.class)
public class SpoilerOverlayTest {
    @Test
    public void aTappedSpoilerShowsAndHidesAgainAfterItsTime() {
        ImContentData.InnerTextEntity entity = new ImContentData.InnerTextEntity();
        entity.type = TextEntity.Type.SPOILER;
        // Offset 4 and length 6 cover "secret" in "see secret now", so the span runs from 4 to 10.
        entity.offset = 4;
        entity.length = 6;
        CharSequence text = SpoilerOverlay.applySpoilerEntities(1, "see secret now", Collections.singletonList(entity));
        SpoilerSpan[] spans = ((Spanned) text).getSpans(0, text.length(), SpoilerSpan.class);
        assertEquals(1, spans.length);
        assertEquals(4, ((Spanned) text).getSpanStart(spans[0]));
        assertEquals(10, ((Spanned) text).getSpanEnd(spans[0]));

        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setText(text);
        // bind reads the cover's place from the Layout, which the view has only after this measure
        // and layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 600, view.getMeasuredHeight());
        // An empty invalidate means no view redraw is asked for, so only the test's own draw call
        // draws.
        SpoilerOverlay overlay = new SpoilerOverlay() {
            @Override
            public void invalidate() {
            }
        };
        overlay.bind(view, view.getLayout());
        assertEquals(1, overlay.activeSpoilers.size());
        Rect cover = overlay.activeSpoilers.get(0).getBounds();

        // The tap point is passed after two offsets: 5 px left of the cover misses, and its centre
        // hits and starts the reveal.
        assertFalse(overlay.hitTest(0, 0, cover.left - 5, cover.centerY()));
        assertTrue(overlay.hitTest(0, 0, cover.centerX(), cover.centerY()));
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888));
        // The reveal runs at most 0.7 s; its end, seen by the next draw, starts the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        overlay.draw(canvas, view.getLayout(), null, 600, 200, 255);
        shadowOf(Looper.getMainLooper()).idle();
        // animating stays true while the spoiler is shown and its hide countdown runs.
        assertTrue(overlay.animating);
        // Six characters: the shortest time, 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertTrue(overlay.animating);
        // 3900 + 200 = 4100 ms passes the 4000 ms hide time, so the overlay has stopped animating.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(overlay.animating);

        // 6 × 40 = 240 ms is raised to the 4000 ms floor; 500 × 40 = 20000 ms lies between the
        // limits; 2000 × 40 = 80000 ms is capped at 45000.
        assertEquals(4000, overlay.computeDuration(6));
        assertEquals(20000, overlay.computeDuration(500));
        assertEquals(45000, overlay.computeDuration(2000));
    }
}
