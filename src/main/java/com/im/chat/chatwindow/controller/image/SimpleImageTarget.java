/*
 * A Glide target that keeps the loaded drawable and hands itself to a CacheOutTask once the load
 * finishes. When Glide clears the load, it drops the drawable and marks itself recycled for good.
 */
package com.im.chat.chatwindow.controller.image;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class SimpleImageTarget extends CustomTarget<Drawable> {
    private Drawable drawable;
    private ImageLoader.CacheOutTask cacheOutTask;

    private boolean recycled;

    public SimpleImageTarget(ImageLoader.CacheOutTask task) {
        cacheOutTask = task;
    }


    public Drawable getDrawable() {
        return drawable;
    }


    public boolean isRecycled() {
        return recycled;
    }


    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        drawable = null;
        recycled = true;
    }


    /**
     * Bitmap drawables report their pixel bytes, e.g. 100x100 ARGB_8888 gives 40000; any other
     * drawable counts as 1.
     */
    public int size() {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap().getByteCount();
        }
        return 1;
    }


    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        drawable = resource;
        // The drawable is stored first, so the task can read it through getDrawable when it
        // receives this target.
        cacheOutTask.onPostExecute(this);
    }
}
