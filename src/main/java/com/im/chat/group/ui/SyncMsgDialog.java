/*
 * Lets the user pick where message sync should start. It offers a three-column grid of presets
 * (today, 3 days, 1 week, 1 month, all) plus a custom date chosen in a calendar. The constructor
 * builds the presets from server time, and initViews selects the default second entry, the preset
 * matching initialSelectTime, or a custom date. Selection lives in selectedIndex, selectedTime and
 * selectedLabel, shared by the adapter's clicks, the calendar callbacks and the two buttons.
 * shouldNotifyDismiss decides whether a dismissal is reported as onDismissed or was already
 * answered by a button.
 */
package com.im.chat.group.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.recent.ConversationRouter;
import com.im.common.network.tcp.TcpClient;
import com.im.common.util.ChatViewUtilities;
import com.im.main.CurrentUser;
import com.im.search.chat.calendar.CalendarDay;
import com.im.search.chat.calendar.CalendarDialog;
import com.im.search.chat.calendar.ChatCalendarManager;
import com.im.search.chat.calendar.DateRange;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.manager.SettingManager;

import app.locale.MultiLanguageUtil;
import app.util.CooldownFormatter;

import java.util.ArrayList;
import java.util.List;

public class SyncMsgDialog extends Dialog {
    /**
     * 24·60·60·1000 = 86,400,000 is computed in int arithmetic and fits well within int range.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * Passing this as initialSelectTime means no earlier choice; it cannot equal a preset time,
     * the 0 or −1 sentinels, or a real timestamp.
     */
    public static final long NO_TIME = Long.MIN_VALUE;

    private final String logTag = SyncMsgDialog.class.getSimpleName();
    /**
     * Conversation id, used both for the calendar and for looking up the conversation whose first
     * message time bounds the custom range.
     */
    private String dialogId;
    private Activity activity;
    private final long initialTime;
    private final long userId;
    /**
     * Created on the first custom pick, reused with a new start time on later picks, and destroyed
     * in dismiss.
     */
    private ChatCalendarManager chatCalendar;
    private ViewGroup customDateContainer;
    private TextView customDateText;
    private DateRangeAdapter adapter;

    private SyncCallback callback;

    /**
     * True when selectedTime came from the calendar, or from an initialTime that matched no
     * preset.
     */
    private boolean customDateSelected;

    private List<DateRangeItem> items = new ArrayList<>();

    private String selectedLabel;
    private long selectedTime;
    /**
     * Committed index into items; a custom date commits to the last index. The adapter's
     * selectedPosition may differ while a custom pick is pending.
     */
    private int selectedIndex;

    /**
     * Cleared by the two buttons before they dismiss, so handleDismiss does not also report
     * onDismissed.
     */
    private boolean shouldNotifyDismiss = true;

