/*
 * Shows one centered text block built from a self-destruct time, without child views.
 * setDestroyTime turns the time into an amount and unit, formats the tip string and builds a
 * Layout wrapped to the screen width captured at construction minus 16dp on each side. onMeasure
 * then reports the parent's width and 16dp plus the text height, and onDraw paints the layout
 * centered horizontally, 16dp from the top. Until a positive time arrives there is no layout, so
 * the view takes the parent's spec sizes and draws nothing.
 */
package com.im.chat.chatwindow.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.view.View;

import com.zenlenix.utils.BaseTimeUnit;
import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;
import com.im.chat.chatwindow.base.Pair2;
import com.im.common.util.ChatViewUtilities;

import java.util.Locale;

public class ChatSelfDestroyInfoView extends View {

    private Layout textLayout;

    /**
     * Read once at construction, so the wrap width is not recomputed if the display width changes
     * later.
     */
    private final int screenWidth;

    public ChatSelfDestroyInfoView(Context context) {
        super(context);
        this.screenWidth = ChatViewUtilities.getDisplayWidth(getContext());
    }

    public boolean hasTextLayout() {
        return textLayout != null;
    }

    public void setInfoVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (textLayout == null) {
            return;
        }

        // Centers the text horizontally. For example, a measured width of 1080px with 900px of
        // text gives 180 >> 1 = 90px; text wider than the view gives a negative start.
        int startX = (getMeasuredWidth() - textLayout.getWidth()) >> 1;

        canvas.save();
        canvas.translate(startX, BaseLayout.getDp16());
        textLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (textLayout == null) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.getSize(heightMeasureSpec));
        } else {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    BaseLayout.getDp16() + textLayout.getHeight());
        }
    }

    public void setDestroyTime(long time) {
        // Non-positive times return early and leave any earlier text in place.
        if (time <= 0) return;

        Pair2 res = ChatViewUtilities.getTimeAndUnit(time);
        String text = getResources().getString(R.string.self_destruct_chat_tip,
                String.format(Locale.getDefault(), "%d%s",
                        res.first,
                        ((BaseTimeUnit) res.second).toString()));


        int txtWidth = screenWidth - 2 * BaseLayout.getDp16();

        textLayout = new TextLayoutBuilder()
                .setTextSpacingMultiplier(1f)
                .setTextSpacingExtra(0f)
                .setIncludeFontPadding(false)
                .setTextColor(getResources().getColor(R.color.color_ff909399_ff909399))
                .setTextSize(BaseLayout.getDp12())
                .setText(text)
                .setWidth(txtWidth, 2)
                .build();

        // A detached view skips the request, because it is measured and drawn again after it
        // attaches.
        if (isAttachedToWindow()) {
            requestLayout();
            invalidate();
        }
    }
}
