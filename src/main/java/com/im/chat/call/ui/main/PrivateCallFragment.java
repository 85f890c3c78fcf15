/*
 * Runs the screen for a one-to-one call. onCreate picks the view model and room client from
 * CallManager. onCreateView binds the views. onViewCreated then either asks CallManager to create
 * the call or starts the call flow at once. startCallFlow builds the ViewPager adapter before it
 * resumes or joins, so most handlers check for a null adapter until then. Entity lists from the
 * view model pass through onEntitiesChanged, updateEntities and applyEntities, which fill the
 * pager and the three mini views. Call events and push notifications drive sounds, the share page,
 * leaving and closing. The controls collapse themselves 3000 ms after they are shown, expanded,
 * with the bottom bar visible.
 */
package com.im.chat.call.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.call.CallAudioManager;
import com.im.chat.call.CallConstants;
import com.im.chat.call.CallFloatController;
import com.im.chat.call.CallManager;
import com.im.chat.call.adapter.PrivateCallAdapter;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.AudioLevel;
import com.im.chat.call.model.CallEntity;
import com.im.chat.call.model.CallNotification;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.model.RoomInfo;
import com.im.chat.call.model.state.AudioDevice;
import com.im.chat.call.model.state.ConnectionState;
import com.im.chat.call.model.state.DeviceState;
import com.im.chat.call.service.ScreenRecordService;
import com.im.chat.call.utils.CallUtils;
import com.im.chat.call.views.AbsCallView;
import com.im.chat.call.views.CallView;
import com.im.chat.call.views.dialog.AudioOutputDialog;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.string.StringUtils2;
import com.im.common.util.ChatViewUtilities;
import com.im.common.widget.CircleView;
import com.im.permission.AndroidMPermissionHelper;
import com.im.search.chat.calendar.DateUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.CameraVideoCapturer;

public class PrivateCallFragment extends CallControlFragment {

    /**
     * The mini views are filled only while a share is present, in entity-list order, skipping
     * whichever entity the adapter shows as main.
     */
    private CallView miniView1;
    private CallView miniView2;
    private CallView miniView3;
    private View switchCameraButton;
    private View expandView;
    private TextView timeText;

    /**
     * Set when the local user taps decline, so a later "dismiss" notification does not play the
     * end sound.
     */
    private boolean declined;
    private ViewPager2 viewPager;
    private View handleLayout;
    private PrivateCallAdapter adapter;
    private View handleShrink;
    /**
     * Starts true. setExpanded keeps it in step with the handle views, and it is one of the two
     * conditions for auto-hiding the controls.
     */
    private boolean expanded = true;
    private View flagLayout;
    private CircleView selectFlag1;
    private CircleView selectFlag2;
    private View groupHandle;
    /**
     * Holds the last value passed to showBottomBar. The hide countdown is only posted while this
     * and expanded are both true.
     */
    private boolean bottomVisible;
    /**
     * Written by applyEntities. It decides which container setExpanded hides and whether room-info
     * updates reach the mini views.
     */
    private boolean hasShare;
    /**
     * Counts how often updateEntities has deferred because the adapter was not yet bound. Once it
     * reaches 5, updates go through regardless.
     */
    private int retryCount3;
    /**
     * A single Runnable instance, so removeCallbacks in scheduleHideControls can cancel a
     * countdown posted earlier.
     */
    private final Runnable hideControlsTask = this::hideControls;

    /**
     * Leaves callOptions unset; if it is still null by onCreate, the activity is closed straight
     * away.
     */
    public PrivateCallFragment() {
    }

    /**
     * When the options describe a call this user is creating, they are also pushed to CallManager
     * at construction.
     */
    public PrivateCallFragment(CallOptions callOptions) {
        this.callOptions = callOptions;
        if (callOptions.isCreatePrivate()) {
            CallManager.getInstance().updateCallOptions(callOptions);
        }
    }

    /**
     * The adapter must exist before resuming or joining, because the later callbacks and entity
     * updates go through it. If the connection is already CONNECTED, the call is resumed rather
     * than joined a second time.
     */
    private void startCallFlow() {
        setupEncryptionBackground();
        if (viewModel.getConnectionStateLiveData().getValue() == ConnectionState.CONNECTED) {
            roomClient.resumeCall();
        } else {
            joinMeeting();
        }
    }

