/*
 * Renders a call's participant list of section labels and participant rows, where each row's
 * Participant.getItemType() picks its holder class in onCreateViewHolder. onBindViewHolder first
 * lets the holder fill the avatar, name and type-specific state through bindParticipant. It then
 * shows or hides the action controls through setIconVisibility, using the row type and
 * isLocalUserHost, and routes each control's click to one ParticipantActionListener callback.
 * setParticipants has to run before any bind, because binding reads
 * participants.getSpeakerCount(). The expandable label row adds or removes the waiting
 * participants in participantList, and the expanded flag lasts across later setParticipants calls.
 * Redraws after setParticipants go through refreshList, which defers while the RecyclerView is
 * computing layout.
 */
package com.im.chat.call.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.call.CallManager;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.model.Participants;
import com.im.chat.call.views.UserNameTextView;
import com.im.common.util.ChatViewUtilities;
import com.im.common.widget.CircleView;
import com.im.common.widget.imageview.HeadImageView;
import com.im.chat.group.callback.DebouncedClickListener;
import com.lorrotor.ApplicationLoader;

import java.util.ArrayList;
import java.util.List;

public class ParticipantAdapter extends RecyclerView.Adapter<ParticipantAdapter.ParticipantViewHolder> {
    /**
     * Shared log tag, used here only for status warnings.
     */
    private static final String logTag = "CALL_DEBUG_TAG_" + ParticipantAdapter.class.getSimpleName();

    /**
     * Local user's id, set by setParticipants and compared against each attendee and against
     * callOptions.getAnonymousUserId().
     */
    private long selfUserId;
    /**
     * Null until setParticipants; onBindViewHolder and the click handlers dereference it.
     */
    private Participants participants;
    /**
     * Rows actually shown: all participants, minus the waiting ones while collapsed.
     */
    private final List<Participants.Participant> participantList = new ArrayList<>();
    private final ParticipantActionListener listener;
    private final CallOptions callOptions;

    /**
     * The listener receives every row and control click and must not be null.
     */
    public ParticipantAdapter(CallOptions callOptions, @NonNull ParticipantActionListener listener) {
        this.listener = listener;
        this.callOptions = callOptions;
    }

    @NonNull
    @Override
    public ParticipantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ParticipantViewHolder holder;

