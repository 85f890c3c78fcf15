/*
 * Lists attendees waiting to be admitted to a meeting and lets the user admit or remove each one.
 * The fragment observes the view model's room info and passes its pending attendees to a
 * PendingAdapter. The adapter's allow and delete actions call the meeting service's invite and
 * delete-pending requests, using the controller's meeting id. Results are shown only as toasts;
 * this fragment never edits the list itself, which redraws only when the observed room info
 * changes.
 */
package com.im.chat.call.ui.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.call.CallListeners;
import com.im.chat.call.CallController;
import com.im.chat.call.CallManager;
import com.im.chat.call.adapter.PendingAdapter;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.model.RoomInfo;
import com.im.chat.call.ui.CallBaseFragment;
import com.im.chat.call.viewmodel.CallViewModel;
import com.im.common.pbManageCenter.Packet;
import com.im.common.widget.SwipeManager;
import com.im.main.CurrentUser;

import im.meeting.MeetingInviteResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("NonConstantResourceId")
public class WaitingRoomFragment extends CallBaseFragment {

    private RecyclerView recyclerView;
    private PendingAdapter adapter;

    /**
     * Captured once, when the fragment is constructed, and sent as the requesting user in both
     * service calls.
     */
    private final long userId = CurrentUser.getUserId();

    private CallController callSession;
    private CallViewModel viewModel;
    private CallOptions callOptions;

    /**
     * Leaves the controller, view model and options null; observeRoomInfo then registers nothing,
     * so the list stays empty.
     */
    public WaitingRoomFragment() {}

    public WaitingRoomFragment(CallController callSession, CallViewModel viewModel, CallOptions callOptions) {
        this.callSession = callSession;
        this.viewModel = viewModel;
        this.callOptions = callOptions;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_avcall_waiting_room, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        view.findViewById(com.dorlalor.im.R.id.iv_back).setOnClickListener(this::onBackClicked);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The adapter must exist before observation starts, because LiveData can deliver its
        // current value as soon as the observer is active, and onRoomInfoChanged uses the adapter.
        setupAdapter();
        observeRoomInfo();
    }

    private void setupAdapter() {
        // The SwipeManager is an empty anonymous subclass, so only its own defaults apply.
        adapter = new PendingAdapter(new SwipeManager() {
        }, callOptions, new PendingAdapter.PendingActionListener() {
            @Override
            public void onDelete(Attendee attendee) {
                // Each action sends a one-element list holding the attendee id narrowed to int.
                removeAttendees(Collections.singletonList((int) attendee.getId()));
            }

            @Override
            public void onAllow(Attendee attendee) {
                inviteAttendees(Collections.singletonList((int) attendee.getId()));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void inviteAttendees(List<Integer> fksList) {
        // Admitting is done by inviting the pending user to the meeting; the meeting id is read
        // from the controller at the moment of the tap.
        CallManager.getInstance().getMeetingService().inviteToMeeting(userId, this.callSession.getMeetingInfo().getMeetingId(), fksList,
                null, true, new CallListeners.ResultCallback<MeetingInviteResp>() {
                    @Override
                    public void onError(int api, Packet packet, Throwable error, boolean isError) {
                        PopTipUtils.showShortToastRes(R.string.fail);
                    }

                    @Override
                    public void onSuccess(MeetingInviteResp result) {
                        PopTipUtils.showShortToastRes(R.string.group_operate_success);
                    }
                });
    }

    /**
     * 观察房间信息变化
     */
    private void observeRoomInfo() {
        if (viewModel == null) {
            return;
        }
        // Using the view lifecycle owner stops updates when the view is destroyed and registers
        // again for each new view.
        viewModel.getRoomInfoLiveData().observe(getViewLifecycleOwner(), this::onRoomInfoChanged);
    }


    private void onRoomInfoChanged(RoomInfo roomInfo) {
        if (roomInfo == null) {
            return;
        }
        // A null pending list is shown as empty, so the adapter always receives a list.
        List<Attendee> pendings = roomInfo.getPendingAttendees() != null ? roomInfo.getPendingAttendees() : new ArrayList<>();
        adapter.updateAttendees(pendings);
    }

    private void onBackClicked(View view) {
        popBackStack();
    }

    private void removeAttendees(List<Integer> fksList) {
        // Removal uses the same requesting user and meeting id as invites; success only shows a
        // toast.
        CallManager.getInstance().getMeetingService().deletePendingAttendees(userId, callSession.getMeetingInfo().getMeetingId(), fksList,
                true, new CallListeners.ResultCallback<Object>() {
                    @Override
                    public void onError(int api, Packet packet, Throwable error, boolean isError) {
                        PopTipUtils.showShortToastRes(R.string.fail);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        PopTipUtils.showShortToastRes(R.string.group_operate_success);
                    }
                });
    }
}
