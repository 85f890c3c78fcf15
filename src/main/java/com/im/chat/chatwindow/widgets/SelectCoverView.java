/*
 * Shows a selection indicator icon at the right edge of a row. It holds one ImageView, starting
 * with the unselected drawable, which is measured as a fixed square and placed by onLayout.
 * setImageResource swaps the icon, and setPaddingTop moves the icon's vertical band down.
 */
package com.im.chat.chatwindow.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class SelectCoverView extends BaseLayout {

    private ImageView imageView;

    private int paddingTop = 0;

    public SelectCoverView(Context context) {
        this(context, null);
    }

    public SelectCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        setImageResource(R.drawable.chat_msg_unselected);
        addView(imageView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (imageView == null || imageView.getVisibility() == GONE) {
            return;
        }
        int width = imageView.getMeasuredWidth();
        int height = imageView.getMeasuredHeight();
        // The icon sits 15 dp from the right and is centred in the height below paddingTop, less 8
        // dp at the bottom. With a height of 100, a paddingTop of 20, a 23 px icon and dp(8) equal
        // to 8, y is 20 + 49 / 2 = 44.
        int x = getMeasuredWidth() - width - BaseAndroidUtilities.dp(15.0F);
        int y = paddingTop + (getMeasuredHeight() - paddingTop - height - BaseAndroidUtilities.dp(8.0F)) / 2;
        imageView.layout(x, y, x + width, y + height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = View.MeasureSpec.makeMeasureSpec(ApplicationUtil.getDimensionInt(R.dimen.dp_23), MeasureSpec.EXACTLY);
        if (imageView != null && imageView.getVisibility() != GONE) {
            imageView.measure(size, size);
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    public void setImageResource(@DrawableRes int resId) {
        imageView.setImageResource(resId);
    }

    public void setPaddingTop(int paddingTop) {
        // Only stored; it takes effect at the next layout pass.
        this.paddingTop = paddingTop;
    }
}
