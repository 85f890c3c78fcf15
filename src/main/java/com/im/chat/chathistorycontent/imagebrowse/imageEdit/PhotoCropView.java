/*
 * Keeps the crop frame as fractions of the bitmap in cropFraction, so the frame survives re-layout
 * and fits bitmaps of any pixel size. onDraw fits the bitmap into the view and records that
 * placement in imageRect. Touch handling turns finger movement in view pixels back into fractions
 * through imageRect, so dragging only works after at least one draw. getEditResult applies the
 * same fractions to the primary bitmap and to the optional second bitmap. The delegate hears
 * onChange when a drag ends or when reset runs.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageEdit;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.im.R;
import com.im.common.dialog.CommonDialog;
import com.lorrotor.utilities.BaseAndroidUtilities;

import imageedit.EditResult;

/**
 * Crop tool of the image editor: shows the bitmap fitted into the view with a crop frame whose
 * corners and edges are dragged; getEditResult cuts the framed part out of the bitmap (and out of
 * the second bitmap, at the same relative place).
 */
public class PhotoCropView extends View {

    /** What the crop view needs from the editor, and what it reports back. */
    public interface CropDelegate {
        /**
         * Called by prepare; a null result keeps the bitmap already held.
         */
        Bitmap getBitmap();

        void onTransformChanged(float angle, float px, float py, boolean mirror);

        /**
         * Called by prepare; a null result keeps the second bitmap already held.
         */
        Bitmap getSecondBitmap();

        /**
         * Called with false after a drag ends and with true after reset.
         */
        void onChange(boolean reset);
    }

    /**
     * Bit flags combined in dragEdges; a touch near a corner sets two of them, so both edges move
     * together.
     */
    private static final int EDGE_LEFT = 1;
    private static final int EDGE_TOP = 2;
    private static final int EDGE_RIGHT = 4;
    private static final int EDGE_BOTTOM = 8;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    /**
     * Where onDraw placed the bitmap, in view pixels. It stays empty until the first draw with a
     * bitmap, and while it is empty touches are refused.
     */
    private final RectF imageRect = new RectF();
    /** Crop frame, as fractions 0..1 of the bitmap. */
    private final RectF cropFraction = new RectF(0, 0, 1, 1);
    /**
     * A touch closer than this many view pixels to an edge grabs that edge.
     */
    private final float touchSlop = BaseAndroidUtilities.dp(24.0f);
    /**
     * The smallest frame side, in view pixels, that a drag may leave.
     */
    private final float minFrame = BaseAndroidUtilities.dp(48.0f);

    private CropDelegate delegate;
    private Bitmap bitmap;
    private String bitmapPath;
    private Bitmap secondBitmap;
    private String secondBitmapPath;
    private boolean useSecondary;
    private int orientation;
    /**
     * EDGE_ flags grabbed at ACTION_DOWN; 0 means no drag is in progress.
     */
    private int dragEdges;
    private float lastX;
    private float lastY;

    public PhotoCropView(Context context) {
        super(context);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(BaseAndroidUtilities.dp(2.0f));
        dimPaint.setColor(0x99000000);
    }

