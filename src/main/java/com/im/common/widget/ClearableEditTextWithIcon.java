/*
 * Autocomplete text field with an optional left icon and a right-hand delete image that shows only
 * while text is present; tapping the image clears the text. The view listens to its own touches
 * and text changes. On each change it can strip characters matching a caller-set regex, then
 * refreshes the compound drawables and forwards the change to an external listener. Transformation
 * methods and input filters are wrapped by EmojiUtils2, and while attached the view re-sets its
 * text when EmojiUtils2 calls onUpdate2.
 */
package com.im.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.im.R;
import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.emot.emoji.EmojiUtils2;

import java.util.regex.Pattern;

public class ClearableEditTextWithIcon extends AppCompatAutoCompleteTextView implements View.OnTouchListener, TextWatcher, EmojiUpdateListener {
    /**
     * delete button image
     */
    Drawable deleteDrawable = getResources().getDrawable(R.drawable.im_icon_edit_delete);
    Drawable iconDrawable;
    /**
     * Set through setDigitsRegEx; matches are removed from the text, so the regex names characters
     * to strip, not to keep.
     */
    String digitsRegex;
    Pattern digitsPattern;
    /**
     * Only gates updateDeleteDrawable; clearing it leaves the current drawables as they are.
     */
    private boolean hasDeleteDrawable = true;
    /**
     * pass touch events
     */
    private OnTouchEventListener touchListener;
    private OnTextChangeListener textChangeListener;

    public ClearableEditTextWithIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ClearableEditTextWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditTextWithIcon(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Skipped in layout preview, so no listeners or drawables are set up there.
        if (isInEditMode()) {
            return;
        }

        TransformationMethod method = getTransformationMethod();
        // Password transformations are left unwrapped so masking stays as it is.
        if (method != null && !(method instanceof PasswordTransformationMethod)) {
            setTransformationMethod(EmojiUtils2.wrapTransformationMethod(method));
        }
        setOnTouchListener(this);
        addTextChangedListener(this);
        // setCompoundDrawables needs bounds already set, so every drawable gets bounds before it
        // is shown.
        deleteDrawable.setBounds(0, 0, deleteDrawable.getIntrinsicWidth(), deleteDrawable.getIntrinsicHeight());
        updateDeleteDrawable();
    }

    void showDeleteDrawable() {
        // Keeps the existing top and bottom drawables, with the icon on the left and the delete
        // image on the right.
        setCompoundDrawables(iconDrawable, getCompoundDrawables()[1], deleteDrawable, getCompoundDrawables()[3]);
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    void updateDeleteDrawable() {
        if (hasDeleteDrawable) {
            if (getText().toString().equals("")) {
                hideDeleteDrawable();
            } else {
                showDeleteDrawable();
            }
        }
    }

    public void hideDeleteDrawable() {
        setCompoundDrawables(iconDrawable, getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
    }

    public void setDeleteImageWithSize(int resourceId, int w, int h) {
        deleteDrawable = getResources().getDrawable(resourceId);
        // The explicit size replaces the intrinsic bounds, and the touch hit test reads this
        // width.
        deleteDrawable.setBounds(0, 0, w, h);
        updateDeleteDrawable();
    }

    @Override
    protected void onAttachedToWindow() {
        if (!isInEditMode()) {
            EmojiUtils2.addUpdateListener(this);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()) {
            EmojiUtils2.removeUpdateListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (digitsPattern != null) {
            // Example: regex "[a-z]" on " a1b " leaves "  1  ", which trims to "1". setText
            // re-enters this method, and re-entry stops once filtering leaves the text unchanged.
            String filtered = digitsPattern.matcher(s.toString()).replaceAll("").trim();
            if (!s.toString().equals(filtered)) {
                setText(filtered);
                // The cursor moves to the end of the filtered text.
                setSelection(filtered.length());
            }
        }
        updateDeleteDrawable();
        if (textChangeListener != null) {
            // When filtering re-enters, the listener is called for the nested change and again for
            // this one.
            textChangeListener.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            // Keeps a scrolling parent from intercepting the gesture until the finger lifts.
            v.getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            // Example for the hit test below: a width of 600, a right padding of 20 and a
            // 40px-wide delete image accept x strictly between 540 and 580.
            v.getParent().requestDisallowInterceptTouchEvent(false);
            // delete button is in right
            if (getCompoundDrawables()[2] != null) {
                // The hit area is the delete image's bounds width left of the right padding,
                // and vertically between the top padding and height minus the top padding.
                if (event.getX() > getWidth()
                        - getPaddingRight()
                        - deleteDrawable.getBounds().width()
                        && event.getX() < (getWidth() - getPaddingRight())
                        && event.getY() > getPaddingTop()
                        && event.getY() < (getHeight() - getPaddingTop())) {
                    //delete button clicked
                    setText("");
                    hideDeleteDrawable();
                }
            }
        }
        // Returning false lets onTouchEvent run too, so default focus and cursor handling and the
        // touchListener forwarding still happen.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            // Every event is forwarded before the default handling, whatever its outcome.
            touchListener.handleTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onUpdate2() {
        final Editable editable = getText();
        // Re-setting the same Editable runs the filters and the watchers again; the cursor returns
        // to the old selection end.
        int position = getSelectionEnd();
        setText(editable);
        setSelection(position);
    }

    /**
     * set delete button image
     */
    public void setDeleteImage(int res) {
        deleteDrawable = getResources().getDrawable(res);
        deleteDrawable.setBounds(0, 0, deleteDrawable.getIntrinsicWidth(), deleteDrawable.getIntrinsicHeight());
        updateDeleteDrawable();
    }

    public void setDigitsRegEx(String digitsRegex) {
        this.digitsRegex = digitsRegex;
        // Compiled immediately, so an invalid pattern throws here; existing text is not filtered
        // until the next change.
        digitsPattern = Pattern.compile(digitsRegex);
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        if (!isInEditMode()) {
            // In edit mode the filters are dropped entirely.
            super.setFilters(EmojiUtils2.wrapFilters(filters, this));
        }
    }

    public void setHasDeleteDrawable(boolean hasDeleteDrawable) {
        this.hasDeleteDrawable = hasDeleteDrawable;
    }

    public void setIconResource(int res) {
        iconDrawable = getResources().getDrawable(res);
        iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
        // The icon is placed on the left by the show or hide that updateDeleteDrawable triggers.
        updateDeleteDrawable();
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        textChangeListener = listener;
    }

    public void setOnTouchEventListener(OnTouchEventListener listener) {
        touchListener = listener;
    }

    public interface OnTextChangeListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public interface OnTouchEventListener {
        void handleTouchEvent(MotionEvent event);
    }
}
