/*
 * Card showing one centred text option inside a rounded border; both take the theme colour when
 * selected and gray or secondary colours otherwise. The theme colour arrives through
 * onColorChanged while the view is attached to a window, and setIsSelect switches between the two
 * looks.
 */
package com.im.chat.message.ttl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;

import androidx.cardview.widget.BaseCardView;

import com.im.R;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.ChatTextView;
import com.im.main.CurrentUser;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;

public class TtlConfigTimeItemView extends BaseCardView implements OnColorChangedListener {
    private ChatTextView textView;
    private boolean selected;
    private int color;

    public TtlConfigTimeItemView(Context context) {
        super(context);
        // View groups skip onDraw unless this flag is cleared, and onDraw is what paints the
        // border.
        setWillNotDraw(false);
        selected = false;
        textView = new ChatTextView(context, R.style.title_font_secondary_13);
        textView.setGravity(Gravity.CENTER);
        addView(textView);

        // borderPaint is static, so the first instance builds it and all later ones share it;
        // onDraw sets its colour on every draw before using it.
        if(borderPaint == null){
            borderPaint = new Paint();
            borderPaint.setStrokeWidth(BaseLayout.getDimenPx(R.dimen.dp_1));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
        }
    }
    private void refreshTextColor(){
        if(textView != null) {
            // invalidate also repaints the border, whose colour onDraw takes from the same
            // selected flag.
            textView.setTextColor(selected ? color : getResources().getColor(R.color.title_font_secondary));
            invalidate();
        }
    }

    @Override
    public void onColorChanged(int color) {
        this.color = color;
        refreshTextColor();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached and removed on detach, so the settings manager stops
        // calling a view that has left the window.
        SettingManager.getInstance(CurrentUser.getUserId()).addRefreshColorThemeListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SettingManager.getInstance(CurrentUser.getUserId()).removeRefreshColorThemeListener(this);
    }

    private static Paint borderPaint;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        borderPaint.setColor(selected? color: getResources().getColor(R.color.gray_line2));

        // The rectangle is inset 1dp on every side because a stroke is centred on its path; drawn
        // at the edge, half the 1dp line would fall outside the view.
        int radius = BaseLayout.getDimenPx(R.dimen.dp_8);
        canvas.drawRoundRect(BaseLayout.getDp1(), BaseLayout.getDp1(),
                getMeasuredWidth() - BaseLayout.getDp1(),
                getMeasuredHeight() - BaseLayout.getDp1(),
                radius, radius, borderPaint);
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if(textView != null && textView.getVisibility() != GONE){
            int w = textView.getMeasuredWidth();
            int h = textView.getMeasuredHeight();
            // The text is measured to the full card size, so both offsets come out 0, e.g. (200 -
            // 200) / 2.
            int l = (getMeasuredWidth() - w) / 2;
            int t = (getMeasuredHeight() - h) / 2;
            textView.layout(l, t, l + w, t + h);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(textView != null && textView.getVisibility() != GONE){
            // Width is the parent's spec size whatever its mode, and height is fixed at 35dp; the
            // text gets exactly the same box.
            int w = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
            int h = MeasureSpec.makeMeasureSpec(BaseLayout.getDimenPx(R.dimen.dp_35), MeasureSpec.EXACTLY);
            textView.measure(w, h);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), BaseLayout.getDimenPx(R.dimen.dp_35));
    }

    public void setIsSelect(boolean selected){
        this.selected = selected;
        refreshTextColor();
    }

    public void setText(String text){
        if(textView != null){
            textView.setText(text);
        }
    }
}
