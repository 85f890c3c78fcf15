/*
 * Text view for chat text that keeps emoji intact at the point where the text is cut off, and can
 * expand or collapse when tapped. Text set through setEmojiCompatibleText is stored in emojiText,
 * and setText keeps the caller's text in realText. After the text or size changes, the first
 * onDraw runs checkEllipsize, which may replace the shown text with a shorter copy ending in "…".
 * The applyingEllipsis flag marks that internal replacement, so realText and the pending-check
 * flag survive it. Emoji refreshes from EmojiUtils2 arrive through onUpdate2 while the view is
 * attached.
 */
package com.im.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.BindingAdapter;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.common.ktx.ViewExtKt;
import com.im.common.util.DeviceUtils;

import java.util.Objects;

public class EmojiAppCompatTextView extends AppCompatTextView implements EmojiUpdateListener {

    private static final String ellipsis = "…";
    /**
     * Maximum line count, also used when collapsing; -1 means no limit was set in XML.
     */
    private int ellipsizeLimit;
    private boolean ellipsizedExpandable;
    /**
     * Last text passed to setEmojiCompatibleText; isEllipsized compares it with the shown text,
     * and performClick re-applies it.
     */
    private CharSequence emojiText;
    private EmojiUtils2.EmojiInputFilter emojiInputFilter;
    /**
     * Last text given to setText, except the shortened copy that checkEllipsize sets while
     * applyingEllipsis is true.
     */
    private CharSequence realText;
    /**
     * Ellipsize mode from XML, captured at the end of initAttributes and restored when
     * performClick collapses the text.
     */
    private TruncateAt defaultEllipsize;
    /**
     * False until onDraw has run checkEllipsize after the latest size or text change, so the check
     * runs once per change and not on every frame.
     */
    private boolean ellipsizeChecked;
    private boolean applyingEllipsis;
    private boolean replaceFakeBoldOnSamsung;

    public EmojiAppCompatTextView(Context context) {
        super(context);
        setEmojiCompatEnabled(false);
    }

