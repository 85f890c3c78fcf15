/*
 * Shows the ancestor chain of a note as a horizontal row of titles. loadNoteChain asks the
 * notebook manager for the ancestors asynchronously and hands the list to setData. setData moves
 * itself onto the main thread, waits out layout passes, swaps note listeners, refreshes the
 * adapter, scrolls to the last item and reports to the stored callback. A save on any shown note
 * schedules a reload from the last note, and goBack pops the last entry and reports the new last
 * one to the click listener. Once the view is detached, data updates and scrolls are dropped.
 */
package com.im.notebook.ui.view;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.R;

import app.connection.ManagerRegistry;
import app.notebook.listener.NoteEditListener;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.main.CurrentUser;
import com.im.notebook.Logic.ResultCallback;
import com.im.notebook.model.NoteModel;

import java.util.ArrayList;
import java.util.List;

public class TitleChainView extends RecyclerView {

    private final List<NoteModel> notes = new ArrayList<>();
    private ChainAdapter adapter ;
    private OnItemClickListener itemClickListener;
    private long userId;
    /**
     * Set only in onDetachedFromWindow and not cleared by any code here, so a view that has been
     * detached ignores later results; it is volatile because setData may read it on the thread
     * that delivers the ancestors, before switching to the main thread.
     */
    private volatile boolean detached;
    /**
     * A single slot that every load overwrites, so whichever load finishes calls the most recent
     * callback; setCurrentNote sets it to null.
     */
    private ResultCallback<Boolean> resultCallback;
    private NoteEditListener noteListener;
    private Runnable refreshRunnable;

    public TitleChainView(@NonNull Context context) {
        super(context);
        initLayout();
    }

    public TitleChainView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleChainView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout(){
        userId = ManagerRegistry.INSTANCE.isScreenLocked() ? 1L : CurrentUser.getUserId();
        LayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
        setLayoutManager(layoutManager);
        adapter = new ChainAdapter();
        setAdapter(adapter);

        refreshRunnable = this::scrollToLastNote;

        noteListener = new NoteEditListener() {
            @Override
            public void onNoteSaved(NoteModel note) {
                // 保证只刷新一次
                removeCallbacks(refreshRunnable);
                if (!detached) postDelayed(refreshRunnable, 200);
            }
            @Override
            public void onNotePinned(NoteModel note) { }
        };
    }

    public void setCurrentNote(NoteModel note){
        loadNoteChain(note,null);
    }

    public void setOnItemClick(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    private void setData(List<NoteModel> list) {
        if (detached) return;

        // 保证在主线程执行
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Posting a recursive call retries the whole method on the main thread, including the
            // detached check.
            post(() -> setData(list));
            return;
        }

        // 正在计算布局时延迟执行
        if (isComputingLayout()) {
            postDelayed(() -> setData(list), 60);
            return;
        }

        // 线程安全地更新数据
        // 解除旧的数据监听器
        unregisterListeners();
        // 更新数据
        notes.clear();
        if (list != null && list.size()>0) notes.addAll(list);
        // 重新监听新的数据
        registerListeners();
        // 通知adapter数据已经改变
        adapter.notifyDataSetChanged();
        // 滚动到最后一个元素
        if (!detached) scrollToPositionSafely(notes.size() - 1);
        // Called after every completed swap, including one that leaves the list empty.
        if (resultCallback != null){
            resultCallback.onResult(true);
        }
    }

    private void scrollToLastNote() {
        if (notes.size() > 0)
            setCurrentNote(notes.get(notes.size() - 1));
    }

    public void loadNoteChain(final NoteModel note, @Nullable ResultCallback<Boolean> callback) {
        resultCallback = callback;
        // A null note or an empty local id loads nothing, yet the given callback has already
        // replaced the stored one and is not called for this request.
        if (note != null && !TextUtils.isEmpty(note.getLocalId()))
            // 获取管理器实例并调用获取链表操作
            ManagerRegistry.getNotebookManager(userId).getAncestorsAsync(note.getLocalId(), this::setData);
    }

    private void registerListeners() {
        if (noteListener == null || notes == null) return;
        for (NoteModel n : notes) {
            if (n != null) n.addListener(noteListener);
        }
    }

