/*
 * Shows one sticker image inside an entity, in an image view of fixed base size with the picture
 * fitted to the centre. Rotation and scale act on the entity itself, while mirroring flips only
 * the inner image view, so the selection frame is never mirrored.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.im.chat.chathistorycontent.imagebrowse.imageEdit.DisplaySize;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.FloatPoint;
import com.im.chat.emot.sticker.StickerInfo;

/**
 * A sticker laid over the painting.
 */
public class StickerView extends EntityView {

    private final DisplaySize baseSize;
    private final ImageView imageView;
    private StickerInfo sticker;
    private boolean mirrored;

    public StickerView(Context context, FloatPoint position, float rotation, float scale, DisplaySize baseSize, StickerInfo sticker) {
        super(context, position);
        this.baseSize = baseSize;
        setRotation(rotation);
        setScale(scale);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The base size is truncated to whole pixels and fixes the image area; the scale enlarges
        // it visually on top of that.
        addView(imageView, new LayoutParams((int) baseSize.width, (int) baseSize.height));
        replaceSticker(sticker);
    }

    public StickerView(Context context, StickerView stickerView, FloatPoint position) {
        this(context, position, stickerView.getRotation(), stickerView.getScale(), stickerView.baseSize, stickerView.sticker);
        // A fresh view starts unmirrored, so one toggle reproduces the mirrored state.
        if (stickerView.mirrored) {
            performSettingsAction();
        }
    }

    public StickerInfo getSticker() {
        return sticker;
    }

    public void replaceSticker(StickerInfo sticker) {
        this.sticker = sticker;
        String path = sticker != null ? sticker.getPath() : null;
        // The file is decoded on the calling thread on every call. A null sticker, a null path or
        // a file that fails to decode leaves the view blank.
        imageView.setImageBitmap(path != null ? BitmapFactory.decodeFile(path) : null);
    }

    /**
     * Mirrors the sticker.
     */
    public void performSettingsAction() {
        mirrored = !mirrored;
        // A negative x scale mirrors horizontally; a second call restores it.
        imageView.setScaleX(mirrored ? -1.0F : 1.0F);
    }
}
