/*
 * Shows one overlay item as an image view stretched over the whole entity. When it is built with
 * mosaic and a face bitmap, it shows a shrunken copy of that bitmap; otherwise it shows a solid
 * background colour, or nothing when the colour is 0. The mosaic flag is fixed at construction, so
 * swatch changes only recolour non-mosaic items.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.im.chat.chathistorycontent.imagebrowse.imageEdit.FloatPoint;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.Swatch;

/**
 * A detected face laid over the painting: covered in one colour, or pixelated when mosaic is set.
 */
public class ElementView extends EntityView {

    private int color;
    private final boolean detect;
    private final boolean mosaic;
    private final Bitmap faceBitmap;
    private final ImageView imageView;

    public ElementView(Context context, FloatPoint position, int color, boolean detect, boolean mosaic, Bitmap faceBitmap) {
        super(context, position);
        this.detect = detect;
        this.mosaic = mosaic;
        this.faceBitmap = faceBitmap;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setColor(color);
    }

    private void setColor(int color) {
        this.color = color;
        if (mosaic && faceBitmap != null) {
            // Each side is divided by 16 and kept at least 1 pixel, so 320×240 becomes 20×15.
            // FIT_XY then stretches these few pixels over the whole view, which gives the blocks.
            Bitmap small = Bitmap.createScaledBitmap(faceBitmap, Math.max(1, faceBitmap.getWidth() / 16), Math.max(1, faceBitmap.getHeight() / 16), false);
            imageView.setImageBitmap(small);
            imageView.setBackgroundColor(0);
        } else if (color != 0) {
            imageView.setImageBitmap(null);
            imageView.setBackgroundColor(color);
        } else {
            imageView.setImageBitmap(null);
            imageView.setBackgroundColor(0);
        }
    }

    public void setSwatch(Swatch swatch) {
        // Mosaic items ignore swatches; getColor still returns the colour given at construction.
        if (!mosaic) {
            setColor(swatch.color);
        }
    }

    public int getColor() {
        return color;
    }

    public boolean getMosaic() {
        return mosaic;
    }

    public boolean getDetect() {
        return detect;
    }

    public Bitmap getFaceBitmap() {
        return faceBitmap;
    }
}
