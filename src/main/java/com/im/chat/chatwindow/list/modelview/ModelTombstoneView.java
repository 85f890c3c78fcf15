/*
 * Draws a hint string for a deleted message inside a chat bubble, sized and placed by a renderer
 * enum chosen per layout mode. The constructor builds the text layout and an image receiver
 * holding a placeholder drawable, then sets a square starting size. In media-compose mode
 * measureSize keeps that size, raising each side to at least the getDp100 value. Otherwise it
 * sizes to the text, adding status padding when this is the bubble's last inner view. drawOverlays
 * paints the placeholder image for non-file messages and the text for file messages, then the base
 * overlays shifted down by offsetY; touches are never claimed.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.im.R;
import com.im.chat.chatwindow.controller.image.ImageReceiver;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.list.image.PlaceholderDrawable;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.lorrotor.components.ScalarView;

/**
 * Placeholder bubble for a deleted message.
 */

public class ModelTombstoneView extends AbstractFileModelView<FileAttachment> {

    /**
     * Built once in the constructor with its width capped by dpTextMax; both renderers draw it,
     * and in non-media mode measureSize takes its base size from it.
     */
    protected Layout textLayout;


    public ModelTombstoneView(@NonNull ViewBinder binder) {
        super(binder);
        imageReceiver = new ImageReceiver();
        // Giving the receiver a placeholder up front means drawOverlays has a static image on its
        // first frame; drawOverlays sets a new one again if it is missing.
        imageReceiver.setStaticDrawable(new PlaceholderDrawable());
        buildTextLayout();
        // Starting square: compose maximum minus getDp20 on both sides. In media-compose mode
        // measureSize starts from this current size, so it becomes the media bubble size.
        int size = UiMode.layoutMode(binder).dpComposeMax(binder.isForLink()) - BaseLayout.getDp20();
        setSize(size, size);
    }

    private void buildTextLayout() {
        String hint = getLocalizedString(R.string.delete_message);
        textLayout = MessageInnerView.newTextLayoutBuilder()
                .setTextSize(BaseLayout.getDp16())
                .setText(hint)
                .setTextColor(getColor2(R.color.prompt_text))
                .setWidth(UiMode.layoutMode(binder).dpTextMax(binder.isForLink()), 2)
                .build();
    }

    private void measureSize(int paddingTop, int paddingBottom) {
        if (binder.isMediaCompose()) {
            int w = width(), h = height();
            // Only raises a side that is below the getDp100 value; larger sides pass through
            // unchanged.
            if (width() <= BaseLayout.getDp100()) {
                w = Math.max(BaseLayout.getDp100(), width());
            }
            if (height() <= BaseLayout.getDp100()) {
                h = Math.max(BaseLayout.getDp100(), height());
            }
            int finalWidth = w;
            int finalHeight = h;
            // Padding is added to the height only; the width stays the clamped media width.
            setSize(finalWidth, finalHeight + paddingTop + paddingBottom);
        } else {
            int finalWidth = textLayout.getWidth();
            int finalHeight = textLayout.getHeight();
            // Extra room for the status view is reserved only when this is the bubble's last inner
            // view. A null half of the returned pair counts as 0.
            if (binder.lastInner() == this) {
                ScalarView statusView = binder.getStatusView();
                Pair<Integer, Integer> replyPadding = measureReactionPadding(textLayout, binder.isForLink(),
                        statusView.width(), statusView.height(), position);
                finalWidth += replyPadding.first != null ? replyPadding.first : 0;
                finalHeight += replyPadding.second != null ? replyPadding.second : 0;
            }
            // In a file group the width is replaced by dpMax, which discards both the text width
            // and any status padding added to it above.
            if (binder.isInFileGroup()) {
                finalWidth = UiMode.layoutMode(binder).dpMax(binder.isForLink());
            }
            setSize(finalWidth, paddingTop + finalHeight + paddingBottom);
        }
    }

