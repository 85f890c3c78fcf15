/*
 * Shows a bar of three icons (crop, adjust and effect) inflated into this layout, and reports
 * which one was tapped. ButterKnife binds the icons and sends their clicks to onViewClicked, which
 * records the choice as a number and passes it to the registered ToolsbarListener.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeffect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.im.R;

public class ImageEdit3Toolsbar extends LinearLayout {
    @BindView(R.id.iv_crop)
    ImageView iv_crop;
    @BindView(R.id.iv_adjust)
    ImageView iv_adjust;
    @BindView(R.id.iv_effect)
    ImageView iv_effect;

    private ToolsbarListener listener;

    /**
     * Last tool tapped. It is 0 until the first click, then 1, 2 or 3, and nothing here sets it
     * back to 0.
     */
    private int state = 0;


    public ImageEdit3Toolsbar(Context context) {
        super(context);
        inflateLayout();
    }

    public ImageEdit3Toolsbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public ImageEdit3Toolsbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    private void inflateLayout() {
        // Inflating with this as root returns this view, so bind looks up the binding for this
        // class and fills the three icon fields.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.image_edit_3tools_icon_layout, this);
        ButterKnife.bind(view);
    }

    // 0: none, 1: crop, 2: adjust, 3: effect
    @OnClick({R.id.iv_crop, R.id.iv_adjust, R.id.iv_effect})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_crop:
                state = 1;
                break;
            case R.id.iv_adjust:
                state = 2;
                break;
            case R.id.iv_effect:
                state = 3;
                break;
        }
        // A click that comes before a listener is set only updates state and is not replayed
        // later.
        if (state != 0 && listener != null) {
            listener.onToolSelected(state);
        }
    }

    public void setListener(ToolsbarListener listener) {
        this.listener = listener;
    }

    public interface ToolsbarListener {
        void onToolSelected(int state);
    }
}
