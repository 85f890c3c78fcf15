package com.im.chat.chathistorycontent.imagebrowse.ocr.ui;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that records its own selected flag.
 */
public class SelectableTextView extends AppCompatTextView {
    private boolean mSelected = false;

    public SelectableTextView(@NonNull Context context) {
        super(context);
    }

    public SelectableTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void onSelectionChanged() {
    }

    private void notifySelectionChanged() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onSelectionChanged();
        }
    }

    /**
     * Stores the flag locally and in the parent view. The change hook runs only on the main thread; a call from another
     * thread just records the state.
     */
    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
        super.setSelected(selected);

        notifySelectionChanged();
    }
}
