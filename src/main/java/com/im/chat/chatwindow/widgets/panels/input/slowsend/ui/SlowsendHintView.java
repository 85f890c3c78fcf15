/*
 * Shows a two-line white hint on a rounded background telling the user when they may send again
 * under slow mode. The owner calls updateCountdown with the remaining milliseconds. A positive
 * value shows the view with the time as minutes and seconds. Zero or less hides it.
 */
package com.im.chat.chatwindow.widgets.panels.input.slowsend.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class SlowsendHintView extends FrameLayout {
    private TextView hintView;
    /**
     * Holds one %s placeholder, which updateCountdown fills with the formatted mm:ss string.
     */
    private String hintFormat;

    public SlowsendHintView(@NonNull Context context) {
        super(context);
        setupViews();
    }

    public SlowsendHintView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public SlowsendHintView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    /**
     * Every constructor calls this, so the child TextView exists before updateCountdown can run.
     * It is added once, with vertical margins from dp_4 and horizontal margins from dp_8.
     */
    private void setupViews() {
        setBackgroundResource(R.drawable.bg_slow_send_hint_view);
        hintFormat = "Slow down is on, send msg after %s";

        hintView = new TextView(getContext());
        hintView.setMaxLines(2);
        hintView.setTextColor(ApplicationUtil.getColor(R.color.white));
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ApplicationUtil.getDimensionInt(R.dimen.dp_14));
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_4);
        layoutParams.bottomMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_4);
        layoutParams.leftMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_8);
        layoutParams.rightMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_8);

        addView(hintView, layoutParams);
    }

    public void updateCountdown(long remainTimeMS) {
        // Zero or negative remaining time hides the whole view, background included, and leaves
        // the last text in place.
        if (remainTimeMS <= 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);

        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        // The value is a duration, so it must not be shifted by the device's time zone
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The millisecond count is formatted as a time after the UTC epoch, which yields the
        // elapsed minutes and seconds. For example, 90500 ms gives 01:30, with the half second
        // dropped.
        String timeString = formatter.format(remainTimeMS);
        hintView.setText(String.format(hintFormat, timeString));
    }
}
