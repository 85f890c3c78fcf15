/*
 * Shows a centred dialog where the user picks a mute duration from a three-column grid of five
 * choices: off, three fixed values, and a custom value set with a seek bar. The constructor calls
 * loadOptions, buildView and bindListeners in that order. The options list and selectedIndex must
 * exist before the adapter and custom panel are built, and the views must be inflated before
 * listeners are attached. The adapter, the seek bar and the confirm button all share the options
 * list and selectedIndex: the seek bar writes into the last option, and confirm reports the
 * selected option's value to the listener.
 */
package com.im.setting.reminder.ui;

import android.app.Dialog;
import android.content.Context;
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
import com.im.common.util.ChatViewUtilities;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.util.ArrayList;
import java.util.List;

public class MuteDurationDialog extends Dialog {
    /**
     * Read once when the dialog is created; used only to fetch the theme colour from
     * SettingManager.
     */
    private final long accountId = CurrentUser.getUserId();
    private ViewGroup customContainer;
    private SeekBar customSeekBar;
    private TextView customLabel;
    private RecyclerView optionList;
    /**
     * Order is relied on: index 0 is "off", 1 to 3 are the fixed values, and the last entry is
     * custom. loadOptions, the item click handler and the seek bar all treat the last index as the
     * custom entry.
     */
    private List<MuteOption> options = new ArrayList<>();
    private MuteDurationDialog.MuteDurationListener listener;
    private MuteOptionAdapter adapter;
    private int accentColor;
    /**
     * Index into options of the highlighted choice. The adapter reads it to style items and the
     * confirm button reads it to pick the reported value.
     */
    private int selectedIndex = 0;
    /**
     * The duration passed in by the caller; it decides the initial selection and, for a non-preset
     * value, the seek bar position and label.
     */
    private int initialDuration;

    public MuteDurationDialog(@NonNull Context context, int muteTime, @NonNull MuteDurationDialog.MuteDurationListener listener) {
        super(context);
        this.initialDuration = muteTime;
        this.listener = listener;
        loadOptions(context);
        buildView(context);
        bindListeners();
    }

    /**
     * Builds the five options and maps initialDuration to an index. Zero or negative selects "off"
     * (value -1); exactly 5, 30 or 60 selects that fixed entry; anything else selects custom and
     * stores the value there. Example: 45 gives selectedIndex 4 and a custom value of 45. It also
     * reads accentColor, which buildView and the adapter use, so it must run before them.
     */
    private void loadOptions(Context context) {
        accentColor = SettingManager.getInstance(accountId).getThemeColor();
        options.add(new MuteOption(-1, context.getString(R.string.str_mute_disable)));
        options.add(new MuteOption(5, 5 + context.getResources().getQuantityString(R.plurals.min, 5)));
        options.add(new MuteOption(30, 30 + context.getResources().getQuantityString(R.plurals.min, 30)));
        options.add(new MuteOption(60, 60 + context.getResources().getQuantityString(R.plurals.min, 60)));
        // The custom entry starts at 5. It keeps that value unless a non-preset initialDuration or
        // a seek bar change replaces it.
        options.add(new MuteOption(5, context.getString(R.string.group_custom)));

        if (initialDuration <= 0) {
            selectedIndex = 0;
        } else if (initialDuration == 5) {
            selectedIndex = 1;
        } else if (initialDuration == 30) {
            selectedIndex = 2;
        } else if (initialDuration == 60) {
            selectedIndex = 3;
        } else {
            selectedIndex = options.size() - 1;
            // Storing initialDuration in the custom entry means confirming without touching the
            // seek bar returns the same value.
            options.get(options.size() - 1).seconds = this.initialDuration;
        }
    }

    /**
     * Must run after buildView, because it looks up views in the content view and uses
     * customSeekBar assigned there.
     */
    private void bindListeners() {
        // 取消按钮
        findViewById(com.dorlalor.im.R.id.tv_cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });

