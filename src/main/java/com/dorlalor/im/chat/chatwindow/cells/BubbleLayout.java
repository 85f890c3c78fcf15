/*
 * Hosts the cell views of one chat message bubble, building them from the message's view model or
 * reusing them when every cell still matches. On a full rebuild, bindMessage clears the old cells,
 * refreshes the time and read-mark status view, creates one cell per view-model cell through
 * CellFactory and adds the status view last. The lists cells and cellIndexes run in parallel:
 * entry i of cellIndexes is the position in viewModel.cells that the i-th cell came from, and
 * onMeasure uses it to size that cell. setDelegate wires listeners only onto the cells and status
 * view present when it is called. Cells added by a later rebuild get no listeners until
 * setDelegate runs again. handleClick sends clicks to the delegate unless a drag is under way.
 */
package com.dorlalor.im.chat.chatwindow.cells;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.BaseCardView;

import com.dorlalor.baselib.utils.ClickUtils;
import com.dorlalor.baselib.utils.ToastUtils;
import com.dorlalor.im.R;
import com.dorlalor.im.chat.chatwindow.beans.ExpirableContent;
import com.dorlalor.im.chat.chatwindow.beans.ForwardInfo;
import com.dorlalor.im.chat.chatwindow.beans.UIPreHandledMessage;
import com.dorlalor.im.chat.chatwindow.widgets.ChatStatusView;
import com.dorlalor.im.chat.core.model.ImageSpec;
import com.dorlalor.im.chat.core.model.MessageContentHelper;
import com.dorlalor.im.chat.core.util.CellSizeSpecs;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.session.extension.StickerAttachment;
import com.dorlalor.im.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class BubbleLayout extends BaseCardView {

    /**
     * Cells currently added as child views, in view-model order; clearCells resets each one and
     * empties the list.
     */
    private List<ChatCell> cells = new ArrayList<>();
    /**
     * For each entry of cells, the index into message.viewModel.cells it was built from; it is
     * ahead of the cell's own position once addCells has skipped expired entries.
     */
    private List<Integer> cellIndexes = new ArrayList<>();
    private ChatStatusView statusView;
    /**
     * Set by handleClick so that the next dispatched touch event asks the parent not to intercept;
     * dispatchTouchEvent consumes it once.
     */
    private boolean disallowIntercept;
    /**
     * Set through setDrag; while true, clicks and long clicks are swallowed without reaching the
     * delegate.
     */
    private boolean dragging;

    private UIPreHandledMessage message;

    public BubbleLayout(@NonNull Context context) {
        this(context, null);
    }

    public BubbleLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * time is the moment compared against ExpirableContent.expireTime in addCells; a null message,
     * view model or cell list leaves the bubble unchanged.
     */
    public void bindMessage(UIPreHandledMessage value, long time) {
        if (value == null || value.viewModel == null || value.viewModel.cells == null) {
            return;
        }
        this.message = value;
        // Reuse the existing cells only when every one of them still matches the message
        if (cells != null && cells.size() > 0 && cells.size() == value.viewModel.cells.size()) {
            boolean shortcut = true;
            for (ChatCell cell : cells) {
                if (!cell.matches(value)) {
                    shortcut = false;
                    break;
                }
            }
            if (shortcut) {
                // Fast path: only the status view, attachment state and names are refreshed and no
                // views are re-added, so listeners set by setDelegate stay attached.
                setTimeAndStatus(value);
                for (ChatCell cell : cells) {
                    if (cell instanceof ChatAttachCell) {
                        ((ChatAttachCell) cell).refreshState();
                    }
                    if (cell instanceof CellActions) {
                        ((CellActions) cell).setName(value);
                    }
                }
                return;
            }
        }
        // Cells are removed before setTimeAndStatus, so its attachment refresh loops over an empty
        // list, and the status view is added after the new cells so it is drawn above them.
        clearCells();
        setTimeAndStatus(value);
        addCells(value, time);
        addStatusView();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // One-shot: after a click, only the next touch event requests that the parent stop
        // intercepting, and then the flag is cleared.
        if (disallowIntercept) {
            getParent().requestDisallowInterceptTouchEvent(true);
            disallowIntercept = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void addStatusView() {
        if (statusView != null) {
            // The bottom-end gravity only sets the initial params; onLayout positions the status
            // view itself.
            addView(statusView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }
    }

    /**
     * removeAllViews also detaches the status view, which is why bindMessage re-adds it after the
     * new cells.
     */
    private void clearCells() {
        removeAllViews();
        for (ChatCell cell : cells) {
            cell.reset();
        }
        cells.clear();
        cellIndexes.clear();
    }

    public List<ChatCell> getCellList() {
        return cells;
    }

    /**
     * True if any progress-capable cell reports an operation still in progress.
     */
    boolean hasPendingCell() {
        for (ChatCell cell : cells) {
            if (cell instanceof ProgressCell && ((ProgressCell) cell).isInProgress()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when there are no cells; a single unready cell sends bubble clicks to
     * onUnreadyCellClick instead of onMessageClick.
     */
    final boolean areAllCellsReady() {
        for (ChatCell cell : cells) {
            if (!cell.isReady()) {
                return false;
            }
        }
        return true;
    }

    void resumeCells() {
        for (ChatCell cell : cells) {
            if (cell instanceof ResumableCell) {
                ((ResumableCell) cell).onResume();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (message.message == null) {
            for (ChatCell cell : cells) {
                cell.isDeletable();
            }
        }
    }

    /**
     * Shared by the click and long-click listeners and always returns true, so a long click counts
     * as consumed even while dragging.
     */
    private boolean handleClick(CellDelegate delegate, View view) {
        if (dragging) {
            return true;
        }
        disallowIntercept = true;
        if (!areAllCellsReady()) {
            delegate.onUnreadyCellClick(message, view);
        } else {
            delegate.onMessageClick(message, view);
        }
        return true;
    }

    public final void setDelegate(CellDelegate delegate) {
        // Both listeners funnel into handleClick, so the delegate sees a long click exactly as it
        // sees a click.
        View.OnLongClickListener longListener = view -> handleClick(delegate, view);
        View.OnClickListener clickListener = view -> handleClick(delegate, view);
        setOnClickListener(clickListener);
        if (statusView != null) {
            statusView.setOnClickListener(view -> {
                // A tap on the status view reaches the delegate only when the read mark's state is
                // 1; other states ignore the tap.
                if (message.viewModel.readMark.state == 1) {
                    delegate.onReadMarkClick(message);
                }
            });
            statusView.setOnLongClickListener(longListener);
        }

        // Each cell kind is wired differently; action cells take the message and delegate and
        // install their own listeners instead of the shared long-click handler.
        for (ChatCell cell : cells) {
            if (cell instanceof ChatStickerCell) {
                ((ChatStickerCell) cell).setOnClick(v -> {
                    StickerAttachment attachment = ((ChatStickerCell) cell).getAttachment();
                    // By operator precedence this reads "null, or neither a file id nor a thumb
                    // id", so a sticker that has either id is still opened.
                    if (null == attachment || TextUtils.isEmpty(attachment.getFileId())
                            && TextUtils.isEmpty(attachment.getThumbId())) {
                        ToastUtils.show(getResources().getString(R.string.invalid_sticker));
                        return;
                    }
                    delegate.onStickerClick(attachment.getPid(), attachment.getFileId(),
                            attachment.getThumbId());
                });
                cell.setCellLongClickListener(longListener);
            } else if (cell instanceof ChatReplyCell) {
                cell.setCellLongClickListener(longListener);
                ((ChatReplyCell) cell).setOnClick(v -> {
                    // Taps that come too soon after a previous one are dropped before the delegate
                    // sees them.
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    delegate.onReplyClick(message.message.getReplyOrignMsgId());
                    ClickUtils.isFastClick();
                });
            } else if (cell instanceof ChatActionCell) {
                ((ChatActionCell) cell).setActionDelegate(message, delegate);
            } else {
                // Other cells get the long-click listener both on their root view and through
                // setCellLongClickListener for any inner view the cell handles.
                cell.getView().setOnLongClickListener(longListener);
                cell.setCellLongClickListener(longListener);
            }
        }
    }

    void setDrag(boolean arg) {
        dragging = arg;
    }

    /**
     * With no read mark the status view is hidden rather than removed, so onLayout and onMeasure
     * skip it.
     */
    void setTimeAndStatus(UIPreHandledMessage model) {
        if (model == null
                || null == model.viewModel
                || null == model.viewModel.readMark) {
            if (null != statusView) {
                statusView.setVisibility(GONE);
            }
            return;
        }
        // Text messages rebuild a fresh ImageSpec and adopt it only when its version differs, so
        // an unchanged text keeps the cell sizes that onMeasure already wrote into its view model.
        if (model.message != null && model.message.getMsgType() == MsgTypeEnum.text.getValue()) {
            // Check if we need viewModel update
            int preHandleVer = model.viewModel.version;
            ImageSpec spec = new ImageSpec(model);
            MessageContentHelper.fillSpec(model, spec);
            if (preHandleVer != spec.version) {
                model.viewModel = spec;
            }
        }
        if (statusView == null) {
            // Created lazily once and kept across rebinds; clearCells detaches it, but
            // addStatusView re-adds the same instance.
            statusView = new ChatStatusView(getContext());
            statusView.setTimeTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        }
        statusView.setVisibility(VISIBLE);
        statusView.setText(model);
        statusView.setReadMark(model.viewModel.readMark);
        for (ChatCell cell : cells) {
            if (cell instanceof ChatAttachCell) {
                ((ChatAttachCell) cell).refreshState();
            }
        }
    }

    /**
     * index counts every view-model cell, including skipped ones, so cellIndexes keeps pointing at
     * the right CellInfo. Example: with three infos where the second is an expired type 5 entry,
     * two cells are made and cellIndexes is [0, 2].
     */
    private void addCells(UIPreHandledMessage model, long time) {
        if (model.viewModel == null || model.viewModel.cells == null) {
            return;
        }
        int index = -1;
        for (ImageSpec.CellInfo info : model.viewModel.cells) {
            index++;
            // An expired type 5 entry produces no cell; the message is handed to the content
            // through attachMessage instead.
            if (info.type == 5 && (info.data instanceof ExpirableContent)) {
                ExpirableContent attachment = (ExpirableContent) info.data;
                if (attachment.expireTime < time) {
                    attachment.attachMessage(model);
                    continue;
                }
            }
            // The context is cast to Activity, so this bubble must be created with an Activity
            // context, or the cast throws ClassCastException.
            ChatCell cell = CellFactory.getInstance().create((Activity) getContext(), info.type, info.data);
            if (cell instanceof AttachmentCell) {
                ((AttachmentCell) cell).bindInfo(info, model.viewModel.dimension);
            }
            // The view is added before setObject runs, so the cell is already a child of the
            // bubble when its data is bound.
            addView(cell.getView());
            cells.add(cell);
            cellIndexes.add(index);
            if (info.data instanceof ForwardInfo) {
                ((ForwardInfo) info.data).bindMessage(model);
            }
            cell.setObject(info.data);
        }
    }

    void refreshNames(UIPreHandledMessage model) {
        for (ChatCell cell : cells) {
            if (cell instanceof CellActions) {
                ((CellActions) cell).setName(model);
            }
        }
    }

    /**
     * This update helper and the three that follow act only on ProgressCell instances; other cell
     * types are left alone.
     */
    public void updateCellsProgress(float progress, String formatter, boolean update) {
        for (ChatCell cell : cells) {
            if (cell instanceof ProgressCell) {
                ((ProgressCell) cell).updateProgress(progress, formatter, update);
            }
        }
    }

    public void updateCellsText(String text, boolean middleEllipsis) {
        for (ChatCell cell : cells) {
            if (cell instanceof ProgressCell) {
                ((ProgressCell) cell).updateText(text, middleEllipsis);
            }
        }
    }

    void updateCellsFlags(boolean updateSize, boolean updateIcon) {
        for (ChatCell cell : cells) {
            if (cell instanceof ProgressCell) {
                ((ProgressCell) cell).updateFlags(updateSize, updateIcon);
            }
        }
    }

    void updateCellsState(int value, long sizeChanged) {
        for (ChatCell cell : cells) {
            if (cell instanceof ProgressCell) {
                ((ProgressCell) cell).updateState(value, sizeChanged);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cells stack top to bottom with 8dp between them, and a copyable first cell gets a 12dp
        // top gap. A replyable cell is centred in the height left below earlier cells. Example:
        // with parentHeight 200 and curHeight 12, a replyable cell 100 high gets top 12 + (200 -
        // 12 - 100) / 2 = 56.
        int margin = DisplayUtils.dp2px(8.0F);
        int actionMargin = DisplayUtils.dp2px(12.0F);
        int parentWidth = r - l;
        int parentHeight = b - t;
        ChatCell lastCell = null;
        int curHeight = 0;
        int maxWidth = 0;
        for (int i = 0; i < cells.size(); i++) {
            lastCell = cells.get(i);
            View view = lastCell.getView();
            if (view == null || view.getVisibility() == GONE) {
                continue;
            }
            if (i == 0 && lastCell.isCopyable()) {
                curHeight += actionMargin;
            }

            int lastWidth = view.getMeasuredWidth();
            int lastHeight = view.getMeasuredHeight();

            int childLeft, childTop;
            if (lastCell.isReplyable()) {
                childLeft = (parentWidth - lastWidth) / 2;
                childTop = curHeight + (parentHeight - curHeight - lastHeight) / 2;
            } else {
                childTop = curHeight;
                // A maxLines of 0 pins the cell to the left edge; otherwise the cell is offset by
                // the difference between the laid-out width and the measured width.
                if (message.maxLines == 0) {
                    childLeft = 0;
                } else {
                    childLeft = parentWidth - getMeasuredWidth();
                }
            }
            view.layout(childLeft, childTop, childLeft + lastWidth, childTop + lastHeight);

            maxWidth = Math.max(lastWidth, maxWidth);
            curHeight += lastHeight + margin;
        }

        // A forwardable last cell pulls the status view in from the right by one margin.
        int deltaRight = lastCell != null && lastCell.isForwardable() ? margin : 0;
        if (statusView != null && statusView.getVisibility() != GONE) {
            int lastWidth = statusView.getMeasuredWidth();
            int lastHeight = statusView.getMeasuredHeight();
            int left = (message.maxLines == 0 ? getMeasuredWidth() : parentWidth) - lastWidth - deltaRight;
            // curHeight ends with one trailing margin after the last cell, so subtracting it lines
            // the status view's bottom up with the last visible cell's bottom edge.
            int top = curHeight - margin - statusView.getMeasuredHeight();
            statusView.layout(left, top, lastWidth + left, lastHeight + top);
        }
    }

    /**
     * Measure pass. The cell at index i is measured from the view model cell it was created from,
     * so the view model's cells must keep the order they had when the cells were added.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no bound message the bubble simply takes the sizes offered by the parent.
        if (message == null) {
            resolveAndSetMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec), widthMeasureSpec, heightMeasureSpec, 0);
            return;
        }
        int childState = 0;
        View aChild;
        for (int i = 0; i < cells.size(); i++) {
            aChild = cells.get(i).getView();
            if (aChild == null || aChild.getVisibility() == GONE) {
                continue;
            }
            try {
                // Cells with a known size are measured exactly. An info whose width and height are
                // both 0 is measured once against the screen width, and the result is written back
                // and accumulated into the view-model dimension, so later passes use the exact
                // branch when both sizes came out positive.
                ImageSpec.CellInfo cellInfo = message.viewModel.cells.get(cellIndexes.get(i));
                if (cellInfo != null) {
                    if (cellInfo.width > 0 && cellInfo.height > 0) {
                        measureChild(aChild, MeasureSpec.makeMeasureSpec(cellInfo.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cellInfo.height, MeasureSpec.EXACTLY));
                    } else if (cellInfo.width == cellInfo.height && cellInfo.height == 0) {
                        int spec = MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(), MeasureSpec.AT_MOST);
                        measureChild(aChild, spec, spec);
                        cellInfo.width = aChild.getMeasuredWidth();
                        cellInfo.height = aChild.getMeasuredHeight();
                        message.viewModel.dimension.width = Math.max(cellInfo.width, message.viewModel.dimension.width);
                        message.viewModel.dimension.height += cellInfo.height;
                    }
                }
            } catch (Exception e) {
                // Fall back to the default size when the cell info can't be read
                measureChild(aChild, CellSizeSpecs.defaultSpec(), CellSizeSpecs.defaultSpec());
            }
            // Merges the children's too-small flags so the parent sees them in this view's
            // measured state.
            childState = combineMeasuredStates(childState, aChild.getMeasuredState());
        }
        if (statusView != null && statusView.getVisibility() != GONE) {
            int spec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
            measureChild(statusView, spec, heightMeasureSpec);
            childState = combineMeasuredStates(childState, statusView.getMeasuredState());
        }

        // The accumulated view-model dimension is used when both its sides are positive; otherwise
        // the spec sizes serve as the minimum.
        int minwidth, minheight;
        if (message != null && message.viewModel != null
                && message.viewModel.dimension != null
                && message.viewModel.dimension.width > 0
                && message.viewModel.dimension.height > 0) {
            minwidth = message.viewModel.dimension.width;
            minheight = message.viewModel.dimension.height;
        } else {
            minwidth = MeasureSpec.getSize(widthMeasureSpec);
            minheight = MeasureSpec.getSize(heightMeasureSpec);
        }
        resolveAndSetMeasuredDimension(minwidth, minheight, widthMeasureSpec, heightMeasureSpec, childState);
    }
}
