/*
 * Holds one effect choice: its filter, a numeric type, a preview thumbnail and a slider progress
 * that starts at 50.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeffect;

import android.graphics.Bitmap;

import com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.filter.GPUFilter;

public class ImageEffectItem<T extends GPUFilter> {
    public Bitmap thumbnail;
    public int progress = 50;
    public int type;
    public T filter;

    public ImageEffectItem(int type, T filter) {
        this.type = type;
        this.filter = filter;
    }
}
