package com.im.chat.chathistorycontent.imagebrowse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.chat.chathistorycontent.bean.VideoImageBean;

/**
 * Base of the panels laid over a browsed media item. A subclass names its layout in getContentId;
 * inflateContent puts it into this view as rootView. curBean is the item the panel shows.
 */
public abstract class BackgroundView extends FrameLayout {

    protected View rootView;
    protected VideoImageBean curBean;

    public BackgroundView(@NonNull Context context) {
        super(context);
    }

    public BackgroundView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Layout of the panel's content. */
    protected abstract int getContentId();

    /** Inflates getContentId into this view and keeps the result as rootView. */
    protected void inflateContent(Context context) {
        rootView = LayoutInflater.from(context).inflate(getContentId(), this, true);
    }

    /** Re-applies the video-only parts of the panel for curBean; the base panel has none. */
    public void refreshVideoPanel() {
    }
}
