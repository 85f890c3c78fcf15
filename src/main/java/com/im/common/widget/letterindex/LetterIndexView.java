/*
 * Provides a vertical strip of index letters that turns touches into letter-change callbacks for
 * any number of listeners. Measuring, drawing, highlighting and selection are all handed to a
 * LetterIndexRenderer. The visible letters are rebuilt from the styled source list, the enabled
 * set and the replacements whenever either of the last two changes. On attach the view subscribes
 * to theme color changes for the logged-in user and finds or creates a LetterHintView that shows
 * the pressed letter. On detach it unsubscribes and releases the renderer.
 */
package com.im.common.widget.letterindex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.appearance.OnColorChangedListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class LetterIndexView extends View implements OnColorChangedListener {
    public interface OnTouchingLetterChangedListener {
        /**
         * index is the position in the built letters list, which may differ from the position in
         * lettersSource.
         */
        void onTouchingLetterChanged(String letter, int index);

        void onCancel();
    }

    /**
     * Forwards each callback to the registered listeners in the order they were added; it is
     * backed by a List, so adding a listener twice makes it fire twice.
     */
    private static class ListenerDispatcher implements OnTouchingLetterChangedListener {
        private final List<OnTouchingLetterChangedListener> listeners;

        private ListenerDispatcher() {
            listeners = new ArrayList<>();
        }


        private void add(OnTouchingLetterChangedListener listener) {
            if (listener == null) return;
            listeners.add(listener);
        }



        private void clearListeners() {
            listeners.clear();
        }


        private void remove(OnTouchingLetterChangedListener listener) {
            // List.remove(Object) drops only the first matching entry.
            listeners.remove(listener);
        }

        @Override
        public void onCancel() {
            Iterator<OnTouchingLetterChangedListener> iterator = listeners.iterator();
            while (iterator.hasNext())
                iterator.next().onCancel();
        }


        @Override
        public void onTouchingLetterChanged(String letter, int index) {
            Iterator<OnTouchingLetterChangedListener> iterator = listeners.iterator();
            while (iterator.hasNext())
                iterator.next().onTouchingLetterChanged(letter, index);
        }
    }

    /**
     * One entry of the built list; a positive iconRes makes the hint draw an icon in place of the
     * text.
     */
    static class Letter {
        final String text;
        @DrawableRes
        final int iconRes;

        Letter(String text, @DrawableRes int iconRes) {
            this.text = text;
            this.iconRes = iconRes;
        }

        @Override
        @NonNull
        public String toString() {
            return "Letter(" + this.text + ")";
        }
    }
    /**
     * A move must arrive more than this long after the down event before the hint and selection
     * appear, so quick taps show no popup.
     */
    private static final long PRESS_DELAY_MS = 100;
    /**
     * Raw letters read from the layout attribute; this is the list the hint view averages widths
     * over.
     */
    private final String[] lettersSource;


    @Nullable
    private Collection<String> enabledLetters;

    @Nullable
    private SparseIntArray letterReplacements;


    /**
     * Stays null until rebuildLetters runs, which happens in the constructor only in edit mode and
     * otherwise only from setEnabledLetters or setLettersReplacement.
     */
    private List<Letter> letters;
    private final LetterIndexRenderer layoutHelper;
    private final ListenerDispatcher listeners;
    private long touchDownTime;
    /**
     * -1 means no theme listener is registered.
     */
    private long themeId;

    private LetterHintView hintView;



    public LetterIndexView(Context context) {
        this(context, null);
    }

    public LetterIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.listeners = new ListenerDispatcher();
        this.themeId = -1;
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.LetterIndexView);
        // Attribute index 2 holds the letters; outside the layout editor's preview, leaving it out
        // makes construction fail.
        CharSequence[] letters = arr.getTextArray(2);
        if (letters == null) {
            if (isInEditMode()) {
                letters = getResources().getTextArray(R.array.letter_list);
            } else throw new IllegalArgumentException("lettersSource must be defined");
        }
        lettersSource = new String[letters.length];
        for (int i = 0; i < letters.length; i++) {
            this.lettersSource[i] = letters[i].toString();
        }
        // Attribute indices 0 and 1 default to true; both are passed straight to the renderer.
        final boolean showBackground = arr.getBoolean(0, true);
        final boolean highlightDisabled = arr.getBoolean(1, true);
        arr.recycle();
        this.layoutHelper = new LetterIndexRenderer(this,showBackground, highlightDisabled );
        if (isInEditMode()) {
            // Only the preview builds letters at construction time, so it has something to draw.
            rebuildLetters();
        }
    }

    /**
     * A hint created in onAttachedToWindow has no parent yet, so the first showHint places it;
     * before the first attach this returns null and showHint does nothing.
     */
    private LetterHintView getHintView() {
        if (this.hintView != null) {
            if (this.hintView.getParent() == null) {
                this.hintView.attachToParent(this);
            }
            return this.hintView;
        }
        return null;
    }


    private void showHint(@Nullable Letter letter) {
        LetterHintView hint = getHintView();
        if (hint != null) {
            hint.setLetter(letter);
        }
    }

    @Override
    public void onColorChanged(int color) {
        this.layoutHelper.setHighlightColor(color);
        invalidate();
    }

    private Letter getLetterAt(int index) {
        // Out-of-range rows give null, so touches in the padding or past the last row send no
        // callbacks.
        if (this.letters != null && index >= 0 && index < this.letters.size()) {
            return this.letters.get(index);
        }
        return null;
    }

    private void rebuildLetters() {
        // j keeps the previous count, or 0 when there was no list yet.
        int i = 0;
        int j;
        if (this.letters != null) {
            j = this.letters.size();
        } else {
            j = i;
        }
        this.letters = LetterIndexHelper.buildLetters(this.lettersSource, this.enabledLetters, this.letterReplacements);
        this.layoutHelper.setLetters(this.letters);
        // A different count changes the measured height and needs a layout pass; the same count
        // only needs a redraw.
        if (j == this.letters.size()) {
            invalidate();
        } else {
            requestLayout();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) {
            return;
        }
        // Unregisters first so attaching a second time does not register the view twice.
        if (this.themeId != -1) {
            AppearanceManager.removeRefreshColorThemeListener(this);
        }

        if (CurrentUser.isLoggedIn()) {
            this.themeId = CurrentUser.getUserId();
            AppearanceManager.addRefreshColorThemeListener(this.themeId, this, true);
        }

        // Reuses a LetterHintView that is already a sibling, so a parent ends up with a single
        // hint.
        if (getParent() != null) {
            ViewGroup parent = (ViewGroup) getParent();
            int i = 0;
            while (i < parent.getChildCount()) {
                if ((parent.getChildAt(i) instanceof LetterHintView)) {
                    this.hintView = ((LetterHintView) parent.getChildAt(i));
                    break;
                }
                i++;
            }
        }

        if (this.hintView == null) {
            this.hintView = new LetterHintView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isInEditMode()) {
            return;
        }
        // Resetting to -1 lets a later attach tell that nothing is registered.
        if (this.themeId != -1) {
            AppearanceManager.removeRefreshColorThemeListener(this);
            this.themeId = -1;
        }
        this.layoutHelper.release();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.layoutHelper.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = this.layoutHelper.measure(this, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Maps Y to a row, e.g. y 130, top padding 10 and item height 40 give (130 - 10) / 40 = 3.
        int i = (int) ((event.getY() - getPaddingTop()) / this.layoutHelper.getItemHeight());
        Letter letter = getLetterAt(i);
        switch (event.getAction()) {
            // ACTION_DOWN only records the time; returning true lets the view receive the rest of
            // the gesture.
            case 0: {
                touchDownTime = System.currentTimeMillis();
                return true;
            }
            // ACTION_UP hides the hint. When the renderer's highlight-disabled flag is true the
            // lifted row stays selected, otherwise the selection becomes -1, and listeners are
            // then told the final letter.
            case 1: {
                showHint(null);
                if (letter != null) {
                    boolean keepSelection = layoutHelper.isHighlightDisabled();
                    int j = -1;
                    if (keepSelection) {
                        j = i;
                    }
                    layoutHelper.setSelectedIndex(j, false);
                    this.listeners.onTouchingLetterChanged(letter.text, i);
                }
                return true;
            }
            // ACTION_CANCEL hides the hint and notifies onCancel without sending a letter.
            case 3: {
                showHint(null);
                this.listeners.onCancel();
                return true;
            }
            // ACTION_MOVE reports the letter on every move, but shows the hint and selection only
            // after PRESS_DELAY_MS.
            case 2: {
                if (letter != null) {
                    if (System.currentTimeMillis() - this.touchDownTime > PRESS_DELAY_MS) {
                        showHint(letter);
                        this.layoutHelper.setSelectedIndex(i, false);
                    }
                    this.listeners.onTouchingLetterChanged(letter.text, i);
                }
                return true;
            }
        }

        // Other actions are consumed as well, so parents never get this strip's touches.
        return true;

    }


    public void addOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        if (listener == null) {
            return;
        }
        this.listeners.add(listener);
    }

    public void removeOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listeners.remove(listener);
    }

    public void clearListeners() {
        this.listeners.clearListeners();
    }

    public void setEnabledLetters(@Nullable Collection<String> enabledLetters) {
        // An equal collection skips the rebuild, and so does null when the field is already null.
        if (Objects.equals(this.enabledLetters, enabledLetters)) {
            return;
        }
        this.enabledLetters = enabledLetters;
        rebuildLetters();
    }

    public void setLettersReplacement(@Nullable SparseIntArray replacements) {
        this.letterReplacements = replacements;
        // This rebuilds only when enabledLetters was non-null; the call below always rebuilds, so
        // new replacements apply either way.
        setEnabledLetters(null);
        rebuildLetters();
    }


    public void setSelectedIndex(@IntRange(from = -1L) int index, boolean animate) {
        // Any programmatic selection hides the popup first; -1 clears the selection.
        showHint(null);
        layoutHelper.setSelectedIndex(index, animate);
    }


    public void relayout() {
        requestLayout();
    }

    public void setSelectedLetter(String selectedLetter) {
        if (this.letters == null) {
            setSelectedIndex(-1, false);
            return;
        }
        int index = -1;
        // The first letter whose text matches wins; with no match the index stays -1.
        for (int i = 0; i < this.letters.size(); i++) {
            if (TextUtils.equals(letters.get(i).text, selectedLetter)) {
                index = i;
                break;
            }
        }
        // Skips the animated update when the matching row is already selected.
        if (index == this.layoutHelper.getSelectedIndex()) {
            return;
        }
        setSelectedIndex(index, true);
    }


    @NonNull
    public String[] getLettersSource() {
        // Returns a copy so callers cannot change the source array.
        return this.lettersSource.clone();
    }
}
