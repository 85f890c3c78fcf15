/*
 * Renders a location message inside a chat bubble as a bold one-line place name, a grey address of
 * up to two lines, and a map image loaded through an ImageReceiver, with a default map drawable as
 * the fallback. The constructor reads the LocationAttachment and builds both text layouts, and
 * onModeChanged rebuilds them for a new layout mode. getRenderer picks one of three enum
 * renderers. Each renderer's measure goes through measureContent, and each draw paints the text
 * first and then the map. refreshContent recomputes the corner radii, bind and unbind attach and
 * detach the image receiver, and any touch that lands inside the view opens the location in the
 * map client.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.util.Pair;

import com.im.R;
import com.im.chat.chatwindow.controller.image.ImageLocation;
import com.im.chat.chatwindow.controller.image.ImageReceiver;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.message.attachment.LocationAttachment;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.location.LocationClient;
import com.lorrotor.components.ScalarView;

import java.util.Collections;

/**
 * 定位视图
 */
public class ModelLocationView extends MessageInnerView implements Cloneable {

    /**
     * Loads and paints the map image. It is attached to the host view in onBindView and detached
     * in onUnbindView.
     */
    private final ImageReceiver imageReceiver;
    /**
     * Filled by refreshContent through computeRadii and stays null until then. Only NORMAL uses
     * it, and only when no discuss or quote view sits below the map.
     */
    private int[] roundRadii;
    /**
     * Null when the place is empty. measureContent and every renderer skip a null layout, so no
     * title row and no 2dp gap are reserved.
     */
    public Layout titleLayout;
    public Layout addressLayout;
    private LocationAttachment attachment;

    /**
     * The binder's content must carry a LocationAttachment, because bindAttachment casts the
     * attachment without a check.
     */
    public ModelLocationView(@androidx.annotation.NonNull ViewBinder binder) {
        super(binder, binder.getAccountId());
        this.imageReceiver = new ImageReceiver();
        bindAttachment(binder);
    }

    //边框处理
    private int[] computeRadii() {
        // Link previews get four equal 4dp entries.
        if (binder.isForLink()) {
            return new int[]{(int) BaseLayout.getDp4(), (int) BaseLayout.getDp4(), (int) BaseLayout.getDp4(), (int) BaseLayout.getDp4()};
        }
        // Otherwise elements 4 and 6 of the grouping mode's float radii fill the last two entries
        // and the first two stay 0.
        float[] radii = UiMode.getRadii(binder.groupingMode());
        return new int[]{0, 0, (int) radii[4], (int) radii[6]};
    }

    private void bindAttachment(@androidx.annotation.NonNull ViewBinder binder) {
        // The account id is set on the attachment before the image location is derived from it.
        this.attachment = (LocationAttachment) binder.getContent().getAttachment();
        attachment.setAccountId(binder.getAccountId());
        imageReceiver.setImage(ImageLocation.fromAttachment(attachment), ImageLocation.fromResId(R.drawable.map_default));
        // The title loses 12dp of width when this view is topmost and the message is pinned. For
        // example, if dpTextMax gives 240, the title gets 228 while the address still gets the
        // full 240.
        int textMax = getLayoutMode().dpTextMax(this.binder.isForLink()) - (this.binder.isTopmost(this) && this.binder.isPin() ? (int) BaseLayout.getDp12() : 0);
        String place = attachment.getPlace();
        // With an empty place no title layout is built, so titleLayout keeps its previous value,
        // which is null on first bind.
        if (!TextUtils.isEmpty(place)) {//地址相关
            titleLayout = newTextLayoutBuilder().
                    setTextStyle(1).
                    setTextSize((int) BaseLayout.getSp16()).setText(place).
                    setTextColor(getColor2(R.color.title_font_main)).
                    setSingleLine(true).setEllipsize(TextUtils.TruncateAt.END).
                    setWidth(textMax, 2).build();
        }
        // The address may wrap to two lines and is then cut off with an ellipsis. A mode change
        // rebuilds it with the new mode's width.
        SpannableStringBuilder address = new SpannableStringBuilder(attachment.getAddress());
        if (!TextUtils.isEmpty(address)) {//位置相关
            addressLayout = newTextLayoutBuilder().
                    setTextSize((int) BaseLayout.getSp12()).setText(address).
                    setTextColor(getColor2(R.color.prompt_text)).setMaxLines(2).
                    setEllipsize(TextUtils.TruncateAt.END).
                    setWidth(getLayoutMode().dpTextMax(this.binder.isForLink()), 2).build();
        }
    }

