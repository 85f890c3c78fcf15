/*
 * Renders a pill showing the current conversation's name after "# ", followed by a tinted arrow,
 * inside a message bubble. The constructor looks up the name through ConversationRouter for the
 * binder's dialog and ellipsizes it to a width that leaves room for the pill's insets and the
 * arrow. It then builds the text layout once. The three renderer modes differ only in the width
 * they measure and in the left inset and highlight flag passed to the shared drawContent.
 * drawContent paints a rounded background, the text and the arrow. The shared static ScalarView
 * paint is reset and reconfigured before each use, since other views write to it too.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.im.R;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.common.util.ChatViewUtilities;
import com.lorrotor.components.ScalarView;

/**
 * 话题
 *
 */

public class ModelTopicView extends MessageInnerView {

    /**
     * Fixed after construction; the measure and draw methods all derive the pill geometry from its
     * width and height.
     */
    private Layout textLayout;
    /**
     * Tinted once in the constructor; its intrinsic size sets the arrow's space in measurement and
     * drawing.
     */
    private Drawable arrowIcon;

    public ModelTopicView(@NonNull ViewBinder binder) {
        super(binder, binder.getAccountId());
        // The shared paint is reset and set to the same getDp14 size as the layout, so emoji
        // replacement and ellipsizing measure the text as it will be drawn.
        ScalarView.resetPaint();
        ScalarView.getPaint().setTextSize(BaseLayout.getDp14());
        // The pill names the topic that the message's dialog is, after "# ".
        CharSequence message = EmojiUtils2.replaceEmoticons("# " + RecentConversationKt.conversationNameOf(ConversationRouter.getInstance(binder.getAccountId()).getConversation(binder.getDialogId(), false)), ScalarView.getPaint(), true);
        // Masking the alpha byte with 0x4a keeps the RGB; an opaque theme colour (alpha 0xff) ends
        // up with alpha 0x4a, about 29% opacity.
        int color = (ChatThemeUtils.getConversationColor(binder.getAccountId())) & 0x4affffff;
        arrowIcon = ChatViewUtilities.tintDrawable(getDrawable2(R.drawable.discuss_arrow_right), color);
        // Text budget is dpTextMax minus the pill's getDp8 left inset, the getDp4 gap, the arrow
        // width and the getDp8 right inset, matching the layout in drawContent.
        int maxWidth = UiMode.layoutMode(binder).dpTextMax(binder.isForLink()) - BaseLayout.getDp8() - BaseLayout.getDp4() - arrowIcon.getIntrinsicWidth() - BaseLayout.getDp8();
        // The "# " prefix and the name are cut with an end ellipsis at the same width later used as
        // the layout maximum.
        CharSequence ellipsize = TextUtils.ellipsize(message, ScalarView.getPaint(), maxWidth, TextUtils.TruncateAt.END);
        // The text uses the unmasked theme colour, while the arrow and background use
        // reduced-alpha variants.
        textLayout = MessageInnerView.newTextLayoutBuilder()
                .setTextSize(BaseLayout.getDp14())
                .setText(ellipsize)
                .setTextColor(ChatThemeUtils.getConversationColor(binder.getAccountId()))
                .setWidth(maxWidth, 2)
                .build();
    }

