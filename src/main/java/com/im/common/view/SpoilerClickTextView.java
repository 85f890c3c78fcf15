/*
 * Spoiler text that reveals on touch. The touch handler reports a tapped spoiler, and
 * onSpoilerTouch marks the text revealed and animates a reveal from the touch point. When that
 * animation ends, the spoilers are rebuilt and a timer is set. When the timer fires,
 * revealSpoilers rebuilds the cover and animates it back from the same point; once that finishes,
 * the text is set unrevealed. The revealing flag and the single revealCheck runnable keep at most
 * one timer pending.
 */
package com.im.common.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.im.common.spoilers.Spoiler;
import com.im.common.spoilers.SpoilerSpan;
import com.im.common.spoilers.SpoilerTouchHandler;
import com.im.common.spoilers.SpoilerUtils;

public class SpoilerClickTextView extends SpoilerTextView {
	private float touchX;
	private float touchY;

	private boolean revealing;
	private Runnable revealCheck = () -> revealSpoilers();
	private SpoilerTouchHandler touchHandler;

	public SpoilerClickTextView(Context context) {
		super(context);
		initTouchHandler();
	}

	public SpoilerClickTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTouchHandler();
	}

	public SpoilerClickTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initTouchHandler();
	}

	/**
	 * Posts revealCheck once, delayed by the text's spoiler duration, only while revealed and with
	 * no timer pending; a SpoilerSpan whose start lies past its end cancels any pending timer
	 * instead.
	 */
	private void scheduleRevealCheck() {
		CharSequence sequence = getLayout() != null ? getLayout().getText() : null;
		boolean hasClosed = false;
		if (sequence instanceof Spannable) {
			Spannable part = ((Spannable) sequence);
			SpoilerSpan[] spoilerSpans = part.getSpans(0, part.length(), SpoilerSpan.class);
			for (SpoilerSpan span : spoilerSpans) {
				if (part.getSpanStart(span) > part.getSpanEnd(span)) {
					removeCallbacks(revealCheck);
					revealing = false;
					hasClosed = true;
					break;
				}
			}
		}
		if (revealed && !hasClosed && !revealing) {
			revealing = true;
			postDelayed(revealCheck, SpoilerUtils.getSpoilerDuration(new SpannableString(getText())));
		}
	}

	private void initTouchHandler() {
		touchHandler = new SpoilerTouchHandler(SpoilerClickTextView.this, spoilers,
				(spoiler, x, y) -> onSpoilerTouch(spoiler, x, y));
	}

	private void resetSpoilers() {
		setRevealed(false, true);
	}

	private void postResetSpoilers() {
		post(() -> resetSpoilers());
	}

	private void revealSpoilers() {
		// Clearing revealed before rebuildSpoilers lets it collect spoilers again; all of them
		// start from the stored touch point, and the end of the first one triggers the final
		// reset.
		revealing = false;
		revealed = false;
		rebuildSpoilers();
		if (spoilers.isEmpty()) {
			return;
		}
		spoilers.get(0).setOnFinished(() -> postResetSpoilers());

		// The view's diagonal reaches every corner from any touch point: 300 by 400 gives 500.
		float radius = (float) Math.sqrt(Math.pow(getWidth(), 2) + Math.pow(getHeight(), 2));
		for (Spoiler spoiler : spoilers) {
			spoiler.start(touchX, touchY, radius, true);
		}
	}

	private void refreshSpoilers() {
		rebuildSpoilers();
		scheduleRevealCheck();
	}

	private void postRefreshSpoilers() {
		post(() -> refreshSpoilers());
	}

	private void onSpoilerTouch(Spoiler spoiler, float x, float y) {
		// Ignored while already revealed. Cancels a pending timer, and only the touched spoiler's
		// end schedules the refresh.
		if (revealed) {
			return;
		}
		touchX = x;
		touchY = y;

		revealing = false;
		removeCallbacks(revealCheck);

		setRevealed(true, false);
		spoiler.setOnFinished(() -> postRefreshSpoilers());

		float radius = (float) Math.sqrt(Math.pow(getWidth(), 2) + Math.pow(getHeight(), 2));
		for (Spoiler sp : spoilers) {
			sp.revealAt(x, y, radius);
		}
	}

	/**
	 * Sets the flag and each SpoilerSpan in the current text to the given state; only animated
	 * calls rebuild the spoiler list right away.
	 */
	public void setRevealed(boolean isRevealed, boolean animated) {
		revealed = isRevealed;
		CharSequence text = getText();
		if (text != null) {
			Spannable sp = new SpannableString(text);
			SpoilerSpan[] spans = sp.getSpans(0, text.length(), SpoilerSpan.class);
			for (SpoilerSpan section : spans) {
				section.setSpoiler(isRevealed);
			}
		}
		if (animated) {
			rebuildSpoilers();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean res = false;
		if (touchHandler != null) {
			res = touchHandler.onTouchEvent(event);
			if (res && event.getActionMasked() == MotionEvent.ACTION_UP) {
				MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
		}
		return super.dispatchTouchEvent(event) || res;
	}
}
