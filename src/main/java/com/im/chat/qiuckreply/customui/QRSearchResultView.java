/*
 * Shows quick-reply search results as a list in which each row is a QuickReplyDraft whose fields
 * carry keyword data: title holds the keyword id, content the keyword name, shortcut the category
 * name and sortIndex the message count. setNewDataList replaces the rows on the main thread. While
 * attached, a QuickReplyMan listener for userId updates counts in place. Tapping a row looks the
 * keyword up by id and opens the quick reply message screen for it with the stored target dialog
 * info.
 */
package com.im.chat.qiuckreply.customui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.RowQRKeyword;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chatwindow.QuickReplyMessageActivity;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.qiuckreply.engine.QRTargetDialogInfo;
import com.im.chat.qiuckreply.engine.QuickReplyDraft;
import com.im.chat.qiuckreply.engine.QuickReplyMan;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.main.CurrentUser;

import java.util.ArrayList;
import java.util.List;

public class QRSearchResultView extends FrameLayout {
    private RecyclerView recyclerView;
    private List<QuickReplyDraft> dataList = new ArrayList<>();
    private QRTargetDialogInfo targetDialogInfo;
    private QuickReplyMan.KeywordListener keywordListener;
    /**
     * Selects the QuickReplyMan instance the listener is registered with; set it before the view
     * is attached, because registration happens there and the field starts at 0.
     */
    private long userId;

    public QRSearchResultView(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setAdapter(new SearchResultAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        addView(recyclerView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Built once and reused, so the same object is removed on detach and added again on the
        // next attach.
        if (keywordListener == null) {
            keywordListener = new QuickReplyMan.KeywordListener() {

                @Override
                public void onKeywordChanged(String oldCategoryId, RowQRKeyword keyword) {

                }

                @Override
                public void onKeywordsLoaded(String categoryId, List<RowQRKeyword> keywords) {

                }

                @Override
                public void onKeywordDeleted(RowQRKeyword keyword) {

                }

                @Override
                public String getCategoryId() {
                    return null;
                }

                @Override
                public void onKeywordCountChanged(String keywordId, int count) {

                    // Only count events matter here; the first draft whose title matches the
                    // keyword id (case-insensitive) gets the count in sortIndex, and its row is
                    // rebound.
                    if (dataList != null && dataList.size() > 0) {
                        for (QuickReplyDraft draft : dataList) {
                            if (draft.title.equalsIgnoreCase(keywordId)) {
                                draft.sortIndex= count;
                                recyclerView.getAdapter().notifyItemChanged(dataList.indexOf(draft));
                                break;
                            }
                        }
                    }
                }
            };
        }
        // Registers under the userId field, while row clicks look keywords up through
        // CurrentUser.getUserId().
        QuickReplyMan.getInstance(userId).addKeywordListener(keywordListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        QuickReplyMan.getInstance(userId).removeKeywordListener(keywordListener);
    }

    public QRSearchResultView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    public QRSearchResultView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private static class SearchResultViewHolder extends RecyclerView.ViewHolder {
        public EmojiAppCompatTextView keywordNameView;
        public EmojiAppCompatTextView categoryNameView;
        public EmojiAppCompatTextView totalCountView;

        public SearchResultViewHolder(@NonNull View itemView) {
            super(itemView);
            keywordNameView = itemView.findViewById(R.id.qr_search_keyword_name_textview);
            categoryNameView = itemView.findViewById(R.id.qr_search_category_name_textview);
            totalCountView = itemView.findViewById(R.id.qr_search_total_textview);
        }
    }

    public void setNewDataList(final List<QuickReplyDraft> sList) {
        // The list is used as given and must not be null, because getItemCount calls size on it.
        // Assignment and notify both run together on the main thread.
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                dataList = sList;
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });

    }

    private class SearchResultAdapter extends RecyclerView.Adapter<SearchResultViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull final SearchResultViewHolder holder, int position) {
            // Positions outside dataList are skipped and leave the row as it was.
            if (position >= 0 && position < dataList.size()) {
                final QuickReplyDraft draft = dataList.get(position);
                holder.keywordNameView.setText(draft.content);
                holder.categoryNameView.setText(draft.shortcut);
                holder.totalCountView.setText("" + draft.sortIndex);

                // Set on each bind, so the listener always captures the draft currently shown in
                // this row.
                holder.itemView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onSafeClick(View view) {
                        // Fetches the full keyword by the id kept in title and opens only the
                        // first result; an empty result or a failure does nothing. The context
                        // must be an Activity, as it is cast.
                        QuickReplyMan.getInstance(CurrentUser.getUserId()).queryKeywordById(draft.title, new QuickReplyMan.ListCallback<RowQRKeyword>() {
                            @Override
                            public void onSuccess(List<RowQRKeyword> list) {

                                if (list != null && list.size() > 0) {
                                    QuickReplyMessageActivity.start((Activity) QRSearchResultView.this.getContext(),
                                            list.get(0), "quick_reply_dialogid_" + list.get(0).getKeywordId(),
                                            targetDialogInfo);
                                }
                            }

                            @Override
                            public void onFailed() {

                            }
                        });


                    }
                });

            }
        }

        @NonNull
        @Override
        public SearchResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.quick_reply_search_result_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }

    /**
     * Read at click time, so a new value applies to later clicks without rebinding rows.
     */
    public void setTargetDialogInfo(QRTargetDialogInfo targetDialogInfo) {
        this.targetDialogInfo = targetDialogInfo;
    }

    /**
     * Read on attach and on detach; keep it unchanged in between so the listener is removed from
     * the same instance it was added to.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }
}
