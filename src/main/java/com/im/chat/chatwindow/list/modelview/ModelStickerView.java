/*
 * Shows a sticker attachment inside a chat message cell by driving an ImageReceiver. create works
 * out the display size from the attachment's own dimensions, a cached sticker, or a 100dp square
 * fallback. The constructor then starts loading the image from a local file or through a download
 * callback. An InternalMode renderer chosen by layout mode measures, places and draws the
 * receiver, and the attach, bind, unbind and detach callbacks forward to it. A touch inside the
 * view posts either a plain preview dialog or, when the pack id is positive, an asynchronous pack
 * lookup. That lookup schedules a reusable ShowStickerTask, and the dialog fields keep dialog
 * state across touches.
 */
package com.im.chat.chatwindow.list.modelview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.zenlenix.utils.AppFileUtils;
import com.im.chat.chatwindow.controller.image.ImageLocation;
import com.im.chat.chatwindow.controller.image.ImageReceiver;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.panels.ChatMainView;
import com.im.chat.emot.sticker.GlobalStickerLoader;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.sticker.StickerMappingKt;
import com.im.chat.emot.sticker.StickerPackInfo;
import com.im.chat.emot.widget.ShowStickerDialog;
import com.im.chat.emot.widget.FavoriteStickerDialog;
import com.im.chat.emot.widget.StickerDialogParams;
import com.im.chat.session.extension.StickerAttachment;
import com.im.common.activity.BaseUI;
import com.im.setting.manager.Performance;
import com.lorrotor.components.ScalarView;
import com.lorrotor.utilities.Utilities;

/**
 * <p>消息模型控件 - 贴图</p>
 *
 */
public class ModelStickerView extends ModelAttachmentView<StickerAttachment> {
    /**
     * Pack dialog shared with ShowStickerTask: each run dismisses any showing instance and
     * replaces it, so only one stays open.
     */
    private ShowStickerDialog stickerDialog;
    private FavoriteStickerDialog previewDialog;
    /**
     * Created on first use and then reused. Its sticker field is overwritten on each schedule, so
     * a pending run shows the most recently requested pack.
     */
    private ShowStickerTask showTask;

    /**
     * Must be set through setImageSize before measuring or layout, because the getters and the
     * SIMPLE and CARD renderers read it directly.
     */
    private Size imageSize;

    /**
     * The receiver must exist before loadImage runs, since loadImage and its callback both call
     * setImage on it.
     */
    private ModelStickerView(@NonNull ViewBinder helper) {
        super(helper, helper.getAccountId());
        imageReceiver = new ImageReceiver();
        loadImage();
    }

    /**
     * Width and height come from the attachment-based info the download started with, while the
     * path comes from the loader's result. A failed download leaves the receiver's image
     * untouched.
     */
    private void onStickerLoaded(StickerInfo iInfo, StickerInfo oInfo, Boolean success, String path) {
        if (success) {
            imageReceiver.setImage(
                    ImageLocation.fromPath(path).setWidth(iInfo.getWidth()).setHeight(iInfo.getHeight()),
                    null);
        }
    }

    /**
     * A deleted pack falls back to the plain preview. Otherwise any pending task is removed and
     * the task is reposted with a 100ms delay, so rapid repeated taps collapse into a single
     * dialog.
     */
    private void scheduleShow(ChatMessageCell cell, StickerPackInfo sticker) {
        if (sticker == null) {
            return;
        }
        if (sticker.isDeleted()) {
            showPreview();
        } else {
            if (null == showTask) {
                showTask = new ShowStickerTask(cell);
            }
            showTask.sticker = sticker;
            cell.removeCallbacks(showTask);
            cell.postDelayed(showTask, 100);
        }
    }

