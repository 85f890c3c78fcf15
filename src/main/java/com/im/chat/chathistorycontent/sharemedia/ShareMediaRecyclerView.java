package com.im.chat.chathistorycontent.sharemedia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of a shared-content tab. While it needs its events for itself (select mode, an open item
 * menu, loading) the parent pager is kept from taking its gestures.
 */
public class ShareMediaRecyclerView extends RecyclerView {

    private boolean needConsumeEvent;

    public ShareMediaRecyclerView(@NonNull Context context) {
        super(context);
    }

    public ShareMediaRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNeedConsumeEvent(boolean needConsumeEvent) {
        this.needConsumeEvent = needConsumeEvent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (needConsumeEvent && ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
