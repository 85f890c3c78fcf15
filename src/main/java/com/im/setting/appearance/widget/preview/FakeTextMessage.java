/*
 * Inflates a left-hand text message preview whose text, quote, sender, time and read flag come
 * from XML attributes, and restyles it whenever applyAppearance receives new settings.
 * applyAppearance rescales the text, recolors the quote source, divider and read icon, switches
 * between wrap and full width, and reorders the time and read icon. Each of these steps is skipped
 * when its cached key (lastRenderKey, lastThemeColor, or the tag on the time container) shows
 * nothing changed. onMeasure then decides from the last text line's width whether the time sits
 * beside the text or below it. It does this by rewriting the message view's ConstraintLayout
 * constraints before the normal measure runs.
 */
package com.im.setting.appearance.widget.preview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.ktx.ViewUtils;
import com.im.common.util.TintUtils;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.contact.utils.ProfileBindingAdapters;
import com.im.setting.appearance.AppAppearance;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.appearance.AppearanceManager;

import java.util.Objects;

/**
 * 用于外观设置预览的假文字消息布局，渲染消息文字、引用与时间。
 */
public class FakeTextMessage extends FrameLayout implements FakeMessageContainer.MessageItem {

    private final String referenceContentText;
    private final boolean read;
    private final String sender;
    private final String messageText;
    private final TextView referenceFromView;
    private final EmojiAppCompatTextView referenceContentView;
    private final View lineView;
    private final EmojiAppCompatTextView messageView;
    private final ViewGroup timeFlagContainer;
    /**
     * Hash of the last applied scale and base size; the -1 start value lets the first
     * applyAppearance render the text.
     */
    private long lastRenderKey = -1;
    @ColorInt
    private int lastThemeColor = -1;

    public FakeTextMessage(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Styleable values are read by index: 0 message text, 1 sender, 2 time, 3 read, 4 quote
        // content, 5 quote source. The array is recycled once they are copied out.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FakeTextMessage);
        boolean hasReference;
        String from = ta.getString(5);
        referenceContentText = ta.getString(4);
        // A quote is shown only when both its source and its content are non-empty.
        hasReference = !(TextUtils.isEmpty(from) || TextUtils.isEmpty(referenceContentText));
        messageText = ta.getString(0);
        CharSequence timeFlag = BubbleUtils.formatTime(isInEditMode(), ta.getString(2));
        sender = ta.getString(1);
        read = ta.getBoolean(3, false);
        ta.recycle();

        // The layout is inflated without attaching and then added with wrap-content size, so its
        // own root layout params are replaced.
        addView(LayoutInflater.from(context).inflate(R.layout.view_fake_message_left, this, false), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        messageView = findViewById(R.id.msg);
        referenceFromView = findViewById(R.id.referenceFrom);
        referenceContentView = findViewById(R.id.referenceContent);
        lineView = findViewById(com.dorlalor.im.R.id.line);
        timeFlagContainer = findViewById(R.id.timeFlagContainer);
        TextView timeFlagView = findViewById(R.id.timeFlag);
        AppearanceHelper.setTextScale(timeFlagView, 1.0f);
        if (timeFlagView != null) {
            timeFlagView.setText(String.format("%s\u00A0", timeFlag));
        }
        ProfileBindingAdapters.bindGoneIfTrue(findViewById(R.id.readIcon), read);
        if (messageView != null) {
            messageView.setText(messageText);
        }
        if (hasReference && referenceFromView != null) {
            referenceFromView.setText(from);
            referenceContentView.setText(referenceContentText);
        }
        // After empty quote views are hidden, the divider copies the quote source's visibility, so
        // it appears only together with a quote.
        ViewUtils.hideIfAnyEmpty(referenceFromView, referenceContentView);
        if (referenceFromView != null) {
            lineView.setVisibility(referenceFromView.getVisibility());
        }
    }

    @Override
    protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }

