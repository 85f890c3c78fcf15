/*
 * Renders a location message as a place title, an address and a static map preview inside a chat
 * bubble. setObject reads the LocationAttachment, fills the two text views, attaches all three
 * children and starts an asynchronous download of the map bitmap. onMeasure sizes the map from the
 * cell width with a fixed ratio and the texts to a padded width, and onLayout stacks title,
 * address and map from the top. reset detaches the children and clears the image so the same
 * instance can be bound again, and the ready flag tells callers whether a binding completed.
 */
package com.dorlalor.im.chat.chatwindow.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dorlalor.baselib.BaseActivity;
import com.dorlalor.im.R;
import com.dorlalor.im.chat.chatwindow.beans.UIPreHandledMessage;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.message.attachment.LocationAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.dorlalor.im.common.location.MapUrlHelper;
import com.dorlalor.im.common.media.file.fileupdownload.FileUpDownloadManager;
import com.dorlalor.im.common.utils.DisplayUtils;
import com.dorlalor.im.common.view.BoldTextView;
import com.dorlalor.im.common.widget.imageview.RectangleImageView;

public class ChatLocationCell extends BaseLayout implements ChatCell<UIPreHandledMessage> {

    private BoldTextView titleView;

    private TextView addressView;

    private RectangleImageView imageView;

    /**
     * Set only at the end of setObject, after the views have been added; reset clears it.
     */
    private boolean ready = false;

    /**
     * Message most recently passed to setObject; the download callback compares against it so a
     * bitmap that arrives after the cell was rebound to another message is not shown.
     */
    private DefaultImplMessage boundMessage;

    public ChatLocationCell(@NonNull Context context) {
        super(context);
        setViews(context);
    }

    /**
     * The views are created once per cell and reused across bindings; they are only attached to
     * the layout in setObject.
     */
    private void setViews(@NonNull Context context) {
        titleView = new BoldTextView(context);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(getResources().getColor(R.color.title_font_main));
        titleView.setTextSize(15);
        addressView = new TextView(context);
        addressView.setMaxLines(2);
        addressView.setEllipsize(TextUtils.TruncateAt.END);
        addressView.setTextAppearance(getContext(), R.style.title_font_prompt_12);

        imageView = new RectangleImageView(context, 0, 0, 8, 8);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public int getType() {
        return MsgTypeEnum.location.getValue();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // ctop accumulates the next child's top edge: title at 0, then half of 8dp (integer
        // division, e.g. 24px/2 = 12px at density 3), then the address, then a full 8dp before the
        // map, which starts at x 0 and spans the whole width while the texts are inset 15dp.
        int ctop = 0;
        if (titleView != null && titleView.getVisibility() != GONE) {
            int cleft = DisplayUtils.dpToPx(15);
            int height = titleView.getMeasuredHeight();
            titleView.layout(cleft, 0, cleft + titleView.getMeasuredWidth(), height);
            ctop += height + DisplayUtils.dpToPx(8) / 2;
        }
        if (addressView != null && addressView.getVisibility() != GONE) {
            int cleft = DisplayUtils.dpToPx(15);
            int height = addressView.getMeasuredHeight();
            addressView.layout(cleft, ctop, cleft + addressView.getMeasuredWidth(), ctop + height);
            ctop += height + DisplayUtils.dpToPx(8);
        }
        if (imageView != null && imageView.getVisibility() != GONE) {
            imageView.layout(0, ctop, imageView.getMeasuredWidth(),
                    ctop + imageView.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (imageView != null && imageView.getVisibility() != GONE) {
            // the map preview keeps a fixed aspect ratio
            int width = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
            // The height is 0.629 of cellWidth (a field of BaseLayout), rounded; a cellWidth of
            // 300px gives 189px.
            int height = MeasureSpec.makeMeasureSpec(Math.round(cellWidth * 0.629f), MeasureSpec.EXACTLY);
            measureChild(imageView, width, height);
        }
        if (titleView != null && titleView.getVisibility() != GONE) {
            // The texts get the cell width minus 15dp on each side, matching the 15dp left inset
            // used in onLayout.
            int width = MeasureSpec.makeMeasureSpec(cellWidth - DisplayUtils.dpToPx(15) * 2, MeasureSpec.EXACTLY);
            int height = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
            measureChild(titleView, width, height);
        }
        if (addressView != null && addressView.getVisibility() != GONE) {
            int width = MeasureSpec.makeMeasureSpec(cellWidth - DisplayUtils.dpToPx(15) * 2, MeasureSpec.EXACTLY);
            int height = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
            measureChild(addressView, width, height);
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The transparent resource drops the previous map bitmap. removeAllViews has to run before the
     * next setObject, because setObject adds the same child instances again and ViewGroup.addView
     * throws for a child that already has a parent.
     */
    @Override
    public void reset() {
        if (imageView != null) {
            imageView.setImageResource(R.color.transparent);
        }
        removeAllViews();
        ready = false;
    }

    @Override
    public void setCellLongClickListener(OnLongClickListener cellLongClickListener) {

        // Only the title and the map forward long clicks; the address view gets no listener.
        if (titleView != null){
            titleView.setOnLongClickListener(cellLongClickListener);
        }
        if (imageView != null){
            imageView.setOnLongClickListener(cellLongClickListener);
        }
    }

    @Override
    public void setObject(@NonNull UIPreHandledMessage t) {
        final DefaultImplMessage message = t.message;
        boundMessage = message;
        // For a missing or non-location attachment no view is added and ready stays false,
        // although boundMessage already points at this message.
        if (message.getAttachment() == null || !(message.getAttachment() instanceof LocationAttachment)) {
            return;
        }
        LocationAttachment locationBean = (LocationAttachment) message.getAttachment();
        titleView.setText(locationBean.getPlace());
        addressView.setText(locationBean.getAddress());
        addView(addressView);
        addView(imageView);
        // The default map drawable stays visible until the download callback delivers the real
        // bitmap.
        imageView.setImageResource(R.drawable.map_default);
        FileUpDownloadManager.DownloadCallback downloadCallback = new FileUpDownloadManager.DownloadCallback() {
            @Override
            public void onStart(String url) {

            }

            @Override
            public void onLoaded(String url, final Bitmap bitmap) {
                // This is a reference comparison with the captured message, so the callback only
                // paints while the cell is still bound to that same object.
                if (boundMessage == message) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFailed(String url) {

            }
        };
        String url = MapUrlHelper.getStaticMapUrl(locationBean.getLatitude(), locationBean.getLongitude(), true);
        FileUpDownloadManager.loadBitmap(url, downloadCallback);
        // The title is attached last, after the download has started; ready becomes true only once
        // all three children are attached.
        addView(titleView);
        ready = true;
        // The action is stored in BaseActivity.pendingAction before it is executed, so it stays
        // reachable from there after the click.
        imageView.setOnClickListener(v -> {
            BaseActivity.pendingAction = new ImageClickAction(this, message);
            BaseActivity.pendingAction.execute();
        });
    }

    @Override
    public boolean canCopy() {
        return true;
    }

    @Override
    public boolean canForward() {
        return true;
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
        return true;
    }

    /**
     * Always false, so this cell never reports a match for any message.
     */
    @Override
    public boolean matches(UIPreHandledMessage t) {
        return false;
    }
}
