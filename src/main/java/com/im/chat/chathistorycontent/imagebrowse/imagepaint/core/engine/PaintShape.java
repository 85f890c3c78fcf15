/*
 * Holds one annotation mark drawn over an image: its pen mode, color, stroke width, and either a
 * path or a rect. Subclasses supply setupPaint and draw, and each draw helper here paints only
 * when the shape's mode matches its own. A rect shape is resized by calling selectHandle with the
 * touch point and then moveHandle with drag deltas, since moveHandle reads the handle that
 * selectHandle stored. mapBounds and mapPoint convert between image coordinates and display
 * coordinates using a zoom factor and the visible area's origin.
 */
package com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A shape is stored either as a path or as rect. PixelRect and ColorRect use rect; the other
 * modes use the path. The constructor that takes only a mode and rect leaves the path null, and
 * the path constructors leave rect null.
 */
public abstract class PaintShape {
    /**
     * Handle ids name the rect corner a drag resizes: selectHandle sets one, and moveHandle reads
     * it.
     */
    private static final int HANDLE_BOTTOM_RIGHT = 1;
    private static final int HANDLE_BOTTOM_LEFT = 2;
    private static final int HANDLE_TOP_LEFT = 3;
    private static final int HANDLE_TOP_RIGHT = 4;

    protected Path path;
    protected int  color      = Color.RED;
    private   float strokeWidth = 66.41778F;
    private PenMode  penMode;
    protected RectF rect;

    /**
     * When this is false, selectHandle leaves the handle at its previous value.
     */
    public boolean editable = false;
    public boolean pending = false;
    /**
     * Starts at the bottom-right corner, so moveHandle resizes that corner until selectHandle
     * picks another.
     */
    public int handle = HANDLE_BOTTOM_RIGHT;

    /**
     * 选择编辑状态，确定用户拖动哪个点
     */
    public void selectHandle(PointF point) {
        // Path-based shapes have null rect, so the handle stays unchanged for them.
        if (point == null || rect == null) {
            return;
        }

        if (!editable) {
            return;
        }

        // Each axis picks the nearer edge, and a tie goes to left or top because the comparisons
        // are strict. With rect (0, 0, 100, 100) and point (80, 10), leftDis 80 beats rightDis 20,
        // and topDis 10 is below bottomDis 90, so the top-right handle is chosen.
        final float leftDis = Math.abs(rect.left - point.x);
        final float rightDis = Math.abs(rect.right - point.x);
        final float topDis = Math.abs(rect.top - point.y);
        final float bottomDis = Math.abs(rect.bottom - point.y);

        final boolean rightSide = leftDis > rightDis;
        final boolean bottomSize = topDis > bottomDis;

        if (rightSide) {
            if (bottomSize) {
                handle = HANDLE_BOTTOM_RIGHT;
            } else {
                handle = HANDLE_TOP_RIGHT;
            }
        } else {
            if (bottomSize) {
                handle = HANDLE_BOTTOM_LEFT;
            } else {
                handle = HANDLE_TOP_LEFT;
            }
        }
    }

    /**
     * 移动处于编辑状态的手柄就可以修改图层大小
     */
    public void moveHandle(float dx, float dy) {
        // The deltas are subtracted, so dx = 5 moves the chosen vertical edge 5 units left. A drag
        // past the opposite edge leaves an inverted rect, which HitTester still handles through
        // min and max.
        switch (handle) {
            case HANDLE_BOTTOM_RIGHT:
                rect.right -= dx;
                rect.bottom -= dy;
                break;
            case HANDLE_BOTTOM_LEFT:
                rect.left -= dx;
                rect.bottom -= dy;
                break;
            case HANDLE_TOP_LEFT:
                rect.left -= dx;
                rect.top -= dy;
                break;
            case HANDLE_TOP_RIGHT:
                rect.right -= dx;
                rect.top -= dy;
                break;
        }
    }

    public abstract void setupPaint(Paint paint);


    public abstract void draw(Canvas canvas, final Paint paint, final RectF visibleArea, final float zoom, Bitmap source);

    /**
     * Every draw helper returns at once unless the mode matches, so calling each of them in turn
     * paints a shape just once. This one fills or strokes according to the paint's current style,
     * with a corner radius of 3.
     */
    public void drawColorRect(Canvas canvas, final Paint paint) {
        if (penMode != PenMode.ColorRect) {
            return;
        }

        paint.setColor(this.color);
        canvas.drawRoundRect(this.rect, 3, 3, paint);
    }

    /**
     * The paint's color and stroke width are overwritten here and stay that way on the shared
     * paint after the call.
     */
    public void drawDoodle(Canvas canvas, final Paint paint) {
        if (penMode != PenMode.DOODLE) {
            return;
        }

        paint.setColor(this.color);
        // doodle strokes always use a fixed width
        paint.setStrokeWidth(66.41778F);
        canvas.drawPath(path, paint);
    }

