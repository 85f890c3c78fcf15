/*
 * Shows a screen-lock log as a list of rows of several kinds. Each log entry's getItemType picks
 * both the layout built in onCreateViewHolder and the binding done in onBindViewHolder. setLogs
 * replaces the whole list and redraws it, and a null list shows no rows. Types 1 and 16 are text
 * rows from the same layout, 17 is a content row with a result icon and an optional detail line,
 * and 256 is a spacer that binding leaves untouched.
 */
package com.im.setting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.common.view.BoldTextView;
import com.im.setting.bean.ScreenLockLog;

import java.util.List;

public class ScreenLockLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ScreenLockLog> logs;
    private final Context context;

    public ScreenLockLogAdapter(Context context) {
        this.context = context;
    }

    public void setLogs(List<ScreenLockLog> logs) {
        this.logs = logs;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return logs == null ? 0 : logs.size();
    }

    /**
     * 在RV的onBindViewHolder方法中调用后每行会显示不同的样式
     */
    @Override
    public int getItemViewType(int position) {
        // The null guard matches getItemCount; with a null list the count is 0, so no position is
        // asked for.
        return logs == null ? 0 : logs.get(position).getItemType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class was picked from this same view type in onCreateViewHolder, so each
        // cast below fits the holder that was created.
        ScreenLockLog log = logs.get(position);
        int type = getItemViewType(position);
        // Type 1 shows the entry's display text and type 16 its title, both in the single text
        // view.
        switch (type) {
            case 1:
                ((TextViewHolder) holder).textView.setText(log.getDisplayText());
                break;
            case 16:
                ((TextViewHolder) holder).textView.setText(log.getTitle());
                break;
            case 17:
                ContentViewHolder viewHolder = ((ContentViewHolder) holder);
                if(log.getUnlockResult() == 0){//为0表示失败用这个
                    viewHolder.statusIcon.setImageResource(R.drawable.group_unblock);
                }else if(1 == log.getUnlockResult()){
                    viewHolder.statusIcon.setImageResource(R.drawable.group_green_hook);
                }
                viewHolder.contentView.setText(log.getDisplayText());
                // An empty or null detail hides the information line. Both branches set visibility
                // because rows are recycled between entries.
                if (TextUtils.isEmpty(log.getDetail())) {
                    viewHolder.informationView.setVisibility(View.GONE);
                } else {
                    viewHolder.informationView.setVisibility(View.VISIBLE);
                    viewHolder.informationView.setText(log.getDetail());
                }
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types other than 1, 16, 17 and 256 leave this null.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            BoldTextView boldTextView = (BoldTextView) LayoutInflater.from(context).inflate(R.layout.item_screen_date, parent, false);
            holder = new TextViewHolder(boldTextView);
        } else if (viewType == 16) {
            BoldTextView boldTextView = (BoldTextView) LayoutInflater.from(context).inflate(R.layout.item_screen_date, parent, false);
            // Type 16 reuses the date layout but turns bold off and gives it a white background,
            // so the two text row kinds differ only in styling.
            boldTextView.setSupportBold(false);
            boldTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            holder = new TextViewHolder(boldTextView);
        } else if (viewType == 17) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_screen_content, parent, false);
            holder = new ContentViewHolder(view);
        } else if (viewType == 256) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_screen_space, parent, false);
            holder = new SpacerViewHolder(view);
        }
        return holder;
    }


    static class TextViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        public TextViewHolder(@NonNull View itemView) {
            super(itemView);
            // The inflated layout's root is itself the text view, so the item view is cast rather
            // than searched.
            textView = (TextView) itemView;
        }
    }

    static class SpacerViewHolder extends RecyclerView.ViewHolder {
        public SpacerViewHolder(@NonNull View itemView) {
            // Spacer rows hold no views; binding reaches the default case and does nothing.
            super(itemView);
        }
    }

    static class ContentViewHolder extends RecyclerView.ViewHolder {
        private final ImageView statusIcon;
        private final TextView contentView;
        private final TextView informationView;

        /**
         * The three child views are looked up once here, so binding does not search the hierarchy
         * for each row.
         */
        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            statusIcon = itemView.findViewById(R.id.status_icon);
            contentView = itemView.findViewById(R.id.content);
            informationView = itemView.findViewById(R.id.information);
        }
    }

}
