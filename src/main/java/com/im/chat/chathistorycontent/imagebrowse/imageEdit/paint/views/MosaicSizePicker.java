/*
 * Builds the bar in code as one horizontal row: undo button, a slider taking the remaining width,
 * and redo button. The slider's 0–100 steps map linearly onto the size, which is stored here and
 * sent to the callback only when the user drags; setDefaultSize changes it silently. Button taps
 * are forwarded to the callback when one is set. Both buttons start disabled and stay so until
 * setUndoEnabled or setRedoEnabled turns them on.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.im.R;
import com.lorrotor.utilities.BaseAndroidUtilities;

/**
 * Bar under the mosaic/paint canvas: undo, a brush-size slider and redo. The size runs from
 * MIN_SIZE to MAX_SIZE; undo and redo are greyed out while there is nothing to undo or redo.
 */
public class MosaicSizePicker extends LinearLayout {

    /** What the bar reports to its canvas. */
    public interface MosaicSizeCallback {
        void onUndo();

        default void onRedo() {
        }

        default void onClear() {
        }

        void onSizeChanged(float size);
    }

    private static final float MIN_SIZE = 0.1f;
    private static final float MAX_SIZE = 2.0f;
    private static final int STEPS = 100;

    private final ImageView undoButton;
    private final ImageView redoButton;
    private final SeekBar sizeBar;
    private MosaicSizeCallback callback;
    /**
     * Starts at 1.0, which the constructor clamps and pushes to the slider through setDefaultSize.
     */
    private float size = 1.0f;

    public MosaicSizePicker(Context context) {
        this(context, null);
    }

    public MosaicSizePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = BaseAndroidUtilities.dp(12.0f);

        undoButton = new ImageView(context);
        undoButton.setImageResource(R.drawable.undo);
        undoButton.setPadding(pad, pad, pad, pad);
        undoButton.setOnClickListener(v -> {
            // Taps made before setCallback are dropped.
            if (callback != null) callback.onUndo();
        });
        addView(undoButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        sizeBar = new SeekBar(context);
        sizeBar.setMax(STEPS);
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags count, so the setProgress call in setDefaultSize does not call
                // back.
                if (fromUser) {
                    // Progress 50 gives 0.1 + 1.9 × 50 / 100 = 1.05; 0 gives 0.1 and 100 gives
                    // 2.0.
                    size = MIN_SIZE + (MAX_SIZE - MIN_SIZE) * progress / STEPS;
                    if (callback != null) callback.onSizeChanged(size);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Zero width with weight 1 makes the slider fill the space between the two buttons.
        addView(sizeBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

        redoButton = new ImageView(context);
        redoButton.setImageResource(R.drawable.redo);
        redoButton.setPadding(pad, pad, pad, pad);
        redoButton.setOnClickListener(v -> {
            if (callback != null) callback.onRedo();
        });
        addView(redoButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // These run after all three views exist, since they use them.
        setUndoEnabled(false);
        setRedoEnabled(false);
        setDefaultSize(size);
    }

    public void setCallback(MosaicSizeCallback callback) {
        this.callback = callback;
    }

    /** Sets the slider without reporting a change. */
    public void setDefaultSize(float size) {
        // Out-of-range values are clamped, so 5.0 becomes 2.0.
        this.size = Math.max(MIN_SIZE, Math.min(MAX_SIZE, size));
        // Inverse of the slider mapping, rounded to a step: 1.0 gives 0.9 / 1.9 × 100 ≈ 47.4, so
        // progress 47. getSize still returns the exact 1.0 until the user drags.
        sizeBar.setProgress(Math.round((this.size - MIN_SIZE) / (MAX_SIZE - MIN_SIZE) * STEPS));
    }

    public float getSize() {
        return size;
    }

    public void setUndoEnabled(boolean enabled) {
        undoButton.setEnabled(enabled);
        // Disabled buttons are faded to 40% opacity and ignore clicks.
        undoButton.setAlpha(enabled ? 1.0f : 0.4f);
    }

    public void setRedoEnabled(boolean enabled) {
        redoButton.setEnabled(enabled);
        redoButton.setAlpha(enabled ? 1.0f : 0.4f);
    }
}
