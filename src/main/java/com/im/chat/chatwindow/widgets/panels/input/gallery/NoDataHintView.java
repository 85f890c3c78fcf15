/*
 * Builds an empty-state hint in code: two horizontally centred lines stacked vertically, a bold
 * title and a smaller subtitle, each read from string resources.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.R;

public class NoDataHintView extends LinearLayout {
    public NoDataHintView(@NonNull Context context) {
        super(context);
        initViews();
    }

    /**
     * All three constructors call this, so the view looks the same whether it is created in code
     * or inflated from XML.
     */
    private void initViews() {
        setOrientation(VERTICAL);
        LinearLayout.LayoutParams layoutParams;
        int distance;
        TextView titleTextView = new TextView(getContext());
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // COMPLEX_UNIT_PX is used because getDimension has already converted the resource
        // dimension to pixels.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_20));
        titleTextView.setTextColor(getResources().getColor(R.color.color_ff333333_ffffffff));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleTextView.setText(getResources().getText(R.string.media_empty));
        addView(titleTextView, layoutParams);
        // The typeface and gravity are set after addView. Order does not matter here, because the
        // text is not measured until layout.
        titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView subTitleTextView = new TextView(getContext());
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_14));
        subTitleTextView.setTextColor(getResources().getColor(R.color.color_ff909399_99ffffff));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The top margin pushes the subtitle 8dp below the title. Full width plus centred text
        // gravity keeps wrapped lines centred.
        distance = (int) getResources().getDimension(R.dimen.dp_8);
        layoutParams.topMargin = distance;
        subTitleTextView.setText(getResources().getText(R.string.media_no_any_media_hint));
        addView(subTitleTextView, layoutParams);
        subTitleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public NoDataHintView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NoDataHintView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
