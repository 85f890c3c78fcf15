/*
 * Shows a dialog listing preset reminder times (one hour later, later today, tomorrow, this
 * weekend, next week) plus a final custom entry, and turns the chosen time into either a new
 * reminder or a callback. The constructor runs initSelection before initView, so the options list
 * and the selection indices exist before the adapter binds rows. Row taps update selectedIndex and
 * previousIndex, which getSelectedTime reads, and every adapter refresh fires an observer that
 * shows or hides the clear button. On confirm, a positive time at most 30 seconds ahead of server
 * time triggers a refresh prompt. Otherwise a new reminder is saved through ReminderManager (or
 * handed to the detail screen when there is no message), while an edit only passes the time to the
 * listener.
 */
package com.im.setting.reminder.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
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

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.signal.SignalManager;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.tcp.TcpClient;
import com.im.common.util.ChatViewUtilities;
import com.im.main.CurrentUser;
import com.im.setting.reminder.ReminderManager;
import com.im.setting.reminder.data.ReminderData;
import com.im.setting.reminder.utils.ReminderUtils;

import app.util.CooldownFormatter;

import im.content.Content;
import im.content.ReminderContent;
import im.content.ReminderRelative;
import im.content.Text;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class ReminderSetTimeDialog extends Dialog {

    private final String TAG = ReminderSetTimeDialog.class.getSimpleName();
    private RecyclerView recyclerView;
    private TimeOptionAdapter adapter;
    private ViewGroup allRemindersContainer;
    private TextView clearTimeView;
    /**
     * Replaced wholesale by reloadOptions; the custom entry is added last, and onClearTime,
     * initSelection and the adapter reach it as options.size() - 1.
     */
    private List<TimeOption> options = new ArrayList<>();
    /**
     * Index that was selected before the latest row tap, or -1; getSelectedTime falls back to it
     * when the custom row is chosen but holds no time.
     */
    private int previousIndex = -1;
    /**
     * Currently checked row, or -1 for none; it drives the check mark, the clear button and
     * getSelectedTime.
     */
    private int selectedIndex = -1;
    private long userId = CurrentUser.getUserId();
    /**
     * Passed with userId to ReminderUtils.buildReminderKey when a new reminder is saved.
     */
    private long baseTime = CurrentUser.getUserSid();
    private OnTimeSetListener listener;
    //是否未设过，true新增，false修改！
    private boolean isNewReminder;
    private boolean showAllReminders;
    // 可以为null，表示创建一个新的提醒事项
    private ReminderData reminderData;
    /**
     * Message the reminder is attached to; when null, saving opens the reminder detail screen
     * instead of building content here.
     */
    private DefaultImplMessage message;

    public ReminderSetTimeDialog(@NonNull Context context, DefaultImplMessage message, ReminderData reminderData, boolean showAllReminders, OnTimeSetListener listener) {
        super(context);
        this.message = message;
        this.listener = listener;
        this.isNewReminder = reminderData == null;
        this.showAllReminders = showAllReminders;
        this.reminderData = reminderData;
        this.initSelection();
        this.initView(context);
    }

    /**
     * Must run after initView has created the adapter and found clearTimeView, or these calls
     * would hit null references.
     */
    private void bindListeners(View rootView) {
        allRemindersContainer.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // 跳到所有的提醒事项界面
                dismiss();
                ReminderSetTimeDialog.this.getContext().startActivity(ReminderAllActivity.newIntent(ReminderSetTimeDialog.this.getContext()));
            }
        });
        rootView.findViewById(com.dorlalor.im.R.id.tv_cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.tv_done).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                onConfirm();
            }
        });
        clearTimeView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                onClearTime();
            }
        });
        // Every notifyDataSetChanged in this class (row tap, clear, reload) passes through here,
        // which keeps the clear button in step with selectedIndex.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateClearVisibility();
            }
        });
    }

    /**
     * clearTimeView must be found before updateClearVisibility runs, and the adapter must exist
     * before bindListeners is called at the end.
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.dialog_reminder_settime, null);
        setContentView(rootView);

        getWindow().setGravity(Gravity.CENTER);
        // The window is 93% of the display width, truncated to an int: a 1080 px display gives
        // 1080 * 0.93 = 1004.4, so 1004 px.
        getWindow().setLayout((int) (ChatViewUtilities.getDisplayWidth(getContext()) * 0.93), WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_common);

        recyclerView = rootView.findViewById(R.id.rv);
        allRemindersContainer = rootView.findViewById(R.id.vg_all_reminders);
        TextView zoneView = rootView.findViewById(R.id.tv_zone);
        clearTimeView = rootView.findViewById(R.id.tv_clear_time);

        allRemindersContainer.setVisibility(showAllReminders ? View.VISIBLE : View.GONE);
        // Uses the short standard-time name (daylight flag false) of the device's default time
        // zone, wrapped in brackets.
        zoneView.setText("(" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + ")");
        updateClearVisibility();

        // 初始化 RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new TimeOptionAdapter();
        recyclerView.setAdapter(adapter);
        // getItemOffsets reserves lineHeight pixels below each child, and onDraw paints a divider
        // into that gap.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Divider color and thickness are read once, when the decoration is created.
            private int lineColor = getContext().getResources().getColor(R.color.gray_line);
            private int lineHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dp_05);
            private Paint paint;

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // 在item底部预留分割线的空间
                outRect.bottom = lineHeight;
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // The Paint is created on the first draw and reused for every later frame.
                initPaint();
                final int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    // 画格子线
                    c.drawLine(
                            child.getLeft(),
                            child.getBottom(),
                            child.getRight(),
                            child.getBottom() + lineHeight, paint);
                }
            }

            private void initPaint() {
                if (paint == null) {
                    this.paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(lineColor);
                }
            }
        });

        this.bindListeners(rootView);
    }

    /**
     * 构建时间选项：“一小时后”、“今天稍后”、“明天”、“本周末”、“下周”、“自定义”
     */
    public static List<TimeOption> buildOptions(Context context, long userId) {
        // Each preset gets a millisecond time, a formatted value text and a label; rows appear in
        // insertion order, and the custom entry with time 0 must stay last.
        List<TimeOption> options = new ArrayList<>();
        // 获取当前时间
        Calendar now = Calendar.getInstance();
        // Starts from ReminderUtils server time for this user rather than the device clock.
        now.setTimeInMillis(ReminderUtils.getServerTime(userId));
        // 准备时间选项
        long nowTime = now.getTimeInMillis();
        // The hour picks the later-today slot: at 17:30 it is 18:00, at 19:10 it is 21:00, and
        // from 21:00 on the option is left out.
        int preferredHour = now.get(Calendar.HOUR_OF_DAY);
        now.get(Calendar.MINUTE);

        Resources resources = context.getResources();
        /*
         * 一小时后
         */
        long time = nowTime + 60 * 60 * 1000L;
        // One hour later is now plus 3,600,000 ms, so 14:20 gives 15:20.
        options.add(new TimeOption(time, CooldownFormatter.format(time, "HH:mm"),
                resources.getString(R.string.one_hour_later), false));
        /*
         * 今天稍后
         */
        if (preferredHour < 21) { // 晚上9点以前，才显示“今天稍后”的选项
            // Only year, month and day are copied from now; fields not set here, such as
            // milliseconds, keep the device's current values.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, now.get(Calendar.YEAR));
            calendar.set(Calendar.MONTH, now.get(Calendar.MONTH));
            calendar.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
            calendar.set(Calendar.HOUR_OF_DAY, preferredHour < 18 ? 18 /*晚上6点*/ : 21/*晚上9点*/);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            options.add(new TimeOption(calendar.getTimeInMillis(), CooldownFormatter.format(calendar.getTimeInMillis(), "HH:mm"),
                    resources.getString(R.string.later_today), false));
        }

        /*
         * 明天
         */
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, now.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, now.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, 9/*早九点*/);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Adding one day after setting 09:00 lets Calendar roll over month and year ends, so 31
        // January becomes 1 February at 09:00.
        calendar.add(Calendar.DAY_OF_MONTH, 1/*明天*/);
        options.add(new TimeOption(calendar.getTimeInMillis(), ReminderUtils.formatWeekday(calendar.getTimeInMillis()) + ", " + CooldownFormatter.format(calendar.getTimeInMillis(), "HH:mm"),
                resources.getString(R.string.tomorrow), false));

        /*
         * 本周末
         */
        // 周日为1，周一为2，以此类推，周六为7
        //当前是周六的早9点后就不显示本周末
        if (now.get(Calendar.DAY_OF_WEEK) < Calendar.SATURDAY || ((now.get(Calendar.DAY_OF_WEEK) ==
                Calendar.SATURDAY) && (now.get(Calendar.HOUR_OF_DAY) < 9))) {
            // Reached only on days before Saturday or on Saturday before 09:00, so Saturday 08:30
            // still offers 09:00 the same day.
            Calendar instance = Calendar.getInstance();
            instance.set(Calendar.YEAR, now.get(Calendar.YEAR));
            instance.set(Calendar.MONTH, now.get(Calendar.MONTH));
            instance.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY/*星期六*/);
            instance.set(Calendar.HOUR_OF_DAY, 9/*早九点*/);
            instance.set(Calendar.MINUTE, 0);
            instance.set(Calendar.SECOND, 0);
            options.add(new TimeOption(instance.getTimeInMillis(),
                    ReminderUtils.formatWeekday(instance.getTimeInMillis()) + ", " + CooldownFormatter.format(instance.getTimeInMillis(), "HH:mm"),
                    resources.getString(R.string.this_weekend), false));
        }

        /*
         * 下周（直接为周一）
         */
        Calendar instance = Calendar.getInstance();
        // Next week is Monday 09:00 pushed forward 7 days; its value text comes from
        // ReminderUtils.formatTime against server time instead of the weekday format.
        instance.set(Calendar.YEAR, now.get(Calendar.YEAR));
        instance.set(Calendar.MONTH, now.get(Calendar.MONTH));
        instance.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY/*星期一*/);
        instance.set(Calendar.HOUR_OF_DAY, 9/*早九点*/);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.add(Calendar.DAY_OF_MONTH, 7 /*7后推*/);
        String weekday = ReminderUtils.formatTime(instance.getTimeInMillis(), ReminderUtils.getServerTime(userId));
        options.add(new TimeOption(instance.getTimeInMillis(), weekday,
                resources.getString(R.string.next_week), false));

        /*
         * 自定义
         */
        options.add(new TimeOption(0, "", resources.getString(R.string.reminder_custom), true));
        return options;
    }

    /**
     * Returns 0 when nothing is selected. A custom row without a time borrows previousIndex's
     * time, so tapping Tomorrow, then Custom, and closing the picker without a callback still
     * yields Tomorrow 09:00.
     */
    private long getSelectedTime() {
        long time = 0;
        if (selectedIndex >= 0) {
            TimeOption timeOption = options.get(selectedIndex);
            time = timeOption.timeMillis;
            // 自定义项未设置时间时，取上次选中的时间
            if (timeOption.isCustom && time <= 0) {
                if (previousIndex >= 0) {
                    time = options.get(previousIndex).timeMillis;
                }
            }
        }
        return time;
    }

    /**
     * Builds presets from the current server time and selects the first row (one hour later) as
     * both current and previous; initSelection sets both back to -1 right after.
     */
    private void reloadOptions() {
        selectedIndex = previousIndex = 0;
        options.clear();
        options.addAll(ReminderSetTimeDialog.buildOptions(getContext(), userId));
    }

    /**
     * New reminders are saved here; edits only dismiss and pass the time to the listener.
     */
    private void onConfirm() {
        // 判断下是否有选中的
        long serverNow = ReminderUtils.getServerTime(userId);
        long selectedTime = this.getSelectedTime();
        // A time of 0 or more than 30 seconds ahead is accepted: with serverNow 1,000,000, a
        // choice of 1,020,000 is 20 s ahead and shows the prompt, while 1,040,000 passes.
        if (selectedTime <= 0 || selectedTime - serverNow > 30000/*大于30秒，允许选中，否则报错提示然后刷新时间列表*/) {
            if (isNewReminder) {
                // 保存
                this.saveReminder();
            } else {
                // 修改：回调选中的时间
                this.dismiss();
                if (this.listener != null) {
                    this.listener.onTimeSelected(selectedTime);
                }
            }
        } else {
            // 选中的时间已过时，提示后刷新时间列表
            new CommonDialog.Builder(getContext()).setMessageRes(R.string.reminder_refresh_time_tip).setRightButtonAction(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // reloadOptions selects the first row, so the fresh one-hour-later time is
                    // preselected after the prompt; notifyDataSetChanged then redraws and updates
                    // the clear button.
                    reloadOptions();
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * After the indices are reset, the refresh fires the adapter observer, which hides the clear
     * button because selectedIndex is -1.
     */
    private void onClearTime() {
        // 当前无论是否有选中的时间项，点击後，都恢复到原有状态！
        // 清除上次点的时间，修改界面
        selectedIndex = previousIndex = -1;
        options.get(options.size() - 1).timeText = "";
        options.get(options.size() - 1).timeMillis = 0;
        adapter.notifyDataSetChanged();
    }


    /**
     * With a message, every failure ends in the common data error toast; only the success path
     * returns without it.
     */
    private void saveReminder() {
        ReminderUtils.getServerTime(userId);
        // serverTime from the TCP client is used only for last-updated and order time, separate
        // from selectedTime.
        long serverTime = TcpClient.getInstance(userId).getServerTime();

        long selectedTime = this.getSelectedTime();
        if (message != null) {
            // 先判断内容是否有误
            if (message.getImContentData() != null) {
                // The referenced message content is converted first; a null result returns with a
                // toast and leaves the dialog open.
                Content relativeContent = ReminderUtils.convertToContent(message.getImContentData());
                if (relativeContent == null) {
                    // 错误提示
                    LogUtils.e(TAG, "doDone: error relativeContent == null");
                    PopTipUtils.showShortToastRes(R.string.common_data_error);
                    return;
                }
                ReminderRelative.Builder relativeBuilder = ReminderRelative.newBuilder();
                relativeBuilder.setDialogId(message.getDialogId());
                relativeBuilder.setMessageId(message.getMsgServerId());
                relativeBuilder.setSenderId(message.getImContentData().getSourceData().getUserId());
                relativeBuilder.setContent(relativeContent);
                // Serialized here so the same bytes are stored as the reminder's relative content.
                byte[] relativeBs = relativeContent.toByteArray();

                ReminderContent.Builder builder = ReminderContent.newBuilder();
                builder.setRelative(relativeBuilder.build());
                // Only the string half of the pair is used, as the reminder's text.
                Pair<?, String> strResult = ReminderUtils.buildContentPair(false, message.getImContentData(), message.getExtendDataBean());

                if (strResult == null) {
                    // 错误提示
                    LogUtils.e(TAG, "doDone: strResult == null");
                    dismiss();
                    PopTipUtils.showShortToastRes(R.string.common_data_error);
                    return;
                }
                // Exactly one text Content is added, empty if needed, so builder.getContent(0)
                // further down always has an element.
                if (!TextUtils.isEmpty(strResult.second)) {
                    builder.addContent(Content.newBuilder().setText(Text.newBuilder().setText(strResult.second)).build());
                } else {
                    builder.addContent(Content.newBuilder().setText(Text.newBuilder().setText("")).build());
                }

                // hashKeys gets the serialized reminder content; the result is used only when both
                // first and second are non-empty, and second becomes the salt.
                SignalManager.ChainKeyPair draft = SignalManager.getInstance(userId).hashKeys(userId, builder.build().toByteArray());
                // 错误判断
                if (draft != null && draft.second != null && draft.second.length > 0 && draft.first != null && draft.first.length > 0) {
                    // Dismissed before the save, so onSaved and onError run after the dialog is
                    // gone; onError only logs.
                    dismiss();

                    ReminderData reminder = new ReminderData();
                    reminder.setRemind_id(ReminderUtils.buildReminderKey(userId, baseTime));
                    reminder.setRemind_time(selectedTime);
                    reminder.setSalt(draft.second);
                    // 新增的情况，设置为服务端当前时间
                    reminder.setLast_updated(serverTime);
                    reminder.setOrderTime(serverTime);
                    reminder.setContent(builder.getContent(0).toByteArray());
                    reminder.setRelative_content(relativeBs);
                    // relative
                    reminder.setDialog_id(message.getDialogId());
                    reminder.setMessage_id(message.getMsgServerId());
                    reminder.setSender_id(message.getImContentData().getSourceData().getUserId());
                    // 需要同步并写入数据库
                    reminder.setNeedSync(true);
                    reminder.setNeedWriteDb(true);

                    ReminderManager.getInstance().addNewReminder(userId, reminder, true, new ReminderManager.OnReminderSavedListener() {
                        @Override
                        public void onSaved(ReminderData reminderData) {
                            if (listener != null) {
                                // Reports the time from the saved record, not the local
                                // selectedTime.
                                listener.onTimeSelected(reminderData.getRemind_time());
                            }
                            // 保存成功的提示
                            PopTipUtils.showShortToastRes(R.string.set_success);
                        }

                        @Override
                        public void onError(String errorMsg) {
                            LogUtils.e(TAG, "doDone onError: " + errorMsg);
                        }
                    });
                    return;
                } else {
                    // 错误提示
                    LogUtils.e(TAG, "doDone: draft == null || draft.salt == null || draft.salt.length <= 0 || draft.content == null || draft.content.length <= 0");
                }
            } else {
                LogUtils.e(TAG, "doDone: error message.getImContentData() == null");
            }

            // 错误提示
            PopTipUtils.showShortToastRes(R.string.common_data_error);
        } else {
            // Without a message, the detail screen gets the selected time, which is 0 when no row
            // was chosen, and the listener gets the same value.
            this.dismiss();
            // 没有关联消息时，跳到提醒详情界面进行创建
            getContext().startActivity(ReminderDetailActivity.newIntent(getContext(), null, selectedTime));
            if (listener != null) {
                listener.onTimeSelected(selectedTime);
            }
        }
    }

    /**
     * For an edited reminder with a positive time, that time goes into the custom row, which is
     * selected as both current and previous, so confirming without changes returns the original
     * time.
     */
    private void initSelection() {
        this.reloadOptions();
        selectedIndex = previousIndex = -1;
        if (reminderData != null && reminderData.getRemind_time() > 0) {
            // 编辑：回显到“自定义”项
            this.selectedIndex = this.previousIndex = options.size() - 1;

            options.get(options.size() - 1).timeMillis = reminderData.getRemind_time();
            options.get(options.size() - 1).timeText = ReminderUtils.formatTime(reminderData.getRemind_time(), ReminderUtils.getServerTime(userId));
        }
    }

    /**
     * Called once from initView and after every adapter refresh through the observer.
     */
    private void updateClearVisibility() {
        // 当前逻辑是：未选择时，隐藏
        clearTimeView.setVisibility(selectedIndex >= 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * For new reminders with a message, this fires only after ReminderManager reports success.
     */
    public interface OnTimeSetListener {
        void onTimeSelected(long timeMillis);
    }

    /**
     * A custom row with timeMillis 0 has no time yet; the dialog changes timeMillis and timeText
     * in place.
     */
    public static class TimeOption {
        protected long timeMillis;
        protected String timeText;
        protected String label;
        protected boolean isCustom;

        public TimeOption(long timeMillis, String timeText, String label, boolean isCustom) {
            this.timeMillis = timeMillis;
            this.timeText = timeText;
            this.label = label;
            this.isCustom = isCustom;
        }
    }

    /**
     * An inner class so rows read the dialog's options list and selection indices directly.
     */
    public class TimeOptionAdapter extends RecyclerView.Adapter<TimeOptionAdapter.TimeOptionViewHolder> {

        float titleTextSize;
        float valueTextSize;

        /**
         * Resolves both text sizes once for all rows. setTo copies the metrics so the shared
         * Resources object keeps its own scaledDensity; with density 3.0 and scaledDensity 3.6,
         * 17sp becomes 51 px instead of 61 px.
         */
        public TimeOptionAdapter() {
            TypedValue typedValue = new TypedValue();
            Resources resources = getContext().getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // if adjustFontSize is true will set metrics.scaledDensity equal to
            // metrics.density, so the text size ignores the system font scale.
            boolean adjustFontSize = metrics.scaledDensity > metrics.density;
            if (adjustFontSize) {
                metrics = new DisplayMetrics();
                metrics.setTo(resources.getDisplayMetrics());
                metrics.scaledDensity = metrics.density;
            }

            resources.getValue(R.dimen.sp_17, typedValue, true);
            this.titleTextSize = TypedValue.complexToDimensionPixelSize(typedValue.data, metrics);
            resources.getValue(R.dimen.sp_14, typedValue, true);
            this.valueTextSize = TypedValue.complexToDimensionPixelSize(typedValue.data, metrics);
        }

        @Override
        public void onBindViewHolder(@NonNull TimeOptionViewHolder holder, int position) {
            TimeOption timeOption = options.get(position);
            // The selected row shows the check mark and never the arrow; unselected rows keep the
            // check mark's space with INVISIBLE, and only the last (custom) row shows an arrow.
            if (position == selectedIndex) {
                holder.checkedView.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.GONE);
            } else {
                holder.checkedView.setVisibility(View.INVISIBLE);
                // 未选中时，最后一项（自定义）显示箭头
                if (position == options.size() - 1) {
                    holder.arrowView.setVisibility(View.VISIBLE);
                } else {
                    holder.arrowView.setVisibility(View.GONE);
                }
            }

            holder.nameView.setText(timeOption.label);
            holder.valueView.setText(timeOption.timeText);

            // Stored for the click listener, which reads it when the row is tapped.
            holder.position = position;
        }


        @NonNull
        @Override
        public TimeOptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TimeOptionViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_reminder_set_time, parent, false));
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

        class TimeOptionViewHolder extends RecyclerView.ViewHolder {

            private TextView nameView;
            private TextView valueView;
            private ImageView checkedView;
            private ImageView arrowView;
            private int position;

            public TimeOptionViewHolder(@NonNull View itemView) {
                super(itemView);

                nameView = ((TextView) itemView.findViewById(com.zenlenix.R.id.tv_name));
                valueView = ((TextView) itemView.findViewById(R.id.tv_value));
                checkedView = ((ImageView) itemView.findViewById(R.id.iv_checked));
                arrowView = ((ImageView) itemView.findViewById(R.id.iv_arrow));

                nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);

                itemView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        // previousIndex is saved before selectedIndex changes so getSelectedTime
                        // can fall back to it if the custom row ends up without a time.
                        previousIndex = selectedIndex;
                        selectedIndex = position;
                        if (position != -1) {
                            if (options.get(position).isCustom) {
                                // 跳转到自定义时间选择；这里直接改变了原有数据
                                new ReminderTimeDialog(getContext(), options.get(selectedIndex).timeMillis, (calendar, label) -> {
                                    options.get(selectedIndex).timeText = label;
                                    options.get(selectedIndex).timeMillis = calendar.getTimeInMillis();
                                    notifyDataSetChanged();
                                }).show();
                            } else {
                                // 清除上次点的时间，修改界面
                                options.get(options.size() - 1).timeText = "";
                                options.get(options.size() - 1).timeMillis = 0;
                                // Choosing a preset discards any custom time, and the refresh
                                // moves the check mark and shows the clear button.
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
    }
}
