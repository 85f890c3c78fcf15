/*
 * Draws a centered system message in a chat list, using text from SystemMessageFormatter.
 * updateLayout builds a text Layout with TextLayoutBuilder and may re-lay out a two-line result at
 * a tighter width. It then trims pinned messages, rebinds emoji spans, creates a SpanTouchHelper
 * and sets the cell size. getRenderer chooses an InternalMode to measure, position and draw that
 * layout. onDown must set the touch helper's view and offsets before handleUp runs in
 * containsTouch or onInnerClick. onBindView and onDetachView attach and detach the formatter and
 * the emoji listener as a pair.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.zenlenix.utils.LogUtils;
import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.helper.SpanTouchHelper;
import com.im.chat.chatwindow.list.ChatCellGestureHandler;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.span.MessageJumpSpan;
import com.im.chat.chatwindow.widgets.span.MessageLinkSpan;
import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.emot.widget.emoji.EmojiSpan;
import com.im.chat.message.constant.SystemMsgTypeEnum;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.CommonDialog;
import com.im.common.util.ChatViewUtilities;
import com.im.user.uinfo.UserAccountManager2;
import com.lorrotor.components.ScalarView;
import com.lorrotor.utilities.ImageUtilities;
import com.lorrotor.utilities.Utilities;

import java.util.Collections;

/**
 * 系统消息
 */
