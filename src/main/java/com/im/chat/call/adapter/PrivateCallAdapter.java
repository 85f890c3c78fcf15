/*
 * Drives the two-party call screen through a RecyclerView that always reports two items. Position
 * 0 holds a large main tile, a small floating tile, a local camera preview, and the avatar, name,
 * ripple and status widgets shown while ringing. Position 1 holds only the stop-sharing button.
 * The position-0 holder is cached in a field, and most public methods do nothing until it is
 * bound. The caller feeds events in: handleReady reads attendee statuses to decide between ringing
 * and the in-call layout, showEntities and onRoomInfoUpdated place media entities and attendees on
 * the two tiles, and checkVideo recomputes the shared video flag in CallOptions and reports it to
 * the listener.
 */
package com.im.chat.call.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.call.CallAudioManager;
import com.im.chat.call.CallManager;
import com.im.chat.call.CallFloatController;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.CallEntity;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.model.RoomInfo;
import com.im.chat.call.model.state.AudioDevice;
import com.im.chat.call.model.state.ConnectionState;
import com.im.chat.call.model.state.DeviceState;
import com.im.chat.call.utils.CallEglUtils;
import com.im.chat.call.views.AbsCallView;
import com.im.chat.call.views.CallPrivateView;
import com.im.chat.call.viewmodel.CallingAnimView;
import com.im.chat.call.viewmodel.CallViewModel;
import com.im.common.widget.imageview.HeadImageView;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.lorrotor.ApplicationLoader;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.List;

import org.webrtc.SurfaceViewRenderer;

public class PrivateCallAdapter extends RecyclerView.Adapter<PrivateCallAdapter.PrivateCallViewHolder> {
    private final String logTag = "CALL_DEBUG_TAG_" + PrivateCallAdapter.class.getSimpleName();
    private final Context context;
    private final CallViewModel viewModel;
    private final CallOptions callOptions;
    /**
     * meConnected is set by handleReady from whether the current user's attendee is ACTIVE.
     * wasVideoOn records whether the floating tile was showing video, so setForceShowHeads knows
     * whether video needs restoring.
     */
    private boolean meConnected, wasVideoOn;
    /**
     * Set on the first successful initRenderer call, so the preview renderer and camera capture
     * are set up at most once per adapter.
     */
    private boolean rendererInitialized;
    /**
     * Becomes true in resetLayout and is never cleared here. It gates whether video is reported
     * and whether the floating tile may appear.
     */
    private boolean callStarted;
    /**
     * Only ever the holder bound at position 0, and null until that bind happens.
     */
    private PrivateCallViewHolder holder;
    /**
     * May be null. Each use is null-checked except onViewClicked, which is only attached when a
     * listener already existed at bind time.
     */
    private CallActionListener callListener;

    public PrivateCallAdapter(Context context, final CallOptions callOptions, final CallViewModel viewModel) {
        this.context = context;
        this.callOptions = callOptions;
        this.viewModel = viewModel;
    }

    /**
     * Click handler for the stop-share button. It is wired in onBindViewHolder only if
     * callListener was non-null then.
     */
    private void onViewClicked(View v) {
        callListener.onStopShareClick();
    }

    /**
     * Writes the status text only while the call is not fully connected, so late status updates
     * cannot overwrite the text after connection.
     */
    private void showStatusText(int statusString) {
        if (holder != null && callOptions != null && !callOptions.isAllConnected()) {
            holder.infoView.setText(statusString);
        }
    }

