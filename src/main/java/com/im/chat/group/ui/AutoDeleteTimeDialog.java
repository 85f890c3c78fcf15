/*
 * Lets a user pick how long group messages last before automatic deletion, either from six preset
 * durations or from a custom value set on a seek bar. The constructor fills the option list and
 * picks the starting selection, then builds the views from that state, then attaches listeners.
 * That order matters because each step reads fields the step before it sets. The grid adapter and
 * the seek bar both write into the shared options list and selectedIndex, and the OK button reads
 * the chosen option's seconds from there. A confirmed flag decides whether closing the dialog also
 * reports a cancel.
 */
package com.im.chat.group.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.util.GroupUtils;
import com.im.common.util.ChatViewUtilities;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 群设置里的消息自动删除
 */

public class AutoDeleteTimeDialog extends Dialog {

    /**
     * Seconds the dialog opens with; initOptions replaces a zero with 10, so the 10-second preset
     * is highlighted when nothing was set before.
     */
    private int initialSeconds;

    // 第一个分段斜率为1（0-59s）
    // 第二个分段斜率为1/60，阶段1结束点为59+59=118，阶段2的结束点为118+23=141
    private final int maxProgress = 148;
    /**
     * Read once when the dialog is created and used only to look up that user's theme color.
     */
    private final long userId = CurrentUser.getUserId();
    /**
     * Seven entries in display order. The last one is the custom entry, whose seconds change as
     * the seek bar moves; it must stay last because several places find it through options.size()
     * - 1.
     */
    private List<AutoDeleteOption> options = new ArrayList<>();
    private RecyclerView optionList;
    private SeekBar customSeekBar;
    private AutoDeleteOptionAdapter optionAdapter;
    private ViewGroup customContainer;
    private TextView customLabel;
    /**
     * Index into options of the highlighted entry; index 6 is the custom entry.
     */
    private int selectedIndex = 0;

    private OnAutoDeleteTimeListener listener;
    private int themeColor;
    /**
     * Both buttons set this before dismissing, so the dismiss listener does not report a second
     * cancel.
     */
    private boolean confirmed;

    /**
     * Callers pass the current duration in seconds; a value of 0 is shown as 10 seconds.
     */
    public AutoDeleteTimeDialog(@NonNull Context context, int currentSeconds, @NonNull OnAutoDeleteTimeListener listener) {
        super(context);
        this.initialSeconds = currentSeconds;
        this.listener = listener;

        // Must run first, because setupViews reads themeColor, selectedIndex and the custom
        // entry's seconds, which are all set here.
        initOptions(context);
        setupViews(context);

        // Listeners are attached after setupViews so findViewById can reach the buttons in the
        // inflated content and customSeekBar is already assigned. As a result, the progress values
        // set during setup do not fire onProgressChanged.
        bindListeners();
    }

    private void initOptions(Context context) {
        themeColor = SettingManager.getInstance(userId).getThemeColor();
        Resources resources = context.getResources();

        options.add(new AutoDeleteOption(10, "10" + resources.getString(R.string.common_time_unit_second)));
        options.add(new AutoDeleteOption(30, "30" + resources.getString(R.string.common_time_unit_second)));
        options.add(new AutoDeleteOption(60, "1" + resources.getQuantityString(R.plurals.min, 1)));
        options.add(new AutoDeleteOption(60 * 60, "1 " + resources.getString(R.string.hour)));
        options.add(new AutoDeleteOption(60 * 60 * 24, "1 " + resources.getString(R.string.day)));
        options.add(new AutoDeleteOption(60 * 60 * 24 * 7, "1 " + resources.getQuantityString(R.plurals.week, 1)));
        // The custom entry starts at 10 seconds and keeps another value only when the starting
        // value or the seek bar sets one.
        options.add(new AutoDeleteOption(10, resources.getString(R.string.group_custom)));
        if (initialSeconds == 0) {
            initialSeconds = 10;
        }
        // Only an exact preset value selects a preset. Any other value, such as 90 or 7200,
        // selects the custom entry and is stored in it, so a custom duration shows up again when
        // the dialog is reopened.
        switch (initialSeconds) {
            case 10:
                selectedIndex = 0;
                break;
            case 30:
                selectedIndex = 1;
                break;
            case 60:
                selectedIndex = 2;
                break;
            case 60 * 60:
                selectedIndex = 3;
                break;
            case 60 * 60 * 24:
                selectedIndex = 4;
                break;
            case 60 * 60 * 24 * 7:
                selectedIndex = 5;
                break;
            default:
                selectedIndex = 6;
                options.get(selectedIndex).seconds = initialSeconds;
        }
    }

