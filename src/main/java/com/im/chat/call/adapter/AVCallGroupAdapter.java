/*
 * Lists ongoing group calls, one row per RoomInfo, with a title, attendee count, a nested strip of
 * at most eight attendees, a live duration clock and a join button. bindRoom starts a one-second
 * Timer per row once a call qualifies and stores it in the row view's tag, so the next bind or
 * onViewRecycled can cancel it. The join button checks the 50-attendee limit, goes through
 * CallManager.completeAfterMeetingClosed, then reopens the same call or asks for confirmation
 * before joining, and finishes the host when it is a CallGroupActivity.
 */
package com.im.chat.call.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.call.CallManager;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.RoomInfo;
import com.im.chat.call.ui.CallGroupActivity;
import com.im.chat.call.views.UserNameTextView;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.util.TeamUtils;
import com.im.common.dialog.CommonDialog;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.search.chat.calendar.DateUtils2;
import com.im.setting.manager.SettingManager;
import com.lorrotor.ui.VActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音视频会议列表
 *
 * @see CallGroupActivity
 */
public class AVCallGroupAdapter extends RecyclerView.Adapter<AVCallGroupAdapter.GroupViewHolder> {

	/**
	 * Owned list of rooms; getRooms returns it directly, so changes made through it need a notify
	 * call to show.
	 */
	private final List<RoomInfo> rooms = new ArrayList<>();

	public List<RoomInfo> getRooms() {return rooms;}

