package com.im.common.widget.imageview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.text.TextUtils;

/**
 * The avatar shown when there is no picture: the first letter of the name on a colour picked from
 * the id, in a circle (users) or a rounded square (groups). It can hide the letter and be drawn as
 * a mosaic.
 */
public class AvatarDrawable extends ShapeDrawable {

    private static final int[] COLORS = {
            0xFFE56555, 0xFFF28C48, 0xFF8E85EE, 0xFF76C84D, 0xFF5FBED5, 0xFF549CDD, 0xFFF2749A, 0xFFD09306
    };

    private final long id;
    private final String letter;
    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean hideInfo;
    private boolean mosaic;
    private int mosaicSize = 8;
    /**
     * 0 sizes the letter to the bounds.
     */
    private float textSize;

    public AvatarDrawable(String name, long id, Shape shape) {
        super(shape);
        this.id = id;
        this.letter = firstLetter(name);
        this.text = name;
        getPaint().setColor(getColorById(id));
        // No size of its own (-1): an ImageView fills itself with it, and draws nothing of a 0 size.
        setIntrinsicWidth(-1);
        setIntrinsicHeight(-1);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** A user's letter avatar: a circle. */
    public AvatarDrawable(String name, long id) {
        this(name, id, false);
    }

    /**
     * A group gets a rounded square, anyone else a circle.
     */
    public AvatarDrawable(String name, long id, boolean group) {
        this(name, id, group ? new RoundRectShape(new float[]{12, 12, 12, 12, 12, 12, 12, 12}, null, null) : new OvalShape());
    }

    public AvatarDrawable(String name, long id, boolean group, int textSize) {
        this(name, id, group);
        this.textSize = textSize;
    }

    /**
     * With a shape given, the shape is used and group does not choose one.
     */
    public AvatarDrawable(String name, long id, boolean group, int textSize, Shape shape) {
        this(name, id, shape != null ? shape : group ? new RoundRectShape(new float[]{12, 12, 12, 12, 12, 12, 12, 12}, null, null) : new OvalShape());
        this.textSize = textSize;
    }

    /**
     * A circle of the given size in pixels with text of the given size in sp.
     */
    public AvatarDrawable(String name, long id, int size, int textSizeSp) {
        this(name, id, false);
        setIntrinsicWidth(size);
        setIntrinsicHeight(size);
        this.textSize = textSizeSp * android.content.res.Resources.getSystem().getDisplayMetrics().scaledDensity;
    }

    private static String firstLetter(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            return "";
        }
        return new String(Character.toChars(trimmed.codePointAt(0))).toUpperCase();
    }

    public static int getColorByHash(int hash) {
        return COLORS[Math.abs(hash % COLORS.length)];
    }

    public static int getColorById(long id) {
        return COLORS[(int) Math.abs(id % COLORS.length)];
    }

    public static int getAvatarColor(long id) {
        return getColorById(id);
    }

    public long getId() {
        return id;
    }

    /** The name the letter was taken from. */
    public String getText() {
        return text;
    }

    /**
     * Hidden info: only the coloured shape, without the letter.
     */
    public void setHideInfo(boolean hideInfo) {
        this.hideInfo = hideInfo;
        invalidateSelf();
    }

    public void setMosaic(boolean mosaic) {
        this.mosaic = mosaic;
        invalidateSelf();
    }

    public void setMosaicEnabled(boolean enabled) {
        setMosaic(enabled);
    }

    /**
     * The number of blocks across the mosaic.
     */
    public void setMosaicSize(int size) {
        this.mosaicSize = Math.max(1, size);
        invalidateSelf();
    }

    public void setMosaicLevel(int level) {
        setMosaicSize(level);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (!mosaic || bounds.isEmpty()) {
            drawAvatar(canvas, bounds);
            return;
        }
        // Drawn small and scaled up without filtering, which gives the blocks.
        Bitmap small = Bitmap.createBitmap(mosaicSize, mosaicSize, Bitmap.Config.ARGB_8888);
        Canvas smallCanvas = new Canvas(small);
        smallCanvas.scale(mosaicSize / (float) bounds.width(), mosaicSize / (float) bounds.height());
        smallCanvas.translate(-bounds.left, -bounds.top);
        drawAvatar(smallCanvas, bounds);
        canvas.drawBitmap(small, null, bounds, null);
        small.recycle();
    }

    private void drawAvatar(Canvas canvas, Rect bounds) {
        super.draw(canvas);
        if (hideInfo || letter.isEmpty()) {
            return;
        }
        textPaint.setTextSize(textSize > 0 ? textSize : bounds.height() * 0.45f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float y = bounds.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(letter, bounds.centerX(), y, textPaint);
    }
}
