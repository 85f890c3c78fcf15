/*
 * Base class for dialogs that sit at the bottom of the screen. The constructor inflates the
 * subclass layout, wraps it in a ScrollView of fixed height dialogHeight, and sets the window to
 * bottom gravity, full screen width and no window background. show() slides the ScrollView up by
 * dialogHeight over 250 ms. dismiss() slides it down the same distance and closes the dialog only
 * when that animation ends. initView runs inside the base constructor, before subclass fields are
 * initialised, so getLayoutResId must not depend on them.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import butterknife.ButterKnife;

import com.im.R;
import com.lorrotor.utilities.BaseAndroidUtilities;
import app.util.ScreenUtil;

/**
 * 底部Dialog的抽象基类，减少创建底部Dialog的重复代码。布局会被包裹在ScrollView中，
 * 会在initView中自动设置背景为R.drawable.bg_dialog_bottom
 *
 */

public abstract class BaseBottomDialog extends AppCompatDialog {
    /**
     * Converted from 440 dp once, when the class loads. It is both the ScrollView height and the
     * slide distance, so the content moves exactly its own height out of view.
     */
    public static final int dialogHeight = BaseAndroidUtilities.dp(440f);
    private static final long animationDuration = 250L;
    /**
     * Assigned in initView during construction. show and dismiss both animate it.
     */
    protected ScrollView scrollView;


    public BaseBottomDialog(@NonNull Context context) {
        super(context);
        initView();
    }

    abstract protected  @LayoutRes
    int getLayoutResId();

    @Override
    public void dismiss() {
        // Y goes from 0 to dialogHeight, which moves the content down by its full height.
        Animation myAnimation = new TranslateAnimation(0, 0, 0, dialogHeight);

        myAnimation.setDuration(animationDuration);
        myAnimation.setInterpolator(new DecelerateInterpolator());
        scrollView.startAnimation(myAnimation);
        myAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The window closes here, after the slide finishes, so the content is not removed
                // mid-animation. Scrolling back to the top makes the next show start at the first
                // row.
                BaseBottomDialog.super.dismiss();
                scrollView.scrollTo(0,0);
                BaseBottomDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void show() {
        // The dialog is shown first so its views are attached before the slide-in animation
        // starts.
        super.show();
        Animation myAnimation = new TranslateAnimation(0, 0, dialogHeight, 0);

        myAnimation.setDuration(animationDuration);
        myAnimation.setInterpolator(new DecelerateInterpolator());
        scrollView.startAnimation(myAnimation);
    }

    protected void initView() {

        // Inflated with a null parent, so the layout params on the layout's root element are not
        // applied.
        View inflate = LayoutInflater.from(getContext()).inflate(getLayoutResId(), null);
        scrollView = new ScrollView(getContext());

        scrollView.addView(inflate);
        setContentView(scrollView);
        // Binding happens after setContentView so ButterKnife can find the inflated views through
        // the dialog.
        ButterKnife.bind(this);

        // These params are non-null only because setContentView has already attached the
        // ScrollView.
        ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        layoutParams.height = dialogHeight;
        scrollView.setLayoutParams(layoutParams);
        scrollView.setBackgroundResource(R.drawable.bg_dialog_bottom);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = ScreenUtil.screenWidth;
        // The flag is ORed in, so any flags already set on the window are kept.
        attributes.flags = attributes.flags | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

        window.setAttributes(attributes);
        // With no window background, the only background drawn is bg_dialog_bottom on the
        // ScrollView.
        window.setBackgroundDrawable(null);
    }
}
