/*
 * Renders a video attachment inside a chat message cell. It shows a thumbnail or an animated
 * preview through the image receiver, a centred progress circle, and a corner status bubble with
 * the duration, size, download progress or, for messages with a positive TTL, a countdown. The
 * static factory sizes the view from the attachment's dimensions. The bind callbacks create the
 * small radial progress, choose the image source from the local path or file key, and start TTL
 * handling; unbind tears all of this down again. Drawing goes through one of three enum renderers
 * chosen by layout mode, and each hands the bubble to drawNormal. Streaming playback registers a
 * listener with the play-while-download server that feeds startStream, and the instance itself is
 * the Runnable that ticks the TTL countdown on a main-looper handler.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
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
import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.image.ImageLocation;
import com.im.chat.chatwindow.controller.image.ImageReceiver;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.list.ttl.ChatTtlClockView;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.MessageCardView;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.ttl.MessageTtlManager;
import com.im.common.media.file.playwhiledown.PlayWhileDownServer;
import com.im.common.util.ChatViewUtilities;
import com.im.setting.dataManager.SettingsManager;
import com.im.setting.manager.Performance;
import com.lorrotor.components.AnimatedFileDrawable;
import com.lorrotor.components.AnimatedFileDrawableStream;
import com.lorrotor.components.RadialProgress2;
import com.lorrotor.components.ScalarView;
import com.lorrotor.utilities.BaseAndroidUtilities;
import com.lorrotor.utilities.SilenceVideoPlayer;
import com.lorrotor.utilities.Utilities;

import java.util.Locale;

/**
 * Implements Runnable so that the instance itself can be posted to the TTL handler; run()
 * recomputes the remaining time and reposts itself until the countdown ends, and onUnbindView and
 * run remove it by identity.
 */
public class ModelVideoView extends AbstractFileModelView<VideoAttachment> implements Runnable {

    /**
     * Set only by translateAttachment when streaming is chosen; while non-null, further
     * translateAttachment calls return early and drawNormal leaves out the muted-icon slot. It is
     * cleared in onUnbindView when an attachment exists, so the next bind registers again.
     */
    private PlayWhileDownServer.PlayCallback downloadListener;
    /**
     * Created lazily on the first startStream call so the image location is set only once per
     * bind; later calls only ask its stream, once reported, to continue checking.
     */
    private FileStreamCallback streamCallback;

    /**
     * Built once in the constructor and null when Performance flag 1 is off; every
     * setAutoPlayListener call in this class passes this field, so with the flag off they all pass
     * null.
     */
    private final AnimatedFileDrawable.AutoPlayListener autoPlayListener;

    /**
     * Recomputed by checkOverflow while a bubble is drawn and reset to false at the start of
     * drawSideBubble and drawTtlBubble; onCancel and setPlaying read it to pick the icon mode for
     * videos in a media group.
     */
    private boolean contentOverflow = false;
    /**
     * Created lazily on the main looper by applyTtl the first time a triggered TTL is applied;
     * run() reposts this object on it once per tick.
     */
    private Handler handler;

    /**
     * Small icon drawn at the end of the duration bubble in drawNormal while the preview animation
     * runs silently.
     */
    private Drawable mutedIcon;

    /**
     * Rectangle of the last drawn status bubble in absolute canvas coordinates. drawNormal and
     * drawSideBubble zero it before drawing, so it stays empty when no branch draws a bubble;
     * drawTtlBubble leaves it untouched.
     */
    private RectF bounds = new RectF();
    /**
     * The small radial progress inside the bubble; it exists only between onBindView and
     * onUnbindView, which is why most progress callbacks return early when it is null.
     */
    private RadialProgress2 progressView2;
    /**
     * Built once in the constructor from the attachment duration; showError sets it to null.
     */
    private Layout durationLayout;
    /**
     * Starts as the formatted total size (initSizeText) and is replaced by the progress text on
     * every onProgress call.
     */
    private Layout sizeLayout;
    /**
     * Time left in the running preview, set by updateCountdown; null when no autoplay tick has
     * arrived or after the last one, in which case drawNormal shows durationLayout instead.
     */
    private Layout remainingLayout;
    /**
     * Countdown or countdown-plus-progress text for TTL messages, rebuilt by updateTtlText; null
     * means there is nothing to show, and both TTL drawing paths then skip their bubble.
     */
    private Layout ttlLayout;

    /**
     * Percentage text built together with sizeLayout, "0%" after initSizeText and the rounded
     * download percentage after each progress update.
     */
    private Layout percentLayout;

    /**
     * Order matters here: the icon, initial state and image receiver are set up first, the size
     * and duration layouts are built from the attachment, and ttlClockView is created last, so
     * code that runs earlier in this constructor must not assume the clock exists.
     */
    private ModelVideoView(@NonNull ViewBinder binder) {
        super(binder);
        if (Performance.isFlagEnabled(1)) {
            // Forwards each autoplay tick (elapsed amount and last-frame flag) to updateCountdown,
            // which rebuilds the remaining-time text.
            autoPlayListener = (after, last) -> updateCountdown(after, last);
        } else {
            autoPlayListener = null;
        }
        mutedIcon = getDrawable2(R.drawable.video_muted);
        // Only non-TTL messages get an initial state here: state 0x02 while transferring,
        // otherwise 0x00 when an attachment exists; TTL messages keep whatever state the
        // superclass gave them.
        if (binder.getTtl() <= 0) {
            if (isTransferring()) {
                updateWithState(0x02);
            } else if (getAttachment3() != null) {
                updateWithState(0x00);
            }
        }
        imageReceiver = new ImageReceiver();
        // The embedded thumbnail bytes serve as the placeholder until a file or stream location is
        // set by refresh, onBindView, onStop or startStream.
        if (getAttachment3() != null) {
            imageReceiver.setImage(null, ImageLocation.fromBytes(getAttachment3().getThumbnail(), true));
        }
        if (this.binder.hasImageSpoiler()) {
            imageReceiver.enableMediaSpoiler();
        }
        initSizeText();
        initDurationText();
        ttlClockView = new ChatTtlClockView();
    }

    @NonNull
    public static ModelVideoView create(@NonNull ViewBinder binder) {
        // The cast assumes the bound content carries a VideoAttachment; any other attachment type
        // throws ClassCastException before the view is built.
        VideoAttachment attachment = (VideoAttachment) binder.getContent().getAttachment();
        ModelVideoView view = new ModelVideoView(binder);
        int minWidth = BaseLayout.getDp150() + BaseLayout.getDp10() * 2;
        int minHeight = BaseLayout.getDp135() + BaseLayout.getDp4() + BaseLayout.getDp1();
        Size imageSize = UiMode.getImageSize(attachment.getWidth(), attachment.getHeight(), minWidth, minHeight,
                UiMode.layoutMode(binder).dpMax(binder.isForLink()));
        view.setSize(imageSize.getWidth(), imageSize.getHeight());
        return view;
    }

    @Override
    public void drawOverlays(Canvas canvas, int... radius) {
        if (getMessageCell() != null && getMessageCell().isPinchConsumed(binder)) {
            return;
        }
        imageReceiver.setImageSize(width(), height());
        imageReceiver.setRoundRadius(radius);
        // The image is inset by getDp1 on every side of the view's box.
        imageReceiver.setBounds(offsetX() + BaseLayout.getDp1(), offsetY() + BaseLayout.getDp1(), right() - BaseLayout.getDp1(), bottom() - BaseLayout.getDp1());
        imageReceiver.setRectangle(true);
        imageReceiver.draw(canvas);
        // Centres the getDp31-sized progress square: for example with width 340 and getDp31 62,
        // (340 - 62) >> 1 = 139, so the square starts 139 px right of offsetX.
        int x = offsetX() + ((width() - BaseLayout.getDp31()) >> 1);
        int y = offsetY() + ((height() - BaseLayout.getDp31()) >> 1);
        // Checking isFailedState here can itself change the image and icon, because that method
        // switches to the thumbnail or fallback image when it reports failure.
        if (progressView != null && !isFailedState()) {
            progressView.setProgressRect(x, y, x + BaseLayout.getDp31(), y + BaseLayout.getDp31());
            progressView.draw(canvas);
        }
        // The superclass overlays are drawn in view-local coordinates, so the canvas is translated
        // to the view's offset and restored right after.
        canvas.save();
        canvas.translate(offsetX(), offsetY());
        super.drawOverlays(canvas, radius);
        canvas.restore();
        // TTL messages get the countdown bubble at the view's top-left; all others get the
        // duration, size or progress bubble.
        if (binder.getTtl() > 0) {
            drawTtlBubble(canvas, offsetX(), offsetY(), width(), height());
        } else {
            drawSideBubble(canvas, x, y, width(), height());
        }
    }