    /**
     * Uses the passed mode rather than getLayoutMode(). A layout whose text is empty is not
     * replaced, so it keeps whatever it held before.
     */
    @Override
    public void onModeChanged(@androidx.annotation.NonNull UiMode.LayoutMode layoutMode) {
        // The title and the address are rebuilt here, with the widths for the new mode.
        int textMax = layoutMode.dpTextMax(binder.isForLink()) - (binder.isTopmost(this) && binder.isPin() ? (int) BaseLayout.getDp12() : 0);
        String place = attachment.getPlace();
        if (!TextUtils.isEmpty(place)) {
            titleLayout = newTextLayoutBuilder().
                    setTextStyle(1).
                    setTextSize((int) BaseLayout.getSp16()).setText(place).
                    setTextColor(getColor2(R.color.title_font_main)).
                    setSingleLine(true).setEllipsize(TextUtils.TruncateAt.END).
                    setWidth(textMax, 2).build();
        }
        SpannableStringBuilder address = new SpannableStringBuilder(attachment.getAddress());
        if (!TextUtils.isEmpty(address)) {
            addressLayout = newTextLayoutBuilder().
                    setTextSize((int) BaseLayout.getSp12()).setText(address).
                    setTextColor(getColor2(R.color.prompt_text)).setMaxLines(2).
                    setEllipsize(TextUtils.TruncateAt.END).
                    setWidth(layoutMode.dpTextMax(binder.isForLink()), 2).build();
        }
        // The new layouts can have different heights, and measureContent reads those heights, so a
        // relayout is requested.
        requestRelayout();
    }

    /**
     * Exposes only the address layout, which is null when the address is empty.
     */
    @Override
    public Layout getTextLayout() {
        return addressLayout;
    }

