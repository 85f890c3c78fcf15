/*
 * Draws an italic notice of up to two lines in place of a message body that is not shown. The
 * notice is either a pornographic-material text or an unknown-message-type text, each formatted
 * with the app name. The text is built once in the constructor. The renderer chosen for the layout
 * mode then measures it with its own paddings, stacks the view at the given y and draws the text
 * at its offset.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.text.Layout;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.StringUtils2;
import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.ConversationUtils;
import com.im.common.util.ChatViewUtilities;
import com.lorrotor.components.ScalarView;

public class ModelInvalidView extends MessageInnerView implements Cloneable {
    protected Layout textLayout;

    /**
     * Set as a side effect of buildText, so it reflects the conversation state at construction
     * time.
     */
    private boolean pornographic;

    public ModelInvalidView(@NonNull ViewBinder binder) {
        super(binder, binder.getAccountId());
        buildText();
    }

    private void buildText() {
        String text2 = (pornographic = checkPornographic()) ? StringUtils2.getStringResource(R.string.pornographic_materials) : StringUtils2.getStringResource(R.string.unknown_msg_type);
        final String text = String.format(text2, StringUtils2.getStringResource(R.string.app_name));
        this.textLayout = new TextLayoutBuilder().setTextSize(BaseLayout.getSp12()).setText(text).setIncludeFontPadding(false).setTypeface(ChatViewUtilities.getItalicTypeface())
                .setTextColor(getColor2(R.color.prompt_text)).setWidth(UiMode.layoutMode(binder).dpTextMax(binder.isForLink()), 2).build();
    }

    private boolean checkPornographic() {
        if (binder.isInConversationReply() || binder.isForMentions()) {
            // For replies and mentions the referenced conversation is checked. The && binds
            // tighter than ||, so a conversation that can't be found selects the notice even for
            // system messages, while an NSFW block selects it only for non-system ones.
            Conversation conversation = ConversationRouter.getInstance(binder.getAccountId()).findConversation(binder.getContent().getReferenceDialogId(), false);
            if (conversation == null || ConversationUtils.isNsfwBlocked(conversation) && !binder.isSystem()) {
                return true;
            }
        }
        // Otherwise the choice rests only on whether the message's own dialog is NSFW-blocked.
        return ConversationUtils.isNsfwBlocked(ConversationRouter.getInstance(binder.getAccountId()).getConversation(binder.getDialogId(), false));
    }

    private void measureSize(int paddingTop, int paddingBottom) {
        int contentWidth = textLayout.getWidth();
        int contentHeight = textLayout.getHeight();
        // Only the last inner view makes room for the status view, adding the width and height
        // that measureReactionPadding computes for it.
        if (binder.lastInner() == this) {
            ScalarView statusView = binder.getStatusView();
            if (statusView != null) {
                Pair<Integer, Integer> statusPadding = measureReactionPadding(textLayout, binder.isForLink(), statusView.width(), statusView.height(), position);
                contentWidth += statusPadding.first;
                contentHeight += statusPadding.second;
            }
        }
        setSize(contentWidth, contentHeight + paddingTop + paddingBottom);
    }

    @Override
    @NonNull
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.InnerType.INVALID;
    }

    @Override
    @NonNull
    protected InnerRenderer<ModelInvalidView> getRenderer(@NonNull UiMode.LayoutMode layoutMode) {
        // NORMAL indents the text by dp12; every other layout mode uses SIMPLE, which draws at the
        // view's offset directly.
        if (UiMode.LayoutMode.NORMAL == layoutMode) {
            return InternalMode.NORMAL;
        }
        return InternalMode.SIMPLE;
    }

    public boolean isPornographic() {
        return pornographic;
    }

    private enum InternalMode implements InnerRenderer<ModelInvalidView> {
        NORMAL {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelInvalidView view, @NonNull UiMode.LayoutMode layoutMode) {
                canvas.save();
                canvas.translate(view.offsetX() + BaseLayout.getDp12(), view.offsetY() + paddingTop(view, layoutMode));
                view.textLayout.draw(canvas);
                canvas.restore();
            }

            @Override
            public int paddingBottom(@NonNull ModelInvalidView view, @NonNull UiMode.LayoutMode layoutMode) {
                return BaseLayout.getDp6();
            }

            @Override
            public int paddingTop(@NonNull ModelInvalidView view, @NonNull UiMode.LayoutMode layoutMode) {
                // The topmost view gets dp6 of top padding and the others dp3. draw and measure
                // both call this, so the drawn text matches the measured height.
                return view.binder.isTopmost(view) ? BaseLayout.getDp6() : BaseLayout.getDp3();
            }
        },
        SIMPLE {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelInvalidView view, @NonNull UiMode.LayoutMode layoutMode) {
                canvas.save();
                canvas.translate(view.offsetX(), view.offsetY() + paddingTop(view, layoutMode));
                view.textLayout.draw(canvas);
                canvas.restore();
            }

            @Override
            public int paddingBottom(@NonNull ModelInvalidView view, @NonNull UiMode.LayoutMode layoutMode) {
                // Only the last inner view gets dp6 of bottom padding in SIMPLE mode.
                return view.binder.isLastInner(view) ? BaseLayout.getDp6() : 0;
            }

            @Override
            public int paddingTop(@NonNull ModelInvalidView view, @NonNull UiMode.LayoutMode layoutMode) {
                // dp6 at the top only for the first inner view when no avatar is shown; otherwise
                // dp3.
                return view.binder.isFirstInner(view) && !view.binder.canShowAvatar() ? BaseLayout.getDp6() : BaseLayout.getDp3();
            }
        };

        @Override
        public int layout(@NonNull ModelInvalidView view, @NonNull UiMode.LayoutMode layoutMode, int y) {
            // Aligns with the back view horizontally and returns the y just below this view, so
            // the next inner view stacks after it.
            view.offset(view.binder.getBackView().offsetX(), y);
            y += view.height();
            return y;
        }

        @Override
        public Pair<Integer, Integer> measure(@NonNull ModelInvalidView view, @NonNull UiMode.LayoutMode layoutMode) {
            // The paddings come from the active renderer, so each mode measures with the same
            // values it later draws with.
            view.measureSize(paddingTop(view, layoutMode), paddingBottom(view, layoutMode));
            return Pair.create(view.width(), view.height());
        }
    }
}
