/*
 * Shows a group's member list in a RecyclerView, with one member row per entry and an extra "more"
 * row for entries whose item type is 1. Each member row can swipe open to reveal set-admin and
 * kick-out buttons. Whether those buttons show depends on the viewer's role and uid, the kick and
 * set-admin flags, the mute state and whether the manager limit is reached. The payload overload
 * of onBindViewHolder does all binding; a Boolean payload also drives the typing indicator. Taps,
 * long presses and button presses are reported to an OnMemberActionListener by list position, and
 * a shared SwipeManager keeps one row open at a time.
 */
package com.im.chat.group.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.MemberItemModel;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.GroupPermissionUtils;
import com.im.chat.typing.BaseTypingData;
import com.im.common.util.TraceUtils;
import com.im.common.util.ViewUtils;
import com.im.common.view.TypingAnimView;
import com.im.common.widget.SwipeLayout;
import com.im.common.widget.SwipeManager;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.utils.LastSeenTimeUtils;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.manager.SettingManager;

import java.util.List;

/**
 * 群成员信息适配器
 */
public class GroupMemberAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean canSetAdmin = false;//判断是否可以设置管理员，可以，则显示设置管理员入口
    private boolean selectable;//当前群成员列表是否为可选择状态
    private boolean canKick;
    private boolean showIdentity = true;
    private boolean allMuted;
    private boolean speakerAllowed;
    /**
     * Set once limitedView has been computed, so the first bind works it out lazily and later
     * binds reuse it until reloadPermissions runs again.
     */
    private boolean dataLoaded;
    //判断是否被管理员数量限制了,默认设置为false,需要根据当前列表进行重新设置一次
    private boolean limitedView;
    private int myUid;
    private int teamId;

    /**
     * Read once when the adapter is built and used for all permission and theme lookups, while
     * myUid is the viewer id compared against each row's member.
     */
    private final long currentUid = CurrentUser.getUserId();
    private int myMemberType;
    private Context context;


    private List<MemberItemModel> members;
    private OnMemberActionListener listener;
    private SwipeManager swipeManager;

    /**
     * Same as the full constructor with selection off and identity labels on.
     */
    public GroupMemberAdapter2(Context context, List<MemberItemModel> members, int myMemberType, int myUid, boolean canKick, @NonNull SwipeManager swipeManager, boolean allMuted, boolean speakerAllowed, int teamId) {
        this(context, members, myMemberType, myUid, canKick, false, true, swipeManager, allMuted, speakerAllowed, teamId);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the member uid, so an id names a member, not a row slot. The "more" row has
        // no member and reports no id.
        MemberItemModel model = members.get(position);
        if (model.getItemType() == 1) {
            return RecyclerView.NO_ID;
        }
        return model.getMember().getUid();
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public int getItemViewType(int position) {
        return members.get(position).getItemType();
    }

    /**
     * Recomputes the manager-limit flag and marks it loaded so the next binds skip the lazy check.
     * It then closes any open swipe row, because its buttons may no longer apply, and rebinds
     * every row.
     */
    public void reloadPermissions() {
        limitedView = GroupMemberUtils.isManagerLimitReachedByGroupId(currentUid, teamId);
        dataLoaded = true;
        swipeManager.closeCurrent();
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public void setMyUid(int myUid) {
        this.myUid = myUid;
    }

    public void setCanSetAdmin(boolean canSetAdmin) {
        this.canSetAdmin = canSetAdmin;
    }

    public void setMuteState(boolean allMuted, boolean speakerAllowed) {
        // Rebinds only when a value actually changes, and passes a plain Object payload. That
        // payload is not a Boolean, so onBindViewHolder refreshes the button and last-seen state
        // but neither reloads avatars nor touches typing.
        boolean changed = false;
        if (this.allMuted != allMuted) {
            this.allMuted = allMuted;
            changed = true;
        }
        if (this.speakerAllowed != speakerAllowed) {
            this.speakerAllowed = speakerAllowed;
            changed = true;
        }
        if (changed) {
            notifyItemRangeChanged(0, getItemCount(), new Object());
        }
    }

    public void setMyMemberType(int myMemberType) {
        this.myMemberType = myMemberType;
    }

    /**
     * Shows or hides the typing state of the holder
     */
    public void updateTyping(boolean canRemove, MemberViewHolder boundHolder, BaseTypingData data) {
        if (canRemove) {
            boundHolder.lastTimeView.setVisibility(View.GONE);
            boundHolder.typingContainer.setVisibility(View.VISIBLE);
            boundHolder.typingAnim.playTypingAnimation(data.getTypingType());
            boundHolder.typingView.setText(data.getTypingText());
        } else {
            // While everyone is muted the last-seen text stays hidden, matching the rule applied
            // at the end of every bind.
            if (!allMuted) {
                boundHolder.lastTimeView.setVisibility(View.VISIBLE);
            }
            boundHolder.typingContainer.setVisibility(View.GONE);
            boundHolder.typingAnim.stopTypingAnimation();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        //Do nothing
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 gets the "more" row layout; every other type gets a member row.
        if (viewType == 1) {
            return new MoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_member_list_more, parent, false));
        } else {
            TraceUtils.beginTrace("memberAdapter onCreate");
            MemberViewHolder memberViewHolder = new MemberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_member, parent, false));
            TraceUtils.endTrace();
            return memberViewHolder;
        }
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {
        //对应数据源中元素的位置
        private int boundPosition = -1;
        private TextView nameView;
        private TextView identityView;
        private TextView lastTimeView;

        private HeadImageView avatarView;
        private Button setAdminButton, kickOutButton;
        private ViewGroup contentView;
        private SwipeLayout swipeLayout;
        private ImageView selectView;
        private View dividerLine;
        private ViewGroup typingContainer;
        private TypingAnimView typingAnim;
        private TextView typingView;

        private int uid;

        public int getBoundPosition() {
            return boundPosition;
        }

        public int getUid2() {
            return uid;
        }

        public MemberViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(com.zenlenix.R.id.tv_name);
            lastTimeView = itemView.findViewById(R.id.tv_last_time);
            identityView = itemView.findViewById(R.id.tv_identity);
            avatarView = itemView.findViewById(R.id.civ);
            contentView = itemView.findViewById(R.id.vg_content);
            setAdminButton = itemView.findViewById(R.id.btn_set_admin);
            kickOutButton = itemView.findViewById(R.id.btn_kick_out);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            selectView = itemView.findViewById(R.id.iv_select);
            dividerLine = itemView.findViewById(R.id.view_line);
            typingContainer = itemView.findViewById(R.id.vg_typing);
            typingAnim = itemView.findViewById(R.id.iv_typing);
            typingView = itemView.findViewById(R.id.tv_typing);

            // Both action buttons keep a font scale of 1.0.
            AppearanceHelper.applyFontScale(setAdminButton, 1.0f);
            AppearanceHelper.applyFontScale(kickOutButton, 1.0f);

            // Registering with the shared manager lets closeCurrent shut whichever row is open.
            swipeLayout.setSwipeManager(swipeManager);

            contentView.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    // A tap on an open row only closes it, so opening the swipe menu and then
                    // tapping does not also count as a selection.
                    if (swipeLayout.isOpened()) {
                        swipeManager.closeCurrent();
                    } else if (listener != null) {
                        listener.onItemClick(view, boundPosition);
                    }
                }
            });
            contentView.setLongClickable(true);
            contentView.setOnLongClickListener((v) -> handleLongClick(v));
            setAdminButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    swipeManager.closeCurrent();
                    if (listener != null) {
                        // A manager row goes to onRemoveAdmin. Any other row goes to onSetAdmin,
                        // whose flag is true here because this branch is reached only for
                        // non-managers.
                        if (TeamMemberType.Manager.getValue() == members.get(boundPosition).getMemberType()) {
                            listener.onRemoveAdmin(boundPosition);
                        } else {
                            listener.onSetAdmin(boundPosition, TeamMemberType.Manager.getValue() != members.get(boundPosition).getMemberType());
                        }
                    }
                }
            });
            kickOutButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    swipeManager.closeCurrent();
                    if (listener != null) {
                        listener.onKickOut(boundPosition);
                    }
                }
            });
        }

        private boolean handleLongClick(View view) {
            if (listener != null) {
                listener.onItemLongClick(view, boundPosition);
            }
            // Stops the parent from taking the touch stream after a long press, so the swipe
            // layout or list does not scroll away from the pressed row.
            if (view.getParent() != null) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }

        public void stopTyping() {
            typingAnim.stopTypingAnimation();
        }
    }


    public class MoreViewHolder extends RecyclerView.ViewHolder {
        public MoreViewHolder(@NonNull View itemView) {
            super(itemView);
            // The "more" row is never bound (bind returns at once for type 1), so it asks
            // RecyclerView for its current position instead of storing one.
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(view, getBindingAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position, @NonNull List<Object> payloads) {
        // The try/finally keeps each beginTrace matched by an endTrace, even on the early return
        // for the "more" row or an exception such as a non-numeric tid in parseInt.
        try {
            TraceUtils.beginTrace("memberAdapter onBind");
            if (!dataLoaded) {
                limitedView = GroupMemberUtils.isManagerLimitReachedByGroupId(currentUid, teamId);
                dataLoaded = true;
            }
            MemberItemModel model = members.get(position);
            if (model.getItemType() == 1) {
                return;
            }
            MemberViewHolder holder = (MemberViewHolder) viewHolder;
            // Computed before the button logic so the kick-out button can follow it; the member's
            // tid string is parsed as the group id.
            boolean canRemove = GroupPermissionUtils.canRemoveMember(currentUid, Integer.parseInt(model.getMember().getTid()), (int) model.getMember().getUid());
            String nameShow = model.getName() + model.getBracketMatchTypeWeightStr();
            holder.nameView.setText(nameShow);
            // Members of user type 1 get the bot icon at the start of the name; other rows clear
            // it because holders are reused.
            if (model.getMember().getUserType() == 1) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.bot);
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // Bots and certified members show their state text, while others show a last-seen text
            // built from status time and last-seen type.
            if (model.getMember().getUserType() == 1 || model.getMember().isCertified()) {
                holder.lastTimeView.setText(model.getState());
            } else {
                holder.lastTimeView.setText(LastSeenTimeUtils.getLastSeenText(model.getStatusTime(), model.getLastSeenType()));
            }
            holder.lastTimeView.setTextColor(model.getStateColor());
            // Only owner and manager rows show the label, each with its own background. Other rows
            // use INVISIBLE rather than GONE, so the label keeps its space.
            if (showIdentity && model.isCanShowIdentity()) {
                holder.identityView.setText(model.getIdentity());
                if (model.getMemberType() == TeamMemberType.Owner.getValue()) {
                    holder.identityView.setVisibility(View.VISIBLE);
                    holder.identityView.setBackgroundResource(R.drawable.shape_group_identify_owner);
                } else if (model.getMemberType() == TeamMemberType.Manager.getValue()) {
                    holder.identityView.setVisibility(View.VISIBLE);
                    holder.identityView.setBackgroundResource(R.drawable.shape_group_identify_manager);
                } else {
                    holder.identityView.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.identityView.setVisibility(View.INVISIBLE);
            }
            // A value of -1 for either role or uid means the viewer is unknown, and both action
            // buttons are hidden.
            if (myMemberType != -1 && myUid != -1) {
                // Only the owner can see set-admin. For example, with the limit reached, a normal
                // member's row hides the button while a manager's row still shows it for editing.
                // Bot rows never show it.
                if (myMemberType == TeamMemberType.Owner.getValue()) {
                    //全员禁言时，只有允许发言的情况下才可以设置管理员
                    if (allMuted && !speakerAllowed) {
                        holder.setAdminButton.setVisibility(View.GONE);
                    } else if (!limitedView || model.getMemberType() != TeamMemberType.Normal.getValue()) {//管理员数量已达上限时，普通成员不能再设置为管理员
                        if (model.getMember().getUserType() == 1) {//机器人也不能设置为管理员
                            holder.setAdminButton.setVisibility(View.GONE);
                        } else {
                            holder.setAdminButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.setAdminButton.setVisibility(View.GONE);
                    }
                } else {
                    holder.setAdminButton.setVisibility(View.GONE);
                }
                holder.kickOutButton.setVisibility(canRemove ? View.VISIBLE : View.GONE);

                // The viewer's own row, matched by uid or real user id, never offers actions on
                // itself.
                if (myUid == model.getMember().getUid() || myUid == model.getMember().getRealUserId()) {
                    holder.setAdminButton.setVisibility(View.GONE);
                    holder.kickOutButton.setVisibility(View.GONE);
                }
                // The button label follows the member's role: set-manager for non-managers and
                // edit-admin for managers, which matches the click handler's branch.
                holder.setAdminButton.setText(model.getMemberType() != TeamMemberType.Manager.getValue() ? R.string.group_set_manager : R.string.group_edit_admin);
            } else {
                if (holder.setAdminButton.getVisibility() != View.GONE) {
                    holder.setAdminButton.setVisibility(View.GONE);
                }
                if (holder.kickOutButton.getVisibility() != View.GONE) {
                    holder.kickOutButton.setVisibility(View.GONE);
                }
            }


            // Applied after the role checks so it overrides them. Kick-out always hides here, and
            // set-admin hides too unless canSetAdmin is set.
            if (!canKick) {//不可踢人时隐藏踢人按钮，不可设置管理员时同时隐藏设置管理员按钮
                if (!canSetAdmin) {
                    holder.setAdminButton.setVisibility(View.GONE);
                }
                holder.kickOutButton.setVisibility(View.GONE);
            }

            if (selectable) {
                holder.selectView.setVisibility(View.VISIBLE);
                if (model.isSelected()) {
                    if (model.isEnable()) {
                        // A selected row uses the theme colour when enabled and a fixed colour
                        // when disabled.
                        ViewUtils.setImageTint(holder.selectView, SettingManager.getInstance(currentUid).getThemeColor());
                    } else {
                        ViewUtils.setImageTint(holder.selectView, Color.parseColor("#cccccc"));
                    }
                    holder.selectView.setImageResource(R.drawable.im_contact_checkbox_checked_green);
                } else {
                    ViewUtils.setImageTint(holder.selectView, Integer.MAX_VALUE);
                    holder.selectView.setImageResource(R.drawable.common_select_unchecked);
                }
            } else {
                holder.selectView.setVisibility(View.GONE);
            }

            // The last row hides its divider but keeps its space.
            holder.dividerLine.setVisibility(position != getItemCount() - 1 ? View.VISIBLE : View.INVISIBLE);
            // Avatars load on a full bind or a Boolean (typing) payload, but not on other payloads
            // such as the one setMuteState sends. Only the first payload is checked.
            if (payloads == null || payloads.size() == 0 || (payloads.size() > 0 && payloads.get(0) instanceof Boolean)) {
                long uid = model.getMember().getUid();
                holder.avatarView.loadTeamHead(model.getMember().getGroupId(), (int) uid, false);
            }
            // A holder moved to a different position first drops any typing state left from its
            // old row. A Boolean payload below can then show typing for the new row.
            if (holder.boundPosition != position) {
                updateTyping(false, holder, null);
            }
            if (payloads != null && payloads.size() > 0 && payloads.get(0) instanceof Boolean) {
                // The typing data is consumed once and then cleared, so a later rebind does not
                // replay an old typing event.
                updateTyping(model.getTypingData() == null ? false : true, holder, model.getTypingData());
                model.setTypingData(null);
            }
            holder.boundPosition = position;
            holder.uid = (int) model.getMember().getUid();
            // Decides last-seen visibility last, overriding updateTyping: it is hidden while all
            // members are muted or while the typing indicator is showing.
            holder.lastTimeView.setVisibility(allMuted || holder.typingContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } finally {
            TraceUtils.endTrace();
        }
    }

    public GroupMemberAdapter2(Context context, List<MemberItemModel> members, int myMemberType, int myUid, boolean canKick, boolean selectable, boolean showIdentity, @NonNull SwipeManager swipeManager, boolean allMuted, boolean speakerAllowed, int teamId) {
        this.members = members;
        this.context = context;
        this.myMemberType = myMemberType;
        this.myUid = myUid;
        this.canKick = canKick;
        this.selectable = selectable;
        this.showIdentity = showIdentity;
        this.swipeManager = swipeManager;
        this.allMuted = allMuted;
        this.speakerAllowed = speakerAllowed;
        this.teamId = teamId;
        // Stable ids come from getItemId, so the member uid identifies each row.
        setHasStableIds(true);
    }

    public void setItemClickListener(OnMemberActionListener listener) {
        this.listener = listener;
    }

    public interface OnMemberActionListener {
        void onItemClick(View view, int position);

        //设置管理员
        void onSetAdmin(int position, boolean toManager);

        //移除管理员
        void onRemoveAdmin(int position);

        //踢人
        void onKickOut(int position);

        void onItemLongClick(View view, int position);

    }
}