    private void unregisterListeners() {
        if (noteListener == null || notes == null) return;
        for (NoteModel n : notes) {
            if (n != null) n.removeListener(noteListener);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        detached = true;
        unregisterListeners();
        super.onDetachedFromWindow();
    }

    /** 是否可以返回 */
    public boolean canGoBack() {
        // 至少得有两个才能“返回上一级”
        return notes.size() > 1;
    }

    /** 返回上一级 */
    public boolean goBack() {
        // canGoBack requires at least two notes, so after the pop one remains and the notes.get
        // below stays in range.
        if (!canGoBack()) return false;

        // 1) 先更新内部数据：把最后一个弹掉
        NoteModel popped = notes.remove(notes.size() - 1);
        if (popped != null && noteListener != null) popped.removeListener(noteListener);

        // 2) 通知adapter数据已经变化
        adapter.notifyDataSetChanged();

        // 3) 把 RecyclerView 滚到新的最后一个元素
        scrollToPositionSafely(notes.size() - 1);

        // 4) 回调外部，通知新的当前笔记
        // pop 之后最后一个就是 currentNote
        if (itemClickListener != null) {
            // The new last note is reported, for example chain A, B, C becomes A, B and B goes to
            // the listener; unlike a fresh load, the list is not fetched again.
            NoteModel currentNote = notes.get(notes.size() - 1);
            itemClickListener.onItemClick(currentNote);
        }

        return true;
    }

    /**
     * 判断链表中第 0 个元素是否为默认文件夹。
     *
     * @return true 表示第 0 项是默认文件夹，false 表示不是或链表为空
     */
    public boolean isFirstNoteFlagged() {
        if(notes.size()==0)return false;
        NoteModel parent = notes.get(0);
        return parent.isDefaultFolder();
    }

    /**
     * 判断链表中第 0 个元素是否在废纸篓中。
     *
     * @return true 表示第 0 项笔记在废纸篓；false 表示不在或列表为空
     */
    public boolean isFirstNoteCollapsed() {
        if(notes.size()==0)return false;
        NoteModel parent = notes.get(0);
        return parent.isInTrash();
    }

    public interface OnItemClickListener {
        void onItemClick(NoteModel item);
    }

    private class ChainAdapter extends RecyclerView.Adapter<NoteViewHolder>{

        @Override
        public void onBindViewHolder(@NonNull NoteViewHolder holder, int position) {
            // Span is passed to setMaxLength on the title: the last, current note gets 40 and
            // hides its separator image, while earlier notes get 10 and show it.
            int span = 10;
            int visibility = View.VISIBLE;
            if (position == getItemCount() - 1){
                span = 40;
                visibility = View.INVISIBLE;
            }
            holder.bind(position,span,visibility);
        }

        @NonNull
        @Override
        public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(com.im.R.layout.title_chain_adapter,null);
            return new NoteViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return notes.size();
        }
    }

    private class NoteViewHolder extends RecyclerView.ViewHolder {

        private final EllipSizeTextView titleView;
        private final AppCompatImageView splitView;

        public NoteViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = (EllipSizeTextView)itemView.findViewById(R.id.title);
            splitView = (AppCompatImageView)itemView.findViewById(com.im.R.id.split);
        }

        public void bind(int position,int span, int visibility) {
            // The position is stored in the tag and the click handler reads it back, so a recycled
            // view always uses the position from its latest bind.
            itemView.setTag(position);
            itemView.setOnClickListener(new DebouncedClickListener<Object>() {

                @Override
                protected void onSafeClick(View v) {
                    Integer index = (Integer) v.getTag();
                    // Only entries before the last respond: with three notes, taps on 0 and 1
                    // reach the listener, and a tap on the current note at 2 is ignored.
                    if (index != null && notes.size()-1 > index){
                        NoteModel note  = notes.get(index);
                        if (itemClickListener != null){
                            itemClickListener.onItemClick(note);

                        }
                    }
                }
            });
            NoteModel model = notes.get(position);
            titleView.setMaxLength(span);
            titleView.setText(model.getDisplayTitle());
            splitView.setVisibility(visibility);
        }
    }

    /**
     * 安全地滚动到指定位置。
     * <p>
     * 如果当前正在进行布局计算，则延迟执行滚动操作，避免在布局计算期间进行滚动操作。
     * </p>
     *
     * @param position 目标位置
     */
    private void scrollToPositionSafely(int position) {
        // While a layout pass is running it retries every 60ms, and it stops retrying once the
        // view is detached.
        if (detached) return;
        if (isComputingLayout()) {
            postDelayed(() -> scrollToPositionSafely(position), 60);
        } else {
            scrollToPosition(position);
        }
    }
}
