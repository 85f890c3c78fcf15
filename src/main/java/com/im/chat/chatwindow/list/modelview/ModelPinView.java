/*
 * Draws a small tinted pin icon on pinned chat messages. createIfPinned is the only way to build
 * one, and it returns null for unpinned, centre-aligned, link or empty-inner messages. getRenderer
 * picks a renderer from InternalType, where NORMAL uses a 28dp box at the back view's top-right
 * corner with the icon inset 8dp. SIMPLE uses a 12dp box placed 8dp in from the mode's maximum
 * width, and CARD sizes nothing and draws nothing. Each measure sets the view size itself and
 * returns (0, 0).
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.im.R;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.common.util.ChatViewUtilities;

public class ModelPinView extends MessageInnerView {
    private Drawable pinIcon;

    private ModelPinView(@NonNull ViewBinder viewBinder) {
        super(viewBinder, viewBinder.getAccountId());
        // pinIcon is still null when the constructor runs, so the drawable is loaded and then
        // tinted with the account's conversation colour.
        if (null == pinIcon) pinIcon = getDrawable2(R.drawable.ic_pined);
        pinIcon = ChatViewUtilities.tintDrawable(pinIcon, ChatThemeUtils.getConversationColor(viewBinder.getAccountId()));
    }

    @Nullable
    public static ModelPinView createIfPinned(@NonNull ViewBinder binder) {
        // Returning null lets callers skip the pin entirely for unpinned, centre-aligned, link or
        // empty-inner messages.
        if (!binder.isPin() || binder.isDirectCenter() || binder.getInners().isEmpty() || binder.isForLink()) return null;
        else return new ModelPinView(binder);
    }

    @Override
    public final boolean supportsOriginType(@NonNull UiMode.OriginType originType) {
        // The NORMAL origin type is supported only outside a media group; every other origin type
        // is accepted.
        return originType == UiMode.OriginType.NORMAL ? !binder.isInMediaGroup() : true;
    }

    @NonNull
    @Override
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.OuterType.PIN;
    }

    @NonNull
    @Override
    protected MessageInnerView.InnerRenderer<ModelPinView> getRenderer(@NonNull UiMode.LayoutMode layoutMode) {
        if (UiMode.LayoutMode.NORMAL == layoutMode) {
            return InternalType.NORMAL;
        } else if (UiMode.LayoutMode.CARD == layoutMode) {
            return InternalType.CARD;
        } else {
            return InternalType.SIMPLE;
        }
    }

    private enum InternalType implements MessageInnerView.InnerRenderer<ModelPinView> {
        NORMAL {
            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelPinView outterView, @NonNull UiMode.LayoutMode layoutMode) {
                // 8dp + 12dp + 8dp gives a 28dp square, which centres the 12dp icon under the
                // shared draw's 8dp inset.
                final int pinBoxSide = BaseLayout.getDp8() + BaseLayout.getDp12() + BaseLayout.getDp8();
                outterView.setSize(pinBoxSide, pinBoxSide);
                return Pair.create(0, 0);
            }
        },
        CARD {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelPinView outterView, @NonNull UiMode.LayoutMode layoutMode) {
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelPinView outterView, @NonNull UiMode.LayoutMode layoutMode) {
                return Pair.create(0, 0);
            }
        },
        SIMPLE {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelPinView outterView, @NonNull UiMode.LayoutMode layoutMode) {
                // Insets the icon 12dp from the left with no top inset, matching SIMPLE's 12dp
                // box.
                final int baseX = outterView.getRect().left + BaseLayout.getDp12();
                final int baseY = outterView.getRect().top;
                outterView.pinIcon.setBounds(baseX, baseY, baseX + BaseLayout.getDp12(), baseY + BaseLayout.getDp12());
                outterView.pinIcon.draw(canvas);
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelPinView outterView, @NonNull UiMode.LayoutMode layoutMode) {
                final int pinBoxDim = BaseLayout.getDp12();
                outterView.setSize(pinBoxDim, pinBoxDim);
                return Pair.create(0, 0);
            }

            @Override
            public int layout(@NonNull ModelPinView outterView, @NonNull UiMode.LayoutMode layoutMode, int pinX) {
                // x is the back view's offsetX plus the mode's non-link maximum width, minus the
                // pin width and 8dp; with offsetX 20, dpMax 300, width 12 and 8px, that gives 300.
                outterView.offset(outterView.binder.getBackView().offsetX() + layoutMode.dpMax(false) - outterView.width() - BaseLayout.getDp8(), outterView.binder.getBackView().top());
                return 0;
            }
        };

        @Override
        public void draw(@NonNull Canvas canvas, @NonNull ModelPinView outterView, @NonNull UiMode.LayoutMode layoutMode) {
            // Tombstone messages show no pin; NORMAL uses this draw, while CARD and SIMPLE
            // override it.
            if (outterView.binder.isTargetType(ViewBinder.InnerType.TOMBSTONE)) return;
            final int baseX = outterView.getRect().left + BaseLayout.getDp8();
            final int baseY = outterView.getRect().top + BaseLayout.getDp8();
            outterView.pinIcon.setBounds(baseX, baseY, baseX + BaseLayout.getDp12(), baseY + BaseLayout.getDp12());
            outterView.pinIcon.draw(canvas);
        }

        @Override
        public int paddingTop(@NonNull ModelPinView outterView, @NonNull UiMode.LayoutMode layoutMode) {
            return 0;
        }

        @Override
        public int paddingBottom(@NonNull ModelPinView outterView, @NonNull UiMode.LayoutMode layoutMode) {
            return 0;
        }

        @Override
        public int layout(@NonNull ModelPinView outterView, @NonNull UiMode.LayoutMode layoutMode, int x) {
            // Places the box flush with the back view's right edge and top; NORMAL and CARD use
            // this, while SIMPLE overrides it.
            outterView.offset(outterView.binder.getBackView().right() - outterView.width(), outterView.binder.getBackView().top());
            return 0;
        }
    }
}