    @NonNull
    @Override
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.InnerType.TOPIC;
    }

    @NonNull
    @Override
    protected MessageInnerView.InnerRenderer<ModelTopicView> getRenderer(@NonNull UiMode.LayoutMode mode) {
        // Any mode other than NORMAL or SIMPLE gets CARD.
        if (UiMode.LayoutMode.NORMAL == mode) {
            return InternalMode.NORMAL;
        } else if (UiMode.LayoutMode.SIMPLE == mode) {
            return InternalMode.SIMPLE;
        }
        return InternalMode.CARD;
    }

    @Override
    public boolean containsTouch(MotionEvent e) {
        // Equivalent to returning the superclass result; no extra hit area is added.
        if (!super.containsTouch(e)) {
            return false;
        }
        return true;
    }


    private enum InternalMode implements MessageInnerView.InnerRenderer<ModelTopicView> {
        NORMAL {
            @Override
            public int paddingTop(@NonNull ModelTopicView v, @NonNull UiMode.LayoutMode mode) {
                return BaseLayout.getDp4();
            }

            @Override
            public int paddingBottom(@NonNull ModelTopicView v, @NonNull UiMode.LayoutMode mode) {
                return 0;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelTopicView v, @NonNull UiMode.LayoutMode mode) {
                // The pill width is text + getDp8 + arrow + getDp4 + getDp8, and NORMAL adds 2 ×
                // getDp12 on top. For example, with 1 px per dp, a 100 px text and a 16 px arrow:
                // 100+8+16+4+8 = 136, plus 24 = 160.
                int finalWidth = v.textLayout.getWidth() + BaseLayout.getDp8() + v.arrowIcon.getIntrinsicWidth() + BaseLayout.getDp4() + BaseLayout.getDp8() + BaseLayout.getDp12() * 2;
                // Pill height (text plus getDp4 above and below) plus the top padding; no bottom
                // padding is counted.
                int finalHeight = v.textLayout.getHeight() + BaseLayout.getDp4() * 2 + paddingTop(v, mode);
                v.setSize(finalWidth, finalHeight);
                return Pair.create(finalWidth, finalHeight);
            }

            @Override
            public int layout(@NonNull ModelTopicView v, @NonNull UiMode.LayoutMode mode, int offsetY) {
                v.offset(v.binder.getBackView().offsetX(), offsetY);
                return offsetY + v.height();
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelTopicView v, @NonNull UiMode.LayoutMode mode) {
                // Only NORMAL highlights; links drop the getDp12 left inset that the other bubbles
                // use.
                int paddingLeft = v.binder.isForLink() ? 0 : BaseLayout.getDp12();
                drawContent(canvas, v, mode, paddingLeft, paddingTop(v, mode), true);
            }
        },
        SIMPLE {
            @Override
            public int paddingTop(@NonNull ModelTopicView v, @NonNull UiMode.LayoutMode mode) {
                return BaseLayout.getDp4();
            }

            @Override
            public int paddingBottom(@NonNull ModelTopicView v, @NonNull UiMode.LayoutMode mode) {
                return 0;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelTopicView v, @NonNull UiMode.LayoutMode mode) {
                // SIMPLE measures just the pill, with no side margins.
                int finalWidth = v.textLayout.getWidth() + BaseLayout.getDp8() + v.arrowIcon.getIntrinsicWidth() + BaseLayout.getDp4() + BaseLayout.getDp8();
                int finalHeight = v.textLayout.getHeight() + BaseLayout.getDp4() * 2 + paddingTop(v, mode);
                v.setSize(finalWidth, finalHeight);
                return Pair.create(finalWidth, finalHeight);
            }

            @Override
            public int layout(@NonNull ModelTopicView v, @NonNull UiMode.LayoutMode mode, int offsetY) {
                v.offset(v.binder.getBackView().offsetX(), offsetY);
                return offsetY + v.height();
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelTopicView v, @NonNull UiMode.LayoutMode mode) {
                // Drawn flush left with no highlight.
                drawContent(canvas, v, mode, 0, paddingTop(v, mode), false);
            }
        },
        CARD {
            @Override
            public int paddingTop(@NonNull ModelTopicView v, @NonNull UiMode.LayoutMode mode) {
                return BaseLayout.getDp4();
            }

            @Override
            public int paddingBottom(@NonNull ModelTopicView v, @NonNull UiMode.LayoutMode mode) {
                return 0;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelTopicView v, @NonNull UiMode.LayoutMode mode) {
                int finalWidth = v.textLayout.getWidth() + BaseLayout.getDp8() + v.arrowIcon.getIntrinsicWidth() + BaseLayout.getDp4() + BaseLayout.getDp8();
                int finalHeight = v.textLayout.getHeight() + BaseLayout.getDp4() * 2 + paddingTop(v, mode);
                v.setSize(finalWidth, finalHeight);
                return Pair.create(finalWidth, finalHeight);
            }

            @Override
            public int layout(@NonNull ModelTopicView v, @NonNull UiMode.LayoutMode mode, int offsetY) {
                v.offset(v.binder.getBackView().offsetX(), offsetY);
                return offsetY + v.height();
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelTopicView v, @NonNull UiMode.LayoutMode mode) {
                // CARD insets the pill by getDp15 from the left.
                drawContent(canvas, v, mode, BaseLayout.getDp15(), paddingTop(v, mode), false);
            }
        };

        private static void drawContent(@NonNull Canvas canvas, @NonNull ModelTopicView v,
                                        @NonNull UiMode.LayoutMode mode, int paddingLeft,
                                        int paddingTop, boolean highlight) {
            canvas.save();
            canvas.translate(v.offsetX() + paddingLeft, v.offsetY() + paddingTop);
            // A highlighted pill that is not directed left gets fixed translucent white. Otherwise
            // the theme colour is used with alpha masked by 0x1a, so an opaque colour becomes
            // about 10% opacity.
            int color = (highlight && !v.binder.isDirectLeft()) ? 0xa3ffffff :
                    (ChatThemeUtils.getConversationColor(v.binder.getAccountId())) & 0x1affffff;
            ScalarView.resetPaint();
            ScalarView.getPaint().setColor(color);
            int width = v.textLayout.getWidth() + BaseLayout.getDp8() + v.arrowIcon.getIntrinsicWidth() + BaseLayout.getDp4() + BaseLayout.getDp8();
            int height = v.textLayout.getHeight() + BaseLayout.getDp4() * 2;
            // Drawn at the already-translated origin, so the pill excludes the top padding;
            // corners use the getDp16 radius.
            canvas.drawRoundRect(0, 0, width, height, BaseLayout.getDp16(), BaseLayout.getDp16(), ScalarView.getPaint());

            // Moves to the text origin inside the pill; the canvas keeps this offset for the arrow
            // step below.
            canvas.translate(BaseLayout.getDp8(), BaseLayout.getDp4());
            v.textLayout.draw(canvas);
            // Centres the arrow on the text: (text height − icon height) / 2, floored by the
            // shift. For example, (40 − 16) >> 1 = 12. The result goes negative if the icon is
            // taller than the text.
            int top = (v.textLayout.getHeight() - v.arrowIcon.getIntrinsicHeight()) >> 1;
            v.arrowIcon.setBounds(0, top, v.arrowIcon.getIntrinsicWidth(), top + v.arrowIcon.getIntrinsicHeight());
            // The arrow starts getDp4 after the text, leaving the remaining getDp8 of the measured
            // width as the right inset.
            canvas.translate(v.textLayout.getWidth() + BaseLayout.getDp4(), 0);
            v.arrowIcon.draw(canvas);
            canvas.restore();
        }

        /**
         * Enum-level defaults that every constant overrides; they match the overrides' values.
         */
        @Override
        public int paddingTop(@NonNull ModelTopicView v, @NonNull UiMode.LayoutMode mode) {
            return BaseLayout.getDp4();
        }

        @Override
        public int paddingBottom(@NonNull ModelTopicView v, @NonNull UiMode.LayoutMode mode) {
            return 0;
        }

        @Override
        public Pair<Integer, Integer> measure(@NonNull ModelTopicView v, @NonNull UiMode.LayoutMode mode) {
            // Same pill-only width as SIMPLE and CARD; every constant replaces it with its own
            // measure.
            int finalWidth = v.textLayout.getWidth() + BaseLayout.getDp8() + v.arrowIcon.getIntrinsicWidth() + BaseLayout.getDp4() + BaseLayout.getDp8();
            int finalHeight = v.textLayout.getHeight() + BaseLayout.getDp4() * 2 + paddingTop(v, mode);
            v.setSize(finalWidth, finalHeight);
            return Pair.create(finalWidth, finalHeight);
        }

        @Override
        public int layout(@NonNull ModelTopicView v, @NonNull UiMode.LayoutMode mode, int offsetY) {
            // Same placement as each constant's layout: back view's x, returning the next y.
            v.offset(v.binder.getBackView().offsetX(), offsetY);
            return offsetY + v.height();
        }
    }

}
