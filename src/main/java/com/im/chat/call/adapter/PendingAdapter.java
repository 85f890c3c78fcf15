/*
 * Shows the people waiting to be let into a call as swipeable rows, each with an allow button and
 * a delete action. The owner passes new lists to updateAttendees, which diffs them against the
 * previous snapshot so only changed rows rebind. Clicks go to the PendingActionListener if one is
 * set. All rows share one SwipeManager and one themed allow-button background built in the
 * constructor.
 */
package com.im.chat.call.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.im.R;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.views.UserNameTextView;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.common.widget.SwipeLayout;
import com.im.common.widget.SwipeManager;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.util.ArrayList;
import java.util.List;

public class PendingAdapter extends RecyclerView.Adapter<PendingAdapter.ViewHolder> {
  public interface PendingActionListener {
    void onDelete(Attendee attendee);

    void onAllow(Attendee attendee);
  }

  private final List<Attendee> attendees = new ArrayList<>();
  private final SwipeManager swipeManager;
  /**
   * One drawable instance is set on every row's allow button, so any change to it shows on all
   * rows.
   */
  private final GradientDrawable background;
  private final CallOptions options;
  private final PendingActionListener listener;

  public PendingAdapter(SwipeManager swipeManager, CallOptions options, PendingActionListener listener) {
    this.swipeManager = swipeManager;
    this.background = new GradientDrawable();
    this.background.setCornerRadius(BaseLayout.getDp24());
    // The theme color is read once here, so rows keep it even if the setting changes later.
    this.background.setColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
    this.options = options;
    this.listener = listener;
  }

  private void onAllowClicked(Attendee attendee, View view) {
    if(listener != null) {
      listener.onAllow(attendee);
    }
  }

  private void onDeleteClicked(Attendee attendee, View view) {
    // Closes the open swipe row before the listener is told about the delete.
    swipeManager.closeCurrent(false);
    if(listener != null) {
      listener.onDelete(attendee);
    }
  }

  @Override
  public int getItemCount() {
    return attendees.size();
  }

  /**
   * Returns the adapter's own list, not a copy, so callers that modify it must notify the adapter
   * themselves.
   */
  public List<Attendee> getAttendees() {
    return attendees;
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    final Attendee attendee = attendees.get(position);
    holder.mTvAllow.setBackground(background);
    holder.mTvAllow.setOnClickListener(view -> onAllowClicked(attendee, view));
    holder.mBtnDelete.setOnClickListener(view -> onDeleteClicked(attendee, view));
    holder.mSwipeLayout.setSwipeManager(swipeManager);
    holder.bind(attendee, options);
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_av_call_pending_room, parent, false);
    return new ViewHolder(itemView);
  }

  public void updateAttendees(List<Attendee> attendees) {
    // The snapshot must be taken before clearing, because the callback compares old positions
    // against it while the field already holds the new list.
    List<Attendee> oldAttendees = new ArrayList<>(this.attendees);
    this.attendees.clear();
    this.attendees.addAll(attendees);

    DiffUtil.calculateDiff(new DiffUtil.Callback() {
      @Override
      public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // A row counts as unchanged unless the new attendee reports isUpdated, so a content change
        // that doesn't set that flag is not rebound.
        return !PendingAdapter.this.attendees.get(newItemPosition).isUpdated();
      }

      @Override
      public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Attendee attendee = oldAttendees.get(oldItemPosition);
        // Identity is the attendee id, so an attendee kept across updates is moved or left in
        // place instead of being removed and reinserted.
        return attendee.getId() == PendingAdapter.this.attendees.get(newItemPosition).getId();
      }

      @Override
      public int getNewListSize() {
        return PendingAdapter.this.attendees.size();
      }

      @Override
      public int getOldListSize() {
        return oldAttendees.size();
      }
    }).dispatchUpdatesTo(this);
  }

  static class ViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.iv_head)
    HeadImageView mIvHead;
    @BindView(com.zenlenix.R.id.tv_name)
    UserNameTextView mTvName;
    @BindView(R.id.tv_allow)
    TextView mTvAllow;
    @BindView(R.id.btn_delete)
    View mBtnDelete;
    @BindView(R.id.swipe_layout)
    SwipeLayout mSwipeLayout;

    public ViewHolder(@NonNull View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    public void bind(Attendee attendee, CallOptions options) {
      mTvName.setOptions(options, (int)attendee.getId());
      mIvHead.loadBuddyAvatar((int)attendee.getId(), attendee.getUserNick(), false);
    }
  }
}
