/*
 * Keeps what a painting view draws from: the picture, a tiny copy of it used as mosaic fill, a
 * centred frame with its scale and rotation, and the painted shapes held in an UndoManager. The
 * view passes in its size, touch events and scroll offsets. The engine maps view points back into
 * picture pixels by reversing the turn it draws with, so shapes stay in picture coordinates. Until
 * both a size and a picture are set, the frame is the view rect and the scale is 1. The view then
 * calls the draw methods each frame, and the capture and commit methods around its animations.
 */
package com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.operations.ColorRectOperation;
import com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.operations.PixelRectOperation;

import java.util.ArrayList;
import java.util.List;

import edithistory.EditHistoryListener;
import editstate.ViewState;

/**
 * Holds the picture of PaintPureView and the shapes painted on it. The picture is shown in a frame
 * centred in the view (its size is the picture size times the scale) and turned back by the
 * rotation about the frame centre, as the view turns its stroke preview; shapes are kept in picture pixels. Mosaic shapes show a coarse copy of
 * the picture, colour rects their colour.
 */
public class PaintEngine {

    /**
     * Pinch zoom is held between half and four times the fitting scale.
     */
    private static final float MAX_ZOOM = 4.0F;
    /**
     * The mosaic copy is the picture width divided by this, so each of its pixels covers a
     * 48-pixel block once stretched over the frame.
     */
    private static final int MOSAIC_BLOCKS = 48;

    /**
     * Shapes in order. Drawing, hit tests and selection all walk getOperations.
     */
    private final UndoManager history = new UndoManager();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The unturned picture rect in view coordinates, centred in the view. updateFrame recomputes
     * it whenever the scale, the view size or the picture changes.
     */
    private final RectF frame = new RectF();
    /**
     * Text lines in picture pixels, compared with toImage points. The list is kept as given, not
     * copied.
     */
    private List<RectF> textRegions = new ArrayList<>();
    private Bitmap image;
    private Bitmap mosaicImage;
    private PenMode penMode = PenMode.NONE;
    private int color = Color.BLACK;
    private float scale = 1.0F;
    /**
     * In degrees. Drawing turns by the negative of this about the frame centre.
     */
    private float rotation;
    private float animationFraction;
    private boolean animating;
    private int viewWidth;
    private int viewHeight;

