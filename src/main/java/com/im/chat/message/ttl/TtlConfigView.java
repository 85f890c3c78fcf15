/*
 * Picker for a self-destruct time, used as a layout of title, option grid, slider and value text.
 * It offers a four-column grid of six preset durations plus a last "custom" cell, whose marker
 * value is Long.MAX_VALUE seconds. selectedTime and selectedIndex are the shared state: setTime
 * and grid clicks update both, and slider moves replace selectedTime. The MusicProgress slider and
 * the value text appear only while the custom cell is selected; the slider maps its position to
 * seconds, minutes, hours or days. getSetTime reads the result, and onMeasure/onLayout stack the
 * children vertically with fixed dp gaps.
 */
package com.im.chat.message.ttl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.BaseTimeUnit;
import com.im.R;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.ChatTextView;
import com.im.chat.chatwindow.widgets.progress.MusicProgress;

import java.util.ArrayList;
import java.util.List;

public class TtlConfigView extends BaseLayout {

    private final int spanCount = 4;
    private ChatTextView titleView;
    private RecyclerView timeList;
    private MusicProgress progressBar;

    private ChatTextView timeText;

    /**
     * Order matters: every entry but the last is a preset matched by value, and the last index is
     * treated as custom by isCustomIndex, indexOfTime and isCustomTime.
     */
    private List<Pair2<Long, BaseTimeUnit>> timeOptions = new ArrayList<Pair2<Long, BaseTimeUnit>>() {{
        add(Pair2.of(10L, BaseTimeUnit.SECONDS));
        add(Pair2.of(30L, BaseTimeUnit.SECONDS));
        add(Pair2.of(1L, BaseTimeUnit.MINUTES));
        add(Pair2.of(1L, BaseTimeUnit.HOURS));
        add(Pair2.of(1L, BaseTimeUnit.DAYS));
        add(Pair2.of(1L, BaseTimeUnit.WEEKS));
        add(Pair2.of(Long.MAX_VALUE, BaseTimeUnit.SECONDS));
    }};

    /**
     * Compares only against the presets, skipping the last entry. Any unmatched time, such as 5
     * minutes or the Long.MAX_VALUE marker, maps to the custom index 6; null maps to 0.
     */
    private int indexOfTime(Pair2<Long, BaseTimeUnit> time) {
        if (time == null) {
            return 0;
        }
        for (int i = 0; i < timeOptions.size() - 1; i++) {
            Pair2<Long, BaseTimeUnit> source = timeOptions.get(i);
            if (source.first.equals(time.first) && source.second == time.second) {
                return i;
            }
        }
        return timeOptions.size() - 1;
    }

    private Pair2<Long, BaseTimeUnit> selectedTime;
    private int selectedIndex;

    public TtlConfigView(Context context, Pair2<Long, BaseTimeUnit> setTime) {
        super(context);
        initViews(context);
        // setTime needs progressBar and timeText, so it must run after initViews.
        this.setTime(setTime);
    }