    /**
     * 在图片上绘制状态气泡（时长、大小或进度）
     */
    private void drawNormal(Canvas canvas, int y) {
        // y is the top of the image area (view offset plus the renderer's top padding), so every
        // bubble here is placed getDp8 inside the image's top-left corner. The branch order
        // decides which bubble wins: openable or paused first, then completed or playing without
        // transfer, then transferring; when none matches, nothing is drawn and bounds stays empty.
        if (isFailedState()) {
            return;
        }
        ScalarView.resetPaint();
        ScalarView.getPaint().setColor(ChatThemeUtils.getUnsetColor());
        // TTL messages use the separate countdown pill, drawn relative to the image's top-left
        // corner.
        if (binder.getTtl() > 0) {
            canvas.save();
            canvas.translate(offsetX(), y);
            drawTtlOverlay(canvas);
            canvas.restore();
            return;
        }
        bounds.bottom = bounds.right = bounds.top = bounds.left = 0;
        int x = offsetX();
        int width, height;
        if (isOpenable() || isPaused()) {
            // Reserves a slot of getDp4 plus getDp12 for the muted icon only while no stream
            // listener is registered, the silent player is not playing this file, and the image
            // animation is running.
            int ttlWidth = downloadListener == null && !SilenceVideoPlayer.ins().isPlay(getFilePath()) &&
                    imageReceiver.isRunning() ? BaseLayout.getDp4() + BaseLayout.getDp12() : 0;
            // Bubble width is the text width, getDp6 of padding on both sides and the optional
            // icon slot; e.g. text 60, getDp6 12 and a 32 slot give 60 + 24 + 32 = 116.
            width = durationLayout.getWidth() + 2 * BaseLayout.getDp6() + ttlWidth;
            height = durationLayout.getHeight() + 2 * BaseLayout.getDp4();

            bounds.left = x + BaseLayout.getDp8();
            bounds.top = y + BaseLayout.getDp8();
            bounds.right = x + BaseLayout.getDp8() + width;
            bounds.bottom = y + BaseLayout.getDp8() + height;
            canvas.drawRoundRect(bounds, BaseLayout.getDp9(), BaseLayout.getDp9(), ScalarView.getPaint());
            canvas.save();
            canvas.translate(x + BaseLayout.getDp8() + BaseLayout.getDp6(), y + BaseLayout.getDp8() + BaseLayout.getDp4());
            // While the preview animates and updateCountdown has produced a remaining time, that
            // text replaces the total duration at the same position.
            if (imageReceiver.isRunning() && remainingLayout != null) {
                remainingLayout.draw(canvas);
            } else {
                durationLayout.draw(canvas);
            }
            if (ttlWidth > 0) {
                // The icon sits getDp4 after the duration text's width, measured from the text
                // origin.
                canvas.translate(durationLayout.getWidth() + BaseLayout.getDp4(), 0);
                mutedIcon.setBounds(0, 0, BaseLayout.getDp12(), BaseLayout.getDp12());
                mutedIcon.draw(canvas);
            }
            canvas.restore();
        } else if (isCompleted() || (isPlayingState() && !isTransferring())) {
            // The completed bubble is a fixed getDp35 high and holds a getDp24 progress circle
            // getDp14 inside the corner, followed by a column with the duration above the size.
            width = sizeLayout.getWidth() + BaseLayout.getDp6() * 2 + BaseLayout.getDp4() + BaseLayout.getDp24();
            height = BaseLayout.getDp35();

            bounds.left = x + BaseLayout.getDp8();
            bounds.top = y + BaseLayout.getDp8();
            bounds.right = x + BaseLayout.getDp8() + width;
            bounds.bottom = y + BaseLayout.getDp8() + height;
            canvas.drawRoundRect(bounds, BaseLayout.getDp9(), BaseLayout.getDp9(), ScalarView.getPaint());
            if (progressView2 != null) {
                progressView2.setProgressRect(x + BaseLayout.getDp14(), y + BaseLayout.getDp14(), x + BaseLayout.getDp14() + BaseLayout.getDp24(), y + BaseLayout.getDp14() + BaseLayout.getDp24());
                progressView2.draw(canvas);
            }

            canvas.save();
            // The text column starts getDp9 plus three getDp10 from the left, which clears the
            // circle placed at getDp14 with width getDp24.
            canvas.translate(x + (BaseLayout.getDp9() + BaseLayout.getDp10() * 3), y + (BaseLayout.getDp10() + BaseLayout.getDp1()));
            durationLayout.draw(canvas);
            canvas.translate(0, durationLayout.getHeight());
            sizeLayout.draw(canvas);
            canvas.restore();
        } else if (isTransferring()) {
            // While transferring, only sizeLayout is shown, which onProgress has replaced by the
            // progress text.
            width = sizeLayout.getWidth() + BaseLayout.getDp6() * 2;
            height = sizeLayout.getHeight() + BaseLayout.getDp4() * 2;

            bounds.left = x + BaseLayout.getDp8();
            bounds.top = y + BaseLayout.getDp8();
            bounds.right = x + BaseLayout.getDp8() + width;
            bounds.bottom = y + BaseLayout.getDp8() + height;
            canvas.drawRoundRect(bounds, BaseLayout.getDp9(), BaseLayout.getDp9(), ScalarView.getPaint());
            canvas.save();
            canvas.translate(x + BaseLayout.getDp8() + BaseLayout.getDp6(), y + BaseLayout.getDp8() + BaseLayout.getDp4());
            sizeLayout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * 绘制非TTL消息的状态气泡（时长、大小或进度）
     */
    private void drawSideBubble(Canvas canvas, int px, int py, int pwidth, int pheight) {
        // Draws in coordinates translated to the view's offset, so the rounded rectangles use
        // local getDp6 positions while bounds records the same boxes in absolute coordinates.
        if (isFailedState()) {
            return;
        }
        ScalarView.resetPaint();
        ScalarView.getPaint().setColor(ChatThemeUtils.getUnsetColor());
        if (progressView != null) {
            // The central progress circle's radius is set to getDp16 on every pass through here.
            progressView.setCircleRadius(BaseLayout.getDp16());
        }
        contentOverflow = false;
        bounds.bottom = bounds.right = bounds.top = bounds.left = 0;

        int width, height;
        canvas.save();
        canvas.translate(offsetX(), offsetY());
        if (isOpenable()) {
            width = durationLayout.getWidth() + 2 * BaseLayout.getDp6();
            height = durationLayout.getHeight() + 2 * BaseLayout.getDp4();
            bounds.left = offsetX() + BaseLayout.getDp6();
            bounds.top = offsetY() + BaseLayout.getDp6();
            bounds.right = bounds.left + width;
            bounds.bottom = bounds.top + height;
            canvas.drawRoundRect(BaseLayout.getDp6(), BaseLayout.getDp6(), BaseLayout.getDp6() + width, BaseLayout.getDp6() + height, BaseLayout.getDp9(), BaseLayout.getDp9(), ScalarView.getPaint());
            canvas.save();
            canvas.translate(BaseLayout.getDp6() + BaseLayout.getDp4(), BaseLayout.getDp6() + BaseLayout.getDp4());
            durationLayout.draw(canvas);
            canvas.restore();
        } else if (isCompleted()) {
            // Width is the size text plus getDp6 padding on both sides plus getDp16 for the small
            // progress circle; the bubble is drawn only when checkOverflow says it fits.
            width = sizeLayout.getWidth() + 2 * BaseLayout.getDp6() + BaseLayout.getDp16();
            if (checkOverflow(pwidth, width)) {
                height = BaseLayout.getDp12() + 2 * BaseLayout.getDp4();
                bounds.left = offsetX() + BaseLayout.getDp6();
                bounds.top = offsetY() + BaseLayout.getDp6();
                bounds.right = bounds.left + width;
                bounds.bottom = bounds.top + height;
                canvas.drawRoundRect(BaseLayout.getDp6(), BaseLayout.getDp6(), BaseLayout.getDp6() + width, BaseLayout.getDp6() + height, BaseLayout.getDp9(), BaseLayout.getDp9(), ScalarView.getPaint());
                canvas.save();
                // The text is shifted right by getDp16 only when the small circle exists to take
                // that space.
                canvas.translate(BaseLayout.getDp6() + BaseLayout.getDp4() + (progressView2 != null ? BaseLayout.getDp16() : 0), BaseLayout.getDp8() + BaseLayout.getDp2());
                sizeLayout.draw(canvas);
                canvas.restore();

                if (progressView2 != null) {
                    // Places the small circle at (getDp10, getDp8) in a getDp16 square, to the
                    // left of the text.
                    progressView2.setCircleRadius(BaseLayout.getDp10());
                    progressView2.setProgressRect(BaseLayout.getDp10(), BaseLayout.getDp8(), BaseLayout.getDp10() + BaseLayout.getDp16(), BaseLayout.getDp8() + BaseLayout.getDp16());
                    progressView2.draw(canvas);
                }
            }
        } else if (isPlayingState()) {
            // While the file is still transferring, only the size or progress text is shown, and
            // only if it fits the available width.
            if (isTransferring()) {
                width = sizeLayout.getWidth() + 2 * BaseLayout.getDp6();
                if (checkOverflow(pwidth, width)) {
                    height = sizeLayout.getHeight() + 2 * BaseLayout.getDp4();
                    canvas.drawRoundRect(BaseLayout.getDp6(), BaseLayout.getDp6(), BaseLayout.getDp6() + width, BaseLayout.getDp6() + height, BaseLayout.getDp9(), BaseLayout.getDp9(), ScalarView.getPaint());
                    canvas.save();
                    canvas.translate(BaseLayout.getDp6() + BaseLayout.getDp6(), BaseLayout.getDp6() + BaseLayout.getDp4());
                    sizeLayout.draw(canvas);
                    canvas.restore();
                }
            } else {
                // Once transfer has finished but playback state remains, the percentage text is
                // shown next to the small circle; this bubble is drawn without an overflow check.
                width = percentLayout.getWidth() + 2 * BaseLayout.getDp6() + BaseLayout.getDp16();
                height = BaseLayout.getDp12() + 2 * BaseLayout.getDp4();

                bounds.left = offsetX() + BaseLayout.getDp6();
                bounds.top = offsetY() + BaseLayout.getDp6();
                bounds.right = bounds.left + width;
                bounds.bottom = bounds.top + height;
                canvas.drawRoundRect(BaseLayout.getDp6(), BaseLayout.getDp6(), BaseLayout.getDp6() + width, BaseLayout.getDp6() + height, BaseLayout.getDp9(), BaseLayout.getDp9(), ScalarView.getPaint());
                canvas.save();
                canvas.translate(BaseLayout.getDp6() + BaseLayout.getDp4() + (progressView2 != null ? BaseLayout.getDp16() : 0), BaseLayout.getDp8() + BaseLayout.getDp2());
                percentLayout.draw(canvas);
                canvas.restore();

                if (progressView2 != null) {
                    progressView2.setCircleRadius(BaseLayout.getDp10());
                    progressView2.setProgressRect(BaseLayout.getDp10(), BaseLayout.getDp8(), BaseLayout.getDp10() + BaseLayout.getDp16(), BaseLayout.getDp8() + BaseLayout.getDp16());
                    progressView2.draw(canvas);
                }
            }
        }
        canvas.restore();
    }

    /**
     * 生成带TTL气泡的消息
     *
     * @param canvas  画布
     * @param px      x
     * @param py      y
     * @param pwidth  长度
     * @param pheight 高度
     */
    private void drawTtlBubble(Canvas canvas, int px, int py, int pwidth, int pheight) {
        if (isFailedState()) {
            return;
        }

        ScalarView.getPaint().reset();
        ScalarView.getPaint().setColor(ChatThemeUtils.getUnsetColor());
        if (progressView != null) {
            progressView.setCircleRadius(BaseLayout.getDp16());
        }
        contentOverflow = false;
        if (ttlLayout == null) {
            return;
        }
        canvas.save();
        canvas.translate(px, py);

        int width, height;
        if (isOpenable()) {
            width = ttlAreaWidth();
            height = ttlAreaHeight();
            canvas.drawRoundRect(BaseLayout.getDp6(), BaseLayout.getDp6(), BaseLayout.getDp6() + width, BaseLayout.getDp6() + height, BaseLayout.getDp9(), BaseLayout.getDp9(), ScalarView.getPaint());
            canvas.save();
            canvas.translate(BaseLayout.getDp6() + BaseLayout.getDp4(), BaseLayout.getDp6() + BaseLayout.getDp2());
            ttlClockView.drawAt(canvas, 0, 0);
            canvas.restore();
            canvas.save();
            // Centres the text vertically in the pill: with an area height of 40 and a text height
            // of 28, (40 - 28) / 2 = 6 is added to the top offset getDp6.
            canvas.translate(BaseLayout.getDp6() + BaseLayout.getDp6() + (ttlClockView != null ? ttlClockView.getWidth() : 0), BaseLayout.getDp6() + (ttlAreaHeight() - ttlLayout.getHeight()) / 2);
            ttlLayout.draw(canvas);
            canvas.restore();
        } else if (isCompleted()) {
            width = ttlAreaWidth();
            if (checkOverflow(pwidth, width)) {
                height = ttlAreaHeight();
                canvas.drawRoundRect(BaseLayout.getDp6(), BaseLayout.getDp6(), BaseLayout.getDp6() + width, BaseLayout.getDp6() + height, BaseLayout.getDp9(), BaseLayout.getDp9(), ScalarView.getPaint());
                canvas.save();
                canvas.translate(BaseLayout.getDp6() + BaseLayout.getDp4(), BaseLayout.getDp6() + BaseLayout.getDp2());
                ttlClockView.drawAt(canvas, 0, 0);
                canvas.restore();
                canvas.save();
                canvas.translate(BaseLayout.getDp6() + BaseLayout.getDp6() + (ttlClockView != null ? ttlClockView.getWidth() : 0), BaseLayout.getDp6() + BaseLayout.getDp2());
                ttlLayout.draw(canvas);
                canvas.restore();
            }
        } else if (isPlayingState()) {
            if (isTransferring()) {
                width = ttlAreaWidth();
                if (checkOverflow(pwidth, width)) {
                    height = ttlAreaHeight();
                    canvas.drawRoundRect(BaseLayout.getDp6(), BaseLayout.getDp6(), BaseLayout.getDp6() + width, BaseLayout.getDp6() + height, BaseLayout.getDp9(), BaseLayout.getDp9(), ScalarView.getPaint());
                    canvas.save();
                    // This branch draws text only, so the text starts at getDp12 with no clock
                    // width added.
                    canvas.translate(BaseLayout.getDp6() + BaseLayout.getDp6(), BaseLayout.getDp6() + (ttlAreaHeight() - ttlLayout.getHeight()) / 2);
                    ttlLayout.draw(canvas);
                    canvas.restore();
                }
            } else {
                width = ttlAreaWidth();
                height = ttlAreaHeight();
                canvas.drawRoundRect(BaseLayout.getDp6(), BaseLayout.getDp6(), BaseLayout.getDp6() + width, BaseLayout.getDp6() + height, BaseLayout.getDp9(), BaseLayout.getDp9(), ScalarView.getPaint());
                canvas.save();
                canvas.translate(BaseLayout.getDp6() + BaseLayout.getDp4(), BaseLayout.getDp6() + BaseLayout.getDp2());
                ttlClockView.drawAt(canvas, 0, 0);
                canvas.restore();
                canvas.save();
                canvas.translate(BaseLayout.getDp6() + BaseLayout.getDp6() + (ttlClockView != null ? ttlClockView.getWidth() : 0), BaseLayout.getDp6() + (ttlAreaHeight() - ttlLayout.getHeight()) / 2);
                ttlLayout.draw(canvas);
                canvas.restore();
            }
        }
        canvas.restore();
    }

    /**
     * 绘制TTL消息
     *
     * @param canvas 画布
     */
    private void drawTtlOverlay(Canvas canvas) {
        if (ttlLayout == null) {
            return;
        }
        canvas.save();
        canvas.translate(BaseLayout.getDp8(), BaseLayout.getDp8());
        canvas.drawRoundRect(0, 0, ttlAreaWidth(), ttlAreaHeight(), BaseAndroidUtilities.dp(16), BaseAndroidUtilities.dp(16), ScalarView.getPaint());
        canvas.restore();
        ttlClockView.drawAt(canvas, BaseLayout.getDp14(), BaseLayout.getDp8() + (ttlAreaHeight() - ttlClockView.getHeight()) / 2);
        canvas.save();
        // Subtraction binds tighter than the shift, so this is (area height - text height) >> 1,
        // e.g. (40 - 28) >> 1 = 6.
        canvas.translate(BaseLayout.getDp17() + ttlClockView.getWidth(), BaseLayout.getDp8() + (ttlAreaHeight() - ttlLayout.getHeight() >> 1));
        ttlLayout.draw(canvas);
        canvas.restore();
    }

    @NonNull
    public RectF getBounds() {
        return bounds;
    }

    /**
     * 当前是否正在动画加载中
     *
     * @return true正在加载中
     */
    public boolean isAnimationLoading() {
        // False when there is no receiver or no animation yet, so a view that has not started
        // streaming never reports loading.
        return imageReceiver != null
                && imageReceiver.getAnimation() != null
                && imageReceiver.getAnimation().isLoadingStream();
    }

    @NonNull
    @Override
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.InnerType.VIDEO;
    }

    @Override
    @NonNull
    protected MessageInnerView.InnerRenderer<ModelVideoView> getRenderer(@NonNull UiMode.LayoutMode mode) {
        if (UiMode.LayoutMode.NORMAL == mode) {
            return InternalMode.NORMAL;
        } else if (UiMode.LayoutMode.CARD == mode) {
            return InternalMode.CARD;
        } else {
            return InternalMode.SIMPLE;
        }
    }

    @Override
    public void refreshAttachmentState() {
        super.refreshAttachmentState();
        if (binder.getTtl() > 0 && ttlLayout == null) {
            updateTtlText(0.0f);
            if (getAttachment3() != null
                    && imageReceiver.getImageLocation() != null
                    && imageReceiver.getImageLocation().getImageType() != 3) {
                imageReceiver.setImage(null, ImageLocation.fromBytes(getAttachment3().getThumbnail(), true));
            }
        } else {
            attachmentController.setDuplicate(false);
        }
    }

    /**
     * Re-evaluates autoplay: when attached and canAutoPlay allows it, the animation is enabled
     * with the listener and the receiver is re-attached to the top view; otherwise any running
     * animation is stopped.
     */
    public void updateAutoPlay() {
        if (isAttachedToWindow2() && canAutoPlay(getTopView())) {
            imageReceiver.setAllowStartAnimation(true);
            imageReceiver.setAutoPlayListener(autoPlayListener);
            imageReceiver.onAttachedToWindow(getTopView());
        } else {
            imageReceiver.stopAnimation();
        }
    }

    /**
     * Grows the size to at least the same minimum box create() uses, then adds the renderer's top
     * and bottom padding to the height, and returns the resulting width and height.
     */
    protected Pair<Integer, Integer> measureContent(int topOffset, int bottomOffset) {
        setSize(Math.max(width(), BaseLayout.getDp150() + BaseLayout.getDp10() * 2),
                Math.max(height(), BaseLayout.getDp135() + BaseLayout.getDp4() + BaseLayout.getDp1()) + topOffset + bottomOffset);
        return Pair.create(width(), height());
    }

    /**
     * Seeks the current animation to the given time with a false flag; a no-op when no animation
     * is loaded.
     */
    public final void seekAnimation(long currentTime) {
        final AnimatedFileDrawable drawable = imageReceiver.getAnimation();
        if (drawable == null) {
            return;
        }
        drawable.seekTo(currentTime, false);
    }

    @Override
    protected void translateAttachment(boolean cacheFirst) {
        if (!isAttachedToWindow2()
                || getAttachment3() == null
                || binder.getTtl() > 0
                || !Performance.isFlagEnabled(1)
                || binder.isInMediaGroup()) {
            super.translateAttachment(cacheFirst);
            return;
        }
        if (downloadListener != null) {
            return;
        }
        // The play-while-download server calls back with an id, a file path and a length, which
        // startStream receives in that order.
        downloadListener = (id, path, length) -> startStream(id, path, length);
        PlayWhileDownServer.getInstance().registerCellVideoPlay(binder.getContent(), downloadListener);
    }

    @Override
    public float getAspectRatio() {
        return getAttachment3() != null ? getAttachment3().getWidth() * 1.0f / getAttachment3().getHeight() : 1.0f;
    }

    @Override
    protected boolean tryFastPath(boolean cacheFirst) {
        if (binder.getTtl() > 0) {
            return false;
        }
        @SuppressWarnings("unchecked")
        VideoAttachment attachment = (VideoAttachment) getAttachment3();
        if (attachment == null) {
            return false;
        }
        String thumbId = attachment.getThumbServerId();
        if (!TextUtils.isEmpty(thumbId)) {
            binder.downFile(thumbId, cacheFirst);
            return true;
        }
        return false;
    }

    @Override
    protected int getDefaultRadiusType() {
        return 2;
    }

    @Override
    public void showError(int errorType) {
        if (errorType <= 0x01) {
            return;
        }
        if (errorType == 0x02 || errorType == 0x0B) {
            ttlLayout = null;
            remainingLayout = null;
            durationLayout = null;
            sizeLayout = null;
            showFallbackImage();
        }
    }

    @Override
    public void refresh() {
        if (!TextUtils.isEmpty(getFilePath())
                && !binder.isInMediaGroup()
                && Performance.isFlagEnabled(1)) {
            imageReceiver.setAllowStartAnimation(canAutoPlay(getTopView()));
            imageReceiver.setAllowDecodeSingleFrame(true);
            imageReceiver.setAutoPlayListener(autoPlayListener);
            if (getTtl() <= 0 && getAttachment3() != null) {
                imageReceiver.setImage(ImageLocation.fromPath(getFilePath(), null, 0), ImageLocation.fromBytes(getAttachment3().getThumbnail(), true));
            }
        } else if (!TextUtils.isEmpty(getFilePath())) {
            imageReceiver.setAllowDecodeSingleFrame(true);
            if (getTtl() <= 0 && getAttachment3() != null) {
                imageReceiver.setImage(ImageLocation.fromPath(getFilePath(), 2), ImageLocation.fromBytes(getAttachment3().getThumbnail(), true));
            }
        } else if (!TextUtils.isEmpty(getFileKey())) {
            if (getTtl() <= 0 && getAttachment3() != null) {
                imageReceiver.setImage(ImageLocation.fromPath(getFileKey(), 2), ImageLocation.fromBytes(getAttachment3().getThumbnail(), true));
            }
        } else if (getTtl() > 0 && getAttachment3() != null) {
            imageReceiver.setImage(null, ImageLocation.fromBytes(getAttachment3().getThumbnail(), true));
        }
    }

    @Override
    protected int getStateForKey(@NonNull String code) {
        if ("1000".equals(code) && binder.getMsgStatus() == MsgStatusEnum.sending.getValue()) {
            return 3;
        }
        if ("0200".equals(code)) {
            return 4;
        }
        return super.getStateForKey(code);
    }

    @Override
    protected Class<VideoAttachment> getAttachmentClass() {
        return VideoAttachment.class;
    }

    @Override
    public void onAttachViews(@NonNull View container) {
        super.onAttachViews(container);
        if (progressView2 != null) {
            progressView2.setSecond(container);
        }
        imageReceiver.onAttachedToWindow(container);
    }

    @Override
    public void onBindView(@NonNull View topView) {
        super.onBindView(topView);

        progressView2 = new RadialProgress2(topView);
        progressView2.setColors(0, 0, Color.WHITE, Color.WHITE);
        progressView2.setCircleRadius(BaseLayout.getDp14());
        progressView2.setIcon(getTransferState(), false, false);
        progressView2.setProgressColor(Color.WHITE);
        progressView2.setPaintStrokeWidth(BaseLayout.getDp1());
        updateProgressIcon(0, false, true);

        imageReceiver.setAllowStartAnimation(canAutoPlay(topView));
        if (getTtl() <= 0) {
            // 本地有视频文件时加载，以缩略图占位
            if (imageReceiver.isAllowStartAnimation()) {
                if (AppFileUtils.pathExists(getFilePath())) {
                    imageReceiver.setImage(ImageLocation.fromPath(getFilePath(), 10), ImageLocation.fromBytes(getAttachment3().getThumbnail(), true));
                } else if (AppFileUtils.pathExists(getFileKey())) {
                    imageReceiver.setImage(ImageLocation.fromPath(getFileKey(), 2), ImageLocation.fromBytes(getAttachment3().getThumbnail(), true));
                }
                imageReceiver.setAutoPlayListener(autoPlayListener);
            } else {
                // Without autoplay, a local file is still shown as a single decoded frame instead
                // of only the thumbnail.
                if (AppFileUtils.pathExists(getFilePath())) {
                    imageReceiver.setAllowDecodeSingleFrame(true);
                    imageReceiver.setImage(ImageLocation.fromPath(getFilePath(), 10), ImageLocation.fromBytes(getAttachment3().getThumbnail(), true));
                } else if (AppFileUtils.pathExists(getFileKey())) {
                    imageReceiver.setImage(ImageLocation.fromPath(getFileKey(), 2), ImageLocation.fromBytes(getAttachment3().getThumbnail(), true));
                }
            }
        }
        imageReceiver.onAttachedToWindow(topView);
        ttlClockView.setHostView(topView);
        // Applying the binder's TTL here may start the per-second countdown and replaces the image
        // with the thumbnail when the TTL is positive.
        applyTtl(binder.getTtl(), binder.getTriggerTTLTime());

        if (binder.getContent().getExtendDataBean().duplicate) {
            attachmentController.setDuplicate(true);
        }
    }

    @Override
    public boolean isCachedPlaybackEnabled() {
        return super.isCachedPlaybackEnabled() &&
                ((binder.isGroup() ? SettingsManager.getInstance().isGroupPreviewEnabled() : SettingsManager.getInstance().isPrivatePreviewEnabled())
                        && getAttachment3() != null && getAttachment3().getSize() <= (SettingsManager.getInstance().getPreviewSizeLimitKb() * 1024));
    }

    @Override
    public void updateProgress(final int time, final long triggerTime) {
        Utilities.ui().post(() -> onTtlTick(time, triggerTime));
    }

    @Override
    public void onUnbindView(@NonNull View topView) {
        if (topView instanceof ChatMessageCell) {
            ((ChatMessageCell) topView).notifyItemSelected();
        }
        super.onUnbindView(topView);
        if (getAttachment3() != null) {
            PlayWhileDownServer.getInstance().cancelCellTask(getAttachment3().getServerId());
            downloadListener = null;
            streamCallback = null;
        }
        progressView2 = null;
        if (handler != null) {
            handler.removeCallbacks(this);
        }
        imageReceiver.onDetachedFromWindow(topView);
        ttlClockView.release();
        ttlLayout = null;
    }

    @Override
    protected boolean isPreviewEnabled() {
        // Preview needs both the superclass check and the group or private preview setting that
        // matches this chat.
        return super.isPreviewEnabled() && (binder.isGroup() ? SettingsManager.getInstance().isGroupPreviewEnabled() : SettingsManager.getInstance().isPrivatePreviewEnabled());
    }

    @Override
    public void onBlocked() {
        if (progressView2 != null) {
            progressView2.setIcon(14, false, false);
        }
    }

    @Override
    public void onDetachView(@NonNull View topView) {
        super.onDetachView(topView);
        imageReceiver.onDetachedFromWindow(topView);
        updateAutoPlay();
    }

    @Override
    public void onCancel() {
        if (progressView2 == null) {
            return;
        }
        if (isFailedState()) {
            if (progressView != null) {
                progressView.setIcon(4, false, false);
            }
            if (progressView2 != null) {
                progressView2.setIcon(4, false, false);
            }
            return;
        }
        final boolean needBubble = (isInMediaGroup() && contentOverflow) || binder.getTtl() > 0 || isTransferring();
        updateProgressIcon(needBubble ? 3 : 0, false, true);
        updateTtlText(0.0f);
        progressView2.setIcon(3, true, true);
        progressView2.setPressed(true, true);
    }

    /**
     * A tap on the status strip over a video that is not yet downloaded does what a tap on its
     * download overlay does: autoplay and playing stop, and the download is requested.
     */
    public void onStatusClick() {
        // Acts only when the transfer state is 2 and the error code is not 11. The autoplay and
        // playing flags are cleared before onCancel updates the icons, and
        // refreshTransferState(true) then starts the request.
        if (getTransferState() != 2 || attachmentController.getErrorCode() == 11) {
            return;
        }
        attachmentController.setAutoPlay(false);
        attachmentController.setPlaying(false);
        onCancel();
        refreshTransferState(true);
    }

    @Override
    public void onProgress(float progress) {
        if (progressView2 == null) {
            return;
        }
        if (progressView != null && progressView.getIcon() == 3) {
            progressView.setProgress(progress, true);
        }
        updateProgressText(progress);
        updateTtlText(progress);
        if (isPaused()) {
            return;
        }
        if (isPlayable()) {
            progressView2.setIcon(14, true, true);
        } else {
            progressView2.setIcon(3, true, true);
        }
        progressView2.setProgress(progress, true);
        progressView2.setPressed(true, true);
        progressView2.setDrawBackground(true);
    }

    @Override
    public void onStreamPlaying() {
        super.onStreamPlaying();
    }

    @Override
    public boolean isAltPlaybackEnabled() {
        return super.isAltPlaybackEnabled() &&
                ((binder.isGroup() ? SettingsManager.getInstance().isGroupAltPreviewEnabled() : SettingsManager.getInstance().isPrivateAltPreviewEnabled())
                        && getAttachment3() != null && getAttachment3().getSize() <= (SettingsManager.getInstance().getAltPreviewSizeLimitKb() * 1024));
    }

    @Override
    protected boolean isAltPreviewEnabled() {
        return super.isAltPreviewEnabled() && (binder.isGroup() ? SettingsManager.getInstance().isGroupAltPreviewEnabled() : SettingsManager.getInstance().isPrivateAltPreviewEnabled());
    }

    @Override
    boolean isTouchOnProgress(MotionEvent event) {
        return progressView != null && (progressView.getProgressRect().contains(event.getX(), event.getY()) || isTouchInside(event));
    }

    @Override
    public void run() {
        long remain = getRemainingTtlMillis();
        if (remain <= 0) {
            MessageTtlManager.getInstance(binder.getAccountId()).destroyNow(binder.getDialogId(), binder.getContent().getMsgServerId());
            ttlClockView.reset();
            ttlLayout = null;
            handler.removeCallbacks(this);
        } else {
            if (!ttlClockView.isRunning()) {
                ttlClockView.toggleRotation();
            }
            updateTtlText(0.0f);
            invalidateView();
            handler.postDelayed(this, remain >= 1000L ? 1000L : remain);
        }
    }

    @Override
    public boolean setPlaying(boolean play) {
        if (isFailedState()) {
            if (progressView != null) {
                progressView.setIcon(4, false, false);
            }
            if (progressView2 != null) {
                progressView2.setIcon(4, false, false);
            }
            return true;
        }
        updateTtlText(0.0f);
        final boolean needBubble = (isInMediaGroup() && contentOverflow) || binder.getTtl() > 0;
        updateProgressIcon(needBubble ? 2 : 0, false, true);
        if (progressView2 == null) {
            return false;
        }
        progressView2.setIcon(2, true, true);
        return super.setPlaying(false);
    }

    /**
     * Sets contentOverflow and returns true when a bubble of width full, plus getDp6 margins on
     * both sides, fits within width; e.g. width 200, full 150 and getDp6 12 give 174, which fits.
     */
    private boolean checkOverflow(int width, int full) {
        if (ChatMessageUtils.isMessageHighlighted(getTopView())) {
            width -= ChatThemeUtils.getPrimaryTextColor(position);
        }
        contentOverflow = full + 2 * BaseLayout.getDp6() > width;
        return !contentOverflow;
    }

    @Override
    public void onStop() {
        if (!TextUtils.isEmpty(((DefaultImplMessage) binder.getContent()).editingRelatedLocalId)) {
            Depot.clearMediaEditingInfo(binder.getAccountId(), binder.getDialogId(), binder.getUuid(), false);
        }
        initSizeText();
        updateTtlText(0.0f);
        updateProgressIcon(0, false, true);
        if (getTtl() > 0) {
            return;
        }
        if (!TextUtils.isEmpty(getFilePath()) && isAttachedToWindow2()) {
            if (!binder.isInMediaGroup() && Performance.isFlagEnabled(1)) {
                imageReceiver.setAllowStartAnimation(canAutoPlay(getTopView()));
                imageReceiver.setAutoPlayListener(autoPlayListener);
                // Halving with >> 1 decodes frames at half the view size, e.g. 340 by 280 becomes
                // 170 by 140.
                ImageLocation location = ImageLocation.fromPath(getFilePath(), null, 0).setWidth(width() >> 1).setHeight(height() >> 1);
                imageReceiver.setImage(location, ImageLocation.fromBytes(getAttachment3().getThumbnail(), true));
            }
        } else if (!TextUtils.isEmpty(getFilePath())) {
            imageReceiver.setImage(ImageLocation.fromPath(getFilePath(), 2), ImageLocation.fromBytes(getAttachment3().getThumbnail(), true));
        } else if (!TextUtils.isEmpty(getFileKey())) {
            imageReceiver.setImage(ImageLocation.fromPath(getFileKey(), 2), ImageLocation.fromBytes(getAttachment3().getThumbnail(), true));
        }
    }

    @Override
    boolean isFailedState() {
        if (super.isFailedState()) {
            return true;
        }
        if (binder.isSuccess()) {
            VideoAttachment attachment = (VideoAttachment) getAttachment3();
            if (attachment != null && TextUtils.isEmpty(attachment.getThumbServerId()) && TextUtils.isEmpty(attachment.getServerId())) {
                if (progressView != null) {
                    progressView.setIcon(4, false, false);
                }
                if (attachment.getThumbnail() != null) {
                    imageReceiver.setImage(null, ImageLocation.fromBytes(getAttachment3().getThumbnail(), true));
                } else {
                    showFallbackImage();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first call per bind sets the image: a stream callback keyed by the attachment's
     * server id, a location on absPath with that callback and the size cast to int, and frames
     * decoded at half the view size. Later calls only nudge the stream once onDownloadBack has
     * stored it.
     */
    private void startStream(String serverId, String absPath, long length) {
        if (getAttachment3() == null) {
            return;
        }
        if (streamCallback == null) {
            streamCallback = new FileStreamCallback(getAttachment3().getServerId());
            imageReceiver.setAllowStartAnimation(true);
            ImageLocation location = ImageLocation.fromPath(absPath, streamCallback, (int) getAttachment3().getSize())
                    .setWidth(width() >> 1).setHeight(height() >> 1);
            imageReceiver.setImage(location, ImageLocation.fromBytes(getAttachment3().getThumbnail(), true));
            imageReceiver.setAutoPlayListener(autoPlayListener);
        }
        if (streamCallback.stream != null) {
            streamCallback.stream.continueCheck();
        }
    }

    /**
     * The last tick drops the remaining-time text so drawNormal shows the full duration again.
     * Other ticks format duration minus elapsed, e.g. duration 65 and after 20 format 45, unless
     * the image is behind a spoiler.
     */
    private void updateCountdown(int after, boolean last) {
        if (last) {
            remainingLayout = null;
        } else if (getAttachment3() != null && !binder.hasImageSpoiler()) {
            String remaining = ChatImageUtils.formatMediaTime(getAttachment3().getDuration() - after, false);
            remainingLayout = MessageInnerView.newTextLayoutBuilder()
                    .setTextSize(BaseLayout.getSp10()).setText(remaining).setTextColor(Color.WHITE)
                    .setWidth(getLayoutMode().dpTextMax(binder.isForLink()), 2)
                    .build();
        }
    }

    private void onTtlTick(int time, long triggerTime) {
        applyTtl(time, triggerTime);
    }

    /**
     * Returns the bubble box in view-local coordinates at a getDp8 inset, using the same sizes as
     * drawNormal's branches. A null layout counts as zero width and height, so this can be called
     * before the text exists.
     */
    private Rect measureBubbleRect() {
        if (binder.getTtl() > 0) {
            int width = ttlAreaWidth();
            int height = ttlAreaHeight();
            return new Rect(0 + BaseLayout.getDp8(), 0 + BaseLayout.getDp8(), 0 + BaseLayout.getDp8() + width, BaseLayout.getDp8() + height);
        } else if (isOpenable()) {
            int ttlWidth = !SilenceVideoPlayer.ins().isPlay(getFilePath()) &&
                    imageReceiver.isRunning() ? BaseLayout.getDp4() + BaseLayout.getDp12() : 0;
            int width = (durationLayout != null ? durationLayout.getWidth() : 0) + 2 * BaseLayout.getDp6() + ttlWidth;
            int height = (durationLayout != null ? durationLayout.getHeight() : 0) + 2 * BaseLayout.getDp4();
            return new Rect(0 + BaseLayout.getDp8(), 0 + BaseLayout.getDp8(), 0 + BaseLayout.getDp8() + width, BaseLayout.getDp8() + height);
        } else {
            int width = (sizeLayout != null ? sizeLayout.getWidth() : 0) + 2 * BaseLayout.getDp6() + BaseLayout.getDp4() + BaseLayout.getDp24();
            int height = BaseLayout.getDp35();
            return new Rect(0 + BaseLayout.getDp8(), 0 + BaseLayout.getDp8(), 0 + BaseLayout.getDp8() + width, BaseLayout.getDp8() + height);
        }
    }

    /**
     * Height is the taller of the text and the clock plus getDp2 above and below; e.g. text 28,
     * clock 24 and getDp2 4 give 28 + 8 = 36.
     */
    private int ttlAreaHeight() {
        final int contentHeight = ttlLayout != null ? ttlLayout.getHeight() : 0;
        final int iconHeight = ttlClockView != null ? ttlClockView.getHeight() : 0;
        return Math.max(contentHeight, iconHeight) + 2 * BaseLayout.getDp2();
    }

    /**
     * Width is getDp6 padding, the clock plus a getDp2 gap, the text and getDp6 padding; e.g. 12 +
     * (24 + 4) + 80 + 12 = 132. Missing parts count as zero.
     */
    private int ttlAreaWidth() {
        int width = BaseLayout.getDp6() +
                0 +
                (ttlClockView != null ? ttlClockView.getWidth() + BaseLayout.getDp2() : 0) +
                (ttlLayout != null ? ttlLayout.getWidth() : 0) +
                BaseLayout.getDp6();
        return width;
    }

    /**
     * Converts the touch into bubble-local coordinates. Inside a media group the cell's content
     * offset replaces offsetX, and the instanceof check runs first, so getMessageCell is reached
     * only for a ChatMessageCell.
     */
    private boolean isTouchInside(MotionEvent event) {
        Rect innerBounds = measureBubbleRect();
        if (binder.getMediaGroupView() != null) {
            return getTopView() instanceof ChatMessageCell &&
                    innerBounds.contains((int) event.getX() - getContentOffsetX(getMessageCell()), (int) event.getY() - offsetY());
        } else {
            return innerBounds.contains((int) event.getX() - offsetX(), (int) event.getY() - offsetY());
        }
    }

    /**
     * Builds both layouts from one builder so they share style: sizeLayout gets the
     * transferred-of-total text, and percentLayout gets the rounded percentage, e.g. progress
     * 0.456 gives "46%". A missing attachment counts as size 0.
     */
    private void updateProgressText(float progress) {
        String progressText = ChatViewUtilities.formatProgress(progress, (getAttachment3() == null ? 0 : getAttachment3().getSize()));
        TextLayoutBuilder builder = MessageInnerView.newTextLayoutBuilder()
                .setTextSize(BaseLayout.getDp10()).setText(progressText).setTextColor(Color.WHITE)
                .setWidth(getLayoutMode().dpTextMax(binder.isForLink()), 2);
        sizeLayout = builder.build();
        builder.setText(String.format(Locale.getDefault(), "%.0f%%", progress * 100));
        percentLayout = builder.build();
    }

    /**
     * Dialog ids starting with "G-" are skipped entirely. The TTL and trigger time are written
     * back to the message only when they differ. A positive TTL that has already been triggered
     * restarts the tick chain at once, with removeCallbacks first so only one chain runs. An
     * untriggered one only builds its text. Both show just the thumbnail, while a TTL of zero or
     * less is only stored.
     */
    private void applyTtl(int time, long triggerTime) {
        if ((!TextUtils.isEmpty(binder.getDialogId()) && binder.getDialogId().startsWith("G-"))) {
            return;
        }
        DefaultImplMessage messageContent = (DefaultImplMessage) binder.getContent();
        if (messageContent.getTtl() != time) {
            messageContent.setTtl(time);
        }
        if (messageContent.getTriggerTTLTime() != triggerTime) {
            messageContent.setTriggerTTLTime(triggerTime);
        }
        if (time > 0) {
            if (triggerTime > 0) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
                handler.removeCallbacks(this);
                handler.post(this);
            } else {
                updateTtlText(0);
            }
            imageReceiver.setImage(null, ImageLocation.fromBytes(getAttachment3().getThumbnail(), true));
            invalidateView();
        }
    }

    /**
     * Clears the text first, so every early return leaves ttlLayout null and the TTL bubble
     * hidden. The remaining milliseconds are divided by 1000 and split into an amount and a unit,
     * and each "day" in the unit's text becomes "d". Openable videos show only that time; playing
     * ones add transfer progress or a percentage; completed ones add the file size.
     */
    private void updateTtlText(float progress) {
        ttlLayout = null;
        if (isExpired()) {
            return;
        }
        Pair2<Long, BaseTimeUnit> pair = ChatViewUtilities.getTimeAndUnit(getRemainingTtlMillis() / 1000);
        long time = pair.first;
        if (time <= 0) {
            return;
        }
        StringBuilder bob = new StringBuilder(16);
        if (isOpenable()) {
            bob.append(pair.first).append(pair.second.toString().replace("day", "d"));
        } else if (isPlayingState()) {
            long size = getAttachment3() != null ? getAttachment3().getSize() : 0;
            // readBytes is computed only to reject a negative product; a size of zero or less also
            // leaves no text.
            long readBytes = (long) (size * progress);
            if (size <= 0 || readBytes < 0) {
                return;
            }
            if (isTransferring()) {
                bob.append(String.format("%s", ChatViewUtilities.formatProgress(progress, size)));
            } else if (isInMediaGroup()) {
                bob.append(pair.first).append(pair.second.toString().replace("day", "d"))
                        .append(" | ").append(String.format(Locale.getDefault(), "%.0f%%", (progress * 100)));
            } else {
                bob.append(String.format("%s | %s", pair.first + pair.second.toString().replace("day", "d"),
                        ChatViewUtilities.formatProgress(progress, size)));
            }
        } else if (isCompleted()) {
            long size = getAttachment3() != null ? getAttachment3().getSize() : 0;
            if (isInMediaGroup()) {
                bob.append(pair.first).append(pair.second.toString().replace("day", "d")).append("\n").append(AppFileUtils.formatSizeWithUnit(size));
            } else {
                bob.append(String.format("%s | %s", pair.first + pair.second.toString().replace("day", "d"),
                        AppFileUtils.formatSizeWithUnit(size)));
            }
        }
        if (bob.length() > 0) {
            // Media groups use the smaller getSp10 text, every other case getSp12, so the pill's
            // size also changes with grouping.
            ttlLayout = new TextLayoutBuilder()
                    .setTextSize(isInMediaGroup() ? BaseLayout.getSp10() : BaseLayout.getSp12()).setIncludeFontPadding(false).setTextColor(Color.WHITE)
                    .setText(bob).setWidth(getLayoutMode().dpTextMax(binder.isForLink()), 2)
                    .build();
        }
    }

    /**
     * sizeLayout gets the formatted total size and percentLayout is reset to "0%" with the same
     * style, undoing any progress text from onProgress.
     */
    private void initSizeText() {
        String sizeText = ChatViewUtilities.formatFileSize((getAttachment3() == null ? 0 : getAttachment3().getSize()));
        TextLayoutBuilder builder = new TextLayoutBuilder()
                .setTextSize(BaseLayout.getDp10())
                .setText(sizeText)
                .setTextSpacingMultiplier(1.0f)
                .setTextSpacingExtra(0.5f)
                .setIncludeFontPadding(false).setTextColor(Color.WHITE)
                .setWidth(getLayoutMode().dpTextMax(binder.isForLink()), 2);
        sizeLayout = builder.build();
        builder.setText("0%");
        percentLayout = builder.build();
    }

    /**
     * A missing attachment formats a duration of 0.
     */
    private void initDurationText() {
        String duration = ChatImageUtils.formatMediaTime((getAttachment3() == null ? 0 : getAttachment3().getDuration()), false);
        durationLayout = MessageInnerView.newTextLayoutBuilder()
                .setTextSize(BaseLayout.getDp10()).setText(duration).setTextColor(Color.WHITE)
                .setWidth(getLayoutMode().dpTextMax(binder.isForLink()), 2)
                .build();
    }

    /**
     * Autoplay needs a cell attached under a View parent, a successfully sent message, no TTL,
     * flag 1 and no media group. A MessageCardView then always allows it, a ChatMessageCell only
     * while it is visible in the list, and any other view never does.
     */
    private boolean canAutoPlay(View cell) {
        if (cell == null
                || !binder.isSuccess()
                || binder.getTtl() > 0
                || !Performance.isFlagEnabled(1)
                || !(cell.getParent() instanceof View)
                || isInMediaGroup()) {
            return false;
        }
        if (cell instanceof MessageCardView) {
            return true;
        }
        if (cell instanceof ChatMessageCell) {
            return ((ChatMessageCell) cell).isVisibleInList();
        }
        return false;
    }

    /**
     * One renderer per layout mode. They differ in where the image is placed, when the central
     * progress is drawn and how much padding surrounds the image; all three leave the bubble to
     * drawNormal.
     */
    private enum InternalMode implements MessageInnerView.InnerRenderer<ModelVideoView> {

        NORMAL {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull final ModelVideoView innerView, @NonNull UiMode.LayoutMode mode) {
                if (innerView.getMessageCell() != null
                        && innerView.getMessageCell().isPinchConsumed(innerView.binder)) {
                    return;
                }
                final int topPadding = paddingTop(innerView, mode);
                // startX holds the view's vertical offset; adding the top padding gives y, the top
                // of the image area used for the progress and the bubble.
                final int startX = innerView.offsetY();
                final int y = startX + topPadding;
                innerView.imageReceiver.draw(canvas);
                final int x = innerView.offsetX() + ((innerView.width() - BaseLayout.getDp31()) >> 1);
                final int y2 = ((innerView.height() - BaseLayout.getDp31()) >> 1) + y;
                // NORMAL hides the central progress while the image animation is running, whereas
                // SIMPLE and CARD hide it as soon as an animation exists.
                if (!innerView.imageReceiver.isRunning()) {
                    if (innerView.progressView != null && !innerView.isFailedState()) {
                        innerView.progressView.setProgressRect(x, y2, x + BaseLayout.getDp31(), y2 + BaseLayout.getDp31());
                        innerView.progressView.draw(canvas);
                    }
                }
                innerView.drawNormal(canvas, y);
            }

            @Override
            public int layout(@NonNull final ModelVideoView innerView, @NonNull UiMode.LayoutMode mode, int y) {
                // Takes the back view's width as the maximum width and its x as the offset, insets
                // the image by getDp1, and flags the image as a rectangle only for TTL messages.
                // Returns the y below this view for the next inner view.
                innerView.updateMaxWidth(innerView.binder.getBackView().width());
                innerView.offset(innerView.binder.getBackView().offsetX(), y);
                innerView.imageReceiver.setRoundRadius(innerView.getRadii());
                innerView.imageReceiver.setBounds(innerView.offsetX() + BaseLayout.getDp1(),
                        y + BaseLayout.getDp1(),
                        innerView.right() - BaseLayout.getDp1(),
                        innerView.bottom() - BaseLayout.getDp1());
                innerView.imageReceiver.setImageSize(innerView.width(), innerView.height());
                innerView.imageReceiver.setRectangle(innerView.binder.getTtl() > 0);
                return y + innerView.height();
            }
        },
        SIMPLE {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull final ModelVideoView innerView, @NonNull UiMode.LayoutMode mode) {
                if (innerView.getMessageCell() != null
                        && innerView.getMessageCell().isPinchConsumed(innerView.binder)) {
                    return;
                }
                final int topPadding = paddingTop(innerView, mode);
                final int startX = innerView.offsetY();
                final int y = startX + topPadding;
                innerView.imageReceiver.draw(canvas);
                if (!innerView.imageReceiver.hasAnimation()) {
                    if (innerView.progressView != null && !innerView.isFailedState()) {
                        final int x = innerView.offsetX() + ((innerView.width() - BaseLayout.getDp31()) >> 1);
                        final int y2 = ((innerView.height() - BaseLayout.getDp31()) >> 1) + y;
                        innerView.progressView.setProgressRect(x, y2, x + BaseLayout.getDp31(), y2 + BaseLayout.getDp31());
                        innerView.progressView.draw(canvas);
                    }
                }
                innerView.drawNormal(canvas, y);
            }

            @Override
            public int layout(@NonNull final ModelVideoView innerView, @NonNull UiMode.LayoutMode mode, int y) {
                // The image top includes the renderer's top padding, and the corner radius is a
                // fixed getDp4 instead of the view's radii.
                innerView.offset(innerView.binder.getBackView().offsetX(), y);
                int imageTop = innerView.offsetY() + paddingTop(innerView, mode);
                innerView.imageReceiver.setBounds(innerView.offsetX() + BaseLayout.getDp1(), imageTop + BaseLayout.getDp1(),
                        innerView.right() - BaseLayout.getDp1(), innerView.bottom() - BaseLayout.getDp1());
                if (innerView.binder.getTtl() > 0) {
                    innerView.imageReceiver.setRectangle(true);
                }
                innerView.imageReceiver.setRoundRadius(BaseLayout.getDp4());
                return y + innerView.height();
            }
        },
        CARD {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull final ModelVideoView innerView, @NonNull UiMode.LayoutMode mode) {
                final int topPadding = paddingTop(innerView, mode);
                final int startX = innerView.offsetY();
                final int y = startX + topPadding;
                innerView.imageReceiver.draw(canvas);
                if (!innerView.imageReceiver.hasAnimation()) {
                    if (innerView.progressView != null && !innerView.isFailedState()) {
                        final int x = innerView.offsetX() + ((innerView.width() - BaseLayout.getDp31()) >> 1);
                        final int y2 = ((innerView.height() - BaseLayout.getDp31()) >> 1) + y;
                        innerView.progressView.setProgressRect(x, y2, x + BaseLayout.getDp31(), y2 + BaseLayout.getDp31());
                        innerView.progressView.draw(canvas);
                    }
                }
                innerView.drawNormal(canvas, y);
            }

            @Override
            public int layout(@NonNull final ModelVideoView innerView, @NonNull UiMode.LayoutMode mode, int y) {
                // Cards are inset a further getDp15 from the back view, and the image bottom stops
                // above the card's bottom padding.
                innerView.offset(innerView.binder.getBackView().offsetX() + BaseLayout.getDp15(), y);
                int imageTop = innerView.offsetY() + paddingTop(innerView, mode);
                innerView.imageReceiver.setBounds(innerView.offsetX() + BaseLayout.getDp1(), imageTop + BaseLayout.getDp1(),
                        innerView.right() - BaseLayout.getDp1(), innerView.bottom() - paddingBottom(innerView, mode) - BaseLayout.getDp1());
                if (innerView.binder.getTtl() > 0) {
                    innerView.imageReceiver.setRectangle(true);
                }
                innerView.imageReceiver.setRoundRadius(BaseLayout.getDp4());
                return y + innerView.height();
            }

            @Override
            public int paddingTop(@NonNull ModelVideoView view, @NonNull UiMode.LayoutMode mode) {
                // Cards use getDp10 above the first inner view and getDp8 above any other.
                return view.binder.isFirstInner(view) ? BaseLayout.getDp10() : BaseLayout.getDp8();
            }

            @Override
            public int paddingBottom(@NonNull ModelVideoView view, @NonNull UiMode.LayoutMode mode) {
                // Only the last inner view in a card reserves getDp12 below it.
                return view.binder.isLastInner(view) ? BaseLayout.getDp12() : 0;
            }
        };

        @Override
        public int paddingBottom(@NonNull ModelVideoView view, @NonNull UiMode.LayoutMode mode) {
            // Default used by NORMAL and SIMPLE: no bottom padding.
            return 0;
        }

        @Override
        public Pair<Integer, Integer> measure(@NonNull ModelVideoView view, @NonNull UiMode.LayoutMode mode) {
            // Passes the renderer's paddings to measureContent, so the padding is part of the
            // measured height.
            return view.measureContent(paddingTop(view, mode), paddingBottom(view, mode));
        }

        @Override
        public int paddingTop(@NonNull ModelVideoView view, @NonNull UiMode.LayoutMode mode) {
            // No top padding only for the first inner view when no avatar is shown; getDp4
            // otherwise.
            return view.binder.isFirstInner(view) && !view.binder.canShowAvatar() ? 0 : BaseLayout.getDp4();
        }
    }

    /**
     * Connects the animated drawable's stream to the play-while-download server. Byte ranges are
     * checked by server id, the stream is stored once reported, and block or play events stop or
     * start the outer view's transfer. Being an inner class, it calls those transfer methods on
     * the ModelVideoView that created it.
     */
    public class FileStreamCallback implements AnimatedFileDrawableStream.StreamCallBack {

        private final String fileId;
        /**
         * Null until onDownloadBack reports the stream; startStream checks for that before asking
         * it to continue.
         */
        AnimatedFileDrawableStream stream;

        public FileStreamCallback(@NonNull String fileId) {
            this.fileId = fileId;
        }

        @Override
        public boolean isFilePartValid(int offset, int size) {
            // Logs the file id, offset and size on every range check before asking the server.
            Utilities.d("isFilePartValid fileId: " + fileId + " \n" + offset + " " + size);
            return PlayWhileDownServer.getInstance().isFilePartValid(fileId, offset, size);
        }

        @Override
        public void onDownloadBack(@NonNull AnimatedFileDrawableStream stream) {
            this.stream = stream;
        }

        @Override
        public void onDownloadBlocked() {
            stopTransfer();
        }

        @Override
        public void onStreamPlaying() {
            startTransfer();
        }
    }
}
