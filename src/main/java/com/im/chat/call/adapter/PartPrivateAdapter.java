/*
 * Lists the participants of a call as RecyclerView rows showing avatar, name, host badge, mic and
 * camera state, or a call-status text. The owner pushes the whole list and host id through
 * updateAttendees, which replaces the contents and rebinds every row. onBindViewHolder wires
 * clicks to the PartPrivateActionListener and hands the attendee, host id and CallOptions to
 * ViewHolder.bind. bind picks the active or non-active layout, sets icons and avatar, then posts a
 * name update that pads the name by the measured width of the trailing widgets.
 */
package com.im.chat.call.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.CallManager;
import com.im.chat.call.views.UserNameTextView;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.common.util.ScreenUtils;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;

import java.util.ArrayList;
import java.util.List;

public class PartPrivateAdapter extends RecyclerView.Adapter<PartPrivateAdapter.ViewHolder> {
    private static final String logTag = "CALL_DEBUG_TAG_" + ParticipantAdapter.class.getSimpleName();

    public interface PartPrivateActionListener {
        void onMicClick(Attendee attendee);

        void onCameraClick(Attendee attendee);

        void onItemClick(Attendee attendee);
    }

    /**
     * Adapter-owned copy of the last list given to updateAttendees; every position indexes into
     * it.
     */
    private final List<Attendee> attendees = new ArrayList<>();
    /**
     * Host id passed to every bind for the host badge and the mute-icon rules.
     */
    private long hostId;
    private final PartPrivateActionListener listener;
    private final CallOptions options;

    /**
     * Null until the adapter is attached; until then refreshItems notifies directly.
     */
    private RecyclerView recyclerView;

    /**
     * Every click calls listener without a null check, so it must be non-null.
     */
    public PartPrivateAdapter(CallOptions options, @NonNull PartPrivateActionListener listener) {
        this.listener = listener;
        this.options = options;
    }

    private void onItemClicked(Attendee attendee, View view) {
        listener.onItemClick(attendee);
    }

    private void onMicClicked(Attendee attendee, View view) {
        listener.onMicClick(attendee);
    }

