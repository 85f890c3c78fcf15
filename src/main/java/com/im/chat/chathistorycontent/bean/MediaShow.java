/*
 * Abstract base for chat-history items that can play. It holds a state code, a soft reference to
 * the indicator ImageView and one AudioPlayListener per instance. The listener turns playback
 * events into calls of the abstract showDefault, showPause and showPlay, which subclasses
 * implement to set the state and repaint the view. Completed and resumed events change nothing.
 */
package com.im.chat.chathistorycontent.bean;

import android.widget.ImageView;

import com.im.common.audio.beans.AudioPlayItem;

import java.lang.ref.SoftReference;

import app.audio.playback.AudioPlayListener;
import app.audio.playback.AudioPlayUtils;

public abstract class MediaShow extends BaseShow {
    protected int state;

    /**
     * Held softly so this item does not keep the view alive. Subclasses must check both the
     * reference and get() before use.
     */
    protected SoftReference<ImageView> showPauseOrPlayViewSoft;

    /**
     * Created once per instance, so every call to getPlayListener returns the same object.
     */
    private final AudioPlayListener playListener = new AudioPlayListener() {
        @Override
        public void onItemCompleted(AudioPlayItem item) {
        }

        @Override
        public void onItemPaused(AudioPlayItem item) {
            showDefault();
        }

        @Override
        public void onItemPrepared(AudioPlayItem item) {
            showPlay();
        }

        @Override
        public void onItemProgress(AudioPlayItem item, int progressMS) {
            showPlay();
        }

        @Override
        public void onItemResumed(AudioPlayItem item) {
        }

        @Override
        public void onItemStarted(AudioPlayItem item) {
            // On start, only a play status of 1 leads to showPause, and other statuses leave the
            // view unchanged.
            if (1 == item.getPlayStatus()) {
                showPause();
            }
        }

        @Override
        public void onItemStopped(AudioPlayItem item) {
            showPause();
        }

        @Override
        public void onItemSeeked(AudioPlayItem item) {
            showPause();
        }

        @Override
        public void onItemPlayed(AudioPlayItem playItem) {
            // Here this refers to the listener itself, not the MediaShow.
            AudioPlayUtils.applyItem(this, playItem);
        }

    };

    public abstract void showDefault();

    public abstract void showPause();

    public abstract void showPlay();

    public AudioPlayListener getPlayListener() {
        return playListener;
    }

    public int getState() {
        return state;
    }

    public void setShowPauseOrPlayViewSoft(SoftReference<ImageView> playView) {
        this.showPauseOrPlayViewSoft = playView;
    }
}