    @Override
    public void applyAppearance(@NonNull AppAppearance appearance) {
        if (isInEditMode()) {
            return;
        }
        final float scale = AppearanceManager.computeFontScale(appearance.textSizeFollowSystem, appearance.rawChatTextSize);
        //引用来源字号的缩放上限为 20 号字的缩放
        final float referenceScale = Math.min(scale, AppearanceManager.computeFontScale(false, 20));
        final int textSizePix = ApplicationUtil.getDimensionInt(R.dimen.sp_16);
        //避免重复 setText（重计算）
        final long renderKey = Objects.hash(scale, textSizePix);
        // Text is reset only when the scale or the 16sp base size changes. Each view is cleared
        // before its size change and filled again afterwards, so it is laid out anew at the new
        // size.
        if (renderKey != lastRenderKey) {
            lastRenderKey = renderKey;
            messageView.setText("", TextView.BufferType.NORMAL);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePix * scale);
            messageView.setText(messageText);
            referenceContentView.setText("", TextView.BufferType.NORMAL);
            referenceContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePix * scale);
            referenceContentView.setText(referenceContentText, TextView.BufferType.NORMAL);
            referenceFromView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ApplicationUtil.getDimensionInt(R.dimen.sp_14) * referenceScale);
        }
        int color = appearance.colorTheme.getThemeColor();
        // The theme color reaches the quote source, the divider and the read icon tint only when
        // it differs from the last applied one.
        if (color != lastThemeColor) {
            lastThemeColor = color;
            referenceFromView.setTextColor(color);
            lineView.setBackgroundColor(color);
            ImageView readIcon = findViewById(R.id.readIcon);
            if (readIcon != null) {
                TintUtils.setImageTint(readIcon, color);
            }
        }
        View contentView = getChildAt(0);
        final ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        // Bubble mode shrinks the content to its text; list mode stretches it across the row.
        final int targetWidth = appearance.bubbleMode ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;

        if (lp.width != targetWidth) {
            lp.width = targetWidth;
            contentView.setLayoutParams(lp);
        }
        // The tag holds the last applied bubbleMode as a Boolean and is null at first, so the
        // first call always rebuilds. Both children are looked up before removeAllViews so they
        // can be added back. In bubble mode the time comes first and then the icon; in list mode
        // the order is reversed.
        if (!Objects.equals(timeFlagContainer.getTag(), appearance.bubbleMode)) {
            timeFlagContainer.setTag(appearance.bubbleMode);
            View readIcon = timeFlagContainer.findViewById(R.id.readIcon);
            View timeFlag = timeFlagContainer.findViewById(R.id.timeFlag);

            timeFlagContainer.removeAllViews();
            if (appearance.bubbleMode) {
                timeFlagContainer.addView(timeFlag);
                timeFlagContainer.addView(readIcon);
            } else {
                timeFlagContainer.addView(readIcon);
                timeFlagContainer.addView(timeFlag);
            }
        }
    }

    /**
     * 根据最后一行文字的宽度决定时间标记相对消息文字的位置。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no text, the normal measure runs with the constraints unchanged.
        if (messageView != null && !TextUtils.isEmpty(messageView.getRealText())) {
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            int lastLineWidth;
            boolean newLineRequired;
            // When the text already has a layout, more than one line forces wrapping and the width
            // of the last line is read from the layout. Before that, the width is estimated from
            // one unwrapped line. For example, 500px of text in 300px of room needs a new line,
            // and 500 % 300 = 200px is taken as the last line's width.
            if (messageView.getLineCount() > 0) {
                newLineRequired = messageView.getLineCount() > 1;
                lastLineWidth = (int) messageView.getLayout().getLineWidth(messageView.getLineCount() - 1);
            } else {
                final int width = maxWidth - getPaddingStart() - getPaddingEnd();
                final float textWidth = messageView.getPaint().measureText(messageView.getRealText().toString());
                newLineRequired = textWidth > width;
                lastLineWidth = (int) (textWidth % width);
            }
            // The time container is measured without limits to get its natural width.
            timeFlagContainer.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            final int estimatedWidth = lastLineWidth + timeFlagContainer.getMeasuredWidth() + getPaddingStart() + getPaddingEnd();
            int around = -1;
            int below = R.id.timeFlagContainer;
            // There are three cases. A single line that fits with the time keeps endToStart on the
            // time, so they sit side by side. Wrapped text whose last line still fits clears both
            // constraints (-1). A last line that is too wide sets bottomToTop so the text sits
            // above the time. For example, a maxWidth of 300, a last line of 250 and a 60px time
            // with no padding give 310 > 300, so the time goes below.
            if (newLineRequired || estimatedWidth > maxWidth) {
                below = -1;
                if (estimatedWidth > maxWidth) {
                    around = R.id.timeFlagContainer;
                }
            }
            ConstraintLayout.LayoutParams messageLp = (ConstraintLayout.LayoutParams) messageView.getLayoutParams();
            // Layout params are reassigned only on change, so a measure pass does not request
            // another layout for nothing.
            if (messageLp.endToStart != below || messageLp.bottomToTop != around) {
                messageLp.endToStart = below;
                messageLp.bottomToTop = around;
                messageView.setLayoutParams(messageLp);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean isOwnMessage() {
        return read;
    }

    @Override
    public String getSender() {
        return sender;
    }
}
