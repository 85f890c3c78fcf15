/*
 * Draws a chat message row for a file attachment directly onto a Canvas. It puts an icon or
 * thumbnail square on the left, then a bold file name, and under the name either the formatted
 * size or an "updating" label, followed by a progress bar, a divider or a download icon. The
 * FileType chosen at creation decides how the square is drawn and how big it is. The InternalMode
 * chosen from the binder's current layout mode decides padding, measuring and text placement. The
 * Layout objects and the progress bar are shared mutable state: rebuildLayouts and onModeChanged
 * fill them, transfer callbacks replace them, and every draw path reads them.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.LogUtils;
import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chatwindow.controller.image.ImageLocation;
import com.im.chat.chatwindow.controller.image.ImageReceiver;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.common.util.ChatViewUtilities;
import com.im.setting.dataManager.SettingsManager;
import com.lorrotor.components.LineProgress;
import com.lorrotor.components.RadialProgress2;
import com.lorrotor.components.ScalarView;

/**
 * File message view that keeps one FileType renderer for its whole life. It also registers as an
 * emoji update listener while bound, and unregisters when unbound.
 */
public class ModelFileView extends AbstractFileModelView<FileAttachment> implements EmojiUpdateListener {
    /**
     * Set once from FileType.typeof. isImage, isVideo, isPdf, getContentSize and all draw paths
     * compare against this reference, so it must be assigned before anything calls getContentSize.
     */
    private final FileRenderer renderer;
    /**
     * Set by initInternal: an icon chosen from the extension for DEFAULT and PDF, a fixed drawable
     * for IMAGE, and -1 for VIDEO.
     */
    private int iconRes;
    /**
     * Stays null for VIDEO, and for DEFAULT when there is no attachment. The DEFAULT draw fills it
     * lazily, and isTouchOnProgress uses its bounds only when it is non-null.
     */
    protected Drawable placeholderDrawable;
    protected Layout titleLayout;
    protected Layout sizeLayout;
    /**
     * Null means no transfer progress is shown, and the draw paths then fall back to the divider
     * and download icon. Only ensureProgressBar creates it. showError, setPlaying and onStop drop
     * it back to null.
     */
    protected LineProgress progressBar;
    /**
     * Percentage label drawn to the right of the bar. It is rebuilt on every onProgress call and
     * cleared together with the bar on error codes 2 and 11.
     */
    protected Layout progressLayout;
    /**
     * Drawn instead of sizeLayout while isTransferring() is true and isOpenable() is false.
     */
    protected Layout updatingLayout;
    /**
     * A field initializer runs after super(binder) returns and before the rest of the constructor
     * body, so the constructor can tint this drawable straight away.
     */
    private Drawable downloadIcon = getDrawable2(R.drawable.attach_down);

    /**
     * The order of steps matters. renderer must be assigned before rebuildLayouts, because
     * getContentSize reads it through isLargeType. initInternal must also run first, so the image
     * receiver and placeholder exist before any draw.
     */
    private ModelFileView(@NonNull ViewBinder binder, @NonNull FileRenderer renderer) {
        super(binder);
        downloadIcon = ChatViewUtilities.tintDrawable(downloadIcon, ChatThemeUtils.getPromptColor(binder.isDirectLeft()));
        this.renderer = renderer;
        // Fills imageReceiver, placeholderDrawable and iconRes for the chosen file kind.
        renderer.initInternal(this);
        // Builds the title, size and updating layouts. measure and the draw paths dereference
        // these layouts without null checks.
        rebuildLayouts();

    }

    /**
     * Rebuilds the percentage label from a progress value. The layout is immutable, so each
     * progress step allocates a new one.
     */
    private void buildProgressLayout(float progress) {
        progressLayout = new TextLayoutBuilder().setTextSize(BaseLayout.getDp12()).setTextColor(ChatThemeUtils.getPromptColor(binder.isDirectLeft())).setText(ChatViewUtilities.formatPercent(progress)).setIncludeFontPadding(false).setWidth(BaseLayout.getDp54(), 2).build();
    }

    /**
     * Creates the bar at most once. Its colours are fixed at creation time, using the position and
     * direction in effect then, and later theme changes do not recolour an existing bar.
     */
    private void ensureProgressBar() {
        if (progressBar == null) {
            progressBar = new LineProgress();
            progressBar.setSize(BaseLayout.getDp31(), BaseLayout.getDp4());
            progressBar.setColors(ChatThemeUtils.getLineColor(), ChatThemeUtils.getAdaptiveColor(position, binder.isDirectLeft()));
        }
    }

    /**
     * Does nothing. The bar in this view advances only through onProgress.
     */
    @Override
    public void updateProgress(int progress, long serialNo) {

    }

    /**
     * Returning false keeps file attachments from downloading without the user acting.
     */
    @Override
    protected boolean isAutoDownloadEnabled() {
        return false;
    }

    /**
     * Picks the FileType from the binder's attachment before construction. The renderer is final,
     * so a message cannot change kind after creation.
     */
    @NonNull
    public static ModelFileView create(@NonNull ViewBinder binder) {
        return new ModelFileView(binder, FileType.typeof(binder));
    }

    /**
     * Width is the content square, two getDp12() margins, a getDp8() gap and the title width. For
     * example, with content 42, margins 12, gap 8 and a title 150 wide, the width is 42 + 24 + 8 +
     * 150 = 224. Height is the square plus the renderer's vertical padding.
     */
    private void updateSize(@NonNull UiMode.LayoutMode mode, int paddingTop, int paddingBottom) {
        int s = getContentSize();
        int width = s + BaseLayout.getDp12() * 2 + BaseLayout.getDp8() + (titleLayout != null ? titleLayout.getWidth() : 0);
        int height = s + paddingTop + paddingBottom;

        // Never narrower than the mode's dpMax for this link state, so short names still fill the
        // minimum bubble width.
        width = Math.max(mode.dpMax(binder.isForLink()), width);
        setSize(width, height);
    }