    private void initViews(Context context) {
        titleView = new ChatTextView(context, R.style.title_font_prompt_13);
        titleView.setText(R.string.self_destruct_time);
        addView(titleView);

        timeList = new RecyclerView(context);
        timeList.setLayoutManager(new GridLayoutManager(context, spanCount));
        timeList.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        timeList.setAdapter(new TtlTimeAdapter(timeOptions) {

            @Override
            protected int getSelectedIndex() {
                return selectedIndex;
            }

            @Override
            protected void onItemClick(TtlConfigTimeItemView itemView, int position) {
                // Re-tapping the selected cell is a no-op.
                if (selectedIndex == position) {
                    return;
                }
                // Requests a rebind of the old cell. The clicked view is marked selected directly,
                // and selectedIndex is updated before the next layout pass performs the rebind.
                notifyItemChanged(selectedIndex);
                selectedIndex = position;
                itemView.setIsSelect(true);

                boolean customTtl = isCustomIndex(position);
                // For the custom cell this is the Long.MAX_VALUE marker, so the text shows the
                // fallback "10" until the slider moves.
                selectedTime = timeOptions.get(position);

                if (customTtl) {
                    progressBar.setProgress(selectedTime);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }

                if (customTtl) {
                    timeText.setVisibility(View.VISIBLE);
                    setTimeText(selectedTime);
                } else {
                    timeText.setVisibility(View.GONE);
                }
            }
        });

        timeList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (parent.getLayoutManager() == null) {
                    return;
                }
                int position = parent.getLayoutManager().getPosition(view);
                if (position == -1) {
                    return;
                }
                // x & 3 equals x % 4 only because spanCount is 4. Every column but the first gets
                // a dp_8 left gap; e.g. position 5 gives 5 & 3 = 1, so it gets the gap. This must
                // change if spanCount does.
                if ((position & 3) != 0) {
                    outRect.left += getDimenPx(R.dimen.dp_8);
                }
                // Rows after the first get a dp_8 top gap.
                if (position > spanCount - 1) {
                    outRect.top += getDimenPx(R.dimen.dp_8);
                }
            }
        });

        addView(timeList);

        progressBar = new MusicProgress(context);
        // 147 = 58 + 59 + 23 + 7, so the slider ends at 7 days under setByProgress's mapping.
        progressBar.setDuration(147L);
        progressBar.setOnProgressListener(this::onProgressChanged);
        addView(progressBar);

        timeText = new ChatTextView(context, R.style.title_font_secondary_13);
        timeText.setGravity(Gravity.CENTER);
        // selectedTime is still null here, so the text starts with the fallback string; the
        // constructor's setTime then replaces it.
        setTimeText(selectedTime);
        addView(timeText);
    }

    private boolean isCustomIndex(int position) {
        return position == (timeOptions.size() - 1);
    }

    /**
     * Null counts as not custom. Any non-null value missing from the six presets, including the
     * Long.MAX_VALUE marker, counts as custom.
     */
    private boolean isCustomTime(Pair2<Long, BaseTimeUnit> time) {
        if (time == null) {
            return false;
        }
        for (int i = 0; i < timeOptions.size() - 1; i++) {
            Pair2<Long, BaseTimeUnit> source = timeOptions.get(i);
            if (source.first.equals(time.first) && source.second == time.second) {
                return false;
            }
        }
        return true;
    }

    private void onProgressChanged(float progress) {
        setByProgress(progress);
    }

    // Steps map to 1-59 seconds, 1-59 minutes, 1-23 hours, then days.
    @SuppressLint("SetTextI18n")
    private void setByProgress(float progress) {
        // The fraction is truncated to a whole step. For progress 0.5: 147 × 0.5 = 73.5, truncated
        // to 73; 73 > 58 and 73 ≤ 117, so the result is 73 − 58 = 15 minutes. Step 118 gives 1
        // hour and step 141 gives 1 day.
        long time = (long) (progressBar.getDuration() * progress);
        if (time <= 58) {
            selectedTime = Pair2.of(time + 1, BaseTimeUnit.SECONDS);
        } else if (time <= 58 + 59) {
            selectedTime = Pair2.of(time - 58, BaseTimeUnit.MINUTES);
        } else if (time <= 58 + 59 + 23) {
            selectedTime = Pair2.of(time - 58 - 59, BaseTimeUnit.HOURS);
        } else {
            selectedTime = Pair2.of(time - 58 - 59 - 23, BaseTimeUnit.DAYS);
        }
        setTimeText(selectedTime);
        timeText.setVisibility(View.VISIBLE);
        timeText.requestLayout();
    }


    private void setTimeText(Pair2<Long, BaseTimeUnit> time) {
        // Guards calls made before timeText is created.
        if (timeText == null) {
            return;
        }
        // Null and the Long.MAX_VALUE marker both show "10" followed by the base_time_s string.
        // Other values show the number joined to the unit's toString().
        if (time == null || time.first == Long.MAX_VALUE) {
            timeText.setText("10" + getContext().getString(R.string.base_time_s));
        } else {
            timeText.setText(time.first + time.second.toString());
        }
        timeText.requestLayout();
    }

    public void setTime(Pair2<Long, BaseTimeUnit> time) {
        if (time == null) {
            // Null falls back to the first preset, so selectedTime is non-null after this.
            time = timeOptions.get(0);
        }
        selectedTime = time;
        selectedIndex = indexOfTime(selectedTime);
        boolean isSelect = isCustomTime(selectedTime);
        int visible = isSelect ? View.VISIBLE : View.GONE;
        // The slider position is set even for presets, where it stays hidden, so it reflects the
        // time if the custom cell is chosen later.
        progressBar.setProgress(time);
        progressBar.setVisibility(visible);
        setTimeText(time);
        timeText.setVisibility(visible);
    }

    public Pair2<Long, BaseTimeUnit> getSetTime() {
        // Falls back to the preset at selectedIndex if selectedTime is null. If the custom cell
        // was tapped without moving the slider, this returns the Long.MAX_VALUE marker.
        return selectedTime != null ? selectedTime : timeOptions.get(selectedIndex);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = getMeasureSize(widthMeasureSpec);
        final int sameWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        final int lessHeightSpec = MeasureSpec.makeMeasureSpec(getMeasureSize(heightMeasureSpec), MeasureSpec.AT_MOST);
        // The dp_24 top margin and the dp_8 gap above the grid, both always counted, mirroring
        // onLayout.
        int height = ApplicationUtil.getDimensionInt(R.dimen.dp_24) + ApplicationUtil.getDimensionInt(R.dimen.dp_8);
        if (titleView != null && titleView.getVisibility() != GONE) {
            titleView.measure(sameWidthSpec, lessHeightSpec);
            height += titleView.getMeasuredHeight();
        }
        if (timeList != null && timeList.getVisibility() != GONE) {
            timeList.measure(sameWidthSpec, lessHeightSpec);
            height += timeList.getMeasuredHeight();
        }
        if (progressBar != null && progressBar.getVisibility() != GONE) {
            // The slider is dp_8 narrower on each side and exactly dp_16 tall; onLayout centres it
            // horizontally.
            int progressBarWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width - getDimenPx(R.dimen.dp_8) * 2, MeasureSpec.EXACTLY);
            int progressBarHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getDimenPx(R.dimen.dp_16), MeasureSpec.EXACTLY);
            progressBar.measure(progressBarWidthMeasureSpec, progressBarHeightMeasureSpec);
            // The dp_24 gap above the slider counts only while it is visible, as in onLayout.
            height += progressBar.getMeasuredHeight() + ApplicationUtil.getDimensionInt(R.dimen.dp_24);
        }
        if (timeText != null && timeText.getVisibility() != GONE) {
            timeText.measure(sameWidthSpec, lessHeightSpec);
            height += timeText.getMeasuredHeight() + ApplicationUtil.getDimensionInt(R.dimen.dp_8);
        }
        setMeasuredSizeFromSpecs(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = getMeasuredWidth();

        // Each top offset here must match the sum in onMeasure, or children overflow or leave
        // blank space.
        int top = ApplicationUtil.getDimensionInt(R.dimen.dp_24);
        if (titleView != null && titleView.getVisibility() != GONE) {
            int left = 0;
            titleView.layout(left, top, left + titleView.getMeasuredWidth(), top + titleView.getMeasuredHeight());
            top += titleView.getMeasuredHeight();
        }

        top += ApplicationUtil.getDimensionInt(R.dimen.dp_8);
        if (timeList != null && timeList.getVisibility() != GONE) {
            int left = 0;
            timeList.layout(left, top, left + timeList.getMeasuredWidth(), top + timeList.getMeasuredHeight());
            top += timeList.getMeasuredHeight();
        }
        if (progressBar != null && progressBar.getVisibility() != GONE) {
            top += ApplicationUtil.getDimensionInt(R.dimen.dp_24);
            int left = (width - progressBar.getMeasuredWidth()) / 2;
            progressBar.layout(left, top, left + progressBar.getMeasuredWidth(), top + progressBar.getMeasuredHeight());
            top += progressBar.getMeasuredHeight();
        }
        if (timeText != null && timeText.getVisibility() != GONE) {
            top += ApplicationUtil.getDimensionInt(R.dimen.dp_8);
            int left = 0;
            // Laid out at full width, so the text is centred by its CENTER gravity.
            timeText.layout(left, top, left + timeText.getMeasuredWidth(), top + timeText.getMeasuredHeight());
        }
    }
}
