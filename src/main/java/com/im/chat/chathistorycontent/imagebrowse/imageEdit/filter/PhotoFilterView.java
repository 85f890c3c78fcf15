/*
 * Shows a filtered preview of a bitmap in a TextureView, drawn by a GlRenderer that is created
 * once the surface exists. Four tools (brightness/highlights, contrast, saturation, warmth) are
 * chosen with buttons and all share one FilterPicker slider. Slider moves write the selected
 * tool's int field in the range -100..100. Each committed move is pushed onto an ImageEditHistory,
 * and replaying an entry restores the field and repositions the slider. The renderer is handed
 * this view, and the public getters turn the int fields into float factors. Measuring fits the
 * preview between the header and the bottom tools, pressing it shows the unfiltered image, and
 * getEditResult captures both bitmaps with the current filters.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageEdit.filter;

import imageedit.EditResult;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.im.R;
import com.im.chat.chathistorycontent.bean.BaseImageEditOperation;
import com.im.chat.chathistorycontent.imagebrowse.imageeditviews.ImageEditHeadView;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageEditHistory;
import com.im.chat.chathistorycontent.imagebrowse.util.Theme;
import com.im.chat.chatwindow.helper.LayoutParamsFactory;
import com.im.common.dialog.CommonDialog;
import com.im.common.view.tintview.TintSelectImageView;
import com.im.main.MyApplication;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class PhotoFilterView extends FrameLayout {

    /**
     * Starts INVISIBLE and only becomes visible through show2. layoutPreview rewrites its layout
     * params, and onTouchEvent uses those params as the hit box for press-to-compare.
     */
    private final TextureView textureView;
    /**
     * Index of the tool the slider currently edits. It decides which field onLocationChanged
     * writes and which name a committed operation records. It also indexes filterNames, so it must
     * stay within 0..3.
     */
    public volatile int selectedTool = TOOL_BRIGHTNESS;
    public static final int TOOL_BRIGHTNESS = 0;
    public static final int TOOL_CONTRAST = 1;
    public static final int TOOL_SATURATION = 2;
    public static final int TOOL_WARMTH = 3;
    /**
     * Created on the first available surface and set to null when the surface is destroyed or
     * release() runs.
     */
    GlRenderer renderer;
    FilterPicker filterPicker;
    /**
     * Only zero versus non-zero matters here, because the intensity getters turn any non-zero
     * value into 0.5.
     */
    public int tintHighlights;
    public int tintShadows;
    /**
     * Rotation in degrees. At 90 or 270 (mod 360), layoutPreview swaps the bitmap's width and
     * height when fitting the preview.
     */
    public int rotation;
    /**
     * Set only through setShowOriginal while the preview is pressed, and forced to false before
     * getEditResult captures.
     */
    public boolean showOriginal;

    /**
     * Holds FilterOperation entries. Its listener toggles the picker's undo/redo buttons and the
     * header's reset control.
     */
    private final ImageEditHistory<FilterOperation> editHistory;
    /**
     * Baseline for hasChanges. It stays null when no saved state was passed, and then all-zero
     * values count as unchanged.
     */
    private SavedFilterState savedState;

    private final ImageEditHeadView headView;
    /**
     * The bitmap the renderer draws first: the original when swapBitmaps is set, otherwise the
     * passed bitmap.
     */
    private final Bitmap sourceBitmap;
    private final TintSelectImageView brightnessButton;
    private final TintSelectImageView contrastButton;
    private final TintSelectImageView saturationButton;
    private final TintSelectImageView warmthButton;
    /**
     * Decides both which bitmap is rendered first and how the two captures are assigned in
     * getEditResult.
     */
    private final boolean swapBitmaps;
    private final Bitmap originalBitmap;
    private final Bitmap alternateBitmap;

    private final FrameLayout toolsView;

    private static final int toolsHeight = ApplicationUtil.getDimensionInt(R.dimen.dp_62);
    private static final int padding = BaseAndroidUtilities.dp(16.0f);

    /**
     * Keys stored in FilterOperation.mKey. Their order matches the TOOL_ constants, so
     * filterNames[selectedTool] names the active tool.
     */
    private static final String[] filterNames = { "Highlight", "Contrast", "Satutation", "Warth" };

    /**
     * Slider values in -100..100, with 0 as neutral. highlights is the value edited by the
     * brightness tool.
     */
    int contrast;
    int warmth;
    int saturation;
    int highlights;
    private float shadows;
    /**
     * Reverse lookup from a history key to its tool index, used by undo and redo to reselect the
     * tool an operation touched.
     */
    private static final Map<String, Integer> filterIndexes = new HashMap<>();
    static {
        filterIndexes.put(filterNames[0], TOOL_BRIGHTNESS);
        filterIndexes.put(filterNames[1], TOOL_CONTRAST);
        filterIndexes.put(filterNames[2], TOOL_SATURATION);
        filterIndexes.put(filterNames[3], TOOL_WARMTH);
    }

    /**
     * One committed slider move: mKey names the tool, preValue is the value before the move and
     * value the one after, both in -100..100.
     */
    public static class FilterOperation extends BaseImageEditOperation {
        public String mKey;
        public int preValue;
        public int value;
    }

    public PhotoFilterView(Context context, ImageEditHeadView editHeadView, Bitmap bitmap, Bitmap original, boolean swapBitmap, int orientation, SavedFilterState state) {
        super(context);
        // Restores the values of an earlier session. The state object is also kept as the baseline
        // for hasChanges.
        if (state != null) {
            contrast = state.contrast;
            warmth = state.warmth;
            saturation = state.saturation;
            highlights = state.highlights;
            tintHighlights = state.tintHighlights;
            shadows = state.shadows;
            tintShadows = state.tintShadows;
            savedState = state;
        }

        swapBitmaps = swapBitmap;
        originalBitmap = original;
        alternateBitmap = bitmap;
        headView = editHeadView;
        sourceBitmap = swapBitmaps ? originalBitmap : alternateBitmap;
        rotation = orientation;

        textureView = new TextureView(context);
        LayoutParams layoutParams = LayoutParamsFactory.createSizeWithGravity(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                Gravity.LEFT | Gravity.TOP
        );
        addView(textureView, layoutParams);
        textureView.setVisibility(View.INVISIBLE);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // A renderer is built only when none exists yet, so a repeated available callback
                // does not create a second one.
                if (renderer == null && surfaceTexture != null) {
                    renderer = new GlRenderer(surfaceTexture, sourceBitmap, PhotoFilterView.this);
                    renderer.setViewSize(width, height);
                    renderer.requestRender(true);
                }
            }


            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Returning true lets the TextureView release the SurfaceTexture itself after the
                // renderer has been released.
                if (renderer != null) {
                    renderer.release();
                    renderer = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
                // Passes the new surface size to the renderer and redraws at that size.
                if (renderer != null) {
                    renderer.setViewSize(i, i1);
                    renderer.requestRender(true);
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });

        toolsView = new FrameLayout(context);
        LayoutParams layoutParams2 = LayoutParamsFactory.createSizeWithGravity(
                LayoutParams.MATCH_PARENT,
                toolsHeight,
                Gravity.BOTTOM | Gravity.LEFT
        );
        addView(toolsView, layoutParams2);
        filterPicker = new FilterPicker(context, this);

        // The picker's redo callback routes to undo() and its undo callback to redo(). undo()
        // applies the new value of the entry from editHistory.redo(), and redo() applies the
        // previous value of the entry from editHistory.undo().
        filterPicker.setDelegate(new FilterPicker.FilterPickerDelegate() {

            @Override
            public void onRedo() {
                PhotoFilterView.this.undo();
            }
            @Override
            public void onUndo() {
                PhotoFilterView.this.redo();
            }

            @Override
            public void onTouchStart() {
            }

            @Override
            public void onTouchStop() {

            }

            @Override
            public void onLocationChanged(float progressf) {
                // slider position 0..1 maps to a filter value of -100..100
                int progress = Math.round(progressf * 200 - 100);
                progress = Math.round(progress);
                if (Math.abs(progress) <= 0.8f) {
                    progress = 0;
                }
                // Value of the active tool before this move, kept to detect when the value reaches
                // or crosses zero.
                int progressBak = 0;
                if (selectedTool == TOOL_BRIGHTNESS) {
                    progressBak = highlights;
                    highlights = progress;
                } else if (selectedTool == TOOL_CONTRAST) {
                    progressBak = contrast;
                    contrast = progress;
                } else if (selectedTool == TOOL_SATURATION) {
                    progressBak = saturation;
                    saturation = progress;
                } else if (selectedTool == TOOL_WARMTH) {
                    progressBak = warmth;
                    warmth = progress;
                }

                // Gives a haptic tick when the value lands on zero from non-zero, or jumps across
                // zero. For example, with highlights at 5, slider position 0.485 gives round(97 -
                // 100) = -3, a sign change, so the picker vibrates.
                if (progress == 0 && progressBak != 0 || progressBak > 0 && progress < 0 || progressBak < 0 && progress > 0) {
                    filterPicker.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                }
            }

            @Override
            public void onLocationCommitted(float prev, float now) {
                // Positions are mapped the same way as in onLocationChanged. For example, prev 0.5
                // and now 0.6 record preValue 0 and value 20 under the active tool's name.
                FilterOperation operation = new FilterOperation();
                operation.mKey = filterNames[selectedTool];
                operation.preValue = Math.round(prev * 200 - 100);
                operation.value = Math.round(now * 200 - 100);
                editHistory.addOperation(operation);
            }
        });
        addView(filterPicker);

        // Undo availability also shows or hides the header's reset control, so reset is offered
        // only while there is something to undo.
        editHistory = new ImageEditHistory<>(new ImageEditHistory.HistoryListener() {
            @Override
            public void onRedoDisabled() {
                filterPicker.setRedoEnabled(false);
            }

            @Override
            public void onUndoDisabled() {
                filterPicker.setUndoEnabled(false);
                editHeadView.setResetVisibility(GONE);
            }

            @Override
            public void onRedoEnabled() {
                filterPicker.setRedoEnabled(true);
            }

            @Override
            public void onUndoEnabled() {
                filterPicker.setUndoEnabled(true);
                editHeadView.setResetVisibility(VISIBLE);
            }
        });

        // Row of the four tool buttons, centered along the bottom of toolsView. Each button's
        // click goes through selectTool.
        LinearLayout buttonsView = new LinearLayout(context);
        LayoutParams layoutParams3 = LayoutParamsFactory.createSizeGravityWithMargins(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                0, 0, 0, 35
        );
        toolsView.addView(buttonsView, layoutParams3);

        brightnessButton = new TintSelectImageView(context);
        brightnessButton.setScaleType(ImageView.ScaleType.CENTER);
        brightnessButton.setImageResource(R.drawable.brightness);
        brightnessButton.setBackground(Theme.createDefaultRipple(0x40ffffff));
        buttonsView.addView(brightnessButton, LayoutParamsFactory.createLinearSize(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        ));
        brightnessButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTool(TOOL_BRIGHTNESS);
            }
        });

        contrastButton = new TintSelectImageView(context);
        contrastButton.setScaleType(ImageView.ScaleType.CENTER);
        contrastButton.setImageResource(R.drawable.contrast);
        contrastButton.setBackground(Theme.createDefaultRipple(0x40ffffff));
        buttonsView.addView(contrastButton, LayoutParamsFactory.createLinearSizeWithMargins(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                46, 0, 0, 0
        ));
        contrastButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTool(TOOL_CONTRAST);
            }
        });

        saturationButton = new TintSelectImageView(context);
        saturationButton.setScaleType(ImageView.ScaleType.CENTER);
        saturationButton.setImageResource(R.drawable.saturation);
        saturationButton.setBackground(Theme.createDefaultRipple(0x40ffffff));
        buttonsView.addView(saturationButton, LayoutParamsFactory.createLinearSizeWithMargins(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                46, 0, 0, 0
        ));
        saturationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTool(TOOL_SATURATION);
            }
        });

        warmthButton = new TintSelectImageView(context);
        warmthButton.setScaleType(ImageView.ScaleType.CENTER);
        warmthButton.setImageResource(R.drawable.colortemperature);
        warmthButton.setBackground(Theme.createDefaultRipple(0x40ffffff));
        buttonsView.addView(warmthButton, LayoutParamsFactory.createLinearSizeWithMargins(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                46, 0, 0, 0
        ));
        warmthButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTool(TOOL_WARMTH);
            }
        });

    }

    /**
     * Returns the active tool's raw value in -100..100, or 0 when selectedTool is none of the four
     * tools.
     */
    private float getCurrentValue() {
        int value;
        switch (selectedTool) {
            case TOOL_BRIGHTNESS:
                value = highlights;
                return value;
            case TOOL_CONTRAST:
                value = contrast;
                return value;
            case TOOL_SATURATION:
                value = saturation;
                return value;
            case TOOL_WARMTH:
                value = warmth;
                return value;
        }
        return 0;
    }

    /**
     * Takes the operation editHistory.redo() returns and writes its new value. It then reselects
     * that tool, which places the slider from the stored field, and redraws. A null operation
     * changes nothing.
     */
    private void undo() {
        FilterOperation lastOperation = editHistory.redo();
        if (lastOperation != null) {
            String key = lastOperation.mKey;
            setFilterValue(key, lastOperation.value);
            // Keys always come from filterNames[selectedTool] when operations are built, so this
            // lookup finds a tool index.
            selectTool(filterIndexes.get(key));
            renderer.requestRender(false);
        }
    }

    /**
     * Counterpart of undo(): takes the operation editHistory.undo() returns, restores its
     * preValue, then reselects its tool and redraws.
     */
    private void redo() {
        FilterOperation operation = editHistory.undo();
        if (operation != null) {
            String key = operation.mKey;
            int value = operation.preValue;  // 需要撤销到之前的值
            setFilterValue(key, value);
            selectTool(filterIndexes.get(key));
            renderer.requestRender(false);
        }
    }

    /**
     * Maps contrast -100..100 to a factor of 0.7..1.3. For example, contrast 50 gives 1 + 0.5 *
     * 0.3 = 1.15.
     */
    public float getContrastValue() {
        float value = 1.0f + (float) contrast / 100.0f * 0.3f;
        return value;
    }

    /**
     * Warmth as -1..1; for example, 25 gives 0.25.
     */
    public float getWarmthValue() {
        return warmth / 100.0f;
    }

    /**
     * Maps highlights -100..100 to 0.25..1.75. For example, -40 gives (100 - 30) / 100 = 0.7.
     */
    public float getHighlightsValue() {
        return (100.0f + highlights * 0.75f) / 100.0f;
    }

    /**
     * Same shape with a 0.55 slope; for example, shadows 20 gives 1.11. No tool edits shadows, so
     * its value only comes from a saved state.
     */
    public float getShadowsValue() {
        return (100.0f + shadows * 0.55f) / 100.0f;
    }

    /**
     * Maps saturation -100..100 to 0..2.05. Negative values scale linearly down to 0, and positive
     * values get a 5% boost. For example, 100 gives 1 + 1.05 = 2.05, and -50 gives 0.5.
     */
    public float getSaturationValue() {
        float value = saturation / 100.0f;
        if (value > 0) {
            value *= 1.05f;
        }
        return 1.0f + value;
    }

    public float getTintHighlightsIntensityValue() {
        return tintHighlights == 0 ? 0.0f : 0.50f;
    }

    public float getTintShadowsIntensityValue() {
        return tintShadows == 0 ? 0.0f : 0.50f;
    }

    /**
     * Builds a new snapshot of the current values on each call, in the form the constructor
     * accepts to restore a later view.
     */
    public SavedFilterState getSavedFilterState() {
        SavedFilterState state = new SavedFilterState();
        state.contrast = contrast;
        state.warmth = warmth;
        state.saturation = saturation;
        state.highlights = highlights;
        state.tintHighlights = tintHighlights;
        state.shadows = shadows;
        state.tintShadows = tintShadows;
        return state;
    }

    public FrameLayout getToolsView() {
        return toolsView;
    }

    /**
     * Writes the value of the tool whose name matches key (ignoring case) and passes a position to
     * the picker; unknown keys change nothing. Both callers follow this with selectTool, which
     * sets the slider position again from the stored field.
     */
    private void setFilterValue(String key, int progress) {
        if (filterNames[0].equalsIgnoreCase(key)) {
            highlights = progress;
            filterPicker.setLocation((progress + 100) / 200);
        }else if (filterNames[1].equalsIgnoreCase(key)) {
            contrast = progress;
            filterPicker.setLocation((progress + 100) / 200);
        } else if (filterNames[2].equalsIgnoreCase(key)) {
            saturation = progress;
            filterPicker.setLocation((progress + 100) / 200);
        } else if (filterNames[3].equalsIgnoreCase(key)) {
            warmth = progress;
            filterPicker.setLocation((progress + 100) / 200);
        }
    }
    /**
     * Ignores indexes outside 0..3. Otherwise it marks exactly one button selected and places the
     * slider at (value + 100) / 200; for example, contrast 40 gives 0.7.
     */
    private void selectTool(int tool) {
        if (tool < 0 || tool > 3) {
            return;
        }
        selectedTool = tool;
        switch (tool) {
            case TOOL_BRIGHTNESS:
                brightnessButton.setSelected(true);
                contrastButton.setSelected(false);
                saturationButton.setSelected(false);
                warmthButton.setSelected(false);
                filterPicker.setLocation((highlights + 100) / 200.0f);
                break;
            case TOOL_CONTRAST:
                contrastButton.setSelected(true);
                brightnessButton.setSelected(false);
                saturationButton.setSelected(false);
                warmthButton.setSelected(false);
                filterPicker.setLocation((contrast + 100) / 200.0f);
                break;
            case TOOL_SATURATION:
                brightnessButton.setSelected(false);
                contrastButton.setSelected(false);
                saturationButton.setSelected(true);
                warmthButton.setSelected(false);
                filterPicker.setLocation((saturation + 100) / 200.0f);
                break;
            case TOOL_WARMTH:
                brightnessButton.setSelected(false);
                contrastButton.setSelected(false);
                saturationButton.setSelected(false);
                warmthButton.setSelected(true);
                filterPicker.setLocation((warmth + 100) / 200.0f);
                break;
        }
    }

    /**
     * Redraws only on an actual change, so repeated down events inside the preview trigger no
     * extra renders.
     */
    private void setShowOriginal(boolean value) {
        if (showOriginal == value) {
            return;
        }
        showOriginal = value;
        if (renderer != null) {
           renderer.requestRender(false);
        }
    }

    /**
     * Makes the preview visible and starts on the brightness tool, which also moves the slider to
     * match highlights.
     */
    public void show2() {
        textureView.setVisibility(View.VISIBLE);
        selectTool(TOOL_BRIGHTNESS);
    }

    /**
     * Fits the rotated bitmap into the height left after removing the header, status bar,
     * navigation bar inset, tools height and padding above and below, then centers it. Example:
     * width 1080, remaining height 1500 and a 2000x1000 bitmap at rotation 0 give ratioW 0.54 <
     * ratioH 1.5. The preview is then 1080x540, with leftMargin 0 and topMargin topOffset +
     * padding + 480.
     */
    private void layoutPreview(int width, int height) {
        if (sourceBitmap == null) {
            return;
        }
        int topOffset = headView.getHeight();
        height -= topOffset + StatusBarUtil.getStatusBarHeight(MyApplication.getInstance4());
        int screenBottomOffset = 0;
        // The navigation bar inset is read only when the context is an Activity; otherwise nothing
        // is subtracted for it.
        if (getContext() instanceof Activity) {
            Activity act = (Activity) getContext();
            View decorView = act.getWindow().getDecorView();
            final View content = decorView.findViewById(android.R.id.content);
            WindowInsetsCompat compat = ViewCompat.getRootWindowInsets(content);
            screenBottomOffset = compat.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        }
        height -= screenBottomOffset;

        height -= toolsHeight + padding * 2;

        // A quarter turn swaps the bitmap's sides, so the fit uses the proportions that are
        // actually displayed.
        float bitmapWidth = (this.rotation % 360 == 90 || this.rotation % 360 == 270) ? sourceBitmap.getHeight() : sourceBitmap.getWidth();
        float bitmapHeight = (this.rotation % 360 == 90 || this.rotation % 360 == 270) ? sourceBitmap.getWidth() : sourceBitmap.getHeight();

        float ratioW = (float) width / bitmapWidth;
        float ratioH = (float) height / bitmapHeight;

        float newWidth;
        float newHeight;
        // Whichever axis needs the smaller scale limits the fit. The other side is scaled by that
        // ratio and rounded up.
        if (ratioW > ratioH) {
            newWidth = (int) Math.ceil(bitmapWidth * ratioH);
            newHeight = height;
        } else {
            newWidth = width;
            newHeight = (int) Math.ceil(bitmapHeight * ratioW);
        }
        LayoutParams layoutParams = (LayoutParams) textureView.getLayoutParams();
        layoutParams.leftMargin = (int) Math.ceil((width - newWidth) / 2.0f);
        layoutParams.topMargin = (int) (topOffset + padding + (height - newHeight) / 2.0f);
        layoutParams.width = (int) newWidth;
        layoutParams.height = (int) newHeight;
        // The renderer is told the fitted size, not the full view size, so it draws at the
        // preview's own dimensions.
        if (renderer != null) {
            renderer.setViewSize((int) newWidth, (int) newHeight);
            renderer.requestRender(true);
        }
    }

    public static class SavedFilterState {
        public int contrast;
        public int warmth;
        public int saturation;
        public int highlights;
        public int tintHighlights;
        private float shadows;
        public int tintShadows;
    }

    /**
     * Compares all seven values against the saved baseline, or against zero when none was given;
     * any difference counts as a change.
     */
    public boolean hasChanges() {
        if (savedState != null) {
            return contrast != savedState.contrast || highlights != savedState.highlights
                    || warmth != savedState.warmth || saturation != savedState.saturation
                    || shadows!= savedState.shadows || tintShadows != savedState.tintShadows
                    || tintHighlights != savedState.tintHighlights;
        } else {
            return contrast != 0 || highlights != 0 || warmth != 0
                    || saturation != 0 || shadows!= 0.0f || tintShadows != 0
                    || tintHighlights != 0;
        }
    }

    /**
     * Returns true when a confirmation dialog was shown, and then runnable runs only after OK.
     * Returns false without running it when nothing changed, leaving the caller to continue.
     */
    public boolean confirmDiscard(Runnable runnable) {
        if (hasChanges()) {
            new CommonDialog.Builder(getContext())
                    .setMessageRes(R.string.image_edit_discard_changes)
                    .setRightButtonAction(R.string.ok, (dialog, which) -> {
                        discardChanges(runnable, dialog, which);
                    })
                    .setLeftButtonRes(R.string.cancel, PhotoFilterView::ignoreDialogClick)
                    .build()
                    .show();
            return true;
        }
        return false;
    }

    /**
     * Clears the history before running the callback; the filter fields themselves keep their
     * values.
     */
    private void discardChanges(Runnable runnable, DialogInterface dialog, int which) {
        editHistory.reset();
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Cancel handler that does nothing itself.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {

    }

    /**
     * Captures the current frame with filters, then switches the renderer's source to the other
     * bitmap and captures again, so both outputs share the same filter values. With swapBitmaps,
     * the second capture goes to result.bitmap and the first to secondBitmap; otherwise the order
     * is reversed. Any exception is logged, and a partly filled result is returned.
     */
    public EditResult getEditResult() {
        // Cleared so the captures include the filters instead of the unfiltered view shown while
        // pressing.
        this.showOriginal = false;
        EditResult result = new EditResult();
        result.swapped = this.swapBitmaps;
        try {
            this.renderer.requestRender(false);
            Bitmap originResult = null;
            Bitmap filterResult  = renderer != null ? renderer.captureBitmap() : null;
            // The second capture happens only when originalBitmap exists and is not recycled;
            // otherwise originResult stays null.
            if (originalBitmap != null && !originalBitmap.isRecycled()) {
                // Hidden because the renderer is about to draw the other bitmap.
                this.textureView.setVisibility(View.INVISIBLE);
                // 需要重新处理original像素，得到它的filter结果
                if (this.swapBitmaps) {
                    renderer.setSourceBitmap(alternateBitmap);
                } else {
                    renderer.setSourceBitmap(originalBitmap);
                }
                if (renderer != null) {
                    originResult = renderer.captureBitmap();
                }
            }
            if (this.swapBitmaps) {
                result.bitmap = originResult;
                result.secondBitmap = filterResult;
            } else {
                result.bitmap = filterResult;
                result.secondBitmap = originResult;
            }
        }catch (Exception e) {
            LogUtils.logException(e);
        }
        return result;
    }

    /**
     * Returns the four slider values to 0 and centers the slider, since position 0.5 maps to 0.
     * Tints and shadows keep their values.
     */
    public void reset() {
        editHistory.reset();
        contrast = warmth = saturation = highlights = 0;
        filterPicker.setLocation(0.5f);
        renderer.requestRender(true);

    }

    /**
     * Frees the renderer and hides the preview. A later surface-available callback would build a
     * new renderer.
     */
    public void release() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        textureView.setVisibility(View.GONE);
    }

    /**
     * layoutPreview runs before super.onMeasure, so the updated texture params are measured in the
     * same pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        layoutPreview(w, h);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    // pressing on the preview shows the unfiltered image until released
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A press that starts inside the preview's rectangle shows the original. A release or
        // cancel anywhere restores the filtered view.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                || ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            LayoutParams layoutParams = (LayoutParams) textureView.getLayoutParams();
            if (layoutParams != null) {
                if (ev.getX() >= layoutParams.leftMargin
                        && ev.getY() >= layoutParams.topMargin
                        && ev.getX() <= layoutParams.leftMargin + layoutParams.width
                        && ev.getY() <= layoutParams.topMargin + layoutParams.height) {
                    setShowOriginal(true);
                }
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                || ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            setShowOriginal(false);
        }
        // Always consumes the event, so later moves and the release keep reaching this view.
        return true;
    }
}
