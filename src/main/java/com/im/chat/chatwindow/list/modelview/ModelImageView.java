/*
 * Renders an image message inside a chat bubble: it feeds an ImageReceiver with the embedded
 * thumbnail, a local file or a file key, draws a centred progress control over it, and adds a
 * countdown pill for messages with a TTL. create sizes the view, and the constructor loads the
 * embedded thumbnail bytes at once; refreshImage, posted to Utilities.stage(), later swaps in the
 * best available source. The InternalMode enum supplies measure, layout and draw for the normal,
 * simple and card layouts, all reading state kept on this view. For TTL messages, updateTtl posts
 * this object as a Runnable on a main-looper Handler, and run() then ticks about once a second
 * until expiry destroys the message. onBindView starts that cycle and onUnbindView stops it.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.BaseTimeUnit;
import com.im.R;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.image.ImageLocation;
import com.im.chat.chatwindow.controller.image.ImageReceiver;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.ttl.ChatTtlClockView;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.ttl.MessageTtlManager;
import com.im.common.media.file.FileUtil;
import com.im.common.util.ChatViewUtilities;
import com.im.setting.dataManager.SettingsManager;
import com.im.setting.manager.Performance;
import com.lorrotor.components.RadialProgress2;
import com.lorrotor.components.ScalarView;
import com.lorrotor.utilities.Utilities;

public class ModelImageView extends AbstractFileModelView<ImageAttachment> implements Runnable {
    /**
     * Set by refreshImage when an animated file is shown as a still frame; NORMAL draw then adds
     * the GIF badge and a play icon.
     */
    private boolean showStatic = false;
    /**
     * gifLayout is built once in initLabelAndIcon; ttlLayout is rebuilt by refreshTtlLayout and is
     * null whenever no countdown text should be drawn, which makes drawTtl skip the pill.
     */
    private Layout gifLayout, ttlLayout;
    private Drawable playIcon;
    /**
     * Created lazily on the main looper the first time a positive TTL arrives; it schedules this
     * view's run() ticks.
     */
    private Handler handler;

    private ModelImageView(@NonNull ViewBinder viewBinder) {
        super(viewBinder);
        // The receiver must exist before initImage, which loads the thumbnail into it.
        imageReceiver = new ImageReceiver();
        initImage();
    }

    /**
     * When there is no attachment this returns early, so ttlClockView, gifLayout and playIcon stay
     * unset.
     */
    private void initImage() {
        if (getAttachment3() == null) {
            return;
        }
        // Shows the embedded thumbnail bytes straight away so the bubble is not empty while
        // refreshImage is still queued.
        imageReceiver.setImage(null, ImageLocation.fromBytes(getAttachment3().getThumbnail(), true));
        Utilities.stage().post(this::refreshImage);
        ttlClockView = new ChatTtlClockView();
        initLabelAndIcon();
    }

    private boolean isHeic() {
        return "HEIC".equalsIgnoreCase(FileUtil.getFileExtension(getFilePath()));
    }

    public Bitmap getBitmap() {
        return imageReceiver != null ? imageReceiver.getBitmap() : null;
    }

    /**
     * The image size comes from the attachment's own width and height, with BaseLayout.getDp100()
     * passed for both the minimum bounds and the layout mode's dpMax as the maximum width. The
     * spoiler is enabled on the receiver right after construction, when the binder asks for it.
     */
    @NonNull
    public static ModelImageView create(@NonNull ViewBinder viewBinder) {
        ImageAttachment attachment = (ImageAttachment) viewBinder.getContent().getAttachment();
        int dpMax = BaseLayout.getDp100();
        int maxWidth = UiMode.layoutMode(viewBinder).dpMax(viewBinder.isForLink());
        Size size = UiMode.getImageSize(attachment.getWidth(), attachment.getHeight(), dpMax, dpMax, maxWidth);
        ModelImageView modelImageView = new ModelImageView(viewBinder);
        modelImageView.setSize(size.getWidth(), size.getHeight());
        if (viewBinder.hasImageSpoiler()) {
            modelImageView.imageReceiver.enableMediaSpoiler();
        }
        return modelImageView;
    }

    public boolean isImageModel() {
        return true;
    }

    public boolean isAnimatedImage() {
        return isGifImage() || isApngImage() || isAnimWebpImage();
    }

    /**
     * Both size limits are in KB and are compared against the attachment size in bytes; for
     * example, a 500 KB limit allows attachments up to 512000 bytes. Animated and HEIC files use
     * the animated-image switches and limit, and other images use the image switches and limit.
     * Group and private chats each read their own switch.
     */
    @Override
    public boolean isCachedPlaybackEnabled() {
        if (!super.isCachedPlaybackEnabled()) {
            return false;
        }
        if (getAttachment3() == null) {
            return false;
        }
        if (isAnimatedImage() || isHeic()) {
            return ((binder.isGroup()) ? SettingsManager.getInstance().isAnimatedImageEnabled() : SettingsManager.getInstance().isPrivateAnimatedEnabled()) && getAttachment3().getSize() <= SettingsManager.getInstance().getAnimatedSizeLimitKb() * 1024;
        }
        return ((binder.isGroup()) ? SettingsManager.getInstance().isGroupImageEnabled() : SettingsManager.getInstance().isPrivateImageEnabled()) && getAttachment3() != null && getAttachment3().getSize() <= SettingsManager.getInstance().getImageSizeLimitKb() * 1024;
    }

    /**
     * Follows the same order as isCachedPlaybackEnabled but reads the alternate switches and
     * alternate KB limits; a null attachment or a false result from the superclass returns false
     * first.
     */
    @Override
    public boolean isAltPlaybackEnabled() {
        if (!super.isAltPlaybackEnabled()) {
            return false;
        }
        if (getAttachment3() == null) {
            return false;
        }
        if (isAnimatedImage() || isHeic()) {
            return ((binder.isGroup()) ? SettingsManager.getInstance().isAltGroupAnimatedEnabled() : SettingsManager.getInstance().isAltPrivateImageEnabled()) && getAttachment3() != null && getAttachment3().getSize() <= SettingsManager.getInstance().getAltAnimatedSizeLimitKb() * 1024;
        }
        return ((binder.isGroup()) ? SettingsManager.getInstance().isAltGroupImageEnabled() : SettingsManager.getInstance().isAltPrivateImageEnabled()) && getAttachment3() != null && getAttachment3().getSize() <= SettingsManager.getInstance().getAltImageSizeLimitKb() * 1024;
    }

    @NonNull
    @Override
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.InnerType.IMAGE;
    }

    /**
     * Any mode other than NORMAL or CARD falls back to SIMPLE.
     */
    @NonNull
    @Override
    protected MessageInnerView.InnerRenderer<ModelImageView> getRenderer(@NonNull UiMode.LayoutMode layoutMode) {
        if (UiMode.LayoutMode.NORMAL == layoutMode) {
            return InternalMode.NORMAL;
        }
        if (UiMode.LayoutMode.CARD == layoutMode) {
            return InternalMode.CARD;
        }
        return InternalMode.SIMPLE;
    }

    /**
     * When a TTL is set, the countdown text is built only if none exists yet. Without a TTL, an
     * openable image gets progress icon 4, and otherwise the controller's duplicate flag is
     * cleared.
     */
    @Override
    public void refreshAttachmentState() {
        super.refreshAttachmentState();
        if (binder.getTtl() > 0) {
            if (ttlLayout == null) {
                refreshTtlLayout();
            }
        } else if (isOpenable()) {
            updateProgressIcon(4, false, true);
        } else {
            attachmentController.setDuplicate(false);
        }
    }

    private void updateTtlOnUi(int ttl, long ttlTime) {
        updateTtl(ttl, ttlTime);
    }

    /**
     * The TTL update is posted to Utilities.ui() instead of being applied on the caller's thread,
     * so the model fields and ttlLayout change there.
     */
    @Override
    public void updateProgress(int ttl, long ttlTime) {
        Utilities.ui().post(() -> updateTtlOnUi(ttl, ttlTime));
    }

    /**
     * Sides no larger than getDp100() are grown to leave room for the largest corner radius. For
     * example, if getDp100() is 300 and the largest radius is 30, a width of 280 becomes max(300,
     * 280 + 60) = 340, a width of 200 becomes 300, and a width of 400 stays 400. Only the height
     * then gets the top and bottom padding added.
     */
    public Pair<Integer, Integer> measureSize(int top, int bottom) {
        int dp100 = BaseLayout.getDp100();
        int maxValue = maxValueOfArray();
        int w = width();
        if (width() <= dp100) {
            w = Math.max(dp100, width() + maxValue * 2);
        }
        int h = height();
        if (height() <= dp100) {
            h = Math.max(dp100, height() + maxValue * 2);
        }
        setSize(w, h + top + bottom);
        return Pair.create(width(), height());
    }

    /**
     * A height of zero gives infinity under float division, or NaN when the width is also zero;
     * without an attachment the ratio is 1.
     */
    @Override
    public float getAspectRatio() {
        if (getAttachment3() != null) {
            return getAttachment3().getWidth() * 1f / getAttachment3().getHeight();
        }
        return 1f;
    }

    /**
     * Dialog ids starting with "G-" are left untouched. Otherwise the message model is synced to
     * the given TTL and trigger time.
     */
    private void updateTtl(int ttl, long ttlTime) {
        if (!TextUtils.isEmpty(binder.getDialogId())
                && binder.getDialogId().startsWith("G-")) {
            return;
        }
        DefaultImplMessage model = (DefaultImplMessage) binder.getContent();
        if (model.getTtl() != ttl) {
            model.setTtl(ttl);
        }
        if (model.getTriggerTTLTime() != ttlTime) {
            model.setTriggerTTLTime(ttlTime);
        }
        // A positive trigger time means the countdown has started, so ticking begins at once. A
        // TTL that has not yet been triggered only shows the countdown text over the thumbnail
        // bytes.
        if (ttl > 0) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            if (ttlTime > 0) {
                // Removing pending callbacks first keeps at most one tick chain queued, so
                // repeated binds or updates do not speed up the countdown.
                handler.removeCallbacks(this);
                handler.post(this);
            } else {
                refreshTtlLayout();
                imageReceiver.setImage(null, ImageLocation.fromBytes(getAttachment3().getThumbnail(), true));
                invalidateView();
            }
        }
    }

    /**
     * Each tick either ends the countdown or redraws it. At zero or below, the message is
     * destroyed through MessageTtlManager, the clock is reset and ttlLayout is cleared so drawTtl
     * stops drawing the pill.
     */
    @Override
    public void run() {
        long left = getRemainingTtlMillis();
        if (left <= 0) {
            MessageTtlManager.getInstance(binder.getAccountId()).destroyNow(binder.getDialogId(), binder.getContent().getMsgServerId());
            ttlClockView.reset();
            ttlLayout = null;
            handler.removeCallbacks(this);
        } else {
            if (!ttlClockView.isRunning()) {
                ttlClockView.toggleRotation();
            }
            refreshTtlLayout();
            invalidateView();
            // The next tick is capped at one second. With 2500 ms left the delay is 1000; with 400
            // ms left it is 400, so the final tick lands at expiry.
            handler.postDelayed(this, left >= 1000 ? 1000 : left);
        }
    }

    /**
     * Only static, non-TTL images that have a thumbnail server id take this path: the thumbnail
     * download is requested and true is returned. Every other case returns false.
     */
    @Override
    protected boolean tryFastPath(boolean ignoreFlag) {
        if (binder.getTtl() > 0 || isAnimatedImage()) {
            return false;
        }
        ImageAttachment fileModel = (ImageAttachment) getAttachment3();
        if (fileModel == null) {
            return false;
        }
        String thumbUrl = fileModel.getThumbServerId();
        //小图
        if (!TextUtils.isEmpty(thumbUrl)) {
            binder.downFile(thumbUrl, ignoreFlag);
            return true;
        }
        return false;
    }

    @Override
    protected int getDefaultRadiusType() {
        return 3;
    }

    /**
     * Keys "0300", "0310" and "0320" map to 4 and "0200" maps to 3. Key "1000" maps to 3 only
     * while the message status is sending. Unknown keys give -1.
     */
    @Override
    protected int getStateForKey(@NonNull String stateKey) {
        switch (stateKey) {
            case "0310":
            case "0300":
            case "0320":
                return 4;
            case "1000":
                return binder.getMsgStatus() == MsgStatusEnum.sending.getValue() ? 3 : -1;
            case "0200":
                return 3;
        }
        return -1;
    }

    /**
     * Errors up to 1 are ignored. Only 2 and 11 swap in the fallback image, and any other value
     * does nothing.
     */
    @Override
    public void showError(int error) {
        if (error <= 1) {
            return;
        }
        if (error == 2 || error == 11) {
            showFallbackImage();
        }
    }

    /**
     * The image is auto-saved only while the view is attached, but the image refresh is posted
     * either way.
     */
    @Override
    public void refresh() {
        if (isAttachedToWindow2()) {
            binder.autoSaveImage(getFilePath(), getAttachment3());
        }
        Utilities.stage().post(this::refreshImage);
    }

    /**
     * Picks the receiver's source in priority order. An animated local file on a non-TTL message
     * is shown animated when Performance flag 2 is on; otherwise it is shown with image type 2 and
     * showStatic is set, so the badge and play icon appear. Returning early here skips the state
     * update and the fallbacks below.
     */
    private void refreshImage() {
        if (getAttachment3() == null || imageReceiver == null) {
            return;
        }
        ImageLocation imageLocation = ImageLocation.fromPath(getFilePath());
        ImageLocation thumb = ImageLocation.fromBytes(getAttachment3().getThumbnail(), true);
        boolean animateEnabled = Performance.isFlagEnabled(2);
        if (imageLocation != null && imageLocation.isAnimation() && binder.getTtl() <= 0) {
            if (animateEnabled) {
                imageReceiver.setImage(imageLocation, thumb);
                showStatic = false;
            } else {
                imageReceiver.setImage(imageLocation.setImageType(2), thumb);
                showStatic = true;
            }
            if (progressView != null && binder.getTtl() > 0) {
                progressView.setIcon(8, true, true);
            }
            return;
        }
        // Non-TTL messages refresh their state through updateWithState(1) when transferring or
        // when the image is static.
        if (binder.getTtl() <= 0) {
            if (isTransferring()) {
                updateWithState(1);
            } else if (getAttachment3() != null && !isAnimatedImage()) {
                updateWithState(1);
            }
        }
        // A TTL message with a thumbnail shows only the embedded thumbnail; otherwise the local
        // path is used, then the file key, each with the thumbnail as placeholder. With none of
        // these, the current image is kept.
        if (binder.getTtl() > 0 && getAttachment3().getThumbnail() != null) {
            imageReceiver.setImage(null, ImageLocation.fromBytes(getAttachment3().getThumbnail(), true));
        } else if (imageLocation != null) {
            imageReceiver.setImage(imageLocation.setImageType(2), thumb);
        } else if (!TextUtils.isEmpty(getFileKey())) {
            imageReceiver.setImage(ImageLocation.fromPath(getFileKey(), 2), thumb);
        }
    }

    /**
     * Skips drawing entirely while the message cell reports a pinch on this binder.
     */
    @Override
    public void drawOverlays(Canvas canvas, int... radius) {
        if (getMessageCell() != null && getMessageCell().isPinchConsumed(binder)) {
            return;
        }
        imageReceiver.setRectangle(true);
        imageReceiver.setImageSize(width(), height());
        // The image is inset by getDp1() on every side of the view's rectangle.
        imageReceiver.setBounds(offsetX() + BaseLayout.getDp1(), offsetY() + BaseLayout.getDp1(), right() - BaseLayout.getDp1(), bottom() - BaseLayout.getDp1());
        imageReceiver.setRoundRadius(radius);
        imageReceiver.draw(canvas);
        if (progressView != null && !isFailedState()) {
            int progressSize = BaseLayout.getDp31();
            // Shift binds weaker than minus, so this is offsetX + ((width - size) >> 1). For a
            // width of 600 and a size of 93 the control starts 253 px in, which centres it.
            int progressLeft = offsetX() + (width() - progressSize >> 1);
            int progressTop = offsetY() + (height() - progressSize >> 1);
            progressView.setProgressRect(progressLeft, progressTop, progressLeft + progressSize, progressTop + progressSize);
            progressView.draw(canvas);
        }
        // Overlays and the TTL pill draw in view-local coordinates, so the canvas is translated to
        // the view's corner and restored afterwards.
        canvas.save();
        canvas.translate(offsetX(), offsetY());
        super.drawOverlays(canvas, radius);
        drawTtl(canvas);
        canvas.restore();
    }

    /**
     * The GIF label is white, 12 sp text limited to the layout mode's dpTextMax width; the play
     * icon comes from the current chat theme.
     */
    private void initLabelAndIcon() {
        gifLayout = MessageInnerView.newTextLayoutBuilder().setTextSize(BaseLayout.getSp12()).setText("GIF").setIncludeFontPadding(false).setTextColor(Color.WHITE)
                .setWidth(UiMode.layoutMode(binder).dpTextMax(binder.isForLink()), 2).build();
        playIcon = ChatThemeUtils.getDrawable(R.drawable.msg_round_play);
    }

    /**
     * Clears the text first, so every early return leaves no pill. Expired messages get none.
     * Messages that are neither openable nor completed get text only while playing and not
     * transferring.
     */
    private void refreshTtlLayout() {
        ttlLayout = null;
        if (isExpired()) {
            return;
        }
        if (!isOpenable() && !isCompleted()) {
            if (!isPlayingState() || isTransferring()) {
                return;
            }
        }
        // The remaining milliseconds are converted to whole seconds before being split into a
        // value and a unit. A value of zero or below leaves no text.
        Pair2<Long, BaseTimeUnit> timeAndUnit = ChatViewUtilities.getTimeAndUnit(getRemainingTtlMillis() / 1000);
        if (timeAndUnit.first <= 0) {
            return;
        }
        // A unit whose string form contains "day" is shortened to "d" before being appended to the
        // number.
        String text = timeAndUnit.first + timeAndUnit.second.toString().replace("day", "d");
        ttlLayout = MessageInnerView.newTextLayoutBuilder().setTextSize(BaseLayout.getSp12())
                .setTextColor(Color.WHITE).setText(text).setWidth(UiMode.layoutMode(binder).dpTextMax(binder.isForLink()), 2).build();
    }

    /**
     * Expects the canvas already translated to the image's top-left corner. The pill is drawn at
     * (dp8, dp8) with the size from getBubbleWidth and getBubbleHeight. The clock sits at x dp14
     * and the text after the clock's width, and both are centred vertically within the pill's
     * height.
     */
    private void drawTtl(Canvas canvas) {
        if (ttlLayout == null) {
            return;
        }
        ScalarView.resetPaint();
        ScalarView.getPaint().setColor(ChatThemeUtils.getUnsetColor());
        canvas.save();
        canvas.translate(BaseLayout.getDp8(), BaseLayout.getDp8());
        canvas.drawRoundRect(0, 0, getBubbleWidth(), getBubbleHeight(), BaseLayout.getDp16(), BaseLayout.getDp16(), ScalarView.getPaint());
        canvas.restore();
        ttlClockView.drawAt(canvas, BaseLayout.getDp14(), BaseLayout.getDp8() + (getBubbleHeight() - ttlClockView.getHeight()) / 2);
        canvas.save();
        canvas.translate(BaseLayout.getDp17() + ttlClockView.getWidth(), BaseLayout.getDp8() + (getBubbleHeight() - ttlLayout.getHeight() >> 1));
        ttlLayout.draw(canvas);
        canvas.restore();
    }

    private int getBubbleHeight() {
        return BaseLayout.getDp16() + BaseLayout.getDp2();
    }

    // clock icon plus remaining-time text, padded on both sides
    private int getBubbleWidth() {
        int padding = BaseLayout.getDp6();
        ChatTtlClockView ttlClockView = this.ttlClockView;
        int width = padding + (ttlClockView != null ? ttlClockView.getWidth() + BaseLayout.getDp2() : 0);
        Layout ttlLayout = this.ttlLayout;
        return width + (ttlLayout != null ? ttlLayout.getWidth() : 0) + padding;
    }

    /**
     * Returns the largest corner radius from getRadii(), or 0 when the array is null or empty.
     */
    private int maxValueOfArray() {
        int[] corners = getRadii();
        int maxValue = 0;
        if (corners == null || corners.length <= 0) {
            return 0;
        }
        for (int corner : corners) {
            maxValue = Math.max(maxValue, corner);
        }
        return maxValue;
    }

    /**
     * Like the other format checks below, this trusts the receiver's current image location when
     * one is set, and only otherwise inspects the attachment together with the local path or file
     * key.
     */
    public boolean isGifImage() {
        if (getAttachment3() == null) {
            return false;
        }
        if (imageReceiver != null) {
            ImageLocation imageLocation = imageReceiver.getImageLocation();
            if (imageLocation != null) {
                //根据目标直接判断
                return imageLocation.isGif();
            }
        }
        return ChatViewUtilities.isGifAttachment(getAttachment3(), getImageSource());
    }

    public boolean isApngImage() {
        if (getAttachment3() == null) {
            return false;
        }
        if (imageReceiver != null) {
            ImageLocation imageLocation = imageReceiver.getImageLocation();
            if (imageLocation != null) {
                return imageLocation.isApng();
            }
        }
        return ChatViewUtilities.isApngAttachment(getAttachment3(), getImageSource());
    }

    public boolean isLottieImage() {
        if (getAttachment3() == null) {
            return false;
        }
        if (imageReceiver != null) {
            ImageLocation imageLocation = imageReceiver.getImageLocation();
            if (imageLocation != null) {
                return imageLocation.isLottie();
            }
        }
        return ChatViewUtilities.isLottieAttachment(getAttachment3(), getImageSource());
    }

    public boolean isAnimWebpImage() {
        if (getAttachment3() == null) {
            return false;
        }
        if (imageReceiver != null) {
            ImageLocation imageLocation = imageReceiver.getImageLocation();
            if (imageLocation != null) {
                return imageLocation.isAnimWebp();
            }
        }
        return ChatViewUtilities.isWebpAttachment(getAttachment3(), getImageSource());
    }

    /**
     * Prefers the local file path, then the file key, and returns null when both are empty.
     */
    private String getImageSource() {
        if (!TextUtils.isEmpty(getFilePath())) {
            return getFilePath();
        } else if (!TextUtils.isEmpty(getFileKey())) {
            return getFileKey();
        } else {
            return null;
        }
    }

    @Override
    protected Class<ImageAttachment> getAttachmentClass() {
        return ImageAttachment.class;
    }

    @Override
    public void onAttachViews(@NonNull View hostView) {
        super.onAttachViews(hostView);
        imageReceiver.onAttachedToWindow(hostView);
    }


    /**
     * Binding connects the receiver and the TTL clock to the host view and reapplies the binder's
     * TTL, which restarts ticking if the countdown was already triggered. When a thumbnail file
     * exists on disk it replaces the receiver's image, with the embedded bytes as placeholder.
     */
    @Override
    public void onBindView(@NonNull View hostView) {
        super.onBindView(hostView);
        imageReceiver.onAttachedToWindow(hostView);
        ttlClockView.setHostView(hostView);
        //自动存图
        binder.autoSaveImage(getFilePath(), getAttachment3());
        updateTtl(binder.getTtl(), binder.getTriggerTTLTime());
        if (binder.getContent().getAttachment() instanceof ImageAttachment) {
            String path = ((ImageAttachment) binder.getContent().getAttachment()).getThumbPath();
            if (AppFileUtils.pathExists(path)) {
                imageReceiver.setImage(ImageLocation.fromPath(path, 2), ImageLocation.fromBytes(getAttachment3().getThumbnail(), true));
            }
        }
        if (binder.getContent().getExtendDataBean().duplicate) {
            attachmentController.setDuplicate(true);
        }
    }

    /**
     * Stops the pending countdown ticks and drops ttlLayout, so the next bind rebuilds the
     * countdown from the binder's current TTL.
     */
    @Override
    public void onUnbindView(@NonNull View hostView) {
        super.onUnbindView(hostView);
        imageReceiver.onDetachedFromWindow(hostView);
        ttlClockView.release();
        if (handler != null) {
            handler.removeCallbacks(this);
        }
        ttlLayout = null;
    }

    /**
     * Animated images never get a preview, whatever the superclass allows; isAltPreviewEnabled
     * applies the same rule.
     */
    @Override
    protected boolean isPreviewEnabled() {
        return super.isPreviewEnabled() && !isAnimatedImage();
    }

    @Override
    protected boolean isAltPreviewEnabled() {
        return super.isAltPreviewEnabled() && !isAnimatedImage();
    }

    @Override
    public void onDetachView(@NonNull View hostView) {
        super.onDetachView(hostView);
        imageReceiver.onDetachedFromWindow(hostView);
    }

    /**
     * After a cancel that leaves the message failed, the progress control goes back to icon 4.
     */
    @Override
    public void onCancel() {
        super.onCancel();
        if (isFailedState()) {
            RadialProgress2 progressView = this.progressView;
            if (progressView != null) {
                progressView.setIcon(4, false, false);
            }
        }
    }

    /**
     * The hit rectangle is the one set during the last draw, so touches match where the control
     * was last painted.
     */
    @Override
    boolean isTouchOnProgress(MotionEvent me) {
        if (progressView == null) {
            return false;
        }
        RectF rect = progressView.getProgressRect();
        return rect.contains(me.getX(), me.getY());
    }

    /**
     * A failed message consumes the request by returning true: only the icon is reset and the
     * superclass is not called.
     */
    @Override
    public boolean setPlaying(boolean play) {
        if (isFailedState()) {
            if (progressView != null) {
                progressView.setIcon(4, false, false);
            }
            return true;
        }
        refreshTtlLayout();
        return super.setPlaying(play);
    }

    /**
     * Pending media-editing info is cleared only when the message has an editingRelatedLocalId.
     * The icon is then reset, and both the image and the countdown text are refreshed.
     */
    @Override
    public void onStop() {
        if (!TextUtils.isEmpty(((DefaultImplMessage) binder.getContent()).editingRelatedLocalId)) {
            Depot.clearMediaEditingInfo(binder.getAccountId(), binder.getDialogId(), binder.getUuid(), false);
        }
        updateProgressIcon(4, true, true);
        Utilities.stage().post(this::refreshImage);
        refreshTtlLayout();
    }

    /**
     * Besides the superclass's failures, a message that reports success but has neither a
     * thumbnail server id nor a server id counts as failed. This check also changes the view: it
     * sets icon 4 and shows the thumbnail bytes or the fallback image, and because draw calls it,
     * those changes happen while drawing.
     */
    @Override
    boolean isFailedState() {
        if (super.isFailedState()) {
            return true;
        }
        if (binder.isSuccess()) {
            ImageAttachment fileModel = (ImageAttachment) getAttachment3();
            if (fileModel != null && TextUtils.isEmpty(fileModel.getThumbServerId()) && TextUtils.isEmpty(fileModel.getServerId())) {
                RadialProgress2 progressView = this.progressView;
                if (progressView != null) {
                    progressView.setIcon(4, false, false);
                }
                if (fileModel.getThumbnail() != null) {
                    if (imageReceiver != null) {
                        imageReceiver.setImage(null, ImageLocation.fromBytes(getAttachment3().getThumbnail(), true));
                    }
                } else {
                    showFallbackImage();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Each constant lays out and draws a ModelImageView for one layout mode. The padding and
     * measure methods below the constants are shared unless a constant overrides them, as CARD
     * does.
     */
    private enum InternalMode implements MessageInnerView.InnerRenderer<ModelImageView> {
        /**
         * 普通模式
         */
        NORMAL {
            @Override
            public int layout(@NonNull ModelImageView viewModel, @NonNull UiMode.LayoutMode layoutMode, int cursor) {
                // The view widens to the back view's width when that is larger, and is then placed
                // at the back view's x at the current cursor.
                int maxWidth = viewModel.width();
                if (viewModel.binder.getBackView().width() > maxWidth) {
                    viewModel.updateMaxWidth(viewModel.binder.getBackView().width());
                }
                viewModel.offset(viewModel.binder.getBackView().offsetX(), cursor);
                int paddingTop = paddingTop(viewModel, layoutMode);
                // The top edge is pushed down by paddingTop, so the image starts below the padding
                // that measure added to the height.
                viewModel.imageReceiver.setBounds(viewModel.offsetX() + BaseLayout.getDp1(), viewModel.offsetY() + paddingTop + BaseLayout.getDp1(), viewModel.right() - BaseLayout.getDp1(), viewModel.bottom() - BaseLayout.getDp1());
                viewModel.imageReceiver.setImageSize(viewModel.width(), viewModel.height());
                viewModel.imageReceiver.setRoundRadius(viewModel.computeCornerRadii());
                // Returns the cursor advanced by the full measured height, including padding, for
                // the next inner view.
                return cursor + viewModel.height();
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelImageView viewModel, @NonNull UiMode.LayoutMode layoutMode) {
                if (viewModel.getMessageCell() != null && viewModel.getMessageCell().isPinchConsumed(viewModel.binder)) {
                    return;
                }
                int paddingTop = paddingTop(viewModel, layoutMode);
                // Despite its name, ox is the y coordinate of the image's top edge after padding;
                // the progress control, TTL pill and GIF badge are placed from it.
                int ox = viewModel.offsetY() + paddingTop;
                viewModel.imageReceiver.setImageSize(viewModel.width(), viewModel.height());
                viewModel.imageReceiver.setRectangle(viewModel.binder.getTtl() > 0);
                viewModel.imageReceiver.draw(canvas);
                if (viewModel.progressView != null && !viewModel.isFailedState()) {
                    int progressSize = BaseLayout.getDp31();
                    int progressLeft = viewModel.offsetX() + (viewModel.width() - progressSize >> 1);
                    int progressTop = (viewModel.height() - progressSize >> 1) + ox;
                    viewModel.progressView.setProgressRect(progressLeft, progressTop, progressLeft + progressSize, progressTop + progressSize);
                    viewModel.progressView.draw(canvas);
                }
                canvas.save();
                canvas.translate(viewModel.offsetX(), viewModel.offsetY() + paddingTop(viewModel, layoutMode));
                viewModel.drawTtl(canvas);
                canvas.restore();
                ScalarView.resetPaint();
                ScalarView.getPaint().setColor(ChatThemeUtils.getUnsetColor());
                // The badge and play icon appear only for a still-frame animation while the
                // progress control is absent or showing icon 4.
                if (viewModel.showStatic && (viewModel.progressView == null || viewModel.progressView.getIcon() == 4)) {
                    int ox2 = viewModel.offsetX() + BaseLayout.getDp8(), oy2 = BaseLayout.getDp8() + ox;
                    // The badge background is the label width plus dp6 padding on each side, and
                    // the label height plus dp4, with dp15 corner radii.
                    canvas.drawRoundRect(ox2, oy2, ox2 + BaseLayout.getDp6() + viewModel.gifLayout.getWidth() + BaseLayout.getDp6(), oy2 + BaseLayout.getDp4() + viewModel.gifLayout.getHeight(), BaseLayout.getDp15(), BaseLayout.getDp15(), ScalarView.getPaint());
                    canvas.save();
                    canvas.translate(ox2 + BaseLayout.getDp6(), BaseLayout.getDp8() + ox + BaseLayout.getDp2());
                    viewModel.gifLayout.draw(canvas);
                    canvas.restore();
                    int progressSize = BaseLayout.getDp31();
                    int progressLeft = viewModel.offsetX() + (viewModel.width() - progressSize >> 1);
                    int progressTop = ox + (viewModel.height() - progressSize >> 1);
                    viewModel.playIcon.setBounds(progressLeft, progressTop, progressLeft + progressSize, progressTop + progressSize);
                    viewModel.playIcon.draw(canvas);
                }
            }
        },
        /**
         * 精简模式
         */
        SIMPLE {
            @Override
            public int layout(@NonNull ModelImageView viewModel, @NonNull UiMode.LayoutMode layoutMode, int cursor) {
                // Unlike NORMAL, this keeps the measured width and uses a fixed dp4 corner radius.
                viewModel.offset(viewModel.binder.getBackView().offsetX(), cursor);
                int paddingTop = paddingTop(viewModel, layoutMode);
                viewModel.imageReceiver.setBounds(viewModel.offsetX() + BaseLayout.getDp1(), viewModel.offsetY() + paddingTop + BaseLayout.getDp1(), viewModel.right() - BaseLayout.getDp1(), viewModel.bottom() - BaseLayout.getDp1());
                viewModel.imageReceiver.setRectangle(viewModel.binder.getTtl() > 0);
                viewModel.imageReceiver.setRoundRadius(BaseLayout.getDp4());
                return cursor + viewModel.height();
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelImageView viewModel, @NonNull UiMode.LayoutMode layoutMode) {
                if (viewModel.getMessageCell() != null && viewModel.getMessageCell().isPinchConsumed(viewModel.binder)) {
                    return;
                }
                int paddingTop = paddingTop(viewModel, layoutMode);
                int ox = viewModel.offsetY() + paddingTop;
                viewModel.imageReceiver.setImageSize(viewModel.width(), viewModel.height());
                viewModel.imageReceiver.setRectangle(viewModel.binder.getTtl() > 0);
                viewModel.imageReceiver.draw(canvas);
                if (viewModel.progressView != null && !viewModel.isFailedState()) {
                    int progressSize = BaseLayout.getDp31();
                    int progressLeft = viewModel.offsetX() + (viewModel.width() - progressSize >> 1);
                    int progressTop = (viewModel.height() - progressSize >> 1) + ox;
                    viewModel.progressView.setProgressRect(progressLeft, progressTop, progressLeft + progressSize, progressTop + progressSize);
                    viewModel.progressView.draw(canvas);
                }
                canvas.save();
                canvas.translate(viewModel.offsetX(), ox);
                viewModel.drawTtl(canvas);
                canvas.restore();
            }
        },
        /**
         * 元件
         */
        CARD {
            @Override
            public int paddingTop(@NonNull ModelImageView viewModel, @NonNull UiMode.LayoutMode layoutMode) {
                // Cards pad the first inner view with dp10 and others with dp8, and add dp12 below
                // only the last one.
                return viewModel.binder.isFirstInner(viewModel) ? BaseLayout.getDp10() : BaseLayout.getDp8();
            }

            @Override
            public int paddingBottom(@NonNull ModelImageView viewModel, @NonNull UiMode.LayoutMode layoutMode) {
                return viewModel.binder.isLastInner(viewModel) ? BaseLayout.getDp12() : 0;
            }

            @Override
            public int layout(@NonNull ModelImageView viewModel, @NonNull UiMode.LayoutMode layoutMode, int cursor) {
                // Cards sit dp15 in from the back view's left edge.
                viewModel.offset(viewModel.binder.getBackView().offsetX() + BaseLayout.getDp15(), cursor);
                int paddingTop = paddingTop(viewModel, layoutMode);
                viewModel.imageReceiver.setBounds(viewModel.offsetX() + BaseLayout.getDp1(), viewModel.offsetY() + paddingTop + BaseLayout.getDp1(), viewModel.right() - BaseLayout.getDp1(), viewModel.bottom() - BaseLayout.getDp1());
                viewModel.imageReceiver.setRectangle(viewModel.binder.getTtl() > 0);
                viewModel.imageReceiver.setRoundRadius(BaseLayout.getDp4());
                return cursor + viewModel.height();
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelImageView viewModel, @NonNull UiMode.LayoutMode layoutMode) {
                // Unlike the other modes, this draws with the bounds and size set in layout,
                // without a pinch check or a size update.
                int paddingTop = paddingTop(viewModel, layoutMode);
                int ox = viewModel.offsetY() + paddingTop;
                viewModel.imageReceiver.draw(canvas);
                if (viewModel.progressView != null && !viewModel.isFailedState()) {
                    int progressSize = BaseLayout.getDp31();
                    int progressLeft = viewModel.offsetX() + (viewModel.width() - progressSize >> 1);
                    int progressTop = (viewModel.height() - progressSize >> 1) + ox;
                    viewModel.progressView.setProgressRect(progressLeft, progressTop, progressLeft + progressSize, progressTop + progressSize);
                    viewModel.progressView.draw(canvas);
                }
                canvas.save();
                canvas.translate(viewModel.offsetX(), ox);
                viewModel.drawTtl(canvas);
                canvas.restore();
            }
        };

        @Override
        public int paddingTop(@NonNull ModelImageView viewModel, @NonNull UiMode.LayoutMode layoutMode) {
            if (viewModel.binder.isForLink()) {
                return 0;
            } else if (viewModel.binder.isFirstInner(viewModel) && !viewModel.binder.canShowAvatar()) {
                return 0;
            }
            return BaseLayout.getDp4();
        }

        @Override
        public int paddingBottom(@NonNull ModelImageView viewModel, @NonNull UiMode.LayoutMode layoutMode) {
            return 0;
        }

        /**
         * Delegates to measureSize, which adds these paddings to the height only.
         */
        @Override
        public Pair<Integer, Integer> measure(@NonNull ModelImageView viewModel, @NonNull UiMode.LayoutMode layoutMode) {
            return viewModel.measureSize(paddingTop(viewModel, layoutMode), paddingBottom(viewModel, layoutMode));
        }
    }
}
