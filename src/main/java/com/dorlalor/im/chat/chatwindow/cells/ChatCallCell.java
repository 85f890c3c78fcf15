/*
 * Shows a call record as one text label with a tinted icon on its left, both taken from an
 * ImageSpec.CallSpec. setObject fills the label and adds it. reset removes it, so each reuse needs
 * setObject again. The label is measured no wider than the cell minus a 15dp margin, and laid out
 * at that margin from the top-left. A short tap is forwarded to the long-click listener.
 */
package com.dorlalor.im.chat.chatwindow.cells;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.dorlalor.baselib.utils.DimenUtil;
import com.dorlalor.im.R;
import com.dorlalor.im.chat.chatwindow.beans.UIPreHandledMessage;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.dorlalor.im.chat.chatwindow.widgets.ChatTextView;
import com.dorlalor.im.chat.support.common.SectionStyleHelper;
import com.dorlalor.im.chat.support.model.ImageSpec;
import com.dorlalor.im.common.utils.DisplayUtils;

public class ChatCallCell extends BaseLayout implements ChatCell<ImageSpec.CallSpec> {

    private ChatTextView callText;

    public ChatCallCell(Context context) {
        super(context);
        callText = new ChatTextView(context, R.style.title_font_secondary_15);
        callText.setGravity(Gravity.CENTER_VERTICAL);
        DisplayUtils.setDrawablePadding(callText, 8);
    }

    /**
     * 布局
     *
     * @param changed 是否改变
     * @param left    左边距
     * @param top     上边距
     * @param right   右边距
     * @param bottom  底边距
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int horizontalMargin = DimenUtil.getDimen(R.dimen.dp_15);
        int t, w, h;
        if (callText != null && callText.getVisibility() != GONE) {
            t = 0;
            w = callText.getMeasuredWidth();
            h = callText.getMeasuredHeight();
            // The label is placed 15dp from the left at the top. Its height comes from measuring
            // it with the parent's height spec.
            callText.layout(horizontalMargin, t, horizontalMargin + w, t + h);
        }
    }

    /**
     * 测量
     *
     * @param widthMeasureSpec  宽测量限制
     * @param heightMeasureSpec 高测量限制
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pViewWidthSpec;
        if (callText != null && callText.getVisibility() != GONE) {
            // Text is measured up to the available width less the left margin (AT_MOST), so short
            // labels do not stretch.
            pViewWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, getMeasureSize(widthMeasureSpec) - DimenUtil.getDimen(R.dimen.dp_15)), MeasureSpec.AT_MOST);
            callText.measure(pViewWidthSpec, heightMeasureSpec);
        }
        // The cell always takes the full sizes given by the parent, whatever the label's size.
        setMeasuredDimension(getMeasureSize(widthMeasureSpec), getMeasureSize(heightMeasureSpec));
    }

    @Override
    public void reset() {
        removeAllViews();
    }

    @Override
    public void setCellLongClickListener(OnLongClickListener longClickListener) {
        // Any tap on the cell calls the long-click listener with the cell itself, so a short press
        // opens the same actions as a long press.
        setOnClickListener(v -> longClickListener.onLongClick(ChatCallCell.this));
    }

    @Override
    public void setObject(@NonNull ImageSpec.CallSpec spec) {
        // The icon is fetched with the spec's tint color applied before it is set as the label's
        // left drawable.
        Drawable drawable = SectionStyleHelper.getInstance().getDrawable(getContext(), spec.iconRes, spec.tintColor);
        DisplayUtils.setLeftDrawable(callText, drawable);
        callText.setText(spec.text);
        // The label is added here, and reset removes it, so setObject and reset must alternate.
        addView(callText);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isReady() {
        // No loading step exists, so the cell is always reported ready.
        return true;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public boolean isExpandable() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean refreshAvatarIfMatch(UIPreHandledMessage uiPreHandledMessage) {
        // The cell shows no avatar, so it never matches a refresh request.
        return false;
    }
}
