/*
 * Shows a call options menu whose rows depend on the view model: a group-setting row for the
 * active call host, a step-down row driven by the audio route, and a badge driven by badge data.
 * It observes the badge and audio-route LiveData forever from construction and removes both
 * observers when it is dismissed. Either callback marks the state as ready, and showAt waits for
 * that before showing. Any row click dismisses the menu and then reaches the caller's listener.
 */
package com.im.chat.call.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.im.R;
import com.im.chat.call.model.Badge;
import com.im.chat.call.viewmodel.CallViewModel;

public class MoreMenuPopup extends PopupWindow implements View.OnClickListener, Observer<Badge> {
    private final View groupChatView;
    private final View stepDownView;
    private final View lineStepDownView;
    private final View badgeView;
    /**
     * Starts true only for the active call host and is changed by updateGroupState. It gates the
     * badge and keeps the step-down row hidden.
     */
    private boolean groupEnabled;
    /**
     * Set by the first badge or audio-route callback; showAt delays showing until it is true.
     */
    private boolean badgeInitialized;
    private final View.OnClickListener clickListener;
    private final Observer<String> speakerObserver = speakerState -> MoreMenuPopup.this.onSpeakerStateChanged(speakerState);
    private final View groupSettingView;

    public MoreMenuPopup(Context context, CallViewModel callViewModel, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_av_call_more, null);
        setContentView(popupView);
        setWidth(popupView.getContext().getResources().getDimensionPixelSize(R.dimen.dp_250));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.groupChatView = popupView.findViewById(R.id.group_chat);
        this.badgeView = popupView.findViewById(R.id.view_badge);
        this.stepDownView = popupView.findViewById(R.id.step_down);
        this.lineStepDownView = popupView.findViewById(R.id.line_step_down);
        this.groupSettingView = popupView.findViewById(R.id.group_setting);
        popupView.findViewById(R.id.tv_chat).setOnClickListener(this);
        popupView.findViewById(R.id.layout_participant).setOnClickListener(this);
        stepDownView.setOnClickListener(this);

        if (callViewModel.isActiveCallHost()) {
            this.groupEnabled = true;
            groupSettingView.setVisibility(View.VISIBLE);
        } else {
            groupSettingView.setVisibility(View.GONE);
        }

        // The group chat row's first visibility comes from whether the audio route is the speaker.
        setGroupChatVisible(callViewModel.isAudioRouteSpeaker());

        popupView.findViewById(R.id.setting).setOnClickListener(this);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(context, R.color.color_black_333333_final));
        drawable.setCornerRadius(com.im.chat.chatwindow.widgets.BaseLayout.getDp8());
        popupView.setBackground(drawable);
        setFocusable(false);
        setOutsideTouchable(true);

        // Observers are removed on dismiss because observeForever does not tie them to any
        // lifecycle.
        setOnDismissListener(() -> unbindViewModel(callViewModel));

        // LiveData delivers its current value on registration if one is set, which can set
        // badgeInitialized at once.
        callViewModel.getBadgeLiveData().observeForever(this);
        callViewModel.getAudioRouteLiveData().observeForever(speakerObserver);
    }

    private void unbindViewModel(CallViewModel viewModel) {
        if (viewModel == null) {
            return;
        }

        viewModel.getBadgeLiveData().removeObserver(this);
        viewModel.getAudioRouteLiveData().removeObserver(speakerObserver);
    }

    private void onSpeakerStateChanged(String speakerState) {
        // The step-down row shows only when group mode is off and the route string equals
        // "speaker", ignoring case.
        updateStepDownVisibility(!this.groupEnabled && "speaker".equalsIgnoreCase(speakerState));
    }

    private void showDelayed(View anchorView, int xoff, int yoff, int gravity) {
        showAt(anchorView, xoff, yoff, gravity);
    }

    private void updateStepDownVisibility(boolean visible) {
        this.badgeInitialized = true;
        stepDownView.setVisibility(visible ? View.VISIBLE : View.GONE);
        lineStepDownView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onChanged(Badge badge) {
        this.badgeInitialized = true;
        // The badge shows only if it has been added, has not been clicked, and group mode is on.
        // INVISIBLE keeps its space in the layout.
        setBadgeVisible(!badge.isClick() && badge.isAdded() && groupEnabled);
    }

    public void setGroupChatVisible(boolean visible) {
        this.groupChatView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBadgeVisible(boolean visible) {
        this.badgeView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void showAt(View anchorView, int xoff, int yoff, int gravity) {
        // 状态尚未回调时延迟显示，避免菜单内容闪动
        if (!this.badgeInitialized && this.groupChatView != null) {
            // Retries every 100 ms through showDelayed, which calls showAt again, until a callback
            // sets badgeInitialized. A null group chat view skips the wait.
            this.groupChatView.postDelayed(() -> MoreMenuPopup.this.showDelayed(anchorView, xoff, yoff, gravity), 100);
        } else {
            showAsDropDown(anchorView, xoff, yoff, gravity);
        }
    }

    public void updateGroupState(boolean groupEnabled, String speakerState) {
        // An unchanged group state returns early, so speakerState is not read in that case.
        if (this.groupEnabled == groupEnabled) {
            return;
        }

        this.groupEnabled = groupEnabled;
        if (groupEnabled) {
            this.groupSettingView.setVisibility(View.VISIBLE);
            // Entering group mode always hides the step-down row.
            updateStepDownVisibility(false);
        } else {
            this.groupSettingView.setVisibility(View.GONE);
            updateStepDownVisibility(!this.groupEnabled && "speaker".equalsIgnoreCase(speakerState));
        }
    }

    @Override
    public void onClick(View view) {
        // The menu is dismissed before the click is forwarded, and that dismiss also removes the
        // view model observers.
        dismiss();
        if (this.clickListener != null) {
            this.clickListener.onClick(view);
        }
    }
}
