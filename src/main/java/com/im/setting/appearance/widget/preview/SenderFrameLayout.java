/*
 * Wraps one preview message item, forwarding isOwnMessage and getSender to it, and adds the
 * chat-list look around it. applyAppearance builds the bubble background once the view has a
 * screen position, or else after the next global layout. It then passes the settings to the
 * wrapped item and sets that item's padding, width and margins. In list mode with a known sender,
 * the content is pushed right and down, and onDraw paints an avatar and a bold sender name in the
 * space this frees. The padding arrays are static and are filled by the first instance.
 */
package com.im.setting.appearance.widget.preview;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.common.widget.imageview.AvatarDrawable;
import com.im.setting.appearance.AppAppearance;
import com.im.setting.appearance.AppearanceDefaults;
import com.im.setting.appearance.AppearanceHelper;

@SuppressLint("ViewConstructor")
class SenderFrameLayout extends FrameLayout implements FakeMessageContainer.MessageItem {
    /**
     * Values are in setPadding order: left, top, right, bottom. A zero in the top slot means the
     * arrays are not filled yet.
     */
    private static final int[] paddingDefault = new int[4];
    private static final int[] paddingWithMargin = new int[4];
    private final Point nameBounds = new Point();
    private final Point nameOrigin = new Point();
    private final Paint namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final FakeMessageContainer.MessageItem content;
    private final int avatarSize;
    private boolean showSender;
    private AvatarDrawable avatarDrawable;

    /**
     * The wrapped view must implement MessageItem; the cast below fails otherwise.
     */
    SenderFrameLayout(@NonNull View content) {
        super(content.getContext());
        Resources res = getContext().getResources();
        if (paddingDefault[1] == 0) {
            final int vertical = res.getDimensionPixelSize(R.dimen.dp_6);
            final int horizontalWithMargin = res.getDimensionPixelSize(R.dimen.dp_12);
            paddingDefault[0] = 0;
            paddingDefault[1] = vertical;
            paddingDefault[2] = horizontalWithMargin;
            paddingDefault[3] = vertical;
            paddingWithMargin[0] = horizontalWithMargin;
            paddingWithMargin[1] = vertical;
            paddingWithMargin[2] = horizontalWithMargin;
            paddingWithMargin[3] = vertical;
        }
        this.content = ((FakeMessageContainer.MessageItem) content);
        addView(content, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        avatarSize = res.getDimensionPixelSize(R.dimen.dp_32);
        final int textSize = AppearanceHelper.getScaledDimensionPixelSize(res, R.dimen.sp_14, 1.0f);
        final int startMargin = res.getDimensionPixelSize(R.dimen.dp_11);
        final int nameVerticalMargin = res.getDimensionPixelSize(R.dimen.dp_3);
        namePaint.setTextSize(textSize);
        namePaint.setFakeBoldText(true);
        // With no sender, the name bounds stay zero and drawing stays off, since no name is ever
        // shown.
        if (TextUtils.isEmpty(getSender())) {
            return;
        }
        Paint.FontMetrics fontMetrics = namePaint.getFontMetrics();
        // x is the content's start margin (avatar plus 11dp); y is the name line height plus 3dp,
        // used as the content's top margin.
        nameBounds.set(avatarSize + startMargin, (int) (fontMetrics.bottom - fontMetrics.top + nameVerticalMargin));
        setWillNotDraw(false);
        // The baseline at descent - top puts the top of the name text descent pixels below the
        // view top.
        nameOrigin.set(avatarSize + startMargin, (int) (fontMetrics.descent - fontMetrics.top));
    }

    private void applyBackground(AppAppearance appearance) {
        setBackground(BubbleUtils.createBubbleBackground(this, appearance.colorTheme, appearance.rawMessageCorners));
    }

    @Override
    public void applyAppearance(@NonNull AppAppearance appearance) {
        int[] pos = new int[2];
        getLocationOnScreen(pos);
        // A screen y of zero is taken to mean not yet laid out. Because the gradient slice depends
        // on screen position, the background is built in a one-shot global layout listener that
        // removes itself after running.
        if (pos[1] != 0) {
            applyBackground(appearance);
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    applyBackground(appearance);
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        content.applyAppearance(appearance);
        View contentView = ((View) content);
        int[] targetPadding = appearance.bubbleMode ? paddingWithMargin : paddingDefault;
        // Bubble mode pads both sides; list mode has no left padding.
        contentView.setPadding(targetPadding[0], targetPadding[1], targetPadding[2], targetPadding[3]);

        int width = appearance.bubbleMode ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;
        // The sender is shown only in list mode, and only when the sender name is non-empty.
        showSender = !(appearance.bubbleMode || TextUtils.isEmpty(getSender()));
        int topMargin = 0;
        int startMargin = 0;
        if (showSender) {
            topMargin = nameBounds.y;
            startMargin = nameBounds.x;
        }
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        // Only FrameLayout params carry the margins set here; any other kind leaves the layout
        // untouched.
        if (!(lp instanceof LayoutParams)) {
            return;
        }
        LayoutParams flp = ((LayoutParams) lp);
        // setLayoutParams is called only on a real change, to avoid a layout request on every
        // call.
        if (flp.topMargin != topMargin || flp.getMarginStart() != startMargin || flp.width != width) {
            flp.topMargin = topMargin;
            flp.setMarginStart(startMargin);
            flp.width = width;
            contentView.setLayoutParams(flp);
        }
    }

    @Override
    public boolean isOwnMessage() {
        return content.isOwnMessage();
    }

    @Override
    public String getSender() {
        return content.getSender();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) {
            // In the layout editor the background is built from the default settings when the view
            // is attached.
            applyBackground(AppearanceDefaults.defaultFontConfig);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showSender) {
            return;
        }
        String sender = getSender();
        if (sender == null) {
            return;
        }
        if (avatarDrawable == null) {
            // The avatar is created once, from the sender and its hash code, sized to the name
            // text.
            avatarDrawable = new AvatarDrawable(sender, sender.hashCode(), false, (int) namePaint.getTextSize());
        }
        avatarDrawable.setBounds(0, 0, avatarSize, avatarSize);
        avatarDrawable.draw(canvas);
        // The name color comes from the sender's hash code through AvatarDrawable.getColorByHash.
        namePaint.setColor(AvatarDrawable.getColorByHash(sender.hashCode()));
        canvas.drawText(sender, nameOrigin.x, nameOrigin.y, namePaint);
    }
}
