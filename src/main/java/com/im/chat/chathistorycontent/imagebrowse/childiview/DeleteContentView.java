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
        // Only this constructor inflates the layout. Views created from XML start empty.
        inflateView(context);
    }

    public DeleteContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DeleteContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void inflateView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_media_deleted, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Always consumes the touch, so events never reach views underneath.
        super.onTouchEvent(ev);
        return true;
    }
}
