/*
 * Loading always ends in LOAD_STATE_FAILED once the main looper runs, whatever config is passed,
 * and process returns the text unchanged; the real EmojiCompat loads the bundled font, and its
 * process throws IllegalStateException unless loading succeeded.
 */
package androidx.emoji.text;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx.emoji (not served by the registries here): the members the app calls.
 * No emoji font is bundled, so loading ends in LOAD_STATE_FAILED and process() leaves the text to
 * the system's own emoji glyphs.
 */
public class EmojiCompat {
    public static final int LOAD_STATE_LOADING = 0;
    public static final int LOAD_STATE_SUCCEEDED = 1;
    public static final int LOAD_STATE_FAILED = 2;

    private static volatile EmojiCompat instance;

    private final List<InitCallback> callbacks = new ArrayList<>();
    private int loadState = LOAD_STATE_LOADING;

    private EmojiCompat() {
    }

    public static EmojiCompat init(Config config) {
        if (instance == null) {
            instance = new EmojiCompat();
            new Handler(Looper.getMainLooper()).post(instance::onLoadFailed);
        }
        return instance;
    }

    public static EmojiCompat get() {
        if (instance == null) {
            throw new IllegalStateException("EmojiCompat is not initialized.");
        }
        return instance;
    }

    private void onLoadFailed() {
        List<InitCallback> pending;
        synchronized (callbacks) {
            loadState = LOAD_STATE_FAILED;
            pending = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (InitCallback callback : pending) {
            callback.onFailed(new IllegalStateException("No emoji font bundled"));
        }
    }

    public int getLoadState() {
        return loadState;
    }

    public void registerInitCallback(InitCallback callback) {
        synchronized (callbacks) {
            if (loadState == LOAD_STATE_LOADING) {
                callbacks.add(callback);
                return;
            }
        }
        if (loadState == LOAD_STATE_SUCCEEDED) {
            callback.onInitialized();
        } else {
            callback.onFailed(new IllegalStateException("No emoji font bundled"));
        }
    }

    public CharSequence process(CharSequence text) {
        return text;
    }

    public abstract static class InitCallback {
        public void onInitialized() {
        }

        public void onFailed(Throwable throwable) {
        }
    }

    public abstract static class Config {
    }
}
