/*
 * Frame layout that wraps a single VideoView and keeps it in step with a path and with window
 * attachment: the image is reloaded on attach and cleared on detach.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AutoView extends FrameLayout {
    private VideoView videoView;
    public String path = "";
    public AutoView(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView() {
        videoView = new VideoView(getContext());
        addView(videoView);
    }

    public AutoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AutoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        videoView.reloadImage();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        videoView.clearImage();
    }

    /**
     * Empty input clears only if a path was already set. A non-empty path equal ignoring case is
     * skipped, so "A.mp4" followed by "a.MP4" does nothing; any other path is stored and loaded.
     */
    public void setPath(String path){
        if(TextUtils.isEmpty(path)){
            if(!TextUtils.isEmpty(this.path)){
                this.path = path;
                videoView.clearImage();
            }
        }else if(!path.equalsIgnoreCase(this.path)){
            this.path = path;
            videoView.setVideoPath(path);
        }
    }
}
