/*
 * A menu row view showing a user's name, avatar and optional unread badge, forced to a fixed
 * height from a dimension resource. setup chooses the avatar source by comparing the given id with
 * the current user, and returns the view for chaining.
 */
package com.im.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.widget.imageview.HeadImageView;
import com.im.user.uinfo.UserAccountManager2;

public class BlurMenuMyItem extends FrameLayout {
    private TextView nameView;
    private HeadImageView avatarView;
    private TextView unreadView;

    /**
     * Height forced on every measure pass, read once from the dimension resource when the view is
     * created.
     */
    private int itemHeight = ApplicationUtil.getDimensionInt(R.dimen.dp_42);

    public BlurMenuMyItem(Context context) {
        this(context, null);
    }

    public BlurMenuMyItem setup(String name, long userId, int number, OnClickListener onClickListener) {
        nameView.setText(name);
        // The current user's avatar is reloaded directly; any other id is looked up through
        // UserAccountManager2 and drawn as a login avatar.
        if (userId == CurrentUser.getUserId()) {
            // 当前用户
            avatarView.reloadOwnerAvatar(true);
        } else {
            avatarView.loadLoginAvatar(true, UserAccountManager2.getInstance().getUserInfoById(userId));
        }

        // The badge is filled and shown only for a positive count, for example 3 shows "3".
        if (number > 0) {
            String num = "" + number;
            unreadView.setText(num);
            unreadView.setVisibility(VISIBLE);
        }

        setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Passing 0 skips the badge step in setup.
     */
    public BlurMenuMyItem setupWithoutBadge(String name, long userId, OnClickListener onClickListener) {
        return setup(name, userId, 0, onClickListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeight = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeight);
    }

    public BlurMenuMyItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurMenuMyItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor ends here. It inflates the layout into this view and caches the
     * name, avatar and badge views that setup relies on.
     */
    public BlurMenuMyItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(getContext()).inflate(R.layout.blur_menu_setting_layout, this);
        nameView = findViewById(R.id.name_tv);
        avatarView = findViewById(R.id.image_iv);
        unreadView = findViewById(R.id.unread_count_tv);
    }
}