    @NonNull
    public static ModelStickerView create(@NonNull ViewBinder helper) {
        StickerAttachment attachment = (StickerAttachment) helper.getContent().getAttachment();
        Size max;
        // Attachment dimensions win when both are positive. Otherwise a cached sticker looked up
        // by pack, file and thumb id is tried, and with neither the size is a 100dp square.
        if (attachment.getWidth() > 0 && attachment.getHeight() > 0) {
            int minWidth = BaseLayout.getDp100();
            // The maximum width is floored at 100dp. For example, if dpMax is 150dp and 75dp is
            // subtracted, 75dp is replaced by 100dp, so minimum and maximum are equal.
            int maxWidth = Math.max(BaseLayout.getDp100(), UiMode.layoutMode(helper).dpMax(helper.isForLink()) - BaseLayout.getDp75());
            max = UiMode.getImageSize(attachment.getWidth(), attachment.getHeight(), minWidth, minWidth, maxWidth);

        } else {
            StickerInfo sticker = GlobalStickerLoader.findCachedSticker(
                    attachment.getPid(), attachment.getFileId(), attachment.getThumbId());
            if (null != sticker && sticker.getWidth() > 0 && sticker.getHeight() > 0) {
                int minWidth = BaseLayout.getDp100();
                int maxWidth = Math.max(BaseLayout.getDp100(), UiMode.layoutMode(helper).dpMax(helper.isForLink()) - BaseLayout.getDp75());
                max = UiMode.getImageSize(sticker.getWidth(), sticker.getHeight(), minWidth, minWidth, maxWidth);
            } else {
                max = new Size(BaseLayout.getDp100(), BaseLayout.getDp100());
            }
        }
        // setImageSize must follow construction, because the constructor leaves imageSize unset.
        ModelStickerView view = new ModelStickerView(helper);
        view.setImageSize(max.getWidth(), max.getHeight());
        return view;
    }

    private void loadImage() {
        // Loading runs off the main thread
        if (Utilities.isOnMainThread()) {
            Utilities.global().post(this::loadImage);
            return;
        }
        // Runs only where isOnMainThread is false, after the repost above. Without an attachment
        // nothing is loaded.
        StickerAttachment attachment = getAttachment3();
        if (null == attachment) {
            return;
        }
        StickerInfo source = new StickerInfo(attachment);
        String path = source.getPriorityPath(false);
        // An existing local file is used at once with the attachment's dimensions, and no download
        // is started.
        if (AppFileUtils.pathExists(path)) {
            imageReceiver.setImage(
                    ImageLocation.fromPath(path).setWidth(source.getWidth()).setHeight(source.getHeight()),
                    null);
            return;
        }
        // The attachment-based source is passed as the first info so onStickerLoaded sizes the
        // image from the message, not from the loader's result.
        GlobalStickerLoader.downloadSticker(source, (iInfo, success, path1) -> onStickerLoaded(source, iInfo, success, path1));
    }

