/*
 * Builds a full-screen mosaic editor: a fit-centred image above a 56 dp bar with Cancel and OK
 * buttons. setImageFile makes mutable copies of the photo and of its optional blurred copy, plus a
 * fully blocked version of each. Each touch event copies a brush-sized square from the blocked
 * versions into the copies at the same pixels, so both copies change together. apply hands the
 * copies to ImageEditHelper on a new thread and reports to the delegate from that thread.
 */
package com.im.chat.chathistorycontent.imagebrowse.imagemosaic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageEditHelper;
import com.im.chat.chatwindow.widgets.BaseLayout;

import imageedit.EditResult;

/**
 * Mosaic editor over a photo. Dragging a finger turns the touched squares into coarse blocks, on
 * the photo and on its face-blurred copy alike. Apply saves the edited bitmaps and hands them
 * back; Cancel or back leaves the photo as it was.
 */
public class MosaicRootView extends FrameLayout {

    /**
     * onApplied arrives on the worker thread that apply starts. onCancelled comes from Cancel,
     * from handleBackPress, and from apply when there is nothing to save.
     */
    public interface MosaicEditCallback {
        void onApplied(EditResult result);

        void onCancelled();
    }

    private final ImageView imageView;
    private MosaicEditCallback delegate;
    /**
     * The input as given. Its isBlurOn picks which copy is shown, and its path and bitmap are
     * carried into the result.
     */
    private EditResult source;
    /**
     * This and editedBlurBitmap are the mutable bitmaps the brush paints into; they, not the input
     * bitmaps, are shown and handed back.
     */
    private Bitmap editedBitmap;
    private Bitmap editedBlurBitmap;
    /**
     * This and blurBlocksBitmap are made once per setImageFile and have the input's size, so a
     * painted square always lines up with the same block grid.
     */
    private Bitmap blocksBitmap;
    private Bitmap blurBlocksBitmap;
    private int brushSize;
    /**
     * Set when apply starts and not cleared here, so later touches and OK presses are ignored.
     */
    private boolean applying;

