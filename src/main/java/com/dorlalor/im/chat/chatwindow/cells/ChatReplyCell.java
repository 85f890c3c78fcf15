/*
 * Draws the quoted-message preview shown with a reply: a vertical accent line, an optional rounded
 * thumbnail, the original sender's name and the quoted content. setObject stores the
 * ExpirableContent, attaches the thumbnail if one exists and then the two text views. onMeasure
 * and onLayout shift the texts right only while the thumbnail is attached, which they detect
 * through its parent. setName can later replace the sender name with a resolved display name,
 * setOnClick routes taps to one listener, and reset cancels the Glide load and detaches everything
 * before the next binding.
 */
package com.dorlalor.im.chat.chatwindow.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dorlalor.im.R;
import com.dorlalor.im.chat.chatwindow.beans.UIPreHandledMessage;
import com.dorlalor.im.chat.chatwindow.beans.ExpirableContent;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.dorlalor.im.chat.chatwindow.widgets.ChatTextView;
import com.dorlalor.im.chat.contact.utils.ChatUtils;
import com.im.common.glide.GlideLoader;
import com.dorlalor.im.common.utils.DisplayUtils;
import com.dorlalor.im.common.widget.imageview.RectangleImageView;
import com.dorlalor.im.main.MyApplication;

public class ChatReplyCell extends BaseLayout implements ChatCell<ExpirableContent>, CellActions {

    /**
     * Content bound by setObject; while it is null, matches returns false and setName does
     * nothing.
     */
    private ExpirableContent replyInfo;

    private ChatTextView nameView;

    private ChatTextView contentView;

    private RectangleImageView imageView;

    /**
     * Static, so one Paint is shared by every instance; it is built on the first constructor call
     * using that context's resources.
     */
    private static Paint paint;

    private boolean ready;

    public ChatReplyCell(@NonNull Context context) {
        super(context);
        // A ViewGroup skips onDraw by default; clearing this flag lets the accent line be drawn.
        setWillNotDraw(false);
        ready = false;
        if (paint == null) {
            paint = new Paint();
            paint.setColor(getResources().getColor(R.color.auxiliary));
            paint.setAntiAlias(true);
            paint.setStrokeWidth(DisplayUtils.dpToPx(3));
        }
        setViews(context);
    }

