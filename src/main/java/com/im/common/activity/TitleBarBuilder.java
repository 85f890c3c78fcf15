package com.im.common.activity;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chatwindow.base.Triple2;

import java.util.ArrayList;
import java.util.List;

public class TitleBarBuilder {
    public int titleRes;
    public String titleText;

    public boolean showShadow;
    public boolean showNavIcon;
    public int navIconRes;
    public int navType;

    /**
     * Set at the start of build, before any view lookup, so a build that finds its layouts missing
     * cannot be repeated.
     */
    private boolean built;

    private List<Pair<Integer, View.OnClickListener>> rightIcons = new ArrayList<>();
    /**
     * Each entry holds a drawable, whether it goes to the right of the title, and a click
     * listener.
     */
    private List<Triple2<Integer, Boolean, View.OnClickListener>> titleIcons = new ArrayList<>();

    /**
     * Builds a size-by-size image, centred vertically, with LinearLayout params; the margins are
     * in pixels.
     */
    private AppCompatImageView createIconView(Context context, int size, int marginLeft, int marginRight, @DrawableRes int res, View.OnClickListener clickListener) {
        AppCompatImageView imageView = new AppCompatImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = marginLeft;
        layoutParams.rightMargin = marginRight;
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(res);
        imageView.setOnClickListener(clickListener);
        return imageView;
    }

    public TitleBarBuilder addRightIcon(@DrawableRes int res, View.OnClickListener clickListener) {
        rightIcons.add(new Pair<>(res, clickListener));
        return this;
    }

    public TitleBarBuilder addTitleIcon(@DrawableRes int res, boolean rightPosition, View.OnClickListener clickListener) {
        titleIcons.add(new Triple2<>(res, rightPosition, clickListener));
        return this;
    }

    public void build(Activity activity) {
        if (built) {
            LogUtils.error("Error", "Title bar already build");
            return;
        }
        built = true;
        // The label lets the null check below leave only this section.
        titleSection:
        if (!titleIcons.isEmpty()) {
            ViewGroup leftLayout = activity.findViewById(R.id.tv_toolbar_title_left_layout);
            ViewGroup rightLayout = activity.findViewById(R.id.tv_toolbar_title_right_layout);
            // If these layouts are missing the title icons are skipped; the toolbar-right icons
            // are still added.
            if (leftLayout == null || rightLayout == null) {
                break titleSection;
            }
            // Title icons are 18dp with a 2dp gap on the side facing the title text: right icons
            // get a left margin and left icons a right margin.
            int childSize = ApplicationUtil.getDimensionInt(R.dimen.dp_18);
            int margin = ApplicationUtil.getDimensionInt(R.dimen.dp_2);
            for (Triple2<Integer, Boolean, View.OnClickListener> titleIcon : titleIcons) {
                View view;
                if (titleIcon.second) {
                    view = createIconView(activity, childSize, margin, 0, titleIcon.first, titleIcon.third);
                    rightLayout.addView(view);
                } else {
                    view = createIconView(activity, childSize, 0, margin, titleIcon.first, titleIcon.third);
                    leftLayout.addView(view);
                }
            }
            // measure(0, 0) is UNSPECIFIED on both axes and gives the layout's natural width,
            // which becomes the title's right padding so the text stays clear of the right-side
            // icons.
            rightLayout.measure(0, 0);
            activity.findViewById(R.id.tv_toolbar_title).setPadding(0, 0, rightLayout.getMeasuredWidth(), 0);
        }
        if (!rightIcons.isEmpty()) {
            ViewGroup rightLayout = activity.findViewById(R.id.common_toolbar_right);
            // A missing right container skips these icons, and built stays true.
            if (rightLayout == null) {
                return;
            }
            int childSize = ApplicationUtil.getDimensionInt(R.dimen.dp_24);
            int margin = ApplicationUtil.getDimensionInt(R.dimen.dp_20);
            // The first right icon has no left margin and each later one has 20dp, so three icons
            // get 0, 20dp and 20dp; all are 24dp square.
            for (int i = 0; i < rightIcons.size(); i++) {
                Pair<Integer, View.OnClickListener> rightPair = rightIcons.get(i);
                rightLayout.addView(createIconView(activity, childSize, i == 0 ? 0 : margin, 0, rightPair.first, rightPair.second));
            }
        }
    }
}
