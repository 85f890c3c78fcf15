/*
 * Shows one sticker message in a chat list as a custom layout with three children: a sticker
 * image, plus a placeholder icon and reload text that are centred over the cell and shown only in
 * the failure state. setObject stores the message, attaches the three children and, when the
 * attachment is a StickerAttachment, resolves an EmojiItem through StickerSourceProvider and loads
 * it with Glide. Otherwise it switches straight to the reload state. Glide callbacks post
 * visibility changes back to the view, and tapping the placeholder or the reload text returns to
 * the image state and retries the load. reset cancels the Glide request and detaches every child,
 * so it has to run before the next setObject, which adds the same child views again.
 */
package com.dorlalor.im.chat.chatwindow.cells;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dorlalor.im.R;
import com.dorlalor.im.chat.chatwindow.beans.UIPreHandledMessage;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.dorlalor.im.chat.emoji.model.EmojiItem;
import com.dorlalor.im.chat.emoji.model.StickerSourceProvider;
import com.im.chat.session.extension.StickerAttachment;
import com.im.common.glide.GlideLoader;
import com.im.common.glide.GlideRequests;
import com.dorlalor.im.main.MyApplication;

public class ChatStickerCell extends BaseLayout implements ChatCell<UIPreHandledMessage> {

    private boolean ready = false;

    private ImageView stickerImage;
    // 不支持提示
    private ImageView notSupportImage;
    private TextView reloadText;
    private UIPreHandledMessage message;
    /**
     * Glide request manager built from the application context in the constructor; reset uses it
     * to cancel the load that is bound to stickerImage.
     */
    private GlideRequests requestManager;

    public ChatStickerCell(Context context) {
        super(context);
        initViews(context);
        requestManager = GlideLoader.with(MyApplication.getAppContext());
    }

