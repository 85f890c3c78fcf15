/*
 * Shows a poll's results as a list of rows, one per option, plus an optional final row for members
 * who did not vote. Each row holds a nested horizontal voter list driven by its own ItemAdapter,
 * which is reused across rebinds so DiffUtil can animate changes. Rows are capped at 12 voter
 * cells until expanded. Once capped, cell 11 becomes a "+N" counter whose click records the row in
 * expandedPositions and tells the OnExpandListener. Voter cells subscribe to UserObject updates
 * only while attached to a window, so name and avatar refresh live without holding listeners for
 * off-screen cells.
 */
package com.im.chat.vote;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import com.zenlenix.database.Poll2;
import com.zenlenix.utils.AppFileUtils;
import com.im.R;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.others.UserListenerNotifier;
import com.im.chat.chatwindow.controller.others.UserObject;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.modelview.ModelPollView;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.group.util.GroupPermissionUtils;
import com.im.common.glide.GlideUtils;
import com.im.common.widget.imageview.AvatarDrawable;
import com.im.contact.ui.usercard.UsercardActivity;
import com.im.main.CurrentUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class PollResultAdapter extends RecyclerView.Adapter<PollResultAdapter.VoteResultHolder> {
    /**
     * Preview cap per row. Cell index 11 (the twelfth) doubles as the "+N" overflow cell when more
     * voters exist.
     */
    private static final int MAX_PREVIEW_COUNT = 12;
    /**
     * Outer row positions the user has expanded. Entries are only ever added here, so a row stays
     * expanded for the adapter's lifetime.
     */
    private final Set<Integer> expandedPositions = new HashSet<>();
    private final MessageItemModel chatContext;
    private final OnExpandListener listener;
    /**
     * Null until setResult is called. getItemCount treats null as an empty list, but
     * updateVoterGroup assumes it is set.
     */
    private PollResultDialog.PollState result;

    public PollResultAdapter(MessageItemModel chatContext, OnExpandListener listener) {
        this.chatContext = chatContext;
        this.listener = listener;
    }

    /**
     * Diffs rows by position: an index counts as the same item in both results, and its content is
     * unchanged only if that index's voter user lists are equal.
     */
    private void updateResult(PollResultDialog.PollState oldResult, PollResultDialog.PollState newResult) {
        // 生成用于比较的数据
        int oldOptionSize = oldResult.getOptions().size();
        int newOptionSize = newResult.getOptions().size();
        // Voter lists are copied before result is replaced so the diff callbacks compare against a
        // stable snapshot.
        List<Poll2.Voter> oldLayerVoters = new ArrayList<>(oldResult.getVoters());
        List<Poll2.Voter> newLayerVoters = new ArrayList<>(newResult.getVoters());

        // 替换result，进行diff
        this.result = newResult;
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldOptionSize;
            }

            @Override
            public int getNewListSize() {
                return newOptionSize;
            }

            @Override
            public boolean areItemsTheSame(int itemOldPosition, int itemNewPosition) {
                // 位置不变，判定
                return itemOldPosition == itemNewPosition;
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // 判定列表是否相同
                try {
                    // An index missing from either voter list throws, and the catch turns that
                    // into "changed", so the row is rebound instead of the diff failing.
                    return Objects.equals(
                            oldLayerVoters.get(oldItemPosition).getUsers(),
                            newLayerVoters.get(newItemPosition).getUsers());
                } catch (Exception e) {
                    return false;
                }
            }
        }).dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        if (result == null) {
            return 0;
        } else {
            // One row per voter group plus a trailing no-vote row when unvoted users exist. For
            // example, 3 groups with unvoted members gives 4 rows, and row 3 is the no-vote row.
            return result.getVoters().size() + (result.hasUnVoteUsers() ? 1 : 0);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isExpanded(int position) {
        return expandedPositions.contains(position);
    }

    @Override
    public void onBindViewHolder(@NonNull VoteResultHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public VoteResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VoteResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_poll_result, parent, false));
    }

    /**
     * Full refresh with no diff. Expanded positions are kept, so a previously expanded index stays
     * expanded for the new result.
     */
    public void setResult(PollResultDialog.PollState result) {
        this.result = result;
        notifyDataSetChanged();
    }

    /**
     * Writes through the list returned by getVoters and redraws only that row. It needs setResult
     * to have been called and position to be within that list.
     */
    public void updateVoterGroup(int position, Poll2.Voter updateLayerVoter) {
        result.getVoters().set(position, updateLayerVoter);
        notifyItemChanged(position);
    }

    public interface OnExpandListener {
        void onExpand(int position);
    }

    class VoteResultHolder extends RecyclerView.ViewHolder {
        @BindView(com.dorlalor.im.R.id.recycler_view)
        RecyclerView mRecyclerView;

        @BindView(R.id.tv_option)
        TextView mTvOption;

        @BindView(R.id.tv_percent)
        TextView mTvPercent;

        @BindView(R.id.tv_vote)
        TextView mTvVote;

        @BindView(com.dorlalor.im.R.id.divider)
        View mDivider;

        public VoteResultHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Fills the row's labels, then collects the user ids to show and hands them, capped or
         * not, to the nested adapter.
         */
        void bind(int position) {
            // 汇总
            List<Integer> userIds = new ArrayList<>();

            // 选项/票数/百分比/分割线
            if (position == getItemCount() - 1 && result.hasUnVoteUsers()) {
                // 无票
                mTvOption.setText(itemView.getContext().getString(R.string.poll_no_vote));
                // The plural form is chosen by the unvoted count, and the same count is
                // substituted into the string as text.
                mTvPercent.setText(String.format(itemView.getContext()
                        .getResources().getQuantityString(R.plurals.poll_persons, result.getUnVoteUsers().size()), result.getUnVoteUsers().size() + ""));
                mTvVote.setText("");
                mDivider.setVisibility(View.GONE);
                // 数据汇总
                userIds.addAll(result.getUnVoteUsers());
            } else {
                // 正常的选项
                Poll2.Option option = result.getOptions().get(position);
                mTvOption.setText(option.getDesc());
                // Truncates rather than rounds: a percent value of 0.666 becomes 66%.
                mTvPercent.setText(String.format("%d%%", (int) (result.getPercent(option.getOptionIndex()) * 100)));
                mTvVote.setText(ModelPollView.formatVoteCount(result.getCounts().get(option.getOptionIndex())));
                mDivider.setVisibility(View.VISIBLE);
                // 数据汇总
                userIds.addAll(result.getVoters().get(position).getUsers());
            }

            // The nested adapter is created once per RecyclerView and kept, so rebinding a
            // recycled row diffs against its old cells instead of resetting them.
            ItemAdapter itemAdapter = (ItemAdapter) mRecyclerView.getAdapter();
            if (itemAdapter == null) {
                itemAdapter = new ItemAdapter();
                itemAdapter.setHasStableIds(true);
                mRecyclerView.setAdapter(itemAdapter);
            }

            // Set before updateVoters so that cells bound afterwards read which outer row they
            // belong to, for the expand state and the "+N" count.
            itemAdapter.position = position;

            // The total is always the full count, even when the list passed is cut to 12, because
            // the overflow cell needs it to compute its remainder.
            if (expandedPositions.contains(position)) {
                // 已展开，显示全部
                itemAdapter.updateVoters(userIds, userIds.size());
            } else {
                // 未展开，最多显示12个
                itemAdapter.updateVoters(userIds.subList(0, Math.min(userIds.size(), MAX_PREVIEW_COUNT)), userIds.size());
            }
        }
    }

    /**
     * Nested adapter for one row's voter cells. Its ids are the voter ids, used as stable ids.
     */
    class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
        private final List<Integer> voterIds = new ArrayList<>();
        /**
         * Full number of voters in the row, which may exceed voterIds.size() when the row is
         * collapsed.
         */
        public int totalCount;
        /**
         * Index of the outer row this adapter currently shows, rewritten on each outer bind.
         */
        public int position;

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            holder.bind(voterIds, position);
        }

        @Override
        public int getItemCount() {
            return voterIds.size();
        }

        @Override
        public long getItemId(int position) {
            return voterIds.get(position);
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_poll_item, parent, false));
        }

        /**
         * Replaces the shown ids and dispatches a diff against the previous ids.
         */
        void updateVoters(@NonNull List<Integer> newVoters, int totalCount) {
            this.totalCount = totalCount;
            // The old ids are copied before clearing because the diff callbacks read both lists
            // after voterIds is overwritten.
            List<Integer> previous = new ArrayList<>(voterIds);
            voterIds.clear();
            voterIds.addAll(newVoters);

            // 处理更新
            DiffUtil.calculateDiff(new DiffUtil.Callback() {

                @Override
                public int getOldListSize() {
                    return previous.size();
                }

                @Override
                public int getNewListSize() {
                    return voterIds.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    // Index 11 never matches, so the twelfth cell is always rebound. It can switch
                    // between a normal voter and the "+N" cell even when the id there is
                    // unchanged.
                    return oldItemPosition != 11 && newItemPosition != 11 && previous.get(oldItemPosition).equals(voterIds.get(newItemPosition));
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    return oldItemPosition != 11 && newItemPosition != 11 && previous.get(oldItemPosition).equals(voterIds.get(newItemPosition));
                }
            }).dispatchUpdatesTo(this);
        }

        /**
         * One voter cell. It tracks the UserObject it shows and listens for that user's name and
         * avatar changes while attached.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder implements UserObject.UserListener, View.OnAttachStateChangeListener {
            @BindView(R.id.iv_head)
            ImageView mIvHead;

            @BindView(com.zenlenix.R.id.tv_name)
            TextView mTvName;

            @BindView(R.id.tv_remain)
            TextView mTvRemain;

            /**
             * The UserObject currently subscribed to. It is null for overflow cells or before the
             * first bind.
             */
            private UserObject user;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            /**
             * Does nothing for deleted or missing users and for the current user. Otherwise it
             * opens the user card only if the group permission check allows viewing members.
             */
            private void openUserCard(long userId, View view) {
                if (user == null || user.isDelete()) {
                    return;
                }

                if (userId == CurrentUser.getUserId()) {
                    return;
                }

                // Integer.parseInt throws NumberFormatException if the message's session id is not
                // numeric.
                if (GroupPermissionUtils.checkCanViewMember(
                        chatContext.getAccountId(),
                        itemView.getContext(),
                        Integer.parseInt(ChatMessageUtils.getItemMessage(chatContext).getSessionId()),
                        chatContext.getAccountId(),
                        chatContext.getSenderName())) {
                    // 打开个人名片
                    UsercardActivity.startUsercard(itemView.getContext(), userId, String.valueOf(chatContext.getSessionId()), "group");
                }
            }

            /**
             * The click counts only once per row: Set.add returns false if the row is already
             * expanded. This method itself issues no notify call, so redrawing is left to the
             * listener.
             */
            private void onMoreClick(View view) {
                if (!expandedPositions.add(position)) {
                    return;
                }

                if (listener != null) {
                    // 通知
                    listener.onExpand(position);
                }
            }

            private void bindAvatar() {
                // Cancels any pending Glide load first, so an image requested for a previous user
                // of this recycled cell cannot land later.
                Glide.with(mIvHead).clear(mIvHead);
                if (user == null || user.isDelete()) {
                    mIvHead.setImageResource(R.drawable.ic_deleted_user);
                } else {
                    if (AppFileUtils.pathExists(user.getSourcePath())) {
                        GlideUtils.withView(mIvHead)
                                .load(user.getSourcePath())
                                .circleCrop()
                                .into(mIvHead);
                    } else {
                        // If no avatar file exists locally, a generated drawable is built from the
                        // name (an empty string when there is none) and the user id.
                        mIvHead.setImageDrawable(new AvatarDrawable(!TextUtils.isEmpty(user.getName()) ? user.getName().toString() : "", user.getUserId()));
                    }
                }
            }

            private void bindName() {
                mTvName.setText(user == null || user.isDelete() ? itemView.getResources().getString(R.string.deleted_account) : user.getName());
            }

            /**
             * Branches between the "+N" overflow cell and a normal voter cell, resetting
             * everything the other branch may have set on this recycled holder.
             */
            void bind(List<Integer> voterIds, int position) {
                int userId = voterIds.get(position);

                // Removing before adding keeps exactly one attach listener, however many times the
                // holder is rebound.
                itemView.removeOnAttachStateChangeListener(this);
                itemView.addOnAttachStateChangeListener(this);

                // The overflow cell applies only at index 11 or later in a collapsed row, and not
                // when index 11 is the last of exactly 12 voters. For example, with 20 voters
                // collapsed, index 11 shows "+9", but with exactly 12, index 11 shows the twelfth
                // voter.
                if (position >= 11 && !(position == 11 && totalCount == 12) && !expandedPositions.contains(ItemAdapter.this.position)) {
                    // 多余部分
                    if (user != null) {
                        user.removeListener(this);
                        user = null;
                    }

                    // Overflow cells get a circular tinted background. The normal branch clears it
                    // again.
                    GradientDrawable gradient = new GradientDrawable();
                    gradient.setShape(GradientDrawable.OVAL);
                    gradient.setColor(Color.parseColor("#66909399"));
                    mIvHead.setBackground(gradient);

                    Glide.with(mIvHead).clear(mIvHead);
                    mIvHead.setImageDrawable(null);
                    mIvHead.setOnClickListener(null);

                    // 最后一栏为未投票成员时
                    if (ItemAdapter.this.position == PollResultAdapter.this.getItemCount() - 1 && result.hasUnVoteUsers()) {
                        // The remainder is computed from the full count rather than the list size.
                        // For example, 15 unvoted users gives 15 - 11 = "+4".
                        mTvRemain.setText("+" + (result.getUnVoteUsers().size() - position));
                    } else {
                        // Uses the option's vote count at the row's option index, so a count of 30
                        // at index 11 shows "+19".
                        mTvRemain.setText("+" + (result.getCounts().get(result.getOptions().get(ItemAdapter.this.position).getOptionIndex()) - position));
                    }

                    mTvName.setText("");
                    mTvRemain.setVisibility(View.VISIBLE);
                    mTvName.setVisibility(View.INVISIBLE);
                    mTvRemain.setOnClickListener(this::onMoreClick);
                } else {
                    // Unsubscribes from the previous user before switching, so a recycled cell
                    // stops receiving updates for whoever it showed before.
                    if (user != null) {
                        user.removeListener(this);
                    }
                    user = Depot.getUserObject(
                            chatContext.getAccountId(),
                            chatContext.getDialogId(),
                            userId,
                            chatContext.getGroupId(),
                            BaseLayout.getDp16());
                    // Subscribes now only if already attached. Otherwise onViewAttachedToWindow
                    // adds the listener when the cell appears.
                    if (itemView.isAttachedToWindow()) {
                        user.addListener(this);
                    }
                    mIvHead.setBackground(null);

                    mTvRemain.setText("");
                    mTvRemain.setVisibility(View.INVISIBLE);
                    mTvName.setVisibility(View.VISIBLE);
                    mTvRemain.setOnClickListener(null);

                    // 先绑定一次
                    bindName();
                    // Both are drawn once immediately because the listener only fires on later
                    // changes.
                    bindAvatar();

                    // The captured userId is the one from this bind, so the click opens the card
                    // for the voter currently shown.
                    mIvHead.setOnClickListener(v -> openUserCard(userId, v));
                }
            }


            @Override
            public void onUpdateHead(int accountId) {
                bindAvatar();
            }

            @Override
            public void onUpdateIdentityId(int accountId, String id) {
                UserListenerNotifier.notifyUserIdentity(this, accountId, id);
            }

            @Override
            public void onUpdateName(int accountId, CharSequence name) {
                bindName();
            }

            @Override
            public void onUpdateNickName(int accountId, CharSequence note) {
                UserListenerNotifier.notifyUserNote(this, accountId, note);
            }

            /**
             * Attach and detach pair up the subscription, so a cell holds a user listener only
             * while it is on screen.
             */
            @Override
            public void onViewAttachedToWindow(View v) {
                if (user != null) {
                    user.addListener(this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (user != null) {
                    user.removeListener(this);
                }
            }
        }
    }
}
