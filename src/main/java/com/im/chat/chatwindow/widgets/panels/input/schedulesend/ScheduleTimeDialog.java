/*
 * Offers a list of send times: a preset for tomorrow at 08:00, a preset for tomorrow at 13:00, a
 * preset for next week's Monday at 08:00, and a custom row that opens CustomTimeDialog.
 * buildOptions builds all the rows from server time into options. pendingIndex marks the checked
 * row, and confirmedIndex keeps the row checked before it, so a custom row with no time can fall
 * back to that row. On done, getSelectedTime resolves the time. A time at most 30 seconds after
 * server time, or already past, shows a notice and rebuilds the presets; any other time closes the
 * dialog and reports it with seconds zeroed.
 */
package com.im.chat.chatwindow.widgets.panels.input.schedulesend;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.locale.MultiLanguageUtil;
import app.util.CooldownFormatter;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.tcp.TcpClient;
import com.im.common.util.ChatViewUtilities;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class ScheduleTimeDialog extends Dialog {
    private final String tag = ScheduleTimeDialog.class.getSimpleName();

    /**
     * Rows in display order; buildOptions always appends the custom row last, and the adapter's
     * arrow and the preset-click clearing both rely on that.
     */
    private List<TimeOption> options = new ArrayList<>();

    /**
     * The row that was pending before the latest click on another row. It is used as a fallback
     * when the custom row has no time.
     */
    private int confirmedIndex = -1;

    /**
     * The row currently checked; it moves to the clicked row on every row click.
     */
    private int pendingIndex = -1;

    private RecyclerView recyclerView;
    private TimeAdapter adapter;
    private TextView titleView;
    private OnTimeSelectedListener selectionListener;

    public ScheduleTimeDialog(@NonNull Context context, OnTimeSelectedListener selectionListener) {
        super(context);
        this.selectionListener = selectionListener;
        // resetState runs before initView, so the adapter created there already has rows to count.
        resetState();
        initView(context);
    }

    private void onConfirm() {
        TcpClient tcpClient = TcpClient.getInstance(CurrentUser.getUserId());
        long serverTime = tcpClient.getServerTime();
        long selectedTime = getSelectedTime();
        // Blocks times too close to now: a preset at 08:00:00 confirmed at 07:59:40 server time is
        // 20 s away, so the notice shows. A past time gives a negative difference and also shows
        // it; a zero time skips this branch.
        if (selectedTime > 0 && selectedTime - serverTime <= 30 * 1000) {
            new CommonDialog.Builder(getContext())
                    .setMessageRes(R.string.reminder_refresh_time_tip)
                    .setRightButtonAction(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rebuilding recomputes the presets from the new server time and
                            // resets both indexes to 0, so the first row is checked again and any
                            // custom time is dropped.
                            buildOptions();
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            dismiss();
            if (selectionListener != null) {
                // Seconds and milliseconds are zeroed; for example, 10:05:30.250 is reported as
                // 10:05:00.000.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(selectedTime);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                selectionListener.onTimeSelected(calendar.getTimeInMillis());
            }
        }
    }

    private String formatWeekday(long epochMilli) {
        return DateFormat.format(DateFormat.getBestDateTimePattern(MultiLanguageUtil.resolveLocale(), "ee"), epochMilli).toString();
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_date, null);
        setContentView(view);
        AppearanceHelper.applyFontScale(view, 1.0f, null, true);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout((int) (ChatViewUtilities.getDisplayWidth(getContext()) * 0.93), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_common);
        getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        TextView zoneText = view.findViewById(R.id.tv_zone);
        // Shows the device default time zone's short standard-time name in parentheses; the false
        // argument means the daylight-saving name is never shown.
        zoneText.setText("(" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + ")");
        recyclerView = view.findViewById(R.id.rv);
        initRecyclerView();
        titleView = view.findViewById(R.id.date_select_title);
        bindListeners(view);
    }

    private void resetState() {
        buildOptions();
        // Overrides the 0 that buildOptions gives confirmedIndex, so on first open there is no
        // earlier row to fall back to.
        pendingIndex = 0;
        confirmedIndex = -1;
    }

    private void bindListeners(View view) {
        view.findViewById(com.dorlalor.im.R.id.tv_cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                ScheduleTimeDialog.this.dismiss();
            }
        });
        view.findViewById(R.id.tv_done).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                onConfirm();
            }
        });
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TimeAdapter();
        recyclerView.setAdapter(adapter);
        // Each row gets a bottom offset of lineHeight, and onDraw draws a line in that gap under
        // each visible child.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int lineColor = getContext().getResources().getColor(R.color.gray_line);
            private int lineHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dp_05);
            private Paint paint;

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = lineHeight;
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // The paint is created on the first draw and reused after that.
                if (paint == null) {
                    paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(lineColor);
                }
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    c.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + lineHeight, paint);
                }
            }
        });
    }

    /**
     * Returns the checked row's time. When that row is the custom row with no time yet, it uses
     * the previously checked row's time; for example, if the first preset was checked and the
     * custom dialog was then cancelled, confirmedIndex is 0 and the first preset's time is
     * returned. Returns 0 when there is no fallback row.
     */
    private long getSelectedTime() {
        long time = 0;
        if (pendingIndex >= 0) {
            TimeOption option = options.get(pendingIndex);
            time = option.timeMillis;
            if (option.customizable && option.timeMillis <= 0) {
                if (confirmedIndex >= 0) {
                    time = options.get(confirmedIndex).timeMillis;
                }
            }
        }
        return time;
    }

    private void buildOptions() {
        // Every rebuild puts both indexes back on the first preset.
        pendingIndex = 0;
        confirmedIndex = 0;
        String subtitle;
        options.clear();
        TcpClient tcpClient = TcpClient.getInstance(CurrentUser.getUserId());
        Calendar calendar = Calendar.getInstance();
        // All presets come from server time, not from the device clock.
        calendar.setTimeInMillis(tcpClient.getServerTime());
        long currentMillis = calendar.getTimeInMillis();
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        Resources resources = getContext().getResources();
        // The new calendar starts at device time. Its date is then copied from server time, its
        // time of day is fixed at 08:00:00.000, and one day is added; for example, server Tuesday
        // 23:50 gives Wednesday 08:00.
        Calendar timestampCalendar = Calendar.getInstance();
        timestampCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        timestampCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        timestampCalendar.set(Calendar.DATE, calendar.get(Calendar.DATE));
        timestampCalendar.set(Calendar.HOUR_OF_DAY, 8);
        timestampCalendar.set(Calendar.MINUTE, 0);
        timestampCalendar.set(Calendar.SECOND, 0);
        timestampCalendar.set(Calendar.MILLISECOND, 0);
        timestampCalendar.add(Calendar.DATE, 1);
        // 明天上午8点选项
        subtitle = formatWeekday(timestampCalendar.getTimeInMillis()) + ", " + CooldownFormatter.format(timestampCalendar.getTimeInMillis(), "HH:mm");
        options.add(new TimeOption(timestampCalendar.getTimeInMillis(), subtitle, resources.getString(R.string.msg_timing_options), false));
        // 明天下午1点选项
        timestampCalendar = Calendar.getInstance();
        timestampCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        timestampCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        timestampCalendar.set(Calendar.DATE, calendar.get(Calendar.DATE));
        // Built the same way with 13:00, so the result is tomorrow at 13:00.
        timestampCalendar.set(Calendar.HOUR_OF_DAY, 13);
        timestampCalendar.set(Calendar.MINUTE, 0);
        timestampCalendar.set(Calendar.SECOND, 0);
        timestampCalendar.set(Calendar.MILLISECOND, 0);
        timestampCalendar.add(Calendar.DATE, 1);
        subtitle = formatWeekday(timestampCalendar.getTimeInMillis()) + ", " + CooldownFormatter.format(timestampCalendar.getTimeInMillis(), "HH:mm");
        options.add(new TimeOption(timestampCalendar.getTimeInMillis(), subtitle, resources.getString(R.string.msg_timing_options2), false));
        timestampCalendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        // WEEK_OF_YEAR follows the default locale's rules for the first day of the week and the
        // minimal days in the first week, so a late-December day can already fall in week 1.
        int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        if (currentMonth >= Calendar.DECEMBER && currentWeek <= 1) {
            // 12月底已属下一年的第1周时，年份加一
            currentYear++;
            currentMonth = Calendar.FEBRUARY;
        }
        timestampCalendar.set(Calendar.YEAR, currentYear);
        timestampCalendar.set(Calendar.MONTH, currentMonth);
        // Week currentWeek + 1 with DAY_OF_WEEK set to Monday gives Monday of the following week
        // at 08:00; for example, any day in week 10 gives Monday of week 11.
        timestampCalendar.set(Calendar.WEEK_OF_YEAR, currentWeek + 1);
        timestampCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        timestampCalendar.set(Calendar.HOUR_OF_DAY, 8);
        timestampCalendar.set(Calendar.MINUTE, 0);
        timestampCalendar.set(Calendar.SECOND, 0);
        timestampCalendar.set(Calendar.MILLISECOND, 0);
        // Unlike the tomorrow rows, this subtitle includes month and day, because the Monday can
        // be up to a week away.
        String dateLabel = DateFormat.format(DateFormat.getBestDateTimePattern(MultiLanguageUtil.resolveLocale(), "MMMMddee"), timestampCalendar.getTimeInMillis()).toString();
        subtitle = dateLabel + ", " + CooldownFormatter.format(timestampCalendar.getTimeInMillis(), "HH:mm");
        options.add(new TimeOption(timestampCalendar.getTimeInMillis(), subtitle, resources.getString(R.string.msg_timing_options_monday), false));
        // The custom row starts with time 0 and empty text; getSelectedTime treats a time of 0 or
        // less as unset.
        options.add(new TimeOption(0, "", resources.getString(R.string.reminder_custom), true));
    }

    public void setDateSelectTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * nameText is the row label and valueText the time shown next to it; customizable marks the
     * row that opens the custom picker.
     */
    private static class TimeOption {
        private String nameText;
        private long timeMillis;
        private String valueText;
        boolean customizable;

        public TimeOption(long timeMillis, String valueText, String nameText, boolean customizable) {
            this.timeMillis = timeMillis;
            this.valueText = valueText;
            this.nameText = nameText;
            this.customizable = customizable;
        }
    }

    public class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.TimeViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull TimeViewHolder holder, int position) {
            TimeOption option = options.get(position);
            // The checked row hides its arrow; among the other rows, only the last one, the custom
            // row, shows it.
            if (position == pendingIndex) {
                holder.checkedView.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.GONE);
            } else {
                holder.checkedView.setVisibility(View.INVISIBLE);
                //只有最后一项显示向右箭头
                if (position == options.size() - 1) {
                    holder.arrowView.setVisibility(View.VISIBLE);
                } else {
                    holder.arrowView.setVisibility(View.GONE);
                }
            }
            holder.nameView.setText(option.nameText);
            holder.valueView.setText(option.valueText);
            // Records the position so the click listener, set once per holder, acts on the right
            // row after recycling.
            holder.boundPosition = position;
        }

        @NonNull
        @Override
        public TimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TimeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_reminder_set_time, parent, false));
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

        class TimeViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView valueView;
            private ImageView checkedView, arrowView;
            private int boundPosition;

            public TimeViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(com.zenlenix.R.id.tv_name);
                valueView = itemView.findViewById(R.id.tv_value);
                checkedView = itemView.findViewById(R.id.iv_checked);
                arrowView = itemView.findViewById(R.id.iv_arrow);
                itemView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        // The previous row is remembered only when a different row is clicked, so
                        // clicking the custom row twice keeps the earlier preset as the fallback.
                        if (pendingIndex != boundPosition) {
                            confirmedIndex = pendingIndex;
                        }
                        pendingIndex = boundPosition;
                        if (boundPosition != -1) {
                            TimeOption option = options.get(boundPosition);
                            if (option.customizable) {
                                CustomTimeDialog dialog = new CustomTimeDialog(ScheduleTimeDialog.this.getContext(), new CustomTimeDialog.OnCustomTimeListener() {
                                    @Override
                                    public void onConfirm(Calendar calendar, String formattedTime) {
                                        // Stores the formatted text and time in the row at
                                        // pendingIndex, which was the custom row when the dialog
                                        // opened.
                                        options.get(pendingIndex).valueText = formattedTime;
                                        options.get(pendingIndex).timeMillis = calendar.getTimeInMillis();
                                        TimeAdapter.this.notifyDataSetChanged();
                                    }
                                });
                                dialog.show();
                            } else {
                                // Choosing a preset clears the custom row, so getSelectedTime sees
                                // it as unset again.
                                options.get(options.size() - 1).valueText = "";
                                options.get(options.size() - 1).timeMillis = 0;
                                TimeAdapter.this.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Receives the chosen send time in epoch milliseconds, with seconds and milliseconds zeroed.
     */
    public interface OnTimeSelectedListener {
        void onTimeSelected(long timeMillis);
    }
}
