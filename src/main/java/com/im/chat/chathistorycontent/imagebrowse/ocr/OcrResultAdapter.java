/*
 * Shows OCR words as chip items in a flexbox RecyclerView and keeps their selection in the
 * ToggleState list. A tap flips one chip. The SelectionAdapter hooks toggleItem and selectItem
 * start a range and then grow or shrink it as its end moves, applying the start item's new state.
 * Each change calls notifyItemChanged with the new Boolean as payload, which the payload bind
 * turns into a background recolor only, and then tells OcrSelectionListener whether anything is
 * selected. getSelectedText joins the selected labels, starting a new line at each selectable
 * item, which is also what starts a new flex row.
 */
package com.im.chat.chathistorycontent.imagebrowse.ocr;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.ocr.ui.OcrResultView;
import com.im.chat.chathistorycontent.imagebrowse.ocr.ui.SelectionAdapter;
import com.google.android.flexbox.FlexboxLayoutManager;

import ui.state.ToggleState;

import java.util.ArrayList;
import java.util.List;

public class OcrResultAdapter extends SelectionAdapter<OcrResultAdapter.OcrResultViewHolder> {
    private static final String TAG = OcrResultAdapter.class.getSimpleName()+"Log";
    /**
     * Replaced as a whole by setItems; all selection state lives in its ToggleState elements.
     */
    private List<ToggleState> items = new ArrayList<>();
    private static final int TOP_MARGIN_LARGE = ApplicationUtil.getDimensionInt(R.dimen.dp_16);
    private static final int TOP_MARGIN_SMALL = ApplicationUtil.getDimensionInt(R.dimen.dp_4);
    /**
     * Receives the any-selected flag and supplies the visible range that selectAll refreshes.
     */
    private OcrSelectionListener listener;

    public OcrResultAdapter(OcrSelectionListener selectionListener){
        listener = selectionListener;
    }

    public interface OcrSelectionListener{
        void setSelectState(boolean enable);
        Pair<Integer,Integer> getSelectionRange();
    }

    /**
     * Stops at the first selected item, so an empty list reports false.
     */
    private void notifySelectionChanged(){
        if (listener != null) {
            boolean enable = false;
            for (ToggleState item : items) {
                if(item.getSelected()){
                    enable = true;
                    break;
                }
            }
            listener.setSelectState(enable);
        }
    }

    private void toggleItem2(int pos){
        // getBindingAdapterPosition returns -1 when the holder is not bound, and this range check
        // ignores it.
        if (pos >= 0 && pos < items.size()) {
            ToggleState current = items.get(pos);
            current.setSelected(!current.getSelected());
            notifyItemChanged(pos,current.getSelected());
            notifySelectionChanged();
        }

    }

    /**
     * Endpoints may come in either order and both are included; for example (8, 6) updates 6, 7
     * and 8. Callers keep both inside the list.
     */
    private void setRangeSelected(boolean selected, int pos1, int pos2){
        int beginPos = Math.min(pos1,pos2);
        int endPos = Math.max(pos1,pos2);
        LogUtils.error(TAG, "switchSelectState: shouldSelect=" + selected + " ("+beginPos+", "+endPos+")");
        for (int i=beginPos; i<=endPos ;i ++){
            ToggleState item = items.get(i);
            item.setSelected(selected);
            notifyItemChanged(i,item.getSelected());
            notifySelectionChanged();
        }
    }

    @Override
    protected void selectItem(int position) {
        int oldPos;
        // Only a move of the end to a new, in-range item does anything. Example with
        // mFirstPosition 5 and mEnabled true: moving the end from 5 to 8 selects 6 to 8, then 8 to
        // 6 clears 7 and 8, and 6 to 3 crosses the start, selecting 3 to 5 and clearing 6.
        if (position >= 0 && position < items.size() && position != mLastPosition ) {
            oldPos = mLastPosition;
            mLastPosition = position;
            LogUtils.error(TAG, "onTouchLatestItem: pos="+mLastPosition +" "+items.get(mLastPosition).getLabel());
            if (oldPos >= mFirstPosition && mLastPosition >= mFirstPosition){
                //新旧结束位置都在起始位置及其之后
                if (oldPos > mLastPosition){
                    // When the drag is deselecting (mEnabled false), pulling the end back leaves
                    // the passed items deselected instead of restoring them.
                    if (mEnabled) {
                        setRangeSelected(!mEnabled, mLastPosition + 1, oldPos);
                    }
                } else {
                    setRangeSelected(mEnabled, oldPos+1, mLastPosition);
                }
            } else if (oldPos <= mFirstPosition && mLastPosition <= mFirstPosition){
                //新旧结束位置都在起始位置及其之前
                if (oldPos > mLastPosition){
                    setRangeSelected(mEnabled,mLastPosition,oldPos-1);
                } else {
                    if (mEnabled) {
                        setRangeSelected(!mEnabled, oldPos, mLastPosition - 1);
                    }
                }
            } else {
                if (oldPos > mLastPosition){
                    setRangeSelected(mEnabled,mLastPosition,mFirstPosition);
                    if (mEnabled){
                        setRangeSelected(!mEnabled,mFirstPosition+1,oldPos);
                    }
                } else {
                    setRangeSelected(mEnabled,mFirstPosition,mLastPosition);
                    if (mEnabled){
                        setRangeSelected(!mEnabled,oldPos,mFirstPosition-1);
                    }
                }
            }
        }
    }