	@Override
	public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
		holder.bindRoom(rooms.get(position));
	}

	@Override
	public int getItemCount() {return rooms.size();}

	@NonNull
	@Override
	public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// The join button background is a rounded shape in the theme colour read when the holder
		// is created, so a theme change reaches only holders created afterwards.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_av_call_group, parent, false);
		int divider_dimen = BaseLayout.getDp30();
		int theme_color = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadius(divider_dimen);
		shape.setColor(theme_color);
		View join_btn = view.findViewById(R.id.tv_join);
		join_btn.setBackground(shape);
		join_btn.setSelected(true);
		return new GroupViewHolder(view);
	}

	@Override
	public void onViewRecycled(@NonNull GroupViewHolder holder) {
		// Stops a row's duration timer when the row is recycled; without this the timer would keep
		// posting updates to a view that no longer shows that room.
		View itemView = holder.itemView;
		if (itemView != null && itemView.getTag() instanceof Timer) {
			Timer timer = (Timer) itemView.getTag();
			timer.cancel();
			itemView.setTag(null);
		}
	}


	/**
	 * @param rooms 会议列表
	 */
	public void setRooms(List<RoomInfo> rooms) {
		this.rooms.clear();
		if (rooms != null) {this.rooms.addAll(rooms);}
		notifyDataSetChanged();
	}

	static class GroupViewHolder extends RecyclerView.ViewHolder {

		@BindView(com.dorlalor.im.R.id.recycler_view)
		RecyclerView mRecyclerView;
		@BindView(com.dorlalor.im.R.id.tv_title)
		TextView mTvTitle;
		@BindView(R.id.tv_duration)
		TextView mTvDuration;
		@BindView(R.id.tv_members)
		TextView mTvMember;
		@BindView(R.id.tv_join)
		TextView mTvJoin;
		@BindView(com.dorlalor.im.R.id.divider)
		View mDivider;

		/**
		 * Current user id captured at holder creation and used for every CallManager call from
		 * this row.
		 */
		private final long userId;

		public GroupViewHolder(@NonNull View itemView) {
			super(itemView);
			userId = CurrentUser.getUserId();
			ButterKnife.bind(this, itemView);
		}

		/**
		 * 加入会议的视图关闭
		 */
		private void finishActivity() {
			if (itemView.getContext() instanceof CallGroupActivity) {
				((CallGroupActivity) itemView.getContext()).finish();
			}
		}

		void bindRoom(RoomInfo roomInfo) {
			// Counting starts at two active attendees or a known start time: one active attendee
			// with timestamp 0 hides the clock, two active attendees with timestamp 0 start it
			// from now.
			final boolean isTimerOpen = roomInfo.getActiveCount() >= 2 || roomInfo.getTimestamp() > 0;//会议开始2个人以上方开始计时
			final Timer oldTimer = (Timer) itemView.getTag();
			// A rebound row cancels the timer of the room it showed before, so one row never runs
			// two clocks.
			if (oldTimer != null) {oldTimer.cancel();}
			if (isTimerOpen) {//有开启计时器
				Timer timer = new Timer();
				// With no timestamp from the room the clock starts at bind time, so it restarts
				// from zero whenever the row is rebound.
				final long startTime = roomInfo.getTimestamp() > 0 ? roomInfo.getTimestamp() : DateUtils2.getCurrentMillis();
				timer.schedule(new TimerTask() {

					private void updateDuration(long startTime) {
						String formatTime = ChatImageUtils.formatMediaTime(DateUtils2.getCurrentMillis() - startTime, false);
						mTvDuration.setText(formatTime);
					}

					@Override
					public void run() {
						// Runs on the Timer's own thread; once the hosting activity is finishing
						// or destroyed the timer cancels itself.
						if (itemView.getContext() instanceof Activity && (((Activity) itemView.getContext()).isFinishing() || ((Activity) itemView.getContext()).isDestroyed())) {
							timer.cancel();
							return;
						}
						if (mTvDuration != null) {
							// The TextView is updated through post because view changes must
							// happen on the UI thread.
							mTvDuration.post(() -> updateDuration(startTime));
						}
					}

				}, 0, 1000);
				mDivider.setVisibility(View.VISIBLE);
				mTvDuration.setVisibility(View.VISIBLE);
				itemView.setTag(timer);
			} else {//没有开启计时器==会议人数小于2
				mDivider.setVisibility(View.GONE);
				mTvDuration.setVisibility(View.GONE);
				itemView.setTag(null);
			}
			Resources resources = itemView.getResources();
			mTvMember.setText(resources.getString(R.string.av_call_topbar_members, roomInfo.getAttendees().size()));
			mTvJoin.setText(CallManager.getInstance().isSameCall(userId, roomInfo.getMeetingId()) ? R.string.av_call_show_meeting : R.string.av_call_join);
			mTvJoin.setOnClickListener(new DebouncedClickListener<>() {

				private void finish() {
					finishActivity();
				}

				private void dismissAndFinish(DialogInterface dialog) {
					dialog.dismiss();
					finishActivity();
				}

				private void joinMeeting(RoomInfo room, DialogInterface di, int which) {
					//加入会议
					CallManager.getInstance().joinRoom(userId, room, true, () -> dismissAndFinish(di));
				}

				private void confirmJoin(RoomInfo room) {
					PopTipUtils.dismissLoadingDialogAsync();
					// Already in this meeting: reopen it without a dialog, then finish the list
					// screen.
					if (CallManager.getInstance().isSameCall(userId, room.getMeetingId())) {//如果当前会议开启==显示当前会议
						CallManager.getInstance().joinRoom(userId, room, false, this::finish);
					} else {
						//创建对话框
						final CommonDialog dialog = new CommonDialog.Builder(itemView.getContext()).setTitleRes(R.string.av_call_join)//
								.setMessageRes(R.string.av_call_confirm_join_tip)//
								.setRightButtonRes(R.string.ok)//
								.setLeftListener((dialog1, which) -> dialog1.dismiss())//
								.setRightListener((dialog1, which) -> joinMeeting(room, dialog1, which))//
								.build();
						//显示对话框
						VActivity activity = BaseActivity.instance;
						// The dialog is shown only when BaseActivity.instance is set; otherwise
						// nothing appears, and the loading dialog was already dismissed above.
						if (activity != null) {activity.showDialog(dialog);}
					}
				}

				@Override
				protected void onSafeClick(View v) {
					// At 50 or more attendees only a toast is shown and no loading dialog starts.
					if (roomInfo.getAttendeesSize() >= 50) {//会议人数已满
						PopTipUtils.showShortToastRes(R.string.meeting_full);
						return;}//人数超出
					PopTipUtils.showDefaultLoadingDialog();
					// The loading dialog opened here is dismissed at the start of confirmJoin.
					CallManager.getInstance().completeAfterMeetingClosed(userId, () -> confirmJoin(roomInfo));
				}

			});
			// The nested attendee adapter is created once per row and reused; each bind swaps in
			// the new room's attendee list and ids.
			AttendeeAdapter adapter = (AttendeeAdapter) mRecyclerView.getAdapter();
			if (adapter == null) {
				adapter = new AttendeeAdapter(null);
				mRecyclerView.setAdapter(adapter);
			}
			this.mTvTitle.setText(roomInfo.getName());
			adapter.attendees = roomInfo.getAttendees();
			adapter.chatId = String.valueOf(TeamUtils.parseGroupId(roomInfo.getDialogId()));
			adapter.dialogId = roomInfo.getDialogId();
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Shows at most eight attendees of one room; each bind copies dialogId into the holder's
	 * chatId.
	 */
	public static class AttendeeAdapter extends RecyclerView.Adapter<ItemViewHolder> {

		private String chatId;
		private String dialogId;
		//参会人
		private List<Attendee> attendees;

		public AttendeeAdapter(String sessionId) {this.chatId = sessionId;}

		public AttendeeAdapter(String sessionId, String dialogId) {
			this.chatId = sessionId;
			this.dialogId = dialogId;
		}

		@Override
		public int getItemCount() {return attendees != null ? Math.min(attendees.size(), 8) : 0;}

		@Override
		public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
			holder.chatId = dialogId;
			holder.bindAttendee(attendees.get(position), position, attendees.size());
		}

		@NonNull
		@Override
		public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_av_call_group_item, parent, false);
			// Each holder copies chatId and dialogId at creation. onBindViewHolder refreshes the
			// holder's dialog id on every bind.
			return new ItemViewHolder(view, chatId, dialogId);
		}

		/**
		 * @param attendees 参会人员
		 */
		public void setAttendees(List<Attendee> attendees) {
			this.attendees = attendees;
			notifyDataSetChanged();
		}

	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder {

		//头像
		@BindView(R.id.iv_head)
		HeadImageView mIvHead;
		//人数
		@BindView(R.id.tv_remain)
		TextView mTvRemain;
		@BindView(com.zenlenix.R.id.tv_name)
		UserNameTextView mTvName;
		private final String sessionKey;
		private String chatId;
		private final Drawable headBackground;

		public ItemViewHolder(@NonNull View itemView, String sessionId, String chatId) {
			super(itemView);
			this.sessionKey = String.valueOf(TeamUtils.parseGroupId(sessionId));
			this.chatId = chatId;
			ButterKnife.bind(this, itemView);
			// Keeps the layout's own avatar background so a holder that showed the remaining count
			// gets it back when it shows a person again.
			headBackground = mIvHead.getBackground();
		}

		void bindAttendee(Attendee attendee, int position, int size) {
			// Positions 0 to 6 show a person; position 7, the last row the adapter allows, shows
			// the count left: 10 attendees give +3.
			if (position <= 6) {//前7位(显示头像和名字)
				mTvRemain.setVisibility(View.GONE);
				mTvName.setVisibility(View.VISIBLE);
				mIvHead.setBackground(headBackground);
				mIvHead.loadBuddyAvatar((int) attendee.getId(), attendee.getUserNick(), false);
				mTvName.bindUser(CurrentUser.getUserId(), chatId, true, (int) attendee.getId());
			} else {//其后==显示剩余人数
				GradientDrawable shape = new GradientDrawable();
				shape.setShape(GradientDrawable.OVAL);
				shape.setColor(Color.parseColor("#66909399"));
				mIvHead.setBackground(shape);
				mTvRemain.setText("+" + (size - position));
				mTvName.setText("");
				mTvRemain.setVisibility(View.VISIBLE);
				mTvName.setVisibility(View.INVISIBLE);
			}
		}

	}
}
