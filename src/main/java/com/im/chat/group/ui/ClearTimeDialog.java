/*
 * Shows a list dialog of message-cleanup periods and reports the chosen one in milliseconds. The
 * list, its rounded white background, its divider lines and the window size are all built in code
 * rather than from a layout. Tapping a row dismisses the dialog and passes that row's value to the
 * listener, where 0 stands for the never option.
 */
package com.im.chat.group.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.BaseDialog;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.util.ChatViewUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 群设置里的消息清理
 */

public class ClearTimeDialog extends BaseDialog {
    private OnClearTimeSelectedListener listener;
    /**
     * Pairs of a period in milliseconds and its label, in display order; both the adapter and the
     * click handler read them by position.
     */
    private List<Pair<Long, String>> timeOptions = new ArrayList<>();

    public ClearTimeDialog(@NonNull Context context, @NonNull OnClearTimeSelectedListener listener) {
        super(context);
        this.listener = listener;
        // Runs after the listener is stored, then fills the options and builds the content view.
        initLifecycle();
    }

    private void initLifecycle() {
        populateOptions();
        RecyclerView rv = new RecyclerView(getContext());
        Resources resources = getContext().getResources();
        int padding = resources.getDimensionPixelSize(R.dimen.dp_16);
        rv.setPadding(padding, padding, padding, padding);
        // RoundRectShape takes an x and a y radius for each of the four corners, so eight equal
        // values round every corner by 16dp.
        float[] radius = new float[8];
        int radiusSize = getContext().getResources().getDimensionPixelSize(R.dimen.dp_16);
        for (int i = 0; i < 8; i++) {
            radius[i] = radiusSize;
        }
        RoundRectShape rr = new RoundRectShape(radius, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(getContext().getResources().getColor(R.color.white));
        rv.setBackground(drawable);
        rv.setAdapter(new ClearTimeAdapter());
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Reserves 1dp below every row and paints that gap grey, which draws a divider between
        // rows.
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pixelSize = view.getResources().getDimensionPixelSize(R.dimen.dp_1);
                outRect.bottom = pixelSize;
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);
                int pixelSize = parent.getResources().getDimensionPixelSize(R.dimen.dp_1);
                Paint paint = new Paint();
                paint.setColor(parent.getResources().getColor(R.color.gray_line2));
                // Stops one short of the child count, so no line is drawn under the last visible
                // row.
                for (int i = 0; i < parent.getChildCount() - 1; i++) {
                    View childAt = parent.getChildAt(i);
                    int left = childAt.getLeft();
                    int right = childAt.getRight();
                    int bottom = childAt.getBottom();
                    c.drawRect(left, bottom, right, bottom + pixelSize, paint);
                }
            }
        });

        setContentView(rv);
        getWindow().setLayout((int) (ChatViewUtilities.getDisplayWidth(getContext()) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same rounded drawable is reused as the window background, so the window's corners
        // match the list.
        getWindow().setBackgroundDrawable(drawable);
        // Tapping outside closes the dialog without calling the listener, which is only called
        // from a row click.
        setCanceledOnTouchOutside(true);
    }

    // 填充选项
    private void populateOptions() {
        // 24 * 60 * 60 * 1000L is 86,400,000 ms for one day. The L makes the product a long, which
        // matters for the 30-day entry: 2,592,000,000 is above the int range.
        timeOptions.add(new Pair<>(24 * 60 * 60 * 1000L, "1 " + getContext().getString(R.string.day)));
        timeOptions.add(new Pair<>(7 * 24 * 60 * 60 * 1000L, getContext().getString(R.string.group_one_week)));
        timeOptions.add(new Pair<>(30 * 24 * 60 * 60 * 1000L, getContext().getString(R.string.group_one_month)));
        // 0 marks the never option and is passed to the listener like any other value.
        timeOptions.add(new Pair<>(0L, getContext().getString(R.string.group_permission_clear_never)));
    }

    // 时间选择回调接口
    public interface OnClearTimeSelectedListener {
        void onTimeSelected(long time);
    }

    // 适配器
    public class ClearTimeAdapter extends RecyclerView.Adapter<ClearTimeAdapter.ClearTimeViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull ClearTimeViewHolder holder, int position) {
            TextView tv = (TextView) holder.itemView;
            tv.setText(timeOptions.get(position).second);
            // Stored so the holder's single click listener reports the option its view is
            // currently showing.
            holder.position = position;
        }

        @NonNull
        @Override
        public ClearTimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Resources resources = parent.getContext().getResources();
            //初始化view
            TextView tv = new TextView(parent.getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp_17));
            tv.setTextColor(resources.getColor(R.color.title_font_main));
            int padding = resources.getDimensionPixelSize(R.dimen.dp_16);
            tv.setPadding(padding, padding, padding, padding);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(params);
            return new ClearTimeViewHolder(tv);
        }

        @Override
        public int getItemCount() {
            return timeOptions.size();
        }

        class ClearTimeViewHolder extends RecyclerView.ViewHolder {
            private int position;

            public ClearTimeViewHolder(@NonNull View itemView) {
                super(itemView);
                itemView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        // 销毁对话框
                        dismiss();
                        listener.onTimeSelected(timeOptions.get(position).first);
                    }
                });
            }
        }
    }
}
