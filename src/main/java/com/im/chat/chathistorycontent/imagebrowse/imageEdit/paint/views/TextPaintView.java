/*
 * Wraps an outlined edit text that stays disabled, so it cannot be edited or focused, until
 * beginEditing; endEditing locks it again. The text colour comes from the swatch, or white when
 * there is none. When stroke is on, the outline colour is picked from that colour's brightness. A
 * separate fake text view, if set, receives the text at the end of editing.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.im.chat.chathistorycontent.imagebrowse.imageEdit.DisplaySize;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.FloatPoint;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.Swatch;

/**
 * A text item laid over the painting; unlike other entities it can be edited.
 */
public class TextPaintView extends EntityView {

    private EditTextOutline editText;
    /**
     * Only written to, in endEditing; setupEditText works on the view it is given instead.
     */
    private TextView fakeEditText;
    private Swatch swatch;
    private boolean stroke;
    private int baseFontSize;

    public TextPaintView(Context context) {
        super(context);
    }

    public TextPaintView(Context context, FloatPoint position, int fontSize, String text, Swatch swatch, DisplaySize maxSize, boolean stroke) {
        super(context, position);
        baseFontSize = fontSize;
        editText = new EditTextOutline(context);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setGravity(Gravity.CENTER);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        // The outline width grows with the font: 48 px gives 4 px, and anything below 12 px stays
        // at 1 px.
        editText.setStrokeWidth(Math.max(1, fontSize / 12.0F));
        editText.setEnabled(false);
        editText.setFocusableInTouchMode(false);
        addView(editText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setMaxSize(maxSize);
        // Set before setSwatch, whose colour update reads it to decide on the outline.
        this.stroke = stroke;
        setText(text);
        setSwatch(swatch);
    }

    public TextPaintView(Context context, TextPaintView textPaintView, FloatPoint position, DisplaySize maxSize) {
        // Copies the text, swatch, stroke and base font size, then the rotation and scale. The
        // maximum size is the new one passed in, and the id is fresh.
        this(context, position, textPaintView.baseFontSize, textPaintView.getText(), textPaintView.getSwatch(), maxSize, textPaintView.stroke);
        setRotation(textPaintView.getRotation());
        setScale(textPaintView.getScale());
    }

    public void setFakeEditText(TextView fakeEditText) {
        this.fakeEditText = fakeEditText;
    }

    /**
     * Starts the fake edit text off with this entity's text and colour.
     */
    public void setupEditText(TextView fakeEditText, String text, Swatch swatch, DisplaySize maxSize) {
        fakeEditText.setText(text);
        if (swatch != null) {
            fakeEditText.setTextColor(swatch.color);
        }
        // Of this entity's own views, only the edit text's maximum width changes here.
        setMaxSize(maxSize);
    }

    public void setMaxSize(DisplaySize maxSize) {
        if (maxSize != null) {
            // Only the width is limited, and fractions are truncated.
            editText.setMaxWidth((int) maxSize.width);
        }
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public Swatch getSwatch() {
        return swatch;
    }

    public void setSwatch(Swatch swatch) {
        this.swatch = swatch;
        updateColors();
    }

    public void setStroke(boolean stroke) {
        this.stroke = stroke;
        updateColors();
    }

    private void updateColors() {
        int color = swatch != null ? swatch.color : Color.WHITE;
        editText.setTextColor(color);
        // The outline is black on light text and white on dark text.
        boolean light = Color.red(color) + Color.green(color) + Color.blue(color) > 382;
        // Without stroke, the outline colour is transparent, which EditTextOutline treats as no
        // outline.
        editText.setStrokeColor(stroke ? (light ? Color.BLACK : Color.WHITE) : Color.TRANSPARENT);
    }

    public View getFocusedView() {
        return editText;
    }

    public void beginEditing() {
        editText.setEnabled(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Puts the cursor after the last character.
        editText.setSelection(editText.length());
    }

    public void endEditing() {
        editText.clearFocus();
        // Clearing focus first and then disabling keeps the text from taking input until
        // beginEditing runs again.
        editText.setEnabled(false);
        editText.setFocusableInTouchMode(false);
        if (fakeEditText != null) {
            fakeEditText.setText(getText());
        }
    }
}
