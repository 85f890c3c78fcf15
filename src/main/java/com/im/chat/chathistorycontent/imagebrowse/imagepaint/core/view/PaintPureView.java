/*
 * An image-annotation view that sits over an image: the user can draw pen strokes, drag
 * rectangles, move shapes, pinch to zoom and pan with two fingers. It drives a PaintEngine that
 * holds the image, shapes, scale, rotation and undo state. Touch events pass through
 * GestureHandler into PaintGestureCallback: onScrollStart calls beginTouch, onScroll calls
 * dragStroke, and onScrollEnd calls commitPendingStroke, and these three share touchState,
 * selectedShape and penState in that order. After a finger lifts, a mode changes or the view
 * rotates, refreshView animates between the engine's current and target ViewState. loadImageAsync
 * installs the image and then runs ML Kit text recognition, whose line boxes go to the engine.
 * buildResult draws the same content into offscreen bitmaps.
 */
package com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.BitmapUtils2;
import com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.PaintEngine;
import com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.PaintShape;
import com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.PenMode;
import com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.PenPath;
import com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.util.FractionAnimator;
import com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.util.GestureDefaults;
import com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.util.GestureHandler;

import java.util.ArrayList;
import java.util.List;

import editstate.ViewState;
import edithistory.EditHistoryListener;
import imageedit.EditResult;
import imageedit.ImageEditResult;

public class PaintPureView extends FrameLayout {

    /**
     * Values of touchState: beginTouch sets DRAWING or SHAPE_SELECTED, commitPendingStroke resets
     * to IDLE, and dragStroke reads it to decide between extending the stroke and dragging a
     * shape.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAWING = 1;
    private static final int STATE_SCROLLING = 2;
    private static final int STATE_SHAPE_SELECTED = 3;
    /**
     * One tag shared by all gesture and text-recognition logging in this view.
     */
    private static final String LOG_TAG = "MosaicLog";

    /**
     * Receives every event from onTouchEvent and turns it into PaintGestureCallback calls.
     */
    private GestureHandler gestureHelper;
    /**
     * Created lazily by the first animateTo and reused afterwards; isAnimating reads it, so it is
     * null until the first refreshView.
     */
    private FractionAnimator zoomAnimator;
    /**
     * Posted 1200 ms after a finger lifts or a gesture is cancelled, and removed on the next
     * ACTION_DOWN and on detach.
     */
    private ScrollRunnable scrollRunnable;
    /**
     * Both bitmaps are filled by loadImageAsync; useMaskBitmap chooses which one the engine draws,
     * and releaseBitmaps recycles them when recycleBitmaps is true.
     */
    private Bitmap baseBitmap;
    private Bitmap maskBitmap;
    private PaintShape selectedShape; // 当前选中的对象
    /**
     * The mode that was active before the last setMode. Because resetMode itself goes through
     * setMode, it swaps the two: after NONE then setMode(GausPen), resetMode returns to NONE and
     * stores GausPen here.
     */
    private PenMode previousMode = PenMode.NONE;
    private PaintEngine paintEngine = new PaintEngine();
    /**
     * The stroke or rectangle for the single-finger gesture in progress; it is emptied once
     * commitPendingStroke hands a copy to the engine.
     */
    private PenPath penState = new PenPath();
    /**
     * Draws the in-progress GausPen path; drawContent resets its width to gausStrokeWidth before
     * each use.
     */
    private Paint redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Draws the rectangle frame and its handles; drawContent switches its style between STROKE and
     * FILL on each draw.
     */
    private Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starting width of the red and green paints, which initPaints sets up.
     */
    private float strokeWidth = 20.0f;
    /**
     * Width of the in-progress GausPen path; setBlurStrokeWidth updates it together with
     * blackPaint and penState.
     */
    private float gausStrokeWidth = 66.41778f; // 马赛克笔刷宽度
    /**
     * Chooses maskBitmap over baseBitmap for the engine, and buildResult copies it into
     * EditResult.isBlurOn.
     */
    private boolean useMaskBitmap = false;
    /**
     * Written by gesture callbacks and read by dragStroke.
     */
    private volatile int touchState = STATE_IDLE;
    /**
     * 最后是否回收Bitmap
     */
    private boolean recycleBitmaps = true;

    public PaintPureView(Context context) {
        this(context, null, 0);
    }