    /**
     * If the user denies the camera, only a toast is shown. If granted, the adapter turns the
     * camera on.
     */
    private void requestCameraPermission() {
        AndroidMPermissionHelper.requestPermissions(requireContext(), new AndroidMPermissionHelper.PermissionCallback() {
            @Override
            public void onDenied() {
                PopTipUtils.showShortToastRes(R.string.permission_camera);
            }

            @Override
            public void onGranted(boolean b) {
                adapter.toggleCamera();
            }
        }, "android.permission.CAMERA");
    }

    /**
     * Showing the bar draws its background and shows the shrink handle only while expanded, and it
     * unregisters the float controller's sensor. Hiding the bar does the reverse. Either way the
     * hide countdown is restarted or cancelled.
     */
    private void showBottomBar(boolean b) {
        bottomVisible = b;
        if (b) {
            handleLayout.setBackgroundResource(R.drawable.bg_call_bottom);
            if (expanded) {
                handleShrink.setVisibility(View.VISIBLE);
            }
            CallFloatController.getInstance().unregisterSensor();
        } else {
            handleLayout.setBackground(null);
            handleShrink.setVisibility(View.GONE);
            CallFloatController.getInstance().registerSensor();
        }
        scheduleHideControls();
    }

    /**
     * Flips the mic only in the local options and the UI. It is used while no call is started or
     * connected yet.
     */
    private void toggleMic2() {
        callOptions.setMic(!callOptions.isMic());
        updateMicState(callOptions.isMic() ? DeviceState.ON : DeviceState.OFF);
    }

    /**
     * Tapping a mini view swaps its entity with the main one. The local user's own screen-share
     * tile is ignored.
     */
    private void switchToMiniView(AbsCallView v) {
        if (v.isMeScreenShare())
            return;
        if (adapter != null) {
            adapter.swapEntities(v);
        }
    }

    /**
     * Removing first makes repeated calls restart the 3000 ms countdown instead of stacking posts.
     * If either flag is false, the call only cancels the countdown.
     */
    private void scheduleHideControls() {
        ApplicationUtil.getMainHandler().removeCallbacks(hideControlsTask);
        if (bottomVisible && expanded)
            ApplicationUtil.getMainHandler().postDelayed(hideControlsTask, 3000);
    }

    /**
     * With no share id of its own, it checks the view model's entities for a remote share. With
     * one, it adds a local share entity built by createMeShare to a copy of the list, so the view
     * model's list is left untouched. Heads are forced on whenever any share exists.
     */
    private void refreshShareState() {
        if (TextUtils.isEmpty(callOptions.getShareId())) {
            boolean hasShareScreen = false;
            for (CallEntity entity : viewModel.getCallEntities()) {
                if (entity.isShare()) {
                    hasShareScreen = true;
                    break;
                }
            }
            adapter.setForceShowHeads(hasShareScreen);
            applyEntities(hasShareScreen, viewModel.getCallEntities());
        } else {
            adapter.setForceShowHeads(true);
            CallEntity entity = new CallEntity(String.valueOf(userId));
            entity.createMeShare();
            ArrayList<CallEntity> list = new ArrayList<>(viewModel.getCallEntities());
            list.add(entity);
            applyEntities(true, list);
        }
    }


    /**
     * Returns early when nothing changes, so no extra hide countdown is posted. When collapsing
     * during a share, only groupHandle is hidden; otherwise handleLayout is hidden. When
     * expanding, the shrink handle appears only if there is a share or video.
     */
    private void setExpanded(boolean b) {
        if (expanded == b) return;
        expanded = b;
        if (!b) {
            if (hasShare) {
                groupHandle.setVisibility(View.GONE);
            } else {
                handleLayout.setVisibility(View.GONE);
            }
            handleShrink.setVisibility(View.GONE);
            expandView.setVisibility(View.VISIBLE);
        } else {
            if (hasShare || callOptions.isHasVideo())
                handleShrink.setVisibility(View.VISIBLE);
            expandView.setVisibility(View.GONE);
            handleLayout.setVisibility(View.VISIBLE);
            groupHandle.setVisibility(View.VISIBLE);
        }
        scheduleHideControls();
    }

