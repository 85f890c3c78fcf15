/*
 * Frame layout that inflates the deleted-media layout into itself and consumes every touch that
 * reaches it.
 */
package com.im.chat.chathistorycontent.imagebrowse.childiview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.R;

public class DeleteContentView extends FrameLayout {
    public DeleteContentView(@NonNull Context context) {
        super(context);
        // Every constructor inflates the layout, including those used when created from XML.
        inflateView(context);
    }

    public DeleteContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    public DeleteContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context);
    }

    private void inflateView(Context context) {
        // Attaches the inflated views directly as children of this frame.
        LayoutInflater.from(context).inflate(R.layout.item_media_deleted, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The superclass result is discarded; returning true claims each touch sequence, so events
        // do not fall through to views underneath.
        super.onTouchEvent(ev);
        return true;
    }
}
