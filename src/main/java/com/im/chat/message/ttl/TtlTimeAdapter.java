/*
 * Lists TTL durations in a RecyclerView, one TtlConfigTimeItemView per entry, and leaves
 * subclasses to decide which row is selected and what a click does. Each bind labels the row from
 * its pair, marks it selected when its position equals getSelectedIndex, and routes clicks through
 * the holder to onItemClick.
 */
package com.im.chat.message.ttl;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.BaseTimeUnit;
import com.im.R;
import com.im.chat.chatwindow.base.Pair2;
import com.im.main.CurrentUser;

import java.util.List;

public abstract class TtlTimeAdapter extends RecyclerView.Adapter<TtlTimeAdapter.TimeViewHolder> {
    /**
     * The list is kept as given, not copied, so later changes by the caller show up in
     * getItemCount and binding.
     */
    private List<Pair2<Long, BaseTimeUnit>> items;

    public TtlTimeAdapter(List<Pair2<Long, BaseTimeUnit>> items) {
        this.items = items;
    }


    @Override
    public void onBindViewHolder(@NonNull TimeViewHolder holder, int position) {
        holder.bind(items.get(position), position == getSelectedIndex());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public TimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TimeViewHolder(new TtlConfigTimeItemView(parent.getContext()));
    }

    protected abstract int getSelectedIndex();

    protected abstract void onItemClick(final TtlConfigTimeItemView view, final int position);

    public class TimeViewHolder extends RecyclerView.ViewHolder {
        public TimeViewHolder(@NonNull TtlConfigTimeItemView itemView) {
            super(itemView);
        }

        private void handleClick(View view) {
            // The position is read at click time rather than bind time, so a moved row reports its
            // current index. NO_POSITION, for example a row being removed, drops the click.
            int index = getAdapterPosition();
            if (index == RecyclerView.NO_POSITION)
                return;
            onItemClick((TtlConfigTimeItemView) itemView, index);
        }

        public void bind(Pair2<Long, BaseTimeUnit> data, boolean isSelected) {
            if (!(itemView instanceof TtlConfigTimeItemView))
                return;
            // Long.MAX_VALUE marks the custom entry, which shows the custom-setting string instead
            // of a number and unit.
            if (data.first == Long.MAX_VALUE)
                ((TtlConfigTimeItemView) itemView).setText(CurrentUser.getAppContext().getString(R.string.setting_custom));
            else
                ((TtlConfigTimeItemView) itemView).setText(data.first + data.second.toString());
            ((TtlConfigTimeItemView) itemView).setIsSelect(isSelected);
            // The listener is set again on every bind, replacing the one from the row's previous
            // item.
            itemView.setOnClickListener(v -> handleClick(v));
        }
    }
}
