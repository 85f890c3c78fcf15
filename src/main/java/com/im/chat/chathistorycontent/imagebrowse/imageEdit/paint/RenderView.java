/*
 * Keeps finished strokes in strokesBitmap, a layer the size of the painting, separate from the
 * photo beneath it. handleTouch scales each touch from view pixels to painting coordinates and
 * builds the current stroke as a smoothed Path, which onDraw draws live. The stroke is painted
 * into the layer only on ACTION_UP. The layer is copied before and after each stroke, and the two
 * copies go to the UndoManager as the undo and redo actions. getEditResults flattens the layer
 * over the base photo, and also over the other photo when one is held.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.im.chat.chathistorycontent.imagebrowse.imageEdit.DisplaySize;
import com.lorrotor.utilities.DispatchQueue;

import java.util.UUID;

import imageedit.EditResult;

/**
 * The drawing surface of the photo editor. Strokes made with the current brush, colour and size
 * are painted into a layer of painting size over the photo; each finished stroke is one undo step.
 */
public class RenderView extends View {

    /**
     * Asked before a stroke starts and told when one starts and ends.
     */
    public interface Delegate {
        /**
         * Asked at ACTION_DOWN; false leaves drawing off, so the rest of the gesture is ignored.
         */
        boolean shouldDraw();

        boolean isBlurFaceEnabled();

        /**
         * Called with true after a stroke is committed and with false after a cancelled one.
         */
        void onFinishedDrawing(boolean changed);

        /**
         * Called once the stroke's first point is set.
         */
        void onBeganDrawing();
    }

    private final Painting painting;
    private final Bitmap sourceBitmap;
    /**
     * Optional second photo; it becomes the base while blurFace is set.
     */
    private final Bitmap originalBitmap;
    /**
     * All finished strokes, in painting coordinates. reset clears it, and undo and redo replace
     * its whole contents.
     */
    private final Bitmap strokesBitmap;
    private final Canvas strokesCanvas;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Path path = new Path();
    private final Rect destRect = new Rect();
    private boolean blurFace;
    private Delegate delegate;
    private UndoManager undoStore;
    private DispatchQueue queue;
    private Brush brush;
    private float brushSize;
    private int color = 0xffffffff;
    private boolean drawing;
    /**
     * Copy of the layer taken at ACTION_DOWN; it becomes the undo state when the stroke is
     * committed.
     */
    private Bitmap beforeStroke;
    private float lastX;
    private float lastY;

