/*
 * Draws a fixed, localized self-destruct notice inside a message item from a text layout built
 * once in the constructor. The renderer chosen by layout mode supplies the paddings. Measure sizes
 * the view from the text, the status view's height and those paddings. Layout aligns it with the
 * bubble's back view, and draw translates the canvas to paint the text. NORMAL insets the text
 * 15dp and pads 8dp above and below; SIMPLE pads 3dp above, none below, and draws without the
 * horizontal inset.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.text.Layout;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.widgets.BaseLayout;

/**
 * 阅后即焚UI
 */

public class ModelSelfDestroyView extends MessageInnerView implements Cloneable {

    /**
     * Built only in the constructor and read by both renderers' draw; nothing in this class
     * rebuilds it.
     */
    protected Layout layout;

    public ModelSelfDestroyView(@NonNull ViewBinder binder) {
        super(binder, binder.getAccountId());
        // Must run before any measure, because updateSize reads this layout's width and height.
        buildTextLayout();
    }

    private void buildTextLayout()
    {
        String content = getLocalizedString(R.string.str_conversation_self_destruct_msg);
        // Wrap width comes from the current layout mode's maximum text width, which differs for
        // link items.
        layout = new TextLayoutBuilder()
                .setTextSize(BaseLayout.getSp12())
                .setText(content)
                .setIncludeFontPadding(false)
                .setTextColor(getColor2(R.color.prompt_text))
                .setWidth(getLayoutMode().dpTextMax(binder.isForLink()), 2)
                .build();
    }

    private void updateSize(int paddingTop, int paddingBottom)
    {
        // Width is a 15dp inset on each side plus the text width; height stacks top padding, text,
        // the status view's height and bottom padding, so the status view must exist and be
        // measured first. Example: NORMAL with dp8 = 8px, text 16px and status 14px gives 8 + 16 +
        // 14 + 8 = 46px.
        setSize(BaseLayout.getDp15() * 2 + layout.getWidth(), paddingTop + layout.getHeight()
                + binder.getStatusView().height() + paddingBottom);
    }

    @Override
    @NonNull
    public ViewBinder.TypeApply getTypeApply()
    {
        return ViewBinder.InnerType.SELF_DESTROY;
    }

    @Override
    @NonNull
    protected MessageInnerView.InnerRenderer<ModelSelfDestroyView> getRenderer(@NonNull UiMode.LayoutMode mode)
    {
        // Every mode other than NORMAL, card included, falls back to SIMPLE.
        if (UiMode.LayoutMode.NORMAL == mode)
        {
            return InternalMode.NORMAL;
        }
        else
        {
            return InternalMode.SIMPLE;
        }
    }

    private enum InternalMode implements MessageInnerView.InnerRenderer<ModelSelfDestroyView> {
        NORMAL {
            @Override
            public int paddingTop(@NonNull ModelSelfDestroyView view, @NonNull UiMode.LayoutMode mode)
            {
                return BaseLayout.getDp8();
            }

            @Override
            public int paddingBottom(@NonNull ModelSelfDestroyView view, @NonNull UiMode.LayoutMode mode)
            {
                return BaseLayout.getDp8();
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelSelfDestroyView view, @NonNull UiMode.LayoutMode mode)
            {
                canvas.save();
                // The x shift matches one of the two 15dp insets counted in updateSize; the y
                // shift equals NORMAL's top padding.
                canvas.translate(view.offsetX() + BaseLayout.getDp15(), view.offsetY() + BaseLayout.getDp8());
                view.layout.draw(canvas);
                canvas.restore();
            }
        },
        SIMPLE {
            @Override
            public int paddingTop(@NonNull ModelSelfDestroyView view, @NonNull UiMode.LayoutMode mode)
            {
                return BaseLayout.getDp3();
            }

            @Override
            public int paddingBottom(@NonNull ModelSelfDestroyView view, @NonNull UiMode.LayoutMode mode)
            {
                return 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelSelfDestroyView view, @NonNull UiMode.LayoutMode mode)
            {
                canvas.save();
                // The 3dp shift equals SIMPLE's top padding.
                canvas.translate(view.offsetX(), view.offsetY() + BaseLayout.getDp3());
                view.layout.draw(canvas);
                canvas.restore();
            }
        };

        @Override
        public int layout(@NonNull ModelSelfDestroyView view, @NonNull UiMode.LayoutMode mode, int y)
        {
            // Aligns with the bubble's back view horizontally; the returned value is the y just
            // below this view, so the caller can stack the next view there.
            int offsetX = view.binder.getBackView().offsetX();
            view.offset(offsetX, y);
            return y + view.height();
        }

        @Override
        public Pair<Integer, Integer> measure(@NonNull ModelSelfDestroyView view, @NonNull UiMode.LayoutMode mode)
        {
            // Measures with the same renderer's paddings that draw offsets by, so size and drawing
            // stay consistent.
            view.updateSize(paddingTop(view, mode), paddingBottom(view, mode));
            return Pair.create(view.width(), view.height());
        }
    }
}
