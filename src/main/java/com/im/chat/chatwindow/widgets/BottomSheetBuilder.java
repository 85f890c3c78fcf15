/*
 * Builds a bottom sheet whose buttons are stacked full-width in one column. Each addButton call
 * creates a text button and appends it to a private container. That container is attached to the
 * sheet's containerView only in onCreate, so buttons added before the sheet is shown are already
 * in it. A click runs the button's listener, if there is one, and then dismisses the sheet. Every
 * adder returns the builder, so calls can be chained after create.
 */
package com.im.chat.chatwindow.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.im.R;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.lorrotor.ui.BottomSheet;

public class BottomSheetBuilder extends BottomSheet {

    /**
     * Lays its children out top to bottom at full width with no gaps. For three children measured
     * at 100, 120 and 100 px, the tops are 0, 100 and 220, and the container is 320 px tall.
     */
    private static class ButtonContainer extends BaseLayout {

        public ButtonContainer(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int w = getMeasuredWidth();
            int t = 0;
            for (int i = 0; i < getChildCount(); ++i) {
                View child = getChildAt(i);
                getChildAt(i).layout(0, t, w, t + child.getMeasuredHeight());
                t += child.getMeasuredHeight();
            }
        }

        /**
         * Forces each child to the exact parent width but passes the height spec through
         * unchanged. It then sums the children's heights for its own height.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = makeExactSpec(getMeasureSize(widthMeasureSpec));
            int totalHeight = 0;
            for (int i = 0; i < getChildCount(); ++i) {
                getChildAt(i).measure(width, heightMeasureSpec);
                totalHeight += getChildAt(i).getMeasuredHeight();
            }
            setMeasuredDimension(getMeasureSize(widthMeasureSpec), totalHeight);
        }

    }

    private final Context context;
    private final int textColor;
    private ButtonContainer container;

    public BottomSheetBuilder(Context context, int textColor) {
        super(context,R.style.bottomDialog, false,context.getResources().getColor(R.color.white));
        this.context = context;
        this.textColor = textColor;
        container = new ButtonContainer(context);
    }

    public static BottomSheetBuilder create(Context context, int textColor) {
        return new BottomSheetBuilder(context, textColor);
    }

    /**
     * Dismisses even when no listener was given, which is how the cancel button closes the sheet.
     */
    private void onButtonClicked(View.OnClickListener listener, View v) {
        if (listener != null) {
            listener.onClick(v);
        }
        dismiss();
    }

    public BottomSheetBuilder addCancelButton() {
        addButton(R.string.cancel, null);
        return this;
    }

    public BottomSheetBuilder addButton(@StringRes int title, @Nullable View.OnClickListener listener) {
        AppCompatTextView button = new AppCompatTextView(context);
        button.setText(title);
        button.setTextSize(20);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(ChatThemeUtils.getConversationColor(textColor));
        button.setMinHeight(BaseLayout.getDp54());
        button.setOnClickListener(v -> onButtonClicked(listener, v));
        container.addView(button);
        return this;

    }

    public int getTextColor() {
        return textColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        containerView.addView(container);
    }
}
