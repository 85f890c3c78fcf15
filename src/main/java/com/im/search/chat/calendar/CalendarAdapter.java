/*
 * Binds a list of CalendarDay values to day cells laid out seven per row, and paints each cell
 * from the day's label, today flag, selection state and colors. The row edge comes from the
 * adapter position alone, so the list has to start at the first column of a row. Taps go to a
 * single optional listener. A new list comes in through submitList, which either swaps the list
 * and redraws every cell or, while layoutPending is set, posts itself again on the main handler.
 */
package com.im.search.chat.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.view.tintview.TintConstraintLayout;
import com.im.common.widget.CircleView;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.manager.SettingManager;

import java.util.List;

public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.DayViewHolder> {
    private final Context context;
    /**
     * Null until the first submitList, and getItemCount reports zero until then.
     */
    private List<CalendarDay> items;
    /**
     * Optional and may stay null, in which case taps are dropped.
     */
    private OnItemClickListener itemClickListener;

    // Set while an item is being bound; cleared once that item is bound
    private boolean layoutPending;

    /**
     * Holds the six child views of one item_calendar cell, looked up once per inflated view so
     * that rebinding a recycled holder does no lookups.
     */
    static class DayViewHolder extends RecyclerView.ViewHolder {
        private final TextView dayText;
        private final CircleView dotView;
        private final View contentContainer;
        private final TintConstraintLayout rootContainer;
        /**
         * The left and right halves behind the cell carry a selected range's band color, and every
         * bind sets both of them.
         */
        private final View leftBackground;
        private final View rightBackground;

        DayViewHolder(@NonNull View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.content);
            dotView = itemView.findViewById(R.id.dot);
            contentContainer = itemView.findViewById(R.id.content_container);
            rootContainer = itemView.findViewById(R.id.root_container);
            leftBackground = itemView.findViewById(R.id.background_left);
            rightBackground = itemView.findViewById(R.id.background_right);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View itemView, CalendarDay calendar);
    }

    CalendarAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does nothing when no listener is set, so taps made before setOnItemClickListener are lost.
     */
    private void notifyItemClicked(int position, CalendarDay calendar, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position, view, calendar);
        }
    }

    /**
     * Runs from the delayed main-handler post and goes back through submitList, so layoutPending
     * is checked again, and a bind still in progress leads to yet another delayed retry.
     */
    private void submitListDeferred(List data) {
        submitList(data);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DayViewHolder holder, int position) {
        layoutPending = true;
        // A cell is the first of its row when position is a multiple of 7 and the last when
        // position + 1 is, so position 14 is a row head and position 13 is a row tail.
        boolean isHeadInGroup = position % 7 == 0;
        boolean isTailInGroup = (position + 1) % 7 == 0;

        CalendarDay calendar = items.get(position);
        holder.dayText.setText(calendar.getLabel());
        AppearanceHelper.setTextScale(holder.dayText, 1.0f);
        // The dot appears only on today; it is white when today is also selected and takes the
        // current user's theme color otherwise.
        if (calendar.isToday()) {
            holder.dotView.setVisibility(View.VISIBLE);
            if (calendar.isSelected()) {
                holder.dotView.setColor(ContextCompat.getColor(context, android.R.color.white));
            } else {
                holder.dotView.setColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
            }
        } else {
            holder.dotView.setVisibility(View.GONE);
        }
        if (calendar.isSelected()) {
            holder.dayText.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.contentContainer.setBackgroundResource(R.drawable.bg_calendar_item);

            holder.leftBackground.setBackgroundColor(calendar.getRangeColor());
            // The right band is cleared at a row tail so the range fill ends at the row's right
            // edge, while the left band keeps the range color.
            holder.rightBackground.setBackgroundColor(isTailInGroup ? 0 : calendar.getRangeColor());
            // The root drawable and tint flag are reset because an earlier unselected bind may
            // have put an edge drawable on this reused holder.
            holder.rootContainer.setBackgroundResource(0);
            holder.rootContainer.setTintAlpha(false);
        } else {
            // Unselected cells with a background color use edge drawables at the start or end of a
            // row. Other cells use a flat color. Half backgrounds are cleared so a
            // reused holder shows no stale band.
            holder.leftBackground.setBackgroundColor(0);
            holder.rightBackground.setBackgroundColor(0);
            // Edge drawables are used only when the day has a nonzero background color; a zero
            // color falls through to the last branch, which sets color 0 on the root.
            if (isHeadInGroup && calendar.getBackgroundColor() != 0) {
                holder.rootContainer.setTintAlpha(true);
                holder.rootContainer.setBackgroundResource(R.drawable.bg_calendar_left);
            } else if (isTailInGroup && calendar.getBackgroundColor() != 0) {
                holder.rootContainer.setTintAlpha(true);
                holder.rootContainer.setBackgroundResource(R.drawable.bg_calendar_right);
            } else {
                holder.rootContainer.setTintAlpha(false);
                holder.rootContainer.setBackgroundColor(calendar.getBackgroundColor());
            }
            holder.dayText.setTextColor(calendar.getLabelColor());
            holder.contentContainer.setBackgroundResource(0);
        }
        // The lambda captures this bind's position and day, so the listener gets them as they were
        // when the cell was bound.
        holder.itemView.setOnClickListener((v) -> {
            notifyItemClicked(position, calendar, v);
        });
        layoutPending = false;
    }


    @NonNull
    @Override
    public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DayViewHolder(LayoutInflater.from(context).inflate(R.layout.item_calendar, parent, false));
    }

    /**
     * While layoutPending is true the swap is posted again after 100 ms rather than applied;
     * otherwise the given list reference is stored as is and every row is rebound.
     */
    void submitList(List<CalendarDay> data) {
        if (layoutPending) {
            // Retry later while a bind pass is still running
            ApplicationUtil.getMainHandler().postDelayed(() -> {
                submitListDeferred(data);
            }, 100L);
        } else {
            this.items = data;
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
