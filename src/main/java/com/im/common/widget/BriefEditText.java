/*
 * Multi-line text box that limits input to maxCount emoji-aware characters (300 by default,
 * measured with EmojiUtils2.textLength) and paints the remaining count in its bottom-right corner.
 * An input filter trims each insertion to the space left. A text watcher collapses runs of line
 * breaks and recomputes currentCount. updateCount then measures the count string into textBounds
 * so onDraw can right-align it. Pasted clipboard text gets the same line-break collapsing before
 * it is inserted, and while attached the view re-sets its own text whenever EmojiUtils2 calls
 * onUpdate2.
 */
package com.im.common.widget;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.im.R;
import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.emot.emoji.EmojiUtils2;

import java.util.regex.Pattern;

public class BriefEditText extends AppCompatAutoCompleteTextView implements EmojiUpdateListener {

    /**
     * Fallback limit, used at start and whenever setMaxCount receives zero or a negative value.
     */
    private final int defaultMaxCount = 300;
    private int maxCount = defaultMaxCount;
    /**
     * Emoji-aware length of the current text, refreshed on every text change; maxCount minus this
     * is the number drawn.
     */
    private int currentCount;
    private boolean showCount = true;
    /**
     * Measured size of the count string; only its width is read, to right-align the count in
     * onDraw.
     */
    private Rect textBounds = new Rect();
    private Paint paint = new Paint();
    private Pattern newlinePattern;
    /**
     * Side and top padding, and also how far the count's baseline sits above the visible bottom;
     * the larger bottomPadding keeps a strip under the text for the count.
     */
    private int padding;
    private int bottomPadding;

    public BriefEditText(Context context) {
        this(context, null);
    }

    public BriefEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BriefEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Only detects a run of three or more breaks; the replacement itself uses a separate
        // two-or-more pattern.
        newlinePattern = Pattern.compile("\n\n\n+");
        setGravity(Gravity.TOP | Gravity.LEFT);
        paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_17));
        paint.setColor(getResources().getColor(R.color.edit_prompt_text));
        paint.setTextAlign(Paint.Align.LEFT);
        padding = getContext().getResources().getDimensionPixelSize(R.dimen.dp_16);
        bottomPadding = getContext().getResources().getDimensionPixelSize(R.dimen.dp_32);
        // The bottom padding is twice the others so text does not run into the count drawn in that
        // strip.
        setPadding(padding, padding, padding, bottomPadding);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // limits the input to the remaining number of (emoji-aware) characters
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (TextUtils.isEmpty(source)) {
                    return source;
                }
                // Whole field, the span being replaced and the insertion. Example: maxCount 300,
                // 295 existing, nothing selected, 10 inserted gives maxValue 300 - (295 - 0) = 5,
                // so only the first 5 characters are kept.
                int currentLength = EmojiUtils2.textLength(dest);
                int viewLength = EmojiUtils2.textLength(dest.subSequence(dstart, dend));
                int newLength = EmojiUtils2.textLength(source.subSequence(start, end));

                int maxValue = maxCount - (currentLength - viewLength);

                // An empty string rejects the insertion, while null accepts source unchanged under
                // the InputFilter contract.
                if (maxValue <= 0) {
                    return "";
                } else if (maxValue >= newLength) {
                    return null;
                }

                // Cut with EmojiUtils2 so the kept prefix is measured in the same units as
                // textLength.
                return EmojiUtils2.subSequence(source.subSequence(start, end), 0, maxValue);
            }
        }});


        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // collapse three or more consecutive line breaks into two
                if (s != null && !TextUtils.isEmpty(s.toString()) && newlinePattern.matcher(s.toString()).find()) {
                    // Example: "a\n\n\n\nb" becomes "a\n\nb". setText re-enters this callback with
                    // the collapsed text, which then takes the else branch.
                    String result = s.toString().replaceAll("\n\n+", "\n\n");
                    setText(result);
                    // The cursor returns to where the edit began; the overridden setSelection
                    // clamps it to the now shorter text.
                    setSelection(start);
                    currentCount = EmojiUtils2.textLength(result);
                    updateCount();
                } else {
                    currentCount = EmojiUtils2.textLength(s);
                    updateCount();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void updateCount() {
        // Can be negative when the text exceeds a lowered maxCount; onDraw then shows 0 instead.
        String newText = "" + (maxCount - currentCount);
        paint.getTextBounds(newText, 0, newText.length(), textBounds);
        invalidate();
    }

    public boolean isShowCount() {
        return showCount;
    }

    @Override
    protected void onAttachedToWindow() {
        // Paired with the removal in onDetachedFromWindow, so the registration lasts only while
        // the view is attached.
        EmojiUtils2.addUpdateListener(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        EmojiUtils2.removeUpdateListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showCount) {
            canvas.save();
            String newText = "" + (maxCount - currentCount);
            // A negative remainder draws "0", and textBounds is re-measured for it so the right
            // alignment still fits.
            if (maxCount - currentCount < 0) {
                paint.getTextBounds("0", 0, 1, textBounds);
                newText = "0";
            }
            // Adding getScrollY keeps the count pinned to the visible bottom while the content
            // scrolls.
            canvas.translate(getWidth() - getPaddingRight() - textBounds.width(), getScrollY() + getHeight() - padding);
            canvas.drawText(newText, 0, 0, paint);
            canvas.restore();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Refreshes textBounds and requests a redraw after every layout pass.
        updateCount();
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                CharSequence source = clipboard.getText();
                if (source != null && !TextUtils.isEmpty(source.toString())) {
                    // Rewrites the clipboard content itself, so the paste done by super inserts
                    // the collapsed text.
                    String result = source.toString().replaceAll("\n\n+", "\n\n");
                    clipboard.setText(result);
                }
            }
        }
        return super.onTextContextMenuItem(id);
    }

    @Override
    public void onUpdate2() {
        // Re-setting the same Editable runs the filters and the watcher again, which recomputes
        // the count; the cursor goes back to the old selection end.
        Editable text = getText();
        int index = getSelectionEnd();
        setText(text);
        setSelection(index);
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        // Every filter array, including the limit filter from init, is passed through
        // EmojiUtils2.wrapFilters together with this view.
        super.setFilters(EmojiUtils2.wrapFilters(filters, this));
    }

    public void setMaxCount(int count) {
        if (maxCount == count) {
            return;
        }
        // Existing text is not trimmed to a lowered limit; only the displayed remainder changes.
        maxCount = count <= 0 ? defaultMaxCount : count;
        updateCount();
    }

    @Override
    public void setSelection(int index) {
        // Does nothing on empty text, and larger indexes are clamped to the end.
        if (TextUtils.isEmpty(getText())) {
            return;
        }
        super.setSelection(Math.min(index, getText().length()));
    }

    @Override
    public void setSelection(int start, int stop) {
        if (TextUtils.isEmpty(getText())) {
            return;
        }
        super.setSelection(start, Math.min(stop, getText().length()));
    }

    public void setShowCount(boolean show) {
        showCount = show;
        // Redraws so the count appears or disappears at once.
        invalidate();
    }

}
