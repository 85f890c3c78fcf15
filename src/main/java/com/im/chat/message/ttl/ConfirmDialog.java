/*
 * Abstract, centered confirmation dialog. A subclass supplies the title and message string
 * resources, an optional custom view, a flag that can block each button, and a callback run on
 * dismissal. onCreate asks the subclass for its custom view and wraps it in one DialogContentView
 * card. The card measures and positions every child by hand: title, message and custom view stack
 * from the top, and Cancel and OK sit side by side in a bottom row. It also draws the divider
 * lines itself. A button click calls dismiss() unless that button's blocked flag is true, and
 * every dismiss() call runs onDismissed() after the platform dismissal.
 */
package com.im.chat.message.ttl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.BaseCardView;

import com.zenlenix.BaseAlertDialog;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.ChatTextView;
import com.im.common.util.ChatViewUtilities;
import com.im.main.CurrentUser;
import com.lorrotor.utilities.BaseAndroidUtilities;

public abstract class ConfirmDialog<T extends View> extends BaseAlertDialog {

    private T customView;

    private DialogContentView contentView;

    @StringRes
    protected abstract int getTitleRes();

    @StringRes
    protected abstract int getMessageRes();

    /**
     * Asked on every OK click; returning true keeps the dialog open, and the click then does
     * nothing else here.
     */
    protected abstract boolean isOkBlocked();

    protected abstract boolean isCancelBlocked();

    /**
     * Called once per onCreate, before the card is built. Null is allowed: the card then adds no
     * extra child, and measure, layout and the custom-view getter see null.
     */
    protected abstract T createCustomView();

    protected abstract void onDismissed();

