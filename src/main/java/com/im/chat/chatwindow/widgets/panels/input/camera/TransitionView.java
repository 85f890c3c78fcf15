/*
 * An ImageView overlay for the camera panel that shows the last stored preview frame while flag
 * 256 is set and stays hidden otherwise. setFlagHelper must run before setViewByFlag, which reads
 * the shared CameraView.ViewStateFlags. Of the lifecycle callbacks, only onStart does any work.
 */
package com.im.chat.chatwindow.widgets.panels.input.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.im.chat.chatwindow.widgets.panels.PanelLifecycleDispatcher;
import com.im.chat.chatwindow.widgets.panels.PanelLifecycle;

@SuppressLint("AppCompatCustomView")
public class TransitionView extends ImageView implements PanelLifecycle {
    /**
     * Null until setFlagHelper runs, and setViewByFlag dereferences it without a check, so calling
     * that method first throws NullPointerException.
     */
    private CameraView.ViewStateFlags flagHelper;

    public TransitionView(Context context) {
        super(context);
    }

    public TransitionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TransitionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onStart() {
        // Forwards the start event to PanelLifecycleDispatcher; the other PanelLifecycle callbacks
        // here are empty.
        PanelLifecycleDispatcher.dispatchStart(this);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
    }

    public void setFlagHelper(CameraView.ViewStateFlags flagHelper) {
        this.flagHelper = flagHelper;
    }

    /**
     * The varargs are never read. The view is hidden first, so an early return when there were no
     * previous flags leaves it GONE.
     */
    public void setViewByFlag(Object... objects) {
        this.setVisibility(View.GONE);
        if (flagHelper.hadNoPreviousFlags()) return;

        if (flagHelper.hasFlag(256)){
            //显示遮挡view
            this.setVisibility(View.VISIBLE);
            //将之前保存的最后一张图片设置为背景
            if (CameraView.lastPreviewBitmap != null) {
                // When lastPreviewBitmap is null, the background stays as it was, which may be a
                // frame from an earlier call.
                BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), CameraView.lastPreviewBitmap);
                this.setBackground(drawable);
            }
        }else {
            this.setVisibility(View.GONE);
        }
    }
}
