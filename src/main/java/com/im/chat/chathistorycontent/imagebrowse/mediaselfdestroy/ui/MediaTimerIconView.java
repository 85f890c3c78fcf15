/*
 * Overlays a bold duration number on a timer icon, both centered in a RelativeLayout. updateTimer
 * picks the text, icon and tint from the duration and the selected state, while setHighlighted
 * changes only the tint. The theme color marks the selected or highlighted state, and white marks
 * the other.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediaselfdestroy.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

/**
 * 包含图片icon，和文本显示时长
 */
public class MediaTimerIconView extends RelativeLayout {

    private ImageView iconView;
    private TextView durationText;
    /**
     * The theme color is read once, for the current user, when the view is built.
     */
    private int selectedColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();

    public MediaTimerIconView(Context context) {
        super(context);
        initViews(context);
    }

    public MediaTimerIconView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MediaTimerIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Both children are centered, and the text is added second, so the number is drawn over the
     * icon.
     */
    private void initViews(Context context) {
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconView.setImageResource(R.drawable.image_edit_timer_icon);
        RelativeLayout.LayoutParams iconLayout = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconLayout.addRule(CENTER_IN_PARENT);
        addView(iconView, iconLayout);

        durationText = new TextView(context);
        durationText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // This green is replaced by the first updateTimer or setHighlighted call.
        durationText.setTextColor(context.getResources().getColor(R.color.input_panel_voice_recording_green_color));
        // The dimension is passed as a pixel size.
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ApplicationUtil.getDimensionInt(R.dimen.sp_10));
        RelativeLayout.LayoutParams textLayout = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLayout.addRule(CENTER_IN_PARENT);

        addView(durationText, textLayout);
    }


    /**
     * A duration of 0 or less clears the text and shows the plain icon; a positive duration shows
     * the number with the "on" icon variant for the state. For example, (15, true) shows "15" in
     * the theme color with the selected "on" icon.
     */
    public void updateTimer(int duration, boolean selected) {
        if (selected) {
            durationText.setTextColor(selectedColor);
            // The icon is tinted with the same color as the text.
            iconView.setColorFilter(selectedColor);
            if (duration <= 0) {
                durationText.setText("");
                iconView.setImageResource(R.drawable.image_edit_timer_icon);
            } else {
                durationText.setText("" + duration);
                iconView.setImageResource(R.drawable.image_edit_timer_on_selected_icon);
            }
        } else {
            durationText.setTextColor(getContext().getResources().getColor(R.color.white_final));
            iconView.setColorFilter(getResources().getColor(R.color.white_final));
            if (duration <= 0) {
                durationText.setText("");
                iconView.setImageResource(R.drawable.image_edit_timer_icon);
            } else {
                durationText.setText("" + duration);
                iconView.setImageResource(R.drawable.image_edit_timer_on_unselected);
            }
        }
    }

    /**
     * Leaves the text and the drawable as they are.
     */
    public void setHighlighted(boolean highlighted) {
        if (highlighted) {
            durationText.setTextColor(selectedColor);
            iconView.setColorFilter(selectedColor);
        } else {
            durationText.setTextColor(getContext().getResources().getColor(R.color.white_final));
            iconView.setColorFilter(getResources().getColor(R.color.white_final));
        }
    }
}
