/*
 * Shows the avatars of call participants in a grid of at most nine cells, reloading each cell from
 * the user id list held by the adapter. The current user's cell loads the owner avatar and every
 * other cell loads a buddy avatar. The cell whose id matches speakingUserId runs the ripple
 * animation. The ninth cell gets a mask and a "+N" count when it is drawn. setUserIds copies the
 * list and redraws everything, while setSpeakingUserId only stores the id, so it shows on the next
 * bind.
 */
package com.im.chat.call.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.call.viewmodel.CallingAnimView;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;

import java.util.ArrayList;
import java.util.List;

public class AnswerAvatarAdapter extends RecyclerView.Adapter<AnswerAvatarAdapter.AnswerAvatarHolder> {
    private final List<Long> userIds = new ArrayList<>();
    /**
     * Starts at -1, so no cell ripples until a speaker is set, unless some user id is itself -1.
     */
    private long speakingUserId = -1;

    @NonNull
    @Override
    public AnswerAvatarHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AnswerAvatarHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.view_holder_av_call_answer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AnswerAvatarHolder holder, int position) {
        long userId = userIds.get(position);
        if (userId == CurrentUser.getUserId()) {
            holder.avatarView.reloadOwnerAvatar(false);
        } else {
            // The user id is narrowed to int for the avatar loader, so ids above Integer.MAX_VALUE
            // wrap.
            holder.avatarView.loadBuddyAvatar((int) userId, "", false);
        }
        if (userId == speakingUserId) {
            holder.animView.startRipples();
        } else {
            holder.animView.stopRipples();
        }
        // getItemCount caps rows at nine, so only position 8 reaches this branch. With 12 users it
        // shows "+4" (12 - 8), a count that includes the user under the mask.
        if (position >= 8) {
            holder.remainText.setVisibility(View.VISIBLE);
            holder.remainText.setText("+" + (userIds.size() - position));
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.remainText.setVisibility(View.GONE);
            holder.maskView.setVisibility(View.GONE);
        }
        // Removing first keeps a rebound holder from being registered as its own attach listener
        // more than once.
        holder.itemView.removeOnAttachStateChangeListener(holder);
        holder.itemView.addOnAttachStateChangeListener(holder);
    }

    @Override
    public int getItemCount() {
        // Caps the grid at nine cells even when more user ids are held.
        return Math.min(userIds.size(), 9);
    }

    public void setSpeakingUserId(long speakingUserId) {
        // Does not call notify, so running ripples change only when rows are next bound.
        this.speakingUserId = speakingUserId;
    }

    public void setUserIds(List<Long> userIds) {
        // A null list is ignored and the previous ids stay shown.
        if (userIds == null) {
            return;
        }
        this.userIds.clear();
        this.userIds.addAll(userIds);
        notifyDataSetChanged();
    }

    static class AnswerAvatarHolder extends RecyclerView.ViewHolder implements View.OnAttachStateChangeListener {
        HeadImageView avatarView;
        CallingAnimView animView;
        TextView remainText;
        View maskView;

        public AnswerAvatarHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_head);
            animView = itemView.findViewById(R.id.anim_view);
            remainText = itemView.findViewById(R.id.tv_remain);
            maskView = itemView.findViewById(R.id.view_mask);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Stops ripples when the cell leaves the window, so a detached cell does not keep
            // animating.
            if (animView != null) {
                animView.stopRipples();
            }
        }
    }
}
