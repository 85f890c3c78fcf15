/*
 * Centered, vertical placeholder for empty screens, built from the empty_view layout with an icon,
 * a title, a hint and a clickable action text. initViews inflates the layout into this view and
 * keeps references to its children, and the chained setters fill in those children. addTo creates
 * one that fills a parent group. Each text setter also makes its view visible, so only the parts
 * that were set need to appear.
 */
package com.im.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.im.R;

public class EmptyView extends LinearLayout {
    private TextView titleView;
    private TextView hintView;
    private ImageView iconView;

    private TextView clickView;

    public EmptyView(Context context) {
        super(context);
        initViews();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The view fills the whole parent, so it covers the parent's other content.
     */
    public static EmptyView addTo(ViewGroup group) {
        EmptyView view = new EmptyView(group.getContext());
        group.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    private void initViews() {
        View view =
                LayoutInflater.from(getContext()).inflate(R.layout.empty_view, this);
        // The icon id comes from the butterknife R class, not the app's own R.
        iconView = view.findViewById(butterknife.R.id.icon);
        titleView = view.findViewById(R.id.title_tv);
        hintView = view.findViewById(R.id.hint_tv);
        clickView = view.findViewById(R.id.click_tv);
        setBackgroundResource(R.color.color_ffffffff_ff212121);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(VERTICAL);
        // Being clickable, the view consumes touches so they do not reach views behind it.
        setClickable(true);
    }

    public EmptyView setClickAction(@StringRes int resId, OnClickListener clickListener) {
        clickView.setVisibility(VISIBLE);
        clickView.setText(resId);
        clickView.setOnClickListener(clickListener);
        return this;
    }

    public EmptyView setHintRes(@StringRes int res) {
        hintView.setText(res);
        hintView.setVisibility(VISIBLE);
        return this;
    }

    public EmptyView setHint(String hint) {
        hintView.setText(hint);
        hintView.setVisibility(VISIBLE);
        return this;
    }

    /**
     * Unlike the text setters, this does not change the icon's visibility.
     */
    public EmptyView setIconRes(@DrawableRes int iconRes) {
        iconView.setImageResource(iconRes);
        return this;
    }

    public EmptyView setTitleRes(@StringRes int res) {
        titleView.setText(res);
        titleView.setVisibility(VISIBLE);
        return this;
    }

    public TextView getClick() {
        return clickView;
    }

    public ImageView getIcon() {
        return iconView;
    }
}
