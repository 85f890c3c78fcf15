/*
 * RecyclerView adapter for chat search results; each row shows an avatar, display name, formatted
 * time and message preview. It keeps its own list, filled from the caller's list by the
 * constructor and setItems, and rebuilds all rows on any change. The width for highlighted message
 * text is measured once, from the attached RecyclerView's width, when the first row is created.
 * onBindViewHolder uses that width to fit each highlighted snippet.
 */
package com.im.chat.chatwindow.widgets.panels;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.recent.ConversationUtils;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.search.chat.SearchResultItem;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder> {

    public interface OnItemClickListener {
        public void onItemClick(View view, SearchResultItem searchedChats, int position);
    }

    /**
     * Read only at bind time, so rows bound before a listener is set get no click handler until
     * they are rebound.
     */
    private OnItemClickListener itemClickListener;


    private final Context context;
    /**
     * Adapter-owned list. getItems returns this list itself, so callers that edit it must notify
     * the adapter.
     */
    private final List<SearchResultItem> items;
    private boolean hideMessage;
    /**
     * Zero means not measured yet; onCreateViewHolder sets it from the first row created.
     */
    private int maxTextWidth;
    private void onItemClicked(SearchResultItem item, int position, View view){
        itemClickListener.onItemClick(view, item, position);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    static class SearchResultViewHolder extends RecyclerView.ViewHolder {
        HeadImageView avatarView;
        TextView nameView;
        TextView messageView;
        TextView timeView;

        SearchResultViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(com.dorlalor.im.R.id.avatar);
            nameView = itemView.findViewById(com.dorlalor.im.R.id.name);
            messageView = itemView.findViewById(R.id.message);
            timeView = itemView.findViewById(R.id.time);
        }
    }

    public SearchResultAdapter(Context context, List<SearchResultItem> items) {
        this.context = context;
        this.items = new ArrayList<>();
        if (items != null) this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }



    @Override
    public void onBindViewHolder(@NonNull SearchResultViewHolder holder, int position) {
        SearchResultItem item = items.get(position);
        long currentUserId = CurrentUser.getUserId();
        // The current user's own results load the owner avatar; others load a buddy avatar by uid
        // narrowed to int.
        if (currentUserId == item.getUid()) {
            holder.avatarView.reloadOwnerAvatar(false);
        } else {
            holder.avatarView.loadBuddyAvatar((int) item.getUid(), item.getShowName(), false);
        }
        holder.nameView.setText(item.getShowName());
        // The preview line is hidden on every row when hideMessage is set, and on highlighted
        // items in any case.
        holder.messageView.setVisibility(hideMessage || item.isHighlighted() ? View.GONE : View.VISIBLE);
        holder.timeView.setText(ConversationUtils.formatTime(item.getTimestamp()));
        // Empty items show their plain preview. Otherwise the highlighted text is fitted to
        // maxTextWidth with this TextView's paint, falling back to the preview when that returns
        // null.
        if (item.isEmpty()) {
            holder.messageView.setText(item.getPreview());
        } else {
            CharSequence fitChars = item.getHighlightedText(holder.messageView.getPaint(), maxTextWidth);
            if (fitChars != null) {
                holder.messageView.setText(fitChars);
            } else {
                holder.messageView.setText(item.getPreview());
            }
        }
        if(itemClickListener != null){
            // The lambda captures the position at bind time and passes it along with the item and
            // the clicked view.
            holder.itemView.setOnClickListener((view)->onItemClicked(item, position,view));
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setHideMessage(boolean hideMessage) {
        // Rebinds all rows only when the flag actually flips.
        boolean needRefresh = this.hideMessage != hideMessage;
        this.hideMessage = hideMessage;
        if (needRefresh) notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SearchResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SearchResultViewHolder itemViewHolder = new SearchResultViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false));
        // Measured for the first holder only, so later changes to the list's width do not update
        // maxTextWidth.
        if (maxTextWidth == 0) {
            maxTextWidth = measureTextWidth(itemViewHolder.itemView, itemViewHolder.messageView);
        }
        return itemViewHolder;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<SearchResultItem> items) {
        this.items.clear();
        if (items != null) this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Measures the whole row at exactly the RecyclerView's width and a 1 dp height, then subtracts
     * the message view's compound paddings. For example, a message view measuring 900 px with 24
     * px padding on each side yields 852. Needs recyclerView to have been set by
     * onAttachedToRecyclerView.
     */
    public int measureTextWidth(View itemView, TextView messageView) {
        itemView.measure(
                View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(ApplicationUtil.getDimensionInt(R.dimen.dp_1), View.MeasureSpec.EXACTLY)
        );
        int maxTextWidth = messageView.getMeasuredWidth() - messageView.getCompoundPaddingLeft() - messageView.getCompoundPaddingRight();
        return maxTextWidth;
    }

    private RecyclerView recyclerView;

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
    public List<SearchResultItem> getItems() {
        return items;
    }
}
