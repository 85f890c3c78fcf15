/*
 * The file browser's bottom bar, built in code: a selection summary, a split-send checkbox and a
 * send button. Only the checkbox responds until setDelegate supplies a BottomPanelDelegate. That
 * call binds the click handlers, deciding from the current tab type whether send opens a schedule
 * picker and whether a long press offers a bubble menu. Every send path hands the delegate the
 * checkbox state and an Item describing how to send. The bar measures itself once after
 * construction, hides, and later slides in or out by animating its height up to that measured
 * value.
 */
package com.im.common.media.file.browser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.item.Item;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleHandleView;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleMenuConfig;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleMenuWindow;
import com.im.chat.message.schedule.ScheduleHelper;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.common.activity.BaseUI;
import com.im.common.util.ScreenUtils;
import com.im.common.view.tintview.ShapeDrawables;
import com.im.common.view.tintview.TintSelectImageView;
import com.im.common.media.file.FileUtil;

public class LocalFileBtmView extends LinearLayout {
    private final String TAG = LocalFileBtmView.class.getSimpleName();
    private View divider;
    private TextView countText;
    private TextView sendButton;
    private LinearLayout actionRow;
    private TintSelectImageView selectCheckBox;
    private BottomPanelDelegate delegate;
    private ValueAnimator heightAnimator;
    /**
     * The expanded height, recorded once by captureHeightAndHide. setPanelVisible animates between
     * 0 and this value, so a 0 here leaves the animation no height to open to.
     */
    private int measuredHeight;

    public LocalFileBtmView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public LocalFileBtmView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LocalFileBtmView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Builds a vertical stack: a thin divider above a horizontal row holding, in order, the count
     * text (weight 1, taking the spare width), the checkbox and the send button.
     */
    private void initViews(Context context) {
        setOrientation(VERTICAL);
        divider = new View(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ApplicationUtil.getDimensionInt(R.dimen.dp_05));
        divider.setBackground(ContextCompat.getDrawable(context, R.color.gray_line));
        addView(divider, lp);

        actionRow = new LinearLayout(context);
        actionRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        lp2.weight = 1;
        lp2.leftMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_15);
        lp2.gravity = Gravity.CENTER_VERTICAL;

