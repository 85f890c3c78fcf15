/*
 * Draws a link preview inside a chat message cell: a vertical bar in the conversation color, a
 * title, a summary, and then either a description with an optional 48dp icon or an embedded group
 * of linked messages. fromBinder picks a link entity from the message text and creates the view.
 * onBindView looks up the LinkObject in per-account storage, registers for its callbacks and
 * replays any data it already holds. The callbacks build the text layouts or the message group and
 * request a relayout, while getRenderer uses the link's type to choose one of four renderer
 * constants that measure, lay out, draw and paint onto a captured bitmap. Touches go first to a
 * span helper over the description, then to the embedded group in shifted coordinates, and
 * otherwise become an item click.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.im.R;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.UiMode.LayoutMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.controller.others.LinkObject;
import com.im.chat.chatwindow.controller.others.PermanentStorage;
import com.im.chat.chatwindow.helper.SpanTouchHelper;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.ChatCellGestureHandler;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.util.ChatViewUtilities;
import com.im.model.message.ImContentData;
import com.lorrotor.components.ScalarView;
import com.lorrotor.utilities.ImageUtilities;
import com.lorrotor.utilities.Utilities;

import im.content.TextEntity;

import java.util.List;

public class ModelLinkView extends MessageInnerView implements ChatCellGestureHandler.CellTouchListener, LinkObject.LinkListener, EmojiUpdateListener {

    /**
     * Built once in the constructor from the app name string in the conversation color, so it is
     * set before any renderer runs.
     */
    private final Layout titleLayout;
    /**
     * Origin URL used as the key to look up the LinkObject again on every bind.
     */
    private final String linkUrl;
    /**
     * Null until onUpdate or onUpdateMessage supplies a non-empty summary.
     */
    private Layout summaryLayout;
    /**
     * Only onUpdate builds this; while it is null, GENERIC measures as 0x0 and draws no
     * description.
     */
    private Layout descLayout;
    /**
     * Header drawable from onUpdate; when present, summary and description widths shrink by 48dp
     * plus 8dp and the icon is drawn at the right edge.
     */
    private Drawable icon;

    /**
     * Embedded model of the linked messages; assigned only inside the UI-thread post in
     * attachGroup.
     */
    private MessageItemModel group;
    /**
     * Set in onBindView and cleared in onUnbindView; while null or invalid, getRenderer returns
     * INVALID.
     */
    private LinkObject linkObject;

    /**
     * Created in onUpdate over the current descLayout; handles taps and long presses on spans in
     * the description.
     */
    private SpanTouchHelper gestureHelper;

    public interface LinkMode extends InnerRenderer<ModelLinkView> {

        /**
         * Paints over a captured bitmap, hiding the summary with a mosaic whose color is sampled
         * from a bitmap pixel.
         */
        void drawScreenShot(@NonNull ModelLinkView item, Canvas canvas, Bitmap bitmap, @NonNull LayoutMode mode);
    }

    /**
     * Renderers chosen by getRenderer; the padding methods at the end of the enum are shared by
     * all four: 4dp on top, and bottom padding only when this view is the binder's last inner
     * view.
     */
    private enum InternalMode implements LinkMode {
        INVALID {
            @Override
            public int paddingTop(@NonNull ModelLinkView item, @NonNull LayoutMode mode) {
                return 0;
            }

            @Override
            public int paddingBottom(@NonNull ModelLinkView item, @NonNull LayoutMode mode) {
                return 0;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelLinkView item, @NonNull LayoutMode mode) {
                return Pair.create(0, 0);
            }

            // Takes no size of its own, but still moves to the back view's x and advances offsetY
            // by whatever height the item currently reports.
            @Override
            public int layout(@NonNull ModelLinkView item, @NonNull LayoutMode mode, int offsetY) {
                item.offset(item.binder.getBackView().offsetX(), offsetY);
                return offsetY + item.height();
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelLinkView item, @NonNull LayoutMode mode) {

            }

            @Override
            public void drawScreenShot(@NonNull ModelLinkView item, Canvas canvas, Bitmap bitmap, @NonNull LayoutMode mode) {

            }
        },
        GENERIC {
            @Override
            public void drawScreenShot(@NonNull ModelLinkView item, Canvas canvas, Bitmap bitmap, @NonNull LayoutMode mode) {
                canvas.save();
                int dx = item.binder.isForCard() ? BaseLayout.getDp15() : mode == LayoutMode.NORMAL ? BaseLayout.getDp12() : 0;
                int w = Math.min(item.offsetX() + dx + BaseLayout.getDp10(), bitmap.getWidth() - 1);
                int h = Math.min(item.offsetY(), bitmap.getHeight() - 1);
                canvas.translate(w, h);
                ImageUtilities.drawMosaic(canvas, item.summaryLayout, bitmap.getPixel(w, h));
                canvas.restore();
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelLinkView item, @NonNull LayoutMode mode) {
                // With no description, nothing is measured and setSize is not called, so the item
                // keeps its previous size.
                if (item.descLayout == null) return Pair.create(0, 0);
                int dw = item.descLayout.getWidth();
                int dh = item.descLayout.getHeight();
                // With an icon, the status view goes below the text and the width grows by the
                // 48dp icon plus an 8dp gap; without one, the last inner view reserves reaction
                // space measured against the description.
                if (item.icon != null) {
                    ScalarView view = item.binder.getStatusView();
                    if (view != null) {
                        dh += view.height() + BaseLayout.getDp8();
                    }
                    dw += BaseLayout.getDp48() + BaseLayout.getDp8();
                } else {
                    if (item.binder.isLastInner(item)) {
                        ScalarView view = item.binder.getStatusView();
                        if (view != null) {
                            Pair<Integer, Integer> reactPadding = item.measureReactionPadding(item.descLayout, false, view.width(), view.height(), item.binder.getAccountId());
                            dw += reactPadding.first;
                            dh += reactPadding.second;
                        }
                    }
                }
                // Height is the paddings, title, summary and description extras plus two 2dp gaps;
                // e.g. with 2dp as 2px, paddings 4+0, title 40, summary 60 and dh 80 give
                // 4+40+2+60+2+80 = 188.
                int h = paddingTop(item, mode) + paddingBottom(item, mode) + item.titleLayout.getHeight() + BaseLayout.getDp2()
                        + item.summaryLayout.getHeight() + BaseLayout.getDp2() + dh;
                // Width is the widest of title, summary and dw, plus 10dp for the 2dp bar and the
                // 8dp gap beside it.
                int w = Math.max(Math.max(item.titleLayout.getWidth(), item.summaryLayout.getWidth()), dw)
                        + BaseLayout.getDp2() + BaseLayout.getDp8();
                item.setSize(w, h);
                return Pair.create(w, h);
            }

            @Override
            public int layout(@NonNull ModelLinkView item, @NonNull LayoutMode mode, int offsetY) {
                // The maximum width is taken from the back view before the item is positioned; in
                // card mode updateMaxWidth swaps it for the screen height.
                item.updateMaxWidth(item.binder.getBackView().width());
                item.offset(item.binder.getBackView().offsetX(), offsetY);
                return offsetY + item.height();
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelLinkView item, @NonNull LayoutMode mode) {
                canvas.save();
                int dx = item.binder.isForCard() ? BaseLayout.getDp15() : mode == LayoutMode.NORMAL ? BaseLayout.getDp12() : 0;
                canvas.translate(item.offsetX() + dx, item.offsetY() + paddingTop(item, mode));
                // The bar covers title, summary and description but not the top or bottom padding.
                int vHeight = item.titleLayout.getHeight() + BaseLayout.getDp2()
                        + item.summaryLayout.getHeight() + BaseLayout.getDp2()
                        + (item.descLayout == null ? 0 : item.descLayout.getHeight());
                // The paint comes from a static getter, so it is reset and restyled before each
                // use.
                ScalarView.resetPaint();
                ScalarView.getPaint().setColor(ChatThemeUtils.getConversationColor(item.binder.getAccountId()));
                ScalarView.getPaint().setStyle(Paint.Style.STROKE);
                ScalarView.getPaint().setStrokeWidth(BaseLayout.getDp2());
                canvas.drawLine(0, 0, 0, vHeight, ScalarView.getPaint());
                // Moves 10dp right so the text starts beside the bar.
                canvas.translate(BaseLayout.getDp10(), 0);
                item.titleLayout.getPaint().setFakeBoldText(true);
                item.titleLayout.draw(canvas);
                canvas.translate(0, item.titleLayout.getHeight() + BaseLayout.getDp2());
                item.summaryLayout.getPaint().setFakeBoldText(true);
                item.summaryLayout.draw(canvas);
                // Hides the summary with a mosaic when the binder allows it for the top view.
                if (item.binder.canDrawMosaic(item.getTopView())) {
                    ImageUtilities.drawMosaic(canvas, item.summaryLayout, item.getScreenshotBackgroundColor());
                }
                canvas.translate(0, item.summaryLayout.getHeight() + BaseLayout.getDp2());
                if (item.descLayout != null)
                    item.descLayout.draw(canvas);
                canvas.restore();

                // The icon is drawn in a second save/restore block in the item's own coordinates,
                // right-aligned (flush in SIMPLE mode, inset 12dp otherwise) and centered against
                // vHeight, e.g. vHeight 100 gives (100-48)>>1 = 26.
                if (item.icon == null) return;
                canvas.save();
                if (mode == LayoutMode.SIMPLE) {
                    canvas.translate(item.offsetX() + item.width() - BaseLayout.getDp48(), item.offsetY() + paddingTop(item, mode) + ((vHeight - BaseLayout.getDp48()) >> 1));
                } else {
                    canvas.translate(item.offsetX() + item.width() - BaseLayout.getDp12() - BaseLayout.getDp48(), item.offsetY() + paddingTop(item, mode) + ((vHeight - BaseLayout.getDp48()) >> 1));
                }
                item.icon.setBounds(0, 0, BaseLayout.getDp48(), BaseLayout.getDp48());
                item.icon.draw(canvas);
                canvas.restore();
            }
        },
        /**
         * Handles message links without a title; each method falls back to GENERIC until a message
         * group has been attached.
         */
        MESSAGE {
            @Override
            public void drawScreenShot(@NonNull ModelLinkView item, Canvas canvas, Bitmap bitmap, @NonNull LayoutMode mode) {
                if (item.group == null) {
                    GENERIC.drawScreenShot(item, canvas, bitmap, mode);
                    return;
                }
                if (item.summaryLayout == null) return;
                canvas.save();
                // Inset depends only on mode here (12dp NORMAL, 15dp CARD, otherwise 0), not on
                // isForCard as in GENERIC.
                int dx = 0;
                if (mode == LayoutMode.NORMAL) {
                    dx = BaseLayout.getDp12();
                } else if (mode == LayoutMode.CARD) {
                    dx = BaseLayout.getDp15();
                }
                // The sample point is the summary's top-left corner, below the padding, the title
                // and a 2dp gap, clamped to the bitmap.
                int h = item.offsetY() + paddingTop(item, mode);
                int w = Math.min(bitmap.getWidth() - 1, dx + item.offsetX() + BaseLayout.getDp10());
                h = Math.min(bitmap.getHeight() - 1, h + item.titleLayout.getHeight() + BaseLayout.getDp2());
                canvas.translate(w, h);
                ImageUtilities.drawMosaic(canvas, item.summaryLayout, bitmap.getPixel(w, h));
                // Moves back 15dp and below the summary so each inner message view paints its own
                // part of the screenshot.
                canvas.translate(-BaseLayout.getDp15(), item.summaryLayout.getHeight() + BaseLayout.getDp2());
                if (!item.group.getInners().isEmpty()) {
                    for (int i = 0; i < item.group.getInners().size(); i++) {
                        MessageInnerView model = item.group.getInners().get(i);
                        model.onDrawBitmap(canvas, bitmap);
                    }
                }
                canvas.restore();
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelLinkView item, @NonNull LayoutMode mode) {
                // Without a group or summary this falls back to GENERIC.
                if (item.group == null || item.summaryLayout == null) {
                    return GENERIC.measure(item, mode);
                }
                // Horizontal inset for the group: 24dp NORMAL, 15dp CARD, otherwise 0, plus the
                // 10dp bar gap.
                int dx = mode == LayoutMode.NORMAL ? BaseLayout.getDp24() : mode == LayoutMode.CARD ? BaseLayout.getDp15() : 0;
                dx += BaseLayout.getDp10();
                Pair<Integer, Integer> p = item.group.measure();
                int h = paddingTop(item, mode) + paddingBottom(item, mode) + item.titleLayout.getHeight() + BaseLayout.getDp2()
                        + item.summaryLayout.getHeight() + BaseLayout.getDp2() + p.second;
                ScalarView view = item.binder.getStatusView();
                // Room for the status view is added only when there is no reaction view.
                if (view != null && item.binder.getReactionView() == null) {
                    h += view.height() + BaseLayout.getDp2();
                }

                // The text inset matches summaryDx in buildSummary; e.g. title 200 and summary 180
                // with a 34px inset give 234, the group at 250 plus 34 gives 284, so w is 284.
                int w = (mode == LayoutMode.NORMAL ? BaseLayout.getDp22() : BaseLayout.getDp8() + BaseLayout.getDp2()) + BaseLayout.getDp12();
                w = Math.max(Math.max(item.titleLayout.getWidth(), item.summaryLayout.getWidth()) + w, p.first + dx);
                item.setSize(w, h);
                return Pair.create(w, h);
            }

            @Override
            public int layout(@NonNull ModelLinkView item, @NonNull LayoutMode mode, int offsetY) {
                if (item.group == null) {
                    return GENERIC.layout(item, mode, offsetY);
                }
                item.updateMaxWidth(item.binder.getBackView().width());
                // Narrows the group's back rect before group.layout() so the messages fit beside
                // the bar, e.g. a 300px back view with 12dp=12px and 10dp=10px leaves 300-24-10 =
                // 266.
                Rect r = item.group.getBackView().getRect();
                r.set(r.left, r.top, r.left + item.binder.getBackView().width() - 2 * BaseLayout.getDp12() - BaseLayout.getDp10(), r.bottom);
                item.group.layout();
                item.offset(item.binder.getBackView().offsetX(), offsetY);
                return offsetY + item.height();
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelLinkView item, @NonNull LayoutMode mode) {
                if (item.group == null) {
                    GENERIC.draw(canvas, item, mode);
                    return;
                }
                if (item.summaryLayout == null) return;
                canvas.save();
                int dx = mode == LayoutMode.NORMAL ? BaseLayout.getDp12() : mode == LayoutMode.CARD ? BaseLayout.getDp15() : 0;
                canvas.translate(item.offsetX() + dx, item.offsetY() + paddingTop(item, mode));
                // The bar length uses the group's laid-out height instead of a description.
                int h = item.titleLayout.getHeight() + BaseLayout.getDp2()
                        + item.summaryLayout.getHeight() + BaseLayout.getDp2()
                        + item.group.getBackView().height();
                ScalarView.resetPaint();
                ScalarView.getPaint().setColor(ChatThemeUtils.getConversationColor(item.binder.getAccountId()));
                ScalarView.getPaint().setStyle(Paint.Style.STROKE);
                ScalarView.getPaint().setStrokeWidth(BaseLayout.getDp2());
                canvas.drawLine(0, 0, 0, h, ScalarView.getPaint());
                canvas.translate(BaseLayout.getDp10(), 0);
                item.titleLayout.getPaint().setFakeBoldText(true);
                item.titleLayout.draw(canvas);
                canvas.translate(0, item.titleLayout.getHeight() + BaseLayout.getDp2());
                item.summaryLayout.getPaint().setFakeBoldText(true);
                item.summaryLayout.draw(canvas);
                if (item.binder.canDrawMosaic(item.getTopView())) {
                    ImageUtilities.drawMosaic(canvas, item.summaryLayout, item.getScreenshotBackgroundColor());
                }
                canvas.translate(0, item.summaryLayout.getHeight() + BaseLayout.getDp2());
                // The group draws into the canvas already shifted below the summary.
                item.group.draw(canvas);
                canvas.restore();
            }
        },
        /**
         * External links take no space: layout returns offsetY unchanged, unlike INVALID, which
         * adds the item's height.
         */
        OUTSIDE {
            @Override
            public void drawScreenShot(@NonNull ModelLinkView item, Canvas canvas, Bitmap bitmap, @NonNull LayoutMode mode) {

            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelLinkView item, @NonNull LayoutMode mode) {
            }

            @Override
            public int layout(@NonNull ModelLinkView item, @NonNull LayoutMode mode, int offsetY) {
                return offsetY;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelLinkView item, @NonNull LayoutMode mode) {
                return Pair.create(0, 0);
            }
        };

        @Override
        public int paddingTop(@NonNull ModelLinkView item, @NonNull LayoutMode mode) {
            return BaseLayout.getDp4();
        }

        @Override
        public int paddingBottom(@NonNull ModelLinkView item, @NonNull LayoutMode mode) {
            return item.binder.isLastInner(item) ? BaseLayout.getLastInnerPadding() : 0;
        }
    }

    /**
     * Only the title exists at construction; the summary, description and group arrive through the
     * LinkObject callbacks after binding.
     */
    public ModelLinkView(@NonNull ViewBinder binder, @NonNull String linkUrl) {
        super(binder, binder.getAccountId());
        this.linkUrl = linkUrl;
        this.titleLayout = MessageInnerView.newTextLayoutBuilder()
                .setText(getLocalizedString(R.string.app_name))
                .setTextColor(ChatThemeUtils.getConversationColor(binder.getAccountId()))
                .setTextSize(BaseLayout.getDp14())
                .build();
    }

    private void buildDescription(@NonNull CharSequence description, LayoutMode mode, Drawable icon) {
        // Description width is the mode's text maximum with a 10dp inset, less room for the icon.
        int descWidth = mode.dpTextMax(binder.isForLink(), BaseLayout.getDp8() + BaseLayout.getDp2());
        if (icon != null)
            descWidth -= BaseLayout.getDp48() + BaseLayout.getDp8();
        ScalarView.getPaint().setTextSize(BaseLayout.getDp14());
        // Trims the text at the end to 2 × width × 3.75 before layout, e.g. width 200 gives a
        // 1500px budget; the layout then wraps it to the width.
        CharSequence cs = TextUtils.ellipsize(description, ScalarView.getPaint(), 2 * descWidth * 3.75f, TextUtils.TruncateAt.END);
        this.descLayout = MessageInnerView.newTextLayoutBuilder()
                .setTextSize(BaseLayout.getDp14())
                .setTextColor(getColor2(R.color.color_ff333333_ffffffff))
                .setText(cs)
                .setWidth(descWidth, 2)
                .build();
    }

    private void buildSummary(@NonNull CharSequence summary, LayoutMode mode, Drawable icon) {
        // Inset is 22dp in NORMAL and 10dp otherwise, plus 12dp, the same value MESSAGE.measure
        // adds to the text width.
        int summaryDx = mode == LayoutMode.NORMAL ? BaseLayout.getDp22() : BaseLayout.getDp8() + BaseLayout.getDp2();
        summaryDx += BaseLayout.getDp12();
        int summaryWidth = mode.dpTextMax(binder.isForLink(), summaryDx);
        if (icon != null) summaryWidth -= BaseLayout.getDp48() + BaseLayout.getDp8();
        ScalarView.getPaint().setTextSize(BaseLayout.getDp14());
        // Trims the middle to 2 × width × 0.90, e.g. width 200 gives 360px; the layout is also
        // limited to 2 lines with a middle ellipsis.
        CharSequence cs = TextUtils.ellipsize(summary, ScalarView.getPaint(), 2 * summaryWidth * 0.90f, TextUtils.TruncateAt.MIDDLE);
        this.summaryLayout = MessageInnerView.newTextLayoutBuilder()
                .setTextSize(BaseLayout.getDp14())
                .setTextColor(getColor2(R.color.color_ff333333_ffffffff))
                .setText(cs)
                .setMaxLines(2)
                .setEllipsize(TextUtils.TruncateAt.MIDDLE)
                .setWidth(summaryWidth, 2)
                .build();
    }

    /**
     * Returns null when the text is empty, there are no entities, or no entity yields a
     * LinkObject.
     */
    public static ModelLinkView fromBinder(@NonNull ViewBinder binder) {
        String text = binder.getShowText();
        if (TextUtils.isEmpty(text)) return null;
        List<ImContentData.InnerTextEntity> entityList = binder.getEntities();
        if (entityList == null || entityList.isEmpty()) return null;
        PermanentStorage ps = Depot.getPs(binder.getAccountId());
        LinkObject obj = null;
        // The last previewable link in the text wins
        for (int index = entityList.size() - 1; index >= 0; index--) {
            try {
                ImContentData.InnerTextEntity entity = entityList.get(index);
                // URL entities take their link from the text, and spans that fall outside the text
                // or have a negative length are skipped.
                if (entity.type == TextEntity.Type.URL && !entity.disablePreview) {
                    int start = entity.offset;
                    int end = entity.offset + entity.length;
                    if (start < 0 || end > text.length()) {
                        continue;
                    }
                    if (entity.length < 0) {
                        continue;
                    }
                    obj = LinkObject.obtain(ps, text.substring(entity.offset, entity.offset + entity.length));
                }
                // Hyperlink entities use their stored target instead of the text.
                if (entity.type == TextEntity.Type.HYPERLINK && !entity.disablePreview) {
                    obj = LinkObject.obtain(ps, entity.hyperlink);
                }
                // Keyed by the LinkObject's origin URL, which is what onBindView uses for its
                // lookup.
                if (obj != null)
                    return new ModelLinkView(binder, obj.getOriginUrl());
            } catch (Exception e) {
                // A failure on one entity is logged and the loop moves on to the next earlier
                // entity.
                Utilities.e(e);
            }
        }
        return null;
    }

    @NonNull
    @Override
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.InnerType.LINK_DISPLAY;
    }

    @Override
    public void onDrawBitmap(Canvas canvas, Bitmap bitmap) {
        LayoutMode mode = UiMode.layoutMode(getBinder());
        getRenderer(mode).drawScreenShot(this, canvas, bitmap, mode);
    }


    public MessageItemModel getGroup() {
        return group;
    }

    /**
     * Offset from the item top to the area below the summary: 4dp plus title and summary, each
     * with a 2dp gap, counting 0 for a null layout.
     */
    public int getContentHeight() {
        int height = BaseLayout.getDp4();
        height = height + (titleLayout == null ? 0 : titleLayout.getHeight()
                + BaseLayout.getDp2()) + (summaryLayout == null ? 0 : summaryLayout.getHeight()
                + BaseLayout.getDp2());
        return height;
    }

    @Override
    public void resetState() {
        if (gestureHelper == null) return;
        gestureHelper.reset();
    }

    public boolean dispatchGesture(MotionEvent event) {
        // With no group, or no cell or detector, the event is not consumed here.
        if (group == null || getMessageCell() == null || getMessageCell().getGestureDetector() == null) {
            return false;
        }
        LayoutMode mode = UiMode.layoutMode(getBinder());
        // Move the event into the coordinates of the embedded message group
        float x = event.getX() - left();
        // Subtracts the item's origin, top padding, and title and summary each plus 4dp, e.g. y
        // 300, top 100, padding 4, title 40, summary 60 gives 300-100-4-44-64 = 88.
        float y = event.getY() - top() - getRenderer(mode).paddingTop(this, mode);
        y -= (titleLayout == null ? 0 : titleLayout.getHeight() + BaseLayout.getDp4());
        y -= (summaryLayout == null ? 0 : summaryLayout.getHeight() + BaseLayout.getDp4());
        MotionEvent event1 = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());
        return getMessageCell().getGestureDetector().hitsInnerView(group, event1);
    }

    public void setHidden(boolean hidden) {
        // Forwards the hide flag to the embedded group, if there is one.
        if (group == null) return;
        group.setHideInfo(hidden);
    }

    @Override
    @NonNull
    protected LinkMode getRenderer(@NonNull LayoutMode mode) {
        // The renderer is decided on each call, so a link turning invalid or being unbound
        // switches drawing to INVALID at once.
        if (this.linkObject == null || !this.linkObject.isValid()) {
            return InternalMode.INVALID;
        }
        switch (this.linkObject.getLinkType()) {
            case USER:
            case GROUP:
            case MEETING: {
                return InternalMode.GENERIC;
            }
            case MESSAGE: {
                // A message link that has a title is shown like a user or group card; only
                // untitled ones embed messages.
                return TextUtils.isEmpty(this.linkObject.getTitle())
                        ? InternalMode.MESSAGE : InternalMode.GENERIC;
            }
            case OUTSIDE: {
                return InternalMode.OUTSIDE;
            }
            default: {
                return InternalMode.INVALID;
            }
        }
    }

    public boolean hasValidLink() {
        return this.linkObject != null && this.linkObject.isValid();
    }

    @Override
    public void onBindView(@NonNull View view) {
        super.onBindView(view);
        // The emoji listener is added before the lookup, so it is registered even when no
        // LinkObject is found.
        EmojiUtils2.addListener(this);
        linkObject = Depot.getPs(binder.getAccountId()).getLinkObject(linkUrl);
        if (linkObject == null) {
            return;
        }
        if (group != null) {
            group.onAttachToView(view);
        }
        linkObject.addListener(this);
        // Replays data already loaded so a rebound view shows content without waiting for a
        // callback; force is false, so the group is rebuilt only if its last message changed.
        if (linkObject.isValid()) {
            onUpdate(this.linkObject.getTitle(), this.linkObject.getDescription(), this.linkObject.getHeader());
            onUpdateMessage(this.linkObject.getMessageTitle(), this.linkObject.getMsg(), false);
        }
    }

    @Override
    public boolean containsTouch(MotionEvent event) {
        // Any touch inside the bounds is consumed: span helper first, then the embedded group,
        // otherwise a click on the whole item.
        if (!super.containsTouch(event)) return false;
        if (this.gestureHelper != null) {
            boolean res = this.gestureHelper.handleUp(event);
            if (res) return true;
        }
        if (dispatchGesture(event))
            return true;
        if (binder.isInMediaGroup()) {
            // Items in a media group go to the group click handler; the binder is cast to
            // MessageItemModel in both branches.
            getMessageCell().onGroupItemClick((MessageItemModel) getBinder());
        } else {
            getMessageCell().onItemClick((MessageItemModel) getBinder());
        }
        return true;
    }

    @Override
    public void onUnbindView(@NonNull View view) {
        super.onUnbindView(view);
        // If the view is still attached to the window, listeners and the group stay connected.
        if (isAttachedToWindow2()) return;
        if (group != null)
            group.onDetachFromView(view);
        EmojiUtils2.removeListener(this);
        if (linkObject != null) {
            linkObject.removeListener(this);
        }
        // Clearing the link makes getRenderer return INVALID until the next bind.
        this.linkObject = null;
    }

    @Override
    public void onDown(MotionEvent event) {
        // Downs outside the item's rect, or with no top view, are ignored.
        if (getTopView() == null || !getRect().contains((int) event.getX(), (int) event.getY()))
            return;
        LayoutMode mode = UiMode.layoutMode(getBinder());
        float x = event.getX() - left();
        float y = event.getY() - top() - getRenderer(mode).paddingTop(this, mode);
        y -= (titleLayout == null ? 0 : titleLayout.getHeight() + BaseLayout.getDp4());
        y -= (summaryLayout == null ? 0 : summaryLayout.getHeight() + BaseLayout.getDp4());
        MotionEvent event1 = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());
        // Without a span helper, the shifted down event goes to each inner view of the group that
        // listens for cell touches.
        if (gestureHelper == null) {
            for (int i = 0; i < group.getInners().size(); i++) {
                MessageInnerView in = group.getInners().get(i);
                if (in instanceof ChatCellGestureHandler.CellTouchListener) {
                    ChatCellGestureHandler.CellTouchListener listener = (ChatCellGestureHandler.CellTouchListener) in;
                    listener.onDown(event1);
                }
            }
            return;
        }
        gestureHelper.setView(this.getTopView());
        int paddingTop = getRenderer(mode).paddingTop(this, mode);
        paddingTop += titleLayout.getHeight() + BaseLayout.getDp2();
        paddingTop += summaryLayout.getHeight() + BaseLayout.getDp2();
        // The helper's origin is the description's top-left: x gets 12dp for custom themes or 8dp
        // otherwise, and y gets padding, title, summary and two 2dp gaps; the raw event
        // coordinates are passed in.
        gestureHelper.setOffset(offsetX() + (ChatThemeUtils.isCustomTheme(position) ? BaseLayout.getDp12() : BaseLayout.getDp8()), offsetY() + paddingTop);
        gestureHelper.handleDown(event.getX(), event.getY(), event.getAction());
    }

    @Override
    public void onError() {
        // On a load error the preview removes itself and asks the binder for a new layout.
        binder.removeInnerView(this);
        binder.requestLayout();
    }

    @Override
    public void onUpdate(@NonNull CharSequence summary, @NonNull CharSequence description, Drawable icon) {
        // An empty summary leaves everything as it was; otherwise the icon is replaced even when
        // the new one is null.
        if (TextUtils.isEmpty(summary)) return;
        this.icon = icon;
        LayoutMode mode = UiMode.layoutMode(binder.getAccountId());
        buildSummary(summary, mode, this.icon);
        buildDescription(description, mode, this.icon);
        // A new helper is made for each new description layout.
        this.gestureHelper = new SpanTouchHelper(this.descLayout, binder.isDirectRight());
        requestRelayout();
    }

    private void attachGroup(List<DefaultImplMessage> messages) {
        // The group is built on the calling thread and only assigned on the UI thread, where it is
        // reattached and laid out.
        MessageItemModel newGroup = MessageItemModel.createGrouped(messages, UiMode.MsgPlaceType.LINK, messages.size() - 1);
        Utilities.ui().post(() -> {
            this.group = newGroup;
            reattachModel();
        });
    }

    private void reattachModel() {
        this.group.reAttachToModel(binder);
        requestRelayout();
    }

    @Override
    public void onUpdateMessage(@NonNull CharSequence summary, @Nullable List<DefaultImplMessage> messages, boolean force) {
        // The summary is rebuilt only when it is non-empty and differs from the current text, and
        // it gets no room for an icon.
        if ((summaryLayout == null || !TextUtils.equals(summary, summaryLayout.getText())) && !TextUtils.isEmpty(summary)) {
            LayoutMode mode = UiMode.layoutMode(binder.getAccountId());
            buildSummary(summary, mode, null);
            requestRelayout();
        }
        // A null message list keeps the current group.
        if (messages == null) return;
        // The group is rebuilt when there is none, when the last message's uuid differs from the
        // group's, or when forced; the work is posted to the global executor and then to the UI
        // thread.
        if (group == null || !TextUtils.equals(group.getUuid(), messages.get(messages.size() - 1).getUuid()) || force) {
            Utilities.global().post(() -> attachGroup(messages));
        }
    }

    @Override
    public void onUpdate2() {
        // Redraws without a relayout.
        invalidateView();
    }

    @Override
    public boolean onInnerTouch(MessageItemModel messageItemModel, MotionEvent event) {
        // Long presses are reported as handled only if the span helper takes them.
        if (gestureHelper == null) return false;
        return gestureHelper.handleLongPress();
    }

    @Override
    public boolean onInnerClick(MessageItemModel messageItemModel, MotionEvent event) {
        // Span taps in the description take priority over the default inner click.
        if (gestureHelper != null) {
            boolean res = gestureHelper.handleUp(event);
            if (res) return true;
        }
        return super.onInnerClick(messageItemModel, event);
    }

    @Override
    public void updateMaxWidth(int w) {
        // In card mode the screen height replaces the given width; only the rect's right edge
        // changes.
        w = binder.isForCard() ? ChatViewUtilities.getScreenHeight() : w;
        rect.set(rect.left, rect.top, rect.left + w, rect.bottom);
    }

}