    /**
     * Does nothing when no inner message is present or the attachment is not a StickerAttachment,
     * so the visibility state stays as the caller left it.
     */
    private void loadSticker(@NonNull UIPreHandledMessage message) {
        if (message.message != null && message.message.getAttachment() instanceof StickerAttachment) {
            RequestListener<Drawable> listener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                    // post queues the state change on the view's message queue, so it runs after
                    // Glide's callback has returned.
                    post(() -> showReloadState());
                    // Returning true marks the failure as handled, so Glide does not pass it on to
                    // the target; the reload state replaces any error image.
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean b) {
                    post(() -> showImageState());
                    // Returning false lets Glide deliver the drawable to stickerImage as usual.
                    return false;
                }

            };
            StickerAttachment stickerAttachment = (StickerAttachment) message.message.getAttachment();
            EmojiItem emoji = StickerSourceProvider.getInstance().getEmojiItem(stickerAttachment);
            requestManager.load(emoji).listener(listener).into(stickerImage);
        }
    }

    @Override
    public int getType() {
        // This cell reports a fixed type of 0.
        return 0;
    }

    /**
     * Add order sets draw order: the sticker is drawn first and the placeholder and reload text on
     * top of it. The click lambda reads the message field when it fires, so a retry always uses
     * the currently bound message.
     */
    private void addCellViews() {
        addView(stickerImage);
        addView(notSupportImage);
        addView(reloadText);
        OnClickListener clickListener = v -> {
            showImageState();
            loadSticker(message);
        };
        notSupportImage.setOnClickListener(clickListener);
        reloadText.setOnClickListener(clickListener);
    }

    private void showReloadState() {
        if (stickerImage != null) {
            stickerImage.setVisibility(GONE);
        }
        // This check also guards notSupportImage, because initViews creates both views together.
        if (reloadText != null) {
            reloadText.setVisibility(VISIBLE);
            notSupportImage.setVisibility(VISIBLE);
        }
    }

    private void showImageState() {
        if (stickerImage != null) {
            stickerImage.setVisibility(VISIBLE);
        }
        if (reloadText != null) {
            reloadText.setVisibility(GONE);
            notSupportImage.setVisibility(GONE);
        }
    }

    /**
     * Returns null when no message is bound or the bound attachment is not a sticker.
     */
    public StickerAttachment getAttachment() {
        if (message != null && message.message != null
                && message.message.getAttachment() instanceof StickerAttachment) {
            return (StickerAttachment) message.message.getAttachment();
        }
        return null;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (stickerImage != null && stickerImage.getVisibility() != GONE) {
            stickerImage.layout(0, 0, stickerImage.getMeasuredWidth(), stickerImage
                    .getMeasuredHeight());
        }
        if (notSupportImage != null && notSupportImage.getVisibility() != GONE) {
            int notSupportImageHeight = notSupportImage.getMeasuredHeight();
            int notSupportImageWidth = notSupportImage.getMeasuredWidth();
            int top2 = (getMeasuredHeight() - notSupportImageHeight) / 2;
            int left2 = (getMeasuredWidth() - notSupportImageWidth) / 2;
            notSupportImage.layout(left2, top2, left2 + notSupportImageWidth, top2 + notSupportImageHeight);
        }
        if (reloadText != null && reloadText.getVisibility() != GONE) {
            int reloadTextHeight = reloadText.getMeasuredHeight();
            int reloadTextWidth = reloadText.getMeasuredWidth();
            int top3 = (getMeasuredHeight() - reloadTextHeight) / 2;
            int left3 = (getMeasuredWidth() - reloadTextWidth) / 2;
            reloadText.layout(left3, top3, left3 + reloadTextWidth, top3 + reloadTextHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This bound comes from the height spec. It is used as an AT_MOST limit for both sides of
        // the placeholder and for the height of the reload text.
        int stickerMaxWidth = getMeasureSize(heightMeasureSpec);
        if (notSupportImage != null && notSupportImage.getVisibility() != GONE) {
            int notSupportImageSpec2 = MeasureSpec.makeMeasureSpec(stickerMaxWidth,
                    MeasureSpec.AT_MOST);
            measureChild(notSupportImage, notSupportImageSpec2, notSupportImageSpec2);
        }
        if (reloadText != null && reloadText.getVisibility() != GONE) {
            int reloadTextSpec2 = MeasureSpec.makeMeasureSpec(stickerMaxWidth,
                    MeasureSpec.AT_MOST);
            int reloadTextSpec1 = getChildWidthSpec(widthMeasureSpec);
            measureChild(reloadText, reloadTextSpec1, reloadTextSpec2);
        }
        if (stickerImage != null && stickerImage.getVisibility() != GONE) {
            // The sticker image gets the parent's specs unchanged. Hidden (GONE) children are not
            // measured.
            measureChild(stickerImage, widthMeasureSpec, heightMeasureSpec);
        }
        applyMeasuredSize(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void reset() {
        if (notSupportImage != null && notSupportImage.getVisibility() != GONE) {
            notSupportImage.setVisibility(GONE);
        }
        if (reloadText != null && reloadText.getVisibility() != GONE) {
            reloadText.setVisibility(GONE);
        }
        if (stickerImage != null) {
            stickerImage.setVisibility(VISIBLE);
            requestManager.clear(stickerImage);
        }
        removeAllViews();
    }

    @Override
    public void setCellLongClickListener(OnLongClickListener that) {
        if (stickerImage != null) {
            stickerImage.setOnLongClickListener(that);
        }
        if (reloadText != null) {
            reloadText.setOnLongClickListener(that);
        }
    }

    /**
     * Only the sticker image takes this listener; the placeholder and reload text keep their retry
     * handler.
     */
    public void setOnClick(OnClickListener listener) {
        if (stickerImage != null) {
            stickerImage.setOnClickListener(listener);
        }
    }

    private void initViews(Context context) {
        stickerImage = new ImageView(context);
        stickerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        notSupportImage = new ImageView(context);
        notSupportImage.setImageResource(R.drawable.not_support);

        reloadText = new TextView(context);
        // The text sits at the bottom and horizontal centre of its own bounds.
        reloadText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        reloadText.setText(getResources().getString(R.string.setting_sticker_reload));

        // The cell starts in the image state, with the placeholder and reload text hidden.
        showImageState();
    }

    @Override
    public void setObject(@NonNull UIPreHandledMessage uiPreHandledMessage) {
        message = uiPreHandledMessage;
        addCellViews();
        if (message != null && message.message != null && message.message
                .getAttachment() instanceof StickerAttachment) {
            loadSticker(uiPreHandledMessage);
        } else {
            showReloadState();
        }
    }

    @Override
    public boolean isSameContent(UIPreHandledMessage newMessage) {
        if (message == null || message.message == null || newMessage == null || newMessage.message == null) {
            return false;
        }
        if (message.message.getAttachment() instanceof StickerAttachment
                && newMessage.message.getAttachment() instanceof StickerAttachment) {
            StickerAttachment old = (StickerAttachment) message.message.getAttachment();
            StickerAttachment modify = (StickerAttachment) newMessage.message.getAttachment();
            if (TextUtils.isEmpty(old.getFileId()) || TextUtils.isEmpty(modify.getFileId())) {
                return false;
            }
            if (!old.getFileId().equals(modify.getFileId())) {
                return false;
            }
            if (TextUtils.isEmpty(old.getThumbId()) || TextUtils.isEmpty(modify.getThumbId())) {
                return true;
            }
            return old.getThumbId().equals(modify.getThumbId());
        }
        return false;
    }

    /**
     * Stickers can be replied to and deleted but cannot be copied or forwarded.
     */
    @Override
    public boolean isCopyable() {
        return false;
    }

    @Override
    public boolean isReplyable() {
        return true;
    }

    @Override
    public boolean isForwardable() {
        return false;
    }

    @Override
    public boolean isDeletable() {
        return true;
    }

    @Override
    public View getView() {
        return this;
    }
}