    /**
     * Calls setVisibility only when the visibility would actually change. "Hidden" means GONE, not
     * INVISIBLE.
     */
    private void setOtherViewVisible(boolean visible) {
        if (holder != null) {
            if ((visible && holder.otherView.getVisibility() != View.VISIBLE) || (!visible && holder.otherView.getVisibility() != View.GONE)) {
                holder.otherView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Switches from the ringing layout to the in-call layout. It stops the ringtone and sound
     * playback, hides the avatar, name, status and ripple views, and marks the call as started.
     * The local preview renderer is released and nulled, so afterwards toggleLocalView returns
     * early and updateMirror does nothing.
     */
    private void resetLayout() {
        if (holder == null) {
            return;
        }
        CallFloatController.getInstance().stopRingtone();
        callStarted = true;
        holder.animView.stopRipples();
        holder.animView.setVisibility(View.GONE);
        holder.headView.setVisibility(View.GONE);
        holder.userNameView.setVisibility(View.GONE);
        holder.infoView.setVisibility(View.GONE);
        holder.mainView.setForceHideHead(false);
        holder.mainView.setVisibility(View.VISIBLE);
        setOtherViewVisible(true);
        // Fires only if allConnected is already true. handleReady sets that flag before it calls
        // here, but showEntities can reach resetLayout earlier, and then no start is reported.
        if (callOptions.isAllConnected() && callListener != null) {
            callListener.onCallStarted();
        }
        CallFloatController.getInstance().stopSoundPlayback();
        if (holder.localRenderer != null) {
            holder.localRenderer.setVisibility(View.GONE);
            holder.localRenderer.release();
            holder.localRenderer = null;
        }
        // This last call overrides the one above. For example, an audio-only call that is fully
        // connected ends with the floating tile GONE.
        setOtherViewVisible(callOptions.isAllConnected() && callOptions.isHasVideo());
    }

    /**
     * Recomputes whether the call has video. It is skipped entirely while CallManager reports the
     * current user's call as ready.
     */
    private void checkVideo() {
        if (holder == null) {
            return;
        }
        if (CallManager.getInstance().isCallReady(CurrentUser.getUserId())){
            return;
        }
        // Video counts only when some tile shows video and no screen is shared. For example,
        // main-tile video during a screen share gives false.
        callOptions.setHasVideo((holder.mainView.isVideoVisible() || holder.otherView.isVideoVisible()) && !callOptions.isHasScreen());
        if (callListener != null) {
            callListener.onVideoStateChanged(callStarted && callOptions.isHasVideo());
        }
        setOtherViewVisible(callStarted && callOptions.isHasVideo());
        LogUtils.debug(logTag, "checkVideo hasVideo = " + callOptions.isHasVideo());
        // When the call has started with no video, both of the first two attendees are
        // video-muted, and the main tile shows the current user while the two tiles show different
        // users, the tiles swap so the other party takes the main tile.
        if (viewModel != null && viewModel.getActiveCall() != null && viewModel.getRoomInfo() != null && viewModel.getRoomInfo().getAttendees() != null && viewModel.getRoomInfo().getAttendees().size() >= 2
                && callStarted && !callOptions.isHasVideo()
                && viewModel.getRoomInfo().getAttendees().get(0).isVideoMute() && viewModel.getRoomInfo().getAttendees().get(1).isVideoMute() && holder.mainView.isSameUser(CurrentUser.getUserId()) && !TextUtils.equals(holder.mainView.getUserId(), holder.otherView.getUserId())) {
            swapViews();
        }
    }

    private int getColor(@ColorRes int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * Change listener for the floating tile. It snapshots wasVideoOn before rechecking video.
     */
    private void refreshVideoState() {
        wasVideoOn = holder.otherView.isVideoVisible();
        checkVideo();
    }

    @Override
    public void onBindViewHolder(@NonNull PrivateCallViewHolder holder, int position) {
        // Position 0 resets both tiles to avatar mode and caches this holder before initViews,
        // because initViews reads the cached field.
        if (position == 0) {
            holder.mainView.resetToHead();
            holder.otherView.resetToHead();
            this.holder = holder;
            initViews();
            // Asks the floating tile to draw on top, so its video surface is not covered by the
            // main tile's surface.
            this.holder.otherView.setNeedZOrderOnTop(true);
            holder.mainView.setVisibility(View.VISIBLE);
            holder.shareLayout.setVisibility(View.GONE);
            // Tapping the main tile swaps which entity each tile shows.
            holder.mainView.setOnClickListener(new DebouncedClickListener<View>() {
                @Override
                protected void onSafeClick(View view) {
                    swapViews();
                }
            });
            this.holder.mainView.setEncryptionClickListener(new DebouncedClickListener<View>() {
                @Override
                protected void onSafeClick(View view) {
                    if (callListener != null) {
                        callListener.onEncryptionClick();
                    }
                }
            });
        } else {
            // Position 1 shows only the share layout. The stop button gets a rounded background of
            // 20dp radius filled with the negative color.
            holder.mainView.setVisibility(View.GONE);
            holder.otherView.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.VISIBLE);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(ContextCompat.getColor(holder.stopShareView.getContext(), R.color.negative));
            gradientDrawable.setCornerRadius(BaseAndroidUtilities.dp(20.0F));
            holder.stopShareView.setBackground(gradientDrawable);
        }
        // The listener is attached only if setCallClickListener ran before binding. Setting the
        // listener later does not wire this button.
        if (callListener != null)
            holder.stopShareView.setOnClickListener(this::onViewClicked);
    }

    @NonNull
    @Override
    public PrivateCallViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PrivateCallViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_call_private_content, parent, false));
    }

