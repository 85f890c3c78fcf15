/*
 * Drives a fixed two-page content area for a call: page 0 hosts the CallViewContainer with the
 * call views, and page 1 shows a screen-share panel with a stop button. The holder last bound at
 * page 0 is remembered, and the lifecycle, audio level, connection state and room info calls are
 * all forwarded to its container. Until page 0 has been bound, each of those calls does nothing
 * (updateRoomInfo returns false instead). The stop listener is applied to the button only during
 * binding, so setStopClickListener has to come before the pages bind for it to take effect.
 */
package com.im.chat.call.adapter;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.AudioLevel;
import com.im.chat.call.model.CallEntity;
import com.im.chat.call.model.RoomInfo;
import com.im.chat.call.model.state.ConnectionState;
import com.im.chat.call.views.AbsCallView;
import com.im.chat.call.views.CallViewContainer;
import com.im.chat.call.viewmodel.CallViewModel;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.List;

public class CallContentAdapter extends RecyclerView.Adapter<CallContentAdapter.CallContentHolder> {
    /**
     * Holder most recently bound at position 0; null until that first bind, and read by every
     * forwarding method.
     */
    private CallContentHolder holder;
    private View.OnClickListener stopClickListener;

    public void bindLifecycle(CallViewModel callViewModel, LifecycleOwner lifecycleOwner) {
        if (holder != null && holder.containerView != null) {
            holder.containerView.bind(callViewModel, lifecycleOwner);
        }
    }

    public CallEntity getMainCallEntity() {
        // Returns null when page 0 has not been bound yet, and otherwise the entity of the
        // container's main view.
        return holder != null && holder.containerView != null ? holder.containerView.getMainView().getCallEntity() : null;
    }

    @NonNull
    @Override
    public CallContentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CallContentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_call_content, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CallContentHolder holder, int position) {
        LogUtils.debug("CALL_DEBUG_TAG_", "onBindViewHolder position = "+position);
        // The container is re-initialised every time page 0 is bound, not only on first creation.
        if (position == 0) {
            this.holder = holder;
            holder.containerView.init();
            holder.containerView.setVisibility(View.VISIBLE);
            holder.layoutShareView.setVisibility(View.GONE);
        } else {
            holder.containerView.setVisibility(View.GONE);
            holder.layoutShareView.setVisibility(View.VISIBLE);
            // A new rounded background (negative colour, 20dp corners) is built on every bind of
            // page 1.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(ContextCompat.getColor(holder.stopShareView.getContext(), R.color.negative));
            drawable.setCornerRadius(BaseAndroidUtilities.dp(20.0F));
            holder.stopShareView.setBackground(drawable);
        }
        // Assigned for both pages, so whatever listener is stored at bind time is used, including
        // null.
        holder.stopShareView.setOnClickListener(stopClickListener);
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    public void releaseViews() {
        if (holder != null && holder.containerView != null) {
            holder.containerView.release();
        }
    }

    public void updateAudioLevel(AudioLevel audioLevel) {
        if (holder != null && holder.containerView != null) {
            List<AbsCallView> allCallView = holder.containerView.getAllCallView();
            for (AbsCallView absCallView : allCallView) {
                // Matches the view by uid string and stops at the first match, so each level
                // update reaches at most one view.
                if (TextUtils.equals(absCallView.getCallEntity().getUid(), audioLevel.getUserId())) {
                    absCallView.setAudioLevel(audioLevel.getAudioLevel());
                    return;
                }
            }
        }
    }

    public void updateConnectionState(ConnectionState connectionState) {
        if (holder != null && holder.containerView != null) {
            holder.containerView.onConnectionStateChanged(connectionState);
        }
    }

    public boolean updateRoomInfo(RoomInfo roomInfo) {
        // false tells the caller page 0 is not bound yet. Every other path returns true, even when
        // nothing was updated.
        if (holder == null || holder.containerView == null) {
            return false;
        }
        LogUtils.debug("CALL_DEBUG_TAG_", "updateRoomInfo");
        List<AbsCallView> allCallView = holder.containerView.getAllCallView();
        // No views or no attendees means there is nothing to match, which still counts as handled.
        if (allCallView.isEmpty() || roomInfo.getAttendees() == null || roomInfo.getAttendees().isEmpty()) {
            return true;
        }
        // For each view, attendees are tried in order until updateAttendee accepts one, and then
        // the next view starts. With views A and B and attendees x and y: if A accepts x, B tries
        // x and then y.
        callViewIterator:
        for (AbsCallView callView : allCallView) {
            for (Attendee attendee : roomInfo.getAttendees()) {
                if (callView.updateAttendee(attendee)) {
                    continue callViewIterator;
                }
            }
        }
        return true;
    }

    public void setStopClickListener(View.OnClickListener onClickListener) {
        // Only stores the listener; pages already bound keep the old one until rebound.
        this.stopClickListener = onClickListener;
    }

    static class CallContentHolder extends RecyclerView.ViewHolder {
        CallViewContainer containerView;
        View stopShareView;
        View layoutShareView;

        public CallContentHolder(@NonNull View itemView) {
            super(itemView);
            containerView = itemView.findViewById(R.id.call_main_view);
            stopShareView = itemView.findViewById(R.id.stop_share);
            layoutShareView = itemView.findViewById(R.id.layout_share);
        }
    }
}