    public void drawGausPen(Canvas canvas, final Paint paint) {
        if (penMode != PenMode.GausPen) {
            return;
        }

        // Only the stroke width comes from this shape; the color is whatever the paint already
        // holds.
        paint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, paint);
    }

    public void drawMosaic(Canvas canvas, final Paint paint) {
        if (penMode != PenMode.MOSAIC) {
            return;
        }

        paint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, paint);
    }

    public void drawPixelRect(Canvas canvas, final Paint paint) {
        if (penMode != PenMode.PixelRect) {
            return;
        }
        // Draws the rect with this shape's stroke width and the paint's existing color, using the
        // same corner radius of 3 as ColorRect.
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(this.rect, 3, 3, paint);
    }


    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public PenMode getMode() {
        return penMode;
    }

    public void setPenMode(PenMode penMode) {
        this.penMode = penMode;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public RectF getRect() {
        return rect;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public void transformShape(Matrix matrix) {
        // Rect modes map their rect, and mapRect always yields an axis-aligned rectangle. Under
        // rotation it becomes the enclosing box. The other modes transform the path in place.
        if (getMode() == PenMode.PixelRect || getMode() == PenMode.ColorRect) {
            matrix.mapRect(rect);
            return;
        }

        this.path.transform(matrix);
    }

    /**
     * 缩放同时需要对path也要缩放
     */
    public void applyMatrix(Matrix matrix) {
        // Same dispatch as transformShape: rect modes map the rect, and the other modes transform
        // the path in place.
        if (getMode() == PenMode.PixelRect || getMode() == PenMode.ColorRect) {
            matrix.mapRect(rect);
            return;
        }

        this.path.transform(matrix);
    }

    /**
     * Through the constructor chain, the no-arg and path-only forms default to DOODLE, red, and a
     * width of 30.008888F.
     */
    public PaintShape() {
        this(new Path());
    }

    public PaintShape(Path path) {
        this(path, PenMode.DOODLE);
    }

    /**
     * Color and stroke width keep their field initializers, red and 66.41778F, and path stays
     * null.
     */
    public PaintShape(PenMode type, RectF rect) {
        this.penMode = type;
        this.rect = rect;
    }

    public PaintShape(Path path, PenMode type) {
        this(path, type, Color.RED);
    }

    public PaintShape(Path path, PenMode type, int color) {
        this(path, type, color, 30.008888F);
    }

    public PaintShape(Path path, PenMode type, int color, float strokeWidth) {
        this.path = path;
        this.penMode = type;
        this.color = color;
        this.strokeWidth = strokeWidth;
        // Mosaic paths use even-odd fill, so passing MOSAIC requires a non-null path here.
        if (type == PenMode.MOSAIC) {
            path.setFillType(Path.FillType.EVEN_ODD);
        }
    }

    public PaintShape(RectF rect, PenMode type, int color, float strokeWidth) {
        this.rect = rect;
        this.penMode = type;
        this.color = color;
        this.strokeWidth = strokeWidth;
        if (type == PenMode.MOSAIC && path != null) {
            path.setFillType(Path.FillType.EVEN_ODD);
        }
    }

    /**
     * Returns the stored rect object itself, so any change the caller makes alters the shape.
     */
    public RectF getBounds() {
        return rect;
    }

    /**
     * 映射图形区域到画布显示区域，包括缩放和平移处理。
     *
     * @param zoom        比例
     * @param visibleArea 显示区域
     * @return 映射后的新Rect
     */
    public RectF mapBounds(float zoom, RectF visibleArea) {
        // The stored rect are copied, so mapping never changes them. With zoom 2, visible area
        // at (10, 20) and rect (5, 5, 15, 15), the result is (20, 30, 40, 50).
        RectF rect = new RectF(getBounds());
        Matrix matrix = new Matrix();
        //缩放处理
        matrix.postScale(zoom, zoom);
        //根据可见区域进行平移处理
        matrix.postTranslate(visibleArea.left, visibleArea.top);
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * 还原坐标点，从显示坐标转化为原始图片坐标
     *
     * @param src         原始点
     * @param zoom        显示比例
     * @param visibleArea 可显示区域
     * @param offsetX     x轴偏移量
     * @param offsetY     y轴偏移量
     * @return 新的点
     */
    public PointF mapPoint(PointF src, float zoom, RectF visibleArea, float offsetX, float offsetY) {
        // The result is ((x + offsetX - visibleArea.left) / zoom, (y + offsetY - visibleArea.top)
        // / zoom), which undoes mapBounds when both offsets are zero. With zoom 2, visible area at
        // (10, 20) and zero offsets, (30, 50) maps to (10, 15). Zoom must be nonzero.
        Matrix matrix = new Matrix();
        //平移处理
        matrix.setTranslate(offsetX, offsetY);
        //原点置零
        matrix.postTranslate(-visibleArea.left, -visibleArea.top);
        //缩放处理
        matrix.postScale(1 / zoom, 1 / zoom);
        float[] from = {src.x, src.y};
        float[] to = new float[2];
        matrix.mapPoints(to, from);

        return new PointF(to[0], to[1]);
    }
}