    public ConfirmDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after super.dismiss(), so the subclass sees the dialog already closing; it fires
        // for button clicks and for any other caller of dismiss().
        onDismissed();
    }

    protected int getWindowWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected int getWindowHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected T getCustomView() {
        return customView;
    }

    /**
     * Reads through contentView, which exists only after onCreate; calling this earlier throws a
     * NullPointerException.
     */
    protected TextView getMessageView() {
        return contentView.messageView;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // A transparent window background lets only the card's own white rounded background
            // show.
            window.setBackgroundDrawableResource(R.color.transparent);
        }
        customView = createCustomView();
        setContentView(contentView = new DialogContentView(getContext(), customView));
        // Set after setContentView so the window wraps the card's measured size instead of a theme
        // default.
        if (getWindow() != null) {
            getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getWindow() != null) {
            // Applied on every start, so the 0.3 dim is restored each time the dialog is shown
            // again.
            getWindow().setDimAmount(0.3f);
        }
    }

    /**
     * Card that lays out its children manually instead of using BaseCardView's own stacking, and
     * paints the horizontal and vertical button dividers in onDraw.
     */
    private class DialogContentView extends BaseCardView {
        private ChatTextView titleView;
        private AppCompatTextView messageView;
        private AppCompatButton cancelButton;
        private AppCompatButton okButton;

        private View customView;

        /**
         * One paint shared by both divider lines: 1dp stroke in the main_10_transparent colour.
         */
        private Paint dividerPaint;

        public DialogContentView(Context context, View customView) {
            super(context);
            // ViewGroups skip onDraw by default; without this the dividers would never be painted.
            setWillNotDraw(false);
            setCardBackgroundColor(getResources().getColor(R.color.white));
            setRadius(ApplicationUtil.getDimensionInt(R.dimen.dp_19));
            dividerPaint = new Paint();
            dividerPaint.setColor(getResources().getColor(R.color.main_10_transparent));
            dividerPaint.setAntiAlias(true);
            dividerPaint.setStrokeWidth(BaseAndroidUtilities.dp(1.0f));
            this.customView = customView;
            initViews(context);
            // Added after the title, message and buttons, but child order does not matter because
            // onLayout places each child explicitly.
            if (this.customView != null) {
                addView(this.customView);
            }
        }

        private void initViews(Context context) {
            titleView = new ChatTextView(context, R.style.title_main_16, true);
            titleView.setGravity(Gravity.CENTER);
            titleView.setText(getTitleRes());
            addView(titleView);

            messageView = new AppCompatTextView(context);
            messageView.setTextAppearance(context, R.style.title_font_secondary_14);
            messageView.setGravity(Gravity.CENTER);
            messageView.setText(getMessageRes());
            addView(messageView);

            // Both buttons use the toolbar navigation button style attribute, and their text size
            // is given in pixels from dp_15.
            cancelButton = new AppCompatButton(context, null, R.attr.toolbarNavigationButtonStyle);
            cancelButton.setTextColor(getResources().getColor(R.color.title_font_secondary));
            cancelButton.setText(R.string.cancel);
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ApplicationUtil.getDimensionInt(R.dimen.dp_15));
            cancelButton.setOnClickListener(this::onCancelClicked);
            cancelButton.setGravity(Gravity.CENTER);
            addView(cancelButton);

            okButton = new AppCompatButton(context, null, R.attr.toolbarNavigationButtonStyle);
            // OK's text colour comes from the conversation colour for the current user's id, cast
            // to int.
            okButton.setTextColor(ChatThemeUtils.getConversationColor((int) CurrentUser.getUserId()));
            okButton.setText(R.string.ok);
            okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ApplicationUtil.getDimensionInt(R.dimen.dp_15));
            okButton.setOnClickListener(this::onOkClicked);
            okButton.setGravity(Gravity.CENTER);
            addView(okButton);
        }

        private void onCancelClicked(View v) {
            // When blocked, the dialog stays open and the click is otherwise ignored here.
            if (!isCancelBlocked()) {
                dismiss();
            }
        }

        private void onOkClicked(View v) {
            if (!isOkBlocked()) {
                dismiss();
            }
        }


        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The buttons are measured exactly dp_56 tall and pinned to the bottom, so this line
            // runs along the top edge of the button row.
            float y = getMeasuredHeight() - ApplicationUtil.getDimensionInt(R.dimen.dp_56);
            canvas.drawLine(0, y, getMeasuredWidth(), y, dividerPaint);

            // Subtracting the 1dp stroke before halving centres the line where the two half-width
            // buttons meet.
            int left = (getMeasuredWidth() - BaseLayout.getDimenPx(R.dimen.dp_1)) / 2;
            // The vertical divider starts dp_13 below the row's top and spans dp_32. In a dp_56
            // row that leaves dp_11 below it: 13 + 32 + 11 = 56.
            int top = getMeasuredHeight() - BaseLayout.getDimenPx(R.dimen.dp_56) + BaseLayout.getDimenPx(R.dimen.dp_13);
            float endX = left;
            float endY = top + BaseLayout.getDimenPx(R.dimen.dp_32);
            canvas.drawLine(endX, top, endX, endY, dividerPaint);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Content starts dp_32 from the top and dp_15 from the left, matching the side inset
            // subtracted from the width in onMeasure.
            int top = ApplicationUtil.getDimensionInt(R.dimen.dp_32);
            int left = ApplicationUtil.getDimensionInt(R.dimen.dp_15);

            if (titleView != null && titleView.getVisibility() != GONE) {
                titleView.layout(left, top, left + titleView.getMeasuredWidth(), top + titleView.getMeasuredHeight());
                top += titleView.getMeasuredHeight();
            }
            // This dp_16 gap is added even when the title is gone, just as onMeasure always counts
            // it.
            top += ApplicationUtil.getDimensionInt(R.dimen.dp_16);
            if (messageView != null && messageView.getVisibility() != GONE) {
                messageView.layout(left, top, left + messageView.getMeasuredWidth(), top + messageView.getMeasuredHeight());
                top += messageView.getMeasuredHeight();
            }
            // The custom view sits directly under the message with no gap, and nothing below it
            // depends on its position.
            if (customView != null && customView.getVisibility() != GONE) {
                customView.layout(left, top, left + customView.getMeasuredWidth(), top + customView.getMeasuredHeight());
            }
            // The buttons ignore the running top and are anchored to the card's bottom edge.
            // Cancel fills the left half and OK the right half.
            if (cancelButton != null && cancelButton.getVisibility() != GONE) {
                top = getMeasuredHeight() - cancelButton.getMeasuredHeight();
                cancelButton.layout(0, top, cancelButton.getMeasuredWidth(), top + cancelButton.getMeasuredHeight());
            }
            if (okButton != null && okButton.getVisibility() != GONE) {
                int okButtonLeft = getMeasuredWidth() - okButton.getMeasuredWidth();
                int okButtonTop = getMeasuredHeight() - cancelButton.getMeasuredHeight();
                okButton.layout(okButtonLeft, okButtonTop, okButtonLeft + okButton.getMeasuredWidth(), okButtonTop + okButton.getMeasuredHeight());
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Only the size of the width spec is used; the card takes that full width regardless
            // of mode.
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            // Title, message and custom view all get the width minus dp_15 on each side, exactly.
            // For example, a 300px spec with dp_15 = 15px gives 270px.
            final int sameWidthSpec = MeasureSpec.makeMeasureSpec(width - ApplicationUtil.getDimensionInt(R.dimen.dp_15) * 2, MeasureSpec.EXACTLY);
            final int lessHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
            // The dp_32 top margin plus the dp_16 title-to-message gap, both counted even if
            // children are gone, in step with onLayout.
            int height = ApplicationUtil.getDimensionInt(R.dimen.dp_32) + ApplicationUtil.getDimensionInt(R.dimen.dp_16);
            if (titleView != null && titleView.getVisibility() != GONE) {
                titleView.measure(sameWidthSpec, lessHeightSpec);
                height += titleView.getMeasuredHeight();
            }
            int lessWidthSpec = MeasureSpec.makeMeasureSpec(ChatViewUtilities.getScreenWidth(), MeasureSpec.AT_MOST);
            if (messageView != null && messageView.getVisibility() != GONE) {
                messageView.measure(sameWidthSpec, lessHeightSpec);
                height += messageView.getMeasuredHeight();
            }
            if (customView != null && customView.getVisibility() != GONE) {
                customView.measure(sameWidthSpec, lessHeightSpec);
                height += customView.getMeasuredHeight();
            }
            // Bottom spacing between the content and the button row.
            height += ApplicationUtil.getDimensionInt(R.dimen.dp_32);
            // Each button gets exactly half the width and dp_56 of height. Only Cancel's height is
            // added, because OK shares the same row. Example: title 20 + message 40 with no custom
            // view gives 32 + 16 + 20 + 40 + 32 + 56 = 196.
            int halfWidthSpec = MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.EXACTLY);
            int sixFourSpec = MeasureSpec.makeMeasureSpec(ApplicationUtil.getDimensionInt(R.dimen.dp_56), MeasureSpec.EXACTLY);
            if (cancelButton != null && cancelButton.getVisibility() != GONE) {
                cancelButton.measure(halfWidthSpec, sixFourSpec);
                height += cancelButton.getMeasuredHeight();
            }
            if (okButton != null && okButton.getVisibility() != GONE) {
                okButton.measure(halfWidthSpec, sixFourSpec);
            }
            // The summed height is never allowed below the card's suggested minimum height.
            height = Math.max(height, getSuggestedMinimumHeight());
            setMeasuredDimension(width, height);
        }
    }

}