    @NonNull
    @Override
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.InnerType.STICKER;
    }

    @NonNull
    @Override
    protected InnerRenderer<ModelStickerView> getRenderer(@NonNull UiMode.LayoutMode layoutMode) {
        // Any layout mode other than NORMAL or CARD is drawn by SIMPLE.
        if (UiMode.LayoutMode.NORMAL == layoutMode) {
            return InternalMode.NORMAL;
        } else if (UiMode.LayoutMode.CARD == layoutMode) {
            return InternalMode.CARD;
        } else {
            return InternalMode.SIMPLE;
        }
    }

    public final int getImageHeight() {
        return imageSize.getHeight();
    }

    public final int getImageWidth() {
        return imageSize.getWidth();
    }

    @NonNull
    protected Pair<Integer, Integer> measureSize(int paddingTop, int paddingBottom) {
        // Height is the image height floored at 100dp plus both paddings. At density 1 with a 60px
        // image, 4px top and 0 bottom padding, that gives 104. A status view adds its height plus
        // 10dp, so a 20px status makes it 134.
        int senderHeight, height = Math.max(BaseLayout.getDp100(), getImageHeight()) + paddingTop + paddingBottom;
        ScalarView senderView = binder.getStatusView();
        if (null != senderView) {
            senderHeight = senderView.height() + BaseLayout.getDp8() + BaseLayout.getDp2();
            height += senderHeight;
        }
        // Width is floored at 100dp the same way, and the stored size is returned as the
        // measurement.
        setSize(Math.max(BaseLayout.getDp100(), getImageWidth()), height);
        return Pair.create(width(), height());
    }

    /**
     * Keeps the stored size and the receiver's size in step; assigning imageSize alone would leave
     * the receiver on the old size.
     */
    protected void setImageSize(int width, int height) {
        imageSize = new Size(width, height);
        imageReceiver.setImageSize(width, height);
    }

    @Override
    @NonNull
    public int[] computeCornerRadii() {
        // A message whose only inner view is a sticker gets square corners (all four radii zero).
        // Other combinations use the parent's radii.
        if (binder.isOnly(ViewBinder.InnerType.STICKER)) {
            return new int[]{0, 0, 0, 0};
        }
        return super.computeCornerRadii();
    }

    /**
     * Dismisses a preview already on screen before building a new one. It returns silently if
     * either the context or the attachment is missing.
     */
    public void showPreview() {
        if (null != previewDialog && previewDialog.isShowing()) {
            previewDialog.dismiss();
        }
        Context context = getContext3();
        if (null == context) {
            return;
        }
        StickerAttachment attachment = getAttachment3();
        if (null == attachment) {
            return;
        }
        previewDialog = new FavoriteStickerDialog(context, new StickerInfo(attachment));
        previewDialog.show();
    }

    public void showPreviewAfterLoad() {
        ChatMessageCell cell = binder.findCell();
        // The pack dialog needs a cell with a delegate and an Activity context; without them the
        // tap does nothing.
        if (null == cell || null == cell.getDelegate() || !(getContext3() instanceof Activity)) {
            return;
        }
        GlobalStickerLoader.getStickerPackAsync(getAttachment3().getPid(), true,
                sticker -> scheduleShow(cell, sticker));
    }

    public void setAnimating(boolean animating) {
        if (null != imageReceiver) {
            // Repeat count 0 is set, and the animation started, only when animating. Otherwise the
            // count is 1 and playback is not restarted here.
            imageReceiver.setAutoRepeatCount(animating ? 0 : 1);
            if (animating) {
                imageReceiver.startAnimation();
            }
        }
    }

    @Override
    protected Class<StickerAttachment> getAttachmentClass() {
        return StickerAttachment.class;
    }

    @Override
    public void onAttachViews(@NonNull View parent) {
        super.onAttachViews(parent);
        imageReceiver.onAttachedToWindow(parent);
    }

    @Override
    public void onBindView(@NonNull View parent) {
        super.onBindView(parent);
        // When the performance flag checked here is on, the sticker repeats up to
        // Integer.MAX_VALUE times; otherwise it plays once.
        imageReceiver.setAutoRepeatCount(Performance.isFlagEnabled(4) ? Integer.MAX_VALUE : 1);
        imageReceiver.onAttachedToWindow(parent);
        // Marks the attachment controller as duplicate when the message's extended data says so.
        // The flag is never reset here.
        if (binder.getContent().getExtendDataBean().duplicate) {
            attachmentController.setDuplicate(true);
        }
    }

    @Override
    public boolean containsTouch(MotionEvent event) {
        // Touches are claimed only when the cell's context is a BaseUI and the point lies inside
        // this view's rect.
        if (null == getMessageCell() || !(getMessageCell().getContext() instanceof BaseUI)) {
            return false;
        }
        if (!getRect().contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        ChatMainView view = getMainView2();
        // A read-only chat that is not in quick-reply editing consumes the touch without opening
        // any dialog.
        if (null != view && view.getChatIntent().isReadOnly() && !view.isQuickReplyEditing()) {
            return true;
        }
        long pid = getAttachment3().getPid();
        if (pid > 0) {
            // A positive pack id goes through the pack lookup, and any other id shows the plain
            // preview. The 200ms delay applies only while the input panel is expanded.
            Utilities.ui().postDelayed(this::showPreviewAfterLoad, null == view || !view.getInputPanel().isPanelExpanded() ? 0L : 200L);
        } else {
            Utilities.ui().postDelayed(this::showPreview, null == view || !view.getInputPanel().isPanelExpanded() ? 0L : 200L);
        }
        return true;
    }

    @Override
    public void onUnbindView(@NonNull View parent) {
        super.onUnbindView(parent);
        imageReceiver.onDetachedFromWindow(parent);
    }

    @Override
    public void onDetachView(@NonNull View parent) {
        super.onDetachView(parent);
        imageReceiver.onDetachedFromWindow(parent);
    }

    @Override
    public void updateMaxWidth(int maxWidth) {
        // Only widens: a maxWidth narrower than the current width leaves the rect as is. Otherwise
        // the right edge moves to left + maxWidth, keeping top, left and bottom.
        if (maxWidth < width()) {
            return;
        }
        rect.set(rect.left, rect.top, rect.left + maxWidth, rect.bottom);
    }

    /**
     * All three modes draw the receiver the same way and differ in horizontal placement: NORMAL
     * centres the image, SIMPLE aligns it left, and CARD insets it by 15dp.
     */
    private enum InternalMode implements InnerRenderer<ModelStickerView> {
        NORMAL {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelStickerView view, @NonNull UiMode.LayoutMode mode) {
                view.imageReceiver.draw(canvas);
            }

            @Override
            public int layout(@NonNull ModelStickerView view, @NonNull UiMode.LayoutMode mode, int baseline) {
                // Without a reaction view the sticker spans the back view's width, but only when
                // that is wider than the current width.
                if (null == view.getBinder().getReactionView()) {
                    view.updateMaxWidth(view.binder.getBackView().width());
                }
                view.offset(view.binder.getBackView().offsetX(), baseline);
                int top = view.offsetY() + paddingTop(view, mode);
                // Centres the image in the view's width. A 300px view with a 200px image puts the
                // left edge 50px past offsetX.
                int left = view.offsetX() + ((view.width() - view.getImageWidth()) >> 1);
                view.imageReceiver.setBounds(left, top, left + view.getImageWidth(), top + view.getImageHeight());
                view.imageReceiver.setRoundRadius(view.computeCornerRadii());
                // The returned baseline advances by the measured height, which already includes
                // the padding used for top.
                return baseline + view.height();
            }
        },
        SIMPLE {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelStickerView view, @NonNull UiMode.LayoutMode mode) {
                view.imageReceiver.draw(canvas);
            }

            @Override
            public int layout(@NonNull ModelStickerView view, @NonNull UiMode.LayoutMode mode, int baseline) {
                if (null == view.getBinder().getReactionView()) {
                    view.updateMaxWidth(view.binder.getBackView().width());
                }
                view.offset(view.binder.getBackView().offsetX(), baseline);
                int top = view.offsetY() + paddingTop(view, mode);
                view.imageReceiver.setBounds(view.offsetX(), top, view.offsetX() + view.imageSize.getWidth(),
                        top + view.imageSize.getHeight());
                view.imageReceiver.setRoundRadius(view.computeCornerRadii());
                return baseline + view.height();
            }
        }, CARD {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelStickerView view, @NonNull UiMode.LayoutMode mode) {
                view.imageReceiver.draw(canvas);
            }

            @Override
            public int layout(@NonNull ModelStickerView view, @NonNull UiMode.LayoutMode mode, int baseline) {
                if (null == view.getBinder().getReactionView()) {
                    view.updateMaxWidth(view.binder.getBackView().width());
                }
                view.offset(view.binder.getBackView().offsetX(), baseline);
                int top = view.offsetY() + paddingTop(view, mode);
                view.imageReceiver.setBounds(view.offsetX() + BaseLayout.getDp15(), top, view.offsetX() + BaseLayout.getDp15() + view.imageSize.getWidth(),
                        top + view.imageSize.getHeight());
                view.imageReceiver.setRoundRadius(view.computeCornerRadii());
                return baseline + view.height();
            }

            @Override
            public int paddingBottom(@NonNull ModelStickerView view, @NonNull UiMode.LayoutMode mode) {
                // CARD adds 12dp below only for the last inner view of the message.
                return view.binder.isLastInner(view) ? BaseLayout.getDp12() : 0;
            }

            @Override
            public int paddingTop(@NonNull ModelStickerView view, @NonNull UiMode.LayoutMode mode) {
                // CARD uses 10dp above the first inner view and 8dp above the others.
                return view.binder.isFirstInner(view) ? BaseLayout.getDp10() : BaseLayout.getDp8();
            }
        };

        @Override
        public int paddingBottom(@NonNull ModelStickerView view, @NonNull UiMode.LayoutMode mode) {
            return 0;
        }

        @Override
        public Pair<Integer, Integer> measure(@NonNull ModelStickerView view, @NonNull UiMode.LayoutMode mode) {
            return view.measureSize(paddingTop(view, mode), paddingBottom(view, mode));
        }

        @Override
        public int paddingTop(@NonNull ModelStickerView view, @NonNull UiMode.LayoutMode mode) {
            // The default top padding is 0 only for the first inner view when no avatar is shown,
            // and 4dp otherwise.
            return view.binder.isFirstInner(view) && !view.binder.canShowAvatar() ? 0 : BaseLayout.getDp4();
        }
    }

    /**
     * An inner class so that run can read and replace the outer view's stickerDialog and use its
     * binder and context.
     */
    private class ShowStickerTask implements Runnable {
        private final ChatMessageCell cell;
        private StickerPackInfo sticker;

        private ShowStickerTask(ChatMessageCell cell) {
            this.cell = cell;
        }

        @Override
        public void run() {
            if (null != stickerDialog && stickerDialog.isShowing()) {
                stickerDialog.dismiss();
                stickerDialog = null;
            }
            // The cell delegate is told about the click before the dialog opens.
            cell.getDelegate().didClick(getMessageCell(), (MessageItemModel) binder, true);
            // The dialog is bound to the sticker set most recently by scheduleShow and the cell's
            // dialog id.
            stickerDialog = new ShowStickerDialog(getContext3(), sticker, cell.getModel().getDialogId());
            stickerDialog.showWithParams(null,
                    new StickerDialogParams(true, true, true, false, true),
                    StickerMappingKt.createStickerDialogCallback(getContext3(), stickerDialog, cell));
        }
    }
}