    @Override
    public int getItemCount() {
        // Fixed count: index 0 is the call tiles, index 1 is the share bar.
        return 2;
    }

    /**
     * Forcing avatars first snapshots whether the floating tile had video. Un-forcing then relies
     * on that snapshot. When no video was showing, only the force flag changes and the camera view
     * is not reopened.
     */
    public void setForceShowHeads(boolean showHeads) {
        if (holder == null) {
            return;
        }
        if (showHeads) {
            wasVideoOn = holder.otherView.isVideoVisible();
        }
        holder.otherView.setForceShowHead(showHeads);
        // Covers both directions. Without a recorded video state there is nothing to hide or
        // restore.
        if (!wasVideoOn) {// no need open camera again
            return;
        }
        if (showHeads) {
            holder.otherView.showHead(false);
        } else {
            holder.otherView.showVideo();
        }
        setOtherViewVisible(!showHeads);
    }

    /**
     * to stop render
     */
    public void release() {
        // Stops the preview and both tile renderers and the ripple animation. The holder and its
        // fields are kept.
        if (holder == null) {
            return;
        }
        if (holder.localRenderer != null) {
            holder.localRenderer.release();
        }
        holder.mainView.releaseRenderer();
        holder.otherView.releaseRenderer();
        holder.animView.stopRipples();
    }

    /**
     * 更新镜像
     */
    public void updateMirror() {
        // Mirrors the preview when the front camera is active. It has no effect once resetLayout
        // has nulled the preview.
        if (holder != null && holder.localRenderer != null) {
            holder.localRenderer.setMirror(callOptions.isCameraFront());
        }
    }

    /**
     * Both tiles learn whether the connection is closed. The detailed state goes only to whichever
     * tile shows the current user, checking the main tile first.
     */
    public void onConnectionStateChanged(ConnectionState connectionState) {
        if (holder == null) {
            return;
        }
        holder.mainView.setClosed(connectionState == ConnectionState.CLOSED);
        holder.otherView.setClosed(connectionState == ConnectionState.CLOSED);
        if (holder.mainView.isSameUser(CurrentUser.getUserId())) {
            holder.mainView.updateConnectionState(connectionState);
        } else if (holder.otherView.isSameUser(CurrentUser.getUserId())) {
            holder.otherView.updateConnectionState(connectionState);
        }
    }

    /**
     * Needs at least two attendees. If either tile has no user yet, entities are placed first.
     * Attendees are then matched by id string against the main tile's user: with ids 7 and 9 and a
     * main tile of "9", the main tile gets attendee 2 and the floating tile gets attendee 1. If
     * neither id matches, no attendee is updated, but video is still rechecked.
     */
    public void onRoomInfoUpdated(boolean hasScreen, RoomInfo roomInfo) {
        if (roomInfo.getAttendeesSize() < 2 || holder == null) {
            return;
        }
        Attendee attendee1 = roomInfo.getAttendees().get(0);
        Attendee attendee2 = roomInfo.getAttendees().get(1);
        if (TextUtils.isEmpty(holder.mainView.getUserId()) || TextUtils.isEmpty(holder.otherView.getUserId())) {
            showEntities(hasScreen, viewModel.getCallEntities());
        }
        if (TextUtils.equals("" + attendee1.getId(), holder.mainView.getUserId())) {
            holder.mainView.updateAttendee(attendee1);
            holder.otherView.updateAttendee(attendee2);
        } else if (TextUtils.equals("" + attendee2.getId(), holder.mainView.getUserId())) {
            holder.mainView.updateAttendee(attendee2);
            holder.otherView.updateAttendee(attendee1);
        }
        checkVideo();
    }

