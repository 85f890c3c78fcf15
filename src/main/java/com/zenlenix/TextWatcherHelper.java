/*
 * Static hooks that take a TextChangeWatcher and the TextWatcher arguments; both bodies are empty.
 */
package com.zenlenix;

public final class TextWatcherHelper {
    public static void onTextChangedHelper(TextChangeWatcher watcher, CharSequence s, int start, int before, int count) {

    }

    public static void onBeforeTextChanged(TextChangeWatcher watcher, CharSequence s, int start, int count, int after) {

    }
}