    public PaintEngine() {
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setColor(Color.WHITE);
        selectionPaint.setStrokeWidth(2.0F);
    }

    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // A new view size refits the picture, which drops any zoom.
        scale = getFitScale();
        updateFrame();
    }

    public void setBaseBitmap(Bitmap bitmap) {
        // Computed before setBitmap replaces the image. A same-size swap keeps the current zoom; a
        // different size refits.
        boolean sizeChanged = image == null || image.getWidth() != bitmap.getWidth() || image.getHeight() != bitmap.getHeight();
        setBitmap(bitmap);
        if (sizeChanged) {
            scale = getFitScale();
            updateFrame();
        }
    }

    /**
     * Swaps the picture without touching scale, rotation or shapes.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        image = bitmap;
        // One pixel per 48, with the height keeping the aspect: 1920×1080 gives 40×22.
        int w = Math.max(1, bitmap.getWidth() / MOSAIC_BLOCKS);
        int h = Math.max(1, bitmap.getHeight() * w / Math.max(1, bitmap.getWidth()));
        mosaicImage = Bitmap.createScaledBitmap(bitmap, w, h, false);
        updateFrame();
    }

    public void setHistoryListener(EditHistoryListener listener) {
        history.setListener(listener);
    }

    public PenMode getPenMode() {
        return penMode;
    }

    public void setPenMode(PenMode penMode) {
        this.penMode = penMode;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTextRegions(List<RectF> regions) {
        textRegions = regions;
    }

    // ---- geometry

    private float getFitScale() {
        if (image == null || viewWidth <= 0 || viewHeight <= 0) {
            return 1.0F;
        }
        // Odd multiples of 90 swap width and height; -270 rounds to -3, whose absolute value is
        // odd.
        boolean quarter = Math.abs(Math.round(rotation / 90.0F)) % 2 == 1;
        float w = quarter ? image.getHeight() : image.getWidth();
        float h = quarter ? image.getWidth() : image.getHeight();
        // The smaller ratio, so the whole turned picture fits: 2000×1000 in a 1000×1000 view gets
        // 0.5.
        return Math.min(viewWidth / w, viewHeight / h);
    }

    private void updateFrame() {
        if (image == null) {
            frame.set(0, 0, viewWidth, viewHeight);
            return;
        }
        float w = image.getWidth() * scale;
        float h = image.getHeight() * scale;
        // With scale 0.5 in a 1000×1000 view, a 2000×1000 picture gets the frame x 0..1000, y
        // 250..750.
        frame.set((viewWidth - w) / 2, (viewHeight - h) / 2, (viewWidth + w) / 2, (viewHeight + h) / 2);
    }

    public RectF getBoundsRect() {
        return frame;
    }

    /**
     * The frame as it shows on screen, after the rotation.
     */
    public RectF getLayerBounds() {
        RectF bounds = new RectF(frame);
        Matrix matrix = new Matrix();
        // Uses the same -rotation about the frame centre as drawBase, so the bounds match what is
        // drawn.
        matrix.setRotate(-rotation, frame.centerX(), frame.centerY());
        matrix.mapRect(bounds);
        return bounds;
    }

    public float getScale() {
        return scale;
    }

    public float getRotation() {
        return rotation;
    }

    public void setScaleState(float scale) {
        this.scale = scale;
        updateFrame();
    }

    public void setRotationState(float rotation) {
        // Neither the scale nor the frame is touched; callers set the scale separately.
        this.rotation = rotation;
    }

    public void rotateBy(float degrees) {
        // A turn refits the picture, so the zoom is lost and the turned picture fits the view.
        rotation += degrees;
        scale = getFitScale();
        updateFrame();
    }

    public void scaleAt(float factor, float focusX, float focusY) {
        // Fit 0.5, scale 1.8 and factor 1.5 give 2.7, which is cut to the ceiling of 2.0.
        setScaleState(Math.max(getFitScale() * 0.5F, Math.min(getFitScale() * MAX_ZOOM, scale * factor)));
    }

    public void finishScale() {
        // Only the ceiling is enforced here. A scale below fit stays until captureTargetState
        // raises it.
        if (scale > getFitScale() * MAX_ZOOM) {
            setScaleState(getFitScale() * MAX_ZOOM);
        }
    }

    public void onDoubleTapAt(float x, float y) {
        // Anything more than 1% above fit counts as zoomed in and returns to fit; otherwise the
        // picture doubles.
        setScaleState(scale > getFitScale() * 1.01F ? getFitScale() : getFitScale() * 2.0F);
    }

    /**
     * Maps a view point, at the given scroll, into picture pixels (undoing the turn the picture is
     * drawn with).
     */
    private PointF toImage(float x, float y, int scrollX, int scrollY) {
        float[] point = {x + scrollX, y + scrollY};
        Matrix matrix = new Matrix();
        // Turning by +rotation undoes the -rotation used for drawing. Then the frame corner is
        // taken off and the result divided by scale: with scale 0.5 and frame corner (0, 250), the
        // view point (100, 300) maps to the picture point (200, 100).
        matrix.setRotate(rotation, frame.centerX(), frame.centerY());
        matrix.mapPoints(point);
        return new PointF((point[0] - frame.left) / scale, (point[1] - frame.top) / scale);
    }

    // ---- states for the view's animation

    public ViewState captureCurrentState(int scrollX, int scrollY) {
        return new ViewState(scrollX, scrollY, scale, rotation);
    }

    /**
     * At least the fitting scale, scrolled no further than the frame reaches.
     */
    public ViewState captureTargetState(int scrollX, int scrollY) {
        // Never below fit. The scroll is clamped to half the overflow: content 2000 px wide in a
        // 1000 px view allows scrollX within ±500.
        float targetScale = Math.max(scale, getFitScale());
        boolean quarter = Math.abs(Math.round(rotation / 90.0F)) % 2 == 1;
        float w = image != null ? (quarter ? image.getHeight() : image.getWidth()) * targetScale : viewWidth;
        float h = image != null ? (quarter ? image.getWidth() : image.getHeight()) * targetScale : viewHeight;
        float maxX = Math.max(0, (w - viewWidth) / 2);
        float maxY = Math.max(0, (h - viewHeight) / 2);
        return new ViewState(Math.max(-maxX, Math.min(maxX, scrollX)), Math.max(-maxY, Math.min(maxY, scrollY)), targetScale, rotation);
    }

    public ViewState commitState(int scrollX, int scrollY) {
        ViewState state = captureTargetState(scrollX, scrollY);
        // Only the scale is applied here; the clamped scroll is returned for the view to apply.
        setScaleState(state.scale);
        return state;
    }

    /**
     * The engine keeps no pan of its own, so the view always scrolls itself.
     */
    public ViewState animateShapeScroll(int scrollX, int scrollY, float dx, float dy) {
        return null;
    }

    public void beginScrolling(int scrollX, int scrollY) {
        history.finishLast();
    }

    public void setAnimationFraction(float fraction) {
        animationFraction = fraction;
    }

    public void onAnimationStarted(boolean rotating) {
        animating = true;
    }

    public void onAnimationCancelled(boolean rotating) {
        animating = false;
    }

    /**
     * Returns true when the end state still has to be applied, which is after a turn.
     */
    public boolean finishAnimation(int scrollX, int scrollY, boolean rotating) {
        animating = false;
        // The view applies the end state only when this returns true, which happens only for a
        // turn.
        return rotating;
    }

    // ---- shapes

    /**
     * Takes a shape drawn in view coordinates at the given scroll, moves it into picture pixels
     * and records it.
     */
    public void addShape(PaintShape shape, int scrollX, int scrollY) {
        if (shape == null) {
            return;
        }
        Matrix matrix = new Matrix();
        // The order matters: add the scroll to get content coordinates, take off the frame corner,
        // then divide by the scale. With no scroll, frame corner (0, 250) and scale 0.5, the point
        // (100, 300) becomes (200, 100).
        matrix.setTranslate(scrollX, scrollY);
        matrix.postTranslate(-frame.left, -frame.top);
        matrix.postScale(1 / scale, 1 / scale);
        shape.transformShape(matrix);
        shape.pending = shape.editable;
        history.finishLast();
        history.push(shape);
    }

    public PaintShape hitTestShape(MotionEvent event, int scrollX, int scrollY) {
        return history.findHit(toImage(event.getX(), event.getY(), scrollX, scrollY));
    }

    public void dragShape(PaintShape shape, float distanceX, float distanceY) {
        if (shape != null && shape.getRect() != null) {
            // Divided by scale to turn view pixels into picture pixels. The sign is negated, so a
            // positive distance moves the rect toward smaller coordinates.
            shape.getRect().offset(-distanceX / scale, -distanceY / scale);
        }
    }

    public void clearSelection() {
        for (PaintShape shape : history.getOperations()) {
            shape.editable = false;
        }
    }

    public void clearSelectionState() {
        clearSelection();
        history.finishLast();
    }

    /**
     * A tap on a rect selects it; in a rect mode, a tap on detected text covers that line.
     */
    public boolean handleTap(MotionEvent event, int scrollX, int scrollY) {
        PointF point = toImage(event.getX(), event.getY(), scrollX, scrollY);
        // Selection is cleared first, so after a tap at most the hit shape is selected.
        clearSelection();
        PaintShape hit = history.findHit(point);
        if (hit != null) {
            hit.editable = true;
            return true;
        }
        // Only in rect modes does a tap on a text line add a shape; the first region containing
        // the point wins. new RectF copies the region, so the shape does not follow later edits to
        // the list.
        if (penMode == PenMode.PixelRect || penMode == PenMode.ColorRect) {
            for (RectF region : textRegions) {
                if (HitTester.contains(region, point)) {
                    PaintShape shape = penMode == PenMode.ColorRect ? new ColorRectOperation(new RectF(region), color) : new PixelRectOperation(new RectF(region));
                    history.finishLast();
                    history.push(shape);
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasDrawings() {
        return history.canUndo();
    }

    public boolean hasEdits() {
        // A turn counts only when it is not a whole turn after rounding: 360 and -720 do not
        // count, 90 and -90 do.
        return history.canUndo() || Math.round(rotation) % 360 != 0;
    }

    public void undoLast() {
        history.undo();
    }

    public void flushPending() {
        history.finishLast();
    }

    public void applyEdits() {
        history.finishLast();
        clearSelection();
    }

    public void resetEngine() {
        // Clears all shapes and the turn, then refits the frame to the view.
        history.clear();
        rotation = 0;
        scale = getFitScale();
        updateFrame();
    }

    // ---- drawing

    /**
     * The picture with every applied shape; on screen, selected rects get a frame.
     */
    public void drawBase(Canvas canvas, boolean onScreen) {
        if (image == null || image.isRecycled()) {
            return;
        }
        canvas.save();
        // Shapes are drawn inside the same turned canvas. They get the frame and scale to place
        // their picture coordinates.
        canvas.rotate(-rotation, frame.centerX(), frame.centerY());
        canvas.drawBitmap(image, null, frame, imagePaint);
        for (PaintShape shape : history.getOperations()) {
            shape.draw(canvas, paint, frame, scale, mosaicImage);
        }
        if (onScreen) {
            // The white selection frames are drawn only on screen, so the exported picture never
            // carries them.
            drawSelectionFrames(canvas);
        }
        canvas.restore();
    }

    private void drawSelectionFrames(Canvas canvas) {
        for (PaintShape shape : history.getOperations()) {
            if (shape.editable && shape.getRect() != null) {
                RectF rect = new RectF(shape.getRect());
                Matrix matrix = new Matrix();
                // Picture to view: scale first, then shift by the frame corner, the reverse of
                // addShape.
                matrix.setScale(scale, scale);
                matrix.postTranslate(frame.left, frame.top);
                matrix.mapRect(rect);
                canvas.drawRect(rect, selectionPaint);
            }
        }
    }

    /**
     * Fills what is already in the current layer (a stroke in progress) with the coarse picture.
     */
    public void drawShapes(Canvas canvas) {
        if (mosaicImage == null) {
            return;
        }
        Paint maskPaint = new Paint();
        maskPaint.setFilterBitmap(false);
        // SRC_IN keeps mosaic pixels only where the layer already has alpha, so a stroke drawn
        // into the layer becomes a window onto the coarse picture. With filtering off, the block
        // edges stay hard.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.save();
        canvas.rotate(-rotation, frame.centerX(), frame.centerY());
        canvas.drawBitmap(mosaicImage, null, frame, maskPaint);
        canvas.restore();
    }

    public void drawLowerLayer(Canvas canvas) {
        if (image != null && !image.isRecycled()) {
            canvas.drawBitmap(image, null, frame, imagePaint);
        }
    }

    public boolean isLayerHidden() {
        // The layer is hidden exactly when there is nothing to undo.
        return !history.canUndo();
    }

    public int saveUnderlay(Canvas canvas) {
        // The layer is bounded to the frame. The returned count is what Canvas.restoreToCount
        // needs.
        return canvas.saveLayer(frame, null);
    }

    public int saveOverlay(Canvas canvas) {
        return canvas.save();
    }

    public void drawOverlayShapes(Canvas canvas) {
        for (PaintShape shape : history.getOperations()) {
            shape.draw(canvas, paint, frame, scale, mosaicImage);
        }
    }

    public void drawSelection(Canvas canvas) {
        drawSelectionFrames(canvas);
    }

    /**
     * Marks the detected text lines while a rect mode is on.
     */
    public void drawForeground(Canvas canvas) {
        if (penMode != PenMode.PixelRect && penMode != PenMode.ColorRect) {
            return;
        }
        for (RectF region : textRegions) {
            RectF rect = new RectF(region);
            Matrix matrix = new Matrix();
            // Regions are mapped from picture pixels to view coordinates the same way as the
            // selection frames.
            matrix.setScale(scale, scale);
            matrix.postTranslate(frame.left, frame.top);
            matrix.mapRect(rect);
            canvas.drawRect(rect, selectionPaint);
        }
    }

    public void drawTop(Canvas canvas) {
        if (animating) {
            // A dark veil fades as the animation runs: alpha 40 at fraction 0, 20 halfway, 0 at
            // the end.
            canvas.drawColor(Color.argb((int) (40 * (1 - animationFraction)), 0, 0, 0));
        }
    }
}