    /**
     * Returns the entity placed on the main tile. It returns null when the holder is unbound, the
     * connection is NEW or CLOSED, the list is empty, or there is a single entity. In the
     * single-entity case the main tile is still updated.
     */
    public CallEntity showEntities(boolean hasScreen, List<CallEntity> list) {
        if (viewModel != null && holder != null && viewModel.getConnectionStateLiveData().getValue() != ConnectionState.CLOSED && viewModel.getConnectionStateLiveData().getValue() != ConnectionState.NEW
                && list != null && !list.isEmpty()) {
            this.callOptions.setHasScreen(hasScreen);
            // With one entity, only the main tile changes and the pre-call layout stays as it is.
            if (list.size() == 1) {
                this.holder.mainView.updateCallEntity(list.get(0));
            } else {
                resetLayout();
                // During a screen share, the main tile keeps the entity on its current device or
                // the preferred main user, falling back to the first entry. The floating tile is
                // hidden and tap-to-swap is removed.
                if (hasScreen) {
                    CallEntity entity = list.get(0);
                    for (CallEntity item : list) {
                        if (item.isSameDevice(holder.mainView.getCallEntity())
                                || TextUtils.equals(item.getUid(), callOptions.getMainViewUserId())) {
                            entity = item;
                            break;
                        }
                    }
                    this.holder.mainView.updateCallEntity(entity);
                    this.holder.mainView.setOnClickListener(null);
                    setOtherViewVisible(false);
                    return entity;
                }
                // Restores tap-to-swap, which the screen-share branch may have cleared earlier.
                this.holder.mainView.setOnClickListener(new DebouncedClickListener<View>() {
                    @Override
                    protected void onSafeClick(View view) {
                        swapViews();
                    }
                });
                CallEntity entity1 = list.get(0);
                CallEntity entity2 = list.get(1);
                // Only the first two entries are used. With a preferred main user, a uid match
                // puts entity1 on the main tile, and any mismatch puts entity2 there.
                if (!TextUtils.isEmpty(callOptions.getMainViewUserId())) {
                    if (TextUtils.equals(callOptions.getMainViewUserId(), entity1.getUid())) {
                        this.holder.mainView.updateCallEntity(entity1);
                        this.holder.otherView.updateCallEntity(entity2);
                    } else {
                        this.holder.otherView.updateCallEntity(entity1);
                        this.holder.mainView.updateCallEntity(entity2);
                    }
                } else {
                    // Before the call starts, with the current user connected and the camera on,
                    // the current user is moved to the main tile. This branch only swaps entities
                    // already on the tiles and does not load this list.
                    if (this.meConnected && !callStarted && viewModel.getCameraState() == DeviceState.ON) {
                        this.changeMainViewToMe();
                    } else {
                        // Otherwise the local entity goes on the floating tile and the remote one
                        // on the main tile.
                        if (entity1.isMe()) {
                            this.holder.otherView.updateCallEntity(entity1);
                            this.holder.mainView.updateCallEntity(entity2);
                        } else {
                            this.holder.otherView.updateCallEntity(entity2);
                            this.holder.mainView.updateCallEntity(entity1);
                        }
                    }
                }
                checkVideo();
                return this.holder.mainView.getCallEntity();
            }
        }
        return null;
    }

    /**
     * Flips the camera flag, then resumes or stops capture to match. When turned off, the preview
     * stays in place but gets the media background color. The new ON or OFF state goes to the
     * listener and to the view model.
     */
    public void toggleCamera() {
        if (holder == null)
            return;
        callOptions.setCamera(!callOptions.isCamera());
        LogUtils.debug(logTag, "changeCameraLocal camera = " + callOptions.isCamera() + " " + callOptions);
        DeviceState type = DeviceState.OFF;
        if (callOptions.isCamera()) {
            if (holder.localRenderer != null) {
                holder.localRenderer.setBackgroundColor(Color.TRANSPARENT);
                holder.localRenderer.setMirror(callOptions.isCameraFront());
                holder.localRenderer.setVisibility(View.VISIBLE);
            }
            CallFloatController.getInstance().resumeCapture2();
            LogUtils.debug(logTag, "setMirror tv_camera true");
            type = DeviceState.ON;
        } else {
            CallFloatController.getInstance().stopCapture2();
            if (holder.localRenderer != null) {
                holder.localRenderer.setBackgroundColor(getColor(R.color.media_browse_bg));
            }
        }
        if (callListener != null)
            callListener.onCameraStateChanged(type);
        if (viewModel != null) {
            viewModel.setCameraState(type);
        }
    }