    public void setDelegate(CropDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * With resetFrame false the current fractions are kept and apply to the new bitmap at the same
     * relative place.
     */
    public void setBitmap(Bitmap bitmap, String bitmapPath, boolean useSecondary, Bitmap secondBitmap,
                          String secondBitmapPath, int orientation, boolean resetFrame) {
        this.bitmap = bitmap;
        this.bitmapPath = bitmapPath;
        this.useSecondary = useSecondary;
        this.secondBitmap = secondBitmap;
        this.secondBitmapPath = secondBitmapPath;
        this.orientation = orientation;
        if (resetFrame) {
            cropFraction.set(0, 0, 1, 1);
        }
        invalidate();
    }

    /** Takes the editor's current bitmap before the tool is shown. */
    public void prepare() {
        if (delegate != null) {
            Bitmap current = delegate.getBitmap();
            if (current != null) {
                bitmap = current;
            }
            Bitmap second = delegate.getSecondBitmap();
            if (second != null) {
                secondBitmap = second;
            }
        }
        invalidate();
    }

    /** The tool is on screen: lays the frame out again for the current size. */
    public void onShown() {
        requestLayout();
        invalidate();
    }

    /**
     * True when any side has moved in from the full bitmap; the frame 0,0,1,1 counts as unchanged.
     */
    public boolean hasChanges() {
        return cropFraction.left > 0 || cropFraction.top > 0 || cropFraction.right < 1 || cropFraction.bottom < 1;
    }

    /**
     * Unlike cancel, this also tells the delegate onChange(true).
     */
    public void reset() {
        cropFraction.set(0, 0, 1, 1);
        invalidate();
        notifyChange(true);
    }

    /** Drops the frame the user made. */
    public void cancel() {
        // Unlike reset, this does not notify the delegate.
        cropFraction.set(0, 0, 1, 1);
        invalidate();
    }

    /**
     * With changes, asks before discarding them and runs runnable on OK; returns whether it asked.
     */
    public boolean confirmDiscard(Runnable runnable) {
        // Without changes no dialog is shown, and the false result tells the caller to go on by
        // itself.
        if (hasChanges()) {
            new CommonDialog.Builder(getContext())
                    .setMessageRes(R.string.image_edit_discard_changes)
                    .setRightButtonAction(R.string.ok, (dialog, which) -> {
                        // The frame is cleared before runnable runs, so runnable already sees no
                        // changes.
                        discardChanges(runnable, dialog, which);
                    })
                    .setLeftButtonRes(R.string.cancel, PhotoCropView::ignoreDialogClick)
                    .build()
                    .show();
            return true;
        }
        return false;
    }

    private void discardChanges(Runnable runnable, DialogInterface dialog, int which) {
        cancel();
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Cancel-button handler that does nothing, so the user's frame is kept.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {

    }

    /**
     * The framed part of the bitmap (and of the second bitmap); null without a usable bitmap.
     */
    public EditResult getEditResult() {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        EditResult result = new EditResult();
        result.bitmap = cropOf(bitmap);
        // oriBitmap is the same uncropped bitmap object, not a copy.
        result.oriBitmap = bitmap;
        result.oriFilePath = bitmapPath;
        if (secondBitmap != null && !secondBitmap.isRecycled()) {
            result.secondBitmap = cropOf(secondBitmap);
        }
        // Passes on the useSecondary flag from setBitmap unchanged.
        result.swapped = useSecondary;
        return result;
    }

    private Bitmap cropOf(Bitmap source) {
        // Example: a 1000x800 source with fractions 0.1,0.25,0.9,1.0 gives x=100 and y=200.
        int x = Math.round(cropFraction.left * source.getWidth());
        int y = Math.round(cropFraction.top * source.getHeight());
        // Continuing the example: w=min(900, round(0.8*1000)=800)=800 and h=min(600,
        // round(0.75*800)=600)=600. The min keeps rounding from reaching past the source edge, and
        // the max keeps each side at least 1 pixel.
        int w = Math.max(1, Math.min(source.getWidth() - x, Math.round(cropFraction.width() * source.getWidth())));
        int h = Math.max(1, Math.min(source.getHeight() - y, Math.round(cropFraction.height() * source.getHeight())));
        return Bitmap.createBitmap(source, x, y, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Fit-inside scale, centred. Example: a 1080x1920 view and a 2000x1000 bitmap give
        // scale=min(0.54,1.92)=0.54, so imageRect is 0,690,1080,1230.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);

        RectF frame = frameRect();
        // With an EVEN_ODD fill, the two nested rectangles paint only the ring between them, which
        // dims the image outside the frame and leaves the inside clear.
        Path dim = new Path();
        dim.setFillType(Path.FillType.EVEN_ODD);
        dim.addRect(imageRect, Path.Direction.CW);
        dim.addRect(frame, Path.Direction.CW);
        canvas.drawPath(dim, dimPaint);
        canvas.drawRect(frame, framePaint);
    }

    /**
     * Maps the fractions to view pixels through imageRect. A new RectF is returned on each call,
     * so callers may edit it freely.
     */
    private RectF frameRect() {
        return new RectF(imageRect.left + cropFraction.left * imageRect.width(),
                imageRect.top + cropFraction.top * imageRect.height(),
                imageRect.left + cropFraction.right * imageRect.width(),
                imageRect.top + cropFraction.bottom * imageRect.height());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until a draw has placed the bitmap, fractions can't be converted, so the touch is not
        // consumed.
        if (imageRect.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                RectF frame = frameRect();
                dragEdges = 0;
                float x = event.getX();
                float y = event.getY();
                // Each edge is tested on its own, so a corner sets two flags. A touch in the
                // middle of the frame sets none and is refused, which means the frame can't be
                // moved as a whole.
                if (Math.abs(x - frame.left) < touchSlop) dragEdges |= EDGE_LEFT;
                if (Math.abs(x - frame.right) < touchSlop) dragEdges |= EDGE_RIGHT;
                if (Math.abs(y - frame.top) < touchSlop) dragEdges |= EDGE_TOP;
                if (Math.abs(y - frame.bottom) < touchSlop) dragEdges |= EDGE_BOTTOM;
                lastX = x;
                lastY = y;
                // Returning false here means this view gets no further events from the gesture.
                return dragEdges != 0;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragEdges == 0) {
                    return false;
                }
                RectF frame = frameRect();
                // Deltas are taken from the previous event, not from the down point, so each move
                // adds only its own step.
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                // Each edge is clamped between the image bound and the opposite edge plus or minus
                // minFrame. Right and bottom are clamped against the already updated left and top.
                // Example: left=100, right=300 and minFrame=144; a +200 drag of left gives
                // clamp(300, imageRect.left, 156)=156.
                if ((dragEdges & EDGE_LEFT) != 0) frame.left = clamp(frame.left + dx, imageRect.left, frame.right - minFrame);
                if ((dragEdges & EDGE_RIGHT) != 0) frame.right = clamp(frame.right + dx, frame.left + minFrame, imageRect.right);
                if ((dragEdges & EDGE_TOP) != 0) frame.top = clamp(frame.top + dy, imageRect.top, frame.bottom - minFrame);
                if ((dragEdges & EDGE_BOTTOM) != 0) frame.bottom = clamp(frame.bottom + dy, frame.top + minFrame, imageRect.bottom);
                // Stored back as fractions, so the frame keeps its place on the bitmap if the view
                // is resized.
                cropFraction.set((frame.left - imageRect.left) / imageRect.width(),
                        (frame.top - imageRect.top) / imageRect.height(),
                        (frame.right - imageRect.left) / imageRect.width(),
                        (frame.bottom - imageRect.top) / imageRect.height());
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a real drag reports a change; a touch that was refused at ACTION_DOWN
                // reports nothing.
                if (dragEdges != 0) {
                    dragEdges = 0;
                    notifyChange(false);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void notifyChange(boolean reset) {
        if (delegate != null) {
            delegate.onChange(reset);
        }
    }

    /**
     * Limits value to the range from min to max; if min exceeds max, min wins.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
