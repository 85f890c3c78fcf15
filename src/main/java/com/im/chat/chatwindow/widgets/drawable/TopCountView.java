package com.im.chat.chatwindow.widgets.drawable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.lorrotor.components.ScalarView;

/**
 * Round indicator showing an icon or a short text, with an optional count badge above it.
 */
public class TopCountView extends View
{
    private Layout textLayout;
    int count = 0;
    /**
     * Static paint shared by all instances; onDraw sets its color before every use.
     */
    private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable icon;

    private AnimatorSet animatorSet;
    private Layout countLayout;
    private int titleColor;
    private int countColor;
    private int textColor;
    private int countTextColor;

    public TopCountView(Context context)
    {
        super(context);
        // These hold sp sizes from getSp20 and getSp12, and are passed to the text builders
        // through j0.
        titleColor = BaseLayout.getSp20();
        countColor = BaseLayout.getSp12();
        textColor = getResources().getColor(R.color.prompt_text);
        countTextColor = getResources().getColor(R.color.white_final);
    }

    public void setTextColors(int textColor, int countTextColor) {
        this.textColor = textColor;
        this.countTextColor = countTextColor;
    }

    public void setDefaultColors(int titleColor, int countColor) {
        this.titleColor = titleColor;
        this.countColor = countColor;
    }

