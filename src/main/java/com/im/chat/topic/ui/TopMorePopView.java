/*
 * An image button that toggles a dropdown menu popup below itself. The popup is built on the first
 * click and then reused, so each later click either dismisses it or shows it again.
 */
package com.im.chat.topic.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.im.R;
import com.im.common.view.AccountAwarePopup;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class TopMorePopView extends AppCompatImageView {

    /**
     * Read once when the class loads; it also sets the x offset used when showing the popup.
     */
    private static final int POP_WIDTH = ApplicationUtil.getDimensionInt(R.dimen.dp_190);
    private PopupWindow popWindow;

    public TopMorePopView(Context context) {
        super(context);
        bindClick();
    }

    public TopMorePopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindClick();
    }

    public TopMorePopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindClick();
    }

    private void initPopWindow() {
        // Returns early once built, so the menu layout is inflated at most once per view.
        if (popWindow != null) return;
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.menu_activity_main, null);
        popWindow = new AccountAwarePopup(contentView, POP_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //Setting animation
        popWindow.setAnimationStyle(R.style.PopupAnimation);
        popWindow.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_main_pop));
    }

    private void bindClick() {
        setOnClickListener(this::togglePopWindow);
    }

    private void togglePopWindow(View v) {
        // A click within 1000 ms of the last one with the same view hash is ignored, so a fast
        // double tap counts as one toggle.
        if (NoDoubleClickUtils.isDoubleClickIdWithin(v.hashCode(), 1000L))
            return;
        if (popWindow == null) initPopWindow();
        // The x offset -POP_WIDTH + getWidth() + 15dp puts the popup's right edge at this view's
        // right edge, moved 15dp further right; the y offset lifts it 10dp into the view.
        if (popWindow.isShowing()) popWindow.dismiss();
        else popWindow.showAsDropDown(this, -POP_WIDTH + getWidth() + BaseAndroidUtilities.dp(15.0F), -BaseAndroidUtilities.dp(10.0F));
    }
}