        countText = new TextView(context);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ApplicationUtil.getDimensionInt(R.dimen.dp_13));
        countText.setTextColor(ContextCompat.getColor(context, R.color.prompt_text));
        countText.setLayoutParams(lp2);
        countText.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ApplicationUtil.getDimensionInt(R.dimen.dp_32));
        lp3.gravity = Gravity.CENTER_VERTICAL;
        lp3.topMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_9);
        lp3.bottomMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_9);
        lp3.leftMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_16);

        sendButton = new TextView(context);
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ApplicationUtil.getDimensionInt(R.dimen.text_size_18));
        sendButton.setTextColor(ContextCompat.getColor(context, R.color.white_final));
        sendButton.setText(context.getString(R.string.send));
        sendButton.setLayoutParams(lp3);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setBackground(ShapeDrawables.roundRect(ApplicationUtil.getDimensionInt(R.dimen.dp_16)));
        sendButton.setMinWidth(ApplicationUtil.getDimensionInt(R.dimen.dp_90));
        sendButton.setPadding(BaseLayout.getDp4(), 0, BaseLayout.getDp4(), 0);
        sendButton.setMaxLines(1);

        selectCheckBox = new TintSelectImageView(getContext());
        selectCheckBox.setImageResource(R.drawable.send_group_checkbox);
        // Starts checked; its state is what every onSend call receives as isSplit.
        selectCheckBox.setSelected(true);
        LinearLayout.LayoutParams lpCheck = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpCheck.gravity = Gravity.CENTER_VERTICAL;
        actionRow.addView(countText);
        actionRow.addView(selectCheckBox, lpCheck);
        actionRow.addView(sendButton);
        addView(actionRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setBackgroundResource(R.color.white);
        // Posted because the view has not been measured while it is still being constructed. The
        // height read later becomes the expanded height, and the bar then stays hidden until
        // setPanelVisible shows it.
        post(this::captureHeightAndHide);
        selectCheckBox.setOnClickListener(this::toggleSelectAll);
    }

    /**
     * Runs from setDelegate, so scheduleMode is fixed from the tab that is current at that moment;
     * a later tab change takes effect only when setDelegate is called again. Tab type 4 turns send
     * into a schedule picker and drops the long-press menu.
     */
    private void bindListeners() {
        countText.setOnClickListener(this::onCountClicked);
        final boolean scheduleMode = delegate != null && delegate.getCurrentTab() != null
                && delegate.getCurrentTab().type == 4;
        sendButton.setOnClickListener(v -> onSendClicked(scheduleMode, v));
        if (!scheduleMode) {
            sendButton.setOnLongClickListener(v -> onSendLongClicked(v));
        }
    }

    private void captureHeightAndHide() {
        measuredHeight = getMeasuredHeight();
        setVisibility(GONE);
    }

    private void toggleSelectAll(View view) {
        selectCheckBox.setSelected(!selectCheckBox.isSelected());
    }

    private void onCountClicked(View view) {
        if (delegate != null) {
            delegate.onSelectionInfoClicked();
        }
    }

    /**
     * In schedule mode the delegate is called only after the user picks a time, and that timestamp
     * is wrapped in the Item. Otherwise the delegate is called at once with an Item of 0 and no
     * value.
     */
    private void onSendClicked(boolean scheduleMode, View view) {
        if (delegate != null) {
            if (scheduleMode) {
                ScheduleHelper.showScheduleDialog(getContext(), timestamp -> {
                    delegate.onSend(selectCheckBox.isSelected(), new Item(4096, Long.valueOf(timestamp)));
                });
            } else {
                delegate.onSend(selectCheckBox.isSelected(), new Item(0, null));
            }
        }
    }

    private boolean onSendLongClicked(View view) {
        showBubbleMenu();
        return true;
    }

    /**
     * A null delegate yields an empty id and returns early, so the delegate is non-null for the
     * rest of this method.
     */
    private void showBubbleMenu() {
        String dialogId = delegate != null ? delegate.getDialogId() : ("");
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }
        // Both flags hold for tab types 3 and 4. Example: type 3 gives a config of false and
        // false. A plain tab gives true for the first value, and the second is true unless
        // QuickReplyHelper marks the current chat as a dialog tag.
        boolean isSchedule = delegate != null && delegate.getCurrentTab() != null
                && (delegate.getCurrentTab().type == 3 || delegate.getCurrentTab().type == 4);
        boolean isForward = delegate.getCurrentTab() != null && delegate.getCurrentTab()
                != null && (delegate.getCurrentTab().type == 3 || delegate.getCurrentTab().type == 4);
        BubbleMenuConfig config = new BubbleMenuConfig(
                !isSchedule,
                !isForward && !isSchedule && (!QuickReplyHelper.isDialogTag(BaseUI.getCurrentChatId()))
        );
        // Forced off after construction, whatever the constructor derived.
        config.enabled = false;
        // A snapshot of the whole window, used as the menu's backdrop.
        Bitmap bgBitmap = ScreenUtils.captureViewOnBackground(getRootView());
        BubbleHandleView bubbleHandleView = new BubbleHandleView(
                getContext(),
                1,
                sendButton,
                bgBitmap,
                "",
                dialogId,
                config
        );
        // When more than one file is selected and split sending is checked, the receipt option is
        // removed. For example, 3 files with the box checked hide it, while 1 file keeps it.
        if (delegate.getSelectedCount() > 1 && selectCheckBox.isSelected()) {
            bubbleHandleView.hideReceiptItem();
        }
        BubbleMenuWindow bubbleMenuWindow = new BubbleMenuWindow(getRootView(), bubbleHandleView);
        bubbleMenuWindow.setDelegate(item -> {
            onMenuAction(bubbleMenuWindow, item);
        });
    }

    /**
     * The chosen menu item replaces the plain-send Item; the menu is then closed even when there
     * is no delegate.
     */
    private void onMenuAction(BubbleMenuWindow bubbleMenuWindow, Item item) {
        if (delegate != null) {
            delegate.onSend(selectCheckBox.isSelected(), item);
        }
        bubbleMenuWindow.dismiss();
    }

    /**
     * A zero count or zero total size returns early and leaves the previous text, so the bar can
     * keep showing an older summary. Example: 3 files totalling 2048 bytes fill the format string
     * with 3 and FileUtil's formatting of 2048.
     */
    public void updateSelectionText(int count, long totalSize) {
        if (count == 0 || totalSize == 0) {
            return;
        }
        String text = String.format(getContext().getString(R.string.setting_data_chat_all_selected),
                count,
                FileUtil.formatSize(totalSize)
        );
        countText.setText(text);
    }

    /**
     * Showing first collapses the height to 0 and makes the bar visible, then grows it to
     * measuredHeight. Hiding shrinks it from measuredHeight to 0 and sets GONE only when the
     * animation ends. Without animation only the visibility flips, and the height is left as it
     * is.
     */
    public void setPanelVisible(final boolean isVisible, boolean isUseAnimator) {
        LogUtils.debug(TAG, " setVisibility isVisible:" + isVisible + " isUseAnimator:" + isUseAnimator);
        if (isUseAnimator) {
            int start;
            int stop;
            final android.view.ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (isVisible) {
                stop = measuredHeight;
                start = 0;
                layoutParams.height = 0;
                setLayoutParams(layoutParams);
                setVisibility(VISIBLE);
            } else {
                start = measuredHeight;
                stop = 0;
            }

            if (heightAnimator == null) {
                heightAnimator = ValueAnimator.ofInt(start, stop);
            } else {
                // Listeners are removed before cancel because cancelling fires onAnimationEnd.
                // Without this, a pending hide's end callback would set GONE on a panel that is
                // now being shown.
                heightAnimator.removeAllListeners();
                if (heightAnimator.isRunning()) {
                    heightAnimator.cancel();
                }
                heightAnimator.removeAllUpdateListeners();
                heightAnimator.removeAllListeners();
                heightAnimator.setIntValues(start, stop);
            }
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes the animated height back through setLayoutParams, so the
                    // parent lays out the bar again.
                    int value = (int) animation.getAnimatedValue();
                    layoutParams.height = value;
                    setLayoutParams(layoutParams);
                }
            });

            heightAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isVisible) {
                        setVisibility(GONE);
                    }
                }
            });
            heightAnimator.setDuration(300);
            heightAnimator.start();
        } else {
            setVisibility(isVisible ? VISIBLE : GONE);
        }
    }


    /**
     * Must be called before the count text and send button respond. Calling it again after the tab
     * type changes makes send behaviour follow the new tab.
     */
    public void setDelegate(BottomPanelDelegate delegate) {
        this.delegate = delegate;
        bindListeners();
    }

    /**
     * Only type 4 changes anything: the button shows the confirm text and the checkbox is hidden.
     * Other values do not restore the defaults.
     */
    public void setType(int type) {
        if (type == 4) {
            sendButton.setText(getContext().getString(R.string.common_confirm));
            selectCheckBox.setVisibility(GONE);
        }
    }

    public interface BottomPanelDelegate {
        /**
         * 点击选中文件统计
         */
        void onSelectionInfoClicked();

        /**
         * 获取会话 dialogId
         */
        String getDialogId();

        /**
         * The number of chosen files; showBubbleMenu compares it with 1 to decide whether to hide
         * the receipt option.
         */
        int getSelectedCount();

        /**
         * 发送选中的文件
         */
        void onSend(boolean isSplit, Item item);

        /**
         * 当前tab数据
         */
        BrowserTab getCurrentTab();
    }

}
