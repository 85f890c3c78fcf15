/*
 * Shows a list of pending group members as swipeable rows, each with an avatar, a name, a message
 * line, an identity label and a themed review button. The adapter holds the member list and an
 * edit-mode flag, and each view holder reads both when its rows are clicked. In normal mode, taps,
 * review taps and swipe-revealed delete taps are passed to a PendingUserListener by bound
 * position. In edit mode, taps flip each model's enable flag, the row is redrawn as checked, and
 * the listener is told that the selection changed. setEditMode clears every flag on entry and
 * rebinds all rows.
 */
package com.im.chat.group.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.PendingMemberItemModel;
import com.im.common.util.ViewUtils;
import com.im.common.widget.SwipeLayout;
import com.im.common.widget.SwipeManager;
import com.im.common.widget.imageview.HeadImageView;
import com.im.setting.manager.SettingManager;
import app.util.ScreenUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 类描述： 群待审核成员的adapter
 *
 */

public class GroupPendingUsersAdapter extends RecyclerView.Adapter<GroupPendingUsersAdapter.PendingUserViewHolder> {

    private static final String TAG = "h";
    /**
     * Used only to look up the per-group theme color from SettingManager in the constructor.
     */
    private long groupId;
    private SwipeManager swipeManager;
    /**
     * The caller's list, used as is; selection lives in each model's enable flag, so toggling
     * changes the caller's objects too.
     */
    private List<PendingMemberItemModel> members;
    private PendingUserListener listener;
    private Context context;
    /**
     * Picks the fallback message line: a fixed join-request string when true, a "left on" date
     * when false.
     */
    private boolean isJoinRequest;
    private int themeColor;
    private boolean editMode;
    private int defaultBgColor;
    private int selectedBgColor;
    private String actionText;