    /**
     * Expects handleShrink, the mini views and the other fields to be bound already, which
     * onCreateView does just before calling this.
     */
    private void initViews(View view) {
        if (CallManager.getInstance().isCallReady(userId)) {
            cameraButton.setVisibility(View.GONE);
        }
        headerView = view.findViewById(R.id.tv_decline);
        headerView.setOnClickListener(new DebouncedClickListener<View>() {
            @Override
            protected void onSafeClick(View v) {
                // Setting the flag before leaving lets the "dismiss" handler skip the end sound.
                declined = true;
                leaveCallWithRevoke(true, true);
                // The call is also rejected only while the local user is not yet connected.
                if (!isAdapterInCall()) {
                    rejectCall();
                }
            }
        });

        view.findViewById(R.id.expand_bg).setOnClickListener(new DebouncedClickListener<View>() {
            @Override
            protected void onSafeClick(View v) {
                setExpanded(true);
            }
        });

        handleShrink.setOnClickListener(new DebouncedClickListener<View>() {
            @Override
            protected void onSafeClick(View v) {
                setExpanded(false);
            }
        });

        switchCameraButton.setOnClickListener(new DebouncedClickListener<View>() {
            @Override
            protected void onSafeClick(View v) {
                switchCamera();
            }
        });

        encryptionContainer.setOnClickListener(new DebouncedClickListener<View>() {
            @Override
            protected void onSafeClick(View v) {
                restartEncryptionTipTimer();
            }
        });

        miniView1.setOnClickListener(new DebouncedClickListener<View>() {
            @Override
            protected void onSafeClick(View v) {
                switchToMiniView(miniView1);
            }
        });

        miniView2.setOnClickListener(new DebouncedClickListener<View>() {
            @Override
            protected void onSafeClick(View v) {
                switchToMiniView(miniView2);
            }
        });

        miniView3.setOnClickListener(new DebouncedClickListener<View>() {
            @Override
            protected void onSafeClick(View v) {
                switchToMiniView(miniView3);
            }
        });

        // Asks each mini view to draw on top so that it stays visible over the main pager.
        miniView1.setZOrderOnTop(true);
        miniView2.setZOrderOnTop(true);
        miniView3.setZOrderOnTop(true);
        // Runs the decline-button clickability check once headerView exists.
        onShareEnabled(false);
        setupClickListeners();
    }

    @Override
    protected void onViewReady() {
    }

    /**
     * This and isAdapterInCall are the gates that decide whether a control defers to the parent
     * class or acts on local preview state. Both are false while the adapter is null.
     */
    private boolean isAdapterBusy() {
        return adapter != null && adapter.isCallStarted();
    }

    private boolean isAdapterInCall() {
        return adapter != null && adapter.isMeConnected();
    }

    /**
     * Entity updates that arrive before startCallFlow has built the adapter are dropped.
     */
    private void onEntitiesChanged(CopyOnWriteArrayList<CallEntity> list) {
        if (adapter == null) {
            return;
        }
        updateEntities(list);
    }

    private void hideControls() {
        // A null groupHandle means the views are not bound, so there is nothing to collapse.
        if (groupHandle == null) return;
        setExpanded(false);
    }

    private void onEntitiesRetry(List<CallEntity> list) {
        updateEntities(list);
    }

    /**
     * Page 0 lights the first flag and page 1 the second; the other flag is dimmed.
     */
    private void selectPage(int position) {
        viewPager.setCurrentItem(position);
        if (position == 0) {
            selectFlag1.setColor(getColorCompat(R.color.white_final));
            selectFlag2.setColor(getColorCompat(R.color.color_40_white));
        } else {
            selectFlag1.setColor(getColorCompat(R.color.color_40_white));
            selectFlag2.setColor(getColorCompat(R.color.white_final));
        }
    }

