/*
 * Marks a text range as a spoiler by setting the paint's background colour while the flag is on:
 * translucent grey when drawing, opaque grey when measuring, and none when off.
 */
package com.im.common.spoilers;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.annotation.NonNull;

public class SpoilerSpan extends MetricAffectingSpan {

	private boolean spoiler;

	public boolean getSpoiler() {
		return spoiler;
	}

	public void setSpoiler(boolean spoiler) {
		this.spoiler = spoiler;
	}

	@Override
	public void updateDrawState(TextPaint p) {
		p.bgColor = this.spoiler ? 0x88C6C9CC : 0;
	}

	@Override
	public void updateMeasureState(@NonNull TextPaint p) {
		p.bgColor = this.spoiler ? 0xFFC6C9CC : 0;
	}
}
