/*
 * Drives a footer row for a multi-type list adapter whose rows use FilesViewHolder. loadState
 * picks what bindFooter shows. setLoadState refreshes the last position through runWhenLaidOut, so
 * the notify never lands while the RecyclerView is computing layout. Subclasses supply initHeader,
 * which the constructor calls. On attach, SpanHelper makes view type 1 and the footer take a whole
 * row in grid layouts.
 */
package com.im.chat.chathistorycontent.stickyhead;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chathistorycontent.swipeItem.FilesViewHolder;
import com.im.common.widget.adapter.BaseMultiItemQuickAdapter;
import com.im.common.widget.adapter.MultiItemEntity;

import java.util.List;

/**
 * header 基类
 *
 * @param <T> entity
 */
public abstract class BaseHeaderAdapter<T extends MultiItemEntity> extends BaseMultiItemQuickAdapter<T, FilesViewHolder> {

    public static final int STATE_LOADING = 1;
    public static final int STATE_END = 2;
    public static final int TYPE_FOOTER = 3;
    public static final int STATE_NONE = -1;
    public static final int SHOW_LOADING = 1;
    public static final int SHOW_END = 2;

    /**
     * Starts as STATE_NONE, so the footer stays hidden until a state is set.
     */
    protected int loadState = STATE_NONE;
    protected int layoutId;


    public int getLayoutId() {
        return layoutId;
    }

    public BaseHeaderAdapter(List<T> list, int layoutId) {
        super(list);
        this.layoutId = layoutId;
        // This runs inside the super constructor, so a subclass's own field initializers have not
        // run yet when initHeader is called.
        initHeader();
    }

    protected abstract void initHeader();

    public void bindFooter(FilesViewHolder holder) {
        // Holders of other view types are left untouched, so this can be called for every bound
        // row.
        if (holder.getItemViewType() == TYPE_FOOTER) {
            switch (loadState) {
                case STATE_LOADING:
                    holder.itemView.setVisibility(View.VISIBLE);
                    ProgressBar pb = (ProgressBar) holder.itemView.findViewById(R.id.pb_loading);
                    TextView tv = (TextView) holder.itemView.findViewById(R.id.tv_tip);
                    pb.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(ApplicationUtil.getResString(R.string.media_loading_more));
                    break;
                case STATE_END:
                    holder.itemView.setVisibility(View.VISIBLE);
                    ProgressBar pbLoading = (ProgressBar) holder.itemView.findViewById(R.id.pb_loading);
                    TextView tvLoading = (TextView) holder.itemView.findViewById(R.id.tv_tip);
                    pbLoading.setVisibility(View.GONE);
                    tvLoading.setVisibility(View.VISIBLE);
                    tvLoading.setText(ApplicationUtil.getResString(R.string.media_load_end));
                    break;
                // STATE_NONE and any unknown value hide the whole footer view.
                default:
                    holder.itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SpanHelper.applyFullSpanToTypes
     * @param recyclerView
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        SpanHelper.applyFullSpanToTypes(recyclerView, this, 1, TYPE_FOOTER);
    }


    /**
     * SpanHelper.setFullSpanForType
     * @param holder
     */
    @Override
    public void onViewAttachedToWindow(@NonNull FilesViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        SpanHelper.setFullSpanForType(holder, this, 1);
    }


    public void runWhenLaidOut(CallbackUtils.VoidCallback action) {
        if (action == null) return;

        // Without an attached RecyclerView the action is dropped, not queued.
        final RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            if (!recyclerView.isComputingLayout()) {
                action.run2();
            } else {
                // Posted for a later turn of the message loop, where runLaidOutAction checks
                // again. The action may be posted repeatedly until layout is no longer being
                // computed.
                recyclerView.post(() -> BaseHeaderAdapter.this.runLaidOutAction(action));
            }
        }
    }

    /**
     * 在布局计算完成后再次尝试执行
     * @param callback void callback
     */
    private void runLaidOutAction(CallbackUtils.VoidCallback callback) {
        runWhenLaidOut(callback);
    }

    private void notifyFooterChanged() {
        // Assumes the footer is the last adapter position.
        notifyItemChanged(getItemCount() - 1);
    }

    public void setLoadState(int state) {
        // Setting the same state again skips the notify, so repeated calls cost nothing.
        if (loadState == state) return;
        loadState = state;
        //避免在布局计算中调用
        runWhenLaidOut(() -> {
            notifyFooterChanged();
        });
    }

    public void setLoadStateQuietly(int state) {
        // Updates the state without notifying, so the footer shows it only when it is next bound.
        loadState = state;
    }

}
