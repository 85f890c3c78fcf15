/*
 * Draws a voice message inside the chat list straight onto a canvas: a round progress control, a
 * waveform seek bar, a duration label and, while unplayed, a small dot. The renderer picked for
 * the layout mode measures the view through measureVoiceSize, places it below the parent's bottom
 * edge and paints it with drawVoice. setSize also sizes the waveform, so its width follows the
 * view width. Binding supplies colors and waveform bytes, while attach and detach hand the parent
 * view to the waveform and progress control. Playback callbacks (onSeek, onStop, setPlaying,
 * onProgress) change the progress, visualizer and duration text that the next draw shows.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.message.attachment.AudioAttachment;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.main.MyApplication;
import com.lorrotor.components.AudioVisualizerDrawable;
import com.lorrotor.components.RadialProgress2;
import com.lorrotor.components.ScalarView;
import com.lorrotor.components.SeekBarWaveform;

import org.apache.commons.lang3.RandomUtils;

public class ModelVoiceView extends ModelAttachmentView<AudioAttachment> {

    /**
     * Sized in setSize, given its parent in onBindView and cleared in onUnbindView, and drawn
     * beside the progress control by drawVoice.
     */
    private final SeekBarWaveform waveform = new SeekBarWaveform(MyApplication.getInstance4());
    /**
     * Rebuilt by every updateDurationText call; drawVoice uses its height to sit it at the row
     * bottom and its width to place the dot.
     */
    protected Layout textLayout;
    /**
     * Created lazily by the first onSeek and set back to null in onStop, so it is only drawn
     * between those calls.
     */
    private AudioVisualizerDrawable visualizer;
    /**
     * Largest progress accepted by onSeek since the last stop; lower values are dropped unless
     * they are 0.
     */
    private float lastProgress;

    public ModelVoiceView(@NonNull ViewBinder binder) {
        super(binder, binder.getAccountId());
        // The attachment duration is truncated to int before it is formatted, so the label exists
        // before any playback callback arrives.
        int durationInSeconds = (int) getAttachment3().getDuration();
        updateDurationText(durationInSeconds);
    }

    @Override
    public void onModeChanged(@NonNull UiMode.LayoutMode layoutMode) {
        // Skips views that are not attached; otherwise it reapplies the current size so setSize
        // recomputes the waveform width for the new mode, then asks for relayout.
        if (!isAttachedToWindow2()) {
            return;
        }
        int sw = width();
        int sh = height();
        setSize(sw, sh);
        requestRelayout();
    }

    @NonNull
    @Override
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.InnerType.VOICE;
    }

    @Override
    @NonNull
    protected InnerRenderer<ModelVoiceView> getRenderer(@NonNull UiMode.LayoutMode layoutMode) {
        // NORMAL and CARD map to their own renderers; every other mode falls back to SIMPLE.
        if (layoutMode == UiMode.LayoutMode.NORMAL) {
            return InternalMode.NORMAL;
        } else if (UiMode.LayoutMode.CARD == layoutMode) {
            return InternalMode.CARD;
        }
        return InternalMode.SIMPLE;
    }

    @Override
    protected void openAttachmentFile() {
        binder.playAudio(false);
    }

    public void updateDurationText(int durationInSeconds) {
        // Label color depends on bubble direction, and the width limit comes from the current
        // layout mode and whether the message is shown as a link.
        final String textTime = ChatImageUtils.formatMediaTime(durationInSeconds, true);
        textLayout = new TextLayoutBuilder()
                .setTextSize(BaseLayout.getDp12())
                .setText(textTime)
                .setIncludeFontPadding(false)
                .setTextColor(ChatThemeUtils.getPromptColor(binder.isDirectLeft()))
                .setWidth(UiMode.layoutMode(binder).dpTextMax(binder.isForLink()), 2).build();
    }

    @Override
    protected void translateAttachment(boolean force) {
        if (progressView != null) {
            // Resets the progress icon to state 0 before the base class handles the attachment.
            progressView.setIcon(0, true, true);
        }
        super.translateAttachment(force);
    }

    public void measureVoiceSize(int paddingTop, int paddingBottom, @NonNull UiMode.LayoutMode mode) {
        // Multiplying by 1.0f makes the division below floating point; with an int duration it
        // would truncate to 0 for anything shorter than 599500.
        final float duration = ((AudioAttachment) binder.getContent().getAttachment()).getDuration() * 1.0f;
        int minVoiceWidth;
        if (binder.isDirectLeft()) {
            minVoiceWidth = BaseLayout.getDp175();
        } else {
            minVoiceWidth = BaseLayout.getDp175() + BaseLayout.getDp31();
        }

        // Despite the name, this is the extra width range above the minimum, not the maximum width
        // itself.
        int maxVoiceWidth = mode.dpMax(binder.isForLink()) - minVoiceWidth;
        //从minVoiceWidth到dpMax，随时长线性增加
        int width = minVoiceWidth + (int) ((duration / 599500) * maxVoiceWidth);
        int height = BaseLayout.getDp38();
        setSize(width, paddingTop + height + paddingBottom);
    }

    public void refreshSize() {
        // Reapplies the current width and height so the waveform size is recomputed, then requests
        // relayout.
        int sw = width();
        int sh = height();
        setSize(sw, sh);
        requestRelayout();
    }


    @Override
    protected int getDefaultRadiusType() {
        return 1;
    }

    @Override
    protected int getStateForKey(@NonNull String key) {
        // For key "0020" it reports state 4 only while the controller is not playing; every other
        // case defers to the base class.
        if (TextUtils.equals("0020", key) && !attachmentController.isPlaying()) {
            return 4;
        }
        return super.getStateForKey(key);
    }

    @Override
    protected Class<AudioAttachment> getAttachmentClass() {
        return AudioAttachment.class;
    }

    @Override
    public void onSeek(float progress, int durationInSeconds) {

        // The first seek creates the visualizer with no waveform data; later seeks feed it eight
        // random levels between 0 and 1, so the bars move on every call.
        if (visualizer == null) {
            visualizer = new AudioVisualizerDrawable(BaseLayout.getDp19() + BaseLayout.getDp2());
            visualizer.setColor(ChatThemeUtils.getConversationColor(binder.getAccountId()));
            visualizer.setWaveform(true, true, null);
        } else {
            float[] a = {RandomUtils.nextFloat(0.0f, 1.0f),
                    RandomUtils.nextFloat(0.0f, 1.0f),
                    RandomUtils.nextFloat(0.0f, 1.0f),
                    RandomUtils.nextFloat(0.0f, 1.0f),
                    RandomUtils.nextFloat(0.0f, 1.0f),
                    RandomUtils.nextFloat(0.0f, 1.0f),
                    RandomUtils.nextFloat(0.0f, 1.0f),
                    RandomUtils.nextFloat(0.0f, 1.0f)
            };
            visualizer.setWaveform(true, true, a);
        }
        updateDurationText(durationInSeconds);

        // 一定是增加的
        if (lastProgress > progress && progress != 0) {
            return;
        }

        lastProgress = progress;
        if (waveform != null) {
            waveform.setProgress(progress);
        }
    }

    @Override
    public void onAttachViews(@NonNull View parentView) {
        // Hands the parent to the waveform and the progress control as their second view;
        // onDetachView clears it again for the waveform.
        if (waveform != null) {
            waveform.setSecondView(parentView);
        }
        if (progressView != null) {
            progressView.setSecond(parentView);
        }
    }

    @Override
    public void onBindView(@NonNull View parentView) {
        super.onBindView(parentView);
        // Colors come from this view's position; the last two arguments are fixed white.
        progressView.setColors(ChatThemeUtils.getConversationColor(position), ChatThemeUtils.getUnsetColor(), 0xffffffff, 0xffffffff);
        waveform.setParentView(parentView);
        // Falls back to 34 random bytes when the attachment has no waveform, so each bind without
        // data gets a new random shape.
        if (getAttachment3() != null && getAttachment3().getWaveform() != null) {
            waveform.setWaveform(getAttachment3().getWaveform());
        } else {
            waveform.setWaveform(RandomUtils.nextBytes(34));
        }

        // The duplicate flag only ever turns the controller's duplicate mode on; it is never
        // cleared here.
        if (binder.getContent().getExtendDataBean().duplicate) {
            attachmentController.setDuplicate(true);
        }

        // In night mode all three waveform colors use white tones; in day mode the two upper
        // colors use the conversation color over a faint dark base.
        waveform.setColors(
                ChatThemeUtils.isNightMode(position) ? 0x33ffffff : 0x1a000000,
                ChatThemeUtils.isNightMode(position) ? 0xffffffff : ChatThemeUtils.getConversationColor(position),
                ChatThemeUtils.isNightMode(position) ? 0xffffffff : ChatThemeUtils.getConversationColor(position));
    }

    @Override
    public void onUnbindView(@NonNull View parentView) {
        super.onUnbindView(parentView);
        if (waveform != null) {
            // Removes the parent from the waveform so an unbound view no longer holds it.
            waveform.setParentView(null);
        }
    }

    @Override
    public void onBlocked() {
        if (progressView != null) {
            progressView.setIcon(13, true, true);
        }
    }

    @Override
    protected boolean isAutoPlayEnabled() {
        return true;
    }

    @Override
    public void onDetachView(@NonNull View parentView) {
        super.onDetachView(parentView);
        if (waveform != null) {
            waveform.setSecondView(null);
        }
    }

    @Override
    protected boolean isAutoDownloadEnabled() {
        return true;
    }

    @Override
    public void onProgress(float progress) {
        // Transfer progress is not shown when there is no progress control, when the file can
        // already be opened, or when the transfer state is 1.
        if (progressView == null || isOpenable() || getTransferState() == 1) {
            return;
        }
        // The icon depends on whether audio is playing: 13 while playing, 3 otherwise; then the
        // ring background is turned on and the progress is set.
        if (attachmentController.isPlaying()) {
            updateProgressIcon(13, true, true);
        } else {
            updateProgressIcon(3, true, true);
        }
        progressView.setDrawBackground(true);
        progressView.setProgress(progress, true);
    }

    /**
     * The three renderers place the view the same way, at the back view's left edge and the given
     * parent bottom, and return its new bottom. They differ only in paddings and in the left inset
     * they pass to drawVoice.
     */
    private enum InternalMode implements InnerRenderer<ModelVoiceView> {
        NORMAL {
            @Override
            public int layout(@NonNull ModelVoiceView view, @NonNull UiMode.LayoutMode mode, int parentBottom) {
                view.offset(view.binder.getBackView().left(), parentBottom);
                return parentBottom + view.height();
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelVoiceView view, @NonNull UiMode.LayoutMode mode) {
                drawVoice(canvas, view, paddingTop(view, mode), paddingBottom(view, mode), BaseLayout.getDp12());
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelVoiceView view, @NonNull UiMode.LayoutMode mode) {
                view.measureVoiceSize(paddingTop(view, mode), paddingBottom(view, mode), mode);
                return Pair.create(view.width(), view.height());
            }

            @Override
            public int paddingTop(@NonNull ModelVoiceView view, @NonNull UiMode.LayoutMode mode) {
                // Link previews get no vertical padding; otherwise the top inner view gets 8dp and
                // the rest 4dp.
                if (view.binder.isForLink()) {
                    return 0;
                }
                return view.binder.isTopmost(view) ? BaseLayout.getDp8() : BaseLayout.getDp4();
            }

            @Override
            public int paddingBottom(@NonNull ModelVoiceView view, @NonNull UiMode.LayoutMode mode) {
                if (view.binder.isForLink()) {
                    return 0;
                }
                return view.binder.isLastInner(view) ? BaseLayout.getDp6() : 0;
            }
        },
        SIMPLE {
            @Override
            public int layout(@NonNull ModelVoiceView view, @NonNull UiMode.LayoutMode mode, int parentBottom) {
                view.offset(view.binder.getBackView().left(), parentBottom);
                return parentBottom + view.height();
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelVoiceView view, @NonNull UiMode.LayoutMode mode) {
                drawVoice(canvas, view, paddingTop(view, mode), paddingBottom(view, mode), 0);
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelVoiceView view, @NonNull UiMode.LayoutMode mode) {
                view.measureVoiceSize(paddingTop(view, mode), paddingBottom(view, mode), mode);
                return Pair.create(view.width(), view.height());
            }

            @Override
            public int paddingTop(@NonNull ModelVoiceView view, @NonNull UiMode.LayoutMode mode) {
                // Top padding is 0 only for the first inner view when no avatar is shown; every
                // other case gets 3dp, and the bottom is always 0.
                return view.binder.isFirstInner(view) && !view.binder.canShowAvatar() ? 0 : BaseLayout.getDp3();
            }

            @Override
            public int paddingBottom(@NonNull ModelVoiceView view, @NonNull UiMode.LayoutMode mode) {
                return 0;
            }
        },
        CARD {
            @Override
            public int layout(@NonNull ModelVoiceView view, @NonNull UiMode.LayoutMode mode, int parentBottom) {
                view.offset(view.binder.getBackView().left(), parentBottom);
                return parentBottom + view.height();
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelVoiceView view, @NonNull UiMode.LayoutMode mode) {
                drawVoice(canvas, view, paddingTop(view, mode), paddingBottom(view, mode), BaseLayout.getDp15());
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelVoiceView view, @NonNull UiMode.LayoutMode mode) {
                view.measureVoiceSize(paddingTop(view, mode), paddingBottom(view, mode), mode);
                return Pair.create(view.width(), view.height());
            }

            @Override
            public int paddingTop(@NonNull ModelVoiceView view, @NonNull UiMode.LayoutMode mode) {
                // Cards pad 10dp above the first inner view and 8dp otherwise, and 12dp below only
                // the last one.
                return view.binder.isFirstInner(view) ? BaseLayout.getDp10() : BaseLayout.getDp8();
            }

            @Override
            public int paddingBottom(@NonNull ModelVoiceView view, @NonNull UiMode.LayoutMode mode) {
                return view.binder.isLastInner(view) ? BaseLayout.getDp12() : 0;
            }
        };

        private static void drawVoice(@NonNull Canvas canvas, @NonNull ModelVoiceView view, int paddingTop, int paddingBottom, int left) {

            int leftOrOffset;
            // Link previews draw from x = 0 and ignore both the view offset and the renderer's
            // left inset.
            if (view.binder.isForLink()) {
                leftOrOffset = 0;
            } else {
                leftOrOffset = view.offsetX() + left;
            }
            if (view.progressView != null) {
                // The progress control is a 38dp square at the left of the row, below the top
                // padding.
                view.progressView.setProgressRect(leftOrOffset, view.offsetY() + paddingTop, BaseLayout.getDp38() + leftOrOffset, view.offsetY() + paddingTop + BaseLayout.getDp38());
                view.progressView.draw(canvas);
            }
            // Every later translate builds on the previous one; restore at the end undoes them all
            // for the caller's canvas.
            canvas.save();
            canvas.translate(leftOrOffset, view.offsetY() + paddingTop);

            // The visualizer is drawn only while waiting or paused and only after onSeek has
            // created it, centered 19dp inside the progress square.
            if (view.isWaiting() || view.isPaused()) {
                if (view.visualizer != null) {
                    view.visualizer.setParentView(view.getTopView());
                    view.visualizer.draw(canvas, BaseLayout.getDp19(), BaseLayout.getDp19(), true);
                }
            }

            // Moves past the 38dp control and an 8dp gap, the same amounts setSize subtracts from
            // the waveform width.
            canvas.translate(BaseLayout.getDp38() + BaseLayout.getDp8(), 0);
            view.waveform.draw(canvas);
            // Moves down so the duration text's bottom sits 2dp above the bottom of the 38dp row.
            canvas.translate(0, BaseLayout.getDp38() - BaseLayout.getDp2() - view.textLayout.getHeight());
            view.textLayout.draw(canvas);

            // The dot appears while the message status is not played and the view is not part of a
            // combined message; the shared paint is reset before its color is set.
            if (view.binder.getMsgStatusEnum() != MsgStatusEnum.played.getValue() && !view.binder.isForCombined()) {
                ScalarView.resetPaint();
                ScalarView.getPaint().setColor(ChatThemeUtils.getConversationColor(view.binder.getAccountId()));
                // The dot sits 4dp to the right of the label and 4dp lower, and it is drawn as a
                // 3dp-radius circle.
                canvas.translate(view.textLayout.getWidth() + BaseLayout.getDp4(), BaseLayout.getDp4());
                canvas.drawCircle(BaseLayout.getDp3(), BaseLayout.getDp3(), BaseLayout.getDp3(), ScalarView.getPaint());
            }

            canvas.restore();
        }

    }

    @Override
    public boolean setPlaying(boolean playing) {
        if (waveform != null) {
            // Rewinds the waveform on every play state change; lastProgress is left unchanged
            // here.
            waveform.setProgress(0);
        }
        return super.setPlaying(playing);
    }

    @Override
    public void onStop() {
        // Clears progress, drops the visualizer, resets the icon and restores the full duration
        // label, then redraws.
        lastProgress = 0;
        visualizer = null;
        updateProgressIcon(0, false, false);
        if (getAttachment3() != null) {
            updateDurationText((int) getAttachment3().getDuration());
        }
        lastProgress = 0;
        if (waveform != null) {
            waveform.setProgress(0);
        }
        invalidateView();
    }

    @Override
    protected boolean supportsDirectOpen() {
        return true;
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // The extra 12dp cut applies only when this view is the top one and the message is pinned.
        boolean isPin = binder.isTopmost(this) && binder.isPin();
        // Example: a 240dp wide view gives 240 - 24 - 38 - 8 = 170dp for the waveform, or 158dp
        // when pinned; its height is always 10dp.
        int w = width() - 2 * BaseLayout.getDp12() - BaseLayout.getDp38() - BaseLayout.getDp8() - (isPin ? BaseLayout.getDp12() : 0);
        int h = BaseLayout.getDp10();
        waveform.setSize(w, h);
    }
}
