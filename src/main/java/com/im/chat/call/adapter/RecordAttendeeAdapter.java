/*
 * Lists the attendees of a call, marks the host with a badge, and shows each attendee's last-seen
 * text. Each bind asks LastSeenManager for that user's status. Replies are stored in onlineStatus
 * by user id, and once it holds as many entries as there are rows, the online total goes to
 * OnOnlineCountListener. Deleted accounts are recorded as offline without a query. The attendee
 * list is used as passed in, not copied.
 */
package com.im.chat.call.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.im.R;
import com.im.chat.call.views.UserNameTextView;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.common.string.StringUtils2;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.ContactLogger;
import com.im.contact.LastSeenManager;
import com.im.contact.model.ContactTag;
import com.im.contact.utils.LastSeenTimeUtils;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.im.user.uinfo.BaseUser;

import im.UserLastSeen;

import java.util.List;

public class RecordAttendeeAdapter extends RecyclerView.Adapter<RecordAttendeeAdapter.ViewHolder> {
    private final List<BaseUser> attendees;//所有参与者列表
    /**
     * An int, compared with the long user ids by widening.
     */
    private final int hostUserId;
    private final String label;
    private final OnOnlineCountListener countListener;
    /**
     * Maps user id to online state. Entries persist across rebinds, so the map reaches the row
     * count once every user has an answer.
     */
    private final ArrayMap<Long, Boolean> onlineStatus = new ArrayMap<>();

    public RecordAttendeeAdapter(@NonNull List<BaseUser> attendees, int hostUserId
            , int hostLabelResId, OnOnlineCountListener countListener) {
        this.attendees = attendees;
        this.hostUserId = hostUserId;
        // Resolved to text once, in the constructor.
        this.label = StringUtils2.getString(hostLabelResId);
        this.countListener = countListener;
    }

    @Override
    public int getItemCount() {
        return attendees != null ? attendees.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(attendees.get(position), hostUserId, label);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_record_attendee, parent, false);
        // Each inflated row gets a new rounded, filled drawable as its host badge background.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#FFBB52"));
        gd.setCornerRadius(BaseLayout.getDp20());
        view.findViewById(R.id.tv_host).setBackground(gd);
        return new ViewHolder(view);
    }

    public interface OnOnlineCountListener {
        void onOnlineCountChanged(int onlineCount);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_head)
        HeadImageView mIvHead;

        @BindView(com.zenlenix.R.id.tv_name)
        UserNameTextView mTvName;

        @BindView(R.id.tv_seen)
        TextView mTvSeen;

        @BindView(R.id.tv_host)
        View mTvHost;

        /**
         * Records which user this holder currently shows, so an async reply can tell whether the
         * holder has since been reused.
         */
        private long boundUserId;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final BaseUser position, int hostUserId, String hostLabel) {
            boundUserId = position.getUserId();
            // The badge shows only when this attendee's id equals hostUserId.
            mTvHost.setVisibility(position.getUserId() == hostUserId ? View.VISIBLE : View.GONE);
            mIvHead.loadBuddyAvatar((int) position.getUserId(), "", true);
            mTvName.bindUser(CurrentUser.getUserId(), hostLabel, true, (int) position.getUserId());
            if (position.isDelete()) {
                mTvSeen.setText(R.string.deleted_account);
                // Deleted accounts count as offline at once, and no last-seen query is made for
                // them.
                onlineStatus.put(position.getUserId(), false);
            } else {
                LastSeenManager.getInstance(CurrentUser.getUserId())
                        .queryOrFetch(false, (int) position.getUserId(), null, null,
                                new LastSeenManager.LastSeenCallback() {

                                    private void updateLastSeen(List<UserLastSeen> lists) {
                                        if (mTvSeen == null || itemView == null) return;
                                        // Assumes the row's context is an Activity. Any other
                                        // context makes this cast throw.
                                        Activity activity = (Activity) itemView.getContext();
                                        if (activity == null || activity.isDestroyed() || activity.isFinishing())
                                            return;

                                        // Only the first entry is used. A null or empty list is
                                        // treated as no data.
                                        UserLastSeen userLastSeen = lists == null || lists.isEmpty() ? null : lists.get(0);
                                        final boolean online = userLastSeen != null && userLastSeen.getType() == UserLastSeen.Type.ONLINE;
                                        // Stored even if the holder now shows someone else, so the
                                        // online count stays complete.
                                        onlineStatus.put(position.getUserId(), online);
                                        // For example, if a holder bound to user 7 is rebound to
                                        // user 9 before 7's reply arrives, boundUserId is 9, so
                                        // 7's reply only updates the map.
                                        if (boundUserId == position.getUserId()) {
                                            mTvSeen.setTextColor(online ? SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor() : itemView.getResources().getColor(R.color.prompt_text));
                                            mTvSeen.setText(userLastSeen != null ? LastSeenTimeUtils.getLastSeenText(userLastSeen.getLastSeenTimestamp(),
                                                    userLastSeen.getType()) : itemView.getResources().getString(R.string.str_undef));
                                        }
                                        // 所有参与者的在线状态都已返回时，回调在线人数
                                        if (onlineStatus.size() == getItemCount() && countListener != null) {
                                            // For example, with 3 rows and the map {1: true, 2:
                                            // false, 3: true}, this reports 2. It can fire again
                                            // on later binds, since the map stays full.
                                            int onlineCount = 0;
                                            for (boolean isOnline : onlineStatus.values()) {
                                                if (isOnline) {
                                                    onlineCount += 1;
                                                }
                                            }
                                            countListener.onOnlineCountChanged(onlineCount);
                                        }
                                    }

                                    @Override
                                    public void onError4(int code, String errorText, Object obj) {
                                        // Errors are only logged and add no entry for this user,
                                        // so the count waits until some later reply for the user
                                        // fills it in.
                                        ContactLogger.log(this, code, errorText, obj);
                                    }

                                    @Override
                                    public void onMessage(String msg, Object data) {
                                        // A message is treated like a reply with no data: the user
                                        // counts as offline and the text shows the undefined
                                        // string.
                                        updateLastSeen(null);
                                    }

                                    @Override
                                    public void onContactsReady(List<ContactTag> list, Object obj) {
                                        //不处理
                                    }

                                    @Override
                                    public void onLastSeenReady(List<UserLastSeen> lastSeenList, Object data) {
                                        //更新数据并刷新UI
                                        updateLastSeen(lastSeenList);
                                    }

                                });
            }
        }
    }
}
