/*
 * Binds a list of ReminderItem objects into a RecyclerView that mixes two row kinds: swipeable
 * reminder rows and a label row for the completed section, chosen by each item's isEnabled flag.
 * Each bind reads the theme color and the server time, then derives the checkbox, background,
 * alarm icon and time chip styling from the item's ReminderData. Edit mode, the expanded flag and
 * the label-hidden flag are adapter fields shared with the view holders. The holders' click
 * handlers flip those flags or item flags, and pass everything else to the ReminderActionListener.
 * State set on bind, such as the alarm icon tag and the holder's bgColor, is read back later by
 * those handlers.
 */
package com.im.setting.reminder.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.util.DateTimeUtils;
import com.im.common.util.ViewUtils;
import com.im.common.widget.SwipeLayout;
import com.im.common.widget.SwipeManager;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.im.setting.reminder.ReminderManager;
import com.im.setting.reminder.data.ReminderData;
import com.im.setting.reminder.utils.ReminderUtils;

import chat.ReminderItem;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ReminderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "j";

    /**
     * Holds the current user's id from CurrentUser; it is the key passed to
     * SettingManager.getInstance and ReminderUtils.getServerTime.
     */
    private final long now = CurrentUser.getUserId();

    private Context context;

    private List<ReminderItem> reminders;

    private boolean editMode;
    private boolean expanded;
    private boolean completeLabelHidden;

    /**
     * Three calendars reused on every bind instead of being allocated per row, so binds share this
     * mutable state: tempCalendar holds the reminder time, nowCalendar the server time and
     * validCalendar the snooze valid time.
     */
    private Calendar tempCalendar = Calendar.getInstance();
    private Calendar nowCalendar = Calendar.getInstance();
    private Calendar validCalendar = Calendar.getInstance();

    private ReminderActionListener listener;

    private SwipeManager swipeManager;

    private Drawable normalAlarmIcon;
    private Drawable activeAlarmIcon;

    /**
     * Stores the list by reference, so moveItem and the selection toggles change the caller's list
     * too. Both alarm icons come from the same drawable resource but get separate tints:
     * prompt_text for the idle state, and for the active state the theme color, which is read once
     * here.
     */
    public ReminderAdapter(@NonNull Context context, @NonNull List<ReminderItem> reminders,
                           @NonNull SwipeManager swipeManager, @NonNull ReminderActionListener listener) {
        this.context = context;
        this.reminders = reminders;
        this.swipeManager = swipeManager;
        this.listener = listener;

        normalAlarmIcon = context.getDrawable(R.drawable.reminder_alarm);
        normalAlarmIcon.setTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.prompt_text)));

        activeAlarmIcon = context.getDrawable(R.drawable.reminder_alarm);
        activeAlarmIcon.setTintList(ColorStateList.valueOf(SettingManager.getInstance(now).getThemeColor()));
    }

    @Override
    public int getItemCount() {
        return reminders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Enabled items (type 1) get the completed-section label row and all others (type 0) get a
        // reminder row; onCreateViewHolder must use the same mapping.
        return reminders.get(position).isEnabled() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ReminderItem reminder = reminders.get(position);

        Resources resources = context.getResources();

        // The masks keep a color's RGB and replace its alpha; for example 0xFF4CAF50 & 0x00FFFFFF
        // | 0x20000000 gives 0x204CAF50, about 12.5% opacity, which is used as the selected-row
        // background in edit mode.
        int themeColor = SettingManager.getInstance(now).getThemeColor();
        // 背景蒙版
        int bgMaskColor = resources.getColor(R.color.green_bg) & 0x00ffffff | 0x20000000;
        // 用户未点击背景色(白色)
        int bgNormalColor = resources.getColor(R.color.white);

        if (holder instanceof ReminderViewHolder) {
            ReminderViewHolder viewHolder = (ReminderViewHolder) holder;

            ReminderData reminderData = reminder.getReminderData();

            // Server time, not the device clock, decides below whether a reminder is due,
            // sticky-highlighted or overdue.
            long serverTime = ReminderUtils.getServerTime(now);
            nowCalendar.setTimeInMillis(serverTime);

            // 用户设置过期时间
            long remindTime = reminder.getTimestamp();
            // Non-positive timestamps mean no time was set and are left as they are; each time
            // check below requires remindTime to be positive or greater than the server time. A
            // set time is floored to the minute, so 10:30:45.123 becomes 10:30:00.000.
            if (remindTime > 0) {
                tempCalendar.setTimeInMillis(remindTime);
                // 秒和毫秒忽略
                tempCalendar.set(Calendar.SECOND, 0);
                tempCalendar.set(Calendar.MILLISECOND, 0);
                remindTime = tempCalendar.getTimeInMillis();
            }

            // In edit mode the done checkbox gives way to the select checkbox and the menu icon,
            // and the item's visible flag acts as its selection state, tinting the row with the
            // mask color.
            if (editMode) {
                viewHolder.doneCheck.setVisibility(View.GONE);
                viewHolder.selectCheck.setVisibility(View.VISIBLE);
                viewHolder.menuIcon.setVisibility(View.VISIBLE);
                if (reminder.isVisible()) {
                    ViewUtils.setImageTint(viewHolder.selectCheck, themeColor);
                    viewHolder.selectCheck.setImageResource(R.drawable.im_contact_checkbox_checked_green);
                    viewHolder.contentLayout.setBackgroundColor(bgMaskColor);
                } else {
                    ViewUtils.setImageTint(viewHolder.selectCheck, Integer.MAX_VALUE);
                    viewHolder.selectCheck.setImageResource(R.drawable.common_select_unchecked);
                    viewHolder.contentLayout.setBackgroundColor(bgNormalColor);
                }
            } else {
                viewHolder.doneCheck.setVisibility(View.VISIBLE);
                viewHolder.selectCheck.setVisibility(View.GONE);
                viewHolder.menuIcon.setVisibility(View.GONE);
                viewHolder.contentLayout.setBackgroundColor(bgNormalColor);
                viewHolder.doneCheck.setImageResource(reminderData.isCompleted() ? R.drawable.rectangle_cb_checked : R.drawable.rectangle_cb_unchecked);
            }

            // Completed items get gray text and a transparent time chip. Their alarm icon is
            // hidden and tagged false, so its click handler ignores it.
            if (reminder.getReminderData().isCompleted()) { // 完成
                viewHolder.contentText.setTextColor(resources.getColor(R.color.prompt_text));
                viewHolder.timeText.setBackgroundColor(resources.getColor(R.color.transparent));
                viewHolder.bgColor = resources.getColor(R.color.transparent);
                viewHolder.timeText.setTextColor(resources.getColor(R.color.prompt_text));
                viewHolder.alarmIcon.setVisibility(View.GONE);
                viewHolder.alarmIcon.setTag(false);
            } else { // 未完成

                // A new rounded chip drawable is made on each bind because its color differs by
                // row; it is attached to timeText in the sticky or overdue branch, or at the
                // detail check further down.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setCornerRadius(resources.getDimensionPixelSize(R.dimen.dp_4));
                viewHolder.contentText.setTextColor(resources.getColor(R.color.title_font_main));

                // The alarm icon is shown only for snoozed reminders; otherwise it is hidden.
                // It is active only when the remind time has passed earlier today and validTime
                // falls on today's server date.
                if (reminderData.getSnooze() > 0) {
                    boolean show = false;
                    viewHolder.alarmIcon.setVisibility(View.VISIBLE);

                    // tempCalendar holds this remind time only when remindTime > 0, which is
                    // tested first. Example: server 15:00, remind 14:00 the same day and validTime
                    // today gives the active icon; validTime yesterday gives the idle one.
                    if (remindTime > 0 && remindTime < serverTime && DateTimeUtils.isSameDay(nowCalendar, tempCalendar)) {
                        long validTime = reminderData.getValidTime();
                        if (validTime > 0) {
                            validCalendar.setTimeInMillis(validTime);
                            if (DateTimeUtils.isSameDay(nowCalendar, validCalendar)) {
                                show = true;
                            }
                        }
                    }

                    // The tag records the active state for the alarm click handler, which acts
                    // only when the tag is true.
                    if (show) {
                        viewHolder.alarmIcon.setImageDrawable(activeAlarmIcon);
                        viewHolder.alarmIcon.setTag(true);
                    } else {
                        viewHolder.alarmIcon.setImageDrawable(normalAlarmIcon);
                        viewHolder.alarmIcon.setTag(false);
                    }
                } else {
                    viewHolder.alarmIcon.setVisibility(View.GONE);
                }

                // Sticky reminders that are still ahead of both the server time and their last
                // notify time get a theme-colored chip: alpha 0x38 (56 of 255, about 22%) over the
                // theme RGB, with theme-colored text.
                if (remindTime > serverTime && remindTime > reminder.getReminderData().getLastNotifyTime() && reminder.isSticky()) {
                    int bgColor = (themeColor & 0x00ffffff | 0x38000000);
                    drawable.setColor(bgColor);
                    viewHolder.bgColor = bgColor;
                    viewHolder.timeText.setBackground(drawable);
                    viewHolder.timeText.setTextColor(themeColor);
                } else {
                    boolean overdue = false;
                    // Only a set time can be overdue; the server time is compared with the
                    // minute-floored remind time, and a non-negative result marks the reminder
                    // overdue.
                    if (remindTime > 0) {
                        tempCalendar.setTimeInMillis(remindTime);
                        // 比较这个时间是否超过了当前的时间
                        overdue = DateTimeUtils.getMillisDiffIgnoringSeconds(nowCalendar, tempCalendar) >= 0;
                    }
                    // Overdue chips use the negative color's RGB with the same 0x38 alpha, and
                    // negative-colored text.
                    if (overdue) {
                        int bgColor = context.getResources().getColor(R.color.negative) & 0x00ffffff | 0x38000000;
                        drawable.setColor(bgColor);
                        drawable.setColor(bgColor);
                        viewHolder.bgColor = bgColor;
                        viewHolder.timeText.setBackground(drawable);
                        viewHolder.timeText.setTextColor(resources.getColor(R.color.negative));
                    } else {
                        drawable.setColor(resources.getColor(R.color.color_day_night_38_cccccc));
                        viewHolder.bgColor = resources.getColor(R.color.color_day_night_38_cccccc);
                        viewHolder.timeText.setTextColor(resources.getColor(R.color.prompt_text));
                    }
                }

                // Runs after the color branches and overrides them: without a detail string the
                // chip and the stored bgColor become transparent, and timeText is hidden further
                // down.
                if (TextUtils.isEmpty(reminder.getDetail())) { // 无时间Type
                    viewHolder.timeText.setBackgroundColor(resources.getColor(R.color.transparent));
                    viewHolder.bgColor = resources.getColor(R.color.transparent);
                } else { // 设置了时间的未完成项
                    viewHolder.timeText.setBackground(drawable);
                }
            }
            viewHolder.contentText.setText(reminder.getLabel());

            // A repeat pattern with a positive interval appends its text after a comma, so detail
            // "A" with repeat text "B" shows "A, B"; an empty repeat text adds nothing.
            if (reminder.getReminderData().getRepeatPattern() != null && reminder.getReminderData().getRepeatPattern().getInterval() > 0) {
                String repeatText = ReminderUtils.getRepeatText(context, reminder.getReminderData().getRepeatPattern().getUnitValue());
                viewHolder.timeText.setText(reminder.getDetail() + (TextUtils.isEmpty(repeatText) ? "" : ", " + repeatText));
            } else {
                viewHolder.timeText.setText(reminder.getDetail());
            }
            viewHolder.timeText.setVisibility(TextUtils.isEmpty(reminder.getDetail()) ? View.GONE : View.VISIBLE);

            // The time row collapses only when both the alarm icon and the time text are gone, so
            // a snoozed reminder with no detail still shows its icon.
            if ((viewHolder.alarmIcon.getVisibility() == View.GONE) && (viewHolder.timeText.getVisibility() == View.GONE)) {
                viewHolder.timeLayout.setVisibility(View.GONE);
            } else {
                viewHolder.timeLayout.setVisibility(View.VISIBLE);
            }

        } else {
            // The label row stores its bound position because its select handler reads that
            // position instead of calling getAdapterPosition.
            CompleteLabelViewHolder labelViewHolder = (CompleteLabelViewHolder) holder;
            labelViewHolder.position = position;

            // When completeLabelHidden is true, the select area keeps whatever visibility it had
            // and its click handler ignores taps.
            if (editMode) {
                if (!completeLabelHidden) {
                    labelViewHolder.selectLayout.setVisibility(View.VISIBLE);
                }
                if (reminder.isVisible()) {
                    ViewUtils.setImageTint(labelViewHolder.selectCheck, themeColor);
                    labelViewHolder.selectCheck.setImageResource(R.drawable.im_contact_checkbox_checked_green);
                    labelViewHolder.itemView.setBackgroundColor(bgMaskColor);
                } else {
                    ViewUtils.setImageTint(labelViewHolder.selectCheck, Integer.MAX_VALUE);
                    labelViewHolder.selectCheck.setImageResource(R.drawable.common_select_unchecked);
                    labelViewHolder.itemView.setBackgroundColor(bgNormalColor);
                }
            } else {
                labelViewHolder.selectLayout.setVisibility(View.GONE);
                labelViewHolder.itemView.setBackgroundColor(bgNormalColor);
            }

            // The arrow points down when expanded; toggleExpanded does not notify, so the arrow
            // changes only on the next bind of this row.
            labelViewHolder.arrowIcon.setImageResource(expanded ? R.drawable.reminder_arrow_down : R.drawable.reminder_arrow_right);

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 inflates the swipeable reminder layout; any other type inflates the completed
        // label layout.
        if (viewType == 0) {
            return new ReminderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_reminder_list, parent, false));
        } else {
            return new CompleteLabelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_reminder_list_complete_label, parent, false));
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Swaps the two entries in the shared list and animates the move; indexes outside the list
     * make Collections.swap throw IndexOutOfBoundsException.
     */
    public void moveItem(int from, int to) {
        Collections.swap(reminders, from, to);
        notifyItemMoved(from, to);
    }

    /**
     * Flips edit mode and stores the argument as completeLabelHidden. Every row is then rebound,
     * so checkboxes, masks and the label's select area follow the new mode.
     */
    public void toggleEditMode(boolean notifyDataSetChanged) {
        editMode = !editMode;
        this.completeLabelHidden = notifyDataSetChanged;
        this.notifyDataSetChanged();
    }

    /**
     * Only flips the flag and does not notify; the label row's own click handlers flip expanded
     * directly and report it through onExpandChanged.
     */
    public void toggleExpanded() {
        expanded = !expanded;
    }

    /**
     * Callbacks through which rows hand user actions to the screen; positions come from
     * getAdapterPosition or from the label row's bound position.
     */
    public interface ReminderActionListener {
        void onItemClick(View view, int position);

        void onDoneClick(int position);

        void onExpandChanged(boolean expanded);

        void onCheckChanged(int position, boolean checked);

        void onSwipeStart(RecyclerView.ViewHolder holder);

        void onDeleteClick(String reminderId, int position);

        void onTimeClick(int position);

        void onClearCompleted();
    }

    /**
     * Label row for the completed section. Tapping the row or the arrow flips expanded and reports
     * it, the clear text asks the listener to clear completed items, and in edit mode the select
     * area toggles the label item's own selection.
     */
    class CompleteLabelViewHolder extends RecyclerView.ViewHolder {

        private int position = -1;

        private ImageView arrowIcon;

        private ImageView selectCheck;
        private ViewGroup selectLayout;

        public CompleteLabelViewHolder(@NonNull View itemView) {
            super(itemView);
            arrowIcon = itemView.findViewById(R.id.iv_arrow);
            selectCheck = itemView.findViewById(R.id.iv_cb_select);
            selectLayout = itemView.findViewById(R.id.vg_cb_select);

            ViewUtils.setImageTint(arrowIcon, context.getResources().getColor(R.color.color_day_909399));

            arrowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expanded = !expanded;
                    listener.onExpandChanged(expanded);
                }
            });

            itemView.findViewById(R.id.tv_complete_clear).setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    if (listener != null) {
                        listener.onClearCompleted();
                    }
                }
            });

            selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!editMode || completeLabelHidden) {
                        return;
                    }
                    // Uses the position stored on bind, which is -1 before the first bind, so the
                    // range check skips such a tap. Toggling visible flips the selection, and the
                    // rebind redraws the checkbox.
                    if (position >= 0 && position < reminders.size()) {
                        ReminderItem reminderItem = reminders.get(position);
                        reminderItem.setVisible(!reminderItem.isVisible());
                        notifyItemChanged(position);
                        listener.onCheckChanged(position, reminderItem.isVisible());
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expanded = !expanded;
                    listener.onExpandChanged(expanded);
                }
            });
        }

    }

    /**
     * Swipeable reminder row. bgColor mirrors the time chip color chosen on bind so the long-press
     * dialog can reuse it; it starts transparent.
     */
    class ReminderViewHolder extends RecyclerView.ViewHolder {

        private ImageView doneCheck;

        private ImageView selectCheck;

        private ImageView menuIcon;
        private TextView contentText;
        private TextView timeText;

        private View redPoint;

        private SwipeLayout swipeLayout;
        private Button deleteButton;

        private ViewGroup contentLayout;

        private ImageView alarmIcon;

        private ViewGroup timeLayout;

        @ColorInt
        private int bgColor = context.getResources().getColor(R.color.transparent);

        public ReminderViewHolder(@NonNull View itemView) {
            super(itemView);

            doneCheck = itemView.findViewById(R.id.iv_cb_done);
            selectCheck = itemView.findViewById(R.id.iv_cb_select);
            menuIcon = itemView.findViewById(R.id.iv_menu);
            contentText = itemView.findViewById(R.id.tv_content);
            timeText = itemView.findViewById(R.id.tv_time);
            redPoint = itemView.findViewById(R.id.view_red_point);

            // The inflated root must be a SwipeLayout or this cast throws ClassCastException;
            // every row is given the same swipeManager, through which the handlers reset the
            // current swipe.
            swipeLayout = (SwipeLayout) itemView;
            deleteButton = itemView.findViewById(R.id.btn_del);
            contentLayout = itemView.findViewById(R.id.vg_content);
            alarmIcon = itemView.findViewById(R.id.iv_alarm);
            timeLayout = itemView.findViewById(R.id.vg_time);

            swipeLayout.setSwipeManager(swipeManager);
            alarmIcon.setVisibility(View.GONE);

            // The red dot is an oval in the negative color and starts hidden.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(context.getResources().getColor(R.color.negative));
            drawable.setShape(GradientDrawable.OVAL);
            redPoint.setBackground(drawable);
            redPoint.setVisibility(View.GONE);

            // In edit mode, a touch down on the right area reports onSwipeStart with this holder;
            // returning false lets the event go on to the view's other handlers.
            itemView.findViewById(R.id.vg_right).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (editMode && event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
                        listener.onSwipeStart(ReminderViewHolder.this);
                    }
                    return false;
                }
            });

            // Outside edit mode, a long press opens OverdueReminderDialog with the row's time
            // text, its text color and bgColor as shown; returning true consumes the press. An
            // invalid position returns false.
            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (editMode) {
                        return false;
                    }
                    int position = getAdapterPosition();
                    if (position < 0 || position >= reminders.size()) {
                        return false;
                    }
                    ReminderItem reminderItem = reminders.get(position);
                    OverdueReminderDialog dialog = new OverdueReminderDialog(context, reminderItem,
                            timeText.getText().toString().trim(), timeText.getCurrentTextColor(), bgColor);
                    dialog.show();
                    return true;
                }
            });

            // If the row is swiped open, the first tap only closes it. Otherwise, edit mode
            // toggles the item's visible flag as its selection and rebinds the row, and normal
            // mode passes the tap on with the adapter position.
            contentLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    int position = getAdapterPosition();
                    if (swipeLayout.isOpened()) {
                        swipeManager.resetCurrent();
                    } else {
                        if (editMode) {
                            if (position < 0 || position >= reminders.size()) {
                                return;
                            }
                            ReminderItem reminderItem = reminders.get(position);
                            reminderItem.setVisible(!reminderItem.isVisible());
                            notifyItemChanged(getAdapterPosition());
                            listener.onCheckChanged(position, reminderItem.isVisible());
                        } else {
                            listener.onItemClick(itemView, position);
                        }
                    }
                }
            });

            // The range check drops taps whose adapter position is -1 or past the list.
            doneCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position < 0 || position >= reminders.size()) {
                        return;
                    }
                    listener.onDoneClick(position);
                }
            });

            // The swipe is reset before the range check, so the delete button's swipe state is
            // cleared even when the position is invalid; the listener gets the reminder id and the
            // position.
            deleteButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    int position = getAdapterPosition();
                    swipeManager.resetCurrent();
                    if (position < 0 || position >= reminders.size()) {
                        return;
                    }
                    listener.onDeleteClick(reminders.get(position).getReminderData().getRemind_id(), position);
                }
            });

            timeText.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    int pos = getAdapterPosition();
                    listener.onTimeClick(pos);
                }
            });

            // Acts only when bind tagged the icon active. For repeating reminders it sets
            // validTime to the next repeat time, or to the last repeat time when that is 0, clears
            // the next snooze time and saves through ReminderManager. The rebind then re-evaluates
            // the icon from the new validTime; non-repeating reminders are only rebound.
            alarmIcon.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    if (v.getTag() == null || !(Boolean) v.getTag()) {
                        return;
                    }
                    int pos = getAdapterPosition();
                    if (pos >= 0 && pos < reminders.size()) {
                        ReminderData reminderData = reminders.get(pos).getReminderData();
                        if (reminderData.getRepeatPattern() != null && reminderData.getRepeatPattern().getInterval() > 0) {
                            long valid = reminderData.getNextRepeatTime();
                            if (valid == 0) {
                                valid = ReminderUtils.getLastRepeatTime(reminderData);
                            }
                            reminderData.setValidTime(valid);
                            reminderData.setNextSnoozeTime(0);
                            ReminderManager.getInstance().updateReminder(now, reminderData, false, true, null);
                        }
                        notifyItemChanged(pos);
                    } else {
                        LogUtils.error(TAG, "iv alarm click error: pos invalid, pos: " + pos);
                    }
                }
            });
        }

        /**
         * Returns -1 (RecyclerView.NO_POSITION) when the holder has no current adapter position.
         */
        public int getItemPosition() {
            return getAdapterPosition();
        }
    }
}