    private void bindListeners() {
        // Fires on every dismissal, including a back press, but reports onCancel only when neither
        // button was used.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!confirmed && listener != null) {
                    listener.onCancel();
                }
            }
        });
        findViewById(com.dorlalor.im.R.id.tv_cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Marking the dialog as confirmed keeps the dismiss listener silent, so this click
                // delivers onCancel exactly once.
                confirmed = true;
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                confirmed = true;
                dismiss();
                if (listener != null) {
                    // The seconds are read at click time, so for the custom entry this is the
                    // latest seek bar value; for example, progress 64 gives 300.
                    listener.onSelected(options.get(selectedIndex).seconds);
                }
            }
        });
        customSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every move rewrites the custom entry, whichever option is highlighted, so
                // choosing custom later shows the bar's current value.
                options.get(options.size() - 1).seconds = progressToSeconds(progress);
                customLabel.setText(GroupUtils.formatDuration(options.get(options.size() - 1).seconds));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setupViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.dialog_group_set_auto_delete_time, null);
        setContentView(rootView);
        getWindow().setGravity(Gravity.CENTER);
        // The dialog is 93% of the display width, and its height follows the content.
        getWindow().setLayout((int) (ChatViewUtilities.getDisplayWidth(getContext()) * 0.93), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_common);

        optionList = rootView.findViewById(R.id.rv);
        customContainer = rootView.findViewById(R.id.vg_custom);
        customSeekBar = rootView.findViewById(R.id.sb_custom);
        customLabel = rootView.findViewById(R.id.tv_custom);

        // 设置滑块drawable，使用当前主题色，大小为dp_16
        GradientDrawable thumbDrawable = new GradientDrawable();
        thumbDrawable.setShape(GradientDrawable.OVAL);
        int size = context.getResources().getDimensionPixelSize(R.dimen.dp_16);
        thumbDrawable.setSize(size, size);
        thumbDrawable.setColor(themeColor);
        customSeekBar.setThumb(thumbDrawable);
        // 轨道背景（未选中部分）
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.LINE);
        backgroundDrawable.setStroke(context.getResources().getDimensionPixelSize(R.dimen.dp_2), context.getResources().getColor(R.color.color_day_night_4b_cccccc));

        // 选中部分drawable
        GradientDrawable progressDrawable = new GradientDrawable();
        progressDrawable.setShape(GradientDrawable.LINE);
        progressDrawable.setStroke(context.getResources().getDimensionPixelSize(R.dimen.dp_2), themeColor);
        // ClipDrawable shows only a left-anchored share of the colored line, in proportion to its
        // level, which SeekBar sets from progress.
        ClipDrawable clipDrawable = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        // 组合背景层和进度层
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backgroundDrawable, clipDrawable});
        // These ids tell SeekBar which layer is the track and which is the progress layer it
        // should clip.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        // 应用到滑块
        customSeekBar.setProgressDrawable(layerDrawable);

        customSeekBar.setMax(maxProgress);
        // When a preset is selected, the custom entry still holds 10 seconds, so the bar starts at
        // progress 10.
        customSeekBar.setProgress(secondsToProgress(options.get(options.size() - 1).seconds));
        optionList.setLayoutManager(new GridLayoutManager(context, 3));
        optionAdapter = new AutoDeleteOptionAdapter();
        optionList.setAdapter(optionAdapter);
        // Every cell gets a 12dp left gap. With three columns, positions 3 to 6 fall on the second
        // and third rows and also get a 12dp top gap.
        optionList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                Resources resources = parent.getResources();
                outRect.left = resources.getDimensionPixelSize(R.dimen.dp_12);
                if (pos > 2) {
                    outRect.top = resources.getDimensionPixelSize(R.dimen.dp_12);
                }
            }
        });

        // The label is set here directly because the seek bar listener is not attached yet; for
        // example, 7200 seconds puts the bar at 120.
        if (selectedIndex == 6) {
            customContainer.setVisibility(View.VISIBLE);
            customSeekBar.setProgress(secondsToProgress(initialSeconds));
            customLabel.setText(GroupUtils.formatDuration(initialSeconds));
        }
    }

    /**
     * Maps a duration to a bar position by its largest whole unit and drops any remainder. For
     * example, 300 s gives 59 + 5 = 64, 7200 s gives 118 + 2 = 120, and 172800 s gives 141 + 2 =
     * 143. A value of 90 s gives 60, which progressToSeconds turns back into 60 s.
     */
    private int secondsToProgress(int seconds) {
        if (seconds == 604800) {
            return 148;
        } else {
            int days = seconds / 86400;
            if (days > 0) {
                return 118 + 23 + days;
            } else {
                int hours = seconds / 3600;
                if (hours > 0) {
                    return 118 + hours;
                } else {
                    int minutes = seconds / 60;
                    if (minutes > 0) {
                        return 59 + minutes;
                    } else {
                        return seconds;
                    }
                }
            }
        }
    }

    /**
     * Reverses secondsToProgress across the 0..148 bar: 0..59 are seconds, 60..118 are 1..59
     * minutes, 119..141 are 1..23 hours, and 142..148 are 1..7 days. For example, progress 120
     * gives (120 - 118) * 3600 = 7200.
     */
    private int progressToSeconds(int progress) {
        if (progress < 60) {
            return progress; // 直接返回秒
        } else if (progress <= 118) { // 59 + 59 = 118
            // 将两个分段合并，统一减去第一个分段的长度
            // 假设合并后的progress如下：
            // 60-118对应分钟：60=59+1→1分钟，118=59+59→59分钟
            return (progress - 59) * 60; // 59 + (x) 转换为分钟
        } else if (progress <= 141) { // 118 + 23 = 141
            // 小时阶段：118=59+59 →59+59=118（合并后），118+1→1小时，141=118+23→23小时
            return (progress - 59 - 59) * 3600; // 59 + 59 + (x) 转换为小时
        } else if (progress <= 148) { // 141 + 7 = 148
            // 天数阶段：141=59+59+23 →59+59+23=141（合并后），141+1→1天，148=141+7→7天
            return (progress - 59 - 59 - 23) * 86400; // 59 + 59 + 23 + (x) 转换为天
        } else {
            return 604800; // 上限7天
        }
    }

    /**
     * Holds a duration in seconds with its display text; seconds is not final because the custom
     * entry is rewritten in place.
     */
    private static class AutoDeleteOption {
        private int seconds;
        private String label;

        public AutoDeleteOption(int seconds, String label) {
            this.seconds = seconds;
            this.label = label;
        }
    }

    /**
     * Shows the options as a three-column grid of text cells, and moves the highlight on click by
     * writing into the dialog's selectedIndex.
     */
    public class AutoDeleteOptionAdapter extends RecyclerView.Adapter<AutoDeleteOptionAdapter.AutoDeleteOptionViewHolder> {
        public int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

        @Override
        public void onBindViewHolder(@NonNull AutoDeleteOptionViewHolder holder, int position) {
            AutoDeleteOption option = options.get(position);
            TextView tv = (TextView) holder.itemView;
            tv.setText(option.label);
            // 根据选中状态设置颜色和背景
            if (selectedIndex == position) {
                tv.setTextColor(themeColor);
                tv.setBackground(createItemBackground(true));
            } else {
                tv.setTextColor(getContext().getResources().getColor(R.color.title_font_secondary));
                tv.setBackground(createItemBackground(false));
            }
            // Stored so the click listener, which is created once per holder, knows which option
            // the recycled view is showing now.
            holder.position = position;
        }

        @NonNull
        @Override
        public AutoDeleteOptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Resources resources = parent.getContext().getResources();
            // Cells are plain TextViews built in code, which is why onBindViewHolder can cast
            // itemView directly.
            TextView tv = new TextView(parent.getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp_14));
            tv.setGravity(Gravity.CENTER);
            int paddingH = resources.getDimensionPixelSize(R.dimen.dp_18);
            int paddingV = resources.getDimensionPixelSize(R.dimen.dp_8);
            tv.setPadding(paddingH, paddingV, paddingH, paddingV);
            ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(params);
            return new AutoDeleteOptionViewHolder(tv);
        }


        /**
         * 创建选项背景Drawable（主题色框/灰色框）
         */
        private Drawable createItemBackground(boolean isSelected) {
            // Builds a transparent rectangle with 8dp rounded corners and a 1dp outline, in the
            // theme color when selected and grey otherwise.
            Resources resources = getContext().getResources();
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(resources.getDimensionPixelSize(R.dimen.dp_8));
            drawable.setColor(resources.getColor(R.color.transparent));
            int stokeSize = resources.getDimensionPixelSize(R.dimen.dp_1);
            int disableColor = resources.getColor(R.color.edit_prompt_text);
            drawable.setStroke(stokeSize, isSelected ? themeColor : disableColor);
            return drawable;
        }

        class AutoDeleteOptionViewHolder extends RecyclerView.ViewHolder {
            private int position;

            public AutoDeleteOptionViewHolder(@NonNull View itemView) {
                super(itemView);
                itemView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        selectedIndex = position;
                        // Rebinding every cell clears the old highlight and draws the new one.
                        notifyDataSetChanged();
                        // Only the custom entry shows the seek bar area; picking any preset hides
                        // it again.
                        if (position == options.size() - 1) {
                            customContainer.setVisibility(View.VISIBLE);
                            // The label is refreshed from the custom entry, which the bar keeps
                            // updated even while a preset was selected.
                            customLabel.setText(GroupUtils.formatDuration(options.get(position).seconds));
                        } else {
                            customContainer.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Reports the result: onSelected receives the chosen entry's seconds, and onCancel is called
     * when the dialog closes without OK.
     */
    public interface OnAutoDeleteTimeListener {
        void onSelected(int seconds);

        void onCancel();
    }
}
