/*
 * Shows the keywords of one quick-reply category as a vertical list with an empty-state hint, and
 * in edit mode lets the user edit, delete and drag rows to reorder them. setCategoryId starts a
 * query whose result replaces the list on the main thread; while attached, a QuickReplyMan
 * listener keeps the list in step with keyword changes and message counts. A drag swaps rows in
 * memory as it moves, and only when the finger lifts does the dragged row get a new order value
 * between its neighbours and get saved. The keywords list is shared by the adapter, the listener
 * and the drag callback, and each change to it is followed by a matching adapter notification.
 */
package com.im.chat.qiuckreply.customui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.RowQRKeyword;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chatwindow.QuickReplyMessageActivity;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.chat.qiuckreply.engine.QRTargetDialogInfo;
import com.im.chat.qiuckreply.engine.QuickReplyMan;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class QRKeywordListView extends RelativeLayout {
    private static final String TAG = "QRKeywordListView";

    private RecyclerView recyclerView;
    private NoDataHintView noDataHintView;
    private KeywordAdapter adapter;
    /**
     * Backing list for the adapter; replaced whole on load and changed in place by deletes, drags
     * and listener events.
     */
    private List<RowQRKeyword> keywords = new ArrayList<>();
    /**
     * Read by binding and by the drag callback; change it through setEditMode so the touch helper
     * and the rows follow.
     */
    public volatile boolean editMode = false;
    private ItemTouchHelper itemTouchHelper;
    private QRTargetDialogInfo targetDialogInfo;

    /**
     * True from a long press on a reorder handle until the next UP or CANCEL; onMoved swaps rows
     * only while it is set.
     */
    private volatile boolean isMovingKeyword = false;
    /**
     * Row picked up by the current drag, kept by reference so its index can be found again after
     * swaps; cleared when the gesture ends.
     */
    private RowQRKeyword movingKeyword = null;
    private QuickReplyMan.KeywordListener keywordListener ;
    /**
     * Also read by the listener to filter events; null or empty means no load and no empty-state
     * hint.
     */
    private String categoryId ;

    /**
     * Tracing aid for the category whose id is "defaultCategory" (case-insensitive): hands the
     * caller's stack trace to QuickReplyHelper.doNothing, and other categories skip it.
     */
    private void logDefaultCategory(String extraMsg) {
        if ("defaultCategory".equalsIgnoreCase(categoryId)) {
            QuickReplyHelper.doNothing(extraMsg + " called:\n" + LogUtils.getCurrentStackTrace2() + " \n\n");
        }
    }

    final void refreshListOnDelete(int positionDeleted) {

        logDefaultCategory("refreshListOnDelete");
        // Unlike refreshUIOnListChanged, the hint here depends only on whether the list is empty,
        // not on categoryId.
        noDataHintView.setVisibility(keywords.size() > 0 ? GONE : VISIBLE);
        adapter.notifyItemRemoved(positionDeleted);
    }

    private void refreshListOnItemChanged(int index) {

        logDefaultCategory("refreshListOnItemChanged");
        adapter.notifyItemChanged(index);
    }

    private void refreshListOnMove(int from, int to) {
        logDefaultCategory("refreshListOnMove");
        adapter.notifyItemMoved(from, to);
    }

    /**
     * Starts one background TaskRunner thread per keyword; each reads its count from QuickReplyMan
     * and passes it to updateMessageCount, which applies it on the main thread.
     */
    private void refreshMessageCounts() {
        for (RowQRKeyword keyword : keywords) {
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    String keywordId = keyword.keywordId;
                    updateMessageCount(keywordId, (int) QuickReplyMan.getInstance(CurrentUser.getUserId()).getMsgCount(keywordId));
                }
            }.start();
        }
    }

    private void refreshUIOnListChanged() {
        logDefaultCategory("refreshUIOnListChanged");
        // The hint shows only when the list is empty and a category is set, so a view with no
        // category stays blank.
        noDataHintView.setVisibility(keywords.size() > 0 || TextUtils.isEmpty(categoryId) ? GONE : VISIBLE);

        adapter.notifyDataSetChanged();
    }

    private void setKeywords(List<RowQRKeyword> flist) {
        // A null result becomes an empty list so the size calls in the adapter and hint logic have
        // a list to work on.
        keywords = flist == null ? new ArrayList<>() : flist;
        refreshUIOnListChanged();
    }

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * position is captured when the dialog opens and reused in the success callback, so the row
     * removed is whatever sits at that index at that time.
     */
    private void showDeleteConfirm(final int position) {
        final RowQRKeyword keyword = keywords.get(position);
        if (keyword != null) {
            String message = String.format(ApplicationUtil.getResString(R.string.delete_category_tip), keyword.name);
            new ConfirmDialogHelper().buildWithTitleRes(getContext(),
                            R.string.delete_category,
                            message, new ConfirmDialogHelper.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // On success the row is removed and the adapter told; on
                                    // failure a toast picks net_err or fail from the callback flag
                                    // and the list is left as it was.
                                    QuickReplyMan.getInstance(CurrentUser.getUserId()).saveKeywordLocally(keyword, new QuickReplyMan.ResultCallback<RowQRKeyword>() {
                                        @Override
                                        public void onFailed(boolean netErr) {
                                            PopTipUtils.showShortToastRes(netErr ? R.string.net_err : R.string.fail);
                                        }

                                        @Override
                                        public void onSuccess(RowQRKeyword row) {
                                            keywords.remove(position);
                                            refreshListOnDelete(position);
                                        }
                                    });
                                }
                            }).show();
        }
    }

    private void showEditDialog(final RowQRKeyword keyword) {
        KeywordEditDialog keywordEditDialog = new KeywordEditDialog(getContext(),
                (RowQRKeyword) QuickReplyHelper.copyRow(keyword), categoryId,
                new KeywordEditDialog.KeywordListener() {
                    @Override
                    public void onKeywordSaved(RowQRKeyword row) {
                        //监听时处理, 故此可忽略回调
                    }
                });
        keywordEditDialog.show();
    }

    /**
     * Saves a finished drag: finds the row by id (case-insensitive), reads the order values of its
     * current neighbours, and saves a copy whose order lies halfway between them. An empty id, or
     * a row no longer in the list, does nothing.
     */
    private void moveKeyword(String movingKeywordId) {
        if (TextUtils.isEmpty(movingKeywordId)) {
            return;
        }
        RowQRKeyword keywordMoved = null;
        for (RowQRKeyword keyword : keywords) {
            if (keyword.keywordId.equalsIgnoreCase(movingKeywordId)) {
                keywordMoved = keyword;
                break;
            }
        }
        if (keywordMoved == null) {
            return;
        }
        // 获取前后项的order值
        long prevOrder = QuickReplyHelper.maxOrder * 0, nextOrder = QuickReplyHelper.maxOrder * 1;
        // Defaults cover missing neighbours: 0 before the first row and QuickReplyHelper.maxOrder
        // after the last.
        int index = keywords.indexOf(keywordMoved);
        if (index > 0) {
            prevOrder = keywords.get(index - 1).order;
        }
        if (index < keywords.size() - 1) {
            nextOrder = keywords.get(index + 1).order;
        }

        // 计算新的order值
        long newMiddleOrder = (prevOrder / 2) + (nextOrder / 2);

        // 创建副本并更新
        RowQRKeyword modifiedKeyword = (RowQRKeyword) QuickReplyHelper.copyRow(keywordMoved);
        modifiedKeyword.order = newMiddleOrder;

        // 保存更新
        QuickReplyMan.getInstance(CurrentUser.getUserId()).saveKeyword(modifiedKeyword, new QuickReplyMan.ResultCallback<RowQRKeyword>() {
            @Override
            public void onFailed(boolean netErr) {
                // The in-memory swaps from the drag were already applied, so re-sorting is what
                // puts rows back by their stored order.
                QuickReplyHelper.sortKeywords(keywords);
                refreshUIOnListChanged(); // 恢复原顺序
            }

            @Override
            public void onSuccess(RowQRKeyword keyword) {
                // 更新本地列表
                for (RowQRKeyword kw : keywords) {
                    // Only the order field is copied back; the row already sits at its dragged
                    // position, so no notify is needed.
                    if (kw.keywordId.equalsIgnoreCase(keyword.keywordId)) {
                        kw.order = keyword.order;
                        break;
                    }
                }
                // 不需要全量刷新，UI 已更新
            }
        });
    }

    public QRKeywordListView(Context context) {
        super(context);
        // All three constructors go through initKeywordListener, which builds the views before the
        // listener so later refreshes find an adapter.
        initKeywordListener();
    }

    /**
     * Posts to the main thread, so the count threads and listener callbacks can both call it.
     * Every row whose id matches case-insensitively is updated and rebound, as the loop has no
     * break.
     */
    private void updateMessageCount(final String keywordId, final int count) {
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(keywordId) && keywords != null) {
                    for (RowQRKeyword keyword : keywords) {
                        if (keyword.getKeywordId().equalsIgnoreCase(keywordId)) {
                            keyword.msgCount = count;
                            refreshListOnItemChanged(keywords.indexOf(keyword));
                        }
                    }
                }
            }
        });

    }

    private void initKeywordListener() {
        initViews();
        keywordListener = new QuickReplyMan.KeywordListener() {

            @Override
            public void onKeywordChanged(String oldCategoryId, RowQRKeyword keyword) {
                // A null keyword is ignored and nothing is refreshed.
                if (keyword != null) {
                    Iterator<RowQRKeyword> iterator = keywords.iterator();
                    // categoryId must be set before events arrive, as it is dereferenced here. If
                    // the keyword now belongs to this category, any row with the same id is
                    // removed and the new one added and re-sorted, which covers edits and moves
                    // into the category; if it left this category, its row is removed.
                    if (categoryId.equalsIgnoreCase(keyword.categoryId)) {
                        while (iterator.hasNext()) {
                            if (iterator.next().keywordId.equalsIgnoreCase(keyword.keywordId)) {
                                iterator.remove();
                                break;
                            }
                        }
                        keywords.add(keyword);
                        QuickReplyHelper.sortKeywords(keywords);
                    } else if (categoryId.equalsIgnoreCase(oldCategoryId)) {
                        while (iterator.hasNext()) {
                            if (iterator.next().keywordId.equalsIgnoreCase(keyword.keywordId)) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                    refreshUIOnListChanged();
                }


            }

            @Override
            public void onKeywordsLoaded(String categoryId, List<RowQRKeyword> keywordList) {
                // The categoryId argument is not compared with the field; the list is taken as
                // given, or as an empty list for null, and then sorted.
                keywords = keywordList == null ? new ArrayList<>() : keywordList;
                logDefaultCategory("keywordList size=" + keywords.size());
                QuickReplyHelper.sortKeywords(keywords);
                logDefaultCategory("keywordList sorted, size=" + keywords.size());
                refreshUIOnListChanged();
            }

            @Override
            public void onKeywordDeleted(RowQRKeyword keyword) {

            }

            @Override
            public String getCategoryId() {
                // Tells QuickReplyMan which category this listener follows.
                return categoryId;
            }

            @Override
            public void onKeywordCountChanged(String keywordId, int count) {
                updateMessageCount(keywordId, count);
            }
        };
    }

    private void initViews() {
        recyclerView = new RecyclerView(getContext());
        // The RecyclerView fills the layout; the hint is added after it, so it is drawn on top,
        // centred, and starts hidden.
        addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        noDataHintView = new NoDataHintView(getContext());
        noDataHintView.setHintText(R.string.quick_no_keyword, R.string.quick_no_keyword_tip);

        noDataHintView.setVisibility(View.GONE);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        addView(noDataHintView, layoutParams);

        adapter = new KeywordAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RoundedDividerDecoration());
        // Built here but not attached; setEditMode attaches it to the RecyclerView only while in
        // edit mode.
        itemTouchHelper = new ItemTouchHelper(new KeywordItemTouchCallback());
    }

    public QRKeywordListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initKeywordListener();
    }

    public QRKeywordListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initKeywordListener();
    }

    private void openQuickReply(RowQRKeyword keyword) {
        // The context must be an Activity, as it is cast. The dialog id is "quick_reply_dialogid_"
        // followed by the keyword id.
        QuickReplyMessageActivity.start((Activity) getContext(), keyword, "quick_reply_dialogid_" + keyword.getKeywordId(), targetDialogInfo);
    }


    private void loadKeywords() {
        LogUtils.error(TAG, "queryKeywordsList be called");
        // Results are posted to the main thread before they replace the list; a failure is ignored
        // and the current list stays.
        QuickReplyMan.getInstance(CurrentUser.getUserId()).queryKeywords(categoryId, new QuickReplyMan.ListCallback<RowQRKeyword>() {
            @Override
            public void onSuccess(List<RowQRKeyword> list) {

                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        setKeywords(list);
                    }
                });

            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Assigned before loading so the load and the listener use the new id; an empty id skips the
     * query and keeps the current list.
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
        if (!TextUtils.isEmpty(categoryId)) {
            loadKeywords();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered only while attached, so counts are read again on each attach
        // to catch changes made while detached.
        QuickReplyMan.getInstance(CurrentUser.getUserId()).addKeywordListener(keywordListener);
        refreshMessageCounts();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        QuickReplyMan.getInstance(CurrentUser.getUserId()).removeKeywordListener(keywordListener);
    }

    public void setEditMode(boolean newMode) {
        // Does nothing when the mode is unchanged; otherwise attaches or detaches drag support and
        // rebinds every row, since the bound listeners and visibility depend on the mode.
        if (editMode != newMode) {
            editMode = newMode;
            itemTouchHelper.attachToRecyclerView(editMode ? recyclerView : null);
            refreshUIOnListChanged();
        }
    }

    public void setTargetDialogInfo(QRTargetDialogInfo targetDialogInfo) {
        this.targetDialogInfo = targetDialogInfo;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Watches gestures at the level of the whole view because a drag ends outside any single
        // row; the action is masked so pointer index bits don't hide UP or CANCEL.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL || (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            // 手指抬起或取消时，保存拖动后的顺序
            isMovingKeyword = false;
            if (movingKeyword != null) {
                String movingKeywordId = movingKeyword.keywordId;
                // Cleared before saving so a second UP or CANCEL won't save the same drag twice.
                movingKeyword = null;
                moveKeyword(movingKeywordId);
            }
            QuickReplyHelper.doNothing("mIsMovingKeyword =" + isMovingKeyword);
        }
        return super.dispatchTouchEvent(ev);
    }

    private class KeywordItemTouchCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // 3 = 上下拖动，不支持滑动
            return ItemTouchHelper.Callback.makeMovementFlags(3, 0);
        }


        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // Accepting the move lets ItemTouchHelper call onMoved; outside edit mode rows stay
            // where they are.
            return editMode ? true : false;
        }


        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            QuickReplyHelper.doNothing("onSwiped, direction=" + direction);
        }


        @Override
        public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            if (editMode && isMovingKeyword) {
                // Swapping keeps the list in on-screen order, so moveKeyword later reads the right
                // neighbours for the dragged row.
                Collections.swap(keywords, fromPos, toPos);
                refreshListOnMove(fromPos, toPos);
                QuickReplyHelper.doNothing("onMoved keyword, from=" + fromPos + ", to=" + toPos);
            }
        }


    }

    /**
     * Rows read keywords directly; the position is looked up at click time via
     * getBindingAdapterPosition, so a row moved since binding resolves to its current keyword.
     */
    public class KeywordAdapter extends RecyclerView.Adapter<KeywordAdapter.KeywordViewHolder> {


        @Override
        public void onBindViewHolder(@NonNull final KeywordViewHolder holder, int position) {
            // One debounced listener per bind picks edit, delete or open by the id of the clicked
            // view.
            DebouncedClickListener debouncedClickListener = new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    int id = v.getId();
                    if (id == R.id.keyword_item_edit) {
                        final RowQRKeyword keyword = keywords.get(holder.getBindingAdapterPosition());
                        showEditDialog(keyword);
                    } else if (id == R.id.category_item_delete) {
                        showDeleteConfirm(holder.getBindingAdapterPosition());
                    } else if (id == R.id.keyword_item_root) {
                        openQuickReply(keywords.get(holder.getBindingAdapterPosition()));
                    }

                }
            };

            final RowQRKeyword keyword = keywords.get(position);
            holder.nameView.setText(keyword.name);
            holder.countView.setText("" + keyword.msgCount);
            // Edit mode: row clicks are off, the delete and edit controls are shown, and a long
            // press on the reorder icon starts a drag and records the row being moved.
            if (editMode) {
                holder.rootView.setOnClickListener(null);
                holder.reorderView.setLongClickable(true);
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.editRightContainer.setVisibility(View.VISIBLE);
                holder.rightContainer.setVisibility(GONE);
                holder.deleteView.setOnClickListener(debouncedClickListener);
                holder.editView.setOnClickListener(debouncedClickListener);
                holder.reorderView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        itemTouchHelper.startDrag(holder); // holder 为 RecyclerView.ViewHolder
                        isMovingKeyword = true;
                        int position = holder.getBindingAdapterPosition();
                        if (position >= 0 && position < keywords.size()) {
                            movingKeyword = keywords.get(position);
                        }
                        // Returning false leaves the long press unconsumed; the drag was already
                        // started above.
                        return false;
                    }
                });
            } else {
                // Normal mode: the whole row opens the quick reply screen and the edit controls
                // are hidden.
                holder.rootView.setOnClickListener(debouncedClickListener);
                holder.deleteView.setVisibility(GONE);
                holder.editRightContainer.setVisibility(GONE);
                holder.rightContainer.setVisibility(VISIBLE);
            }

        }

        @NonNull
        @Override
        public KeywordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new KeywordViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.layout_item_quick_reply_keywords, parent, false));
        }

        @Override
        public int getItemCount() {
            return keywords.size();
        }

        public class KeywordViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            TextView nameView;
            TextView countView;
            ImageView deleteView;
            LinearLayout rightContainer;
            LinearLayout editRightContainer; // 编辑模式下的右边容器
            ImageView editView;
            ImageView reorderView; // 编辑模式下的移动图标

            public KeywordViewHolder(@NonNull View itemView) {
                super(itemView);
                rootView = itemView;
                nameView = itemView.findViewById(R.id.category_item_name_tv);
                countView = itemView.findViewById(R.id.category_item_num_tv);
                deleteView = itemView.findViewById(R.id.category_item_delete);
                rightContainer = itemView.findViewById(R.id.keyword_item_view_right);
                editRightContainer = itemView.findViewById(R.id.keyword_item_edit_right);
                editView = itemView.findViewById(R.id.keyword_item_edit);
                reorderView = itemView.findViewById(R.id.keyword_item_reorder);
                // In dark mode the edit and reorder icons are tinted white.
                if (SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(getResources())) {
                    editView.setColorFilter(Color.WHITE);
                    reorderView.setColorFilter(Color.WHITE);
                }
            }
        }
    }
}
