/*
 * Shows a dismissible banner that the view paints itself: a coloured background, an icon, and two
 * stacked text lines prepared once in the constructor as prebuilt layouts. The banner starts
 * hidden, and callers toggle it with show() and hide(). Tapping the banner opens a dialog about
 * the unconnected device, and the close button hides it again. onMeasure fixes the size that
 * onLayout and onDraw then rely on to place the 20dp close button, the icon and the text.
 */
package com.im.chat.chatwindow.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.common.dialog.CommonDialog;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.lorrotor.components.ScalarView;

/**
 * The view is drawn by onDraw rather than built from child views; its only child is the close
 * button.
 */
public class ConfidentialChatLabel extends BaseLayout {

    private AppCompatImageButton closeButton;

    private Drawable iconDrawable;
    /**
     * Built once with white text at 14dp, so it never rewraps or restyles after construction.
     */
    private Layout unconnectedLayout;
    /**
     * Drawn directly under unconnectedLayout in a smaller, translucent white.
     */
    private Layout hintLayout;

    public ConfidentialChatLabel(Context context, ChatWindowFragment.ChatIntent chatIntent) {
        super(context);
        setOnClickListener(this::onLabelClicked);
        // Without this, the container would skip onDraw and the background, icon and text would
        // never appear.
        setWillNotDraw(false);
        closeButton = new AppCompatImageButton(context, null, R.attr.toolbarNavigationButtonStyle);
        closeButton.setImageResource(R.drawable.confidential_chat_close);
        addView(closeButton);
        closeButton.setOnClickListener(this::onCloseClicked);
        iconDrawable = ContextCompat.getDrawable(context, R.drawable.confidential_chat_icon);

        unconnectedLayout = new TextLayoutBuilder()
                .setTextSpacingMultiplier(1)
                .setTextSpacingExtra(0)
                .setIncludeFontPadding(false)
                .setText(context.getText(R.string.main_device_unconnected))
                .setTextColor(-1)
                .setTextSize(getDp14())
                .build();

        hintLayout = new TextLayoutBuilder()
                .setTextSpacingMultiplier(1)
                .setTextSpacingExtra(0)
                .setIncludeFontPadding(false)
                .setText(context.getText(R.string.tap_for_more_info))
                .setTextColor(0x99FFFFFF)
                .setTextSize(getDp10())
                .build();
        // Every new instance stays GONE, taking no space, until show() is called.
        hide();
    }

    private void onLabelClicked(View view) {
        showUnconnectedDialog();
    }

    private void onCloseClicked(View view) {
        hide();
    }

    private void showUnconnectedDialog() {
        final CommonDialog.Builder builder = new CommonDialog.Builder(getContext());
        builder.setTitleRes(R.string.main_device_unconnected);
        builder.setMessageRes(R.string.main_device_unconnected_label);
        builder.setCancelable(true);
        // Only the right button's colour comes from the current user's theme setting; the left
        // button is an OK that just dismisses the dialog.
        builder.setRightColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
        builder.setLeftButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ScalarView.resetPaint();
        ScalarView.getPaint().reset();
        ScalarView.getPaint().setColor(ContextCompat.getColor(getContext(), R.color.color_ffffa924_ffffa924));
        // Fills the whole measured area, which onMeasure fixes at 40dp high.
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), ScalarView.getPaint());
        // The icon is a 20dp square at (15dp, 10dp), which leaves 10dp above and below it in the
        // 40dp banner.
        iconDrawable.setBounds(getDp15(), getDp10(), getDp15() + getDp20(), getDp10() + getDp20());
        iconDrawable.draw(canvas);
        // Centres both lines as one block; for example, a height of 120px with layouts of 42px and
        // 30px gives (120 - 72) >> 1 = 24px from the top.
        int textBlockTop = (getMeasuredHeight() - unconnectedLayout.getHeight() - hintLayout.getHeight()) >> 1;
        // save/restore keeps the translations below from shifting anything drawn after this view.
        canvas.save();
        // The text starts at 53dp, to the right of the icon, which ends at 35dp.
        canvas.translate(getDp53(), textBlockTop);
        unconnectedLayout.draw(canvas);
        // Moves down by the first layout's height so the hint starts exactly where the first line
        // ends.
        canvas.translate(0, unconnectedLayout.getHeight());
        hintLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Puts the button's left edge 35dp in from the right, so the 20dp button ends 15dp from
        // the edge, matching the icon's inset on the left.
        int closeRight = getMeasuredWidth() - getDp15() - getDp20();
        int closeBottom = getDp10();
        closeButton.layout(closeRight, closeBottom, closeRight + closeButton.getMeasuredWidth(), closeBottom + closeButton.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        closeButton.measure(makeExactSpec(getDp20()), makeExactSpec(getDp20()));
        // The height is always 40dp whatever the parent's height spec allows; only the width
        // follows the spec.
        setMeasuredDimension(getMeasureSize(widthMeasureSpec), getDp40());
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
