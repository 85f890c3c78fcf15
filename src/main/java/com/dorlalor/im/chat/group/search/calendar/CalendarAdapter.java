/*
 * Binds CalendarDay cells into item_calendar views and passes taps on to a listener. Each setDays
 * call swaps the whole list and redraws every cell. A selected cell ignores the day's own colour,
 * and a dot marks today's cell.
 */
package com.dorlalor.im.chat.group.search.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlalor.im.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Day cells of one month, seven to a row. The text colour of each cell comes from the day, set by
 * CalendarCallback.setChatCalendarTextColor; a selected day is drawn on the selection background.
 */
public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.DayViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, View view, CalendarDay item);
    }

    private final Context context;
    /**
     * Never null, because setDays turns null into an empty list. The list is held by reference, so
     * changes the caller makes to it appear only after setDays or a notify call.
     */
    private List<CalendarDay> days = new ArrayList<>();
    /**
     * Null until set, and taps do nothing while it is null.
     */
    private OnItemClickListener itemClickListener;

    public CalendarAdapter(Context context) {
        this.context = context;
    }

    public void setDays(List<CalendarDay> days) {
        this.days = days == null ? new ArrayList<>() : days;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @NonNull
    @Override
    public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DayViewHolder(LayoutInflater.from(context).inflate(R.layout.item_calendar, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DayViewHolder holder, int position) {
        CalendarDay day = days.get(position);
        // Only the day of the month is shown, so a cell from the previous month reads, for
        // example, "30".
        holder.dayText.setText(String.valueOf(day.getDate().get(java.util.Calendar.DAY_OF_MONTH)));
        if (day.isSelected()) {
            holder.dayText.setTextColor(context.getResources().getColor(R.color.white));
            holder.contentContainer.setBackgroundResource(R.drawable.bg_calendar_item);
        } else {
            holder.dayText.setTextColor(day.getTextColor());
            // Resource 0 clears the background. A recycled holder may have been drawn as selected
            // before, so this reset is needed.
            holder.contentContainer.setBackgroundResource(0);
        }
        // Reset on every bind for the same reason: holders are recycled.
        holder.dotView.setVisibility(day.isToday() ? View.VISIBLE : View.GONE);
        // The listener is read at tap time. The position comes from getAdapterPosition, which is
        // -1 if the item has been removed, while day is the one captured at bind time.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(holder.getAdapterPosition(), v, day);
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    static class DayViewHolder extends RecyclerView.ViewHolder {
        final TextView dayText;
        final View contentContainer;
        final View dotView;

        DayViewHolder(@NonNull View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.content);
            contentContainer = itemView.findViewById(R.id.content_container);
            dotView = itemView.findViewById(R.id.dot);
        }
    }
}