        // View types come from Participant.getItemType(); 0 and 6 are section labels, 6 being the expandable one
        switch (viewType) {
            // Each participant type inflates the same row layout, and the holder subclass decides
            // what is filled in.
            case 5:
                holder = new StatusParticipantHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_call_participant, parent, false));
                break;
            case 2:
                holder = new ActiveParticipantHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_call_participant, parent, false));
                break;
            case 4:
                holder = new InvitationParticipantHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_call_participant, parent, false));
                break;
            // Types 1 and 3 share a holder; onBindViewHolder tells them apart when forwarding the
            // mute flag.
            case 1:
            case 3:
                holder = new PlainParticipantHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_call_participant, parent, false));
                break;
            case 6:
            case 0:
                holder = new LabelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_call_part_label, parent, false));
                break;
            default:
                // Any other type gets a LabelHolder over an empty View built from the application
                // context, so no layout is inflated for it.
                return new LabelHolder(new View(ApplicationLoader.getContext()));
        }
        return holder;
    }

    /**
     * Replaces every row with getAllParticipants(), leaving out the waiting participants while
     * collapsed, and redraws. The expanded flag keeps its current value.
     */
    public void setParticipants(Participants participants, long selfUserId) {
        this.participants = participants;
        participantList.clear();
        participantList.addAll(this.participants.getAllParticipants());
        // expanded starts true, so the first call keeps the waiting rows. removeAll drops every
        // element equal to a waiting participant.
        if (!expanded) {
            participantList.removeAll(this.participants.getWaitingParticipants());
        }
        // Stored before refreshList so the redraw compares rows against the new id.
        this.selfUserId = selfUserId;
        refreshList();
    }

    @Override
    public int getItemCount() {
        return participantList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever rows shift, for example on expand or
        // collapse.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return participantList.get(position).getItemType();
    }

    /**
     * Held only while attached; refreshList uses it to detect layout computation.
     */
    private RecyclerView recyclerView;

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * LabelHolder inherits these lookups, and on the label layout they may come back null.
     * onBindViewHolder never calls setIconVisibility for the label types 0 and 6.
     */
    public static class ParticipantViewHolder extends RecyclerView.ViewHolder {
        HeadImageView avatarView;
        UserNameTextView nameView;
        View rejectButton;
        View allowButton;
        ImageView invitationIcon;
        ImageView micIcon;
        ImageView cameraIcon;
        TextView statusText;
        CircleView bgCircle;
        TextView stepDownText;
        TextView realNameText;

        public ParticipantViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(com.dorlalor.im.R.id.avatar);
            nameView = itemView.findViewById(com.dorlalor.im.R.id.name);
            rejectButton = itemView.findViewById(R.id.reject);
            allowButton = itemView.findViewById(R.id.allow);
            invitationIcon = itemView.findViewById(R.id.invitation);
            micIcon = itemView.findViewById(R.id.iv_mic);
            cameraIcon = itemView.findViewById(R.id.iv_camera);
            statusText = itemView.findViewById(R.id.status);
            bgCircle = itemView.findViewById(R.id.bg_avatar);
            stepDownText = itemView.findViewById(R.id.step_down);
            realNameText = itemView.findViewById(R.id.real_name);
        }

        /**
         * sp is the speaker count passed in by onBindViewHolder; only the invitation holder reads
         * it.
         */
        public void bindParticipant(Participants.Participant participant, CallOptions callOptions, long selfUserId, int sp) {
            // The ring around the avatar is shown only on the local user's own row.
            if(selfUserId == participant.getAttendee().getId()){
                bgCircle.setStrokeColor(0, ContextCompat.getColor(bgCircle.getContext(), R.color.group_join_anonymous_bg));
                bgCircle.setVisibility(View.VISIBLE);
            }else{
                bgCircle.setVisibility(View.GONE);
            }
            // Meeting-link calls load a buddy avatar with the nick. Other calls load a team head
            // keyed by the group id, or by the dialog id when the group id is empty, which must
            // parse as an int or parseInt throws.
            if(callOptions.isMeetingLink()){
                avatarView.loadBuddyAvatar((int)participant.getAttendee().getId(), participant.getAttendee().getUserNick(), false);
            }else{
                avatarView.loadTeamHead(Integer.parseInt(TextUtils.isEmpty(callOptions.getGroupId()) ? callOptions.getDialogId() : callOptions.getGroupId()), (int) participant.getAttendee().getId(), false);
            }

            nameView.setOptions(callOptions, (int) participant.getAttendee().getId());

            // TextUtils.isEmpty also covers null, so a missing real name hides the line.
            if (!TextUtils.isEmpty(participant.getRealName())) {
                realNameText.setVisibility(View.VISIBLE);

                realNameText.setText(participant.getRealName());
            } else {
                realNameText.setVisibility(View.GONE);
            }

        }
    }

    public static class LabelHolder extends ParticipantViewHolder {
        TextView contentText;
        ImageView arrowIcon;

        public LabelHolder(@NonNull View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.content);
            arrowIcon = itemView.findViewById(com.dorlalor.im.R.id.arrow);
        }

        /**
         * Does not call super, so label rows set only their text and never touch the avatar or
         * name views.
         */
        @Override
        public void bindParticipant(Participants.Participant participant, CallOptions callOptions, long selfUserId, int sp) {
            contentText.setText(participant.getLabel());
        }
    }

    public static class StatusParticipantHolder extends ParticipantViewHolder {
        public StatusParticipantHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bindParticipant(Participants.Participant participant, CallOptions calloptions, long selfUserId, int sp) {
            super.bindParticipant(participant, calloptions, selfUserId, sp);

            Attendee.Status status = participant.getAttendee().getStatusEnum();
            // 0 means no string was chosen, which leaves the status line empty.
            int statusText = 0;
            switch (status) {
                case CONNECTING:
                    statusText = R.string.av_call_connecting;
                    break;
                case CALLING:
                    // A CALLING attendee that is still connecting shows the connecting text
                    // instead of calling.
                    if (participant.getAttendee().isConnecting()) {
                        statusText = R.string.av_call_connecting;
                    } else {
                        statusText = R.string.av_call_calling;
                    }
                    break;
                case TIMEOUT:
                    statusText = R.string.av_call_not_answer;
                    break;
                case REJECT:
                    statusText = R.string.av_call_declined;
                    break;
                case RECONNECT:
                    statusText = R.string.av_call_reconnect;
                    break;
                case BUSY:
                    statusText = R.string.av_call_busy;
                    LogUtils.warn(logTag, "unknown status: " + status);
                    break;
                default:
                    LogUtils.warn(logTag, "unknown status: " + status);
                    break;
            }
            // Clearing the text keeps a recycled row from showing a previous participant's status.
            if (statusText != 0) {
                this.statusText.setText(statusText);
            } else {
                this.statusText.setText("");
            }
        }
    }

    public static class InvitationParticipantHolder extends ParticipantViewHolder {
        public InvitationParticipantHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bindParticipant(Participants.Participant participant, CallOptions calloptions, long selfUserId, int sp) {
            super.bindParticipant(participant, calloptions, selfUserId, sp);

            // A pending speak invitation shows the cancel icon, which stays clickable regardless
            // of the speaker count.
            if (participant.getAttendee().getInvitingSpeak() > 0) {
                invitationIcon.setImageResource(R.drawable.call_invitation_cancel_listener);
                invitationIcon.setEnabled(true);
                invitationIcon.setClickable(true);
            } else {
                // With nine or more speakers a new invitation is disabled. sp = 9 greys the icon
                // out, and sp = 8 keeps it active.
                if(sp >= 9){
                    invitationIcon.setImageResource(R.drawable.call_invitation_listener_disable);
                    invitationIcon.setEnabled(false);
                    invitationIcon.setClickable(false);
                }else{
                    invitationIcon.setImageResource(R.drawable.call_invitation_listener);
                    invitationIcon.setEnabled(true);
                    invitationIcon.setClickable(true);
                }
            }
        }
    }

    /**
     * Adds nothing to the shared avatar, name and real-name binding.
     */
    public static class PlainParticipantHolder extends ParticipantViewHolder {
        public PlainParticipantHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bindParticipant(Participants.Participant participant, CallOptions callOptions, long selfUserId, int sp) {
            super.bindParticipant(participant, callOptions, selfUserId, sp);
        }
    }

    public static class ActiveParticipantHolder extends ParticipantViewHolder {
        public ActiveParticipantHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bindParticipant(Participants.Participant participant, CallOptions calloptions, long selfUserId, int sp) {
            super.bindParticipant(participant, calloptions, selfUserId, sp);

            Attendee attendee = participant.getAttendee();

            // ACTIVE rows are fully opaque with white names and mic/camera state; all other
            // statuses are dimmed to half alpha with both icons hidden.
            if (attendee.getStatusEnum() == Attendee.Status.ACTIVE) {
                avatarView.setAlpha(1F);
                nameView.setTextColor(ContextCompat.getColor(nameView.getContext(), R.color.white_final));
                // For type 2 rows, onBindViewHolder calls setIconVisibility afterwards with mic
                // and camera visible, which replaces the visibility chosen in this method.
                cameraIcon.setVisibility(CallManager.getInstance().isCallReady(calloptions.getAnonymousUserId()) ? View.GONE : View.VISIBLE);
                micIcon.setVisibility(View.VISIBLE);
                updateMicCameraIcons(attendee, selfUserId, calloptions.getAnonymousUserId());
            } else {
                avatarView.setAlpha(.5F);
                nameView.setTextColor(ContextCompat.getColor(nameView.getContext(), R.color.color_40_white));
                cameraIcon.setVisibility(View.GONE);
                micIcon.setVisibility(View.GONE);
            }
        }

        private Drawable tintDrawable(@DrawableRes int id, @ColorInt int color) {
            // Colour 0 returns the drawable untinted.
            if (color == 0) {
                return ContextCompat.getDrawable(itemView.getContext(), id);
            }
            return ChatViewUtilities.tint(ContextCompat.getDrawable(itemView.getContext(), id), color);
        }

        /**
         * calloptions here holds callOptions.getAnonymousUserId(), not the options object.
         */
        private void updateMicCameraIcons(Attendee attendee, long selfUserId, long calloptions) {
            if (attendee == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            int micRes, darkruyRes;
            int micColor, darkroom;
            // The checks run in priority order: a consumer mute wins first, and a host mute is
            // drawn only when the attendee isMe(calloptions) or the local user equals calloptions.
            // A plain mute comes next, and otherwise the unmuted icon is drawn in green.
            if (attendee.isAudioMuteByConsumer()) {
                micRes = R.drawable.av_call_participant_mic_mute;
                micColor = ContextCompat.getColor(micIcon.getContext(), R.color.color_ffffbb52);
            } else if (attendee.isAudioMuteByHost() && (attendee.isMe(calloptions) || selfUserId == calloptions)) {
                micRes = R.drawable.av_call_participant_mic_mute;
                micColor = ContextCompat.getColor(micIcon.getContext(), R.color.negative);
            } else if (attendee.isAudioMute()) {
                micRes = R.drawable.av_call_participant_mic_mute;
                micColor = ContextCompat.getColor(micIcon.getContext(), R.color.btn_text_disable);
            } else {
                micColor = Color.parseColor("#26b36d");
                micRes = R.drawable.av_call_participant_mic_unmute;
            }

            // The camera icon follows the same priority order as the mic, with the same colours.
            if (attendee.isVideoMuteByConsumer()) {
                darkruyRes = R.drawable.av_call_participant_camera_close;
                darkroom = ContextCompat.getColor(micIcon.getContext(), R.color.color_ffffbb52);
            } else if (attendee.isVideoMuteByHost() && (attendee.isMe(calloptions) || selfUserId == calloptions)) {
                darkruyRes = R.drawable.av_call_participant_camera_close;
                darkroom = ContextCompat.getColor(micIcon.getContext(), R.color.negative);
            } else if (attendee.isVideoMute()) {
                darkruyRes = R.drawable.av_call_participant_camera_close;
                darkroom = ContextCompat.getColor(micIcon.getContext(), R.color.btn_text_disable);
            } else {
                darkroom = Color.parseColor("#26b36d");
                darkruyRes = R.drawable.av_call_participant_camera_open;
            }
            micIcon.setImageDrawable(tintDrawable(micRes, micColor));
            cameraIcon.setImageDrawable(tintDrawable(darkruyRes, darkroom));
        }
    }

    /**
     * RecyclerView rejects notify calls while it is computing layout, so the refresh is posted to
     * run after that pass and checks again.
     */
    private void refreshList() {
       if (recyclerView != null && recyclerView.isComputingLayout()) {
           recyclerView.post(this::refreshList);
       } else {
           notifyDataSetChanged();
       }
    }

    /**
     * Starts expanded and is changed only by clicking the expandable label, never by
     * setParticipants.
     */
    private boolean expanded = true;

    @Override
    public void onBindViewHolder(@NonNull ParticipantViewHolder viewHolder, int position) {
        Participants.Participant participant = participantList.get(position);
        // The row click is set on every bind; the expandable label replaces it below with its
        // toggle.
        viewHolder.itemView.setOnClickListener(v -> {
            onRowClicked(participant, v);
        });

        final int type = getItemViewType(position);

        // True when the local user's id equals the call's anonymous user id; it gates the action
        // controls below.
        final boolean isLocalUserHost = selfUserId == callOptions.getAnonymousUserId();

        // Passes the live speaker count, so participants must already be set.
        viewHolder.bindParticipant(participantList.get(position), callOptions, selfUserId, participants.getSpeakerCount());

        switch (type) {
            case 1:
            case 3:
                // Types 1 and 3 show the status text, plus allow and reject only when
                // isLocalUserHost. Allow toggles audio and reject toggles video.
                setIconVisibility(viewHolder, isLocalUserHost, isLocalUserHost, false, false, false, true, false);
                viewHolder.allowButton.setOnClickListener(v -> onAudioToggleClicked(participant, type, v));
                viewHolder.rejectButton.setOnClickListener(v -> onVideoToggleClicked(participant, type, v));
                break;
            case 4:
                // Type 4 shows only the invitation icon, and only when isLocalUserHost.
                setIconVisibility(viewHolder, false, false, isLocalUserHost, false, false, false, false);
                viewHolder.invitationIcon.setOnClickListener(v -> onSpeakToggleClicked(participant, v));
                break;
            case 2:
                // Invitation is shown when isLocalUserHost and the row is not the anonymous user;
                // mic and camera always show. Step-down shows only on the anonymous user's row
                // when the local user is someone else. Mic clicks go to onRejectClicked and camera
                // clicks to onAllowClicked.
                setIconVisibility(viewHolder, false, false, isLocalUserHost && (participant.getAttendee().getId() != callOptions.getAnonymousUserId()),
                        true, true, false,
                        selfUserId != callOptions.getAnonymousUserId() && participant.getAttendee().getId() == callOptions.getAnonymousUserId());
                viewHolder.micIcon.setOnClickListener(v -> onRejectClicked(participant, v));
                viewHolder.cameraIcon.setOnClickListener(v -> onAllowClicked(participant, v));
                viewHolder.invitationIcon.setOnClickListener(v -> onInvitationClicked(participant, v));
                viewHolder.stepDownText.setOnClickListener(v -> onRemoveClicked(participant, v));
                break;
            case 6:
                LabelHolder labelHolder = (LabelHolder) viewHolder;
                labelHolder.arrowIcon.setVisibility(View.VISIBLE);
                viewHolder.itemView.setOnClickListener(new DebouncedClickListener<Integer>() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    protected void onSafeClick(View v) {
                        // Inserting at index 1 puts the waiting rows right after a label at index
                        // 0, so this relies on the label being the first row. The arrow image
                        // changes only here, not on bind.
                        expanded = !expanded;
                        if (expanded) {
                            labelHolder.arrowIcon.setImageResource(R.drawable.arrow_down);
                            participantList.addAll(1, participants.getWaitingParticipants());
                        } else {
                            labelHolder.arrowIcon.setImageResource(R.drawable.arrow_up);
                            participantList.removeAll(participants.getWaitingParticipants());
                        }
                        // Calls notifyDataSetChanged directly rather than going through
                        // refreshList.
                        ParticipantAdapter.this.notifyDataSetChanged();
                    }
                });
                break;
            case 5:
                // Status rows show only the status text, with every action control hidden.
                setIconVisibility(viewHolder, false, false, false, false, false, true, false);
                break;
        }
    }

    private void onRowClicked(Participants.Participant participant, View view) {
        listener.onItemClicked(participant);
    }

    private void onAudioToggleClicked(Participants.Participant participant, int action, View view) {
        // Type 1 forwards mute = true and type 3 forwards mute = false, together with the current
        // speaker count.
        listener.onAudioMuteToggled(participant, action == 1, participants.getSpeakerCount());
    }

    private void onVideoToggleClicked(Participants.Participant participant, int action, View view) {
        listener.onVideoMuteToggled(participant, action == 1);
    }

    private void onRejectClicked(Participants.Participant participant, View view) {
        listener.onRejectClicked(participant);
    }

    private void onAllowClicked(Participants.Participant participant, View view) {
        listener.onAllowClicked(participant);
    }

    private void onInvitationClicked(Participants.Participant participant, View view) {
        // The invitation icon on an active row always sends speak = false, invite = true.
        listener.onSpeakToggled(participant, false, true);
    }

    private void onSpeakToggleClicked(Participants.Participant participant, View view) {
        // speak is true while an invitation is pending, so clicking the cancel icon reports it.
        listener.onSpeakToggled(participant, participant.getAttendee().getInvitingSpeak() > 0, false);
    }

    private void onRemoveClicked(Participants.Participant participant, View view) {
        listener.onRemoveClicked(participant);
    }

    /**
     * Each flag maps to VISIBLE when true and GONE when false, for the seven controls in parameter
     * order.
     */
    private void setIconVisibility(ParticipantViewHolder viewHolder, boolean reject, boolean allow, boolean invitation, boolean mic, boolean camera, boolean status, boolean stepDown) {
        viewHolder.rejectButton.setVisibility(reject ? View.VISIBLE : View.GONE);
        viewHolder.allowButton.setVisibility(allow ? View.VISIBLE : View.GONE);
        viewHolder.invitationIcon.setVisibility(invitation ? View.VISIBLE : View.GONE);
        viewHolder.micIcon.setVisibility(mic ? View.VISIBLE : View.GONE);
        viewHolder.cameraIcon.setVisibility(camera ? View.VISIBLE : View.GONE);
        viewHolder.statusText.setVisibility(status ? View.VISIBLE : View.GONE);
        viewHolder.stepDownText.setVisibility(stepDown ? View.VISIBLE : View.GONE);
    }

    /**
     * Implemented by the screen that owns the list; each method receives the participant of the
     * row whose control was clicked.
     */
    public interface ParticipantActionListener {
        void onItemClicked(Participants.Participant participant);

        void onAudioMuteToggled(Participants.Participant participant, boolean mute, int speakerCount);

        void onVideoMuteToggled(Participants.Participant participant, boolean mute);

        void onRejectClicked(Participants.Participant participant);

        void onAllowClicked(Participants.Participant participant);

        void onSpeakToggled(Participants.Participant participant, boolean speak, boolean invite);

        void onRemoveClicked(Participants.Participant participant);
    }

}