    /**
     * Alternates between the main tile and the local preview, and always leaves them with opposite
     * visibility. For example, a VISIBLE main tile becomes GONE and the preview becomes VISIBLE.
     */
    public void toggleLocalView() {
        if (holder == null || holder.localRenderer == null)
            return;
        holder.mainView.setVisibility(holder.mainView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        holder.localRenderer.setVisibility(holder.mainView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the main tile, hides the preview, and swaps the tiles if the main tile is not showing
     * the current user. If the main tile has no entity yet, it logs an error and stops.
     */
    public void changeMainViewToMe() {
        if (holder != null && holder.mainView != null) {
            if (holder.mainView.getVisibility() != View.VISIBLE) {
                holder.mainView.setVisibility(View.VISIBLE);
            }
            if (holder.localRenderer != null && holder.localRenderer.getVisibility() != View.GONE) {
                holder.localRenderer.setVisibility(View.GONE);
            }
            CallEntity entity = holder.mainView.getCallEntity();
            if (entity == null) {
                LogUtils.error(logTag, "changeMainViewWithMe mainView callEntity is null");
                return;
            }
            if (!entity.isMe()) {
                this.swapViews();
            }
        }
    }

    /**
     * Exchanges entities between the main tile and an external view. The floating tile is
     * untouched.
     */
    public void swapEntities(AbsCallView mTempView) {
        if (holder == null || mTempView == null)
            return;
        CallEntity entity1 = mTempView.getCallEntity();
        CallEntity entity2 = holder.mainView.getCallEntity();
        holder.mainView.updateCallEntity(entity1);
        mTempView.updateCallEntity(entity2);
    }

    /**
     * Exchanges the entities shown on the main and floating tiles.
     */
    public void swapViews() {
        if (holder == null) {
            return;
        }
        CallEntity entity1 = holder.mainView.getCallEntity();
        CallEntity entity2 = holder.otherView.getCallEntity();
        holder.mainView.updateCallEntity(entity2);
        holder.otherView.updateCallEntity(entity1);
    }

    /**
     * Falls back to the floating tile's entity when the main tile has none.
     */
    public CallEntity getMainCallEntity() {
        if (holder == null) {
            return null;
        }
        CallEntity entity = holder.mainView.getCallEntity();
        return entity == null ? holder.otherView.getCallEntity() : entity;
    }

    /**
     * Must be called before binding for the stop-share button to be wired.
     */
    public void setCallClickListener(final CallActionListener listener) {
        this.callListener = listener;
    }

    /**
     * For each attendee, this records whether the current user and the callee are ACTIVE and
     * pushes the attendee onto whichever tile shows that user. Nothing further happens unless the
     * current user is connected.
     */
    public void handleReady(RoomInfo info, boolean autoSpeaker) {
        if (holder != null && info != null && info.getAttendees() != null) {
            boolean otherConnected = false;
            for (Attendee attendee : info.getAttendees()) {
                if (attendee.getId() == CurrentUser.getUserId()) {
                    this.meConnected = attendee.getStatusEnum() == Attendee.Status.ACTIVE;
                    callOptions.setMeConnected(this.meConnected);
                } else if (attendee.getId() == callOptions.getToUserId()) {
                    otherConnected = attendee.getStatusEnum() == Attendee.Status.ACTIVE;
                }
                if (TextUtils.equals(holder.mainView.getUserId(), String.valueOf(attendee.getId()))) {
                    holder.mainView.updateAttendee(attendee);
                } else if (TextUtils.equals(holder.otherView.getUserId(), String.valueOf(attendee.getId()))) {
                    holder.otherView.updateAttendee(attendee);
                }
            }
            LogUtils.debug(logTag, "handleReady " + info + " isMeConnected = " + meConnected + " otherConnected = " + otherConnected);
            if (meConnected) {
                // Auto-speaker applies only when the user has not chosen a speaker. The audio
                // manager is then initialized for the earpiece with the speakerphone off.
                if (autoSpeaker) {
                    if (!callOptions.isUserChangeSpeaker()) {
                        CallAudioManager audioManager = CallFloatController.getInstance().initCallAudioManager(ApplicationLoader.getContext(), viewModel, AudioDevice.EARPIECE);
                        if (audioManager != null) {
                            audioManager.setSpeakerphoneOn(false);
                        }
                    }
                }
                // Both parties active: allConnected is set before resetLayout runs, so resetLayout
                // also reports the call start after onAllConnected.
                if (otherConnected) {
                    callOptions.setAllConnected(true);
                    if (callListener != null) {
                        callListener.onAllConnected();
                    }
                    resetLayout();
                } else {
                    callOptions.setAllConnected(false);
                    if (callOptions.isMeCreate()) {
                        CallFloatController.getInstance().startRinging();
                        showStatusText(R.string.wait_other_accept);
                    }
                    if (callOptions.isCamera()) {
                        if (holder.localRenderer != null) {
                            holder.localRenderer.setVisibility(View.GONE);
                        }
                        if (holder.mainView != null) {
                            holder.mainView.setVisibility(View.VISIBLE);
                        }
                        changeMainViewToMe();
                    }
                }
            }
        }
    }

    /**
     * Needs a bound holder. It initializes the preview with the shared EGL context and hands it to
     * the capture setup, and must run before resetLayout releases the preview.
     */
    public void initRenderer() {
        if (holder == null || rendererInitialized) {
            return;
        }
        rendererInitialized = true;
        holder.localRenderer.init(CallEglUtils.getEglContext(), null);
        CallFloatController.getInstance().initCapture2(context, holder.localRenderer);
    }

    /**
     * Prepares the pre-call state. The floating tile is marked as floating, the main tile's avatar
     * is hidden, and the callee's avatar and name are shown. When the contact is unknown, the
     * current user's own avatar and nickname are shown instead.
     */
    public void initViews() {
        if (holder == null) {
            return;
        }
        holder.otherView.setFloatView(true);
        holder.animView.stopRipples();
        holder.mainView.setForceHideHead(true);
        final ContactBean contactBean = ContactManager.getInstance(CurrentUser.getUserId()).getContact(callOptions.getToUserId());
        if (contactBean != null) {
            holder.headView.loadBuddyAvatar((int) contactBean.getContactIdL(), contactBean.getDisplayName(), false);
            holder.userNameView.setText(contactBean.getDisplayName());
        } else {
            holder.headView.loadOwnerAvatar(false);
            holder.userNameView.setText(CurrentUser.getUserNick());
        }
        showStatusText(R.string.macall_connectting_server);
        // Any change on either tile reruns the video check, and the floating tile also snapshots
        // wasVideoOn first.
        holder.mainView.setOnChangeListener(this::checkVideo);
        holder.otherView.setOnChangeListener(this::refreshVideoState);
    }

    public boolean isCallStarted() {
        return callStarted;
    }

    public boolean isBound() {
        return holder != null;
    }

    public boolean isMeConnected() {
        return meConnected;
    }

    /**
     * Callbacks from this adapter to its host screen. Each is invoked only when a listener is set.
     */
    public interface CallActionListener {
        void onCallStarted();

        void onCameraStateChanged(DeviceState type); // 摄像头状态变

        void onStopShareClick();

        void onAllConnected();

        void onEncryptionClick();

        void onVideoStateChanged(boolean hasVideo);
    }

    /**
     * Looks up every widget of the shared layout. Position 1 uses only the stop button and the
     * share layout from this set.
     */
    static class PrivateCallViewHolder extends RecyclerView.ViewHolder {
        CallPrivateView mainView, otherView;
        SurfaceViewRenderer localRenderer;
        View stopShareView, shareLayout;
        CallingAnimView animView;
        HeadImageView headView;
        TextView userNameView, infoView;

        public PrivateCallViewHolder(@NonNull View view) {
            super(view);
            stopShareView = view.findViewById(R.id.stop_share);
            shareLayout = view.findViewById(R.id.layout_share);
            mainView = view.findViewById(R.id.call_private_view);
            otherView = view.findViewById(R.id.call_other_view);
            localRenderer = view.findViewById(R.id.surface_renderer_local);
            animView = view.findViewById(R.id.anim_view);
            headView = view.findViewById(R.id.iv_head_view);
            userNameView = view.findViewById(R.id.user_name);
            infoView = view.findViewById(R.id.info);
        }
    }
}
