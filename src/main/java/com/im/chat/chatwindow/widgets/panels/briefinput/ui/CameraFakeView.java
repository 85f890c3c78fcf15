/*
 * A card that shows the camera icon centred inside it and tells a listener after each of its
 * layout passes. Every constructor ends in initView, so the icon child exists however the card is
 * created, whether in code or inflated from XML.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.im.R;

public class CameraFakeView extends CardView {

    /**
     * Receives onLaidOut after every layout pass of this card; assigned through setListener.
     */
    private LayoutListener listener;

    public CameraFakeView(@NonNull Context context) {
        super(context);
        initView();
    }

    /**
     * The icon fills the card (MATCH_PARENT) but uses CENTER scaling, so it keeps its own size in
     * the middle while the adapter animates the card between its collapsed and expanded sizes.
     */
    private void initView() {
        FrameLayout.LayoutParams layoutParams;
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.brief_icon_camera_item);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(imageView, layoutParams);
    }

    public CameraFakeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CameraFakeView(@NonNull Context context, @Nullable AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs after super.onLayout has placed the children, so bounds read in the callback are
        // current. It fires on every pass, including passes where changed is false.
        listener.onLaidOut();
    }

    public void setListener(LayoutListener listener) {
        this.listener = listener;
    }

    public interface LayoutListener {
        void onLaidOut();
    }
}