    // 只更新选中状态，不更新other
    private void updateSelection() {
        // Resets the highlight to the committed index, which undoes a tentative highlight of the
        // custom item when the calendar is cancelled or loading fails.
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            adapter.selectedPosition = selectedIndex;
            adapter.notifyDataSetChanged();
        }
    }

    private void showChatCalendar(long startTime) {
        if (chatCalendar == null) {
            chatCalendar = new ChatCalendarManager(dialogId, -1L, startTime);
        } else {
            chatCalendar.setStartTime(startTime);
        }
        CalendarDialog calendarDialog = new CalendarDialog(getContext(), dialogId, chatCalendar);
        calendarDialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Closes the loading dialog that the custom-item click opened before fetching the
                // first message time.
                PopTipUtils.dismissCurrentDialog();
            }
        });
        // Confirm only records the time; the label and the custom-date row are updated on the
        // calendar's dismissal.
        calendarDialog.setOnConfirmListener((day, range) -> onCalendarConfirmed(day, range));
        calendarDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // After a confirm, or when a custom date was already in force, the row shows the
                // formatted selectedTime; otherwise the grid highlight reverts to the committed
                // preset.
                if (customDateSelected) {
                    customDateContainer.setVisibility(View.VISIBLE);
                    selectedLabel = formatCustomDate();
                    customDateText.setText(selectedLabel);
                } else {
                    updateSelection();
                }
            }
        });
        calendarDialog.show();
    }

    private void buildItems() {
        TcpClient client = TcpClient.getInstance(userId);
        // All presets are derived from the server clock reported by TcpClient, so they share one
        // reference instant.
        long now = client.getServerTime();
        Resources resources = getContext().getResources();

        // Order matters: index 1 is the default, the custom entry must be last, and the
        // three-column grid lays the six entries out as two rows.
        items.add(new DateRangeItem(
            CooldownFormatter.startOfDay(now),
                resources.getString(R.string.today)
        ));
        // Today plus the two days before it: now minus 2 × ONE_DAY_MILLIS, passed through
        // CooldownFormatter.startOfDay.
        items.add(new DateRangeItem(
                CooldownFormatter.startOfDay(now - 2 * ONE_DAY_MILLIS),
                "3 " + resources.getString(R.string.days)
        ));
        // A week is likewise today plus the six preceding days.
        items.add(new DateRangeItem(
                CooldownFormatter.startOfDay(now - 6 * ONE_DAY_MILLIS),
                "1 " + resources.getQuantityString(R.plurals.week, 1, 1)
        ));
        items.add(new DateRangeItem(
                CooldownFormatter.startOfMonth(now),
                "1 " + resources.getQuantityString(R.plurals.month, 1, 1)
        ));
        // The two sentinels close the list: the click handler opens the calendar on time −1, and
        // initViews assumes the custom entry sits at items.size() − 1.
        items.add(new DateRangeItem(0, resources.getString(R.string.common_all)));
        items.add(new DateRangeItem(-1, resources.getString(R.string.group_custom)));
    }

    private void bindActions(View root) {
        // Every dismissal passes through handleDismiss, including a back press or a touch outside
        // the dialog.
        setOnDismissListener(this::handleDismiss);
        View vNotSync = root.findViewById(R.id.tv_not_sync);
        vNotSync.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                shouldNotifyDismiss = false;
                dismiss();
                callback.onNotSync();
            }
        });
        View vSync = root.findViewById(R.id.tv_sync);
        vSync.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                shouldNotifyDismiss = false;
                dismiss();
                // onSyncFrom is called before onSync, both with the same selectedTime; the dialog
                // is already dismissed by then.
                callback.onSyncFrom(selectedTime);
                callback.onSync(selectedTime, selectedLabel);
            }
        });
    }

    private void initViews(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_group_addmem_syncmsg, null);
        setContentView(root);
        getWindow().setGravity(Gravity.CENTER);
        // The dialog is 93% of the display width; on a 1000 px screen that is 930 px.
        getWindow().setLayout((int) (ChatViewUtilities.getDisplayWidth(getContext()) * 0.93), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_common);

        RecyclerView recyclerView = root.findViewById(R.id.rv);
        customDateContainer = root.findViewById(R.id.vg_custom);
        customDateText = root.findViewById(R.id.tv_custom_date);

        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new DateRangeAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Every cell gets left spacing; only positions 3 and above, the second row, get
                // top spacing, so the first row sits flush with the grid's top.
                int pos = parent.getChildAdapterPosition(view);
                Resources resources = parent.getResources();
                int horizontalSpace = resources.getDimensionPixelSize(R.dimen.dp_12);
                int verticalSpace = resources.getDimensionPixelSize(R.dimen.dp_12);
                outRect.left = horizontalSpace;
                if (pos > 2) {
                    outRect.top = verticalSpace;
                }
            }
        });

        bindActions(root);

        // The default is the second preset, the 3-day range, matching the adapter's initial
        // selectedPosition of 1.
        selectedIndex = 1;
        DateRangeItem selectedItem = items.get(selectedIndex);
        selectedTime = selectedItem.time;
        selectedLabel = selectedItem.label;

        // Presets match only on exact equality: an initialTime equal to today's start picks index
        // 0, and 0 picks the all entry. Any other value, such as an earlier calendar pick, falls
        // through to the custom branch.
        if (initialTime != NO_TIME) {
            customDateSelected = true;
            for (int i = 0; i < items.size(); i++) {
                DateRangeItem item = items.get(i);
                if (item.time == initialTime) {
                    customDateSelected = false;
                    selectedIndex = i;
                    selectedItem = item;
                    break;
                }
            }

            if (customDateSelected) {
                customDateContainer.setVisibility(View.VISIBLE);
                // A custom start commits to the last index, so the custom cell is highlighted and
                // the date appears in the row below the grid.
                selectedIndex = items.size() - 1;
                selectedTime = initialTime;
                selectedLabel = formatCustomDate();
                customDateText.setText(selectedLabel);
            } else {
                customDateContainer.setVisibility(View.GONE);
                selectedTime = selectedItem.time;
                selectedLabel = selectedItem.label;
            }
        }
        // The highlight is set only after the final index is known, so the grid opens on the
        // committed choice.
        adapter.selectedPosition = selectedIndex;
        adapter.notifyDataSetChanged();
        AppearanceHelper.applyFontScale(root, 1f);
    }

    private void handleDismiss(DialogInterface dialog) {
        if (shouldNotifyDismiss) {
            // 如果既不是确定同步，也不是取消同步，那么就看做是其他途径dismiss，统一处理
            callback.onDismissed();
        }
    }

    public SyncMsgDialog(@NonNull Activity activity, @NonNull String dialogId, long initialSelectTime, @NonNull SyncCallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        this.dialogId = dialogId;

        userId = CurrentUser.getUserId();
        initialTime = initialSelectTime;

        // buildItems must run before initViews, because initViews reads items.get(1) and searches
        // the list.
        buildItems();
        initViews(activity);
    }

    private static class DateRangeItem {
        private long time; // 起始时间；0 表示全部，-1 表示自定义
        private String label;

        public DateRangeItem(long time, String label) {
            this.time = time;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public long getTime() {
            return time;
        }
    }

    public class DateRangeAdapter extends RecyclerView.Adapter<DateRangeAdapter.ItemViewHolder> {
        /**
         * Highlighted position. It moves on every click, even before a custom date is chosen, and
         * updateSelection pulls it back to selectedIndex.
         */
        private int selectedPosition = 1;

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Transparent rounded cell with a 1 dp border, in the theme colour when selected and in
         * the prompt text colour otherwise.
         */
        private Drawable createStrokeBackground(boolean selected) {
            Resources resources = getContext().getResources();
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(resources.getDimensionPixelSize(R.dimen.dp_8));
            drawable.setColor(resources.getColor(R.color.transparent));
            int borderWidth = resources.getDimensionPixelSize(R.dimen.dp_1);
            int borderColor = resources.getColor(R.color.edit_prompt_text);
            drawable.setStroke(borderWidth, selected ? SettingManager.getInstance(userId).getThemeColor() : borderColor);
            return drawable;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            /**
             * Set in onBindViewHolder, so the click handler knows which entry this recycled view
             * currently shows.
             */
            private int position;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);

                itemView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        // The highlight moves at once. For the custom entry, selectedIndex and
                        // selectedTime change only after a calendar confirm.
                        selectedPosition = ItemViewHolder.this.position;
                        notifyDataSetChanged();

                        if (selectedPosition == -1) {
                            return;
                        }

                        DateRangeItem targetItem = items.get(selectedPosition);
                        // The custom entry needs the conversation's first message time as the
                        // calendar's start; a missing conversation shows an error toast and leaves
                        // the committed selection as it was.
                        if (targetItem.time == -1) {
                            Conversation conversation = ConversationRouter.getInstance(userId).getConversation(dialogId, true);
                            if (conversation == null) {
                                LogUtils.error(logTag, "onNoDoubleClick: error conversation == null, dialogId " + dialogId);
                                PopTipUtils.showToastRes(R.string.group_data_error, true);
                                return;
                            }
                            // This loading dialog is closed either by the calendar's
                            // OnShowListener or in the error branches below.
                            PopTipUtils.showDefaultLoadingDialog();
                            MsgManager imMsgManager = MsgManager.getInstance(userId);
                            imMsgManager.loadFirstMsgTime(conversation, new MsgManager.IdCallback() {
                                @Override
                                public void onId(long maxId) {
                                    // The value is used as a timestamp. A negative value is an
                                    // error and zero means no messages; both close the loader,
                                    // revert the highlight and toast. Only a positive value opens
                                    // the calendar.
                                    if (maxId < 0) {
                                        LogUtils.error(logTag, "OnFetchBeginMsgTime: error time < 0, time " + maxId);
                                        PopTipUtils.dismissCurrentDialog();
                                        updateSelection();
                                        PopTipUtils.showToastRes(R.string.group_data_error, true);
                                    } else if (maxId == 0) {
                                        LogUtils.warn(logTag, "OnFetchBeginMsgTime: warning time == 0, no data");
                                        PopTipUtils.dismissCurrentDialog();
                                        updateSelection();
                                        PopTipUtils.showToastRes(R.string.group_data_error, true);
                                    } else {
                                        showChatCalendar(maxId);
                                    }
                                }
                            });
                        } else {
                            // A preset commits immediately: it hides the custom-date row and
                            // updates every selection field, so a later Sync uses this entry.
                            customDateContainer.setVisibility(View.GONE);
                            customDateSelected = false;
                            selectedTime = targetItem.time;
                            selectedLabel = targetItem.label;
                            selectedIndex = selectedPosition;
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            DateRangeItem item = SyncMsgDialog.this.items.get(position);
            TextView tv = (TextView)holder.itemView;
            tv.setText(item.getLabel());
            // The selected cell uses the theme colour for both text and border; other cells use
            // the secondary title colour.
            if (selectedPosition == position) {
                tv.setTextColor(SettingManager.getInstance(userId).getThemeColor());
                tv.setBackground(createStrokeBackground(true));
            } else {
                tv.setTextColor(getContext().getResources().getColor(R.color.title_font_secondary));
                tv.setBackground(createStrokeBackground(false));
            }
            // notifyDataSetChanged after each click rebinds all holders, keeping this position and
            // the highlight up to date.
            holder.position = position;
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Resources resources = parent.getContext().getResources();
            TextView tv = new TextView(parent.getContext());
            // The sp dimension is read as pixels and applied in px units, so the scaled size from
            // resources is not scaled again.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp_14));
            tv.setGravity(Gravity.CENTER);
            int inset = resources.getDimensionPixelSize(R.dimen.dp_18);
            int verticalPadding = resources.getDimensionPixelSize(R.dimen.dp_8);
            tv.setPadding(inset, verticalPadding, inset, verticalPadding);
            RecyclerView.LayoutParams mp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(mp);
            return new ItemViewHolder(tv);
        }
    }

    /**
     * A null day or date shows an error toast and changes nothing; otherwise only selectedTime and
     * the custom flag change here.
     */
    private void onCalendarConfirmed(CalendarDay day, DateRange range) {
        if (day == null || day.getDate() == null) {
            LogUtils.error(logTag, "ChatCalendarDialog onConfirm error chatCalendar == null || chatCalendar.getMsgBeanForTime() == null");
            PopTipUtils.showToastRes(R.string.group_data_error, true);
            return;
        }

        this.selectedTime = day.getDate().getTimeInMillis();
        customDateSelected = true;
    }

    private String formatCustomDate() {
        java.util.Locale locale = MultiLanguageUtil.resolveLocale();
        // The locale picks the best pattern for the month name, day and weekday skeleton; for
        // English this is roughly "Wed, March 05". The present string is then appended after " -
        // ".
        String dateText = DateFormat.format(DateFormat.getBestDateTimePattern(locale, "MMMMddEEE"), selectedTime).toString();
        return dateText + " - " + getContext().getString(R.string.group_present);
    }

    @Override
    public void dismiss() {
        // The calendar manager exists only after a custom pick, hence the null check before it is
        // destroyed.
        if (chatCalendar != null) {
            chatCalendar.destroy();
        }
        super.dismiss();
    }

    /**
     * onSyncFrom and onSync both fire on Sync, onNotSync fires on Not sync, and onDismissed fires
     * for any other dismissal.
     */
    public interface SyncCallback {
        void onSync(long selectedTime, String dateRangeStr);
        void onNotSync();
        void onDismissed();
        void onSyncFrom(long selectedTime);
    }
}
