/*
 * Holds which image and thumbnail a view cell wants, asks ImageLoader to fetch them, and draws
 * whichever has arrived into its bounds on the host view's canvas. setImage records the wanted
 * keys and starts loading only while a parent view is attached, and ImageLoader hands results back
 * through setImageBitmapByKey, which keeps a result only if its guid and key still match. Each
 * held drawable's key is counted up with ImageLoader when it arrives and counted down when it is
 * released, so loader calls and image and thumb fields change together. Drawing prefers the image
 * over the thumbnail over the static drawable, fits or fills it, clips to rounded corners and
 * darkens it while a spoiler is hidden.
 */
package com.im.chat.chatwindow.controller.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.view.View;

import com.lorrotor.components.AnimatedFileDrawable;
import com.lorrotor.components.RLottieDrawable;

import java.util.ArrayList;

/**
 * Draws one image and its thumbnail into bounds on a host view's canvas. The image and thumbnail
 * are described by ImageLocations and loaded through ImageLoader while the receiver is attached;
 * until one of them arrives the static drawable, if any, is drawn.
 */
public class ImageReceiver {
    /**
     * Shared by every receiver, so each guid handed out by getNewGuid is larger than any handed
     * out before by any receiver.
     */
    private static int lastGuid;

    private View parentView;
    private ImageLocation imageLocation;
    private ImageLocation thumbLocation;
    /**
     * Keys wanted now, taken from the locations; currentImageKey and currentThumbKey name the
     * drawables actually held, which stay null while loading.
     */
    private String imageKey;
    private String thumbKey;
    private Drawable currentImageDrawable;
    private Drawable currentThumbDrawable;
    private String currentImageKey;
    private String currentThumbKey;
    private Drawable staticDrawable;
    /**
     * Guid of the newest request; it stays 0 until getNewGuid is first called, and results tagged
     * with any other guid are ignored.
     */
    private int currentGuid;
    /**
     * Filled by addLoadingImageRunnable; getLoadingOperations returns this list itself rather than
     * a copy.
     */
    private final ArrayList<Runnable> loadingOperations = new ArrayList<>();

    private final Rect bounds = new Rect();
    /**
     * Requested draw size; 0 on an axis means the bounds' full extent on that axis.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Always four entries, clockwise from top-left, once setRoundRadius has run.
     */
    private final int[] roundRadius = new int[4];
    private boolean rectangle;
    private int alpha = 255;
    private ColorFilter colorFilter;

    private boolean allowStartAnimation = true;
    private boolean allowDecodeSingleFrame;
    /**
     * -1 leaves a Lottie animation's own repeat setting alone; 0 or more is passed to it.
     */
    private int autoRepeatCount = -1;
    private AnimatedFileDrawable.AutoPlayListener autoPlayListener;

    private boolean mediaSpoiler;
    private boolean mediaSpoilersRevealed;

    /**
     * Reused by every draw instead of allocating; guarded by locking clipPath in draw.
     */
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();
    private final float[] radii = new float[8];

    /**
     * State copied for one draw on a background thread, so the UI thread may change the receiver
     * meanwhile.
     */
    public static class BackgroundThreadDrawHolder {
        public long time;
        public float overrideAlpha = 1f;
        public int threadIndex;
        /**
         * Snapshot chosen when the holder was filled; kept until release drops it.
         */
        private Drawable drawable;
        private final Rect bounds = new Rect();

        public void setBounds(Rect rect) {
            bounds.set(rect);
        }

        public void release() {
            drawable = null;
        }
    }

    public int getNewGuid() {
        // Pre-increment, so the first guid is 1 and never the initial 0.
        currentGuid = ++lastGuid;
        return currentGuid;
    }

    public void setImage(ImageLocation image, ImageLocation thumb) {
        // Cells set their images from the stage queue; the loader's counts live on the main thread.
        if (!com.lorrotor.utilities.Utilities.isOnMainThread()) {
            com.lorrotor.utilities.Utilities.ui().post(() -> setImage(image, thumb));
            return;
        }
        String newImageKey = image == null ? null : image.getKey();
        String newThumbKey = thumb == null ? null : thumb.getKey();
        // The reload is skipped only when the image key is non-null and both keys match;
        // setImage(null, t) twice cancels, releases and asks for t again each time.
        if (newImageKey != null && newImageKey.equals(imageKey) && (newThumbKey == null ? thumbKey == null : newThumbKey.equals(thumbKey))) {
            return;
        }
        // Cancel before releasing so pending work for the old keys stops; a late result would also
        // fail the key check in setImageBitmapByKey.
        ImageLoader.getInstance().cancelLoadingForImageReceiver(this, true);
        releaseImage();
        releaseThumb();
        imageLocation = image;
        thumbLocation = thumb;
        imageKey = newImageKey;
        thumbKey = newThumbKey;
        // While detached, loading waits for onAttachedToWindow.
        if (parentView != null) {
            ImageLoader.getInstance().loadImageForImageReceiver(this);
        }
        invalidate();
    }