    /**
     * The tag records shown state. A null tag means hidden or hiding, and 1 means shown.
     * Integer.MAX_VALUE makes the next show jump straight to the raised position without
     * animating.
     */
    public void animateVisibility(boolean show, boolean hasQuickReply)
    {
        if (show)
        {
            final int offset = BaseLayout.getDp6();
            // Any non-null tag means already shown, so a repeated show does nothing.
            if (getTag() != null)
            {
                if (getTag() instanceof Integer && (int) getTag() == Integer.MAX_VALUE)
                {
                    setTranslationY(-offset);
                    setVisibility(VISIBLE);
                    setTag(1);
                }
                return;
            }

            if (animatorSet != null)
            {
                animatorSet.cancel();
                animatorSet = null;
            }
            // A translation of 0 is taken as not yet positioned, so the view starts dp30 lower and
            // slides up.
            if (getTranslationY() == 0)
                setTranslationY(BaseLayout.getDp30());
            setVisibility(VISIBLE);
            setTag(1);
            animatorSet = new AnimatorSet();
            // Visibility was set to VISIBLE just above, so this branch is the one taken.
            if (getVisibility() == VISIBLE)
                animatorSet.playTogether(ObjectAnimator.ofFloat(this, "translationY", 0), ObjectAnimator.ofFloat(this, "translationY", -offset));
            else
                animatorSet.playTogether(ObjectAnimator.ofFloat(this, "translationY", 0));
            animatorSet.setDuration(200);
            animatorSet.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animator)
                {

                }

                @Override
                public void onAnimationEnd(Animator animator)
                {
                    // Cancelling an animator also ends it, so this runs after a cancel too and
                    // leaves the view raised by dp6.
                    setVisibility(VISIBLE);
                    setTranslationY(-offset);
                }


                @Override
                public void onAnimationCancel(Animator animator)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animator)
                {

                }
            });
            animatorSet.start();
        }
        else
        {
            // Clearing the tag first makes repeated hide calls no-ops until the next show.
            if (getTag() == null)
                return;
            setTag(null);
            if (animatorSet != null)
            {
                animatorSet.cancel();
                animatorSet = null;
            }
            animatorSet = new AnimatorSet();
            if (getVisibility() == VISIBLE)
            {
                int offset = BaseLayout.getDp6();
                // With quick reply present, the view slides an extra dp60 down.
                if (hasQuickReply)
                    offset += BaseLayout.getDp60();
                animatorSet.playTogether(ObjectAnimator.ofFloat(this, "translationY", offset), ObjectAnimator.ofFloat(this, "translationY", 0));
            }
            else
                animatorSet.playTogether(ObjectAnimator.ofFloat(this, "translationY", 0));
            animatorSet.setDuration(200);
            animatorSet.addListener(new AnimatorListenerAdapter()
            {
                // AnimatorSet calls onAnimationEnd after onAnimationCancel. Without this flag, a
                // hide interrupted by a show would still zero the count and set GONE.
                boolean cancelled = false;

                @Override
                public void onAnimationCancel(Animator animation)
                {
                    super.onAnimationCancel(animation);
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    if (!cancelled)
                    {
                        count = 0;
                        setVisibility(GONE);
                    }
                }
            });
            animatorSet.start();
        }
    }

    public int getCount() {
        return count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle fills the bottom 40dp. When a badge exists, the height is 50dp, so the circle
        // starts 10dp down.
        int top = getMeasuredHeight() - BaseLayout.getDp40();
        // The ScalarView paint is static and used elsewhere, so it is reset before any settings
        // are applied.
        ScalarView.resetPaint();
        ScalarView.getPaint().setStyle(Paint.Style.STROKE);
        ScalarView.getPaint().setStrokeWidth(BaseLayout.getDp0_5());
        ScalarView.getPaint().setColor(ContextCompat.getColor(getContext(), R.color.color_4dcccccc_4d606266));
        canvas.drawCircle(BaseLayout.getDp20(), top + BaseLayout.getDp20(), BaseLayout.getDp19(), ScalarView.getPaint());
        paint.setColor(getResources().getColor(R.color.white));
        // The fill is drawn over the stroked border at the same radius, so only the outer half of
        // the stroke stays visible.
        canvas.drawCircle(BaseLayout.getDp20(), top + BaseLayout.getDp20(), BaseLayout.getDp19(), paint);

        if (icon != null)
        {
            int x = (getMeasuredWidth() - BaseLayout.getDp20()) / 2;
            // Vertical centering uses the width, which matches the 40dp circle height. Both come
            // out as (40 - 20) / 2 = 10dp.
            int y = top + (getMeasuredWidth() - BaseLayout.getDp20()) / 2;
            icon.setBounds(x, y, x + BaseLayout.getDp20(), y + BaseLayout.getDp20());
            icon.draw(canvas);
        }

        if (textLayout != null)
        {
            int y = top + (BaseLayout.getDp40() - textLayout.getHeight()) / 2;
            int x = (getMeasuredWidth() - textLayout.getWidth()) / 2;
            canvas.save();
            canvas.translate(x, y);
            textLayout.getPaint().setColor(textColor);
            textLayout.draw(canvas);
            canvas.restore();
        }

        if (countLayout != null)
        {
            paint.setColor(getResources().getColor(R.color.negative));
            // The pill is text width plus dp6 on each side, with a minimum of dp20. A 6dp-wide
            // digit gives 20dp, a circle with the dp10 radius.
            int width = Math.max(countLayout.getWidth() + BaseLayout.getDp6() * 2, BaseLayout.getDp20());
            int x = (getMeasuredWidth() - width) / 2;
            canvas.drawRoundRect(x, 0, x + width, BaseLayout.getDp20(), BaseLayout.getDp10(), BaseLayout.getDp10(), paint);
            x = (getMeasuredWidth() - countLayout.getWidth()) / 2;
            int y = (BaseLayout.getDp20() - countLayout.getHeight()) / 2;
            canvas.save();
            canvas.translate(x, y);
            countLayout.getPaint().setColor(countTextColor);
            countLayout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The badge spans 0 to 20dp and the circle starts at 10dp, so the badge overlaps the
        // circle by 10dp.
        int height = BaseLayout.getDp40();
        if (countLayout != null)
            height += BaseLayout.getDp10();
        setMeasuredDimension(BaseLayout.getDp40(), height);
    }

    /**
     * Null or empty removes the badge. Layout is requested only when the badge appears or
     * disappears, because the height depends on it.
     */
    public void setCount(String count) {
        if (TextUtils.isEmpty(count)) {
            if (countLayout == null) {
                return;
            }
            countLayout = null;
            requestLayout();
            return;
        }
        TextLayoutBuilder builder = new TextLayoutBuilder()
                .setTextSize(countColor)
                .setText(count)
                .setTextColor(-1)
                .setWidth(BaseLayout.getDp40(), 2);
        if (countLayout == null) {
            countLayout = builder.build();
            requestLayout();
        } else {
            countLayout = builder.build();
            invalidate();
        }
    }

    public void setDrawable(@DrawableRes int res) {
        textLayout = null;
        icon = getResources().getDrawable(res);
        invalidate();
    }

    public void setText(String title) {
        icon = null;
        textLayout = new TextLayoutBuilder()
                .setTextSize(titleColor)
                .setText(title)
                .setTextColor(-1)
                .setWidth(BaseLayout.getDp40(), 2)
                .build();
    }

    public void setCount(int count) {
        this.count = count;
        // Counts from 1 to 99 show as digits and above 99 as "99+". Zero or negative clears the
        // badge, while the raw value is still stored.
        setCount(count > 0 ? count > 99 ? "99+" : "" + count : null);
    }
}
