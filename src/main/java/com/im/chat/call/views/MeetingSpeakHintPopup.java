/*
 * Builds a small popup window whose only content is a white 14sp text label showing the
 * wants-speak string, padded 8dp horizontally and 4dp vertically on a dark rounded background. The
 * window sizes itself to wrap that label and sets no position, so callers choose where to show it.
 */
package com.im.chat.call.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.im.R;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class MeetingSpeakHintPopup extends PopupWindow {

    public MeetingSpeakHintPopup(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(ContextCompat.getColor(context, R.color.white_final));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        textView.setText(R.string.meeting_wants_speak);
        textView.setPadding(BaseAndroidUtilities.dp(8f), BaseAndroidUtilities.dp(4f), BaseAndroidUtilities.dp(8f),
                BaseAndroidUtilities.dp(4f));

        setContentView(textView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // The rounded background is set on the label rather than on the window, so the label's
        // padding sits inside the rounded shape.
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(context, R.color.color_black_333333_final));
        background.setCornerRadius(BaseLayout.getDp8());
        textView.setBackground(background);
    }
}
