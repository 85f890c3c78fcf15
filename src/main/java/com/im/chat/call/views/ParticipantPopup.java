/*
 * Shows a participant-control menu of voice and video actions, forwarding each row click and each
 * allow-self checkbox change to an optional listener. Row clicks also dismiss the popup, while
 * checkbox changes leave it open. The video section is shown only when CallManager reports the
 * call as not ready for the current user.
 */
package com.im.chat.call.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.im.R;
import com.im.chat.call.CallManager;
import com.im.main.CurrentUser;

public class ParticipantPopup extends PopupWindow implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Optional; with none set, row clicks only dismiss and checkbox changes do nothing.
     */
    private ParticipantActionListener listener;

    public interface ParticipantActionListener {
        void onItemChecked(View compoundButton, boolean state);

        void onClick(View item);
    }

    public ParticipantPopup(Context context) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_av_call_participant, null);
        setContentView(popupView);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        popupView.findViewById(R.id.voice_request_enable).setOnClickListener(this);
        popupView.findViewById(R.id.voice_mute_all).setOnClickListener(this);
        popupView.findViewById(R.id.voice_unmute_all).setOnClickListener(this);
        ((CheckBox) popupView.findViewById(R.id.voice_allow_self)).setOnCheckedChangeListener(this);
        popupView.findViewById(R.id.video_request_enable).setOnClickListener(this);
        popupView.findViewById(R.id.video_stop_all).setOnClickListener(this);
        popupView.findViewById(R.id.video_start_all).setOnClickListener(this);
        ((CheckBox) popupView.findViewById(R.id.video_allow_self)).setOnCheckedChangeListener(this);

        // Checked once at construction, so the video section does not follow later changes in call
        // readiness.
        boolean isCallReady = CallManager.getInstance().isCallReady(CurrentUser.getUserId());
        popupView.findViewById(R.id.video_group).setVisibility(!isCallReady ? View.VISIBLE : View.GONE);


        // The background is a dark rounded drawable with a dp8 corner radius.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(context, R.color.color_black_333333_final));
        drawable.setCornerRadius(com.im.chat.chatwindow.widgets.BaseLayout.getDp8());
        popupView.setBackground(drawable);

        setFocusable(false);
        setOutsideTouchable(true);
    }

    public void setListener(ParticipantActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
        // CompoundButton fires this both for taps and for setChecked calls that change either
        // checkbox.
        if (this.listener != null) {
            this.listener.onItemChecked(compoundButton, state);
        }
    }

    @Override
    public void onClick(View item) {
        if (this.listener != null) {
            this.listener.onClick(item);
        }

        // Runs after the listener, so the listener is called while the popup is still showing.
        dismiss();
    }
}