    /**
     * The first call creates the thumbnail view with 8dp corners; later calls only detach the
     * existing one from this layout so loadImage can add it again without addView throwing.
     */
    private void toggleImageView() {
        if (imageView != null) {
            removeView(imageView);
        } else {
            imageView = new RectangleImageView(getContext());
            int px = DisplayUtils.dpToPx(8);
            imageView.setCornerRadius(px, px, px, px);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }
    private void loadImage() {
        // A null thumbnail leaves the image view detached, so measure and layout skip it through
        // their getParent check.
        if (replyInfo.thumbnail == null) {
            return;
        }
        toggleImageView();
        addView(imageView);
        // An empty array still attaches the image view but starts no Glide load.
        if (replyInfo.thumbnail!=null && replyInfo.thumbnail.length>0) {
            if (imageView != null) {
                GlideLoader.with(MyApplication.getInstance())
                        .load(replyInfo.thumbnail)
                        .into(imageView);
            }
        }
    }

    private void setViews(@NonNull Context context) {
        nameView = new ChatTextView(context, R.style.title_font_prompt_13, true);
        contentView = new ChatTextView(context, R.style.title_main_15);
    }

    @Override
    public boolean matches(UIPreHandledMessage t) {
        if (replyInfo == null) {
            return false;
        }
        // The result is whatever ExpirableContent.equals decides between the stored content and
        // one built from the candidate message.
        ExpirableContent info = new ExpirableContent(t);
        return info.equals(replyInfo);
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The accent line runs 38dp down at x 17.5dp, left of the 26dp content inset; save and
        // restore leave the canvas state unchanged for super.onDraw.
        canvas.drawLine(DisplayUtils.dpToPxFloat(17.5f), 0, DisplayUtils.dpToPxFloat(17.5f), DisplayUtils.dpToPx(38), paint);
        canvas.restore();
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The thumbnail sits at the 26dp inset and the texts start after it plus 8dp; the name is
        // top-aligned and the content is aligned to the bottom of the cell.
        int cleft = DisplayUtils.dpToPx(26);
        final int bottom = b - t;
        int ctop = 0;
        if (imageView != null && imageView.getParent() == this && imageView.getVisibility() != GONE) {
            int height = imageView.getMeasuredHeight();
            imageView.layout(cleft, ctop, cleft + imageView.getMeasuredWidth(), ctop + height);
            cleft += imageView.getMeasuredWidth() + DisplayUtils.dpToPx(8);
        }
        if (nameView != null && nameView.getVisibility() != GONE) {
            int height = nameView.getMeasuredHeight();
            nameView.layout(cleft, ctop, cleft + nameView.getMeasuredWidth(), ctop + height);
        }
        if (contentView != null && contentView.getVisibility() != GONE) {
            int height = contentView.getMeasuredHeight();
            int top = bottom - height;
            contentView.layout(cleft, top, cleft + contentView.getMeasuredWidth(), top + height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width, height;
        // The text width is 189dp, reduced by the thumbnail and its 8dp gap: with a 38dp thumbnail
        // the texts get 143dp.
        int contentWidth = DisplayUtils.dpToPx(189);
        if (imageView != null && imageView.getParent() == this && imageView.getVisibility() != GONE) {
            height = MeasureSpec.makeMeasureSpec(DisplayUtils.dpToPx(38), MeasureSpec.EXACTLY);
            // The same EXACTLY 38dp spec is passed for width and height, making the thumbnail
            // square.
            measureChild(imageView, height, height);
            contentWidth -= imageView.getMeasuredWidth() + DisplayUtils.dpToPx(8);
        }
        height = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
                MeasureSpec.AT_MOST);
        width = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
        if (nameView != null && nameView.getVisibility() != GONE) {
            measureChild(nameView, width, height);
        }
        if (contentView != null && contentView.getVisibility() != GONE) {
            measureChild(contentView, width, height);
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void reset() {
        // Glide is cleared only while the view is attached to a window; all children are then
        // detached so setObject can add them again.
        if (imageView != null && imageView.isAttachedToWindow()) {
            GlideLoader.with(MyApplication.getInstance()).clear(imageView);
        }
        removeAllViews();
        ready = false;
    }

    @Override
    public void setCellLongClickListener(OnLongClickListener cellLongClickListener) {
        if (nameView != null) {
            nameView.setOnLongClickListener(cellLongClickListener);
        }
        if (contentView != null) {
            contentView.setOnLongClickListener(cellLongClickListener);
        }
    }

    @Override
    public void setName(UIPreHandledMessage item) {
        if (replyInfo == null || nameView == null || item == null) {
            return;
        }
        // Overwrites replyInfo.senderName with the display name resolved from the message's dialog
        // and the quoted sender id, so later readers of that object see the new name.
        if(item.message!=null){
            replyInfo.senderName = ChatUtils.getDisplayName(item.message.getDialogId(),
                    String.valueOf(replyInfo.senderId));
            nameView.setText(replyInfo.senderName);
        }
    }

    public void setOnClick(View.OnClickListener listener) {
        if (nameView != null) {
            nameView.setOnClickListener(listener);
        }
        if (contentView != null) {
            contentView.setOnClickListener(listener);
        }
        // The same listener goes on both text views and on the cell, so a tap on the text or on
        // the empty area reaches it.
        setOnClickListener(listener);
    }



    @Override
    public void setObject(@NonNull ExpirableContent t) {
        // ready stays false while the children are attached; the thumbnail goes in first, then the
        // name and the content.
        ready = false;
        replyInfo = t;

        loadImage();
        nameView.setText(replyInfo.senderName);
        addView(nameView);
        contentView.setText(replyInfo.getContent());
        addView(contentView);
        ready = true;
    }

    @Override
    public int getType() {
        return 5;
    }

    /**
     * Quoted previews can be copied but not forwarded, recalled or replied to.
     */
    @Override
    public boolean canCopy() {
        return true;
    }

    @Override
    public boolean canForward() {
        return false;
    }

    @Override
    public boolean canRecall() {
        return false;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean canReply() {
        return false;
    }
}