    public EmojiAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
        setEmojiCompatEnabled(false);
    }

    public EmojiAppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
        // Only this constructor wraps the transformation method; a password transformation is left
        // unwrapped so its masking still applies.
        TransformationMethod transformationMethod = getTransformationMethod();
        if (!isInEditMode() && transformationMethod != null && !(transformationMethod instanceof PasswordTransformationMethod)) {
            setTransformationMethod(EmojiUtils2.wrapTransformation(transformationMethod));
        }
        setEmojiCompatEnabled(false);
    }

    /**
     * Sums the characters hidden by ellipsis across all lines; it returns 0 before the first
     * layout, when getLayout is null.
     */
    private int getEllipsisCount() {
        int count = 0;
        Layout layout = getLayout();
        if (layout != null) {
            for (int i = 0; i < getLineCount(); i++) {
                count += layout.getEllipsisCount(i);
            }
        }
        return count;
    }

    private EmojiUtils2.EmojiInputFilter getEmojiInputFilter() {
        if (this.emojiInputFilter == null) {
            this.emojiInputFilter = new EmojiUtils2.EmojiInputFilter(this);
        }
        return this.emojiInputFilter;
    }

    @BindingAdapter(value = "setEmojiCompatibleText")
    public static void bindEmojiCompatibleText(
            EmojiAppCompatTextView view, CharSequence emojiText) {
        // Skipping equal text avoids resetting the text, and so re-running the ellipsis check, on
        // every binding pass.
        if (TextUtils.equals(view.emojiText, emojiText)) {
            return;
        }
        view.setEmojiCompatibleText(emojiText);
    }

    // Re-cuts the text when the ellipsis would split an emoji
    protected void checkEllipsize() {
        // A width of 0 means the view has not been measured, so the layout's ellipsis counts are
        // not usable yet; only END truncation is handled.
        if (getMeasuredWidth() != 0 && getEllipsize() == TruncateAt.END) {
            CharSequence text = getText();
            if (text instanceof Spanned) {
                Spanned spanned = (Spanned) text;
                int ellipsisCount = getEllipsisCount();
                if (ellipsisCount == 0) {
                    return;
                }
                // Example: text of 40 chars with 6 hidden gives length 34, so the window from 34
                // minus the maximum emoji length to 34 plus that length is checked for emoji; if
                // one is found, the first 34 chars plus "…" are shown.
                int length = getText().length() - ellipsisCount;
                if (EmojiUtils2.containsEmoji(spanned, length - EmojiUtils2.getMaxEmojiLength(), EmojiUtils2.getMaxEmojiLength() + length)) {
                    // The flag keeps setText from overwriting realText with the shortened copy and
                    // keeps onTextChanged from clearing ellipsizeChecked, which would repeat the
                    // check.
                    this.applyingEllipsis = true;
                    super.setText(new SpannableStringBuilder(spanned.subSequence(0, length)).append(ellipsis));
                    LogUtils.debug(
                            "EmojiAppCompatTextView", "checkEllipsize:" + spanned + "|" + getText());
                    this.applyingEllipsis = false;
                }
            }
        }
    }

    protected void initAttributes(AttributeSet attributeSet) {
        TypedArray typedArray = null;
        try {
            // The indexes 0 to 4 read below are positions in this styleable array.
            typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.EmojiAppCompatTextView);
            boolean supportBold = false;
            if (typedArray != null) {
                supportBold = typedArray.getBoolean(4, false);
                this.ellipsizedExpandable = typedArray.getBoolean(1, false);
                this.ellipsizeLimit = typedArray.getInteger(0, -1);
                this.replaceFakeBoldOnSamsung = typedArray.getBoolean(3, false);
                int emojiLimit = typedArray.getInteger(2, -1);
                // -1 means the attribute is absent; the filter is created only when a limit is
                // given.
                if (emojiLimit != -1 && !isInEditMode()) {
                    getEmojiInputFilter().setEmojiLimit(emojiLimit);
                }
                int limit = this.ellipsizeLimit;
                // A limit of 0 throws here, but the catch below only logs it, so setMaxLines and
                // the bold setting are skipped for that view.
                if (limit == 0) {
                    throw new IllegalArgumentException("ellipsize_limit must larger than 0");
                }
                if (limit != -1) {
                    setMaxLines(limit);
                }
                if (supportBold) {
                    setSupportBold(true);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
        // Read after setMaxLines so it holds the ellipsize mode from the layout XML.
        this.defaultEllipsize = getEllipsize();
    }

    public CharSequence getRealText() {
        return this.realText;
    }

    /**
     * True when checkEllipsize replaced the shown text, so it no longer equals emojiText, or when
     * the layout still hides characters.
     */
    public boolean isEllipsized() {
        return !TextUtils.equals(this.emojiText, getText()) || getEllipsisCount() > 0;
    }

    @Override
    protected void onAttachedToWindow() {
        if (!isInEditMode()) {
            EmojiUtils2.addUpdateListener(this);
        }
        // An expandable view is made clickable so that taps reach performClick, which toggles
        // expansion.
        if (this.ellipsizedExpandable && !isClickable()) {
            setClickable(true);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        EmojiUtils2.removeUpdateListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The flag becomes true even when checkEllipsize returned early, so the next check waits
        // for another size or text change.
        if (!this.ellipsizeChecked) {
            checkEllipsize();
        }
        this.ellipsizeChecked = true;
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // New dimensions change line breaks, so the ellipsis must be checked again on the next
        // draw.
        this.ellipsizeChecked = false;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!this.applyingEllipsis) {
            this.ellipsizeChecked = false;
        }
    }

    @Override
    public boolean performClick() {
        // When cut off, the view expands to unlimited lines with no ellipsis; otherwise it
        // collapses back to ellipsizeLimit and the XML mode. Re-setting emojiText replaces any
        // shortened copy so the new line limits take effect.
        if (this.ellipsizedExpandable) {
            if (isEllipsized()) {
                setMaxLines(Integer.MAX_VALUE);
                setEllipsize(null);
            } else {
                setMaxLines(this.ellipsizeLimit);
                setEllipsize(this.defaultEllipsize);
            }
            setEmojiCompatibleText(this.emojiText);
        }
        return super.performClick();
    }

    @Override
    public void onUpdate2() {
        // postInvalidate is used, so the update may come from a thread other than the UI thread.
        postInvalidate();
    }

    public void setEllipsizeLimit(int limit) {
        this.ellipsizeLimit = limit;
        // A detached view keeps the new value and uses it on the next text set.
        if (isAttachedToWindow()) {
            setEmojiCompatibleText(this.emojiText);
        }
    }

    public void setEllipsizedExpandable(boolean expandable) {
        this.ellipsizedExpandable = expandable;
        if (isAttachedToWindow()) {
            setEmojiCompatibleText(this.emojiText);
        }
    }

    public void setEmojiCompatibleText(CharSequence text) {
        this.emojiText = text;
        setText(this.emojiText);
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        // The emoji filter is added only when custom emoji are in use; the scan prevents adding a
        // second one when the caller's array already has one.
        if (!isInEditMode() && !EmojiUtils2.isSystemEmojiUsed()) {
            int length = filters.length;
            int emojiFilterIndex = -1;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                if (filters[i] instanceof EmojiUtils2.EmojiInputFilter) {
                    emojiFilterIndex = i;
                    break;
                }
                i++;
            }
            if (emojiFilterIndex != -1) {
                super.setFilters(filters);
                return;
            }
            // The new array has the caller's filters in their order, with the emoji filter
            // appended last.
            InputFilter[] withEmojiFilter = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, withEmojiFilter, 0, length);
            withEmojiFilter[length] = getEmojiInputFilter();
            super.setFilters(withEmojiFilter);
            return;
        }
        super.setFilters(filters);
    }

    /**
     * AppCompat's own emoji handling (AppCompatTextView#setEmojiCompatEnabled, appcompat 1.4+) is not in
     * the appcompat 1.3.1 this build links: there the view never runs EmojiCompat, so it is already off.
     */
    public void setEmojiCompatEnabled(boolean enabled) {
    }

    public void setReplaceFakeBoldOnSamsung(boolean replace) {
        this.replaceFakeBoldOnSamsung = replace;
    }

    public void setSupportBold(boolean supportBold) {
        // The third argument is false only when replaceFakeBoldOnSamsung is set and the device is
        // Samsung, so setReplaceFakeBoldOnSamsung must be called before this method to have an
        // effect.
        ViewExtKt.setTextBoldStyle(this, supportBold, !this.replaceFakeBoldOnSamsung || !DeviceUtils.isSamsung());
    }

    @Override
    public void setText(CharSequence text, BufferType bufferType) {
        CharSequence previousText;
        // The text is applied when its characters differ from realText or from the shown text, or
        // when both texts are Spannable and not equal by equals, which lets span-only changes
        // through even when the characters match.
        if (!TextUtils.equals(text, this.realText) || !TextUtils.equals(text, getText()) || (text instanceof Spannable && (previousText = this.realText) instanceof Spannable && !Objects.equals(text, previousText))) {
            if (!this.applyingEllipsis) {
                this.realText = text;
            }
            super.setText(text, bufferType);
        }
    }

    @Override
    public void setTextIsSelectable(boolean selectable) {
        // With empty text the framework method is used; otherwise only the click, long-click and
        // movement method are set, without calling the framework method.
        if (getText() == null || getText().length() <= 0) {
            super.setTextIsSelectable(selectable);
            return;
        }
        setClickable(selectable);
        setLongClickable(selectable);
        setMovementMethod(selectable ? ArrowKeyMovementMethod.getInstance() : null);
    }

    /** True when the shown text is cut off by an ellipsis. */
    public boolean isTextEllipsized() {
        return getEllipsisCount() > 0;
    }
}