    public GroupPendingUsersAdapter(long groupId, @NonNull Context context, List<PendingMemberItemModel> models,
                                    SwipeManager swipeManager,
                                    boolean isJoinRequest,  @NonNull String actionText, @NonNull PendingUserListener l) {
        this.groupId = groupId;
        this.context = context;
        this.members = models; // list of PendingMemberItemModel
        this.swipeManager = swipeManager;
        this.isJoinRequest = isJoinRequest;
        this.listener = l;
        this.actionText = actionText;
        themeColor = SettingManager.getInstance(groupId).getThemeColor();
        // Keeps the RGB bits of the green resource and forces alpha to 0x20, a faint tint; for
        // example 0xFF00FF00 becomes 0x2000FF00.
        selectedBgColor = context.getResources().getColor(R.color.green_bg) & 0x00FFFFFF | 0x20000000;
        defaultBgColor = context.getResources().getColor(R.color.white);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public SwipeManager getSwipeManager() {
        return swipeManager;
    }

    @Override
    public void onBindViewHolder(@NonNull PendingUserViewHolder holder, int position) {
        PendingMemberItemModel item = members.get(position);
        holder.headImageView.loadAvatarById(item.getGroupId()+"",item.getName(),true);
        holder.nameText.setText(item.getName() + item.getBracketMatchTypeWeightStr());
        // The group nickname, when present, wins over the fallback text in both branches.
        if (isJoinRequest) {
            holder.messageText.setText(!TextUtils.isEmpty(item.getGroupNickName()) ? item.getGroupNickName() : context.getString(R.string.group_request_join_group));
        } else {
            if (!TextUtils.isEmpty(item.getGroupNickName())) {
                holder.messageText.setText(item.getGroupNickName());
            } else {
                Date date = new Date(item.getMember().getCreateTime());
                // Formats the member's create time, read as epoch milliseconds by Date, in the
                // device locale; for example "2/3 of a day" lands on a "yyyy/MM/dd" string such as
                // "2023/01/05".
                DateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                holder.messageText.setText(context.getString(R.string.group_left_on) + " " + df.format(date));
            }
        }

        holder.messageText.setVisibility(TextUtils.isEmpty(holder.messageText.getText()) ? View.GONE : View.VISIBLE);
        holder.messageText.setVisibility(View.VISIBLE);

        String displayText;
        displayText = item.getIdentity();
        holder.statusText.setText(displayText);
        // The text is reset only when it differs, so recycled holders that already show actionText
        // skip a needless setText.
        if (!holder.reviewText.getText().equals(actionText)) {
            holder.reviewText.setText(actionText);
        }
        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
        // between members.
        holder.reviewText.setVisibility(item.isCanShowIdentity() ? View.VISIBLE : View.INVISIBLE);
        // The delete button shows only for selected items and never while editing.
        holder.deleteButton.setVisibility(item.isSelected() && !editMode ? View.VISIBLE : View.GONE);
        holder.checkView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // In edit mode the semi-transparent mask covers the review button of members whose
        // identity is empty.
        holder.reviewMask.setVisibility(editMode && TextUtils.isEmpty(item.getIdentity()) ? View.VISIBLE : View.GONE);
        // Checked styling needs both edit mode and the enable flag, so leftover flags have no
        // visible effect outside edit mode.
        if (item.isEnable() && editMode) {
            ViewUtils.setImageTint(holder.checkView, themeColor);
            holder.checkView.setImageResource(R.drawable.im_contact_checkbox_checked_green);
            holder.contentLayout.setBackgroundColor(selectedBgColor);
        } else {
            ViewUtils.setImageTint(holder.checkView, Integer.MAX_VALUE);
            holder.checkView.setImageResource(R.drawable.common_select_unchecked);
            holder.contentLayout.setBackgroundColor(defaultBgColor);
        }

        // Stored for the click listeners set once in the holder constructor, which have no other
        // way to know which item they belong to.
        holder.boundPosition = position;
    }

    @NonNull
    @Override
    public PendingUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_pending_users, parent, false);
        return new PendingUserViewHolder(view);
    }

    /**
     * Does nothing outside edit mode or for an out-of-range position. It repeats the holder's tap
     * logic so callers can toggle a row without a tap.
     */
    public void toggleItemSelection(int position) {
        if (!editMode) return;
        if (position >= 0 && position < members.size()) {
            PendingMemberItemModel item = members.get(position);
            item.setEnable(!item.isEnable());
            notifyItemChanged(position);
            if (listener != null) {
                listener.onItemSelectChanged(position);
            }
        }
    }

    /**
     * Entering edit mode clears every enable flag so each session starts with nothing checked.
     * Leaving keeps the flags, which bind then ignores. A full rebind is needed because every
     * row's checkbox, mask and delete visibility depend on the mode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editMode) {
            for (PendingMemberItemModel itemModel : members) {
                itemModel.setEnable(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * ClassDescription : viewholder
     */

    public class PendingUserViewHolder extends RecyclerView.ViewHolder {

        private SwipeLayout swipeLayout;
        private ViewGroup contentLayout;
        private HeadImageView headImageView;
        private TextView nameText;
        private TextView messageText;
        private TextView statusText, reviewText;
        private Button deleteButton;
        private ImageView checkView;
        private View reviewMask;
        /**
         * Starts as NO_POSITION until the first bind, and is updated on every bind.
         */
        private int boundPosition = RecyclerView.NO_POSITION;

        public PendingUserViewHolder(@NonNull View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView;
            contentLayout = (ViewGroup) itemView.findViewById(R.id.vg_content);
            headImageView = (HeadImageView) itemView.findViewById(R.id.hiv);
            nameText = (TextView) itemView.findViewById(com.zenlenix.R.id.tv_name);
            messageText = (TextView) itemView.findViewById(R.id.tv_msg);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            reviewText = (TextView) itemView.findViewById(R.id.tv_review);
            deleteButton = (Button) itemView.findViewById(R.id.btn_delete);
            checkView = (ImageView) itemView.findViewById(R.id.iv_cb_select);
            reviewMask = itemView.findViewById(R.id.view_review_mask);

            // All holders share one SwipeManager, which closeCurrent uses to shut whichever row is
            // open.
            swipeLayout.setSwipeManager(swipeManager);

            contentLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // A tap on an open row only closes it, so closing a swipe never also selects
                    // or opens an item.
                    if (swipeLayout.isOpen()) {
                        swipeManager.closeCurrent();
                    } else {
                        if (editMode) {
                            // The range check guards against a stale boundPosition after the list
                            // shrinks without a rebind.
                            if (boundPosition >= 0 && boundPosition < members.size()) {
                                PendingMemberItemModel item = members.get(boundPosition);
                                item.setEnable(!item.isEnable());
                                getOuterAdapter().notifyItemChanged(boundPosition);
                                if (listener != null) {
                                    listener.onItemSelectChanged(boundPosition);
                                }
                            }
                        } else if (listener != null) {
                            listener.onItemClick(boundPosition);
                        }
                    }
                }
            });

            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (editMode && boundPosition >= 0 && boundPosition < members.size()) {
                        if (listener != null) {
                            listener.onItemLongClick(boundPosition);
                        }
                    }
                    // The long press is consumed only in edit mode. Outside it, false lets the
                    // press fall through to normal handling.
                    return editMode;
                }
            });

            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.dp_14));
            gd.setColor(themeColor);
            reviewText.setBackground(gd);
            // Measures the review text, up to the screen size, with whatever text the inflated
            // layout holds at creation. That size is then given to the mask so the mask matches
            // the button; it is fixed per holder and is not measured again on bind.
            reviewText.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtil.screenWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(ScreenUtil.screenHeight, View.MeasureSpec.AT_MOST));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(reviewText.getMeasuredWidth(), reviewText.getMeasuredHeight());
            lp.gravity = Gravity.CENTER;
            GradientDrawable maskDrawable = new GradientDrawable();
            maskDrawable.setShape(GradientDrawable.RECTANGLE);
            maskDrawable.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.dp_14));
            // White at alpha 0x66, about 40% opaque, so the button shows through dimmed.
            maskDrawable.setColor(0x66FFFFFF);
            reviewMask.setBackground(maskDrawable);
            reviewMask.setLayoutParams(lp);

            reviewText.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    if (swipeLayout.isOpen()) {
                        swipeManager.closeCurrent();
                    } else {
                        // Review actions are blocked in edit mode; the mask from bind is only a
                        // visual cue, and this check is what actually stops the action.
                        if(editMode){
                            LogUtils.warn(TAG,"tvReview onNoDoubleClick: inEditMode, not do review");
                            return;
                        }
                        if (listener != null) {
                            listener.onReviewClick(boundPosition);
                        }
                    }
                }
            });

            deleteButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // Closes the open swipe before notifying, so the row is not left open if the
                    // listener removes or changes the item.
                    swipeManager.closeCurrent();
                    if (listener != null) {
                        listener.onDeleteClick(boundPosition);
                    }
                }
            });
        }

        /**
         * Gives the inner listeners the outer adapter so they can call notifyItemChanged on it.
         */
        final GroupPendingUsersAdapter getOuterAdapter() {
            return GroupPendingUsersAdapter.this;
        }

    }

    /**
     * Every callback gets the holder's position from its last bind, which the caller uses as an
     * index into the shared list.
     */
    public interface PendingUserListener {

        void onItemClick(int position);

        void onDeleteClick(int position);

        void onItemSelectChanged(int position);

        void onReviewClick(int position);

        void onItemLongClick(int position);
    }
}