    public void clearImage() {
        ImageLoader.getInstance().cancelLoadingForImageReceiver(this, true);
        releaseImage();
        releaseThumb();
        imageLocation = null;
        thumbLocation = null;
        imageKey = null;
        thumbKey = null;
        invalidate();
    }

    /**
     * Called by ImageLoader on the UI thread. A result for an older request (another guid) or for
     * a key no longer wanted is dropped. Type 0 is the image, type 1 the thumbnail.
     */
    public void setImageBitmapByKey(Drawable drawable, String key, int type, boolean memCache, int guid) {
        if (drawable == null || key == null || guid != currentGuid) {
            return;
        }
        if (type == 0) {
            if (!key.equals(imageKey)) {
                return;
            }
            // Releasing first drops the replaced drawable's use count before the new key is
            // counted, so each held key is counted once.
            releaseImage();
            currentImageDrawable = drawable;
            currentImageKey = key;
            ImageLoader.getInstance().incrementUseCount(key);
            // Animated drawables are told about this receiver; a Lottie also gets the single-frame
            // setting and, only when it is 0 or more, the repeat count.
            if (drawable instanceof AnimatedFileDrawable) {
                ((AnimatedFileDrawable) drawable).addParent(this);
            } else if (drawable instanceof RLottieDrawable) {
                RLottieDrawable lottie = (RLottieDrawable) drawable;
                lottie.addParentView(this);
                lottie.setAllowDecodeSingleFrame(allowDecodeSingleFrame);
                if (autoRepeatCount >= 0) {
                    lottie.setAutoRepeat(autoRepeatCount);
                }
            }
            // Animations start only while attached and allowed; otherwise onAttachedToWindow or
            // startAnimation starts them later.
            if (allowStartAnimation && parentView != null) {
                startAnimation();
            }
        } else {
            if (!key.equals(thumbKey)) {
                return;
            }
            // The thumbnail is kept after the image arrives; drawableToDraw simply prefers the
            // image.
            releaseThumb();
            currentThumbDrawable = drawable;
            currentThumbKey = key;
            ImageLoader.getInstance().incrementUseCount(key);
        }
        invalidate();
    }

    private void releaseImage() {
        // Undoes what setImageBitmapByKey did for an animation: detach the file animation or stop
        // the Lottie.
        if (currentImageDrawable instanceof AnimatedFileDrawable) {
            ((AnimatedFileDrawable) currentImageDrawable).removeParent(this);
        } else if (currentImageDrawable instanceof RLottieDrawable) {
            ((RLottieDrawable) currentImageDrawable).stop();
        }
        // Matches the incrementUseCount made when the drawable was set; a null key means nothing
        // was counted.
        if (currentImageKey != null) {
            ImageLoader.getInstance().decrementUseCount(currentImageKey);
        }
        currentImageDrawable = null;
        currentImageKey = null;
    }

    private void releaseThumb() {
        if (currentThumbKey != null) {
            ImageLoader.getInstance().decrementUseCount(currentThumbKey);
        }
        currentThumbDrawable = null;
        currentThumbKey = null;
    }

    public void onAttachedToWindow(View view) {
        parentView = view;
        // Loads only if something wanted is not held: the image, or the thumbnail when no image is
        // held either; drawables kept over a detach make this a no-op.
        if ((imageKey != null && currentImageDrawable == null) || (thumbKey != null && currentThumbDrawable == null && currentImageDrawable == null)) {
            ImageLoader.getInstance().loadImageForImageReceiver(this);
        }
        if (allowStartAnimation) {
            startAnimation();
        }
    }

    public void onDetachedFromWindow(View view) {
        // A detach reported by a view other than the current parent is ignored; a null view always
        // detaches.
        if (view != null && parentView != null && view != parentView) {
            return;
        }
        // Loading is cancelled but held drawables are kept, so a reattach can draw at once without
        // reloading.
        ImageLoader.getInstance().cancelLoadingForImageReceiver(this, true);
        stopAnimation();
        parentView = null;
    }

    public boolean isAttachedToWindow() {
        return parentView != null;
    }

    public void invalidate() {
        if (parentView != null) {
            parentView.invalidate();
        }
    }

    public void addLoadingImageRunnable(Runnable runnable) {
        if (runnable != null) {
            loadingOperations.add(runnable);
        }
    }

    public ArrayList<Runnable> getLoadingOperations() {
        return loadingOperations;
    }

    public ImageLocation getImageLocation() {
        return imageLocation;
    }

    public ImageLocation getThumbLocation() {
        return thumbLocation;
    }