    @Override
    protected void toggleItem(int position) {
        if (position >= 0 && position < items.size()) {
            // mEnabled becomes the opposite of the start item's state and is the value the whole
            // drag applies, so a drag that starts on a selected item deselects.
            mEnabled =!items.get(position).getSelected();
            mFirstPosition = position;
            mLastPosition = position;
            setRangeSelected(mEnabled,mFirstPosition,mLastPosition);
            LogUtils.error(TAG, "onTouchStartItem: pos="+mFirstPosition +" "+items.get(mFirstPosition).getLabel());
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public String getSelectedText(){
        StringBuilder selectedText = new StringBuilder();
        int prevPos = -1;
        for (int pos=0 ; pos < items.size() ; pos++){
            ToggleState item = items.get(pos);
            // A newline goes before each selectable item unless the text already ends with one.
            // The final replaceAll calls strip the leading and trailing whitespace this adds.
            if (item.getSelectable() && !selectedText.toString().endsWith("\n")) {
                selectedText.append("\n");
            }
            if (item.getSelected()){
                if (prevPos != -1 && pos - prevPos > 1){
                    //不连续选择且没有空格,补一个空格
                    if (!selectedText.toString().endsWith(" ")) {
                        selectedText.append(" ");
                    }
                }
                selectedText.append(item.getLabel());
                // An enabled label gets a trailing space. So selected labels "ab" and "cd" at
                // positions 0 and 1, neither enabled, give "abcd", while at positions 0 and 2 they
                // give "ab cd".
                if (item.getEnabled()){
                    if (!selectedText.toString().endsWith(" ")) {
                        selectedText.append(" ");
                    }
                }
                prevPos = pos;
            }
        }
        return selectedText.toString().replaceAll("^\\s*","").replaceAll("\\s*$","");
    }

    public class OcrResultViewHolder extends RecyclerView.ViewHolder {
        TextView contentView ;
        public OcrResultViewHolder(@NonNull View itemView) {
            super(itemView);
            this.contentView =  itemView.findViewById(R.id.tv_content);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleItem2(getBindingAdapterPosition());
                    // The haptic feedback follows every tap.
                    itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
            });

        }
    }

    public void selectAll(boolean select){

        // The model is updated on the calling thread; only the notifications are posted to the
        // main thread.
        for (ToggleState item : items){
            item.setSelected(select);
        }
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                notifySelectionChanged();
                //判断已经绘制的childview进行局部更新
                Pair<Integer,Integer> range = listener.getSelectionRange();
                // Only the inclusive range the listener reports is refreshed with a payload. Other
                // items get the new state from getSelected the next time they are fully bound.
                if (range != null) {
                    int firstCompletelyVisibleItemPosition = range.first;
                    int lastCompletelyVisibleItemPosition= range.second;
                    for (int pos = firstCompletelyVisibleItemPosition ;pos <= lastCompletelyVisibleItemPosition; pos++){
                        notifyItemChanged(pos,select);
                    }
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull OcrResultViewHolder holder, int position) {
        // Positions beyond the list are skipped, and the holder is left as it was.
        if (position < items.size()) {
            ToggleState configs = items.get(position);
            holder.contentView.setText(configs.getLabel());
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof FlexboxLayoutManager.LayoutParams) {
                FlexboxLayoutManager.LayoutParams lp = (FlexboxLayoutManager.LayoutParams) layoutParams;
                //设置换行
                lp.setWrapBefore(configs.getSelectable());
                // Items that start a row get the larger top margin, which separates the lines of
                // text; other items get the small one.
                lp.setMargins(11,configs.getSelectable() ? TOP_MARGIN_LARGE : TOP_MARGIN_SMALL,11,11);
                lp.setMinWidth(110);
                lp.setMinHeight(110);
                lp.setAlignSelf(3);
            }
            // The background drawable is tinted in place with SRC_ATOP, which keeps its shape and
            // alpha while replacing its color with the selected or unselected color.
            Drawable background = holder.itemView.getBackground();
            if (background != null){
                background.setColorFilter(ApplicationUtil.getColor(configs.getSelected() ? R.color.color_26b36d : R.color.color_20_909399),
                        PorterDuff.Mode.SRC_ATOP);
                holder.itemView.setBackground(background);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull OcrResultViewHolder holder, int position, @NonNull List<Object> payloads) {

        // Empty payloads are passed to the superclass for a full bind.
        if (payloads == null || payloads.size() <= 0) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            //执行局部刷新
            LogUtils.error(OcrResultView.class.getSimpleName(), "onBindPart: position: " + position);
            Drawable background = holder.itemView.getBackground();
            if (background != null){
                // Only the first payload is read, and it is cast to Boolean. Every
                // notifyItemChanged call in this class passes a boolean selection flag, which
                // matches that cast.
                background.setColorFilter(ApplicationUtil.getColor((Boolean) payloads.get(0) ? R.color.color_26b36d : R.color.color_20_909399),
                        PorterDuff.Mode.SRC_ATOP);
                holder.itemView.setBackground(background);
            }
        }
    }

    @NonNull
    @Override
    public OcrResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_ocr_result, parent, false);
        return new OcrResultViewHolder(v);
    }

    public void setItems(List<ToggleState> items){
        // The caller's list is kept rather than copied, so later changes to it reach the adapter
        // directly and need their own notification.
        this.items = items;
        notifyDataSetChanged();
    }
}