    public RenderView(Context context, Painting painting, Bitmap sourceBitmap, Bitmap originalBitmap, boolean blurFace, int rotation) {
        super(context);
        this.painting = painting;
        this.sourceBitmap = sourceBitmap;
        this.originalBitmap = originalBitmap;
        this.blurFace = blurFace;
        setRotation(rotation);
        DisplaySize size = painting.getSize();
        // The painting size is truncated to whole pixels here, and composite uses the same
        // truncated size.
        strokesBitmap = Bitmap.createBitmap((int) size.width, (int) size.height, Bitmap.Config.ARGB_8888);
        strokesCanvas = new Canvas(strokesBitmap);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setUndoStore(UndoManager undoStore) {
        this.undoStore = undoStore;
    }

    public void setQueue(DispatchQueue queue) {
        this.queue = queue;
    }

    public void setBrush(Brush brush) {
        this.brush = brush;
    }

    /**
     * Size as a share of the painting: 1.0 is a tenth of the painting width.
     */
    public void setBrushSize(float size) {
        brushSize = size;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setBlurFace(boolean blurFace) {
        this.blurFace = blurFace;
        invalidate();
    }

    private Bitmap getBaseBitmap() {
        // The original photo is the base only when blurFace is set and an original was given;
        // otherwise the source photo is the base.
        return blurFace && originalBitmap != null ? originalBitmap : sourceBitmap;
    }

    private void preparePaint() {
        // Shader and alpha are reset first because one Paint serves every brush; otherwise a
        // Marker or Mosaic setting would carry over into the next Pen stroke.
        paint.setShader(null);
        paint.setAlpha(255);
        paint.setColor(color);
        // Example: brushSize 0.27 on a painting 1080 wide gives 0.27*1080/10 = 29.16 px. Very
        // small sizes stop at 2 px.
        paint.setStrokeWidth(Math.max(2.0F, brushSize * painting.getSize().width / 10.0F));
        if (brush instanceof Brush.Marker) {
            // Set after setColor, because setColor also overwrites the alpha.
            paint.setAlpha(128);
        } else if (brush instanceof Brush.Mosaic) {
            // Paints a coarse copy of the photo, so the stroke shows as blocks.
            Bitmap base = getBaseBitmap();
            // Example: a painting 1080 wide gives block=22. A 2160x1440 base shrinks to 98x65 and
            // is then enlarged without filtering, so each small pixel becomes a solid block.
            int block = Math.max(1, (int) (painting.getSize().width / 48));
            Bitmap small = Bitmap.createScaledBitmap(base, Math.max(1, base.getWidth() / block), Math.max(1, base.getHeight() / block), false);
            Bitmap blocks = Bitmap.createScaledBitmap(small, (int) painting.getSize().width, (int) painting.getSize().height, false);
            // The shader is sized to the painting, so it lines up with strokes drawn in painting
            // coordinates.
            paint.setShader(new BitmapShader(blocks, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    /**
     * Takes a touch in this view's own pixels and draws it as a stroke in painting coordinates.
     */
    public void handleTouch(MotionEvent event) {
        // Example: in a view 540 wide over a painting 1080 wide, touch x=100 becomes 200. Before
        // the view is laid out, raw pixels are used.
        float x = getWidth() > 0 ? event.getX() * painting.getSize().width / getWidth() : event.getX();
        float y = getHeight() > 0 ? event.getY() * painting.getSize().height / getHeight() : event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (delegate != null && !delegate.shouldDraw()) {
                    return;
                }
                drawing = true;
                // Copied before any of this stroke is painted, so undo returns the layer to
                // exactly this state.
                beforeStroke = strokesBitmap.copy(Bitmap.Config.ARGB_8888, false);
                preparePaint();
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                if (delegate != null) {
                    delegate.onBeganDrawing();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    // Each curve ends at the midpoint between the last two points, with the
                    // previous point as control, which smooths the line. The stroke is not yet in
                    // the layer; onDraw paints the path on top.
                    path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    path.lineTo(x, y);
                    // Only here does the stroke enter the layer.
                    strokesCanvas.drawPath(path, paint);
                    path.reset();
                    drawing = false;
                    // Each committed stroke pushes one undo step with its own copies, so later
                    // strokes can't alter the saved states.
                    registerUndo(beforeStroke, strokesBitmap.copy(Bitmap.Config.ARGB_8888, false));
                    beforeStroke = null;
                    invalidate();
                    if (delegate != null) {
                        delegate.onFinishedDrawing(true);
                    }
                }
                break;
            // Nothing was painted into the layer, so no undo step is made and the before-copy is
            // dropped.
            case MotionEvent.ACTION_CANCEL:
                if (drawing) {
                    path.reset();
                    drawing = false;
                    beforeStroke = null;
                    invalidate();
                    if (delegate != null) {
                        delegate.onFinishedDrawing(false);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void registerUndo(final Bitmap before, final Bitmap after) {
        if (undoStore == null) {
            return;
        }
        // Undo redraws the before-copy and redo redraws the after-copy, under a fresh random key.
        undoStore.push(UUID.randomUUID(), () -> restoreStrokes(before), () -> restoreStrokes(after));
    }

    private void restoreStrokes(Bitmap state) {
        // The layer is erased first because drawBitmap blends onto existing pixels; without this,
        // restored states would pile up.
        strokesBitmap.eraseColor(0);
        strokesCanvas.drawBitmap(state, 0, 0, null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        destRect.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(getBaseBitmap(), null, destRect, null);
        canvas.save();
        // Maps painting coordinates onto the view, so the layer and the live path line up with the
        // stretched photo.
        canvas.scale(getWidth() / painting.getSize().width, getHeight() / painting.getSize().height);
        canvas.drawBitmap(strokesBitmap, 0, 0, null);
        if (drawing) {
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    /**
     * Clears all strokes.
     */
    public void reset() {
        // Clears the layer without pushing an undo step and without calling the delegate.
        strokesBitmap.eraseColor(0);
        invalidate();
    }

    /**
     * Drops any stroke in progress without committing it, then hides the view.
     */
    public void shutdown() {
        drawing = false;
        path.reset();
        setVisibility(GONE);
    }

    /**
     * The photo with the strokes painted over it; with an original present, the other base as the
     * second bitmap.
     */
    public EditResult getEditResults() {
        EditResult result = new EditResult();
        result.bitmap = composite(getBaseBitmap());
        // With no original, other is null and only one result is built; the second check skips a
        // base that is the same object.
        Bitmap other = getBaseBitmap() == sourceBitmap ? originalBitmap : sourceBitmap;
        if (other != null && other != getBaseBitmap()) {
            result.secondBitmap = composite(other);
        }
        return result;
    }

    /**
     * Stretches the base to painting size, then lays the stroke layer on top at 1:1.
     */
    private Bitmap composite(Bitmap base) {
        DisplaySize size = painting.getSize();
        Bitmap out = Bitmap.createBitmap((int) size.width, (int) size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(base, null, new Rect(0, 0, out.getWidth(), out.getHeight()), null);
        canvas.drawBitmap(strokesBitmap, 0, 0, null);
        return out;
    }
}