    public MosaicRootView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The margin equals the bar height, so the buttons never cover the picture.
        imageParams.bottomMargin = BaseLayout.getDp56();
        addView(imageView, imageParams);
        imageView.setOnTouchListener(this::onPaintTouch);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.addView(createButton(context, R.string.cancel, v -> handleBackPress()),
                new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        bar.addView(createButton(context, R.string.ok, v -> apply()),
                new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, BaseLayout.getDp56(), Gravity.BOTTOM));
    }

    private static TextView createButton(Context context, int textRes, OnClickListener listener) {
        TextView button = new TextView(context);
        button.setText(textRes);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(listener);
        return button;
    }

    public void setDelegate(MosaicEditCallback delegate) {
        this.delegate = delegate;
    }

    /**
     * Takes the photo (path, bitmap) and its blurred copy (blurBitmap, blurFilePath, isBlurOn) to
     * edit. The view shows the blurred copy while the blur is on.
     */
    public void setImageFile(EditResult input) {
        source = input;
        // Returns before any copy is made. Source is still replaced.
        if (input == null || input.bitmap == null || input.bitmap.isRecycled()) {
            return;
        }
        // The copy is mutable because a Canvas can only draw into a mutable bitmap.
        editedBitmap = input.bitmap.copy(Bitmap.Config.ARGB_8888, true);
        blocksBitmap = toBlocks(input.bitmap);
        // The blurred copy is optional. Without it, only the photo is painted.
        if (input.blurBitmap != null && !input.blurBitmap.isRecycled()) {
            editedBlurBitmap = input.blurBitmap.copy(Bitmap.Config.ARGB_8888, true);
            blurBlocksBitmap = toBlocks(input.blurBitmap);
        }
        // A twelfth of the shorter side, but at least 24 px: a 1080×1920 photo gets 90, a 200×200
        // one gets 24.
        brushSize = Math.max(24, Math.min(editedBitmap.getWidth(), editedBitmap.getHeight()) / 12);
        imageView.setImageBitmap(shownBitmap());
    }

    public void handleBackPress() {
        if (delegate != null) {
            delegate.onCancelled();
        }
    }

    private Bitmap shownBitmap() {
        // The blurred copy is shown only when the input asks for blur and a copy was actually
        // made.
        return source != null && source.isBlurOn && editedBlurBitmap != null ? editedBlurBitmap : editedBitmap;
    }

    /**
     * The whole image in blocks of about a fortieth of its shorter side.
     */
    private static Bitmap toBlocks(Bitmap bitmap) {
        // For 1080×1920 the block is 27 (1080 / 40), so the photo shrinks to 40×71. It is then
        // stretched back without filtering, which yields hard-edged squares of about 27 px.
        int block = Math.max(8, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 40);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / block),
                Math.max(1, bitmap.getHeight() / block), false);
        Bitmap blocks = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), false);
        // createScaledBitmap can return its input when the sizes already match, so the small
        // bitmap is recycled only when it is a separate object.
        if (small != blocks) {
            small.recycle();
        }
        return blocks;
    }

    @SuppressLint("ClickableViewAccessibility")
    private boolean onPaintTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed before an image is set or once saving has
        // begun.
        if (editedBitmap == null || applying) {
            return false;
        }
        Matrix inverse = new Matrix();
        // The inverted image matrix maps a touch from view space into bitmap pixels. If the matrix
        // cannot be inverted, the event is consumed but nothing is painted.
        if (!imageView.getImageMatrix().invert(inverse)) {
            return true;
        }
        // The image matrix is relative to the padded content area, so the padding is taken off
        // first.
        float[] point = {event.getX() - imageView.getPaddingLeft(), event.getY() - imageView.getPaddingTop()};
        inverse.mapPoints(point);
        int x = (int) point[0];
        int y = (int) point[1];
        // A square centred on the touch: brush 90 at (500, 300) covers x 455..545 and y 255..345.
        Rect area = new Rect(x - brushSize / 2, y - brushSize / 2, x + brushSize / 2, y + brushSize / 2);
        // intersect clips the square to the bitmap. It returns false when the square lies wholly
        // outside, such as a touch on the black margin.
        if (area.intersect(0, 0, editedBitmap.getWidth(), editedBitmap.getHeight())) {
            // The same rect serves as source and destination because the blocked bitmap has the
            // edited bitmap's size, so the square is copied in place.
            new Canvas(editedBitmap).drawBitmap(blocksBitmap, area, area, null);
            if (editedBlurBitmap != null && blurBlocksBitmap != null) {
                new Canvas(editedBlurBitmap).drawBitmap(blurBlocksBitmap, area, area, null);
            }
            // The bitmap changed in place, so the view has to be redrawn explicitly.
            imageView.invalidate();
        }
        return true;
    }

    /**
     * Saves on a worker thread and reports from there: bitmap and bitmapPath hold the edited photo,
     * secondBitmap and blurFilePath its edited blurred copy.
     */
    private void apply() {
        if (applying) {
            return;
        }
        // With nothing loaded, OK behaves like Cancel.
        if (source == null || editedBitmap == null) {
            handleBackPress();
            return;
        }
        final EditResult result = new EditResult();
        result.path = source.path;
        result.bitmap = editedBitmap;
        result.blurBitmap = editedBlurBitmap;
        result.isBlurOn = source.isBlurOn;
        // oriBitmap keeps the untouched input bitmap beside the edited one.
        result.oriBitmap = source.bitmap;
        result.oriFilePath = source.path;
        // The flag is set before the thread starts, so a second OK press during saving does
        // nothing.
        applying = true;
        new Thread(() -> {
            // The format argument follows ImageEditHelper.isPngFile on the source path.
            ImageEditHelper.saveResultBitmaps(result, ImageEditHelper.isPngFile(source.path));
            // Copies blurBitmap and blurBitmapPath, as they stand after the save, into
            // secondBitmap and blurFilePath.
            result.secondBitmap = result.blurBitmap;
            result.blurFilePath = result.blurBitmapPath;
            // The delegate is called on the worker thread, so it must switch threads before
            // touching views.
            if (delegate != null) {
                delegate.onApplied(result);
            }
        }).start();
    }
}
