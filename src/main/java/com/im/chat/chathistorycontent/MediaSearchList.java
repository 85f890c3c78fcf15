/*
 * Shows contact and group-member search results in a RecyclerView through a nested adapter. Each
 * row has an avatar, a name and a secondary line. The adapter keeps its own copy of the items and
 * measures the secondary text width once, on first bind. It uses that width to cut group previews
 * around the matched keyword and colour the matches. The secondary line is hidden for items that
 * canSelect accepts.
 */
package com.im.chat.chathistorycontent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.search.SearchIndex;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.list.modelview.ModelTextView;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.common.string.StringUtils2;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.search.SearchHelper;
import com.im.search.chat.SearchResultItem;

import java.util.ArrayList;
import java.util.List;

public class MediaSearchList extends RecyclerView {

    public MediaSearchList(@NonNull Context context) {
        super(context);
    }

    public MediaSearchList(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaSearchList(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {

        private Context context;
        private List<SearchResultItem> items;
        private String keyword;
        private boolean isGroup;
        private OnItemClickListener itemClickListener;
        private boolean allSelectable;
        private int itemWidth;
        private RecyclerView recyclerView;

        /**
         * Copies the given list so later changes by the caller do not affect the adapter. keyword
         * is also parsed as a group id in canSelect.
         */
        ResultAdapter(Context con, String keyword, List<SearchResultItem> items, boolean allSelectable, boolean isGroup) {
            this.keyword = keyword;
            this.isGroup = isGroup;
            this.context = con;
            this.items = new ArrayList<>();
            this.allSelectable = allSelectable;
            if (items != null) {
                this.items.addAll(items);
            }
        }

        /**
         * Measures a row at the RecyclerView's exact width and a 1 dp height to learn how wide the
         * message text can be, minus its compound padding. It relies on onAttachedToRecyclerView
         * having stored recyclerView.
         */
        private int measureContentWidth(View itemView, TextView messageView) {
            itemView.measure(
                    MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(ApplicationUtil.getDimensionInt(R.dimen.dp_1), MeasureSpec.EXACTLY));
            return messageView.getMeasuredWidth() - messageView.getCompoundPaddingLeft() - messageView.getCompoundPaddingRight();
        }

        /**
         * allSelectable accepts every item. In a group, the result comes from a per-uid hidden
         * check against the group id parsed from keyword. Non-group items are otherwise never
         * accepted.
         */
        private boolean canSelect(SearchResultItem item) {
            if (allSelectable) return true;
            if (isGroup) {
                long uid = item.getUid();
                int gid = TeamUtils.parseGroupId(keyword);
                return GroupMemberUtils.isSpecificUidHidden(CurrentUser.getUserId(), gid, (int) uid);
            }
            return false;
        }

        private void onItemClicked(SearchResultItem item, int position, View view) {
            itemClickListener.onItemClick(view, item, position);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ResultViewHolder holder, final int position) {

            // Zero means not measured yet, so the measurement happens once and is reused for every
            // later row.
            if (itemWidth == 0) {
                itemWidth = measureContentWidth(holder.itemView, holder.messageView);
            }

            SearchResultItem item = items.get(position);
            // Group rows take the member uid and contact rows the contact uid. The same uid drives
            // the avatar and the own-avatar check.
            long uid = isGroup ? item.getUid() : item.getContactUid();
            holder.avatarView.loadAvatarByIdOnly(String.valueOf(uid), true);
            if (CurrentUser.getUserId() == uid) {
                holder.avatarView.loadOwnerAvatar(false);
            } else {
                holder.avatarView.loadAvatarById(String.valueOf(uid), "", false);
            }
            String name = isGroup ? item.getShowName() : item.getDisplayName();
            holder.nameView.setText(name);
            boolean spyHandle = canSelect(item);
            if (spyHandle) {
                holder.messageView.setVisibility(GONE);
            } else {
                holder.messageView.setVisibility(VISIBLE);
                if (isGroup) {
                    // When item.isEmpty() is true, the preview is shown as plain text with no
                    // ellipsizing or highlighting.
                    if (item.isEmpty()) {
                        holder.messageView.setText(item.getPreview());
                    } else {
                        // Shortens the preview around the first keyword match to fit itemWidth,
                        // then finds the keyword ranges in the shortened text so the colouring
                        // matches what is displayed.
                        String handleContent = String.valueOf(SearchHelper.ellipsizeAroundMatch(item.getPreview(), SearchIndex.buildPatterns(item.getKeyword()), holder.messageView.getPaint(), itemWidth));
                        List<Pair2<Integer, Integer>> pairs = StringUtils2.findKeywordRanges(item.getKeyword(), handleContent, null);
                        if (pairs != null && !pairs.isEmpty()) {
                            CharSequence ss = ModelTextView.colorRanges(handleContent, item.getKeyword(), pairs, ContextCompat.getColor(context, R.color.color_search_for));
                            holder.messageView.setText(ss);
                        } else {
                            holder.messageView.setText(handleContent);
                        }
                    }
                } else {
                    holder.messageView.setText(item.getUserName());
                }
            }
            // The click handler captures the item and position bound here. It is attached only
            // when a listener was set before binding.
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(view -> {
                    onItemClicked(item, position, view);
                });
            }

        }

        @NonNull
        @Override
        public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ResultViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false));
        }

        public void setAllSelectable(boolean allSelectable) {
            // Returns early when the flag is unchanged, so there is no full rebind.
            if (this.allSelectable == allSelectable) return;
            this.allSelectable = allSelectable;
            notifyDataSetChanged();
        }

        void setItems(List<SearchResultItem> list) {
            // Replaces the adapter's own copy. Null leaves the list empty, and every row is
            // rebound.
            this.items.clear();
            if (list != null) {
                items.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView rv) {
            this.recyclerView = rv;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        public interface OnItemClickListener {
            void onItemClick(View view, SearchResultItem item, int position);
        }

        class ResultViewHolder extends RecyclerView.ViewHolder {
            HeadImageView avatarView;
            TextView nameView;
            TextView messageView;

            ResultViewHolder(@NonNull View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(com.dorlalor.im.R.id.avatar);
                nameView = itemView.findViewById(com.dorlalor.im.R.id.name);
                messageView = itemView.findViewById(R.id.message);
            }
        }
    }

}
