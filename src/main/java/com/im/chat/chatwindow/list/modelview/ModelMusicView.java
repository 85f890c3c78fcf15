/*
 * Renders a music file attachment inside a chat bubble straight onto a canvas. It draws a 40dp
 * cover image, or a tinted placeholder circle, under a radial progress indicator, then a bold
 * title and a second row holding the duration or an "updating" label and either a line progress
 * bar with percent text or completion marks. The constructor builds the text layouts, and
 * onModeChanged rebuilds the title and requests relayout whenever the layout mode changes.
 * getRenderer picks one of three InternalMode renderers that measure, pad and draw the same
 * content with different left offsets and paddings. Transfer callbacks create or drop progressBar,
 * and drawInternal reads that field to choose what follows the duration.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.LogUtils;
import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chathistorycontent.manager.MusicInfo;
import com.im.chat.chatwindow.controller.image.ImageLocation;
import com.im.chat.chatwindow.controller.image.ImageReceiver;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.common.util.ChatViewUtilities;
import com.im.setting.dataManager.SettingsManager;
import com.lorrotor.components.LineProgress;
import com.lorrotor.components.RadialProgress2;
import com.lorrotor.components.ScalarView;
import com.lorrotor.utilities.Utilities;

public class ModelMusicView extends AbstractFileModelView<FileAttachment> {

    /**
     * Placeholder icon drawn inside a filled circle while imageReceiver has no cover; initLayouts
     * tints it to contrast with the circle colour that drawInternal picks.
     */
    protected Drawable defaultIcon;
    protected Layout titleLayout;
    /**
     * Stays null when the formatted duration text is empty, because initLayouts builds it only for
     * non-empty text.
     */
    private Layout durationLayout;
    /**
     * Percent label next to the progress bar, rebuilt by every onProgress call that has a bar to
     * update.
     */
    private Layout progressLayout;
    /**
     * Fixed "updating" label drawn in place of the duration while a transfer is running and the
     * file cannot yet be opened.
     */
    private Layout updatingLayout;
    private Drawable downIcon;
    /**
     * Non-null only between initProgressBar and onStop or a failed setPlaying; drawInternal shows
     * the bar and percent when set, and completion marks when null.
     */
    private LineProgress progressBar;

    public ModelMusicView(@NonNull ViewBinder binder) {
        super(binder);
        // downIcon and imageReceiver are set before initLayouts runs, so every field that
        // drawInternal reads exists once construction ends.
        downIcon = ChatViewUtilities.tintDrawable(getDrawable2(R.drawable.attach_down), ChatThemeUtils.getPromptColor(binder.isDirectLeft()));
        imageReceiver = new ImageReceiver();
        initLayouts();
    }

    /**
     * Skips the work when a cover is already loaded; otherwise it posts loadCoverDeferred instead
     * of reading file metadata inside the current callback.
     */
    private void loadCoverLater() {
        if (imageReceiver.hasImage()) {
            return;
        }
        Utilities.stage().post(this::loadCoverDeferred);
    }

    private void buildProgressLayout(final float progress) {
        // Formats the fraction with formatPercent into a 54dp-wide prompt-coloured layout that
        // drawInternal places to the right of the bar.
        progressLayout = new TextLayoutBuilder()
                .setTextSize(BaseLayout.getDp12())
                .setTextColor(ChatThemeUtils.getPromptColor(binder.isDirectLeft()))
                .setText(ChatViewUtilities.formatPercent(progress))
                .setIncludeFontPadding(false)
                .setWidth(BaseLayout.getDp54(), 2).build();
    }

    private void initProgressBar() {
        // Created lazily, so repeated calls keep the existing bar and its current progress; it is
        // 31dp by 4dp, with a line-colour track and an adaptive fill colour.
        if (null == progressBar) {
            progressBar = new LineProgress();
            progressBar.setSize(BaseLayout.getDp31(), BaseLayout.getDp4());
            progressBar.setColors(ChatThemeUtils.getLineColor(), ChatThemeUtils.getAdaptiveColor(position, binder.isDirectLeft()));
        }
    }

    private void initLayouts() {
        defaultIcon = getDrawable2(R.drawable.common_audio_default);
        // Night-mode right-side bubbles tint the icon with the conversation colour because
        // drawInternal fills their circle white; every other case inverts this.
        if (ChatThemeUtils.isNightMode(position) && binder.isDirectRight()) {
            defaultIcon = ChatViewUtilities.tintDrawable(defaultIcon, ChatThemeUtils.getConversationColor(position));
        } else {
            defaultIcon = ChatViewUtilities.tintDrawable(defaultIcon, Color.WHITE);
        }

        // The shared paint must carry the 15dp title size before ellipsize measures with it, or
        // truncation would not match the layout built below.
        ScalarView.getPaint().setTextSize(BaseLayout.getDp15());
        // Title width is the mode's text maximum minus the 40dp thumbnail and 8dp gap, minus
        // another 8dp when pinned to clear the pin icon; if dpTextMax yields 240 and getDp8() is
        // 8, a pinned message gets 232.
        final int maxTitleWidth = UiMode.layoutMode(binder).dpTextMax(binder.isForLink(), BaseLayout.getDp40() + BaseLayout.getDp8())
                - (binder.isPin() ? BaseLayout.getDp8() : 0);
        // An empty display name falls back to "unknown"; emoji are replaced before measuring, and
        // middle truncation keeps both the start and the end of the name.
        final CharSequence title = TextUtils.ellipsize(
                EmojiUtils2.replaceEmoji(TextUtils.isEmpty(getAttachment3().getDisplayName()) ? "unknown" : getAttachment3().getDisplayName(),
                        ScalarView.getPaint(),
                        false,
                        false),
                ScalarView.getPaint(),
                maxTitleWidth,
                TextUtils.TruncateAt.MIDDLE);
        titleLayout = MessageInnerView.newTextLayoutBuilder()
                .setTextSize(BaseLayout.getDp15())
                .setTextColor(getColor2(R.color.title_font_main))
                .setText(new SpannableStringBuilder(title))
                .setWidth(maxTitleWidth, 2).build();

        final String durationText = ChatImageUtils.formatMediaTime(getAttachment3().getDuration(), false);
        if (!TextUtils.isEmpty(durationText)) {
            durationLayout = new TextLayoutBuilder()
                    .setTextSize(BaseLayout.getDp12())
                    .setTextColor(ChatThemeUtils.getPromptColor(binder.isDirectLeft()))
                    .setText(durationText)
                    .setIncludeFontPadding(false)
                    .setWidth(BaseLayout.getDp81(), 2).build();
        }

        // Uses the conversation colour rather than the prompt colour, so it stands apart from the
        // duration it replaces.
        updatingLayout = new TextLayoutBuilder().setTextSize(BaseLayout.getDp12())
                .setTextColor(ChatThemeUtils.getConversationColor(position))
                .setText("updating")
                .setIncludeFontPadding(false)
                .setWidth(BaseLayout.getDp81(), 2).build();
    }

    private void loadCover() {
        // Prefers the attachment's stored cover file when that path exists; otherwise it extracts
        // cover info from the music file, and it leaves the receiver unchanged when neither yields
        // a picture.
        if (null == getAttachment3()) return;
        final String coverPicPath = getAttachment3().getMusicCover();
        if (!AppFileUtils.pathExists(coverPicPath)) {
            final MusicInfo musicInfo = FileOpenUtil.getMusicInfo(getFilePath(), true);
            if (null == musicInfo || TextUtils.isEmpty(musicInfo.coverPic)) {
                return;
            }
            imageReceiver.setImage(ImageLocation.fromPath(musicInfo.coverPic, 2), null);
        } else {
            imageReceiver.setImage(ImageLocation.fromPath(coverPicPath, 2), null);
        }
    }

    private void loadCoverDeferred() {
        if (getAttachment3() == null) {
            return;
        }
        final String coverPicPath = getAttachment3().getMusicCover();
        if (!AppFileUtils.pathExists(coverPicPath)) {
            MusicInfo musicInfo = FileOpenUtil.getMusicInfo(getFilePath(), true);
            if (null == musicInfo || TextUtils.isEmpty(musicInfo.coverPic)) {
                return;
            }
            imageReceiver.setImage(ImageLocation.fromPath(musicInfo.coverPic, 2), null);
        } else {
            imageReceiver.setImage(ImageLocation.fromPath(coverPicPath, 2), null);
        }
    }

    private Pair<Integer, Integer> measureSize(int paddingTop, int paddingBottom, @NonNull UiMode.LayoutMode layoutMode) {
        // Width is the mode's maximum for link or non-link messages; height is the 40dp thumbnail
        // plus the renderer's top and bottom padding.
        setSize(layoutMode.dpMax(binder.isForLink()), BaseLayout.getDp40() + paddingTop + paddingBottom);
        return Pair.create(width(), height());
    }

    @Override
    public void onModeChanged(@NonNull UiMode.LayoutMode layoutMode) {
        // Ignored while detached or without an attachment; unlike initLayouts, the rebuilt title
        // is single-line with middle ellipsizing, and requestRelayout is needed because the width
        // depends on the mode.
        if (!isAttachedToWindow2() || null == getAttachment3()) return;
        ScalarView.getPaint().setTextSize(BaseLayout.getDp15());
        final int maxLayoutWidth = layoutMode.dpTextMax(binder.isForLink(), BaseLayout.getDp40() + BaseLayout.getDp8())
                - (binder.isPin() ? BaseLayout.getDp8() : 0);
        final CharSequence layoutResourceText = TextUtils.ellipsize(
                EmojiUtils2.replaceEmoji(TextUtils.isEmpty(getAttachment3().getDisplayName()) ? "unknown" : getAttachment3().getDisplayName(),
                        ScalarView.getPaint(), false, false),
                ScalarView.getPaint(), maxLayoutWidth, TextUtils.TruncateAt.MIDDLE);
        titleLayout = MessageInnerView.newTextLayoutBuilder()
                .setTextSize(BaseLayout.getDp15())
                .setTextColor(getColor2(R.color.title_font_main))
                .setText(new SpannableStringBuilder(layoutResourceText))
                .setSingleLine(true)
                .setEllipsize(TextUtils.TruncateAt.MIDDLE)
                .setWidth(maxLayoutWidth, 2).build();
        requestRelayout();
    }

    @Override
    public Layout getTextLayout() {
        return titleLayout;
    }

    @NonNull
    @Override
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.InnerType.MUSIC;
    }

    @NonNull
    @Override
    protected MessageInnerView.InnerRenderer<ModelMusicView> getRenderer(@NonNull UiMode.LayoutMode layoutMode) {
        if (UiMode.LayoutMode.NORMAL == layoutMode) {
            return InternalMode.NORMAL;
        } else if (UiMode.LayoutMode.CARD == layoutMode) {
            return InternalMode.CARD;
        } else {
            return InternalMode.SIMPLE;
        }
    }

    @Override
    protected void openAttachmentFile() {
        if (!isOpenable()) return;
        binder.playAudio(false);
    }

    @Override
    public void bindProgressView(@NonNull View view) {
        progressView = new RadialProgress2(view);
        progressView.setColors(ChatThemeUtils.getUnsetColor(),
                ChatThemeUtils.getUnsetColor(),
                Color.WHITE,
                Color.WHITE);
        progressView.setDrawBackground(true);
        updateProgressIcon(4, false, false);
        progressView.setCircleRadius(BaseLayout.getDp15() + BaseLayout.getDp4());
        progressView.setProgressColor(Color.WHITE);
    }

    @Override
    public float getAspectRatio() {
        return 0.0F;
    }

    @NonNull
    @Override
    public Pair<Integer, Integer> getCheckBoxOffset() {
        // The offset is 40dp minus 7dp in a custom theme or 12dp otherwise, and 24dp down; at one
        // pixel per dp that gives 33 or 28 across.
        final int pinInsetX = ChatThemeUtils.isCustomTheme(binder.getAccountId()) ? BaseLayout.getDp7() : BaseLayout.getDp12();
        return Pair.create(BaseLayout.getDp40() - pinInsetX, BaseLayout.getDp40() - BaseLayout.getDp16());
    }

    @Override
    public void refresh() {
        // Posts loadCover, which, unlike loadCoverLater, reloads even when a cover is already
        // shown.
        Utilities.stage().post(this::loadCover);
    }

    @Override
    public void drawOverlays(Canvas canvas, int... customParams) {
        // In NORMAL mode the content is redrawn with the SIMPLE renderer shifted 8dp right, and
        // with no shift in other modes; the parent overlays are then drawn translated by this
        // view's offset and the active renderer's top padding.
        final UiMode.LayoutMode layoutMode = UiMode.layoutMode(binder);
        int extraLeftOffset = 0;
        if (layoutMode == UiMode.LayoutMode.NORMAL) {
            extraLeftOffset = BaseLayout.getDp8();
        }
        InternalMode.SIMPLE.drawInternal(canvas, extraLeftOffset, this, UiMode.LayoutMode.SIMPLE);
        canvas.save();
        canvas.translate(offsetX(), offsetY() + getRenderer(layoutMode).paddingTop(this, layoutMode));
        super.drawOverlays(canvas, customParams);
        canvas.restore();
    }

    @Override
    public void redrawOverlay(Canvas canvas) {
        // Nothing is drawn without a top view; in NORMAL mode a 12dp-rounded rect in the back
        // view's gradient start colour is painted first under the overlay, starting 2dp below
        // offsetY.
        if (null == getTopView()) return;

        final UiMode.LayoutMode currentMode = UiMode.layoutMode(binder);
        if (currentMode == UiMode.LayoutMode.NORMAL) {
            ScalarView.resetPaint();
            ScalarView.getPaint().setColor(binder.getBackView().getGradientStartColor());
            final ModelTextView textView = binder.getInnerView(ModelTextView.class);
            // The rect also covers a text inner view's height when one is present, so attached
            // caption text sits on the same backing.
            final int totalHeight = height() + (textView == null ? 0 : textView.height());
            canvas.drawRoundRect(offsetX(), offsetY() + BaseLayout.getDp2(), offsetX() + width(), offsetY() + BaseLayout.getDp2() + totalHeight,
                    BaseLayout.getDp12(), BaseLayout.getDp12(), ScalarView.getPaint());
        }
        drawOverlays(canvas);
    }

    @Override
    protected Class<FileAttachment> getAttachmentClass() {
        return FileAttachment.class;
    }

    @Override
    public void onBindView(@NonNull View targetView) {
        super.onBindView(targetView);
        if (imageReceiver != null) {
            imageReceiver.onAttachedToWindow(targetView);
        }
        // Only sets the duplicate flag; it is never cleared here, so a rebind without the flag
        // keeps the earlier state.
        if (binder.getContent().getExtendDataBean().duplicate) {
            attachmentController.setDuplicate(true);
        }
    }

    @Override
    public boolean isCachedPlaybackEnabled() {
        // Needs the parent check, an attachment, the team or private setting that matches the
        // session type, and a size within the limit in KB times 1024; a limit of 500 allows at
        // most 512000 bytes.
        if (!super.isCachedPlaybackEnabled()) return false;
        final FileAttachment anAttachment = getAttachment3();
        if (anAttachment == null) return false;
        final int cacheThreshold = SettingsManager.getInstance().getCachedPlaybackLimitKb() * 1024;
        return (binder.getSessionTypeEnum() == SessionTypeEnum.Team.getValue()
                ? SettingsManager.getInstance().isCachedPlaybackEnabledInTeam()
                : SettingsManager.getInstance().isCachedPlaybackEnabledInPrivate())
                && anAttachment.getSize() <= cacheThreshold;
    }

    @Override
    public void updateProgress(int index, long value) {
    }

    @Override
    public void onUnbindView(@NonNull View targetView) {
        super.onUnbindView(targetView);
        if (imageReceiver != null) {
            imageReceiver.onDetachedFromWindow(targetView);
        }
    }

    @Override
    public void onBlocked() {
        if (progressView != null) {
            // Does nothing until bindProgressView has created progressView.
            progressView.setIcon(13, true, true);
        }
    }

    @Override
    public void onCancel() {
        // Creating the bar here is what lets later onProgress calls draw progress, since
        // onProgress returns early while progressBar is null.
        initProgressBar();
        updateProgressIcon(4, true, false);
    }

    @Override
    public void onProgress(float progress) {
        // The icon is updated before the null check, so it changes even when no bar exists to show
        // the value.
        updateProgressIcon(4, true, false);
        if (null == progressBar) return;
        progressBar.setProgress(progress);
        buildProgressLayout(progress);
        loadCoverLater();
        invalidateView();
    }

    @Override
    public boolean isAltPlaybackEnabled() {
        if (!super.isAltPlaybackEnabled()) return false;
        final FileAttachment anAttachment = getAttachment3();
        if (anAttachment == null) return false;
        // Same rule as isCachedPlaybackEnabled, but read from the alternate playback limit and the
        // alternate team or private switches.
        final int altThreshold = SettingsManager.getInstance().getAltPlaybackLimitKb() * 1024;
        return (binder.getSessionTypeEnum() == SessionTypeEnum.Team.getValue()
                ? SettingsManager.getInstance().isAltPlaybackEnabledInTeam()
                : SettingsManager.getInstance().isAltPlaybackEnabledInPrivate())
                && anAttachment.getSize() <= altThreshold;
    }

    @Override
    public boolean setPlaying(boolean value) {
        // The icon is reset whatever the argument is, and super always receives false; when super
        // returns false the bar is dropped, so drawInternal falls back to completion marks.
        updateProgressIcon(4, false, false);
        if (super.setPlaying(false)) return true;
        progressBar = null;
        return false;
    }


    @Override
    public void onStop() {
        // Dropping the bar switches drawInternal back to the divider and download icon; a cover
        // load is scheduled only when none is shown yet.
        progressBar = null;
        if (imageReceiver.hasImage()) {
            updateProgressIcon(4, true, true);
            invalidateView();
        } else {
            loadCoverLater();
            updateProgressIcon(4, true, true);
            invalidateView();
        }
    }

    @Override
    protected boolean supportsDirectOpen() {
        return true;
    }

    /**
     * All three renderers measure through measureSize and share drawInternal and layout; they
     * differ only in the left offset passed to drawInternal and in their paddings.
     */
    private enum InternalMode implements MessageInnerView.InnerRenderer<ModelMusicView> {
        NORMAL {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelMusicView InnerView, @NonNull UiMode.LayoutMode layoutMode) {
                // Link messages draw flush with the view's left edge, while other messages are
                // inset by 12dp.
                final int extraleftOffset = InnerView.binder.isForLink() ? 0 : BaseLayout.getDp12();
                drawInternal(canvas, extraleftOffset, InnerView, layoutMode);
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelMusicView InnerView, @NonNull UiMode.LayoutMode layoutMode) {
                return InnerView.measureSize(paddingTop(InnerView, layoutMode), paddingBottom(InnerView, layoutMode), layoutMode);
            }

            @Override
            public int paddingTop(@NonNull ModelMusicView InnerView, @NonNull UiMode.LayoutMode layoutMode) {
                // Returns 0 for a link outside a media group, 4dp inside a media group, and
                // otherwise 6dp for the topmost inner and 3dp for the rest.
                if (InnerView.binder.isForLink() && !InnerView.binder.isInMediaGroup()) return 0;
                if (InnerView.binder.isInMediaGroup()) return BaseLayout.getDp4();
                return InnerView.binder.isTopmost(InnerView) ? BaseLayout.getDp6() : BaseLayout.getDp3();
            }

            @Override
            public int paddingBottom(@NonNull ModelMusicView InnerView, @NonNull UiMode.LayoutMode layoutMode) {
                // Inside a media group the last item gets 8dp and the others 4dp; outside one,
                // only the binder's last inner gets 6dp.
                if (InnerView.binder.isForLink() && !InnerView.binder.isInMediaGroup()) return 0;
                if (InnerView.binder.isInMediaGroup()) {
                    return InnerView.binder.isLastInMedia() ? BaseLayout.getDp8() : BaseLayout.getDp4();
                }
                return InnerView.binder.lastInner() == InnerView ? BaseLayout.getDp6() : 0;
            }
        },
        SIMPLE {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelMusicView InnerView, @NonNull UiMode.LayoutMode layoutMode) {
                drawInternal(canvas, 0, InnerView, layoutMode);
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelMusicView InnerView, @NonNull UiMode.LayoutMode layoutMode) {
                return InnerView.measureSize(paddingTop(InnerView, layoutMode), paddingBottom(InnerView, layoutMode), layoutMode);
            }

            @Override
            public int paddingTop(@NonNull ModelMusicView InnerView, @NonNull UiMode.LayoutMode layoutMode) {
                // Reads the view's own media-group state, where NORMAL reads the binder's; topmost
                // gets 8dp inside a group and 0 outside.
                if (InnerView.isInMediaGroup()) return InnerView.binder.isTopmost(InnerView) ? BaseLayout.getDp8() : BaseLayout.getDp4();
                return InnerView.binder.isTopmost(InnerView) ? 0 : BaseLayout.getDp3();
            }

            @Override
            public int paddingBottom(@NonNull ModelMusicView InnerView, @NonNull UiMode.LayoutMode layoutMode) {
                if (InnerView.isInMediaGroup()) {
                    return InnerView.binder.isLastInMedia() ? BaseLayout.getDp8() : BaseLayout.getDp4();
                }
                // Outside a media group, the last inner gets 6dp of bottom padding and the others
                // 3dp.
                return InnerView.binder.isLastInner(InnerView) ? BaseLayout.getDp6() : BaseLayout.getDp3();
            }
        },
        CARD {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelMusicView InnerView, @NonNull UiMode.LayoutMode layoutMode) {
                drawInternal(canvas, BaseLayout.getDp15(), InnerView, layoutMode);
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelMusicView InnerView, @NonNull UiMode.LayoutMode layoutMode) {
                return InnerView.measureSize(paddingTop(InnerView, layoutMode), paddingBottom(InnerView, layoutMode), layoutMode);
            }

            @Override
            public int paddingTop(@NonNull ModelMusicView InnerView, @NonNull UiMode.LayoutMode layoutMode) {
                // The first inner gets 10dp of top padding and the others 8dp; only the last inner
                // gets bottom padding, 12dp.
                return InnerView.binder.isFirstInner(InnerView) ? BaseLayout.getDp10() : BaseLayout.getDp8();
            }

            @Override
            public int paddingBottom(@NonNull ModelMusicView InnerView, @NonNull UiMode.LayoutMode layoutMode) {
                return InnerView.binder.lastInner() == InnerView ? BaseLayout.getDp12() : 0;
            }
        };

        public void drawInternal(@NonNull Canvas canvas, int extraleftOffset, @NonNull ModelMusicView InnerView, @NonNull UiMode.LayoutMode layoutMode) {
            final int baseLeft = InnerView.offsetX() + extraleftOffset;
            final int baseTop = InnerView.offsetY() + paddingTop(InnerView, layoutMode);
            // Inside a file group the thumbnail is raised 4dp and lowered again for non-topmost
            // items, so only the topmost one sits higher; with baseTop 100 and 4px per 4dp, that
            // is 96 for the topmost and 100 for the others.
            final int thumbnailTop = baseTop - (InnerView.binder.isInFileGroup() ? BaseLayout.getDp4() : 0);
            final int adjustedTop = thumbnailTop + (InnerView.binder.isInFileGroup() && !InnerView.binder.isTopmost(InnerView) ? BaseLayout.getDp4() : 0);

            // A loaded cover fills the 40dp square with a 19dp corner radius; otherwise a
            // 20dp-radius circle is drawn with the 24dp icon inset 8dp, since 8 + 24 + 8 equals
            // 40.
            if (InnerView.imageReceiver.hasImage()) {
                InnerView.imageReceiver.setBounds(baseLeft, adjustedTop, baseLeft + BaseLayout.getDp40(), adjustedTop + BaseLayout.getDp40());
                InnerView.imageReceiver.setRoundRadius(BaseLayout.getDp19());
                InnerView.imageReceiver.setRectangle(true);
                InnerView.imageReceiver.draw(canvas);
            } else if (InnerView.defaultIcon != null) {
                ScalarView.resetPaint();
                ScalarView.getPaint().setStrokeWidth(BaseLayout.getDp1());
                final int placeholderRadius = BaseLayout.getDp40() >> 1;
                if (InnerView.binder.isDirectRight() && ChatThemeUtils.isNightMode(InnerView.position)) {
                    ScalarView.getPaint().setColor(Color.WHITE);
                } else {
                    ScalarView.getPaint().setColor(ChatThemeUtils.getConversationColor(InnerView.position));
                }
                canvas.drawCircle(baseLeft + placeholderRadius, adjustedTop + placeholderRadius, placeholderRadius, ScalarView.getPaint());
                InnerView.defaultIcon.setBounds(baseLeft + BaseLayout.getDp8(), adjustedTop + BaseLayout.getDp8(),
                        baseLeft + BaseLayout.getDp8() + BaseLayout.getDp24(), adjustedTop + BaseLayout.getDp8() + BaseLayout.getDp24());
                InnerView.defaultIcon.draw(canvas);
            }

            if (null != InnerView.progressView) {
                // The radial progress shares the thumbnail rect, so it is drawn over whichever
                // image was painted.
                InnerView.progressView.setProgressRect(baseLeft, adjustedTop, baseLeft + BaseLayout.getDp40(), adjustedTop + BaseLayout.getDp40());
                InnerView.progressView.draw(canvas);
            }

            final int shiftRight = BaseLayout.getDp8();
            canvas.save();
            // The text column starts 48dp right of the thumbnail, and its top is offsetY plus
            // 10dp, independent of the renderer padding applied to the thumbnail.
            canvas.translate(baseLeft + BaseLayout.getDp40() + shiftRight, InnerView.offsetY() + BaseLayout.getDp8() + BaseLayout.getDp2());
            InnerView.titleLayout.getPaint().setFakeBoldText(true);
            InnerView.titleLayout.draw(canvas);

            // The drop is 40dp minus the label height and 4dp, placing the second row near the
            // thumbnail's bottom; with 1px per dp and a 14px label height it moves 22px down.
            final float durationDrop = BaseLayout.getDp40() - InnerView.updatingLayout.getHeight() - BaseLayout.getDp2() - BaseLayout.getDp2();
            try {
                canvas.translate(0, durationDrop);
                // The "updating" label appears only while transferring, not openable, and in a
                // transfer state other than 0 or 1; every other case shows the duration, and
                // either way the canvas then moves past the label plus 8dp.
                if (InnerView.isTransferring() && !InnerView.isOpenable() && InnerView.getTransferState() != 1 && InnerView.getTransferState() != 0) {
                    InnerView.updatingLayout.draw(canvas);
                    canvas.translate(InnerView.updatingLayout.getWidth() + BaseLayout.getDp8(), BaseLayout.getDp2());
                } else {
                    InnerView.durationLayout.draw(canvas);
                    canvas.translate(InnerView.durationLayout.getWidth() + BaseLayout.getDp8(), BaseLayout.getDp2());
                }
                // A completed file without a bar gets a 10dp vertical divider, and the canvas then
                // advances 9dp for the download icon below.
                if (null == InnerView.progressBar && InnerView.isCompleted()) {
                    ScalarView.getPaint().setColor(ChatThemeUtils.getPromptColor(InnerView.binder.isDirectLeft()));
                    canvas.drawLine(0, BaseLayout.getDp1(), 0, BaseLayout.getDp1() + BaseLayout.getDp10(), ScalarView.getPaint());
                    canvas.translate(BaseLayout.getDp8() + BaseLayout.getDp1(), 0);
                }
                if (null != InnerView.progressBar) {
                    // The progress bar is hidden only for an edited message without text
                    final boolean editedWithoutText = InnerView.binder.isEdited() && TextUtils.isEmpty(InnerView.binder.getShowText());
                    ScalarView.getPaint().setStrokeWidth(BaseLayout.getDp1());
                    ScalarView.getPaint().setColor(ChatThemeUtils.getPromptColor(InnerView.binder.isDirectLeft()));
                    canvas.drawLine(0, 0, 0, BaseLayout.getDp8() + BaseLayout.getDp2(), ScalarView.getPaint());
                    if (!editedWithoutText) {
                        // The bar sits 4dp right and 4dp down from the divider; the percent text
                        // then moves past the bar's 31dp plus 4dp and back up 6dp, or only 4dp
                        // right and up 2dp when the bar is hidden.
                        canvas.translate(BaseLayout.getDp4(), BaseLayout.getDp4());
                        InnerView.progressBar.draw(canvas);
                    }
                    if (null != InnerView.progressLayout) {
                        canvas.translate((!editedWithoutText ? BaseLayout.getDp31() : 0) + BaseLayout.getDp4(),
                                -(editedWithoutText ? BaseLayout.getDp2() : BaseLayout.getDp6()));
                        InnerView.progressLayout.draw(canvas);
                    }
                } else if (InnerView.isCompleted()) {
                    InnerView.downIcon.setBounds(0, 0, BaseLayout.getDp12(), BaseLayout.getDp12());
                    InnerView.downIcon.draw(canvas);
                }
            } catch (Exception exception) {
                LogUtils.logException(exception);
            } finally {
                canvas.restore();
            }
        }

        @Override
        public int layout(@NonNull ModelMusicView InnerView, @NonNull UiMode.LayoutMode layoutMode, int offsetY) {
            // Aligns the view horizontally with the back view and returns the y where the next
            // inner view begins.
            InnerView.offset(InnerView.binder.getBackView().offsetX(), offsetY);
            return offsetY + InnerView.height();
        }
    }
}