    private void onCameraClicked(Attendee attendee, View view) {
        listener.onCameraClick(attendee);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void refreshItems() {
        // Defer the refresh while the RecyclerView is computing a layout
        if (recyclerView != null && recyclerView.isComputingLayout()) {
            // RecyclerView throws IllegalStateException when notified during layout. Posting
            // retries on a later message-loop pass and checks again each time.
            recyclerView.post(this::refreshItems);
        } else {
            // Rebinds every row; no per-item diff is computed here.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return attendees.size();
    }

    @Override
    public long getItemId(int position) {
        // The attendee id serves as the item id; RecyclerView only relies on it when stable ids
        // are enabled.
        return attendees.get(position).getId();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Attendee attendee = attendees.get(position);
        // Listeners are reset on every bind so a recycled holder reports the attendee now at this
        // position, not the one it showed before.
        holder.itemView.setOnClickListener(view -> onItemClicked(attendee, view));
        holder.mIvMic.setOnClickListener(view -> onMicClicked(attendee, view));
        holder.mIvCamera.setOnClickListener(view -> onCameraClicked(attendee, view));
        holder.bind(attendee, hostId, options);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.view_holder_av_call_participant, parent, false);
        // Each new holder gets its own rounded badge background for the host label.
        GradientDrawable hostDrawable = new GradientDrawable();
        hostDrawable.setColor(Color.parseColor("#FFBB52"));
        hostDrawable.setCornerRadius(BaseLayout.getDp20());
        TextView hostText = itemView.findViewById(R.id.tv_host);
        hostText.setBackground(hostDrawable);
        return new ViewHolder(itemView);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public void updateAttendees(List<Attendee> attendees, long hostId) {
        this.attendees.clear();
        // Copies the entries, so later changes to the caller's list don't reach the adapter until
        // the next call.
        this.attendees.addAll(attendees);
        this.hostId = hostId;
        refreshItems();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_head)
        HeadImageView mIvHead;
        @BindView(com.zenlenix.R.id.tv_name)
        UserNameTextView mTvName;
        @BindView(R.id.tv_host)
        TextView mTvHost;
        @BindView(R.id.iv_mic)
        ImageView mIvMic;
        @BindView(R.id.iv_camera)
        ImageView mIvCamera;
        @BindView(R.id.tv_status)
        TextView mTvStatus;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * A color of 0 means no tint, and the drawable is returned as loaded; any other color is
         * applied through ScreenUtils.tintDrawable.
         */
        private Drawable loadTintedDrawable(@DrawableRes int resId, @ColorInt int color) {
            if (color == 0) {
                return itemView.getResources().getDrawable(resId);
            }
            int resourcesColor = color;
            return ScreenUtils.tintDrawable(itemView.getResources().getDrawable(resId), resourcesColor);
        }

        /**
         * Reserves right padding on the name equal to the distance from the leftmost visible
         * trailing widget to the row's right edge. It reads measured widths and positions, so it
         * only gives correct values after layout, which is why updateName posts it.
         */
        private void updateNameView(Attendee attendee) {

            int nameViewAnchor = itemView.getMeasuredWidth() - mIvMic.getLeft();
            // The host badge wins, then a non-empty status text, otherwise the mic icon. Example:
            // with a row width of 1000 and the badge's left edge at 760, the padding is 240; with
            // no badge or status and the mic at 880, it is 120.
            if (mTvHost.getVisibility() == View.VISIBLE) {
                nameViewAnchor = itemView.getMeasuredWidth() - mTvHost.getLeft();
            } else if (mTvStatus.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(mTvStatus.getText())) {
                nameViewAnchor = itemView.getMeasuredWidth() - mTvStatus.getLeft();
            }
            mTvName.setPadding(0, 0, nameViewAnchor, 0);

            // Uses the options of the call CallManager reports as current, not the options passed
            // to bind; with no current call, the plain nickname is shown.
            CallOptions options = CallManager.getInstance().getCurrentCallOptions();
            if (options != null) {
                mTvName.setOptions(options, (int)attendee.getId());
            } else {
                mTvName.setText(attendee.getUserNick());
            }

        }

        /**
         * A null attendee clears the image. In private mode the current user gets the own avatar
         * and anyone else the buddy avatar; in group mode the team head is loaded, and
         * Integer.parseInt throws NumberFormatException if groupId is not numeric.
         */
        private void updateHead(Attendee attendee, String groupId, boolean isP2Pmode) {
            if (attendee == null) {
                mIvHead.setImageDrawable(null);
                return;
            }

            LogUtils.debug(logTag, "updateHead: groupId = " + groupId + " isPrivate = " + isP2Pmode + " " + attendee);
            if (isP2Pmode) {
                if (CurrentUser.getUserId() == attendee.getId()) {
                    mIvHead.reloadOwnerAvatar(false);
                } else {
                    mIvHead.loadBuddyAvatar((int)attendee.getId(), attendee.getUserNick(), false);
                }
            } else {
                mIvHead.loadTeamHead(Integer.parseInt(groupId), (int)attendee.getId(), false);
            }
        }

        /**
         * Chooses icon and tint for mic and camera with the same precedence: muted by host, then
         * muted by consumer, then plain mute, else the open icon. The host-mute tint applies only
         * when consumerId, the user id from CallOptions, is that attendee or the host.
         */
        private void updateMicAndCamera(Attendee attendee, long hostId, long consumerId) {
            if (attendee == null) {
                // A null attendee hides the whole row.
                itemView.setVisibility(View.GONE);
                return;
            }
            @DrawableRes int micResId;
            @ColorInt int micTintColor;
            // Example: an attendee muted by the host, seen by someone who is neither the host nor
            // that attendee, skips this branch and falls through to the consumer-mute and
            // plain-mute tests.
            if (attendee.isAudioMuteByHost() && (attendee.isMe(consumerId) || hostId == consumerId)) {
                micResId = R.drawable.av_call_participant_mic_mute;
                micTintColor = ContextCompat.getColor(mIvMic.getContext(), R.color.negative);
            } else if (attendee.isAudioMuteByConsumer()) {
                micResId = R.drawable.av_call_participant_mic_mute;
                micTintColor = ContextCompat.getColor(mIvMic.getContext(), R.color.color_ffffbb52);
            } else if (attendee.isAudioMute()) {
                micResId = R.drawable.av_call_participant_mic_mute;
                micTintColor = ContextCompat.getColor(mIvMic.getContext(), R.color.btn_text_disable);
            } else {
                micResId = R.drawable.av_call_participant_mic_unmute;
                micTintColor = Color.parseColor("#26b36d");
            }

            @DrawableRes int cameraResId;
            @ColorInt int cameraTintColor;
            if (attendee.isVideoMuteByHost() && (attendee.isMe(consumerId) || hostId == consumerId)) {
                cameraResId = R.drawable.av_call_participant_camera_close;
                cameraTintColor = ContextCompat.getColor(mIvMic.getContext(), R.color.negative);
            } else if (attendee.isVideoMuteByConsumer()) {
                cameraResId = R.drawable.av_call_participant_camera_close;
                cameraTintColor = ContextCompat.getColor(mIvMic.getContext(), R.color.color_ffffbb52);
            } else if (attendee.isVideoMute()) {
                cameraResId = R.drawable.av_call_participant_camera_close;
                cameraTintColor = ContextCompat.getColor(mIvMic.getContext(), R.color.btn_text_disable);
            } else {
                cameraResId = R.drawable.av_call_participant_camera_open;
                cameraTintColor = Color.parseColor("#26b36d");
            }

            mIvMic.setImageDrawable(loadTintedDrawable(micResId, micTintColor));
            mIvCamera.setImageDrawable(loadTintedDrawable(cameraResId, cameraTintColor));
        }

        private void updateName(Attendee attendee) {
            if (attendee == null) {
                mTvName.setText("");
                return;
            }
            LogUtils.debug(logTag, "updateName: " + attendee);
            // Posted so updateNameView runs after the row has been laid out and its widths are
            // known.
            itemView.post(() -> updateNameView(attendee));
        }

        /**
         * An ACTIVE attendee shows the mic icon, possibly the camera icon, and full-strength
         * colors. Any other status hides both icons and shows a status text instead, blank for
         * unmapped statuses. The host badge, avatar and name are updated in both cases.
         */
        public void bind(Attendee attendee, long hostId, CallOptions options) {
            if (attendee.getStatusEnum() == Attendee.Status.ACTIVE) {
                mIvHead.setAlpha(1f);
                mTvName.setTextColor(ContextCompat.getColor(mTvName.getContext(), R.color.white_final));
                // The camera icon is hidden once CallManager reports the call ready for this user
                // id, and shown until then.
                mIvCamera.setVisibility(CallManager.getInstance().isCallReady(options.getUserId()) ? View.GONE : View.VISIBLE);

                mIvMic.setVisibility(View.VISIBLE);
                mTvStatus.setVisibility(View.GONE);
                updateMicAndCamera(attendee, hostId, options.getUserId());
            } else {
                mIvHead.setAlpha(.5f);
                mTvName.setTextColor(ContextCompat.getColor(mTvName.getContext(), R.color.color_40_white));
                mIvCamera.setVisibility(View.GONE);

                mIvMic.setVisibility(View.GONE);
                mTvStatus.setVisibility(View.VISIBLE);

                @StringRes int statusResId = 0;
                switch (attendee.getStatusEnum()) {
                    case CONNECTING:
                        statusResId = R.string.av_call_connecting;
                        break;
                    case CALLING:
                        statusResId = R.string.av_call_calling;
                        break;
                    case TIMEOUT:
                        statusResId = R.string.av_call_not_answer;
                        break;
                    case REJECT:
                        statusResId = R.string.av_call_declined;
                        break;
                    case BUSY:
                        statusResId = R.string.av_call_busy;
                        break;
                    case RECONNECT:
                        statusResId = R.string.av_call_reconnect;
                        break;
                    default:
                        // Other statuses are logged and leave statusResId at 0, which blanks the
                        // text below.
                        LogUtils.warn(logTag, "unknown status: " + attendee.getStatusEnum());
                        break;
                }
                if (statusResId != 0) {
                    mTvStatus.setText(statusResId);
                } else {
                    mTvStatus.setText("");
                }
            }

            // The badge appears only for an active host in a non-private call.
            mTvHost.setVisibility(attendee.getStatusEnum() == Attendee.Status.ACTIVE && attendee.isHost() && !options.isPrivate() ? View.VISIBLE : View.GONE);
            // When the group id is empty, the dialog id is passed to updateHead in its place.
            updateHead(attendee, TextUtils.isEmpty(options.getGroupId()) ? options.getDialogId() : options.getGroupId(), options.isPrivate());
            updateName(attendee);
        }
    }
}
