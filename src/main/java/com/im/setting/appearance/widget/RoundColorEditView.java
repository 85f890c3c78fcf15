/*
 * Hex color field that keeps its text as "#RRGGBB" and shows the current color as an oval drawable
 * on the left, with an optional close icon on the right that hides the view when touched. An input
 * filter keeps only hex digits and '#' and uppercases them; the text watcher forces a single
 * leading '#'; once seven characters are present the text is parsed and the listener notified.
 * Typed and programmatic changes both go through updateColor, which does nothing when the color is
 * unchanged, so feedback between the two stops there.
 */
package com.im.setting.appearance.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.common.ktx.ColorHexFormatter;

/**
 * 十六进制颜色输入框，左侧显示圆形颜色预览
 */
public class RoundColorEditView extends AppCompatEditText {

    /**
     * '#' plus six hex digits; used both by the length filter and as the trigger for parsing in
     * afterTextChanged.
     */
    private final short maxLength = 7;
    /**
     * Initial color shown until setColor or typed input replaces it.
     */
    private int color = 0xff0000ff;

    private GradientDrawable colorDrawable;

    /**
     * Recomputed on each ACTION_UP by the touch listener, so a value set from outside lasts only
     * until the next touch ends.
     */
    public boolean disableSoftInput = false;

    private OnColorChangedListener colorChangedListener;
    private OnVisibilityChangedListener visibilityChangedListener;

    @SuppressLint("ClickableViewAccessibility")
    public RoundColorEditView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Keeps 0-9, a-f, A-F and '#', dropping everything else and uppercasing; e.g. pasting
        // "1a-zB" inserts "1AB". Empty sources, as in deletions, pass through unchanged.
        setFilters((new InputFilter[]{new InputFilter.LengthFilter(maxLength), (InputFilter) (source, start, end, dest, dstart, dend) -> {
            if (source.length() <= 0) {
                return source;
            }
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < source.length(); i++) {
                char c = source.charAt(i);
                if (c >= 0x30 && c <= 0x39
                        || c >= 0x61 && c <= 0x66
                        || c >= 0x41 && c <= 0x46
                        || c == '#'
                ) {
                    stringBuilder.append(c);
                }
            }
            return stringBuilder.toString().toUpperCase();
        }}));
        setText(ColorHexFormatter.toHexString(color));
        setTextColor(getResources().getColor(R.color.title_font_main));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_15));
        setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setBackgroundResource(R.drawable.round_color_editview_bg);
        setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.dp_3));
        setDrawables(false);
        addTextChangedListener(new HexTextWatcher());
        // A touch whose raw X is within the close icon's width of the view's right edge hides the
        // view and consumes the event.
        setOnTouchListener((v, event) -> {
            Drawable drawableRight = getCompoundDrawables()[2];
            if (drawableRight != null && event.getRawX() >= getRight() - drawableRight.getBounds().width()) {
                setVisibility(GONE);
                return true;
            }
            // While the field is unfocused, the touch is replayed with input type TYPE_NULL so no
            // soft keyboard opens, then the type is restored and the cursor moved to the end.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                disableSoftInput = !hasFocus();
            }
            if (disableSoftInput) {
                int type = getInputType();
                setInputType(InputType.TYPE_NULL);
                onTouchEvent(event);
                setInputType(type);
                if (getText() != null) {
                    setSelection(getText().length());
                }
                return true;
            }
            return false;
        });
    }

    /**
     * The oval preview is created once at a dp_27 square and reused; the close icon is loaded anew
     * each time it is requested.
     */
    private void setDrawables(boolean showClose) {
        if (colorDrawable == null) {
            int radius = getResources().getDimensionPixelOffset(R.dimen.dp_27);
            colorDrawable = new GradientDrawable();
            colorDrawable.setBounds(0, 0, radius, radius);
            colorDrawable.setColor(color);
            colorDrawable.setShape(GradientDrawable.OVAL);
        }
        final Drawable close;
        if (showClose) {
            close = ResourcesCompat.getDrawable(getResources(), R.drawable.cancel_download_version, null);
            int closeSize = getResources().getDimensionPixelOffset(R.dimen.dp_17);
            if (close != null) {
                close.setBounds(0, 0, closeSize, closeSize);
            }
        } else {
            close = null;
        }
        setCompoundDrawables(colorDrawable, null, close, null);
    }

    /**
     * Typed input passes changeText false so the text being edited is not rewritten; programmatic
     * calls rewrite it and put the cursor at the end.
     */
    public void updateColor(int color, boolean changeText) {
        if (this.color != color) {
            this.color = color;
            if (changeText) {
                String hexString = ColorHexFormatter.toHexString(color);
                setText(hexString);
                setSelection(hexString.length());
            }
            if (colorDrawable != null) {
                colorDrawable.setColor(color);
            }
        }
    }

    public int getColor() {
        return color;
    }

    public void showDrawables(boolean showClose) {
        setDrawables(showClose);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Moving a selection at 0 to 1 keeps the cursor after the leading '#', so nothing can be
        // typed before it.
        if (getText() != null &&
                getText().length() != 0 &&
                selStart == 0) {
            setSelection(1);
        }
    }

    public void setColor(int color) {
        updateColor(color, true);
    }

    public void setDisableSoftInput(boolean disableSoftInput) {
        this.disableSoftInput = disableSoftInput;
    }

    public void setOnColorChangedListener(OnColorChangedListener colorChangedListener) {
        this.colorChangedListener = colorChangedListener;
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener visibilityChangedListener) {
        this.visibilityChangedListener = visibilityChangedListener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Repeated calls with the same visibility return early, so the listener hears only real
        // changes, including the hide from the close icon.
        if (getVisibility() == visibility) {
            return;
        }
        super.setVisibility(visibility);
        if (visibilityChangedListener != null) {
            visibilityChangedListener.onVisibilityChanged(visibility);
        }
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(int visibility);
    }

    private class HexTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String note = s.toString();
            if (!note.contains("#")) {
                setText(String.format("#%s", s), BufferType.NORMAL);
            } else {
                if (note.lastIndexOf("#") != 0) {
                    note = note.replace("#", "");
                    setText(String.format("#%s", note), BufferType.NORMAL);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Parsing happens only with exactly seven characters and a listener set, so without a
            // listener typed text never updates the color. "#RRGGBB" parses to an opaque color; a
            // parse failure is logged and the color left as is.
            if (colorChangedListener != null && s != null && s.length() == maxLength) {
                try {
                    String mColor = s.toString();
                    int mC = Color.parseColor(mColor);
                    if (color != mC) {
                        updateColor(mC, false);
                        colorChangedListener.onColorChanged(mC);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

}
