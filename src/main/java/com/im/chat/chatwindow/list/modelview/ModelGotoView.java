/*
 * Draws a small "goto" icon next to a message bubble and, when tapped, scrolls the message list to
 * a source or referenced message. A static factory returns null unless the binder allows the icon.
 * The constructor picks a themed layered drawable or a plain tinted one, sets the icon size and
 * caches a status drawable from the binder's send state. Layout and drawing go to one of two
 * renderer constants chosen by layout mode. While a status drawable is set it is drawn instead of
 * the goto icon, so updateStatusDrawable must be called again whenever the send state changes.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.im.R;
import com.im.chat.chatwindow.controller.message.MessageListView;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.common.activity.BaseUI;
import com.im.common.util.ChatViewUtilities;
import com.im.model.message.ImContentData;

public class ModelGotoView extends MessageInnerView {
    private Drawable gotoDrawable;
    private Drawable statusDrawable;

    @Nullable
    public static ModelGotoView create(@NonNull ViewBinder binder) {
        if (!binder.canShowGoto()) {
            return null;
        }
        return new ModelGotoView(binder);
    }

    private ModelGotoView(@NonNull ViewBinder binder) {
        super(binder, binder.getAccountId());
        // The status drawable is picked before the goto drawable, from the binder's send state at
        // construction time.
        updateStatusDrawable(binder);
        if (ChatThemeUtils.isCustomTheme(binder.getAccountId())) {
            Drawable drawable = getDrawable2(R.drawable.bg_msg_goto);
            gotoDrawable = drawable;
            // Custom theme: casts the resource to a LayerDrawable, tints the layer at index 1 with
            // the conversation color, stores it back under layer id 1, and uses a 28dp square
            // size.
            drawable = ((LayerDrawable) drawable).getDrawable(1);
            drawable = ChatViewUtilities.tintDrawable(drawable,  ChatThemeUtils.getConversationColor(binder.getAccountId()));
            ((LayerDrawable) gotoDrawable).setDrawableByLayerId(1, drawable);
            setSize(BaseLayout.getDp28(), BaseLayout.getDp28());
        } else {
            // Default theme: a single tinted icon sized 15dp by 14dp.
            gotoDrawable = getDrawable2(R.drawable.common_msg_goto);
            gotoDrawable = ChatViewUtilities.tintDrawable(gotoDrawable,  ChatThemeUtils.getConversationColor(binder.getAccountId()));
            setSize(BaseLayout.getDp15(), BaseLayout.getDp14());
        }
    }

    @Override
    public final boolean supportsOriginType(@NonNull UiMode.OriginType type) {
        // Only the NORMAL origin type shows this view.
        return type == UiMode.OriginType.NORMAL;
    }

    @Override
    public @NonNull
    ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.OuterType.GOTO;
    }

    @Override
    protected @NonNull
    InnerRenderer<ModelGotoView> getRenderer(@NonNull UiMode.LayoutMode layoutMode) {
        if (UiMode.LayoutMode.NORMAL == layoutMode) {
            return InternalMode.NORMAL;
        }
        return InternalMode.SIMPLE;
    }

    /**
     * Sending is checked before failed, so a message reporting both shows the sending icon; null
     * means the goto icon is drawn.
     */
    public void updateStatusDrawable(@NonNull ViewBinder binder){
        if (binder.isSending()) {
            statusDrawable = getDrawable2(R.drawable.sending);
        } else if (binder.isFailed()) {
            statusDrawable = getDrawable2(R.drawable.send_fail);
        } else {
            statusDrawable = null;
        }
    }

    @Override
    public boolean containsTouch(MotionEvent e) {
        // A true result means the touch is consumed. Outside the bounds, or with no cell, a
        // context that is not BaseUI, or no list view, it returns false; past those checks it
        // always returns true, even when the model or its source data is null.
        if (!super.containsTouch(e)) {
            return false;
        }
        if (getMessageCell() != null && getMessageCell().getContext() instanceof BaseUI && getChatListView() != null) {
            MessageItemModel model = getMessageCell().getModel();
            if(model != null && model.getSourceData() != null) {
                // Only a message that is neither sending nor failed can jump; otherwise the
                // model's media group event is sent instead.
                if(!model.isFailed() && !model.isSending()) {
                    MessageListView recyclerView = getChatListView();
                    BaseUI baseActivity = (BaseUI) getMessageCell().getContext();
                    if (recyclerView != null && baseActivity != null) {
                        String sessionId = null;
                        long msgId = 0L;
                        // In ordinary lists the target is the source data's dialog and message id.
                        // In conversation-reply or mentions views the content's reference ids are
                        // used, and the tap is consumed without jumping when the extend data bean
                        // is null.
                        if (!binder.isInConversationReply() && !binder.isForMentions()) {
                            ImContentData.SourceDataBeanBase sourceData = model.getSourceData();
                            if (sourceData == null) {
                                return true;
                            }

                            sessionId = sourceData.getDialogId();
                            msgId = sourceData.getMessageId();
                        } else {
                            if (model.getContent().getExtendDataBean() == null) {
                                return true;
                            }
                            sessionId = model.getContent().getReferenceDialogId();
                            msgId = model.getContent().getReferenceMsgId();
                        }

                        recyclerView.jumpToMsg(sessionId, msgId, 0L, true);
                    }
                    return true;
                } else {
                    model.sendMediaGroupEvent(model);
                }
            }
            return true;
        }
        return false;
    }

    private enum InternalMode implements InnerRenderer<ModelGotoView> {
        NORMAL {
            @Override
            public int layout(@NonNull ModelGotoView inner, @NonNull UiMode.LayoutMode layoutMode, int preViewMargin) {
                // Sits 8dp right of the bubble with its bottom flush to the bubble's bottom; e.g.
                // bubble right 300, bottom 500 and height 14 give offset (300 + dp8, 486).
                int right  = inner.binder.getBackView().right();
                int bottom = inner.binder.getBackView().bottom();
                inner.offset(right + BaseLayout.getDp8(), bottom- inner.height());
                return 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelGotoView inner, @NonNull UiMode.LayoutMode layoutMode) {
                if (inner.statusDrawable == null) {
                    inner.gotoDrawable.setBounds(inner.getRect());
                    inner.gotoDrawable.draw(canvas);
                }else{
                    inner.statusDrawable.setBounds(inner.getRect());
                    inner.statusDrawable.draw(canvas);
                }
            }
        },
        SIMPLE {
            @Override
            public int layout(@NonNull ModelGotoView inner, @NonNull UiMode.LayoutMode layoutMode, int preViewMargin) {
                MessageInnerView lastInner = inner.binder.lastInner();
                // Bottom-aligns to the bubble, lifted above a trailing DISCUSS inner view; e.g.
                // bottom 500, height 14 gives 486, and a 40px discuss view moves it to 446.
                // Horizontally it sits 15dp in from the top view's right edge.
                int unit    = inner.binder.getBackView().bottom() - inner.height();
                if (lastInner.isOuterType(ViewBinder.OuterType.DISCUSS)) {
                    unit   -= lastInner.height();
                }
                inner.offset(inner.getTopView().getMeasuredWidth() - inner.width() - BaseLayout.getDp15(), unit);
                return 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelGotoView inner, @NonNull UiMode.LayoutMode layoutMode) {
                // shift left while the cell is swiped
                float ratio = 0f;
                // Shift grows with the select translation over 24dp, capped at 1; e.g. a 12dp
                // translation gives ratio 0.5, so the icon moves left by half of 20dp, i.e. 10dp.
                // Outside multi-select mode it stays at 0.
                if (inner.getMessageCell() != null && inner.getMessageCell().isMultiSelectMode()) {
                    ratio = Math.min(1F, Math.abs(inner.getMessageCell().getSelectTranslationX()) / BaseLayout.getDp24());
                }

                int factor = (int) (ratio * (BaseLayout.getDp16() + BaseLayout.getDp4()));
                int offsetX = inner.offsetX() - factor;

                if (inner.statusDrawable == null) {
                    // Only x is shifted; top, bottom and width stay those set by layout.
                    inner.gotoDrawable.setBounds(offsetX, inner.top(), offsetX + inner.width(), inner.bottom());
                    inner.gotoDrawable.draw(canvas);
                }else{
                    inner.statusDrawable.setBounds(offsetX, inner.top(), offsetX + inner.width(), inner.bottom());
                    inner.statusDrawable.draw(canvas);
                }
            }
        };

        /**
         * Defaults shared by both constants: layout, measure and paddings all report 0, and the
         * drawn size comes from setSize in the constructor.
         */
        @Override
        public int layout(@NonNull ModelGotoView inner, @NonNull UiMode.LayoutMode layoutMode, int preViewMargin) {
            return 0;
        }

        @Override
        public Pair<Integer, Integer> measure(@NonNull ModelGotoView inner, @NonNull UiMode.LayoutMode layoutMode) {
            Integer unit = 0;
            return Pair.create(unit, unit);
        }

        @Override
        public int paddingTop(@NonNull ModelGotoView inner, @NonNull UiMode.LayoutMode layoutMode) {
            return 0;
        }

        @Override
        public int paddingBottom(@NonNull ModelGotoView inner, @NonNull UiMode.LayoutMode layoutMode) {
            return 0;
        }
    }

}
