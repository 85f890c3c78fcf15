/*
 * Builds one horizontal row: a round dot for each entry of COLORS, sharing the width equally, then
 * settings, undo and redo buttons of fixed size. Tapping a dot replaces the Swatch with that
 * colour, colorLocation 1.0 and the previous brush size, wrapped in began, changed and finished
 * delegate calls. Undo and redo start disabled and dimmed, and the owner enables them.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.Swatch;
import com.lorrotor.utilities.BaseAndroidUtilities;

/**
 * The paint colour row: a dot per colour, then settings, undo and redo buttons. Reports the chosen
 * colour as a Swatch.
 */
public class ColorPicker extends LinearLayout {

    /**
     * Hears colour picks and the button presses.
     */
    public interface Delegate {
        void onRedoPressed();

        void onUndoPressed();

        void onBeganColorPicking();

        void onColorValueChanged();

        void onFinishedColorPicking();

        void onSettingsPressed();
    }

    /**
     * The starting swatch uses index 2.
     */
    private static final int[] COLORS = {0xffffffff, 0xff000000, 0xffea2739, 0xfff8c932, 0xff2ecc5c, 0xff2b95f0, 0xff9b44d8};

    private Delegate delegate;
    /**
     * Initial swatch: COLORS[2] with brush size 0.27.
     */
    private Swatch swatch = new Swatch(COLORS[2], 1.0F, 0.27F);
    private final ImageView undoButton;
    private final ImageView redoButton;
    private int backgroundBottom;

    public ColorPicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = BaseAndroidUtilities.dp(24);
        for (final int color : COLORS) {
            View dot = new View(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(color);
            shape.setStroke(BaseAndroidUtilities.dp(2), Color.WHITE);
            dot.setBackground(shape);
            dot.setOnClickListener(v -> {
                if (delegate != null) {
                    delegate.onBeganColorPicking();
                }
                // A new object is made on each pick, so a Swatch taken earlier from getSwatch
                // keeps its old colour.
                swatch = new Swatch(color, 1.0F, swatch.brushSize);
                if (delegate != null) {
                    delegate.onColorValueChanged();
                    delegate.onFinishedColorPicking();
                }
            });
            // Width 0 with weight 1 makes the dots share equally the space left after the fixed
            // 44dp buttons.
            LayoutParams params = new LayoutParams(0, size, 1.0F);
            params.leftMargin = params.rightMargin = BaseAndroidUtilities.dp(4);
            addView(dot, params);
        }
        ImageView settingsButton = addButton(context, R.drawable.ic_ab_done);
        settingsButton.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.onSettingsPressed();
            }
        });
        undoButton = addButton(context, R.drawable.ic_ab_done);
        undoButton.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.onUndoPressed();
            }
        });
        redoButton = addButton(context, R.drawable.ic_ab_done);
        redoButton.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.onRedoPressed();
            }
        });
        // Both buttons start disabled and dimmed until the owner turns them on.
        setUndoEnabled(false);
        setRedoEnabled(false);
    }

    private ImageView addButton(Context context, int icon) {
        ImageView button = new ImageView(context);
        button.setImageResource(icon);
        button.setScaleType(ImageView.ScaleType.CENTER);
        addView(button, new LayoutParams(BaseAndroidUtilities.dp(44), BaseAndroidUtilities.dp(44)));
        return button;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public Swatch getSwatch() {
        return swatch;
    }

    /**
     * Replaces the swatch without calling the delegate.
     */
    public void setSwatch(Swatch swatch) {
        this.swatch = swatch;
    }

    public void setUndoEnabled(boolean enabled) {
        undoButton.setEnabled(enabled);
        // Disabled buttons are shown at 30% opacity.
        undoButton.setAlpha(enabled ? 1.0F : 0.3F);
    }

    public void setRedoEnabled(boolean enabled) {
        redoButton.setEnabled(enabled);
        redoButton.setAlpha(enabled ? 1.0F : 0.3F);
    }

    /**
     * Where the tool row starts, in the parent's coordinates; the row is kept above it.
     */
    public void setBackgroundBottom(int bottom) {
        // The offset is recomputed only when the value changes.
        if (backgroundBottom != bottom) {
            backgroundBottom = bottom;
            // Moves the row up just enough that its bottom stays at or above bottom, and never
            // moves it down. Example: getBottom 1800 and bottom 1700 give -100; bottom 1900 gives
            // 0.
            setTranslationY(Math.min(0, bottom - getBottom()));
        }
    }
}