    public String getImageKey() {
        return imageKey;
    }

    public String getThumbKey() {
        return thumbKey;
    }

    public Drawable getCurrentImageDrawable() {
        return currentImageDrawable;
    }

    public boolean hasImage() {
        return currentImageDrawable != null;
    }

    public boolean hasThumb() {
        return currentThumbDrawable != null;
    }

    public boolean hasStaticImage() {
        return staticDrawable != null;
    }

    public boolean hasAnimation() {
        return getAnimation() != null || getLottieAnimation() != null;
    }

    public void setStaticDrawable(Drawable drawable) {
        staticDrawable = drawable;
        invalidate();
    }

    public Bitmap getBitmap() {
        // Falls back to the thumbnail; animated or other non-bitmap drawables give null.
        Drawable drawable = currentImageDrawable != null ? currentImageDrawable : currentThumbDrawable;
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    public AnimatedFileDrawable getAnimation() {
        return currentImageDrawable instanceof AnimatedFileDrawable ? (AnimatedFileDrawable) currentImageDrawable : null;
    }

    public RLottieDrawable getLottieAnimation() {
        return currentImageDrawable instanceof RLottieDrawable ? (RLottieDrawable) currentImageDrawable : null;
    }

    public void startAnimation() {
        AnimatedFileDrawable animation = getAnimation();
        if (animation != null) {
            animation.start();
        }
        RLottieDrawable lottie = getLottieAnimation();
        if (lottie != null) {
            lottie.start();
        }
    }

    public void stopAnimation() {
        AnimatedFileDrawable animation = getAnimation();
        if (animation != null) {
            animation.stop();
        }
        RLottieDrawable lottie = getLottieAnimation();
        if (lottie != null) {
            lottie.stop();
        }
    }

    public boolean isRunning() {
        // At most one of the two is non-null, since both read currentImageDrawable.
        AnimatedFileDrawable animation = getAnimation();
        if (animation != null) {
            return animation.isRunning();
        }
        RLottieDrawable lottie = getLottieAnimation();
        return lottie != null && lottie.isRunning();
    }

    public void setAllowStartAnimation(boolean allow) {
        allowStartAnimation = allow;
    }

    public boolean isAllowStartAnimation() {
        return allowStartAnimation;
    }

    public void setAllowDecodeSingleFrame(boolean allow) {
        // Stored for drawables that arrive later and applied now to a held Lottie.
        allowDecodeSingleFrame = allow;
        RLottieDrawable lottie = getLottieAnimation();
        if (lottie != null) {
            lottie.setAllowDecodeSingleFrame(allow);
        }
    }

    public void setAutoRepeatCount(int count) {
        autoRepeatCount = count;
        RLottieDrawable lottie = getLottieAnimation();
        if (lottie != null) {
            lottie.setAutoRepeat(count);
        }
    }

    public int getAutoRepeatCount() {
        return autoRepeatCount;
    }

    public void setAutoPlayListener(AnimatedFileDrawable.AutoPlayListener listener) {
        autoPlayListener = listener;
    }

    public AnimatedFileDrawable.AutoPlayListener getAutoPlayListener() {
        return autoPlayListener;
    }

    public void enableMediaSpoiler() {
        // Each call hides the media again, even if it had been revealed.
        mediaSpoiler = true;
        mediaSpoilersRevealed = false;
    }

    public boolean isEnableMediaSpoiler() {
        return mediaSpoiler;
    }

    public boolean isMediaSpoilersRevealed() {
        return mediaSpoilersRevealed;
    }

    public void setMediaSpoilersRevealed(boolean revealed) {
        mediaSpoilersRevealed = revealed;
        invalidate();
    }

    public void startRevealMedia() {
        // Reveals at once: the dark veil in draw is gone from the next frame.
        setMediaSpoilersRevealed(true);
    }

    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    public void setBounds(Rect rect) {
        bounds.set(rect);
    }

    public void setBoundsAndResetImage(int x, int y, int width, int height) {
        bounds.set(x, y, x + width, y + height);
        // Zero size makes the image fill the new bounds.
        imageWidth = 0;
        imageHeight = 0;
    }

    public Rect getBounds() {
        return bounds;
    }

    /**
     * The size the image is drawn at, centred in the bounds. Zero draws it at the bounds.
     */
    public void setImageSize(int width, int height) {
        // Values larger than the bounds are capped to them in draw.
        imageWidth = width;
        imageHeight = height;
    }

    public void setImageSize(Size size) {
        setImageSize(size.getWidth(), size.getHeight());
    }

    /**
     * With rectangle set, the image is cropped to fill its area; otherwise it is scaled to fit.
     */
    public void setRectangle(boolean rectangle) {
        this.rectangle = rectangle;
    }

    public void setRoundRadius(int radius) {
        setRoundRadius(new int[]{radius, radius, radius, radius});
    }

    /**
     * Corner radii clockwise from top-left; null means square corners.
     */
    public void setRoundRadius(int[] radius) {
        for (int i = 0; i < 4; i++) {
            // Shorter arrays repeat their last entry, so {8, 4} gives 8, 4, 4, 4; null or empty
            // gives square corners.
            roundRadius[i] = radius == null || radius.length == 0 ? 0 : radius[Math.min(i, radius.length - 1)];
        }
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
    }

    public BackgroundThreadDrawHolder setDrawInBackgroundThread(BackgroundThreadDrawHolder holder, int threadIndex) {
        if (holder == null) {
            // Reusing the caller's holder avoids an allocation per frame.
            holder = new BackgroundThreadDrawHolder();
        }
        holder.threadIndex = threadIndex;
        // Drawable and bounds are copied now, so later UI-thread changes do not reach the
        // background draw.
        holder.drawable = drawableToDraw();
        holder.bounds.set(bounds);
        return holder;
    }

    private Drawable drawableToDraw() {
        if (currentImageDrawable != null) {
            return currentImageDrawable;
        }
        return currentThumbDrawable != null ? currentThumbDrawable : staticDrawable;
    }

    public void draw(Canvas canvas) {
        draw(canvas, drawableToDraw(), bounds, alpha);
    }

    public void draw(Canvas canvas, BackgroundThreadDrawHolder holder) {
        if (holder != null) {
            // The holder's factor multiplies the receiver's alpha: 255 at 0.5 gives 127.
            draw(canvas, holder.drawable, holder.bounds, (int) (alpha * holder.overrideAlpha));
        }
    }

    private void draw(Canvas canvas, Drawable drawable, Rect area, int drawAlpha) {
        // With nothing to draw or zero-size bounds the canvas is left untouched.
        if (drawable == null || area.isEmpty()) {
            return;
        }
        // The draw area is the requested size capped to the bounds and centred in them: bounds
        // 200x100 with size 80x0 give an 80x100 area.
        int w = imageWidth > 0 ? Math.min(imageWidth, area.width()) : area.width();
        int h = imageHeight > 0 ? Math.min(imageHeight, area.height()) : area.height();
        int left = area.centerX() - w / 2;
        int top = area.centerY() - h / 2;

        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        Rect target = new Rect(left, top, left + w, top + h);
        // Rescales only when the drawable's aspect differs from the area, compared by
        // cross-multiplying; drawables with no intrinsic size are stretched to the area. A 100x100
        // drawable in a 200x100 area scales by min(2, 1) = 1 to 100x100 when fitting, or by max(2,
        // 1) = 2 to 200x200 when rectangle is set, the clip then cutting off top and bottom.
        if (dw > 0 && dh > 0 && dw * h != dh * w) {
            float scale = rectangle ? Math.max((float) w / dw, (float) h / dh) : Math.min((float) w / dw, (float) h / dh);
            int sw = (int) (dw * scale);
            int sh = (int) (dh * scale);
            target.set(target.centerX() - sw / 2, target.centerY() - sh / 2, target.centerX() - sw / 2 + sw, target.centerY() - sh / 2 + sh);
        }

        canvas.save();
        // The lock keeps two draws of this receiver, such as one on the UI thread and one in the
        // background, from overwriting each other's clip path, rectangle and radii.
        synchronized (clipPath) {
            clipRect.set(left, top, left + w, top + h);
            if (roundRadius[0] > 0 || roundRadius[1] > 0 || roundRadius[2] > 0 || roundRadius[3] > 0) {
                for (int i = 0; i < 4; i++) {
                    // Path radii take an x and a y value per corner, top-left, top-right,
                    // bottom-right, bottom-left; equal pairs make each corner circular.
                    radii[i * 2] = roundRadius[i];
                    radii[i * 2 + 1] = roundRadius[i];
                }
                clipPath.reset();
                clipPath.addRoundRect(clipRect, radii, Path.Direction.CW);
                canvas.clipPath(clipPath);
            } else {
                canvas.clipRect(clipRect);
            }
        }
        // Set on every draw, so whatever bounds, alpha or filter the drawable kept from an earlier
        // draw is replaced.
        drawable.setBounds(target);
        drawable.setAlpha(drawAlpha);
        drawable.setColorFilter(colorFilter);
        drawable.draw(canvas);
        if (mediaSpoiler && !mediaSpoilersRevealed) {
            // The veil uses three quarters of the draw alpha, 191 at full alpha, and stays inside
            // the clip.
            canvas.drawColor(Color.argb(drawAlpha * 3 / 4, 40, 40, 40));
        }
        // Restoring drops the clip so later drawing on the canvas is unaffected.
        canvas.restore();
    }
}
