/*
 * Detects taps on spoiler areas inside a view. onDown claims a gesture only when it starts inside
 * some Spoiler's bounds, and onSingleTapUp then plays a click and reports the spoiler under the
 * lift point to the listener. tapHit carries that hit from the down event to the tap, and callers
 * forward touch events through onTouchEvent.
 */
package com.im.common.spoilers;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import java.util.List;

public class SpoilerTouchHandler {

	private GestureDetectorCompat gestureDetector;
	private boolean tapHit;

	public SpoilerTouchHandler(View view, List<Spoiler> spoilers, OnSpanTapListener listener) {
		this(view, spoilers, true, listener);
	}

	public SpoilerTouchHandler(View view, List<Spoiler> spoilers, boolean offsetByPadding, OnSpanTapListener listener) {
		this.gestureDetector = new GestureDetectorCompat(
			view.getContext(),
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					int downX = (int) e.getX();
					// Coordinates are turned into content space: scrollY is added and, when
					// offsetByPadding is set, padding is subtracted, so y 40 with scroll 100 and
					// top padding 16 gives 124.
					int downY = (int) e.getY() + view.getScrollY();
					if (offsetByPadding) {
						downX -= view.getPaddingLeft();
						downY -= view.getPaddingTop();
					}
					for (Spoiler spoiler : spoilers) {
						if (spoiler.getBounds().contains(downX, downY)) {
							tapHit = true;
							return true;
						}
					}
					return false;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					if (tapHit) {
						view.playSoundEffect(SoundEffectConstants.CLICK);
						tapHit = false;
						int tapX = (int) e.getX();
						int tapY = (int) e.getY() + view.getScrollY();
						if (offsetByPadding) {
							tapX -= view.getPaddingLeft();
							tapY -= view.getPaddingTop();
						}
						for (Spoiler spoiler : spoilers) {
							if (spoiler.getBounds().contains(tapX, tapY)) {
								listener.onSpanTap(spoiler, tapX, tapY);
								return true;
							}
						}
					}
					return false;
				}
			}
		);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public interface OnSpanTapListener {
		void onSpanTap(Spoiler spoiler, float x, float y);
	}
}
