/*
 * Pairs a playlist item with a highlight flag, both public and mutable.
 */
package com.im.common.audio.beans;

public class PlayItemHolder {
    public AudioPlayItem item;
    public boolean highlighted;

    public PlayItemHolder(AudioPlayItem item, boolean highlighted) {
        this.item = item;
        this.highlighted = highlighted;
    }

}
