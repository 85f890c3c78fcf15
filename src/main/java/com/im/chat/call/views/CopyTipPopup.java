/*
 * Shows a small wrap-content popup holding a custom-drawn bubble with a text label and a downward
 * arrow beneath it. Tapping the bubble calls the optional listener and then dismisses the popup,
 * which is not focusable and is outside-touchable.
 */
package com.im.chat.call.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.im.R;

public class CopyTipPopup extends PopupWindow {

    public CopyTipPopup(Context context, TipClickListener listener) {
        View view = new TipView(context);
        setContentView(view);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // The listener is called before dismiss; with a null listener the tap only dismisses.
        view.setOnClickListener(new com.im.chat.chatwindow.helper.input.ShortDelayInputHelper() {
            @Override
            public void onThrottledClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }

                CopyTipPopup.this.dismiss();
            }
        });

        setFocusable(false);
        setOutsideTouchable(true);
    }

    public interface TipClickListener {
        void onClick(View view);
    }

    private static class TipView extends View {

        /**
         * The label is read once at construction, and its width at the 14 sp text size sets the
         * bubble width in onMeasure.
         */
        private final String text = getContext().getString(R.string.copy_has_blank);
        private final Paint paint = new Paint();
        private float textWidth;
        private Path arrowPath;

        public TipView(Context context) {
            super(context);

            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            paint.setTextSize(com.im.chat.chatwindow.widgets.BaseLayout.getSp14());
            textWidth = paint.measureText(text);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The arrow path is built on the first draw from the measured size and reused on later
            // draws.
            if (arrowPath == null) {
                // >> binds looser than - and +, so the arrow base runs from (w - dp14) / 2 to (w +
                // dp14) / 2 at dp8 above the bottom, with the tip at the bottom centre. For w =
                // 114 and dp14 = 14, the base runs from 50 to 64 and the tip is at 57.
                arrowPath = new Path();
                //设置绘制起点
                arrowPath.moveTo(getMeasuredWidth() - com.im.chat.chatwindow.widgets.BaseLayout.getDp14() >> 1, getMeasuredHeight() - com.im.chat.chatwindow.widgets.BaseLayout.getDp8());
                //设置箭头点坐标
                arrowPath.lineTo(getMeasuredWidth() >> 1, getMeasuredHeight());
                //设置绘制终点
                arrowPath.lineTo(getMeasuredWidth() + com.im.chat.chatwindow.widgets.BaseLayout.getDp14() >> 1, getMeasuredHeight() - com.im.chat.chatwindow.widgets.BaseLayout.getDp8());
                arrowPath.close();
            }

            paint.setColor(Color.parseColor("#b51c1c1c"));
            // The rounded body stops dp8 above the bottom, leaving that band for the arrow, which
            // is drawn with the same paint.
            canvas.drawRoundRect(0, 0, getMeasuredWidth(), getMeasuredHeight() - com.im.chat.chatwindow.widgets.BaseLayout.getDp8(), com.im.chat.chatwindow.widgets.BaseLayout.getDp8(), com.im.chat.chatwindow.widgets.BaseLayout.getDp8(), paint);
            canvas.drawPath(arrowPath, paint);
            paint.setColor(Color.WHITE);
            // The text is centred horizontally, with its baseline at half the height.
            canvas.drawText(text, (int) (getMeasuredWidth() - textWidth) >> 1, getMeasuredHeight() >> 1, paint);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width is the text width plus dp14 and height is fixed at dp44, both EXACTLY, so the
            // specs offered by the parent are ignored.
            super.onMeasure(MeasureSpec.makeMeasureSpec((int) (textWidth + com.im.chat.chatwindow.widgets.BaseLayout.getDp14()), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(com.im.chat.chatwindow.widgets.BaseLayout.getDp44(), MeasureSpec.EXACTLY));
        }
    }
}
