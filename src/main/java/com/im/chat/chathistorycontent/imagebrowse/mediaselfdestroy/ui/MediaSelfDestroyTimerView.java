/*
 * Lets the user pick a self-destroy duration from 0 to 60 seconds on a ValuePicker and shows the
 * choice as a number of seconds, or as the "off" string for 0. Picker changes update the label and
 * are then passed to the optional TimerListener.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediaselfdestroy.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.BaseApplication;
import com.im.R;

/**
 * 媒体自毁时长选择
 */
public class MediaSelfDestroyTimerView extends FrameLayout implements ValuePicker.ValueChangeListener {

    @BindView(R.id.media_selfdestroy_timer_setting_timevalue_tv)
    TextView mDurationView;
    @BindView(R.id.media_selfdestroy_timer_setting_valuepicker)
    ValuePicker mValuePicker;

    /**
     * May be null, in which case picker changes only update the label.
     */
    private TimerListener listener;

    public interface TimerListener {
        void onDurationChanged(int seconds);
    }

    public MediaSelfDestroyTimerView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public MediaSelfDestroyTimerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MediaSelfDestroyTimerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this view itself, so binding it fills the
        // @BindView fields.
        View view = inflater.inflate(R.layout.media_selfdestroy_duration_select_layout, this, true);

        ButterKnife.bind(view);
        mValuePicker.setListener(this);
        // Sets the picker's scale to run from 0 to 60.
        mValuePicker.setMaxValue(60);

    }

    @Override
    public void onValueChanged(int value) {
        // Zero or less means the timer is off.
        if (value <= 0){
            mDurationView.setText(BaseApplication.getInstance().getResources().getString(R.string.media_self_destroy_off));
        }else {
            mDurationView.setText(value + "s");
        }
        if (listener != null) {
            listener.onDurationChanged(value);
        }
    }

    /**
     * Sets the picker and the label without calling the listener.
     */
    public void setInitValue(int duration) {
        mValuePicker.setValue(duration);
        if (duration <= 0){
            mDurationView.setText(BaseApplication.getInstance().getResources().getString(R.string.media_self_destroy_off));
        }else{
            mDurationView.setText(duration + "s");
        }

    }

    public void setmListener(TimerListener listener) {
        this.listener = listener;
    }

}
