/*
 * Builds a media grid cell as a frame of four stacked children: the full-size base image, a
 * centered flag, a bottom-left label and a top-right check circle. They are added in that order,
 * so each later one draws over the image. All overlays start hidden, and the public setters show
 * or hide them; when showing, they install the matching image or a freshly built
 * MediaFlagDrawable. The default, delete, GIF and video flags all share one centered view, so
 * whichever setter ran last decides what it shows, and a call with false hides it for every kind.
 */
package com.im.chat.chathistorycontent.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.childiview.CheckCircleView;
import com.im.common.spoilers.mediaspoiler.SpoilerImageView;

public class MediaItemLayout extends FrameLayout {

    private SpoilerImageView ivBase;
    private ImageView flagView;
    private ImageView labelView;
    private CheckCircleView checkView;

    private void init(Context context) {
        ivBase = new SpoilerImageView(context);
        flagView = new ImageView(context);
        labelView = new ImageView(context);
        checkView = new CheckCircleView(context, CheckCircleView.ViewType.IMAGE, false);

        // Center crop fills the whole cell and cuts off whatever overflows.
        ivBase.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams ivBaseLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(ivBase, ivBaseLayoutParams);
        LayoutParams flagLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        flagLayoutParams.gravity = Gravity.CENTER;
        addView(flagView, flagLayoutParams);
        flagView.setVisibility(View.GONE);

        int labelMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_8);
        int height = ApplicationUtil.getDimensionInt(R.dimen.dp_15);
        // The height is fixed while the width wraps the drawable, so a duration label grows with
        // its text through MediaFlagDrawable's intrinsic width.
        LayoutParams labelParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        labelParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        labelParams.leftMargin = labelMargin;
        labelParams.bottomMargin = labelMargin;
        addView(labelView, labelParams);
        labelView.setVisibility(View.GONE);
        // 画选中框
        int checkMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_5);
        int size = ApplicationUtil.getDimensionInt(R.dimen.dp_24);

        LayoutParams checkLayoutParams = new LayoutParams(size, size);
        checkLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        checkLayoutParams.rightMargin = checkMargin;
        checkLayoutParams.topMargin = checkMargin;
        addView(checkView, checkLayoutParams);
        checkView.setVisibility(View.GONE);
    }

    public MediaItemLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public MediaItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setCheckState(boolean visible, boolean checked) {
        // Visibility and selection are set independently, so a hidden check keeps its selected
        // state for when it is shown again.
        checkView.setVisibility(visible ? VISIBLE : GONE);
        checkView.setSelected(checked);
    }

    public void setDefaultFlag(boolean visible) {
        flagView.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            flagView.setImageResource(R.drawable.media_center_default);
        }
    }

    public void setDeleteFlag(boolean visible) {
        flagView.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            flagView.setImageResource(R.drawable.media_center_delete);
        }
    }

    public void setGifFlag(boolean visible) {
        flagView.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            // A new drawable is built on each call that shows the flag. Calling with false only
            // hides the shared view and leaves its last image in place.
            MediaFlagDrawable drawable = new MediaFlagDrawable(getContext(), MediaFlagDrawable.TYPE_GIF);
            flagView.setImageDrawable(drawable);
        }
    }

    public void setVideoFlag(boolean visible) {
        flagView.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            MediaFlagDrawable drawable = new MediaFlagDrawable(getContext(), MediaFlagDrawable.TYPE_VIDEO);
            flagView.setImageDrawable(drawable);
        }
    }

    public void setLabel(boolean visible, String text) {
        labelView.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            // The duration drawable measures its width from this text, which is set before the
            // drawable is attached to the view.
            MediaFlagDrawable drawable = new MediaFlagDrawable(getContext(), MediaFlagDrawable.TYPE_DURATION);
            drawable.setText(text);
            labelView.setImageDrawable(drawable);
        }
    }

    /**
     * Exposes the base image so callers can load the media into it directly.
     */
    public SpoilerImageView getIvBase() {
        return ivBase;
    }
}