    public PaintPureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaintPureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // All three constructors end here, so one(context) runs exactly once per instance.
        one(context);
    }

    private void one(Context context) {
        // A FrameLayout skips onDraw unless this flag is cleared, and without it no image or
        // stroke would appear.
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        scrollRunnable = new ScrollRunnable();
        // The pen starts in the engine's current mode so the first stroke matches it before any
        // setMode call.
        penState.setPenMode(paintEngine.getPenMode());
        // 手势识别
        gestureHelper = new GestureHandler(context, true, false, true, new PaintGestureCallback());
        initPaints();
    }

    /**
     * Runs tickAutoScroll once the delay posted by onTouchEvent has passed. While the zoom
     * animation is still running, tickAutoScroll returns false and this re-posts itself every 500
     * ms until it goes through.
     */
    public class ScrollRunnable implements Runnable {
        @Override
        public void run() {
            if (!tickAutoScroll()) {
                // 如果在动画中, 稍后重试
                postDelayed(this, 500);
            }
        }
    }

    // 绘制图片、马赛克笔迹和矩形选框
    private void drawContent(Canvas canvas, boolean useMaskBitmap) {
        // onDraw passes true and renderBitmap passes false; the flag is forwarded only to
        // drawBase, so the stroke, shapes and frame are drawn the same way in both cases.
        paintEngine.drawBase(canvas, useMaskBitmap);
        if (!penState.hasNoPoints() && penState.getMode() == PenMode.GausPen) {
            // The layer is bounded by the engine's layer bounds, so the live path and the engine
            // shapes are composited together offscreen before restoreToCount merges them onto the
            // canvas.
            final int saveCount = canvas.saveLayer(paintEngine.getLayerBounds(), null, Canvas.ALL_SAVE_FLAG);

            // initPaints gave redPaint strokeWidth (20), so it must be switched to the GausPen
            // width here, for example 66.41778 until setBlurStrokeWidth changes it.
            redPaint.setStrokeWidth(gausStrokeWidth);
            canvas.save();
            RectF rectF = paintEngine.getBoundsRect();
            // 所有的图片都是按中心旋转，和 Matrix.setRotate() 一样
            canvas.rotate(-paintEngine.getRotation(), rectF.centerX(), rectF.centerY());
            // View.draw shifts the canvas by minus the scroll before onDraw; adding the scroll
            // back draws penState's view-relative touch points under the finger.
            canvas.translate(this.getScrollX(), this.getScrollY());
            canvas.drawPath(penState.getPath(), redPaint);
            canvas.restore();

            // Shapes are drawn after the live path inside the same layer, so they sit above it.
            paintEngine.drawShapes(canvas);
            canvas.restoreToCount(saveCount);
        }
        // 画选中的矩形框
        if (paintEngine.getPenMode() == PenMode.PixelRect || (paintEngine.getPenMode() == PenMode.ColorRect && !penState.hasNoPoints())) {
            canvas.save();
            RectF rectF = paintEngine.getBoundsRect();
            // 所有的图片都是按中心旋转，和 Matrix.setRotate() 一样
            canvas.rotate(-paintEngine.getRotation(), rectF.centerX(), rectF.centerY());
            canvas.translate(this.getScrollX(), this.getScrollY());
            RectF rect = penState.getRect();
            if (rect != null) {
                whitePaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(rect, whitePaint);
                // 画轮廓小圆点
                whitePaint.setStyle(Paint.Style.FILL);
                // Six handles with a dp_4 radius go at the four corners and the top and bottom
                // midpoints; the left and right edges get none.
                canvas.drawCircle(rect.left, rect.top, ApplicationUtil.getDimensionInt(R.dimen.dp_4), whitePaint);
                canvas.drawCircle(rect.centerX(), rect.top, ApplicationUtil.getDimensionInt(R.dimen.dp_4), whitePaint);
                canvas.drawCircle(rect.right, rect.top, ApplicationUtil.getDimensionInt(R.dimen.dp_4), whitePaint);
                canvas.drawCircle(rect.left, rect.bottom, ApplicationUtil.getDimensionInt(R.dimen.dp_4), whitePaint);
                canvas.drawCircle(rect.centerX(), rect.bottom, ApplicationUtil.getDimensionInt(R.dimen.dp_4), whitePaint);
                canvas.drawCircle(rect.right, rect.bottom, ApplicationUtil.getDimensionInt(R.dimen.dp_4), whitePaint);
            }
            canvas.restore();
        }
    }

    private void drawOverlay(Canvas canvas) {
        RectF rectF = paintEngine.getBoundsRect();
        // 所有的图片都是按中心旋转，和 Matrix.setRotate() 一样
        canvas.rotate(paintEngine.getRotation(), rectF.centerX(), rectF.centerY());
        paintEngine.drawLowerLayer(canvas);

        if (!paintEngine.isLayerHidden() || (paintEngine.getPenMode() == PenMode.GausPen && !penState.hasNoPoints())) {
            final int saveCount = paintEngine.saveUnderlay(canvas);
            if (paintEngine.getPenMode() == PenMode.GausPen && !penState.hasNoPoints()) {
                redPaint.setStrokeWidth(gausStrokeWidth);
                canvas.save();
                RectF rect = paintEngine.getBoundsRect();
                // 所有的图片都是按中心旋转，和 Matrix.setRotate() 一样
                canvas.rotate(-paintEngine.getRotation(), rect.centerX(), rect.centerY());
                canvas.translate(this.getScrollX(), this.getScrollY());
                canvas.drawPath(penState.getPath(), redPaint);
                canvas.restore();
            }
            paintEngine.drawShapes(canvas);
            canvas.restoreToCount(saveCount);
        }
        final int saveCount = paintEngine.saveOverlay(canvas);
        paintEngine.drawOverlayShapes(canvas);
        canvas.restoreToCount(saveCount);
        paintEngine.drawSelection(canvas);
        // 画 RECT 框
        if (paintEngine.getPenMode() == PenMode.PixelRect || (paintEngine.getPenMode() == PenMode.ColorRect && !penState.hasNoPoints())) {
            canvas.save();
            RectF rect = paintEngine.getBoundsRect();
            // 所有的图片都是按中心旋转，和 Matrix.setRotate() 一样
            canvas.rotate(-paintEngine.getRotation(), rect.centerX(), rect.centerY());
            canvas.translate(this.getScrollX(), this.getScrollY());
            RectF rectF2 = penState.getRect();
            if (rectF2 != null) {
                whitePaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(rectF2, whitePaint);
                // 画轮廓小圆点
                whitePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(rectF2.left, rectF2.top, ApplicationUtil.getDimensionInt(R.dimen.dp_4), whitePaint);
                canvas.drawCircle(rectF2.centerX(), rectF2.top, ApplicationUtil.getDimensionInt(R.dimen.dp_4), whitePaint);
                canvas.drawCircle(rectF2.right, rectF2.top, ApplicationUtil.getDimensionInt(R.dimen.dp_4), whitePaint);
                canvas.drawCircle(rectF2.left, rectF2.bottom, ApplicationUtil.getDimensionInt(R.dimen.dp_4), whitePaint);
                canvas.drawCircle(rectF2.centerX(), rectF2.bottom, ApplicationUtil.getDimensionInt(R.dimen.dp_4), whitePaint);
                canvas.drawCircle(rectF2.right, rectF2.bottom, ApplicationUtil.getDimensionInt(R.dimen.dp_4), whitePaint);
            }
            canvas.restore();
        }

        paintEngine.drawForeground(canvas);
        paintEngine.drawTop(canvas);
    }

    /**
     * Cancelling first ends the previous run, so its cancel and end callbacks (ValueAnimator
     * delivers both on cancel) reach the engine before setStates replaces the endpoints. Both
     * states are captured at the current scroll position.
     */
    private void refreshView() {
        invalidate();
        cancelAnimation();
        animateTo(paintEngine.captureCurrentState(getScrollX(), getScrollY()), paintEngine.captureTargetState(this.getScrollX(), this.getScrollY()));
    }

    /**
     * GestureDetector distances are the previous position minus the current one, so the engine
     * receives the negated values. If the engine returns a state, it takes over the pan. Otherwise
     * the view scrolls by the rounded deltas; for example, dx 3.6 scrolls 4 pixels.
     */
    private boolean scrollByDelta(float dx, float dy) {
        ViewState state = paintEngine.animateShapeScroll(this.getScrollX(), this.getScrollY(), -dx, -dy);
        if (state != null) {
            applyViewState(state);
            return true;
        }
        return this.scrollToIfChanged(this.getScrollX() + Math.round(dx), this.getScrollY() + Math.round(dy));
    }

    /**
     * Returns false when the position is unchanged, so applyViewState knows it has to invalidate
     * by itself.
     */
    private boolean scrollToIfChanged(int x, int y) {
        if (getScrollX() == x && getScrollY() == y) {
            return false;
        }
        this.scrollTo(x, y);
        return true;
    }

    /**
     * The CornerPathEffect radius equals the stroke width, which rounds sharp turns in the path as
     * thick as the line. A null paint is ignored.
     */
    private void applyStrokeStyle(Paint paint, float width) {
        if (paint != null) {
            paint.setStrokeWidth(width);
            paint.setPathEffect(new CornerPathEffect(width));
        }
    }

    private void initPaints() {
        redPaint.setStyle(Paint.Style.STROKE);
        applyStrokeStyle(redPaint, this.strokeWidth);
        redPaint.setColor(Color.RED);
        redPaint.setStrokeCap(Paint.Cap.ROUND);
        redPaint.setStrokeJoin(Paint.Join.ROUND);

        blackPaint.setStyle(Paint.Style.STROKE);
        applyStrokeStyle(blackPaint, this.gausStrokeWidth);
        blackPaint.setColor(Color.BLACK);
        blackPaint.setStrokeCap(Paint.Cap.ROUND);
        blackPaint.setStrokeJoin(Paint.Join.ROUND);

        greenPaint.setStyle(Paint.Style.STROKE);
        applyStrokeStyle(greenPaint, this.strokeWidth);
        greenPaint.setColor(Color.GREEN);
        greenPaint.setStrokeCap(Paint.Cap.ROUND);
        greenPaint.setStrokeJoin(Paint.Join.ROUND);

        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setColor(Color.WHITE);
        // The frame width is dp_1; the style is set on each draw in drawContent, not here.
        whitePaint.setStrokeWidth(ApplicationUtil.getDimensionInt(com.im.R.dimen.dp_1));
    }

    /**
     * touchState and selectedShape are cleared before the empty check, so a gesture that only
     * dragged a shape also ends here and returns false. For a real stroke, the copy is taken,
     * added at the current scroll and only then is penState cleared.
     */
    private boolean commitPendingStroke() {
        // 触摸事件的状态
        touchState = STATE_IDLE;
        selectedShape = null;
        if (penState.hasNoPoints()) {
            return false;
        }
        PaintShape shape = penState.copy();
        // 画RECT的时候，都设置为选中状态
        if (shape.getMode() == PenMode.ColorRect || shape.getMode() == PenMode.PixelRect) {
            // Only the two rectangle modes are forced into the selected state; other shapes keep
            // whatever editable value the copy carries.
            shape.editable = true;
        }
        paintEngine.addShape(shape, getScrollX(), getScrollY());
        penState.clear();

        invalidate();
        return true;
    }

    /**
     * Dragging a selected shape takes priority. The pen is extended only when the first pointer's
     * id matches the tag recorded in beginTouch, so a finger other than the one that began the
     * stroke does not extend it. The method always returns true.
     */
    private boolean dragStroke(MotionEvent motionEvent, float distanceX, float distanceY) {
        if ((touchState == STATE_SHAPE_SELECTED) || selectedShape != null) {
            paintEngine.dragShape(selectedShape, distanceX, distanceY);
        } else if ((touchState == STATE_DRAWING) && penState.matchesTag(motionEvent.getPointerId(0))) {
            penState.lineTo(motionEvent.getX(), motionEvent.getY());
        }
        invalidate();

        return true;
    }

    /**
     * The masked action and action index are joined with no separator; for example, a move (2) at
     * index 0 is shown as "20".
     */
    private String describeEvent(MotionEvent motionEvent) {
        return "(" + motionEvent.getX() + ", " + motionEvent.getY() + ") "
                + motionEvent.getActionMasked()
                + motionEvent.getActionIndex();
    }

    /**
     * The engine hit-tests the touch with the current scroll. A hit selects that shape for
     * dragStroke. A miss starts a new pen path at the raw view coordinates and clears the engine's
     * selection. The method always returns true.
     */
    private boolean beginTouch(MotionEvent motionEvent) {
        PaintShape paintShape = paintEngine.hitTestShape(motionEvent, getScrollX(), getScrollY());
        if (paintShape != null) {
            selectedShape = paintShape;
            touchState = STATE_SHAPE_SELECTED;
        } else {
            // 开始绘制
            touchState = STATE_DRAWING;
            penState.begin(motionEvent.getX(), motionEvent.getY());
            // The id of pointer index 0 is stored so dragStroke can ignore moves from other
            // pointers.
            penState.setTag(motionEvent.getPointerId(0));
            paintEngine.clearSelection();
        }
        return true;
    }

    /**
     * The elapsed time is measured from the single start time taken in runTextRecognition.
     */
    private void onChineseTextSuccess(long startTime, Text result) {
        applyTextBlocks(result);

        LogUtils.debug(LOG_TAG, "textDetect(chinese) success, cost: " + (System.currentTimeMillis() - startTime));
    }

    private static void onChineseTextFailure(long startTime, Exception e) {
        LogUtils.debug(LOG_TAG, "textDetect fail, cost: " + (System.currentTimeMillis() - startTime));
    }

    private void onDefaultTextSuccess(long startTime, Text result) {
        applyTextBlocks(result);

        LogUtils.debug(LOG_TAG, "textDetect(default) success, cost: " + (System.currentTimeMillis() - startTime));
    }

    private static void onDefaultTextFailure(long startTime, Exception e) {
        LogUtils.debug(LOG_TAG, "textDetect fail, cost: " + (System.currentTimeMillis() - startTime));
    }

    /**
     * Each block is flattened into one RectF per text line, in the bitmap's pixel coordinates. An
     * empty or null result leaves the engine untouched. Since both recognizers call this method,
     * the engine may receive two lists, in whatever order the tasks finish.
     */
    private void applyTextBlocks(Text result) {
        if (result != null) {
            List<RectF> regions = new ArrayList<>();
            if (!result.getTextBlocks().isEmpty()) {
                for (Text.TextBlock block : result.getTextBlocks()) {
                    for (Text.Line line : block.getLines()) {
                        regions.add(new RectF(line.getBoundingBox()));
                    }
                }
                paintEngine.setTextRegions(regions);
            }
        }
    }

    /**
     * Maps GestureHandler events onto the view: single-finger scrolls draw or drag, two-finger
     * scrolls pan, pinches scale, double taps and taps go to the engine, and every lift ends in
     * refreshView.
     */
    private class PaintGestureCallback implements GestureHandler.GestureCallback {

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return GestureDefaults.acceptEvent(this, motionEvent);
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
            GestureDefaults.ignoreEvent(this, motionEvent);
        }

        @Override
        public boolean onSingleTap(MotionEvent e) {
            LogUtils.error(LOG_TAG, "onSingleTaped .... " + describeEvent(e));
            // The engine receives the scroll offsets with the tap so it can place the raw view
            // coordinates.
            return paintEngine.handleTap(e, getScrollX(), getScrollY());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            String msg = "onScroll .... " + describeEvent(e1) + " @ " + describeEvent(e2) + " @ dX=" + distanceX + " @ dY=" + distanceY;
            LogUtils.error(LOG_TAG, msg);
            // Only the latest event's coordinates are used; the start event e1 is only logged.
            return dragStroke(e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            String msg = "onFling .... " + describeEvent(e1) + " @ " + describeEvent(e2);
            LogUtils.error(LOG_TAG, msg);
            // Returning false leaves flings unhandled; no inertial scroll follows.
            return false;
        }

        @Override
        public void onScrollStart(MotionEvent motionEvent) {
            LogUtils.error(LOG_TAG, "onScrollStart .... " + describeEvent(motionEvent));
            // This must run before the first onScroll so that touchState, selectedShape and
            // penState are set for dragStroke.
            beginTouch(motionEvent);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            LogUtils.error(LOG_TAG, "onScaleBegin .... " + detector.getScaleFactor());
            paintEngine.finishScale();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            String msg = "onScale .... " + detector.getScaleFactor() + ", CenterPoint:(" + detector.getFocusX() + "," + detector.getFocusY() + ")";
            LogUtils.error(LOG_TAG, msg);
            // The focus point is turned into scrolled content coordinates by adding the scroll
            // offset.
            paintEngine.scaleAt(detector.getScaleFactor(), getScrollX() + detector.getFocusX(), getScrollY() + detector.getFocusY());
            invalidate();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            LogUtils.error(LOG_TAG, "onScaleEnd .... " + detector.getScaleFactor());
            paintEngine.finishScale();
        }

        @Override
        public boolean onMultiTouchScroll(MotionEvent e1, MotionEvent motionEvent2, float distanceX, float distanceY) {
            LogUtils.error(LOG_TAG, "onScrollInMultiTouch .... " + describeEvent(e1) + " @ " + describeEvent(motionEvent2));
            // The return value of scrollByDelta is ignored; the gesture is always reported as
            // handled.
            scrollByDelta(distanceX, distanceY);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            LogUtils.error(LOG_TAG, "onLongPress .... " + describeEvent(motionEvent));
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            LogUtils.error(LOG_TAG, "onDoubleTap .... " + describeEvent(motionEvent));
            // The tap position is passed in scrolled content coordinates, just as for the pinch
            // focus.
            paintEngine.onDoubleTapAt(getScrollX() + motionEvent.getX(), getScrollY() + motionEvent.getY());
            invalidate();
            return true;
        }

        @Override
        public void onUp() {
            // Every finger lift animates the engine back to its target state, which is how zoom
            // and pan settle after a gesture.
            refreshView();
        }

        @Override
        public void onScrollEnd() {
            // The stroke is committed when the scroll ends, so a stroke is added to the engine
            // once per single-finger gesture.
            commitPendingStroke();
            LogUtils.error(LOG_TAG, "onScrollEnd .... ");
        }
    }

    public boolean hasContent() {
        return paintEngine.hasDrawings();
    }

    boolean isAnimating() {
        return (zoomAnimator != null) && zoomAnimator.isRunning();
    }

    /**
     * Used only on ACTION_DOWN. While the zoom animation runs, or in CLIP mode, the whole gesture
     * is taken from child views.
     */
    boolean isInterceptingTouch(MotionEvent motionEvent) {
        if (isAnimating()) {
            return true;
        }
        return (paintEngine.getPenMode() == PenMode.CLIP);
    }

    /**
     * 撤销
     */
    public void undo() {
        paintEngine.undoLast();
        invalidate();
    }

    /**
     * Each bitmap is recycled only when recycleBitmaps, copied from the last loaded
     * ImageEditResult, allows it. Nulling after recycling makes a second call a no-op for that
     * bitmap.
     */
    public void releaseBitmaps() {
        paintEngine.flushPending();
        if (this.recycleBitmaps && baseBitmap != null && !baseBitmap.isRecycled()) {
            baseBitmap.recycle();
            baseBitmap = null;
        }

        if (this.recycleBitmaps && maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
    }

    /**
     * Delegates to flushPending, the same call releaseBitmaps starts with, and then redraws.
     */
    public void redo() {
        paintEngine.flushPending();
        invalidate();
    }

    public void resetView() {
        paintEngine.resetEngine();
        refreshView();
    }

    /**
     * A null result does nothing. Decoding runs on a new thread: a live, unrecycled bitmap is
     * preferred over decoding the path with BitmapUtils2.decodeSampled. Fields are assigned on the
     * main thread, and a bitmap that could not be obtained keeps the field's previous value. The
     * engine and history listener are updated only when the bitmap chosen by blurOn exists. Text
     * recognition always runs on baseBitmap, even when the mask is shown.
     */
    public void loadImageAsync(ImageEditResult result, EditHistoryListener listener) {
        if (result != null) {
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    Bitmap base = null;
                    if (result.originalBitmap != null && !result.originalBitmap.isRecycled()) {
                        base = result.originalBitmap;
                    } else if (!TextUtils.isEmpty(result.originalPath)) {
                        base = BitmapUtils2.decodeSampled(result.originalPath, 1280);
                    }

                    Bitmap mask = null;
                    if (result.blurBitmap != null && !result.blurBitmap.isRecycled()) {
                        mask = result.blurBitmap;
                    } else if (!TextUtils.isEmpty(result.blurPath)) {
                        mask = BitmapUtils2.decodeSampled(result.blurPath, 1280);
                    }
                    final Bitmap decodedBase = base;
                    final Bitmap decodedMask = mask;

                    ApplicationUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            PaintPureView.this.recycleBitmaps = result.recycleBitmaps;
                            PaintPureView.this.useMaskBitmap = result.blurOn;
                            if (decodedBase != null) {
                                PaintPureView.this.baseBitmap = decodedBase;
                            }
                            if (decodedMask != null) {
                                PaintPureView.this.maskBitmap = decodedMask;
                            }
                            Bitmap bitmap = PaintPureView.this.useMaskBitmap ? maskBitmap : baseBitmap;
                            if (bitmap != null) {
                                PaintPureView.this.paintEngine.setBaseBitmap(bitmap);
                                PaintPureView.this.paintEngine.setHistoryListener(listener);
                                invalidate();
                                if (PaintPureView.this.baseBitmap != null) {
                                    runTextRecognition(PaintPureView.this.baseBitmap);
                                }
                            }
                        }
                    });
                }
            }.start();
        }
    }

    public interface ResultCallback {
        void onResult(EditResult result);
    }

    /**
     * Returns null when the engine reports no edits. Otherwise the content is rendered twice by
     * swapping the engine's base bitmap. With blur on, the masked render is made first, then the
     * plain one. Otherwise the plain render is made first, then the masked one only if maskBitmap
     * exists.
     */
    public EditResult buildResult() {
        if (!paintEngine.hasEdits()) {
            return null;
        }
        EditResult result = new EditResult();
        // The assignment both records the blur flag in the result and chooses the branch.
        if ((result.isBlurOn = this.useMaskBitmap)) {
            result.blurBitmap = renderBitmap();
            paintEngine.setBaseBitmap(baseBitmap);
            result.bitmap = renderBitmap();
        } else {
            result.bitmap = renderBitmap();
            if (maskBitmap != null) {
                paintEngine.setBaseBitmap(this.maskBitmap);
                result.blurBitmap = renderBitmap();
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Canvas canvas1 = canvas;
        drawContent(canvas1, true);
    }

    /**
     * The output size is the engine bounds after rotation and scale are undone. For example,
     * bounds of 200x100 at engine scale 2 and rotation 90 become 100x200 after rotation and 50x100
     * after scaling by 0.5. The canvas is then shifted so that rectangle's top-left is the origin
     * and scaled by the same factor before drawContent(false).
     */
    public Bitmap renderBitmap() {
        float scale = 1f / paintEngine.getScale();
        RectF rectF = new RectF(paintEngine.getBoundsRect());

        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(paintEngine.getRotation(), rectF.centerX(), rectF.centerY());
        rotateMatrix.mapRect(rectF);
        rotateMatrix.setScale(scale, scale, rectF.left, rectF.top);
        rotateMatrix.mapRect(rectF);

        Bitmap resultBitmap = Bitmap.createBitmap(Math.round(rectF.width()), Math.round(rectF.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.translate(-rectF.left, -rectF.top);
        canvas.scale(scale, scale, rectF.left, rectF.top);
        drawContent(canvas, false);

        return resultBitmap;
    }

    /**
     * The change is posted to the main thread. It calls the engine's setBitmap, not setBaseBitmap
     * as loadImageAsync and buildResult do.
     */
    public void setMaskVisible(final boolean visible) {
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                PaintPureView.this.useMaskBitmap = visible;
                PaintPureView.this.paintEngine.setBitmap(PaintPureView.this.useMaskBitmap ? maskBitmap : baseBitmap);
                invalidate();
            }
        });
    }

    public void applyEdits() {
        paintEngine.applyEdits();
        invalidate();
    }

    /**
     * Stops any pending auto-scroll so ScrollRunnable cannot run against released bitmaps, then
     * releases them.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(scrollRunnable);
        releaseBitmaps();
    }

    /**
     * Only ACTION_DOWN is checked, so interception is decided once at the start of each gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return isInterceptingTouch(ev) || super.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The engine is told the new size only when the bounds actually change, as width = right -
        // left and height = bottom - top.
        if (changed) {
            this.paintEngine.setSize(right - left, bottom - top);
        }
    }

    /**
     * A new touch cancels the pending auto-scroll, and lifting or cancelling schedules it 1200 ms
     * later. Every event, including these, is still handed to gestureHelper, whose result is
     * returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(scrollRunnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                postDelayed(scrollRunnable, 1200);
                break;
            default:
                break;
        }
        return gestureHelper.handleTouch(event);
    }

    /**
     * The mode is recorded, applied to both the engine and the pen, and the view is then
     * re-animated to the engine's target state.
     */
    public void setMode(PenMode mode) {
        this.previousMode = paintEngine.getPenMode();
        paintEngine.setPenMode(mode);
        // 笔刷
        penState.setPenMode(mode);
        // 重绘视图
        refreshView();
    }

    /**
     * Both the pen and the engine get the color, so the in-progress stroke and the engine's shapes
     * use the same value.
     */
    public void setPenColor(int color) {
        penState.setColor(color);
        paintEngine.setColor(color);
    }

    public void setBlurStrokeWidth(float strokeWidth) {
        this.gausStrokeWidth = strokeWidth;
        applyStrokeStyle(blackPaint, this.gausStrokeWidth);
        penState.setStrokeWidth(strokeWidth);
    }

    public PenMode getMode() {
        return paintEngine.getPenMode();
    }

    public void resetMode() {
        paintEngine.clearSelectionState();
        setMode(this.previousMode);
    }

    /**
     * Returns false without side effects while the zoom animation runs, so ScrollRunnable retries
     * later. Otherwise it starts the engine's scroll handling at the current position and
     * animates.
     */
    boolean tickAutoScroll() {
        if (isAnimating()) {
            return false;
        }
        paintEngine.beginScrolling(getScrollX(), getScrollY());
        refreshView();

        return true;
    }

    /**
     * The ViewState returned by commitState is not applied here. setMode(previousMode) already
     * calls refreshView, so the final refreshView starts the animation a second time.
     */
    public void cancelCurrent() {
        paintEngine.commitState(getScrollX(), getScrollY());

        setMode(this.previousMode);
        refreshView();
    }

    /**
     * Ignored while an animation is running. Otherwise it rotates by -90 degrees, and refreshView
     * animates to the new target.
     */
    public void rotateLeft() {
        if (!this.isAnimating()) {
            paintEngine.rotateBy(-90);
            refreshView();
        }
    }

    /**
     * Listeners are attached only when the animator is first created; later calls just replace the
     * start and end states and restart it. Each frame passes the fraction to the engine before
     * applying the interpolated ViewState. At the end, the committed state is applied only when
     * finishAnimation returns true.
     */
    private void animateTo(ViewState startState, ViewState endState) {
        if (this.zoomAnimator == null) {
            this.zoomAnimator = new FractionAnimator();
            this.zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    paintEngine.setAnimationFraction(animation.getAnimatedFraction());
                    applyViewState((ViewState) animation.getAnimatedValue());
                }
            });
            this.zoomAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    paintEngine.onAnimationStarted(zoomAnimator.getAnimationType());
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (paintEngine.finishAnimation(getScrollX(), getScrollY(),
                            zoomAnimator.getAnimationType())) {
                        applyViewState(paintEngine.commitState(getScrollX(), getScrollY()));
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    paintEngine.onAnimationCancelled(zoomAnimator.getAnimationType());
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // 空
                }
            });
        }
        this.zoomAnimator.setStates(startState, endState);
        this.zoomAnimator.start();
    }

    /**
     * 取消动画
     */
    private void cancelAnimation() {
        if (this.zoomAnimator != null) {
            this.zoomAnimator.cancel();
        }
    }

    // 文字识别：先中文，再默认（拉丁）识别
    private void runTextRecognition(Bitmap bitmap) {
        final long startTime = System.currentTimeMillis();
        InputImage image = InputImage.fromBitmap(bitmap, 0);
        // chinese
        ChineseTextRecognizerOptions chinese = new ChineseTextRecognizerOptions.Builder().build();
        TextRecognizer recognizerChinese = TextRecognition.getClient(chinese);
        Task<Text> taskChinese = recognizerChinese.process(image);
        taskChinese.addOnSuccessListener((result) -> onChineseTextSuccess(startTime, result)).addOnFailureListener((e) -> onChineseTextFailure(startTime, e));
        taskChinese.addOnCompleteListener((t) -> recognizerChinese.close());
        // default
        TextRecognizerOptions defaultOptions = TextRecognizerOptions.DEFAULT_OPTIONS;
        TextRecognizer recognizer = TextRecognition.getClient(defaultOptions);
        Task<Text> task = recognizer.process(image);
        task.addOnSuccessListener((result) -> onDefaultTextSuccess(startTime, result));
        task.addOnFailureListener((e) -> onDefaultTextFailure(startTime, e));
        task.addOnCompleteListener((t) -> recognizer.close());
    }

    // 应用缩放、旋转和滚动位置
    private void applyViewState(ViewState state) {
        paintEngine.setScaleState(state.scale);
        paintEngine.setRotationState(state.rotation);
        if (!this.scrollToIfChanged(Math.round(state.x), Math.round(state.y))) {
            invalidate();
        }
    }
}