public class ModelActionView extends MessageInnerView implements ChatCellGestureHandler.CellTouchListener, EmojiUpdateListener,
                                                                 SystemMessageFormatter.SystemMessageListener, Cloneable {

    private final static int MAX_PINNED_LINES = 3;
    /**
     * Holds the builder from the last buildLayout call, so trimPinnedText can rebuild with the
     * same width, color and size settings.
     */
    private TextLayoutBuilder layoutBuilder;
    protected SystemMessageFormatter action;
    protected Layout layout;
    private SpanTouchHelper touchHandler;
    /**
     * Caps recursive re-layouts in buildLayout; updateLayout resets it to zero before each build.
     */
    private int relayoutCount = 0;

    public ModelActionView(@NonNull ViewBinder binder) {
        super(binder, binder.getAccountId());
        binder.setDirect(UiMode.Direct.CENTER);
        // The formatter turns the bound content into display text, and updateLayout then measures
        // it right away so the cell has a size before its first bind.
        action = new SystemMessageFormatter(binder.getContent(), binder.isForLink());
        updateLayout();
    }

    /**
     * dpTextMax is the width budget and size is TextLayoutBuilder's measure mode (2 is at-most, 1
     * is exactly). Returns null when the builder yields no layout.
     */
    private Layout buildLayout(int dpTextMax, int size) {
        if (binder.isForLink()) {
            layoutBuilder = newTextLayoutBuilder()
                    .setTextSize(ChatThemeUtils.getThemeBackgroundColor(binder.getAccountId()))
                    .setTextColor(ChatThemeUtils.getTitleColor())
                    .setText(action.getText())
                    .setWidth(dpTextMax, size);
        } else {//普通
            int textColor = getColor2(ChatThemeUtils.isCustomTheme(position) ?
                    R.color.white_final : R.color.color_ff909399_ffffffff);
            layoutBuilder = newTextLayoutBuilder()
                    .setTextSize((int) (BaseLayout.getDp12() * ChatThemeUtils.getFontScale(binder.getAccountId())))
                    .setTextColor(textColor)
                    .setText(action.getText())
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setWidth(dpTextMax, size);
        }
        // The builder is stored in a field before building because trimPinnedText reuses it.
        var layout = layoutBuilder.build();
        if (null == layout) {
            return null;
        }
        // Only text that wraps onto exactly two lines is re-balanced; one line or three or more
        // lines are kept as they are.
        if (layout.getLineCount() != 2) {
            return layout;
        }
        // Sums the two line widths to estimate the single-line width. For example, lines of 250
        // and 200 px give 450, and with a budget of 600 the text is rebuilt at exactly 458 (450
        // plus dp8).
        var width = layout.getLineWidth(0) + layout.getLineWidth(1);
        int maxScreenSize = ChatViewUtilities.getScreenHeight() - (BaseLayout.getDp38() + BaseLayout.getDp8() + BaseLayout.getDp8()) * 2;
        //再次布局
        if (width < dpTextMax && width < maxScreenSize && relayoutCount < 5) {
            relayoutCount++;
            // The rebuilt layout may still wrap into two lines and recurse again; relayoutCount
            // stops this after five rebuilds.
            return buildLayout((int) width + BaseLayout.getDp8(), 1);
        }
        return layout;
    }

    /**
     * 截断置顶消息
     */
    private void trimPinnedText(TextLayoutBuilder builder) {
        // Only pinned-message notices are trimmed. Trimming needs more than three lines and a
        // positive ellipsized width; otherwise the layout stays as built.
        if (action.getType() == SystemMsgTypeEnum.messagePinned.getValue()) {
            if (layout.getLineCount() <= 3 || layout.getEllipsizedWidth() <= 0) {
                return;
            }
            try {
                if (!(layout.getText() instanceof Spannable)) {
                    return;
                }
                Spannable str = (Spannable) layout.getText();
                var out = new SpannableStringBuilder();
                // Keeps text up to the end of the third line minus two characters, then appends an
                // ellipsis and a closing quote. EmojiUtils2.subSequence does the cut, and the
                // builder is rebuilt with the shortened text.
                out.append(EmojiUtils2.subSequence(str, 0, (layout.getLineEnd(2) - 2))).append("…\"");
                builder.setText(out);
                // Any exception during trimming is swallowed, which leaves the untrimmed layout in
                // place.
                layout = builder.build();
            } catch (Exception ignored) {}
        }
    }

    /**
     * Rebuilds the text and, only while attached, binds again so the new formatter is attached and
     * emoji spans follow the new layout.
     */
    private void refreshLayout() {
        updateLayout();
        if (isAttachedToWindow2()) {
            onBindView(getTopView());
        }
        requestRelayout();
    }


    @NonNull
    @Override
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.InnerType.ACTION;
    }

    @Override
    public Layout getContentLayout() {
        return layout;
    }

    @Override
    @NonNull
    protected InnerRenderer<ModelActionView> getRenderer(@NonNull UiMode.LayoutMode mode) {
        if (binder.isForLink()) {
            return InternalMode.LINK;
        }
        if (UiMode.LayoutMode.NORMAL == mode) {
            return InternalMode.NORMAL;
        } else {
            return InternalMode.SIMPLE;
        }
    }

    /**
     * Each constant overrides only what differs. The shared defaults below give zero padding,
     * centering inside the top view, a padded draw and a padded measure.
     */
    protected enum InternalMode implements InnerRenderer<ModelActionView> {
        QR_TITLE {
            @Override
            public int paddingTop(@NonNull ModelActionView base, @NonNull UiMode.LayoutMode mode) {
                return BaseLayout.getDp8();
            }
        },

        NORMAL {
            @Override
            public int paddingTop(@NonNull ModelActionView base, @NonNull UiMode.LayoutMode mode) {
                // NORMAL keeps the default draw and measure but moves the text down by dp3 through
                // paddingTop, which draw adds to offsetY.
                return BaseLayout.getDp3();
            }
        },

        SIMPLE() {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelActionView base, @NonNull UiMode.LayoutMode mode) {
                // Draws nothing while there is no layout or the host view is not attached to a
                // window.
                if (null == base.layout || base.getTopView() == null || !base.getTopView().isAttachedToWindow()) {
                    return;
                }
                ScalarView.resetPaint();
                ScalarView.getPaint().setTextSize(BaseLayout.getDp12());
                {
                    canvas.save();
                    // Unlike the default draw, SIMPLE translates to left() and top() and ignores
                    // paddingTop.
                    canvas.translate(base.left(), base.top());

                    if (ChatThemeUtils.isCustomTheme(base.binder.getAccountId())) {
                        ScalarView.getPaint().setColor(0x80545C6C);
                        float cornerRadius = BaseLayout.getDp15();
                        canvas.drawRoundRect(
                                0,
                                0,
                                base.layout.getWidth() + BaseLayout.getDp8() * 2,
                                base.layout.getHeight() + BaseLayout.getDp3() * 2,
                                cornerRadius,
                                cornerRadius,
                                ScalarView.getPaint()
                        );
                    }

                    canvas.translate(BaseLayout.getDp8(), BaseLayout.getDp3());

                    base.getReactionHelper().draw(canvas, base.layout, base.emojiHolder, base.width(),
                            base.height(), base.layout.getPaint().getColor());
                    if (base.binder.canDrawMosaic(base.getTopView())) {
                        Bitmap bitmap = Bitmap.createBitmap(base.layout.getWidth(), base.layout.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas1 = new Canvas(bitmap);
                        ScalarView.getPaint().setColor(0xFFA9ADB5);
                        canvas1.drawRect(0, 0, base.layout.getWidth(), base.layout.getHeight(), ScalarView.getPaint());
                        // The grey-filled bitmap sized to the text goes to
                        // ImageUtilities.drawMosaic, so the text area is covered rather than
                        // shown.
                        ImageUtilities.drawMosaic(canvas, bitmap, 0, 0, base.layout.getWidth(), base.layout.getHeight(), 0, 11);
                    }
                    canvas.restore();
                }
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelActionView base, @NonNull UiMode.LayoutMode mode) {
                if (null == base.layout) {
                    return Pair.create(0, 0);
                }
                // SIMPLE reserves dp8 of extra width in total and dp4 above and below, which is
                // less than the default measure.
                base.setSize(base.layout.getWidth() + BaseLayout.getDp8(), base.layout.getHeight() + BaseLayout.getDp4() * 2);
                return Pair.create(base.width(), base.height());
            }
        },

        LINK {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelActionView base, @NonNull UiMode.LayoutMode mode) {
                // LINK draws only the text through the reaction helper, with no background, inset
                // or mosaic.
                if (null == base.layout || base.getTopView() == null || !base.getTopView().isAttachedToWindow()) {
                    return;
                }

                base.getReactionHelper().draw(canvas, base.layout, base.emojiHolder, base.width(),
                        base.height(), base.layout.getPaint().getColor());
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelActionView base, @NonNull UiMode.LayoutMode mode) {
                if (null == base.layout) {
                    return Pair.create(0, 0);
                }
                // LINK cells are exactly as large as the text layout.
                base.setSize(base.layout.getWidth(), base.layout.getHeight());
                return Pair.create(base.width(), base.height());
            }
        };

        @Override
        public int paddingBottom(@NonNull ModelActionView base, @NonNull UiMode.LayoutMode mode) {
            return 0;
        }

        @Override
        public int paddingTop(@NonNull ModelActionView base, @NonNull UiMode.LayoutMode mode) {
            return 0;
        }

        @Override
        public int layout(@NonNull ModelActionView base, @NonNull UiMode.LayoutMode mode, int width) {
            // Without a host view nothing is positioned. Otherwise the cell is centered. For
            // example, a 1080 px wide host and a 400 px cell give an x offset of (1080 − 400) >> 1
            // = 340.
            if (base.getTopView() == null) {
                return 0;
            }
            base.offset((base.getTopView().getMeasuredWidth() - base.width()) >> 1,
                    (base.getTopView().getMeasuredHeight() - base.height()) >> 1);
            return 0;
        }

        @Override
        public void draw(@NonNull Canvas canvas, @NonNull ModelActionView base, @NonNull UiMode.LayoutMode mode) {
            if (null == base.layout || base.getTopView() == null || !base.getTopView().isAttachedToWindow()) {
                return;
            }
            ScalarView.resetPaint();
            ScalarView.getPaint().setTextSize(BaseLayout.getDp12());
            {
                canvas.save();
                // Moves to the cell's left edge and its vertical offset plus the mode's top
                // padding, so NORMAL sits dp3 lower than QR_TITLE's dp8 would.
                canvas.translate(base.left(), base.offsetY() + paddingTop(base, mode));

                if (ChatThemeUtils.isCustomTheme(base.binder.getAccountId())) {
                    ScalarView.getPaint().setColor(0x80545C6C);
                    float cornerRadius = BaseLayout.getDp15();
                    // On custom themes, a translucent rounded pill is drawn behind the text. It
                    // spans the text plus dp8 on each side and dp3 above and below.
                    canvas.drawRoundRect(
                            0,
                            0,
                            base.layout.getWidth() + BaseLayout.getDp8() * 2,
                            base.layout.getHeight() + BaseLayout.getDp3() * 2,
                            cornerRadius,
                            cornerRadius,
                            ScalarView.getPaint()
                    );
                }

                // Insets the text by the same dp8 and dp3 margins, so it sits inside the pill.
                canvas.translate(BaseLayout.getDp8(), BaseLayout.getDp3());

                base.getReactionHelper().draw(canvas, base.layout, base.emojiHolder, base.width(),
                        base.height(), base.layout.getPaint().getColor());
                if (base.binder.canDrawMosaic(base.getTopView())) {
                    Bitmap bitmap = Bitmap.createBitmap(base.layout.getWidth(), base.layout.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas1 = new Canvas(bitmap);
                    ScalarView.getPaint().setColor(0xFFA9ADB5);
                    canvas1.drawRect(0, 0, base.layout.getWidth(), base.layout.getHeight(), ScalarView.getPaint());
                    ImageUtilities.drawMosaic(canvas, bitmap, 0, 0, base.layout.getWidth(), base.layout.getHeight(), 0, 12);
                }
                canvas.restore();
            }
        }

        @Override
        public Pair<Integer, Integer> measure(@NonNull ModelActionView base, @NonNull UiMode.LayoutMode mode) {
            if (null == base.layout) {
                return Pair.create(0, 0);
            }
            // The width adds dp8 on both sides to match the pill. The height adds the pill's dp3
            // margins plus dp4 above and below, the same size updateLayout sets.
            base.setSize(base.layout.getWidth() + BaseLayout.getDp8() * 2, base.layout.getHeight() + BaseLayout.getDp3() * 2 + BaseLayout.getDp4() * 2);
            return Pair.create(base.width(), base.height());
        }
    }

    @Override
    public void onDrawBitmap(Canvas canvas, Bitmap bitmap) {
        if (null == layout) {
            return;
        }
        canvas.save();
        // Uses the same dp8 and dp5 inset for the translate and the pixel sample, so the mosaic
        // color comes from the bitmap at the text's top-left corner.
        canvas.translate(offsetX() + BaseLayout.getDp8(), offsetY() + BaseLayout.getDp5());
        ImageUtilities.drawMosaic(canvas, layout, bitmap.getPixel(offsetX() + BaseLayout.getDp8(), offsetY() + BaseLayout.getDp5()));
        canvas.restore();
    }

    @Override
    protected boolean hasEmojiSupport() {
        return true;
    }

    @Override
    protected void setupEmoji(@NonNull View parent) {
        // Binds emoji spans against getEmojiLayout, which is the same layout field that is drawn.
        emojiHolder = EmojiSpan.bind(10, parent, false, emojiHolder, getEmojiLayout());
    }

    protected void updateLayout() {
        relayoutCount = 0;
        if (binder.isForLink()) {
            // Link cells take their width budget from the binder's layout mode. The first
            // MessageLinkSpan found in the built text is then removed, and any others stay.
            this.layout = buildLayout(UiMode.layoutMode(binder).dpTextMax(binder.isForLink()), 2);
            if (null != this.layout && this.layout.getText() instanceof Spanned) {
                var text = (Spannable) this.layout.getText();
                var spans = text.getSpans(0, text.length(), MessageLinkSpan.class);
                if (null != spans && spans.length > 0) {
                    text.removeSpan(spans[0]);
                }
            }
        } else {
            // Non-link cells use the same bound as buildLayout's maxScreenSize: getScreenHeight()
            // minus twice (dp38 + dp8 + dp8).
            this.layout = buildLayout(ChatViewUtilities.getScreenHeight() - (BaseLayout.getDp38() + BaseLayout.getDp8() + BaseLayout.getDp8()) * 2, 2);
        }
        // With no layout, the method logs and returns early, so touchHandler and the size stay as
        // they were before this call.
        if (null == this.layout) {
            LogUtils.debug(ModelActionView.class.getSimpleName(), "invalid action text.");
            return;
        }
        // Runs only after layout is assigned, because trimPinnedText reads the field it replaces.
        if (null != layoutBuilder) {
            trimPinnedText(layoutBuilder);
        }
        var parent = binder.getTopView();
        // Unbinds before binding, so emoji spans from the previous layout stop updating once the
        // new layout replaces it.
        if (null != parent) {
            EmojiSpan.unbind(parent, emojiHolder);
            emojiHolder = EmojiSpan.bind(10, parent, false, emojiHolder, layout);
        }
        touchHandler = new SpanTouchHelper(layout, binder.isDirectRight()) {
            @Override
            public boolean handleUp(MotionEvent event) {
                // Normal span taps take priority. The pinned-message fallback below runs only when
                // no span consumed the release.
                if (super.handleUp(event)) {
                    return true;
                }
                var action = ModelActionView.this.action;
                if (null != action && action.getType() == SystemMsgTypeEnum.messagePinned.getValue()) {
                    if (null == ModelActionView.this.layout || null == ModelActionView.this.getTopView() ||
                            !(ModelActionView.this.layout.getText() instanceof Spannable)) {
                        return false;
                    }
                    var str = (Spannable) ModelActionView.this.layout.getText();
                    var obj = str.getSpans(0, str.length(), Object.class);
                    if (null != obj) {
                        for (var o : obj) {
                            if (o instanceof MessageJumpSpan) {
                                // Estimates where the centered text starts in the host view. In
                                // themes that are not custom it shifts left by dp31 + dp15. For
                                // example, a 1080 px host and 600 px text give 240 before that
                                // shift.
                                var rl = (ModelActionView.this.getTopView().getWidth() - ModelActionView.this.layout.getWidth()) / 2 -
                                        (ChatThemeUtils.isCustomTheme(ModelActionView.this.position) ? 0 :
                                                (BaseLayout.getDp31() + BaseLayout.getDp15()));
                                // The hit area widens the text by dp10 on each side and spans the
                                // text height plus dp3 above and below, so a tap near the notice
                                // still counts.
                                var r = new Rect(rl - BaseLayout.getDp10(), 0,
                                        rl + ModelActionView.this.layout.getWidth() + BaseLayout.getDp10(),
                                        ModelActionView.this.layout.getHeight() + BaseLayout.getDp3() * 2);
                                if (r.contains((int) event.getX(), (int) event.getY())) {
                                    ((MessageJumpSpan) o).onClick(ModelActionView.this.getTopView());
                                    return true;
                                }
                                // Only the first MessageJumpSpan is checked; a miss on it ends the
                                // search.
                                break;
                            }
                        }
                    }

                }
                return false;
            }
        };
        // Matches the size the default measure computes, so the cell has a size before the
        // renderer measures it.
        setSize(layout.getWidth() + BaseLayout.getDp8() * 2, layout.getHeight() + BaseLayout.getDp3() * 2 + BaseLayout.getDp4() * 2);
    }

    protected boolean isSystemMessage() {
        return true;
    }

    @Nullable
    public final SystemMessageFormatter getAction() {
        return this.action;
    }

    public boolean matchesSystemType(@NonNull SystemMsgTypeEnum smte) {
        // A null formatter never matches.
        return action != null && action.getType() == smte.getValue();
    }

    public void updateMessage(@NonNull DefaultImplMessage message) {
        // Detaches the old formatter only while the cell is attached, because onBindView attached
        // it only then.
        if (null != this.action && isAttachedToWindow2()) {
            this.action.detach();
        }
        this.action = new SystemMessageFormatter(message, binder.isForLink());
        // The rebuild is posted to the UI thread, so layout and bind changes happen on the thread
        // that draws them.
        Utilities.ui().post(() -> {
            refreshLayout();
        });
    }

    @Override
    public Layout getEmojiLayout() {
        return layout;
    }

    @Override
    public void resetState() {
        if (null != touchHandler) {
            touchHandler.reset();
        }
    }


    @Override
    public void onBindView(@NonNull View parent) {
        super.onBindView(parent);
        // Attaches the formatter and registers for emoji updates; onDetachView undoes both.
        action.attach(this);
        EmojiUtils2.addListener(this);

        // 这里是尝试解密
        if (binder.getContent().needReDecrypt()) {
            // Content flagged as needing decryption is queued for a retry under the current user's
            // message manager, one message at a time.
            MsgManager.getInstance(UserAccountManager2.getInstance().getUserId4())
                    .retryDecryptMessages(Collections.singletonList((DefaultImplMessage) binder.getContent()));
        }

    }

    @Override
    public boolean containsTouch(MotionEvent event) {
        // Touches outside the cell are rejected before span handling.
        if (!super.containsTouch(event)) {
            return false;
        }
        if (null != touchHandler && touchHandler.handleUp(event)) {
            return true;
        }
        // 系统消息需要特殊处理
        if (action.getType() == SystemMsgTypeEnum.userKeyChanged.getValue()) {
            var name = action.getFirstName();
            var msg = getFragmentActivity().getString(R.string.security_notification_content, name, name, ChatViewUtilities.getAppName(getFragmentActivity()));
            var dialog = new CommonDialog.Builder(getFragmentActivity())
                    .setTitle(R.string.system_security_notification)
                    .setMessage(msg)
                    .setNegativeButton(null, null)
                    .setPositiveButton(R.string.encrypt_tip_close, null)
                    .build();
            if (getFragmentActivity() instanceof BaseUI) {
                ((BaseUI) getFragmentActivity()).showDialog(dialog);
            }
        }
        // 所有的系统消息的点击不算，直接消耗。
        return true;
    }

    @Override
    public void refresh() {
        // Unlike refreshLayout, this rebuilds and re-lays out without binding the view again.
        this.updateLayout();
        requestRelayout();
    }

    @Override
    public void onDetachView(@NonNull View parent) {
        super.onDetachView(parent);
        EmojiUtils2.removeListener(this);
        action.detach();
        // Clears any pending span touch so the next bind starts with no press in progress.
        resetState();
    }

    @Override
    public void onDown(MotionEvent event) {
        // Quick-reply cells and presses outside the cell rectangle do not start span tracking.
        if (binder.isForQuickReply()) {
            return;
        }
        if (!getRect().contains((int) event.getX(), (int) event.getY())) {
            return;
        }

        touchHandler.setView(getTopView());
        if (UiMode.layoutMode(binder) == UiMode.LayoutMode.NORMAL) {
            // In NORMAL mode the touch offset adds dp7 vertically, so touch coordinates map onto
            // the text as it is drawn.
            touchHandler.setOffset(offsetX(), offsetY() + BaseLayout.getDp7());
        } else {
            touchHandler.setOffset(offsetX(), offsetY());
        }
        touchHandler.handleDown(event.getX(), event.getY(), event.getAction());
    }

    @Override
    public void onUpdate2() {
        // Redraws the cell when notified; the layout is not rebuilt.
        invalidateView();
    }

    @Override
    public boolean onInnerTouch(MessageItemModel model, MotionEvent e) {
        // Long presses go to the span helper, which reports whether a span consumed them.
        return touchHandler.handleLongPress();
    }

    @Override
    public boolean onInnerClick(MessageItemModel model, MotionEvent event) {
        // A span that handles the release consumes the click; otherwise the base class decides.
        if (null != touchHandler && touchHandler.handleUp(event)) {
            return true;
        }
        return super.onInnerClick(model, event);
    }
}
