/*
 * Lists strings with one checked row, building each row in code as a horizontal layout holding a
 * weighted text view and a 16dp check icon. onBindViewHolder compares each position with
 * selectedPosition to show or hide the icon. A row tap reports its position to the listener before
 * moving the check and rebinding all rows.
 */
package com.im.setting.reminder.ui;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.view.tintview.TintImageView;

import java.util.List;

public class SingleChoiceAdapter extends RecyclerView.Adapter<SingleChoiceAdapter.ChoiceViewHolder> {
    private List<String> items;
    /**
     * Defaults to 0, so the first row is checked until setSelectedPosition is called.
     */
    private int selectedPosition;
    private OnItemSelectedListener listener;

    public SingleChoiceAdapter(List<String> items, OnItemSelectedListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ChoiceViewHolder holder, int position) {
        holder.textView.setText(items.get(position));
        // Stored for the click handler; it stays -1 until the holder is bound.
        holder.position = position;
        if (position == selectedPosition) {
            holder.checkedView.setVisibility(View.VISIBLE);
        } else {
            holder.checkedView.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public ChoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout linearLayout = new LinearLayout(parent.getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setBackgroundResource(R.drawable.group_info_item_bg);
        int paddingLeft = parent.getContext().getResources().getDimensionPixelSize(R.dimen.dp_16);
        int paddingTop = parent.getContext().getResources().getDimensionPixelSize(R.dimen.dp_18);
        linearLayout.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
        linearLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(parent.getContext());
        textView.setTextColor(parent.getContext().getResources().getColor(R.color.title_font_main));
        // getDimensionPixelSize on an sp dimension applies the system font scale, so this text
        // follows the user's font size setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getContext().getResources().getDimensionPixelSize(R.dimen.sp_17));
        // These ids let ChoiceViewHolder find both views with findViewById, as with an inflated
        // layout.
        textView.setId(R.id.tv);
        LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLP.weight = 1;
        linearLayout.addView(textView, textLP);

        TintImageView selectedIv = new TintImageView(parent.getContext());
        selectedIv.setImageResource(R.drawable.language_selected);
        selectedIv.setId(R.id.select_iv);
        LinearLayout.LayoutParams ivLP = new LinearLayout.LayoutParams(parent.getContext().getResources().getDimensionPixelSize(R.dimen.dp_16), parent.getContext().getResources().getDimensionPixelSize(R.dimen.dp_16));
        linearLayout.addView(selectedIv, ivLP);

        return new ChoiceViewHolder(linearLayout);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Does not refresh any rows; callers must notify the adapter for the new check mark to appear.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    class ChoiceViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageView checkedView;
        private int position = -1;

        public ChoiceViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv);
            checkedView = itemView.findViewById(R.id.select_iv);
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // The listener runs before selectedPosition changes, so getSelectedPosition
                    // inside the callback still returns the previous row.
                    if (listener != null) {
                        listener.onItemSelected(position);
                    }
                    // 当前设计，直接在这里处理；也可以通过接口回调在外部实现
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
        }
    }
}