    /**
     * Returns early when there is no attachment and leaves every layout as it was. The draw paths
     * need titleLayout to be non-null.
     */
    public void rebuildLayouts() {
        if (this.getAttachment3() == null) {
            return;
        }
        // An empty or null display name shows the literal fallback text. Otherwise the name is
        // copied into a SpannableStringBuilder so emoji replacement can add spans.
        CharSequence displayName = TextUtils.isEmpty(this.getAttachment3().getDisplayName()) ? "unknown_file_name" : new SpannableStringBuilder(this.getAttachment3().getDisplayName());
        // Reserves extra room for the pin mark only when this view is the binder's topmost inner
        // view and the message is pinned.
        boolean showPin = binder.isTopmost(this) && binder.isPin();
        UiMode.LayoutMode mode = UiMode.layoutMode(binder);

        // The shared ScalarView paint is reset first, so no colour or stroke left by another draw
        // affects the text measurement.
        ScalarView.resetPaint();
        ScalarView.getPaint().setTextSize(BaseLayout.getDp16());
        // Cuts the middle of the name to fit the text budget. The budget is dpTextMax given the
        // getDp8() gap, the content square and the optional getDp12() pin room. Large types
        // multiply it by 1.8, so the name can run past one line of the narrower layout before it
        // is cut.
        displayName = TextUtils.ellipsize(EmojiUtils2.replaceEmoji(displayName, ScalarView.getPaint(), false, false), ScalarView.getPaint(), mode.dpTextMax(binder.isForLink(), BaseLayout.getDp8() + getContentSize() + (showPin ? BaseLayout.getDp12() : 0)) * (isLargeType() ? 1.8f : 1.0f), TextUtils.TruncateAt.MIDDLE);

        // The layout width uses the unscaled budget, so a long ellipsized name wraps, and no line
        // limit is set here.
        titleLayout = MessageInnerView.newTextLayoutBuilder().setTextSize(BaseLayout.getDp16()).setTextColor(getColor2(R.color.title_font_main)).setText(displayName).setWidth(mode.dpTextMax(binder.isForLink(), BaseLayout.getDp8() + getContentSize() + (showPin ? BaseLayout.getDp12() : 0)), 2).build();
        // The size text comes from the attachment's byte count. If the formatted text is empty,
        // sizeLayout keeps its previous value, which may still be null. The InternalMode draws
        // then log and stop after the icon.
        String text = AppFileUtils.formatSizeWithUnit(this.getAttachment3().getSize());
        if (!TextUtils.isEmpty(text)) {
            sizeLayout = MessageInnerView.newTextLayoutBuilder().setTextSize(BaseLayout.getDp12()).setTextColor(ChatThemeUtils.getPromptColor(binder.isDirectLeft())).setText(text).setSingleLine(true).setWidth(BaseLayout.getDp84(), 2).build();
        }
        // Coloured by the conversation position, unlike the size label, which uses the prompt
        // colour for the message direction.
        updatingLayout = MessageInnerView.newTextLayoutBuilder().setTextSize(BaseLayout.getDp12()).setTextColor(ChatThemeUtils.getConversationColor(position)).setText("updating").setSingleLine(true).setWidth(BaseLayout.getDp54(), 2).build();
        // Relayout is requested only while attached. Before attach, the first measure picks up the
        // new layouts.
        if (isAttachedToWindow2()) {
            requestRelayout();
        }
    }

    /**
     * Uses size 15 text and caps the title at two lines with middle ellipsis. It always requests
     * relayout, whether or not the view is attached.
     */
    @Override
    public void onModeChanged(@NonNull UiMode.LayoutMode mode) {
        if (this.getAttachment3() == null) {
            return;
        }
        CharSequence displayName = TextUtils.isEmpty(this.getAttachment3().getDisplayName()) ? "unknown_file_name" : new SpannableStringBuilder(this.getAttachment3().getDisplayName());
        // Unlike rebuildLayouts, this path reserves pin space only for non-large types. It
        // rebuilds only titleLayout, so sizeLayout and updatingLayout keep their previous values.
        ScalarView.resetPaint();
        ScalarView.getPaint().setTextSize(BaseLayout.getDp15());
        displayName = TextUtils.ellipsize(EmojiUtils2.replaceEmoji(displayName, ScalarView.getPaint(), false, true), ScalarView.getPaint(), mode.dpTextMax(binder.isForLink(), BaseLayout.getDp8() + getContentSize() + (binder.isTopmost(this) && binder.isPin() && !isLargeType() ? BaseLayout.getDp12() : 0)) * (isLargeType() ? 1.8f : 1.0f), TextUtils.TruncateAt.MIDDLE);
        titleLayout = MessageInnerView.newTextLayoutBuilder().setTextSize(BaseLayout.getDp15()).setTextColor(getColor2(R.color.title_font_main)).setText(displayName).setMaxLines(2).setEllipsize(TextUtils.TruncateAt.MIDDLE).setWidth(mode.dpTextMax(binder.isForLink(), BaseLayout.getDp8() + getContentSize() + (binder.isTopmost(this) && binder.isPin() && !isLargeType() ? BaseLayout.getDp12() : 0)), 2).build();
        requestRelayout();
    }

    @Override
    public Layout getTextLayout() {
        return titleLayout;
    }