    @androidx.annotation.NonNull
    @Override
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.InnerType.LOCATION;
    }

    @androidx.annotation.NonNull
    @Override
    protected MessageInnerView.InnerRenderer<ModelLocationView> getRenderer(@androidx.annotation.NonNull UiMode.LayoutMode layoutMode) {
        // NORMAL and CARD get their own renderers, and every other mode falls through to SIMPLE.
        if (UiMode.LayoutMode.NORMAL == layoutMode) {
            return InternalMode.NORMAL;
        }
        if (UiMode.LayoutMode.CARD == layoutMode) {
            return InternalMode.CARD;
        }
        return InternalMode.SIMPLE;
    }

    @androidx.annotation.NonNull
    protected Pair<Integer, Integer> measureContent(int paddingTop, int paddingBottom, @androidx.annotation.NonNull UiMode.LayoutMode layoutMode) {
        // Despite its name, this variable adds up the view's height: the paddings, a map band, the
        // title height plus 2dp, and the address height plus 4dp.
        int widthWithPadding = paddingTop + paddingBottom;
        // The map band is dpMax scaled by 420/720, multiplied before the integer division. For
        // example, dpMax 300 gives 126000 / 720 = 175.
        widthWithPadding += layoutMode.dpMax(binder.isForLink()) * 420 / 720;
        if (titleLayout != null) {
            widthWithPadding += titleLayout.getHeight() + (int) BaseLayout.getDp2();
        }
        if (addressLayout != null) {
            widthWithPadding += addressLayout.getHeight() + (int) BaseLayout.getDp4();
        }
        // Width becomes dpMax and height the sum. For example, paddings 6+3, band 175, title 20+2
        // and address 30+4 give 240. The returned pair is that width and height.
        setSize(layoutMode.dpMax(binder.isForLink()), widthWithPadding);
        return Pair.create(width(), widthWithPadding);
    }

    @Override
    public void onBindView(@androidx.annotation.NonNull View view) {
        // Attaches the image receiver, then asks MsgManager to retry decryption of just this
        // message when the content reports it needs it. The content is cast to DefaultImplMessage
        // for that call.
        super.onBindView(view);
        imageReceiver.onAttachedToWindow(view);
        if (binder.getContent().needReDecrypt()) {
            MsgManager.getInstance(binder.getAccountId()).retryDecryptMessages(Collections.singletonList((DefaultImplMessage) binder.getContent()));
        }

    }

    @Override
    public void refreshContent() {
        // Radii are recomputed on every refresh and pushed to the receiver before
        // super.refreshContent runs.
        roundRadii = computeRadii();
        imageReceiver.setRoundRadius(roundRadii);
        super.refreshContent();
    }

    @Override
    public boolean containsTouch(MotionEvent rawEvent) {
        // A miss returns false with no side effect.
        if (!super.containsTouch(rawEvent)) {
            return false;
        }
        //进入地图
        LocationClient.getInstance().notifyLocation(getContext3(),new LocationClient.LocationInfo(
                attachment.getLongitude(),attachment.getLatitude(),
                attachment.getPlace(),attachment.getAddress()));
        return true;
    }

    @Override
    public void onUnbindView(@androidx.annotation.NonNull View view) {
        super.onUnbindView(view);
        // Detaches after the superclass unbind, the reverse of the order used in onBindView.
        imageReceiver.onDetachedFromWindow(view);
    }

    @Override
    public void updateMaxWidth(int maximumWidth) {
        super.updateMaxWidth(maximumWidth);
        // The width only grows, and the height is kept. With width 300, a maximum of 320 widens it
        // to 320, while 280 leaves it at 300.
        if (maximumWidth > width()) {
            setSize(maximumWidth, height());
        }
    }

    /**
     * The three constants differ in padding and draw, and share measure and layout.
     */
    private enum InternalMode implements MessageInnerView.InnerRenderer<ModelLocationView> {
        NORMAL {
            @Override
            public int paddingTop(@androidx.annotation.NonNull ModelLocationView view, @androidx.annotation.NonNull UiMode.LayoutMode mode) {
                // 0 for link previews; otherwise 6dp when topmost, else 3dp.
                return view.binder.isForLink() ? 0 : view.binder.isTopmost(view) ? (int) BaseLayout.getDp6() : (int) BaseLayout.getDp3();
            }

            @Override
            public int paddingBottom(@androidx.annotation.NonNull ModelLocationView view, @androidx.annotation.NonNull UiMode.LayoutMode mode) {
                // 0 for link previews; otherwise 6dp only for the last inner view.
                return view.binder.isForLink() ? 0 : view.binder.isLastInner(view) ? (int) BaseLayout.getDp6() : 0;
            }

            @Override
            public void draw(@androidx.annotation.NonNull Canvas canvas, @androidx.annotation.NonNull ModelLocationView view, @androidx.annotation.NonNull UiMode.LayoutMode mode) {
                // Text starts below the top padding, shifted 12dp right unless this is a link
                // preview. The title comes first, then a 2dp gap, then the address.
                int offsetY = view.offsetY() + paddingTop(view, mode);
                canvas.save();
                canvas.translate(view.offsetX() + (view.binder.isForLink() ? 0 : (int) BaseLayout.getDp12()), offsetY);

                if (view.titleLayout != null) {
                    view.titleLayout.draw(canvas);
                    canvas.translate(0, view.titleLayout.getHeight() + (int) BaseLayout.getDp2());
                    offsetY += view.titleLayout.getHeight() + (int) BaseLayout.getDp2();
                }

                if (view.addressLayout != null) {
                    view.addressLayout.draw(canvas);
                    offsetY += view.addressLayout.getHeight() + (int) BaseLayout.getDp4();
                }
                canvas.restore();
                // The map is anchored to the back view's bottom, not placed below the text. A
                // discuss view takes precedence over a quote view in lifting that edge.
                ScalarView discussView = view.binder.getDiscussView();
                ScalarView quoteView = view.binder.getQuoteView();
                if (discussView != null) {
                    int dp05 = (int) BaseLayout.getDp05();
                    // The bottom edge is lifted by the discuss view's height plus 0.5dp truncated
                    // to int. At a 0.5dp value of 1px, a back bottom of 800 with a discuss height
                    // of 40 gives 759.
                    int top = view.binder.getBackView().bottom() - (discussView.height() + dp05);
                    if (view.binder.getReactionView() != null){
                        //增加底部表情的布局
                        top -= view.binder.getReactionView().height();
                    }
                    view.imageReceiver.setBounds(view.left(), top - (int) BaseLayout.getDp140(), view.offsetX() + view.width(), top);
                    // Nothing rounds the map here, because another view sits directly beneath it.
                    view.imageReceiver.setRoundRadius(null);
                    view.imageReceiver.draw(canvas);
                } else if (quoteView != null) {
                    int dp05 = (int) BaseLayout.getDp05();
                    int top = view.binder.getBackView().bottom() - (quoteView.height() + dp05);
                    if (view.binder.getReactionView() != null){
                        //增加底部表情的布局
                        top -= view.binder.getReactionView().height();
                    }
                    view.imageReceiver.setBounds(view.left(), top - (int) BaseLayout.getDp140(), view.offsetX() + view.width(), top);
                    view.imageReceiver.setRoundRadius(null);
                    view.imageReceiver.draw(canvas);
                } else {
                    int top = view.binder.getBackView().bottom();
                    if (view.binder.getReactionView() != null){
                        //增加底部表情的布局
                        top -= view.binder.getReactionView().height();
                    }
                    view.imageReceiver.setBounds(view.left(), top - (int) BaseLayout.getDp140(), view.offsetX() + view.width(), top);
                    // Only here, with nothing below the map, are the radii from computeRadii
                    // applied.
                    view.imageReceiver.setRoundRadius(view.roundRadii);
                    view.imageReceiver.draw(canvas);
                }

            }

        },
        SIMPLE {
            @Override
            public int paddingTop(@androidx.annotation.NonNull ModelLocationView view, @androidx.annotation.NonNull UiMode.LayoutMode mode) {
                // 0 for link previews or the topmost view, else 3dp. paddingBottom is always 0.
                return view.binder.isForLink() ? 0 : view.binder.isTopmost(view) ? 0 : (int) BaseLayout.getDp3();
            }

            @Override
            public int paddingBottom(@androidx.annotation.NonNull ModelLocationView view, @androidx.annotation.NonNull UiMode.LayoutMode mode) {
                return 0;
            }

            @Override
            public void draw(@androidx.annotation.NonNull Canvas canvas, @androidx.annotation.NonNull ModelLocationView view, @androidx.annotation.NonNull UiMode.LayoutMode mode) {
                int offsetY = view.offsetY() + paddingTop(view, mode);
                canvas.save();
                // No horizontal inset, so the text starts at the view's left offset.
                canvas.translate(view.offsetX(), offsetY);

                if (view.titleLayout != null) {
                    view.titleLayout.draw(canvas);
                    canvas.translate(0, view.titleLayout.getHeight() + (int) BaseLayout.getDp2());
                    offsetY += view.titleLayout.getHeight() + (int) BaseLayout.getDp2();
                }

                if (view.addressLayout != null) {
                    view.addressLayout.draw(canvas);
                    offsetY += view.addressLayout.getHeight() + (int) BaseLayout.getDp4();
                }
                canvas.restore();

                // The map sits directly under the address, with a height of width * 420 / 720. For
                // example, a width of 360 gives 210.
                view.imageReceiver.setBounds(view.offsetX(), offsetY, view.offsetX() + view.width(), offsetY + view.width() * 420 / 720);
                view.imageReceiver.setRoundRadius((int) BaseLayout.getDp4());
                view.imageReceiver.draw(canvas);
            }
        },
        CARD {
            @Override
            public int paddingTop(@androidx.annotation.NonNull ModelLocationView view, @androidx.annotation.NonNull UiMode.LayoutMode mode) {
                // 10dp for the first inner view, else 8dp. paddingBottom is 12dp only for the last
                // inner view.
                return view.binder.isFirstInner(view) ? (int) BaseLayout.getDp10() : (int) BaseLayout.getDp8();
            }

            @Override
            public int paddingBottom(@androidx.annotation.NonNull ModelLocationView view, @androidx.annotation.NonNull UiMode.LayoutMode mode) {
                return view.binder.isLastInner(view) ? (int) BaseLayout.getDp12() : 0;
            }

            @Override
            public void draw(@androidx.annotation.NonNull Canvas canvas, @androidx.annotation.NonNull ModelLocationView view, @androidx.annotation.NonNull UiMode.LayoutMode mode) {
                int offsetY = view.offsetY() + paddingTop(view, mode);
                canvas.save();
                // Text and map share a 15dp left inset.
                canvas.translate(view.offsetX() + (int) BaseLayout.getDp15(), offsetY);

                if (view.titleLayout != null) {
                    view.titleLayout.draw(canvas);
                    canvas.translate(0, view.titleLayout.getHeight() + (int) BaseLayout.getDp2());
                    offsetY += view.titleLayout.getHeight() + (int) BaseLayout.getDp2();
                }

                if (view.addressLayout != null) {
                    view.addressLayout.draw(canvas);
                    offsetY += view.addressLayout.getHeight() + (int) BaseLayout.getDp4();
                }
                canvas.restore();

                // The map is a fixed 140dp tall below the address, and is as wide as the view
                // starting from the inset.
                view.imageReceiver.setBounds(view.offsetX() + (int) BaseLayout.getDp15(), offsetY, view.offsetX() + (int) BaseLayout.getDp15() + view.width(), offsetY + (int) BaseLayout.getDp140());
                view.imageReceiver.setRoundRadius((int) BaseLayout.getDp4());
                view.imageReceiver.draw(canvas);
            }
        };

        /**
         * All modes measure through measureContent with their own paddings.
         */
        @Override
        public Pair<Integer, Integer> measure(@androidx.annotation.NonNull ModelLocationView view, @androidx.annotation.NonNull UiMode.LayoutMode mode) {
            return view.measureContent(paddingTop(view, mode), paddingBottom(view, mode), mode);
        }

        @Override
        public int layout(@androidx.annotation.NonNull ModelLocationView view, @androidx.annotation.NonNull UiMode.LayoutMode mode, int y) {
            view.offset(view.binder.getBackView().offsetX(), y);
            return y + view.height();
        }

    }

}