        // 确定按钮
        findViewById(R.id.tv_ok).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Dismisses first, then reports options.get(selectedIndex).seconds: -1 for off, 5,
                // 30 or 60 for a fixed entry, or the custom entry's current value.
                dismiss();
                if (listener != null) {
                    listener.onDurationSelected(options.get(selectedIndex).seconds);
                }
            }
        });

        // 滚动条变化监听器
        customSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String text = progress + getContext().getResources()
                .getQuantityString(R.plurals.min, progress);
                customLabel.setText(text);
                MuteOption option = options.get(options.size() - 1);
                option.seconds = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    /**
     * Inflates the layout, sizes the window, styles the seek bar in the theme colour, and sets up
     * the option grid. The seek bar listener is not attached yet, so any setProgress here leaves
     * the label and custom entry to be set explicitly.
     */
    private void buildView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_reminder_set_overdue, null);
        setContentView(view);
        getWindow().setGravity(Gravity.CENTER);
        // Width is 93% of the display width, truncated to int; for example, 1080 px gives 1004 px.
        // Height wraps the content.
        getWindow().setLayout(
        (int)(ChatViewUtilities.getDisplayWidth(getContext()) * 0.93)
        , ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_common);
        // Back press and outside taps do not close the dialog, so only the cancel and confirm
        // buttons dismiss it.
        setCancelable(false);

        optionList = view.findViewById(R.id.rv);
        customContainer = view.findViewById(R.id.vg_custom);
        customSeekBar = view.findViewById(R.id.sb_custom);
        customLabel = view.findViewById(R.id.tv_custom);

        // 创建滑块圆形的Drawable
        GradientDrawable thumbDrawable = new GradientDrawable();
        thumbDrawable.setShape(GradientDrawable.OVAL);
        thumbDrawable.setSize(context.getResources().getDimensionPixelSize(R.dimen.dp_16)
                , context.getResources().getDimensionPixelSize(R.dimen.dp_16));
        thumbDrawable.setColor(accentColor);
        customSeekBar.setThumb(thumbDrawable);

        // 自定义SeekBar进度条
        GradientDrawable progressBackground = new GradientDrawable();
        progressBackground.setShape(GradientDrawable.LINE);
        progressBackground.setStroke(context.getResources().getDimensionPixelSize(R.dimen.dp_2)
                , context.getResources().getColor(R.color.color_day_night_4b_cccccc));
        GradientDrawable progressDrawable = new GradientDrawable();
        progressDrawable.setShape(GradientDrawable.LINE);
        progressDrawable.setStroke(context.getResources().getDimensionPixelSize(R.dimen.dp_2)
                , accentColor);
        // Left gravity with horizontal clipping makes the seek bar's level reveal only the left
        // fraction of the accent line, matching the current progress.
        ClipDrawable clipProgressDrawable = new ClipDrawable(progressDrawable, Gravity.LEFT
        , ClipDrawable.HORIZONTAL);

        // 创建LayerDrawable，包含背景和进度部分
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {
        progressBackground
        , clipProgressDrawable
        });
        // 设置背景和进度部分的显示
        layerDrawable.setId(0, android.R.id.background);
        // These ids let the SeekBar find the track layer and the clipped progress layer inside the
        // LayerDrawable.
        layerDrawable.setId(1, android.R.id.progress);
        customSeekBar.setProgressDrawable(layerDrawable);

        // Shows the seek bar's current progress as a starting label; the custom branch below
        // overwrites it when a custom value was passed in.
        customLabel.setText(customSeekBar.getProgress() + context.getResources()
                .getQuantityString(R.plurals.min, customSeekBar.getProgress()));

        optionList.setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new MuteOptionAdapter();
        optionList.setAdapter(adapter);
        // Every cell gets a left gap. Only positions above 2 get a top gap, which in a
        // three-column grid means the second row (positions 3 and 4).
        optionList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
            @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                Resources resources = parent.getResources();
                outRect.left = resources.getDimensionPixelSize(R.dimen.dp_12);
                if (pos > 2) {
                    outRect.top = resources.getDimensionPixelSize(R.dimen.dp_12);
                }
            }
        });

        // Custom was preselected, so the panel is shown. Because the seek bar listener is not yet
        // attached, setProgress does not update the label, which is set directly from
        // initialDuration.
        if (selectedIndex == options.size() - 1) {
            customContainer.setVisibility(View.VISIBLE);
            customSeekBar.setProgress(initialDuration);
            customLabel.setText(initialDuration + context.getResources().getQuantityString(R.plurals.min, initialDuration) );
        }
    }

    /**
     * Pairs the value reported to the listener with its display label. The value is mutable so the
     * custom entry can follow the seek bar.
     */
    private static class MuteOption {
        private int seconds;
        private String label;

        public MuteOption(int seconds, String label) {
            this.seconds = seconds;
            this.label = label;
        }
    }

    /**
     * Renders each option as a TextView cell and highlights the one at selectedIndex. Clicks
     * change the shared selection and toggle the custom panel.
     */
    public class MuteOptionAdapter extends RecyclerView.Adapter<MuteOptionAdapter.OptionHolder> {
        class OptionHolder extends RecyclerView.ViewHolder {
            /**
             * Written in onBindViewHolder and read by the click handler, so each click acts on the
             * option last bound to this holder.
             */
            private int position;

            public OptionHolder(@NonNull View itemView) {
                super(itemView);
                itemView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        // Updates the shared selection and rebinds every item so the old highlight
                        // clears and the new one appears. The custom panel is visible only when
                        // the last entry is chosen.
                        selectedIndex = position;
                        notifyDataSetChanged();
                        if (position == options.size() - 1) {
                            customContainer.setVisibility(View.VISIBLE);
                        } else {
                            customContainer.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        @NonNull
        @Override
        public MuteOptionAdapter.OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Resources resources = parent.getContext().getResources();
            TextView tv = new TextView(parent.getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX
                    , resources.getDimensionPixelSize(R.dimen.sp_14));
            tv.setGravity(Gravity.CENTER);
            int hpadding = resources.getDimensionPixelSize(R.dimen.dp_18);
            int vpadding = resources.getDimensionPixelSize(R.dimen.dp_8);
            tv.setPadding(hpadding, vpadding, hpadding, vpadding);
            tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new MuteOptionAdapter.OptionHolder(tv);
        }

        @Override
        public void onBindViewHolder(@NonNull MuteOptionAdapter.OptionHolder holder, int pos) {
            MuteOption option = options.get(pos);
            TextView tv = (TextView)holder.itemView;
            tv.setText(option.label);
            // The selected cell gets theme-coloured text and border; other cells get secondary
            // text colour and a gray border.
            if (selectedIndex == pos) {
                tv.setTextColor(accentColor);
                tv.setBackground(buildItemBackground(true));
            } else {
                tv.setTextColor(getContext().getResources().getColor(R.color.title_font_secondary));
                tv.setBackground(buildItemBackground(false));
            }
            holder.position = pos;
        }

        /**
         * Creates a new drawable on each call: a transparent rounded rectangle with a 1dp stroke,
         * in the theme colour when selected and gray otherwise.
         */
        private Drawable buildItemBackground(boolean selected) {
            Resources resources = getContext().getResources();
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(resources.getDimensionPixelSize(R.dimen.dp_8));
            gradientDrawable.setColor(resources.getColor(R.color.transparent));
            int strokeWidth = resources.getDimensionPixelSize(R.dimen.dp_1);
            int grayColor = resources.getColor(R.color.edit_prompt_text);
            gradientDrawable.setStroke(strokeWidth, selected ? accentColor : grayColor);
            return gradientDrawable;
        }

        /**
         * Returns the dialog's shared selectedIndex, the same value the confirm button uses.
         */
        public int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public int getItemCount() {
            return options.size();
        }
    }

    /**
     * Receives the chosen value: -1 for off, otherwise a preset or custom value.
     */
    public interface MuteDurationListener {
        void onDurationSelected(int seconds);
    }
}
