/*
 * Shows either a recent emoji drawable or a sticker loaded through Glide, in an image view with
 * 4dp rounded corners. It keeps any AnimatedFileDrawable running in step with the view: the
 * animation gains this view as a parent and starts on attach or on a new drawable, and it is
 * removed and stopped on detach. It also redraws on emoji updates while attached, and remembers
 * the StickerInfo it last loaded.
 */
package com.im.chat.emot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.emot.sticker.GlobalStickerLoader;
import com.im.chat.emot.sticker.Recent;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.widget.emoji.EmojiPanelView;
import com.im.common.glide.GlideRequest;
import com.im.common.glide.GlideUtils;
import com.im.common.widget.imageview.RectangleImageView;
import com.lorrotor.components.AnimatedFileDrawable;
import com.lorrotor.components.AnimdatedView;

import app.chat.sticker.StickerHelper;

@Deprecated
public class StickerEmojiView extends RectangleImageView implements EmojiUpdateListener, AnimdatedView {
    private final String logTag = StickerEmojiView.class.getSimpleName();
    private StickerInfo stickerInfo;

    public StickerEmojiView(Context context) {
        this(context, null);
    }

    public StickerEmojiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerEmojiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCornersDp(4.0F);
    }

    /**
     * Glide's cross-fade wraps the loaded image in a TransitionDrawable, so its layers are
     * searched and the first animated one is returned; any exception during the search yields
     * null.
     */
    @Nullable
    private AnimatedFileDrawable getAnimatedFileDrawable() {
        Drawable drawable = getDrawable();
        if (drawable instanceof TransitionDrawable) {
            try {
                int cnt = ((TransitionDrawable) drawable).getNumberOfLayers();
                for (int i = 0; i < cnt; i++) {
                    Drawable d = ((TransitionDrawable) drawable).getDrawable(i);
                    if (d instanceof AnimatedFileDrawable) {
                        return (AnimatedFileDrawable) d;
                    }
                }
            } catch (Exception ignored) {
            }
        } else if (drawable instanceof AnimatedFileDrawable) {
            return (AnimatedFileDrawable) drawable;
        }
        return null;
    }

    @Override
    public int getAnimatedFileDrawableRepeatMaxCount() {
        // -1 is the value this view reports as the repeat limit to the animation.
        return -1;
    }

    public StickerInfo getStickerInfo() {
        return this.stickerInfo;
    }

    @Override
    public void invalidate(boolean... values) {
        this.invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        // Skips listener registration in the layout editor.
        if (!isInEditMode()) {
            EmojiUtils2.addEmojiUpdateListener(this);
        }
        // A drawable set before attaching is started here, so it animates once the view is shown.
        AnimatedFileDrawable animatedDrawable = getAnimatedFileDrawable();
        if (animatedDrawable != null) {
            animatedDrawable.addParent(this);
            animatedDrawable.start();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        EmojiUtils2.removeEmojiUpdateListener(this);
        AnimatedFileDrawable animatedDrawable = getAnimatedFileDrawable();
        if (animatedDrawable != null) {
            animatedDrawable.removeParent(this);
            animatedDrawable.stop();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onUpdate2() {
        postInvalidate();
    }

    public void showEmoji(Recent.Emoji emoji) {
        if (emoji == null) {
            return;
        }
        setImageDrawable(EmojiUtils2.getEmojiImageDrawable(emoji.getEmoji()));
    }

    public void showSticker(StickerInfo stickerInfo) {
        loadSticker(stickerInfo, false);
    }

    /**
     * Every drawable, including those Glide sets, passes through here, so a new animated image
     * registers this view and starts at once.
     */
    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        AnimatedFileDrawable drawableFile = getAnimatedFileDrawable();
        if (drawableFile != null) {
            drawableFile.addParent(this);
            drawableFile.start();
        }
    }

    public void setStickerInfo(StickerInfo stickerInfo) {
        this.stickerInfo = stickerInfo;
    }

    /**
     * sticker must not be null, because its file id is read for the cache lookup.
     */
    public void loadSticker(final StickerInfo sticker, boolean showPlaceHolder) {
        // Loads nothing when isValidContext returns true (the host activity is gone).
        if (EmojiPanelView.isValidContext(getContext())) {
            return;
        }
        this.stickerInfo = sticker;
        int placeholder = StickerHelper.getLoadingPlaceholder();
        // A cached entry with the same file id takes precedence: it becomes the stored info and is
        // what Glide loads.
        StickerInfo info = GlobalStickerLoader.findCachedSticker(0L, sticker.getFileId(), "");
        if (info != null) {
            this.stickerInfo = info;
        }
        GlideRequest<Drawable> requestBuilder = GlideUtils.withView(this).load((info != null) ? info : sticker).placeholder(placeholder);
        // With showPlaceHolder, a failed load keeps the loading placeholder; without it, the image
        // cross-fades in over 100 ms.
        if (showPlaceHolder) {
            requestBuilder.error(placeholder).into(this);
        } else {
            requestBuilder.transition(DrawableTransitionOptions.withCrossFade(100)).into(this);
        }
    }
}
