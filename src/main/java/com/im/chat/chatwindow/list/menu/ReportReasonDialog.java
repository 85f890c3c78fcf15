/*
 * Shows a bottom dialog that lists report reasons in a vertical RecyclerView, with a cancel row at
 * the end. Each bound row carries its reason code as a view tag. A click reads that tag and hands
 * the code to the OnReasonSelectedListener, while the cancel row, tagged null, dismisses the
 * dialog. Choosing a reason does not close the dialog here, so the listener decides what follows.
 */
package com.im.chat.chatwindow.list.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.common.dialog.BottomDialog;
import com.lorrotor.components.ScalarView;

public class ReportReasonDialog extends BottomDialog {

    private final OnReasonSelectedListener listener;
    private RecyclerView reasonList;

    public ReportReasonDialog(@NonNull Context context, @NonNull OnReasonSelectedListener listener) {
        super(context);
        this.listener = listener;

        // Draws each child normally, then adds a line only after the child at adapter position 5,
        // the other reason.
        reasonList = new RecyclerView(context) {
            @Override
            public boolean drawChild(Canvas canvas, View child, long drawingTime) {
                boolean b = super.drawChild(canvas, child, drawingTime);
                // Divider below the last reason, above the cancel item
                if (getChildAdapterPosition(child) == 5) {
                    // The paint is a shared ScalarView instance, so it is reset and fully
                    // configured before each use; the line runs along the child's bottom with a
                    // dp16 inset on both sides.
                    ScalarView.resetPaint();
                    ScalarView.getPaint().setStrokeWidth(BaseLayout.getDp1());
                    ScalarView.getPaint().setStyle(Paint.Style.STROKE);
                    ScalarView.getPaint().setColor(ChatThemeUtils.getColor(R.color.color_4dcccccc_4d606266));
                    canvas.drawLine(BaseLayout.getDp16(), child.getBottom(), reasonList.getMeasuredWidth() - BaseLayout.getDp16(), child.getBottom(), ScalarView.getPaint());
                }
                return b;
            }
        };
        // Vertical list with dp8 padding above and below the rows.
        reasonList.setPadding(0, BaseLayout.getDp8(), 0, BaseLayout.getDp8());
        reasonList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        reasonList.setAdapter(new ReasonAdapter());
        setContentView(reasonList);
    }

    private class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.ReasonViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull ReasonViewHolder holder, int position) {
            AppCompatTextView textView = (AppCompatTextView) holder.itemView;
            textView.setTextColor(getContext().getResources().getColor(R.color.color_ff333333_ffffffff));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseLayout.getDp18());
            // Every row is full width and dp56 tall; the style is reapplied on every bind because
            // holders are recycled.
            textView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, BaseLayout.getDp56()));
            String content = null;
            // Tags hold the reason codes that index ReportDialog's arrays. Positions 0 to 4 carry
            // 1 to 5, and position 5 ("other") carries 0. The cancel row clears its tag.
            switch (position) {
                case 0:
                    content = ChatThemeUtils.getString2(R.string.msg_op_spam);
                    textView.setTag(1);
                    break;
                case 1:
                    content = ChatThemeUtils.getString2(R.string.msg_op_violence);
                    textView.setTag(2);
                    break;
                case 2:
                    content = ChatThemeUtils.getString2(R.string.msg_op_scam);
                    textView.setTag(3);
                    break;
                case 3:
                    content = ChatThemeUtils.getString2(R.string.msg_op_pornography);
                    textView.setTag(4);
                    break;
                case 4:
                    content = ChatThemeUtils.getString2(R.string.msg_op_child_abuse);
                    textView.setTag(5);
                    break;
                case 5:
                    content = ChatThemeUtils.getString2(R.string.msg_op_report_other);
                    textView.setTag(0);
                    break;
                // Cancel row: the null tag is what makes a click dismiss instead of report.
                case 6:
                    content = ChatThemeUtils.getString2(R.string.cancel);
                    textView.setTag(null);
                    break;
            }
            textView.setText(content);
            // The listener is rebound on each bind, and the tag is read at click time, so a
            // recycled holder reports its current row.
            holder.bindClick();
        }

        @NonNull
        @Override
        public ReasonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            AppCompatTextView view = new AppCompatTextView(parent.getContext());
            return new ReasonViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Six reasons plus cancel; changing this count needs matching switch cases and a
            // matching divider position in drawChild.
            return 7;
        }

        public class ReasonViewHolder extends RecyclerView.ViewHolder {

            public ReasonViewHolder(@NonNull View itemView) {
                super(itemView);
            }

            private void onItemClick(View v) {
                // Ignores clicks on a holder that is no longer bound to an adapter position.
                if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                Object tag = itemView.getTag();
                if (!(tag instanceof Integer)) {
                    dismiss();
                    return;
                }
                // Passes a code from 0 to 5, usable as ReportDialog's reasonIndex; the dialog
                // stays open.
                listener.onReasonSelected((Integer) tag);
            }

            public void bindClick() {
                itemView.setOnClickListener(this::onItemClick);
            }
        }
    }

    /**
     * Receives the code taken from the clicked row's tag.
     */
    public interface OnReasonSelectedListener {
        void onReasonSelected(int reason);
    }

}