    @NonNull
    @Override
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.InnerType.FILE;
    }

    /**
     * LayoutMode NORMAL and CARD get their own renderer. Every other mode falls through to SIMPLE.
     */
    @Override
    @NonNull
    protected MessageInnerView.InnerRenderer<ModelFileView> getRenderer(@NonNull UiMode.LayoutMode mode) {
        if (UiMode.LayoutMode.NORMAL == mode) {
            return InternalMode.NORMAL;
        } else if (UiMode.LayoutMode.CARD == mode) {
            return InternalMode.CARD;
        }
        return InternalMode.SIMPLE;
    }


    /**
     * Reloads the full image from the local file path, with the attachment's thumbnail bytes
     * passed as the second location. DEFAULT files load nothing here.
     */
    @Override
    public void refresh() {
        if (this.getAttachment3() == null) {
            return;
        }
        ImageLocation location = ImageLocation.fromBytes(this.getAttachment3().getThumbnail(), false);
        if (isVideo() || isImage()) {
            imageReceiver.setImage(ImageLocation.fromPath(getFilePath(), 2), location);
        } else if (this.renderer == FileType.PDF && AppFileUtils.pathExists(getFilePath())) {
            // A PDF is loaded only when its local file exists. Otherwise the receiver keeps the
            // thumbnail set during initInternal.
            imageReceiver.setImage(ImageLocation.fromPath(getFilePath(), 4), location);
        }
    }

    /**
     * Mirrors onBindView. It unregisters the emoji listener and detaches the image receiver, which
     * DEFAULT files do not have.
     */
    @Override
    public void onUnbindView(@NonNull View view) {
        super.onUnbindView(view);
        EmojiUtils2.removeListener(this);
        if (imageReceiver != null) imageReceiver.onDetachedFromWindow(view);
    }

    /**
     * Registers for emoji updates and attaches the image receiver only while a View is bound.
     */
    @Override
    public void onBindView(@NonNull View view) {
        super.onBindView(view);
        EmojiUtils2.addListener(this);
        if (imageReceiver != null) imageReceiver.onAttachedToWindow(view);
        // The duplicate flag is only ever set to true here. Nothing in this method clears it on a
        // later bind.
        if (binder.getContent().getExtendDataBean().duplicate) {
            attachmentController.setDuplicate(true);
        }
    }

    /**
     * Overlay pass that redraws the whole row and then lets the superclass draw its overlays. It
     * uses the drawOverlays padding rules rather than the InternalMode ones.
     */
    @Override
    public void drawOverlays(Canvas canvas, int... offset) {
        UiMode.LayoutMode mode = UiMode.layoutMode(binder);

        // In NORMAL mode, a non-link message gets a getDp8() left inset and no extra top padding.
        // Every other mode gets a getDp4() extra top padding and no left inset.
        int p0 = 0, p8 = 0;
        if (mode == UiMode.LayoutMode.NORMAL) {
            if (!binder.isForLink()) {
                p0 = BaseLayout.getDp8();
                p8 = 0;
            }
        } else {
            p8 = BaseLayout.getDp4();
        }

        // The renderer's own top padding is added to the extra top offset, so the square and the
        // text line up with the InternalMode layout.
        int paddingTop = p8 + getRenderer(mode).paddingTop(this, mode);
        renderer.draw(canvas, this, p0, paddingTop);

        canvas.save();
        // Centres the two text lines in the content square. For example, (42 − 20 − 14) >> 1 = 4.
        // If the text is taller than the square the result is negative, and the arithmetic shift
        // rounds it down, so (−3) >> 1 = −2.
        int txtOverflow = (getContentSize() - titleLayout.getHeight() - sizeLayout.getHeight()) >> 1;
        canvas.translate(offsetX() + getContentSize() + BaseLayout.getDp8() + p0, offsetY() + paddingTop + txtOverflow);
        // Sets fake bold on the layout's own paint, so the setting stays for every later draw of
        // this titleLayout.
        titleLayout.getPaint().setFakeBoldText(true);
        titleLayout.draw(canvas);

        canvas.translate(0, titleLayout.getHeight());
        // The canvas is moved past whichever label was drawn, plus a getDp8() gap, and down
        // getDp2(), so the divider and progress start right after it.
        if (isTransferring() && !isOpenable()) {
            updatingLayout.draw(canvas);
            canvas.translate(updatingLayout.getWidth() + BaseLayout.getDp8(), BaseLayout.getDp2());
        } else {
            sizeLayout.draw(canvas);
            canvas.translate(sizeLayout.getWidth() + BaseLayout.getDp8(), BaseLayout.getDp2());
        }

        // A short vertical divider is drawn only when the transfer is complete and no bar is
        // showing. The canvas then moves getDp8() right for the download icon.
        ScalarView.resetPaint();
        if (progressBar == null && isCompleted()) {
            ScalarView.getPaint().setColor(ChatThemeUtils.getPromptColor(binder.isDirectLeft()));
            canvas.drawLine(0, 0, 0, BaseLayout.getDp2() + BaseLayout.getDp8(), ScalarView.getPaint());
            canvas.translate(BaseLayout.getDp8(), 0);
        }
        // The bar branch moves down getDp4() before drawing the bar and up by getDp6() before the
        // label. For an edited message the bar is skipped and the label moves up only getDp2().
        if (progressBar != null) {
            ScalarView.getPaint().setStrokeWidth(BaseLayout.getDp1());
            boolean edited = binder.isEdited();
            ScalarView.getPaint().setColor(ChatThemeUtils.getPromptColor(binder.isDirectLeft()));
            canvas.drawLine(0, 0, 0, BaseLayout.getDp2() + BaseLayout.getDp8() + BaseLayout.getDp1(), ScalarView.getPaint());

            if (!edited) {
                canvas.translate(BaseLayout.getDp4(), BaseLayout.getDp4());
                progressBar.draw(canvas);
                canvas.translate(progressBar.getWidth(), 0);
            }
            if (progressLayout != null) {
                canvas.translate(BaseLayout.getDp4(), -(edited ? BaseLayout.getDp2() : BaseLayout.getDp6()));
                progressLayout.draw(canvas);
            }
        } else if (isCompleted()) {
            downloadIcon.setBounds(0, 0, BaseLayout.getDp12(), BaseLayout.getDp12());
            downloadIcon.draw(canvas);
        }

        // Restores the text translation, then translates to the view's offset so the superclass
        // overlays draw in view-local coordinates.
        canvas.restore();
        canvas.save();
        canvas.translate(offsetX(), offsetY());
        super.drawOverlays(canvas, offset);
        canvas.restore();
    }

    /**
     * Needs a top view. In NORMAL mode it first paints a rounded background in the screenshot
     * colour behind the row before drawing the overlays.
     */
    @Override
    public void redrawOverlay(Canvas canvas) {
        if (getTopView() == null) {
            return;
        }
        if (UiMode.layoutMode(binder) == UiMode.LayoutMode.NORMAL) {
            ScalarView.resetPaint();
            ScalarView.getPaint().setColor(binder.getBackView().getScreenshotBackgroundColor());

            ModelTextView mView = binder.getInnerView(ModelTextView.class);
            // The background covers this view plus any ModelTextView in the same binder, so a
            // caption below the file is included. With no caption, only this view's height is
            // covered.
            int mHeight = height() + (mView == null ? 0 : mView.height());
            canvas.drawRoundRect(offsetX(), offsetY(), offsetX() + width(), offsetY() + mHeight, BaseLayout.getDp12(), BaseLayout.getDp12(), ScalarView.getPaint());
        }
        drawOverlays(canvas);
    }

    /**
     * Zero means no aspect ratio constraint is applied to file rows.
     */
    @Override
    public float getAspectRatio() {
        return 0f;
    }

    /**
     * The check box sits near the bottom-right of the content square. For example, with content 42
     * and the default theme the offset is (42 − 12, 42 − 9) = (30, 33), and with a custom theme it
     * is (35, 33).
     */
    @NonNull
    @Override
    public Pair<Integer, Integer> getCheckBoxOffset() {
        int offset = ChatThemeUtils.isCustomTheme(binder.getAccountId()) ? BaseLayout.getDp7() : BaseLayout.getDp12();
        return Pair.create(getContentSize() - offset, getContentSize() - BaseLayout.getDp9());
    }

    /**
     * Only videos get a RadialProgress2 created here. Every other kind takes the superclass
     * progress view.
     */
    @Override
    public void bindProgressView(@NonNull View container) {
        if (!isVideo()) {
            super.bindProgressView(container);
            return;
        }
        progressView = new RadialProgress2(container);
        progressView.setColors(ChatThemeUtils.getUnsetColor(), ChatThemeUtils.getUnsetColor(), -1, -1);
        // A radius of getDp18() gives a 36 wide circle, which matches the getDp36() progress rect
        // the VIDEO renderer sets.
        progressView.setCircleRadius(BaseLayout.getDp18());
        updateProgressIcon(0, false, false);
        progressView.setDrawBackground(true);
    }

    /**
     * Codes 0 and 1, and anything lower, are ignored. Codes 2 and 11 drop the bar and label, so
     * the next draw falls back to the size label and divider. Other codes change nothing here.
     */
    @Override
    public void showError(int errorCode) {
        if (errorCode <= 1) {
            return;
        }

        if (errorCode == 2 || errorCode == 11) {
            progressLayout = null;
            progressBar = null;
        }
    }

    /**
     * Of the methods in this file, only cancelling creates the progress bar. The zero-percent
     * label is built only when sizeLayout is null, and otherwise any existing label is kept.
     */
    @Override
    public void onCancel() {
        ensureProgressBar();
        if (sizeLayout == null) {
            buildProgressLayout(0);
        }
        invalidateView();
    }

    /**
     * Image, video and PDF kinds always own an imageReceiver from initInternal, so its bounds from
     * the last draw are the hit area. For other kinds the placeholder bounds are used, and if
     * there is no placeholder the touch never counts.
     */
    @Override
    boolean isTouchOnProgress(MotionEvent event) {
        Rect rect = null;
        if (isVideo() || isImage() || this.renderer == FileType.PDF) {
            rect = imageReceiver.getBounds();
        } else if (this.placeholderDrawable != null) {
            rect = placeholderDrawable.getBounds();
        }
        return rect != null && rect.contains((int) event.getX(), (int) event.getY());
    }

    /**
     * Ignored until ensureProgressBar has created a bar. Each call updates the bar and rebuilds
     * the percent label.
     */
    @Override
    public void onProgress(float progress) {
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(progress);
        buildProgressLayout(progress);
        invalidateView();
    }

    /**
     * When the superclass accepts the playing state, the bar is kept. Otherwise the bar is dropped
     * and the row redrawn.
     */
    @Override
    public boolean setPlaying(boolean playing) {
        if (super.setPlaying(playing)) return true;
        progressBar = null;
        invalidateView();
        return false;
    }

    /**
     * Restores the full-size image the same way refresh does, but also resets the video progress
     * icon. It then removes the bar even when there is no image to reload.
     */
    @Override
    public void onStop() {
        if (this.getAttachment3() == null) {
            return;
        }
        ImageLocation location = ImageLocation.fromBytes(this.getAttachment3().getThumbnail(), false);
        if (isVideo()) {
            imageReceiver.setImage(ImageLocation.fromPath(getFilePath(), 2), location);
            if (progressView != null) {
                progressView.setIcon(0, true, true);
            }
        } else if (isImage()) {
            imageReceiver.setImage(ImageLocation.fromPath(getFilePath(), 2), location);
        } else if (FileType.PDF == renderer && AppFileUtils.pathExists(getFilePath())) {
            imageReceiver.setImage(ImageLocation.fromPath(getFilePath(), 4), location);
        }
        progressBar = null;
        invalidateView();
    }

    /**
     * Allowed only when the superclass allows it, the per-session-type setting is on, and the
     * attachment size is at most the limit setting times 1024. For example, a setting of 10 admits
     * sizes up to 10240.
     */
    @Override
    public boolean isCachedPlaybackEnabled() {
        if (!super.isCachedPlaybackEnabled()) return false;
        int maxSize = SettingsManager.getInstance().getCachedPlaybackLimit() * 1024;
        // Team sessions read the team setting, and every other session type reads the p2p setting.
        boolean isGroup3 = binder.getSessionTypeEnum() == SessionTypeEnum.Team.getValue() ? SettingsManager.getInstance().isCachedPlaybackInTeam() : SettingsManager.getInstance().isCachedPlaybackInP2p();
        return isGroup3 && this.getAttachment3() != null && this.getAttachment3().getSize() <= maxSize;
    }

    /**
     * Same rule as isCachedPlaybackEnabled, but it reads the alternate playback limit and
     * switches.
     */
    @Override
    public boolean isAltPlaybackEnabled() {
        if (!super.isAltPlaybackEnabled()) return false;
        int maxSize = SettingsManager.getInstance().getAltPlaybackLimit() * 1024;
        boolean isGroup2 = binder.getSessionTypeEnum() == SessionTypeEnum.Team.getValue() ? SettingsManager.getInstance().isAltPlaybackInTeam() : SettingsManager.getInstance().isAltPlaybackInP2p();

        return isGroup2 && this.getAttachment3() != null && this.getAttachment3().getSize() <= maxSize;
    }

    /**
     * 72 for image, video and PDF, and 42 for every other file. The value drives row size, text
     * budget, text offset and check box position.
     */
    public int getContentSize() {

        return isLargeType() ? BaseLayout.getDp72() : BaseLayout.getDp42();
    }

    @Override
    protected Class<FileAttachment> getAttachmentClass() {
        return FileAttachment.class;
    }

    /**
     * Only invalidates. The layouts are not rebuilt, so the title text built earlier is redrawn as
     * it is.
     */
    @Override
    public void onUpdate2() {
        invalidateView();
    }

    /**
     * True for the three kinds that show a picture instead of a file icon.
     */
    public boolean isLargeType() {
        return isImage() || isVideo() || isPdf();
    }

    public boolean isImage() {
        return this.renderer == FileType.IMAGE;
    }

    public boolean isPdf() {
        return this.renderer == FileType.PDF;
    }

    public boolean isVideo() {
        return this.renderer == FileType.VIDEO;
    }

    /**
     * Per-file-kind strategy: initInternal prepares image and icon state once from the
     * constructor, and draw paints the left square at the given padding.
     */
    private interface FileRenderer {

        void draw(@NonNull Canvas canvas, @NonNull ModelFileView view, int paddingLeft, int paddingTop);

        void initInternal(@NonNull ModelFileView view);
    }

    /**
     * Per-layout-mode strategy. Every constant shares the same measure and layout, and differs in
     * padding and in how the text and progress line are drawn.
     */
    private enum InternalMode implements MessageInnerView.InnerRenderer<ModelFileView> {
        NORMAL {
            // Links outside a media group get no top padding. Inside a media group the padding is
            // always getDp4(). Otherwise the topmost view gets getDp6() and the others get
            // getDp4().
            @Override
            public int paddingTop(@NonNull ModelFileView view, @NonNull UiMode.LayoutMode mode) {
                if (!view.binder.isForLink() || view.binder.isInMediaGroup()) {
                    if (view.binder.isInMediaGroup()) {
                        return BaseLayout.getDp4();
                    }
                    return view.binder.isTopmost(view) ? BaseLayout.getDp6() : BaseLayout.getDp4();
                }
                return 0;
            }

            @Override
            public int paddingBottom(@NonNull ModelFileView view, @NonNull UiMode.LayoutMode mode) {
                // In a media group, the last item without a discuss view gets getDp8() and the
                // rest get getDp4(). Outside one, only the binder's last inner view gets getDp6().
                if (!view.binder.isForLink() || view.binder.isInMediaGroup()) {
                    if (view.binder.isInMediaGroup()) {
                        return view.binder.isLastInMedia() && view.binder.getDiscussView() == null ? BaseLayout.getDp8() : BaseLayout.getDp4();
                    }
                    return view.binder.lastInner() == view ? BaseLayout.getDp6() : 0;
                }
                return 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelFileView view, @NonNull UiMode.LayoutMode mode) {
                // A getDp12() left inset applies only to non-link messages, and the text column
                // moves right by the same amount.
                int p12 = 0;
                if (!view.binder.isForLink()) {
                    p12 = BaseLayout.getDp12();
                }

                view.renderer.draw(canvas, view, p12, paddingTop(view, mode));
                // With no size layout the row shows only the square and logs, so the missing size
                // label is never dereferenced.
                if (view.sizeLayout == null) {
                    LogUtils.error("invalid file");
                    return;
                }

                canvas.save();
                // Centring works as in drawOverlays, except that this mode uses getDp3() gaps
                // instead of getDp8() after the labels and divider.
                int txtOverflow = (view.getContentSize() - view.sizeLayout.getHeight() - view.titleLayout.getHeight()) >> 1;
                canvas.translate(view.offsetX() + view.getContentSize() + p12 + BaseLayout.getDp8(), view.offsetY() + paddingTop(view, mode) + txtOverflow);
                view.titleLayout.getPaint().setFakeBoldText(true);
                view.titleLayout.draw(canvas);

                canvas.translate(0, view.titleLayout.getHeight());
                if (view.isTransferring() && !view.isOpenable()) {
                    view.updatingLayout.draw(canvas);
                    canvas.translate(view.updatingLayout.getWidth() + BaseLayout.getDp3(), BaseLayout.getDp2());
                } else {
                    view.sizeLayout.draw(canvas);
                    canvas.translate(view.sizeLayout.getWidth() + BaseLayout.getDp3(), BaseLayout.getDp2());
                }

                ScalarView.resetPaint();
                // Divider for a finished transfer with no active bar, followed by a getDp3() step
                // to the download icon.
                if (view.progressBar == null && view.isCompleted()) {
                    ScalarView.getPaint().setColor(ChatThemeUtils.getPromptColor(view.binder.isDirectLeft()));
                    canvas.drawLine(0, 0, 0, BaseLayout.getDp2() + BaseLayout.getDp8(), ScalarView.getPaint());
                    canvas.translate(BaseLayout.getDp3(), 0);
                }

                if (view.progressBar != null) {
                    ScalarView.getPaint().setStrokeWidth(BaseLayout.getDp1());
                    boolean edited = view.binder.isEdited();
                    ScalarView.getPaint().setColor(ChatThemeUtils.getPromptColor(view.binder.isDirectLeft()));
                    canvas.drawLine(0, 0, 0, BaseLayout.getDp2() + BaseLayout.getDp8() + BaseLayout.getDp1(), ScalarView.getPaint());


                    // An edited message with no show text hides the bar. Otherwise the bar is
                    // drawn after a getDp3() and getDp4() step, without moving past it.
                    if ((edited && TextUtils.isEmpty(view.binder.getShowText()))) {
                        // skip
                    } else {
                        canvas.translate(BaseLayout.getDp3(), BaseLayout.getDp4());
                        view.progressBar.draw(canvas);
                    }
                    if (view.progressLayout != null) {
                        // The bar was not stepped over, so the label move adds the bar width
                        // unless the bar was hidden. For example, getDp6() plus a 31 wide bar
                        // gives 37 to the right.
                        canvas.translate(BaseLayout.getDp6() + ((edited && TextUtils.isEmpty(view.binder.getShowText())) ? 0 : view.progressBar.getWidth()), -(edited && TextUtils.isEmpty(view.binder.getShowText()) ? BaseLayout.getDp2() : BaseLayout.getDp6()));
                        view.progressLayout.draw(canvas);
                    }
                } else if (view.isCompleted()) {
                    view.downloadIcon.setBounds(0, 0, BaseLayout.getDp12(), BaseLayout.getDp12());
                    view.downloadIcon.draw(canvas);
                }
                canvas.restore();
            }

        },
        /**
         * Compact mode with no left inset. Vertical padding applies only inside a media group.
         */
        SIMPLE() {
            @Override
            public int paddingTop(@NonNull ModelFileView view, @NonNull UiMode.LayoutMode mode) {
                return view.isInMediaGroup() ? BaseLayout.getDp4() : 0;
            }

            @Override
            public int paddingBottom(@NonNull ModelFileView view, @NonNull UiMode.LayoutMode mode) {
                // Inside a media group the last item gets getDp8() and the others get getDp4().
                // Outside one, there is none.
                return view.isInMediaGroup() ? (view.binder.isLastInMedia() ? BaseLayout.getDp8() : BaseLayout.getDp4()) : 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelFileView view, @NonNull UiMode.LayoutMode mode) {
                // The square is drawn at zero left padding, and the text starts getDp8() after it.
                view.renderer.draw(canvas, view, 0, paddingTop(view, mode));
                if (view.sizeLayout == null) {
                    LogUtils.error("invalid file");
                    return;
                }

                canvas.save();
                int txtOverflow = (view.getContentSize() - view.sizeLayout.getHeight() - view.titleLayout.getHeight()) >> 1;

                canvas.translate(view.offsetX() + view.getContentSize() + BaseLayout.getDp8(), view.offsetY() + paddingTop(view, mode) + txtOverflow);
                view.titleLayout.getPaint().setFakeBoldText(true);
                view.titleLayout.draw(canvas);

                canvas.translate(0, view.titleLayout.getHeight());
                if (view.isTransferring() && !view.isOpenable()) {
                    view.updatingLayout.draw(canvas);
                    canvas.translate(view.updatingLayout.getWidth() + BaseLayout.getDp8(), BaseLayout.getDp2());
                } else {
                    view.sizeLayout.draw(canvas);
                    canvas.translate(view.sizeLayout.getWidth() + BaseLayout.getDp8(), BaseLayout.getDp2());
                }

                ScalarView.resetPaint();
                if (view.progressBar == null && view.isCompleted()) {
                    ScalarView.getPaint().setColor(ChatThemeUtils.getPromptColor(view.binder.isDirectLeft()));
                    canvas.drawLine(0, 0, 0, BaseLayout.getDp2() + BaseLayout.getDp8(), ScalarView.getPaint());
                    canvas.translate(BaseLayout.getDp8(), 0);
                }

                if (view.progressBar != null) {
                    ScalarView.getPaint().setStrokeWidth(BaseLayout.getDp1());
                    boolean edited = view.binder.isEdited();
                    ScalarView.getPaint().setColor(ChatThemeUtils.getPromptColor(view.binder.isDirectLeft()));
                    canvas.drawLine(0, 0, 0, BaseLayout.getDp2() + BaseLayout.getDp8() + BaseLayout.getDp1(), ScalarView.getPaint());

                    // Here the canvas steps past the bar width right after drawing the bar, so the
                    // label step needs only getDp4().
                    if (!(edited && TextUtils.isEmpty(view.binder.getShowText()))) {
                        canvas.translate(BaseLayout.getDp4(), BaseLayout.getDp4());
                        view.progressBar.draw(canvas);
                        canvas.translate(view.progressBar.getWidth(), 0);
                    }
                    if (view.progressLayout != null) {
                        canvas.translate(BaseLayout.getDp4(), -(edited && TextUtils.isEmpty(view.binder.getShowText()) ? BaseLayout.getDp2() : BaseLayout.getDp6()));
                        view.progressLayout.draw(canvas);
                    }
                } else if (view.isCompleted()) {
                    view.downloadIcon.setBounds(0, 0, BaseLayout.getDp12(), BaseLayout.getDp12());
                    view.downloadIcon.draw(canvas);
                }
                canvas.restore();
            }

        },
        CARD() {
            // The top inset is getDp10() for the topmost view and getDp8() otherwise. The bottom
            // inset is getDp12() only for the binder's last inner view.
            @Override
            public int paddingTop(@NonNull ModelFileView view, @NonNull UiMode.LayoutMode mode) {
                return view.binder.isTopmost(view) ? BaseLayout.getDp10() : BaseLayout.getDp8();
            }

            @Override
            public int paddingBottom(@NonNull ModelFileView view, @NonNull UiMode.LayoutMode mode) {
                return view.binder.lastInner() == view ? BaseLayout.getDp12() : 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelFileView view, @NonNull UiMode.LayoutMode mode) {
                // Card rows inset the square by getDp15(), and the text column is shifted by the
                // same amount.
                view.renderer.draw(canvas, view, BaseLayout.getDp15(), paddingTop(view, mode));
                if (view.sizeLayout == null) {
                    LogUtils.error("invalid file");
                    return;
                }

                canvas.save();
                int txtOverflow = (view.getContentSize() - view.sizeLayout.getHeight() - view.titleLayout.getHeight()) >> 1;
                canvas.translate(view.offsetX() + view.getContentSize() + BaseLayout.getDp8() + BaseLayout.getDp15(), view.offsetY() + paddingTop(view, mode) + txtOverflow);
                view.titleLayout.getPaint().setFakeBoldText(true);
                view.titleLayout.draw(canvas);

                canvas.translate(0, view.titleLayout.getHeight());
                if (view.isTransferring() && !view.isOpenable()) {
                    view.updatingLayout.draw(canvas);
                    canvas.translate(view.updatingLayout.getWidth() + BaseLayout.getDp8(), BaseLayout.getDp2());
                } else {
                    view.sizeLayout.draw(canvas);
                    canvas.translate(view.sizeLayout.getWidth() + BaseLayout.getDp8(), BaseLayout.getDp2());
                }

                ScalarView.resetPaint();
                if (view.progressBar == null && view.isCompleted()) {
                    ScalarView.getPaint().setColor(ChatThemeUtils.getPromptColor(view.binder.isDirectLeft()));
                    canvas.drawLine(0, 0, 0, BaseLayout.getDp2() + BaseLayout.getDp8(), ScalarView.getPaint());
                    canvas.translate(BaseLayout.getDp8(), 0);
                }
                if (view.progressBar != null) {
                    ScalarView.getPaint().setStrokeWidth(BaseLayout.getDp1());
                    boolean edited = view.binder.isEdited();
                    ScalarView.getPaint().setColor(ChatThemeUtils.getPromptColor(view.binder.isDirectLeft()));
                    canvas.drawLine(0, 0, 0, BaseLayout.getDp2() + BaseLayout.getDp8() + BaseLayout.getDp1(), ScalarView.getPaint());

                    if (!(edited && TextUtils.isEmpty(view.binder.getShowText()))) {
                        canvas.translate(BaseLayout.getDp4(), BaseLayout.getDp4());
                        view.progressBar.draw(canvas);
                    }
                    if (view.progressLayout != null) {
                        // The horizontal step skips the bar width when the bar was not drawn. For
                        // example, dp4 plus a 31dp bar gives 35dp.
                        canvas.translate(BaseLayout.getDp4() + ((edited && TextUtils.isEmpty(view.binder.getShowText())) ? 0 : view.progressBar.getWidth()), -(edited && TextUtils.isEmpty(view.binder.getShowText()) ? BaseLayout.getDp2() : BaseLayout.getDp6()));
                        view.progressLayout.draw(canvas);
                    }
                } else if (view.isCompleted()) {
                    view.downloadIcon.setBounds(0, 0, BaseLayout.getDp12(), BaseLayout.getDp12());
                    view.downloadIcon.draw(canvas);
                }
                canvas.restore();
            }
        };

        /**
         * Every mode sizes the view through updateSize with its own paddings and reports the
         * resulting width and height.
         */
        @Override
        public Pair<Integer, Integer> measure(@NonNull ModelFileView view, @NonNull UiMode.LayoutMode mode) {
            view.updateSize(mode, paddingTop(view, mode), paddingBottom(view, mode));
            return Pair.create(view.width(), view.height());
        }

        /**
         * Places the view at the back view's x and the given y, and returns the y where the next
         * inner view starts.
         */
        @Override
        public int layout(@NonNull ModelFileView view, @NonNull UiMode.LayoutMode mode, int offsetY) {
            view.offset(view.binder.getBackView().offsetX(), offsetY);
            return offsetY + view.height();
        }
    }


    /**
     * File kinds chosen by typeof. Each kind fills the view's image receiver, placeholder and icon
     * in initInternal and draws the left square in draw.
     */
    private enum FileType implements FileRenderer {

        DEFAULT() {
            // The icon comes from the attachment's extension. With no attachment, iconRes and the
            // placeholder keep their defaults.
            @Override
            public void initInternal(@NonNull ModelFileView view) {
                if (view.getAttachment3() == null) {
                    return;
                }
                if (view.getAttachment3() == null) {
                    return;
                }
                view.iconRes = UiMode.getFileIcon(view.getAttachment3().getExtension());
                view.placeholderDrawable = view.getDrawable2(view.iconRes);
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelFileView view, int paddingLeft, int paddingTop) {
                // Falls back to the unknown-file icon the first time no placeholder is set, and
                // keeps that drawable for later draws.
                if (view.placeholderDrawable == null) view.placeholderDrawable = view.getDrawable2(R.drawable.icon_file_unknown);


                view.placeholderDrawable.setBounds(view.offsetX() + paddingLeft, view.offsetY() + paddingTop, view.offsetX() + paddingLeft + view.getContentSize(), view.offsetY() + paddingTop + view.getContentSize());
                view.placeholderDrawable.draw(canvas);
            }
        }, IMAGE() {
            @Override
            public void initInternal(@NonNull ModelFileView view) {
                // The receiver is created even without an attachment, because refresh, onStop and
                // the draw use it without null checks.
                view.imageReceiver = new ImageReceiver();
                view.imageReceiver.setRectangle(true);
                if (view.getAttachment3() == null) {
                    return;
                }
                // Only the thumbnail is set now. The full image is loaded later by refresh or
                // onStop from the local path.
                view.imageReceiver.setImage(null, ImageLocation.fromBytes(view.getAttachment3().getThumbnail(), false));
                view.iconRes = R.drawable.no_image_default;
                view.placeholderDrawable = view.getDrawable2(view.iconRes);
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelFileView view, int paddingLeft, int paddingTop) {

                // Uses getDp72() directly, which equals getContentSize() because IMAGE always
                // counts as a large type.
                view.imageReceiver.setBounds(view.offsetX() + paddingLeft, view.offsetY() + paddingTop, view.offsetX() + paddingLeft + BaseLayout.getDp72(), view.offsetY() + paddingTop + BaseLayout.getDp72());
                view.imageReceiver.setRoundRadius(BaseLayout.getDp8());

                // Either a full image or a thumbnail is drawn through the receiver. With neither,
                // a prompt-coloured rounded square with the no-image drawable on top is shown.
                if (view.imageReceiver.hasImage()) {
                    view.imageReceiver.draw(canvas);
                } else if (view.imageReceiver.hasThumb()) {
                    view.imageReceiver.draw(canvas);
                } else {
                    ScalarView.resetPaint();
                    ScalarView.getPaint().setColor(view.getColor2(R.color.prompt_text));
                    canvas.drawRoundRect(view.offsetX() + paddingLeft, view.offsetY() + paddingTop, view.offsetX() + paddingLeft + BaseLayout.getDp72(), view.offsetY() + paddingTop + BaseLayout.getDp72(), BaseLayout.getDp8(), BaseLayout.getDp8(), ScalarView.getPaint());
                    view.placeholderDrawable.setBounds(view.offsetX() + paddingLeft, view.offsetY() + paddingTop, view.offsetX() + paddingLeft + BaseLayout.getDp72(), view.offsetY() + paddingTop + BaseLayout.getDp72());
                    view.placeholderDrawable.draw(canvas);
                }

            }
        }, VIDEO {
            @Override
            public void initInternal(@NonNull ModelFileView view) {
                // Videos never get a placeholder drawable, so their empty state is only the
                // prompt-coloured square.
                view.imageReceiver = new ImageReceiver();
                if (view.getAttachment3() != null) {
                    view.imageReceiver.setImage(null, ImageLocation.fromBytes(view.getAttachment3().getThumbnail(), false));
                }
                view.placeholderDrawable = null;
                view.iconRes = -1;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelFileView view, int paddingLeft, int paddingTop) {


                // Turns paddingTop into an absolute y, so the later bounds and progress rect read
                // it without adding the offset again.
                paddingTop = view.offsetY() + paddingTop;
                view.imageReceiver.setBounds(view.offsetX() + paddingLeft, paddingTop, view.offsetX() + paddingLeft + view.getContentSize(), paddingTop + view.getContentSize());
                view.imageReceiver.setRectangle(true);
                view.imageReceiver.setRoundRadius(BaseLayout.getDp8());

                if (view.imageReceiver.hasImage()) {
                    view.imageReceiver.draw(canvas);
                } else if (view.imageReceiver.hasThumb()) {
                    view.imageReceiver.draw(canvas);
                } else {
                    ScalarView.resetPaint();
                    ScalarView.getPaint().setColor(view.getColor2(R.color.prompt_text));
                    canvas.drawRoundRect(view.offsetX() + paddingLeft, paddingTop, view.offsetX() + paddingLeft + view.getContentSize(), paddingTop + view.getContentSize(), BaseLayout.getDp8(), BaseLayout.getDp8(), ScalarView.getPaint());
                }

                if (view.progressView != null) {
                    view.progressView.setIcon(0, true, false);
                    // The progress circle sits getDp18() in from the top-left and is getDp36()
                    // across. For a 72 square that leaves 18 on each side, so the circle is
                    // centred.
                    view.progressView.setProgressRect(view.offsetX() + paddingLeft + BaseLayout.getDp18(), paddingTop + BaseLayout.getDp18(), view.offsetX() + paddingLeft + BaseLayout.getDp18() + BaseLayout.getDp36(), paddingTop + BaseLayout.getDp18() + BaseLayout.getDp36());
                    view.progressView.draw(canvas);
                }
            }
        }, PDF {
            @Override
            public void initInternal(@NonNull ModelFileView view) {
                view.imageReceiver = new ImageReceiver();
                if (view.getAttachment3() == null) {
                    return;
                }
                // A PDF is always created with a non-empty thumbnail, because typeof requires one.
                // The placeholder is still picked by extension for the case where the receiver
                // shows nothing.
                view.imageReceiver.setImage(null, ImageLocation.fromBytes(view.getAttachment3().getThumbnail(), false));
                view.iconRes = UiMode.getFileIcon(view.getAttachment3().getExtension());
                view.placeholderDrawable = view.getDrawable2(view.iconRes);
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelFileView view, int paddingLeft, int paddingTop) {

                paddingTop = view.offsetY() + paddingTop;
                view.imageReceiver.setBounds(view.offsetX() + paddingLeft, paddingTop, view.offsetX() + paddingLeft + view.getContentSize(), paddingTop + view.getContentSize());
                view.imageReceiver.setRectangle(true);
                view.imageReceiver.setRoundRadius(BaseLayout.getDp8());

                // A thumbnail gets a thin stroked rounded border drawn over it, and a full image
                // is drawn without one.
                if (view.imageReceiver.hasImage()) {
                    view.imageReceiver.draw(canvas);
                } else if (view.imageReceiver.hasThumb()) {
                    view.imageReceiver.draw(canvas);

                    ScalarView.resetPaint();
                    ScalarView.getPaint().setStyle(Paint.Style.STROKE);
                    ScalarView.getPaint().setStrokeWidth(BaseLayout.getThinStrokeWidth());
                    ScalarView.getPaint().setColor(view.getColor2(R.color.color_4dcccccc_4d606266));
                    canvas.drawRoundRect(view.offsetX() + paddingLeft, paddingTop, view.offsetX() + paddingLeft + view.getContentSize(), paddingTop + view.getContentSize(), BaseLayout.getDp8(), BaseLayout.getDp8(), ScalarView.getPaint());

                } else {
                    // Reached only when the receiver has neither image nor thumbnail.
                    view.placeholderDrawable.setBounds(view.offsetX() + paddingLeft, paddingTop, view.offsetX() + paddingLeft + view.getContentSize(), paddingTop + view.getContentSize());
                    view.placeholderDrawable.draw(canvas);
                }
            }
        };

        /**
         * Counts an attachment as PDF when its extension contains "pdf" or "PDF", so a longer
         * extension holding either also matches. It must also carry a non-empty thumbnail, and
         * null attachments return false.
         */
        public static boolean isNotEncryptedPdf(@Nullable FileAttachment attachment) {
            boolean isPdf = attachment != null && !TextUtils.isEmpty(attachment.getExtension()) && (attachment.getExtension().contains("pdf") || attachment.getExtension().contains("PDF"));
            return isPdf && attachment.getThumbnail() != null && attachment.getThumbnail().length > 0;
        }

        @NonNull
        public static FileType typeof(@NonNull ViewBinder binder) {
            // Checks in a fixed order: image, then video, then PDF, then DEFAULT. An extension
            // supported as both image and video resolves to IMAGE.
            FileAttachment info = ((FileAttachment) binder.getContent().getAttachment());
            if (FileOpenUtil.isSupportedType(info.getExtension().toLowerCase(), FileOpenUtil.CHECK_SP_TYPE.CHECK_SP_IMAGE)) {
                return IMAGE;
            } else if (FileOpenUtil.isSupportedType(info.getExtension().toLowerCase(), FileOpenUtil.CHECK_SP_TYPE.CHECK_SP_VIDEO)) {
                return VIDEO;
            } else if (isNotEncryptedPdf(info)) {
                return PDF;
            }
            return DEFAULT;
        }
    }


}
