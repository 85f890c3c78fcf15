/*
 * A menu row view that inflates a fixed layout holding a label and an icon, then lets callers fill
 * both and attach a click listener through setters that return the view for chaining.
 */
package com.im.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.im.R;

public class BlurMenuItem extends FrameLayout {
    private TextView nameView;
    private ImageView imageView;

    public BlurMenuItem(Context context) {
        this(context, null);
    }

    /**
     * Fills the row through setContent first, then sets the label color, so the color given here
     * replaces any earlier one.
     */
    public BlurMenuItem setup(int resId, int imageId, int color, OnClickListener onClickListener) {
        setContent(resId, imageId, onClickListener);
        nameView.setTextColor(color);
        return this;
    }

    public BlurMenuItem setContent(int resId, int imageId, OnClickListener onClickListener) {
        nameView.setText(resId);
        imageView.setImageResource(imageId);
        setOnClickListener(onClickListener);
        return this;
    }

    public BlurMenuItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurMenuItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor ends here, so the layout is inflated into this view and both child
     * views are cached before any setter can run.
     */
    public BlurMenuItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(getContext()).inflate(R.layout.blur_menu_layout, this);
        nameView = findViewById(R.id.name_tv);
        imageView = findViewById(R.id.image_iv);
    }
}