    @NonNull
    @Override
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.InnerType.INVALID;
    }

    @NonNull
    @Override
    protected MessageInnerView.InnerRenderer<ModelTombstoneView> getRenderer(@NonNull UiMode.LayoutMode mode) {
        // SIMPLE is used only inside a file group in SIMPLE mode; every other combination falls
        // back to NORMAL.
        if (binder.isInFileGroup() && UiMode.LayoutMode.SIMPLE == mode) {
            return InternalMode.SIMPLE;
        }
        return InternalMode.NORMAL;
    }

    @Override
    public float getAspectRatio() {
        return 0;
    }

    @Override
    public void drawOverlays(Canvas canvas, int... roundRadius) {
        // Non-file messages show the placeholder image; file messages draw the hint text through
        // the renderer instead.
        if (binder.getContent().getMsgTypeEnum() != MsgTypeEnum.file) {
            // Attaches lazily to the top view in case onBindView has not attached the receiver
            // yet.
            if (!imageReceiver.isAttachedToWindow()) {
                imageReceiver.onAttachedToWindow(binder.getTopView());
            }
            if (!imageReceiver.hasStaticImage()) {
                imageReceiver.setStaticDrawable(new PlaceholderDrawable());
            }
            imageReceiver.setRectangle(true);
            imageReceiver.setImageSize(width(), height());
            // Bounds are inset by getDp1 on each side of the view rectangle.
            imageReceiver.setBounds(
                    offsetX() + BaseLayout.getDp1(),
                    offsetY() + BaseLayout.getDp1(),
                    right() - BaseLayout.getDp1(),
                    bottom() - BaseLayout.getDp1());
            imageReceiver.setRoundRadius(roundRadius);
            imageReceiver.draw(canvas);
        } else {
            // The renderer is picked from the binder's mode, while the mode handed to draw comes
            // from the account id; both draw methods here ignore that argument.
            getRenderer(UiMode.layoutMode(binder)).draw(canvas, this, UiMode.layoutMode(binder.getAccountId()));
        }

        // Base overlays are drawn shifted down by offsetY; restore undoes the shift so later
        // drawing is unaffected.
        canvas.save();
        canvas.translate(0, offsetY());
        super.drawOverlays(canvas, roundRadius);
        canvas.restore();
    }

    private enum InternalMode implements MessageInnerView.InnerRenderer<ModelTombstoneView> {
        NORMAL {
            @Override
            public int layout(@NonNull ModelTombstoneView v, @NonNull UiMode.LayoutMode mode, int offsetY) {
                // Left edge follows the back view's x. The returned value is the y where the next
                // inner view starts.
                v.offset(v.binder.getBackView().offsetX(), offsetY);
                return offsetY + v.height();
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelTombstoneView v, @NonNull UiMode.LayoutMode mode) {
                // measureSize stores the size on the view, and this method then reports what it
                // stored.
                v.measureSize(paddingTop(v, mode), paddingBottom(v, mode));
                return Pair.create(v.width(), v.height());
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelTombstoneView v, @NonNull UiMode.LayoutMode mode) {
                canvas.save();
                // The text is inset getDp12 from the left, and getDp4 from the top in a file
                // group, getDp8 otherwise.
                int dp = v.binder.isInFileGroup() ? BaseLayout.getDp4() : BaseLayout.getDp8();
                canvas.translate(v.offsetX() + BaseLayout.getDp12(), v.offsetY() + dp);
                v.textLayout.draw(canvas);
                canvas.restore();
            }

            @Override
            public int paddingBottom(@NonNull ModelTombstoneView v, @NonNull UiMode.LayoutMode mode) {
                // No bottom padding inside a media group.
                if (v.binder.isInMediaGroup()) {
                    return 0;
                }
                return BaseLayout.getDp8();
            }

            @Override
            public int paddingTop(@NonNull ModelTombstoneView v, @NonNull UiMode.LayoutMode mode) {
                // getDp8 only for the first inner view when no avatar is shown; getDp4 in every
                // other case.
                if (!v.binder.isFirstInner(v) || v.binder.canShowAvatar()) {
                    return BaseLayout.getDp4();
                }
                return BaseLayout.getDp8();
            }
        },

        SIMPLE {
            @Override
            public int layout(@NonNull ModelTombstoneView v, @NonNull UiMode.LayoutMode mode, int offsetY) {
                v.offset(v.binder.getBackView().offsetX(), offsetY);
                return offsetY + v.height();
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelTombstoneView v, @NonNull UiMode.LayoutMode mode) {
                v.measureSize(paddingTop(v, mode), paddingBottom(v, mode));
                return Pair.create(v.width(), v.height());
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelTombstoneView v, @NonNull UiMode.LayoutMode mode) {
                canvas.save();
                // No horizontal inset in SIMPLE, and always getDp4 from the top.
                canvas.translate(v.offsetX(), v.offsetY() + BaseLayout.getDp4());
                v.textLayout.draw(canvas);
                canvas.restore();
            }

            @Override
            public int paddingBottom(@NonNull ModelTombstoneView v, @NonNull UiMode.LayoutMode mode) {
                // Bottom padding is added only under the last inner view.
                return v.binder.isLastInner(v) ? BaseLayout.getDp8() : 0;
            }

            @Override
            public int paddingTop(@NonNull ModelTombstoneView v, @NonNull UiMode.LayoutMode mode) {
                if (!v.binder.isFirstInner(v) || v.binder.canShowAvatar()) {
                    return BaseLayout.getDp4();
                }
                return BaseLayout.getDp8();
            }
        },

    }

    @Override
    protected Class<FileAttachment> getAttachmentClass() {
        return FileAttachment.class;
    }

    @Override
    public void updateProgress(int loaded, long total) {

    }

    @Override
    public void onBindView(@NonNull View v) {
        super.onBindView(v);
        // Attaching here pairs with the detach in onUnbindView, so the receiver follows the host
        // view's binding.
        if (imageReceiver != null) {
            imageReceiver.onAttachedToWindow(v);
        }
    }

    @Override
    public void onUnbindView(@NonNull View v) {
        super.onUnbindView(v);
        if (imageReceiver != null) {
            imageReceiver.onDetachedFromWindow(v);
        }
    }

    @Override
    public boolean containsTouch(MotionEvent e) {
        // Always false, so taps fall through to whatever else handles them.
        return false;
    }
}