    /**
     * At most one timer runs, and it only starts once room info exists. Each tick formats the time
     * since the room's timestamp, posted to the UI thread because TimerTask runs on its own
     * thread. For example, a timestamp 65000 ms before now gives formatMediaTime(65000, false).
     */
    private void startTimer() {
        if (timeoutTimer != null) {
            return;
        }
        RoomInfo roomInfo = CallManager.getInstance().getRoomInfo(userId, callOptions.getMeetingId());
        if (roomInfo == null) {
            return;
        }
        timeoutTimer = new Timer();
        long timestamp = roomInfo.getTimestamp();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUi(() -> timeText.setText(ChatImageUtils.formatMediaTime(DateUtils2.getCurrentMillis() - timestamp, false)));
            }
        }, 0, 1000);
    }

    /**
     * Once the call is started or connected, the switch goes through the room client, and only
     * while the view model reports connected. Before that, the float controller's preview capturer
     * is switched, only if the camera option is on. On success the front flag is flipped and the
     * adapter's mirroring refreshed.
     */
    private void switchCamera() {
        if (isAdapterBusy() || isAdapterInCall()) {
            if (viewModel != null && roomClient != null && viewModel.isConnected()) {
                roomClient.switchCamera();
            }
        } else {
            if (callOptions.isCamera()) {
                CallFloatController.getInstance().switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                    @Override
                    public void onCameraSwitchDone(boolean b) {
                        LogUtils.debug(debugTag, "setMirror onCameraSwitchDone " + callOptions.isCameraFront());
                        callOptions.setCameraFront(!callOptions.isCameraFront());
                        adapter.updateMirror();
                    }

                    @Override
                    public void onCameraSwitchError(String s) {
                        LogUtils.error(debugTag, "onCameraSwitchError " + s);
                    }
                });
            }
        }
    }

    /**
     * Each deferral posts a retry to the pager's queue, up to five. When a share id of our own is
     * set, refreshShareState rebuilds from the view model's entities instead of the given list. A
     * null list shows an empty entity set.
     */
    private void updateEntities(List<CallEntity> list) {
        // The adapter may not be ready yet; retry a few times on the next frame
        if (!adapter.isBound() && retryCount3 < 5) {
            retryCount3++;
            viewPager.post(() -> onEntitiesRetry(list));
            return;
        }
        if (list != null) {
            boolean hasShareScreen = false;
            for (CallEntity entity : list) {
                if (entity.isShare()) {
                    hasShareScreen = true;
                    break;
                }
            }
            if (!TextUtils.isEmpty(callOptions.getShareId())) {
                refreshShareState();
                return;
            }
            applyEntities(hasShareScreen, list);
            return;
        }
        adapter.showEntities(false, Collections.emptyList());
    }

    /**
     * hasShare is stored even when the list is empty. showEntities returns the entity shown as
     * main, with the first entity as fallback. The other entities fill miniView1 to miniView3 in
     * order, and gone = 2 - count hides the unused views from the end. For example, with two
     * entities count ends at 0, so gone is 2 and miniView3 and miniView2 are hidden. With only the
     * main entity, count is -1 and all three are hidden. Exceptions are printed and swallowed.
     */
    private synchronized void applyEntities(boolean hasShare, List<CallEntity> entities) {
        try {
            this.hasShare = hasShare;
            if (entities == null || entities.isEmpty()) {
                return;
            }
            CallEntity showSelf = adapter.showEntities(hasShare, new ArrayList<>(entities));
            if (showSelf == null) {
                showSelf = entities.get(0);
            }
            if (hasShare) {
                int count = -1;
                for (CallEntity entity : entities) {
                    if (entity.isSameDevice(showSelf)) {
                        continue;
                    }
                    count++;
                    if (count == 0) {
                        miniView1.updateCallEntity(entity);
                        miniView1.setVisibility(View.VISIBLE);
                    } else if (count == 1) {
                        miniView2.updateCallEntity(entity);
                        miniView2.setVisibility(View.VISIBLE);
                    } else if (count == 2) {
                        miniView3.updateCallEntity(entity);
                        miniView3.setVisibility(View.VISIBLE);
                    }
                }
                int gone = 2 - count;
                for (int i = 0; i < gone; i++) {
                    if (i == 0) {
                        miniView3.setVisibility(View.GONE);
                        miniView3.clearVideo();
                    } else if (i == 1) {
                        miniView2.setVisibility(View.GONE);
                        miniView2.clearVideo();
                    } else {
                        miniView1.setVisibility(View.GONE);
                        miniView1.clearVideo();
                    }
                }
                // While sharing, the bottom bar is always shown and the controls are forced open.
                showBottomBar(true);
                if (!expanded) {
                    setExpanded(true);
                }
            } else {
                miniView1.setVisibility(View.GONE);
                miniView2.setVisibility(View.GONE);
                miniView3.setVisibility(View.GONE);
                miniView1.clearVideo();
                miniView2.clearVideo();
                miniView3.clearVideo();
                // Without a share, every mini view is cleared and the bottom bar follows whether
                // the call has video.
                showBottomBar(callOptions.isHasVideo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void release2() {
        // The parent class releases first. Video is re-enabled in CallManager when a reject was
        // pending, then the capture, adapter and sound playback are released.
        super.release2();
        CallFloatController.getInstance().releaseSoundPoolDelayed();
        if (pendingReject) {
            CallManager.getInstance().setVideoEnabled(userId, true);
        }
        CallFloatController.getInstance().releaseCapture2();
        if (adapter != null)
            adapter.release();
        CallFloatController.getInstance().stopSoundPlayback();
    }

    @Override
    protected void onShareEnabled(boolean b) {
        super.onShareEnabled(b);
        if (callOptions != null && viewModel != null && headerView != null) {
            // Decline stays unclickable only while all four hold: this user created the call, is
            // not connected, the state is CONNECTING, and there is no client message id yet. If
            // any one fails, it becomes clickable again.
            if (callOptions.isMeCreate()
                    && !isAdapterInCall()
                    && viewModel.getConnectionStateLiveData().getValue() == ConnectionState.CONNECTING
                    && StringUtils2.isEmpty(callOptions.getClientMessageId())) {
                headerView.setClickable(false);
            } else {
                headerView.setClickable(true);
            }
        }
    }

    @Override
    protected void showAudioOutputDialog() {
        // Before the call starts, the dialog is built around the audio manager set up in
        // onViewCreated. If that manager is null, nothing happens.
        if (isAdapterBusy()) {
            super.showAudioOutputDialog();
        } else {
            if (audioManager == null) {
                return;
            }
            AudioOutputDialog dialog = new AudioOutputDialog(audioManager);
            dialog.show(getParentFragmentManager(), "AudioOut");
        }
    }

    @Override
    protected void toggleCamera() {
        if (adapter == null) {
            return;
        }
        // There are three cases. A started call uses the parent's toggle. A connected but not
        // started call toggles the local view first. Otherwise a renderer is set up and the
        // permission request turns the camera on.
        if (isAdapterBusy()) {
            super.toggleCamera();
        } else {
            if (isAdapterInCall()) {
                LogUtils.error(debugTag, "changeCamera me connect");
                adapter.toggleLocalView();
                super.toggleCamera();
            } else {
                LogUtils.error(debugTag, "changeCamera init surface");
                adapter.initRenderer();
                requestCameraPermission();
            }
        }
    }

    @Override
    protected void toggleMic() {
        // The mic goes through the parent once the call is started or connected; before that, only
        // the local options change.
        if (isAdapterBusy() || isAdapterInCall()) {
            super.toggleMic();
        } else {
            toggleMic2();
        }
    }

    @Override
    protected void onMiniCallReceived() {
        super.onMiniCallReceived();
        // Works only while connected. The main entity's uid is saved in the options and parsed as
        // a long, and the activity closes only if the float window was actually shown. A parse
        // failure is caught and logged.
        if (viewModel.isConnected()) {
            try {
                CallEntity mainCallEntity = adapter.getMainCallEntity();
                if (mainCallEntity == null) {
                    return;
                }
                callOptions.setMainViewUserId(mainCallEntity.getUid());
                if (CallFloatController.getInstance().
                        showMiniFloatWindow(callOptions, Long.parseLong(mainCallEntity.getUid()))) {
                    closeActivity();
                }
            } catch (Exception e) {
                LogUtils.error(debugTag, "to MiniFloatView err: " + e);
            }
        }
    }

    @Override
    protected void onAudioLevelChanged(AudioLevel data) {
        super.onAudioLevelChanged(data);
        // Only the first mini view whose user id matches gets the level, and the local share tile
        // never does.
        if (TextUtils.equals(data.getUserId(), miniView1.getUserId()) && !miniView1.isMeScreenShare()) {
            miniView1.setAudioLevel(data.getAudioLevel());
            return;
        } else if (TextUtils.equals(data.getUserId(), miniView2.getUserId()) && !miniView2.isMeScreenShare()) {
            miniView2.setAudioLevel(data.getAudioLevel());
            return;
        } else if (TextUtils.equals(data.getUserId(), miniView3.getUserId()) && !miniView3.isMeScreenShare()) {
            miniView3.setAudioLevel(data.getAudioLevel());
            return;
        }
    }

    @Override
    protected void switchSpeaker() {
        // The flag is set even when the parent handles the switch.
        callOptions.setUserChangeSpeaker(true);
        if (isAdapterBusy()) {
            super.switchSpeaker();
        } else {
            // Before the call starts, the float controller's audio manager is used, or created if
            // missing.
            AudioDevice audioDevice = viewModel.getAudioDeviceLiveData().getValue();
            CallAudioManager callAudioManager = CallFloatController.getInstance().
                    getCallAudioManager();
            if (callAudioManager == null) {
                callAudioManager = CallFloatController.getInstance().initCallAudioManager
                        (getContext(), viewModel, callOptions.getAudioDevice());
            }
            // If no manager can be created, only the view model flips between speaker and
            // earpiece, and any other device opens the dialog.
            if (callAudioManager == null) {
                if (audioDevice == AudioDevice.SPEAKER)
                    viewModel.setAudioDevice(AudioDevice.EARPIECE);
                else if (audioDevice == AudioDevice.EARPIECE) {
                    viewModel.setAudioDevice(AudioDevice.SPEAKER);
                } else {
                    showAudioOutputDialog();
                }
                return;
            }
            // A wired or Bluetooth headset always opens the picker; otherwise speaker and earpiece
            // toggle, with the view model and manager kept in step.
            if (callAudioManager.isWiredHeadsetConnected() || callAudioManager.hasBluetoothHeadset()) {
                showAudioOutputDialog();
            } else {
                if (audioDevice == AudioDevice.SPEAKER) {
                    viewModel.setAudioDevice(AudioDevice.EARPIECE);
                    callAudioManager.selectAudioDevice(AudioDevice.EARPIECE);
                } else if (audioDevice == AudioDevice.EARPIECE) {
                    viewModel.setAudioDevice(AudioDevice.SPEAKER);
                    callAudioManager.selectAudioDevice(AudioDevice.SPEAKER);
                } else {
                    showAudioOutputDialog();
                }
            }
        }
    }

    @Override
    protected void updateCameraState(DeviceState deviceState) {
        super.updateCameraState(deviceState);
        // The parent class still sees a null state, but this class then ignores it.
        if (deviceState == null)
            return;
        switch (deviceState) {
            case UNSUPPORTED:
            case OFF:
                cameraButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, ChatViewUtilities.tintDrawable(getDrawableCompat(R.drawable.av_call_camera_close), Color.parseColor("#99ffffff")), null, null);
                cameraButton.setTextColor(Color.parseColor("#99ffffff"));
                cameraButton.setText(R.string.av_call_open_camera);
                switchCameraButton.setVisibility(View.GONE);
                // When connected but not started, turning the camera off swaps the views back, and
                // turning it on makes the local user the main view.
                if (!isAdapterBusy() && isAdapterInCall()) {
                    adapter.swapViews();
                }
                break;
            case ON:
                cameraButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        getDrawableCompat(R.drawable.av_call_camera_open), null, null);
                cameraButton.setTextColor(Color.WHITE);
                cameraButton.setText(R.string.av_call_close_camera);
                switchCameraButton.setVisibility(View.VISIBLE);
                if (!isAdapterBusy() && isAdapterInCall()) {
                    adapter.changeMainViewToMe();
                }
                break;
        }
    }

    @Override
    protected void updateConnectionState(ConnectionState state) {
        super.updateConnectionState(state);
        if (adapter != null)
            adapter.onConnectionStateChanged(state);
    }

    @Override
    protected void updateRoomInfo(RoomInfo roomInfo) {
        // The adapter is told first. Then, during a share, each attendee is offered to every
        // populated mini view, so 4 attendees and 3 filled views make 12 updateAttendee calls.
        super.updateRoomInfo(roomInfo);
        if (adapter != null) {
            adapter.onRoomInfoUpdated(hasShare, roomInfo);
        }
        if (hasShare && roomInfo != null && roomInfo.getAttendees() != null) {
            for (Attendee attendee : roomInfo.getAttendees()) {
                for (int i = 0; i < 3; i++) {
                    AbsCallView callView;
                    if (i == 0)
                        callView = miniView1;
                    else if (i == 1)
                        callView = miniView2;
                    else
                        callView = miniView3;
                    if (callView.getCallEntity() != null) {
                        callView.updateAttendee(attendee);
                    }
                }
            }
        }
    }

    @Override
    protected void onCallEvent(CallConstants.CallStatus event) {
        super.onCallEvent(event);
        switch (event.status) {
            case "create_success":
                // For a call this user creates, the adapter is only built here, after CallManager
                // reports success.
                startCallFlow();
                break;
            case "create_fail": // 呼叫失败（根据错误码做不同处理）
                // A toast with the code's message is shown and the activity closes for every
                // failure; error code 7701 also plays the busy sound first.
                if (event.errorCode == 7701) {
                    CallFloatController.getInstance().playBusySoundAsync();
                }
                PopTipUtils.showShortToast(CallUtils.getErrorMessageByCode(event.errorCode));
                closeActivity();
                break;
            // 收到通话撤回消息
            case "revoked":
                // Closes only for this dialog, and only when no message id is known (0) or the ids
                // match.
                if (callOptions != null && TextUtils.equals(event.dialogId, callOptions.getDialogId())
                        && (callOptions.getMsgId() == 0 || event.messageId == callOptions.getMsgId())) {
                    closeActivity();
                }
                break;
        }
    }

    @Override
    protected void onCallNotification(CallNotification data) {
        super.onCallNotification(data);
        if (data == null) {
            return;
        }
        String type = data.getType();
        RoomInfo roomInfo = data.getRoomInfo();
        LogUtils.debug(debugTag, "handlePushEvent type = " + type);
        switch (type) {
            // Every dismiss leaves the call; the end sound is skipped if this side declined.
            case "dismiss":
                if (!declined) {
                    CallFloatController.getInstance().playEndSoundAsync();
                }
                leaveCall(null);
                break;
            case "reject":
                CallFloatController.getInstance().playEndSoundAsync();
                leaveCallWithRevoke(true, true);
                break;
            case "ready":
                if (adapter != null)
                    adapter.handleReady(roomInfo, true);
                break;
            case "score":
                // A score of 0 plays the reconnect sound; other scores are ignored.
                if (data.getScore() == 0) {
                    CallFloatController.getInstance().playReconnectSoundAsync();
                }
                break;
            case "share":
                // Reacts only to shares started by this user: it stores the share id, shows the
                // flags, moves to page 1 and enables swiping before rebuilding entities.
                if (adapter != null && StringUtils2.isEqual(data.getOperator(), userId)) {
                    callOptions.setShareId(data.getShareId());
                    flagLayout.setVisibility(View.VISIBLE);
                    selectPage(1);
                    viewPager.setUserInputEnabled(true);
                    refreshShareState();
                }
                break;
            case "closeShare":
                // Undoes the share setup in reverse: it stops the screen-record service, returns
                // to page 0, clears the id and locks swiping, then rebuilds without the local
                // share tile.
                if (adapter != null && StringUtils2.isEqual(data.getOperator(), userId)) {
                    getContext().stopService(new Intent(getContext(), ScreenRecordService.class));
                    selectPage(0);
                    flagLayout.setVisibility(View.GONE);
                    callOptions.setShareId("");
                    viewPager.setUserInputEnabled(false);
                    refreshShareState();
                }
                break;
            case "timeout":
                PopTipUtils.showShortToastRes(R.string.macall_connect_timeout);
                // The toast shows for any timeout; the failed sound plays only when the timeout
                // concerns this user.
                if (TextUtils.equals(data.getUid(), String.valueOf(userId))) {
                    CallFloatController.getInstance().playFailedSoundAsync();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing else can run without options, so the activity closes immediately.
        if (callOptions == null) {
            closeActivity();
            return;
        }
        // A call this user is creating is looked up by user id alone, since it may have no meeting
        // id yet. Other calls are looked up by user and meeting id.
        if (callOptions.isCreatePrivate()) {
            viewModel = CallManager.getInstance().getViewModel2(userId);
            roomClient = CallManager.getInstance().getRoomClient2(userId);
        } else {
            viewModel = CallManager.getInstance().getViewModelFor(userId, callOptions.getMeetingId());
            roomClient = CallManager.getInstance().getRoomClientFor(userId, callOptions.getMeetingId());
        }
        CallFloatController.getInstance().prepareSounds();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds the parent's control fields and this class's fields before initViews, which
        // attaches listeners to them.
        View view = inflater.inflate(R.layout.fragment_call_private, container, false);
        // 初始化各个视图组件
        speakerButton = view.findViewById(R.id.tv_speaker);
        micButton = view.findViewById(R.id.tv_mic);
        cameraButton = view.findViewById(R.id.tv_camera);
        participantsView = view.findViewById(R.id.tv_participant);
        minimizeView = view.findViewById(R.id.iv_shrink);

        handleShrink = view.findViewById(R.id.handle_shrink);
        expandView = view.findViewById(R.id.expand_view);
        handleLayout = view.findViewById(R.id.handle_layout);
        switchCameraButton = view.findViewById(R.id.iv_switch);
        encryptionTipView = view.findViewById(R.id.tv_encryption);
        encryptionContainer = view.findViewById(R.id.encryption_mask);
        timeText = view.findViewById(R.id.time);
        shareButton = view.findViewById(R.id.btn_share);

        miniView1 = view.findViewById(R.id.call_mini_1);
        miniView2 = view.findViewById(R.id.call_mini_2);
        miniView3 = view.findViewById(R.id.call_mini_3);
        viewPager = view.findViewById(R.id.view_main);
        flagLayout = view.findViewById(R.id.layout_select_flag);
        selectFlag1 = view.findViewById(R.id.select_flag_1);
        selectFlag2 = view.findViewById(R.id.select_flag_2);
        groupHandle = view.findViewById(R.id.group_handle);

        initViews(view);
        return view;
    }


    @Override
    public void onDestroy() {
        // The adapter and each mini view renderer are released before the parent's teardown.
        if (adapter != null) {
            adapter.release();
        }
        if (miniView1 != null) {
            miniView1.releaseRenderer();
        }
        if (miniView2 != null) {
            miniView2.releaseRenderer();
        }
        if (miniView3 != null) {
            miniView3.releaseRenderer();
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While the fragment is hidden, the adapter is forced to show heads.
        if (adapter != null) {
            adapter.setForceShowHeads(hidden);
        }
    }

    @Override
    public boolean isVideoCallEnabled() {
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ((CallActivity) requireActivity()).initStatusBar(true, R.color.navigationBarColor);
        // Without options, a view model or a room client the screen cannot work, so it shows an
        // error and closes.
        if (callOptions == null || viewModel == null || roomClient == null) {
            PopTipUtils.showShortToastRes(R.string.common_data_error);
            closeActivity();
            return;
        }
        audioManager = CallFloatController.getInstance().initCallAudioManager(getContext(), viewModel, callOptions.getAudioDevice());
        ApplicationUtil.setDebug(true);
        // Observers are registered before the initial states are pushed, so the first values reach
        // the UI.
        initViewModel();
        viewModel.setCameraOn(callOptions.isCameraFront());
        viewModel.setMicState(callOptions.isMic() ? DeviceState.ON : DeviceState.OFF);
        viewModel.setCameraState(callOptions.isCamera() ? DeviceState.ON : DeviceState.OFF);
        // 主动发起且尚无会议id
        if (callOptions.isCreatePrivate() && TextUtils.isEmpty(callOptions.getMeetingId())) {
            // With no meeting id yet, the call is handed to CallManager and the connecting sound
            // plays; the flow continues when create_success arrives.
            CallManager.getInstance().applyCallOptions(callOptions);
            CallFloatController.getInstance().playConnectingSoundAsync();
        } else {
            // An existing meeting builds the adapter right away and replays its current room info,
            // with false where the "ready" push passes true.
            startCallFlow();
            adapter.handleReady(viewModel.getRoomInfo(), false);
        }
    }

    @Override
    protected void minimizeCall() {
        // Clearing the flag means that, if these options reach this fragment again, onCreate looks
        // the call up by meeting id and the constructor does not push the options to CallManager
        // again.
        callOptions.setCreatePrivate(false);
        super.minimizeCall();
    }

    @Override
    protected void setupEncryptionBackground() {
        super.setupEncryptionBackground();
        // A null pager means the views are not bound, so no adapter is built.
        if (viewPager == null) {
            return;
        }
        viewPager.setKeepScreenOn(true);
        // An offscreen limit of 1 keeps the other page alive while the user is on one. Swiping
        // stays off until a share exists.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter = new PrivateCallAdapter(getContext(), callOptions, viewModel));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                selectPage(position);
            }
        });
        viewPager.setUserInputEnabled(false);
        adapter.setCallClickListener(new PrivateCallAdapter.CallActionListener() {
            @Override
            public void onCallStarted() {
                // The participant and time views are shown only if the controls are expanded. The
                // timer starts regardless.
                if (expanded) {
                    participantsView.setVisibility(View.VISIBLE);
                    timeText.setVisibility(View.VISIBLE);
                }
                startTimer();
            }

            @Override
            public void onStopShareClick() {
                // Only the page is reset here; share state is cleared when the closeShare
                // notification arrives.
                selectPage(0);
                roomClient.stopShare(callOptions.getShareId());
            }

            @Override
            public void onAllConnected() {
                if (participantsView.getVisibility() != View.VISIBLE) {
                    participantsView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onVideoStateChanged(boolean hasCamera) {
                // The bottom bar stays visible while there is either camera video or a share.
                showBottomBar(hasCamera || hasShare);
            }


            @Override
            public void onCameraStateChanged(DeviceState deviceState) {
                updateCameraState(deviceState);
            }

            @Override
            public void onEncryptionClick() {
                showEncryptionInfo();
            }
        });
        // If a share id is already set when the adapter is built, the share page setup is applied
        // at once, starting on page 0.
        if (!TextUtils.isEmpty(callOptions.getShareId())) {
            flagLayout.setVisibility(View.VISIBLE);
            selectPage(0);
            viewPager.setUserInputEnabled(true);
            refreshShareState();
        }
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        // Bound to the view lifecycle, so entity updates stop once the view is destroyed.
        viewModel.getCallEntityListLiveData().observe(getViewLifecycleOwner(), this::onEntitiesChanged);
    }

}
