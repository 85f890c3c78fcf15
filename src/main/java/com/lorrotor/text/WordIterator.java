package com.lorrotor.text;

import java.text.BreakIterator;
import java.util.Locale;

/** Finds the word boundaries around positions of a text, for selecting whole words. */
public class WordIterator {
    private final BreakIterator iterator;
    private CharSequence text = "";

    public WordIterator(Locale locale) {
        iterator = BreakIterator.getWordInstance(locale);
    }

    /** Looks at the text from start to end (with the words that these cut into). */
    public void setCharSequence(CharSequence charSequence, int start, int end) {
        text = charSequence;
        iterator.setText(charSequence.toString());
    }

    /** The start of the word at or before the position; the position itself when it is no word. */
    public int getBeginning(int position) {
        if (position <= 0 || position > text.length()) {
            return Math.max(0, Math.min(position, text.length()));
        }
        if (iterator.isBoundary(position) && !isWordChar(position - 1)) {
            return position;
        }
        return iterator.preceding(position);
    }

    /** The end of the word at or after the position; the position itself when it is no word. */
    public int getEnd(int position) {
        if (position < 0 || position >= text.length()) {
            return Math.max(0, Math.min(position, text.length()));
        }
        if (iterator.isBoundary(position) && !isWordChar(position)) {
            return position;
        }
        return iterator.following(position);
    }

    private boolean isWordChar(int index) {
        return Character.isLetterOrDigit(Character.codePointAt(text, index));
    }
}
