/*
 * Produces a shared, tiled particle texture for spoiler effects: a square bitmap holding a 10×10
 * grid of Spoiler particles, exposed through one Paint whose BitmapShader repeats it both ways.
 * getSpoilerPaint must run first, since it creates the paint, the particles and the first frame.
 * requestRender redraws on a background DispatchQueue and posts the result to the UI thread. There
 * updateBitmap swaps it in, and the bitmap it replaced becomes the next render target.
 */
package com.im.common.spoilers;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.lorrotor.utilities.BaseAndroidUtilities;
import com.lorrotor.utilities.DispatchQueue;
import com.lorrotor.utilities.Utilities;

import java.util.ArrayList;

public class SpoilerEffectBitmapFactory {

	private static SpoilerEffectBitmapFactory sInstance;

	public static SpoilerEffectBitmapFactory getInstance() {
		if (sInstance == null) {
			sInstance = new SpoilerEffectBitmapFactory();
		}
		return sInstance;
	}

	final DispatchQueue dispatchQueue;
	ArrayList<Spoiler> particles;
	private Bitmap spoilerBitmap;
	Bitmap bufferBitmap, previousBitmap;
	Canvas canvas;
	Paint paint;
	Matrix matrix;
	int size;
	long lastUpdateTime;

	boolean isUpdating;

	private SpoilerEffectBitmapFactory() {
		dispatchQueue = new DispatchQueue("SpoilerEffectBitmapFactory");
		matrix = new Matrix();
		final int sizeDp = 150;
		// The side is half the shorter display dimension, capped at dp(150) and raised to at least
		// dp(100). For example, if half the shorter dimension is 540 px and dp(150) is 450 px,
		// size becomes 450, which is already above a dp(100) of 300.
		size = (int) Math.min(BaseAndroidUtilities.displaySize.x * 0.5f, BaseAndroidUtilities.displaySize.y * 0.5f);
		size = (int) Math.min(size, BaseAndroidUtilities.dp(sizeDp));
		if (size < BaseAndroidUtilities.dp(sizeDp - 50)) {
			size = BaseAndroidUtilities.dp(sizeDp - 50);
		}
	}

	private void updateBitmap(Bitmap bitmap) {
		previousBitmap = spoilerBitmap;
		spoilerBitmap = bitmap;
		paint.setShader(new BitmapShader(spoilerBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		isUpdating = false;
	}

	private void renderSpoilerFrame(Bitmap bitmap) {
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		}
		if (bufferBitmap == null) {
			bufferBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		} else {
			bufferBitmap.eraseColor(0);
		}
		Canvas mCanvas = new Canvas(bitmap);
		Canvas mBufferCanvas = new Canvas(bufferBitmap);
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++) {
				Spoiler particle = particles.get(i * 10 + j);
				particle.draw(mBufferCanvas);
			}
		}
		// Particles go into the cleared buffer first; the target is then erased and filled by a
		// single drawBitmap.
		bitmap.eraseColor(0);
		mCanvas.drawBitmap(bufferBitmap, 0, 0, null);

		Bitmap finalBitmap = bitmap;
		Utilities.ui().post(() -> updateBitmap(finalBitmap));
	}

	public void requestRender() {
		// Renders at most once per 32 ms and only while no frame is in flight; isUpdating is
		// cleared only in updateBitmap on the UI thread.
		if (System.currentTimeMillis() - lastUpdateTime > 32) {
			if (isUpdating) {
				return;
			}
			lastUpdateTime = System.currentTimeMillis();
			isUpdating = true;
			Bitmap bitmap = previousBitmap;
			dispatchQueue.post(() -> renderSpoilerFrame(bitmap));
		}
	}

	Paint getSpoilerPaint() {
		if (spoilerBitmap == null) {
			spoilerBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(spoilerBitmap);
			paint = new Paint();
			particles = new ArrayList<>(100);
			paint.setShader(new BitmapShader(spoilerBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
			int rectSize = (int) (size / 10f);
			// The particle budget scales with size: a 450 px tile with dp(200) at 600 px gives
			// 0.75 × 60 = 45, used both as the max count and to size each point array.
			int duration = (int) ((float) size / BaseAndroidUtilities.dp(200) * 60f);
			for (int i = 0; i < 10; i++) {
				for (int j = 0; j < 10; j++) {
					Spoiler particle = new Spoiler();
					// Column i sets x and row j sets y; each cell is stretched by dp(5) above and
					// below and by dp(3) to the right, so neighbouring particle areas overlap.
					particle.setBounds(rectSize * i, rectSize * j - BaseAndroidUtilities.dp(5), rectSize * i + rectSize + BaseAndroidUtilities.dp(3), rectSize * j + rectSize + BaseAndroidUtilities.dp(5));
					particle.invalidateParent = true;
					particle.particlePoints = new float[Spoiler.ALPHAS.length][duration * 2];
					particle.setMaxParticlesCount(duration);
					particle.setColor(Color.WHITE);
					particles.add(particle);
				}
			}
			for (int i = 0; i < 10; i++) {
				for (int j = 0; j < 10; j++) {
					Spoiler particle = particles.get(i * 10 + j);
					particle.draw(canvas);
				}
			}
			paint.setShader(new BitmapShader(spoilerBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
			lastUpdateTime = System.currentTimeMillis();
		}
		return paint;
	}
}
