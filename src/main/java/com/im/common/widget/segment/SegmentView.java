/*
 * A single-line, end-ellipsized text cell that Segmenter lays out as one segment. It keeps its
 * index, which Segmenter sets while measuring, and a SegmentItem that supplies its text and tag.
 * Because the item owns the tag, plain setTag is rejected and the item's tag is written through
 * the superclass.
 */
package com.im.common.widget.segment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.im.R;

public class SegmentView extends AppCompatTextView {

    /**
     * Set by setSegmentItem, or built lazily from the current text and tag for views that got
     * none.
     */
    private Segmenter.SegmentItem segmentItem;
    private int position;

    public SegmentView(Context context) {
        this(context, null);
    }

    public SegmentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only horizontal padding is set; the vertical size comes from the text, since Segmenter
        // measures height unspecified.
        int paddingHorizontal =
            context.getResources().getDimensionPixelSize(R.dimen.dp_6);
        setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(1);
    }

    public final int getPosition() {
        return position;
    }

    public final Segmenter.SegmentItem getSegmentItem() {
        // Built once from the text and tag at the time of the first call; later text changes are
        // not reflected in it.
        if (segmentItem == null) {
            segmentItem = new Segmenter.SegmentItem(getText().toString(), getTag());
        }
        // Restamped on every call, because the index can change between measures.
        segmentItem.position = position;
        return segmentItem;
    }

    final void setPosition(int position) {
        this.position = position;
    }

    final void setSegmentItem(Segmenter.SegmentItem segmentItem) {
        this.segmentItem = segmentItem;
        if (segmentItem != null) {
            // Uses super.setTag because this class's own setTag(Object) throws.
            super.setText(segmentItem.getText(), TextView.BufferType.NORMAL);
            super.setTag(segmentItem.getTag());
        }
    }

    /**
     * Tag 由 SegmentItem 决定，不能直接设置，请使用 setTag(int, Object)
     */
    @Override
    public final void setTag(Object tag) {
        throw new UnsupportedOperationException("use setTag(int,object) instead");
    }
}
